package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena patrones reconocidos de mayor a menor utilidad ponderada
 */
class IntelligenceEvolutionRecognizePatternsComparator<T> :
    Comparator<IntelligenceEvolution.RecognizedPattern> {
    /**
     * Arguments are swapped so the highest usefulness times occurrences sorts first.
     */
    override fun compare(
        p0: IntelligenceEvolution.RecognizedPattern,
        p1: IntelligenceEvolution.RecognizedPattern
    ) = compareValues(
        p1.usefulness * p1.occurrences, // Ponderar por uso y ocurrencia
        p0.usefulness * p0.occurrences
    )
}
