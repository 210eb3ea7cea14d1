// Stand-in for Cobblemon's PokemonStoreManager: one party per player, kept by UUID.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_3222

class PokemonStoreManager {
    private val parties = ConcurrentHashMap<UUID, PlayerPartyStore>()

    /** The player's party, created empty on first use. */
    fun getParty(player: class_3222): PlayerPartyStore {
        val party = parties.getOrPut(player.method_5667()) { PlayerPartyStore(player) }
        party.player = player
        return party
    }
}
