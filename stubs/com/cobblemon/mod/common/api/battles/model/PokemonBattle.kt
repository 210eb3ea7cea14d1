// Stand-in for Cobblemon's PokemonBattle: only its actors.
package com.cobblemon.mod.common.api.battles.model

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor

class PokemonBattle(val actors: List<BattleActor>)
