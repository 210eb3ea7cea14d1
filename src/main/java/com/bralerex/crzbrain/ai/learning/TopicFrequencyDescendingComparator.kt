/*
 * Orders Topic elements by frequency, highest first, because the arguments are swapped.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class TopicFrequencyDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as AdvancedPatternMining.Topic).frequency }
}
