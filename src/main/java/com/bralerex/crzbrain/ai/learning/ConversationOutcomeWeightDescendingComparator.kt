/*
 * Orders ConversationalPattern elements by successRate times frequency, highest first.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class ConversationOutcomeWeightDescendingComparator<T> : Comparator<T> {
    /**
     * Swapping a and b reverses the order, so 0.5 × 4 = 2.0 sorts before 0.9 × 2 = 1.8.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) {
        val c = it as AdvancedPatternMining.ConversationalPattern
        c.successRate * c.frequency
    }
}
