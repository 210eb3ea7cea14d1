/*
 * Keeps per-Pokemon and per-trainer state in five concurrent maps and turns it into occasional
 * Italian lines of dialogue. Callers feed events in through the record, learn, update and perceive
 * methods, which change those maps. The generate and anticipate methods then read the same maps
 * and return a line or null, mostly after a random roll. Pokemon IDs key the profile, opinion and
 * conversation maps, while trainer IDs key the behaviour-pattern and mood maps. The object loads
 * four JSON files when first used and writes them back only when saveAllData is called; the mood
 * map is never written to disk.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.loadStored
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * ADVANCED PERSONALITY SYSTEM
 *
 * Sistema avanzato di personalità per Pokemon Minecraft:
 * 1. Personalità evolutiva - il carattere cambia in base alle esperienze
 * 2. Opinioni soggettive - ogni Pokemon ha preferenze personali
 * 3. Riconoscimento pattern comportamentale - impara le abitudini del trainer
 * 4. Domande profonde - pone domande esistenziali sulla vita
 * 5. Riflessioni su ricordi passati - riflette sul viaggio vissuto
 * 6. Anticipazione - indovina cosa il trainer vorrà fare
 */
object AdvancedPersonalitySystem {

    /**
     * Pretty printing indents the saved JSON files, and the same instance reads them back in
     * loadAllData.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The path is relative, so the files land under the process working directory. saveAllData
     * creates the folder when it is missing, and loadAllData does nothing when it is absent.
     */
    private val dataDir = File("CRZbrain-data/personality")

    // ==================== DATA STRUCTURES ====================

    /**
     * Personalità evolutiva - cambia in base alle esperienze
     */
    data class EvolvingPersonality(
        val pokemonId: String,
        var baseBravery: Float = 0.5f,        // Coraggio innato
        var baseSociability: Float = 0.5f,    // Socievolezza innata
        var baseConfidence: Float = 0.5f,     // Sicurezza in se stesso
        var baseCuriosity: Float = 0.5f,      // Curiosità innata
        var baseAffection: Float = 0.5f,      // Affetto per il trainer
        var basePlayfulness: Float = 0.5f,    // Giocosità innata

        // Esperienze che modificano la personalità
        var battleWins: Int = 0,
        var battleLosses: Int = 0,
        var nearDeathExperiences: Int = 0,
        var evolutionCount: Int = 0,
        var friendshipMoments: Int = 0,
        var explorationCount: Int = 0,

        // Tratti sviluppati nel tempo
        val developedTraits: MutableList<String> = mutableListOf(),

        // Timestamp ultimo aggiornamento
        var lastUpdate: Long = System.currentTimeMillis()
    ) {
        // Calcola coraggio effettivo (influenzato dalle esperienze)
        fun getEffectiveBravery(): Float {
            // Each experience term is capped on its own before the final clamp, so twenty wins
            // already give the full +0.2 and further wins change nothing. Example: base 0.5 with
            // 12 wins, 4 losses and 1 near-death gives 0.5 + 0.12 - 0.02 - 0.02 = 0.58. The result
            // always lies in 0.1..0.95, whatever the base.
            var bravery = baseBravery
            // Vittorie in battaglia aumentano il coraggio
            bravery += (battleWins * 0.01f).coerceAtMost(0.2f)
            // Sconfitte lo diminuiscono leggermente
            bravery -= (battleLosses * 0.005f).coerceAtMost(0.1f)
            // Esperienze vicine alla morte lo influenzano
            bravery -= (nearDeathExperiences * 0.02f).coerceAtMost(0.15f)
            return bravery.coerceIn(0.1f, 0.95f)
        }

        // Calcola sicurezza effettiva
        fun getEffectiveConfidence(): Float {
            // Wins weigh more here than in bravery: about seventeen wins reach the +0.25 cap, and
            // two evolutions reach the +0.1 cap. An "evolution" event also raises baseConfidence
            // by 0.1, so one evolution moves this value by 0.15 before clamping; a 0.5 base
            // becomes 0.6 + 0.05 = 0.65.
            var confidence = baseConfidence
            confidence += (battleWins * 0.015f).coerceAtMost(0.25f)
            confidence -= (battleLosses * 0.01f).coerceAtMost(0.15f)
            confidence += (evolutionCount * 0.05f).coerceAtMost(0.1f)
            return confidence.coerceIn(0.1f, 0.95f)
        }

        // Calcola affetto effettivo (cresce con l'amicizia)
        fun getEffectiveAffection(): Float {
            // recordPersonalityEvent also adds 0.02 to baseAffection on each friendship moment.
            // Each moment therefore lifts this result by about 0.04, until the +0.3 term cap
            // (fifteen moments) and the 0.95 clamp stop it.
            var affection = baseAffection
            affection += (friendshipMoments * 0.02f).coerceAtMost(0.3f)
            return affection.coerceIn(0.1f, 0.95f)
        }

        // Calcola curiosità effettiva
        fun getEffectiveCuriosity(): Float {
            // Twenty explorations reach the +0.2 cap. generateDeepQuestion reads this value and
            // gives up below 0.4.
            var curiosity = baseCuriosity
            curiosity += (explorationCount * 0.01f).coerceAtMost(0.2f)
            return curiosity.coerceIn(0.1f, 0.95f)
        }
    }

    /**
     * Opinioni soggettive di ogni Pokemon
     */
    data class PokemonOpinions(
        val pokemonId: String,
        val placeOpinions: MutableMap<String, Float> = mutableMapOf(),   // -1.0 a 1.0 (odio-amore)
        val activityOpinions: MutableMap<String, Float> = mutableMapOf(),
        val pokemonOpinions: MutableMap<String, Float> = mutableMapOf(), // Opinioni su altri Pokemon
        val itemOpinions: MutableMap<String, Float> = mutableMapOf(),
        val weatherOpinions: MutableMap<String, Float> = mutableMapOf(),
        val timeOpinions: MutableMap<String, Float> = mutableMapOf()
    )

    /**
     * Pattern comportamentale del trainer
     */
    data class TrainerBehaviorPattern(
        val trainerId: String,
        var battleFrequency: Float = 0.0f,        // Quanto spesso va in battaglia
        var explorationFrequency: Float = 0.0f,   // Quanto spesso esplora
        var careFrequency: Float = 0.0f,          // Quanto spesso cura i Pokemon
        var chatFrequency: Float = 0.0f,          // Quanto spesso chatta
        var lastActivities: MutableList<String> = mutableListOf(),
        var preferredTimeToPlay: String = "any",
        var totalInteractions: Int = 0,
        var lastInteraction: Long = System.currentTimeMillis()
    )

    /**
     * Memoria di un Pokemon sul suo trainer per il chat
     */
    data class ConversationMemory(
        val pokemonId: String,
        val frequentTopics: MutableMap<String, Int> = mutableMapOf(), // Topic -> frequenza
        val trainerPhrases: MutableSet<String> = mutableSetOf(),      // Frasi tipiche del trainer
        val askedQuestions: MutableList<String> = mutableListOf(),    // Domande fatte dal trainer
        var trainerStyle: String = "normal",                          // "formal", "casual", "playful", "affectionate"
        val importantKeywords: MutableSet<String> = mutableSetOf()    // Parole chiave importanti
    )

    /**
     * Stato mentale percepito del trainer
     */
    data class TrainerMoodState(
        val trainerId: String,
        var perceivedMood: String = "neutral",
        var moodConfidence: Float = 0.5f,
        var lastMoodChange: Long = System.currentTimeMillis(),
        var moodHistory: MutableList<String> = mutableListOf()
    )

    // ==================== STORAGE ====================
    private val personalityProfiles = ConcurrentHashMap<String, EvolvingPersonality>()
    /**
     * This map is keyed by Pokemon ID, like the profiles above and conversationLearning below.
     * trainerPatterns and perceivedTrainerMood are keyed by trainer ID instead, so
     * reset(pokemonId) leaves those two alone.
     */
    private val pokemonOpinions = ConcurrentHashMap<String, PokemonOpinions>()
    private val trainerPatterns = ConcurrentHashMap<String, TrainerBehaviorPattern>()
    private val conversationLearning = ConcurrentHashMap<String, ConversationMemory>()
    /**
     * This map is held only in memory. saveAllData and loadAllData handle the other four maps but
     * not this one, so perceived moods start empty on each run.
     */
    private val perceivedTrainerMood = ConcurrentHashMap<String, TrainerMoodState>()

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below gson, dataDir and the maps it fills. If it were moved above them, loadAllData would
     * touch fields not yet set.
     */
    init {
        loadAllData()
    }

    /**
     * Apprende dal tono e stile di una conversazione
     */
    fun learnFromConversation(
        pokemonId: String,
        trainerId: String,
        trainerMessage: String,
        pokemonResponse: String
    ) {
        // The memory is created on this Pokemon's first learned message, and every step below
        // changes that shared instance. At the end a "chat" activity is also logged for the
        // trainer, which feeds anticipateTrainerAction.
        val memory = conversationLearning.getOrPut(pokemonId) { ConversationMemory(pokemonId) }

        // Estrai e salva topic
        val topic = detectConversationTopic(trainerMessage)
        // detectConversationTopic returns "" when no keyword matches, and that case is skipped so
        // no blank topic is counted.
        if (topic.isNotBlank()) {
            memory.frequentTopics[topic] = (memory.frequentTopics[topic] ?: 0) + 1
        }

        // Salva frasi tipiche del trainer
        if (trainerMessage.length in 10..100) {
            // Only messages of 10 to 100 characters inclusive are kept. mutableSetOf keeps
            // insertion order, so first() is the oldest phrase. A repeated phrase does not grow
            // the set, and when a 51st distinct one arrives the oldest is dropped to hold 50.
            memory.trainerPhrases.add(trainerMessage)
            if (memory.trainerPhrases.size > 50) {
                memory.trainerPhrases.remove(memory.trainerPhrases.first())
            }
        }

        // Impara lo stile comunicativo
        memory.trainerStyle = detectCommunicationStyle(trainerMessage)

        // Salva parole chiave importanti
        val keywords = extractKeywords(trainerMessage)
        // Each message adds at most five keywords, and the set is trimmed from its oldest end to
        // 100 entries. The style set just above is overwritten by every message, so it reflects
        // only the latest one; a message with no style cue resets it to "normal".
        keywords.forEach { keyword ->
            memory.importantKeywords.add(keyword)
            if (memory.importantKeywords.size > 100) {
                memory.importantKeywords.remove(memory.importantKeywords.first())
            }
        }

        // Traccia domande fatte
        if (trainerMessage.contains("?")) {
            // Any message containing a question mark counts, wherever the mark appears. The list
            // keeps the last 20 questions, oldest removed first.
            memory.askedQuestions.add(trainerMessage)
            if (memory.askedQuestions.size > 20) {
                memory.askedQuestions.removeAt(0)
            }
        }

        // Aggiorna pattern comportamentale
        updateTrainerPattern(trainerId, "chat")
    }

    /**
     * The first matching branch wins, so branch order sets priority. "andiamo a combattere"
     * contains both "combatt" and "andiamo" and yields "battle". Matching is by substring of the
     * lowercased text, so a stem like "esplor" covers esplorare and esplorazione.
     */
    private fun detectConversationTopic(message: String): String {
        val lower = message.lowercase()
        return when {
            lower.contains("battaglia") || lower.contains("combatt") -> "battle"
            lower.contains("cibo") || lower.contains("mangia") || lower.contains("fame") -> "food"
            lower.contains("gioca") || lower.contains("divert") -> "play"
            lower.contains("esplor") || lower.contains("viaggio") || lower.contains("andiamo") -> "explore"
            lower.contains("amici") || lower.contains("insieme") || lower.contains("ti voglio bene") -> "friendship"
            lower.contains("stanco") || lower.contains("riposa") -> "rest"
            lower.contains("paura") || lower.contains("spavent") -> "fear"
            lower.contains("forte") || lower.contains("allena") -> "training"
            lower.contains("evolv") -> "evolution"
            lower.contains("ricord") || lower.contains("passato") -> "memories"
            else -> ""
        }
    }

    /**
     * Styles are checked in order, so a message with both "tesoro" and "haha" is "affectionate".
     * Matches are substrings of the lowercased text.
     */
    private fun detectCommunicationStyle(message: String): String {
        val lower = message.lowercase()
        return when {
            lower.contains("ti amo") || lower.contains("tesoro") || lower.contains("amore") -> "affectionate"
            lower.contains("haha") || lower.contains("lol") || lower.contains("xd") -> "playful"
            lower.contains("per favore") || lower.contains("gentilmente") -> "formal"
            lower.contains("ehi") || lower.contains("yo") || lower.contains("bella") -> "casual"
            else -> "normal"
        }
    }

    /**
     * The regex is compiled once rather than on each call. It splits on runs of whitespace and the
     * punctuation , ! ? . ; : so "ciao, amico!" gives "ciao", "amico" and a trailing empty token.
     */
    private val TOKEN_SPLIT_REGEX = Regex("[\\s,!?.;:]+")

    /**
     * Only tokens longer than three characters are kept, in message order, and at most the first
     * five. Empty tokens from leading or trailing separators fall out by length. Example: "Andiamo
     * a esplorare la grotta oggi" gives andiamo, esplorare, grotta and oggi.
     */
    private fun extractKeywords(message: String): List<String> {
        val stopWords = setOf("il", "lo", "la", "i", "gli", "le", "un", "una", "di", "a", "da", "in", "con", "su", "per", "e", "o", "ma", "che", "non", "mi", "ti", "ci")
        return message.lowercase()
            .split(TOKEN_SPLIT_REGEX)
            .filter { it.length > 3 && it !in stopWords }
            .take(5)
    }

    /**
     * Adatta la risposta al modo di parlare del trainer
     */
    fun adaptResponseToTrainerStyle(
        pokemonId: String,
        baseResponse: String
    ): String {
        // Without any learned conversation the text is returned unchanged.
        val memory = conversationLearning[pokemonId] ?: return baseResponse
        // Only the single latest style is used. "casual" swaps the exact, case-sensitive words.
        // "playful" and "affectionate" append a suffix on a 30% or 40% roll, and "formal" and
        // "normal" leave the text as it is.
        return when (memory.trainerStyle) {
            "casual" -> baseResponse.replace("Buongiorno", "Ehi").replace("Salve", "Yo")
            "playful" -> if (Random.nextFloat() < 0.3f) "$baseResponse Hehe~" else baseResponse
            "affectionate" -> if (Random.nextFloat() < 0.4f) "$baseResponse Ti voglio bene!" else baseResponse
            else -> baseResponse
        }
    }

    /**
     * Ottieni il topic preferito del trainer
     */
    fun getTrainerFavoriteTopic(pokemonId: String): String? {
        // The result is null when nothing has been learned for this Pokemon or no topic was ever
        // detected.
        val memory = conversationLearning[pokemonId] ?: return null
        // maxByOrNull keeps the first entry with the highest count, so ties go to whichever topic
        // the map yields first.
        return memory.frequentTopics.maxByOrNull { it.value }?.key
    }

    /**
     * Inizializza la personalità evolutiva per un Pokemon
     */
    fun initializePersonality(pokemonId: String, nature: String): EvolvingPersonality {
        // Any existing profile for this ID is replaced, so the counters and developed traits built
        // up so far are lost. The match ignores case. Traits a nature does not name stay at 0.5,
        // and an unlisted nature gets 0.5 everywhere.
        val personality = when (nature.lowercase()) {
            "adamant" -> EvolvingPersonality(pokemonId, baseBravery = 0.7f, baseConfidence = 0.8f)
            "brave" -> EvolvingPersonality(pokemonId, baseBravery = 0.8f, baseConfidence = 0.7f)
            "bold" -> EvolvingPersonality(pokemonId, baseBravery = 0.75f, baseConfidence = 0.65f)
            "lonely" -> EvolvingPersonality(pokemonId, baseSociability = 0.2f, baseAffection = 0.6f)
            "naughty" -> EvolvingPersonality(pokemonId, basePlayfulness = 0.8f, baseBravery = 0.6f)
            "timid" -> EvolvingPersonality(pokemonId, baseBravery = 0.2f, baseConfidence = 0.3f, baseCuriosity = 0.6f)
            "gentle" -> EvolvingPersonality(pokemonId, baseAffection = 0.8f, baseBravery = 0.3f)
            "sassy" -> EvolvingPersonality(pokemonId, baseConfidence = 0.7f, baseSociability = 0.5f)
            "calm" -> EvolvingPersonality(pokemonId, baseBravery = 0.5f, baseConfidence = 0.6f, basePlayfulness = 0.3f)
            "quiet" -> EvolvingPersonality(pokemonId, baseSociability = 0.2f, baseCuriosity = 0.5f)
            "naive" -> EvolvingPersonality(pokemonId, baseCuriosity = 0.8f, basePlayfulness = 0.7f)
            "modest" -> EvolvingPersonality(pokemonId, baseConfidence = 0.4f, baseSociability = 0.4f)
            "jolly" -> EvolvingPersonality(pokemonId, basePlayfulness = 0.9f, baseSociability = 0.8f)
            "relaxed" -> EvolvingPersonality(pokemonId, basePlayfulness = 0.4f, baseCuriosity = 0.4f)
            "careful" -> EvolvingPersonality(pokemonId, baseBravery = 0.3f, baseCuriosity = 0.4f)
            else -> EvolvingPersonality(pokemonId)
        }
        personalityProfiles[pokemonId] = personality
        return personality
    }

    /**
     * Registra un evento che modifica la personalità
     */
    fun recordPersonalityEvent(pokemonId: String, eventType: String, intensity: Float = 1.0f) {
        // An event for an unknown Pokemon creates a neutral 0.5 profile rather than being dropped.
        val personality = personalityProfiles.getOrPut(pokemonId) { EvolvingPersonality(pokemonId) }

        // Traits are only ever added, each at most once. An unrecognised eventType changes nothing
        // except lastUpdate.
        when (eventType) {
            "battle_win" -> {
                // "battle_veteran" is first earned on the fifth win. Later multiples of five find
                // it already present and skip it.
                personality.battleWins++
                if (personality.battleWins % 5 == 0) {
                    if (!personality.developedTraits.contains("battle_veteran")) {
                        personality.developedTraits.add("battle_veteran")
                    }
                }
            }
            "battle_loss" -> {
                // "cautious" needs at least three losses and more losses than wins, and it is
                // checked only when a loss arrives. Three losses with two wins qualify; three
                // losses with three wins do not.
                personality.battleLosses++
                if (personality.battleLosses >= 3 && personality.battleWins < personality.battleLosses) {
                    if (!personality.developedTraits.contains("cautious")) {
                        personality.developedTraits.add("cautious")
                    }
                }
            }
            "near_death" -> {
                // The second near-death experience grants "survivor".
                personality.nearDeathExperiences++
                if (personality.nearDeathExperiences >= 2) {
                    if (!personality.developedTraits.contains("survivor")) {
                        personality.developedTraits.add("survivor")
                    }
                }
            }
            "evolution" -> {
                // The base itself rises here, on top of the evolutionCount term in
                // getEffectiveConfidence. It stops at 0.9, so an adamant Pokemon's 0.8 reaches 0.9
                // after one evolution.
                personality.evolutionCount++
                personality.baseConfidence = (personality.baseConfidence + 0.1f).coerceAtMost(0.9f)
                if (!personality.developedTraits.contains("evolved")) {
                    personality.developedTraits.add("evolved")
                }
            }
            "friendship_moment" -> {
                // Like evolution, this event raises the stored base as well as the counter.
                // "bonded" appears at the tenth moment.
                personality.friendshipMoments++
                personality.baseAffection = (personality.baseAffection + 0.02f).coerceAtMost(0.95f)
                if (personality.friendshipMoments >= 10) {
                    if (!personality.developedTraits.contains("bonded")) {
                        personality.developedTraits.add("bonded")
                    }
                }
            }
            "exploration" -> {
                // "explorer" appears at the twentieth exploration, the same count at which the
                // curiosity bonus in getEffectiveCuriosity tops out.
                personality.explorationCount++
                if (personality.explorationCount >= 20) {
                    if (!personality.developedTraits.contains("explorer")) {
                        personality.developedTraits.add("explorer")
                    }
                }
            }
        }
        // The timestamp is set on every call, including calls with unknown event types.
        personality.lastUpdate = System.currentTimeMillis()
    }

    /**
     * Genera un commento basato sulla personalità evolutiva
     */
    fun generatePersonalityComment(pokemonId: String, nature: String): String? {
        // The result is null for a Pokemon whose profile was never created by
        // initializePersonality or recordPersonalityEvent.
        val personality = personalityProfiles[pokemonId] ?: return null

        // Commenti basati sul tratto sviluppato
        if (personality.developedTraits.isNotEmpty() && Random.nextFloat() < 0.3f) {
            // Once this 30% branch is taken it always returns. A trait with no lines here
            // therefore yields null instead of falling through to the bravery checks below.
            val trait = personality.developedTraits.random()
            return when (trait) {
                "battle_veteran" -> listOf(
                    "Dopo tante battaglie, mi sento un vero veterano!",
                    "Le battaglie mi hanno temprato...",
                    "Ogni battaglia mi ha reso piu' forte!"
                ).random()
                "survivor" -> listOf(
                    "Ho visto momenti difficili... ma sono ancora qui!",
                    "Sono sopravvissuto a tanto...",
                    "La vita mi ha messo alla prova, ma resisto!"
                ).random()
                "bonded" -> listOf(
                    "Il nostro legame e' cosi' forte ormai...",
                    "Siamo davvero una squadra affiatata!",
                    "Sento che ci capiamo senza parole..."
                ).random()
                "cautious" -> listOf(
                    "Meglio essere prudenti...",
                    "Ho imparato a stare attento...",
                    "Non sottovalutiamo niente..."
                ).random()
                "evolved" -> listOf(
                    "Da quando mi sono evoluto, vedo il mondo diversamente...",
                    "L'evoluzione mi ha cambiato, in meglio!",
                    "Sento il potere della mia evoluzione!"
                ).random()
                "explorer" -> listOf(
                    "Ho visto cosi' tanti posti ormai!",
                    "L'esplorazione e' nel mio sangue!",
                    "Ogni nuovo posto e' un'avventura!"
                ).random()
                else -> null
            }
        }

        // Commenti basati sui valori attuali
        val effectiveBravery = personality.getEffectiveBravery()
        // The comparison is against the stored base, so only the experience terms and the clamp
        // can make a difference.
        val baseBravery = personality.baseBravery

        // This needs a net gain above 0.15. For example, base 0.5 with 20 wins and no losses
        // reaches 0.7 against a 0.65 threshold. Because of the 0.95 clamp, a base at or above 0.8
        // can never pass.
        if (effectiveBravery > baseBravery + 0.15f && Random.nextFloat() < 0.2f) {
            return "Mi sento piu' coraggioso di prima!"
        }
        // This needs a net loss above 0.1; for example, six near-death experiences give -0.12. A
        // base at or below 0.2 cannot pass, because the result never drops under 0.1.
        if (effectiveBravery < baseBravery - 0.1f && Random.nextFloat() < 0.2f) {
            return "Ultimamente sono piu' cauto..."
        }

        // When neither condition holds or both rolls fail, there is no comment this time.
        return null
    }

    /**
     * Registra una esperienza che forma l'opinione
     */
    fun recordOpinionExperience(
        pokemonId: String,
        category: String,
        subject: String,
        wasPositive: Boolean
    ) {
        // The opinion record is created even when the category matches none of the branches below.
        val opinions = pokemonOpinions.getOrPut(pokemonId) { PokemonOpinions(pokemonId) }
        // Each experience moves an opinion by the same fixed step, whatever its current value.
        // Starting from 0, ten positive experiences reach the 1.0 ceiling.
        val change = if (wasPositive) 0.1f else -0.1f

        // Category names must match exactly and are case-sensitive; any other category is ignored.
        when (category) {
            "place" -> {
                // Subjects are stored exactly as given. generateOpinionComment looks places up by
                // lowercase biome names joined with underscores, so place subjects need that form
                // to be found there.
                val current = opinions.placeOpinions[subject] ?: 0f
                opinions.placeOpinions[subject] = (current + change).coerceIn(-1f, 1f)
            }
            "activity" -> {
                val current = opinions.activityOpinions[subject] ?: 0f
                opinions.activityOpinions[subject] = (current + change).coerceIn(-1f, 1f)
            }
            "pokemon" -> {
                val current = opinions.pokemonOpinions[subject] ?: 0f
                opinions.pokemonOpinions[subject] = (current + change).coerceIn(-1f, 1f)
            }
            "weather" -> {
                val current = opinions.weatherOpinions[subject] ?: 0f
                opinions.weatherOpinions[subject] = (current + change).coerceIn(-1f, 1f)
            }
            "time" -> {
                val current = opinions.timeOpinions[subject] ?: 0f
                opinions.timeOpinions[subject] = (current + change).coerceIn(-1f, 1f)
            }
        }
    }

    /**
     * Genera un commento basato sulle opinioni del Pokemon
     */
    fun generateOpinionComment(
        pokemonId: String,
        nature: String,
        currentBiome: String,
        currentWeather: String,
        currentTime: String
    ): String? {
        // Only place and weather opinions produce comments here; this method does not read
        // activity, pokemon or time opinions.
        val opinions = pokemonOpinions[pokemonId] ?: return null

        // Commenti su posti
        val biomeKey = currentBiome.lowercase().replace(" ", "_")
        // "Dark Forest" becomes "dark_forest".
        val placeOpinion = opinions.placeOpinions[biomeKey]
        if (placeOpinion != null) {
            // Being strictly above 0.3 takes four net positive experiences (0.4); three reach only
            // 0.3. Place is tried first with a 25% roll and weather next with 20%, so a place
            // comment wins when both could fire.
            if (placeOpinion > 0.3f && Random.nextFloat() < 0.25f) {
                return getPositivePlaceComment(biomeKey, nature)
            }
            if (placeOpinion < -0.3f && Random.nextFloat() < 0.25f) {
                return getNegativePlaceComment(biomeKey, nature)
            }
        }

        // Commenti su tempo
        val weatherOpinion = opinions.weatherOpinions[currentWeather]
        // Weather is looked up with the caller's string unchanged, so its casing must match what
        // recordOpinionExperience stored.
        if (weatherOpinion != null) {
            if (weatherOpinion > 0.3f && Random.nextFloat() < 0.2f) {
                return getPositiveWeatherComment(currentWeather, nature)
            }
            if (weatherOpinion < -0.3f && Random.nextFloat() < 0.2f) {
                return getNegativeWeatherComment(currentWeather, nature)
            }
        }

        return null
    }

    private fun getPositivePlaceComment(biome: String, nature: String): String {
        val comments = mapOf(
            "forest" to listOf("Adoro questa foresta!", "Mi piace stare tra gli alberi!", "Che bel bosco!"),
            "plains" to listOf("Le pianure sono rilassanti!", "Mi piace questo spazio aperto!", "Che bella vista!"),
            "mountain" to listOf("Le montagne sono maestose!", "Mi sento forte quassu'!", "Che panorama!"),
            "beach" to listOf("Adoro la spiaggia!", "Il mare e' bellissimo!", "Potrei stare qui per sempre!"),
            "nether" to listOf("Il Nether e' eccitante!", "Mi piace il calore!", "Un posto intenso!")
        )
        // A biome with no entry, such as "dark_forest", gets the generic line.
        return comments[biome]?.random() ?: "Mi piace questo posto!"
    }

    private fun getNegativePlaceComment(biome: String, nature: String): String {
        val comments = mapOf(
            "forest" to listOf("Troppi alberi qui...", "Mi sento un po' perso...", "E' buio tra questi alberi..."),
            "nether" to listOf("Fa troppo caldo qui...", "Questo posto mi inquieta...", "Vorrei andarmene..."),
            "end" to listOf("Questo posto e' strano...", "Mi sento a disagio qui...", "Non mi piace per niente...")
        )
        // Only three biomes have their own dislike lines; any other biome gets the generic line.
        return comments[biome]?.random() ?: "Non mi piace molto questo posto..."
    }

    private fun getPositiveWeatherComment(weather: String, nature: String): String {
        // Weather names other than the listed ones fall back to a generic line.
        return when (weather) {
            "rain" -> listOf("Adoro la pioggia!", "Le gocce sono rinfrescanti!", "Che bello bagnarsi!").random()
            "clear" -> listOf("Che bel sole!", "Giornata perfetta!", "Mi piace questo tempo!").random()
            "snow" -> listOf("La neve e' magica!", "Adoro il freddo!", "Che belli i fiocchi!").random()
            else -> "Mi piace questo tempo!"
        }
    }

    private fun getNegativeWeatherComment(weather: String, nature: String): String {
        return when (weather) {
            "rain" -> listOf("Odio bagnarmi...", "Troppa pioggia...", "Vorrei stare al coperto...").random()
            "thunder" -> listOf("I tuoni mi spaventano!", "Troppi lampi!", "Cerchiamo riparo!").random()
            "snow" -> listOf("Fa troppo freddo!", "Non sopporto il gelo...", "Brrr!").random()
            else -> "Non mi piace questo tempo..."
        }
    }

    /**
     * Aggiorna il pattern comportamentale del trainer
     */
    fun updateTrainerPattern(trainerId: String, activity: String) {
        // Every activity string is appended, including ones that none of the frequencies below
        // count.
        val pattern = trainerPatterns.getOrPut(trainerId) { TrainerBehaviorPattern(trainerId) }

        pattern.totalInteractions++
        pattern.lastInteraction = System.currentTimeMillis()
        // The history keeps the last 20 activities, oldest removed first.
        pattern.lastActivities.add(activity)
        if (pattern.lastActivities.size > 20) {
            pattern.lastActivities.removeAt(0)
        }

        // Ricalcola frequenze
        val recentActivities = pattern.lastActivities.takeLast(10)
        // Frequencies always divide by 10, even when fewer than ten activities exist, so three
        // chats in a three-item history give 0.3 rather than 1.0. Care counts "heal", "feed" and
        // "pet" together.
        pattern.battleFrequency = recentActivities.count { it == "battle" } / 10f
        pattern.explorationFrequency = recentActivities.count { it == "explore" } / 10f
        pattern.careFrequency = recentActivities.count { it in listOf("heal", "feed", "pet") } / 10f
        pattern.chatFrequency = recentActivities.count { it == "chat" } / 10f
    }

    /**
     * Prevedi cosa il trainer vorrà fare
     */
    fun anticipateTrainerAction(trainerId: String): TrainerAnticipation? {
        // The result is null for an unknown trainer and until five interactions have been
        // recorded.
        val pattern = trainerPatterns[trainerId] ?: return null
        if (pattern.totalInteractions < 5) return null

        // The rules below are checked in order, and the first match wins.
        val recentActivities = pattern.lastActivities.takeLast(5)

        // Pattern: ha combattuto di recente
        if (recentActivities.takeLast(3).all { it == "battle" }) {
            // This fires when the last three activities are all "battle".
            return TrainerAnticipation("battle", 0.8f, "Sembra che oggi abbiamo voglia di combattere!")
        }

        // Pattern: ha appena curato e di solito esplora
        if (recentActivities.lastOrNull() == "heal" && pattern.explorationFrequency > 0.3f) {
            // This needs "heal" as the very last activity and at least four explores in the last
            // ten. Four give 4/10 = 0.4 > 0.3, while three give exactly 0.3 and fail.
            return TrainerAnticipation("explore", 0.6f, "Ora che siamo in forma, esploriamo?")
        }

        // Pattern: chatta spesso
        if (pattern.chatFrequency > 0.5f) {
            // This needs at least six chats in the last ten, since five give exactly 0.5. Because
            // learnFromConversation logs a "chat" each time, a trainer who only talks reaches this
            // rule on the sixth message.
            return TrainerAnticipation("chat", 0.7f, "Ti piace parlare con me, vero?")
        }

        // Pattern: molto attento alla cura
        if (pattern.careFrequency > 0.4f) {
            // At least five of the last ten activities must be heal, feed or pet, since four give
            // exactly 0.4.
            return TrainerAnticipation("care", 0.6f, "Sei sempre cosi' premuroso!")
        }

        return null
    }

    /**
     * Genera un commento anticipatorio
     */
    fun generateAnticipationComment(trainerId: String, nature: String): String? {
        // Every rule result carries 0.6 to 0.8, so the 0.5 floor passes for all of them. The 30%
        // roll is what usually returns null.
        val anticipation = anticipateTrainerAction(trainerId) ?: return null
        if (anticipation.confidence < 0.5f || Random.nextFloat() > 0.3f) return null

        // Only jolly, timid and brave reword the line, and only for "battle" and "explore". "chat"
        // and "care" predictions always use the stock comment.
        return when (nature.lowercase()) {
            "jolly" -> when (anticipation.predictedActivity) {
                "battle" -> "Battaglia! Battaglia! Lo sapevo! Che divertimento!"
                "explore" -> "Avventuraaaa! Non vedo l'ora!"
                else -> anticipation.comment
            }
            "timid" -> when (anticipation.predictedActivity) {
                "battle" -> "S-stiamo per combattere, vero? L'avevo intuito..."
                "explore" -> "Andiamo a esplorare? Restiamo vicini..."
                else -> anticipation.comment
            }
            "brave" -> when (anticipation.predictedActivity) {
                "battle" -> "Pronto a combattere! Lo sapevo che avremmo lottato!"
                "explore" -> "Avventura in arrivo! Sento l'esplorazione nell'aria!"
                else -> anticipation.comment
            }
            else -> anticipation.comment
        }
    }

    /**
     * Genera una domanda profonda sulla vita
     */
    fun generateDeepQuestion(
        pokemonId: String,
        nature: String,
        context: String
    ): String? {
        // The 15% roll comes before any lookup, so most calls return at once.
        if (Random.nextFloat() > 0.15f) return null

        val personality = personalityProfiles[pokemonId]
        // A Pokemon with no profile is treated as 0.5 curious and passes the 0.4 check.
        val curiosity = personality?.getEffectiveCuriosity() ?: 0.5f

        if (curiosity < 0.4f) return null

        // Natures other than the four listed share the general list; matching ignores case.
        val questions = when (nature.lowercase()) {
            "calm" -> listOf(
                "Trainer, ti sei mai chiesto perche' siamo insieme?",
                "Cosa pensi che ci riservi il futuro?",
                "La pace interiore... la senti anche tu a volte?",
                "Qual e' la cosa piu' importante per te?"
            )
            "timid" -> listOf(
                "T-trainer... pensi che sia abbastanza forte?",
                "A volte mi chiedo... cosa faresti senza di me?",
                "Hai mai pensato di... lasciarmi andare?",
                "Il mondo ti sembra spaventoso a volte?"
            )
            "brave" -> listOf(
                "Trainer, cosa significa essere davvero forte per te?",
                "Pensi che un giorno saro' il Pokemon piu' forte?",
                "Qual e' stata la tua battaglia piu' difficile?",
                "Hai mai avuto paura di perdere?"
            )
            "jolly" -> listOf(
                "Ehi trainer! Qual e' il tuo ricordo piu' divertente con me?",
                "Cosa ti rende felice? Voglio saperlo!",
                "Se potessi andare ovunque, dove andresti?",
                "Qual e' il tuo sogno piu' grande?"
            )
            else -> listOf(
                "Trainer, cosa pensi di me?",
                "Dove andremo insieme?",
                "Cosa ti piace di piu' delle nostre avventure?",
                "Hai un sogno che vuoi realizzare?"
            )
        }

        return questions.random()
    }

    /**
     * Genera una riflessione su ricordi passati
     */
    fun generateDeepReflection(pokemonId: String, nature: String): String? {
        // The 10% roll comes first, so most calls return null without reading the profile.
        if (Random.nextFloat() > 0.1f) return null

        val personality = personalityProfiles[pokemonId]

        val reflections = mutableListOf<String>()

        // Riflessioni basate sulle esperienze
        if (personality != null) {
            // The thresholds are strict: eleven wins and six friendship moments are needed, while
            // a single near-death experience or evolution is enough.
            if (personality.battleWins > 10) {
                reflections.add("A volte penso a tutte le battaglie che abbiamo vinto insieme...")
            }
            if (personality.nearDeathExperiences > 0) {
                reflections.add("Ho visto momenti difficili... mi hanno fatto apprezzare ogni giorno.")
            }
            if (personality.friendshipMoments > 5) {
                reflections.add("Il nostro legame e' cresciuto cosi' tanto... lo sento.")
            }
            if (personality.evolutionCount > 0) {
                reflections.add("Da quando mi sono evoluto, vedo il mondo con occhi diversi...")
            }
        }

        // Riflessioni basate sulla natura
        when (nature.lowercase()) {
            "brave" -> reflections.addAll(listOf(
                "Mi chiedo se la vera forza sia nei muscoli o nel cuore...",
                "Ogni battaglia mi insegna qualcosa di nuovo su me stesso.",
                "Essere coraggiosi non significa non avere paura..."
            ))
            "jolly" -> reflections.addAll(listOf(
                "La felicita' e' nelle piccole cose, non credi?",
                "Ridere insieme e' la cosa piu' bella!",
                "Ogni giorno e' un regalo da scartare!"
            ))
            "timid" -> reflections.addAll(listOf(
                "A volte la paura mi blocca... ma tu mi dai forza.",
                "Mi chiedo se un giorno saro' meno timido...",
                "Anche i piccoli passi portano lontano, no?"
            ))
            else -> reflections.addAll(listOf(
                "Il tempo passa... ma i ricordi restano.",
                "Mi chiedo cosa ci riserva il domani...",
                "Ogni esperienza ci cambia un po'."
            ))
        }

        // The nature branch always adds three lines, so once past the 10% roll this returns a
        // line. Each collected line, whether based on experience or on nature, is equally likely.
        return reflections.randomOrNull()
    }

    // ==================== PERCEZIONE UMORE DEL TRAINER ====================

    /**
     * Percepisce l'umore del trainer dal suo messaggio
     */
    fun perceiveTrainerMood(trainerId: String, trainerMessage: String): String {
        // A neutral state is created for a new trainer, and the detected mood is returned either
        // way.
        val state = perceivedTrainerMood.getOrPut(trainerId) { TrainerMoodState(trainerId) }
        // Branches are tried in order and the first match wins. In the anger test, && binds
        // tighter than ||, so the length limit applies only to the capitals check. Any message
        // over five characters with no lowercase letter counts as angry; that check needs the
        // original casing. "WOW!!!" is therefore "angry" before the later "wow" and "!!" checks
        // for "excited".
        val lower = trainerMessage.lowercase()

        // Analizza il messaggio per indicatori di umore
        val mood = when {
            // Umore felice/positivo
            lower.contains("felice") || lower.contains("contento") || lower.contains("evviva") ||
            lower.contains("fantastico") || lower.contains("yay") || lower.contains(":)") ||
            lower.contains("haha") -> "happy"

            // Umore triste
            lower.contains("triste") || lower.contains("male") || lower.contains(":(") ||
            lower.contains("purtroppo") || lower.contains("sigh") -> "sad"

            // Umore arrabbiato/frustrato (anche messaggi scritti tutti in maiuscolo)
            lower.contains("arrabbiato") || lower.contains("furioso") || lower.contains("odio") ||
            lower.contains("dannazione") || lower.contains("basta") ||
            trainerMessage.none { it.isLetter() && !it.isUpperCase() } && lower.length > 5 -> "angry"

            // Umore preoccupato/ansioso
            lower.contains("preoccupato") || lower.contains("paura") || lower.contains("ansia") ||
            lower.contains("nervoso") || lower.contains("temo") -> "worried"

            // Umore eccitato/energico
            lower.contains("!!") || lower.contains("incredibile") || lower.contains("wow") ||
            lower.contains("pazzesco") -> "excited"

            // Umore stanco/annoiato
            lower.contains("stanco") || lower.contains("esausto") || lower.contains("sonno") -> "tired"

            else -> "neutral"
        }

        // Aggiorna lo stato
        if (mood != state.perceivedMood) {
            // Only changes are recorded. The outgoing mood is pushed, the list keeps the last ten,
            // and lastMoodChange moves only on a change. Repeated messages with the same mood
            // leave both untouched.
            state.moodHistory.add(state.perceivedMood)
            if (state.moodHistory.size > 10) {
                state.moodHistory.removeAt(0)
            }
            state.perceivedMood = mood
            state.lastMoodChange = System.currentTimeMillis()
        }

        return mood
    }

    /**
     * Genera una risposta empatica basata sull'umore percepito
     */
    fun generateEmpatheticResponse(
        trainerId: String,
        nature: String
    ): String? {
        // Only the stored mood is read, so perceiveTrainerMood must run first for the current
        // message; otherwise the reply reflects an older one.
        val state = perceivedTrainerMood[trainerId] ?: return null
        if (state.perceivedMood == "neutral") return null

        // Solo occasionalmente risponde empaticamente
        if (Random.nextFloat() > 0.4f) return null

        // Natures other than jolly, brave and timid get one fixed line per mood.
        return when (state.perceivedMood) {
            "happy" -> when (nature.lowercase()) {
                "jolly" -> listOf("YAAAY! Siamo felici insieme!", "Che bella energia!", "Festa!").random()
                "brave" -> listOf("La tua felicita' mi da' forza!", "Anche io sono felice!", "Evviva!").random()
                "timid" -> listOf("M-mi fa piacere vederti felice...", "Sono contento anch'io!", "Che bello!").random()
                else -> "Sono contento di vederti felice!"
            }
            "sad" -> when (nature.lowercase()) {
                "jolly" -> listOf("Ehi, non essere triste! Posso farti ridere!", "Su su! Hehe!", "Tiriamoci su!").random()
                "brave" -> listOf("Ehi, andrà tutto bene! Sono qui!", "Non essere triste, ce la faremo!", "Forza!").random()
                "timid" -> listOf("M-mi dispiace vederti cosi'...", "Posso fare qualcosa?", "*si avvicina*").random()
                else -> "Mi dispiace vederti triste... Sono qui per te."
            }
            "angry" -> when (nature.lowercase()) {
                "jolly" -> listOf("Ehi ehi, calma! Respira!", "Cosa posso fare per aiutarti?", "Su, passerà!").random()
                "brave" -> listOf("Capisco la frustrazione! Sfogati!", "La rabbia puo' essere forza!", "Ti capisco!").random()
                "timid" -> listOf("N-non essere arrabbiato... *trema*", "Va tutto bene?", "C-calmiamoci...").random()
                else -> "Capisco che sei arrabbiato... Respira."
            }
            "worried" -> when (nature.lowercase()) {
                "jolly" -> listOf("Ehi, non preoccuparti! Andrà tutto bene!", "Sorridi! Ce la faremo!", "Pensa positivo!").random()
                "brave" -> listOf("Non preoccuparti! Ti proteggo io!", "Tutto andrà bene, promesso!", "Sono qui!").random()
                "timid" -> listOf("A-anche io sono un po' preoccupato... Ma insieme ce la facciamo!", "Stai tranquillo...", "Capisco...").random()
                else -> "Non preoccuparti, siamo insieme in questo."
            }
            "tired" -> when (nature.lowercase()) {
                "jolly" -> listOf("Eh, sei stanco? Facciamo un pisolino insieme!", "Anche io ho un po' di sonno... zZz", "Riposiamo!").random()
                "brave" -> listOf("Riposati, guerriero. Meriti una pausa.", "Anche i forti hanno bisogno di riposo.", "Prenditi cura di te.").random()
                "timid" -> listOf("R-riposati... Ti faccio compagnia.", "Stai tranquillo, veglio io...", "Dormi bene...").random()
                else -> "Sembri stanco... Riposati un po'."
            }
            "excited" -> when (nature.lowercase()) {
                "jolly" -> listOf("SIII! ENERGIA AL MASSIMO!", "Che carica! Evviva!", "WOOO!").random()
                "brave" -> listOf("Si'! Questa energia! Forza!", "Anche io sono carico!", "ANDIAMO!").random()
                "timid" -> listOf("O-oh, che entusiasmo!", "La tua energia e' contagiosa!", "Wow!").random()
                else -> "La tua energia mi carica!"
            }
            else -> null
        }
    }

    // ==================== DATACLASSES ====================

    data class TrainerAnticipation(
        val predictedActivity: String,
        val confidence: Float,
        val comment: String
    )

    // ==================== PERSISTENCE ====================

    fun saveAllData() {
        try {
            if (!dataDir.exists()) dataDir.mkdirs()

            // toMap copies the entries into a plain map at this moment, so Gson serializes a
            // snapshot rather than the live concurrent map.
            File(dataDir, "personality_profiles.json").writeText(gson.toJson(personalityProfiles.toMap()))
            File(dataDir, "opinions.json").writeText(gson.toJson(pokemonOpinions.toMap()))
            File(dataDir, "trainer_patterns.json").writeText(gson.toJson(trainerPatterns.toMap()))
            File(dataDir, "conversation_learning.json").writeText(gson.toJson(conversationLearning.toMap()))

            println("[CRZbrain] AdvancedPersonalitySystem: Dati salvati")
        } catch (e: Exception) {
            // An exception stops the remaining writes. Files already written hold the new data,
            // later ones keep their previous contents, and the error is only logged.
            println("[CRZbrain] AdvancedPersonalitySystem: Errore salvataggio: ${e.message}")
        }
    }

    fun loadAllData() {
        try {
            // A missing directory returns silently, before the success message.
            if (!dataDir.exists()) return

            // Each file is optional. A missing one leaves its store as it was, and a file that
            // fails to load is logged, copied aside and skipped without stopping the files that
            // follow it.
            File(dataDir, "personality_profiles.json").loadStored("AdvancedPersonalitySystem") { text ->
                val type = object : TypeToken<Map<String, EvolvingPersonality>>() {}.type
                // putAll merges: entries from the file replace same-key entries in memory, and
                // entries absent from the file stay. A later call therefore restores entries that
                // reset removed, if the files still hold them.
                personalityProfiles.putAll(gson.fromJson(text, type))
            }

            File(dataDir, "opinions.json").loadStored("AdvancedPersonalitySystem") { text ->
                val type = object : TypeToken<Map<String, PokemonOpinions>>() {}.type
                pokemonOpinions.putAll(gson.fromJson(text, type))
            }

            File(dataDir, "trainer_patterns.json").loadStored("AdvancedPersonalitySystem") { text ->
                val type = object : TypeToken<Map<String, TrainerBehaviorPattern>>() {}.type
                trainerPatterns.putAll(gson.fromJson(text, type))
            }

            File(dataDir, "conversation_learning.json").loadStored("AdvancedPersonalitySystem") { text ->
                val type = object : TypeToken<Map<String, ConversationMemory>>() {}.type
                conversationLearning.putAll(gson.fromJson(text, type))
            }

            println("[CRZbrain] AdvancedPersonalitySystem: Dati caricati")
        } catch (e: Exception) {
            println("[CRZbrain] AdvancedPersonalitySystem: Errore caricamento: ${e.message}")
        }
    }

    /**
     * The counts cover every store, including the in-memory mood map.
     */
    fun getStats(): Map<String, Any> {
        return mapOf(
            "personalityProfiles" to personalityProfiles.size,
            "pokemonOpinions" to pokemonOpinions.size,
            "trainerPatterns" to trainerPatterns.size,
            "conversationLearning" to conversationLearning.size,
            "perceivedMoods" to perceivedTrainerMood.size
        )
    }

    /**
     * Only the three Pokemon-keyed stores are cleared, and only in memory. Trainer patterns and
     * moods stay, and the files on disk change only at the next saveAllData.
     */
    fun reset(pokemonId: String) {
        personalityProfiles.remove(pokemonId)
        pokemonOpinions.remove(pokemonId)
        conversationLearning.remove(pokemonId)
    }
}
