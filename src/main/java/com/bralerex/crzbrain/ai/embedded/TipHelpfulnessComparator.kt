package com.bralerex.crzbrain.ai.embedded

/**
 * Sorts tips by helpfulness × timesUsed, highest first.
 */
class TipHelpfulnessComparator : Comparator<CollectiveIntelligence.Tip> {
    /**
     * Swapping b and a yields descending order; unused tips score zero.
     */
    override fun compare(a: CollectiveIntelligence.Tip, b: CollectiveIntelligence.Tip) =
        (b.helpfulness * b.timesUsed).compareTo(a.helpfulness * a.timesUsed)
}
