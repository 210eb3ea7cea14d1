package com.bralerex.crzbrain.ai.embedded

import com.google.gson.Gson
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object LearningSystem {
    
    // Storage persistente
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
    /**
     * Every map here is a ConcurrentHashMap because the data is read and written from more than
     * one thread; the inner collections are plain mutable types with no such guarantee.
     */
    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
    private val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    
    // === VOCABOLARIO E APPRENDIMENTO ===
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>()
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>()
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>()
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Pattern emotivi della chat
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // Profili personalità player
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
    
    // Stili di linguaggio
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
    
    // Pattern di conversazione
    private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>()
    
    // Vocabolario specifico per player
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()
    
    // === SISTEMA DI APPRENDIMENTO APPROFONDITO ===
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()
    
    // === SISTEMA DI APPRENDIMENTO RAFFORZATO ===
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    private val positiveResponseTriggers = ConcurrentHashMap<String, MutableList<String>>() // Cosa ha generato risposte positive
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()
    
    /**
     * These two fields are plain vars, so updates from different threads are not guaranteed to be
     * seen right away.
     */
    private var lastSaveTime = 0L
    private var hasUnsavedChanges = false
    private val gson: Gson = Gson()
    
    /**
     * Salva tutti i dati
     */
    fun saveAllData() {
        try {
            // Crea copie locali
            val knowledgeCopy = HashMap(pokemonKnowledge).mapValues { HashMap(it.value) }
            val patternsCopy = HashMap(behaviorPatterns).mapValues { ArrayList(it.value) }
            val prefsCopy = HashMap(trainerPreferences).mapValues { HashMap(it.value) }
            val lessonsCopy = HashMap(lessons).mapValues { ArrayList(it.value) }
            // Only the map is copied here; the BattleLearningStats values are the same instances
            // still held in battleStats.
            val statsCopy = HashMap(battleStats)
            
            // Salva anche dati avanzati
            val vocabCopy = HashMap(learnedVocabulary).mapValues { HashSet(it.value) }
            val assocCopy = HashMap(associations).mapValues { HashMap(it.value) }
            val phrasesCopy = HashMap(observedPhrases).mapValues { HashMap(it.value) }
            val topicsCopy = HashMap(playerTopics).mapValues { HashMap(it.value) }
            val relationsCopy = HashMap(observedPlayerRelations).mapValues { HashMap(it.value) }
            val expressionsCopy = HashMap(playerExpressions).mapValues { HashSet(it.value) }
            val eventsCopy = HashMap(mentionedEvents).mapValues { ArrayList(it.value) }
            val playersCopy = HashMap(knownPlayers).mapValues { HashSet(it.value) }
            
            // Salva anche i dati avanzati
            val emotionalCopy = HashMap(chatEmotionalPatterns).mapValues { HashMap(it.value) }
            val profilesCopy = HashMap(playerProfiles).mapValues { HashMap(it.value) }
            val languageStyleCopy = HashMap(playerLanguageStyle).mapValues { HashMap(it.value) }
            val conversationPatternsCopy = HashMap(conversationPatterns).mapValues { ArrayList(it.value) }
            // Nested maps are copied two levels deep: outer map, inner map, and the innermost set
            // or list, so every mutable level seen by Gson is a private copy.
            val playerVocabCopy = HashMap(playerSpecificVocab).mapValues { outer ->
                outer.value.mapValues { HashSet(it.value) }
            }
            
            // Salva i dati di apprendimento rafforzato
            val activityTimesCopy = HashMap(playerActivityTimes).mapValues { outer ->
                outer.value.mapValues { HashMap(it.value) }
            }
            val favoriteTopicsCopy = HashMap(playerFavoriteTopics).mapValues { outer ->
                outer.value.mapValues { HashMap(it.value) }
            }
            val triggersCopy = HashMap(positiveResponseTriggers).mapValues { ArrayList(it.value) }
            val directInteractionsCopy = HashMap(directInteractions).mapValues { outer ->
                outer.value.mapValues { ArrayList(it.value) }
            }
            val terminologyCopy = HashMap(learnedTerminology).mapValues { outer ->
                outer.value.mapValues { HashMap(it.value) }
            }
            
            // The version number is written into the file so a loader can tell which fields the
            // saved data carries; the fields passed must match the LearningData constructor.
            val data = LearningData(
                version = 5,
                pokemonKnowledge = knowledgeCopy,
                behaviorPatterns = patternsCopy,
                trainerPreferences = prefsCopy,
                lessons = lessonsCopy,
                battleStats = statsCopy,
                learnedVocabulary = vocabCopy,
                associations = assocCopy,
                observedPhrases = phrasesCopy,
                playerTopics = topicsCopy,
                observedPlayerRelations = relationsCopy,
                playerExpressions = expressionsCopy,
                mentionedEvents = eventsCopy,
                knownPlayers = playersCopy,
                chatEmotionalPatterns = emotionalCopy,
                playerProfiles = profilesCopy,
                playerLanguageStyle = languageStyleCopy,
                conversationPatterns = conversationPatternsCopy,
                playerSpecificVocab = playerVocabCopy,
                playerActivityTimes = activityTimesCopy,
                playerFavoriteTopics = favoriteTopicsCopy,
                positiveResponseTriggers = triggersCopy,
                directInteractions = directInteractionsCopy,
                learnedTerminology = terminologyCopy
            )
            
            // Scrive su un file temporaneo e poi lo sostituisce al file di salvataggio
            val saveFile = File(getSaveDir(), "learning_data.json")
            val tempFile = File(getSaveDir(), "learning_data.json.tmp")
            val json = gson.toJson(data)
            // The full JSON goes to a separate .tmp file first, so a failure while writing leaves
            // the previous learning_data.json untouched.
            tempFile.writeText(json)
            // The existing save file is deleted first because File.renameTo may fail when the
            // target exists on some platforms; this makes the replace two steps instead of one
            // atomic swap.
            if (saveFile.exists()) saveFile.delete()
            // If the rename fails, the temp file is copied over the save file and then removed;
            // with the old file already deleted before the rename, a crash between delete and copy
            // leaves only the .tmp file on disk.
            if (!tempFile.renameTo(saveFile)) {
                tempFile.copyTo(saveFile, overwrite = true)
                tempFile.delete()
            }
            
            // The flags are reset only after the file was written, so a failed save keeps
            // hasUnsavedChanges set from before.
            hasUnsavedChanges = false
            lastSaveTime = System.currentTimeMillis()
            
            // The counts are taken from the live maps, not the copies, so they can differ from
            // what was written if other threads changed data meanwhile.
            val totalPokemon = pokemonKnowledge.values.sumOf { it.size }
            val totalBattles = battleStats.values.sumOf { it.totalBattles }
            val totalPlayers = knownPlayers.values.sumOf { it.size }
            println("[CRZbrain] Learning: Salvati ($totalPokemon conoscenze, $totalBattles battaglie, $totalPlayers player)")
            
        } catch (e: Exception) {
            // Any exception is only logged; the caller is never told that saving failed, and the
            // .tmp file may be left behind.
            println("[CRZbrain] Learning: Errore salvataggio: ${e.message}")
        }
    }
}
