// Stand-in for the Fabric loader for running the mod here: the config folder is "config" where the server runs.
package net.fabricmc.loader.api

import java.nio.file.Path
import java.nio.file.Paths

class FabricLoader private constructor() {
    val configDir: Path = Paths.get("config")

    companion object {
        private val INSTANCE = FabricLoader()

        @JvmStatic
        fun getInstance(): FabricLoader = INSTANCE
    }
}
