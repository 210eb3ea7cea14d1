package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap

/**
 * Sistema di apprendimento dai propri errori e successi.
 * Ogni Pokemon accumula esperienza, crea preferenze,
 * e migliora nel tempo.
 */
class LearningSystem {
    data class Lesson(
        val situation: String,
        val action: String,
        val outcome: String,
        val insight: String,
        val importance: Int,
        val createdAt: Long = System.currentTimeMillis()
    )

    data class TrainerPreference(
        val category: String,
        var preference: String,
        var strength: Float,
        val evidence: MutableList<String> = ArrayList()
    )

    fun getBattleStats(): ConcurrentHashMap<String, BattleLearningStats> = battleStats
    /**
     * Stats live in the companion object, so every LearningSystem instance reads and writes one
     * shared map keyed by pokemonId.
     */
    companion object { private val battleStats = ConcurrentHashMap<String, BattleLearningStats>() }

    fun learnFromBattle(pokemonId: String, pokemonName: String, enemyName: String,
                        enemyTypes: List<String>, won: Boolean, movesUsed: List<String>,
                        wasClose: Boolean, turnsElapsed: Int) {
        // getOrPut creates the entry on first battle, but the ++ updates below are separate
        // read-modify-write steps, not atomic, even on a concurrent map.
        val stats = battleStats.getOrPut(pokemonId) { BattleLearningStats() }

        stats.totalBattles++
        if (won) stats.wins++ else stats.losses++

        val enemyStats = stats.enemyEncounters.getOrPut(enemyName) { EnemyStats() }
        enemyStats.timesEncountered++
        if (won) enemyStats.timesDefeated++ else enemyStats.timesLostTo++

        val lesson = when {
            won && !wasClose -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni",
                "success", Lang.t("Posso battere $enemyName facilmente!", "I can beat $enemyName easily!"),
                5
            )
            won && wasClose -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni", "success",
                Lang.t("$enemyName e' un avversario tosto, ma ce la faccio.", "$enemyName is a tough opponent, but I can handle it."),
                7
            )
            !won && wasClose -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni", "failure",
                Lang.t("Quasi battuto $enemyName... devo migliorare un po'.", "Almost beat $enemyName... I need to improve a bit."),
                7
            )
            else -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni", "failure",
                Lang.t("$enemyName e' troppo forte per me... per ora.", "$enemyName is too strong for me... for now."),
                5
            )
        }
        addLesson(pokemonId, lesson)

        // On a win every move used counts as effective, so a move used twice in one battle is
        // counted twice.
        for (move in movesUsed) {
            val moveStats = stats.moveEffectiveness.getOrPut(move) { MoveStats() }
            moveStats.timesUsed++
            if (won) moveStats.timesEffective++
        }

        updatePreferredStrategy(pokemonId, turnsElapsed, won)

        // On a win, every enemy type is added to knownWeaknesses, even if the moves that won did
        // not target it.
        if (won) enemyTypes.forEach { enemyStats.knownWeaknesses.add(it) }

        // Runs last, after all counters, the lesson and the strategy are updated.
        markDirty()
    }

}
