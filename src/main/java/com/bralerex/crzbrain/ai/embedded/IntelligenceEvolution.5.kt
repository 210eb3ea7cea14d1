package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object IntelligenceEvolution {
    private val POSITIVE_EMOTION_REGEX = Regex("felice|contento|gioia|evviva|yes|sì")
    /**
     * \b limits these to whole words, so "no" inside "nome" does not match.
     */
    private val NEGATIVE_EMOTION_REGEX = Regex("triste|\\bmale\\b|\\bno\\b|peccato|sigh")
    private val ANGER_EMOTION_REGEX = Regex("arrabbiato|furioso|odio|basta")
    private val FEAR_EMOTION_REGEX = Regex("paura|spaventato|aiuto|terrore")
    private val CURIOSITY_EMOTION_REGEX = Regex("\\?|come|cosa|perché|quando|dove")
    private val REQUEST_ACTION_REGEX = Regex("puoi|potresti|fammi|voglio")
    private val REQUEST_INFO_REGEX = Regex("dimmi|spiegami|raccontami")
    private val REQUEST_HELP_REGEX = Regex("aiutami|aiuto|help")
    private val REQUEST_ACTIVITY_REGEX = Regex("giochiamo|andiamo|facciamo")
    private val CATEGORY_GREETINGS_REGEX = Regex("ciao|salve|hey|buon")
    private val CATEGORY_BATTLE_REGEX = Regex("battaglia|lotta|combatti")
    private val CATEGORY_FOOD_REGEX = Regex("mangia|cibo|fame|berry")
    private val CATEGORY_REST_REGEX = Regex("dormi|sonno|stanco|riposa")
    private val CATEGORY_PLAY_REGEX = Regex("gioca|divert|scherz")
    private val CATEGORY_PRAISE_REGEX = Regex("bravo|bene|ottimo|grande")
    private val CATEGORY_CRITICISM_REGEX = Regex("\\bmale\\b|\\bsbagliato\\b|\\bno\\b")
    private val CATEGORY_AFFECTION_REGEX = Regex("amo|adoro|ti voglio bene")
    private val recognizedPatterns = ConcurrentHashMap<String, MutableList<RecognizedPattern>>()

    /**
     * Collega due concetti
     */
    fun linkConcepts(
        pokemonId: String,
        concept1: String,
        concept2: String,
        strength: Float = 0.5f
    ) {
        val knowledge = getKnowledge(pokemonId)
        // Concept entries are only updated if both already exist; linking never creates them,
        // unlike the association maps below.
        knowledge.concepts[concept1]?.relatedConcepts?.add(concept2)
        knowledge.concepts[concept2]?.relatedConcepts?.add(concept1)
        
        val network = getAssociations(pokemonId)
        
        // Aggiungi associazione bidirezionale
        val map1 = network.associations.getOrPut(concept1) { mutableMapOf() }
        val map2 = network.associations.getOrPut(concept2) { mutableMapOf() }
        
        // Strength adds up on each repeated link, so a pair seen three times at 0.1 holds 0.3,
        // with no upper bound.
        map1[concept2] = (map1[concept2] ?: 0f) + strength
        map2[concept1] = (map2[concept1] ?: 0f) + strength
        
        network.totalAssociations++
        
        // Mantieni solo le associazioni più forti (limite)
        if (map1.size > 20) {
            // Trims the map back to 15 entries by dropping the weakest links once it exceeds 20;
            // e.g. 21 entries remove the 6 with the lowest strength. Entries with equal strength
            // keep their map order when sorted.
            map1.entries.sortedBy { it.value }
                .take(map1.size - 15)
                .forEach { map1.remove(it.key) }
        }
        if (map2.size > 20) {
            map2.entries.sortedBy { it.value }
                .take(map2.size - 15)
                .forEach { map2.remove(it.key) }
        }
        
        // Se la rete è troppo grande, rimuovi i concetti con meno collegamenti
        if (network.associations.size > 500) {
            // The entries to drop are collected into a list before any removal, so the map is not
            // changed while it is iterated. Concepts with the fewest links go first: 501 concepts
            // remove 101, leaving 400.
            val toRemove = network.associations.entries
                .sortedBy { it.value.size }
                .take(network.associations.size - 400)
            toRemove.forEach { network.associations.remove(it.key) }
        }
    }

    private fun updateAssociations(
        pokemonId: String,
        message: String,
        response: String,
        context: Map<String, Any>
    ) {
        val text = "$message $response".lowercase()
        val words = text.split(" ", ",", ".", "!", "?")
            .filter { it.length > 2 }
            .distinct()
        
        // Se poche parole, collegale tutte; altrimenti campiona
        if (words.size <= 4) {
            for (i in words.indices) {
                // Each word links to at most the next four after it, so with four or fewer words
                // every pair is linked exactly once.
                for (j in (i + 1) until minOf(i + 5, words.size)) {
                    linkConcepts(pokemonId, words[i], words[j], 0.1f)
                }
            }
        } else {
            // Campiona coppie casuali di parole distinte
            val pairsToLink = 8 // 8 associazioni per messaggio
            repeat(pairsToLink) {
                val i = Random.nextInt(words.size)
                // Drawing j from size-1 values and shifting it past i yields an index always
                // different from i, with every other index equally likely; this needs at least two
                // words, which holds because this branch only runs with five or more.
                var j = Random.nextInt(words.size - 1)
                if (j >= i) j++
                linkConcepts(pokemonId, words[i], words[j], 0.1f)
            }
        }
        
        // Collega contesto
        context.entries.take(3).forEach { (key, value) ->
            words.take(3).forEach { word ->
                linkConcepts(pokemonId, word, "$key:$value", 0.05f)
            }
        }
    }

    // ===== RICONOSCIMENTO PATTERN =====

    private fun recognizePatterns(
        pokemonId: String,
        message: String,
        context: Map<String, Any>
    ) {
        val profile = getProfile(pokemonId)
        val patterns = recognizedPatterns.getOrPut(pokemonId) { mutableListOf() }
        
        // Solo se la capacità è sufficiente
        if (Random.nextFloat() > profile.patternRecognition) return
        
        // Riconosci pattern temporali
        val hour = context["hour"]?.toString()?.toIntOrNull() ?: 12
        
        val timePattern = when (hour) {
            in 6..11 -> "morning_activity"
            in 12..17 -> "afternoon_activity"
            in 18..21 -> "evening_activity"
            else -> "night_activity"
        }
        
        // Riconosci pattern emotivi
        val emotionalPattern = detectEmotionalPattern(message)
        
        // Riconosci pattern di richieste
        val requestPattern = detectRequestPattern(message)
        
        // The time pattern is never null, so every run records at least one pattern.
        listOfNotNull(timePattern, emotionalPattern, requestPattern).forEach { patternType ->
            val existing = patterns.find { it.patternType == patternType }
            if (existing != null) {
                existing.occurrences++
                existing.usefulness += 0.01f
            } else {
                patterns.add(RecognizedPattern(
                    patternType = patternType,
                    description = "Pattern: $patternType",
                    examples = listOf(message.take(50))
                ))
                getStats(pokemonId).patternsDiscovered++
            }
        }
        
        // Mantieni solo i pattern più utili
        if (patterns.size > 100) {
            // Once the list exceeds 100, it is cut back to the 80 with the highest usefulness.
            patterns.sortByDescending { it.usefulness }
            while (patterns.size > 80) { patterns.removeAt(patterns.lastIndex) }
        }
    }

    private fun detectEmotionalPattern(message: String): String? {
        val lower = message.lowercase()
        
        // Only the first matching branch counts, so a message that is both positive and negative
        // is reported as positive.
        return when {
            POSITIVE_EMOTION_REGEX.containsMatchIn(lower) -> "positive_emotion"
            NEGATIVE_EMOTION_REGEX.containsMatchIn(lower) -> "negative_emotion"
            ANGER_EMOTION_REGEX.containsMatchIn(lower) -> "anger_emotion"
            FEAR_EMOTION_REGEX.containsMatchIn(lower) -> "fear_emotion"
            CURIOSITY_EMOTION_REGEX.containsMatchIn(lower) -> "curiosity"
            else -> null
        }
    }

    private fun detectRequestPattern(message: String): String? {
        val lower = message.lowercase()
        
        return when {
            REQUEST_ACTION_REGEX.containsMatchIn(lower) -> "request_action"
            REQUEST_INFO_REGEX.containsMatchIn(lower) -> "request_info"
            REQUEST_HELP_REGEX.containsMatchIn(lower) -> "request_help"
            REQUEST_ACTIVITY_REGEX.containsMatchIn(lower) -> "request_activity"
            else -> null
        }
    }

    // ===== CATEGORIZZAZIONE CONOSCENZA =====

    private fun categorizeMessage(
        pokemonId: String,
        message: String,
        context: Map<String, Any>
    ) {
        val knowledge = getKnowledge(pokemonId)
        val lower = message.lowercase()
        
        // The order sets priority: a greeting that also praises is stored only under greetings.
        val category = when {
            CATEGORY_GREETINGS_REGEX.containsMatchIn(lower) -> "greetings"
            CATEGORY_BATTLE_REGEX.containsMatchIn(lower) -> "battle_related"
            CATEGORY_FOOD_REGEX.containsMatchIn(lower) -> "food_related"
            CATEGORY_REST_REGEX.containsMatchIn(lower) -> "rest_related"
            CATEGORY_PLAY_REGEX.containsMatchIn(lower) -> "play_related"
            CATEGORY_PRAISE_REGEX.containsMatchIn(lower) -> "praise"
            CATEGORY_CRITICISM_REGEX.containsMatchIn(lower) -> "criticism"
            CATEGORY_AFFECTION_REGEX.containsMatchIn(lower) -> "affection"
            else -> "general"
        }
        
        knowledge.categories.getOrPut(category) { mutableSetOf() }.add(message.take(100))
        
        // Mantieni solo i messaggi più recenti della categoria (evita crescita infinita)
        knowledge.categories[category]?.let { set ->
            if (set.size > 50) {
                // Only runs once a set holds more than 50 entries. It drops the first element in
                // the set's iteration order and rebuilds the set, so the category map then holds a
                // different set instance than before.
                set.toMutableList().apply { removeAt(0) }.also { knowledge.categories[category] = it.toMutableSet() }
            }
        }
    }

}
