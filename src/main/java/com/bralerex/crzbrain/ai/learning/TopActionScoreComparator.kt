package com.bralerex.crzbrain.ai.learning

import java.util.Comparator
import java.util.concurrent.ConcurrentHashMap

internal class TopActionScoreComparator<T>(
    private val policies: ConcurrentHashMap<String, ReinforcementLearning.ActionPolicy>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val (ctx, act) = b as Pair<String, String>
        val w = policies[ctx]?.actions?.get(act)
        // Score is weight times successCount, and a missing context or action scores 0; for
        // example, weight 0.5 with 4 successes gives 2.0.
        val scoreB = (w?.weight ?: 0f) * (w?.successCount ?: 0)

        val (ctxA, actA) = a as Pair<String, String>
        val wA = policies[ctxA]?.actions?.get(actA)
        val scoreA = (wA?.weight ?: 0f) * (wA?.successCount ?: 0)

        return compareValues(scoreB, scoreA)
    }
}
