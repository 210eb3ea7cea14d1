// Stand-in for Cobblemon's BattleFledEvent.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

class BattleFledEvent(val battle: PokemonBattle)
