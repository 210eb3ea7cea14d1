/*
 * Builds short in-character sentences about a Pokemon type's mythic background from fixed tables
 * of myths, values, powers, places, rivalries and legends, each written in Italian and English.
 * The Italian and English tables are paired and handed to Lang's t, tList or tMap helpers, and
 * every sentence is built from whatever those return. generateLoreFragment and
 * generateTraditionMention are random gates, so most calls return null. The rest pick a template
 * chosen by the caller's nature string and fill it with random table entries.
 * getLoreContextForPrompt skips the gate and returns a fixed-shape summary block, or an empty
 * string. Each path keys on the first entry of the types list, lowercased.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * A singleton whose only state is read-only tables, so no setup or call order is required; variety
 * comes only from kotlin.random.Random's default generator.
 */
object PokemonLore {

    /**
     * One record per type. The list fields feed random picks, so every list must stay non-empty,
     * because List.random() throws on an empty list. traditionalEnemies and traditionalAllies hold
     * lowercase type names that are printed as text and are never looked up again.
     */
    data class TypeLore(
        val originMyth: String,
        val ancientRole: String,
        val culturalValues: List<String>,
        val ancestralPowers: List<String>,
        val sacredPlaces: List<String>,
        val traditionalEnemies: List<String>,
        val traditionalAllies: List<String>
    )

    /**
     * Keyed by lowercase type name, because every caller lowercases the type before the lookup.
     * There are twelve keys. Types such as rock, ground, poison, flying, bug and normal appear in
     * the enemy and ally lists but have no entry, so a Pokemon whose primary type is one of them
     * gets no lore. Each entry has four cultural values, three powers and three or four places;
     * electric has only three places.
     */
    private val typeLore_IT: Map<String, TypeLore> = mapOf(
        "fire" to TypeLore(
            originMyth = "I Pokemon di fuoco nacquero dalla prima scintilla che illuminò il mondo nelle tenebre primordiali.",
            ancientRole = "Guardiani della luce e portatori di calore alle creature del freddo",
            culturalValues = listOf(
                "Il fuoco purifica e rinnova",
                "La passione è la vera forza",
                "Mai lasciar spegnere la propria fiamma interiore",
                "Il calore va condiviso, non trattenuto"
            ),
            ancestralPowers = listOf(
                "Vedere attraverso il fumo",
                "Percepire le intenzioni attraverso il calore corporeo",
                "Comunicare attraverso le fiamme"
            ),
            sacredPlaces = listOf("vulcani attivi", "fonti termali", "deserti ardenti", "foreste bruciate e rinate"),
            traditionalEnemies = listOf("water", "rock", "ground"),
            traditionalAllies = listOf("grass", "steel", "ice")
        ),
        "water" to TypeLore(
            originMyth = "I Pokemon d'acqua emersero dagli abissi primordiali quando il mondo era solo oceano infinito.",
            ancientRole = "Custodi delle profondità e guide dei viaggiatori marini",
            culturalValues = listOf(
                "L'acqua trova sempre la sua strada",
                "La flessibilità è potere",
                "Le correnti connettono tutti gli oceani",
                "Nelle profondità si nascondono i segreti"
            ),
            ancestralPowers = listOf(
                "Sentire le correnti del destino",
                "Comunicare attraverso le maree",
                "Percepire emozioni come onde"
            ),
            sacredPlaces = listOf("abissi oceanici", "sorgenti pure", "laghi antichi", "cascate nascoste"),
            traditionalEnemies = listOf("electric", "grass"),
            traditionalAllies = listOf("fire", "ground", "rock")
        ),
        "grass" to TypeLore(
            originMyth = "I Pokemon d'erba germogliarono dal primo seme piantato dalla luce del sole sulla terra fertile.",
            ancientRole = "Guaritori della terra e custodi delle foreste sacre",
            culturalValues = listOf(
                "La crescita richiede pazienza",
                "Le radici ci connettono alla terra e tra noi",
                "Ogni stagione ha il suo scopo",
                "La vita trova sempre un modo"
            ),
            ancestralPowers = listOf(
                "Comunicare attraverso le radici",
                "Percepire la salute della terra",
                "Sentire i cicli delle stagioni"
            ),
            sacredPlaces = listOf("foreste antiche", "prati fioriti", "giardini segreti", "alberi millenari"),
            traditionalEnemies = listOf("fire", "ice", "poison", "flying", "bug"),
            traditionalAllies = listOf("water", "ground")
        ),
        "electric" to TypeLore(
            originMyth = "I Pokemon elettrici nacquero dal primo fulmine che squarciò i cieli durante la tempesta della creazione.",
            ancientRole = "Messaggeri del cielo e portatori di energia vitale",
            culturalValues = listOf(
                "La velocità è libertà",
                "L'energia deve fluire, mai ristagnare",
                "I fulmini illuminano la verità",
                "La scintilla della vita è sacra"
            ),
            ancestralPowers = listOf(
                "Percepire i campi elettromagnetici",
                "Comunicare alla velocità della luce",
                "Sentire le tempeste in arrivo"
            ),
            sacredPlaces = listOf("cime tempestose", "centrali abbandonate", "pianure battute dai fulmini"),
            traditionalEnemies = listOf("ground"),
            traditionalAllies = listOf("water", "flying", "steel")
        ),
        "psychic" to TypeLore(
            originMyth = "I Pokemon psichici si manifestarono dal primo pensiero cosciente dell'universo.",
            ancientRole = "Oracoli e guardiani della mente collettiva",
            culturalValues = listOf(
                "La mente è il più grande potere",
                "La conoscenza deve essere cercata, non temuta",
                "I pensieri connettono tutte le menti",
                "Vedere oltre l'apparenza è saggezza"
            ),
            ancestralPowers = listOf(
                "Telepatia ancestrale",
                "Visioni del possibile",
                "Percezione delle emozioni altrui"
            ),
            sacredPlaces = listOf("templi antichi", "zone di anomalia", "luoghi di meditazione", "biblioteche dimenticate"),
            traditionalEnemies = listOf("dark", "ghost", "bug"),
            traditionalAllies = listOf("fighting", "poison")
        ),
        "ghost" to TypeLore(
            originMyth = "I Pokemon spettro emersero dal velo tra i mondi quando la prima creatura conobbe la fine.",
            ancientRole = "Guide delle anime e custodi dei confini tra i mondi",
            culturalValues = listOf(
                "La morte non è la fine, ma una trasformazione",
                "I ricordi tengono vivi i defunti",
                "L'ombra è rifugio, non prigione",
                "Tra i mondi si nasconde la vera conoscenza"
            ),
            ancestralPowers = listOf(
                "Attraversare i confini del reale",
                "Comunicare con ciò che è andato",
                "Percepire l'essenza oltre il corpo"
            ),
            sacredPlaces = listOf("cimiteri antichi", "torri abbandonate", "luoghi di grandi tragedie", "confini dimensionali"),
            traditionalEnemies = listOf("normal", "psychic"),
            traditionalAllies = listOf("dark", "poison")
        ),
        "dragon" to TypeLore(
            originMyth = "I Pokemon drago nacquero dal caos primordiale, forze della natura incarnate.",
            ancientRole = "Re delle creature e guardiani dell'equilibrio cosmico",
            culturalValues = listOf(
                "Il potere comporta responsabilità",
                "L'orgoglio deve essere meritato",
                "I draghi non si inchinano, ma rispettano i degni",
                "La leggenda si costruisce con le azioni"
            ),
            ancestralPowers = listOf(
                "Percepire le linee di potere del mondo",
                "Comunicare con la voce del tuono",
                "Sentire la presenza di altri draghi"
            ),
            sacredPlaces = listOf("picchi inaccessibili", "grotte draconiche", "tempeste eterne", "rovine di regni caduti"),
            traditionalEnemies = listOf("ice", "dragon", "fairy"),
            traditionalAllies = listOf("fire", "flying")
        ),
        "dark" to TypeLore(
            originMyth = "I Pokemon oscuri nacquero dalla prima ombra proiettata dalla luce primordiale.",
            ancientRole = "Equilibratori dell'oscurità necessaria e custodi dei segreti",
            culturalValues = listOf(
                "L'oscurità non è male, è equilibrio",
                "Ogni luce crea un'ombra",
                "La verità si nasconde nell'ombra",
                "Sopravvivere richiede astuzia"
            ),
            ancestralPowers = listOf(
                "Fondersi con le ombre",
                "Percepire le intenzioni nascoste",
                "Comunicare attraverso il buio"
            ),
            sacredPlaces = listOf("caverne senza luce", "foreste oscure", "notti senza luna", "luoghi dimenticati"),
            traditionalEnemies = listOf("fighting", "bug", "fairy"),
            traditionalAllies = listOf("ghost", "poison")
        ),
        "fairy" to TypeLore(
            originMyth = "I Pokemon folletto nacquero dai sogni delle prime creature, pura immaginazione resa reale.",
            ancientRole = "Protettori dell'innocenza e guardiani dei sogni",
            culturalValues = listOf(
                "La magia vive in chi ci crede",
                "L'innocenza è una forza, non debolezza",
                "I sogni sono semi di realtà",
                "La gentilezza sconfigge il male"
            ),
            ancestralPowers = listOf(
                "Entrare nei sogni altrui",
                "Percepire la purezza del cuore",
                "Comunicare attraverso l'incanto"
            ),
            sacredPlaces = listOf("radure incantate", "giardini segreti", "luoghi toccati dall'arcobaleno", "boschi della nebbia"),
            traditionalEnemies = listOf("poison", "steel"),
            traditionalAllies = listOf("psychic", "normal")
        ),
        "fighting" to TypeLore(
            originMyth = "I Pokemon lotta nacquero dal primo pugno chiuso in difesa dei deboli.",
            ancientRole = "Campioni della giustizia e maestri dell'arte del combattimento",
            culturalValues = listOf(
                "La vera forza protegge, non distrugge",
                "L'onore vale più della vittoria",
                "Il corpo e lo spirito devono essere uno",
                "Ogni avversario è un maestro"
            ),
            ancestralPowers = listOf(
                "Percepire l'aura combattiva",
                "Comunicare attraverso lo scontro",
                "Sentire la determinazione altrui"
            ),
            sacredPlaces = listOf("dojo antichi", "arene leggendarie", "montagne di addestramento", "templi marziali"),
            traditionalEnemies = listOf("flying", "psychic", "fairy"),
            traditionalAllies = listOf("steel", "rock")
        ),
        "steel" to TypeLore(
            originMyth = "I Pokemon acciaio nacquero quando la terra forgiò la prima montagna di metallo.",
            ancientRole = "Guardiani incrollabili e simboli di eternità",
            culturalValues = listOf(
                "La resistenza è la più grande virtù",
                "Il tempo tempra, non distrugge",
                "La forma può cambiare, l'essenza mai",
                "Proteggere è il dovere supremo"
            ),
            ancestralPowers = listOf(
                "Percepire i minerali nella terra",
                "Comunicare attraverso le vibrazioni del metallo",
                "Sentire le strutture artificiali"
            ),
            sacredPlaces = listOf("miniere profonde", "montagne metalliche", "rovine di civiltà avanzate", "fucine antiche"),
            traditionalEnemies = listOf("fire", "fighting", "ground"),
            traditionalAllies = listOf("fairy", "rock", "ice")
        ),
        "ice" to TypeLore(
            originMyth = "I Pokemon ghiaccio nacquero dal primo fiocco di neve che cadde sull'aurora boreale.",
            ancientRole = "Custodi dell'inverno eterno e preservatori della memoria",
            culturalValues = listOf(
                "Il freddo preserva ciò che conta",
                "La pazienza ghiaccia le avversità",
                "La bellezza esiste anche nel gelo",
                "Il silenzio del ghiaccio è saggezza"
            ),
            ancestralPowers = listOf(
                "Preservare i ricordi nel ghiaccio",
                "Percepire i cambiamenti climatici",
                "Comunicare attraverso i cristalli"
            ),
            sacredPlaces = listOf("ghiacciai antichi", "grotte di cristallo", "cime innevate eterne", "laghi ghiacciati"),
            traditionalEnemies = listOf("fire", "fighting", "rock", "steel"),
            traditionalAllies = listOf("water", "dragon")
        )
    )

    /**
     * English counterpart of the Italian table, with the same twelve keys and the same enemy and
     * ally lists; only the prose differs. Keep keys and list contents in step between the two,
     * since the getter below may hand back either table and a missing key silently yields no lore.
     */
    private val typeLore_EN: Map<String, TypeLore> = mapOf(
        "fire" to TypeLore(
            originMyth = "Fire-type Pokemon were born from the first spark that illuminated the world in the primordial darkness.",
            ancientRole = "Guardians of light and bearers of warmth to the creatures of the cold",
            culturalValues = listOf(
                "Fire purifies and renews",
                "Passion is the true strength",
                "Never let your inner flame go out",
                "Warmth must be shared, not withheld"
            ),
            ancestralPowers = listOf(
                "Seeing through smoke",
                "Sensing intentions through body heat",
                "Communicating through flames"
            ),
            sacredPlaces = listOf("active volcanoes", "hot springs", "scorching deserts", "forests burned and reborn"),
            traditionalEnemies = listOf("water", "rock", "ground"),
            traditionalAllies = listOf("grass", "steel", "ice")
        ),
        "water" to TypeLore(
            originMyth = "Water-type Pokemon emerged from the primordial abyss when the world was nothing but endless ocean.",
            ancientRole = "Guardians of the depths and guides to seafaring travelers",
            culturalValues = listOf(
                "Water always finds its way",
                "Flexibility is power",
                "Currents connect all oceans",
                "Secrets hide in the depths"
            ),
            ancestralPowers = listOf(
                "Sensing the currents of destiny",
                "Communicating through the tides",
                "Perceiving emotions like waves"
            ),
            sacredPlaces = listOf("ocean abysses", "pure springs", "ancient lakes", "hidden waterfalls"),
            traditionalEnemies = listOf("electric", "grass"),
            traditionalAllies = listOf("fire", "ground", "rock")
        ),
        "grass" to TypeLore(
            originMyth = "Grass-type Pokemon sprouted from the first seed planted by sunlight on the fertile earth.",
            ancientRole = "Healers of the land and keepers of the sacred forests",
            culturalValues = listOf(
                "Growth requires patience",
                "Roots connect us to the earth and to each other",
                "Every season has its purpose",
                "Life always finds a way"
            ),
            ancestralPowers = listOf(
                "Communicating through roots",
                "Sensing the health of the land",
                "Feeling the cycles of the seasons"
            ),
            sacredPlaces = listOf("ancient forests", "flowering meadows", "secret gardens", "millennial trees"),
            traditionalEnemies = listOf("fire", "ice", "poison", "flying", "bug"),
            traditionalAllies = listOf("water", "ground")
        ),
        "electric" to TypeLore(
            originMyth = "Electric-type Pokemon were born from the first lightning bolt that tore through the skies during the storm of creation.",
            ancientRole = "Messengers of the sky and bearers of vital energy",
            culturalValues = listOf(
                "Speed is freedom",
                "Energy must flow, never stagnate",
                "Lightning illuminates the truth",
                "The spark of life is sacred"
            ),
            ancestralPowers = listOf(
                "Sensing electromagnetic fields",
                "Communicating at the speed of light",
                "Feeling incoming storms"
            ),
            sacredPlaces = listOf("stormy peaks", "abandoned power plants", "plains struck by lightning"),
            traditionalEnemies = listOf("ground"),
            traditionalAllies = listOf("water", "flying", "steel")
        ),
        "psychic" to TypeLore(
            originMyth = "Psychic-type Pokemon manifested from the universe's first conscious thought.",
            ancientRole = "Oracles and guardians of the collective mind",
            culturalValues = listOf(
                "The mind is the greatest power",
                "Knowledge must be sought, not feared",
                "Thoughts connect all minds",
                "Seeing beyond appearances is wisdom"
            ),
            ancestralPowers = listOf(
                "Ancestral telepathy",
                "Visions of what could be",
                "Perception of others' emotions"
            ),
            sacredPlaces = listOf("ancient temples", "anomaly zones", "places of meditation", "forgotten libraries"),
            traditionalEnemies = listOf("dark", "ghost", "bug"),
            traditionalAllies = listOf("fighting", "poison")
        ),
        "ghost" to TypeLore(
            originMyth = "Ghost-type Pokemon emerged from the veil between worlds when the first creature met its end.",
            ancientRole = "Guides of souls and keepers of the boundaries between worlds",
            culturalValues = listOf(
                "Death is not the end, but a transformation",
                "Memories keep the departed alive",
                "Shadow is shelter, not prison",
                "Between worlds lies the true knowledge"
            ),
            ancestralPowers = listOf(
                "Crossing the boundaries of reality",
                "Communicating with what has passed",
                "Perceiving the essence beyond the body"
            ),
            sacredPlaces = listOf("ancient cemeteries", "abandoned towers", "places of great tragedy", "dimensional borders"),
            traditionalEnemies = listOf("normal", "psychic"),
            traditionalAllies = listOf("dark", "poison")
        ),
        "dragon" to TypeLore(
            originMyth = "Dragon-type Pokemon were born from primordial chaos, forces of nature incarnate.",
            ancientRole = "Kings of creatures and guardians of cosmic balance",
            culturalValues = listOf(
                "Power carries responsibility",
                "Pride must be earned",
                "Dragons do not bow, but they respect the worthy",
                "Legends are built through actions"
            ),
            ancestralPowers = listOf(
                "Sensing the world's lines of power",
                "Communicating with the voice of thunder",
                "Feeling the presence of other dragons"
            ),
            sacredPlaces = listOf("inaccessible peaks", "draconic caves", "eternal storms", "ruins of fallen kingdoms"),
            traditionalEnemies = listOf("ice", "dragon", "fairy"),
            traditionalAllies = listOf("fire", "flying")
        ),
        "dark" to TypeLore(
            originMyth = "Dark-type Pokemon were born from the first shadow cast by the primordial light.",
            ancientRole = "Balancers of necessary darkness and keepers of secrets",
            culturalValues = listOf(
                "Darkness is not evil, it is balance",
                "Every light creates a shadow",
                "Truth hides in the shadows",
                "Survival requires cunning"
            ),
            ancestralPowers = listOf(
                "Merging with shadows",
                "Sensing hidden intentions",
                "Communicating through darkness"
            ),
            sacredPlaces = listOf("lightless caverns", "dark forests", "moonless nights", "forgotten places"),
            traditionalEnemies = listOf("fighting", "bug", "fairy"),
            traditionalAllies = listOf("ghost", "poison")
        ),
        "fairy" to TypeLore(
            originMyth = "Fairy-type Pokemon were born from the dreams of the first creatures, pure imagination made real.",
            ancientRole = "Protectors of innocence and guardians of dreams",
            culturalValues = listOf(
                "Magic lives in those who believe",
                "Innocence is a strength, not a weakness",
                "Dreams are seeds of reality",
                "Kindness defeats evil"
            ),
            ancestralPowers = listOf(
                "Entering others' dreams",
                "Sensing the purity of the heart",
                "Communicating through enchantment"
            ),
            sacredPlaces = listOf("enchanted clearings", "secret gardens", "rainbow-touched places", "misty woods"),
            traditionalEnemies = listOf("poison", "steel"),
            traditionalAllies = listOf("psychic", "normal")
        ),
        "fighting" to TypeLore(
            originMyth = "Fighting-type Pokemon were born from the first fist clenched in defense of the weak.",
            ancientRole = "Champions of justice and masters of the art of combat",
            culturalValues = listOf(
                "True strength protects, not destroys",
                "Honor is worth more than victory",
                "Body and spirit must be one",
                "Every opponent is a teacher"
            ),
            ancestralPowers = listOf(
                "Sensing the fighting aura",
                "Communicating through combat",
                "Feeling others' determination"
            ),
            sacredPlaces = listOf("ancient dojos", "legendary arenas", "training mountains", "martial temples"),
            traditionalEnemies = listOf("flying", "psychic", "fairy"),
            traditionalAllies = listOf("steel", "rock")
        ),
        "steel" to TypeLore(
            originMyth = "Steel-type Pokemon were born when the earth forged the first mountain of metal.",
            ancientRole = "Unyielding guardians and symbols of eternity",
            culturalValues = listOf(
                "Endurance is the greatest virtue",
                "Time tempers, not destroys",
                "Form may change, essence never",
                "To protect is the supreme duty"
            ),
            ancestralPowers = listOf(
                "Sensing minerals in the earth",
                "Communicating through metal vibrations",
                "Feeling artificial structures"
            ),
            sacredPlaces = listOf("deep mines", "metallic mountains", "ruins of advanced civilizations", "ancient forges"),
            traditionalEnemies = listOf("fire", "fighting", "ground"),
            traditionalAllies = listOf("fairy", "rock", "ice")
        ),
        "ice" to TypeLore(
            originMyth = "Ice-type Pokemon were born from the first snowflake that fell upon the northern lights.",
            ancientRole = "Keepers of the eternal winter and preservers of memory",
            culturalValues = listOf(
                "The cold preserves what matters",
                "Patience freezes adversity",
                "Beauty exists even in the frost",
                "The silence of ice is wisdom"
            ),
            ancestralPowers = listOf(
                "Preserving memories in ice",
                "Sensing climate changes",
                "Communicating through crystals"
            ),
            sacredPlaces = listOf("ancient glaciers", "crystal caves", "eternally snowy peaks", "frozen lakes"),
            traditionalEnemies = listOf("fire", "fighting", "rock", "steel"),
            traditionalAllies = listOf("water", "dragon")
        )
    )

    /**
     * A custom getter with no backing field, so Lang.tMap runs again on every read and the table
     * used is the one it returns at that moment, not one fixed when the object loads.
     */
    private val typeLore: Map<String, TypeLore> get() = Lang.tMap(typeLore_IT, typeLore_EN)

    /**
     * moralLesson is nullable, but all seven legends below set it. involvedTypes holds lowercase
     * type names, which generateLegendReference compares against the caller's lowercased types.
     */
    data class Legend(
        val title: String,
        val story: String,
        val moralLesson: String?,
        val involvedTypes: List<String>
    )

    /**
     * Describes a named custom by what it is, when it happens and what it means; it is also the
     * element type of SpeciesLore.traditions.
     */
    data class Tradition(
        val name: String,
        val description: String,
        val timing: String,
        val significance: String
    )

    /**
     * Seven legends shared by all species; each lists the types it concerns, and a Pokemon whose
     * types match none of them falls back to a random legend from the whole list. The Italian and
     * English lists are parallel, with the same order and types, although each pick is made
     * independently.
     */
    private val universalLegends_IT: List<Legend> = listOf(
        Legend("La Prima Alba", "Si narra che all'inizio del tempo, quando il mondo era avvolto nelle tenebre, fu un Pokemon di fuoco a creare la prima alba, illuminando il cielo per sempre.", "Anche una piccola luce può scacciare l'oscurità più profonda.", listOf("fire", "dark")),
        Legend("Il Patto delle Acque", "I Pokemon d'acqua fecero un patto con gli oceani: avrebbero protetto i mari in cambio del dono del flusso eterno nelle loro vene.", "La responsabilità accompagna ogni dono.", listOf("water")),
        Legend("La Guerra dei Draghi", "Un tempo i draghi governavano il cielo, finché non compresero che il vero potere non sta nel dominare, ma nel proteggere.", "La forza senza saggezza porta alla rovina.", listOf("dragon", "fairy")),
        Legend("Il Ponte tra i Mondi", "I Pokemon spettro costruirono un ponte invisibile tra il mondo dei vivi e quello dei ricordi, permettendo alle anime di non essere mai dimenticate.", "I ricordi tengono vivi chi abbiamo amato.", listOf("ghost", "psychic")),
        Legend("Il Guardiano della Foresta", "Il primo Pokemon d'erba piantò un seme che divenne la Foresta Madre, da cui nacquero tutte le altre foreste del mondo.", "Da piccoli semi nascono grandi meraviglie.", listOf("grass", "fairy")),
        Legend("La Tempesta della Creazione", "Il primo fulmine non era un'arma, ma un messaggio: l'energia della vita che attraversava il mondo, connettendo ogni creatura.", "Siamo tutti parte della stessa energia.", listOf("electric")),
        Legend("L'Ombra che Protegge", "Si dice che per ogni luce esista un'ombra gemella che la protegge dal diventare troppo accecante.", "L'equilibrio richiede opposti che cooperano.", listOf("dark", "fairy"))
    )

    private val universalLegends_EN: List<Legend> = listOf(
        Legend("The First Dawn", "It is said that at the beginning of time, when the world was wrapped in darkness, it was a Fire Pokemon that created the first dawn, illuminating the sky forever.", "Even a small light can banish the deepest darkness.", listOf("fire", "dark")),
        Legend("The Pact of the Waters", "Water Pokemon made a pact with the oceans: they would protect the seas in exchange for the gift of eternal flow in their veins.", "Responsibility accompanies every gift.", listOf("water")),
        Legend("The War of the Dragons", "Once upon a time, dragons ruled the sky, until they understood that true power lies not in domination, but in protection.", "Strength without wisdom leads to ruin.", listOf("dragon", "fairy")),
        Legend("The Bridge Between Worlds", "Ghost Pokemon built an invisible bridge between the world of the living and the world of memories, allowing souls to never be forgotten.", "Memories keep alive those we have loved.", listOf("ghost", "psychic")),
        Legend("The Guardian of the Forest", "The first Grass Pokemon planted a seed that became the Mother Forest, from which all other forests in the world were born.", "From small seeds, great wonders grow.", listOf("grass", "fairy")),
        Legend("The Storm of Creation", "The first lightning bolt was not a weapon, but a message: the energy of life coursing through the world, connecting every creature.", "We are all part of the same energy.", listOf("electric")),
        Legend("The Shadow that Protects", "It is said that for every light there exists a twin shadow that protects it from becoming too blinding.", "Balance requires opposites that cooperate.", listOf("dark", "fairy"))
    )

    /**
     * Same getter pattern as typeLore: Lang.tList is re-run on every read.
     */
    private val universalLegends: List<Legend> get() = Lang.tList(universalLegends_IT, universalLegends_EN)

    /**
     * Per-species record that mirrors TypeLore's fields and adds its own Legend and Tradition
     * lists.
     */
    data class SpeciesLore(
        val species: String,
        val origin: String,
        val ancientRole: String,
        val legends: List<Legend>,
        val traditions: List<Tradition>,
        val culturalBeliefs: List<String>,
        val ancestralPowers: List<String>,
        val sacredPlaces: List<String>,
        val enemies: List<String>,
        val allies: List<String>
    )

    /**
     * Returns a lore sentence about 12% of the time and null otherwise. It also returns null when
     * types is empty or the first type has no table entry; species is not read. One of six
     * generators is chosen uniformly. Only the legend branch looks at every type, and only the
     * sacred-place branch uses context; the default empty context always falls back to a random
     * place.
     */
    fun generateLoreFragment(
        species: String,
        types: List<String>,
        nature: String,
        context: String = ""
    ): String? {
        // nextFloat is in [0, 1), so only draws up to 0.12 pass: 0.05 continues, 0.5 returns null.
        // The draw comes before the type checks, so an unknown type still uses up a random value.
        if (Random.nextFloat() > 0.12f) return null

        // Only the first type is used to pick the table; for ["Fire", "Flying"] the lookup key is
        // "fire".
        val primaryType = types.firstOrNull()?.lowercase() ?: return null
        // Lookups for types with no table entry, such as "rock", end here with null rather than a
        // generic line.
        val lore = typeLore[primaryType] ?: return null

        // nextInt(6) yields 0..5; values 0 to 4 map to their own branches and 5 falls to the else
        // branch, so each generator has a one-in-six chance.
        return when (Random.nextInt(6)) {
            // Each generator below returns non-null, so once this point is reached the result is
            // never null.
            0 -> generateOriginMention(lore, nature)
            1 -> generateCulturalWisdom(lore, nature)
            // Receives the full types list rather than lore, so a secondary type can steer which
            // legend is chosen.
            2 -> generateLegendReference(types, nature)
            3 -> generateAncestralPowerMention(lore, nature)
            // The only branch that reads context; nature is ignored here.
            4 -> generateSacredPlaceMention(lore, context)
            else -> generateTraditionalKnowledge(lore, nature)
        }
    }

    /**
     * Picks an opening phrase by nature and appends a truncated origin myth. Unknown natures use
     * the generic set.
     */
    private fun generateOriginMention(lore: TypeLore, nature: String): String {
        // Nature is lowercased before matching, so "Calm" and "calm" behave the same; "calm" and
        // "quiet" share one set of prefixes.
        val prefixes = when (nature.lowercase()) {
            "naive" -> Lang.tList(
                listOf("Sai cosa mi hanno detto? ", "Ho sentito una storia! ", "È vero che "),
                listOf("You know what they told me? ", "I heard a story! ", "Is it true that ")
            )
            "serious" -> Lang.tList(
                listOf("Secondo la tradizione, ", "È documentato che ", "La storia narra che "),
                listOf("According to tradition, ", "It is documented that ", "History tells that ")
            )
            "calm", "quiet" -> Lang.tList(
                listOf("I nostri antenati raccontavano che ", "*voce solenne* ", "Le antiche storie dicono che "),
                listOf("Our ancestors used to tell that ", "*solemn voice* ", "The ancient stories say that ")
            )
            else -> Lang.tList(
                listOf("Si dice che ", "Una volta mi hanno raccontato che ", "C'è una leggenda: "),
                listOf("They say that ", "Once I was told that ", "There is a legend: ")
            )
        }

        // take(80) cuts the myth at 80 characters, possibly mid-word. "..." is appended even when
        // the myth is shorter than that, so the sentence always reads as trailing off.
        return prefixes.random() + lore.originMyth.take(80) + "..."
    }

    /**
     * Draws one cultural value and places it into one of three templates chosen by nature.
     */
    private fun generateCulturalWisdom(lore: TypeLore, nature: String): String {
        // Safe because every table entry has four cultural values; an empty list would make
        // random() throw.
        val wisdom = lore.culturalValues.random()

        // Nature groups here differ from the other generators: "brave" has its own set, and "calm"
        // shares with "serious" instead of with "quiet", so "quiet" falls to else.
        val formats = when (nature.lowercase()) {
            "brave" -> Lang.tList(
                listOf("I miei antenati dicevano: '$wisdom' - e io ci credo!", "Il mio sangue sa che $wisdom", "Questo è ciò per cui combatto: $wisdom"),
                listOf("My ancestors used to say: '$wisdom' - and I believe it!", "My blood knows that $wisdom", "This is what I fight for: $wisdom")
            )
            "naive" -> Lang.tList(
                listOf("Mi hanno insegnato che $wisdom... è bello!", "Sai, noi crediamo che $wisdom", "Una cosa che so: $wisdom!"),
                listOf("They taught me that $wisdom... it's beautiful!", "You know, we believe that $wisdom", "One thing I know: $wisdom!")
            )
            "calm", "serious" -> Lang.tList(
                listOf("Il mio popolo crede che $wisdom", "Un antico detto del mio tipo: '$wisdom'", "La saggezza dei miei avi: $wisdom"),
                listOf("My kind believes that $wisdom", "An ancient saying of my type: '$wisdom'", "The wisdom of my ancestors: $wisdom")
            )
            else -> Lang.tList(
                listOf("Nel mio tipo si dice: $wisdom", "$wisdom - questo mi hanno insegnato.", "Una verità che porto con me: $wisdom"),
                listOf("Among my type we say: $wisdom", "$wisdom - that's what they taught me.", "A truth I carry with me: $wisdom")
            )
        }

        // The IT and EN lists are built with the same wisdom string, so whichever list comes back
        // contains the same chosen value.
        return formats.random()
    }

    /**
     * Picks a legend related to any of the Pokemon's types and phrases the reference by nature.
     * Ghost plus dark matches The First Dawn, The Bridge Between Worlds and The Shadow that
     * Protects.
     */
    private fun generateLegendReference(types: List<String>, nature: String): String {
        // Each caller type is lowercased before the contains check; involvedTypes are already
        // lowercase, so ["Dark"] still matches.
        val relevantLegends = universalLegends.filter { legend ->
            types.any { legend.involvedTypes.contains(it.lowercase()) }
        }

        // randomOrNull is null when nothing matched, for example for steel, ice or fighting, which
        // no legend lists; the code then draws from all seven legends instead.
        val legend = relevantLegends.randomOrNull() ?: universalLegends.random()

        // "serious" and the default branch quote moralLesson, the calm/quiet branch quotes the
        // first 60 characters of the story, and "naive" mentions only the title.
        return when (nature.lowercase()) {
            "naive" -> Lang.t(
                "Oh! Conosci la storia de '${legend.title}'? È bellissima!",
                "Oh! Do you know the story of '${legend.title}'? It's so beautiful!"
            )
            "serious" -> Lang.t(
                "La leggenda de '${legend.title}' insegna che ${legend.moralLesson}",
                "The legend of '${legend.title}' teaches that ${legend.moralLesson}"
            )
            "calm", "quiet" -> Lang.t(
                "*racconta* C'è una leggenda chiamata '${legend.title}'... ${legend.story.take(60)}...",
                "*narrating* There is a legend called '${legend.title}'... ${legend.story.take(60)}..."
            )
            else -> Lang.t(
                "Mi viene in mente '${legend.title}'... ${legend.moralLesson}",
                "'${legend.title}' comes to mind... ${legend.moralLesson}"
            )
        }
    }

    /**
     * Draws one ancestral power and phrases it by nature. "timid" and "bold" are recognised only
     * in this generator.
     */
    private fun generateAncestralPowerMention(lore: TypeLore, nature: String): String {
        // Every entry has exactly three powers, so random() always has something to pick.
        val power = lore.ancestralPowers.random()

        // Both strings passed to Lang.t are built eagerly, with the same power value in each.
        return when (nature.lowercase()) {
            "calm" -> Lang.t("I Pokemon del mio tipo hanno il dono di $power.", "Pokemon of my type have the gift of $power.")
            "naive" -> Lang.t("Sai che noi possiamo $power? Incredibile, vero?", "Did you know we can $power? Incredible, right?")
            "timid" -> Lang.t("A-a volte sento di poter $power... è strano...", "S-sometimes I feel I can $power... it's strange...")
            "bold", "brave" -> Lang.t("Il sangue dei miei avi mi permette di $power!", "The blood of my ancestors allows me to $power!")
            else -> Lang.t("Una capacità del mio popolo: $power.", "An ability of my kind: $power.")
        }
    }

    /**
     * Returns a reverent line when context mentions one of the type's sacred places, and otherwise
     * a wish to visit a random one.
     */
    private fun generateSacredPlaceMention(lore: TypeLore, context: String): String {
        // A place matches when its first word appears in the lowercased context
        val place = lore.sacredPlaces.find { context.lowercase().contains(it.split(" ").first()) }

        // find returns the first match in list order. For fire in English with context "a hot day
        // near the forests", "hot springs" wins over "forests burned and reborn". The match is on
        // a substring, so "hot" would also match inside "shot".
        return if (place != null) {
            Lang.tList(
                listOf(
                    "Questo posto... $place... è sacro per i miei simili.",
                    "I miei antenati veneravano luoghi come questo - $place.",
                    "*reverenza* $place... sento la presenza dei miei avi qui."
                ),
                listOf(
                    "This place... $place... is sacred to my kind.",
                    "My ancestors revered places like this - $place.",
                    "*reverence* $place... I feel the presence of my ancestors here."
                )
            ).random()
        } else {
            // Reached whenever nothing matched, which includes the default empty context; lists
            // are never empty, so random() succeeds.
            val randomPlace = lore.sacredPlaces.random()
            Lang.t(
                "Vorrei tanto visitare $randomPlace... è importante per il mio tipo.",
                "I wish I could visit $randomPlace... it's important for my type."
            )
        }
    }

    /**
     * Mentions traditional enemies, traditional allies or the ancestral role, each with a
     * one-in-three chance; only the enemies branch varies by nature.
     */
    private fun generateTraditionalKnowledge(lore: TypeLore, nature: String): String {
        // Only the first two enemies are named, joined with the separator Lang.t yields. Fire
        // gives "water and rock" with " and ", while electric, with a single enemy, gives just
        // "ground" and no separator.
        val enemies = lore.traditionalEnemies.take(2).joinToString(Lang.t(" e ", " and "))
        val allies = lore.traditionalAllies.take(2).joinToString(Lang.t(" e ", " and "))

        // A second, independent draw: 0 is enemies, 1 is allies, and 2 falls to else for the role.
        return when (Random.nextInt(3)) {
            // "gentle" and "peaceful" get the conciliatory wording and "brave" the respectful
            // rivalry; any other nature uses the neutral line.
            0 -> when (nature.lowercase()) {
                "gentle", "peaceful" -> Lang.t(
                    "Dicono che i tipi $enemies siano nostri nemici... ma io cerco la pace.",
                    "They say the $enemies types are our enemies... but I seek peace."
                )
                "brave" -> Lang.t(
                    "Per tradizione, i tipi $enemies sono nostri avversari. Ma rispetto i degni.",
                    "By tradition, the $enemies types are our adversaries. But I respect the worthy."
                )
                else -> Lang.t(
                    "La storia ci mette in conflitto con i tipi $enemies...",
                    "History puts us in conflict with the $enemies types..."
                )
            }
            // Allies are capped at two like enemies; grass names "water and ground".
            1 -> Lang.t(
                "I tipi $allies sono sempre stati nostri alleati. C'è un legame antico.",
                "The $allies types have always been our allies. There is an ancient bond."
            )
            else -> Lang.t(
                "Il mio ruolo ancestrale era: ${lore.ancientRole.take(50)}.",
                "My ancestral role was: ${lore.ancientRole.take(50)}."
            )
        }
    }

    /**
     * Returns a time-of-day ritual line about 8% of the time. It yields null when the gate fails,
     * types is empty, the primary type is not one of the five listed, or that type has no line for
     * the resolved period. nature is not read.
     */
    fun generateTraditionMention(
        types: List<String>,
        timeOfDay: String,
        nature: String
    ): String? {
        // Values above 0.08 return null before any table is built, so the maps below are only
        // constructed on the roughly 8% of calls that pass.
        if (Random.nextFloat() > 0.08f) return null

        // Local tables covering fire, water, grass, psychic and ghost. Each type has only two of
        // the three periods: fire, water and psychic lack evening, and grass lacks night, ghost
        // lacks morning.
        val traditions_IT: Map<String, Map<String, String>> = mapOf(
            "fire" to mapOf("night" to "Di notte, noi Pokemon fuoco accendiamo una fiamma interiore per guidare i perduti.", "morning" to "Al sorgere del sole, ringraziamo la luce che alimenta la nostra fiamma."),
            "water" to mapOf("night" to "Quando la luna è alta, le maree ci chiamano a meditare.", "morning" to "All'alba, salutiamo le acque che ci danno vita."),
            "grass" to mapOf("morning" to "Con i primi raggi, apriamo le nostre foglie alla fotosintesi sacra.", "evening" to "Al tramonto, le nostre radici ringraziano la terra."),
            "psychic" to mapOf("night" to "Nelle ore notturne, le nostre menti si connettono nell'etere.", "morning" to "All'alba, purifichiamo i nostri pensieri."),
            "ghost" to mapOf("night" to "La mezzanotte è l'ora in cui parliamo con chi non c'è più.", "evening" to "Al crepuscolo, il velo tra i mondi si assottiglia...")
        )

        // English counterpart with the same keys and periods; keep both in step, since a period
        // missing from one of them yields null.
        val traditions_EN: Map<String, Map<String, String>> = mapOf(
            "fire" to mapOf("night" to "At night, we Fire Pokemon light an inner flame to guide the lost.", "morning" to "At sunrise, we give thanks for the light that feeds our flame."),
            "water" to mapOf("night" to "When the moon is high, the tides call us to meditate.", "morning" to "At dawn, we greet the waters that give us life."),
            "grass" to mapOf("morning" to "With the first rays, we open our leaves to sacred photosynthesis.", "evening" to "At sunset, our roots give thanks to the earth."),
            "psychic" to mapOf("night" to "In the night hours, our minds connect through the ether.", "morning" to "At dawn, we purify our thoughts."),
            "ghost" to mapOf("night" to "Midnight is the hour when we speak with those who are no longer here.", "evening" to "At twilight, the veil between worlds grows thin...")
        )

        // The per-period lookup below goes through whichever map Lang.tMap returns.
        val traditions = Lang.tMap(traditions_IT, traditions_EN)

        // Like the other entry points, only the first type is used, and it is lowercased.
        val primaryType = types.firstOrNull()?.lowercase() ?: return null
        // Maps the caller's label onto one of three table keys. The comparison is exact and
        // case-sensitive, so "Morning" or "afternoon" both become night.
        val timePeriod = when {
            // "dawn" is treated as morning, so a fire Pokemon at dawn gets the sunrise line.
            timeOfDay in listOf("morning", "dawn") -> "morning"
            // "sunset" is treated as evening; a fire Pokemon at sunset gets null, since fire has
            // no evening line.
            timeOfDay in listOf("evening", "sunset") -> "evening"
            else -> "night"
        }

        // Both lookups are null-safe: an unknown type or a missing period returns null instead of
        // throwing.
        return traditions[primaryType]?.get(timePeriod)
    }

    /**
     * Builds a four-line summary of the primary type's lore without any random gate, or returns ""
     * when there is nothing to describe.
     */
    fun getLoreContextForPrompt(types: List<String>): String {
        // An empty types list gives an empty string, not null.
        val primaryType = types.firstOrNull()?.lowercase() ?: return ""
        // Types without a table entry also give "", so callers can append the result
        // unconditionally.
        val lore = typeLore[primaryType] ?: return ""

        // appendLine ends every line with a line separator, including the last, so the block ends
        // with a newline.
        return buildString {
            appendLine(Lang.t("LORE ANCESTRALE:", "ANCESTRAL LORE:"))
            // The origin is cut to 60 characters here, shorter than the 80 used in
            // generateOriginMention, and always ends with "...".
            appendLine(Lang.t("- Origine: ${lore.originMyth.take(60)}...", "- Origin: ${lore.originMyth.take(60)}..."))
            appendLine(Lang.t("- Ruolo antico: ${lore.ancientRole}", "- Ancient role: ${lore.ancientRole}"))
            // Each argument calls culturalValues.random() separately, so the two language variants
            // may quote different values, and repeated calls for the same type can differ.
            appendLine(Lang.t("- Valore culturale: ${lore.culturalValues.random()}", "- Cultural value: ${lore.culturalValues.random()}"))
        }
    }
}
