/*
 * Keeps a conversation memory for each Pokemon and player pair in a concurrent map, and turns it
 * into optional Italian phrases and a context block for an AI prompt. updateState writes that
 * memory. It classifies the player message by counting keywords, archives the topic being left,
 * counts turns, and starts over after ten idle minutes. generateContinuity,
 * generateTopicTransition, maintainEmotionalThread and getContextForPrompt read that memory, so
 * their output depends on updateState having run for the pair first. Every public accessor goes
 * through getState, which creates a blank state on first access. Follow-ups are a single slot
 * filled by setPendingFollowUp and emptied by hasPendingFollowUp.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * ===== SISTEMA FLUSSO CONVERSAZIONE =====
 *
 * Gestisce il flusso naturale della conversazione,
 * collegando argomenti e mantenendo continuità emotiva
 */
object ConversationFlowSystem {

    // Memoria conversazione per ogni coppia Pokemon-Player
    private val conversationStates = ConcurrentHashMap<String, ConversationState>()

    // Timeout conversazione (10 minuti)
    private const val CONVERSATION_TIMEOUT = 10 * 60 * 1000L

    // ===== STATO CONVERSAZIONE =====

    data class ConversationState(
        val pokemonId: String,
        val playerId: String,
        var currentTopic: Topic? = null,
        var previousTopics: MutableList<TopicMemory> = mutableListOf(),
        var currentEmotion: String = "neutral",
        var emotionIntensity: Float = 0.5f,
        var turnsSinceTopicChange: Int = 0,
        var totalTurns: Int = 0,
        var lastInteraction: Long = System.currentTimeMillis(),
        var pendingFollowUp: String? = null,
        var conversationMood: ConversationMood = ConversationMood.CASUAL
    )

    /**
     * One archived topic, added by updateState when the conversation moves away from it; it keeps
     * the emotion and the time of the last turn spent on it, and later turns may append key
     * phrases to the newest entry.
     */
    data class TopicMemory(
        val topic: Topic,
        val emotion: String,
        val timestamp: Long,
        val keyPhrases: MutableList<String> = mutableListOf(),
        var timesRevisited: Int = 0
    )

    /**
     * GENERAL has no keyword list in topicPatterns and is reached only as the fallback when no
     * pattern matches.
     */
    enum class Topic {
        GREETING, BATTLE, TRAINING, FOOD, EXPLORATION,
        FEELINGS, MEMORIES, OTHER_POKEMON, TRAINER,
        NATURE, ITEMS, EVOLUTION, ABILITIES,
        GAMES, REST, WEATHER, GENERAL, FAREWELL
    }

    enum class ConversationMood {
        CASUAL, SERIOUS, PLAYFUL, EMOTIONAL, EXCITED, TENSE
    }

    // ===== ANALISI ARGOMENTI =====

    private val topicPatterns = mapOf(
        Topic.GREETING to listOf("ciao", "salve", "hey", "ehi", "buongiorno", "buonasera", "come stai", "come va", "tutto bene", "hello", "hi"),
        Topic.BATTLE to listOf("battaglia", "combatti", "lotta", "sfida", "attacco", "mossa", "danno", "vittoria", "sconfitta", "nemico", "avversario", "pvp"),
        Topic.TRAINING to listOf("allenamento", "allena", "esercizio", "forte", "livello", "esperienza", "exp", "crescere", "migliorare", "pratica"),
        Topic.FOOD to listOf("cibo", "mangiare", "fame", "bacca", "berry", "pranzo", "cena", "colazione", "gustoso", "delizioso", "nutrire"),
        Topic.EXPLORATION to listOf("esplora", "avventura", "viaggio", "scopri", "nuovo posto", "grotta", "foresta", "montagna", "mare", "percorso"),
        Topic.FEELINGS to listOf("senti", "emozione", "felice", "triste", "paura", "amore", "odio", "preoccupato", "ansioso", "contento", "arrabbiato"),
        Topic.MEMORIES to listOf("ricordi", "ricorda", "passato", "tempo fa", "prima volta", "quando", "memoria", "nostalgia", "dimenticare"),
        Topic.OTHER_POKEMON to listOf("pokemon", "squadra", "team", "compagno", "amico pokemon", "pikachu", "eevee", "altro pokemon", "altri pokemon"),
        Topic.TRAINER to listOf("trainer", "allenatore", "tu", "padrone", "capo", "umano", "insieme", "nostro viaggio", "ti voglio"),
        Topic.NATURE to listOf("natura", "albero", "fiore", "cielo", "sole", "luna", "stelle", "bello fuori", "paesaggio"),
        Topic.ITEMS to listOf("oggetto", "item", "pozione", "pokeball", "strumento", "equipaggia", "usa", "inventario"),
        Topic.EVOLUTION to listOf("evoluzione", "evolvi", "evolvere", "forma", "mega", "trasforma", "cambiare", "crescita"),
        Topic.ABILITIES to listOf("abilità", "mossa", "attacco", "potere", "tecnica", "impara", "nuova mossa", "capacità"),
        Topic.GAMES to listOf("gioco", "giocare", "divertimento", "scherzo", "ridere", "correre", "saltare", "nascondino"),
        Topic.REST to listOf("riposo", "dormire", "stanco", "sonno", "letto", "pisolino", "relax", "pausa"),
        Topic.WEATHER to listOf("tempo", "pioggia", "sole", "neve", "vento", "tempesta", "nuvole", "meteo", "clima", "caldo", "freddo"),
        Topic.FAREWELL to listOf("addio", "arrivederci", "ciao ciao", "a dopo", "ci vediamo", "bye", "devo andare", "a presto")
    )

    /**
     * Rileva l'argomento di un messaggio
     */
    fun detectTopic(message: String): Topic {
        // Matching is plain substring search on the lowercased text, so a pattern also counts when
        // it sits inside a longer word.
        val lowerMessage = message.lowercase()
        var bestMatch = Topic.GENERAL
        var bestScore = 0

        // topicPatterns keeps its declaration order, and the strict comparison below keeps the
        // earlier topic on a tie: "come stai? andiamo in battaglia" scores 1 for GREETING and 1
        // for BATTLE, so GREETING wins.
        topicPatterns.forEach { (topic, patterns) ->
            val score = patterns.count { pattern ->
                lowerMessage.contains(pattern)
            }
            if (score > bestScore) {
                bestScore = score
                bestMatch = topic
            }
        }

        // With no match at all bestScore stays 0 and the result is GENERAL.
        return bestMatch
    }

    /**
     * Rileva se c'è un cambio di argomento
     */
    fun detectTopicShift(pokemonId: String, playerId: String, newMessage: String): TopicShiftResult {
        // getState creates and stores a blank state if the pair is unknown, so this query also
        // registers the pair.
        val state = getState(pokemonId, playerId)
        val newTopic = detectTopic(newMessage)

        // Before any updateState turn there is no topic to compare against, so the result never
        // reports a shift and previousTopic is null.
        if (state.currentTopic == null) {
            return TopicShiftResult(false, null, newTopic)
        }

        val shifted = state.currentTopic != newTopic
        return TopicShiftResult(shifted, state.currentTopic, newTopic)
    }

    data class TopicShiftResult(
        val shifted: Boolean,
        val previousTopic: Topic?,
        val newTopic: Topic
    )

    // ===== CONNESSIONI NARRATIVE =====

    private val continuityPhrases = mapOf(
        "return_to_topic" to listOf(
            "Tornando a quello che dicevamo su {topic}...",
            "A proposito di {topic}...",
            "Ripensando a {topic}...",
            "Come stavamo dicendo riguardo {topic}...",
            "Mi viene in mente, parlando di {topic}..."
        ),
        "topic_reference" to listOf(
            "Come hai detto prima riguardo {topic}...",
            "Mi hai fatto pensare quando parlavi di {topic}...",
            "Ricordo che menzionavi {topic}...",
            "Quello che hai detto su {topic} mi ha fatto riflettere..."
        ),
        "emotion_continuity" to listOf(
            "Sono ancora {emotion} per quello...",
            "Mi sento ancora un po' {emotion}...",
            "Non riesco a smettere di essere {emotion}...",
            "Quel {emotion} non mi ha ancora lasciato..."
        ),
        "time_reference" to listOf(
            "Poco fa parlavamo di...",
            "Prima mi hai chiesto di...",
            "Ricordi quando dicevi...?",
            "Come accennavi prima..."
        )
    )

    /**
     * Keyed by the topic being left, not the new one; any topic missing here makes
     * generateTopicTransition return null.
     */
    private val topicTransitions = mapOf(
        Topic.GREETING to listOf(
            "Allora, di cosa vuoi parlare?",
            "Bene! Cosa facciamo oggi?",
            "Ehm, e quindi...?",
            "Sono contento di vederti! Novità?"
        ),
        Topic.BATTLE to listOf(
            "Le battaglie mi fanno sempre pensare...",
            "Parlando di combattimenti...",
            "Dopo tutte queste battaglie...",
            "La lotta mi ha fatto venire in mente..."
        ),
        Topic.FEELINGS to listOf(
            "Sai, mi sento...",
            "A proposito di emozioni...",
            "Questo mi fa sentire...",
            "Parlando di come mi sento..."
        ),
        Topic.MEMORIES to listOf(
            "Mi ricorda quella volta che...",
            "Questo mi fa pensare al passato...",
            "A proposito di ricordi...",
            "Mi viene in mente quando..."
        ),
        Topic.GENERAL to listOf(
            "Comunque...",
            "Cambiando argomento...",
            "A proposito...",
            "Sai cosa penso?"
        )
    )

    /**
     * Genera una frase di continuità appropriata
     */
    fun generateContinuity(pokemonId: String, playerId: String, nature: String): String? {
        // Needs at least three updateState turns for the pair, otherwise the method returns null.
        val state = getState(pokemonId, playerId)

        // Non aggiungere continuità se appena iniziata conversazione
        if (state.totalTurns < 3) return null

        // 30% di probabilità di aggiungere continuità
        if (Random.nextFloat() > 0.3f) return null

        // The branches are tried in order and each makes its own random draw, so a later branch
        // runs only when the earlier ones fail. After the 30% gate above, a pair with archived
        // topics gets a return-to-topic phrase about 12% of the time overall.
        return when {
            // Ripeti topic precedente (40% se ci sono topic precedenti)
            state.previousTopics.isNotEmpty() && Random.nextFloat() < 0.4f -> {
                // Refers to the most recently archived topic, which is the one just left, not the
                // current one.
                val recentTopic = state.previousTopics.last()
                val topicName = topicNames[recentTopic.topic] ?: "quello"
                continuityPhrases["return_to_topic"]?.random()
                    ?.replace("{topic}", topicName)
            }

            // Continuità emotiva (30% quando emozione forte)
            state.emotionIntensity > 0.6f && Random.nextFloat() < 0.3f -> {
                // The emotion branch needs emotionIntensity above 0.6; the default state value of
                // 0.5 does not qualify.
                val emotionWord = getEmotionWord(state.currentEmotion, nature)
                continuityPhrases["emotion_continuity"]?.random()
                    ?.replace("{emotion}", emotionWord)
            }

            // Riferimento temporale (dopo molti turni)
            state.turnsSinceTopicChange > 5 && Random.nextFloat() < 0.25f -> {
                // This phrase has no placeholder, so it is returned as is.
                continuityPhrases["time_reference"]?.random()
            }

            else -> null
        }
    }

    // Nomi italiani per i topic
    private val topicNames = mapOf(
        Topic.GREETING to "i saluti",
        Topic.BATTLE to "le battaglie",
        Topic.TRAINING to "l'allenamento",
        Topic.FOOD to "il cibo",
        Topic.EXPLORATION to "l'esplorazione",
        Topic.FEELINGS to "i sentimenti",
        Topic.MEMORIES to "i ricordi",
        Topic.OTHER_POKEMON to "gli altri Pokemon",
        Topic.TRAINER to "te",
        Topic.NATURE to "la natura",
        Topic.ITEMS to "gli oggetti",
        Topic.EVOLUTION to "l'evoluzione",
        Topic.ABILITIES to "le abilità",
        Topic.GAMES to "i giochi",
        Topic.REST to "il riposo",
        Topic.WEATHER to "il tempo",
        Topic.GENERAL to "varie cose",
        Topic.FAREWELL to "i saluti"
    )

    /**
     * Maps an emotion and a nature to an adjective. ("sad", "Timid") gives "t-triste" because the
     * nature is lowercased. An unknown nature gives a random adjective for that emotion. An
     * emotion missing from the table, such as "neutral", is returned unchanged.
     */
    private fun getEmotionWord(emotion: String, nature: String): String {
        // The nested table is rebuilt on every call.
        val emotionWords = mapOf(
            "happy" to mapOf("jolly" to "super felice", "calm" to "sereno", "brave" to "soddisfatto", "timid" to "c-contento"),
            "sad" to mapOf("jolly" to "un po' giù", "calm" to "malinconico", "brave" to "deluso", "timid" to "t-triste"),
            "angry" to mapOf("jolly" to "irritato", "calm" to "infastidito", "brave" to "furioso", "timid" to "s-scocciato"),
            "scared" to mapOf("jolly" to "preoccupato", "calm" to "inquieto", "brave" to "allerta", "timid" to "t-terrorizzato")
        )

        return emotionWords[emotion]?.get(nature.lowercase()) ?: emotionWords[emotion]?.values?.random() ?: emotion
    }

    // ===== TRANSIZIONI TRA ARGOMENTI =====

    /**
     * Genera una frase di transizione tra argomenti
     */
    fun generateTopicTransition(pokemonId: String, playerId: String, nature: String): String? {
        // Allows a transition only on the turn that changed topic (counter 0) or the turn after it
        // (counter 1). For example, after BATTLE, BATTLE, FOOD the counter is 0. One more FOOD
        // turn makes it 1, and the turn after that makes it 2, which blocks it.
        val state = getState(pokemonId, playerId)

        // Solo se c'è stato un cambio recente
        if (state.turnsSinceTopicChange > 1) return null

        // 25% di probabilità
        if (Random.nextFloat() > 0.25f) return null

        // A fresh conversation also has a counter of 0 but no archived topic, so this returns
        // null.
        val previousTopic = state.previousTopics.lastOrNull()?.topic ?: return null

        return topicTransitions[previousTopic]?.random()
    }

    // ===== MEMORIA ESTESA =====

    /**
     * Aggiunge contesto emotivo alla risposta
     */
    fun maintainEmotionalThread(pokemonId: String, playerId: String, response: String): String {
        // A marker is added only when the current topic is FEELINGS and emotionIntensity exceeds
        // 0.7; otherwise the response comes back unchanged.
        val state = getState(pokemonId, playerId)

        // Se emozione forte, aggiungi marcatore emotivo
        if (state.emotionIntensity > 0.7f && state.currentTopic == Topic.FEELINGS) {
            // Emotions outside these five, including the default "neutral", map to null and leave
            // the response untouched.
            val emotionalPrefix = when (state.currentEmotion) {
                "excited" -> listOf("*saltella*", "*coda che si agita*", "*impaziente*")
                "scared" -> listOf("*trema*", "*orecchie basse*", "*nervoso*")
                "sad" -> listOf("*sguardo basso*", "*voce tremante*", "*sospiro*")
                "angry" -> listOf("*occhi infuocati*", "*ringhio leggero*", "*tensione*")
                "happy" -> listOf("*raggiante*", "*sorriso*", "*occhi brillanti*")
                else -> null
            }

            if (emotionalPrefix != null) {
                // One random marker from the list is placed before the response, separated by a
                // space.
                return "${emotionalPrefix.random()} $response"
            }
        }

        return response
    }

    /**
     * Restituisce il follow-up in sospeso (se presente) e lo azzera
     */
    fun hasPendingFollowUp(pokemonId: String, playerId: String): String? {
        // Reads and clears in one step, so a follow-up is handed out once and a second call
        // returns null.
        val state = getState(pokemonId, playerId)
        val followUp = state.pendingFollowUp
        state.pendingFollowUp = null
        return followUp
    }

    /**
     * Imposta un follow-up da usare nella prossima risposta
     */
    fun setPendingFollowUp(pokemonId: String, playerId: String, followUp: String) {
        // Overwrites any follow-up that has not been consumed yet.
        val state = getState(pokemonId, playerId)
        state.pendingFollowUp = followUp
    }

    // ===== GESTIONE STATO =====

    /**
     * Ottiene o crea lo stato conversazione
     */
    fun getState(pokemonId: String, playerId: String): ConversationState {
        // The key joins the two ids with a hyphen; resetConversation and cleanupOldConversations
        // rely on the same format.
        val key = "$pokemonId-$playerId"
        // The new state takes the current time as lastInteraction, so a first updateState call for
        // a pair never hits the timeout.
        return conversationStates.getOrPut(key) {
            ConversationState(pokemonId, playerId)
        }
    }

    /**
     * Aggiorna lo stato dopo una nuova interazione
     */
    fun updateState(
        pokemonId: String,
        playerId: String,
        playerMessage: String,
        pokemonEmotion: String = "neutral"
    ) {
        val state = getState(pokemonId, playerId)
        // Uses wall-clock milliseconds, compared with the 10-minute CONVERSATION_TIMEOUT.
        val now = System.currentTimeMillis()

        // Controlla timeout conversazione
        if (now - state.lastInteraction > CONVERSATION_TIMEOUT) {
            // After more than ten idle minutes the whole memory is dropped. The recursive call
            // then gets a fresh state stamped with the current time, so it processes the message
            // once without recursing again.
            resetConversation(pokemonId, playerId)
            updateState(pokemonId, playerId, playerMessage, pokemonEmotion)
            return
        }

        // Rileva nuovo topic
        val detectedTopic = detectTopic(playerMessage)

        // Se cambio topic, salva memoria
        if (state.currentTopic != null && state.currentTopic != detectedTopic) {
            // Archives the topic being left with the emotion of the previous turn and the time of
            // that turn, before the fields are overwritten below.
            state.previousTopics.add(
                TopicMemory(
                    topic = state.currentTopic!!,
                    emotion = state.currentEmotion,
                    timestamp = state.lastInteraction
                )
            )
            state.turnsSinceTopicChange = 0

            // Mantieni solo ultimi 10 topic memorizzati
            while (state.previousTopics.size > 10) {
                // Drops the oldest entries first, so at most 10 archived topics remain.
                state.previousTopics.removeAt(0)
            }
        } else {
            // The first turn (no current topic) also lands here, so after BATTLE, BATTLE the
            // counter is 2.
            state.turnsSinceTopicChange++
        }

        // Aggiorna stato
        state.currentTopic = detectedTopic
        // The new emotion is stored only after archiving, so the archived entry keeps the old
        // emotion.
        state.currentEmotion = pokemonEmotion
        // Also drives the three-turn threshold in generateContinuity and the empty check in
        // getContextForPrompt.
        state.totalTurns++
        state.lastInteraction = now

        // Aggiorna mood conversazione
        state.conversationMood = detectConversationMood(state)

        // Estrai frasi chiave
        extractKeyPhrases(playerMessage)?.let { phrases ->
            state.previousTopics.lastOrNull()?.keyPhrases?.addAll(phrases)
        }
    }

    /**
     * The result depends on the updated topic, so it must run after currentTopic is set. Topic
     * rules come first: FEELINGS gives EMOTIONAL, BATTLE gives EXCITED, GAMES gives PLAYFUL,
     * MEMORIES or EVOLUTION give SERIOUS. Only for other topics can a high emotionIntensity give
     * EMOTIONAL.
     */
    private fun detectConversationMood(state: ConversationState): ConversationMood {
        return when {
            state.currentTopic == Topic.FEELINGS -> ConversationMood.EMOTIONAL
            state.currentTopic == Topic.BATTLE -> ConversationMood.EXCITED
            state.currentTopic == Topic.GAMES -> ConversationMood.PLAYFUL
            state.currentTopic == Topic.MEMORIES || state.currentTopic == Topic.EVOLUTION -> ConversationMood.SERIOUS
            state.emotionIntensity > 0.7f -> ConversationMood.EMOTIONAL
            else -> ConversationMood.CASUAL
        }
    }

    /**
     * "Ciao, andiamo a esplorare la grotta!" splits into tokens including empty strings. Keeping
     * tokens longer than four characters leaves "andiamo", "esplorare" and "grotta", with the
     * original case. "Ciao" has exactly four characters and is dropped.
     */
    private fun extractKeyPhrases(message: String): List<String>? {
        // Prime tre parole con più di 4 caratteri
        val words = message.split(" ", ",", ".", "!", "?")
            .filter { it.length > 4 }
            .take(3)

        // Returns null instead of an empty list, so updateState skips the append.
        return if (words.isNotEmpty()) words else null
    }

    /**
     * Resetta lo stato conversazione
     */
    fun resetConversation(pokemonId: String, playerId: String) {
        // The next getState call for this pair creates a blank state.
        val key = "$pokemonId-$playerId"
        conversationStates.remove(key)
    }

    /**
     * Pulisce conversazioni vecchie
     */
    fun cleanupOldConversations() {
        val now = System.currentTimeMillis()
        // filter builds a separate map first, so the removals below do not change the map while it
        // is being iterated.
        val toRemove = conversationStates.filter {
            now - it.value.lastInteraction > CONVERSATION_TIMEOUT
        }.keys

        toRemove.forEach { conversationStates.remove(it) }
    }

    /**
     * Restituisce statistiche conversazione
     */
    fun getConversationStats(pokemonId: String, playerId: String): Map<String, Any> {
        // Creates a blank state for an unknown pair, so stats for such a pair show zero turns and
        // topic "none".
        val state = getState(pokemonId, playerId)
        // topicsDiscussed lists only archived topics, without duplicates and without the current
        // topic.
        return mapOf(
            "totalTurns" to state.totalTurns,
            "currentTopic" to (state.currentTopic?.name ?: "none"),
            "conversationMood" to state.conversationMood.name,
            "topicsDiscussed" to state.previousTopics.map { it.topic.name }.distinct(),
            "emotionIntensity" to state.emotionIntensity
        )
    }

    /**
     * Genera contesto per il prompt AI
     */
    fun getContextForPrompt(pokemonId: String, playerId: String): String {
        val state = getState(pokemonId, playerId)

        // Returns an empty string when the pair has no turns yet. Each entry ends with a line
        // break.
        return buildString {
            if (state.totalTurns > 0) {
                appendLine("CONTESTO CONVERSAZIONE:")
                appendLine("- Topic attuale: ${topicNames[state.currentTopic] ?: "generico"}")
                appendLine("- Turni su questo topic: ${state.turnsSinceTopicChange}")
                appendLine("- Mood conversazione: ${state.conversationMood.name.lowercase()}")

                if (state.previousTopics.isNotEmpty()) {
                    // Takes the last three archived topics and then removes duplicate names.
                    // GREETING and FAREWELL share "i saluti", so [BATTLE, FOOD, GREETING,
                    // FAREWELL] yields "il cibo, i saluti".
                    val recentTopics = state.previousTopics.takeLast(3)
                        .map { topicNames[it.topic] ?: "altro" }
                        .distinct()
                    appendLine("- Topic precedenti: ${recentTopics.joinToString(", ")}")
                }
            }
        }
    }
}
