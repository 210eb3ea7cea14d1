/*
 * Orders learned terms ascending by a score that adds frequency, adds 2 for expressions and
 * subtracts 0.1 per day since last use.
 */
package com.bralerex.crzbrain.ai.embedded

class LearningSystemLearnPlayerTerminologyComparator<T> :
    Comparator<Map.Entry<String, LearningSystem.LearnedTerm>> {
    override fun compare(
        p0: Map.Entry<String, LearningSystem.LearnedTerm>,
        p1: Map.Entry<String, LearningSystem.LearnedTerm>
    ) = compareValues(
        p0.value.run { // Puntuación considerando recencia
            // Example: frequency 3, an expression, last used 2 days ago scores 3 + 2 - 0.2 = 4.8.
            frequency +
                    (if (isExpression) 2f else 0f) -
                    (System.currentTimeMillis() - lastUsed) / (1000f * 60 * 60 * 24) * 0.1f
        },
        p1.value.run {
            frequency +
                    (if (isExpression) 2f else 0f) -
                    (System.currentTimeMillis() - lastUsed) / (1000f * 60 * 60 * 24) * 0.1f
        }
    )
}
