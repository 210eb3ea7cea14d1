/*
 * Holds one immutable memory record; an omitted id gets a random UUID, and an omitted timestamp
 * gets the current epoch second.
 */
package com.bralerex.crzbrain.memory

data class Memory(
    val id: String = java.util.UUID.randomUUID().toString(),
    val pokemonUuid: String,
    val pokemonName: String,
    val type: MemoryType,
    val content: String,
    val emotion: MemoryEmotion?,
    val timestamp: Long = java.time.Instant.now().epochSecond,
    val relatedEntities: List<String> = emptyList(),
    val context: String? = null
)
