package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena vínculos entre conceptos de menor a mayor fuerza
 */
class IntelligenceEvolutionLinkConceptsComparator1<T> : Comparator<Map.Entry<String, Float>> {
    /**
     * Sorts ascending by link strength, and equal strengths compare as equal.
     */
    override fun compare(
        p0: Map.Entry<String, Float>,
        p1: Map.Entry<String, Float>
    ) = compareValues(
        p0.value,
        p1.value
    )
}
