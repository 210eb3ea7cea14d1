// Stand-in for Cobblemon's Pokemon: what the mod reads and changes on a Pokemon, its owner and
// its entity while sent out.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent
import com.cobblemon.mod.common.api.moves.MoveSet
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer
import com.cobblemon.mod.common.util.cobblemonResource
import java.util.EnumMap
import java.util.UUID
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3222

class Pokemon(
    var species: Species,
    var level: Int = 5,
    var nature: Nature = Nature(cobblemonResource("hardy")),
    friendship: Int = 0,
    var maxHealth: Int = 10 + level * 2,
    val uuid: UUID = UUID.randomUUID()
) {
    var nickname: class_2561? = null
    var currentHealth: Int = maxHealth
    var status: PersistentStatusContainer? = null
    var ability: Ability = Ability("unknown")
    var shiny: Boolean = false
    val moveSet = MoveSet()

    /** Stats given by the host; a missing stat reads as level * 2 + 5. */
    val stats = EnumMap<Stats, Int>(Stats::class.java)

    /** The held item; an empty stack unless the host gives one. */
    var heldItemStack: class_1799 = class_1799(class_1792("minecraft:air", "Air"), 0)

    /** The player whose party holds this Pokemon (set by PlayerPartyStore.add). */
    var owner: class_3222? = null

    /** The entity while the Pokemon is sent out, otherwise null. */
    var entity: PokemonEntity? = null

    private var friendshipValue = friendship.coerceIn(0, 255)
    val friendship: Int get() = friendshipValue

    val types: List<ElementalType> get() = species.types

    fun getDisplayName(): class_2561 = nickname ?: class_2561.method_43470(species.name)

    fun heldItem(): class_1799 = heldItemStack

    /**
     * A stat the host gave no value for reads as level * 2 + 5 here (15 at level 5); Cobblemon
     * works stats out from base stats, IVs, EVs and nature.
     */
    fun getStat(stat: Stats): Int = stats[stat] ?: (level * 2 + 5)

    /** Posts FRIENDSHIP_UPDATED with the new value (0..255), then stores it. */
    fun setFriendship(value: Int) {
        val newValue = value.coerceIn(0, 255)
        CobblemonEvents.FRIENDSHIP_UPDATED.post(FriendshipUpdatedEvent(this, newValue))
        friendshipValue = newValue
    }

    /**
     * Host hook: spawns this Pokemon as an entity beside its owner, in the owner's world, and
     * posts POKEMON_SENT_POST. A Pokemon already out keeps its entity and nothing is posted.
     */
    fun sendOut(): PokemonEntity {
        entity?.let { return it }
        val player = owner ?: throw IllegalStateException("${species.name} has no owner to be sent out by")
        val world = player.method_51469()
        val sent = PokemonEntity(world, this, player)
        val pos = player.method_19538()
        sent.method_5814(pos.field_1352 + 1.0, pos.field_1351, pos.field_1350)
        world.method_8649(sent)
        entity = sent
        CobblemonEvents.POKEMON_SENT_POST.post(PokemonSentEvent(this))
        return sent
    }

    /** Host hook: takes the entity out of its world; the Pokemon is then no longer active. */
    fun recall() {
        entity?.method_31472()
        entity = null
    }
}
