/*
 * Keeps each Pokémon's mood in memory, keyed by its UUID string, and saves it as one
 * pretty-printed JSON file per Pokémon under the moods data directory. A lookup tries the
 * in-memory map, then disk, then creates a new state, and marks the key as most recent in the
 * access deque. When the map grows past the cap, the least recently touched entries are written
 * out and dropped. Event names map to moods that feed into setMood, which saves on every change,
 * while decayMood runs over the cached states only.
 */
package com.bralerex.crzbrain.mood

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bralerex.crzbrain.config.Lang
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.io.readText
import kotlin.io.writeText

/**
 * Sistema dell'umore dei Pokémon.
 * Gestisce stato emotivo, transizioni e persistenza su disco.
 */
object MoodSystem {

    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val moodStates = ConcurrentHashMap<String, PokemonMoodState>()
    /**
     * The path is relative, so the files land under whatever working directory the process was
     * started in.
     */
    private val dataDir = File("CRZbrain-data/moods")
    private const val MAX_CACHED_MOODS = 200 // max umori in RAM
    /**
     * Keys are ordered oldest first and newest last; evictIfNeeded polls from the front.
     */
    private val accessOrder = ConcurrentLinkedDeque<String>() // LRU tracker

    init {
        if (!dataDir.exists()) dataDir.mkdirs()
    }

    // ===== GETTERS =====

    fun getMood(pokemonUuid: String): PokemonMoodState? {
        // A cache hit moves the key to the back of accessOrder.
        val cached = moodStates[pokemonUuid]
        if (cached != null) {
            touchAccess(pokemonUuid)
            return cached
        }
        return loadMoodFromDisk(pokemonUuid)
    }

    /**
     * A newly created state stays in memory only until a setMood, eviction or saveAll writes it
     * out.
     */
    fun getOrCreateMood(pokemonUuid: String, pokemonName: String): PokemonMoodState {
        val existing = moodStates[pokemonUuid]
        if (existing != null) {
            touchAccess(pokemonUuid)
            return existing
        }
        val fromDisk = loadMoodFromDisk(pokemonUuid)
        if (fromDisk != null) {
            // loadMoodFromDisk already touches access
            return fromDisk
        }

        val newMood = PokemonMoodState(pokemonUuid, pokemonName)
        moodStates[pokemonUuid] = newMood
        touchAccess(pokemonUuid)
        evictIfNeeded()
        return newMood
    }

    // ===== SETTERS =====

    fun setMood(pokemonUuid: UUID, mood: Mood, intensity: Int = 50) {
        // The empty name becomes "Pokemon" in the String overload, and the name is used only when
        // a new state is created.
        setMood(pokemonUuid.toString(), "", mood, intensity)
    }

    fun setMood(pokemonUuid: String, pokemonName: String, mood: Mood, intensity: Int = 50) {
        val state = getOrCreateMood(pokemonUuid, pokemonName.ifEmpty { "Pokemon" })
        val oldMood = state.currentMood

        // A repeated mood raises intensity by 5 and caps it at 100, so 98 becomes 100. A different
        // mood starts its streak at 1 and uses the given intensity.
        if (oldMood == mood) {
            state.consecutiveSameMood++
            state.moodIntensity = (state.moodIntensity + 5).coerceAtMost(100)
        } else {
            state.consecutiveSameMood = 1
            state.moodIntensity = intensity
        }

        state.currentMood = mood
        state.lastMoodChange = System.currentTimeMillis()
        state.moodHistory.add(mood)
        // History keeps the last 20 moods; the 21st add drops the oldest.
        if (state.moodHistory.size > 20) {
            state.moodHistory.removeAt(0)
        }

        saveMood(pokemonUuid)
    }

    fun adjustMoodFromEvent(pokemonUuid: String, pokemonName: String, eventType: String) {
        // Unknown event types give null and leave the mood unchanged. Known ones use the default
        // intensity of 50.
        val moodChange = when (eventType) {
            "level_up" -> Mood.HAPPY
            "battle_win" -> Mood.PROUD
            "battle_lose" -> Mood.SAD
            "battle_start" -> Mood.EXCITED
            "capture" -> Mood.CONFUSED
            "released_to_explore" -> Mood.HAPPY
            "feed" -> Mood.HAPPY
            "pet" -> Mood.LOVING
            "heal" -> Mood.CONTENT
            "evolution" -> Mood.EXCITED
            "damage" -> Mood.SCARED
            "play" -> Mood.PLAYFUL
            else -> null
        }

        if (moodChange != null) {
            setMood(pokemonUuid, pokemonName, moodChange)
        }
    }

    // ===== MOOD DESCRIPTION =====

    fun getMoodDescription(pokemonUuid: String): String {
        // Reads only the in-memory map, so a state that exists only on disk is described as
        // neutral.
        val state = moodStates[pokemonUuid] ?: return Lang.t("umore neutrale", "neutral mood")

        // Intensity buckets: 65 gives "quite happy", while 40 to 59 gives the bare mood word,
        // which the isNotBlank check leaves without a leading space.
        val intensityDesc = when {
            state.moodIntensity >= 80 -> Lang.t("molto", "very")
            state.moodIntensity >= 60 -> Lang.t("abbastanza", "quite")
            state.moodIntensity >= 40 -> ""
            state.moodIntensity >= 20 -> Lang.t("leggermente", "slightly")
            else -> Lang.t("appena", "barely")
        }

        val moodDesc = when (state.currentMood) {
            Mood.HAPPY -> Lang.t("felice", "happy")
            Mood.SAD -> Lang.t("triste", "sad")
            Mood.ANGRY -> Lang.t("arrabbiato", "angry")
            Mood.TIRED -> Lang.t("stanco", "tired")
            Mood.EXCITED -> Lang.t("eccitato", "excited")
            Mood.NEUTRAL -> Lang.t("tranquillo", "calm")
            Mood.SCARED -> Lang.t("spaventato", "scared")
            Mood.LOVING -> Lang.t("affettuoso", "loving")
            Mood.PROUD -> Lang.t("orgoglioso", "proud")
            Mood.CONFUSED -> Lang.t("confuso", "confused")
            Mood.CONTENT -> Lang.t("soddisfatto", "content")
            Mood.PLAYFUL -> Lang.t("giocherellone", "playful")
            Mood.CURIOUS -> Lang.t("curioso", "curious")
            Mood.LONELY -> Lang.t("solo", "lonely")
            Mood.JEALOUS -> Lang.t("geloso", "jealous")
            Mood.AGGRESSIVE -> Lang.t("aggressivo", "aggressive")
        }

        return if (intensityDesc.isNotBlank()) "$intensityDesc $moodDesc" else moodDesc
    }

    fun getDominantMood(pokemonUuid: String): Mood {
        // As above, this reads only the cache and does not fall back to disk.
        val state = moodStates[pokemonUuid] ?: return Mood.NEUTRAL
        if (state.moodHistory.isEmpty()) return state.currentMood

        return state.moodHistory.groupingBy { it }.eachCount().entries.maxByOrNull { it.value }?.key
            ?: state.currentMood
    }

    // ===== DECAY - umore tende verso neutralità nel tempo =====
    fun decayMood() {
        val now = System.currentTimeMillis()
        moodStates.values.forEach { state ->
            val timeSinceChange = now - state.lastMoodChange
            // Integer division counts whole hours, so 59 minutes counts as 0 and skips decay.
            val hoursSinceChange = timeSinceChange / (1000 * 60 * 60)

            // umori forti decadono verso neutralità
            if (hoursSinceChange >= 1 && state.currentMood != Mood.NEUTRAL) {
                state.moodIntensity = (state.moodIntensity - 10).coerceAtLeast(0)
                if (state.moodIntensity <= 20) {
                    state.currentMood = Mood.NEUTRAL
                    state.moodIntensity = 50
                }
            }
        }
    }

    // ===== PERSISTENZA =====

    private fun loadMoodFromDisk(pokemonUuid: String): PokemonMoodState? {
        val file = File(dataDir, "$pokemonUuid.json")
        return try {
            // A missing file returns null without calling copyAside, which runs only when reading
            // or parsing throws.
            if (!file.exists()) return null
            val state = gson.fromJson(file.readText(), PokemonMoodState::class.java)
            moodStates[pokemonUuid] = state
            touchAccess(pokemonUuid)
            evictIfNeeded()
            state
        } catch (e: Exception) {
            file.copyAside()
            null
        }
    }

    private fun touchAccess(pokemonUuid: String) {
        // Removing first keeps a key in the deque at most once, at its newest position.
        accessOrder.remove(pokemonUuid)
        accessOrder.addLast(pokemonUuid)
    }

    private fun evictIfNeeded() {
        // With 201 cached states, one eldest key is evicted. Keys already removed by resetPokemon
        // are skipped.
        while (moodStates.size > MAX_CACHED_MOODS && accessOrder.isNotEmpty()) {
            val eldest = accessOrder.pollFirst() ?: break
            if (moodStates.containsKey(eldest)) {
                // Saving must come before removal, because saveMood reads the state from
                // moodStates.
                saveMood(eldest)
                moodStates.remove(eldest)
            }
        }
    }

    fun resetPokemon(pokemonUuid: String) {
        // Only memory is cleared; the JSON file stays, so a later getMood loads it again.
        moodStates.remove(pokemonUuid)
        accessOrder.remove(pokemonUuid)
    }

    private fun saveMood(pokemonUuid: String) {
        // States not in the cache are skipped silently, and write errors are only printed.
        val data = moodStates[pokemonUuid] ?: return
        val file = File(dataDir, "$pokemonUuid.json")
        try {
            file.writeText(gson.toJson(data))
        } catch (e: Exception) {
            println("[CRZbrain] Errore salvataggio mood: ${e.message}")
        }
    }

    fun saveAll() {
        moodStates.keys.forEach { saveMood(it) }
    }
}
