/*
 * Keeps a self-awareness state for each pokemonId in six process-wide concurrent maps and turns it
 * into occasional Italian first-person lines chosen by nature. Callers feed it through
 * recordState, updateSelfConcept and updateSelfAssessment, and read from it through the generate
 * methods, reflect and noticeGrowth. Each of these output methods first rolls a random number
 * against a profile score, so most calls return null. State changes and noticeGrowth both pass
 * through triggerRealization, which raises cognitiveAwareness and growthAwareness, so later
 * realizations and identity lines become likelier. Entries are created lazily by the get methods,
 * every history list drops its oldest item past a cap, and reset removes all six entries for one
 * id.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * As an object it holds one set of maps for the whole process, so state lasts until reset is
 * called or the process ends.
 */
object SelfAwareness {

    // ========== TIPI DI DATO ==========

    data class AwarenessProfile(
        var emotionalAwareness: Float = 0.5f,      // Consapevolezza emotiva
        var physicalAwareness: Float = 0.6f,       // Consapevolezza fisica
        var cognitiveAwareness: Float = 0.4f,       // Consapevolezza cognitiva/meta
        var socialAwareness: Float = 0.5f,          // Consapevolezza sociale
        var growthAwareness: Float = 0.3f,          // Consapevolezza della crescita
        var selfReflection: Float = 0.4f,           // Capacità di riflessione
        var introspectionDepth: Float = 0.3f,       // Profondità introspettiva
        var totalReflections: Int = 0,
        var totalRealizations: Int = 0
    )

    /**
     * recordState never passes a timestamp, so it is the moment the snapshot was built.
     */
    data class StateSnapshot(
        val mood: String,
        val health: String,
        val energy: Float,
        val confidence: Float,
        val timestamp: Long = System.currentTimeMillis(),
        val context: String = ""
    )

    /**
     * recordReflection always leaves insight null and sets depth in the range from 0.3 up to, but
     * not including, 0.8.
     */
    data class Reflection(
        val topic: String,
        val thought: String,
        val insight: String?,
        val depth: Float,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * updateSelfAssessment skips duplicate items and caps the lists at 10 strengths, 10 weaknesses
     * and 5 each of goals, fears and values.
     */
    data class SelfAssessment(
        var perceivedStrengths: MutableList<String> = mutableListOf(),
        var perceivedWeaknesses: MutableList<String> = mutableListOf(),
        var goals: MutableList<String> = mutableListOf(),
        var fears: MutableList<String> = mutableListOf(),
        var values: MutableList<String> = mutableListOf(),
        var lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * selfConcept stays empty until the first updateSelfConcept call rebuilds it, and
     * getAwarenessReport shows "Developing..." in that case.
     */
    data class Identity(
        var selfConcept: String = "",               // "Chi sono"
        var roles: MutableSet<String> = mutableSetOf(),
        var traits: MutableMap<String, Float> = mutableMapOf(),
        var lifeNarrative: MutableList<String> = mutableListOf(),
        var coreBeliefs: MutableSet<String> = mutableSetOf()
    )

    /**
     * significance also scales how much triggerRealization raises the cognitive and growth scores.
     */
    data class Realization(
        val content: String,
        val trigger: String,                        // Cosa ha causato la realizzazione
        val significance: Float,
        val timestamp: Long = System.currentTimeMillis()
    )

    // ========== REPOSITORY ==========

    private val awarenessProfiles = ConcurrentHashMap<String, AwarenessProfile>()
    /**
     * Holds up to 100 snapshots per id, oldest first; only recordState reads it, to compare the
     * newest snapshot with the one before it.
     */
    private val stateHistory = ConcurrentHashMap<String, MutableList<StateSnapshot>>()
    /**
     * Capped at 50 entries per id by recordReflection.
     */
    private val reflections = ConcurrentHashMap<String, MutableList<Reflection>>()
    private val selfAssessments = ConcurrentHashMap<String, SelfAssessment>()
    private val developedIdentity = ConcurrentHashMap<String, Identity>()
    /**
     * Capped at 30 entries per id; generateRealizationComment draws only from the last three.
     */
    private val realizations = ConcurrentHashMap<String, MutableList<Realization>>()

    // ========== INIZIALIZZAZIONE ==========

    fun getProfile(pokemonId: String): AwarenessProfile {
        // Returns the stored instance, so changes to its fields persist. The first call creates
        // defaults such as emotional 0.5, physical 0.6 and cognitive 0.4.
        return awarenessProfiles.getOrPut(pokemonId) { AwarenessProfile() }
    }

    fun getIdentity(pokemonId: String): Identity {
        return developedIdentity.getOrPut(pokemonId) { Identity() }
    }

    fun getAssessment(pokemonId: String): SelfAssessment {
        return selfAssessments.getOrPut(pokemonId) { SelfAssessment() }
    }

    // ========== TRACCIAMENTO STATI ==========

    fun recordState(
        pokemonId: String,
        mood: String,
        health: String,
        energy: Float,
        confidence: Float,
        context: String = ""
    ) {
        // A list created here stays in the map until reset; the snapshot is appended before the
        // cap is checked.
        val history = stateHistory.getOrPut(pokemonId) { mutableListOf() }
        
        val snapshot = StateSnapshot(
            mood = mood,
            health = health,
            energy = energy,
            confidence = confidence,
            context = context
        )

        history.add(snapshot)
        
        // Mantieni solo ultimi 100 stati
        if (history.size > 100) {
            // Adding the 101st snapshot removes index 0, so the history never holds more than 100.
            history.removeAt(0)
        }

        // Verifica cambiamenti significativi
        if (history.size >= 2) {
            // prev is the snapshot from the previous call, so changes are judged only between
            // consecutive calls, and the first call for an id checks nothing.
            val prev = history[history.size - 2]
            checkForSignificantChange(pokemonId, prev, history.last())
        }
    }

    /**
     * Runs three independent checks, and each can fire a realization that still has to pass
     * triggerRealization's own roll. With defaults, an energy drop from 0.9 to 0.5 (0.4 > 0.3,
     * physical 0.6 > 0.5) qualifies. A confidence boost needs cognitiveAwareness strictly above
     * 0.4, so it is ignored until an earlier realization has raised the score from its default of
     * 0.4.
     */
    private fun checkForSignificantChange(pokemonId: String, prev: StateSnapshot, current: StateSnapshot) {
        val profile = getProfile(pokemonId)

        // Cambio di umore
        if (prev.mood != current.mood && profile.emotionalAwareness > 0.4f) {
            // Moods are compared with exact, case-sensitive string equality, so "Sad" and "sad"
            // count as a change.
            triggerRealization(
                pokemonId,
                "Il mio umore è cambiato da ${prev.mood} a ${current.mood}",
                "mood_change",
                0.5f
            )
        }

        // Drop di energia
        if (prev.energy - current.energy > 0.3f && profile.physicalAwareness > 0.5f) {
            triggerRealization(
                pokemonId,
                "Mi sento molto più stanco di prima",
                "energy_drop",
                0.4f
            )
        }

        // Boost di confidenza
        if (current.confidence - prev.confidence > 0.2f && profile.cognitiveAwareness > 0.4f) {
            triggerRealization(
                pokemonId,
                "Mi sento più sicuro di me stesso",
                "confidence_boost",
                0.6f
            )
        }
    }

    // ========== CONSAPEVOLEZZA FISICA E EMOTIVA ==========

    fun generateStateAwarenessComment(
        pokemonId: String,
        nature: String,
        currentMood: String,
        health: String
    ): String? {
        val profile = getProfile(pokemonId)
        
        // Speaks with probability emotionalAwareness × 0.3, which is 15% at the default of 0.5.
        if (Random.nextFloat() > profile.emotionalAwareness * 0.3f) return null

        // Mood and nature are lowercased, so matching ignores case. Any mood other than sad, angry
        // or happy gives null here and falls through to the physical comment.
        val emotionalComment = when (currentMood.lowercase()) {
            "sad" -> when (nature.lowercase()) {
                "calm" -> "Riconosco questa tristezza in me..."
                "brave" -> "Anche i guerrieri possono essere tristi..."
                "timid" -> "Q-questa tristezza... la sento forte..."
                else -> "Sento una tristezza che devo elaborare."
            }
            "angry" -> when (nature.lowercase()) {
                "calm" -> "Noto la rabbia crescere... devo controllarla."
                "brave" -> "La mia rabbia mi dà forza!"
                "sassy" -> "Ovviamente sono arrabbiato. Chi non lo sarebbe?"
                else -> "Sento la rabbia, ma cerco di capirla."
            }
            "happy" -> when (nature.lowercase()) {
                "calm" -> "Percepisco una serenità interiore..."
                "jolly" -> "Mi sento così felice! Lo sento dentro!"
                "naive" -> "Sono felice! Ma... perché esattamente?"
                else -> "Sono consapevole di sentirmi bene."
            }
            else -> null
        }

        // Needs physicalAwareness strictly above 0.5; the default of 0.6 passes.
        val physicalComment = if (profile.physicalAwareness > 0.5f) {
            when (health.lowercase()) {
                "low" -> "Percepisco chiaramente la mia stanchezza."
                "full", "high" -> "Mi sento forte e pieno di energia!"
                "critical" -> "Il mio corpo... sento che sta cedendo..."
                else -> null
            }
        } else null

        // The emotional line wins when both exist. If both are null, the result is null even
        // though the roll passed.
        return emotionalComment ?: physicalComment
    }

    /**
     * Speaks with probability selfReflection × 0.4, which is 16% at the default. Each recorded
     * reflection raises selfReflection by 0.01 up to 0.95 and introspectionDepth by 0.005 up to
     * 0.9, so the chance grows with use.
     */
    fun reflect(pokemonId: String, nature: String, topic: String): String? {
        val profile = getProfile(pokemonId)
        
        if (Random.nextFloat() > profile.selfReflection * 0.4f) return null

        // Dispatch uses the lowercased topic, but recordReflection stores the topic exactly as the
        // caller passed it.
        val thought = when (topic.lowercase()) {
            "self" -> reflectOnSelf(pokemonId, nature)
            "growth" -> reflectOnGrowth(pokemonId, nature)
            "purpose" -> reflectOnPurpose(pokemonId, nature)
            "battles" -> reflectOnBattles(pokemonId, nature)
            "relationships" -> reflectOnRelationships(pokemonId, nature)
            else -> reflectGeneral(pokemonId, nature)
        }

        // Every topic helper returns a non-null line, so passing the roll always records a
        // reflection and bumps the scores.
        if (thought != null) {
            recordReflection(pokemonId, topic, thought)
            profile.totalReflections++
            profile.selfReflection = (profile.selfReflection + 0.01f).coerceAtMost(0.95f)
            profile.introspectionDepth = (profile.introspectionDepth + 0.005f).coerceAtMost(0.9f)
        }

        return thought
    }

    /**
     * The line depends only on the lowercased nature; any nature not listed gets the generic
     * fallback.
     */
    private fun reflectOnSelf(pokemonId: String, nature: String): String {
        getIdentity(pokemonId)
        
        return when (nature.lowercase()) {
            "calm" -> "Dentro di me c'è quiete e forza. Questo è ciò che sono."
            "brave" -> "Sono un guerriero! Ma... sono anche altro?"
            "jolly" -> "Sono io! Unico e irripetibile! E questo mi rende felice!"
            "naive" -> "Chi sono io? È una domanda difficile... ma ci penso!"
            "sassy" -> "So esattamente chi sono: il migliore. Ovviamente."
            "timid" -> "Non sono sicuro di chi sono... ma sto cercando di capirlo."
            else -> "Mi chiedo chi sono veramente... la risposta cambia ogni giorno."
        }
    }

    private fun reflectOnGrowth(pokemonId: String, nature: String): String {
        getProfile(pokemonId)
        IntelligenceEvolution.getProfile(pokemonId)
        
        return when (nature.lowercase()) {
            "calm" -> "Guardando indietro, vedo quanto sono cresciuto... Ogni esperienza mi ha formato."
            "brave" -> "Sono diventato più forte! Lo sento in ogni fibra del mio essere!"
            "jolly" -> "Crescere è divertente! Non vedo l'ora di imparare ancora!"
            "naive" -> "Wow, ho imparato così tante cose! Sono diverso da prima?"
            "sassy" -> "Naturalmente sto migliorando. Era inevitabile."
            "timid" -> "F-forse sto diventando un po' più coraggioso... forse..."
            else -> "Sento che sto cambiando... evolvendo come essere."
        }
    }

    /**
     * As with the other topic helpers, the set of natures handled differs per topic; "lonely", for
     * instance, is matched only in reflectOnRelationships.
     */
    private fun reflectOnPurpose(pokemonId: String, nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "Cerco equilibrio e comprensione... forse questo è il mio scopo."
            "brave" -> "Il mio scopo è proteggere chi amo e diventare il più forte!"
            "jolly" -> "Il mio scopo? Divertirmi e fare amicizia!"
            "naive" -> "Perché esisto? Per essere felice? Per far felici gli altri?"
            "timid" -> "Non so quale sia il mio scopo... ma voglio trovarlo."
            else -> "Ogni giorno capisco un po' di più perché sono qui."
        }
    }

    private fun reflectOnBattles(pokemonId: String, nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "In battaglia ho scoperto parti di me che non conoscevo."
            "brave" -> "Ogni battaglia mi ha insegnato qualcosa. Sono un guerriero migliore ora."
            "jolly" -> "Combattere è eccitante! Ma a volte penso a cosa significhi..."
            "timid" -> "Le battaglie mi spaventano ancora... ma ho imparato a resistere."
            else -> "Le battaglie mi hanno cambiato... in meglio o peggio?"
        }
    }

    private fun reflectOnRelationships(pokemonId: String, nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "I legami che ho formato sono preziosi. Li custodirò."
            "jolly" -> "Ho così tanti amici! Sono fortunato!"
            "lonely" -> "A volte mi sento solo... anche circondato da altri."
            "sassy" -> "Ammetto che alcune relazioni... contano per me."
            "timid" -> "Gli altri... mi accettano davvero? Spero di sì..."
            else -> "Le mie relazioni mi definiscono tanto quanto me stesso."
        }
    }

    /**
     * Ignores nature and picks one of five lines uniformly at random.
     */
    private fun reflectGeneral(pokemonId: String, nature: String): String {
        val reflections = listOf(
            "A volte mi fermo e penso... davvero penso a tutto.",
            "C'è così tanto da capire su me stesso...",
            "Ogni momento di riflessione mi insegna qualcosa.",
            "Sono più di quello che sembro... lo sento.",
            "La vita è strana... ma bella, in un certo senso."
        )
        return reflections.random()
    }

    private fun recordReflection(pokemonId: String, topic: String, thought: String) {
        val refs = reflections.getOrPut(pokemonId) { mutableListOf() }
        refs.add(Reflection(
            topic = topic,
            thought = thought,
            insight = null,
            depth = Random.nextFloat() * 0.5f + 0.3f
        ))
        
        // Adding the 51st reflection drops the oldest.
        if (refs.size > 50) refs.removeAt(0)
    }

    // ========== REALIZZAZIONI ==========

    fun triggerRealization(
        pokemonId: String,
        content: String,
        trigger: String,
        significance: Float
    ) {
        val profile = getProfile(pokemonId)
        // The list is created before the roll, so a failed first roll leaves an empty list, which
        // generateRealizationComment treats as having nothing to share.
        val reals = realizations.getOrPut(pokemonId) { mutableListOf() }

        // Più alta la consapevolezza cognitiva, più facili le realizzazioni
        if (Random.nextFloat() > profile.cognitiveAwareness) return

        val realization = Realization(
            content = content,
            trigger = trigger,
            significance = significance
        )

        reals.add(realization)
        profile.totalRealizations++

        // La consapevolezza cresce con le realizzazioni
        profile.cognitiveAwareness = (profile.cognitiveAwareness + significance * 0.02f).coerceAtMost(0.95f)
        profile.growthAwareness = (profile.growthAwareness + significance * 0.01f).coerceAtMost(0.9f)

        // Keeps at most 30 realizations by dropping the oldest.
        if (reals.size > 30) reals.removeAt(0)
    }

    /**
     * Unlike the other generators, the 15% chance here is fixed and does not depend on any profile
     * score.
     */
    fun generateRealizationComment(pokemonId: String, nature: String): String? {
        val reals = realizations[pokemonId] ?: return null
        if (reals.isEmpty()) return null

        // Occasionalmente condividi una realizzazione recente
        if (Random.nextFloat() > 0.15f) return null

        // The list is non-empty at this point, so randomOrNull always returns one of the three
        // newest realizations.
        val recentReal = reals.takeLast(3).randomOrNull() ?: return null

        return when (nature.lowercase()) {
            "calm" -> "Ho realizzato qualcosa: ${recentReal.content}"
            "brave" -> "Una rivelazione! ${recentReal.content}"
            "naive" -> "Oh! Ho capito! ${recentReal.content}"
            "jolly" -> "Eureka! ${recentReal.content}"
            else -> "Ho avuto una realizzazione: ${recentReal.content}"
        }
    }

    // ========== AUTO-CONCETTO ==========

    fun updateSelfConcept(pokemonId: String, aspect: String, value: Any) {
        // aspect is matched case-sensitively. An unmatched aspect changes nothing, but the
        // selfConcept string is still rebuilt below.
        val identity = getIdentity(pokemonId)

        when (aspect) {
            "role" -> identity.roles.add(value.toString())
            "trait" -> {
                // Only a Float second element is kept as the strength; any other type, such as a
                // Double, falls back to 0.5. Writing an existing trait key overwrites its
                // strength.
                val pair = if (value is Pair<*, *>) {
                    value.first.toString() to (value.second as? Float ?: 0.5f)
                } else {
                    value.toString() to 0.5f
                }
                identity.traits[pair.first] = pair.second
            }
            "narrative" -> identity.lifeNarrative.add(value.toString())
            "belief" -> identity.coreBeliefs.add(value.toString())
        }

        // Aggiorna il self-concept generale
        updateOverallSelfConcept(pokemonId)
    }

    /**
     * The dominant trait is the one with the highest strength, taking the first such entry on a
     * tie. Roles are the first three in insertion order, since mutableSetOf keeps that order. For
     * example, roles {guardiano} and traits {coraggioso: 0.8} give "Sono un Pokemon coraggioso, il
     * mio ruolo è: guardiano".
     */
    private fun updateOverallSelfConcept(pokemonId: String) {
        val identity = getIdentity(pokemonId)
        
        val roleStr = identity.roles.take(3).joinToString(", ")
        val dominantTrait = identity.traits.maxByOrNull { it.value }?.key ?: "in crescita"
        
        identity.selfConcept = "Sono un Pokemon $dominantTrait, il mio ruolo è: $roleStr"
    }

    fun generateIdentityExpression(pokemonId: String, nature: String): String? {
        val profile = getProfile(pokemonId)
        val identity = getIdentity(pokemonId)

        // The gate is cognitiveAwareness × 0.2, which is 8% at the default. Past it, the code
        // tries roles at 30%, traits at 30% and beliefs at 20% in turn, and returns null if none
        // of them is chosen.
        if (Random.nextFloat() > profile.cognitiveAwareness * 0.2f) return null

        // Esprimi un aspetto dell'identità
        if (identity.roles.isNotEmpty() && Random.nextFloat() < 0.3f) {
            val role = identity.roles.random()
            return when (nature.lowercase()) {
                "calm" -> "Il mio ruolo di $role mi definisce in parte."
                "brave" -> "Come $role, devo essere forte!"
                "naive" -> "Sono un $role! Credo..."
                else -> "Cerco di essere un buon $role."
            }
        }

        if (identity.traits.isNotEmpty() && Random.nextFloat() < 0.3f) {
            val (trait, strength) = identity.traits.entries.random()
            // The threshold is strictly above 0.6, so a trait stored with the 0.5 fallback always
            // gets the "still developing" line.
            return if (strength > 0.6f) {
                "Sono profondamente $trait... fa parte di me."
            } else {
                "Sto sviluppando il mio lato $trait."
            }
        }

        if (identity.coreBeliefs.isNotEmpty() && Random.nextFloat() < 0.2f) {
            val belief = identity.coreBeliefs.random()
            return "Credo fermamente che $belief"
        }

        return null
    }

    // ========== AUTO-VALUTAZIONE ==========

    fun updateSelfAssessment(pokemonId: String, category: String, item: String) {
        // category is lowercased, and duplicates are rejected by exact equality. lastUpdated is
        // refreshed even when the category matches nothing.
        val assessment = getAssessment(pokemonId)

        when (category.lowercase()) {
            "strength" -> {
                if (!assessment.perceivedStrengths.contains(item)) {
                    assessment.perceivedStrengths.add(item)
                }
            }
            "weakness" -> {
                if (!assessment.perceivedWeaknesses.contains(item)) {
                    assessment.perceivedWeaknesses.add(item)
                }
            }
            "goal" -> {
                if (!assessment.goals.contains(item)) {
                    assessment.goals.add(item)
                }
            }
            "fear" -> {
                if (!assessment.fears.contains(item)) {
                    assessment.fears.add(item)
                }
            }
            "value" -> {
                if (!assessment.values.contains(item)) {
                    assessment.values.add(item)
                }
            }
        }

        assessment.lastUpdated = System.currentTimeMillis()

        // Mantieni le liste gestibili
        if (assessment.perceivedStrengths.size > 10) assessment.perceivedStrengths.removeAt(0)
        // Each call adds at most one item, so removing one oldest entry per list is enough to keep
        // every list within its cap.
        if (assessment.perceivedWeaknesses.size > 10) assessment.perceivedWeaknesses.removeAt(0)
        if (assessment.goals.size > 5) assessment.goals.removeAt(0)
        if (assessment.fears.size > 5) assessment.fears.removeAt(0)
        if (assessment.values.size > 5) assessment.values.removeAt(0)
    }

    fun generateSelfAssessmentComment(pokemonId: String, nature: String): String? {
        val profile = getProfile(pokemonId)
        val assessment = getAssessment(pokemonId)

        // The gate is selfReflection × 0.25, which is 10% at the default. Then one of five
        // categories is picked uniformly, and if that category's list is empty the result is null
        // even when other lists have items.
        if (Random.nextFloat() > profile.selfReflection * 0.25f) return null

        val comments = when (Random.nextInt(5)) {
            0 -> { // Punti di forza
                val strength = assessment.perceivedStrengths.randomOrNull()
                if (strength != null) {
                    // The "modest" nature has its own line only for strengths; for the other
                    // categories it gets the generic line.
                    when (nature.lowercase()) {
                        "brave" -> "La mia forza è $strength!"
                        "modest" -> "F-forse sono bravo in $strength..."
                        else -> "Credo che $strength sia un mio punto di forza."
                    }
                } else null
            }
            1 -> { // Punti deboli
                val weakness = assessment.perceivedWeaknesses.randomOrNull()
                if (weakness != null) {
                    when (nature.lowercase()) {
                        "brave" -> "Devo migliorare in $weakness!"
                        "calm" -> "Riconosco che $weakness è un mio limite."
                        else -> "Sto lavorando su $weakness..."
                    }
                } else null
            }
            2 -> { // Obiettivi
                val goal = assessment.goals.randomOrNull()
                if (goal != null) {
                    "Uno dei miei obiettivi è $goal."
                } else null
            }
            3 -> { // Paure
                val fear = assessment.fears.randomOrNull()
                if (fear != null) {
                    when (nature.lowercase()) {
                        "brave" -> "Anche se ho paura di $fear, non mi arrendo!"
                        "timid" -> "A-ammetto che $fear mi spaventa..."
                        else -> "Sto affrontando la mia paura di $fear."
                    }
                } else null
            }
            4 -> { // Valori
                val value = assessment.values.randomOrNull()
                if (value != null) {
                    "Per me, $value è molto importante."
                } else null
            }
            else -> null
        }

        return comments
    }

    // ========== CRESCITA PERSONALE ==========

    fun noticeGrowth(pokemonId: String, nature: String, area: String, amount: Float): String? {
        // This method returns a line whenever growthAwareness passes its roll (30% at the
        // default). The nested triggerRealization rolls again against cognitiveAwareness, so the
        // line can be spoken without a realization being recorded. amount becomes the
        // realization's significance.
        val profile = getProfile(pokemonId)

        if (Random.nextFloat() > profile.growthAwareness) return null

        // Registra la realizzazione della crescita
        triggerRealization(pokemonId, "Sono migliorato in $area", "growth", amount)

        return when (nature.lowercase()) {
            "calm" -> "Noto una crescita in $area... è gratificante."
            "brave" -> "Sto diventando più forte in $area!"
            "naive" -> "Wow! Sto migliorando in $area! Lo sento!"
            "jolly" -> "Yay! Sono meglio in $area! Evviva!"
            "timid" -> "F-forse sto migliorando in $area...?"
            else -> "Sento di star crescendo in $area."
        }
    }

    // ========== REPORT ==========

    fun getAwarenessReport(pokemonId: String): String {
        // The get calls create default entries for an id that has none yet. Percentages are
        // truncated, so 0.456 shows as 45%.
        val profile = getProfile(pokemonId)
        val identity = getIdentity(pokemonId)
        val assessment = getAssessment(pokemonId)
        val refs = reflections[pokemonId]
        val reals = realizations[pokemonId]

        return buildString {
            appendLine("═══════════════════════════════════════")
            appendLine("   SELF-AWARENESS - $pokemonId")
            appendLine("═══════════════════════════════════════")
            appendLine()
            appendLine("🧘 AWARENESS LEVELS")
            appendLine("   Emotional: ${(profile.emotionalAwareness * 100).toInt()}%")
            appendLine("   Physical: ${(profile.physicalAwareness * 100).toInt()}%")
            appendLine("   Cognitive: ${(profile.cognitiveAwareness * 100).toInt()}%")
            appendLine("   Social: ${(profile.socialAwareness * 100).toInt()}%")
            appendLine("   Growth: ${(profile.growthAwareness * 100).toInt()}%")
            appendLine()
            appendLine("🪞 SELF-REFLECTION")
            appendLine("   Depth: ${(profile.introspectionDepth * 100).toInt()}%")
            appendLine("   Total Reflections: ${profile.totalReflections}")
            appendLine("   Total Realizations: ${profile.totalRealizations}")
            appendLine()
            appendLine("🎭 IDENTITY")
            appendLine("   Self-Concept: ${identity.selfConcept.ifBlank { "Developing..." }}")
            // joinToString on an empty collection gives an empty string, which ifBlank replaces
            // with the placeholder text.
            appendLine("   Roles: ${identity.roles.joinToString(", ").ifBlank { "None yet" }}")
            appendLine("   Core Beliefs: ${identity.coreBeliefs.size}")
            appendLine()
            appendLine("📊 SELF-ASSESSMENT")
            appendLine("   Strengths: ${assessment.perceivedStrengths.joinToString(", ").ifBlank { "Unknown" }}")
            appendLine("   Weaknesses: ${assessment.perceivedWeaknesses.joinToString(", ").ifBlank { "Unknown" }}")
            appendLine("   Goals: ${assessment.goals.size}")
            appendLine("═══════════════════════════════════════")
        }
    }

    /**
     * Removes all six entries for the id; the next get call starts again from default values.
     */
    fun reset(pokemonId: String) {
        awarenessProfiles.remove(pokemonId)
        stateHistory.remove(pokemonId)
        reflections.remove(pokemonId)
        selfAssessments.remove(pokemonId)
        developedIdentity.remove(pokemonId)
        realizations.remove(pokemonId)
    }
}
