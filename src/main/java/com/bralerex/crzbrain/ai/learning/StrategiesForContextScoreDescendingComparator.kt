/*
 * Orders WinningStrategy elements by globalConfidence times winRate, highest first.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class StrategiesForContextScoreDescendingComparator<T> : Comparator<T> {
    /**
     * For example, 0.6 × 1.0 = 0.6 sorts ahead of 0.9 × 0.6 = 0.54.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as GlobalKnowledgeNetwork.WinningStrategy).let { s -> s.globalConfidence * s.winRate } }
}
