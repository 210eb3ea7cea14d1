/*
 * Orders Pair elements by their Float second component, smallest first; any other element fails
 * the cast.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class ContributeKnowledgeScoreAscendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(a, b) { (it as Pair<*, *>).second as Float }
}
