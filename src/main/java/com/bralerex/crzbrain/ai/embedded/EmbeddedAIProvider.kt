/*
 * Generates a short in-character line of speech for one or more Pokemon using only local tables
 * and random choices. generateResponse tries its sources in a fixed order: conversation follow-up,
 * learned phrase, memory line, situational line, then event template. It keeps the first one that
 * yields text and then layers optional add-ons and rewrites from other helpers onto it.
 * Per-Pokemon state lives in four concurrent maps keyed by the id passed in: recently used
 * templates, recent sentence shapes, response-type counters and timed emotions, each trimmed to a
 * cap on every generateResponse call. setPersistentEmotion feeds getEffectiveMood, so an emotion
 * set earlier overrides the caller's mood until it decays, while reset and clearCacheFor drop a
 * Pokemon's entries.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.mood.Mood
import java.time.LocalDateTime
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

// Provider AI integrato - genera risposte intelligenti senza servizi esterni
object EmbeddedAIProvider {
    
    // Cache per memorizzare risposte recenti e evitare ripetizioni
    private val recentResponses = ConcurrentHashMap<String, ArrayDeque<String>>()
    /**
     * Upper bound on templates remembered per Pokemon by selectNonRepeatingTemplate; once the
     * deque grows past it the oldest entry is dropped, so a template can come back after 30 newer
     * picks or after the history is cleared.
     */
    private const val MAX_RECENT_RESPONSES = 30
    
    // Tracciamento delle emozioni e stati emotivi persistenti
    // Map: PokemonID -> EmotionState (emozione, timestamp, intensità)
    private val persistentEmotions = ConcurrentHashMap<String, EmotionState>()
    /**
     * Length of the linear decay window in milliseconds: getEffectiveMood scales intensity by 1 -
     * elapsed / EMOTION_DECAY_TIME, which reaches zero after 300,000 ms.
     */
    private const val EMOTION_DECAY_TIME = 300_000L // 5 minuti perché le emozioni decadano
    
    // Memoria strutturale - traccia pattern di costruzione frasi
    private val recentStructures = ConcurrentHashMap<String, ArrayDeque<String>>()
    /**
     * Number of sentence shapes kept per Pokemon by ensureStructuralVariety; each new response is
     * compared against at most this many earlier shapes.
     */
    private const val MAX_RECENT_STRUCTURES = 20
    
    // Limite delle mappe per evitare memory leak
    private const val MAX_POKEMON_CACHE = 200 // Max Pokemon da tracciare
    
    // Statistiche adattive per ogni Pokemon
    private val responseCounters = ConcurrentHashMap<String, ResponseStats>()
    
    /**
     * Mutable per-Pokemon tallies kept in responseCounters. Only lastResponseType and
     * consecutiveSameType are read back, by calculateAdaptiveChance; the per-type counts are
     * written by updateResponseStats and not read anywhere in this object.
     */
    data class ResponseStats(
        var memoryBasedCount: Int = 0,
        var situationalCount: Int = 0,
        var templateCount: Int = 0,
        var learnedCount: Int = 0,
        var contextualCount: Int = 0,
        var lastResponseType: String = "",
        var consecutiveSameType: Int = 0
    )
    
    // Stato emotivo persistente
    data class EmotionState(
        val emotion: Mood,
        val timestamp: Long,
        val intensity: Float, // 0.0 - 1.0
        val cause: String // causa dell'emozione
    )
    
    // Time greetings localized
    private val timeGreetings_IT = mapOf(
        "dawn" to listOf("che bella alba", "il sole sta sorgendo", "è mattino presto"),
        "morning" to listOf("buongiorno", "che bella mattinata", "il sole splende"),
        "noon" to listOf("è mezzogiorno", "il sole è alto", "fa caldo"),
        "afternoon" to listOf("buon pomeriggio", "il pomeriggio è lungo", "che giornata"),
        "evening" to listOf("sta calando il sole", "che bel tramonto", "si fa sera"),
        "night" to listOf("le stelle brillano", "che notte tranquilla", "la luna è bella"),
        "midnight" to listOf("è notte fonda", "tutto è silenzioso", "le stelle brillano")
    )
    /**
     * English counterpart of the Italian table above, with the same keys, because processTemplate
     * looks entries up by context.timeOfDay whichever table is returned.
     */
    private val timeGreetings_EN = mapOf(
        "dawn" to listOf("what a beautiful dawn", "the sun is rising", "it's early morning"),
        "morning" to listOf("good morning", "what a nice morning", "the sun is shining"),
        "noon" to listOf("it's noon", "the sun is high", "it's hot"),
        "afternoon" to listOf("good afternoon", "the afternoon is long", "what a day"),
        "evening" to listOf("the sun is setting", "what a nice sunset", "it's getting late"),
        "night" to listOf("the stars are shining", "what a quiet night", "the moon is beautiful"),
        "midnight" to listOf("it's the dead of night", "everything is silent", "the stars are shining")
    )
    /**
     * A getter rather than a stored value, so Lang.tMap is called on every read and the table used
     * follows its result at call time. processTemplate indexes it by context.timeOfDay, and an
     * unknown key makes {time} become an empty string.
     */
    private val timeGreetings get() = Lang.tMap(timeGreetings_IT, timeGreetings_EN)
    
    // Weather reactions localized
    private val weatherReactions_IT = mapOf(
        "clear" to listOf("con questo bel tempo", "che cielo limpido", "giornata perfetta"),
        "rain" to listOf("con questa pioggia", "mi sto bagnando", "gocce ovunque"),
        "thunder" to listOf("questi tuoni mi spaventano", "che temporale", "lampi nel cielo"),
        "snow" to listOf("che bella neve", "fa freddino", "fiocchi ovunque")
    )
    /**
     * Keys match the weather strings clear, rain, thunder and snow; any other weather value has no
     * entry, so {weather} collapses to an empty string for it.
     */
    private val weatherReactions_EN = mapOf(
        "clear" to listOf("with this nice weather", "what a clear sky", "perfect day"),
        "rain" to listOf("with this rain", "I'm getting wet", "drops everywhere"),
        "thunder" to listOf("this thunder scares me", "what a storm", "lightning in the sky"),
        "snow" to listOf("what beautiful snow", "it's chilly", "snowflakes everywhere")
    )
    /**
     * Re-evaluated on each access, like timeGreetings, and indexed by context.weather in
     * processTemplate.
     */
    private val weatherReactions get() = Lang.tMap(weatherReactions_IT, weatherReactions_EN)
    
    // Health status descriptions localized
    private val healthDescriptions_IT = mapOf(
        "critical" to listOf("sto malissimo", "non ce la faccio più", "ho bisogno di cure"),
        "low" to listOf("sono ferito", "mi fa male tutto", "ho bisogno di riposo"),
        "medium" to listOf("potrei stare meglio", "qualche graffio", "niente di grave"),
        "high" to listOf("sto bene", "sono in forma", "pronto all'azione"),
        "full" to listOf("sono al massimo", "forza da vendere", "mai stato meglio")
    )
    /**
     * Keys are the health buckets produced by buildContextForPokemonInfo: critical, low, medium,
     * high and full.
     */
    private val healthDescriptions_EN = mapOf(
        "critical" to listOf("I feel terrible", "I can't take it anymore", "I need healing"),
        "low" to listOf("I'm hurt", "everything hurts", "I need rest"),
        "medium" to listOf("could be better", "just a scratch", "nothing serious"),
        "high" to listOf("I'm fine", "I'm in good shape", "ready for action"),
        "full" to listOf("I'm at my best", "full of energy", "never felt better")
    )
    /**
     * Looked up by context.healthStatus when a template contains {health}; the getter calls
     * Lang.tMap each time.
     */
    private val healthDescriptions get() = Lang.tMap(healthDescriptions_IT, healthDescriptions_EN)
    
    // Friendship expressions localized
    private val friendshipExpressions_IT = mapOf(
        "max" to listOf("ti voglio un mondo di bene", "sei il mio migliore amico", "farei qualsiasi cosa per te"),
        "high" to listOf("mi fido di te", "stiamo bene insieme", "sei speciale"),
        "medium" to listOf("ci stiamo conoscendo", "non male", "potrebbe andare peggio"),
        "low" to listOf("non ti conosco bene", "devo ancora capirti", "vedremo"),
        "none" to listOf("chi sei tu", "non mi fido", "stai lontano")
    )
    /**
     * Keys mirror the friendship buckets from buildContextForPokemonInfo: max, high, medium, low
     * and none.
     */
    private val friendshipExpressions_EN = mapOf(
        "max" to listOf("I love you so much", "you're my best friend", "I'd do anything for you"),
        "high" to listOf("I trust you", "we're good together", "you're special"),
        "medium" to listOf("we're getting to know each other", "not bad", "could be worse"),
        "low" to listOf("I don't know you well", "I still need to figure you out", "we'll see"),
        "none" to listOf("who are you", "I don't trust you", "stay away")
    )
    /**
     * Looked up by context.friendshipLevel for the {friendship} placeholder; as a getter, the
     * table is chosen per call.
     */
    private val friendshipExpressions get() = Lang.tMap(friendshipExpressions_IT, friendshipExpressions_EN)
    
    /**
     * Produces one line for a Pokemon. Sources are tried in order, each only while response is
     * still null, and the final template stage always assigns text. The chosen source type is
     * recorded in stats, then optional add-ons and rewrites run in a fixed order. pokemonId keys
     * all per-Pokemon state; when omitted it defaults to pokemonName, so two Pokemon passed with
     * the same name and no id share one history, stats and emotion entry.
     */
    fun generateResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        event: EventType,
        context: ResponseContext,
        pokemonId: String = pokemonName // Usa pokemonId come chiave unica se disponibile
    ): String {
        // Single key for every per-Pokemon map here and for the calls into ConversationMemory,
        // LearningSystem, LexicalVariety and PersonalityEvolution below.
        val cacheKey = pokemonId
        
        // Controlla emozioni persistenti
        val effectiveMood = getEffectiveMood(cacheKey, context.mood)
        // Only mood is replaced; fields read straight from context later, such as recentMemories
        // and trainerName, hold the same values because copy keeps the rest.
        val enhancedContext = context.copy(mood = effectiveMood)
        
        // Statistiche adattive - evita ripetere lo stesso tipo di risposta
        val stats = responseCounters.getOrPut(cacheKey) { ResponseStats() }
        
        // Cleanup delle mappe
        trimOuterMapsIfNeeded()
        
        // Probabilità base con correzione adattiva
        val memoryChance = calculateAdaptiveChance("memory", stats, 0.45f)
        // All chances are computed before any stage runs, from the stats left by the previous
        // call: the type used last time is damped and every other type gets +0.1 (see
        // calculateAdaptiveChance). Example: after two memory replies in a row, memoryChance is
        // 0.15 while situationalChance is 0.6 and learnedChance 0.5.
        val situationalChance = calculateAdaptiveChance("situational", stats, 0.5f)
        val learnedChance = calculateAdaptiveChance("learned", stats, 0.4f)
        
        // Stays null until a stage succeeds; each later stage checks it, so the first successful
        // stage decides the reply.
        var response: String? = null
        // Variabile per il tipo di risposta scelta
        var responseType = "template"
        
        // 1. Risposta contestuale se c'è una conversazione attiva
        if (ConversationMemory.isConversationActive(cacheKey) && Random.nextFloat() < 0.4f) {
            // Tried only when ConversationMemory reports an active conversation and a 40% roll
            // passes; a null result lets the following stages run.
            val contextualResponse = ConversationMemory.generateContextualResponse(cacheKey, nature)
            if (contextualResponse != null) {
                response = contextualResponse
                responseType = "contextual"
            }
        }
        
        // 2. Generazione da apprendimento
        if (response == null && Random.nextFloat() < learnedChance) {
            // Learned replies are used as returned, without processTemplate, so placeholders,
            // random variations and mood modifiers are not applied to them.
            val learnedResponse = generateLearnedResponse(cacheKey, pokemonName, speciesName, nature, enhancedContext)
            if (learnedResponse != null) {
                response = learnedResponse
                responseType = "learned"
            }
        }
        
        // 3. Se c'è una memoria recente significativa, usala
        if (response == null && context.recentMemories.isNotEmpty() && Random.nextFloat() < memoryChance) {
            // Runs only with at least one memory and a passed roll; generateMemoryBasedResponse
            // returns null when no keyword matches, leaving the situational stage to try.
            val memoryResponse = generateMemoryBasedResponse(pokemonName, nature, context.recentMemories, enhancedContext)
            if (memoryResponse != null) {
                // Memory lines pass through processTemplate like templates, so they can also get a
                // nature interjection, an exclamation and a mood tweak.
                response = processTemplate(memoryResponse, pokemonName, speciesName, nature, enhancedContext)
                responseType = "memory"
            }
        }
        
        // 4. Se c'è una situazione speciale, genera una risposta contestuale
        if (response == null) {
            // The situational line is fetched before the random roll, so AdvancedTemplates is
            // queried on every call that reaches this stage even when the roll then fails.
            val situationalResponse = getSituationalResponseIfApplicable(nature, enhancedContext)
            if (situationalResponse != null && Random.nextFloat() < situationalChance) {
                response = processTemplate(situationalResponse, pokemonName, speciesName, nature, enhancedContext)
                responseType = "situational"
            }
        }
        
        // 5. Altrimenti usa un template appropriato
        if (response == null) {
            // nature is lowercased here so the template sources and getDefaultTemplates receive it
            // in one casing regardless of the caller.
            val templates = getTemplatesForEvent(nature.lowercase(), event)
            // getTemplatesForEvent substitutes default templates when the nature-specific list is
            // empty, so this pick always has candidates.
            val template = selectNonRepeatingTemplate(cacheKey, templates)
            
            // These are the same three strings as the SPONTANEOUS defaults in getDefaultTemplates;
            // when the selected template equals one of them, generateIntelligentFallback builds a
            // line from time, weather, mood and nature instead of returning the bare filler.
            response = if (template in Lang.tList(listOf("...", "Hmm...", "*guarda intorno*"), listOf("...", "Hmm...", "*looks around*"))) {
                // Generazione di fallback più intelligente
                generateIntelligentFallback(pokemonName, nature, event, enhancedContext)
            } else {
                processTemplate(template, pokemonName, speciesName, nature, enhancedContext)
            }
            responseType = "template"
        }
        
        // Aggiorna statistiche per bilanciamento automatico
        updateResponseStats(stats, responseType)
        
        // 6. Aggiungi riferimenti alla memoria se disponibili (probabilità ridotta per memory responses)
        val memRefChance = if (responseType == "memory") 0.1f else 0.3f
        // Memory lead-ins are added with 10% chance after a memory reply and 30% after any other
        // type, so a recollection is less often followed by a second one.
        if (context.recentMemories.isNotEmpty() && Random.nextFloat() < memRefChance) {
            // getMemoryReference returns only a nature-flavoured lead-in such as 'Like that
            // time...', which is appended after the reply.
            val memoryReference = getMemoryReference(context.recentMemories, nature)
            if (memoryReference != null) {
                response = "$response $memoryReference"
            }
        }
        
        // 7. Aggiungi commento ambientale
        val envChance = if (responseType == "situational") 0.1f else 0.25f
        // Environment remarks likewise drop from 25% to 10% after a situational reply, which has
        // already reacted to night, rain, biome, health or friendship.
        if (Random.nextFloat() < envChance) {
            // Returns null for combinations it has no lines for, such as unrecognised weather at
            // noon, leaving the reply unchanged.
            val environmentComment = getEnvironmentComment(nature, enhancedContext)
            if (environmentComment != null) {
                response = "$response $environmentComment"
            }
        }
        
        // 7.5 Arricchisci con contesto basato sul tipo
        if (enhancedContext.pokemonTypes.isNotEmpty()) {
            // Commenti ambientali type-based
            if (Random.nextFloat() < 0.3f) {
                // The four type-based steps in this block roll independently, so any combination
                // of them, including all four, can apply to one reply.
                val typeBasedEnvironmentComment = TypeBasedResponses.getTypeBasedEnvironmentComment(
                    enhancedContext.pokemonTypes,
                    enhancedContext.weather,
                    enhancedContext.timeOfDay
                )
                if (typeBasedEnvironmentComment != null) {
                    response = "$response $typeBasedEnvironmentComment"
                }
            }
            
            // Arricchisci vocabolario con parole specifiche del tipo
            if (Random.nextFloat() < 0.35f) {
                // response cannot be null here, because the template stage assigns it whenever
                // every earlier stage produced nothing.
                response = TypeBasedResponses.enrichResponseWithTypeVocab(response!!, enhancedContext.pokemonTypes)
            }
            
            // Aggiungi interiezione specifica del tipo (solo occasionalmente)
            if (Random.nextFloat() < 0.2f) {
                val typeInterjection = TypeBasedResponses.getTypeInterjection(enhancedContext.pokemonTypes)
                if (typeInterjection != null) {
                    // The type interjection is prepended, whereas the other type-based additions
                    // are appended after the text.
                    response = "$typeInterjection $response"
                }
            }
            
            // Reazione specifica del bioma basata sul tipo
            if (Random.nextFloat() < 0.25f) {
                val typeBiomeReaction = TypeBasedResponses.getTypeBiomeReaction(
                    enhancedContext.pokemonTypes,
                    enhancedContext.biome
                )
                if (typeBiomeReaction != null) {
                    response = "$response $typeBiomeReaction"
                }
            }
        }
        
        // 8. Assicura varietà strutturale per evitare frasi simili
        response = ensureStructuralVariety(cacheKey, response!!, nature)
        
        // 9. Aggiungi variazioni lessicali naturali
        if (Random.nextFloat() < 0.4f) {
            val contextMap = mapOf(
                "timeOfDay" to enhancedContext.timeOfDay,
                "weather" to enhancedContext.weather
            )
            // Runs after ensureStructuralVariety, so the shape recorded in recentStructures is
            // that of the text before this and the later rewrites.
            response = LexicalVariety.generateAdvancedVariant(response, nature, contextMap)
        }
        
        // 10. Adatta al trainer se necessario
        if (context.trainerName.isNotBlank()) {
            // Adaptation happens only with a non-blank trainer name, the same condition that
            // enables the trainer branches in generateLearnedResponse.
            response = LearningSystem.adaptResponseToPlayerStyle(cacheKey, context.trainerName, response)
        }
        
        // 11. Applica varietà lessicale
        response = LexicalVariety.applyVariety(response, nature, cacheKey)
        
        // 12. Applica evoluzione personalità
        response = PersonalityEvolution.generatePersonalityBasedResponse(cacheKey, response, enhancedContext.biome)
        
        return response
    }
    
    /**
     * Genera una risposta appresa con configurazione probabilistica
     */
    fun generateLearnedResponse(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        context: ResponseContext
    ): String? {
        // Personalizzazioni basate sul trainer
        if (context.trainerName.isNotBlank()) {
            // Saluto personalizzato (40% chance)
            if (Random.nextFloat() < 0.4f) {
                // Each branch has its own independent roll and returns at the first non-null
                // result; a null from LearningSystem falls through to the next roll.
                val personalizedGreeting = LearningSystem.generatePersonalizedGreeting(
                    pokemonId, 
                    context.trainerName, 
                    nature
                )
                if (personalizedGreeting != null) {
                    return personalizedGreeting
                }
            }
            
            // Commento tematico (35% chance)
            if (Random.nextFloat() < 0.35f) {
                // Reached only when the greeting roll failed or gave nothing; with a trainer, at
                // least 0.6 × 0.35 = 21% of calls reach this branch and pass its roll.
                val topicResponse = LearningSystem.generateTopicBasedResponse(
                    pokemonId, 
                    context.trainerName, 
                    nature
                )
                if (topicResponse != null) {
                    return topicResponse
                }
            }
            
            // Commento temporale (25% chance)
            val currentHour = LocalDateTime.now().hour
            // The hour comes from LocalDateTime.now, the system default clock, and is read even
            // when the following roll fails.
            if (Random.nextFloat() < 0.25f) {
                val timeComment = LearningSystem.generateActivityTimeComment(
                    pokemonId,
                    context.trainerName,
                    currentHour,
                    nature
                )
                if (timeComment != null) {
                    return timeComment
                }
            }
        }
        
        // Fallback: risposta spontanea appresa (50% chance)
        if (Random.nextFloat() < 0.5f) {
            // Final 50% roll, also reached when there is no trainer; the 'spontaneous' argument is
            // passed whatever event triggered generateResponse.
            return LearningSystem.generateLearnedResponse(
                pokemonId,
                speciesName,
                nature,
                "spontaneous",
                context
            )
        }
        
        // null tells generateResponse to move on to the memory stage.
        return null
    }
    
    /**
     * Calcola probabilità adattiva basata su storico risposte
     * Riduce probabilità se lo stesso tipo è usato frequentemente
     */
    private fun calculateAdaptiveChance(type: String, stats: ResponseStats, baseChance: Float): Float {
        // Se usiamo lo stesso tipo di risposta sempre più spesso, riduci la probabilità
        return if (stats.lastResponseType == type) {
            // The reduction grows by 0.15 per consecutive use, counting at most three: base 0.5
            // with two repeats gives 0.5 - 0.30 = 0.20, and three or more give 0.05, raised to the
            // 0.15 floor. A type not used last time gets base + 0.1, capped at 0.7, which none of
            // the current bases (0.4 to 0.5) reach.
            val reduction = 0.15f * stats.consecutiveSameType.coerceAtMost(3)
            (baseChance - reduction).coerceAtLeast(0.15f) // Minimo 15% per mantenere un po' di random
        } else {
            // Se è un tipo diverso dall'ultimo, aumenta leggermente la chance per varietà
            (baseChance + 0.1f).coerceAtMost(0.7f) // Max 70%
        }
    }
    
    /**
     * Aggiorna statistiche delle risposte per bilanciamento adattivo
     */
    private fun updateResponseStats(stats: ResponseStats, responseType: String) {
        // Tracks runs of one type: template, template, memory leaves consecutiveSameType at 1, 2,
        // then 1 again. A fresh ResponseStats starts at 0 with an empty type, so the first call
        // sets it to 1.
        if (stats.lastResponseType == responseType) {
            stats.consecutiveSameType++
        } else {
            stats.consecutiveSameType = 1
        }
        // A type string outside the five handled below still updates the run tracking but
        // increments no counter.
        stats.lastResponseType = responseType
        
        // Aggiorna contatori
        when (responseType) {
            "situational" -> stats.situationalCount++
            "template" -> stats.templateCount++
            "memory" -> stats.memoryBasedCount++
            "learned" -> stats.learnedCount++
            "contextual" -> stats.contextualCount++
        }
    }
    
    /**
     * Assicura varietà strutturale per evitare frasi troppo simili
     */
    private fun ensureStructuralVariety(pokemonName: String, response: String, nature: String): String {
        // Shapes are kept per key; getOrPut returns the stored deque itself, so adding to it
        // updates the map entry directly.
        val structures = recentStructures.getOrPut(pokemonName) { ArrayDeque() }
        
        // Estrai struttura della frase corrente (pattern semplificato)
        val currentStructure = extractStructure(response)
        
        // Se la struttura è troppo simile alle recenti, tentare variazione
        val isTooSimilar = structures.any { similarityScore(it, currentStructure) > 0.7f }
        
        // A reply counts as too similar when its shape scores above 0.7 against any stored shape;
        // only then is one random restructuring applied, and the restructured text is not checked
        // again.
        val finalResponse = if (isTooSimilar) {
            // Applica trasformazioni strutturali leggere
            restructureSentence(response, nature)
        } else {
            response
        }
        
        // Aggiungi struttura finale alla memoria
        structures.add(extractStructure(finalResponse))
        // Stores the shape of the text actually returned, so later comparisons reflect what was
        // said; past MAX_RECENT_STRUCTURES the oldest shape is evicted.
        if (structures.size > MAX_RECENT_STRUCTURES) {
            structures.removeFirst()
        }
        
        return finalResponse
    }
    
    /**
     * Estrae pattern strutturale da una frase (semplificato)
     */
    private fun extractStructure(text: String): String {
        // Lowercases, then splits on spaces and . , ! ?; the empty pieces this produces are
        // dropped by the filter, being neither in the word list nor longer than six characters.
        return text.lowercase()
            .split(" ", "!", "?", ".", ",")
            .let { words ->
                // Prendi le prime 8 parole strutturali (parole funzionali comuni o parole lunghe)
                val keywords = words.filter { 
                    // A word is kept if it is in the function-word list from Lang.tList or longer
                    // than six characters. Example with the English list: 'I have a wonderful
                    // adventure!' keeps have, a, wonderful and adventure and yields
                    // 'have-a-wonderful-adventure'.
                    it in Lang.tList(listOf("sono", "ho", "mi", "che", "un", "una", "il", "la", "per", "con", "non", "ma", "e", "o"), listOf("am", "have", "me", "that", "a", "an", "the", "the", "for", "with", "not", "but", "and", "or")) ||
                    it.length > 6 // parole lunghe sono sempre importanti
                }
                // At most eight kept words form the shape, so only the start of a long reply is
                // compared; a text with no kept words gives an empty shape.
                keywords.take(8).joinToString("-")
            }
    }
    
    /**
     * Calcola similarità tra due strutture
     */
    private fun similarityScore(struct1: String, struct2: String): Float {
        // Empty shapes never count as similar, so a reply made only of short words outside the
        // list never triggers restructuring.
        if (struct1.isEmpty() || struct2.isEmpty()) return 0f
        
        // Sets ignore order and repeats: 'the-cat-the' and 'cat-the' are identical here.
        val words1 = struct1.split("-").toSet()
        val words2 = struct2.split("-").toSet()
        
        val common = words1.intersect(words2).size
        val total = words1.union(words2).size
        
        // Jaccard index, shared words over total distinct words. Example: 'have-a-wonderful'
        // against 'have-a-terrible' shares 2 of 4 words, 0.5, below the 0.7 threshold; 4 shared
        // out of 5 gives 0.8 and triggers restructuring.
        return if (total > 0) common.toFloat() / total else 0f
    }
    
    /**
     * Ristruttura una frase per maggiore varietà
     */
    private fun restructureSentence(text: String, nature: String): String {
        // All five transforms share the (text, nature) signature so they can be stored as function
        // references; some of them ignore the nature argument.
        val restructuringPatterns = listOf(
            ::prefixWithInterjection,
            ::splitClauses,
            ::addEmphasis,
            ::adjustPunctuation,
            ::reactByNature
        )
        
        // One transform is chosen uniformly per call; it may leave the text unchanged, e.g.
        // splitClauses on text without a comma.
        val pattern = restructuringPatterns.random()
        return pattern(text, nature)
    }
    
    /**
     * Genera una risposta basata sulla memoria
     */
    private fun generateMemoryBasedResponse(
        pokemonName: String,
        nature: String,
        memories: List<String>,
        context: ResponseContext
    ): String? {
        // Guards direct calls, since random() throws on an empty list.
        if (memories.isEmpty()) return null
        
        // Prendi una memoria casuale
        val memory = memories.random()
        
        // Analizza il tipo di memoria (Bilingual keywords)
        val memoryLower = memory.lowercase()
        
        // Keywords in both languages are plain substring tests on the lowercased memory, checked
        // in this order, so the first category whose keyword appears anywhere, even inside a
        // longer word, wins; a memory containing both 'won' and 'level' is treated as a victory.
        // No match returns null.
        return when {
            memoryLower.contains("vittoria") || memoryLower.contains("vinto") || memoryLower.contains("victory") || memoryLower.contains("won") -> {
                getMemoryResponseForType(nature, "victory", memory)
            }
            memoryLower.contains("sconfitta") || memoryLower.contains("perso") || memoryLower.contains("defeat") || memoryLower.contains("lost") -> {
                getMemoryResponseForType(nature, "defeat", memory)
            }
            memoryLower.contains("evoluto") || memoryLower.contains("evoluzione") || memoryLower.contains("evolved") || memoryLower.contains("evolution") -> {
                getMemoryResponseForType(nature, "evolution", memory)
            }
            memoryLower.contains("cattura") || memoryLower.contains("incontrato") || memoryLower.contains("caught") || memoryLower.contains("met") -> {
                getMemoryResponseForType(nature, "meeting", memory)
            }
            memoryLower.contains("cura") || memoryLower.contains("guarito") || memoryLower.contains("healed") || memoryLower.contains("cured") -> {
                getMemoryResponseForType(nature, "healed", memory)
            }
            memoryLower.contains("livello") || memoryLower.contains("level") -> {
                getMemoryResponseForType(nature, "levelup", memory)
            }
            else -> null
        }
    }
    
    /**
     * Ottiene una risposta memoria per tipo specifico
     */
    private fun getMemoryResponseForType(nature: String, memoryType: String, memory: String): String? {
        // Each category passes an Italian and an English table, keyed by nature, to Lang.tMap;
        // only brave, timid and jolly have lines.
        val responses = when(memoryType) {
            "victory" -> Lang.tMap(
                mapOf(
                    "brave" to listOf(
                        "Ricordo quella vittoria... Che battaglia gloriosa!",
                        "Come quella volta che abbiamo trionfato insieme!",
                        "Mi ricorda quando abbiamo vinto... Ero così fiero!"
                    ),
                    "timid" to listOf(
                        "R-ricordo quella vittoria... Non pensavo ce l'avremmo fatta...",
                        "Come quella volta... Avevo così paura, ma abbiamo vinto!",
                        "Mi fa pensare a quando abbiamo vinto... Che sollievo fu!"
                    ),
                    "jolly" to listOf(
                        "Oh oh! Come quella volta che abbiamo vinto! Che spasso!",
                        "Mi ricorda la nostra vittoria! Evviva!",
                        "Proprio come quando abbiamo trionfato! Yay!"
                    )
                ),
                mapOf(
                    "brave" to listOf(
                        "I remember that victory... What a glorious battle!",
                        "Like that time we triumphed together!",
                        "It reminds me of when we won... I was so proud!"
                    ),
                    "timid" to listOf(
                        "I-I remember that victory... I didn't think we'd make it...",
                        "Like that time... I was so scared, but we won!",
                        "It makes me think of when we won... What a relief!"
                    ),
                    "jolly" to listOf(
                        "Oh oh! Like that time we won! So much fun!",
                        "It reminds me of our victory! Hooray!",
                        "Just like when we triumphed! Yay!"
                    )
                )
            )
            
            "defeat" -> Lang.tMap(
                mapOf(
                    "brave" to listOf(
                        "Non come quella volta che abbiamo perso... Ma ci rifaremo!",
                        "Ricordo quella sconfitta... Non succederà più!",
                        "Mi viene in mente quando abbiamo perso... Ora sono più forte!"
                    ),
                    "timid" to listOf(
                        "S-spero non vada come quella volta...",
                        "Mi ricorda quando abbiamo perso... *trema*",
                        "Non voglio che succeda di nuovo come quella volta..."
                    ),
                    "jolly" to listOf(
                        "Beh, quella volta abbiamo perso, ma che importa!",
                        "Anche se abbiamo perso quella volta, ci siamo divertiti!",
                        "Ricordo quella sconfitta... Ma la prossima vinciamo!"
                    )
                ),
                mapOf(
                    "brave" to listOf(
                        "Not like that time we lost... But we'll make up for it!",
                        "I remember that defeat... It won't happen again!",
                        "It reminds me of when we lost... Now I'm stronger!"
                    ),
                    "timid" to listOf(
                        "I-I hope it doesn't go like that time...",
                        "It reminds me of when we lost... *trembles*",
                        "I don't want it to happen again like that time..."
                    ),
                    "jolly" to listOf(
                        "Well, we lost that time, but who cares!",
                        "Even though we lost that time, we had fun!",
                        "I remember that defeat... But next time we'll win!"
                    )
                )
            )
            
            "evolution" -> Lang.tMap(
                mapOf(
                    "brave" to listOf(
                        "Da quando mi sono evoluto, sono ancora più forte!",
                        "Ricordo la mia evoluzione... Un momento glorioso!",
                        "Come quando sono cambiato... Ora sono inarrestabile!"
                    ),
                    "timid" to listOf(
                        "R-ricordo quando mi sono evoluto... Era così strano...",
                        "L'evoluzione è stata... intensa...",
                        "Da quando sono cambiato, mi sento... diverso."
                    ),
                    "jolly" to listOf(
                        "La mia evoluzione è stata fantastica! Che momento!",
                        "Ricordo quando sono cambiato! Wow!",
                        "Evolvere è stato incredibile! Hehe!"
                    )
                ),
                mapOf(
                    "brave" to listOf(
                        "Since I evolved, I'm even stronger!",
                        "I remember my evolution... A glorious moment!",
                        "Like when I changed... Now I'm unstoppable!"
                    ),
                    "timid" to listOf(
                        "I-I remember when I evolved... It was so strange...",
                        "The evolution was... intense...",
                        "Since I changed, I feel... different."
                    ),
                    "jolly" to listOf(
                        "My evolution was amazing! What a moment!",
                        "I remember when I changed! Wow!",
                        "Evolving was incredible! Hehe!"
                    )
                )
            )
            
            "meeting" -> Lang.tMap(
                mapOf(
                    "brave" to listOf(
                        "Ricordo quando ci siamo incontrati... L'inizio di tutto!",
                        "Da quando mi hai catturato, siamo una squadra!",
                        "Il giorno che ci siamo incontrati cambiò tutto!"
                    ),
                    "timid" to listOf(
                        "Q-quando ci siamo incontrati ero così spaventato...",
                        "Ricordo il giorno della cattura... Avevo paura, ma ora...",
                        "All'inizio non mi fidavo, ma adesso..."
                    ),
                    "jolly" to listOf(
                        "Che bello quando ci siamo incontrati! Il destino!",
                        "Il giorno che ci siamo conosciuti! Che avventura!",
                        "Da quando mi hai trovato, ogni giorno è una festa!"
                    )
                ),
                mapOf(
                    "brave" to listOf(
                        "I remember when we met... The beginning of everything!",
                        "Since you caught me, we're a team!",
                        "The day we met changed everything!"
                    ),
                    "timid" to listOf(
                        "W-when we met I was so scared...",
                        "I remember the day I was caught... I was afraid, but now...",
                        "At first I didn't trust you, but now..."
                    ),
                    "jolly" to listOf(
                        "How great when we met! It was destiny!",
                        "The day we got to know each other! What an adventure!",
                        "Since you found me, every day is a party!"
                    )
                )
            )
            
            "healed" -> Lang.tMap(
                mapOf(
                    "brave" to listOf(
                        "Grazie per avermi curato quella volta... Sono tornato in forma!",
                        "Ricordo quando mi hai guarito... Ora sono pronto!",
                        "Come quella volta che mi hai salvato... Non lo dimentico!"
                    ),
                    "timid" to listOf(
                        "G-grazie per avermi curato... Stavo così male...",
                        "Ricordo quando mi hai aiutato... Grazie...",
                        "Quella volta che mi hai guarito... Ero così spaventato..."
                    ),
                    "jolly" to listOf(
                        "Grazie per le cure! Ora sono al massimo!",
                        "Quella volta mi hai rimesso in sesto! Grazie!",
                        "Ricordo le tue cure! Sei il migliore!"
                    )
                ),
                mapOf(
                    "brave" to listOf(
                        "Thanks for healing me that time... I'm back in shape!",
                        "I remember when you healed me... Now I'm ready!",
                        "Like that time you saved me... I won't forget!"
                    ),
                    "timid" to listOf(
                        "T-thanks for healing me... I was feeling so bad...",
                        "I remember when you helped me... Thank you...",
                        "That time you healed me... I was so scared..."
                    ),
                    "jolly" to listOf(
                        "Thanks for the healing! Now I'm at full power!",
                        "That time you patched me up! Thanks!",
                        "I remember your care! You're the best!"
                    )
                )
            )
            
            "levelup" -> Lang.tMap(
                mapOf(
                    "brave" to listOf(
                        "Ogni livello mi rende più forte! Come l'ultima volta!",
                        "Ricordo quando sono salito di livello... Che potenza!",
                        "Sto crescendo sempre di più!"
                    ),
                    "timid" to listOf(
                        "P-piano piano sto diventando più forte...",
                        "Ricordo l'ultimo livello... Forse ce la posso fare...",
                        "Sto crescendo... Spero di non deluderti..."
                    ),
                    "jolly" to listOf(
                        "Level up! Come l'altra volta! Evviva!",
                        "Ricordo quando sono salito di livello! Che festa!",
                        "Sempre più forte! Yay!"
                    )
                ),
                mapOf(
                    "brave" to listOf(
                        "Every level makes me stronger! Just like last time!",
                        "I remember leveling up... What power!",
                        "I keep getting stronger and stronger!"
                    ),
                    "timid" to listOf(
                        "L-little by little I'm getting stronger...",
                        "I remember the last level up... Maybe I can do it...",
                        "I'm growing... I hope I won't let you down..."
                    ),
                    "jolly" to listOf(
                        "Level up! Just like last time! Hooray!",
                        "I remember when I leveled up! What a party!",
                        "Getting stronger! Yay!"
                    )
                )
            )
            
            else -> null
        }
        
        // Looks up the lowercased nature and falls back to the brave lines, so a calm or hasty
        // Pokemon speaks the brave memory lines; an unknown memoryType gives null.
        return responses?.get(nature.lowercase())?.random() ?: responses?.get("brave")?.random()
    }
    
    /**
     * Ottiene un riferimento alla memoria
     */
    private fun getMemoryReference(memories: List<String>, nature: String): String? {
        // Only the emptiness of the memories is checked; the returned text is a lead-in chosen by
        // nature and does not quote any memory.
        if (memories.isEmpty()) return null
        
        // Natures other than calm, brave, jolly and timid share the generic prefixes.
        val prefixes = when (nature.lowercase()) {
            "calm" -> Lang.tList(listOf("Questo mi ricorda...", "Simile a quella volta...", "Come in passato..."), listOf("This reminds me of...", "Similar to that time...", "Like in the past..."))
            "brave" -> Lang.tList(listOf("Come quella volta...", "Mi ricorda quando...", "Proprio come..."), listOf("Like that time...", "It reminds me of when...", "Just like..."))
            "jolly" -> Lang.tList(listOf("Oh! Come quella volta!", "Tipo quando...", "Mi ricorda quella volta che..."), listOf("Oh! Like that time!", "Like when...", "It reminds me of that time..."))
            "timid" -> Lang.tList(listOf("U-un po' come quella volta...", "Mi fa pensare a...", "Forse come quando..."), listOf("A-a bit like that time...", "It makes me think of...", "Maybe like when..."))
            else -> Lang.tList(listOf("Come quella volta...", "Mi ricorda quando...", "Tipo quella volta..."), listOf("Like that time...", "It reminds me of when...", "Like that one time..."))
        }
        
        return prefixes.random()
    }
    
    /**
     * Genera un fallback intelligente
     */
    private fun generateIntelligentFallback(
        pokemonName: String,
        nature: String,
        event: EventType,
        context: ResponseContext
    ): String {
        // Candidate lines are pooled rather than ranked: evening plus rain gives six candidates, a
        // matching mood adds three more, and all are equally likely.
        val fallbacks = mutableListOf<String>()
        
        // Considera il momento della giornata
        when (context.timeOfDay) {
            "evening" -> fallbacks.addAll(Lang.tList(listOf("Il tramonto è sempre bello...", "La giornata sta finendo...", "Che giornata è stata..."), listOf("The sunset is always beautiful...", "The day is ending...", "What a day it's been...")))
            "night", "midnight" -> fallbacks.addAll(Lang.tList(listOf("Le stelle sono belle stanotte...", "È tutto così tranquillo di notte...", "Mi chiedo cosa sognerò stanotte..."), listOf("The stars are beautiful tonight...", "Everything is so quiet at night...", "I wonder what I'll dream about tonight...")))
            "morning" -> fallbacks.addAll(Lang.tList(listOf("Che bella mattinata per un'avventura!", "Il sole mi dà energia!", "Pronto per una nuova giornata!"), listOf("What a beautiful morning for an adventure!", "The sun gives me energy!", "Ready for a new day!")))
            "dawn" -> fallbacks.addAll(Lang.tList(listOf("Un nuovo giorno sta iniziando!", "L'alba porta nuove avventure!", "Chissà cosa ci riserva oggi..."), listOf("A new day is starting!", "Dawn brings new adventures!", "I wonder what today has in store...")))
        }
        
        // Considera il meteo
        when (context.weather) {
            "rain" -> fallbacks.addAll(Lang.tList(listOf("Mi piace il suono della pioggia...", "Le gocce creano musica...", "La pioggia mi fa pensare..."), listOf("I like the sound of the rain...", "The drops make music...", "The rain makes me think...")))
            "thunder" -> fallbacks.addAll(Lang.tList(listOf("I tuoni sono potenti...", "La tempesta è impressionante!", "Il cielo ruggisce!"), listOf("The thunder is powerful...", "The storm is impressive!", "The sky roars!")))
            "snow" -> fallbacks.addAll(Lang.tList(listOf("I fiocchi di neve sono magici...", "Tutto è così bianco e silenzioso...", "La neve mi affascina..."), listOf("Snowflakes are magical...", "Everything is so white and silent...", "The snow fascinates me...")))
        }
        
        // Considera l'umore
        when (context.mood) {
            // Only these five moods add lines; any other mood, and a null mood, fall to else and
            // add nothing.
            Mood.HAPPY -> fallbacks.addAll(Lang.tList(listOf("Mi sento così bene oggi!", "Che bella sensazione di felicità!", "Tutto sembra andare per il meglio!"), listOf("I feel so good today!", "What a wonderful feeling of happiness!", "Everything seems to be going great!")))
            Mood.SAD -> fallbacks.addAll(Lang.tList(listOf("Mi sento un po' giù...", "A volte la tristezza arriva...", "*sospira profondamente*"), listOf("I'm feeling a bit down...", "Sometimes sadness comes...", "*sighs deeply*")))
            Mood.EXCITED -> fallbacks.addAll(Lang.tList(listOf("Sono così eccitato! Non riesco a stare fermo!", "L'adrenalina scorre!", "Qualcosa di bello sta per succedere, lo sento!"), listOf("I'm so excited! I can't stay still!", "The adrenaline is flowing!", "Something great is about to happen, I can feel it!")))
            Mood.TIRED -> fallbacks.addAll(Lang.tList(listOf("Sono un po' stanco...", "*sbadiglia* Che sonno...", "Avrei bisogno di riposo..."), listOf("I'm a bit tired...", "*yawns* So sleepy...", "I could use some rest...")))
            Mood.CURIOUS -> fallbacks.addAll(Lang.tList(listOf("Mi chiedo cosa ci sia là...", "Hmm, interessante...", "Vorrei esplorare di più..."), listOf("I wonder what's over there...", "Hmm, interesting...", "I'd like to explore more...")))
            else -> {}
        }
        
        // Se non ci sono fallback specifici, usa quelli basati sulla natura
        if (fallbacks.isEmpty()) {
            // Nature lines are used only when time, weather and mood added nothing, e.g. noon,
            // clear weather and a neutral mood.
            fallbacks.addAll(when (nature.lowercase()) {
                "calm" -> Lang.tList(listOf("Tutto procede bene.", "La tranquillità è preziosa.", "Mm, sereno."), listOf("Everything is going well.", "Tranquility is precious.", "Mm, peaceful."))
                "brave" -> Lang.tList(listOf("Sono pronto a tutto!", "Niente mi fermerà!", "Avanti tutta!"), listOf("I'm ready for anything!", "Nothing will stop me!", "Full speed ahead!"))
                "jolly" -> Lang.tList(listOf("Che bello stare insieme!", "Mi sto divertendo!", "Hehe~"), listOf("It's so nice being together!", "I'm having fun!", "Hehe~"))
                "timid" -> Lang.tList(listOf("S-sto bene qui...", "È tutto ok?", "Spero vada tutto bene..."), listOf("I-I'm fine here...", "Is everything ok?", "I hope everything goes well..."))
                "naughty" -> Lang.tList(listOf("Hehe, chissà cosa combineremo!", "Voglia di fare qualcosa!", "Mi annoio un po'~"), listOf("Hehe, I wonder what we'll get into!", "I feel like doing something!", "I'm a bit bored~"))
                else -> Lang.tList(listOf("Sto pensando...", "Hmm...", "Mi godo il momento."), listOf("I'm thinking...", "Hmm...", "I'm enjoying the moment."))
            })
        }
        
        // fallbacks is never empty here, because the nature when has an else branch with three
        // lines.
        return fallbacks.random()
    }
    
    /**
     * Sistema di emozioni persistenti con decay temporale
     * Le emozioni decadono lentamente nel tempo
     * 
     * @param pokemonId ID univoco del Pokemon
     * @param currentMood Umore corrente passato dal sistema
     * @return L'umore effettivo da usare per la risposta
     */
    private fun getEffectiveMood(pokemonId: String, currentMood: Mood?): Mood? {
        // A stored emotion wins while its decayed intensity stays above 0.3. Example: intensity
        // 0.8 set 150,000 ms ago gives factor 0.5 and strength 0.4, so the stored mood is used; at
        // 200,000 ms the strength is about 0.27 and the caller's mood is used instead.
        val persistentEmotion = persistentEmotions[pokemonId]
        
        if (persistentEmotion != null) {
            // Calcola quanto tempo è passato
            val timeSinceEmotion = System.currentTimeMillis() - persistentEmotion.timestamp
            
            // Decay lineare: più passa il tempo, più l'intensità si riduce
            val decayFactor = 1f - (timeSinceEmotion.toFloat() / EMOTION_DECAY_TIME).coerceIn(0f, 1f)
            
            // Se l'intensità è ancora alta (> 0.3), usa l'emozione persistente
            if (decayFactor * persistentEmotion.intensity > 0.3f) {
                return persistentEmotion.emotion
            }
            
            // Emozione scaduta, rimuovila
            if (decayFactor <= 0f) {
                // The entry is deleted only once the full window has passed and the factor is 0;
                // between falling under 0.3 and that point it stays stored but is ignored. An
                // emotion with intensity 0.3 or less never overrides the mood at all.
                persistentEmotions.remove(pokemonId)
            }
        }
        
        // Altrimenti usa l'umore passato come parametro
        return currentMood
    }
    
    /**
     * Imposta o aggiorna un'emozione persistente per un Pokemon
     * 
     * @param pokemonId ID univoco del Pokemon
     * @param emotion L'emozione da impostare
     * @param intensity Intensità dell'emozione (0.0 - 1.0)
     * @param cause Causa dell'emozione
     */
    fun setPersistentEmotion(pokemonId: String, emotion: Mood, intensity: Float, cause: String) {
        // Overwrites any earlier emotion for the id and restarts its decay from now, with
        // intensity clamped to 0..1. At intensity 1.0 the emotion overrides the passed mood for
        // 210,000 ms, while 1 - t / 300,000 stays above 0.3.
        persistentEmotions[pokemonId] = EmotionState(
            emotion = emotion,
            timestamp = System.currentTimeMillis(),
            intensity = intensity.coerceIn(0f, 1f),
            cause = cause
        )
    }
    
    /**
     * Ottiene l'emozione persistente corrente per un Pokemon
     * 
     * @param pokemonId ID univoco del Pokemon
     * @return EmotionState o null se non presente
     */
    fun getPersistentEmotion(pokemonId: String): EmotionState? {
        // Returns the stored state without applying decay, so an entry too weak to override the
        // mood, or fully expired but not yet removed by getEffectiveMood, is still returned.
        return persistentEmotions[pokemonId]
    }
    
    /**
     * Ottiene una risposta situazionale se applicabile
     */
    private fun getSituationalResponseIfApplicable(
        nature: String,
        context: ResponseContext
    ): String? {
        // Controlla situazioni speciali
        return when {
            // Notte
            context.timeOfDay == "night" || context.timeOfDay == "midnight" -> {
                // Conditions are checked top to bottom and only the first match is used: at night
                // in the rain the night line is chosen, and health or friendship lines are reached
                // only when time, weather and biome do not match.
                AdvancedTemplates.getSituationalResponse(nature, "night", context)
            }
            
            // Meteo speciale
            context.weather == "rain" || context.weather == "thunder" -> {
                AdvancedTemplates.getSituationalResponse(nature, "rain", context)
            }
            
            // Context specifici per biome
            context.biome.contains("nether", ignoreCase = true) -> {
                // Biome checks ignore case and match substrings, so any biome id containing
                // 'nether' or 'end' qualifies.
                AdvancedTemplates.getSituationalResponse(nature, "nether", context)
            }
            
            context.biome.contains("end", ignoreCase = true) -> {
                AdvancedTemplates.getSituationalResponse(nature, "end", context)
            }
            
            // Stati speciali
            context.healthStatus == "critical" || context.healthStatus == "low" -> {
                // Health and friendship lines come from the 'spontaneous' key whatever the event;
                // a missing key gives null and the template stage runs.
                AdvancedTemplates.lowHealthResponses["spontaneous"]?.random()
            }
            
            // Friendship speciale
            context.friendshipLevel == "max" -> {
                AdvancedTemplates.maxFriendshipResponses["spontaneous"]?.random()
            }
            
            else -> null
        }
    }
    
    /**
     * Genera commenti ambientali
     */
    private fun getEnvironmentComment(nature: String, context: ResponseContext): String? {
        // Weather and time remarks are pooled, so a rainy evening offers six lines, and noon or
        // afternoon with unrecognised weather yields null.
        val comments = mutableListOf<String>()
        
        // Basati sul meteo
        when (context.weather) {
            "rain" -> comments.addAll(Lang.tList(listOf("Con questa pioggia...", "Le gocce cadono...", "Che tempo umido!"), listOf("With this rain...", "The drops are falling...", "What humid weather!")))
            "thunder" -> comments.addAll(Lang.tList(listOf("Questi tuoni!", "Il cielo ruggisce!", "Che temporale!"), listOf("This thunder!", "The sky roars!", "What a storm!")))
            "clear" -> comments.addAll(Lang.tList(listOf("Che bella giornata!", "Il sole splende!", "Cielo limpido!"), listOf("What a beautiful day!", "The sun is shining!", "Clear sky!")))
            "snow" -> comments.addAll(Lang.tList(listOf("Che freddo!", "La neve cade...", "Tutto è bianco!"), listOf("So cold!", "The snow is falling...", "Everything is white!")))
        }
        
        // Basati sull'ora
        when (context.timeOfDay) {
            "dawn" -> comments.addAll(Lang.tList(listOf("L'alba è vicina!", "Un nuovo giorno!", "Il sole sorge!"), listOf("Dawn is near!", "A new day!", "The sun is rising!")))
            "evening" -> comments.addAll(Lang.tList(listOf("Il sole tramonta...", "Si fa sera...", "Che bei colori nel cielo!"), listOf("The sun is setting...", "It's getting late...", "What beautiful colors in the sky!")))
            "night", "midnight" -> comments.addAll(Lang.tList(listOf("Le stelle brillano...", "La luna è alta...", "Tutto è silenzioso..."), listOf("The stars are shining...", "The moon is high...", "Everything is silent...")))
        }
        
        return if (comments.isNotEmpty()) {
            comments.random()
        } else null
    }
    
    /**
     * Genera dialoghi multi-Pokemon con interazioni
     */
    fun generateMultiPokemonDialogue(
        pokemons: List<PokemonInfo>,
        event: EventType,
        baseContext: ResponseContext
    ): String {
        // An empty list yields an empty string, with no line generated.
        if (pokemons.isEmpty()) return ""
        if (pokemons.size == 1) {
            // Singolo Pokemon
            val pokemon = pokemons[0]
            val context = buildContextForPokemonInfo(pokemon, baseContext)
            // A single Pokemon gets a plain response, with no interaction partner or interaction
            // type set in its context.
            val response = generateResponse(
                pokemon.name,
                pokemon.species,
                pokemon.nature,
                event,
                context,
                pokemon.pokemonId
            )
            return "${pokemon.name}: $response"
        }
        
        // Multi-Pokemon: crea interazioni
        val responses = StringBuilder()
        // Computed once for the whole group, so every speaker shares the same interaction type.
        val interactionType = determineInteraction(pokemons, event)
        
        // Each speaker's partner is the next Pokemon in the list, wrapping round: with A, B and C
        // the partners are B, C and A.
        pokemons.forEachIndexed { index, pokemon ->
            val context = buildContextForPokemonInfo(pokemon, baseContext)
            
            // Aggiungi contesto interazione
            val enhancedContext = context.copy(
                interactionWith = if (index < pokemons.size - 1) 
                    pokemons[index + 1].name 
                else 
                    pokemons[0].name,
                interactionType = interactionType
            )
            
            val response = generateResponse(
                pokemon.name,
                pokemon.species,
                pokemon.nature,
                event,
                enhancedContext,
                pokemon.pokemonId
            )
            
            // Lines are joined with newlines, one 'name: text' per Pokemon, with no trailing
            // newline.
            if (responses.isNotEmpty()) responses.append("\n")
            responses.append("${pokemon.name}: $response")
        }
        
        return responses.toString()
    }
    
    /**
     * Costruisce un contesto per un Pokemon
     */
    private fun buildContextForPokemonInfo(pokemon: PokemonInfo, baseContext: ResponseContext): ResponseContext {
        // Calcola hp percentage
        val healthPercent = if (pokemon.maxHp > 0) {
            (pokemon.currentHp.toDouble() / pokemon.maxHp * 100).toInt()
        } else 100
        
        // Determina health status
        val healthStatus = when {
            // Thresholds are inclusive upper bounds on the integer percentage, truncated toward
            // zero: 30 of 120 HP is 25%, 'low'; 31 of 120 is 25.8, truncated to 25, also 'low'. A
            // maxHp of 0 counts as 100%, 'full'.
            healthPercent <= 10 -> "critical"
            healthPercent <= 25 -> "low"
            healthPercent <= 50 -> "medium"
            healthPercent <= 75 -> "high"
            else -> "full"
        }
        
        // Determina friendship level
        val friendshipLevel = when {
            // Lower bounds checked from the top: 220 and above is 'max', 150 to 219 'high', 80 to
            // 149 'medium', 30 to 79 'low', and anything below 30, negatives included, 'none'.
            pokemon.friendship >= 220 -> "max"
            pokemon.friendship >= 150 -> "high"
            pokemon.friendship >= 80 -> "medium"
            pokemon.friendship >= 30 -> "low"
            else -> "none"
        }
        
        // Only these per-Pokemon fields are overwritten; time, weather, biome, trainer and
        // memories are inherited from baseContext.
        return baseContext.copy(
            level = pokemon.level,
            healthStatus = healthStatus,
            friendshipLevel = friendshipLevel,
            mood = pokemon.mood,
            pokemonTypes = pokemon.types
        )
    }
    
    /**
     * Previene ripetizioni evitando risposte recenti
     */
    private fun selectNonRepeatingTemplate(pokemonName: String, templates: List<String>): String {
        // History is per key and capped at MAX_RECENT_RESPONSES; templates are compared by string
        // equality.
        val recentList = recentResponses.getOrPut(pokemonName) { ArrayDeque() }
        
        // Filtra template già usati
        val availableTemplates = templates.filter { it !in recentList }
        
        // Se tutti sono stati usati, resetta la cronologia
        val selected = if (availableTemplates.isEmpty()) {
            // When every template of this list is in the history, the whole history for this key
            // is cleared, including picks from other events' lists, and any template may be
            // chosen, even the one just used.
            recentList.clear()
            templates.random()
        } else {
            // Seleziona un template disponibile
            availableTemplates.random()
        }
        
        // Aggiungi alla cronologia
        recentList.add(selected)
        // Evicts the oldest entry once the cap is exceeded, so at most 30 recent picks are
        // excluded.
        if (recentList.size > MAX_RECENT_RESPONSES) {
            recentList.removeFirst()
        }
        
        return selected
    }
    
    /**
     * Processa un template sostituendo i placeholder
     */
    private fun processTemplate(
        template: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        context: ResponseContext
    ): String {
        // Placeholders are replaced literally in this order, then random variations and the mood
        // modifier run on the filled text. Missing optional values fall back: {target} and
        // {partner} get a generic word, and {evolution} gets the species name.
        var result = template
        
        // Sostituisci i placeholder esistenti
        result = result.replace("{name}", pokemonName)
        result = result.replace("{species}", speciesName)
        // {trainer} becomes the trainer name as given, which may be blank.
        result = result.replace("{trainer}", context.trainerName)
        result = result.replace("{target}", context.targetName ?: Lang.t("quello", "that one"))
        result = result.replace("{partner}", context.interactionWith ?: Lang.t("amico", "friend"))
        result = result.replace("{level}", context.level.toString())
        // {level} and {newLevel} both receive context.level.
        result = result.replace("{newLevel}", context.level.toString())
        result = result.replace("{evolution}", context.evolutionTarget ?: speciesName)
        
        // Sostituisci placeholder contestuali aggiuntivi
        result = result.replace("{time}", timeGreetings[context.timeOfDay]?.random() ?: "")
        // Table lookups give a random phrase for the current key, or an empty string when the key
        // has no entry; a weather of 'clear' fills {weather}, while an unlisted value empties it.
        result = result.replace("{weather}", weatherReactions[context.weather]?.random() ?: "")
        result = result.replace("{health}", healthDescriptions[context.healthStatus]?.random() ?: "")
        result = result.replace("{friendship}", friendshipExpressions[context.friendshipLevel]?.random() ?: "")
        // getBiomeDescription always returns a phrase, using its generic wording when no biome
        // keyword matches.
        result = result.replace("{biome}", getBiomeDescription(context.biome))
        
        // Aggiungi variazioni casuali alla frase
        result = addRandomVariations(result, nature)
        
        // Modifica in base all'umore
        result = applyMoodModifier(result, context.mood)
        
        // trim removes spaces left at either end when a placeholder at the edge became empty.
        return result.trim()
    }
    
    /**
     * Aggiunge variazioni casuali per rendere le risposte più organiche
     */
    private fun addRandomVariations(text: String, nature: String): String {
        // Two independent rolls: 30% to prefix a nature interjection, only when
        // NatureInterjections has any for this nature, and 20% to force an exclamation ending,
        // e.g. 'Ready.' or 'Ready' becomes 'Ready!'.
        var result = text
        
        // Usa variazioni più organiche e specifiche della natura
        val interjections = NatureInterjections.get(nature)
        if (Random.nextFloat() < 0.3 && interjections.isNotEmpty()) {
            result = "${interjections.random()} $result"
        }
        
        // Aggiungi esclamazioni casuali
        if (Random.nextFloat() < 0.2) {
            result = when {
                result.endsWith("!") -> result
                result.endsWith(".") -> result.dropLast(1) + "!"
                else -> "$result!"
            }
        }
        
        return result
    }
    
    /**
     * Applica modificatori basati sull'umore
     */
    private fun applyMoodModifier(text: String, mood: Mood?): String {
        // A null mood leaves the text unchanged.
        if (mood == null) return text
        
        // Most moods append a tag 30% of the time; EXCITED, ANGRY, SCARED and AGGRESSIVE always
        // rewrite the text, and CONTENT and NEUTRAL never change it.
        return when (mood) {
            Mood.HAPPY -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("Sono così felice!", "I'm so happy!")}"
                } else text
            }
            Mood.SAD -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("*sospira*", "*sighs*")}"
                } else text
            }
            // Always appends '!' and upper-cases the first character; because this runs after
            // addRandomVariations, a reply already ending in '!' ends with '!!'.
            Mood.EXCITED -> {
                "$text!".let {
                    if (it.isNotEmpty()) it[0].uppercase() + it.substring(1) else it
                }
            }
            Mood.TIRED -> {
                if (Random.nextFloat() < 0.3f) {
                    "$text ${Lang.t("*sbadiglia*", "*yawns*")}"
                } else text
            }
            Mood.CURIOUS -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("Hmm, interessante...", "Hmm, interesting...")}"
                } else text
            }
            // Ellipses are swapped for a marker first so the '.' to '!' replacement leaves them
            // intact: 'Wait... fine.' becomes 'Wait... fine!', and every '?' becomes '?!'.
            Mood.ANGRY -> {
                // Rimpiazza i punti singoli che non fanno parte di ellissi
                text.replace("...", "†ELLIPSIS†").replace(".", "!").replace("†ELLIPSIS†", "...").replace("?", "?!")
            }
            Mood.PLAYFUL -> {
                if (Random.nextFloat() < 0.3) {
                    "$text Hehe~"
                } else text
            }
            Mood.SCARED -> {
                // Every '!' turns into '...', so 'Let's go!' reads 'Let's go...'; the trembling
                // prefix is added 30% of the time.
                val result = text.replace("!", "...")
                if (Random.nextFloat() < 0.3) {
                    "${Lang.t("*trema*", "*trembles*")} $result"
                } else result
            }
            Mood.PROUD -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("Ovviamente.", "Obviously.")}"
                } else text
            }
            Mood.LOVING -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("Ti voglio bene!", "I love you!")}"
                } else text
            }
            Mood.CONTENT -> {
                text
            }
            Mood.NEUTRAL -> {
                text
            }
            Mood.CONFUSED -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("Eh?", "Huh?")}"
                } else text
            }
            Mood.LONELY -> {
                if (Random.nextFloat() < 0.3) {
                    "$text ${Lang.t("*guarda in lontananza*", "*gazes into the distance*")}"
                } else text
            }
            Mood.JEALOUS -> {
                if (Random.nextFloat() < 0.3) {
                    "$text Hmph!"
                } else text
            }
            // Upper-cases the whole reply, interjections and emotes included.
            Mood.AGGRESSIVE -> {
                text.uppercase()
            }
            else -> text
        }
    }
    
    /**
     * Determina il tipo di interazione tra Pokemon
     */
    private fun determineInteraction(pokemons: List<PokemonInfo>, event: EventType): InteractionType {
        // Fewer than two Pokemon means no interaction; generateMultiPokemonDialogue only calls
        // this with two or more.
        if (pokemons.size < 2) return InteractionType.NONE
        
        // Controlla compatibilità basata su tipi e natura
        val sameTypes = pokemons.all { p -> p.types.any { it in pokemons[0].types } }
        // sameTypes, just above, is true when each Pokemon shares at least one type with the
        // first; any Pokemon with an empty type list makes it false.
        val natures = pokemons.map { it.nature.lowercase() }
        // Only the first two natures decide compatibility, however many Pokemon take part.
        val compatibleNatures = areNaturesCompatible(natures[0], natures[1])
        
        // Battle start and battle win take precedence over the compatibility checks. Otherwise
        // shared types plus compatible natures give FRIENDLY, incompatible natures give RIVALRY
        // whatever the types, and compatible natures without shared types give NEUTRAL.
        return when {
            event == EventType.BATTLE_START || event == EventType.BATTLE_WIN -> 
                InteractionType.BATTLE_ALLIES
            sameTypes && compatibleNatures -> 
                InteractionType.FRIENDLY
            !compatibleNatures -> 
                InteractionType.RIVALRY
            else -> 
                InteractionType.NEUTRAL
        }
    }
    
    /**
     * Verifica se due nature sono compatibili
     */
    private fun areNaturesCompatible(nature1: String, nature2: String): Boolean {
        // Gruppi di nature compatibili
        val compatibilityGroups = listOf(
            setOf("jolly", "naive", "hasty", "naughty"),
            setOf("calm", "gentle", "mild", "modest"),
            setOf("brave", "bold", "adamant", "impish"),
            setOf("timid", "bashful", "careful", "quiet")
        )
        
        // Both natures must fall in the same group: jolly and naive are compatible, jolly and calm
        // are not, and natures absent from every group, even two identical ones such as hardy and
        // hardy, are incompatible.
        return compatibilityGroups.any { group ->
            nature1 in group && nature2 in group
        }
    }
    
    /**
     * Ottiene una descrizione del biome
     */
    private fun getBiomeDescription(biome: String): String {
        // Case-sensitive substring tests in this order, first match wins: 'birch_forest' gives the
        // forest phrase, and a biome matching none of them gets the generic phrase.
        return when {
            biome.contains("forest") -> Lang.t("questa foresta", "this forest")
            biome.contains("plains") -> Lang.t("questa pianura", "these plains")
            biome.contains("mountain") -> Lang.t("queste montagne", "these mountains")
            biome.contains("desert") -> Lang.t("questo deserto", "this desert")
            biome.contains("beach") -> Lang.t("questa spiaggia", "this beach")
            biome.contains("ocean") -> Lang.t("questo oceano", "this ocean")
            biome.contains("swamp") -> Lang.t("questa palude", "this swamp")
            biome.contains("jungle") -> Lang.t("questa giungla", "this jungle")
            biome.contains("taiga") -> Lang.t("questa taiga", "this taiga")
            biome.contains("tundra") -> Lang.t("questa tundra", "this tundra")
            biome.contains("cave") -> Lang.t("questa caverna", "this cave")
            biome.contains("nether") -> Lang.t("questo inferno", "this hellscape")
            biome.contains("end") -> Lang.t("questo strano luogo", "this strange place")
            else -> Lang.t("questo posto", "this place")
        }
    }
    
    /**
     * Ottiene template per un evento specifico
     */
    private fun getTemplatesForEvent(nature: String, event: EventType): List<String> {
        // The when names every EventType without an else, so a new event constant needs a branch
        // here and in getDefaultTemplates. An empty list from a template source is replaced by the
        // defaults.
        return when (event) {
            EventType.BATTLE_START -> BattleTemplates.getStart(nature)
            EventType.BATTLE_WIN -> BattleTemplates.getWin(nature)
            EventType.BATTLE_LOSE -> BattleTemplates.getLose(nature)
            EventType.DAMAGE_TAKEN -> BattleTemplates.getDamage(nature)
            EventType.LEVEL_UP -> ProgressTemplates.getLevelUp(nature)
            EventType.EVOLUTION -> ProgressTemplates.getEvolution(nature)
            EventType.CAPTURE -> ProgressTemplates.getCapture(nature)
            EventType.HEAL -> CareTemplates.getHeal(nature)
            EventType.SPONTANEOUS -> SpontaneousTemplates.getExpanded(nature)
            EventType.GREETING -> SocialTemplates.getGreeting(nature)
            EventType.INTERACTION -> SocialTemplates.getInteraction(nature)
            EventType.COMMAND_FOLLOW -> CommandTemplates.getFollow(nature)
            EventType.COMMAND_STAY -> CommandTemplates.getStay(nature)
            EventType.COMMAND_ATTACK -> CommandTemplates.getAttack(nature)
            EventType.COMMAND_DEFEND -> CommandTemplates.getDefend(nature)
            EventType.PETTED -> CareTemplates.getPetted(nature)
            EventType.FED -> CareTemplates.getFed(nature)
            EventType.ITEM_GIVEN -> CareTemplates.getItemGiven(nature)
            EventType.RELEASE -> SocialTemplates.getRelease(nature)
            EventType.TRADE -> SocialTemplates.getTrade(nature)
        }.ifEmpty { getDefaultTemplates(event) }
    }
    
    /**
     * Template di default per tutti gli eventi
     */
    private fun getDefaultTemplates(event: EventType): List<String> {
        // Also covers every EventType; each event gets three short lines chosen through
        // Lang.tList.
        return when (event) {
            EventType.BATTLE_START -> Lang.tList(listOf("Sono pronto!", "Andiamo!", "Forza!"), listOf("I'm ready!", "Let's go!", "Come on!"))
            EventType.BATTLE_WIN -> Lang.tList(listOf("Abbiamo vinto!", "Sì!", "Evviva!"), listOf("We won!", "Yes!", "Hooray!"))
            EventType.BATTLE_LOSE -> Lang.tList(listOf("No...", "La prossima volta...", "Mi dispiace..."), listOf("No...", "Next time...", "I'm sorry..."))
            EventType.DAMAGE_TAKEN -> Lang.tList(listOf("Ahi!", "Ouch!", "Fa male!"), listOf("Ouch!", "Ow!", "That hurts!"))
            EventType.LEVEL_UP -> Lang.tList(listOf("Sono più forte!", "Evviva!", "Cresciuto!"), listOf("I'm stronger!", "Hooray!", "Leveled up!"))
            EventType.EVOLUTION -> Lang.tList(listOf("Mi sento diverso!", "Sto cambiando!", "Wow!"), listOf("I feel different!", "I'm changing!", "Wow!"))
            EventType.CAPTURE -> Lang.tList(listOf("Ciao!", "Piacere!", "Nuovo amico?"), listOf("Hello!", "Nice to meet you!", "New friend?"))
            EventType.HEAL -> Lang.tList(listOf("Grazie!", "Sto meglio!", "Che sollievo!"), listOf("Thanks!", "I feel better!", "What a relief!"))
            // These three spontaneous lines are the ones generateResponse compares against before
            // switching to generateIntelligentFallback.
            EventType.SPONTANEOUS -> Lang.tList(listOf("...", "Hmm...", "*guarda intorno*"), listOf("...", "Hmm...", "*looks around*"))
            EventType.GREETING -> Lang.tList(listOf("Ciao!", "Hey!", "Salve!"), listOf("Hello!", "Hey!", "Hi there!"))
            EventType.INTERACTION -> Lang.tList(listOf("Ciao amico!", "Come stai?", "Bella giornata!"), listOf("Hey buddy!", "How are you?", "Nice day!"))
            EventType.COMMAND_FOLLOW -> Lang.tList(listOf("Ti seguo!", "Arrivo!", "Vengo!"), listOf("I'll follow you!", "Coming!", "On my way!"))
            EventType.COMMAND_STAY -> Lang.tList(listOf("Ok, resto qui.", "Va bene.", "Aspetto qui."), listOf("Ok, I'll stay here.", "Alright.", "I'll wait here."))
            EventType.COMMAND_ATTACK -> Lang.tList(listOf("All'attacco!", "Ci penso io!", "Forza!"), listOf("Attack!", "I've got this!", "Let's go!"))
            EventType.COMMAND_DEFEND -> Lang.tList(listOf("Ti proteggo!", "Nessuno passerà!", "Sto attento!"), listOf("I'll protect you!", "No one shall pass!", "I'm on guard!"))
            EventType.PETTED -> Lang.tList(listOf("Che bello!", "Mi piace!", "Ancora!"), listOf("How nice!", "I like it!", "More!"))
            EventType.FED -> Lang.tList(listOf("Gnam!", "Buono!", "Grazie per il cibo!"), listOf("Yum!", "Delicious!", "Thanks for the food!"))
            EventType.ITEM_GIVEN -> Lang.tList(listOf("Per me?", "Grazie!", "Che bello!"), listOf("For me?", "Thank you!", "How nice!"))
            EventType.RELEASE -> Lang.tList(listOf("Addio...", "Mi mancherai...", "È stato bello..."), listOf("Goodbye...", "I'll miss you...", "It was great..."))
            EventType.TRADE -> Lang.tList(listOf("Nuovo trainer?", "Ciao...", "Chi sei tu?"), listOf("New trainer?", "Hello...", "Who are you?"))
        }
    }
    
    /**
     * Pulisce la cache delle risposte (utile per reset)
     */
    fun clearCache() {
        // Clears only the template history, for all Pokemon; sentence shapes, response stats and
        // emotions are kept.
        recentResponses.clear()
    }
    
    /**
     * Pulisce la cache per un Pokemon specifico
     */
    fun clearCacheFor(pokemonId: String) {
        // Drops template history, shapes and stats for one Pokemon but keeps its persistent
        // emotion; reset clears that too.
        recentResponses.remove(pokemonId)
        recentStructures.remove(pokemonId)
        responseCounters.remove(pokemonId)
    }

    /**
     * Reset completo per un Pokemon, emozioni persistenti incluse
     */
    fun reset(pokemonId: String) {
        // Removes the Pokemon from all four maps of this object; data held by ConversationMemory,
        // LearningSystem and the other helpers is not touched here.
        recentResponses.remove(pokemonId)
        persistentEmotions.remove(pokemonId)
        recentStructures.remove(pokemonId)
        responseCounters.remove(pokemonId)
    }

    /**
     * Cleanup per evitare memory leak
     * Rimuove entries se superiamo MAX_POKEMON_CACHE
     */
    private fun trimOuterMapsIfNeeded() {
        // Trim persistentEmotions se troppo grande
        if (persistentEmotions.size > MAX_POKEMON_CACHE) {
            // Each map is cut back to MAX_POKEMON_CACHE by removing the first entries its iterator
            // yields, which for a ConcurrentHashMap follows its internal table order rather than
            // age. Example: 203 stored emotions lead to 3 removals.
            val toRemove = persistentEmotions.size - MAX_POKEMON_CACHE
            var removed = 0
            val iterator = persistentEmotions.iterator()
            while (iterator.hasNext() && removed < toRemove) {
                iterator.next()
                iterator.remove()
                removed++
            }
        }
        
        // Trim recentResponses se troppo grande
        if (recentResponses.size > MAX_POKEMON_CACHE) {
            // The four maps are trimmed separately, so a Pokemon may lose its template history
            // while keeping its stats or emotion.
            val toRemove = recentResponses.size - MAX_POKEMON_CACHE
            var removed = 0
            val iterator = recentResponses.iterator()
            while (iterator.hasNext() && removed < toRemove) {
                iterator.next()
                iterator.remove()
                removed++
            }
        }
        
        // Trim recentStructures se troppo grande
        if (recentStructures.size > MAX_POKEMON_CACHE) {
            val toRemove = recentStructures.size - MAX_POKEMON_CACHE
            var removed = 0
            val iterator = recentStructures.iterator()
            while (iterator.hasNext() && removed < toRemove) {
                iterator.next()
                iterator.remove()
                removed++
            }
        }
        
        // Trim responseCounters se troppo grande
        if (responseCounters.size > MAX_POKEMON_CACHE) {
            val toRemove = responseCounters.size - MAX_POKEMON_CACHE
            var removed = 0
            val iterator = responseCounters.iterator()
            while (iterator.hasNext() && removed < toRemove) {
                iterator.next()
                iterator.remove()
                removed++
            }
        }
    }
    
    /**
     * Prefixes a random nature interjection; with none available the text is returned unchanged
     * after trim.
     */
    private fun prefixWithInterjection(t: String, n: String): String {
        val i = NatureInterjections.get(n).randomOrNull() ?: ""
        return "$i $t".trim()
    }
    /**
     * Swaps the parts around the first comma and lowercases the former first part: 'Well, let's
     * go' becomes 'let's go, well'.
     */
    private fun splitClauses(t: String, unused: String): String {
        return if (t.contains(",")) {
            val p = t.split(",", limit = 2)
            "${p.getOrElse(1) { "" }.trim()}, ${p.getOrElse(0) { "" }.trim().lowercase()}"
        } else t
    }
    /**
     * Inserts one emphasis word after the first space unless one of the words already appears as a
     * substring: 'I am ready' can become 'I really am ready', and text without a space is returned
     * unchanged.
     */
    private fun addEmphasis(t: String, unused: String): String {
        val w = Lang.tList(listOf("davvero", "proprio", "veramente", "sul serio"), listOf("really", "truly", "actually", "for real"))
        return if (w.none { t.contains(it) }) t.replaceFirst(" ", " ${w.random()} ") else t
    }
    /**
     * Swaps the final mark: a trailing '!' becomes '...', a trailing '.' becomes '!', and other
     * endings are returned unchanged.
     */
    private fun adjustPunctuation(t: String, unused: String): String {
        return when {
            t.endsWith("!") -> t.dropLast(1) + "..."
            t.endsWith(".") -> t.dropLast(1) + "!"
            t.endsWith("...") -> t.dropLast(3) + "."
            else -> t
        }
    }
    /**
     * Each list holds one empty string, so a third of the time only trim is applied; otherwise a
     * reaction is prepended, e.g. 'Hehe! ...' for jolly.
     */
    private fun reactByNature(t: String, n: String): String {
        val e = when (n.lowercase()) {
            "brave" -> Lang.tList(listOf("Già!", "Esatto!", ""), listOf("Right!", "Exactly!", ""))
            "jolly" -> Lang.tList(listOf("Hehe!", "Yay!", ""), listOf("Hehe!", "Yay!", ""))
            "timid" -> Lang.tList(listOf("Um...", "E-ecco...", ""), listOf("Um...", "W-well...", ""))
            else -> Lang.tList(listOf("", "Sì!", "Beh..."), listOf("", "Yeah!", "Well..."))
        }
        return "${e.random()} $t".trim()
    }
}
