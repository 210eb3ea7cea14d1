// Stand-in for Minecraft (intermediary names) for running the mod here: command sources and arguments.
package net.minecraft

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.minecraft.server.MinecraftServer
import java.util.function.Supplier

/** ServerCommandSource: a player, or the server console when [player] is null. */
class class_2168(
    private val server: MinecraftServer,
    private val player: class_3222?,
    val world: class_3218,
    val permissionLevel: Int
) {
    /** Source of a player command, with the player's permission level. */
    constructor(player: class_3222) : this(player.field_13995, player, player.method_51469(), player.permissionLevel)

    /** Source of the server console (level 4). */
    constructor(server: MinecraftServer) : this(server, null, server.method_30002(), 4)

    fun method_9207(): class_3222 = player ?: throw CommandSyntaxException("A player is required to run this command here")

    fun method_9211(): MinecraftServer = server

    fun method_9213(msg: class_2561) {
        send(msg)
    }

    /**
     * broadcastToOps is ignored here; Minecraft also relays the feedback to operators when it is
     * true.
     */
    fun method_9226(msg: Supplier<class_2561>, broadcastToOps: Boolean) {
        send(msg.get())
    }

    fun method_9259(level: Int): Boolean = permissionLevel >= level

    /** Printed as "[name] text", like a message to the player. */
    private fun send(msg: class_2561) {
        if (player != null) player.method_7353(msg, false) else println("[Server] ${msg.string}")
    }
}

/** CommandManager: Brigadier builders typed for ServerCommandSource. */
object class_2170 {
    @JvmStatic
    fun method_9247(name: String): LiteralArgumentBuilder<class_2168> = LiteralArgumentBuilder.literal(name)

    @JvmStatic
    fun <T> method_9244(name: String, type: ArgumentType<T>): RequiredArgumentBuilder<class_2168, T> =
        RequiredArgumentBuilder.argument(name, type)

    /** CommandManager.RegistrationEnvironment (unused by the mod). */
    class class_5364
}

/** CommandRegistryAccess (unused by the mod). */
class class_7157

/** EntityArgumentType: here a player argument that reads one word, the player's name. */
class class_2186 private constructor() : ArgumentType<String> {
    override fun parse(reader: StringReader): String = reader.readUnquotedString()

    companion object {
        @JvmStatic
        fun method_9305(): class_2186 = class_2186()

        /** The online player named by argument [name]. */
        @JvmStatic
        fun method_9315(ctx: CommandContext<class_2168>, name: String): class_3222 {
            val playerName = ctx.getArgument(name, String::class.java)
            return ctx.source.method_9211().method_3760().getPlayer(playerName)
                ?: throw CommandSyntaxException("Player not found")
        }
    }
}
