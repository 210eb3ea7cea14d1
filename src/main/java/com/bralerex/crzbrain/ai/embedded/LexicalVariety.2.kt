package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * LexicalVariety avoids the "repetitive phrases" issue.
 * Uses synonym-based variation and supports EN/IT via Lang.
 */
object LexicalVariety {

    // Language-dependent word banks, resolved on every access
    private val synonymBank: Map<String, List<String>>
        get() = Lang.tMap(synonymBank_IT, synonymBank_EN)
    /**
     * Each nature maps to groups of interchangeable interjections; varyInterjection flattens them
     * to search and picks a replacement from any group.
     */
    private val natureInterjections: Map<String, List<List<String>>>
        get() = Lang.tMap(natureInterjections_IT, natureInterjections_EN)
    private val sentenceStarters: Map<String, List<String>>
        get() = Lang.tMap(sentenceStarters_IT, sentenceStarters_EN)
    private val sentenceEnders: Map<String, List<String>>
        get() = Lang.tMap(sentenceEnders_IT, sentenceEnders_EN)

    // Emotional expressions bank
    private val emotionalExpressions: Map<String, List<String>>
        get() = Lang.tMap(emotionalExpressions_IT, emotionalExpressions_EN)

    /**
     * Apply lexical variety to a response
     */
    fun applyVariety(
        text: String,
        nature: String,
        pokemonId: String = ""
    ): String {
        var result = text

        // Get repetition counter to adjust variation chance
        val repCount = if (pokemonId.isNotBlank()) {
            // This reads the counter left by the previous call, so the boost applies to the
            // response after a repeated one; step 6 updates the counter only after every other
            // variation has run.
            repetitionCounters.getOrDefault(pokemonId, 0)
        } else 0

        // Calculate variation probabilities with repetition boost
        // More variation applied when text is repetitive
        val synonymChance = (0.35f + repCount * 0.10f).coerceAtMost(0.70f)
        // The boosts reach their caps at different counts: synonyms at 4 repeats (0.35 + 4 * 0.10
        // = 0.75, held at 0.70), interjections and starters at 3, endings at 3 (0.30 + 3 * 0.08 =
        // 0.54, held at 0.50).
        val interjectionChance = (0.55f + repCount * 0.10f).coerceAtMost(0.80f)
        val starterChance = (0.25f + repCount * 0.10f).coerceAtMost(0.50f)
        val endingChance = (0.30f + repCount * 0.08f).coerceAtMost(0.50f)

        // 1. Apply synonym replacement with adaptive probability
        result = applySynonyms(result, synonymChance)

        // 2. Vary interjections based on nature
        if (Random.nextFloat() < interjectionChance) {
            result = varyInterjection(result, nature)
        }

        // 3. Sometimes prepend a sentence starter if none is present
        if (Random.nextFloat() < starterChance && !startsWithStarter(result)) {
            result = addSentenceStarter(result, nature)
        }

        // 4. Vary sentence endings based on emotion
        if (Random.nextFloat() < endingChance) {
            result = varyEnding(result, nature)
        }

        // 5. Structural variation when repetitive
        if (repCount >= 3 && Random.nextFloat() < 0.60f) {
            // Structural variation stays off until at least three similar responses in a row have
            // been counted for this id.
            result = addStructuralVariation(result, nature)
        }

        // 6. Track repetitions for adaptive behavior
        if (pokemonId.isNotBlank()) {
            result = avoidRepetition(result, pokemonId)
        }

        // Trimming comes last because several transforms append or prepend text with spaces, and
        // varyEnding leaves whatever spacing the chosen ending carries.
        return result.trim()
    }

    /**
     * Add structural variations to break repetitive patterns
     */
    private fun addStructuralVariation(text: String, nature: String): String {
        val variations = when (nature.lowercase()) {
            "jolly", "hasty", "naive" -> if (Lang.isEnglish) listOf(
                { t: String ->
                    val starters = listOf("Hmm, ", "Mmm, ", "So, ", "Right then, ", "Alright, ")
                    val starter = starters.random()
                    val lower = t.replaceFirstChar { it.lowercase() }
                    "$starter$lower"
                },
                { t: String ->
                    val replacements = listOf(
                        " you know what? " to ". That's what I think.",
                        "! " to ", you know, ",
                        ". " to ". So you see, "
                    )
                    val (old, new) = replacements.random()
                    t.replace(old, new)
                },
                { t: String -> if (!t.startsWith("So ") && !t.startsWith("I mean ")) "So $t" else t },
                { t: String -> t.replace("!", "...").replace("?", "...") }
            ) else listOf(
                { t: String ->
                    val starters = listOf("Mmm, ", "Allora, ", "Capisco, ", "Ok, ", "Chiaro, ")
                    val starter = starters.random()
                    val lower = t.replaceFirstChar { it.lowercase() }
                    "$starter$lower"
                },
                { t: String ->
                    val replacements = listOf(
                        " sai cosa? " to ". Ecco cosa penso.",
                        "! " to ", capisci il mio punto? ",
                        ". " to ". E' cosi' e basta. "
                    )
                    val (old, new) = replacements.random()
                    t.replace(old, new)
                },
                { t: String -> if (!t.startsWith("Allora ") && !t.startsWith("Comunque ")) "Allora $t" else t },
                { t: String -> t.replace("!", "...").replace("?", "...") }
            )
            "bashful", "timid", "careful" -> if (Lang.isEnglish) listOf(
                { t: String -> "Um... I was wondering if... $t" },
                { t: String -> "${t}... I think. I'm not completely sure, but yes." },
                { t: String -> "Maybe, just possibly... ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> if (t.endsWith("?")) t else "${t.trimEnd('.', '!')}?" }
            ) else listOf(
                { t: String -> "Ehm... ero curioso se... $t" },
                { t: String -> "${t}... credo. Non sono completamente sicuro, ma si'." },
                { t: String -> "Forse, probabilmente... ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> if (t.endsWith("?")) t else "${t.trimEnd('.', '!')}?" }
            )
            "adamant", "bold", "brave" -> if (Lang.isEnglish) listOf(
                { t: String -> "Look, here's the thing: $t" },
                { t: String -> "${t}. I know what I'm talking about." },
                { t: String -> "Now listen carefully: ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> "Here's how it really is: $t" }
            ) else listOf(
                { t: String -> "Guarda, ecco la cosa: $t" },
                { t: String -> "${t}. So di cosa sto parlando." },
                { t: String -> "Ora ascolta attentamente: ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> "Ecco com'e' davvero: $t" }
            )
            "gentle", "calm", "mild" -> if (Lang.isEnglish) listOf(
                { t: String -> "If I may gently suggest: $t" },
                { t: String ->
                    val fixed = t.replace("I think", "Perhaps").replace("I believe", "I feel")
                    "If I may say so, $fixed"
                },
                { t: String -> "In a quiet moment, $t" },
                { t: String -> "With respect to that matter, $t" }
            ) else listOf(
                { t: String -> "Se posso suggerirti gentilmente: $t" },
                { t: String ->
                    val fixed = t.replace("penso", "forse").replace("credo", "mi sembra")
                    "Se mi permetti, $fixed"
                },
                { t: String -> "In un momento tranquillo, $t" },
                { t: String -> "Riguardo a quella questione, $t" }
            )
            else -> if (Lang.isEnglish) listOf(
                { t: String ->
                    val sentences = t.split(". ")
                    // With a single sentence the text comes back unchanged; shuffling can also
                    // restore the original order, and a final period stays attached to the last
                    // piece wherever it lands.
                    if (sentences.size > 1) {
                        sentences.shuffled().joinToString(". ")
                    } else t
                },
                { t: String -> "While we're on the subject, $t" },
                { t: String -> "Speaking of which, ${t.replaceFirstChar { it.lowercase() }}" }
            ) else listOf(
                { t: String ->
                    val sentences = t.split(". ")
                    if (sentences.size > 1) {
                        sentences.shuffled().joinToString(". ")
                    } else t
                },
                { t: String -> "Comunque, $t" },
                { t: String -> "A proposito, ${t.replaceFirstChar { it.lowercase() }}" }
            )
        }
        // Only the language check and the nature pick the list; each call then chooses one
        // transform at random.
        return variations.random()(text)
    }

    /**
     * The default chance applies only when no chance is passed; applyVariety always passes the
     * boosted value.
     */
    private fun applySynonyms(text: String, chance: Float = 0.35f): String {
        var result = text
        var replacements = 0
        val maxReplacements = 4 // Allow multiple replacements for more variety

        // Keys are visited in the map's iteration order, so earlier keys use up the limit of four
        // replacements first; the same key is replaced at most once per call.
        for ((key, synonyms) in synonymBank) {
            if (replacements >= maxReplacements) break
            // Substring match, case-insensitive
            if (result.contains(key, ignoreCase = true)) {
                if (Random.nextFloat() < chance) {
                    val synonym = synonyms.random()

                    // Case-aware replacement logic
                    val replacement = when {
                        // If the text contains the capitalized key, capitalize the synonym too
                        result.contains(key.replaceFirstChar { it.uppercase() }) ->
                            synonym.replaceFirstChar { it.uppercase() }

                        else -> synonym
                    }

                    // Use replaceFirst to only change the first occurrence
                    result = result.replaceFirst(key, replacement, ignoreCase = true)
                    replacements++
                }
            }
        }

        return result
    }

    private fun varyInterjection(text: String, nature: String): String {
        // Fall back to the calm interjections for unknown natures
        val interjections = natureInterjections[nature.lowercase()]
            ?: natureInterjections["calm"]
            ?: return text

        val allInterjections = interjections.flatten()
        for (interj in allInterjections) {
            if (text.contains(interj, ignoreCase = true)) {
                // The replacement can be the same interjection that was found, which leaves the
                // text unchanged.
                val newInterj = interjections.random().random()
                return text.replaceFirst(interj, newInterj, ignoreCase = true)
            }
        }

        return text
    }

    private fun startsWithStarter(text: String): Boolean {
        // Empty starters are skipped, because startsWith with an empty string is true for any text
        // and would block every addition.
        return sentenceStarters.values.flatten().any { it.isNotEmpty() && text.startsWith(it, ignoreCase = true) }
    }

    private fun addSentenceStarter(text: String, nature: String): String {
        val starterType = when (nature.lowercase()) {
            "calm", "careful", "serious" -> "statement"
            "naive", "curious" -> "question"
            else -> "emotional"
        }

        // A starter type missing from the bank, or an empty starter drawn from it, returns the
        // text untouched.
        val starter = sentenceStarters[starterType]?.random() ?: ""
        // The first letter is lowercased to continue after the starter, which also lowercases
        // names and "I".
        return if (starter.isNotEmpty()) "$starter${text.replaceFirstChar { it.lowercase() }}" else text
    }

    private fun varyEnding(text: String, nature: String): String {
        val endingType = when (nature.lowercase()) {
            "adamant", "bold", "brave" -> "confident"
            "hasty", "jolly", "naive" -> "excited"
            "lonely", "quiet" -> "sad"
            "bashful", "timid", "careful" -> "uncertain"
            else -> "confident"
        }

        val endings = sentenceEnders[endingType] ?: return text
        val ending = endings.random()

        // Replace ending punctuation
        val trimmed = text.trimEnd('.', '!', '?', ' ')
        return "$trimmed$ending"
    }

    /**
     * Track recent phrases to avoid exact repetition
     * Uses semantic hashing to catch similar phrases
     */
    private val recentPhrases = ConcurrentHashMap<String, MutableList<String>>()
    private val semanticHashes = ConcurrentHashMap<String, MutableList<Int>>()
    private val repetitionCounters = ConcurrentHashMap<String, Int>()

    private fun avoidRepetition(text: String, pokemonId: String): String {
        val recent = recentPhrases.getOrPut(pokemonId) { mutableListOf() }
        val hashes = semanticHashes.getOrPut(pokemonId) { mutableListOf() }

        // Check for semantic similarity, not just exact match
        val currentHash = calculateSemanticHash(text)
        val isSimilar = checkSimilarity(text, recent, currentHash, hashes)

        val result = if (isSimilar) {
            // Increment repetition counter
            val count = repetitionCounters.getOrDefault(pokemonId, 0)
            // The variation receives the count from before the increment, so the first repeat
            // passes 0.
            repetitionCounters[pokemonId] = count + 1

            applyVariation(text, count)
        } else {
            // Reset counter on variety
            repetitionCounters[pokemonId] = 0
            text
        }

        recent.add(result)
        // The stored hash comes from the varied result, not the incoming text, so later checks
        // compare against what was actually returned.
        hashes.add(calculateSemanticHash(result))

        // Keep only the most recent phrases and hashes
        if (recent.size > 35) recent.removeAt(0)
        // The phrase list is capped at 35 entries and the hash list at 50, so the two lists fall
        // out of step once either cap is reached; each add is followed by at most one removal, so
        // each list stays at its cap rather than shrinking.
        if (hashes.size > 50) hashes.removeAt(0)

        return result
    }

    /**
     * Hash of the sorted significant words (longer than 3 letters), ignoring punctuation and order
     */
    private fun calculateSemanticHash(text: String): Int {
        // Characters are removed, not turned into spaces, so "hello,world" becomes one word;
        // splitting on single spaces can leave empty strings, which the length filter then drops.
        val words = text.lowercase()
            .replace(Regex("[^a-z\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9\\s]"), "")
            .split(" ")
            .filter { it.length > 3 }
            .sorted()
        // Sorting makes the hash independent of word order, so two sentences with the same long
        // words in a different order hash alike; words of three letters or fewer have no effect.
        return words.hashCode()
    }
}
