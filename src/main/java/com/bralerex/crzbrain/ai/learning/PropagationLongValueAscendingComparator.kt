/*
 * Orders map entries by their Long value, smallest first, for example 3 before 10.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class PropagationLongValueAscendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(a, b) { (it as Map.Entry<*, *>).value as Long }
}
