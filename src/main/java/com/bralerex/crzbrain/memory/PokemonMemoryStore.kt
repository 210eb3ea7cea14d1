/*
 * Holds one Pokémon's state: three separate memory lists, personality trait strings and an integer
 * per string key, all starting empty.
 */
package com.bralerex.crzbrain.memory

/**
 * As a data class, copy() reuses these same list and map instances, so edits through either copy
 * show in both.
 */
data class PokemonMemoryStore(
    val pokemonUuid: String,
    val pokemonName: String,
    var shortTermMemories: MutableList<Memory> = mutableListOf(),
    var longTermMemories: MutableList<Memory> = mutableListOf(),
    var coreMemories: MutableList<Memory> = mutableListOf(),
    var personalityTraits: MutableList<String> = mutableListOf(),
    var relationships: MutableMap<String, Int> = mutableMapOf()
)
