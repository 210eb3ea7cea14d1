package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena asociaciones de menor a mayor peso
 */
class LearningSystemLearnAssociationComparator<T> : Comparator<Map.Entry<String, Float>> {
    /**
     * Sorts ascending, so the lowest weight comes first.
     */
    override fun compare(
        p0: Map.Entry<String, Float>,
        p1: Map.Entry<String, Float>
    ) = compareValues<Float>(
        p0.value,
        p1.value
    )
}
