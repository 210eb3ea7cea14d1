// Stand-in for Cobblemon's PokemonSentEvent (posted on CobblemonEvents.POKEMON_SENT_POST).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

class PokemonSentEvent(val pokemon: Pokemon)
