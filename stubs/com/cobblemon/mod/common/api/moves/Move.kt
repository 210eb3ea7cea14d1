// Stand-in for Cobblemon's Move: a move known by a Pokemon.
package com.cobblemon.mod.common.api.moves

import net.minecraft.class_2561

class Move(val template: MoveTemplate) {
    val name: String get() = template.name
    val displayName: class_2561 get() = class_2561.method_43470(template.name)
}
