package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

/**
 * Orders policy map entries by totalTrials ascending, so the least-tried policies come first.
 */
internal class PolicyTrialsAscendingComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int = compareValues(
        (a as Map.Entry<String, ReinforcementLearning.ActionPolicy>).value.totalTrials,
        (b as Map.Entry<String, ReinforcementLearning.ActionPolicy>).value.totalTrials
    )
}
