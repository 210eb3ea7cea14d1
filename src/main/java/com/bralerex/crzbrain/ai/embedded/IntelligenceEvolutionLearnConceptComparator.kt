package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena conceptos de menor a mayor según comprensión por número de encuentros
 */
class IntelligenceEvolutionLearnConceptComparator<T> :
    Comparator<Map.Entry<String, IntelligenceEvolution.Concept>> {
    /**
     * Zero encounters scores 0 whatever the understanding. For example, 0.5 understanding over 4
     * encounters scores 2.0.
     */
    override fun compare(
        p0: Map.Entry<String, IntelligenceEvolution.Concept>,
        p1: Map.Entry<String, IntelligenceEvolution.Concept>
    ) = compareValues(
        p0.value.understanding * p0.value.timesEncountered,
        p1.value.understanding * p1.value.timesEncountered
    )
}
