// Stand-in for Cobblemon's main object: only the storage of the players' parties.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.storage.PokemonStoreManager

object Cobblemon {
    @JvmField val storage = PokemonStoreManager()
}
