/*
 * Immutable snapshot of one Pokémon's state, where nickname, held item and status may be null and
 * moves, ability and shininess have defaults when omitted.
 */
package com.bralerex.crzbrain.ai

data class PokemonContext(
    val uuid: String,
    val name: String,
    val species: String,
    val nickname: String?,
    val level: Int,
    val nature: String,
    val currentHp: Int,
    val maxHp: Int,
    val friendship: Int,
    val types: List<String>,
    val heldItem: String?,
    val status: String?,
    val moves: List<String> = emptyList(),
    val ability: String? = null,
    val isShiny: Boolean = false
)
