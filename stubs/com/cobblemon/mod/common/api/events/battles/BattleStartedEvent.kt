// Stand-in for Cobblemon's BattleStartedEvent (posted on CobblemonEvents.BATTLE_STARTED_POST).
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

class BattleStartedEvent(val battle: PokemonBattle)
