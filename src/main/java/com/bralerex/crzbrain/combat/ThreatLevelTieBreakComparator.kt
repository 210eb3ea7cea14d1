package com.bralerex.crzbrain.combat

import java.util.Comparator

internal class ThreatLevelTieBreakComparator<T>(
    private val primary: Comparator<T>
) : Comparator<T> {

    /**
     * The primary order wins; only on a tie does the higher threatLevel go first.
     */
    override fun compare(a: T, b: T): Int {
        val previousCompare = primary.compare(a, b)
        return if (previousCompare != 0) previousCompare else
            compareValues((b as PokemonDefenseSystem.ThreatInfo).threatLevel, (a as PokemonDefenseSystem.ThreatInfo).threatLevel)
    }
}
