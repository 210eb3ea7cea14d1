/*
 * Bundles the situation around a response (trainer, optional target, time, weather, biome, health,
 * friendship, mood, interaction and recent memories) into one immutable value, with every field
 * defaulted so callers set only what they know.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.mood.Mood

/**
 * The default trainer name comes from Lang.t with an Italian and an English form, and it is
 * evaluated again for each instance built without one.
 */
data class ResponseContext(
    val trainerName: String = Lang.t("Allenatore", "Trainer"),
    val targetName: String? = null,
    val level: Int = 1,
    val evolutionTarget: String? = null,
    val timeOfDay: String = "morning",
    val weather: String = "clear",
    val biome: String = "plains",
    val healthStatus: String = "full",
    val friendshipLevel: String = "medium",
    val mood: Mood? = null,
    val interactionWith: String? = null,
    val interactionType: InteractionType = InteractionType.NONE,
    val recentMemories: List<String> = emptyList(),
    val pokemonTypes: List<String> = emptyList()
)
