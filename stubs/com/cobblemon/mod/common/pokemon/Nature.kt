// Stand-in for Cobblemon's Nature: its name is an identifier such as cobblemon:hardy.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960

class Nature(val name: class_2960)
