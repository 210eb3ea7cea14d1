// Stand-in for the Fabric API for running the mod here: server start, stop and datapack reload.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_6860
import net.minecraft.server.MinecraftServer

object ServerLifecycleEvents {
    @JvmField
    val SERVER_STARTED: Event<ServerStarted> = Event { listeners ->
        ServerStarted { server -> listeners.forEach { it.onServerStarted(server) } }
    }

    @JvmField
    val SERVER_STOPPING: Event<ServerStopping> = Event { listeners ->
        ServerStopping { server -> listeners.forEach { it.onServerStopping(server) } }
    }

    @JvmField
    val SERVER_STOPPED: Event<ServerStopped> = Event { listeners ->
        ServerStopped { server -> listeners.forEach { it.onServerStopped(server) } }
    }

    @JvmField
    val END_DATA_PACK_RELOAD: Event<EndDataPackReload> = Event { listeners ->
        EndDataPackReload { server, resourceManager, success ->
            listeners.forEach { it.endDataPackReload(server, resourceManager, success) }
        }
    }

    fun interface ServerStarted {
        fun onServerStarted(server: MinecraftServer)
    }

    fun interface ServerStopping {
        fun onServerStopping(server: MinecraftServer)
    }

    fun interface ServerStopped {
        fun onServerStopped(server: MinecraftServer)
    }

    fun interface EndDataPackReload {
        fun endDataPackReload(server: MinecraftServer, resourceManager: class_6860, success: Boolean)
    }
}
