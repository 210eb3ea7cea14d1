/*
 * Presents intent records as a Kotlin Grouping keyed by each record's intent.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.collections.Grouping

class IntentKeyGrouping(private val source: Iterable<PlayerIntentionDetector.IntentRecord>) : Grouping<PlayerIntentionDetector.IntentRecord, PlayerIntentionDetector.PlayerIntent> {
    /**
     * Each grouping operation, such as eachCount, calls this anew and so re-iterates the source.
     */
    override fun sourceIterator(): Iterator<PlayerIntentionDetector.IntentRecord> = source.iterator()

    override fun keyOf(element: PlayerIntentionDetector.IntentRecord): PlayerIntentionDetector.PlayerIntent = element.intent
}
