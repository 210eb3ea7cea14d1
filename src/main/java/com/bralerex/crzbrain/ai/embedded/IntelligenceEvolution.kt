package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton holding per-Pokemon state in ConcurrentHashMaps keyed by pokemonId, so lookups and
 * inserts are safe across threads; the profile objects themselves have mutable fields with no
 * locking.
 */
object IntelligenceEvolution {

    // ============ STORAGE ============
    private val intelligenceLevel = ConcurrentHashMap<String, IntelligenceProfile>()
    private val knowledgeBase = ConcurrentHashMap<String, KnowledgeBase>()
    private val associativeMemory = ConcurrentHashMap<String, AssociativeNetwork>()
    private val reasoningAbility = ConcurrentHashMap<String, ReasoningEngine>()
    private val recognizedPatterns = ConcurrentHashMap<String, MutableList<RecognizedPattern>>()
    private val madeInferences = ConcurrentHashMap<String, MutableList<Inference>>()
    private val learningStats = ConcurrentHashMap<String, LearningStatistics>()

    // ============ PATTERN CONSTANTS ============
    private val POSITIVE_EMOTION_REGEX = Regex("felice|contento|gioia|evviva|yes|sì")
    /**
     * The \b word boundaries keep "no" and "male" from matching inside longer words such as "nome"
     * or "maledetto"; the other patterns have no boundaries and match substrings.
     */
    private val NEGATIVE_EMOTION_REGEX = Regex("triste|\\bmale\\b|\\bno\\b|peccato|sigh")
    private val ANGER_EMOTION_REGEX = Regex("arrabbiato|furioso|odio|basta")
    private val FEAR_EMOTION_REGEX = Regex("paura|spaventato|aiuto|terrore")
    /**
     * A literal question mark counts as curiosity, so any question scores here even without a
     * question word.
     */
    private val CURIOSITY_EMOTION_REGEX = Regex("\\?|come|cosa|perché|quando|dove")
    private val REQUEST_ACTION_REGEX = Regex("puoi|potresti|fammi|voglio")
    private val REQUEST_INFO_REGEX = Regex("dimmi|spiegami|raccontami")
    private val REQUEST_HELP_REGEX = Regex("aiutami|aiuto|help")
    private val REQUEST_ACTIVITY_REGEX = Regex("giochiamo|andiamo|facciamo")
    private val CATEGORY_GREETINGS_REGEX = Regex("ciao|salve|hey|buon")
    private val CATEGORY_BATTLE_REGEX = Regex("battaglia|lotta|combatti")
    private val CATEGORY_FOOD_REGEX = Regex("mangia|cibo|fame|berry")
    private val CATEGORY_REST_REGEX = Regex("dormi|sonno|stanco|riposa")
    private val CATEGORY_PLAY_REGEX = Regex("gioca|divert|scherz")
    private val CATEGORY_PRAISE_REGEX = Regex("bravo|bene|ottimo|grande")
    /**
     * This shares "male" and "no" with NEGATIVE_EMOTION_REGEX, so one message can be both negative
     * emotion and criticism.
     */
    private val CATEGORY_CRITICISM_REGEX = Regex("\\bmale\\b|\\bsbagliato\\b|\\bno\\b")
    private val CATEGORY_AFFECTION_REGEX = Regex("amo|adoro|ti voglio bene")

    // ============ PROFILE ACCESS ============
    fun getProfile(pokemonId: String): IntelligenceProfile =
        intelligenceLevel.getOrPut(pokemonId) { IntelligenceProfile() }

    /**
     * getOrPut creates and stores an empty KnowledgeBase on first access, so even a read for an
     * unknown id adds an entry.
     */
    fun getKnowledge(pokemonId: String): KnowledgeBase =
        knowledgeBase.getOrPut(pokemonId) { KnowledgeBase() }

    // ============ UTILITY ============
    private val ENGLISH_CONTEXT_KEYS: Set<String> = setOf(
        "weather", "biome", "time", "season", "mood",
        "health", "hunger", "level", "nature", "species",
        "hour", "friendship", "owner",
        "location", "temperature", "light",
        "day", "night", "clear", "rain", "snow", "sunny", "cloudy",
        "plains", "forest", "desert", "ocean", "mountain", "cave", "swamp",
        "pokemon", "trainer", "morning", "afternoon", "evening",
        // Combat
        "combat", "battle", "type"
    )

    /**
     * Profilo di intelligenza di un Pokemon
     * Traccia l'evoluzione della mente artificiale
     */
    data class IntelligenceProfile(
        var iq: Float = 50f, // IQ base
        var learningSpeed: Float = 1f, // Velocità apprendimento
        var memoryRetention: Float = 0.8f, // Retentività memoria
        var patternRecognition: Float = 0.5f,
        var abstractThinking: Float = 0.3f,
        var problemSolving: Float = 0.4f,
        var creativity: Float = 0.5f,
        var emotionalIntelligence: Float = 0.5f,
        var socialIntelligence: Float = 0.5f,
        var totalExperiences: Long = 0,
        var successfulPredictions: Int = 0,
        var totalPredictions: Int = 0,
        var evolutionStage: Int = 1,
        var lastEvolution: Long = System.currentTimeMillis()
    )
}
