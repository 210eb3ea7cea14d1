package com.bralerex.crzbrain.ai.embedded

/**
 * Sorts strategies by successRate × timesUsed, highest first.
 */
class ImportStrategiesComparator : Comparator<AdaptiveLearning.Strategy> {
    /**
     * Swapping b and a yields descending order, so the highest product sorts first.
     */
    override fun compare(a: AdaptiveLearning.Strategy, b: AdaptiveLearning.Strategy) =
        (b.successRate * b.timesUsed).compareTo(a.successRate * a.timesUsed)
}
