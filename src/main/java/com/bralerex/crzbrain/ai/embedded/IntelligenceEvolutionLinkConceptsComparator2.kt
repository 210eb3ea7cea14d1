/*
 * Orders concept-link entries by Float value, weakest first; keys never affect the order.
 */
package com.bralerex.crzbrain.ai.embedded

class IntelligenceEvolutionLinkConceptsComparator2<T> : Comparator<Map.Entry<String, Float>> {
    override fun compare(
        p0: Map.Entry<String, Float>,
        p1: Map.Entry<String, Float>
    ) = compareValues(
        p0.value,
        p1.value
    )
}
