package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object IntelligenceEvolution {

    private val intelligenceLevel = ConcurrentHashMap<String, IntelligenceProfile>()
    private val knowledgeBase = ConcurrentHashMap<String, KnowledgeBase>()
    private val associativeMemory = ConcurrentHashMap<String, AssociativeNetwork>()
    private val reasoningAbility = ConcurrentHashMap<String, ReasoningEngine>()
    private val recognizedPatterns = ConcurrentHashMap<String, List<RecognizedPattern>>()
    private val madeInferences = ConcurrentHashMap<String, List<Inference>>()
    private val learningStats = ConcurrentHashMap<String, LearningStatistics>()

    // ========== ANALYTICAL RESPONSES ==========

    private fun generateAnalyticalObservation(
        pokemonId: String,
        context: Map<String, Any>
    ): String? {
        // A missing entry and an entry with no pattern above 0.5 usefulness both yield null.
        val observations = recognizedPatterns[pokemonId]?.filter {
            it.usefulness > 0.5f
        } ?: return null

        if (observations.isEmpty()) return null

        // Picks one pattern at random, then one phrasing at random, so repeated calls vary on two
        // levels.
        val pattern = observations.random()

        return Lang.tList(
            listOf(
                "Ho notato un pattern: ${pattern.patternType}. Interessante!",
                "Analizzo la situazione: ${pattern.description}.",
                "I miei dati suggeriscono: ${pattern.patternType}.",
                "Osservazione: questo corrisponde al pattern '${pattern.patternType}'."
            ),
            listOf(
                "I noticed a pattern: ${pattern.patternType}. Interesting!",
                "Analyzing the situation: ${pattern.description}.",
                "My data suggests: ${pattern.patternType}.",
                "Observation: this matches the pattern '${pattern.patternType}'."
            )
        ).random()
    }

    private fun generatePatternBasedComment(pokemonId: String): String? {
        val stats = getStats(pokemonId)

        // Needs at least 6 discovered patterns before commenting; the count is interpolated into
        // only one of the four phrasings.
        if (stats.patternsDiscovered > 5) {
            return Lang.tList(
                listOf(
                    "Ho scoperto ${stats.patternsDiscovered} pattern finora!",
                    "Ogni giorno imparo qualcosa di nuovo.",
                    "Comincio a capire come funzionano le cose...",
                    "Interessante! Questo si collega a cose che ho già visto."
                ),
                listOf(
                    "I've discovered ${stats.patternsDiscovered} patterns so far!",
                    "Every day I learn something new.",
                    "I'm starting to understand how things work...",
                    "Interesting! This connects to things I've seen before."
                )
            ).random()
        }

        return null
    }

    private fun generateLearningComment(pokemonId: String): String? {
        val stats = getStats(pokemonId)

        // Needs at least 11 learned concepts before commenting.
        if (stats.conceptsLearned > 10) {
            return Lang.tList(
                listOf(
                    "Ho imparato ${stats.conceptsLearned} concetti nuovi!",
                    "La mia mente cresce ogni giorno!",
                    "Sto diventando più sveglio!",
                    "Capisco sempre di più!"
                ),
                listOf(
                    "I've learned ${stats.conceptsLearned} new concepts!",
                    "My mind grows every day!",
                    "I'm getting smarter!",
                    "I understand more and more!"
                )
            ).random()
        }

        return null
    }

    /**
     * Arricchisci risposta con conoscenza propria
     */
    fun enrichWithKnowledge(
        pokemonId: String,
        baseResponse: String,
        context: Map<String, Any>
    ): String {
        // The get* helpers are used for every lookup here, so reading a profile for an unseen id
        // goes through them rather than the maps directly.
        val profile = getProfile(pokemonId)
        val knowledge = getKnowledge(pokemonId)
        var enrichedResponse = baseResponse

        // Aggiungi conoscenza pertinente
        if (Random.nextFloat() < (profile.iq / 300f)) {
            // Fires with probability iq / 300, so an IQ of 150 adds a fact about half the time; at
            // 300 or above it always tries. Only facts with confidence above 0.7 qualify, and none
            // may be left after filtering, in which case the response is unchanged.
            val relevantFact = knowledge.facts.values
                .filter { it.confidence > 0.7f }
                .filter { fact ->
                    // Filtra fatti che contengono parole chiave nel contesto inglese
                    val predLower = fact.predicate.lowercase()
                    val objLower = fact.obj.lowercase()
                    // A fact is dropped when its predicate or object, lowercased, exactly matches
                    // an entry in ENGLISH_CONTEXT_KEYS; partial matches still pass.
                    !ENGLISH_CONTEXT_KEYS.contains(predLower) &&
                    !ENGLISH_CONTEXT_KEYS.contains(objLower)
                }
                .randomOrNull()

            if (relevantFact != null) {
                enrichedResponse += " ${Lang.t("So che ${relevantFact.predicate} ${relevantFact.obj}.", "I know that ${relevantFact.predicate} ${relevantFact.obj}.")}"
            }
        }

        // Aggiungi insight basati su ragionamento
        if (Random.nextFloat() < (profile.abstractThinking * 0.5f)) {
            // Inference is drawn from the original baseResponse, not from the text already
            // extended with a fact.
            val inference = makeInference(pokemonId, baseResponse)
            if (inference != null) {
                enrichedResponse += " ${inference.conclusion}"
            }
        }

        return enrichedResponse
    }

    /**
     * Recupera associazione rilevante
     */
    fun recallAssociation(pokemonId: String, trigger: String): String? {
        val profile = getProfile(pokemonId)
        val associations = getAssociations(pokemonId)

        // A failed roll returns null before any keyword is checked; with memoryRetention at 0.8,
        // about one call in five recalls nothing.
        if (Random.nextFloat() > profile.memoryRetention) {
            return null // Ha dimenticato
        }

        // Parole chiave nel trigger
        val keywords = trigger.lowercase().split(" ").filter { it.length > 2 }

        // Keywords are tried in trigger order and the first one with a qualifying match wins, even
        // if a later keyword has a stronger link.
        for (keyword in keywords) {
            val matches = associations.associations[keyword]
            // Links at or below 0.3 are ignored; among the rest the highest weight is chosen.
            val strongestMatch = matches?.entries?.filter { it.value > 0.3f }?.maxByOrNull { it.value }?.key

            if (strongestMatch != null) {
                return Lang.t("Questo mi fa pensare a $strongestMatch...", "This makes me think of $strongestMatch...")
            }
        }

        return null
    }

    /**
     * Ottieni report intelligenza
     */
    fun getIntelligenceReport(pokemonId: String): String {
        val profile = getProfile(pokemonId)
        val knowledge = getKnowledge(pokemonId)
        val reasoning = getReasoning(pokemonId)
        val stats = getStats(pokemonId)

        return buildString {
            appendLine("═══════════════════════════════════════")
            appendLine("   INTELLIGENCE REPORT - $pokemonId")
            appendLine("═══════════════════════════════════════")
            appendLine()
            appendLine("📊 GENERAL")
            // IQ is truncated, not rounded, and the ability values below are fractions shown as
            // truncated percentages, so 0.999 prints as 99%.
            appendLine("   IQ: ${profile.iq.toInt()}")
            appendLine("   Evolution Stage: ${profile.evolutionStage}/10")
            appendLine("   Total Experiences: ${profile.totalExperiences}")
            appendLine()
            appendLine("🧠 COGNITIVE ABILITIES")
            appendLine("   Learning Speed: ${(profile.learningSpeed * 100).toInt()}%")
            appendLine("   Memory Retention: ${(profile.memoryRetention * 100).toInt()}%")
            appendLine("   Pattern Recognition: ${(profile.patternRecognition * 100).toInt()}%")
            appendLine("   Abstract Thinking: ${(profile.abstractThinking * 100).toInt()}%")
            appendLine("   Problem Solving: ${(profile.problemSolving * 100).toInt()}%")
            appendLine("   Creativity: ${(profile.creativity * 100).toInt()}%")
            appendLine()
            appendLine("💭 REASONING")
            appendLine("   Deductive: ${(reasoning.deductiveAbility * 100).toInt()}%")
            appendLine("   Inductive: ${(reasoning.inductiveAbility * 100).toInt()}%")
            appendLine("   Analogical: ${(reasoning.analogicalAbility * 100).toInt()}%")
            appendLine("   Abductive: ${(reasoning.abductiveAbility * 100).toInt()}%")
            appendLine()
            appendLine("📚 KNOWLEDGE BASE")
            appendLine("   Total Knowledge: ${knowledge.getTotalKnowledge()}")
            appendLine("   Facts: ${knowledge.facts.size}")
            appendLine("   Concepts: ${knowledge.concepts.size}")
            appendLine("   Rules: ${knowledge.rules.size}")
            appendLine("   Categories: ${knowledge.categories.size}")
            appendLine()
            appendLine("📈 LEARNING STATS")
            appendLine("   Interactions: ${stats.totalInteractions}")
            appendLine("   Concepts Learned: ${stats.conceptsLearned}")
            appendLine("   Patterns Discovered: ${stats.patternsDiscovered}")
            appendLine("   Rules Deduced: ${stats.rulesDeduced}")
            appendLine("   Correct Inferences: ${stats.correctInferences}")
            appendLine("   Learning Rate: ${(stats.learningRate * 100).toInt()}%")
            appendLine("═══════════════════════════════════════")
        }
    }

    /**
     * Reset evolution data
     */
    fun reset(pokemonId: String) {
        // Clears every per-id map so the next access starts from fresh state; each removal is
        // atomic on its own but the seven together are not, so a concurrent caller can see some
        // maps cleared and others not.
        intelligenceLevel.remove(pokemonId)
        knowledgeBase.remove(pokemonId)
        associativeMemory.remove(pokemonId)
        reasoningAbility.remove(pokemonId)
        recognizedPatterns.remove(pokemonId)
        madeInferences.remove(pokemonId)
        learningStats.remove(pokemonId)
    }
}
