// Stand-in for Cobblemon's Ability.
package com.cobblemon.mod.common.api.abilities

class Ability(val name: String)
