// Stand-in for Cobblemon's SpawnSnowstormParticlePacket: a particle effect at a position.
package com.cobblemon.mod.common.net.messages.client.effect

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_243
import net.minecraft.class_2960

class SpawnSnowstormParticlePacket(
    val effectId: class_2960,
    val position: class_243
) : NetworkPacket {
    override fun describe(): String =
        "particle $effectId at (${position.field_1352}, ${position.field_1351}, ${position.field_1350})"
}
