// Stand-in for Cobblemon's SpawnSnowstormEntityParticlePacket: a particle effect on an entity's locators.
package com.cobblemon.mod.common.net.messages.client.effect

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.class_2960

class SpawnSnowstormEntityParticlePacket(
    val effectId: class_2960,
    val sourceEntityId: Int,
    val locator: List<String>
) : NetworkPacket {
    override fun describe(): String = "particle $effectId on entity $sourceEntityId at $locator"
}
