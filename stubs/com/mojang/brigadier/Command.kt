// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier

import com.mojang.brigadier.context.CommandContext

/** What a node runs when a typed line ends on it; returns the command's result. */
fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}
