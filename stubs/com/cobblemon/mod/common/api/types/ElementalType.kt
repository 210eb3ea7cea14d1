// Stand-in for Cobblemon's ElementalType: a type such as "fire" or "water".
package com.cobblemon.mod.common.api.types

class ElementalType(val name: String)
