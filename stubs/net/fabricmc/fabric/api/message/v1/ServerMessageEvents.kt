// Stand-in for the Fabric API for running the mod here: chat messages.
package net.fabricmc.fabric.api.message.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2556
import net.minecraft.class_3222
import net.minecraft.class_7471

object ServerMessageEvents {
    @JvmField
    val CHAT_MESSAGE: Event<ChatMessage> = Event { listeners ->
        ChatMessage { message, sender, params -> listeners.forEach { it.onChatMessage(message, sender, params) } }
    }

    fun interface ChatMessage {
        fun onChatMessage(message: class_7471, sender: class_3222, params: class_2556.class_7602)
    }
}
