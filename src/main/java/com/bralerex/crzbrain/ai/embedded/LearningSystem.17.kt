package com.bralerex.crzbrain.ai.embedded

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide singleton; every map is shared by all callers, so pruning here affects all players
 * at once.
 */
object LearningSystem {

    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()

    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()

    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()

    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>()

    /**
     * Nested as outer key, then player key, then term; pruning walks both inner levels.
     */
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()

    // File holding the graduated knowledge snapshot
    private val graduatedKnowledgeFile: File by lazy { File("graduated_knowledge.json") }

    /**
     * Snapshot of knowledge shared across graduations.
     */
    data class GraduatedKnowledge(
        val version: Int = 1,
        val sharedVocabulary: Set<String> = emptySet(),
        val sharedAssociations: Map<String, Float> = emptyMap(),
        val sharedBehaviorPatterns: List<BehaviorPattern> = emptyList(),
        val sharedKnowledge: Map<String, LearnedKnowledge> = emptyMap(),
        val sharedBattleMeta: Map<String, String> = emptyMap(),
        val graduationTimestamp: Long = System.currentTimeMillis(),
        val totalGraduations: Int = 0,
    )

    /**
     * Prune stale data:
     * - Associations: no remaining strength
     * - Patterns: >30 days old
     * - Lessons: >60 days old
     * - Knowledge: >30 days old
     * - Learned terms: >14 days old
     */
    fun pruneStaleData() {
        val now = System.currentTimeMillis()
        val thirtyDaysMs = 30L * 24 * 60 * 60 * 1000
        val sixtyDaysMs = 60L * 24 * 60 * 60 * 1000
        val fourteenDaysMs = 14L * 24 * 60 * 60 * 1000

        var totalPruned = 0

        /**
         * Only inner collections are trimmed; outer keys stay even when their map or list ends up
         * empty.
         */
        for ((_, assocMap) in associations) {
            val before = assocMap.size
            // Zero or negative strength counts as spent, so exact zero is removed too.
            assocMap.entries.removeIf { it.value <= 0f }
            totalPruned += before - assocMap.size
        }


        for ((_, patterns) in behaviorPatterns) {
            val before = patterns.size
            // Strictly older than the cutoff: an entry exactly thirty days old survives this pass.
            patterns.removeIf { now - it.lastSeen > thirtyDaysMs }
            totalPruned += before - patterns.size
        }


        for ((_, lessonList) in lessons) {
            val before = lessonList.size
            lessonList.removeIf { now - it.timestamp > sixtyDaysMs }
            totalPruned += before - lessonList.size
        }


        /**
         * Knowledge ages on lastUpdated while terms age on lastUsed, so reads refresh terms but
         * not knowledge.
         */
        for ((_, knowledgeMap) in pokemonKnowledge) {
            val before = knowledgeMap.size
            knowledgeMap.entries.removeIf { now - it.value.lastUpdated > thirtyDaysMs }
            totalPruned += before - knowledgeMap.size
        }


        for ((_, playerMap) in learnedTerminology) {
            for ((_, termMap) in playerMap) {
                val before = termMap.size
                termMap.entries.removeIf { now - it.value.lastUsed > fourteenDaysMs }
                totalPruned += before - termMap.size
            }
        }

        /**
         * Nothing is marked dirty when nothing was removed, so an idle pass triggers no save.
         */
        if (totalPruned > 0) {
            markDirty()
            println("[CRZbrain] Learning: Pruned $totalPruned stale entries")
        }
    }
}
