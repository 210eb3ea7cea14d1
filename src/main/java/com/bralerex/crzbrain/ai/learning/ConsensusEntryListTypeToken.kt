/*
 * Captures List<ConsensusEntry> as a full generic type for Gson deserialization.
 */
package com.bralerex.crzbrain.ai.learning

import com.google.gson.reflect.TypeToken

class ConsensusEntryListTypeToken internal constructor() : TypeToken<List<GlobalKnowledgeNetwork.ConsensusEntry>>()
