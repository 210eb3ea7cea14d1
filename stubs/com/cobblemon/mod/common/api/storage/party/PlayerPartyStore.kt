// Stand-in for Cobblemon's PlayerPartyStore: a player's party of six slots.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

class PlayerPartyStore(var player: class_3222) {
    private val slots = arrayOfNulls<Pokemon>(6)

    /** The Pokemon in [slot] (0 to 5), or null for an empty or unknown slot. */
    fun get(slot: Int): Pokemon? = synchronized(slots) { slots.getOrNull(slot) }

    /** Host hook: puts [pokemon] in the first empty slot and makes the player its owner; false when full. */
    fun add(pokemon: Pokemon): Boolean = synchronized(slots) {
        val index = slots.indexOfFirst { it == null }
        if (index < 0) return false
        slots[index] = pokemon
        pokemon.owner = player
        true
    }
}
