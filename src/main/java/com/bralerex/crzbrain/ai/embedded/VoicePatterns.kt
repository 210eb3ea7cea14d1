/*
 * Gives each Pokémon, keyed by an id string, a mutable voice profile kept in a shared concurrent
 * map, and uses that profile to rewrite reply text. initializeVoice fills a profile from species,
 * nature, level and capture biome using fixed lookup tables. applyVoicePattern then passes text
 * through random cry and tic insertion, style, speed and accent rewrites, and an optional
 * catchphrase, in that order. Other public methods grow a profile over time (catchphrases, tics,
 * vocabulary level, style, cry rate) and record most changes as milestones.
 * getVoiceContextForPrompt and getVoiceHistory only read existing profiles, reset removes one, and
 * the remaining public methods create a default profile on first use through getProfile.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * VoicePatterns: Sistema avanzato di pattern verbali e caratteristiche vocali
 * per rendere ogni Pokémon unico nel modo di parlare
 *
 * Include:
 * - Catchphrase specifici per specie
 * - Tic verbali basati sulla natura
 * - Patterns di comunicazione emotiva
 * - Evoluzione del linguaggio nel tempo
 */
object VoicePatterns {

    /**
     * Voice profile for each Pokémon
     */
    data class VoiceProfile(
        val pokemonId: String,
        var speechStyle: SpeechStyle = SpeechStyle.NORMAL,

        // Catchphrases
        var speciesCry: String = "",
        var cryFrequency: Float = 0.3f,
        var personalCatchphrases: MutableList<String> = mutableListOf(),

        // Verbal tics
        var verbalTics: MutableList<String> = mutableListOf(),
        var favoriteExpressions: MutableList<String> = mutableListOf(),

        // Evolution
        var speechEvolution: MutableList<SpeechMilestone> = mutableListOf(),
        var vocabularyLevel: Int = 1, // 1-5, increases with experience

        // Emotional patterns
        var emotionalVocabulary: MutableMap<String, List<String>> = mutableMapOf(),

        // Accent/Region
        var regionalAccent: RegionalAccent = RegionalAccent.NEUTRAL,
        var speechSpeed: SpeechSpeed = SpeechSpeed.NORMAL
    )

    /**
     * initializeVoice maps natures only to CHILDISH, GRUFF, MINIMALIST, NORMAL, DRAMATIC, POETIC,
     * SOPHISTICATED and TECHNICAL; VERBOSE and CRYPTIC are reached only through changeStyle.
     */
    enum class SpeechStyle {
        NORMAL,         // Standard conversational
        CHILDISH,       // Simple, enthusiastic, many exclamations
        SOPHISTICATED,  // Complex vocabulary, elegant phrasing
        GRUFF,          // Short, blunt, minimal words
        POETIC,         // Metaphors, flowery language
        TECHNICAL,      // Precise, analytical terms
        DRAMATIC,       // Over-emphasized, theatrical
        MINIMALIST,     // Very few words, implies more
        VERBOSE,        // Rambling, detailed explanations
        CRYPTIC         // Riddles, mysterious phrases
    }

    /**
     * initializeVoice assigns only NEUTRAL, SINNOH, ALOLA, HOENN and UNOVA. applyAccent rewrites
     * text only for accents that have an entry in accentModifiers, so SINNOH, JOHTO and HOENN
     * leave text unchanged.
     */
    enum class RegionalAccent {
        NEUTRAL,    // Standard
        KANTO,      // Tough, urban
        JOHTO,      // Traditional, rural
        HOENN,      // Tropical, relaxed
        SINNOH,     // Cold, formal
        UNOVA,      // Modern, energetic
        KALOS,      // Elegant, sophisticated
        ALOLA,      // Laid-back, island
        GALAR       // Competitive, strong
    }

    /**
     * VARIABLE is the only speed whose effect depends on the emotion argument passed to
     * applyVoicePattern.
     */
    enum class SpeechSpeed {
        SLOW,     // Thoughtful, deliberate
        NORMAL,   // Standard
        FAST,     // Energetic, excited
        VARIABLE  // Changes with emotion
    }

    /**
     * timestamp defaults to the wall-clock time when the milestone object is constructed, so
     * callers in this object never pass it.
     */
    data class SpeechMilestone(
        val timestamp: Long = System.currentTimeMillis(),
        val type: MilestoneType,
        val description: String
    )

    /**
     * Each milestone type below, apart from LEARNED_WORD, is written by exactly one method in this
     * object: addCatchphrase, developVerbalTic, improveVocabulary or changeStyle.
     */
    enum class MilestoneType {
        LEARNED_WORD,       // Nuova parola appresa
        DEVELOPED_TIC,      // Nuovo tic verbale
        CREATED_CATCHPHRASE,// Creato proprio motto
        IMPROVED_VOCABULARY,// Miglioramento vocabolario
        STYLE_CHANGE        // Cambio stile comunicativo
    }

    // Registry of species-specific patterns
    private val speciesCries: Map<String, List<String>> = mapOf(
        "pikachu" to listOf("Pika!", "Pikachu!", "Pika pika!", "Chu~", "Pi-ka!"),
        "charizard" to listOf("ROAR!", "Graaah!", "CHAR!", "*fiamme*", "Grrr!"),
        "eevee" to listOf("Vee!", "Eevee!", "Vui~", "Ee-vee!", "Vee vee!"),
        "gengar" to listOf("Kekeke!", "Gen-gar~", "*risata spettrale*", "Geeeen!", "Kek!"),
        "mewtwo" to listOf("...", "*telepatia*", "Hmm.", "*silenzio carico*"),
        "snorlax" to listOf("*russare*", "Snor...", "Lax...", "*sbadiglio*", "Zzz..."),
        "lucario" to listOf("*aura*", "Lu!", "Cario!", "*ringhio onorevole*"),
        "gardevoir" to listOf("*sorriso*", "~", "*empatia*", "...Voir."),
        "magikarp" to listOf("Karp!", "Karp karp!", "*splash*", "...karp."),
        "gyarados" to listOf("ROAAAR!", "GRAAAAH!", "*ruggito*", "GYARA!"),
        "umbreon" to listOf("*anelli brillano*", "Um...", "Breon.", "*silenzio*"),
        "espeon" to listOf("Es~", "Peon!", "*occhi brillano*", "~"),
        "alakazam" to listOf("*cucchiai tintinnano*", "Hmm.", "...", "*telepatia*"),
        "mimikyu" to listOf("*fruscio*", "Mimi...", "*costume si muove*", "Kyu..."),
        "dragonite" to listOf("Dra!", "Dragonite!", "*ali sbattono*", "Goo!"),
        "metagross" to listOf("*suono metallico*", "...", "*calcola*", "Meta."),
        "garchomp" to listOf("GAR!", "CHOMP!", "*ruggito feroce*", "Grr!"),
        "greninja" to listOf("*scompare*", "Ninja!", "*silenzio letale*", "Gre!"),
        "decidueye" to listOf("*freccia*", "Hoo!", "*occhi freddi*", "..."),
        "sylveon" to listOf("Syl~", "Veon!", "*nastri danzano*", "~♪")
    )

    // Nature-based verbal tics
    private val natureTics: Map<String, List<String>> = mapOf(
        "jolly" to listOf("ahaha!", "~", "yay!", "whee!"),
        "timid" to listOf("u-um...", "e-eh...", "*gulp*", "..."),
        "brave" to listOf("Hmph!", "!", "Hah!", "Tch!"),
        "calm" to listOf("...", "Mmh.", "Già.", "*sospiro pacifico*"),
        "naughty" to listOf("hehe~", "*ghigno*", "oops~", "kekeke!"),
        "naive" to listOf("oh!", "wow!", "ehi!", "?!"),
        "sassy" to listOf("pfft!", "tsk!", "*eye roll*", "hmph."),
        "quiet" to listOf("...", ".", "*silenzio*", "mm."),
        "lonely" to listOf("...", "*sigh*", "già...", "*tristezza*"),
        "adamant" to listOf("!", "FORZA!", "ORA!", "Deciso!")
    )

    // Emotional expression patterns
    private val emotionalExpressions: Map<String, Map<Int, List<String>>> = mapOf(
        "happy" to mapOf(
            1 to listOf("Bene!", "Yay!", "Bello!"),
            2 to listOf("Sono contento!", "Che gioia!", "Fantastico!"),
            3 to listOf("Questo mi rende davvero felice!", "Il mio cuore è pieno!", "Non potrei essere più contento!"),
            4 to listOf("La felicità pervade ogni fibra del mio essere!", "Questo momento è pura estasi!", "L'allegria trabocca dal mio cuore!"),
            5 to listOf("Un'ineffabile sensazione di beatitudine mi pervade!", "L'eudaimonia si manifesta in ogni mia cellula!")
        ),
        "sad" to mapOf(
            1 to listOf("Triste...", "Male...", "No..."),
            2 to listOf("Mi sento giù...", "Che tristezza...", "Non va bene..."),
            3 to listOf("Il mio cuore è pesante...", "Una malinconia mi avvolge...", "Mi sento così abbattuto..."),
            4 to listOf("Un'ombra di tristezza oscura la mia anima...", "Il peso del dolore mi opprime..."),
            5 to listOf("Una profonda afflizione pervade il mio essere...", "L'abisso della malinconia mi inghiotte...")
        ),
        "angry" to mapOf(
            1 to listOf("Grr!", "Argh!", "No!"),
            2 to listOf("Sono arrabbiato!", "Che rabbia!", "Basta!"),
            3 to listOf("Questo mi fa infuriare!", "La mia pazienza è finita!", "Non tollero questo!"),
            4 to listOf("La furia arde dentro di me!", "Il mio sdegno non conosce limiti!"),
            5 to listOf("Un'ira primordiale scuote le fondamenta del mio essere!", "La collera divina si abbatte!")
        )
    )

    // Regional accent modifiers
    private val accentModifiers: Map<RegionalAccent, (String) -> String> = mapOf(
        RegionalAccent.KANTO to { text -> text.replace("molto", "totemo").replace("sì", "hai").replace("no", "iie") },
        RegionalAccent.KALOS to { text -> text.replace("molto", "très").replace("bello", "magnifique").replace("amico", "mon ami") },
        RegionalAccent.GALAR to { text -> text.replace("amico", "mate").replace("fantastico", "brilliant").replace("che bello", "lovely") },
        RegionalAccent.ALOLA to { text -> text.replace("ciao", "alola!").replace("amico", "brah").replace("bello", "cool") },
        RegionalAccent.UNOVA to { text -> text.replace("fantastico", "awesome").replace("amico", "buddy").replace("che forte", "so cool") }
    )

    /**
     * Shared by every public method and keyed by pokemonId; profiles are mutated in place after
     * retrieval, so changes made through one call are seen by all later calls with the same id.
     */
    private val voiceProfiles = ConcurrentHashMap<String, VoiceProfile>()

    /**
     * Get or create voice profile for Pokémon
     */
    fun getProfile(pokemonId: String): VoiceProfile {
        // On a ConcurrentMap, Kotlin's getOrPut stores with putIfAbsent, so concurrent first calls
        // end up returning the same stored profile even if the default is built more than once.
        return voiceProfiles.getOrPut(pokemonId) {
            VoiceProfile(pokemonId = pokemonId)
        }
    }

    /**
     * Initialize voice patterns for a new Pokémon
     */
    fun initializeVoice(
        pokemonId: String,
        speciesName: String,
        nature: String,
        level: Int,
        capturedBiome: String? = null
    ) {
        // Overwrites cry, tics, style, speed, vocabulary level, accent and emotional vocabulary on
        // an existing profile, but keeps catchphrases, milestones and cry frequency.
        val profile = getProfile(pokemonId)
        // Lookups into the cry and tic tables are case-insensitive because both the keys and these
        // inputs are lowercased.
        val speciesKey = speciesName.lowercase()

        // Set species cry
        val cries = speciesCries[speciesKey]
        // One cry is chosen once here and reused by every later insertCry; species missing from
        // the table get a cry built from the first three letters of their name.
        profile.speciesCry = cries?.random() ?: generateGenericCry(speciesName)

        // Add nature-based tics
        val natureKey = nature.lowercase()
        // Natures without a tic entry, for example "hasty", "gentle", "modest" or "serious", fall
        // back to the calm tics while still getting their own style and speed below.
        val tics = natureTics[natureKey] ?: natureTics["calm"]!!
        // A copy is taken so that developVerbalTic can add to the profile's list without changing
        // the shared table; with four entries per nature, only one more tic fits under the cap of
        // five.
        profile.verbalTics = tics.toMutableList()

        // Set speech style based on nature
        profile.speechStyle = when (natureKey) {
            "jolly", "naive" -> SpeechStyle.CHILDISH
            "brave", "adamant" -> SpeechStyle.GRUFF
            "quiet" -> SpeechStyle.MINIMALIST
            "calm" -> SpeechStyle.NORMAL
            "gentle" -> SpeechStyle.NORMAL
            "quirky" -> SpeechStyle.DRAMATIC
            "lonely" -> SpeechStyle.POETIC
            "modest" -> SpeechStyle.SOPHISTICATED
            "serious" -> SpeechStyle.TECHNICAL
            else -> SpeechStyle.NORMAL
        }

        // Set speech speed
        profile.speechSpeed = when (natureKey) {
            "hasty", "jolly" -> SpeechSpeed.FAST
            "calm", "relaxed" -> SpeechSpeed.SLOW
            "quirky", "naive" -> SpeechSpeed.VARIABLE
            else -> SpeechSpeed.NORMAL
        }

        // Set vocabulary level based on Pokémon level
        profile.vocabularyLevel = when {
            // Thresholds are checked from the top down, so level 45 gives 3 and level 19 gives 1;
            // levels above 100 or below 1 still fall into 5 or 1.
            level >= 80 -> 5
            level >= 60 -> 4
            level >= 40 -> 3
            level >= 20 -> 2
            else -> 1
        }

        // Set regional accent based on captured biome
        profile.regionalAccent = when {
            // The checks are case-sensitive substring matches in this order, so "snowy_plains"
            // becomes SINNOH because "snow" is tested before "plains".
            capturedBiome?.contains("snow") == true -> RegionalAccent.SINNOH
            capturedBiome?.contains("jungle") == true -> RegionalAccent.ALOLA
            capturedBiome?.contains("desert") == true -> RegionalAccent.HOENN
            capturedBiome?.contains("plains") == true -> RegionalAccent.UNOVA
            else -> RegionalAccent.NEUTRAL
        }

        // Initialize emotional vocabulary
        emotionalExpressions.forEach { (emotion, levels) ->
            profile.emotionalVocabulary[emotion] = levels[profile.vocabularyLevel.coerceIn(1, 5)] ?: levels[1]!!
        }
    }

    /**
     * Generate generic cry for unknown species
     */
    private fun generateGenericCry(speciesName: String): String {
        // take(3) returns the whole name when it is shorter than three characters, for example
        // "Mr" gives "Mr!", "MR!" or "*mr*".
        val base = speciesName.take(3)
        // The three forms are plain, shouted and action-style; one is picked at random each time
        // this runs, which happens only from initializeVoice.
        return listOf(
            "$base!",
            "${base.uppercase()}!",
            "*${base.lowercase()}*"
        ).random()
    }

    /**
     * Apply voice patterns to text
     */
    fun applyVoicePattern(
        text: String,
        pokemonId: String,
        emotion: String = "neutral"
    ): String {
        // Calling this for an id that was never initialized creates and stores a default profile
        // with NORMAL style and speed and no tics.
        val profile = getProfile(pokemonId)

        // Cries and tics go in before the style, speed and accent passes, so those passes can also
        // rewrite them; for example, CHILDISH may uppercase an inserted cry, and MINIMALIST may
        // cut off one added at the end.
        var modifiedText = text

        // Add cries (species-specific sounds)
        if (Random.nextFloat() < profile.cryFrequency) {
            // The effective cry rate is lower than cryFrequency: insertCry leaves text unchanged
            // in one of four branches, and also when the middle branch gets fewer than three
            // words, so the default 0.3 yields at most about 0.225.
            modifiedText = insertCry(modifiedText, profile.speciesCry)
        }

        // Insert verbal tics
        if (profile.verbalTics.isNotEmpty() && Random.nextFloat() < 0.3f) {
            // Tics are drawn with equal weight from the list, including any added later by
            // developVerbalTic.
            val tic = profile.verbalTics.random()
            // Tics have a fixed 30% chance, independent of profile settings.
            modifiedText = insertTic(modifiedText, tic)
        }

        // Apply speech style
        modifiedText = applyStyle(modifiedText, profile.speechStyle)

        // Apply speech speed modifications
        modifiedText = applySpeed(modifiedText, profile.speechSpeed, emotion)

        // Apply regional accent
        modifiedText = applyAccent(modifiedText, profile.regionalAccent)

        // Add personal catchphrases if appropriate
        if (profile.personalCatchphrases.isNotEmpty() && Random.nextFloat() < 0.15f) {
            // Added last so the catchphrase is not altered by style, speed or accent rewrites; the
            // chance is a fixed 15%.
            modifiedText += " ${profile.personalCatchphrases.random()}"
        }

        return modifiedText
    }

    /**
     * Insert species cry into text
     */
    private fun insertCry(text: String, cry: String): String {
        // Various insertion strategies
        return when (Random.nextInt(4)) {
            // Random.nextInt(4) returns 0 to 3, so each placement, including leaving the text
            // alone, has a one-in-four chance.
            0 -> "$cry $text"           // Beginning
            1 -> "$text $cry"           // End
            2 -> {                       // Middle
                // Words are split on single spaces only, so consecutive spaces produce empty
                // entries that count toward the size.
                val words = text.split(" ")
                if (words.size > 2) {
                    // Integer division puts the cry after the first half: five words give mid 2,
                    // so the cry goes between the second and third word.
                    val mid = words.size / 2
                    (words.take(mid) + cry + words.drop(mid)).joinToString(" ")
                } else text
            }
            else -> text                 // No cry this time
        }
    }

    /**
     * Insert verbal tic into text
     */
    private fun insertTic(text: String, tic: String): String {
        // Three placements with equal chance: before the text, after it, or just before the first
        // period.
        return when (Random.nextInt(3)) {
            0 -> "$tic $text"
            // Kotlin's replaceFirst with String arguments matches literally, so "Ciao. Come va."
            // becomes "Ciao ~. Come va."; text without a period is returned unchanged.
            1 -> "$text $tic"
            else -> text.replaceFirst(".", " $tic.")
        }
    }

    /**
     * Apply speech style transformations
     */
    private fun applyStyle(text: String, style: SpeechStyle): String {
        // All replacements are literal and case-sensitive and hit every occurrence, including ones
        // inside longer words.
        return when (style) {
            SpeechStyle.CHILDISH -> {
                // After the word swaps, the whole result is uppercased 30% of the time, including
                // any cry or tic already inserted.
                text.replace("molto", "tantissimo")
                    .replace("grande", "grandissimo")
                    .let { if (Random.nextFloat() < 0.3f) it.uppercase() else it }
            }
            // Swaps a few common adjectives for more formal ones.
            SpeechStyle.SOPHISTICATED -> {
                text.replace("bello", "magnifico")
                    .replace("brutto", "deprecabile")
                    .replace("buono", "eccellente")
            }
            // Removing polite words leaves the surrounding spaces in place, and every period,
            // including those in an ellipsis, becomes an exclamation mark.
            SpeechStyle.GRUFF -> {
                text.replace("per favore", "")
                    .replace("grazie", "")
                    .replace(".", "!")
            }
            // Swaps two common verbs for more literary phrasing.
            SpeechStyle.POETIC -> {
                text.replace("vedo", "scorgo")
                    .replace("penso", "nel mio cuore sento")
            }
            // "forse" always becomes the same fixed-probability phrase, regardless of context.
            SpeechStyle.TECHNICAL -> {
                text.replace("forse", "con probabilità del 67%")
                    .replace("molto", "significativamente")
            }
            // The exaggerated form is built every time but kept only 20% of the time; otherwise
            // the input text comes back unchanged.
            SpeechStyle.DRAMATIC -> {
                text.replace("!", "!!!")
                    .replace(".", "...!")
                    .uppercase()
                    .let { if (Random.nextFloat() < 0.2f) it else text }
            }
            // Keeps only the text before the first period, drops that period, and truncates to 50
            // characters; text that starts with a period ends up empty.
            SpeechStyle.MINIMALIST -> {
                text.split(".").take(1).joinToString("").take(50)
            }
            // Appends the same filler on every call, so the text grows each time it passes
            // through.
            SpeechStyle.VERBOSE -> {
                text + " E inoltre... beh, sai... insomma..."
            }
            // Swaps the same two verbs as POETIC but for phrasing that reads as mysterious.
            SpeechStyle.CRYPTIC -> {
                text.replace("penso", "le ombre sussurrano")
                    .replace("vedo", "percepisci anche tu")
            }
            else -> text
        }
    }

    /**
     * Apply speech speed modifications
     */
    private fun applySpeed(text: String, speed: SpeechSpeed, emotion: String): String {
        // NORMAL speed and any emotion not listed under VARIABLE return the text as is.
        return when (speed) {
            // Spaces are handled before periods, so added dots are tripled as well: "Ciao amico."
            // becomes "Ciao......... amico...".
            SpeechSpeed.SLOW -> {
                text.replace(" ", "... ").replace(".", "...")
            }
            // Collapses comma pauses and turns ellipses into a single exclamation mark.
            SpeechSpeed.FAST -> {
                text.replace(", ", " ").replace("...", "!")
            }
            SpeechSpeed.VARIABLE -> {
                // The emotion string is compared exactly and case-sensitively; the default
                // "neutral" falls to the unchanged branch.
                when (emotion) {
                    "excited", "angry" -> text.replace(".", "!").replace(" ", " ")
                    "sad", "tired" -> text.replace(" ", "... ").replace(".", "...")
                    else -> text
                }
            }
            else -> text
        }
    }

    /**
     * Apply regional accent modifications
     */
    private fun applyAccent(text: String, accent: RegionalAccent): String {
        // Skips the map lookup for NEUTRAL; accents without an entry also return the text
        // unchanged through the elvis fallback below.
        if (accent == RegionalAccent.NEUTRAL) return text
        return accentModifiers[accent]?.invoke(text) ?: text
    }

    /**
     * Learn new catchphrase from interaction
     */
    fun addCatchphrase(pokemonId: String, catchphrase: String) {
        // Catchphrases are capped at five and deduplicated by exact string equality; a rejected
        // one leaves no milestone.
        val profile = getProfile(pokemonId)
        if (profile.personalCatchphrases.size < 5 && !profile.personalCatchphrases.contains(catchphrase)) {
            profile.personalCatchphrases.add(catchphrase)
            profile.speechEvolution.add(
                SpeechMilestone(
                    type = MilestoneType.CREATED_CATCHPHRASE,
                    description = "Nuova catchphrase: $catchphrase"
                )
            )
        }
    }

    /**
     * Improve vocabulary level
     */
    fun improveVocabulary(pokemonId: String) {
        // The level stops at 5, and a call at 5 records nothing.
        val profile = getProfile(pokemonId)
        if (profile.vocabularyLevel < 5) {
            // After the increment the level is between 2 and 5, so the lookup below always finds a
            // table entry and the levels[1] fallback is not reached.
            profile.vocabularyLevel++
            profile.speechEvolution.add(
                SpeechMilestone(
                    type = MilestoneType.IMPROVED_VOCABULARY,
                    description = "Vocabolario migliorato a livello ${profile.vocabularyLevel}"
                )
            )

            // Update emotional vocabulary
            emotionalExpressions.forEach { (emotion, levels) ->
                profile.emotionalVocabulary[emotion] = levels[profile.vocabularyLevel] ?: levels[1]!!
            }
        }
    }

    /**
     * Get emotional expression based on current state
     */
    fun getEmotionalExpression(pokemonId: String, emotion: String): String? {
        // Creates a default profile for unknown ids, whose emotional vocabulary is empty, so the
        // result is null until initializeVoice or improveVocabulary has run.
        val profile = getProfile(pokemonId)
        // Only "happy", "sad" and "angry" have entries; any other emotion, or an empty list, gives
        // null.
        return profile.emotionalVocabulary[emotion.lowercase()]?.randomOrNull()
    }

    /**
     * Add verbal tic based on behavior
     */
    fun developVerbalTic(pokemonId: String, tic: String, reason: String) {
        // The duplicate check runs before the size check; each is by exact string, and the list is
        // capped at five entries.
        val profile = getProfile(pokemonId)
        if (!profile.verbalTics.contains(tic) && profile.verbalTics.size < 5) {
            profile.verbalTics.add(tic)
            profile.speechEvolution.add(
                SpeechMilestone(
                    type = MilestoneType.DEVELOPED_TIC,
                    description = "Nuovo tic: $tic ($reason)"
                )
            )
        }
    }

    /**
     * Change speech style
     */
    fun changeStyle(pokemonId: String, newStyle: SpeechStyle, reason: String) {
        // Setting the current style again is a no-op and records no milestone.
        val profile = getProfile(pokemonId)
        if (profile.speechStyle != newStyle) {
            profile.speechStyle = newStyle
            profile.speechEvolution.add(
                SpeechMilestone(
                    type = MilestoneType.STYLE_CHANGE,
                    description = "Stile cambiato a $newStyle: $reason"
                )
            )
        }
    }

    /**
     * Adjust cry frequency
     */
    fun adjustCryFrequency(pokemonId: String, newFrequency: Float) {
        // Values are clamped: 1.5 becomes 1.0 and -0.2 becomes 0.0; no milestone is recorded.
        val profile = getProfile(pokemonId)
        profile.cryFrequency = newFrequency.coerceIn(0f, 1f)
    }

    /**
     * Get voice context for prompt building
     */
    fun getVoiceContextForPrompt(pokemonId: String): String {
        // Reads the map directly rather than through getProfile, so asking about an unknown id
        // does not create a profile.
        val profile = voiceProfiles[pokemonId] ?: return ""

        // Each line ends with a newline from appendLine, so the block can be concatenated into a
        // larger prompt as is.
        return buildString {
            appendLine("PATTERN VOCALE:")
            appendLine("- Stile: ${profile.speechStyle}")
            appendLine("- Verso: ${profile.speciesCry}")
            // Shown as the current level out of the maximum of 5, for example "Livello 3/5".
            appendLine("- Vocabolario: Livello ${profile.vocabularyLevel}/5")
            if (profile.personalCatchphrases.isNotEmpty()) {
                // Only the oldest stored catchphrase is shown, even when up to five exist.
                appendLine("- Catchphrase: ${profile.personalCatchphrases.first()}")
            }
            // The accent line is left out entirely for NEUTRAL.
            if (profile.regionalAccent != RegionalAccent.NEUTRAL) {
                appendLine("- Accento: ${profile.regionalAccent}")
            }
        }
    }

    /**
     * Get voice history for analysis
     */
    fun getVoiceHistory(pokemonId: String): String {
        // Like the prompt context, this does not create a profile for an unknown id.
        val profile = voiceProfiles[pokemonId] ?: return "Nessun profilo vocale"

        return buildString {
            appendLine("=== STORIA VOCALE ===")
            // Shows at most the last ten milestones, oldest first; the full list is kept on the
            // profile until reset removes it.
            profile.speechEvolution.takeLast(10).forEach { milestone ->
                appendLine("[${milestone.type}] ${milestone.description}")
            }
        }
    }

    /**
     * Reset voice profile
     */
    fun reset(pokemonId: String) {
        // Removes the whole profile, including milestones and catchphrases; the next getProfile
        // call for this id creates a fresh default profile.
        voiceProfiles.remove(pokemonId)
    }
}
