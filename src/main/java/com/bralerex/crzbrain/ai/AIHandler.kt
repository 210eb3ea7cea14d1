/*
 * Produces spoken lines and optional actions for a player's Pokemon in reply to chat or game
 * events. It uses the provider named by config.aiProvider (Claude, OpenAI or Gemma over HTTP) or
 * the in-process embedded generator. generateDialogue applies a per-player cooldown, builds
 * profile and context prompts, appends to that player's history and dispatches to the provider. It
 * falls back to callEmbeddedSmart on a blank reply, records memories and learning, and parses the
 * text with parseResponse. State is object-wide: the history and cooldown maps, the Gemini daily
 * counter and deadline, the Claude error and credit flags, and the key and model rotators that
 * initRotators builds lazily and reinitializeFromConfig rebuilds.
 */
package com.bralerex.crzbrain.ai

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.bralerex.crzbrain.ai.embedded.AdvancedTemplates
import com.bralerex.crzbrain.ai.embedded.CombatIntelligence
import com.bralerex.crzbrain.ai.embedded.ConversationMemory
import com.bralerex.crzbrain.ai.embedded.EmbeddedAIProvider
import com.bralerex.crzbrain.ai.embedded.EventType
import com.bralerex.crzbrain.ai.embedded.InteractionType
import com.bralerex.crzbrain.ai.embedded.LearningSystem
import com.bralerex.crzbrain.ai.embedded.MemoryEnhanced
import com.bralerex.crzbrain.ai.embedded.MultiPokemonChatSystem
import com.bralerex.crzbrain.ai.embedded.PersonalityEngine
import com.bralerex.crzbrain.ai.embedded.PokemonInfo
import com.bralerex.crzbrain.ai.embedded.ResponseContext
import com.bralerex.crzbrain.ai.embedded.SmartConversation
import com.bralerex.crzbrain.ai.embedded.SmartResponseGenerator
import com.bralerex.crzbrain.ai.learning.ExternalAILearning
import com.bralerex.crzbrain.config.ConfigManager
import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.mood.MoodSystem
import java.net.ConnectException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object AIHandler {
    
    private val gson = Gson()
    /**
     * A single client is shared by every provider call. Its 30-second limit covers only opening
     * the connection. Each request sets its own overall timeout: a fixed 60 seconds in callGemma,
     * and config.requestTimeoutSeconds in callClaude and callOpenAI.
     */
    private val client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(30))
        .build()
    
    // Storico conversazioni per giocatore
    private val conversationHistory = ConcurrentHashMap<String, MutableList<Message>>()
    
    // Cooldown per giocatore
    private val lastRequestTime = ConcurrentHashMap<String, Long>()
    
    // Rotatori
    private var geminiKeyRotator: ApiKeyRotator? = null
    /**
     * The key rotators stay null until initRotators runs at the start of generateDialogue. While
     * they are null, the call sites use ?. and fall back to the raw key from the config, and
     * handleHttpError skips rotation.
     */
    private var claudeKeyRotator: ApiKeyRotator? = null
    private var openaiKeyRotator: ApiKeyRotator? = null
    /**
     * Built only when config.fallbackModels is non-empty, with the active model first: for active
     * model g and fallbacks [a, b] the list is g, a, b. callGemma is the one caller that reads
     * current() for the request model; callClaude and callOpenAI send the model from the config
     * directly.
     */
    private var modelRotator: ModelRotator? = null
    
    // Tentativi per richiesta corrente
    private val retryCount = ConcurrentHashMap<String, Int>()
    
    // ==================== LIMITI GEMINI ====================
    private var dailyRequestCount = 0
    /**
     * Paired with dailyRequestCount as a per-calendar-day counter. checkAndResetDailyCounter
     * compares this value with LocalDate.now(), which uses the JVM's default time zone, so the
     * count rolls over at local midnight rather than on a sliding 24-hour window.
     */
    private var lastResetDay: LocalDate = LocalDate.now()
    /**
     * Epoch milliseconds until which Gemma calls are refused; 0 or any past time means no
     * temporary limit. setTemporaryRateLimit sets it after a 429 reply.
     */
    private var rateLimitedUntil: Long = 0
    /**
     * Shown as the daily quota in logs and status output, but canMakeGeminiRequest stops at this
     * value minus GEMINI_RATE_LIMIT_BUFFER.
     */
    private const val GEMINI_FREE_DAILY_LIMIT = 20
    /**
     * Headroom kept below the daily quota. With 20 and 2, requests are allowed while
     * dailyRequestCount is 0 to 17, so at most 18 successful calls are counted per day.
     */
    private const val GEMINI_RATE_LIMIT_BUFFER = 2
    
    // ==================== GESTIONE CLAUDE ====================
    private var claudeRateLimitedUntil: Long = 0
    /**
     * Set only by a 402 reply. While it is true, canMakeClaudeRequest refuses calls until
     * CLAUDE_CREDITS_RECHECK_HOURS have passed since claudeCreditsExhaustedTime; it then clears
     * the flag and lets the next attempt through.
     */
    private var claudeCreditsExhausted: Boolean = false
    /**
     * handleClaudeError stamps this on every non-200 reply, not only on 402, so it holds the time
     * of the last HTTP error. canMakeClaudeRequest uses it both for the credits wait and for the
     * five-minute reset of claudeConsecutiveErrors.
     */
    private var claudeCreditsExhaustedTime: Long = 0
    /**
     * Incremented by handleClaudeError and by the exception branches of callClaude, and cleared by
     * recordClaudeSuccess and resetClaudeStatus. Reaching CLAUDE_MAX_CONSECUTIVE_ERRORS makes
     * canMakeClaudeRequest refuse calls.
     */
    private var claudeConsecutiveErrors: Int = 0
    private const val CLAUDE_MAX_CONSECUTIVE_ERRORS = 3
    /**
     * Compared against whole hours from integer division, so a value of 1 means the wait lasts at
     * least 60 full minutes.
     */
    private const val CLAUDE_CREDITS_RECHECK_HOURS = 1
    
    // ==================== URL API ====================
    private val CLAUDE_API_URL: String get() = ConfigManager.getConfig().claudeApiUrl
    /**
     * These are getters, not stored values. Each access reads ConfigManager.getConfig() again, so
     * a changed endpoint applies on the next request without calling reinitializeFromConfig.
     */
    private val GEMMA_API_URL: String get() = ConfigManager.getConfig().gemmaApiUrl
    private val OPENAI_API_URL: String get() = ConfigManager.getConfig().openaiApiUrl
    
    // Regex pre-compilati
    private val dialoguePattern = Regex("^([^:\\[\\]]+):\\s*(.+)$", RegexOption.MULTILINE)
    /**
     * Matches bracketed action tags with two or three colon-separated fields. For
     * "[AZIONE:Pikachu:follow]", group 1 is Pikachu, group 2 is follow and group 3 is absent; for
     * "[AZIONE:Eevee:play:Pikachu]", group 3 is Pikachu. The name may not contain a colon, and the
     * action may contain neither a colon nor a closing bracket.
     */
    private val actionPattern = Regex("\\[AZIONE:([^:]+):([^:\\]]+)(?::([^\\]]+))?\\]")
    /**
     * Case-insensitive match for the delay in a Claude 429 body: "retry-after: 30",
     * "retry_after":30 and "RetryAfter 30" each yield 30 in group 1. Only whole seconds are
     * captured.
     */
    private val CLAUDE_RETRY_REGEX = Regex("retry.?after[\":\\s]*(\\d+)", RegexOption.IGNORE_CASE)
    /**
     * Takes the first number followed by an s that comes after the word retry on the same line,
     * since . does not match newlines here. A body with "retryDelay": "37s" gives 37, and "retry
     * in 12.5s" gives 12.5, which parseRetryDelay truncates to 12.
     */
    private val RETRY_DELAY_REGEX = Regex("retry.*?(\\d+\\.?\\d*)\\s*s", RegexOption.IGNORE_CASE)
    
    // ==================== CONTROLLO CLAUDE ====================
    
    private fun canMakeClaudeRequest(): Boolean {
        // Three gates are checked in order, and the first that fails returns false: an active 429
        // deadline, exhausted credits within the recheck window, and too many consecutive errors.
        // A false result makes callClaude return blank, which leads to the embedded fallback.
        // getClaudeStatus also calls this, so a status query has the same side effects of clearing
        // the credits flag or the error count.
        if (System.currentTimeMillis() < claudeRateLimitedUntil) {
            val waitSeconds = (claudeRateLimitedUntil - System.currentTimeMillis()) / 1000
            println("[CRZbrain] Claude rate limited, attendi ${waitSeconds} secondi. Uso IA interna.")
            return false
        }
        
        if (claudeCreditsExhausted) {
            // Whole hours by integer division. 59 minutes after a 402 gives 0, which is below 1,
            // so the call is refused and the log says to check again in 1h. At 60 minutes the
            // result is 1 and the flag is cleared.
            val hoursSinceExhausted = (System.currentTimeMillis() - claudeCreditsExhaustedTime) / 3600000
            if (hoursSinceExhausted < CLAUDE_CREDITS_RECHECK_HOURS) {
                println("[CRZbrain] Crediti Claude esauriti. Uso IA interna. Ricontrollo tra ${CLAUDE_CREDITS_RECHECK_HOURS - hoursSinceExhausted}h")
                return false
            } else {
                println("[CRZbrain] Riprovo Claude dopo pausa crediti...")
                // Clearing the flag lets the next request reach the API. If that request gets
                // another 402, handleClaudeError sets the flag again and restamps the time, which
                // starts a new hour.
                claudeCreditsExhausted = false
            }
        }
        
        // Once three failures in a row have built up, this gate refuses calls. The counter drops
        // back to zero here only after more than 300000 ms (five minutes) since the last HTTP
        // error stamped by handleClaudeError, or through recordClaudeSuccess or resetClaudeStatus.
        // The call that performs the reset is still refused, so the next call is the first to try
        // Claude again.
        if (claudeConsecutiveErrors >= CLAUDE_MAX_CONSECUTIVE_ERRORS) {
            println("[CRZbrain] Troppi errori Claude consecutivi (${claudeConsecutiveErrors}). Uso IA interna.")
            if (System.currentTimeMillis() - claudeCreditsExhaustedTime > 300000) {
                claudeConsecutiveErrors = 0
            }
            return false
        }
        
        return true
    }
    
    /**
     * Every non-200 reply adds to claudeConsecutiveErrors and restamps claudeCreditsExhaustedTime,
     * whatever the status. The when then adds status-specific effects: 402 sets the credits flag,
     * 429 sets a deadline from the body, and the other codes only log. callClaude calls
     * handleHttpError right after this, so key and model rotation depend separately on the config
     * triggers.
     */
    private fun handleClaudeError(statusCode: Int, responseBody: String) {
        claudeConsecutiveErrors++
        claudeCreditsExhaustedTime = System.currentTimeMillis()
        
        when (statusCode) {
            401 -> println("[CRZbrain] API KEY CLAUDE NON VALIDA (401). Controlla la configurazione.")
            402 -> {
                claudeCreditsExhausted = true
                println("[CRZbrain] CREDITI CLAUDE ESAURITI (402). Fallback automatico a IA interna.")
                println("[CRZbrain] Ricarica i crediti su console.anthropic.com per usare Claude.")
            }
            429 -> {
                val retrySeconds = parseClaudeRetryDelay(responseBody)
                // The parsed delay is in seconds. A body with retry_after 30 sets the deadline
                // 30000 ms ahead; a body without a recognisable value gets 60 seconds from
                // parseClaudeRetryDelay.
                claudeRateLimitedUntil = System.currentTimeMillis() + (retrySeconds * 1000)
                println("[CRZbrain] Claude rate limited (429). Attesa $retrySeconds secondi.")
            }
            500, 502, 503, 529 -> println("[CRZbrain] Claude temporaneamente non disponibile ($statusCode). Uso IA interna.")
            else -> println("[CRZbrain] Errore Claude sconosciuto ($statusCode). Uso IA interna.")
        }
    }
    
    /**
     * Falls back to 60 seconds both when the regex finds nothing and when the captured digits do
     * not fit in a Long.
     */
    private fun parseClaudeRetryDelay(responseBody: String): Long {
        return try {
            val match = CLAUDE_RETRY_REGEX.find(responseBody)
            match?.groupValues?.get(1)?.toLongOrNull() ?: 60L
        } catch (e: Exception) {
            60L
        }
    }
    
    /**
     * Called after a 200 status and before the body is parsed. A successful status therefore ends
     * the error streak even if parseClaudeResponse then yields an empty string.
     */
    private fun recordClaudeSuccess() {
        claudeConsecutiveErrors = 0
    }
    
    // ==================== CONTROLLO GEMINI ====================
    
    private fun checkAndResetDailyCounter() {
        // LocalDate.now() uses the system default time zone. A change of date since the last reset
        // zeroes the counter, and the first caller of the new day performs the reset and logs it.
        val today = LocalDate.now()
        if (today != lastResetDay) {
            dailyRequestCount = 0
            lastResetDay = today
            println("[CRZbrain] Reset contatore giornaliero richieste Gemini")
        }
    }
    
    /**
     * The day rollover runs first, so yesterday's count cannot refuse the first request of a new
     * day. The temporary 429 deadline is checked before the daily count, and callGemma tells which
     * one refused the call by looking at rateLimitedUntil.
     */
    private fun canMakeGeminiRequest(): Boolean {
        checkAndResetDailyCounter()
        
        if (System.currentTimeMillis() < rateLimitedUntil) {
            return false
        }
        
        // With the constants at 20 and 2 the limit is 18: a count of 17 allows the call and a
        // count of 18 refuses it.
        val limit = GEMINI_FREE_DAILY_LIMIT - GEMINI_RATE_LIMIT_BUFFER
        return dailyRequestCount < limit
    }
    
    /**
     * Only callGemma calls this, after a 200 status, so refused, failed and non-200 calls do not
     * use up the daily allowance.
     */
    private fun recordGeminiRequest() {
        dailyRequestCount++
        println("[CRZbrain] Richieste Gemini oggi: $dailyRequestCount/$GEMINI_FREE_DAILY_LIMIT")
    }
    
    /**
     * Overwrites any earlier deadline instead of extending it. A 60-second limit set at time t
     * gives rateLimitedUntil = t + 60000.
     */
    private fun setTemporaryRateLimit(seconds: Long) {
        rateLimitedUntil = System.currentTimeMillis() + (seconds * 1000)
        println("[CRZbrain] Rate limit Gemini attivo per $seconds secondi")
    }
    
    /**
     * Creates each rotator only if it is still null, so later changes to keys or fallback models
     * in the config are not picked up here. reinitializeFromConfig is the path that rebuilds them.
     */
    private fun initRotators() {
        val config = ConfigManager.getConfig()
        
        if (geminiKeyRotator == null) {
            geminiKeyRotator = ApiKeyRotator(config.gemmaApiKey)
        }
        if (claudeKeyRotator == null) {
            claudeKeyRotator = ApiKeyRotator(config.claudeApiKey)
        }
        if (openaiKeyRotator == null) {
            openaiKeyRotator = ApiKeyRotator(config.openaiApiKey)
        }
        
        // The active model goes first, so the rotator starts on the configured model. For a
        // provider that is not recognised, getActiveModel gives the literal embedded as that first
        // entry.
        if (modelRotator == null && config.fallbackModels.isNotEmpty()) {
            val allModels = listOf(getActiveModel()) + config.fallbackModels
            modelRotator = ModelRotator(allModels)
        }
    }
    
    /**
     * Maps the provider name, ignoring case, to its configured model field. Any other value,
     * including embedded itself, yields the string embedded.
     */
    private fun getActiveModel(): String {
        val config = ConfigManager.getConfig()
        return when (config.aiProvider.lowercase()) {
            "claude" -> config.claudeModel
            "openai" -> config.openaiModel
            "gemma" -> config.gemmaModel
            else -> "embedded" // IA interna embedded
        }
    }
    
    /**
     * Rotation is driven by two independent config switches and trigger lists, so one status code
     * can rotate both the key and the model. For example, a 429 listed in both keyRotationTriggers
     * and modelRotationTriggers advances the Gemma key and the model rotator in the same call. An
     * unknown provider string or a null rotator leaves the key unchanged.
     */
    private fun handleHttpError(statusCode: Int, provider: String) {
        val config = ConfigManager.getConfig()
        
        if (config.enableKeyRotation && statusCode in config.keyRotationTriggers) {
            when (provider) {
                "claude" -> {
                    claudeKeyRotator?.next()
                    println("[CRZbrain] Rotazione API key Claude (errore $statusCode)")
                }
                "openai" -> {
                    openaiKeyRotator?.next()
                    println("[CRZbrain] Rotazione API key OpenAI (errore $statusCode)")
                }
                "gemma" -> {
                    geminiKeyRotator?.next()
                    println("[CRZbrain] Rotazione API key Gemma (errore $statusCode)")
                }
            }
        }
        
        // The model rotator is shared by all providers, so an error from Claude or OpenAI also
        // advances the model that callGemma will use next.
        if (config.enableModelRotation && statusCode in config.modelRotationTriggers) {
            modelRotator?.let {
                it.next()
                println("[CRZbrain] Rotazione modello -> ${it.current()} (errore $statusCode)")
            }
        }
    }
    
    /**
     * Returns a future at once. The future completes normally in every case handled here: a
     * cooldown hit, a blank reply and a caught exception all yield a DialogueResponse with an
     * empty dialogue list. eventType selects the prompt instructions, the embedded event mapping
     * and which memories are saved. advancedContext is optional sensor data used by the prompt and
     * by the embedded danger reactions.
     */
    fun generateDialogue(
        playerUuid: String,
        playerMessage: String,
        pokemons: List<PokemonContext>,
        world: WorldContext,
        eventType: String = "chat",
        advancedContext: com.bralerex.crzbrain.sensors.WorldContext? = null
    ): CompletableFuture<DialogueResponse> {
        // supplyAsync without an executor runs on the common ForkJoinPool. A provider call blocks
        // in client.send on one of its threads for up to the request timeout.
        return CompletableFuture.supplyAsync {
            try {
                val config = ConfigManager.getConfig()
                // Runs on every call, but only builds the rotators that are still null.
                initRotators()
                
                val now = System.currentTimeMillis()
                val lastTime = lastRequestTime[playerUuid] ?: 0L
                // Per-player cooldown in milliseconds. With cooldownSeconds 5, a call 4000 ms
                // after the last accepted one returns an empty response. A rejected call does not
                // update lastRequestTime, so the wait counts from the last accepted call, not from
                // the last attempt.
                if (now - lastTime < config.cooldownSeconds * 1000) {
                    return@supplyAsync DialogueResponse(emptyList())
                }
                // The timestamp is stored before any provider call, so a request that later fails
                // or falls back still starts a new cooldown.
                lastRequestTime[playerUuid] = now
                
                retryCount[playerUuid] = 0
                
                // Both prompts are built even for the embedded provider, which does not read them.
                // Building the system prompt also queries MoodSystem and MemorySystem for every
                // Pokemon.
                val systemPrompt = buildSystemPrompt(pokemons)
                val contextPrompt = buildContextPrompt(pokemons, world, eventType, playerMessage, advancedContext)
                
                // The same mutable list stays in conversationHistory across calls for this player,
                // so the messages added below remain until clearHistory or clearAllHistory removes
                // them.
                val history = conversationHistory.getOrPut(playerUuid) { mutableListOf() }
                
                history.add(Message("user", contextPrompt))
                
                // Trimming runs after the user message is added and removes the oldest entries
                // first. The assistant reply added later is not trimmed, so with
                // maxHistoryMessages 10 the list can hold 11 entries between calls. A blank reply
                // leaves the user turn in place with no answer after it.
                while (history.size > config.maxHistoryMessages) {
                    history.removeAt(0)
                }
                
                // The provider string is matched ignoring case. Claude, OpenAI and Gemma return an
                // empty string on any failure, and the checks below treat that as the signal to
                // fall back. An unknown provider goes straight to the embedded generator.
                var response: String = when (config.aiProvider.lowercase()) {
                    "claude" -> callClaude(systemPrompt, history)
                    "openai" -> callOpenAI(systemPrompt, history)
                    "gemma" -> callGemma(systemPrompt, history)
                    "embedded" -> callEmbeddedSmart(pokemons, world, eventType, advancedContext, playerMessage)
                    else -> callEmbeddedSmart(pokemons, world, eventType, advancedContext, playerMessage)
                }
                
                // Se claude/openai/gemini hanno risposto, l'IA interna impara dalla risposta
                if (response.isNotBlank() && config.aiProvider.lowercase() in listOf("claude", "openai", "gemma")) {
                    // Runs once per Pokemon with the full response text, so with three Pokemon
                    // learnFromResponse is called three times on the same text, each time with
                    // that Pokemon's nature and species. This step comes before the fallback
                    // check, so embedded output is not passed here.
                    pokemons.forEach { pokemon ->
                        ExternalAILearning.learnFromResponse(
                            response,
                            pokemon.nature,
                            eventType,
                            playerMessage,
                            pokemon.species
                        )
                    }
                    println("[CRZbrain] IA interna ha imparato da ${config.aiProvider.uppercase()}")
                }
                
                // Se tutto fallisce, usa IA interna
                if (response.isBlank() && config.aiProvider.lowercase() != "embedded") {
                    // Reached when an external provider was selected and returned blank: a refused
                    // call, a missing key, a network error, a non-200 status or an unparsable
                    // body. The embedded reply replaces it and goes through the same history,
                    // memory and parsing steps.
                    println("[CRZbrain] ===================================")
                    println("[CRZbrain] FALLBACK: ${config.aiProvider.uppercase()} -> IA INTERNA")
                    println("[CRZbrain] L'IA interna CRZbrain prende il controllo")
                    println("[CRZbrain] ===================================")
                    response = callEmbeddedSmart(pokemons, world, eventType, advancedContext, playerMessage)
                }
                
                if (response.isNotBlank()) {
                    // Stored under the assistant role. On the next turn callGemma maps it to
                    // model, while callClaude and callOpenAI send it as assistant. A reply from
                    // the embedded generator also becomes part of the history that an external
                    // provider sees later.
                    history.add(Message("assistant", response))
                    
                    // Auto-salva memorie delle interazioni
                    saveInteractionMemories(pokemons, eventType, playerMessage, world)
                    
                    // Impara dal giocatore in conversazioni
                    if (playerMessage.isNotBlank() && eventType == "chat") {
                        // Vocabulary and trainer-style learning happen only for chat events that
                        // carry text. The loop runs once per Pokemon, so trainer behaviour is
                        // recorded once for each Pokemon in the list. In embedded mode,
                        // callEmbeddedSmart has already learned vocabulary for the responders as
                        // well.
                        pokemons.forEach { pokemon ->
                            // Impara vocabolario
                            playerMessage.split(" ").forEach { word ->
                                if (word.length in 3..15) {
                                    // Words are split on single spaces with punctuation kept, and
                                    // only words of 3 to 15 characters are learned. "hi Pikachu!"
                                    // yields "Pikachu!" but not "hi".
                                    LearningSystem.learnVocabulary(pokemon.uuid, word)
                                }
                            }
                            
                            // Impara stile di comunicazione del giocatore
                            if (playerMessage.contains("attacca", ignoreCase = true) || 
                                playerMessage.contains("combatti", ignoreCase = true) ||
                                playerMessage.contains("attack", ignoreCase = true) ||
                                playerMessage.contains("fight", ignoreCase = true)) {
                                // The keyword groups are checked in order, and only the first
                                // group that matches counts. Matching is by substring, so "bene"
                                // also matches inside longer words such as "benissimo", and a
                                // message with both attack and defend words is recorded as
                                // aggressive.
                                LearningSystem.learnTrainerBehavior(world.playerUuid, "battle_style", "aggressive")
                            } else if (playerMessage.contains("difendi", ignoreCase = true) || 
                                playerMessage.contains("stai attento", ignoreCase = true) ||
                                playerMessage.contains("defend", ignoreCase = true) ||
                                playerMessage.contains("be careful", ignoreCase = true)) {
                                LearningSystem.learnTrainerBehavior(world.playerUuid, "battle_style", "defensive")
                            } else if (playerMessage.contains("bravo", ignoreCase = true) ||
                                playerMessage.contains("bene", ignoreCase = true) ||
                                playerMessage.contains("good job", ignoreCase = true) ||
                                playerMessage.contains("well done", ignoreCase = true)) {
                                // Praise is stored as knowledge of each Pokemon. The battle and
                                // exploration branches instead record a trait of the trainer,
                                // keyed by world.playerUuid.
                                LearningSystem.learnKnowledge(pokemon.uuid, "positive_feedback", Lang.t("Il trainer e' contento di me!", "The trainer is happy with me!"), "praise")
                            } else if (playerMessage.contains("esplora", ignoreCase = true) ||
                                playerMessage.contains("andiamo", ignoreCase = true) ||
                                playerMessage.contains("explore", ignoreCase = true) ||
                                playerMessage.contains("let's go", ignoreCase = true)) {
                                LearningSystem.learnTrainerBehavior(world.playerUuid, "exploration", "likes_exploring")
                            }
                        }
                    }
                    
                    // Parsing comes after the memory and learning steps, so those still run when
                    // the reply has no Name: text lines and the parsed dialogue list is empty.
                    parseResponse(response)
                } else {
                    DialogueResponse(emptyList())
                }
                
            } catch (e: Exception) {
                // Any exception lands here, including ones thrown by the memory or learning calls.
                // The future still completes normally with an empty response, and the user message
                // added to history above stays there.
                println("[CRZbrain] Errore AI: ${e.message}")
                e.printStackTrace()
                DialogueResponse(emptyList())
            }
        }
    }
    
    /**
     * Builds a Gemini generateContent request from the whole history. Two gates come first, the
     * daily count or 429 deadline and then a missing or placeholder key, and both return blank
     * without a network call. A 200 reply counts against the daily limit and is parsed. Any other
     * status, or an exception, returns blank, so generateDialogue falls back.
     */
    private fun callGemma(systemPrompt: String, messages: List<Message>): String {
        val config = ConfigManager.getConfig()
        
        if (!canMakeGeminiRequest()) {
            // A positive wait means the temporary 429 deadline caused the refusal. Zero means the
            // daily limit did, since these are the two reasons canMakeGeminiRequest can return
            // false.
            val waitTime = if (rateLimitedUntil > System.currentTimeMillis()) {
                (rateLimitedUntil - System.currentTimeMillis()) / 1000
            } else {
                0
            }
            if (waitTime > 0) {
                println("[CRZbrain] Rate limit Gemini attivo, attendi $waitTime secondi")
            } else {
                println("[CRZbrain] Limite giornaliero Gemini raggiunto ($dailyRequestCount/$GEMINI_FREE_DAILY_LIMIT). Riprova domani o usa un altro provider.")
            }
            return ""
        }
        
        // The rotator's current key takes precedence over the config value; the config value is
        // used while no rotator has been created.
        val apiKey = geminiKeyRotator?.current() ?: config.gemmaApiKey
        
        // The placeholder text is treated like an empty key, so a config still holding the
        // placeholder makes no network call.
        if (apiKey == "YOUR_GOOGLE_API_KEY" || apiKey.isBlank()) {
            println("[CRZbrain] API Key Google mancante! Vai su https://aistudio.google.com/apikey")
            return ""
        }
        
        val model = modelRotator?.current() ?: config.gemmaModel
        // The key goes in the query string rather than in a header. The model comes from the model
        // rotator when one exists, so a rotation changes the path of the next request.
        val url = "$GEMMA_API_URL/$model:generateContent?key=$apiKey"
        
        val contentsArray = JsonArray()
        
        // The system prompt is sent as the first user turn, followed by a fixed model turn that
        // acknowledges it, because this request body has no separate system field. The
        // acknowledgement keeps the turns alternating before the real history begins.
        val systemContent = JsonObject()
        systemContent.addProperty("role", "user")
        val systemParts = JsonArray()
        val systemPart = JsonObject()
        systemPart.addProperty("text", systemPrompt)
        systemParts.add(systemPart)
        systemContent.add("parts", systemParts)
        contentsArray.add(systemContent)
        
        val assistantAck = JsonObject()
        assistantAck.addProperty("role", "model")
        val ackParts = JsonArray()
        val ackPart = JsonObject()
        ackPart.addProperty("text", Lang.t("Capito! Sono pronto a generare dialoghi Pokemon.", "Got it! I'm ready to generate Pokemon dialogues."))
        ackParts.add(ackPart)
        assistantAck.add("parts", ackParts)
        contentsArray.add(assistantAck)
        
        // Any role other than user, including assistant, is sent as model.
        for (msg in messages) {
            val msgObj = JsonObject()
            msgObj.addProperty("role", if (msg.role == "user") "user" else "model")
            val parts = JsonArray()
            val part = JsonObject()
            part.addProperty("text", msg.content)
            parts.add(part)
            msgObj.add("parts", parts)
            contentsArray.add(msgObj)
        }
        
        // temperature and maxOutputTokens come from the same shared config values that Claude and
        // OpenAI use.
        val generationConfig = JsonObject()
        generationConfig.addProperty("temperature", config.temperature)
        generationConfig.addProperty("maxOutputTokens", config.maxTokens)
        
        val requestBody = JsonObject()
        requestBody.add("contents", contentsArray)
        requestBody.add("generationConfig", generationConfig)
        
        val request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("Content-Type", "application/json")
            .timeout(Duration.ofSeconds(60))
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(requestBody)))
            .build()
        
        // As in callClaude, a timeout or connection failure returns blank, which leads to the
        // internal fallback.
        val response = try {
            client.send(request, HttpResponse.BodyHandlers.ofString())
        } catch (e: Exception) {
            println("[CRZbrain] Errore connessione Gemma: ${e.message}. Uso IA interna.")
            return ""
        }
        
        // The full error body is logged. handleHttpError may rotate the key or the model, and a
        // 429 also sets the local deadline, so canMakeGeminiRequest refuses calls until it passes.
        if (response.statusCode() != 200) {
            println("[CRZbrain] Errore Gemma API ${response.statusCode()}: ${response.body()}")
            handleHttpError(response.statusCode(), "gemma")
            
            if (response.statusCode() == 429) {
                val retrySeconds = parseRetryDelay(response.body())
                // Five seconds of margin are added to a parsed delay, so 37 seconds from the body
                // becomes a 42-second block. When no delay is found, the block is 60 seconds.
                if (retrySeconds > 0) {
                    setTemporaryRateLimit(retrySeconds + 5)
                } else {
                    setTemporaryRateLimit(60)
                }
            }
            return ""
        }
        
        // Counted here, after a 200 status and before parsing, so a reply whose body cannot be
        // parsed still uses up one of the day's requests.
        recordGeminiRequest()
        return parseGemmaResponse(response.body())
    }
    
    /**
     * Returns 0 when nothing matches, which callGemma treats as no delay given. Decimal seconds
     * are truncated, so 12.9 becomes 12.
     */
    private fun parseRetryDelay(responseBody: String): Long {
        return try {
            val match = RETRY_DELAY_REGEX.find(responseBody)
            match?.groupValues?.get(1)?.toDoubleOrNull()?.toLong() ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
    
    /**
     * Reads candidates[0].content.parts[0].text. An empty or missing array gives an empty string.
     * Other shape problems, such as a missing content object, throw inside the try and are logged
     * and turned into an empty string too.
     */
    private fun parseGemmaResponse(responseBody: String): String {
        return try {
            val json = gson.fromJson(responseBody, JsonObject::class.java)
            val candidates = json.getAsJsonArray("candidates")
            if (candidates != null && candidates.size() > 0) {
                val candidate = candidates[0].asJsonObject
                val content = candidate.getAsJsonObject("content")
                val parts = content.getAsJsonArray("parts")
                if (parts != null && parts.size() > 0) {
                    parts[0].asJsonObject.get("text").asString
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: Exception) {
            println("[CRZbrain] Errore parsing Gemma: ${e.message}")
            ""
        }
    }
    
    /**
     * Sends the history to the Claude messages endpoint, with the system prompt in its own system
     * field. canMakeClaudeRequest and the key check return blank before any network call. Non-200
     * replies go through handleClaudeError and handleHttpError. Timeouts, connection failures and
     * other exceptions each add to claudeConsecutiveErrors without restamping the error time. Any
     * blank return makes generateDialogue fall back to the embedded generator.
     */
    private fun callClaude(systemPrompt: String, messages: List<Message>): String {
        val config = ConfigManager.getConfig()
        
        if (!canMakeClaudeRequest()) {
            return ""
        }
        
        // Same precedence as the other providers: the rotator's current key, or the config key
        // while no rotator exists.
        val apiKey = claudeKeyRotator?.current() ?: config.claudeApiKey
        
        if (apiKey == "YOUR_ANTHROPIC_API_KEY" || apiKey.isBlank()) {
            println("[CRZbrain] API Key Claude non configurata. Uso IA interna.")
            return ""
        }
        
        // Roles pass through unchanged as user and assistant, and the system prompt is not part of
        // this array.
        val messagesArray = JsonArray()
        for (msg in messages) {
            val msgObj = JsonObject()
            msgObj.addProperty("role", msg.role)
            msgObj.addProperty("content", msg.content)
            messagesArray.add(msgObj)
        }
        
        val requestBody = JsonObject()
        requestBody.addProperty("model", config.claudeModel)
        requestBody.addProperty("max_tokens", config.maxTokens)
        requestBody.addProperty("temperature", config.temperature)
        // The model is config.claudeModel even when a model rotator exists. maxTokens and
        // temperature are the shared config values.
        requestBody.addProperty("system", systemPrompt)
        requestBody.add("messages", messagesArray)
        
        return try {
            val request = HttpRequest.newBuilder()
                .uri(URI.create(CLAUDE_API_URL))
                .header("Content-Type", "application/json")
                .header("x-api-key", apiKey)
                .header("anthropic-version", "2023-06-01")
                .timeout(Duration.ofSeconds(config.requestTimeoutSeconds.toLong()))
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(requestBody)))
                .build()
            
            // Unlike callGemma and callOpenAI, the send sits inside the same try as the response
            // handling. This lets the typed catch blocks below tell timeouts and connection
            // failures apart from other errors.
            val response = client.send(request, HttpResponse.BodyHandlers.ofString())
            
            // handleClaudeError runs before handleHttpError, so the Claude counters are updated
            // whether or not rotation is configured for this status.
            if (response.statusCode() != 200) {
                println("[CRZbrain] Errore Claude API ${response.statusCode()}")
                handleClaudeError(response.statusCode(), response.body())
                handleHttpError(response.statusCode(), "claude")
                return ""
            }
            
            recordClaudeSuccess()
            println("[CRZbrain] Risposta Claude ricevuta")
            parseClaudeResponse(response.body())
            
        } catch (e: HttpTimeoutException) {
            println("[CRZbrain] Timeout Claude. Uso IA interna.")
            // HttpTimeoutException covers the per-request timeout from
            // config.requestTimeoutSeconds. These branches add to the error streak but do not
            // restamp claudeCreditsExhaustedTime, so they do not move the five-minute reset window
            // in canMakeClaudeRequest.
            claudeConsecutiveErrors++
            ""
        } catch (e: ConnectException) {
            println("[CRZbrain] Connessione Claude fallita. Uso IA interna.")
            claudeConsecutiveErrors++
            ""
        } catch (e: Exception) {
            println("[CRZbrain] Errore Claude: ${e.message}. Uso IA interna.")
            claudeConsecutiveErrors++
            ""
        }
    }
    
    /**
     * Takes the text of the first content block. If that block has no text field the result is
     * empty, and malformed JSON is logged and also gives an empty string.
     */
    private fun parseClaudeResponse(responseBody: String): String {
        return try {
            val json = gson.fromJson(responseBody, JsonObject::class.java)
            val content = json.getAsJsonArray("content")
            if (content != null && content.size() > 0) {
                val firstContent = content[0].asJsonObject
                if (firstContent.has("text")) {
                    firstContent.get("text").asString
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: Exception) {
            println("[CRZbrain] Errore parsing Claude: ${e.message}")
            ""
        }
    }
    
    /**
     * Same request shape as callClaude, but the system prompt is prepended as a system message and
     * the key goes in a Bearer header. There is no local rate or error gate here: once a key is
     * set, each call goes to the network, and the only local reaction to errors is
     * handleHttpError's rotation.
     */
    private fun callOpenAI(systemPrompt: String, messages: List<Message>): String {
        val config = ConfigManager.getConfig()
        
        val apiKey = openaiKeyRotator?.current() ?: config.openaiApiKey
        
        // A placeholder or blank key returns blank without a log line, unlike the Claude and Gemma
        // paths.
        if (apiKey == "YOUR_OPENAI_API_KEY" || apiKey.isBlank()) {
            return ""
        }
        
        val messagesArray = JsonArray()
        
        val systemMsg = JsonObject()
        systemMsg.addProperty("role", "system")
        systemMsg.addProperty("content", systemPrompt)
        messagesArray.add(systemMsg)
        
        for (msg in messages) {
            val msgObj = JsonObject()
            msgObj.addProperty("role", msg.role)
            msgObj.addProperty("content", msg.content)
            messagesArray.add(msgObj)
        }
        
        val requestBody = JsonObject()
        requestBody.addProperty("model", config.openaiModel)
        requestBody.addProperty("max_tokens", config.maxTokens)
        requestBody.addProperty("temperature", config.temperature)
        requestBody.add("messages", messagesArray)
        
        val request = HttpRequest.newBuilder()
            .uri(URI.create(OPENAI_API_URL))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $apiKey")
            .timeout(Duration.ofSeconds(config.requestTimeoutSeconds.toLong()))
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(requestBody)))
            .build()
        
        // As with Gemma, network exceptions return blank, which leads to the internal fallback.
        val response = try {
            client.send(request, HttpResponse.BodyHandlers.ofString())
        } catch (e: Exception) {
            println("[CRZbrain] Errore connessione OpenAI: ${e.message}. Uso IA interna.")
            return ""
        }
        
        // The error body is logged in full and the status is passed to handleHttpError; nothing
        // else records OpenAI failures.
        if (response.statusCode() != 200) {
            println("[CRZbrain] Errore OpenAI API ${response.statusCode()}: ${response.body()}")
            handleHttpError(response.statusCode(), "openai")
            return ""
        }
        
        return parseOpenAIResponse(response.body())
    }
    
    /**
     * Reads choices[0].message.content. A missing or null content throws inside the try and is
     * turned into an empty string.
     */
    private fun parseOpenAIResponse(responseBody: String): String {
        return try {
            val json = gson.fromJson(responseBody, JsonObject::class.java)
            val choices = json.getAsJsonArray("choices")
            if (choices != null && choices.size() > 0) {
                val choice = choices[0].asJsonObject
                val message = choice.getAsJsonObject("message")
                message.get("content").asString
            } else {
                ""
            }
        } catch (e: Exception) {
            println("[CRZbrain] Errore parsing OpenAI: ${e.message}")
            ""
        }
    }
    
    /**
     * Builds the reply with the in-process generators as lines of the form Name: text joined by
     * newlines, so parseResponse can read it like a provider reply. A chat message goes to
     * MultiPokemonChatSystem first, and the method returns early if anyone answered. Otherwise it
     * collects lines from danger reactions, then either a team dialogue (several Pokemon with
     * pokemonInteractWithEachOther on) or a response from the first Pokemon alone. An empty
     * Pokemon list gives an empty string.
     */
    private fun callEmbeddedSmart(
        pokemons: List<PokemonContext>,
        world: WorldContext,
        eventType: String,
        advancedContext: com.bralerex.crzbrain.sensors.WorldContext? = null,
        playerMessage: String = ""
    ): String {
        if (pokemons.isEmpty()) return ""
        val config = ConfigManager.getConfig()
        
        val embeddedEventType = mapEventTypeToEmbedded(eventType)
        // The shared context takes its level, health, friendship and mood from the first Pokemon.
        // It is reused for the team dialogue and as the base for the single-Pokemon response.
        val context = buildContextForPokemon(world, pokemons.first())
        
        val responses = mutableListOf<String>()
        
        // SISTEMA CHAT MULTI-POKEMON
        if (playerMessage.isNotBlank() && eventType == "chat") {
            // decideResponders picks which Pokemon answer and which react to one another. The loop
            // adds one line per responder, plus one line per reaction, but only after the first
            // responder's answer. Two responders with one reaction give three lines: first answer,
            // reaction, second answer.
            val chatDecision = MultiPokemonChatSystem.decideResponders(pokemons, playerMessage, world.playerUuid)
            
            // Generate responses from responding Pokemon
            for ((index, pokemon) in chatDecision.respondingPokemon.withIndex()) {
                val pokemonName = pokemon.nickname ?: pokemon.species
                
                // Generate smart response
                val smartResponse = SmartConversation.generateSmartResponse(
                    pokemonId = pokemon.uuid,
                    pokemonName = pokemonName,
                    speciesName = pokemon.species,
                    nature = pokemon.nature,
                    trainerName = world.playerName,
                    friendship = pokemon.friendship,
                    level = pokemon.level,
                    currentHp = pokemon.currentHp,
                    maxHp = pokemon.maxHp,
                    types = pokemon.types,
                    playerMessage = playerMessage,
                    timeOfDay = world.timeOfDay,
                    weather = world.weather,
                    biome = world.biome
                ).let { SmartResponseGenerator.withExternalKnowledge(pokemon.species, playerMessage, pokemon.nature, pokemon.uuid, world.playerUuid, eventType, it) }
                
                // Each line is prefixed with the nickname or species, matching the Name: text
                // shape that parseResponse's dialogue pattern expects.
                responses.add("$pokemonName: $smartResponse")
                
                // Record conversation
                ConversationMemory.recordMessage(pokemon.uuid, "player", playerMessage)
                // The player's message is recorded once per responder, so each responding
                // Pokemon's conversation memory holds its own copy.
                ConversationMemory.recordMessage(pokemon.uuid, pokemonName, smartResponse)
                MultiPokemonChatSystem.recordSpeaker(world.playerUuid, pokemon.uuid)
                
                // Learning vocabulary
                playerMessage.split(" ").forEach { word ->
                    if (word.length >= 3) {
                        // Here every word of 3 or more characters is learned in lowercase, with no
                        // upper limit. generateDialogue later adds its own 3-to-15-character
                        // learning for every Pokemon in the chat.
                        LearningSystem.learnVocabulary(pokemon.uuid, word.lowercase())
                    }
                }
                
                // Generate Pokemon-to-Pokemon reactions (other Pokemon react to the first response)
                if (index == 0 && chatDecision.pokemonInteractions.isNotEmpty()) {
                    chatDecision.pokemonInteractions.forEach { interaction ->
                        val reactorName = interaction.speaker.nickname ?: interaction.speaker.species
                        val reactorContext = buildContextForPokemon(world, interaction.speaker)
                        val reactionResponse = MultiPokemonChatSystem.generateInteractionResponse(
                            interaction, smartResponse, reactorContext
                        )
                        responses.add("$reactorName: $reactionResponse")
                        MultiPokemonChatSystem.recordSpeaker(world.playerUuid, interaction.speaker.uuid)
                    }
                }
            }
            
            // If nobody responded, the method does not stop: it continues into the danger and team
            // branches below with the same event type, so a chat can still produce lines.
            if (responses.isNotEmpty()) {
                return responses.joinToString("\n")
            }
        }
        
        if (advancedContext != null) {
            // REAGISCE A SITUAZIONI CRITICHE
            if (advancedContext.playerHealth < 8.0f) {
                // Below 8 health points, one Pokemon with friendship of at least 100 is picked at
                // random to voice concern. If no Pokemon reaches 100, or generateTrainerConcern
                // returns null, no line is added.
                if (pokemons.any { it.friendship >= 100 }) {
                    val protector = pokemons.filter { it.friendship >= 100 }.random()
                    val dangerResponse = SmartResponseGenerator.generateTrainerConcern(
                        advancedContext.playerHealth,
                        advancedContext.playerHunger,
                        world.playerName,
                        protector.friendship
                    )
                    dangerResponse?.let {
                        responses.add("${protector.nickname ?: protector.species}: $it")
                    }
                }
            }
            
            // Hostile-mob alerts fire only for events mapped to SPONTANEOUS, which includes every
            // unrecognised event type. The first key of nearbyMobs is used, so the mob chosen
            // depends on the map's iteration order.
            if (advancedContext.nearbyMobs.isNotEmpty() && embeddedEventType == com.bralerex.crzbrain.ai.embedded.EventType.SPONTANEOUS) {
                val nearestMob = advancedContext.nearbyMobs.keys.firstOrNull()
                if (nearestMob != null) {
                    // A Pokemon with a brave, bold, adamant or serious nature is preferred as the
                    // speaker; otherwise the first Pokemon speaks. The {trainer} placeholder in
                    // the template is replaced with the player name.
                    val alertPokemon = pokemons.firstOrNull { 
                        it.nature.lowercase() in listOf("brave", "bold", "adamant", "serious")
                    } ?: pokemons.first()
                    
                    val hostileResponse = AdvancedTemplates.getHostileMobResponse(nearestMob)
                    hostileResponse?.let {
                        responses.add("${alertPokemon.nickname ?: alertPokemon.species}: ${it.replace("{trainer}", world.playerName)}")
                    }
                }
            }
        }
        
        // Team branch: it needs at least two Pokemon and the pokemonInteractWithEachOther switch.
        // Each Pokemon becomes a PokemonInfo with its current mood, and the text from
        // generateMultiPokemonDialogue is added as one entry, which may itself hold several lines.
        if (pokemons.size > 1 && config.pokemonInteractWithEachOther) {
            val pokemonInfoList = pokemons.map { p ->
                val name = p.nickname ?: p.species
                val mood = MoodSystem.getMood(p.uuid)
                PokemonInfo(
                    pokemonId = p.uuid,
                    name = name,
                    species = p.species,
                    nature = p.nature,
                    types = p.types,
                    level = p.level,
                    friendship = p.friendship,
                    mood = mood?.currentMood,
                    currentHp = p.currentHp,
                    maxHp = p.maxHp
                )
            }
            
            val mainResponse = EmbeddedAIProvider.generateMultiPokemonDialogue(
                pokemonInfoList, 
                embeddedEventType, 
                context
            )
            responses.add(mainResponse)
            
            // In about 35% of calls, the first two Pokemon in the list get a relationship update
            // and an exchange; no other pair is picked here. A relationship dialogue gives two
            // lines, one per Pokemon. When it returns null, a single line from
            // generatePokemonInteraction is used if there is one.
            if (pokemons.size >= 2 && Random.nextFloat() < 0.35f) {
                val p1 = pokemons[0]
                val p2 = pokemons[1]
                
                PersonalityEngine.updateRelationship(p1.uuid, p2.uuid, "interaction")
                
                val p1Name = p1.nickname ?: p1.species
                val p2Name = p2.nickname ?: p2.species
                
                val relationDialogue = PersonalityEngine.generateRelationshipDialogue(
                    p1.uuid, p1Name, p1.nature,
                    p2.uuid, p2Name, p2.nature
                )
                
                if (relationDialogue != null) {
                    responses.add("${p1.nickname ?: p1.species}: ${relationDialogue.first}")
                    responses.add("${p2.nickname ?: p2.species}: ${relationDialogue.second}")
                } else {
                    val interaction = SmartResponseGenerator.generatePokemonInteraction(
                        p1.nickname ?: p1.species, p1.nature,
                        p2.nickname ?: p2.species, p2.nature
                    )
                    interaction?.let {
                        responses.add("${p1.nickname ?: p1.species}: $it")
                    }
                }
            }
            
            when (embeddedEventType) {
                com.bralerex.crzbrain.ai.embedded.EventType.BATTLE_WIN -> {
                    // After a win, traits are updated for every Pokemon, with true as the third
                    // argument when HP is below half of max by integer division (HP 24 of max 50
                    // qualifies, since 50/2 is 25). Relationships are updated for every ordered
                    // pair, so three Pokemon produce six battle_together calls.
                    pokemons.forEach { p ->
                        PersonalityEngine.updateTraitsAfterBattle(p.uuid, true, p.currentHp < p.maxHp / 2)
                        if (pokemons.size >= 2) {
                            pokemons.filter { it.uuid != p.uuid }.forEach { ally ->
                                PersonalityEngine.updateRelationship(p.uuid, ally.uuid, "battle_together")
                            }
                        }
                    }
                }
                com.bralerex.crzbrain.ai.embedded.EventType.BATTLE_LOSE -> {
                    // A loss updates traits for each Pokemon with false for both flags and changes
                    // no relationships.
                    pokemons.forEach { p ->
                        PersonalityEngine.updateTraitsAfterBattle(p.uuid, false, false)
                    }
                }
                else -> {}
            }
        } 
        else if (pokemons.isNotEmpty()) {
            // Single-Pokemon branch, used when the team branch is not taken. Only the first
            // Pokemon speaks, and the others are passed as nearbyPokemon triples of uuid, name and
            // nature.
            val pokemon = pokemons.first()
            val level = pokemon.level
            val healthStatus = getHealthStatus(pokemon)
            val friendshipLevel = getFriendshipLevel(pokemon)
            val mood = MoodSystem.getMood(pokemon.uuid)
            
            // copy keeps the other fields of the shared context and sets level, health, friendship
            // and mood again from this Pokemon, which is the same one the context was built from.
            val extendedContext = context.copy(
                level = level,
                healthStatus = healthStatus,
                friendshipLevel = friendshipLevel,
                mood = mood?.currentMood
            )
            
            val recentMemory = try {
                val pokemonName = pokemon.nickname ?: pokemon.species
                val memories = MemorySystem.getMemoriesForPrompt(pokemon.uuid, pokemonName)
                memories.lines().firstOrNull { it.isNotBlank() }?.take(50)
            } catch (e: Exception) { null }
            
            val pokemonName = pokemon.nickname ?: pokemon.species
            // The generated response then goes through applyEmotionalState with the same mood and
            // health status, so mood shapes both the generation and the final wording.
            var response = SmartResponseGenerator.generateUltraSmartResponse(
                pokemonName = pokemonName,
                speciesName = pokemon.species,
                nature = pokemon.nature,
                types = pokemon.types,
                event = embeddedEventType,
                context = extendedContext,
                pokemonId = pokemon.uuid,
                level = pokemon.level,
                isShiny = pokemon.isShiny,
                friendship = pokemon.friendship,
                currentHp = pokemon.currentHp,
                maxHp = pokemon.maxHp,
                playerMessage = playerMessage,
                trainerId = world.playerUuid,
                nearbyPokemon = pokemons.drop(1).map { Triple(it.uuid, it.nickname ?: it.species, it.nature) }
            )
            
            response = SmartResponseGenerator.applyEmotionalState(
                response, 
                extendedContext.mood, 
                extendedContext.healthStatus
            )
            
            responses.add("${pokemon.nickname ?: pokemon.species}: $response")
            
            when (embeddedEventType) {
                com.bralerex.crzbrain.ai.embedded.EventType.BATTLE_WIN -> {
                    PersonalityEngine.updateTraitsAfterBattle(pokemon.uuid, true, pokemon.currentHp < pokemon.maxHp / 2)
                }
                com.bralerex.crzbrain.ai.embedded.EventType.BATTLE_LOSE -> {
                    PersonalityEngine.updateTraitsAfterBattle(pokemon.uuid, false, false)
                }
                else -> {}
            }
        }
        
        // Danger-reaction lines come before the team or single-Pokemon lines, and all of them are
        // joined with newlines.
        return responses.joinToString("\n")
    }

    /**
     * Matching ignores case. Several raw events share one embedded type, such as damage and
     * fainted. Any event not listed, including chat, weather and time changes, becomes
     * SPONTANEOUS.
     */
    private fun mapEventTypeToEmbedded(eventType: String): EventType {
        return when (eventType.lowercase()) {
            "level_up" -> EventType.LEVEL_UP
            "battle_start", "battle_start_enhanced" -> EventType.BATTLE_START
            "damage", "fainted" -> EventType.DAMAGE_TAKEN
            "battle_lose" -> EventType.BATTLE_LOSE
            "battle_win" -> EventType.BATTLE_WIN
            "pokemon_interaction" -> EventType.INTERACTION
            "command_follow" -> EventType.COMMAND_FOLLOW
            "command_stay" -> EventType.COMMAND_STAY
            "command_attack" -> EventType.COMMAND_ATTACK
            "command_defend" -> EventType.COMMAND_DEFEND
            "heal" -> EventType.HEAL
            "greeting" -> EventType.GREETING
            "evolution" -> EventType.EVOLUTION
            "capture" -> EventType.CAPTURE
            "spontaneous" -> EventType.SPONTANEOUS
            else -> EventType.SPONTANEOUS
        }
    }
    
    /**
     * Reduces the world's time labels to four buckets. dawn and any unknown label count as
     * morning, so an empty string also gives morning.
     */
    private fun mapTimeOfDay(time: String): String {
        return when (time.lowercase()) {
            "morning", "sunrise" -> "morning"
            "noon", "day", "afternoon" -> "noon"
            "evening", "sunset", "dusk" -> "evening"
            "night", "midnight" -> "night"
            "dawn" -> "morning"
            else -> "morning"
        }
    }
    
    /**
     * Folds storm variants into thunder and snowfall variants into snow. Anything not recognised,
     * including an empty string, is treated as clear.
     */
    private fun mapWeather(weather: String): String {
        return when (weather.lowercase()) {
            "thunderstorm", "storm" -> "thunder"
            "thunder" -> "thunder"
            "rain", "rainy" -> "rain"
            "snow", "blizzard", "snowy" -> "snow"
            "clear", "sunny" -> "clear"
            else -> "clear"
        }
    }
    
    /**
     * Computes the HP percentage as a Double and truncates it: 30 of 100 gives medium, 11 of 100
     * gives low, and 76 of 100 gives full. Because the division is in Double, a maxHp of 0 does
     * not throw: 0 of 0 gives NaN, which toInt turns into 0, so the result is critical.
     */
    private fun getHealthStatus(pokemon: PokemonContext?): String {
        if (pokemon == null) return "full"
        val percent = (pokemon.currentHp.toDouble() / pokemon.maxHp.toDouble() * 100).toInt()
        return when {
            percent <= 10 -> "critical"
            percent <= 25 -> "low"
            percent <= 50 -> "medium"
            percent <= 75 -> "high"
            else -> "full"
        }
    }
    
    /**
     * Friendship bands with inclusive lower bounds: 220 and up is max, 150 to 219 high, 80 to 149
     * medium, 30 to 79 low, and below 30 none. A null Pokemon gives medium.
     */
    private fun getFriendshipLevel(pokemon: PokemonContext?): String {
        if (pokemon == null) return "medium"
        return when {
            pokemon.friendship >= 220 -> "max"
            pokemon.friendship >= 150 -> "high"
            pokemon.friendship >= 80 -> "medium"
            pokemon.friendship >= 30 -> "low"
            else -> "none"
        }
    }
    
    /**
     * Builds the system prompt from the configured base text, the language name and one profile
     * block per Pokemon in list order. Each block takes nature traits from the config, mood from
     * MoodSystem and memories from MemorySystem, so the prompt changes when those stores change
     * even if the Pokemon do not.
     */
    private fun buildSystemPrompt(pokemons: List<PokemonContext>): String {
        val config = ConfigManager.getConfig()
        val sb = StringBuilder()
        
        sb.appendLine(config.systemPromptBase)
        sb.appendLine()
        sb.appendLine("LANGUAGE: ${config.language}")
        sb.appendLine()
        
        sb.appendLine(Lang.t("=== PROFILI POKEMON ===", "=== POKEMON PROFILES ==="))
        for (pokemon in pokemons) {
            sb.appendLine()
            val name = pokemon.nickname ?: pokemon.species
            sb.appendLine("--- $name ---")
            sb.appendLine(Lang.t("Specie: ${pokemon.species}", "Species: ${pokemon.species}"))
            sb.appendLine(Lang.t("Livello: ${pokemon.level}", "Level: ${pokemon.level}"))
            sb.appendLine(Lang.t("Tipi: ${pokemon.types.joinToString(", ")}", "Types: ${pokemon.types.joinToString(", ")}"))
            
            if (pokemon.isShiny) {
                sb.appendLine(Lang.t("SHINY! (molto raro e speciale)", "SHINY! (very rare and special)"))
            }
            
            // The nature is looked up by lowercased key. A nature missing from naturePersonalities
            // drops the nature, traits, speech style and emotion lines entirely.
            val naturePersonality = config.naturePersonalities[pokemon.nature.lowercase()]
            if (naturePersonality != null) {
                sb.appendLine(Lang.t("Natura: ${pokemon.nature}", "Nature: ${pokemon.nature}"))
                sb.appendLine(Lang.t("Tratti: ${naturePersonality.traits.joinToString(", ")}", "Traits: ${naturePersonality.traits.joinToString(", ")}"))
                sb.appendLine(Lang.t("Stile di parlare: ${naturePersonality.speechStyle}", "Speech style: ${naturePersonality.speechStyle}"))
                sb.appendLine(Lang.t("Emozioni tipiche: ${naturePersonality.emotions.joinToString(", ")}", "Typical emotions: ${naturePersonality.emotions.joinToString(", ")}"))
            }
            
            // Integer percentage as in getHealthStatus, but with strict less-than bands that
            // differ from it. 24 gives the critical line, 49 injured, 74 slightly injured, and 75
            // or more adds no condition line.
            val healthPercent = (pokemon.currentHp.toDouble() / pokemon.maxHp.toDouble() * 100).toInt()
            sb.appendLine(Lang.t("Salute: $healthPercent%", "Health: $healthPercent%"))
            if (healthPercent < 25) {
                sb.appendLine(Lang.t("STATO CRITICO - molto debole e sofferente", "CRITICAL STATE - very weak and suffering"))
            } else if (healthPercent < 50) {
                sb.appendLine(Lang.t("Ferito - mostra disagio e stanchezza", "Injured - shows discomfort and fatigue"))
            } else if (healthPercent < 75) {
                sb.appendLine(Lang.t("Lievemente ferito", "Slightly injured"))
            }
            
            // These friendship bands (220, 180, 100, 50) differ from getFriendshipLevel's (220,
            // 150, 80, 30): 150 reads as Good here but as high there.
            if (pokemon.friendship >= 220) {
                sb.appendLine(Lang.t("Amicizia: MASSIMA - adora profondamente il suo allenatore", "Friendship: MAXIMUM - deeply adores their trainer"))
            } else if (pokemon.friendship >= 180) {
                sb.appendLine(Lang.t("Amicizia: Alta - molto affezionato", "Friendship: High - very attached"))
            } else if (pokemon.friendship >= 100) {
                sb.appendLine(Lang.t("Amicizia: Buona - si fida del suo allenatore", "Friendship: Good - trusts their trainer"))
            } else if (pokemon.friendship >= 50) {
                sb.appendLine(Lang.t("Amicizia: Media - sta imparando a fidarsi", "Friendship: Medium - learning to trust"))
            } else {
                sb.appendLine(Lang.t("Amicizia: Bassa - ancora diffidente o nuovo nel team", "Friendship: Low - still wary or new to the team"))
            }
            
            pokemon.status?.let {
                sb.appendLine(Lang.t("Stato alterato: $it", "Status condition: $it"))
            }
            
            pokemon.heldItem?.let {
                sb.appendLine(Lang.t("Oggetto: $it", "Held item: $it"))
            }
            
            pokemon.ability?.let {
                sb.appendLine(Lang.t("Abilita: $it", "Ability: $it"))
            }
            
            // Mood and memories are looked up by uuid each time the prompt is built. The memory
            // block and its heading are added only when getMemoriesForPrompt returns non-blank
            // text.
            val currentMoodDesc = MoodSystem.getMoodDescription(pokemon.uuid)
            sb.appendLine(Lang.t("Umore attuale: $currentMoodDesc", "Current mood: $currentMoodDesc"))
            
            val name2 = pokemon.nickname ?: pokemon.species
            val memories = MemorySystem.getMemoriesForPrompt(pokemon.uuid, name2)
            if (memories.isNotBlank()) {
                sb.appendLine()
                sb.appendLine(Lang.t("MEMORIE DI ${pokemon.nickname ?: pokemon.species}:", "MEMORIES OF ${pokemon.nickname ?: pokemon.species}:"))
                sb.appendLine(memories)
            }
        }
        
        return sb.toString()
    }
    
    /**
     * Builds the per-turn user message that goes into history. It holds the environment, optional
     * trainer status from advancedContext, the event line with event-specific instructions, and
     * the optional action list. History stores this text, not the raw chat message, so each stored
     * user turn carries a full snapshot of the world at that moment.
     */
    private fun buildContextPrompt(
        pokemons: List<PokemonContext>, 
        world: WorldContext, 
        eventType: String,
        playerMessage: String,
        advancedContext: com.bralerex.crzbrain.sensors.WorldContext? = null
    ): String {
        val config = ConfigManager.getConfig()
        val sb = StringBuilder()
        
        sb.appendLine(Lang.t("=== CONTESTO ATTUALE ===", "=== CURRENT CONTEXT ==="))
        sb.appendLine()
        
        sb.appendLine(Lang.t("AMBIENTE:", "ENVIRONMENT:"))
        sb.appendLine(Lang.t("- Bioma: ${world.biome}", "- Biome: ${world.biome}"))
        // Both the Italian and the English helper run for each line, because both strings are
        // built before Lang.t is called. Values a helper does not know pass through unchanged.
        sb.appendLine(Lang.t("- Meteo: ${translateWeather(world.weather)}", "- Weather: ${translateWeatherEN(world.weather)}"))
        sb.appendLine(Lang.t("- Ora: ${translateTime(world.timeOfDay)}", "- Time: ${translateTimeEN(world.timeOfDay)}"))
        sb.appendLine(Lang.t("- Dimensione: ${translateDimension(world.dimension)}", "- Dimension: ${translateDimensionEN(world.dimension)}"))
        sb.appendLine(Lang.t("- Temperatura: ${translateTemperature(world.temperature)}", "- Temperature: ${translateTemperatureEN(world.temperature)}"))
        
        if (world.isUnderground) {
            sb.appendLine(Lang.t("- Siete sottoterra/in una grotta", "- You are underground/in a cave"))
        }
        // Light below 7 adds the darkness line; 7 or more adds nothing.
        if (world.lightLevel < 7) {
            sb.appendLine(Lang.t("- E' molto buio!", "- It's very dark!"))
        }
        
        // At most five nearby entities are listed, in the order given.
        if (world.nearbyEntities.isNotEmpty()) {
            sb.appendLine(Lang.t("- Creature vicine: ${world.nearbyEntities.take(5).joinToString(", ")}", "- Nearby creatures: ${world.nearbyEntities.take(5).joinToString(", ")}"))
        }
        // The other-players line appears when the list holds more than one name, and the player's
        // own name is filtered out of it. If the player's name is not in the list, every name is
        // shown.
        if (world.nearbyPlayers.size > 1) {
            val others = world.nearbyPlayers.filter { it != world.playerName }.joinToString(", ")
            sb.appendLine(Lang.t("- Altri giocatori vicini: $others", "- Other nearby players: $others"))
        }
        
        // The trainer block needs both includeWorldContextInPrompt and a non-null advancedContext.
        // compactWorldContext drops the animals and inventory lines but keeps the threats.
        if (config.includeWorldContextInPrompt && advancedContext != null) {
            sb.appendLine()
            sb.appendLine(Lang.t("STATO TRAINER:", "TRAINER STATUS:"))
            
            // Health is a Float truncated to Int for display, so 9.5 shows as 9, while the
            // below-10 warning uses the value before truncation.
            sb.appendLine(Lang.t("- Salute: ${advancedContext.playerHealth.toInt()}/20", "- Health: ${advancedContext.playerHealth.toInt()}/20"))
            if (advancedContext.playerHealth < 10) {
                sb.appendLine(Lang.t("  ATTENZIONE: Trainer in pericolo!", "  WARNING: Trainer in danger!"))
            }
            sb.appendLine(Lang.t("- Fame: ${advancedContext.playerHunger}/20", "- Hunger: ${advancedContext.playerHunger}/20"))
            if (advancedContext.playerHunger < 6) {
                sb.appendLine(Lang.t("  Il trainer ha fame!", "  The trainer is hungry!"))
            }
            sb.appendLine(Lang.t("- Armatura: ${advancedContext.playerArmor}", "- Armor: ${advancedContext.playerArmor}"))
            
            if (advancedContext.isOnFire) {
                sb.appendLine(Lang.t("EMERGENZA: IL TRAINER E' IN FIAMME!", "EMERGENCY: THE TRAINER IS ON FIRE!"))
            }
            if (advancedContext.isInWater) {
                sb.appendLine(Lang.t("- Il trainer e' in acqua", "- The trainer is in water"))
            }
            
            if (advancedContext.nearbyMobs.isNotEmpty()) {
                sb.appendLine()
                sb.appendLine(Lang.t("MINACCE VICINE:", "NEARBY THREATS:"))
                // Each nearbyMobs entry prints as count x name, for example 3 x zombie.
                advancedContext.nearbyMobs.forEach { (mob, count) ->
                    sb.appendLine("- $count x $mob")
                }
            }
            
            if (advancedContext.nearbyAnimals.isNotEmpty() && !config.compactWorldContext) {
                sb.appendLine()
                sb.appendLine(Lang.t("Animali: ${advancedContext.nearbyAnimals.entries.joinToString(", ") { "${it.value}x ${it.key}" }}", "Animals: ${advancedContext.nearbyAnimals.entries.joinToString(", ") { "${it.value}x ${it.key}" }}"))
            }
            
            if (advancedContext.importantInventory.isNotEmpty() && !config.compactWorldContext) {
                sb.appendLine(Lang.t("Oggetti importanti: ${advancedContext.importantInventory.take(5).joinToString(", ")}", "Important items: ${advancedContext.importantInventory.take(5).joinToString(", ")}"))
            }
        }
        
        sb.appendLine()
        // translateEvent and translateEventEN know only some event names. For others, such as
        // battle_start_enhanced or fainted, they print the player message, or a generic label when
        // it is empty.
        sb.appendLine(Lang.t("EVENTO: ${translateEvent(eventType, playerMessage, world.playerName)}", "EVENT: ${translateEventEN(eventType, playerMessage, world.playerName)}"))
        
        sb.appendLine()
        sb.appendLine(Lang.t("ISTRUZIONI:", "INSTRUCTIONS:"))
        // Exact event names select fixed instructions. Other names fall through to the prefix
        // checks below, so weather_change_rain gives the weather line with rain and time_night
        // gives the time line with night.
        when (eventType) {
            "level_up" -> {
                sb.appendLine(Lang.t("- Un Pokemon e' salito di livello!", "- A Pokemon leveled up!"))
                sb.appendLine(Lang.t("- E' un momento importante, mostra crescita e orgoglio", "- It's an important moment, show growth and pride"))
            }
            "battle_start", "battle_start_enhanced" -> {
                sb.appendLine(Lang.t("- Una battaglia sta per iniziare!", "- A battle is about to begin!"))
                sb.appendLine(Lang.t("- Mostra eccitazione, tensione, determinazione o paura a seconda della natura", "- Show excitement, tension, determination or fear depending on nature"))
            }
            "damage", "fainted" -> {
                sb.appendLine(Lang.t("- Un Pokemon ha subito danno grave o e' svenuto!", "- A Pokemon took heavy damage or fainted!"))
                sb.appendLine(Lang.t("- Mostra dolore, preoccupazione degli altri, determinazione a rialzarsi", "- Show pain, concern from others, determination to get back up"))
            }
            "battle_lose" -> {
                sb.appendLine(Lang.t("- La battaglia e' stata persa...", "- The battle has been lost..."))
                sb.appendLine(Lang.t("- Mostra delusione, ma anche supporto reciproco tra Pokemon", "- Show disappointment, but also mutual support between Pokemon"))
            }
            "pokemon_switched_in" -> {
                sb.appendLine(Lang.t("- Un Pokemon e' appena entrato in battaglia!", "- A Pokemon just entered the battle!"))
                sb.appendLine(Lang.t("- Mostra determinazione, sfida, o ansia a seconda della natura", "- Show determination, defiance, or anxiety depending on nature"))
            }
            "chat" -> {
                sb.appendLine(Lang.t("- Il giocatore sta parlando con i suoi Pokemon", "- The player is talking to their Pokemon"))
                sb.appendLine(Lang.t("- Rispondi in modo naturale e coerente con le personalita", "- Respond naturally and consistently with the personalities"))
                sb.appendLine(Lang.t("- I Pokemon possono anche parlare tra loro commentando", "- Pokemon can also talk to each other, commenting"))
            }
            "heal" -> {
                sb.appendLine(Lang.t("- I Pokemon sono stati curati", "- The Pokemon have been healed"))
                sb.appendLine(Lang.t("- Mostra sollievo e gratitudine", "- Show relief and gratitude"))
            }
            "evolution" -> {
                sb.appendLine(Lang.t("- Un Pokemon si sta evolvendo!", "- A Pokemon is evolving!"))
                sb.appendLine(Lang.t("- Momento MOLTO importante e emozionante", "- VERY important and exciting moment"))
            }
            "capture" -> {
                sb.appendLine(Lang.t("- Un nuovo Pokemon e' stato catturato!", "- A new Pokemon has been caught!"))
                sb.appendLine(Lang.t("- I Pokemon del team reagiscono al nuovo arrivato", "- The team's Pokemon react to the newcomer"))
                sb.appendLine(Lang.t("- Il nuovo Pokemon potrebbe essere confuso o spaventato", "- The new Pokemon might be confused or scared"))
            }
            "spontaneous" -> {
                sb.appendLine(Lang.t("- I Pokemon stanno esplorando con l'allenatore", "- The Pokemon are exploring with their trainer"))
                sb.appendLine(Lang.t("- Commenta l'ambiente, interagisci con gli altri Pokemon", "- Comment on the environment, interact with other Pokemon"))
                sb.appendLine(Lang.t("- Sii creativo: fai osservazioni, scherzi, o mostra la personalita", "- Be creative: make observations, jokes, or show personality"))
            }
            "battle_win" -> {
                sb.appendLine(Lang.t("- La battaglia e' stata vinta!", "- The battle has been won!"))
                sb.appendLine(Lang.t("- Festeggia, mostra orgoglio, sollievo o stanchezza", "- Celebrate, show pride, relief or fatigue"))
            }
            else -> {
                when {
                    eventType.startsWith("weather_change_") -> {
                        val weather = eventType.removePrefix("weather_change_")
                        sb.appendLine(Lang.t("- Il meteo e' cambiato: $weather", "- The weather has changed: $weather"))
                        sb.appendLine(Lang.t("- I Pokemon reagiscono al cambiamento meteorologico", "- The Pokemon react to the weather change"))
                    }
                    eventType.startsWith("time_") -> {
                        val time = eventType.removePrefix("time_")
                        sb.appendLine(Lang.t("- E' arrivato il momento del $time", "- It's now $time"))
                        sb.appendLine(Lang.t("- I Pokemon reagiscono al cambio di orario", "- The Pokemon react to the time change"))
                    }
                    eventType == "biome_change" -> {
                        sb.appendLine(Lang.t("- Siete arrivati in un nuovo bioma!", "- You've arrived in a new biome!"))
                        sb.appendLine(Lang.t("- I Pokemon esplorano e commentano il nuovo ambiente", "- The Pokemon explore and comment on the new environment"))
                    }
                    else -> {
                        sb.appendLine(Lang.t("- Interazione generica, rispondi in modo appropriato", "- Generic interaction, respond appropriately"))
                    }
                }
            }
        }
        
        // Lists the action names the model may use. parseResponse extracts actions from bracketed
        // [AZIONE:name:action] tags in the reply, each with an optional third value.
        if (config.enablePokemonActions) {
            sb.appendLine()
            sb.appendLine(Lang.t("AZIONI DISPONIBILI (opzionali, aggiungi solo se appropriato):", "AVAILABLE ACTIONS (optional, add only if appropriate):"))
            sb.appendLine(Lang.t("- sit: il Pokemon si siede", "- sit: the Pokemon sits down"))
            sb.appendLine(Lang.t("- follow: segue da vicino l'allenatore", "- follow: follows the trainer closely"))
            sb.appendLine(Lang.t("- stay: rimane fermo", "- stay: stays put"))
            sb.appendLine(Lang.t("- attack: attacca un nemico vicino", "- attack: attacks a nearby enemy"))
            sb.appendLine(Lang.t("- defend: si mette in difesa", "- defend: takes a defensive stance"))
            sb.appendLine(Lang.t("- dance: balla felice", "- dance: dances happily"))
            sb.appendLine(Lang.t("- sleep: si addormenta", "- sleep: falls asleep"))
            sb.appendLine(Lang.t("- eat: cerca cibo", "- eat: looks for food"))
            sb.appendLine(Lang.t("- play: gioca con un altro Pokemon", "- play: plays with another Pokemon"))
            sb.appendLine(Lang.t("- protect: protegge il trainer", "- protect: protects the trainer"))
            sb.appendLine(Lang.t("- explore: va a esplorare i dintorni", "- explore: goes to explore the surroundings"))
        }
        
        return sb.toString()
    }
    
    /**
     * Italian labels for known weather values, matched case-sensitively. Any other value, such as
     * thunder or Rain, is printed unchanged.
     */
    private fun translateWeather(weather: String): String = when (weather) {
        "clear" -> "sereno"
        "rain" -> "piove"
        "thunderstorm" -> "temporale con fulmini"
        "snow" -> "nevica"
        else -> weather
    }
    
    /**
     * Case-sensitive like the weather helper; values such as noon or evening are printed
     * unchanged.
     */
    private fun translateTime(time: String): String = when (time) {
        "day" -> "giorno (piena luce)"
        "night" -> "notte (buio, stelle visibili)"
        "sunset" -> "tramonto (cielo arancione)"
        "dawn" -> "alba (primi raggi di sole)"
        "morning" -> "mattina (il sole sta sorgendo)"
        else -> time
    }
    
    /**
     * Only the bare ids overworld, the_nether and the_end are recognised. Anything else, including
     * a namespaced id, is printed unchanged.
     */
    private fun translateDimension(dimension: String): String = when (dimension) {
        "overworld" -> "mondo normale"
        "the_nether" -> "Nether (inferno, molto caldo e pericoloso)"
        "the_end" -> "End (dimensione aliena e misteriosa)"
        else -> dimension
    }
    
    private fun translateTemperature(temp: String): String = when (temp) {
        "hot" -> "caldo"
        "cold" -> "freddo"
        "moderate" -> "temperatura piacevole"
        else -> temp
    }
    
    /**
     * The chat entry quotes the player's message verbatim inside double quotes.
     */
    private fun translateEvent(eventType: String, playerMessage: String, playerName: String): String = when (eventType) {
        "chat" -> "$playerName dice: \"$playerMessage\""
        "level_up" -> "Un Pokemon e' salito di livello!"
        "battle_start" -> "Inizia una battaglia Pokemon!"
        "damage" -> "Un Pokemon del team ha subito danno!"
        "battle_win" -> "Il team ha VINTO la battaglia!"
        "battle_lose" -> "Il team ha perso la battaglia..."
        "evolution" -> "Un Pokemon si sta EVOLVENDO!"
        "heal" -> "I Pokemon sono stati curati al Centro Pokemon"
        "capture" -> "Un nuovo Pokemon e' stato catturato e si unisce al team!"
        "spontaneous" -> "Momento tranquillo durante l'esplorazione"
        else -> if (playerMessage.isEmpty()) "Interazione generica" else playerMessage
    }
    
    private fun translateWeatherEN(weather: String): String = when (weather) {
        "clear" -> "clear skies"
        "rain" -> "raining"
        "thunderstorm" -> "thunderstorm with lightning"
        "snow" -> "snowing"
        else -> weather
    }
    
    private fun translateTimeEN(time: String): String = when (time) {
        "day" -> "daytime (full light)"
        "night" -> "night (dark, stars visible)"
        "sunset" -> "sunset (orange sky)"
        "dawn" -> "dawn (first rays of sun)"
        "morning" -> "morning (the sun is rising)"
        else -> time
    }
    
    private fun translateDimensionEN(dimension: String): String = when (dimension) {
        "overworld" -> "Overworld (normal world)"
        "the_nether" -> "Nether (hellish, very hot and dangerous)"
        "the_end" -> "The End (alien and mysterious dimension)"
        else -> dimension
    }
    
    /**
     * Mirrors translateTemperature. hot and cold map to themselves, so only moderate is reworded.
     */
    private fun translateTemperatureEN(temp: String): String = when (temp) {
        "hot" -> "hot"
        "cold" -> "cold"
        "moderate" -> "pleasant temperature"
        else -> temp
    }
    
    /**
     * English counterpart of translateEvent, with the same keys and the same pass-through of the
     * player message for unknown events.
     */
    private fun translateEventEN(eventType: String, playerMessage: String, playerName: String): String = when (eventType) {
        "chat" -> "$playerName says: \"$playerMessage\""
        "level_up" -> "A Pokemon leveled up!"
        "battle_start" -> "A Pokemon battle begins!"
        "damage" -> "A team Pokemon took damage!"
        "battle_win" -> "The team WON the battle!"
        "battle_lose" -> "The team lost the battle..."
        "evolution" -> "A Pokemon is EVOLVING!"
        "heal" -> "The Pokemon were healed at the Pokemon Center"
        "capture" -> "A new Pokemon was caught and joins the team!"
        "spontaneous" -> "Quiet moment during exploration"
        else -> if (playerMessage.isEmpty()) "Generic interaction" else playerMessage
    }
    
    /**
     * Saves memories and learning for events that have a fixed memory text: level_up, damage,
     * battle_lose, battle_win, heal, evolution and capture. For any other event, such as chat,
     * memoryEvent is null and the whole body is skipped, so no memories, learning or associations
     * are recorded.
     */
    private fun saveInteractionMemories(
        pokemons: List<PokemonContext>,
        eventType: String,
        playerMessage: String,
        world: WorldContext
    ) {
        // Salva memorie base per tutti i Pokemon
        val memoryEvent = when (eventType) {
            "level_up" -> Lang.t("E' diventato piu' forte salendo di livello", "Got stronger by leveling up")
            "battle_start" -> null
            "damage" -> Lang.t("Ha subito dei danni in battaglia", "Took damage in battle")
            "battle_lose" -> Lang.t("Ha perso una battaglia, ma non si arrende", "Lost a battle, but doesn't give up")
            "battle_win" -> Lang.t("Ha vinto una battaglia insieme al team", "Won a battle together with the team")
            "heal" -> Lang.t("E' stato curato e si sente meglio", "Was healed and feels better")
            "evolution" -> Lang.t("Si e' evoluto in una nuova forma!", "Evolved into a new form!")
            "capture" -> Lang.t("Ha accolto un nuovo compagno nel team", "Welcomed a new companion to the team")
            else -> null
        }
        
        if (memoryEvent != null) {
            // Each Pokemon in the list gets its own memory, emotion and learning entries, all
            // tagged with a context string of biome and time of day, for example forest, night.
            pokemons.forEach { pokemon ->
                val emotion = when (eventType) {
                    "level_up" -> MemoryEmotion.EXCITED
                    "battle_win" -> MemoryEmotion.PROUD
                    "battle_lose" -> MemoryEmotion.SAD
                    "heal" -> MemoryEmotion.HAPPY
                    "evolution" -> MemoryEmotion.SURPRISED
                    "damage" -> MemoryEmotion.SCARED
                    else -> null
                }
                
                // Evolution and capture are stored as core memories, and the other events as
                // short-term ones. capture has no emotion mapping, so its memory is saved with a
                // null emotion.
                if (eventType in listOf("evolution", "capture")) {
                    MemorySystem.addCoreMemory(
                        pokemon.uuid,
                        pokemon.nickname ?: pokemon.species,
                        memoryEvent,
                        emotion,
                        context = world.biome + ", " + world.timeOfDay
                    )
                } else {
                    MemorySystem.addShortTermMemory(
                        pokemon.uuid,
                        pokemon.nickname ?: pokemon.species,
                        memoryEvent,
                        emotion,
                        context = world.biome + ", " + world.timeOfDay
                    )
                }
                
                // ============ MEMORIE SPECIALI ============
                when (eventType) {
                    "battle_start" -> {
                        MemoryEnhanced.recordFirstMemory(pokemon.uuid, "first_battle", Lang.t("Prima battaglia!", "First battle!"))
                    }
                    "battle_win" -> {
                        MemoryEnhanced.recordFirstMemory(pokemon.uuid, "first_victory", Lang.t("Prima vittoria!", "First victory!"))
                        // An epic victory needs HP below a third of max by integer division. With
                        // maxHp 90 the bound is 30, so 29 qualifies and 30 does not.
                        if (pokemon.currentHp < pokemon.maxHp / 3) {
                            MemoryEnhanced.recordEpicBattle(pokemon.uuid, Lang.t("Avversario", "Opponent"), "victory", true, 5)
                        }
                        // The battle state is updated and then reset in the same step, so the win
                        // is registered before CombatIntelligence clears that Pokemon's state.
                        CombatIntelligence.updateBattleState(pokemon.uuid, 100)
                        CombatIntelligence.resetBattleState(pokemon.uuid)
                    }
                    "battle_lose" -> {
                        MemoryEnhanced.recordFirstMemory(pokemon.uuid, "first_defeat", Lang.t("Prima sconfitta...", "First defeat..."))
                        // The fourth argument is whether the Pokemon still has HP left after the
                        // defeat.
                        MemoryEnhanced.recordEpicBattle(pokemon.uuid, Lang.t("Avversario", "Opponent"), "defeat", pokemon.currentHp > 0, 5)
                        CombatIntelligence.resetBattleState(pokemon.uuid)
                    }
                    "capture" -> {
                        MemoryEnhanced.recordFirstMemory(pokemon.uuid, "first_word", Lang.t("Sono stato catturato!", "I was caught!"))
                        MemoryEnhanced.recordPlaceMemory(pokemon.uuid, world.biome, "capture", "happy", Lang.t("Catturato da ${world.playerName}", "Caught by ${world.playerName}"))
                        MemoryEnhanced.recordAnniversary(pokemon.uuid, "capture", pokemon.nickname ?: pokemon.species)
                    }
                    "evolution" -> {
                        MemoryEnhanced.recordPlaceMemory(pokemon.uuid, world.biome, "evolution", "proud", Lang.t("Evoluto in ${pokemon.species}", "Evolved into ${pokemon.species}"))
                        MemoryEnhanced.recordAnniversary(pokemon.uuid, "evolution", pokemon.nickname ?: pokemon.species)
                    }
                    "damage" -> {
                        // Near-death needs HP above 0 and at most a tenth of max by integer
                        // division. With maxHp 55 the bound is 5, so HP 5 records it and HP 0 does
                        // not.
                        if (pokemon.currentHp <= pokemon.maxHp / 10 && pokemon.currentHp > 0) {
                            MemoryEnhanced.recordPlaceMemory(pokemon.uuid, world.biome, "near_death", "scared")
                            MemoryEnhanced.recordTrauma(pokemon.uuid, "near_death", 5)
                        }
                        CombatIntelligence.updateBattleState(pokemon.uuid, 0, 50)
                    }
                }
                
                // ========== APPRENDIMENTO INTERNO ==========
                // Impari da ogni esperienza anche senza discorrere
                when (eventType) {
                    "battle_win" -> {
                        // Battle learning passes an empty opponent list and the Pokemon's own
                        // moves. The boolean after the moves is below half HP for a win, and HP
                        // above 0 for a loss.
                        LearningSystem.learnFromBattle(
                            pokemon.uuid, pokemon.nickname ?: pokemon.species,
                            Lang.t("Avversario", "Opponent"), emptyList(), true,
                            pokemon.moves, pokemon.currentHp < pokemon.maxHp / 2, 5
                        )
                        LearningSystem.learnKnowledge(pokemon.uuid, "victory_${world.biome}", 
                            Lang.t("Ho vinto una battaglia in ${world.biome}", "I won a battle in ${world.biome}"), "battle")
                    }
                    "battle_lose" -> {
                        LearningSystem.learnFromBattle(
                            pokemon.uuid, pokemon.nickname ?: pokemon.species,
                            Lang.t("Avversario", "Opponent"), emptyList(), false,
                            pokemon.moves, pokemon.currentHp > 0, 5
                        )
                        LearningSystem.learnKnowledge(pokemon.uuid, "defeat_lesson", 
                            Lang.t("Devo allenarmi di piu'", "I need to train more"), "battle")
                    }
                    "heal" -> {
                        LearningSystem.learnKnowledge(pokemon.uuid, "healing", 
                            Lang.t("${world.playerName} si prende cura di me", "${world.playerName} takes care of me"), "care")
                        LearningSystem.learnTrainerBehavior(world.playerUuid, "care_style", "heals_when_needed")
                    }
                    "level_up" -> {
                        // The level is part of the key, so each level reached is stored as
                        // separate knowledge, for example growth_25.
                        LearningSystem.learnKnowledge(pokemon.uuid, "growth_${pokemon.level}", 
                            Lang.t("Sono diventato piu' forte al livello ${pokemon.level}", "I got stronger at level ${pokemon.level}"), "experience")
                    }
                    "evolution" -> {
                        LearningSystem.learnKnowledge(pokemon.uuid, "evolution", 
                            Lang.t("Mi sono evoluto in ${pokemon.species}!", "I evolved into ${pokemon.species}!"), "milestone")
                    }
                }
                
                // Impara associazioni luogo-evento
                LearningSystem.learnAssociation(pokemon.uuid, world.biome, eventType)
                
                // Impara dal trainer
                LearningSystem.learnTrainerBehavior(world.playerUuid, "activity", eventType)
            }
            
            // Memorie per il team (amicizie)
            if (pokemons.size > 1 && eventType == "battle_win") {
                // After a team win, companion memories are written for every ordered pair. Two
                // Pokemon produce two entries, A about B and B about A, and three produce six.
                pokemons.forEach { p1 ->
                    pokemons.filter { it.uuid != p1.uuid }.forEach { p2 ->
                        MemoryEnhanced.recordCompanionMemory(p1.uuid, p2.uuid, p2.nickname ?: p2.species, "battle_together")
                    }
                }
            }
        }
    }
    
    /**
     * Turns the reply text into dialogue pairs and action triples in two independent passes over
     * the whole text. Dialogue comes from lines shaped Name: text, where the name holds no colon
     * or square bracket; the pattern is multiline, and .+ stays on one line. Action tags are
     * removed from the dialogue text but collected separately, so "Pikachu: Let's go!
     * [AZIONE:Pikachu:follow]" gives the pair (Pikachu, Let's go!) and the action (Pikachu,
     * follow, empty value).
     */
    private fun parseResponse(response: String): DialogueResponse {
        val dialogues = mutableListOf<Pair<String, String>>()
        val actions = mutableListOf<Triple<String, String, String>>()
        
        for (match in dialoguePattern.findAll(response)) {
            val name = match.groupValues[1].trim()
            var text = match.groupValues[2].trim()
            
            // A line that holds only a tag after the name, such as "Eevee: [AZIONE:Eevee:sit]", is
            // empty after removal and adds no dialogue, but its action is still collected below.
            text = text.replace(actionPattern, "").trim()
            
            // Any line with text before its first colon counts as dialogue, so a line like Note:
            // text is read as a speaker named Note. Lines with no colon are dropped.
            if (name.isNotBlank() && text.isNotBlank() && !name.startsWith("[")) {
                dialogues.add(Pair(name, text))
            }
        }
        
        val actionMatches = actionPattern.findAll(response)
        for (match in actionMatches) {
            val pokemonName = match.groupValues[1].trim()
            val actionType = match.groupValues[2].trim()
            // In Kotlin's groupValues, an optional group that did not match is an empty string,
            // not null, so two-field tags get an empty value.
            val value = match.groupValues.getOrNull(3)?.trim() ?: ""
            actions.add(Triple(pokemonName, actionType, value))
        }
        
        return DialogueResponse(dialogues, actions)
    }
    
    /**
     * Removes only the history. The player's timestamp in lastRequestTime stays, so the next call
     * can still be refused by the cooldown.
     */
    fun clearHistory(playerUuid: String) {
        conversationHistory.remove(playerUuid)
    }
    
    /**
     * Clears history for all players and leaves cooldowns, Gemini counters and Claude state as
     * they are.
     */
    fun clearAllHistory() {
        conversationHistory.clear()
    }
    
    /**
     * Returns the requests counted today, the nominal daily quota of 20, and the seconds left on
     * the 429 block (0 if none). Because the day check runs first, a status read after local
     * midnight already shows the reset count.
     */
    fun getGeminiRateLimitStatus(): Triple<Int, Int, Long> {
        checkAndResetDailyCounter()
        val waitTime = if (rateLimitedUntil > System.currentTimeMillis()) {
            (rateLimitedUntil - System.currentTimeMillis()) / 1000
        } else {
            0L
        }
        return Triple(dailyRequestCount, GEMINI_FREE_DAILY_LIMIT, waitTime)
    }
    
    /**
     * rateLimitSeconds is computed before canMakeClaudeRequest runs. The map entries are evaluated
     * in order, so available is decided first and may clear claudeCreditsExhausted or reset
     * claudeConsecutiveErrors before the later entries read them; it also logs as a normal request
     * check would.
     */
    fun getClaudeStatus(): Map<String, Any> {
        val rateLimitSeconds = if (claudeRateLimitedUntil > System.currentTimeMillis()) {
            (claudeRateLimitedUntil - System.currentTimeMillis()) / 1000
        } else 0L
        
        return mapOf(
            "available" to canMakeClaudeRequest(),
            "creditsExhausted" to claudeCreditsExhausted,
            "rateLimitedSeconds" to rateLimitSeconds,
            "consecutiveErrors" to claudeConsecutiveErrors,
            "maxErrors" to CLAUDE_MAX_CONSECUTIVE_ERRORS
        )
    }
    
    /**
     * Clears all three Claude gates, so the next request reaches the API if a key is set.
     * claudeCreditsExhaustedTime keeps its value.
     */
    fun resetClaudeStatus() {
        claudeCreditsExhausted = false
        claudeConsecutiveErrors = 0
        claudeRateLimitedUntil = 0
        println("[CRZbrain] Stato Claude resettato. Prossima richiesta usera' Claude.")
    }
    
    /**
     * Unlike initRotators, this replaces every rotator unconditionally, so rotation restarts from
     * the config's keys and models; modelRotator becomes null when no fallbacks are configured.
     * Gemini's daily counter and deadline are not touched.
     */
    fun reinitializeFromConfig() {
        val config = ConfigManager.getConfig()
        
        geminiKeyRotator = ApiKeyRotator(config.gemmaApiKey)
        claudeKeyRotator = ApiKeyRotator(config.claudeApiKey)
        openaiKeyRotator = ApiKeyRotator(config.openaiApiKey)
        
        if (config.fallbackModels.isNotEmpty()) {
            val allModels = listOf(getActiveModel()) + config.fallbackModels
            modelRotator = ModelRotator(allModels)
        } else {
            modelRotator = null
        }
        
        resetClaudeStatus()
        
        println("[CRZbrain] Rotatori e stati reinizializzati dalla configurazione")
    }
    
    // ==================== STATO PROVIDER ====================
    
    fun getProviderStatusDescription(): String {
        val config = ConfigManager.getConfig()
        val provider = config.aiProvider.lowercase()
        val sb = StringBuilder()
        
        sb.appendLine("===================================")
        sb.appendLine(Lang.t("       STATO PROVIDER AI CRZbrain", "       AI PROVIDER STATUS CRZbrain"))
        sb.appendLine("===================================")
        sb.appendLine()
        
        sb.appendLine(Lang.t("Provider attivo: ${provider.uppercase()}", "Active provider: ${provider.uppercase()}"))
        sb.appendLine()
        
        when (provider) {
            "claude" -> {
                // Calling getClaudeStatus runs canMakeClaudeRequest, so viewing the status can
                // clear an expired credits flag or reset the error count, and it prints the same
                // log lines as a request check.
                val status = getClaudeStatus()
                val apiKey = config.claudeApiKey
                val hasKey = apiKey.isNotBlank() && apiKey != "YOUR_ANTHROPIC_API_KEY"
                // Only the last eight characters of the key are shown after a fixed prefix (Gemini
                // shows the last six). The prefix is printed whatever the key actually starts
                // with.
                val keyDisplay = if (hasKey) "sk-..." + apiKey.takeLast(8) else Lang.t("NON CONFIGURATA", "NOT CONFIGURED")
                
                sb.appendLine("--- CLAUDE ---")
                sb.appendLine(Lang.t("| Modello: ${config.claudeModel}", "| Model: ${config.claudeModel}"))
                sb.appendLine("| API Key: $keyDisplay")
                sb.appendLine("|")
                
                // These casts rely on getClaudeStatus storing a Boolean, a Long and an Int under
                // these keys. If those types changed there, this code would throw
                // ClassCastException.
                val available = status["available"] as Boolean
                if (available) {
                    sb.appendLine(Lang.t("| Stato: DISPONIBILE", "| Status: AVAILABLE"))
                } else {
                    sb.appendLine(Lang.t("| Stato: NON DISPONIBILE", "| Status: NOT AVAILABLE"))
                    if (status["creditsExhausted"] as Boolean) {
                        sb.appendLine(Lang.t("|   - Crediti esauriti", "|   - Credits exhausted"))
                        sb.appendLine(Lang.t("|   - Ricarica: console.anthropic.com", "|   - Recharge: console.anthropic.com"))
                    }
                    val rateLimitSec = status["rateLimitedSeconds"] as Long
                    if (rateLimitSec > 0) {
                        sb.appendLine("| Rate limit: ${rateLimitSec}s")
                    }
                    val errors = status["consecutiveErrors"] as Int
                    if (errors > 0) {
                        sb.appendLine(Lang.t("|   - Errori: $errors/${status["maxErrors"]}", "|   - Errors: $errors/${status["maxErrors"]}"))
                    }
                }
                sb.appendLine("--------------")
            }
            "openai" -> {
                val apiKey = config.openaiApiKey
                val hasKey = apiKey.isNotBlank() && apiKey != "YOUR_OPENAI_API_KEY"
                val keyDisplay = if (hasKey) "sk-..." + apiKey.takeLast(8) else Lang.t("NON CONFIGURATA", "NOT CONFIGURED")
                
                sb.appendLine("--- OPENAI ---")
                sb.appendLine(Lang.t("| Modello: ${config.openaiModel}", "| Model: ${config.openaiModel}"))
                sb.appendLine("| API Key: $keyDisplay")
                // The OpenAI status reflects only whether a key is configured, since there is no
                // local rate or error state for this provider.
                sb.appendLine(Lang.t("| Stato: ${if (hasKey) "CONFIGURATO" else "NON CONFIGURATO"}", "| Status: ${if (hasKey) "CONFIGURED" else "NOT CONFIGURED"}"))
                sb.appendLine("--------------")
            }
            "gemma" -> {
                val status = getGeminiRateLimitStatus()
                val apiKey = config.gemmaApiKey
                val hasKey = apiKey.isNotBlank() && apiKey != "YOUR_GOOGLE_API_KEY"
                val keyDisplay = if (hasKey) "AIza..." + apiKey.takeLast(6) else Lang.t("NON CONFIGURATA", "NOT CONFIGURED")
                
                sb.appendLine("--- GEMINI ---")
                sb.appendLine(Lang.t("| Modello: ${config.gemmaModel}", "| Model: ${config.gemmaModel}"))
                sb.appendLine("| API Key: $keyDisplay")
                sb.appendLine("|")
                sb.appendLine(Lang.t("| Richieste oggi: ${status.first}/${status.second}", "| Requests today: ${status.first}/${status.second}"))
                // Remaining is the nominal 20 minus today's count, taken after the day check in
                // getGeminiRateLimitStatus.
                val remaining = status.second - status.first
                sb.appendLine(Lang.t("| Rimanenti: $remaining", "| Remaining: $remaining"))
                if (status.third > 0) {
                    sb.appendLine("| Rate limit: ${status.third}s")
                }
                sb.appendLine("--------------")
            }
            "embedded" -> {
                sb.appendLine(Lang.t("--- IA INTERNA CRZbrain ---", "--- CRZbrain INTERNAL AI ---"))
                sb.appendLine(Lang.t("| Stato: ATTIVA", "| Status: ACTIVE"))
                sb.appendLine(Lang.t("| Offline: SI", "| Offline: YES"))
                sb.appendLine(Lang.t("| Costo: ZERO", "| Cost: ZERO"))
                sb.appendLine("|")
                sb.appendLine(Lang.t("| Nessuna API esterna richiesta", "| No external API required"))
                sb.appendLine("--------------")
            }
            else -> {
                sb.appendLine("Provider: $provider")
            }
        }
        
        // The fallback note is shown for any provider other than embedded, including unknown
        // names, which matches generateDialogue's rule that any non-embedded provider falls back
        // on a blank reply.
        if (provider != "embedded") {
            sb.appendLine()
            sb.appendLine(Lang.t("Fallback automatico: IA Interna CRZbrain", "Automatic fallback: CRZbrain Internal AI"))
        }
        
        sb.appendLine()
        sb.appendLine("===================================")
        
        return sb.toString()
    }
    
    /**
     * Bundles the provider, model, Claude and Gemini state, learning stats and selected config
     * values into one map. The Gemini part reads dailyRequestCount and rateLimitedUntil directly,
     * without the day check that getGeminiRateLimitStatus runs, and rateLimitedUntil is an
     * epoch-millisecond time rather than seconds remaining.
     */
    fun getDetailedAIStats(): Map<String, Any> {
        val config = ConfigManager.getConfig()
        val learningStats = ExternalAILearning.getStats()
        
        // The getClaudeStatus call inside this map has the same side effects as a Claude
        // availability check.
        return mapOf(
            "provider" to config.aiProvider,
            "model" to getActiveModel(),
            "claudeStatus" to getClaudeStatus(),
            "geminiStatus" to mapOf(
                "requestsToday" to dailyRequestCount,
                "dailyLimit" to GEMINI_FREE_DAILY_LIMIT,
                "remaining" to (GEMINI_FREE_DAILY_LIMIT - dailyRequestCount),
                "rateLimitedUntil" to rateLimitedUntil
            ),
            "learning" to learningStats,
            "externalKnowledge" to mapOf(
                "enabled" to config.enableExternalKnowledge,
                "externalAI" to config.enableExternalAI,
                "provider" to config.externalAIProvider
            ),
            "config" to mapOf(
                "temperature" to config.temperature,
                "maxTokens" to config.maxTokens,
                "cooldownSeconds" to config.cooldownSeconds,
                "maxHistory" to config.maxHistoryMessages
            )
        )
    }

    /**
     * Constructor arguments are passed by position, so they must follow ResponseContext's
     * parameter order. Time and weather are normalised through mapTimeOfDay and mapWeather, and
     * health, friendship and mood come from the given Pokemon.
     */
    private fun buildContextForPokemon(world: WorldContext, pokemon: PokemonContext): ResponseContext {
        return ResponseContext(
            world.playerName,
            null,
            pokemon.level,
            null,
            mapTimeOfDay(world.timeOfDay),
            mapWeather(world.weather),
            world.biome,
            getHealthStatus(pokemon),
            getFriendshipLevel(pokemon),
            MoodSystem.getMood(pokemon.uuid)?.currentMood,
            null,
            InteractionType.NONE,
            emptyList()
        )
    }
}
