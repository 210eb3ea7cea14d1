/*
 * Captures Map<String, List<TransferRecord>> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class TransferRecordsMapTypeToken internal constructor() : TypeToken<Map<String, List<GlobalKnowledgeNetwork.TransferRecord>>>()
