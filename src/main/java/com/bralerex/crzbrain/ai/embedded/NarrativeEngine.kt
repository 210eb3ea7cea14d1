/*
 * Keeps an in-memory story state for each Pokemon and turns it into short Italian lines plus a
 * text summary for a prompt. The state covers act, tension, tone, conflicts, beats, planted setups
 * and growth. One concurrent map, keyed by pokemonId, holds these states. Every public method
 * except reset goes through getState, so any call creates a default state for an unseen id.
 * recordNarrativeBeat, addConflict, resolveConflict and plantSetup feed the state, and
 * updateNarrativeState recomputes the act and tone from the tension after each beat. The generator
 * methods then read the state and pick random text by act, conflict type and nature string, and
 * several of them return null by chance; reset discards a state so the next call starts from the
 * defaults.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Motore narrativo per arco narrativo dinamico dei Pokemon.
 * 
 * Implementa una struttura narrativa basata su:
 * - Struttura in atti (Setup, Rising action, Climax, Falling action, Resolution)
 * - Conflict escalation e resolution
 * - Character arc development
 * - Emotional tone tracking
 */
object NarrativeEngine {

    // Arco narrativo corrente per ogni Pokemon
    private val narrativeStates = ConcurrentHashMap<String, NarrativeState>()

    /**
     * Ottiene lo stato narrativo per un Pokemon.
     */
    fun getState(pokemonId: String): NarrativeState {
        // Kotlin's getOrPut on a ConcurrentMap stores at most one state per id, though under
        // contention the default may be built and then thrown away. Only the map is concurrent;
        // the lists and maps inside a state are ordinary mutable collections.
        return narrativeStates.getOrPut(pokemonId) { NarrativeState(pokemonId = pokemonId) }
    }

    // ============ Modelli Narrativi ============

    data class NarrativeState(
        val pokemonId: String,
        var currentAct: Act = Act.SETUP,
        var tensionLevel: Float = 0.3f, // 0.0 = pace, 1.0 = crisi
        var emotionalTone: EmotionalTone = EmotionalTone.NEUTRAL,
        var activeConflicts: MutableList<Conflict> = mutableListOf(),
        var resolvedConflicts: MutableList<Conflict> = mutableListOf(),
        var characterGrowth: MutableMap<String, Float> = mutableMapOf(),
        var narrativeBeats: MutableList<NarrativeBeat> = mutableListOf(),
        var pendingPayoffs: MutableList<SetupPayoff> = mutableListOf(),
        var relationshipArcs: MutableMap<String, RelationshipArc> = mutableMapOf()
    )

    /**
     * The act does not step forward in order. updateNarrativeState recomputes it from the tension
     * and the beat history after every beat, so it can fall back to SETUP.
     */
    enum class Act {
        SETUP,      // Introduzione, stabilire la normalità
        RISING_ACTION,  // Sfide, complicazioni, escalation
        CLIMAX,     // Punto di svolta, crisi massima
        FALLING_ACTION,  // Conseguenze, riflessione
        RESOLUTION  // Nuovo equilibrio, chiusura di archi
    }

    /**
     * updateNarrativeState assigns only DESPERATE, TENSE, TRIUMPHANT, MELANCHOLIC, PEACEFUL or
     * NEUTRAL, and NEUTRAL is the starting tone.
     */
    enum class EmotionalTone {
        HOPEFUL,
        TENSE,
        MELANCHOLIC,
        TRIUMPHANT,
        DESPERATE,
        PEACEFUL,
        CONFLICTED,
        COMEDIC,
        MYSTERIOUS,
        NEUTRAL
    }

    /**
     * The random UUID id is the key resolveConflict searches for. addConflict sets the intensity
     * from the type, and resolveConflict sets progress to 1 and fills in resolution.
     */
    data class Conflict(
        val id: String = UUID.randomUUID().toString(),
        val type: ConflictType,
        val description: String,
        val stakes: String, // Cosa è in gioco
        var intensity: Float = 0.5f, // 0.0 = minore, 1.0 = esistenziale
        var progress: Float = 0.0f, // 0.0 = iniziato, 1.0 = risolto
        val relatedCharacters: List<String> = emptyList(),
        var resolution: String? = null
    )

    /**
     * The type sets the starting intensity in addConflict, the growth area credited in
     * resolveConflict, and which line set generateRisingElement draws from.
     */
    enum class ConflictType {
        INTERNAL,       // Dentro se stesso
        EXTERNAL_ENEMY, // Nemico esplicito
        EXTERNAL_NATURE, // Forze naturali
        RELATIONSHIP,   // Conflitto interpersonale
        MORAL,          // Dilemma morale
        IDENTITY,       // Questioni di identità
        SURVIVAL,       // Lotta per sopravvivere
        AMBITION,       // Conflitto di obiettivi
        LOSS,           // Elaborazione del lutto
        TRUST           // Questione di fiducia
    }

    /**
     * The sign and size of emotionalImpact drive the victory or defeat lines after a climax and
     * which beats narrative callbacks may quote. recordNarrativeBeat derives advancesArc from the
     * beat type.
     */
    data class NarrativeBeat(
        val type: BeatType,
        val description: String,
        val timestamp: Long = System.currentTimeMillis(),
        val emotionalImpact: Float,
        val advancesArc: Boolean = false
    )

    /**
     * Only INCITING_INCIDENT, COMPLICATION, CRISIS, CLIMAX, RESOLUTION and REFLECTION change the
     * tension. The other types still count toward the beat-count thresholds.
     */
    enum class BeatType {
        INTRODUCTION,   // Presentazione di elemento chiave
        INCITING_INCIDENT, // Evento scatenante
        COMPLICATION,   // Complicazione
        REVELATION,     // Rivelazione
        SETBACK,        // Battuta d'arresto
        PROGRESS,       // Avanzamento
        CRISIS,         // Crisi
        CLIMAX,         // Momento climax
        RESOLUTION,     // Risoluzione
        REFLECTION,     // Riflessione
        GROWTH_MOMENT,  // Momento di crescita
        CALLBACK        // Richiamo a precedente
    }

    /**
     * checkPayoffs sets triggered instead of removing the entry, so a setup is skipped on later
     * checks and pays off at most once.
     */
    data class SetupPayoff(
        val setup: String,
        val expectedPayoff: String,
        val setupTimestamp: Long = System.currentTimeMillis(),
        var triggered: Boolean = false
    )

    /**
     * Pairs another character's id with the relationship's current stage, its trajectory and a
     * list of key moments.
     */
    data class RelationshipArc(
        val otherCharacterId: String,
        var stage: RelationshipStage,
        var trajectory: Trajectory,
        var keyMoments: MutableList<String> = mutableListOf()
    )

    enum class RelationshipStage {
        STRANGER,
        ACQUAINTANCE,
        DEVELOPING,
        ESTABLISHED,
        TESTED,
        DEEPENED,
        TRANSFORMED
    }

    enum class Trajectory {
        IMPROVING,
        DECLINING,
        STABLE,
        TURBULENT,
        RECOVERING
    }

    // ============ Template Narrativi ============

    private val storyStructures = mapOf(
        "hero_journey" to listOf(
            "Vita ordinaria" to "Il Pokemon vive la sua routine",
            "Chiamata all'avventura" to "Qualcosa cambia, una sfida emerge",
            "Rifiuto della chiamata" to "Esitazione, dubbi",
            "Incontro col mentore" to "Il trainer/altro Pokemon offre guida",
            "Varcare la soglia" to "Accettare la sfida",
            "Prove e alleati" to "Affrontare difficoltà, trovare amici",
            "Avvicinamento alla caverna" to "Prepararsi alla prova finale",
            "Prova suprema" to "La sfida più grande",
            "Ricompensa" to "Ottenere ciò che si cercava",
            "Via del ritorno" to "Tornare cambiato",
            "Resurrezione" to "Ultima prova, trasformazione finale",
            "Ritorno con l'elisir" to "Portare la saggezza acquisita"
        ),
        "redemption" to listOf(
            "Il difetto" to "Il Pokemon ha un problema/difetto",
            "Conseguenze" to "Il difetto causa problemi",
            "Riconoscimento" to "Capisce di dover cambiare",
            "Tentativo" to "Prova a cambiare",
            "Ricaduta" to "Fallisce, torna ai vecchi modi",
            "Crisi" to "Il difetto causa una crisi seria",
            "Scelta" to "Deve scegliere chi vuole essere",
            "Sacrificio" to "Rinuncia a qualcosa per cambiare",
            "Trasformazione" to "Diventa una versione migliore"
        ),
        "overcoming_monster" to listOf(
            "Anticipazione" to "Il nemico/problema si profila",
            "Sogno" to "Speranza di poterlo superare",
            "Frustrazione" to "I primi tentativi falliscono",
            "Incubo" to "Tutto sembra perduto",
            "Trionfo" to "La vittoria finale"
        )
    )

    // ============ Gestione Narrativa ============

    /**
     * Registra un beat narrativo.
     */
    fun recordNarrativeBeat(
        pokemonId: String,
        beatType: BeatType,
        description: String,
        emotionalImpact: Float = 0f
    ) {
        // For an unknown id this creates the default state, which starts in SETUP with tension
        // 0.3.
        val state = getState(pokemonId)
        
        // advancesArc is true only for PROGRESS, GROWTH_MOMENT and RESOLUTION beats.
        val beat = NarrativeBeat(
            type = beatType,
            description = description,
            emotionalImpact = emotionalImpact,
            advancesArc = beatType in listOf(
                BeatType.PROGRESS,
                BeatType.GROWTH_MOMENT,
                BeatType.RESOLUTION
            )
        )
        
        // The beat is appended before updateNarrativeState runs, so the beat-count and
        // has-a-CLIMAX rules already include this beat.
        state.narrativeBeats.add(beat)
        
        // Aggiorna stato narrativo
        updateNarrativeState(state, beatType, emotionalImpact)
        
        // Mantieni ultimi 50 beat
        while (state.narrativeBeats.size > 50) {
            // Trimming runs after the update and drops the oldest beats, keeping 50. Once an early
            // CLIMAX beat is trimmed away, the FALLING_ACTION rule no longer sees it.
            state.narrativeBeats.removeAt(0)
        }
    }

    /**
     * Runs three steps in order: update the tension, derive the act from the new tension, then
     * derive the tone from the tension, the impact and the active conflicts. Reordering these
     * steps would make the act and tone lag one beat behind.
     */
    private fun updateNarrativeState(state: NarrativeState, beat: BeatType, impact: Float) {
        // Aggiorna livello tensione
        state.tensionLevel = when (beat) {
            // Increases are capped at 1. For example, from the starting 0.3, INCITING_INCIDENT
            // gives 0.5, COMPLICATION gives about 0.65 and CRISIS gives about 0.95, which puts the
            // act in CLIMAX.
            BeatType.INCITING_INCIDENT -> (state.tensionLevel + 0.2f).coerceAtMost(1f)
            BeatType.COMPLICATION -> (state.tensionLevel + 0.15f).coerceAtMost(1f)
            BeatType.CRISIS -> (state.tensionLevel + 0.3f).coerceAtMost(1f)
            // A CLIMAX beat forces full tension whatever the level was before.
            BeatType.CLIMAX -> 1f
            // Decreases have a floor of 0.1, so beats never take the tension below 0.1. For
            // example, after a climax two RESOLUTION beats go 1.0 → 0.7 → 0.4.
            BeatType.RESOLUTION -> (state.tensionLevel - 0.3f).coerceAtLeast(0.1f)
            BeatType.REFLECTION -> (state.tensionLevel - 0.1f).coerceAtLeast(0.1f)
            else -> state.tensionLevel
        }
        
        // Aggiorna atto narrativo
        val actTransition = when {
            // The first matching branch wins, so the tension thresholds are checked from high to
            // low.
            state.tensionLevel >= 0.9f -> Act.CLIMAX
            state.tensionLevel >= 0.6f -> Act.RISING_ACTION
            // A middling tension of 0.3 to 0.6 only counts as rising action once more than five
            // beats are retained; with fewer beats it falls through to SETUP.
            state.tensionLevel >= 0.3f && state.narrativeBeats.size > 5 -> Act.RISING_ACTION
            // Any tension under 0.2 is also under 0.3. So the RESOLUTION branch below is reached
            // only when no CLIMAX beat remains among the retained beats.
            state.tensionLevel < 0.3f && state.narrativeBeats.any { it.type == BeatType.CLIMAX } -> Act.FALLING_ACTION
            state.tensionLevel < 0.2f && state.narrativeBeats.size > 10 -> Act.RESOLUTION
            else -> Act.SETUP
        }
        // The act is overwritten on every beat, not advanced. For example, a tension of 0.25 with
        // no CLIMAX in the history returns the act to SETUP.
        state.currentAct = actTransition
        
        // Aggiorna tono emotivo
        state.emotionalTone = when {
            // Tension outranks the impact. A positive beat at tension 0.7 still yields TENSE. A
            // positive resolution (0.6) taking the tension from 0.4 to 0.1 yields TRIUMPHANT.
            state.tensionLevel >= 0.8f -> EmotionalTone.DESPERATE
            state.tensionLevel >= 0.6f -> EmotionalTone.TENSE
            impact > 0.5f -> EmotionalTone.TRIUMPHANT
            impact < -0.5f -> EmotionalTone.MELANCHOLIC
            // The conflict list is read at the moment the beat is recorded, which is why
            // resolveConflict removes the conflict before recording its beat.
            state.activeConflicts.isEmpty() -> EmotionalTone.PEACEFUL
            else -> EmotionalTone.NEUTRAL
        }
    }

    /**
     * Aggiunge un conflitto al Pokemon per arco narrativo.
     */
    fun addConflict(
        pokemonId: String,
        type: ConflictType,
        description: String,
        stakes: String
    ): Conflict {
        // The starting intensity depends only on the type: SURVIVAL 0.9, IDENTITY 0.7, MORAL 0.6,
        // and every other type 0.5.
        val state = getState(pokemonId)
        
        val conflict = Conflict(
            type = type,
            description = description,
            stakes = stakes,
            intensity = when (type) {
                ConflictType.SURVIVAL -> 0.9f
                ConflictType.IDENTITY -> 0.7f
                ConflictType.MORAL -> 0.6f
                else -> 0.5f
            }
        )
        
        state.activeConflicts.add(conflict)
        // Tension rises by 0.1, capped at 1, without recording a beat. The act and tone therefore
        // stay unchanged until the next recordNarrativeBeat call.
        state.tensionLevel = (state.tensionLevel + 0.1f).coerceAtMost(1f)
        
        // Callers need this object's id to call resolveConflict later.
        return conflict
    }

    /**
     * Risolve un conflitto.
     */
    fun resolveConflict(pokemonId: String, conflictId: String, resolution: String, wasPositive: Boolean) {
        val state = getState(pokemonId)
        
        // An unknown or already resolved id returns silently, with no beat recorded and no growth
        // credited.
        val conflict = state.activeConflicts.find { it.id == conflictId } ?: return
        conflict.resolution = resolution
        conflict.progress = 1f
        
        // The conflict moves from the active list to the resolved list before the RESOLUTION beat
        // is recorded, so the PEACEFUL tone check sees the updated list. That beat carries an
        // impact of 0.6 or -0.3, lowers the tension by 0.3 and may change the act.
        state.activeConflicts.remove(conflict)
        state.resolvedConflicts.add(conflict)
        
        // Registra come beat
        recordNarrativeBeat(
            pokemonId,
            BeatType.RESOLUTION,
            "Risolto: ${conflict.description} - $resolution",
            if (wasPositive) 0.6f else -0.3f
        )
        
        // Aggiorna crescita personaggio
        val growthArea = when (conflict.type) {
            // IDENTITY, MORAL, INTERNAL, TRUST and RELATIONSHIP credit their own areas. All other
            // types credit "resilience".
            ConflictType.IDENTITY -> "identity"
            ConflictType.MORAL -> "morality"
            ConflictType.INTERNAL -> "self_awareness"
            ConflictType.TRUST -> "trust"
            ConflictType.RELATIONSHIP -> "relationships"
            else -> "resilience"
        }
        // Each resolution adds 0.1 to the area, capped at 1, so it takes about ten resolutions in
        // one area to reach the cap.
        state.characterGrowth[growthArea] = (state.characterGrowth.getOrDefault(growthArea, 0f) + 0.1f).coerceAtMost(1f)
    }

    /**
     * Aggiunge un setup che dovrà avere un payoff successivamente.
     */
    fun plantSetup(pokemonId: String, setup: String, expectedPayoff: String) {
        // Creates the state if needed. Identical setups are not merged; each one is appended as
        // its own pending entry.
        val state = getState(pokemonId)
        state.pendingPayoffs.add(
            SetupPayoff(
                setup = setup,
                expectedPayoff = expectedPayoff
            )
        )
    }

    /**
     * Verifica se un setup può essere "payato".
     */
    fun checkPayoffs(pokemonId: String, currentContext: String): String? {
        val state = getState(pokemonId)
        
        // Entries are checked in insertion order and the first hit wins. A hit means the
        // lowercased context contains the first 20 lowercased characters of the setup. For
        // example, "Una promessa fatta al fiume" needs "una promessa fatta a" in the context.
        // Otherwise each untriggered entry reached gets a separate 5% random chance.
        val readyPayoff = state.pendingPayoffs.firstOrNull { payoff ->
            !payoff.triggered && 
            (currentContext.lowercase().contains(payoff.setup.lowercase().take(20)) ||
             Random.nextFloat() < 0.05f) // 5% di probabilità casuale
        }
        
        return if (readyPayoff != null) {
            // The setup is marked before returning, so at most one payoff is returned per call and
            // it cannot be returned again.
            readyPayoff.triggered = true
            readyPayoff.expectedPayoff
        } else null
    }

    /**
     * Genera un elemento narrativo contextuale.
     */
    fun generateNarrativeElement(
        pokemonId: String,
        nature: String,
        currentEvent: String
    ): String? {
        val state = getState(pokemonId)
        
        // Solo genera elementi narrativi occasionalmente
        if (Random.nextFloat() > state.tensionLevel + 0.2f) return null
        
        // The current act picks the generator. Only the rising-action branch can still return
        // null, when there are no active conflicts.
        return when (state.currentAct) {
            Act.SETUP -> generateSetupElement(state, nature)
            Act.RISING_ACTION -> generateRisingElement(state, nature)
            Act.CLIMAX -> generateClimaxElement(state, nature)
            Act.FALLING_ACTION -> generateFallingElement(state, nature)
            Act.RESOLUTION -> generateResolutionElement(state, nature)
        }
    }

    /**
     * The nature is compared in lowercase, and any unlisted nature gets the generic set.
     */
    private fun generateSetupElement(state: NarrativeState, nature: String): String {
        return when (nature.lowercase()) {
            "brave" -> listOf(
                "Sento che una grande sfida mi aspetta.",
                "Mi sto preparando... per quello che verrà.",
                "La calma del guerriero prima della battaglia.",
                "Qualcosa si muove all'orizzonte. Sarò pronto.",
                "Il mio istinto mi dice: preparati."
            ).random()
            "calm" -> listOf(
                "La vita scorre tranquilla... ma sento un cambiamento nell'aria.",
                "Ogni giorno è un nuovo capitolo da vivere con saggezza.",
                "C'è pace ora... ma quanto durerà?",
                "Mi fermo a contemplare il presente, prima che cambi.",
                "La quiete prima della tempesta... o solo quiete?"
            ).random()
            "jolly" -> listOf(
                "Ogni giorno è un'avventura che aspetta di iniziare!",
                "Non vedo l'ora di scoprire cosa succederà oggi!",
                "La vita è così divertente! Chissà cosa ci riserva!",
                "Qualcosa di bello sta per accadere, lo sento!",
                "Pronto per qualunque cosa! YEEE!"
            ).random()
            "timid" -> listOf(
                "T-tutto sembra tranquillo... per ora...",
                "Spero che le cose restino così... tranquille...",
                "A-a volte la calma mi spaventa più della tempesta...",
                "Qualcosa cambierà? S-spero di essere pronto...",
                "La routine mi rassicura... ma quanto durerà?"
            ).random()
            "lonely" -> listOf(
                "I giorni passano... sempre uguali, sempre soli.",
                "Mi chiedo se qualcosa cambierà mai...",
                "Anche nella routine, la solitudine pesa.",
                "Forse domani sarà diverso... forse no.",
                "La mia storia... è appena iniziata? O è quasi finita?"
            ).random()
            else -> listOf(
                "Mi chiedo cosa ci riserverà il futuro...",
                "Ogni giorno è un nuovo capitolo.",
                "Sento che qualcosa sta per cambiare.",
                "La vita con il mio trainer è... interessante.",
                "A volte mi fermo a pensare a chi ero prima.",
                "Una nuova pagina sta per essere scritta.",
                "Il presente è tranquillo... ma il futuro?"
            ).random()
        }
    }

    private fun generateRisingElement(state: NarrativeState, nature: String): String? {
        // The most intense active conflict drives the line, and ties keep the earlier one. For
        // example, SURVIVAL (0.9) wins over MORAL (0.6). With no active conflicts the method
        // returns null.
        val activeConflict = state.activeConflicts.maxByOrNull { it.intensity } ?: return null
        
        // INTERNAL, TRUST and EXTERNAL_ENEMY also vary by nature. EXTERNAL_NATURE, RELATIONSHIP
        // and AMBITION fall to the generic last branch.
        return when (activeConflict.type) {
            ConflictType.SURVIVAL -> listOf(
                "Devo sopravvivere... a qualunque costo.",
                "La situazione è disperata... ma non mollo.",
                "Ogni momento potrebbe essere l'ultimo.",
                "L'istinto di sopravvivenza prende il sopravvento.",
                "Non morirò qui. Non oggi."
            ).random()
            ConflictType.IDENTITY -> listOf(
                "Chi sono diventato? Chi voglio essere?",
                "La mia identità... vacilla.",
                "Sto perdendo me stesso... o mi sto trovando?",
                "Devo scoprire chi sono veramente.",
                "L'evoluzione non è solo fisica... è anche interiore."
            ).random()
            ConflictType.MORAL -> listOf(
                "Cosa è giusto? Cosa è sbagliato?",
                "Questa scelta... non è così semplice.",
                "Il mio cuore dice una cosa, la mente un'altra.",
                "Qualunque cosa scelga... ci saranno conseguenze.",
                "Non esiste una risposta facile..."
            ).random()
            ConflictType.INTERNAL -> when (nature.lowercase()) {
                "calm" -> listOf(
                    "Devo affrontare questa cosa dentro di me...",
                    "Il conflitto interiore richiede la mia attenzione.",
                    "Non posso più ignorare ciò che sento."
                ).random()
                "brave" -> listOf(
                    "Devo vincere questa battaglia dentro di me!",
                    "Il nemico più forte è quello interiore!",
                    "Mi confronterò con i miei demoni!"
                ).random()
                "timid" -> listOf(
                    "H-ho paura di guardare dentro me stesso...",
                    "Q-questo conflitto mi terrorizza...",
                    "Devo... devo affrontarlo... anche se tremo."
                ).random()
                else -> listOf(
                    "Chi sono veramente?",
                    "Questo conflitto mi consuma.",
                    "Non posso più scappare da me stesso."
                ).random()
            }
            ConflictType.TRUST -> when (nature.lowercase()) {
                "lonely" -> listOf(
                    "La fiducia... mi hanno ferito così tanto...",
                    "Posso aprirmi di nuovo? O verrò tradito ancora?",
                    "Ogni volta che mi fido... vengo deluso."
                ).random()
                "careful" -> listOf(
                    "Devo analizzare se posso fidarmi...",
                    "La fiducia è rischiosa. Procedo con cautela.",
                    "Non mi fiderò finché non sarò sicuro."
                ).random()
                else -> listOf(
                    "Posso davvero fidarmi...?",
                    "La fiducia è difficile da costruire.",
                    "Mi hanno deluso prima... succederà ancora?"
                ).random()
            }
            ConflictType.EXTERNAL_ENEMY -> when (nature.lowercase()) {
                "brave" -> listOf(
                    "Il nemico si avvicina... e io sono PRONTO!",
                    "Questa sarà la mia battaglia più grande!",
                    "Non mi arrenderò! MAI!"
                ).random()
                "timid" -> listOf(
                    "I-il pericolo è reale... cosa farò?",
                    "S-sono così spaventato... ma devo resistere.",
                    "T-trovo il coraggio... da qualche parte..."
                ).random()
                else -> listOf(
                    "La sfida si avvicina...",
                    "Devo prepararmi per quello che verrà.",
                    "Non mi arrenderò!"
                ).random()
            }
            ConflictType.LOSS -> listOf(
                "Il dolore è ancora fresco...",
                "Come vado avanti dopo questa perdita?",
                "Mi manca così tanto...",
                "Il vuoto che ha lasciato... è immenso.",
                "Devo trovare un modo per elaborare questo dolore."
            ).random()
            else -> listOf(
                "Le cose si stanno complicando.",
                "Questo non sarà facile.",
                "Ma non mi tirerò indietro.",
                "La sfida cresce... e anche io devo crescere.",
                "Non c'è via di fuga. Solo attraverso."
            ).random()
        }
    }

    /**
     * Natures are grouped in pairs here, so "adamant" shares the brave lines and "careful" shares
     * the timid ones.
     */
    private fun generateClimaxElement(state: NarrativeState, nature: String): String {
        return when (nature.lowercase()) {
            "brave", "adamant" -> listOf(
                "QUESTO È IL MOMENTO!",
                "Tutto quello per cui ho lottato... è ORA!",
                "Non mi fermerà NIENTE!",
                "DAREI LA VITA PER QUESTO!",
                "FORZA! CORAGGIO! GLORIA!",
                "La mia ora è ARRIVATA!",
                "VINCERÒ O CADRÒ PROVANDOCI!"
            ).random()
            "lonely" -> listOf(
                "Forse questa è la mia occasione... di non essere più solo.",
                "Per la prima volta... sento che conta qualcosa.",
                "Se devo cadere... non cadrò nell'ombra.",
                "Questo momento... darà significato a tutto.",
                "Non sarò dimenticato. Non ora."
            ).random()
            "calm" -> listOf(
                "*respiro profondo* È il momento.",
                "La tempesta perfetta. Sono pronto.",
                "Tutto confluisce in questo istante.",
                "La calma al centro del caos. Agisco.",
                "Il destino si compie ora."
            ).random()
            "jolly" -> listOf(
                "ECCOCI! Il momento EPICO!",
                "Non mi sono mai sentito così VIVO!",
                "Questo è FANTASTICO! Terrificante! MA FANTASTICO!",
                "YEEEEE! Diamoci dentro!",
                "Questo è il capitolo migliore della storia!"
            ).random()
            "timid", "careful" -> listOf(
                "D-devo farcela... nonostante tutto!",
                "Anche se ho paura... andrò avanti!",
                "Per il mio trainer... per tutti!",
                "T-tremando... ma non mi fermo!",
                "La paura non mi controllerà... non ORA!",
                "È il momento... il MIO momento!"
            ).random()
            else -> listOf(
                "Il momento decisivo è arrivato.",
                "Tutto si decide qui e ora.",
                "Non c'è più tempo per i dubbi!",
                "Questo è il climax della mia storia!",
                "Ogni scelta passata... porta a questo momento!"
            ).random()
        }
    }

    private fun generateFallingElement(state: NarrativeState, nature: String): String {
        // Only the latest CLIMAX beat still held in the 50-beat history counts.
        val recentClimax = state.narrativeBeats.lastOrNull { it.type == BeatType.CLIMAX }
        // The elvis operator binds tighter than the comparison, so no climax counts as 0 and
        // selects the defeat lines. A CLIMAX recorded with the default impact of 0 is also treated
        // as a defeat; an impact of 0.4 selects victory.
        val wasPositive = recentClimax?.emotionalImpact ?: 0f > 0
        
        return if (wasPositive) {
            when (nature.lowercase()) {
                "calm" -> listOf(
                    "*sospiro di sollievo* È finita. Ce l'abbiamo fatta.",
                    "La tempesta è passata. Rimane la calma.",
                    "Tutto il peso... sollevato."
                ).random()
                "brave" -> listOf(
                    "VITTORIA! La gloria è nostra!",
                    "Questo è ciò per cui sono nato!",
                    "Il guerriero ha trionfato!"
                ).random()
                "jolly" -> listOf(
                    "CE L'ABBIAMO FATTA! INCREDIBILE!",
                    "Ancora non ci credo! È stato FANTASTICO!",
                    "La vittoria ha un sapore così... DOLCE!"
                ).random()
                "timid" -> listOf(
                    "È... è davvero finita? Abbiamo vinto?",
                    "*trema ancora* N-non ci credo...",
                    "Ce l'ho fatta... nonostante tutto..."
                ).random()
                else -> listOf(
                    "Ce l'abbiamo fatta... *respiro profondo*",
                    "Non riesco ancora a crederci...",
                    "Questo... questo è quello che volevo."
                ).random()
            }
        } else {
            when (nature.lowercase()) {
                "brave" -> listOf(
                    "Ho perso... ma non sono sconfitto.",
                    "Questa sconfitta mi renderà più forte.",
                    "Cadrò sette volte. Mi alzerò otto."
                ).random()
                "lonely" -> listOf(
                    "Ho fallito... come sempre...",
                    "Forse era destino... essere sconfitto.",
                    "Almeno ci ho provato... conta qualcosa?"
                ).random()
                "jolly" -> listOf(
                    "Okay... non è andata come speravo...",
                    "Beh, non si può vincere sempre! ...Giusto?",
                    "La prossima volta andrà meglio! Sicuro!"
                ).random()
                else -> listOf(
                    "Nonostante tutto... sono ancora qui.",
                    "Forse ho perso... ma non sono finito.",
                    "Devo imparare da questo."
                ).random()
            }
        }
    }

    private fun generateResolutionElement(state: NarrativeState, nature: String): String {
        // The growth area with the highest value decides the line, and a tie goes to the entry met
        // first when iterating. With no growth recorded yet, the nature alone picks a generic
        // closing line.
        val growth = state.characterGrowth.maxByOrNull { it.value }
        
        return when {
            growth == null -> when (nature.lowercase()) {
                "calm" -> "Un nuovo equilibrio è stato raggiunto."
                "brave" -> "Sono pronto per la prossima sfida."
                "jolly" -> "E vissero tutti felici e contenti! ...Spero!"
                "gentle" -> "Il mio cuore ha trovato pace."
                else -> "Un capitolo si chiude. Un altro inizia."
            }
            growth.key == "resilience" -> when (nature.lowercase()) {
                "adamant" -> "Niente può piegarmi. Ora lo so per certo."
                "timid" -> "Sono più forte di quanto pensassi..."
                else -> "Sono più forte di prima."
            }
            growth.key == "self_awareness" -> when (nature.lowercase()) {
                "calm" -> "Ho contemplato a lungo... e ora mi conosco."
                "naive" -> "Ho imparato cose su di me che non sapevo!"
                else -> "Ho imparato molto su me stesso."
            }
            growth.key == "trust" -> when (nature.lowercase()) {
                "lonely" -> "Forse... forse posso aprirmi. Un po'."
                "careful" -> "La fiducia va guadagnata... ma può esistere."
                else -> "Forse... posso fidarmi di più."
            }
            growth.key == "identity" -> when (nature.lowercase()) {
                "brave" -> "Sono un guerriero. Questo è ciò che sono."
                "gentle" -> "Il mio cuore definisce chi sono. Non le mie azioni."
                else -> "Ora so chi sono veramente."
            }
            growth.key == "morality" -> "So cosa è giusto. E agirò di conseguenza."
            growth.key == "relationships" -> when (nature.lowercase()) {
                "lonely" -> "Gli altri... non sono nemici. Possono essere amici."
                "jolly" -> "Gli amici rendono tutto migliore! Lo sapevo, ma ora lo SENTO!"
                else -> "Ho capito il valore degli altri."
            }
            else -> "Qualcosa in me è cambiato... in meglio."
        }
    }

    /**
     * Genera una riflessione basata sull'arco narrativo.
     */
    fun generateArcReflection(pokemonId: String, nature: String): String? {
        val state = getState(pokemonId)
        
        // A reflection requires at least five retained beats.
        if (state.narrativeBeats.size < 5) return null
        
        // Only about 10% of calls get past this roll, and the chosen branch below may still yield
        // null.
        return if (Random.nextFloat() <= 0.1f) {
            val resolved = state.resolvedConflicts.size
            val growth = state.characterGrowth.filter { it.value > 0.3f }.keys
            
            // Checked in priority order. Three or more resolved conflicts wins first. Next comes
            // any growth area above 0.3, built from resolveConflict's 0.1 steps. Last comes being
            // in the RESOLUTION act.
            when {
                resolved >= 3 -> "Ho superato così tante sfide... sono davvero cresciuto."
                growth.isNotEmpty() -> "Sento di essere cambiato... in meglio, spero."
                state.currentAct == Act.RESOLUTION -> "Forse questo capitolo si sta chiudendo..."
                else -> null
            }
        } else null
    }

    /**
     * Genera un callback narrativo a un evento passato.
     */
    fun generateNarrativeCallback(pokemonId: String): String? {
        val state = getState(pokemonId)
        
        // A callback requires at least three retained beats. Past that, only about 12% of calls
        // try one.
        if (state.narrativeBeats.size < 3) return null
        
        return if (Random.nextFloat() <= 0.12f) {
            // Only beats whose impact magnitude exceeds 0.3 can be recalled, and the comparison is
            // strict. A positive resolution (0.6) qualifies; a negative one (-0.3) does not.
            val significantBeats = state.narrativeBeats.filter { 
                it.emotionalImpact > 0.3f || it.emotionalImpact < -0.3f 
            }
            
            val beat = significantBeats.randomOrNull()
            if (beat != null) {
                // The sign of the impact selects fond or haunted openings.
                val templates = if (beat.emotionalImpact > 0) {
                    listOf(
                        "Ricordo quando ",
                        "Come quella volta che ",
                        "Mi torna in mente "
                    )
                } else {
                    listOf(
                        "Non dimenticherò mai quando ",
                        "Penso ancora a ",
                        "Mi perseguita ancora "
                    )
                }
                // The description is cut to 40 characters, and "..." is appended even when the
                // description is shorter.
                templates.random() + beat.description.take(40) + "..."
            } else null
        } else null
    }

    /**
     * Ottiene il contesto narrativo per il prompt.
     */
    fun getNarrativeContextForPrompt(pokemonId: String): String {
        val state = getState(pokemonId)
        
        return buildString {
            appendLine("CONTESTO NARRATIVO:")
            // The enum name is made readable, for example RISING_ACTION becomes "rising action".
            appendLine("- Atto corrente: ${state.currentAct.name.lowercase().replace("_", " ")}")
            // toInt truncates toward zero, so any fraction of a percent is dropped. A tension of 1
            // shows as 100%.
            appendLine("- Tensione: ${(state.tensionLevel * 100).toInt()}%")
            appendLine("- Tono emotivo: ${state.emotionalTone.name.lowercase()}")
            
            if (state.activeConflicts.isNotEmpty()) {
                appendLine("- Conflitti attivi: ${state.activeConflicts.size}")
                // "Main" here is the oldest active conflict by insertion order, not the most
                // intense one that generateRisingElement would pick.
                val main = state.activeConflicts.firstOrNull()
                if (main != null) {
                    appendLine("  └ Principale: ${main.description.take(40)}")
                }
            }
            
            val topGrowth = state.characterGrowth.maxByOrNull { it.value }
            if (topGrowth != null) {
                // Shows only the strongest growth area, as a truncated percentage.
                appendLine("- Area di crescita: ${topGrowth.key} (${(topGrowth.value * 100).toInt()}%)")
            }
        }
    }

    /**
     * Suggerisce il prossimo beat narrativo appropriato.
     */
    fun suggestNextBeat(pokemonId: String): BeatType {
        val state = getState(pokemonId)
        
        // Only the last five beat types count as recent, so an older INCITING_INCIDENT or CLIMAX
        // no longer blocks a repeat suggestion.
        val recentBeats = state.narrativeBeats.takeLast(5).map { it.type }
        
        // The first matching rule wins. For example, after a single INTRODUCTION the act is SETUP
        // and there is no recent inciting incident, so the suggestion is INCITING_INCIDENT.
        return when {
            state.narrativeBeats.isEmpty() -> BeatType.INTRODUCTION
            !recentBeats.contains(BeatType.INCITING_INCIDENT) && state.currentAct == Act.SETUP -> BeatType.INCITING_INCIDENT
            // High tension suggests a CLIMAX unless one is already among the last five beats.
            // Otherwise the rules fall through to the act checks.
            state.tensionLevel > 0.8f && !recentBeats.contains(BeatType.CLIMAX) -> BeatType.CLIMAX
            state.currentAct == Act.RISING_ACTION -> {
                // During rising action a random roll decides: about 30% of the time the suggestion
                // is a setback, otherwise progress.
                if (Random.nextFloat() < 0.3f) BeatType.SETBACK else BeatType.PROGRESS
            }
            state.currentAct == Act.FALLING_ACTION -> BeatType.REFLECTION
            state.currentAct == Act.RESOLUTION -> BeatType.GROWTH_MOMENT
            else -> BeatType.COMPLICATION
        }
    }

    /**
     * Reset narrative state.
     */
    fun reset(pokemonId: String) {
        // Drops the whole state for this id. The next call recreates the defaults, and Conflict
        // objects already returned to callers are no longer reachable through the engine.
        narrativeStates.remove(pokemonId)
    }
}
