/*
 * Gson type token for two-level string-keyed maps whose inner values are ResponseRecord.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class ResponseRecordMapType : TypeToken<Map<String, Map<String, AdaptiveLearning.ResponseRecord>>>()
