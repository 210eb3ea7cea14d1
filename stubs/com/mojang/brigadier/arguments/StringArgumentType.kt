// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

/** A single word, or (greedy) all the rest of the line. */
class StringArgumentType private constructor(private val greedy: Boolean) : ArgumentType<String> {
    override fun parse(reader: StringReader): String {
        if (!greedy) return reader.readUnquotedString()
        val text = reader.remaining
        reader.cursor = reader.string.length
        return text
    }

    companion object {
        @JvmStatic
        fun word(): StringArgumentType = StringArgumentType(false)

        @JvmStatic
        fun greedyString(): StringArgumentType = StringArgumentType(true)

        @JvmStatic
        fun getString(context: CommandContext<*>, name: String): String =
            context.getArgument(name, String::class.java)
    }
}
