package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Intelligence Evolution System
 * Enhanced reasoning and inference capabilities
 */
class IntelligenceEvolution {

    enum class InferenceType {
        DEDUCTIVE,    // Logico (se... allora)
        INDUCTIVE,    // Pattern-based (vedo simili, inferisco)
        ABDUCTIVE,    // Best explanation (questa spiega meglio)
        ANALOGICAL,   // Analogia (come X, allora Y)
        PREDICTIVE    // Previsione intelligente
    }

    companion object {
        private val madeInferences = ConcurrentHashMap<String, MutableList<Inference>>()
    }

    /**
     * Facciamo un'inferenza intelligente
     */
    fun makeInference(pokemonId: String, observation: String): Inference? {
        // The profile lookup's result is unused; the call is kept only for what getProfile does
        // itself.
        getProfile(pokemonId)
        val engine = getReasoning(pokemonId)
        val kb = getKnowledge(pokemonId)

        // Scegliamo il tipo di ragionamento basato sull'abilità
        val availableAbilities = listOf(
            InferenceType.DEDUCTIVE to engine.deductiveAbility,
            InferenceType.INDUCTIVE to engine.inductiveAbility,
            InferenceType.ANALOGICAL to engine.analogicalAbility,
            InferenceType.ABDUCTIVE to engine.abductiveAbility,
            InferenceType.PREDICTIVE to 0.15f
        )

        // Scelta weighted basata sulle abilità
        val totalAbility = availableAbilities.sumOf { it.second.toDouble() }.toFloat()
        // rand falls in [0, totalAbility); the first entry whose running sum exceeds it wins, so
        // each type's chance is its ability over the total. Example: abilities 0.3, 0.2, 0.1, 0.25
        // plus 0.15 give a total of 1.0, so a rand of 0.55 picks ANALOGICAL.
        val rand = Random.nextFloat() * totalAbility
        var cumulative = 0f

        // Stays PREDICTIVE if the loop never breaks, which covers float rounding at the top of the
        // range.
        var chosenType = InferenceType.PREDICTIVE
        for ((type, ability) in availableAbilities) {
            cumulative += ability
            if (rand < cumulative) {
                chosenType = type
                break
            }
        }

        // Generiamo l'inferenza
        val conclusion = when (chosenType) {
            InferenceType.DEDUCTIVE -> makeDeductiveInference(kb, observation)
            InferenceType.INDUCTIVE -> makeInductiveInference(kb, observation)
            InferenceType.ANALOGICAL -> makeAnalogicalInference(pokemonId, observation)
            InferenceType.ABDUCTIVE -> makeAbductiveInference(kb, observation)
            InferenceType.PREDICTIVE -> makePredictiveInference(pokemonId, observation)
        }

        if (conclusion != null) {
            val inference = Inference(observation, conclusion, chosenType)

            val inferences = madeInferences.getOrPut(pokemonId) { mutableListOf() }
            inferences.add(inference)
            // Teniamo al massimo 200 inferenze per Pokémon
            val currentInferences = madeInferences[pokemonId]
            // The list is trimmed by one entry per add, so it holds at most 200 inferences per
            // Pokémon and drops the oldest first. The list is a plain mutable list shared through
            // the concurrent map, so concurrent callers for the same id are not serialized here.
            if (currentInferences != null && currentInferences.size > 200) {
                currentInferences.removeAt(0)
            }

            return inference
        }

        return null
    }

    /**
     * Inferenza deduttiva (se-allora)
     */
    private fun makeDeductiveInference(kb: KnowledgeBase, observation: String): String? {
        val obsLower = observation.lowercase()
        // Only words longer than two characters are kept, which drops short fillers and the empty
        // strings left between adjacent separators.
        val obsWords = obsLower.split(" ", ",", ".", "!", "?").filter { it.length > 2 }.toSet()

        // Cerca regole che si applicano
        val applicableRule = kb.rules.find { rule ->
            obsLower.contains(rule.condition.lowercase()) && rule.confidence > 0.5f
        }

        // A rule whose whole condition appears as a substring of the observation takes priority
        // over word-overlap matching; the first such rule in list order wins.
        if (applicableRule != null) {
            return applicableRule.consequence
        }

        // Inferenza generica basata su pattern
        val matchingRules = kb.rules
            .filter { it.confidence > 0.5f && obsWords.intersect(it.condition.lowercase().split(" ", ",", ".").filter { w -> w.length > 2 }.toSet()).size >= 2 }
            .maxByOrNull { rule ->
                val ruleWords = rule.condition.lowercase().split(" ", ",", ".").filter { it.length > 2 }.toSet()
                (obsWords.intersect(ruleWords).size)
            }

        // The fallback needs at least two shared words with a rule condition above 0.5 confidence;
        // among several, the one with the most shared words is returned.
        return if (matchingRules != null) matchingRules.consequence else null
    }

    /**
     * Inferenza induttiva (pattern-based)
     */
    private fun makeInductiveInference(kb: KnowledgeBase, observation: String): String? {
        val obsLower = observation.lowercase()
        val obsWords = obsLower.split(" ", ",", ".", "!", "?").filter { it.length > 2 }

        // Troviamo il pattern che meglio corrisponde
        val bestCategory = kb.categories.maxByOrNull { (_, examples) ->
            val matches = examples.count { example ->
                obsWords.any { word -> example.lowercase().contains(word) }
            }
            // Each example counts once if any observation word appears inside it, so a category
            // with zero matches can still be the maximum.
            matches
        }

        // La categoria vale solo se almeno un esempio corrisponde
        val category = bestCategory?.let { (key, examples) ->
            if (examples.any { example -> obsWords.any { word -> example.lowercase().contains(word) } }) key else null
        }

        // Categories not listed here yield no inference, and neither does a missing category.
        when (category) {
            "play_related" -> return Lang.t("Giocare rende tutto migliore!", "Playing makes everything better!")
            "food_related" -> return Lang.t("Il cibo è sempre un buon argomento!", "Food is always a good topic!")
            "praise" -> return Lang.t("Sento positività! Questo mi rende contento.", "I feel positivity! This makes me happy.")
            "criticism" -> return Lang.t("Hmm... forse posso fare meglio.", "Hmm... maybe I can do better.")
            "affection" -> return Lang.t("Sento un legame forte con il trainer!", "I feel a strong bond with my trainer!")
            "battle_related" -> return Lang.t("Questo mi fa pensare alle battaglie che ho vissuto.", "This reminds me of the battles I've been through.")
            "rest_related" -> return Lang.t("Anche il riposo è importante per crescere.", "Rest is also important for growing.")
            "greetings" -> return Lang.t("I saluti creano legami.", "Greetings create bonds.")
        }

        return null
    }

}
