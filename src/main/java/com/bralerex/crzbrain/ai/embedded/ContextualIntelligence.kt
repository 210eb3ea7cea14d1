/*
 * Turns battle and daily-life situations into short Italian reaction lines for a Pokémon, or
 * returns null when nothing fits. Every lookup goes through immutable maps keyed by lowercase
 * type, nature or event names, so there is no shared mutable state and no call order to respect.
 * Type matchups test superiority in both directions through checkTypeAdvantage before choosing a
 * reply by nature; event chains join the previous and current event into one key; time replies map
 * nature and time of day to an energy level. Replies are drawn with the default kotlin.random
 * source, so the same inputs can give different text.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.Locale
import kotlin.random.Random

/**
 * Sistema di intelligenza contestuale che va oltre le singole risposte:
 *
 * 1. ANALISI TIPOLOGIA: Matchup di tipi per generare reazioni contestuali
 *    quando il Pokémon ha vantaggio o svantaggio di tipo.
 *
 * 2. EVENTI A CATENA: Risposte che dipendono dalla sequenza evento precedente -> evento attuale.
 *
 * 3. ORARIO E INTUIZIONI: Reazioni legate all'ora del giorno e al tipo del Pokémon.
 */
object ContextualIntelligence {

    // ==================== TYPE EFFECTIVENESS CHART ====================
    
    /**
     * Vantaggi di tipo: chi batte chi.
     * La natura del Pokémon influenza COME reagisce al vantaggio/svantaggio.
     */
    private val typeAdvantages = mapOf(
        "fire" to setOf("grass", "ice", "bug", "steel"),
        "water" to setOf("fire", "ground", "rock"),
        "grass" to setOf("water", "ground", "rock"),
        "electric" to setOf("water", "flying"),
        "ice" to setOf("grass", "ground", "flying", "dragon"),
        "fighting" to setOf("normal", "ice", "rock", "dark", "steel"),
        "poison" to setOf("grass", "fairy"),
        "ground" to setOf("fire", "electric", "poison", "rock", "steel"),
        "flying" to setOf("grass", "fighting", "bug"),
        "psychic" to setOf("fighting", "poison"),
        "bug" to setOf("grass", "psychic", "dark"),
        "rock" to setOf("fire", "ice", "flying", "bug"),
        "ghost" to setOf("psychic", "ghost"),
        "dragon" to setOf("dragon"),
        "dark" to setOf("psychic", "ghost"),
        "steel" to setOf("ice", "rock", "fairy"),
        "fairy" to setOf("fighting", "dragon", "dark")
    )

    /**
     * Svantaggi di tipo: chi è debole contro chi.
     * Inverso dei vantaggi.
     */
    private val typeDisadvantages = mapOf(
        "fire" to setOf("water", "ground", "rock"),
        "water" to setOf("grass", "electric"),
        "grass" to setOf("fire", "ice", "poison", "flying", "bug"),
        "electric" to setOf("ground"),
        "ice" to setOf("fire", "fighting", "rock", "steel"),
        "fighting" to setOf("flying", "psychic", "fairy"),
        "poison" to setOf("ground", "psychic"),
        "ground" to setOf("water", "grass", "ice"),
        "flying" to setOf("electric", "ice", "rock"),
        "psychic" to setOf("bug", "ghost", "dark"),
        "bug" to setOf("fire", "flying", "rock"),
        "rock" to setOf("water", "grass", "fighting", "ground", "steel"),
        "ghost" to setOf("ghost", "dark"),
        "dragon" to setOf("ice", "dragon", "fairy"),
        "dark" to setOf("fighting", "bug", "fairy"),
        "steel" to setOf("fire", "fighting", "ground"),
        "fairy" to setOf("poison", "steel")
    )

    // ==================== NATURE-BASED TIMING MATRIX ====================
    
    /**
     * Matrice tempo-sensibile: come ogni natura reagisce agli orari del giorno.
     * Valori: energia attesa (0-100)
     */
    private val natureTimeProfiles = mapOf(
        "jolly" to TimeBasedBehavior(morningEnergy = 100, afternoonEnergy = 90, eveningEnergy = 70, nightEnergy = 40),
        "relaxed" to TimeBasedBehavior(morningEnergy = 30, afternoonEnergy = 50, eveningEnergy = 60, nightEnergy = 80),
        "hasty" to TimeBasedBehavior(morningEnergy = 100, afternoonEnergy = 100, eveningEnergy = 90, nightEnergy = 70),
        "calm" to TimeBasedBehavior(morningEnergy = 60, afternoonEnergy = 70, eveningEnergy = 80, nightEnergy = 50),
        "timid" to TimeBasedBehavior(morningEnergy = 50, afternoonEnergy = 60, eveningEnergy = 40, nightEnergy = 20),
        "brave" to TimeBasedBehavior(morningEnergy = 80, afternoonEnergy = 90, eveningEnergy = 80, nightEnergy = 60),
        "quiet" to TimeBasedBehavior(morningEnergy = 40, afternoonEnergy = 50, eveningEnergy = 70, nightEnergy = 90),
        "naughty" to TimeBasedBehavior(morningEnergy = 70, afternoonEnergy = 80, eveningEnergy = 90, nightEnergy = 100)
    )

    /**
     * Expected energy for one nature in each of four time buckets, read only by
     * getTimeBasedResponse, which treats values below 30 as low and above 80 as high; in the table
     * above every value lies between 20 and 100.
     */
    data class TimeBasedBehavior(
        val morningEnergy: Int,
        val afternoonEnergy: Int,
        val eveningEnergy: Int,
        val nightEnergy: Int
    )

    // ==================== TYPE MATCHUP ANALYSIS ====================

    /**
     * Indica se almeno un tipo dell'attaccante è superefficace contro
     * almeno un tipo del difensore.
     */
    fun checkTypeAdvantage(attackerTypes: List<String>, defenderTypes: List<String>): Boolean {
        // True as soon as one attacker/defender pair is found in typeAdvantages, with both sides
        // lowercased so "Water" and "water" match; an unknown attacking type gives null, which the
        // == true check turns into false, and an empty list on either side yields false. Example:
        // ["Water"] against ["Normal", "Rock"] is true because rock is in water's set.
        return attackerTypes.any { attackType ->
            defenderTypes.any { defendType ->
                typeAdvantages[attackType.lowercase()]?.contains(defendType.lowercase()) == true
            }
        }
    }

    /**
     * Genera una risposta contestuale basata sul matchup di tipo.
     * La risposta DIFFERISCE in base alla natura del Pokémon.
     */
    fun analyzeMatchup(
        myTypes: List<String>,
        enemyTypes: List<String>,
        nature: String,
        pokemonName: String
    ): String? {
        val myTypesLower = myTypes.map { it.lowercase() }
        // Lowercased so the first enemy type can match the Italian name keys in the response
        // helpers.
        val enemyTypesLower = enemyTypes.map { it.lowercase() }
        
        // Check my advantage
        val hasAdvantage = checkTypeAdvantage(myTypes, enemyTypes)
        // Check enemy advantage
        val hasDisadvantage = checkTypeAdvantage(enemyTypes, myTypes)
        
        // Both directions are tested with the same table: for water against fire, water beats fire
        // but fire's set lacks water, so the advantage branch runs; for grass against [water,
        // fire], grass beats water and fire beats grass, so the mixed branch runs. Neither side
        // beating the other, or an empty list, gives null.
        return when {
            // Only the first enemy type is named, even if the advantage came from the second; for
            // electric against [normal, water] the reply names "normal". Reaching this branch
            // needs a non-empty enemy list, so the empty-string default is not used here.
            hasAdvantage && !hasDisadvantage -> getAdvantageResponse(nature, enemyTypesLower.firstOrNull() ?: "")
            hasDisadvantage && !hasAdvantage -> getDisadvantageResponse(nature, enemyTypesLower.firstOrNull() ?: "")
            hasAdvantage && hasDisadvantage -> getNeutralMatchupResponse(nature)
            else -> null // No matchup note
        }
    }

    /**
     * Builds a nature-flavoured boast that mentions the enemy type in Italian; both maps are
     * rebuilt on each call.
     */
    private fun getAdvantageResponse(nature: String, enemyType: String): String {
        val typeNames = mapOf(
            "fire" to "fuoco", "water" to "acqua", "grass" to "erba",
            "electric" to "elettro", "ice" to "ghiaccio", "fighting" to "lotta",
            "poison" to "veleno", "ground" to "terra", "flying" to "volante",
            "psychic" to "psico", "bug" to "coleottero", "rock" to "roccia",
            "ghost" to "spettro", "dragon" to "drago", "dark" to "buio",
            "steel" to "acciaio", "fairy" to "folletto"
        )
        // A type without an Italian entry, such as "normal", is shown as the raw lowercase English
        // word.
        val enemyTypeName = typeNames[enemyType] ?: enemyType

        // Only five natures have their own lines; not every line uses the enemy type name.
        val responses = mapOf(
            "brave" to listOf(
                "Un tipo $enemyTypeName? Perfetto! Ho il vantaggio!",
                "Contro $enemyTypeName sono DEVASTANTE! Preparati!",
                "Il mio tipo è superiore! Questa è già vinta!"
            ),
            "timid" to listOf(
                "O-oh! Tipo $enemyTypeName! Forse... forse ce la faccio!",
                "Il matchup è a mio favore... m-magari stavolta...",
                "A-almeno ho un vantaggio... coraggio!"
            ),
            "sassy" to listOf(
                "Oh, tipo $enemyTypeName? Che peccato... per LUI.",
                "Povero illuso. Non sa che ho il vantaggio?",
                "Questo sarà quasi troppo facile. Annoiante."
            ),
            "jolly" to listOf(
                "Ooh! Tipo $enemyTypeName! Ho il vantaggio! YEEE!",
                "Questa sarà divertente! Sono SUPER efficace!",
                "Matchup perfetto! Hehe! Povero lui!"
            ),
            "naive" to listOf(
                "Aspetta... il mio tipo batte il suo? FIGO!",
                "Ooh! Sono forte contro di lui! Che fortuna!",
                "Tipo $enemyTypeName... è quello debole a me? WOW!"
            )
        )

        // Nature is lowercased before lookup; any nature missing from the map, for example "calm",
        // gets the fixed generic sentence instead of a random pick.
        return responses[nature.lowercase()]?.random() ?: "Ho vantaggio di tipo! Perfetto!"
    }

    /**
     * Mirror of getAdvantageResponse for the case where only the enemy has the edge, with its own
     * set of five natures.
     */
    private fun getDisadvantageResponse(nature: String, enemyType: String): String {
        val typeNames = mapOf(
            "fire" to "fuoco", "water" to "acqua", "grass" to "erba",
            "electric" to "elettro", "ice" to "ghiaccio", "fighting" to "lotta",
            "poison" to "veleno", "ground" to "terra", "flying" to "volante",
            "psychic" to "psico", "bug" to "coleottero", "rock" to "roccia",
            "ghost" to "spettro", "dragon" to "drago", "dark" to "buio",
            "steel" to "acciaio", "fairy" to "folletto"
        )
        // Unknown type keys fall back to the raw lowercase name, as in the advantage reply.
        val enemyTypeName = typeNames[enemyType] ?: enemyType

        val responses = mapOf(
            "brave" to listOf(
                "Tipo $enemyTypeName... svantaggio. Ma non mi arrendo!",
                "Il matchup è contro di me... meglio così! Più gloria!",
                "Non importa il tipo! Il CORAGGIO vince tutto!"
            ),
            "timid" to listOf(
                "T-tipo $enemyTypeName?! N-no! È forte contro di me!",
                "Oh no oh no... ho svantaggio... aiuto...",
                "*panico* Il matchup è TERRIBILE!"
            ),
            "adamant" to listOf(
                "Svantaggio di tipo? IRRILEVANTE! Ho la DETERMINAZIONE!",
                "Non mi importa del tipo! VINCERÒ COMUNQUE!",
                "Il tipo non definisce il risultato! IO sì!"
            ),
            "careful" to listOf(
                "Tipo $enemyTypeName... devo stare molto attento.",
                "Ho svantaggio... serve una strategia prudente.",
                "Matchup sfavorevole. Devo essere cauto."
            ),
            "rash" to listOf(
                "TIPO $enemyTypeName?! NON MI IMPORTA! CARICAAA!",
                "Svantaggio?! CHI SE NE FREGA! ATTACCOOOO!",
                "Il tipo? BAH! La mia FURIA non ha debolezze!"
            )
        )

        // Natures such as "jolly", which appear only in the advantage map, fall back to the
        // cautious default here.
        return responses[nature.lowercase()]?.random() ?: "Svantaggio di tipo... devo stare attento."
    }

    /**
     * Used when each side beats the other; the nature argument does not change the outcome, which
     * is a uniform pick among four lines.
     */
    private fun getNeutralMatchupResponse(nature: String): String {
        val responses = listOf(
            "Matchup complicato... vantaggio e svantaggio allo stesso tempo.",
            "Potrebbe andare in entrambi i modi...",
            "Non è chiaro chi sia favorito... interessante!",
            "Un matchup equilibrato. Vinca il migliore!"
        )
        return responses.random()
    }

    // ==================== EVENT CHAINING ====================

    /**
     * Genera una risposta a catena: la reazione dipende dalla coppia
     * evento precedente -> evento attuale e dalla natura.
     */
    fun generateChainedResponse(
        previousEvent: String,
        currentEvent: String,
        nature: String,
        trainerName: String
    ): String? {
        // The key is built from the event strings exactly as given, so "Battle_Lose" will not
        // match "battle_lose", while the nature below is lowercased.
        val chain = "$previousEvent->$currentEvent"

        // Each chain holds replies only for some natures; there is no default line per chain.
        val chainedResponses = mapOf(
            "battle_lose->battle_start" to mapOf(
                "brave" to "Non perderò DUE VOLTE di fila! Questa è la rivincita!",
                "timid" to "D-di nuovo? D-dopo l'ultima sconfitta? *trema* Ok...",
                "adamant" to "RIVINCITA! Questa volta NON FALLIRÒ!",
                "jolly" to "Ancora?! Ok ok, questa volta andrà meglio! SICURO!"
            ),
            "battle_win->battle_start" to mapOf(
                "brave" to "Un'altra vittoria in arrivo! Sono inarrestabile!",
                "bold" to "Altra battaglia? Altra vittoria! Ovvio!",
                "modest" to "H-ho vinto prima... magari posso rifarlo...",
                "jolly" to "ALTRA BATTAGLIA! Sono in formaaaa! ANDIAMO!"
            ),
            "heal->battle_start" to mapOf(
                "brave" to "Fresco e riposato! SONO PRONTO!",
                "jolly" to "Appena curato e già si combatte! PERFETTO!",
                "timid" to "A-almeno sono guarito... p-pronto... forse..."
            ),
            "level_up->battle_start" to mapOf(
                "brave" to "Appena potenziato! Vediamo cosa so fare!",
                "naive" to "Sono più FORTE adesso! Questa sarà FACILE!",
                "modest" to "Ho un livello in più... speriamo basti..."
            ),
            "evolution->spontaneous" to mapOf(
                "naive" to "Guarda $trainerName! Ho ancora le nuove zampe/ali/altro! WOW!",
                "calm" to "Sto ancora abituandomi a questa nuova forma...",
                "jolly" to "Sono così DIVERSO ora! Mi guardo allo specchio tutto il giorno!"
            ),
            "damage->heal" to mapOf(
                "brave" to "Quelle ferite... ora sono solo ricordi!",
                "timid" to "G-grazie... facevano così male...",
                "jolly" to "Ahi ahi... AH no aspetta, sto bene ora! Evviva!"
            )
        )

        // Null when the event pair is not listed or the nature has no entry for that pair, so
        // callers must handle a missing chained reply.
        return chainedResponses[chain]?.get(nature.lowercase())
    }

    // ==================== TIME-BASED BEHAVIOR ====================

    /**
     * Genera risposte che variano in base all'orario del giorno.
     * Se è notte, il Pokémon potrebbe essere più tranquillo o addirittura sonnolento.
     */
    fun getTimeBasedResponse(nature: String, timeOfDay: String): String? {
        // An unknown nature returns null at once, before the time of day is examined.
        val profile = natureTimeProfiles[nature.lowercase()] ?: return null
        // Several labels share one bucket ("noon" and "day" read the afternoon value); an
        // unrecognised label gives 50, which sits in the neutral band and so always ends in null.
        val energy = when (timeOfDay.lowercase()) {
            "morning", "dawn" -> profile.morningEnergy
            "afternoon", "noon", "day" -> profile.afternoonEnergy
            "evening", "sunset" -> profile.eveningEnergy
            "night", "midnight" -> profile.nightEnergy
            else -> 50
        }

        // The thresholds are strict: "calm" in the evening has 80, which is not above 80, so it
        // returns null, and "relaxed" in the morning has 30, which is not below 30.
        return when {
            // With the current profiles only "timid" at night (20) falls below 30.
            energy < 30 -> getLowEnergyResponse(nature, timeOfDay)
            // Example: "brave" in the afternoon has 90, so it reaches the high-energy helper, but
            // "brave" is not in that map and gets the generic line.
            energy > 80 -> getHighEnergyResponse(nature, timeOfDay)
            else -> null
        }
    }

    /**
     * The reply depends only on the nature, lowercased for lookup, with a default yawn line for
     * any other nature.
     */
    private fun getLowEnergyResponse(nature: String, timeOfDay: String): String {
        val responses = mapOf(
            "jolly" to "*sbadiglio* Non è... la mia ora migliore...",
            "hasty" to "Ugh... perché... mi sento... così... lento?",
            "timid" to "*si rannicchia* Vorrei dormire...",
            "brave" to "*lotta per restare sveglio* Un guerriero... non dorme... zzz"
        )
        return responses[nature.lowercase()] ?: "*yawn* Poca energia..."
    }

    /**
     * Same pattern as the low-energy helper: a per-nature line or a generic default. Natures
     * reaching it from the profiles include "jolly", "hasty", "quiet", "naughty" and "brave".
     */
    private fun getHighEnergyResponse(nature: String, timeOfDay: String): String {
        val responses = mapOf(
            "jolly" to "QUESTA È LA MIA ORA! SONO CARICHISSIMO!",
            "naughty" to "Ohoho! Tempo PERFETTO per qualche scherzo!",
            "hasty" to "ENERGIA AL MASSIMO! ANDIAMO ANDIAMO!",
            "quiet" to "...mi sento... vivo. Finalmente."
        )
        return responses[nature.lowercase()] ?: "Mi sento pieno di energia!"
    }

    // ==================== TYPE-BASED INTUITION ====================

    /**
     * Genera un'intuizione spontanea basata sul tipo e sulla natura del Pokémon.
     */
    fun generateIntuition(nature: String, context: ResponseContext, types: List<String>): String? {
        // Solo il 15% delle volte
        if (Random.nextFloat() > 0.15) return null

        // Every matching type and nature adds its lines to one pool, so a psychic and ghost
        // Pokémon with naive nature draws from eight candidates with equal chance.
        val intuitions = mutableListOf<String>()

        // Each check lowercases the type list again, so "Psychic" and "psychic" are both accepted.
        if (types.map { it.lowercase() }.contains("psychic")) {
            intuitions.add("Sento una presenza... qualcosa si avvicina...")
            intuitions.add("I miei sensi psichici captano qualcosa...")
            intuitions.add("C'è un'energia strana nell'aria...")
        }
        if (types.map { it.lowercase() }.contains("ghost")) {
            intuitions.add("Anime perdute... le sento tutto intorno...")
            intuitions.add("Questo posto ha una storia oscura...")
            intuitions.add("Gli spiriti qui sono... irrequieti.")
        }
        if (types.map { it.lowercase() }.contains("dark")) {
            intuitions.add("Le ombre mi parlano... c'è pericolo.")
            intuitions.add("Sento cattive intenzioni nelle vicinanze...")
            intuitions.add("Qualcuno ci osserva dall'oscurità...")
        }
        if (types.map { it.lowercase() }.contains("fairy")) {
            intuitions.add("Sento... tristezza in questo posto.")
            intuitions.add("C'è magia antica qui... la percepisco.")
            // The {trainer} placeholder is filled in only when the line is returned.
            intuitions.add("Le emozioni di {trainer}... le sento forte.")
        }
        // Nature checks add lines on top of any type lines; they are not an alternative to them.
        if (nature.lowercase() == "naive" || nature.lowercase() == "curious") {
            intuitions.add("Ooh! Sento che sta per succedere qualcosa!")
            intuitions.add("Ho un presentimento... qualcosa di GROSSO!")
        }
        if (nature.lowercase() == "careful") {
            intuitions.add("Il mio istinto mi dice di stare attento...")
            intuitions.add("Qualcosa non quadra... devo vigilare.")
        }

        // Even after passing the 15% gate the result is null when nothing matched, for example for
        // a fire-type Pokémon with jolly nature.
        return if (intuitions.isNotEmpty()) {
            // The placeholder is replaced with the trainerName of the given context; lines without
            // it pass through unchanged.
            intuitions.random().replace("{trainer}", context.trainerName)
        } else null
    }
}
