/*
 * Classifies a chat message written in Italian or English by counting substring keyword hits and
 * regex matches against fixed tables, giving an intent, a mood, a conversation topic and simple
 * scores. detectIntent scores every entry of intentPatterns, keeps the two best, then calls
 * detectMood, calculateUrgency and calculateEmotionalIntensity on the untrimmed message. When a
 * player id is given, it also appends the result to intentHistory, a per-player list capped at 20,
 * which analyzePlayerPattern summarises and cleanupOldHistory prunes by age. analyzeMessage wraps
 * detectIntent with topic, keyword, question and sentiment extraction. getResponseGuidelines and
 * generateContextualResponseHint turn these results into flags and Lang.t tone strings that steer
 * the reply.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Player Intention Detector
 * Analyzes player messages to detect their intent, mood and conversation topic
 */
object PlayerIntentionDetector {

    // ============== INTENTION TYPES ==============

    enum class PlayerIntent {
        // Communication intents
        QUESTION,          // Asking something
        COMMAND,           // Telling to do something
        AFFECTION,         // Showing love/care
        FRUSTRATION,       // Venting/complaining
        JOKE,              // Humor/teasing
        REQUEST,           // Asking for something
        GREETING,          // Hello, hi
        FAREWELL,          // Goodbye
        PRAISE,            // Compliments
        CRITICISM,         // Negative feedback
        STORY,             // Sharing anecdote
        OBSERVATION,       // Commenting on something
        ENCOURAGEMENT,     // Cheering up/motivating
        CURIOSITY,         // Showing interest
        WORRY,             // Expressing concern
        EXCITEMENT,        // Being enthusiastic
        APOLOGY,           // Saying sorry
        THANKS             // Gratitude
    }

    /**
     * Moods are picked by detectMood from indicator lists, with NEUTRAL as the fallback when
     * nothing matches. The four later checks in that method can still turn NEUTRAL into EXCITED,
     * SAD or ANGRY.
     */
    enum class PlayerMood {
        HAPPY,
        NEUTRAL,
        SAD,
        ANGRY,
        EXCITED,
        WORRIED,
        BORED,
        PLAYFUL
    }

    /**
     * Result of one detectIntent call. confidence is the primary score divided by 5 and clamped to
     * 0..1. secondaryIntent is null when fewer than two intents scored above zero. urgency and
     * emotionalIntensity are both clamped to 0..1 by the methods that compute them.
     */
    data class IntentResult(
        val primaryIntent: PlayerIntent,
        val confidence: Float,
        val secondaryIntent: PlayerIntent? = null,
        val detectedMood: PlayerMood,
        val urgency: Float = 0.5f,        // 0 = relaxed, 1 = urgent
        val emotionalIntensity: Float = 0.5f // 0 = calm, 1 = intense
    )

    /**
     * One history entry per detectIntent call made with a non-blank player id. timestamp is taken
     * when the record is built, and cleanupOldHistory compares it against the one-hour cutoff.
     */
    data class IntentRecord(
        val intent: PlayerIntent,
        val mood: PlayerMood,
        val timestamp: Long = System.currentTimeMillis()
    )

    // Track player's communication patterns
    private val intentHistory = ConcurrentHashMap<String, MutableList<IntentRecord>>()
    /**
     * recordIntent drops the oldest entries until each player's list holds at most this many, so
     * analyzePlayerPattern always works on the latest 20 intents or fewer.
     */
    private const val MAX_INTENT_HISTORY = 20

    // ============== PATTERN MATCHING ==============

    data class IntentPattern(
        val keywords: List<String>,
        val regex: List<Regex>,
        val weight: Float = 1.0f
    )

    /**
     * Iteration order of this map matters, because mapOf keeps insertion order and detectIntent
     * breaks score ties by it. The same keyword can sit under several intents, for example "come"
     * under both QUESTION and COMMAND, and then it adds to each of them. Keywords are matched as
     * plain substrings of the lowered message, not as whole words.
     */
    private val intentPatterns: Map<PlayerIntent, IntentPattern> = mapOf(
        PlayerIntent.QUESTION to IntentPattern(
            keywords = listOf(
                "?", "come", "cosa", "quando", "dove", "perché", "chi", "quale", "quanto",
                "dimmi", "sai", "conosci", "puoi dirmi", "spiegami",
                "how", "what", "when", "where", "why", "who", "which", "how much",
                "tell me", "do you know", "can you tell me", "explain"
            ),
            regex = listOf(
                Regex("""^(come|cosa|quando|dove|perch[eé]|chi|quale|quanto)\s""", RegexOption.IGNORE_CASE),
                Regex("""^(how|what|when|where|why|who|which)\s""", RegexOption.IGNORE_CASE),
                Regex("""\?$""")
            ),
            weight = 1.0f
        ),
        PlayerIntent.COMMAND to IntentPattern(
            keywords = listOf(
                "vai", "fai", "usa", "attacca", "corri", "vieni", "fermati", "smetti",
                "inizia", "combatti", "segui", "aspetta",
                "go", "do", "use", "attack", "run", "come", "stop", "quit", "start",
                "fight", "follow", "wait"
            ),
            regex = listOf(
                Regex("""^(vai|fai|usa|vieni|corri)\s""", RegexOption.IGNORE_CASE),
                Regex("""^(go|do|use|come|run|attack|fight|follow|stop)\s""", RegexOption.IGNORE_CASE),
                Regex("""!$""")
            ),
            weight = 0.9f
        ),
        PlayerIntent.AFFECTION to IntentPattern(
            keywords = listOf(
                "ti voglio bene", "ti amo", "adorabile", "carino", "dolce", "tesoro",
                "amore", "cucciolo", "bello", "fantastico", "migliore", "ti adoro",
                "sei speciale", "bravo", "piccolo",
                "i love you", "love you", "adorable", "cute", "sweet", "darling",
                "love", "baby", "beautiful", "amazing", "best", "i adore you",
                "you are special", "good boy", "good girl", "little one"
            ),
            regex = listOf(
                Regex("""ti (voglio bene|amo|adoro)""", RegexOption.IGNORE_CASE),
                Regex("""sei (il |la )?(mio |mia )?(migliore|preferito)""", RegexOption.IGNORE_CASE),
                Regex("""i (love|adore) you""", RegexOption.IGNORE_CASE),
                Regex("""you are (the )?(best|my favorite)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.2f
        ),
        PlayerIntent.FRUSTRATION to IntentPattern(
            keywords = listOf(
                "non capisco", "basta", "stufo", "stanco", "perso", "fallito",
                "impossibile", "difficile", "odio", "argh", "maledizione",
                "cavolo", "dannazione", "no!", "ancora?", "di nuovo",
                "i don't understand", "enough", "fed up", "tired", "lost",
                "failed", "impossible", "difficult", "hate", "argh",
                "damn", "dammit", "crap", "no!", "again?", "not again"
            ),
            regex = listOf(
                Regex("""(non|mai)\s+(riesco|funziona|capisco)""", RegexOption.IGNORE_CASE),
                Regex("""che (schifo|noia|rabbia)""", RegexOption.IGNORE_CASE),
                Regex("""(can't|cannot|never)\s+(do|work|understand)""", RegexOption.IGNORE_CASE),
                Regex("""(so|how)\s+(annoying|frustrating|hard)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.1f
        ),
        PlayerIntent.JOKE to IntentPattern(
            keywords = listOf(
                "ahah", "lol", "haha", "scherzo", "battuta", "ridere", "divertente",
                "ahahaha", "xd", "hehe", "ihih", "kek",
                "joke", "funny", "laugh", "hilarious", "lmao", "rofl"
            ),
            regex = listOf(
                Regex("""(ah){2,}""", RegexOption.IGNORE_CASE),
                Regex("""(he){2,}""", RegexOption.IGNORE_CASE),
                Regex("""xd+""", RegexOption.IGNORE_CASE),
                Regex("""lm(f)?ao""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.8f
        ),
        PlayerIntent.GREETING to IntentPattern(
            keywords = listOf(
                "ciao", "salve", "hey", "ehi", "buongiorno", "buonasera",
                "buonanotte", "yo", "heyla", "eccomi",
                "hello", "hi", "hey", "howdy", "good morning", "good evening",
                "good night", "greetings", "sup", "what's up", "here i am"
            ),
            regex = listOf(
                Regex("""^(ciao|hey|ehi|salve|buon)""", RegexOption.IGNORE_CASE),
                Regex("""^(hello|hi|hey|howdy|greetings|good\s)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.0f
        ),
        PlayerIntent.FAREWELL to IntentPattern(
            keywords = listOf(
                "addio", "ciao ciao", "arrivederci", "a dopo", "ci vediamo",
                "a presto", "notte", "vado", "devo andare",
                "goodbye", "bye bye", "farewell", "see you later", "see you",
                "see ya", "night", "i'm leaving", "i have to go", "gotta go", "bye"
            ),
            regex = listOf(
                Regex("""(ciao ciao|a (dopo|presto)|ci vediamo)""", RegexOption.IGNORE_CASE),
                Regex("""(devo|vado)\s+(andare|via)""", RegexOption.IGNORE_CASE),
                Regex("""(bye bye|see you|gotta go|have to go)""", RegexOption.IGNORE_CASE),
                Regex("""(i'm|i am)\s+(leaving|going)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.0f
        ),
        PlayerIntent.PRAISE to IntentPattern(
            keywords = listOf(
                "bravo", "bravissimo", "ottimo", "fantastico", "incredibile",
                "perfetto", "grandioso", "eccellente",
                "wow", "amazing", "great", "awesome", "incredible",
                "perfect", "magnificent", "excellent", "wonderful",
                "brilliant", "well done", "good job", "nice one"
            ),
            regex = listOf(
                Regex("""(molto|davvero|troppo)\s+(bravo|forte|bello)""", RegexOption.IGNORE_CASE),
                Regex("""che (campione|fenomeno|mito)""", RegexOption.IGNORE_CASE),
                Regex("""(so|really|very)\s+(good|great|amazing|strong)""", RegexOption.IGNORE_CASE),
                Regex("""what a (champ|legend|beast)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.0f
        ),
        PlayerIntent.CRITICISM to IntentPattern(
            keywords = listOf(
                "male", "sbagliato", "errore", "peggio",
                "deludente", "scarso", "debole", "lento", "inutile", "stupido",
                "bad", "wrong", "mistake", "worse", "disappointing", "weak",
                "slow", "useless", "stupid", "terrible", "awful"
            ),
            regex = listOf(
                Regex("""(hai|è stato)\s+(male|sbagliato)""", RegexOption.IGNORE_CASE),
                Regex("""non (hai|sei)\s+(fatto|stato)\s+bene""", RegexOption.IGNORE_CASE),
                Regex("""(you|that)\s+(were|was)\s+(bad|wrong|terrible)""", RegexOption.IGNORE_CASE),
                Regex("""you (didn't|did not)\s+do\s+well""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.9f
        ),
        PlayerIntent.STORY to IntentPattern(
            keywords = listOf(
                "sai cosa", "indovina", "oggi", "ieri", "prima",
                "mi è successo", "ho visto", "ho fatto", "c'era",
                "guess what", "you know what", "today", "yesterday", "earlier",
                "something happened", "i saw", "i did", "there was"
            ),
            regex = listOf(
                Regex("""(sai|indovina)\s+cosa""", RegexOption.IGNORE_CASE),
                Regex("""(oggi|ieri|prima)\s+(ho|mi|c'era)""", RegexOption.IGNORE_CASE),
                Regex("""(guess|you know)\s+what""", RegexOption.IGNORE_CASE),
                Regex("""(today|yesterday|earlier)\s+(i|there)""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.8f
        ),
        PlayerIntent.OBSERVATION to IntentPattern(
            keywords = listOf(
                "noto", "vedo", "sembra", "pare", "guarda", "interessante",
                "strano", "curioso",
                "i notice", "i see", "it seems", "it looks", "look",
                "interesting", "strange", "curious", "weird"
            ),
            regex = listOf(
                Regex("""(mi )?(sembra|pare)\s+che""", RegexOption.IGNORE_CASE),
                Regex("""it (seems|looks|appears)\s+(like|that)""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.7f
        ),
        PlayerIntent.ENCOURAGEMENT to IntentPattern(
            keywords = listOf(
                "forza", "dai", "andiamo", "coraggio", "ce la fai",
                "puoi farcela", "avanti", "su", "non mollare",
                "come on", "let's go", "courage", "you can do it",
                "you got this", "keep going", "don't give up", "go for it"
            ),
            regex = listOf(
                Regex("""^(dai|forza|coraggio|avanti)""", RegexOption.IGNORE_CASE),
                Regex("""ce la (fai|puoi fare|faremo)""", RegexOption.IGNORE_CASE),
                Regex("""^(come on|let'?s go|go for it)""", RegexOption.IGNORE_CASE),
                Regex("""you (can|got)\s+(do it|this)""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.9f
        ),
        PlayerIntent.CURIOSITY to IntentPattern(
            keywords = listOf(
                "mi chiedo", "curioso", "vorrei sapere", "interessante",
                "chissà", "sarà", "potrebbe essere",
                "i wonder", "curious", "i'd like to know", "interesting",
                "who knows", "could it be", "maybe it's"
            ),
            regex = listOf(
                Regex("""mi chiedo\s+(se|come|cosa)""", RegexOption.IGNORE_CASE),
                Regex("""vorrei\s+sapere""", RegexOption.IGNORE_CASE),
                Regex("""i wonder\s+(if|how|what)""", RegexOption.IGNORE_CASE),
                Regex("""i'?d like to\s+know""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.8f
        ),
        PlayerIntent.WORRY to IntentPattern(
            keywords = listOf(
                "preoccupato", "paura", "ansioso", "temo", "spero",
                "nervoso", "non so se", "sarà ok", "andrà bene",
                "worried", "scared", "anxious", "i fear", "i hope",
                "nervous", "i don't know if", "will it be ok", "is it going to be fine"
            ),
            regex = listOf(
                Regex("""(ho|sono)\s+(paura|preoccupato|ansioso)""", RegexOption.IGNORE_CASE),
                Regex("""(spero|temo)\s+che""", RegexOption.IGNORE_CASE),
                Regex("""(i am|i'm)\s+(worried|scared|anxious|nervous)""", RegexOption.IGNORE_CASE),
                Regex("""i (hope|fear)\s+that""", RegexOption.IGNORE_CASE)
            ),
            weight = 0.9f
        ),
        PlayerIntent.EXCITEMENT to IntentPattern(
            keywords = listOf(
                "fantastico", "incredibile", "wow", "omg", "pazzesco",
                "non ci credo", "evviva", "yay", "figo", "assurdo",
                "fantastic", "incredible", "wow", "omg", "crazy",
                "i can't believe", "hooray", "yay", "cool", "insane", "epic"
            ),
            regex = listOf(
                Regex("""(che|troppo)\s+(figo|bello|forte|pazzesco)""", RegexOption.IGNORE_CASE),
                Regex("""non ci (posso )?cred(o|ere)""", RegexOption.IGNORE_CASE),
                Regex("""(so|that's|how)\s+(cool|awesome|epic|insane)""", RegexOption.IGNORE_CASE),
                Regex("""i can'?t believe""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.0f
        ),
        PlayerIntent.APOLOGY to IntentPattern(
            keywords = listOf(
                "scusa", "scusami", "mi dispiace", "perdonami",
                "colpa mia", "ho sbagliato",
                "sorry", "i'm sorry", "forgive me", "my bad", "my fault",
                "i was wrong", "i apologize"
            ),
            regex = listOf(
                Regex("""^(scusa|mi dispiace|sorry)""", RegexOption.IGNORE_CASE),
                Regex("""(è|era)\s+colpa mia""", RegexOption.IGNORE_CASE),
                Regex("""^(sorry|i'?m sorry|forgive me)""", RegexOption.IGNORE_CASE),
                Regex("""(it'?s|it was)\s+my (fault|bad)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.0f
        ),
        PlayerIntent.THANKS to IntentPattern(
            keywords = listOf(
                "grazie", "ti ringrazio", "apprezzo", "gentile",
                "thanks", "thank you", "thx", "appreciate", "kind of you",
                "grateful", "ty"
            ),
            regex = listOf(
                Regex("""^(grazie|thanks|thank you|thx|ty)""", RegexOption.IGNORE_CASE),
                Regex("""ti ringrazio""", RegexOption.IGNORE_CASE),
                Regex("""(i )?appreciate (it|that|you)""", RegexOption.IGNORE_CASE)
            ),
            weight = 1.0f
        )
    )

    // ============== MOOD DETECTION ==============

    private val moodIndicators = mapOf(
        PlayerMood.HAPPY to listOf(
            "felice", "contento", ":)", "^^", "yay", "evviva", "haha",
            "happy", "glad", "joyful", "cheerful"
        ),
        PlayerMood.SAD to listOf(
            "triste", "giù", ":(", "sigh", "purtroppo", "ahimè",
            "sad", "down", "unfortunately", "alas"
        ),
        PlayerMood.ANGRY to listOf(
            "arrabbiato", "furioso", ">:(", "grrr", "cavolo", "dannazione",
            "angry", "furious", "mad", "pissed"
        ),
        PlayerMood.EXCITED to listOf(
            "!!", "omg", "wow", "incredibile", "pazzesco", "yay",
            "incredible", "crazy", "awesome", "epic"
        ),
        PlayerMood.WORRIED to listOf(
            "preoccupato", "paura", "ansioso", "nervoso", "temo",
            "worried", "scared", "anxious", "nervous", "afraid"
        ),
        PlayerMood.BORED to listOf(
            "noia", "annoiato", "meh", "boh", "vabbè",
            "bored", "boring", "dull", "meh", "whatever"
        ),
        PlayerMood.PLAYFUL to listOf(
            "hehe", "xd", "lol", "ahah", ":P", ";)",
            "hehe", "teehee", "lmao"
        )
    )

    // ============== MAIN DETECTION METHODS ==============

    /**
     * Detect player intention from their message
     */
    fun detectIntent(message: String, playerId: String = ""): IntentResult {
        // Trimming matters for the anchored regexes: "how? " would fail both ^(how…)\s at the
        // start and \?$ at the end if surrounding spaces were kept. This lowered, trimmed copy is
        // used only for pattern scoring.
        val lowerMessage = message.lowercase().trim()

        // Score each intent
        val scores = mutableMapOf<PlayerIntent, Float>()

        // Per intent, the score is (keyword hits × 1 + regex hits × 1.5) × weight. For example,
        // "where is it?" hits QUESTION keywords "?" and "where", plus both the ^where\s regex and
        // \?$, giving (2 + 3) × 1.0 = 5.
        for ((intent, pattern) in intentPatterns) {
            var score = 0f

            // Check keywords
            for (keyword in pattern.keywords) {
                // Each keyword counts at most once, however often it occurs in the message.
                // Multi-word keywords such as "tell me" only match with that exact spacing.
                if (lowerMessage.contains(keyword)) {
                    score += 1f
                }
            }

            // Check regex patterns
            for (regex in pattern.regex) {
                // Patterns that start with ^ test the start of the whole message, not the start of
                // each sentence. A later sentence such as "ok. how are you" therefore gets no
                // boost from them.
                if (regex.containsMatchIn(lowerMessage)) {
                    score += 1.5f
                }
            }

            // Apply weight
            score *= pattern.weight

            // Only positive scores enter the map, so a message with no hits leaves it empty and
            // triggers the fallbacks below.
            if (score > 0f) {
                scores[intent] = score
            }
        }

        // Sort by score
        val sortedIntents = scores.entries.sortedByDescending { it.value }

        // With an empty map the result is OBSERVATION with score 0 and confidence 0, which callers
        // can tell apart from a real OBSERVATION match by its confidence. sortedByDescending is
        // stable, so on a tie the intent declared earlier in intentPatterns wins; a 1.0 tie
        // between QUESTION and COMMAND picks QUESTION.
        val primaryIntent = sortedIntents.firstOrNull()?.key ?: PlayerIntent.OBSERVATION
        val primaryScore = sortedIntents.firstOrNull()?.value ?: 0f
        val secondaryIntent = sortedIntents.getOrNull(1)?.key

        // Calculate confidence
        val maxPossibleScore = 5f
        // A score of 5 maps to full confidence. One AFFECTION keyword alone gives 1 × 1.2 = 1.2,
        // which is confidence 0.24. A score of 7.5 also gives 1.0 after clamping.
        val confidence = (primaryScore / maxPossibleScore).coerceIn(0f, 1f)

        // Detect mood (uses the original casing so all-caps and emoticons are seen)
        val mood = detectMood(message)

        // Calculate urgency and emotional intensity
        val urgency = calculateUrgency(message, primaryIntent)
        // Both helpers get the raw message, because they count uppercase letters and
        // case-sensitive emoticons that the lowered copy would lose.
        val emotionalIntensity = calculateEmotionalIntensity(message, mood)

        // Store intent history
        if (playerId.isNotBlank()) {
            // Calls with a blank player id, including the default empty one, leave no trace in
            // intentHistory. analyzePlayerPattern therefore reflects only identified calls.
            recordIntent(playerId, primaryIntent, mood)
        }

        // The mood, urgency and intensity here come from the untrimmed message, while the intents
        // come from the trimmed, lowered copy.
        return IntentResult(
            primaryIntent = primaryIntent,
            confidence = confidence,
            secondaryIntent = secondaryIntent,
            detectedMood = mood,
            urgency = urgency,
            emotionalIntensity = emotionalIntensity
        )
    }

    /**
     * Detect player's mood from message
     */
    fun detectMood(message: String): PlayerMood {
        // Indicators are compared against this lowered copy, whereas the fallback checks further
        // down read the original message, so capitals still count for the all-caps rule.
        val lowerMessage = message.lowercase()

        var bestMood = PlayerMood.NEUTRAL
        var bestScore = 0

        // A mood replaces the current best only with a strictly higher hit count, so ties keep the
        // mood listed earlier in moodIndicators. "haha xd" scores HAPPY 1 ("haha") and PLAYFUL 1
        // ("xd"), and HAPPY wins. If no list hits, the mood stays NEUTRAL.
        for ((mood, indicators) in moodIndicators) {
            val score = indicators.count { lowerMessage.contains(it) }
            if (score > bestScore) {
                bestScore = score
                bestMood = mood
            }
        }

        // Additional checks
        val hasMultipleExclamations = message.count { it == '!' } >= 2
        // The three fallbacks apply only while the mood is still NEUTRAL, and they run in this
        // order, so the first that applies wins. "wait!! ..." becomes EXCITED and not SAD.
        if (hasMultipleExclamations && bestMood == PlayerMood.NEUTRAL) {
            bestMood = PlayerMood.EXCITED
        }

        if (message.contains("...") && bestMood == PlayerMood.NEUTRAL) {
            bestMood = PlayerMood.SAD
        }

        // All caps = angry
        val isAllCaps = message.all { !it.isLetter() || it.isUpperCase() }
        // A message with no letters passes the all-caps test, so "1234" or "????" (length over 3,
        // no indicator hit) becomes ANGRY. The length guard keeps short replies like "OK" or "NO"
        // neutral.
        if (isAllCaps && message.length > 3 && bestMood == PlayerMood.NEUTRAL) {
            bestMood = PlayerMood.ANGRY
        }

        return bestMood
    }

    /**
     * Calculate urgency level
     */
    private fun calculateUrgency(message: String, intent: PlayerIntent): Float {
        // Urgency starts at 0.5 and only rises. For example, "HELP NOW!!" gets +0.2 for "!!", +0.2
        // because 7 of its 10 characters are uppercase, and +0.2 for the word "help". That is at
        // least 1.1 before the intent bonus, and it is clamped to 1.0 on return.
        var urgency = 0.5f

        // Multiple exclamation marks or question marks
        if (message.contains("!!")) urgency += 0.2f
        // "???" also contains "??", but there is no separate step for two question marks, so "??"
        // adds nothing.
        if (message.contains("???")) urgency += 0.15f

        // ALL CAPS
        val capsRatio = message.count { it.isUpperCase() }.toFloat() / message.length.coerceAtLeast(1)
        // The ratio divides by the full length including spaces and punctuation, so "HI THERE"
        // gives 7/8 = 0.875. coerceAtLeast(1) keeps an empty message from dividing by zero.
        if (capsRatio > 0.5f) urgency += 0.2f

        // Urgency based on intent
        when (intent) {
            // Only these four intents raise urgency; every other intent leaves it unchanged.
            PlayerIntent.COMMAND -> urgency += 0.15f
            PlayerIntent.FRUSTRATION -> urgency += 0.2f
            PlayerIntent.WORRY -> urgency += 0.1f
            PlayerIntent.EXCITEMENT -> urgency += 0.1f
            else -> {}
        }

        // Specific urgent words
        val urgentWords = listOf(
            "subito", "ora", "veloce", "presto", "aiuto", "emergenza",
            "now", "quickly", "fast", "hurry", "help", "emergency", "asap"
        )
        // The urgent words are matched as substrings of the lowered message, and any number of
        // hits adds the same single 0.2.
        if (urgentWords.any { message.lowercase().contains(it) }) {
            urgency += 0.2f
        }

        // The clamp keeps the value inside 0..1 for getResponseGuidelines, which treats anything
        // above 0.7 as urgent.
        return urgency.coerceIn(0f, 1f)
    }

    /**
     * Calculate emotional intensity
     */
    private fun calculateEmotionalIntensity(message: String, mood: PlayerMood): Float {
        // Intensity starts at 0.5. The bonuses can add at most 0.1 (non-neutral mood) + 0.2
        // (exclamations) + 0.1 (question marks) + 0.1 (emoticon) + 0.1 (emotive word) = 0.6. The
        // clamp on return caps the result at 1.0.
        var intensity = 0.5f

        // Mood-based intensity
        if (mood != PlayerMood.NEUTRAL) intensity += 0.1f

        // Exclamation marks
        val exclamations = message.count { it == '!' }
        // Each '!' adds 0.05, up to four; "Wow!!!!!!" adds 0.2, the same as "Wow!!!!".
        intensity += (exclamations * 0.05f).coerceAtMost(0.2f)

        // Question marks
        val questions = message.count { it == '?' }
        // Each '?' adds 0.03, capped at 0.1, so four or more question marks give 0.1 and not 0.12.
        intensity += (questions * 0.03f).coerceAtMost(0.1f)

        // Emoji-like patterns
        val emojis = listOf(":)", ":(", ":D", ";)", "^^", "<3", ":P", "xD",
            ":O", ":/", ":|", ":*", "T_T", "o.o", "O.O", "-_-", "^_^")
        // Emoticons are checked against the original casing, so ":D" matches but ":d" does not.
        // One or many emoticons add the same 0.1.
        if (emojis.any { message.contains(it) }) intensity += 0.1f

        // Emotional words
        val emotiveWords = listOf(
            "tanto", "molto", "troppo", "super", "mega", "ultra",
            "assolutamente", "davvero", "veramente", "incredibilmente",
            "so much", "very", "too much", "super", "mega", "ultra",
            "absolutely", "really", "truly", "incredibly"
        )
        // A single emotive word anywhere in the lowered message is enough, matched as a substring;
        // further words add nothing more.
        if (emotiveWords.any { message.lowercase().contains(it) }) intensity += 0.1f

        // With a NEUTRAL mood and no punctuation, emoticons or emotive words, the result stays at
        // the 0.5 base.
        return intensity.coerceIn(0f, 1f)
    }

    // ============== HISTORY TRACKING ==============

    /**
     * Record intent for pattern analysis
     */
    private fun recordIntent(playerId: String, intent: PlayerIntent, mood: PlayerMood) {
        // The per-player list is created on first use and then mutated in place, so later calls
        // add to the same list that analyzePlayerPattern and cleanupOldHistory read.
        val history = intentHistory.getOrPut(playerId) { mutableListOf() }
        history.add(IntentRecord(intent, mood))

        // Trim history
        while (history.size > MAX_INTENT_HISTORY) {
            // Entries are appended at the end, so removing index 0 drops the oldest first and
            // keeps the newest MAX_INTENT_HISTORY records.
            history.removeAt(0)
        }
    }

    /**
     * Analyze player's communication patterns
     */
    fun analyzePlayerPattern(playerId: String): PlayerCommunicationPattern {
        // An unknown player gets the default pattern: null dominants, all flags false and zero
        // interactions.
        val history = intentHistory[playerId] ?: return PlayerCommunicationPattern()

        // This guards a list that exists but is empty, so no dominant values or ratios are
        // computed from zero records.
        if (history.isEmpty()) return PlayerCommunicationPattern()

        // Count intents
        val intentCounts = history.groupingBy { it.intent }.eachCount()
        // eachCount keeps keys in the order they first appear, and maxByOrNull returns the first
        // maximum. A tie therefore goes to whichever intent occurred earliest in the retained
        // history; moods below follow the same rule.
        val dominantIntent = intentCounts.maxByOrNull { it.value }?.key

        // Calculate mood distribution
        val moodCounts = history.groupingBy { it.mood }.eachCount()
        val dominantMood = moodCounts.maxByOrNull { it.value }?.key

        // Calculate affection ratio
        val affectionRate = (intentCounts[PlayerIntent.AFFECTION] ?: 0) +
                (intentCounts[PlayerIntent.PRAISE] ?: 0)
        // The thresholds are strict shares of history size. With 20 records, affection plus praise
        // must reach 5 (more than 4), command plus frustration 7 (more than 6), and question plus
        // curiosity 6 (more than 5).
        val isAffectionate = affectionRate > history.size * 0.2

        // Calculate demandingness
        val demandRate = (intentCounts[PlayerIntent.COMMAND] ?: 0) +
                (intentCounts[PlayerIntent.FRUSTRATION] ?: 0)
        val isDemanding = demandRate > history.size * 0.3

        // Calculate curiosity
        val curiosityRate = (intentCounts[PlayerIntent.QUESTION] ?: 0) +
                (intentCounts[PlayerIntent.CURIOSITY] ?: 0)
        val isCurious = curiosityRate > history.size * 0.25

        // totalInteractions is the retained count, never more than MAX_INTENT_HISTORY, not the
        // number of messages since the player was first seen.
        return PlayerCommunicationPattern(
            dominantIntent = dominantIntent,
            dominantMood = dominantMood,
            isAffectionate = isAffectionate,
            isDemanding = isDemanding,
            isCurious = isCurious,
            totalInteractions = history.size
        )
    }

    /**
     * Default values describe a player with no recorded history; analyzePlayerPattern returns
     * exactly this for unknown or empty histories.
     */
    data class PlayerCommunicationPattern(
        val dominantIntent: PlayerIntent? = null,
        val dominantMood: PlayerMood? = null,
        val isAffectionate: Boolean = false,
        val isDemanding: Boolean = false,
        val isCurious: Boolean = false,
        val totalInteractions: Int = 0
    )

    // ============== RESPONSE GUIDANCE ==============

    /**
     * Get response guidance based on detected intent
     */
    fun getResponseGuidelines(intentResult: IntentResult, nature: String): ResponseGuidelines {
        /**
         * A fresh object is filled in three passes: intent first, then mood, then urgency. Later
         * passes only set flags to true and overwrite energyLevel; they never clear earlier flags
         * or change tone.
         */
        val guidelines = ResponseGuidelines()

        when (intentResult.primaryIntent) {
            PlayerIntent.QUESTION -> {
                guidelines.shouldAnswer = true
                guidelines.tone = Lang.t("informativo", "informative")
                // Lang.tList receives an Italian and an English list of the same length;
                // getSuggestedOpener later draws from whichever list is returned.
                guidelines.suggestedOpeners = Lang.tList(
                    listOf("Hmm, ", "Allora, ", "Vedi, "),
                    listOf("Hmm, ", "Well, ", "You see, ")
                )
            }

            PlayerIntent.COMMAND -> {
                guidelines.shouldAcknowledge = true
                // Nature is compared lowercased, so "Brave" and "BRAVE" both select the determined
                // tone. Natures not listed get the default branch.
                guidelines.tone = when (nature.lowercase()) {
                    "adamant", "brave" -> Lang.t("determinato", "determined")
                    "sassy" -> Lang.t("riluttante", "reluctant")
                    "timid" -> Lang.t("obbediente", "obedient")
                    else -> Lang.t("pronto", "ready")
                }
                guidelines.suggestedOpeners = Lang.tList(
                    listOf("Capito! ", "Ok! ", "Ricevuto! "),
                    listOf("Got it! ", "Ok! ", "Roger! ")
                )
            }

            PlayerIntent.AFFECTION -> {
                guidelines.shouldReciprocate = true
                guidelines.tone = Lang.t("affettuoso", "affectionate")
                guidelines.suggestedOpeners = Lang.tList(
                    listOf("Aww! ", "Anche io ", "*felice* "),
                    listOf("Aww! ", "Me too ", "*happy* ")
                )
                guidelines.addEmotionalResponse = true
            }

            PlayerIntent.FRUSTRATION -> {
                guidelines.shouldComfort = true
                guidelines.tone = Lang.t("comprensivo", "understanding")
                guidelines.suggestedOpeners = Lang.tList(
                    listOf("Capisco... ", "Ehi, ", "Tranquillo, "),
                    listOf("I understand... ", "Hey, ", "Easy now, ")
                )
            }

            PlayerIntent.JOKE -> {
                guidelines.shouldPlayAlong = true
                guidelines.tone = Lang.t("giocoso", "playful")
                guidelines.suggestedOpeners = Lang.tList(
                    listOf("Hehe! ", "Ahaha! ", "Buona questa! "),
                    listOf("Hehe! ", "Ahaha! ", "Good one! ")
                )
            }

            // PRAISE, like the other branches without openers, leaves suggestedOpeners empty, so
            // getSuggestedOpener returns null for it.
            PlayerIntent.PRAISE -> {
                guidelines.shouldBeProud = true
                guidelines.tone = Lang.t("gratificato", "gratified")
                guidelines.addEmotionalResponse = true
            }

            PlayerIntent.CRITICISM -> {
                guidelines.shouldReflect = true
                guidelines.tone = when (nature.lowercase()) {
                    "adamant", "brave" -> Lang.t("determinato a migliorare", "determined to improve")
                    "sassy" -> Lang.t("difensivo", "defensive")
                    "timid" -> Lang.t("dispiaciuto", "sorry")
                    else -> Lang.t("riflessivo", "reflective")
                }
            }

            PlayerIntent.WORRY -> {
                guidelines.shouldReassure = true
                guidelines.tone = Lang.t("rassicurante", "reassuring")
            }

            PlayerIntent.ENCOURAGEMENT -> {
                guidelines.shouldBeMotivated = true
                guidelines.tone = Lang.t("energico", "energetic")
            }

            PlayerIntent.APOLOGY -> {
                guidelines.shouldForgive = true
                guidelines.tone = Lang.t("comprensivo", "understanding")
            }

            PlayerIntent.THANKS -> {
                guidelines.shouldBeHumble = true
                guidelines.tone = Lang.t("contento", "pleased")
            }

            else -> {
                // Intents without their own branch, such as GREETING, FAREWELL, STORY,
                // OBSERVATION, CURIOSITY and EXCITEMENT, get only this tone and no flags.
                guidelines.tone = Lang.t("conversazionale", "conversational")
            }
        }

        // Adjust based on mood
        when (intentResult.detectedMood) {
            // Only these four moods set energyLevel; HAPPY, NEUTRAL, BORED and PLAYFUL keep the
            // 0.6 default. SAD here can set shouldComfort even when the intent branch did not.
            PlayerMood.SAD -> {
                guidelines.shouldComfort = true
                guidelines.energyLevel = 0.4f
            }
            PlayerMood.ANGRY -> {
                guidelines.shouldBeCautious = true
                guidelines.energyLevel = 0.6f
            }
            PlayerMood.EXCITED -> {
                guidelines.energyLevel = 0.9f
                guidelines.shouldMatchEnergy = true
            }
            PlayerMood.WORRIED -> {
                guidelines.shouldReassure = true
                guidelines.energyLevel = 0.5f
            }
            else -> {}
        }

        // Adjust for urgency
        if (intentResult.urgency > 0.7f) {
            // This is the same 0.7 cut used with calculateUrgency's scale. A COMMAND with "!!" and
            // nothing else reaches 0.5 + 0.2 + 0.15 = 0.85 and triggers it.
            guidelines.shouldBeQuick = true
            // Energy rises by 0.2 capped at 1.0: the default 0.6 becomes 0.8, and EXCITED's 0.9
            // becomes 1.0 instead of 1.1.
            guidelines.energyLevel = (guidelines.energyLevel + 0.2f).coerceAtMost(1f)
        }

        return guidelines
    }

    /**
     * Mutable fields let getResponseGuidelines adjust one instance step by step. tone keeps its
     * "neutral" default only if no branch sets it, and every branch there does.
     */
    data class ResponseGuidelines(
        var shouldAnswer: Boolean = false,
        var shouldAcknowledge: Boolean = false,
        var shouldReciprocate: Boolean = false,
        var shouldComfort: Boolean = false,
        var shouldPlayAlong: Boolean = false,
        var shouldBeProud: Boolean = false,
        var shouldReflect: Boolean = false,
        var shouldReassure: Boolean = false,
        var shouldBeMotivated: Boolean = false,
        var shouldForgive: Boolean = false,
        var shouldBeHumble: Boolean = false,
        var shouldBeCautious: Boolean = false,
        var shouldMatchEnergy: Boolean = false,
        var shouldBeQuick: Boolean = false,
        var addEmotionalResponse: Boolean = false,
        var tone: String = "neutral",
        var energyLevel: Float = 0.6f,
        var suggestedOpeners: List<String> = emptyList()
    ) {
        fun getSuggestedOpener(): String? {
            // Even with openers available, this returns one only about 40% of the time and null
            // otherwise. An empty list always gives null.
            return if (suggestedOpeners.isNotEmpty() && Random.nextFloat() < 0.4f) {
                suggestedOpeners.random()
            } else null
        }
    }

    /**
     * Clear old history entries
     */
    fun cleanupOldHistory() {
        // 3600000 ms is one hour; records whose timestamp is older than that are dropped. Nothing
        // in this object calls this method, so the caller decides when pruning happens.
        val oneHourAgo = System.currentTimeMillis() - 3600000

        // Old records are removed from each list first, and the map entries whose lists became
        // empty are dropped afterwards. After that, analyzePlayerPattern returns defaults for
        // those players.
        intentHistory.forEach { (_, history) ->
            history.removeAll { it.timestamp < oneHourAgo }
        }

        // Remove empty histories
        intentHistory.entries.removeIf { it.value.isEmpty() }
    }

    // ============== CONVERSATION TOPIC DETECTION ==============

    /**
     * Common conversation topics that trainers discuss with Pokemon
     */
    enum class ConversationTopic {
        BATTLE,           // Talking about battles, strategy
        FOOD,             // Talking about food, hunger
        ADVENTURE,        // Going places, exploring
        FRIENDSHIP,       // Bonding, friendship moments
        TRAINING,         // Getting stronger, practicing
        REST,             // Sleeping, taking breaks
        WEATHER,          // Weather, environment
        LOCATION,         // Where they are, places
        MEMORIES,         // Past experiences, stories
        FEELINGS,         // Emotions, how they feel
        POKEMON,          // Other Pokemon, species
        EVOLUTION,        // Growing, changing
        MOVES,            // Attacks, abilities
        ITEMS,            // Equipment, items
        GENERAL           // General conversation
    }

    /**
     * primaryTopic is GENERAL when nothing matched. allDetectedTopics follows topicPatterns
     * declaration order, not score order, and is empty in the GENERAL case.
     */
    data class ConversationTopicResult(
        val primaryTopic: ConversationTopic,
        val secondaryTopic: ConversationTopic? = null,
        val confidence: Float,
        val allDetectedTopics: List<ConversationTopic>
    )

    /**
     * Matching works the same way as for intents: lowered substrings, one count per listed entry.
     * Words that appear under several topics, such as "place" under ADVENTURE and LOCATION or
     * "power" under TRAINING, EVOLUTION and MOVES, add to each of those topics.
     */
    private val topicPatterns: Map<ConversationTopic, List<String>> = mapOf(
        ConversationTopic.BATTLE to listOf(
            "battaglia", "combatti", "lotta", "attacca", "nemico", "avversario",
            "vincere", "perdere", "sfida", "potente", "forte", "debole",
            "battle", "fight", "struggle", "attack", "enemy", "opponent",
            "win", "lose", "challenge", "powerful", "strong", "weak"
        ),
        ConversationTopic.FOOD to listOf(
            "fame", "mangia", "cibo", "bacca", "affamato", "gnam",
            "pranzo", "cena", "colazione", "delizioso", "buono", "gustoso",
            "hunger", "eat", "food", "berry", "hungry", "yum",
            "lunch", "dinner", "breakfast", "delicious", "tasty", "yummy"
        ),
        ConversationTopic.ADVENTURE to listOf(
            "avventura", "esplora", "viaggio", "andiamo", "scopri", "mondo",
            "nuovo", "posto", "cammina", "corri", "partenza",
            "adventure", "explore", "journey", "let's go", "discover",
            "world", "new", "place", "walk", "run", "departure"
        ),
        ConversationTopic.FRIENDSHIP to listOf(
            "amico", "amicizia", "insieme", "squadra", "team", "compagno",
            "legame", "fiducia", "affetto", "bene",
            "friend", "friendship", "together", "squad", "team", "companion",
            "bond", "trust", "affection", "care"
        ),
        ConversationTopic.TRAINING to listOf(
            "allena", "training", "forza", "migliora", "pratica", "esercizio",
            "potenza", "abilità", "impara", "tecnica",
            "train", "training", "strength", "improve", "practice", "exercise",
            "power", "skill", "learn", "technique"
        ),
        ConversationTopic.REST to listOf(
            "riposa", "stanco", "dormi", "sonno", "pausa", "relax",
            "tranquillo", "calma", "pace",
            "rest", "tired", "sleep", "sleepy", "break", "relax",
            "quiet", "calm", "peace"
        ),
        ConversationTopic.WEATHER to listOf(
            "piove", "sole", "neve", "vento", "freddo", "caldo",
            "tempo", "meteo", "nuvole", "temporale",
            "rain", "sun", "snow", "wind", "cold", "hot",
            "weather", "clouds", "storm", "thunderstorm"
        ),
        ConversationTopic.LOCATION to listOf(
            "dove", "qui", "posto", "luogo", "città", "foresta",
            "montagna", "mare", "casa", "palestra",
            "where", "here", "place", "location", "city", "forest",
            "mountain", "sea", "home", "gym"
        ),
        ConversationTopic.MEMORIES to listOf(
            "ricordi", "ricorda", "passato", "prima", "quando", "volta",
            "storia", "tempo fa", "una volta",
            "remember", "memory", "past", "before", "when", "time",
            "story", "long ago", "once upon"
        ),
        ConversationTopic.FEELINGS to listOf(
            "senti", "provi", "emozione", "felice", "triste", "paura",
            "contento", "arrabbiato", "ansioso", "eccitato",
            "feel", "feeling", "emotion", "happy", "sad", "fear",
            "glad", "angry", "anxious", "excited"
        ),
        ConversationTopic.POKEMON to listOf(
            "pokemon", "specie", "tipo", "altri", "selvaggio", "raro",
            "leggendario", "shiny", "cattura",
            "species", "type", "others", "wild", "rare", "legendary",
            "catch", "capture"
        ),
        ConversationTopic.EVOLUTION to listOf(
            "evolv", "cresci", "cambia", "trasforma", "nuovo form",
            "livello", "esperienza", "potere",
            "evolv", "grow", "change", "transform", "new form",
            "level", "experience", "power"
        ),
        ConversationTopic.MOVES to listOf(
            "mossa", "attacco", "skill", "abilità", "tecnica", "potere",
            "usa", "impara", "dimentica",
            "move", "attack", "skill", "ability", "technique",
            "power", "use", "learn", "forget"
        ),
        ConversationTopic.ITEMS to listOf(
            "oggetto", "item", "pozione", "pokeball", "strumento",
            "medicina", "cura", "equipaggia",
            "object", "item", "potion", "pokeball", "tool",
            "medicine", "heal", "equip"
        )
    )

    /**
     * Detect the main conversation topic
     */
    fun detectConversationTopic(message: String): ConversationTopicResult {
        val lowerMessage = message.lowercase()
        val topicScores = mutableMapOf<ConversationTopic, Int>()

        for ((topic, keywords) in topicPatterns) {
            // The score counts list entries found in the message, so an entry listed twice counts
            // twice. "training" matches "training" twice and "train" once in the TRAINING list,
            // scoring 3.
            val score = keywords.count { lowerMessage.contains(it) }
            if (score > 0) {
                topicScores[topic] = score
            }
        }

        // The stable sort keeps declaration order on ties, so a 1–1 tie between ADVENTURE and
        // LOCATION yields ADVENTURE as primary and LOCATION as secondary.
        val sortedTopics = topicScores.entries.sortedByDescending { it.value }

        // GENERAL has no keyword list and appears only here as the fallback.
        val primaryTopic = sortedTopics.firstOrNull()?.key ?: ConversationTopic.GENERAL
        val secondaryTopic = sortedTopics.getOrNull(1)?.key

        // Calculate confidence based on number of matching keywords
        val confidence = (sortedTopics.firstOrNull()?.value ?: 0) / 3f

        // Confidence is hits divided by 3 and clamped: 1 hit gives about 0.33, 2 give about 0.67,
        // and 3 or more give 1.0.
        return ConversationTopicResult(
            primaryTopic = primaryTopic,
            secondaryTopic = secondaryTopic,
            confidence = confidence.coerceIn(0f, 1f),
            allDetectedTopics = topicScores.keys.toList()
        )
    }

    // ============== ADVANCED MESSAGE ANALYSIS ==============

    data class MessageAnalysis(
        val intent: IntentResult,
        val topic: ConversationTopicResult,
        val keywords: List<String>,
        val questions: List<String>,
        val sentiment: Float, // -1.0 (negative) to 1.0 (positive)
        val messageLength: Int,
        val hasEmoji: Boolean,
        val isAllCaps: Boolean
    )

    /**
     * Analyze a complete message for comprehensive understanding
     */
    fun analyzeMessage(message: String, playerId: String = ""): MessageAnalysis {
        /**
         * Because detectIntent records history, every analyzeMessage call with a non-blank player
         * id adds one entry to that player's intentHistory.
         */
        val intentResult = detectIntent(message, playerId)
        val topicResult = detectConversationTopic(message)
        val keywords = extractKeywords(message)
        val questions = extractQuestions(message)
        val sentiment = analyzeSentiment(message)

        /**
         * The isAllCaps rule below matches detectMood's: over 3 characters and no lowercase
         * letter. A letter-free message like "!!!!" also counts as all caps.
         */
        return MessageAnalysis(
            intent = intentResult,
            topic = topicResult,
            keywords = keywords,
            questions = questions,
            sentiment = sentiment,
            messageLength = message.length,
            hasEmoji = containsEmoji(message),
            isAllCaps = message.length > 3 && message.all { !it.isLetter() || it.isUpperCase() }
        )
    }

    /**
     * Extract important keywords from message
     */
    private fun extractKeywords(message: String): List<String> {
        // Stop words are compared after lowercasing and removed before the length filter is
        // applied.
        val stopWords = setOf(
            "il", "lo", "la", "i", "gli", "le", "un", "uno", "una", "di", "a", "da", "in", "con",
            "su", "per", "tra", "fra", "e", "o", "ma", "se", "che", "chi", "cui",
            "non", "più", "mi", "ti", "ci", "vi", "si", "ne", "lo", "la", "li", "le",
            "è", "sono", "sei", "siamo", "siete", "ho", "hai", "ha", "cosa", "come",
            "quando", "dove", "perché", "questo", "quello",
            "the", "a", "an", "is", "are", "was", "were", "be", "been", "do", "does",
            "did", "have", "has", "had", "will", "would", "can", "could", "may", "might",
            "shall", "should", "and", "or", "but", "if", "that", "who", "not", "more",
            "me", "you", "we", "they", "him", "her", "it", "us", "what", "how",
            "when", "where", "why", "this", "that", "with", "for", "from", "into", "about",
            "of", "to", "at"
        )

        // Tokens are split on whitespace and the punctuation , ! ? . ; :. Tokens of 2 characters
        // or fewer, including empty ones, are dropped; duplicates keep their first position, and
        // only the first 10 survive. "Let's train at the gym!" gives ["let's", "train", "gym"].
        return message.lowercase()
            .split(Regex("[\\s,!?.;:]+"))
            .filter { it.length > 2 && it !in stopWords }
            .distinct()
            .take(10)
    }

    /**
     * Extract questions from message
     */
    private fun extractQuestions(message: String): List<String> {
        // The first pass keeps whole sentences ending in "?", and the second pass adds phrases
        // that open with a question word, even without a question mark.
        val questions = mutableListOf<String>()

        // Split by sentence endings and check for question marks
        val sentences = message.split(Regex("[.!]"))
        // Segments are split only on '.' and '!', so "Why? How?" stays a single segment ending in
        // "?" and is kept whole.
        sentences.forEach { sentence ->
            if (sentence.trim().endsWith("?")) {
                questions.add(sentence.trim())
            }
        }

        // Also check for question patterns without question marks
        val questionPatterns = listOf(
            "come", "cosa", "quando", "dove", "perché", "chi", "quale", "quanto",
            "how", "what", "when", "where", "why", "who", "which", "how much"
        )

        // This split also cuts at '?', so "Why? How?" later yields "Why" and "How" as separate
        // entries next to the whole segment from the first pass.
        val phrases = message.split(Regex("[.!?]"))
        phrases.forEach { phrase ->
            val lower = phrase.trim().lowercase()
            if (questionPatterns.any { lower.startsWith(it) }) {
                if (!questions.contains(phrase.trim())) {
                    questions.add(phrase.trim())
                }
            }
        }

        // distinct removes exact duplicate strings only; the whole segment and its pieces remain
        // as separate entries.
        return questions.distinct()
    }

    /**
     * Analyze sentiment of the message (-1.0 to 1.0)
     */
    private fun analyzeSentiment(message: String): Float {
        // Sentiment is (positive hits − negative hits) / total hits, with each listed word counted
        // once as a lowered substring.
        val lowerMessage = message.lowercase()

        val positiveWords = listOf(
            "bello", "bravo", "fantastico", "ottimo", "perfetto", "grazie",
            "amore", "felice", "contento", "evviva", "wow", "incredibile",
            "adorabile", "meraviglioso", "eccellente", "magnifico", "stupendo",
            "yay", "sì", "grande", "forte", "super",
            "beautiful", "great", "fantastic", "excellent", "perfect", "thanks",
            "love", "happy", "glad", "hooray", "wow", "incredible", "adorable",
            "wonderful", "magnificent", "amazing", "stunning", "yay", "yes",
            "awesome", "strong", "super"
        )

        val negativeWords = listOf(
            "male", "brutto", "terribile", "orribile", "pessimo", "odio",
            "triste", "arrabbiato", "deluso", "noioso", "stupido", "inutile",
            "schifo", "sbagliato", "fallito", "perso", "paura", "ansioso",
            "no", "basta", "mai", "difficile",
            "bad", "ugly", "terrible", "horrible", "awful", "hate",
            "sad", "angry", "disappointed", "boring", "stupid", "useless",
            "disgusting", "wrong", "failed", "lost", "scared", "anxious",
            "no", "enough", "never", "difficult"
        )

        // For example, "grazie, bello!" has 2 positive and 0 negative hits, giving 1.0. "bravo ma
        // difficile" has 1 of each, giving 0.
        val positiveCount = positiveWords.count { lowerMessage.contains(it) }
        val negativeCount = negativeWords.count { lowerMessage.contains(it) }

        val total = positiveCount + negativeCount
        // A message with no listed words returns exactly 0, which generateContextualResponseHint
        // reads as neither positive nor negative.
        if (total == 0) return 0f

        return ((positiveCount - negativeCount).toFloat() / total).coerceIn(-1f, 1f)
    }

    /**
     * Check if message contains emoji or emoticons
     */
    private fun containsEmoji(message: String): Boolean {
        // This uses the same emoticon list as calculateEmotionalIntensity and is case-sensitive
        // too, so "XD" and ":p" are not detected.
        val emoticons = listOf(":)", ":(", ":D", ";)", "^^", "<3", ":P", "xD", ":O", ":/", ":|", ":*", "T_T", "o.o", "O.O", "-_-", "^_^")
        return emoticons.any { message.contains(it) }
    }

    // ============== CONTEXTUAL RESPONSE SUGGESTIONS ==============

    data class ContextualResponseHint(
        var topicContext: String? = null,
        var shouldRespondToQuestion: Boolean = false,
        var shouldShowAffection: Boolean = false,
        var shouldComfort: Boolean = false,
        var shouldBeEnergetic: Boolean = false,
        var positiveSentiment: Boolean = false,
        var negativeSentiment: Boolean = false,
        var relevantKeywords: List<String> = emptyList(),
        var questionsToAnswer: List<String> = emptyList()
    )

    /**
     * Generate contextual hints for Pokemon response
     */
    fun generateContextualResponseHint(analysis: MessageAnalysis, nature: String): ContextualResponseHint {
        /**
         * Hints are derived only from an existing MessageAnalysis; this method records nothing and
         * does not touch intentHistory.
         */
        val hint = ContextualResponseHint()

        // Topic-based context
        hint.topicContext = when (analysis.topic.primaryTopic) {
            // The strings are passed to Lang.t as an Italian and an English pair. Topics without a
            // branch here, WEATHER, LOCATION, POKEMON, MOVES, ITEMS and GENERAL, leave
            // topicContext null.
            ConversationTopic.BATTLE -> Lang.t("Il trainer sta parlando di battaglie", "The trainer is talking about battles")
            ConversationTopic.FOOD -> Lang.t("Il trainer menziona il cibo", "The trainer mentions food")
            ConversationTopic.ADVENTURE -> Lang.t("Il trainer vuole esplorare", "The trainer wants to explore")
            ConversationTopic.FRIENDSHIP -> Lang.t("Il trainer parla di amicizia", "The trainer talks about friendship")
            ConversationTopic.TRAINING -> Lang.t("Il trainer vuole allenarsi", "The trainer wants to train")
            ConversationTopic.REST -> Lang.t("Il trainer menziona il riposo", "The trainer mentions resting")
            ConversationTopic.FEELINGS -> Lang.t("Il trainer parla di sentimenti", "The trainer talks about feelings")
            ConversationTopic.MEMORIES -> Lang.t("Il trainer ricorda qualcosa", "The trainer is remembering something")
            ConversationTopic.EVOLUTION -> Lang.t("Il trainer parla di evoluzione", "The trainer talks about evolution")
            else -> null
        }

        // Intent-based hints
        hint.shouldRespondToQuestion = analysis.intent.primaryIntent == PlayerIntent.QUESTION
        hint.shouldShowAffection = analysis.intent.primaryIntent == PlayerIntent.AFFECTION
        /**
         * Comfort is suggested either for a FRUSTRATION intent or for a SAD mood, so "Ciao..." can
         * trigger it through the "..." fallback in detectMood.
         */
        hint.shouldComfort = analysis.intent.primaryIntent == PlayerIntent.FRUSTRATION ||
                            analysis.intent.detectedMood == PlayerMood.SAD
        /**
         * Energy is asked for when either the mood or the intent signals excitement; the two are
         * detected separately and need not agree.
         */
        hint.shouldBeEnergetic = analysis.intent.detectedMood == PlayerMood.EXCITED ||
                                 analysis.intent.primaryIntent == PlayerIntent.EXCITEMENT

        // Sentiment
        hint.positiveSentiment = analysis.sentiment > 0.3f
        /**
         * The ±0.3 band counts as neutral. 2 positive and 1 negative hit give 0.33, which is
         * positive; 1 of each gives 0, which is neither.
         */
        hint.negativeSentiment = analysis.sentiment < -0.3f

        // Keywords
        hint.relevantKeywords = analysis.keywords.take(3)

        // Questions
        if (analysis.questions.isNotEmpty()) {
            // Without questions the field keeps its empty default, so callers can test isNotEmpty
            // either way.
            hint.questionsToAnswer = analysis.questions
        }

        /**
         * relevantKeywords holds at most three entries, in the order they first appear in the
         * message, because extractKeywords keeps message order.
         */
        return hint
    }
}
