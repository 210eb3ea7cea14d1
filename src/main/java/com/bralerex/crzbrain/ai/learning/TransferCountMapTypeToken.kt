/*
 * Captures Map<String, Long> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class TransferCountMapTypeToken internal constructor() : TypeToken<Map<String, Long>>()
