/*
 * Learns, separately for each Pokémon and player, which actions a player tends to take, and turns
 * those habits into predictions and short Italian remarks that depend on the Pokémon's nature.
 * recordPlayerAction updates counters for active hours, actions per hour, action-to-action
 * transitions, actions per biome and phrases typed before an action. It then settles any pending
 * prediction and appends the action to a chunked sequence log. predictNextAction scores candidate
 * actions from those counters and stores the winner as the active prediction, which the next
 * recorded action for the same Pokémon judges. The comment, suggestion and unusual-behaviour
 * methods read the same counters, gated by minimum action counts and random chance, and reset
 * drops all state for one pokemonId.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * PERSONALITY COMEBACK: Anticipation System
 * 
 * Sistema che anticipa le azioni del player basandosi su pattern osservati.
 * Il Pokémon può dire "Penso che stiamo per..." prima che succeda.
 * 
 * Features:
 * - Apprende pattern comportamentali del player
 * - Predice prossime azioni probabili
 * - Genera commenti anticipatori
 * - Si adatta alla personalità
 */
object AnticipationSystem {
    /**
     * Keyed by pokemonId, then by playerName; the outer map is concurrent, while the inner map and
     * each PlayerPatterns are plain mutable collections.
     */
    private val playerActionPatterns = ConcurrentHashMap<String, MutableMap<String, PlayerPatterns>>()
    /**
     * Holds at most one pending prediction per pokemonId; predictNextAction overwrites it, and
     * verifyPrediction removes it when the next action arrives or when it has expired.
     */
    private val activePredictions = ConcurrentHashMap<String, Prediction>()
    /**
     * Per pokemonId, verifyPrediction caps this at 100 results; getPredictionAccuracy and getStats
     * read it.
     */
    private val predictionHistory = ConcurrentHashMap<String, MutableList<PredictionResult>>()
    
    // Struttura per i pattern del player
    data class PlayerPatterns(
        val activeHours: MutableMap<Int, Int> = mutableMapOf(),
        val hourlyActions: MutableMap<Int, MutableMap<String, Int>> = mutableMapOf(),
        val actionTransitions: MutableMap<String, MutableMap<String, Int>> = mutableMapOf(),
        val postEventActions: MutableMap<String, MutableMap<String, Int>> = mutableMapOf(),
        val biomeActions: MutableMap<String, MutableMap<String, Int>> = mutableMapOf(),
        val preActionPhrases: MutableMap<String, MutableList<String>> = mutableMapOf(),
        var avgTimeBetweenActions: Long = 60000,
        var totalActions: Int = 0,
        var lastAction: String = "",
        var lastActionTime: Long = 0
    )
    
    // Struttura per le predizioni
    data class Prediction(
        val predictedAction: String,
        val confidence: Float,
        val reason: String,
        val timestamp: Long = System.currentTimeMillis(),
        val expiresAt: Long = System.currentTimeMillis() + 5 * 60 * 1000
    )
    
    // Struttura per i risultati delle predizioni
    data class PredictionResult(
        val prediction: String,
        val actual: String,
        val wasCorrect: Boolean,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Registra un'azione del player
     */
    fun recordPlayerAction(
        pokemonId: String,
        playerName: String,
        action: String,
        currentHour: Int = java.time.LocalDateTime.now().hour,
        biome: String = "",
        recentMessage: String = ""
    ) {
        // On the first action for a pair, the getOrPut chain creates the per-Pokémon map and the
        // player's PlayerPatterns, so every later step updates existing objects.
        val patterns = playerActionPatterns
            .getOrPut(pokemonId) { mutableMapOf() }
            .getOrPut(playerName) { PlayerPatterns() }
        
        // One timestamp serves the transition window, the gap average and lastActionTime, so all
        // three agree.
        val now = System.currentTimeMillis()
        
        // 1. Registra ora attiva
        patterns.activeHours[currentHour] = (patterns.activeHours[currentHour] ?: 0) + 1
        
        // 2. Registra azioni per ora
        val hourMap = patterns.hourlyActions.getOrPut(currentHour) { mutableMapOf() }
        // Per-hour counts feed the hour-based prediction, the proactive suggestion and the
        // unusual-behaviour check.
        hourMap[action] = (hourMap[action] ?: 0) + 1
        
        // 3. Registra transizioni
        if (patterns.lastAction.isNotBlank() && now - patterns.lastActionTime < 10 * 60 * 1000) {
            // A transition is counted only if the previous action came less than 600000 ms (10
            // minutes) earlier; the very first action has a blank lastAction and is skipped.
            // Example: "battle" then "heal" 5 minutes later increments
            // actionTransitions["battle"]["heal"].
            val transitions = patterns.actionTransitions.getOrPut(patterns.lastAction) { mutableMapOf() }
            transitions[action] = (transitions[action] ?: 0) + 1
        }
        
        // 4. Registra azioni per bioma
        if (biome.isNotBlank()) {
            // Biome keys are lowercased here and on every lookup, so "Forest" and "forest" share
            // counts.
            val biomeMap = patterns.biomeActions.getOrPut(biome.lowercase()) { mutableMapOf() }
            biomeMap[action] = (biomeMap[action] ?: 0) + 1
        }
        
        // 5. Registra frasi prima dell'azione
        if (recentMessage.isNotBlank() && recentMessage.length in 3..50) {
            // Phrases of 3 to 50 characters are stored lowercase per action; once 20 are stored,
            // new ones are dropped, so the list keeps the first 20 seen, not the latest.
            val phrases = patterns.preActionPhrases.getOrPut(action) { mutableListOf() }
            if (phrases.size < 20) {
                phrases.add(recentMessage.lowercase())
            }
        }
        
        // 6. Aggiorna tempo medio tra azioni
        if (patterns.lastActionTime > 0) {
            val timeDiff = now - patterns.lastActionTime
            // This halves the weight of older gaps rather than taking a true mean, and the
            // starting 60000 acts as a prior. Example: avg 60000, gap 20000 gives 40000; a next
            // gap of 100000 gives 70000.
            patterns.avgTimeBetweenActions = (patterns.avgTimeBetweenActions + timeDiff) / 2
        }
        
        // totalActions drives the minimum thresholds of 10, 20 and 30 used by the prediction,
        // suggestion and unusual-behaviour methods.
        patterns.totalActions++
        patterns.lastAction = action
        // These must be overwritten only after the transition and gap steps above, which need the
        // previous action and its time.
        patterns.lastActionTime = now
        
        // 7. Verifica predizione precedente
        verifyPrediction(pokemonId, action)
        
        // 8. Aggiorna sequenze di azioni
        recordActionSequence(pokemonId, playerName, action)
    }
    
    // Struttura per traccciare sequenze di azioni
    data class ActionSequence(
        val actions: List<String>,
        var occurrences: Int = 1,
        val avgDuration: Long = 0
    )
    
    /**
     * pokemonId to playerName to at most 50 ActionSequence entries; in this object it is written
     * by recordActionSequence and cleared by reset.
     */
    private val actionSequences = ConcurrentHashMap<String, MutableMap<String, MutableList<ActionSequence>>>()
    
    /**
     * Appends the action to the last sequence until that sequence holds 5 actions, then starts a
     * new one, so sequences are consecutive chunks of 5 regardless of time gaps; occurrences stays
     * 1 and avgDuration stays 0.
     */
    private fun recordActionSequence(pokemonId: String, playerName: String, action: String) {
        val sequences = actionSequences.getOrPut(pokemonId) { mutableMapOf() }
            .getOrPut(playerName) { mutableListOf() }
        
        // Raggruppa azioni consecutive
        val lastSeq = sequences.lastOrNull()
        if (lastSeq != null && lastSeq.actions.size < 5) {
            val newActions = lastSeq.actions + action
            // actions is an immutable List, so the entry is replaced with a copy holding the
            // extended list.
            sequences[sequences.lastIndex] = lastSeq.copy(actions = newActions)
        } else {
            sequences.add(ActionSequence(listOf(action)))
        }
        
        // Mantieni solo le ultime 50 sequenze
        if (sequences.size > 50) {
            // Dropping the oldest keeps at most 50 sequences, roughly the last 250 actions.
            sequences.removeAt(0)
        }
    }
    
    /**
     * Predictions are keyed only by pokemonId, so an action by any player of that Pokémon settles
     * the pending prediction.
     */
    private fun verifyPrediction(pokemonId: String, actualAction: String) {
        val prediction = activePredictions[pokemonId] ?: return
        
        // Past expiresAt (5 minutes after creation by default), the prediction is discarded
        // without being added to history, so it counts neither for nor against accuracy.
        if (System.currentTimeMillis() > prediction.expiresAt) {
            activePredictions.remove(pokemonId)
            return
        }
        
        // Verifica se la predizione era corretta
        val wasCorrect = prediction.predictedAction.equals(actualAction, ignoreCase = true) ||
                         actualAction.contains(prediction.predictedAction, ignoreCase = true)
        
        // A result counts as correct on a case-insensitive exact match or when the actual action
        // contains the predicted one, e.g. predicted "battle" matches actual "wild_battle".
        val history = predictionHistory.getOrPut(pokemonId) { mutableListOf() }
        history.add(PredictionResult(prediction.predictedAction, actualAction, wasCorrect))
        
        // Mantieni solo le ultime 100 predizioni
        if (history.size > 100) {
            history.removeAt(0)
        }
        
        // The prediction is removed after being judged, so each one is scored against exactly one
        // action.
        activePredictions.remove(pokemonId)
    }
    
    /**
     * Predice la prossima azione del player
     */
    fun predictNextAction(
        pokemonId: String,
        playerName: String,
        currentHour: Int = java.time.LocalDateTime.now().hour,
        biome: String = "",
        recentMessage: String = ""
    ): Prediction? {
        // Returns null when nothing has been recorded for this Pokémon and player.
        val patterns = playerActionPatterns[pokemonId]?.get(playerName) ?: return null
        
        // With fewer than 10 recorded actions, no prediction is made.
        if (patterns.totalActions < 10) return null
        
        // Holds (action, weighted score) pairs; one action can appear several times from different
        // sources, and those scores are summed below.
        val predictions = mutableListOf<Pair<String, Float>>()
        
        // 1. Predizione basata su transizioni
        if (patterns.lastAction.isNotBlank()) {
            // Transition source: the share of the most frequent follow-up must exceed 0.3, and is
            // weighted by 0.4. Example: after "battle", heal 6 and explore 4 gives 0.6, adding
            // heal with 0.24. On ties, maxByOrNull picks the first inserted key.
            val transitions = patterns.actionTransitions[patterns.lastAction]
            if (transitions != null) {
                val total = transitions.values.sum().toFloat()
                val mostLikely = transitions.maxByOrNull { it.value }
                if (mostLikely != null) {
                    val confidence = mostLikely.value / total
                    if (confidence > 0.3f) {
                        predictions.add(mostLikely.key to confidence * 0.4f)
                    }
                }
            }
        }
        
        // 2. Predizione basata su orario
        val hourlyPatterns = patterns.hourlyActions[currentHour]
        if (hourlyPatterns != null) {
            // Hour source: threshold 0.25, weight 0.3; total is never zero, because entries exist
            // only with counts of at least 1.
            val total = hourlyPatterns.values.sum().toFloat()
            val mostLikely = hourlyPatterns.maxByOrNull { it.value }
            if (mostLikely != null) {
                val confidence = mostLikely.value / total
                if (confidence > 0.25f) {
                    predictions.add(mostLikely.key to confidence * 0.3f)
                }
            }
        }
        
        // 3. Predizione basata su bioma
        if (biome.isNotBlank()) {
            // Biome source: threshold 0.3, weight 0.2.
            val biomePatterns = patterns.biomeActions[biome.lowercase()]
            if (biomePatterns != null) {
                val total = biomePatterns.values.sum().toFloat()
                val mostLikely = biomePatterns.maxByOrNull { it.value }
                if (mostLikely != null) {
                    val confidence = mostLikely.value / total
                    if (confidence > 0.3f) {
                        predictions.add(mostLikely.key to confidence * 0.2f)
                    }
                }
            }
        }
        
        // 4. Predizione basata su frasi
        if (recentMessage.isNotBlank()) {
            val lowerMsg = recentMessage.lowercase()
            // A stored phrase matches if the message contains its first 10 characters, or the
            // phrase contains the message's first 10. Every action with a match is added, scored
            // matches/stored × 0.3; e.g. 2 of 4 phrases gives 0.15.
            for ((action, phrases) in patterns.preActionPhrases) {
                val matches = phrases.count { phrase ->
                    lowerMsg.contains(phrase.take(10)) || phrase.contains(lowerMsg.take(10))
                }
                if (matches > 0) {
                    predictions.add(action to (matches.toFloat() / phrases.size) * 0.3f)
                }
            }
        }
        
        if (predictions.isEmpty()) return null
        
        // Combina le predizioni
        val combined = predictions
            .groupBy { it.first }
            .mapValues { entries -> entries.value.sumOf { it.second.toDouble() }.toFloat() }
            .maxByOrNull { it.value }
        
        if (combined == null) return null
        
        // Scores are summed per action and the highest wins, e.g. heal 0.24 from transitions plus
        // 0.15 from the hour gives 0.39. Since all four sources can sum to 1.2, confidence is
        // capped at 0.95.
        val prediction = Prediction(
            predictedAction = combined.key,
            confidence = minOf(combined.value, 0.95f),
            reason = generatePredictionReason(combined.key, patterns, currentHour, biome)
        )
        
        // This replaces any pending prediction without judging it, and stores even low-confidence
        // results, so callers that discard the prediction still set it.
        activePredictions[pokemonId] = prediction
        
        return prediction
    }
    
    /**
     * Names the first source that knows the action, in the fixed order transitions, hour, biome;
     * it checks only containsKey, so it may name a source that fell below its threshold or weighed
     * least.
     */
    private fun generatePredictionReason(action: String, patterns: PlayerPatterns, hour: Int, biome: String): String {
        return when {
            patterns.lastAction.isNotBlank() && patterns.actionTransitions[patterns.lastAction]?.containsKey(action) == true ->
                "dopo ${patterns.lastAction} di solito fa $action"
            patterns.hourlyActions[hour]?.containsKey(action) == true ->
                "a quest'ora di solito fa $action"
            biome.isNotBlank() && patterns.biomeActions[biome.lowercase()]?.containsKey(action) == true ->
                "in questo bioma di solito fa $action"
            else -> "pattern osservato"
        }
    }
    
    /**
     * Genera un commento anticipatorio
     */
    fun generateAnticipationComment(
        pokemonId: String,
        playerName: String,
        nature: String,
        currentHour: Int = java.time.LocalDateTime.now().hour,
        biome: String = ""
    ): String? {
        // No message is passed, so phrases do not count here. Alone, transitions reach 0.4 only at
        // a share of 1.0, and hour or biome never reach it. Random.nextFloat is in [0,1), so about
        // 30% of qualifying calls go on.
        val prediction = predictNextAction(pokemonId, playerName, currentHour, biome) ?: return null
        
        // Solo se la confidenza è alta
        if (prediction.confidence < 0.4f) return null
        
        // Probabilità fissa del 30%
        if (Random.nextFloat() > 0.3f) return null
        
        // Keywords are checked as substrings in branch order, so the first match wins:
        // "play_battle" gets a battle line. An action matching no keyword returns null, although
        // the prediction stays stored.
        val action = prediction.predictedAction.lowercase()
        
        return when {
            // Natures not listed fall to the generic else line of each branch.
            action.contains("battle") || action.contains("fight") -> when (nature.lowercase()) {
                "timid" -> "S-stai per portarmi in battaglia, vero...?"
                "calm" -> "Immagino che presto combatteremo. Mi preparo mentalmente."
                "brave" -> "Sento che vuoi combattere, $playerName! Sono pronto!"
                "jolly" -> "Ooh! Battaglia in arrivo! Lo sento!"
                "sassy" -> "So già che vuoi combattere. Ti conosco troppo bene!"
                else -> "Mi sa che presto combatteremo..."
            }
            action.contains("heal") || action.contains("cure") -> when (nature.lowercase()) {
                "gentle" -> "Grazie per pensare sempre alla mia salute, $playerName."
                "jolly" -> "Tempo di cure! Lo sapevo!"
                "sassy" -> "Scommetto che stai per curarmi. Lo fai sempre!"
                else -> "Sento che presto starò meglio..."
            }
            action.contains("feed") || action.contains("food") -> when (nature.lowercase()) {
                "calm" -> "È quasi ora di mangiare, vero? Ti conosco."
                "jolly" -> "CIBO! Lo sapevo che stavi per darmi da mangiare! Evviva!"
                "sassy" -> "Fammi indovinare... snack time? Lo so sempre!"
                else -> "Mmm... sento odore di cibo in arrivo!"
            }
            action.contains("explore") || action.contains("walk") -> when (nature.lowercase()) {
                "timid" -> "A-andiamo a fare un giro, vero...?"
                "brave" -> "Pronti a esplorare? Lo leggo nei tuoi occhi, $playerName."
                "calm" -> "Un'esplorazione si avvicina. Posso sentirlo."
                "jolly" -> "Avventura! Lo sento! Stiamo per partire!"
                else -> "Mi sa che stiamo per partire..."
            }
            // "scamb" matches any action name containing that prefix.
            action.contains("trade") || action.contains("scamb") -> when (nature.lowercase()) {
                "lonely" -> "N-non mi stai per scambiare, vero...? *preoccupato*"
                "sassy" -> "Vedo che hai affari da fare. Trading time!"
                else -> "Affari in arrivo?"
            }
            action.contains("pet") || action.contains("play") -> when (nature.lowercase()) {
                "lonely" -> "Stai per accarezzarmi...? *sguardo speranzoso*"
                "jolly" -> "Coccole in arrivo! Lo sento! Yay!"
                "sassy" -> "Scommetto che vuoi coccolarmi. Ovviamente!"
                else -> "Sento che vuoi giocare con me!"
            }
            else -> null
        }
    }
    
    /**
     * Genera suggerimenti proattivi basati sui pattern
     */
    fun generateProactiveSuggestion(
        pokemonId: String,
        playerName: String,
        nature: String,
        currentHour: Int = java.time.LocalDateTime.now().hour
    ): String? {
        // Returns null when no patterns exist for this pair.
        val patterns = playerActionPatterns[pokemonId]?.get(playerName) ?: return null
        
        // At least 20 recorded actions are needed, then a roughly 15% random gate follows.
        if (patterns.totalActions < 20) return null
        
        // Probabilità fissa del 15%
        if (Random.nextFloat() > 0.15f) return null
        
        // Trova azioni tipiche a quest'ora
        val hourlyActs = patterns.hourlyActions[currentHour]
        // The most frequent action at this hour counts as typical only with at least 3
        // occurrences.
        val typicalAction = hourlyActs?.maxByOrNull { it.value }?.takeIf { it.value >= 3 }?.key
        
        if (typicalAction != null) {
            // Once a typical action is found, the method returns from this branch even when the
            // nature is unlisted and the result is null, so the inactivity check below is reached
            // only when no typical action exists.
            return when (nature.lowercase()) {
                "calm" -> "Noto che a quest'ora preferisci $typicalAction. Sono pronto."
                "gentle", "helpful" -> "Di solito a quest'ora fai $typicalAction... vuoi che ti aiuti?"
                "jolly" -> "Ehi! A quest'ora facciamo sempre $typicalAction! Dai dai!"
                "sassy" -> "Lo so che vuoi fare $typicalAction. Ti conosco a memoria!"
                else -> null
            }
        }
        
        // Se il player è inattivo da molto, suggerisci qualcosa
        val timeSinceLastAction = System.currentTimeMillis() - patterns.lastActionTime
        // Inactivity means a gap of more than twice the smoothed average, e.g. avg 40000 ms
        // triggers after 80000 ms; lastActionTime is nonzero here because at least 20 actions were
        // recorded.
        if (timeSinceLastAction > patterns.avgTimeBetweenActions * 2) {
            return when (nature.lowercase()) {
                "gentle" -> "Tutto ok? Di solito sei più attivo..."
                "brave" -> "Siamo fermi da troppo. Azione?"
                "jolly" -> "È un po' che non facciamo niente! Che ne dici di fare qualcosa?"
                else -> null
            }
        }
        
        return null
    }
    
    /**
     * Rileva comportamenti inusuali
     */
    fun detectUnusualBehavior(
        pokemonId: String,
        playerName: String,
        currentAction: String,
        nature: String,
        currentHour: Int = java.time.LocalDateTime.now().hour
    ): String? {
        // Returns null without patterns or with fewer than 30 actions.
        val patterns = playerActionPatterns[pokemonId]?.get(playerName) ?: return null
        
        if (patterns.totalActions < 30) return null
        
        // Controlla frequenza di questa azione a quest'ora
        val hourlyActs = patterns.hourlyActions[currentHour] ?: return null
        // Total is at least 1 when the hour map exists; an action never seen at this hour has
        // frequency 0.
        val totalForHour = hourlyActs.values.sum()
        val thisActionCount = hourlyActs[currentAction] ?: 0
        val frequency = thisActionCount.toFloat() / totalForHour
        
        // Se questa azione è molto rara a quest'ora
        if (frequency < 0.1f && totalForHour >= 5) {
            // Rare means under 10% with at least 5 actions that hour, e.g. 1 of 12 gives 0.083 and
            // produces a line for the listed natures.
            return when (nature.lowercase()) {
                "naive" -> "Oh? Di solito non fai questo a quest'ora! Novità!"
                "calm" -> "Interessante... questo è insolito per te a quest'ora."
                "jolly" -> "Wow! Qualcosa di diverso! Mi piace la spontaneità!"
                "sassy" -> "Hmm? Stai cambiando abitudini? Ti tengo d'occhio!"
                else -> null
            }
        }
        
        return null
    }
    
    /**
     * Calcola la precisione delle predizioni
     */
    fun getPredictionAccuracy(pokemonId: String): Float {
        // The fraction of correct results, from 0 to 1, over at most the last 100 judged
        // predictions; it is 0 when there is no history.
        val history = predictionHistory[pokemonId] ?: return 0f
        if (history.isEmpty()) return 0f
        val correct = history.count { it.wasCorrect }
        return correct.toFloat() / history.size
    }
    
    /**
     * Ottiene statistiche
     */
    fun getStats(pokemonId: String, playerName: String): String {
        // Patterns are per player, but accuracy and sample count cover all players of this
        // Pokémon.
        val patterns = playerActionPatterns[pokemonId]?.get(playerName)
        val accuracy = getPredictionAccuracy(pokemonId)
        val predictions = predictionHistory[pokemonId]?.size ?: 0
        
        return buildString {
            appendLine("[Anticipation System - $playerName]")
            if (patterns != null) {
                appendLine("Azioni totali: ${patterns.totalActions}")
                // maxByOrNull returns the first inserted hour on ties.
                appendLine("Ora più attiva: ${patterns.activeHours.maxByOrNull { it.value }?.key ?: "N/A"}")
                appendLine("Ultima azione: ${patterns.lastAction}")
                appendLine("Transizioni note: ${patterns.actionTransitions.size}")
                appendLine("Pattern bioma: ${patterns.biomeActions.size}")
            } else {
                appendLine("Nessun dato ancora")
            }
            // toInt truncates, so 0.666 accuracy shows as 66%.
            appendLine("Accuracy predizioni: ${(accuracy * 100).toInt()}% ($predictions campioni)")
        }
    }
    
    /**
     * Reset
     */
    fun reset(pokemonId: String) {
        // This clears all four stores for every player of this pokemonId.
        playerActionPatterns.remove(pokemonId)
        activePredictions.remove(pokemonId)
        predictionHistory.remove(pokemonId)
        actionSequences.remove(pokemonId)
    }
}
