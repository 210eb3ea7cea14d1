package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

/**
 * Orders tracked actions newest first by timestamp; other element types throw ClassCastException.
 */
internal class TrackedActionTimestampComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues(
        (b as ReinforcementLearning.TrackedAction).timestamp,
        (a as ReinforcementLearning.TrackedAction).timestamp
    )
}
