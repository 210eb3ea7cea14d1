/*
 * Keeps each Pokémon's learned behaviour in memory: a profile of learning rates, a pool of
 * context/action strategies, liked and disliked scores, reaction counts per response type and a
 * bounded feedback log, plus one behaviour model per trainer. recordFeedback is the main write
 * path: it sorts one interaction into a FeedbackType and passes it, in order, to the strategy
 * pool, preferences, reaction records and profile rates. It then forwards the raw flags to
 * ReinforcementLearning. The read paths (chooseBestStrategy, adaptResponse and the comment
 * generators) use those stores, and the profile rates decide how often they explore or speak.
 * saveData and loadData move six of the maps to and from pretty-printed JSON files, and loading
 * merges into whatever is already in memory.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.bralerex.crzbrain.ai.learning.ReinforcementLearning
import com.bralerex.crzbrain.config.Lang
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * ADAPTIVE LEARNING — Apprendimento Adattivo
 *
 * Pokemon che si ADATTANO ai feedback:
 * - Strategie che funzionano diventano preferite
 * - Comportamenti non efficaci vengono evitati
 * - Strategie di battaglia si evolvono
 * - Pattern di coccole vengono riconosciuti
 * - Preferenze sviluppate nel tempo
 *
 * Caratteristiche:
 * - Adaptive Profile: modello di apprendimento per Pokemon
 * - Strategy Selection: scegli strategie che funzionano meglio
 * - Feedback Integration: impara da ogni interazione
 * - Preference Development: sviluppa preferenze nel corso del tempo
 * - Pattern Recognition: riconosce pattern di comportamento trainer
 */
object AdaptiveLearning {

    // ─── Configurazione ────────────────────────────────────────────────────────
    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .create()

    /**
     * Relative path, so java.io.File resolves it against the process working directory; saveData
     * creates it on demand and loadData skips everything when it is absent.
     */
    private val dataDir = File("config/CRZbrain/adaptive")

    // ─── Storage ───────────────────────────────────────────────────────────────
    /** pokemonId → adaptive profile */
    private val adaptiveProfiles = ConcurrentHashMap<String, AdaptiveProfile>()

    /** pokemonId → learned strategies */
    private val learnedStrategies = ConcurrentHashMap<String, MutableList<Strategy>>()

    /** pokemonId → successful responses */
    private val successfulResponses = ConcurrentHashMap<String, MutableMap<String, ResponseRecord>>()

    /** trainerId → trainer behavior model */
    private val trainerPatterns = ConcurrentHashMap<String, TrainerBehaviorModel>()

    /** pokemonId → developed preferences */
    private val developedPreferences = ConcurrentHashMap<String, Preferences>()

    /** pokemonId → feedback history */
    private val feedbackHistory = ConcurrentHashMap<String, ArrayDeque<Feedback>>()

    /**
     * Rates are moved only by adaptProfile. Positive and negative feedback recompute exploration
     * and exploitation as complements within their clamps: exploration stays within 0.1..0.5 and
     * exploitation at most 0.9. The defaults sum to 1, and neutral or mixed feedback leaves both
     * unchanged.
     */
    data class AdaptiveProfile(
        var adaptabilityScore: Float = 0.5f,        // quanto si adatta facilmente
        var feedbackSensitivity: Float = 0.6f,       // sensibilità al feedback
        var explorationRate: Float = 0.3f,           // tasso di esplorazione strategie
        var exploitationRate: Float = 0.7f,          // tasso di sfruttamento strategie note
        var learningFromMistakes: Float = 0.5f,      // quanto impara dagli errori
        var patternRecognitionSpeed: Float = 0.5f,   // velocità riconoscimento pattern
        var totalAdaptations: Int = 0,
        var successfulAdaptations: Int = 0
    )

    /**
     * A strategy is identified by its exact (context, action) pair, and both updateStrategy and
     * importStrategy keep at most one per pair. learnedAt is set once at creation and is not
     * refreshed on reuse, so the recency terms measure age since first learned.
     */
    data class Strategy(
        val context: String,
        val action: String,
        var successRate: Float = 0.5f,
        var timesUsed: Int = 1,
        var timesSucceeded: Int = 0,
        val learnedAt: Long = System.currentTimeMillis()
    )

    /**
     * Reactions are counted per key of the inner map. neutralReactions counts both NEUTRAL and
     * MIXED feedback, and contexts grows by every distinct context string seen, with no cap.
     */
    data class ResponseRecord(
        val responseType: String,
        var positiveReactions: Int = 0,
        var negativeReactions: Int = 0,
        var neutralReactions: Int = 0,
        val contexts: MutableSet<String> = mutableSetOf()
    )

    /**
     * One model per trainer id, shared by every Pokémon that reports that trainer. activityPattern
     * maps hour to count and moodPatterns maps mood to 0.1 per sighting. actionTransitions counts
     * category-to-category moves, and lastAction holds the coarse category, not the raw action.
     * lastInteractionTime picks the model to evict.
     */
    data class TrainerBehaviorModel(
        var preferredInteractionStyle: String = "balanced", // "balanced", "competitive", "affectionate", "focused"
        var activityPattern: MutableMap<Int, Int> = mutableMapOf(),
        var moodPatterns: MutableMap<String, Float> = mutableMapOf(),
        var predictedNextAction: String? = null,
        var predictionConfidence: Float = 0f,
        // Markov chain transition matrix: from_action -> to_action -> count
        var actionTransitions: MutableMap<String, MutableMap<String, Int>> = mutableMapOf(),
        var lastAction: String? = null,
        var lastInteractionTime: Long = System.currentTimeMillis()
    )

    /**
     * liked and disliked are independent and unbounded: recordFeedback adds 0.1 per feedback and
     * adaptResponse adds 0.05. Only the neutral zone of adaptResponse lowers them, so one action
     * can carry scores in both maps.
     */
    data class Preferences(
        val liked: MutableMap<String, Float> = mutableMapOf(),
        val disliked: MutableMap<String, Float> = mutableMapOf(),
        var lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * Stored in a per-Pokémon deque of at most 200 entries, oldest first.
     */
    data class Feedback(
        val context: String,
        val action: String,
        val result: FeedbackType,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * MIXED arises only when both flags are true; every shown consumer treats it like NEUTRAL, and
     * only POSITIVE counts as a success.
     */
    enum class FeedbackType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL,
        MIXED
    }

    /**
     * Ottiene o crea un profilo adattivo per un Pokemon
     */
    fun getProfile(pokemonId: String): AdaptiveProfile {
        // Creates a default profile on first access, so even read-only callers register the id,
        // and saveData will later persist it.
        return adaptiveProfiles.getOrPut(pokemonId) { AdaptiveProfile() }
    }

    /**
     * Ottiene le preferenze di un Pokemon
     */
    fun getPreferences(pokemonId: String): Preferences {
        // Also used by query helpers such as isPreferred and generatePreferenceComment, so asking
        // about an unknown Pokémon leaves an empty Preferences entry behind.
        return developedPreferences.getOrPut(pokemonId) { Preferences() }
    }

    /**
     * Registra un feedback da un'interazione
     */
    fun recordFeedback(
        pokemonId: String,
        context: String,
        action: String,
        wasPositive: Boolean,
        wasNegative: Boolean = false
    ) {
        // Called for its side effect of registering a profile before any of the updates below run.
        getProfile(pokemonId)
        val history = feedbackHistory.getOrPut(pokemonId) { ArrayDeque() }

        // Registra feedback
        val feedbackType = when {
            // Example: wasPositive=true with wasNegative=true gives MIXED, and both false gives
            // NEUTRAL.
            wasPositive && !wasNegative -> FeedbackType.POSITIVE
            wasNegative && !wasPositive -> FeedbackType.NEGATIVE
            wasPositive && wasNegative -> FeedbackType.MIXED
            else -> FeedbackType.NEUTRAL
        }

        // Appends the feedback at the tail, so the oldest entry is at the head and is the one
        // dropped.
        history.addLast(Feedback(context, action, feedbackType, System.currentTimeMillis()))
        // Caps the in-memory log at 200, one eviction per insert; saveData writes only the newest
        // 100.
        if (history.size > 200) {
            history.removeFirst()
        }

        // Aggiorna strategia
        updateStrategy(pokemonId, context, action, feedbackType)

        // Aggiorna preferenze
        updatePreferences(pokemonId, action, feedbackType)

        // Aggiorna response record
        updateResponseRecord(pokemonId, action, feedbackType, context)

        // Adatta profilo
        adaptProfile(pokemonId, feedbackType)

        // Integra con ReinforcementLearning per reward allineati con feedback impliciti
        ReinforcementLearning.integrateWithAdaptiveLearning(pokemonId, context, action, wasPositive, wasNegative)
    }

    /**
     * Aggiorna/crea una strategia nel pool appreso
     */
    private fun updateStrategy(
        pokemonId: String,
        context: String,
        action: String,
        feedback: FeedbackType
    ) {
        // The four updates below use the already-classified type, while ReinforcementLearning
        // afterwards receives the original two booleans.
        val strategies = learnedStrategies.getOrPut(pokemonId) { mutableListOf() }

        // Linear, case-sensitive lookup; chooseBestStrategy matches contexts fuzzily, but storage
        // distinguishes "Battle" from "battle".
        val existing = strategies.firstOrNull { it.context == context && it.action == action }

        if (existing != null) {
            // On reuse the seeded rate is replaced by (succeeded+2)/(used+4). A strategy created
            // positive (0.6, 1/1) becomes 4/6≈0.667 after a second positive, then 4/7≈0.571 after
            // a negative. One created negative (0.35) becomes 2/6≈0.333 on a second negative.
            existing.timesUsed++
            if (feedback == FeedbackType.POSITIVE) existing.timesSucceeded++

            // successRate usa Laplace smoothing per evitare estremi falsi
            existing.successRate = (existing.timesSucceeded + 2f) / (existing.timesUsed + 4f)
        } else {
            // Crea nuova strategia
            strategies.add(Strategy(
                context = context,
                action = action,
                successRate = if (feedback == FeedbackType.POSITIVE) 0.6f else 0.35f,
                timesUsed = 1,
                timesSucceeded = if (feedback == FeedbackType.POSITIVE) 1 else 0
            ))
        }

        // Rimuovi strategie muro peggiori (mantieni top 80)
        // Score = successRate * recency_multiplier * usage_penalty
        val now = System.currentTimeMillis()
        // Prunes only above 100 and cuts to 80, so the sort runs about once per 20 new strategies
        // instead of on every insert.
        if (strategies.size > 100) {
            strategies.sortByDescending { s ->
                val ageHours = (now - s.learnedAt) / 3_600_000f
                // Strategies first learned more than 168 hours ago are scaled by 0.9.
                val stalePenalty = if (ageHours > 168f) 0.9f else 1.0f // 7 giorni = 0.9x decay
                // Usage weight is timesUsed/5 capped at 1. A fresh 0.6 strategy used once scores
                // 0.6×0.2=0.12, while a 0.5 strategy used 5 times and 8 days old scores
                // 0.5×0.9×1=0.45, so well-tested entries survive over one-offs.
                val usagePenalty = if (s.timesUsed == 0) 0.5f else minOf(1.0f, s.timesUsed.toFloat() / 5f)
                s.successRate * stalePenalty * usagePenalty
            }
            // After the descending sort the lowest scores sit at the end, so removing from the
            // tail drops the weakest.
            while (strategies.size > 80) {
                strategies.removeAt(strategies.lastIndex)
            }
        }
    }

    /**
     * Aggiorna preferenze basate su feedback
     */
    private fun updatePreferences(
        pokemonId: String,
        action: String,
        feedback: FeedbackType
    ) {
        // Creates the preference entry if needed, even when the feedback ends up changing no
        // score.
        val prefs = getPreferences(pokemonId)

        when (feedback) {
            FeedbackType.POSITIVE -> {
                // Ten positive feedbacks for one action give a liked score of about 1.0; nothing
                // here caps it.
                prefs.liked[action] = (prefs.liked[action] ?: 0f) + 0.1f
            }
            FeedbackType.NEGATIVE -> {
                // Mirrors the liked branch; an action disliked here keeps any liked score it
                // already has.
                prefs.disliked[action] = (prefs.disliked[action] ?: 0f) + 0.1f
            }
            else -> {
                // Neutral/Mixed - nessun aggiornamento
            }
        }

        // The timestamp moves on every feedback, including neutral and mixed ones that change no
        // score.
        prefs.lastUpdated = System.currentTimeMillis()
    }

    /**
     * Aggiorna record di risposta
     */
    private fun updateResponseRecord(
        pokemonId: String,
        responseType: String,
        feedback: FeedbackType,
        context: String
    ) {
        // recordFeedback passes the action string as responseType, so records are keyed by action
        // here.
        val records = successfulResponses.getOrPut(pokemonId) { mutableMapOf() }
        val record = records.getOrPut(responseType) { ResponseRecord(responseType) }

        when (feedback) {
            // Only POSITIVE and NEGATIVE have their own counters; MIXED falls into the neutral
            // one.
            FeedbackType.POSITIVE -> record.positiveReactions++
            FeedbackType.NEGATIVE -> record.negativeReactions++
            else -> record.neutralReactions++
        }

        // A set, so a repeated context is stored once.
        record.contexts.add(context)
    }

    /**
     * Adatta il profilo di apprendimento
     */
    private fun adaptProfile(pokemonId: String, feedback: FeedbackType) {
        // Runs after the strategy and preference updates and changes only profile rates and
        // counters.
        val profile = getProfile(pokemonId)
        // Counts every feedback, neutral included, while successfulAdaptations counts only
        // positives; the report's success rate is their ratio.
        profile.totalAdaptations++

        when (feedback) {
            FeedbackType.POSITIVE -> {
                profile.successfulAdaptations++
                // Diventa più bravo a sfruttare strategie note
                profile.exploitationRate = (profile.exploitationRate + 0.015f).coerceAtMost(0.9f)
                profile.explorationRate = (1f - profile.exploitationRate).coerceIn(0.1f, 0.5f)
            }
            // From defaults, one negative moves exploration 0.3→0.315 and exploitation to 0.685;
            // exploration stops rising at 0.5.
            FeedbackType.NEGATIVE -> {
                // Diventa più attento all'esplorazione per correggere
                profile.explorationRate = (profile.explorationRate + 0.015f).coerceAtMost(0.5f)
                profile.exploitationRate = (1f - profile.explorationRate).coerceIn(0.5f, 0.9f)
                // Rises only on negatives, by 0.01 each up to 0.9.
                profile.learningFromMistakes = (profile.learningFromMistakes + 0.01f).coerceAtMost(0.9f)
            }
            else -> {
                // Neutral/Mixed - adattamento lento
            }
        }

        // Aumenta lentamente l'adaptabilityScore con l'esperienza
        if (profile.totalAdaptations % 20 == 0) {
            // Runs on every 20th feedback of any type. Going from 0.5 to the 0.95 cap takes 23
            // steps, about 460 feedbacks; it also raises the chance that generateStrategyComment
            // speaks.
            profile.adaptabilityScore = (profile.adaptabilityScore + 0.02f).coerceAtMost(0.95f)
            // Goes from 0.5 to its 0.9 cap in 40 steps, about 800 feedbacks; it gates
            // generateTrainerPrediction.
            profile.patternRecognitionSpeed = (profile.patternRecognitionSpeed + 0.01f).coerceAtMost(0.9f)
        }
    }

    /**
     * Sceglie la migliore strategia per un contesto
     *
     * @param pokemonId ID del Pokemon
     * @param context Contesto corrente (es. "battle_stadium", "food_training", "morning")
     * @return Azione suggerita o null se nessuna strategia disponibile
     */
    fun chooseBestStrategy(pokemonId: String, context: String): String? {
        // Fetched for explorationRate, and registers a default profile for unknown ids.
        val profile = getProfile(pokemonId)
        // Returns null when the Pokémon has never learned or imported a strategy.
        val strategies = learnedStrategies[pokemonId] ?: return null

        // Filtra strategie per contesto con fuzzy matching
        // Split context on "_" " " "-" and check if ≥50% words overlap
        val contextWords = context.lowercase().split("_", " ", "-").filter { it.isNotBlank() }.toSet()
        // Keeps a strategy when shared words divided by the larger word-set size is at least 0.5.
        // "battle_stadium" against "battle-arena" gives 1/2 and is kept, while
        // "battle_stadium_night" against "battle" gives 1/3 and is rejected.
        val contextStrategies = strategies.filter { strategy ->
            val strategyWords = strategy.context.lowercase().split("_", " ", "-").filter { it.isNotBlank() }.toSet()
            // A side with no words, for example a context made only of separators, falls back to a
            // whole-string case-insensitive comparison.
            if (strategyWords.isNotEmpty() && contextWords.isNotEmpty()) {
                val overlap = contextWords.intersect(strategyWords).size.toFloat()
                val maxWords = maxOf(contextWords.size, strategyWords.size).toFloat()
                val overlapRatio = overlap / maxWords
                overlapRatio >= 0.5f
            } else {
                // Fallback exact match if one is empty
                strategy.context.equals(context, ignoreCase = true)
            }
        }

        // No matching strategy yields null, which generateStrategyComment passes on as no comment.
        if (contextStrategies.isEmpty()) return null

        // Esplorazione vs sfruttamento
        if (Random.nextFloat() < profile.explorationRate * 0.5f) {
            // Esplora: prova una strategia con poche esecuzioni
            val underExplored = contextStrategies.filter { it.timesUsed < 5 }
            // The exploration roll succeeds with probability explorationRate×0.5, 15% at the
            // default 0.3. It picks uniformly among strategies used fewer than 5 times, and when
            // none exist it falls through to exploitation.
            if (underExplored.isNotEmpty()) {
                return underExplored.random().action
            }
        }

        // Sfruttamento: scegli strategia col miglior punteggio aggiustato
        val now = System.currentTimeMillis()
        // Score = successRate × ageDecay × confidence × (0.8+0.2×recency). A 0.667 strategy used
        // twice, 48 h old, scores 0.667×0.976×0.375×0.867≈0.212. A fresh 0.6 strategy used once
        // scores 0.6×0.231×1≈0.139, so the tested one wins.
        return contextStrategies.maxByOrNull { strategy ->
            // Pesa: success_rate * confidence_level * recency_bonus
            val confidence = 1f - (1f / (1f + strategy.timesUsed * 0.3f))
            // Recency is 1/(1+age in days): 1 when new, 0.5 after one day and 0.333 after two. It
            // moves only a 20% slice of the score.
            val recencyBonus = 1f / (1f + (now - strategy.learnedAt) / 86_400_000f)
            // Age decay: age in hours, decay 0.001 per hour after 24 hours, floor at 0.7
            val ageHours = (now - strategy.learnedAt) / 3_600_000f
            // Full weight for the first 24 h, then minus 0.001 per hour down to the 0.7 floor,
            // which is reached at 324 h.
            val frequencyDecay = if (ageHours > 24f) (1f - (ageHours - 24f) * 0.001f).coerceAtLeast(0.7f) else 1f
            // Weighted success rate uses the age decay as temporal decay
            val weightedSuccessRate = strategy.successRate * frequencyDecay
            weightedSuccessRate * confidence * (0.8f + 0.2f * recencyBonus)
        }?.action
    }

    /**
     * Genera un commento sulla strategia scelta
     */
    fun generateStrategyComment(
        pokemonId: String,
        nature: String,
        context: String
    ): String? {
        // Fetched only for adaptabilityScore, which sets how often this method speaks at all.
        val profile = getProfile(pokemonId)

        // Genera solo se adaptabilityScore è sufficientemente alto
        if (Random.nextFloat() > profile.adaptabilityScore * 0.3f) {
            // Speaks with probability adaptabilityScore×0.3: 15% at the default 0.5 and at most
            // 28.5% at the 0.95 cap.
            return null
        }

        // chooseBestStrategy may itself take its exploration branch, so the action named can be an
        // under-tested one rather than the top scorer.
        val bestStrategy = chooseBestStrategy(pokemonId, context) ?: return null

        // Natures are matched case-insensitively and any other nature gets the generic line; the
        // action string is inserted verbatim.
        return when (nature.lowercase()) {
            "calm" -> Lang.t(
                "Basandomi sulla mia esperienza, dovrei $bestStrategy.",
                "Based on my experience, I should $bestStrategy."
            )
            "brave" -> Lang.t(
                "Ho imparato che $bestStrategy funziona!",
                "I've learned that $bestStrategy works!"
            )
            "naive" -> Lang.t(
                "L'altra volta $bestStrategy ha funzionato... proviamo!",
                "Last time $bestStrategy worked... let's try!"
            )
            "sassy" -> Lang.t(
                "Ovviamente so che devo $bestStrategy.",
                "Obviously I know I should $bestStrategy."
            )
            else -> Lang.t(
                "Credo che $bestStrategy sia la scelta migliore.",
                "I think $bestStrategy is the best choice."
            )
        }
    }

    // ===================== TRAINER PATTERN PREDICTION ===========================

    /**
     * Impara dal comportamento del trainer
     */
    fun learnFromTrainerBehavior(
        pokemonId: String,
        trainerId: String,
        action: String,
        hour: Int,
        trainerMood: String?
    ) {
        // Models are keyed by trainer only; the pokemonId argument plays no part in this method.
        val model = trainerPatterns.getOrPut(trainerId) { TrainerBehaviorModel() }

        // Track last interaction time
        model.lastInteractionTime = System.currentTimeMillis()

        // Track pattern orario
        model.activityPattern[hour] = (model.activityPattern[hour] ?: 0) + 1

        // Track mood del trainer
        if (trainerMood != null) {
            // Each sighting of a mood adds 0.1 with no cap; a null mood skips this step.
            model.moodPatterns[trainerMood] = (model.moodPatterns[trainerMood] ?: 0f) + 0.1f
        }

        // Determina stile di interazione
        val actionCategory = when {
            // First match wins, so an action containing both "battle" and "train" is categorised
            // as battle; strings matching no keyword become "other".
            action.contains("battle", ignoreCase = true) -> "battle"
            action.contains("pet", ignoreCase = true) ||
            action.contains("play", ignoreCase = true) -> "affection"
            action.contains("train", ignoreCase = true) -> "training"
            action.contains("heal", ignoreCase = true) -> "heal"
            action.contains("talk", ignoreCase = true) ||
            action.contains("chat", ignoreCase = true) -> "chat"
            else -> "other"
        }

        // MARKOV CHAIN: record transition from lastAction -> actionCategory
        val lastAction = model.lastAction
        // The very first call for a trainer records no transition and only seeds lastAction.
        if (lastAction != null) {
            // Example: actions pet, battle, battle record affection→battle=1 and then
            // battle→battle=1.
            val fromMap = model.actionTransitions.getOrPut(lastAction) { mutableMapOf() }
            fromMap[actionCategory] = (fromMap[actionCategory] ?: 0) + 1
        }
        // Stored before predicting, so the prediction below uses transitions out of the current
        // action's category.
        model.lastAction = actionCategory

        // Aggiorna stile preferito
        model.preferredInteractionStyle = when {
            // Only battle, pet/play and train change the style; heal, talk and other actions keep
            // the previous style.
            action.contains("battle", ignoreCase = true) -> "competitive"
            action.contains("pet", ignoreCase = true) ||
            action.contains("play", ignoreCase = true) -> "affectionate"
            action.contains("train", ignoreCase = true) -> "focused"
            else -> model.preferredInteractionStyle
        }

        // Prevedi prossima azione (Markov Chain)
        predictNextTrainerAction(model, hour, trainerMood)

        // Evict oldest trainer model if map grows too large
        if (trainerPatterns.size > 200) {
            // The size check is repeated under the lock so concurrent callers do not each evict.
            // Each call removes only the single least recently active model, and the lock
            // serialises only this block.
            synchronized(trainerPatterns) {
                if (trainerPatterns.size > 200) {
                    val oldest = trainerPatterns.entries.minByOrNull { it.value.lastInteractionTime }
                    if (oldest != null) trainerPatterns.remove(oldest.key)
                }
            }
        }
    }

    /**
     * Build normalized activity pattern from raw activityPattern counts.
     * Raw counts are converted to proportions (0.0-1.0) for comparisons with confidence thresholds.
     */
    private fun getNormalizedActivityPattern(model: TrainerBehaviorModel): Map<Int, Float> {
        // Total of all hour counts, used as the divisor.
        val totalCounts = model.activityPattern.values.sum().toFloat()
        // With no recorded hours the caller falls back to a fixed 0.3 confidence.
        if (totalCounts <= 0f) return emptyMap()
        // Example: counts {9:3, 20:1} become {9:0.75, 20:0.25}.
        return model.activityPattern.mapValues { (_, count) -> count.toFloat() / totalCounts }
    }

    /**
     * Prevede la prossima azione del trainer usando Markov Chain + style fallback
     */
    private fun predictNextTrainerAction(model: TrainerBehaviorModel, currentHour: Int, currentMood: String? = null) {
        // STEP 1: Markov Chain prediction (from last action)
        var markovPrediction: String? = null
        // Markov confidence is the share of the most frequent successor among all transitions out
        // of lastAction.
        var markovConfidence = 0f
        val lastAction = model.lastAction
        if (lastAction != null) {
            val fromMap = model.actionTransitions[lastAction]
            if (!fromMap.isNullOrEmpty()) {
                val totalTransitions = fromMap.values.sum().toFloat()
                // On a tie, maxByOrNull keeps the first maximal entry in the map's iteration
                // order.
                val best = fromMap.entries.maxByOrNull { it.value }
                if (best != null) {
                    // Example: from battle with battle=3 and heal=1, the prediction is battle at
                    // confidence 0.75.
                    markovConfidence = best.value.toFloat() / totalTransitions
                    // An "other" successor yields no phrase, which forces the style fallback
                    // below.
                    markovPrediction = when (best.key) {
                        "battle" -> Lang.t("probabilmente vorra combattere", "probably wants to battle")
                        "chat" -> Lang.t("vorra parlare", "wants to chat")
                        "heal" -> Lang.t("vorra curarmi", "wants to heal me")
                        "training" -> Lang.t("vorra allenarsi", "wants to train")
                        "affection" -> Lang.t("vorra giocare o coccolarmi", "wants to play or cuddle me")
                        else -> null
                    }
                }
            }
        }

        // STEP 2: Style-based prediction (fallback)
        val stylePrediction = when (model.preferredInteractionStyle) {
            "competitive" -> Lang.t("probabilmente vorra combattere", "probably wants to battle")
            "affectionate" -> Lang.t("vorra giocare o coccolarmi", "wants to play or cuddle me")
            "focused" -> Lang.t("vorra allenarsi", "wants to train")
            else -> null
        }

        // Compute confidence for style fallback (use highest proportion in activity pattern)
        val maxHourVal = getNormalizedActivityPattern(model).values.maxOrNull()?.coerceAtMost(0.7f) ?: 0.3f
        // The style fallback uses the busiest hour's share capped at 0.7. One trainer always seen
        // at one hour gives 1.0, which becomes 0.7.
        val styleConfidence = maxHourVal

        // MOOD CORRELATION: Current mood boosts confidence if it matches predicted action
        val moodBoost = when {
            // Looks for keywords from both language variants of the phrases built above. Moods
            // must match exactly, and the boost comes only from the Markov phrase, even when the
            // style branch is the one chosen.
            currentMood == "happy" && markovPrediction?.lowercase()?.contains("giocare") == true ||
            currentMood == "happy" && markovPrediction?.lowercase()?.contains("play") == true ||
            currentMood == "happy" && markovPrediction?.lowercase()?.contains("cuddle") == true -> 0.1f
            currentMood == "angry" && markovPrediction?.lowercase()?.contains("combattere") == true ||
            currentMood == "angry" && markovPrediction?.lowercase()?.contains("battle") == true -> 0.1f
            currentMood == "focused" && markovPrediction?.lowercase()?.contains("allenarsi") == true ||
            currentMood == "focused" && markovPrediction?.lowercase()?.contains("train") == true -> 0.1f
            else -> 0f
        }

        // Use Markov if transition data is strong (> 30% dominance), else style fallback
        if (markovPrediction != null && markovConfidence > 0.3f) {
            // Markov wins when its successor holds more than 30% of transitions. Example: 0.75
            // confidence with an "angry" mood matching battle gives 0.85; the cap is 0.95.
            model.predictedNextAction = markovPrediction
            model.predictionConfidence = (markovConfidence + moodBoost).coerceAtMost(0.95f)
        } else {
            // The style phrase can be null, such as for the "balanced" style, which clears any
            // earlier prediction.
            model.predictedNextAction = stylePrediction
            model.predictionConfidence = (styleConfidence + moodBoost).coerceAtMost(0.9f)
        }
    }

    /**
     * Genera un commento sulla predizione del trainer
     */
    fun generateTrainerPrediction(
        pokemonId: String,
        trainerId: String,
        nature: String
    ): String? {
        // Unknown trainers give no comment; this only reads the model and never creates one.
        val model = trainerPatterns[trainerId] ?: return null
        val profile = getProfile(pokemonId)

        if (model.predictedNextAction == null) return null
        // Predictions with confidence below 0.4 are never voiced; style fallbacks need a
        // busiest-hour share of at least 0.4, or a mood boost.
        if (model.predictionConfidence < 0.4f) return null

        // Genera solo se pattern recognition è sufficientemente alto
        if (Random.nextFloat() > profile.patternRecognitionSpeed * 0.3f) {
            // Speaks with probability patternRecognitionSpeed×0.3: 15% at the default and 27% at
            // the 0.9 cap.
            return null
        }

        // Known non-null from the check above; the phrase is inserted into the nature template as
        // is.
        val prediction = model.predictedNextAction

        // Natures are matched case-insensitively, and any unlisted nature uses the generic line.
        return when (nature.lowercase()) {
            "calm" -> Lang.t(
                "Conosco il trainer... $prediction.",
                "I know the trainer... $prediction."
            )
            "brave" -> Lang.t(
                "Sono pronto! So che $prediction!",
                "I'm ready! I know $prediction!"
            )
            "naive" -> Lang.t(
                "Scommetto che $prediction!",
                "I bet $prediction!"
            )
            "sassy" -> Lang.t(
                "So gia che $prediction. Lo conosco.",
                "I already know $prediction. I know them."
            )
            else -> Lang.t(
                "Penso che $prediction.",
                "I think $prediction."
            )
        }
    }

    // ===================== ADAPTIVE RESPONSES ==================================

    /**
     * Adatta una risposta basata su ciò che funziona meglio
     *
     * @param pokemonId ID del Pokemon
     * @param baseResponse Risposta base generata
     * @param context Contesto corrente
     * @return Risposta adattata
     */
    fun adaptResponse(pokemonId: String, baseResponse: String, context: String): String {
        // A Pokémon with no reaction records gets its text back unchanged, and no preference entry
        // is created.
        val records = successfulResponses[pokemonId] ?: return baseResponse
        val prefs = getPreferences(pokemonId)

        // Categorizza la risposta base
        val responseType = categorizeResponse(baseResponse)

        // Trova record per questo tipo
        val record = records[responseType]

        if (record != null) {
            // The +1 keeps the divisor positive and pulls small samples down, and neutral
            // reactions are ignored. Example: 4 positive and 1 negative give 4/6≈0.667.
            val successRate: Float =
                record.positiveReactions.toFloat() / (record.positiveReactions + record.negativeReactions + 1).toFloat()

            // Anche fallimenti singoli aiutano se consistenti
            val totalReactions = record.positiveReactions + record.negativeReactions + 1
            // The denominator includes the +1, so this needs at least two positive-or-negative
            // reactions.
            if (totalReactions >= 3) {
                if (successRate > 0.6f) {
                    // Every adaptResponse call nudges scores again, so preference drift here
                    // scales with how often responses are adapted, not with how much feedback
                    // arrived.
                    prefs.liked[responseType] = (prefs.liked[responseType] ?: 0f) + 0.05f
                } else if (successRate < 0.3f) {
                    prefs.disliked[responseType] = (prefs.disliked[responseType] ?: 0f) + 0.05f
                } else {
                    // Zona neutra: decadimento implicito di comportamenti inconsistenti
                    prefs.liked[responseType]?.let {
                        // Decayed scores floor at 0 but their keys stay in the map, so containsKey
                        // checks still see them.
                        prefs.liked[responseType] = (it - 0.02f).coerceAtLeast(0f)
                    }
                    prefs.disliked[responseType]?.let {
                        prefs.disliked[responseType] = (it - 0.02f).coerceAtLeast(0f)
                    }
                }
            }

            // Se questo tipo ha spesso reazioni negative, modifica
            if (successRate < 0.4f && record.negativeReactions > 2) {
                // Example: 1 positive and 3 negatives give 1/5=0.2 with more than 2 negatives, so
                // the text is rewritten.
                return modifyUnsuccessfulResponse(baseResponse, prefs)
            }
        }

        return baseResponse
    }

    /**
     * Categorizza una risposta
     */
    private fun categorizeResponse(response: String): String {
        // The checks are tried in order. "Really?!" is enthusiastic_short because "!" under 30
        // chars comes first, and a 150-char question is questioning, not verbose.
        val lower = response.lowercase()
        return when {
            lower.contains("!") && lower.length < 30 -> "enthusiastic_short"
            lower.contains("?") -> "questioning"
            lower.contains("...") -> "hesitant"
            lower.length > 100 -> "verbose"
            lower.length < 20 -> "brief"
            else -> "standard"
        }
    }

    /**
     * Modifica una risposta che ha avuto successo limitato
     */
    private fun modifyUnsuccessfulResponse(response: String, prefs: Preferences): String {
        // Each rewrite applies only if the matching category key exists in disliked, whatever its
        // score.
        var modified = response

        // Basandosi sulle preferenze, modifica la risposta
        if (prefs.disliked.containsKey("verbose") && response.length > 80) {
            // Texts over 80 chars are cut to their first 60 chars plus "...".
            modified = response.take(60) + "..."
        }

        if (prefs.disliked.containsKey("hesitant") && response.contains("...")) {
            // Runs on the already-truncated text, so the "..." just appended also becomes "!" when
            // hesitant is disliked as well.
            modified = modified.replace("...", "!")
        }

        return modified
    }

    /**
     * Genera un commento sulle preferenze sviluppate nel tempo
     */
    fun generatePreferenceComment(pokemonId: String, nature: String): String? {
        // Creates an empty preference entry for unknown ids, after which the next line returns
        // null.
        val prefs = getPreferences(pokemonId)

        if (prefs.liked.isEmpty() && prefs.disliked.isEmpty()) return null
        // Even with preferences present, a comment is produced only 12% of the time.
        if (Random.nextFloat() > 0.12f) return null

        // Highest score wins; keys decayed to 0 by adaptResponse can still be picked.
        val topLiked = prefs.liked.maxByOrNull { it.value }?.key
        val topDisliked = prefs.disliked.maxByOrNull { it.value }?.key

        return when {
            // When a liked key exists, a coin flip chooses it half the time. Otherwise the
            // disliked branch runs, and if nothing is disliked the result is null.
            topLiked != null && Random.nextBoolean() -> {
                when (nature.lowercase()) {
                    "calm" -> Lang.t(
                        "Ho scoperto che apprezzo $topLiked.",
                        "I've found that I appreciate $topLiked."
                    )
                    "jolly" -> Lang.t(
                        "$topLiked e fantastico!",
                        "$topLiked is awesome!"
                    )
                    "naive" -> Lang.t(
                        "Mi piace tanto $topLiked!",
                        "I really like $topLiked!"
                    )
                    else -> Lang.t(
                        "Devo dire che mi piace $topLiked.",
                        "I must say I like $topLiked."
                    )
                }
            }
            // Reached when the coin flip fails or nothing is liked.
            topDisliked != null -> {
                when (nature.lowercase()) {
                    "brave" -> Lang.t(
                        "Non sono fan di $topDisliked!",
                        "I'm not a fan of $topDisliked!"
                    )
                    "sassy" -> Lang.t(
                        "$topDisliked? No grazie.",
                        "$topDisliked? No thanks."
                    )
                    "timid" -> Lang.t(
                        "N-non mi piace molto $topDisliked...",
                        "I-I don't really like $topDisliked..."
                    )
                    else -> Lang.t(
                        "Preferisco evitare $topDisliked.",
                        "I'd rather avoid $topDisliked."
                    )
                }
            }
            else -> null
        }
    }

    // ===================== UTILITIES ===========================================

    /**
     * Verifica se un'azione è preferita rispetto alle altre
     */
    fun isPreferred(pokemonId: String, action: String): Boolean {
        val prefs = getPreferences(pokemonId)
        val likeScore = prefs.liked[action] ?: 0f
        val dislikeScore = prefs.disliked[action] ?: 0f
        // Strictly greater, so an action with neither score, or with equal scores, is not
        // preferred.
        return likeScore > dislikeScore
    }

    /**
     * Verifica se un'azione dovrebbe essere evitata
     */
    fun isAvoided(pokemonId: String, action: String): Boolean {
        val prefs = getPreferences(pokemonId)
        val dislikeScore = prefs.disliked[action] ?: 0f
        // Unaffected by liked scores; four negative feedbacks at 0.1 each give 0.4, which counts
        // as avoided.
        return dislikeScore > 0.3f
    }

    /**
     * Ottiene un report dettagliato dell'apprendimento adattivo
     */
    fun getAdaptiveLearningReport(pokemonId: String): String {
        // Registers a profile and preferences for unknown ids as a side effect.
        val profile = getProfile(pokemonId)
        val strategies = learnedStrategies[pokemonId]
        val prefs = getPreferences(pokemonId)
        val history = feedbackHistory[pokemonId]

        // Integer percentage of positive feedback over all feedback: 7 out of 20 gives 35.
        val successRate = if (profile.totalAdaptations > 0) {
            (profile.successfulAdaptations.toFloat() / profile.totalAdaptations * 100).toInt()
        } else 0

        // The history count reflects the in-memory deque of at most 200 entries, not the saved
        // file.
        return buildString {
            appendLine("===================================")
            appendLine("   ADAPTIVE LEARNING - $pokemonId")
            appendLine("===================================")
            appendLine("")
            appendLine("ADAPTATION PROFILE")
            appendLine("   Adaptability: ${(profile.adaptabilityScore * 100).toInt()}%")
            appendLine("   Exploration Rate: ${(profile.explorationRate * 100).toInt()}%")
            appendLine("   Exploitation Rate: ${(profile.exploitationRate * 100).toInt()}%")
            appendLine("   Learning from Mistakes: ${(profile.learningFromMistakes * 100).toInt()}%")
            appendLine("   Pattern Recognition: ${(profile.patternRecognitionSpeed * 100).toInt()}%")
            appendLine("")
            appendLine("LEARNING STATS")
            appendLine("   Total Adaptations: ${profile.totalAdaptations}")
            appendLine("   Success Rate: $successRate%")
            appendLine("   Strategies Learned: ${strategies?.size ?: 0}")
            appendLine("   Feedback Received: ${history?.size ?: 0}")
            appendLine("")
            appendLine("PREFERENCES")
            // Lists up to five keys in the map's iteration order, not ranked by score. ifBlank
            // turns an empty join into "None yet".
            appendLine("   Liked: ${prefs.liked.keys.take(5).joinToString(", ").ifBlank { "None yet" }}")
            appendLine("   Disliked: ${prefs.disliked.keys.take(5).joinToString(", ").ifBlank { "None yet" }}")
            appendLine("===================================")
        }
    }

    /**
     * Ottiene le migliori strategie apprese
     */
    fun getTopStrategies(pokemonId: String, minSuccessRate: Float = 0.6f): List<Strategy> {
        // Unknown ids return an empty list without creating a pool.
        val strategies = learnedStrategies[pokemonId] ?: return emptyList()
        // filter builds a new list, but its elements are the live Strategy objects, so changes to
        // them affect learning. Strategies need at least 3 uses and the rate threshold.
        return strategies
            .filter { it.successRate >= minSuccessRate && it.timesUsed >= 3 }
            .sortedByDescending { it.successRate }
    }

    /**
     * Importa strategie da un altro Pokemon (con confidence ridotta)
     */
    fun importStrategy(pokemonId: String, strategy: Strategy, confidenceReduction: Float = 0.3f) {
        // Creates the pool if needed, even when the import is then skipped as a duplicate.
        val strategies = learnedStrategies.getOrPut(pokemonId) { mutableListOf() }

        // Verifica se strategia non esiste
        val dedupKey = "${strategy.context}||${strategy.action}"
        // Duplicates are detected on the exact context and action joined by "||".
        val exists = strategies.any { "${it.context}||${it.action}" == dedupKey }

        // Imports start as one use with no successes. With the default reduction 0.3 any source
        // rate of at most 1 scales to 0.3 or below and is lifted to the 0.4 floor; with reduction
        // 0.5, a 0.9 source gives 0.45.
        if (!exists) {
            // Importa con successRate ridotto
            strategies.add(Strategy(
                context = strategy.context,
                action = strategy.action,
                successRate = (strategy.successRate * confidenceReduction).coerceAtLeast(0.4f),
                timesUsed = 1,
                timesSucceeded = 0,
                learnedAt = System.currentTimeMillis()
            ))

            // Limita a top 80
            if (strategies.size > 100) {
                // Prunes from over 100 down to 80 by raw successRate alone, unlike updateStrategy,
                // which also weighs age and usage.
                strategies.sortByDescending { it.successRate }
                while (strategies.size > 80) {
                    strategies.removeAt(strategies.lastIndex)
                }
            }
        }
    }

    /**
     * Reset stato per un Pokemon (usa con cautela)
     */
    fun reset(pokemonId: String) {
        // Clears the five per-Pokémon maps; trainer models are left alone and have their own reset
        // below.
        adaptiveProfiles.remove(pokemonId)
        learnedStrategies.remove(pokemonId)
        successfulResponses.remove(pokemonId)
        developedPreferences.remove(pokemonId)
        feedbackHistory.remove(pokemonId)
    }

    /**
     * Reset patterns di un trainer
     */
    fun resetTrainerPatterns(trainerId: String) {
        // Removing the model also drops its transition counts, so the next action for this trainer
        // records no transition.
        trainerPatterns.remove(trainerId)
    }

    /**
     * Salva tutti i dati su disco
     */
    fun saveData() {
        // One try covers all six writes, so an exception after some files are written leaves those
        // files updated and the rest untouched; the error is only printed.
        try {
            if (!dataDir.exists()) dataDir.mkdirs()

            // Salva adaptive profiles
            val profilesFile = File(dataDir, "adaptive_profiles.json")
            // toMap snapshots the outer map, while the profile objects inside are serialized as
            // they are at that moment.
            profilesFile.writeText(gson.toJson(adaptiveProfiles.toMap()))

            // Salva learned strategies - copia le liste per evitare ConcurrentModificationException
            val strategiesMap = learnedStrategies.mapValues { it.value.toList() }
            val strategiesFile = File(dataDir, "learned_strategies.json")
            strategiesFile.writeText(gson.toJson(strategiesMap))

            // Salva developed preferences
            val prefsFile = File(dataDir, "developed_preferences.json")
            prefsFile.writeText(gson.toJson(developedPreferences.toMap()))

            // Salva trainer patterns
            val patternsFile = File(dataDir, "trainer_patterns.json")
            patternsFile.writeText(gson.toJson(trainerPatterns.toMap()))

            // Salva feedback history - converti ArrayDeque a List per serializzazione
            val historyMap = feedbackHistory.mapValues { it.value.toList().takeLast(100) } // Limita a 100 feedback recenti
            val historyFile = File(dataDir, "feedback_history.json")
            historyFile.writeText(gson.toJson(historyMap))

            // Salva successful responses - copia ogni mappa
            val responsesMap = successfulResponses.mapValues { it.value.toMap() }
            val responsesFile = File(dataDir, "successful_responses.json")
            responsesFile.writeText(gson.toJson(responsesMap))

            // Counts cover every in-memory entry, including ones created only by read calls.
            val totalProfiles = adaptiveProfiles.size
            val totalStrategies = learnedStrategies.values.sumOf { it.size }
            val totalTrainers = trainerPatterns.size
            println("[CRZbrain] AdaptiveLearning: Dati salvati ($totalProfiles Pokemon, $totalStrategies strategie, $totalTrainers trainer)")
        } catch (e: Exception) {
            println("[CRZbrain] AdaptiveLearning: Errore salvataggio: ${e.message}")
        }
    }

    /**
     * Carica tutti i dati da disco
     */
    fun loadData() {
        try {
            // Without the directory nothing is loaded and nothing is printed.
            if (!dataDir.exists()) return

            // Carica adaptive profiles
            val profilesFile = File(dataDir, "adaptive_profiles.json")
            // Each file has its own try, so one unreadable file is set aside by copyAside and the
            // others still load.
            if (profilesFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, AdaptiveProfile>>() {}.type
                    val data = gson.fromJson<Map<String, AdaptiveProfile>>(profilesFile.readText(), type)
                    // putAll merges into the live map, so entries already in memory with the same
                    // id are overwritten.
                    adaptiveProfiles.putAll(data)
                } catch (e: Exception) {
                    println("[CRZbrain] AdaptiveLearning: Errore caricamento profili: ${e.message}")
                    profilesFile.copyAside()
                }
            }

            // Carica learned strategies
            val strategiesFile = File(dataDir, "learned_strategies.json")
            if (strategiesFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, List<Strategy>>>() {}.type
                    // Gson returns plain lists; they are copied into mutable ones because
                    // updateStrategy and importStrategy add to and sort them.
                    val data = gson.fromJson<Map<String, List<Strategy>>>(strategiesFile.readText(), type)
                    data.forEach { (pokemonId, strategyList) ->
                        learnedStrategies[pokemonId] = strategyList.toMutableList()
                    }
                } catch (e: Exception) {
                    println("[CRZbrain] AdaptiveLearning: Errore caricamento strategie: ${e.message}")
                    // A corrupt strategies file leaves learnedStrategies as it was before this
                    // load.
                    strategiesFile.copyAside()
                }
            }

            // Carica developed preferences
            val prefsFile = File(dataDir, "developed_preferences.json")
            if (prefsFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, Preferences>>() {}.type
                    val data = gson.fromJson<Map<String, Preferences>>(prefsFile.readText(), type)
                    // Loaded preference objects replace any in-memory ones for the same ids.
                    developedPreferences.putAll(data)
                } catch (e: Exception) {
                    println("[CRZbrain] AdaptiveLearning: Errore caricamento preferenze: ${e.message}")
                    prefsFile.copyAside()
                }
            }

            // Carica trainer patterns
            val patternsFile = File(dataDir, "trainer_patterns.json")
            if (patternsFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, TrainerBehaviorModel>>() {}.type
                    val data = gson.fromJson<Map<String, TrainerBehaviorModel>>(patternsFile.readText(), type)
                    // Loaded models replace same-id ones in memory, and eviction is not applied
                    // here.
                    trainerPatterns.putAll(data)
                } catch (e: Exception) {
                    println("[CRZbrain] AdaptiveLearning: Errore caricamento trainer patterns: ${e.message}")
                    patternsFile.copyAside()
                }
            }

            // Carica feedback history
            val historyFile = File(dataDir, "feedback_history.json")
            if (historyFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, List<Feedback>>>() {}.type
                    val data = gson.fromJson<Map<String, List<Feedback>>>(historyFile.readText(), type)
                    data.forEach { (pokemonId, feedbackList) ->
                        val deque = ArrayDeque<Feedback>()
                        feedbackList.forEach { deque.addLast(it) }
                        // The 200 cap is not reapplied here; saved logs hold at most 100 anyway.
                        feedbackHistory[pokemonId] = deque
                    }
                } catch (e: Exception) {
                    println("[CRZbrain] AdaptiveLearning: Errore caricamento feedback history: ${e.message}")
                    historyFile.copyAside()
                }
            }

            // Carica successful responses
            val responsesFile = File(dataDir, "successful_responses.json")
            if (responsesFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, Map<String, ResponseRecord>>>() {}.type
                    val data = gson.fromJson<Map<String, Map<String, ResponseRecord>>>(responsesFile.readText(), type)
                    data.forEach { (pokemonId, responsesMap) ->
                        successfulResponses[pokemonId] = responsesMap.toMutableMap()
                    }
                } catch (e: Exception) {
                    println("[CRZbrain] AdaptiveLearning: Errore caricamento response records: ${e.message}")
                    responsesFile.copyAside()
                }
            }

            val totalProfiles = adaptiveProfiles.size
            val totalStrategies = learnedStrategies.values.sumOf { it.size }
            val totalTrainers = trainerPatterns.size
            // Totals include entries that were already in memory before this load.
            println("[CRZbrain] AdaptiveLearning: Dati caricati ($totalProfiles Pokemon, $totalStrategies strategie, $totalTrainers trainer)")
        } catch (e: Exception) {
            println("[CRZbrain] AdaptiveLearning: Errore caricamento globale: ${e.message}")
        }
    }
}
