package com.bralerex.crzbrain.ai.embedded

/**
 * Both nested types are plain value holders with no behaviour; lastSeen defaults to the wall-clock
 * time when the profile is built, not when it is stored.
 */
class LearningSystem {

    // Nested data classes that hold a player's personality profile and a player's
    // language style, each with its defaults.
    data class PlayerPersonalityProfile(
        var messageCount: Int = 0,
        var avgMessageLength: Float = 0f,
        var usesEmojis: Boolean = false,
        var usesSlang: Boolean = false,
        var isFriendly: Boolean = false,
        var isCompetitive: Boolean = false,
        var isHelpful: Boolean = false,
        var isTalkative: Boolean = false,
        var isQuiet: Boolean = false,
        var dominantMood: String = "neutral",
        var interestsScore: MutableMap<String, Int> = mutableMapOf(),
        var lastSeen: Long = System.currentTimeMillis()
    )

    /**
     * Mutable vars and collections let a profile be updated in place; as a data class, copy()
     * shares these collection instances, so changing a copy's list or set also changes the
     * original.
     */
    data class LanguageStyle(
        var usesUppercase: Boolean = false,
        var usesExclamations: Boolean = false,
        var usesQuestions: Boolean = false,
        var avgWordLength: Float = 4f,
        var commonStarters: MutableList<String> = mutableListOf(),
        var commonEnders: MutableList<String> = mutableListOf(),
        var favoriteExpressions: MutableSet<String> = mutableSetOf(),
        var punctuationStyle: String = "normal"
    )
}
