/*
 * Presents intent records as a Kotlin Grouping keyed by each record's mood, for example for
 * eachCount tallies.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.collections.Grouping

class MoodKeyGrouping(private val source: Iterable<PlayerIntentionDetector.IntentRecord>) : Grouping<PlayerIntentionDetector.IntentRecord, PlayerIntentionDetector.PlayerMood> {
    /**
     * Each grouping operation re-iterates the source afresh through this.
     */
    override fun sourceIterator(): Iterator<PlayerIntentionDetector.IntentRecord> = source.iterator()

    override fun keyOf(element: PlayerIntentionDetector.IntentRecord): PlayerIntentionDetector.PlayerMood = element.mood
}
