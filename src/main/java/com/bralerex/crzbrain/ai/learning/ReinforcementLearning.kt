/*
 * Keeps reinforcement-learning state in memory for each pokemonId: a tunable profile, a table of
 * action weights per context, a bounded history of tracked actions and a replay buffer. Rewards
 * reach updatePolicyGradient in several ways: directly, through trackAction followed by
 * updateActionReward or recordConsequence, through applyTemporalDifference, or through
 * integrateWithAdaptiveLearning. Each update nudges one action's weight through a momentum term,
 * adapts the profile's schedule, queues a replay experience and trims size limits. At most once
 * per interval, an update also triggers decay and replay for every id. chooseBestAction reads the
 * weights back with a random exploration step and an upper-confidence score. All state is written
 * to JSON files under config/CRZbrain/reinforcement and read back once, when the object is first
 * initialised.
 */
package com.bralerex.crzbrain.ai.learning

import com.bralerex.crzbrain.copyAside
import com.bralerex.crzbrain.loadStored
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlin.random.Random

/**
 * ReinforcementLearning - Apprendimento Avanzato
 *
 * FEATURES: 
 * - Policy con distribuzione di probabilità (non solo weighted random)
 * - Gradient-based updates per miglioramento continuo
 * - Learning rate che si adatta nel tempo
 * - Reward shaping con costanti di bonus/penalty differenziate
 * - Temporal difference learning per credit assignment
 * - Persistent memory su file JSON
 * - Experience replay per apprendere da episodi passati
 */
object ReinforcementLearning {

    /**
     * Pretty printing indents the JSON that saveData writes; loadData parses with the same
     * instance.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * This is a relative path, so java.io.File resolves it against the process working directory.
     */
    private val dataDir: File = File("config/CRZbrain/reinforcement")

    // ===== LIMITI ANTI-ESPLOSIONE =====
    private const val MAX_TRACKED_ACTIONS = 1500
    /**
     * Caps the contexts per id. When enforcePolicyLimit goes over it, it trims down to ten below
     * the cap, not to the cap itself.
     */
    private const val MAX_POLICIES = 300
    /**
     * Caps recentRewards for each action. The oldest value is dropped first, so baselines and
     * averages cover at most the last 30 rewards.
     */
    private const val MAX_RECENT_REWARDS = 30
    /**
     * Decay is checked only from checkAndApplyDecay, which runs only inside updatePolicyGradient.
     * With no updates arriving, no decay happens at all.
     */
    private const val DECAY_INTERVAL_MS = 7_200_000L // 2 ore
    /**
     * When the buffer goes over this size, the lowest-priority experience is evicted rather than
     * the oldest.
     */
    private const val MAX_REPLAY_BUFFER_SIZE = 500
    /**
     * Ids with fewer than 8 buffered experiences are skipped by replay.
     */
    private const val REPLAY_BATCH_SIZE = 8
    /**
     * The replay pass, like the decay pass, is started only from updatePolicyGradient through
     * checkAndApplyDecay.
     */
    private const val REPLAY_INTERVAL_MS = 60_000L // 1 minuto
    
    // ===== STATE =====
    private val rlProfiles = ConcurrentHashMap<String, RLProfile>()
    /**
     * The outer key is pokemonId and the inner key is the context string. Entries are created
     * lazily by getPolicy and transferAction, or replaced wholesale by loadData.
     */
    private val pokemonPolicies = ConcurrentHashMap<String, ConcurrentHashMap<String, ActionPolicy>>()
    /**
     * Each list is kept in insertion order, so index 0 is always the oldest tracked action for
     * that id.
     */
    private val actionHistory = ConcurrentHashMap<String, MutableList<TrackedAction>>()
    /**
     * Holds per-id lists of experiences that are fed back in mini-batches by runExperienceReplay.
     */
    private val replayBuffers = ConcurrentHashMap<String, MutableList<ReplayExperience>>()
    /**
     * Both clocks start when the object is created, so after loading, the first decay pass waits
     * two hours and the first replay pass waits one minute.
     */
    @Volatile private var lastDecayTime = System.currentTimeMillis()
    @Volatile private var lastReplayTime = System.currentTimeMillis()
    
    // ===== GLOBAL STATS =====
    private val totalUpdates = AtomicInteger(0)
    /**
     * Counts only strictly positive rewards reaching updatePolicyGradient. saveData writes this
     * counter and loadData restores it.
     */
    private val totalRewardsPositive = AtomicInteger(0)
    /**
     * Counts only strictly negative rewards. A reward of exactly zero changes neither this counter
     * nor the positive one.
     */
    private val totalRewardsNegative = AtomicInteger(0)

    
    /**
     * RLProfile: Configurazione RL CON ADATTAMENTO DINAMICO
     */
    data class RLProfile(
        var learningRate: Float = 0.18f,
        var discountFactor: Float = 0.92f,      // Discount per future rewards
        var decayRate: Float = 0.005f,          // Decay over time
        var explorationRate: Float = 0.25f,     // Entropy/exploration
        var totalRewards: Float = 0f,
        var episodeCount: Int = 0,
        var avgRewardPerEpisode: Float = 0f,
        // Schedule di adattamento
        var initialLearningRate: Float = 0.18f,
        var minLearningRate: Float = 0.02f,
        var learningRateDecayFactor: Float = 0.9995f,
        var initialExplorationRate: Float = 0.25f,
        var minExplorationRate: Float = 0.05f,
        var explorationDecayFactor: Float = 0.999f,
        var warmupEpisodes: Int = 50,
        var plateauDetector: Float = 0f,
        var lastAvgReward: Float = 0f,
        val recentEpisodeRewards: MutableList<Float> = mutableListOf()
    )
    
    /**
     * ActionPolicy: Policy per azioni in un contesto
     */
    data class ActionPolicy(
        val context: String,
        val actions: ConcurrentHashMap<String, ActionWeight> = ConcurrentHashMap(),
        var totalTrials: Int = 0,
        var lastUpdated: Long = System.currentTimeMillis()
    )
    
    /**
     * ActionWeight: Peso di un'azione con soft updates
     */
    data class ActionWeight(
        var weight: Float = 0.5f,
        var gradient: Float = 0f,               // Policy gradient
        var momentum: Float = 0f,               // Momentum per smooth updates
        var successCount: Int = 0,
        var failureCount: Int = 0,
        var recentRewards: MutableList<Float> = mutableListOf()
    )
    
    /**
     * TrackedAction: Azione tracciata con conseguenze
     */
    data class TrackedAction(
        val actionId: String,
        val context: String,
        val actionType: String,
        val timestamp: Long,
        var reward: Float,
        var decay: Float = 1f,
        val consequences: MutableList<Consequence> = mutableListOf()
    )
    
    /**
     * Consequence: Conseguenza di un'azione
     */
    data class Consequence(
        val type: String,
        val outcome: String,
        val impactScore: Float,
        val delayMs: Long
    )
    
    /**
     * ReplayExperience: Esperienza riproducibile per experience replay
     */
    data class ReplayExperience(
        val context: String,
        val action: String,
        val reward: Float,
        val timestamp: Long,
        var priority: Float = 1f,  // Alta priorità se |reward| grande
        var timesReplayed: Int = 0
    )
    
    /**
     * SavedData: Formato complessivo dei dati salvati
     */
    data class SavedData(
        val version: Int = 1,
        val rlProfiles: Map<String, RLProfile>,
        val policies: Map<String, Map<String, ActionPolicy>>,
        val actionHistory: Map<String, List<TrackedAction>>,
        val stats: Map<String, Any>
    )
    
    /**
     * Aggiorna l'azione con gradient-based update
     */
    fun updatePolicyGradient(
        pokemonId: String,
        context: String,
        action: String,
        reward: Float
    ) {
        // getPolicy creates the context's ActionPolicy on first use. getOrPut then adds an unseen
        // action at the default weight 0.5.
        val policy = getPolicy(pokemonId, context)
        val actionWeight = policy.actions.getOrPut(action) { ActionWeight() }
        // getProfile creates a default RLProfile on first use, so every id that is updated gets a
        // profile.
        val profile = getProfile(pokemonId)
        
        // Calcola probabilità attuale (basata su weight normalizzato)
        val totalWeight = policy.actions.values.sumOf { it.weight.toDouble() }.toFloat().coerceAtLeast(0.001f)
        // currentProb is this action's share of the summed weights, with the sum floored at 0.001.
        // For example, weights 0.5 and 1.5 give the first action 0.5 / 2.0 = 0.25.
        val currentProb = actionWeight.weight / totalWeight
        
        // Policy gradient (vanilla REINFORCE)
        // Baseline hybrid per ridurre varianza: usa recent o global
        val baseline = when {
            // The per-action mean is used once the action has three stored rewards. The current
            // reward is appended only later, so it never counts toward its own baseline.
            actionWeight.recentRewards.size >= 3 -> actionWeight.recentRewards.average().toFloat()
            // Otherwise the profile-wide window is used, once at least ten rewards exist: the mean
            // of the last 50 of up to 200 stored values.
            profile.recentEpisodeRewards.size >= 10 -> profile.recentEpisodeRewards.takeLast(50).average().toFloat()
            else -> profile.avgRewardPerEpisode // Fallback globale
        }
        // For example, reward 0.8 with baseline 0.2 gives advantage 0.6. A reward below the
        // baseline gives a negative advantage and pulls the weight down.
        val advantage = reward - baseline  // Advantage function (centra i rewards)
        
        // Gradient update con gradient clipping
        val rawGradient = advantage / currentProb.coerceAtLeast(0.001f)
        // Dividing by a small probability can blow the value up, so it is clipped to ±3. For
        // example, advantage 0.6 at probability 0.25 gives 2.4, which is kept; at probability 0.1
        // it gives 6.0, which is clipped to 3.0.
        val clippedGradient = rawGradient.coerceIn(-3.0f, 3.0f)
        val gradientUpdate = clippedGradient
        // Momentum is an exponential average that gives the new gradient 10%. Starting from 0, a
        // gradient of 2.4 leaves momentum at 0.24, so one reward moves the weight only slightly.
        actionWeight.momentum = 0.9f * actionWeight.momentum + 0.1f * gradientUpdate
        // Keeps the last clipped gradient. saveData writes it out, but the weight update below
        // uses momentum only.
        actionWeight.gradient = gradientUpdate
        
        // Apply update
        val deltaWeight = profile.learningRate * actionWeight.momentum
        // With learningRate 0.18 and momentum 0.24, the delta is about 0.043, so weight 0.5
        // becomes about 0.543. The clamp to [0.01, 5] keeps every weight positive, so the
        // probability shares stay defined.
        actionWeight.weight = (actionWeight.weight + deltaWeight).coerceIn(0.01f, 5.0f)
        
        // Track reward ricevuto
        actionWeight.recentRewards.add(reward)
        // Trims the list back to MAX_RECENT_REWARDS by dropping the oldest reward.
        if (actionWeight.recentRewards.size > MAX_RECENT_REWARDS) {
            actionWeight.recentRewards.removeAt(0)
        }
        
        // Update success/failure counts
        if (reward > 0) {
            // A reward of exactly 0 reaches neither branch, so it changes no success or failure
            // count. It still counts as a trial and an episode below.
            actionWeight.successCount++
            totalRewardsPositive.incrementAndGet()
        } else if (reward < 0) {
            actionWeight.failureCount++
            totalRewardsNegative.incrementAndGet()
        }
        
        // totalTrials counts every update, including zero rewards. chooseBestAction uses it inside
        // the logarithm of its confidence term.
        policy.totalTrials++
        policy.lastUpdated = System.currentTimeMillis()
        
        // Update profile
        profile.episodeCount++
        profile.avgRewardPerEpisode = 0.99f * profile.avgRewardPerEpisode + 0.01f * reward
        // episodeCount counts updates rather than episodes. avgRewardPerEpisode is an exponential
        // average that gives the new reward 1% weight. This list keeps raw rewards for the
        // baseline and the plateau check.
        profile.recentEpisodeRewards.add(reward)
        // A cap of 200 holds exactly the two 100-reward windows that adaptSchedule compares.
        if (profile.recentEpisodeRewards.size > 200) {
            profile.recentEpisodeRewards.removeAt(0)
        }
        
        // The steps after this run in a fixed order. The schedule adapts with episodeCount already
        // incremented; then the reward is queued for replay, limits are enforced, and finally
        // periodic decay or replay may run over every id.
        totalUpdates.incrementAndGet()
        
        // Adatta schedule (exploration decay, warmup)
        adaptSchedule(profile)
        // Experience replay: aggiungi al buffer con priorità
        addToReplayBuffer(pokemonId, context, action, reward)
        // Enforce limits
        enforcePolicyLimit(pokemonId, context)
        // Check decay
        checkAndApplyDecay()
    }
    
    /**
     * Temporal Difference learning per credit assignment
     * Propaga i rewards alle azioni precedenti
     */
    fun applyTemporalDifference(pokemonId: String, actions: List<TrackedAction>) {
        // An empty list returns at once and changes nothing.
        if (actions.isEmpty()) return
        
        val profile = getProfile(pokemonId)
        // gamma is the profile's discountFactor, 0.92 by default.
        val gamma = profile.discountFactor
        
        // Ordina azioni per timestamp (ultime prima)
        val sortedActions = actions.sortedByDescending { it.timestamp }
        
        // Propaga reward all'indietro con discount factor
        sortedActions.forEachIndexed { index, action ->
            val discountFactor = gamma.toDouble().pow(index).toFloat()
            // With three actions, each with reward 1 and decay 1, the newest gets 1.0, the next
            // 0.92 and the oldest about 0.846. Older or aged actions therefore receive less
            // credit.
            val tdReward = action.reward * discountFactor * action.decay
            
            // Each discounted reward goes through the full update path. It therefore also advances
            // episodeCount, adapts the schedule and enters the replay buffer, once per action in
            // the list.
            updatePolicyGradient(pokemonId, action.context, action.actionType, tdReward)
        }
    }
    
    /**
     * Track explicit action e aggiungilo alla storia
     */
    fun trackAction(pokemonId: String, context: String, actionType: String, initialReward: Float = 0f): String {
        // The id joins pokemonId, the current millisecond and a random number below 10000.
        // updateActionReward and recordConsequence find actions only by this string.
        val actionId = "${pokemonId}_${System.currentTimeMillis()}_${kotlin.random.Random.nextInt(10000)}"
        
        // initialReward is only stored on the record. Nothing reaches the policy until
        // updateActionReward is called.
        val action = TrackedAction(
            actionId = actionId,
            context = context,
            actionType = actionType,
            timestamp = System.currentTimeMillis(),
            reward = initialReward
        )
        
        // The list is created on first use for this id.
        val history = actionHistory.getOrPut(pokemonId) { mutableListOf() }
        history.add(action)
        
        if (history.size > MAX_TRACKED_ACTIONS) {
            // Once more than MAX_TRACKED_ACTIONS are held, the oldest action is dropped. Later
            // updates to its id find nothing and return silently.
            history.removeAt(0)
        }
        
        return actionId
    }
    
    /**
     * Aggiorna reward di un'azione con update gradient
     */
    fun updateActionReward(pokemonId: String, actionId: String, reward: Float, consequence: Consequence? = null) {
        val history = actionHistory[pokemonId] ?: return
        // An unknown id or actionId makes this a no-op. The stored reward accumulates and is
        // clamped to [-1, 1]: for example, 0.7 then 0.6 gives 1.0. The policy, however, receives
        // the raw increment, not the clamped total.
        val action = history.find { it.actionId == actionId } ?: return
        
        // Update action reward
        action.reward = (action.reward + reward).coerceIn(-1f, 1f)
        
        // Track consequence se presente
        if (consequence != null) {
            // The consequence is only recorded here; its score plays no part in the update below.
            // recordConsequence passes null because it has already appended its own consequence.
            action.consequences.add(consequence)
        }
        
        // Update policy via gradient
        updatePolicyGradient(pokemonId, action.context, action.actionType, reward)
    }
    
    /**
     * Registra conseguenza con impact scoring
     */
    fun recordConsequence(pokemonId: String, actionId: String, outcome: String, impactScore: Float, type: String = "immediate") {
        val history = actionHistory[pokemonId] ?: return
        val action = history.find { it.actionId == actionId } ?: return
        
        // The delay runs from trackAction's timestamp to now, so it measures how long after the
        // action this consequence arrived.
        val delayMs = System.currentTimeMillis() - action.timestamp
        
        // The stored impactScore is clamped to [-1, 1], while the weighted reward below is
        // computed from the argument as passed.
        val consequence = Consequence(
            type = type,
            outcome = outcome,
            impactScore = impactScore.coerceIn(-1f, 1f),
            delayMs = delayMs
        )
        
        action.consequences.add(consequence)
        
        // Weighted impact: immediate conta 1.0, delayed conta 0.7, cascading 0.5
        val weight = when(type) {
            "immediate" -> 1.0f
            "delayed" -> 0.7f
            "cascading" -> 0.5f
            else -> 0.5f
        }
        
        // For example, a "delayed" consequence with impact 0.8 gives 0.56. Any unlisted type is
        // weighted like "cascading", at 0.5. The result is then applied through updateActionReward
        // with no second consequence.
        val weightedImpact = impactScore * weight
        
        // Applica impact come reward update
        updateActionReward(pokemonId, actionId, weightedImpact, null)
    }
    
    /**
     * Applica decay allo policy (come da RL reward decay)
     */
    fun applyDecay(pokemonId: String) {
        // Ids with no policies are skipped. That includes their action history, which therefore
        // keeps its old decay values.
        val policies = pokemonPolicies[pokemonId] ?: return
        val profile = getProfile(pokemonId)
        
        // Age is measured from the policy's lastUpdated, not from the previous decay pass, so a
        // policy left idle loses more on each pass. After the pull toward 0.5, actions below 0.05
        // with no successes or failures are removed.
        policies.values.forEach { policy ->
            val hoursSinceUpdate = (System.currentTimeMillis() - policy.lastUpdated) / 3_600_000f
            
            policy.actions.values.forEach { actionWeight ->
                // Decay proporzionale a decayRate e tempo
                val decayAmount = profile.decayRate * hoursSinceUpdate
                
                // Solo per azioni senza reward recenti o con reward medio basso
                val recentAvgReward = if (actionWeight.recentRewards.isNotEmpty()) {
                    actionWeight.recentRewards.average().toFloat()
                } else 0f
                
                // Only actions with no recent rewards, or with a recent average below 0.1, decay.
                // For example, with decayRate 0.005 and 10 idle hours, the amount is 0.05: weight
                // 0.8 becomes 0.75, and weight 0.48 is clamped to 0.5.
                if (actionWeight.recentRewards.isEmpty() || recentAvgReward < 0.1f) {
                    // Weights above 0.5 move down and weights below 0.5 move up. The clamps stop
                    // either side from crossing the neutral value 0.5.
                    if (actionWeight.weight > 0.5f) {
                        actionWeight.weight -= decayAmount
                        actionWeight.weight = actionWeight.weight.coerceAtLeast(0.5f)
                    } else if (actionWeight.weight < 0.5f) {
                        actionWeight.weight += decayAmount
                        actionWeight.weight = actionWeight.weight.coerceAtMost(0.5f)
                    }
                }
            }
            
            // Pulisci azioni con peso minimo mai provate
            policy.actions.entries.removeIf { (_, weight) ->
                weight.weight < 0.05f && weight.successCount == 0 && weight.failureCount == 0
            }
        }
        
        // Decay azioni tracciate vecchie
        actionHistory[pokemonId]?.forEach { action ->
            val ageHours = (System.currentTimeMillis() - action.timestamp) / 3_600_000f
            // For example, decayRate 0.005 and 20 hours of age give 0.9. The floor of 0.1 is
            // reached at 180 hours. applyTemporalDifference multiplies the reward by this value.
            action.decay = (1f - profile.decayRate * ageHours).coerceAtLeast(0.1f)
        }
    }
    
    /**
     * Controlla se è ora di fare decay
     */
    private fun checkAndApplyDecay() {
        val now = System.currentTimeMillis()
        
        // The check uses strict greater-than, so a pass runs only after more than two full hours.
        if (now - lastDecayTime > DECAY_INTERVAL_MS) {
            // Only ids present in pokemonPolicies are decayed.
            pokemonPolicies.keys.forEach { pokemonId ->
                applyDecay(pokemonId)
            }
            // The clock moves only after every id has been processed, and it is set to the time
            // read before the pass.
            lastDecayTime = now
        }
        
        // Experience replay periodico
        if (now - lastReplayTime > REPLAY_INTERVAL_MS) {
            // Replay changes weights directly and does not call updatePolicyGradient, so this pass
            // cannot re-enter itself.
            replayBuffers.keys.forEach { pokemonId ->
                runExperienceReplay(pokemonId)
            }
            lastReplayTime = now
        }
    }
    
    /**
     * Schedule adattivo: decay exploration, adatta learning rate
     * Rileva anche plateau e adatta dinamicamente
     */
    private fun adaptSchedule(profile: RLProfile) {
        // The caller has already incremented episodeCount, so the first update is episode 1.
        val episodes = profile.episodeCount
        
        // Exploration decay (dopo warmup)
        if (episodes > profile.warmupEpisodes) {
            // After 50 warmup updates, exploration is multiplied by 0.999 per update. Going from
            // 0.25 down to the 0.05 floor takes about 1609 updates.
            profile.explorationRate *= profile.explorationDecayFactor
            profile.explorationRate = profile.explorationRate.coerceAtLeast(profile.minExplorationRate)
        }
        
        // Learning rate annealing (solo dopo warmup)
        if (episodes <= profile.warmupEpisodes) {
            // Durante warmup: usa sempre il rate iniziale
            profile.learningRate = profile.initialLearningRate
        } else {
            // Dopo warmup: decay normale
            profile.learningRate *= profile.learningRateDecayFactor
            // During warmup the rate is reset to initialLearningRate on every call, including
            // rates loaded from disk. After warmup, 0.18 × 0.9995^n reaches the 0.02 floor after
            // about 4394 updates.
            profile.learningRate = profile.learningRate.coerceAtLeast(profile.minLearningRate)
        }
        
        // Plateau detection: ogni 100 episodi verifica se c'è stato improvement
        if (episodes % 100 == 0 && episodes > 0 && profile.recentEpisodeRewards.size >= 100) {
            // The check runs only on multiples of 100 and needs at least 100 stored rewards. The
            // current window is the newest 100.
            val currentAvg = profile.recentEpisodeRewards.takeLast(100).average().toFloat()
            // The previous window is the up to 100 rewards before that. With exactly 100 stored it
            // is empty, so previousAvg equals currentAvg, the improvement is 0 and this counts as
            // a plateau.
            val previousAvg = profile.recentEpisodeRewards.dropLast(100).takeLast(100).let {
                if (it.isNotEmpty()) it.average().toFloat() else currentAvg
            }
            val improvement = currentAvg - previousAvg
            
            // Only a change strictly between -0.05 and 0.01 counts as a plateau. Gains of 0.01 or
            // more, and drops of 0.05 or more, take the progress branch.
            if (improvement < 0.01f && improvement > -0.05f) {
                // Plateau rilevato: reagisci con boost moderato
                profile.plateauDetector += 1f
                // Successive plateaus raise the multiplier by 0.1 each time: 1.1, then 1.2, and so
                // on, capped at 1.5. The boosted rate is never allowed above initialLearningRate.
                val reactionStrength = (1f + profile.plateauDetector * 0.1f).coerceAtMost(1.5f)
                profile.learningRate *= reactionStrength
                profile.learningRate = profile.learningRate.coerceAtMost(profile.initialLearningRate)
                // Boost exploration per escape dal plateau (più moderato)
                profile.explorationRate += 0.03f
                // The cap of 0.15 can also lower exploration. At episode 100 the rate is about
                // 0.25 × 0.999^50 ≈ 0.238; adding 0.03 and capping leaves 0.15.
                profile.explorationRate = profile.explorationRate.coerceAtMost(0.15f)
            } else {
                // Progresso: decadi il plateau detector
                profile.plateauDetector = (profile.plateauDetector - 0.5f).coerceAtLeast(0f)
            }
            
            // The current window's mean is kept on the profile and saved with it.
            profile.lastAvgReward = currentAvg
        }
    }
    
    /**
     * Esperienza REPLAY: apprende da episodi passati
     */
    private fun addToReplayBuffer(pokemonId: String, context: String, action: String, reward: Float) {
        val buffer = replayBuffers.getOrPut(pokemonId) { mutableListOf() }
        
        // Priorità = |reward| + 0.1 (rewards piccoli hanno bassa priorità)
        val priority = kotlin.math.abs(reward) + 0.1f
        
        // Priority is |reward| + 0.1. For example, reward -0.6 gets 0.7, and reward 0 gets 0.1, so
        // zero rewards still enter the buffer and can be sampled.
        buffer.add(ReplayExperience(context, action, reward, System.currentTimeMillis(), priority))
        
        if (buffer.size > MAX_REPLAY_BUFFER_SIZE) {
            // Rimuovi l'esperienza a priorità più bassa
            val removeIdx = buffer.indices.minByOrNull { buffer[it].priority } ?: buffer.lastIndex
            // minByOrNull returns the first of equal minima, so among tied priorities the oldest
            // is evicted. The buffer is never empty after the add, so the lastIndex fallback does
            // not apply.
            buffer.removeAt(removeIdx)
        }
    }
    
    /**
     * Esegui replay: rigioca mini-batch di esperienze passate
     * Riduce varianza e migliora stabilità
     */
    fun runExperienceReplay(pokemonId: String) {
        val buffer = replayBuffers[pokemonId] ?: return
        // Below REPLAY_BATCH_SIZE experiences, nothing is replayed.
        if (buffer.size < REPLAY_BATCH_SIZE) return
        
        val profile = getProfile(pokemonId)
        val batch = samplePrioritized(buffer, REPLAY_BATCH_SIZE)
        // Replay steps are 30% of the live rate: for example, 0.18 gives 0.054.
        val replayLR = profile.learningRate * 0.3f  // Replay lr minore
        
        // The age factor is 1 − hours × 0.01, floored at 0.3; the reward itself is not floored.
        // For example, reward 0.8 recorded 10 hours ago gives 0.72. From 70 hours on, the factor
        // stays at 0.3.
        batch.forEachIndexed { _, exp ->
            // Reward ridotto in base all'età dell'esperienza
            val adjustedReward = exp.reward * (1f - (System.currentTimeMillis() - exp.timestamp) / 3_600_000f * 0.01f)
                .coerceAtLeast(0.3f)  // Decrescono nel tempo
            
            // Gradient update con replay lr
            val policy = getPolicy(pokemonId, exp.context)
            // getOrPut can bring back an action that limits or decay had removed, at the default
            // weight 0.5.
            val actionWeight = policy.actions.getOrPut(exp.action) { ActionWeight() }
            
            val totalWeight = policy.actions.values.sumOf { it.weight.toDouble() }.toFloat().coerceAtLeast(0.001f)
            // Same probability-share computation as the live update, repeated for each experience
            // so that earlier replays in the batch are reflected.
            val currentProb = actionWeight.weight / totalWeight
            
            // Replay has no profile-window tier in its baseline. It also never touches
            // recentRewards, the counts, totalTrials or episodeCount; only momentum and weight
            // change.
            val baseline = if (actionWeight.recentRewards.size >= 3) {
                actionWeight.recentRewards.average().toFloat()
            } else {
                profile.avgRewardPerEpisode
            }
            
            val advantage = adjustedReward - baseline
            // Gradient clipping anche nel replay
            val rawGradient = advantage / currentProb.coerceAtLeast(0.001f)
            // Same ±3 clip as the live update.
            val gradientUpdate = rawGradient.coerceIn(-3.0f, 3.0f)
            // Momentum is shared with live updates, so a replay step also carries into the next
            // live step.
            actionWeight.momentum = 0.9f * actionWeight.momentum + 0.1f * gradientUpdate
            
            val deltaWeight = replayLR * actionWeight.momentum
            // Same [0.01, 5] clamp as the live update.
            actionWeight.weight = (actionWeight.weight + deltaWeight).coerceIn(0.01f, 5.0f)
            
            // Each replay shrinks priority by 0.9 / (1 + 0.1 × times replayed). For example, 0.7
            // becomes about 0.573 after the first replay; the second replay multiplies by 0.75.
            exp.timesReplayed++
            // Decay priorità dopo replay (meno importanti le ripetizioni)
            exp.priority *= (0.9f / (1f + exp.timesReplayed * 0.1f))
        }
    }
    
    /**
     * Sampling prioritizzato: sceglie experiences con alta priorità
     */
    private fun samplePrioritized(buffer: List<ReplayExperience>, count: Int): List<ReplayExperience> {
        // The total is computed once; remaining then tracks the unchosen share.
        val totalPriority = buffer.sumOf { it.priority.toDouble() }.toFloat()
        // If the total is not positive, sampling gives way to the first count entries in buffer
        // order.
        if (totalPriority <= 0f) return buffer.take(count)
        
        val sampled = mutableListOf<ReplayExperience>()
        // Chosen positions are remembered so that no experience appears twice in one batch.
        val indices = mutableSetOf<Int>()
        // remaining shrinks by each chosen priority, so the next draw spans only the unchosen
        // experiences.
        var remaining = totalPriority
        
        repeat(count.coerceAtMost(buffer.size)) {
            // This is a roulette-wheel draw. For example, with priorities 0.2, 0.5 and 0.3 and
            // target 0.6, subtracting leaves 0.4 and then -0.1, so index 1 is chosen.
            var target = Random.nextFloat() * remaining
            
            for (idx in buffer.indices) {
                if (idx in indices) continue
                target -= buffer[idx].priority
                if (target <= 0f) {
                    sampled.add(buffer[idx])
                    indices.add(idx)
                    remaining -= buffer[idx].priority
                    break
                }
            }
        }
        
        return sampled
    }
    
    /**
     * Choose best action con UCB + Epsilon-greedy
     */
    fun chooseBestAction(pokemonId: String, context: String): String? {
        // get is used rather than getPolicy, so an unknown id or context returns null without
        // creating a policy.
        val policy = pokemonPolicies[pokemonId]?.get(context) ?: return null
        if (policy.actions.isEmpty()) return null
        
        val profile = getProfile(pokemonId)
        // Floored at 1 so that the logarithm below is defined.
        val totalTrials = policy.totalTrials.coerceAtLeast(1)
        
        // Epsilon-greedy exploration
        if (Random.nextFloat() < profile.explorationRate * 0.3f) {
            // Reached with probability explorationRate × 0.3 — 7.5% at the default 0.25, 1.5% at
            // the floor 0.05. It picks uniformly among the known actions.
            return policy.actions.keys.random()
        }
        
        // UCB: Upper Confidence Bound per bilanciare exploration/exploitation
        val explorationConstant = 1.414f  // sqrt(2)
        // ln(1) is 0, so the floor of 0.001 keeps a small positive bonus when only one trial
        // exists.
        val logTotal = kotlin.math.ln(totalTrials.toDouble()).toFloat().coerceAtLeast(0.001f)
        
        // Calcola scores UCB
        val totalWeight = policy.actions.values.sumOf { it.weight.toDouble() }.toFloat().coerceAtLeast(0.001f)
        
        // The score is the weight share plus 1.414 × √(ln T / n). With T = 100, an action with 4
        // rewarded trials gets a bonus of about 1.52, and one with 50 gets about 0.43. Because the
        // share is at most 1, rarely tried actions can win.
        return policy.actions.maxByOrNull { (_, weight) ->
            val actionTotal = (weight.successCount + weight.failureCount).coerceAtLeast(1)
            val mean = weight.weight / totalWeight
            val confidence = explorationConstant * kotlin.math.sqrt(
                (logTotal / actionTotal).toDouble()
            ).toFloat()
            
            mean + confidence  // UCB value
        }?.key
    }
    
    /**
     * Ottieni probabilità di successo per azione
     */
    fun getActionSuccessProbability(pokemonId: String, context: String, action: String): Float {
        // A missing policy or action reports a neutral 0.5.
        val policy = pokemonPolicies[pokemonId]?.get(context) ?: return 0.5f
        policy.actions[action] ?: return 0.5f
        
        val total = policy.actions[action]!!.successCount + policy.actions[action]!!.failureCount
        return if (total > 0) {
            // For example, 3 successes and 1 failure give 0.75. Zero-reward updates are in neither
            // count, and an action with no counts also gives 0.5.
            policy.actions[action]!!.successCount.toFloat() / total
        } else 0.5f
    }

    /**
     * Ottieni reward recente medio per azione in un contesto
     */
    fun getAverageRecentReward(pokemonId: String, context: String, action: String): Float {
        // Returns 0 for an unknown context or action.
        val policy = pokemonPolicies[pokemonId]?.get(context) ?: return 0f
        val actionWeight = policy.actions[action] ?: return 0f
        return if (actionWeight.recentRewards.isNotEmpty()) {
            // Averages at most the last 30 rewards.
            actionWeight.recentRewards.average().toFloat()
        } else 0f
    }
    
    /**
     * Ottieni average reward recente per un Pokemon (tutte le azioni)
     */
    fun getAverageRecentReward(pokemonId: String): Float {
        val policies = pokemonPolicies[pokemonId] ?: return 0f
        // Rewards are pooled across all contexts and actions, so actions holding more stored
        // rewards weigh more in the mean.
        val allRewards = policies.values.flatMap { policy ->
            policy.actions.values.flatMap { it.recentRewards }
        }
        return if (allRewards.isNotEmpty()) {
            allRewards.average().toFloat()
        } else 0f
    }
    
    /**
     * Ottieni top N actions per successo
     */
    fun getTopActions(pokemonId: String, minSuccessCount: Int = 3, minWeight: Float = 0.7f): List<Pair<String, String>> {
        // Keeps actions with at least minSuccessCount successes and a weight of at least
        // minWeight, sorts them by weight from high to low, and returns at most ten (context,
        // action) pairs.
        val policies = pokemonPolicies[pokemonId] ?: return emptyList()
        
        return policies.flatMap { (context, policy) ->
            policy.actions.filter { (_, weight) -> 
                weight.successCount >= minSuccessCount && weight.weight >= minWeight 
            }.map { (action, _) -> context to action }
        }.sortedByDescending { (context, action) ->
            policies[context]?.actions?.get(action)?.weight ?: 0f
        }.take(10)
    }
    
    /**
     * Trasferisci apprendimento tra Pokemon (multi-agent RL)
     */
    fun transferAction(sourcePokemonId: String, targetPokemonId: String, context: String, action: String, confidenceReduction: Float = 0.5f) {
        // A missing source policy or action makes this a no-op.
        val sourcePolicy = pokemonPolicies[sourcePokemonId]?.get(context) ?: return
        val sourceAction = sourcePolicy.actions[action] ?: return
        
        // The target's maps are created if needed. No profile is created for the target here.
        val targetPolicies = pokemonPolicies.getOrPut(targetPokemonId) { ConcurrentHashMap() }
        val targetPolicy = targetPolicies.getOrPut(context) { ActionPolicy(context) }
        
        val targetAction = targetPolicy.actions[action]
        
        // The action is replaced only when the target lacks it or holds less than the scaled
        // source weight. For example, source 2.0 × 0.5 = 1.0 replaces a target at 0.8 but keeps
        // one at 1.2. The new entry starts with zero counts and no recent rewards.
        if (targetAction == null || targetAction.weight < sourceAction.weight * confidenceReduction) {
            targetPolicy.actions[action] = ActionWeight(
                weight = sourceAction.weight * confidenceReduction,
                gradient = 0f,
                momentum = 0f
            )
        }
    }
    
    /**
     * Integrazione diretta con AdaptiveLearning
     */
    fun integrateWithAdaptiveLearning(
        pokemonId: String,
        context: String,
        action: String,
        wasPositive: Boolean,
        wasNegative: Boolean
    ) {
        // Reward shaping: ricompensa per match positivo (0.8), penalità per mismatch (-0.6)
        val reward = when {
            // A purely positive signal gives 0.8.
            wasPositive && !wasNegative -> 0.8f
            // A purely negative signal gives -0.6.
            wasNegative && !wasPositive -> -0.6f
            // Both signals together give a small 0.1.
            wasPositive && wasNegative -> 0.1f    // mix = mantieni equilibrio
            else -> 0.0f  // nessun segnale
        }
        
        // With neither signal the reward is 0 and no update runs, so it counts neither as a trial
        // nor as an episode.
        if (reward != 0f) {
            updatePolicyGradient(pokemonId, context, action, reward)
        }
    }
    
    /**
     * Enforce policy limit con LRU cleanup
     */
    private fun enforcePolicyLimit(pokemonId: String, context: String) {
        // Runs after every live update, with the context that was just updated.
        val policies = pokemonPolicies[pokemonId] ?: return
        
        // Max contexts per Pokemon
        if (policies.size > MAX_POLICIES) {
            // Ten extra contexts are removed beyond the overflow, oldest lastUpdated first. For
            // example, 301 contexts lose 11 and leave 290.
            val removeCount = policies.size - MAX_POLICIES + 10
            policies.entries
                .sortedBy { it.value.lastUpdated }
                .take(removeCount)
                .map { it.key }
                .forEach { policies.remove(it) }
        }
        
        // Max actions per context
        val policy = policies[context] ?: return
        // A context holding more than 50 actions is cut to 40 by removing the lowest weights.
        if (policy.actions.size > 50) {
            policy.actions.entries
                .sortedBy { it.value.weight }
                .take(policy.actions.size - 40)
                .map { it.key }
                .forEach { policy.actions.remove(it) }
        }
    }
    
    // ===== SAVE/LOAD =====
    
    fun saveData() {
        // An exception stops the remaining files, and files already written stay as they are. The
        // error is only logged.
        try {
            if (!dataDir.exists()) dataDir.mkdirs()
            
            // Save profiles
            File(dataDir, "rl_profiles.json").writeText(gson.toJson(rlProfiles.toMap()))
            
            // Save policies
            val policiesMap = pokemonPolicies.mapValues { (_, policies) ->
                policies.mapValues { (_, policy) ->
                    mapOf(
                        "context" to policy.context,
                        "totalTrials" to policy.totalTrials,
                        "lastUpdated" to policy.lastUpdated,
                        "actions" to policy.actions.mapValues { (_, weight) ->
                            mapOf(
                                "weight" to weight.weight,
                                "gradient" to weight.gradient,
                                "momentum" to weight.momentum,
                                "successCount" to weight.successCount,
                                "failureCount" to weight.failureCount,
                                "recentRewards" to weight.recentRewards
                            )
                        }
                    )
                }
            }
            // Policies are written as plain maps with named keys. loadData reads these keys back
            // by name, and it sees the numbers as Double.
            File(dataDir, "policies.json").writeText(gson.toJson(policiesMap))
            
            // Save action history (last 100 per Pokemon)
            val historyMap = actionHistory.mapValues { (_, history) ->
                history.takeLast(100)
            }
            // Only the last 100 tracked actions per id are written, although up to
            // MAX_TRACKED_ACTIONS are held in memory.
            File(dataDir, "action_history.json").writeText(gson.toJson(historyMap))
            
            // Save replay buffers (last 200 experiences per Pokemon, sorted by priority)
            val replayMap = replayBuffers.mapValues { (_, buffer) ->
                buffer.sortedByDescending { it.priority }.take(200)
            }
            // Up to 200 experiences per id are written in priority order, so reloaded buffers are
            // no longer in insertion order.
            File(dataDir, "replay_buffer.json").writeText(gson.toJson(replayMap))
            
            // Save stats
            val stats = mapOf(
                "totalUpdates" to totalUpdates.get(),
                "totalRewardsPositive" to totalRewardsPositive.get(),
                "totalRewardsNegative" to totalRewardsNegative.get(),
                "pokemonCount" to rlProfiles.size,
                "totalReplayExperiences" to replayBuffers.values.sumOf { it.size },
                "lastSaved" to System.currentTimeMillis()
            )
            // Only the three counters in this file are read back by loadData. The other entries
            // are informational.
            File(dataDir, "stats.json").writeText(gson.toJson(stats))
            
            println("[CRZbrain] RL: Dati salvati (" + rlProfiles.size + " Pokemon, " + totalUpdates.get() + " aggiornamenti, " + replayBuffers.values.sumOf { it.size } + " esperienze replay)")
        } catch (e: Exception) {
            println("[CRZbrain] RL: Errore salvataggio: ${e.message}")
        }
    }
    
    /**
     * Called once from init. It merges into whatever state is already held.
     */
    fun loadData() {
        try {
            // Load merges into existing state with putAll and overwrites entries per pokemonId;
            // a file that fails to load is logged and copied aside, and the others still load.
            if (!dataDir.exists()) return
            
            // Load profiles
            val profilesFile = File(dataDir, "rl_profiles.json")
            profilesFile.loadStored("RL") { text ->
                val type = object : TypeToken<Map<String, RLProfile>>() {}.type
                val data: Map<String, RLProfile> = gson.fromJson(text, type)
                rlProfiles.putAll(data)
            }
            
            // Load policies
            val policiesFile = File(dataDir, "policies.json")
            policiesFile.loadStored("RL") { text ->
                val type = object : TypeToken<Map<String, Map<String, Map<String, Any>>>>() {}.type
                // Policies are read as untyped nested maps, matching the shape saveData writes.
                val data: Map<String, Map<String, Map<String, Any>>> = gson.fromJson(text, type)
                
                data.forEach { (pokemonId, policies) ->
                    val pokemonPoliciesMap = ConcurrentHashMap<String, ActionPolicy>()
                    
                    // The policy's context falls back to the map key. Gson gives untyped JSON
                    // numbers as Double, hence the `as? Double` casts; a missing field takes the
                    // default shown.
                    policies.forEach { (context, policyData) ->
                        val policy = ActionPolicy(
                            context = policyData["context"] as? String ?: context,
                            totalTrials = (policyData["totalTrials"] as? Double)?.toInt() ?: 0,
                            lastUpdated = (policyData["lastUpdated"] as? Double)?.toLong() ?: System.currentTimeMillis()
                        )
                        
                        @Suppress("UNCHECKED_CAST")
                        val actionsData = policyData["actions"] as? Map<String, Map<String, Any>>
                        actionsData?.forEach { (action, weightData) ->
                            val weight = ActionWeight(
                                weight = (weightData["weight"] as? Double)?.toFloat() ?: 0.5f,
                                gradient = (weightData["gradient"] as? Double)?.toFloat() ?: 0f,
                                momentum = (weightData["momentum"] as? Double)?.toFloat() ?: 0f,
                                successCount = (weightData["successCount"] as? Double)?.toInt() ?: 0,
                                failureCount = (weightData["failureCount"] as? Double)?.toInt() ?: 0
                            )
                            
                            @Suppress("UNCHECKED_CAST")
                            val rewards = weightData["recentRewards"] as? List<Number>
                            // Stored rewards come back as numbers and are converted to Float one
                            // by one.
                            rewards?.forEach { weight.recentRewards.add(it.toFloat()) }
                            
                            policy.actions[action] = weight
                        }
                        
                        pokemonPoliciesMap[context] = policy
                    }
                    
                    // The whole per-id map is replaced, so contexts held in memory for that id but
                    // absent from the file are dropped.
                    pokemonPolicies[pokemonId] = pokemonPoliciesMap
                }
            }
            
            // Load action history
            val historyFile = File(dataDir, "action_history.json")
            historyFile.loadStored("RL") { text ->
                val type = object : TypeToken<Map<String, List<TrackedAction>>>() {}.type
                // History is read as typed TrackedAction lists and replaces each listed id's list.
                val data: Map<String, List<TrackedAction>> = gson.fromJson(text, type)
                data.forEach { (pokemonId, history) ->
                    actionHistory[pokemonId] = history.toMutableList()
                }
            }
            
            // Load replay buffers
            val replayFile = File(dataDir, "replay_buffer.json")
            if (replayFile.exists()) {
                // This try is separate, so a failing replay file does not stop the stats from
                // loading.
                try {
                    val type = object : TypeToken<Map<String, List<ReplayExperience>>>() {}.type
                    val data: Map<String, List<ReplayExperience>> = gson.fromJson(replayFile.readText(), type)
                    data.forEach { (pokemonId, buffer) ->
                        replayBuffers[pokemonId] = buffer.toMutableList()
                    }
                } catch (e: Exception) {
                    println("[CRZbrain] RL: Replay buffer non caricato (formato vecchio): ${e.message}")
                    replayFile.copyAside()
                }
            }
            
            // Load stats
            val statsFile = File(dataDir, "stats.json")
            if (statsFile.exists()) {
                // An exception while reading stats falls through to the outer catch and skips the
                // final log line.
                @Suppress("UNCHECKED_CAST")
                val stats = gson.fromJson(statsFile.readText(), Map::class.java) as Map<String, Any>
                // Only the three counters are restored; a missing or non-numeric value resets that
                // counter to 0.
                totalUpdates.set((stats["totalUpdates"] as? Double)?.toInt() ?: 0)
                totalRewardsPositive.set((stats["totalRewardsPositive"] as? Double)?.toInt() ?: 0)
                totalRewardsNegative.set((stats["totalRewardsNegative"] as? Double)?.toInt() ?: 0)
            }
            
            println("[CRZbrain] RL: Caricati " + rlProfiles.size + " profili, " + totalUpdates.get() + " aggiornamenti, " + replayBuffers.values.sumOf { it.size } + " esperienze replay")
        } catch (e: Exception) {
            println("[CRZbrain] RL: Errore caricamento: ${e.message}")
        }
    }
    
    // ===== HELPERS =====
    
    fun getProfile(pokemonId: String): RLProfile {
        // Creates a default profile on first call, so read paths such as chooseBestAction can also
        // add profiles.
        return rlProfiles.getOrPut(pokemonId) { RLProfile() }
    }
    
    fun getPolicy(pokemonId: String, context: String): ActionPolicy {
        val policies = pokemonPolicies.getOrPut(pokemonId) { ConcurrentHashMap() }
        // Both levels are created on first use. This is the path the live and replay updates use.
        return policies.getOrPut(context) { ActionPolicy(context) }
    }
    
    fun getStats(): Map<String, Any> {
        val totalPolicies = pokemonPolicies.values.sumOf { it.size }
        // Sums the action entries across every context of every id.
        val totalActions = pokemonPolicies.values.sumOf { policies ->
            policies.values.sumOf { it.actions.size }
        }
        
        return mapOf(
            "totalUpdates" to totalUpdates.get(),
            "totalRewardsPositive" to totalRewardsPositive.get(),
            "totalRewardsNegative" to totalRewardsNegative.get(),
            "pokemonCount" to rlProfiles.size,
            "totalPolicies" to totalPolicies,
            "totalActions" to totalActions,
            "avgRewardPerPokemon" to if (rlProfiles.isNotEmpty()) {
                // An unweighted mean of the per-profile exponential averages.
                rlProfiles.values.map { it.avgRewardPerEpisode }.average()
            } else 0.0
        )
    }
    
    fun getStatsString(): String {
        val stats = getStats()
        // Returns a one-line summary built from getStats.
        return "RL: ${stats["totalUpdates"]} aggiornamenti, ${stats["pokemonCount"]} Pokemon, " +
                "${stats["totalPolicies"]} policy, +${stats["totalRewardsPositive"]}/-${stats["totalRewardsNegative"]} rewards"
    }
    
    /**
     * Report dettagliato per un Pokemon
     */
    fun getDetailedReport(pokemonId: String): String {
        // Returns a message instead of a report when the id has no profile or no policies. Missing
        // history just lists nothing.
        val profile = rlProfiles[pokemonId] ?: return "Nessun profilo RL per $pokemonId"
        val policies = pokemonPolicies[pokemonId] ?: return "Nessuna policy per $pokemonId"
        val history = actionHistory[pokemonId] ?: emptyList()
        
        return buildString {
            appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            appendLine("   REINFORCEMENT LEARNING - $pokemonId")
            appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            appendLine()
            
            // Profilo
            appendLine("📊 PROFILO RL")
            appendLine("   Learning Rate: ${profile.learningRate}")
            appendLine("   Discount Factor: ${profile.discountFactor}")
            appendLine("   Exploration Rate: ${(profile.explorationRate * 100).toInt()}%")
            appendLine("   Episodi: ${profile.episodeCount}")
            appendLine("   Reward Medio: ${String.format("%.3f", profile.avgRewardPerEpisode)}")
            appendLine()
            
            // Policy (top actions per context)
            appendLine("📈 POLICY (${policies.size} contesti)")
            // The first five contexts follow the map's iteration order; they are not ranked.
            policies.entries.take(5).forEach { (context, policy) ->
                appendLine("   [$context] ${policy.actions.size} azioni, ${policy.totalTrials} trials")
                // Within each context, the three heaviest actions are shown. The success ratio
                // counts only nonzero rewards.
                policy.actions.entries.sortedByDescending { it.value.weight }.take(3).forEach { (action, weight) ->
                    appendLine("      - $action: weight=${String.format("%.2f", weight.weight)}, success=${weight.successCount}/${weight.successCount + weight.failureCount}")
                }
            }
            appendLine()
            
            // Storia recente
            appendLine("📜 STORIA (ultime ${history.size} azioni)")
            // Shows the last five tracked actions, newest last.
            history.takeLast(5).forEach { action ->
                appendLine("   [${action.actionType}] reward=${String.format("%.2f", action.reward)}, consequences=${action.consequences.size}")
            }
            appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        }
    }
    
    fun reset(pokemonId: String) {
        // All four per-id structures are removed, while the global counters keep their values.
        rlProfiles.remove(pokemonId)
        pokemonPolicies.remove(pokemonId)
        actionHistory.remove(pokemonId)
        replayBuffers.remove(pokemonId)
    }
    
    init {
        // The init block comes after every property in the object, so all maps and clocks already
        // exist when loadData fills them.
        loadData()
    }
}
