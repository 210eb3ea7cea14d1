/*
 * Holds a player's surroundings as strings and lists; nearby players, light level 15, not
 * underground and "moderate" temperature apply when omitted.
 */
package com.bralerex.crzbrain.ai

data class WorldContext(
    val biome: String,
    val weather: String,
    val timeOfDay: String,
    val dimension: String,
    val playerName: String,
    val playerUuid: String,
    val nearbyEntities: List<String>,
    val nearbyPlayers: List<String> = emptyList(),
    val lightLevel: Int = 15,
    val isUnderground: Boolean = false,
    val temperature: String = "moderate"
)
