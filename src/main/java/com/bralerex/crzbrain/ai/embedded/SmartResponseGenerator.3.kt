package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.external.KnowledgeEnhancedResponder
import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.ai.learning.ExternalAILearning
import com.bralerex.crzbrain.ai.learning.LearningContextIntegration
import com.bralerex.crzbrain.ai.learning.ReinforcementLearning
import com.bralerex.crzbrain.mood.Mood

import java.time.LocalDate
import java.util.ArrayDeque

import kotlin.random.Random

/**
 * MAIN FACADE: Genera risposte intelligenti con la personalità del Pokemon.
 */
object SmartResponseGenerator {

    /**
     * Genera una risposta intelligente avanzata con personalità Pokemon.
     *
     * @param pokemonName Nome del Pokemon
     * @param speciesName Specie del Pokemon (Pikachu, Charizard, etc.)
     * @param nature Natura del Pokemon
     * @param types Tipi del Pokemon
     * @param event Evento che scatena la risposta
     * @param context Contesto MC (biome, weather, mood, etc.)
     * @param playerMessage Messaggio del player (può essere vuoto)
     * @return Risposta avanzata e contestuale
     */
    fun generateUltraSmartResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        types: List<String>,
        event: EventType,
        context: ResponseContext,
        pokemonId: String,
        level: Int,
        isShiny: Boolean,
        friendship: Int,
        currentHp: Int,
        maxHp: Int,
        playerMessage: String,
        trainerId: String,
        nearbyPokemon: List<Triple<String, String, String>>
    ): String {

        val parts = mutableListOf<String>()

        // Initialize counters and context for budget gate
        var partsCollected = 0
        // Budget gate: the chance of adding a part shrinks as more parts are collected
        val budgetGate = { probability: Float -> Random.nextFloat() < probability / (partsCollected + 1) }

        // Parts must be added through this extension so that partsCollected stays in step with the
        // list. A plain add() would grow the response without making later budget gates any
        // harder.
        fun MutableList<String>.addPart(part: String) {
            add(part)
            partsCollected++
        }

        // ============================================
        // ANTI-REPETITION: Track recent events
        // ============================================
        recentEventsByPokemon.getOrPut(pokemonId) { ArrayDeque() }.apply {
            // The history is capped at the last 10 event names per pokemonId, and the oldest entry
            // is dropped first. The current event is already included when recentEvents is read.
            add(event.name.lowercase())
            if (size > 10) removeFirst()
        }
        val recentEvents = recentEventsByPokemon[pokemonId]?.toList() ?: emptyList()

        // ============================================
        // KNOWLEDGE: Preload species data
        // ============================================
        KnowledgeEnhancedResponder.preloadPokemonData(speciesName)

        // ============================================
        // LEARNING CONTEXT: Build context from all data sources
        // ============================================
        val learningContext: LearningContextIntegration.LearningContext? = try {
            LearningContextIntegration.buildLearningContext(
                pokemonId, trainerId, playerMessage, nature
            ).also {
                // This entry is cached per pokemon and later feeds extraPartChance. If
                // buildLearningContext throws, the previous value stays in place and the context
                // itself becomes null.
                lastContextQuality[pokemonId] = it.contextQuality
            }
        } catch (_: Exception) { null }

        // ============================================
        // DEEP UNDERSTANDING: Advanced message analysis
        // ============================================
        val messageUnderstanding: DeepUnderstanding.MessageUnderstanding? =
            if (trainerId.isNotBlank()) {
                // A failing analysis only turns off the deep-understanding steps near the end.
                // Generation carries on either way.
                try {
                    DeepUnderstanding.analyzeMessage(
                        pokemonId,
                        context.trainerName,
                        playerMessage,
                        mapOf("event" to event.name)
                    )
                } catch (_: Exception) { null }
            } else null

        // Cache RL context string for response tracking
        val baseRlContext = buildRichRlContext(event, nature, context.mood)

        // ============================================
        // ADVANCED PATTERN MINING: Predict player action
        // ============================================
        val behaviorPrediction = if (trainerId.isNotBlank()) {
            try { AdvancedPatternMining.predictNextAction(trainerId) } catch (_: Exception) { null }
        } else null
        // Salva la predizione per verifica alla prossima interazione
        if (behaviorPrediction != null && behaviorPrediction.probability > 0.3f) {
            // Only predictions above 0.3 are stored for checking on the next interaction.
            // Predictions above 0.5 also go into the RL context key, so anything between 0.3 and
            // 0.5 is checked but does not change the key.
            lastBehaviorPrediction[pokemonId] = Pair(trainerId, behaviorPrediction)
        }
        // Arricchisci il contesto RL con la predizione
        val richRlContext = if (behaviorPrediction != null && behaviorPrediction.probability > 0.5f) {
            "${baseRlContext}_pred:${behaviorPrediction.predictedAction}"
        } else baseRlContext

        // ============================================
        // FEEDBACK DETECTION: Parse player message for sentiment
        // ============================================
        if (playerMessage.isNotBlank() && event == EventType.INTERACTION) {
            try {
                // The feedback is credited to the context and source saved on the previous call.
                // This block must run before lastRlContext is overwritten with the current context
                // below.
                val previousContext = lastRlContext[pokemonId] ?: event.name.lowercase()
                val previousResponse = lastResponseForFeedback[pokemonId] ?: ""
                // Without an earlier stored response there is nothing to judge, so the first
                // message for a pokemon never produces feedback.
                if (previousResponse.isNotBlank()) {
                    // Detect feedback from player message
                    val sourceName = lastSelectedSources[pokemonId]?.firstOrNull() ?: "unknown_source"
                    LearningContextIntegration.detectAndApplyFeedback(
                        pokemonId, trainerId, playerMessage, previousContext, sourceName
                    )
                    // Determina positivo/negativo per condizionare i bonus
                    val msgLower = playerMessage.lowercase()
                    val posWords = listOf("grazie", "bravo", "bene", "perfetto", "fantastico", "grande",
                        "thanks", "good", "perfect", "amazing", "great", "awesome", "nice")
                    val negWords = listOf("no", "smetti", "basta", "male", "sbagliato", "stupido",
                        "stop", "bad", "wrong", "stupid", "shut up")
                    val msgWords = msgLower.split(WORD_SPLIT_REGEX).toSet()
                    // Single words must match a whole token, so "no" does not match inside "nome".
                    // Phrases containing a space, such as "shut up", are matched as substrings of
                    // the whole message.
                    val hasPos = posWords.any { if (it.contains(' ')) msgLower.contains(it) else it in msgWords }
                    val hasNeg = negWords.any { if (it.contains(' ')) msgLower.contains(it) else it in msgWords }
                    if (hasPos || hasNeg) {
                        // The flag is stored only when a sentiment word was found. If both kinds
                        // are present it counts as negative. It is consumed and removed in step 13
                        // of the pipeline.
                        recentFeedbackPositive[pokemonId] = hasPos && !hasNeg
                    }
                }
            } catch (_: Exception) {}

            // ADVANCED PATTERN MINING: Verifica predizione precedente
            lastBehaviorPrediction.remove(pokemonId)?.let { (predTrainerId, prediction) ->
                if (predTrainerId == trainerId) {
                    val actualAction = try {
                        val msgLower = playerMessage.lowercase()
                        when {
                            // These rules are checked in order, so a message that is both a
                            // greeting and a question is labelled "question". startsWith("hi")
                            // also matches any word that begins with "hi".
                            msgLower.contains("?") -> "question"
                            msgLower.startsWith("ciao") || msgLower.startsWith("hey") || msgLower.startsWith("hi") -> "greeting"
                            msgLower.contains("!") && msgLower.length < 30 -> "exclamation"
                            else -> "chat"
                        }
                    } catch (_: Exception) { "chat" }
                    try {
                        AdvancedPatternMining.validatePrediction(predTrainerId, actualAction, prediction)
                    } catch (_: Exception) {}
                }
            }
        }
        // Salva il contesto RL arricchito per tracking futuro
        lastRlContext[pokemonId] = richRlContext

        // ============================================
        // EMOTIONAL MOMENTUM: Update emotional state
        // ============================================
        val emotionalState = EmotionalMomentum.getState(pokemonId, nature)
        // getState reads the state before the momentum is applied, so emotionalState reflects the
        // mood before this event.
        val moodChange = getMoodChangeFromEvent(event, context)
        EmotionalMomentum.applyMomentum(
            pokemonId, nature,
            moodChange.happiness, moodChange.energy, moodChange.stress,
            moodChange.affection, moodChange.confidence, moodChange.curiosity
        )

        // ============================================
        // CONVERSATION FLOW: Update state
        // ============================================
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            ConversationFlowSystem.updateState(
                pokemonId, trainerId, playerMessage,
                emotionalState.dominantMood.name.lowercase()
            )
        }

        // ============================================
        // ADVANCED AI ENGINE: Contextual intelligent responses for rich questions
        // ============================================
        var playerIntent: PlayerIntentionDetector.IntentResult? = null
        var responseGuidelines: PlayerIntentionDetector.ResponseGuidelines? = null
        var advancedAIResponse: String? = null
        if (playerMessage.isNotBlank()) {
            // Use AdvancedIntelligence for:
            // 1. Conversation requests
            // 2. Rich questions (complexity >= 2)
            // 3. Emotional messages (any complexity)
            // 4. Personal questions (any complexity)
            // 5. Deep topics (any complexity)
            val advAnalysis = AdvancedIntelligence.analyzeMessage(playerMessage, pokemonId, context)
            // The first true branch wins. A complex personal question skips the second branch and
            // is caught by the isPersonal branch instead.
            val shouldUseAdvancedAI = when {
                // Conversational requests get rich, contextual responses
                ConversationalResponses.isConversationRequest(playerMessage) -> true
                // Rich questions → AdvancedIntelligence
                advAnalysis.complexity >= 2 && !advAnalysis.isPersonal -> true
                // Emotional messages → AdvancedIntelligence (even simple ones deserve soul)
                advAnalysis.emotion in listOf("affetto", "tristezza", "paura", "preoccupazione", "speranza") -> true
                // Personal questions → AdvancedIntelligence
                advAnalysis.isPersonal -> true
                // Deep topics (philosophical, existential) -> AdvancedIntelligence for richer responses
                advAnalysis.topics.any { it in listOf("sentimenti", "relazione", "futuro", "passato", "identità", "filosofia") } -> true
                else -> false
            }

            // When this response is set, it replaces every collected part in the combine step. The
            // parts are still gathered, though, because they drive learning side effects.
            if (shouldUseAdvancedAI) {
                var finalConvResponse = AdvancedIntelligence.generateIntelligentResponse(
                    advAnalysis, nature, speciesName, types, context, pokemonName, playerMessage
                )

                // Apply lexical variety to avoid repetition
                finalConvResponse = LexicalVariety.applyVariety(finalConvResponse, nature, pokemonId)

                val moodName = context.mood?.name?.lowercase() ?: "neutral"
                // Apply voice patterns for personality coherence + speech quirk
                finalConvResponse = VoicePatterns.applyVoicePattern(finalConvResponse, pokemonId, moodName)
                finalConvResponse = SpeciesIntelligence.addSpeechQuirk(finalConvResponse, speciesName, 0.25f)

                advancedAIResponse = finalConvResponse
            }

            // Detect player's intention for response guidelines
            val intentResult = PlayerIntentionDetector.analyzeMessage(playerMessage, trainerId)
            playerIntent = intentResult.intent
            responseGuidelines = PlayerIntentionDetector.getResponseGuidelines(playerIntent, nature)
            val contextualHint = PlayerIntentionDetector.generateContextualResponseHint(intentResult, nature)

            // Generate response based on intent
            if (budgetGate(0.6f) && contextualHint.questionsToAnswer.isNotEmpty()) {
                val questionResponse = generateQuestionResponse(
                    contextualHint.questionsToAnswer.first(), nature, context
                )
                if (questionResponse != null) parts.addPart(questionResponse)
            }

            if (budgetGate(0.3f) && contextualHint.topicContext != null) {
                val topicResponse = generateTopicAwareResponse(
                    intentResult.topic.primaryTopic, nature, context
                )
                if (topicResponse != null) parts.addPart(topicResponse)
            }

            // Conversation Callbacks
            if (trainerId.isNotBlank()) {
                CallbackSystem.processPlayerMessage(
                    pokemonId, trainerId, playerMessage, event.name.lowercase(),
                    playerIntent.detectedMood.name.lowercase()
                )
            }
        }

        // ============================================
        // CONVERSATION FLOW: Continuity & transitions
        // ============================================
        if (trainerId.isNotBlank()) {
            val continuity = ConversationFlowSystem.generateContinuity(pokemonId, trainerId, nature)
            if (continuity != null) parts.addPart(continuity.replace("{trainer}", context.trainerName))

            val transition = ConversationFlowSystem.generateTopicTransition(pokemonId, trainerId, nature)
            if (transition != null) parts.addPart(transition)
        }

        // ============================================
        // CALLBACK SYSTEM: Reference past conversations
        // ============================================
        if (trainerId.isNotBlank()) {
            val callback = CallbackSystem.generateCallback(pokemonId, trainerId, context.biome)
            if (callback != null) parts.addPart(callback)

            val memory = CallbackSystem.referenceSharedMoment(pokemonId, trainerId)
            if (memory != null) parts.addPart(memory)

            // ============================================
            // LEARNING SYSTEM: Personalized responses
            // ============================================
            val learnedPersonal = LearningSystem.generateFullyPersonalizedResponse(pokemonId, trainerId, nature)
            if (learnedPersonal != null) parts.addPart(learnedPersonal.replace("{trainer}", context.trainerName))

            if (playerMessage.isNotBlank()) {
                LearningSystem.recordDirectInteraction(pokemonId, trainerId, playerMessage)
                // Words of 3 characters or fewer are ignored, and empty tokens from consecutive
                // separators fail the length filter.
                val msgWordsList = playerMessage.split(" ", ",", ".", "!", "?").filter { it.length > 3 }.map { it.lowercase() }
                msgWordsList.forEach { IntelligenceEvolution.learnConcept(pokemonId, it) }
                msgWordsList.forEachIndexed { i, _ ->
                    for (j in (i + 1)..minOf(i + 2, msgWordsList.size - 1)) {
                        IntelligenceEvolution.linkConcepts(pokemonId, msgWordsList[i], msgWordsList[j], 0.1f)
                    }
                }
                if (event == EventType.ITEM_GIVEN) {
                    IntelligenceEvolution.deduceRule(pokemonId, "il trainer dice qualcosa", "potrebbe darmi un oggetto", 0.4f)
                }
            }
        }

        // ============================================
        // POKEMON BOND SYSTEM: Inter-Pokemon relationships
        // ============================================
        for ((nearbyId, nearbyName, _) in nearbyPokemon) {
            val bondDialogue = PokemonBondSystem.generateBondDialogue(
                pokemonId, pokemonName, nearbyId, nearbyName, nature
            )
            if (bondDialogue != null) {
                parts.addPart(bondDialogue)
                // Only the first nearby Pokemon that yields dialogue is used, so at most one bond
                // line is added.
                break
            }
        }
        if (nearbyPokemon.isNotEmpty()) {
            val nearbyForProx = nearbyPokemon.map { Pair(it.first, it.second) }
            val proxComment = PokemonBondSystem.generateProximityComment(
                pokemonId, pokemonName, nearbyForProx, nature
            )
            if (proxComment != null) parts.addPart(proxComment)
        }

        // ============================================
        // CONTEXTUAL MEMORY BRIDGE: Weave memories into response
        // ============================================
        val memoryBridge = ContextualMemoryBridge.weaveMemoryIntoResponse(
            pokemonId, pokemonName, "", playerMessage, nature
        ).takeIf { it.isNotBlank() }
        if (memoryBridge != null) parts.addPart(memoryBridge)

        // ============================================
        // EMOTIONAL MOMENTUM: Add emotional response
        // ============================================
        val emotionalResp = EmotionalMomentum.generateEmotionalResponse(pokemonId, nature)
        if (emotionalResp != null) parts.addPart(emotionalResp)
        val moodSwing = EmotionalMomentum.checkMoodSwing(pokemonId, nature)
        if (moodSwing != null) parts.addPart(moodSwing)

        // ============================================
        // OPENERS: Natural conversation starters
        // ============================================
        responseGuidelines?.suggestedOpener?.let { opener ->
            if (parts.isEmpty()) parts.addPart(opener)
        }

        // ============================================
        // ANTICIPATION SYSTEM: Anticipate trainer needs
        // ============================================
        if (trainerId.isNotBlank()) {
            AnticipationSystem.recordPlayerAction(
                pokemonId, trainerId, event.name.lowercase(), biome = context.biome, message = playerMessage
            )
            val anticipationComment = AnticipationSystem.generateAnticipationComment(
                pokemonId, trainerId, nature, biome = context.biome
            )
            if (anticipationComment != null) {
                parts.addPart(anticipationComment.replace("{trainer}", context.trainerName))
            }
            val suggestion = AnticipationSystem.generateProactiveSuggestion(pokemonId, trainerId, nature)
            if (suggestion != null) parts.addPart(suggestion.replace("{trainer}", context.trainerName))
        }

        // ============================================
        // MOOD CONTAGION: Catch player's mood
        // ============================================
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            MoodContagion.detectPlayerMood(trainerId, playerMessage)
            // associate keeps the last nature when IDs repeat. The speaker's own nature is added
            // last, so it overrides any nearby entry with the same ID.
            val nearbyNatures = nearbyPokemon.associate { it.first to it.third }
            val pokemonIdsForMood = nearbyPokemon.map { it.first } + pokemonId
            MoodContagion.propagatePlayerMood(trainerId, pokemonIdsForMood, nearbyNatures + (pokemonId to nature))

            val contagionComment = MoodContagion.generateContagionComment(pokemonId, pokemonName, nature)
            if (contagionComment != null) parts.addPart(contagionComment.replace("{trainer}", context.trainerName))
        }

        // ============================================
        // WISDOM SYSTEM: Learn and give advice
        // ============================================
        if (event in listOf(EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.LEVEL_UP, EventType.EVOLUTION)) {
            val eventCategory = when (event) {
                EventType.BATTLE_WIN, EventType.BATTLE_LOSE -> "battle"
                EventType.LEVEL_UP, EventType.EVOLUTION -> "growth"
                else -> "life"
            }
            WisdomSystem.recordExperience(
                pokemonId, eventCategory, event.name + " with " + context.trainerName,
                EmotionalMomentum.getState(pokemonId, nature).dominantMood.name,
                event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.EVOLUTION)
            )
        }
        val wisdomAdvice = WisdomSystem.generateExperienceBasedAdvice(
            pokemonId, nature, event.name.lowercase(), context.trainerName
        )
        if (wisdomAdvice != null) parts.addPart(wisdomAdvice)
        // WISDOM TRUTHS: Spontaneous wisdom
        val wisdomTruth = WisdomSystem.generateSpontaneousWisdom(pokemonId, nature, level)
        if (wisdomTruth != null) parts.addPart(wisdomTruth)

        // ============================================
        // INTELLIGENCE EVOLUTION: Learn from major events
        // ============================================
        if (event in listOf(EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.LEVEL_UP, EventType.EVOLUTION)) {
            // This expression's result is discarded and has no effect.
            event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.EVOLUTION)
            when (event) {
                EventType.BATTLE_WIN -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "preparazione e strategia", "maggiore probabilità di vittoria", 0.6f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.shareFact(trainerId, pokemonId, pokemonName + " ha vinto una battaglia!")
                        CollectiveIntelligence.shareTip(trainerId, pokemonId, "La determinazione porta alla vittoria", "battle")
                    }
                }
                EventType.BATTLE_LOSE -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "sconfitta", "opportunità per imparare e migliorare", 0.7f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.shareWarning(trainerId, pokemonId, "Alcuni avversari sono molto forti", context.biome, 0.5f)
                    }
                }
                EventType.LEVEL_UP -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "esperienza continua", "crescita e maggiore forza", 0.8f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.contributeWisdom(trainerId, pokemonId, "L'esperienza è la migliore maestra")
                    }
                }
                EventType.EVOLUTION -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "duro lavoro e dedizione", "trasformazione e potere", 0.9f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.recordSharedMemory(trainerId, "L'evoluzione di $pokemonName", listOf(pokemonId), "proud", 0.9f)
                    }
                }
                else -> {}
            }
            IntelligenceEvolution.makeInference(pokemonId, "Ho vissuto ${event.name}")
        }

        // ============================================
        // COLLECTIVE INTELLIGENCE: Expert learning & wisdom
        // ============================================
        if (budgetGate(0.05f) && trainerId.isNotBlank()) {
            val otherIds = nearbyPokemon.map { it.first }
            CollectiveIntelligence.learnFromExpert(trainerId, pokemonId, otherIds + pokemonId)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.05f) && trainerId.isNotBlank()) {
            CollectiveIntelligence.accessCollectiveWisdom(trainerId, pokemonId)?.let { parts.addPart(it) }
        }

        // ============================================
        // CURIOSITY ENGINE: Spontaneous questions & self-learning
        // ============================================
        // BUDGETED: CuriosityEngine effects
        val curiosityContext = mapOf(
            "biome" to context.biome,
            "weather" to context.weather,
            "time" to context.timeOfDay,
            "event" to event.name.lowercase()
        )
        if (budgetGate(0.12f)) CuriosityEngine.generateSpontaneousQuestion(pokemonId, nature, curiosityContext)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        if (budgetGate(0.06f) && trainerId.isNotBlank()) CuriosityEngine.askTrainer(pokemonId, nature, context.trainerName)?.let { parts.addPart(it) }
        if (budgetGate(0.08f)) CuriosityEngine.generateInterestComment(pokemonId, nature)?.let { parts.addPart(it) }
        if (event in listOf(EventType.GREETING, EventType.SPONTANEOUS) && budgetGate(0.1f)) {
            CuriosityEngine.stimulateCuriosity(pokemonId, nature, context.biome)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.07f)) CuriosityEngine.generateMysteryComment(pokemonId, nature)?.let { parts.addPart(it) }
        if (budgetGate(0.06f)) CuriosityEngine.generateDiscoveryComment(pokemonId, nature)?.let { parts.addPart(it) }
        // CuriosityEngine: Develop interests based on events
        when (event) {
            EventType.BATTLE_WIN, EventType.BATTLE_LOSE -> CuriosityEngine.developInterest(pokemonId, "battaglie", 0.6f)
            EventType.LEVEL_UP -> CuriosityEngine.developInterest(pokemonId, "crescita", 0.7f)
            EventType.EVOLUTION -> CuriosityEngine.developInterest(pokemonId, "evoluzione", 0.9f)
            EventType.ITEM_GIVEN -> CuriosityEngine.developInterest(pokemonId, "oggetti", 0.5f)
            else -> {}
        }

        // ============================================
        // SELF-AWARENESS SYSTEM: Understanding of self, emotions, journey
        // ============================================
        val emotionMomentum = EmotionalMomentum.getState(pokemonId, nature)
        SelfAwareness.recordState(
            pokemonId, emotionMomentum.dominantMood.name,
            context.healthStatus, emotionMomentum.energy, emotionMomentum.confidence, event.name
        )
        if (budgetGate(0.1f)) {
            SelfAwareness.generateStateAwarenessComment(
                pokemonId, nature, emotionMomentum.dominantMood.name, context.healthStatus
            )?.let { parts.addPart(it) }
        }
        // SelfAwareness reflections based on event
        val reflectionTopic = when (event) {
            EventType.BATTLE_WIN, EventType.BATTLE_LOSE -> "battles"
            EventType.LEVEL_UP, EventType.EVOLUTION -> "growth"
            EventType.GREETING -> "relationships"
            else -> if (Random.nextFloat() < 0.5f) "self" else "purpose"
        }
        if (budgetGate(0.08f)) {
            SelfAwareness.reflect(pokemonId, nature, reflectionTopic)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.07f)) {
            SelfAwareness.generateRealizationComment(pokemonId, nature)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.06f)) {
            SelfAwareness.generateIdentityExpression(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // SelfAwareness: Update assessment based on major events
        when (event) {
            EventType.BATTLE_WIN -> {
                SelfAwareness.updateSelfAssessment(pokemonId, "strength", "combattimento")
                if (budgetGate(0.15f)) {
                    SelfAwareness.noticeGrowth(pokemonId, nature, "abilità di battaglia", 0.3f)?.let { parts.addPart(it) }
                }
            }
            EventType.BATTLE_LOSE -> {
                SelfAwareness.updateSelfAssessment(pokemonId, "weakness", "resistenza")
                SelfAwareness.updateSelfAssessment(pokemonId, "goal", "diventare più forte")
            }
            EventType.LEVEL_UP -> {
                SelfAwareness.updateSelfAssessment(pokemonId, "strength", "perseveranza")
                if (budgetGate(0.2f)) {
                    SelfAwareness.noticeGrowth(pokemonId, nature, "potere", 0.5f)?.let { parts.addPart(it) }
                }
            }
            EventType.EVOLUTION -> {
                SelfAwareness.updateSelfConcept(pokemonId, "narrative", "Sono evoluto e sono cambiato")
                SelfAwareness.updateSelfConcept(pokemonId, "role", "forma evoluta")
            }
            else -> {}
        }

        // ============================================
        // CREATIVE THINKING: Innovative ideas & perspectives
        // ============================================
        val creativeContext = when (event) {
            EventType.BATTLE_WIN, EventType.BATTLE_START -> "battle"
            EventType.ITEM_GIVEN -> "food"
            EventType.GREETING, EventType.PETTED -> "friendship"
            EventType.SPONTANEOUS -> "explore"
            else -> "general"
        }
        // BUDGETED: CreativeThinking effects
        if (budgetGate(0.08f)) CreativeThinking.generateIdea(pokemonId, nature, creativeContext)?.let { parts.addPart(it) }
        // CreativeThinking: Create analogy for concepts
        val analogyTopic = when {
            event.name.contains("BATTLE") -> "battle"
            context.friendshipLevel in listOf("high", "max") -> "friendship"
            event == EventType.LEVEL_UP -> "growth"
            else -> "life"
        }
        if (budgetGate(0.07f)) CreativeThinking.createAnalogy(pokemonId, nature, analogyTopic)?.let { parts.addPart(it) }
        // CreativeThinking: Humor & wordplay
        val humorContext = when {
            context.weather.isNotBlank() -> "weather"
            event.name.contains("BATTLE") -> "battle"
            else -> "general"
        }
        if (budgetGate(0.1f)) CreativeThinking.generateHumor(pokemonId, nature, humorContext)?.let { parts.addPart(it) }
        // CreativeThinking: Imagine scenarios
        val imagineTrigger = when (event) {
            EventType.LEVEL_UP, EventType.EVOLUTION -> "power"
            EventType.GREETING, EventType.SPONTANEOUS -> "adventure"
            else -> "future"
        }
        if (budgetGate(0.07f)) CreativeThinking.imagine(pokemonId, nature, imagineTrigger)?.let { parts.addPart(it) }
        // CreativeThinking: Invent games (rare)
        if (budgetGate(0.05f) && event in listOf(EventType.PETTED, EventType.SPONTANEOUS)) {
            CreativeThinking.inventGame(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // CreativeThinking: Micro stories (rare)
        if (budgetGate(0.04f)) {
            val storyTheme = when {
                event.name.contains("BATTLE") -> "hero"
                context.friendshipLevel in listOf("high", "max") -> "friendship"
                else -> "adventure"
            }
            CreativeThinking.createMicroStory(pokemonId, nature, storyTheme)?.let { parts.addPart(it) }
        }
        // CreativeThinking: Divergent thinking at battle start
        if (budgetGate(0.1f) && event == EventType.BATTLE_START) {
            CreativeThinking.divergentThought(pokemonId, nature, "strategia")?.let { parts.addPart(it) }
        }

        // ============================================
        // ADAPTIVE LEARNING: Learn and adapt from interactions
        // ============================================
        // Record feedback for this interaction
        val isPositiveEvent = event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.EVOLUTION, EventType.PETTED, EventType.ITEM_GIVEN)
        val isNegativeEvent = event in listOf(EventType.BATTLE_LOSE, EventType.DAMAGE_TAKEN)
        AdaptiveLearning.recordFeedback(pokemonId, richRlContext, "response_${event.name.lowercase()}", isPositiveEvent, isNegativeEvent)
        // Learn from trainer behavior patterns
        if (trainerId.isNotBlank()) {
            // Named times of day are mapped to a representative hour, and any unknown label
            // becomes 12.
            val currentHour = when (context.timeOfDay.lowercase()) {
                "notte", "night", "midnight" -> 23
                "morning", "dawn", "mattina", "sunrise" -> 8
                "giorno", "noon", "pomeriggio", "afternoon", "day" -> 13
                "sera", "evening", "tramonto", "sunset", "dusk" -> 19
                else -> 12
            }
            AdaptiveLearning.learnFromTrainerBehavior(pokemonId, trainerId, event.name.lowercase(), currentHour, context.mood?.name?.lowercase())
            if (budgetGate(getAdaptiveProbability(pokemonId, "trainer_prediction", 0.06f))) {
                AdaptiveLearning.generateTrainerPrediction(pokemonId, trainerId, nature)?.let {
                    parts.addPart(it.replace("{trainer}", context.trainerName))
                }
            }
        }
        // BUDGETED: AdaptiveLearning strategy/preference
        if (budgetGate(getAdaptiveProbability(pokemonId, "strategy_comment", 0.08f))) {
            AdaptiveLearning.generateStrategyComment(pokemonId, nature, richRlContext)?.let { parts.addPart(it) }
        }
        if (budgetGate(getAdaptiveProbability(pokemonId, "preference_comment", 0.07f))) {
            AdaptiveLearning.generatePreferenceComment(pokemonId, nature)?.let { parts.addPart(it) }
        }

        // ============================================
        // INTUITION SYSTEM: Intuizioni, premonizioni, sentore
        // ============================================
        val intuitionContext = mapOf(
            "biome" to context.biome,
            "weather" to context.weather,
            "time" to context.timeOfDay,
            "event" to event.name.lowercase()
        )
        // Gut feeling before main response
        if (budgetGate(0.1f)) IntuitionSystem.generateGutFeeling(pokemonId, nature, intuitionContext)?.let { parts.addPart(it) }
        // Premonition based on event
        val premonitionType = when {
            event.name.contains("BATTLE") -> "battle"
            context.healthStatus in listOf("low", "critical") -> "danger"
            isPositiveEvent -> "good"
            else -> "change"
        }
        if (budgetGate(0.05f)) IntuitionSystem.generatePremonition(pokemonId, nature, premonitionType)?.let { parts.addPart(it) }
        // Strengthen bond with trainer based on events
        if (trainerId.isNotBlank() && event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.PETTED)) {
            IntuitionSystem.strengthenTrainerBond(pokemonId, trainerId, event.name)
        }
        // Sense trainer state (health, mood, physical condition)
        if (trainerId.isNotBlank()) {
            // Health labels are mapped to a 0..1 value, and unknown labels count as 0.9.
            val trainerHealth = when (context.healthStatus) {
                "critical" -> 0.1f; "low" -> 0.3f; "medium" -> 0.6f
                else -> 0.9f
            }
            if (budgetGate(0.08f)) IntuitionSystem.senseTrainerState(
                pokemonId, trainerId, nature, trainerHealth, context.mood?.name?.lowercase()
            )?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Intuitive emotional bond comment
        if (trainerId.isNotBlank() && budgetGate(0.06f)) {
            IntuitionSystem.generateBondComment(pokemonId, trainerId, context.trainerName, nature)?.let { parts.addPart(it) }
        }
        // Intuition about other Pokemon in the area
        if (budgetGate(0.08f) && nearbyPokemon.isNotEmpty()) {
            IntuitionSystem.intuitAboutEntity(pokemonId, nature, "pokemon")?.let { parts.addPart(it) }
        }

        // ============================================
        // DREAM SYSTEM: Sogni, subconscio, memoria onirica
        // ============================================
        // Wake up from dream (morning events)
        val isWakeUpTime = context.timeOfDay.lowercase() in listOf("morning", "dawn", "mattina", "alba")
        if (isWakeUpTime && budgetGate(0.15f)) {
            DreamSystem.generateWakeUpComment(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // Recall a dream
        if (budgetGate(0.05f)) {
            DreamSystem.recallDream(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // Dream insight (subconscious wisdom)
        if (budgetGate(0.04f)) {
            DreamSystem.generateDreamInsight(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // Process experience in dreams (for key events)
        when (event) {
            EventType.BATTLE_WIN -> DreamSystem.processExperienceInDream(pokemonId, "vittoria in battaglia", false)
            EventType.BATTLE_LOSE -> DreamSystem.processExperienceInDream(pokemonId, "sconfitta in battaglia", true)
            EventType.EVOLUTION -> DreamSystem.processExperienceInDream(pokemonId, "evoluzione", false)
            EventType.DAMAGE_TAKEN -> if (context.healthStatus == "critical") DreamSystem.processExperienceInDream(pokemonId, "quasi sconfitto", true)
            else -> {}
        }

        // ============================================
        // ULTIMATE INTELLIGENCE & CONSCIOUSNESS
        // ============================================

        // UltimateIntelligence genius responses (for significant events)
        if (budgetGate(0.25f) && event in listOf(EventType.BATTLE_START, EventType.EVOLUTION, EventType.CAPTURE)) {
            UltimateIntelligence.generateGeniusResponse(
                pokemonId, pokemonName, speciesName, nature, types,
                event, context, level, "", emptyList()
            )?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }

        // Ego Consciousness - "sono davvero vivo"
        if (budgetGate(0.15f)) {
            ConsciousnessSystem.generateConsciousThought(
                pokemonId, pokemonName, speciesName, nature, context,
                friendship, level, recentEvents
            )?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }

        // ============================================
        // LEARNING SYSTEM: True learning & growth
        // ============================================
        val battleExperience = LearningSystem.getBattleStats()[pokemonId]?.totalBattles ?: 0

        // WISDOM: Comment based on experience
        if (budgetGate(0.1f) && battleExperience > 10) {
            WisdomSystem.generateWisdom(nature, context, battleExperience, event.name)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }

        // Learned response from experience
        LearningSystem.generateLearnedResponse(pokemonId, pokemonName, nature, event.name, context)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ALWAYS run, not budget-gated
        LearningSystem.generateGrowthComment(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // Battle strategy based on history
        if (event == EventType.BATTLE_START) {
            LearningSystem.predictBattleOutcome(pokemonId, "", emptyList())
                ?.let { parts.addPart(it) }
        }

        // Remember emotional associations
        LearningSystem.generateChatLearnedResponse(pokemonId, nature, event.name)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // Familiar greeting for known player
        if (trainerId.isNotBlank()) {
            LearningSystem.generateKnownPlayerGreeting(pokemonId, context.trainerName, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // EXTERNAL AI LEARNING ENGINE: Apprendimento da AI esterne
        // ============================================
        if (budgetGate(getAdaptiveProbability(pokemonId, "external_ai_learning", 0.4f))) {
            // 1. Risposta specifica per specie e personalità
            val speciesLearnedResponse = ExternalAILearning.getLearnedResponseBySpecies(speciesName, nature)
            if (speciesLearnedResponse != null) {
                parts.addPart(speciesLearnedResponse.replace("{trainer}", context.trainerName))
            } else {
                // 2. Fallback: risposta per evento/personalità
                val learnedResponse = ExternalAILearning.getLearnedResponse(nature, event.name.lowercase(), playerMessage)
                if (learnedResponse != null) {
                    parts.addPart(learnedResponse.replace("{trainer}", context.trainerName))
                }
            }
        }

        // Pattern conversazionale per topic se c'e un messaggio
        if (budgetGate(getAdaptiveProbability(pokemonId, "conversation_pattern", 0.25f)) && playerMessage.isNotBlank()) {
            val topic = detectTopicFromMessage(playerMessage)
            val conversationPattern = ExternalAILearning.getConversationPattern(topic)
            if (conversationPattern != null) {
                parts.addPart(conversationPattern.replace("{trainer}", context.trainerName))
            }
        }

        // ============================================
        // ADVANCED BEHAVIORS SYSTEM: Specific behaviors → INTEGRATED
        // ============================================
        AdvancedBehaviors.checkPhobia(types, context)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        AdvancedBehaviors.checkComfortZone(types, context)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        AdvancedBehaviors.generateAspirationQuote(pokemonId, nature, context.trainerName)?.let { parts.addPart(it) }

        // ============================================
        // MEMORY ENHANCED SYSTEM: Memoria episodica di qualita → INTEGRATED
        // ============================================
        MemoryEnhanced.checkPlaceMemory(pokemonId, context.biome, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        MemoryEnhanced.checkAnniversary(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        MemoryEnhanced.recallEpicBattle(pokemonId, null, nature)?.let { parts.addPart(it) }

        // ============================================
        // TEAM DYNAMICS SYSTEM: Relazioni con altri Pokemon → INTEGRATED
        // ============================================
        val pokemonTraits = PersonalityEngine.getTraits(pokemonId)
        val pokemonRole = TeamDynamics.assignRole(pokemonId, nature, level, 0, pokemonTraits.battleExperience)
        val roleContext = when (event) {
            EventType.BATTLE_START -> "battle_start"
            EventType.SPONTANEOUS -> "exploration"
            else -> "general"
        }
        TeamDynamics.getRoleDialogue(pokemonRole, roleContext, context.trainerName)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ============================================
        // COMBAT INTELLIGENCE SYSTEM: Strategia ed emozioni → INTEGRATED
        // ============================================
        if (event in listOf(EventType.BATTLE_START, EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.DAMAGE_TAKEN)) {
            CombatIntelligence.getStrategicComment(pokemonId, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // ADVANCED PERSONALITY SYSTEM: Emotional intelligence & opinions
        // ============================================
        // Learn from the conversation and perceive the trainer's mood
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            AdvancedPersonalitySystem.learnFromConversation(pokemonId, trainerId, playerMessage, parts.joinToString(" "))
            AdvancedPersonalitySystem.perceiveTrainerMood(trainerId, playerMessage)
        }
        // Track the trainer's activity pattern
        val activityType = when (event) {
            EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.BATTLE_START -> "battle"
            EventType.PETTED -> "pet"
            EventType.SPONTANEOUS -> if (playerMessage.isNotBlank()) "chat" else "explore"
            EventType.HEAL -> "heal"
            EventType.FED -> "feed"
            else -> "other"
        }
        if (trainerId.isNotBlank()) {
            AdvancedPersonalitySystem.updateTrainerPattern(trainerId, activityType)
        }
        // Record personality events for growing individuality
        when (event) {
            EventType.BATTLE_WIN -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "battle_win")
            EventType.BATTLE_LOSE -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "battle_loss")
            EventType.EVOLUTION -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "evolution")
            EventType.PETTED, EventType.FED -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "friendship_moment")
            EventType.DAMAGE_TAKEN -> if (context.healthStatus == "critical") AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "near_death")
            else -> { /* other events */ }
        }
        // Record opinion experience for places
        if (event == EventType.BATTLE_WIN) AdvancedPersonalitySystem.recordOpinionExperience(pokemonId, "place", context.biome, true)
        else if (event == EventType.BATTLE_LOSE || context.healthStatus == "critical") AdvancedPersonalitySystem.recordOpinionExperience(pokemonId, "place", context.biome, false)
        // Personality comment
        AdvancedPersonalitySystem.generatePersonalityComment(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Opinion comment based on current context
        AdvancedPersonalitySystem.generateOpinionComment(pokemonId, nature, context.biome, context.weather, context.timeOfDay)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Anticipation if we know the trainer schedule
        if (trainerId.isNotBlank()) {
            AdvancedPersonalitySystem.generateAnticipationComment(trainerId, nature)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Deep questions for existential growth
        AdvancedPersonalitySystem.generateDeepQuestion(pokemonId, nature, event.name)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Deep reflection based on experiences
        AdvancedPersonalitySystem.generateDeepReflection(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Empathetic response to human emotions
        if (trainerId.isNotBlank()) {
            AdvancedPersonalitySystem.generateEmpatheticResponse(trainerId, nature)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Trauma response for bad experiences
        MemoryEnhanced.checkTraumaResponse(pokemonId, context.biome, nature)
            ?.let { parts.addPart(it) }

        // ============================================
        // POKEMON LIFE STORY: Autobiografia e narrazione
        // ============================================
        PokemonLifeStory.getLifeStory(pokemonId, pokemonName, speciesName, nature, types)
        // Talk about past milestones when triggered
        val topicTrigger = when {
            playerMessage.contains("origin", ignoreCase = true) || playerMessage.contains("nato", ignoreCase = true) -> "origin"
            playerMessage.contains("sogno", ignoreCase = true) || playerMessage.contains("dream", ignoreCase = true) -> "dream"
            playerMessage.contains("paura", ignoreCase = true) || playerMessage.contains("fear", ignoreCase = true) -> "fear"
            playerMessage.contains("ricord", ignoreCase = true) || playerMessage.contains("childhood", ignoreCase = true) -> "childhood"
            playerMessage.contains("cred", ignoreCase = true) || playerMessage.contains("pensi", ignoreCase = true) -> "belief"
            else -> "general"
        }
        PokemonLifeStory.generateStoryFragment(pokemonId, topicTrigger)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ============================================
        // NARRATIVE ENGINE: Coerenza narrativa
        // ============================================
        NarrativeEngine.generateNarrativeElement(pokemonId, nature, event.name)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Callback to early narrative
        NarrativeEngine.generateNarrativeCallback(pokemonId)
            ?.let { parts.addPart(it) }
        // Arc reflection
        NarrativeEngine.generateArcReflection(pokemonId, nature)
            ?.let { parts.addPart(it) }
        // Record narrative beat from event
        when (event) {
            EventType.BATTLE_WIN -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.PROGRESS, "Vittoria in battaglia", 0.5f)
            EventType.BATTLE_LOSE -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.SETBACK, "Sconfitta in battaglia", -0.3f)
            EventType.LEVEL_UP -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.PROGRESS, "Salito di livello", 0.3f)
            EventType.EVOLUTION -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.GROWTH_MOMENT, "Evoluzione!", 0.8f)
            EventType.CAPTURE -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.INCITING_INCIDENT, "Catturato!", 0.6f)
            else -> { /* other events don't create beats */ }
        }

        // ============================================
        // DEEP THINKING ENGINE: Filosofia e ragionamento profondo
        // ============================================
        // Initialize philosophy if needed
        DeepThinking.initializePhilosophy(pokemonId, nature, level)
        // Generate deep thought (rare, triggered by spontaneous events)
        if (budgetGate(0.08f) && event == EventType.SPONTANEOUS) {
            DeepThinking.generateDeepThought(pokemonId, nature, context.biome)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Rare introspection
        if (budgetGate(0.03f)) {
            DeepThinking.generateIntrospection(pokemonId, nature)
                ?.let { parts.addPart(it) }
        }
        // Reflect on significant events
        if (event == EventType.EVOLUTION && Random.nextFloat() < 0.5f) {
            DeepThinking.reflectOnEvent(pokemonId, event.name, true, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // POKEMON LORE: Backstory, leggende, tradizioni
        // ============================================
        // Mention lore fragments occasionally
        if (budgetGate(0.05f) && context.timeOfDay == "night") {
            PokemonLore.generateLoreFragment(speciesName, types, nature, context.biome)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Mention traditions occasionally
        if (budgetGate(0.02f)) {
            PokemonLore.generateTraditionMention(types, context.timeOfDay, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // DYNAMIC PERSONALITY: Crescita e cambiamento personalita
        // ============================================
        DynamicPersonality.getProfile(pokemonId, nature)
        // Personality development comment
        DynamicPersonality.generatePersonalityComment(pokemonId)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // React to events with personality growth
        when (event) {
            EventType.BATTLE_WIN -> {
                DynamicPersonality.updateTrait(pokemonId, "confidence", 0.1f, "Vittoria")
                DynamicPersonality.updateTrait(pokemonId, "self_esteem", 0.05f, "Vittoria")
            }
            EventType.BATTLE_LOSE -> {
                DynamicPersonality.updateTrait(pokemonId, "confidence", -0.05f, "Sconfitta")
                DynamicPersonality.updateGrowth(pokemonId, challengeAdded = "Sconfitta da elaborare")
            }
            EventType.EVOLUTION -> {
                DynamicPersonality.advanceDevelopment(pokemonId, "Evoluzione")
                DynamicPersonality.updateGrowth(pokemonId, milestone = "Evoluzione raggiunta!")
            }
            EventType.PETTED, EventType.FED -> {
                DynamicPersonality.updateTrait(pokemonId, "trust", 0.05f, "Cura del trainer")
            }
            else -> { /* other events don't affect personality */ }
        }
        // Reveal hidden traits in danger
        if (context.healthStatus == "critical") {
            DynamicPersonality.revealHiddenTrait(pokemonId, "pericolo", trainerId)?.let { parts.addPart("*qualcosa cambia* $it") }
        }

        // ============================================
        // POKEMON LIFE STORY: Registrazione eventi significativi
        // ============================================
        when (event) {
            EventType.BATTLE_WIN -> if (context.healthStatus == "critical") {
                PokemonLifeStory.addMilestone(pokemonId, PokemonLifeStory.MilestoneType.NEAR_DEATH, "Ha vinto per un soffio!", 0.7f)
            }
            EventType.EVOLUTION -> PokemonLifeStory.addMilestone(pokemonId, PokemonLifeStory.MilestoneType.EVOLUTION, "Si è evoluto in $speciesName", 0.9f)
            EventType.CAPTURE -> PokemonLifeStory.addMilestone(pokemonId, PokemonLifeStory.MilestoneType.CAPTURE, "Catturato da ${context.trainerName}", 0.8f)
            else -> { /* only these events create milestones */ }
        }

        // ============================================
        // SPECIES INTELLIGENCE SYSTEM: Specie uniche e specifiche → INTEGRATED
        // ============================================
        val activeFeatureSources = mutableListOf<String>()
        if (budgetGate(getAdaptiveProbability(pokemonId, "species_behavior", 0.2f))) {
            SpeciesIntelligence.generateSpeciesBehavior(speciesName, event.name)?.let {
                parts.addPart(it.replace("{trainer}", context.trainerName)); activeFeatureSources.add("species_behavior")
            }
        }
        SpeciesIntelligence.checkFear(speciesName, "${context.biome} ${context.weather}")
            ?.let { parts.addPart(it) }
        if (budgetGate(getAdaptiveProbability(pokemonId, "social_comment", 0.15f)) && nearbyPokemon.isNotEmpty()) {
            SpeciesIntelligence.generateSocialComment(speciesName, nearbyPokemon.size)?.let {
                parts.addPart(it); activeFeatureSources.add("social_comment")
            }
        }
        if (budgetGate(getAdaptiveProbability(pokemonId, "battle_style", 0.4f)) && event == EventType.BATTLE_START) {
            SpeciesIntelligence.generateBattleStyleComment(speciesName, nature)?.let {
                parts.addPart(it); activeFeatureSources.add("battle_style")
            }
        }

        // ============================================
        // REINFORCEMENT LEARNING: Q-Learning dalle interazioni
        // ============================================
        // Inject the best learned action once at least 30 episodes have been recorded
        if (budgetGate(0.15f) && pokemonId.isNotBlank()) {
            try {
                val rlProfile = ReinforcementLearning.getProfile(pokemonId)
                if (rlProfile.episodeCount >= 30) {
                    val bestRlAction = ReinforcementLearning.chooseBestAction(pokemonId, richRlContext)
                    if (bestRlAction != null && bestRlAction.length in 5..150 && bestRlAction != "response") {
                        // Only inject RL response if success probability is high enough
                        val successProb = ReinforcementLearning.getActionSuccessProbability(pokemonId, richRlContext, bestRlAction)
                        if (successProb > 0.6f) {
                            parts.addPart(bestRlAction)
                            activeFeatureSources.add("rl_response")
                        }
                    }
                }
            } catch (_: Exception) { }
        }

        // ============================================
        // PROACTIVE AI SYSTEM: Iniziative spontanee → INTEGRATED
        // ============================================
        ProactiveAI.setProactivityFromNature(pokemonId, nature)
        if (budgetGate(getAdaptiveProbability(pokemonId, "proactive_comment", 0.15f)) && trainerId.isNotBlank()) {
            if (event == EventType.SPONTANEOUS) {
                ProactiveAI.generateProactiveComment(pokemonId, nature, context.trainerName)?.let {
                    parts.addPart(it); activeFeatureSources.add("proactive_comment")
                }
            }
        }
        if (budgetGate(getAdaptiveProbability(pokemonId, "help_offer", 0.08f))) {
            val activity = when (event) { EventType.BATTLE_START -> "fighting"; EventType.SPONTANEOUS -> "exploring"; else -> "general" }
            ProactiveAI.generateHelpOffer(pokemonId, activity, nature)?.let {
                parts.addPart(it); activeFeatureSources.add("help_offer")
            }
        }

        // ============================================
        // SOCIAL HIERARCHY SYSTEM: Gerarchie e nomignoli → INTEGRATED
        // ============================================
        if (trainerId.isNotBlank()) {
            SocialHierarchy.registerMember(trainerId, pokemonId, pokemonName, level)
            if (budgetGate(getAdaptiveProbability(pokemonId, "rank_dialogue", 0.08f))) {
                SocialHierarchy.generateRankDialogue(trainerId, pokemonId)?.let {
                    parts.addPart(it.replace("{trainer}", context.trainerName))
                    activeFeatureSources.add("rank_dialogue")
                }
            }
            if (budgetGate(getAdaptiveProbability(pokemonId, "inter_member", 0.1f)) && nearbyPokemon.isNotEmpty()) {
                val nearby = nearbyPokemon.firstOrNull()
                if (nearby != null) {
                    SocialHierarchy.registerMember(trainerId, nearby.first, nearby.second, level)
                    SocialHierarchy.generateInterMemberDialogue(trainerId, pokemonId, nearby.first)?.let {
                        parts.addPart(it)
                        activeFeatureSources.add("inter_member")
                    }
                }
            }
            if (event == EventType.BATTLE_WIN) SocialHierarchy.recordBattleWin(trainerId, pokemonId)
        }

        // ============================================
        // VOICE PATTERNS SYSTEM: Pattern vocali e catchphrase → INTEGRATED
        // ============================================
        VoicePatterns.initializeVoice(pokemonId, speciesName, nature, level, context.biome)
        val currentMood = context.mood?.name?.lowercase() ?: "neutral"
        if (budgetGate(0.25f) && context.mood in listOf(Mood.ANGRY, Mood.SCARED, Mood.EXCITED)) {
            VoicePatterns.getEmotionalExpression(pokemonId, currentMood)?.let { parts.addPart(it) }
        }

        // ============================================
        // MINECRAFT AWARENESS SYSTEM: Consapevolezza meccaniche MC → INTEGRATED
        // ============================================
        if (context.biome.contains("nether", true) || context.biome.contains("end", true)) {
            MinecraftAwareness.reactToDimension(context.biome, types)?.let { parts.addPart(it) }
        }
        if (trainerId.isNotBlank()) {
            val profile = PokemonGoals.getProfile(pokemonId)
            if (profile.primaryGoal == null) PokemonGoals.initializeGoals(pokemonId, pokemonName, nature, speciesName, level, true, context.trainerName)
            if (budgetGate(0.05f)) PokemonGoals.generateGoalDialogue(pokemonId, nature)?.let { parts.addPart(it) }
            if (event in listOf(EventType.LEVEL_UP, EventType.EVOLUTION, EventType.BATTLE_WIN)) {
                PokemonGoals.reactToEvent(pokemonId, event.name, true)?.let { parts.addPart(it) }
            }
        }

        // ============================================
        // RARE EVENTS SYSTEM: Eventi rari e speciali → INTEGRATED
        // ============================================
        if (isShiny && Random.nextFloat() < 0.15) {
            if (event in listOf(EventType.GREETING, EventType.SPONTANEOUS, EventType.INTERACTION)) {
                parts.addPart(RareEventTemplates.getShinyReaction(nature, true))
            }
        }
        RareEventTemplates.getMilestoneLevelReaction(level, nature)?.let {
            if (event == EventType.LEVEL_UP) parts.addPart(it)
        }
        // Integer truncation: 1/20 HP gives 5, while 1/200 gives 0, which falls outside 1..5.
        // maxHp of 0 gives 0, so the near-death reaction is not triggered.
        val hpPercent = if (maxHp > 0) ((currentHp.toFloat() / maxHp) * 100).toInt() else 0
        if (hpPercent in 1..5) {
            RareEventTemplates.getNearDeathResponse(nature, true)?.let { parts.addPart(it) }
        }

        // ============================================
        // DEEP INTELLIGENCE SYSTEM: Sogni, barzellette, filosofia → INTEGRATED
        // ============================================
        if (budgetGate(0.12f) && context.timeOfDay in listOf("morning", "dawn")) {
            // generateDream is called with let and no null check, so its result is always added.
            DeepIntelligence.generateDream(pokemonId, nature, recentEvents, types).let { parts.addPart(it) }
        }
        DeepIntelligence.generateJoke(nature, context)?.let { parts.addPart(it) }
        DeepIntelligence.generatePhilosophicalThought(nature, context)?.let { parts.addPart(it) }
        DeepIntelligence.generateNostalgiaResponse(pokemonId, context.biome)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        DeepIntelligence.generateEvolutionAnticipation(pokemonId, level, speciesName, nature)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // DeepIntelligence: React to nickname and tell legend when relevant
        val customNickname = if (pokemonName != speciesName) pokemonName else null
        DeepIntelligence.reactToNickname(customNickname, speciesName, nature)?.let {
            parts.addPart(it.replace("{trainer}", context.trainerName))
        }
        DeepIntelligence.generateLegendStory(types, context.timeOfDay)?.let { parts.addPart(it) }
        DeepIntelligence.generateSecretThought(nature, context)?.let { parts.addPart(it) }

        // ============================================
        // RareEventTemplates: Seasonal & first-Pokemon
        // ============================================
        val currentMonth = LocalDate.now().monthValue
        if (budgetGate(0.15f)) RareEventTemplates.getSeasonalComment(currentMonth, nature)?.let { parts.addPart(it) }
        if (budgetGate(0.2f)) RareEventTemplates.getFirstPokemonPrivilege(nature)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ============================================
        // FALLBACK: Always have at least one response
        // ============================================
        if (parts.isEmpty()) {
            // If nothing was collected, the simple generator is used with only lexical variety
            // applied, and the whole pipeline below is skipped.
            val fallback = generateSmartResponse(pokemonName, speciesName, nature, types, event, context, null, pokemonId, null)
            return LexicalVariety.applyVariety(fallback, nature, pokemonId)
        }

        // Filter contextually inappropriate parts
        filterContextuallyAppropriate(parts, event, context, playerMessage)
        // Filtering can remove every part, so the fallback is checked again afterwards.
        if (parts.isEmpty()) {
            val fallback2 = generateSmartResponse(pokemonName, speciesName, nature, types, event, context, null, pokemonId, null)
            return LexicalVariety.applyVariety(fallback2, nature, pokemonId)
        }

        // ============================================
        // PRIORITY ENGINE: Pesa le parti della risposta
        // ============================================
        val prioritizedParts = prioritizeResponseParts(parts, event, context, playerMessage, pokemonId, messageUnderstanding)

        // Track RL actions ONLY for selected parts
        // Adaptive part count: more parts when quality is high
        val learningQuality = lastContextQuality[pokemonId] ?: 0.5f
        // Quality-driven: 15-30% chance of 2 parts based on context quality
        val extraPartChance = 0.15f + (learningQuality * 0.15f)
        // One part is taken by default and two only when the draw falls under extraPartChance.
        // learningQuality is the context quality cached earlier, or 0.5 when none is cached.
        // Worked numbers: quality 0.0 gives 0.15, quality 0.5 gives 0.225, and quality 1.0 gives
        // 0.30. The 15-30% range in the comment above holds only while contextQuality stays within
        // 0..1.
        val partsToTake = if (Random.nextFloat() < extraPartChance) 2 else 1
        val selectedParts = prioritizedParts.take(partsToTake)

        // Q-Learning: Track action for selected parts
        for (part in selectedParts) {
            // The key is built from the first 40 characters, lowercased and stripped. Keys shorter
            // than 5 characters are not tracked as RL actions.
            val cleanKey = part.take(40).lowercase().replace(CLEAN_ACTION_REGEX, "").trim()
            if (cleanKey.length >= 5) {
                ReinforcementLearning.trackAction(pokemonId, richRlContext, cleanKey)
            }
        }

        // Base response from existing EmbeddedAIProvider
        val baseResponse = EmbeddedAIProvider.generateResponse(
            pokemonName, speciesName, nature, event, context, pokemonId
        )

        // Combina con componenti intelligenti (se parti hanno senso)
        val combined = if (advancedAIResponse != null) {
            // AdvancedIntelligence already generated a complete response with variety and voice
            advancedAIResponse
        } else if (selectedParts.isNotEmpty()) {
            // SMART ACTIVATION: Use richer parts when score was high
            val topScore = lastTopScore[pokemonId] ?: 0
            // A stored top score of 20 or more always combines the parts. Otherwise the parts are
            // combined 75% of the time and the base response is used the rest of the time.
            if (topScore >= 20 || Random.nextFloat() < 0.75f) {
                combineResponsesLogically(baseResponse, selectedParts, event)
            } else {
                baseResponse
            }
        } else {
            baseResponse
        }

        // ============================================
        // RESPONSE PIPELINE: Adatta ogni componente al carattere/stato
        // ============================================
        // Pipeline order:
        // 1. AdaptiveLearning.adaptResponse → adatta al carattere Pokemon (tono, stile, lunghezza)
        // 2. ExternalAILearning           → usa pattern appresi da AI esterne previamente
        // 3. ContextCombinations          → corregge il tono in base allo stato Pokemon (mood, salute)
        // 4. DynamicResponseEnhancer      → arricchisce fluidità e coerenza
        // 5. LexicalVariety               → garantisce varietà di parole
        // 6. EmotionalMomentum            → modula in base stato emotivo
        // 7. ConversationFlow             → mantiene thread emotivo
        // 8. SpeciesIntelligence          → add species-specific speech quirk

        // Adatta la risposta al carattere del Pokemon usando il learning adattivo
        val finalResponse = run {
            var currentResponse = combined
            // 1. First, adapt to Pokemon's character/nature/personality
            try {
                // A failure here leaves the response unchanged, and the pipeline continues.
                currentResponse = AdaptiveLearning.adaptResponse(pokemonId, currentResponse, richRlContext)
            } catch (_: Exception) {}
            // 1b. KNOWLEDGE ENHANCEMENT: inject species knowledge into the response
            if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
                currentResponse = KnowledgeEnhancedResponder.enhanceResponse(
                    speciesName, playerMessage, currentResponse, pokemonId, trainerId
                )
            }
            // 2. Enhance with patterns learned from external AI
            val emotionForLearning = context.mood?.name?.lowercase() ?: "neutral"
            currentResponse = ExternalAILearning.enhanceWithLearned(currentResponse, nature, emotionForLearning)
            // 3. Potentially combine with contextual response for variety
            val healthPct = when (context.healthStatus) {
                "critical" -> 10; "low" -> 25; "medium" -> 50; "high" -> 75
                else -> 100 // unknown status → full health
            }
            // Map friendshipLevel to approximate friendship values
            val friendshipPct = when (context.friendshipLevel) {
                "max" -> 255; "high" -> 180; "medium" -> 100; "low" -> 50
                else -> 0
            }
            val contextCombo = ContextCombinations.generateContextualResponse(
                nature, context.mood, healthPct, context.timeOfDay, context.weather, friendshipPct, types, context.biome, context.trainerName
            )
            if (contextCombo != null) {
                // 15% of the time the contextual line replaces the response entirely, and
                // otherwise it is appended to it.
                currentResponse = if (Random.nextFloat() < 0.15f) {
                    contextCombo
                } else {
                    "$currentResponse $contextCombo"
                }
            }
            // 4. ALWAYS enhance with context awareness
            currentResponse = DynamicResponseEnhancer.enhance(
                currentResponse, nature, level, context.mood, context, pokemonId, types, friendshipPct, currentHp, maxHp
            )
            // 5. Apply lexical variety (replace overused words for natural variety)
            currentResponse = LexicalVariety.applyVariety(currentResponse, nature, pokemonId)
            // 6. Emotional momentum modification
            currentResponse = EmotionalMomentum.modifyResponseByState(currentResponse, pokemonId, nature)
            // 7. Emotional thread
            if (trainerId.isNotBlank()) {
                currentResponse = ConversationFlowSystem.maintainEmotionalThread(pokemonId, trainerId, currentResponse)
            }
            // 8. Voice pattern
            currentResponse = VoicePatterns.applyVoicePattern(currentResponse, pokemonId, currentMood)
            // 8b. Species-specific speech quirk
            currentResponse = SpeciesIntelligence.addSpeechQuirk(currentResponse, speciesName, 0.25f)
            // 9. LANGUAGE GROWTH: Enrich response based on Pokemon's language development
            val battleExperienceForLanguage = LearningSystem.getBattleStats()[pokemonId]?.totalBattles ?: 0
            // This mapping uses different values from friendshipPct above (200 and 120 against 180
            // and 100). It also parses numeric labels, with 50 as the default.
            val friendshipPctForLanguage = when (context.friendshipLevel) {
                "max" -> 255; "high" -> 200; "medium" -> 120; "low" -> 50; "none" -> 0
                else -> context.friendshipLevel.toIntOrNull() ?: 50
            }
            val conversationTurns = SmartConversation.getConversationStats(pokemonId)["totalMessages"] as? Int ?: 0
            // Update language profile from experience
            LanguageGrowth.updateFromExperience(pokemonId, level, battleExperienceForLanguage, friendshipPctForLanguage, conversationTurns)
            currentResponse = LanguageGrowth.enrichResponse(pokemonId, currentResponse, nature)
            // 10. Occasional deep thought at high language complexity
            try {
                val langComplexity = LanguageGrowth.getComplexityLevel(pokemonId)
                if (langComplexity >= 4 && Random.nextFloat() < 0.2f) {
                    val iqForThoughts = IntelligenceEvolution.getProfile(pokemonId)
                    if (iqForThoughts.abstractThinking > 0.5f) {
                        val moodString = context.mood?.name?.lowercase() ?: "neutral"
                        val thoughtContext = mapOf(
                            "event" to event.name,
                            "mood" to moodString,
                            "time" to context.timeOfDay,
                            "weather" to context.weather,
                            "biome" to context.biome,
                            "health" to context.healthStatus,
                            "friendship" to context.friendshipLevel,
                            "level" to level.toString()
                        )
                        val deepThought = IntelligenceEvolution.generateIntelligentComment(pokemonId, thoughtContext)
                        if (deepThought != null) {
                            currentResponse += " $deepThought"
                        }
                    }
                }
            } catch (_: Exception) {}
            // 11. Inject player terminology
            if (trainerId.isNotBlank()) {
                try {
                    val trainerName = context.trainerName
                    currentResponse = injectPlayerTerminology(pokemonId, trainerId, trainerName, currentResponse, nature, event.name.lowercase())
                } catch (_: Exception) {}
            }
            // 12. Develop expressions and catchphrases as relationship grows
            LanguageGrowth.developExpression(pokemonId, nature, event.name.lowercase())
            LanguageGrowth.developCatchphrase(pokemonId, nature, speciesName)
            // 13. Intelligence Evolution - learn and comment based on IQ level
            val moodStr = context.mood?.name?.lowercase() ?: "neutral"
            val intelligenceContext = mapOf(
                "event" to event.name,
                "mood" to moodStr,
                "time" to context.timeOfDay,
                "weather" to context.weather,
                "biome" to context.biome,
                "health" to context.healthStatus,
                "friendship" to context.friendshipLevel,
                "level" to level.toString()
            )
            // Learn from the interaction; without detected feedback it counts as positive
            val savedFeedbackPositive = recentFeedbackPositive.remove(pokemonId)
            // A missing feedback flag counts as positive here. The same flag is not treated as
            // positive when RL integration runs below.
            IntelligenceEvolution.learnFromInteraction(pokemonId, playerMessage, currentResponse, intelligenceContext, savedFeedbackPositive ?: true)
            // Generate intelligent comment based on IQ level (more intelligence = more frequent)
            val iqProfile = IntelligenceEvolution.getProfile(pokemonId)
            // The chance grows with IQ. IQ 0 gives 0.15, and IQ 100 gives 0.15 + 0.5×0.2 = 0.25.
            val commentProbability = 0.15f + (iqProfile.iq / 200f) * 0.2f
            val intelComment = IntelligenceEvolution.generateIntelligentComment(pokemonId, intelligenceContext)
            if (intelComment != null && Random.nextFloat() < commentProbability) {
                currentResponse += " $intelComment"
            }
            // 14. Enrich with accumulated knowledge and occasional association recall
            currentResponse = IntelligenceEvolution.enrichWithKnowledge(pokemonId, currentResponse, intelligenceContext)
            // Occasionally recall a past association (better pattern recognition = more frequent)
            val recallProbability = 0.1f + (iqProfile.patternRecognition * 0.15f)
            if (Random.nextFloat() < recallProbability) {
                val recall = IntelligenceEvolution.recallAssociation(pokemonId, playerMessage)
                if (recall != null) {
                    currentResponse += " $recall"
                }
            }

            // 15. DEEP UNDERSTANDING: Context-aware enhancement
            if (messageUnderstanding != null) {
                // Add context-aware response if confidence is high
                val deepUnderstandingProbability = getAdaptiveProbability(pokemonId, "deep_understanding", 0.25f)
                if (messageUnderstanding.confidenceScore > 0.5f && Random.nextFloat() < deepUnderstandingProbability) {
                    val contextAwareResponse = DeepUnderstanding.generateContextAwareResponse(
                        pokemonId, context.trainerName, messageUnderstanding, nature
                    )
                    if (contextAwareResponse != null) {
                        currentResponse += " $contextAwareResponse"
                    }
                }
                // Adapt to player's communication style
                currentResponse = DeepUnderstanding.adaptToPlayerStyle(context.trainerName, currentResponse)
            }

            // 16. COLLECTIVE INTELLIGENCE: Share and learn from experiences
            if (trainerId.isNotBlank()) {
                // Share experience with collective intelligence
                if (event == EventType.BATTLE_WIN || event == EventType.LEVEL_UP) {
                    CollectiveIntelligence.shareFact(trainerId, pokemonId, "Evento importante: ${event.name} per $pokemonId")
                }
                // Learn from team
                if (Random.nextFloat() < 0.08f) {
                    CollectiveIntelligence.learnFromTeam(trainerId, pokemonId)?.let {
                        currentResponse += " $it"
                    }
                }
                // Add culture-based comment
                CollectiveIntelligence.generateCultureBasedComment(trainerId, pokemonId)?.let {
                    if (Random.nextFloat() < 0.05f) currentResponse += " $it"
                }
                // Occasionally recall shared memory
                if (Random.nextFloat() < 0.05f) {
                    CollectiveIntelligence.recallSharedMemory(trainerId, pokemonId)?.let {
                        currentResponse += " $it"
                    }
                }
            }

            // ============================================
            // LEARNING CONTEXT: Enhance with collective intelligence & memory
            // ============================================
            if (learningContext != null && learningContext.contextQuality > 0.35f) {
                try {
                    currentResponse = LearningContextIntegration.enhanceResponseWithContext(
                        currentResponse, learningContext, nature, context.trainerName
                    )
                } catch (_: Exception) {}
            }

            // ============================================
            // FEEDBACK TRACKING: Record attribution and trigger RL integration
            // ============================================
            try {
                // The final response is saved so the next message can be judged as feedback on it.
                lastResponseForFeedback[pokemonId] = currentResponse
                val previousSources = lastSelectedSources[pokemonId] ?: emptyList()
                // AGGREGATE: sources + activeFeatureSources (behaviors that actually contributed)
                val allSources = previousSources + activeFeatureSources
                LearningContextIntegration.recordResponseAttribution(
                    pokemonId, allSources, currentResponse
                )
                // Bidirectional feedback loop: trigger RL-AdaptiveLearning integration periodically
                val profile = try { ReinforcementLearning.getProfile(pokemonId) } catch (_: Exception) { null }
                // Integration runs only on calls where the episode count is a positive multiple of
                // 50.
                if (profile != null && profile.episodeCount > 0 && profile.episodeCount % 50 == 0) {
                    try {
                        val wasPositive = savedFeedbackPositive == true
                        val wasNegative = savedFeedbackPositive == false
                        ReinforcementLearning.integrateWithAdaptiveLearning(
                            pokemonId, richRlContext,
                            lastSelectedSources[pokemonId]?.firstOrNull() ?: "response",
                            wasPositive, wasNegative
                        )
                    } catch (_: Exception) {}
                }
            } catch (_: Exception) {}

            currentResponse
        }

        return finalResponse
    }
}
