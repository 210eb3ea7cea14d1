// Stand-in for Cobblemon's DamageCategory.
package com.cobblemon.mod.common.api.moves.categories

class DamageCategory(val name: String)
