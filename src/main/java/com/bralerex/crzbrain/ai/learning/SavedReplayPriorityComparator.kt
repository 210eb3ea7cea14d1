package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

/**
 * Orders saved experiences by priority, highest first, the same as the replay buffer order.
 */
internal class SavedReplayPriorityComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues(
        (b as ReinforcementLearning.ReplayExperience).priority,
        (a as ReinforcementLearning.ReplayExperience).priority
    )
}
