/*
 * Orders WinningStrategy elements by globalConfidence times winRate, highest first.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class PropagationCycleStrategyScoreDescendingComparator<T> : Comparator<T> {
    /**
     * For example, 0.8 × 0.9 = 0.72 sorts ahead of 0.9 × 0.7 = 0.63.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as GlobalKnowledgeNetwork.WinningStrategy).let { s -> s.globalConfidence * s.winRate } }
}
