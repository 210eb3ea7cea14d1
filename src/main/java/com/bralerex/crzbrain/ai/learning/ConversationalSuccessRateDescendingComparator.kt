/*
 * Orders ConversationalPattern elements by successRate, highest first, because the arguments are
 * swapped.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class ConversationalSuccessRateDescendingComparator<T> : Comparator<T> {
    /**
     * Elements that are not ConversationalPattern fail the cast and throw.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as AdvancedPatternMining.ConversationalPattern).successRate }
}
