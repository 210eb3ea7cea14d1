package com.bralerex.crzbrain.ai.embedded

import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object LearningSystem {
    
    /**
     * Pretty printing makes the saved JSON readable by hand, at the cost of a larger file.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    
    // === CONOSCENZA SUI POKEMON ===
    
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
    
    // Pattern di battaglia
    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
    
    // Preferenze allenatore
    private val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
    
    // Lezioni apprese
    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    
    // Statistiche di battaglia
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    
    // === VOCABOLARIO APPRESO (dalla chat) ===
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    /**
     * Every top-level map is concurrent, but the inner collections placed in it are ordinary
     * mutable ones and carry no thread safety of their own.
     */
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>()
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // === CONOSCENZA DELLE RELAZIONI TRA GIOCATORI ===
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>()
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>()
    
    // === SISTEMA DI IMPARARE AUTOMATICO SUI GIOCATORI ===
    // Lista dei player conosciuti
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
    // Pattern emotivi per i messaggi chat
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // === PERSONALITÀ PERSISTENTE DEI PLAYER ===
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
    private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>()
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()
    
    // === LEARNING PASSIVO ===
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    
    // === DIREZIONE INTERAZIONI DIRETTE ===
    // Pattern di parole che portano a risposte positive
    private val positiveResponseTriggers = ConcurrentHashMap<String, MutableList<String>>()
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()
    
    /**
     * A plain var with no synchronization, unlike the concurrent maps. Nothing in loadAllData sets
     * it, so a fresh load alone does not mark data as unsaved.
     */
    private var hasUnsavedChanges = false
    
    /**
     * Carica tutti i dati appresi
     */
    fun loadAllData() {
        try {
            val file = File(saveDir, "learning_data.json")
            if (!file.exists()) {
                println("[CRZbrain] Learning: Nessun dato da caricare")
                return
            }
            val text = file.readText()
            if (text.isBlank()) {
                return
            }
            // Gson returns null for JSON that holds only a literal null; that case leaves every
            // map as it was, like a missing or blank file.
            val data = gson.fromJson(text, LearningData::class.java) ?: return
            
            // Entries are put into the live maps, never cleared first. Keys present in memory but
            // absent from the file survive, and keys in both are overwritten by the file's value.
            data.pokemonKnowledge.forEach { (k, v) -> pokemonKnowledge[k] = v.toMutableMap() }
            data.behaviorPatterns.forEach { (k, v) ->
                // Tiene solo gli ultimi 100 pattern
                val patterns = v.toMutableList()
                // Drops from the front, so the newest 100 entries survive, assuming the saved list
                // is in insertion order. Example: 130 saved patterns leave the last 100, and
                // indexes 0..29 are discarded.
                while (patterns.size > 100) {
                    patterns.removeAt(0)
                }
                behaviorPatterns[k] = patterns
            }
            data.trainerPreferences.forEach { (k, v) -> trainerPreferences[k] = v.toMutableMap() }
            data.lessons.forEach { (k, v) -> lessons[k] = v.toMutableList() }
            data.battleStats.forEach { (k, v) -> battleStats[k] = v }
            data.learnedVocabulary.forEach { (k, v) -> learnedVocabulary[k] = v.toMutableSet() }
            data.associations.forEach { (k, v) -> associations[k] = v.toMutableMap() }
            data.observedPhrases.forEach { (k, v) -> observedPhrases[k] = v.toMutableMap() }
            data.playerTopics.forEach { (k, v) -> playerTopics[k] = v.toMutableMap() }
            data.observedPlayerRelations.forEach { (k, v) -> observedPlayerRelations[k] = v.toMutableMap() }
            data.playerExpressions.forEach { (k, v) -> playerExpressions[k] = v.toMutableSet() }
            data.mentionedEvents.forEach { (k, v) -> mentionedEvents[k] = v.toMutableList() }
            data.knownPlayers.forEach { (k, v) -> knownPlayers[k] = v.toMutableSet() }
            data.chatEmotionalPatterns.forEach { (k, v) -> chatEmotionalPatterns[k] = v.toMutableMap() }
            data.playerProfiles.forEach { (k, v) -> playerProfiles[k] = v.toMutableMap() }
            data.playerLanguageStyle.forEach { (k, v) -> playerLanguageStyle[k] = v.toMutableMap() }
            data.conversationPatterns.forEach { (k, v) -> conversationPatterns[k] = v.toMutableList() }
            // Nested collections are copied into mutable ones level by level, so later code can
            // add to inner sets, maps and lists loaded from the file.
            data.playerSpecificVocab.forEach { (k, v) ->
                playerSpecificVocab[k] = v.mapValues { (_, inner) -> inner.toMutableSet() }.toMutableMap()
            }
            data.playerActivityTimes.forEach { (k, v) ->
                playerActivityTimes[k] = v.mapValues { (_, inner) -> inner.toMutableMap() }.toMutableMap()
            }
            data.playerFavoriteTopics.forEach { (k, v) ->
                playerFavoriteTopics[k] = v.mapValues { (_, inner) -> inner.toMutableMap() }.toMutableMap()
            }
            data.positiveResponseTriggers.forEach { (k, v) ->
                // Tiene solo gli ultimi 50 trigger
                val triggers = v.toMutableList()
                // Same trimming as the behavior patterns, capped at 50: a saved list of 60 keeps
                // its last 50 triggers.
                while (triggers.size > 50) {
                    triggers.removeAt(0)
                }
                positiveResponseTriggers[k] = triggers
            }
            data.directInteractions.forEach { (k, v) ->
                directInteractions[k] = v.mapValues { (_, inner) -> inner.toMutableList() }.toMutableMap()
            }
            // La terminologia è presente solo dalla versione 4
            if (data.version >= 4) {
                data.learnedTerminology.forEach { (k, v) ->
                    learnedTerminology[k] = v.mapValues { (_, inner) -> inner.toMutableMap() }.toMutableMap()
                }
            }
            
            // Runs only after every map above is filled, and only when the file exists, is not
            // blank and parses to a non-null value.
            loadGraduatedKnowledge()
            
            val totalKnowledge = pokemonKnowledge.values.sumOf { it.size }
            val totalBattles = battleStats.values.sumOf { it.totalBattles }
            println("[CRZbrain] Learning: Caricati dati v${data.version} ($totalKnowledge conoscenze, $totalBattles battaglie, ${knownPlayers.values.sumOf { it.size }} player)")
        } catch (e: Exception) {
            println("[CRZbrain] Learning: Errore caricamento: ${e.message}")
        }
    }
    
    fun forceSave() {
        // Skips writing when the flag is false, so a save is only done if something has set the
        // flag since it was last cleared.
        if (hasUnsavedChanges) {
            saveAllData()
        }
    }
}
