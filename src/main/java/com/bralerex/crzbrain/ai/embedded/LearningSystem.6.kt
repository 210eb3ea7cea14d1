package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

object LearningSystem {

    // ─────────────────────────────────────────────────────────────────────────────
    // Chat-based Learning System
    // ─────────────────────────────────────────────────────────────────────────────

    // Memoria per giocatore
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()

    private val EMOJI_REGEX = Regex("[\\x{1F300}-\\x{1FAFF}]")

    /**
     * Aggiorna il profilo personalità di un giocatore basato sui suoi messaggi
     */
    private fun updatePlayerPersonalityProfile(pokemonId: String, playerName: String, message: String) {
        // Per-pokemon maps hold plain mutable maps inside a ConcurrentHashMap, so only the outer
        // lookup is thread-safe.
        val profiles = playerProfiles.getOrPut(pokemonId) { mutableMapOf() }
        val profile = profiles.getOrPut(playerName) { PlayerPersonalityProfile() }

        // Incrementa conteggio messaggi
        profile.messageCount++
        profile.lastSeen = System.currentTimeMillis()

        // Calcola lunghezza media messaggi
        profile.avgMessageLength = (profile.avgMessageLength * (profile.messageCount - 1) + message.length) / profile.messageCount

        // Ruoli basati su parole chiave
        if (EMOJI_REGEX.containsMatchIn(message)) profile.usesEmojis = true
        // Substring checks: short tokens like "op" or "gg" also match inside longer words.
        if (listOf("lol", "gg", "ez", "noob", "bro", "fra", "raga", "top", "op", "izi").any { message.lowercase().contains(it) }) {
            profile.usesSlang = true
        }
        if (message.lowercase().contains("grazie") || message.lowercase().contains("prego") ||
            message.lowercase().contains("aiuto") || message.lowercase().contains("ciao") ||
            message.lowercase().contains("❤") || message.lowercase().contains("bello")) {
            profile.isFriendly = true
        }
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
        // Both flags need more than 5 messages; once set they are never cleared, so a player can
        // end up both talkative and quiet.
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

        for ((mood, indicators) in moodIndicators) {
            if (indicators.any { message.lowercase().contains(it) }) {
                // Only the first matching mood in map order wins, so "lol" sets happy even if
                // "noob" also appears; a message with no indicator keeps the previous mood.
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
        val styles = playerLanguageStyle.getOrPut(pokemonId) { mutableMapOf() }
        val style = styles.getOrPut(playerName) { LanguageStyle() }

        // Analisi maiuscole
        val uppercaseRatio = message.count { it.isUpperCase() }.toFloat() / message.length.coerceAtLeast(1)
        // The length guard keeps very short messages like "OK" from marking the player as an
        // uppercase user; the ratio uses coerceAtLeast(1) so an empty message does not divide by
        // zero.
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
            // Averages the old value with this message only, so each new message weighs half and
            // older ones decay; starting from 0, one message of average length 4 gives 2.
            style.avgWordLength = (style.avgWordLength + words.map { it.length }.average().toFloat()) / 2
        }

        // Apertura (primi 2 parole)
        if (words.isNotEmpty()) {
            val starter = words.take(2).joinToString(" ").lowercase()
            if (starter.length in 2..15) {
                style.commonStarters.add(starter)
                // Keeps at most 20 starters, dropping the oldest; duplicates are kept, so repeated
                // openers count more often.
                if (style.commonStarters.size > 20) style.commonStarters.removeAt(0)
            }
        }

        // Chiusura (ultime 2 parole)
        if (words.size >= 2) {
            val ender = words.takeLast(2).joinToString(" ").lowercase()
            if (ender.length in 2..15) {
                style.commonEnders.add(ender)
                if (style.commonEnders.size > 20) style.commonEnders.removeAt(0)
            }
        }

        // Stile punteggiatura
        val punctCount = message.count { it in "!?.,;:" }
        // Reflects only the latest message; each call overwrites the previous style.
        style.punctuationStyle = when {
            punctCount == 0 -> "none"
            punctCount <= 2 -> "minimal"
            else -> "heavy"
        }

        // Espressioni frequente
        if (message.length in 3..30) {
            style.favoriteExpressions.add(message.lowercase())
            // Set-based, so a repeated phrase is stored once; removing first() evicts the earliest
            // insertion only if the set keeps insertion order.
            if (style.favoriteExpressions.size > 50) {
                style.favoriteExpressions.remove(style.favoriteExpressions.first())
            }
        }

        styles[playerName] = style
    }

    /**
     * Traccia orari di attività del giocatore
     */
    private fun trackPlayerActivityTime(pokemonId: String, playerName: String, hour: Int) {
        val activity = playerActivityTimes.getOrPut(pokemonId) { mutableMapOf() }
        val playerActivity = activity.getOrPut(playerName) { mutableMapOf() }
        val hourStr = hour.toString()
        // Hours are stored as string keys; the value is a running count of messages seen in that
        // hour.
        playerActivity[hourStr] = (playerActivity[hourStr] ?: 0) + 1
    }

    /**
     * Traccia argomenti preferiti specificati per giocatore
     */
    private fun trackPlayerSpecificTopics(pokemonId: String, playerName: String, message: String) {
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
            // Matching is case-sensitive here, unlike the personality checks, and substring-based,
            // so "come" also hits inside longer words.
            if (keywords.any { message.contains(it) }) {
                playerTopicsMap[topic] = (playerTopicsMap[topic] ?: 0) + 1
            }
        }
    }

}
