/*
 * Compares knowledge map entries solely by lastUpdated; keys and other fields never influence the
 * result.
 */
package com.bralerex.crzbrain.ai.embedded

/**
 * Ordena conocimientos del más antiguo al más reciente
 */
class LearningSystemLearnKnowledgeComparator<T> :
    Comparator<Map.Entry<String, LearningSystem.LearnedKnowledge>> {
    /**
     * Equal timestamps give 0, so a stable sort keeps their prior order.
     */
    override fun compare(
        p0: Map.Entry<String, LearningSystem.LearnedKnowledge>,
        p1: Map.Entry<String, LearningSystem.LearnedKnowledge>
    ) = compareValues(
        p0.value.lastUpdated,
        p1.value.lastUpdated
    )
}
