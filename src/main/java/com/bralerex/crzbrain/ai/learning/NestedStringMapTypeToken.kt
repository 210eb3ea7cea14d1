package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

/**
 * Keeps three-level map types for Gson; innermost values stay untyped as Any.
 */
internal class NestedStringMapTypeToken :
    TypeToken<Map<String, Map<String, Map<String, Any>>>>()
