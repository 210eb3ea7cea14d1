// Stand-in for Cobblemon's Stats.
package com.cobblemon.mod.common.api.pokemon.stats

enum class Stats {
    HP,
    ATTACK,
    DEFENCE,
    SPECIAL_ATTACK,
    SPECIAL_DEFENCE,
    SPEED
}
