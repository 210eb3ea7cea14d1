package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ln

object IntelligenceEvolution {
    
    // Memória associativa
    private val associativeMemory = ConcurrentHashMap<String, AssociativeNetwork>()
    
    // Habilidade de raciocínio
    private val reasoningAbility = ConcurrentHashMap<String, ReasoningEngine>()
    
    // Estatísticas de aprendizado
    private val learningStats = ConcurrentHashMap<String, LearningStatistics>()
    
    // Estatísticas de aprendizado
    data class LearningStatistics(
        var totalInteractions: Long = 0,
        var successfulLearning: Int = 0,
        var failedLearning: Int = 0,
        var conceptsLearned: Int = 0,
        var patternsDiscovered: Int = 0,
        var rulesDeduced: Int = 0,
        var correctInferences: Int = 0,
        var incorrectInferences: Int = 0,
        var learningRate: Float = 1.0f,
        var curiosityLevel: Float = 0.5f,
        var adaptabilityScore: Float = 0.5f,
        val recentResults: ArrayDeque<Boolean> = ArrayDeque()  // Últimos 50
    )
    
    private fun getAssociations(pokemonId: String): AssociativeNetwork {
        // Each id gets its own network on first use, created lazily and kept for the life of the
        // object.
        return associativeMemory.getOrPut(pokemonId) { AssociativeNetwork() }
    }
    
    private fun getReasoning(pokemonId: String): ReasoningEngine {
        return reasoningAbility.getOrPut(pokemonId) { ReasoningEngine() }
    }
    
    private fun getStats(pokemonId: String): LearningStatistics {
        return learningStats.getOrPut(pokemonId) { LearningStatistics() }
    }
    
    // Aprende de uma interação
    fun learnFromInteraction(
        pokemonId: String,
        playerMessage: String,
        pokemonResponse: String,
        context: Map<String, Any>,
        wasSuccessful: Boolean = true
    ) {
        val profile = getProfile(pokemonId)
        val stats = getStats(pokemonId)
        
        // These counters are bumped outside any lock, while the recent-results window below is
        // guarded by the stats object.
        stats.totalInteractions++
        profile.totalExperiences++
        
        synchronized(stats) {
            stats.recentResults.addLast(wasSuccessful)
            // Keeps only the 50 most recent outcomes, oldest dropped first.
            while (stats.recentResults.size > 50) {
                stats.recentResults.removeFirst()
            }
        }
        
        // Extrai e aprende conceitos
        extractAndLearnFacts(pokemonId, playerMessage, context)
        
        // Atualiza associações
        updateAssociations(pokemonId, playerMessage, pokemonResponse, context)
        
        // Reconhece padrões
        recognizePatterns(pokemonId, playerMessage, context)
        
        // Atualiza habilidade de raciocínio
        if (wasSuccessful) {
            stats.successfulLearning++
            improveReasoning(pokemonId, 0.01f)
        } else {
            stats.failedLearning++
            learnFromMistake(pokemonId, playerMessage, pokemonResponse)
        }
        
        // Verifica evolução de inteligência
        checkIntelligenceEvolution(pokemonId)
        
        // Atualiza taxa de aprendizado
        updateAdaptiveLearningRate(pokemonId)
    }
    
    // Extrai e aprende fatos
    private fun extractAndLearnFacts(pokemonId: String, message: String, context: Map<String, Any>) {
        val knowledge = getKnowledge(pokemonId)
        
        // Extrai palavras como conceitos
        val words = message.lowercase().split(" ", ",", ".", "!", "?")
        // Only words longer than two characters become concepts; empty pieces from adjacent
        // separators are dropped by this as well.
        val nouns = words.filter { it.length > 2 }
        
        // Aprende sobre o contexto
        for ((key, value) in context) {
            // The fact key is the key and value text joined by a colon, so a repeated key with a
            // new value is a separate fact.
            val factKey = "$key:$value"
            val existing = knowledge.facts[factKey]
            if (existing != null) {
                existing.timesConfirmed++
                existing.confidence = (existing.confidence + 0.1f).coerceAtMost(1.0f)
                continue
            }
            knowledge.facts[factKey] = Fact("context", key, value.toString())
            knowledge.totalKnowledge++
        }
        
        // Acima de 500 fatos, descarta os menos confiáveis até sobrarem 400
        if (knowledge.facts.size > 500) {
            // Trims down to 400 in one pass, so the 500 bound is only crossed again after another
            // 101 new facts; totalKnowledge drops by the same count so it keeps matching what was
            // removed.
            val toRemove = knowledge.facts.entries
                .sortedBy { it.value.confidence }
                .take(knowledge.facts.size - 400)
            val removedCount = toRemove.size
            toRemove.forEach { knowledge.facts.remove(it.key) }
            knowledge.totalKnowledge -= removedCount
        }
        
        // Concepts are learned after the fact trim, so the fact cap does not affect concepts.
        nouns.forEach { word -> learnConcept(pokemonId, word) }
        
        categorizeMessage(pokemonId, message, context)
    }
    
    // Aprende ou reforça um conceito
    fun learnConcept(pokemonId: String, conceptName: String) {
        val knowledge = getKnowledge(pokemonId)
        val profile = getProfile(pokemonId)
        
        val existing = knowledge.concepts[conceptName]
        if (existing != null) {
            existing.timesEncountered++
            // Compreensão cresce de forma logarítmica com os encontros
            existing.understanding = (0.3f + 0.7f * (ln(existing.timesEncountered.toFloat() + 1) / ln(100.0f)))
                .coerceAtMost(1.0f)
        } else {
            knowledge.concepts[conceptName] =
                Concept(conceptName, understanding = 0.3f + profile.iq / 400.0f)
            knowledge.totalKnowledge++
            val stats = getStats(pokemonId)
            stats.conceptsLearned++
            
            // Acima de 1000 conceitos, descarta os menos compreendidos até sobrarem 800
            if (knowledge.concepts.size > 1000) {
                val toRemove = knowledge.concepts.entries
                    .sortedBy { it.value.understanding }
                    .take(knowledge.concepts.size - 800)
                val removedCount = toRemove.size
                toRemove.forEach { knowledge.concepts.remove(it.key) }
                knowledge.totalKnowledge -= removedCount
            }
        }
    }
}
