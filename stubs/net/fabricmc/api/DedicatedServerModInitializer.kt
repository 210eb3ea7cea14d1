// Stand-in for the Fabric loader for running the mod here: the entrypoint of a dedicated-server mod.
package net.fabricmc.api

interface DedicatedServerModInitializer {
    fun onInitializeServer()
}
