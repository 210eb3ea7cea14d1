// Stand-in for Cobblemon's PokemonHealedEvent.
package com.cobblemon.mod.common.api.events.pokemon.healing

import com.cobblemon.mod.common.pokemon.Pokemon

class PokemonHealedEvent(val pokemon: Pokemon)
