package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

class LearningSystem {

    /**
     * State lives in the companion, so every LearningSystem instance shares the same per-pokemon
     * maps, keyed by pokemonId.
     */
    private companion object {
        // Pattern osservati per ogni pokemon
        private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()

        // Topic favoriti per pokemon
        private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()

        // Espressioni tipiche dei player
        private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()

        // Nomi player conosciuti
        private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()

        // Pattern emotivi osservati in chat
        private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()

        // Pattern conversazionali appresi
        private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>()

        // Slang e abbreviazioni osservate
        private val SLANG_PATTERNS = listOf(
            Regex("\\b(gg|ggwp|gj|ez|lol|lmao|wtf|bro|bruh|nice|based)\\b", RegexOption.IGNORE_CASE),
            Regex("\\b(ahaha|hahaha?|buah|kek)\\b", RegexOption.IGNORE_CASE),
            Regex("[:;][)(/\\]\\[DPpSsOo|*]", RegexOption.IGNORE_CASE),
            Regex("<3+", RegexOption.IGNORE_CASE),
            Regex("\\b\\w+\\b(?=\\s+tok|xD|uwu|owo)", RegexOption.IGNORE_CASE)
        )
    }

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

        if (isResponse && patterns.isNotEmpty()) {
            // Potrebbe essere risposta a qualcosa
            val lastPattern = patterns.lastOrNull()
            // Only a pattern recorded once, as the generic patterns below are, gets a response
            // entry; a "response" entry itself is then the last element and has its own
            // occurrences.
            if (lastPattern != null && lastPattern.occurrences == 1) {
                // Any "no" substring marks the reply negative, including words such as "nome" or
                // "buono".
                val positive = !message.lowercase().contains("no") && !message.lowercase().contains("non")
                patterns.add(ConversationPattern(
                    lastPattern.trigger,
                    "response",
                    message.take(50),
                    positiveReception = positive
                ))
            }
        }

        // Registra pattern generici
        if (message.length in 5..100 && !message.startsWith("/")) {
            // Branch order sets priority: "ciao?" is a question, not a greeting, and "come"
            // anywhere (e.g. "come va!") loses to "!".
            val messageType = when {
                message.lowercase().contains("?") -> "question"
                message.lowercase().contains("!") -> "exclamation"
                message.lowercase().contains("ciao") || message.lowercase().contains("ehi") -> "greeting"
                message.lowercase().contains("aiuto") || message.lowercase().contains("come") -> "help"
                else -> "statement"
            }

            val pattern = ConversationPattern(
                trigger = message.take(50).lowercase(),
                response = messageType,
                examples = "",
                occurrences = 1
            )

            patterns.add(pattern)

            // Mantieni solo pattern recenti
            if (patterns.size > 100) {
                // Drops the oldest entry, keeping the list at most 100 patterns; one add happens
                // per call, so one removal is enough.
                patterns.removeAt(0)
            }
        }
    }

    private fun rememberPlayerName(pokemonId: String, playerName: String) {
        val players = knownPlayers.getOrPut(pokemonId) { mutableSetOf() }
        players.add(playerName)

        if (players.size > 50) {
            // The set comes from mutableSetOf, which keeps insertion order, so first() is the
            // earliest name kept; re-adding an existing name does not move it, so an active player
            // can still be dropped.
            players.remove(players.first())
        }
    }

    private fun extractAndLearnPhrases(pokemonId: String, message: String) {
        // Only messages of 5 to 100 characters that are not "/" or "!" commands are learned; a
        // message starting with "!" is dropped entirely, even though "!" elsewhere makes a phrase
        // interesting.
        if (message.length !in 5..100 || message.startsWith("/") || message.startsWith("!")) return

        val phrases = observedPhrases.getOrPut(pokemonId) { mutableMapOf() }

        // Estrai frasi interessanti (non comandi, non troppo corte)
        val interesting = isInterestingPhrase(message)

        if (interesting) {
            val normalized = message.lowercase().trim()
            phrases[normalized] = (phrases[normalized] ?: 0) + 1
        }

        // Estrai pattern ricorrenti
        val words = message.split(" ")
        if (words.size >= 3) {
            // Bi-grammi per pattern
            for (i in 0 until words.size - 1) {
                // The loop stops at size - 1, so each slice always holds two words; "ciao a tutti"
                // gives "ciao a" (6 chars, kept) and "a tutti" (7 chars, kept).
                val twoWords = words.subList(i, minOf(i + 2, words.size)).joinToString(" ").lowercase()
                // Short pairs such as "ok si" pass at exactly 5 characters, while "a b" (3) is
                // skipped.
                if (twoWords.length >= 5) {
                    phrases[twoWords] = (phrases[twoWords] ?: 0) + 1
                }
            }
        }

        // Limita dimensione
        while (phrases.size > 200) {
            // Evicts the least counted entry one at a time; among equal counts the first in map
            // iteration order goes, so a fresh single-count phrase can be removed right after
            // being added.
            val minKey = phrases.minByOrNull { it.value }?.key
            minKey?.let { phrases.remove(it) }
        }
    }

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

        // Lowercases inside the loop, once per keyword; any one substring hit is enough, so "mai"
        // also matches "maiale".
        if (interestingWords.any { message.lowercase().contains(it) }) return true

        // Frasi lunghe e complesse
        if (message.split(" ").size >= 4) return true

        return false
    }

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

        // Matching is case-sensitive substring search on the raw message, so "Pokemon" is missed
        // while "vs" matches inside "avvsiso"-like words; a message can count toward several
        // topics at once.
        topicKeywords.forEach { (topic, keywords) ->
            if (keywords.any { message.contains(it) }) {
                topics[topic] = (topics[topic] ?: 0) + 1
            }
        }
    }

    private fun detectPlayerExpressions(pokemonId: String, message: String) {
        val expressions = playerExpressions.getOrPut(pokemonId) { mutableSetOf() }

        // Cerca slang e espressioni tipiche
        SLANG_PATTERNS.forEach { pattern ->
            pattern.findAll(message).forEach { match ->
                val expression = match.value.lowercase()
                // Caps stored slang at 20 characters; the lookahead pattern can match a whole word
                // of any length.
                if (expression.length <= 20) {
                    expressions.add(expression)
                }
            }
        }

        // Limita dimensione
        while (expressions.size > 100) {
            // Same insertion-order eviction as known players: the oldest expressions go first
            // until 100 remain.
            expressions.remove(expressions.first())
        }
    }

    private fun detectChatEmotions(pokemonId: String, message: String) {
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

        // Each emotion is counted at most once per message, however many of its keywords appear;
        // matching is case-sensitive.
        emotionKeywords.forEach { (emotion, keywords) ->
            if (keywords.any { message.contains(it) }) {
                emotions[emotion] = (emotions[emotion] ?: 0) + 1
            }
        }
    }

}
