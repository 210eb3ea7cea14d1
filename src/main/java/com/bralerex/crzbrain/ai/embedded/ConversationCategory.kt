package com.bralerex.crzbrain.ai.embedded

/**
 * Category of a conversation turn, recorded in SmartConversation's context stack.
 */
enum class ConversationCategory {
    /**
     * Declaration order sets each entry's ordinal, so reordering changes anything derived from
     * ordinals.
     */
    PRAISE, FRIENDSHIP, SPECIAL_MOVES, OFFSCREEN_STORIES,
    PLAY, EGG_TOYS, TIRED, SLEEPING, BATTLE_TACTICS,
    ADVENTURE_SPOTS, DREAMS_AND_HOPES, WEATHER
}
