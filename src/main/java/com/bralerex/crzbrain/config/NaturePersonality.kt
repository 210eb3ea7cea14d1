/*
 * Immutable holder of personality traits, a speech style and emotions.
 */
package com.bralerex.crzbrain.config

data class NaturePersonality(
    val traits: List<String>,
    val speechStyle: String,
    val emotions: List<String>
)
