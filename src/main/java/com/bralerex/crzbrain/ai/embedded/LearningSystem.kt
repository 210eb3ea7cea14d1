/*
 * Keeps, per Pokemon id, what a companion learns from battles and from nearby chat, and turns that
 * state back into short localized lines of speech; trainerPreferences is keyed by trainer id
 * instead. Learning calls such as learnFromBattle, learnFromPlayerChat, learnKnowledge and
 * learnAssociation write into the concurrent maps below and then call markDirty, and
 * learnFromPlayerChat passes one message through a chain of detectors, each filling its own store
 * under a size cap. The generate, comment and predict methods read those stores and return a line
 * only when their thresholds and random chances allow, otherwise null. saveAllData snapshots every
 * store into LearningData and writes JSON under the config directory, while loadAllData merges
 * that file back into the live maps and then loads the graduated snapshot. graduateKnowledge pools
 * items that several Pokemon share into that snapshot, and bootstrapNewPokemon copies it into
 * Pokemon that still know few words.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.copyAside
import com.google.gson.GsonBuilder
import java.io.File
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import net.fabricmc.loader.api.FabricLoader

/**
 * Sistema di apprendimento dai propri errori e successi.
 * Ogni Pokemon accumula esperienza, crea preferenze,
 * e migliora nel tempo.
 *
 * Shared singleton state is held in ConcurrentHashMaps keyed by Pokemon id so concurrent readers
 * see whole map entries; the inner maps and sets are plain mutable collections.
 *
 * A single process-wide instance; every map below is keyed first by player so players never share
 * learned state, and all state is lost on restart unless copied out through LearningData.
 *
 * Process-wide singleton; every map is shared by all callers, so pruning here affects all players
 * at once.
 */
object LearningSystem {
    
    /**
     * Shared by saveAllData, loadAllData and the graduated-knowledge save and load, so both JSON
     * files are written and read with the same pretty-printed settings.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Resolved only on first access, which requires the Fabric loader to be available by then;
     * mkdirs runs once at that point, so every later write of the two JSON files and their .tmp
     * companions can assume the directory exists.
     */
    private val saveDir: File by lazy {
        FabricLoader.getInstance().configDir.resolve("CRZbrain/learning").toFile().apply { mkdirs() }
    }
    
    // === FLAGS ===
    /**
     * These two fields are plain vars rather than atomics, unlike the concurrent maps below. Code
     * that reads or writes them from more than one thread needs its own coordination.
     *
     * These two fields are plain vars, so updates from different threads are not guaranteed to be
     * seen right away.
     *
     * A plain var with no synchronization, unlike the concurrent maps. Nothing in loadAllData sets
     * it, so a fresh load alone does not mark data as unsaved.
     */
    private var hasUnsavedChanges = false
    /**
     * Starts at object initialization and moves forward only after saveAllData gets through its
     * write; checkAutoSave measures its interval from this value, so a failed save leaves both the
     * old timestamp and the unsaved flag in place for the next attempt.
     */
    private var lastSaveTime = System.currentTimeMillis()
    private const val AUTO_SAVE_INTERVAL = 60000L // Un minuto
    
    // ==================== DATABASE DI CONOSCENZA ====================
    // Storage persistente
    // Thread-safe maps for concurrent access
    // Storage separado por jogador
    // Cada jogador tem seu proprio conhecimento aprendido
    // Nuove strutture dati per apprendimento avanzato
    // Conoscenze apprese
    // Memoria per giocatore
    
    // Conoscenza appresa sui Pokemon
    // === CONOSCENZE PER OGNI POKEMON ===
    // === CONOSCENZA SUI POKEMON ===
    // Multi-dimensional knowledge storage per Pokemon
    // Almacén de conocimiento aprendido
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
    
    // Pattern comportamentali
    // === PATTERN COMPORTAMENTALI ===
    // Pattern di battaglia
    // Patrones de comportamiento aprendidos
    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
    
    // Preferenze apprese del trainer
    // === PREFERENZE APPRESE ===
    // Preferenze allenatore
    private val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
    
    // Lezioni apprese dagli errori
    // === LEZIONI APPRESE ===
    // Lecciones aprendidas
    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    
    // Statistiche di apprendimento in battaglia
    // === STATISTICHE BATTAGLIA ===
    // Battle statistics per Pokemon (for strategic learning)
    // Estadísticas de aprendizaje
    internal val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    
    // Parole apprese dalla chat
    // === VOCABOLARIO APPRESO ===
    // === VOCABOLARIO E APPRENDIMENTO ===
    // === VOCABOLARIO APPRESO (dalla chat) ===
    // Learned vocabulary per Pokemon
    // Learning vocabulary storage
    // Pokemon ID -> learned words
    // Vocabulario aprendido de la conversación
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Associazioni contesto-risposta
    // === ASSOCIAZIONI APPRESE ===
    // Pokemon ID -> association strengths
    // Palabras clave asociadas a comportamientos
    /**
     * Association strengths are Float per inner key; a missing inner key and a stored value of
     * zero are different states for any reader that uses getOrDefault.
     *
     * Every top-level map is concurrent, but the inner collections placed in it are ordinary
     * mutable ones and carry no thread safety of their own.
     */
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>() // context -> (response -> weight)
    
    // Frasi/vocabolari osservati per giocatore: username -> (frase comune -> frequenza)
    // === CACHE FRASI OSSERVATE ===
    // Pattern osservati per ogni pokemon
    // phrase -> frequency
    // Frases alternativas observadas en chat
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()

    // ═══ Auto-aprendizado extenso por chat (todas as dimensoes) ═══
    
    // Argomenti che ogni giocatore menziona spesso: username -> (argomento -> conteggio)
    // === ARGOMENTI DEL PLAYER ===
    // Topic favoriti per pokemon
    // topic -> mentions
    // Intereses/topicos relevantes para cada jugador
    // 1) TOPICOS preferidos — contagem de cada topico mencionado pelo jogador
    //    Ex: "joão" -> {"shiny" -> 5, "pvp" -> 3, "raid" -> 7}
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()
    
    // Relazioni osservate con altri giocatori: username -> (altro_username -> relazione_osservata)
    // === RELAZIONI TRA PLAYER ===
    // === CONOSCENZA DELLE RELAZIONI TRA GIOCATORI ===
    // pairs -> relation
    // Relaciones y referencias mutuas
    // 2) RELACIOES com outros jogadores — pessoas que o jogador menciona/interage
    //    Ex: "joão" -> {"maria" -> "amiga", "carlos" -> "rival", "ana" -> "parceira_raid"}
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>()
    
    // Espressioni tipiche di ogni giocatore
    // === ESPRESSIONI PREFERITE ===
    // Espressioni tipiche dei player
    // expressions learned
    // Expresiones propias del jugador
    // 3) EXPRESSOES PROPRIAS — gírias/expressões unicas que o jogador usa
    //    Ex: "joão" -> {"braba", "vsf", "bora", "mito", "top demais"}
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Eventi menzionati da ogni giocatore: username -> lista eventi visti in chat
    // events mentioned
    // Eventos relevantes para reconocimiento futuro
    // 4) EVENTOS do servidor lembrados — eventos mencionados que o jogador quer lembrar
    //    Ex: "joão" -> ["dungeon de groudon sai em 2 dias", "evento shiny duplo sexta"]
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>()
    
    // Nomi di tutti i giocatori osservati
    // === PLAYER CONOSCIUTI ===
    // === SISTEMA DI IMPARARE AUTOMATICO SUI GIOCATORI ===
    // Lista dei player conosciuti
    // Nomi player conosciuti
    // Players each Pokemon has encountered and remembers
    // Nombres de otros jugadores detectados en conversaciones
    // 5) JOGADORES conhecidos — nomes de outros jogadores que aparecem no chat deste
    /** Known players per Pokemon */
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Emozioni osservate in chat (per capire come si sente il player)
    // === OSSERVAZIONI EMOZIONALI DELLE CHAT ===
    // Pattern emotivi osservati in chat
    // Pattern emotivi della chat
    // Pattern emotivi per i messaggi chat
    // emotion -> frequency
    // Correlaciones emocionales entre mensaje y respuesta
    // 6) ESTADO EMOCIONAL por contexto — como o jogador fala em PvP vs PvE
    //    Ex: "joão" -> {"pvp_agressivo" -> 5, "raid_calmo" -> 3}
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()

    // ==================== SISTEMA PROFILAZIONE UTENTE AVANZATO ====================
    // === PROFILI PERSONALITA DEL GIOCATORE ===
    // === PERSONALITÀ PERSISTENTE DEI PLAYER ===

    // ═══════════════════════════════════════════════════════════════
    // AUTO-APRENDIZADO EXPANDIDO — dimensoes avancadas de compreensao
    // ═══════════════════════════════════════════════════════════════
    
    // Profili personalità appresi per ogni player
    // Profili personalità player
    // Player personality profiles learned from interactions
    // Player personality profiles per Pokemon
    // 👤 Perfiles de personalidad por jugador
    // 7) PERFIL DE PERSONALIDADE completo por jogador
    //    Traits como "jogador_competitivo", "colecionador", "casual",
    //    "tryhard", "zen", "agressivo", "sociavel", "solitario", etc.
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
    
    // Stile comunicativo del player
    // Stili di linguaggio
    // 🗣️ Estilos de lenguaje por jugador
    // 8) ESTILO DE LINGUAGEM — como o jogador escreve, nao so o que fala
    //    - Usa muitos emojis? poucos? nenhum?
    //    - Comprimento medio de mensagens
    //    - Uso de gírias e abreviacoes (vc, tb, qmd, rsrs)
    //    - Nivel de formalidade (formal, casual, caricato)
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
    
    // Pattern di conversazione per player
    // Pattern conversazionali appresi
    // Pattern di conversazione
    // 💬 Patrones de conversación específicos por jugador
    // 9) PADROES DE CONVERSA por estado emocional
    //    Detecta quando o jogador eh: animado, triste, frustrado, zen, escadinha
    private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>() // playerName -> patterns
    
    // Vocabolario unico del player
    // Vocabolario specifico per player
    // 🎨 Vocabulario personalizado por jugador (apodos, frases características)
    // 10) VOCABULARIO ESPECIFICO do jogador — palavras unicas que ele usa
    //     Ex: "kmi" (maldição), "blz" (abreviação de boa/legal)
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()
    
    // Terminologia appresa per ogni giocatore
    // === SISTEMA DI APPRENDIMENTO APPROFONDITO ===
    // === LEARNING PASSIVO ===
    // Learned terminology per Pokemon
    // 📝 Terminología aprendida específica para cada jugador
    // 13) TERMOS/GÍRIAS APRENDIDOS
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()
    
    // === SISTEMA DI APPRENDIMENTO RAFFORZATO ===
    // Traccia gli orari di attività di ogni giocatore
    // Per Pokemon, per player: hour of day -> number of interactions
    // ⏰ Horarios de actividad y temas favoritos por jugador
    // 14) TEMPOS DE ATIVIDADE do jogador — horários que ele mais joga/interage
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    
    // Traccia argomenti preferiti di ogni giocatore
    // Per Pokemon, per player: topic -> number of mentions
    // 15) PREFERENCIAS DE TEMAS por tipo de conteudo (competicao, coleta, historia, meta)
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    
    // Traccia risposte positive per ogni giocatore
    // === DIREZIONE INTERAZIONI DIRETTE ===
    // Pattern di parole che portano a risposte positive
    // Cosa ha generato risposte positive
    // 🔗 Correlaciones entre triggers y respuestas satisfactorias
    // 18) Respostas positivas marcadas
    //     Tracks quais tipos de resposta/contexto tiveram resultado positivo
    private val positiveResponseTriggers = ConcurrentHashMap<String, MutableList<String>>() // playerName -> list of trigger phrases
    
    // Traccia interazioni dirette
    // 💾 Diferenciación interacción directa vs. mensaje general
    // 19) Interações diretas
    //     Armazena como listas de strings planas por chave
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()
    
    // Regex per analisi linguistica
    private val VOCAB_SPLIT_REGEX = Regex("[\\s,.!?]+")
    /**
     * Word boundaries stop the short tokens from matching inside longer words: in "top" the "op"
     * alternative fails because a word character precedes it. Case is ignored, and
     * detectPlayerExpressions lowercases each match, so "GG" and "gg" end up stored as one
     * expression.
     */
    private val SLANG_REGEX_1 = Regex("\\b(lol|lmao|rofl|xd|gg|wp|ez|noob|pro|op|nerf|buff)\\b", RegexOption.IGNORE_CASE)
    /**
     * Italian and general slang with the same word-boundary and case rules as the first list, so
     * "Daje" and "DAJE" both end up stored as "daje".
     */
    private val SLANG_REGEX_2 = Regex("\\b(bella|bro|fra|raga|zio|cazzo|minchia|daje|top|mega|super)\\b", RegexOption.IGNORE_CASE)
    /**
     * Alternatives are tried left to right at each position: in "poggers" the "pog" branch fails
     * its closing boundary because "g" follows, so the engine backtracks to "poggers"; at "no cap"
     * the "cap" branch fails on "n" and the two-word "no cap" matches whole.
     */
    private val SLANG_REGEX_3 = Regex("\\b(pog|poggers|kek|based|cringe|sus|cap|no cap|bet|lit|fire)\\b", RegexOption.IGNORE_CASE)
    /**
     * Matches only runs of three or more upper-case letters, so shouted text counts as a match
     * while ordinary lower-case words do not.
     */
    private val SLANG_REGEX_4 = Regex("[A-Z]{3,}")
    /**
     * A run of two or more exclamation marks is a single match, so "wow!!!" contributes the one
     * expression "!!!", well inside the 20-character cap that detectPlayerExpressions applies.
     */
    private val SLANG_REGEX_5 = Regex("!{2,}")
    /**
     * Works like the exclamation pattern for question marks; because the whole run is the match,
     * "??" and "????" are stored as two different expressions.
     */
    private val SLANG_REGEX_6 = Regex("\\?{2,}")
    /**
     * Needs at least three repetitions of the same pair, so "hahaha" matches but "haha" does not;
     * a mixed run such as "hahehe" has no three-fold repeat of one pair and is not matched.
     */
    private val SLANG_REGEX_7 = Regex("(ha){3,}|(he){3,}|(hi){3,}", RegexOption.IGNORE_CASE)
    
    // Slang e abbreviazioni osservate
    // Pattern di slang pre-compilati
    private val SLANG_PATTERNS = listOf(
        SLANG_REGEX_1, SLANG_REGEX_2, SLANG_REGEX_3, SLANG_REGEX_4,
        SLANG_REGEX_5, SLANG_REGEX_6, SLANG_REGEX_7
    )
    
    // Regex per eventi Pokemon - pre-compilati
    private val EVENT_REGEX_1 = Regex("ho (catturato|preso|trovato) (un |uno |una )?\\w+", RegexOption.IGNORE_CASE)
    /**
     * The event patterns run against the lowercased message and only the matched fragment is kept,
     * so "il mio è evoluto ieri" stores just "è evoluto", which mentionLearnedEvent later inserts
     * into a sentence.
     */
    private val EVENT_REGEX_2 = Regex("(è|e') (evoluto|salito|cresciuto)", RegexOption.IGNORE_CASE)
    /**
     * Stores only the two-word fragment, such as "ho vinto", without whatever was won, lost or
     * beaten.
     */
    private val EVENT_REGEX_3 = Regex("ho (vinto|perso|battuto)", RegexOption.IGNORE_CASE)
    private val EVENT_REGEX_4 = Regex("(nuovo|nuova) (pokemon|mossa|abilità)", RegexOption.IGNORE_CASE)
    /**
     * No word boundaries, so the fragment is also found inside longer words: "shinyhunting" stores
     * "shiny".
     */
    private val EVENT_REGEX_5 = Regex("shiny|leggendario|mitico", RegexOption.IGNORE_CASE)
    /**
     * Requires exactly one space before the digits: "level 30" and "levello 5" match, "level30"
     * does not; the stored fragment includes the number.
     */
    private val EVENT_REGEX_6 = Regex("level(lo)? \\d+", RegexOption.IGNORE_CASE)
    /**
     * The trailing space is part of the match, so "raid stasera" stores "raid " with its space,
     * while a message that ends with "raid" matches nothing here.
     */
    private val EVENT_REGEX_7 = Regex("(boss|raid|evento) ", RegexOption.IGNORE_CASE)
    
    // Pattern per eventi di gioco
    // Pattern di eventi pre-compilati
    private val EVENT_PATTERNS = listOf(
        EVENT_REGEX_1, EVENT_REGEX_2, EVENT_REGEX_3, EVENT_REGEX_4,
        EVENT_REGEX_5, EVENT_REGEX_6, EVENT_REGEX_7
    )
    
    // ==================== VOCABOLARIO UMANIZZATO ====================
    
    // Regex per tokenizzare parole nel sistema terminologia
    private val TERMINOLOGY_SPLIT_REGEX = Regex("[\\s,.!?;:()\"']+")
    /**
     * Splits on whitespace only, so the phrase pass in learnPlayerTerminology keeps punctuation
     * attached to words until TERMINOLOGY_CLEAN_REGEX strips it from the joined phrase.
     */
    private val TERMINOLOGY_WORD_SPLIT_REGEX = Regex("[\\s]+")
    /**
     * Removes punctuation anywhere in a joined phrase; "ciao, come va?" becomes "ciao come va"
     * before its length is checked against the minimum of four characters.
     */
    private val TERMINOLOGY_CLEAN_REGEX = Regex("[,.!?;:()\"']+")
    /**
     * Used only as a yes/no test in updatePlayerPersonalityProfile; the second alternative covers
     * text emoticons such as ":)", ";-D" or ":P".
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
     * Read by graduateKnowledge, which promotes a pattern only with successRate above 0.75 and
     * more than 10 observations, and by pruneStaleData, which drops it once createdAt is more than
     * 30 days old.
     */
    data class BehaviorPattern(
        val trigger: String,        // Quando succede questo...
        val response: String,       // ...faccio questo
        val successRate: Float,
        val observations: Int,      // Quante volte l'ho osservato
        val createdAt: Long = System.currentTimeMillis()
    )
    
    // ==================== SALVATAGGIO ====================
    
    // Graduated knowledge - cross-Pokemon shared knowledge that persists across all pets
    // This stores the "best of the best" learnings that can bootstrap new Pokemon
    private var graduatedKnowledge = GraduatedKnowledge()
    
    // File holding the graduated knowledge snapshot
    private val graduatedKnowledgeFile: File by lazy {
        // Lives inside saveDir, so its first access also creates that directory;
        // loadGraduatedKnowledge and saveGraduatedKnowledge both go through this one File.
        File(saveDir, "graduated_knowledge.json")
    }

    /**
     * Built by learnFromBattle with importance 5 or 7; addLesson keeps at most MAX_LESSONS per
     * Pokemon, generateLearnedResponse quotes only lessons with importance 5 or more, and
     * pruneStaleData removes any lesson older than 60 days.
     */
    data class Lesson(
        val situation: String,
        val action: String,
        val outcome: String,
        val insight: String,
        val importance: Int,
        val createdAt: Long = System.currentTimeMillis()
    )

    /**
     * Mutable so learnTrainerBehavior can raise strength in place; when that method swaps in a
     * copy with a new preference, the data class copy holds the same evidence list instance, so
     * the accumulated history carries over.
     */
    data class TrainerPreference(
        val category: String,
        var preference: String,
        var strength: Float,
        val evidence: MutableList<String> = ArrayList()
    )

    /**
     * Returns the live map itself, so anything a caller changes in it is seen by every other
     * reader of this object and ends up in the next save.
     */
    fun getBattleStats(): ConcurrentHashMap<String, BattleLearningStats> = battleStats

    /**
     * Records one battle for one Pokemon: bumps the overall and per-enemy counters, files a lesson
     * chosen by won and wasClose, counts every move used, recomputes the preferred strategy and,
     * on a win, remembers the enemy's types. Each call counts as either a win or a loss, never a
     * draw.
     */
    fun learnFromBattle(pokemonId: String, pokemonName: String, enemyName: String,
                        enemyTypes: List<String>, won: Boolean, movesUsed: List<String>,
                        wasClose: Boolean, turnsElapsed: Int) {
        // Created on the first battle for this id; the same instance is then mutated by every
        // later call, and saveAllData serializes it from here.
        val stats = battleStats.getOrPut(pokemonId) { BattleLearningStats() }

        // Incremented before updatePreferredStrategy reads it, so the win rate used there already
        // includes this battle: a first-ever win gives 1 / 1.
        stats.totalBattles++
        if (won) stats.wins++ else stats.losses++

        val enemyStats = stats.enemyEncounters.getOrPut(enemyName) { EnemyStats() }
        // Enemies are keyed by the exact name string, so different spellings or casings of the
        // same opponent are tracked as separate entries with separate counts.
        enemyStats.timesEncountered++
        if (won) enemyStats.timesDefeated++ else enemyStats.timesLostTo++

        val lesson = when {
            // Lesson choice by outcome: a clear win or a clear loss gets importance 5, while a
            // close win or a close loss gets 7; the outcome field is "success" or "failure" and
            // the insight is the localized sentence.
            won && !wasClose -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni",
                "success", Lang.t("Posso battere $enemyName facilmente!", "I can beat $enemyName easily!"),
                5
            )
            won && wasClose -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni", "success",
                Lang.t("$enemyName e' un avversario tosto, ma ce la faccio.", "$enemyName is a tough opponent, but I can handle it."),
                7
            )
            !won && wasClose -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni", "failure",
                Lang.t("Quasi battuto $enemyName... devo migliorare un po'.", "Almost beat $enemyName... I need to improve a bit."),
                7
            )
            else -> Lesson(
                "Battaglia contro $enemyName", "Combattuto per $turnsElapsed turni", "failure",
                Lang.t("$enemyName e' troppo forte per me... per ora.", "$enemyName is too strong for me... for now."),
                5
            )
        }
        // addLesson drops the oldest lesson once the list passes 200, so a Pokemon that battles
        // constantly only quotes its recent history.
        addLesson(pokemonId, lesson)

        // Each entry counts, so a move listed twice is counted twice; timesEffective grows only on
        // wins, so timesEffective / timesUsed is the share of uses that fell in won battles, e.g.
        // 3 of 4.
        for (move in movesUsed) {
            val moveStats = stats.moveEffectiveness.getOrPut(move) { MoveStats() }
            moveStats.timesUsed++
            if (won) moveStats.timesEffective++
        }

        // Runs after the counters are updated so the strategy reflects this battle's result and
        // its length in turns.
        updatePreferredStrategy(pokemonId, turnsElapsed, won)

        // Only on a win, and into a set, so repeated wins against the same types add nothing new.
        if (won) enemyTypes.forEach { enemyStats.knownWeaknesses.add(it) }

        // Only sets the in-memory flag; nothing is written to disk until saveAllData or forceSave
        // runs.
        markDirty()
    }

    /**
     * Both nested types are plain value holders with no behaviour; lastSeen defaults to the wall-clock
     * time when the profile is built, not when it is stored.
     */
    // Nested data classes that hold a player's personality profile and a player's
    // language style, each with its defaults.
    data class PlayerPersonalityProfile(
        var messageCount: Int = 0,
        var avgMessageLength: Float = 0f,
        var usesEmojis: Boolean = false,
        var usesSlang: Boolean = false,
        var isFriendly: Boolean = false,
        var isCompetitive: Boolean = false,
        var isHelpful: Boolean = false,
        var isTalkative: Boolean = false,
        var isQuiet: Boolean = false,
        var dominantMood: String = "neutral",
        var interestsScore: MutableMap<String, Int> = mutableMapOf(),
        var lastSeen: Long = System.currentTimeMillis()
    )

    /**
     * Per-player style; the boolean flags, once true, are never reset by
     * analyzePlayerLanguageStyle. avgWordLength starts at 4 and is blended halfway toward each new
     * message, and the starter list, ender list and expression set are capped at 20, 20 and 50.
     */
    data class LanguageStyle(
        var usesUppercase: Boolean = false,
        var usesExclamations: Boolean = false,
        var usesQuestions: Boolean = false,
        var avgWordLength: Float = 4f,
        var commonStarters: MutableList<String> = mutableListOf(),
        var commonEnders: MutableList<String> = mutableListOf(),
        var favoriteExpressions: MutableSet<String> = mutableSetOf(),
        var punctuationStyle: String = "normal"
    )

    // Nested data holders for learned terms, conversation patterns, battle statistics and move statistics.
    data class LearnedTerm(
        val term: String,
        var frequency: Int = 1,
        var lastUsed: Long = System.currentTimeMillis(),
        var lastUsedByPokemon: Long = 0L, // Last time a Pokemon used this word
        var contexts: MutableSet<String> = mutableSetOf(),
        var isExpression: Boolean = false
    )

    /**
     * Every pattern built in detectConversationPatterns starts with occurrences 1 and the count is
     * never raised there, so the occurrences == 1 check on the last pattern passes for any pattern
     * that method created.
     */
    data class ConversationPattern(
        val trigger: String,
        val context: String,
        val response: String,
        var occurrences: Int = 1,
        val wasPositive: Boolean = true
    )


    /**
     * Counters filled by learnFromBattle, where each call raises totalBattles and exactly one of
     * wins or losses; preferredStrategy holds "aggressive", "defensive" or "balanced" as set by
     * updatePreferredStrategy.
     */
    data class BattleLearningStats(
        var totalBattles: Int = 0,
        var wins: Int = 0,
        var losses: Int = 0,
        var draws: Int = 0,
        val moveEffectiveness: MutableMap<String, MoveStats> = mutableMapOf(),
        val enemyEncounters: MutableMap<String, EnemyStats> = mutableMapOf(),
        var preferredStrategy: String = "balanced",
        var averageBattleDuration: Long = 0,
        var totalVocabulary: Int = 0
    )

    /**
     * Per-move counters inside BattleLearningStats; learnFromBattle raises timesUsed for every
     * battle the move is listed in and timesEffective only for won battles.
     */
    data class MoveStats(
        var timesUsed: Int = 0,
        var timesEffective: Int = 0,
        var timesCritical: Int = 0,
        var timesMissed: Int = 0
    )

    /**
     * Sistema di Apprendimento Semplificato per gli NPC Pokémon.
     * Traccia e apprende: preferenze dei trainer, vocabolario, coppie di concetti e statistiche di battaglia.
     */
    // ══════════════════════════════════════════════════════
    //  STATISTICHE SUGLI AVVERSARI
    // ══════════════════════════════════════════════════════
    data class EnemyStats(
        var timesEncountered: Int = 0,
        var timesDefeated: Int = 0,
        var timesLostTo: Int = 0,
        var knownMoves: MutableSet<String> = mutableSetOf(),
        var knownWeaknesses: MutableSet<String> = mutableSetOf()
    )

    // ══════════════════════════════════════════════════════
    //  GESTIONE PREFERENZE TRAINER
    // ══════════════════════════════════════════════════════
    fun learnTrainerBehavior(trainerId: String, category: String, observedBehavior: String) {
        // Keyed by trainer id and then category, unlike most stores here, which are keyed by
        // Pokemon id; reset therefore leaves this map alone.
        val prefs = trainerPreferences.getOrPut(trainerId) { mutableMapOf() }
        // The first observation of a category becomes its preference with a starting strength of
        // 0.5.
        val current = prefs.getOrPut(category) {
            TrainerPreference(category, observedBehavior, 0.5f)
        }
        
        // The first observation is added too, so after the first call the evidence list holds one
        // item and strength is already 0.6.
        current.evidence.add(observedBehavior)
        // Keeps only the latest 20 observations, so the majority vote below forgets behaviour
        // older than that window.
        if (current.evidence.size > 20) {
            current.evidence.removeAt(0)
        }
        
        // Each call adds 0.1 whatever was observed, so from 0.5 the strength reaches the 1.0
        // ceiling after five calls and then stays there.
        val newStrength = current.strength + 0.1f
        current.strength = newStrength.coerceAtMost(1.0f)
        
        // Aggiorna il comportamento osservato basandosi sulla frequenza
        if (current.evidence.size >= 3) {
            // Majority vote over the window once three observations exist: evidence [a, b, a]
            // counts a = 2, b = 1 and picks a; on a tie maxByOrNull keeps the first maximal entry
            // it meets.
            val mostCommon = current.evidence.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
            if (mostCommon != null) {
                // Replaces the entry with a copy that carries the strength raised above and shares
                // the same evidence list.
                prefs[category] = current.copy(preference = mostCommon)
            }
        }
        markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  APPRENDIMENTO DI VOCABOLARIO
    // ══════════════════════════════════════════════════════
    fun learnVocabulary(pokemonId: String, phrase: String) {
        // Phrases shorter than 3 or longer than 50 characters are dropped; length is checked
        // before lowercasing, and storage is lowercased so "Ciao" and "ciao" are one entry.
        if (phrase.length < 3 || phrase.length > 50) return
        val vocab = learnedVocabulary.getOrPut(pokemonId) { mutableSetOf() }
        val wasAdded = vocab.add(phrase.lowercase())
        // Above 500 entries it drops the first size - 400 in the set's iteration order, e.g. at
        // 501 it removes 101 and leaves 400, so the trim happens in bursts rather than on every
        // add.
        if (vocab.size > 500) {
            val toRemove = vocab.take(vocab.size - 400)
            vocab.removeAll(toRemove.toSet())
        }
        // Only a genuinely new word marks the data dirty; a repeated phrase leaves the size
        // unchanged, so the trim above cannot fire on that call either.
        if (wasAdded) markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  ASSOCIAZIONI (Pattern Recognition)
    // ══════════════════════════════════════════════════════

    fun learnAssociation(pokemonId: String, conceptA: String, conceptB: String) {
        // One strength map per Pokemon with the pair stored as "a:b" in lowercase; order matters,
        // so learning (fire, water) and then (water, fire) builds two separate keys.
        val assoc = associations.getOrPut(pokemonId) { mutableMapOf() }
        // A concept that itself contains a colon makes a key that splits into more than two parts,
        // and generateLearnedResponse then skips that association.
        val key = "${conceptA.lowercase()}:${conceptB.lowercase()}"
        // Each sighting adds 0.2 up to 1.0: the first gives 0.2 and the third about 0.6, the first
        // value above the 0.5 that generateLearnedResponse and graduateKnowledge treat as strong.
        assoc[key] = ((assoc[key] ?: 0f) + 0.2f).coerceAtMost(1.0f)
        // Over 300 keys, the weakest are removed until 250 remain; a key just added at 0.2 is
        // among the weakest, so it can be dropped by the same call that created it.
        if (assoc.size > 300) {
            val weakest = assoc.entries.sortedBy { it.value }.take(assoc.size - 250)
            weakest.forEach { assoc.remove(it.key) }
        }
        markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  APPRENDIMENTO DALLA CHAT DEL GIOCATORE
    // ══════════════════════════════════════════════════════
    fun learnFromPlayerChat(
        pokemonId: String,
        senderName: String,
        message: String,
        nearbyPlayers: List<String> = emptyList(),
        currentHour: Int = LocalDateTime.now().hour,
        isSelf: Boolean = false
    ) {
        // Lowercased once for the detectors that match lowercase keywords; the phrase, expression,
        // profile and style steps receive the original message because some of them measure case
        // or length on the original text.
        val lowerMsg = message.lowercase()

        // ── Ensure creature is bootstrapped (has base vocabulary/knowledge) ─────
        val vocab = learnedVocabulary[pokemonId]
        // Soglia 10: sotto questo numero di parole l'NPC viene inizializzato
        if ((vocab?.size ?: 0) < 10) {
            // Runs while the vocabulary holds fewer than 10 words, so it repeats on every message
            // until the Pokemon has learned enough; re-adding shared words to a set changes
            // nothing, but shared association strengths are written again each time.
            bootstrapNewPokemon(pokemonId)
        }

        // ── Riconoscimento persone memorabili tramite nome ──────────────────────
        rememberPlayerName(pokemonId, senderName)
        // The sender and every nearby player are remembered, subject to the 50-name cap in
        // rememberPlayerName.
        nearbyPlayers.forEach { rememberPlayerName(pokemonId, it) }

        // ── 1. Estrai e impara nuove parole/espressioni dal messaggio ───────────
        extractAndLearnPhrases(pokemonId, message)

        // ── 2. Riconosci il tema del discorso ───────────────────────────────────
        detectChatTopics(pokemonId, lowerMsg)
        
        // ── 3. Identifica le espressioni tipiche dei giocatori ──────────────────
        detectPlayerExpressions(pokemonId, message)

        // ── 4. Riconosci il tono emotivo della chat ────────────────────────────
        detectChatEmotions(pokemonId, lowerMsg)
        
        // ── 5. Apprendi eventi di gioco specifici ──────────────────────────────
        detectGameEvents(pokemonId, lowerMsg)
        // ── 6. Rileva relazioni tra il mittente e i giocatori vicini ────────────
        detectPlayerRelations(pokemonId, senderName, lowerMsg, nearbyPlayers)

        // ── 7. PERSONALITY PROFILE TRACKING ────────────────────────────────────
        updatePlayerPersonalityProfile(pokemonId, senderName, message)

        // ── 8. ADVANCED LANGUAGE STYLE ANALYSIS ────────────────────────────────
        analyzePlayerLanguageStyle(pokemonId, senderName, message)

        // ── 9. TIME-OF-DAY ACTIVITY TRACKING ───────────────────────────────────
        trackPlayerActivityTime(pokemonId, senderName, currentHour)

        // ── 10. PER-PLAYER TOPIC INTERESTS ─────────────────────────────────────
        trackPlayerSpecificTopics(pokemonId, senderName, lowerMsg)

        // ── 11. PER-PLAYER VOCABULARY ──────────────────────────────────────────
        learnPlayerVocabulary(pokemonId, senderName, message)

        // ── 12. ADVANCED LEARNING: Terminologia di dominio ──────────────────────
        val eventCtx = if (isSelf) "direct" else "chat"
        // Terms are tagged "direct" only when isSelf is true; getTopPlayerTerms can later filter
        // on that tag.
        learnPlayerTerminology(pokemonId, senderName, message, eventCtx)

        // ── 13. ADVANCED LEARNING: Memoria interazioni dirette ──────────────────
        if (isSelf) {
            // Only messages addressed to this Pokemon are kept verbatim, at most 50 per player,
            // and they feed respondBasedOnPreviousInteractions.
            recordDirectInteraction(pokemonId, senderName, message)
        }

        // ── 14. ADVANCED LEARNING: Pattern di conversazione ─────────────────────
        detectConversationPatterns(pokemonId, senderName, message, nearbyPlayers)

        // ── 15. ADVANCED PATTERN MINING: sentiment, topic e sequenza di azioni ──
        AdvancedPatternMining.analyzeSentimentAdvanced(message)
        AdvancedPatternMining.updateTopicModel(pokemonId, message, "chat")
        // Categories are tested in order, so any question mark wins: "ciao?" is a question, not a
        // greeting. The tests are plain prefix and substring checks, so "goodbye" counts as a
        // farewell through "bye".
        val chatActionCategory = when {
            message.contains("?") -> "question"
            lowerMsg.startsWith("ciao") || lowerMsg.startsWith("hey") ||
            lowerMsg.startsWith("hello") || lowerMsg.startsWith("salve") ||
            lowerMsg.startsWith("buongiorno") -> "greeting"
            lowerMsg.contains("bye") || lowerMsg.contains("arrivederci") ||
            lowerMsg.contains("addio") || lowerMsg.contains("ci vediamo") ||
            lowerMsg.contains("a dopo") -> "farewell"
            lowerMsg.contains("bravo") || lowerMsg.contains("great") ||
            lowerMsg.contains("ottimo") || lowerMsg.contains("thanks") ||
            lowerMsg.contains("grazie") -> "compliment"
            lowerMsg.startsWith("fai") || lowerMsg.startsWith("vai") ||
            lowerMsg.startsWith("vieni") || lowerMsg.startsWith("dammi") ||
            lowerMsg.startsWith("dimmi") -> "command"
            else -> "chat_message"
        }
        // Passes the sender name, not the Pokemon id, as the key for the action sequence.
        AdvancedPatternMining.recordActionSequence(senderName, chatActionCategory)
        // Set unconditionally, even when every detector found nothing to store.
        markDirty()
    }

    // ══════════════════════════════════════════════════════
    //  LEARNING DI BATTAGLIA
    // ══════════════════════════════════════════════════════
    private fun updatePreferredStrategy(pokemonId: String, turnsElapsed: Int, won: Boolean) {
        // Returns without a change when no stats exist; from learnFromBattle they always exist
        // because it creates them first.
        val stats = battleStats[pokemonId] ?: return
        // The 0.5 fallback applies only when no battles are recorded, which cannot happen after
        // learnFromBattle has counted the current one.
        val winRate = if (stats.totalBattles > 0) stats.wins.toFloat() / stats.totalBattles else 0.5f
        
        // Overwritten after every battle using this battle's length, e.g. with 8 wins of 10 (0.8):
        // 4 turns gives aggressive, 12 turns gives defensive because 0.8 also clears 0.6, and 7
        // turns falls back to balanced.
        stats.preferredStrategy = when {
            winRate > 0.7f && turnsElapsed < 5 -> "aggressive"  // Vince veloce
            winRate > 0.6f && turnsElapsed > 10 -> "defensive"  // Vince lungo, sopravvive
            else -> "balanced"
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Chat-based Learning System
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Aggiorna il profilo personalità di un giocatore basato sui suoi messaggi
     */
    private fun updatePlayerPersonalityProfile(pokemonId: String, playerName: String, message: String) {
        // One profile per Pokemon and player; avgMessageLength is a running mean, so messages of
        // 10 and 30 characters give (10 * 1 + 30) / 2 = 20 after the second message.
        val profiles = playerProfiles.getOrPut(pokemonId) { mutableMapOf() }
        val profile = profiles.getOrPut(playerName) { PlayerPersonalityProfile() }

        // Incrementa conteggio messaggi
        profile.messageCount++
        profile.lastSeen = System.currentTimeMillis()

        // Calcola lunghezza media messaggi
        profile.avgMessageLength = (profile.avgMessageLength * (profile.messageCount - 1) + message.length) / profile.messageCount

        // Ruoli basati su parole chiave
        if (EMOJI_REGEX.containsMatchIn(message)) profile.usesEmojis = true
        // Plain substring checks, so a keyword inside a longer word also counts: "stop" contains
        // "top" and sets usesSlang.
        if (listOf("lol", "gg", "ez", "noob", "bro", "fra", "raga", "top", "op", "izi").any { message.lowercase().contains(it) }) {
            profile.usesSlang = true
        }
        // The trait flags here are only ever set to true, so one friendly message marks the player
        // friendly from then on.
        if (message.lowercase().contains("grazie") || message.lowercase().contains("prego") ||
            message.lowercase().contains("aiuto") || message.lowercase().contains("ciao") ||
            message.lowercase().contains("❤") || message.lowercase().contains("bello")) {
            profile.isFriendly = true
        }
        // "vs" is also a substring test, so any word containing those two letters marks the player
        // competitive.
        if (message.lowercase().contains("sfida") || message.lowercase().contains("1v1") ||
            message.lowercase().contains("ti batto") || message.lowercase().contains("sono più forte") ||
            message.lowercase().contains("pvp") || message.lowercase().contains("vs")) {
            profile.isCompetitive = true
        }
        if (message.lowercase().contains("ti aiuto") || message.lowercase().contains("ecco come") ||
            message.lowercase().contains("devi fare") || message.lowercase().contains("consiglio") ||
            message.lowercase().contains("prova a")) {
            profile.isHelpful = true
        }
        // Both traits need more than five messages; they are not exclusive over time, since an
        // average that later drifts from below 15 to above 50 sets isTalkative while isQuiet stays
        // true.
        if (profile.avgMessageLength > 50 && profile.messageCount > 5) {
            profile.isTalkative = true
        } else if (profile.avgMessageLength < 15 && profile.messageCount > 5) {
            profile.isQuiet = true
        }

        // Analisi umore semplificata
        val moodIndicators = mapOf(
            "happy" to listOf("ahah", "lol", ":)", "bello", "fantastico", "evviva", "yay"),
            "aggressive" to listOf("cazzo", "idiota", "stai zitto", "odio", "merda", "noob"),
            "chill" to listOf("tranqui", "relax", "easy", "np", "va bene", "ok"),
            "excited" to listOf("wow", "omg", "incredibile", "!!!", "pazzesco", "assurdo")
        )

        // mapOf keeps insertion order, so moods are tried happy, aggressive, chill, excited and
        // the first hit wins: "lol noob" sets happy. When nothing matches, the previous mood
        // stays.
        for ((mood, indicators) in moodIndicators) {
            if (indicators.any { message.lowercase().contains(it) }) {
                profile.dominantMood = mood
                break
            }
        }

        // Salva aggiornamento
        profiles[playerName] = profile
    }

    /**
     * Analizza lo stile di linguaggio del giocatore
     */
    private fun analyzePlayerLanguageStyle(pokemonId: String, playerName: String, message: String) {
        // The style object is created on a player's first message and every later call updates
        // that same object in place from one message.
        val styles = playerLanguageStyle.getOrPut(pokemonId) { mutableMapOf() }
        val style = styles.getOrPut(playerName) { LanguageStyle() }

        // Analisi maiuscole
        val uppercaseRatio = message.count { it.isUpperCase() }.toFloat() / message.length.coerceAtLeast(1)
        // The ratio counts spaces and punctuation in the length, and messages of three characters
        // or fewer are ignored: "CIAO" gives 4 / 4 = 1.0 and sets the flag, "OK" does not.
        if (uppercaseRatio > 0.5 && message.length > 3) {
            style.usesUppercase = true
        }

        // Analisi esclamazioni
        if (message.count { it == '!' } >= 2) {
            style.usesExclamations = true
        }

        // Analisi domande
        if (message.contains("?")) {
            style.usesQuestions = true
        }

        // Lunghezza parole media
        val words = message.split(" ").filter { it.isNotEmpty() }
        if (words.isNotEmpty()) {
            // Blends the old value halfway with this message's mean word length, so recent
            // messages dominate: starting from 4, a message averaging 6 gives 5, and a second such
            // message gives 5.5.
            style.avgWordLength = (style.avgWordLength + words.map { it.length }.average().toFloat()) / 2
        }

        // Apertura (primi 2 parole)
        if (words.isNotEmpty()) {
            // The first two words, lowercased, are kept only if the joined text is 2 to 15
            // characters; a one-word message also counts as a starter.
            val starter = words.take(2).joinToString(" ").lowercase()
            if (starter.length in 2..15) {
                style.commonStarters.add(starter)
                // A list rather than a set, so a repeated opener appears several times within the
                // last 20 and reflects how often it is used.
                if (style.commonStarters.size > 20) style.commonStarters.removeAt(0)
            }
        }

        // Chiusura (ultime 2 parole)
        if (words.size >= 2) {
            // Needs at least two words, so unlike the starter a single-word message never records
            // an ender.
            val ender = words.takeLast(2).joinToString(" ").lowercase()
            if (ender.length in 2..15) {
                style.commonEnders.add(ender)
                if (style.commonEnders.size > 20) style.commonEnders.removeAt(0)
            }
        }

        // Stile punteggiatura
        val punctCount = message.count { it in "!?.,;:" }
        // Reflects only the latest message, not a history: zero marks gives none, one or two gives
        // minimal, three or more gives heavy.
        style.punctuationStyle = when {
            punctCount == 0 -> "none"
            punctCount <= 2 -> "minimal"
            else -> "heavy"
        }

        // Espressioni frequente
        if (message.length in 3..30) {
            // Whole short messages of 3 to 30 characters are kept lowercased in a set, so repeats
            // of the same message count once.
            style.favoriteExpressions.add(message.lowercase())
            if (style.favoriteExpressions.size > 50) {
                // Drops the first element in the set's iteration order once the set passes 50.
                style.favoriteExpressions.remove(style.favoriteExpressions.first())
            }
        }

        // The object was already stored by getOrPut, so this assignment writes the same instance
        // back.
        styles[playerName] = style
    }

    /**
     * Traccia orari di attività del giocatore
     */
    private fun trackPlayerActivityTime(pokemonId: String, playerName: String, hour: Int) {
        // Per Pokemon and player, counts messages by hour of the day.
        val activity = playerActivityTimes.getOrPut(pokemonId) { mutableMapOf() }
        val playerActivity = activity.getOrPut(playerName) { mutableMapOf() }
        // Hours are stored as string keys, matching their JSON form; generateActivityTimeComment
        // and generateFullyPersonalizedResponse parse them back with toIntOrNull.
        val hourStr = hour.toString()
        playerActivity[hourStr] = (playerActivity[hourStr] ?: 0) + 1
    }

    /**
     * Traccia argomenti preferiti specificati per giocatore
     */
    private fun trackPlayerSpecificTopics(pokemonId: String, playerName: String, message: String) {
        // Separate from detectChatTopics: this keeps counts per player, with its own keyword
        // lists, and feeds generateTopicBasedResponse, generateFullyPersonalizedResponse and
        // getPlayerProfileSummary.
        val allTopics = playerFavoriteTopics.getOrPut(pokemonId) { mutableMapOf() }
        val playerTopicsMap = allTopics.getOrPut(playerName) { mutableMapOf() }

        val topicKeywords = mapOf(
            "pokemon" to listOf("pokemon", "cattura", "evoluzione", "shiny"),
            "battaglia" to listOf("battaglia", "pvp", "fight", "sfida"),
            "esplorazione" to listOf("esplora", "viaggio", "andiamo", "vai"),
            "sociale" to listOf("ciao", "amico", "bro", "raga"),
            "aiuto" to listOf("aiuto", "come", "dove", "help"),
            "trading" to listOf("scambio", "trade", "vendi", "compra"),
            "building" to listOf("costrui", "base", "farm", "casa")
        )

        for ((topic, keywords) in topicKeywords) {
            // Substring tests on the lowercased message; each topic counts at most once per
            // message, but one message can count several, e.g. "ciao, andiamo a fare uno scambio"
            // adds to sociale, esplorazione and trading.
            if (keywords.any { message.contains(it) }) {
                playerTopicsMap[topic] = (playerTopicsMap[topic] ?: 0) + 1
            }
        }
    }


    /**
     * Sistema di apprendimento avanzato per le interazioni
     */
    private fun learnPlayerVocabulary(pokemonId: String, playerName: String, message: String) {
        // Keeps up to 100 distinct lowercased words per player; usePlayerVocabulary needs at least
        // 10 of them before it speaks.
        val allVocab = playerSpecificVocab.getOrPut(pokemonId) { mutableMapOf() }
        val playerVocab = allVocab.getOrPut(playerName) { mutableSetOf() }
        // "Ciao, bro!! come va?" splits into Ciao, bro, come, va; the length filter keeps ciao,
        // bro and come, and the short stop-word list below then removes come.
        message.split(VOCAB_SPLIT_REGEX)
            .filter { it.length in 3..20 }
            .map { it.lowercase() }
            .filter { it !in listOf("che", "per", "con", "una", "uno", "del", "della", "non", "sono", "hai", "come") }
            .forEach { word ->
                playerVocab.add(word)
                // Keep only the most recent 100 words (insertion order)
                if (playerVocab.size > 100) {
                    // Removes the first element in iteration order each time the set passes 100,
                    // so a new word pushes out the earliest one still held.
                    playerVocab.remove(playerVocab.first())
                }
            }
    }

    /**
     * Counts single words and two- and three-word phrases a player uses, per Pokemon, tagging each
     * with the context it appeared in; the store is trimmed by frequency and read back by
     * getTopPlayerTerms. An exception inside also skips markDirty for that call.
     */
    fun learnPlayerTerminology(
        pokemonId: String,
        playerName: String,
        message: String,
        eventContext: String = "chat"
    ) {
        try {
            val pokemonTerms = learnedTerminology.getOrPut(pokemonId) { mutableMapOf() }
            val playerTerms = pokemonTerms.getOrPut(playerName) { mutableMapOf() }

            val normalizedMsg = message.lowercase().trim()
            // "ho catturato 3 draghi!" splits into ho, catturato, 3, draghi; the 3-to-25 length
            // filter keeps catturato and draghi, the digit-only filter drops numbers such as 150
            // that pass the length check, and stop words are removed.
            val words = normalizedMsg.split(TERMINOLOGY_SPLIT_REGEX)
                .filter { it.length in 3..25 }
                .filter { it !in italianStopWords }
                .filter { !it.all { ch -> ch.isDigit() } }

            // A word seen before gains frequency, a fresh lastUsed and possibly a new context; a
            // new word starts at frequency 1 and is not returned by getTopPlayerTerms until it is
            // seen a second time.
            for (word in words) {
                val existing = playerTerms[word]
                if (existing != null) {
                    existing.frequency++
                    existing.lastUsed = System.currentTimeMillis()
                    existing.contexts.add(eventContext)
                } else {
                    playerTerms[word] = LearnedTerm(
                        word,
                        contexts = mutableSetOf(eventContext)
                    )
                }
            }

            val allWords = normalizedMsg.split(TERMINOLOGY_WORD_SPLIT_REGEX)
                .filter { it.isNotBlank() }
            // Multi-word phrases of 2 and 3 words
            for (wordCount in 2..3) {
                if (allWords.size < wordCount) continue
                // A sliding window: four words give three two-word and two three-word phrases, and
                // a message shorter than the window size is skipped for that size.
                for (start in 0..allWords.size - wordCount) {
                    val phrase = allWords.subList(start, start + wordCount).joinToString(" ")
                    // Length 5 to 40 is measured before punctuation is removed, so the cleaned key
                    // can end up shorter than 5.
                    if (phrase.length !in 5..40) continue
                    // A phrase made only of stop words or very short words is skipped; words still
                    // carry punctuation here, so "che," does not match the stop word "che".
                    val hasValidWord = allWords.subList(start, start + wordCount)
                        .any { it !in italianStopWords && it.length > 2 }
                    if (!hasValidWord) continue
                    val cleaned = TERMINOLOGY_CLEAN_REGEX.replace(phrase, "").trim()
                    // After cleaning, a phrase needs at least four characters; it is stored under
                    // the cleaned text, so "bella raga!" and "bella raga" share one entry.
                    if (cleaned.length >= 4) {
                        val existing = playerTerms[cleaned]
                        if (existing != null) {
                            existing.frequency++
                            existing.lastUsed = System.currentTimeMillis()
                            existing.contexts.add(eventContext)
                        } else {
                            // Phrases carry isExpression = true, while single words from the pass
                            // above keep the default false.
                            playerTerms[cleaned] = LearnedTerm(
                                cleaned,
                                contexts = mutableSetOf(eventContext),
                                isExpression = true
                            )
                        }
                    }
                }
            }

            // Trim back to 120 terms, dropping the lowest-ranked ones
            if (playerTerms.size > 150) {
                // Once the map passes 150 terms, the lowest-frequency ones are removed until 120
                // remain: at 151 terms, 31 go. sortedBy is stable, so among equal frequencies the
                // ones earlier in map order are removed first.
                val sorted = playerTerms.entries.sortedBy { it.value.frequency }
                sorted.take(playerTerms.size - 120)
                    .map { it.key }
                    .forEach { playerTerms.remove(it) }
            }

            markDirty()
        } catch (e: Exception) {
            // Ignore learning errors
        }
    }

    /**
     * Returns up to limit terms seen at least twice within the last 30 days, ranked by frequency
     * divided by one plus whole days since last use; any failure gives an empty list.
     */
    fun getTopPlayerTerms(
        pokemonId: String,
        playerName: String,
        eventContext: String? = null,
        limit: Int = 5
    ): List<LearnedTerm> {
        return try {
            val pokemonTerms = learnedTerminology[pokemonId] ?: return emptyList()
            val playerTerms = pokemonTerms[playerName] ?: return emptyList()
            // Score example: frequency 6 last used 2 days ago scores 6 / 3 = 2.0, while frequency
            // 3 used today scores 3 / 1 = 3.0 and ranks first; days are whole days from Long
            // division.
            val now = System.currentTimeMillis()
            // 30 days in milliseconds is 2,592,000,000; the 30L literal keeps the product in Long,
            // where Int would overflow.
            val thirtyDays = 30L * 24 * 60 * 60 * 1000

            // A term passes the context test when no context is asked for, when it was seen in
            // that context, or when it was ever seen in plain chat; so with eventContext "direct",
            // chat-only terms still qualify.
            playerTerms.values
                .filter { term ->
                    term.frequency >= 2 &&
                    (now - term.lastUsed) < thirtyDays &&
                    (eventContext == null || term.contexts.contains(eventContext) || term.contexts.contains("chat"))
                }
                .sortedByDescending { term ->
                    term.frequency.toDouble() * (1.0 / (1 + (now - term.lastUsed) / (1000L * 60 * 60 * 24)))
                }
                .take(limit)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Stamps lastUsedByPokemon on a term the Pokemon has just spoken; the term must match the
     * stored lowercased key exactly, and unknown ids, players or terms are ignored.
     */
    fun markTermUsedByPokemon(pokemonId: String, playerName: String, term: String) {
        try {
            val pokemonTerms = learnedTerminology[pokemonId] ?: return
            val playerTerms = pokemonTerms[playerName] ?: return
            val learnedTerm = playerTerms[term]
            if (learnedTerm != null) {
                learnedTerm.lastUsedByPokemon = System.currentTimeMillis()
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Appends the raw message to a per-Pokemon, per-player history capped at 50, dropping the
     * oldest; it does not call markDirty itself, which learnFromPlayerChat does afterwards.
     */
    fun recordDirectInteraction(
        pokemonId: String,
        playerName: String,
        message: String
    ) {
        val pokemonInteractions = directInteractions.getOrPut(pokemonId) { mutableMapOf() }
        val playerInteractions = pokemonInteractions.getOrPut(playerName) { mutableListOf() }
        playerInteractions.add(message)
        if (playerInteractions.size > 50) {
            playerInteractions.removeAt(0)
        }
    }

    /**
     * Builds a rolling list of up to 100 patterns per Pokemon: a reply-like message first adds a
     * "response" pattern tied to the previous trigger, then any 5-to-100 character non-command
     * message adds its own pattern classified by punctuation and keywords, so one message can add
     * two patterns.
     */
    private fun detectConversationPatterns(
        pokemonId: String,
        senderName: String,
        message: String,
        nearbyPlayers: List<String>
    ) {
        val patterns = conversationPatterns.getOrPut(pokemonId) { mutableListOf() }

        // Cerca pattern di Q&A
        val isResponse = message.lowercase().let { lower ->
            lower.startsWith("si") || lower.startsWith("no") || lower.startsWith("ok") ||
            lower.startsWith("grazie") || lower.contains("anche") || lower.contains("pure")
        }

        // Needs an earlier pattern; since every pattern created here has occurrences 1, the last
        // one always qualifies, including an earlier response pattern, whose trigger is then
        // reused.
        if (isResponse && patterns.isNotEmpty()) {
            // Potrebbe essere risposta a qualcosa
            val lastPattern = patterns.lastOrNull()
            if (lastPattern != null && lastPattern.occurrences == 1) {
                // A plain substring test: "ok grazie" counts as positive, "no dai" as negative,
                // and "non" is already covered by the "no" check.
                val positive = !message.lowercase().contains("no") && !message.lowercase().contains("non")
                patterns.add(ConversationPattern(
                    lastPattern.trigger,
                    "response",
                    message.take(50),
                    wasPositive = positive
                ))
            }
        }

        // Registra pattern generici
        if (message.length in 5..100 && !message.startsWith("/")) {
            // Tested in order, so "ciao!" is an exclamation rather than a greeting and any
            // question mark wins over everything else.
            val messageType = when {
                message.lowercase().contains("?") -> "question"
                message.lowercase().contains("!") -> "exclamation"
                message.lowercase().contains("ciao") || message.lowercase().contains("ehi") -> "greeting"
                message.lowercase().contains("aiuto") || message.lowercase().contains("come") -> "help"
                else -> "statement"
            }

            // The trigger keeps the first 50 characters lowercased, and the response field holds
            // the category name rather than a reply.
            val pattern = ConversationPattern(
                trigger = message.take(50).lowercase(),
                response = messageType,
                context = "",
                occurrences = 1
            )

            patterns.add(pattern)

            // Mantieni solo pattern recenti
            if (patterns.size > 100) {
                // Drops the oldest once the list passes 100; the cap is checked only after a
                // generic pattern is added.
                patterns.removeAt(0)
            }
        }
    }

    /**
     * Set of names per Pokemon; re-adding a known name does not move it, and past 50 names the
     * first in iteration order is dropped.
     */
    private fun rememberPlayerName(pokemonId: String, playerName: String) {
        val players = knownPlayers.getOrPut(pokemonId) { mutableSetOf() }
        players.add(playerName)

        if (players.size > 50) {
            players.remove(players.first())
        }
    }

    private fun extractAndLearnPhrases(pokemonId: String, message: String) {
        // Short, very long and command-like messages never reach the phrase counts.
        if (message.length !in 5..100 || message.startsWith("/") || message.startsWith("!")) return

        val phrases = observedPhrases.getOrPut(pokemonId) { mutableMapOf() }

        // Estrai frasi interessanti (non comandi, non troppo corte)
        val interesting = isInterestingPhrase(message)

        // Whole messages are counted only when interesting; the word pairs below are counted
        // regardless.
        if (interesting) {
            val normalized = message.lowercase().trim()
            phrases[normalized] = (phrases[normalized] ?: 0) + 1
        }

        // Estrai pattern ricorrenti
        val words = message.split(" ")
        // Needs three words; "che bello oggi" yields "che bello" and "bello oggi".
        if (words.size >= 3) {
            // Bi-grammi per pattern
            for (i in 0 until words.size - 1) {
                val twoWords = words.subList(i, minOf(i + 2, words.size)).joinToString(" ").lowercase()
                // Pairs shorter than 5 characters, such as "io e", are not counted.
                if (twoWords.length >= 5) {
                    phrases[twoWords] = (phrases[twoWords] ?: 0) + 1
                }
            }
        }

        // Limita dimensione
        while (phrases.size > 200) {
            // Each pass removes one lowest-count entry, scanning the whole map, until 200 remain;
            // new one-count entries are the usual victims, and among ties the first in map order
            // goes.
            val minKey = phrases.minByOrNull { it.value }?.key
            minKey?.let { phrases.remove(it) }
        }
    }

    /**
     * Returns true for any message with ! or ?, one of the strong words below, or four or more
     * space-separated words; only short, flat messages are rejected.
     */
    private fun isInterestingPhrase(message: String): Boolean {
        // Esclamazioni o domande sono interessanti
        if (message.contains("!") || message.contains("?")) return true

        // Parole chiave interessanti
        val interestingWords = listOf(
            "sempre", "mai", "migliore", "peggiore", "incredibile",
            "fantastico", "odio", "amo", "adoro", "bellissimo",
            "terribile", "pazzesco", "assurdo", "geniale", "stupido",
            "epico", "leggendario"
        )

        if (interestingWords.any { message.lowercase().contains(it) }) return true

        // Frasi lunghe e complesse
        if (message.split(" ").size >= 4) return true

        return false
    }

    /**
     * Counts topics per Pokemon across every speaker it hears, unlike trackPlayerSpecificTopics,
     * which counts per player; commentOnPopularTopic reads this map.
     */
    private fun detectChatTopics(pokemonId: String, message: String) {
        val topics = playerTopics.getOrPut(pokemonId) { mutableMapOf() }

        val topicKeywords = mapOf(
            "pokemon" to listOf("pokemon", "poke", "cattura", "pokeball", "selvatico", "shiny", "leggendario", "evoluzione"),
            "battaglia" to listOf("battaglia", "fight", "combatti", "sfida", "vinci", "perdi", "pvp", "versus", "vs"),
            "trading" to listOf("scambio", "trade", "trading", "vendi", "compra", "offro", "cerco"),
            "esplorazione" to listOf("esplora", "viaggia", "vai", "andiamo", "scopri", "mappa", "zona", "bioma"),
            "team" to listOf("team", "squadra", "gruppo", "party", "clan", "guild"),
            "aiuto" to listOf("aiuto", "help", "come", "dove", "quando", "perché", "spiega"),
            "sociale" to listOf("ciao", "ehi", "amico", "bro", "fra", "raga", "guys"),
            "eventi" to listOf("evento", "quest", "missione", "torneo", "competizione", "boss", "raid"),
            "building" to listOf("costrui", "base", "casa", "farm", "build"),
            "risorse" to listOf("risorsa", "materiale", "drop", "loot", "item", "oggetto")
        )

        // Substring matching lets short keywords such as "vs" or "come" fire inside other words;
        // each topic counts once per message.
        topicKeywords.forEach { (topic, keywords) ->
            if (keywords.any { message.contains(it) }) {
                topics[topic] = (topics[topic] ?: 0) + 1
            }
        }
    }

    private fun detectPlayerExpressions(pokemonId: String, message: String) {
        // Runs the slang patterns on the original text so the capital-letters pattern can see
        // case; matches are lowercased, kept when 20 characters or shorter, and the set is capped
        // at 100 by dropping its first element.
        val expressions = playerExpressions.getOrPut(pokemonId) { mutableSetOf() }

        // Cerca slang e espressioni tipiche
        SLANG_PATTERNS.forEach { pattern ->
            pattern.findAll(message).forEach { match ->
                val expression = match.value.lowercase()
                // A longer shouted run or a long string of marks is skipped outright rather than
                // truncated.
                if (expression.length <= 20) {
                    expressions.add(expression)
                }
            }
        }

        // Limita dimensione
        while (expressions.size > 100) {
            expressions.remove(expressions.first())
        }
    }

    private fun detectChatEmotions(pokemonId: String, message: String) {
        // Per-Pokemon counts of chat moods; emoji and emoticon keywords are matched as substrings
        // on the lowercased text, and commentOnEmotionalAtmosphere needs the top mood counted at 5
        // or more.
        val emotions = chatEmotionalPatterns.getOrPut(pokemonId) { mutableMapOf() }

        val emotionKeywords = mapOf(
            "felicità" to listOf("felice", "contento", "yay", "evviva", "gg", ":)", "😊", "bello", "fantastico"),
            "rabbia" to listOf("arrabbiato", "incazzato", "cazzo", "merda", "odio", "maledetto", ">:(", "😡"),
            "tristezza" to listOf("triste", ":(", "😢", "peccato", "sigh", "mannaggia", "purtroppo"),
            "eccitazione" to listOf("wow", "omg", "incredibile", "pazzesco", "!!!", "😱", "assurdo", "no way"),
            "noia" to listOf("noioso", "noia", "meh", "boh", "che palle", "😴"),
            "amicizia" to listOf("amico", "bro", "fra", "❤", "ti voglio bene", "grazie"),
            "competitività" to listOf("sfida", "1v1", "ti batto", "sono più forte", "ez", "get rekt")
        )

        // Each mood counts once per message however many of its keywords appear, but one message
        // can count several moods: "wow grazie bro" adds to eccitazione and amicizia.
        emotionKeywords.forEach { (emotion, keywords) ->
            if (keywords.any { message.contains(it) }) {
                emotions[emotion] = (emotions[emotion] ?: 0) + 1
            }
        }
    }

    /**
     * Rileva eventi di gioco menzionati nella chat
     */
    private fun detectGameEvents(pokemonId: String, message: String) {
        // Keeps the last 50 matched fragments per Pokemon, removing the oldest first.
        val events = mentionedEvents.getOrPut(pokemonId) { mutableListOf() }

        // Each pattern adds at most its first match, so one message can add up to seven events, one
        // per pattern.
        for (pattern in EVENT_PATTERNS) {
            val match = pattern.find(message)
            if (match != null) {
                val event = match.value
                events.add(event)
            }
        }

        // Mantieni solo gli ultimi 50 eventi
        while (events.size > 50) {
            events.removeAt(0)
        }
    }

    /**
     * Rileva relazioni tra player dalla chat
     */
    private fun detectPlayerRelations(pokemonId: String, senderName: String, message: String, nearbyPlayers: List<String>) {
        // One relation label per pair of players per Pokemon; the latest mentioning message
        // overwrites the label.
        val relations = observedPlayerRelations.getOrPut(pokemonId) { mutableMapOf() }

        for (player in nearbyPlayers) {
            if (player == senderName) continue

            // Se il messaggio menziona un altro player
            if (message.contains(player, ignoreCase = true)) {
                // The pair is sorted so both directions share one key: a sender "beta" mentioning
                // "alpha" writes to "alpha-beta"; the sort is case-sensitive.
                val pair = listOf(senderName, player).sorted().joinToString("-")

                // Determina il tipo di relazione dal contesto
                val relationship = when {
                    // First match wins, in the order amici, rivali, compagni; a message containing
                    // both "grazie" and "1v1" is labelled amici.
                    message.contains("amico", ignoreCase = true) ||
                    message.contains("bro", ignoreCase = true) ||
                    message.contains("grazie", ignoreCase = true) -> "amici"

                    message.contains("sfido", ignoreCase = true) ||
                    message.contains("1v1", ignoreCase = true) ||
                    message.contains("vs", ignoreCase = true) -> "rivali"

                    message.contains("aiut", ignoreCase = true) ||
                    message.contains("insieme", ignoreCase = true) -> "compagni"

                    else -> "conoscenti"
                }

                relations[pair] = relationship
            }
        }
    }

    /**
     * Genera una risposta apprendimento dalla chat
     */
    fun generateChatLearnedResponse(
        pokemonId: String,
        nature: String,
        currentContext: String = ""
    ): String? {
        // 30% di probabilità di rispondere qualcosa che ha imparato
        if (Random.nextFloat() > 0.3f) return null

        // Each helper applies its own thresholds and most add a further random gate, so after the
        // 30% entry gate a given helper contributes only part of the time; an expression, for
        // example, needs the 30% gate and then its own 35%, about 10% of calls.
        val responses = mutableListOf<String>()

        // Opzione 1: Usa una frase che ha imparato
        getLearnedPhrase(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 2: Commenta sull'argomento popolare
        commentOnPopularTopic(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 3: Usa un'espressione che ha imparato
        usePlayerExpression(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 4: Commenta sulle relazioni tra player
        commentOnPlayerRelations(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 5: Menziona un evento che ha sentito
        mentionLearnedEvent(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 6: Risposta basata sugli schemi emotivi
        commentOnEmotionalAtmosphere(pokemonId, nature)?.let { responses.add(it) }

        // Picks uniformly among whatever the helpers produced; null when none did.
        return responses.randomOrNull()
    }

    /**
     * Ottieni una frase appresa
     */
    private fun getLearnedPhrase(pokemonId: String, nature: String): String? {
        // Only phrases seen at least twice are eligible; the nature string is lowercased, so
        // "Calm" and "calm" choose the same line, and any other nature uses the default line.
        val phrases = observedPhrases[pokemonId] ?: return null
        if (phrases.isEmpty()) return null

        val commonPhrases = phrases.filter { it.value >= 2 }
        if (commonPhrases.isEmpty()) return null

        val phrase = commonPhrases.keys.random()

        return when (nature.lowercase()) {
            "calm" -> Lang.t("Noto che qui si dice spesso '$phrase'... Interessante.", "I notice people often say '$phrase' here... Interesting.")
            "jolly" -> Lang.t("Hehe! Sento spesso '$phrase' in giro! È divertente!", "Hehe! I hear '$phrase' a lot around here! It's funny!")
            "naive" -> Lang.t("Oh! Ho sentito qualcuno dire '$phrase'! Cosa significa?", "Oh! I heard someone say '$phrase'! What does it mean?")
            "sassy" -> Lang.t("'$phrase'? Lo dicono tutti qui. Quanto è mainstream.", "'$phrase'? Everyone says it here. How mainstream.")
            "timid" -> Lang.t("H-ho sentito '$phrase'... I player lo dicono spesso...", "I-I heard '$phrase'... Players say it a lot...")
            else -> Lang.t("Ho imparato una cosa nuova! '$phrase' lo dicono spesso qui!", "I learned something new! '$phrase' is said a lot here!")
        }
    }

    /**
     * Commenta su un argomento popolare
     */
    private fun commentOnPopularTopic(pokemonId: String, nature: String): String? {
        // Looks at the single most-mentioned topic only and needs it at 3 or more; when that topic
        // has no line here, such as aiuto or eventi, the result is null even if another topic
        // would have one.
        val topics = playerTopics[pokemonId] ?: return null
        if (topics.isEmpty()) return null

        val topTopic = topics.maxByOrNull { it.value }?.key ?: return null
        val frequency = topics[topTopic] ?: 0

        if (frequency < 3) return null // Argomento non abbastanza popolare

        return when (topTopic) {
            "pokemon" -> when (nature.lowercase()) {
                "naive" -> Lang.t("Tutti parlano di Pokemon qui! È emozionante!", "Everyone's talking about Pokemon here! So exciting!")
                "calm" -> Lang.t("Noto che la cattura di Pokemon è un argomento molto discusso.", "I notice Pokemon catching is a widely discussed topic.")
                else -> Lang.t("I player parlano molto di Pokemon... ovviamente!", "Players talk a lot about Pokemon... obviously!")
            }
            "battaglia" -> when (nature.lowercase()) {
                "brave" -> Lang.t("Sento parlare molto di battaglie! Lo spirito combattivo è forte qui!", "I hear a lot about battles! The fighting spirit is strong here!")
                "timid" -> Lang.t("T-tutti parlano di battaglie... Mi mette un po' ansia...", "E-everyone talks about battles... It makes me a bit anxious...")
                else -> Lang.t("Le battaglie sono un argomento caldo tra i player!", "Battles are a hot topic among players!")
            }
            "team" -> when (nature.lowercase()) {
                "lonely" -> Lang.t("Tutti parlano di team... Mi chiedo com'è far parte di un gruppo grande...", "Everyone talks about teams... I wonder what it's like to be part of a big group...")
                else -> Lang.t("Lo spirito di squadra è forte qui! Sento parlare spesso di team!", "Team spirit is strong here! I hear about teams a lot!")
            }
            "trading" -> Lang.t("C'è molto movimento negli scambi! I player amano tradare!", "There's a lot of trading action! Players love to trade!")
            "sociale" -> Lang.t("I player qui sono molto socievoli! Mi piace l'atmosfera!", "Players here are very sociable! I like the atmosphere!")
            else -> null
        }
    }

    /**
     * Usa un'espressione appresa
     */
    private fun usePlayerExpression(pokemonId: String, nature: String): String? {
        // Adds its own 35% chance; only the naive, sassy, jolly and timid natures produce a line,
        // every other nature gives null.
        val expressions = playerExpressions[pokemonId] ?: return null
        if (expressions.isEmpty()) return null
        if (Random.nextFloat() > 0.35f) return null

        val expr = expressions.random()

        return when (nature.lowercase()) {
            "naive" -> Lang.t("Come dicono i player... $expr! L'ho detto bene?", "As the players say... $expr! Did I say it right?")
            "sassy" -> "$expr... " + Lang.t("Visto? So stare al passo con i tempi.", "See? I keep up with the times.")
            "jolly" -> "$expr! " + Lang.t("Hehe, ho imparato questa dai player!", "Hehe, I learned this from the players!")
            "timid" -> "U-um... $expr? " + Lang.t("È così che si dice?", "Is that how you say it?")
            else -> null
        }
    }

    /**
     * Commenta sulle relazioni tra player
     */
    private fun commentOnPlayerRelations(pokemonId: String, nature: String): String? {
        // Picks a random pair after its own 30% chance; only amici and rivali have lines, so pairs
        // labelled compagni or conoscenti yield null. The pair key is split on "-" to recover the
        // two names.
        val relations = observedPlayerRelations[pokemonId] ?: return null
        if (relations.isEmpty()) return null
        if (Random.nextFloat() > 0.3f) return null

        val relation = relations.entries.random()
        val (pair, type) = relation
        val players = pair.split("-")

        return when (type) {
            "amici" -> when (nature.lowercase()) {
                "gentle" -> Lang.t("Ho notato che ${players[0]} e ${players[1]} sono buoni amici. È bello da vedere.", "I've noticed ${players[0]} and ${players[1]} are good friends. It's nice to see.")
                "jolly" -> Lang.t("${players[0]} e ${players[1]} sono amiconi! Che bello!", "${players[0]} and ${players[1]} are best buds! How nice!")
                else -> Lang.t("${players[0]} e ${players[1]} sembrano andare d'accordo!", "${players[0]} and ${players[1]} seem to get along!")
            }
            "rivali" -> when (nature.lowercase()) {
                "brave" -> Lang.t("${players[0]} e ${players[1]} hanno una bella rivalità! Adoro la competizione!", "${players[0]} and ${players[1]} have a great rivalry! I love competition!")
                "calm" -> Lang.t("C'è rivalità tra ${players[0]} e ${players[1]}. Sana competizione.", "There's rivalry between ${players[0]} and ${players[1]}. Healthy competition.")
                else -> Lang.t("${players[0]} e ${players[1]} sono rivali... Interessante!", "${players[0]} and ${players[1]} are rivals... Interesting!")
            }
            else -> null
        }
    }

    /**
     * Menziona un evento che ha sentito
     */
    private fun mentionLearnedEvent(pokemonId: String, nature: String): String? {
        // Adds its own 30% chance; the stored fragment is inserted into the sentence exactly as it
        // was matched.
        val events = mentionedEvents[pokemonId] ?: return null
        if (events.isEmpty()) return null
        if (Random.nextFloat() > 0.3f) return null

        val event = events.random()

        return when (nature.lowercase()) {
            "naive" -> Lang.t("Ho sentito che qualcuno $event! Wow!", "I heard someone $event! Wow!")
            "calm" -> Lang.t("Ho notato che di recente un player $event. Interessante.", "I noticed recently a player $event. Interesting.")
            "sassy" -> Lang.t("Oh, ho SENTITO che uno $event. Sono sempre informato, io.", "Oh, I HEARD that someone $event. I'm always in the know.")
            "jolly" -> Lang.t("Sapevi che un player $event? Fantastico!", "Did you know a player $event? Awesome!")
            else -> Lang.t("Ho sentito in giro che uno $event!", "I heard around that someone $event!")
        }
    }

    /**
     * Commenta sull'atmosfera emotiva della chat
     */
    private fun commentOnEmotionalAtmosphere(pokemonId: String, nature: String): String? {
        // Needs its own 25% chance and a top mood counted at least 5 times; only felicità,
        // amicizia, competitività and eccitazione have lines.
        val emotions = chatEmotionalPatterns[pokemonId] ?: return null
        if (emotions.isEmpty()) return null
        if (Random.nextFloat() > 0.25f) return null

        val topEmotion = emotions.maxByOrNull { it.value }?.key ?: return null
        val frequency = emotions[topEmotion] ?: 0

        if (frequency < 5) return null

        return when (topEmotion) {
            "felicità" -> when (nature.lowercase()) {
                "jolly" -> Lang.t("Sento molta felicità nella chat! Mi piace questa energia!", "I feel a lot of happiness in the chat! I love this energy!")
                "calm" -> Lang.t("C'è un'atmosfera positiva oggi. Mi fa piacere.", "There's a positive atmosphere today. I'm glad.")
                else -> Lang.t("I player sembrano felici oggi!", "Players seem happy today!")
            }
            "amicizia" -> Lang.t("Sento tanto affetto nella chat! È un bel gruppo!", "I feel so much affection in the chat! What a great group!")
            "competitività" -> when (nature.lowercase()) {
                "brave" -> Lang.t("Lo spirito competitivo è alle stelle! ADORO!", "The competitive spirit is sky-high! I LOVE IT!")
                "timid" -> Lang.t("C-c'è molta competizione oggi... Mi mette agitazione...", "T-there's a lot of competition today... It makes me nervous...")
                else -> Lang.t("I player sono molto competitivi oggi!", "Players are very competitive today!")
            }
            "eccitazione" -> Lang.t("C'è molta eccitazione nell'aria! Sta succedendo qualcosa di grosso?", "There's a lot of excitement in the air! Is something big happening?")
            else -> null
        }
    }

    /**
     * Genera un saluto personalizzato basato sulla conoscenza del giocatore
     */
    fun generatePersonalizedGreeting(pokemonId: String, playerName: String, nature: String): String? {
        // Needs a profile with at least five messages and then a 65% chance.
        val profiles = playerProfiles[pokemonId] ?: return null
        val profile = profiles[playerName] ?: return null

        // Solo se conosce bene il giocatore (almeno 5 messaggi)
        if (profile.messageCount < 5) return null

        // Probabilità 65% di usare il saluto personalizzato
        if (Random.nextFloat() > 0.65f) return null

        // Traits are checked in a fixed order, talkative, quiet, competitive, friendly, helpful,
        // and the first true one picks the base line; a happy or excited mood then appends a
        // sentence, while chill and other moods leave it as it is.
        return when {
            profile.isTalkative -> when (nature.lowercase()) {
                "jolly" -> Lang.t("Ehi $playerName! So che ti piace chiacchierare! Come va?", "Hey $playerName! I know you love to chat! How's it going?")
                "calm" -> Lang.t("$playerName. È sempre un piacere ascoltarti.", "$playerName. It's always a pleasure listening to you.")
                else -> Lang.t("$playerName! Hai qualcosa da raccontarmi oggi?", "$playerName! Got anything to tell me today?")
            }
            profile.isQuiet -> when (nature.lowercase()) {
                "gentle" -> Lang.t("Ciao $playerName... non devi parlare se non vuoi.", "Hi $playerName... you don't have to talk if you don't want to.")
                "calm" -> "$playerName. ${Lang.t("*annuisce rispettosamente*", "*nods respectfully*")}"
                else -> Lang.t("Oh, $playerName! Raro vederti parlare!", "Oh, $playerName! Rare to see you talking!")
            }
            profile.isCompetitive -> when (nature.lowercase()) {
                "brave" -> Lang.t("$playerName! Pronto per un'altra sfida?", "$playerName! Ready for another challenge?")
                "sassy" -> Lang.t("Ecco il campione! O almeno così crede!", "Here's the champion! Or so they think!")
                else -> Lang.t("$playerName! Sento che oggi vuoi combattere!", "$playerName! I feel you want to battle today!")
            }
            profile.isFriendly -> when (nature.lowercase()) {
                "jolly" -> Lang.t("$playerName! Il mio amico preferito! Ciao ciao!", "$playerName! My favorite friend! Hi hi!")
                "gentle" -> Lang.t("Oh $playerName! Sei sempre così gentile!", "Oh $playerName! You're always so kind!")
                else -> Lang.t("$playerName! Bello vederti!", "$playerName! Nice to see you!")
            }
            profile.isHelpful -> when (nature.lowercase()) {
                "naive" -> Lang.t("$playerName! Sai sempre tutto! Che bello!", "$playerName! You always know everything! How cool!")
                "calm" -> Lang.t("$playerName. Sempre pronto ad aiutare, vedo.", "$playerName. Always ready to help, I see.")
                else -> Lang.t("$playerName! L'aiutante di tutti!", "$playerName! Everyone's helper!")
            }
            else -> null
        }?.let { greetingBase ->
            // Aggiungi riferimento umore dominante
            when (profile.dominantMood) {
                "excited" -> "$greetingBase ${Lang.t("Sento che hai energia oggi!", "I feel you have energy today!")}"
                "chill" -> "$greetingBase"
                "happy" -> "$greetingBase ${Lang.t("Oggi sei di buon umore?", "Are you in a good mood today?")}"
                else -> greetingBase
            }
        }
    }

    /**
     * Adatta la risposta al suo stile linguistico
     */
    fun adaptResponseToPlayerStyle(pokemonId: String, playerName: String, baseResponse: String): String {
        // Returns the response unchanged when no style is known for this player; otherwise up to
        // three independent tweaks apply.
        val styles = playerLanguageStyle[pokemonId] ?: return baseResponse
        val style = styles[playerName] ?: return baseResponse

        var adapted = baseResponse

        // Se usa spesso !, aggiungi più eccitazione
        if (style.usesExclamations && !baseResponse.contains("!")) {
            // Runs only when the response has no ! at all, and replaces every period: "Va bene.
            // Ciao." becomes "Va bene! Ciao!" and an ellipsis becomes "!!!".
            adapted = adapted.replace(".", "!")
        }

        // Se usa maiuscolo, fai eco occasionalmente
        if (style.usesUppercase && Random.nextFloat() < 0.3f) {
            // 30% of the time, when there are more than two words, one word chosen at random is
            // uppercased; words are split and rejoined on single spaces.
            val words = adapted.split(" ").toMutableList()
            if (words.size > 2) {
                val randomIdx = Random.nextInt(words.size)
                words[randomIdx] = words[randomIdx].uppercase()
                adapted = words.joinToString(" ")
            }
        }

        // Attingi a espressioni preferite (in modo sottile)
        if (style.favoriteExpressions.isNotEmpty() && Random.nextFloat() < 0.15f) {
            // 15% of the time a favourite expression of at most 15 characters is appended; a
            // longer pick means nothing is added on that call.
            val expr = style.favoriteExpressions.random()
            if (expr.length <= 15) {
                adapted += " ${Lang.t("Come dici tu: '$expr'!", "As you say: '$expr'!")}"
            }
        }

        return adapted
    }

    /**
     * Genera commento basato sugli orari di attività preferiti
     */
    fun generateActivityTimeComment(pokemonId: String, playerName: String, currentHour: Int, nature: String): String? {
        // Needs at least three distinct hours on record and a 35% chance; the top hour is the one
        // with the most messages, first in map order on ties.
        val activity = playerActivityTimes[pokemonId] ?: return null
        val playerActivity = activity[playerName] ?: return null

        if (playerActivity.size < 3) return null

        // Probabilità 35%
        if (Random.nextFloat() > 0.35f) return null

        // Trova l'ora preferita
        val topHourEntry = playerActivity.maxByOrNull { it.value } ?: return null
        val topHour = topHourEntry.key.toIntOrNull() ?: return null
        val currentHourCount = playerActivity[currentHour.toString()] ?: 0
        val topHourCount = playerActivity[topHour.toString()] ?: 1

        // Branches are tried in order: at the top hour the player is expected; otherwise the hour
        // is off-schedule when its count is below half the top count by integer division, e.g. top
        // 9 and current 3 gives 3 < 4; the late-night lines apply only when neither holds.
        return when {
            // Viene nell'ora tipica
            currentHour == topHour -> when (nature.lowercase()) {
                "jolly" -> Lang.t("Questa è la tua ora preferita, $playerName! Lo so perché ti vedo sempre a quest'ora!", "This is your favorite time, $playerName! I know because I always see you at this hour!")
                "calm" -> Lang.t("Ah, $playerName. Puntuale come sempre a quest'ora.", "Ah, $playerName. Punctual as always at this hour.")
                else -> Lang.t("Ti aspettavo! Sei sempre qui a quest'ora!", "I was expecting you! You're always here at this time!")
            }
            // Viene fuori orario
            currentHourCount < topHourCount / 2 -> when (nature.lowercase()) {
                "naive" -> Lang.t("Oh! $playerName! È strano vederti a quest'ora! Di solito vieni alle $topHour!", "Oh! $playerName! It's strange to see you at this hour! You usually come at $topHour!")
                "sassy" -> Lang.t("Ma guarda! $playerName fuori orario! Cosa ti porta qui adesso?", "Well look at that! $playerName off schedule! What brings you here now?")
                else -> Lang.t("$playerName! Che sorpresa vederti a quest'ora!", "$playerName! What a surprise to see you at this hour!")
            }
            // È notte fonda
            currentHour in 22..23 || currentHour in 0..5 -> when (nature.lowercase()) {
                "gentle" -> Lang.t("$playerName, è tardi... Non dovresti dormire?", "$playerName, it's late... Shouldn't you be sleeping?")
                "jolly" -> Lang.t("Nottambulo $playerName! Io e te siamo uguali!", "Night owl $playerName! You and I are the same!")
                else -> Lang.t("Ancora sveglio, $playerName?", "Still awake, $playerName?")
            }
            else -> null
        }
    }

    /**
     * Genera una risposta riflettendo su un topic preferito
     */
    fun generateTopicBasedResponse(pokemonId: String, playerName: String, nature: String): String? {
        // Needs the player's top topic, first in map order on ties, mentioned at least twice,
        // after a 40% chance; sociale and aiuto have no line and return null.
        val allTopics = playerFavoriteTopics[pokemonId] ?: return null
        val playerTopicsMap = allTopics[playerName] ?: return null

        if (playerTopicsMap.isEmpty()) return null

        // Probabilità 40%
        if (Random.nextFloat() > 0.4f) return null

        // Trova l'argomento preferito
        val topTopic = playerTopicsMap.maxByOrNull { it.value } ?: return null
        val topic = topTopic.key
        val mentions = topTopic.value

        if (mentions < 2) return null

        return when (topic) {
            "battaglia" -> when (nature.lowercase()) {
                "brave" -> Lang.t("$playerName! Sento che vuoi combattere! Lo vedo nei tuoi occhi!", "$playerName! I feel you want to fight! I can see it in your eyes!")
                "sassy" -> Lang.t("Ah $playerName, sempre pronto a menare le mani!", "Ah $playerName, always ready to throw down!")
                "timid" -> Lang.t("B-$playerName vuole combattere, vero? Lo sento...", "B-$playerName wants to battle, right? I can feel it...")
                else -> Lang.t("$playerName! Pronto per la prossima battaglia?", "$playerName! Ready for the next battle?")
            }
            "pokemon" -> when (nature.lowercase()) {
                "naive" -> Lang.t("Ehi $playerName! Hai catturato qualcosa di bello oggi?", "Hey $playerName! Did you catch anything cool today?")
                "calm" -> Lang.t("$playerName, so che ami i Pokemon. Come va la tua collezione?", "$playerName, I know you love Pokemon. How's your collection?")
                else -> Lang.t("$playerName! Sempre a caccia di Pokemon, eh?", "$playerName! Always hunting Pokemon, huh?")
            }
            "esplorazione" -> when (nature.lowercase()) {
                "jolly" -> Lang.t("$playerName! Dove andiamo oggi? So che ami esplorare!", "$playerName! Where are we going today? I know you love exploring!")
                "calm" -> Lang.t("L'avventuriero $playerName. Quali terre hai scoperto?", "The adventurer $playerName. What lands have you discovered?")
                else -> Lang.t("$playerName! Ancora in viaggio?", "$playerName! Still traveling?")
            }
            "building" -> when (nature.lowercase()) {
                "calm" -> Lang.t("$playerName l'architetto. Come procede il cantiere?", "$playerName the architect. How's the building going?")
                else -> Lang.t("$playerName! Costruisci ancora?", "$playerName! Still building?")
            }
            "trading" -> when (nature.lowercase()) {
                "sassy" -> Lang.t("$playerName il mercante! Cosa vendi oggi?", "$playerName the merchant! What are you selling today?")
                else -> Lang.t("$playerName! Affari buoni oggi?", "$playerName! Good business today?")
            }
            else -> null
        }
    }

    /**
     * Usa vocabolario specifico del player in modo sottile
     */
    fun usePlayerVocabulary(pokemonId: String, playerName: String, nature: String): String? {
        // Speaks only once the player has at least 10 stored words, and then only 15% of the time.
        val allVocab = playerSpecificVocab[pokemonId] ?: return null
        val playerVocab = allVocab[playerName] ?: return null

        if (playerVocab.size < 10) return null

        // Probabilità 15%
        if (Random.nextFloat() > 0.15f) return null

        val randomWord = playerVocab.random()

        // Usa quella parola in una risposta naturale
        return when (nature.lowercase()) {
            "naive" -> Lang.t("Ehi! Tu dici sempre '$randomWord'! Cosa significa?", "Hey! You always say '$randomWord'! What does it mean?")
            "sassy" -> Lang.t("$randomWord... Visto? Parlo come te ormai!", "$randomWord... See? I talk like you now!")
            "jolly" -> Lang.t("'$randomWord'! L'ho imparato da te, $playerName!", "'$randomWord'! I learned it from you, $playerName!")
            "calm" -> Lang.t("Come diresti tu: $randomWord.", "As you'd say: $randomWord.")
            else -> Lang.t("Ho imparato '$randomWord' ascoltandoti!", "I learned '$randomWord' by listening to you!")
        }
    }

    /**
     * Sistema di Apprendimento Completo
     *
     * - Memorizza insights dalle interazioni
     * - Impara il vocabolario del giocatore
     * - Associazioni concettuali
     * - Statistiche e vittorie
     */
    // ══════════════════════════════════════════════════════════════════════════
    // DATA CLASSES
    // ══════════════════════════════════════════════════════════════════════════

    enum class LessonCategory {
        PERSONALITY,
        BATTLE,
        BEHAVIOR,
        PREFERENCES,
        RELATIONSHIPS,
        VOCABULARY
    }

    // ══════════════════════════════════════════════════════════════════════════
    // RISPOSTE BASATE SU INTERAZIONI PRECEDENTI
    // ══════════════════════════════════════════════════════════════════════════

    fun respondBasedOnPreviousInteractions(
        pokemonId: String,
        playerName: String,
        nature: String
    ): String? {
        // Needs three or more stored direct messages and a 30% chance; it quotes the latest one,
        // cut to 30 characters, except for the brave nature, whose line has no quote.
        val previousInteractions = directInteractions[pokemonId] ?: return null
        val history = previousInteractions[playerName] ?: return null

        if (history.size < 3) return null
        if (Random.nextFloat() > 0.3f) return null

        val recentMessage = history.lastOrNull()?.take(30) ?: return null

        return when (nature.lowercase()) {
            "gentle" -> Lang.t(
                "Mi è rimasto impresso quando hai detto '$recentMessage'...",
                "It stuck with me when you said '$recentMessage'..."
            )
            "calm" -> Lang.t(
                "Riflettevo su quello che hai detto... '$recentMessage'",
                "I was reflecting on what you said... '$recentMessage'"
            )
            "brave" -> Lang.t(
                "Le tue parole mi hanno ispirato, $playerName!",
                "Your words inspired me, $playerName!"
            )
            "jolly" -> Lang.t(
                "Mi ricordo quando hai detto '$recentMessage'! Che ridere!",
                "I remember when you said '$recentMessage'! So funny!"
            )
            "naive" -> Lang.t(
                "Ehi! Ti ricordi quando hai detto '$recentMessage'?",
                "Hey! Do you remember when you said '$recentMessage'?"
            )
            "sassy" -> Lang.t(
                "Come hai detto tu: '$recentMessage'... Ma io lo dico meglio!",
                "As you said: '$recentMessage'... But I say it better!"
            )
            "timid" -> Lang.t(
                "Q-quello che hai detto prima... '$recentMessage'... ci penso ancora...",
                "W-what you said before... '$recentMessage'... I still think about it..."
            )
            else -> Lang.t(
                "Mi ricordo che hai detto: '$recentMessage'",
                "I remember you said: '$recentMessage'"
            )
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // RISPOSTE APPRESE DINAMICHE
    // ══════════════════════════════════════════════════════════════════════════

    fun generateLearnedResponse(
        pokemonId: String,
        pokemonName: String,
        nature: String,
        situation: String,
        context: Any? = null
    ): String? {
        // Builds a list of lazy generators, runs them in random order and returns the first
        // non-null line; generators that need a player, vocabulary, associations or lessons are
        // added only when that data exists. Several apply their own random gate, so the same state
        // can give different results on each call.
        val responseGenerators = mutableListOf<() -> String?>(
            { generateGrowthComment(pokemonId, nature) },
            { getBattleRelatedComment(pokemonId, nature) }
        )

        // Lo stesso giocatore scelto a caso serve a entrambi i generatori
        val player = knownPlayers[pokemonId]?.randomOrNull()
        // The player is drawn from every name this Pokemon remembers, which need not be the one it
        // is currently talking to.
        if (player != null) {
            responseGenerators.add { respondBasedOnPreviousInteractions(pokemonId, player, nature) }
            responseGenerators.add { usePlayerVocabulary(pokemonId, player, nature) }
        }

        val learned = learnedVocabulary[pokemonId]
        // More than five words are needed; the word is drawn from the live set when the generator
        // runs.
        if (learned != null && learned.size > 5) {
            responseGenerators.add {
                val word = learned.random()
                when (nature.lowercase()) {
                    "calm" -> Lang.t(
                        "Rifletto su '$word'... Parola interessante.",
                        "I reflect on '$word'... Interesting word."
                    )
                    "jolly" -> "'$word'! " + Lang.t(
                        "Mi piace questa parola!",
                        "I like this word!"
                    ) + " $word $word!"
                    "naive" -> Lang.t(
                        "Ho imparato la parola '$word'! Che bello imparare!",
                        "I learned the word '$word'! How great to learn!"
                    )
                    "sassy" -> "'$word'... " + Lang.t(
                        "Sì, lo uso anch'io adesso.",
                        "Yes, I use it too now."
                    )
                    else -> Lang.t(
                        "Ho imparato: '$word'",
                        "I learned: '$word'"
                    )
                }
            }
        }

        val concepts = associations[pokemonId]
        if (concepts != null && concepts.isNotEmpty()) {
            responseGenerators.add {
                // Only associations above 0.5 are used, which through learnAssociation means at
                // least three sightings, or a strength copied in by bootstrapNewPokemon.
                val strongAssociation = concepts.entries
                    .filter { it.value > 0.5f }
                    .randomOrNull()

                if (strongAssociation != null) {
                    val parts = strongAssociation.key.split(":")
                    // A key with extra colons splits into more than two parts and is skipped, so
                    // this generator returns null.
                    if (parts.size == 2) {
                        when (nature.lowercase()) {
                            "calm" -> Lang.t(
                                "Ho notato che ${parts[0]} e ${parts[1]} sono collegati...",
                                "I noticed that ${parts[0]} and ${parts[1]} are connected..."
                            )
                            "naive" -> Lang.t(
                                "Ehi! ${parts[0]} e ${parts[1]} vanno insieme! Lo sapevi?",
                                "Hey! ${parts[0]} and ${parts[1]} go together! Did you know?"
                            )
                            "sassy" -> Lang.t(
                                "${parts[0]} e ${parts[1]}... ovvio che sono collegati.",
                                "${parts[0]} and ${parts[1]}... obviously they're connected."
                            )
                            else -> Lang.t(
                                "${parts[0]} mi ricorda ${parts[1]}!",
                                "${parts[0]} reminds me of ${parts[1]}!"
                            )
                        }
                    } else null
                } else null
            }
        }

        val personalLessons = lessons[pokemonId]
        if (personalLessons != null && personalLessons.isNotEmpty()) {
            responseGenerators.add {
                // Every lesson learnFromBattle creates has importance 5 or 7, so all battle
                // lessons pass this filter.
                val lesson = personalLessons.filter { it.importance >= 5 }.randomOrNull()

                if (lesson != null) {
                    when (nature.lowercase()) {
                        "calm" -> Lang.t(
                            "Ho imparato che:",
                            "I learned that:"
                        ) + " ${lesson.insight}"
                        "brave" -> Lang.t(
                            "L'esperienza mi ha insegnato:",
                            "Experience taught me:"
                        ) + " ${lesson.insight}"
                        "naive" -> Lang.t(
                            "Sai cosa ho scoperto?",
                            "Know what I discovered?"
                        ) + " ${lesson.insight}"
                        else -> "${lesson.insight}"
                    }
                } else null
            }
        }

        // shuffled returns a new list; an exception in one generator is ignored and the next one
        // is tried.
        responseGenerators.shuffled().forEach { generator ->
            try {
                val response = generator()
                if (response != null) {
                    return response
                }
            } catch (e: Exception) {
                // Ignora errori e prova il prossimo generatore
            }
        }

        return null
    }

    // ══════════════════════════════════════════════════════════════════════════
    // COMMENTI SULLE BATTAGLIE
    // ══════════════════════════════════════════════════════════════════════════

    private fun getBattleRelatedComment(pokemonId: String, nature: String): String? {
        // Needs three battles and a 25% chance; the win-rate branches are tested before the
        // strategy ones, so a Pokemon winning 9 of 10 always talks about its record rather than
        // its style.
        val battleStat = battleStats[pokemonId] ?: return null
        
        if (battleStat.totalBattles < 3) return null
        if (Random.nextFloat() > 0.25f) return null

        val winRate = if (battleStat.totalBattles > 0) {
            battleStat.wins.toFloat() / battleStat.totalBattles
        } else 0.5f

        return when {
            winRate > 0.8f -> when (nature.lowercase()) {
                "calm" -> Lang.t(
                    "Le mie statistiche parlano chiaro: ${battleStat.wins} su ${battleStat.totalBattles}.",
                    "My stats speak for themselves: ${battleStat.wins} out of ${battleStat.totalBattles}."
                )
                "brave" -> Lang.t(
                    "Mi sento invincibile! ${battleStat.wins} vittorie!",
                    "I feel invincible! ${battleStat.wins} victories!"
                )
                "sassy" -> Lang.t(
                    "Con il mio record... chi osa sfidarmi?",
                    "With my record... who dares challenge me?"
                )
                else -> Lang.t(
                    "Sono in forma! Vinco quasi sempre!",
                    "I'm in great shape! I win almost every time!"
                )
            }
            winRate < 0.3f -> when (nature.lowercase()) {
                "calm" -> Lang.t(
                    "Ogni sconfitta è una lezione.",
                    "Every defeat is a lesson."
                )
                "brave" -> Lang.t(
                    "Non importa quante volte cado! Mi rialzo sempre!",
                    "No matter how many times I fall! I always get back up!"
                )
                "timid" -> Lang.t(
                    "F-forse dovrei allenarmi di più...",
                    "M-maybe I should train more..."
                )
                else -> Lang.t(
                    "Devo migliorare... ma non mollo!",
                    "I need to improve... but I won't give up!"
                )
            }
            battleStat.preferredStrategy == "aggressive" -> when (nature.lowercase()) {
                "brave" -> Lang.t(
                    "Attacco veloce e deciso! È il mio stile!",
                    "Fast and decisive attack! That's my style!"
                )
                "jolly" -> Lang.t(
                    "POW POW! Mi piace andare all'attacco!",
                    "POW POW! I love going on the offense!"
                )
                else -> Lang.t(
                    "L'attacco è la miglior difesa!",
                    "Offense is the best defense!"
                )
            }
            battleStat.preferredStrategy == "defensive" -> when (nature.lowercase()) {
                "calm" -> Lang.t(
                    "La pazienza è la chiave della vittoria.",
                    "Patience is the key to victory."
                )
                "gentle" -> Lang.t(
                    "Preferisco difendere... non amo la violenza.",
                    "I prefer to defend... I don't like violence."
                )
                else -> Lang.t(
                    "La difesa è fondamentale.",
                    "Defense is fundamental."
                )
            }
            else -> null
        }
    }

    /**
     * Generate a FULLY personalized response based on ALL learned factors
     */
    fun generateFullyPersonalizedResponse(
        pokemonId: String,
        trainerName: String,
        nature: String
    ): String? {
        // Assembles up to four parts: a greeting chosen by friendly, competitive, talkative in
        // that order, a line for a top topic mentioned more than twice, a note when the current
        // hour is the player's top hour out of more than three, and a mood remark.
        val profiles = playerProfiles[pokemonId] ?: return null
        val profile = profiles[trainerName] ?: return null

        if (profile.messageCount < 5) return null // Not enough data

        // 50% chance to use a personalized fragment
        if (Random.nextFloat() > 0.5f) return null

        val personalizedParts = mutableListOf<String>()

        // Part 1: Greeting based on the player's personality
        val greeting = when {
            profile.isFriendly -> {
                when (nature.lowercase()) {
                    "calm" -> "$trainerName."
                    "brave" -> "$trainerName! ${Lang.t("Compagno!", "Comrade!")}"
                    "jolly" -> Lang.t("Ehi $trainerName, mio amico!", "Hey $trainerName, my friend!")
                    "sassy" -> Lang.t("Oh ma guarda, $trainerName!", "Oh well look, $trainerName!")
                    else -> Lang.t("Ciao $trainerName!", "Hi $trainerName!")
                }
            }
            profile.isCompetitive -> {
                when (nature.lowercase()) {
                    "brave" -> "$trainerName! ${Lang.t("Sfidante!", "Challenger!")}"
                    "sassy" -> Lang.t("Ecco $trainerName il guerriero!", "Here's $trainerName the warrior!")
                    else -> "$trainerName! ${Lang.t("Pronto?", "Ready?")}"
                }
            }
            profile.isTalkative -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("$trainerName! Finalmente qualcuno con cui parlare!", "$trainerName! Finally someone to talk to!")
                    "calm" -> Lang.t("$trainerName, il chiacchierone.", "$trainerName, the chatterbox.")
                    else -> Lang.t("$trainerName! Hai voglia di parlare?", "$trainerName! Feel like talking?")
                }
            }
            else -> "$trainerName!"
        }
        personalizedParts.add(greeting)

        // Part 2: Reference to favorite topic if player has one
        val favTopic = playerFavoriteTopics[pokemonId]?.get(trainerName)
            ?.maxByOrNull { it.value }
        if (favTopic != null && favTopic.value > 2) {
            val topicRef = when (favTopic.key) {
                "battaglia" -> Lang.t("Sempre pronto a combattere, vedo!", "Always ready to fight, I see!")
                "esplorazione" -> Lang.t("L'avventura ti chiama?", "Adventure calls?")
                "building" -> Lang.t("Come procede il cantiere?", "How's the building going?")
                "trading" -> Lang.t("Affari buoni oggi?", "Good business today?")
                "pokemon" -> Lang.t("So che ami i Pokemon!", "I know you love Pokemon!")
                else -> null
            }
            topicRef?.let { personalizedParts.add(it) }
        }

        // Part 3: Reference to preferred activity time
        val activityTimes = playerActivityTimes[pokemonId]?.get(trainerName)
        if (activityTimes != null && activityTimes.size > 3) {
            val preferredHour = activityTimes.maxByOrNull { it.value }?.key?.toIntOrNull()
            // Reads the wall clock here, whereas generateActivityTimeComment is given the hour as
            // a parameter.
            val currentHour = java.time.LocalDateTime.now().hour
            if (preferredHour == currentHour) {
                personalizedParts.add(Lang.t("La tua ora preferita!", "Your favorite time!"))
            }
        }

        // Part 4: Empathetic mood response
        when (profile.dominantMood) {
            "happy" -> personalizedParts.add(Lang.t("Ti vedo di buon umore!", "You seem to be in a good mood!"))
            "excited" -> personalizedParts.add(Lang.t("Quanta energia oggi!", "So much energy today!"))
            "chill" -> {} // No comment, just vibe
        }

        // Returns null unless something beyond the greeting was added: each extra part brings a
        // space and more than five characters, so a greeting of 8 characters needs a joined result
        // longer than 13.
        return personalizedParts
            .filter { it.isNotEmpty() }
            .joinToString(" ")
            .takeIf { it.length > greeting.length + 5 }
    }

    /**
     * Generate a growth-aware comment based on learning progress
     */
    fun generateGrowthComment(pokemonId: String, nature: String): String? {
        // Reads battles, knowledge items and vocabulary for this Pokemon, treating any missing
        // store as zero.
        val stats = battleStats[pokemonId]
        val knowledge = pokemonKnowledge[pokemonId]
        val vocab = learnedVocabulary[pokemonId]

        // The early exit below needs all three to be small, so any one of 3 battles, 10 knowledge
        // items or 20 words is enough; words copied in by bootstrapNewPokemon count toward the 20.
        val totalBattles = stats?.totalBattles ?: 0
        val knowledgePieces = knowledge?.size ?: 0
        val vocabSize = vocab?.size ?: 0

        // Only comment if significant growth has occurred
        if (totalBattles < 3 && knowledgePieces < 10 && vocabSize < 20) return null

        // 30% chance to mention growth
        if (Random.nextFloat() > 0.3f) return null

        val winRate = if (totalBattles > 0)
            (stats?.wins ?: 0).toFloat() / totalBattles
        else 0f

        // Branches in order: a strong record over more than 10 battles, then more than 20
        // knowledge items, more than 50 words, more than 5 battles; e.g. 9 wins of 12 battles
        // (0.75) skips the first branch.
        return when {
            winRate > 0.8f && totalBattles > 10 -> {
                when (nature.lowercase()) {
                    "brave" -> Lang.t("Sono diventato forte! ${stats?.wins} vittorie su ${totalBattles} battaglie!", "I've become strong! ${stats?.wins} victories in ${totalBattles} battles!")
                    "sassy" -> Lang.t("Con il mio record di ${stats?.wins} vittorie, chi osa sfidarmi?", "With my record of ${stats?.wins} victories, who dares challenge me?")
                    "calm" -> Lang.t("La mia esperienza di ${totalBattles} battaglie mi ha reso saggio.", "My experience of ${totalBattles} battles has made me wise.")
                    else -> Lang.t("Sto crescendo tanto! Ho vinto ${stats?.wins} battaglie!", "I'm growing so much! I've won ${stats?.wins} battles!")
                }
            }
            knowledgePieces > 20 -> {
                when (nature.lowercase()) {
                    "naive" -> Lang.t("Ho imparato così tante cose! La mia testa è piena di sapere!", "I've learned so many things! My head is full of knowledge!")
                    "calm" -> Lang.t("La conoscenza che accumulo mi rende sempre più consapevole.", "The knowledge I accumulate makes me ever more aware.")
                    else -> Lang.t("Imparo ogni giorno qualcosa di nuovo!", "I learn something new every day!")
                }
            }
            vocabSize > 50 -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Conosco così tante parole adesso! Parlo come un campione!", "I know so many words now! I talk like a champion!")
                    "sassy" -> Lang.t("Il mio vocabolario è superiore alla media, ovviamente.", "My vocabulary is above average, obviously.")
                    else -> Lang.t("Sto imparando tantissime parole nuove!", "I'm learning so many new words!")
                }
            }
            totalBattles > 5 -> {
                when (nature.lowercase()) {
                    "timid" -> Lang.t("H-ho combattuto ${totalBattles} volte... sto diventando più coraggioso?", "I-I've fought ${totalBattles} times... am I becoming braver?")
                    "brave" -> Lang.t("${totalBattles} battaglie e non mi fermo!", "${totalBattles} battles and I'm not stopping!")
                    else -> Lang.t("Ogni battaglia mi insegna qualcosa di nuovo.", "Every battle teaches me something new.")
                }
            }
            else -> null
        }
    }

    /**
     * Predict battle outcome based on history
     */
    fun predictBattleOutcome(
        pokemonId: String,
        enemyName: String,
        enemyTypes: List<String>
    ): String? {
        // Needs five battles and a 30% chance; an opponent met at least twice gets a specific
        // line, otherwise the overall win rate decides.
        val stats = battleStats[pokemonId] ?: return null

        if (stats.totalBattles < 5) return null

        // 30% chance to share prediction
        if (Random.nextFloat() > 0.3f) return null

        // Check enemy history
        if (enemyName.isNotEmpty()) {
            stats.enemyEncounters[enemyName]?.let { encounter ->
                if (encounter.timesEncountered >= 2) {
                    // Example: 3 defeats of the enemy in 4 meetings gives 0.75 and the "know well"
                    // line, while rates from 0.3 to 0.5 fall to the neutral line; the return
                    // inside let leaves the whole function.
                    val defeatRate = encounter.timesDefeated.toFloat() / encounter.timesEncountered
                    return when {
                        defeatRate > 0.8f -> Lang.t("Ho già battuto $enemyName ${encounter.timesDefeated} volte! Sarà facile!", "I've already beaten $enemyName ${encounter.timesDefeated} times! It'll be easy!")
                        defeatRate > 0.5f -> Lang.t("$enemyName è un avversario che conosco bene. Ce la posso fare!", "$enemyName is an opponent I know well. I can do it!")
                        defeatRate < 0.3f -> Lang.t("$enemyName è davvero forte... Devo fare attenzione.", "$enemyName is really strong... I need to be careful.")
                        else -> Lang.t("Conosco $enemyName. Sarà una bella sfida!", "I know $enemyName. It'll be a great challenge!")
                    }
                }
            }
        }

        // General prediction based on win rate
        val winRate = stats.wins.toFloat() / stats.totalBattles
        // Uses overall wins over total battles, e.g. 7 of 9 gives about 0.78 and the text shows
        // 77% because toInt truncates.
        return when {
            winRate > 0.7f -> Lang.t("Mi sento sicuro! Ho vinto il ${(winRate * 100).toInt()}% delle battaglie!", "I feel confident! I've won ${(winRate * 100).toInt()}% of my battles!")
            winRate > 0.5f -> Lang.t("Le mie probabilità sono discrete. Darò il massimo!", "My chances are decent. I'll give it my all!")
            winRate < 0.3f -> Lang.t("Devo stare molto attento... Non ho un buon record ultimamente.", "I need to be very careful... I don't have a good record lately.")
            else -> Lang.t("È sempre imprevedibile, ma ho esperienza!", "It's always unpredictable, but I have experience!")
        }
    }

    /**
     * Recognize a known player and greet them
     */
    fun generateKnownPlayerGreeting(
        pokemonId: String,
        playerName: String,
        nature: String
    ): String? {
        // Only for names in knownPlayers, after a 40% chance; closeness comes from the profile's
        // message count, more than 50, more than 20 or otherwise, with a missing profile counting
        // as zero.
        val players = knownPlayers[pokemonId] ?: return null
        if (!players.contains(playerName)) return null

        // 40% chance to acknowledge
        if (Random.nextFloat() > 0.4f) return null

        val profile = playerProfiles[pokemonId]?.get(playerName)
        val msgCount = profile?.messageCount ?: 0

        return when {
            msgCount > 50 -> {
                // Best friend level
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Il mio amico $playerName! Ti conosco da un sacco di tempo!", "My friend $playerName! I've known you for so long!")
                    "calm" -> Lang.t("$playerName. Un volto familiare. Sempre un piacere.", "$playerName. A familiar face. Always a pleasure.")
                    "brave" -> Lang.t("$playerName! Il mio compagno di avventure!", "$playerName! My adventure companion!")
                    "sassy" -> Lang.t("Ma guarda chi si rivede! $playerName in persona!", "Well look who's back! $playerName in person!")
                    "gentle" -> Lang.t("$playerName! Che bello rivederti...", "$playerName! So nice to see you again...")
                    "timid" -> Lang.t("O-oh! $playerName! Mi fa piacere vederti...", "O-oh! $playerName! I'm glad to see you...")
                    else -> Lang.t("$playerName! È bello rivederti!", "$playerName! It's great to see you again!")
                }
            }
            msgCount > 20 -> {
                // Friend level
                when (nature.lowercase()) {
                    "calm" -> Lang.t("Ah, $playerName. Ci risiamo.", "Ah, $playerName. Here we go again.")
                    "jolly" -> Lang.t("$playerName! Ti riconosco!", "$playerName! I recognize you!")
                    "sassy" -> Lang.t("$playerName! Ancora qui?", "$playerName! Still here?")
                    else -> Lang.t("Ehi $playerName! Ti ricordo!", "Hey $playerName! I remember you!")
                }
            }
            else -> {
                // Acquaintance level
                when (nature.lowercase()) {
                    "naive" -> Lang.t("Tu sei $playerName, vero? Mi sembra di conoscerti!", "You're $playerName, right? I think I know you!")
                    "calm" -> Lang.t("$playerName... Sì, mi pare di averti già visto.", "$playerName... Yes, I believe I've seen you before.")
                    else -> Lang.t("Oh, $playerName! Ti ho già visto prima!", "Oh, $playerName! I've seen you before!")
                }
            }
        }
    }

    /**
     * Upper bound for learnKnowledge, which then trims back to 100 fewer, i.e. 400 entries.
     */
    private const val MAX_KNOWLEDGE_ITEMS = 500
    /**
     * Per-Pokemon lesson cap, enforced one lesson at a time by addLesson.
     */
    private const val MAX_LESSONS = 200
    /**
     * Written into every save; loadAllData reads terminology only from files whose version is 4 or
     * higher.
     */
    private const val DATA_VERSION = 5

    /**
     * Returns a one-line summary once the player has at least three messages, with Italian trait
     * labels and up to three top topics, e.g. "name: 12 messaggi, mood=happy, tratti=[amichevole],
     * topic=[battaglia,pokemon]".
     */
    fun getPlayerProfileSummary(pokemonId: String, playerName: String): String? {
        val profile = playerProfiles[pokemonId]?.get(playerName) ?: return null
        if (profile.messageCount < 3) return null
        
        val traits = mutableListOf<String>()
        if (profile.isFriendly) traits.add("amichevole")
        if (profile.isCompetitive) traits.add("competitivo")
        if (profile.isHelpful) traits.add("disponibile")
        if (profile.isTalkative) traits.add("chiacchierone")
        if (profile.isQuiet) traits.add("riservato")
        if (profile.usesEmojis) traits.add("usa emoji")
        if (profile.usesSlang) traits.add("usa slang")
        
        val topTopics = playerFavoriteTopics[pokemonId]?.get(playerName)
            ?.entries?.sortedByDescending { it.value }?.take(3)?.map { it.key } ?: emptyList()
        
        return buildString {
            append("$playerName: ${profile.messageCount} messaggi, ")
            append("mood=${profile.dominantMood}")
            if (traits.isNotEmpty()) append(", tratti=[${traits.joinToString(",")}]")
            if (topTopics.isNotEmpty()) append(", topic=[${topTopics.joinToString(",")}]")
        }
    }

    fun learnKnowledge(pokemonId: String, topic: String, content: String, source: String) {
        // Per-Pokemon knowledge keyed by topic; a repeat call for a known topic keeps the first
        // content and source and only raises confidence and count.
        val knowledge = pokemonKnowledge.getOrPut(pokemonId) { mutableMapOf() }
        
        val existing = knowledge[topic]
        if (existing != null) {
            // Confidence starts at 0.5 and rises 0.1 per call to at most 1.0; graduateKnowledge
            // needs confidence above 0.8 and more than 5 reinforcements, which a topic first
            // reaches on its sixth call.
            knowledge[topic] = existing.copy(
                confidence = (existing.confidence + 0.1f).coerceAtMost(1.0f),
                timesReinforced = existing.timesReinforced + 1,
                lastUpdated = System.currentTimeMillis()
            )
        } else {
            knowledge[topic] = LearnedKnowledge(
                topic = topic,
                content = content,
                confidence = 0.5f,
                timesReinforced = 1,
                lastUpdated = System.currentTimeMillis(),
                source = source
            )
            
            // Over the limit: drop the least recently reinforced entries down to 400
            if (knowledge.size > MAX_KNOWLEDGE_ITEMS) {
                // Trimming happens only when a new topic pushes the map past 500: entries with the
                // oldest lastUpdated go until 400 remain, so at 501 entries 101 are removed.
                val toRemove = knowledge.entries
                    .sortedBy { it.value.lastUpdated }
                    .take(knowledge.size - (MAX_KNOWLEDGE_ITEMS - 100))
                toRemove.forEach { knowledge.remove(it.key) }
            }
        }
        
        markDirty()
    }

    /**
     * Appends and, past 200, drops the oldest; it does not mark the data dirty, which its caller
     * learnFromBattle does.
     */
    private fun addLesson(pokemonId: String, lesson: Lesson) {
        val pokemonLessons = lessons.getOrPut(pokemonId) { mutableListOf() }
        pokemonLessons.add(lesson)
        if (pokemonLessons.size > MAX_LESSONS) {
            pokemonLessons.removeAt(0)
        }
    }

    private fun markDirty() {
        // Only raises the flag; saveAllData clears it after a successful write.
        hasUnsavedChanges = true
    }

    private fun checkAutoSave() {
        val now = System.currentTimeMillis()
        // Saves only when something changed and more than 60 seconds have passed since
        // lastSaveTime.
        if (hasUnsavedChanges && now - lastSaveTime > AUTO_SAVE_INTERVAL) {
            saveAllData()
        }
    }

    /**
     * Snapshot shape for persistence, holding one field per store in the object.
     */
    // Agrupa todos os mapas de aprendizado num unico objeto
    private data class LearningData(
        val version: Int = 0,
        val pokemonKnowledge: Map<String, Map<String, LearnedKnowledge>> = emptyMap(),
        val behaviorPatterns: Map<String, List<BehaviorPattern>> = emptyMap(),
        val trainerPreferences: Map<String, Map<String, TrainerPreference>> = emptyMap(),
        val lessons: Map<String, List<Lesson>> = emptyMap(),
        val battleStats: Map<String, BattleLearningStats> = emptyMap(),
        val learnedVocabulary: Map<String, Set<String>> = emptyMap(),
        val associations: Map<String, Map<String, Float>> = emptyMap(),
        val observedPhrases: Map<String, Map<String, Int>> = emptyMap(),
        val playerTopics: Map<String, Map<String, Int>> = emptyMap(),
        val observedPlayerRelations: Map<String, Map<String, String>> = emptyMap(),
        val playerExpressions: Map<String, Set<String>> = emptyMap(),
        val mentionedEvents: Map<String, List<String>> = emptyMap(),
        val knownPlayers: Map<String, Set<String>> = emptyMap(),
        val chatEmotionalPatterns: Map<String, Map<String, Int>> = emptyMap(),
        val playerProfiles: Map<String, Map<String, PlayerPersonalityProfile>> = emptyMap(),
        val playerLanguageStyle: Map<String, Map<String, LanguageStyle>> = emptyMap(),
        val conversationPatterns: Map<String, List<ConversationPattern>> = emptyMap(),
        val playerSpecificVocab: Map<String, Map<String, Set<String>>> = emptyMap(),
        val playerActivityTimes: Map<String, Map<String, Map<String, Int>>> = emptyMap(),
        val playerFavoriteTopics: Map<String, Map<String, Map<String, Int>>> = emptyMap(),
        val positiveResponseTriggers: Map<String, List<String>> = emptyMap(),
        val directInteractions: Map<String, Map<String, List<String>>> = emptyMap(),
        val learnedTerminology: Map<String, Map<String, Map<String, LearnedTerm>>> = emptyMap()
    )

    /**
     * Salva tutti i dati
     */
    fun saveAllData() {
        // Copies every store into plain collections, wraps them in a LearningData tagged with
        // DATA_VERSION, writes pretty JSON to a .tmp file and moves it over learning_data.json; a
        // failure is logged and leaves the unsaved flag set.
        try {
            // Crea copie locali
            val knowledgeCopy = HashMap(pokemonKnowledge).mapValues { HashMap(it.value) }
            val patternsCopy = HashMap(behaviorPatterns).mapValues { ArrayList(it.value) }
            val prefsCopy = HashMap(trainerPreferences).mapValues { HashMap(it.value) }
            val lessonsCopy = HashMap(lessons).mapValues { ArrayList(it.value) }
            // Only the outer map is copied here; each BattleLearningStats, like the profile, style
            // and term objects elsewhere, is the same instance the live maps hold.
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
            // Two-level stores are copied at both levels, down to the innermost set or map.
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
            
            // Every store goes into one snapshot, and the version field lets loadAllData decide
            // which parts to read back.
            val data = LearningData(
                version = DATA_VERSION,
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
            val saveFile = File(saveDir, "learning_data.json")
            val tempFile = File(saveDir, "learning_data.json.tmp")
            val json = gson.toJson(data)
            // The whole JSON reaches the .tmp file before the real file is touched, so a failure
            // during serialization or writing leaves the previous save as it was.
            tempFile.writeText(json)
            if (saveFile.exists()) saveFile.delete()
            // When the rename fails, the temp content is copied over the target and the temp file
            // deleted.
            if (!tempFile.renameTo(saveFile)) {
                tempFile.copyTo(saveFile, overwrite = true)
                tempFile.delete()
            }
            
            // Cleared only after the file is in place; an exception above skips both lines, so
            // forceSave and checkAutoSave will try again.
            hasUnsavedChanges = false
            lastSaveTime = System.currentTimeMillis()
            
            // totalPokemon here sums knowledge entries across all Pokemon, not the number of
            // Pokemon.
            val totalPokemon = pokemonKnowledge.values.sumOf { it.size }
            val totalBattles = battleStats.values.sumOf { it.totalBattles }
            val totalPlayers = knownPlayers.values.sumOf { it.size }
            println("[CRZbrain] Learning: Salvati ($totalPokemon conoscenze, $totalBattles battaglie, $totalPlayers player)")
            
        } catch (e: Exception) {
            println("[CRZbrain] Learning: Errore salvataggio: ${e.message}")
        }
    }

    /**
     * Carica tutti i dati appresi
     */
    fun loadAllData() {
        // A missing file logs and returns, while a blank file or a JSON null returns silently; in
        // all three cases loadGraduatedKnowledge is not reached.
        val file = File(saveDir, "learning_data.json")
        try {
            if (!file.exists()) {
                println("[CRZbrain] Learning: Nessun dato da caricare")
                return
            }
            val text = file.readText()
            if (text.isBlank()) {
                return
            }
            val data = gson.fromJson(text, LearningData::class.java) ?: return
            
            // Loaded entries are put into the live maps, replacing any entry with the same id and
            // leaving other ids untouched; nothing is cleared first.
            data.pokemonKnowledge.forEach { (k, v) -> pokemonKnowledge[k] = v.toMutableMap() }
            // Behaviour patterns are cut to the most recent 100 per Pokemon while loading.
            data.behaviorPatterns.forEach { (k, v) ->
                // Tiene solo gli ultimi 100 pattern
                val patterns = v.toMutableList()
                while (patterns.size > 100) {
                    patterns.removeAt(0)
                }
                behaviorPatterns[k] = patterns
            }
            data.trainerPreferences.forEach { (k, v) -> trainerPreferences[k] = v.toMutableMap() }
            data.lessons.forEach { (k, v) -> lessons[k] = v.toMutableList() }
            // The deserialized stats object is used as it is, without a copy.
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
            // Nested stores are rebuilt as mutable maps and sets at every level so the learning
            // methods can keep writing into them.
            data.playerSpecificVocab.forEach { (k, v) ->
                playerSpecificVocab[k] = v.mapValues { (_, inner) -> inner.toMutableSet() }.toMutableMap()
            }
            data.playerActivityTimes.forEach { (k, v) ->
                playerActivityTimes[k] = v.mapValues { (_, inner) -> inner.toMutableMap() }.toMutableMap()
            }
            data.playerFavoriteTopics.forEach { (k, v) ->
                playerFavoriteTopics[k] = v.mapValues { (_, inner) -> inner.toMutableMap() }.toMutableMap()
            }
            // Trigger lists are cut to the last 50 per key while loading.
            data.positiveResponseTriggers.forEach { (k, v) ->
                // Tiene solo gli ultimi 50 trigger
                val triggers = v.toMutableList()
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
                // Files from before version 4 skip terminology entirely, even if the field is
                // present.
                data.learnedTerminology.forEach { (k, v) ->
                    learnedTerminology[k] = v.mapValues { (_, inner) -> inner.toMutableMap() }.toMutableMap()
                }
            }
            
            // Graduated knowledge loads from its own file only after the main file was parsed and
            // merged.
            loadGraduatedKnowledge()
            
            val totalKnowledge = pokemonKnowledge.values.sumOf { it.size }
            val totalBattles = battleStats.values.sumOf { it.totalBattles }
            println("[CRZbrain] Learning: Caricati dati v${data.version} ($totalKnowledge conoscenze, $totalBattles battaglie, ${knownPlayers.values.sumOf { it.size }} player)")
        } catch (e: Exception) {
            // Entries merged before the exception stay loaded; the unreadable file is then passed
            // to copyAside.
            println("[CRZbrain] Learning: Errore caricamento: ${e.message}")
            file.copyAside()
        }
    }
    
    fun forceSave() {
        // Saves only when something changed since the last successful save.
        if (hasUnsavedChanges) {
            saveAllData()
        }
    }

    /**
     * Snapshot of knowledge shared across graduations.
     */
    data class GraduatedKnowledge(
        val version: Int = 1,
        val sharedVocabulary: Set<String> = emptySet(),
        val sharedAssociations: Map<String, Float> = emptyMap(),
        val sharedBehaviorPatterns: List<BehaviorPattern> = emptyList(),
        val sharedKnowledge: Map<String, LearnedKnowledge> = emptyMap(),
        val sharedBattleMeta: Map<String, String> = emptyMap(),
        val graduationTimestamp: Long = System.currentTimeMillis(),
        val totalGraduations: Int = 0,
    )

    /**
     * Prune stale data:
     * - Associations: no remaining strength
     * - Patterns: >30 days old
     * - Lessons: >60 days old
     * - Knowledge: >30 days old
     * - Learned terms: >14 days old
     */
    fun pruneStaleData() {
        val now = System.currentTimeMillis()
        /**
         * 30, 60 and 14 days in milliseconds; the Long literals keep 2,592,000,000 and
         * 5,184,000,000 from overflowing Int.
         */
        val thirtyDaysMs = 30L * 24 * 60 * 60 * 1000
        val sixtyDaysMs = 60L * 24 * 60 * 60 * 1000
        val fourteenDaysMs = 14L * 24 * 60 * 60 * 1000

        var totalPruned = 0

        /**
         * Each store is pruned in place under its own age or strength rule, and every removal adds
         * to totalPruned; associations go only at a strength of zero or below.
         */
        for ((_, assocMap) in associations) {
            val before = assocMap.size
            assocMap.entries.removeIf { it.value <= 0f }
            totalPruned += before - assocMap.size
        }


        for ((_, patterns) in behaviorPatterns) {
            val before = patterns.size
            patterns.removeIf { now - it.createdAt > thirtyDaysMs }
            totalPruned += before - patterns.size
        }


        for ((_, lessonList) in lessons) {
            val before = lessonList.size
            lessonList.removeIf { now - it.createdAt > sixtyDaysMs }
            totalPruned += before - lessonList.size
        }


        for ((_, knowledgeMap) in pokemonKnowledge) {
            val before = knowledgeMap.size
            // Knowledge ages from lastUpdated, which learnKnowledge refreshes on every
            // reinforcement, so a topic taught regularly is never pruned.
            knowledgeMap.entries.removeIf { now - it.value.lastUpdated > thirtyDaysMs }
            totalPruned += before - knowledgeMap.size
        }


        for ((_, playerMap) in learnedTerminology) {
            for ((_, termMap) in playerMap) {
                val before = termMap.size
                // Terms age by lastUsed only, whatever their frequency, so a term used a hundred
                // times is dropped after 14 silent days.
                termMap.entries.removeIf { now - it.value.lastUsed > fourteenDaysMs }
                totalPruned += before - termMap.size
            }
        }

        /**
         * Marks dirty only when something was removed, so an idle prune causes no save.
         */
        if (totalPruned > 0) {
            markDirty()
            println("[CRZbrain] Learning: Pruned $totalPruned stale entries")
        }
    }

    /** Graduate knowledge - promotes well-established learnings to shared cross-Pokemon knowledge */
    fun graduateKnowledge() {
        // Counts Pokemon with a vocabulary entry, even an empty one; with fewer than three,
        // nothing can be shared by three.
        val pokemonCount = learnedVocabulary.size
        if (pokemonCount < 3) return // Need at least 3 Pokemon before graduating
        
        var graduated = 0
        
        // 1. Find vocabulary words shared by at least 3 Pokemon
        val vocabCounts = mutableMapOf<String, Int>()
        // Each Pokemon counts a word once, since vocabularies are sets; a word known by three or
        // more Pokemon graduates, and words copied in by bootstrapNewPokemon keep counting.
        learnedVocabulary.values.forEach { vocab ->
            vocab.forEach { word ->
                vocabCounts[word] = (vocabCounts[word] ?: 0) + 1
            }
        }
        val newVocab = vocabCounts.filter { it.value >= 3 }.keys
        val mergedVocab = graduatedKnowledge.sharedVocabulary.toMutableSet()
        for (word in newVocab) {
            // Only words not yet shared raise the graduated count.
            if (mergedVocab.add(word)) graduated++
        }
        
        // 2. Graduate strong associations (present in at least 3 Pokemon with average strength above 0.5)
        val assocCounts = mutableMapOf<String, MutableList<Float>>()
        // Strengths are gathered per key across Pokemon; a key present in three or more with an
        // average above 0.5 is written with that average, e.g. 0.6, 0.8, 1.0 gives 0.8, and a key
        // already shared is overwritten and counted again on each run.
        associations.values.forEach { assocMap ->
            assocMap.forEach { (key, score) ->
                assocCounts.getOrPut(key) { mutableListOf() }.add(score)
            }
        }
        val newAssociations = graduatedKnowledge.sharedAssociations.toMutableMap()
        assocCounts.forEach { (key, scores) ->
            if (scores.size >= 3 && scores.average() > 0.5) {
                newAssociations[key] = scores.average().toFloat()
                graduated++
            }
        }
        
        // 3. Graduate strong behavior patterns
        val patternCounts = mutableMapOf<String, MutableList<BehaviorPattern>>()
        // Patterns qualify with successRate above 0.75 and more than 10 observations; identical
        // trigger and response, compared in lowercase, are grouped together.
        behaviorPatterns.values.forEach { patterns ->
            patterns.forEach { pattern ->
                if (pattern.successRate > 0.75f && pattern.observations > 10) {
                    val key = "${pattern.trigger}::${pattern.response}".lowercase()
                    patternCounts.getOrPut(key) { mutableListOf() }.add(pattern)
                }
            }
        }
        val newPatterns = graduatedKnowledge.sharedBehaviorPatterns.toMutableList()
        patternCounts.forEach { (key, patterns) ->
            if (patterns.size >= 2 && newPatterns.none { "${it.trigger}::${it.response}".lowercase() == key }) {
                newPatterns.add(patterns.maxByOrNull { it.observations }
                    ?: return@forEach)
                graduated++
            }
        }
        
        // 4. Graduate category knowledge (common category →knowledge mappings)
        val categoryCounts = mutableMapOf<String, MutableList<LearnedKnowledge>>()
        // Knowledge groups by topic key; confidence above 0.8 and more than 5 reinforcements
        // qualify, and a topic already shared is never replaced.
        pokemonKnowledge.values.forEach { knowledge ->
            knowledge.forEach { (category, k) ->
                if (k.confidence > 0.8f && k.timesReinforced > 5) {
                    categoryCounts.getOrPut(category) { mutableListOf() }.add(k)
                }
            }
        }
        val newKnowledge = graduatedKnowledge.sharedKnowledge.toMutableMap()
        categoryCounts.forEach { (category, knowledgeList) ->
            if (knowledgeList.size >= 2 && !newKnowledge.containsKey(category)) {
                newKnowledge[category] = knowledgeList.maxByOrNull { it.timesReinforced } ?: return@forEach
                graduated++
            }
        }
        
        // 5. Graduate battle strategy patterns
        val strategyCounts = mutableMapOf<String, MutableList<BattleLearningStats>>()
        // Only Pokemon with 20 or more battles count; when two or more share a strategy, it is
        // recorded once under preferred_<strategy>.
        battleStats.values.forEach { stats ->
            if (stats.totalBattles >= 20) { // Only graduate experienced battle patterns
                strategyCounts.getOrPut(stats.preferredStrategy) { mutableListOf() }.add(stats)
            }
        }
        val newBattleMeta = graduatedKnowledge.sharedBattleMeta.toMutableMap()
        strategyCounts.forEach { (strategy, statsList) ->
            if (statsList.size >= 2 && !newBattleMeta.containsKey("preferred_$strategy")) {
                newBattleMeta["preferred_$strategy"] = strategy
                graduated++
            }
        }
        
        if (graduated > 0) {
            // A fresh snapshot replaces the old one, carrying the merged collections and the
            // running total; version falls back to its default.
            graduatedKnowledge = GraduatedKnowledge(
                sharedVocabulary = mergedVocab,
                sharedAssociations = newAssociations,
                sharedBehaviorPatterns = newPatterns,
                sharedKnowledge = newKnowledge,
                sharedBattleMeta = newBattleMeta,
                graduationTimestamp = System.currentTimeMillis(),
                totalGraduations = graduatedKnowledge.totalGraduations + graduated
            )
            // Written to its own file at once, independent of the main save.
            saveGraduatedKnowledge()
            markDirty()
            println("[CRZbrain] Learning: Graduated $graduated entries (total: ${graduatedKnowledge.totalGraduations}, vocab: ${mergedVocab.size}, knowledge: ${newKnowledge.size})")
        }
    }
    
    /** Bootstrap a NEW Pokemon by giving it all graduated/shared knowledge */
    fun bootstrapNewPokemon(pokemonId: String) {
        // Only bootstrap if this Pokemon has very few learnings
        val existingVocab = learnedVocabulary[pokemonId]
        // Skips Pokemon with more than 10 words, so one with exactly 10 still receives the shared
        // data.
        if (existingVocab != null && existingVocab.size > 10) return // Already learned enough
        
        // Give shared vocabulary
        if (graduatedKnowledge.sharedVocabulary.isNotEmpty()) {
            learnedVocabulary.getOrPut(pokemonId) { mutableSetOf() }.addAll(graduatedKnowledge.sharedVocabulary)
        }
        
        // Give shared associations
        if (graduatedKnowledge.sharedAssociations.isNotEmpty()) {
            // Shared strengths overwrite this Pokemon's own values for the same keys.
            val assocMap = associations.getOrPut(pokemonId) { mutableMapOf() }
            graduatedKnowledge.sharedAssociations.forEach { (key, score) ->
                assocMap[key] = score
            }
        }
        
        // Marks dirty even when the shared snapshot is empty and nothing was added.
        markDirty()
    }
    
    /** Save graduated knowledge to disk via a temp file */
    private fun saveGraduatedKnowledge() {
        try {
            // Same temp-file-then-replace order as saveAllData, applied to the graduated snapshot.
            val tempFile = File(saveDir, "graduated_knowledge.json.tmp")
            tempFile.writeText(gson.toJson(graduatedKnowledge))
            val targetFile = graduatedKnowledgeFile
            // Replace the target with the fully written temp file; copy if the rename fails
            if (targetFile.exists()) targetFile.delete()
            if (!tempFile.renameTo(targetFile)) {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
            }
        } catch (e: Exception) {
            println("[CRZbrain] Learning: Error saving graduated knowledge: ${e.message}")
        }
    }
    
    /** Load graduated knowledge from disk */
    private fun loadGraduatedKnowledge() {
        try {
            if (!graduatedKnowledgeFile.exists()) return
            val json = graduatedKnowledgeFile.readText()
            if (json.isNotBlank()) {
                // A JSON null gives a fresh default snapshot, while a missing or blank file keeps
                // the one already in memory.
                graduatedKnowledge = gson.fromJson(json, GraduatedKnowledge::class.java) ?: GraduatedKnowledge()
                println("[CRZbrain] Learning: Loaded graduated knowledge (${graduatedKnowledge.totalGraduations} graduated, ${graduatedKnowledge.sharedVocabulary.size} vocab)")
            }
        } catch (e: Exception) {
            println("[CRZbrain] Learning: Error loading graduated knowledge: ${e.message}")
            // On failure the in-memory snapshot is kept and the file is passed to copyAside.
            graduatedKnowledgeFile.copyAside()
        }
    }
    
    fun getGraduatedKnowledge(): GraduatedKnowledge = graduatedKnowledge
    
    fun getGlobalStats(): Map<String, Any> {
        val totalPokemon = pokemonKnowledge.size
        // Counts Pokemon with battle stats, not battles; totalBattlesFought below sums the
        // battles.
        val totalBattles = battleStats.size
        val totalTrainers = trainerPreferences.size
        val totalLessons = lessons.values.sumOf { it.size }
        val totalVocabulary = learnedVocabulary.values.sumOf { it.size }
        // A player remembered by several Pokemon is counted once.
        val uniquePlayers = knownPlayers.values.flatMap { it }.toSet().size
        val totalPlayerProfiles = playerProfiles.values.sumOf { it.size }
        val totalTerminology = learnedTerminology.values.sumOf { it.values.sumOf { m -> m.size } }
        val totalBattlesFought = battleStats.values.sumOf { it.totalBattles }
        
        // Calculate average win rate across all Pokemon
        val avgWinRate = if (battleStats.isNotEmpty()) {
            // An unweighted mean of per-Pokemon rates: 9 of 10 and 1 of 2 give (0.9 + 0.5) / 2 =
            // 0.7 rather than 10 / 12, and a Pokemon with no battles adds 0.
            battleStats.values.map { stats ->
                if (stats.totalBattles > 0) stats.wins.toFloat() / stats.totalBattles else 0f
            }.average()
        } else 0.0
        
        return mapOf(
            "totalPokemonTracked" to totalPokemon,
            "totalBattleStats" to totalBattles,
            "totalTrainerProfiles" to totalTrainers,
            "totalLessons" to totalLessons,
            "totalVocabulary" to totalVocabulary,
            "totalKnownPlayers" to uniquePlayers,
            "totalPlayerProfiles" to totalPlayerProfiles,
            "totalTerminology" to totalTerminology,
            "totalBattles" to totalBattlesFought,
            "avgWinRate" to avgWinRate
        )
    }

    /**
     * 🎭 Sistema de aprendizaje continuo
     * El Pokémon aprende de todas las interacciones
     */
    /**
     * Resetea el aprendizaje para un Pokemon específico
     */
    fun reset(pokemonId: String) {
        // Removes every Pokemon-keyed store for this id; trainerPreferences, keyed by trainer, and
        // the graduated snapshot stay as they are, and the unsaved flag is left unchanged.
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
        val term = entry.value as LearnedTerm
        return term.frequency == 1 && (now - term.lastUsed) > fourteenDays
    }

    private fun isWeakAssociation(entry: Map.Entry<*, *>): Boolean {
        val value = (entry.value as Number).toFloat()
        return value < 0.1f
    }

    private fun isUnreliableBehavior(now: Long, thirtyDays: Long, pattern: BehaviorPattern): Boolean {
        return pattern.observations < 3 && pattern.createdAt > 0L && now - pattern.createdAt > thirtyDays
    }

    private fun isStaleLesson(now: Long, sixtyDays: Long, lesson: Lesson): Boolean {
        return lesson.importance < 3 && lesson.createdAt > 0L && now - lesson.createdAt > sixtyDays
    }

    private fun isStaleKnowledge(now: Long, thirtyDays: Long, entry: Map.Entry<*, *>): Boolean {
        val k = entry.value as LearnedKnowledge
        return k.confidence < 0.3f && now - k.lastUpdated > thirtyDays
    }
}
