/*
 * Looks up species data from PokeAPI, page summaries from Wikipedia and short in-character replies
 * from an Anthropic or OpenAI chat endpoint, and returns each result through a CompletableFuture
 * that a coroutine completes. Each public entry point first checks an in-memory cache, then
 * launches a coroutine that calls a private suspend worker. That worker builds URLs from
 * ConfigManager.config, goes through httpGet or httpPost, and parses the JSON with Gson.
 * Exceptions are caught at every level and surface as a null or empty result, never as a thrown
 * error. Species and Wikipedia entries share one expiry map, keyed with "pokemon_" and "wiki_"
 * prefixes, which cleanupCache walks.
 */
package com.bralerex.crzbrain.ai.external

import com.bralerex.crzbrain.config.ConfigManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * External Knowledge System - PokeAPI + Wikipedia + External LLMs
 *
 * Provides:
 * - PokeAPI data (species info, abilities, evolution chains)
 * - Wikipedia knowledge (page summaries, Italian by default)
 * - External LLM fallback (Anthropic Claude, OpenAI)
 */
object ExternalKnowledgeSystem {

    /**
     * Used only to turn strings into escaped JSON literals inside the hand-built LLM request
     * bodies.
     */
    private val gson = Gson()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings or the scope;
     * Dispatchers.IO suits the blocking HttpURLConnection calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Cache for API responses
    private val pokemonDataCache = ConcurrentHashMap<String, PokemonExternalData>()
    /**
     * Keyed by "wiki_<language>_<query>", the same string used as its key in cacheExpiry.
     */
    private val generalKnowledgeCache = ConcurrentHashMap<String, String>()
    /**
     * Expiry times in epoch milliseconds for both caches. Species keys carry a "pokemon_" prefix
     * that pokemonDataCache keys lack. A missing entry reads as 0, so it counts as expired.
     */
    private val cacheExpiry = ConcurrentHashMap<String, Long>()
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private const val CACHE_DURATION_MS = 3600000L // 1 hour

    // ==================== DATA CLASSES ====================

    data class PokemonExternalData(
        val name: String,
        val flavorText: String,           // Pokedex description
        val habitat: String?,
        val genera: String,               // "Lizard Pokemon"
        val evolvesFrom: String?,
        val evolvesTo: List<String>,
        val abilities: List<String>,
        val eggGroups: List<String>,
        val captureRate: Int,
        val baseHappiness: Int,
        val growthRate: String,
        val color: String,
        val shape: String,
        val isLegendary: Boolean,
        val isMythical: Boolean,
        val funFacts: List<String>
    )

    // API keys
    var openAiApiKey: String? = null
    /**
     * askExternalAI uses this key ahead of openAiApiKey whenever it is non-null and non-empty.
     */
    var anthropicApiKey: String? = null
    /**
     * While false, askExternalAI returns an already-completed null future without reading either
     * key.
     */
    var useExternalAI: Boolean = false

    // ==================== POKEAPI ====================

    /**
     * Fetch complete Pokemon data from PokeAPI
     */
    fun fetchPokemonData(speciesName: String): CompletableFuture<PokemonExternalData?> {
        // "Mr Mime" becomes "mr-mime". The normalized form is both the URL segment and the cache
        // key.
        val normalizedName = speciesName.lowercase().replace(" ", "-")

        // Check cache
        pokemonDataCache[normalizedName]?.let { cached ->
            if (System.currentTimeMillis() < (cacheExpiry["pokemon_$normalizedName"] ?: 0)) {
                // An expired entry is not returned. It stays in the map until cleanupCache runs or
                // a successful refetch overwrites it.
                return CompletableFuture.completedFuture(cached)
            }
        }

        val future = CompletableFuture<PokemonExternalData?>()

        // The caller gets the future at once; the network work runs on an IO thread.
        scope.launch {
            try {
                val data = fetchPokemonDataInternal(normalizedName)
                // Null results are not cached, so a failed lookup is tried again on the next call.
                if (data != null) {
                    pokemonDataCache[normalizedName] = data
                    cacheExpiry["pokemon_$normalizedName"] = System.currentTimeMillis() + CACHE_DURATION_MS
                }
                future.complete(data)
            } catch (e: Exception) {
                // Completes the future with null rather than leaving it pending if anything in the
                // block throws.
                future.complete(null)
            }
        }

        return future
    }

    /**
     * Makes up to three requests: species, evolution chain and pokemon. Only a failed species
     * request, or an exception while reading species fields, makes the whole result null.
     */
    private suspend fun fetchPokemonDataInternal(name: String): PokemonExternalData? = withContext(Dispatchers.IO) {
        try {
            // Fetch species data
            val speciesUrl = "${ConfigManager.config.pokeApiUrl}/pokemon-species/$name"
            // A network error or any status other than 200 on the species request ends the lookup
            // with null.
            val speciesJson = httpGet(speciesUrl) ?: return@withContext null
            val species = JsonParser.parseString(speciesJson).asJsonObject

            // Extract data
            val flavorTexts = species.getAsJsonArray("flavor_text_entries")
            // Prefers the Italian entry and falls back to the first English one. For [en "A", it
            // "B"] the result is "B"; for [en "A", en "C"] it is "A", because the isEmpty check
            // blocks later overwrites. With neither language the text stays "". Newlines and form
            // feeds become spaces.
            var flavorText = ""
            for (entry in flavorTexts) {
                val obj = entry.asJsonObject
                val lang = obj.getAsJsonObject("language").get("name").asString
                if (lang == "it") {
                    flavorText = obj.get("flavor_text").asString
                        .replace("\n", " ")
                        .replace("\u000c", " ")
                    break
                }
                if (lang == "en" && flavorText.isEmpty()) {
                    flavorText = obj.get("flavor_text").asString
                        .replace("\n", " ")
                        .replace("\u000c", " ")
                }
            }

            // Get genera (Italian preferred)
            val generaArray = species.getAsJsonArray("genera")
            // Same Italian-first, English-fallback rule as the flavor text; stays "" if neither
            // language is present.
            var genera = ""
            for (entry in generaArray) {
                val obj = entry.asJsonObject
                val lang = obj.getAsJsonObject("language").get("name").asString
                if (lang == "it") {
                    genera = obj.get("genus").asString
                    break
                }
                if (lang == "en" && genera.isEmpty()) {
                    genera = obj.get("genus").asString
                }
            }

            // get() returns JsonNull when the key holds JSON null and Kotlin null when the key is
            // absent; both end up as null.
            val habitat = species.get("habitat")?.let {
                if (!it.isJsonNull) it.asJsonObject.get("name").asString else null
            }
            val evolvesFrom = species.get("evolves_from_species")?.let {
                if (!it.isJsonNull) it.asJsonObject.get("name").asString else null
            }

            // Fetch evolution chain for evolves_to
            val evolutionChainUrl = species.getAsJsonObject("evolution_chain").get("url").asString
            // A failed chain request or parse yields an empty list and does not fail the species
            // lookup.
            val evolvesTo = fetchEvolutionsTo(evolutionChainUrl, name)

            // Remaining species details
            val eggGroups = species.getAsJsonArray("egg_groups").map {
                it.asJsonObject.get("name").asString
            }
            // capture_rate, growth_rate, color, is_legendary and is_mythical are read without null
            // checks. If one of them is missing, the exception reaches the outer catch and the
            // whole result becomes null.
            val captureRate = species.get("capture_rate").asInt
            // Falls back to 50 both when the key is absent and when it holds JSON null.
            val baseHappiness = species.get("base_happiness")?.let {
                if (!it.isJsonNull) it.asInt else 50
            } ?: 50
            val growthRate = species.getAsJsonObject("growth_rate").get("name").asString
            val color = species.getAsJsonObject("color").get("name").asString
            // Falls back to "unknown" for an absent or null shape.
            val shape = species.get("shape")?.let {
                if (!it.isJsonNull) it.asJsonObject.get("name").asString else "unknown"
            } ?: "unknown"
            val isLegendary = species.get("is_legendary").asBoolean
            val isMythical = species.get("is_mythical").asBoolean

            // Fetch actual Pokemon for abilities
            val pokemonUrl = "${ConfigManager.config.pokeApiUrl}/pokemon/$name"
            // Unlike the species request, a failure here only leaves abilities empty.
            val pokemonJson = httpGet(pokemonUrl)
            val abilities = if (pokemonJson != null) {
                val pokemon = JsonParser.parseString(pokemonJson).asJsonObject
                pokemon.getAsJsonArray("abilities").map {
                    it.asJsonObject.getAsJsonObject("ability").get("name").asString
                }
            } else listOf()

            // Generate fun facts
            val funFacts = generateFunFacts(name, genera, habitat, isLegendary, isMythical, captureRate, eggGroups, color, evolvesFrom, evolvesTo)

            // fetchPokemonData caches this object under the normalized name.
            PokemonExternalData(
                name = name,
                flavorText = flavorText,
                habitat = habitat,
                genera = genera,
                evolvesFrom = evolvesFrom,
                evolvesTo = evolvesTo,
                abilities = abilities,
                eggGroups = eggGroups,
                captureRate = captureRate,
                baseHappiness = baseHappiness,
                growthRate = growthRate,
                color = color,
                shape = shape,
                isLegendary = isLegendary,
                isMythical = isMythical,
                funFacts = funFacts
            )
        } catch (e: Exception) {
            // Malformed JSON, a wrong field type or a missing required field all end here.
            null
        }
    }

    /**
     * chainUrl is the absolute URL taken from the species response, not built from the configured
     * base.
     */
    private suspend fun fetchEvolutionsTo(chainUrl: String, currentName: String): List<String> = withContext(Dispatchers.IO) {
        try {
            val json = httpGet(chainUrl) ?: return@withContext emptyList()
            val chain = JsonParser.parseString(json).asJsonObject.getAsJsonObject("chain")

            // Find current pokemon in chain and get evolutions
            findEvolutionsAfter(chain, currentName)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Depth-first search over the chain tree, where each node has a species and an evolves_to
     * array of child nodes. For the chain bulbasaur → ivysaur → venusaur and target "ivysaur", the
     * root does not match, the recursion matches the ivysaur node, and the result is ["venusaur"].
     * Names must equal the normalized name exactly.
     */
    private fun findEvolutionsAfter(chain: JsonObject, targetName: String): List<String> {
        val speciesName = chain.getAsJsonObject("species").get("name").asString
        val evolvesTo = chain.getAsJsonArray("evolves_to")

        if (speciesName == targetName) {
            return evolvesTo.map { it.asJsonObject.getAsJsonObject("species").get("name").asString }
        }

        for (evolution in evolvesTo) {
            val result = findEvolutionsAfter(evolution.asJsonObject, targetName)
            // An empty result from a branch counts as "not found there", so the search moves on to
            // the next sibling.
            if (result.isNotEmpty()) return result
        }

        return listOf()
    }

    /**
     * Builds first-person Italian sentences in a fixed order: legendary, mythical, habitat,
     * capture difficulty, previous form, next forms, egg groups. Any fact can be absent, so the
     * list may be empty.
     */
    private fun generateFunFacts(
        name: String,
        genera: String,
        habitat: String?,
        isLegendary: Boolean,
        isMythical: Boolean,
        captureRate: Int,
        eggGroups: List<String>,
        color: String,
        evolvesFrom: String?,
        evolvesTo: List<String>
    ): List<String> {
        val facts = mutableListOf<String>()

        if (isLegendary) facts.add("Sono un Pokemon leggendario, uno dei più rari al mondo!")
        if (isMythical) facts.add("Sono un Pokemon misterioso, avvolto nel mistero e nelle leggende.")

        habitat?.let {
            // Known PokeAPI habitat names map to Italian phrases; any other name is inserted raw
            // after "in".
            val habitatIt = when (it) {
                "forest" -> "nelle foreste"
                "grassland" -> "nelle praterie"
                "mountain" -> "sulle montagne"
                "sea" -> "nel mare"
                "cave" -> "nelle grotte"
                "rare" -> "in luoghi molto rari"
                "urban" -> "nelle città"
                "rough-terrain" -> "in terreni impervi"
                "waters-edge" -> "vicino all'acqua"
                else -> "in $it"
            }
            facts.add("In natura mi trovo spesso $habitatIt.")
        }

        // Below 45 adds the "hard" fact and above 200 the "easy" one. Values from 45 to 200
        // inclusive add neither; for example, 45 adds nothing and 255 adds "easy".
        if (captureRate < 45) facts.add("Sono molto difficile da catturare! Solo i migliori allenatori ci riescono.")
        else if (captureRate > 200) facts.add("Sono abbastanza facile da incontrare e catturare.")

        // Evolution facts
        evolvesFrom?.let { facts.add("Mi sono evoluto da $it, e ho molti bei ricordi di quel periodo.") }
        // One target gives a single sentence; several are joined with ", ", e.g. "vaporeon,
        // jolteon, flareon".
        if (evolvesTo.isNotEmpty()) {
            if (evolvesTo.size == 1) facts.add("Un giorno potrei evolvermi in ${evolvesTo[0]}!")
            else facts.add("Ho diverse possibili evoluzioni: ${evolvesTo.joinToString(", ")}.")
        }

        // Both checks test the PokeAPI egg-group names, and both facts can apply at once.
        if (eggGroups.contains("ditto")) facts.add("Posso riprodurmi con quasi tutti i Pokemon!")
        if (eggGroups.contains("undiscovered")) facts.add("Non posso avere uova... sono speciale in questo senso.")

        return facts
    }

    // ==================== WIKIPEDIA ====================

    /**
     * Search Wikipedia for general knowledge
     */
    fun searchWikipedia(query: String, language: String = "it"): CompletableFuture<String?> {
        // The raw query is part of the key, so "Roma" and "roma" are cached separately.
        val cacheKey = "wiki_${language}_$query"

        // Check cache
        generalKnowledgeCache[cacheKey]?.let { cached ->
            if (System.currentTimeMillis() < (cacheExpiry[cacheKey] ?: 0)) {
                return CompletableFuture.completedFuture(cached)
            }
        }

        val future = CompletableFuture<String?>()

        // Same launch-and-complete pattern as fetchPokemonData; null results are not cached.
        scope.launch {
            try {
                val result = searchWikipediaInternal(query, language)
                if (result != null) {
                    generalKnowledgeCache[cacheKey] = result
                    cacheExpiry[cacheKey] = System.currentTimeMillis() + CACHE_DURATION_MS
                }
                future.complete(result)
            } catch (e: Exception) {
                future.complete(null)
            }
        }

        return future
    }

    private suspend fun searchWikipediaInternal(query: String, language: String): String? = withContext(Dispatchers.IO) {
        try {
            // URLEncoder encodes spaces as "+" (form encoding), so they are turned into "%20" for
            // the path segment.
            val encodedQuery = URLEncoder.encode(query, "UTF-8").replace("+", "%20")
            // The configured base URL holds a "{lang}" placeholder, replaced by the language code
            // before "/page/summary/<title>" is appended.
            val url = "${ConfigManager.config.wikipediaApiUrl.replace("{lang}", language)}/page/summary/$encodedQuery"
            val json = httpGet(url) ?: return@withContext null

            val response = JsonParser.parseString(json).asJsonObject
            // Only the plain-text "extract" field is returned; a response without it gives null.
            if (response.has("extract")) {
                response.get("extract").asString
            } else null
        } catch (e: Exception) {
            null
        }
    }

    // ==================== EXTERNAL LLM ====================

    /**
     * Ask external LLM for a response
     * Priority: Claude (Anthropic) > OpenAI > null
     */
    fun askExternalAI(
        prompt: String,
        pokemonPersonality: String,
        maxTokens: Int = 150
    ): CompletableFuture<String?> {
        // Checked once per call; changing the flag later does not affect requests already
        // launched.
        if (!useExternalAI) {
            return CompletableFuture.completedFuture(null)
        }

        val future = CompletableFuture<String?>()

        scope.launch {
            try {
                // Only one provider is tried. If an Anthropic key is set and that request returns
                // null, OpenAI is not consulted.
                val result = when {
                    !anthropicApiKey.isNullOrEmpty() -> askClaude(prompt, pokemonPersonality, maxTokens)
                    !openAiApiKey.isNullOrEmpty() -> askOpenAI(prompt, pokemonPersonality, maxTokens)
                    else -> null
                }
                future.complete(result)
            } catch (e: Exception) {
                future.complete(null)
            }
        }

        return future
    }

    /**
     * Sends the personality as the system prompt, asking for brief in-character Italian replies,
     * and returns the text of the first content block.
     */
    private suspend fun askClaude(prompt: String, personality: String, maxTokens: Int): String? = withContext(Dispatchers.IO) {
        try {
            // The key is read again because it is a mutable public var; if it was cleared after
            // the check in askExternalAI, this returns null.
            val apiKey = anthropicApiKey ?: return@withContext null

            // Text values are JSON-encoded so quotes and newlines cannot break the request
            val requestBody = """
                {
                    "model": "claude-3-haiku-20240307",
                    "max_tokens": $maxTokens,
                    "system": ${gson.toJson("Sei un Pokemon con questa personalità: $personality. Rispondi in modo breve e in character come Pokemon. Rispondi in italiano.")},
                    "messages": [
                        {"role": "user", "content": ${gson.toJson(prompt)}}
                    ]
                }
            """.trimIndent()

            // The API key goes in x-api-key, and the protocol version header is required on every
            // request.
            val headers = mapOf(
                "x-api-key" to apiKey,
                "anthropic-version" to "2023-06-01",
                "content-type" to "application/json"
            )

            val response = httpPost(ConfigManager.config.claudeApiUrl, requestBody, headers)
                ?: return@withContext null

            val json = JsonParser.parseString(response).asJsonObject
            val content = json.getAsJsonArray("content")
            // Only the first content block's text is used; an empty array gives null.
            if (content.size() > 0) {
                content[0].asJsonObject.get("text").asString
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same prompt as askClaude, but the system text goes in as the first chat message, and the
     * reply is read from choices[0].message.content.
     */
    private suspend fun askOpenAI(prompt: String, personality: String, maxTokens: Int): String? = withContext(Dispatchers.IO) {
        try {
            val apiKey = openAiApiKey ?: return@withContext null

            // Text values are JSON-encoded so quotes and newlines cannot break the request
            val requestBody = """
                {
                    "model": "gpt-3.5-turbo",
                    "max_tokens": $maxTokens,
                    "messages": [
                        {"role": "system", "content": ${gson.toJson("Sei un Pokemon con questa personalità: $personality. Rispondi in modo breve e in character come Pokemon. Rispondi in italiano.")}},
                        {"role": "user", "content": ${gson.toJson(prompt)}}
                    ]
                }
            """.trimIndent()

            // The key is sent as a Bearer token in the Authorization header.
            val headers = mapOf(
                "Authorization" to "Bearer $apiKey",
                "Content-Type" to "application/json"
            )

            val response = httpPost(ConfigManager.config.openaiApiUrl, requestBody, headers)
                ?: return@withContext null

            val json = JsonParser.parseString(response).asJsonObject
            val choices = json.getAsJsonArray("choices")
            // An empty choices array gives null; a missing message or content field throws and is
            // caught, which also gives null.
            if (choices.size() > 0) {
                choices[0].asJsonObject.getAsJsonObject("message").get("content").asString
            } else null
        } catch (e: Exception) {
            null
        }
    }

    // ==================== HTTP HELPERS ====================

    private fun httpGet(urlString: String): String? {
        // Uses 5-second connect and read timeouts. Only status 200 returns the body; any other
        // status, timeout or I/O error returns null.
        return try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            // A fixed User-Agent is sent with every GET.
            connection.setRequestProperty("User-Agent", "CRZbrain-Pokemon-AI/1.0")

            if (connection.responseCode == 200) {
                connection.inputStream.bufferedReader().use { it.readText() }
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The read timeout is longer than in httpGet (30 s vs 5 s) to give LLM replies time to arrive.
     * Headers are set before the output stream is opened, because request properties cannot be
     * changed once the connection is made.
     */
    private fun httpPost(urlString: String, body: String, headers: Map<String, String>): String? {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.readTimeout = 30000

            headers.forEach { (key, value) ->
                connection.setRequestProperty(key, value)
            }

            // Closing the writer closes the request stream, which must happen before responseCode
            // is read. Kotlin's bufferedWriter encodes the body as UTF-8 by default.
            connection.outputStream.bufferedWriter().use { it.write(body) }

            if (connection.responseCode == 200) {
                connection.inputStream.bufferedReader().use { it.readText() }
            } else null
        } catch (e: Exception) {
            null
        }
    }

    // ==================== CACHE MANAGEMENT ====================

    fun cleanupCache() {
        // One timestamp is used for the whole sweep, so every key is judged against the same
        // instant.
        val now = System.currentTimeMillis()
        // filter returns a new map, so iterating its keys is not disturbed by the removals below.
        // For example, "pokemon_mr-mime" removes "mr-mime" from pokemonDataCache, and
        // "wiki_it_Roma" removes the same key from generalKnowledgeCache.
        val expiredKeys = cacheExpiry.filter { it.value < now }.keys
        expiredKeys.forEach { key ->
            cacheExpiry.remove(key)
            if (key.startsWith("pokemon_")) {
                pokemonDataCache.remove(key.removePrefix("pokemon_"))
            } else if (key.startsWith("wiki_")) {
                generalKnowledgeCache.remove(key)
            }
        }
    }

    /**
     * Cancels the scope together with any coroutines still running in it.
     */
    fun shutdown() {
        scope.cancel()
    }
}
