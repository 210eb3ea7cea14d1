/*
 * Keeps per-Pokemon chat state in concurrent maps keyed by pokemonId, all fed by recordMessage.
 * recordMessage stores each message in a capped history, then derives its topic, sentiment,
 * question flag, tone and player mentions by matching Italian keywords and substrings. Read
 * methods expose that state. generateContextualResponse gathers at most one candidate line from
 * each of five sources and picks one at random. State lives in this singleton for the life of the
 * process, until clearMemory, reset or clearAll removes it.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import kotlin.text.RegexOption

/**
 * Enhanced conversation memory system for contextual awareness
 */
object ConversationMemory {

    // Recent messages per Pokemon (max 20)
    private val recentMessages = ConcurrentHashMap<String, MutableList<ConversationEntry>>()
    /**
     * Cap on stored messages per Pokemon, counting both speakers; recordMessage drops the oldest
     * entries beyond it.
     */
    private const val MAX_MESSAGES = 20

    // Topics discussed (for avoiding repetition)
    private val recentTopics = ConcurrentHashMap<String, MutableList<TopicEntry>>()
    /**
     * Cap on tracked topics. Trimming happens only when a new topic is added, and re-mentioned
     * topics keep their list position, so eviction follows first insertion: with 8 topics held, a
     * ninth new topic evicts the earliest-added one even if it was just mentioned again.
     */
    private const val MAX_TOPICS = 8

    // Questions asked by player (for follow-ups)
    private val unansweredQuestions = ConcurrentHashMap<String, MutableList<QuestionEntry>>()

    // Conversation mood/sentiment
    private val conversationMood = ConcurrentHashMap<String, String>()

    // Last speaker (player or pokemon)
    private val lastSpeaker = ConcurrentHashMap<String, String>() // pokemonId -> "player" or "pokemon"

    // Message count this session
    private val interactionCount = ConcurrentHashMap<String, Int>()

    // Conversation context (what's the conversation about?)
    private val conversationContext = ConcurrentHashMap<String, ConversationContext>()

    // Promises made by the Pokemon
    private val pokemonPromises = ConcurrentHashMap<String, MutableList<String>>()

    // Mentions of specific things the player said
    private val playerMentions = ConcurrentHashMap<String, MutableList<MentionEntry>>()

    /**
     * One stored message. referencedTopic is computed against topics from earlier messages only,
     * because it is built before this message's topic is recorded.
     */
    data class ConversationEntry(
        val speaker: String, // "player" or "pokemon"
        val message: String,
        val timestamp: Long = System.currentTimeMillis(),
        val topic: String? = null,
        val emotion: String? = null,
        val isQuestion: Boolean = false,
        val referencedTopic: String? = null
    )

    /**
     * Mutated in place by updateTopic; sentiment reflects only the latest message that mentioned
     * the topic, not an average.
     */
    data class TopicEntry(
        val topic: String,
        val firstMentioned: Long = System.currentTimeMillis(),
        var lastMentioned: Long = System.currentTimeMillis(),
        var mentionCount: Int = 1,
        var sentiment: String = "neutral" // positive, negative, neutral
    )

    /**
     * Only player questions reach this type through recordMessage. wasAnswered is flipped only by
     * markQuestionAnswered.
     */
    data class QuestionEntry(
        val question: String,
        val askedBy: String,
        val timestamp: Long = System.currentTimeMillis(),
        var wasAnswered: Boolean = false,
        val topic: String? = null
    )

    /**
     * One live instance per Pokemon, changed in place by updateConversationContext; getContext
     * hands out this same instance, so callers see later updates.
     */
    data class ConversationContext(
        var currentTopic: String? = null,
        var conversationTone: String = "neutral", // neutral, serious, playful, tense, friendly
        var lastActivityTime: Long = System.currentTimeMillis(),
        var isDeepConversation: Boolean = false,
        var playerMood: String = "neutral",
        var consecutiveMessages: Int = 0
    )

    /**
     * category is "name" or "preference", as set by extractPlayerMentions.
     */
    data class MentionEntry(
        val content: String,
        val category: String, // name, preference
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Record a message exchange with enhanced tracking
     */
    fun recordMessage(pokemonId: String, speaker: String, message: String, topic: String? = null, emotion: String? = null) {
        // Any "?" anywhere in the text marks a question, regardless of position.
        val isQuestion = message.contains("?")
        // A caller-supplied topic takes priority; keyword detection runs only when it is null.
        val detectedTopic = topic ?: detectTopic(message)

        val entries = recentMessages.getOrPut(pokemonId) { mutableListOf() }
        // Built before updateTopic runs, so findReferencedTopic compares this message against
        // topics from previous messages only.
        entries.add(ConversationEntry(
            speaker = speaker,
            message = message,
            topic = detectedTopic,
            emotion = emotion,
            isQuestion = isQuestion,
            referencedTopic = findReferencedTopic(pokemonId, message)
        ))

        // Keep only recent messages
        while (entries.size > MAX_MESSAGES) {
            // Removes from the front, so the oldest messages go first and the list never exceeds
            // MAX_MESSAGES after a call.
            entries.removeAt(0)
        }

        if (detectedTopic != null) {
            // Messages with no detected topic leave topic tracking untouched.
            updateTopic(pokemonId, detectedTopic, message)
        }

        // Track unanswered questions
        if (isQuestion && speaker == "player") {
            // Pokemon questions are not tracked, so follow-up answers only ever target player
            // questions.
            recordQuestion(pokemonId, message, speaker, detectedTopic)
        }

        // Update conversation context
        updateConversationContext(pokemonId, speaker, message, emotion)
        // Must run after updateConversationContext, which reads lastSpeaker as the previous
        // speaker to count consecutive messages; swapping the order would make every message look
        // consecutive.
        lastSpeaker[pokemonId] = speaker

        // Track player mentions
        if (speaker == "player") {
            // Names and preferences are mined from player text only.
            extractPlayerMentions(pokemonId, message)
        }

        // Update interaction count
        interactionCount[pokemonId] = (interactionCount[pokemonId] ?: 0) + 1
    }

    /**
     * Detect main topic in message
     */
    private fun detectTopic(message: String): String? {
        // Lowercasing once lets every keyword be written in lower case.
        val lowerMsg = message.lowercase()
        // mapOf keeps insertion order, so the first listed topic whose keyword appears wins:
        // "voglio vincere insieme" matches "battaglia" before "amicizia". Matching is plain
        // substring containment, so a keyword inside a longer word also counts.
        val topicKeywords = mapOf(
            "battaglia" to listOf("battaglia", "combattere", "sfida", "vincere", "perdere", "lotta"),
            "pokemon" to listOf("pokemon", "cattura", "evoluzione", "tipo", "abilità"),
            "sentimenti" to listOf("felice", "triste", "arrabbiato", "paura", "amore", "odio", "ti voglio"),
            "cibo" to listOf("fame", "mangiare", "cibo", "bacca", "pranzo", "cena"),
            "esplorazione" to listOf("andare", "viaggiare", "esplorare", "posto", "zona", "mappa"),
            "allenamento" to listOf("allenare", "forte", "livello", "exp", "crescere", "imparare"),
            "amicizia" to listOf("amico", "amicizia", "insieme", "squadra", "team"),
            "passato" to listOf("ricordi", "prima", "quando eri", "una volta", "tempo fa"),
            "futuro" to listOf("domani", "dopo", "futuro", "un giorno", "presto"),
            "salute" to listOf("stai bene", "ferito", "cura", "pozione", "male", "dolore")
        )

        for ((topic, keywords) in topicKeywords) {
            if (keywords.any { lowerMsg.contains(it) }) {
                return topic
            }
        }
        // No keyword hit means no topic, and recordMessage then skips updateTopic.
        return null
    }

    /**
     * Find if message references something discussed before
     */
    private fun findReferencedTopic(pokemonId: String, message: String): String? {
        // Returns null when this Pokemon has no topic list yet, for example before any topic was
        // ever detected.
        val lowerMsg = message.lowercase()
        val topics = recentTopics[pokemonId] ?: return null

        // Check for reference words
        val referenceWords = listOf("quello", "quella cosa", "di prima", "come dicevi", "riguardo a")
        // An explicit back-reference phrase points to the last topic in the list, which is the
        // most recently added topic, not necessarily the most recently mentioned one.
        if (referenceWords.any { lowerMsg.contains(it) }) {
            // Otherwise the search runs from the newest stored topic and returns the first whose
            // name appears in the text or equals this message's detected topic.
            return topics.lastOrNull()?.topic
        }

        // Check if current topic matches past topic
        return topics.lastOrNull { lowerMsg.contains(it.topic) || it.topic == detectTopic(message) }?.topic
    }

    /**
     * Update topic tracking
     */
    private fun updateTopic(pokemonId: String, topic: String, message: String) {
        // Creates the list on first use, so a new Pokemon starts with an empty topic list.
        val topics = recentTopics.getOrPut(pokemonId) { mutableListOf() }

        // Find existing topic
        val existing = topics.find { it.topic == topic }
        // Existing topics are updated in place and stay in their list position.
        if (existing != null) {
            existing.lastMentioned = System.currentTimeMillis()
            existing.mentionCount++
            existing.sentiment = detectSentiment(message)
        } else {
            // New topics go to the end with a mention count of 1 and the sentiment of this
            // message.
            topics.add(TopicEntry(topic, sentiment = detectSentiment(message)))
            // Keep limited topics
            while (topics.size > MAX_TOPICS) {
                topics.removeAt(0)
            }
        }
    }

    /**
     * Detect sentiment in message
     */
    private fun detectSentiment(message: String): String {
        val lowerMsg = message.lowercase()
        val positiveWords = listOf("bello", "fantastico", "adoro", "amo", "felice", "grande", "bravo", "super")
        val negativeWords = listOf("brutto", "odio", "triste", "male", "terribile", "pessimo", "noioso")

        // Counts how many distinct words appear, not how often: "bello bello" counts as one
        // positive.
        val positiveCount = positiveWords.count { lowerMsg.contains(it) }
        val negativeCount = negativeWords.count { lowerMsg.contains(it) }

        // A tie, including zero against zero, gives neutral. For example, "bello ma triste" scores
        // 1 to 1, so the result is neutral.
        return when {
            positiveCount > negativeCount -> "positive"
            negativeCount > positiveCount -> "negative"
            else -> "neutral"
        }
    }

    /**
     * Record a question for follow-up
     */
    private fun recordQuestion(pokemonId: String, question: String, askedBy: String, topic: String?) {
        // Each player question is appended, whether or not an equal question is already stored.
        val questions = unansweredQuestions.getOrPut(pokemonId) { mutableListOf() }
        questions.add(QuestionEntry(question, askedBy, topic = topic))
        // Keep limited
        while (questions.size > 5) {
            questions.removeAt(0)
        }
    }

    /**
     * Mark a question as answered
     */
    fun markQuestionAnswered(pokemonId: String, questionKeywords: String) {
        // Does nothing if no question was ever recorded for this Pokemon.
        val questions = unansweredQuestions[pokemonId] ?: return
        // Case-insensitive substring match; every stored question containing the keywords is
        // marked, not just the first.
        questions.filter {
            it.question.contains(questionKeywords, ignoreCase = true)
        }.forEach { it.wasAnswered = true }
    }

    /**
     * Update conversation context tracking
     */
    private fun updateConversationContext(pokemonId: String, speaker: String, message: String, emotion: String?) {
        // The context is created on the first recorded message, so getContext and
        // isConversationActive return null or false before then.
        val context = conversationContext.getOrPut(pokemonId) { ConversationContext() }
        context.lastActivityTime = System.currentTimeMillis()
        // recordMessage has already appended this message, so this takes its topic; a topicless
        // message keeps the previous topic.
        context.currentTopic = recentMessages[pokemonId]?.lastOrNull()?.topic ?: context.currentTopic

        // Track consecutive messages from same speaker
        if (lastSpeaker[pokemonId] == speaker) {
            context.consecutiveMessages++
        } else {
            context.consecutiveMessages = 1
        }

        // Detect conversation tone
        val lowerMsg = message.lowercase()
        // The tone is recomputed from each message alone, and the first matching branch wins, so
        // "serio haha" is "serious". Once any message is recorded the tone is never "neutral",
        // because the fallback is "friendly".
        context.conversationTone = when {
            lowerMsg.contains("serio") || lowerMsg.contains("importante") -> "serious"
            lowerMsg.contains("haha") || lowerMsg.contains("lol") || lowerMsg.contains("scherzando") -> "playful"
            lowerMsg.contains("arrabbiato") || lowerMsg.contains("stufo") -> "tense"
            else -> "friendly"
        }

        // Detect deep conversations
        val deepTopics = listOf("sentimenti", "passato", "futuro", "amicizia", "paura", "sogni")
        // Checks the raw text for these words, not the detected topic, so a message tagged
        // "sentimenti" via "felice" is not deep unless it literally contains one of these words.
        context.isDeepConversation = deepTopics.any { lowerMsg.contains(it) }

        // Update player mood
        if (speaker == "player") {
            // An explicit emotion argument overrides sentiment detection. Pokemon messages leave
            // playerMood as it was.
            context.playerMood = emotion ?: when (detectSentiment(message)) {
                "positive" -> "happy"
                "negative" -> "upset"
                else -> "neutral"
            }
        }
    }

    /**
     * Extract and remember player mentions
     */
    private fun extractPlayerMentions(pokemonId: String, message: String) {
        // Mentions accumulate across messages; duplicates are stored again each time they recur.
        val mentions = playerMentions.getOrPut(pokemonId) { mutableListOf() }

        // Look for names (capitalized words)
        val namePattern = "\\b[A-Z][a-z]+\\b".toRegex()
        namePattern.findAll(message).forEach { match ->
            if (match.value.length > 2) {
                mentions.add(MentionEntry(match.value, "name"))
            }
        }

        // Look for preferences
        val prefPattern = "(mi piace|adoro|amo|odio|detesto)\\s+(.+?)(?:[.!?,]|$)".toRegex(RegexOption.IGNORE_CASE)
        prefPattern.findAll(message).forEach { match ->
            mentions.add(MentionEntry(match.groupValues[2], "preference"))
        }

        // Keep limited
        while (mentions.size > 20) {
            mentions.removeAt(0)
        }
    }

    /**
     * Get recent messages for context
     */
    fun getRecentMessages(pokemonId: String, count: Int = 5): List<ConversationEntry> {
        // takeLast returns all entries when count exceeds the size; a negative count throws
        // IllegalArgumentException.
        return recentMessages[pokemonId]?.takeLast(count) ?: emptyList()
    }

    /**
     * Check if a topic was already discussed
     */
    fun wasTopicDiscussed(pokemonId: String, topic: String): Boolean {
        // False both when the topic is absent and when no topic list exists.
        return recentTopics[pokemonId]?.any { it.topic == topic } ?: false
    }

    /**
     * Get recent topics discussed
     */
    fun getRecentTopics(pokemonId: String): List<String> {
        // Ordered by first insertion, oldest first.
        return recentTopics[pokemonId]?.map { it.topic } ?: emptyList()
    }

    /**
     * Set conversation mood
     */
    fun setConversationMood(pokemonId: String, mood: String) {
        // Independent of context.playerMood; this value changes only through this setter and the
        // clear methods.
        conversationMood[pokemonId] = mood
    }

    /**
     * Get conversation mood
     */
    fun getConversationMood(pokemonId: String): String? {
        return conversationMood[pokemonId]
    }

    /**
     * Get interaction count
     */
    fun getInteractionCount(pokemonId: String): Int {
        // Counts messages from both speakers since the last reset or clearAll; clearMemory leaves
        // it intact.
        return interactionCount[pokemonId] ?: 0
    }

    /**
     * Check if Pokemon has spoken recently
     */
    fun hasSpokenRecently(pokemonId: String, withinMs: Long = 30000): Boolean {
        val entries = recentMessages[pokemonId] ?: return false
        // Any speaker other than "player" counts as the Pokemon here.
        val lastEntry = entries.lastOrNull { it.speaker != "player" } ?: return false
        return System.currentTimeMillis() - lastEntry.timestamp < withinMs
    }

    /**
     * Get last message from player
     */
    fun getLastPlayerMessage(pokemonId: String): String? {
        val entries = recentMessages[pokemonId] ?: return null
        // Null when the history holds no player message, including after clearMemory.
        return entries.lastOrNull { it.speaker == "player" }?.message
    }

    /**
     * Clear messages, topics, questions and mood for a Pokemon
     */
    fun clearMemory(pokemonId: String) {
        // Unlike reset, this leaves lastSpeaker, interactionCount, the context, promises and
        // mentions in place. generateContextualResponse returns null afterwards until a new
        // message arrives, because the history is gone.
        recentMessages.remove(pokemonId)
        recentTopics.remove(pokemonId)
        unansweredQuestions.remove(pokemonId)
        conversationMood.remove(pokemonId)
    }

    /**
     * Clear all memory
     */
    fun clearAll() {
        // Empties all nine maps for every Pokemon.
        recentMessages.clear()
        recentTopics.clear()
        unansweredQuestions.clear()
        conversationMood.clear()
        lastSpeaker.clear()
        interactionCount.clear()
        conversationContext.clear()
        pokemonPromises.clear()
        playerMentions.clear()
    }

    /**
     * Generate a contextual conversation opener based on recent history
     */
    fun generateContextualResponse(pokemonId: String, nature: String): String? {
        // Both a context and a non-empty history are required; they are created together by
        // recordMessage.
        val context = conversationContext[pokemonId] ?: return null
        val entries = recentMessages[pokemonId] ?: return null

        if (entries.isEmpty()) return null

        // Each source below adds at most one line. The final pick is uniform over whatever was
        // added, so with only a question answer and a topic line present, each has a 1 in 2
        // chance.
        val responses = mutableListOf<String>()

        // Check for unanswered question
        val unansweredQuestion = getUnansweredQuestion(pokemonId)
        if (unansweredQuestion != null) {
            generateAnswerToQuestion(unansweredQuestion, nature)?.let { responses.add(it) }
        }

        // Topic continuation
        context.currentTopic?.let { topic ->
            generateTopicContinuation(topic, nature, context)?.let { responses.add(it) }
        }

        // Callback to earlier conversation
        if (entries.size >= 3 && Random.nextFloat() < 0.4f) {
            // Tried with 40% probability once three messages from any speaker exist; the generator
            // itself also needs at least two player messages.
            generateCallbackToEarlier(pokemonId, nature)?.let { responses.add(it) }
        }

        // Acknowledge player mood
        if (context.playerMood != "neutral" && Random.nextFloat() < 0.5f) {
            // Tried with 50% probability, only when the last player message left a non-neutral
            // mood.
            generateMoodReaction(context.playerMood, nature)?.let { responses.add(it) }
        }

        // Reference names or preferences the player mentioned
        if (Random.nextFloat() < 0.3f) {
            // Tried with 30% probability; it yields nothing if the player never mentioned a name
            // or preference.
            generateMentionReference(pokemonId, nature)?.let { responses.add(it) }
        }

        // Null when every source was skipped or produced nothing.
        return responses.randomOrNull()
    }

    /**
     * Find an unanswered question
     */
    private fun getUnansweredQuestion(pokemonId: String): QuestionEntry? {
        val questions = unansweredQuestions[pokemonId] ?: return null
        // The newest question not yet marked answered.
        return questions.lastOrNull { !it.wasAnswered }
    }

    /**
     * Generate answer to a previous question
     */
    private fun generateAnswerToQuestion(question: QuestionEntry, nature: String): String? {
        val lowerQ = question.question.lowercase()

        // Patterns are checked in order, so a question containing both "come stai" and "perché"
        // gets the first reply. Natures are compared in lower case, and unknown natures use the
        // else line.
        return when {
            lowerQ.contains("come stai") || lowerQ.contains("come va") -> {
                when (nature.lowercase()) {
                    "brave" -> "Alla grande! Pronto per l'azione!"
                    "jolly" -> "Sto benissimo! Grazie di avermelo chiesto!"
                    "timid" -> "I-io sto bene, grazie..."
                    else -> "Sto bene, grazie!"
                }
            }
            lowerQ.contains("cosa pensi") || lowerQ.contains("che ne pensi") -> {
                when (nature.lowercase()) {
                    "calm" -> "Hmm, ci ho riflettuto... Penso sia interessante."
                    "sassy" -> "Vuoi davvero sapere cosa penso? Beh..."
                    else -> "Penso che sia una buona domanda!"
                }
            }
            lowerQ.contains("ti piace") -> {
                when (nature.lowercase()) {
                    "calm" -> "Devo ammettere che ha il suo fascino."
                    "jolly" -> "Sì sì sì! Mi piace tantissimo!"
                    "timid" -> "S-sì, mi piace..."
                    else -> "Sì, mi piace!"
                }
            }
            lowerQ.contains("perché") -> {
                when (nature.lowercase()) {
                    "naive" -> "Non lo so! Ma è una bella domanda!"
                    "calm" -> "La ragione è complessa, ma proverò a spiegare..."
                    else -> "Bella domanda... Ci devo pensare!"
                }
            }
            else -> null
        }
    }

    /**
     * Generate topic continuation
     */
    private fun generateTopicContinuation(topic: String, nature: String, context: ConversationContext): String? {
        // Only these three topics have continuations; any other topic yields null.
        val continuations = mapOf(
            "battaglia" to mapOf(
                "brave" to listOf("Parlando di battaglie... Non vedo l'ora della prossima!",
                                  "A proposito di combattimenti, ti ricordi quella volta...?",
                                  "Le battaglie mi fanno sentire vivo!"),
                "timid" to listOf("Le battaglie... Mi mettono ansia...",
                                  "S-spero che la prossima battaglia vada bene...",
                                  "Non sono il più coraggioso in battaglia, ma ci provo!"),
                "default" to listOf("Le battaglie sono sempre emozionanti!",
                                    "Mi chiedo chi sarà il prossimo avversario...",
                                    "Dobbiamo allenarci di più per le battaglie!")
            ),
            "amicizia" to mapOf(
                "jolly" to listOf("Parlando di amicizia... Tu sei il mio migliore amico!",
                                  "Gli amici sono la cosa più importante!",
                                  "Sono così felice di essere tuo amico!"),
                "lonely" to listOf("L'amicizia... È qualcosa che apprezzo molto...",
                                   "Prima ero solo, ma ora ho te...",
                                   "Grazie per essere mio amico..."),
                "default" to listOf("L'amicizia è preziosa.",
                                    "Sono grato di avere degli amici.",
                                    "Insieme siamo più forti!")
            ),
            "sentimenti" to mapOf(
                "gentle" to listOf("I sentimenti sono importanti da condividere...",
                                   "Puoi sempre parlarmi di come ti senti.",
                                   "Sono qui per te, qualunque cosa tu provi."),
                "default" to listOf("I sentimenti possono essere complicati...",
                                    "È importante esprimere quello che si prova.",
                                    "Come ti senti adesso?")
            )
        )

        // An unlisted nature falls back to the "default" list for that topic.
        return continuations[topic]?.let { natureResponses ->
            natureResponses[nature.lowercase()] ?: natureResponses["default"]
        }?.randomOrNull()
    }

    /**
     * Generate callback to something said earlier
     */
    private fun generateCallbackToEarlier(pokemonId: String, nature: String): String? {
        val entries = recentMessages[pokemonId] ?: return null
        // Considers only the last five player messages.
        val playerEntries = entries.filter { it.speaker == "player" }.takeLast(5)

        // Needs at least two, because the newest one is excluded below.
        if (playerEntries.size < 2) return null

        // Picks uniformly among the older player messages.
        val earlierMessage = playerEntries.dropLast(1).randomOrNull() ?: return null

        val callbacks = when (nature.lowercase()) {
            "calm" -> listOf(
                "Ripensando a quando hai detto '${earlierMessage.message.take(30)}'...",
                "A proposito di prima...",
                "Mi è tornato in mente quello che dicevi..."
            )
            "naive" -> listOf(
                "Oh! Mi ricordo che hai detto qualcosa prima!",
                "Aspetta, prima parlavi di...?",
                "Tornando a quello che dicevi!"
            )
            else -> listOf(
                "Riguardo a quello che dicevi prima...",
                "Mi ricordo che hai menzionato...",
                "Tornando al discorso di prima..."
            )
        }

        return callbacks.random()
    }

    /**
     * Generate reaction to player's mood
     */
    private fun generateMoodReaction(playerMood: String, nature: String): String? {
        // Only "happy" and "upset" get reactions. Any other mood, such as a custom emotion passed
        // to recordMessage, gives null.
        return when (playerMood) {
            "happy" -> when (nature.lowercase()) {
                "jolly" -> listOf("Anche io sono felice quando tu sei felice!",
                                  "Il tuo buon umore è contagioso!",
                                  "Evviva! Che bello vederti così!").random()
                "gentle" -> listOf("Mi fa piacere vederti di buon umore.",
                                   "La tua felicità mi scalda il cuore.",
                                   "Sorridi... È bello.").random()
                else -> listOf("Vedo che sei di buon umore!",
                               "Che bello vederti felice!",
                               "La tua allegria è contagiosa!").random()
            }
            "upset" -> when (nature.lowercase()) {
                "gentle" -> listOf("Noto che qualcosa ti preoccupa... Vuoi parlarne?",
                                   "Sono qui per te se hai bisogno.",
                                   "Va tutto bene? Sembri giù...").random()
                "brave" -> listOf("Ehi, qualsiasi cosa sia, la affronteremo insieme!",
                                  "Non abbatterti! Ce la faremo!",
                                  "Coraggio! Possiamo superare tutto!").random()
                else -> listOf("Tutto bene? Sembri un po' giù...",
                               "Se hai bisogno, sono qui.",
                               "Qualcosa non va? Posso aiutarti?").random()
            }
            else -> null
        }
    }

    /**
     * Generate reference to something player mentioned
     */
    private fun generateMentionReference(pokemonId: String, nature: String): String? {
        val mentions = playerMentions[pokemonId] ?: return null
        // Any stored mention is equally likely, whatever its age.
        val mention = mentions.randomOrNull() ?: return null

        // Names and preferences get different templates, and the preference text is inserted
        // exactly as it was captured.
        return when (mention.category) {
            "name" -> when (nature.lowercase()) {
                "naive" -> "A proposito, chi è ${mention.content}? Ne hai parlato prima!"
                "calm" -> "Mi hai menzionato ${mention.content}... Chi è?"
                else -> "Ah, ${mention.content}... Mi ricordo che l'hai nominato!"
            }
            "preference" -> when (nature.lowercase()) {
                "jolly" -> "Oh! So che ${mention.content}! Me l'hai detto!"
                "calm" -> "Ricordo che hai detto che ${mention.content}."
                else -> "A proposito di ${mention.content}..."
            }
            else -> null
        }
    }

    /**
     * Get conversation context
     */
    fun getContext(pokemonId: String): ConversationContext? {
        return conversationContext[pokemonId]
    }

    /**
     * Check if conversation is currently active
     */
    fun isConversationActive(pokemonId: String, withinMs: Long = 120000): Boolean {
        val context = conversationContext[pokemonId] ?: return false
        // Active means a message was recorded within withinMs, two minutes by default; a context
        // that does not exist counts as inactive.
        return System.currentTimeMillis() - context.lastActivityTime < withinMs
    }

    /**
     * Get current topic
     */
    fun getCurrentTopic(pokemonId: String): String? {
        // Null both before any context exists and when no message so far had a topic.
        return conversationContext[pokemonId]?.currentTopic
    }

    /**
     * Get conversation tone
     */
    fun getConversationTone(pokemonId: String): String {
        // "neutral" appears only when no message has been recorded yet.
        return conversationContext[pokemonId]?.conversationTone ?: "neutral"
    }

    /**
     * Check if there are unanswered questions
     */
    fun hasUnansweredQuestions(pokemonId: String): Boolean {
        // False when no questions exist or all are marked answered.
        return unansweredQuestions[pokemonId]?.any { !it.wasAnswered } ?: false
    }

    /**
     * Record a promise made by Pokemon
     */
    fun recordPromise(pokemonId: String, promise: String) {
        // Promises come only from this method; recordMessage never adds them.
        val promises = pokemonPromises.getOrPut(pokemonId) { mutableListOf() }
        promises.add(promise)
        // Keeps the ten newest promises, dropping from the front.
        while (promises.size > 10) {
            promises.removeAt(0)
        }
    }

    /**
     * Get Pokemon's promises
     */
    fun getPromises(pokemonId: String): List<String> {
        // Returns the stored list itself, so later calls to recordPromise change what a caller
        // holds.
        return pokemonPromises[pokemonId] ?: emptyList()
    }

    /**
     * Remove all conversation state for a Pokemon
     */
    fun reset(pokemonId: String) {
        // Removes this Pokemon's entry from all nine maps, unlike clearMemory, which removes only
        // four.
        recentMessages.remove(pokemonId)
        recentTopics.remove(pokemonId)
        unansweredQuestions.remove(pokemonId)
        conversationMood.remove(pokemonId)
        lastSpeaker.remove(pokemonId)
        interactionCount.remove(pokemonId)
        conversationContext.remove(pokemonId)
        pokemonPromises.remove(pokemonId)
        playerMentions.remove(pokemonId)
    }
}
