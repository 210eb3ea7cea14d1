/*
 * Orders WinningStrategy elements by globalConfidence times winRate, highest first.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class DetailedReport46StrategyScoreDescendingComparator<T> : Comparator<T> {
    /**
     * For example, 1.0 × 0.3 = 0.3 sorts ahead of 0.5 × 0.5 = 0.25.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as GlobalKnowledgeNetwork.WinningStrategy).let { s -> s.globalConfidence * s.winRate } }
}
