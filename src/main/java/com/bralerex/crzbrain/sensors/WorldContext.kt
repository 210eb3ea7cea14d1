/*
 * Holds a snapshot of the player's surroundings and condition, and renders it as text in two
 * forms: a sectioned multi-line prompt and a single summary line. Every label is passed to t as an
 * Italian and an English variant. Both renderers only read the fields, so they can be called in
 * any order.
 */
package com.bralerex.crzbrain.sensors

import com.bralerex.crzbrain.config.Lang.t

/**
 * Represents the world state around the player.
 */
data class WorldContext(
    val weather: String,
    val timeOfDay: String,
    val biome: String,
    val dimension: String,
    val lightLevel: Int,                      // Brightness at player position
    val nearbyMobs: Map<String, Int>,         // Hostile mob type -> count
    val nearbyAnimals: Map<String, Int>,      // Animal type -> count
    val nearbyVillagers: Int,                 // Number of nearby villagers
    val playerHealth: Float,
    val playerHunger: Int,
    val playerArmor: Int,
    val importantInventory: List<String>,
    val isUnderground: Boolean,
    val isInWater: Boolean,
    val isOnFire: Boolean,
    val nearbyPlayers: List<String>           // Names of other players nearby
) {
    /**
     * Converts the world context into a human-readable prompt string.
     */
    fun toPromptText(): String = buildString {
        // The output has three sections (world, trainer status, nearby entities), each ending with
        // a blank line except the last. The underground, water and fire lines appear only when
        // their flag is true.
        appendLine(t("=== CONTESTO MONDO ===", "=== WORLD CONTEXT ==="))
        appendLine("${t("Meteo", "Weather")}: $weather")
        appendLine("${t("Ora", "Time")}: $timeOfDay")
        appendLine("${t("Bioma", "Biome")}: $biome")
        appendLine("${t("Dimensione", "Dimension")}: $dimension")
        appendLine("${t("Livello luce", "Light level")}: $lightLevel")
        if (isUnderground) appendLine("${t("Posizione", "Position")}: ${t("SOTTOTERRA", "UNDERGROUND")}")
        if (isInWater) appendLine("${t("Stato", "Status")}: ${t("IN ACQUA", "IN WATER")}")
        if (isOnFire) appendLine(t("ATTENZIONE: IL TRAINER E' IN FIAMME!", "WARNING: THE TRAINER IS ON FIRE!"))
        appendLine()

        appendLine(t("=== STATO TRAINER ===", "=== TRAINER STATUS ==="))
        // Health is truncated rather than rounded, so 19.5 prints as 19/20. The /20 denominator is
        // fixed text.
        appendLine("${t("Salute", "Health")}: ${playerHealth.toInt()}/20")
        appendLine("${t("Fame", "Hunger")}: $playerHunger/20")
        appendLine("${t("Armatura", "Armor")}: $playerArmor")
        if (importantInventory.isNotEmpty()) {
            appendLine("${t("Oggetti importanti", "Important items")}: ${importantInventory.joinToString(", ")}")
        }
        appendLine()

        appendLine(t("=== ENTITA' VICINE ===", "=== NEARBY ENTITIES ==="))
        if (nearbyMobs.isNotEmpty()) {
            appendLine("${t("Mob ostili", "Hostile mobs")}:")
            // Entries are listed in the map's own iteration order, one indented line per mob type.
            nearbyMobs.forEach { (mob, count) -> appendLine("  - $mob: $count") }
        } else {
            // The hostile-mob part always prints a line. The animal, villager and player lines are
            // left out entirely when empty or zero.
            appendLine(t("Nessun mob ostile nelle vicinanze", "No hostile mobs nearby"))
        }
        if (nearbyAnimals.isNotEmpty()) {
            appendLine("${t("Animali", "Animals")}:")
            nearbyAnimals.forEach { (animal, count) -> appendLine("  - $animal: $count") }
        }
        if (nearbyVillagers > 0) appendLine("${t("Villici", "Villagers")}: $nearbyVillagers")
        if (nearbyPlayers.isNotEmpty()) {
            appendLine("${t("Altri giocatori", "Other players")}: ${nearbyPlayers.joinToString(", ")}")
        }
    }

    /**
     * Short one-line version of the context.
     */
    fun toCompactText(): String {
        // Each entry is rendered count first, so a map of zombie to 3 gives "3x zombie".
        val threats = if (nearbyMobs.isNotEmpty()) {
            "${t("MINACCE", "THREATS")}: ${nearbyMobs.entries.joinToString(", ") { "${it.value}x ${it.key}" }}"
        } else {
            t("Nessuna minaccia", "No threats")
        }

        val status = buildString {
            if (isOnFire) append("${t("IN FIAMME", "ON FIRE")}! ")
            if (isInWater) append("${t("In acqua", "In water")}. ")
            if (isUnderground) append("${t("Sottoterra", "Underground")}. ")
            // The comparison is strict, so 10.0 health is not flagged, while 9.5 appends "LOW
            // HEALTH (9/20)! ". Hunger is flagged only below 6.
            if (playerHealth < 10) append("${t("SALUTE BASSA", "LOW HEALTH")} (${playerHealth.toInt()}/20)! ")
            if (playerHunger < 6) append("${t("FAME", "HUNGRY")}! ")
        }

        // Every status fragment ends with a space, and an empty status leaves ". " at the end. The
        // trim removes that trailing whitespace.
        return "${t("Meteo", "Weather")}: $weather, ${t("Ora", "Time")}: $timeOfDay, ${t("Bioma", "Biome")}: $biome. $threats. $status".trim()
    }
}
