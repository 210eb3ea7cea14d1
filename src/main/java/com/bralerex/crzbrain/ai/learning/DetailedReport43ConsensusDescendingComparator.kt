/*
 * Orders GlobalKnowledge elements by consensusScore, highest first, by passing b before a.
 */
package com.bralerex.crzbrain.ai.learning

import java.util.Comparator

class DetailedReport43ConsensusDescendingComparator<T> : Comparator<T> {
    /**
     * Elements that are not GlobalKnowledge fail the cast.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a) { (it as GlobalKnowledgeNetwork.GlobalKnowledge).consensusScore }
}
