// Stand-in for Cobblemon's DamageCategories.
package com.cobblemon.mod.common.api.moves.categories

object DamageCategories {
    @JvmField val PHYSICAL = DamageCategory("physical")
    @JvmField val SPECIAL = DamageCategory("special")
    @JvmField val STATUS = DamageCategory("status")
}
