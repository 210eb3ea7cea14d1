package com.bralerex.crzbrain.ai.embedded

/**
 * Agrupa comportamientos del entrenador por su propio valor
 */
class LearningSystemTrainerBehaviorGrouping(
    private val source: Iterable<String>
) : Grouping<String, String> {
    /**
     * Each call starts a fresh iteration over source.
     */
    override fun sourceIterator(): Iterator<String> {
        return source.iterator()
    }

    /**
     * The element is its own key, so identical strings fall into one group.
     */
    override fun keyOf(
        element: String
    ) = element
}
