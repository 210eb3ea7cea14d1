// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.tree.ArgumentCommandNode
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode
import com.mojang.brigadier.tree.RootCommandNode

/** Holds the registered command trees and runs typed lines (without the leading '/') against them. */
class CommandDispatcher<S> {
    val root = RootCommandNode<S>()

    fun register(command: LiteralArgumentBuilder<S>): LiteralCommandNode<S> {
        val node = command.build()
        root.addChild(node)
        return node
    }

    /** Parses [input] for [source] and runs the command it ends on; nothing runs when it can't be parsed. */
    fun execute(input: String, source: S): Int {
        val arguments = LinkedHashMap<String, Any?>()
        val command = walk(root, StringReader(input), source, arguments)
        return command.run(CommandContext(source, input, arguments))
    }

    private fun walk(node: CommandNode<S>, reader: StringReader, source: S, arguments: MutableMap<String, Any?>): Command<S> {
        if (!reader.canRead()) {
            return node.command ?: throw CommandSyntaxException(
                if (node === root) "Unknown command" else "Unknown or incomplete command"
            )
        }
        val unknown = CommandSyntaxException(if (node === root) "Unknown command" else "Incorrect argument for command")
        if (node !== root) {
            // a space, then more text, after the node's own text
            if (!reader.canRead(2)) throw unknown
            reader.skip()
        }
        // nodes that the source may not use are as if absent; a matching literal wins over arguments
        val usable = node.children.filter { it.canUse(source) }
        val literal = usable.filterIsInstance<LiteralCommandNode<S>>().firstOrNull { it.matches(reader) }
        val candidates = if (literal != null) listOf(literal) else usable.filterIsInstance<ArgumentCommandNode<S, *>>()
        val start = reader.cursor
        var error: CommandSyntaxException? = null
        // This takes the first candidate that parses to the end of the line; Brigadier parses
        // every candidate and then keeps the best one.
        for (child in candidates) {
            reader.cursor = start
            val childArguments = LinkedHashMap(arguments)
            try {
                child.parse(reader, childArguments)
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException("Expected whitespace to end one argument, but found trailing data")
                }
                val command = walk(child, reader, source, childArguments)
                arguments.putAll(childArguments)
                return command
            } catch (e: CommandSyntaxException) {
                if (error == null) error = e
            }
        }
        throw error ?: unknown
    }
}
