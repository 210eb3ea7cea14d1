package com.bralerex.crzbrain.combat

import java.util.Comparator

internal class ThreatHostilePlayerComparator<T> : Comparator<T> {

    /**
     * Two hostile players, or two others, compare as 0, which leaves their order to any chained
     * tie-break.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        if ((b as PokemonDefenseSystem.ThreatInfo).entityType == PokemonDefenseSystem.TargetType.HOSTILE_PLAYER) 1f else 0f,
        if ((a as PokemonDefenseSystem.ThreatInfo).entityType == PokemonDefenseSystem.TargetType.HOSTILE_PLAYER) 1f else 0f
    )
}
