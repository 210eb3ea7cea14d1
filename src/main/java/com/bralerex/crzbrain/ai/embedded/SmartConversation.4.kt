package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.ai.learning.LearningContextIntegration
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Smart Conversation Engine for pet Pokemon.
 * Features context-aware responses, memory of past interactions,
 * personality-driven responses, and natural dialogue flow.
 */
object SmartConversation {

    // Conversation memory - stores recent exchanges per Pokemon
    private val conversationContext = ConcurrentHashMap<String, ConversationState>()
    
    // Pokemon's knowledge about the trainer
    private val trainerKnowledge = ConcurrentHashMap<String, TrainerProfile>()

    // Total interactions per Pokemon - used for relationship stages
    private val totalInteractions = ConcurrentHashMap<String, Int>()

    enum class RelationshipStage {
        STRANGER,
        ACQUAINTANCE,
        FRIEND,
        CLOSE_FRIEND,
        BEST_FRIEND,
        SOULMATE
    }

    // ═══════════════════════════════════════════════════════════════
    //  INTERFACCIA PRINCIPALE
    // ═══════════════════════════════════════════════════════════════

    fun generateSmartResponse(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        trainerName: String,
        friendship: Int,
        level: Int,
        currentHp: Int,
        maxHp: Int,
        types: List<String>,
        playerMessage: String,
        timeOfDay: String,
        weather: String,
        biome: String
    ): String {

        // The lowercased, trimmed copy is used for matching and profile updates, while the raw
        // playerMessage is what gets stored, logged to learning and mined for feedback, so casing
        // and spacing survive there.
        val msg = playerMessage.lowercase().trim()
        val state = conversationContext.getOrPut(pokemonId) { ConversationState() }
        val trainerProfile = trainerKnowledge.getOrPut(pokemonId) { TrainerProfile() }

        // getOrPut followed by a separate put is not atomic, so two concurrent calls for the same
        // Pokemon can both read the same count and lose one increment. The value used below is the
        // count before this call, so the first ever chat sees 0.
        val interactions = totalInteractions.getOrPut(pokemonId) { 0 }
        totalInteractions[pokemonId] = interactions + 1
        // Veteran means more than 50 earlier chats and new means fewer than 10; between 10 and 50
        // a Pokemon is neither.
        val isVeteran = interactions > 50
        val isNewPokemon = interactions < 10

        // On the first chat lastInteractionTime holds whatever ConversationState starts with, so
        // hoursAway depends on that default. The division truncates, so 47.9 hours counts as 47.
        val timeSinceLastChat = System.currentTimeMillis() - state.lastInteractionTime
        val hoursAway = timeSinceLastChat / 3_600_000L
        updateTrainerProfile(trainerProfile, msg, playerMessage)
        trainerProfile.totalConversations++
        trainerProfile.lastSeenTime = System.currentTimeMillis()
        // The missed-you check below reads messageCount after this increment, so it needs at least
        // 6 messages counting the current one.
        state.messageCount++
        state.lastPlayerMessage = playerMessage
        state.lastInteractionTime = System.currentTimeMillis()

        // Feedback is detected before this call overwrites lastResponseContext, so the player's
        // message is judged against the previous reply, not the one being built now.
        detectFeedback(
            pokemonId = pokemonId,
            playerName = trainerName,
            playerResponse = playerMessage
        )

        // maxHp of 0 makes the division produce Infinity or NaN, and toInt turns those into
        // Int.MAX_VALUE or 0 rather than throwing. For example, 45 of 60 HP gives 75.
        val hpPercent = (currentHp.toFloat() / maxHp * 100).toInt()
        val isHighFriendship = friendship >= 180
        val isMediumFriendship = friendship >= 100

        // Missed you response after 24+ hours
        if (hoursAway >= 24 && state.messageCount > 5) {
            val missedResponse = generateMissedYouResponse(nature, trainerName, friendship, hoursAway)
            if (missedResponse != null) {
                state.lastResponse = missedResponse
                return missedResponse
            }
        }

        LearningSystem.recordDirectInteraction(pokemonId, trainerName, playerMessage)
        val learningContext = LearningContextIntegration.buildLearningContext(
            pokemonId, trainerName,
            playerMessage, nature
        )

        // Veterans with context quality above 0.4 get a learning reply about half the time. If it
        // returns null, the flow falls through to the next branch.
        if (isVeteran && learningContext.contextQuality > 0.4f) {
            val useLearning = Random.nextFloat() < 0.5f
            if (useLearning) {
                val learningResponse = LearningContextIntegration.generateLearningBasedResponse(
                    pokemonId, trainerName, playerMessage, nature, trainerName
                )
                if (learningResponse != null) {
                    state.lastResponse = learningResponse
                    AdvancedPatternMining.updateTopicModel(pokemonId, playerMessage, "learning_response")
                    return learningResponse
                }
            }
        }

        // This is an independent 30% roll, taken only after the learning branch did not return.
        // Context is blended in only when quality is above 0.3, which is a looser bar than the 0.4
        // used above.
        if (Random.nextFloat() < 0.3f && isVeteran) {
            val fullyPersonalized = LearningSystem.generateFullyPersonalizedResponse(
                pokemonId, trainerName, nature
            )
            if (fullyPersonalized != null) {
                val enhancedResponse = if (learningContext.contextQuality > 0.3f) {
                    LearningContextIntegration.enhanceResponseWithContext(
                        fullyPersonalized, learningContext, nature, trainerName
                    )
                } else fullyPersonalized
                state.lastResponse = enhancedResponse
                return enhancedResponse
            }
        }

        // Analyze message type
        val messageType = analyzeMessageType(msg)
        // Topics are recorded before the greeting shortcut, so a greeting that returns early is
        // still counted.
        state.topicsDiscussed.add(messageType.name)

        // Context-aware response with anti-repetition
        if (messageType == MessageType.GREETING) {
            // The counter resets on any non-greeting. From the third greeting in a row onwards,
            // the varied greeting replaces the normal path.
            state.consecutiveGreetings++
            if (state.consecutiveGreetings > 2) {
                val variedGreeting = generateVariedGreeting(nature, trainerName, state.consecutiveGreetings, friendship)
                state.lastResponse = variedGreeting
                return variedGreeting
            }
        } else {
            state.consecutiveGreetings = 0
        }

        // This is built before lastTopic is overwritten at the end, so it carries the previous
        // turn's topic.
        val ctx = ContextualParams(
            isVeteran, isNewPokemon, interactions,
            trainerProfile, state.lastTopic,
            hoursAway.toInt(), speciesName
        )

        val response = when (messageType) {
            MessageType.GREETING -> {
                if (isVeteran && Random.nextFloat() < 0.35f) {
                    val personalizedGreeting = LearningSystem.generatePersonalizedGreeting(
                        pokemonId, trainerName, nature
                    )
                    personalizedGreeting ?: generateGreeting(nature, trainerName, timeOfDay, isHighFriendship)
                } else {
                    generateGreeting(nature, trainerName, timeOfDay, isHighFriendship)
                }
            }
            MessageType.HOW_ARE_YOU -> generateHowAreYou(nature, hpPercent, friendship, state.mood)
            MessageType.WHAT_DOING -> generateWhatDoing(nature, trainerName, timeOfDay, weather)
            MessageType.WHO_ARE_YOU -> generateWhoAreYou(pokemonName, speciesName, nature, level)
            MessageType.LOVE -> generateLoveResponse(nature, trainerName, friendship)
            MessageType.HUNGRY -> generateHungryResponse(nature)
            MessageType.TIRED -> generateTiredResponse(nature, timeOfDay)
            MessageType.PLAY -> generatePlayResponse(nature, trainerName)
            MessageType.BATTLE_READY -> generateBattleReadyResponse(nature, hpPercent, level)
            MessageType.THANKS -> generateThanksResponse(nature, trainerName)
            MessageType.SORRY -> generateSorryResponse(nature, trainerName, friendship)
            MessageType.PRAISE -> generatePraiseResponse(nature, trainerName, friendship)
            MessageType.INSULT -> generateInsultResponse(nature, trainerName, friendship)
            MessageType.QUESTION_STRENGTH -> generateStrengthResponse(nature, level, types)
            MessageType.QUESTION_LIKE -> generateLikesResponse(nature, types, trainerName)
            MessageType.QUESTION_DISLIKE -> generateDislikesResponse(nature, types)
            MessageType.QUESTION_DREAM -> generateDreamResponse(nature, level, friendship, trainerName)
            MessageType.QUESTION_FEAR -> generateFearResponse(nature, types, friendship)
            MessageType.QUESTION_WEATHER -> generateWeatherResponse(nature, weather, types)
            MessageType.QUESTION_PLACE -> generatePlaceResponse(nature, biome, types)
            MessageType.QUESTION_TIME -> generateTimeResponse(nature, timeOfDay)
            MessageType.QUESTION_TRAINER -> generateTrainerOpinionResponse(nature, trainerName, friendship)
            MessageType.QUESTION_PAST -> generatePastResponse(nature, friendship, trainerName)
            MessageType.COMMAND_FOLLOW -> generateFollowResponse(nature, trainerName)
            MessageType.COMMAND_STAY -> generateStayResponse(nature, trainerName)
            MessageType.COMMAND_ATTACK -> generateAttackResponse(nature, hpPercent)
            MessageType.AFFIRMATIVE -> generateAffirmativeResponse(nature)
            MessageType.NEGATIVE -> generateNegativeResponse(nature)
            MessageType.GOODBYE -> generateGoodbyeResponse(nature, trainerName)
            MessageType.HELP -> generateHelpResponse(nature, trainerName, friendship)
            MessageType.BORED -> generateBoredResponse(nature, trainerName)
            MessageType.SCARED -> generateScaredResponse(nature, trainerName, friendship)
            MessageType.HAPPY -> generateHappyResponse(nature, trainerName)
            MessageType.SAD -> generateSadResponse(nature, trainerName, friendship)
            MessageType.STORY -> generateStoryRequest(nature, friendship)
            MessageType.SECRET -> generateSecretResponse(nature, friendship, trainerName)
            MessageType.JOKE -> generateJokeResponse(nature, types)
            MessageType.COMPLIMENT_POKEMON -> generateComplimentedResponse(nature, trainerName, friendship)
            MessageType.UNKNOWN -> generateUnknownResponse(nature, msg, trainerName, friendship)
        }

        var enrichedResponse = addSpeciesQuirkToResponse(response, speciesName, nature)

        // The bare 0.15 is a Double compared with a Float. Natures other than the three listed
        // append nothing.
        if (trainerProfile.asksAboutFeelings && friendship >= 150 && Random.nextFloat() < 0.15) {
            enrichedResponse += when (nature.lowercase()) {
                "lonely" -> " ...mi fa piacere che ti importi di me."
                "calm" -> " Apprezzo la tua premura."
                "jolly" -> " Sei sempre cosi' gentile con me!"
                else -> ""
            }
        }

        // The stage uses the pre-increment interaction count, which matches isVeteran. The bond
        // line is only appended for the four social message types.
        val relationshipStage = getRelationshipStage(friendship, interactions)
        val enhancedResponseWithBond = getRelationshipBehavior(relationshipStage, nature, trainerName)?.let { bond ->
            val socialMsgTypes = listOf(MessageType.LOVE, MessageType.PRAISE, MessageType.HOW_ARE_YOU, MessageType.QUESTION_TRAINER)
            if (socialMsgTypes.contains(messageType)) "$enrichedResponse $bond" else enrichedResponse
        } ?: enrichedResponse

        // This is a third independent roll: quality above 0.25 with a 40% chance. It can stack on
        // the bond line and the species quirk.
        val enhancedResponseWithLearning = if (learningContext.contextQuality > 0.25f && Random.nextFloat() < 0.4f) {
            LearningContextIntegration.enhanceResponseWithContext(
                enhancedResponseWithBond, learningContext, nature, trainerName
            )
        } else {
            enhancedResponseWithBond
        }

        // The tracker stores the plain generated reply capped at 50 chars, before the quirk, bond
        // or learning text is added, so feedback is tied to the core reply only.
        lastResponseContext[pokemonId] = ResponseTracker(
            context = messageType.name.lowercase(),
            action = response.take(50), // prima parte come "azione"
            timestamp = System.currentTimeMillis()
        )

        state.lastResponse = enhancedResponseWithLearning
        state.lastTopic = messageType.name
        return enhancedResponseWithLearning
    }

    fun detectFeedback(
        pokemonId: String,
        playerName: String,
        playerResponse: String
    ) {
        val tracker = lastResponseContext[pokemonId] ?: return
        // Se la risposta è recente (entro 60 secondi), prova a rilevare feedback
        if (System.currentTimeMillis() - tracker.timestamp <= 60000) {
            LearningContextIntegration.detectAndApplyFeedback(
                pokemonId,
                playerName,
                playerResponse,
                tracker.context,
                tracker.action
            )
        }
    }

    // Tracker per collegare messaggio precedente con feedback
    data class ResponseTracker(
        val context: String,
        val action: String,
        val timestamp: Long
    )

    /**
     * This is declared after generateSmartResponse, but since it is an object property it is
     * initialized before any call can reach that function.
     */
    private val lastResponseContext = ConcurrentHashMap<String, ResponseTracker>()

    // ═══════════════════════════════════════════════════════════════
    //  MORPHOLOGICAL NORMALIZATION ENGINE
    // ═══════════════════════════════════════════════════════════════

    private lateinit var CORRECTIONS: List<Pair<Regex, String>>
    /**
     * These lateinit regexes throw UninitializedPropertyAccessException if normalizeMessage runs
     * before they are assigned.
     */
    private lateinit var REPEATED_CHARS_REGEX: Regex
    private lateinit var MULTI_SPACE_REGEX: Regex

    private fun normalizeMessage(msg: String): String {
        var t = msg.lowercase().trim()
        // Corrections run in list order, so a later pattern sees the output of earlier ones.
        for ((regex, replacement) in CORRECTIONS) {
            t = regex.replace(t, replacement)
        }
        // Any run of repeated characters is squeezed to two, for example "ciaooooo" becomes
        // "ciaoo". This depends on group 1 of REPEATED_CHARS_REGEX capturing the repeated
        // character.
        t = REPEATED_CHARS_REGEX.replace(t, "$1$1")
        t = MULTI_SPACE_REGEX.replace(t, " ")
        return t
    }

    // Message Types
    enum class MessageType {
        GREETING, HOW_ARE_YOU, WHAT_DOING, WHO_ARE_YOU,
        LOVE, HUNGRY, TIRED, PLAY, BATTLE_READY,
        THANKS, SORRY, PRAISE, INSULT,
        QUESTION_STRENGTH, QUESTION_LIKE, QUESTION_DISLIKE,
        QUESTION_DREAM, QUESTION_FEAR, QUESTION_WEATHER,
        QUESTION_PLACE, QUESTION_TIME, QUESTION_TRAINER,
        QUESTION_PAST, COMMAND_FOLLOW, COMMAND_STAY,
        COMMAND_ATTACK, AFFIRMATIVE, NEGATIVE,
        GOODBYE, HELP, BORED, SCARED, HAPPY, SAD,
        STORY, SECRET, JOKE, COMPLIMENT_POKEMON, UNKNOWN
    }

}
