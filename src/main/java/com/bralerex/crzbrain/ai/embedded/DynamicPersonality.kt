/*
 * Keeps one evolving psychological profile per Pokémon id, built from a nature string or read back
 * from a pretty-printed JSON file in a data directory relative to the working directory.
 * getProfile is the entry point that fills the shared in-memory cache; every other public function
 * looks the id up there and silently does nothing, or returns null or an empty string, if
 * getProfile has not run for that id first. The update functions change traits, hidden traits,
 * development phase and growth, and each one writes the profile to disk. The comment generators
 * and the prompt builder only read the cached profile to produce Italian text.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

// ============================================================
// EMBEDDED DYNAMIC PERSONALITY
// Personalità che evolve, profondità psicologica, archetipi
// ============================================================

object DynamicPersonality {
    
    // === PERSONALITY PROFILE ===
    data class DynamicPersonalityProfile(
        val pokemonId: String,
        var baseNature: String,
        var archetype: Archetype,
        var traits: MutableMap<String, TraitValue> = mutableMapOf(),
        var hiddenTraits: MutableList<HiddenTrait> = mutableListOf(),
        var emotionalPatterns: MutableMap<String, EmotionalPattern> = mutableMapOf(),
        var defenses: MutableList<DefenseMechanism> = mutableListOf(),
        var growthJourney: GrowthJourney? = null,
        var socialStyle: SocialStyle = SocialStyle.BALANCED,
        var communicationStyle: CommunicationStyle = CommunicationStyle.DIRECT,
        var conflictStyle: ConflictStyle = ConflictStyle.ASSERTIVE,
        var attachmentStyle: AttachmentStyle = AttachmentStyle.SECURE,
        var evolutionHistory: MutableList<PersonalityShift> = mutableListOf(),
        var currentPhase: DevelopmentPhase = DevelopmentPhase.ESTABLISHING
    )
    
    // === ARCHETYPES ===
    enum class Archetype(val description: String, val core: String) {
        /**
         * The enum order and names matter: getPersonalityContextForPrompt prints name and
         * description, while core is not read anywhere in this object.
         */
        HERO("Il coraggioso che affronta le sfide", "Coraggio e sacrificio"),
        CAREGIVER("Il premuroso che si prende cura degli altri", "Protezione e nutrimento"),
        EXPLORER("Il curioso che cerca nuove esperienze", "Scoperta e libertà"),
        SAGE("Il saggio che cerca la verità", "Conoscenza e comprensione"),
        INNOCENT("L'ottimista che vede il bene", "Speranza e purezza"),
        REBEL("Il ribelle che sfida le regole", "Cambiamento e libertà"),
        MAGICIAN("Il trasformatore che crea cambiamento", "Trasformazione e visione"),
        LOVER("L'amante che cerca connessione", "Passione e intimità"),
        JESTER("Il giullare che porta gioia", "Gioia e spontaneità"),
        EVERYMAN("L'ordinario che cerca appartenenza", "Connessione e realismo"),
        RULER("Il leader che cerca controllo", "Responsabilità e ordine"),
        CREATOR("L'artista che crea significato", "Creatività e visione")
    }
    
    // === TRAIT SYSTEM ===
    data class TraitValue(
        var value: Float, // -1.0 a 1.0
        var stability: Float = 0.5f, // quanto è resistente al cambiamento
        var lastChange: Long = System.currentTimeMillis(),
        var changeHistory: MutableList<Float> = mutableListOf()
    )
    
    /**
     * Starts unrevealed; revealHiddenTrait flips revealed once and records the first witness, and
     * after that the trait is never matched again.
     */
    data class HiddenTrait(
        val trait: String,
        val revealCondition: String,
        var revealed: Boolean = false,
        var revealedTo: MutableList<String> = mutableListOf(),
        val intensity: Float = 0.5f
    )
    
    data class EmotionalPattern(
        val trigger: String,
        val response: String,
        val intensity: Float,
        var frequency: Int = 0,
        var lastTriggered: Long = 0
    )
    
    /**
     * Built positionally in initializeDefenses as type, trigger, manifestation; strength keeps its
     * 0.5 default there.
     */
    data class DefenseMechanism(
        val type: DefenseType,
        val trigger: String,
        val manifestation: String,
        var strength: Float = 0.5f
    )
    
    /**
     * Only HUMOR, DENIAL, WITHDRAWAL and RATIONALIZATION have a line in generateDefenseComment;
     * the other types make it return null.
     */
    enum class DefenseType {
        DENIAL, PROJECTION, RATIONALIZATION, HUMOR,
        WITHDRAWAL, AGGRESSION, REPRESSION, DISPLACEMENT, SUBLIMATION
    }
    
    /**
     * progress runs from 0 to 1 and rises only in updateGrowth, by 0.1 per breakthrough.
     */
    data class GrowthJourney(
        val startingPoint: String,
        val currentGoal: String,
        var progress: Float = 0f,
        var obstacles: MutableList<String> = mutableListOf(),
        var breakthroughs: MutableList<String> = mutableListOf(),
        var mentors: MutableList<String> = mutableListOf()
    )
    
    // === INTERACTION STYLES ===
    enum class SocialStyle { EXTROVERTED, INTROVERTED, AMBIVERT, BALANCED }
    enum class CommunicationStyle { DIRECT, INDIRECT, EXPRESSIVE, ANALYTICAL, SUPPORTIVE }
    enum class ConflictStyle { ASSERTIVE, AVOIDANT, AGGRESSIVE, PASSIVE, COLLABORATIVE }
    enum class AttachmentStyle { SECURE, ANXIOUS, AVOIDANT, FEARFUL }
    
    /**
     * For trait changes, fromValue and toValue are trait values in -1..1; for phase changes they
     * are DevelopmentPhase ordinals stored as floats.
     */
    data class PersonalityShift(
        val timestamp: Long,
        val trigger: String,
        val whatChanged: String,
        val fromValue: Float,
        val toValue: Float
    )
    
    /**
     * advanceDevelopment steps through these in declaration order and stores ordinals in the
     * history, so reordering or inserting entries changes both the progression and the meaning of
     * saved shifts.
     */
    enum class DevelopmentPhase {
        ESTABLISHING, // formazione identità
        TESTING, // testare confini
        CRISIS, // crisi esistenziale
        INTEGRATION, // integrazione
        MATURITY // maturità
    }
    
    // === CACHE ===
    private val personalityCache = ConcurrentHashMap<String, DynamicPersonalityProfile>()
    /**
     * The same pretty-printing instance both writes and parses the files, so the on-disk field
     * names are the Kotlin property names.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * A relative path, so the files land under whatever directory the process was started in.
     */
    private val dataDir = File("CRZbrain-data/personalities")
    
    /**
     * Runs once, when the object is first touched, so the directory exists before any load or
     * save.
     */
    init {
        if (!dataDir.exists()) dataDir.mkdirs()
    }
    
    // === CREATE/LOAD PERSONALITY ===
    
    fun getProfile(pokemonId: String, nature: String): DynamicPersonalityProfile {
        // A cache hit returns the existing profile; on a miss the disk copy wins and a new profile
        // is built only when no readable file exists. With ConcurrentHashMap the Kotlin getOrPut
        // extension stores through putIfAbsent, so concurrent first calls may each run the lambda
        // while only one result stays in the cache.
        return personalityCache.getOrPut(pokemonId) {
            loadProfile(pokemonId) ?: createProfile(pokemonId, nature)
        }
    }
    
    /**
     * The initialize steps only fill collections and fields on the new object, so their order is
     * free, except that the archetype must be known before the growth journey is chosen.
     */
    private fun createProfile(pokemonId: String, nature: String): DynamicPersonalityProfile {
        val archetype = determineArchetype(nature)
        val profile = DynamicPersonalityProfile(
            pokemonId = pokemonId,
            baseNature = nature,
            archetype = archetype
        )
        
        // Inizializza tratti in base alla natura
        initializeTraits(profile, nature)
        
        // Genera tratti nascosti
        initializeHiddenTraits(profile, nature)
        
        // Genera meccanismi difensivi
        initializeDefenses(profile, nature)
        
        // Stile sociale/comunicazione
        initializeStyles(profile, nature)
        
        // Start growth journey
        profile.growthJourney = createGrowthJourney(nature, archetype)
        
        saveProfile(pokemonId)
        
        return profile
    }
    
    /**
     * Matching ignores case; any nature not listed, including an empty or misspelled one, becomes
     * EVERYMAN. For example "Bold" lowercases to "bold" and gives HERO.
     */
    private fun determineArchetype(nature: String): Archetype {
        return when (nature.lowercase()) {
            "adamant", "brave", "bold" -> Archetype.HERO
            "gentle", "careful" -> Archetype.CAREGIVER
            "naive", "hasty" -> Archetype.EXPLORER
            "calm", "serious", "quiet" -> Archetype.SAGE
            "docile", "bashful", "timid" -> Archetype.INNOCENT
            "rash", "naughty" -> Archetype.REBEL
            "quirky" -> Archetype.MAGICIAN
            "lonely" -> Archetype.LOVER
            "impish", "jolly" -> Archetype.JESTER
            "lax", "relaxed", "hardy" -> Archetype.EVERYMAN
            "sassy" -> Archetype.RULER
            "modest", "mild" -> Archetype.CREATOR
            else -> Archetype.EVERYMAN
        }
    }
    
    /**
     * Only ten natures have seeds; every other nature gets the three neutral 0.5 traits from the
     * fallback map.
     */
    private fun initializeTraits(profile: DynamicPersonalityProfile, nature: String) {
        val traitSeeds = mapOf(
            "brave" to mapOf("courage" to 0.8f, "caution" to -0.6f, "aggression" to 0.3f),
            "timid" to mapOf("courage" to -0.6f, "caution" to 0.8f, "sensitivity" to 0.7f),
            "jolly" to mapOf("optimism" to 0.8f, "energy" to 0.7f, "seriousness" to -0.5f),
            "calm" to mapOf("patience" to 0.8f, "reactivity" to -0.6f, "wisdom" to 0.5f),
            "adamant" to mapOf("determination" to 0.9f, "flexibility" to -0.5f, "stubbornness" to 0.6f),
            "naive" to mapOf("trust" to 0.7f, "cynicism" to -0.8f, "curiosity" to 0.8f),
            "lonely" to mapOf("independence" to 0.6f, "sociability" to -0.5f, "depth" to 0.7f),
            "naughty" to mapOf("mischief" to 0.7f, "seriousness" to -0.4f, "playfulness" to 0.6f),
            "gentle" to mapOf("kindness" to 0.8f, "aggression" to -0.7f, "empathy" to 0.7f),
            "sassy" to mapOf("confidence" to 0.7f, "humility" to -0.4f, "wit" to 0.6f)
        )
        
        // Example: "Timid" lowercases to "timid" and seeds courage -0.6, caution 0.8 and
        // sensitivity 0.7, each with its own random stability.
        val baseTraits = traitSeeds[nature.lowercase()] ?: mapOf(
            "stability" to 0.5f, "openness" to 0.5f, "conscientiousness" to 0.5f
        )
        
        // Aggiungi variabilità
        baseTraits.forEach { (trait, value) ->
            profile.traits[trait] = TraitValue(
                value = value,
                stability = Random.nextFloat() * 0.3f + 0.4f
            )
        }
        
        // Aggiungi tratti aggiuntivi
        profile.traits["trust"] = TraitValue(0.5f, 0.3f)
        // These three are written after the seeded loop, so they replace a seeded key of the same
        // name; for "naive" the seeded trust 0.7 ends up as 0.5 with stability 0.3. Values of 0.5
        // also stay below the strict 0.5 threshold in generateTraitComment.
        profile.traits["self_esteem"] = TraitValue(0.5f, 0.4f)
        profile.traits["emotional_stability"] = TraitValue(0.5f, 0.5f)
    }
    
    /**
     * Gives each profile one or two hidden traits: at most one tied to the nature, then the shared
     * one added last, so find in revealHiddenTrait reaches a nature-specific trait before it.
     */
    private fun initializeHiddenTraits(profile: DynamicPersonalityProfile, nature: String) {
        // Alcune nature hanno un tratto nascosto specifico
        when (nature.lowercase()) {
            "lonely" -> {
                profile.hiddenTraits.add(HiddenTrait(
                    trait = "desiderio di connessione",
                    revealCondition = "Con chi dimostra pazienza",
                    intensity = 0.9f
                ))
            }
            "calm" -> {
                profile.hiddenTraits.add(HiddenTrait(
                    trait = "passione intensa",
                    revealCondition = "Quando i suoi valori sono minacciati",
                    intensity = 0.7f
                ))
            }
            "brave" -> {
                profile.hiddenTraits.add(HiddenTrait(
                    trait = "vulnerability",
                    revealCondition = "Quando qualcuno di cui si fida è in pericolo",
                    intensity = 0.7f
                ))
            }
            "jolly" -> {
                profile.hiddenTraits.add(HiddenTrait(
                    trait = "profondità emotiva",
                    revealCondition = "Nei momenti di vera intimità",
                    intensity = 0.6f
                ))
            }
            "timid" -> {
                profile.hiddenTraits.add(HiddenTrait(
                    trait = "coraggio nascosto",
                    revealCondition = "Quando deve proteggere chi ama",
                    intensity = 0.8f
                ))
            }
        }
        
        // Tutti hanno almeno un tratto nascosto
        profile.hiddenTraits.add(HiddenTrait(
            trait = "potenziale inespresso",
            revealCondition = "Nelle situazioni estreme",
            intensity = 0.6f
        ))
    }
    
    /**
     * Only lonely, bold, brave, jolly, timid and naughty get a defense; any other nature keeps an
     * empty list, so generateDefenseComment returns null for it.
     */
    private fun initializeDefenses(profile: DynamicPersonalityProfile, nature: String) {
        when (nature.lowercase()) {
            "lonely" -> {
                profile.defenses.add(DefenseMechanism(
                    DefenseType.RATIONALIZATION,
                    "Rifiuto",
                    "Si convince che non gli importa"
                ))
            }
            "bold", "brave" -> {
                profile.defenses.add(DefenseMechanism(
                    DefenseType.DENIAL,
                    "Quando si sente debole",
                    "Nega di aver bisogno di aiuto"
                ))
            }
            "jolly" -> {
                profile.defenses.add(DefenseMechanism(
                    DefenseType.HUMOR,
                    "Emozioni difficili",
                    "Scherza per evitare profondità"
                ))
            }
            "timid" -> {
                profile.defenses.add(DefenseMechanism(
                    DefenseType.WITHDRAWAL,
                    "Situazioni stressanti",
                    "Si ritira e si isola"
                ))
            }
            "naughty" -> {
                profile.defenses.add(DefenseMechanism(
                    DefenseType.DISPLACEMENT,
                    "Frustrazione",
                    "Fa scherzi dispettosi"
                ))
            }
        }
    }
    
    /**
     * Each of the four styles is chosen by its own when over the lowercased nature and falls back
     * to the constructor default for unlisted natures, for example SocialStyle.BALANCED or
     * ConflictStyle.ASSERTIVE.
     */
    private fun initializeStyles(profile: DynamicPersonalityProfile, nature: String) {
        profile.socialStyle = when (nature.lowercase()) {
            "jolly", "naive" -> SocialStyle.EXTROVERTED
            "lonely", "quiet" -> SocialStyle.INTROVERTED
            "gentle", "calm" -> SocialStyle.AMBIVERT
            "timid" -> SocialStyle.INTROVERTED
            "naughty" -> SocialStyle.EXTROVERTED
            else -> SocialStyle.BALANCED
        }
        
        profile.communicationStyle = when (nature.lowercase()) {
            "calm", "serious" -> CommunicationStyle.ANALYTICAL
            "jolly", "naive" -> CommunicationStyle.EXPRESSIVE
            "gentle", "docile" -> CommunicationStyle.SUPPORTIVE
            "bold", "brave", "adamant" -> CommunicationStyle.DIRECT
            "timid", "bashful" -> CommunicationStyle.INDIRECT
            else -> CommunicationStyle.DIRECT
        }
        
        profile.conflictStyle = when (nature.lowercase()) {
            "adamant", "brave" -> ConflictStyle.ASSERTIVE
            "docile", "bashful" -> ConflictStyle.AVOIDANT
            "gentle", "calm" -> ConflictStyle.COLLABORATIVE
            "rash", "naughty" -> ConflictStyle.AGGRESSIVE
            "lonely", "quiet" -> ConflictStyle.PASSIVE
            "timid" -> ConflictStyle.AVOIDANT
            else -> ConflictStyle.ASSERTIVE
        }
        
        profile.attachmentStyle = when (nature.lowercase()) {
            "gentle", "naive", "jolly", "careful", "serious" -> AttachmentStyle.SECURE
            "timid", "bashful" -> AttachmentStyle.ANXIOUS
            "lonely", "quiet" -> AttachmentStyle.AVOIDANT
            else -> AttachmentStyle.SECURE
        }
    }
    
    /**
     * Only six archetypes have a tailored journey with obstacles; the map is built on every call,
     * so each profile gets its own mutable lists.
     */
    private fun createGrowthJourney(nature: String, archetype: Archetype): GrowthJourney {
        val journeys = mapOf(
            Archetype.HERO to GrowthJourney(
                startingPoint = "Potenziale grezzo",
                currentGoal = "Diventare un vero protettore",
                obstacles = mutableListOf("Paura del fallimento", "Orgoglio eccessivo")
            ),
            Archetype.CAREGIVER to GrowthJourney(
                startingPoint = "Istinto di protezione",
                currentGoal = "Amare senza soffocare",
                obstacles = mutableListOf("Trascurare sé stesso", "Controllo eccessivo")
            ),
            Archetype.SAGE to GrowthJourney(
                startingPoint = "Curiosità intellettuale",
                currentGoal = "Applicare la saggezza alla vita",
                obstacles = mutableListOf("Distacco emotivo", "Paralisi dell'analisi")
            ),
            Archetype.INNOCENT to GrowthJourney(
                startingPoint = "Fiducia nel bene",
                currentGoal = "Mantenere la speranza nonostante la realtà",
                obstacles = mutableListOf("Ingenuità", "Negazione del male")
            ),
            Archetype.EXPLORER to GrowthJourney(
                startingPoint = "Sete di avventura",
                currentGoal = "Trovare significato nella scoperta",
                obstacles = mutableListOf("Incapacità di fermarsi", "Paura dell'impegno")
            ),
            Archetype.JESTER to GrowthJourney(
                startingPoint = "Desiderio di portare gioia",
                currentGoal = "Essere autentico oltre la maschera",
                obstacles = mutableListOf("Evitare la serietà", "Paura della profondità")
            )
        )
        
        // REBEL, MAGICIAN, LOVER, EVERYMAN, RULER and CREATOR all land here, with progress 0 and
        // empty obstacle, breakthrough and mentor lists.
        return journeys[archetype] ?: GrowthJourney(
            startingPoint = "Alla ricerca di sé",
            currentGoal = "Trovare il proprio posto nel mondo"
        )
    }
    
    // === UPDATE TRAITS ===
    
    fun updateTrait(
        pokemonId: String,
        traitName: String,
        change: Float,
        trigger: String
    ) {
        // Works only on cached profiles and known trait names; an unknown trait is ignored rather
        // than created.
        val profile = personalityCache[pokemonId] ?: return
        val trait = profile.traits[traitName] ?: return
        
        // Kept so that the shift check below compares the value before the change with the value
        // after it.
        val oldValue = trait.value
        
        // Stabilità riduce il cambiamento
        val actualChange = change * (1 - trait.stability)
        // Higher stability damps the change: change 0.5 with stability 0.4 gives 0.3, so a value
        // of 0.5 becomes 0.8. The clamp keeps the value in -1..1, so 0.9 plus 0.3 is stored as
        // 1.0.
        trait.value = (trait.value + actualChange).coerceIn(-1f, 1f)
        // Every update is appended here, including small ones, while evolutionHistory below keeps
        // only large ones.
        trait.changeHistory.add(trait.value)
        trait.lastChange = System.currentTimeMillis()
        
        // Registra shift
        if (kotlin.math.abs(oldValue - trait.value) > 0.1f) {
            // Recorded only when the value actually moved by more than 0.1 after damping and
            // clamping; in the example above, 0.5 to 0.8 is logged.
            profile.evolutionHistory.add(PersonalityShift(
                timestamp = System.currentTimeMillis(),
                trigger = trigger,
                whatChanged = traitName,
                fromValue = oldValue,
                toValue = trait.value
            ))
            
            // Mantieni solo ultimi 20
            while (profile.evolutionHistory.size > 20) {
                // Drops the oldest entries first, so at most the 20 most recent shifts remain
                // after a trait update.
                profile.evolutionHistory.removeAt(0)
            }
        }
        
        saveProfile(pokemonId)
    }
    
    fun revealHiddenTrait(
        pokemonId: String,
        condition: String,
        witnessId: String
    ): String? {
        // Returns null both when the id is not cached and when nothing matches, so callers cannot
        // tell the two apart.
        val profile = personalityCache[pokemonId] ?: return null
        
        val hiddenTrait = profile.hiddenTraits.find { 
            // Matches when the stored condition, ignoring case, contains the first ten characters
            // of the given condition. For example "Quando deve difendersi" becomes "quando dev",
            // which is found in "Quando deve proteggere chi ama". The first matching unrevealed
            // trait in list order wins.
            !it.revealed && it.revealCondition.lowercase().contains(condition.lowercase().take(10))
        } ?: return null
        
        // Because matching skips revealed traits, a later witness of the same trait is never added
        // to revealedTo.
        hiddenTrait.revealed = true
        hiddenTrait.revealedTo.add(witnessId)
        
        saveProfile(pokemonId)
        
        return "Ha rivelato un lato nascosto: ${hiddenTrait.trait}"
    }
    
    // === ADVANCE DEVELOPMENT ===
    
    fun advanceDevelopment(pokemonId: String, trigger: String) {
        val profile = personalityCache[pokemonId] ?: return
        
        val before = profile.currentPhase
        
        // One call moves one step: ESTABLISHING, TESTING, CRISIS, INTEGRATION, then MATURITY,
        // which stays put.
        profile.currentPhase = when (profile.currentPhase) {
            DevelopmentPhase.ESTABLISHING -> DevelopmentPhase.TESTING
            DevelopmentPhase.TESTING -> DevelopmentPhase.CRISIS
            DevelopmentPhase.CRISIS -> DevelopmentPhase.INTEGRATION
            DevelopmentPhase.INTEGRATION -> DevelopmentPhase.MATURITY
            DevelopmentPhase.MATURITY -> DevelopmentPhase.MATURITY
        }
        
        // At MATURITY the phase does not change, so nothing is logged or saved. Example of a
        // logged step: TESTING to CRISIS stores 1.0 to 2.0.
        if (profile.currentPhase != before) {
            // Unlike updateTrait, this path does not trim evolutionHistory to 20.
            profile.evolutionHistory.add(PersonalityShift(
                timestamp = System.currentTimeMillis(),
                trigger = trigger,
                whatChanged = "development_phase",
                fromValue = before.ordinal.toFloat(),
                toValue = profile.currentPhase.ordinal.toFloat()
            ))
            
            saveProfile(pokemonId)
        }
    }
    
    // === UPDATE GROWTH ===
    
    fun updateGrowth(
        pokemonId: String,
        breakthrough: String? = null,
        obstacle: String? = null
    ) {
        // Profiles whose journey is null, including ones loaded from JSON without a journey, are
        // left unchanged.
        val profile = personalityCache[pokemonId] ?: return
        val journey = profile.growthJourney ?: return
        
        breakthrough?.let {
            journey.breakthroughs.add(it)
            // Each breakthrough adds 0.1, capped at 1, so about ten breakthroughs fill the bar.
            // Breakthrough texts are not deduplicated, unlike obstacles.
            journey.progress = (journey.progress + 0.1f).coerceAtMost(1f)
        }
        
        // Obstacles are compared by exact string equality, so a repeated obstacle is stored once.
        obstacle?.let {
            if (!journey.obstacles.contains(it)) {
                journey.obstacles.add(it)
            }
        }
        
        // Writes to disk even when both arguments are null.
        saveProfile(pokemonId)
    }
    
    // === GENERATE PERSONALITY COMMENT ===
    
    fun generatePersonalityComment(pokemonId: String): String? {
        // An uncached id always gives null, before any random draw.
        val profile = personalityCache[pokemonId] ?: return null
        
        // Solo occasionalmente genera commenti di personalità
        if (Random.nextFloat() > 0.1f) return null
        
        // Sceglie a caso il tipo di commento
        return when (Random.nextInt(5)) {
            // Each of the five kinds is picked with equal chance after the 10% gate. The trait,
            // growth and defense branches can still return null, so the real rate of returned text
            // is below 10%.
            0 -> generateArchetypeComment(profile)
            1 -> generateTraitComment(profile)
            2 -> generateGrowthComment(profile)
            3 -> generateDefenseComment(profile)
            else -> generatePhaseComment(profile)
        }
    }
    
    /**
     * Only five archetypes have their own lines; the other seven share the generic self-discovery
     * lines.
     */
    private fun generateArchetypeComment(profile: DynamicPersonalityProfile): String {
        return when (profile.archetype) {
            Archetype.HERO -> listOf(
                "Devo essere forte... per tutti.",
                "Il mio scopo è proteggere.",
                "Non mi tirerò mai indietro!"
            ).random()
            Archetype.CAREGIVER -> listOf(
                "Mi preoccupo per te...",
                "Sei sicuro di stare bene?",
                "Lascia che mi prenda cura di te."
            ).random()
            Archetype.SAGE -> listOf(
                "Interessante... devo riflettere.",
                "La saggezza richiede pazienza.",
                "C'è sempre qualcosa da imparare."
            ).random()
            Archetype.INNOCENT -> listOf(
                "Tutto andrà bene, vedrai!",
                "Credo nel bene delle cose.",
                "Ogni giorno è un nuovo inizio!"
            ).random()
            Archetype.JESTER -> listOf(
                "Sai cosa ci vuole? Una risata!",
                "Non prendiamoci troppo sul serio!",
                "La vita è troppo corta per essere tristi!"
            ).random()
            else -> listOf(
                "Sono chi sono.",
                "Sto ancora scoprendo me stesso.",
                "Ogni giorno imparo qualcosa di nuovo su di me."
            ).random()
        }
    }
    
    private fun generateTraitComment(profile: DynamicPersonalityProfile): String? {
        // Only traits with an absolute value strictly above 0.5 qualify, so the default 0.5 traits
        // never do. One of them is chosen at random.
        val dominantTrait = profile.traits.entries
            .filter { kotlin.math.abs(it.value.value) > 0.5f }
            .randomOrNull() ?: return null
        
        val trait = dominantTrait.key
        val value = dominantTrait.value.value
        // Sign decides the line: courage -0.6 gives the fear line and courage 0.8 the fearless
        // one. Any trait outside the five names in the when below yields null even if it is
        // strong.
        val positive = value > 0
        
        return when (trait) {
            "courage" -> if (positive) "Non ho paura di niente!" else "A volte la paura mi blocca..."
            "trust" -> if (positive) "Credo nelle persone." else "È difficile fidarsi..."
            "determination" -> if (positive) "Non mi arrenderò MAI." else "A volte vorrei mollare..."
            "optimism" -> if (positive) "Andrà tutto bene!" else "Le cose potrebbero andare male..."
            "caution" -> if (positive) "Meglio essere prudenti." else "Forse dovrei riflettere di più..."
            else -> null
        }
    }
    
    private fun generateGrowthComment(profile: DynamicPersonalityProfile): String? {
        val journey = profile.growthJourney ?: return null
        
        return when {
            // Thresholds are checked in rising order: progress 0.25 gives the first line, 0.5 the
            // second, 0.8 the third, and 0.9 or more the last.
            journey.progress < 0.3f -> "Sto ancora cercando di capire chi sono..."
            journey.progress < 0.6f -> "Sento di stare crescendo, ma c'è ancora strada."
            journey.progress < 0.9f -> "Sono vicino a qualcosa di importante..."
            else -> "Ho fatto tanta strada... ma il viaggio continua."
        }
    }
    
    private fun generateDefenseComment(profile: DynamicPersonalityProfile): String? {
        val defense = profile.defenses.randomOrNull() ?: return null
        
        return when (defense.type) {
            DefenseType.HUMOR -> "*scherza per cambiare argomento*"
            DefenseType.DENIAL -> "No, sto bene. Davvero."
            DefenseType.WITHDRAWAL -> "...preferisco stare un po' da solo."
            DefenseType.RATIONALIZATION -> "È logico, non è colpa mia."
            else -> null
        }
    }
    
    /**
     * Every phase has a line, so this generator never returns null.
     */
    private fun generatePhaseComment(profile: DynamicPersonalityProfile): String {
        return when (profile.currentPhase) {
            DevelopmentPhase.ESTABLISHING -> "Sto ancora scoprendo chi sono."
            DevelopmentPhase.TESTING -> "Le sfide mi stanno mettendo alla prova."
            DevelopmentPhase.CRISIS -> "È un momento difficile... ma crescerò."
            DevelopmentPhase.INTEGRATION -> "Sto mettendo insieme i pezzi."
            DevelopmentPhase.MATURITY -> "Sono in pace con chi sono."
        }
    }
    
    // === GET CONTEXT FOR PROMPT ===
    
    fun getPersonalityContextForPrompt(pokemonId: String): String {
        // Returns an empty string, not null, when the profile is not cached, so a caller can
        // append the result without a check.
        val profile = personalityCache[pokemonId] ?: return ""
        
        return buildString {
            appendLine("PERSONALITÀ PROFONDA:")
            appendLine("- Archetipo: ${profile.archetype.name} - ${profile.archetype.description}")
            // Phase and style names go through lowercase so the prompt reads "testing" rather than
            // "TESTING".
            appendLine("- Fase sviluppo: ${profile.currentPhase.name.lowercase().replace("_", " ")}")
            appendLine("- Stile sociale: ${profile.socialStyle.name.lowercase()}")
            appendLine("- Stile conflitto: ${profile.conflictStyle.name.lowercase()}")
            
            // Tratto dominante
            val dominant = profile.traits.entries.maxByOrNull { kotlin.math.abs(it.value.value) }
            // maxByOrNull keeps the first entry with the largest absolute value, so ties go to map
            // iteration order. The direction label counts 0 as "basso", since only values above
            // zero are "alto".
            if (dominant != null) {
                val dir = if (dominant.value.value > 0) "alto" else "basso"
                appendLine("- Tratto dominante: ${dominant.key} ($dir)")
            }
            
            // Growth journey
            profile.growthJourney?.let {
                // Progress is shown as a whole percent by truncation, so 0.35 prints as 35 and
                // 0.999 as 99.
                appendLine("- Percorso: verso '${it.currentGoal}' (${(it.progress * 100).toInt()}%)")
            }
        }
    }
    
    // === SAVE/LOAD ===
    
    private fun loadProfile(pokemonId: String): DynamicPersonalityProfile? {
        // The file name is the raw pokemonId plus ".json", the same rule saveProfile uses, so both
        // always point at the same file.
        val file = File(dataDir, "$pokemonId.json")
        if (!file.exists()) return null
        
        return try {
            // Gson builds the object by reflection from the stored fields, so a file that lacks a
            // field leaves it however Gson fills it rather than taking the Kotlin default.
            gson.fromJson(file.readText(), DynamicPersonalityProfile::class.java)
        } catch (e: Exception) {
            println("[CRZbrain] Errore caricamento personalità: ${e.message}")
            // On any read or parse error the file is passed to copyAside and null is returned, so
            // getProfile falls through to building a new profile from the nature.
            file.copyAside()
            null
        }
    }
    
    private fun saveProfile(pokemonId: String) {
        // Only cached profiles can be written; an id that is not in the cache is skipped without
        // error.
        val profile = personalityCache[pokemonId] ?: return
        try {
            // Overwrites the whole file with the full current profile on every call. Write errors
            // are printed and swallowed, so in-memory changes stay even when the disk copy is
            // stale.
            File(dataDir, "$pokemonId.json").writeText(gson.toJson(profile))
        } catch (e: Exception) {
            println("[CRZbrain] Errore salvataggio personalità: ${e.message}")
        }
    }
    
    /**
     * Goes through every cached id and writes its file, using the same per-id save as the single
     * updates.
     */
    fun saveAll() {
        personalityCache.keys.forEach { saveProfile(it) }
    }
    
    /**
     * Only forgets the cached copy; the JSON file stays, so the next getProfile call for this id
     * loads it back instead of building a new profile.
     */
    fun reset(pokemonId: String) {
        personalityCache.remove(pokemonId)
    }
}
