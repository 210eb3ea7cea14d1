package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the generic map type so Gson can deserialize into RLProfile values.
 */
internal class RLProfileMapTypeToken :
    TypeToken<Map<String, ReinforcementLearning.RLProfile>>()
