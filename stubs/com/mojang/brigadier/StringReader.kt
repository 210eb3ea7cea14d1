// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier

import com.mojang.brigadier.exceptions.CommandSyntaxException

/** A cursor over a typed command line. */
class StringReader(val string: String) {
    var cursor = 0

    val remaining: String
        get() = string.substring(cursor)

    fun canRead(length: Int = 1): Boolean = cursor + length <= string.length

    fun peek(): Char = string[cursor]

    fun read(): Char = string[cursor++]

    fun skip() {
        cursor++
    }

    /** Letters, digits and `_ - . +`, up to the first other character. */
    fun readUnquotedString(): String {
        val start = cursor
        while (canRead() && isAllowedInUnquotedString(peek())) skip()
        return string.substring(start, cursor)
    }

    /** A quoted string ("..." or '...', with \ escapes) or else an unquoted one. */
    fun readString(): String {
        if (!canRead()) return ""
        val next = peek()
        if (next == '"' || next == '\'') {
            skip()
            return readStringUntil(next)
        }
        return readUnquotedString()
    }

    private fun readStringUntil(terminator: Char): String {
        val result = StringBuilder()
        var escaped = false
        while (canRead()) {
            val c = read()
            if (escaped) {
                if (c != terminator && c != '\\') {
                    cursor--
                    throw CommandSyntaxException("Invalid escape sequence '\\$c' in quoted string")
                }
                result.append(c)
                escaped = false
            } else if (c == '\\') {
                escaped = true
            } else if (c == terminator) {
                return result.toString()
            } else {
                result.append(c)
            }
        }
        throw CommandSyntaxException("Unclosed quoted string")
    }

    /**
     * Brigadier's StringReader also has readLong, readDouble, readFloat, readBoolean and
     * readQuotedString, which this stub lacks.
     */
    fun readInt(): Int {
        val start = cursor
        while (canRead() && (peek() in '0'..'9' || peek() == '-' || peek() == '.')) skip()
        val number = string.substring(start, cursor)
        // Errors here carry only a message, while Brigadier builds them from the reader with its
        // input and cursor position.
        if (number.isEmpty()) throw CommandSyntaxException("Expected integer")
        return number.toIntOrNull() ?: run {
            cursor = start
            throw CommandSyntaxException("Invalid integer '$number'")
        }
    }

    companion object {
        @JvmStatic
        fun isAllowedInUnquotedString(c: Char): Boolean =
            c in '0'..'9' || c in 'A'..'Z' || c in 'a'..'z' || c == '_' || c == '-' || c == '.' || c == '+'
    }
}
