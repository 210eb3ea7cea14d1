package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

/**
 * Sistema di apprendimento avanzato per le interazioni
 */
object LearningSystem {

    /**
     * Per pokemonId, then per playerName; outer map is concurrent, inner maps and sets are plain.
     */
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()

    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()

    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()

    private val VOCAB_SPLIT_REGEX = Regex("[\\s,!?.;:]+")

    private val TERMINOLOGY_SPLIT_REGEX = Regex("[\\s,!?.;:]+")

    private val TERMINOLOGY_WORD_SPLIT_REGEX = Regex("[\\s,!?.;:]+")

    private val TERMINOLOGY_CLEAN_REGEX = Regex("[^a-z0-9\\sà-ù]")

    private val italianStopWords = setOf(
        "che", "per", "con", "una", "uno", "del", "della", "non", "sono", "hai", "come", "quando",
        "dove", "chi", "cosa", "questo", "quello", "anche", "ancora", "solo", "molto",
        "tutto", "ogni", "mai", "sempre", "cui", "quale", "quanto", "questa", "dalla",
        "nella", "sulla", "dello", "degli", "delle", "quali", "quel", "quei"
    )

    private fun learnPlayerVocabulary(pokemonId: String, playerName: String, message: String) {
        val allVocab = playerSpecificVocab.getOrPut(pokemonId) { mutableMapOf() }
        val playerVocab = allVocab.getOrPut(playerName) { mutableSetOf() }
        message.split(VOCAB_SPLIT_REGEX)
            .filter { it.length in 3..20 }
            .map { it.lowercase() }
            .filter { it !in listOf("che", "per", "con", "una", "uno", "del", "della", "non", "sono", "hai", "come") }
            .forEach { word ->
                playerVocab.add(word)
                // Keep only the most recent 100 words (insertion order)
                if (playerVocab.size > 100) {
                    // mutableSetOf keeps insertion order, so first() is the oldest word still
                    // held; a word already present keeps its old position and is not moved to the
                    // back.
                    playerVocab.remove(playerVocab.first())
                }
            }
    }

    fun learnPlayerTerminology(
        pokemonId: String,
        playerName: String,
        message: String,
        eventContext: String = "chat"
    ) {
        // Any failure during learning is swallowed, so a bad message leaves the terms only partly
        // updated, never raises.
        try {
            val pokemonTerms = learnedTerminology.getOrPut(pokemonId) { mutableMapOf() }
            val playerTerms = pokemonTerms.getOrPut(playerName) { mutableMapOf() }

            val normalizedMsg = message.lowercase().trim()
            val words = normalizedMsg.split(TERMINOLOGY_SPLIT_REGEX)
                .filter { it.length in 3..25 }
                .filter { it !in italianStopWords }
                .filter { !it.all { ch -> ch.isDigit() } }

            for (word in words) {
                // Adds to frequency and refreshes lastUsed each time the word appears, so a word
                // repeated in one message is counted once per occurrence.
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
                // The upper bound is inclusive, so a message of exactly wordCount words yields one
                // phrase.
                for (start in 0..allWords.size - wordCount) {
                    val phrase = allWords.subList(start, start + wordCount).joinToString(" ")
                    if (phrase.length !in 5..40) continue
                    // A phrase needs at least one word that is neither a stop word nor two letters
                    // or fewer, unlike the single-word pass, which also drops all-digit words.
                    val hasValidWord = allWords.subList(start, start + wordCount)
                        .any { it !in italianStopWords && it.length > 2 }
                    if (!hasValidWord) continue
                    // Cleaning runs after the length check, so a phrase of 5 characters may shrink
                    // below 4 and be skipped; cleaned phrases share the map with single words.
                    val cleaned = TERMINOLOGY_CLEAN_REGEX.replace(phrase, "").trim()
                    if (cleaned.length >= 4) {
                        val existing = playerTerms[cleaned]
                        if (existing != null) {
                            existing.frequency++
                            existing.lastUsed = System.currentTimeMillis()
                            existing.contexts.add(eventContext)
                        } else {
                            playerTerms[cleaned] = LearnedTerm(
                                cleaned,
                                contexts = mutableSetOf(eventContext),
                                isTwoWords = true
                            )
                        }
                    }
                }
            }

            // Trim back to 120 terms, dropping the lowest-ranked ones
            if (playerTerms.size > 150) {
                // Trims only past 150 entries and then down to 120, so a trim runs once per 30 or
                // so new terms instead of on every message; ties in frequency are dropped in map
                // order.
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

    fun getTopPlayerTerms(
        pokemonId: String,
        playerName: String,
        eventContext: String? = null,
        limit: Int = 5
    ): List<LearnedTerm> {
        return try {
            val pokemonTerms = learnedTerminology[pokemonId] ?: return emptyList()
            val playerTerms = pokemonTerms[playerName] ?: return emptyList()
            val now = System.currentTimeMillis()
            // Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
            val thirtyDays = 30L * 24 * 60 * 60 * 1000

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

    fun recordDirectInteraction(
        pokemonId: String,
        playerName: String,
        message: String
    ) {
        val pokemonInteractions = directInteractions.getOrPut(pokemonId) { mutableMapOf() }
        val playerInteractions = pokemonInteractions.getOrPut(playerName) { mutableListOf() }
        playerInteractions.add(message)
        // Keeps the latest 50 messages per player; removeAt(0) drops the oldest.
        if (playerInteractions.size > 50) {
            playerInteractions.removeAt(0)
        }
    }
}
