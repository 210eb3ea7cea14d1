/*
 * Orders warnings by severity, highest first, by comparing b against a instead of a against b.
 */
package com.bralerex.crzbrain.ai.embedded

class WarningSeverityComparator : Comparator<CollectiveIntelligence.Warning> {
    override fun compare(a: CollectiveIntelligence.Warning, b: CollectiveIntelligence.Warning) =
        b.severity.compareTo(a.severity)
}
