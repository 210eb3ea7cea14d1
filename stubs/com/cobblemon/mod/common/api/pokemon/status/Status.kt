// Stand-in for Cobblemon's Status: a persistent status such as cobblemon:burn.
package com.cobblemon.mod.common.api.pokemon.status

import net.minecraft.class_2960

class Status(val name: class_2960)
