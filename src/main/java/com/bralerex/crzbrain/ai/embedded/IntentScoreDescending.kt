/*
 * Orders map entries by Float value, highest first; equal values compare as ties.
 */
package com.bralerex.crzbrain.ai.embedded

class IntentScoreDescending<T> : Comparator<Map.Entry<T, Float>> {
    override fun compare(a: Map.Entry<T, Float>, b: Map.Entry<T, Float>): Int = compareValues(b.value, a.value)
}
