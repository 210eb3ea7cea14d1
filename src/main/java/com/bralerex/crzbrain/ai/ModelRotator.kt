/*
 * Rotates round-robin through model names, and once next wraps past the last name, the index
 * returns to 0 and isAtFirst reports true.
 */
package com.bralerex.crzbrain.ai

class ModelRotator(private val models: List<String>) {

    private var currentIndex = 0

    constructor(singleModel: String) : this(
        if (singleModel.contains(",")) singleModel.split(",").map { it.trim() }.filter { it.isNotBlank() }
        else listOf(singleModel)
    )

    fun current(): String = if (models.isEmpty()) "" else models[currentIndex]

    fun next(): String {
        if (models.isEmpty()) return ""
        // With 3 models, index 2 advances to (2+1)%3 = 0.
        currentIndex = (currentIndex + 1) % models.size
        return current()
    }

    fun reset() { currentIndex = 0 }

    fun isAtFirst(): Boolean = currentIndex == 0

    fun count(): Int = models.size
}
