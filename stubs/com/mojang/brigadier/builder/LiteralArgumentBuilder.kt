// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.builder

import com.mojang.brigadier.tree.LiteralCommandNode

class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun getThis(): LiteralArgumentBuilder<S> = this

    override fun build(): LiteralCommandNode<S> {
        val node = LiteralCommandNode(literal, command, requirement)
        children.forEach { node.addChild(it) }
        return node
    }

    companion object {
        @JvmStatic
        fun <S> literal(name: String): LiteralArgumentBuilder<S> = LiteralArgumentBuilder(name)
    }
}
