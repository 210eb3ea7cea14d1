// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.context

/** A parsed line being run: who ran it, what was typed, and the arguments' values by name. */
class CommandContext<S>(val source: S, val input: String, private val arguments: Map<String, Any?>) {
    fun <V> getArgument(name: String, clazz: Class<V>): V {
        if (!arguments.containsKey(name)) {
            throw IllegalArgumentException("No such argument '$name' exists on this command")
        }
        val value = arguments[name]
        // Int::class.java is the primitive int; the value is held boxed
        @Suppress("UNCHECKED_CAST")
        if (value != null && !(clazz as Class<Any>).kotlin.javaObjectType.isInstance(value)) {
            throw IllegalArgumentException("Argument '$name' is defined as ${value.javaClass.simpleName}, not $clazz")
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
