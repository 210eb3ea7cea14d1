// Stand-in for Cobblemon's BattleActor: one side of a battle and its Pokemon.
package com.cobblemon.mod.common.api.battles.model.actor

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

class BattleActor(val pokemonList: List<BattlePokemon>)
