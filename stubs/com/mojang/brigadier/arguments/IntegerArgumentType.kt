// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

/** A whole number within [minimum, maximum]. */
class IntegerArgumentType private constructor(val minimum: Int, val maximum: Int) : ArgumentType<Int> {
    override fun parse(reader: StringReader): Int {
        val start = reader.cursor
        val result = reader.readInt()
        if (result < minimum) {
            reader.cursor = start
            throw CommandSyntaxException("Integer must not be less than $minimum, found $result")
        }
        if (result > maximum) {
            reader.cursor = start
            throw CommandSyntaxException("Integer must not be more than $maximum, found $result")
        }
        return result
    }

    companion object {
        /**
         * Only the two-bound factory exists here, while Brigadier also offers integer() and
         * integer(min), which default to Int.MIN_VALUE and Int.MAX_VALUE.
         */
        @JvmStatic
        fun integer(min: Int, max: Int): IntegerArgumentType = IntegerArgumentType(min, max)

        @JvmStatic
        fun getInteger(context: CommandContext<*>, name: String): Int =
            context.getArgument(name, Int::class.java)
    }
}
