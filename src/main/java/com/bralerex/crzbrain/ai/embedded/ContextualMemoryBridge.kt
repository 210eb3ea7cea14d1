/*
 * Scores a Pokemon's stored memories against the current conversation text and turns the best ones
 * into Italian phrases for replies and prompts. findRelevantMemories loads the store from
 * MemorySystem and scores each memory from keyword, trigger, emotion, context and recency matches.
 * It scales that score by memory type and emotion weight and keeps what passes a threshold.
 * weaveMemoryIntoResponse, getFullMemoryContext and getMemoryPromptContext build on that ranking,
 * while connectMemories and fadeMemory work on memory text directly. The object holds only
 * constant tables and regexes, every call except fadeMemory loads the store again, and random
 * template choices make the output vary between calls.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.memory.Memory
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.memory.MemoryType
import kotlin.random.Random

/**
 * Memory Bridge (Contextual Memory Integration)
 * 
 * Collega memorie storiche alle risposte attuali.
 */
object ContextualMemoryBridge {
    
    // Numeri nel contenuto di una memoria
    private val DIGIT_REGEX = Regex("\\d+")
    
    // Intensità
    private val INTENSITY_REGEX = Regex("\\b(molto|tanto|poco)\\b")
    
    // Pattern per associare memorie a contesti
    private val memoryTriggers = mapOf(
        "battle" to listOf("battaglia", "combattimento", "lotta", "sfida", "vinto", "perso", "nemico"),
        "trainer" to listOf("trainer", "allenatore", "insieme", "noi", "tu", "compagno"),
        "evolution" to listOf("evoluzione", "evolvere", "cambiare", "crescere", "forte"),
        "food" to listOf("cibo", "mangiare", "fame", "bacca", "gustoso"),
        "place" to listOf("posto", "luogo", "qui", "là", "viaggio", "esplorazione"),
        "emotion" to listOf("felice", "triste", "paura", "arrabbiato", "contento", "preoccupato"),
        "friend" to listOf("amico", "compagno", "squadra", "team", "insieme"),
        "time" to listOf("prima", "dopo", "ieri", "tempo fa", "ricordo", "ricordi")
    )
    
    // Pesi emotivi per rilevanza
    private val emotionWeights = mapOf(
        MemoryEmotion.HAPPY to 1.0f,
        MemoryEmotion.PROUD to 1.2f,      // Ricordi orgogliosi sono piu rilevanti
        MemoryEmotion.LOVED to 1.3f,       // Ricordi d amore sono molto rilevanti
        MemoryEmotion.EXCITED to 1.1f,
        MemoryEmotion.SAD to 0.9f,
        MemoryEmotion.SCARED to 0.8f,
        MemoryEmotion.ANGRY to 0.7f,
        MemoryEmotion.LONELY to 0.85f,
        MemoryEmotion.CURIOUS to 1.0f,
        MemoryEmotion.SURPRISED to 1.05f,
        MemoryEmotion.ASHAMED to 0.6f
    )
    
    // === TIPI ===
    
    data class MemoryMatch(
        val memory: Memory,
        val relevanceScore: Float,          // 0-1, quanto e rilevante al contesto
        val triggerType: String,            // Quale trigger ha attivato
        val suggestedIntegration: String    // Come integrare nella risposta
    )
    
    /**
     * relevantMemory is null when no memory clears the scoring threshold; suggestedCallback is set
     * only when that match scores above 0.5.
     */
    data class MemoryContext(
        val recentMemories: List<Memory>,    // Ultime memorie
        val relevantMemory: MemoryMatch?,    // Memoria piu rilevante per contesto attuale
        val emotionalTone: String,           // Tono emotivo suggerito
        val suggestedCallback: String?       // Callback a memoria se appropriato
    )
    
    // === FUNZIONI PRINCIPALI ===
    
    /**
     * Trova memorie rilevanti per il contesto attuale
     */
    fun findRelevantMemories(
        pokemonUuid: String,
        pokemonName: String,
        currentContext: String,
        currentEmotion: String = "neutral",
        maxResults: Int = 3
    ): List<MemoryMatch> {
        val store = MemorySystem.loadMemories(pokemonUuid, pokemonName)
        // Core memories come first, and sortedByDescending is stable, so on equal scores core
        // memories stay ahead of long-term and short-term ones.
        val allMemories = store.coreMemories + store.longTermMemories + store.shortTermMemories
        
        if (allMemories.isEmpty()) return emptyList()
        
        val matches = mutableListOf<MemoryMatch>()
        // Trigger words are all lowercase, so lowering the context makes matching
        // case-insensitive; contains is a substring test, so a word also fires inside a longer
        // word.
        val contextLower = currentContext.lowercase()
        
        // 1. Trova trigger attivati nel contesto
        val activatedTriggers = memoryTriggers.entries
            .filter { (_, words) -> words.any { contextLower.contains(it) } }
            .map { it.key }
        
        // 2. Per ogni memoria, calcola rilevanza
        allMemories.forEach { memory ->
            var relevance = calculateRelevance(memory, contextLower, activatedTriggers, currentEmotion)
            
            // Core memories hanno peso maggiore
            if (memory.type == MemoryType.CORE) {
                // Scaling happens after calculateRelevance clamps to 1, so a final score can
                // exceed 1: a core LOVED memory at 1.0 becomes 1.0 × 1.5 × 1.3 = 1.95.
                relevance *= 1.5f
            }
            
            // Applica peso emotivo
            val emotionWeight = memory.emotion?.let { emotionWeights[it] } ?: 1.0f
            // Memories with no emotion, or an emotion missing from emotionWeights, keep a weight
            // of 1.0.
            relevance *= emotionWeight
            
            // Example: a non-core ANGRY memory with base 0.3 gives 0.3 × 0.7 = 0.21 and is
            // dropped, while the same base on a core memory gives 0.45 and is kept.
            if (relevance > 0.3f) { // Soglia minima
                // mapOf keeps insertion order, so this is the earliest activated trigger in
                // declaration order (battle before trainer), and every match from one call gets
                // the same one.
                val trigger = activatedTriggers.firstOrNull() ?: "general"
                val integration = generateIntegrationSuggestion(memory, trigger)
                
                matches.add(MemoryMatch(
                    memory = memory,
                    relevanceScore = relevance,
                    triggerType = trigger,
                    suggestedIntegration = integration
                ))
            }
        }
        
        // Ordina per rilevanza
        return matches.sortedByDescending { it.relevanceScore }.take(maxResults)
    }
    
    /**
     * Calcola rilevanza di una memoria al contesto
     */
    private fun calculateRelevance(
        memory: Memory,
        context: String,
        activatedTriggers: List<String>,
        currentEmotion: String
    ): Float {
        // The score is additive: keywords, triggers, one emotion bonus, stored context and
        // recency, clamped to 0..1 at the end.
        var score = 0f
        val memoryContentLower = memory.content.lowercase()
        
        // 1. Match parole chiave
        val contextWords = context.split(" ", ",", ".", "!", "?").filter { it.length > 3 }
        // Only context tokens longer than three characters count, each adding 0.2 when found
        // anywhere in the memory text. For "la battaglia contro il nemico" the tokens are
        // battaglia, contro and nemico, so a memory containing battaglia and nemico gets 0.4.
        val matchingWords = contextWords.count { memoryContentLower.contains(it) }
        score += matchingWords * 0.2f
        
        // 2. Match trigger
        activatedTriggers.forEach { trigger ->
            val triggerWords = memoryTriggers[trigger] ?: emptyList()
            // Each activated trigger whose word list also appears in the memory adds 0.3, so
            // several triggers can stack up to the final clamp; with the example above, battle
            // adds 0.3 for 0.7.
            if (triggerWords.any { memoryContentLower.contains(it) }) {
                score += 0.3f
            }
        }
        
        // 3. Match emozionale (ricordi con emozione simile sono piu rilevanti)
        memory.emotion?.let { memEmotion ->
            val emotionWord = currentEmotion
            // when runs only the first matching branch, so at most 0.25 is added. currentEmotion
            // must exactly equal one of these lowercase English words, so the default "neutral"
            // never earns the bonus.
            when {
                emotionWord == "happy" && memEmotion in listOf(MemoryEmotion.HAPPY, MemoryEmotion.EXCITED, MemoryEmotion.PROUD) -> score += 0.25f
                emotionWord == "sad" && memEmotion in listOf(MemoryEmotion.SAD, MemoryEmotion.LONELY, MemoryEmotion.ASHAMED) -> score += 0.25f
                emotionWord == "scared" && memEmotion == MemoryEmotion.SCARED -> score += 0.25f
                emotionWord == "angry" && memEmotion == MemoryEmotion.ANGRY -> score += 0.25f
                emotionWord == "loved" && memEmotion in listOf(MemoryEmotion.LOVED, MemoryEmotion.HAPPY) -> score += 0.25f
            }
        }
        
        // 4. Match contesto
        val memContext = memory.context
        // The memory's stored context must occur as a substring of the current context, ignoring
        // case; a null context adds nothing.
        if (memContext != null && context.contains(memContext, ignoreCase = true)) {
            score += 0.2f
        }
        
        // 5. Recency bonus (ricordi recenti sono piu rilevanti)
        val ageInDays = (System.currentTimeMillis() / 1000 - memory.timestamp) / 86400
        if (ageInDays < 1) score += 0.1f
        else if (ageInDays < 7) score += 0.05f
        
        return score.coerceIn(0f, 1f)
    }
    
    /**
     * Genera un suggerimento su come integrare la memoria nella risposta
     */
    private fun generateIntegrationSuggestion(memory: Memory, trigger: String): String {
        // The food and place triggers, and the "general" fallback, have no templates of their own
        // and use the else list.
        val templates = when (trigger) {
            "battle" -> listOf(
                "Mi ricorda quando {memory}...",
                "Come quella volta che {memory}!",
                "Questo mi fa pensare a quando {memory}."
            )
            "trainer" -> listOf(
                "Ricordo che tu {memory}...",
                "Mi viene in mente quando insieme {memory}.",
                "Come quando noi {memory}!"
            )
            "emotion" -> listOf(
                "Mi sento come quando {memory}...",
                "Questo mi fa sentire come quella volta che {memory}.",
                "Ricordo di essermi sentito così quando {memory}."
            )
            "friend" -> listOf(
                "Insieme abbiamo {memory}!",
                "Con i miei amici, {memory}...",
                "Ricordo quando tutti noi {memory}."
            )
            "evolution" -> listOf(
                "Quando sono cresciuto, {memory}...",
                "Ricordo il momento in cui {memory}.",
                "La mia evoluzione... {memory}."
            )
            "time" -> listOf(
                "Tempo fa, {memory}...",
                "Ricordo ancora quando {memory}.",
                "Una volta {memory}... bei tempi!"
            )
            else -> listOf(
                "Mi torna in mente {memory}...",
                "Questo mi ricorda {memory}.",
                "A proposito, {memory}..."
            )
        }
        
        val template = templates.random()
        // The memory text is cut to 50 characters before it replaces the placeholder.
        return template.replace("{memory}", memory.content.take(50))
    }
    
    /**
     * Integra una memoria nella risposta
     * Usato per arricchire le risposte con contesto storico
     */
    fun weaveMemoryIntoResponse(
        pokemonUuid: String,
        pokemonName: String,
        originalResponse: String,
        currentContext: String,
        nature: String
    ): String {
        // Random.nextFloat returns values in [0, 1), so the memory path continues only about 15%
        // of the time.
        if (Random.nextFloat() > 0.15f) return originalResponse // 15% di probabilita
        
        val relevantMemories = findRelevantMemories(pokemonUuid, pokemonName, currentContext)
        if (relevantMemories.isEmpty()) return originalResponse
        
        val bestMatch = relevantMemories.first()
        // This 0.4 cutoff is stricter than the 0.3 used while collecting matches, so weaker
        // matches are found but not used here.
        if (bestMatch.relevanceScore < 0.4f) return originalResponse // Soglia minima
        
        // Costruisci riferimento memoria
        val memoryReference = generateMemoryReference(bestMatch, nature)
        
        // Inserisci riferimento in modo naturale
        return when (Random.nextInt(3)) {
            0 -> "$memoryReference $originalResponse"                    // Prima
            1 -> "$originalResponse $memoryReference"                    // Dopo
            else -> {                                                    // In mezzo
                // Example: "A. B. C" splits into three parts, insertPoint is 1, and the result is
                // "A. ref B. C". With no ". " in the text, the reference is appended at the end.
                val sentences = originalResponse.split(". ")
                if (sentences.size > 1) {
                    val insertPoint = sentences.size / 2
                    val before = sentences.take(insertPoint).joinToString(". ")
                    val after = sentences.drop(insertPoint).joinToString(". ")
                    "$before. $memoryReference $after"
                } else {
                    "$originalResponse $memoryReference"
                }
            }
        }
    }
    
    /**
     * Genera un riferimento memoria stile natura
     */
    private fun generateMemoryReference(match: MemoryMatch, nature: String): String {
        // The reference quotes at most 40 characters of the memory, and emotionTag is used only by
        // the jolly templates, left empty when the memory has no emotion.
        val memoryContent = match.memory.content.take(40)
        val emotionTag = match.memory.emotion?.let { getEmotionTag(it) } ?: ""
        
        // Nature is lowercased first, so "Brave" and "brave" choose the same templates; unknown
        // natures use the neutral else list.
        return when (nature.lowercase()) {
            "brave" -> {
                val refs = listOf(
                    "Come quella volta gloriosa che $memoryContent!",
                    "Ricordo bene $memoryContent!",
                    "Ah! $memoryContent - che momento!"
                )
                refs.random()
            }
            "calm" -> {
                val refs = listOf(
                    "Questo mi fa pensare a $memoryContent...",
                    "Hmm, ricordo $memoryContent.",
                    "Riflessione: $memoryContent..."
                )
                refs.random()
            }
            "jolly" -> {
                val refs = listOf(
                    "Oh! Mi ricorda $memoryContent! $emotionTag",
                    "Ehi ehi, come quella volta che $memoryContent!",
                    "Ahaha, mi viene in mente $memoryContent!"
                )
                refs.random()
            }
            "sassy" -> {
                val refs = listOf(
                    "Pfft, mi ricorda $memoryContent.",
                    "Ah sì, $memoryContent... ovviamente.",
                    "Tipo quando $memoryContent. Classico."
                )
                refs.random()
            }
            "naive" -> {
                val refs = listOf(
                    "Oh! Come quella volta che $memoryContent!",
                    "Mi ricordo! $memoryContent!",
                    "Waaah, $memoryContent! Incredibile!"
                )
                refs.random()
            }
            "timid" -> {
                val refs = listOf(
                    "M-mi ricorda q-quando $memoryContent...",
                    "C-come quella volta che... $memoryContent.",
                    "Ricordo... $memoryContent... *trema*"
                )
                refs.random()
            }
            else -> {
                val refs = listOf(
                    "Mi ricorda $memoryContent.",
                    "Come quando $memoryContent...",
                    "A proposito, $memoryContent."
                )
                refs.random()
            }
        }
    }
    
    /**
     * This when has no else branch, so adding a MemoryEmotion constant needs a new branch here
     * before the code compiles.
     */
    private fun getEmotionTag(emotion: MemoryEmotion): String {
        return when (emotion) {
            MemoryEmotion.HAPPY -> "*sorriso*"
            MemoryEmotion.SAD -> "*nostalgia*"
            MemoryEmotion.EXCITED -> "*eccitazione*"
            MemoryEmotion.PROUD -> "*orgoglio*"
            MemoryEmotion.SCARED -> "*brivido*"
            MemoryEmotion.ANGRY -> "*grinta*"
            MemoryEmotion.LONELY -> "*malinconia*"
            MemoryEmotion.LOVED -> "*calore*"
            MemoryEmotion.CURIOUS -> "*curiosità*"
            MemoryEmotion.SURPRISED -> "*sorpresa*"
            MemoryEmotion.ASHAMED -> "*imbarazzo*"
        }
    }
    
    /**
     * Ottiene il contesto memoria completo per un Pokemon
     */
    fun getFullMemoryContext(
        pokemonUuid: String,
        pokemonName: String,
        currentContext: String,
        currentEmotion: String
    ): MemoryContext {
        val store = MemorySystem.loadMemories(pokemonUuid, pokemonName)
        
        // Takes the tails of the short-term and long-term lists (up to five memories, no core
        // ones) and orders them newest first by timestamp.
        val recentMemories = (store.shortTermMemories.takeLast(3) + 
                             store.longTermMemories.takeLast(2))
            .sortedByDescending { it.timestamp }
        
        // Passing maxResults 1 keeps only the top match; note that findRelevantMemories loads the
        // store a second time.
        val relevantMatches = findRelevantMemories(pokemonUuid, pokemonName, currentContext, currentEmotion, 1)
        val relevantMemory = relevantMatches.firstOrNull()
        
        val emotionalTone = determineEmotionalTone(recentMemories, currentEmotion)
        
        val suggestedCallback = if (relevantMemory != null && relevantMemory.relevanceScore > 0.5f) {
            relevantMemory.suggestedIntegration
        } else null
        
        return MemoryContext(
            recentMemories = recentMemories,
            relevantMemory = relevantMemory,
            emotionalTone = emotionalTone,
            suggestedCallback = suggestedCallback
        )
    }
    
    private fun determineEmotionalTone(memories: List<Memory>, currentEmotion: String): String {
        // Tone comes from the most frequent emotion among the recent memories. Only HAPPY, SAD,
        // PROUD and SCARED have their own tone; any other emotion, or no emotions at all, falls
        // back to currentEmotion.
        if (memories.isEmpty()) return currentEmotion
        
        val dominantMemoryEmotion = memories
            .mapNotNull { it.emotion }
            .groupingBy { it }
            .eachCount()
            .maxByOrNull { it.value }
            ?.key
        
        return when (dominantMemoryEmotion) {
            MemoryEmotion.HAPPY -> "nostalgico-felice"
            MemoryEmotion.SAD -> "riflessivo"
            MemoryEmotion.PROUD -> "fiero"
            MemoryEmotion.SCARED -> "cauto"
            else -> currentEmotion
        }
    }
    
    /**
     * Collega due memorie diverse in una riflessione
     * Usato per "questo mi fa pensare a..."
     */
    fun connectMemories(
        pokemonUuid: String,
        pokemonName: String,
        memory1Content: String,
        memory2Content: String
    ): String? {
        val store = MemorySystem.loadMemories(pokemonUuid, pokemonName)
        // Short-term memories are not searched here. find returns the first memory containing each
        // phrase, so both phrases can resolve to the same memory.
        val allMemories = store.coreMemories + store.longTermMemories
        
        val mem1 = allMemories.find { it.content.contains(memory1Content, ignoreCase = true) }
        val mem2 = allMemories.find { it.content.contains(memory2Content, ignoreCase = true) }
        
        if (mem1 == null || mem2 == null) return null
        
        // Trova connessione
        val connection = when {
            // Branches are checked in order, and two null emotions or two null contexts also count
            // as equal.
            mem1.emotion == mem2.emotion -> "Mi fanno sentire allo stesso modo..."
            mem1.context == mem2.context -> "Entrambi nello stesso posto..."
            mem1.relatedEntities.any { mem2.relatedEntities.contains(it) } -> "C'era la stessa persona..."
            else -> "Collegati in qualche modo..."
        }
        
        // Each memory is cut to 20 characters in the sentence.
        return "Hmm, $connection ${mem1.content.take(20)} e ${mem2.content.take(20)}."
    }
    
    /**
     * Crea una versione "sfocata" di una memoria
     * Usato per ricordi vaghi/dimenticati
     */
    fun fadeMemory(memory: Memory): String {
        // Digit runs become "alcuni" and the lowercase intensity words are removed, leaving their
        // surrounding spaces.
        val fadedParts = memory.content
            .replace(DIGIT_REGEX, "alcuni")
            .replace(INTENSITY_REGEX, "")
        
        // The cut uses the original content length, not the changed text: a 30-character memory
        // keeps the first 20 characters of the faded version.
        val faded = fadedParts.take(memory.content.length * 2 / 3)
        return "Ricordo vagamente... $faded..."
    }
    
    /**
     * Costruisce il contesto memoria per il prompt
     */
    fun getMemoryPromptContext(
        pokemonUuid: String,
        pokemonName: String,
        currentSituation: String
    ): String {
        // Passing "neutral" means the emotion bonus in calculateRelevance never applies here.
        val context = getFullMemoryContext(pokemonUuid, pokemonName, currentSituation, "neutral")
        
        return buildString {
            appendLine("CONTESTO MEMORIE:")
            
            context.relevantMemory?.let { match ->
                appendLine("- Memoria rilevante: ${match.memory.content.take(60)}")
                // The percentage is truncated toward zero and can go over 100, since scores above
                // 1 are possible (1.95 prints 195%).
                appendLine("  (Rilevanza: ${(match.relevanceScore * 100).toInt()}%)")
            }
            
            if (context.recentMemories.isNotEmpty()) {
                // Only the count of recent memories goes into the prompt, not their content.
                appendLine("- Ricordi recenti: ${context.recentMemories.size}")
            }
            
            appendLine("- Tono emotivo: ${context.emotionalTone}")
        }
    }
}
