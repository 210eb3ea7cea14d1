package com.bralerex.crzbrain.ai.embedded

import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.loader.api.FabricLoader

object LearningSystem {
    
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Created on first access only; mkdirs() leaves an existing directory untouched, so every file
     * under this folder can assume its parent exists.
     */
    private val saveDir: File by lazy {
        FabricLoader.getInstance().configDir.resolve("CRZbrain/learning").toFile().apply { mkdirs() }
    }
    
    /**
     * These two fields are plain vars rather than atomics, unlike the concurrent maps below. Code
     * that reads or writes them from more than one thread needs its own coordination.
     */
    private var hasUnsavedChanges = false
    private var lastSaveTime = System.currentTimeMillis()
    /**
     * Sixty thousand milliseconds; compared against lastSaveTime, which starts at load time, so
     * the first interval is counted from when the object is initialised.
     */
    private const val AUTO_SAVE_INTERVAL = 60000L // Un minuto
    
    // ==================== DATABASE DI CONOSCENZA ====================
    
    // Conoscenza appresa sui Pokemon
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
    
    // Pattern comportamentali
    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
    
    // Preferenze apprese del trainer
    private val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
    
    // Lezioni apprese dagli errori
    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    
    // Statistiche di apprendimento in battaglia
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    
    // Parole apprese dalla chat
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Associazioni contesto-risposta
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>() // context -> (response -> weight)
    
    // Frasi/vocabolari osservati per giocatore: username -> (frase comune -> frequenza)
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // Argomenti che ogni giocatore menziona spesso: username -> (argomento -> conteggio)
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // Relazioni osservate con altri giocatori: username -> (altro_username -> relazione_osservata)
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>()
    
    // Espressioni tipiche di ogni giocatore
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Eventi menzionati da ogni giocatore: username -> lista eventi visti in chat
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>()
    
    // Nomi di tutti i giocatori osservati
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Emozioni osservate in chat (per capire come si sente il player)
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()

    // ==================== SISTEMA PROFILAZIONE UTENTE AVANZATO ====================
    
    // Profili personalità appresi per ogni player
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
    
    // Stile comunicativo del player
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
    
    // Pattern di conversazione per player
    private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>() // playerName -> patterns
    
    // Vocabolario unico del player
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()
    
    // Terminologia appresa per ogni giocatore
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()
    
    // Traccia gli orari di attività di ogni giocatore
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    
    // Traccia argomenti preferiti di ogni giocatore
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    
    // Traccia risposte positive per ogni giocatore
    private val positiveResponseTriggers = ConcurrentHashMap<String, MutableList<String>>() // playerName -> list of trigger phrases
    
    // Traccia interazioni dirette
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()
    
    // Regex per analisi linguistica
    private val VOCAB_SPLIT_REGEX = Regex("[\\s,.!?]+")
    /**
     * Word boundaries keep short tokens like "op" or "ez" from matching inside longer words such
     * as "open".
     */
    private val SLANG_REGEX_1 = Regex("\\b(lol|lmao|rofl|xd|gg|wp|ez|noob|pro|op|nerf|buff)\\b", RegexOption.IGNORE_CASE)
    private val SLANG_REGEX_2 = Regex("\\b(bella|bro|fra|raga|zio|cazzo|minchia|daje|top|mega|super)\\b", RegexOption.IGNORE_CASE)
    private val SLANG_REGEX_3 = Regex("\\b(pog|poggers|kek|based|cringe|sus|cap|no cap|bet|lit|fire)\\b", RegexOption.IGNORE_CASE)
    /**
     * IGNORE_CASE makes this class match any run of three or more letters, lower case included, so
     * almost every word of three letters or more counts as a match, not only shouted text.
     */
    private val SLANG_REGEX_4 = Regex("[A-Z]{3,}", RegexOption.IGNORE_CASE)
    private val SLANG_REGEX_5 = Regex("!{2,}")
    private val SLANG_REGEX_6 = Regex("\\?{2,}")
    /**
     * Each syllable must repeat at least three times in a row, so "hahaha" matches and "haha" does
     * not. Mixed runs like "hahehi" never match.
     */
    private val SLANG_REGEX_7 = Regex("(ha){3,}|(he){3,}|(hi){3,}", RegexOption.IGNORE_CASE)
    
    // Pattern di slang pre-compilati
    private val SLANG_PATTERNS = listOf(
        SLANG_REGEX_1, SLANG_REGEX_2, SLANG_REGEX_3, SLANG_REGEX_4,
        SLANG_REGEX_5, SLANG_REGEX_6, SLANG_REGEX_7
    )
    
    // Regex per eventi Pokemon - pre-compilati
    private val EVENT_REGEX_1 = Regex("ho (catturato|preso|trovato) (un |uno |una )?\\w+", RegexOption.IGNORE_CASE)
    /**
     * The second alternative accepts "e'" as well as "è", so chat typed without accented letters
     * is still caught.
     */
    private val EVENT_REGEX_2 = Regex("(è|e') (evoluto|salito|cresciuto)", RegexOption.IGNORE_CASE)
    private val EVENT_REGEX_3 = Regex("ho (vinto|perso|battuto)", RegexOption.IGNORE_CASE)
    private val EVENT_REGEX_4 = Regex("(nuovo|nuova) (pokemon|mossa|abilità)", RegexOption.IGNORE_CASE)
    private val EVENT_REGEX_5 = Regex("shiny|leggendario|mitico", RegexOption.IGNORE_CASE)
    /**
     * Matches both "level 5" and "livello"-style "levello 5"; exactly one space must separate the
     * word from the digits.
     */
    private val EVENT_REGEX_6 = Regex("level(lo)? \\d+", RegexOption.IGNORE_CASE)
    /**
     * The trailing space is part of the pattern: "raid" at the very end of a message does not
     * match, while "raid domani" does.
     */
    private val EVENT_REGEX_7 = Regex("(boss|raid|evento) ", RegexOption.IGNORE_CASE)
    
    // Pattern di eventi pre-compilati
    private val EVENT_PATTERNS = listOf(
        EVENT_REGEX_1, EVENT_REGEX_2, EVENT_REGEX_3, EVENT_REGEX_4,
        EVENT_REGEX_5, EVENT_REGEX_6, EVENT_REGEX_7
    )
    
    // ==================== VOCABOLARIO UMANIZZATO ====================
    
    // Regex per tokenizzare parole nel sistema terminologia
    private val TERMINOLOGY_SPLIT_REGEX = Regex("[\\s,.!?;:()\"']+")
    private val TERMINOLOGY_WORD_SPLIT_REGEX = Regex("[\\s]+")
    private val TERMINOLOGY_CLEAN_REGEX = Regex("[,.!?;:()\"']+")
    /**
     * The first alternative takes any run of surrogate code units, so it covers emoji outside the
     * Basic Multilingual Plane. The second matches text emoticons such as ":)", ";-D" or ":P",
     * with at most one hyphen between the eyes and the mouth.
     */
    private val EMOJI_REGEX = Regex("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+|[:;][-]?[)D(P]")
    
    // ==================== STOP WORDS ====================
    
    // Parole comuni italiane e inglesi
    private val italianStopWords = setOf(
        "che", "per", "con", "una", "uno", "del", "della", "non", "sono", "hai",
        "come", "cosa", "questo", "quello", "qui", "dove", "quando", "chi", "suo", "sua",
        "mio", "mia", "tuo", "tua", "gli", "nel", "alla", "dei", "delle", "degli",
        "dal", "dalla", "sul", "sulla", "tra", "fra", "anche", "ancora", "poi", "gia",
        "piu", "meno", "solo", "the", "and", "for", "you", "are", "was", "has",
        "not", "but", "with", "this", "that", "from", "they", "have", "will", "what",
        "there", "their", "which", "about", "would", "been", "these",
        "era", "ero", "sei", "siamo", "siete", "hanno", "avere", "essere",
        "fare", "dire", "fatto", "detto", "molto", "poco", "tutto", "niente",
        "bene", "male", "cosi", "perche", "pero", "quindi", "oppure"
    )
    
    // ==================== DATACLASSES ====================
    
    data class LearnedKnowledge(
        val topic: String,
        val content: String,
        val confidence: Float,
        val timesReinforced: Int,
        val lastUpdated: Long,
        val source: String
    )
    
    /**
     * createdAt defaults to the construction time. A copy() keeps the old value unless it is
     * passed explicitly, so a pattern's age survives updates of its counters.
     */
    data class BehaviorPattern(
        val trigger: String,        // Quando succede questo...
        val response: String,       // ...faccio questo
        val successRate: Float,
        val observations: Int,      // Quante volte l'ho osservato
        val createdAt: Long = System.currentTimeMillis()
    )
    
    // ==================== SALVATAGGIO ====================
    
    private var graduatedKnowledge = GraduatedKnowledge()
    
    /**
     * Lazy so that reading the path also triggers creation of saveDir, which no earlier code in
     * this object does.
     */
    private val graduatedKnowledgeFile: File by lazy {
        File(saveDir, "graduated_knowledge.json")
    }
}
