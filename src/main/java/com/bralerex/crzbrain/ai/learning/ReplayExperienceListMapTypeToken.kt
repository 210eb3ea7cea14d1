package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

/**
 * Keeps List<ReplayExperience> element types so Gson does not yield untyped maps.
 */
internal class ReplayExperienceListMapTypeToken :
    TypeToken<Map<String, List<ReinforcementLearning.ReplayExperience>>>()
