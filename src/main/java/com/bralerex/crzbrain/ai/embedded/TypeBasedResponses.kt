/*
 * Supplies type-flavoured text for a Pokémon companion. It keeps per-type word banks and weather
 * lines in Italian and in English, and the public functions build or alter short chat lines from
 * them. Every function uses only the first entry of the types list, lowercased, as the key into
 * maps keyed by lowercase type names; an unknown type gives null or the unchanged input. Language
 * is resolved on each call, because the vocabulary and weather tables are getters that pass both
 * language versions to Lang and use whichever map it returns. Most functions first roll
 * Random.nextFloat() against a fixed threshold, so the same input can yield different text or
 * null.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

// ═══════════════════════════════════════════════════════════════════════════════
//  TypeBasedResponses — Vocabolario e stili di risposta per tipo
//
//  Ogni tipo Pokémon ha:
//  - Vocabolario caratteristico (parole chiave che usa spontaneamente)
//  - Reazioni ambientali specifiche
//  - Modificatori per risposte ai messaggi
// ═══════════════════════════════════════════════════════════════════════════════

object TypeBasedResponses {

    // ═════════════════════════════════════════════════════════════════════════
    //  Struttura vocabolario per tipo
    // ═════════════════════════════════════════════════════════════════════════

    data class TypeVocab(
        val elements: List<String>,
        val verbs: List<String>,
        val adjectives: List<String>,
        val feelings: List<String>,
        val dislikes: List<String>,
        val comforts: List<String>
    )
    
    // ═════════════════════════════════════════════════════════════════════════
    //  VOCABOLARIO PER TIPO Pokémon — IT / EN
    // ═════════════════════════════════════════════════════════════════════════

    private val typeVocabulary_IT = mapOf(
        "fire" to TypeVocab(
            elements   = listOf("fiamma", "fuoco", "calore", "scintilla", "cenere", "brace", "ardore"),
            verbs      = listOf("bruciare", "ardere", "scaldare", "illuminare", "divampare"),
            adjectives = listOf("caldo", "ardente", "infuocato", "rovente", "incandescente"),
            feelings   = listOf("una fiamma dentro", "calore nel cuore", "energia ardente"),
            dislikes   = listOf("acqua", "pioggia", "umido", "freddo", "bagnato"),
            comforts   = listOf("sole", "caldo", "secco", "estate", "deserto")
        ),
        "water" to TypeVocab(
            elements   = listOf("acqua", "onda", "corrente", "marea", "goccia", "oceano", "fiume"),
            verbs      = listOf("nuotare", "fluire", "scorrere", "tuffarsi", "galleggiare"),
            adjectives = listOf("fresco", "fluido", "limpido", "cristallino", "profondo"),
            feelings   = listOf("la calma dell'oceano", "freschezza interiore", "fluidità"),
            dislikes   = listOf("secco", "arido", "deserto", "caldo eccessivo"),
            comforts   = listOf("pioggia", "lago", "mare", "fiume", "umidità")
        ),
        "grass" to TypeVocab(
            elements   = listOf("foglia", "radice", "fiore", "polline", "seme", "ramo", "natura"),
            verbs      = listOf("crescere", "fiorire", "germogliare", "radicare", "sbocciare"),
            adjectives = listOf("rigoglioso", "verde", "naturale", "florido", "fertile"),
            feelings   = listOf("connessione con la terra", "energia vitale", "pace naturale"),
            dislikes   = listOf("fuoco", "inquinamento", "cemento", "inverno"),
            comforts   = listOf("sole", "acqua", "terra", "foresta", "giardino")
        ),
        "electric" to TypeVocab(
            elements   = listOf("fulmine", "scintilla", "corrente", "voltaggio", "scarica", "energia", "elettricità"),
            verbs      = listOf("fulminare", "scaricare", "elettrizzare", "energizzare", "scoppiettare"),
            adjectives = listOf("elettrico", "carico", "energico", "frizzante", "scoppiettante"),
            feelings   = listOf("energia elettrizzante", "brivido di potenza", "carica interiore"),
            dislikes   = listOf("terra", "isolante", "gomma", "calma piatta"),
            comforts   = listOf("temporale", "tecnologia", "movimento", "velocità")
        ),
        "ice" to TypeVocab(
            elements   = listOf("ghiaccio", "neve", "gelo", "cristallo", "brina", "fiocco", "freddo"),
            verbs      = listOf("congelare", "ghiacciare", "cristallizzare", "raffreddare", "nevicare"),
            adjectives = listOf("gelido", "glaciale", "cristallino", "freddo", "invernale"),
            feelings   = listOf("calma glaciale", "chiarezza cristallina", "serenità fredda"),
            dislikes   = listOf("fuoco", "caldo", "estate", "tropicale"),
            comforts   = listOf("neve", "inverno", "montagna", "grotta", "notte")
        ),
        "fighting" to TypeVocab(
            elements   = listOf("pugno", "calcio", "muscolo", "forza", "combattimento", "allenamento", "sfida"),
            verbs      = listOf("combattere", "allenarsi", "lottare", "sfidare", "vincere"),
            adjectives = listOf("forte", "muscoloso", "determinato", "combattivo", "resistente"),
            feelings   = listOf("spirito guerriero", "determinazione", "voglia di vincere"),
            dislikes   = listOf("pigrizia", "debolezza", "arrendersi", "scappare"),
            comforts   = listOf("palestra", "sfida", "allenamento", "vittoria")
        ),
        "poison" to TypeVocab(
            elements   = listOf("veleno", "tossina", "acido", "gas", "melma", "spore", "miasma"),
            verbs      = listOf("avvelenare", "intossicare", "corrodere", "infettare", "contaminare"),
            adjectives = listOf("tossico", "velenoso", "corrosivo", "nocivo", "letale"),
            feelings   = listOf("potere nascosto", "forza silenziosa", "pazienza letale"),
            dislikes   = listOf("antidoto", "purificazione", "aria pulita"),
            comforts   = listOf("palude", "buio", "umido", "rifiuti")
        ),
        "ground" to TypeVocab(
            elements   = listOf("terra", "roccia", "sabbia", "fango", "suolo", "montagna", "caverna"),
            verbs      = listOf("scavare", "terremotare", "sotterrare", "franare", "radicare"),
            adjectives = listOf("solido", "stabile", "terroso", "roccioso", "robusto"),
            feelings   = listOf("stabilità interiore", "connessione con la terra", "forza tellurica"),
            dislikes   = listOf("acqua", "volare", "aria", "instabilità"),
            comforts   = listOf("grotta", "deserto", "montagna", "sottosuolo")
        ),
        "flying" to TypeVocab(
            elements   = listOf("vento", "ala", "cielo", "nuvola", "aria", "brezza", "volo"),
            verbs      = listOf("volare", "planare", "librarsi", "volteggiare", "sfrecciare"),
            adjectives = listOf("leggero", "libero", "aereo", "veloce", "elegante"),
            feelings   = listOf("libertà assoluta", "leggerezza interiore", "spirito libero"),
            dislikes   = listOf("chiuso", "gabbia", "terra", "pesante", "lento"),
            comforts   = listOf("cielo", "vento", "altezza", "montagna", "nuvole")
        ),
        "psychic" to TypeVocab(
            elements   = listOf("mente", "pensiero", "telepatia", "visione", "aura", "energia mentale", "coscienza"),
            verbs      = listOf("percepire", "intuire", "meditare", "concentrarsi", "prevedere"),
            adjectives = listOf("telepatico", "intuitivo", "misterioso", "profondo", "saggio"),
            feelings   = listOf("connessione mentale", "chiaroveggenza", "saggezza profonda"),
            dislikes   = listOf("caos", "rumore", "confusione", "violenza"),
            comforts   = listOf("silenzio", "meditazione", "pace", "concentrazione")
        ),
        "bug" to TypeVocab(
            elements   = listOf("antenna", "ala", "esoscheletro", "bozzolo", "sciame", "nido", "tela"),
            verbs      = listOf("ronzare", "strisciare", "tessere", "metamorfosare", "sciammare"),
            adjectives = listOf("piccolo", "agile", "numeroso", "adattabile", "resiliente"),
            feelings   = listOf("istinto di sopravvivenza", "forza nel numero", "adattabilità"),
            dislikes   = listOf("fuoco", "uccelli", "insetticida", "freddo"),
            comforts   = listOf("foresta", "fiori", "erba", "umidità")
        ),
        "rock" to TypeVocab(
            elements   = listOf("roccia", "pietra", "cristallo", "minerale", "fossile", "montagna", "caverna"),
            verbs      = listOf("franare", "cristallizzare", "indurire", "resistere", "erodere"),
            adjectives = listOf("duro", "resistente", "antico", "solido", "massiccio"),
            feelings   = listOf("forza primordiale", "resistenza eterna", "pazienza geologica"),
            dislikes   = listOf("acqua", "erba", "erosione", "tempo"),
            comforts   = listOf("montagna", "caverna", "deserto", "canyon")
        ),
        "ghost" to TypeVocab(
            elements   = listOf("ombra", "spirito", "fantasma", "anima", "nebbia", "oscurità", "mistero"),
            verbs      = listOf("svanire", "apparire", "infestare", "attraversare", "spaventare"),
            adjectives = listOf("spettrale", "etereo", "misterioso", "incorporeo", "inquietante"),
            feelings   = listOf("esistenza tra i mondi", "mistero eterno", "solitudine spettrale"),
            dislikes   = listOf("luce forte", "normalità", "dimenticanza"),
            comforts   = listOf("notte", "ombre", "cimitero", "luoghi abbandonati")
        ),
        "dragon" to TypeVocab(
            elements   = listOf("scaglia", "artiglio", "fauci", "ali", "fuoco", "potere", "leggenda"),
            verbs      = listOf("ruggire", "dominare", "volare", "distruggere", "proteggere"),
            adjectives = listOf("maestoso", "potente", "antico", "leggendario", "fiero"),
            feelings   = listOf("potere ancestrale", "orgoglio draconico", "nobiltà innata"),
            dislikes   = listOf("debolezza", "ghiaccio", "fate", "sottomissione"),
            comforts   = listOf("tesori", "caverna", "rispetto", "potere")
        ),
        "dark" to TypeVocab(
            elements   = listOf("ombra", "buio", "notte", "tenebra", "inganno", "astuzia", "oscurità"),
            verbs      = listOf("ingannare", "nascondersi", "tramare", "colpire alle spalle", "manipolare"),
            adjectives = listOf("oscuro", "furbo", "astuto", "misterioso", "imprevedibile"),
            feelings   = listOf("libertà nell'ombra", "astuzia affilata", "indipendenza"),
            dislikes   = listOf("luce", "regole", "ingenuità", "fate"),
            comforts   = listOf("notte", "ombre", "solitudine", "segreti")
        ),
        "steel" to TypeVocab(
            elements   = listOf("metallo", "acciaio", "ferro", "armatura", "lama", "scudo", "meccanismo"),
            verbs      = listOf("forgiare", "resistere", "proteggere", "brillare", "tagliare"),
            adjectives = listOf("metallico", "resistente", "freddo", "lucente", "impenetrabile"),
            feelings   = listOf("determinazione d'acciaio", "resistenza incrollabile", "precisione"),
            dislikes   = listOf("fuoco", "ruggine", "corrosione", "acqua"),
            comforts   = listOf("ordine", "precisione", "tecnologia", "struttura")
        ),
        "fairy" to TypeVocab(
            elements   = listOf("magia", "incanto", "luce", "arcobaleno", "stelle", "sogno", "fantasia"),
            verbs      = listOf("incantare", "guarire", "proteggere", "brillare", "sognare"),
            adjectives = listOf("magico", "incantevole", "luminoso", "gentile", "misterioso"),
            feelings   = listOf("magia interiore", "bontà naturale", "connessione con i sogni"),
            dislikes   = listOf("veleno", "acciaio", "crudeltà", "cinismo"),
            comforts   = listOf("fiori", "luna", "notte stellata", "bosco incantato")
        ),
        "normal" to TypeVocab(
            elements   = listOf("quotidiano", "normale", "semplice", "comune", "familiare", "casa"),
            verbs      = listOf("adattarsi", "sopravvivere", "vivere", "esplorare", "imparare"),
            adjectives = listOf("versatile", "adattabile", "comune", "equilibrato", "pratico"),
            feelings   = listOf("semplicità genuina", "adattabilità", "equilibrio"),
            dislikes   = listOf("fantasmi", "stranezze estreme"),
            comforts   = listOf("casa", "routine", "amici", "tranquillità")
        )
    )

    /**
     * English counterpart of the Italian table above, with the same eighteen type keys and the
     * same six categories per type. A type added to only one table would be found in one language
     * and missing in the other. Every list must stay non-empty, because the functions below call
     * random() on them, and Kotlin's List.random() throws NoSuchElementException on an empty list.
     * All entries are lowercase, which matters in getTypeBiomeReaction, where comforts and
     * dislikes are matched as substrings of the lowercased biome name.
     */
    private val typeVocabulary_EN = mapOf(
        "fire" to TypeVocab(
            elements   = listOf("flame", "fire", "heat", "spark", "ash", "ember", "blaze"),
            verbs      = listOf("burn", "blaze", "warm", "illuminate", "flare up"),
            adjectives = listOf("hot", "blazing", "fiery", "scorching", "incandescent"),
            feelings   = listOf("a flame inside", "warmth in my heart", "blazing energy"),
            dislikes   = listOf("water", "rain", "humidity", "cold", "wet"),
            comforts   = listOf("sun", "warmth", "dry", "summer", "desert")
        ),
        "water" to TypeVocab(
            elements   = listOf("water", "wave", "current", "tide", "droplet", "ocean", "river"),
            verbs      = listOf("swim", "flow", "stream", "dive", "float"),
            adjectives = listOf("cool", "fluid", "clear", "crystalline", "deep"),
            feelings   = listOf("the calm of the ocean", "inner freshness", "fluidity"),
            dislikes   = listOf("dry", "arid", "desert", "excessive heat"),
            comforts   = listOf("rain", "lake", "sea", "river", "humidity")
        ),
        "grass" to TypeVocab(
            elements   = listOf("leaf", "root", "flower", "pollen", "seed", "branch", "nature"),
            verbs      = listOf("grow", "bloom", "sprout", "take root", "blossom"),
            adjectives = listOf("lush", "green", "natural", "flourishing", "fertile"),
            feelings   = listOf("connection with the earth", "vital energy", "natural peace"),
            dislikes   = listOf("fire", "pollution", "concrete", "winter"),
            comforts   = listOf("sun", "water", "earth", "forest", "garden")
        ),
        "electric" to TypeVocab(
            elements   = listOf("lightning", "spark", "current", "voltage", "discharge", "energy", "electricity"),
            verbs      = listOf("strike", "discharge", "electrify", "energize", "crackle"),
            adjectives = listOf("electric", "charged", "energetic", "sparkling", "crackling"),
            feelings   = listOf("electrifying energy", "thrill of power", "inner charge"),
            dislikes   = listOf("ground", "insulator", "rubber", "dead calm"),
            comforts   = listOf("thunderstorm", "technology", "movement", "speed")
        ),
        "ice" to TypeVocab(
            elements   = listOf("ice", "snow", "frost", "crystal", "rime", "snowflake", "cold"),
            verbs      = listOf("freeze", "ice over", "crystallize", "chill", "snow"),
            adjectives = listOf("frigid", "glacial", "crystalline", "cold", "wintry"),
            feelings   = listOf("glacial calm", "crystalline clarity", "cold serenity"),
            dislikes   = listOf("fire", "heat", "summer", "tropical"),
            comforts   = listOf("snow", "winter", "mountain", "cave", "night")
        ),
        "fighting" to TypeVocab(
            elements   = listOf("fist", "kick", "muscle", "strength", "combat", "training", "challenge"),
            verbs      = listOf("fight", "train", "wrestle", "challenge", "win"),
            adjectives = listOf("strong", "muscular", "determined", "combative", "resilient"),
            feelings   = listOf("warrior spirit", "determination", "desire to win"),
            dislikes   = listOf("laziness", "weakness", "giving up", "running away"),
            comforts   = listOf("gym", "challenge", "training", "victory")
        ),
        "poison" to TypeVocab(
            elements   = listOf("venom", "toxin", "acid", "gas", "sludge", "spore", "miasma"),
            verbs      = listOf("poison", "intoxicate", "corrode", "infect", "contaminate"),
            adjectives = listOf("toxic", "venomous", "corrosive", "noxious", "lethal"),
            feelings   = listOf("hidden power", "silent strength", "lethal patience"),
            dislikes   = listOf("antidote", "purification", "clean air"),
            comforts   = listOf("swamp", "darkness", "damp", "waste")
        ),
        "ground" to TypeVocab(
            elements   = listOf("earth", "rock", "sand", "mud", "soil", "mountain", "cavern"),
            verbs      = listOf("dig", "quake", "bury", "landslide", "take root"),
            adjectives = listOf("solid", "stable", "earthy", "rocky", "sturdy"),
            feelings   = listOf("inner stability", "connection with the earth", "tectonic strength"),
            dislikes   = listOf("water", "flying", "air", "instability"),
            comforts   = listOf("cave", "desert", "mountain", "underground")
        ),
        "flying" to TypeVocab(
            elements   = listOf("wind", "wing", "sky", "cloud", "air", "breeze", "flight"),
            verbs      = listOf("fly", "glide", "soar", "swoop", "zoom"),
            adjectives = listOf("light", "free", "aerial", "fast", "elegant"),
            feelings   = listOf("absolute freedom", "inner lightness", "free spirit"),
            dislikes   = listOf("enclosed", "cage", "ground", "heavy", "slow"),
            comforts   = listOf("sky", "wind", "height", "mountain", "clouds")
        ),
        "psychic" to TypeVocab(
            elements   = listOf("mind", "thought", "telepathy", "vision", "aura", "mental energy", "consciousness"),
            verbs      = listOf("perceive", "intuit", "meditate", "focus", "foresee"),
            adjectives = listOf("telepathic", "intuitive", "mysterious", "deep", "wise"),
            feelings   = listOf("mental connection", "clairvoyance", "deep wisdom"),
            dislikes   = listOf("chaos", "noise", "confusion", "violence"),
            comforts   = listOf("silence", "meditation", "peace", "focus")
        ),
        "bug" to TypeVocab(
            elements   = listOf("antenna", "wing", "exoskeleton", "cocoon", "swarm", "nest", "web"),
            verbs      = listOf("buzz", "crawl", "weave", "metamorphose", "swarm"),
            adjectives = listOf("small", "agile", "numerous", "adaptable", "resilient"),
            feelings   = listOf("survival instinct", "strength in numbers", "adaptability"),
            dislikes   = listOf("fire", "birds", "pesticide", "cold"),
            comforts   = listOf("forest", "flowers", "grass", "humidity")
        ),
        "rock" to TypeVocab(
            elements   = listOf("rock", "stone", "crystal", "mineral", "fossil", "mountain", "cavern"),
            verbs      = listOf("crumble", "crystallize", "harden", "endure", "erode"),
            adjectives = listOf("hard", "resistant", "ancient", "solid", "massive"),
            feelings   = listOf("primordial strength", "eternal endurance", "geological patience"),
            dislikes   = listOf("water", "grass", "erosion", "time"),
            comforts   = listOf("mountain", "cavern", "desert", "canyon")
        ),
        "ghost" to TypeVocab(
            elements   = listOf("shadow", "spirit", "ghost", "soul", "mist", "darkness", "mystery"),
            verbs      = listOf("vanish", "appear", "haunt", "phase through", "frighten"),
            adjectives = listOf("spectral", "ethereal", "mysterious", "incorporeal", "eerie"),
            feelings   = listOf("existence between worlds", "eternal mystery", "spectral solitude"),
            dislikes   = listOf("bright light", "normality", "being forgotten"),
            comforts   = listOf("night", "shadows", "graveyard", "abandoned places")
        ),
        "dragon" to TypeVocab(
            elements   = listOf("scale", "claw", "jaws", "wings", "fire", "power", "legend"),
            verbs      = listOf("roar", "dominate", "fly", "destroy", "protect"),
            adjectives = listOf("majestic", "powerful", "ancient", "legendary", "proud"),
            feelings   = listOf("ancestral power", "draconic pride", "innate nobility"),
            dislikes   = listOf("weakness", "ice", "fairies", "submission"),
            comforts   = listOf("treasure", "cavern", "respect", "power")
        ),
        "dark" to TypeVocab(
            elements   = listOf("shadow", "darkness", "night", "gloom", "deception", "cunning", "obscurity"),
            verbs      = listOf("deceive", "hide", "scheme", "backstab", "manipulate"),
            adjectives = listOf("dark", "sly", "cunning", "mysterious", "unpredictable"),
            feelings   = listOf("freedom in the shadows", "sharpened cunning", "independence"),
            dislikes   = listOf("light", "rules", "naivety", "fairies"),
            comforts   = listOf("night", "shadows", "solitude", "secrets")
        ),
        "steel" to TypeVocab(
            elements   = listOf("metal", "steel", "iron", "armor", "blade", "shield", "mechanism"),
            verbs      = listOf("forge", "endure", "protect", "gleam", "slash"),
            adjectives = listOf("metallic", "resistant", "cold", "gleaming", "impenetrable"),
            feelings   = listOf("steel determination", "unbreakable endurance", "precision"),
            dislikes   = listOf("fire", "rust", "corrosion", "water"),
            comforts   = listOf("order", "precision", "technology", "structure")
        ),
        "fairy" to TypeVocab(
            elements   = listOf("magic", "enchantment", "light", "rainbow", "stars", "dream", "fantasy"),
            verbs      = listOf("enchant", "heal", "protect", "shine", "dream"),
            adjectives = listOf("magical", "enchanting", "luminous", "gentle", "mysterious"),
            feelings   = listOf("inner magic", "natural goodness", "connection with dreams"),
            dislikes   = listOf("poison", "steel", "cruelty", "cynicism"),
            comforts   = listOf("flowers", "moon", "starry night", "enchanted forest")
        ),
        "normal" to TypeVocab(
            elements   = listOf("everyday", "normal", "simple", "common", "familiar", "home"),
            verbs      = listOf("adapt", "survive", "live", "explore", "learn"),
            adjectives = listOf("versatile", "adaptable", "common", "balanced", "practical"),
            feelings   = listOf("genuine simplicity", "adaptability", "balance"),
            dislikes   = listOf("ghosts", "extreme weirdness"),
            comforts   = listOf("home", "routine", "friends", "tranquility")
        )
    )

    /**
     * Declared as a getter with no backing field, so Lang.tMap runs on every access and a language
     * switch takes effect on the next call without rebuilding anything. Each public function reads
     * it once into a local per call.
     */
    private val typeVocabulary: Map<String, TypeVocab> get() = Lang.tMap(typeVocabulary_IT, typeVocabulary_EN)


    // ═════════════════════════════════════════════════════════════════════════
    //  Frasi ambientali per tipo × contesto
    // ═════════════════════════════════════════════════════════════════════════

    private val typeEnvironmentComments_IT = mapOf(
        "fire" to mapOf(
            "rain"  to listOf("*rabbrividisce* Questa pioggia non mi piace per niente...", "Tutta questa acqua... Mi sento debole...", "Quanto vorrei un po' di sole adesso..."),
            "clear" to listOf("Ah, il sole! Mi ricarica di energia!", "Che bello questo caldo!", "Perfetto per far brillare le mie fiamme!"),
            "snow"  to listOf("*trema* F-fa troppo freddo qui...", "La neve... Il mio peggior nemico...", "Devo mantenere la mia fiamma accesa...")
        ),
        "water" to mapOf(
            "rain"  to listOf("Ah, la pioggia! Mi sento rinascere!", "Adoro sentire l'acqua sulla pelle!", "Questo tempo è perfetto!"),
            "clear" to listOf("Bel tempo, ma mi manca un po' d'acqua...", "Speriamo di trovare un lago presto!", "Il sole è bello, ma preferisco l'acqua."),
            "thunder" to listOf("Un temporale! Acqua in arrivo!", "I tuoni non mi spaventano, anzi!", "Che potenza! E quanta acqua!")
        ),
        "electric" to mapOf(
            "thunder" to listOf("FULMINI! La mia energia preferita!", "Sento l'elettricità nell'aria! FANTASTICO!", "Questo temporale mi carica al massimo!"),
            "clear" to listOf("Bel tempo... Ma mi mancano i fulmini.", "Troppa calma. Dove sono le scariche?", "Potrei generare io un po' di elettricità!"),
            "rain" to listOf("Pioggia... Devo stare attento!", "L'acqua e l'elettricità sono... pericolose.", "Meglio non scaricare ora...")
        ),
        "ice" to mapOf(
            "snow" to listOf("La neve! Casa dolce casa!", "Finalmente un clima decente!", "Che meraviglia tutti questi fiocchi!"),
            "clear" to listOf("Troppo caldo... Mi sto sciogliendo...", "Il sole è il mio nemico...", "Vorrei tanto un po' di neve..."),
            "rain" to listOf("Pioggia... Almeno è fresca.", "Meglio della siccità, suppongo.", "Se solo fosse neve...")
        ),
        "grass" to mapOf(
            "rain" to listOf("Pioggia! Le mie foglie la adorano!", "Che meraviglia per la crescita!", "Sento l'energia della natura!"),
            "clear" to listOf("Il sole! Posso fare la fotosintesi!", "Che bella giornata per crescere!", "I miei fiori si aprono al sole!"),
            "snow" to listOf("La neve... Devo proteggere le mie foglie...", "Troppo freddo per fiorire...", "Aspetterò la primavera...")
        ),
        "ghost" to mapOf(
            "night" to listOf("Ah, la notte... Il mio momento!", "Nelle tenebre mi sento a casa.", "Finalmente posso uscire dalle ombre!"),
            "clear" to listOf("Troppa luce... Preferisco l'ombra.", "Il sole è così... invadente.", "Aspetterò il tramonto."),
            "thunder" to listOf("Un temporale! Atmosfera perfetta!", "I lampi creano ombre interessanti...", "Mi piace questa energia cupa!")
        ),
        "flying" to mapOf(
            "clear" to listOf("Cielo limpido! Perfetto per volare!", "Niente nuvole, libertà totale!", "Potrei volare per ore così!"),
            "thunder" to listOf("I venti sono forti... Emozionante!", "Devo stare attento ai fulmini però...", "Una sfida per le mie ali!"),
            "rain" to listOf("La pioggia rende il volo difficile...", "Le ali bagnate sono pesanti...", "Aspetterò che smetta per volare.")
        ),
        "dragon" to mapOf(
            "clear" to listOf("Un cielo degno di un drago!", "Perfetto per dominare dall'alto!", "I miei antenati sorvolavano cieli così!"),
            "thunder" to listOf("La tempesta non mi spaventa!", "Io sono più potente di qualsiasi temporale!", "I tuoni? Musica per le mie orecchie!"),
            "night" to listOf("La notte... Tempo di caccia per i draghi.", "Le stelle ricordano i miei antenati.", "Sotto la luna sono ancora più potente!")
        )
    )

    /**
     * English weather lines, keyed first by type and then by condition, mirroring the Italian
     * table. Only fire, water, electric, ice, grass, ghost, flying and dragon have entries, each
     * covering three of rain, clear, snow, thunder and night. Any other type, such as rock or
     * normal, makes getTypeBasedEnvironmentComment return null on every call. The inner keys are
     * compared exactly against the weather argument, so they must match the caller's spelling and
     * case.
     */
    private val typeEnvironmentComments_EN = mapOf(
        "fire" to mapOf(
            "rain"  to listOf("*shivers* I don't like this rain at all...", "All this water... I feel weak...", "I really wish for some sun right now..."),
            "clear" to listOf("Ah, the sun! It recharges my energy!", "I love this warmth!", "Perfect for making my flames shine!"),
            "snow"  to listOf("*trembles* I-it's way too cold here...", "Snow... My worst enemy...", "I must keep my flame burning...")
        ),
        "water" to mapOf(
            "rain"  to listOf("Ah, rain! I feel reborn!", "I love feeling the water on my skin!", "This weather is perfect!"),
            "clear" to listOf("Nice weather, but I miss the water a bit...", "Hopefully we'll find a lake soon!", "The sun is nice, but I prefer water."),
            "thunder" to listOf("A thunderstorm! Water incoming!", "Thunder doesn't scare me, quite the opposite!", "Such power! And so much water!")
        ),
        "electric" to mapOf(
            "thunder" to listOf("LIGHTNING! My favorite energy!", "I can feel the electricity in the air! AMAZING!", "This thunderstorm charges me to the max!"),
            "clear" to listOf("Nice weather... But I miss the lightning.", "Too calm. Where are the discharges?", "I could generate some electricity myself!"),
            "rain" to listOf("Rain... I need to be careful!", "Water and electricity are... dangerous.", "Better not discharge now...")
        ),
        "ice" to mapOf(
            "snow" to listOf("Snow! Home sweet home!", "Finally some decent weather!", "How wonderful, all these snowflakes!"),
            "clear" to listOf("Too hot... I'm melting...", "The sun is my enemy...", "I really wish for some snow..."),
            "rain" to listOf("Rain... At least it's cool.", "Better than drought, I suppose.", "If only it were snow...")
        ),
        "grass" to mapOf(
            "rain" to listOf("Rain! My leaves love it!", "How wonderful for growing!", "I can feel nature's energy!"),
            "clear" to listOf("The sun! I can photosynthesize!", "What a beautiful day to grow!", "My flowers open up to the sun!"),
            "snow" to listOf("Snow... I need to protect my leaves...", "Too cold to bloom...", "I'll wait for spring...")
        ),
        "ghost" to mapOf(
            "night" to listOf("Ah, nighttime... My moment!", "I feel at home in the darkness.", "Finally I can emerge from the shadows!"),
            "clear" to listOf("Too much light... I prefer the shade.", "The sun is so... intrusive.", "I'll wait for sunset."),
            "thunder" to listOf("A thunderstorm! Perfect atmosphere!", "The lightning creates interesting shadows...", "I like this gloomy energy!")
        ),
        "flying" to mapOf(
            "clear" to listOf("Clear skies! Perfect for flying!", "No clouds, total freedom!", "I could fly for hours like this!"),
            "thunder" to listOf("The winds are strong... Exciting!", "I need to watch out for lightning though...", "A challenge for my wings!"),
            "rain" to listOf("The rain makes flying difficult...", "Wet wings are heavy...", "I'll wait for it to stop before flying.")
        ),
        "dragon" to mapOf(
            "clear" to listOf("A sky worthy of a dragon!", "Perfect for ruling from above!", "My ancestors soared through skies like these!"),
            "thunder" to listOf("The storm doesn't scare me!", "I am mightier than any thunderstorm!", "Thunder? Music to my ears!"),
            "night" to listOf("Nightfall... Hunting time for dragons.", "The stars remind me of my ancestors.", "Under the moon I'm even more powerful!")
        )
    )

    /**
     * Like typeVocabulary, this getter asks Lang on every read, so the weather table follows the
     * current language and nothing is cached.
     */
    private val typeEnvironmentComments: Map<String, Map<String, List<String>>>
        get() = Lang.tMap(typeEnvironmentComments_IT, typeEnvironmentComments_EN)

    // ═════════════════════════════════════════════════════════════════════════
    //  FUNZIONI PUBBLICHE
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * getTypeBasedEnvironmentComment — commento ambientale basato sul tipo.
     */
    fun getTypeBasedEnvironmentComment(
        types:     List<String>,
        weather:   String,
        timeOfDay: String
    ): String? {
        // Only the first listed type counts, lowercased to match the table keys, and an empty list
        // returns null before any random roll. For a dual type such as ["Water", "Flying"], the
        // second entry is ignored and only the water lines are used.
        val primaryType  = types.firstOrNull()?.lowercase() ?: return null
        // Returns null for the ten known types that have no weather lines and for any unrecognised
        // type string, without consuming a random roll.
        val typeComments = typeEnvironmentComments[primaryType] ?: return null

        // Prima prova weather specifico
        val weatherComments = typeComments[weather]
        // weather is used as given, not lowercased, so "Rain" finds no entry and falls through to
        // the night check. When the entry exists, nextFloat() is below 0.6 about 60% of the time.
        // In the other 40% the function does not return null yet but goes on to try the night
        // lines.
        if (weatherComments != null && Random.nextFloat() < 0.6f) {
            // Each of the three lines in the chosen list is equally likely.
            return weatherComments.random()
        }

        // Prova timeOfDay (notte favorita da fantasma/delle ombre)
        if (timeOfDay in listOf("night", "midnight")) {
            // Only ghost and dragon have a "night" entry, so for every other type this branch
            // never returns. The weather lookup above can also reach these same lines if weather
            // itself is passed as "night".
            val nightComments = typeComments["night"]
            // This is a second, independent roll. Worked example: a ghost with weather "clear" at
            // "midnight" returns a clear-sky line with probability 0.6, a night line with 0.4 ×
            // 0.5 = 0.2, and null with the remaining 0.2. The same ghost at any other time of day
            // gets a clear-sky line with 0.6 and null with 0.4.
            if (nightComments != null && Random.nextFloat() < 0.5f) {
                // Uniform pick among the type's three night lines; by this point the weather roll
                // has already failed or had no list to pick from.
                return nightComments.random()
            }
        }

        // Reached when no roll succeeded or no matching list exists, so null here means no type
        // comment this time, not an error.
        return null
    }

    /**
     * enrichResponseWithTypeVocab — altera una risposta esistente aggiungendo
     * vocabolario tematico del tipo primario.
     *
     * Agisce con bassa probabilità (40%) per dare variazione senza stravolgere.
     */
    fun enrichResponseWithTypeVocab(
        response: String,
        types:    List<String>
    ): String {
        // The gate runs first: nextFloat() > 0.4 returns the input untouched, so enrichment is
        // attempted about 40% of the time, with values up to and including 0.4 passing. An empty
        // types list also returns the input unchanged, never null.
        if (types.isEmpty() || Random.nextFloat() > 0.4f) return response
        // Same primary-type rule as the other functions: the first entry, lowercased.
        val primaryType = types.first().lowercase()
        // An unknown type falls back to the original text. All eighteen known keys have a
        // vocabulary, so for a valid type the two 30% steps below are the only further chances of
        // change.
        val vocab       = typeVocabulary[primaryType] ?: return response

        // The two steps below roll independently on this working copy, so after the gate passes,
        // neither, either or both may apply: both with 0.3 × 0.3 = 0.09 and none with 0.7 × 0.7 =
        // 0.49. Overall, a call alters the text with probability at most 0.4 × 0.51 ≈ 0.2. It is
        // at most rather than exactly because the replacement step can find nothing to replace.
        var enriched = response

        // 30% — aggiungi elemento tematico alla fine
        if (Random.nextFloat() < 0.3f) {
            val element = vocab.elements.random()
            // Each language has four sentence tails, and one random word from the type's elements
            // list is spliced into whichever tail is picked. The element is drawn before the tail,
            // and the two draws are independent.
            val additions = Lang.tList(listOf(
                " Come $element!",
                " Mi ricorda $element...",
                " Sento $element dentro di me.",
                " È come sentire $element!"
            ), listOf(
                " Like $element!",
                " It reminds me of $element...",
                " I feel $element inside me.",
                " It's like feeling $element!"
            ))
            // trimEnd removes every trailing '.', '!' or '?', not just one, before the tail is
            // appended. For example, "Hello!!" with a fire element becomes "Hello Like ember!".
            // Trailing spaces are not removed, so "Hi! " keeps its punctuation and becomes "Hi!
            // Like ember!" with two spaces.
            enriched = enriched.trimEnd('.', '!', '?') + additions.random()
        }

        // 30% — sostituisci un aggettivo generico con uno del tipo
        if (Random.nextFloat() < 0.3f) {
            // One adjective is drawn per call and reused for all three replacements below, so
            // every matched word turns into the same adjective.
            val typeAdj = vocab.adjectives.random()
            // The target word set is chosen by Lang.isEnglish(), separately from the vocabulary
            // lookup above. The English branch targets nice, strong and good; the Italian branch
            // targets bello, forte and buono.
            enriched = if (Lang.isEnglish()) {
                // String.replace swaps every occurrence, case-sensitively and without word
                // boundaries, so "Nice" at the start of a sentence is left alone, and matches
                // inside longer words are replaced too. Example with an electric type that draws
                // "charged": "That was a nice and good try" becomes "That was a charged and
                // charged try". If no target word occurs, the text passes through unchanged.
                enriched
                    .replace("nice", typeAdj)
                    .replace("strong", typeAdj)
                    .replace("good", typeAdj)
            } else {
                // The Italian targets are masculine singular forms only, matched the same
                // case-sensitive substring way. Other forms such as "bella" or "buoni" do not
                // contain a target and are left as they are.
                enriched
                    .replace("bello", typeAdj)
                    .replace("forte", typeAdj)
                    .replace("buono", typeAdj)
            }
        }

        // Equal to the input when neither step changed anything; otherwise it is the rebuilt text
        // with the tail, the replacements, or both.
        return enriched
    }

    /**
     * generateTypeSpontaneousResponse
     *
     * Il Pokémon avvia una frase tipica del proprio tipo per conto proprio,
     * senza che gli sia stato chiesto nulla esplicitamente.
     *
     * @param types     Tipi del Pokémon
     * @param nature    Natura caratteriale
     * @return          Messaggio spontaneo caratteristico, o null
     */
    fun generateTypeSpontaneousResponse(
        types:  List<String>,
        nature: String
    ): String? {
        // Unlike the other generators, this one has no probability gate. For any known type it
        // always returns a line, and it returns null only for an empty list or an unknown type.
        if (types.isEmpty()) return null
        // The second and later types are ignored, so a dual type such as ["Grass", "Poison"]
        // speaks only with grass words.
        val primaryType = types.first().lowercase()
        // Looked up in the current language's table; all eighteen keys exist in both the Italian
        // and English tables.
        val vocab       = typeVocabulary[primaryType] ?: return null

        // Template spontanei basati sulle categorie di vocabolario
        val templates = if (Lang.isEnglish()) listOf(
            { v: TypeVocab -> "I feel ${v.feelings.random()}..." },
            { v: TypeVocab -> "*thinks about ${v.elements.random()}*" },
            { v: TypeVocab -> "I feel so ${v.adjectives.random()} today!" },
            { v: TypeVocab -> "I really wish for some ${v.comforts.random()}..." },
            { v: TypeVocab -> "I miss ${v.comforts.random()}..." },
            { v: TypeVocab -> "I hope we don't run into ${v.dislikes.random()}..." },
            { v: TypeVocab -> "I really don't like ${v.dislikes.random()}!" },
            { v: TypeVocab -> "I feel like ${v.verbs.random()}ing!" },
            { v: TypeVocab -> "I could ${v.verbs.random()} for hours..." }
        ) else listOf(
            { v: TypeVocab -> "Sento ${v.feelings.random()}..." },
            { v: TypeVocab -> "*pensa a ${v.elements.random()}*" },
            { v: TypeVocab -> "Mi sento così ${v.adjectives.random()} oggi!" },
            { v: TypeVocab -> "Vorrei tanto un po' di ${v.comforts.random()}..." },
            { v: TypeVocab -> "Mi manca ${v.comforts.random()}..." },
            { v: TypeVocab -> "Spero di non incontrare ${v.dislikes.random()}..." },
            { v: TypeVocab -> "Non mi piace proprio ${v.dislikes.random()}!" },
            { v: TypeVocab -> "Ho voglia di ${v.verbs.random()}!" },
            { v: TypeVocab -> "Potrei ${v.verbs.random()} per ore..." }
        )
        return templates.random()(vocab)
    }

    /**
     * getTypeBiomeReaction
     *
     * Reazione specifica al bioma attuale, basata sul tipo primario.
     * Più specifica di getTypeBasedEnvironmentComment — guarda combinazione
     * tipo + bioma combinato.
     *
     * @return Commento al bioma dal punto di vista tipologico, o null
     */
    fun getTypeBiomeReaction(types: List<String>, biome: String): String? {
        // Same 40% gate as enrichResponseWithTypeVocab, checked right after the empty test. A call
        // that fails the roll returns null whatever the biome.
        if (types.isEmpty() || Random.nextFloat() > 0.4f) return null
        // First listed type only, lowercased to match the table keys.
        val primaryType  = types.first().lowercase()
        // An unknown type returns null, and the random roll for this call has already been used.
        val vocab        = typeVocabulary[primaryType] ?: return null
        // Lowercased so that the biome name's case does not affect the comparison with the
        // lowercase comfort and dislike words; the type's words are not transformed.
        val biomeLower   = biome.lowercase()

        // This is a substring test, not a word match. A fire type in a biome named
        // "sunflower_plains" counts as favorable because the name contains "sun" from the English
        // comforts list. The words come from the current language's vocabulary, so Italian and
        // English runs test different word lists against the same biome string.
        val isFavorable  = vocab.comforts.any { biomeLower.contains(it) }
        // Computed even when isFavorable is already true, and both flags can be true when the name
        // contains a word from each list.
        val isUnfavorable = vocab.dislikes.any { biomeLower.contains(it) }

        // The order settles ties: favorable is checked first, so a name containing both a comfort
        // word and a dislike word gets a positive line. A biome that matches neither list returns
        // null even though the 40% roll succeeded.
        return when {
            // These are generic lines that mention neither the type nor the biome; the type only
            // decides which branch is taken.
            isFavorable   -> Lang.tList(listOf(
                "Questo posto è perfetto per me!",
                "Mi sento a casa qui!",
                "Adoro questo ambiente!",
                "Questo bioma mi dà energia!"
            ), listOf(
                "This place is perfect for me!",
                "I feel right at home here!",
                "I love this environment!",
                "This biome gives me energy!"
            )).random()
            // Reached only when no comfort word matched, so a dislike never overrides a comfort.
            isUnfavorable -> Lang.tList(listOf(
                "Non mi piace molto questo posto...",
                "Mi sento a disagio qui...",
                "Possiamo andare via presto?",
                "Questo ambiente mi indebolisce..."
            ), listOf(
                "I don't really like this place...",
                "I feel uneasy here...",
                "Can we leave soon?",
                "This environment weakens me..."
            )).random()
            else          -> null
        }
    }

    /**
     * getTypeInterjection — un'interiezione/esclamazione tipica del tipo.
     * Restituita il 25% delle volte.
     */
    fun getTypeInterjection(types: List<String>): String? {
        // Returns a value only when nextFloat() is at most 0.25, about a quarter of calls. The
        // gate and the empty check run before the maps below are built, so failed rolls cost
        // nothing else.
        if (types.isEmpty() || Random.nextFloat() > 0.25f) return null
        
        // Interiezioni basate sul tipo primario
        val typeInterjections_IT = mapOf(
            "fire" to listOf("*fiammeggia*", "*scintilla*", "Brucia!", "*arde*"),
            "water" to listOf("*gorgoglia*", "*spruzza*", "Splash!", "*fluisce*"),
            "electric" to listOf("*scoppietta*", "*scarica*", "Bzzt!", "*elettrizza*"),
            "grass" to listOf("*fruscia*", "*fiorisce*", "Natura!", "*germoglia*"),
            "ice" to listOf("*cristallizza*", "*gela*", "Brrr!", "*raffredda*"),
            "fighting" to listOf("*si prepara*", "*muscoli tesi*", "Forza!", "*posizione*"),
            "poison" to listOf("*emana gas*", "*gocciola*", "Tossico!", "*spore*"),
            "ground" to listOf("*trema*", "*scava*", "Terra!", "*frana*"),
            "flying" to listOf("*spiega le ali*", "*volteggia*", "Vento!", "*plana*"),
            "psychic" to listOf("*aura*", "*telepatia*", "Mente!", "*concentra*"),
            "bug" to listOf("*ronza*", "*antenne*", "Bzz!", "*striscia*"),
            "rock" to listOf("*si indurisce*", "*cristalli*", "Roccia!", "*frana*"),
            "ghost" to listOf("*svanisce*", "*ombra*", "Boo!", "*fluttua*"),
            "dragon" to listOf("*ruggisce*", "*scaglie brillano*", "ROAR!", "*domina*"),
            "dark" to listOf("*si nasconde*", "*ombre*", "Oscurità!", "*ghigna*"),
            "steel" to listOf("*brilla*", "*tintinna*", "Acciaio!", "*riflette*"),
            "fairy" to listOf("*brilla*", "*magia*", "Incanto!", "*stelline*")
        )
        // Both tables are locals, rebuilt on every call that passes the gate, each with four
        // interjections for seventeen types. There is no "normal" key here, although
        // typeVocabulary has one, so a normal primary type yields null even after the roll
        // succeeds.
        val typeInterjections_EN = mapOf(
            "fire" to listOf("*blazes*", "*sparks*", "Burn!", "*flares*"),
            "water" to listOf("*gurgles*", "*splashes*", "Splash!", "*flows*"),
            "electric" to listOf("*crackles*", "*discharges*", "Bzzt!", "*electrifies*"),
            "grass" to listOf("*rustles*", "*blooms*", "Nature!", "*sprouts*"),
            "ice" to listOf("*crystallizes*", "*freezes*", "Brrr!", "*chills*"),
            "fighting" to listOf("*gets ready*", "*muscles tense*", "Strength!", "*takes stance*"),
            "poison" to listOf("*emits gas*", "*drips*", "Toxic!", "*spores*"),
            "ground" to listOf("*rumbles*", "*digs*", "Earth!", "*quakes*"),
            "flying" to listOf("*spreads wings*", "*swoops*", "Wind!", "*glides*"),
            "psychic" to listOf("*aura*", "*telepathy*", "Mind!", "*focuses*"),
            "bug" to listOf("*buzzes*", "*antennae twitch*", "Bzz!", "*crawls*"),
            "rock" to listOf("*hardens*", "*crystals gleam*", "Rock!", "*crumbles*"),
            "ghost" to listOf("*vanishes*", "*shadow*", "Boo!", "*floats*"),
            "dragon" to listOf("*roars*", "*scales gleam*", "ROAR!", "*dominates*"),
            "dark" to listOf("*hides*", "*shadows*", "Darkness!", "*smirks*"),
            "steel" to listOf("*gleams*", "*clinks*", "Steel!", "*reflects*"),
            "fairy" to listOf("*sparkles*", "*magic*", "Enchant!", "*twinkles*")
        )
        // Chooses between the two local tables through Lang.tMap, the same way the vocabulary
        // getter does.
        val typeInterjections = Lang.tMap(typeInterjections_IT, typeInterjections_EN)
        
        // First type only, lowercased, following the same rule as every other function here.
        val primaryType = types.first().lowercase()
        // The safe call gives null for an unknown type or for normal instead of throwing.
        // Otherwise random() picks uniformly among that type's four entries.
        return typeInterjections[primaryType]?.random()
    }

    /**
     * Restituisce il vocabolario completo per un tipo specifico.
     */
    fun getTypeVocabulary(type: String): TypeVocab? {
        // A direct lookup with no random gate. The lowercased key is resolved against the current
        // language's table on each call, and the result is the TypeVocab stored in that map, or
        // null for an unknown type.
        return typeVocabulary[type.lowercase()]
    }
}
