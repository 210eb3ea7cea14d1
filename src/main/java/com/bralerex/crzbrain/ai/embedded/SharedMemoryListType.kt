/*
 * Gson type token preserving the List<SharedMemory> element type for deserialization.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class SharedMemoryListType : TypeToken<List<CollectiveIntelligence.SharedMemory>>()
