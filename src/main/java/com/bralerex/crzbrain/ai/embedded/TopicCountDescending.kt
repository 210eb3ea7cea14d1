/*
 * Orders map entries by Int count, largest first; equal counts compare as ties.
 */
package com.bralerex.crzbrain.ai.embedded

class TopicCountDescending<T> : Comparator<Map.Entry<T, Int>> {
    override fun compare(a: Map.Entry<T, Int>, b: Map.Entry<T, Int>): Int = compareValues(b.value, a.value)
}
