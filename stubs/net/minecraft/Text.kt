// Stand-in for Minecraft (intermediary names) for running the mod here: text and formatting.
package net.minecraft

import com.mojang.brigadier.Message

/** Formatting (colours and modifiers); kept only as tags, the text stays plain. */
enum class class_124(val code: Char) {
    field_1063('8'),
    field_1078('9'),
    field_1077('2'),
    field_1062('3'),
    field_1079('4'),
    field_1064('5'),
    field_1065('6'),
    field_1080('7'),
    field_1060('a'),
    field_1075('b'),
    field_1061('c'),
    field_1076('d'),
    field_1054('e'),
    field_1068('f'),
    field_1067('l'),
    field_1056('o')
}

/** Text: a literal string followed by its appended siblings. */
open class class_2561 protected constructor(private val content: String) : Message {
    protected val siblings: MutableList<class_2561> = java.util.concurrent.CopyOnWriteArrayList()

    /** The plain text, with the appended siblings. */
    override fun getString(): String = buildString {
        append(content)
        siblings.forEach { append(it.getString()) }
    }

    val string: String
        @JvmName("plainString") get() = getString()

    override fun toString(): String = getString()

    companion object {
        @JvmStatic
        fun method_43470(s: String): class_5250 = class_5250(s)
    }
}

/** MutableText: append and formatting return the same text. */
class class_5250(content: String) : class_2561(content) {
    fun method_10852(t: class_2561): class_5250 {
        siblings.add(t)
        return this
    }

    /**
     * These drop the formatting, unlike Minecraft, which sets it on the text's style.
     */
    fun method_27692(f: class_124): class_5250 = this

    fun method_27695(vararg f: class_124): class_5250 = this
}
