// Stand-in for Cobblemon's FriendshipUpdatedEvent: posted before the new value is stored on the Pokemon.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

class FriendshipUpdatedEvent(val pokemon: Pokemon, val newFriendship: Int)
