// Stand-in for Cobblemon's PlayPosableAnimationPacket: animations for an entity's model.
package com.cobblemon.mod.common.net.messages.client.animation

import com.cobblemon.mod.common.api.net.NetworkPacket

class PlayPosableAnimationPacket(
    val entityId: Int,
    val animation: Set<String>,
    val expressions: List<String>
) : NetworkPacket {
    override fun describe(): String = "animation $animation on entity $entityId"
}
