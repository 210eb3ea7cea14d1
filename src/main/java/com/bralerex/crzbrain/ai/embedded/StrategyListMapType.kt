/*
 * Gson type token preserving the nested Map<String, List<Strategy>> types for deserialization.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class StrategyListMapType : TypeToken<Map<String, List<AdaptiveLearning.Strategy>>>()
