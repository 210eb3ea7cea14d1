// Stand-in for Cobblemon's Species.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.types.ElementalType

class Species(val name: String, val types: List<ElementalType>)
