// Stand-in for Minecraft (intermediary names) for running the mod here: what the Fabric callbacks hand over.
package net.minecraft

import java.util.concurrent.CopyOnWriteArrayList

/** PlayerManager: the online players. */
class class_3324 {
    val players: MutableList<class_3222> = CopyOnWriteArrayList()

    fun method_14571(): List<class_3222> = players

    /** Host hook: the online player with this name (case ignored), or null. */
    fun getPlayer(name: String): class_3222? = players.firstOrNull { it.name.equals(name, ignoreCase = true) }
}

/** ServerPlayNetworkHandler: the connection of a player. */
class class_3244(@JvmField val field_14140: class_3222)

/** SignedMessage: a chat line. */
class class_7471(private val content: class_2561) {
    constructor(text: String) : this(class_2561.method_43470(text))

    fun method_46291(): class_2561 = content
}

/** MessageType. */
class class_2556 {
    /** MessageType.Parameters (unused by the mod). */
    class class_7602
}

/** LifecycledResourceManager (unused by the mod). */
class class_6860
