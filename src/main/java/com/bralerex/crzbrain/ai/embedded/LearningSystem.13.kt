package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

object LearningSystem {

    /**
     * Knowledge is capped per pokemon, not globally. When trimmed, it drops to 100 below this
     * value.
     */
    private const val MAX_KNOWLEDGE_ITEMS = 500
    private const val MAX_LESSONS = 200
    private const val DATA_VERSION = 5
    
    // === CONOSCENZE PER OGNI POKEMON ===
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
    
    // === PATTERN COMPORTAMENTALI ===
    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
    
    // === PREFERENZE APPRESE ===
    internal val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
    
    // === LEZIONI APPRESE ===
    internal val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    
    // === STATISTICHE BATTAGLIA ===
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    
    // === VOCABOLARIO APPRESO ===
    internal val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    
    // === ASSOCIAZIONI APPRESE ===
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>()
    
    // === CACHE FRASI OSSERVATE ===
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // === ARGOMENTI DEL PLAYER ===
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // === RELAZIONI TRA PLAYER ===
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>()
    
    // === ESPRESSIONI PREFERITE ===
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>()
    
    // === PLAYER CONOSCIUTI ===
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
    
    // === OSSERVAZIONI EMOZIONALI DELLE CHAT ===
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // === PROFILI PERSONALITA DEL GIOCATORE ===
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
    private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>()
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    private val positiveResponseTriggers = ConcurrentHashMap<String, MutableList<String>>()
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()
    
    // === FLAGS ===
    private var hasUnsavedChanges = false
    private var lastSaveTime = 0L

    fun getPlayerProfileSummary(pokemonId: String, playerName: String): String? {
        val profile = playerProfiles[pokemonId]?.get(playerName) ?: return null
        // Returns null for profiles with fewer than 3 messages, so callers get no summary from too
        // little data rather than an empty one.
        if (profile.messageCount < 3) return null
        
        val traits = mutableListOf<String>()
        if (profile.isFriendly) traits.add("amichevole")
        if (profile.isCompetitive) traits.add("competitivo")
        if (profile.isHelpful) traits.add("disponibile")
        if (profile.isTalkative) traits.add("chiacchierone")
        if (profile.isQuiet) traits.add("riservato")
        if (profile.usesEmojis) traits.add("usa emoji")
        if (profile.usesSlang) traits.add("usa slang")
        
        // Takes the three highest-count topics. Ties keep the map's iteration order. A missing
        // player or pokemon gives an empty list and omits the topic section.
        val topTopics = playerFavoriteTopics[pokemonId]?.get(playerName)
            ?.entries?.sortedByDescending { it.value }?.take(3)?.map { it.key } ?: emptyList()
        
        // Example output: "Ash: 12 messaggi, mood=happy, tratti=[amichevole,usa emoji],
        // topic=[lotte]". The trait and topic sections are left out when empty.
        return buildString {
            append("$playerName: ${profile.messageCount} messaggi, ")
            append("mood=${profile.dominantMood}")
            if (traits.isNotEmpty()) append(", tratti=[${traits.joinToString(",")}]")
            if (topTopics.isNotEmpty()) append(", topic=[${topTopics.joinToString(",")}]")
        }
    }

    fun learnKnowledge(pokemonId: String, topic: String, content: String, source: String) {
        // The inner map is a plain mutable map behind a concurrent outer map. Only creating the
        // map per pokemonId is atomic; reads and writes to the same pokemon's entries from two
        // threads are not coordinated.
        val knowledge = pokemonKnowledge.getOrPut(pokemonId) { mutableMapOf() }
        
        val existing = knowledge[topic]
        if (existing != null) {
            // A repeated topic keeps its first content and source. Only confidence, the count and
            // the timestamp move. Confidence climbs 0.1 per reinforcement from 0.5, so it reaches
            // 1.0 after five more calls and then stays capped.
            knowledge[topic] = existing.copy(
                confidence = (existing.confidence + 0.1f).coerceAtMost(1.0f),
                timesReinforced = existing.timesReinforced + 1,
                lastReinforced = System.currentTimeMillis()
            )
        } else {
            knowledge[topic] = LearnedKnowledge(
                topic = topic,
                content = content,
                confidence = 0.5f,
                timesReinforced = 1,
                lastReinforced = System.currentTimeMillis(),
                source = source
            )
            
            // Over the limit: drop the least recently reinforced entries down to 400
            if (knowledge.size > MAX_KNOWLEDGE_ITEMS) {
                // Trims 100 below the cap, so eviction runs about once per 100 new topics rather
                // than on every insert. Example: at 501 entries, 501 - 400 = 101 of the oldest are
                // dropped, leaving 400. The entry just added has the newest timestamp, so it
                // survives.
                val toRemove = knowledge.entries
                    .sortedBy { it.value.lastReinforced }
                    .take(knowledge.size - (MAX_KNOWLEDGE_ITEMS - 100))
                toRemove.forEach { knowledge.remove(it.key) }
            }
        }
        
        markDirty()
    }

    private fun addLesson(pokemonId: String, lesson: Lesson) {
        val pokemonLessons = lessons.getOrPut(pokemonId) { mutableListOf() }
        pokemonLessons.add(lesson)
        if (pokemonLessons.size > MAX_LESSONS) {
            // Acts as a FIFO of at most MAX_LESSONS. The oldest lesson is dropped once the list
            // would hold 201. removeAt(0) shifts the whole list, which stays cheap at 200 entries.
            pokemonLessons.removeAt(0)
        }
    }

    /**
     * Only raises the flag. Nothing is written here, so changes persist only when checkAutoSave or
     * a direct save runs.
     */
    private fun markDirty() {
        hasUnsavedChanges = true
    }

    private fun checkAutoSave() {
        val now = System.currentTimeMillis()
        // Saves only when something changed and more than 60 seconds have passed since
        // lastSaveTime. While lastSaveTime is still 0, the first dirty check saves immediately.
        if (hasUnsavedChanges && now - lastSaveTime > 60_000) {
            saveAllData()
        }
    }

    /**
     * Snapshot shape for persistence, holding one field per store in the object. version defaults
     * to DATA_VERSION, so data built without an explicit version is tagged as current.
     */
    private class LearningData(
        val version: Int = DATA_VERSION,
        val pokemonKnowledge: Map<String, Map<String, LearnedKnowledge>> = emptyMap(),
        val behaviorPatterns: Map<String, List<BehaviorPattern>> = emptyMap(),
        val trainerPreferences: Map<String, Map<String, TrainerPreference>> = emptyMap(),
        val lessons: Map<String, List<Lesson>> = emptyMap(),
        val battleStats: Map<String, BattleLearningStats> = emptyMap(),
        val learnedVocabulary: Map<String, Set<String>> = emptyMap(),
        val associations: Map<String, Map<String, Float>> = emptyMap(),
        private val observedPhrases: Map<String, Map<String, Int>> = emptyMap(),
        private val playerTopics: Map<String, Map<String, Int>> = emptyMap(),
        private val observedPlayerRelations: Map<String, Map<String, String>> = emptyMap(),
        private val playerExpressions: Map<String, Set<String>> = emptyMap(),
        private val mentionedEvents: Map<String, List<String>> = emptyMap(),
        private val knownPlayers: Map<String, Set<String>> = emptyMap(),
        private val chatEmotionalPatterns: Map<String, Map<String, Int>> = emptyMap(),
        private val playerProfiles: Map<String, Map<String, PlayerPersonalityProfile>> = emptyMap(),
        private val playerLanguageStyle: Map<String, Map<String, LanguageStyle>> = emptyMap(),
        private val conversationPatterns: Map<String, List<ConversationPattern>> = emptyMap(),
        private val playerSpecificVocab: Map<String, Map<String, Set<String>>> = emptyMap(),
        private val playerActivityTimes: Map<String, Map<String, Map<String, Int>>> = emptyMap(),
        private val playerFavoriteTopics: Map<String, Map<String, Map<String, Int>>> = emptyMap(),
        private val positiveResponseTriggers: Map<String, List<String>> = emptyMap(),
        private val directInteractions: Map<String, Map<String, List<String>>> = emptyMap(),
        private val learnedTerminology: Map<String, Map<String, Map<String, LearnedTerm>>> = emptyMap()
    )
}
