// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import java.util.function.Predicate

/** One node of the command tree: a literal word or an argument, with its children. */
abstract class CommandNode<S>(val name: String, var command: Command<S>?, val requirement: Predicate<S>) {
    private val childNodes = LinkedHashMap<String, CommandNode<S>>()

    val children: Collection<CommandNode<S>>
        get() = childNodes.values

    fun canUse(source: S): Boolean = requirement.test(source)

    /** Adds a child; one with the same name is merged (its executes and children are added). */
    fun addChild(node: CommandNode<S>) {
        val existing = childNodes[node.name]
        if (existing == null) {
            childNodes[node.name] = node
            return
        }
        node.command?.let { existing.command = it }
        node.children.forEach { existing.addChild(it) }
    }

    /** Reads this node from the line at the reader's cursor, putting an argument's value in [arguments]. */
    abstract fun parse(reader: StringReader, arguments: MutableMap<String, Any?>)
}

class RootCommandNode<S> : CommandNode<S>("", null, Predicate { true }) {
    override fun parse(reader: StringReader, arguments: MutableMap<String, Any?>) {}
}

class LiteralCommandNode<S>(val literal: String, command: Command<S>?, requirement: Predicate<S>) :
    CommandNode<S>(literal, command, requirement) {

    /** The word at the cursor is this literal exactly (case-sensitive), ended by a space or the line's end. */
    fun matches(reader: StringReader): Boolean {
        val end = reader.cursor + literal.length
        return reader.string.startsWith(literal, reader.cursor) && (end == reader.string.length || reader.string[end] == ' ')
    }

    override fun parse(reader: StringReader, arguments: MutableMap<String, Any?>) {
        // Moves past the literal unchecked; Brigadier's parse throws when the text does not match.
        reader.cursor += literal.length
    }
}

class ArgumentCommandNode<S, T>(name: String, val type: ArgumentType<T>, command: Command<S>?, requirement: Predicate<S>) :
    CommandNode<S>(name, command, requirement) {

    override fun parse(reader: StringReader, arguments: MutableMap<String, Any?>) {
        arguments[name] = type.parse(reader)
    }
}
