/*
 * Bundles dialogue string pairs with optional action triples and emotion changes, both empty by
 * default.
 */
package com.bralerex.crzbrain.ai

import com.bralerex.crzbrain.memory.MemoryEmotion

data class DialogueResponse(
    val dialogues: List<Pair<String, String>>,
    val actions: List<Triple<String, String, String>> = emptyList(),
    val emotionalChanges: Map<String, MemoryEmotion> = emptyMap()
)
