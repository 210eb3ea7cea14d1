package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

object SmartResponseGenerator {

    // =====================================================================
    // PLAYER TERMINOLOGY INJECTOR
    // =====================================================================

    /**
     * Inietta il terminology del player nelle risposte del pokemon.
     *
     * I termini vengono selezionati dai termini RAW che il player ha usato
     * (top 3 per frequenza), filtrati per contesto.
     */
    private fun injectPlayerTerminology(
        pokemonId: String, trainerId: String, trainerName: String,
        response: String, nature: String, context: String
    ): String {
        // Probabilità adattiva di usare il terminology del player
        val baseProbability = getAdaptiveProbability(pokemonId, "terminology", 0.25f)

        // Prima controlla se il pokemon userebbe questo comportamento
        if (Random.nextFloat() > baseProbability) {
            // Nothing is fetched or marked here, so a skipped roll leaves the learning data
            // untouched.
            return response
        }

        // Ottieni i top 3 termini RAW che il player ha usato (ordinati per frequenza)
        // filtrati per contesto
        val topTerms = LearningSystem.getTopPlayerTerms(pokemonId, trainerId, context, 3)

        // Se abbiamo termini, seleziona il più frequente
        if (topTerms.isNotEmpty()) {
            // Prendi il termine con frequenza più alta
            val selectedTerm = topTerms.first()

            // La probabilità di usare termini cresce con la frequenza (massimo 0.9)
            val contextMultiplier = 0.3f + selectedTerm.frequency * 0.12f
            // With a frequency of 5 the multiplier is 0.3 + 5 * 0.12 = 0.9, so any term used five
            // or more times hits the 0.9 cap; a frequency of 0 still gives 0.3.
            val finalProbability = contextMultiplier.coerceAtMost(0.9f)

            // This second roll is independent of the first, so with the 0.25 default and a capped
            // 0.9 a term is injected on about 0.25 * 0.9 = 22.5% of responses.
            if (Random.nextFloat() <= finalProbability) {
                val modifiedResponse = if (selectedTerm.isExpression) {
                    injectExpression(response, selectedTerm.term, nature)
                } else {
                    injectSingleTerm(response, selectedTerm.term, nature)
                }

                // Segna che il pokemon ha usato questo termine
                LearningSystem.markTermUsedByPokemon(pokemonId, trainerId, selectedTerm.term)

                // The term is marked only when it was actually injected, never when either roll
                // fails.
                return modifiedResponse
            }
        }

        // An empty term list and a failed second roll both return the response unchanged.
        return response
    }

    /**
     * Inietta un'espressione RAW nella risposta, adattata alla nature del pokemon.
     * L'espressione viene USATA COSI' COM'E' nel testo.
     */
    private fun injectExpression(response: String, expression: String, nature: String): String {
        // Capitalizza la prima lettera
        val capitalizedExpr = expression.replaceFirstChar { it.uppercase() }

        // Nature matching ignores case; any nature not listed falls to the else branch with an
        // exclamation.
        return when (nature.lowercase()) {
            "brave", "adamant", "bold" -> "$response $capitalizedExpr!"
            "sassy", "naughty" -> {
                // Sassy and naughty natures pick one of two layouts at random, so the same input
                // can produce different text.
                val style = if (Random.nextBoolean()) "$capitalizedExpr~ $response" else "$response $capitalizedExpr, ovvio."
                style
            }
            "hasty", "naive", "jolly" -> {
                val style = if (Random.nextBoolean()) "$capitalizedExpr! $response" else "$response $capitalizedExpr!"
                style
            }
            "timid", "bashful" -> "$response ...$expression..."
            "mild", "calm", "gentle" -> "$response $capitalizedExpr."
            else -> "$response $capitalizedExpr!"
        }
    }

    /**
     * Inietta un termine RAW singolo nella risposta.
     * Il termine viene USATO COSI' COM'E' nel testo.
     */
    private fun injectSingleTerm(response: String, term: String, nature: String): String {
        // Only the first character is uppercased; the rest of the term keeps the player's casing.
        val capitalizedTerm = term.replaceFirstChar { it.uppercase() }

        return when (nature.lowercase()) {
            "brave", "adamant" -> "$response $capitalizedTerm!"
            "sassy" -> "$response $capitalizedTerm, come dici sempre tu."
            "hasty", "naive", "jolly" -> "$response $capitalizedTerm!"
            "timid", "bashful" -> "$response ...$term."
            "calm", "gentle" -> "$response Come dire... $term."
            else -> "$response $capitalizedTerm!"
        }
    }

}
