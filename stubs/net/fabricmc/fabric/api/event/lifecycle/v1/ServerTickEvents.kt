// Stand-in for the Fabric API for running the mod here: server ticks.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

object ServerTickEvents {
    @JvmField
    val END_SERVER_TICK: Event<EndTick> = Event { listeners ->
        EndTick { server -> listeners.forEach { it.onEndTick(server) } }
    }

    fun interface EndTick {
        fun onEndTick(server: MinecraftServer)
    }
}
