/*
 * Keeps one goal profile per Pokemon id in an in-memory concurrent map and writes each profile as
 * pretty-printed JSON to its own file under the config directory. initializeGoals fills a profile
 * with a dream picked by nature, a primary goal picked by level and evolvability, two secondary
 * goals and an ambition. updateProgress and reactToEvent then advance a matching goal, and
 * completeGoal moves a finished goal to the completed list and raises motivation.
 * generateGoalDialogue and getGoalsContextForPrompt only read profiles to build text. Disk writes
 * happen on initialization, completion, addGoal, saveAll or a direct saveProfile call, and a saved
 * profile comes back into memory only through loadProfile.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * PokemonGoals - Sistema di obiettivi e sogni per Pokemon
 *
 * I Pokemon hanno obiettivi personali, un sogno di vita e un'ambizione
 * a breve, medio e lungo termine, salvati su disco per ogni Pokemon.
 */
object PokemonGoals {

    /**
     * Shared by saveProfile and loadProfile, so a profile file is read back with the same field
     * layout it was written with.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Resolved on first access, which also creates the goals folder, so the first save or load
     * does not fail because the folder is missing.
     */
    private val saveDir: File by lazy {
        FabricLoader.getInstance().configDir.resolve("CRZbrain/goals").toFile().also { it.mkdirs() }
    }

    // ==================== STRUCTURES ====================

    enum class GoalType {
        // Crescita personale
        LEVEL_UP,           // Raggiungere un certo livello
        EVOLVE,             // Evolversi
        LEARN_MOVE,         // Imparare una mossa
        MAX_FRIENDSHIP,     // Amicizia massima con trainer

        // Combattimento
        WIN_BATTLES,        // Vincere N battaglie
        DEFEAT_SPECIFIC,    // Sconfiggere un tipo specifico
        NEVER_FAINT,        // Non svenire per N turni
        PERFECT_VICTORY,    // Vincere senza subire danni

        // Esplorazione
        VISIT_BIOMES,       // Visitare nuovi biomi
        FIND_TREASURE,      // Trovare tesori
        EXPLORE_DIMENSION,  // Esplorare nuova dimensione

        // Sociale
        MAKE_FRIEND,        // Fare amicizia con un Pokemon
        BECOME_LEADER,      // Diventare leader del team
        HELP_TEAMMATE,      // Aiutare un compagno

        // Personali
        OVERCOME_FEAR,      // Superare una paura
        DEVELOP_SKILL,      // Sviluppare un'abilità specifica
        PROVE_WORTH,        // Dimostrare il proprio valore
        PROTECT_TRAINER     // Proteggere il trainer
    }

    /**
     * completeGoal turns this into the completed goal's emotional impact: CRITICAL 0.9, HIGH 0.7,
     * MEDIUM 0.5, LOW 0.3.
     */
    enum class GoalPriority {
        LOW,        // Obiettivo a lungo termine
        MEDIUM,     // Obiettivo di importanza media
        HIGH,       // Obiettivo urgente
        CRITICAL    // Obiettivo vitale
    }

    enum class DreamCategory {
        POWER,          // Diventare forte
        RECOGNITION,    // Essere riconosciuto/ammirato
        BELONGING,      // Far parte di qualcosa
        FREEDOM,        // Essere libero
        PROTECTION,     // Proteggere qualcosa
        EVOLUTION,      // Evolversi in qualcosa
        LEGACY,         // Lasciare un'eredita
        ADVENTURE,      // Avventura e scoperta
        PEACE,          // Pace e serenita
        REVENGE         // Vendetta
    }

    /**
     * progress is kept equal to currentValue / targetValue, clamped to 0..1, by initializeGoals
     * and updateProgress. The random id is the only thing completeGoal uses to find the goal again
     * among the active ones.
     */
    data class Goal(
        val id: String = UUID.randomUUID().toString(),
        val type: GoalType,
        var description: String,
        var progress: Float = 0f,           // 0.0 - 1.0
        var targetValue: Int = 1,           // Valore da raggiungere
        var currentValue: Int = 0,          // Valore attuale
        var deadline: Long? = null,         // Scadenza opzionale
        var priority: GoalPriority = GoalPriority.MEDIUM,
        var motivations: MutableList<String> = mutableListOf(),
        var obstacles: MutableList<String> = mutableListOf(),
        val createdAt: Long = System.currentTimeMillis()
    )

    /**
     * Chosen from natureDreams in initializeGoals; its description also becomes the long-term
     * ambition.
     */
    data class LifeDream(
        val description: String,
        val category: DreamCategory,
        var believesAchievable: Boolean = true,
        var stepsToward: MutableList<String> = mutableListOf()
    )

    /**
     * Read by generateGoalDialogue, which picks one of the three fields at random.
     */
    data class PersonalAmbition(
        val shortTerm: String,      // Cosa vuole fare presto
        val mediumTerm: String,     // Cosa vuole raggiungere
        val longTerm: String        // Il grande sogno
    )

    /**
     * Serialized whole to JSON by saveProfile. primaryGoal holds at most one goal; addGoal stops
     * adding secondaries once there are five. motivationLevel starts at 0.7, each completion adds
     * 0.1 up to 1, and reactToEvent moves it between a floor of 0.1 and a cap of 1.
     */
    data class GoalProfile(
        val pokemonId: String,
        var pokemonName: String = "",
        var primaryGoal: Goal? = null,
        var secondaryGoals: MutableList<Goal> = mutableListOf(),
        var completedGoals: MutableList<CompletedGoal> = mutableListOf(),
        var lifeDream: LifeDream? = null,
        var personalAmbition: PersonalAmbition? = null,
        var currentFocus: String? = null,   // Cosa sta facendo ora
        var motivationLevel: Float = 0.7f,
        var lastGoalUpdate: Long = System.currentTimeMillis()
    )

    /**
     * Built only by completeGoal, which keeps the finished Goal object and the celebration text it
     * returned to the caller.
     */
    data class CompletedGoal(
        val goal: Goal,
        val completedAt: Long = System.currentTimeMillis(),
        val celebrationMessage: String,
        val emotionalImpact: Float  // Derivato dalla priorità dell'obiettivo
    )

    // ==================== STORAGE ====================

    private val pokemonGoals = ConcurrentHashMap<String, GoalProfile>()

    // ==================== TEMPLATE OBIETTIVI ====================

    /**
     * Sogni tipici per ogni natura
     */
    private val natureDreams = mapOf(
        "brave" to LifeDream(
            "Diventare il Pokemon più forte, capace di proteggere tutti",
            DreamCategory.POWER
        ),
        "timid" to LifeDream(
            "Trovare il coraggio e non avere più paura",
            DreamCategory.PEACE
        ),
        "jolly" to LifeDream(
            "Rendere felici tutti quelli che incontro",
            DreamCategory.RECOGNITION
        ),
        "lonely" to LifeDream(
            "Trovare qualcuno che mi capisca veramente",
            DreamCategory.BELONGING
        ),
        "adamant" to LifeDream(
            "Superare ogni limite e diventare imbattibile",
            DreamCategory.POWER
        ),
        "calm" to LifeDream(
            "Raggiungere la saggezza e la pace interiore",
            DreamCategory.PEACE
        ),
        "naive" to LifeDream(
            "Esplorare tutto il mondo e vedere cose incredibili!",
            DreamCategory.ADVENTURE
        ),
        "gentle" to LifeDream(
            "Proteggere chi amo da ogni pericolo",
            DreamCategory.PROTECTION
        ),
        "sassy" to LifeDream(
            "Essere ammirato e rispettato da tutti",
            DreamCategory.RECOGNITION
        ),
        "naughty" to LifeDream(
            "Divertirmi e non annoiarmi mai!",
            DreamCategory.ADVENTURE
        ),
        "quiet" to LifeDream(
            "Trovare il mio posto nel mondo, in silenzio",
            DreamCategory.BELONGING
        ),
        "bold" to LifeDream(
            "Affrontare qualsiasi sfida senza paura",
            DreamCategory.POWER
        )
    )

    /**
     * Frasi per obiettivi comuni
     */
    private val goalTemplates = mapOf(
        GoalType.LEVEL_UP to listOf(
            "Voglio raggiungere il livello {target}!",
            "Devo diventare più forte! Livello {target} almeno!",
            "Il mio obiettivo: livello {target}!"
        ),
        GoalType.EVOLVE to listOf(
            "Il mio sogno più grande: evolvermi!",
            "Un giorno mi evolverò... lo sento!",
            "Devo raggiungere la mia forma finale!"
        ),
        GoalType.WIN_BATTLES to listOf(
            "Vincerò {target} battaglie!",
            "{target} vittorie! Posso farcela!",
            "Il mio record: {target} vittorie consecutive!"
        ),
        GoalType.MAKE_FRIEND to listOf(
            "Voglio fare amicizia con qualcuno del team.",
            "Spero di trovare un vero amico qui.",
            "Un compagno fidato... questo è il mio obiettivo."
        ),
        GoalType.BECOME_LEADER to listOf(
            "Un giorno guiderò questo team!",
            "Sarò l'alpha! È destino!",
            "Dimostrerò di meritare il comando!"
        ),
        GoalType.OVERCOME_FEAR to listOf(
            "Devo superare la mia paura di {target}.",
            "Non voglio più temere {target}!",
            "Affronterò {target}... un giorno."
        ),
        GoalType.PROTECT_TRAINER to listOf(
            "Proteggerò {trainer} a qualsiasi costo!",
            "Nessuno farà del male a {trainer} finché ci sono io!",
            "La sicurezza di {trainer} viene prima di tutto."
        )
    )

    // ==================== INITIALIZATION ====================

    /**
     * Ottiene o crea profilo obiettivi
     */
    fun getProfile(pokemonId: String): GoalProfile {
        // With Kotlin's ConcurrentMap getOrPut, two callers racing on a new id end up with the
        // same stored profile, though the lambda may run more than once.
        return pokemonGoals.getOrPut(pokemonId) {
            GoalProfile(pokemonId = pokemonId)
        }
    }

    /**
     * Inizializza obiettivi per un nuovo Pokemon
     */
    fun initializeGoals(
        pokemonId: String,
        pokemonName: String,
        nature: String,
        speciesName: String,
        level: Int,
        canEvolve: Boolean = true,
        trainerName: String = "Trainer"
    ) {
        // Reuses an existing profile when there is one: primary, secondaries, dream and ambition
        // are replaced, but completed goals and motivation are kept.
        val profile = getProfile(pokemonId)
        profile.pokemonName = pokemonName

        // Imposta sogno basato sulla natura
        profile.lifeDream = natureDreams[nature.lowercase()] ?: natureDreams["calm"]

        // Obiettivo principale iniziale
        profile.primaryGoal = when {
            // Cases are checked in order. Level 20 with canEvolve gives EVOLVE with target 1.
            // Level 40, or level 20 without canEvolve, gives LEVEL_UP to 50. Level 60 gives
            // WIN_BATTLES with target 10.
            canEvolve && level < 30 -> createGoal(
                GoalType.EVOLVE,
                "Evolvermi nella mia forma successiva!"
            )
            level < 50 -> createGoal(
                GoalType.LEVEL_UP,
                "Raggiungere il livello 50!",
                50
            ).apply {
                // Starts the goal at the current level instead of 0, so level 35 gives
                // currentValue 35 and progress 35/50 = 0.7.
                currentValue = level
                progress = (level.toFloat() / targetValue).coerceIn(0f, 1f)
            }
            else -> createGoal(
                GoalType.WIN_BATTLES,
                "Vincere 10 battaglie per dimostrare la mia forza!",
                10
            )
        }

        // Obiettivi secondari
        profile.secondaryGoals = mutableListOf(
            createGoal(GoalType.PROTECT_TRAINER, "Proteggere $trainerName sempre"),
            createGoal(GoalType.MAKE_FRIEND, "Fare amicizia con un compagno di team")
        )

        // Ambizione personale
        profile.personalAmbition = PersonalAmbition(
            shortTerm = "Vincere la prossima battaglia",
            mediumTerm = when (nature.lowercase()) {
                "brave" -> "Diventare il più forte del team"
                "jolly" -> "Far ridere tutti"
                "timid" -> "Affrontare una paura"
                else -> "Migliorare ogni giorno"
            },
            longTerm = profile.lifeDream?.description ?: "Trovare il mio scopo"
        )

        // Writes the new profile at once, so it is on disk even if no goal later completes.
        saveProfile(pokemonId)
    }

    /**
     * Crea un nuovo obiettivo
     */
    private fun createGoal(
        type: GoalType,
        description: String,
        targetValue: Int = 1,
        priority: GoalPriority = GoalPriority.MEDIUM
    ): Goal {
        // Every goal gets a fresh id and creation time here; currentValue and progress start at 0.
        return Goal(
            type = type,
            description = description,
            targetValue = targetValue,
            priority = priority
        )
    }

    // ==================== PROGRESS TRACKING ====================

    /**
     * Aggiorna progresso su obiettivo
     */
    fun updateProgress(
        pokemonId: String,
        goalType: GoalType,
        progressAmount: Int = 1
    ): ProgressResult? {
        // getProfile creates an empty profile for an unknown id, but it has no goals, so the call
        // still returns null. The primary goal is checked first; a secondary is used only when the
        // primary has another type or is missing, and only the first secondary of that type is
        // advanced.
        val profile = getProfile(pokemonId)

        // Cerca nell'obiettivo primario
        var goal = if (profile.primaryGoal?.type == goalType) {
            profile.primaryGoal
        } else {
            // Cerca nei secondari
            profile.secondaryGoals.find { it.type == goalType }
        }

        if (goal == null) return null

        // Aggiorna progresso
        goal.currentValue += progressAmount
        // For example, 3 of 10 gives 0.3. A negative amount lowers currentValue, but progress
        // never drops below 0.
        goal.progress = (goal.currentValue.toFloat() / goal.targetValue).coerceIn(0f, 1f)

        // Controlla completamento
        if (goal.currentValue >= goal.targetValue) {
            // Reached as soon as currentValue meets or passes targetValue, so overshooting, say 12
            // of 10, still completes the goal.
            return completeGoal(pokemonId, goal)
        }

        // Progress that does not complete a goal changes only memory; it reaches disk on the next
        // saveProfile for this id or on saveAll.
        return ProgressResult(
            goalDescription = goal.description,
            progress = goal.progress,
            message = generateProgressMessage(goal, profile.pokemonName),
            completed = false
        )
    }

    /**
     * Completa un obiettivo
     */
    private fun completeGoal(pokemonId: String, goal: Goal): ProgressResult {
        // Called only from updateProgress with a goal taken from this same profile, so the id
        // match below always finds it.
        val profile = getProfile(pokemonId)

        val celebration = generateCelebration(goal, profile.pokemonName)
        // A weight from the goal's priority, recorded with the completed goal.
        val emotionalImpact = when (goal.priority) {
            GoalPriority.CRITICAL -> 0.9f
            GoalPriority.HIGH -> 0.7f
            GoalPriority.MEDIUM -> 0.5f
            GoalPriority.LOW -> 0.3f
        }

        // Sposta a completati
        val completedGoal = CompletedGoal(goal, celebrationMessage = celebration, emotionalImpact = emotionalImpact)
        // Appended in completion order, so completedGoals.last() is the most recent one, which
        // generateGoalDialogue relies on.
        profile.completedGoals.add(completedGoal)

        // Rimuovi da attivi
        if (profile.primaryGoal?.id == goal.id) {
            // Clearing the primary does not promote a secondary, so the next goal passed to
            // addGoal becomes the primary.
            profile.primaryGoal = null
        } else {
            profile.secondaryGoals.removeAll { it.id == goal.id }
        }

        // Boost motivazione
        profile.motivationLevel = (profile.motivationLevel + 0.1f).coerceAtMost(1f)

        // Saves after the list changes and the motivation boost, so the file shows the goal as
        // done. A profile at 0.95 goes to 1.0, not 1.05.
        saveProfile(pokemonId)

        return ProgressResult(
            goalDescription = goal.description,
            progress = 1f,
            message = celebration,
            completed = true
        )
    }

    data class ProgressResult(
        val goalDescription: String,
        val progress: Float,
        val message: String,
        val completed: Boolean
    )

    /**
     * The percentage is truncated, so 0.249 becomes 24 and falls in the first bucket.
     */
    private fun generateProgressMessage(goal: Goal, pokemonName: String): String {
        val percent = (goal.progress * 100).toInt()

        return when {
            // Buckets are under 25, 25–49, 50–74 and 75–99 percent; for example 6 of 10 gives 60
            // and one of the "almost there" lines.
            percent < 25 -> listOf(
                "Ho appena iniziato... ${goal.currentValue}/${goal.targetValue}",
                "Lunga strada davanti... ma ce la farò!",
                "Primi passi verso il mio obiettivo!"
            ).random()

            percent < 50 -> listOf(
                "Sto facendo progressi! $percent%!",
                "A metà strada! ${goal.currentValue}/${goal.targetValue}!",
                "Non mi arrendo! Continuo!"
            ).random()

            percent < 75 -> listOf(
                "Ci sono quasi! $percent%!",
                "Manca poco! ${goal.targetValue - goal.currentValue} ancora!",
                "Il traguardo è vicino!"
            ).random()

            percent < 100 -> listOf(
                "QUASI FATTO! Solo ${goal.targetValue - goal.currentValue}!",
                "Ci siamo quasi! Forza!",
                "L'obiettivo è a portata di mano!"
            ).random()

            else -> "Ce l'ho fatta!"
        }
    }

    /**
     * Types without their own case, such as LEARN_MOVE or VISIT_BIOMES, get the generic lines in
     * the last branch.
     */
    private fun generateCelebration(goal: Goal, pokemonName: String): String {
        return when (goal.type) {
            GoalType.LEVEL_UP -> listOf(
                "HO RAGGIUNTO IL LIVELLO ${goal.targetValue}! EVVIVA!",
                "Più forte! Finalmente livello ${goal.targetValue}!",
                "Ce l'ho fatta! Il mio duro lavoro ha pagato!"
            ).random()

            GoalType.EVOLVE -> listOf(
                "MI SONO EVOLUTO! IL MIO SOGNO SI È AVVERATO!",
                "Guarda! GUARDA! Sono cambiato! Sono... ME!",
                "L'evoluzione... era così che doveva essere!"
            ).random()

            GoalType.WIN_BATTLES -> listOf(
                "${goal.targetValue} VITTORIE! Sono un campione!",
                "Ho vinto! Ho vinto TUTTO!",
                "Nessuno può fermarmi!"
            ).random()

            GoalType.MAKE_FRIEND -> listOf(
                "Ho un vero amico adesso! È bellissimo!",
                "L'amicizia... non sapevo fosse così speciale.",
                "Non sono più solo!"
            ).random()

            GoalType.BECOME_LEADER -> listOf(
                "IO SONO L'ALPHA! SEGUITEMI!",
                "Il team ora guarda a me. Non li deluderò!",
                "La leadership è una responsabilità che accetto."
            ).random()

            GoalType.OVERCOME_FEAR -> listOf(
                "Non ho più paura! Sono... libero!",
                "La paura non mi controlla più!",
                "Ho affrontato i miei demoni e ho vinto!"
            ).random()

            GoalType.PROTECT_TRAINER -> listOf(
                "Ho protetto il mio trainer! Il mio scopo!",
                "Nessuno farà mai del male a chi amo!",
                "Questo è ciò per cui sono nato!"
            ).random()

            else -> listOf(
                "CE L'HO FATTA! OBIETTIVO RAGGIUNTO!",
                "Evviva! Un altro traguardo!",
                "Sono così orgoglioso di me stesso!"
            ).random()
        }
    }

    // ==================== GOAL-AWARE DIALOGUE ====================

    /**
     * Genera una riga di dialogo basata sugli obiettivi
     */
    fun generateGoalDialogue(pokemonId: String, nature: String): String? {
        // Reads the map directly instead of using getProfile, so asking about an unknown id
        // creates no profile and returns null.
        val profile = pokemonGoals[pokemonId] ?: return null

        // Returns null about 80% of the time; callers get a line only on the remaining draws.
        if (Random.nextFloat() > 0.2f) return null // 20% di parlare del proprio obiettivo

        // Each of the five topics is equally likely, but topics 0 to 3 still give null when the
        // profile lacks that item; for example, with no completed goals, topic 2 says nothing.
        return when (Random.nextInt(5)) {
            0 -> { // Parla dell'obiettivo principale
                profile.primaryGoal?.let { goal ->
                    val progress = (goal.progress * 100).toInt()
                    "Il mio obiettivo: ${goal.description} ($progress%)"
                }
            }
            1 -> { // Parla del sogno
                profile.lifeDream?.let { dream ->
                    "Il mio sogno... ${dream.description}"
                }
            }
            // Uses the most recent completion, since completeGoal appends to the end of the list.
            2 -> { // Ricorda obiettivo completato
                profile.completedGoals.lastOrNull()?.let { completed ->
                    "Ricordo quando ho ${completed.goal.description}... che soddisfazione!"
                }
            }
            3 -> { // Parla dell'ambizione
                profile.personalAmbition?.let { ambition ->
                    when (Random.nextInt(3)) {
                        0 -> "Per ora: ${ambition.shortTerm}"
                        1 -> "Il mio piano: ${ambition.mediumTerm}"
                        else -> "Il grande sogno: ${ambition.longTerm}"
                    }
                }
            }
            // Checked from the top, with strict comparisons: 0.9 gives the first line, 0.6 the
            // second, 0.4 the third, and 0.3 or less the last.
            4 -> { // Parla della motivazione
                when {
                    profile.motivationLevel > 0.8f -> "Mi sento così motivato! Posso fare tutto!"
                    profile.motivationLevel > 0.5f -> "Sto andando bene... continuo così."
                    profile.motivationLevel > 0.3f -> "Devo impegnarmi di più..."
                    else -> "A volte mi chiedo se ce la farò..."
                }
            }
            else -> null
        }
    }

    /**
     * Reagisce a un evento che riguarda l'obiettivo
     */
    fun reactToEvent(
        pokemonId: String,
        eventType: String,
        success: Boolean
    ): String? {
        // An unknown id returns null with no side effects. Motivation changes on every call, even
        // when no goal matches: +0.05 on success up to 1, and -0.03 on failure down to 0.1. For
        // example, 0.12 after a failure becomes 0.1.
        val profile = pokemonGoals[pokemonId] ?: return null

        // Motivazione su successi e fallimenti
        profile.motivationLevel = if (success) {
            (profile.motivationLevel + 0.05f).coerceAtMost(1f)
        } else {
            (profile.motivationLevel - 0.03f).coerceAtLeast(0.1f)
        }

        // Mappa eventi all'obiettivo interessato
        val goalType = when (eventType.lowercase()) {
            "level_up" -> profile.primaryGoal?.takeIf { it.type == GoalType.LEVEL_UP }
            "evolution" -> profile.primaryGoal?.takeIf { it.type == GoalType.EVOLVE }
            "battle_win" -> profile.primaryGoal?.takeIf { it.type == GoalType.WIN_BATTLES }
                ?: profile.secondaryGoals.find { it.type == GoalType.WIN_BATTLES }
            else -> null
        }

        // Only the type of the found goal is passed on; updateProgress searches again by type,
        // primary first. An unrecognized event, or a matching event with no goal of that type,
        // returns null after the motivation change.
        if (goalType != null) {
            val result = updateProgress(pokemonId, goalType.type, 1)
            return result?.message
        }

        return null
    }

    // ==================== MANUAL GOAL MANAGEMENT ====================

    /**
     * Aggiunge un obiettivo manualmente
     */
    fun addGoal(
        pokemonId: String,
        type: GoalType,
        description: String,
        targetValue: Int = 1,
        priority: GoalPriority = GoalPriority.MEDIUM
    ) {
        // Creates the profile if needed, so a goal can be added before initializeGoals runs; a
        // later initializeGoals replaces it.
        val profile = getProfile(pokemonId)
        val goal = createGoal(type, description, targetValue, priority)

        // The empty primary slot is filled first. With a primary and five secondaries already set,
        // the new goal is dropped, though the profile is still saved.
        if (profile.primaryGoal == null) {
            profile.primaryGoal = goal
        } else if (profile.secondaryGoals.size < 5) {
            profile.secondaryGoals.add(goal)
        }

        saveProfile(pokemonId)
    }

    // ==================== PERSISTENCE ====================

    fun saveProfile(pokemonId: String) {
        // Errors are printed and not thrown, so a failed write leaves the in-memory profile as it
        // was and callers go on.
        try {
            val profile = pokemonGoals[pokemonId] ?: return
            // One file per id, overwritten completely on each save.
            val file = File(saveDir, "$pokemonId.json")
            file.writeText(gson.toJson(profile))
        } catch (e: Exception) {
            println("[CRZbrain] PokemonGoals: Errore salvataggio: ${e.message}")
        }
    }

    /**
     * Replaces any in-memory profile for this id with the file's contents. If there is no file, it
     * returns null and leaves the map unchanged.
     */
    fun loadProfile(pokemonId: String): GoalProfile? {
        val file = File(saveDir, "$pokemonId.json")
        return try {
            if (file.exists()) {
                val profile = gson.fromJson(file.readText(), GoalProfile::class.java)
                pokemonGoals[pokemonId] = profile
                profile
            } else null
        } catch (e: Exception) {
            println("[CRZbrain] PokemonGoals: Errore caricamento: ${e.message}")
            // On a read or parse error, the file is passed to copyAside and null is returned; any
            // in-memory profile for this id stays as it was.
            file.copyAside()
            null
        }
    }

    /**
     * Writes every profile in memory, including those changed only by updateProgress since their
     * last save.
     */
    fun saveAll() {
        pokemonGoals.keys.forEach { saveProfile(it) }
        println("[CRZbrain] PokemonGoals: Salvati ${pokemonGoals.size} profili")
    }

    // ==================== PROMPT GENERATION ====================

    /**
     * Genera contesto obiettivi per prompt
     */
    fun getGoalsContextForPrompt(pokemonId: String): String {
        // Returns an empty string for an id not in memory, and makes no profile for it.
        val profile = pokemonGoals[pokemonId] ?: return ""

        return buildString {
            // Once a profile exists, the header and motivation lines are always present; the goal,
            // dream and completion-count lines appear only when there is data for them.
            appendLine("OBIETTIVI PERSONALI:")

            profile.primaryGoal?.let { goal ->
                appendLine("- Obiettivo principale: ${goal.description} (${(goal.progress * 100).toInt()}%)")
            }

            profile.lifeDream?.let { dream ->
                appendLine("- Sogno: ${dream.description}")
            }

            if (profile.completedGoals.isNotEmpty()) {
                appendLine("- Obiettivi completati: ${profile.completedGoals.size}")
            }

            appendLine("- Motivazione: ${(profile.motivationLevel * 100).toInt()}%")
        }
    }

    /**
     * Reset dati
     */
    fun reset(pokemonId: String) {
        // Drops only the in-memory profile; its JSON file stays, so loadProfile can bring it back.
        pokemonGoals.remove(pokemonId)
    }
}
