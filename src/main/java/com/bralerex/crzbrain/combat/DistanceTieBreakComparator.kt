package com.bralerex.crzbrain.combat

import java.util.Comparator

internal class DistanceTieBreakComparator<T>(
    private val primary: Comparator<T>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val previousCompare = primary.compare(a, b)
        // Elements are cast to ThreatInfo only on this tie branch.
        return if (previousCompare != 0) previousCompare else
            compareValues((a as PokemonDefenseSystem.ThreatInfo).distance, (b as PokemonDefenseSystem.ThreatInfo).distance)
    }
}
