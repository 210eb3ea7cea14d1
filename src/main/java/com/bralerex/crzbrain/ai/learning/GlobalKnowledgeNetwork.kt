/*
 * Keeps a shared, in-memory pool of knowledge items and high-win-rate strategies contributed by
 * many trainers, and pushes the best of them out to other trainers' Pokémon through
 * CollectiveIntelligence and AdaptiveLearning. Contributions arrive through contributeKnowledge,
 * denyKnowledge, vote, registerWinningStrategy and reportStrategyOutcome. Each change to an item's
 * validations or denials runs updateConsensus, which writes the same signed score onto the item
 * and onto its ConsensusEntry. runPropagationCycle reads those scores and the strategies' win
 * rates, at most once per PROPAGATION_INTERVAL_MS. The top-level maps are ConcurrentHashMaps, but
 * the sets, lists and counters inside them are plain mutable values; all state is loaded by the
 * initializer and reaches disk only when saveData is called.
 */
package com.bralerex.crzbrain.ai.learning

import com.bralerex.crzbrain.copyAside
import com.bralerex.crzbrain.loadStored
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * GlobalKnowledgeNetwork — Rete di conoscenza GLOBALE
 *
 * Collega i sistemi di intelligenza emergente con TUTTI i Pokémon attraverso tutti i trainer:
 *
 * 1. AGGREGAZIONE GLOBALE: Conoscenze da tutti i trainer → repository centrale
 * 2. PROPAGAZIONE: Tecniche vincenti diffuse a tutti i Pokémon
 * 3. CONSENSUS LEARNING: Decisioni basate sul voto della maggioranza
 * 4. WINNING STRATEGIES: Pattern di successo propagati automaticamente
 * 5. KNOWLEDGE MERGE: Unisce contributi identici da fonti diverse
 *
 * Persistenza: config/CRZbrain/global_intelligence/
 */
object GlobalKnowledgeNetwork {

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The path is relative, so it resolves against the process working directory; saveData creates
     * it on demand and loadData returns early when it is absent.
     */
    private val dataDir = File("config/CRZbrain/global_intelligence")

    // ─── Costanti ──────────────────────────────────────────────────────────────

    private const val MAX_GLOBAL_KNOWLEDGE = 500
    /**
     * When this many strategies exist, registerWinningStrategy rejects new ids with null instead
     * of evicting one; existing ids can still be reinforced.
     */
    private const val MAX_WINNING_STRATEGIES = 200
    private const val CONSENSUS_MIN_VOTES = 3
    /**
     * Five minutes, used twice: as the minimum gap between global cycles and as the minimum gap
     * between two propagations of one strategy to one Pokémon.
     */
    private const val PROPAGATION_INTERVAL_MS = 300000L
    /**
     * Both bounds are inclusive: a win rate of exactly 0.6 or a usage of exactly 5 passes, in
     * registration and in propagation alike.
     */
    private const val MIN_WIN_RATE_FOR_PROPAGATION = 0.6f
    private const val MIN_USAGE_FOR_PROPAGATION = 5

    // ─── Strutture dati ────────────────────────────────────────────────────────

    data class GlobalKnowledge(
        val id: String,
        val content: String,
        val category: String,
        val sourceTrainerId: String,
        val sourcePokemonId: String,
        val validations: MutableSet<String> = mutableSetOf(),
        val denials: MutableSet<String> = mutableSetOf(),
        var consensusScore: Float = 0f,
        var propagationCount: Int = 0,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * The id is context and strategy joined by a double underscore; adopters is capped at 100 by
     * propagateWinningStrategy, successReports keeps the latest 100, and globalConfidence is the
     * success share of those reports, capped at 0.95.
     */
    data class WinningStrategy(
        val id: String,
        val context: String,
        val strategy: String,
        var winRate: Float,
        var usageCount: Int,
        val originTrainerId: String,
        val originPokemonId: String,
        val adopters: MutableSet<String> = mutableSetOf(),
        val successReports: MutableList<SuccessReport> = mutableListOf(),
        var globalConfidence: Float = 0f,
        var propagationCount: Int = 0
    )

    /**
     * registerWinningStrategy always records success = true; failures only come from
     * reportStrategyOutcome.
     */
    data class SuccessReport(
        val pokemonId: String,
        val trainerId: String,
        val success: Boolean,
        val context: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * consensusReached acts as a latch: once updateConsensus sets it, neither it nor finalDecision
     * is revisited, even if later votes flip the score.
     */
    data class ConsensusEntry(
        val knowledgeId: String,
        val votes: MutableMap<String, Vote> = mutableMapOf(),
        var consensusReached: Boolean = false,
        var finalDecision: Boolean? = null,
        var consensusStrength: Float = 0f
    )

    /**
     * voteValue is the confidence carrying the sign of approval, e.g. a rejection at 0.7 stores
     * -0.7; updateConsensus counts trainers in the validation and denial sets and does not read
     * these values.
     */
    data class Vote(
        val trainerId: String,
        val pokemonIds: List<String>,
        val voteValue: Float,
        val confidence: Float,
        val timestamp: Long = System.currentTimeMillis()
    )

    // ─── Storage ───────────────────────────────────────────────────────────────

    private val globalKnowledge = ConcurrentHashMap<String, GlobalKnowledge>()
    private val winningStrategies = ConcurrentHashMap<String, WinningStrategy>()
    private val consensusEntries = ConcurrentHashMap<String, ConsensusEntry>()
    /**
     * Maps "strategyId_pokemonId" to the time of the last successful propagation to that Pokémon;
     * it is trimmed by age inside propagateWinningStrategy.
     */
    private val propagationLog = ConcurrentHashMap<String, Long>()

    /**
     * Starts at 0, so the first runPropagationCycle after start-up always passes the interval
     * check.
     */
    @Volatile
    private var lastPropagationTime = 0L

    // Statistiche globali
    private var totalKnowledgeShared = 0
    /**
     * These counters are restored from stats.json by loadData and written back by saveData.
     */
    private var totalStrategiesPropagated = 0
    private var successfulConsensus = 0

    // Transfer log per intra-trainer knowledge exchange
    private val transferLog = ConcurrentHashMap<String, MutableList<TransferRecord>>()

    /**
     * content holds the deduplication key built in transferKnowledgeIntraTrainer, not the
     * transferred data itself; a transfer is skipped when a record with the same key is still in
     * the trainer's log.
     */
    data class TransferRecord(
        val sourceId: String,
        val targetId: String,
        val transferType: String,    // "rl_action", "adaptive_strategy"
        val content: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    private var totalIntraTransfers = 0

    // ─── Inizializzazione ──────────────────────────────────────────────────────

    init {
        // Runs on first access to the object, so every public method sees the persisted state.
        loadData()
    }

    // ─── Aggregazione Globale ──────────────────────────────────────────────────

    /**
     * Contribuisce conoscenza globale
     */
    fun contributeKnowledge(
        trainerId: String,
        pokemonId: String,
        content: String,
        category: String
    ): String {
        // Identical content in the same category always maps to the same id, so a second
        // contribution becomes a validation of the first instead of a new item.
        val id = "${content.hashCode()}_$category"

        val existing = globalKnowledge[id]
        // A trainer already present in validations or denials is ignored, so re-contributing never
        // flips a denial; the pokemonId of a repeat contribution is dropped.
        if (existing != null) {
            // Rinforza conoscenza esistente
            if (trainerId !in existing.validations && trainerId !in existing.denials) {
                existing.validations.add(trainerId)
                updateConsensus(id)
            }
            return id
        }

        // Nuova conoscenza
        // Se la rete e' piena, evicta la conoscenza con consensusScore piu' basso
        if (globalKnowledge.size >= MAX_GLOBAL_KNOWLEDGE) {
            // The item with the lowest score is evicted; negative scores go first, then the zeros
            // held by items with fewer than two trainers. Ties go to whichever comes first in map
            // iteration.
            val weakest = globalKnowledge.entries.minByOrNull { it.value.consensusScore }
            if (weakest != null) {
                globalKnowledge.remove(weakest.key)
                consensusEntries.remove(weakest.key)
            }
        }

        // Re-checked because the eviction above may not have freed a slot; when it did not, the
        // contribution is dropped but its id is still returned.
        if (globalKnowledge.size < MAX_GLOBAL_KNOWLEDGE) {
            globalKnowledge[id] = GlobalKnowledge(
                id = id,
                content = content,
                category = category,
                sourceTrainerId = trainerId,
                sourcePokemonId = pokemonId,
                validations = mutableSetOf(trainerId)
            )
            // Counts only newly stored items, never reinforcements.
            totalKnowledgeShared++

            // Crea consensus entry
            // Cap consensusEntries — oltre 500 entries, scendi a 400 rimuovendo le piu' deboli
            consensusEntries[id] = ConsensusEntry(knowledgeId = id)
            // Above 500 entries, the weakest are removed until 400 remain, which can include the
            // entry just created with strength 0. Their knowledge items stay stored, and
            // updateConsensus later recreates an empty entry, clearing recorded votes and the
            // reached latch.
            if (consensusEntries.size > 500) {
                val toRemove = consensusEntries.size - 400
                consensusEntries.entries
                    .map { it.key to it.value.consensusStrength }
                    .sortedBy { it.second }
                    .take(toRemove)
                    .forEach { (key, _) -> consensusEntries.remove(key) }
            }
        }

        return id
    }

    /**
     * Nega/disconferma conoscenza
     */
    fun denyKnowledge(trainerId: String, knowledgeId: String) {
        // First response wins: a trainer who already validated cannot deny here and must use vote
        // to change sides.
        val knowledge = globalKnowledge[knowledgeId] ?: return
        if (trainerId !in knowledge.validations && trainerId !in knowledge.denials) {
            knowledge.denials.add(trainerId)
            updateConsensus(knowledgeId)
        }
    }

    /**
     * Vota per una conoscenza
     */
    fun vote(
        trainerId: String,
        pokemonIds: List<String>,
        knowledgeId: String,
        approve: Boolean,
        confidence: Float = 0.7f
    ) {
        // The entry is fetched or created before the knowledge lookup, and the knowledge item must
        // exist for anything else to happen.
        val consensus = consensusEntries.getOrPut(knowledgeId) { ConsensusEntry(knowledgeId) }
        val knowledge = globalKnowledge[knowledgeId] ?: return

        val voteValue = if (approve) confidence else -confidence
        // A repeat vote by the same trainer replaces the earlier one, since votes is keyed by
        // trainerId.
        consensus.votes[trainerId] = Vote(
            trainerId = trainerId,
            pokemonIds = pokemonIds,
            voteValue = voteValue,
            confidence = confidence
        )

        // Moving the trainer between the two sets keeps validations and denials disjoint, so each
        // trainer counts exactly once in updateConsensus.
        if (approve) {
            knowledge.validations.add(trainerId)
            knowledge.denials.remove(trainerId)
        } else {
            knowledge.denials.add(trainerId)
            knowledge.validations.remove(trainerId)
        }

        updateConsensus(knowledgeId)
    }

    /**
     * Aggiorna consensus score.
     *
     * Consensus: (validations - denials) / total,
     *  pesato per diversita' di trainer (penalizza voti da singolo trainer).
     */
    private fun updateConsensus(knowledgeId: String): Float {
        // Returns 0 when the item is unknown; callers in this object ignore the returned value.
        val knowledge = globalKnowledge[knowledgeId] ?: return 0f
        val consensus = consensusEntries.getOrPut(knowledgeId) { ConsensusEntry(knowledgeId) }

        val validationWeight = knowledge.validations.size.toFloat()
        val denialWeight = knowledge.denials.size.toFloat()
        val total = validationWeight + denialWeight

        // Fewer than two trainers gives no score at all, so a freshly contributed item with only
        // its contributor stays at 0.
        if (total < 2) {
            knowledge.consensusScore = 0f
            return 0f
        }

        // Penalizza voti dallo stesso trainer (troppi pokemon dello stesso trainer = monopolio)
        val uniqueVoters = (knowledge.validations + knowledge.denials).toSet().size
        // Diversita' voter calcolata in modo globale (tutti i trainer che hanno interagito)
        // Evita di penalizzare conoscenze con un solo trainer attivo nel sistema
        val totalTrainers = globalKnowledge.values
            .flatMap { listOf(it.sourceTrainerId) + it.validations + it.denials }
            .toSet()
            .size
            .coerceAtLeast(1)
        // Se solo 1-2 trainer nel sistema, diversita' = 1.0 (non penalizzare)
        val trainerDiversity = if (totalTrainers < 3) 1f
            else (uniqueVoters.toFloat() / totalTrainers).coerceIn(0.3f, 1.0f)

        // Diversity is unique voters over all trainers seen across every stored item, clamped to
        // 0.3..1, or 1 when fewer than three trainers are known; this scans the whole pool on each
        // call. Example: 3 validations and 1 denial give raw (3 - 1) / 4 = 0.5; with 10 known
        // trainers, diversity 4/10 = 0.4 and strength 0.2; with 20, 4/20 = 0.2 clamps to 0.3 and
        // strength is 0.15; with 2 known trainers the strength stays 0.5.
        val rawConsensus = (validationWeight - denialWeight) / total
        // Consensus pesato per diversita' dei voter: analogo all'astensione statistica
        consensus.consensusStrength = rawConsensus * trainerDiversity

        // The item's score mirrors the entry strength and lies in -1..1; eviction, search and
        // propagation all read this copy.
        knowledge.consensusScore = consensus.consensusStrength

        // Soglia consenso 0.6 per l'accettazione
        // E richiedi almeno 3 voti per evitare decisioni con voto singolo
        if (Math.abs(consensus.consensusStrength) > 0.6f &&
            total >= 3 &&
            !consensus.consensusReached) {
            // Needs a strength beyond ±0.6 and at least three trainers. Example: 3 validations, no
            // denials, 2 known trainers give strength 1.0, so the latch is set with finalDecision
            // true and successfulConsensus grows once for this entry.
            consensus.consensusReached = true
            consensus.finalDecision = consensus.consensusStrength > 0
            successfulConsensus++
        }

        return consensus.consensusStrength
    }

    /**
     * Ottiene conoscenza con alto consenso
     */
    fun getHighConsensusKnowledge(minConsensus: Float = 0.6f): List<GlobalKnowledge> {
        // Threshold is inclusive, and the list holds the stored objects themselves, so changing
        // them changes the network's state.
        return globalKnowledge.values
            .filter { it.consensusScore >= minConsensus }
            .sortedByDescending { it.consensusScore }
    }

    // ─── Winning Strategies ────────────────────────────────────────────────────

    /**
     * Registra una strategia vincente
     */
    fun registerWinningStrategy(
        trainerId: String,
        pokemonId: String,
        context: String,
        strategy: String,
        winRate: Float,
        usageCount: Int
    ): String? {
        // The same gate applies to reinforcing an existing strategy, so a weak report is rejected
        // even for a known id.
        if (winRate < MIN_WIN_RATE_FOR_PROPAGATION ||
            usageCount < MIN_USAGE_FOR_PROPAGATION) {
            return null
        }

        val id = "${context}__$strategy"

        val existing = winningStrategies[id]
        // A reinforcement counts as a success report from the reporting Pokémon, whether or not it
        // is the origin.
        if (existing != null) {
            // Rinforza strategia esistente
            existing.successReports.add(SuccessReport(
                pokemonId = pokemonId,
                trainerId = trainerId,
                success = true,
                context = context
            ))
            // Rolling window per SuccessReport — evita OOM con successReports illimitate
            if (existing.successReports.size > 100) existing.successReports.removeAt(0)

            // Ricalcola confidence globale
            val successCount = existing.successReports.count { it.success }
            // Because every report added here is a success, this only keeps or raises confidence.
            // Example: 7 successes among 10 reports give 0.7; an all-success window gives 1.0,
            // capped to 0.95.
            existing.globalConfidence = (successCount.toFloat() / existing.successReports.size).coerceAtMost(0.95f)
            // Media tra win rate attuale e quello riportato
            existing.winRate = (existing.winRate + winRate) / 2f
            // Just before this, winRate is averaged with the reported value, so 0.8 and 0.6 give
            // 0.7, and the latest report always weighs half; usage counts add up across reports.
            existing.usageCount += usageCount

            return id
        }

        // Nuova strategia
        if (winningStrategies.size >= MAX_WINNING_STRATEGIES) return null

        // The first registration records no success report and starts confidence at 0.5, which the
        // first later report replaces with its own ratio.
        winningStrategies[id] = WinningStrategy(
            id = id,
            context = context,
            strategy = strategy,
            winRate = winRate,
            usageCount = usageCount,
            originTrainerId = trainerId,
            originPokemonId = pokemonId,
            globalConfidence = 0.5f
        )

        return id
    }

    /**
     * Segnala successo/fallimento di una strategia
     */
    fun reportStrategyOutcome(
        strategyId: String,
        pokemonId: String,
        trainerId: String,
        success: Boolean,
        context: String
    ) {
        // Unknown ids are ignored silently.
        val strategy = winningStrategies[strategyId] ?: return

        strategy.successReports.add(SuccessReport(
            pokemonId = pokemonId,
            trainerId = trainerId,
            success = success,
            context = context
        ))

        // Rolling window — mantieni solo ultimi 100 report per strategia
        if (strategy.successReports.size > 100) {
            // The oldest report is dropped so the window never exceeds 100.
            strategy.successReports.removeAt(0)
        }

        // Ricalcola
        val successCount = strategy.successReports.count { it.success }
        // Example: on a new strategy the first outcome alone decides, so a failure takes
        // confidence from 0.5 to 0.
        strategy.globalConfidence = (successCount.toFloat() / strategy.successReports.size).coerceAtMost(0.95f)

        // Aggiorna winRate con media mobile
        if (success) {
            // Exponential moving average with weight 0.1: 0.7 becomes 0.73 on success and 0.63 on
            // failure, bounded to 0.1..0.99. Repeated failures can take a strategy below the 0.6
            // needed for propagation.
            strategy.winRate = (strategy.winRate * 0.9f + 0.1f).coerceAtMost(0.99f)
        } else {
            strategy.winRate = (strategy.winRate * 0.9f).coerceAtLeast(0.1f)
        }
    }

    /**
     * Propaga una strategia a tutti i Pokémon
     */
    fun propagateWinningStrategy(
        strategy: WinningStrategy,
        targetPokemonId: String,
        targetTrainerId: String
    ): Boolean {
        if (strategy.winRate < MIN_WIN_RATE_FOR_PROPAGATION) return false
        if (strategy.usageCount < MIN_USAGE_FOR_PROPAGATION) return false
        // A Pokémon recorded as an adopter never receives the strategy again.
        if (targetPokemonId in strategy.adopters) return false

        // Chance di adozione basata su confidence globale
        val adoptionChance = strategy.globalConfidence * 0.3f
        // The chance is 0.3 times confidence, at most 0.285 since confidence is capped at 0.95;
        // confidence 0.5 gives 15%. The roll happens before the rate-limit check below.
        if (Random.nextFloat() > adoptionChance) return false

        // Rate limiting per evitare propagazione troppo rapida
        val propagationKey = "${strategy.id}_$targetPokemonId"
        // A pair never propagated reads 0 and passes. Once adopters holds 100 Pokémon, new targets
        // are no longer added there, so for them only this five-minute check limits repeats.
        val lastPropagation = propagationLog[propagationKey] ?: 0L
        if (System.currentTimeMillis() - lastPropagation < PROPAGATION_INTERVAL_MS) {
            return false
        }

        // All bookkeeping below runs only after importStrategy returns, so a thrown exception
        // leaves counters, adopters and the log unchanged.
        try {
            // Importa strategia in Adaptive Learning
            val newStrategy = com.bralerex.crzbrain.ai.embedded.AdaptiveLearning.Strategy(
                context = strategy.context,
                action = strategy.strategy,
                successRate = strategy.winRate * 0.8f, // Hereda 80% del win rate
                timesUsed = 0,
                timesSucceeded = 0
            )

            // The copy keeps 80% of the win rate (0.75 becomes 0.6), starts with zero uses, and is
            // passed half the global confidence as confidenceReduction.
            com.bralerex.crzbrain.ai.embedded.AdaptiveLearning.importStrategy(
                targetPokemonId,
                newStrategy,
                confidenceReduction = strategy.globalConfidence * 0.5f
            )

            // Rate limit adopters per evitare memory growth
            if (strategy.adopters.size < 100) {
                strategy.adopters.add(targetPokemonId)
            }
            strategy.propagationCount++
            propagationLog[propagationKey] = System.currentTimeMillis()
            // Cap propagationLog — oltre 1000 entries, scendi a 800 rimuovendo le piu' vecchie
            if (propagationLog.size > 1000) {
                // Above 1000 entries the oldest timestamps are removed until 800 remain.
                propagationLog.entries
                    .sortedBy { it.value }
                    .take(propagationLog.size - 800)
                    .forEach { propagationLog.remove(it.key) }
            }
            totalStrategiesPropagated++

            return true
        } catch (e: Exception) {
            println("[CRZbrain] Global: Errore propagazione: ${e.message}")
            return false
        }
    }

    /**
     * Esegue propagazione globale.
     */
    fun runPropagationCycle(
        allTrainerIds: List<String>,
        allPokemonIds: Map<String, List<String>>
    ) {
        // The timestamp is taken before any work, so a cycle that throws partway still blocks the
        // next one for the full interval.
        val now = System.currentTimeMillis()
        if (now - lastPropagationTime < PROPAGATION_INTERVAL_MS) return
        lastPropagationTime = now

        // Propaga le conoscenze ad alto consenso agli altri trainer
        val highConsensus = getHighConsensusKnowledge(0.7f)
        // Only the ten best-scoring items are pushed, and the final log line reports the full
        // count above 0.7.
        for (knowledge in highConsensus.take(10)) { // Max 10 conoscenze per ciclo
            for (trainerId in allTrainerIds) {
                // Only the source trainer is skipped; trainers who validated the item receive it
                // as well.
                if (trainerId == knowledge.sourceTrainerId) continue
                // Only "fact" and "tip" are imported; other categories, such as the "wisdom" items
                // from syncFromLocal, match no branch yet still have propagationCount increased
                // below.
                when (knowledge.category) {
                    "fact" -> {
                        // Conoscenza verificata → importa nella Collective Intelligence
                        com.bralerex.crzbrain.ai.embedded.CollectiveIntelligence.importFromGlobal(
                            trainerId,
                            knowledge.content,
                            knowledge.sourcePokemonId
                        )
                    }
                    "tip" -> {
                        // Tip → importa nei Collective Tips
                        com.bralerex.crzbrain.ai.embedded.CollectiveIntelligence.importTipFromGlobal(
                            trainerId, knowledge.content, "global", knowledge.consensusScore
                        )
                    }
                }
                // Counts attempted deliveries per trainer on every cycle, not distinct trainers
                // reached.
                knowledge.propagationCount++
            }
        }

        // Propaga strategie vincenti a tutti i Pokémon
        val topStrategies = winningStrategies.values
            .filter { it.winRate >= MIN_WIN_RATE_FOR_PROPAGATION && it.globalConfidence >= 0.5f }
            .sortedByDescending { it.winRate }
            .take(10) // Max 10 per ciclo

        // Strategy targets come from the keys of allPokemonIds; allTrainerIds is used only for
        // knowledge. Every Pokémon of every non-origin trainer gets an independent attempt,
        // filtered by the gates and the random roll.
        for (strategy in topStrategies) {
            for ((trainerId, pokemonIds) in allPokemonIds) {
                // Non propagare al trainer origine
                if (trainerId == strategy.originTrainerId) continue

                for (pokemonId in pokemonIds) {
                    propagateWinningStrategy(strategy, pokemonId, trainerId)
                }
            }
        }

        println("[CRZbrain] Global: Ciclo propagazione completato - ${highConsensus.size} conoscenze, ${topStrategies.size} strategie")
    }

    // ─── Knowledge Mining ──────────────────────────────────────────────────────

    /**
     * Estrae conoscenza globale dalle singole reti
     */
    fun syncFromLocal(trainerId: String) {
        // Collective Intelligence → globale
        val facts = com.bralerex.crzbrain.ai.embedded.CollectiveIntelligence
            .getFactsForGlobalSharing(trainerId)
        // Each local item goes through contributeKnowledge, so items already present become this
        // trainer's validation and repeat syncs by the same trainer change nothing.
        for (fact in facts) {
            contributeKnowledge(
                trainerId = trainerId,
                pokemonId = fact.contributorId,
                content = fact.content,
                category = "fact"
            )
        }

        // Tips → globale
        val tips = com.bralerex.crzbrain.ai.embedded.CollectiveIntelligence
            .getTipsForGlobalSharing(trainerId)
        for (tip in tips) {
            contributeKnowledge(
                trainerId = trainerId,
                pokemonId = tip.adviserId,
                content = tip.advice,
                category = "tip"
            )
        }

        // Emergent Wisdom → globale
        val wisdom = com.bralerex.crzbrain.ai.embedded.CollectiveIntelligence
            .getWisdomForGlobalSharing(trainerId)
        for (w in wisdom) {
            // Wisdom with no derivedFrom entries is attributed to "team".
            contributeKnowledge(
                trainerId = trainerId,
                pokemonId = w.derivedFrom.firstOrNull() ?: "team",
                content = w.insight,
                category = "wisdom"
            )
        }
    }

    /** Trova il Pokémon migliore da usare come "mentore" */
    fun findMentor(
        trainerId: String,
        pokemonIds: List<String>
    ): String? {
        // With fewer than two candidates there is no one to mentor, so the result is null.
        if (pokemonIds.size < 2) return null

        // Picks the Pokémon with the most reinforcement-learning episodes; on a tie the earlier
        // one in the list wins.
        return pokemonIds.maxByOrNull { pokemonId ->
            val profile = ReinforcementLearning
                .getProfile(pokemonId)
            profile.episodeCount
        }
    }

    // ─── Statistiche & Utility ─────────────────────────────────────────────────

    /** Trasferisce conoscenze tra Pokémon dello stesso trainer */
    fun transferKnowledgeIntraTrainer(
        trainerId: String,
        sourcePokemonId: String,
        targetPokemonId: String
    ): Int {
        // A Pokémon cannot transfer to itself, so the result is 0.
        if (sourcePokemonId == targetPokemonId) return 0

        // The log is per trainer and persists across calls, so it prevents repeating the same
        // source, target, context and action combination.
        val log = transferLog.getOrPut(trainerId) { mutableListOf() }
        var transferred = 0

        // Trasferimento Reinforcement Learning
        try {
            // Each transfer block is wrapped in its own try that swallows exceptions, so a failure
            // here does not stop the strategy transfer, and transfers made before the failure
            // still count.
            val sourceProfile = ReinforcementLearning
                .getProfile(sourcePokemonId)
            // Only sources with more than 50 episodes share actions, and at most three actions
            // with weight of at least 0.7.
            if (sourceProfile.episodeCount > 50) {
                val topActions = ReinforcementLearning
                    .getTopActions(sourcePokemonId, minWeight = 0.7f).take(3)
                for ((context, action) in topActions.take(5)) {
                    // The key joins source, target, kind, context and action, so the same action
                    // can still go to a different target.
                    val key = "${sourcePokemonId}->${targetPokemonId}:rl:${context}:${action}"
                    // Linear scan of up to 500 records per check.
                    if (log.none { it.content == key }) {
                        ReinforcementLearning
                            .transferAction(sourcePokemonId, targetPokemonId, context, action, 0.5f)
                        log.add(TransferRecord(sourcePokemonId, targetPokemonId, "rl_action", key))
                        transferred++
                    }
                }
            }
        } catch (_: Exception) {}

        // Trasferimento AdaptiveLearning strategies
        try {
            val sourceStrategies = com.bralerex.crzbrain.ai.embedded.AdaptiveLearning
                .getTopStrategies(sourcePokemonId, minSuccessRate = 0.6f)
            // At most three strategies with a success rate of at least 0.6 are copied, each with a
            // confidence reduction of 0.3.
            for (strategy in sourceStrategies.take(3)) {
                val key = "${sourcePokemonId}->${targetPokemonId}:strategy:${strategy.context}:${strategy.action}"
                if (log.none { it.content == key }) {
                    com.bralerex.crzbrain.ai.embedded.AdaptiveLearning
                        .importStrategy(targetPokemonId, strategy, 0.3f)
                    log.add(TransferRecord(sourcePokemonId, targetPokemonId, "adaptive_strategy", key))
                    transferred++
                }
            }
        } catch (_: Exception) {}

        // Above 500 records the oldest are removed until 400 remain; keys dropped here are no
        // longer deduplicated, so those transfers can be repeated later.
        if (log.size > 500) {
            repeat(log.size - 400) { log.removeAt(0) }
        }

        // The counter only grows when something actually moved.
        if (transferred > 0) {
            totalIntraTransfers += transferred
            println("[CRZbrain] Global: Trasferiti $transferred conoscenze da $sourcePokemonId a $targetPokemonId")
        }

        return transferred
    }

    /** Cerca conoscenza per query */
    fun searchKnowledge(query: String, category: String? = null): List<GlobalKnowledge> {
        // Case-insensitive substring match on content, limited to scores of at least 0.3 and the
        // ten best.
        val queryLower = query.lowercase()
        return globalKnowledge.values
            .filter { knowledge ->
                (category == null || knowledge.category == category) &&
                knowledge.content.lowercase().contains(queryLower) &&
                knowledge.consensusScore >= 0.3f
            }
            .sortedByDescending { it.consensusScore }
            .take(10)
    }

    /** Ottiene strategie per contesto */
    fun getStrategiesForContext(context: String): List<WinningStrategy> {
        // Uses a looser 0.5 win-rate floor than propagation and returns all matches, unlimited.
        val contextLower = context.lowercase()
        return winningStrategies.values
            .filter { it.context.lowercase().contains(contextLower) }
            .filter { it.winRate >= 0.5f }
            .sortedByDescending { it.winRate }
    }

    /**
     * Scrittura atomica — scrive su file .tmp poi rinomina.
     * Previene corruzione se il salvataggio viene interrotto a meta'.
     */
    private fun atomicWrite(fileName: String, content: String) {
        val target = File(dataDir, fileName)
        // The temporary file sits in the same directory as the target, so the rename stays within
        // one directory.
        val temp   = File(dataDir, "$fileName.tmp")
        temp.writeText(content)
        // On platforms where renameTo cannot replace an existing file, the move falls back to a
        // replacing move, which throws if it also fails.
        if (!temp.renameTo(target)) {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    fun saveData() {
        try {
            // One try covers every file, so a failure partway leaves earlier files rewritten and
            // later ones still holding the previous save.
            if (!dataDir.exists()) dataDir.mkdirs()

            atomicWrite("global_knowledge.json", gson.toJson(globalKnowledge.values.toList()))
            atomicWrite("winning_strategies.json", gson.toJson(winningStrategies.values.toList()))
            atomicWrite("consensus_entries.json", gson.toJson(consensusEntries.values.toList()))
            atomicWrite("propagation_log.json", gson.toJson(propagationLog.toMap()))
            // Mantieni solo ultimi 200 record per trainer
            val trimmedLog = transferLog.mapValues { (_, records) ->
                records.takeLast(200)
            }
            // On disk each trainer keeps only the last 200 records, while memory keeps up to 500.
            atomicWrite("transfer_log.json", gson.toJson(trimmedLog))

            // lastSaved is written for reference only; loadData does not read it back.
            atomicWrite("stats.json", gson.toJson(mapOf(
                "totalKnowledgeShared" to totalKnowledgeShared,
                "totalStrategiesPropagated" to totalStrategiesPropagated,
                "successfulConsensus" to successfulConsensus,
                "totalIntraTransfers" to totalIntraTransfers,
                "lastSaved" to System.currentTimeMillis()
            )))

            println("[CRZbrain] Global: Dati salvati (${globalKnowledge.size} conoscenze, ${winningStrategies.size} strategie)")
        } catch (e: Exception) {
            println("[CRZbrain] Global: Errore salvataggio: ${e.message}")
        }
    }

    fun loadData() {
        try {
            // Without the directory nothing is loaded and every counter stays 0.
            if (!dataDir.exists()) return

            val knowledgeFile = File(dataDir, "global_knowledge.json")
            knowledgeFile.loadStored("Global") { text ->
                val type = object : TypeToken<List<GlobalKnowledge>>() {}.type
                val data: List<GlobalKnowledge> = gson.fromJson(text, type)
                // Loaded entries overwrite those with the same id but nothing is cleared first, so
                // calling loadData again merges the file into the current state.
                data.forEach { globalKnowledge[it.id] = it }
            }

            val strategiesFile = File(dataDir, "winning_strategies.json")
            strategiesFile.loadStored("Global") { text ->
                val type = object : TypeToken<List<WinningStrategy>>() {}.type
                val data: List<WinningStrategy> = gson.fromJson(text, type)
                data.forEach { winningStrategies[it.id] = it }
            }

            val consensusFile = File(dataDir, "consensus_entries.json")
            consensusFile.loadStored("Global") { text ->
                val type = object : TypeToken<List<ConsensusEntry>>() {}.type
                val data: List<ConsensusEntry> = gson.fromJson(text, type)
                // Entries are re-keyed by knowledgeId, the same key used when they were created.
                data.forEach { consensusEntries[it.knowledgeId] = it }
            }

            val logFile = File(dataDir, "propagation_log.json")
            logFile.loadStored("Global") { text ->
                val type = object : TypeToken<Map<String, Long>>() {}.type
                val data: Map<String, Long> = gson.fromJson(text, type)
                propagationLog.putAll(data)
            }

            val transferFile = File(dataDir, "transfer_log.json")
            // The transfer log has its own try, so a bad file is reported and passed to copyAside
            // without aborting the stats load below.
            if (transferFile.exists()) {
                try {
                    val type = object : TypeToken<Map<String, List<TransferRecord>>>() {}.type
                    val data: Map<String, List<TransferRecord>> = gson.fromJson(transferFile.readText(), type)
                    data.forEach { (k, v) -> transferLog[k] = v.toMutableList() }
                } catch (e: Exception) {
                    println("[CRZbrain] Global: Errore caricamento transfer log: ${e.message}")
                    transferFile.copyAside()
                }
            }

            val statsFile = File(dataDir, "stats.json")
            if (statsFile.exists()) {
                // Gson reads numbers in an untyped Map as Double, hence the cast before toInt; a
                // missing or non-numeric value falls back to 0, and a parse failure is caught by
                // the outer try.
                val stats = gson.fromJson(statsFile.readText(), Map::class.java)
                totalKnowledgeShared = (stats["totalKnowledgeShared"] as? Double)?.toInt() ?: 0
                totalStrategiesPropagated = (stats["totalStrategiesPropagated"] as? Double)?.toInt() ?: 0
                successfulConsensus = (stats["successfulConsensus"] as? Double)?.toInt() ?: 0
                totalIntraTransfers = (stats["totalIntraTransfers"] as? Double)?.toInt() ?: 0
            }

            println("[CRZbrain] Global: Caricati ${globalKnowledge.size} conoscenze, ${winningStrategies.size} strategie")
        } catch (e: Exception) {
            println("[CRZbrain] Global: Errore caricamento: ${e.message}")
        }
    }

    /**
     * Counts are read live from the maps; avgConsensusScore can be negative because scores range
     * from -1 to 1.
     */
    fun getStats(): Map<String, Any> {
        return mapOf(
            "totalKnowledgeShared" to totalKnowledgeShared,
            "totalStrategiesPropagated" to totalStrategiesPropagated,
            "successfulConsensus" to successfulConsensus,
            "totalIntraTransfers" to totalIntraTransfers,
            "activeKnowledge" to globalKnowledge.size,
            "activeStrategies" to winningStrategies.size,
            "highConsensusKnowledge" to globalKnowledge.values.count { it.consensusScore >= 0.6f },
            "avgConsensusScore" to (if (globalKnowledge.isNotEmpty())
                globalKnowledge.values.map { it.consensusScore }.average() else 0.0),
            "avgStrategyWinRate" to (if (winningStrategies.isNotEmpty())
                winningStrategies.values.map { it.winRate }.average() else 0.0),
            "trainersWithTransfers" to transferLog.size,
            "totalTransferRecords" to transferLog.values.sumOf { it.size }
        )
    }

    /**
     * One-line summary built from getStats keys; a renamed key there would print null here.
     */
    fun getStatsString(): String {
        val s = getStats()
        return "Global: ${s["activeKnowledge"]} conoscenze, ${s["activeStrategies"]} strategie, " +
               "${s["highConsensusKnowledge"]} con consenso, ${s["totalStrategiesPropagated"]} propagate"
    }

    fun getDetailedReport(): String = buildString {
        appendLine("═══════════════════════════════════════")
        appendLine("  GLOBAL KNOWLEDGE NETWORK - REPORT")
        appendLine("═══════════════════════════════════════")
        appendLine()
        appendLine("📊 STATISTICHE GLOBALI")
        appendLine("   Conoscenze totali: ${globalKnowledge.size}")
        appendLine("   Strategie vincenti: ${winningStrategies.size}")
        appendLine("   Consensi raggiunti: $successfulConsensus")
        appendLine("   Propagazioni totali: $totalStrategiesPropagated")
        appendLine()
        appendLine("🏆 TOP CONOSCENZE (per consenso)")
        globalKnowledge.values
            .sortedByDescending { it.consensusScore }
            .take(5)
            .forEach { k ->
                appendLine("   [${k.category}] ${k.content.take(50)}...")
                // Scores print as whole percentages truncated toward zero, so -0.35 shows as -35%;
                // content is cut to 50 characters and always followed by "...".
                appendLine("      Consenso: ${(k.consensusScore * 100).toInt()}%, " +
                        "Validazioni: ${k.validations.size}, Negazioni: ${k.denials.size}")
            }
        appendLine()
        appendLine("⚔️ TOP STRATEGIE (per efficacia)")
        winningStrategies.values
            .sortedByDescending { it.winRate }
            .take(5)
            .forEach { s ->
                appendLine("   [${s.context}] ${s.strategy.take(40)}...")
                // Adoption count is capped at 100 by propagateWinningStrategy, so it never shows
                // more than that.
                appendLine("      Win rate: ${(s.winRate * 100).toInt()}%, " +
                        "Confidence: ${(s.globalConfidence * 100).toInt()}%, " +
                        "Adottata da: ${s.adopters.size}")
            }
        appendLine("═══════════════════════════════════════")
    }
}
