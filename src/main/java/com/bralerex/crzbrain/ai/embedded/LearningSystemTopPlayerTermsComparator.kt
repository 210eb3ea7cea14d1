package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena términos del jugador de mayor a menor puntuación, considerando recencia
 */
class LearningSystemTopPlayerTermsComparator<T>(
    private val now: Long
) : Comparator<LearningSystem.LearnedTerm> {

    /**
     * The clock is fixed per instance, so every comparison within one sort uses the same time. For
     * example, frequency 3 on an expression two days old scores 3 + 1.5 - 0.1 = 4.4. If a Pokémon
     * used it a minute ago, it drops to -0.6.
     */
    override fun compare(a: LearningSystem.LearnedTerm, b: LearningSystem.LearnedTerm): Int {
        // Priorizar términos más frecuentes y expresiones, restando por antigüedad
        // y penalizando los que un Pokémon usó en los últimos 5 minutos

        val aScore = a.frequency +
                (if (a.isExpression) 1.5f else 0f) -
                (now - a.lastUsed) / (1000f * 60 * 60 * 24) * 0.05f +
                // Penalización por uso reciente de un Pokémon
                (if (a.lastUsedByPokemon > 0 && now - a.lastUsedByPokemon < 5 * 60 * 1000)
                    -5f
                else 0f)

        val bScore = b.frequency +
                (if (b.isExpression) 1.5f else 0f) -
                (now - b.lastUsed) / (1000f * 60 * 60 * 24) * 0.05f +
                (if (b.lastUsedByPokemon > 0 && now - b.lastUsedByPokemon < 5 * 60 * 1000)
                    -5f
                else 0f)

        // Passing b first gives highest score first.
        return compareValues(bScore, aScore)
    }
}
