/*
 * Gson type token preserving the Map<String, TrainerBehaviorModel> value type for deserialization.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class TrainerBehaviorModelMapType : TypeToken<Map<String, AdaptiveLearning.TrainerBehaviorModel>>()
