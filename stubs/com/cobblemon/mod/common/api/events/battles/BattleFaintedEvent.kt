// Stand-in for Cobblemon's BattleFaintedEvent.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

class BattleFaintedEvent(val battle: PokemonBattle, val killed: BattlePokemon)
