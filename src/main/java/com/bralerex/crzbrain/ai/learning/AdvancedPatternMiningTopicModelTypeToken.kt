/*
 * Captures Map<String, Map<String, Any>> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class AdvancedPatternMiningTopicModelTypeToken internal constructor() : TypeToken<Map<String, Map<String, Any>>>()
