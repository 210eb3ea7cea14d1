// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier

/** A text that can be shown; Minecraft's Text (class_2561) is one. */
interface Message {
    fun getString(): String
}
