package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap

/**
 * Sistema di Apprendimento Semplificato per gli NPC Pokémon.
 * Traccia e apprende: preferenze dei trainer, vocabolario, coppie di concetti e statistiche di battaglia.
 */
object LearningSystem {

    // ══════════════════════════════════════════════════════
    //  STATISTICHE SUGLI AVVERSARI
    // ══════════════════════════════════════════════════════
    data class EnemyStats(
        var timesEncountered: Int = 0,
        var timesDefeated: Int = 0,
        var timesLostTo: Int = 0,
        var knownMoves: MutableSet<String> = mutableSetOf(),
        var knownWeaknesses: MutableSet<String> = mutableSetOf()
    )

    // ══════════════════════════════════════════════════════
    //  GESTIONE PREFERENZE TRAINER
    // ══════════════════════════════════════════════════════
    private val trainerPreferences: ConcurrentHashMap<String, MutableMap<String, TrainerPreference>> = ConcurrentHashMap()
    fun learnTrainerBehavior(trainerId: String, category: String, observedBehavior: String) {
        val prefs = trainerPreferences.getOrPut(trainerId) { mutableMapOf() }
        val current = prefs.getOrPut(category) {
            TrainerPreference(category, observedBehavior, 0.5f)
        }
        
        current.evidence.add(observedBehavior)
        /**
         * Evidence is a sliding window of the last 20 observations, and the oldest one is dropped
         * first.
         */
        if (current.evidence.size > 20) {
            current.evidence.removeAt(0)
        }
        
        /**
         * Strength grows by 0.1 on every call, regardless of which behavior was seen, and is
         * capped at 1.0. A new preference therefore reaches the cap after five calls, since the
         * first call already lifts the initial 0.5 to 0.6.
         */
        val newStrength = current.strength + 0.1f
        current.strength = newStrength.coerceAtMost(1.0f)
        
        // Aggiorna il comportamento osservato basandosi sulla frequenza
        if (current.evidence.size >= 3) {
            val mostCommon = current.evidence.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
            if (mostCommon != null) {
                // Stores a copy with the majority behavior in place of the entry, and the strength
                // and evidence already updated on it carry over to the copy. Ties go to the first
                // maximum found by maxByOrNull.
                prefs[category] = current.copy(observedBehavior = mostCommon)
            }
        }
        markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  APPRENDIMENTO DI VOCABOLARIO
    // ══════════════════════════════════════════════════════
    private val learnedVocabulary: ConcurrentHashMap<String, MutableSet<String>> = ConcurrentHashMap()
    fun learnVocabulary(pokemonId: String, phrase: String) {
        // Phrases shorter than 3 or longer than 50 characters are ignored and do not mark anything
        // dirty.
        if (phrase.length < 3 || phrase.length > 50) return
        val vocab = learnedVocabulary.getOrPut(pokemonId) { mutableSetOf() }
        val wasAdded = vocab.add(phrase.lowercase())
        if (vocab.size > 500) {
            // A set from mutableSetOf keeps insertion order, so take drops the oldest phrases
            // first. Example: at 501 entries, 101 are removed and 400 remain.
            val toRemove = vocab.take(vocab.size - 400)
            vocab.removeAll(toRemove.toSet())
        }
        // Re-adding a known phrase, compared in lowercase, changes nothing and is not persisted.
        if (wasAdded) markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  ASSOCIAZIONI (Pattern Recognition)
    // ══════════════════════════════════════════════════════
    private val associations: ConcurrentHashMap<String, MutableMap<String, Float>> = ConcurrentHashMap()

    fun learnAssociation(pokemonId: String, conceptA: String, conceptB: String) {
        val assoc = associations.getOrPut(pokemonId) { mutableMapOf() }
        // The key is order-sensitive, so the pair (a, b) and the pair (b, a) build up separate
        // weights.
        val key = "${conceptA.lowercase()}:${conceptB.lowercase()}"
        // Each call adds 0.2, so a pair reaches the 1.0 cap on its fifth call.
        assoc[key] = ((assoc[key] ?: 0f) + 0.2f).coerceAtMost(1.0f)
        if (assoc.size > 300) {
            // Only runs once the map passes 300 keys, and then it trims back to 250 by dropping
            // the lowest weights. Example: at 301 keys, the 51 weakest pairs are removed.
            val weakest = assoc.entries.sortedBy { it.value }.take(assoc.size - 250)
            weakest.forEach { assoc.remove(it.key) }
        }
        markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  APPRENDIMENTO DALLA CHAT DEL GIOCATORE
    // ══════════════════════════════════════════════════════
    fun learnFromPlayerChat(
        pokemonId: String,
        senderName: String,
        message: String,
        nearbyPlayers: List<String> = emptyList(),
        currentHour: Int = LocalDateTime.now().hour,
        isDirectToMe: Boolean = false
    ) {
        val lowerMsg = message.lowercase()

        // ── Ensure creature is bootstrapped (has base vocabulary/knowledge) ─────
        val vocab = learnedVocabulary[pokemonId]
        // Soglia 10: sotto questo numero di parole l'NPC viene inizializzato
        if ((vocab?.size ?: 0) < 10) {
            // Runs on every message while this creature knows fewer than 10 phrases. A missing
            // vocabulary counts as 0.
            bootstrapNewPokemon(pokemonId)
        }

        // ── Riconoscimento persone memorabili tramite nome ──────────────────────
        rememberPlayerName(pokemonId, senderName)
        // The sender is remembered first, then each nearby player in list order.
        nearbyPlayers.forEach { rememberPlayerName(pokemonId, it) }

        // ── 1. Estrai e impara nuove parole/espressioni dal messaggio ───────────
        extractAndLearnPhrases(pokemonId, message)

        // ── 2. Riconosci il tema del discorso ───────────────────────────────────
        detectChatTopics(pokemonId, lowerMsg)
        
        // ── 3. Identifica le espressioni tipiche dei giocatori ──────────────────
        detectPlayerExpressions(pokemonId, message)

        // ── 4. Riconosci il tono emotivo della chat ────────────────────────────
        detectChatEmotions(pokemonId, lowerMsg)
        
        // ── 5. Apprendi eventi di gioco specifici ──────────────────────────────
        detectGameEvents(pokemonId, lowerMsg)
        // ── 6. Rileva relazioni tra il mittente e i giocatori vicini ────────────
        detectPlayerRelations(pokemonId, senderName, lowerMsg, nearbyPlayers)

        // ── 7. PERSONALITY PROFILE TRACKING ────────────────────────────────────
        updatePlayerPersonalityProfile(pokemonId, senderName, message)

        // ── 8. ADVANCED LANGUAGE STYLE ANALYSIS ────────────────────────────────
        analyzePlayerLanguageStyle(pokemonId, senderName, message)

        // ── 9. TIME-OF-DAY ACTIVITY TRACKING ───────────────────────────────────
        trackPlayerActivityTime(pokemonId, senderName, currentHour)

        // ── 10. PER-PLAYER TOPIC INTERESTS ─────────────────────────────────────
        trackPlayerSpecificTopics(pokemonId, senderName, lowerMsg)

        // ── 11. PER-PLAYER VOCABULARY ──────────────────────────────────────────
        learnPlayerVocabulary(pokemonId, senderName, message)

        // ── 12. ADVANCED LEARNING: Terminologia di dominio ──────────────────────
        val eventCtx = if (isDirectToMe) "direct" else "chat"
        learnPlayerTerminology(pokemonId, senderName, message, eventCtx)

        // ── 13. ADVANCED LEARNING: Memoria interazioni dirette ──────────────────
        if (isDirectToMe) {
            recordDirectInteraction(pokemonId, senderName, message)
        }

        // ── 14. ADVANCED LEARNING: Pattern di conversazione ─────────────────────
        detectConversationPatterns(pokemonId, senderName, message, nearbyPlayers)

        // ── 15. ADVANCED PATTERN MINING: sentiment, topic e sequenza di azioni ──
        AdvancedPatternMining.analyzeSentimentAdvanced(message)
        AdvancedPatternMining.updateTopicModel(pokemonId, message, "chat")
        // The first matching branch wins, so a greeting that contains "?" is classed as a
        // question. Only the question test uses the original-case message.
        val chatActionCategory = when {
            message.contains("?") -> "question"
            lowerMsg.startsWith("ciao") || lowerMsg.startsWith("hey") ||
            lowerMsg.startsWith("hello") || lowerMsg.startsWith("salve") ||
            lowerMsg.startsWith("buongiorno") -> "greeting"
            lowerMsg.contains("bye") || lowerMsg.contains("arrivederci") ||
            lowerMsg.contains("addio") || lowerMsg.contains("ci vediamo") ||
            lowerMsg.contains("a dopo") -> "farewell"
            lowerMsg.contains("bravo") || lowerMsg.contains("great") ||
            lowerMsg.contains("ottimo") || lowerMsg.contains("thanks") ||
            lowerMsg.contains("grazie") -> "compliment"
            lowerMsg.startsWith("fai") || lowerMsg.startsWith("vai") ||
            lowerMsg.startsWith("vieni") || lowerMsg.startsWith("dammi") ||
            lowerMsg.startsWith("dimmi") -> "command"
            else -> "chat_message"
        }
        AdvancedPatternMining.recordActionSequence(senderName, chatActionCategory)
        markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  LEARNING DI BATTAGLIA
    // ══════════════════════════════════════════════════════
    private val battleStats: ConcurrentHashMap<String, BattleLearningStats> = ConcurrentHashMap()
    private fun updatePreferredStrategy(pokemonId: String, turnsElapsed: Int, won: Boolean) {
        // Pokémon with no battle record are left untouched.
        val stats = battleStats[pokemonId] ?: return
        // With no battles recorded, the win rate is treated as 0.5, which always yields
        // "balanced".
        val winRate = if (stats.totalBattles > 0) stats.wins.toFloat() / stats.totalBattles else 0.5f
        
        // Games lasting 5 to 10 turns always fall back to "balanced", whatever the win rate. The
        // won argument does not affect the result.
        stats.preferredStrategy = when {
            winRate > 0.7f && turnsElapsed < 5 -> "aggressive"  // Vince veloce
            winRate > 0.6f && turnsElapsed > 10 -> "defensive"  // Vince lungo, sopravvive
            else -> "balanced"
        }
    }
}
