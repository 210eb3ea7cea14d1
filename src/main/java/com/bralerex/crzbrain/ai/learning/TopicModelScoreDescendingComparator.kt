/*
 * Orders map entries by their Float value, highest first; a value that is not a Float fails the
 * cast.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class TopicModelScoreDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as Map.Entry<*, *>).value as Float }
}
