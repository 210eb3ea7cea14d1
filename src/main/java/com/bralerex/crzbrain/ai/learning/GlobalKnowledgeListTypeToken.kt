/*
 * Captures List<GlobalKnowledge> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class GlobalKnowledgeListTypeToken internal constructor() : TypeToken<List<GlobalKnowledgeNetwork.GlobalKnowledge>>()
