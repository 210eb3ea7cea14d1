package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

/**
 * 🎭 Sistema de aprendizaje continuo
 * El Pokémon aprende de todas las interacciones
 */
object LearningSystem {

    // Almacén de conocimiento aprendido
    private val pokemonKnowledge = ConcurrentHashMap<String, Map<String, LearnedKnowledge>>()

    // Patrones de comportamiento aprendidos
    private val behaviorPatterns = ConcurrentHashMap<String, List<BehaviorPattern>>()

    // Lecciones aprendidas
    private val lessons = ConcurrentHashMap<String, List<Lesson>>()

    // Estadísticas de aprendizaje
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()

    // Vocabulario aprendido de la conversación
    private val learnedVocabulary = ConcurrentHashMap<String, Set<String>>()

    // Palabras clave asociadas a comportamientos
    private val associations = ConcurrentHashMap<String, Map<String, Float>>()

    // Frases alternativas observadas en chat
    private val observedPhrases = ConcurrentHashMap<String, Map<String, Int>>()

    // Intereses/topicos relevantes para cada jugador
    private val playerTopics = ConcurrentHashMap<String, Map<String, Int>>()

    // Relaciones y referencias mutuas
    private val observedPlayerRelations = ConcurrentHashMap<String, Map<String, String>>()

    // Expresiones propias del jugador
    private val playerExpressions = ConcurrentHashMap<String, Set<String>>()

    // Eventos relevantes para reconocimiento futuro
    private val mentionedEvents = ConcurrentHashMap<String, List<String>>()

    // Nombres de otros jugadores detectados en conversaciones
    private val knownPlayers = ConcurrentHashMap<String, Set<String>>()

    // Correlaciones emocionales entre mensaje y respuesta
    private val chatEmotionalPatterns = ConcurrentHashMap<String, Map<String, Int>>()

    // 👤 Perfiles de personalidad por jugador
    private val playerProfiles = ConcurrentHashMap<String, Map<String, PlayerPersonalityProfile>>()

    // 🗣️ Estilos de lenguaje por jugador
    private val playerLanguageStyle = ConcurrentHashMap<String, Map<String, LanguageStyle>>()

    // 💬 Patrones de conversación específicos por jugador
    private val conversationPatterns = ConcurrentHashMap<String, List<ConversationPattern>>()

    // 🎨 Vocabulario personalizado por jugador (apodos, frases características)
    private val playerSpecificVocab = ConcurrentHashMap<String, Map<String, Set<String>>>()

    // 📝 Terminología aprendida específica para cada jugador
    private val learnedTerminology = ConcurrentHashMap<String, Map<String, Map<String, LearnedTerm>>>()

    // ⏰ Horarios de actividad y temas favoritos por jugador
    private val playerActivityTimes = ConcurrentHashMap<String, Map<String, Map<String, Int>>>()
    /**
     * Both nested maps follow the same shape as the other per-Pokémon stores: Pokémon id, then
     * player, then a key with its count.
     */
    private val playerFavoriteTopics = ConcurrentHashMap<String, Map<String, Map<String, Int>>>()

    // 🔗 Correlaciones entre triggers y respuestas satisfactorias
    private val positiveResponseTriggers = ConcurrentHashMap<String, List<String>>()

    // 💾 Diferenciación interacción directa vs. mensaje general
    private val directInteractions = ConcurrentHashMap<String, Map<String, List<String>>>()

    /**
     * Resetea el aprendizaje para un Pokemon específico
     */
    fun reset(pokemonId: String) {
        // Every per-Pokémon store must be listed here; a store left out keeps its data for that
        // Pokémon after a reset.
        pokemonKnowledge.remove(pokemonId)
        behaviorPatterns.remove(pokemonId)
        lessons.remove(pokemonId)
        battleStats.remove(pokemonId)
        learnedVocabulary.remove(pokemonId)
        associations.remove(pokemonId)
        observedPhrases.remove(pokemonId)
        playerTopics.remove(pokemonId)
        observedPlayerRelations.remove(pokemonId)
        playerExpressions.remove(pokemonId)
        mentionedEvents.remove(pokemonId)
        knownPlayers.remove(pokemonId)
        chatEmotionalPatterns.remove(pokemonId)
        playerProfiles.remove(pokemonId)
        playerLanguageStyle.remove(pokemonId)
        conversationPatterns.remove(pokemonId)
        playerSpecificVocab.remove(pokemonId)
        learnedTerminology.remove(pokemonId)
        playerActivityTimes.remove(pokemonId)
        playerFavoriteTopics.remove(pokemonId)
        positiveResponseTriggers.remove(pokemonId)
        directInteractions.remove(pokemonId)
    }

    // Criterios de poda de datos obsoletos

    private fun isSingleUseTerm(now: Long, fourteenDays: Long, entry: Map.Entry<*, *>): Boolean {
        // Throws ClassCastException if the entry's value is not a LearnedTerm; callers must pass
        // only entries from a map of LearnedTerm values.
        val term = entry.value as LearnedTerm
        // Both conditions must hold: a term used once is kept while it is 14 days old or younger,
        // and a term used twice or more is never pruned here.
        return term.frequency == 1 && (now - term.lastUsed) > fourteenDays
    }

    private fun isWeakAssociation(entry: Map.Entry<*, *>): Boolean {
        // Accepts any Number so Int, Float or Double weights can share this check; a non-numeric
        // value throws ClassCastException.
        val value = (entry.value as Number).toFloat()
        // The 0.1 bound is strict, so a weight of exactly 0.1 survives.
        return value < 0.1f
    }

    private fun isUnreliableBehavior(now: Long, thirtyDays: Long, pattern: BehaviorPattern): Boolean {
        // A createdAt of 0 or less is treated as having no timestamp, so such a pattern is never
        // pruned by age, however few its observations.
        return pattern.observations < 3 && pattern.createdAt > 0L && now - pattern.createdAt > thirtyDays
    }

    private fun isStaleLesson(now: Long, sixtyDays: Long, lesson: Lesson): Boolean {
        // Only lessons with importance below 3 can expire, after 60 days; importance 3 or higher
        // is kept regardless of age.
        return lesson.importance < 3 && lesson.createdAt > 0L && now - lesson.createdAt > sixtyDays
    }

    private fun isStaleKnowledge(now: Long, thirtyDays: Long, entry: Map.Entry<*, *>): Boolean {
        // Throws ClassCastException if the value is not a LearnedKnowledge.
        val k = entry.value as LearnedKnowledge
        // Unlike the pattern and lesson checks, there is no guard against a zero timestamp: a
        // lastUpdated of 0 makes the age equal to now, so low-confidence knowledge is pruned.
        return k.confidence < 0.3f && now - k.lastUpdated > thirtyDays
    }
}
