/*
 * Five interaction kinds; ordinal order follows declaration order, NONE first.
 */
package com.bralerex.crzbrain.ai.embedded

enum class InteractionType {
    NONE,
    FRIENDLY,
    RIVALRY,
    NEUTRAL,
    BATTLE_ALLIES
}
