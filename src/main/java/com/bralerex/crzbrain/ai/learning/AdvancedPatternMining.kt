/*
 * Keeps per-id learning state built from chat messages and player actions in memory and persists
 * it as JSON under config/CRZbrain/pattern_mining. Messages are scored from word lists into a
 * valence, arousal and dominance profile cached by exact text, grouped into keyword topics per
 * pokemonId, and turned, with a detected intent, into turn sequences whose success rates are
 * tracked as running means. Player actions are split into sessions by five-minute gaps and counted
 * into previous-to-next transition tables and hour-of-day tables. predictNextAction averages those
 * two tables into a guess, and validatePrediction later scores it. loadData runs from the
 * initializer on first access, and nothing outlives the process unless saveData is called; the
 * storage maps are concurrent, but the records inside them are plain mutable objects.
 */
package com.bralerex.crzbrain.ai.learning

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.LocalDateTime
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * ═══════════════════════════════════════════════════════════════════════════════════
 * ADVANCED PATTERN MINING - Scoperta Pattern Avanzata
 * ═══════════════════════════════════════════════════════════════════════════════════
 *
 * Sistema avanzato di pattern mining che scopre automaticamente:
 * 1. ANALISI SENTIMENTALE - Riconoscimento emozioni e tono conversazione
 * 2. TOPIC MODELING - LDA-like topic discovery da conversazioni
 * 3. MARKOV CHAINS - Modelli per predire sequenze comportamentali
 * 4. BEHAVIORAL PREDICTION - Predire cosa farà il giocatore
 * 5. TEMPORAL ANALYSIS - Pattern dipendenti dal tempo
 *
 * Genera report dettagliati.
 * ═══════════════════════════════════════════════════════════════════════════════════
 */
object AdvancedPatternMining {

    /**
     * Pretty-printed output is what saveData writes to each JSON file, and the same instance
     * parses the files back in loadData.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Relative path, so it resolves against the process working directory; saveData creates it on
     * demand and loadData returns early if it is absent.
     */
    private val dataDir = File("config/CRZbrain/pattern_mining")

    // ═══════════════════════════════════════════════════════════════════════════
    // LIMITI MEMORIA
    // ═══════════════════════════════════════════════════════════════════════════

    private const val MAX_TOPICS = 50
    /**
     * Cap on ActionSequence entries per player; recordActionSequence drops the oldest sequence
     * before adding one past this size.
     */
    private const val MAX_BEHAVIOR_SEQUENCES = 100
    /**
     * Per-pokemonId cap: extractConversationalPattern stops adding new patterns at this size,
     * while recordConversationOutcome adds first and then trims the lowest-scoring ones.
     */
    private const val MAX_CONVERSATIONAL_PATTERNS = 100
    /**
     * Once the sentiment cache holds this many entries, each fresh analysis evicts the entry with
     * the smallest timestamp before inserting its own.
     */
    private const val MAX_SENTIMENT_CACHE = 500

    // ═══════════════════════════════════════════════════════════════════════════
    // ID GENERATOR - AtomicLong per garantire unicità anche sotto carico
    // ═══════════════════════════════════════════════════════════════════════════
    private val docIdCounter = AtomicLong(0)

    // ═══════════════════════════════════════════════════════════════════════════
    // COMPILED REGEX PATTERNS (thread-safe, pre-compilati per performance)
    // ═══════════════════════════════════════════════════════════════════════════

    private val WORD_SPLIT = Regex("\\W+")
    /**
     * Keeps only ASCII lowercase letters, the listed accented vowels and whitespace;
     * extractKeywords turns everything else into a space, so "l'ora" becomes "l" and "ora", and
     * both are then too short to keep.
     */
    private val KEYWORD_CLEAN_REGEX = Regex("[^a-zàèéìòù\\s]")
    /**
     * Used by sentiment analysis and keyword extraction; sentiment tokens keep attached
     * punctuation, which is how emoticons such as ":)" match the marker maps, and it also makes
     * "felice!" a different token from "felice".
     */
    private val WHITESPACE_SPLIT = Regex("\\s+")

    // ═══════════════════════════════════════════════════════════════════════════
    // SET IMMUTABILI PRE-CREATI (evita allocazioni ripetute)
    // ═══════════════════════════════════════════════════════════════════════════

    private val GRATITUDE_WORDS = setOf("grazie", "thanks")
    /**
     * These sets are checked by detectIntent against WORD_SPLIT tokens in the order gratitude,
     * apology, command, inquiry, praise, rejection, so a message holding both "grazie" and "fai"
     * is gratitude.
     */
    private val APOLOGY_WORDS = setOf("scusa", "sorry", "perdon")
    private val COMMAND_WORDS_INTENT = setOf("fai", "vai", "vieni", "dammi")
    private val INQUIRY_WORDS = setOf("dimmi", "cosa", "come", "perché", "quando", "dove")
    private val PRAISE_WORDS = setOf("bravo", "bene", "ottimo")
    private val REJECTION_WORDS = setOf("no", "basta", "smettila")

    // Pre-computed sets per sentiment analysis
    private val POSITIVE_MARKERS = mapOf(
        // Italiano
        "felice" to 0.8f, "contento" to 0.7f, "bello" to 0.6f, "fantastico" to 0.9f,
        "adoro" to 0.85f, "amo" to 0.9f, "perfetto" to 0.8f, "meraviglioso" to 0.9f,
        "wow" to 0.7f, "grande" to 0.5f, "ottimo" to 0.7f, "bravo" to 0.6f,
        "grazie" to 0.5f, "evviva" to 0.8f, "yay" to 0.7f, "super" to 0.6f,
        "stupendo" to 0.8f, "bene" to 0.4f, ":)" to 0.5f, ":d" to 0.6f,
        "haha" to 0.6f, "lol" to 0.5f, "xd" to 0.5f, "<3" to 0.7f,
        "eheh" to 0.4f,
        // English
        "happy" to 0.8f, "glad" to 0.7f, "nice" to 0.6f, "amazing" to 0.9f,
        "love" to 0.9f, "awesome" to 0.85f, "perfect" to 0.8f, "wonderful" to 0.9f,
        "great" to 0.6f, "excellent" to 0.7f, "good" to 0.4f, "thanks" to 0.5f,
        "thank" to 0.5f, "beautiful" to 0.7f, "cool" to 0.5f, "brilliant" to 0.8f,
        "fantastic" to 0.9f, "lovely" to 0.7f, "best" to 0.7f, "fun" to 0.6f,
        "cute" to 0.6f, "yes" to 0.3f
    )

    /**
     * Negative weights are added to valence as they stand; a word present in both maps would take
     * its positive weight, since analyzeSentimentAdvanced looks at the positive one first.
     */
    private val NEGATIVE_MARKERS = mapOf(
        // Italiano
        "triste" to -0.7f, "arrabbiato" to -0.8f, "odio" to -0.9f, "terribile" to -0.8f,
        "pessimo" to -0.7f, "noioso" to -0.5f, "male" to -0.5f, "brutto" to -0.6f,
        "orribile" to -0.8f, "schifo" to -0.8f, "stupido" to -0.6f, "idiota" to -0.7f,
        ":(" to -0.5f, "uff" to -0.4f, "sigh" to -0.5f, "boh" to -0.2f,
        "meh" to -0.3f, "purtroppo" to -0.4f, "ahimè" to -0.5f,
        // English
        "sad" to -0.7f, "angry" to -0.8f, "hate" to -0.9f, "terrible" to -0.8f,
        "worst" to -0.7f, "boring" to -0.5f, "bad" to -0.5f, "ugly" to -0.6f,
        "horrible" to -0.8f, "disgusting" to -0.8f, "stupid" to -0.6f, "idiot" to -0.7f,
        "awful" to -0.7f, "pathetic" to -0.6f, "annoying" to -0.5f, "disappointed" to -0.6f,
        "frustrated" to -0.6f, "useless" to -0.7f, "dumb" to -0.5f, "trash" to -0.7f,
        "sucks" to -0.7f, "lame" to -0.4f
    )

    /**
     * Counted once per distinct token, because the lookup runs over the word set; each adds 0.2 to
     * arousal and 1 to the confidence marker count.
     */
    private val INTENSIFIER_SINGLE_WORDS = setOf(
        // Italiano
        "molto", "tanto", "super", "mega", "ultra", "troppo", "davvero", "veramente",
        "assolutamente", "completamente", "incredibile", "pazzesco", "assurdo",
        // English
        "very", "really", "extremely", "incredibly", "absolutely", "totally",
        "completely", "insanely", "amazingly", "so"
    )

    /**
     * Empty, so it adds nothing; any entry would be matched as a substring of the whole lowercased
     * message rather than as a token.
     */
    private val INTENSIFIER_MULTI_WORDS = emptyList<String>()

    /**
     * Each distinct token found here adds 0.15 to dominance; some words also appear in the intent
     * sets, but detectIntent uses only its own sets.
     */
    private val DOMINANCE_COMMAND_SINGLE_WORDS = setOf(
        // Italiano
        "fai", "vai", "vieni", "smettila", "devi", "ora", "subito", "basta", "muoviti",
        "dammi", "dimmi",
        // English
        "do", "go", "come", "stop",
        "must", "now", "move", "give", "tell", "hurry", "shut"
    )

    private val DOMINANCE_COMMAND_MULTI_WORDS = emptyList<String>()

    /**
     * Each distinct token found here subtracts 0.1 from dominance.
     */
    private val UNCERTAINTY_SINGLE_WORDS = setOf(
        // Italiano
        "forse", "credo", "penso", "magari", "potrebbe", "suppongo", "probabilmente", "sembra",
        // English
        "maybe", "perhaps", "possibly", "might", "guess", "think", "suppose", "probably",
        "seems", "unsure"
    )

    /**
     * Matched as a substring of the lowercased message, adding one uncertainty per listed phrase
     * present, not one per occurrence.
     */
    private val UNCERTAINTY_MULTI_WORDS = listOf(
        "non so"
    )

    /**
     * Applied after lowercasing and after the length filter in extractKeywords, so only entries
     * longer than three characters can change the result.
     */
    private val KEYWORD_STOPWORDS = setOf(
        // Italiano
        "il", "lo", "la", "i", "gli", "le", "un", "uno", "una", "di", "a", "da", "in", "con",
        "su", "per", "tra", "fra", "e", "o", "ma", "che", "chi", "cui", "quale",
        "quanto", "questo", "quello", "suo", "loro", "mio", "tuo", "essere",
        "avere", "fare", "dire", "andare", "potere", "volere", "dovere",
        "sapere", "stare", "venire",
        // English
        "this", "that", "they", "them", "with", "from", "have", "been",
        "will", "were", "your", "what", "when", "where", "which", "would",
        "could", "should", "about", "just", "like", "some", "then", "also",
        "here", "there", "very", "only", "more", "into", "over", "such",
        "than", "other", "these", "those"
    )

    // ═══════════════════════════════════════════════════════════════════════════
    // STRUTTURE DATI
    // ═══════════════════════════════════════════════════════════════════════════

    data class SentimentProfile(
        val valence: Float,      // -1 (negativo) a 1 (positivo)
        val arousal: Float,      // 0 (calmo) a 1 (eccitato)
        val dominance: Float,    // 0 (sottomesso) a 1 (dominante)
        val emotions: Map<String, Float>,  // gioia, tristezza, rabbia, paura, ecc.
        val confidence: Float,   // confidenza analisi
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * One cluster of keywords for a pokemonId; a topic's seed keywords start at 1, each later hit
     * adds 0.1, and exemplarMessages stops growing at 10.
     */
    data class Topic(
        val id: String,
        val keywords: MutableMap<String, Float> = mutableMapOf(),  // keyword -> weight
        val exemplarMessages: MutableList<String> = mutableListOf(),
        var frequency: Int = 0
    )

    /**
     * Per-pokemonId state; documentTopics lives only in memory, since saveData writes just topics
     * and lastUpdated.
     */
    data class TopicModel(
        val topics: ConcurrentHashMap<String, Topic> = ConcurrentHashMap(),
        val documentTopics: ConcurrentHashMap<String, TopicDistribution> = ConcurrentHashMap(),
        var lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * Weights are the keyword overlap fractions from updateTopicModel, or 1 for a topic that this
     * message created.
     */
    data class TopicDistribution(
        val messageId: String,
        val topicWeights: MutableMap<String, Float> = mutableMapOf()  // topic_id -> weight
    )

    /**
     * actions and timestamps are parallel lists appended together, so index i of each describes
     * the same event; recordActionSequence never changes occurrences.
     */
    data class ActionSequence(
        val actions: MutableList<String> = mutableListOf(),
        val timestamps: MutableList<Long> = mutableListOf(),
        val context: String,
        var occurrences: Int = 1
    )

    /**
     * transitionMatrix maps a previous action to the next action to a count, and temporalPatterns
     * maps an hour of day (0 to 23) to an action to a count; both hold raw counts that
     * predictNextAction normalises.
     */
    data class PlayerBehaviorModel(
        val playerId: String,
        val actionSequences: MutableList<ActionSequence> = mutableListOf(),
        val transitionMatrix: MutableMap<String, MutableMap<String, Float>> = mutableMapOf(),
        val temporalPatterns: MutableMap<Int, MutableMap<String, Float>> = mutableMapOf(),  // hour -> action -> count
        var predictionAccuracy: Float = 0f,
        var totalPredictions: Int = 0,
        var correctPredictions: Int = 0
    )

    /**
     * successRate is a running mean of positive outcomes over frequency observations; outcome
     * keeps the value given when the pattern was first stored.
     */
    data class ConversationalPattern(
        val id: String,
        val turns: List<ConversationTurn>,
        val outcome: String,  // "positive", "negative", "neutral"
        var frequency: Int = 1,
        var successRate: Float = 0.5f
    )

    /**
     * In extractConversationalPattern, responseType is filled only for turns whose speaker is
     * exactly "pokemon".
     */
    data class ConversationTurn(
        val speaker: String,  // "player" o "pokemon"
        val intentType: String,
        val sentiment: Float,
        val topics: List<String>,
        val responseType: String?
    )

    /**
     * timeframe follows probability: above 0.7 is immediate, above 0.4 is soon, and anything else
     * is eventual.
     */
    data class BehaviorPrediction(
        val playerId: String,
        val predictedAction: String,
        val probability: Float,
        val timeframe: String,  // "immediate", "soon", "eventual"
        val basedOn: List<String>,  // pattern che hanno portato a predizione
        val timestamp: Long = System.currentTimeMillis()
    )

    // Storage - usando ConcurrentHashMap per thread-safety
    private val topicModels = ConcurrentHashMap<String, TopicModel>()
    /**
     * Keyed by playerId, while topicModels and conversationalPatterns are keyed by pokemonId;
     * reset clears only the pokemon side, and resetPlayer clears only this map.
     */
    private val playerBehaviorModels = ConcurrentHashMap<String, PlayerBehaviorModel>()
    /**
     * Inner lists are wrapped with Collections.synchronizedList everywhere this code creates or
     * loads them.
     */
    private val conversationalPatterns = ConcurrentHashMap<String, MutableList<ConversationalPattern>>()
    /**
     * Keyed by the exact message text, so messages that differ only in case or spacing are cached
     * separately.
     */
    private val sentimentCache = ConcurrentHashMap<String, SentimentProfile>()

    // Statistiche
    private var totalAnalyses = 0
    /**
     * Global counters kept beside the per-player ones; they are saved to stats.json and restored
     * by loadData, without being tied to any single model.
     */
    private var totalPredictions = 0
    private var correctPredictions = 0

    /**
     * Runs in declaration order together with the property initializers, so every property that
     * loadData touches must be declared above this block; negationWords below is needed only by
     * sentiment analysis.
     */
    init {
        loadData()
    }

    /**
     * Checked over at most the three tokens before a marker word, never after it; tokens must
     * match exactly, so "non," with a comma does not count.
     */
    private val negationWords = setOf(
        // Italiano
        "non", "no", "niente", "nessun", "nessuno", "nessuna", "mai", "neanche", "nemmeno", "né",
        // English
        "not", "no", "never", "neither", "nor", "nothing", "nobody", "none",
        "don't", "doesn't", "didn't", "won't", "wouldn't", "can't", "cannot",
        "isn't", "aren't", "wasn't", "weren't"
    )

    // ═══════════════════════════════════════════════════════════════════════════
    // 1. ANALISI SENTIMENTALE AVANZATA
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Analisi sentiment multi-dimensionale
     */
    fun analyzeSentimentAdvanced(message: String): SentimentProfile {
        // A cache hit returns the stored profile unchanged, including its original timestamp, and
        // does not count towards totalAnalyses.
        val cacheKey = message
        sentimentCache[cacheKey]?.let { return it }

        val lowerMessage = message.lowercase()
        val words = lowerMessage.split(WHITESPACE_SPLIT)
        // Arousal, dominance and intensifier counts use this set, so a repeated word counts once
        // there; valence and the confidence marker count walk the full list and count repeats.
        val wordSet = words.toSet()

        // Calcola valence (positivo/negativo)
        var valence = 0f
        // Example: "non sono felice" gives tokens [non, sono, felice]; felice at index 2 finds
        // "non" in indices 0..1, so valence becomes -0.8 * 0.8 = -0.64.
        words.forEachIndexed { index, word ->
            val positiveWeight = POSITIVE_MARKERS[word] ?: 0f
            val negativeWeight = NEGATIVE_MARKERS[word] ?: 0f

            if (positiveWeight != 0f || negativeWeight != 0f) {
                // Negation check: se c'è una negazione nelle 3 parole precedenti, inverti e attenua
                val hasNegation = (maxOf(0, index - 3) until index).any { i ->
                    negationWords.contains(words[i])
                }

                // A non-zero positive weight wins, so each token contributes a single weight; the
                // negated form flips its sign and keeps 80 percent of it.
                val word_weight = if (positiveWeight != 0f) positiveWeight else negativeWeight
                valence += if (hasNegation) -word_weight * 0.8f else word_weight
            }
        }
        // The sum can pass the bounds: "amo fantastico" gives 0.9 + 0.9 = 1.8, which is clamped to
        // 1.
        valence = valence.coerceIn(-1f, 1f)

        // Arousal (eccitazione) - basato su punteggiatura e maiuscole
        val exclamations = message.count { it == '!' }
        val questions = message.count { it == '?' }
        // Ratio of uppercase characters to all characters, spaces included; an empty message
        // divides by 1 instead of 0.
        val caps = message.count { it.isUpperCase() }.toFloat() / message.length.coerceAtLeast(1)
        val intensifiers = wordSet.count { word -> INTENSIFIER_SINGLE_WORDS.contains(word) } +
                INTENSIFIER_MULTI_WORDS.count { lowerMessage.contains(it) }

        // Worked example: "WOW!!" has 2 exclamations and 3 capitals out of 5 characters, so
        // arousal is 0.3 + 0.30 + 0.18 = 0.78.
        var arousal = 0.3f
        arousal += exclamations * 0.15f
        arousal += questions * 0.05f
        arousal += caps * 0.3f
        arousal += intensifiers * 0.2f
        arousal = arousal.coerceIn(0f, 1f)

        // Dominance (dominanza) - basato su imperativi e assertività
        val commands = wordSet.count { word -> DOMINANCE_COMMAND_SINGLE_WORDS.contains(word) } +
                DOMINANCE_COMMAND_MULTI_WORDS.count { lowerMessage.contains(it) }
        val uncertainties = wordSet.count { word -> UNCERTAINTY_SINGLE_WORDS.contains(word) } +
                UNCERTAINTY_MULTI_WORDS.count { lowerMessage.contains(it) }

        // Example: "dammi subito" has two command tokens, giving 0.5 + 0.3 = 0.8; "forse sì?" has
        // one uncertainty and one question mark, giving 0.5 - 0.1 - 0.05 = 0.35.
        var dominance = 0.5f
        dominance += commands * 0.15f
        dominance -= uncertainties * 0.1f
        dominance -= questions * 0.05f
        dominance = dominance.coerceIn(0f, 1f)

        // Rileva emozioni specifiche
        val emotions = mutableMapOf<String, Float>()
        // Uses substring matching on the lowercased text, separate from the token-based scores
        // above.
        detectEmotions(lowerMessage, emotions)

        // Confidence basata su quanti marker sono stati trovati
        val totalMarkers = words.count { word -> POSITIVE_MARKERS.containsKey(word) || NEGATIVE_MARKERS.containsKey(word) } +
                exclamations + intensifiers + commands + uncertainties
        // Example: three markers give 0.3, a message with no markers still reports 0.2, and ten or
        // more give 1.
        val confidence = (totalMarkers / 10f).coerceIn(0.2f, 1f)

        val profile = SentimentProfile(
            valence = valence,
            arousal = arousal,
            dominance = dominance,
            emotions = emotions,
            confidence = confidence
        )

        // Cache del risultato - quando piena rimuove la entry più vecchia
        if (sentimentCache.size >= MAX_SENTIMENT_CACHE) {
            // Linear scan over the whole cache; cached entries keep their creation timestamp, so
            // the evicted entry is the earliest inserted, not the least recently read.
            val oldest = sentimentCache.entries
                .minByOrNull { it.value.timestamp }
                ?.key
            oldest?.let { sentimentCache.remove(it) }
        }
        sentimentCache[cacheKey] = profile

        // Counts only analyses that missed the cache.
        totalAnalyses++
        return profile
    }

    /**
     * Fills the map it is given instead of returning one, and only emotions with at least one
     * match get a key.
     */
    private fun detectEmotions(text: String, emotions: MutableMap<String, Float>) {
        // Rebuilt on every call. Each listed pattern found anywhere in the text counts once, so
        // multi-word phrases such as "non vedo l'ora" work, and a pattern inside a longer word
        // also counts.
        val emotionPatterns = mapOf(
            "gioia" to listOf(
                "felice", "contento", "allegro", "evviva", "yay", "fantastico",
                "happy", "glad", "cheerful", "hooray", "awesome", "joyful", "excited"
            ),
            "tristezza" to listOf(
                "triste", "sconsolato", "piango", "depresso", "sigh", "purtroppo",
                "sad", "depressed", "crying", "miserable", "heartbroken", "unfortunately"
            ),
            "rabbia" to listOf(
                "arrabbiato", "furioso", "incazzato", "odio", "grr", "basta",
                "angry", "furious", "hate", "rage", "mad", "pissed"
            ),
            "paura" to listOf(
                "paura", "terrorizzato", "ansia", "preoccupato", "aiuto", "gulp",
                "afraid", "scared", "terrified", "anxious", "worried", "help", "fear"
            ),
            "sorpresa" to listOf(
                "wow", "incredibile", "assurdo", "no way", "davvero", "cosa",
                "amazing", "unbelievable", "omg", "what", "really", "seriously"
            ),
            "disgusto" to listOf(
                "schifo", "disgustoso", "bleah", "orribile", "che palle",
                "disgusting", "gross", "eww", "yuck", "nasty", "revolting"
            ),
            "anticipazione" to listOf(
                "non vedo l'ora", "aspetto", "presto", "finalmente", "quando",
                "can't wait", "waiting", "soon", "finally", "looking forward"
            ),
            "fiducia" to listOf(
                "sicuro", "certo", "ovvio", "confido", "so che", "fidati",
                "sure", "certain", "obviously", "trust", "confident", "believe"
            ),
            "affetto" to listOf(
                "ti amo", "amore", "tesoro", "caro", "voglio bene", "abbraccio",
                "love you", "dear", "sweetheart", "darling", "hug", "adore"
            )
        )

        emotionPatterns.forEach { (emotion, patterns) ->
            val count = patterns.count { text.contains(it) }
            if (count > 0) {
                // Example: "wow, davvero? che cosa!" matches wow, davvero and cosa for sorpresa,
                // giving 0.9; a fourth match would give 1.2, capped at 1.
                emotions[emotion] = (count * 0.3f).coerceAtMost(1f)
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 2. TOPIC MODELING (semplificato LDA-like)
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Aggiorna il modello topic con nuovo documento
     */
    fun updateTopicModel(pokemonId: String, message: String, context: String) {
        // Creates the pokemon's model on first use, so a call whose message has no usable keywords
        // still leaves an empty model behind.
        val model = topicModels.getOrPut(pokemonId) { TopicModel() }
        val words = extractKeywords(message)

        // Nothing is recorded for a message with no keywords, which also keeps the overlap
        // division below from dividing by zero.
        if (words.isEmpty()) return

        // Assegna documento a topic esistenti o crea nuovo topic
        val topicDistribution = mutableMapOf<String, Float>()

        // Calcola similarità con topic esistenti
        model.topics.forEach { (topicId, topic) ->
            val overlap = words.count { topic.keywords.containsKey(it) }.toFloat() / words.size
            // Overlap is the share of this message's keywords that the topic already holds; only
            // shares above 0.1 enter the distribution.
            if (overlap > 0.1f) {
                topicDistribution[topicId] = overlap
            }
        }

        // Se nessun topic è abbastanza simile, crea nuovo
        val maxOverlap = topicDistribution.values.maxOrNull() ?: 0f
        // Example: 10 keywords with 2 already in the best topic give 0.2, below 0.3, so a new
        // topic is created. Once MAX_TOPICS is reached the else branch runs instead, and if no
        // topic passed 0.1, nothing is updated and the distribution stays empty.
        if (maxOverlap < 0.3f && model.topics.size < MAX_TOPICS) {
            // Ids follow the number of topics, which only grows, because nothing in this object
            // removes a single topic from a model.
            val newTopicId = "topic_${model.topics.size + 1}"
            model.topics[newTopicId] = Topic(
                id = newTopicId,
                keywords = words.take(50).associateWith { 1f }.toMutableMap(),
                exemplarMessages = mutableListOf(message)
            )
            // The new topic gets the full weight, while any smaller overlaps recorded above stay
            // in the distribution beside it.
            topicDistribution[newTopicId] = 1f
        } else {
            // Aggiorna topic esistente
            val bestTopic = topicDistribution.maxByOrNull { it.value }?.key
            if (bestTopic != null) {
                // The key came from model.topics, and no code here removes single topics, so the
                // lookup finds it.
                val topic = model.topics[bestTopic]!!
                // Every keyword of the message, new or known, gains 0.1, so new words enter at 0.1
                // while the seed words started at 1.
                words.forEach { word ->
                    topic.keywords[word] = (topic.keywords[word] ?: 0f) + 0.1f
                }
                // Limita keywords per topic
                if (topic.keywords.size > 100) {
                    // Keeps the 100 heaviest keywords; sortedByDescending is stable, so equal
                    // weights at the cutoff keep the map's iteration order.
                    val topKeys = topic.keywords.entries
                        .sortedByDescending { it.value }
                        .take(100)
                        .map { it.key }
                        .toSet()
                    topic.keywords.keys.retainAll(topKeys)
                }
                // Salva exemplar (max 10)
                if (topic.exemplarMessages.size < 10) {
                    topic.exemplarMessages.add(message)
                }
                // frequency counts only merges into an existing topic; the message that created
                // the topic leaves it at 0.
                topic.frequency++
            }
        }

        // Salva distribuzione documento - ID univoco con counter atomico
        val messageId = "${System.nanoTime()}_${docIdCounter.incrementAndGet()}"
        // The nanoTime prefix together with the atomic counter keeps ids distinct even when two
        // calls read the same clock value.
        model.documentTopics[messageId] = TopicDistribution(messageId, topicDistribution)
        model.lastUpdated = System.currentTimeMillis()

        // Cleanup documenti vecchi
        if (model.documentTopics.size > 500) {
            // Once the map passes 500 entries, removes whichever 100 keys it iterates first,
            // bringing it back to about 400.
            val oldest = model.documentTopics.keys.take(100)
            oldest.forEach { model.documentTopics.remove(it) }
        }
    }

    private fun extractKeywords(message: String): List<String> {
        // Example: "Andiamo a pescare, presto!" becomes [andiamo, pescare, presto]; duplicates are
        // removed, keeping the order of first appearance.
        return message.lowercase()
            .replace(KEYWORD_CLEAN_REGEX, " ")
            .split(WHITESPACE_SPLIT)
            .filter { it.length > 3 && !KEYWORD_STOPWORDS.contains(it) }
            .distinct()
    }

    /**
     * Ottieni topic più rilevanti per un messaggio
     */
    fun getTopicsForMessage(pokemonId: String, message: String): List<String> {
        // Returns nothing for an unknown pokemonId and never creates a model, unlike
        // updateTopicModel.
        val model = topicModels[pokemonId] ?: return emptyList()
        val words = extractKeywords(message)

        // Uses a stricter overlap of 0.2, against 0.1 in updateTopicModel, and returns at most
        // three topic ids, best first; a message with no keywords scores 0 everywhere and yields
        // an empty list.
        return model.topics.entries
            .map { (id, topic) ->
                val overlap = words.count { topic.keywords.containsKey(it) }.toFloat() / words.size.coerceAtLeast(1)
                id to overlap
            }
            .filter { it.second > 0.2f }
            .sortedByDescending { it.second }
            .take(3)
            .map { it.first }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 3. PATTERN MINING COMPORTAMENTALE (Markov Chains)
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Registra sequenza azioni del giocatore
     */
    fun recordActionSequence(playerId: String, action: String, timestamp: Long = System.currentTimeMillis()) {
        // The split logic below compares only against the last sequence's last timestamp, so
        // timestamps passed out of order are not reordered.
        val model = playerBehaviorModels.getOrPut(playerId) { PlayerBehaviorModel(playerId) }

        // Trova sequenza corrente o ne crea una nuova
        val currentSequence = model.actionSequences.lastOrNull()

        // Example: a previous action at t=0 and this one at t=300001 ms start a new sequence,
        // while exactly 300000 extends the old one; a negative gap also extends it.
        if (currentSequence == null ||
            timestamp - (currentSequence.timestamps.lastOrNull() ?: 0L) > 300000 // > 5 min = nuova sequenza
        ) {
            // Nuova sequenza - rispetta limite
            if (model.actionSequences.size >= MAX_BEHAVIOR_SEQUENCES) {
                // The oldest sequence goes first, keeping at most MAX_BEHAVIOR_SEQUENCES.
                model.actionSequences.removeFirst()
            }
            // context is stamped with the wall clock, not with the timestamp argument.
            model.actionSequences.add(ActionSequence(
                actions = mutableListOf(action),
                timestamps = mutableListOf(timestamp),
                context = "session_${System.currentTimeMillis()}"
            ))
        } else {
            // Estendi sequenza esistente
            currentSequence.actions.add(action)
            currentSequence.timestamps.add(timestamp)
            // Limita lunghezza sequenza
            if (currentSequence.actions.size > 200) {
                // When a sequence passes 200 actions, the same action also opens a fresh sequence,
                // so it appears in both, and the Markov step below reads the new one.
                if (model.actionSequences.size >= MAX_BEHAVIOR_SEQUENCES) {
                    model.actionSequences.removeFirst()
                }
                model.actionSequences.add(ActionSequence(
                    actions = mutableListOf(action),
                    timestamps = mutableListOf(timestamp),
                    context = "session_${System.currentTimeMillis()}"
                ))
            }
        }

        // Aggiorna Markov chain
        val sequence = model.actionSequences.last()
        // Only transitions inside one sequence are counted: the first action after a gap or after
        // a 200-action split has no predecessor here.
        if (sequence.actions.size >= 2) {
            // Example: actions [mine, walk] add 1 to transitionMatrix[mine][walk].
            val prevAction = sequence.actions[sequence.actions.size - 2]
            val transitions = model.transitionMatrix.getOrPut(prevAction) { mutableMapOf() }
            transitions[action] = (transitions[action] ?: 0f) + 1f
        }

        // Registra pattern temporale
        val hour = LocalDateTime.now().hour
        // The hour comes from the current clock in the JVM's default time zone, not from the
        // timestamp argument.
        val hourPattern = model.temporalPatterns.getOrPut(hour) { mutableMapOf() }
        hourPattern[action] = (hourPattern[action] ?: 0f) + 1f
    }

    /**
     * Predici prossima azione del giocatore
     */
    fun predictNextAction(playerId: String): BehaviorPrediction? {
        val model = playerBehaviorModels[playerId] ?: return null

        // With sequences present, the later null returns cover an empty action list and an action
        // that no other action has yet followed.
        if (model.actionSequences.isEmpty()) return null

        val lastSequence = model.actionSequences.lastOrNull() ?: return null
        val lastAction = lastSequence.actions.lastOrNull() ?: return null

        // Usa Markov chain per predire
        val transitions = model.transitionMatrix[lastAction] ?: return null
        val total = transitions.values.sum()
        if (total <= 0f) return null

        // maxByOrNull keeps the first entry among equal counts, in the map's iteration order.
        val mostLikely = transitions.maxByOrNull { it.value } ?: return null
        // Example: counts {walk: 3, mine: 1} give 3 / 4 = 0.75.
        val probability = (transitions[mostLikely.key] ?: 0f) / total

        // Considera anche pattern temporali
        val currentHour = LocalDateTime.now().hour
        // If the current hour has data, the boost is this action's share of all actions seen in
        // that hour; with no data for the hour, the divisor falls back to 1 and the boost is 0.
        val temporalBoost = model.temporalPatterns[currentHour]?.get(mostLikely.key) ?: 0f
        val maxTemporal = model.temporalPatterns[currentHour]?.values?.sum() ?: 1f
        val temporalNormalized = if (maxTemporal > 0f) temporalBoost / maxTemporal else 0f

        // Equal-weight average: a transition probability of 0.75 and an hour share of 0.25 give
        // 0.5, which maps to "soon".
        val finalProbability = (probability + temporalNormalized) / 2f

        val prediction = BehaviorPrediction(
            playerId = playerId,
            predictedAction = mostLikely.key,
            probability = finalProbability,
            timeframe = if (finalProbability > 0.7f) "immediate" else if (finalProbability > 0.4f) "soon" else "eventual",
            basedOn = listOf(
                "transition_matrix: $lastAction -> ${mostLikely.key}",
                "temporal_pattern: hour=$currentHour",
                "sequence_length: ${lastSequence.actions.size}"
            )
        )

        // Both counters rise for every returned prediction, whether or not validatePrediction is
        // later called for it.
        model.totalPredictions++
        totalPredictions++

        return prediction
    }

    /**
     * Verifica predizione (per migliorare accuracy)
     */
    fun validatePrediction(playerId: String, actualAction: String, prediction: BehaviorPrediction) {
        val model = playerBehaviorModels[playerId] ?: return

        // Only the action name is compared; the prediction's playerId and timestamp are not
        // checked against this call.
        if (actualAction == prediction.predictedAction) {
            model.correctPredictions++
            correctPredictions++
        }

        // Example: 3 correct out of 4 predictions gives 0.75; calling this twice for one
        // prediction counts it twice.
        model.predictionAccuracy = model.correctPredictions.toFloat() / model.totalPredictions.coerceAtLeast(1)
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 4. PATTERN CONVERSAZIONALI AVANZATI
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Riconosci pattern conversazionale completo
     */
    fun extractConversationalPattern(
        pokemonId: String,
        conversationHistory: List<Pair<String, String>>,  // (speaker, message)
        finalOutcome: String
    ) {
        // Created as a synchronized list, so later additions from other threads go through the
        // list's lock.
        val patterns = conversationalPatterns.getOrPut(pokemonId) { Collections.synchronizedList(mutableListOf()) }

        // Each message passes through analyzeSentimentAdvanced, so this call also fills the
        // sentiment cache and raises totalAnalyses; topics come from getTopicsForMessage and stay
        // empty if updateTopicModel has not seen this pokemonId.
        val turns = conversationHistory.map { (speaker, message) ->
            val sentiment = analyzeSentimentAdvanced(message)
            ConversationTurn(
                speaker = speaker,
                intentType = detectIntent(message),
                sentiment = sentiment.valence,
                topics = getTopicsForMessage(pokemonId, message),
                responseType = if (speaker == "pokemon") categorizeResponse(message) else null
            )
        }

        // Cerca pattern simile esistente
        val existingPattern = patterns.find { pattern ->
            pattern.turns.size == turns.size &&
            pattern.turns.zip(turns).all { (a, b) ->
                a.speaker == b.speaker && a.intentType == b.intentType
            }
        }

        // Patterns match on length plus speaker and intent per turn; the stored turns keep the
        // sentiment, topics and responseType of their first occurrence.
        if (existingPattern != null) {
            // Frequency rises first, so the running mean below divides by the new count. Example:
            // rate 0.5 over 2 uses followed by a positive outcome gives (0.5 * 2 + 1) / 3 = 0.67.
            existingPattern.frequency++
            existingPattern.successRate = if (finalOutcome == "positive") {
                (existingPattern.successRate * (existingPattern.frequency - 1) + 1f) / existingPattern.frequency
            } else {
                // Any outcome string other than "positive" counts as a failure here.
                existingPattern.successRate * (existingPattern.frequency - 1) / existingPattern.frequency
            }
        } else if (patterns.size < MAX_CONVERSATIONAL_PATTERNS) {
            // New patterns are stored only while the list is under the cap; past it, an unseen
            // shape is dropped without a trace.
            patterns.add(ConversationalPattern(
                id = "pattern_${patterns.size + 1}",
                turns = turns,
                outcome = finalOutcome,
                frequency = 1,
                successRate = if (finalOutcome == "positive") 1f else 0f
            ))
        }
    }

    /**
     * Returns one label. The word checks use WORD_SPLIT tokens, while the greeting check looks
     * only at how the lowercased message starts, so "heyyy" also counts as a greeting.
     */
    private fun detectIntent(message: String): String {
        val lowerMessage = message.lowercase()
        val words = lowerMessage.split(WORD_SPLIT).toSet()

        // Order decides overlaps: any '?' makes the message a question before any word check runs,
        // and "ciao grazie" is a greeting, not gratitude.
        return when {
            lowerMessage.contains('?') -> "question"
            // Example: "Vai!" is an exclamation, but text with a '!' that runs past 29 characters
            // falls through to the later checks.
            lowerMessage.contains('!') && lowerMessage.length < 30 -> "exclamation"
            lowerMessage.startsWith("ciao") || lowerMessage.startsWith("salve") ||
            lowerMessage.startsWith("hey") || lowerMessage.startsWith("ehi") -> "greeting"
            words.any { GRATITUDE_WORDS.contains(it) } -> "gratitude"
            words.any { APOLOGY_WORDS.contains(it) } -> "apology"
            words.any { COMMAND_WORDS_INTENT.contains(it) } -> "command"
            words.any { INQUIRY_WORDS.contains(it) } -> "inquiry"
            words.any { PRAISE_WORDS.contains(it) } -> "praise"
            words.any { REJECTION_WORDS.contains(it) } -> "rejection"
            else -> "statement"
        }
    }

    /**
     * Checked top to bottom, so "Sì..." is hesitant even though it is short, and "*salta*!" is
     * emotive.
     */
    private fun categorizeResponse(response: String): String {
        val lowerResponse = response.lowercase()
        val len = response.length
        return when {
            lowerResponse.contains("*") -> "emotive"
            lowerResponse.contains("...") -> "hesitant"
            lowerResponse.contains("!") && len < 30 -> "enthusiastic"
            lowerResponse.contains("?") -> "questioning"
            // Lengths use the original text; a response of 20 to 100 characters without the
            // markers above is standard.
            len > 100 -> "verbose"
            len < 20 -> "brief"
            else -> "standard"
        }
    }

    /**
     * Suggerisci pattern conversazionale efficace
     */
    fun findSuccessfulPattern(pokemonId: String, currentTurns: List<ConversationTurn>): ConversationalPattern? {
        val patterns = conversationalPatterns[pokemonId] ?: return null

        // Candidates must have succeeded more than 60 percent of the time, have been seen at least
        // twice, be strictly longer than the current conversation and match it turn by turn on
        // speaker and intent. Example: rate 0.8 at frequency 5 scores 4.0 and beats rate 1.0 at
        // frequency 3.
        return patterns
            .filter { pattern ->
                pattern.successRate > 0.6f && pattern.frequency >= 2 &&
                pattern.turns.size > currentTurns.size &&
                pattern.turns.take(currentTurns.size).zip(currentTurns).all { (a, b) ->
                    a.speaker == b.speaker && a.intentType == b.intentType
                }
            }
            .maxByOrNull { it.successRate * it.frequency }
    }

    /**
     * Registra outcome di una conversazione per apprendimento pattern
     */
    fun recordConversationOutcome(pokemonId: String, pattern: String, wasSuccessful: Boolean) {
        val patterns = conversationalPatterns.getOrPut(pokemonId) { Collections.synchronizedList(mutableListOf()) }

        // Cerca pattern esistente simile
        val existingPattern = patterns.find { it.id == pattern || it.turns.any { t -> t.intentType == pattern } }

        // The pattern string matches either a stored id or any turn's intentType, and the first
        // such pattern in list order is the one updated.
        if (existingPattern != null) {
            val newFreq = existingPattern.frequency + 1
            val successWeight = if (wasSuccessful) 1f else 0f
            // Mean over the old frequency plus this outcome: rate 1.0 at frequency 1 followed by a
            // failure gives (1 + 0) / 2 = 0.5.
            existingPattern.successRate = (existingPattern.successRate * existingPattern.frequency + successWeight) / newFreq
            existingPattern.frequency = newFreq
        } else {
            // Crea nuovo pattern
            patterns.add(ConversationalPattern(
                id = "auto_${pattern}_${System.currentTimeMillis()}",
                turns = listOf(ConversationTurn(
                    speaker = "pokemon",
                    intentType = pattern,
                    sentiment = if (wasSuccessful) 0.5f else -0.5f,
                    topics = listOf("auto_tracked"),
                    responseType = pattern
                )),
                outcome = if (wasSuccessful) "positive" else "negative",
                frequency = 1,
                successRate = if (wasSuccessful) 1f else 0f
            ))

            // Limita dimensione storage
            if (patterns.size > MAX_CONVERSATIONAL_PATTERNS) {
                // Ordina per efficacia e scarta i meno efficaci
                patterns.sortByDescending { it.successRate * it.frequency }
                // The list has just been sorted descending by successRate * frequency, so trimming
                // from the end removes the lowest scores, which can include the pattern added just
                // above.
                while (patterns.size > MAX_CONVERSATIONAL_PATTERNS) {
                    patterns.removeAt(patterns.size - 1)
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // HELPER: ATOMIC WRITE (write-to-tmp pattern)
    // ═══════════════════════════════════════════════════════════════════════════

    private fun atomicWrite(targetFile: File, content: String) {
        // Content goes to a sibling .tmp file first so a failed write does not truncate the
        // existing target; where the rename cannot replace it, a replacing move is used.
        val tempFile = File(targetFile.path + ".tmp")
        tempFile.writeText(content)
        if (!tempFile.renameTo(targetFile)) {
            Files.move(tempFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 5. PERSISTENCE
    // ═══════════════════════════════════════════════════════════════════════════

    fun saveData() {
        // A single try covers all four files, so an exception on one file skips every file written
        // after it, while files already written stay as they are.
        try {
            if (!dataDir.exists()) dataDir.mkdirs()

            // Salva topic models (serializzazione semplificata)
            val topicData = topicModels.mapValues { (_, model) ->
                mapOf(
                    "topics" to model.topics.toMap(),
                    "lastUpdated" to model.lastUpdated
                )
            }
            // Only topics and lastUpdated are written; documentTopics stays in memory and is not
            // restored by loadData.
            val topicFile = File(dataDir, "topic_models.json")
            atomicWrite(topicFile, gson.toJson(topicData))

            // Salva behavior models
            val behaviorFile = File(dataDir, "behavior_models.json")
            // Written straight from the data classes by Gson, and loadData reads this file back
            // with the PlayerBehaviorModel type.
            atomicWrite(behaviorFile, gson.toJson(playerBehaviorModels.toMap()))

            // Salva conversational patterns
            val patternsFile = File(dataDir, "conversational_patterns.json")
            // Each inner list is copied with toList before serialization.
            val patternData = conversationalPatterns.mapValues { entry -> entry.value.toList() }
            atomicWrite(patternsFile, gson.toJson(patternData))

            // Salva statistiche
            val statsFile = File(dataDir, "stats.json")
            // predictionAccuracy is written for reading only; loadData restores the three counters
            // and ignores this value.
            atomicWrite(statsFile, gson.toJson(mapOf(
                "totalAnalyses" to totalAnalyses,
                "totalPredictions" to totalPredictions,
                "correctPredictions" to correctPredictions,
                "predictionAccuracy" to if (totalPredictions > 0) {
                    correctPredictions.toFloat() / totalPredictions
                } else 0f,
                "lastSaved" to System.currentTimeMillis()
            )))

            println("[CRZbrain] Pattern Mining: Dati salvati (${topicModels.size} topic models, ${playerBehaviorModels.size} behavior models)")
        } catch (e: Exception) {
            println("[CRZbrain] Pattern Mining: Errore salvataggio: ${e.message}")
        }
    }

    /**
     * Gson reads untyped JSON numbers as Double, which is why the numeric fields below are cast to
     * Double before conversion.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadData() {
        try {
            // A missing directory means a fresh start; loading merges into whatever the maps
            // already hold instead of clearing them.
            if (!dataDir.exists()) return

            // Carica topic models
            val topicFile = File(dataDir, "topic_models.json")
            if (topicFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, Map<String, Any>>>() {}.type
                    val data: Map<String, Map<String, Any>> = gson.fromJson(topicFile.readText(), type)

                    // Each pokemonId gets a freshly built TopicModel that replaces any existing
                    // one, and its documentTopics start empty.
                    data.forEach { (pokemonId, modelData) ->
                        val model = TopicModel(
                            lastUpdated = (modelData["lastUpdated"] as? Double)?.toLong() ?: System.currentTimeMillis()
                        )
                        val topicsData = modelData["topics"] as? Map<String, Map<String, Any>>
                        topicsData?.forEach { (topicId, topicData) ->
                            val topic = Topic(
                                id = topicId,
                                frequency = (topicData["frequency"] as? Double)?.toInt() ?: 0
                            )
                            (topicData["keywords"] as? Map<String, Number>)?.forEach { (k, v) ->
                                topic.keywords[k] = v.toFloat()
                            }
                            (topicData["exemplarMessages"] as? List<String>)?.forEach {
                                topic.exemplarMessages.add(it)
                            }
                            model.topics[topicId] = topic
                        }
                        topicModels[pokemonId] = model
                    }
                } catch (e: Exception) {
                    println("[CRZbrain] Pattern Mining: Errore caricamento topic models: ${e.message}")
                    // Each of the first three files has its own try, so an unreadable file is
                    // logged and handed to copyAside while the other files still load.
                    topicFile.copyAside()
                }
            }

            // Carica behavior models
            val behaviorFile = File(dataDir, "behavior_models.json")
            if (behaviorFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, PlayerBehaviorModel>>() {}.type
                    val data: Map<String, PlayerBehaviorModel> = gson.fromJson(behaviorFile.readText(), type)
                    // putAll replaces any in-memory model that has the same playerId.
                    playerBehaviorModels.putAll(data)
                } catch (e: Exception) {
                    println("[CRZbrain] Pattern Mining: Errore caricamento behavior models: ${e.message}")
                    behaviorFile.copyAside()
                }
            }

            // Carica conversational patterns
            val patternsFile = File(dataDir, "conversational_patterns.json")
            if (patternsFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, List<ConversationalPattern>>>() {}.type
                    val data: Map<String, List<ConversationalPattern>> = gson.fromJson(patternsFile.readText(), type)
                    // Wrapped back into synchronized lists to match the lists this object creates
                    // at runtime.
                    data.forEach { (pokemonId, patterns) ->
                        conversationalPatterns[pokemonId] = Collections.synchronizedList(patterns.toMutableList())
                    }
                } catch (e: Exception) {
                    println("[CRZbrain] Pattern Mining: Errore caricamento patterns: ${e.message}")
                    patternsFile.copyAside()
                }
            }

            // Carica stats
            val statsFile = File(dataDir, "stats.json")
            if (statsFile.exists()) {
                // Unlike the files above, stats.json has no inner try, so a parse error here goes
                // to the outer catch after the other files have loaded.
                val stats = gson.fromJson(statsFile.readText(), Map::class.java) as Map<String, Any>
                totalAnalyses = (stats["totalAnalyses"] as? Double)?.toInt() ?: 0
                totalPredictions = (stats["totalPredictions"] as? Double)?.toInt() ?: 0
                correctPredictions = (stats["correctPredictions"] as? Double)?.toInt() ?: 0
            }

            println("[CRZbrain] Pattern Mining: Caricati ${topicModels.size} topic models, ${playerBehaviorModels.size} behavior models")
        } catch (e: Exception) {
            println("[CRZbrain] Pattern Mining: Errore caricamento: ${e.message}")
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // 6. REPORTING
    // ═══════════════════════════════════════════════════════════════════════════

    fun getStats(): Map<String, Any> {
        // The accuracy is a Float in both branches, which getStatsString relies on when it casts
        // the value.
        return mapOf(
            "totalAnalyses" to totalAnalyses,
            "totalPredictions" to totalPredictions,
            "correctPredictions" to correctPredictions,
            "predictionAccuracy" to if (totalPredictions > 0) {
                correctPredictions.toFloat() / totalPredictions
            } else 0f,
            "topicModelsCount" to topicModels.size,
            "behaviorModelsCount" to playerBehaviorModels.size,
            "conversationalPatternsCount" to conversationalPatterns.values.sumOf { it.size },
            "sentimentCacheSize" to sentimentCache.size
        )
    }

    fun getStatsString(): String {
        // Example: 3 correct out of 8 predictions formats as 37%, since toInt truncates.
        val stats = getStats()
        return "Pattern Mining: ${stats["totalAnalyses"]} analisi, " +
                "${stats["topicModelsCount"]} topic models, " +
                "${stats["behaviorModelsCount"]} player models, " +
                "prediction accuracy: ${((stats["predictionAccuracy"] as Float) * 100).toInt()}%"
    }

    /**
     * Genera report dettagliato sulle abilità CRZbrain
     */
    fun getDetailedReport(pokemonId: String? = null): String {
        val sb = StringBuilder()
        sb.appendLine("═══════════════════════════════════════")
        sb.appendLine("  ADVANCED PATTERN MINING - REPORT")
        sb.appendLine("═══════════════════════════════════════")
        sb.appendLine()

        // Statistiche globali
        sb.appendLine("📊 STATISTICHE GLOBALI")
        sb.appendLine("   Analisi sentiment: $totalAnalyses")
        sb.appendLine("   Predizioni totali: $totalPredictions")
        sb.appendLine("   Predizioni corrette: $correctPredictions")
        // Prints N/A rather than 0% when no predictions were made, unlike getStats, which reports
        // 0.
        sb.appendLine("   Accuracy: ${if (totalPredictions > 0) "${(correctPredictions.toFloat() / totalPredictions * 100).toInt()}%" else "N/A"}")
        sb.appendLine()

        // Modelli
        sb.appendLine("📚 MODELLI")
        sb.appendLine("   Topic Models: ${topicModels.size}")
        sb.appendLine("   Behavior Models: ${playerBehaviorModels.size}")
        sb.appendLine("   Conv. Patterns: ${conversationalPatterns.values.sumOf { it.size }}")
        sb.appendLine()

        // Dettaglio per Pokemon (se specificato)
        if (pokemonId != null) {
            sb.appendLine("🔍 DETTAGLIO POKEMON: $pokemonId")

            // Each section prints only when the pokemon has data of that kind; a pokemonId with
            // neither kind prints only its header line.
            topicModels[pokemonId]?.let { model ->
                sb.appendLine("   Topics appresi: ${model.topics.size}")
                // Top three topics by frequency, that is, by how many messages merged into them
                // after they were created.
                model.topics.values.sortedByDescending { it.frequency }.take(3).forEach { topic ->
                    sb.appendLine("     - ${topic.id}: freq=${topic.frequency}, keywords=${topic.keywords.size}")
                }
            }

            conversationalPatterns[pokemonId]?.let { patterns ->
                sb.appendLine("   Pattern conversazionali: ${patterns.size}")
                // Ranked with the same successRate * frequency score used for trimming and by
                // findSuccessfulPattern.
                patterns.sortedByDescending { it.successRate * it.frequency }.take(3).forEach { p ->
                    sb.appendLine("     - ${p.id}: success=${(p.successRate * 100).toInt()}%, freq=${p.frequency}")
                }
            }
        }

        sb.appendLine("═══════════════════════════════════════")

        return sb.toString()
    }

    /**
     * Pulisci dati per un Pokemon
     */
    fun reset(pokemonId: String) {
        // Removes the pokemon's topic model and conversational patterns; cached sentiment profiles
        // and player behavior models are left alone, and nothing changes on disk until saveData
        // runs.
        topicModels.remove(pokemonId)
        conversationalPatterns.remove(pokemonId)
    }

    fun resetPlayer(playerId: String) {
        // Drops only this player's behavior model; the global prediction counters keep their
        // totals.
        playerBehaviorModels.remove(playerId)
    }
}
