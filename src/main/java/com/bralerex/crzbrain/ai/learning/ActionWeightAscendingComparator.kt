/*
 * Orders map entries by their ActionWeight weight, smallest first; each element is cast, so it
 * must be an entry with an ActionWeight value.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

internal class ActionWeightAscendingComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues(
        (a as Map.Entry<String, ReinforcementLearning.ActionWeight>).value.weight,
        (b as Map.Entry<String, ReinforcementLearning.ActionWeight>).value.weight
    )
}
