/*
 * Tracks when each Pokemon was last seen and which IDs are active, and uses that to wipe the
 * per-Pokemon state held in many AI, mood, social and tick systems. markActive records sightings.
 * onPokemonRemoved wipes everything at once, including two learning systems. periodicCleanup
 * replaces the active set with the caller's IDs, wipes only RAM-only data for inactive entries
 * older than two hours, then trims tracking to 500 entries, oldest first. Each system reset is
 * wrapped separately, so one failing system never stops the others.
 */
package com.bralerex.crzbrain

import com.bralerex.crzbrain.ai.embedded.AdaptiveLearning
import com.bralerex.crzbrain.ai.embedded.AdvancedPersonalitySystem
import com.bralerex.crzbrain.ai.embedded.AnticipationSystem
import com.bralerex.crzbrain.ai.embedded.ConversationMemory
import com.bralerex.crzbrain.ai.embedded.CreativeThinking
import com.bralerex.crzbrain.ai.embedded.CuriosityEngine
import com.bralerex.crzbrain.ai.embedded.DeepMemorySystem
import com.bralerex.crzbrain.ai.embedded.DeepPersonality
import com.bralerex.crzbrain.ai.embedded.DeepThinking
import com.bralerex.crzbrain.ai.embedded.DeepUnderstanding
import com.bralerex.crzbrain.ai.embedded.DreamSystem
import com.bralerex.crzbrain.ai.embedded.DynamicPersonality
import com.bralerex.crzbrain.ai.embedded.EmbeddedAIProvider
import com.bralerex.crzbrain.ai.embedded.EmotionalIntelligence
import com.bralerex.crzbrain.ai.embedded.EmotionalMomentum
import com.bralerex.crzbrain.ai.embedded.IntelligenceEvolution
import com.bralerex.crzbrain.ai.embedded.IntuitionSystem
import com.bralerex.crzbrain.ai.embedded.LanguageGrowth
import com.bralerex.crzbrain.ai.embedded.LearningSystem
import com.bralerex.crzbrain.ai.embedded.LexicalVariety
import com.bralerex.crzbrain.ai.embedded.MasterMind
import com.bralerex.crzbrain.ai.embedded.MoodContagion
import com.bralerex.crzbrain.ai.embedded.NarrativeEngine
import com.bralerex.crzbrain.ai.embedded.PersonalityEvolution
import com.bralerex.crzbrain.ai.embedded.PokemonBondSystem
import com.bralerex.crzbrain.ai.embedded.PokemonGoals
import com.bralerex.crzbrain.ai.embedded.PokemonLifeStory
import com.bralerex.crzbrain.ai.embedded.PokemonSocialAI
import com.bralerex.crzbrain.ai.embedded.ProactiveAI
import com.bralerex.crzbrain.ai.embedded.SelfAwareness
import com.bralerex.crzbrain.ai.embedded.SmartConversation
import com.bralerex.crzbrain.ai.embedded.SmartResponseGenerator
import com.bralerex.crzbrain.ai.embedded.UltraConsciousness
import com.bralerex.crzbrain.ai.embedded.VoicePatterns
import com.bralerex.crzbrain.ai.embedded.WisdomSystem
import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.ai.learning.LearningContextIntegration
import com.bralerex.crzbrain.ai.learning.ReinforcementLearning
import com.bralerex.crzbrain.mood.MoodSystem
import com.bralerex.crzbrain.sensors.TickOptimizationSystem
import com.bralerex.crzbrain.social.PokemonRelationshipSystem

import java.util.concurrent.ConcurrentHashMap

/**
 * CENTRALIZED LIFECYCLE MANAGER for CRZbrain
 * 
 * Handles cleanup of per-Pokemon data when Pokemon are removed, and
 * periodically sweeps Pokemon that have not been seen for a while.
 */
object PokemonLifecycleManager {

    // Track last-seen timestamp for Pokemon to detect stale data
    private val lastSeenPokemon = ConcurrentHashMap<String, Long>()
    // Track all active Pokemon IDs across players
    private val activePokemon = ConcurrentHashMap.newKeySet<String>()

    /**
     * Mark a Pokemon as recently seen/active.
     */
    fun markActive(pokemonId: String) {
        // The timestamp is overwritten on every call, so the stale check in periodicCleanup
        // measures time since the latest sighting, not the first.
        lastSeenPokemon[pokemonId] = System.currentTimeMillis()
        // Adding an ID that is already present changes nothing, and the next periodicCleanup
        // replaces this whole set anyway.
        activePokemon.add(pokemonId)
    }

    /**
     * Called when a Pokemon is confirmed removed/released.
     * Cleans up all per-Pokemon data across all systems.
     */
    fun onPokemonRemoved(pokemonId: String) {
        println("[CRZbrain] Lifecycle: Cleaning up data for removed Pokemon: $pokemonId")
        // A confirmed removal gets the full wipe, which also resets the two learning systems that
        // the periodic sweep leaves alone.
        cleanupPokemonData(pokemonId)
        // Dropping both tracking entries means a later markActive for the same ID starts a fresh
        // record.
        lastSeenPokemon.remove(pokemonId)
        activePokemon.remove(pokemonId)
    }

    /**
     * Periodic cleanup sweep.
     * Detects Pokemon that haven't been seen in a while and clears
     * their RAM data.
     * 
     * @param activePlayerPokemonIds Set of Pokemon UUIDs currently in any player's party/PC
     */
    fun periodicCleanup(activePlayerPokemonIds: Set<String>) {
        val now = System.currentTimeMillis()
        // 2 * 60 * 60 * 1000 = 7,200,000 ms.
        val staleThresholdMs = 2 * 60 * 60 * 1000L // 2 hours

        // Update active set
        activePokemon.clear()
        // After clear and addAll, the active set is exactly the caller's set, so IDs marked active
        // since the last sweep but missing from the argument lose their protection here.
        activePokemon.addAll(activePlayerPokemonIds)

        // Find Pokemon we're tracking that are no longer active
        val stalePokemon = lastSeenPokemon.filter { (id, lastSeen) ->
            id !in activePokemon && (now - lastSeen) > staleThresholdMs
        }.keys

        // An entry is stale only if it is both absent from the new active set and older than the
        // threshold. For example, an ID last seen 3 hours ago is wiped, while one seen 1 hour ago
        // waits for a later sweep.
        if (stalePokemon.isNotEmpty()) {
            println("[CRZbrain] Lifecycle: Cleaning up ${stalePokemon.size} stale Pokemon from RAM-only systems")
            // filter builds a new map, so these keys come from a copy and removing entries from
            // lastSeenPokemon inside the loop does not disturb iteration.
            for (id in stalePokemon) {
                // Only RAM-only data is reset here, so the reinforcement and pattern-mining state
                // for a stale ID is kept.
                cleanupRamOnlyData(id)
                lastSeenPokemon.remove(id)
            }
        }

        // Aggressive cap: if we're tracking too many entries, force cleanup the oldest
        if (lastSeenPokemon.size > 500) {
            // Example: with 530 entries left after the stale pass, excess is 30 and up to 30
            // inactive entries are removed.
            val excess = lastSeenPokemon.size - 500
            // Active IDs are never chosen, so if fewer than excess entries are inactive, take
            // returns fewer and the map stays above 500. Sorting by timestamp ascending puts the
            // longest-unseen entries first.
            val toRemove = lastSeenPokemon.entries
                .filter { it.key !in activePokemon }
                .sortedBy { it.value }
                .take(excess)
                .map { it.key }
            
            println("[CRZbrain] Lifecycle: Force cleanup of $excess excess tracked Pokemon")
            // Like the stale pass, this resets only RAM-only data and drops the timestamp, leaving
            // the learning systems untouched.
            for (id in toRemove) {
                cleanupRamOnlyData(id)
                lastSeenPokemon.remove(id)
            }
        }
    }

    /**
     * Full cleanup for a removed Pokemon: RAM-only data plus the learning systems.
     */
    private fun cleanupPokemonData(pokemonId: String) {
        // Clear RAM-only data
        cleanupRamOnlyData(pokemonId)
        
        // These two resets run only on a confirmed removal, never during the periodic sweeps.
        try { ReinforcementLearning.reset(pokemonId) } catch (_: Exception) {}
        try { AdvancedPatternMining.reset(pokemonId) } catch (_: Exception) {}
    }

    /**
     * Resets the per-Pokemon state of each AI system; failures are ignored.
     */
    private fun cleanupRamOnlyData(pokemonId: String) {
        // Each reset sits in its own try, so an exception from one system is silently discarded
        // and the remaining systems are still reset. Nothing returned by any call is checked.
        try { IntelligenceEvolution.reset(pokemonId) } catch (_: Exception) {}
        try { CreativeThinking.reset(pokemonId) } catch (_: Exception) {}
        try { SelfAwareness.reset(pokemonId) } catch (_: Exception) {}
        try { DreamSystem.reset(pokemonId) } catch (_: Exception) {}
        try { CuriosityEngine.reset(pokemonId) } catch (_: Exception) {}
        try { IntuitionSystem.reset(pokemonId) } catch (_: Exception) {}
        try { DeepUnderstanding.reset(pokemonId) } catch (_: Exception) {}
        try { LanguageGrowth.reset(pokemonId) } catch (_: Exception) {}
        try { AnticipationSystem.reset(pokemonId) } catch (_: Exception) {}
        try { MoodContagion.reset(pokemonId) } catch (_: Exception) {}
        try { AdaptiveLearning.reset(pokemonId) } catch (_: Exception) {}
        // Several systems expose differently named reset methods, such as resetPokemon,
        // resetConversation, resetExperiences and cleanupPokemon. Each still receives only the
        // Pokemon ID.
        try { DeepMemorySystem.resetPokemon(pokemonId) } catch (_: Exception) {}
        try { LearningSystem.reset(pokemonId) } catch (_: Exception) {}
        try { EmotionalMomentum.reset(pokemonId) } catch (_: Exception) {}
        try { ConversationMemory.reset(pokemonId) } catch (_: Exception) {}
        try { NarrativeEngine.reset(pokemonId) } catch (_: Exception) {}
        try { DeepThinking.reset(pokemonId) } catch (_: Exception) {}
        try { DeepPersonality.reset(pokemonId) } catch (_: Exception) {}
        try { UltraConsciousness.reset(pokemonId) } catch (_: Exception) {}
        try { ProactiveAI.reset(pokemonId) } catch (_: Exception) {}
        try { VoicePatterns.reset(pokemonId) } catch (_: Exception) {}
        try { LexicalVariety.reset(pokemonId) } catch (_: Exception) {}
        try { AdvancedPersonalitySystem.reset(pokemonId) } catch (_: Exception) {}
        try { MasterMind.reset(pokemonId) } catch (_: Exception) {}
        try { EmotionalIntelligence.reset(pokemonId) } catch (_: Exception) {}
        try { PokemonSocialAI.reset(pokemonId) } catch (_: Exception) {}
        try { SmartResponseGenerator.reset(pokemonId) } catch (_: Exception) {}
        try { EmbeddedAIProvider.reset(pokemonId) } catch (_: Exception) {}
        try { SmartConversation.resetConversation(pokemonId) } catch (_: Exception) {}
        try { WisdomSystem.resetExperiences(pokemonId) } catch (_: Exception) {}
        try { PersonalityEvolution.resetPokemon(pokemonId) } catch (_: Exception) {}
        try { LearningContextIntegration.reset(pokemonId) } catch (_: Exception) {}
        try { MoodSystem.resetPokemon(pokemonId) } catch (_: Exception) {}
        try { PokemonGoals.reset(pokemonId) } catch (_: Exception) {}
        try { DynamicPersonality.reset(pokemonId) } catch (_: Exception) {}
        try { PokemonLifeStory.reset(pokemonId) } catch (_: Exception) {}
        try { PokemonBondSystem.reset(pokemonId) } catch (_: Exception) {}
        try { TickOptimizationSystem.cleanupPokemon(pokemonId) } catch (_: Exception) {}
        try { PokemonRelationshipSystem.resetPokemon(pokemonId) } catch (_: Exception) {}
    }

    /**
     * Get stats for debugging
     */
    fun getStats(): String {
        // The two counts can differ. Tracked counts timestamps still held, while active counts the
        // last sweep's set plus any markActive calls since then.
        return "[CRZbrain] Lifecycle: ${lastSeenPokemon.size} tracked, ${activePokemon.size} active"
    }
}
