/*
 * Keeps team knowledge for each trainer in memory and shares it among that trainer's Pokémon:
 * facts, discoveries, warnings, tips, a culture record, shared memories, collective insights and a
 * reputation score per Pokémon, each held in a concurrent map keyed by trainer id. The share,
 * record, contribute and add calls create the trainer's entry on first use. They then append to it
 * or confirm an existing item, trim it to a fixed cap, adjust reputation and set the dirty flag.
 * The learn, recall and access calls read those same entries and return a phrase or null, based on
 * random draws weighed against IntelligenceEvolution profile values. saveData writes every map to
 * JSON files in one directory per trainer, plus a trainer index, and loadData reads them back
 * through that index. The concurrent maps guard only their top-level keys; the pools, lists and
 * maps inside them are plain collections that are changed in place without locking.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema di intelligenza collettiva del team Pokémon:
 * 
 * 1. KNOWLEDGE SHARING - I Pokémon condividono informazioni tra loro
 * 2. TEAM CULTURE - Ogni team sviluppa una sua "cultura" unica
 * 3. COLLECTIVE WISDOM - Conoscenza che emerge dalla collaborazione
 * 4. SOCIAL LEARNING - Imparare osservando i compagni più esperti
 * 5. TEAM DYNAMICS - Relazioni e reputazione tra Pokémon
 * 6. COLLECTIVE MEMORY - Memorie condivise che appartengono a tutto il team
 */
object CollectiveIntelligence {
    
    /**
     * One pretty-printing Gson instance handles every JSON write and read in this object.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * This is a relative path, so it resolves against the process working directory. saveData and
     * loadData use one subdirectory per trainer id under it.
     */
    private val dataDir: File = File("config/CRZbrain/collective")
    
    /**
     * Volatile, so a flag set by a mutating call on one thread is seen by another thread that
     * calls hasPendingChanges or saveData. Only markDirty and reset set it, and only a saveData
     * that finishes without an exception clears it.
     */
    @Volatile
    private var isDirty: Boolean = false
    
    // === DATI ===
    
    // Pool di conoscenza condivisa per team
    private val sharedKnowledge: ConcurrentHashMap<String, SharedKnowledgePool> = ConcurrentHashMap()
    
    // Cultura del team (pattern emergenti)
    private val teamCulture: ConcurrentHashMap<String, TeamCulture> = ConcurrentHashMap()
    
    // Memorie condivise (eventi che il team ricorda insieme)
    private val sharedHistory: ConcurrentHashMap<String, MutableList<SharedMemory>> = ConcurrentHashMap()
    
    // Conoscenza collettiva (insights emergenti)
    private val collectiveWisdom: ConcurrentHashMap<String, MutableList<CollectiveInsight>> = ConcurrentHashMap()
    
    // Reputazione tra Pokémon (chi viene considerato esperto)
    private val pokemonReputation: ConcurrentHashMap<String, MutableMap<String, Float>> = ConcurrentHashMap()
    
    // === DATA CLASSES ===
    
    data class SharedKnowledgePool(
        val facts: MutableMap<String, SharedFact> = mutableMapOf(),
        val discoveries: MutableList<Discovery> = mutableListOf(),
        val warnings: MutableList<Warning> = mutableListOf(),
        val tips: MutableList<Tip> = mutableListOf(),
        var totalContributions: Int = 0
    )
    
    /**
     * Stored in pool.facts under its own content string, so the exact text is the duplicate key.
     * confirmations starts at 1 for the first contributor and rises once for each further distinct
     * Pokémon that shares the same text.
     */
    data class SharedFact(
        val content: String,
        var contributorId: String,
        var confirmations: Int = 1,
        var denials: Int = 0,
        val contributors: MutableSet<String> = mutableSetOf(),
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * shareDiscovery treats the pair (what, where) as the duplicate key. The default usefulness of
     * 0.5 clears the 0.3 threshold that learnFromDiscovery requires.
     */
    data class Discovery(
        val what: String,
        val where: String,
        val discovererId: String,
        val timestamp: Long = System.currentTimeMillis(),
        var usefulness: Float = 0.5f
    )
    
    /**
     * severity sets the reputation gain in shareWarning and decides which warnings survive
     * trimming. learnFromWarning needs severity strictly above 0.5, so it never returns a warning
     * left at the default.
     */
    data class Warning(
        val danger: String,
        val context: String,
        val warnerId: String,
        var severity: Float = 0.5f,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * The default helpfulness of 0.5 passes learnFromTip's filter (above 0.4) but not the 0.6 bar
     * in getTipsForGlobalSharing. timesUsed goes up each time learnFromTip returns the tip.
     */
    data class Tip(
        val advice: String,
        val situation: String,
        val adviserId: String,
        var helpfulness: Float = 0.5f,
        var timesUsed: Int = 0
    )
    
    /**
     * updateTeamCulture overwrites the four trait floats and teamSpirit. addTradition caps
     * traditions at 10 entries and addInsideJoke caps insideJokes at 20.
     */
    data class TeamCulture(
        var dominantMood: String = "neutral",
        var cooperationLevel: Float = 0.5f,
        var competitiveness: Float = 0.3f,
        var curiosity: Float = 0.5f,
        var bravery: Float = 0.5f,
        val traditions: MutableList<String> = mutableListOf(),
        val insideJokes: MutableList<String> = mutableListOf(),
        val sharedValues: MutableSet<String> = mutableSetOf(),
        var teamSpirit: Float = 0.5f
    )
    
    /**
     * significance orders memories when the history is trimmed, and a value above 0.5 makes a
     * memory eligible as a team-wide memory in recallSharedMemory.
     */
    data class SharedMemory(
        val event: String,
        val participants: List<String>,
        val emotion: String,
        val significance: Float,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * derivedFrom holds only the Pokémon that first contributed the insight. Later similar
     * contributions raise validations but are not added to this list.
     */
    data class CollectiveInsight(
        val insight: String,
        val derivedFrom: List<String>,
        var validations: Int = 1,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    // === KNOWLEDGE SHARING ===
    
    /**
     * Un Pokémon condivide una conoscenza con il team.
     */
    fun shareFact(trainerId: String, pokemonId: String, fact: String) {
        // Creates the trainer's pool on the first share; every later step mutates that pool in
        // place.
        val pool = sharedKnowledge.getOrPut(trainerId) { SharedKnowledgePool() }
        
        // The lookup uses the exact string, so the same fact with different wording or letter case
        // is stored as a separate entry.
        val existingFact = pool.facts[fact]
        if (existingFact != null) {
            // Fatto già noto - conferma
            if (pokemonId !in existingFact.contributors) {
                // Only a Pokémon not yet in contributors counts as a confirmation. Example: A
                // shares, then B shares the same text, giving confirmations 2 and contributors {A,
                // B}. A sharing it again changes nothing.
                existingFact.confirmations++
                existingFact.contributors.add(pokemonId)
            }
        } else {
            // Nuovo fatto
            pool.facts[fact] = SharedFact(
                content = fact,
                contributorId = pokemonId,
                contributors = mutableSetOf(pokemonId)
            )
            // Counts only new facts, not confirmations, and the count does not go down when facts
            // are evicted below.
            pool.totalContributions++
            
            // Migliora reputazione del contributor
            improveReputation(trainerId, pokemonId, 0.05f)
        }
        
        // Limita dimensione pool
        if (pool.facts.size > 200) {
            // Each call adds at most one fact, so dropping the single entry with the smallest
            // timestamp keeps the pool at 200 once it has overflowed. Finding that entry takes a
            // linear scan over all facts.
            val oldest = pool.facts.minByOrNull { it.value.timestamp }
            oldest?.let { pool.facts.remove(it.key) }
        }
        
        // Runs even when the call was a repeat by an existing contributor and changed nothing.
        markDirty()
    }
    
    /**
     * Un Pokémon condivide una scoperta.
     */
    fun shareDiscovery(trainerId: String, pokemonId: String, what: String, where: String) {
        val pool = sharedKnowledge.getOrPut(trainerId) { SharedKnowledgePool() }
        
        // Evita duplicati
        if (pool.discoveries.any { it.what == what && it.where == where }) return
        
        // Discoveries are appended in arrival order, so index 0 holds the oldest. The duplicate
        // check just above skips both this add and the reputation gain.
        pool.discoveries.add(Discovery(
            what = what,
            where = where,
            discovererId = pokemonId
        ))
        
        // Migliora reputazione
        improveReputation(trainerId, pokemonId, 0.1f)
        
        // Limita
        if (pool.discoveries.size > 50) {
            // The 51st discovery pushes out the oldest, leaving 50. The discoverer keeps the +0.1
            // reputation even if its own entry is later evicted.
            pool.discoveries.removeAt(0)
        }
        
        markDirty()
    }
    
    /**
     * Un Pokémon condivide un avviso di pericolo.
     */
    fun shareWarning(trainerId: String, pokemonId: String, danger: String, context: String, severity: Float) {
        val pool = sharedKnowledge.getOrPut(trainerId) { SharedKnowledgePool() }
        
        // There is no duplicate check, so a repeated warning adds another entry each time. The
        // reputation gain is severity × 0.2: severity 0.8 gives +0.16. A negative severity lowers
        // reputation, which improveReputation then clamps to 0–1.
        pool.warnings.add(Warning(
            danger = danger,
            context = context,
            warnerId = pokemonId,
            severity = severity
        ))
        
        // Migliora reputazione in base alla gravità
        improveReputation(trainerId, pokemonId, severity * 0.2f)
        
        // Limita
        if (pool.warnings.size > 30) {
            // Trimming starts only above 30 entries. It sorts by severity and cuts back to 20, so
            // the list stays in severity order rather than arrival order. Because the sort is
            // stable, equal severities keep their earlier relative order, and the newest of them
            // are the first removed.
            pool.warnings.sortByDescending { it.severity }
            while (pool.warnings.size > 20) pool.warnings.removeAt(pool.warnings.lastIndex)
        }
        
        markDirty()
    }
    
    /**
     * Un Pokémon condivide un consiglio.
     */
    fun shareTip(trainerId: String, pokemonId: String, advice: String, situation: String) {
        val pool = sharedKnowledge.getOrPut(trainerId) { SharedKnowledgePool() }
        
        // Unlike importTipFromGlobal, this path does not check for an existing tip with the same
        // advice.
        pool.tips.add(Tip(
            advice = advice,
            situation = situation,
            adviserId = pokemonId
        ))
        
        // Migliora reputazione
        improveReputation(trainerId, pokemonId, 0.05f)
        
        // Limita
        if (pool.tips.size > 50) {
            // At 51 tips, the list is sorted by helpfulness and cut to 40. New tips all start at
            // 0.5, and the stable sort keeps older tips ahead of newer ones with the same score,
            // so among equal scores the most recent are dropped.
            pool.tips.sortByDescending { it.helpfulness }
            while (pool.tips.size > 40) pool.tips.removeAt(pool.tips.lastIndex)
        }
        
        markDirty()
    }
    
    /**
     * Un Pokémon impara da qualcuno del team.
     */
    fun learnFromTeam(trainerId: String, pokemonId: String): String? {
        // A trainer with no pool returns null before any profile lookup or random draw.
        val pool = sharedKnowledge[trainerId] ?: return null
        val profile = IntelligenceEvolution.getProfile(pokemonId)
        
        // Probabilità basata su social intelligence
        if (Random.nextFloat() > profile.socialIntelligence) return null
        
        // Tipo di cosa da imparare
        val learningType = Random.nextInt(4)
        
        // Random.nextFloat() is in [0, 1), so socialIntelligence acts as the chance of getting
        // here: 0.3 lets about 30% of calls through. One of four sources is then picked uniformly.
        // If that source's filter finds nothing, the call returns null without trying another
        // source.
        return when (learningType) {
            0 -> learnFactFromTeam(pool, pokemonId)
            1 -> learnFromDiscovery(pool, pokemonId)
            2 -> learnFromWarning(pool)
            3 -> learnFromTip(pool)
            else -> null
        }
    }
    
    private fun learnFactFromTeam(pool: SharedKnowledgePool, pokemonId: String): String? {
        // Prendi fatti non ancora noti al Pokémon
        val unknownFacts = pool.facts.values.filter { 
            // Keeps facts this Pokémon has not contributed to and that have more confirmations
            // than denials.
            pokemonId !in it.contributors && it.confirmations > it.denials 
        }
        // The fact with the most confirmations wins; on a tie, the first one in the map's
        // iteration order is chosen.
        val fact = unknownFacts.maxByOrNull { it.confirmations } ?: return null
        
        // Impara da questo fatto
        val words = fact.content.split(" ").filter { it.length > 3 }
        // Each word longer than three characters is passed to learnConcept in lowercase. The text
        // is split on single spaces only, so punctuation stays attached: "Il fuoco brucia l'erba"
        // yields "fuoco", "brucia" and "l'erba". The learner is not added to contributors, so the
        // same fact can be chosen again.
        words.forEach { word ->
            IntelligenceEvolution.learnConcept(pokemonId, word.lowercase())
        }
        
        return "Ho sentito dagli altri che: ${fact.content}"
    }
    
    /**
     * Picks at random among discoveries made by other Pokémon with usefulness above 0.3. Nothing
     * records that this Pokémon has now heard it.
     */
    private fun learnFromDiscovery(pool: SharedKnowledgePool, pokemonId: String): String? {
        val discovery = pool.discoveries
            .filter { it.discovererId != pokemonId && it.usefulness > 0.3f }
            .randomOrNull() ?: return null
        
        return "Un compagno ha scoperto ${discovery.what} in ${discovery.where}!"
    }
    
    private fun learnFromWarning(pool: SharedKnowledgePool): String? {
        // Warnings are not filtered by warnerId, so a Pokémon can be handed its own warning.
        val warning = pool.warnings
            .filter { it.severity > 0.5f }
            .randomOrNull() ?: return null
        
        return "Attenzione! Un compagno avverte: ${warning.danger}"
    }
    
    private fun learnFromTip(pool: SharedKnowledgePool): String? {
        val tip = pool.tips
            .filter { it.helpfulness > 0.4f }
            .randomOrNull() ?: return null
        
        // This increment is what brings a tip toward the timesUsed ≥ 2 requirement in
        // getTipsForGlobalSharing.
        tip.timesUsed++
        return "Consiglio dal team: ${tip.advice}"
    }
    
    // === SOCIAL LEARNING ===
    
    /**
     * Un Pokémon osserva e impara da un altro più esperto.
     */
    fun learnFromExpert(trainerId: String, learnerPokemonId: String, allTeamPokemonIds: List<String>): String? {
        // The learner's profile is fetched once and reused for the comparison and for the
        // learningSpeed change below.
        val learnerProfile = IntelligenceEvolution.getProfile(learnerPokemonId)
        
        // Trova il Pokémon più intelligente del team
        val expert = allTeamPokemonIds
            .filter { it != learnerPokemonId }
            .maxByOrNull { IntelligenceEvolution.getProfile(it).iq }
            ?: return null
        
        // maxByOrNull returns null when the list holds only the learner or is empty, ending the
        // call above. The chosen expert's profile is then fetched again here.
        val expertProfile = IntelligenceEvolution.getProfile(expert)
        
        // Solo se l'esperto è più avanzato
        if (expertProfile.iq <= learnerProfile.iq) return null
        
        // Impara i concetti avanzati dell'esperto
        val expertKnowledge = IntelligenceEvolution.getKnowledge(expert)
        // A concept qualifies when the expert's understanding is above 0.7 and the learner's is
        // below 0.5. A concept the learner lacks entirely counts as 0.
        val learnerKnowledge = IntelligenceEvolution.getKnowledge(learnerPokemonId)
        
        // Trova concetti che l'esperto conosce bene ma il learner no
        val conceptToLearn = expertKnowledge.concepts.values
            .filter { it.understanding > 0.7f && (learnerKnowledge.concepts[it.name]?.understanding ?: 0f) < 0.5f }
            .randomOrNull()
        
        if (conceptToLearn != null) {
            IntelligenceEvolution.learnConcept(learnerPokemonId, conceptToLearn.name)
            
            // Aumenta la velocità di apprendimento in base al divario di IQ
            val boost = (expertProfile.iq - learnerProfile.iq) / 200f * 0.1f
            // The boost is the IQ gap / 200 × 0.1. An expert at 130 and a learner at 90 give 40 /
            // 200 × 0.1 = 0.02. It is added directly to the learner's profile with no upper bound,
            // and only when a concept was actually passed on.
            learnerProfile.learningSpeed += boost
            
            return "Ho imparato '${conceptToLearn.name}' da un compagno più esperto!"
        }
        
        return null
    }
    
    // === TEAM CULTURE ===
    
    /**
     * Aggiorna la cultura del team basandosi sui comportamenti collettivi.
     */
    fun updateTeamCulture(trainerId: String, pokemonIds: List<String>) {
        // The culture entry is created even if the empty-list check below then returns.
        val culture = teamCulture.getOrPut(trainerId) { TeamCulture() }
        
        if (pokemonIds.isEmpty()) return
        
        // Calcola tratti medi del team
        var totalCooperation = 0f
        var totalCompetitiveness = 0f
        var totalCuriosity = 0f
        var totalBravery = 0f
        
        // Each trait is the mean of one profile field: cooperation from socialIntelligence,
        // competitiveness from problemSolving, curiosity from patternRecognition and bravery from
        // abstractThinking.
        for (id in pokemonIds) {
            val profile = IntelligenceEvolution.getProfile(id)
            
            totalCooperation += profile.socialIntelligence
            totalCompetitiveness += profile.problemSolving
            totalCuriosity += profile.patternRecognition
            totalBravery += profile.abstractThinking
        }
        
        val count = pokemonIds.size.toFloat()
        
        // The earlier values are overwritten, not blended. Example: socialIntelligence values of
        // 0.4 and 0.8 give cooperationLevel 0.6.
        culture.cooperationLevel = totalCooperation / count
        culture.competitiveness = totalCompetitiveness / count
        culture.curiosity = totalCuriosity / count
        culture.bravery = totalBravery / count
        
        // Team spirit basato su reputazione media
        val reputations = pokemonReputation[trainerId] ?: return
        // The average covers every Pokémon with a reputation under this trainer, including ones
        // not in pokemonIds: {A: 0.6, B: 0.8} gives 0.7. A trainer with no reputation map returns
        // above, before markDirty, so the trait averages change in memory without this call
        // setting the flag.
        val avgReputation = reputations.values.sum() / reputations.size.coerceAtLeast(1)
        culture.teamSpirit = avgReputation.coerceIn(0f, 1f)
        
        markDirty()
    }
    
    /**
     * Aggiunge una tradizione al team.
     */
    fun addTradition(trainerId: String, tradition: String) {
        val culture = teamCulture.getOrPut(trainerId) { TeamCulture() }
        
        // Duplicates are checked by exact string, and traditions are capped at 10. The flag is set
        // only when something was actually added.
        if (tradition !in culture.traditions && culture.traditions.size < 10) {
            culture.traditions.add(tradition)
            markDirty()
        }
    }
    
    /**
     * Aggiunge una battuta interna al team.
     */
    fun addInsideJoke(trainerId: String, joke: String) {
        val culture = teamCulture.getOrPut(trainerId) { TeamCulture() }
        
        // Same rule as traditions, with a cap of 20.
        if (joke !in culture.insideJokes && culture.insideJokes.size < 20) {
            culture.insideJokes.add(joke)
            markDirty()
        }
    }
    
    /**
     * Genera un commento basato sulla cultura del team.
     */
    fun generateCultureBasedComment(trainerId: String, pokemonId: String): String? {
        val culture = teamCulture[trainerId] ?: return null
        
        // Only about 15% of calls get past this gate.
        if (Random.nextFloat() > 0.15f) return null
        
        // The branches are tried in order. A tradition is used in 30% of the calls that reach it
        // when traditions exist, and an inside joke in 20%. After that, the first of teamSpirit,
        // cooperationLevel or curiosity above 0.7 picks the line.
        return when {
            culture.traditions.isNotEmpty() && Random.nextFloat() < 0.3f -> 
                "Come da tradizione del team: ${culture.traditions.random()}"
            culture.insideJokes.isNotEmpty() && Random.nextFloat() < 0.2f -> 
                culture.insideJokes.random()
            culture.teamSpirit > 0.7f -> 
                listOf("Il nostro team è forte!", "Insieme siamo imbattibili!", "Adoro far parte di questo team!", "I miei compagni sono i migliori!").random()
            culture.cooperationLevel > 0.7f -> "Lavoriamo bene insieme!"
            culture.curiosity > 0.7f -> "Il nostro team è sempre curioso di imparare!"
            else -> null
        }
    }
    
    // === COLLECTIVE MEMORY ===
    
    /**
     * Registra un evento come memoria condivisa.
     */
    fun recordSharedMemory(trainerId: String, event: String, participants: List<String>, emotion: String, significance: Float) {
        val memories = sharedHistory.getOrPut(trainerId) { mutableListOf() }
        
        // Memories are appended without a duplicate check.
        memories.add(SharedMemory(
            event = event,
            participants = participants,
            emotion = emotion,
            significance = significance
        ))
        
        // Limita dimensione
        if (memories.size > 100) {
            // At 101 entries, the list is sorted by significance and cut to 80 entries, so it
            // stays in significance order afterward.
            memories.sortByDescending { it.significance }
            while (memories.size > 80) memories.removeAt(memories.lastIndex)
        }
        
        markDirty()
    }
    
    /**
     * Un Pokémon ricorda una memoria del team.
     */
    fun recallSharedMemory(trainerId: String, pokemonId: String): String? {
        val memories = sharedHistory[trainerId] ?: return null
        val profile = IntelligenceEvolution.getProfile(pokemonId)
        
        // Probabilità di ricordare basata sulla memoria
        if (Random.nextFloat() > profile.memoryRetention * 0.5f) return null
        
        // Memorie a cui il Pokémon ha partecipato
        val relevantMemories = memories.filter { pokemonId in it.participants }
        
        // O una memoria famosa del team
        val famousMemories = memories.filter { it.significance > 0.5f }
        
        // Preferisci memorie personali
        val memory = when {
            // Reaching this point needs nextFloat ≤ memoryRetention × 0.5, so a retention of 0.8
            // passes about 40% of calls. Memories that include this Pokémon win 70% of the time
            // when there are any. Otherwise a random memory with significance above 0.5 is used.
            // If none qualifies, the result is null even when personal memories exist.
            relevantMemories.isNotEmpty() && Random.nextFloat() < 0.7f -> relevantMemories.random()
            else -> famousMemories.randomOrNull()
        } ?: return null
        
        // Genera commento basato su emozione
        return when (memory.emotion) {
            "sad" -> "Mi ricordo di ${memory.event}... *sigh*"
            "happy" -> "Ricordo quando ${memory.event}... che bei tempi!"
            "proud" -> "Non dimenticherò mai quando ${memory.event}!"
            "exciting" -> "Oh! Ricordo ${memory.event}! Era emozionante!"
            else -> "Mi viene in mente ${memory.event}..."
        }
    }
    
    // === COLLECTIVE WISDOM ===
    
    /**
     * Contribuisce a un insight collettivo.
     */
    fun contributeWisdom(trainerId: String, pokemonId: String, insight: String) {
        val wisdom = collectiveWisdom.getOrPut(trainerId) { mutableListOf() }
        
        // Cerca insight simile esistente
        val existing = wisdom.find { it.insight.lowercase().contains(insight.lowercase().take(20)) }
        
        // A match means an existing insight, lowercased, contains the first 20 characters of the
        // new one, lowercased. For "Acqua batte fuoco sempre", "acqua batte fuoco se" is the text
        // searched for. The first match in list order is taken.
        if (existing != null) {
            if (pokemonId !in existing.derivedFrom) {
                // derivedFrom is never extended, so every call from a Pokémon other than the
                // originator adds a validation. A contributes, then B contributes a similar
                // insight twice, giving validations 3.
                existing.validations++
                markDirty()
            }
        } else if (wisdom.size < 50) {
            // A new insight is kept only while there are fewer than 50. Beyond that it is dropped
            // with no eviction and no dirty flag.
            wisdom.add(CollectiveInsight(
                insight = insight,
                derivedFrom = listOf(pokemonId)
            ))
            markDirty()
        }
    }
    
    /**
     * Un Pokémon accede alla saggezza collettiva.
     */
    fun accessCollectiveWisdom(trainerId: String, pokemonId: String): String? {
        val wisdom = collectiveWisdom[trainerId] ?: return null
        val profile = IntelligenceEvolution.getProfile(pokemonId)
        
        // Probabilità basata su IQ
        if (Random.nextFloat() > profile.iq / 150f) return null
        
        // Solo insight validati più volte o contribuiti da questo Pokémon
        val validInsights = wisdom.filter { it.validations > 1 || pokemonId in it.derivedFrom }
        // The gate above passes with chance iq / 150: an iq of 75 passes about half the time, and
        // 150 or more always passes. After that, only insights with more than one validation, or
        // ones this Pokémon originated, can be returned.
        val insight = validInsights.randomOrNull() ?: return null
        
        return "Saggezza del team: ${insight.insight}"
    }
    
    // === REPUTAZIONE ===
    
    private fun improveReputation(trainerId: String, pokemonId: String, amount: Float) {
        val reputations = pokemonReputation.getOrPut(trainerId) { mutableMapOf() }
        // An unknown Pokémon starts from 0.5 before the amount is added. The next line clamps the
        // sum, so 0.95 + 0.1 is stored as 1.0.
        reputations[pokemonId] = (reputations[pokemonId] ?: 0.5f) + amount
        reputations[pokemonId] = reputations[pokemonId]!!.coerceIn(0f, 1f)
        markDirty()
    }
    
    fun getReputation(trainerId: String, pokemonId: String): Float {
        // Returns the same 0.5 default that improveReputation starts from, so a Pokémon with no
        // entry reports as neutral.
        return pokemonReputation[trainerId]?.get(pokemonId) ?: 0.5f
    }
    
    /**
     * Premia contribuzioni (aumenta reputazione).
     */
    fun acknowledgeContribution(trainerId: String, fromPokemonId: String, toPokemonId: String) {
        // Praising oneself is ignored before any reputation or profile change.
        if (fromPokemonId == toPokemonId) return
        
        improveReputation(trainerId, toPokemonId, 0.02f)
        
        // Il praiser migliora in social intelligence
        val profile = IntelligenceEvolution.getProfile(fromPokemonId)
        // Adds 0.01, capped at 0.95. A value already above 0.95 is lowered to 0.95. This profile
        // change does not set the dirty flag itself; improveReputation above already did.
        profile.socialIntelligence = (profile.socialIntelligence + 0.01f).coerceAtMost(0.95f)
    }
    
    // === REPORT ===
    
    /**
     * Genera un report sull'intelligenza collettiva del team.
     */
    fun getTeamIntelligenceReport(trainerId: String, pokemonIds: List<String>): String {
        // Each section below is printed only when the trainer has data in the matching map.
        val pool = sharedKnowledge[trainerId]
        val culture = teamCulture[trainerId]
        val memories = sharedHistory[trainerId]
        val wisdom = collectiveWisdom[trainerId]
        
        return buildString {
            appendLine("═══════════════════════════════════════")
            appendLine("  COLLECTIVE INTELLIGENCE - TEAM REPORT")
            appendLine("═══════════════════════════════════════")
            appendLine()
            
            // IQ medio del team
            val avgIQ = pokemonIds.map { IntelligenceEvolution.getProfile(it).iq }.average()
            // average() of an empty list is NaN, and NaN.toInt() is 0, so an empty team reports an
            // IQ of 0.
            appendLine("🧠 Average Team IQ: ${avgIQ.toInt()}")
            appendLine()
            
            // Knowledge Pool
            if (pool != null) {
                appendLine("📚 SHARED KNOWLEDGE")
                appendLine("   Facts: ${pool.facts.size}")
                appendLine("   Discoveries: ${pool.discoveries.size}")
                appendLine("   Warnings: ${pool.warnings.size}")
                appendLine("   Tips: ${pool.tips.size}")
                appendLine("   Total Contributions: ${pool.totalContributions}")
                appendLine()
            }
            
            // Culture
            if (culture != null) {
                appendLine("🎭 TEAM CULTURE")
                // Fractions in 0–1 are printed as truncated percentages, so 0.678 shows as 67%.
                appendLine("   Cooperation: ${(culture.cooperationLevel * 100).toInt()}%")
                appendLine("   Curiosity: ${(culture.curiosity * 100).toInt()}%")
                appendLine("   Team Spirit: ${(culture.teamSpirit * 100).toInt()}%")
                appendLine("   Traditions: ${culture.traditions.size}")
                appendLine("   Inside Jokes: ${culture.insideJokes.size}")
                appendLine()
            }
            
            // Memories
            if (memories != null) {
                appendLine("📖 SHARED MEMORIES: ${memories.size}")
            }
            
            // Wisdom
            if (wisdom != null) {
                appendLine("💡 COLLECTIVE WISDOM: ${wisdom.size} insights")
            }
            
            appendLine()
            appendLine("👥 INDIVIDUAL PROFILES")
            for (id in pokemonIds) {
                val profile = IntelligenceEvolution.getProfile(id)
                val rep = getReputation(trainerId, id)
                // Reputation comes from getReputation, so a Pokémon with no entry shows 50%.
                appendLine("   $id: IQ=${profile.iq.toInt()}, Stage=${profile.evolutionStage}, Rep=${(rep * 100).toInt()}%")
            }
            
            appendLine("═══════════════════════════════════════")
        }
    }
    
    // === PERSISTENZA ===
    
    fun reset(trainerId: String) {
        // Removes the trainer from all five maps but deletes no files. The next saveData leaves
        // the old files in place and drops the trainer from the index, so loadData no longer reads
        // them.
        sharedKnowledge.remove(trainerId)
        teamCulture.remove(trainerId)
        sharedHistory.remove(trainerId)
        collectiveWisdom.remove(trainerId)
        pokemonReputation.remove(trainerId)
        isDirty = true
    }
    
    fun saveData() {
        try {
            // Every file is overwritten in full. An exception at any point stops the remaining
            // writes and leaves isDirty true, so some files may hold new data while later ones
            // still hold old data.
            if (!dataDir.exists()) dataDir.mkdirs()
            
            // Knowledge pools
            for ((trainerId, pool) in sharedKnowledge) {
                val trainerDir = File(dataDir, trainerId)
                if (!trainerDir.exists()) trainerDir.mkdirs()
                
                File(trainerDir, "knowledge_pool.json").writeText(gson.toJson(pool))
            }
            
            // Team culture
            for ((trainerId, culture) in teamCulture) {
                val trainerDir = File(dataDir, trainerId)
                if (!trainerDir.exists()) trainerDir.mkdirs()
                
                File(trainerDir, "team_culture.json").writeText(gson.toJson(culture))
            }
            
            // Shared history
            for ((trainerId, memories) in sharedHistory) {
                val trainerDir = File(dataDir, trainerId)
                if (!trainerDir.exists()) trainerDir.mkdirs()
                
                File(trainerDir, "shared_history.json").writeText(gson.toJson(memories))
            }
            
            // Collective wisdom
            for ((trainerId, wisdom) in collectiveWisdom) {
                val trainerDir = File(dataDir, trainerId)
                if (!trainerDir.exists()) trainerDir.mkdirs()
                
                File(trainerDir, "collective_wisdom.json").writeText(gson.toJson(wisdom))
            }
            
            // Reputations
            for ((trainerId, reputations) in pokemonReputation) {
                val trainerDir = File(dataDir, trainerId)
                if (!trainerDir.exists()) trainerDir.mkdirs()
                
                File(trainerDir, "reputations.json").writeText(gson.toJson(reputations))
            }
            
            // Trainer index
            val allTrainerIds = (sharedKnowledge.keys + teamCulture.keys + sharedHistory.keys + collectiveWisdom.keys + pokemonReputation.keys).toSet()
            // The index is the union of keys across all five maps, so a trainer with only a
            // reputation entry is still listed and reloaded.
            File(dataDir, "trainer_index.json").writeText(gson.toJson(allTrainerIds.toList()))
            
            // Reached only after every write above has succeeded.
            isDirty = false
            // The count reported is sharedKnowledge.size only, not the number of trainers in the
            // index.
            println("[CRZbrain] Collective Intelligence: Dati salvati (${sharedKnowledge.size} trainer)")
        } catch (e: Exception) {
            println("[CRZbrain] Collective Intelligence: Errore salvataggio: ${e.message}")
        }
    }
    
    fun loadData() {
        // Declared outside the try so the outer catch can pass it to copyAside.
        val indexFile = File(dataDir, "trainer_index.json")
        try {
            // A missing directory or index returns quietly and leaves the maps untouched.
            if (!dataDir.exists()) return
            
            // Load trainer index
            if (!indexFile.exists()) return
            
            val trainerIdsType = object : TypeToken<List<String>>() {}.type
            val trainerIds: List<String> = gson.fromJson(indexFile.readText(), trainerIdsType)
            
            for (trainerId in trainerIds) {
                val trainerDir = File(dataDir, trainerId)
                // A trainer listed in the index with no directory is skipped.
                if (!trainerDir.exists()) continue
                
                // Knowledge pool
                val poolFile = File(trainerDir, "knowledge_pool.json")
                if (poolFile.exists()) {
                    try {
                        // Each file is parsed in its own try, so one bad file does not block the
                        // others for this trainer. The failing file is passed to copyAside and its
                        // map entry is left as it was. Loaded entries replace existing ones, and
                        // loading never touches isDirty.
                        val pool = gson.fromJson(poolFile.readText(), SharedKnowledgePool::class.java)
                        sharedKnowledge[trainerId] = pool
                    } catch (e: Exception) {
                        println("[CRZbrain] Errore caricamento pool per $trainerId: ${e.message}")
                        poolFile.copyAside()
                    }
                }
                
                // Team culture
                val cultureFile = File(trainerDir, "team_culture.json")
                if (cultureFile.exists()) {
                    try {
                        val culture = gson.fromJson(cultureFile.readText(), TeamCulture::class.java)
                        teamCulture[trainerId] = culture
                    } catch (e: Exception) {
                        println("[CRZbrain] Errore caricamento culture per $trainerId: ${e.message}")
                        cultureFile.copyAside()
                    }
                }
                
                // Shared history
                val historyFile = File(trainerDir, "shared_history.json")
                if (historyFile.exists()) {
                    try {
                        // The TypeToken keeps the element type, so Gson builds SharedMemory
                        // objects rather than generic maps.
                        val historyType = object : TypeToken<MutableList<SharedMemory>>() {}.type
                        val memories: MutableList<SharedMemory> = gson.fromJson(historyFile.readText(), historyType)
                        sharedHistory[trainerId] = memories
                    } catch (e: Exception) {
                        println("[CRZbrain] Errore caricamento history per $trainerId: ${e.message}")
                        historyFile.copyAside()
                    }
                }
                
                // Collective wisdom
                val wisdomFile = File(trainerDir, "collective_wisdom.json")
                if (wisdomFile.exists()) {
                    try {
                        val wisdomType = object : TypeToken<MutableList<CollectiveInsight>>() {}.type
                        val wisdom: MutableList<CollectiveInsight> = gson.fromJson(wisdomFile.readText(), wisdomType)
                        collectiveWisdom[trainerId] = wisdom
                    } catch (e: Exception) {
                        println("[CRZbrain] Errore caricamento wisdom per $trainerId: ${e.message}")
                        wisdomFile.copyAside()
                    }
                }
                
                // Reputations
                val repFile = File(trainerDir, "reputations.json")
                if (repFile.exists()) {
                    try {
                        val repType = object : TypeToken<MutableMap<String, Float>>() {}.type
                        val reputations: MutableMap<String, Float> = gson.fromJson(repFile.readText(), repType)
                        pokemonReputation[trainerId] = reputations
                    } catch (e: Exception) {
                        println("[CRZbrain] Errore caricamento reputations per $trainerId: ${e.message}")
                        repFile.copyAside()
                    }
                }
            }
            
            // Again counts only sharedKnowledge entries.
            println("[CRZbrain] Collective Intelligence: Caricati ${sharedKnowledge.size} trainer")
        } catch (e: Exception) {
            println("[CRZbrain] Collective Intelligence: Errore caricamento: ${e.message}")
            // Catches failures reading or parsing the index, and anything thrown inside the loop
            // outside the per-file tries. In that case the remaining trainers are not loaded.
            indexFile.copyAside()
        }
    }
    
    fun hasPendingChanges(): Boolean = isDirty
    
    private fun markDirty() {
        isDirty = true
    }
    
    // === GLOBAL KNOWLEDGE SHARING ===
    
    /**
     * Ottiene i fatti con più conferme per condivisione globale.
     * Solo fatti confermati da più Pokémon vengono condivisi.
     */
    fun getFactsForGlobalSharing(trainerId: String): List<SharedFact> {
        // confirmations ≥ 2 means at least two distinct contributors. A fact arriving through
        // importFromGlobal starts at 1, so it qualifies only after one local Pokémon confirms it
        // through shareFact.
        val pool = sharedKnowledge[trainerId] ?: return emptyList()
        return pool.facts.values
            .filter { it.confirmations >= 2 && it.denials == 0 }
            .toList()
    }
    
    /**
     * Ottiene i tips più utili per condivisione globale.
     */
    fun getTipsForGlobalSharing(trainerId: String): List<Tip> {
        val pool = sharedKnowledge[trainerId] ?: return emptyList()
        // Requires at least two uses through learnFromTip and a helpfulness of 0.6 or more, which
        // is above the 0.5 default that shareTip assigns.
        return pool.tips
            .filter { it.timesUsed >= 2 && it.helpfulness >= 0.6f }
            .toList()
    }
    
    /**
     * Ottiene gli insight validati per condivisione globale.
     */
    fun getWisdomForGlobalSharing(trainerId: String): List<CollectiveInsight> {
        val wisdom = collectiveWisdom[trainerId] ?: return emptyList()
        // Counts every validation, including repeated ones from the same non-originating Pokémon.
        return wisdom.filter { it.validations >= 2 }.toList()
    }
    
    /**
     * Importa un fatto dalla conoscenza globale.
     */
    fun importFromGlobal(trainerId: String, fact: String, sourcePokemonId: String) {
        val pool = sharedKnowledge.getOrPut(trainerId) { SharedKnowledgePool() }
        
        // Non importare se già presente
        if (pool.facts.containsKey(fact)) return
        
        // The contributor is tagged "global:<id>", so any local Pokémon sharing the same text
        // counts as a new confirmation. No reputation change and no totalContributions increment
        // happen here.
        pool.facts[fact] = SharedFact(
            content = fact,
            contributorId = "global:$sourcePokemonId",
            contributors = mutableSetOf("global:$sourcePokemonId")
        )
        
        markDirty()
    }
    
    /**
     * Importa un tip dalla conoscenza globale.
     */
    fun importTipFromGlobal(trainerId: String, advice: String, situation: String, helpfulness: Float) {
        val pool = sharedKnowledge.getOrPut(trainerId) { SharedKnowledgePool() }
        
        // Non importare se già presente
        if (pool.tips.any { it.advice == advice }) return
        
        // The duplicate check looks at advice alone; a tip with the same advice for a different
        // situation is still skipped.
        pool.tips.add(Tip(
            advice = advice,
            situation = situation,
            adviserId = "global",
            helpfulness = helpfulness
        ))
        
        markDirty()
    }
}
