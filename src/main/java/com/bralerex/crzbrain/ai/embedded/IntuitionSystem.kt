/*
 * Simulates random hunches for each Pokemon, flavoured by nature, and returns Italian lines or
 * null. Per-Pokemon state lives in concurrent maps keyed by pokemonId, and trainer bonds are keyed
 * by "pokemonId:trainerId". getProfile lazily creates the IntuitionProfile that the public methods
 * read, seeding it from the nature given on that first call. Each generator rolls
 * Random.nextFloat() against a probability built from profile or bond fields and returns null on a
 * miss; a hit is dressed per nature, and some hits are recorded in bounded lists.
 * validatePremonition and strengthenTrainerBond feed outcomes back, nudging accuracy, bond and
 * sync values within fixed caps, and reset drops a Pokemon's state except its bonds.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Intuition System
 * 
 * Implements gut feelings, hunches, and "felt" reasoning.
 * Pokemon "sense" dangers, opportunities, and truths they
 * cannot logically deduce - representing right-brain,
 * intuitive intelligence.
 */
object IntuitionSystem {
    
    /**
     * Per-Pokemon ability values in the range 0 to 1. Only intuitionStrength and dangerSense come
     * from the nature at creation; the rest start at these defaults. totalIntuitions is bumped by
     * gut feelings and correctIntuitions by confirmed premonitions, and the report divides the
     * second by the first.
     */
    data class IntuitionProfile(
        var intuitionStrength: Float = 0.5f,       // 0-1 how intuitive (varies by nature)
        var dangerSense: Float = 0.6f,             // Ability to sense danger
        var emotionalReading: Float = 0.5f,        // Reading emotional states
        var environmentalSensitivity: Float = 0.5f, // Sensing environment
        var trainerConnection: Float = 0.5f,       // Feeling trainer's state
        var premonitionAccuracy: Float = 0.3f,     // Accuracy of future sensing
        var totalIntuitions: Int = 0,
        var correctIntuitions: Int = 0
    )
    
    data class IntuitionRecord(
        val intuition: String,
        val type: IntuitionType,
        var wasCorrect: Boolean? = null,
        val confidence: Float,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * In this code the type only changes output in adaptToNature, where timid and brave natures
     * phrase DANGER differently from every other type.
     */
    enum class IntuitionType {
        DANGER,          // "I have a bad feeling"
        OPPORTUNITY,     // "This feels right"
        EMOTIONAL,       // "I sense how they feel"
        ENVIRONMENTAL,   // "This place feels..."
        TRAINER_RELATED, // "My bond tells me..."
        BATTLE,          // "I sense the enemy..."
        GENERAL          // "Something is off"
    }
    
    /**
     * intensity is drawn in [0.3, 0.8) by recordFeeling; source is a free label, and gut feelings
     * pass "context".
     */
    data class GutFeeling(
        val feeling: String,
        val intensity: Float,
        val source: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * cameTrue stays null until validatePremonition resolves it, and only entries still at null
     * can be matched there. likelihood is drawn in [0.3, 0.8).
     */
    data class Premonition(
        val vision: String,
        val likelihood: Float,
        var cameTrue: Boolean? = null,
        val about: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * One instance per pokemon–trainer pair. bondStrength is capped at 0.95 by
     * strengthenTrainerBond and emotionalSync at 0.9 by senseTrainerState.
     */
    data class TrainerConnection(
        var bondStrength: Float = 0.5f,
        var emotionalSync: Float = 0.4f,
        var sharedExperiences: Int = 0,
        var correctReadings: Int = 0,
        var lastConnection: Long = System.currentTimeMillis()
    )
    
    // Pokemon-specific intuition profiles
    private val intuitionProfiles = ConcurrentHashMap<String, IntuitionProfile>()
    private val intuitionHistory = ConcurrentHashMap<String, MutableList<IntuitionRecord>>()
    /**
     * Holds at most the 20 most recent feelings per Pokemon, trimmed by recordFeeling.
     */
    private val currentFeelings = ConcurrentHashMap<String, MutableList<GutFeeling>>()
    /**
     * Holds at most the 10 most recent premonitions per Pokemon, trimmed by recordPremonition.
     */
    private val premonitions = ConcurrentHashMap<String, MutableList<Premonition>>()
    /**
     * Keyed "pokemonId:trainerId". reset leaves these entries in place, and both trainer-reading
     * methods return null until strengthenTrainerBond has created an entry.
     */
    private val trainerBond = ConcurrentHashMap<String, TrainerConnection>()
    
    /**
     * Calculate intuition modifiers based on nature
     */
    private fun getNatureIntuition(nature: String): Float {
        /**
         * Matching is case-insensitive; unlisted natures, including "" and "bold", fall to 0.5.
         */
        return when (nature.lowercase()) {
            "calm" -> 0.8f          // Very in tune
            "naive" -> 0.6f         // Open to feelings
            "timid" -> 0.7f         // Sensitive
            "quiet" -> 0.7f         // Listens inward
            "careful" -> 0.75f      // Aware
            "jolly" -> 0.5f         // Present-focused
            "brave" -> 0.4f         // More logic, less feeling
            "hasty" -> 0.35f        // Reactive not intuitive
            "rash" -> 0.3f          // Acts before feeling
            else -> 0.5f
        }
    }
    
    /**
     * Calculate danger sense based on nature
     */
    private fun getNatureDangerSense(nature: String): Float {
        // Only timid, careful and calm exceed 0.6, the threshold generateGutFeeling needs for its
        // danger branch; every other nature, including the default, stays at or below it.
        return when (nature.lowercase()) {
            "timid" -> 0.9f         // Very alert
            "careful" -> 0.85f      // Aware of risks
            "calm" -> 0.7f          // Feels tension
            "brave" -> 0.6f         // May ignore fears
            "bold" -> 0.5f          // Fearless
            "rash" -> 0.3f          // Dangerous recklessness
            else -> 0.6f
        }
    }
    
    /**
     * Generate a gut feeling about a situation
     */
    fun generateGutFeeling(pokemonId: String, 
                           nature: String, 
                           context: Map<String, Any>): String? {
        
        // The nature shapes the profile only if this is the first call for the id; later calls
        // reuse the stored values.
        val profile = getProfile(pokemonId, nature)
        val base = profile.intuitionStrength * 0.35f
        
        // nextFloat is in [0,1), so base is the hit chance. A calm Pokemon (0.8) gets 0.8 * 0.35 =
        // 0.28, roughly one call in four; a miss returns null without recording anything.
        if (Random.nextFloat() > base) return null
        
        // Determine what the intuition is about
        val biome = context["biome"]?.toString() ?: ""
        val weather = context["weather"]?.toString() ?: ""
        val timeOfDay = context["time"]?.toString() ?: ""
        val event = context["event"]?.toString() ?: ""
        
        // Branches are tried in order, so a dangerous context wins over environment and battle.
        // For example, a timid Pokemon at night during a battle event gets a danger line.
        val intuition = when {
            // Danger first
            profile.dangerSense > 0.6f && isDangerousContext(biome, weather, timeOfDay) -> {
                generateDangerIntuition(nature)
            }
            
            // Environmental feelings
            profile.environmentalSensitivity > 0.5f && Random.nextFloat() < 0.3f -> {
                generateEnvironmentalIntuition(biome, weather, nature)
            }
            
            // Battle intuition
            event.contains("battle", ignoreCase = true) -> {
                generateBattleIntuition(nature)
            }
            
            // General feeling
            else -> {
                generateGeneralIntuition(nature)
            }
        }
        
        // recordFeeling stores the text, and totalIntuitions counts it as the denominator of the
        // report's accuracy.
        if (intuition != null) {
            recordFeeling(pokemonId, intuition, "context")
            profile.totalIntuitions++
        }
        
        return intuition
    }
    
    /**
     * One matching substring in any of the three inputs makes the context dangerous. Inputs are
     * lowercased and the needles are already lowercase, so "Cave_Dark" matches.
     */
    private fun isDangerousContext(biome: String, weather: String, time: String): Boolean {
        val dangerousBiomes = listOf("cave", "nether", "end", "swamp", "dark")
        val dangerousWeather = listOf("thunder", "storm")
        val dangerousTime = listOf("night", "midnight")
        
        return dangerousBiomes.any { biome.lowercase().contains(it) } ||
               dangerousWeather.any { weather.lowercase().contains(it) } ||
               dangerousTime.any { time.lowercase().contains(it) }
    }
    
    /**
     * Picks a random line and passes it to adaptToNature tagged DANGER, so timid and brave natures
     * react to it.
     */
    private fun generateDangerIntuition(nature: String): String {
        val intuitions = listOf(
            "Ho una strana sensazione... qualcosa non va.",
            "I miei sensi mi dicono di stare attento...",
            "Percepisco un pericolo nell'aria...",
            "Qualcosa mi dice di essere cauto.",
            "Ho un brutto presentimento...",
            "Il mio istinto mi avverte di qualcosa."
        )
        
        val it = intuitions.random()
        return adaptToNature(it, nature, IntuitionType.DANGER)
    }
    
    private fun generateEnvironmentalIntuition(biome: String, 
                                                weather: String, 
                                                nature: String): String {
        // Weather is checked before biome, and case-sensitively. A rainy forest therefore yields a
        // rain line, while "Rain" falls through to the biome checks.
        val intuitions = when {
            weather.contains("rain") -> listOf(
                "Sento che la pioggia durerà ancora...",
                "L'aria è carica di umidità... cambierà qualcosa.",
                "La pioggia porta con sé un messaggio..."
            )
            weather.contains("clear") -> listOf(
                "Sento che sarà una bella giornata.",
                "L'aria è leggera... buon presagio.",
                "Qualcosa di buono sta per accadere."
            )
            biome.contains("forest") -> listOf(
                "La foresta mi sussurra segreti...",
                "Sento la vita pulsare intorno a noi.",
                "C'è magia in questo posto..."
            )
            biome.contains("ocean") || biome.contains("beach") -> listOf(
                "L'oceano mi chiama...",
                "Sento storie nelle onde.",
                "Il mare nasconde misteri."
            )
            else -> listOf(
                "Questo posto ha un'energia particolare...",
                "Percepisco qualcosa di speciale qui.",
                "L'ambiente mi parla."
            )
        }
        
        val it = intuitions.random()
        return adaptToNature(it, nature, IntuitionType.ENVIRONMENTAL)
    }
    
    private fun generateBattleIntuition(nature: String): String {
        val intuitions = listOf(
            "Sento che questa battaglia sarà importante...",
            "Il mio istinto mi dice cosa fare.",
            "Percepisco la forza del nemico...",
            "Qualcosa mi dice di essere prudente.",
            "Ho un buon presentimento su questa lotta.",
            "I miei sensi sono all'erta."
        )
        
        val it = intuitions.random()
        return adaptToNature(it, nature, IntuitionType.BATTLE)
    }
    
    private fun generateGeneralIntuition(nature: String): String {
        val intuitions = listOf(
            "Ho una sensazione che non riesco a spiegare...",
            "Qualcosa dentro di me dice...",
            "Il mio sesto senso mi suggerisce...",
            "Sento qualcosa nell'aria.",
            "Ho un'impressione strana...",
            "Non so perché, ma sento che..."
        )
        
        val it = intuitions.random()
        return adaptToNature(it, nature, IntuitionType.GENERAL)
    }
    
    /**
     * Unlisted natures get the line unchanged. Only timid and brave look at the type: a timid
     * DANGER line gets a trembling prefix, while other types get the hesitant "U-uhm..." prefix.
     */
    private fun adaptToNature(intuition: String, nature: String, type: IntuitionType): String {
        return when (nature.lowercase()) {
            "calm" -> "*chiude gli occhi* $intuition"
            "timid" -> if (type == IntuitionType.DANGER) "*trema leggermente* $intuition" else "U-uhm... $intuition"
            "brave" -> if (type == IntuitionType.DANGER) "$intuition Ma non ho paura!" else intuition
            "naive" -> "$intuition ...Cosa significa?"
            "jolly" -> "$intuition Strano, eh?"
            else -> intuition
        }
    }
    
    /**
     * The stored intensity is random rather than derived from the profile.
     */
    private fun recordFeeling(pokemonId: String, feeling: String, source: String) {
        val feelings = currentFeelings.getOrPut(pokemonId) { mutableListOf() }
        feelings.add(GutFeeling(feeling, Random.nextFloat() * 0.5f + 0.3f, source))
        // Drops the oldest entry once a 21st is added, so the list never exceeds 20.
        if (feelings.size > 20) feelings.removeAt(0)
    }
    
    /**
     * Generate a premonition about the future
     */
    fun generatePremonition(pokemonId: String, 
                            nature: String, 
                            about: String): String? {
        
        val profile = getProfile(pokemonId, nature)
        // At the starting accuracy of 0.3 the hit chance is 0.075; at the 0.8 cap it is 0.2.
        val base = profile.premonitionAccuracy * 0.25f
        
        if (Random.nextFloat() > base) return null
        
        // about is lowercased only to pick a list; recordPremonition stores it exactly as given.
        val premonition = when (about.lowercase()) {
            "battle" -> listOf(
                "Vedo una battaglia impegnativa nel nostro futuro...",
                "Sento che presto dovremo combattere qualcosa di forte.",
                "Una sfida si avvicina... lo percepisco."
            ).random()
            
            "danger" -> listOf(
                "Ho la visione di un pericolo imminente...",
                "Qualcosa di oscuro si avvicina...",
                "Dobbiamo stare attenti... lo sento."
            ).random()
            
            "good" -> listOf(
                "Sento che qualcosa di bello sta per accadere!",
                "Ho la sensazione che la fortuna sia dalla nostra parte.",
                "Vedo cose positive nel nostro cammino."
            ).random()
            
            "change" -> listOf(
                "Un grande cambiamento è in arrivo...",
                "Sento che le cose stanno per cambiare.",
                "Nulla resterà come prima... lo percepisco."
            ).random()
            
            else -> listOf(
                "Ho avuto una visione... ma è confusa.",
                "Qualcosa sta per succedere...",
                "Il futuro è incerto, ma lo sento vicino."
            ).random()
        }
        
        // Stored before the nature decoration, so the recorded vision is the bare line.
        recordPremonition(pokemonId, premonition, about)
        
        // Follows the same pattern as adaptToNature but with its own wording per nature.
        return when (nature.lowercase()) {
            "calm" -> "*apre lentamente gli occhi* $premonition"
            "timid" -> "*preoccupato* $premonition"
            "brave" -> "$premonition Qualunque cosa sia, sono pronto!"
            "naive" -> "$premonition ...Sarà vero?"
            else -> premonition
        }
    }
    
    private fun recordPremonition(pokemonId: String, vision: String, about: String) {
        val prems = premonitions.getOrPut(pokemonId) { mutableListOf() }
        prems.add(Premonition(vision, Random.nextFloat() * 0.5f + 0.3f, null, about))
        // Keeps only the 10 most recent premonitions by dropping the oldest.
        if (prems.size > 10) prems.removeAt(0)
    }
    
    /**
     * Check if a premonition came true
     */
    fun validatePremonition(pokemonId: String, about: String, cameTrue: Boolean) {
        // Nothing happens for an id that has no premonitions.
        val prems = premonitions[pokemonId] ?: return
        // Passing "" means a Pokemon without a profile gets the default 0.5 strength and 0.6
        // danger sense, and those values persist even if a nature is given later.
        val profile = getProfile(pokemonId, "")
        
        // find returns the oldest pending premonition whose about matches exactly, case included,
        // so "Battle" and "battle" are separate topics. A call that matches nothing changes
        // nothing.
        val matching = prems.find { it.about == about && it.cameTrue == null }
        matching?.let {
            it.cameTrue = cameTrue
            // The steps are asymmetric. From 0.3, ten confirmations reach the 0.8 cap, while ten
            // misses bring it down to the 0.1 floor. Each confirmation also counts toward
            // correctIntuitions.
            if (cameTrue) {
                profile.correctIntuitions++
                profile.premonitionAccuracy = min(profile.premonitionAccuracy + 0.05f, 0.8f)
            } else {
                profile.premonitionAccuracy = max(profile.premonitionAccuracy - 0.02f, 0.1f)
            }
        }
    }
    
    /**
     * Strengthen bond with trainer through experiences
     */
    fun strengthenTrainerBond(pokemonId: String, 
                               trainerId: String, 
                               sharedEvent: String) {
        // senseTrainerState and generateBondComment use the same composite key, so bonds are
        // tracked per pair.
        val key = "$pokemonId:$trainerId"
        // The first event creates the bond at 0.5, and the lines below immediately raise it to
        // 0.52.
        val bond = trainerBond.getOrPut(key) { TrainerConnection() }
        val profile = getProfile(pokemonId, "")
        
        // Each call adds 0.02 up to 0.95, so a new bond reaches the cap on about the 23rd event
        // (0.5 + 23 * 0.02 > 0.95).
        bond.sharedExperiences++
        bond.bondStrength = min(bond.bondStrength + 0.02f, 0.95f)
        bond.lastConnection = System.currentTimeMillis()
        
        // The profile's trainerConnection rises 0.01 per event up to 0.9 and is shared across all
        // of this Pokemon's trainers.
        profile.trainerConnection = min(profile.trainerConnection + 0.01f, 0.9f)
    }
    
    /**
     * Sense trainer's emotional state
     */
    fun senseTrainerState(pokemonId: String, 
                          trainerId: String, 
                          nature: String,
                          trainerHealth: Float,
                          trainerMood: String?): String? {
        
        // Without a bond there is no sensing at all.
        val bond = trainerBond["$pokemonId:$trainerId"] ?: return null
        val profile = getProfile(pokemonId, nature)
        
        // With default values the chance is 0.5 * 0.5 * 0.5 = 0.125; a 0.95 bond with default
        // emotionalReading gives about 0.24.
        val base = bond.bondStrength * profile.emotionalReading * 0.5f
        if (Random.nextFloat() > base) return null
        
        // Low health wins over mood. Moods must match exactly in lowercase, and an unlisted or
        // null mood with health at or above 0.3 gives null. The {trainer} token is not substituted
        // here.
        val perception = when {
            trainerHealth < 0.3f -> listOf(
                "Sento che {trainer} non sta bene... sono preoccupato.",
                "Percepisco la debolezza di {trainer}... dobbiamo riposare.",
                "Il mio legame con {trainer} mi dice che ha bisogno di cure."
            ).random()
            
            trainerMood == "happy" -> listOf(
                "Sento la felicità di {trainer}... mi rende felice!",
                "La gioia di {trainer} mi raggiunge attraverso il nostro legame.",
                "Percepisco che {trainer} è contento... è contagioso!"
            ).random()
            
            trainerMood == "sad" -> listOf(
                "Sento tristezza in {trainer}... vorrei aiutare.",
                "Il nostro legame mi dice che {trainer} è giù...",
                "Percepisco che qualcosa affligge {trainer}..."
            ).random()
            
            trainerMood == "angry" -> listOf(
                "Sento la frustrazione di {trainer}...",
                "Qualcosa turba {trainer}... lo percepisco.",
                "Il nostro legame trema... {trainer} è arrabbiato."
            ).random()
            
            else -> null
        }
        
        // Only a produced perception counts as a reading; emotionalSync then gains 0.02, up to
        // 0.9.
        if (perception != null) {
            bond.correctReadings++
            bond.emotionalSync = min(bond.emotionalSync + 0.02f, 0.9f)
        }
        
        return perception
    }
    
    /**
     * Generate bond-related intuition comment
     */
    fun generateBondComment(pokemonId: String, 
                             trainerId: String, 
                             trainerName: String,
                             nature: String): String? {
        
        val bond = trainerBond["$pokemonId:$trainerId"] ?: return null
        
        // A fresh bond at 0.5 passes this check, after which only 10% of calls continue.
        if (bond.bondStrength < 0.5f) return null
        if (Random.nextFloat() > 0.1f) return null
        
        // The tier depends on strength: above 0.8, above 0.6, or otherwise. Starting from a new
        // bond, about six shared events reach the middle tier and about sixteen reach the top.
        val comments = when {
            bond.bondStrength > 0.8f -> listOf(
                "Sento un legame profondo con $trainerName... quasi telepatico.",
                "La nostra connessione è fortissima. So cosa pensa $trainerName.",
                "Siamo un'anima sola, io e $trainerName.",
                "Non ho bisogno di parole per capire $trainerName."
            )
            bond.bondStrength > 0.6f -> listOf(
                "Sento cosa prova $trainerName... il nostro legame cresce.",
                "La connessione con $trainerName diventa più forte ogni giorno.",
                "Capisco sempre di più $trainerName.",
                "Il nostro legame mi permette di sentire le sue emozioni."
            )
            else -> listOf(
                "Comincio a capire $trainerName...",
                "Sento qualcosa quando sono vicino a $trainerName.",
                "Il nostro legame si sta formando."
            )
        }
        
        val comment = comments.random()
        
        // The bare comment is returned for unlisted natures.
        return when (nature.lowercase()) {
            "timid" -> "*felice* $comment"
            "brave" -> "$comment Insieme siamo imbattibili!"
            "naive" -> "$comment È una magia?"
            else -> comment
        }
    }
    
    /**
     * Intuit truth about another entity
     */
    fun intuitAboutEntity(pokemonId: String, 
                          nature: String, 
                          entityType: String): String? {
        
        val profile = getProfile(pokemonId, nature)
        // With the default emotionalReading of 0.5 the hit chance is 0.2.
        val base = profile.emotionalReading * 0.4f
        
        if (Random.nextFloat() > base) return null
        
        // entityType is lowercased; unknown types get uncertain lines.
        val intuitions = when (entityType.lowercase()) {
            "pokemon" -> listOf(
                "Sento qualcosa da questo Pokemon...",
                "Il mio istinto mi dice se fidarmi o no...",
                "Percepisco l'anima di questo Pokemon.",
                "C'è qualcosa di familiare in questo Pokemon..."
            )
            "enemy" -> listOf(
                "Percepisco ostilità...",
                "Questo avversario nasconde qualcosa.",
                "Il mio istinto mi mette in guardia.",
                "Sento la determinazione del nemico."
            )
            "friendly" -> listOf(
                "Sento buone intenzioni da questa parte.",
                "Non percepisco pericolo... possiamo fidarci.",
                "L'energia di questo essere è positiva.",
                "Il mio istinto dice che è un amico."
            )
            else -> listOf(
                "Non sono sicuro di cosa sentire...",
                "C'è qualcosa che non riesco a decifrare.",
                "Devo fidarmi del mio istinto."
            )
        }
        
        val it = intuitions.random()
        // Tagged EMOTIONAL, so a timid nature gets the "U-uhm..." prefix and a brave one leaves
        // the line unchanged.
        return adaptToNature(it, nature, IntuitionType.EMOTIONAL)
    }
    
    /**
     * Get or create profile
     */
    fun getProfile(pokemonId: String, nature: String): IntuitionProfile {
        // getOrPut creates the profile once per id, and the nature matters only at that moment.
        // Methods that pass "" create a default profile the same way.
        return intuitionProfiles.getOrPut(pokemonId) {
            IntuitionProfile(
                intuitionStrength = getNatureIntuition(nature),
                dangerSense = getNatureDangerSense(nature)
            )
        }
    }
    
    /**
     * Get intuition report
     */
    fun getIntuitionReport(pokemonId: String, nature: String): String {
        // Calling the report also creates a profile if none exists yet.
        val profile = getProfile(pokemonId, nature)
        val feelings = currentFeelings[pokemonId]
        val prems = premonitions[pokemonId]
        
        // The percent is truncated to an integer: 3 correct of 8 gives 37. A zero total gives 0
        // instead of dividing by zero.
        val accuracy = if (profile.totalIntuitions > 0) {
            (profile.correctIntuitions.toFloat() / profile.totalIntuitions * 100).toInt()
        } else 0
        
        return buildString {
            appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            appendLine("   INTUITION SYSTEM - $pokemonId")
            appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            appendLine()
            appendLine("\ud83d\udd2e INTUITION ABILITIES")
            appendLine("   Intuition Strength: ${(profile.intuitionStrength * 100).toInt()}%")
            appendLine("   Danger Sense: ${(profile.dangerSense * 100).toInt()}%")
            appendLine("   Emotional Reading: ${(profile.emotionalReading * 100).toInt()}%")
            appendLine("   Environmental Sensitivity: ${(profile.environmentalSensitivity * 100).toInt()}%")
            appendLine("   Trainer Connection: ${(profile.trainerConnection * 100).toInt()}%")
            appendLine("   Premonition Accuracy: ${(profile.premonitionAccuracy * 100).toInt()}%")
            appendLine()
            appendLine("\ud83d\udcca STATISTICS")
            appendLine("   Total Intuitions: ${profile.totalIntuitions}")
            appendLine("   Correct Intuitions: ${profile.correctIntuitions}")
            appendLine("   Accuracy: ${accuracy}%")
            // These are current list sizes, bounded at 20 feelings and 10 premonitions.
            appendLine("   Current Feelings: ${feelings?.size ?: 0}")
            appendLine("   Premonitions: ${prems?.size ?: 0}")
            appendLine("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        }
    }
    
    /**
     * Clear stored intuition data for a Pokemon (trainer bonds are kept)
     */
    fun reset(pokemonId: String) {
        // The next getProfile call rebuilds the profile from whatever nature it is given.
        intuitionProfiles.remove(pokemonId)
        intuitionHistory.remove(pokemonId)
        currentFeelings.remove(pokemonId)
        premonitions.remove(pokemonId)
    }
}
