/*
 * Keeps a per-species cache of external knowledge records and uses it to rewrite a Pokemon
 * character's Italian chat replies. preloadPokemonData starts an asynchronous fetch and stores any
 * non-null result under the lowercased name. enhanceResponse later reads that cache and, when a
 * record exists, picks one reply generator by testing the lowercased player message against
 * keyword lists in a fixed priority order. Until a fetch has completed with data, the base reply
 * passes through unchanged. Two further entry points block for a bounded time on external AI and
 * Wikipedia lookups and return null on timeout or error.
 */
package com.bralerex.crzbrain.ai.external

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Sistema di risposta arricchito con conoscenza esterna
 */
object KnowledgeEnhancedResponder {
    
    // Cache per dati Pokemon caricati
    private val loadedPokemonData = ConcurrentHashMap<String, ExternalKnowledgeSystem.PokemonExternalData>()
    
    // Pending requests
    private val pendingLoads = ConcurrentHashMap<String, Boolean>()
    
    /**
     * Precarica dati esterni per un Pokemon
     */
    fun preloadPokemonData(speciesName: String) {
        // Lowercasing makes cache keys case-insensitive; getPokemonData and enhanceResponse
        // lowercase the same way, so "Pikachu" and "pikachu" share one entry.
        val normalizedName = speciesName.lowercase()
        
        // Skips the fetch when data is already cached or a request for this name is in flight, so
        // repeated calls during a pending load start no new request.
        if (!loadedPokemonData.containsKey(normalizedName) && !pendingLoads.containsKey(normalizedName)) {
            // The pending mark is set before the fetch starts, so calls made while the request
            // runs see it.
            pendingLoads[normalizedName] = true
            
            // The fetch gets the name as passed, while the cache and pending maps use the
            // lowercased key.
            ExternalKnowledgeSystem.fetchPokemonData(speciesName).thenAccept { data ->
                pendingLoads.remove(normalizedName)
                // A null result caches nothing, and because the pending mark was already removed,
                // a later preload call will try the fetch again.
                if (data != null) {
                    loadedPokemonData[normalizedName] = data
                    println("Loaded external data for $normalizedName")
                }
            }
        }
    }
    
    /**
     * Ottiene dati esterni per un Pokemon
     */
    fun getPokemonData(speciesName: String): ExternalKnowledgeSystem.PokemonExternalData? {
        // Returns null until a preload for this species has completed with data.
        return loadedPokemonData[speciesName.lowercase()]
    }
    
    /**
     * Genera una risposta arricchita dalla conoscenza esterna
     */
    fun enhanceResponse(
        speciesName: String,
        playerMessage: String,
        baseResponse: String,
        pokemonId: String,
        trainerId: String
    ): String {
        // Without cached data, the base reply is returned without running any keyword check.
        val data = loadedPokemonData[speciesName.lowercase()] ?: return baseResponse
        // The branches below are tried in order, and the first match wins: "raccontami di te" hits
        // the self branch before the fact list's "raccontami", and "dimmi qualcosa" hits the fact
        // branch before the generic "dimmi".
        val lowerMessage = playerMessage.lowercase()
        
        // Determina quale tipo di informazione inserire
        return when {
            // Chi sei / presentati
            isAskingAboutSelf(lowerMessage) -> {
                generateSelfKnowledgeResponse(data)
            }
            
            // Abilità / poteri
            isAskingAboutAbilities(lowerMessage) -> {
                generateAbilityResponse(data)
            }
            
            // Evoluzione
            isAskingAboutEvolution(lowerMessage) -> {
                generateEvolutionResponse(data)
            }
            
            // Origine / habitat
            isAskingAboutOrigin(lowerMessage) -> {
                generateHabitatResponse(data)
            }
            
            // Curiosità / fatti
            isAskingForFact(lowerMessage) -> {
                generateFunFactResponse(data)
            }
            
            // Domande generiche sulla conoscenza
            containsKnowledgeKeywords(lowerMessage) -> {
                enhanceWithKnowledge(baseResponse, data, lowerMessage)
            }
            
            // Altrimenti, potrebbe aggiungere una curiosità casuale
            Random.nextFloat() < 0.15f -> {
                // The random draw happens only when no keyword matched, so about 15% of such
                // messages get a fact appended.
                addRandomFact(baseResponse, data)
            }
            
            // Nessuna modifica
            else -> baseResponse
        }
    }
    
    private fun isAskingAboutSelf(message: String): Boolean {
        val keywords = listOf("chi sei", "cosa sei", "che pokemon sei", "parlami di te", 
            "raccontami di te", "descrivi", "presentati", "che tipo di pokemon")
        // Matching is by substring of the already-lowercased message, so a keyword also fires
        // inside a longer word; the other detectors work the same way.
        return keywords.any { message.contains(it) }
    }
    
    private fun isAskingAboutAbilities(message: String): Boolean {
        val keywords = listOf("abilità", "ability", "potere", "poteri", "cosa sai fare",
            "capacità", "talento", "talenti", "dono", "doni")
        return keywords.any { message.contains(it) }
    }
    
    private fun isAskingAboutEvolution(message: String): Boolean {
        val keywords = listOf("evoluzione", "evolvere", "evolvi", "evoluto", "evolverò",
            "forma", "trasforma", "cambi", "cresci")
        return keywords.any { message.contains(it) }
    }
    
    private fun isAskingAboutOrigin(message: String): Boolean {
        val keywords = listOf("dove vivi", "habitat", "origine", "dove vengono", 
            "dove nascono", "provenienza", "casa", "nido", "tana", "dove trovo")
        return keywords.any { message.contains(it) }
    }
    
    private fun isAskingForFact(message: String): Boolean {
        val keywords = listOf("curiosità", "fatto", "sapevi", "interessante", 
            "dimmi qualcosa", "raccontami", "storia", "aneddoto", "segreto", "speciale")
        return keywords.any { message.contains(it) }
    }
    
    /**
     * Unlike the earlier branches, a match here keeps baseResponse and may only append to it.
     */
    private fun containsKnowledgeKeywords(message: String): Boolean {
        val keywords = listOf("perché", "come mai", "spiegami", "cosa significa",
            "dimmi", "sai", "conosci", "hai mai")
        return keywords.any { message.contains(it) }
    }
    
    // GENERATORI DI RISPOSTE
    
    private fun generateSelfKnowledgeResponse(data: ExternalKnowledgeSystem.PokemonExternalData): String {
        val responses = mutableListOf<String>()
        
        // Intro
        val intro = when {
            // Legendary is checked first, so a record flagged both legendary and mythical gets the
            // legendary intro.
            data.isLegendary -> "Sono ${data.name.replaceFirstChar { it.uppercase() }}, un Pokemon leggendario!"
            data.isMythical -> "Sono ${data.name.replaceFirstChar { it.uppercase() }}, avvolto nel mistero..."
            else -> "Sono ${data.name.replaceFirstChar { it.uppercase() }}, ${data.genera.lowercase()}!"
        }
        // The intro is always present; flavor text and habitat sentences are added only when
        // available, then all are joined with single spaces.
        responses.add(intro)
        
        // Flavor text
        if (data.flavorText.isNotEmpty()) {
            responses.add(data.flavorText)
        }
        
        // Habitat
        data.habitat?.let { habitat ->
            val habitatIt = translateHabitat(habitat)
            responses.add("Mi puoi trovare $habitatIt in natura.")
        }
        
        return responses.joinToString(" ")
    }
    
    private fun generateAbilityResponse(data: ExternalKnowledgeSystem.PokemonExternalData): String {
        if (data.abilities.isEmpty()) {
            return "Ho delle abilità speciali, ma preferisco mostrarle in battaglia!"
        }
        
        // Uses at most three abilities; hyphens become spaces and the first letter is uppercased,
        // e.g. "solar-power" becomes "Solar power".
        val abilitiesText = data.abilities.take(3).joinToString(", ") { 
            it.replace("-", " ").replaceFirstChar { c -> c.uppercase() }
        }
        
        val responses = listOf(
            "Le mie abilità sono: $abilitiesText! Sono molto utili in battaglia.",
            "Possiedo $abilitiesText come abilità. Ognuna mi aiuta in modo diverso!",
            "Ho $abilitiesText! Sono parte di ciò che mi rende unico.",
            "Le mie capacità speciali includono $abilitiesText. Piuttosto figo, no?"
        )
        
        // One of the four templates is picked at random on each call, so repeated questions can
        // get different wording.
        return responses.random()
    }
    
    private fun generateEvolutionResponse(data: ExternalKnowledgeSystem.PokemonExternalData): String {
        val responses = mutableListOf<String>()
        
        // Da chi evolvo
        data.evolvesFrom?.let { from ->
            responses.add("Mi sono evoluto da ${from.replaceFirstChar { it.uppercase() }}! È stata un'esperienza incredibile.")
        }
        
        // A cosa posso evolvermi
        if (data.evolvesTo.isNotEmpty()) {
            // A single target gets a singular sentence; several are joined with " o ", e.g.
            // ["vaporeon", "jolteon"] gives "Vaporeon o Jolteon".
            if (data.evolvesTo.size == 1) {
                responses.add("Un giorno potrei evolvermi in ${data.evolvesTo[0].replaceFirstChar { it.uppercase() }}! Non vedo l'ora!")
            } else {
                val evos = data.evolvesTo.joinToString(" o ") { it.replaceFirstChar { c -> c.uppercase() } }
                responses.add("Ho diverse possibili evoluzioni: $evos. Chissà cosa diventerò!")
            }
        }
        
        // Reached only when the record has neither evolvesFrom nor any evolvesTo entry.
        if (responses.isEmpty()) {
            responses.add("Non ho evoluzioni, ma sono perfetto così come sono!")
        }
        
        return responses.joinToString(" ")
    }
    
    private fun generateHabitatResponse(data: ExternalKnowledgeSystem.PokemonExternalData): String {
        // A null habitat skips the templates and returns the generic fallback sentence.
        data.habitat?.let { habitat ->
            val habitatIt = translateHabitat(habitat)
            // The last template inserts data.name as stored, without the capitalization used
            // elsewhere.
            val descriptions = listOf(
                "In natura vivo $habitatIt. È il mio ambiente naturale!",
                "La mia casa naturale è $habitatIt. Mi sento a mio agio lì.",
                "Se mi cerchi, mi troverai $habitatIt! È dove i miei simili vivono.",
                "Vengo da $habitatIt. È un posto speciale per noi ${data.name}."
            )
            return descriptions.random()
        }
        return "Non ho un habitat specifico, mi adatto a molti ambienti!"
    }
    
    private fun generateFunFactResponse(data: ExternalKnowledgeSystem.PokemonExternalData): String {
        // Stored fun facts take priority; derived facts are built only when that list is empty.
        if (data.funFacts.isNotEmpty()) {
            return data.funFacts.random()
        }
        
        // Genera fatti basati su altri dati
        val facts = mutableListOf<String>()
        
        // A captureRate below 45 adds a rarity fact that prints the raw value followed by a
        // percent sign, e.g. 3 gives "Solo il 3%".
        if (data.captureRate < 45) {
            facts.add("Sapevi che sono molto raro? Solo il ${data.captureRate}% degli allenatori riesce a catturarmi al primo tentativo!")
        }
        
        if (data.baseHappiness > 100) {
            facts.add("Sono naturalmente un Pokemon molto felice! La mia felicità base è ${data.baseHappiness}.")
        }
        
        // The color fact is added unconditionally, so the random pick below always has at least
        // one candidate.
        facts.add("Il mio colore principale è ${translateColor(data.color)}. Ci avevi fatto caso?")
        
        return if (facts.isNotEmpty()) facts.random() else "Ho tante curiosità da condividere, chiedimi qualcos'altro!"
    }
    
    private fun enhanceWithKnowledge(
        baseResponse: String,
        data: ExternalKnowledgeSystem.PokemonExternalData,
        message: String
    ): String {
        val extras = mutableListOf<String>()
        
        // Aggiungi info se rilevante
        if (message.contains("forte") || message.contains("potente")) {
            // The strength remark is added only for legendary or mythical records, with
            // "leggendario" taking precedence when both flags are set.
            if (data.isLegendary || data.isMythical) {
                extras.add("Dopotutto, sono un Pokemon ${if (data.isLegendary) "leggendario" else "misterioso"}!")
            }
        }
        
        // Compliments add a color remark regardless of the legendary or mythical flags.
        if (message.contains("bello") || message.contains("carino")) {
            extras.add("Grazie! Il mio colore ${translateColor(data.color)} piace a molti!")
        }
        
        // When both compliment and strength remarks apply, only one chosen at random is appended
        // after a space.
        return if (extras.isNotEmpty()) {
            "$baseResponse ${extras.random()}"
        } else baseResponse
    }
    
    private fun addRandomFact(
        baseResponse: String,
        data: ExternalKnowledgeSystem.PokemonExternalData
    ): String {
        val additions = mutableListOf<String>()
        
        // Usa flavor text o fun facts
        if (data.flavorText.isNotEmpty() && data.flavorText.length < 100) {
            additions.add("A proposito, lo sapevi? ${data.flavorText}")
        }
        
        additions.addAll(data.funFacts)
        
        // With no flavor text under the limit and no fun facts, the base reply comes back
        // unchanged.
        return if (additions.isNotEmpty()) {
            "$baseResponse ${additions.random()}"
        } else baseResponse
    }
    
    private fun translateHabitat(habitat: String): String {
        // Known habitat ids map to Italian phrases that include their preposition; any other id
        // passes through as "in <id>", e.g. "tundra" gives "in tundra".
        return when (habitat) {
            "forest" -> "nelle foreste"
            "grassland" -> "nelle praterie"
            "mountain" -> "sulle montagne"
            "sea" -> "nel mare"
            "cave" -> "nelle grotte"
            "rare" -> "in luoghi molto rari"
            "urban" -> "nelle città"
            "rough-terrain" -> "in terreni impervi"
            "waters-edge" -> "vicino all'acqua"
            else -> "in $habitat"
        }
    }
    
    private fun translateColor(color: String): String {
        // Unrecognized color ids are returned untranslated.
        return when (color) {
            "red" -> "rosso"
            "blue" -> "blu"
            "yellow" -> "giallo"
            "green" -> "verde"
            "black" -> "nero"
            "white" -> "bianco"
            "brown" -> "marrone"
            "purple" -> "viola"
            "gray" -> "grigio"
            "pink" -> "rosa"
            else -> color
        }
    }
    
    /**
     * Genera una risposta usando AI esterna
     */
    fun generateWithExternalAI(
        speciesName: String,
        playerMessage: String,
        nature: String,
        context: String
    ): String? {
        // Returns null immediately when external AI use is switched off, so callers must handle
        // null either way.
        if (!ExternalKnowledgeSystem.useExternalAI) return null
        
        // trimIndent strips the shared indentation so both prompt lines start flush at column
        // zero.
        val personality = """
            Sono un $speciesName con natura $nature.
            Contesto: $context
        """.trimIndent()
        
        val future = ExternalKnowledgeSystem.askExternalAI(playerMessage, personality, 150)
        
        return try {
            // Blocks the calling thread for up to 5 seconds; a timeout, interruption or failed
            // request all yield null, just like the disabled case.
            future.get(5, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Cerca informazioni su un argomento su Wikipedia
     */
    fun searchForTopic(topic: String): String? {
        // Requests the Italian-language Wikipedia through the "it" language code.
        val future = ExternalKnowledgeSystem.searchWikipedia(topic, "it")
        return try {
            // Blocks for up to 3 seconds; a non-null result is cut to its first 300 characters,
            // and a null result stays null.
            val result = future.get(3, TimeUnit.SECONDS)
            result?.take(300) // Limita la lunghezza
        } catch (e: Exception) {
            null
        }
    }
}
