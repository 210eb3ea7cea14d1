/*
 * Holds one Pokémon's identity, nature, types, level, friendship, optional mood and hit points as
 * an immutable value with structural equality.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.mood.Mood

data class PokemonInfo(
    val pokemonId: String = "",
    val name: String,
    val species: String,
    val nature: String,
    val types: List<String>,
    val level: Int,
    val friendship: Int,
    val mood: Mood?,
    val currentHp: Int = 100,
    val maxHp: Int = 100
)
