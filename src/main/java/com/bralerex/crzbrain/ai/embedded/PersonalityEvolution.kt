/*
 * Keeps an in-memory personality profile per id, with ten numeric traits plus topics, phrases,
 * quirks and formative experiences, and stores each profile as pretty-printed JSON under the
 * Fabric config directory. getOrCreateProfile is the entry point: it checks the cache, then the
 * file on disk, and only then seeds a new profile from the nature name. The record methods and
 * developInterest change only profiles already in the cache, and they set a shared dirty flag that
 * saveAllProfiles checks. The read methods turn traits into low/medium/high levels, reworded
 * replies or a short description. A deque of ids tracks recency, and above 200 cached profiles the
 * least recent one is written to disk and dropped.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.random.Random
import net.fabricmc.loader.api.FabricLoader

/**
 * PersonalityEvolution - Sistema di evoluzione della personalita'
 *
 * Funzionalita':
 * - Personalita' che evolve nel tempo
 * - Influenzata da interazioni e battaglie
 * - Preferenze e dislikes sviluppati
 * - Memorie formative che definiscono il carattere
 */
object PersonalityEvolution {
    /**
     * Pretty printing makes each saved profile a multi-line, human-readable JSON file.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The directory is resolved and created on first use, so nothing touches the file system until
     * a profile is loaded, evicted or saved.
     */
    private val saveDir: File by lazy {
        FabricLoader.getInstance().configDir.resolve("CRZbrain/personality").toFile().also { it.mkdirs() }
    }

    // Cache delle personalita' evolutive - thread-safe
    private val personalityProfiles = ConcurrentHashMap<String, EvolvingPersonality>()
    /**
     * Every mutating method sets this flag, and only saveAllProfiles clears it, and only after a
     * full successful pass. It is one flag for all profiles, so a single change makes the next
     * save rewrite every cached profile.
     */
    private var hasUnsavedChanges = false

    // LRU eviction
    private const val MAX_CACHED_PROFILES = 200
    /**
     * The head holds the least recently touched id and the tail the most recent. Only
     * getOrCreateProfile and disk loads move an id, so record calls do not refresh recency.
     */
    private val accessOrder = ConcurrentLinkedDeque<String>()

    /**
     * Trait values are floats, where 0 and 1 are the two ends named in the field comments. New
     * profiles are clamped to 0.05..0.95, and later updates keep each trait under its own ceiling
     * (0.9 or 0.95) and above 0.1 for decreases. The counters and lists only grow.
     */
    data class EvolvingPersonality(
        val pokemonId: String,
        val baseNature: String,
        var confidence: Float = 0.5f,        // 0 = timido, 1 = aggressivo/sicuro
        var sociability: Float = 0.5f,       // 0 = solitario, 1 = socievole
        var curiosity: Float = 0.5f,         // 0 = cauto, 1 = esploratore
        var aggression: Float = 0.5f,        // 0 = pacifico, 1 = combattivo
        var affection: Float = 0.5f,         // 0 = distaccato, 1 = affettuoso
        var playfulness: Float = 0.5f,       // 0 = serio, 1 = giocoso
        var anxiety: Float = 0.5f,           // 0 = calmo, 1 = ansioso
        var independence: Float = 0.5f,      // 0 = dipendente, 1 = indipendente
        var loyalty: Float = 0.5f,           // 0 = incostante, 1 = fedele
        var wisdom: Float = 0.5f,            // 0 = immaturo, 1 = saggio
        var preferredTopics: MutableMap<String, Float> = mutableMapOf(),
        var dislikedTopics: MutableMap<String, Float> = mutableMapOf(),
        var catchphrases: MutableList<String> = mutableListOf(),
        var quirks: MutableList<String> = mutableListOf(),
        var formativeExperiences: MutableList<FormativeExperience> = mutableListOf(),
        var totalInteractions: Int = 0,
        var battleWins: Int = 0,
        var battleLosses: Int = 0,
        var daysWithTrainer: Int = 0,
        var evolutionCount: Int = 0,
        var lastUpdate: Long = System.currentTimeMillis(),
        var createdAt: Long = System.currentTimeMillis()
    )

    /**
     * impactOnPersonality stores the trait deltas as a record. The calling method applies the
     * actual trait changes itself.
     */
    data class FormativeExperience(
        val type: String,          // "epic_victory", "devastating_loss", "evolution", "friendship_milestone", "near_death"
        val description: String,
        val impactOnPersonality: Map<String, Float>, // trait -> change
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Ottiene o crea un profilo di personalita' evolutiva
     */
    fun getOrCreateProfile(pokemonId: String, baseNature: String): EvolvingPersonality {
        // Check cache first
        personalityProfiles[pokemonId]?.let {
            // A cache hit moves the id to the tail of the recency deque so eviction takes other
            // ids first.
            touchAccess(pokemonId)
            // The nature argument is ignored on a hit. An existing profile keeps its original
            // baseNature.
            return it
        }

        // Load from disk
        loadProfileFromDisk(pokemonId)?.let { return it }

        // Create new profile based on nature
        val profile = createInitialPersonality(pokemonId, baseNature)
        // A new profile is put in the cache before eviction runs, so the eviction check counts it.
        personalityProfiles[pokemonId] = profile
        touchAccess(pokemonId)
        // This may push the cache to 200 and write the least recent other profile to disk. The new
        // profile is at the tail, so it is kept.
        evictIfNeeded()

        return profile
    }

    /**
     * Crea una personalità iniziale basata sulla natura del Pokemon
     */
    private fun createInitialPersonality(pokemonId: String, nature: String): EvolvingPersonality {
        // All traits start at 0.5. A nature that is not listed below, including an empty string,
        // keeps these defaults and gets only the jitter. Matching ignores case, so "Adamant" and
        // "adamant" both apply.
        val profile = EvolvingPersonality(pokemonId, nature)

        // Applica modificatori basati sulla natura
        when (nature.lowercase()) {
            "adamant" -> { profile.confidence = 0.8f; profile.aggression = 0.7f; profile.independence = 0.6f }
            "modest" -> { profile.confidence = 0.4f; profile.wisdom = 0.5f; profile.affection = 0.5f }
            "jolly" -> { profile.playfulness = 0.8f; profile.sociability = 0.7f; profile.affection = 0.6f }
            "timid" -> { profile.confidence = 0.3f; profile.anxiety = 0.7f; profile.sociability = 0.4f }
            "bold" -> { profile.confidence = 0.7f; profile.curiosity = 0.6f; profile.anxiety = 0.3f }
            "calm" -> { profile.anxiety = 0.2f; profile.wisdom = 0.6f; profile.independence = 0.5f }
            "gentle" -> { profile.affection = 0.7f; profile.aggression = 0.2f; profile.sociability = 0.6f }
            "sassy" -> { profile.confidence = 0.7f; profile.independence = 0.7f; profile.affection = 0.4f }
            "naive" -> { profile.curiosity = 0.8f; profile.wisdom = 0.3f; profile.playfulness = 0.6f }
            "lonely" -> { profile.sociability = 0.3f; profile.independence = 0.7f; profile.affection = 0.6f }
            "quirky" -> { profile.curiosity = 0.7f; profile.playfulness = 0.6f; profile.independence = 0.6f }
            "brave" -> { profile.confidence = 0.7f; profile.aggression = 0.6f; profile.anxiety = 0.3f }
            "naughty" -> { profile.playfulness = 0.7f; profile.aggression = 0.5f; profile.independence = 0.6f }
            "careful" -> { profile.anxiety = 0.6f; profile.wisdom = 0.6f; profile.curiosity = 0.4f }
        }

        // Randomization leggera (±0.05)
        profile.confidence += Random.nextFloat() * 0.1f - 0.05f
        // Only confidence, sociability and curiosity get the jitter. For "adamant", confidence 0.8
        // becomes a value in [0.75, 0.85), and the other seven traits keep their exact seeded
        // values.
        profile.sociability += Random.nextFloat() * 0.1f - 0.05f
        profile.curiosity += Random.nextFloat() * 0.1f - 0.05f

        // Normalizza tutti i tratti tra 0.05 e 0.95
        normalizeTraits(profile)

        // A new profile counts as unsaved even though its file is only written on the next save or
        // on eviction.
        hasUnsavedChanges = true
        return profile
    }

    /**
     * Registra una vittoria in battaglia e influenza la personalita'
     */
    fun recordBattleWin(pokemonId: String, wasEpic: Boolean = false, enemyName: String = "") {
        // Ids that are not cached are ignored silently. Callers must call getOrCreateProfile
        // first, and again after eviction, or the event is lost.
        val profile = personalityProfiles[pokemonId] ?: return

        profile.battleWins++
        profile.confidence = (profile.confidence + 0.02f).coerceAtMost(0.95f)
        // Each win adds 0.02 confidence capped at 0.95 and 0.01 aggression capped at 0.9. The
        // battleWins count has no limit.
        profile.aggression = (profile.aggression + 0.01f).coerceAtMost(0.9f)

        // Example: confidence 0.9 with an epic win goes to 0.92, then the extra 0.05 would give
        // 0.97, which is capped to 0.95.
        if (wasEpic) {
            // Vittoria epica crea memorie formative
            profile.formativeExperiences.add(FormativeExperience(
                type = "epic_victory",
                description = "Vittoria epica contro $enemyName",
                impactOnPersonality = mapOf(
                    "confidence" to 0.05f,
                    "aggression" to 0.02f
                )
            ))
            profile.confidence = (profile.confidence + 0.05f).coerceAtMost(0.95f)

            // Sviluppa un catchphrase occasionale
            if (Random.nextFloat() < 0.3f) {
                // There is a 30% chance per epic win. A phrase already in the list can be added
                // again, so catchphrases may hold duplicates.
                val victoryPhrases = listOf(
                    "Nessuno puo' battermi!",
                    "Sono inarrestabile!",
                    "La vittoria e' mia!",
                    "Questo e' il mio destino!"
                )
                profile.catchphrases.add(victoryPhrases.random())
            }
        }

        profile.lastUpdate = System.currentTimeMillis()
        hasUnsavedChanges = true
    }

    /**
     * Registra una sconfitta e influenza la personalita'
     */
    fun recordBattleLoss(pokemonId: String, wasDevastating: Boolean = false) {
        // Ids that are not cached are ignored, like in recordBattleWin.
        val profile = personalityProfiles[pokemonId] ?: return

        profile.battleLosses++

        if (wasDevastating) {
            // Sconfitta devastante crea trauma formativo
            profile.confidence = (profile.confidence - 0.05f).coerceAtLeast(0.1f)
            // A devastating loss lowers confidence by 0.05 with a floor of 0.1 and raises anxiety
            // by 0.03 with a cap of 0.9. Example: confidence 0.12 falls to 0.1, not 0.07.
            profile.anxiety = (profile.anxiety + 0.03f).coerceAtMost(0.9f)

            profile.formativeExperiences.add(FormativeExperience(
                type = "devastating_loss",
                description = "Sconfitta devastante",
                impactOnPersonality = mapOf(
                    "confidence" to -0.05f,
                    "anxiety" to 0.03f
                )
            ))
        } else {
            // Sconfitta normale aumenta la saggezza
            profile.wisdom = (profile.wisdom + 0.01f).coerceAtMost(0.95f)
        }

        profile.lastUpdate = System.currentTimeMillis()
        hasUnsavedChanges = true
    }

    /**
     * Registra un'interazione positiva col trainer
     */
    fun recordPositiveInteraction(pokemonId: String, type: String = "general") {
        val profile = personalityProfiles[pokemonId] ?: return

        // The counter is increased before the milestone check below, so the 50th, 100th and later
        // calls each add one friendship_milestone entry.
        profile.totalInteractions++
        profile.affection = (profile.affection + 0.01f).coerceAtMost(0.95f)
        profile.loyalty = (profile.loyalty + 0.01f).coerceAtMost(0.95f)

        // Type-specific bonuses add to the base 0.01 affection and loyalty. For example, "pet"
        // gives +0.03 affection in total, and "heal" gives +0.03 affection and -0.01 anxiety with
        // a floor of 0.1. Unknown types, including the default "general", get only the base
        // increase.
        when (type) {
            "pet" -> {
                profile.affection = (profile.affection + 0.02f).coerceAtMost(0.95f)
            }
            "feed" -> {
                profile.loyalty = (profile.loyalty + 0.01f).coerceAtMost(0.95f)
            }
            "heal" -> {
                profile.affection = (profile.affection + 0.02f).coerceAtMost(0.95f)
                profile.anxiety = (profile.anxiety - 0.01f).coerceAtLeast(0.1f)
            }
            "play" -> {
                profile.playfulness = (profile.playfulness + 0.01f).coerceAtMost(0.9f)
            }
            "talk" -> {
                profile.sociability = (profile.sociability + 0.01f).coerceAtMost(0.9f)
                profile.wisdom = (profile.wisdom + 0.005f).coerceAtMost(0.95f)
            }
        }

        // Crea memorie formativa dopo molte interazioni
        if (profile.totalInteractions % 50 == 0) {
            // The milestone entry only records its impact map. No trait is changed by it here.
            profile.formativeExperiences.add(FormativeExperience(
                type = "friendship_milestone",
                description = "Raggiunto ${profile.totalInteractions} interazioni con trainer",
                impactOnPersonality = mapOf(
                    "loyalty" to 0.03f,
                    "affection" to 0.02f
                )
            ))
        }

        profile.lastUpdate = System.currentTimeMillis()
        hasUnsavedChanges = true
    }

    /**
     * Registra un'evoluzione e la sua influenza
     */
    fun recordEvolution(pokemonId: String, fromSpecies: String, toSpecies: String) {
        // Ids that are not cached are ignored.
        val profile = personalityProfiles[pokemonId] ?: return

        profile.evolutionCount++
        profile.confidence = (profile.confidence + 0.05f).coerceAtMost(0.95f)
        // Each evolution adds 0.05 confidence and 0.03 wisdom, both capped at 0.95, and logs an
        // "evolution" experience with the two species names.
        profile.wisdom = (profile.wisdom + 0.03f).coerceAtMost(0.95f)

        profile.formativeExperiences.add(FormativeExperience(
            type = "evolution",
            description = "Evoluto da $fromSpecies a $toSpecies",
            impactOnPersonality = mapOf(
                "confidence" to 0.05f,
                "wisdom" to 0.03f
            )
        ))

        // L'evoluzione puo' generare un nuovo quirk
        if (Random.nextFloat() < 0.4f) {
            // There is a 40% chance per evolution. Quirks can repeat, like catchphrases.
            val evolutionQuirks = listOf(
                "Ogni tanto guarda le sue nuove zampe con meraviglia",
                "Si comporta ancora come quando era piu' piccolo",
                "E' orgoglioso della sua nuova forma",
                "Cerca di mostrare le sue nuove abilita'"
            )
            profile.quirks.add(evolutionQuirks.random())
        }

        profile.lastUpdate = System.currentTimeMillis()
        hasUnsavedChanges = true
    }

    /**
     * Registra un'esperienza di quasi morte
     */
    fun recordNearDeathExperience(pokemonId: String) {
        // Ids that are not cached are ignored.
        val profile = personalityProfiles[pokemonId] ?: return

        profile.formativeExperiences.add(FormativeExperience(
            type = "near_death",
            description = "Sopravvissuto per un pelo",
            impactOnPersonality = mapOf(
                "anxiety" to 0.05f,
                "wisdom" to 0.02f,
                "loyalty" to 0.03f
            )
        ))

        // The changes match the recorded impact map: anxiety is capped at 0.9, and wisdom and
        // loyalty at 0.95.
        profile.anxiety = (profile.anxiety + 0.05f).coerceAtMost(0.9f)
        profile.wisdom = (profile.wisdom + 0.02f).coerceAtMost(0.95f)
        profile.loyalty = (profile.loyalty + 0.03f).coerceAtMost(0.95f)

        // Sviluppa un quirk dopo l'esperienza
        if (Random.nextFloat() < 0.5f) {
            // There is a 50% chance to add a quirk. This is the highest quirk chance in the file.
            val survivalQuirks = listOf(
                "A volte ha un'espressione distante, come se ricordasse qualcosa",
                "E' diventato piu' cauto in battaglia",
                "Apprezza di piu' i momenti di pace",
                "Si avvicina di piu' al trainer nei momenti di pericolo"
            )
            profile.quirks.add(survivalQuirks.random())
        }

        profile.lastUpdate = System.currentTimeMillis()
        hasUnsavedChanges = true
    }

    /**
     * Sviluppa un interesse/preferenza
     */
    fun developInterest(pokemonId: String, topic: String, positive: Boolean = true) {
        // Ids that are not cached are ignored. This method does not update lastUpdate.
        val profile = personalityProfiles[pokemonId] ?: return

        if (positive) {
            // Each positive call adds 0.1 up to 1.0, so ten calls take a new topic from 0 to 1.0.
            // The topic is also removed from the dislikes, so a topic is never in both maps after
            // a call.
            val current = profile.preferredTopics.getOrDefault(topic, 0f)
            profile.preferredTopics[topic] = (current + 0.1f).coerceAtMost(1f)
            // Rimuovi da dislikes se presente
            profile.dislikedTopics.remove(topic)
        } else {
            // This mirrors the positive branch: it raises the dislike score by 0.1 up to 1.0 and
            // drops any preference for the topic.
            val current = profile.dislikedTopics.getOrDefault(topic, 0f)
            profile.dislikedTopics[topic] = (current + 0.1f).coerceAtMost(1f)
            profile.preferredTopics.remove(topic)
        }

        hasUnsavedChanges = true
    }

    /**
     * Ottiene i modificatori di personalita' di un Pokemon
     */
    fun getPersonalityModifiers(pokemonId: String): PersonalityModifiers {
        // An id that is not cached gets all "medium" levels and empty lists, the same as a neutral
        // profile.
        val profile = personalityProfiles[pokemonId] ?: return PersonalityModifiers()

        // The lists are copies, so callers cannot change the profile through the result. Topics
        // are returned without their scores.
        return PersonalityModifiers(
            confidenceLevel = categorizeLevel(profile.confidence),
            sociabilityLevel = categorizeLevel(profile.sociability),
            anxietyLevel = categorizeLevel(profile.anxiety),
            affectionLevel = categorizeLevel(profile.affection),
            playfulnessLevel = categorizeLevel(profile.playfulness),
            wisdomLevel = categorizeLevel(profile.wisdom),
            catchphrases = profile.catchphrases.toList(),
            quirks = profile.quirks.toList(),
            preferredTopics = profile.preferredTopics.keys.toList(),
            dislikedTopics = profile.dislikedTopics.keys.toList()
        )
    }

    /**
     * Modificatori di personalita'
     */
    data class PersonalityModifiers(
        val confidenceLevel: String = "medium",
        val sociabilityLevel: String = "medium",
        val anxietyLevel: String = "medium",
        val affectionLevel: String = "medium",
        val playfulnessLevel: String = "medium",
        val wisdomLevel: String = "medium",
        val catchphrases: List<String> = emptyList(),
        val quirks: List<String> = emptyList(),
        val preferredTopics: List<String> = emptyList(),
        val dislikedTopics: List<String> = emptyList()
    )

    // Sotto 0.35 "low", sopra 0.65 "high", altrimenti "medium"
    private fun categorizeLevel(value: Float): String =
        if (value < 0.35f) "low" else if (value > 0.65f) "high" else "medium"

    /**
     * Modifica una risposta in base alla personalita' evolutiva
     */
    fun generatePersonalityBasedResponse(pokemonId: String, baseResponse: String, context: String = ""): String {
        // This checks only that the profile is cached. If it is not, the base text is returned
        // unchanged, and the levels are taken from the modifiers.
        val profile = personalityProfiles[pokemonId] ?: return baseResponse
        // Each step below rolls its own random number, so one reply can get several additions.
        val modifiers = getPersonalityModifiers(pokemonId)

        // Aggiungi catchphrase occasionalmente
        var response = baseResponse
        // A 15% chance to prefix the reply with one stored catchphrase.
        if (modifiers.catchphrases.isNotEmpty() && Random.nextFloat() < 0.15f) {
            response = "${modifiers.catchphrases.random()} $response"
        }

        // Modifica il tono in base al livello di fiducia
        response = when (modifiers.confidenceLevel) {
            "high" -> response.replace("forse", "sicuramente")
                             .replace("credo", "so")
                             .replace("penso", "sono certo")
            "low" -> response.replace("!", "...")
                            .replace("so che", "credo che")
                            .replace("sono sicuro", "spero")
            else -> response
        }

        // Aggiungi ansia se il livello e' alto
        if (modifiers.anxietyLevel == "high" && Random.nextFloat() < 0.4f) {
            val anxiousAdditions = listOf(
                " ...spero vada tutto bene.",
                " *si guarda intorno nervosamente*",
                " ...non e' pericoloso, vero?",
                " *trema leggermente*"
            )
            // Trailing '.', '!' and '?' are trimmed before the anxious ending is added. This also
            // removes the "..." made by the low-confidence step, for example "Andiamo..." becomes
            // "Andiamo ...spero vada tutto bene."
            response = response.trimEnd('.', '!', '?') + anxiousAdditions.random()
        }

        // Aggiungi affetto se presente
        if (modifiers.affectionLevel == "high" && Random.nextFloat() < 0.3f) {
            val affectionAdditions = listOf(
                " Ti voglio bene!",
                " Sei il migliore!",
                " *si avvicina affettuosamente*",
                " Grazie di essere qui con me!"
            )
            // The extra space plus the leading space in each addition leaves two spaces before the
            // affectionate phrase.
            response += " " + affectionAdditions.random()
        }

        // Aggiungi saggezza
        if (modifiers.wisdomLevel == "high" && Random.nextFloat() < 0.25f) {
            val wisePrefixes = listOf(
                "Ho imparato che ",
                "L'esperienza mi ha insegnato che ",
                "Con il tempo ho capito che ",
                "Da veterano posso dire che "
            )
            // The wise prefix is added to the front, and the first character of the current reply,
            // including any catchphrase already added, is lowercased to continue the sentence.
            response = wisePrefixes.random() + response.replaceFirstChar { it.lowercase() }
        }

        // Aggiungi un quirk occasionale
        if (modifiers.quirks.isNotEmpty() && Random.nextFloat() < 0.1f) {
            // A 10% chance to add a quirk, wrapped in asterisks, at the very end.
            response += " *${modifiers.quirks.random()}*"
        }

        return response
    }

    /**
     * Ottiene una descrizione testuale della personalita'
     */
    fun getPersonalityDescription(pokemonId: String): String? {
        // This returns null both for an id that is not cached and for a profile with no trait past
        // its threshold.
        val profile = personalityProfiles[pokemonId] ?: return null
        val traits = mutableListOf<String>()

        // The thresholds are strict. Confidence and sociability can be described as high (>0.7) or
        // low (<0.3). The other traits only count when high, and loyalty needs more than 0.8.
        if (profile.confidence > 0.7f) traits.add("molto sicuro di se'")
        else if (profile.confidence < 0.3f) traits.add("insicuro")

        if (profile.sociability > 0.7f) traits.add("socievole")
        else if (profile.sociability < 0.3f) traits.add("riservato")

        if (profile.anxiety > 0.7f) traits.add("ansioso")
        if (profile.affection > 0.7f) traits.add("molto affettuoso")
        if (profile.playfulness > 0.7f) traits.add("giocherellone")
        if (profile.wisdom > 0.7f) traits.add("saggio")
        if (profile.loyalty > 0.8f) traits.add("estremamente leale")

        // Example: confidence 0.75 and affection 0.72 give "Un Pokemon molto sicuro di se', molto
        // affettuoso".
        return if (traits.isNotEmpty()) {
            "Un Pokemon ${traits.joinToString(", ")}"
        } else {
            null
        }
    }

    /**
     * This runs only when a profile is created. It clamps all ten traits to 0.05..0.95, so a
     * seeded value plus jitter cannot leave that range.
     */
    private fun normalizeTraits(profile: EvolvingPersonality) {
        profile.confidence = profile.confidence.coerceIn(0.05f, 0.95f)
        profile.sociability = profile.sociability.coerceIn(0.05f, 0.95f)
        profile.curiosity = profile.curiosity.coerceIn(0.05f, 0.95f)
        profile.aggression = profile.aggression.coerceIn(0.05f, 0.95f)
        profile.affection = profile.affection.coerceIn(0.05f, 0.95f)
        profile.playfulness = profile.playfulness.coerceIn(0.05f, 0.95f)
        profile.anxiety = profile.anxiety.coerceIn(0.05f, 0.95f)
        profile.independence = profile.independence.coerceIn(0.05f, 0.95f)
        profile.loyalty = profile.loyalty.coerceIn(0.05f, 0.95f)
        profile.wisdom = profile.wisdom.coerceIn(0.05f, 0.95f)
    }

    /**
     * A missing file or any read or parse failure returns null, and the caller then builds a fresh
     * profile from the nature, which replaces the unreadable file, first copied aside, on the next save.
     */
    private fun loadProfileFromDisk(pokemonId: String): EvolvingPersonality? {
        // The file name is the raw id plus ".json", so the id must be a valid file name inside
        // saveDir.
        val file = File(saveDir, "$pokemonId.json")
        return try {
            if (!file.exists()) return null

            val profile = gson.fromJson(file.readText(), EvolvingPersonality::class.java)
            // Loaded profiles enter the cache and the recency deque in the same way as new ones,
            // and can trigger eviction.
            personalityProfiles[pokemonId] = profile
            touchAccess(pokemonId)
            evictIfNeeded()
            profile
        } catch (e: Exception) {
            file.copyAside()
            null
        }
    }

    // LRU helper methods
    private fun touchAccess(pokemonId: String) {
        // remove scans the whole deque, so each touch costs time in proportion to the number of
        // cached ids. Removing the id first keeps at most one entry per id.
        accessOrder.remove(pokemonId)
        accessOrder.addLast(pokemonId)
    }

    private fun evictIfNeeded() {
        // This stops once the cache is back to 200 or the deque is empty.
        while (personalityProfiles.size > MAX_CACHED_PROFILES && accessOrder.isNotEmpty()) {
            val oldest = accessOrder.pollFirst() ?: break
            // Ids that were already removed from the cache are skipped and dropped from the deque.
            if (personalityProfiles.containsKey(oldest)) {
                // The profile is written to disk before it is removed, so a later
                // getOrCreateProfile reloads it with its history.
                try {
                    personalityProfiles[oldest]?.let { profile ->
                        val saveFile = File(saveDir, "$oldest.json")
                        saveFile.writeText(gson.toJson(profile))
                    }
                } catch (_: Exception) {}
                // The profile is removed even if the write failed, because the empty catch
                // swallows the error.
                personalityProfiles.remove(oldest)
            }
        }
    }

    /**
     * Reset di una personalita'
     */
    fun resetPokemon(pokemonId: String) {
        // Only the in-memory copy and its recency entry are dropped. If a saved file for the id
        // exists, getOrCreateProfile will load that file next.
        personalityProfiles.remove(pokemonId)
        accessOrder.remove(pokemonId)
        hasUnsavedChanges = true
    }

    /**
     * Salva tutti i profili su disco
     */
    fun saveAllProfiles() {
        // This skips all writes when nothing has changed since the last successful save.
        if (!hasUnsavedChanges) return

        try {
            // Every cached profile is rewritten, not just the changed ones. One failed write stops
            // the loop, so later profiles are not written in that pass.
            personalityProfiles.forEach { (pokemonId, profile) ->
                val saveFile = File(saveDir, "$pokemonId.json")
                saveFile.writeText(gson.toJson(profile))
            }
            // The flag is cleared only after every write succeeds. After a failure it stays set,
            // so the next call tries the full save again.
            hasUnsavedChanges = false
            println("[CRZbrain] Personality: Salvati ${personalityProfiles.size} profili")
        } catch (e: Exception) {
            println("[CRZbrain] Personality: Errore salvataggio: ${e.message}")
        }
    }

    /**
     * Ottiene il numero di profili in cache
     */
    fun getProfileCount(): Int = personalityProfiles.size
}
