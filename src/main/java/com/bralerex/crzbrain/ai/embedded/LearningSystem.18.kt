package com.bralerex.crzbrain.ai.embedded

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class LearningSystem(private val modDir: File) {
    companion object {
        private val gson = GsonBuilder()
            .setPrettyPrinting()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
        
        // Thread-safe maps for concurrent access
        private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
        private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
        private val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
        private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
        private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
        
        // Learning vocabulary storage
        private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>() // Pokemon ID -> learned words
        private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>() // Pokemon ID -> association strengths

        /** Known players per Pokemon */
        private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
        
        // Player personality profiles per Pokemon
        private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
        
        // Learned terminology per Pokemon
        private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()
        
        // Graduated knowledge - cross-Pokemon shared knowledge that persists across all pets
        // This stores the "best of the best" learnings that can bootstrap new Pokemon
        private var graduatedKnowledge = GraduatedKnowledge()
    }
    
    /** Graduate knowledge - promotes well-established learnings to shared cross-Pokemon knowledge */
    fun graduateKnowledge() {
        val pokemonCount = learnedVocabulary.size
        // This counts Pokemon that have a vocabulary entry, not every tracked Pokemon. A Pokemon
        // with knowledge but no vocabulary does not count toward the minimum of three.
        if (pokemonCount < 3) return // Need at least 3 Pokemon before graduating
        
        var graduated = 0
        
        // 1. Find vocabulary words shared by at least 3 Pokemon
        val vocabCounts = mutableMapOf<String, Int>()
        learnedVocabulary.values.forEach { vocab ->
            vocab.forEach { word ->
                vocabCounts[word] = (vocabCounts[word] ?: 0) + 1
            }
        }
        // Each Pokemon contributes a word at most once because its vocabulary is a set. A word
        // therefore needs three separate Pokemon, not three uses.
        val newVocab = vocabCounts.filter { it.value >= 3 }.keys
        val mergedVocab = graduatedKnowledge.sharedVocabulary.toMutableSet()
        for (word in newVocab) {
            // add returns false for words that are already shared, so only new words raise the
            // count. A run that finds nothing new writes nothing to disk.
            if (mergedVocab.add(word)) graduated++
        }
        
        // 2. Graduate strong associations (present in at least 3 Pokemon with average strength above 0.5)
        val assocCounts = mutableMapOf<String, MutableList<Float>>()
        associations.values.forEach { assocMap ->
            assocMap.forEach { (key, score) ->
                assocCounts.getOrPut(key) { mutableListOf() }.add(score)
            }
        }
        val newAssociations = graduatedKnowledge.sharedAssociations.toMutableMap()
        assocCounts.forEach { (key, scores) ->
            if (scores.size >= 3 && scores.average() > 0.5) {
                newAssociations[key] = scores.average().toFloat()
                graduated++
            }
        }
        
        // 3. Graduate strong behavior patterns
        val patternCounts = mutableMapOf<String, MutableList<BehaviorPattern>>()
        behaviorPatterns.values.forEach { patterns ->
            patterns.forEach { pattern ->
                if (pattern.successRate > 0.75f && pattern.observations > 10) {
                    // Patterns from different Pokemon are grouped by trigger and response,
                    // case-insensitively, so "Greet::Wave" and "greet::wave" count as the same
                    // pattern. Only patterns above 75% success with more than 10 observations are
                    // counted at all.
                    val key = "${pattern.trigger}::${pattern.response}".lowercase()
                    patternCounts.getOrPut(key) { mutableListOf() }.add(pattern)
                }
            }
        }
        val newPatterns = graduatedKnowledge.sharedBehaviorPatterns.toMutableList()
        patternCounts.forEach { (key, patterns) ->
            if (patterns.size >= 2 && newPatterns.none { "${it.trigger}::${it.response}".lowercase() == key }) {
                newPatterns.add(patterns.maxByOrNull { it.observations }
                    ?: return@forEach)
                graduated++
            }
        }
        
        // 4. Graduate category knowledge (common category →knowledge mappings)
        val categoryCounts = mutableMapOf<String, MutableList<LearnedKnowledge>>()
        pokemonKnowledge.values.forEach { knowledge ->
            knowledge.forEach { (category, k) ->
                if (k.confidence > 0.8f && k.timesReinforced > 5) {
                    categoryCounts.getOrPut(category) { mutableListOf() }.add(k)
                }
            }
        }
        val newKnowledge = graduatedKnowledge.sharedKnowledge.toMutableMap()
        categoryCounts.forEach { (category, knowledgeList) ->
            if (knowledgeList.size >= 2 && !newKnowledge.containsKey(category)) {
                newKnowledge[category] = knowledgeList.maxByOrNull { it.timesReinforced } ?: return@forEach
                graduated++
            }
        }
        
        // 5. Graduate battle strategy patterns
        val strategyCounts = mutableMapOf<String, MutableList<BattleLearningStats>>()
        battleStats.values.forEach { stats ->
            if (stats.totalBattles >= 20) { // Only graduate experienced battle patterns
                strategyCounts.getOrPut(stats.preferredStrategy) { mutableListOf() }.add(stats)
            }
        }
        val newBattleMeta = graduatedKnowledge.sharedBattleMeta.toMutableMap()
        strategyCounts.forEach { (strategy, statsList) ->
            if (statsList.size >= 2 && !newBattleMeta.containsKey("preferred_$strategy")) {
                newBattleMeta["preferred_$strategy"] = strategy
                graduated++
            }
        }
        
        if (graduated > 0) {
            // A new object replaces the old one in a single assignment, so readers of
            // getGraduatedKnowledge see either the old snapshot or the new one, never a half-built
            // mix. The merged collections are copies, so the previous snapshot is left unchanged.
            graduatedKnowledge = GraduatedKnowledge(
                sharedVocabulary = mergedVocab,
                sharedAssociations = newAssociations,
                sharedBehaviorPatterns = newPatterns,
                sharedKnowledge = newKnowledge,
                sharedBattleMeta = newBattleMeta,
                lastGraduatedAt = System.currentTimeMillis(),
                totalGraduations = graduatedKnowledge.totalGraduations + graduated
            )
            saveGraduatedKnowledge()
            markDirty()
            println("[CRZbrain] Learning: Graduated $graduated entries (total: ${graduatedKnowledge.totalGraduations}, vocab: ${mergedVocab.size}, knowledge: ${newKnowledge.size})")
        }
    }
    
    /** Bootstrap a NEW Pokemon by giving it all graduated/shared knowledge */
    fun bootstrapNewPokemon(pokemonId: String) {
        // Only bootstrap if this Pokemon has very few learnings
        val existingVocab = learnedVocabulary[pokemonId]
        // A Pokemon with more than 10 learned words is left alone. A Pokemon with no vocabulary
        // yet, or 10 words or fewer, gets the shared set.
        if (existingVocab != null && existingVocab.size > 10) return // Already learned enough
        
        // Give shared vocabulary
        if (graduatedKnowledge.sharedVocabulary.isNotEmpty()) {
            learnedVocabulary.getOrPut(pokemonId) { mutableSetOf() }.addAll(graduatedKnowledge.sharedVocabulary)
        }
        
        // Give shared associations
        if (graduatedKnowledge.sharedAssociations.isNotEmpty()) {
            val assocMap = associations.getOrPut(pokemonId) { mutableMapOf() }
            graduatedKnowledge.sharedAssociations.forEach { (key, score) ->
                assocMap[key] = score
            }
        }
        
        // This is called even when nothing was shared, so every call marks the data as changed.
        markDirty()
    }
    
    /** Save graduated knowledge to disk via a temp file */
    private fun saveGraduatedKnowledge() {
        try {
            // The file is written to a temp file first, so a crash mid-write leaves a partial temp
            // file rather than a half-written target.
            val tempFile = File(getSaveDir(), "graduated_knowledge.json.tmp")
            tempFile.writeText(gson.toJson(graduatedKnowledge))
            val targetFile = getGraduatedKnowledgeFile()
            // Replace the target with the fully written temp file; copy if the rename fails
            if (targetFile.exists()) targetFile.delete()
            // On some file systems renameTo cannot replace an existing file or move across
            // devices, so a copy and delete are used as a fallback. The target was already deleted
            // above, so there is a short window with no file at all.
            if (!tempFile.renameTo(targetFile)) {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
            }
        } catch (e: Exception) {
            println("[CRZbrain] Learning: Error saving graduated knowledge: ${e.message}")
        }
    }
    
    /** Load graduated knowledge from disk */
    private fun loadGraduatedKnowledge() {
        try {
            if (!getGraduatedKnowledgeFile().exists()) return
            val json = getGraduatedKnowledgeFile().readText()
            if (json.isNotBlank()) {
                // Gson returns null for the JSON literal null, and this falls back to an empty
                // GraduatedKnowledge. A blank file leaves the current value unchanged.
                graduatedKnowledge = gson.fromJson(json, GraduatedKnowledge::class.java) ?: GraduatedKnowledge()
                println("[CRZbrain] Learning: Loaded graduated knowledge (${graduatedKnowledge.totalGraduations} graduated, ${graduatedKnowledge.sharedVocabulary.size} vocab)")
            }
        } catch (e: Exception) {
            println("[CRZbrain] Learning: Error loading graduated knowledge: ${e.message}")
        }
    }
    
    fun getGraduatedKnowledge(): GraduatedKnowledge = graduatedKnowledge
    
    fun getGlobalStats(): Map<String, Any> {
        val totalPokemon = pokemonKnowledge.size
        // This counts the Pokemon that have battle stats, not battles. The number of battles
        // fought is totalBattlesFought.
        val totalBattles = battleStats.size
        val totalTrainers = trainerPreferences.size
        val totalLessons = lessons.values.sumOf { it.size }
        val totalVocabulary = learnedVocabulary.values.sumOf { it.size }
        val uniquePlayers = knownPlayers.values.flatMap { it }.toSet().size
        val totalPlayerProfiles = playerProfiles.values.sumOf { it.size }
        val totalTerminology = learnedTerminology.values.sumOf { it.values.sumOf { m -> m.size } }
        val totalBattlesFought = battleStats.values.sumOf { it.totalBattles }
        
        // Calculate average win rate across all Pokemon
        val avgWinRate = if (battleStats.isNotEmpty()) {
            // Each Pokemon has equal weight in the average. One win in 1 battle (1.0) and 0 wins
            // in 9 battles (0.0) average to 0.5, not 0.1. A Pokemon with zero battles counts as 0.
            battleStats.values.map { stats ->
                if (stats.totalBattles > 0) stats.wins.toFloat() / stats.totalBattles else 0f
            }.average()
        } else 0.0
        
        return mapOf(
            "totalPokemonTracked" to totalPokemon,
            "totalBattleStats" to totalBattles,
            "totalTrainerProfiles" to totalTrainers,
            "totalLessons" to totalLessons,
            "totalVocabulary" to totalVocabulary,
            "totalKnownPlayers" to uniquePlayers,
            "totalPlayerProfiles" to totalPlayerProfiles,
            "totalTerminology" to totalTerminology,
            "totalBattles" to totalBattlesFought,
            "avgWinRate" to avgWinRate
        )
    }
}
