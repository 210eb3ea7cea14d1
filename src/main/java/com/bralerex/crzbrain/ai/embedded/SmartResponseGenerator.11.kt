package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * Facade over the per-Pokemon helper objects. Every map here is keyed by pokemonId, so one
 * Pokemon's state never mixes with another's, and concurrent maps let calls for different Pokemon
 * run at once.
 */
object SmartResponseGenerator {

    private val lastEventByPokemon = ConcurrentHashMap<String, String>()
    /**
     * The deques are not thread-safe themselves; only the map holding them is concurrent.
     */
    private val recentEventsByPokemon = ConcurrentHashMap<String, ArrayDeque<String>>()
    private val lastSelectedSources = ConcurrentHashMap<String, List<String>>()
    private val lastContextQuality = ConcurrentHashMap<String, Float>()
    private val lastRlContext = ConcurrentHashMap<String, String>()
    private val lastResponseForFeedback = ConcurrentHashMap<String, String>()
    private val recentFeedbackPositive = ConcurrentHashMap<String, Boolean>()
    private val lastTopScore = ConcurrentHashMap<String, Int>()
    private val lastBehaviorPrediction =
        ConcurrentHashMap<String, Pair<String, AdvancedPatternMining.BehaviorPrediction>>()

    fun getDebugStats(pokemonId: String, pokemonName: String, trainerId: String): Map<String, Any> {
        // "calm" is passed as the default mood when reading the state.
        val emotionalState = EmotionalMomentum.getState(pokemonId, "calm")
        val speciesProfile = SpeciesIntelligence.getProfile(pokemonName)
        // Null when this Pokemon is not registered under this trainer, which makes the map below
        // fall back to rank "unknown" and score 0.
        val hierarchyMember = SocialHierarchy.getHierarchy(trainerId).members[pokemonId]
        val voiceProfile = VoicePatterns.getProfile(pokemonId)
        val goalProfile = PokemonGoals.getProfile(pokemonId)
        return mapOf(
            "emotionalState" to mapOf(
                "happiness" to emotionalState.happiness,
                "energy" to emotionalState.energy,
                "stress" to emotionalState.stress,
                "dominantMood" to emotionalState.dominantMood.name
            ),
            "conversationStats" to ConversationFlowSystem.getConversationStats(pokemonId, trainerId),
            "callbackStats" to CallbackSystem.getStats(pokemonId, trainerId),
            "bondStats" to PokemonBondSystem.getStats(pokemonId, pokemonName),
            "speciesProfile" to mapOf(
                "socialStyle" to speciesProfile.socialStyle.name,
                "intelligence" to speciesProfile.intelligence.name,
                "battleStyle" to speciesProfile.battleStyle.name
            ),
            "socialHierarchy" to (hierarchyMember?.let {
                mapOf(
                    "rank" to it.socialRank.name,
                    "dominanceScore" to it.dominanceScore
                )
            } ?: mapOf(
                "rank" to "unknown",
                "dominanceScore" to 0f
            )),
            "voiceProfile" to mapOf(
                "style" to voiceProfile.speechStyle.name,
                "vocabularyLevel" to voiceProfile.vocabularyLevel
            ),
            "goals" to mapOf(
                "primaryGoal" to (goalProfile.primaryGoal?.description ?: "none"),
                "completedGoals" to goalProfile.completedGoals.size,
                "motivation" to goalProfile.motivationLevel
            )
        )
    }

    /**
     * Registers the Pokemon with the voice, proactivity, hierarchy and goal systems. The hierarchy
     * entry is what gives getDebugStats a real rank instead of "unknown".
     */
    fun initializePhase3Systems(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        level: Int,
        trainerId: String,
        trainerName: String
    ) {
        VoicePatterns.initializeVoice(pokemonId, speciesName, nature, level)
        ProactiveAI.setProactivityFromNature(pokemonId, nature)
        SocialHierarchy.registerMember(trainerId, pokemonId, pokemonName, level)
        PokemonGoals.initializeGoals(pokemonId, pokemonName, nature, speciesName, level, trainerName = trainerName)
    }

    fun recordObservation(
        pokemonId: String,
        type: ProactiveAI.ObservationType,
        subject: String,
        details: String = ""
    ) {
        ProactiveAI.recordObservation(pokemonId, type, subject, details)
    }

    fun generateMinecraftWarning(pokemonId: String, mobId: String): String? {
        val warning = MinecraftAwareness.generateDangerWarning(mobId)
        if (warning != null) {
            ProactiveAI.generateWarning(
                pokemonId,
                mobId,
                if (MinecraftAwareness.getMobDangerLevel(mobId) >= 9) ProactiveAI.WarningSeverity.CRITICAL
                else ProactiveAI.WarningSeverity.HIGH
            )
        }
        // The text is returned unchanged whether or not a warning was recorded.
        return warning
    }

    fun reactToMinecraftMob(
        pokemonId: String,
        mobId: String,
        pokemonTypes: List<String>,
        nature: String
    ): String? {
        return MinecraftAwareness.reactToMob(mobId, pokemonTypes, nature)
    }

    fun reactToMinecraftBlock(blockId: String, pokemonTypes: List<String>): String? {
        return MinecraftAwareness.reactToBlock(blockId, pokemonTypes)
    }

    fun reactToMinecraftStructure(structureId: String): String? {
        return MinecraftAwareness.reactToStructure(structureId)
    }

    fun updateGoalProgress(
        pokemonId: String,
        goalType: PokemonGoals.GoalType,
        amount: Int = 1
    ): PokemonGoals.ProgressResult? {
        return PokemonGoals.updateProgress(pokemonId, goalType, amount)
    }

    fun getPhase3ContextForPrompt(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        trainerId: String
    ): String {
        // The sections are appended in a fixed order with no separators, so each provider must
        // supply its own spacing. Reordering these lines changes the prompt layout.
        return buildString {
            append(SpeciesIntelligence.getSpeciesContextForPrompt(speciesName))
            append(SocialHierarchy.getHierarchyContextForPrompt(trainerId, pokemonId))
            append(VoicePatterns.getVoiceContextForPrompt(pokemonId))
            append(PokemonGoals.getGoalsContextForPrompt(pokemonId))
            append(ProactiveAI.getProactiveContextForPrompt(pokemonId))
        }
    }

    fun savePhase3Data() {
        PokemonGoals.saveAll()
        // This line only names the object and calls nothing, so voice data is not saved here; only
        // goals are persisted.
        VoicePatterns
    }

    fun debugTeamHierarchy(trainerId: String): String {
        return SocialHierarchy.getDebugHierarchy(trainerId)
    }

    fun debugVoiceHistory(pokemonId: String): String {
        return VoicePatterns.getVoiceHistory(pokemonId)
    }

    /**
     * Clears only this object's own per-Pokemon entries. Mood, voice, goals and hierarchy data
     * held by the other objects stay untouched. The removal order doesn't matter, and removing a
     * missing id does nothing.
     */
    fun reset(pokemonId: String) {
        lastSelectedSources.remove(pokemonId)
        lastContextQuality.remove(pokemonId)
        lastRlContext.remove(pokemonId)
        lastResponseForFeedback.remove(pokemonId)
        lastEventByPokemon.remove(pokemonId)
        recentEventsByPokemon.remove(pokemonId)
        recentFeedbackPositive.remove(pokemonId)
        lastTopScore.remove(pokemonId)
        lastBehaviorPrediction.remove(pokemonId)
    }

    /**
     * Every field defaults to 0, so a change built with no arguments leaves the mood unchanged.
     */
    data class MoodChange(
        val happiness: Float = 0f,
        val energy: Float = 0f,
        val stress: Float = 0f,
        val affection: Float = 0f,
        val confidence: Float = 0f,
        val curiosity: Float = 0f
    )
}
