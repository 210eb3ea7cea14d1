/*
 * Ranks concepts by the total of their link weights, smallest first; an empty map totals 0.
 */
package com.bralerex.crzbrain.ai.embedded

class IntelligenceEvolutionLinkConceptsSumComparator<T> :
    Comparator<Map.Entry<String, Map<String, Float>>> {
    override fun compare(
        p0: Map.Entry<String, Map<String, Float>>,
        p1: Map.Entry<String, Map<String, Float>>
    ) = compareValues(
        p0.value.values.sum(),
        p1.value.values.sum()
    )
}
