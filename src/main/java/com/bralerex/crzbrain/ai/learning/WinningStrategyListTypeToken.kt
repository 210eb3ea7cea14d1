/*
 * Captures List<WinningStrategy> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class WinningStrategyListTypeToken internal constructor() : TypeToken<List<GlobalKnowledgeNetwork.WinningStrategy>>()
