// Stand-in for Cobblemon's PokemonEntity: the living entity of a sent-out Pokemon, with its owner.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_1937
import net.minecraft.class_2561
import net.minecraft.class_6025

class PokemonEntity(
    world: class_1937,
    val pokemon: Pokemon,
    private val owner: class_1309?
) : class_1309(TYPE, world), class_6025 {

    override fun method_35057(): class_1309? = owner

    override fun method_5477(): class_2561 = pokemon.getDisplayName()

    /**
     * Only prints a line to standard output here, while Cobblemon's cry sends the cry animation to
     * players nearby.
     */
    fun cry() {
        println("[Cobblemon] ${pokemon.getDisplayName().string} cries")
    }

    companion object {
        @JvmField val TYPE = class_1299<PokemonEntity>("cobblemon:pokemon", "Pokemon")
    }
}
