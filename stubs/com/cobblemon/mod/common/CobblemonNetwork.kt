// Stand-in for Cobblemon's CobblemonNetwork: a packet sent to a player is printed, never drawn.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_3222

object CobblemonNetwork {
    fun sendPacket(player: class_3222, packet: NetworkPacket) {
        println("[Cobblemon] packet to ${player.method_5477().string}: ${packet.describe()}")
    }
}
