/*
 * Gson type token preserving the List<CollectiveInsight> element type through erasure for
 * deserialization.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class CollectiveInsightListType : TypeToken<List<CollectiveIntelligence.CollectiveInsight>>()
