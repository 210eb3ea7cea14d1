/*
 * Captures Map<String, PlayerBehaviorModel> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class AdvancedPatternMiningPlayerBehaviorTypeToken internal constructor() : TypeToken<Map<String, AdvancedPatternMining.PlayerBehaviorModel>>()
