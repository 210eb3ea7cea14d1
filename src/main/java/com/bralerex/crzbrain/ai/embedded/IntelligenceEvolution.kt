/*
 * Keeps a simulated mind for each Pokemon. Each call to learnFromInteraction turns a player
 * message, the Pokemon's reply and a context map into facts, concepts, word associations and
 * recognized patterns, and on failure into avoidance rules. It then recomputes an evolution stage
 * and an IQ from those counts. The seven ConcurrentHashMaps are keyed by pokemonId and filled
 * lazily by getOrPut getters, so any public call, even a report, creates default state for an
 * unseen id until reset removes it. makeInference, generateIntelligentComment, enrichWithKnowledge
 * and recallAssociation roll random numbers against abilities and return localized text, or null
 * when the roll fails or nothing matches.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ln
import kotlin.math.max
import kotlin.random.Random

/**
 * Sistema di Evoluzione Dinamica dell'Intelligenza CRZ
 *
 * L'intelligenza del Pokemon CRESCE e EVOLVE nel tempo basandosi su:
 * - Esperienze accumulate
 * - Conoscenza consolidata
 * - Successo nell'apprendimento
 *
 * Intelligence Evolution System
 * Enhanced reasoning and inference capabilities
 *
 * Singleton holding per-Pokemon state in ConcurrentHashMaps keyed by pokemonId, so lookups and
 * inserts are safe across threads; the profile objects themselves have mutable fields with no
 * locking.
 */
object IntelligenceEvolution {

    // ============ STORAGE ============
    private val intelligenceLevel = ConcurrentHashMap<String, IntelligenceProfile>()
    /**
     * Facts, concepts, rules and message categories for each Pokemon. Facts and concepts are cut
     * back once they pass 500 and 1000 entries.
     */
    private val knowledgeBase = ConcurrentHashMap<String, KnowledgeBase>()
    // Memória associativa
    private val associativeMemory = ConcurrentHashMap<String, AssociativeNetwork>()
    // Habilidade de raciocínio
    private val reasoningAbility = ConcurrentHashMap<String, ReasoningEngine>()
    // Thread-safe pattern storage
    private val recognizedPatterns = ConcurrentHashMap<String, MutableList<RecognizedPattern>>()
    /**
     * Inferences returned by makeInference, oldest first. At most 200 are kept for each Pokemon.
     */
    private val madeInferences = ConcurrentHashMap<String, MutableList<Inference>>()
    // Estatísticas de aprendizado
    private val learningStats = ConcurrentHashMap<String, LearningStatistics>()

    /**
     * Upper bound on rules in one knowledge base. deduceRule checks it only when adding a new
     * rule, so reinforcing an existing rule still works at the limit.
     */
    private const val MAX_RULES = 100

    // ============ PATTERN CONSTANTS ============
    private val POSITIVE_EMOTION_REGEX = Regex("felice|contento|gioia|evviva|yes|sì")
    /**
     * All these patterns are matched with containsMatchIn against lowercased text. Only
     * alternatives wrapped in \b need whole words; the others also hit inside longer words. The
     * order of checks in each detector decides which label wins when several patterns match.
     */
    private val NEGATIVE_EMOTION_REGEX = Regex("triste|\\bmale\\b|\\bno\\b|peccato|sigh")
    private val ANGER_EMOTION_REGEX = Regex("arrabbiato|furioso|odio|basta")
    private val FEAR_EMOTION_REGEX = Regex("paura|spaventato|aiuto|terrore")
    /**
     * A question mark anywhere in the message matches here. Curiosity is tested last among the
     * emotions, so it applies only when none of the four patterns above matched.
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
     * Shares \bmale\b and \bno\b with the negative-emotion pattern. categorizeMessage tests it
     * only after greetings, battle, food, rest, play and praise, so a message matching an earlier
     * category is never filed as criticism.
     */
    private val CATEGORY_CRITICISM_REGEX = Regex("\\bmale\\b|\\bsbagliato\\b|\\bno\\b")
    private val CATEGORY_AFFECTION_REGEX = Regex("amo|adoro|ti voglio bene")

    // ============ PROFILE ACCESS ============
    fun getProfile(pokemonId: String): IntelligenceProfile =
        intelligenceLevel.getOrPut(pokemonId) { IntelligenceProfile() }

    /**
     * Like getProfile, it creates and stores an empty knowledge base on first access. Even a read
     * for an unknown id leaves an entry behind.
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

    // ========== 数据类 ==========

    /**
     * 知识图谱
     */
    data class KnowledgeBase(
        val facts: MutableMap<String, Fact> = mutableMapOf(),
        val concepts: MutableMap<String, Concept> = mutableMapOf(),
        val rules: MutableList<Rule> = mutableListOf(),
        val categories: MutableMap<String, MutableSet<String>> = mutableMapOf(),
        var totalKnowledge: Int = 0
    )

    /**
     * 事实
     */
    data class Fact(
        val subject: String,
        val predicate: String,
        val obj: String,
        var confidence: Float = 1.0f,
        var timesConfirmed: Int = 1,
        val learnedAt: Long = System.currentTimeMillis()
    )

    /**
     * 概念
     */
    data class Concept(
        val name: String,
        val attributes: MutableMap<String, String> = mutableMapOf(),
        val relatedConcepts: MutableSet<String> = mutableSetOf(),
        var understanding: Float = 0.5f,  // 理解程度
        var timesEncountered: Int = 1
    )

    /**
     * 规则
     */
    data class Rule(
        val condition: String,
        val consequence: String,
        var confidence: Float = 0.5f,
        var timesValidated: Int = 0,
        var timesFailed: Int = 0
    )

    /**
     * 联想网络
     */
    data class AssociativeNetwork(
        val associations: MutableMap<String, MutableMap<String, Float>> = mutableMapOf(),
        var totalAssociations: Int = 0
    )

    /**
     * Weights for the four reasoning styles of one Pokemon. makeInference uses them as selection
     * weights, improveReasoning raises them up to per-field ceilings, and validateInference moves
     * one of them up by 0.02 or down by 0.005.
     */
    data class ReasoningEngine(
        var deductiveAbility: Float = 0.3f,
        var inductiveAbility: Float = 0.3f,
        var abductiveAbility: Float = 0.2f,
        var analogicalAbility: Float = 0.3f,
        val successfulReasoning: MutableList<String> = mutableListOf()
    )

    /**
     * A pattern is identified only by patternType. recognizePatterns adds one occurrence and 0.01
     * usefulness per repeat, and elements holds the first message that created the pattern, cut to
     * 50 characters.
     */
    data class RecognizedPattern(
        val patternType: String,
        val description: String,
        val elements: List<String>,
        var occurrences: Int = 1,
        var usefulness: Float = 0.5f,
        val discoveredAt: Long = System.currentTimeMillis()
    )

    /**
     * wasCorrect stays null until validateInference records the outcome on this same object.
     */
    data class Inference(
        val premise: String,
        val conclusion: String,
        val type: InferenceType,
        var wasCorrect: Boolean? = null,
        val madeAt: Long = System.currentTimeMillis()
    )

    /**
     * Tipi di inferenza
     */
    enum class InferenceType {
        // DEDUCTIVE, INDUCTIVE, ABDUCTIVE and ANALOGICAL each have a weight in ReasoningEngine.
        // PREDICTIVE uses a fixed weight of 0.15 in makeInference, and a correct prediction only
        // raises the profile's successfulPredictions.
        DEDUCTIVE,    // Logico (se... allora)
        INDUCTIVE,    // Pattern-based (vedo simili, inferisco)
        ABDUCTIVE,    // Best explanation (questa spiega meglio)
        ANALOGICAL,   // Analogia (come X, allora Y)
        PREDICTIVE    // Previsione intelligente
    }

    // Estatísticas de aprendizado
    data class LearningStatistics(
        var totalInteractions: Long = 0,
        var successfulLearning: Int = 0,
        var failedLearning: Int = 0,
        var conceptsLearned: Int = 0,
        var patternsDiscovered: Int = 0,
        var rulesDeduced: Int = 0,
        var correctInferences: Int = 0,
        var incorrectInferences: Int = 0,
        var learningRate: Float = 1.0f,
        var curiosityLevel: Float = 0.5f,
        var adaptabilityScore: Float = 0.5f,
        val recentResults: ArrayDeque<Boolean> = ArrayDeque()  // Últimos 50
    )
    
    /**
     * Lazy creation, like the public getters. The two helpers below follow the same getOrPut
     * pattern.
     */
    private fun getAssociations(pokemonId: String): AssociativeNetwork {
        return associativeMemory.getOrPut(pokemonId) { AssociativeNetwork() }
    }
    
    private fun getReasoning(pokemonId: String): ReasoningEngine {
        return reasoningAbility.getOrPut(pokemonId) { ReasoningEngine() }
    }
    
    /**
     * In the returned stats, only recentResults is guarded by a lock, taken on the stats object
     * itself.
     */
    private fun getStats(pokemonId: String): LearningStatistics {
        return learningStats.getOrPut(pokemonId) { LearningStatistics() }
    }
    
    // Aprende de uma interação
    fun learnFromInteraction(
        pokemonId: String,
        playerMessage: String,
        pokemonResponse: String,
        context: Map<String, Any>,
        wasSuccessful: Boolean = true
    ) {
        // The steps run in a fixed order: counters, the 50-result window, fact and concept
        // extraction, associations, patterns, then either reasoning growth or mistake learning,
        // and last the evolution check and the adaptive rate. checkIntelligenceEvolution must come
        // after the success or failure counter so that its success rate includes this interaction.
        // updateAdaptiveLearningRate reads the window filled just below.
        val profile = getProfile(pokemonId)
        val stats = getStats(pokemonId)
        
        stats.totalInteractions++
        profile.totalExperiences++
        
        synchronized(stats) {
            // Keeps only the 50 most recent outcomes by appending the new one and dropping from
            // the front. After 60 calls the window holds results 11 to 60.
            stats.recentResults.addLast(wasSuccessful)
            while (stats.recentResults.size > 50) {
                stats.recentResults.removeFirst()
            }
        }
        
        // Extrai e aprende conceitos
        extractAndLearnFacts(pokemonId, playerMessage, context)
        
        // Atualiza associações
        updateAssociations(pokemonId, playerMessage, pokemonResponse, context)
        
        // Reconhece padrões
        recognizePatterns(pokemonId, playerMessage, context)
        
        // Atualiza habilidade de raciocínio
        if (wasSuccessful) {
            // successfulLearning feeds the success rate in checkIntelligenceEvolution. Each
            // reasoning ability then grows by 0.01 times learningSpeed, which is 0.01 at the
            // default speed of 1.
            stats.successfulLearning++
            improveReasoning(pokemonId, 0.01f)
        } else {
            // A failed interaction records a mistake fact and may add an avoidance rule, subject
            // to the random gate in deduceRule.
            stats.failedLearning++
            learnFromMistake(pokemonId, playerMessage, pokemonResponse)
        }
        
        // Verifica evolução de inteligência
        checkIntelligenceEvolution(pokemonId)
        
        // Atualiza taxa de aprendizado
        updateAdaptiveLearningRate(pokemonId)
    }
    
    // Extrai e aprende fatos
    private fun extractAndLearnFacts(pokemonId: String, message: String, context: Map<String, Any>) {
        // Learns from three sources. Each context entry becomes a fact, each word longer than two
        // characters becomes a concept, and the whole message is filed under one category.
        val knowledge = getKnowledge(pokemonId)
        
        // Extrai palavras como conceitos
        val words = message.lowercase().split(" ", ",", ".", "!", "?")
        // Consecutive separators leave empty strings after split, and the length filter drops them
        // along with one- and two-letter words. For example, "ho una berry!" keeps una and berry.
        val nouns = words.filter { it.length > 2 }
        
        // Aprende sobre o contexto
        for ((key, value) in context) {
            // Facts are keyed by key and value together. The same key with a new value, such as
            // hour:9 then hour:10, creates a second fact rather than updating the first.
            val factKey = "$key:$value"
            val existing = knowledge.facts[factKey]
            if (existing != null) {
                // Repeated context raises timesConfirmed and adds 0.1 confidence, capped at 1.0.
                // New context facts start at 1.0 from the Fact default.
                existing.timesConfirmed++
                existing.confidence = (existing.confidence + 0.1f).coerceAtMost(1.0f)
                continue
            }
            knowledge.facts[factKey] = Fact("context", key, value.toString())
            knowledge.totalKnowledge++
        }
        
        // Acima de 500 fatos, descarta os menos confiáveis até sobrarem 400
        if (knowledge.facts.size > 500) {
            // sortedBy is ascending, so the lowest-confidence facts are removed first. With 501
            // facts, 101 are removed and 400 remain. totalKnowledge drops by the same count.
            val toRemove = knowledge.facts.entries
                .sortedBy { it.value.confidence }
                .take(knowledge.facts.size - 400)
            val removedCount = toRemove.size
            toRemove.forEach { knowledge.facts.remove(it.key) }
            knowledge.totalKnowledge -= removedCount
        }
        
        // Each word is learned on its own, so a word used twice in one message is counted twice.
        nouns.forEach { word -> learnConcept(pokemonId, word) }
        
        categorizeMessage(pokemonId, message, context)
    }
    
    // Aprende ou reforça um conceito
    fun learnConcept(pokemonId: String, conceptName: String) {
        // Public entry point as well as the per-word step of extractAndLearnFacts.
        val knowledge = getKnowledge(pokemonId)
        val profile = getProfile(pokemonId)
        
        val existing = knowledge.concepts[conceptName]
        if (existing != null) {
            // At 2 encounters understanding is 0.3 + 0.7 × ln 3 / ln 100 ≈ 0.47. At 99 encounters
            // ln 100 / ln 100 = 1, and the value stays clamped at 1.0 after that. Once a concept
            // is seen again, its starting understanding no longer matters.
            existing.timesEncountered++
            // Compreensão cresce de forma logarítmica com os encontros
            existing.understanding = (0.3f + 0.7f * (ln(existing.timesEncountered.toFloat() + 1) / ln(100.0f)))
                .coerceAtMost(1.0f)
        } else {
            // Starting understanding rises with IQ. IQ 50 gives 0.3 + 0.125 = 0.425, and the IQ
            // ceiling of 200 gives 0.8.
            knowledge.concepts[conceptName] =
                Concept(conceptName, understanding = 0.3f + profile.iq / 400.0f)
            knowledge.totalKnowledge++
            val stats = getStats(pokemonId)
            stats.conceptsLearned++
            
            // Acima de 1000 conceitos, descarta os menos compreendidos até sobrarem 800
            if (knowledge.concepts.size > 1000) {
                // Trimming runs only when a new concept is added. The least understood concepts go
                // first, so 1001 concepts lose 201. totalKnowledge drops by the same count.
                val toRemove = knowledge.concepts.entries
                    .sortedBy { it.value.understanding }
                    .take(knowledge.concepts.size - 800)
                val removedCount = toRemove.size
                toRemove.forEach { knowledge.concepts.remove(it.key) }
                knowledge.totalKnowledge -= removedCount
            }
        }
    }

    /**
     * Collega due concetti
     */
    fun linkConcepts(
        pokemonId: String,
        concept1: String,
        concept2: String,
        strength: Float = 0.5f
    ) {
        // Concept-level links are added only when the concept already exists in the knowledge
        // base. The association network below creates entries for any string, including context
        // tokens built from key and value.
        val knowledge = getKnowledge(pokemonId)
        knowledge.concepts[concept1]?.relatedConcepts?.add(concept2)
        knowledge.concepts[concept2]?.relatedConcepts?.add(concept1)
        
        val network = getAssociations(pokemonId)
        
        // Aggiungi associazione bidirezionale
        val map1 = network.associations.getOrPut(concept1) { mutableMapOf() }
        val map2 = network.associations.getOrPut(concept2) { mutableMapOf() }
        
        // Strength accumulates with each call, in both directions. Linking the same pair three
        // times with 0.1 gives about 0.3 each way.
        map1[concept2] = (map1[concept2] ?: 0f) + strength
        map2[concept1] = (map2[concept1] ?: 0f) + strength
        
        // Counts calls, not distinct pairs, so relinking an existing pair also increases it.
        network.totalAssociations++
        
        // Mantieni solo le associazioni più forti (limite)
        if (map1.size > 20) {
            // Once a word has more than 20 neighbors, the weakest are dropped until 15 remain, so
            // 21 neighbors lose 6. A dropped neighbor keeps its own entry pointing back.
            map1.entries.sortedBy { it.value }
                .take(map1.size - 15)
                .forEach { map1.remove(it.key) }
        }
        if (map2.size > 20) {
            map2.entries.sortedBy { it.value }
                .take(map2.size - 15)
                .forEach { map2.remove(it.key) }
        }
        
        // Se la rete è troppo grande, rimuovi i concetti con meno collegamenti
        if (network.associations.size > 500) {
            // Past 500 source words the network is cut to 400, dropping the words with the fewest
            // neighbors first. Neighbor maps of the remaining words are left as they are.
            val toRemove = network.associations.entries
                .sortedBy { it.value.size }
                .take(network.associations.size - 400)
            toRemove.forEach { network.associations.remove(it.key) }
        }
    }

    private fun updateAssociations(
        pokemonId: String,
        message: String,
        response: String,
        context: Map<String, Any>
    ) {
        // Message and response are joined, so words from both are linked to each other. distinct()
        // means a word is never paired with itself when all pairs are linked.
        val text = "$message $response".lowercase()
        val words = text.split(" ", ",", ".", "!", "?")
            .filter { it.length > 2 }
            .distinct()
        
        // Se poche parole, collegale tutte; altrimenti campiona
        if (words.size <= 4) {
            // With at most four words, the window from i+1 until i+5 covers every later word, so
            // all pairs are linked. Four words give six links, and one word gives none.
            for (i in words.indices) {
                for (j in (i + 1) until minOf(i + 5, words.size)) {
                    linkConcepts(pokemonId, words[i], words[j], 0.1f)
                }
            }
        } else {
            // Campiona coppie casuali di parole distinte
            val pairsToLink = 8 // 8 associazioni per messaggio
            // Used only when there are five or more words. j is drawn from size-1 values and
            // shifted past i, so the two indices always differ; with size 6 and i = 2, a drawn j
            // of 2 becomes 3. The same pair can still come up more than once in the eight draws.
            repeat(pairsToLink) {
                val i = Random.nextInt(words.size)
                var j = Random.nextInt(words.size - 1)
                if (j >= i) j++
                linkConcepts(pokemonId, words[i], words[j], 0.1f)
            }
        }
        
        // Collega contesto
        context.entries.take(3).forEach { (key, value) ->
            words.take(3).forEach { word ->
                linkConcepts(pokemonId, word, "$key:$value", 0.05f)
            }
        }
    }

    // ===== RICONOSCIMENTO PATTERN =====

    private fun recognizePatterns(
        pokemonId: String,
        message: String,
        context: Map<String, Any>
    ) {
        val profile = getProfile(pokemonId)
        // The list is registered before the ability roll, so a call that returns early still
        // leaves an empty list for this id.
        val patterns = recognizedPatterns.getOrPut(pokemonId) { mutableListOf() }
        
        // Solo se la capacità è sufficiente
        if (Random.nextFloat() > profile.patternRecognition) return
        
        // Riconosci pattern temporali
        val hour = context["hour"]?.toString()?.toIntOrNull() ?: 12
        
        // The roll above passes with probability patternRecognition, 0.5 by default. A missing or
        // non-numeric hour becomes 12, giving afternoon_activity. Hours 22 to 5, and any value
        // outside 0 to 23, fall to night_activity.
        val timePattern = when (hour) {
            in 6..11 -> "morning_activity"
            in 12..17 -> "afternoon_activity"
            in 18..21 -> "evening_activity"
            else -> "night_activity"
        }
        
        // Riconosci pattern emotivi
        val emotionalPattern = detectEmotionalPattern(message)
        
        // Riconosci pattern di richieste
        val requestPattern = detectRequestPattern(message)
        
        // The time pattern is never null, so every pass that clears the roll records at least one
        // pattern. Emotion and request labels are added only when their regexes matched.
        listOfNotNull(timePattern, emotionalPattern, requestPattern).forEach { patternType ->
            val existing = patterns.find { it.patternType == patternType }
            if (existing != null) {
                // Each repeat adds 0.01 usefulness with no cap. patternsDiscovered counts only
                // first sightings and is not lowered when trimming later drops a pattern.
                existing.occurrences++
                existing.usefulness += 0.01f
            } else {
                patterns.add(RecognizedPattern(
                    patternType = patternType,
                    description = "Pattern: $patternType",
                    elements = listOf(message.take(50))
                ))
                getStats(pokemonId).patternsDiscovered++
            }
        }
        
        // Mantieni solo i pattern più utili
        if (patterns.size > 100) {
            // Sorting by usefulness, highest first, then removing from the end keeps the 80 most
            // useful patterns. At most three are added per call, so the list holds at most 103
            // before it is trimmed.
            patterns.sortByDescending { it.usefulness }
            while (patterns.size > 80) { patterns.removeAt(patterns.lastIndex) }
        }
    }

    /**
     * The first matching regex wins, in the order positive, negative, anger, fear, curiosity. So
     * "felice?" is positive_emotion, not curiosity.
     */
    private fun detectEmotionalPattern(message: String): String? {
        val lower = message.lowercase()
        
        return when {
            POSITIVE_EMOTION_REGEX.containsMatchIn(lower) -> "positive_emotion"
            NEGATIVE_EMOTION_REGEX.containsMatchIn(lower) -> "negative_emotion"
            ANGER_EMOTION_REGEX.containsMatchIn(lower) -> "anger_emotion"
            FEAR_EMOTION_REGEX.containsMatchIn(lower) -> "fear_emotion"
            CURIOSITY_EMOTION_REGEX.containsMatchIn(lower) -> "curiosity"
            else -> null
        }
    }

    /**
     * The same first-match rule applies: a message containing both puoi and aiuto is
     * request_action.
     */
    private fun detectRequestPattern(message: String): String? {
        val lower = message.lowercase()
        
        return when {
            REQUEST_ACTION_REGEX.containsMatchIn(lower) -> "request_action"
            REQUEST_INFO_REGEX.containsMatchIn(lower) -> "request_info"
            REQUEST_HELP_REGEX.containsMatchIn(lower) -> "request_help"
            REQUEST_ACTIVITY_REGEX.containsMatchIn(lower) -> "request_activity"
            else -> null
        }
    }

    // ===== CATEGORIZZAZIONE CONOSCENZA =====

    private fun categorizeMessage(
        pokemonId: String,
        message: String,
        context: Map<String, Any>
    ) {
        val knowledge = getKnowledge(pokemonId)
        val lower = message.lowercase()
        
        // Each message gets exactly one category: the first matching branch, or general when none
        // matches.
        val category = when {
            CATEGORY_GREETINGS_REGEX.containsMatchIn(lower) -> "greetings"
            CATEGORY_BATTLE_REGEX.containsMatchIn(lower) -> "battle_related"
            CATEGORY_FOOD_REGEX.containsMatchIn(lower) -> "food_related"
            CATEGORY_REST_REGEX.containsMatchIn(lower) -> "rest_related"
            CATEGORY_PLAY_REGEX.containsMatchIn(lower) -> "play_related"
            CATEGORY_PRAISE_REGEX.containsMatchIn(lower) -> "praise"
            CATEGORY_CRITICISM_REGEX.containsMatchIn(lower) -> "criticism"
            CATEGORY_AFFECTION_REGEX.containsMatchIn(lower) -> "affection"
            else -> "general"
        }
        
        // Stores the first 100 characters. Messages that are identical after truncation collapse
        // into one set entry.
        knowledge.categories.getOrPut(category) { mutableSetOf() }.add(message.take(100))
        
        // Mantieni solo i messaggi più recenti della categoria (evita crescita infinita)
        knowledge.categories[category]?.let { set ->
            if (set.size > 50) {
                // The set from mutableSetOf keeps insertion order, so index 0 is the oldest
                // message. At most one entry is added and one removed per call, so a category
                // holds at most 50 messages after this step. The set is replaced by a new copy,
                // not edited in place.
                set.toMutableList().apply { removeAt(0) }.also { knowledge.categories[category] = it.toMutableSet() }
            }
        }
    }

    /**
     * Facciamo un'inferenza intelligente
     */
    fun makeInference(pokemonId: String, observation: String): Inference? {
        getProfile(pokemonId)
        val engine = getReasoning(pokemonId)
        val kb = getKnowledge(pokemonId)

        // Scegliamo il tipo di ragionamento basato sull'abilità
        val availableAbilities = listOf(
            InferenceType.DEDUCTIVE to engine.deductiveAbility,
            InferenceType.INDUCTIVE to engine.inductiveAbility,
            InferenceType.ANALOGICAL to engine.analogicalAbility,
            InferenceType.ABDUCTIVE to engine.abductiveAbility,
            InferenceType.PREDICTIVE to 0.15f
        )

        // Scelta weighted basata sulle abilità
        val totalAbility = availableAbilities.sumOf { it.second.toDouble() }.toFloat()
        // rand falls in [0, total). Walking the list in order, the first type whose running sum
        // exceeds rand is chosen. With defaults 0.3, 0.3, 0.3, 0.2 and 0.15 the total is 1.25;
        // rand 0.7 passes 0.3 and 0.6 and stops at 0.9, giving ANALOGICAL. List order matters:
        // ANALOGICAL comes third here but fourth in the enum.
        val rand = Random.nextFloat() * totalAbility
        var cumulative = 0f

        // Kept if rounding leaves rand at or above the final running sum, so a type is always
        // chosen.
        var chosenType = InferenceType.PREDICTIVE
        for ((type, ability) in availableAbilities) {
            cumulative += ability
            if (rand < cumulative) {
                chosenType = type
                break
            }
        }

        // Generiamo l'inferenza
        val conclusion = when (chosenType) {
            // Only the chosen strategy runs. If it yields null, the whole call returns null
            // without trying another type.
            InferenceType.DEDUCTIVE -> makeDeductiveInference(kb, observation)
            InferenceType.INDUCTIVE -> makeInductiveInference(kb, observation)
            InferenceType.ANALOGICAL -> makeAnalogicalInference(pokemonId, observation)
            InferenceType.ABDUCTIVE -> makeAbductiveInference(kb, observation)
            InferenceType.PREDICTIVE -> makePredictiveInference(pokemonId, observation)
        }

        if (conclusion != null) {
            val inference = Inference(observation, conclusion, chosenType)

            val inferences = madeInferences.getOrPut(pokemonId) { mutableListOf() }
            // The stored entry is the same object returned to the caller, so validateInference
            // later sets wasCorrect on it in place.
            inferences.add(inference)
            // Teniamo al massimo 200 inferenze per Pokémon
            val currentInferences = madeInferences[pokemonId]
            if (currentInferences != null && currentInferences.size > 200) {
                // One removal per added entry keeps the list at 200, since each call adds at most
                // one.
                currentInferences.removeAt(0)
            }

            return inference
        }

        return null
    }

    /**
     * Inferenza deduttiva (se-allora)
     */
    private fun makeDeductiveInference(kb: KnowledgeBase, observation: String): String? {
        // Makes two passes over rules with confidence above 0.5. First it takes, in list order,
        // any rule whose whole condition appears as a substring of the observation. Otherwise it
        // takes the rule sharing the most words longer than two characters, with at least two
        // shared.
        val obsLower = observation.lowercase()
        val obsWords = obsLower.split(" ", ",", ".", "!", "?").filter { it.length > 2 }.toSet()

        // Cerca regole che si applicano
        val applicableRule = kb.rules.find { rule ->
            obsLower.contains(rule.condition.lowercase()) && rule.confidence > 0.5f
        }

        if (applicableRule != null) {
            return applicableRule.consequence
        }

        // Inferenza generica basata su pattern
        val matchingRules = kb.rules
            .filter { it.confidence > 0.5f && obsWords.intersect(it.condition.lowercase().split(" ", ",", ".").filter { w -> w.length > 2 }.toSet()).size >= 2 }
            .maxByOrNull { rule ->
                val ruleWords = rule.condition.lowercase().split(" ", ",", ".").filter { it.length > 2 }.toSet()
                (obsWords.intersect(ruleWords).size)
            }

        // maxByOrNull keeps the first rule with the highest overlap, so overlaps of 2, 3 and 3
        // pick the second rule.
        return if (matchingRules != null) matchingRules.consequence else null
    }

    /**
     * Inferenza induttiva (pattern-based)
     */
    private fun makeInductiveInference(kb: KnowledgeBase, observation: String): String? {
        // Scores each category by how many stored messages contain any observation word as a
        // substring. The word gioca therefore also counts a stored message containing giocare.
        val obsLower = observation.lowercase()
        val obsWords = obsLower.split(" ", ",", ".", "!", "?").filter { it.length > 2 }

        // Troviamo il pattern che meglio corrisponde
        val bestCategory = kb.categories.maxByOrNull { (_, examples) ->
            val matches = examples.count { example ->
                obsWords.any { word -> example.lowercase().contains(word) }
            }
            matches
        }

        // La categoria vale solo se almeno un esempio corrisponde
        val category = bestCategory?.let { (key, examples) ->
            if (examples.any { example -> obsWords.any { word -> example.lowercase().contains(word) } }) key else null
        }

        // maxByOrNull returns some category even when every count is zero, which is why the check
        // above requires a real match. general and any unlisted category give null.
        when (category) {
            "play_related" -> return Lang.t("Giocare rende tutto migliore!", "Playing makes everything better!")
            "food_related" -> return Lang.t("Il cibo è sempre un buon argomento!", "Food is always a good topic!")
            "praise" -> return Lang.t("Sento positività! Questo mi rende contento.", "I feel positivity! This makes me happy.")
            "criticism" -> return Lang.t("Hmm... forse posso fare meglio.", "Hmm... maybe I can do better.")
            "affection" -> return Lang.t("Sento un legame forte con il trainer!", "I feel a strong bond with my trainer!")
            "battle_related" -> return Lang.t("Questo mi fa pensare alle battaglie che ho vissuto.", "This reminds me of the battles I've been through.")
            "rest_related" -> return Lang.t("Anche il riposo è importante per crescere.", "Rest is also important for growing.")
            "greetings" -> return Lang.t("I saluti creano legami.", "Greetings create bonds.")
        }

        return null
    }

    /**
     * Splits on spaces only, so a word with trailing punctuation such as ciao! is looked up as
     * written. The word with the most neighbors wins, with ties keeping the earlier word, and its
     * strongest neighbor becomes the analogy. Words with no entry count as zero and are never
     * chosen.
     */
    private fun makeAnalogicalInference(pokemonId: String, observation: String): String? {
        val associations = getAssociations(pokemonId)

        // Trova la parola con più associazioni
        val observWords = observation.lowercase().split(" ").filter { it.length > 2 }

        var bestWord: String? = null
        var maxAssociations = 0
        observWords.forEach { word ->
            val conceptAssociations = associations.associations[word]?.size ?: 0
            if (conceptAssociations > maxAssociations) {
                maxAssociations = conceptAssociations
                bestWord = word
            }
        }

        // Null when no observation word has any neighbor.
        return bestWord?.let { concept ->
            val analogy = associations.associations[concept]?.entries?.maxByOrNull { it.value }?.key

            analogy?.let {
                Lang.t("Questo mi ricorda $it", "This reminds me of $it")
            }
        }
    }

    /**
     * Inferenza abduttiva - ipotesi migliore
     */

    private fun makeAbductiveInference(knowledge: KnowledgeBase, observation: String): String? {
        // Trova la spiegazione migliore tra le regole conosciute
        val lowerObs = observation.lowercase()

        // A question containing perché or why gets a random rule above 0.6 confidence, or null if
        // there is none, even when strano also appears. Rules from learnFromMistake start at 0.7
        // and so qualify. Other messages get a fixed remark for strano, weird or strange, or else
        // null.
        if (lowerObs.contains("perché") || lowerObs.contains("why")) {
            // Cerca regole che potrebbero spiegare
            val reasonRules = knowledge.rules.filter { it.confidence > 0.6f }
            val bestRule = reasonRules.randomOrNull()

            return bestRule?.let {
                Lang.t("Forse è perché ${it.condition}", "Maybe it's because ${it.condition}")
            }
        }

        // Ipotesi su eventi anomali
        if (lowerObs.contains("strano") || lowerObs.contains("weird") || lowerObs.contains("strange")) {
            return Lang.t("Potrebbe essere qualcosa di nuovo da imparare!", "This could be something new to learn!")
        }

        return null
    }

    /**
     * Inferenza predittiva
     */

    private fun makePredictiveInference(pokemonId: String, observation: String): String? {
        // Usa pattern per prevedere cosa succederà
        val patterns = recognizedPatterns[pokemonId] ?: return null

        // New patterns start at usefulness 0.5, so the occurrence test decides: a pattern
        // qualifies from its fourth sighting. Returns null when the id has no list or no pattern
        // qualifies.
        val relevantPattern = patterns
            .filter { it.usefulness > 0.3f && it.occurrences > 3 }
            .randomOrNull()

        return relevantPattern?.let {
            Lang.t("Basandomi su ${it.patternType}, prevedo che...", "Based on ${it.patternType}, I predict that...")
        }
    }

    /**
     * VALIDA INFERENZA
     * Impara se una deduzione era corretta
     */
    fun validateInference(pokemonId: String, inference: Inference, wasCorrect: Boolean) {
        // Writes the outcome onto the passed Inference object itself.
        inference.wasCorrect = wasCorrect

        val stats = getStats(pokemonId)
        val reasoning = getReasoning(pokemonId)

        if (wasCorrect) {
            stats.correctInferences++
            reasoning.successfulReasoning.add(inference.conclusion)
            // Keeps the 50 most recent successful conclusions.
            if (reasoning.successfulReasoning.size > 50) {
                reasoning.successfulReasoning.removeAt(0)
            }

            // Migliora capacità del tipo di ragionamento usato
            when (inference.type) {
                // Success adds 0.02 to the matching ability without clamping. A correct PREDICTIVE
                // inference changes no ability and only adds to the profile count.
                InferenceType.DEDUCTIVE   -> reasoning.deductiveAbility += 0.02f
                InferenceType.INDUCTIVE   -> reasoning.inductiveAbility += 0.02f
                InferenceType.ANALOGICAL  -> reasoning.analogicalAbility += 0.02f
                InferenceType.ABDUCTIVE   -> reasoning.abductiveAbility += 0.02f
                InferenceType.PREDICTIVE  -> {
                    val profile = getProfile(pokemonId)
                    profile.successfulPredictions++
                }
            }
        } else {
            stats.incorrectInferences++

            // Riduci confidenza nel tipo di ragionamento
            when (inference.type) {
                // Failure lowers the ability by 0.005 with a floor of 0.1, so 0.3 reaches 0.1
                // after 40 failures. PREDICTIVE failures change nothing.
                InferenceType.DEDUCTIVE   -> reasoning.deductiveAbility = (reasoning.deductiveAbility - 0.005f).coerceAtLeast(0.1f)
                InferenceType.INDUCTIVE   -> reasoning.inductiveAbility = (reasoning.inductiveAbility - 0.005f).coerceAtLeast(0.1f)
                InferenceType.ANALOGICAL  -> reasoning.analogicalAbility = (reasoning.analogicalAbility - 0.005f).coerceAtLeast(0.1f)
                InferenceType.ABDUCTIVE   -> reasoning.abductiveAbility = (reasoning.abductiveAbility - 0.005f).coerceAtLeast(0.1f)
                else -> { }
            }
        }
    }

    /**
     * DEDUCE REGOLA
     * Crea una nuova regola dall'osservazione
     */
    fun deduceRule(pokemonId: String, condition: String, consequence: String, initialConfidence: Float = 0.5f) {
        val knowledge = getKnowledge(pokemonId)
        val profile = getProfile(pokemonId)

        // Solo chi ha pensiero astratto sviluppato può creare regole
        if (Random.nextFloat() > profile.abstractThinking) return

        // Check se già esiste una regola simile
        val existing = knowledge.rules.find {
            it.condition == condition && it.consequence == consequence
        }

        // The random gate above runs before the duplicate check. With abstractThinking at 0.3,
        // about 70% of calls do nothing, even for a known rule. A duplicate needs both condition
        // and consequence to be equal exactly as written.
        if (existing != null) {
            existing.timesValidated++
            existing.confidence = (existing.confidence + 0.1f).coerceAtMost(1f)
        } else if (knowledge.rules.size < MAX_RULES) {
            // At MAX_RULES rules a new rule is not added, and rulesDeduced is not counted.
            knowledge.rules.add(Rule(condition, consequence, initialConfidence))

            val stats = getStats(pokemonId)
            stats.rulesDeduced++
        }
    }

    /**
     * VERIFICA EVOLUZIONE INTELLIGENZA
     * Controlla se il Pokemon dovrebbe evolvere
     */
    private fun checkIntelligenceEvolution(pokemonId: String) {
        // intelligenceScore averages three parts: log of experiences over log 1000, log of
        // totalKnowledge over log 500, and the share of successful interactions. For example, 100
        // experiences (≈0.67), knowledge 50 (≈0.63) and 90% success give ≈0.73, so stage 7. The
        // log parts can exceed 1, but the stage is clamped to 10.
        val profile = getProfile(pokemonId)
        val stats = getStats(pokemonId)
        val knowledge = getKnowledge(pokemonId)

        // Calcola "intelligence score" basato su multipli fattori
        val experienceScore = ln(profile.totalExperiences.toFloat() + 1) / ln(1000.0f)
        val knowledgeScore = ln(knowledge.totalKnowledge.toFloat() + 1) / ln(500.0f)
        val successRate = if (stats.totalInteractions > 0) {
            stats.successfulLearning.toFloat() / stats.totalInteractions
        } else 0f

        val intelligenceScore = (experienceScore + knowledgeScore + successRate) / 3f

        // Determina nuovo stadio
        val newStage = (intelligenceScore * 10).toInt().coerceIn(1, 10)

        // Stages only go up; a lower score never demotes. updateIQ runs on every call, whether or
        // not the stage changed.
        if (newStage > profile.evolutionStage) {
            evolveIntelligence(pokemonId, newStage)
        }

        // Aggiorna QI
        updateIQ(pokemonId)
    }

    /**
     * EVOLVE INTELLIGENZA
     * Il Pokemon migliora le sue capacità cognitive
     */
    private fun evolveIntelligence(pokemonId: String, newStage: Int) {
        // The improvement is 0.05 per stage gained. Going from stage 2 to 5 adds 0.15 to every
        // ability, each clamped at its own ceiling.
        val profile = getProfile(pokemonId)
        val oldStage = profile.evolutionStage

        profile.evolutionStage = newStage
        profile.lastEvolution = System.currentTimeMillis()

        // Migliora tutte le capacità
        val improvement = (newStage - oldStage) * 0.05f

        // The learningSpeed ceiling of 3 matches the cap in updateAdaptiveLearningRate. The other
        // abilities stay below 1.
        profile.learningSpeed = (profile.learningSpeed + improvement).coerceAtMost(3f)
        profile.memoryRetention = (profile.memoryRetention + improvement).coerceAtMost(0.99f)
        profile.patternRecognition = (profile.patternRecognition + improvement).coerceAtMost(0.95f)
        profile.abstractThinking = (profile.abstractThinking + improvement).coerceAtMost(0.9f)
        profile.problemSolving = (profile.problemSolving + improvement).coerceAtMost(0.9f)
        profile.creativity = (profile.creativity + improvement).coerceAtMost(0.9f)
        profile.emotionalIntelligence = (profile.emotionalIntelligence + improvement).coerceAtMost(0.95f)
        profile.socialIntelligence = (profile.socialIntelligence + improvement).coerceAtMost(0.95f)
    }

    /**
     * AGGIORNA QI
     */
    private fun updateIQ(pokemonId: String) {
        val profile = getProfile(pokemonId)
        getStats(pokemonId)
        val knowledge = getKnowledge(pokemonId)
        val reasoning = getReasoning(pokemonId)

        // Raw IQ adds log-scaled knowledge and experience to weighted ability sums. With default
        // abilities, stage 1 and no knowledge or experience, it is 50 + 27.5 + 15 + 6 + 5 = 103.5.
        val knowledgeScore = ln(knowledge.totalKnowledge.toFloat() + 1) * 5
        val reasoningScore = (reasoning.deductiveAbility + reasoning.inductiveAbility +
                             reasoning.analogicalAbility + reasoning.abductiveAbility) * 25
        val experienceScore = ln(profile.totalExperiences.toFloat() + 1) * 3
        val patternScore = profile.patternRecognition * 30
        val abstractScore = profile.abstractThinking * 20
        val evolutionBonus = profile.evolutionStage * 5

        // Only a tenth of the new value enters each update. Moving from 50 toward 103.5, the first
        // step gives 55.35, so many interactions are needed to get close. The result is held
        // between 30 and 200.
        val calculatedIQ = 50 + knowledgeScore + reasoningScore + experienceScore +
                          patternScore + abstractScore + evolutionBonus

        // Media mobile per stabilità
        profile.iq = (profile.iq * 0.9f + calculatedIQ * 0.1f).coerceIn(30f, 200f)
    }

    /**
     * MIGLIORA RAGIONAMENTO
     */
    private fun improveReasoning(pokemonId: String, amount: Float) {
        // Each ability rises by amount times learningSpeed, such as 0.01 × 1.5 = 0.015. The
        // ceilings are 0.95, 0.95, 0.9 and 0.85.
        val reasoning = getReasoning(pokemonId)
        val profile = getProfile(pokemonId)

        reasoning.deductiveAbility = (reasoning.deductiveAbility + amount * profile.learningSpeed).coerceAtMost(0.95f)
        reasoning.inductiveAbility = (reasoning.inductiveAbility + amount * profile.learningSpeed).coerceAtMost(0.95f)
        reasoning.analogicalAbility = (reasoning.analogicalAbility + amount * profile.learningSpeed).coerceAtMost(0.9f)
        reasoning.abductiveAbility = (reasoning.abductiveAbility + amount * profile.learningSpeed).coerceAtMost(0.85f)
    }

    /**
     * IMPARA DAGLI ERRORI
     */
    private fun learnFromMistake(pokemonId: String, playerMessage: String, badResponse: String) {
        getProfile(pokemonId)
        val knowledge = getKnowledge(pokemonId)

        // Cataloga l'errore
        val mistakeKey = "mistake:${playerMessage.take(30)}"
        // The key uses the first 30 characters of the player message. A later mistake on a message
        // with the same start overwrites this fact instead of reinforcing it, and totalKnowledge
        // is not raised here. The rule below starts at 0.7, above the 0.5 threshold of
        // makeDeductiveInference.
        knowledge.facts[mistakeKey] = Fact(
            subject = "mistake",
            predicate = "bad_response_to",
            obj = badResponse.take(50),
            confidence = 0.8f
        )

        // Deduce regola generale: NON dire questo quando...
        deduceRule(
            pokemonId,
            "messaggio simile a: ${playerMessage.take(30)}",
            "evitare risposta tipo: ${badResponse.take(30)}",
            0.7f
        )
    }

    /**
     * UPDATE ADAPTIVE LEARNING RATE
     * Il Pokemon impara META-APPRENDIMENTO: impara a imparare meglio
     */
    private fun updateAdaptiveLearningRate(pokemonId: String) {
        // Needs at least ten results in the window. profile.learningSpeed then takes the larger of
        // itself and the rate, so a falling rate never lowers it.
        val stats = getStats(pokemonId)
        val profile = getProfile(pokemonId)

        val recentResults = stats.recentResults
        if (recentResults.size < 10) return

        val successRate = recentResults.count { it }.toFloat() / recentResults.size

        // Above 0.8 success the rate grows 5%, so 9 of 10 turns 1.0 into 1.05. Below 0.5 it
        // shrinks 5%. From 0.5 to 0.8 inclusive it stays as it is. The rate is held between 0.5
        // and 2.0.
        stats.learningRate = when {
            successRate > 0.8f -> (stats.learningRate * 1.05f).coerceAtMost(2.0f)  // Accelera se va bene
            successRate < 0.5f -> (stats.learningRate * 0.95f).coerceAtLeast(0.5f) // Rallenta se va male
            else -> stats.learningRate
        }

        // Applica al learning speed generale
        profile.learningSpeed = max(profile.learningSpeed, stats.learningRate).coerceAtMost(3.0f)
    }

    /**
     * GENERA COMMENTO INTELLIGENTE
     * Produce insight e osservazioni intelligenti
     */
    fun generateIntelligentComment(pokemonId: String, context: Map<String, Any>): String? {
        // The chance is iq/200 × stage/10, so IQ 100 at stage 5 gives 0.25. At stage 1 the result
        // is always null, since no branch covers it.
        val profile = getProfile(pokemonId)

        // Probabilità basata su intelligenza evolutiva
        val commentChance = (profile.iq / 200f) * (profile.evolutionStage / 10f)
        if (Random.nextFloat() > commentChance) return null

        // Scegli tipo di commento basato su livello
        return when {
            // Each stage uses only its own generator, with no fallback to lower ones. At stage 8
            // with no concept above 0.7 understanding, nothing is said.
            profile.evolutionStage >= 8 -> generatePhilosophicalInsight(pokemonId)
            profile.evolutionStage >= 6 -> generateAnalyticalObservation(pokemonId, context)
            profile.evolutionStage >= 4 -> generatePatternBasedComment(pokemonId)
            profile.evolutionStage >= 2 -> generateLearningComment(pokemonId)
            else -> null
        }
    }

    /**
     * GENERA INSIGHT FILOSOFICO (Livello 8+)
     */
    private fun generatePhilosophicalInsight(pokemonId: String): String? {
        val knowledge = getKnowledge(pokemonId)

        // Scegli concetto ben compreso
        val understoodConcepts = knowledge.concepts.values.filter { it.understanding > 0.7f }

        // Concepts need more than 0.7 understanding. A new concept starts that high only if IQ was
        // above 160. Once seen again, the log formula in learnConcept takes over and passes 0.7 at
        // the 13th encounter: 0.3 + 0.7 × ln 14 / ln 100 ≈ 0.701.
        if (understoodConcepts.isEmpty()) return null

        val concept = understoodConcepts.random()

        // Lang.tList receives the Italian and the English list, and one line of the list it
        // returns is picked at random.
        return Lang.tList(
            listOf(
                "Riflettendo su '${concept.name}', capisco sempre di più...",
                "La mia comprensione di '${concept.name}' si approfondisce ogni giorno.",
                "È affascinante come '${concept.name}' si colleghi a tutto.",
                "Ho meditato a lungo su '${concept.name}' e ho raggiunto nuove conclusioni."
            ),
            listOf(
                "Reflecting on '${concept.name}', I understand more and more...",
                "My understanding of '${concept.name}' deepens every day.",
                "It's fascinating how '${concept.name}' connects to everything.",
                "I've thought deeply about '${concept.name}' and reached new conclusions."
            )
        ).random()
    }

    // ========== ANALYTICAL RESPONSES ==========

    private fun generateAnalyticalObservation(
        pokemonId: String,
        context: Map<String, Any>
    ): String? {
        // Patterns need usefulness above 0.5. New ones start at exactly 0.5, so this takes at
        // least one repeat. Returns null when the id has no pattern list.
        val observations = recognizedPatterns[pokemonId]?.filter {
            it.usefulness > 0.5f
        } ?: return null

        if (observations.isEmpty()) return null

        val pattern = observations.random()

        return Lang.tList(
            listOf(
                "Ho notato un pattern: ${pattern.patternType}. Interessante!",
                "Analizzo la situazione: ${pattern.description}.",
                "I miei dati suggeriscono: ${pattern.patternType}.",
                "Osservazione: questo corrisponde al pattern '${pattern.patternType}'."
            ),
            listOf(
                "I noticed a pattern: ${pattern.patternType}. Interesting!",
                "Analyzing the situation: ${pattern.description}.",
                "My data suggests: ${pattern.patternType}.",
                "Observation: this matches the pattern '${pattern.patternType}'."
            )
        ).random()
    }

    private fun generatePatternBasedComment(pokemonId: String): String? {
        val stats = getStats(pokemonId)

        // Needs more than five first-time pattern discoveries. The count includes patterns later
        // trimmed.
        if (stats.patternsDiscovered > 5) {
            return Lang.tList(
                listOf(
                    "Ho scoperto ${stats.patternsDiscovered} pattern finora!",
                    "Ogni giorno imparo qualcosa di nuovo.",
                    "Comincio a capire come funzionano le cose...",
                    "Interessante! Questo si collega a cose che ho già visto."
                ),
                listOf(
                    "I've discovered ${stats.patternsDiscovered} patterns so far!",
                    "Every day I learn something new.",
                    "I'm starting to understand how things work...",
                    "Interesting! This connects to things I've seen before."
                )
            ).random()
        }

        return null
    }

    private fun generateLearningComment(pokemonId: String): String? {
        val stats = getStats(pokemonId)

        // Needs more than ten concepts learned in total, counted even if they were trimmed later.
        if (stats.conceptsLearned > 10) {
            return Lang.tList(
                listOf(
                    "Ho imparato ${stats.conceptsLearned} concetti nuovi!",
                    "La mia mente cresce ogni giorno!",
                    "Sto diventando più sveglio!",
                    "Capisco sempre di più!"
                ),
                listOf(
                    "I've learned ${stats.conceptsLearned} new concepts!",
                    "My mind grows every day!",
                    "I'm getting smarter!",
                    "I understand more and more!"
                )
            ).random()
        }

        return null
    }

    /**
     * Arricchisci risposta con conoscenza propria
     */
    fun enrichWithKnowledge(
        pokemonId: String,
        baseResponse: String,
        context: Map<String, Any>
    ): String {
        // Makes two independent rolls: a known fact with probability iq/300 (0.5 at IQ 150), and
        // an inference with probability abstractThinking/2. Both, one or neither may be appended.
        val profile = getProfile(pokemonId)
        val knowledge = getKnowledge(pokemonId)
        var enrichedResponse = baseResponse

        // Aggiungi conoscenza pertinente
        if (Random.nextFloat() < (profile.iq / 300f)) {
            // Only facts above 0.7 confidence whose lowercased predicate and object both lie
            // outside ENGLISH_CONTEXT_KEYS qualify. A context fact such as hour:9 is excluded by
            // its predicate. Mistake facts at 0.8 with predicate bad_response_to pass.
            val relevantFact = knowledge.facts.values
                .filter { it.confidence > 0.7f }
                .filter { fact ->
                    // Filtra fatti che contengono parole chiave nel contesto inglese
                    val predLower = fact.predicate.lowercase()
                    val objLower = fact.obj.lowercase()
                    !ENGLISH_CONTEXT_KEYS.contains(predLower) &&
                    !ENGLISH_CONTEXT_KEYS.contains(objLower)
                }
                .randomOrNull()

            if (relevantFact != null) {
                enrichedResponse += " ${Lang.t("So che ${relevantFact.predicate} ${relevantFact.obj}.", "I know that ${relevantFact.predicate} ${relevantFact.obj}.")}"
            }
        }

        // Aggiungi insight basati su ragionamento
        if (Random.nextFloat() < (profile.abstractThinking * 0.5f)) {
            // The base response itself serves as the observation, and the result is stored in
            // madeInferences like any other inference.
            val inference = makeInference(pokemonId, baseResponse)
            if (inference != null) {
                enrichedResponse += " ${inference.conclusion}"
            }
        }

        return enrichedResponse
    }

    /**
     * Recupera associazione rilevante
     */
    fun recallAssociation(pokemonId: String, trigger: String): String? {
        // Returns nothing with probability 1 - memoryRetention, which is 0.2 by default. Keywords
        // are split on spaces only and tried in order. The first keyword with a neighbor stronger
        // than 0.3 returns its strongest neighbor, and later keywords are ignored.
        val profile = getProfile(pokemonId)
        val associations = getAssociations(pokemonId)

        if (Random.nextFloat() > profile.memoryRetention) {
            return null // Ha dimenticato
        }

        // Parole chiave nel trigger
        val keywords = trigger.lowercase().split(" ").filter { it.length > 2 }

        for (keyword in keywords) {
            val matches = associations.associations[keyword]
            // updateAssociations adds only 0.1 or 0.05 per call, so such a pair passes 0.3 only
            // after repeated co-occurrence. A single linkConcepts call with its default 0.5 passes
            // at once.
            val strongestMatch = matches?.entries?.filter { it.value > 0.3f }?.maxByOrNull { it.value }?.key

            if (strongestMatch != null) {
                return Lang.t("Questo mi fa pensare a $strongestMatch...", "This makes me think of $strongestMatch...")
            }
        }

        return null
    }

    /**
     * Ottieni report intelligenza
     */
    fun getIntelligenceReport(pokemonId: String): String {
        // Uses the lazy getters, so a report for an unknown id creates and stores default state,
        // showing IQ 50 and stage 1. Percent values are truncated by toInt, so 0.305 shows as 30%.
        val profile = getProfile(pokemonId)
        val knowledge = getKnowledge(pokemonId)
        val reasoning = getReasoning(pokemonId)
        val stats = getStats(pokemonId)

        return buildString {
            appendLine("═══════════════════════════════════════")
            appendLine("   INTELLIGENCE REPORT - $pokemonId")
            appendLine("═══════════════════════════════════════")
            appendLine()
            appendLine("📊 GENERAL")
            appendLine("   IQ: ${profile.iq.toInt()}")
            appendLine("   Evolution Stage: ${profile.evolutionStage}/10")
            appendLine("   Total Experiences: ${profile.totalExperiences}")
            appendLine()
            appendLine("🧠 COGNITIVE ABILITIES")
            appendLine("   Learning Speed: ${(profile.learningSpeed * 100).toInt()}%")
            appendLine("   Memory Retention: ${(profile.memoryRetention * 100).toInt()}%")
            appendLine("   Pattern Recognition: ${(profile.patternRecognition * 100).toInt()}%")
            appendLine("   Abstract Thinking: ${(profile.abstractThinking * 100).toInt()}%")
            appendLine("   Problem Solving: ${(profile.problemSolving * 100).toInt()}%")
            appendLine("   Creativity: ${(profile.creativity * 100).toInt()}%")
            appendLine()
            appendLine("💭 REASONING")
            appendLine("   Deductive: ${(reasoning.deductiveAbility * 100).toInt()}%")
            appendLine("   Inductive: ${(reasoning.inductiveAbility * 100).toInt()}%")
            appendLine("   Analogical: ${(reasoning.analogicalAbility * 100).toInt()}%")
            appendLine("   Abductive: ${(reasoning.abductiveAbility * 100).toInt()}%")
            appendLine()
            appendLine("📚 KNOWLEDGE BASE")
            appendLine("   Total Knowledge: ${knowledge.totalKnowledge}")
            appendLine("   Facts: ${knowledge.facts.size}")
            appendLine("   Concepts: ${knowledge.concepts.size}")
            appendLine("   Rules: ${knowledge.rules.size}")
            appendLine("   Categories: ${knowledge.categories.size}")
            appendLine()
            appendLine("📈 LEARNING STATS")
            appendLine("   Interactions: ${stats.totalInteractions}")
            appendLine("   Concepts Learned: ${stats.conceptsLearned}")
            appendLine("   Patterns Discovered: ${stats.patternsDiscovered}")
            appendLine("   Rules Deduced: ${stats.rulesDeduced}")
            appendLine("   Correct Inferences: ${stats.correctInferences}")
            appendLine("   Learning Rate: ${(stats.learningRate * 100).toInt()}%")
            appendLine("═══════════════════════════════════════")
        }
    }

    /**
     * Reset evolution data
     */
    fun reset(pokemonId: String) {
        // Removes the id from all seven maps, so the next call for it starts again from defaults.
        intelligenceLevel.remove(pokemonId)
        knowledgeBase.remove(pokemonId)
        associativeMemory.remove(pokemonId)
        reasoningAbility.remove(pokemonId)
        recognizedPatterns.remove(pokemonId)
        madeInferences.remove(pokemonId)
        learningStats.remove(pokemonId)
    }
}
