package com.bralerex.crzbrain.ai.embedded

/**
 * Sorts shared memories by significance, highest first.
 */
class SharedMemorySignificanceComparator : Comparator<CollectiveIntelligence.SharedMemory> {
    /**
     * Ties keep their input order when used with a stable sort.
     */
    override fun compare(
        a: CollectiveIntelligence.SharedMemory,
        b: CollectiveIntelligence.SharedMemory
    ): Int = b.significance.compareTo(a.significance) // reversed for descending
}
