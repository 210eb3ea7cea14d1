/*
 * Generates in-character Italian chat replies for a pet Pokemon from a player message, and keeps
 * per-Pokemon memory in concurrent maps keyed by pokemonId. generateSmartResponse is the entry
 * point. It updates counters and the trainer profile, checks the player message as feedback on the
 * previous reply, and tries several early-return paths: a long absence, learning-based and
 * personalized replies, and repeated greetings. It then classifies the normalized message with
 * analyzeMessageType and sends it to a nature-specific private generator. The chosen reply is
 * decorated with an occasional species quirk, a relationship line and learning context before it
 * is stored, while a separate five-entry ConversationContext window fed by addContext backs
 * getContextForGeneration and getRelevantTopics.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.ai.learning.LearningContextIntegration
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * SmartConversation - Sistema di conversazione contestuale per i Pokemon
 *
 * FEATURES:
 * - Riconosce il livello di amicizia con l'allenatore
 * - Personalita' basata sulla natura
 *
 * Smart Conversation Engine for pet Pokemon.
 * Features context-aware responses, memory of past interactions,
 * personality-driven responses, and natural dialogue flow.
 *
 * Singleton holding all state in memory for the life of the process; the maps are concurrent, but
 * the ConversationState objects inside them are not synchronized.
 */
object SmartConversation {

    private const val TAG = "SmartConversation"

    /**
     * Per-Pokemon conversation memory that generateSmartResponse creates on first contact.
     * lastInteractionTime starts at creation, so the very first call measures an absence of zero
     * hours. consecutiveGreetings rises on each GREETING and drops to zero on any other type.
     * topicsDiscussed is a set of MessageType names, so repeated types add nothing. lastTopic and
     * lastResponse are overwritten by each reply that reaches them.
     */
    data class ConversationState(
        var lastTopic: String? = null,
        var lastPlayerMessage: String? = null,
        var lastResponse: String? = null,
        var messageCount: Int = 0,
        var mood: String = "neutral",
        var lastInteractionTime: Long = System.currentTimeMillis(),
        var consecutiveGreetings: Int = 0,
        var questionsAsked: MutableList<String> = mutableListOf(),
        var topicsDiscussed: MutableSet<String> = mutableSetOf(),
        var trainerMoodHistory: MutableList<String> = mutableListOf()
    )

    // Conversation state per chat (kept in memory across calls)
    // Conversation memory - stores recent exchanges per Pokemon
    private val conversationContext = ConcurrentHashMap<String, ConversationState>()

    // Known trainers
    // Pokemon's knowledge about the trainer
    private val trainerKnowledge = ConcurrentHashMap<String, TrainerProfile>()

    // Shared secrets
    private val sharedSecrets = ConcurrentHashMap<String, MutableSet<String>>()

    // Interaction counters
    // Total interactions per Pokemon - used for relationship stages
    private val totalInteractions = ConcurrentHashMap<String, Int>()

    // ==================== TYPO CORRECTION ====================

    private val CORRECTIONS = listOf(
        Regex("\\bxke\\b") to "perche",
        Regex("\\bxche\\b") to "perche",
        Regex("\\bpke\\b") to "perche",
        Regex("\\bke\\b") to "che",
        Regex("\\bx\\b") to "per",
        Regex("\\bnn\\b") to "non",
        Regex("\\bcmq\\b") to "comunque",
        Regex("\\bqnd\\b") to "quando",
        Regex("\\bqnt\\b") to "quanto",
        Regex("\\bqlc\\b") to "qualcosa",
        Regex("\\bqlcn\\b") to "qualcuno",
        Regex("\\bsn\\b") to "sono",
        Regex("\\bcs\\b") to "cosa",
        Regex("\\bcm\\b") to "come",
        Regex("\\btt\\b") to "tutto",
        Regex("\\bbn\\b") to "bene",
        Regex("\\bdx\\b") to "destra",
        Regex("\\bsx\\b") to "sinistra",
        Regex("\\bmsg\\b") to "messaggio",
        Regex("\\brisp\\b") to "rispondi",
        Regex("\\bdv\\b") to "dove",
        Regex("\\bqst\\b") to "questo",
        Regex("\\banke\\b") to "anche",
        Regex("\\banch\\b") to "anche"
    )

    /**
     * Collapses any character repeated three or more times down to exactly two, so 'siiii' becomes
     * 'sii' and 'nooooo' becomes 'noo'. Runs of exactly two are left alone, which keeps ordinary
     * Italian double letters such as the tt in 'tutto' intact.
     */
    private val REPEATED_CHARS_REGEX = Regex("(.)\\1{2,}")
    /**
     * Matches any run of spaces, tabs or newlines. normalizeMessage replaces each run with a
     * single space, so 'come   stai' reaches the keyword checks as 'come stai'.
     */
    private val MULTI_SPACE_REGEX = Regex("\\s+")

    /**
     * Used with matches(), which must cover the whole string, so the trailing .* lets anything
     * follow the opening word. The \b after the group stops longer words from counting: 'bro'
     * matches but 'brodo' does not, 'yo' matches but 'yogurt' does not, while 'ciao!' and 'hey tu'
     * both match.
     */
    private val GREETING_START_REGEX = Regex("^(ciao|hey|ehi|salve|yo|hello|hi|ue|uei|bella|bro)\\b.*")

    // ==================== SPECIES-SPECIFIC BEHAVIORS ====================

    // species name (lowercase) -> context -> quirk text
    private val SPECIES_QUIRKS = mapOf(
        "pikachu" to mapOf(
            "greeting" to "*scintille elettriche* Pika!",
            "happy" to "*le guance brillano di elettricità*",
            "angry" to "*scarica elettrica* Pika-CHU!",
            "idle" to "*si gratta l'orecchio con la zampa*"
        ),
        "charizard" to mapOf(
            "greeting" to "*soffia una piccola fiamma*",
            "happy" to "*ruggisce orgogliosamente*",
            "angry" to "*la fiamma della coda brucia intensamente*",
            "idle" to "*guarda il cielo, desiderando volare*"
        ),
        "eevee" to mapOf(
            "greeting" to "*agita la coda soffice*",
            "happy" to "*salta eccitato* Vee vee!",
            "curious" to "*inclina la testa con le orecchie dritte*",
            "idle" to "*si acciambella sulla sua coda soffice*"
        ),
        "gengar" to mapOf(
            "greeting" to "*appare dall'ombra* Sorpresa!",
            "happy" to "*ride inquietantemente* Kekeke...",
            "mischief" to "*si nasconde nella tua ombra*",
            "idle" to "*fluttua pigramente*"
        ),
        "snorlax" to mapOf(
            "greeting" to "*si sveglia lentamente* Mmh... ciao...",
            "hungry" to "*il suo stomaco brontola FORTISSIMO*",
            "happy" to "*sorride mentre pensa al cibo*",
            "idle" to "*russa leggermente* Zzz..."
        ),
        "lucario" to mapOf(
            "greeting" to "*percepisce la tua aura* Ti ho sentito arrivare.",
            "battle" to "*si mette in posizione di combattimento*",
            "happy" to "*l'aura brilla serenamente*",
            "idle" to "*medita con gli occhi chiusi*"
        ),
        "meowth" to mapOf(
            "greeting" to "*fa brillare la moneta sulla fronte*",
            "happy" to "*strofina la testa contro di te* Nyaa!",
            "mischief" to "*guarda qualcosa di luccicante*",
            "idle" to "*si lecca la zampa*"
        ),
        "magikarp" to mapOf(
            "greeting" to "*splash splash*",
            "happy" to "*splash più energico*",
            "sad" to "*splash... triste*",
            "idle" to "*boccheggia*"
        ),
        "gyarados" to mapOf(
            "greeting" to "*RUGGITO POTENTE*",
            "happy" to "*ruggisce con orgoglio*",
            "angry" to "*gli occhi brillano rossi, FURIOSO*",
            "idle" to "*si erge maestoso*"
        ),
        "ditto" to mapOf(
            "greeting" to "*si trasforma leggermente*",
            "happy" to "*trema gelatinoso di gioia*",
            "confused" to "*ondeggia incerto*",
            "idle" to "*mantiene la sua forma blob*"
        )
    )

    // ===== TYPES & DATA =====

    data class TrainerProfile(
        var favoriteTopics: MutableMap<String, Int> = mutableMapOf(),
        var asksAboutFeelings: Boolean = false,
        var givesCompliments: Boolean = false,
        var isPlayful: Boolean = false,
        var isSerious: Boolean = false,
        var lastSeenTime: Long = System.currentTimeMillis(),
        var totalConversations: Int = 0,
        var nickname: String? = null
    )

    /**
     * Bundles the per-call context that generateSmartResponse assembles. The veteran and newcomer
     * flags come from the interaction count before the current message. hoursAway holds whole
     * hours since the previous chat, truncated when converted from milliseconds.
     */
    data class ContextualParams(
        val isVeteran: Boolean,        // Giocatore veterano
        val isNewPokemon: Boolean,     // Pokemon appena ricevuto
        val totalInteractions: Int,    // Interazioni totali
        val trainerProfile: TrainerProfile,
        val previousTopic: String?,    // Ultimo argomento discusso
        val hoursAway: Int,            // Ore dall'ultima interazione
        val speciesName: String        // Nome specie del Pokemon
    )

    /**
     * Stages run from weakest to strongest bond. getRelationshipStage picks one from both
     * friendship and the interaction count, so the friendship ranges beside each member are only
     * part of the rule; the interaction thresholds also apply.
     */
    enum class RelationshipStage {
        STRANGER,      // 0-49 amicizia, nuovo
        ACQUAINTANCE,  // 50-99 amicizia, conoscenti
        FRIEND,        // 100-179 amicizia, amici
        CLOSE_FRIEND,  // 180-219 amicizia, amici stretti
        BEST_FRIEND,   // 220-249 amicizia, migliori amici
        SOULMATE       // 250 amicizia, legame perfetto
    }

    // ===== CONTEXT PARSING =====

    fun getRelationshipStage(friendship: Int, totalInteractions: Int): RelationshipStage {
        // Branches are tried from the highest stage down, and the first one whose friendship and
        // interaction thresholds both hold wins. Example: friendship 255 with 40 interactions
        // fails SOULMATE (needs 100 interactions) and BEST_FRIEND (needs 50), then meets
        // CLOSE_FRIEND (180 friendship and 30 interactions).
        return when {
            friendship >= 250 && totalInteractions >= 100 -> RelationshipStage.SOULMATE
            friendship >= 220 && totalInteractions >= 50 -> RelationshipStage.BEST_FRIEND
            friendship >= 180 && totalInteractions >= 30 -> RelationshipStage.CLOSE_FRIEND
            friendship >= 100 && totalInteractions >= 15 -> RelationshipStage.FRIEND
            // Unlike the stages above, this test uses OR, so either 50 friendship or 5
            // interactions is enough. A Pokemon with friendship 0 becomes ACQUAINTANCE once the
            // count passed in reaches 5. Friendship 120 with only 10 interactions also lands here,
            // because FRIEND needs 15.
            friendship >= 50 || totalInteractions >= 5 -> RelationshipStage.ACQUAINTANCE
            else -> RelationshipStage.STRANGER
        }
    }

    /**
     * Returns an occasional bond line for the stage and nature, or null. The roll happens before
     * the stage is looked at, so roughly nine calls in ten return null straight away. The
     * remaining calls can still return null when the stage has no line for that nature.
     */
    fun getRelationshipBehavior(
        stage: RelationshipStage,
        nature: String,
        trainerName: String
    ): String? {
        // 10% chance di comportamento relazionale speciale
        if (Random.nextFloat() > 0.1) return null

        // The when is exhaustive over the enum and used as an expression, so adding a
        // RelationshipStage member will not compile until a branch is added here.
        return when (stage) {
            // The nature is lowercased before matching, so 'Lonely' and 'LONELY' pick the same
            // line. At SOULMATE, BEST_FRIEND and CLOSE_FRIEND every unmatched nature still gets a
            // generic line rather than null.
            RelationshipStage.SOULMATE -> when (nature.lowercase()) {
                "lonely" -> "*ti guarda con occhi pieni d'amore* Non posso immaginare la vita senza di te..."
                "calm" -> "*sorriso sereno* Il nostro legame e' qualcosa di speciale. Lo sento."
                "brave" -> "*annuisce solennemente* Il mio cuore batte per te, $trainerName. Per sempre."
                "jolly" -> "*si stringe a te* Sei la mia persona preferita in tutto l'universo!"
                "sassy" -> "Lo ammetto... sei l'unica persona che conta davvero per me."
                else -> "*ti guarda con affetto profondo* Siamo destinati a stare insieme."
            }
            RelationshipStage.BEST_FRIEND -> when (nature.lowercase()) {
                "lonely" -> "Non mi sono mai sentito cosi' vicino a qualcuno prima..."
                "calm" -> "Apprezzi la nostra connessione. E' rara e preziosa."
                "brave" -> "Ho fiducia assoluta in te. Mi hai dimostrato il tuo valore."
                "jolly" -> "Sei il mio MIGLIORE amico! Il piu' migliore di tutti!"
                else -> "Sei davvero speciale per me, $trainerName."
            }
            RelationshipStage.CLOSE_FRIEND -> when (nature.lowercase()) {
                "lonely" -> "Inizio a sentirti... come una famiglia."
                "brave" -> "Hai guadagnato il mio rispetto. Non e' facile."
                "jolly" -> "Mi piace stare con te! Sei divertentissimo!"
                else -> "Mi fido di te, $trainerName."
            }
            // From FRIEND downward the else branch is null, so natures outside the listed ones get
            // no bond line at these stages even when the 10% roll succeeds.
            RelationshipStage.FRIEND -> when (nature.lowercase()) {
                "lonely" -> "Forse... forse posso fidarmi di te."
                "jolly" -> "Stiamo diventando amici! Che bello!"
                "timid" -> "Mi sento... un po' piu' a mio agio con te."
                else -> null
            }
            RelationshipStage.ACQUAINTANCE -> when (nature.lowercase()) {
                "timid" -> "S-sto ancora cercando di capirti..."
                "sassy" -> "Devi ancora dimostrare di meritare la mia attenzione."
                else -> null
            }
            // At STRANGER only brave, sassy and timid natures speak. A jolly Pokemon at this stage
            // always gets null from this method.
            RelationshipStage.STRANGER -> when (nature.lowercase()) {
                "brave" -> "Devi guadagnarti la mia fiducia."
                "sassy" -> "Chi sei tu, esattamente?"
                "timid" -> "N-non ti conosco ancora bene..."
                else -> null
            }
        }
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

        // msg is the lowercased, trimmed text used for classification and profile updates. The raw
        // playerMessage is what gets stored in state and passed to the feedback and learning
        // calls.
        val msg = playerMessage.lowercase().trim()
        // State and trainer profile are created lazily per pokemonId on the first message. Every
        // later call with the same id reuses them until resetConversation removes them.
        val state = conversationContext.getOrPut(pokemonId) { ConversationState() }
        val trainerProfile = trainerKnowledge.getOrPut(pokemonId) { TrainerProfile() }

        // interactions is the count before this message. The stored value is bumped to
        // interactions + 1, but the veteran and newcomer flags use the old count. Example: on the
        // 52nd call interactions is 51, so isVeteran (> 50) becomes true for the first time, while
        // isNewPokemon holds for the first ten calls (counts 0 through 9).
        val interactions = totalInteractions.getOrPut(pokemonId) { 0 }
        totalInteractions[pokemonId] = interactions + 1
        val isVeteran = interactions > 50
        val isNewPokemon = interactions < 10

        // Measured against lastInteractionTime before it is overwritten a few lines below.
        // Updating the timestamp first would make the gap always zero and the missed-you reply
        // unreachable.
        val timeSinceLastChat = System.currentTimeMillis() - state.lastInteractionTime
        // Integer division by 3,600,000 ms truncates to whole hours: a gap of 26.9 hours gives 26,
        // and anything under an hour gives 0.
        val hoursAway = timeSinceLastChat / 3_600_000L
        // Profile flags and topic counts are updated from this message before any reply is chosen.
        // A first 'come stai' therefore already sets asksAboutFeelings in time for the feelings
        // suffix later in this same call.
        updateTrainerProfile(trainerProfile, msg, playerMessage)
        trainerProfile.totalConversations++
        trainerProfile.lastSeenTime = System.currentTimeMillis()
        // messageCount is incremented before the missed-you guard, so that guard's > 5 means the
        // current message is at least the sixth one for this Pokemon.
        state.messageCount++
        state.lastPlayerMessage = playerMessage
        state.lastInteractionTime = System.currentTimeMillis()

        // Runs before this turn's tracker is written at the end of the method, so it pairs the
        // current player message with the previous reply stored in lastResponseContext. Called
        // after the write, it would compare the message with the reply it is about to receive.
        detectFeedback(
            pokemonId = pokemonId,
            playerName = trainerName,
            playerResponse = playerMessage
        )

        // Float division keeps the fraction: 37 of 120 HP gives 30.83, stored as 30. With maxHp 0
        // the division yields infinity, which toInt turns into Int.MAX_VALUE, or NaN when
        // currentHp is also 0, which becomes 0.
        val hpPercent = (currentHp.toFloat() / maxHp * 100).toInt()
        // 180 is the same friendship threshold getRelationshipStage uses for CLOSE_FRIEND.
        // isHighFriendship only switches the greeting lists for the lonely, jolly and naive
        // natures.
        val isHighFriendship = friendship >= 180
        val isMediumFriendship = friendship >= 100

        // Missed you response after 24+ hours
        if (hoursAway >= 24 && state.messageCount > 5) {
            // hoursAway is passed as the parameter named daysAbsent, and that function converts it
            // to days itself. Returning here skips classification, decorations and the tracker
            // update, so lastTopic and lastResponseContext keep their previous values.
            val missedResponse = generateMissedYouResponse(nature, trainerName, friendship, hoursAway)
            if (missedResponse != null) {
                state.lastResponse = missedResponse
                return missedResponse
            }
        }

        // Placed after the missed-you return, so a message answered with the missed-you reply is
        // neither passed to LearningSystem nor used to build a learning context.
        LearningSystem.recordDirectInteraction(pokemonId, trainerName, playerMessage)
        val learningContext = LearningContextIntegration.buildLearningContext(
            pokemonId, trainerName,
            playerMessage, nature
        )

        // Learning-based replies are considered only for veterans whose contextQuality is above
        // 0.4, and then only on a 50% roll. If generateLearningBasedResponse returns null, the
        // method falls through to the next option instead of returning.
        if (isVeteran && learningContext.contextQuality > 0.4f) {
            val useLearning = Random.nextFloat() < 0.5f
            if (useLearning) {
                val learningResponse = LearningContextIntegration.generateLearningBasedResponse(
                    pokemonId, trainerName, playerMessage, nature, trainerName
                )
                if (learningResponse != null) {
                    state.lastResponse = learningResponse
                    // The topic model is updated with the fixed label "learning_response" only on
                    // this path. The other replies in this method do not call updateTopicModel.
                    AdvancedPatternMining.updateTopicModel(pokemonId, playerMessage, "learning_response")
                    return learningResponse
                }
            }
        }

        // The random draw comes before the isVeteran test, so a number is drawn on every call. For
        // veterans, about 30% of calls try a fully personalized reply, which is enhanced with
        // learning context only when contextQuality exceeds 0.3.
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
        // Only the enum name is recorded, for example "GREETING", so this method adds at most one
        // entry per MessageType member to the set.
        state.topicsDiscussed.add(messageType.name)

        // Context-aware response with anti-repetition
        if (messageType == MessageType.GREETING) {
            // Counts greetings in a row. The third consecutive GREETING and every one after it are
            // answered by generateVariedGreeting and return early, while the first two fall
            // through to the normal greeting generator. Any other message type resets the count to
            // zero below.
            state.consecutiveGreetings++
            if (state.consecutiveGreetings > 2) {
                // This early return skips the species quirk, the bond line and the tracker update,
                // and leaves lastTopic unchanged, although topicsDiscussed has already received
                // GREETING.
                val variedGreeting = generateVariedGreeting(nature, trainerName, state.consecutiveGreetings, friendship)
                state.lastResponse = variedGreeting
                return variedGreeting
            }
        } else {
            state.consecutiveGreetings = 0
        }

        // Built from the counts and profile gathered above. hoursAway is narrowed from Long to Int
        // with toInt().
        val ctx = ContextualParams(
            isVeteran, isNewPokemon, interactions,
            trainerProfile, state.lastTopic,
            hoursAway.toInt(), speciesName
        )

        // The when is exhaustive over MessageType, so a new enum member will not compile until it
        // gets a generator here. Each generator receives only the inputs its wording depends on.
        val response = when (messageType) {
            MessageType.GREETING -> {
                // Veterans get a 35% chance of a personalized greeting. When
                // generatePersonalizedGreeting returns null, the standard generateGreeting is
                // used, so a GREETING always yields text.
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
            // UNKNOWN receives msg, the lowercased and trimmed text, not the normalized form used
            // for classification. Abbreviations such as 'xke' therefore reach
            // generateUnknownResponse unexpanded.
            MessageType.UNKNOWN -> generateUnknownResponse(nature, msg, trainerName, friendship)
        }

        // The quirk is applied to the raw generator output first, so when one is added it sits in
        // front of the generator text and ahead of any suffix or bond line appended below.
        var enrichedResponse = addSpeciesQuirkToResponse(response, speciesName, nature)

        // This suffix needs three things at once: the profile flag set by this or any earlier
        // 'come stai'-style message, friendship of at least 150, and a 15% roll. Natures other
        // than lonely, calm and jolly append an empty string.
        if (trainerProfile.asksAboutFeelings && friendship >= 150 && Random.nextFloat() < 0.15) {
            enrichedResponse += when (nature.lowercase()) {
                "lonely" -> " ...mi fa piacere che ti importi di me."
                "calm" -> " Apprezzo la tua premura."
                "jolly" -> " Sei sempre cosi' gentile con me!"
                else -> ""
            }
        }

        // Uses the interaction count before this message, the same count behind the veteran flag.
        // getRelationshipBehavior is called for every message type, but its line is appended only
        // to LOVE, PRAISE, HOW_ARE_YOU and QUESTION_TRAINER replies. For other types the line is
        // discarded and enrichedResponse is used unchanged.
        val relationshipStage = getRelationshipStage(friendship, interactions)
        val enhancedResponseWithBond = getRelationshipBehavior(relationshipStage, nature, trainerName)?.let { bond ->
            val socialMsgTypes = listOf(MessageType.LOVE, MessageType.PRAISE, MessageType.HOW_ARE_YOU, MessageType.QUESTION_TRAINER)
            if (socialMsgTypes.contains(messageType)) "$enrichedResponse $bond" else enrichedResponse
        } ?: enrichedResponse

        // A further 40% roll, gated on contextQuality above 0.25, passes the assembled reply to
        // enhanceResponseWithContext. Otherwise the reply with the bond step applied is returned
        // as it stands.
        val enhancedResponseWithLearning = if (learningContext.contextQuality > 0.25f && Random.nextFloat() < 0.4f) {
            LearningContextIntegration.enhanceResponseWithContext(
                enhancedResponseWithBond, learningContext, nature, trainerName
            )
        } else {
            enhancedResponseWithBond
        }

        // Recorded per Pokemon for the next call's detectFeedback. context is the lowercased
        // message type, such as "question_like". action is the first 50 characters of the
        // undecorated generator reply, without quirk, suffixes or learning enhancement.
        lastResponseContext[pokemonId] = ResponseTracker(
            context = messageType.name.lowercase(),
            action = response.take(50), // prima parte come "azione"
            timestamp = System.currentTimeMillis()
        )

        // Only this full path updates lastTopic. Every early return above leaves the previous
        // topic in place.
        state.lastResponse = enhancedResponseWithLearning
        state.lastTopic = messageType.name
        return enhancedResponseWithLearning
    }

    /**
     * Forwards the player's message as feedback on the previous reply only when a tracker exists
     * and is at most 60 seconds old; the test is <= 60000 ms, so exactly 60 s still counts. With
     * no tracker, as on a Pokemon's first message, it returns at once.
     */
    fun detectFeedback(
        pokemonId: String,
        playerName: String,
        playerResponse: String
    ) {
        val tracker = lastResponseContext[pokemonId] ?: return
        // Se la risposta è recente (entro 60 secondi), prova a rilevare feedback
        if (System.currentTimeMillis() - tracker.timestamp <= 60000) {
            // The tracker is not cleared here, so several messages inside the same 60-second
            // window are each reported against the same stored context and action until a
            // full-path reply replaces it.
            LearningContextIntegration.detectAndApplyFeedback(
                pokemonId,
                playerName,
                playerResponse,
                tracker.context,
                tracker.action
            )
        }
    }

    // ==================== RESPONSE TRACKING ====================

    // Tracker per collegare messaggio precedente con feedback
    data class ResponseTracker(
        val context: String,
        val action: String,
        val timestamp: Long
    )

    /**
     * Keyed by pokemonId and written only at the end of the full reply path in
     * generateSmartResponse. resetConversation does not remove entries from this map.
     */
    private val lastResponseContext = ConcurrentHashMap<String, ResponseTracker>()

    // ═══════════════════════════════════════════════════════════════
    //  MORPHOLOGICAL NORMALIZATION ENGINE
    // ═══════════════════════════════════════════════════════════════

    private fun normalizeMessage(msg: String): String {
        /**
         * Lowercases and trims again, so the function gives the same result on raw input. The
         * correction list is then applied in list order, each pattern over the whole string.
         */
        var t = msg.lowercase().trim()
        /**
         * Each pattern is anchored with \b on both sides, so only whole tokens change: 'x' becomes
         * 'per' but the x inside 'taxi' is untouched, and 'qlc' does not fire inside 'qlcn'.
         * Example: 'cm va x te' becomes 'come va per te'.
         */
        for ((regex, replacement) in CORRECTIONS) {
            t = regex.replace(t, replacement)
        }
        /**
         * Runs after the corrections, so a stretched abbreviation such as 'nnn' is cut to 'nn'
         * only afterwards and is not expanded to 'non' in this pass.
         */
        t = REPEATED_CHARS_REGEX.replace(t, "$1$1")
        /**
         * Whitespace is collapsed last, so exact comparisons such as normalizedMsg == "va bene"
         * also accept 'va   bene'.
         */
        t = MULTI_SPACE_REGEX.replace(t, " ")
        return t
    }

    // Message Types
    enum class MessageType {
        /**
         * The set of results analyzeMessageType can return. generateSmartResponse maps each member
         * to one generator, and the member's name is what topicsDiscussed, lastTopic and the
         * feedback tracker store.
         */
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

    /**
     * Aggiorna il profilo del trainer in base al messaggio
     */
    private fun updateTrainerProfile(profile: TrainerProfile, msgLower: String, origMsg: String) {
        // Riconosci interessi
        if (msgLower.contains("come stai") || msgLower.contains("stai bene") || msgLower.contains("come ti senti")) {
            // Flags are only ever set to true by this method, so one matching message marks the
            // trainer for the rest of the profile's life, that is until resetConversation drops
            // it.
            profile.asksAboutFeelings = true
        }
        // These are substring checks, so longer words containing a keyword also count: 'grandezza'
        // contains 'grande' and sets givesCompliments as well.
        if (msgLower.contains("bravo") || msgLower.contains("bello") || msgLower.contains("fantastico") || msgLower.contains("grande")) {
            profile.givesCompliments = true
        }
        if (msgLower.contains("giochiamo") || msgLower.contains("scherzo") || msgLower.contains("divertiamo")) {
            profile.isPlayful = true
        }
        // One message can set several flags at once: 'giochiamo una battaglia' marks the trainer
        // as both playful and serious.
        if (msgLower.contains("battaglia") || msgLower.contains("allenamento") || msgLower.contains("missione")) {
            profile.isSerious = true
        }

        // Aggiorna argomenti preferiti
        val topics = listOf("battaglia", "cibo", "gioco", "sonno", "esplorazione", "amore", "paura", "sogno")
        // Each topic adds at most one per message however often it appears, so 'cibo, cibo e
        // ancora cibo' adds 1 to cibo. A topic not yet in the map starts from 0 through the elvis
        // default, so its first mention stores 1.
        for (topic in topics) {
            if (msgLower.contains(topic)) {
                profile.favoriteTopics[topic] = (profile.favoriteTopics[topic] ?: 0) + 1
            }
        }

    }

    // ==================== GENERATORI DI RISPOSTE PER CASI SPECIFICI ====================

    /**
     * Genera risposta per utente assente da molto tempo
     */
    private fun generateMissedYouResponse(nature: String, name: String, friendship: Int, daysAbsent: Long): String? {
        // Receives hours despite the parameter name, and returns null below 24. The caller in
        // generateSmartResponse already requires hoursAway >= 24, so from there this guard does
        // not trip and every nature branch yields text.
        if (daysAbsent < 24) return null // Non abbastanza tempo

        // Converts hours to whole days by truncation. 80 hours gives 3 days and picks the '>= 3'
        // line, while 47 hours gives 1 day and picks the shortest-absence line.
        val daysCount = (daysAbsent / 24).toInt()

        return when (nature.lowercase()) {
            "jolly" -> when {
                daysCount >= 7 -> "FINALMENTE! $name! E' passata un'eternita'! Ho MILLE cose da raccontarti!"
                daysCount >= 3 -> "Ehi! Dove eri finito?! Mi stavo annoiando senza di te!"
                else -> "Bentornato! Era ora! Cosa facciamo oggi?"
            }
            "sassy" -> when {
                daysCount >= 7 -> "Oh, FINALMENTE sua maesta' si degna di tornare! Sai quanto ho dovuto aspettare?!"
                daysCount >= 3 -> "Beh beh beh, guarda chi si vede! Pensavi potessi ignorarmi cosi'?"
                else -> "Ah, eccoti. Stavo per iniziare a preoccuparmi... QUASI."
            }
            "calm" -> when {
                daysCount >= 7 -> "$name. E' passato molto tempo. Sono contento di rivederti."
                daysCount >= 3 -> "Bentornato. Mi mancava la tua compagnia."
                else -> "Ah, sei tornato. Bene. Come stai?"
            }
            "timid" -> when {
                daysCount >= 7 -> "*tremando* $-" + name + "? S-sei davvero tu? N-non ero sicuro se saresti tornato..."
                daysCount >= 3 -> "*si avvicina timidamente* Pensavo... pensavo non volessi piu' vedermi..."
                else -> "O-oh! Sei qui! M-mi ero preoccupato..."
            }
            "lonely" -> when {
                daysCount >= 7 -> "*corre verso di te con occhi lucidi* $name! Pensavo... pensavo ti fossi dimenticato di me..."
                daysCount >= 3 -> "*si stringe a te* Dove eri? Mi sei mancato tanto..."
                else -> "$name! Finalmente sei tornato... non mi lasciare piu' cosi' a lungo..."
            }
            "brave" -> when {
                daysCount >= 7 -> "*annuisce solennemente* Trainer. E' passato molto tempo. Spero tu stia bene."
                daysCount >= 3 -> "Bentornato, $name. Ero... preoccupato. Ma non dirlo a nessuno."
                else -> "Ah, eccoti. Era ora. Pronto per l'azione?"
            }
            else -> when {
                // Natures without their own branch have only two tiers, so a week-long absence
                // gets the same line as three days.
                daysCount >= 3 -> "$name! Finalmente! Mi eri mancato!"
                else -> "Bentornato! Era un po' che non ti vedevo!"
            }
        }
    }

    /**
     * Genera una risposta variata per il saluto ripetuto
     */
    private fun generateVariedGreeting(nature: String, name: String, count: Int, friendship: Int): String {
        // Tiers by the consecutive-greeting count: 5 or more gets the most exasperated wording, 3
        // and 4 a milder nudge. The caller invokes this only when the count exceeds 2, so calls
        // from there always land in one of these two tiers.
        if (count >= 5) {
            // Saluto molto ripetuto - risposta piu' creativa/divertente
            return when (nature.lowercase()) {
                "jolly" -> "Ciao! Ciao! CIAO! Ahaha, ti piace salutare eh? Anche a me!"
                "sassy" -> "Ok ok, ciao ciao ciao! Hai finito di salutarmi? Possiamo fare qualcos'altro?"
                "timid" -> "C-ciao... di nuovo... va tutto bene?"
                "calm" -> "Mi hai gia' salutato. Vuoi dirmi qualcos'altro?"
                else -> "Ciao ancora! Vuoi chiedermi qualcosa?"
            }
        } else if (count >= 3) {
            // Saluto ripetuto qualche volta
            return when (nature.lowercase()) {
                "jolly" -> "Ancora ciao? Okay! CIAOOOO! Ahaha!"
                "sassy" -> "Si', ciao. L'abbiamo stabilito. E adesso?"
                "calm" -> "Ciao. C'e' qualcosa di cui vuoi parlare?"
                else -> "Ciao! Volevi dirmi qualcosa?"
            }
        }

        // Primo o secondo saluto - risposta normale
        return when (nature.lowercase()) {
            "jolly" -> "Ciao ciao! Che bello vederti di nuovo!"
            "sassy" -> "Ehi, di nuovo tu!"
            else -> "Ciao $name!"
        }
    }

    // Maps the normalized message to a MessageType; the first matching keyword group wins.
    private fun analyzeMessageType(msg: String): MessageType {
        // The caller has already lowercased and trimmed msg. Normalization also expands
        // abbreviations and squeezes repeated letters and spaces, so 'cm stai' reaches the checks
        // as 'come stai'.
        val normalizedMsg = normalizeMessage(msg)

        // Branches are tested top to bottom and the first true one decides: 'grazie, sei forte' is
        // THANKS because the thanks group comes before praise. The short 'va' rule needs a
        // trailing question mark and fewer than 15 characters, so 'va bene?' is HOW_ARE_YOU while
        // plain 'va bene' later matches the exact AFFIRMATIVE test.
        return when {
            // Saluti
            GREETING_START_REGEX.matches(normalizedMsg) ||
            normalizedMsg.contains("buongiorno") || normalizedMsg.contains("buonasera") ||
            normalizedMsg.contains("buonanotte") || normalizedMsg.contains("giorno") ||
            (normalizedMsg.contains("sera") && normalizedMsg.length < 10) -> MessageType.GREETING

            // Come stai? ...
            normalizedMsg.contains("come stai") || normalizedMsg.contains("come va") ||
            normalizedMsg.contains("tutto bene") || normalizedMsg.contains("stai bene") ||
            normalizedMsg.contains("come ti senti") || normalizedMsg.contains("tutto ok") ||
            normalizedMsg.contains("come te la passi") || normalizedMsg.contains("che si dice") ||
            normalizedMsg.contains("tutto apposto") || normalizedMsg.contains("come butta") ||
            (normalizedMsg.contains("va") && normalizedMsg.endsWith("?") && normalizedMsg.length < 15) -> MessageType.HOW_ARE_YOU

            // Che fai? ...
            normalizedMsg.contains("che fai") || normalizedMsg.contains("cosa fai") ||
            normalizedMsg.contains("cosa stai facendo") || normalizedMsg.contains("che stai facendo") ||
            normalizedMsg.contains("fai cosa") || normalizedMsg.contains("che combini") ||
            normalizedMsg.contains("che si fa") || normalizedMsg.contains("che succede") -> MessageType.WHAT_DOING

            // Chi sei? ...
            normalizedMsg.contains("chi sei") || normalizedMsg.contains("come ti chiami") ||
            normalizedMsg.contains("tuo nome") || normalizedMsg.contains("presentati") ||
            normalizedMsg.contains("dimmi chi sei") -> MessageType.WHO_ARE_YOU

            // Amore
            normalizedMsg.contains("ti amo") || normalizedMsg.contains("ti voglio bene") ||
            normalizedMsg.contains("mi vuoi bene") || normalizedMsg.contains("mi ami") ||
            normalizedMsg.contains("amore mio") || normalizedMsg.contains("tesoro") ||
            normalizedMsg.contains("tvb") || normalizedMsg.contains("ti adoro") ||
            normalizedMsg.contains("ti voglio") || normalizedMsg.contains("cuore mio") -> MessageType.LOVE

            // Fame
            normalizedMsg.contains("hai fame") || normalizedMsg.contains("vuoi mangiare") ||
            normalizedMsg.contains("affamato") || normalizedMsg.contains("mangi qualcosa") ||
            (normalizedMsg.contains("fame") && normalizedMsg.contains("?")) -> MessageType.HUNGRY

            // Sonno
            normalizedMsg.contains("sei stanco") || normalizedMsg.contains("vuoi dormire") ||
            normalizedMsg.contains("hai sonno") || normalizedMsg.contains("riposare") ||
            normalizedMsg.contains("stanco") || normalizedMsg.contains("dormi") ||
            normalizedMsg.contains("riposati") -> MessageType.TIRED

            // Gioco
            normalizedMsg.contains("giochiamo") || normalizedMsg.contains("vuoi giocare") ||
            normalizedMsg.contains("giocare") || normalizedMsg.contains("divertiamoci") ||
            normalizedMsg.contains("giochi") -> MessageType.PLAY

            // Battaglia
            normalizedMsg.contains("pronto") || normalizedMsg.contains("pronti") ||
            normalizedMsg.contains("combattere") || normalizedMsg.contains("battaglia") ||
            normalizedMsg.contains("lottare") || normalizedMsg.contains("fight") ||
            normalizedMsg.contains("andiamo a combattere") || normalizedMsg.contains("sfida") -> MessageType.BATTLE_READY

            // Ringraziamenti
            normalizedMsg.contains("grazie") || normalizedMsg.contains("thank") ||
            normalizedMsg.contains("grz") || normalizedMsg.contains("thx") -> MessageType.THANKS

            // Scuse
            normalizedMsg.contains("scusa") || normalizedMsg.contains("scusami") ||
            normalizedMsg.contains("perdonami") || normalizedMsg.contains("mi dispiace") ||
            normalizedMsg.contains("sorry") || normalizedMsg.contains("perdona") -> MessageType.SORRY

            // Complimenti
            normalizedMsg.contains("bravo") || normalizedMsg.contains("bravissimo") ||
            normalizedMsg.contains("grande") || normalizedMsg.contains("fantastico") ||
            normalizedMsg.contains("ottimo") || normalizedMsg.contains("sei il migliore") ||
            normalizedMsg.contains("incredibile") || normalizedMsg.contains("stupendo") ||
            normalizedMsg.contains("forte") || normalizedMsg.contains("mitico") ||
            normalizedMsg.contains("figo") || normalizedMsg.contains("top") -> MessageType.PRAISE

            // Insulti
            normalizedMsg.contains("stupido") || normalizedMsg.contains("idiota") ||
            normalizedMsg.contains("cattivo") || normalizedMsg.contains("inutile") ||
            normalizedMsg.contains("debole") || normalizedMsg.contains("fai schifo") ||
            normalizedMsg.contains("scarso") -> MessageType.INSULT

            // Domande sul Pokémon
            normalizedMsg.contains("sei forte") || normalizedMsg.contains("quanto sei forte") ||
            normalizedMsg.contains("tua forza") || normalizedMsg.contains("potente") ||
            normalizedMsg.contains("sei potente") -> MessageType.QUESTION_STRENGTH

            // Reached only after every earlier group fails. 'cosa preferisci mangiare?' lands here
            // because none of the hunger phrases above appears in it.
            normalizedMsg.contains("cosa ti piace") || normalizedMsg.contains("ti piace") ||
            normalizedMsg.contains("preferisci") || normalizedMsg.contains("cosa ami") ||
            normalizedMsg.contains("piace fare") -> MessageType.QUESTION_LIKE

            // These are substring matches: any message that no earlier group claimed and that
            // contains 'odi' lands here, 'cosa odi?' included.
            normalizedMsg.contains("cosa odi") || normalizedMsg.contains("non ti piace") ||
            normalizedMsg.contains("detesti") || normalizedMsg.contains("cosa non") ||
            normalizedMsg.contains("odi") -> MessageType.QUESTION_DISLIKE

            // 'sogni' and 'sogno' are matched as substrings, so 'sogniamo' matches but 'sognare'
            // does not. 'hai un sogno?' passes every earlier group and becomes QUESTION_DREAM.
            normalizedMsg.contains("sogni") || normalizedMsg.contains("sogno") ||
            normalizedMsg.contains("desideri") || normalizedMsg.contains("obiettivo") ||
            normalizedMsg.contains("vorresti") -> MessageType.QUESTION_DREAM

            // This branch runs before the later SCARED group and also catches "ho paura" and
            // "sono spaventato", so those first-person phrases are classified as SCARED here,
            // while a question such as "sei spaventato?" stays a fear question.
            normalizedMsg.contains("paura") || normalizedMsg.contains("temi") ||
            normalizedMsg.contains("spaventa") || normalizedMsg.contains("hai paura") ->
                if (normalizedMsg.contains("ho paura") || normalizedMsg.contains("sono spaventato")) MessageType.SCARED else MessageType.QUESTION_FEAR

            // Any message containing 'tempo' reaches this branch when nothing above claimed it,
            // including 'quanto tempo?', and generateWeatherResponse then answers about the
            // weather.
            normalizedMsg.contains("tempo") || normalizedMsg.contains("meteo") ||
            normalizedMsg.contains("piove") || normalizedMsg.contains("sole") ||
            normalizedMsg.contains("freddo") || normalizedMsg.contains("caldo") -> MessageType.QUESTION_WEATHER

            // Requires one of four exact phrases. A bare 'dove' does not make a place question and
            // can fall through to UNKNOWN, where generateUnknownResponse treats it as a curious
            // question.
            normalizedMsg.contains("dove siamo") || normalizedMsg.contains("che posto") ||
            normalizedMsg.contains("questo luogo") || normalizedMsg.contains("siamo dove") -> MessageType.QUESTION_PLACE

            // Time words count only together with a question mark, so 'mattina?' is QUESTION_TIME
            // while 'buona mattina' is not. A short 'sera?' is already claimed by the greeting
            // group, which takes 'sera' in messages under 10 characters.
            normalizedMsg.contains("che ora") || normalizedMsg.contains("ora e'") ||
            ((normalizedMsg.contains("mattina") || normalizedMsg.contains("sera") ||
            normalizedMsg.contains("notte")) && normalizedMsg.contains("?")) -> MessageType.QUESTION_TIME

            // Reached only when every earlier group failed: 'cosa pensi di me?' contains none of
            // their keywords and lands here.
            normalizedMsg.contains("cosa pensi di me") || normalizedMsg.contains("ti piaccio") ||
            normalizedMsg.contains("sono bravo") || normalizedMsg.contains("sono un buon") ||
            normalizedMsg.contains("mi vuoi bene") -> MessageType.QUESTION_TRAINER

            normalizedMsg.contains("ricordi") || normalizedMsg.contains("passato") ||
            normalizedMsg.contains("quando ci siamo") || normalizedMsg.contains("ti ricordi") -> MessageType.QUESTION_PAST

            // Comandi
            normalizedMsg.contains("seguimi") || normalizedMsg.contains("vieni") ||
            normalizedMsg.contains("andiamo") -> MessageType.COMMAND_FOLLOW

            // These keywords are substrings too, so 'aspetta' also matches 'aspettami' and 'resta'
            // also matches 'restare'.
            normalizedMsg.contains("fermo") || normalizedMsg.contains("resta") ||
            normalizedMsg.contains("aspetta") || normalizedMsg.contains("stai qui") -> MessageType.COMMAND_STAY

            // 'usa' matches inside other forms as well, so both 'usa tuono' and 'puoi usare un
            // attacco?' become COMMAND_ATTACK when nothing earlier claimed them.
            normalizedMsg.contains("attacca") || normalizedMsg.contains("usa") ||
            normalizedMsg.contains("colpisci") -> MessageType.COMMAND_ATTACK

            // Affermativi
            normalizedMsg == "si" || normalizedMsg == "si'" || normalizedMsg == "yes" ||
            normalizedMsg == "ok" || normalizedMsg == "va bene" || normalizedMsg == "okay" ||
            normalizedMsg == "certo" || normalizedMsg == "gia" || normalizedMsg == "ovvio" -> MessageType.AFFIRMATIVE

            // Negativi
            normalizedMsg == "no" || normalizedMsg == "nope" || normalizedMsg == "nah" ||
            normalizedMsg == "neanche" || normalizedMsg == "manco" -> MessageType.NEGATIVE

            // Commiati
            normalizedMsg.contains("ciao ciao") || normalizedMsg.contains("arrivederci") ||
            normalizedMsg.contains("addio") || normalizedMsg.contains("a dopo") ||
            normalizedMsg.contains("ci vediamo") || normalizedMsg.contains("ci si vede") ||
            (normalizedMsg.contains("notte") && normalizedMsg.length < 15) -> MessageType.GOODBYE

            // Aiuto
            normalizedMsg.contains("aiuto") || normalizedMsg.contains("aiutami") ||
            normalizedMsg.contains("help") || normalizedMsg.contains("problema") -> MessageType.HELP

            // Annoiato
            normalizedMsg.contains("annoiato") || normalizedMsg.contains("noia") ||
            normalizedMsg.contains("che noia") || normalizedMsg.contains("mi annoio") -> MessageType.BORED

            // Paura
            normalizedMsg.contains("ho paura") || normalizedMsg.contains("spaventato") ||
            normalizedMsg.contains("sono spaventato") -> MessageType.SCARED

            // Felice
            normalizedMsg.contains("sono felice") || normalizedMsg.contains("sono contento") ||
            normalizedMsg.contains("che bello") || normalizedMsg.contains("evviva") -> MessageType.HAPPY

            // Triste
            normalizedMsg.contains("sono triste") || normalizedMsg.contains("mi sento male") ||
            normalizedMsg.contains("sto male") || normalizedMsg.contains("che brutto") -> MessageType.SAD

            // Storia
            normalizedMsg.contains("racconta") || normalizedMsg.contains("storia") ||
            normalizedMsg.contains("raccontami") -> MessageType.STORY

            // Segreto
            normalizedMsg.contains("segreto") || normalizedMsg.contains("dimmi un segreto") ||
            normalizedMsg.contains("confessa") -> MessageType.SECRET

            // Barzelletta
            normalizedMsg.contains("barzelletta") || normalizedMsg.contains("battuta") ||
            normalizedMsg.contains("fammi ridere") || normalizedMsg.contains("scherzo") ||
            normalizedMsg.contains("joke") -> MessageType.JOKE

            // Complimenti al Pokémon
            normalizedMsg.contains("sei bello") || normalizedMsg.contains("sei carino") ||
            normalizedMsg.contains("adorabile") || normalizedMsg.contains("bellissimo") ||
            normalizedMsg.contains("dolce") || normalizedMsg.contains("cucciolo") ||
            normalizedMsg.contains("tenero") -> MessageType.COMPLIMENT_POKEMON

            else -> MessageType.UNKNOWN
        }
    }

    // Builds the spoken replies for greetings, well-being, activity, identity,
    // affection and hunger, varying each line by the creature's nature and situation.

    private fun generateGreeting(nature: String, trainerName: String, timeOfDay: String, isHighFriendship: Boolean): String {
        // Only evening, night and morning get a timed salutation. Any other timeOfDay value,
        // including 'noon' or 'day', falls back to 'Ciao'.
        val timeGreet = when (timeOfDay) {
            "evening" -> "Buonasera"
            "night" -> "Buonanotte"
            "morning" -> "Buongiorno"
            else -> "Ciao"
        }

        // Several natures share a branch, such as adamant and brave. Branches built on a list pick
        // one entry with random() on each call, so the same input can produce different text,
        // while the else branch is fixed.
        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "$timeGreet caro $trainerName!",
                "Ciao! Come stai oggi?",
                "$timeGreet! Spero sia una bella giornata per te."
            ).random()
            "adamant", "brave" -> listOf(
                "$timeGreet, $trainerName. Pronto per l'azione?",
                "Salve. Cosa facciamo oggi?",
                "$timeGreet. Sono a tua disposizione."
            ).random()
            "lonely" -> if (isHighFriendship) listOf(
                "$trainerName! Mi mancavi tanto...",
                "Sei tornato... che bello...",
                "Ciao... *si avvicina subito*"
            ).random() else "Ciao... finalmente qualcuno..."
            "bashful", "timid" -> listOf(
                "C-ciao $trainerName...",
                "$timeGreet... *sguardo timido*",
                "Oh, ciao... *sorrisino*"
            ).random()
            "calm", "careful" -> listOf(
                "$timeGreet, $trainerName. Spero tu stia bene.",
                "Ciao. \u00c8 bello vederti.",
                "$timeGreet. Tutto tranquillo?"
            ).random()
            "jolly", "naive" -> if (isHighFriendship) listOf(
                "$timeGreet $trainerName! Che bello vederti! Mi sei mancato!",
                "Ehi $trainerName! Finalmente! Stavo aspettando!",
                "$timeGreet! Oggi facciamo qualcosa di divertente?"
            ).random() else listOf(
                "$timeGreet $trainerName!",
                "Ehi! Ciao!",
                "$timeGreet! Come va?"
            ).random()
            "sassy" -> listOf(
                "Oh, finalmente ti fai vivo!",
                "$timeGreet! Era ora!",
                "Eccoti! Ti stavo aspettando, sai?"
            ).random()
            else -> "$timeGreet $trainerName!"
        }
    }

    /**
     * HP is checked before nature. Below 25 percent the wounded lines win, from 25 to 49 the
     * lightly hurt lines, and only 50 or more reaches the nature lists. Example: hpPercent 30
     * skips the first block and, for a jolly nature, returns 'Ho preso qualche colpo, ma sto
     * bene.'
     */
    private fun generateHowAreYou(nature: String, hpPercent: Int, friendship: Int, mood: String): String {
        if (hpPercent < 25) {
            return when (nature.lowercase()) {
                "brave" -> "Sono ferito... ma non mi arrendo. Mai."
                "jolly" -> "Ahi... sono un po' malconcio... ma sorrido lo stesso!"
                "stoic" -> "Ho subito danni. Necessito cure."
                "timid" -> "N-non sto bene... mi fa male..."
                else -> "Potrei stare meglio... sono ferito."
            }
        }

        // Only brave and timid have their own lightly-hurt line; every other nature shares the
        // generic one.
        if (hpPercent < 50) {
            return when (nature.lowercase()) {
                "brave" -> "Qualche graffio, ma niente di grave."
                "timid" -> "Un po'... acciaccato..."
                else -> "Ho preso qualche colpo, ma sto bene."
            }
        }

        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "Sto bene, grazie! E tu come stai?",
                "Tutto okay! Spero anche per te!",
                "Bene! Grazie della gentilezza!"
            ).random()
            "adamant", "brave" -> listOf(
                "In perfetta forma.",
                "Forte come sempre.",
                "Pronto a tutto.",
                "Mai stato meglio."
            ).random()
            "lonely" -> if (friendship >= 150) listOf(
                "Meglio ora che sei qui...",
                "Bene... quando ci sei tu.",
                "Sto bene... grazie per chiedermelo. Significa molto."
            ).random() else "Sto... bene. S\u00ec."
            "bashful", "timid" -> listOf(
                "S-sto bene... grazie...",
                "Tutto okay... credo...",
                "Bene... *sorrisino timido*",
                "Non male... e tu?"
            ).random()
            "calm", "careful" -> listOf(
                "Sto bene, grazie per la premura.",
                "Tutto tranquillo, e tu?",
                "Sereno. Niente di cui preoccuparsi.",
                "Bene, grazie."
            ).random()
            "lazy", "relaxed" -> listOf(
                "Bene... rilassato come sempre...",
                "Tranquillo... tutto okay...",
                "Mmh... bene... *sbadiglio*"
            ).random()
            "jolly", "naive" -> listOf(
                "Sto benissimo! Mai stato meglio!",
                "Alla grande! E tu?",
                "Super! Pieno di energia!",
                "Fantastico! Pronto per qualsiasi cosa!",
                "Benone! Grazie per chiedermelo!"
            ).random()
            "sassy" -> listOf(
                "Magnificamente, come sempre!",
                "Perfetto, ovviamente!",
                "Da dio! Come potrebbe essere altrimenti?",
                "Bene bene! Grazie per l'interesse!"
            ).random()
            else -> listOf(
                "Sto bene, grazie!",
                "Tutto okay!",
                "Bene! E tu?"
            ).random()
        }
    }

    private fun generateWhatDoing(nature: String, trainerName: String, timeOfDay: String, weather: String): String {
        // Weather is tested before time of day, so rain at night gives 'guardo la pioggia' rather
        // than 'guardo le stelle'. Weather other than rain or snow, at a time other than night or
        // morning, gives 'sto qui'. The activity text appears only in some of the lines below.
        val activity = when {
            weather == "rain" -> "guardo la pioggia"
            weather == "snow" -> "osservo la neve"
            timeOfDay == "night" -> "guardo le stelle"
            timeOfDay == "morning" -> "mi godo l'aria fresca"
            else -> "sto qui"
        }

        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "Sto pensando a te, $trainerName!",
                "Osservo il mondo... \u00e8 cos\u00ec bello.",
                "Niente di speciale, ma sono contento cos\u00ec.",
                "Sto $activity. \u00c8 tranquillo."
            ).random()
            "lonely" -> listOf(
                "Sto... qui. Con te. \u00c8 tutto ci\u00f2 che voglio.",
                "Ti guardo... mi piace stare vicino.",
                "Niente... aspetto solo... te.",
                "$activity... ma preferisco guardarti."
            ).random()
            "calm" -> listOf(
                "Osservo l'ambiente. \u00c8 pacifico qui.",
                "Nulla di particolare. Mi godo il momento.",
                "Rifletto... penso a varie cose.",
                "Sto $activity. \u00c8 rilassante."
            ).random()
            "lazy", "relaxed" -> listOf(
                "Riposo... come al solito...",
                "Assolutamente niente. Ed \u00e8 bellissimo.",
                "Mi rilasso... \u00e8 un duro lavoro, sai?",
                "Sto $activity... con calma..."
            ).random()
            "brave" -> listOf(
                "Faccio la guardia. Sempre allerta.",
                "Mi tengo pronto per qualsiasi minaccia.",
                "Aspetto la prossima sfida.",
                "Vigilo. \u00c8 il mio dovere."
            ).random()
            "jolly", "naive" -> listOf(
                "Sto qui con te! Cosa c'\u00e8 di meglio?",
                "Aspetto che succeda qualcosa di divertente!",
                "Niente di speciale! Vogliamo fare qualcosa insieme?",
                "Penso a cosa potremmo fare! Hai idee?"
            ).random()
            "sassy" -> listOf(
                "Esisto magnificamente, come sempre!",
                "Aspetto che TU faccia qualcosa di interessante!",
                "Niente di che. Proponi qualcosa!",
                "Mi chiedo perch\u00e9 me lo chiedi... sono qui con te!"
            ).random()
            "timid" -> listOf(
                "N-niente di particolare... $activity...",
                "Sto qui... vicino a te...",
                "Ti seguo... tutto qui..."
            ).random()
            else -> "Sto qui con te! Cosa vuoi fare?"
        }
    }

    /**
     * Level appears in most lines but not in the gentle and timid ones. pokemonName and
     * speciesName are inserted exactly as passed in.
     */
    private fun generateWhoAreYou(pokemonName: String, speciesName: String, nature: String, level: Int): String {
        return when (nature.lowercase()) {
            "gentle" -> "Mi chiamo $pokemonName! Sono un $speciesName e sono felice di conoscerti!"
            "lonely" -> "$pokemonName... sono qui da un po'... livello $level."
            "calm" -> "Sono $pokemonName, un $speciesName. Attualmente livello $level."
            "brave" -> "Il mio nome \u00e8 $pokemonName. Sono un $speciesName, livello $level. Ricordalo."
            "jolly" -> "Sono $pokemonName! Un $speciesName di livello $level! Piacere!"
            "sassy" -> "$pokemonName, ovviamente! $speciesName livello $level! Come se potessi dimenticarlo!"
            "timid" -> "M-mi chiamo $pokemonName... sono un $speciesName..."
            else -> "Sono $pokemonName, un $speciesName di livello $level!"
        }
    }

    /**
     * Two thresholds split friendship into three tiers: 200 and above is deep, 120 to 199 is
     * medium, and below 120 gets the cautious line. Example: friendship 150 with a calm nature
     * returns the 'Il nostro legame' line.
     */
    private fun generateLoveResponse(nature: String, trainerName: String, friendship: Int): String {
        val isDeep = friendship >= 200
        val isMedium = friendship >= 120

        return when (nature.lowercase()) {
            "gentle" -> when {
                isDeep -> "Oh $trainerName... *commosso* Ti amo con tutto il cuore..."
                isMedium -> "Ti voglio tanto bene anche io! Sei speciale per me!"
                else -> "Grazie! Anche tu mi piaci molto!"
            }
            "lonely" -> when {
                isDeep -> "*occhi lucidi* Nessuno... nessuno mi ha mai amato cos\u00ec... non lasciarmi mai..."
                isMedium -> "Ti voglio bene... tanto. Non andartene, okay?"
                else -> "Davvero? *sorpreso* ...grazie... significa molto."
            }
            "calm" -> when {
                isDeep -> "Anche io ti amo, $trainerName. Profondamente e sinceramente."
                isMedium -> "Anche io ti voglio bene. Il nostro legame \u00e8 importante per me."
                else -> "Grazie. Apprezzo le tue parole."
            }
            "brave" -> when {
                isDeep -> "Il mio cuore \u00e8 tuo, $trainerName. Per sempre. Darei la vita per te."
                isMedium -> "Il mio rispetto e affetto per te sono profondi."
                else -> "Stai guadagnando il mio rispetto, $trainerName."
            }
            "jolly" -> when {
                isDeep -> "TI VOGLIO UN MONDO DI BENE $trainerName! Sei la persona pi\u00f9 importante per me!"
                isMedium -> "Certo che ti voglio bene! Tantissimo!"
                else -> "Ti voglio bene! Stiamo diventando grandi amici!"
            }
            "sassy" -> when {
                isDeep -> "Tsk... *arrossisce* ...anch'io ti amo, okay?! Contento adesso?!"
                isMedium -> "Beh, certo che ti voglio bene! Sei fortunato ad avermi!"
                else -> "Hmph. Non sei male, devo ammetterlo."
            }
            "timid" -> when {
                isDeep -> "*arrossisce molto* A-anch'io ti amo... tanto tanto..."
                isMedium -> "*imbarazzato* S-s\u00ec... ti voglio bene..."
                else -> "*timidamente* A-anche io... credo..."
            }
            else -> when {
                isDeep -> "Ti amo anch'io, $trainerName. Pi\u00f9 di quanto le parole possano esprimere."
                isMedium -> "Anche io ti voglio bene!"
                else -> "Grazie! Stiamo costruendo un bel rapporto!"
            }
        }
    }

    /**
     * Only the jolly branch varies between calls; every other nature maps to one fixed sentence.
     */
    private fun generateHungryResponse(nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "Un po'. Potremmo fare una pausa."
            "brave" -> "Un guerriero \u00e8 sempre pronto a mangiare! Alimenta la forza!"
            "jolly" -> listOf(
                "S\u00ec! Ho una fame! Hai qualcosa di buono?",
                "CIBO! Che domanda! Sempre!",
                "Un pochino! Cosa c'\u00e8 da mangiare?"
            ).random()
            "sassy" -> "Potrei mangiare qualcosa di DELIZIOSO. Non cose qualsiasi, eh!"
            "timid" -> "F-forse un pochino..."
            "relaxed" -> "Sempre... il cibo \u00e8 vita..."
            else -> "S\u00ec, potrei mangiare qualcosa!"
        }
    }

    // ========== ADVANCED CONTEXT SYSTEM ==========

    class ConversationContext {
        // Context stack (last 5 messages with full context)
        private val contextStack = mutableListOf<ContextSnapshot>()
        /**
         * Capacity of the window. pushContext keeps at most this many snapshots by dropping the
         * oldest.
         */
        private val maxContextStack = 5

        /**
         * One recorded exchange. addContext fills emotionalState from the category and friendship
         * instead of taking it from its own caller.
         */
        data class ContextSnapshot(
            val timestamp: Long,
            val category: ConversationCategory,
            val userMessage: String,
            val pokemonResponse: String,
            val friendshipLevel: Int,
            val emotionalState: EmotionalState,
            val topics: List<String>,
            val entities: Map<String, String>
        )

        /**
         * detectEmotionalState in the enclosing object yields only JOYFUL, PLAYFUL, SLEEPY,
         * DETERMINED, CURIOUS, CONCERNED or NEUTRAL. getSmartContext has no hint text for LONELY,
         * TIMID, BRAVE or NEUTRAL.
         */
        enum class EmotionalState {
            JOYFUL, CURIOUS, CONCERNED, SLEEPY, PLAYFUL, DETERMINED, LONELY, TIMID, BRAVE, NEUTRAL
        }

        /**
         * Appends, then trims from the front, so the list behaves as a first-in first-out window:
         * pushing a sixth snapshot removes the first one. The list is a plain MutableList.
         */
        fun pushContext(snapshot: ContextSnapshot) {
            contextStack.add(snapshot)
            if (contextStack.size > maxContextStack) {
                contextStack.removeAt(0)
            }
        }

        /**
         * takeLast returns fewer than n items when the stack is shorter, an empty list when it is
         * empty or n is 0, and throws IllegalArgumentException for a negative n.
         */
        fun getRecentContexts(n: Int = 3): List<ContextSnapshot> {
            return contextStack.takeLast(n)
        }

        /**
         * Flattens topics oldest first, distinct keeps the first occurrence of each, and
         * takeLast(5) keeps the last five of those. Example: snapshots with [cibo, gioco], [sonno]
         * and [cibo, sogno, paura, amore] give [cibo, gioco, sonno, sogno, paura, amore] after
         * distinct, then [gioco, sonno, sogno, paura, amore].
         */
        fun getTopicContinuity(): List<String> {
            // Returns topics that have been discussed recently
            return contextStack.flatMap { it.topics }.distinct().takeLast(5)
        }

        /**
         * Although three recent snapshots are fetched, the result is only the emotional state of
         * the newest one, or NEUTRAL when the stack is empty.
         */
        fun getEmotionalTrend(): EmotionalState {
            val recent = getRecentContexts(3)
            return recent.lastOrNull()?.emotionalState ?: EmotionalState.NEUTRAL
        }

        /**
         * Case-insensitive substring search for phrases that point back at earlier talk, so 'come
         * prima' or 'stessa cosa' anywhere in the text returns true.
         */
        fun detectContextReference(message: String): Boolean {
            val contextReferences = listOf(
                "ti ricordi", "come prima", "quello di prima", "quella cosa",
                "sopra", "detto prima", "menzionato", "parlato di",
                "tipo di", "stessa cosa", "cioè", "insomma"
            )
            val lower = message.lowercase()
            return contextReferences.any { lower.contains(it) }
        }

        /**
         * Builds a short Italian summary from the newest snapshot. For a last category of PLAY the
         * result is "Stato emotivo recente: in vena di giocare. Ultimo messaggio: play.". A
         * NEUTRAL trend produces only the second sentence, and an empty stack gives the empty
         * string.
         */
        fun getSmartContext(): String {
            // Returns the most relevant context for generation
            if (contextStack.isEmpty()) return ""

            val emotionalTrend = getEmotionalTrend()
            val trendHint = when (emotionalTrend) {
                EmotionalState.JOYFUL -> "felice"
                EmotionalState.PLAYFUL -> "in vena di giocare"
                EmotionalState.SLEEPY -> "stanco/a"
                EmotionalState.CURIOUS -> "curioso/a"
                EmotionalState.DETERMINED -> "determinato/a"
                EmotionalState.CONCERNED -> "preoccupato/a"
                else -> ""
            }

            return buildString {
                if (trendHint.isNotEmpty()) {
                    append("Stato emotivo recente: $trendHint. ")
                }
                // last() cannot throw here, because the empty-stack case has already returned.
                append("Ultimo messaggio: ${contextStack.last().category.name.lowercase()}.")
            }
        }
    }

    /**
     * One ConversationContext for the whole object, not one per pokemonId, so snapshots added
     * through addContext for different Pokemon share a single five-entry window.
     */
    private val advancedContext = ConversationContext()

    /**
     * The timestamp is taken at the moment of the call. The snapshot is pushed into the shared
     * window, evicting the oldest entry when five are already held.
     */
    fun addContext(
        category: ConversationCategory,
        userMessage: String,
        pokemonResponse: String,
        friendship: Int,
        topics: List<String>,
        entities: Map<String, String>
    ) {
        advancedContext.pushContext(
            ConversationContext.ContextSnapshot(
                timestamp = System.currentTimeMillis(),
                category = category,
                userMessage = userMessage,
                pokemonResponse = pokemonResponse,
                friendshipLevel = friendship,
                emotionalState = detectEmotionalState(category, friendship),
                topics = topics,
                entities = entities
            )
        )
    }

    /**
     * Category checks come first, so friendship only matters for categories not listed. Friendship
     * 230 with WEATHER still gives CONCERNED. With an unlisted category, 230 gives JOYFUL and 219
     * gives NEUTRAL.
     */
    private fun detectEmotionalState(category: ConversationCategory, friendship: Int): ConversationContext.EmotionalState {
        return when {
            category == ConversationCategory.PRAISE || category == ConversationCategory.FRIENDSHIP ||
            category == ConversationCategory.SPECIAL_MOVES || category == ConversationCategory.OFFSCREEN_STORIES -> {
                ConversationContext.EmotionalState.JOYFUL
            }
            category == ConversationCategory.PLAY || category == ConversationCategory.EGG_TOYS -> {
                ConversationContext.EmotionalState.PLAYFUL
            }
            category == ConversationCategory.TIRED || category == ConversationCategory.SLEEPING -> {
                ConversationContext.EmotionalState.SLEEPY
            }
            category == ConversationCategory.BATTLE_TACTICS -> {
                ConversationContext.EmotionalState.DETERMINED
            }
            category == ConversationCategory.ADVENTURE_SPOTS || category == ConversationCategory.DREAMS_AND_HOPES -> {
                ConversationContext.EmotionalState.CURIOUS
            }
            category == ConversationCategory.WEATHER -> {
                ConversationContext.EmotionalState.CONCERNED
            }
            friendship >= 220 -> ConversationContext.EmotionalState.JOYFUL
            else -> ConversationContext.EmotionalState.NEUTRAL
        }
    }

    /**
     * Delegates to the shared window, so the text reflects the latest addContext call from any
     * Pokemon.
     */
    fun getContextForGeneration(): String {
        return advancedContext.getSmartContext()
    }

    /**
     * Returns up to five distinct topics drawn from the snapshots currently in the shared window.
     */
    fun getRelevantTopics(): List<String> {
        return advancedContext.getTopicContinuity()
    }

    /**
     * Returns zero or more tags. Each emotional test is an independent substring check, so 'mi
     * sento male e ho paura' yields both emotional_negative and emotional_fear. The reference tag
     * depends only on the phrase list, not on what the window holds.
     */
    fun checkContextualKeywords(message: String): List<String> {
        // Extract contextual keywords from current message
        val keywords = mutableListOf<String>()
        val lower = message.lowercase()

        // Check for reference patterns
        if (advancedContext.detectContextReference(message)) {
            keywords.add("contextual_reference")
        }

        // Emotional keywords
        if (lower.contains("felice") || lower.contains("contento") || lower.contains("gioioso")) {
            keywords.add("emotional_positive")
        }
        if (lower.contains("triste") || lower.contains("giù") || lower.contains("male")) {
            keywords.add("emotional_negative")
        }
        if (lower.contains("paura") || lower.contains("ansia") || lower.contains("preoccupato")) {
            keywords.add("emotional_fear")
        }

        return keywords
    }

    // Private helper methods: canned Italian replies built from nature, time of day, type, weather, friendship and level
    private fun generateTiredResponse(nature: String, timeOfDay: String): String {
        // Time of day is the outer switch, and only 'night' selects the sleepy lines. At any other
        // time calm, jolly and brave natures deny being tired, while lazy, relaxed and timid give
        // the same answer as at night.
        return when (timeOfDay) {
            "night" -> when (nature.lowercase()) {
                "calm" -> "È ora di riposare, in effetti."
                "lazy" -> "Sempre. Un pisolino sarebbe PERFETTO..."
                "relaxed" -> "Sempre. Un pisolino sarebbe PERFETTO..."
                "brave" -> "Anche i guerrieri riposano... quando serve."
                "jolly" -> "Un pochino... *sbadiglio* ...ma posso continuare!"
                "timid" -> "Un po'... forse un riposino..."
                else -> "Un po'... è stata una lunga giornata."
            }
            else -> when (nature.lowercase()) {
                "calm" -> "No, sto bene. Ma grazie per la premura."
                "lazy" -> "Sempre. Un pisolino sarebbe PERFETTO..."
                "relaxed" -> "Sempre. Un pisolino sarebbe PERFETTO..."
                "jolly" -> "Stanco? Mai! Ho troppa energia!"
                "timid" -> "Un po'... forse un riposino..."
                "brave" -> "Stanco? Non conosco questa parola!"
                else -> "No, sto bene!"
            }
        }
    }

    /**
     * Only jolly and naive natures pick at random among three lines; every other nature gets a
     * fixed line.
     */
    private fun generatePlayResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly", "naive" -> listOf(
                "SÌ! GIOCHIAMO! Cosa facciamo?!",
                "EVVIVA! Amo giocare! A cosa?",
                "Giocare?! La mia parola preferita!"
            ).random()
            "timid" -> "G-giocare? Okay... cosa vuoi fare?"
            "brave" -> "Giocare? Preferisco allenarmi... ma va bene!"
            "sassy" -> "Mmh, dipende dal gioco. Proponi qualcosa di interessante!"
            "calm" -> "Perché no? Cosa hai in mente?"
            "lazy" -> "Giocare... qualcosa di tranquillo, vero?"
            else -> "Certo! A cosa giochiamo?"
        }
    }

    /**
     * HP is checked first: below 30 percent only brave insists on fighting, and 30 or more reaches
     * the normal lines. Example: hpPercent 29 with a jolly nature gives 'Forse dovremmo curarci
     * prima...'.
     */
    private fun generateBattleReadyResponse(nature: String, hpPercent: Int, level: Int): String {
        if (hpPercent < 30) {
            return when (nature.lowercase()) {
                "brave" -> "Sono ferito... ma se devo combattere, COMBATTERÒ!"
                "timid" -> "N-non credo di farcela così..."
                else -> "Forse dovremmo curarci prima..."
            }
        }

        return when (nature.lowercase()) {
            "jolly" -> "OH SÌ! Battaglia! Non vedo l'ora!"
            "brave", "adamant" -> listOf(
                "SEMPRE PRONTO! Portami il nemico!",
                "Nato pronto! Andiamo!",
                "Aspettavo solo il segnale! CARICA!"
            ).random()
            "calm" -> "Sono pronto. Procediamo con strategia."
            "sassy" -> "Ovviamente sono pronto. La domanda è: lo sono LORO?"
            "timid" -> "C-credo di sì... farò del mio meglio..."
            else -> "Pronto! Andiamo!"
        }
    }

    private fun generateThanksResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "gentle" -> "Prego! È un piacere!"
            "calm" -> "Non c'è di che."
            "brave" -> "È il mio dovere, $trainerName."
            "jolly" -> "Di niente! Sempre felice di aiutare!"
            "sassy" -> "Ma certo! Sono sempre utile!"
            "timid" -> "D-di niente... *sorrisino*"
            else -> "Prego!"
        }
    }

    /**
     * Sassy is the only nature whose answer depends on friendship; it forgives outright at 150 or
     * more.
     */
    private fun generateSorryResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "gentle" -> "Non preoccuparti, $trainerName. Va tutto bene, davvero."
            "lonely" -> "Non... non arrabbiarti con te stesso... va tutto bene..."
            "brave" -> "Scuse accettate. Andiamo avanti."
            "jolly" -> "Nessun problema! Tranquillo!"
            "sassy" -> if (friendship >= 150) "Hmph... va bene, ti perdono." else "Mmh, okay."
            "timid" -> "N-non devi scusarti con me..."
            else -> "Non fa niente! Tutto okay!"
        }
    }

    private fun generatePraiseResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "jolly" -> listOf(
                "EVVIVA! Grazie $trainerName! Sono felicissimo!",
                "YAY! *salta di gioia* Grazie grazie grazie!",
                "Davvero?! Che bello! Grazie!"
            ).random()
            "sassy" -> "Lo so che sono bravo! Ma grazie per riconoscerlo!"
            "timid" -> "*arrossisce molto* G-grazie... non so cosa dire..."
            "brave" -> "*annuisce con orgoglio* Grazie. Era il minimo."
            "gentle" -> "Oh, grazie! Mi rendi così felice!"
            "calm" -> "Grazie, apprezzo le tue parole."
            "lonely" -> "*occhi lucidi* Grazie... queste parole significano tutto per me..."
            else -> "Grazie! Mi fai felice!"
        }
    }

    /**
     * Friendship tiers are checked from the top: 180 and above sounds hurt, 100 to 179 pushes
     * back, and below 100 stays guarded. Example: friendship 120 with a sassy nature gives
     * 'Scusa?! Come OSI?!'.
     */
    private fun generateInsultResponse(nature: String, trainerName: String, friendship: Int): String {
        return when {
            friendship >= 180 -> {
                when (nature.lowercase()) {
                    "brave" -> "*silenzio ferito* ...capisco."
                    "lonely" -> "*devastato* P-perché dici questo...? *occhi lucidi*"
                    "jolly" -> "Ehi... *ferito* Non pensavo lo pensassi davvero..."
                    else -> "Questo... fa male, $trainerName..."
                }
            }
            friendship >= 100 -> {
                when (nature.lowercase()) {
                    "sassy" -> "Scusa?! Come OSI?!"
                    "brave" -> "*sguardo duro* Scegli meglio le tue parole."
                    "timid" -> "*si ritrae* M-mi dispiace..."
                    else -> "Non... non è carino..."
                }
            }
            else -> {
                when (nature.lowercase()) {
                    "timid" -> "*abbassa lo sguardo in silenzio*"
                    "brave" -> "Dovresti mostrare più rispetto."
                    "sassy" -> "Hmph! Parla per te!"
                    else -> "..."
                }
            }
        }
    }

    /**
     * Level buckets use the lower bounds 80, 60, 40 and 20, so level 45 is 'forte' and level 19 is
     * 'ancora giovane'. Only the first type is shown, with 'Normal' when the list is empty.
     */
    private fun generateStrengthResponse(nature: String, level: Int, types: List<String>): String {
        val powerLevel = when {
            level >= 80 -> "leggendario"
            level >= 60 -> "molto potente"
            level >= 40 -> "forte"
            level >= 20 -> "in crescita"
            else -> "ancora giovane"
        }
        val typeStr = types.firstOrNull() ?: "Normal"

        return when (nature.lowercase()) {
            "sassy" -> "FORTISSIMO ovviamente! Livello $level! Tipo $typeStr!"
            "brave", "adamant" -> "Sono $powerLevel! Livello $level, tipo $typeStr. Nessuno mi ferma!"
            "timid" -> "S-sono livello $level... $powerLevel..."
            "modest" -> "Sono... $powerLevel, credo. Livello $level."
            "calm" -> "Sono al livello $level, mi considero $powerLevel. Tipo $typeStr."
            else -> "Sono livello $level, tipo $typeStr. Direi $powerLevel!"
        }
    }

    /**
     * Only the first entry of types matters. An empty list, or a type the table lacks such as
     * 'ice', uses 'esplorare'.
     */
    private fun generateLikesResponse(nature: String, types: List<String>, trainerName: String): String {
        val typeLike = when (types.firstOrNull()?.lowercase()) {
            "fire" -> "il calore e le fiamme"
            "water" -> "nuotare e l'acqua"
            "grass" -> "la natura e il sole"
            "electric" -> "l'energia e i temporali"
            "dragon" -> "le sfide epiche"
            "dark" -> "l'oscurità e la libertà"
            "ghost" -> "la notte e le ombre"
            "psychic" -> "meditare e i misteri"
            "fighting" -> "allenarmi e le sfide"
            "fairy" -> "la magia e i fiori"
            else -> "esplorare"
        }

        return when (nature.lowercase()) {
            "jolly" -> "Mi piace $typeLike! E giocare! E stare con te, $trainerName!"
            "sassy" -> "Mi piace essere ammirato! E $typeLike. E il cibo buono."
            "brave" -> "Mi piace combattere, $typeLike, e proteggere chi amo."
            "calm" -> "Mi piace la tranquillità, $typeLike, e la compagnia piacevole."
            "gentle" -> "Mi piace prendermi cura degli altri, $typeLike, e la gentilezza."
            "lonely" -> "Mi piace... stare con te, $trainerName. Questo è tutto."
            else -> "Mi piace $typeLike e stare con te!"
        }
    }

    /**
     * Same first-type rule as the likes, with its own table. Types the table lacks fall back to
     * 'le cose cattive'.
     */
    private fun generateDislikesResponse(nature: String, types: List<String>): String {
        val typeDislike = when (types.firstOrNull()?.lowercase()) {
            "fire" -> "l'acqua e il freddo"
            "water" -> "la siccità"
            "grass" -> "il fuoco e l'inverno"
            "electric" -> "essere a terra... letteralmente"
            "ice" -> "il fuoco, decisamente"
            "dragon" -> "il ghiaccio e le fate"
            "dark" -> "le fate e la luce accecante"
            "ghost" -> "la luce troppo forte"
            "psychic" -> "il caos e l'oscurità"
            "fighting" -> "la pigrizia e l'ingiustizia"
            "fairy" -> "il veleno e l'acciaio"
            else -> "le cose cattive"
        }

        return when (nature.lowercase()) {
            "jolly" -> "Non mi piace la tristezza! E $typeDislike!"
            "sassy" -> "Odio essere ignorato! E $typeDislike. E la noia."
            "timid" -> "N-non mi piacciono i posti spaventosi... e $typeDislike..."
            "brave" -> "Non mi piace la codardia, $typeDislike, e chi fa del male agli innocenti."
            "calm" -> "Non mi piace il caos, $typeDislike, e la maleducazione."
            else -> "Non mi piace $typeDislike."
        }
    }

    /**
     * Brave splits on level 50 and lonely on friendship 150; the other natures ignore both values.
     */
    private fun generateDreamResponse(nature: String, level: Int, friendship: Int, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Sogno avventure infinite! E tanti amici! E cibo buono!"
            "brave" -> if (level >= 50) "Sogno di diventare una leggenda! Di essere ricordato per sempre!" else "Sogno di diventare il Pokémon più forte del mondo!"
            "gentle" -> "Sogno un mondo dove tutti sono felici e nessuno soffre..."
            "calm" -> "Sogno la pace interiore e la saggezza."
            "sassy" -> "Sogno di essere ammirato da tutti! La fama è il mio destino!"
            "lonely" -> if (friendship >= 150) "Il mio sogno... è restare con te, $trainerName. Per sempre." else "Sogno... di trovare qualcuno che mi ami davvero."
            else -> "Sogno di diventare fortissimo insieme a te, $trainerName!"
        }
    }

    /**
     * Below friendship 120 the Pokemon deflects before the type is looked at. From 120 up, the
     * first type picks a specific fear, defaulting to 'perdere chi amo'.
     */
    private fun generateFearResponse(nature: String, types: List<String>, friendship: Int): String {
        if (friendship < 120) {
            return when (nature.lowercase()) {
                "brave" -> "Paura? Non conosco questa parola."
                "sassy" -> "Io? Paura? Mai!"
                else -> "Preferisco non parlarne..."
            }
        }

        // Only the first type is consulted, lowercased, so 'Fire' and 'fire' give the same fear.
        val typeFear = when (types.firstOrNull()?.lowercase()) {
            "dragon" -> "il ghiaccio... e le fate"
            "ghost" -> "essere dimenticato"
            "electric" -> "la terra... mi isola"
            "grass" -> "il fuoco... è terrificante"
            "water" -> "restare senz'acqua"
            "fire" -> "l'acqua... che spegne la mia fiamma"
            else -> "perdere chi amo"
        }

        return when (nature.lowercase()) {
            "lonely" -> "La mia paura più grande... è essere abbandonato. E $typeFear..."
            "timid" -> "*voce bassa* Ho paura di... tante cose. $typeFear... e di deluderti..."
            "brave" -> "Non lo dico a tutti, ma... temo $typeFear. E di non essere abbastanza forte quando conta."
            "jolly" -> "Paura? Beh... forse $typeFear. E che la felicità finisca."
            "calm" -> "Temo $typeFear. E perdere il controllo."
            else -> "Ho paura di $typeFear... e di perdere chi amo."
        }
    }

    private fun generateWeatherResponse(nature: String, weather: String, types: List<String>): String {
        // Type-specific weather reactions
        val typeReaction = when {
            // A type-specific reaction replaces the general line only for the seven listed pairs
            // of weather and first type. For example, rain with a water first type returns 'Adoro
            // la pioggia!' whatever the nature.
            weather == "rain" && types.firstOrNull()?.lowercase() == "water" -> "Adoro la pioggia! Mi sento a casa!"
            weather == "rain" && types.firstOrNull()?.lowercase() == "fire" -> "Uff... questa pioggia... non mi piace per niente."
            weather == "clear" && types.firstOrNull()?.lowercase() == "fire" -> "Il sole! Mi sento pieno di energia!"
            weather == "clear" && types.firstOrNull()?.lowercase() == "ghost" -> "Troppa luce... preferirei l'ombra."
            weather == "thunder" && types.firstOrNull()?.lowercase() == "electric" -> "I fulmini! MI SENTO CARICO!"
            weather == "snow" && types.firstOrNull()?.lowercase() == "ice" -> "La neve! Casa dolce casa!"
            weather == "snow" && types.firstOrNull()?.lowercase() == "fire" -> "Questo freddo... non mi piace."
            else -> null
        }

        // The return inside let leaves generateWeatherResponse itself, because let is inline, so a
        // found reaction skips the general description entirely.
        typeReaction?.let { return it }

        // Weather strings other than clear, rain, snow and thunder are described as variable.
        val weatherDesc = when (weather) {
            "clear" -> "Il cielo è sereno"
            "rain" -> "Sta piovendo"
            "snow" -> "Sta nevicando"
            "thunder" -> "C'è un temporale"
            else -> "Il tempo è variabile"
        }

        return when (nature.lowercase()) {
            "jolly" -> "$weatherDesc! Ogni tempo è buono per un'avventura!"
            "timid" -> if (weather == "thunder") "$weatherDesc... ho un po' paura dei fulmini..." else "$weatherDesc. Non è male."
            "calm" -> "$weatherDesc. Mi piace osservare il cielo."
            else -> "$weatherDesc."
        }
    }

    // Private helpers that build the reply text for each kind of message, choosing the wording by the
    // pokemon's nature, friendship and the surroundings.

    // === Location/Time/Opinion Responses ===
    
    private fun generatePlaceResponse(nature: String, biome: String, types: List<String>): String {
        // Checks are ordered and case-insensitive, so a biome name containing several keywords
        // takes the first match: a name containing both 'mountain' and 'snow' reads 'in montagna'.
        val biomeDesc = when {
            biome.contains("forest", ignoreCase = true) -> "una foresta"
            biome.contains("desert", ignoreCase = true) -> "un deserto"
            biome.contains("ocean", ignoreCase = true) || biome.contains("beach", ignoreCase = true) -> "vicino all'oceano"
            biome.contains("mountain", ignoreCase = true) -> "in montagna"
            biome.contains("plains", ignoreCase = true) -> "in pianura"
            biome.contains("jungle", ignoreCase = true) -> "nella giungla"
            biome.contains("snow", ignoreCase = true) || biome.contains("ice", ignoreCase = true) -> "in un posto freddo"
            biome.contains("swamp", ignoreCase = true) -> "in una palude"
            biome.contains("cave", ignoreCase = true) -> "in una grotta"
            else -> "da qualche parte"
        }
        
        return when (nature.lowercase()) {
            "calm" -> "Ci troviamo $biomeDesc. Un luogo interessante."
            "brave" -> "Siamo $biomeDesc. Qualunque cosa ci aspetti, sono pronto."
            "jolly" -> "Siamo $biomeDesc! Bel posto per esplorare!"
            "timid" -> "Siamo... $biomeDesc. Spero sia sicuro..."
            else -> "Ci troviamo $biomeDesc."
        }
    }
    
    /**
     * 'noon' and 'day' give the same text. The lonely nature adds a reflective tail only at night.
     */
    private fun generateTimeResponse(nature: String, timeOfDay: String): String {
        val timeDesc = when (timeOfDay) {
            "morning" -> "È mattina"
            "noon" -> "È giorno"
            "day" -> "È giorno"
            "evening" -> "È sera"
            "night" -> "È notte"
            else -> "Non so che ora sia"
        }
        
        return when (nature.lowercase()) {
            "lonely" -> if (timeOfDay == "night") "$timeDesc... la notte mi fa sentire... pensieroso." else timeDesc
            "jolly" -> "$timeDesc! Ogni momento è buono!"
            "calm" -> "$timeDesc. Il tempo scorre tranquillo."
            else -> timeDesc
        }
    }
    
    /**
     * Friendship 200 and 120 split three tiers, and the nature picks the line within a tier, with
     * a generic line for natures not listed.
     */
    private fun generateTrainerOpinionResponse(nature: String, trainerName: String, friendship: Int): String {
        val rapport = when {
            friendship >= 200 -> when (nature.lowercase()) {
                "brave" -> "Sei un trainer degno del mio rispetto assoluto."
                "lonely" -> "Sei... tutto per me. L'unica persona che mi capisce."
                "jolly" -> "Sei il MIGLIORE, $trainerName! Ti adoro!"
                "sassy" -> "Beh, sei ABBASTANZA bravo. Okay, sei fantastico!"
                else -> "Sei il miglior trainer che potessi desiderare!"
            }
            friendship >= 120 -> when (nature.lowercase()) {
                "brave" -> "Sei un buon trainer. Hai il mio rispetto."
                "jolly" -> "Sei fantastico! Mi piace stare con te!"
                "sassy" -> "Non sei male, devo ammetterlo."
                else -> "Sei un ottimo trainer!"
            }
            else -> when (nature.lowercase()) {
                "brave" -> "Devi guadagnarti il mio rispetto. Ma ci sei sulla buona strada."
                "sassy" -> "Devi ancora dimostrare di meritare la mia ammirazione!"
                else -> "Stiamo ancora costruendo il nostro rapporto."
            }
        }
        
        return rapport
    }
    
    /**
     * Only the top tier (180 or more) varies by nature. The 100 to 179 range and below 100 give
     * one fixed line each, for every nature.
     */
    private fun generatePastResponse(nature: String, friendship: Int, trainerName: String): String {
        val memory = when {
            friendship >= 180 -> when (nature.lowercase()) {
                "lonely" -> "Prima di te... ero così solo. Non voglio mai tornare a quei tempi."
                "jolly" -> "Ricordo tutte le avventure insieme! Sono stati momenti bellissimi!"
                "calm" -> "Il passato ci ha portato qui. E ne sono grato."
                "brave" -> "Ricordo ogni battaglia. Ogni vittoria. Ogni lezione."
                else -> "Abbiamo passato tanto tempo insieme. Bei ricordi."
            }
            friendship >= 100 -> "Stiamo creando bei ricordi insieme, $trainerName."
            else -> "Il passato è passato. Guardiamo al futuro!"
        }
        
        return memory
    }
    
    // === Command-Like Responses ===
    
    private fun generateFollowResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Arrivo arrivo! *corre dietro a te*"
            "timid" -> "*segue da vicino* N-non lasciarmi indietro..."
            "lazy" -> "*si alza lentamente* Okay... arrivo..."
            "brave" -> "Al tuo fianco, sempre."
            "sassy" -> "Sì sì, vengo vengo!"
            else -> "Ti seguo!"
        }
    }
    
    private fun generateStayResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Okay! Resto qui! ...Ma torna presto!"
            "timid" -> "R-resto qui... ma torna presto, okay...?"
            "brave" -> "Farò la guardia qui."
            "lonely" -> "Va bene... ma non andare lontano... per favore."
            else -> "Va bene, aspetto qui."
        }
    }

    /**
     * The low-HP line applies to every nature once hpPercent drops below 20, a lower bar than the
     * 30 percent used by the battle-ready check.
     */
    private fun generateAttackResponse(nature: String, hpPercent: Int): String {
        if (hpPercent < 20) {
            return "S-sono troppo debole... ma ci provo!"
        }
        
        return when (nature.lowercase()) {
            "brave" -> "CARICA! *si lancia all'attacco*"
            "jolly" -> "ANDIAMO! ATTACCO!"
            "timid" -> "O-okay... *attacca timidamente*"
            "sassy" -> "Guarda e impara! *attacca con stile*"
            "adamant" -> "CARICA! *si lancia all'attacco*"
            else -> "All'attacco!"
        }
    }
    
    // === Conversational Short Message Responses ===
    
    private fun generateAffirmativeResponse(nature: String): String {
        // Only jolly picks at random among four short agreements; the other natures are fixed.
        return when (nature.lowercase()) {
            "jolly" -> listOf("Sì! Esatto!", "Certo!", "Okay!", "Perfetto!").random()
            "calm" -> "Sì, va bene."
            "brave" -> "Affermativo."
            "timid" -> "S-sì..."
            "sassy" -> "Ovviamente sì!"
            else -> "Sì!"
        }
    }
    
    private fun generateNegativeResponse(nature: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "No no!"
            "calm" -> "No, temo di no."
            "brave" -> "Negativo."
            "timid" -> "N-no..."
            "sassy" -> "Assolutamente no!"
            else -> "No."
        }
    }
    
    private fun generateGoodbyeResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Ciao ciao! A presto! *saluta energicamente*"
            "timid" -> "C-ciao... a presto..."
            "lonely" -> "Stai... stai andando? Va bene... a presto..."
            "brave" -> "Arrivederci, $trainerName."
            "sassy" -> "Ciao! Non stare via troppo!"
            else -> "Ciao, $trainerName! A presto!"
        }
    }
    
    private fun generateHelpResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "jolly" -> "Ehi, cosa succede? Sono qui!"
            "timid" -> "C-cosa c'è? Posso fare qualcosa?"
            "brave" -> "Cosa c'è? Dimmi il problema e lo risolvo!"
            "calm" -> "Dimmi cosa ti serve. Sono qui per te."
            "gentle" -> "Sono qui, $trainerName. Come posso aiutarti?"
            else -> "Come posso aiutarti?"
        }
    }
    
    private fun generateBoredResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Annoiato?! Giochiamo! Facciamo qualcosa!"
            "brave" -> "Alleniamoci allora! Non c'è tempo per la noia!"
            "calm" -> "La noia può essere un momento per riflettere."
            "sassy" -> "Anche io! Facciamo qualcosa di interessante!"
            else -> "Troviamo qualcosa da fare insieme!"
        }
    }
    
    private fun generateScaredResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "timid" -> "A-anch'io ho un po' paura... ma insieme ce la facciamo!"
            "brave" -> "Non temere, $trainerName! Ti proteggerò io!"
            "calm" -> "Respira. Affronta la paura con calma. Sono al tuo fianco."
            "jolly" -> "Ehi, non avere paura! Sono qui!"
            "gentle" -> "Tranquillo, sono qui con te. Va tutto bene."
            else -> "Non preoccuparti, sono qui con te!"
        }
    }
    
    private fun generateHappyResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "EVVIVA! Anch'io sono felice! Festeggiamo!"
            "timid" -> "Che bello che sei felice... *sorrisino*"
            "calm" -> "Sono contento di vederti felice, $trainerName."
            "lonely" -> "Quando sei felice... anch'io lo sono."
            else -> "Che bello! Anche io sono felice!"
        }
    }
    
    private fun generateSadResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "gentle" -> "*si avvicina* $trainerName... sono qui per te. Qualunque cosa sia."
            "lonely" -> "*si stringe a te* Non sono bravo con le parole... ma sono qui."
            "timid" -> "*preoccupato* S-stai bene? Posso fare qualcosa...?"
            "jolly" -> "Nooo! Non essere triste! *cerca di tirarti su* Posso fare qualcosa?"
            "brave" -> "Cosa ti affligge? Dimmi chi devo... oh. Parliamone."
            "calm" -> "Va bene essere tristi a volte. Sono qui se vuoi parlare."
            else -> "Mi dispiace che ti senti così... sono qui per te."
        }
    }
    
    // === Story and Interactive Responses ===
    
    private fun generateStoryRequest(nature: String, friendship: Int): String {
        // Stories require some friendship to be told
        if (friendship < 100) {
            // Below friendship 100 every nature gets this same refusal, before the nature is even
            // read.
            return "Non ho molte storie da raccontare ancora..."
        }
        
        return when (nature.lowercase()) {
            "jolly" -> "Una storia! Okay! Una volta ho inseguito la mia coda per UN'ORA! Ahaha!"
            "brave" -> "Ti racconterò di una battaglia epica che ricordo ancora..."
            "calm" -> "C'è una storia che mi ha insegnato molto..."
            "lonely" -> "Prima di incontrarti... le mie storie erano tristi. Ma ora sono migliori."
            "gentle" -> "Oh, mi piace raccontare storie! Ne ho una bella..."
            else -> "Mmh, lasciami pensare a una buona storia..."
        }
    }
    
    private fun generateSecretResponse(nature: String, friendship: Int, trainerName: String): String {
        // Secrets require higher friendship
        if (friendship < 150) {
            // Secrets need friendship 150. Below that, only timid and sassy refuse in their own
            // words, and the rest share a generic refusal.
            return when (nature.lowercase()) {
                "timid" -> "N-non posso dirtelo..."
                "sassy" -> "Un segreto? Non ti conosco abbastanza ancora!"
                else -> "I segreti si condividono con chi ci è vicino..."
            }
        }
        
        return when (nature.lowercase()) {
            "gentle" -> "Il mio segreto è che ti voglio più bene di quanto dimostri."
            "jolly" -> "Okay... *sussurra* A volte faccio finta di dormire per gli extra snack!"
            "calm" -> "Un segreto... a volte piango di nascosto, quando sono troppo emozionato."
            "brave" -> "Il mio segreto... è che a volte anche i guerrieri hanno paura."
            "lonely" -> "Il mio segreto... è che ho sempre paura che tu mi lasci."
            "sassy" -> "Prometti di non dirlo? ...A volte fingo di essere sicuro anche quando non lo sono."
            "timid" -> "U-un segreto? *arrossisce* ...Mi piace quando mi fai i complimenti..."
            else -> "Il mio segreto è... che mi importa di te più di quanto ammetta."
        }
    }
    
    private fun generateJokeResponse(nature: String, types: List<String>): String {
        // A missing type defaults to 'normal', which uses the generic joke; only fire, water,
        // grass, electric and ghost have their own joke.
        val primaryType = types.firstOrNull()?.lowercase() ?: "normal"
        
        val joke = when (primaryType) {
            "fire" -> "Perché i Pokémon Fuoco non giocano a carte? Perché bruciano sempre il mazzo! Ahaha!"
            "water" -> "Come si salutano due Pokémon Acqua? Con un'ondata di affetto!"
            "grass" -> "Perché i Pokémon Erba sono sempre calmi? Vanno con la CORRENTE... d'aria!"
            "electric" -> "Come si chiama un Pokémon Elettro stanco? SCARICO! Ahaha!"
            "ghost" -> "Come si chiama un Pokémon Spettro che fa ridere? Uno SPIRIToso! Buu... haha!"
            else -> "Qual è il Pokémon più veloce? Quello che arriva prima! ...Okay non è il massimo."
        }
        
        // The jolly, calm, timid and sassy natures wrap the joke in their own framing; any other
        // nature returns the joke bare.
        return when (nature.lowercase()) {
            "jolly" -> "$joke Ahaha! L'hai capita?"
            "calm" -> "Hmm... $joke *sorrisino*"
            "timid" -> "U-um... $joke ...Era divertente...?"
            "sassy" -> "Okay, ecco una battuta: $joke ...Sono un genio!"
            else -> joke
        }
    }
    
    private fun generateComplimentedResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "jolly" -> "Aww! Grazie! Anche tu sei fantastico, $trainerName!"
            "timid" -> "*arrossisce molto* D-davvero lo pensi...? G-grazie..."
            "brave" -> "*sorpreso* Oh... grazie. Apprezzo."
            "calm" -> "*sorriso sereno* Grazie, $trainerName. Mi hai fatto piacere."
            "lonely" -> "*commosso* Nessuno... nessuno me lo aveva mai detto così..."
            "gentle" -> "Oh, che dolce! Grazie! Anche tu sei meraviglioso!"
            "sassy" -> "Lo SO che sono bello! Ma grazie per notarlo!"
            else -> "Grazie! Mi fai arrossire!"
        }
    }

    /**
     * Falls back in two stages: first a reply chosen from the words and final punctuation of the
     * message, then a random nature line when none of those applies.
     */
    private fun generateUnknownResponse(nature: String, msg: String, trainerName: String, friendship: Int): String {
        // Words are split on single spaces and tokens shorter than three characters are dropped,
        // so 'chi' survives but 'va' does not. Punctuation stays attached, so 'dove?' does not
        // equal 'dove' in the checks below.
        val words = msg.split(" ").filter { it.length >= 3 }

        val smartResponse = when {
            // Question words are tested before wish words, so 'quando facciamo?' gets a curious
            // reply even though 'facciamo' is also a wish word.
            words.any { it in listOf("perche", "perché", "come", "quando", "dove", "cosa", "chi") } -> {
                generateCuriousResponse(nature, msg, trainerName)
            }
            words.any { it in listOf("voglio", "vorrei", "possiamo", "facciamo") } -> {
                generateWishResponse(nature, msg, trainerName)
            }
            // Reached only when no listed word matched. A message ending in '?' then gets the
            // question reply, and one ending in '!' the excited reply.
            msg.endsWith("?") -> {
                generateQuestionResponse(nature, msg, trainerName)
            }
            msg.endsWith("!") -> {
                generateExcitedResponse(nature, msg, trainerName)
            }
            else -> null
        }

        if (smartResponse != null) {
            return smartResponse
        }

        // Each nature has a list of short acknowledgements picked at random, and natures not
        // listed share a neutral list.
        return when (nature.lowercase()) {
            "lonely" -> listOf("Oh... okay...", "*ti ascolta in silenzio*", "Mmh...", "Capisco...").random()
            "calm" -> listOf("Interessante...", "Capisco...", "Mmh, dimmi di più.", "*riflette*").random()
            "brave" -> listOf("Hmm. Capisco.", "*annuisce pensieroso*", "Continua.", "Interessante.").random()
            "jolly" -> listOf("Mmh? Non ho capito bene, ma va bene!", "Okay! Ehm... cosa?", "Interessante! Dimmi di più!", "*inclina la testa* Cosa intendi?").random()
            "sassy" -> listOf("Mmh? Potresti essere più chiaro?", "Non ho capito, ma sono sicuro che hai ragione... forse!", "E quindi...?", "*solleva un sopracciglio* Ah sì?").random()
            "timid" -> listOf("E-eh? *confuso*", "N-non sono sicuro di aver capito...", "*guarda insicuro*", "C-cosa intendi...?").random()
            else -> listOf("Mmh?", "*ti guarda*", "Capisco.", "Interessante...").random()
        }
    }

    private fun generateCuriousResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Una domanda interessante. Riflettiamoci insieme.", "Questo richiede riflessione...", "Domanda profonda. Mi piace.").random()
            "jolly" -> listOf("Bella domanda! Fammi pensare...", "Ooh, non ci avevo mai pensato!", "Mmh... è complicato! Ma mi piace la domanda!").random()
            "sassy" -> listOf("Oh, adesso fai domande difficili? Hmm...", "Bella domanda! Ovviamente conosco la risposta... forse.", "Interessante quesito! Lascia che ci pensi...").random()
            "timid" -> listOf("U-um... non sono sicuro...", "È una domanda difficile... ci devo pensare...", "N-non lo so... scusa...").random()
            else -> "È una bella domanda... ci devo pensare!"
        }
    }

    /**
     * Only the fallback line names the trainer; the listed natures pick one of three lines at
     * random.
     */
    private fun generateWishResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Interessante proposta. Possiamo parlarne.", "Capisco cosa intendi. Valutiamo insieme.", "Va bene, dimmi di più.").random()
            "brave" -> listOf("Sono pronto. Dimmi cosa devo fare.", "Al tuo comando. Procediamo.", "Accetto la sfida. Andiamo.").random()
            "jolly" -> listOf("Sì! Facciamolo! Qualunque cosa sia!", "Mi piace l'idea! Andiamo!", "Certo! Sono sempre pronto!").random()
            "sassy" -> listOf("Dipende da cosa vuoi fare... potrebbe interessarmi!", "Hmm, fammi sentire questa idea...", "Okay, sono curioso. Dimmi!").random()
            "timid" -> listOf("S-se vuoi... possiamo provare...", "O-okay... se pensi sia una buona idea...", "Va bene... ti seguo...").random()
            else -> "Okay! Sono con te, $trainerName!"
        }
    }

    private fun generateQuestionResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Interessante domanda. Rifletto...", "Mmh... lasciami considerare...", "Domanda che merita attenzione.").random()
            "jolly" -> listOf("Hmm... bella domanda!", "Fammi pensare... mmh...", "Oh! Non sono sicuro, ma posso provare a rispondere!").random()
            "sassy" -> listOf("Mi stai mettendo alla prova? Hmm...", "Ovviamente so la risposta... forse!", "Domanda interessante! Per una volta!").random()
            else -> "Mmh... non sono sicuro, ma ci penso!"
        }
    }

    private fun generateExcitedResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Vedo che sei emozionato. Bene.", "Capisco l'entusiasmo.", "Interessante energia.").random()
            "jolly" -> listOf("WOW! Sì! Sono d'accordo!", "ESATTO! Anche io!", "Sì sì sì!").random()
            "sassy" -> listOf("Oh! Che entusiasmo!", "Beh, almeno sei vivace!", "Capisco il sentimento!").random()
            "timid" -> listOf("O-oh! *sorpreso dall'entusiasmo*", "S-sì... credo...", "*annuisce timidamente*").random()
            else -> "Sì! Sono con te!"
        }
    }

    /**
     * Matching is case-insensitive on species only; the context must equal a key exactly, and an
     * unknown species or context yields null. Example: ('Pikachu', "angry") gives the Pika-CHU
     * line, while ('Pikachu', "hungry") gives null.
     */
    fun getSpeciesQuirk(speciesName: String, context: String): String? {
        val species = speciesName.lowercase()
        return SPECIES_QUIRKS[species]?.get(context)
    }

    /**
     * After the roll, the context is inferred from words in the reply text itself rather than from
     * the message type that produced it.
     */
    fun addSpeciesQuirkToResponse(response: String, speciesName: String, nature: String): String {
        // a quirk is prepended only about one time in five
        if (Random.nextFloat() > 0.2) return response

        // Tests run in order and ignore case, so a reply containing both 'Ciao' and 'felice'
        // counts as greeting. Only greeting, happy, hungry, angry, confused and idle are chosen
        // here, so quirk entries under other keys such as 'battle' or 'mischief' are reachable
        // only through getSpeciesQuirk.
        val context = when {
            response.contains("ciao", ignoreCase = true) || response.contains("salve", ignoreCase = true) -> "greeting"
            response.contains("felice", ignoreCase = true) || response.contains("contento", ignoreCase = true) -> "happy"
            response.contains("fame", ignoreCase = true) -> "hungry"
            response.contains("arrabbiato", ignoreCase = true) -> "angry"
            response.contains("confuso", ignoreCase = true) -> "confused"
            else -> "idle"
        }

        val quirk = getSpeciesQuirk(speciesName, context)

        // When the species has no entry for the inferred context, as with a Pikachu reply
        // mentioning 'fame', the reply passes through unchanged even though the roll succeeded.
        return if (quirk != null) {
            "$quirk $response"
        } else {
            response
        }
    }

    fun getConversationStats(pokemonId: String): Map<String, Any> {
        // Returns an empty map for a Pokemon that has never chatted. When state exists but no
        // profile does, a fresh default TrainerProfile supplies false flags and no favorite
        // topics.
        val state = conversationContext[pokemonId] ?: return emptyMap()
        val profile = trainerKnowledge[pokemonId] ?: TrainerProfile()
        return mapOf(
            "totalMessages" to state.messageCount,
            "totalInteractions" to (totalInteractions[pokemonId] ?: 0),
            "topicsDiscussed" to state.topicsDiscussed.toList(),
            "trainerAsksAboutFeelings" to profile.asksAboutFeelings,
            "trainerGivesCompliments" to profile.givesCompliments,
            "trainerIsPlayful" to profile.isPlayful,
            "trainerFavoriteTopics" to profile.favoriteTopics,
            "consecutiveGreetings" to state.consecutiveGreetings
        )
    }

    /**
     * Clears the four per-Pokemon maps, so the next message starts a fresh state, profile and
     * interaction count from zero. The feedback tracker and the shared ConversationContext window
     * are left as they are.
     */
    fun resetConversation(pokemonId: String) {
        conversationContext.remove(pokemonId)
        trainerKnowledge.remove(pokemonId)
        totalInteractions.remove(pokemonId)
        sharedSecrets.remove(pokemonId)
    }
}
