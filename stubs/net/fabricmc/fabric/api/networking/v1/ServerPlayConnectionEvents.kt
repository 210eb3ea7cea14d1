// Stand-in for the Fabric API for running the mod here: player disconnection.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_3244
import net.minecraft.server.MinecraftServer

object ServerPlayConnectionEvents {
    @JvmField
    val DISCONNECT: Event<Disconnect> = Event { listeners ->
        Disconnect { handler, server -> listeners.forEach { it.onPlayDisconnect(handler, server) } }
    }

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_3244, server: MinecraftServer)
    }
}
