package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

/**
 * Orders experiences by priority, highest first; a non-ReplayExperience argument throws
 * ClassCastException.
 */
internal class ReplayBufferPriorityComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues(
        (b as ReinforcementLearning.ReplayExperience).priority,
        (a as ReinforcementLearning.ReplayExperience).priority
    )
}
