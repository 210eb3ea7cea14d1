/*
 * Combines signals from player profiles, sentiment analysis, behaviour prediction, reinforcement
 * learning, battle statistics and the global knowledge network into a LearningContext with a
 * quality score from 0 to 1, then uses that context either to decorate an existing pokémon reply
 * or to compose a reply of its own. buildLearningContext queries each source independently,
 * turning any failure into an absent source, weights the present ones by learned per-pokémon
 * weights and subtracts a penalty for conflicting signals; enhanceResponseWithContext and
 * generateLearningBasedResponse consume the result. The loop closes in detectAndApplyFeedback,
 * which reads the player's next message, credits or blames the sources stored by
 * recordResponseAttribution, and nudges their weights in contextWeights. Those weights are loaded
 * from a JSON file when the object initialises and are written back only when saveContextWeights
 * is called after a change.
 */
package com.bralerex.crzbrain.ai.learning

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.bralerex.crzbrain.ai.embedded.LearningSystem
import com.bralerex.crzbrain.ai.embedded.SmartResponseGenerator
import com.bralerex.crzbrain.config.Lang
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Integrazione contestuale di tutti i sistemi di apprendimento.
 *
 * Questo modulo COLLEGA tutti i sistemi di apprendimento esistenti
 * e li usa per generare risposte più intelligenti e contestuali.
 *
 * INTEGRAZIONI:
 * 1. Q-Learning → Determina CHE TIPO di risposta dare
 * 2. Pattern Mining → Predice CHE COSA il giocatore farà
 * 3. Sentiment Analysis → Determina COME rispondere emotivamente
 * 4. Battle Stats → Sa COSA funziona in battaglia
 * 5. Global Network → Usa strategie della comunità
 * 6. Player Profiles → Personalizza per giocatore
 */
object LearningContextIntegration {

    // ==================== PARSER PRE-COMPILATI ====================

    private val PARSER_MESSAGE_COUNT = Regex("(\\d+) messaggi")
    /**
     * These patterns pull fields out of the free-text summary returned by
     * LearningSystem.getPlayerProfileSummary; this one captures the word after "mood=", and
     * buildPlayerContext falls back to "neutral" when it is absent.
     */
    private val PARSER_MOOD = Regex("mood=(\\w+)")
    /**
     * Captures everything between "tratti=[" and the first "]", so "tratti=[amichevole, usa
     * emoji]" yields "amichevole, usa emoji", which is later split on commas and trimmed.
     */
    private val PARSER_TRAITS = Regex("tratti=\\[([^\\]]*)]")
    /**
     * Same shape as the traits pattern, for the bracketed list of favourite topics.
     */
    private val PARSER_TOPICS = Regex("topic=\\[([^\\]]*)]")

    /**
     * Splits on runs of non-word characters, so the single-word checks ignore punctuation and
     * "ok!!" becomes the token "ok".
     */
    private val WORD_SPLIT = Regex("\\W+")

    /** Controlla se il testo contiene una qualsiasi parola chiave come PAROLA INTERA (word-boundary) */
    private fun textContainsAnyWord(text: String, words: List<String>): Boolean {
        // The token set is built once per call and lowercased, so single-word lookups are
        // case-insensitive: "Good." and "good" both match the keyword "good".
        val textWords = WORD_SPLIT.split(text).map { it.lowercase() }.toSet()
        // Keywords that contain a space take the phrase path below, and all others are looked up
        // in the token set; the result is true as soon as any keyword matches.
        return words.any { word ->
            if (word.contains(' ')) {
                // Frase → usa contains esatto con word boundary manuale
                val idx = text.indexOf(word, ignoreCase = true)
                // Only the first case-insensitive occurrence of the phrase is examined.
                if (idx < 0) return@any false
                // The start or end of the text counts as a boundary, because the missing neighbour
                // is treated as a space.
                val before = if (idx > 0) text[idx - 1] else ' '
                val after = if (idx + word.length < text.length) text[idx + word.length] else ' '
                // The phrase counts only if neither neighbour is a letter or digit: "shut up!"
                // matches "shut up", but "shut upper" does not.
                return@any !before.isLetterOrDigit() && !after.isLetterOrDigit()
            }
            // Parola unica → controlla tra le parole del testo
            word.lowercase() in textWords
        }
    }

    // ==================== CONTEXT WEIGHTS LEARNING ====================

    /** Pesi appresi per ogni sorgente contestuale per ogni pokémon */
    val contextWeights = java.util.concurrent.ConcurrentHashMap<String, MutableMap<String, Float>>()
    /**
     * Set by detectAndApplyFeedback when a weight changes and cleared by a successful
     * saveContextWeights; volatile so that a save on another thread sees the change.
     */
    @Volatile private var contextWeightsDirty = false
    /**
     * Epoch milliseconds of the last successful save, written by saveContextWeights.
     */
    private var lastContextWeightsSave = 0L

    /** Tracciamento dell'ultima risposta generata per pokémon (per attribuzione feedback) */
    data class ResponseAttribution(
        val pokemonId: String,
        val sources: List<String>,
        val responseText: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    /**
     * Holds only the most recent attribution per pokémon id, because each
     * recordResponseAttribution call replaces the previous one, so feedback is always credited to
     * the last reply that was recorded.
     */
    val lastResponseAttributions = java.util.concurrent.ConcurrentHashMap<String, ResponseAttribution>()

    /** Registra l'attribuzione della risposta per la propagazione feedback */
    fun recordResponseAttribution(pokemonId: String, sources: List<String>, responseText: String) {
        lastResponseAttributions[pokemonId] = ResponseAttribution(pokemonId, sources, responseText)
    }

    /** Ottieni il peso di una sorgente per un pokémon */
    fun getSourceWeight(pokemonId: String, source: String): Float {
        // getOrPut stores an empty inner map for an unknown id, so even a read registers the
        // pokémon in contextWeights; a source that has never been adjusted reads as the neutral
        // weight 1.0.
        return contextWeights.getOrPut(pokemonId) { java.util.concurrent.ConcurrentHashMap() }
            .getOrDefault(source, 1.0f)
    }

    // ==================== SALVATAGGIO PESI ====================
    /** Salva su file i pesi contestuali se sono stati modificati */
    fun saveContextWeights() {
        // Nothing is written until feedback has marked the weights dirty, so repeated calls
        // without new feedback return immediately.
        if (!contextWeightsDirty) return
        try {
            // Creates the config/CRZbrain/learning directory chain, relative to the working
            // directory, the first time a save happens.
            weightsFile.parentFile?.mkdirs()
            // Each concurrent inner map is copied into a plain HashMap snapshot before
            // serialising, so Gson reads a stable map while feedback may keep writing to the live
            // maps.
            val data = HashMap<String, Map<String, Float>>(contextWeights.mapValues { HashMap(it.value) })
            val json = gson.toJson(data)
            // writeText replaces the whole file with a pretty-printed JSON object keyed first by
            // pokémon id and then by source name.
            weightsFile.writeText(json)
            // The dirty flag and the timestamp change only after the write succeeds; an exception
            // is swallowed and leaves the flag set, so a later call tries again.
            contextWeightsDirty = false
            lastContextWeightsSave = System.currentTimeMillis()
        } catch (_: Exception) {}
    }

    /** Carica da file i pesi contestuali salvati */
    private fun loadContextWeights() {
        // Runs once, from the init block; entries read from the file are merged into
        // contextWeights and replace any in-memory map for the same pokémon id.
        try {
            if (weightsFile.exists()) {
                // TypeToken keeps the nested generic type so that Gson builds Map<String,
                // Map<String, Float>> rather than raw maps of doubles.
                val type = object : TypeToken<Map<String, Map<String, Float>>>() {}.type
                val loaded: Map<String, Map<String, Float>> = gson.fromJson(weightsFile.readText(), type)
                // Each inner map is wrapped in a ConcurrentHashMap so that detectAndApplyFeedback
                // can update it in place.
                loaded.forEach { (pokemonId, weights) ->
                    contextWeights[pokemonId] = ConcurrentHashMap(weights)
                }
            }
        } catch (_: Exception) {
            // On any load failure the file is passed to copyAside and the weights start empty, so
            // every source reads as 1.0.
            weightsFile.copyAside()
        }
    }

    /**
     * Pretty printing keeps the saved weights file readable by hand.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * A relative path, resolved against the process working directory.
     */
    private val weightsFile = File("config/CRZbrain/learning/context_weights.json")

    /**
     * This block has to come after the gson and weightsFile declarations, because Kotlin object
     * properties initialise in textual order and loadContextWeights reads both.
     */
    init {
        loadContextWeights()
    }

    /**
     * Contesto di apprendimento completo per una risposta
     */
    data class LearningContext(
        // Player context
        val playerProfile: PlayerContext?,
        val playerSentiment: SentimentContext?,

        // Behavior predictions
        val predictedBehavior: BehaviorPrediction?,

        // RL Policy (se disponibile)
        val pokemonPolicy: PolicyContext?,

        // Battle experience
        val battleExperience: BattleContext?,

        // Global Network insights
        val relevantStrategies: List<StrategyContext>,

        // Cross-pollination (conoscenza condivisa)
        val sharedKnowledge: List<KnowledgeContext>,

        // Quality score (0.0-1.0) - quanto è affidabile questo contesto
        val contextQuality: Float,

        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Player traits that buildPlayerContext derives from the profile summary; languageStyle is
     * "casual" when slang is listed, otherwise "playful" when emoji are listed, otherwise
     * "normal".
     */
    data class PlayerContext(
        val name: String,
        val isFriendly: Boolean,
        val isTalkative: Boolean,
        val dominantMood: String,
        val favoriteTopics: List<String>,
        val languageStyle: String, // "normal", "casual", "playful"
        val messageCount: Int
    )

    /**
     * Snapshot of AdvancedPatternMining's sentiment for one message; shouldMatchTone decides
     * whether enhanceResponseWithContext may call adaptTone.
     */
    data class SentimentContext(
        val valence: Float,        // -1.0 negativo -> +1.0 positivo
        val arousal: Float,        // 0.0 calmo -> 1.0 eccitato
        val dominance: Float,      // 0.0 sottomesso -> 1.0 dominante
        val primaryEmotion: String,
        val shouldMatchTone: Boolean
    )

    /**
     * The guessed next action of the player; it is built only when the mined probability is at
     * least 0.2, and it counts toward quality only above 0.3.
     */
    data class BehaviorPrediction(
        val predictedAction: String,
        val confidence: Float,
        val suggestedResponse: String?
    )

    /**
     * The reinforcement-learning choice for the message's context bucket; actionConfidence is 0.5
     * when no action was chosen.
     */
    data class PolicyContext(
        val bestAction: String?,
        val actionConfidence: Float,
        val explorationMode: Boolean,
        val recentSuccesses: List<String>
    )

    /**
     * Battle summary built from LearningSystem.battleStats; the strong and weak lists hold at most
     * five opponents each.
     */
    data class BattleContext(
        val totalBattles: Int,
        val winRate: Float,
        val preferredStrategy: String,
        val strongAgainst: List<String>,
        val weakAgainst: List<String>
    )

    /**
     * One global strategy for the message's context; at most three of them reach a
     * LearningContext.
     */
    data class StrategyContext(
        val strategy: String,
        val context: String,
        val globalConfidence: Float,
        val winRate: Float
    )

    /**
     * A shared-knowledge snippet found by keyword search; snippets are deduplicated by content and
     * at most three are kept per context.
     */
    data class KnowledgeContext(
        val content: String,
        val category: String,
        val consensusScore: Float
    )

    /**
     * Costruisce un contesto di apprendimento completo
     */
    fun buildLearningContext(
        pokemonId: String,
        playerName: String,
        playerMessage: String,
        nature: String
    ): LearningContext {
        // Each source that is present adds its base share times its learned weight. The shares
        // 0.2, 0.25, 0.15, 0.2, 0.1 and 0.1 sum to 1.0, so with every weight at 1.0 a complete
        // context scores exactly 1.0.
        var qualityScore = 0f
        var totalWeightUsed = 0f

        // Recupera pesi appresi per questo pokémon
        val weights = contextWeights[pokemonId] ?: emptyMap()

        // 1. Player Profile (weighted)
        val playerProfile = buildPlayerContext(pokemonId, playerName)
        // A missing profile adds nothing. With a learned weight of 1.5, the profile adds 0.2 × 1.5
        // = 0.3.
        if (playerProfile != null) {
            val w = weights["player_context"] ?: 1.0f
            qualityScore += 0.2f * w
            totalWeightUsed += w
        }

        // 2. Sentiment Analysis (weighted)
        val sentiment = buildSentimentContext(playerMessage)
        // Sentiment carries the largest share, 0.25; the feedback update keeps its weight between
        // 0.3 and 2.0, so it adds between 0.075 and 0.5.
        if (sentiment != null) {
            val w = weights["sentiment"] ?: 1.0f
            qualityScore += 0.25f * w
            totalWeightUsed += w
        }

        // 3. Behavior Prediction (weighted)
        val prediction = buildBehaviorPrediction(pokemonId, playerName, playerMessage)
        // A prediction with confidence between 0.2 and 0.3 is still stored in the context but adds
        // no quality.
        if (prediction != null && prediction.confidence > 0.3f) {
            val w = weights["behavior_prediction"] ?: 1.0f
            qualityScore += 0.15f * w
            totalWeightUsed += w
        }

        // 4. RL Policy (weighted)
        val policy = buildPolicyContext(pokemonId, playerMessage)
        // A policy object without a chosen action adds nothing; only a concrete bestAction counts.
        if (policy != null && policy.bestAction != null) {
            val w = weights["rl_policy"] ?: 1.0f
            qualityScore += 0.2f * w
            totalWeightUsed += w
        }

        // 5. Battle Experience
        val battle = buildBattleContext(pokemonId)
        // The battle and strategy shares are fixed at 0.1 each and ignore the learned weights.
        if (battle != null && battle.totalBattles > 0) {
            qualityScore += 0.1f
            totalWeightUsed += 1.0f
        }

        // 6. Global Network Strategies
        val strategies = buildStrategyContext(pokemonId, playerMessage)
        if (strategies.isNotEmpty()) {
            qualityScore += 0.1f
            totalWeightUsed += 1.0f
        }

        // 7. Shared Knowledge
        val knowledge = buildKnowledgeContext(playerMessage)

        // Shared knowledge never affects quality. Weights above 1.0 can push the sum past 1, which
        // is why it is clamped: sentiment at weight 2.0 (0.5), profile and policy at 1.0 (0.4),
        // plus battle and strategies (0.2) give 1.1, clamped to 1.0.
        val rawQuality = qualityScore.coerceIn(0f, 1f)

        // 8. AI Conflict Detection (penalizza contesto con segnali contrastanti)
        val tempContext = LearningContext(
            playerProfile = playerProfile,
            playerSentiment = sentiment,
            predictedBehavior = prediction,
            pokemonPolicy = policy,
            battleExperience = battle,
            relevantStrategies = strategies,
            sharedKnowledge = knowledge,
            contextQuality = rawQuality
        )
        // The conflict check needs the assembled context, so a provisional one is built first and
        // only its quality is replaced afterwards.
        val conflictPenalty = detectContextConflicts(tempContext)
        // Example: a raw quality of 0.8 with a sad player and a predicted battle request (penalty
        // 0.15) gives 0.65; the result always stays between 0 and 1.
        val finalQuality = (rawQuality - conflictPenalty).coerceIn(0f, 1f)

        // copy keeps every other field, including the original timestamp, and changes only
        // contextQuality.
        return tempContext.copy(contextQuality = finalQuality)
    }

    /**
     * Costruisce contesto player dal profilo esistente
     */
    private fun buildPlayerContext(pokemonId: String, playerName: String): PlayerContext? {
        // Any exception from the profile lookup or from parsing yields null, which
        // buildLearningContext treats as having no profile.
        return try {
            // Usa i dati reali del profilo giocatore
            val summary = LearningSystem.getPlayerProfileSummary(pokemonId, playerName)
            if (summary == null) return null

            // Extract metrics from summary string
            val msgCount = PARSER_MESSAGE_COUNT.find(summary)?.groupValues?.get(1)?.toIntOrNull() ?: 0
            val mood = PARSER_MOOD.find(summary)?.groupValues?.get(1) ?: "neutral"
            // Blank items are dropped, so "tratti=[]" gives an empty list and both boolean traits
            // come out false.
            val traits = PARSER_TRAITS.find(summary)?.groupValues?.get(1)?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() } ?: emptyList()
            val topics = PARSER_TOPICS.find(summary)?.groupValues?.get(1)?.split(",")?.map { it.trim() }?.filter { it.isNotBlank() } ?: emptyList()

            // Traits are matched exactly against the trimmed item text. Slang is checked before
            // emoji, so a player with both traits is styled "casual".
            PlayerContext(
                name = playerName,
                isFriendly = traits.contains("amichevole"),
                isTalkative = traits.contains("chiacchierone"),
                dominantMood = mood,
                favoriteTopics = topics,
                languageStyle = if (traits.contains("usa slang")) "casual"
                               else if (traits.contains("usa emoji")) "playful"
                               else "normal",
                messageCount = msgCount
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Costruisce contesto sentiment dal messaggio
     */
    private fun buildSentimentContext(message: String): SentimentContext? {
        return try {
            // Sentiment is computed fresh for each message; emotions maps each emotion name to its
            // score.
            val sentiment = AdvancedPatternMining.analyzeSentimentAdvanced(message)

            // The highest-scoring emotion becomes primary, and ties go to the first maximum in
            // iteration order; an empty emotions map gives "neutral".
            val topEmotion = sentiment.emotions.maxByOrNull { it.value }?.key ?: "neutral"

            // Determine if tone matching is appropriate
            // Consider both valence AND arousal for tone matching
            val shouldMatch = sentiment.valence < -0.3f || // Emotional support
                             sentiment.arousal > 0.6f || // High energy needs matching
                             sentiment.emotions["affetto"]?.let { it > 0.3f } ?: false // Affection needs warmth

            // Tone matching is turned on by clearly negative valence (below -0.3), high arousal
            // (above 0.6) or an "affetto" score above 0.3; for example, valence 0.1 with arousal
            // 0.7 matches on arousal alone.
            SentimentContext(
                valence = sentiment.valence,
                arousal = sentiment.arousal,
                dominance = sentiment.dominance,
                primaryEmotion = topEmotion,
                shouldMatchTone = shouldMatch
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Costruisce predizione comportamento
     */
    private fun buildBehaviorPrediction(
        pokemonId: String,
        playerName: String,
        message: String
    ): BehaviorPrediction? {
        return try {
            // The prediction is looked up by player name alone.
            val prediction = AdvancedPatternMining.predictNextAction(playerName)
            if (prediction == null) return null

            // Predictions under 0.2 probability are discarded entirely; "chat_message" and unknown
            // actions keep a null suggestedResponse.
            if (prediction.probability < 0.2f) return null

            // Genera risposta basata su predizione
            val suggestedResponse = when (prediction.predictedAction) {
                "greeting" -> Lang.t("Saluto in arrivo!", "A greeting incoming!")
                "battle_request" -> Lang.t("Sembra che voglia combattere!", "Looks like they want to battle!")
                "question" -> Lang.t("Ha qualcosa da chiedere...", "They have something to ask...")
                "compliment" -> Lang.t("Mi aspetto qualcosa di carino!", "I'm expecting something nice!")
                "leave" -> Lang.t("Potrebbe andarsene presto...", "They might leave soon...")
                "chat_message" -> null
                else -> null
            }

            BehaviorPrediction(
                predictedAction = prediction.predictedAction,
                confidence = prediction.probability,
                suggestedResponse = suggestedResponse
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Costruisce contesto policy RL
     */
    private fun buildPolicyContext(pokemonId: String, message: String): PolicyContext? {
        // The keyword checks run in order and the first match wins, so "ciao, battaglia?" is
        // classified as "battle_response" ahead of the greeting and question buckets.
        return try {
            // Get current state in ReinforcementLearning format
            val context = when {
                message.contains("battaglia", ignoreCase = true) ||
                message.contains("combatt", ignoreCase = true) -> "battle_response"
                message.contains("come stai", ignoreCase = true) ||
                message.contains("stai bene", ignoreCase = true) -> "status_inquiry"
                message.contains("ciao", ignoreCase = true) ||
                message.contains("salve", ignoreCase = true) -> "greeting"
                message.contains("ti amo", ignoreCase = true) ||
                message.contains("voglio bene", ignoreCase = true) -> "affection"
                // A question mark that no earlier keyword claimed maps the message to
                // "question_response".
                message.contains("?") -> "question_response"
                else -> "general_chat"
            }

            // Ottieni migliore azione dal ReinforcementLearning (retorna String?)
            val bestAction = ReinforcementLearning.chooseBestAction(pokemonId, context)

            // Probabilità di successo dell'azione scelta
            val successProb = if (bestAction != null) {
                // Without a chosen action the confidence defaults to 0.5, which is below the 0.6
                // threshold that generateLearningBasedResponse requires.
                ReinforcementLearning.getActionSuccessProbability(pokemonId, context, bestAction)
            } else 0.5f

            // Legge il tasso di esplorazione dal profilo
            val profile = ReinforcementLearning.getProfile(pokemonId)
            // Exploration is a fresh random draw on every call against the profile's
            // explorationRate, so the same input can produce different explorationMode values.
            val isExploring = kotlin.random.Random.nextFloat() < profile.explorationRate

            // Azioni di successo recenti (non ancora popolate)
            val recentSuccesses = mutableListOf<String>()

            PolicyContext(
                bestAction = bestAction,
                actionConfidence = successProb,
                explorationMode = isExploring,
                recentSuccesses = recentSuccesses
            )
        } catch (e: Exception) {
            // Any failure in the reinforcement-learning calls drops the policy from the context.
            null
        }
    }

    /**
     * Costruisce esperienza battaglia
     */
    private fun buildBattleContext(pokemonId: String): BattleContext? {
        return try {
            // Usa le statistiche di battaglia di LearningSystem
            val stats = LearningSystem.battleStats[pokemonId] ?: return null

            // Zero battles returns null, which agrees with the totalBattles > 0 check in
            // buildLearningContext.
            if (stats.totalBattles == 0) return null

            val winRate = if (stats.totalBattles > 0) {
                // Example: 7 wins out of 10 battles gives a win rate of 0.7.
                stats.wins.toFloat() / stats.totalBattles.toFloat()
            } else 0f

            // Trova pokémon forti contro e deboli contro
            val strongAgainst = stats.enemyEncounters
                .filter { (_, enemyStats) ->
                    val total = enemyStats.timesDefeated + enemyStats.timesLostTo
                    // An opponent counts as strong-against when this pokémon won more than 60% of
                    // their decided encounters: 2 defeats and 1 loss give 0.67 and are included,
                    // while 3 and 2 give exactly 0.6 and are excluded because the test is strict.
                    total > 0 && enemyStats.timesDefeated.toFloat() / total > 0.6f
                }
                .keys
                .toList()

            val weakAgainst = stats.enemyEncounters
                .filter { (_, enemyStats) ->
                    val total = enemyStats.timesDefeated + enemyStats.timesLostTo
                    // Mirror of the strong-against test, applied to losses; an opponent at exactly
                    // 50/50 ends up in neither list.
                    total > 0 && enemyStats.timesLostTo.toFloat() / total > 0.6f
                }
                .keys
                .toList()

            // Only the first five entries of each list are kept, in enemyEncounters iteration
            // order.
            BattleContext(
                totalBattles = stats.totalBattles,
                winRate = winRate,
                preferredStrategy = stats.preferredStrategy,
                strongAgainst = strongAgainst.take(5),
                weakAgainst = weakAgainst.take(5)
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Costruisce contesto dalle strategie globali
     */
    private fun buildStrategyContext(pokemonId: String, message: String): List<StrategyContext> {
        // The context label here comes from a different keyword set than the one in
        // buildPolicyContext; matching is a case-insensitive substring test, and the first match
        // wins.
        return try {
            // Identifica contesto del messaggio
            val context = when {
                message.contains("battaglia", ignoreCase = true) -> "battle"
                message.contains("triste", ignoreCase = true) ||
                message.contains("male", ignoreCase = true) -> "comfort"
                message.contains("paura", ignoreCase = true) -> "reassurance"
                else -> "general"
            }

            // Recupera strategie per questo contesto
            val strategies = GlobalKnowledgeNetwork.getStrategiesForContext(context)

            // At most three strategies are kept, in the order GlobalKnowledgeNetwork returns them.
            strategies.map { s ->
                StrategyContext(
                    strategy = s.strategy,
                    context = s.context,
                    globalConfidence = s.globalConfidence,
                    winRate = s.winRate
                )
            }.take(3)
        } catch (e: Exception) {
            // A failure yields an empty list, which adds no quality.
            emptyList()
        }
    }

    /**
     * Costruisce contesto dalla conoscenza condivisa usando ricerca semantica
     */
    private fun buildKnowledgeContext(message: String): List<KnowledgeContext> {
        // Keywords are the message tokens longer than three characters after splitting on spaces
        // and basic punctuation; the empty pieces left by doubled separators drop out through the
        // length filter.
        return try {
            // Estrai parole chiave dal messaggio
            val keywords = message.lowercase()
                .split(" ", ",", ".", "!", "?")
                .filter { it.length > 3 }

            // Cerca conoscenza rilevante usando GlobalKnowledgeNetwork.searchKnowledge
            // Cerchiamo per ogni keyword e raccogliamo i risultati
            val relevantKnowledge = mutableListOf<KnowledgeContext>()

            // Only the first five keywords are searched, which bounds the searchKnowledge calls to
            // five per message.
            for (keyword in keywords.take(5)) {
                val knowledge = GlobalKnowledgeNetwork.searchKnowledge(keyword)
                for (k in knowledge) {
                    relevantKnowledge.add(KnowledgeContext(
                        content = k.content,
                        category = k.category,
                        consensusScore = k.consensusScore
                    ))
                }
            }

            // Duplicates by content are removed, keeping the first hit, and then the first three
            // remain; the order follows keyword order, then search result order.
            relevantKnowledge.distinctBy { it.content }.take(3)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Genera una risposta potenziata da tutti i sistemi di apprendimento
     *
     * Questa funzione integra:
     * - Analisi sentiment del giocatore
     * - Profilo del giocatore
     * - Esperienza battaglia
     * - Strategie globali
     */
    fun enhanceResponseWithContext(
        baseResponse: String,
        context: LearningContext,
        nature: String,
        trainerName: String
    ): String {
        // The four enhancements may each rewrite the text in turn, so later steps append to the
        // output of earlier ones.
        var enhanced = baseResponse

        // ============================================================
        // CONTEXT-AWARE ENHANCEMENT SCALE
        // ============================================================
        // Se la qualità del contesto è bassa (<0.5), applica
        // l'enhancement in modo più conservativo
        val enhancementScale = if (context.contextQuality < 0.5f) {
            // Contesto scarso: riduci l'intensità dell'enhancement
            // Quality 0.3 → scale 0.3, Quality 0.5 → scale 1.0
            ((context.contextQuality - 0.35f) / 0.15f).coerceIn(0.3f, 1.0f)
        } else {
            // From quality 0.5 upward, every enhancement gate is fully open. Below 0.5 the scale
            // is (q - 0.35) / 0.15 clamped to 0.3..1.0: q = 0.45 gives 0.67, q = 0.4 gives 0.33,
            // and q = 0.2 gives -1.0, clamped to 0.3.
            1.0f
        }

        // 1. Adatta al sentiment del giocatore (conservative)
        if (context.playerSentiment != null && context.playerSentiment.shouldMatchTone &&
            kotlin.random.Random.nextFloat() < enhancementScale) {
            // Each enhancement draws its own random number against the scale, so at a scale of 0.3
            // every step has an independent 30% chance of running.
            enhanced = adaptTone(enhanced, context.playerSentiment, nature)
        }

        // 2. Aggiungi riferimenti al giocatore (conservative)
        if (context.playerProfile != null && context.playerProfile.messageCount > 10 &&
            kotlin.random.Random.nextFloat() < enhancementScale) {
            // Needs more than ten parsed messages, and addPlayerReference then applies its own
            // random chance on top.
            enhanced = addPlayerReference(enhanced, context.playerProfile, nature)
        }

        // 3. Incorpora esperienza battaglia (conservative)
        if (context.battleExperience != null && context.battleExperience.totalBattles > 5 &&
            kotlin.random.Random.nextFloat() < enhancementScale) {
            // Needs more than five battles, and addBattleInsight adds a further 15% draw.
            enhanced = addBattleInsight(enhanced, context.battleExperience, nature)
        }

        // 4. Applica strategia globale (conservative, solo se alta qualità)
        val bestStrategy = context.relevantStrategies.maxByOrNull { it.globalConfidence }
        // Only the single most confident strategy is considered, and here it must exceed 0.7;
        // applyStrategy itself requires at least 0.8, so a strategy between 0.7 and 0.8 passes
        // this gate but leaves the reply unchanged.
        if (bestStrategy != null &&
            bestStrategy.globalConfidence > 0.7f &&
            kotlin.random.Random.nextFloat() < enhancementScale) {
            enhanced = applyStrategy(enhanced, bestStrategy, nature)
        }

        return enhanced
    }

    /**
     * Adatta il tono della risposta al sentiment del giocatore
     */
    private fun adaptTone(response: String, sentiment: SentimentContext, nature: String): String {
        // Se giocatore triste, diventa più empatico
        if (sentiment.valence < -0.3f) {
            // Empathy wrapping happens only when valence is below -0.3 and the primary emotion is
            // sadness or fear; a negative message with any other emotion falls through to the
            // arousal and affection checks.
            if (sentiment.primaryEmotion in listOf("tristezza", "paura", "sadness", "fear")) {
                // Nature comparisons are case-insensitive; "brave" gets no prefix and only a
                // closing line.
                val prefix = when (nature.lowercase()) {
                    "gentle" -> Lang.t("*con dolcezza* ", "*gently* ")
                    "lonely" -> Lang.t("*si stringe a te* ", "*snuggles close* ")
                    "brave" -> Lang.t("", "")
                    "jolly" -> Lang.t("*si avvicina preoccupato* ", "*comes closer worried* ")
                    else -> Lang.t("*ti guarda con empatia* ", "*looks at you with empathy* ")
                }
                // Returning here skips the high-arousal and affection branches, so each call
                // applies at most one adaptation.
                return prefix + response + when (nature.lowercase()) {
                    "gentle" -> Lang.t(" Sono qui per te...", " I'm here for you...")
                    "lonely" -> Lang.t(" Non sei solo...", " You're not alone...")
                    "brave" -> Lang.t(" Qualunque cosa sia, l'affronteremo insieme.", " Whatever it is, we'll face it together.")
                    "jolly" -> Lang.t(" Non essere triste!", " Don't be sad!")
                    else -> ""
                }
            }
        }

        // Se giocatore ad alta energia (arousal > 0.6)
        if (sentiment.arousal > 0.6f) {
            // High energy takes precedence over affection: a message with arousal 0.7 and primary
            // emotion "affetto" takes this branch. The "jolly" nature uppercases the whole reply.
            return when (nature.lowercase()) {
                "jolly" -> "${response.uppercase()} ${Lang.t("SÌ!", "YES!")}"
                "brave" -> "$response ${Lang.t("ANDIAMO!", "LET'S GO!")}"
                "calm" -> "$response ${Lang.t("*sorride*", "*smiles*")}"
                else -> "$response!"
            }
        }

        // Se giocatore affettuoso
        if (sentiment.primaryEmotion in listOf("affetto", "affection", "love")) {
            // Reached only when neither of the earlier branches returned.
            return when (nature.lowercase()) {
                "lonely" -> "$response ${Lang.t("*si stringe a te felice*", "*snuggles happily*")}"
                "jolly" -> "$response ${Lang.t("Ti voglio bene anche io!", "I love you too!")}"
                "timid" -> "$response ${Lang.t("*arrossisce*", "*blushes*")}"
                else -> response
            }
        }

        return response
    }

    /**
     * Aggiunge riferimenti personalizzati al giocatore.
     * Probabilità adattiva: più il giocatore è abituale (messageCount alto),
     * più spesso il pokémon fa riferimento a lui proattivamente.
     */
    private fun addPlayerReference(response: String, player: PlayerContext, nature: String): String {
        // Probabilità adattiva: parte da ~15% per nuovi, sale fino al 40% per abituali
        val adaptiveChance = (0.15f + (player.messageCount / 200f)).coerceAtMost(0.4f)
        // The chance grows by half a percentage point per message: 20 messages give 0.15 + 0.1 =
        // 0.25, and from 50 messages on it is capped at 0.4. Because the caller needs more than
        // ten messages, the lowest chance that actually occurs is 0.205.
        if (kotlin.random.Random.nextFloat() > adaptiveChance) return response

        // Se ha topic preferiti, fai riferimento a quelli
        if (player.favoriteTopics.isNotEmpty()) {
            // Only the first favourite topic is used; natures other than calm and jolly get the
            // reply back unchanged, and the talkative branch is not tried.
            val topic = player.favoriteTopics.first()
            return when (nature.lowercase()) {
                "calm" -> "$response ${Lang.t("Sai, parlando di $topic...", "You know, speaking of $topic...")}"
                "jolly" -> "$response ${Lang.t("Oh, a proposito di $topic!", "Oh, about $topic!")}"
                else -> response
            }
        }

        // Se è chiacchierone, fai riferimento alla sua socievolezza
        if (player.isTalkative) {
            // Reached only when the player has no favourite topics.
            return when (nature.lowercase()) {
                "calm" -> "$response ${Lang.t("Mi piace parlare con te.", "I enjoy talking with you.")}"
                "sassy" -> "$response ${Lang.t("Almeno non ti annoi mai!", "At least you're never boring!")}"
                else -> response
            }
        }

        return response
    }

    /**
     * Aggiunge insight battaglia (15% di probabilità).
     */
    private fun addBattleInsight(response: String, battle: BattleContext, nature: String): String {
        // Probabilità del 15% di menzionare l'esperienza in battaglia
        if (kotlin.random.Random.nextFloat() > 0.15f) return response

        // A win rate above 0.7 is mentioned only by the brave and sassy natures; a rate of 0.857
        // is shown as 85, because toInt truncates.
        val winRateComment = when {
            battle.winRate > 0.7f -> when (nature.lowercase()) {
                "brave" -> Lang.t(" *con orgoglio* Ho vinto ${(battle.winRate * 100).toInt()}% delle battaglie!", " *proudly* I've won ${(battle.winRate * 100).toInt()}% of my battles!")
                "sassy" -> Lang.t(" Sai, sono piuttosto forte. ${(battle.winRate * 100).toInt()}% di vittorie!", " You know, I'm pretty strong. ${(battle.winRate * 100).toInt()}% wins!")
                else -> ""
            }
            // A low win rate is mentioned only after more than ten battles; a rate between 0.3 and
            // 0.7 adds nothing.
            battle.winRate < 0.3f && battle.totalBattles > 10 -> when (nature.lowercase()) {
                "lonely" -> Lang.t(" Devo... migliorare ancora...", " I need to... get better...")
                "brave" -> Lang.t(" Non mi arrendo! Diventerò più forte!", " I won't give up! I'll get stronger!")
                else -> ""
            }
            else -> ""
        }

        // Every non-empty comment starts with a space, so plain concatenation is enough.
        return response + winRateComment
    }

    /**
     * Applica una strategia globale
     */
    private fun applyStrategy(response: String, strategy: StrategyContext, nature: String): String {
        // Applica strategia solo con alta confidenza e un po' di variazione
        if (strategy.globalConfidence < 0.8f || kotlin.random.Random.nextFloat() > 0.3f) {
            // Skips unless confidence is at least 0.8, and even then only about 30% of calls pass
            // the random draw.
            return response
        }

        // Only the "comfort" and "battle" strategy contexts produce text; "reassurance", "general"
        // and any other context leave the reply as it is.
        return when (strategy.context) {
            "comfort" -> when (nature.lowercase()) {
                "gentle" -> "$response ${Lang.t("Ricorda, sono sempre qui per te.", "Remember, I'm always here for you.")}"
                "brave" -> "$response ${Lang.t("Puoi contare su di me.", "You can count on me.")}"
                else -> response
            }
            "battle" -> when (nature.lowercase()) {
                "brave" -> "$response ${Lang.t("Sono pronto a combattere!", "I'm ready to fight!")}"
                "timid" -> "$response ${Lang.t("F-farò del mio meglio...", "I-I'll do my best...")}"
                else -> response
            }
            else -> response
        }
    }

    /**
     * Genera una risposta completamente basata sull'apprendimento
     * quando gli altri sistemi non hanno risposte appropriate
     */
    fun generateLearningBasedResponse(
        pokemonId: String,
        playerName: String,
        playerMessage: String,
        nature: String,
        trainerName: String
    ): String? {
        // A fresh context is built on every call, so all sources run again, including the random
        // exploration draw in the policy.
        val context = buildLearningContext(pokemonId, playerName, playerMessage, nature)

        // Se il contesto è sufficiente (quality >= 0.3), genera risposta da solo
        if (context.contextQuality < 0.3f) return null

        // Candidate replies from every source that qualifies are pooled; when quality is below 0.3
        // the method has already returned null, so no candidates are gathered.
        val responses = mutableListOf<String>()

        // Risposta basata su sentiment analysis
        context.playerSentiment?.let { s ->
            when (s.primaryEmotion) {
                "affetto" -> responses.add(generateAffectionResponse(nature, trainerName))
                "rabbia" -> responses.add(generateCalmingResponse(nature, trainerName))
                "tristezza" -> responses.add(generateComfortResponse(nature, trainerName))
                "gioia" -> responses.add(generateJoyResponse(nature, trainerName))
                "paura" -> responses.add(generateReassuranceResponse(nature, trainerName))
            }
        }

        // Risposta basata su predizione comportamento
        context.predictedBehavior?.let { pred ->
            if (pred.confidence > 0.5f) {
                // A prediction contributes only above 0.5 confidence, which is stricter than the
                // 0.3 used for the quality score.
                when (pred.predictedAction) {
                    "battle_request" -> {
                        val msg = when (nature.lowercase()) {
                            "brave" -> Lang.t("Sento che vuoi combattere... SONO PRONTO!", "I feel you want to battle... I'M READY!")
                            "timid" -> Lang.t("V-vuoi... combattere? Farò del mio meglio...", "Y-you want to... battle? I'll do my best...")
                            "jolly" -> Lang.t("Battaglia?! Evviva!", "A battle?! Yay!")
                            else -> Lang.t("Una battaglia? Andiamo!", "A battle? Let's go!")
                        }
                        responses.add(msg)
                    }
                    "leave" -> {
                        responses.add(when (nature.lowercase()) {
                            "lonely" -> Lang.t("Stai per andare...? *sguardo triste*", "You're leaving...? *sad look*")
                            "jolly" -> Lang.t("Non andartene già!", "Don't leave yet!")
                            else -> Lang.t("Ci vediamo presto?", "See you soon?")
                        })
                    }
                }
            }
        }

        // Risposta basata su policy RL
        context.pokemonPolicy?.let { pol ->
            if (pol.bestAction != null && pol.actionConfidence > 0.6f) {
                // A policy action needs confidence above 0.6, so the 0.5 default used when no
                // action was chosen never passes.
                when (pol.bestAction) {
                    "show_affection" -> responses.add(generateAffectionResponse(nature, trainerName))
                    "be_playful" -> responses.add(generatePlayfulResponse(nature, trainerName))
                    "be_serious" -> responses.add(generateSeriousResponse(nature, trainerName))
                    "be_supportive" -> responses.add(generateSupportiveResponse(nature, trainerName))
                }
            }
        }

        // Risposta basata su conoscenza condivisa
        val knowledgeContext = context.sharedKnowledge.firstOrNull { it.consensusScore > 0.7f }
        // The first knowledge entry with consensus above 0.7 is quoted directly into the reply.
        if (knowledgeContext != null) {
            responses.add(Lang.t("Sai, ho sentito dire che ${knowledgeContext.content}", "You know, I've heard that ${knowledgeContext.content}"))
        }

        // One candidate is chosen uniformly at random. The same reply can be added twice, for
        // example affection from both sentiment and policy, which doubles its chance of being
        // picked.
        return if (responses.isEmpty()) null else responses.random()
    }

    // Generatori di risposte di default
    private fun generateComfortResponse(nature: String, trainerName: String): String {
        // The default generators pick a line by nature, case-insensitively, and fall back to a
        // generic line; trainerName is interpolated into both strings passed to Lang.t. This one
        // serves the "tristezza" emotion.
        return when (nature.lowercase()) {
            "gentle" -> Lang.t("Ehi $trainerName... va tutto bene? Sono qui per te.", "Hey $trainerName... is everything okay? I'm here for you.")
            "lonely" -> Lang.t("*si avvicina piano* $trainerName... non sei solo. Ci sono io.", "*comes closer slowly* $trainerName... you're not alone. I'm here.")
            "calm" -> Lang.t("$trainerName, respira. Qualunque problema ha una soluzione.", "$trainerName, breathe. Every problem has a solution.")
            "brave" -> Lang.t("$trainerName, qualunque cosa sia, l'affronteremo insieme.", "$trainerName, whatever it is, we'll face it together.")
            "jolly" -> Lang.t("$trainerName! Non essere triste! Ti tiro su io!", "$trainerName! Don't be sad! I'll cheer you up!")
            else -> Lang.t("Ehi $trainerName, stai bene? Posso aiutarti?", "Hey $trainerName, are you okay? Can I help?")
        }
    }

    /**
     * Serves the "gioia" emotion.
     */
    private fun generateJoyResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "lonely" -> Lang.t("Quando sei felice... anch'io lo sono, $trainerName.", "When you're happy... so am I, $trainerName.")
            "calm" -> Lang.t("Mi fa piacere vederti così, $trainerName.", "It's nice to see you like this, $trainerName.")
            "brave" -> Lang.t("Questa è l'energia giusta, $trainerName!", "That's the right energy, $trainerName!")
            "jolly" -> Lang.t("SÌ! Sei felice! Anch'io sono felice! EVVIVA!", "YES! You're happy! I'm happy too! HOORAY!")
            else -> Lang.t("Che bello vederti così, $trainerName!", "It's great to see you like this, $trainerName!")
        }
    }

    /**
     * Serves the "rabbia" emotion.
     */
    private fun generateCalmingResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "gentle" -> Lang.t("Ehi ehi... $trainerName, prendiamo un respiro.", "Hey hey... $trainerName, let's take a breath.")
            "calm" -> Lang.t("$trainerName, calmiamoci un attimo. Cosa è successo?", "$trainerName, let's calm down. What happened?")
            "brave" -> Lang.t("$trainerName, la rabbia non aiuta. Pensa con lucidità.", "$trainerName, anger doesn't help. Think clearly.")
            else -> Lang.t("$trainerName, tutto bene? Calmati un attimo...", "$trainerName, everything okay? Calm down a moment...")
        }
    }

    /**
     * Serves both the "affetto" sentiment path and the "show_affection" policy action.
     */
    private fun generateAffectionResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "lonely" -> Lang.t("*si stringe a te* $trainerName... anch'io ti voglio tanto bene...", "*snuggles close* $trainerName... I love you so much too...")
            "brave" -> Lang.t("$trainerName... *annuisce solennemente* Il sentimento è reciproco.", "$trainerName... *nods solemnly* The feeling is mutual.")
            "jolly" -> Lang.t("Aww! Ti voglio bene anche io, $trainerName! TANTISSIMO!", "Aww! I love you too, $trainerName! SO MUCH!")
            "sassy" -> Lang.t("Hmph... *arrossisce* Anche tu non sei male, $trainerName!", "Hmph... *blushes* You're not bad yourself, $trainerName!")
            "timid" -> Lang.t("*arrossisce* A-anch'io... ti voglio bene, $trainerName...", "*blushes* M-me too... I love you, $trainerName...")
            else -> Lang.t("Anche io ti voglio bene, $trainerName!", "I love you too, $trainerName!")
        }
    }

    /**
     * Serves the "paura" emotion.
     */
    private fun generateReassuranceResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "gentle" -> Lang.t("Tranquillo $trainerName... sono qui con te. Va tutto bene.", "It's okay $trainerName... I'm here with you. Everything's fine.")
            "lonely" -> Lang.t("*si avvicina* $trainerName... anch'io a volte ho paura. Ma insieme ce la facciamo.", "*comes closer* $trainerName... I'm scared sometimes too. But together we can do it.")
            "brave" -> Lang.t("Non temere, $trainerName! Finché sono qui, niente ti farà del male!", "Don't be afraid, $trainerName! As long as I'm here, nothing will hurt you!")
            "jolly" -> Lang.t("$trainerName! Non avere paura! Sono qui!", "$trainerName! Don't be scared! I'm here!")
            else -> Lang.t("Non preoccuparti $trainerName, sono al tuo fianco.", "Don't worry $trainerName, I'm by your side.")
        }
    }

    /**
     * Serves the "be_supportive" policy action.
     */
    private fun generateSupportiveResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "gentle" -> Lang.t("Puoi sempre contare su di me, $trainerName.", "You can always count on me, $trainerName.")
            "brave" -> Lang.t("Sono al tuo fianco, $trainerName. Sempre.", "I'm by your side, $trainerName. Always.")
            "jolly" -> Lang.t("Sono qui per te, $trainerName! Sempre!", "I'm here for you, $trainerName! Always!")
            else -> Lang.t("Ci sono, $trainerName.", "I'm here, $trainerName.")
        }
    }

    /**
     * Serves the "be_playful" policy action.
     */
    private fun generatePlayfulResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> Lang.t("Ehi $trainerName! Facciamo qualcosa di divertente!", "Hey $trainerName! Let's do something fun!")
            "naive" -> Lang.t("Giochiamo? Giochiamo?!", "Let's play? Let's play?!")
            "sassy" -> Lang.t("Mi annoio, $trainerName! Intrattienimi!", "I'm bored, $trainerName! Entertain me!")
            else -> Lang.t("Che ne dici di fare qualcosa insieme, $trainerName?", "How about we do something together, $trainerName?")
        }
    }

    /**
     * Serves the "be_serious" policy action.
     */
    private fun generateSeriousResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> Lang.t("$trainerName, c'è qualcosa di importante di cui dobbiamo parlare?", "$trainerName, is there something important we need to talk about?")
            "brave" -> Lang.t("Sono pronto per qualsiasi sfida, $trainerName.", "I'm ready for any challenge, $trainerName.")
            "serious" -> Lang.t("Ti ascolto, $trainerName.", "I'm listening, $trainerName.")
            else -> Lang.t("Dimmi, $trainerName.", "Tell me, $trainerName.")
        }
    }

    /**
     * Rileva segnali contrastanti tra diverse sorgenti del contesto:
     * sentiment del giocatore contro predizione comportamento, e
     * policy RL contro strategia globale migliore.
     *
     * Ritorna una penalità (0.0 = nessun conflitto, 0.5 = conflitto forte).
     */
    fun detectContextConflicts(context: LearningContext): Float {
        // Penalties from the independent checks add up; since the two valence checks exclude each
        // other, the largest possible sum is 0.15 + 0.1 + 0.1 = 0.35.
        var conflicts = 0f

        // Conflitto 1: Sentiment in contrasto con la predizione comportamento
        val sentiment = context.playerSentiment
        val prediction = context.predictedBehavior
        // Both sentiment and prediction must be present; if either is missing, all three sentiment
        // checks are skipped.
        if (sentiment != null && prediction != null) {
            // Player triste ma la predizione comportamento indica azione allegra/giocosa
            if (sentiment.valence < -0.3f &&
                prediction.predictedAction in listOf("battle_request", "play", "celebrate")) {
                conflicts += 0.15f
            }
            // Player felice ma predizione indica azione triste/negativa
            if (sentiment.valence > 0.3f &&
                prediction.predictedAction in listOf("leave", "angry", "frustrated")) {
                conflicts += 0.15f
            }
            // Player ad alta energia (arousal) ma predizione indica azione calma/dormiente
            if (sentiment.arousal > 0.7f &&
                prediction.predictedAction in listOf("idle", "rest", "sleep")) {
                // Example: arousal 0.8 with a predicted "rest" adds 0.1, while the same prediction
                // with arousal 0.7 adds nothing, because the test is strict.
                conflicts += 0.1f
            }
        }

        // Conflitto 2: RL policy suggerisce un'azione diversa dalla strategia globale migliore
        val policy = context.pokemonPolicy
        val bestStrategy = context.relevantStrategies.maxByOrNull { it.globalConfidence }
        // The policy's action name is compared directly with the strategy text, and both
        // confidences must exceed 0.6 for a disagreement to count.
        if (policy != null && bestStrategy != null) {
            // Azioni diverse ed entrambe con alta fiducia → conflitto
            if (policy.bestAction != null &&
                policy.bestAction != bestStrategy.strategy &&
                policy.actionConfidence > 0.6f &&
                bestStrategy.globalConfidence > 0.6f) {
                conflicts += 0.1f
            }
        }

        return conflicts.coerceAtMost(0.5f)
    }

    /**
     * Applica feedback al sistema di apprendimento basato sulla reazione del giocatore.
     * Rinforza le risposte che hanno funzionato e attenua quelle che non hanno funzionato.
     * Include rilevamento di feedback esplicito e propagazione feedback alle sorgenti.
     */
    fun detectAndApplyFeedback(
        pokemonId: String,
        playerName: String,
        playerResponse: String,
        previousContext: String,
        previousAction: String
    ) {
        // The reply is analysed once, and for feedback to register the keyword hits and the
        // sentiment have to agree.
        val sentiment = AdvancedPatternMining.analyzeSentimentAdvanced(playerResponse)

        // Single words are matched as whole tokens and multi-word entries as bounded phrases, both
        // through textContainsAnyWord.
        val positiveIndicators = listOf(
            "grazie", "bravo", "bene", "perfetto", "fantastico", "grande",
            "ti amo", "tvb", "bello", "carino", "adoro", "wow", "sì", "ok",
            "thanks", "thank you", "good", "perfect", "amazing", "great",
            "love you", "nice", "cute", "awesome", "yes", "well done",
            "cool", "brilliant", "excellent", "wonderful", "best", "gg"
        )
        val negativeIndicators = listOf(
            "no", "smetti", "basta", "male", "sbagliato", "stupido",
            "zitto", "vai via", "lasciami", "non voglio", "cattivo",
            "stop", "shut up", "bad", "wrong", "stupid", "go away",
            "leave me", "don't want", "hate", "terrible", "worst",
            "annoying", "boring", "useless", "dumb", "trash"
        )

        val msgLower = playerResponse.lowercase()

        // Word-boundary matching: evita falsi positivi da parole parziali
        // Es. "male" non deve matchare "female"
        val hasPositiveKeyword = textContainsAnyWord(msgLower, positiveIndicators)
        val hasNegativeKeyword = textContainsAnyWord(msgLower, negativeIndicators)

        // Positive needs either a positive keyword with any positive valence, or strongly positive
        // sentiment (valence above 0.6, dominance above 0.3) with no negative keyword; for example
        // "thanks!" with valence 0.2 is positive.
        val isPositive = (hasPositiveKeyword && sentiment.valence > 0f) ||
            (!hasNegativeKeyword && sentiment.valence > 0.6f && sentiment.dominance > 0.3f)
        // Negative is the mirror case. The two outcomes cannot both hold, because each path needs
        // the opposite sign of valence or rules out the other kind of keyword; a message with both
        // kinds of keyword and valence near zero gives neither, and nothing is learned.
        val isNegative = (hasNegativeKeyword && sentiment.valence < 0f) ||
            (!hasPositiveKeyword && sentiment.valence < -0.6f && sentiment.dominance > 0.3f)

        if (isPositive || isNegative) {
            // Rewards are asymmetric: +0.8 for a positive reaction and -0.6 for a negative one.
            val reward = if (isPositive) 0.8f else -0.6f

            // 1. Usa attribuzione precisa dal lastResponseAttributions
            // con fallback a SmartResponseGenerator.lastSelectedSources
            val attribution = lastResponseAttributions[pokemonId]
            // The attribution recorded through recordResponseAttribution is preferred; otherwise
            // the last sources SmartResponseGenerator selected for this pokémon are used.
            val sources = attribution?.sources
                ?: SmartResponseGenerator.lastSelectedSources[pokemonId]
            if (sources != null && sources.isNotEmpty()) {
                for (source in sources) {
                    // Each contributing source is reinforced as an action at half the reward, so
                    // +0.4 or -0.3.
                    ReinforcementLearning.updatePolicyGradient(
                        pokemonId = pokemonId,
                        context = previousContext,
                        action = source,
                        reward = reward * 0.5f
                    )
                }

                // 2. Aggiorna i pesi contestuali per questo pokémon
                val weights = contextWeights.getOrPut(pokemonId) { java.util.concurrent.ConcurrentHashMap() }
                // Sources that have never been adjusted start at 1.0. Positive feedback adds 0.05
                // and negative feedback subtracts 0.03, clamped to 0.3..2.0: twenty positive
                // reactions take a source from 1.0 to 2.0, and the 24th negative reaction brings
                // it down to 0.3.
                for (source in sources) {
                    val currentWeight = weights[source] ?: 1.0f
                    val weightDelta = if (isPositive) 0.05f else -0.03f
                    weights[source] = (currentWeight + weightDelta).coerceIn(0.3f, 2.0f)
                }
                // Marks the weights for the next saveContextWeights call; nothing in this method
                // writes to disk.
                contextWeightsDirty = true

                // 3. Propaga il feedback al sistema di ExternalAILearning per risposte LLM
                if (attribution != null) {
                    // Only the recorded attribution carries the reply text, so the fallback path
                    // through SmartResponseGenerator never notifies ExternalAILearning.
                    ExternalAILearning.recordResponseFeedback(attribution.responseText, isPositive)
                }
            }

            // 4. Rinforza la policy RL per l'azione specifica scelta
            ReinforcementLearning.updatePolicyGradient(
                pokemonId = pokemonId,
                context = previousContext,
                action = previousAction,
                reward = reward
            )

            // The previous action is also reinforced with the full reward, and the outcome is
            // logged to pattern mining under the same action name; both of these run even when no
            // sources were found.
            AdvancedPatternMining.recordConversationOutcome(
                pokemonId = pokemonId,
                pattern = previousAction,
                wasSuccessful = isPositive
            )

        }
    }

    /**
     * Clears the in-memory weights and the last attribution for one pokémon. The dirty flag is not
     * set here, so the removal reaches the file only when other feedback triggers the next save.
     */
    fun reset(pokemonId: String) {
        contextWeights.remove(pokemonId)
        lastResponseAttributions.remove(pokemonId)
    }
}
