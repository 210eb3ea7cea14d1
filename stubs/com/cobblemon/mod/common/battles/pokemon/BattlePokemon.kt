// Stand-in for Cobblemon's BattlePokemon: the Pokemon that a battle slot stands for.
package com.cobblemon.mod.common.battles.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

class BattlePokemon(val effectedPokemon: Pokemon)
