// Stand-in for Minecraft for running the mod here: the server, with its ticks, worlds and players.
package net.minecraft.server

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2556
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3244
import net.minecraft.class_3324
import net.minecraft.class_6860
import net.minecraft.class_7157
import net.minecraft.class_7471
import java.util.concurrent.CopyOnWriteArrayList

open class MinecraftServer {
    /** Ticks run so far; one more at each [tick]. */
    @Volatile
    var ticks: Int = 0
    val playerManager = class_3324()
    val worlds: MutableList<class_3218> = CopyOnWriteArrayList()

    fun method_3780(): Int = ticks

    fun method_3760(): class_3324 = playerManager

    fun method_3738(): Iterable<class_3218> = worlds

    /** The world named "overworld" (the first world otherwise; one is made if there is none). */
    fun method_30002(): class_3218 = synchronized(this) {
        worlds.firstOrNull { it.id.path == "overworld" } ?: worlds.firstOrNull() ?: addWorld(class_3218(this, "overworld"))
    }

    /** Runs the block at once, holding the server (so it does not run in the middle of a tick). */
    fun execute(r: Runnable) {
        // This always runs on the calling thread. When called from another thread, Minecraft
        // instead queues the block for the server thread.
        synchronized(this) { r.run() }
    }

    // ---- Host hooks (used by the start server) ----

    fun addWorld(world: class_3218): class_3218 {
        worlds.add(world)
        return world
    }

    /** The world with this name ("overworld", "the_nether", ...), or null. */
    fun getWorld(name: String): class_3218? = worlds.firstOrNull { it.id.path == name.substringAfter(':') }

    /** Puts the player online and into its world. */
    fun addPlayer(player: class_3222): class_3222 {
        playerManager.players.add(player)
        player.method_51469().method_8649(player)
        return player
    }

    /** Advances one tick: the tick count and every world's time of day go up by 1, then END_SERVER_TICK. */
    fun tick() {
        synchronized(this) {
            ticks++
            worlds.forEach { it.timeOfDay++ }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this)
        }
    }

    /** Fires command registration into [dispatcher]. */
    fun registerCommands(dispatcher: CommandDispatcher<class_2168>) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, class_7157(), class_2170.class_5364())
    }

    /** The command source for a player. */
    fun commandSource(player: class_3222): class_2168 = class_2168(player)

    fun fireServerStarted() {
        synchronized(this) { ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this) }
    }

    fun fireServerStopping() {
        synchronized(this) { ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this) }
    }

    fun fireServerStopped() {
        synchronized(this) { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this) }
    }

    fun fireDataPackReload(success: Boolean = true) {
        synchronized(this) { ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, class_6860(), success) }
    }

    /** A player's chat line: printed as "<name> text", then CHAT_MESSAGE. */
    fun chat(player: class_3222, text: String) {
        synchronized(this) {
            println("<${player.name}> $text")
            ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(class_7471(text), player, class_2556.class_7602())
        }
    }

    /** DISCONNECT, then the player leaves the player list and its world. */
    fun disconnect(player: class_3222) {
        synchronized(this) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(class_3244(player), this)
            playerManager.players.remove(player)
            player.method_51469().removeEntity(player)
        }
    }
}
