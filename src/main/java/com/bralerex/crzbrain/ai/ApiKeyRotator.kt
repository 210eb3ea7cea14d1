/*
 * Hands out keys from a fixed list in round-robin order, and isAtFirst after next signals that the
 * list has wrapped.
 */
package com.bralerex.crzbrain.ai

class ApiKeyRotator(private val keys: List<String>) {

    private var currentIndex = 0

    /**
     * Input with a comma yields its trimmed, non-blank parts, so "a, ,b" gives [a, b].
     */
    constructor(singleKey: String) : this(
        if (singleKey.contains(","))
            singleKey.split(",").map { it.trim() }.filter { it.isNotBlank() }
        else listOf(singleKey)
    )

    fun current(): String = if (keys.isEmpty()) "" else keys[currentIndex]

    fun next(): String {
        if (keys.isEmpty()) return ""
        currentIndex = (currentIndex + 1) % keys.size
        return current()
    }

    fun reset() { currentIndex = 0 }

    fun isAtFirst(): Boolean = currentIndex == 0

    fun count(): Int = keys.size
}
