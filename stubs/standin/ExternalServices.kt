// Stand-in for the external servers that the mod calls, which can't be reached here: the Anthropic
// messages API, OpenAI chat completions, Google Gemini generateContent, PokeAPI and Wikipedia page
// summaries. One small HTTP server on loopback (127.0.0.1), not the real services.
//
// Start:  java -cp <classes>:<gson jar>:<kotlin-stdlib jar> standin.ExternalServicesKt
//             [--port 8787] [--keys k1,k2] [--models m1,m2] [--data stubs/standin/external-data.json]
// Defaults: port 8787; keys standin-key-1,standin-key-2; models = the config's default models plus
// the two that ExternalKnowledgeSystem names (claude-sonnet-4-20250514, claude-3-haiku-20240307,
// gpt-4o-mini, gpt-3.5-turbo, gemma-2-9b-it); data from stubs/standin/external-data.json under the
// working folder, else from the classpath resource standin/external-data.json.
//
// Routes (matched on the end of the path, so any prefix in the configured URL works):
//   POST .../messages                   Anthropic: key in x-api-key; answer content[0].text
//   POST .../chat/completions           OpenAI: key in "Authorization: Bearer"; choices[0].message.content
//   POST .../models/{model}:generateContent?key=K   Gemini: candidates[0].content.parts[0].text
//   GET  .../pokemon-species/{name}, .../pokemon/{name}, .../evolution-chain/{id}/   PokeAPI
//   GET  .../{lang}/page/summary/{title}   Wikipedia REST summary (extract)
// A model can't be rebuilt: the answer is one "Name: text" line per Pokemon named in the prompt
// ("--- Name ---" profile lines, or "Sono un Name con natura"), made from the model name and the
// prompt's EVENTO/EVENT line. A key that the server wasn't started with gets 401 and an unknown model
// gets 404 (both in the config's keyRotationTriggers / modelRotationTriggers), so rotation runs.
// PokeAPI and Wikipedia answers hold only the fields that ExternalKnowledgeSystem reads; 404 for the
// rest. Every request is kept in [ExternalServices.requests].
//
// Config lines to use it (config/CRZbrain.json):
//   "claudeApiUrl": "http://127.0.0.1:8787/v1/messages",
//   "openaiApiUrl": "http://127.0.0.1:8787/v1/chat/completions",
//   "gemmaApiUrl": "http://127.0.0.1:8787/v1beta/models",
//   "pokeApiUrl": "http://127.0.0.1:8787/api/v2",
//   "wikipediaApiUrl": "http://127.0.0.1:8787/wikipedia/{lang}",
//   and the keys, e.g. "claudeApiKey": "standin-key-1,standin-key-2"
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Port 0 binds a free port; [port] then holds the one bound after [start]. */
class ExternalServices(
    port: Int = DEFAULT_PORT,
    val keys: List<String> = DEFAULT_KEYS,
    val models: List<String> = DEFAULT_MODELS,
    dataFile: File? = null
) {
    /** One request as received, with the status it was answered with. */
    data class Received(
        val method: String,
        val path: String,
        val query: String?,
        val headers: Map<String, String>,
        val key: String?,
        val body: String,
        val status: Int
    )

    var port: Int = port
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val requests: MutableList<Received> = CopyOnWriteArrayList()

    private val gson = GsonBuilder().serializeNulls().create()
    private val data: JsonObject = loadData(dataFile)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): ExternalServices {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        executor = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.start()
        server = s
        port = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private class Reply(val status: Int, val body: String, val key: String? = null)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val query = ex.requestURI.rawQuery
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = try {
            route(ex, path, query, body)
        } catch (e: Exception) {
            Reply(400, gson.toJson(mapOf("error" to (e.message ?: e.toString()))))
        }
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        requests.add(Received(ex.requestMethod, path, query, headers, reply.key, body, reply.status))
        println("[standin] ${ex.requestMethod} $path -> ${reply.status}")
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun route(ex: HttpExchange, path: String, query: String?, body: String): Reply {
        val post = ex.requestMethod == "POST"
        val get = ex.requestMethod == "GET"
        return when {
            post && path.endsWith("/messages") -> anthropic(ex, body)
            post && path.endsWith("/chat/completions") -> openai(ex, body)
            post && path.endsWith(":generateContent") -> gemini(path, query, body)
            get && "/pokemon-species/" in path -> species(ex, path)
            get && "/pokemon/" in path -> pokemon(path)
            get && "/evolution-chain/" in path -> evolutionChain(path)
            get && "/page/summary/" in path -> wikipedia(path)
            else -> Reply(404, gson.toJson(mapOf("error" to "not found: $path")))
        }
    }

    // ==================== MODEL APIS ====================

    private fun anthropic(ex: HttpExchange, body: String): Reply {
        val key = ex.requestHeaders.getFirst("x-api-key")
        val req = JsonParser.parseString(body).asJsonObject
        val model = req.get("model")?.asString ?: ""
        // The anthropic-version header and max_tokens, which the real Messages API requires, are
        // not checked here.
        if (key == null || key !in keys) return Reply(401, anthropicError("authentication_error", "invalid x-api-key"), key)
        if (model !in models) return Reply(404, anthropicError("not_found_error", "model: $model"), key)
        val system = req.get("system")?.asString ?: ""
        // Only string content is read. The real API also accepts content as an array of blocks;
        // here that fails in asString and gets 400.
        val turns = req.getAsJsonArray("messages").map { it.asJsonObject.get("content").asString }
        val text = answer(model, system, turns)
        val content = JsonArray().apply { add(JsonObject().apply { addProperty("type", "text"); addProperty("text", text) }) }
        val res = JsonObject().apply {
            addProperty("type", "message")
            addProperty("role", "assistant")
            addProperty("model", model)
            add("content", content)
        }
        return Reply(200, gson.toJson(res), key)
    }

    private fun anthropicError(type: String, message: String): String =
        gson.toJson(mapOf("type" to "error", "error" to mapOf("type" to type, "message" to message)))

    private fun openai(ex: HttpExchange, body: String): Reply {
        val key = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val req = JsonParser.parseString(body).asJsonObject
        val model = req.get("model")?.asString ?: ""
        if (key == null || key !in keys) return Reply(401, openaiError("invalid_api_key", "Incorrect API key provided"), key)
        if (model !in models) return Reply(404, openaiError("model_not_found", "The model `$model` does not exist"), key)
        val messages = req.getAsJsonArray("messages").map { it.asJsonObject }
        // As on the Anthropic route, array content fails here with 400, while the real API accepts
        // it.
        val system = messages.filter { it.get("role").asString == "system" }.joinToString("\n") { it.get("content").asString }
        val turns = messages.filter { it.get("role").asString != "system" }.map { it.get("content").asString }
        val text = answer(model, system, turns)
        val message = JsonObject().apply { addProperty("role", "assistant"); addProperty("content", text) }
        val choice = JsonObject().apply { addProperty("index", 0); add("message", message); addProperty("finish_reason", "stop") }
        val res = JsonObject().apply {
            addProperty("object", "chat.completion")
            addProperty("model", model)
            add("choices", JsonArray().apply { add(choice) })
        }
        return Reply(200, gson.toJson(res), key)
    }

    private fun openaiError(code: String, message: String): String =
        gson.toJson(mapOf("error" to mapOf("message" to message, "type" to "invalid_request_error", "code" to code)))

    /** The real API answers 400 for a bad key; 401 is used so that keyRotationTriggers fire. */
    private fun gemini(path: String, query: String?, body: String): Reply {
        // Only the key query parameter is read. The real API also takes the key in the
        // x-goog-api-key header, which gets 401 here.
        val key = query?.split("&")?.firstOrNull { it.startsWith("key=") }?.removePrefix("key=")
            ?.let { URLDecoder.decode(it, "UTF-8") }
        val model = URLDecoder.decode(path.substringAfterLast("/").removeSuffix(":generateContent"), "UTF-8")
        if (key == null || key !in keys) return Reply(401, geminiError(401, "API key not valid. Please pass a valid API key.", "UNAUTHENTICATED"), key)
        if (model !in models) return Reply(404, geminiError(404, "models/$model is not found", "NOT_FOUND"), key)
        // A systemInstruction field, which the real API accepts, is ignored; only contents are
        // read.
        val contents = JsonParser.parseString(body).asJsonObject.getAsJsonArray("contents").map { it.asJsonObject }
        // AIHandler sends the system prompt as the first user turn, then a model acknowledgement.
        val userTexts = contents.filter { it.get("role")?.asString != "model" }.map { c ->
            c.getAsJsonArray("parts").joinToString("\n") { it.asJsonObject.get("text")?.asString ?: "" }
        }
        val text = answer(model, userTexts.firstOrNull() ?: "", userTexts.drop(1))
        val part = JsonObject().apply { addProperty("text", text) }
        val content = JsonObject().apply { addProperty("role", "model"); add("parts", JsonArray().apply { add(part) }) }
        val candidate = JsonObject().apply { add("content", content); addProperty("finishReason", "STOP") }
        return Reply(200, gson.toJson(JsonObject().apply { add("candidates", JsonArray().apply { add(candidate) }) }), key)
    }

    private fun geminiError(code: Int, message: String, status: String): String =
        gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message, "status" to status)))

    /** One "Name: text" line per Pokemon named in the prompt, made from the model and the event line. */
    private fun answer(model: String, system: String, turns: List<String>): String {
        val all = (listOf(system) + turns).joinToString("\n")
        var names = PROFILE_NAME.findAll(system).map { it.groupValues[1].trim() }.distinct().toList()
        if (names.isEmpty()) names = PERSONALITY_NAME.findAll(all).map { it.groupValues[1] }.distinct().toList()
        if (names.isEmpty()) {
            val speciesNames = data.getAsJsonObject("species")?.keySet() ?: emptySet()
            names = speciesNames.filter { all.contains(it, ignoreCase = true) }.map { it.replaceFirstChar(Char::uppercase) }
        }
        if (names.isEmpty()) names = listOf("Pokemon")
        val last = turns.lastOrNull() ?: ""
        val heard = EVENT_LINE.findAll(last).lastOrNull()?.groupValues?.get(1)?.trim()
            ?: last.lineSequence().firstOrNull { it.isNotBlank() }?.trim()?.take(120) ?: ""
        return names.joinToString("\n") { "$it: ($model) $heard" }
    }

    // ==================== POKEAPI ====================

    private fun notFound(): Reply = Reply(404, "Not Found")

    private fun species(ex: HttpExchange, path: String): Reply {
        // The name is lowercased, so "Pikachu" is found here, while the real PokeAPI answers 404
        // for a name that isn't lowercase.
        val name = lastSegment(path).lowercase()
        val s = data.getAsJsonObject("species")?.getAsJsonObject(name) ?: return notFound()
        // The chain URL points back at this server under the prefix the species was asked with.
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        val prefix = path.substringBefore("/pokemon-species/")
        val res = JsonObject().apply {
            addProperty("name", name)
            add("flavor_text_entries", byLanguage(s.getAsJsonObject("flavor_text"), "flavor_text"))
            add("genera", byLanguage(s.getAsJsonObject("genus"), "genus"))
            add("habitat", named(s.get("habitat")))
            add("evolves_from_species", named(s.get("evolves_from")))
            add("evolution_chain", JsonObject().apply {
                addProperty("url", "http://$host$prefix/evolution-chain/${s.get("chain").asInt}/")
            })
            add("egg_groups", JsonArray().apply { s.getAsJsonArray("egg_groups").forEach { add(named(it)) } })
            addProperty("capture_rate", s.get("capture_rate").asInt)
            addProperty("base_happiness", s.get("base_happiness").asInt)
            add("growth_rate", named(s.get("growth_rate")))
            add("color", named(s.get("color")))
            add("shape", named(s.get("shape")))
            addProperty("is_legendary", s.get("is_legendary").asBoolean)
            addProperty("is_mythical", s.get("is_mythical").asBoolean)
        }
        return Reply(200, gson.toJson(res))
    }

    private fun pokemon(path: String): Reply {
        val name = lastSegment(path).lowercase()
        val s = data.getAsJsonObject("species")?.getAsJsonObject(name) ?: return notFound()
        val abilities = JsonArray().apply {
            s.getAsJsonArray("abilities").forEach { a -> add(JsonObject().apply { add("ability", named(a)) }) }
        }
        return Reply(200, gson.toJson(JsonObject().apply { addProperty("name", name); add("abilities", abilities) }))
    }

    private fun evolutionChain(path: String): Reply {
        val id = lastSegment(path)
        val chain = data.getAsJsonObject("evolution_chains")?.getAsJsonObject(id) ?: return notFound()
        return Reply(200, gson.toJson(JsonObject().apply { addProperty("id", id.toIntOrNull() ?: 0); add("chain", chainLink(chain)) }))
    }

    private fun chainLink(link: JsonObject): JsonObject = JsonObject().apply {
        add("species", named(link.get("species")))
        add("evolves_to", JsonArray().apply {
            link.getAsJsonArray("evolves_to")?.forEach { add(chainLink(it.asJsonObject)) }
        })
    }

    /** {"it": "..."} -> [{"<field>": "...", "language": {"name": "it"}}] */
    private fun byLanguage(texts: JsonObject?, field: String): JsonArray = JsonArray().apply {
        texts?.entrySet()?.forEach { (lang, text) ->
            add(JsonObject().apply { add(field, text); add("language", named(JsonPrimitive(lang))) })
        }
    }

    /** "forest" -> {"name": "forest"}; null stays null. */
    private fun named(value: JsonElement?): JsonElement =
        if (value == null || value.isJsonNull) JsonNull.INSTANCE else JsonObject().apply { add("name", value) }

    private fun lastSegment(path: String): String = path.trimEnd('/').substringAfterLast("/")

    // ==================== WIKIPEDIA ====================

    private fun wikipedia(path: String): Reply {
        val lang = path.substringBefore("/page/summary/").substringAfterLast("/")
        val title = URLDecoder.decode(path.substringAfter("/page/summary/").replace("+", "%2B"), "UTF-8")
        val pages = data.getAsJsonObject("wikipedia")?.getAsJsonObject(lang)
        // The case-insensitive fallback finds titles the real Wikipedia would not, since it
        // ignores case only in a title's first letter. Underscores are not read as spaces here,
        // unlike on Wikipedia.
        val entry = pages?.entrySet()?.firstOrNull { it.key == title }
            ?: pages?.entrySet()?.firstOrNull { it.key.equals(title, ignoreCase = true) }
            ?: return Reply(404, gson.toJson(mapOf("type" to "not_found", "title" to "Not found.", "status" to 404)))
        val res = JsonObject().apply {
            addProperty("type", "standard")
            addProperty("title", entry.key)
            add("extract", entry.value)
        }
        return Reply(200, gson.toJson(res))
    }

    companion object {
        const val DEFAULT_PORT = 8787
        val DEFAULT_KEYS = listOf("standin-key-1", "standin-key-2")
        val DEFAULT_MODELS = listOf(
            "claude-sonnet-4-20250514", "claude-3-haiku-20240307", "gpt-4o-mini", "gpt-3.5-turbo", "gemma-2-9b-it"
        )
        const val DATA_PATH = "stubs/standin/external-data.json"

        private val PROFILE_NAME = Regex("^--- (.+) ---$", RegexOption.MULTILINE)
        private val PERSONALITY_NAME = Regex("Sono un (\\S+) con natura")
        private val EVENT_LINE = Regex("^EVENTO?: (.+)$", RegexOption.MULTILINE)

        private fun loadData(dataFile: File?): JsonObject {
            val file = dataFile ?: File(DATA_PATH).takeIf { it.exists() }
            val text = file?.readText()
                ?: ExternalServices::class.java.getResource("/standin/external-data.json")?.readText()
                ?: error("no stand-in data: pass --data or run from the repository root ($DATA_PATH)")
            return JsonParser.parseString(text).asJsonObject
        }
    }
}

fun main(args: Array<String>) {
    fun arg(name: String): String? = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
    fun list(name: String): List<String>? = arg(name)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
    val services = ExternalServices(
        port = arg("--port")?.toInt() ?: ExternalServices.DEFAULT_PORT,
        keys = list("--keys") ?: ExternalServices.DEFAULT_KEYS,
        models = list("--models") ?: ExternalServices.DEFAULT_MODELS,
        dataFile = arg("--data")?.let { File(it) }
    ).start()
    val base = services.baseUrl
    println("[standin] External services on $base (keys: ${services.keys.joinToString(",")}; models: ${services.models.joinToString(",")})")
    println("[standin] config/CRZbrain.json: \"claudeApiUrl\": \"$base/v1/messages\", \"openaiApiUrl\": \"$base/v1/chat/completions\",")
    println("[standin]   \"gemmaApiUrl\": \"$base/v1beta/models\", \"pokeApiUrl\": \"$base/api/v2\", \"wikipediaApiUrl\": \"$base/wikipedia/{lang}\"")
}
