/*
 * Collects short phrases from answers given by external models and serves them back, chosen at
 * random and weighted by score, when the built-in generator needs a line. learnFromResponse splits
 * an answer into phrases and files each one under three in-memory indexes: nature with event,
 * species with nature, and detected topic. The getters, enhanceWithLearned, recordResponseFeedback
 * and pruneStaleData then read or adjust those lists, each under a lock on the list itself. Any
 * change sets dirty, so saveData writes the single JSON file only when needed; loadData fills the
 * indexes back from that file.
 */
package com.bralerex.crzbrain.ai.learning

import com.bralerex.crzbrain.ai.embedded.SmartResponseGenerator
import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * ExternalAILearning — L'IA interna impara dalle risposte delle AI esterne (Claude, OpenAI, Gemma)
 *
 * 1. Ogni risposta esterna viene divisa in frasi, senza il prefisso "Nome:"
 * 2. Le frasi vengono indicizzate per natura+evento, specie+natura e topic del messaggio
 * 3. L'IA interna le riusa quando il modello esterno non c'e
 * 4. Il feedback dei giocatori alza o abbassa il punteggio di una frase
 *
 * Persistenza: config/CRZbrain/external_ai_learning/
 */
object ExternalAILearning {

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val dataDir = File("config/CRZbrain/external_ai_learning")

    /**
     * Caps each key's list. A phrase below MIN_SCORE is never picked, and pruneStaleData removes
     * it.
     */
    private const val MAX_PER_KEY = 50
    private const val MIN_SCORE = 0.3f
    /**
     * 30 days, or 2,592,000,000 ms.
     */
    private const val STALE_MS = 30L * 24 * 60 * 60 * 1000

    /**
     * Each index gets its own LearnedPhrase for the same text, so score and uses are kept
     * separately per index. lastUsed starts at creation time, and pruning measures a never-used
     * phrase from that moment.
     */
    data class LearnedPhrase(
        val text: String,
        var score: Float = 1.0f,
        var uses: Int = 0,
        var lastUsed: Long = System.currentTimeMillis()
    )

    /**
     * The shape of the saved JSON. saveData copies the three maps into it.
     */
    data class LearningData(
        val byNatureEvent: MutableMap<String, MutableList<LearnedPhrase>> = mutableMapOf(),
        val bySpeciesNature: MutableMap<String, MutableList<LearnedPhrase>> = mutableMapOf(),
        val byTopic: MutableMap<String, MutableList<LearnedPhrase>> = mutableMapOf(),
        var totalLearned: Int = 0,
        var timesUsed: Int = 0
    )

    private val byNatureEvent = ConcurrentHashMap<String, MutableList<LearnedPhrase>>()
    private val bySpeciesNature = ConcurrentHashMap<String, MutableList<LearnedPhrase>>()
    private val byTopic = ConcurrentHashMap<String, MutableList<LearnedPhrase>>()
    /**
     * Counts learned responses, not phrases.
     */
    @Volatile private var totalLearned = 0
    @Volatile private var timesUsed = 0
    /**
     * Set by any change and cleared only after a successful write, so a save that fails is tried
     * again by the next saveData call.
     */
    @Volatile private var dirty = false

    /**
     * Both parts are lowercased and joined by "|": key("Calm", "Battle") is "calm|battle".
     * getStats and enhanceWithLearned split or match keys on that separator.
     */
    private fun key(a: String, b: String) = "${a.lowercase()}|${b.lowercase()}"

    /** Splits an answer in the "Nome: testo" form into its phrases. */
    private fun extractPhrases(response: String): List<String> =
        response.lines()
            .map { it.substringAfter(": ", it).trim() }
            .filter { it.length in 8..200 }

    private fun addTo(map: ConcurrentHashMap<String, MutableList<LearnedPhrase>>, key: String, phrase: String) {
        val list = map.getOrPut(key) { mutableListOf() }
        synchronized(list) {
            // Exact-text duplicates are skipped. When a 51st phrase arrives, the lowest-scored
            // phrase is dropped, taking the first of equal minimums. If every older phrase scores
            // above 1.0, that is the new phrase itself.
            if (list.none { it.text == phrase }) {
                list.add(LearnedPhrase(phrase))
                if (list.size > MAX_PER_KEY) list.remove(list.minByOrNull { it.score })
            }
        }
    }

    fun learnFromResponse(response: String, nature: String, eventType: String, playerMessage: String, species: String) {
        val phrases = extractPhrases(response)
        if (phrases.isEmpty()) return
        // A topic is detected only for a non-blank message, and a blank topic is not indexed.
        val topic = if (playerMessage.isNotBlank()) SmartResponseGenerator.detectTopicFromMessage(playerMessage) else ""
        phrases.forEach { phrase ->
            addTo(byNatureEvent, key(nature, eventType), phrase)
            addTo(bySpeciesNature, key(species, nature), phrase)
            if (topic.isNotBlank()) addTo(byTopic, topic, phrase)
        }
        // Counts once per response, however many phrases it gave.
        totalLearned++
        dirty = true
    }

    /** Picks a phrase weighted by its score and counts the use. */
    private fun pick(list: MutableList<LearnedPhrase>?): String? {
        if (list == null) return null
        // synchronized is inline, so the return null inside it leaves pick altogether.
        val chosen = synchronized(list) {
            val candidates = list.filter { it.score >= MIN_SCORE }
            if (candidates.isEmpty()) return null
            // Roulette choice: with scores 1.0, 0.5 and 1.5 (total 3.0) and a roll of 2.0, the
            // running subtraction gives 1.0, then 0.5, then -1.0, so the third phrase is chosen.
            // last() covers float rounding that leaves the roll just above zero.
            var roll = Random.nextFloat() * candidates.sumOf { it.score.toDouble() }.toFloat()
            candidates.firstOrNull { roll -= it.score; roll <= 0f } ?: candidates.last()
        }
        // uses and lastUsed are changed on the stored object after the lock is released.
        chosen.uses++
        chosen.lastUsed = System.currentTimeMillis()
        timesUsed++
        dirty = true
        return chosen.text
    }

    fun getLearnedResponseBySpecies(speciesName: String, nature: String): String? =
        pick(bySpeciesNature[key(speciesName, nature)])

    fun getLearnedResponse(nature: String, eventType: String, playerMessage: String): String? {
        // A phrase learned for the same topic of the message comes first
        if (playerMessage.isNotBlank()) {
            val topic = SmartResponseGenerator.detectTopicFromMessage(playerMessage)
            val forNature = byNatureEvent[key(nature, eventType)]
            val topical = byTopic[topic]
            if (forNature != null && topical != null) {
                // The lists are intersected by text, because the topic index holds separate
                // objects. both keeps the nature+event objects, so a pick records the use there.
                // When no phrase is shared, the plain nature+event list below is tried.
                val shared = synchronized(topical) { topical.map { it.text }.toSet() }
                val both = synchronized(forNature) { forNature.filter { it.text in shared }.toMutableList() }
                pick(both)?.let { return it }
            }
        }
        return pick(byNatureEvent[key(nature, eventType)])
    }

    /**
     * The topic is used as given, without the lowercasing that key applies.
     */
    fun getConversationPattern(topic: String): String? = pick(byTopic[topic])

    /**
     * Adds, now and then, a short phrase learned for this nature. Phrases are learned by event, not
     * by emotion, so [emotion] does not pick among them.
     */
    fun enhanceWithLearned(response: String, nature: String, emotion: String): String {
        // Leaves the response unchanged about four times in five; only a roll of 0.2 or less goes
        // on.
        if (Random.nextFloat() > 0.2f) return response
        // Only the first key for this nature, in the map's iteration order, is used, whatever its
        // event. The trailing "|" keeps one nature name from matching keys that merely begin with
        // it.
        val list = byNatureEvent.entries.firstOrNull { it.key.startsWith("${nature.lowercase()}|") }?.value
            ?: return response
        // A phrase qualifies only if it is at or above the starting score of 1.0, at most 80
        // characters long, and not already in the response.
        val phrase = synchronized(list) { list.filter { it.score >= 1.0f && it.text.length <= 80 && !response.contains(it.text) } }
            .randomOrNull() ?: return response
        return "$response ${phrase.text}"
    }

    fun recordResponseFeedback(responseText: String, isPositive: Boolean) {
        listOf(byNatureEvent, bySpeciesNature, byTopic).forEach { map ->
            map.values.forEach { list ->
                synchronized(list) {
                    // Matches every stored phrase contained in the response text, in all three
                    // indexes. A phrase filed under three keys is therefore adjusted three times,
                    // once per copy.
                    list.filter { responseText.contains(it.text) }.forEach {
                        // From 1.0, four downvotes leave 0.4, still pickable; a fifth gives 0.25,
                        // below MIN_SCORE, so the phrase is no longer picked and the next prune
                        // removes it. Upvotes stop at 2.0.
                        it.score = (it.score + if (isPositive) 0.1f else -0.15f).coerceIn(0f, 2f)
                        dirty = true
                    }
                }
            }
        }
    }

    fun pruneStaleData() {
        val now = System.currentTimeMillis()
        listOf(byNatureEvent, bySpeciesNature, byTopic).forEach { map ->
            map.values.forEach { list ->
                synchronized(list) {
                    // A phrase goes when its score is below 0.3, or when it was never picked and
                    // was learned more than 30 days ago.
                    if (list.removeAll { it.score < MIN_SCORE || (it.uses == 0 && now - it.lastUsed > STALE_MS) }) dirty = true
                }
            }
            // Keys left with an empty list are removed, so getStats no longer counts them.
            map.entries.removeIf { it.value.isEmpty() }
        }
    }

    fun getStats(): Map<String, Any> = mapOf(
        "totalLearned" to totalLearned,
        "totalPhrases" to byNatureEvent.values.sumOf { it.size },
        "timesUsed" to timesUsed,
        "naturesLearned" to byNatureEvent.keys.map { it.substringBefore('|') }.distinct().sorted(),
        "speciesLearned" to bySpeciesNature.keys.map { it.substringBefore('|') }.distinct().size,
        "topicsLearned" to byTopic.keys.size
    )

    fun saveData() {
        if (!dirty) return
        try {
            if (!dataDir.exists()) dataDir.mkdirs()
            val data = LearningData(byNatureEvent.toMutableMap(), bySpeciesNature.toMutableMap(), byTopic.toMutableMap(), totalLearned, timesUsed)
            File(dataDir, "learned_responses.json").writeText(gson.toJson(data))
            dirty = false
            println("[CRZbrain] ExternalAI: Dati salvati (${byNatureEvent.size} chiavi, $totalLearned risposte)")
        } catch (e: Exception) {
            println("[CRZbrain] ExternalAI: Errore salvataggio: ${e.message}")
        }
    }

    fun loadData() {
        val file = File(dataDir, "learned_responses.json")
        try {
            if (!file.exists()) return
            // A file holding only JSON null yields null and loads nothing.
            val data = gson.fromJson(file.readText(), LearningData::class.java) ?: return
            // Each list is copied into a new mutable list. Keys from the file replace existing
            // keys of the same name, and other keys stay.
            data.byNatureEvent.forEach { (k, v) -> byNatureEvent[k] = v.toMutableList() }
            data.bySpeciesNature.forEach { (k, v) -> bySpeciesNature[k] = v.toMutableList() }
            data.byTopic.forEach { (k, v) -> byTopic[k] = v.toMutableList() }
            totalLearned = data.totalLearned
            timesUsed = data.timesUsed
            println("[CRZbrain] ExternalAI: Caricate ${byNatureEvent.size} chiavi apprese")
        } catch (e: Exception) {
            println("[CRZbrain] ExternalAI: Errore caricamento: ${e.message}")
            // The unreadable file is copied aside, so the next save can replace it without its
            // text being lost.
            file.copyAside()
        }
    }
}
