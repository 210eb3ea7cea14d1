package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

/**
 * Keeps List<TrackedAction> element types so Gson does not yield untyped maps.
 */
internal class TrackedActionListMapTypeToken :
    TypeToken<Map<String, List<ReinforcementLearning.TrackedAction>>>()
