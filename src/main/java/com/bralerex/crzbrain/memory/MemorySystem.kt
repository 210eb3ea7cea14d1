/*
 * Keeps each Pokemon's memories (short-term, long-term and core entries, personality traits and
 * relationship scores) in a bounded in-memory cache, backed by one JSON file per UUID under a data
 * directory. Most accessors go through loadMemories, which returns the cached store or else reads
 * or creates one and inserts it, evicting the least recently used entry once 200 are held. Changes
 * only mark the UUID dirty. batchSave writes the dirty cached stores, shouldBatchSave tells a
 * caller when 30 seconds have passed with changes pending, and saveAll writes every cached store.
 * Eviction writes a dirty store before dropping it.
 */
package com.bralerex.crzbrain.memory

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bralerex.crzbrain.config.ConfigManager
import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque

object MemorySystem {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val memoriesDir = File("CRZbrain-data/memories")
    
    // Cache LRU con limite hard
    private const val MAX_CACHE_SIZE = 200
    /**
     * Stores keyed by Pokemon UUID. Its size is kept at or below MAX_CACHE_SIZE by addToCache.
     */
    private val cache = ConcurrentHashMap<String, PokemonMemoryStore>()
    /**
     * Recency list for the cache: the most recently used UUID is at the head and the least
     * recently used at the tail, where eviction polls.
     */
    private val accessOrder = ConcurrentLinkedDeque<String>()
    
    // Save dirty entries (memories che necessitano salvataggio)
    private val dirtyEntries = ConcurrentHashMap.newKeySet<String>()
    
    // Batch save timer
    @Volatile private var lastBatchSave = System.currentTimeMillis()
    /**
     * Measured in milliseconds against lastBatchSave by shouldBatchSave.
     */
    private const val BATCH_SAVE_INTERVAL = 30000L // 30 secondi
    
    /**
     * The directory path is relative to the process working directory and is created the first
     * time the object is used.
     */
    init {
        if (!memoriesDir.exists()) {
            memoriesDir.mkdirs()
        }
    }
    
    /**
     * Access order is refreshed before the cache lookup, so a hit also becomes most recent. On a
     * parse failure the file goes to copyAside and a fresh store is returned without being marked
     * dirty, so the file on disk is only overwritten after a later change.
     */
    @Synchronized
    fun loadMemories(pokemonUuid: String, pokemonName: String): PokemonMemoryStore {
        // Aggiorna access order
        updateAccessOrder(pokemonUuid)
        
        cache[pokemonUuid]?.let { return it }
        
        val file = File(memoriesDir, "$pokemonUuid.json")
        val store = if (file.exists()) {
            try {
                gson.fromJson(file.readText(), PokemonMemoryStore::class.java)
            } catch (e: Exception) {
                println("[CRZbrain] Errore caricamento memorie per $pokemonName: ${e.message}")
                file.copyAside()
                createNewStore(pokemonUuid, pokemonName)
            }
        } else {
            createNewStore(pokemonUuid, pokemonName)
        }
        
        addToCache(pokemonUuid, store)
        return store
    }
    
    /**
     * Moves the UUID to the head. remove scans the deque, so a UUID never appears twice in the
     * order.
     */
    private fun updateAccessOrder(pokemonUuid: String) {
        accessOrder.remove(pokemonUuid)
        accessOrder.addFirst(pokemonUuid)
    }
    
    private fun addToCache(pokemonUuid: String, store: PokemonMemoryStore) {
        while (cache.size >= MAX_CACHE_SIZE && accessOrder.isNotEmpty()) {
            val oldest = accessOrder.pollLast()
            if (oldest != null && oldest != pokemonUuid) {
                evictFromCache(oldest)
            }
        }
        cache[pokemonUuid] = store
        updateAccessOrder(pokemonUuid)
    }
    
    /**
     * The save has to run before cache.remove, because saveMemoriesImmediately reads the store
     * from the cache. Doing it in that order keeps unsaved changes from being dropped with the
     * entry.
     */
    private fun evictFromCache(pokemonUuid: String) {
        if (pokemonUuid in dirtyEntries) {
            saveMemoriesImmediately(pokemonUuid)
            dirtyEntries.remove(pokemonUuid)
        }
        cache.remove(pokemonUuid)
        accessOrder.remove(pokemonUuid)
    }
    
    private fun createNewStore(pokemonUuid: String, pokemonName: String): PokemonMemoryStore {
        return PokemonMemoryStore(pokemonUuid, pokemonName)
    }
    
    private fun markDirty(pokemonUuid: String) {
        dirtyEntries.add(pokemonUuid)
    }
    
    /**
     * Does nothing for a UUID that is not cached. Write errors are only logged.
     */
    private fun saveMemoriesImmediately(pokemonUuid: String) {
        cache[pokemonUuid]?.let { store ->
            try {
                val file = File(memoriesDir, "$pokemonUuid.json")
                file.writeText(gson.toJson(store))
            } catch (e: Exception) {
                println("[CRZbrain] Errore salvataggio memorie: ${e.message}")
            }
        }
    }
    
    /**
     * Nothing is written here. The UUID waits for the next batchSave, an eviction or saveAll.
     */
    fun saveMemories(pokemonUuid: String) {
        markDirty(pokemonUuid)
    }
    
    /**
     * Works on a snapshot, so UUIDs marked during the loop wait for the next round. A UUID stays
     * dirty if it is no longer cached or its write fails. Returns how many files were written, and
     * resets the timer even when some writes fail.
     */
    fun batchSave(): Int {
        val toSave = dirtyEntries.toList()
        var saved = 0
        
        for (pokemonUuid in toSave) {
            cache[pokemonUuid]?.let { store ->
                try {
                    val file = File(memoriesDir, "$pokemonUuid.json")
                    file.writeText(gson.toJson(store))
                    dirtyEntries.remove(pokemonUuid)
                    saved++
                } catch (e: Exception) {
                    println("[CRZbrain] Errore batch save per $pokemonUuid: ${e.message}")
                }
            }
        }
        
        lastBatchSave = System.currentTimeMillis()
        if (saved > 0) {
            println("[CRZbrain] Batch save completato: $saved memorie salvate")
        }
        return saved
    }
    
    /**
     * True only when the interval has elapsed and at least one UUID is dirty.
     */
    fun shouldBatchSave(): Boolean {
        return System.currentTimeMillis() - lastBatchSave >= BATCH_SAVE_INTERVAL && dirtyEntries.isNotEmpty()
    }
    
    fun addShortTermMemory(
        pokemonUuid: String,
        pokemonName: String,
        content: String,
        emotion: MemoryEmotion? = null,
        relatedEntities: List<String> = emptyList(),
        context: String? = null
    ) {
        // When memory is disabled, it returns before any load, so no store is created.
        if (!ConfigManager.getConfig().enableMemory) return
        
        val store = loadMemories(pokemonUuid, pokemonName)
        val memory = Memory(
            pokemonUuid = pokemonUuid,
            pokemonName = pokemonName,
            type = MemoryType.SHORT_TERM,
            content = content,
            emotion = emotion,
            relatedEntities = relatedEntities,
            context = context
        )
        
        store.shortTermMemories.add(memory)
        
        // Trims the oldest entries from the front. Example: a cap of 10 and a size of 12 removes
        // the first 2.
        val maxShort = ConfigManager.getConfig().maxShortTermMemories
        if (store.shortTermMemories.size > maxShort) {
            val removeCount = store.shortTermMemories.size - maxShort
            store.shortTermMemories.subList(0, removeCount).clear()
        }
        
        markDirty(pokemonUuid)
    }
    
    fun addLongTermMemory(
        pokemonUuid: String,
        pokemonName: String,
        content: String,
        emotion: MemoryEmotion? = null,
        relatedEntities: List<String> = emptyList(),
        context: String? = null
    ) {
        if (!ConfigManager.getConfig().enableMemory) return
        
        val store = loadMemories(pokemonUuid, pokemonName)
        val memory = Memory(
            pokemonUuid = pokemonUuid,
            pokemonName = pokemonName,
            type = MemoryType.LONG_TERM,
            content = content,
            emotion = emotion,
            relatedEntities = relatedEntities,
            context = context
        )
        
        store.longTermMemories.add(memory)
        
        val maxLong = ConfigManager.getConfig().maxLongTermMemories
        if (store.longTermMemories.size > maxLong) {
            val removeCount = store.longTermMemories.size - maxLong
            store.longTermMemories.subList(0, removeCount).clear()
        }
        
        markDirty(pokemonUuid)
    }
    
    fun addCoreMemory(
        pokemonUuid: String,
        pokemonName: String,
        content: String,
        emotion: MemoryEmotion? = null,
        relatedEntities: List<String> = emptyList(),
        context: String? = null
    ) {
        if (!ConfigManager.getConfig().enableMemory) return
        
        val store = loadMemories(pokemonUuid, pokemonName)
        
        // Core memories are capped at a fixed 20, not a config value. The oldest are trimmed down
        // to 19 before adding, so at 20 one is removed and the new one brings the count back to
        // 20.
        if (store.coreMemories.size >= 20) {
            val removeCount = store.coreMemories.size - 19
            store.coreMemories.subList(0, removeCount).clear()
        }
        
        val memory = Memory(
            pokemonUuid = pokemonUuid,
            pokemonName = pokemonName,
            type = MemoryType.CORE,
            content = content,
            emotion = emotion,
            relatedEntities = relatedEntities,
            context = context
        )
        
        store.coreMemories.add(memory)
        markDirty(pokemonUuid)
    }
    
    /**
     * Runs even when memory is disabled. An unknown entity starts at 0, and the result is clamped:
     * 95 plus 10 gives 100, and -98 minus 5 gives -100.
     */
    fun updateRelationship(pokemonUuid: String, pokemonName: String, otherEntityUuid: String, change: Int) {
        val store = loadMemories(pokemonUuid, pokemonName)
        
        val currentLevel = store.relationships.getOrDefault(otherEntityUuid, 0)
        val newLevel = (currentLevel + change).coerceIn(-100, 100)
        store.relationships[otherEntityUuid] = newLevel
        
        markDirty(pokemonUuid)
    }
    
    /**
     * Duplicate traits are ignored and nothing is marked. At 10 traits the list is cut to its last
     * 9 before appending, so it never exceeds 10.
     */
    fun addPersonalityTrait(pokemonUuid: String, pokemonName: String, trait: String) {
        val store = loadMemories(pokemonUuid, pokemonName)
        
        if (trait !in store.personalityTraits) {
            if (store.personalityTraits.size >= 10) {
                store.personalityTraits.subList(0, store.personalityTraits.size - 9).clear()
            }
            store.personalityTraits.add(trait)
            markDirty(pokemonUuid)
        }
    }
    
    /**
     * Builds labelled sections in the order core, long-term, short-term, then traits. Each memory
     * section shows its newest five entries, with the emotion name lowercased in parentheses.
     * Returns an empty string when memory is disabled or the store is empty.
     */
    fun getMemoriesForPrompt(pokemonUuid: String, pokemonName: String): String {
        if (!ConfigManager.getConfig().enableMemory) return ""
        
        val store = loadMemories(pokemonUuid, pokemonName)
        val sb = StringBuilder()
        
        if (store.coreMemories.isNotEmpty()) {
            sb.appendLine("RICORDI FONDAMENTALI:")
            for (mem in store.coreMemories.takeLast(5)) {
                val emotionStr = mem.emotion?.let { " (${it.name.lowercase()})" } ?: ""
                sb.appendLine("- ${mem.content}$emotionStr")
            }
        }
        
        if (store.longTermMemories.isNotEmpty()) {
            sb.appendLine("RICORDI IMPORTANTI:")
            for (mem in store.longTermMemories.takeLast(5)) {
                val emotionStr = mem.emotion?.let { " (${it.name.lowercase()})" } ?: ""
                sb.appendLine("- ${mem.content}$emotionStr")
            }
        }
        
        if (store.shortTermMemories.isNotEmpty()) {
            sb.appendLine("RICORDI RECENTI:")
            for (mem in store.shortTermMemories.takeLast(5)) {
                val emotionStr = mem.emotion?.let { " (${it.name.lowercase()})" } ?: ""
                sb.appendLine("- ${mem.content}$emotionStr")
            }
        }
        
        if (store.personalityTraits.isNotEmpty()) {
            sb.appendLine("TRATTI SVILUPPATI: ${store.personalityTraits.joinToString(", ")}")
        }
        
        return sb.toString()
    }
    
    /**
     * Loads the store, creating it if needed, and returns 0 for an entity with no recorded score.
     */
    fun getRelationshipLevel(pokemonUuid: String, pokemonName: String, otherEntityUuid: String): Int {
        val store = loadMemories(pokemonUuid, pokemonName)
        return store.relationships.getOrDefault(otherEntityUuid, 0)
    }
    
    /**
     * Acts only on a store that is already cached and never loads one. The copy keeps the id and
     * timestamp. The long-term list is not trimmed here, so it can exceed maxLongTermMemories
     * until the next addLongTermMemory.
     */
    fun promoteToLongTerm(pokemonUuid: String, memoryId: String) {
        cache[pokemonUuid]?.let { store ->
            val memory = store.shortTermMemories.find { it.id == memoryId }
            if (memory != null) {
                store.shortTermMemories.remove(memory)
                val promoted = memory.copy(type = MemoryType.LONG_TERM)
                store.longTermMemories.add(promoted)
                markDirty(pokemonUuid)
            }
        }
    }
    
    /**
     * Touches only cached stores. It drops short-term entries whose timestamp is more than 3600
     * below the current epoch second, and marks a store dirty only if its size changed.
     */
    fun cleanupOldMemories() {
        val oneHourAgo = Instant.now().epochSecond - 3600
        cache.values.forEach { store ->
            val before = store.shortTermMemories.size
            store.shortTermMemories.removeAll { it.timestamp < oneHourAgo }
            if (store.shortTermMemories.size != before) {
                markDirty(store.pokemonUuid)
            }
        }
    }
    
    /**
     * Writes every cached store whether dirty or not, then clears all dirty flags. The count
     * reports attempts, including writes that failed.
     */
    fun saveAll() {
        println("[CRZbrain] Salvataggio finale memorie...")
        var saved = 0
        cache.keys.forEach { uuid ->
            saveMemoriesImmediately(uuid)
            saved++
        }
        dirtyEntries.clear()
        println("[CRZbrain] Salvate $saved memorie Pokemon")
    }
    
    /**
     * The in-memory lists are emptied first, so any caller still holding this store object sees it
     * emptied. Removing the file and all tracking means the next load creates a fresh store.
     */
    fun clearMemories(pokemonUuid: String) {
        cache[pokemonUuid]?.let {
            it.shortTermMemories.clear()
            it.longTermMemories.clear()
            it.coreMemories.clear()
            it.personalityTraits.clear()
            it.relationships.clear()
        }
        
        val file = File(memoriesDir, "$pokemonUuid.json")
        if (file.exists()) {
            file.delete()
        }
        
        cache.remove(pokemonUuid)
        accessOrder.remove(pokemonUuid)
        dirtyEntries.remove(pokemonUuid)
    }
    
    /**
     * The age is whole seconds since the last batch save, truncated by integer division.
     */
    fun getCacheStats(): String {
        return "Cache: ${cache.size}/$MAX_CACHE_SIZE | Dirty: ${dirtyEntries.size} | Last save: ${(System.currentTimeMillis() - lastBatchSave) / 1000}s ago"
    }
}
