package com.bralerex.crzbrain.ai

/**
 * One turn of a player's conversation history: role is "user" or "assistant".
 */
data class Message(
    val role: String,
    val content: String
)
