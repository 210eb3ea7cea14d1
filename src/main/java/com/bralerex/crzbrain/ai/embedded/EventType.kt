package com.bralerex.crzbrain.ai.embedded

/**
 * The grouping comments only aid reading; the enum itself is one flat list.
 */
enum class EventType {
    // Combat events
    BATTLE_START, BATTLE_WIN, BATTLE_LOSE, DAMAGE_TAKEN,
    // Progression events
    LEVEL_UP, EVOLUTION, CAPTURE, HEAL,
    // Idle events
    SPONTANEOUS, GREETING,
    // Interaction events
    INTERACTION, COMMAND_FOLLOW, COMMAND_STAY, COMMAND_ATTACK, COMMAND_DEFEND,
    PETTED, FED, ITEM_GIVEN, RELEASE, TRADE
}
