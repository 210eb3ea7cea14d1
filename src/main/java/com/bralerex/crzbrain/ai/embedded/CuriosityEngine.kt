/*
 * Keeps per-Pokemon curiosity state in six maps keyed by the Pokemon id, and turns that state into
 * Italian one-line questions and comments that depend on nature and luck. Most generators roll
 * Random.nextFloat() against a profile value or a fixed chance and return null when the roll
 * fails, so callers must expect null often. Mysteries, questions, discoveries, interests and
 * want-to-know topics feed each other: solving a mystery records a discovery, which develops an
 * interest, and novelty adds a want-to-know topic. Lists drop their oldest entry past a cap.
 * Profiles are created lazily by getProfile. Some updates skip the profile when no profile exists
 * yet.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * CRZ AI CURIOSITY ENGINE
 * 
 * Sistema di curiosità per Pokemon AI
 * Genera domande spontanee, esplora interessi, e cerca misteri
 */
object CuriosityEngine {
    
    // Profili curiosità per Pokemon
    private val curiosityProfiles = ConcurrentHashMap<String, CuriosityProfile>()
    
    // Domande in attesa
    private val pendingQuestions = ConcurrentHashMap<String, MutableList<Question>>()
    
    // Interessi sviluppati
    private val developedInterests = ConcurrentHashMap<String, MutableList<Interest>>()
    
    // Cose che vuole sapere
    private val wantToKnow = ConcurrentHashMap<String, MutableSet<String>>()
    
    // Misteri percepiti
    private val perceivedMysteries = ConcurrentHashMap<String, MutableList<Mystery>>()
    
    // Scoperte personali
    private val discoveryHistory = ConcurrentHashMap<String, MutableList<Discovery>>()
    
    /**
     * Profilo di curiosità di un Pokemon
     */
    data class CuriosityProfile(
        var baseCuriosity: Float = 0.5f,          // 0-1: innata
        var currentCuriosity: Float = 0.5f,        // 0-1: attuale
        var explorationDrive: Float = 0.5f,        // 0-1: spinta a esplorare
        var questionFrequency: Float = 0.3f,       // Frequenza domande
        var interestDepth: Float = 0.5f,           // Profondità interessi
        var noveltyAttraction: Float = 0.6f,       // Attrazione per novità
        var totalQuestions: Int = 0,
        var answeredQuestions: Int = 0,
        var discoveries: Int = 0
    )
    
    /**
     * Domanda posta dal Pokemon
     */
    data class Question(
        val question: String,
        val topic: String,
        val importance: Float,                     // 0-1
        val askedAt: Long = System.currentTimeMillis(),
        var wasAnswered: Boolean = false,
        var answer: String? = null
    )
    
    /**
     * Interesse sviluppato
     */
    data class Interest(
        val topic: String,
        var intensity: Float = 0.5f,               // 0-1
        var timesExplored: Int = 1,
        val developedAt: Long = System.currentTimeMillis(),
        val relatedTopics: MutableSet<String> = mutableSetOf()
    )
    
    /**
     * Mistero percepito
     */
    data class Mystery(
        val description: String,
        val context: String,
        var curiosityLevel: Float = 0.5f,          // 0-1
        val noticedAt: Long = System.currentTimeMillis(),
        var wasSolved: Boolean = false
    )
    
    /**
     * Scoperta fatta dal Pokemon
     */
    data class Discovery(
        val what: String,
        val how: String,
        val significance: Float,                   // 0-1
        val discoveredAt: Long = System.currentTimeMillis()
    )
    
    /**
     * Ottieni o crea profilo curiosità
     */
    fun getProfile(pokemonId: String, nature: String): CuriosityProfile {
        // The nature only matters the first time an id is seen. Later calls return the stored
        // profile unchanged, even if a different nature is passed.
        return curiosityProfiles.getOrPut(pokemonId) {
            CuriosityProfile(
                baseCuriosity = getNatureCuriosity(nature),
                currentCuriosity = getNatureCuriosity(nature)
            )
        }
    }
    
    /**
     * Curiosità naturale per natura
     */
    private fun getNatureCuriosity(nature: String): Float {
        // Matching ignores case. Natures not listed here, such as "brave", get the neutral 0.5,
        // although other methods give "brave" its own text.
        return when (nature.lowercase()) {
            "quirky" -> 0.85f   // Molto curioso
            "bold" -> 0.7f
            "calm" -> 0.5f
            "hasty" -> 0.65f
            "jolly" -> 0.75f
            "naive" -> 0.9f     // Massima curiosità
            "sassy" -> 0.35f
            "timid" -> 0.4f
            "careful" -> 0.45f
            "relaxed" -> 0.3f
            else -> 0.5f
        }
    }
    
    /**
     * Genera domanda spontanea basata sul contesto
     */
    fun generateSpontaneousQuestion(
        pokemonId: String,
        nature: String,
        context: Map<String, Any>
    ): String? {
        // May create the profile as a side effect, so the first question from an id also registers
        // it.
        val profile = getProfile(pokemonId, nature)
        
        // Probabilità di fare domanda
        val questionChance = profile.currentCuriosity * profile.questionFrequency
        // The roll fails when it lands above currentCuriosity times questionFrequency. With the
        // defaults that is 0.5 × 0.3 = 0.15, so about 15% of calls go on. A "naive" profile gets
        // 0.9 × 0.3 = 0.27.
        if (Random.nextFloat() > questionChance) return null
        
        // Contesto attuale
        val biome = context["biome"]?.toString() ?: ""
        // Missing context keys become empty strings, and the isNotBlank checks below then skip
        // their branch.
        val weather = context["weather"]?.toString() ?: ""
        val timeOfDay = context["time"]?.toString() ?: ""
        val event = context["event"]?.toString() ?: ""
        
        // Domande basate su contesto
        return when {
            // Each branch draws its own roll, in a fixed order: biome, then weather, time, event.
            // If the chosen generator finds no matching key it returns null, and the whole call
            // returns null with nothing recorded. The general fallback is reached only when no
            // branch is chosen.
            biome.isNotBlank() && Random.nextFloat() < 0.3f -> generateBiomeQuestion(biome, nature)
            weather.isNotBlank() && Random.nextFloat() < 0.25f -> generateWeatherQuestion(weather, nature)
            timeOfDay.isNotBlank() && Random.nextFloat() < 0.2f -> generateTimeQuestion(timeOfDay, nature)
            event.isNotBlank() && Random.nextFloat() < 0.35f -> generateEventQuestion(event, nature)
            else -> generateGeneralQuestion(nature)
        }?.also { question ->
            // Registra domanda
            val topic = context["topic"]?.toString() ?: "general"
            // The stored topic comes from context["topic"], not from the branch that produced the
            // question, and defaults to "general". Only successful questions raise
            // currentCuriosity, by 0.02 each, capped at 1.
            recordQuestion(pokemonId, question, topic)
            
            // Aggiorna stats
            profile.totalQuestions++
            profile.currentCuriosity = (profile.currentCuriosity + 0.02f).coerceAtMost(1f)
        }
    }
    
    /**
     * Domande basate su bioma
     */
    private fun generateBiomeQuestion(biome: String, nature: String): String? {
        val questions = mapOf(
            "forest" to listOf(
                "Mi chiedo quanti Pokemon vivono in questa foresta...",
                "Perché gli alberi sono così alti qui?",
                "Cosa c'è oltre questi alberi?",
                "Chi ha creato questo sentiero?"
            ),
            "ocean" to listOf(
                "Quanto è profondo l'oceano?",
                "Cosa c'è sotto le onde?",
                "Da dove viene tutta quest'acqua?",
                "I pesci dormono?"
            ),
            "mountain" to listOf(
                "Quanto è alta questa montagna?",
                "Cosa c'è in cima?",
                "Perché fa più freddo qui?",
                "Come si sono formate le montagne?"
            ),
            "desert" to listOf(
                "Perché qui non piove mai?",
                "Come fanno i Pokemon a vivere qui?",
                "La sabbia era roccia una volta?",
                "Quanto è grande questo deserto?"
            ),
            "cave" to listOf(
                "Cosa c'è nel buio più profondo?",
                "Chi ha scavato queste grotte?",
                "Perché fa così freddo qui dentro?",
                "Ci sono tesori nascosti?"
            )
        )
        
        // Matching is by substring, in map order, so "deep_ocean_shore" picks the ocean list. The
        // first key contained in the biome wins.
        return questions.entries.firstOrNull { biome.lowercase().contains(it.key) }
            ?.value?.random()
            ?.let { adaptToNature(it, nature) }
    }
    
    /**
     * Domande basate su meteo
     */
    private fun generateWeatherQuestion(weather: String, nature: String): String? {
        val questions = mapOf(
            "rain" to listOf(
                "Da dove viene la pioggia?",
                "Perché le nuvole piangono?",
                "Dove va l'acqua dopo?",
                "Quante gocce stanno cadendo?"
            ),
            "snow" to listOf(
                "Perché la neve è bianca?",
                "I fiocchi sono tutti diversi?",
                "Fa freddo anche alle nuvole?",
                "Dove va la neve quando si scioglie?"
            ),
            "thunder" to listOf(
                "Cosa causa i fulmini?",
                "Perché il tuono arriva dopo?",
                "I fulmini fanno male alle nuvole?",
                "Posso catturare un fulmine?"
            ),
            "clear" to listOf(
                "Perché il cielo è blu?",
                "Quanto è lontano il sole?",
                "Le nuvole dove sono andate?",
                "Cosa c'è oltre il cielo?"
            )
        )
        
        // Unlike biomes and events, weather needs an exact lowercase key: "Rain" matches, but
        // "raining" returns null.
        return questions[weather.lowercase()]?.random()
            ?.let { adaptToNature(it, nature) }
    }
    
    /**
     * Domande basate su orario
     */
    private fun generateTimeQuestion(timeOfDay: String, nature: String): String? {
        val questions = mapOf(
            "night" to listOf(
                "Perché le stelle brillano?",
                "La luna ci guarda?",
                "Dove va il sole di notte?",
                "I sogni sono reali?"
            ),
            "morning" to listOf(
                "Perché il sole sorge da quella parte?",
                "Gli uccelli cantano per svegliarci?",
                "Cosa succede mentre dormiamo?",
                "Perché l'alba è colorata?"
            ),
            "evening" to listOf(
                "Perché il tramonto è rosso?",
                "Dove vanno tutti quando fa buio?",
                "Le ombre crescono la sera?",
                "Cosa fanno le stelle di giorno?"
            )
        )
        
        // Exact-key lookup like weather, so only "night", "morning" or "evening" (any case) give a
        // question.
        return questions[timeOfDay.lowercase()]?.random()
            ?.let { adaptToNature(it, nature) }
    }
    
    /**
     * Domande basate su evento
     */
    private fun generateEventQuestion(event: String, nature: String): String? {
        val questions = mapOf(
            "battle" to listOf(
                "Perché combattiamo?",
                "Cosa rende alcuni Pokemon più forti?",
                "Le mosse da dove vengono?",
                "Possiamo diventare amici del nemico?"
            ),
            "evolution" to listOf(
                "Cosa succede quando evolvo?",
                "Ricorderò chi ero prima?",
                "Tutti possono evolvere?",
                "L'evoluzione fa male?"
            ),
            "capture" to listOf(
                "Com'è dentro una Pokeball?",
                "Perché i Pokemon vengono catturati?",
                "Posso uscire quando voglio?",
                "Il trainer mi voleva davvero?"
            )
        )
        
        // Substring match like biomes, so "wild_battle_start" selects the battle list.
        return questions.entries.firstOrNull { event.lowercase().contains(it.key) }
            ?.value?.random()
            ?.let { adaptToNature(it, nature) }
    }
    
    /**
     * Domande generali
     */
    private fun generateGeneralQuestion(nature: String): String {
        val questions = listOf(
            "Perché esistiamo?",
            "Cosa c'è oltre l'orizzonte?",
            "I Pokemon sognano?",
            "Perché alcuni giorni sono più belli?",
            "Cosa pensa di me il trainer?",
            "Ci sono altri mondi?",
            "Perché il tempo passa?",
            "Cosa significa essere forte?",
            "La felicità cos'è esattamente?",
            "Perché mi piacciono certe cose?",
            "Dove andiamo quando tutto finisce?",
            "I ricordi possono scomparire?",
            "Cosa mi rende unico?",
            "Perché ho questi poteri?",
            "Cosa farò domani?"
        )
        
        // This generator never returns null, which is why it serves as the else branch.
        return adaptToNature(questions.random(), nature)
    }
    
    /**
     * Adatta domanda alla natura
     */
    private fun adaptToNature(question: String, nature: String): String {
        // Prefixes the question by nature. For example, "timid" with "I Pokemon sognano?" gives
        // "M-mi chiedevo... I Pokemon sognano?". Unlisted natures return the text untouched.
        return when (nature.lowercase()) {
            "quirky" -> "Strano pensiero: $question"
            "bold" -> "Ehi! $question"
            "calm" -> "Mi domando... $question"
            "brave" -> "Devo sapere: $question"
            "jolly" -> "Ooh ooh! $question"
            "naive" -> "$question 🤔"
            "sassy" -> "Hmm, interessante... $question"
            "timid" -> "M-mi chiedevo... $question"
            else -> question
        }
    }
    
    /**
     * Sviluppa interesse per un topic
     */
    fun developInterest(pokemonId: String, topic: String, intensity: Float = 0.5f) {
        // Topics are matched without regard to case, so "Fire" and "fire" count as one interest,
        // and the first spelling is kept.
        val interests = developedInterests.getOrPut(pokemonId) { mutableListOf() }
        
        // Controlla se già esiste
        val existing = interests.find { it.topic.equals(topic, ignoreCase = true) }
        // A repeat adds a tenth of the given intensity. For example, an existing 0.5 explored
        // again with intensity 0.5 becomes 0.55, capped at 1.
        if (existing != null) {
            existing.timesExplored++
            existing.intensity = (existing.intensity + intensity * 0.1f).coerceAtMost(1f)
        } else {
            // Nuovo interesse
            if (interests.size < 20) {
                // Once 20 interests exist, new topics are ignored, but existing ones can still
                // grow.
                interests.add(Interest(topic = topic, intensity = intensity))
            }
        }
        
        // Aggiorna profilo
        val profile = curiosityProfiles[pokemonId]
        // Does not create a profile; interestDepth rises by 0.01 only for ids already known to
        // getProfile.
        if (profile != null) {
            profile.interestDepth = (profile.interestDepth + 0.01f).coerceAtMost(1f)
        }
    }
    
    /**
     * Genera commento su interesse
     */
    fun generateInterestComment(pokemonId: String, nature: String): String? {
        // Returns null both when the id has no interest list and when the list exists but is
        // empty.
        val interests = developedInterests[pokemonId] ?: return null
        if (interests.isEmpty()) return null
        
        val profile = getProfile(pokemonId, nature)
        // The chance is currentCuriosity × 0.3, e.g. 0.5 gives 0.15.
        if (Random.nextFloat() > profile.currentCuriosity * 0.3f) return null
        
        // Only interests above 0.4 intensity qualify. A discovery recorded with significance 0.4
        // or lower stays silent until repeats raise it.
        val interest = interests
            .filter { it.intensity > 0.4f }
            .randomOrNull() ?: return null
        
        return when (nature.lowercase()) {
            "calm" -> "Trovo ${interest.topic} affascinante..."
            "brave" -> "${interest.topic} è importante per diventare più forte!"
            "jolly" -> "${interest.topic}! Adoro parlarne!"
            "naive" -> "Mi piace tanto ${interest.topic}! Voglio saperne di più!"
            "sassy" -> "Ovviamente so tutto su ${interest.topic}."
            "timid" -> "M-mi interessa ${interest.topic}..."
            else -> "Sono interessato a ${interest.topic}."
        }
    }
    
    /**
     * Collega interessi correlati
     */
    fun linkInterests(pokemonId: String, topic1: String, topic2: String) {
        // Each side is updated only if that topic exists. If just one exists, the link is one-way.
        // relatedTopics is a set, so linking twice adds nothing.
        val interests = developedInterests[pokemonId] ?: return
        
        interests.find { it.topic.equals(topic1, ignoreCase = true) }?.relatedTopics?.add(topic2)
        interests.find { it.topic.equals(topic2, ignoreCase = true) }?.relatedTopics?.add(topic1)
    }
    
    /**
     * Nota un mistero
     */
    fun noticeMystery(pokemonId: String, description: String, context: String) {
        // Duplicates are judged by exact, case-sensitive description, so "Strange light" and
        // "strange light" are two mysteries.
        val mysteries = perceivedMysteries.getOrPut(pokemonId) { mutableListOf() }
        
        // Evita duplicati
        if (mysteries.any { it.description == description }) return
        
        // The starting curiosityLevel falls in [0.3, 0.8). It later becomes the significance of
        // the discovery when the mystery is solved.
        mysteries.add(Mystery(
            description = description,
            context = context,
            curiosityLevel = Random.nextFloat() * 0.5f + 0.3f
        ))
        
        // Aumenta curiosità
        val profile = curiosityProfiles[pokemonId]
        if (profile != null) {
            // Each new mystery adds 0.05 curiosity, but only for an id that already has a profile.
            profile.currentCuriosity = (profile.currentCuriosity + 0.05f).coerceAtMost(1f)
        }
        
        // Trimmed after the add, so at most 30 are kept and the oldest, solved or not, is dropped
        // first.
        if (mysteries.size > 30) mysteries.removeAt(0)
    }
    
    /**
     * Commento sui misteri
     */
    fun generateMysteryComment(pokemonId: String, nature: String): String? {
        val mysteries = perceivedMysteries[pokemonId] ?: return null
        
        // Solved mysteries are kept in the list for the report but never chosen for comments.
        val unsolved = mysteries.filter { !it.wasSolved }
        if (unsolved.isEmpty()) return null
        
        // A fixed 15% chance, not tied to the profile, applied only after confirming an unsolved
        // mystery exists.
        if (Random.nextFloat() > 0.15f) return null
        
        val mystery = unsolved.random()
        
        return when (nature.lowercase()) {
            "quirky" -> "Strano... ${mystery.description}. Molto strano..."
            "bold" -> "Devo risolvere il mistero di ${mystery.description}!"
            "calm" -> "Quel mistero su ${mystery.description} mi intriga..."
            "naive" -> "Mi chiedo ancora ${mystery.description}..."
            else -> "C'è qualcosa di misterioso riguardo ${mystery.description}..."
        }
    }
    
    /**
     * Risolve un mistero
     */
    fun solveMystery(pokemonId: String, mysteryDescription: String, solution: String) {
        val mysteries = perceivedMysteries[pokemonId] ?: return
        
        // Takes the first mystery whose description contains the query, ignoring case, whether
        // solved or not.
        val mystery = mysteries.find { 
            it.description.contains(mysteryDescription, ignoreCase = true) 
        }
        
        // If that first match is already solved, nothing happens, even when a later unsolved
        // mystery also matches.
        if (mystery != null && !mystery.wasSolved) {
            mystery.wasSolved = true
            
            // Registra scoperta
            recordDiscovery(pokemonId, mysteryDescription, solution, mystery.curiosityLevel)
            
            // Aggiorna profilo
            val profile = curiosityProfiles[pokemonId]
            if (profile != null) {
                // A solve adds 0.1 curiosity, twice a new mystery's boost, and counts a discovery.
                // The discovery is recorded with the query text as "what", so that text also
                // becomes the interest topic.
                profile.currentCuriosity = (profile.currentCuriosity + 0.1f).coerceAtMost(1f)
                profile.discoveries++
            }
        }
    }
    
    /**
     * Registra una scoperta
     */
    fun recordDiscovery(pokemonId: String, what: String, how: String, significance: Float) {
        // Appends the discovery before developing the interest. A new discovery topic with
        // significance s starts as an interest of intensity s, and a known one grows by s × 0.1.
        val discoveries = discoveryHistory.getOrPut(pokemonId) { mutableListOf() }
        
        discoveries.add(Discovery(
            what = what,
            how = how,
            significance = significance
        ))
        
        // Sviluppa interesse sulla scoperta
        developInterest(pokemonId, what, significance)
        
        // Keeps at most 50 discoveries, dropping the oldest first. The profile's discoveries
        // counter is not trimmed.
        if (discoveries.size > 50) discoveries.removeAt(0)
    }
    
    /**
     * Commento sulle scoperte
     */
    fun generateDiscoveryComment(pokemonId: String, nature: String): String? {
        val discoveries = discoveryHistory[pokemonId] ?: return null
        if (discoveries.isEmpty()) return null
        
        // A fixed 10% chance per call.
        if (Random.nextFloat() > 0.1f) return null
        
        // Chooses among the five newest discoveries only. The list is known to be non-empty here,
        // so the random pick always yields one.
        val recent = discoveries.takeLast(5).randomOrNull() ?: return null
        
        return when (nature.lowercase()) {
            "calm" -> "È interessante aver scoperto ${recent.what}."
            "brave" -> "La mia scoperta su ${recent.what} mi rende più forte!"
            "jolly" -> "Evviva! Ho scoperto ${recent.what}!"
            "naive" -> "Ho scoperto che ${recent.what}! Incredibile!"
            "sassy" -> "Naturalmente ho capito che ${recent.what}."
            else -> "Ho imparato qualcosa su ${recent.what}."
        }
    }
    
    /**
     * Chiedi al trainer
     */
    fun askTrainer(pokemonId: String, nature: String, trainerName: String): String? {
        val profile = getProfile(pokemonId, nature)
        
        // The chance is questionFrequency × 0.5, which is 0.15 with the default 0.3. Curiosity
        // does not affect it.
        if (Random.nextFloat() > profile.questionFrequency * 0.5f) return null
        
        // The trainer name is put into every line, so even the fallback list addresses the trainer
        // by name.
        val questions = when (nature.lowercase()) {
            "calm" -> listOf(
                "$trainerName, cosa pensi del futuro?",
                "$trainerName, qual è il tuo sogno?",
                "$trainerName, cosa ti rende felice?",
                "$trainerName, hai mai visto qualcosa di strano?"
            )
            "brave" -> listOf(
                "$trainerName, quando combattiamo?",
                "$trainerName, sono diventato più forte?",
                "$trainerName, mi alleni ancora?",
                "$trainerName, chi è il nostro prossimo avversario?"
            )
            "jolly" -> listOf(
                "$trainerName! Giochiamo?",
                "$trainerName, cosa facciamo di bello oggi?",
                "$trainerName, ti piaccio?",
                "$trainerName, andiamo ad esplorare?"
            )
            "naive" -> listOf(
                "$trainerName, perché il cielo è blu?",
                "$trainerName, cosa c'è oltre le montagne?",
                "$trainerName, i Pokemon sognano?",
                "$trainerName, mi vuoi bene?",
                "$trainerName, dove andiamo domani?"
            )
            "timid" -> listOf(
                "$trainerName... posso chiederti una cosa?",
                "$trainerName... stai bene?",
                "$trainerName... ti ho fatto arrabbiare?",
                "$trainerName... posso stare vicino a te?"
            )
            else -> listOf(
                "$trainerName, tutto bene?",
                "$trainerName, cosa ne pensi?",
                "$trainerName, dove andiamo?"
            )
        }
        
        // The lists are fixed and non-empty, so random() here always yields a question.
        val question = questions.random()
        
        // Registra
        recordQuestion(pokemonId, question, "trainer")
        // Unlike spontaneous questions, asking the trainer counts the question but does not raise
        // currentCuriosity.
        profile.totalQuestions++
        
        return question
    }
    
    /**
     * Registra una domanda
     */
    private fun recordQuestion(pokemonId: String, question: String, topic: String) {
        // All question sources go through here, so the pending list mixes context topics with
        // "trainer".
        val questions = pendingQuestions.getOrPut(pokemonId) { mutableListOf() }
        
        // Importance is random in [0.3, 0.8) and is not derived from the question or topic.
        questions.add(Question(
            question = question,
            topic = topic,
            importance = Random.nextFloat() * 0.5f + 0.3f
        ))
        
        // Keeps only the 20 newest questions. An unanswered one pushed out can no longer be
        // answered, and it no longer counts as pending in the report.
        if (questions.size > 20) questions.removeAt(0)
    }
    
    /**
     * Segna domanda come risposta
     */
    fun answerQuestion(pokemonId: String, questionContains: String, answer: String) {
        val questions = pendingQuestions[pokemonId] ?: return
        
        // Answers the oldest unanswered question containing the fragment, ignoring case. Already
        // answered questions are skipped, so the same fragment can answer repeats in turn.
        val question = questions.find { 
            !it.wasAnswered && it.question.contains(questionContains, ignoreCase = true) 
        }
        
        if (question != null) {
            question.wasAnswered = true
            question.answer = answer
            
            val profile = curiosityProfiles[pokemonId]
            // Each answer lowers curiosity by 0.05, but never below half the base. For example,
            // with base 0.9 and current 0.47, the result is 0.45, not 0.42. The first 20
            // characters of the answer are then passed on as a concept.
            if (profile != null) {
                profile.answeredQuestions++
                // Rispondere riduce leggermente la curiosità
                profile.currentCuriosity = (profile.currentCuriosity - 0.05f)
                    .coerceAtLeast(profile.baseCuriosity * 0.5f)
            }
            
            // Integra conoscenza
            IntelligenceEvolution.learnConcept(pokemonId, answer.take(20))
        }
    }
    
    /**
     * Aggiunge qualcosa che vuole sapere
     */
    fun wantToKnow(pokemonId: String, topic: String) {
        // The name resolves to the map property, not to this function. The set keeps insertion
        // order, so first() is the oldest topic.
        val wants = wantToKnow.getOrPut(pokemonId) { mutableSetOf() }
        wants.add(topic)
        // Re-adding a known topic leaves size and order unchanged. Only a genuinely new 31st topic
        // evicts the oldest one.
        if (wants.size > 30) {
            wants.remove(wants.first())
        }
    }
    
    /**
     * Commento su cosa vuole sapere
     */
    fun generateWantToKnowComment(pokemonId: String, nature: String): String? {
        val wants = wantToKnow[pokemonId] ?: return null
        if (wants.isEmpty()) return null
        
        // A fixed 10% chance, checked only after a non-empty set is found.
        if (Random.nextFloat() > 0.1f) return null
        
        val topic = wants.random()
        
        return when (nature.lowercase()) {
            "calm" -> "Dovrei approfondire $topic..."
            "brave" -> "Devo capire $topic per diventare più forte!"
            "jolly" -> "$topic! Voglio scoprirlo!"
            "naive" -> "Voglio sapere di più su $topic!"
            else -> "Mi piacerebbe sapere di più su $topic."
        }
    }
    
    /**
     * Esca curiosità a nuovi stimoli
     */
    fun stimulateCuriosity(pokemonId: String, nature: String, novelty: String): String? {
        // Curiosity rises before the reaction roll, so even silent calls add noveltyAttraction ×
        // 0.1, which is 0.06 by default.
        val profile = getProfile(pokemonId, nature)
        
        // Aumenta curiosità
        profile.currentCuriosity = (profile.currentCuriosity + profile.noveltyAttraction * 0.1f).coerceAtMost(1f)
        
        // Probabilità di reazione
        if (Random.nextFloat() > profile.noveltyAttraction) return null
        
        // Aggiungi a cosa vuole sapere
        wantToKnow(pokemonId, novelty)
        
        // Reached with probability noveltyAttraction, 60% by default. Only in that case is the
        // novelty added to the want-to-know set.
        return when (nature.lowercase()) {
            "bold" -> "$novelty? Devo investigare!"
            "calm" -> "Interessante... $novelty merita attenzione."
            "jolly" -> "WOW! $novelty! Che bello!"
            "naive" -> "Ooh! Cos'è $novelty? Non l'ho mai visto!"
            "sassy" -> "$novelty, eh? Vediamo se è degno del mio interesse."
            "timid" -> "C-cos'è $novelty? È... sicuro?"
            else -> "$novelty... curioso."
        }
    }
    
    /**
     * Ottieni report curiosità
     */
    fun getCuriosityReport(pokemonId: String, nature: String): String {
        // Uses getProfile, so asking for a report on an unknown id creates its profile from the
        // given nature.
        val profile = getProfile(pokemonId, nature)
        val interests = developedInterests[pokemonId]
        val mysteries = perceivedMysteries[pokemonId]
        val discoveries = discoveryHistory[pokemonId]
        val questions = pendingQuestions[pokemonId]
        
        return buildString {
            appendLine("═══════════════════════════════════════")
            appendLine("   CURIOSITY ENGINE - $pokemonId")
            appendLine("═══════════════════════════════════════")
            appendLine()
            appendLine("🔍 CURIOSITY LEVELS")
            // toInt truncates, so a value of 0.555 shows as 55%, not 56%.
            appendLine("   Base Curiosity: ${(profile.baseCuriosity * 100).toInt()}%")
            appendLine("   Current Curiosity: ${(profile.currentCuriosity * 100).toInt()}%")
            appendLine("   Exploration Drive: ${(profile.explorationDrive * 100).toInt()}%")
            appendLine("   Novelty Attraction: ${(profile.noveltyAttraction * 100).toInt()}%")
            appendLine()
            appendLine("❓ QUESTIONS")
            appendLine("   Total Asked: ${profile.totalQuestions}")
            appendLine("   Answered: ${profile.answeredQuestions}")
            // Counts only the retained questions not yet answered, so it can differ from Total
            // Asked minus Answered once the cap drops entries.
            appendLine("   Pending: ${questions?.count { !it.wasAnswered } ?: 0}")
            appendLine()
            appendLine("⭐ INTERESTS")
            // Lists the first five interests in insertion order, not the most intense. With none,
            // the heading stands alone.
            interests?.take(5)?.forEach { interest ->
                appendLine("   - ${interest.topic}: ${(interest.intensity * 100).toInt()}%")
            }
            appendLine()
            // Solved mysteries remain in the total, but trimmed ones are no longer counted.
            appendLine("🔮 MYSTERIES: ${mysteries?.size ?: 0} (${mysteries?.count { !it.wasSolved } ?: 0} unsolved)")
            appendLine("💡 DISCOVERIES: ${discoveries?.size ?: 0}")
            appendLine("═══════════════════════════════════════")
        }
    }
    
    /**
     * Reset
     */
    fun reset(pokemonId: String) {
        // Clears every map for the id. The next call that uses getProfile recreates the profile
        // from whatever nature it is given.
        curiosityProfiles.remove(pokemonId)
        pendingQuestions.remove(pokemonId)
        developedInterests.remove(pokemonId)
        this.wantToKnow.remove(pokemonId)
        perceivedMysteries.remove(pokemonId)
        discoveryHistory.remove(pokemonId)
    }
}
