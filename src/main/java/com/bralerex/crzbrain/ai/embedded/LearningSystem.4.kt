package com.bralerex.crzbrain.ai.embedded

// Nested data holders for learned terms, conversation patterns, battle statistics and move statistics.
class LearningSystem {

    /**
     * Starts at frequency 1 because a term is only created when first seen. lastUsedByPokemon
     * stays 0 until a Pokemon says it.
     */
    data class LearnedTerm(
        val term: String,
        var frequency: Int = 1,
        var lastUsed: Long = System.currentTimeMillis(),
        var lastUsedByPokemon: Long = 0L, // Last time a Pokemon used this word
        var contexts: MutableSet<String> = mutableSetOf(),
        var isExpression: Boolean = false
    )

    data class ConversationPattern(
        val trigger: String,
        val context: String,
        val response: String,
        var occurrences: Int = 1,
        val wasPositive: Boolean = true
    )

    /**
     * EnemyStats is used here but never declared in this class, so it has to come from elsewhere
     * in the package for this to compile.
     */
    data class BattleLearningStats(
        var totalBattles: Int = 0,
        var wins: Int = 0,
        var losses: Int = 0,
        val moveEffectiveness: MutableMap<String, MoveStats> = mutableMapOf(),
        val enemyEncounters: MutableMap<String, EnemyStats> = mutableMapOf(),
        var preferredStrategy: String = "balanced"
    )

    /**
     * Counters only go up. A rate such as timesEffective / timesUsed needs a zero check first.
     */
    data class MoveStats(
        var timesUsed: Int = 0,
        var timesEffective: Int = 0,
        var timesCritical: Int = 0,
        var timesMissed: Int = 0
    )

}
