package com.bralerex.crzbrain.ai

import com.bralerex.crzbrain.ModHarness
import com.bralerex.crzbrain.ai.external.KnowledgeEnhancedResponder
import com.bralerex.crzbrain.ai.learning.ExternalAILearning
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import standin.ExternalServices

/**
 * The AI providers and PokeAPI against the stand-in services: /pk talk answered by claude, openai and gemma over
 * HTTP, with key and model rotation, rate limits and the embedded AI when a provider fails; PokeAPI
 * data for the species. Each test sets its provider by rewriting config/CRZbrain.json and
 * /CRZbrain reload.
 */
class AIProvidersTest {
    companion object {
        private lateinit var services: ExternalServices
        private lateinit var mod: ModHarness

        /**
         * The data file is looked up under basedir, or two folders up when that property is unset.
         */
        private fun standIn() = ExternalServices(0, dataFile = File(System.getProperty("basedir", "../.."), ExternalServices.DATA_PATH))

        @BeforeAll @JvmStatic
        fun start() {
            services = standIn().start()
            // base() reads services.baseUrl, so the services must be running before the harness
            // writes its first config.
            mod = ModHarness(base())
        }

        @AfterAll @JvmStatic
        fun stop() = services.stop()

        private fun base(): Map<String, Any> = mapOf(
            "cooldownSeconds" to 0,
            "claudeApiUrl" to "${services.baseUrl}/v1/messages",
            "openaiApiUrl" to "${services.baseUrl}/v1/chat/completions",
            "gemmaApiUrl" to "${services.baseUrl}/v1beta/models",
            "pokeApiUrl" to "${services.baseUrl}/api/v2",
            "wikipediaApiUrl" to "${services.baseUrl}/wikipedia/{lang}"
        )

        private fun configure(vararg settings: Pair<String, Any>) {
            // In base() + settings the right-hand pairs replace keys already in base(), so a test
            // can override a URL from base(), as the Claude failure test does.
            File("config/CRZbrain.json").writeText(Gson().toJson(base() + settings))
            mod.line("/CRZbrain reload")
            // This is cleared after the reload, so only requests made by the test's own talks are
            // recorded.
            services.requests.clear()
        }

        private fun talk(text: String): List<String> = mod.received(mod.line("/pk talk $text"))

        /** What the models were asked (the answers also preload PokeAPI data). */
        private fun modelRequests() = services.requests.filter { !it.path.startsWith("/api/v2") }

        private fun answeredByAPokemon(said: List<String>) =
            assertTrue(said.any { it.startsWith("[Sparky] ") || it.startsWith("[Charmander] ") }, said.toString())
    }

    @Test
    fun claudeAnswersAndRotatesPastABadKey() {
        configure("aiProvider" to "claude", "claudeApiKey" to "wrong-key,standin-key-1")
        answeredByAPokemon(talk("ciao"))
        val said = talk("andiamo")

        // Two talks give only two model requests. The 401 on the wrong key is not retried within
        // the first talk, and the second talk already goes to the next key.
        assertEquals(listOf("wrong-key" to 401, "standin-key-1" to 200), modelRequests().map { it.key to it.status })
        val ok = modelRequests()[1]
        assertEquals("/v1/messages", ok.path)
        assertEquals("2023-06-01", ok.headers["anthropic-version"])
        val body = JsonParser.parseString(ok.body).asJsonObject
        assertEquals("claude-sonnet-4-20250514", body["model"].asString)
        assertTrue(body["system"].asString.contains("--- Sparky ---"))
        assertFalse(body["system"].asString.contains("Oggetto:"), "an empty hand is no held item")
        assertTrue("[Sparky] (claude-sonnet-4-20250514) Ash dice: \"andiamo\"" in said, said.toString())
    }

    @Test
    fun openaiAnswers() {
        configure("aiProvider" to "openai", "openaiApiKey" to "standin-key-2")
        val said = talk("ciao")

        val req = modelRequests().single()
        assertEquals("/v1/chat/completions" to 200, req.path to req.status)
        assertEquals("Bearer standin-key-2", req.headers["authorization"])
        // The system prompt travels as the first entry of messages, whereas Claude gets it as a
        // separate system field.
        val messages = JsonParser.parseString(req.body).asJsonObject.getAsJsonArray("messages")
        assertEquals("system", messages[0].asJsonObject["role"].asString)
        assertTrue("[Charmander] (gpt-4o-mini) Ash dice: \"ciao\"" in said, said.toString())
    }

    @Test
    fun gemmaRotatesModelOn404AndKeepsItsDailyLimit() {
        configure("aiProvider" to "gemma", "gemmaApiKey" to "standin-key-1",
            "gemmaModel" to "gemma-gone", "fallbackModels" to listOf("gemma-2-9b-it"))
        answeredByAPokemon(talk("ciao"))
        val said = talk("andiamo")

        // The 404 on gemma-gone moves on to the fallback model without repeating the request
        // within that talk, so two talks give two requests.
        assertEquals(listOf("/v1beta/models/gemma-gone:generateContent" to 404, "/v1beta/models/gemma-2-9b-it:generateContent" to 200),
            modelRequests().map { it.path to it.status })
        // Gemma's key goes in the query string, not in a header.
        assertTrue(modelRequests().all { it.query == "key=standin-key-1" })
        assertTrue("[Sparky] (gemma-2-9b-it) Ash dice: \"andiamo\"" in said, said.toString())

        // 18 answers a day (20 less a margin of 2): the 19th is not asked, the embedded AI answers
        repeat(17) { talk("ancora") }
        // The count is 1 from the second talk plus 17 repeats, giving 18, which reaches the daily
        // limit.
        assertEquals(18, modelRequests().count { it.status == 200 })
        services.requests.clear()
        val out = mod.line("/pk talk basta")
        // The nineteenth talk makes no model request at all, because the limit is checked before
        // asking.
        assertTrue(modelRequests().isEmpty())
        assertTrue(out.contains("Limite giornaliero Gemini raggiunto"), out)
        answeredByAPokemon(mod.received(out))
    }

    @Test
    fun claudeFailuresFallBackToTheEmbeddedAI() {
        // A service that was started and stopped at once gives a base URL where nothing answers,
        // so every request to it fails.
        val stopped = standIn().start().also { it.stop() }
        configure("aiProvider" to "claude", "claudeApiKey" to "standin-key-1", "claudeApiUrl" to "${stopped.baseUrl}/v1/messages")
        val out = mod.line("/pk talk ciao")
        assertTrue(out.contains("FALLBACK: CLAUDE -> IA INTERNA"), out)
        answeredByAPokemon(mod.received(out))

        // Three errors in a row: Claude is not asked again for a while, the embedded AI answers
        configure("aiProvider" to "claude", "claudeApiKey" to "wrong-key")
        repeat(3) { talk("ciao") }
        val blocked = mod.line("/pk talk ciao")
        // Four talks produce only three recorded requests. The fourth talk is blocked before it
        // reaches the service.
        assertEquals(listOf(401, 401, 401), modelRequests().map { it.status })
        assertTrue(blocked.contains("Troppi errori Claude consecutivi"), blocked)
        answeredByAPokemon(mod.received(blocked))
    }

    @Test
    fun openaiAndGemmaUnreachableFallBackToTheEmbeddedAI() {
        val stopped = standIn().start().also { it.stop() }
        for (provider in listOf("openai", "gemma")) {
            // Each provider is pointed at the stopped service, so its request fails whatever path
            // it appends to /v1.
            configure("aiProvider" to provider, "${provider}ApiKey" to "standin-key-1", "${provider}ApiUrl" to "${stopped.baseUrl}/v1")
            val out = mod.line("/pk talk ciao")
            assertTrue(out.contains("FALLBACK: ${provider.uppercase()} -> IA INTERNA"), out)
            answeredByAPokemon(mod.received(out))
        }
    }

    @Test
    fun pokeApiTellsWhatTheSpeciesIs() {
        configure("aiProvider" to "embedded")
        // Charmander is recalled only for this test and sent out again in finally, so later tests
        // still find it out of the ball.
        mod.line("@recall Charmander")
        try {
            talk("ciao") // the answer preloads the species from PokeAPI
            // The preload finishes in the background. The loop polls every 20 ms, for up to 5
            // seconds, until Pikachu's data is there before the second talk.
            val deadline = System.currentTimeMillis() + 5000
            while (KnowledgeEnhancedResponder.getPokemonData("Pikachu") == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            val said = talk("chi sei?")
            assertTrue(said.any { it.startsWith("[Sparky] ") && it.contains("pokemon topo") }, said.toString())
        } finally {
            mod.line("@sendout Charmander")
        }
    }

    @Test
    fun externalAIIsAskedAndLearnedFrom() {
        // The embedded AI still gives the answer, Claude is asked as an external source, and its
        // reply is counted as one learned answer.
        configure("aiProvider" to "embedded", "enableExternalAI" to true, "externalAIProvider" to "claude", "claudeApiKey" to "standin-key-1")
        mod.line("@recall Charmander")
        try {
            // This is read before talking, so the check below expects exactly one more learned
            // answer.
            val learned = ExternalAILearning.getStats()["totalLearned"] as Int
            val said = talk("ciao")
            val asked = modelRequests().single { it.path == "/v1/messages" }
            assertTrue(JsonParser.parseString(asked.body).asJsonObject["system"].asString.contains("Sono un Pikachu con natura"))
            // The {lang} placeholder from base() is filled with it for this request.
            assertTrue(services.requests.any { it.path.startsWith("/wikipedia/it/page/summary/Pikachu") }, services.requests.toString())
            assertTrue(said.any { it.startsWith("[Sparky] ") && it.contains("(claude-3-haiku-20240307) ciao") }, said.toString())
            assertEquals(learned + 1, ExternalAILearning.getStats()["totalLearned"])
        } finally {
            // The config is rewritten without the external AI settings, because the shared harness
            // carries its config into later tests.
            configure("aiProvider" to "embedded")
            mod.line("@sendout Charmander")
        }
    }
}
