package com.bralerex.crzbrain.dialogue

// Queued pokemon actions from dialogue
data class PokemonAction(
    val pokemonName: String,
    val actionType: String,
    val target: String,
    val executeAtTick: Long
)
