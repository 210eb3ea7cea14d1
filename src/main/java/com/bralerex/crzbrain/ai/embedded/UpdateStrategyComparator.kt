package com.bralerex.crzbrain.ai.embedded

/**
 * Sorts strategies by relevance, highest first. Captures a fixed
 * timestamp for consistent relevance scoring within a single comparison pass.
 */
class UpdateStrategyComparator(private val now: Long) : Comparator<AdaptiveLearning.Strategy> {
    /**
     * Every score in one sort uses the same captured now, so the ordering stays consistent.
     */
    override fun compare(a: AdaptiveLearning.Strategy, b: AdaptiveLearning.Strategy): Int {
        fun relevanceScore(s: AdaptiveLearning.Strategy): Float {
            // Milliseconds converted to fractional days; the float divisor keeps partial days.
            val ageDays = (now - s.learnedAt) / (1000 * 60 * 60 * 24f)
            // Example: two days old gives 1/3; learned at now gives 1.
            val recencyBonus = 1.0f / (1.0f + ageDays)
            // The weight runs from 0.7 toward 1.0, e.g. 0.8 at two days old.
            return s.successRate * s.timesUsed * (0.7f + 0.3f * recencyBonus)
        }
        return relevanceScore(b).compareTo(relevanceScore(a))
    }
}
