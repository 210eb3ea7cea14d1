package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.ln
import kotlin.math.max
import kotlin.random.Random

/**
 * Sistema di Evoluzione Dinamica dell'Intelligenza CRZ
 *
 * L'intelligenza del Pokemon CRESCE e EVOLVE nel tempo basandosi su:
 * - Esperienze accumulate
 * - Conoscenza consolidata
 * - Successo nell'apprendimento
 */
class IntelligenceEvolution {

    companion object {
        private const val MAX_RULES = 100

        // Thread-safe pattern storage
        private val recognizedPatterns = ConcurrentHashMap<String, List<RecognizedPattern>>()
    }

    /**
     * Tipi di inferenza
     */
    enum class InferenceType {
        DEDUCTIVE,
        INDUCTIVE,
        ABDUCTIVE,
        ANALOGICAL,
        PREDICTIVE
    }

    private fun makeAnalogicalInference(pokemonId: String, observation: String): String? {
        val associations = getAssociations(pokemonId)

        // Trova la parola con più associazioni
        val observWords = observation.lowercase().split(" ").filter { it.length > 2 }

        // Only a word with at least one association can win, and a tie keeps the earliest word in
        // the observation.
        var bestWord: String? = null
        var maxAssociations = 0
        observWords.forEach { word ->
            val conceptAssociations = associations.associations[word]?.size ?: 0
            if (conceptAssociations > maxAssociations) {
                maxAssociations = conceptAssociations
                bestWord = word
            }
        }

        return bestWord?.let { concept ->
            val analogy = associations.associations[concept]?.entries?.maxByOrNull { it.value }?.key

            analogy?.let {
                Lang.t("Questo mi ricorda $it", "This reminds me of $it")
            }
        }
    }

    /**
     * Inferenza abduttiva - ipotesi migliore
     */

    private fun makeAbductiveInference(knowledge: KnowledgeBase, observation: String): String? {
        // Trova la spiegazione migliore tra le regole conosciute
        val lowerObs = observation.lowercase()

        if (lowerObs.contains("perché") || lowerObs.contains("why")) {
            // Cerca regole che potrebbero spiegare
            val reasonRules = knowledge.rules.filter { it.confidence > 0.6f }
            // One qualifying rule is picked at random, so repeated calls with the same observation
            // can give different explanations.
            val bestRule = reasonRules.randomOrNull()

            return bestRule?.let {
                Lang.t("Forse è perché ${it.condition}", "Maybe it's because ${it.condition}")
            }
        }

        // Ipotesi su eventi anomali
        if (lowerObs.contains("strano") || lowerObs.contains("weird") || lowerObs.contains("strange")) {
            return Lang.t("Potrebbe essere qualcosa di nuovo da imparare!", "This could be something new to learn!")
        }

        return null
    }

    /**
     * Inferenza predittiva
     */

    private fun makePredictiveInference(pokemonId: String, observation: String): String? {
        // Usa pattern per prevedere cosa succederà
        val patterns = recognizedPatterns[pokemonId] ?: return null

        // Only patterns seen more than 3 times with usefulness above 0.3 count. If none qualify,
        // the result is null.
        val relevantPattern = patterns
            .filter { it.usefulness > 0.3f && it.occurrences > 3 }
            .randomOrNull()

        return relevantPattern?.let {
            Lang.t("Basandomi su ${it.patternType}, prevedo che...", "Based on ${it.patternType}, I predict that...")
        }
    }

    /**
     * VALIDA INFERENZA
     * Impara se una deduzione era corretta
     */
    fun validateInference(pokemonId: String, inference: Inference, wasCorrect: Boolean) {
        inference.wasCorrect = wasCorrect

        val stats = getStats(pokemonId)
        val reasoning = getReasoning(pokemonId)

        if (wasCorrect) {
            stats.correctInferences++
            reasoning.successfulReasoning.add(inference.conclusion)
            // Only the most recent 50 correct conclusions are kept, with the oldest dropped first.
            if (reasoning.successfulReasoning.size > 50) {
                reasoning.successfulReasoning.removeAt(0)
            }

            // Migliora capacità del tipo di ragionamento usato
            when (inference.type) {
                InferenceType.DEDUCTIVE   -> reasoning.deductiveAbility += 0.02f
                InferenceType.INDUCTIVE   -> reasoning.inductiveAbility += 0.02f
                InferenceType.ANALOGICAL  -> reasoning.analogicalAbility += 0.02f
                InferenceType.ABDUCTIVE   -> reasoning.abductiveAbility += 0.02f
                // A correct prediction counts toward the profile instead of a reasoning ability,
                // and a wrong one changes nothing beyond the global counter.
                InferenceType.PREDICTIVE  -> {
                    val profile = getProfile(pokemonId)
                    profile.successfulPredictions++
                }
            }
        } else {
            stats.incorrectInferences++

            // Riduci confidenza nel tipo di ragionamento
            when (inference.type) {
                // Failures lower an ability by only a quarter of a success's raise, with a floor
                // of 0.1. Successes add 0.02 with no upper cap here.
                InferenceType.DEDUCTIVE   -> reasoning.deductiveAbility = (reasoning.deductiveAbility - 0.005f).coerceAtLeast(0.1f)
                InferenceType.INDUCTIVE   -> reasoning.inductiveAbility = (reasoning.inductiveAbility - 0.005f).coerceAtLeast(0.1f)
                InferenceType.ANALOGICAL  -> reasoning.analogicalAbility = (reasoning.analogicalAbility - 0.005f).coerceAtLeast(0.1f)
                InferenceType.ABDUCTIVE   -> reasoning.abductiveAbility = (reasoning.abductiveAbility - 0.005f).coerceAtLeast(0.1f)
                else -> { }
            }
        }
    }

    /**
     * DEDUCE REGOLA
     * Crea una nuova regola dall'osservazione
     */
    fun deduceRule(pokemonId: String, condition: String, consequence: String, initialConfidence: Float = 0.5f) {
        val knowledge = getKnowledge(pokemonId)
        val profile = getProfile(pokemonId)

        // Solo chi ha pensiero astratto sviluppato può creare regole
        if (Random.nextFloat() > profile.abstractThinking) return

        // Check se già esiste una regola simile
        val existing = knowledge.rules.find {
            it.condition == condition && it.consequence == consequence
        }

        // An exact duplicate of condition and consequence is reinforced instead of stored twice.
        // Confidence rises by 0.1 per repeat up to 1.
        if (existing != null) {
            existing.timesValidated++
            existing.confidence = (existing.confidence + 0.1f).coerceAtMost(1f)
        } else if (knowledge.rules.size < MAX_RULES) {
            knowledge.rules.add(Rule(condition, consequence, initialConfidence))

            val stats = getStats(pokemonId)
            stats.rulesDeduced++
        }
    }

    /**
     * VERIFICA EVOLUZIONE INTELLIGENZA
     * Controlla se il Pokemon dovrebbe evolvere
     */
    private fun checkIntelligenceEvolution(pokemonId: String) {
        val profile = getProfile(pokemonId)
        val stats = getStats(pokemonId)
        val knowledge = getKnowledge(pokemonId)

        // Calcola "intelligence score" basato su multipli fattori
        val experienceScore = ln(profile.totalExperiences.toFloat() + 1) / ln(1000.0f)
        val knowledgeScore = ln(knowledge.totalKnowledge.toFloat() + 1) / ln(500.0f)
        val successRate = if (stats.totalInteractions > 0) {
            stats.successfulLearning.toFloat() / stats.totalInteractions
        } else 0f

        val intelligenceScore = (experienceScore + knowledgeScore + successRate) / 3f

        // Determina nuovo stadio
        val newStage = (intelligenceScore * 10).toInt().coerceIn(1, 10)

        // The stage only ever moves up here, so a falling score never lowers a reached stage.
        if (newStage > profile.evolutionStage) {
            evolveIntelligence(pokemonId, newStage)
        }

        // Aggiorna QI
        updateIQ(pokemonId)
    }

    /**
     * EVOLVE INTELLIGENZA
     * Il Pokemon migliora le sue capacità cognitive
     */
    private fun evolveIntelligence(pokemonId: String, newStage: Int) {
        val profile = getProfile(pokemonId)
        val oldStage = profile.evolutionStage

        profile.evolutionStage = newStage
        profile.lastEvolution = System.currentTimeMillis()

        // Migliora tutte le capacità
        val improvement = (newStage - oldStage) * 0.05f

        profile.learningSpeed = (profile.learningSpeed + improvement).coerceAtMost(3f)
        profile.memoryRetention = (profile.memoryRetention + improvement).coerceAtMost(0.99f)
        profile.patternRecognition = (profile.patternRecognition + improvement).coerceAtMost(0.95f)
        profile.abstractThinking = (profile.abstractThinking + improvement).coerceAtMost(0.9f)
        profile.problemSolving = (profile.problemSolving + improvement).coerceAtMost(0.9f)
        profile.creativity = (profile.creativity + improvement).coerceAtMost(0.9f)
        profile.emotionalIntelligence = (profile.emotionalIntelligence + improvement).coerceAtMost(0.95f)
        profile.socialIntelligence = (profile.socialIntelligence + improvement).coerceAtMost(0.95f)
    }

    /**
     * AGGIORNA QI
     */
    private fun updateIQ(pokemonId: String) {
        val profile = getProfile(pokemonId)
        getStats(pokemonId)
        val knowledge = getKnowledge(pokemonId)
        val reasoning = getReasoning(pokemonId)

        // The log keeps growth slow: 100 knowledge items add about 23 points.
        val knowledgeScore = ln(knowledge.totalKnowledge.toFloat() + 1) * 5
        val reasoningScore = (reasoning.deductiveAbility + reasoning.inductiveAbility +
                             reasoning.analogicalAbility + reasoning.abductiveAbility) * 25
        val experienceScore = ln(profile.totalExperiences.toFloat() + 1) * 3
        val patternScore = profile.patternRecognition * 30
        val abstractScore = profile.abstractThinking * 20
        val evolutionBonus = profile.evolutionStage * 5

        val calculatedIQ = 50 + knowledgeScore + reasoningScore + experienceScore +
                          patternScore + abstractScore + evolutionBonus

        // Media mobile per stabilità
        profile.iq = (profile.iq * 0.9f + calculatedIQ * 0.1f).coerceIn(30f, 200f)
    }

    /**
     * MIGLIORA RAGIONAMENTO
     */
    private fun improveReasoning(pokemonId: String, amount: Float) {
        val reasoning = getReasoning(pokemonId)
        val profile = getProfile(pokemonId)

        // The amount is multiplied by learningSpeed, which can reach 3. Each ability has its own
        // ceiling, with abductive the lowest at 0.85.
        reasoning.deductiveAbility = (reasoning.deductiveAbility + amount * profile.learningSpeed).coerceAtMost(0.95f)
        reasoning.inductiveAbility = (reasoning.inductiveAbility + amount * profile.learningSpeed).coerceAtMost(0.95f)
        reasoning.analogicalAbility = (reasoning.analogicalAbility + amount * profile.learningSpeed).coerceAtMost(0.9f)
        reasoning.abductiveAbility = (reasoning.abductiveAbility + amount * profile.learningSpeed).coerceAtMost(0.85f)
    }

    /**
     * IMPARA DAGLI ERRORI
     */
    private fun learnFromMistake(pokemonId: String, playerMessage: String, badResponse: String) {
        getProfile(pokemonId)
        val knowledge = getKnowledge(pokemonId)

        // Cataloga l'errore
        val mistakeKey = "mistake:${playerMessage.take(30)}"
        knowledge.facts[mistakeKey] = Fact(
            subject = "mistake",
            predicate = "bad_response_to",
            `object` = badResponse.take(50),
            confidence = 0.8f
        )

        // Deduce regola generale: NON dire questo quando...
        deduceRule(
            pokemonId,
            "messaggio simile a: ${playerMessage.take(30)}",
            "evitare risposta tipo: ${badResponse.take(30)}",
            0.7f
        )
    }

    /**
     * UPDATE ADAPTIVE LEARNING RATE
     * Il Pokemon impara META-APPRENDIMENTO: impara a imparare meglio
     */
    private fun updateAdaptiveLearningRate(pokemonId: String) {
        val stats = getStats(pokemonId)
        val profile = getProfile(pokemonId)

        val recentResults = stats.recentResults
        // With fewer than 10 results, the rate would be too noisy, so nothing is adjusted.
        if (recentResults.size < 10) return

        val successRate = recentResults.count { it }.toFloat() / recentResults.size

        stats.learningRate = when {
            // The rate moves by 5% per call and stays within 0.5..2.0 once it has been adjusted.
            successRate > 0.8f -> (stats.learningRate * 1.05f).coerceAtMost(2.0f)  // Accelera se va bene
            successRate < 0.5f -> (stats.learningRate * 0.95f).coerceAtLeast(0.5f) // Rallenta se va male
            else -> stats.learningRate
        }

        // Applica al learning speed generale
        profile.learningSpeed = max(profile.learningSpeed, stats.learningRate).coerceAtMost(3.0f)
    }

    /**
     * GENERA COMMENTO INTELLIGENTE
     * Produce insight e osservazioni intelligenti
     */
    fun generateIntelligentComment(pokemonId: String, context: Map<String, Any>): String? {
        val profile = getProfile(pokemonId)

        // Probabilità basata su intelligenza evolutiva
        val commentChance = (profile.iq / 200f) * (profile.evolutionStage / 10f)
        if (Random.nextFloat() > commentChance) return null

        // Scegli tipo di commento basato su livello
        return when {
            profile.evolutionStage >= 8 -> generatePhilosophicalInsight(pokemonId)
            profile.evolutionStage >= 6 -> generateAnalyticalObservation(pokemonId, context)
            profile.evolutionStage >= 4 -> generatePatternBasedComment(pokemonId)
            profile.evolutionStage >= 2 -> generateLearningComment(pokemonId)
            else -> null
        }
    }

    /**
     * GENERA INSIGHT FILOSOFICO (Livello 8+)
     */
    private fun generatePhilosophicalInsight(pokemonId: String): String? {
        val knowledge = getKnowledge(pokemonId)

        // Scegli concetto ben compreso
        val understoodConcepts = knowledge.concepts.values.filter { it.understanding > 0.7f }

        // This guard is needed because random() throws on an empty list.
        if (understoodConcepts.isEmpty()) return null

        val concept = understoodConcepts.random()

        return Lang.tList(
            listOf(
                "Riflettendo su '${concept.name}', capisco sempre di più...",
                "La mia comprensione di '${concept.name}' si approfondisce ogni giorno.",
                "È affascinante come '${concept.name}' si colleghi a tutto.",
                "Ho meditato a lungo su '${concept.name}' e ho raggiunto nuove conclusioni."
            ),
            listOf(
                "Reflecting on '${concept.name}', I understand more and more...",
                "My understanding of '${concept.name}' deepens every day.",
                "It's fascinating how '${concept.name}' connects to everything.",
                "I've thought deeply about '${concept.name}' and reached new conclusions."
            )
        ).random()
    }

}
