/*
 * Builds in-character chat replies and unprompted lines for a companion creature, using its
 * nature, its types, its health, the world around it and what it has said before.
 * generateAdvancedResponse is the main path. It records the player's message in
 * ConversationMemory, takes the core reply from ConversationSystem, adds optional flavour lines
 * chosen by independent random rolls, joins everything with spaces and records the result as the
 * creature's own message. The other public methods (follow-up, deep emotional reply, spontaneous
 * question, interruption) stand alone and return null when their conditions or rolls fail. Each of
 * them reads fixed Italian/English tables through Lang, and the memory-backed ones share
 * ConversationMemory state keyed by pokemonId.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * Sistema Avanzato di Conversazione
 * 
 * Gestisce conversazioni profonde, memoria, personalizzazione
 * e interruzioni naturali come un vero Pokemon parlante
 */
object AdvancedConversation {
    
    // === Personalità Tipo-Specifica ===
    
    data class TypeTraits(
        val interests: List<String>,
        val dislikes: List<String>,
        val speechPatterns: List<String>,
        val envComments: Map<String, String>
    )
    
    /**
     * Italian traits for each lowercase type key, 18 types in all. Every entry has exactly three
     * envComments, and their keys mix weather ("rain", "snow", "clear", "thunder"), biome
     * ("forest", "mountain", "desert", "swamp", "cave") and time of day ("night") in one map. That
     * is why getEnvironmentalComment probes the same map three times with different lookups. In
     * this file only speechPatterns and envComments are read; interests and dislikes are not.
     */
    private val typePersonality_IT = mapOf(
        "fire" to TypeTraits(
            interests = listOf("calore", "fiamme", "luce", "energia"),
            dislikes = listOf("acqua", "pioggia", "freddo", "umidita'"),
            speechPatterns = listOf("*fiamma negli occhi*", "*scalda l'aria*", "*scintille*"),
            envComments = mapOf(
                "rain" to "Uff... questa pioggia mi spegne l'entusiasmo...",
                "snow" to "Brrr! Detesto il freddo! Lasciami scaldare!",
                "clear" to "Ah, il sole! Mi sento pieno di energia!"
            )
        ),
        "water" to TypeTraits(
            interests = listOf("acqua", "nuoto", "oceano", "pioggia"),
            dislikes = listOf("siccita'", "caldo secco", "deserto"),
            speechPatterns = listOf("*schizza acqua*", "*bolle di gioia*", "*onde di felicita'*"),
            envComments = mapOf(
                "rain" to "Adoro la pioggia! Mi sento a casa!",
                "clear" to "Un po' di acqua non guasterebbe...",
                "snow" to "La neve e' acqua solida... interessante!"
            )
        ),
        "grass" to TypeTraits(
            interests = listOf("natura", "piante", "sole", "crescita"),
            dislikes = listOf("fuoco", "inquinamento", "freddo"),
            speechPatterns = listOf("*foglie fruscianti*", "*fiorisce*", "*profumo di natura*"),
            envComments = mapOf(
                "clear" to "Il sole mi fa sentire forte!",
                "rain" to "La pioggia e' vita per le piante!",
                "forest" to "Questo posto e' meraviglioso! Sento la natura!"
            )
        ),
        "electric" to TypeTraits(
            interests = listOf("energia", "velocita'", "tecnologia", "fulmini"),
            dislikes = listOf("terra", "isolamento", "lentezza"),
            speechPatterns = listOf("*scintille elettriche*", "*bzzzzt*", "*carica statica*"),
            envComments = mapOf(
                "thunder" to "SI'! I fulmini! Mi sento CARICO!",
                "clear" to "Tranquillo... ma potrei usare una scarica!",
                "rain" to "Pioggia e elettricita'... una combo potente!"
            )
        ),
        "psychic" to TypeTraits(
            interests = listOf("mente", "meditazione", "conoscenza", "misteri"),
            dislikes = listOf("caos", "oscurita'", "ignoranza"),
            speechPatterns = listOf("*occhi brillano*", "*telepatia*", "*aura mentale*"),
            envComments = mapOf(
                "night" to "La notte... posso sentire pensieri piu' chiaramente.",
                "clear" to "Una mente serena come il cielo.",
                "thunder" to "L'energia nell'aria disturba la concentrazione..."
            )
        ),
        "ghost" to TypeTraits(
            interests = listOf("ombre", "misteri", "spiriti", "notte"),
            dislikes = listOf("luce intensa", "normalita'"),
            speechPatterns = listOf("*fluttua*", "*svanisce brevemente*", "*risata spettrale*"),
            envComments = mapOf(
                "night" to "Ah, la notte... il mio momento preferito!",
                "clear" to "*si nasconde dall'ombra* Troppa luce...",
                "thunder" to "Tempeste... atmosfera perfetta per un fantasma!"
            )
        ),
        "dragon" to TypeTraits(
            interests = listOf("potere", "onore", "battaglie epiche", "leggende"),
            dislikes = listOf("debolezza", "codardia", "ghiaccio"),
            speechPatterns = listOf("*ruggito maestoso*", "*ali spiegate*", "*sguardo fiero*"),
            envComments = mapOf(
                "mountain" to "Le montagne... degne di un drago!",
                "clear" to "Un bel giorno per volare alto!",
                "snow" to "Il freddo... l'unica cosa che temo."
            )
        ),
        "dark" to TypeTraits(
            interests = listOf("ombre", "astuzia", "liberta'", "indipendenza"),
            dislikes = listOf("regole", "luce accecante", "fairy"),
            speechPatterns = listOf("*sogghigno*", "*si fonde con l'ombra*", "*occhi brillano nel buio*"),
            envComments = mapOf(
                "night" to "La notte e' mia alleata.",
                "clear" to "Troppa luce... preferirei l'ombra.",
                "thunder" to "Le tenebre della tempesta... mi piace."
            )
        ),
        "fairy" to TypeTraits(
            interests = listOf("magia", "bellezza", "armonia", "amicizia"),
            dislikes = listOf("veleno", "acciaio", "crudelta'"),
            speechPatterns = listOf("*scintillii magici*", "*risatina*", "*polvere di stelle*"),
            envComments = mapOf(
                "clear" to "Che bella giornata magica!",
                "night" to "Le stelle... sono come piccole fate nel cielo!",
                "forest" to "Sento la magia della foresta!"
            )
        ),
        "fighting" to TypeTraits(
            interests = listOf("allenamento", "forza", "onore", "sfide"),
            dislikes = listOf("pigrizia", "ingiustizia", "codardia"),
            speechPatterns = listOf("*pugni pronti*", "*posizione di combattimento*", "*muscoli tesi*"),
            envComments = mapOf(
                "clear" to "Tempo perfetto per allenarsi!",
                "rain" to "La pioggia non ferma un vero guerriero!",
                "mountain" to "Le montagne... perfette per l'allenamento!"
            )
        ),
        "ice" to TypeTraits(
            interests = listOf("freddo", "neve", "ghiaccio", "purezza"),
            dislikes = listOf("caldo", "fuoco", "sole cocente"),
            speechPatterns = listOf("*cristalli di ghiaccio*", "*alito gelido*", "*brina*"),
            envComments = mapOf(
                "snow" to "Ah, casa dolce casa!",
                "clear" to "Fa un po' troppo caldo per i miei gusti...",
                "rain" to "Se solo questa pioggia diventasse neve..."
            )
        ),
        "ground" to TypeTraits(
            interests = listOf("terra", "stabilita'", "natura", "rocce"),
            dislikes = listOf("volare", "acqua profonda"),
            speechPatterns = listOf("*calpesta il terreno*", "*terremoto leggero*", "*sabbia*"),
            envComments = mapOf(
                "desert" to "Mi sento a casa in questo terreno!",
                "rain" to "Hmm... troppa acqua. Preferisco la terra asciutta.",
                "mountain" to "Rocce solide sotto i piedi. Perfetto."
            )
        ),
        "flying" to TypeTraits(
            interests = listOf("cielo", "vento", "liberta'", "altezze"),
            dislikes = listOf("grotte", "spazi chiusi", "catene"),
            speechPatterns = listOf("*batte le ali*", "*vola in cerchio*", "*piume al vento*"),
            envComments = mapOf(
                "clear" to "Che bel cielo! Voglio volare!",
                "thunder" to "I venti forti... una sfida eccitante!",
                "cave" to "Mi sento... intrappolato qui dentro."
            )
        ),
        "poison" to TypeTraits(
            interests = listOf("tossine", "sopravvivenza", "adattamento"),
            dislikes = listOf("purezza", "antidoti"),
            speechPatterns = listOf("*gocce tossiche*", "*aura velenosa*", "*sibilo*"),
            envComments = mapOf(
                "swamp" to "Le paludi... il mio ambiente naturale!",
                "clear" to "Un ambiente troppo... pulito.",
                "rain" to "La pioggia diluisce i miei veleni..."
            )
        ),
        "steel" to TypeTraits(
            interests = listOf("forza", "difesa", "metallo", "durezza"),
            dislikes = listOf("ruggine", "fuoco", "combattimento"),
            speechPatterns = listOf("*suono metallico*", "*riflessi d'acciaio*", "*corazza brillante*"),
            envComments = mapOf(
                "rain" to "Devo stare attento alla ruggine...",
                "clear" to "Tempo ideale per la mia corazza!",
                "mountain" to "Minerali ovunque. Mi sento forte qui."
            )
        ),
        "bug" to TypeTraits(
            interests = listOf("natura", "evoluzione", "comunita'", "adattamento"),
            dislikes = listOf("fuoco", "volatili", "rocce"),
            speechPatterns = listOf("*antenne vibrano*", "*ronzio*", "*ali sfregano*"),
            envComments = mapOf(
                "forest" to "La foresta! Ci sono cosi' tanti amici qui!",
                "clear" to "Un bel giorno per esplorare!",
                "rain" to "Devo trovare un riparo..."
            )
        ),
        "rock" to TypeTraits(
            interests = listOf("minerali", "stabilita'", "tempo", "geologia"),
            dislikes = listOf("acqua", "piante", "erosione"),
            speechPatterns = listOf("*scricchiolio di rocce*", "*polvere*", "*solidita'*"),
            envComments = mapOf(
                "mountain" to "Le montagne... i miei antenati!",
                "rain" to "L'acqua... mi erode lentamente.",
                "desert" to "Sabbia e rocce. Mi sento a casa."
            )
        ),
        "normal" to TypeTraits(
            interests = listOf("vita quotidiana", "amicizia", "cibo", "gioco"),
            dislikes = listOf("fantasmi", "combattimenti inutili"),
            speechPatterns = listOf("*sorriso*", "*coda che scodinzola*", "*verso carino*"),
            envComments = mapOf(
                "clear" to "Una bella giornata normale!",
                "rain" to "Piove... speriamo passi presto!",
                "night" to "Un po' buio... ma va bene!"
            )
        )
    )
    
    /**
     * English counterpart of typePersonality_IT with the same 18 type keys and the same
     * envComments keys per type. A key added to only one of the two tables would make that type's
     * lookups return null in just one language.
     */
    private val typePersonality_EN = mapOf(
        "fire" to TypeTraits(
            interests = listOf("warmth", "flames", "light", "energy"),
            dislikes = listOf("water", "rain", "cold", "humidity"),
            speechPatterns = listOf("*flames in eyes*", "*warms the air*", "*sparks*"),
            envComments = mapOf(
                "rain" to "Ugh... this rain is killing my vibe...",
                "snow" to "Brrr! I hate the cold! Let me warm up!",
                "clear" to "Ah, the sun! I feel full of energy!"
            )
        ),
        "water" to TypeTraits(
            interests = listOf("water", "swimming", "ocean", "rain"),
            dislikes = listOf("drought", "dry heat", "desert"),
            speechPatterns = listOf("*splashes water*", "*bubbles with joy*", "*waves of happiness*"),
            envComments = mapOf(
                "rain" to "I love the rain! Feels like home!",
                "clear" to "Some water would be nice right about now...",
                "snow" to "Snow is just solid water... interesting!"
            )
        ),
        "grass" to TypeTraits(
            interests = listOf("nature", "plants", "sun", "growth"),
            dislikes = listOf("fire", "pollution", "cold"),
            speechPatterns = listOf("*rustling leaves*", "*blooms*", "*scent of nature*"),
            envComments = mapOf(
                "clear" to "The sun makes me feel strong!",
                "rain" to "Rain is life for plants!",
                "forest" to "This place is wonderful! I can feel nature!"
            )
        ),
        "electric" to TypeTraits(
            interests = listOf("energy", "speed", "technology", "lightning"),
            dislikes = listOf("ground", "isolation", "slowness"),
            speechPatterns = listOf("*electric sparks*", "*bzzzzt*", "*static charge*"),
            envComments = mapOf(
                "thunder" to "YES! Lightning! I feel CHARGED!",
                "clear" to "Quiet... but I could use a jolt!",
                "rain" to "Rain and electricity... a powerful combo!"
            )
        ),
        "psychic" to TypeTraits(
            interests = listOf("mind", "meditation", "knowledge", "mysteries"),
            dislikes = listOf("chaos", "darkness", "ignorance"),
            speechPatterns = listOf("*eyes glow*", "*telepathy*", "*mental aura*"),
            envComments = mapOf(
                "night" to "The night... I can sense thoughts more clearly.",
                "clear" to "A serene mind, like the sky.",
                "thunder" to "The energy in the air disturbs my focus..."
            )
        ),
        "ghost" to TypeTraits(
            interests = listOf("shadows", "mysteries", "spirits", "night"),
            dislikes = listOf("bright light", "normality"),
            speechPatterns = listOf("*floats*", "*vanishes briefly*", "*spectral laugh*"),
            envComments = mapOf(
                "night" to "Ah, nighttime... my favorite moment!",
                "clear" to "*hides from the light* Too bright...",
                "thunder" to "Storms... perfect atmosphere for a ghost!"
            )
        ),
        "dragon" to TypeTraits(
            interests = listOf("power", "honor", "epic battles", "legends"),
            dislikes = listOf("weakness", "cowardice", "ice"),
            speechPatterns = listOf("*majestic roar*", "*wings spread*", "*fierce gaze*"),
            envComments = mapOf(
                "mountain" to "The mountains... worthy of a dragon!",
                "clear" to "A fine day to soar high!",
                "snow" to "The cold... the one thing I fear."
            )
        ),
        "dark" to TypeTraits(
            interests = listOf("shadows", "cunning", "freedom", "independence"),
            dislikes = listOf("rules", "blinding light", "fairy"),
            speechPatterns = listOf("*smirk*", "*melds with the shadow*", "*eyes gleam in the dark*"),
            envComments = mapOf(
                "night" to "The night is my ally.",
                "clear" to "Too much light... I'd prefer the shadows.",
                "thunder" to "The darkness of the storm... I like it."
            )
        ),
        "fairy" to TypeTraits(
            interests = listOf("magic", "beauty", "harmony", "friendship"),
            dislikes = listOf("poison", "steel", "cruelty"),
            speechPatterns = listOf("*magical sparkles*", "*giggle*", "*stardust*"),
            envComments = mapOf(
                "clear" to "What a beautiful magical day!",
                "night" to "The stars... they're like little fairies in the sky!",
                "forest" to "I can feel the magic of the forest!"
            )
        ),
        "fighting" to TypeTraits(
            interests = listOf("training", "strength", "honor", "challenges"),
            dislikes = listOf("laziness", "injustice", "cowardice"),
            speechPatterns = listOf("*fists ready*", "*fighting stance*", "*muscles tense*"),
            envComments = mapOf(
                "clear" to "Perfect weather for training!",
                "rain" to "Rain doesn't stop a true warrior!",
                "mountain" to "The mountains... perfect for training!"
            )
        ),
        "ice" to TypeTraits(
            interests = listOf("cold", "snow", "ice", "purity"),
            dislikes = listOf("heat", "fire", "scorching sun"),
            speechPatterns = listOf("*ice crystals*", "*frosty breath*", "*frost*"),
            envComments = mapOf(
                "snow" to "Ah, home sweet home!",
                "clear" to "A bit too warm for my taste...",
                "rain" to "If only this rain would turn to snow..."
            )
        ),
        "ground" to TypeTraits(
            interests = listOf("earth", "stability", "nature", "rocks"),
            dislikes = listOf("flying", "deep water"),
            speechPatterns = listOf("*stomps the ground*", "*light tremor*", "*sand*"),
            envComments = mapOf(
                "desert" to "I feel right at home on this terrain!",
                "rain" to "Hmm... too much water. I prefer dry land.",
                "mountain" to "Solid rock underfoot. Perfect."
            )
        ),
        "flying" to TypeTraits(
            interests = listOf("sky", "wind", "freedom", "heights"),
            dislikes = listOf("caves", "enclosed spaces", "chains"),
            speechPatterns = listOf("*flaps wings*", "*circles in the air*", "*feathers in the wind*"),
            envComments = mapOf(
                "clear" to "What a beautiful sky! I want to fly!",
                "thunder" to "Strong winds... an exciting challenge!",
                "cave" to "I feel... trapped in here."
            )
        ),
        "poison" to TypeTraits(
            interests = listOf("toxins", "survival", "adaptation"),
            dislikes = listOf("purity", "antidotes"),
            speechPatterns = listOf("*toxic drops*", "*venomous aura*", "*hiss*"),
            envComments = mapOf(
                "swamp" to "The swamps... my natural habitat!",
                "clear" to "An environment that's too... clean.",
                "rain" to "The rain dilutes my venom..."
            )
        ),
        "steel" to TypeTraits(
            interests = listOf("strength", "defense", "metal", "toughness"),
            dislikes = listOf("rust", "fire", "fighting"),
            speechPatterns = listOf("*metallic sound*", "*steel reflections*", "*gleaming armor*"),
            envComments = mapOf(
                "rain" to "I need to watch out for rust...",
                "clear" to "Ideal weather for my armor!",
                "mountain" to "Minerals everywhere. I feel strong here."
            )
        ),
        "bug" to TypeTraits(
            interests = listOf("nature", "evolution", "community", "adaptation"),
            dislikes = listOf("fire", "birds", "rocks"),
            speechPatterns = listOf("*antennae twitch*", "*buzzing*", "*wings rub together*"),
            envComments = mapOf(
                "forest" to "The forest! There are so many friends here!",
                "clear" to "A nice day to explore!",
                "rain" to "I need to find shelter..."
            )
        ),
        "rock" to TypeTraits(
            interests = listOf("minerals", "stability", "time", "geology"),
            dislikes = listOf("water", "plants", "erosion"),
            speechPatterns = listOf("*rocks creak*", "*dust*", "*solidity*"),
            envComments = mapOf(
                "mountain" to "The mountains... my ancestors!",
                "rain" to "Water... slowly eroding me.",
                "desert" to "Sand and rocks. I feel at home."
            )
        ),
        "normal" to TypeTraits(
            interests = listOf("daily life", "friendship", "food", "play"),
            dislikes = listOf("ghosts", "pointless fights"),
            speechPatterns = listOf("*smile*", "*tail wag*", "*cute sound*"),
            envComments = mapOf(
                "clear" to "A nice normal day!",
                "rain" to "It's raining... hope it stops soon!",
                "night" to "A bit dark... but it's okay!"
            )
        )
    )
    
    /**
     * Custom getter with no backing field, so Lang.tMap is called again on every read and the
     * language choice is never cached at object initialisation. Keys are lowercase, which is why
     * every caller lowercases the type before the lookup.
     */
    private val typePersonality: Map<String, TypeTraits>
        get() = Lang.tMap(typePersonality_IT, typePersonality_EN)
    
    // === Sistema di Ticchi Linguistici ===
    
    private val natureSpeechTics_IT = mapOf(
        "jolly" to listOf("Ehehe!", "Yay!", "Evviva!", "Woo!", "Haha!"),
        "naive" to listOf("Ooh!", "Wow!", "Davvero?!", "Incredibile!", "Uh?"),
        "timid" to listOf("U-um...", "E-eh...", "*sussurra*", "F-forse...", "S-si'..."),
        "bashful" to listOf("Ehm...", "*arrossisce*", "B-beh...", "Ecco...", "..."),
        "brave" to listOf("Hmph!", "Avanti!", "Forza!", "CARICA!", "Si'!"),
        "adamant" to listOf("Esatto.", "Certo.", "Ovvio.", "Senza dubbio.", "Naturalmente."),
        "calm" to listOf("Mmmh...", "Vedo...", "Capisco.", "Interessante.", "Gia'."),
        "careful" to listOf("Aspetta...", "Pensiamoci...", "Con cautela...", "Prima...", "Attenzione."),
        "sassy" to listOf("Pfft!", "Ma dai!", "Ovviamente!", "Tsk!", "Certo che si'!"),
        "naughty" to listOf("Hehe~", "Ops!", "Chi, io?", "Maaaybe~", "Eheheh!"),
        "gentle" to listOf("Oh...", "Tesoro...", "Caro...", "*sorriso dolce*", "..."),
        "lonely" to listOf("...", "*sospiro*", "Gia'...", "Mh...", "...lo so."),
        "quirky" to listOf("Boh!", "Chissa'!", "Mah!", "Forse?", "Chi lo sa!"),
        "relaxed" to listOf("Zzz...", "*sbadiglio*", "Mmmh...", "Piano...", "Tranqui..."),
        "bold" to listOf("Dai!", "Su!", "ANDIAMO!", "ORA!", "Eccomi!"),
        "impish" to listOf("Hihihi!", "Ups~", "*ghigno*", "Sorpresa!", "Gotcha!"),
        "lax" to listOf("Boh...", "Vabb\u00e8...", "Ok ok...", "Come vuoi...", "Meh."),
        "hasty" to listOf("Veloce!", "Sbrigati!", "Presto!", "VIA!", "Ora ora!"),
        "mild" to listOf("Forse...", "Se vuoi...", "Okay...", "Va bene...", "Come preferisci."),
        "modest" to listOf("Non e' niente...", "Solo un po'...", "Beh...", "Forse...", "Non esagerare..."),
        "quiet" to listOf("...", "*annuisce*", "Mh.", "...*guarda*", "...si'."),
        "rash" to listOf("ORA!", "SUBITO!", "FATTO!", "BOOM!", "ANDATA!"),
        "hardy" to listOf("Certo!", "Sempre!", "Ovvio!", "Conta su di me!", "Facile!"),
        "docile" to listOf("Okay!", "Si'!", "Come dici tu!", "Va bene!", "D'accordo!"),
        "serious" to listOf("Infatti.", "Precisamente.", "Corretto.", "Esatto.", "Confermo."),
    )
    
    /**
     * English tics for the same 25 nature keys as natureSpeechTics_IT, five per nature. A nature
     * missing here or there yields no tic in that language, because the lookup returns null.
     */
    private val natureSpeechTics_EN = mapOf(
        "jolly" to listOf("Ehehe!", "Yay!", "Hooray!", "Woo!", "Haha!"),
        "naive" to listOf("Ooh!", "Wow!", "Really?!", "Amazing!", "Huh?"),
        "timid" to listOf("U-um...", "E-eh...", "*whispers*", "M-maybe...", "Y-yes..."),
        "bashful" to listOf("Um...", "*blushes*", "W-well...", "So...", "..."),
        "brave" to listOf("Hmph!", "Forward!", "Strength!", "CHARGE!", "Yes!"),
        "adamant" to listOf("Exactly.", "Of course.", "Obviously.", "Without a doubt.", "Naturally."),
        "calm" to listOf("Hmmm...", "I see...", "I understand.", "Interesting.", "Indeed."),
        "careful" to listOf("Wait...", "Let's think...", "Carefully...", "First...", "Watch out."),
        "sassy" to listOf("Pfft!", "Oh please!", "Obviously!", "Tsk!", "Of course!"),
        "naughty" to listOf("Hehe~", "Oops!", "Who, me?", "Maaaybe~", "Eheheh!"),
        "gentle" to listOf("Oh...", "Dear...", "Darling...", "*sweet smile*", "..."),
        "lonely" to listOf("...", "*sigh*", "Yeah...", "Mh...", "...I know."),
        "quirky" to listOf("Dunno!", "Who knows!", "Huh!", "Maybe?", "Beats me!"),
        "relaxed" to listOf("Zzz...", "*yawn*", "Mmmh...", "Easy...", "Chill..."),
        "bold" to listOf("Come on!", "Let's go!", "LET'S DO THIS!", "NOW!", "Here I am!"),
        "impish" to listOf("Hihihi!", "Oops~", "*grin*", "Surprise!", "Gotcha!"),
        "lax" to listOf("Meh...", "Whatever...", "Ok ok...", "Up to you...", "Meh."),
        "hasty" to listOf("Quick!", "Hurry up!", "Fast!", "GO!", "Now now!"),
        "mild" to listOf("Maybe...", "If you want...", "Okay...", "That's fine...", "As you prefer."),
        "modest" to listOf("It's nothing...", "Just a little...", "Well...", "Maybe...", "Don't exaggerate..."),
        "quiet" to listOf("...", "*nods*", "Mh.", "...*stares*", "...yes."),
        "rash" to listOf("NOW!", "RIGHT NOW!", "DONE!", "BOOM!", "LET'S GO!"),
        "hardy" to listOf("Sure!", "Always!", "Obviously!", "Count on me!", "Easy!"),
        "docile" to listOf("Okay!", "Yes!", "Whatever you say!", "That's fine!", "Agreed!"),
        "serious" to listOf("Indeed.", "Precisely.", "Correct.", "Exactly.", "Confirmed.")
    )

    /**
     * Re-evaluated on each access like typePersonality. It is looked up with nature.lowercase(),
     * so "Jolly" and "jolly" both hit the "jolly" entry.
     */
    private val natureSpeechTics: Map<String, List<String>>
        get() = Lang.tMap(natureSpeechTics_IT, natureSpeechTics_EN)
    
    /**
     * Genera una risposta avanzata e naturale
     */
    fun generateAdvancedResponse(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        types: List<String>,
        playerMessage: String,
        context: ResponseContext,
        friendship: Int,
        level: Int,
        currentHp: Int,
        maxHp: Int
    ): String {
        // The analysis drives both what is stored in memory and the main reply. Its questionType,
        // commandType and emotionalType fields are used below.
        val analysis = ConversationSystem.analyzeMessage(playerMessage)

        // Parts are appended in a fixed order: tic, main reply, environment, type pattern,
        // affection, health, memory callback. Only the main reply is always present. Every other
        // part depends on its own random roll and on a lookup that may return null.
        val responseParts = mutableListOf<String>()

        // Salva nella memoria
        ConversationMemory.recordMessage(pokemonId, "player", playerMessage,
            analysis.questionType ?: analysis.commandType, analysis.emotionalType)
        
        // 1. A volte inizia con un ticco linguistico
        if (Random.nextFloat() < 0.3) {
            // nextFloat is in [0, 1), so this branch runs about 30% of the time. Natures absent
            // from the tic table give null here and nothing is added, even when the roll succeeds.
            natureSpeechTics[nature.lowercase()]?.randomOrNull()?.let {
                // Added before the main reply so the tic reads as an opening interjection, for
                // example "Yay! <main reply>".
                responseParts.add(it)
            }
        }
        
        // 2. Risposta principale basata su analisi
        val mainResponse = ConversationSystem.generateConversationalResponse(
            pokemonName = pokemonName,
            speciesName = speciesName,
            nature = nature,
            analysis = analysis,
            context = context,
            friendship = friendship,
            level = level,
            currentHp = currentHp,
            maxHp = maxHp,
            types = types
        )
        // Always appended, so the joined result is never empty as long as ConversationSystem
        // returns text.
        responseParts.add(mainResponse)
        
        // 3. Commento ambientale occasionale
        if (Random.nextFloat() < 0.15) {
            // Runs about 15% of the time. The comment can still be null when the first type has no
            // traits or none of weather, biome or time of day matches its envComments.
            getEnvironmentalComment(types, context)?.let {
                // Placed after the main reply so the remark about the surroundings follows the
                // answer instead of replacing it.
                responseParts.add(it)
            }
        }
        
        // 4. Pattern tipo-specifico
        if (Random.nextFloat() < 0.2) {
            // Only the first listed type is used, so a dual-type creature shows gestures from its
            // primary type alone. An empty types list skips this step.
            types.firstOrNull()?.let { type ->
                typePersonality[type.lowercase()]?.speechPatterns?.randomOrNull()?.let {
                    // One of that type's three gestures is picked at random, for example
                    // "*sparks*" for fire in English.
                    responseParts.add(it)
                }
            }
        }
        
        // 5. Aggiunta affettuosa per alta amicizia
        if (friendship >= 180 && Random.nextFloat() < 0.25) {
            // The && short-circuits, so the 25% roll is drawn only when friendship is at least
            // 180. getAffectionateAddition returns null for natures outside its six groups, so
            // many natures never get this line.
            getAffectionateAddition(nature, context.trainerName)?.let {
                // Goes after the type gesture and before any health line, so affection is voiced
                // before complaints about injuries.
                responseParts.add(it)
            }
        }
        
        // 6. Commento sulla salute se HP bassi
        val hpPercent = (currentHp.toFloat() / maxHp * 100).toInt()
        // The ratio is truncated toward zero. Example: currentHp 7, maxHp 80 gives 7/80*100 =
        // 8.75, which becomes 8. That passes this < 30 test and later picks the < 10 tier. A 50%
        // roll then decides whether the line is spoken at all.
        if (hpPercent < 30 && Random.nextFloat() < 0.5) {
            // hpPercent is already below 30 here, so getHealthComment's final null branch is never
            // reached from this call. It always returns a line.
            getHealthComment(nature, hpPercent)?.let {
                // Appended late, so an injury remark comes after the answer and any affection.
                responseParts.add(it)
            }
        }
        
        // 7. Riferimento a conversazioni recenti
        if (Random.nextFloat() < 0.2) {
            // About 20% of the time the creature refers back to an earlier topic. The player's
            // message was recorded at the top of this method, so this lookup reads memory that
            // already holds this turn's player entry.
            getConversationCallback(pokemonId, nature)?.let {
                // Null when there are no recent topics or when the nature has no callback
                // phrasing, so most natures never produce this part.
                responseParts.add(it)
            }
        }

        // A single space joins the parts with no punctuation added. Each part's own text supplies
        // its ending, such as "!" or "...".
        val finalResponse = responseParts.joinToString(" ")
        // The composed reply is stored under pokemonName as speaker, with the player's
        // questionType as topic. This write happens after the whole reply is built, so nothing
        // above can see it.
        ConversationMemory.recordMessage(pokemonId, pokemonName, finalResponse, analysis.questionType)

        // The returned text is exactly what was just written to memory.
        return finalResponse
    }
    
    /**
     * Picks one environment line for the primary type. Weather is tried first, then a biome key
     * derived from the biome name, then time of day, and the first hit wins. Example: a fire type
     * with weather "rain" gets the rain line even inside a forest biome. Returns null when types
     * is empty or the type has no traits.
     */
    private fun getEnvironmentalComment(types: List<String>, context: ResponseContext): String? {
        // Only the first type counts, lowercased to match the table keys.
        val primaryType = types.firstOrNull()?.lowercase() ?: return null
        // Unknown type strings end the lookup here with null instead of failing.
        val traits = typePersonality[primaryType] ?: return null
        
        // Prima il meteo, poi il bioma, infine l'ora del giorno
        traits.envComments[context.weather]?.let { return it }
        
        // The biome name is free text, so substring tests turn it into one of the table's biome
        // keys. The order of the branches matters: a name containing both "forest" and "mountain"
        // maps to "forest".
        val biomeKey = when {
            // Case-insensitive, so both "Dark_Forest" and "forest" match.
            context.biome.contains("forest", ignoreCase = true) -> "forest"
            // Matches any biome name containing "mountain", including plural forms.
            context.biome.contains("mountain", ignoreCase = true) -> "mountain"
            // Checked after forest and mountain, so it only wins when neither of those words
            // appears.
            context.biome.contains("desert", ignoreCase = true) -> "desert"
            // Only the poison type has a "swamp" comment in the tables shown, so other types fall
            // through to time of day in a swamp.
            context.biome.contains("swamp", ignoreCase = true) -> "swamp"
            // Both ocean- and beach-named biomes collapse into one "ocean" key.
            context.biome.contains("ocean", ignoreCase = true) || context.biome.contains("beach", ignoreCase = true) -> "ocean"
            // Only the flying type has a "cave" comment in the tables shown.
            context.biome.contains("cave", ignoreCase = true) -> "cave"
            else -> null
        }
        // A biome key with no entry for this type does not stop the search. It falls through to
        // the time-of-day lookup.
        biomeKey?.let { traits.envComments[it] }?.let { return it }
        
        // Last resort. Weather and timeOfDay are used as exact keys without lowercasing, so they
        // must already match forms such as "night" or "rain".
        return traits.envComments[context.timeOfDay]
    }
    
    /**
     * Returns a random affectionate line for six nature groups and null for all others. The
     * trainer's name is substituted into some of the lines. The caller already ensures friendship
     * is at least 180.
     */
    private fun getAffectionateAddition(nature: String, trainerName: String): String? {
        // Lowercased so capitalised nature names still select their group. Pairs such as "adamant"
        // and "brave" share one list of lines.
        return when (nature.lowercase()) {
            "gentle" -> Lang.tList(
                listOf("Mi prendo cura di te, sempre.", "Sei speciale per me, $trainerName.", "*sorriso affettuoso*"),
                listOf("I'll take care of you, always.", "You're special to me, $trainerName.", "*affectionate smile*")
            ).random()
            "adamant", "brave" -> Lang.tList(
                listOf("Sono onorato di combattere al tuo fianco.", "Insieme siamo imbattibili.", "Protegger\u00f2 sempre il mio trainer."),
                listOf("I'm honored to fight by your side.", "Together we're unstoppable.", "I'll always protect my trainer.")
            ).random()
            "lonely" -> Lang.tList(
                listOf("Non lasciarmi mai...", "Sei tutto per me.", "Resto sempre con te."),
                listOf("Never leave me...", "You're everything to me.", "I'll stay with you forever.")
            ).random()
            "bashful", "timid" -> Lang.tList(
                listOf("*si avvicina timidamente*", "*ti guarda con affetto*", "...mi piace stare con te."),
                listOf("*shyly moves closer*", "*looks at you with affection*", "...I like being with you.")
            ).random()
            "jolly", "naive" -> Lang.tList(
                listOf("Ti voglio tanto bene, $trainerName!", "Sei il migliore!", "Adoro stare con te!"),
                listOf("I love you so much, $trainerName!", "You're the best!", "I love being with you!")
            ).random()
            "sassy" -> Lang.tList(
                listOf("Non lo dico spesso, ma... sei okay.", "Sei fortunato ad avermi!", "Mh, ti sopporto volentieri."),
                listOf("I don't say this often, but... you're okay.", "You're lucky to have me!", "Hmph, I tolerate you gladly.")
            ).random()
            else -> null
        }
    }
    
    /**
     * Two tiers split at 10% and 30%. Below 10 gives a line about being badly wounded, and 10 to
     * 29 a milder one. Each tier has a default for natures without their own line. Example: brave
     * at 8% says it will not give up, while calm at 8% falls to the generic wounded line, because
     * calm only has a line in the upper tier.
     */
    private fun getHealthComment(nature: String, hpPercent: Int): String? {
        return when {
            // Tested first because every value below 10 is also below 30. Reversing the order
            // would make this tier unreachable.
            hpPercent < 10 -> when (nature.lowercase()) {
                "brave" -> Lang.t("*respiro pesante* ...non mi arrendo...", "*heavy breathing* ...I won't give up...")
                "jolly" -> Lang.t("Ahi ahi ahi... sono a pezzi...", "Ow ow ow... I'm falling apart...")
                "timid" -> Lang.t("*trema* F-fa male...", "*trembling* I-it hurts...")
                else -> Lang.t("*visibilmente ferito*", "*visibly wounded*")
            }
            // Covers 10 through 29 once the first tier has failed.
            hpPercent < 30 -> when (nature.lowercase()) {
                "calm" -> Lang.t("Dovremmo curarci quando possibile.", "We should heal when we can.")
                "brave" -> Lang.t("Sono ferito, ma posso ancora combattere!", "I'm hurt, but I can still fight!")
                "timid" -> Lang.t("M-mi fa male...", "I-it hurts...")
                else -> Lang.t("Sono un po' malandato...", "I'm a bit beat up...")
            }
            else -> null
        }
    }
    
    /**
     * Produces a line about an earlier topic for calm, careful, jolly, quiet and sassy natures. It
     * returns null when memory has no recent topics for this pokemonId or when the nature is not
     * listed.
     */
    private fun getConversationCallback(pokemonId: String, nature: String): String? {
        // Read from shared ConversationMemory, keyed by pokemonId, so topics never leak between
        // creatures.
        val recentTopics = ConversationMemory.getRecentTopics(pokemonId)
        // Guards the random() below, which would throw on an empty list.
        if (recentTopics.isEmpty()) return null
        
        // A random topic is chosen rather than the latest, so the callback can reach back further
        // than the last exchange.
        val topic = recentTopics.random()
        
        // The "quiet" case builds the same string for both languages, for example "...weather.",
        // because it contains only the topic.
        return when (nature.lowercase()) {
            "calm", "careful" -> Lang.t("A proposito di $topic di prima...", "By the way, about $topic from earlier...")
            "jolly" -> Lang.t("Oh! Mi ricordo che parlavamo di $topic!", "Oh! I remember we were talking about $topic!")
            "quiet" -> Lang.t("..." + topic + ".", "..." + topic + ".")
            "sassy" -> Lang.t("Come dicevo prima riguardo $topic...", "As I was saying before about $topic...")
            else -> null
        }
    }
    
    /**
     * Genera una domanda di approfondimento
     */
    fun generateFollowUp(
        pokemonId: String,
        pokemonName: String,
        nature: String,
        currentTopic: String?,
        context: ResponseContext
    ): String? {
        // Used only to compare against currentTopic. No new memory is written here.
        val recentTopics = ConversationMemory.getRecentTopics(pokemonId)
        // The last element of the recent-topics list is taken as the previous topic. An empty list
        // gives null.
        val previousTopic = recentTopics.lastOrNull()
        
        // Se si sta parlando dello stesso argomento
        if (currentTopic != null && currentTopic == previousTopic) {
            // Runs only when the current topic equals that previous topic. A null currentTopic
            // never matches, even when the list is empty, because of the explicit null check
            // above.
            return when (nature.lowercase()) {
                "calm" -> Lang.t("Posso approfondire l'argomento, se vuoi.", "I can go deeper on the topic, if you'd like.")
                "brave" -> Lang.t("C'e' altro da sapere. Chiedi pure.", "There's more to know. Just ask.")
                "jolly" -> Lang.t("Ne vuoi sapere ancora di piu'?!", "Wanna know even more?!")
                "sassy" -> Lang.t("Ancora su questo? Va bene, te lo spiego meglio.", "Still on this? Fine, I'll explain it better.")
                "timid" -> Lang.t("V-vuoi che ti dica altro...?", "D-do you want me to say more...?")
                else -> null
            }
        }
        
        // Any topic change, or a nature outside the five listed, gives no follow-up.
        return null
    }
    
    /**
     * Genera risposta emotiva profonda
     */
    fun generateDeepEmotionalResponse(
        pokemonId: String,
        nature: String,
        emotionType: String,
        trainerName: String,
        friendship: Int
    ): String? {
        // Solo per interazioni significative
        val interactionCount = ConversationMemory.getInteractionCount(pokemonId)
        // Strictly more than 50, so the 51st recorded interaction is the first to count as a long
        // relationship.
        val isLongRelationship = interactionCount > 50
        
        // Each emotion has its own threshold. Praise needs both a long relationship and friendship
        // of at least 200, scold needs only the friendship, and comfort needs only the long
        // relationship. Any other emotionType returns null.
        return when (emotionType) {
            "praise" -> {
                // Example: 60 interactions with friendship 190 gives null for praise, and the
                // caller keeps its ordinary reply.
                if (isLongRelationship && friendship >= 200) {
                    when (nature.lowercase()) {
                        "lonely" -> Lang.t("Dopo tutto questo tempo... le tue parole significano ancora tutto per me.", "After all this time... your words still mean everything to me.")
                        "brave" -> Lang.t("I tuoi elogi mi danno forza. Insieme abbiamo fatto tanta strada.", "Your praise gives me strength. We've come a long way together.")
                        "jolly" -> Lang.t("YAY! Mai stanco dei tuoi complimenti! Ti adoro!", "YAY! Never tired of your compliments! I adore you!")
                        else -> Lang.t("Grazie... significa molto, dopo tutto quello che abbiamo passato.", "Thank you... it means a lot, after everything we've been through.")
                    }
                } else null
            }
            "scold" -> {
                // Interaction count is ignored for scolding, so a new but very close bond already
                // gets the emotional apology.
                if (friendship >= 200) {
                    when (nature.lowercase()) {
                        "lonely" -> Lang.t("*devastato* N-non... non odiarmi... per favore...", "*devastated* N-no... don't hate me... please...")
                        "brave" -> Lang.t("*accetta con dignita'* Hai ragione. Faro' meglio.", "*accepts with dignity* You're right. I'll do better.")
                        "sassy" -> Lang.t("...okay, forse ho sbagliato. Scusa.", "...okay, maybe I was wrong. Sorry.")
                        else -> Lang.t("Mi dispiace... non volevo deluderti.", "I'm sorry... I didn't mean to let you down.")
                    }
                } else null
            }
            "comfort" -> {
                // Friendship is not checked for comfort, so low-friendship creatures with long
                // histories still answer warmly.
                if (isLongRelationship) {
                    // A subject-less when is used instead of when(nature) so each comparison
                    // lowercases the nature on its own.
                    when {
                        // Timid creatures thank the trainer with their stutter.
                        nature.lowercase() == "timid" -> Lang.t("G-grazie... sai sempre cosa dire per farmi sentire meglio.", "T-thank you... you always know what to say to make me feel better.")
                        // Lonely creatures stress that the trainer's presence keeps them going.
                        nature.lowercase() == "lonely" -> Lang.t("Lo so che ci sei sempre... e' l'unica cosa che mi tiene su.", "I know you're always there... it's the only thing that keeps me going.")
                        else -> Lang.t("Le tue parole mi calmano, come sempre.", "Your words calm me, as always.")
                    }
                } else null
            }
            else -> null
        }
    }
    
    /**
     * Genera una domanda spontanea
     */
    fun generateSpontaneousQuestion(
        nature: String,
        context: ResponseContext,
        friendship: Int
    ): String? {
        // 10% di probabilità di fare una domanda spontanea
        if (Random.nextFloat() > 0.1) return null
        
        // The roll above continues only when nextFloat is at most 0.1, so roughly one call in ten
        // reaches this point. The named natures ignore friendship. "curious" is matched here even
        // though the tic tables have no such key.
        return when (nature.lowercase()) {
            "curious" -> Lang.tList(
                listOf("Cos'e' quello?", "Perche' il cielo e' di quel colore?", "Dove porta quella strada?"),
                listOf("What's that?", "Why is the sky that color?", "Where does that road lead?")
            ).random()
            "brave" -> Lang.tList(
                listOf("Quando combattiamo di nuovo?", "Ci sono nemici da affrontare?", "Vuoi che faccia la guardia?"),
                listOf("When do we fight again?", "Are there enemies to face?", "Want me to stand guard?")
            ).random()
            "jolly" -> Lang.tList(
                listOf("Giochiamo?! Giochiamo?!", "Dove andiamo?! Dove andiamo?!", "Hai qualcosa di buono da mangiare?!"),
                listOf("Let's play?! Let's play?!", "Where are we going?! Where are we going?!", "Got anything yummy to eat?!")
            ).random()
            "naive" -> Lang.tList(
                listOf("Ehi ${context.trainerName}, dove andiamo dopo?", "Cosa facciamo oggi?", "Hai fame anche tu?", "Possiamo giocare?!"),
                listOf("Hey ${context.trainerName}, where are we going next?", "What are we doing today?", "Are you hungry too?", "Can we play?!")
            ).random()
            "calm" -> Lang.tList(
                listOf("Stai bene, ${context.trainerName}?", "Hai pensieri che ti preoccupano?", "C'e' qualcosa che posso fare per te?"),
                listOf("Are you okay, ${context.trainerName}?", "Is something on your mind?", "Is there anything I can do for you?")
            ).random()
            "lonely" -> Lang.tList(
                listOf("${context.trainerName}... resterai con me, vero?", "Stai... stai andando da qualche parte?", "Non mi lascerai, vero?"),
                listOf("${context.trainerName}... you'll stay with me, right?", "Are you... are you going somewhere?", "You won't leave me, will you?")
            ).random()
            else -> {
                // Natures without their own question need friendship of at least 150 to ask the
                // generic one. Below that, the whole call returns null even after a successful
                // roll.
                if (friendship >= 150) {
                    // Two generic questions, one of which uses the trainer's name.
                    Lang.tList(
                        listOf("Tutto bene, ${context.trainerName}?", "Cosa stai pensando?"),
                        listOf("Everything okay, ${context.trainerName}?", "What are you thinking about?")
                    ).random()
                } else null
            }
        }
    }
    
    /**
     * Genera interruzione naturale della conversazione
     */
    fun generateNaturalInterruption(
        nature: String,
        types: List<String>,
        context: ResponseContext
    ): String? {
        // 5% di probabilità di interruzione
        if (Random.nextFloat() > 0.05) return null
        
        // Null when types is empty. None of the type comparisons below can then match, and only
        // the nature branches remain.
        val primaryType = types.firstOrNull()?.lowercase()
        
        // The first matching branch wins. World events tied to type or time are checked before
        // plain nature habits. Example: a hasty water type in rain gets the rain line, not the
        // hurry line.
        return when {
            // Reazione a eventi speciali
            context.weather == "thunder" && primaryType == "electric" -> 
                Lang.t("*BZZT!* Senti quell'energia?!", "*BZZT!* Feel that energy?!")
            // Weather is compared exactly, so "Rain" with a capital letter would not match.
            context.weather == "rain" && primaryType == "water" -> 
                Lang.t("*felice* Ah, la pioggia!", "*happy* Ah, the rain!")
            // A water/fire dual type with water listed first reaches the water branch above and
            // never this one.
            context.weather == "rain" && primaryType == "fire" -> 
                Lang.t("*brivido* Ugh, acqua...", "*shudder* Ugh, water...")
            // Reached only when no weather branch matched first. A ghost in rain at night still
            // gets this line, because the rain branches need water or fire.
            context.timeOfDay == "night" && primaryType == "ghost" -> 
                Lang.t("*fluttua contento* La notte e' giovane!", "*floats happily* The night is young!")
            // Requires timeOfDay to be exactly "morning" and a jolly nature, and is checked after
            // the type-based branches.
            context.timeOfDay == "morning" && nature.lowercase() == "jolly" -> 
                Lang.t("*sbadiglio energico* Nuova giornata, nuove avventure!", "*energetic yawn* New day, new adventures!")
            // Interruzioni legate alla natura
            nature.lowercase() == "hasty" -> 
                Lang.t("Dai dai dai! Muoviamoci!", "Come on come on come on! Let's move!")
            // Reached only when none of the earlier branches matched. Other natures end in null
            // even after passing the 5% roll.
            nature.lowercase() == "relaxed" -> 
                Lang.t("*sbadiglio* Scusa, dicevi...?", "*yawn* Sorry, you were saying...?")
            else -> null
        }
    }
}
