package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-language phrase variation shared across callers; recent phrases are kept per pokemonId in a
 * ConcurrentHashMap so concurrent callers can read and clear them.
 */
object LexicalVariety {

    // Cache delle frasi recenti per evitare ripetizioni
    private val recentPhrases = ConcurrentHashMap<String, MutableList<String>>()

    private val sentencePatterns_IT: Map<String, List<(String) -> String>>
    private val sentencePatterns_EN: Map<String, List<(String) -> String>>

    // Una frase è "troppo simile" se ha lo stesso hash, lo stesso inizio o la stessa fine,
    // oppure se parole chiave o bigrammi si sovrappongono troppo con le frasi recenti
    private fun checkSimilarity(text: String, recent: List<String>, currentHash: Int, hashes: List<Int>): Boolean {
        val lowerText = text.lowercase()
        // An exact hash match counts as a repeat before any text comparison is done.
        if (hashes.contains(currentHash)) {
            return true
        }
        val prefix = lowerText.take(25)
        val suffix = lowerText.takeLast(20)
        // Checks every recent phrase, not just the latest ones: sharing the first 25 or last 20
        // lowercased characters is enough to count as a repeat, so short phrases are compared
        // whole.
        if (recent.any { r -> r.lowercase().take(25) == prefix || r.lowercase().takeLast(20) == suffix }) {
            return true
        }
        val currentKeywords = extractKeywords(lowerText)
        // Only the last 10 phrases are compared by keywords; with 4 keywords each and 3 shared,
        // Jaccard is 3/5 = 0.6 > 0.55, a repeat.
        for (recentText in recent.takeLast(10)) {
            val recentKeywords = extractKeywords(recentText.lowercase())
            val similarity = jaccardSimilarity(currentKeywords, recentKeywords)
            if (similarity > 0.55f) {
                return true
            }
        }
        val currentBigrams = getBigrams(lowerText)
        // Bigram overlap checks only the last 8 phrases, with a slightly lower threshold of 0.5,
        // which catches reworded word order.
        for (recentText in recent.takeLast(8)) {
            val recentBigrams = getBigrams(recentText.lowercase())
            val bigramSimilarity = jaccardSimilarity(currentBigrams, recentBigrams)
            if (bigramSimilarity > 0.5f) {
                return true
            }
        }
        return false
    }

    // Parole significative: più lunghe di 2 caratteri e non presenti tra le stop word
    private fun extractKeywords(text: String): Set<String> {
        // The stop word set follows the current language, so the same text can yield different
        // keywords after a language switch.
        val stopWords = if (Lang.isEnglish()) {
            setOf(
                "the", "a", "an", "that", "of", "to", "from", "in", "with", "on",
                "for", "and", "or", "but", "not", "me", "you", "it", "he", "she",
                "we", "they", "is", "am", "are", "was", "were", "be", "do", "does",
                "did", "has", "have", "had", "my", "your", "his", "her", "its", "our"
            )
        } else {
            setOf(
                "il", "la", "un", "una", "che", "di", "a", "da", "in", "con",
                "su", "per", "e", "o", "ma", "non", "mi", "ti", "si", "lo",
                "le", "li", "ci", "ne"
            )
        }
        // Punctuation is split away, but apostrophes stay, so "l'altro" remains one token; empty
        // tokens are dropped by the length filter.
        return text.split(" ", ",", ".", "!", "?")
            .filter { it.length > 2 && !stopWords.contains(it) }
            .toSet()
    }

    private fun getBigrams(text: String): Set<String> {
        val words = text.split(" ").filter { it.isNotBlank() }
        // A single word yields no bigrams, which makes Jaccard return 0 and never flags the
        // phrase.
        if (words.size < 2) {
            return emptySet()
        }
        return words.zipWithNext { a, b -> "$a $b" }.toSet()
    }

    private fun jaccardSimilarity(set1: Set<String>, set2: Set<String>): Float {
        // An empty set counts as no similarity, which also avoids dividing by an empty union.
        if (set1.isEmpty() || set2.isEmpty()) {
            return 0.0f
        }
        val intersection = set1.intersect(set2).size
        val union = set1.union(set2).size
        return intersection.toFloat() / union
    }

    // Più la frase è stata ripetuta, più la variazione è profonda
    private fun applyVariation(text: String, repetitionCount: Int): String {
        // Four or more repetitions rebuild the sentence, two or three prepend an opinion opener,
        // and fewer prepend a light filler.
        return if (repetitionCount >= 4) {
            val restructured = restructureCompletely(text)
            restructured
        } else if (repetitionCount >= 2) {
            val connectors = if (Lang.isEnglish()) {
                listOf(
                    "You know what I think? ",
                    "Let me tell you: ",
                    "Listen, ",
                    "Here's what I think: ",
                    "The way I see it, ",
                    "I have to say, ",
                    "Come to think of it, "
                )
            } else {
                listOf(
                    "Sai cosa penso? ",
                    "Ti dico una cosa: ",
                    "Ascolta, ",
                    "Ecco cosa ne penso: ",
                    "Per come la vedo io, ",
                    "Devo dirti che ",
                    "A pensarci bene, "
                )
            }
            // The first character is lowercased so the text reads on after the prefix; this also
            // lowercases a leading proper noun.
            connectors.random() + text.replaceFirstChar { it.lowercase() }
        } else {
            val variations = if (Lang.isEnglish()) {
                listOf(
                    "Anyway, ",
                    "By the way, ",
                    "Also, ",
                    "That said, ",
                    "In any case, ",
                    "Well, ",
                    "Right, "
                )
            } else {
                listOf(
                    "Comunque, ",
                    "A proposito, ",
                    "Tra l'altro, ",
                    "Detto ci\u00f2, ",
                    "In ogni caso, ",
                    "Beh, ",
                    "Gi\u00e0, "
                )
            }
            variations.random() + text.replaceFirstChar { it.lowercase() }
        }
    }

    private fun restructureCompletely(text: String): String {
        val restructuringStrategies: List<(String) -> String> = if (Lang.isEnglish()) {
            listOf(
                { t: String -> restructureCompletelyLambda53(t) },
                { t: String -> restructureCompletelyLambda55(t) },
                { t: String -> restructureCompletelyLambda56(t) },
                { t: String -> restructureCompletelyLambda58(t) },
                { t: String -> restructureCompletelyLambda60(t) }
            )
        } else {
            listOf(
                { t: String -> restructureCompletelyLambda62(t) },
                { t: String -> restructureCompletelyLambda64(t) },
                { t: String -> restructureCompletelyLambda65(t) },
                { t: String -> restructureCompletelyLambda67(t) },
                { t: String -> restructureCompletelyLambda69(t) }
            )
        }
        // One strategy is picked at random on each call, so the same input can come back
        // different.
        return restructuringStrategies.random()(text)
    }

    // ========================================================================
    // METODI PUBBLICI - API per generare espressioni varie
    // ========================================================================

    fun getEmotionalExpression(emotion: String): String {
        // An unknown emotion falls back to "happy", then to "..." if that key is missing too.
        return emotionalExpressions[emotion.lowercase()]?.random()
            ?: emotionalExpressions["happy"]?.random()
            ?: "..."
    }

    fun getInterjection(nature: String): String {
        val interjections = natureInterjections[nature.lowercase()]
            ?: natureInterjections["calm"]
            ?: return ""
        // Picks a random inner list, then a random element from it; an empty inner list throws.
        return interjections.random().random()
    }

    fun generateVariant(basePhrase: String, nature: String): String {
        val variants = mutableListOf(basePhrase)
        // When no interjection exists this gives a phrase with a leading space.
        variants.add(getInterjection(nature) + " " + basePhrase)
        variants.add(basePhrase.replaceFirstChar { it.uppercase() })
        synonymBank.forEach { (word, synonyms) ->
            if (basePhrase.contains(word, ignoreCase = true)) {
                // Replacement is case-insensitive, so every occurrence is swapped, including
                // inside longer words, and all get the same synonym.
                variants.add(basePhrase.replace(word, synonyms.random(), ignoreCase = true))
            }
        }
        // The original phrase is always a candidate, so the result may be unchanged.
        return variants.random()
    }

    fun clearCache(pokemonId: String) {
        recentPhrases.remove(pokemonId)
    }

    fun clearAllCache() {
        recentPhrases.clear()
    }

    // Unisce al massimo 3 frasi con un connettivo adatto alla natura
    fun combineWithVariety(phrases: List<String>, nature: String): String {
        if (phrases.isEmpty()) {
            return ""
        }
        if (phrases.size == 1) {
            return phrases[0]
        }
        val connectors = if (Lang.isEnglish()) {
            when (nature.lowercase()) {
                "calm" -> listOf(" Furthermore, ", " Moreover, ", " Additionally, ", " ")
                "brave" -> listOf(" And ", " Also ", " Then ", "! ")
                "jolly" -> listOf(" And then ", " Also ", " Plus ", " And also ")
                "timid" -> listOf(" A-also ", " And... ", " T-then ", " ")
                else -> listOf(" ", " Also, ", " Plus ", " And ")
            }
        } else {
            when (nature.lowercase()) {
                "calm" -> listOf(" Inoltre, ", " Peraltro, ", " In aggiunta, ", " ")
                "brave" -> listOf(" E ", " Inoltre ", " Poi ", "! ")
                "jolly" -> listOf(" E poi ", " Inoltre ", " Anche ", " E anche ")
                "timid" -> listOf(" A-anche ", " E... ", " P-poi ", " ")
                else -> listOf(" ", " Inoltre, ", " Anche ", " E ")
            }
        }
        // Phrases past the third are dropped silently, and one connector is used for every join.
        // For example, "brave" with "! " gives "A! B! C".
        return phrases.take(3).joinToString(connectors.random())
    }

    private val sentencePatterns: Map<String, List<(String) -> String>>
        get() = Lang.tMap(sentencePatterns_IT, sentencePatterns_EN)
}
