/*
 * Gson type token preserving the nested Map<String, List<Feedback>> types for deserialization.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class FeedbackListMapType : TypeToken<Map<String, List<AdaptiveLearning.Feedback>>>()
