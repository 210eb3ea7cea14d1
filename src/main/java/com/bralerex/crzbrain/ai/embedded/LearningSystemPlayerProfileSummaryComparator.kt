package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena entradas del perfil del jugador por conteo descendente
 */
class LearningSystemPlayerProfileSummaryComparator<T>: Comparator<Map.Entry<String, Int>> {
    /**
     * Comparing p1 before p0 puts the largest count first.
     */
    override fun compare(
        p0: Map.Entry<String, Int>,
        p1: Map.Entry<String, Int>
    ) = compareValues(
        p1.value, // Mayor número primero
        p0.value
    )
}
