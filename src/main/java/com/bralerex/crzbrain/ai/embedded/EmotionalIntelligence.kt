/*
 * Detects a trainer's emotion in a chat message by counting keyword hits per emotion, then builds
 * a short in-character reply whose wording depends on that emotion, a nature string and a
 * friendship value. analyzeTrainerEmotion stores the winning TrainerEmotion per trainerId in a
 * concurrent map. getCurrentTrainerEmotion returns that entry until it is more than five minutes
 * old. The result is meant for generateEmpatheticResponse, which returns null on roughly 60
 * percent of calls and otherwise hands off to one private builder per emotion. A second concurrent
 * map keeps up to twenty EmotionalEvent entries per pokemonId; recordEmotionalReaction fills it
 * and reset clears it.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * EMOTIONAL INTELLIGENCE ENGINE
 * Sistema che fa reagire i Pokemon alle emozioni del trainer
 */
object EmotionalIntelligence {
    
    // ==================== EMOTION STATE ====================
    
    data class TrainerEmotion(
        val emotion: String,
        val intensity: Float,      // 0-1
        val detectedFrom: String,  // messaggio da cui e' stata rilevata
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * One entry in a per-pokemonId history, built by recordEmotionalReaction. It holds the emotion
     * string exactly as the caller passed it, with no check against the pattern keys, and the
     * reply text that went with it. The timestamp is taken when the event is constructed, and
     * events are appended, so each history list runs from oldest to newest.
     */
    data class EmotionalEvent(
        val emotion: String,
        val pokemonReaction: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    // Ultimo stato emotivo rilevato per ogni trainer
    private val trainerEmotionalState = ConcurrentHashMap<String, TrainerEmotion>()
    
    // Storia emotiva per ogni Pokemon (ultimi 20 eventi)
    private val emotionalHistory = ConcurrentHashMap<String, MutableList<EmotionalEvent>>()
    
    // ==================== EMOTION DETECTION ====================
    
    /**
     * Analizza il messaggio per rilevare emozioni del trainer
     */
    fun analyzeTrainerEmotion(
        trainerId: String,
        message: String
    ): TrainerEmotion? {
        /**
         * Every pattern is written in lowercase, so lowering the message makes matching
         * case-insensitive. Kotlin's lowercase() uses the invariant locale, so the result does not
         * depend on the device language.
         */
        // The leading space lets a pattern that starts with a space also match at the very start.
        val lowerMessage = " " + message.lowercase()
        
        /**
         * Stays null when no pattern of any emotion occurs in the message. That null sends the
         * method down the fallback branch, so the stored state for the trainer is left as it was
         * rather than cleared or overwritten.
         */
        var detectedEmotion: String? = null
        /**
         * Because this starts at zero, an emotion needs at least one hit to be chosen. After the
         * loop it holds the highest hit count seen, which is the only input to the intensity
         * computed below.
         */
        var maxMatch = 0
        
        // Cerca match con pattern emotivi
        for ((emotion, patterns) in EMOTION_PATTERNS) {
            // Matching is by plain substring, not whole words. Each pattern counts at most once,
            // however often it appears in the message. A pattern listed twice under one emotion
            // counts twice. Short patterns also match inside longer words. Example: "Grazie! Sei
            // fantastico" scores 1 for happy ("fantastico") and 1 for grateful, so happy wins the tie.
            val matches = patterns.count { pattern -> lowerMessage.contains(pattern) }
            // The strict comparison lets a later emotion take over only with more hits, so on a
            // tie the earlier key in EMOTION_PATTERNS keeps the slot. mapOf iterates in insertion
            // order: happy, sad, angry, stressed, excited, loving, tired, bored, curious, proud,
            // grateful, nostalgic. Example: "sono stanco" hits "stanco" once under sad and once
            // under tired, and sad is kept because it comes first.
            if (matches > maxMatch) {
                // After the loop, this is the hit count of the winning emotion, not a total across
                // emotions. A message that hits three different emotions once each still ends with
                // 1 here.
                maxMatch = matches
                // Set in the same iteration as maxMatch, so the key and the count always describe
                // the same emotion. A later emotion with an equal count leaves both untouched.
                detectedEmotion = emotion
            }
        }
        
        /**
         * maxMatch is 0 exactly when detectedEmotion is null, so the two conditions describe the
         * same case. When nothing matches, the stored state is returned while it is under five
         * minutes old, as getCurrentTrainerEmotion applies.
         */
        return if (detectedEmotion != null && maxMatch > 0) {
            // Hit count divided by three, then clamped into 0.3 to 1.0. This branch runs only with
            // at least one hit, so one hit gives about 0.33, two give about 0.67, and three or
            // more give 1.0. Example: the message "wow" hits happy once but excited twice, because
            // "wow" is listed twice under excited, so the result is excited with about 0.67.
            val intensity = (maxMatch.toFloat() / 3).coerceIn(0.3f, 1.0f)
            // detectedFrom keeps the message as the caller wrote it, without the added leading
            // space or the lowercasing. The timestamp defaults to the current time here, and
            // getCurrentTrainerEmotion measures the five-minute lifetime from that moment.
            val emotion = TrainerEmotion(
                emotion = detectedEmotion,
                intensity = intensity,
                detectedFrom = message
            )
            // Replaces whatever was stored for this trainerId without looking at its age or
            // intensity. The newest detected emotion therefore wins over an older, stronger one
            // and restarts the expiry clock.
            trainerEmotionalState[trainerId] = emotion
            // The caller gets the same instance that was just stored. Later calls to
            // getCurrentTrainerEmotion keep returning this object until it expires or a new
            // detection replaces it.
            emotion
        } else {
            // Mantieni l'ultimo stato emotivo se esiste e non e' scaduto
            getCurrentTrainerEmotion(trainerId)
        }
    }
    
    // ==================== EMPATHETIC REACTIONS ====================
    
    /**
     * Genera una reazione empatica alle emozioni del trainer
     */
    fun generateEmpatheticResponse(
        pokemonName: String,
        nature: String,
        trainerEmotion: TrainerEmotion?,
        trainerName: String,
        friendship: Int
    ): String? {
        // A null emotion arrives when analyzeTrainerEmotion found no pattern and no unexpired
        // state existed. It yields no reply, and because this check comes first, no random number
        // is drawn in that case.
        if (trainerEmotion == null) return null
        
        // Reagisce solo nel 40% dei casi
        if (Random.nextFloat() > 0.4) return null
        
        // A friendship of 150 or more counts as affectionate; 149 does not. In generateSadResponse
        // this flag decides, for the gentle and brave natures, between a random line from a longer
        // list and one fixed line. The loving branch gets the raw friendship value instead and
        // applies its own threshold of 200.
        val canShowAffection = friendship >= 150
        
        // Dispatches on the emotion string to one builder per key of EMOTION_PATTERNS. The twelve
        // branches match the twelve keys, and any other string, such as one in a TrainerEmotion
        // built by other code, gives null. Every builder returns non-null text, so once past the
        // random gate a known emotion always yields a reply.
        return when (trainerEmotion.emotion) {
            "happy" -> generateHappyResponse(nature, trainerName, canShowAffection)
            "sad" -> generateSadResponse(nature, trainerName, canShowAffection, trainerEmotion.intensity)
            "angry" -> generateAngryResponse(nature, trainerName, canShowAffection)
            "stressed" -> generateStressedResponse(nature, trainerName, canShowAffection)
            "excited" -> generateExcitedResponse(nature, trainerName)
            "loving" -> generateLovingResponse(nature, trainerName, friendship)
            "tired" -> generateTiredResponse(nature, trainerName, canShowAffection)
            "bored" -> generateBoredResponse(nature, trainerName)
            "curious" -> generateCuriousResponse(nature, trainerName)
            "proud" -> generateProudResponse(nature, trainerName, canShowAffection)
            "grateful" -> generateGratefulResponse(nature, trainerName)
            "nostalgic" -> generateNostalgicResponse(nature, trainerName, canShowAffection)
            else -> null
        }
    }
    
    // ==================== HAPPY RESPONSES ====================
    
    private fun generateHappyResponse(nature: String, trainerName: String, canShowAffection: Boolean): String {
        // Natures are compared after lowercasing, so "Jolly" and "JOLLY" take the same branch.
        // Lonely, calm and jolly each pass an Italian and an English list to Lang.tList and take a
        // random element of the list it returns. Any other nature gets one fixed line through
        // Lang.t, and only the calm lines insert trainerName.
        return when (nature.lowercase()) {
            "lonely" -> Lang.tList(
                listOf(
                    "Quando sei felice... mi sento meno solo.",
                    "Il tuo sorriso... e' tutto per me.",
                    "*occhi lucidi di gioia* Grazie per essere felice."
                ),
                listOf(
                    "When you're happy... I feel less alone.",
                    "Your smile... means everything to me.",
                    "*eyes glistening with joy* Thank you for being happy."
                )
            ).random()
            "calm" -> Lang.tList(
                listOf(
                    "*sorriso sereno* La tua gioia mi scalda il cuore.",
                    "E' bello vederti felice, $trainerName.",
                    "Momenti come questi... sono preziosi."
                ),
                listOf(
                    "*serene smile* Your joy warms my heart.",
                    "It's nice to see you happy, $trainerName.",
                    "Moments like these... are precious."
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "SEI FELICE! ANCH'IO! EVVIVAAAA!",
                    "*salta di gioia* La felicita' e' contagiosa!",
                    "YAY YAY YAY! Adoro quando sei cosi'!"
                ),
                listOf(
                    "YOU'RE HAPPY! ME TOO! HOORAYYY!",
                    "*jumps for joy* Happiness is contagious!",
                    "YAY YAY YAY! I love it when you're like this!"
                )
            ).random()
            else -> Lang.t("*sorride vedendoti felice*", "*smiles seeing you happy*")
        }
    }
    
    // ==================== SAD RESPONSES ====================
    
    private fun generateSadResponse(
        nature: String, 
        trainerName: String, 
        isCloseBond: Boolean,
        intensity: Float
    ): String {
        // Gentle and brave depend on isCloseBond, which receives canShowAffection from
        // generateEmpatheticResponse. Example: with friendship 150 a gentle nature draws from four
        // lines, while with 149 it gets one fixed worried question. Lonely, calm, jolly and timid
        // pick from three lines whatever the friendship, and unlisted natures fall back to a fixed
        // worried look.
        return when (nature.lowercase()) {
            "gentle" -> if (isCloseBond) Lang.tList(
                listOf(
                    "$trainerName... *si avvicina dolcemente* Sono qui per te.",
                    "Non mi piace vederti cosi'... Posso fare qualcosa?",
                    "*ti guarda con occhi tristi* Qualunque cosa sia, la affronteremo insieme.",
                    "Ehi... *ti tocca delicatamente* Va tutto bene. Sono qui."
                ),
                listOf(
                    "$trainerName... *gently approaches* I'm here for you.",
                    "I don't like seeing you like this... Can I do something?",
                    "*looks at you with sad eyes* Whatever it is, we'll face it together.",
                    "Hey... *gently touches you* It's okay. I'm here."
                )
            ).random() else Lang.t("*ti guarda preoccupato* Stai bene?", "*looks at you worried* Are you okay?")
            "lonely" -> Lang.tList(
                listOf(
                    "$trainerName... conosco bene la tristezza. Non sei solo.",
                    "*si stringe a te* Almeno... almeno siamo tristi insieme.",
                    "Quando tu sei triste... anch'io lo sono. Siamo connessi."
                ),
                listOf(
                    "$trainerName... I know sadness well. You're not alone.",
                    "*snuggles close* At least... at least we're sad together.",
                    "When you're sad... I am too. We're connected."
                )
            ).random()
            "calm" -> Lang.tList(
                listOf(
                    "Capisco che qualcosa ti turba. Vuoi parlarne?",
                    "La tristezza passa, come le nuvole. Io resto.",
                    "Respira. Sono qui. Non c'e' fretta."
                ),
                listOf(
                    "I understand something's troubling you. Want to talk about it?",
                    "Sadness passes, like clouds. I'll stay.",
                    "Breathe. I'm here. No rush."
                )
            ).random()
            "brave" -> if (isCloseBond) Lang.tList(
                listOf(
                    "$trainerName. Qualunque nemico ti affligga, lo affronteremo.",
                    "Un guerriero conosce la tristezza. Ma si rialza sempre.",
                    "Sono al tuo fianco. Sempre. Qualunque cosa accada."
                ),
                listOf(
                    "$trainerName. Whatever enemy troubles you, we'll face it.",
                    "A warrior knows sadness. But always stands back up.",
                    "I'm by your side. Always. Whatever happens."
                )
            ).random() else Lang.t(
                "La tristezza e' temporanea. La forza e' eterna.",
                "Sadness is temporary. Strength is eternal."
            )
            "jolly" -> Lang.tList(
                listOf(
                    "Ehi ehi! Non essere triste! Guarda, faccio una faccia buffa! *faccia strana*",
                    "Nooo! Tristezza via via! *salta intorno* Dai, sorridi!",
                    "Quando sono triste, corro in cerchio! Vuoi provare?!"
                ),
                listOf(
                    "Hey hey! Don't be sad! Look, I'm making a funny face! *weird face*",
                    "Nooo! Sadness go away! *jumps around* Come on, smile!",
                    "When I'm sad, I run in circles! Wanna try?!"
                )
            ).random()
            "timid" -> Lang.tList(
                listOf(
                    "*si avvicina piano* $trainerName... s-stai bene...?",
                    "*ti guarda preoccupato* N-non mi piace vederti cosi'...",
                    "*si siede vicino* S-sono qui... se vuoi..."
                ),
                listOf(
                    "*slowly approaches* $trainerName... a-are you okay...?",
                    "*looks at you worried* I-I don't like seeing you like this...",
                    "*sits nearby* I-I'm here... if you want..."
                )
            ).random()
            else -> Lang.t("*ti guarda preoccupato*", "*looks at you worried*")
        }
    }
    
    // ==================== ANGRY RESPONSES ====================
    
    private fun generateAngryResponse(nature: String, trainerName: String, canShowAffection: Boolean): String {
        // Calm, brave, sassy and timid each pick randomly from three lines, and only calm's lines
        // mention trainerName. Any other nature, including gentle and lonely, gets the fixed
        // silent, concerned reaction, so a gentle nature has no special reply to anger.
        return when (nature.lowercase()) {
            "calm" -> Lang.tList(
                listOf(
                    "Respira, $trainerName. La rabbia offusca il giudizio.",
                    "Capisco la frustrazione. Prendiamoci un momento.",
                    "*voce tranquilla* Cosa posso fare per aiutarti?"
                ),
                listOf(
                    "Breathe, $trainerName. Anger clouds judgment.",
                    "I understand the frustration. Let's take a moment.",
                    "*calm voice* What can I do to help?"
                )
            ).random()
            "brave" -> Lang.tList(
                listOf(
                    "Chi ti ha fatto arrabbiare?! Dimmi chi devo affrontare!",
                    "La tua rabbia e' giustificata! Canalizziamola!",
                    "Se qualcuno ti ha fatto del male, pagheranno!"
                ),
                listOf(
                    "Who made you angry?! Tell me who I need to face!",
                    "Your anger is justified! Let's channel it!",
                    "If someone hurt you, they'll pay!"
                )
            ).random()
            "sassy" -> Lang.tList(
                listOf(
                    "Oh oh, qualcuno e' arrabbiato! Cosa e' successo?",
                    "Wow, che energia! Usala in battaglia!",
                    "Mmh, non sei carino quando sei arrabbiato, sai?"
                ),
                listOf(
                    "Uh oh, someone's angry! What happened?",
                    "Wow, what energy! Use it in battle!",
                    "Mmh, you're not cute when you're angry, you know?"
                )
            ).random()
            "timid" -> Lang.tList(
                listOf(
                    "*si ritrae un po'* S-sei arrabbiato con me...?",
                    "*orecchie abbassate* M-mi spaventa quando sei cosi'...",
                    "P-per favore... calmati..."
                ),
                listOf(
                    "*shrinks back a little* A-are you angry at me...?",
                    "*ears lowered* I-it scares me when you're like this...",
                    "P-please... calm down..."
                )
            ).random()
            else -> Lang.t("*ti osserva in silenzio, preoccupato*", "*watches you in silence, concerned*")
        }
    }
    
    // ==================== STRESSED RESPONSES ====================
    
    private fun generateStressedResponse(nature: String, trainerName: String, canShowAffection: Boolean): String {
        // Gentle, calm and jolly each have three lines to pick from, and trainerName appears in
        // only one calm line. Every other nature, brave and timid included, returns the same fixed
        // remark about having a lot on one's mind.
        return when (nature.lowercase()) {
            "gentle" -> Lang.tList(
                listOf(
                    "*voce dolce* Non devi affrontare tutto da solo...",
                    "Sono qui per alleggerire il tuo peso.",
                    "*ti guarda con affetto* Prenditi cura di te."
                ),
                listOf(
                    "*soft voice* You don't have to face everything alone...",
                    "I'm here to lighten your burden.",
                    "*looks at you with affection* Take care of yourself."
                )
            ).random()
            "calm" -> Lang.tList(
                listOf(
                    "Sento la tua tensione. Facciamo una pausa.",
                    "Lo stress e' come veleno. Lascialo andare.",
                    "Un respiro alla volta, $trainerName. Uno alla volta."
                ),
                listOf(
                    "I sense your tension. Let's take a break.",
                    "Stress is like poison. Let it go.",
                    "One breath at a time, $trainerName. One at a time."
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "Stress? Cosa stress? GIOCHIAMO!",
                    "Ehi! Sai cosa aiuta? Correre! Andiamo!",
                    "Troppi pensieri! Liberali! YAAAY!"
                ),
                listOf(
                    "Stress? What stress? LET'S PLAY!",
                    "Hey! You know what helps? Running! Let's go!",
                    "Too many thoughts! Set them free! YAAAY!"
                )
            ).random()
            else -> Lang.t("Sembra che tu abbia molto per la testa...", "Seems like you have a lot on your mind...")
        }
    }
    
    // ==================== EXCITED RESPONSES ====================
    
    private fun generateExcitedResponse(nature: String, trainerName: String): String {
        // Calm, brave and jolly each pick from three lines, from a quiet smile for calm to
        // shouting for jolly. Every other nature shares one fixed line through Lang.t about being
        // caught up in the enthusiasm.
        return when (nature.lowercase()) {
            "calm" -> Lang.tList(
                listOf(
                    "*sorriso* La tua energia e' contagiosa.",
                    "Vedo che sei entusiasta. E' bello vederti cosi'.",
                    "Cosa ti rende cosi' felice?"
                ),
                listOf(
                    "*smile* Your energy is contagious.",
                    "I see you're enthusiastic. It's nice to see you like this.",
                    "What makes you so happy?"
                )
            ).random()
            "brave" -> Lang.tList(
                listOf(
                    "Questa energia! Usiamola! Andiamo!",
                    "Sento il fuoco nel tuo cuore! Combattiamo!",
                    "SI'! Questa e' lo spirito giusto!"
                ),
                listOf(
                    "This energy! Let's use it! Let's go!",
                    "I feel the fire in your heart! Let's fight!",
                    "YES! That's the right spirit!"
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "SIIII! ANCH'IO SONO ECCITATISSIMO!",
                    "COSA?! COSA SUCCEDE?! DIMMI DIMMI!",
                    "*corre in cerchio* EVVIVA EVVIVA EVVIVA!"
                ),
                listOf(
                    "YESSS! I'M SO EXCITED TOO!",
                    "WHAT?! WHAT'S HAPPENING?! TELL ME TELL ME!",
                    "*runs in circles* HOORAY HOORAY HOORAY!"
                )
            ).random()
            else -> Lang.t(
                "*contagiato dall'entusiasmo* Cosa succede?!",
                "*caught up in the enthusiasm* What's going on?!"
            )
        }
    }
    
    // ==================== LOVING RESPONSES ====================
    
    private fun generateLovingResponse(nature: String, trainerName: String, friendship: Int): String {
        // A second, higher threshold: a friendship of 200 or more counts as deep love. Example:
        // friendship 180 passes the 150 check in generateEmpatheticResponse but not this one, so a
        // brave nature answers with the respect line rather than the love list.
        val deepLove = friendship >= 200
        
        // Lonely is the only branch here that ignores deepLove and picks from its three lines at
        // any friendship. Brave, jolly, sassy and timid choose between a random three-line list
        // and a fixed line based on deepLove. The else branch makes the same split between two
        // fixed lines, so an unknown nature also changes its reply at 200.
        return when (nature.lowercase()) {
            "lonely" -> Lang.tList(
                listOf(
                    "*piange di gioia* Nessuno... nessuno mi ha mai amato cosi'...",
                    "Q-queste parole... colmano il vuoto nel mio cuore...",
                    "Non lasciarmi mai... per favore... mai..."
                ),
                listOf(
                    "*cries with joy* Nobody... nobody ever loved me like this...",
                    "Th-those words... fill the void in my heart...",
                    "Never leave me... please... never..."
                )
            ).random()
            "brave" -> if (deepLove) Lang.tList(
                listOf(
                    "Il mio cuore e' tuo, $trainerName. Per sempre.",
                    "Darei la vita per te. Senza esitazione.",
                    "L'amore e' la forza piu' grande. Il nostro e' infinito."
                ),
                listOf(
                    "My heart is yours, $trainerName. Forever.",
                    "I'd give my life for you. Without hesitation.",
                    "Love is the greatest strength. Ours is infinite."
                )
            ).random() else Lang.t(
                "Ti rispetto profondamente, $trainerName.",
                "I deeply respect you, $trainerName."
            )
            "jolly" -> if (deepLove) Lang.tList(
                listOf(
                    "TI VOGLIO BENISSIMO $trainerName! SEI IL MIGLIORE!",
                    "*abbraccio energico* Amore amore amore!",
                    "Il mio cuore fa BOOM BOOM quando sei felice!"
                ),
                listOf(
                    "I LOVE YOU SO MUCH $trainerName! YOU'RE THE BEST!",
                    "*energetic hug* Love love love!",
                    "My heart goes BOOM BOOM when you're happy!"
                )
            ).random() else Lang.t("Anche io ti voglio bene! Tantissimo!", "I love you too! So much!")
            "sassy" -> if (deepLove) Lang.tList(
                listOf(
                    "Tsk... *arrossisce* ...anch'io. Okay?! Contento?!",
                    "Non lo dico spesso ma... sei importante. Molto.",
                    "Hmph! ...ti voglio bene anch'io, stupido."
                ),
                listOf(
                    "Tsk... *blushes* ...me too. Okay?! Happy now?!",
                    "I don't say this often but... you're important. Very.",
                    "Hmph! ...I love you too, dummy."
                )
            ).random() else Lang.t("Oh, che dolce. *nasconde un sorriso*", "Oh, how sweet. *hides a smile*")
            "timid" -> if (deepLove) Lang.tList(
                listOf(
                    "*arrossisce intensamente* A-anch'io... ti voglio tanto bene...",
                    "*nasconde la faccia* Q-queste parole... significano tutto...",
                    "*lacrime di gioia* N-nessuno mi aveva mai detto cosi'..."
                ),
                listOf(
                    "*blushes intensely* I-I... love you so much too...",
                    "*hides face* Th-those words... mean everything...",
                    "*tears of joy* N-nobody ever said that to me before..."
                )
            ).random() else Lang.t("*arrossisce* G-grazie...", "*blushes* Th-thank you...")
            else -> if (deepLove) Lang.t(
                "*occhi lucidi* Anch'io ti amo, $trainerName.",
                "*glistening eyes* I love you too, $trainerName."
            ) else Lang.t("*sorriso* Grazie...", "*smile* Thank you...")
        }
    }
    
    // ==================== TIRED RESPONSES ====================
    
    private fun generateTiredResponse(nature: String, trainerName: String, canShowAffection: Boolean): String {
        // Gentle, brave and jolly each pick from three lines, and only gentle mentions
        // trainerName. Other natures, calm among them, get the fixed yawn suggesting a rest.
        return when (nature.lowercase()) {
            "gentle" -> Lang.tList(
                listOf(
                    "Riposati, $trainerName. Faro' io la guardia.",
                    "*voce dolce* Hai fatto abbastanza per oggi.",
                    "Dormi. Saro' qui quando ti sveglierai."
                ),
                listOf(
                    "Rest, $trainerName. I'll keep watch.",
                    "*soft voice* You've done enough for today.",
                    "Sleep. I'll be here when you wake up."
                )
            ).random()
            "brave" -> Lang.tList(
                listOf(
                    "Anche i guerrieri riposano. Non e' debolezza.",
                    "Riposa ora. Domani combatteremo ancora.",
                    "Faro' la guardia mentre dormi. Nessuno ti tocchera'."
                ),
                listOf(
                    "Even warriors rest. It's not weakness.",
                    "Rest now. Tomorrow we fight again.",
                    "I'll stand guard while you sleep. No one will touch you."
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "Stanco? Anch'io un po'... *sbadiglio* ...okay, molto!",
                    "Pisolino insieme?! Mi piace l'idea!",
                    "Zzz... ops, mi stavo gia' addormentando!"
                ),
                listOf(
                    "Tired? Me too a little... *yawn* ...okay, a lot!",
                    "Nap together?! I like the idea!",
                    "Zzz... oops, I was already falling asleep!"
                )
            ).random()
            else -> Lang.t("*sbadigli* Forse dovremmo riposare...", "*yawns* Maybe we should rest...")
        }
    }
    
    // ==================== BORED RESPONSES ====================
    
    private fun generateBoredResponse(nature: String, trainerName: String): String {
        // Calm, jolly and sassy each have three lines, ranging from accepting the quiet to pushing
        // for action. Every other nature returns the fixed offer to find something to do together.
        return when (nature.lowercase()) {
            "calm" -> Lang.tList(
                listOf(
                    "A volte la calma e' necessaria.",
                    "La noia e' l'anticamera della creativita'.",
                    "Godiamoci questo momento di pace."
                ),
                listOf(
                    "Sometimes calm is necessary.",
                    "Boredom is the gateway to creativity.",
                    "Let's enjoy this moment of peace."
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "Annoiato?! IMPOSSIBILE! Giochiamo!",
                    "Noia? Non conosco questa parola! Facciamo qualcosa!",
                    "Ehi! Ho un'idea! Corriamo da qualche parte!"
                ),
                listOf(
                    "Bored?! IMPOSSIBLE! Let's play!",
                    "Boredom? I don't know that word! Let's do something!",
                    "Hey! I have an idea! Let's run somewhere!"
                )
            ).random()
            "sassy" -> Lang.tList(
                listOf(
                    "Anche a me manca un po' di azione, a dire il vero.",
                    "Mmh, potremmo trovare qualcosa di interessante...",
                    "Beh, se ti annoi con me, e' un problema TUO!"
                ),
                listOf(
                    "I could use some action too, to be honest.",
                    "Mmh, we could find something interesting...",
                    "Well, if you're bored with me, that's YOUR problem!"
                )
            ).random()
            else -> Lang.t("Troviamo qualcosa da fare insieme?", "Shall we find something to do together?")
        }
    }
    
    // ==================== CURIOUS RESPONSES ====================
    
    private fun generateCuriousResponse(nature: String, trainerName: String): String {
        // Comma-separated conditions let two natures share one branch: calm and serious share a
        // list, as do jolly and naive, while sassy and timid have their own. Example: nature
        // "Naive" lowercases to "naive" and draws from the same list as jolly. Any other nature
        // gets the fixed line about discovering together.
        return when (nature.lowercase()) {
            "calm", "serious" -> Lang.tList(
                listOf(
                    "La curiosità è il primo passo verso la saggezza.",
                    "Esploriamo questa domanda insieme.",
                    "Una mente curiosa è una mente viva. Mi piace."
                ),
                listOf(
                    "Curiosity is the first step toward wisdom.",
                    "Let's explore this question together.",
                    "A curious mind is a living mind. I like it."
                )
            ).random()
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Oh! Anch'io voglio sapere! Dimmi dimmi!",
                    "Che bello! Anche a me piace scoprire cose nuove!",
                    "CURIOSITÀ! La mia cosa preferita! Cosa stiamo imparando?"
                ),
                listOf(
                    "Oh! I wanna know too! Tell me tell me!",
                    "How cool! I love discovering new things too!",
                    "CURIOSITY! My favorite thing! What are we learning?"
                )
            ).random()
            "sassy" -> Lang.tList(
                listOf(
                    "Oh, vuoi sapere qualcosa? Forse io già lo so!",
                    "Curiosità? Mmh, dipende di cosa parliamo...",
                    "Interessante... anche a me piacciono i misteri."
                ),
                listOf(
                    "Oh, you want to know something? Maybe I already know!",
                    "Curious? Mmh, depends on what we're talking about...",
                    "Interesting... I like mysteries too."
                )
            ).random()
            "timid" -> Lang.tList(
                listOf(
                    "A-anche io sono curioso... ma a volte mi spaventa non sapere...",
                    "Scopriamo insieme? È meno spaventoso così...",
                    "L-le cose nuove mi incuriosiscono... e mi preoccupano un po'..."
                ),
                listOf(
                    "I-I'm curious too... but sometimes not knowing scares me...",
                    "Shall we find out together? It's less scary that way...",
                    "N-new things make me curious... and a little worried..."
                )
            ).random()
            else -> Lang.t(
                "La curiosità ci porta avanti! Scopriamo insieme!",
                "Curiosity drives us forward! Let's discover together!"
            )
        }
    }
    
    // ==================== PROUD RESPONSES ====================
    
    private fun generateProudResponse(nature: String, trainerName: String, canShowAffection: Boolean): String {
        // Gentle, calm, brave, jolly, sassy and timid each pick from three lines, several of which
        // insert trainerName. The fallback for other natures is one fixed line that also includes
        // trainerName.
        return when (nature.lowercase()) {
            "gentle" -> Lang.tList(
                listOf(
                    "Sono così felice per te, $trainerName. Te lo meriti.",
                    "Il tuo successo scalda il mio cuore.",
                    "*sorriso dolce* Hai fatto qualcosa di meraviglioso."
                ),
                listOf(
                    "I'm so happy for you, $trainerName. You deserve it.",
                    "Your success warms my heart.",
                    "*sweet smile* You did something wonderful."
                )
            ).random()
            "calm" -> Lang.tList(
                listOf(
                    "*sorriso sereno* Meriti questo momento di orgoglio.",
                    "Il duro lavoro porta frutti. Ben fatto, $trainerName.",
                    "Questo successo riflette chi sei veramente."
                ),
                listOf(
                    "*serene smile* You deserve this moment of pride.",
                    "Hard work bears fruit. Well done, $trainerName.",
                    "This success reflects who you truly are."
                )
            ).random()
            "brave" -> Lang.tList(
                listOf(
                    "È giusto essere fiero! Hai guadagnato questo momento.",
                    "La tua determinazione paga. Sono orgoglioso di te, $trainerName.",
                    "Questo è lo spirito di un vero campione!"
                ),
                listOf(
                    "You should be proud! You earned this moment.",
                    "Your determination pays off. I'm proud of you, $trainerName.",
                    "That's the spirit of a true champion!"
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "HAI FATTO QUALCOSA DI GRANDE?! EVVIVA! Sono fiero di te!",
                    "WOW! Complimenti! Sei il migliore, $trainerName!",
                    "*salta di gioia* BRAVO BRAVO BRAVO!"
                ),
                listOf(
                    "YOU DID SOMETHING GREAT?! HOORAY! I'm so proud of you!",
                    "WOW! Congrats! You're the best, $trainerName!",
                    "*jumps for joy* BRAVO BRAVO BRAVO!"
                )
            ).random()
            "sassy" -> Lang.tList(
                listOf(
                    "Beh, OVVIAMENTE sei stato bravo! Hai imparato da me!",
                    "Era ora che qualcuno riconoscesse il tuo talento! ...E il mio, di riflesso.",
                    "Hmph! Eri bravo anche prima, ma ora ancora di più!"
                ),
                listOf(
                    "Well, OBVIOUSLY you did great! You learned from me!",
                    "It's about time someone recognized your talent! ...And mine, by extension.",
                    "Hmph! You were good before, but now even more so!"
                )
            ).random()
            "timid" -> Lang.tList(
                listOf(
                    "S-sei stato bravissimo! I-io lo sapevo che ce l'avresti fatta!",
                    "*occhi lucidi* Sono così fiero di te, $trainerName...",
                    "Q-questo momento lo ricorderò sempre..."
                ),
                listOf(
                    "Y-you did amazing! I-I knew you could do it!",
                    "*teary eyes* I'm so proud of you, $trainerName...",
                    "I-I'll always remember this moment..."
                )
            ).random()
            else -> Lang.t("Sono orgoglioso di te, $trainerName!", "I'm proud of you, $trainerName!")
        }
    }
    
    // ==================== GRATEFUL RESPONSES ====================
    
    private fun generateGratefulResponse(nature: String, trainerName: String): String {
        // Lonely, calm, brave, jolly, sassy and timid each pick from three lines, and brave is the
        // only one whose lines include trainerName. Other natures get the fixed reply that helping
        // is what friends do.
        return when (nature.lowercase()) {
            "lonely" -> Lang.tList(
                listOf(
                    "*occhi lucidi* Tu... tu mi stai ringraziando? Io?",
                    "Nessuno... nessuno mi aveva mai ringraziato così...",
                    "Q-queste parole significano tutto per me..."
                ),
                listOf(
                    "*teary eyes* You... you're thanking me? Me?",
                    "Nobody... nobody ever thanked me like that...",
                    "Th-those words mean everything to me..."
                )
            ).random()
            "calm" -> Lang.tList(
                listOf(
                    "*sorriso pacato* Non devi ringraziarmi. Siamo una squadra.",
                    "La gratitudine è un dono. Ma non era necessaria.",
                    "Aiutarti è naturale come respirare."
                ),
                listOf(
                    "*calm smile* You don't need to thank me. We're a team.",
                    "Gratitude is a gift. But it wasn't necessary.",
                    "Helping you is as natural as breathing."
                )
            ).random()
            "brave" -> Lang.tList(
                listOf(
                    "È il mio dovere proteggerti e aiutarti! Non serve ringraziarmi!",
                    "Per te farei questo e molto altro, $trainerName.",
                    "Siamo compagni. Aiutarsi è quello che facciamo."
                ),
                listOf(
                    "It's my duty to protect and help you! No need to thank me!",
                    "I'd do this and so much more for you, $trainerName.",
                    "We're partners. Helping each other is what we do."
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "Di niente! Siamo amici! Gli amici si aiutano!",
                    "Ma figurati! È stato un piacere!",
                    "YAY! Sono contento di averti aiutato!"
                ),
                listOf(
                    "No problem! We're friends! Friends help each other!",
                    "Don't mention it! It was my pleasure!",
                    "YAY! I'm glad I could help!"
                )
            ).random()
            "sassy" -> Lang.tList(
                listOf(
                    "Beh, SÌ, sono stato fantastico, grazie per averlo notato!",
                    "Era ora che qualcuno apprezzasse il mio talento!",
                    "Hmph! ...Di niente. *si gira per nascondere un sorriso*"
                ),
                listOf(
                    "Well, YES, I was fantastic, thanks for noticing!",
                    "It's about time someone appreciated my talent!",
                    "Hmph! ...You're welcome. *turns to hide a smile*"
                )
            ).random()
            "timid" -> Lang.tList(
                listOf(
                    "*arrossisce* I-io? Ti ho aiutato? D-davvero?",
                    "G-grazie a te per... per fidarti di me...",
                    "*sorpreso* N-non pensavo di essere stato utile..."
                ),
                listOf(
                    "*blushes* M-me? I helped you? R-really?",
                    "Th-thank YOU for... for trusting me...",
                    "*surprised* I-I didn't think I was being helpful..."
                )
            ).random()
            else -> Lang.t("Prego! È quello che fanno gli amici!", "You're welcome! That's what friends do!")
        }
    }
    
    // ==================== NOSTALGIC RESPONSES ====================
    
    private fun generateNostalgicResponse(nature: String, trainerName: String, canShowAffection: Boolean): String {
        // Gentle, lonely, calm, brave, jolly and timid each pick from three lines. Sassy is not
        // among them here, so it gets the fixed line about memories and the present, just like any
        // unknown nature.
        return when (nature.lowercase()) {
            "gentle" -> Lang.tList(
                listOf(
                    "I bei ricordi scaldano il cuore anche dopo tanto tempo.",
                    "Capisco la nostalgia... Anch'io ricordo momenti speciali.",
                    "*sguardo dolce* Quei momenti vivono ancora in noi."
                ),
                listOf(
                    "Good memories warm the heart even after a long time.",
                    "I understand nostalgia... I remember special moments too.",
                    "*gentle gaze* Those moments still live within us."
                )
            ).random()
            "lonely" -> Lang.tList(
                listOf(
                    "La nostalgia... la conosco bene. A volte fa male.",
                    "Anche io rimpiango certi momenti... Certi legami...",
                    "*sguardo distante* Il passato può essere un posto solitario..."
                ),
                listOf(
                    "Nostalgia... I know it well. Sometimes it hurts.",
                    "I too miss certain moments... Certain bonds...",
                    "*distant look* The past can be a lonely place..."
                )
            ).random()
            "calm" -> Lang.tList(
                listOf(
                    "I ricordi sono tesori che nessuno può rubare.",
                    "Anche io a volte guardo indietro... E sorrido.",
                    "Il passato ci ha portato qui. E qui è bello."
                ),
                listOf(
                    "Memories are treasures no one can steal.",
                    "I too sometimes look back... And smile.",
                    "The past brought us here. And here is nice."
                )
            ).random()
            "brave" -> Lang.tList(
                listOf(
                    "Il passato ci ha forgiato. Ma il futuro ci aspetta.",
                    "Onoro i ricordi, ma guardo avanti. È quello che facciamo.",
                    "Quei momenti ci hanno reso ciò che siamo. Portiamoli con orgoglio."
                ),
                listOf(
                    "The past forged us. But the future awaits.",
                    "I honor memories, but look ahead. That's what we do.",
                    "Those moments made us who we are. Let's carry them with pride."
                )
            ).random()
            "jolly" -> Lang.tList(
                listOf(
                    "Bei tempi! Ma ehi, anche ADESSO è bello!",
                    "I ricordi sono fantastici! Ma facciamone di nuovi!",
                    "Nostalgia? Aspetta, qual era la cosa bella? RACCONTA!"
                ),
                listOf(
                    "Good times! But hey, right NOW is great too!",
                    "Memories are fantastic! But let's make new ones!",
                    "Nostalgia? Wait, what was the nice thing? TELL ME!"
                )
            ).random()
            "timid" -> Lang.tList(
                listOf(
                    "A-anche io ricordo... momenti in cui mi sentivo al sicuro...",
                    "La nostalgia mi fa sentire... strano. Ma anche bene...",
                    "I bei ricordi mi aiutano quando ho paura..."
                ),
                listOf(
                    "I-I remember too... moments when I felt safe...",
                    "Nostalgia makes me feel... strange. But also good...",
                    "Good memories help me when I'm scared..."
                )
            ).random()
            else -> Lang.t(
                "I ricordi sono importanti. Ma anche il presente lo è.",
                "Memories are important. But so is the present."
            )
        }
    }
    
    // ==================== MEMORY ====================
    
    /**
     * Registra una reazione emotiva
     */
    fun recordEmotionalReaction(
        pokemonId: String,
        trainerEmotion: String,
        pokemonReaction: String
    ) {
        // The first event for a pokemonId creates its list. Kotlin's getOrPut on a ConcurrentMap
        // stores the new list only if the key is still absent, so two first calls that race end up
        // with the same stored list, though the lambda may run more than once.
        val history = emotionalHistory.getOrPut(pokemonId) { mutableListOf() }
        // Appends at the end with the current time, so index 0 holds the oldest event.
        history.add(EmotionalEvent(trainerEmotion, pokemonReaction))
        
        // Mantieni solo gli ultimi 20 eventi
        while (history.size > 20) {
            // Removing index 0 drops the oldest event. One event is added per call, so a full list
            // of 20 grows to 21 and this loop runs once to bring it back to 20. Written as a loop,
            // it would also cut a longer list down in several steps.
            history.removeAt(0)
        }
    }
    
    /**
     * Ottieni lo stato emotivo corrente del trainer
     */
    fun getCurrentTrainerEmotion(trainerId: String): TrainerEmotion? {
        // An unknown trainerId returns null straight away, and nothing is created in the map for
        // it.
        val emotion = trainerEmotionalState[trainerId] ?: return null
        // Le emozioni scadono dopo 5 minuti
        if (System.currentTimeMillis() - emotion.timestamp > 5 * 60 * 1000L) {
            // Expiry happens only on read: a stale entry stays in the map until a read for that
            // trainerId finds it too old. The limit is 300,000 ms, and the strict comparison keeps
            // an entry that is exactly that old; at 300,001 ms it is removed here.
            trainerEmotionalState.remove(trainerId)
            // After removal the caller gets the same null as for a trainer never seen, so
            // analyzeTrainerEmotion and generateEmpatheticResponse treat an expired emotion and a
            // missing one the same way.
            return null
        }
        // Reading does not refresh the timestamp, so calling this repeatedly does not extend an
        // emotion's life. Only a new detection in analyzeTrainerEmotion does that.
        return emotion
    }
    
    /**
     * Reset della storia emotiva del Pokemon
     */
    fun reset(pokemonId: String) {
        // Clears only the event history for this pokemonId. The trainer emotion map is keyed by
        // trainerId and is left as it is. The next recordEmotionalReaction for this id starts a
        // fresh list.
        emotionalHistory.remove(pokemonId)
    }
    
    // ==================== EMOTION PATTERNS ====================
    
    private val EMOTION_PATTERNS = mapOf(
        "happy" to listOf(
            "felice", "contento", "evviva", "fantastico", "bellissimo", "adoro", " amo", "perfetto",
            "meraviglioso", "grande", "haha", "lol", ":)", "ahah", "stupendo", "magnifico",
            "incredibile", "ottimo", "eccellente", "bravissimo", "yay", "evvai", "finalmente",
            "ce l'ho fatta", "vittoria", "wow", "happy", "glad", "hooray", "fantastic", "beautiful",
            "adore", "love", "perfect", "wonderful", "great", "amazing", "excellent", "stunning",
            "magnificent", "incredible", "awesome", "finally", "i did it", "victory", "brilliant"
        ),
        "sad" to listOf(
            "triste", "male", "purtroppo", "sigh", ":(", "mi manca", "perso", "fallito",
            "non ce la faccio", "difficile", "duro", "stanco", "esausto", "deluso", "abbattuto",
            "depresso", "giù", "sconfortato", "amareggiato", "piango", "lacrime", "dolore",
            "sofferenza", "pesante", "vuoto", "sad", "bad", "unfortunately", "sigh", "i miss",
            "lost", "failed", "i can't do it", "difficult", "hard", "tired", "exhausted",
            "disappointed", "dejected", "depressed", "down", "disheartened", "bitter", "crying",
            "tears", "pain", "suffering", "heavy", "empty"
        ),
        "angry" to listOf(
            "arrabbiato", "furioso", "odio", "stupido", "idiota", "maledetto", "dannato", "cavolo",
            "accidenti", "basta", "smettila", "no!", "incazzato", "infuriato", "rabbia", "nervoso",
            "irritato", "scocciato", "non ne posso più", "insopportabile", "ingiusto", "assurdo",
            "angry", "furious", "hate", "stupid", "idiot", "cursed", "damn", "crap", "dammit",
            "enough", "stop it", "no!", "pissed", "enraged", "rage", "nervous", "irritated",
            "annoyed", "can't take it anymore", "unbearable", "unfair", "absurd"
        ),
        "stressed" to listOf(
            "stress", "ansia", "preoccupato", "nervoso", "agitato", "paura", "temo", "non so",
            "confuso", "aiuto", "problema", "difficolta'", "pressione", "troppo", "sopraffatto",
            "non riesco", "angoscia", "panico", "tensione", "teso", "in pensiero", "oberato",
            "schiacciato", "stress", "anxiety", "worried", "nervous", "agitated", "fear", "afraid",
            "don't know", "confused", "help", "problem", "difficulty", "pressure", "too much",
            "overwhelmed", "i can't", "anguish", "panic", "tension", "tense", "concerned",
            "overburdened", "crushed"
        ),
        "excited" to listOf(
            "eccitato", "non vedo l'ora", "wow", "incredibile", "pazzesco", "assurdo", "!!!", "omg",
            "dai dai", "andiamo", "forza", "entusiasta", "carico", "pronto", "gasato", "pumped",
            "super", "esaltato", "euforico", "impaziente", "che figata", "excited", "can't wait",
            "wow", "incredible", "crazy", "insane", "!!!", "omg", "come on", "let's go", "go go",
            "enthusiastic", "hyped", "ready", "pumped", "super", "thrilled", "euphoric", "impatient",
            "so cool"
        ),
        "loving" to listOf(
            "ti voglio bene", "ti amo", "amore", "caro", "tesoro", "cuore", "abbraccio", "bacio",
            "affetto", "speciale", "importante", "adorabile", "dolce", "tenero", "prezioso", "unico",
            "amato", "mi manchi", "penso a te", "sei tutto", "non posso vivere senza", "i love you",
            "love you", "love", "dear", "darling", "heart", "hug", "kiss", "affection", "special",
            "important", "adorable", "sweet", "tender", "precious", "unique", "beloved", "i miss you",
            "thinking of you", "you're everything", "can't live without"
        ),
        "tired" to listOf(
            "stanco", "esausto", "dormire", "riposo", "basta per oggi", "non ce la faccio piu'",
            "sfinito", "morto", "distrutto", "spossato", "crollare", "sonno", "zzz", "sbadiglio",
            "a pezzi", "svuotato", "prosciugato", "finito", "kaput", "tired", "exhausted", "sleep",
            "rest", "enough for today", "can't go on", "drained", "dead", "destroyed", "worn out",
            "collapse", "sleepy", "zzz", "yawn", "falling apart", "emptied", "burned out", "done",
            "kaput"
        ),
        "bored" to listOf(
            "noia", "annoiato", "che palle", "meh", "boh", "niente da fare", "sempre la stessa cosa",
            "monotono", "piatto", "noioso", "che barba", "pesante", "lento", "che rottura", "bored",
            "boring", "what a drag", "meh", "dunno", "nothing to do", "same old thing", "monotonous",
            "dull", "tedious", "what a bore", "heavy", "slow", "what a pain"
        ),
        "curious" to listOf(
            "curioso", "mi chiedo", "come funziona", "perch\u00e9", "interessante", "davvero",
            "sul serio", "raccontami", "dimmi di pi\u00f9", "spiega", "voglio sapere", "com'\u00e8",
            "che cos'\u00e8", "curious", "i wonder", "how does it work", "why", "interesting",
            "really", "seriously", "tell me", "tell me more", "explain", "i want to know",
            "what's it like", "what is it"
        ),
        "proud" to listOf(
            "fiero", "orgoglioso", "soddisfatto", "ce l'ho fatta", "sono bravo", "ho vinto",
            "missione compiuta", "obiettivo raggiunto", "grande io", "proud", "satisfied", "i did it",
            "i'm good", "i won", "mission accomplished", "goal reached", "go me"
        ),
        "grateful" to listOf(
            "grazie", "grato", "riconoscente", "apprezzo", "mi hai aiutato", "non so come ringraziarti",
            "sei stato gentile", "gentilissimo", "thanks", "thank you", "grateful", "appreciate",
            "you helped me", "don't know how to thank you", "you were kind", "so kind"
        ),
        "nostalgic" to listOf(
            "nostalgia", "ricordo", "bei tempi", "una volta", "mi manca", "com'era bello", "tempo fa",
            "quando eravamo", "quei giorni", "nostalgia", "remember", "good old days",
            "once upon a time", "i miss", "it was so nice", "long ago", "when we were", "those days"
        )
    )
}
