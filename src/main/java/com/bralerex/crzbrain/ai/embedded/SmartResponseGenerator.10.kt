package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.mood.Mood
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

// Members used here but declared elsewhere in the object:
// private fun getTransitions(): List<String>
// private fun getWeatherTypeReactions(): Map<String, Map<String, List<String>>>
// private fun getBiomeTypeReactions(): Map<String, Map<String, String>>
// private fun getHealthReactions(): Map<String, List<String>>
// private fun getFriendshipReactions(): Map<String, List<String>>
// private fun getTrainerHungerReactions(): List<String>
// private fun getTrainerDangerReactions(): List<String>
// private fun getNatureInteractions(): Map<String, Map<String, String>>
// fun getEmotionalInterjections(): Map<String, List<String>>
object SmartResponseGenerator {

    // Ultimo evento per Pokémon, usato per le risposte concatenate
    private val lastEventByPokemon = ConcurrentHashMap<String, String>()

    /**
     * Only blank parts are removed; the event, context and message are accepted but not consulted.
     */
    private fun filterContextuallyAppropriate(
        parts: MutableList<String>,
        event: EventType,
        context: ResponseContext,
        playerMessage: String
    ) {
        // Rimuove le parti vuote
        parts.removeAll { it.isBlank() }
    }

    fun generateSmartResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        types: List<String>,
        event: EventType,
        context: ResponseContext,
        recentMemory: String? = null,
        pokemonId: String? = null,
        enemyTypes: List<String>? = null
    ): String {
        // Without a pokemonId the display name keys the chain memory, so two Pokémon sharing a
        // name share one previous-event entry.
        val responseId = pokemonId ?: pokemonName
        val parts = mutableListOf<String>()

        if (pokemonId != null) {
            PersonalityEngine.generatePersonalityResponse(
                pokemonId = pokemonId,
                pokemonName = pokemonName,
                nature = nature,
                event = event,
                context = context
            )?.let { parts.add(it.replace("{trainer}", context.trainerName)) }
        }

        // The event stored for this id on the previous call is read before the current one
        // overwrites it at the end of this method, so chaining always compares against the last
        // completed response.
        lastEventByPokemon[responseId]?.let { previousEvent ->
            ContextualIntelligence.generateChainedResponse(
                previousEvent = previousEvent,
                currentEvent = event.name.lowercase(),
                nature = nature,
                trainerName = context.trainerName
            )?.let { parts.add(it) }
        }

        // Matchup analysis needs a non-empty enemy type list and only runs at battle start.
        if (event == EventType.BATTLE_START && enemyTypes != null && enemyTypes.isNotEmpty()) {
            ContextualIntelligence.analyzeMatchup(types, enemyTypes, nature, pokemonName)
                ?.let { parts.add(it) }
        }

        // The time-based line is offered 25% of the time and the intuition line 20% of the time,
        // which keeps these layers from appearing in every reply.
        ContextualIntelligence.getTimeBasedResponse(nature, context.timeOfDay)?.let {
            if (Random.nextFloat() < 0.25f) parts.add(it)
        }

        ContextualIntelligence.generateIntuition(nature, context, types)?.let {
            if (Random.nextFloat() < 0.2f) parts.add(it)
        }

        // Usa il sistema di risposte emotive complesse
        if (pokemonId != null) {
            val complexResponse = PersonalityEngine.generateComplexEmotionalResponse(
                pokemonId = pokemonId,
                nature = nature,
                currentMood = context.mood,
                healthPercent = when(context.healthStatus) { "high" -> 75; "medium" -> 50; "low" -> 25; "critical" -> 10; else -> 100 },
                friendship = when(context.friendshipLevel) { "max" -> 255; "high" -> 180; "medium" -> 100; "low" -> 50; else -> 0 },
                timeOfDay = context.timeOfDay,
                weather = context.weather
            )
            complexResponse?.let { parts.add(it.replace("{trainer}", context.trainerName)) }
        }

        // Risposta principale (solo se non ci sono altre parti)
        if (parts.isEmpty()) {
            val baseResponse = EmbeddedAIProvider.generateResponse(
                pokemonName = pokemonName,
                speciesName = speciesName,
                nature = nature,
                event = event,
                context = context,
                pokemonId = responseId
            )
            parts.add(baseResponse)
        }

        // Reazione ambientale basata su tipo (occasionale)
        if (Random.nextFloat() < 0.25f) {
            val envReaction = getEnvironmentalReaction(types, context)
            if (envReaction != null) parts.add(envReaction)
        }

        // Reazione salute
        if (context.healthStatus == "critical" || context.healthStatus == "low") {
            if (Random.nextFloat() < 0.7f) {
                // Only "low" and "critical" reach this lookup. A missing map entry skips the
                // reaction quietly instead of failing.
                val healthReactions = getHealthReactions()[context.healthStatus]
                if (healthReactions != null) {
                    val reaction = healthReactions.random()
                        .replace("{trainer}", context.trainerName)
                    parts.add(reaction)
                }
            }
        }

        // Memoria recente (se disponibile)
        if (recentMemory != null && Random.nextFloat() < 0.4f) {
            val memoryPhrases = Lang.tList(
                listOf(
                    "Mi ricordo quando $recentMemory...",
                    "Come quella volta che $recentMemory...",
                    "Questo mi ricorda quando $recentMemory...",
                    "Non dimentico quando $recentMemory..."
                ),
                listOf(
                    "I remember when $recentMemory...",
                    "Like that time when $recentMemory...",
                    "This reminds me of when $recentMemory...",
                    "I'll never forget when $recentMemory..."
                )
            )
            parts.add(memoryPhrases.random())
        }

        // Reazione amicizia (occasionale)
        if (context.friendshipLevel in listOf("max", "none") && Random.nextFloat() < 0.2f) {
            val friendReactions = getFriendshipReactions()[context.friendshipLevel]
            if (friendReactions != null) {
                val reaction = friendReactions.random()
                    .replace("{trainer}", context.trainerName)
                parts.add(reaction)
            }
        }

        // Memorizza evento corrente
        lastEventByPokemon[responseId] = event.name.lowercase()

        // Assembla la risposta finale naturale
        return if (parts.size > 1) {
            // Only parts[0], parts[1] and parts[2] are joined; parts beyond the third are
            // collected but dropped. Each join gets a random transition phrase 40% of the time,
            // otherwise a single space.
            val finalText = StringBuilder(parts[0])
            for (i in 1 until parts.size.coerceAtMost(3)) {
                if (Random.nextFloat() < 0.4f) {
                    finalText.append(" ${getTransitions().random()} ")
                } else {
                    finalText.append(" ")
                }
                finalText.append(parts[i])
            }
            finalText.toString()
        } else {
            // With zero parts this falls back to "...", so callers never receive an empty string
            // from this method.
            parts.firstOrNull() ?: "..."
        }
    }

    private fun getEnvironmentalReaction(types: List<String>, context: ResponseContext): String? {
        // Cerca per tipo + meteo
        for (type in types) {
            // Weather reactions take priority over biome reactions. The first type in list order
            // that has an entry for the current weather returns immediately.
            getWeatherTypeReactions()[type.lowercase()]?.get(context.weather)?.let {
                return it.random()
            }
        }

        // Cerca per tipo + bioma
        for (type in types) {
            getBiomeTypeReactions()[type.lowercase()]?.let { biomeReactions ->
                for ((biome, reaction) in biomeReactions) {
                    // This is a substring match on the lowercased biome, so a key matches any
                    // biome id that contains it. Map iteration order decides which reaction wins
                    // when several keys match.
                    if (context.biome.lowercase().contains(biome)) {
                        return reaction
                    }
                }
            }
        }

        // Returns null when no type has a weather or biome reaction, and the caller then adds
        // nothing.
        return null
    }

    fun generatePokemonInteraction(
        pokemon1Name: String,
        pokemon1Nature: String,
        pokemon2Name: String,
        pokemon2Nature: String
    ): String? {
        val n1 = pokemon1Nature.lowercase()
        val n2 = pokemon2Nature.lowercase()

        // Cerca interazione specifica per natura
        getNatureInteractions()[n1]?.get(n2)?.let {
            return it.replace("{partner}", pokemon2Name)
        }

        // Interazione generica
        return generateGenericInteraction(pokemon1Name, n1, pokemon2Name, n2)
    }

    private fun generateGenericInteraction(name1: String, nature1: String, name2: String, nature2: String): String {
        val interactions = Lang.tList(
            listOf(
                "Ehi $name2, tutto bene?",
                "$name2, che ne pensi?",
                "Guarda $name2, che situazione!",
                "$name2! Sei pronto?",
                "Che dici, $name2?"
            ),
            listOf(
                "Hey $name2, you alright?",
                "$name2, what do you think?",
                "Look $name2, what a situation!",
                "$name2! Are you ready?",
                "What do you say, $name2?"
            )
        )

        // Only the second name appears in the generic lines; the natures and the first name do not
        // change the choice.
        return interactions.random()
    }

    /**
     * Applica stato emotivo più pronunciato alla risposta
     */
    fun applyEmotionalState(
        text: String,
        mood: Mood?,
        healthStatus: String
    ): String {
        var result = text

        // Nelle situazioni critiche il testo diventa affannato
        if (healthStatus == "critical") {
            // Lowercasing and turning "!" into "..." runs before the prefix is added, so the
            // gasping marker keeps its own casing.
            result = result.lowercase().replace("!", "...")
            // Aggiungi prefissi di affanno
            result = "${Lang.t("*affanno*", "*gasping*")} $result"
        }

        // In base al mood, variazioni della risposta
        mood?.let { m ->
            val moodStr = when (m) {
                Mood.HAPPY,
                Mood.EXCITED,
                Mood.PLAYFUL -> "happy"
                Mood.SAD,
                Mood.LONELY -> "sad"
                Mood.ANGRY,
                Mood.JEALOUS,
                Mood.AGGRESSIVE -> "angry"
                Mood.SCARED -> "scared"
                Mood.TIRED -> "tired"
                else -> null
            }

            // Moods with no mapping produce no interjection. Mapped moods get a random one
            // prepended 25% of the time.
            moodStr?.let {
                if (Random.nextFloat() < 0.25f) {
                    getEmotionalInterjections()[it]?.let { interjections ->
                        result = "${interjections.random()} $result"
                    }
                }
            }
        }

        return result
    }

    // ==================== PREOCCUPAZIONI POKÉMON ====================

    /**
     * Genera preoccupazione Pokémon se il trainer sembra in difficoltà
     * (salute o fame bassa). Solo con affetto almeno 100 e con
     * probabilità limitata, per non essere invadente.
     */
    fun generateTrainerConcern(
        trainerHealth: Float,
        trainerHunger: Int,
        trainerName: String,
        pokemonFriendship: Int
    ): String? {
        // Solo se l'affetto è almeno 100
        if (pokemonFriendship < 100) return null

        // The danger check comes first, so a trainer who is both hurt and hungry gets the health
        // remark 60% of the time. The hunger check then runs only when that roll fails.
        if (trainerHealth < 8f && Random.nextFloat() < 0.6f) { // Salute molto bassa
            return getTrainerDangerReactions().random().replace("{trainer}", trainerName)
        }
        if (trainerHunger < 6 && Random.nextFloat() < 0.4f) { // Fame alta
            return getTrainerHungerReactions().random().replace("{trainer}", trainerName)
        }
        return null
    }

    // ==================== INTEGRAZIONE CON SISTEMI AVANZATI ====================

    /**
     * Registra un'esperienza condivisa tra due Pokémon
     */
    fun recordSharedExperience(
        pokemonId: String,
        pokemonName: String,
        otherId: String,
        otherName: String,
        experienceType: PokemonBondSystem.ExperienceType,
        description: String
    ) {
        PokemonBondSystem.recordSharedExperience(
            pokemon1Id = pokemonId,
            pokemon1Name = pokemonName,
            pokemon2Id = otherId,
            pokemon2Name = otherName,
            experienceType = experienceType,
            description = description
        )
    }

    /**
     * Registra un momento memorabile col trainer
     */
    fun recordMomentWithTrainer(
        pokemonId: String,
        trainerId: String,
        description: String,
        emotion: String,
        location: String? = null,
        significance: Float = 0.5f
    ) {
        CallbackSystem.recordSharedMoment(
            pokemonId = pokemonId,
            trainerId = trainerId,
            description = description,
            emotion = emotion,
            location = location,
            significance = significance
        )
    }

    /**
     * Ottieni il contesto completo per un prompt
     */
    fun getFullContextForPrompt(
        pokemonId: String,
        pokemonName: String,
        trainerId: String,
        currentSituation: String
    ): String {
        val sb = StringBuilder()

        // Contesto conversazione
        sb.append(ConversationFlowSystem.getContextForPrompt(pokemonId, trainerId))

        // Contesto legame
        sb.append(PokemonBondSystem.getBondContextForPrompt(pokemonId, pokemonName))

        // Contesto memoria
        sb.append(ContextualMemoryBridge.getMemoryPromptContext(
            pokemonId, pokemonName, currentSituation
        ))

        // Stato emotivo
        val emotionalState = EmotionalMomentum.getState(pokemonId, "calm")
        // Intensity is shown as a whole percentage, so 0.456 becomes 45% because toInt truncates.
        sb.appendLine("STATO EMOTIVO: ${emotionalState.dominantMood.name.lowercase()} " +
                "(intensità: ${(emotionalState.intensity * 100).toInt()}%)")

        return sb.toString()
    }

    /**
     * Salva tutti i sistemi
     */
    fun saveAllSystems() {
        EmotionalMomentum.saveAll()
        CallbackSystem.saveAll()
        PokemonBondSystem.saveAll()
        AdvancedPersonalitySystem.saveAllData()
    }

    /**
     * Pulisci dati vecchi
     */
    fun cleanupOldData() {
        ConversationFlowSystem.cleanupOldConversations()
        PlayerIntentionDetector.cleanupOldHistory()
        CallbackSystem.cleanupOldData()
        PokemonBondSystem.applyBondDecay()
    }
}
