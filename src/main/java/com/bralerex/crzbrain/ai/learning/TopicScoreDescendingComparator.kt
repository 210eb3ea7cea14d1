/*
 * Orders Pair elements by their Float second component, highest first, by passing b before a.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class TopicScoreDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as Pair<*, *>).second as Float }
}
