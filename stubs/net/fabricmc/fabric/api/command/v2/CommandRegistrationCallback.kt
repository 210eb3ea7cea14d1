// Stand-in for the Fabric API for running the mod here: command registration.
package net.fabricmc.fabric.api.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_7157

fun interface CommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher<class_2168>, registryAccess: class_7157, environment: class_2170.class_5364)

    companion object {
        @JvmField
        val EVENT: Event<CommandRegistrationCallback> = Event { listeners ->
            CommandRegistrationCallback { dispatcher, registryAccess, environment ->
                listeners.forEach { it.register(dispatcher, registryAccess, environment) }
            }
        }
    }
}
