// Stand-in for Cobblemon's util: cobblemonResource gives an identifier in the cobblemon namespace.
package com.cobblemon.mod.common.util

import net.minecraft.class_2960

fun cobblemonResource(path: String): class_2960 = class_2960("cobblemon", path)
