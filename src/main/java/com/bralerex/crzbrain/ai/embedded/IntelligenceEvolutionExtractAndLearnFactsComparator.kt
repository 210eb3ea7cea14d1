package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena hechos de menor a mayor según confianza y confirmaciones
 */
class IntelligenceEvolutionExtractAndLearnFactsComparator<T> :
    Comparator<Map.Entry<String, IntelligenceEvolution.Fact>> {
    /**
     * The confirmation bonus is capped at 0.3. For example, confidence 0.8 with 5 confirmations
     * gives 0.56 + 0.3 = 0.86.
     */
    override fun compare(
        p0: Map.Entry<String, IntelligenceEvolution.Fact>,
        p1: Map.Entry<String, IntelligenceEvolution.Fact>
    ) = compareValues(
        p0.value.confidence * 0.7f + (p0.value.timesConfirmed / 10f).coerceAtMost(0.3f), // Mapear a 0-1
        p1.value.confidence * 0.7f + (p1.value.timesConfirmed / 10f).coerceAtMost(0.3f)
    )
}
