// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.tree.CommandNode
import java.util.function.Predicate

/** Builds a command node: its children (then), what it runs (executes) and who may use it (requires). */
abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    protected val children = ArrayList<CommandNode<S>>()
    protected var command: Command<S>? = null
    protected var requirement: Predicate<S> = Predicate { true }

    protected abstract fun getThis(): T

    fun then(argument: ArgumentBuilder<S, *>): T {
        children.add(argument.build())
        return getThis()
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return getThis()
    }

    fun requires(requirement: Predicate<S>): T {
        this.requirement = requirement
        return getThis()
    }

    abstract fun build(): CommandNode<S>
}
