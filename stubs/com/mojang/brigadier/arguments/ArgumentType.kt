// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader

/** Reads one argument's value from the line; throws CommandSyntaxException when it can't. */
interface ArgumentType<T> {
    fun parse(reader: StringReader): T
}
