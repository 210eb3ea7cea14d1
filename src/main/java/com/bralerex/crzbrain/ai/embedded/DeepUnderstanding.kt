/*
 * Turns a chat message sent to a Pokemon into a MessageUnderstanding, using keyword regexes to
 * find intention, emotion, sarcasm, implied meaning and pronoun references, each gated or scaled
 * by that Pokemon's comprehension profile. analyzeMessage is the entry point: it updates the
 * per-Pokemon discourse state before the implicit-meaning and reference steps read it, then learns
 * the player's style, word contexts and reference hints, and on every fifth call nudges the
 * profile upward. generateContextAwareResponse and adaptToPlayerStyle turn that result and the
 * learned player style into an optional reply line. All state lives in concurrent maps keyed by
 * Pokemon id or player name, and saveData and loadData persist only the player styles and learned
 * word contexts as JSON.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.bralerex.crzbrain.config.Lang
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * CRZBRAIN - Deep Understanding Engine
 *
 * Analizza su più livelli i messaggi ricevuti dai Pokemon.
 *
 * Capacità:
 * - Comprensione letterale e rilevamento intenzioni
 * - Lettura emotiva, sarcasmo e sottintesi
 * - Risoluzione dei riferimenti e stato del discorso
 * - Adattamento al modo di comunicare del giocatore
 */
object DeepUnderstanding {

    // ==================== CONFIGURAZIONE ====================

    // Dati profondi
    data class ComprehensionProfile(
        var literalUnderstanding: Float     = 0.7f,  // Comprensione letterale
        var implicitUnderstanding: Float    = 0.3f,  // Comprensione implicita
        var emotionalReading: Float         = 0.5f,  // Lettura emotiva
        var intentionDetection: Float       = 0.4f,  // Rilevamento intenzioni
        var sarcasmDetection: Float         = 0.2f,  // Rilevamento sarcasmo
        var contextualAwareness: Float      = 0.5f,  // Consapevolezza contesto
        var referenceResolution: Float      = 0.3f,  // Risoluzione riferimenti
        var nuanceAppreciation: Float       = 0.2f,  // Apprezzamento sfumature
        var totalAnalyzed: Long             = 0L,
        var correctInterpretations: Int     = 0
    )

    /**
     * Conversation memory for one Pokemon, created empty on first lookup and changed in place by
     * updateDiscourseState. topicHistory is capped at 20 entries, pendingQuestions at 5 and
     * establishedFacts at 10, and each drops its oldest item first. lastMentionedEntities holds
     * one value per entity type, so a new mention of the same type overwrites the old one.
     */
    data class DiscourseState(
        var currentTopic: String?           = null,
        var topicHistory: MutableList<String> = mutableListOf(),
        var lastMentionedEntities: MutableMap<String, String> = mutableMapOf(), // type -> entity
        var conversationMood: String        = "neutral",
        var speakerTurn: Int                = 0,  // Turno di parlata
        var pendingQuestions: MutableList<String> = mutableListOf(),
        var establishedFacts: MutableList<String> = mutableListOf(),
        var impliedMeanings: MutableList<String> = mutableListOf(),
        var lastUpdateTime: Long            = System.currentTimeMillis()
    )

    /**
     * One learned word for one Pokemon. meanings holds at most 10 contexts, and primaryMeaning is
     * recomputed after every hit from the context with the highest frequency times confidence.
     */
    data class SemanticEntry(
        val word: String,
        val meanings: MutableList<MeaningContext> = mutableListOf(),
        var primaryMeaning: String?         = null
    )

    /**
     * A word seen under one flattened game context. A new one starts at frequency 1 and confidence
     * 0.5, a score of 0.5. Each repeat adds 1 to frequency and 0.05 to confidence, capped at 1, so
     * the third sighting scores 3 x 0.6 = 1.8.
     */
    data class MeaningContext(
        val meaning: String,
        val context: String,
        var frequency: Int                  = 1,
        var confidence: Float               = 0.5f
    )

    /**
     * Learned per player name, not per Pokemon, so every Pokemon talking to the same player shares
     * one style. The two Boolean flags only ever switch from false to true, while formality,
     * verbosity and directness are clamped to 0..1 after each update.
     */
    data class CommunicationStyle(
        var usesSlang: Boolean              = false,
        var formalityLevel: Float           = 0.5f,  // 0=casual, 1=formale
        var verbosity: Float                = 0.5f,  // 0=conciso, 1=prolisso
        var usesEmoji: Boolean              = false,
        var tendencyToJoke: Float           = 0.3f,
        var directness: Float              = 0.5f,  // 0=indiretto, 1=diretto
        var preferredTopics: MutableSet<String> = mutableSetOf(),
        var commonPhrases: MutableList<String> = mutableListOf(),
        var messagePatterns: MutableMap<String, Int> = mutableMapOf() // patterns visti
    )

    // Risultato dell'analisi profonda
    data class MessageUnderstanding(
        val originalMessage: String,
        val literalMeaning: String,       // Cosa dice letteralmente
        val detectedIntention: Intention, // Cosa intende fare
        val emotionalTone: EmotionalTone, // Tono emotivo
        val implicitMeanings: List<String>, // Significati impliciti
        val isSarcastic: Boolean,         // E' sarcastico?
        val resolvedReferences: Map<String, String>, // Riferimenti risolti
        val confidenceScore: Float        // Confidenza comprensione
    )

    /**
     * confidence is the pattern's base score multiplied by the profile's intentionDetection, so it
     * grows as the Pokemon improves. urgency comes from fixed keyword rules in detectIntention.
     */
    data class Intention(
        val type: IntentionType,
        val target: String?,              // Target dell'intenzione
        val urgency: Float,               // Urgenza percepita
        val confidence: Float
    )

    /**
     * The order of these constants plays no part in detection; detectIntention picks a type by the
     * order of its own when branches.
     */
    enum class IntentionType {
        GREETING, FAREWELL, QUESTION, COMMAND, REQUEST,
        STATEMENT, EXPRESSION, PRAISE, CRITICISM, JOKE,
        AFFECTION, ENCOURAGEMENT, WARNING, UNKNOWN
    }

    /**
     * primary is "neutral" with intensity 0.3 when no emotion pattern matched. Otherwise intensity
     * is the top emotion's summed score and secondary is the runner-up, or null when only one
     * emotion scored.
     */
    data class EmotionalTone(
        val primary: String,              // Emozione principale
        val intensity: Float,             // Intensita'
        val secondary: String?            // Emozione secondaria
    )

    // Storage
    private val understandingProfile    = ConcurrentHashMap<String, ComprehensionProfile>()
    /**
     * Discourse state per Pokemon id. Like understandingProfile and referenceTracking, it is kept
     * only in memory, because saveData does not write it.
     */
    private val discourseMemory         = ConcurrentHashMap<String, DiscourseState>()
    /**
     * Keyed by player name; learnCommunicationStyle trims this map once it passes 200 entries.
     */
    private val playerCommunicationPatterns = ConcurrentHashMap<String, CommunicationStyle>()
    /**
     * Pokemon id to word to learned entry. Inner maps start as plain mutable maps, and loadData
     * wraps loaded ones in a ConcurrentHashMap.
     */
    private val learnedMeanings         = ConcurrentHashMap<String, MutableMap<String, SemanticEntry>>()
    /**
     * Pokemon id to reference kind to value. updateReferenceTracking fills it from game context
     * keys and message entities, and resolveReferences reads its location for "qui/qua".
     */
    private val referenceTracking       = ConcurrentHashMap<String, MutableMap<String, String>>()

    // Pattern per analisi
    private val PUNCTUATION_REGEX = Regex("[!?.,]+")
    /**
     * Collapses the runs of spaces left where punctuation was replaced, so words end up separated
     * by one space.
     */
    private val WHITESPACE_REGEX = Regex("\\s+")

    // Pre-compiled regex patterns
    private val GREETING_REGEX = Regex("^(ciao|salve|hey|ehi|buon(giorno|asera|anotte)|yo|hello|hi|good morning|good evening|good night|howdy|greetings|sup|hiya|what's up)\\b.*")
    /**
     * Used with matches, so the leading and trailing .* let the keyword sit anywhere, and with no
     * word boundary a keyword inside a longer word also counts. A "ciao" at the very start is
     * caught by GREETING_REGEX first, which is anchored and needs a word boundary.
     */
    private val FAREWELL_REGEX = Regex(".*(ciao|addio|arrivederci|bye|a dopo|ci vediamo|goodbye|see you|later|farewell|take care|see ya|gotta go|gtg).*")
    /**
     * Anchored at the start with no word boundary, so "come on" and "whatever" count as questions.
     * The auxiliary verbs carry a trailing space so that "is " does not match "island".
     */
    private val QUESTION_START_REGEX = Regex("^(come|cosa|chi|dove|quando|perché|quale|quanto|how|what|who|where|when|why|which|whose|is |are |do |does |can |could |will |would ).*")
    /**
     * Tested only after the question check, so "come here" and "do it" are already QUESTION
     * through their leading "come" and "do "; words such as "attacca" or "go" make a COMMAND only
     * when they come first.
     */
    private val COMMAND_REGEX = Regex("^(usa|vai|attacca|fai|prendi|lascia|fermati|vieni|segui|use|go|attack|do|take|leave|stop|come|follow|grab|hit|run|fight)\\b.*")
    /**
     * This and the following intention patterns use containsMatchIn, so they fire anywhere in the
     * message, including inside longer words.
     */
    private val REQUEST_REGEX = Regex("(puoi|potresti|per favore|ti prego|vorrei|can you|could you|please|i'd like|would you|i want|i need)")
    /**
     * "bene", "great" and "nice" have no word boundary, so they also fire inside longer words.
     * Because PRAISE is tested before CRITICISM, a message that has both kinds of word counts as
     * praise.
     */
    private val PRAISE_REGEX = Regex("(bravo|bene|ottimo|grande|fantastico|wow|incredibile|perfetto|good job|great|awesome|amazing|incredible|perfect|well done|nice|excellent|brilliant)")
    /**
     * "male" is also in SADNESS_REGEX and JOY_NEGATIVE_REGEX, so this one word can mark criticism,
     * add sadness and block the exclamation joy bonus all at once.
     */
    private val CRITICISM_REGEX = Regex("(male|sbagliato|pessimo|orribile|stupido|bad|wrong|terrible|horrible|stupid|awful|poor|worst|useless|pathetic)")
    /**
     * Tested after PRAISE_REGEX, so "ti voglio bene" becomes PRAISE through its "bene" and never
     * reaches this branch.
     */
    private val AFFECTION_REGEX = Regex("(ti amo|ti voglio bene|adoro|amore|tesoro|cucciolo|i love you|love you|adore you|sweetie|darling|sweetheart|you're the best|i care about you)")
    /**
     * "come on" never reaches this branch because QUESTION_START_REGEX already matches its leading
     * "come"; a lone "dai" or "forza" still does.
     */
    private val ENCOURAGEMENT_REGEX = Regex("(forza|dai|coraggio|ce la puoi fare|vai così|come on|you can do it|go for it|keep going|stay strong|believe in you|don't give up)")
    /**
     * A WARNING gets urgency 0.9 only when the message has no "!", "subito" or "ora", because
     * those urgency rules are checked first.
     */
    private val WARNING_REGEX = Regex("(attento|attenzione|pericolo|stai attento|occhio|careful|watch out|danger|be careful|heads up|look out)")
    /**
     * Used only by extractTarget, which returns the label "last_mentioned" rather than looking the
     * entity up.
     */
    private val REFERENCE_QUELLO_REGEX = Regex("(quel(lo|la)|that one|that)")
    /**
     * Has no word boundaries, so "he" also matches inside words such as "the" and "it" inside
     * "subito".
     */
    private val REFERENCE_PRONOUN_REGEX = Regex("(lui|lei|esso|he|she|it|they|him|her)")
    /**
     * Shares "awesome" and "great" with PRAISE_REGEX, so praise messages usually also score happy.
     */
    private val JOY_REGEX = Regex("(felice|contento|gioia|evviva|yay|:D|:\\)|happy|glad|hooray|wonderful|awesome|great)")
    /**
     * Blocks only the 0.1 exclamation bonus, not the 0.3 keyword score. As a substring test, "no"
     * also fires inside words such as "know".
     */
    private val JOY_NEGATIVE_REGEX = Regex("(no|basta|male|stop|bad)")
    /**
     * Adds 0.3 to sad, and a "..." in the text adds another 0.1 in detectEmotion.
     */
    private val SADNESS_REGEX = Regex("(triste|piango|sigh|:\\(|male|peccato|sad|crying|unfortunate|miss you|sorrow|depressed)")
    /**
     * Adds 0.3 to angry, and more than two "!" add another 0.1.
     */
    private val ANGER_REGEX = Regex("(arrabbiato|furioso|odio|basta|grr|>:\\(|angry|hate|furious|enough|damn|frustrated|rage)")
    /**
     * Scared has no second signal in detectEmotion, so its score stops at 0.3.
     */
    private val FEAR_REGEX = Regex("(paura|spaventato|aiuto|terrore|\uD83D\uDE28|\uD83D\uDE31|scared|afraid|terrified|help|terror|fear|frightened)")
    /**
     * Also capped at 0.3. As a substring test, "amo" also fires inside words such as "andiamo".
     */
    private val LOVE_REGEX = Regex("(amo|adoro|\u2764|\uD83D\uDC95|cuore|love|adore|heart|dear|cherish)")
    /**
     * "oh", "cosa" and "what" make many questions score surprised 0.3 as well as curious 0.2, so
     * surprised usually wins as primary.
     */
    private val SURPRISE_REGEX = Regex("(wow|oh|cosa|davvero|\uD83D\uDE2E|\uD83D\uDE32|what|really|no way|seriously|omg)")
    /**
     * Worth only 0.2, the lowest amount, so curious becomes primary only when no other category
     * scored.
     */
    private val CURIOSITY_REGEX = Regex("(perché|come|cosa|why|how|what)")
    /**
     * One of the six sarcasm indicators. Each alternative needs a doubled ending, so "yess"
     * matches but "yes" does not.
     */
    private val ELONGATION_REGEX = Regex("(yess+|nooo+|suree+|greatt+|fiiine+|woww+|okk+|riiight+)")
    /**
     * extractTopic tests this first, so a message that mentions both battle and food gets the
     * topic battle.
     */
    private val TOPIC_BATTLE_REGEX = Regex("(battaglia|lotta|combatt|battle|fight|combat|duel)")
    /**
     * "berry" is also in ENTITY_OBJECT_REGEX, so one word can set both the food topic and the
     * object entity.
     */
    private val TOPIC_FOOD_REGEX = Regex("(cibo|mangia|fame|berry|food|eat|hungry|starving|meal)")
    /**
     * Stems such as "evolv" and "evoluzi" catch several inflections with one alternative.
     */
    private val TOPIC_EVOLUTION_REGEX = Regex("(evolv|evoluzi|evolution|transform|change form)")
    /**
     * "train" is a substring of "trainer", so a message that mentions the trainer also sets the
     * training topic.
     */
    private val TOPIC_TRAINING_REGEX = Regex("(allenament|train|practice|workout|exercise)")
    /**
     * "pal" also matches inside "palestra", so a message about the gym can get the topic
     * friendship.
     */
    private val TOPIC_FRIENDSHIP_REGEX = Regex("(amici|amico|compagn|friend|buddy|companion|pal)")
    private val TOPIC_HOME_REGEX = Regex("(casa|home|ritorn|return|back home)")
    private val TOPIC_ADVENTURE_REGEX = Regex("(viaggio|avventur|esplor|adventure|explore|journey|travel)")
    /**
     * The first name found becomes the pokemon entity in discourse and reference tracking;
     * extractTarget checks "pikachu" on its own.
     */
    private val ENTITY_POKEMON_REGEX = Regex("(pikachu|charizard|bulbasaur|squirtle|eevee)")
    /**
     * A match here overwrites the biome-based location in referenceTracking, because
     * updateReferenceTracking applies message entities after the context keys.
     */
    private val ENTITY_LOCATION_REGEX = Regex("(palestra|centro pokemon|città|foresta|grotta|mare|gym|pokemon center|city|forest|cave|sea|town|village)")
    /**
     * Its result is the object entity that resolveReferences reads back for "quello/quella".
     */
    private val ENTITY_OBJECT_REGEX = Regex("(pokeball|pozione|berry|bacca|pietra|potion|stone|item|medicine|elixir)")
    /**
     * Has no word boundaries, so short tokens such as "fr" also fire inside words like "from". A
     * single hit sets usesSlang for good.
     */
    private val SLANG_REGEX = Regex("(bro|lol|omg|wtf|gg|lmao|bruh|ngl|fr|tbh)")
    /**
     * Applied to the original message rather than the lowercased one. A single hit makes usesEmoji
     * true for good, which lets adaptToPlayerStyle append an emoji.
     */
    private val EMOJI_REGEX = Regex("[\uD83D\uDE00-\uD83D\uDE4F]")
    /**
     * Each hit raises formalityLevel by 0.02. "per favore" and "please" also make a REQUEST in
     * detectIntention.
     */
    private val FORMAL_REGEX = Regex("(gentilmente|prego|grazie|per favore|cortesemente|kindly|please|thank you|excuse me|pardon|would you be so kind)")
    /**
     * Each hit lowers formalityLevel by 0.02, so a message that matches both lists, such as "hey,
     * please", leaves the level unchanged.
     */
    private val INFORMAL_REGEX = Regex("(ehi|yo|bro|ciao|dai|hey|sup|dude|man|bruh)")
    /**
     * Used with matches and no word boundary, so any message starting with these letters, such as
     * "golden", counts as direct.
     */
    private val DIRECT_REGEX = Regex("^(fai|vai|usa|prendi|do|go|use|take|get|give).*")
    /**
     * Reached only after the "?" and "!" ending checks in categorizeMessagePattern, so "hi!" is
     * recorded as an exclamation.
     */
    private val GREETING_PATTERN_REGEX = Regex("^(ciao|hey|salve|hello|hi|howdy|greetings).*")

    // Persistenza
    private val gson        = GsonBuilder().setPrettyPrinting().create()
    /**
     * A relative path, so it resolves against the working directory. saveData writes a .tmp file
     * next to it first.
     */
    private val saveFile    = File("config/CRZbrain/learning/deep_understanding.json")

    // ==================== ANALISI PRINCIPALE ====================

    fun analyzeMessage(
        pokemonId: String,
        playerName: String,
        message: String,
        gameContext: Map<String, Any>
    ): MessageUnderstanding {
        // Creates a default profile on first contact. totalAnalyzed is raised before
        // improveComprehension reads it, so the 5th, 10th and later multiples of five trigger an
        // improvement.
        val profile = getProfile(pokemonId)

        // Incrementa statistiche
        profile.totalAnalyzed++

        // Analisi multi-livello
        val literal         = analyzeLiteral(message)
        // Uses the current intentionDetection, so an improvement made at the end of this call
        // affects only later messages.
        val intention       = detectIntention(profile, message, gameContext)
        val emotion         = detectEmotion(profile, message)
        // Runs before detectImplicit and resolveReferences so that they see the topic and entities
        // from this very message. The emotion is passed in so it is not detected twice.
        updateDiscourseState(pokemonId, playerName, message, gameContext, emotion)
        val implicit        = detectImplicit(profile, pokemonId, message)
        val isSarcastic     = detectSarcasm(profile, message, emotion)
        // Runs before learnFromMessage updates referenceTracking, so "qui" resolves to the
        // location stored by an earlier message, not this message's biome.
        val references      = resolveReferences(profile, pokemonId, message)

        // Apprendi dal messaggio
        learnFromMessage(pokemonId, playerName, message, gameContext)

        // Aggiorna miglioramenti
        improveComprehension(pokemonId)

        // confidenceScore reads the profile after improveComprehension, while
        // detectedIntention.confidence used the profile as it was before.
        return MessageUnderstanding(
            originalMessage     = message,
            literalMeaning      = literal,
            detectedIntention   = intention,
            emotionalTone       = emotion,
            implicitMeanings    = implicit,
            isSarcastic         = isSarcastic,
            resolvedReferences  = references,
            confidenceScore     = calculateConfidence(profile)
        )
    }

    // ==================== ANALISI LETTERALE ====================

    private fun analyzeLiteral(message: String): String {
        // trim runs before punctuation becomes spaces, so trailing punctuation leaves a trailing
        // space: "Ciao, amico!!" becomes "ciao amico ".
        val cleaned = message.trim()
            .replace(PUNCTUATION_REGEX, " ")
            .replace(WHITESPACE_REGEX, " ")
            .lowercase()
        return cleaned
    }

    // ==================== RILEVAMENTO INTENZIONE ====================

    private fun detectIntention(
        profile: ComprehensionProfile,
        message: String,
        context: Map<String, Any>
    ): Intention {
        // The message is lowercased but keeps its punctuation, so the "?" and "!" checks below
        // still work.
        val lower           = message.lowercase()
        val baseConfidence  = profile.intentionDetection

        // Pattern matching per intenzioni
        val (type, baseScore) = when {
            // Branches are tried in order and the first match wins, so the order settles
            // conflicts: "ciao, come stai?" is a GREETING, not a QUESTION. matches needs the whole
            // text to match, and .* does not cross line breaks.
            GREETING_REGEX.matches(lower) -> IntentionType.GREETING to 0.9f
            // A "ciao" at the start is already a greeting, so this branch catches it only later in
            // the message, as in "ok ciao".
            FAREWELL_REGEX.matches(lower) -> IntentionType.FAREWELL to 0.85f
            // Any "?" anywhere makes a question, ahead of every command or keyword branch below.
            lower.contains("?") ||
            QUESTION_START_REGEX.matches(lower) -> IntentionType.QUESTION to 0.9f

            COMMAND_REGEX.matches(lower) -> IntentionType.COMMAND to 0.85f

            REQUEST_REGEX.containsMatchIn(lower) -> IntentionType.REQUEST to 0.8f

            PRAISE_REGEX.containsMatchIn(lower) -> IntentionType.PRAISE to 0.85f

            CRITICISM_REGEX.containsMatchIn(lower) -> IntentionType.CRITICISM to 0.8f

            AFFECTION_REGEX.containsMatchIn(lower) -> IntentionType.AFFECTION to 0.9f

            ENCOURAGEMENT_REGEX.containsMatchIn(lower) -> IntentionType.ENCOURAGEMENT to 0.8f

            WARNING_REGEX.containsMatchIn(lower) -> IntentionType.WARNING to 0.85f

            else -> IntentionType.STATEMENT to 0.5f
        }

        // Calibra con comprensione corrente
        val calibratedConfidence = baseScore * baseConfidence

        // Estrai target se presente
        val target = extractTarget(message)

        // Calcola urgenza
        val urgency = when {
            // The first matching rule wins. A warning or command containing "!" therefore gets
            // 0.8, and "per favore" lowers even a COMMAND to 0.3. These are substring tests, so
            // "ora" also fires inside words such as "ancora".
            lower.contains("!") || lower.contains("subito") || lower.contains("ora") -> 0.8f
            lower.contains("per favore") -> 0.3f
            type == IntentionType.WARNING -> 0.9f
            type == IntentionType.COMMAND -> 0.7f
            else -> 0.5f
        }

        // Example with a fresh profile: "attacca subito" is a COMMAND with confidence 0.85 x 0.4 =
        // 0.34, urgency 0.8 from "subito", and target last_entity because "subito" contains "it".
        return Intention(type, target, urgency, calibratedConfidence)
    }

    /**
     * Returns only a label. The two reference cases are markers, and nothing is resolved here;
     * resolveReferences does that separately.
     */
    private fun extractTarget(message: String): String? {
        val lower = message.lowercase()

        // Cerca riferimenti a oggetti/persone
        return when {
            // Order matters: a message that names pikachu returns "pikachu" even if it also
            // contains a pronoun.
            lower.contains("pikachu") -> "pikachu"
            lower.contains("trainer") || lower.contains("allenatore") -> "trainer"
            REFERENCE_QUELLO_REGEX.containsMatchIn(lower) -> "last_mentioned"
            REFERENCE_PRONOUN_REGEX.containsMatchIn(lower) -> "last_entity"
            else -> null
        }
    }

    // ==================== RILEVAMENTO EMOZIONE ====================

    private fun detectEmotion(profile: ComprehensionProfile, message: String): EmotionalTone {
        // Each category gets fixed amounts. Happy, sad and angry each have a second 0.1 signal and
        // can reach 0.4, while scared, love and surprised stop at 0.3 and curious at 0.2.
        val lower       = message.lowercase()
        val emotions    = mutableMapOf<String, Float>()

        // Indicatori emotivi
        if (JOY_REGEX.containsMatchIn(lower)) {
            emotions["happy"] = (emotions["happy"] ?: 0f) + 0.3f
        }
        // The 0.1 happy bonus needs at least one "!" and no match of JOY_NEGATIVE_REGEX anywhere
        // in the text.
        if (lower.contains("!") && JOY_NEGATIVE_REGEX.containsMatchIn(lower).not()) {
            emotions["happy"] = (emotions["happy"] ?: 0f) + 0.1f
        }

        if (SADNESS_REGEX.containsMatchIn(lower)) {
            emotions["sad"] = (emotions["sad"] ?: 0f) + 0.3f
        }
        if (lower.contains("...")) {
            emotions["sad"] = (emotions["sad"] ?: 0f) + 0.1f
        }

        if (ANGER_REGEX.containsMatchIn(lower)) {
            emotions["angry"] = (emotions["angry"] ?: 0f) + 0.3f
        }
        // Needs more than two, so "!!!" adds anger but "!!" does not. The same exclamation marks
        // can also have added 0.1 to happy above.
        if (lower.count { it == '!' } > 2) {
            emotions["angry"] = (emotions["angry"] ?: 0f) + 0.1f
        }

        if (FEAR_REGEX.containsMatchIn(lower)) {
            emotions["scared"] = (emotions["scared"] ?: 0f) + 0.3f
        }

        if (LOVE_REGEX.containsMatchIn(lower)) {
            emotions["love"] = (emotions["love"] ?: 0f) + 0.3f
        }

        if (SURPRISE_REGEX.containsMatchIn(lower)) {
            emotions["surprised"] = (emotions["surprised"] ?: 0f) + 0.3f
        }

        if (lower.contains("?") || CURIOSITY_REGEX.containsMatchIn(lower)) {
            emotions["curious"] = (emotions["curious"] ?: 0f) + 0.2f
        }

        // Trova emozione dominante
        val primary     = emotions.maxByOrNull { it.value }
        val primaryEmo  = primary?.key ?: "neutral"
        // With no match the tone is neutral at 0.3, which does not pass the > 0.3 test in
        // generateContextAwareResponse.
        val intensity   = primary?.value ?: 0.3f

        // Trova emozione secondaria
        val secondary   = emotions.entries
            .filter { it.key != primaryEmo }
            .maxByOrNull { it.value }
            ?.key

        return EmotionalTone(
            primary     = primaryEmo,
            intensity   = intensity.coerceIn(0f, 1f),
            secondary   = secondary
        )
    }

    // ==================== RILEVAMENTO IMPLICITO ====================

    private fun detectImplicit(
        profile: ComprehensionProfile,
        pokemonId: String,
        message: String
    ): List<String> {
        val implicit    = mutableListOf<String>()
        val lower       = message.lowercase()
        val discourse   = getDiscourse(pokemonId)

        // Patterns impliciti
        when {
            // "Sono stanco" implica "fermiamoci"
            listOf("stanco", "riposo", "tired", "rest", "exhausted").any { lower.contains(it) } ->
                implicit.add("Il trainer potrebbe voler fermarsi")

            // "Ho fame" implica bisogni di cibo
            listOf("fame", "mangiare", "hungry", "eat", "starving").any { lower.contains(it) } ->
                implicit.add("Il trainer ha bisogno di cibo")

            // "Fa tardi" implica fretta
            listOf("tardi", "ora", "late", "hurry", "gotta go").any { lower.contains(it) } ->
                implicit.add("Il trainer potrebbe avere fretta")

            // "E' bello" apprezza qualcosa
            listOf("bello", "beautiful", "nice", "cool", "pretty").any { lower.contains(it) } &&
            discourse.currentTopic != null ->
                implicit.add("Apprezzamento per ${discourse.currentTopic}")
        }

        // Controlla se risponde a una domanda pendente
        if (discourse.pendingQuestions.isNotEmpty() && !lower.contains("?")) {
            // The keyword hints above add at most one entry, since the when stops at its first
            // true branch; this note is added on top. The "?" test means a question just stored by
            // updateDiscourseState is never offered as its own answer.
            implicit.add("Potrebbe essere una risposta a: ${discourse.pendingQuestions.lastOrNull()}")
        }

        // Filtra per comprensione implicita
        return if (Random.nextFloat() < profile.implicitUnderstanding) {
            // One random draw keeps or drops the whole list, with keep chance
            // implicitUnderstanding (0.3 for a fresh profile).
            implicit
        } else {
            emptyList()
        }
    }

    // ==================== RILEVAMENTO SARCASMO ====================

    private fun detectSarcasm(
        profile: ComprehensionProfile,
        message: String,
        emotion: EmotionalTone
    ): Boolean {
        val lower = message.lowercase()

        // Indicatori di sarcasmo
        val sarcasmIndicators = listOf(
            // Contrasto tra parole positive e tono
            lower.contains("certo") && lower.contains("..."),
            lower.contains("ma dai") || lower.contains("ma va"),

            // Esagerazione
            lower.contains("ovviamente") && emotion.primary == "angry",
            lower.contains("grande") && lower.contains("..."),

            // Sarcasmo soft
            lower.contains("bellissimo") && emotion.primary == "sad",

            // Indicatori testuali
            ELONGATION_REGEX.containsMatchIn(lower) // parole allungate
        )

        // At least two of the six indicators must hold. For example, "certo... grande..." meets
        // both "..." pairings.
        val sarcasmCount = sarcasmIndicators.count { it }
        // Even then the result is kept only with chance sarcasmDetection (0.2 for a fresh
        // profile), and generateContextAwareResponse also needs sarcasmDetection above 0.5 before
        // it answers sarcasm.
        val isSarcastic = sarcasmCount >= 2

        // Filtra per capacità di rilevamento sarcasmo
        return isSarcastic && Random.nextFloat() < profile.sarcasmDetection
    }

    // ==================== RISOLUZIONE RIFERIMENTI ====================

    private fun resolveReferences(
        profile: ComprehensionProfile,
        pokemonId: String,
        message: String
    ): Map<String, String> {
        // Random.nextFloat() lies in [0, 1), so with referenceResolution at 0.3 about 70% of calls
        // return an empty map without looking at the message.
        if (Random.nextFloat() > profile.referenceResolution) return emptyMap()

        val references  = mutableMapOf<String, String>()
        // Only the location entry of tracking is read here.
        val tracking    = referenceTracking.getOrPut(pokemonId) { mutableMapOf() }
        val discourse   = getDiscourse(pokemonId)

        val lower = message.lowercase()

        // Risolvi pronomi comuni
        if (lower.contains("quello") || lower.contains("quella")) {
            // This may be an object that updateDiscourseState has just taken from this same
            // message.
            discourse.lastMentionedEntities["object"]?.let {
                references["quello/a"] = it
            }
        }

        if (lower.contains("lui") || lower.contains("lei")) {
            discourse.lastMentionedEntities["person"]?.let {
                references["lui/lei"] = it
            }
        }

        // These are substring tests, so "qua" also matches inside words such as "quando".
        if (lower.contains("qui") || lower.contains("qua")) {
            tracking["location"]?.let {
                references["qui/qua"] = it
            }
        }

        if (lower.contains("questo") || lower.contains("questa")) {
            // Gives the topic label, such as "battle", rather than the words the player used.
            discourse.currentTopic?.let {
                references["questo/a"] = it
            }
        }

        // Keys are fixed Italian pronoun labels. The map is empty when no pronoun appears or
        // nothing is stored for it.
        return references
    }

    // ==================== AGGIORNAMENTO STATO DISCORSO ====================

    private fun updateDiscourseState(
        pokemonId: String,
        playerName: String,
        message: String,
        context: Map<String, Any>,
        preComputedEmotion: EmotionalTone? = null
    ) {
        // preComputedEmotion lets analyzeMessage reuse its result; without it the emotion is
        // detected again here.
        val discourse   = getDiscourse(pokemonId)
        val lower       = message.lowercase()

        // Incrementa turno
        discourse.speakerTurn++
        discourse.lastUpdateTime = System.currentTimeMillis()

        // Aggiorna topic
        val newTopic = extractTopic(message)
        // The old topic moves to history only when the topic changes, so repeating the same topic
        // does not fill the history.
        if (newTopic != null && newTopic != discourse.currentTopic) {
            discourse.currentTopic?.let { discourse.topicHistory.add(it) }
            discourse.currentTopic = newTopic

            // Limita storico topic
            if (discourse.topicHistory.size > 20) {
                // At most one item is added per call, so removing one item keeps the history at
                // 20.
                discourse.topicHistory.removeAt(0)
            }
        }

        // Traccia domande
        if (lower.contains("?")) {
            // Stores the full original message; only the 5 most recent are kept.
            discourse.pendingQuestions.add(message)
            if (discourse.pendingQuestions.size > 5) {
                discourse.pendingQuestions.removeAt(0)
            }
        }

        // Estrai entità citate
        val entities = extractEntities(message)
        entities.forEach { (type, entity) ->
            discourse.lastMentionedEntities[type] = entity
        }

        // Aggiorna umore conversazione (riusa emotion se fornite, altrimenti rileva)
        val emotion = preComputedEmotion ?: detectEmotion(getProfile(pokemonId), message)
        // The mood simply follows the last message's primary emotion, with no smoothing.
        discourse.conversationMood = emotion.primary

        // Aggiorna fatti stabiliti
        if (!lower.contains("?") && !lower.contains("forse") && !lower.contains("magari")) {
            // Any message without "?", "forse" or "magari" counts as a fact, cut to 100
            // characters, and only the last 10 are kept.
            discourse.establishedFacts.add(message.take(100))
            if (discourse.establishedFacts.size > 10) {
                discourse.establishedFacts.removeAt(0)
            }
        }
    }

    private fun extractTopic(message: String): String? {
        val lower = message.lowercase()

        // The first topic pattern that matches wins, in the listed order, so at most one topic is
        // returned.
        return when {
            TOPIC_BATTLE_REGEX.containsMatchIn(lower) -> "battle"
            TOPIC_FOOD_REGEX.containsMatchIn(lower) -> "food"
            TOPIC_EVOLUTION_REGEX.containsMatchIn(lower) -> "evolution"
            TOPIC_TRAINING_REGEX.containsMatchIn(lower) -> "training"
            TOPIC_FRIENDSHIP_REGEX.containsMatchIn(lower) -> "friendship"
            TOPIC_HOME_REGEX.containsMatchIn(lower) -> "home"
            TOPIC_ADVENTURE_REGEX.containsMatchIn(lower) -> "adventure"
            else -> null
        }
    }

    /**
     * Each type keeps only its first match in the message, so at most three entries come back.
     */
    private fun extractEntities(message: String): Map<String, String> {
        val entities    = mutableMapOf<String, String>()
        val lower       = message.lowercase()

        // Pokemon
        ENTITY_POKEMON_REGEX.find(lower)?.let {
            entities["pokemon"] = it.value
        }

        // Luoghi
        ENTITY_LOCATION_REGEX.find(lower)?.let {
            entities["location"] = it.value
        }

        // Oggetti
        ENTITY_OBJECT_REGEX.find(lower)?.let {
            entities["object"] = it.value
        }

        return entities
    }

    // ==================== APPRENDIMENTO ====================

    private fun learnFromMessage(
        pokemonId: String,
        playerName: String,
        message: String,
        context: Map<String, Any>
    ) {
        // Apprendi stile comunicazione giocatore
        learnCommunicationStyle(playerName, message)

        // Apprendi significati contestuali
        learnContextualMeanings(pokemonId, message, context)

        // Aggiorna tracking riferimenti
        updateReferenceTracking(pokemonId, message, context)
    }

    private fun learnCommunicationStyle(playerName: String, message: String) {
        // getOrPut runs before the size check, so the current player's entry already exists and is
        // left out of the eviction.
        val style = playerCommunicationPatterns.getOrPut(playerName) { CommunicationStyle() }

        // Limita il numero di player patterns
        if (playerCommunicationPatterns.size > 200) {
            // Once the map holds more than 200 players, up to 40 others are dropped in the map's
            // iteration order, which does not follow age or use; 201 entries shrink to 161.
            playerCommunicationPatterns.keys.filter { it != playerName }.take(40).forEach {
                playerCommunicationPatterns.remove(it)
            }
        }

        val lower = message.lowercase()

        // Rileva slang
        style.usesSlang = style.usesSlang || SLANG_REGEX.containsMatchIn(lower)

        // Rileva emoji
        style.usesEmoji = style.usesEmoji || EMOJI_REGEX.containsMatchIn(message)

        // Aggiorna livello formalità
        val formal = FORMAL_REGEX.containsMatchIn(lower)
        // usesSlang and usesEmoji above are only ever OR-ed with new hits, so they never turn back
        // to false.
        val informal = INFORMAL_REGEX.containsMatchIn(lower)
        if (formal) style.formalityLevel = (style.formalityLevel + 0.02f)
        if (informal) style.formalityLevel = (style.formalityLevel - 0.02f)
        style.formalityLevel = style.formalityLevel.coerceIn(0f, 1f)

        // Aggiorna verbosità
        val wordCount = message.length
        // A moving average over the message length in characters. Each message weighs 10% and
        // pulls toward length/100, so a 200-character message moves 0.5 to 0.45 + 0.2 = 0.65, and
        // a steady 50-character style settles near 0.5.
        style.verbosity = style.verbosity * 0.9f + (wordCount / 100f) * 0.1f
        style.verbosity = style.verbosity.coerceIn(0f, 1f)

        // Aggiorna directness: aumenta con imperativi/comandi diretti, diminuisce con gli altri messaggi
        val isDirect = DIRECT_REGEX.matches(lower)
        // A direct message adds 0.02 and any other subtracts 0.01, so one direct message in every
        // three holds the level steady.
        if (isDirect) {
            // Messaggi con imperativi ("fai", "vai", "usa") aumentano directness
            style.directness = style.directness + 0.02f
        } else {
            // Gli altri messaggi diminuiscono leggermente directness
            style.directness = style.directness - 0.01f
        }
        style.directness = style.directness.coerceIn(0f, 1f)

        // Traccia topic preferiti
        extractTopic(message)?.let { style.preferredTopics.add(it) }

        // Traccia pattern di messaggio
        val pattern = categorizeMessagePattern(message)
        // Counts each category from categorizeMessagePattern with no limit or decay.
        style.messagePatterns[pattern] = (style.messagePatterns[pattern] ?: 0) + 1

        // Apprendi frasi comuni
        if (message.length in 5..50 && !style.commonPhrases.contains(message)) {
            // Only texts of 5 to 50 characters that are not already stored are added, exact match
            // required. The 20 newest distinct phrases are kept.
            style.commonPhrases.add(message)
            if (style.commonPhrases.size > 20) {
                style.commonPhrases.removeAt(0)
            }
        }
    }

    private fun categorizeMessagePattern(message: String): String {
        val lower = message.lowercase()
        // Checked in order, so a greeting ending in "!" counts as an exclamation and a short
        // question as a question. The 10 and 100 limits count characters.
        return when {
            lower.endsWith("?") -> "question"
            lower.endsWith("!") -> "exclamation"
            lower.matches(GREETING_PATTERN_REGEX) -> "greeting"
            lower.length < 10 -> "short"
            lower.length > 100 -> "long"
            else -> "normal"
        }
    }

    private fun learnContextualMeanings(
        pokemonId: String,
        message: String,
        context: Map<String, Any>
    ) {
        // The word map is per Pokemon, while the communication style learned in the same call is
        // per player.
        val meanings    = learnedMeanings.getOrPut(pokemonId) { mutableMapOf() }

        // Estrai parole chiave per apprendimento
        val words = message.split(" ")
            .filter { it.length > 3 }
            .map { it.lowercase() }

        // Words come from splitting on single spaces and keeping tokens longer than 3 characters,
        // punctuation included, so "ciao!" and "ciao" become separate entries.
        for (word in words) {
            val entry = meanings.getOrPut(word) { SemanticEntry(word) }

            // The whole game context is flattened into one key such as "biome=forest,time=day",
            // cut at 100 characters. Its order follows the caller's map, so the same values in a
            // different order form a different context.
            val contextStr = context.entries.joinToString(",") { "${it.key}=${it.value}" }.take(100)

            val existingMeaning = entry.meanings.find { it.context == contextStr }
            if (existingMeaning != null) {
                existingMeaning.frequency++
                existingMeaning.confidence = (existingMeaning.confidence + 0.05f).coerceAtMost(1f)
            } else {
                // Limita il numero di meanings per entry
                if (entry.meanings.size >= 10) {
                    // With 10 contexts already stored, the lowest-scoring existing one is dropped
                    // so the list is back to 10 after the new context is added, whatever the new
                    // one's score.
                    val weakest = entry.meanings.minByOrNull { it.frequency * it.confidence }
                    if (weakest != null) {
                        entry.meanings.remove(weakest)
                    }
                }
                entry.meanings.add(MeaningContext(word, contextStr))
            }

            // Aggiorna primary meaning
            val strongest = entry.meanings.maxByOrNull { it.frequency * it.confidence }
            // Recomputed on every hit, so the primary can switch as soon as another context
            // overtakes it.
            entry.primaryMeaning = strongest?.meaning
        }

        // Limita il numero di entries nel map meanings
        if (meanings.size > 500) {
            // Evicts one word per call, the one whose best context scores lowest. A message that
            // adds several new words can therefore leave the map above 500.
            val weakest = meanings.entries.minByOrNull { (_, v) ->
                v.meanings.maxOfOrNull { it.frequency * it.confidence } ?: 0f
            }
            if (weakest != null) {
                meanings.remove(weakest.key)
            }
        }
    }

    private fun updateReferenceTracking(
        pokemonId: String,
        message: String,
        context: Map<String, Any>
    ) {
        // Only the biome, time and weather keys are read from the context, each turned into text
        // with toString; other keys are ignored.
        val tracking = referenceTracking.getOrPut(pokemonId) { mutableMapOf() }

        // Traccia ultima location (bioma)
        context["biome"]?.toString()?.let {
            tracking["location"] = it
        }

        // Traccia altri riferimenti contestuali
        context["time"]?.toString()?.let {
            tracking["time"] = it
        }
        context["weather"]?.toString()?.let {
            tracking["weather"] = it
        }

        // Traccia entità menzionate
        extractEntities(message).forEach { (type, value) ->
            tracking[type] = value
        }
    }

    // ==================== MIGLIORAMENTI ====================

    private fun improveComprehension(pokemonId: String) {
        val profile = getProfile(pokemonId)

        // Migliora ogni 5 analisi
        if (profile.totalAnalyzed % 5 == 0L) {
            // Each step closes 0.5% of the gap to 1, so literalUnderstanding goes from 0.7 to
            // 0.7015 on the fifth analysis. Sarcasm and nuance use half that rate, and each
            // ability has its own ceiling between 0.8 and 0.99.
            val improvementRate = 0.005f

            profile.literalUnderstanding = (profile.literalUnderstanding + improvementRate * (1f - profile.literalUnderstanding)).coerceAtMost(0.99f)
            profile.implicitUnderstanding = (profile.implicitUnderstanding + improvementRate * (1f - profile.implicitUnderstanding)).coerceAtMost(0.9f)
            profile.emotionalReading = (profile.emotionalReading + improvementRate * (1f - profile.emotionalReading)).coerceAtMost(0.95f)
            // This value scales Intention.confidence. Passing the > 0.7 reply threshold with a
            // 0.9-score pattern needs it above about 0.78, which takes about a thousand analyses
            // from 0.4.
            profile.intentionDetection = (profile.intentionDetection + improvementRate * (1f - profile.intentionDetection)).coerceAtMost(0.95f)
            // At half rate, going from 0.2 to above the 0.5 that generateContextAwareResponse
            // needs for sarcasm takes 188 steps, about 940 analyses.
            profile.sarcasmDetection = (profile.sarcasmDetection + improvementRate * 0.5f * (1f - profile.sarcasmDetection)).coerceAtMost(0.8f)
            profile.contextualAwareness = (profile.contextualAwareness + improvementRate * (1f - profile.contextualAwareness)).coerceAtMost(0.95f)
            profile.referenceResolution = (profile.referenceResolution + improvementRate * (1f - profile.referenceResolution)).coerceAtMost(0.9f)
            profile.nuanceAppreciation = (profile.nuanceAppreciation + improvementRate * 0.5f * (1f - profile.nuanceAppreciation)).coerceAtMost(0.85f)
        }
    }

    private fun calculateConfidence(profile: ComprehensionProfile): Float {
        // The weights sum to 1, so the score stays in 0..1. A fresh profile gives 0.7x0.2 +
        // 0.4x0.3 + 0.5x0.2 + 0.5x0.3 = 0.51. Implicit, sarcasm, reference and nuance abilities
        // play no part.
        return profile.literalUnderstanding * 0.2f +
               profile.intentionDetection * 0.3f +
               profile.emotionalReading * 0.2f +
               profile.contextualAwareness * 0.3f
    }

    // ==================== GENERAZIONE RISPOSTA CONTESTUALE ====================

    fun generateContextAwareResponse(
        pokemonId: String,
        playerName: String,
        understanding: MessageUnderstanding,
        nature: String
    ): String? {
        val profile     = getProfile(pokemonId)
        val discourse   = getDiscourse(pokemonId)
        // Null when this player has never been analysed or was trimmed; respondToIntention then
        // assumes formality 0.5.
        val playerStyle = playerCommunicationPatterns[playerName]

        // Genera risposta basata sulla comprensione
        return when {
            // Risposta a sarcasmo rilevato
            understanding.isSarcastic && profile.sarcasmDetection > 0.5f -> {
                // A chosen branch is final. If handleSarcasm returns null for the nature, the when
                // does not fall through to the emotion or intention branches.
                handleSarcasm(nature, understanding)
            }

            // Risposta a emozione forte: a keyword plus its punctuation, the most detectEmotion scores
            understanding.emotionalTone.intensity > 0.3f -> {
                // The same rule applies: when respondToEmotion has no line for this tone, null is
                // returned without trying the intention branch.
                respondToEmotion(nature, understanding.emotionalTone)
            }

            // Risposta a intenzione chiara
            understanding.detectedIntention.confidence > 0.7f -> {
                // Reached only when the tone is 0.3 or weaker. The confidence already includes the
                // profile scaling from detectIntention.
                respondToIntention(nature, understanding.detectedIntention, playerStyle)
            }

            // Continuazione discorso
            discourse.currentTopic != null && Random.nextFloat() < profile.contextualAwareness -> {
                // The only branch that draws a random number, with chance contextualAwareness (0.5
                // for a fresh profile).
                useDiscourseContext(nature, discourse)
            }

            else -> null
        }
    }

    private fun handleSarcasm(nature: String, understanding: MessageUnderstanding): String? {
        // Only the jolly, naive and sassy natures, matched case-insensitively, get a reply.
        // random() picks one line from what Lang.tList returns.
        return when (nature.lowercase()) {
            "jolly" -> Lang.tList(
                listOf("Hehe, bello scherzo!", "Questa me la segno!", "Anche io posso essere sarcastico!"),
                listOf("Hehe, nice joke!", "I'm writing that one down!", "I can be sarcastic too!")
            ).random()
            "naive" -> Lang.tList(
                listOf("Aspetta... stavi scherzando?", "Oh! Era una battuta!", "Non capisco... ma ok!"),
                listOf("Wait... were you joking?", "Oh! That was a joke!", "I don't get it... but ok!")
            ).random()
            "sassy" -> Lang.tList(
                listOf("Ho capito il sarcasmo, sai?", "Molto spiritoso... *occhi al cielo*", "Ahah, certo certo..."),
                listOf("I got the sarcasm, you know?", "Very funny... *eye roll*", "Ahah, sure sure...")
            ).random()
            else -> null
        }
    }

    private fun respondToEmotion(nature: String, emotion: EmotionalTone): String? {
        // Chooses only by the primary emotion; surprised, curious, love and neutral give null.
        return when (emotion.primary) {
            "sad" -> when (nature.lowercase()) {
                "calm" -> Lang.t("Capisco... a volte è difficile.", "I understand... sometimes it's hard.")
                "jolly" -> Lang.t("Ehi, non essere triste! Posso aiutare?", "Hey, don't be sad! Can I help?")
                "brave" -> Lang.t("Coraggio! Sono qui per te!", "Cheer up! I'm here for you!")
                else -> Lang.t("Mi dispiace... *si avvicina*", "I'm sorry... *moves closer*")
            }
            "angry" -> when (nature.lowercase()) {
                "calm" -> Lang.t("Capisco la tua frustrazione...", "I understand your frustration...")
                "timid" -> Lang.t("*si ritrae un po'* Cosa... cosa è successo?", "*backs away a bit* What... what happened?")
                "brave" -> Lang.t("Cosa ti ha fatto arrabbiare? Posso aiutare!", "What made you angry? I can help!")
                else -> Lang.t("Vedo che sei arrabbiato...", "I can see you're angry...")
            }
            "scared" -> when {
                nature.lowercase() == "brave" -> Lang.t("Non temere! Ti proteggerò!", "Don't be afraid! I'll protect you!")
                nature.lowercase() == "calm" -> Lang.t("Respira... andrà tutto bene.", "Breathe... everything will be fine.")
                else -> Lang.t("Anche a me fa un po' paura...", "I'm a bit scared too...")
            }
            "happy" -> when {
                nature.lowercase() == "jolly" -> Lang.t("La tua felicità è contagiosa!", "Your happiness is contagious!")
                nature.lowercase() == "calm" -> Lang.t("È bello vederti sereno.", "It's nice to see you happy.")
                else -> Lang.t("Sono contento che tu sia felice!", "I'm glad you're happy!")
            }
            else -> null
        }
    }

    private fun respondToIntention(nature: String, intention: Intention, playerStyle: CommunicationStyle?): String? {
        // Without a stored style the formality is 0.5, below the 0.6 cutoff, so the casual
        // wordings are used.
        val formal = playerStyle?.formalityLevel ?: 0.5f

        return when (intention.type) {
            IntentionType.GREETING -> null

            IntentionType.QUESTION -> {
                if (formal > 0.6f) {
                    Lang.t("Una domanda interessante...", "An interesting question...")
                } else {
                    Lang.t("Hmm, fammi pensare...", "Hmm, let me think...")
                }
            }

            IntentionType.COMMAND -> {
                // detectIntention gives a COMMAND an urgency of exactly 0.7 by default, which is
                // not above 0.7. "Subito!" therefore needs "!", "subito" or "ora" in the message
                // (urgency 0.8), and "per favore" (0.3) never gets it.
                if (intention.urgency > 0.7f) {
                    Lang.t("Subito!", "Right away!")
                } else if (formal > 0.6f) {
                    Lang.t("Certamente, come desideri.", "Certainly, as you wish.")
                } else {
                    Lang.t("Ok, ci penso io!", "Ok, I'm on it!")
                }
            }

            // Sassy refuses unless the player's formality is above 0.6.
            IntentionType.REQUEST -> when (nature.lowercase()) {
                "sassy" -> if (formal > 0.6f) Lang.t("Vedrò cosa posso fare.", "I'll see what I can do.") else Lang.t("E perché dovrei?", "And why should I?")
                "jolly" -> Lang.t("Certo! Con piacere!", "Sure! With pleasure!")
                else -> Lang.t("Farò del mio meglio!", "I'll do my best!")
            }

            IntentionType.PRAISE -> when (nature.lowercase()) {
                "modest" -> Lang.t("*arrossisce* G-grazie...", "*blushes* T-thanks...")
                "sassy" -> Lang.t("Finalmente qualcuno che riconosce il mio valore!", "Finally someone who recognizes my worth!")
                "jolly" -> Lang.t("Grazie grazie! Sei il migliore!", "Thanks thanks! You're the best!")
                else -> Lang.t("Grazie mille!", "Thank you so much!")
            }

            IntentionType.AFFECTION -> Lang.t("Ti voglio bene anche io!", "I love you too!")

            IntentionType.ENCOURAGEMENT -> Lang.t("Ce la metterò tutta!", "I'll give it my all!")

            else -> null
        }
    }

    private fun useDiscourseContext(nature: String, discourse: DiscourseState): String? {
        // Only five topic labels have a line; any other label returns null.
        val topic = discourse.currentTopic ?: return null

        return when (topic) {
            "adventure" -> Lang.t("L'avventura mi chiama!", "Adventure is calling!")
            "battle" -> Lang.t("Parlando di battaglie...", "Speaking of battles...")
            "friendship" -> Lang.t("Gli amici sono importanti...", "Friends are important...")
            "food" -> Lang.t("Mmm, il cibo! Uno dei miei argomenti preferiti!", "Mmm, food! One of my favorite topics!")
            "training" -> Lang.t("L'allenamento rende più forti!", "Training makes you stronger!")
            else -> null
        }
    }

    // ==================== ADATTAMENTO AL GIOCATORE ====================

    fun adaptToPlayerStyle(
        playerName: String,
        response: String
    ): String {
        // A player never analysed, or trimmed from the map, gets the response unchanged.
        val style = playerCommunicationPatterns[playerName] ?: return response

        // formalityLevel starts at 0.5 and moves 0.02 per message, so about ten more informal than
        // formal messages are needed before the casual rewrite applies. The replacements are
        // case-sensitive substring swaps over both languages' phrasings.
        var adapted = response

        // Adatta formalità
        if (style.formalityLevel < 0.3f) {
            // Giocatore casual, rendi la risposta più casual
            adapted = adapted
                .replace("Certamente", "Ok")
                .replace("Prego", Lang.t("Niente", "No problem"))
                .replace("per favore", "dai")
                .replace("Certainly", "Ok")
                .replace("You're welcome", "No problem")
                .replace("please", "c'mon")
        }

        // Adatta emoji
        if (style.usesEmoji && Random.nextFloat() < 0.3f) {
            // Applied with a 30% chance per call, and only for players who have ever sent an
            // emoji.
            adapted = adapted + " \uD83D\uDE0A"
        }

        return adapted
    }

    // ==================== REPORT ====================

    fun getComprehensionReport(pokemonId: String): String {
        // For an unknown id this creates a default profile and discourse, because getProfile and
        // getDiscourse insert on a miss.
        val profile     = getProfile(pokemonId)
        val discourse   = getDiscourse(pokemonId)

        return buildString {
            appendLine("\u2550".repeat(39))
            appendLine("   DEEP UNDERSTANDING - $pokemonId")
            appendLine("\u2550".repeat(39))
            appendLine()
            appendLine("\uD83D\uDCD6 COMPREHENSION ABILITIES")
            // Percentages are cut by toInt, so 0.7015 shows as 70%.
            appendLine("   Literal: ${(profile.literalUnderstanding * 100).toInt()}%")
            appendLine("   Implicit: ${(profile.implicitUnderstanding * 100).toInt()}%")
            appendLine("   Emotional: ${(profile.emotionalReading * 100).toInt()}%")
            appendLine("   Intention: ${(profile.intentionDetection * 100).toInt()}%")
            appendLine("   Sarcasm: ${(profile.sarcasmDetection * 100).toInt()}%")
            appendLine("   Context: ${(profile.contextualAwareness * 100).toInt()}%")
            appendLine("   Reference: ${(profile.referenceResolution * 100).toInt()}%")
            appendLine("   Nuance: ${(profile.nuanceAppreciation * 100).toInt()}%")
            appendLine()
            appendLine("\uD83D\uDCAC DISCOURSE STATE")
            appendLine("   Current Topic: ${discourse.currentTopic ?: "none"}")
            appendLine("   Conversation Mood: ${discourse.conversationMood}")
            appendLine("   Speaker Turns: ${discourse.speakerTurn}")
            appendLine("   Pending Questions: ${discourse.pendingQuestions.size}")
            appendLine("   Topic History: ${discourse.topicHistory.size}")
            appendLine()
            appendLine("\uD83D\uDCCA STATISTICS")
            appendLine("   Messages Analyzed: ${profile.totalAnalyzed}")
            appendLine("\u2550".repeat(39))
        }
    }

    // ==================== HELPERS ====================

    private fun getProfile(pokemonId: String): ComprehensionProfile {
        // Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so concurrent first calls for one
        // id end up sharing a single stored profile.
        return understandingProfile.getOrPut(pokemonId) { ComprehensionProfile() }
    }

    private fun getDiscourse(pokemonId: String): DiscourseState {
        return discourseMemory.getOrPut(pokemonId) { DiscourseState() }
    }

    /**
     * Clears all per-Pokemon state but leaves player styles, which are keyed by player name and
     * cleared by resetPlayerPatterns.
     */
    fun reset(pokemonId: String) {
        understandingProfile.remove(pokemonId)
        discourseMemory.remove(pokemonId)
        learnedMeanings.remove(pokemonId)
        referenceTracking.remove(pokemonId)
    }

    fun resetPlayerPatterns(playerName: String) {
        playerCommunicationPatterns.remove(playerName)
    }

    // ==================== PERSISTENZA ====================

    fun saveData() {
        try {
            saveFile.parentFile?.mkdirs()
            // The maps are copied into HashMaps before serializing, and each Pokemon's word map is
            // copied too, while the entry objects inside are shared.
            val data = DeepUnderstandingData(
                playerCommunicationPatterns = HashMap(playerCommunicationPatterns),
                learnedMeanings = HashMap(learnedMeanings.mapValues { HashMap(it.value) })
            )
            // The JSON goes to a .tmp file first and is then moved over the save, so the old file
            // is replaced only after the full text has been written.
            val tmpFile = File(saveFile.path + ".tmp")
            tmpFile.writeText(gson.toJson(data))
            Files.move(tmpFile.toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        } catch (e: Exception) {
            // Failures are printed and swallowed; callers are not told that the save failed.
            println("[CRZbrain] DeepUnderstanding: errore salvataggio: ${e.message}")
        }
    }

    fun loadData() {
        try {
            if (!saveFile.exists()) return
            val loaded: DeepUnderstandingData = gson.fromJson(
                saveFile.readText(),
                object : TypeToken<DeepUnderstandingData>() {}.type
            )
            // Loaded entries are merged into the current maps, replacing entries with the same key
            // and keeping others already in memory.
            loaded.playerCommunicationPatterns.forEach { (k, v) ->
                playerCommunicationPatterns[k] = v
            }
            // Each loaded word map is wrapped in a ConcurrentHashMap before it is stored.
            loaded.learnedMeanings.forEach { (k, v) ->
                learnedMeanings[k] = ConcurrentHashMap(v)
            }
            println("[CRZbrain] DeepUnderstanding: caricati ${playerCommunicationPatterns.size} player patterns, ${learnedMeanings.size} Pokemon meanings")
        } catch (e: Exception) {
            println("[CRZbrain] DeepUnderstanding: errore caricamento: ${e.message}")
            // On any read or parse error the message is printed, the file is handed to copyAside,
            // and loading stops.
            saveFile.copyAside()
        }
    }

    /**
     * The snapshot shape written by saveData and read by loadData: player styles by name, and
     * learned word entries by Pokemon id and then word.
     */
    data class DeepUnderstandingData(
        val playerCommunicationPatterns: Map<String, CommunicationStyle> = emptyMap(),
        val learnedMeanings: Map<String, Map<String, SemanticEntry>> = emptyMap()
    )
}
