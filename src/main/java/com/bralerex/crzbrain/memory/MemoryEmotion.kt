/*
 * Lists the emotions a Memory can carry, though Memory's emotion field may be null.
 */
package com.bralerex.crzbrain.memory

enum class MemoryEmotion {
    HAPPY, SAD, ANGRY, SCARED, EXCITED, PROUD, ASHAMED, LOVED, LONELY, CURIOUS, SURPRISED
}
