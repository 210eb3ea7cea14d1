package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

/**
 * Orders action weight entries by weight descending, so the highest weights come first.
 */
internal class ActionWeightDescendingComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues(
        (b as Map.Entry<String, ReinforcementLearning.ActionWeight>).value.weight,
        (a as Map.Entry<String, ReinforcementLearning.ActionWeight>).value.weight
    )
}
