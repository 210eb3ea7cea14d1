/*
 * Captures the generic type Map<String, List<ConversationalPattern>> so Gson keeps element types
 * when deserializing.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class AdvancedPatternMiningConversationalPatternsTypeToken internal constructor() : TypeToken<Map<String, List<AdvancedPatternMining.ConversationalPattern>>>()
