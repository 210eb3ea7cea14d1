package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * 🔮 PREDICTIVE INTELLIGENCE 🔮
 * 
 * L'AI può ANTICIPARE cosa il player vuole!
 * Capisce i PATTERN del player e si PREPARA a rispondere prima che chieda!
 */
object PredictiveIntelligence {

    // Pattern storici del player
    private val playerPatterns = ConcurrentHashMap<String, PlayerBehaviorProfile>()
    
    // Storico conversazioni recenti (per pattern in tempo reale)
    private val conversationHistory = ConcurrentHashMap<String, MutableList<ConversationEntry>>()
    
    // Storico mood (per trend)
    private val moodHistory = ConcurrentHashMap<String, MutableList<MoodEntry>>()

    data class PlayerBehaviorProfile(
        var preferredTopics: MutableMap<String, Int> = mutableMapOf(),
        var typicalMood: String = "neutral",
        var communicationStyle: String = "normale", // "conciso", "verboso", "emotivo", "razionale"
        var peakActivityTimes: MutableList<Int> = mutableListOf(), // ore del giorno
        var averageMessageLength: Int = 0,
        var questionsAsked: Int = 0,
        var emotionalExpressions: Int = 0,
        var humorAppreciation: Float = 0.5f,
        var philosophyInterest: Float = 0.3f,
        var lastInteraction: Long = 0
    )

    data class ConversationEntry(
        val message: String,
        val detectedIntent: String,
        val detectedMood: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    data class MoodEntry(
        val mood: String,
        val confidence: Float,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * 🎯 ANALIZZA E PREDICE
     */
    fun analyzePlayerBehavior(
        trainerId: String,
        message: String,
        detectedMood: String
    ): PlayerInsight {
        // The profile is created the first time a trainerId is seen and is then changed in place,
        // so each later call for the same id builds on the counters and scores already stored.
        val profile = playerPatterns.getOrPut(trainerId) { PlayerBehaviorProfile() }
        val msgLower = message.lowercase()

        // Aggiorna profilo
        updateProfile(profile, message, detectedMood)

        // Aggiungi a storico conversazione
        val history = conversationHistory.getOrPut(trainerId) { mutableListOf() }
        // The intent is worked out once, when the entry is added, and stored with it, so
        // readBetweenLines can count recent "domanda" entries without parsing old messages again.
        history.add(ConversationEntry(message, detectIntent(message), detectedMood))
        // Only one entry is added per call, so removing the oldest one keeps this trainer's
        // history at 50 entries at most.
        if (history.size > 50) history.removeAt(0)

        // Aggiungi a storico mood
        val moods = moodHistory.getOrPut(trainerId) { mutableListOf() }
        // The mood is added before generateInsight runs, so the trend and the sudden-change check
        // both include the current message's mood. The window keeps the last 20 moods.
        moods.add(MoodEntry(detectedMood, 0.8f))
        if (moods.size > 20) moods.removeAt(0)

        // Genera insight
        val insight = generateInsight(trainerId, profile, message)
        // lastInteraction is updated only after the insight is built. This lets
        // detectSpecialSituation measure the gap since the previous message. If this line moved
        // earlier, the absence and first-of-day checks would always see a gap of about zero.
        profile.lastInteraction = System.currentTimeMillis()
        return insight
    }

    /**
     * Updates the profile in place and returns nothing. Style, counters and interest scores change
     * according to substring checks on this one message.
     */
    private fun updateProfile(profile: PlayerBehaviorProfile, message: String, mood: String) {
        val msgLower = message.lowercase()

        // Aggiorna lunghezza media (media tra valore precedente e messaggio attuale)
        profile.averageMessageLength = (profile.averageMessageLength + message.length) / 2

        // Rileva argomenti preferiti
        val topics = extractTopics(message)
        // Each topic adds 1 per message, however many of its keywords appear.
        topics.forEach { topic ->
            profile.preferredTopics[topic] = (profile.preferredTopics[topic] ?: 0) + 1
        }

        // Rileva stile comunicativo
        profile.communicationStyle = when {
            // Branches are checked in order, so a message under 20 characters is "conciso" even if
            // it has "!" and "haha". The haha/lol test runs on the original casing, not on
            // msgLower. When no branch matches, the style keeps its previous value, so once it
            // leaves "normale" it never returns to it.
            message.length < 20 -> "conciso"
            message.length > 100 -> "verboso"
            message.contains("!") && (message.contains("haha") || message.contains("lol")) -> "emotivo"
            message.contains("?") && message.length > 50 -> "razionale"
            else -> profile.communicationStyle
        }

        // Statistiche
        if (message.contains("?")) profile.questionsAsked++

        val emotionalWords = listOf("!", "❤", "😊", "amo", "adoro", "odio")
        // "!" is in the list, so any exclamation mark counts as an emotional expression.
        if (emotionalWords.any { msgLower.contains(it) }) {
            profile.emotionalExpressions++
        }

        // Interessi specifici
        val philosophyWords = listOf("perché", "senso", "significato", "vita", "esistere")
        if (philosophyWords.any { msgLower.contains(it) }) {
            // The score rises by 0.05 and is capped at 1. Starting from 0.3, it takes several
            // matching messages to pass the 0.5 thresholds in predictNeed and suggestApproach.
            // Matching is by substring, so a keyword inside a longer word also counts.
            profile.philosophyInterest = minOf(1f, profile.philosophyInterest + 0.05f)
        }

        val humorWords = listOf("haha", "lol", "ahah", "divertente", "ridere")
        if (humorWords.any { msgLower.contains(it) }) {
            // Starting from 0.5, a few matching messages pass 0.6, which suggestApproach checks.
            // Passing 0.7, which predictNeed checks, takes a few more.
            profile.humorAppreciation = minOf(1f, profile.humorAppreciation + 0.05f)
        }
    }

    /**
     * Topics are returned in the order they are declared in the map, since mapOf keeps insertion
     * order. A message can match several topics or none.
     */
    private fun extractTopics(message: String): List<String> {
        val msgLower = message.lowercase()
        val topics = mutableListOf<String>()

        val topicKeywords = mapOf(
            "battaglia" to listOf("battaglia", "lotta", "combatti", "attacco", "nemico"),
            "emozioni" to listOf("sento", "provo", "felice", "triste", "paura", "amo"),
            "avventura" to listOf("viaggio", "esplora", "scopri", "avventura"),
            "cibo" to listOf("mangia", "cibo", "fame", "snack"),
            "passato" to listOf("ricordo", "prima", "passato", "quando ero"),
            "futuro" to listOf("futuro", "domani", "diventerò", "sogno"),
            "relazione" to listOf("noi", "insieme", "amici", "legame", "ti voglio")
        )

        topicKeywords.forEach { (topic, keywords) ->
            if (keywords.any { msgLower.contains(it) }) {
                topics.add(topic)
            }
        }

        return topics
    }

    private fun detectIntent(message: String): String {
        val msg = message.lowercase()
        return when {
            // The first matching branch wins, so "fai qualcosa?" is a "domanda", not a "comando".
            // startsWith works on the untrimmed text, so a leading space stops a command from
            // matching.
            msg.endsWith("?") -> "domanda"
            msg.startsWith("fai") || msg.startsWith("vai") || msg.startsWith("usa") ||
                msg.startsWith("attacca") -> "comando"
            msg.contains("ti amo") || msg.contains("ti voglio bene") ||
                msg.contains("sei speciale") -> "affetto"
            msg.contains("grazie") || msg.contains("bravo") -> "gratitudine"
            // "no!" needs the exclamation mark right after "no". A plain "no" falls through to the
            // later checks.
            msg.contains("no!") || msg.contains("basta") || msg.contains("smettila") -> "frustrazione"
            msg.contains("haha") || msg.contains("lol") || msg.contains("ahah") -> "umorismo"
            msg.startsWith("racconta") || msg.startsWith("dimmi") -> "richiesta_storia"
            else -> "generale"
        }
    }

    data class PlayerInsight(
        val predictedNeed: String?,      // cosa il player potrebbe aver bisogno
        val suggestedApproach: String,    // come dovrebbe rispondere l'AI
        val moodTrend: String,           // trend dell'umore recente
        val specialNote: String?         // nota speciale (es: "assenza_prolungata")
    )

    private fun generateInsight(
        trainerId: String, 
        profile: PlayerBehaviorProfile, 
        currentMessage: String
    ): PlayerInsight {
        /**
         * A missing list is treated as empty. In practice analyzePlayerBehavior has just added a
         * mood, so the list holds at least one entry.
         */
        val moods = moodHistory[trainerId] ?: mutableListOf()
        val moodTrend = analyzeMoodTrend(moods)

        val predictedNeed = predictNeed(profile, currentMessage, moodTrend)
        val approach = suggestApproach(profile, moodTrend)
        val specialNote = detectSpecialSituation(profile, moods)

        return PlayerInsight(
            predictedNeed = predictedNeed,
            suggestedApproach = approach,
            moodTrend = moodTrend,
            specialNote = specialNote
        )
    }

    /**
     * With fewer than 3 moods the trend is "stabile". Otherwise it looks at the last five. For
     * example, 3 happy and 1 sad gives 3 > 2, so "positivo". 2 happy and 1 sad fails both double
     * tests but gives 2 > 1, so "leggermente_positivo". One positive and no negative already
     * counts as "positivo". Moods outside both lists count for neither side.
     */
    private fun analyzeMoodTrend(moods: List<MoodEntry>): String {
        if (moods.size < 3) return "stabile"

        val recent = moods.takeLast(5)
        val positiveCount = recent.count { it.mood in listOf("happy", "excited", "affectionate") }
        val negativeCount = recent.count { it.mood in listOf("sad", "angry", "frustrated") }

        return when {
            positiveCount > negativeCount * 2 -> "positivo"
            negativeCount > positiveCount * 2 -> "negativo"
            positiveCount > negativeCount -> "leggermente_positivo"
            negativeCount > positiveCount -> "leggermente_negativo"
            else -> "stabile"
        }
    }

    /**
     * The order of the checks sets the priority. Keywords in the current message come first, then
     * a negative trend, then the profile statistics. Substring matching means "solo" also fires
     * inside longer words. Returns null when nothing applies.
     */
    private fun predictNeed(
        profile: PlayerBehaviorProfile,
        message: String,
        moodTrend: String
    ): String? {
        val msgLower = message.lowercase()

        // Se il messaggio dice che è stanco/annoiato/confuso/solo
        if (msgLower.contains("stanco") || msgLower.contains("esausto")) {
            return "supporto_emotivo"
        }
        if (msgLower.contains("annoiato") || msgLower.contains("noia")) {
            return "intrattenimento"
        }
        if (msgLower.contains("confuso") || msgLower.contains("non capisco")) {
            return "chiarezza"
        }
        if (msgLower.contains("solo") || msgLower.contains("solitudine")) {
            return "compagnia"
        }

        // Basato su mood trend
        if (moodTrend == "negativo") {
            return "conforto"
        }

        // Basato su profilo
        if (profile.questionsAsked > 10 && profile.philosophyInterest > 0.5f) {
            return "discussione_profonda"
        }

        if (profile.humorAppreciation > 0.7f) {
            return "umorismo"
        }

        return null
    }

    /**
     * A negative trend overrides everything else. The humor and philosophy branches can only be
     * reached while the style is still "normale", because updateProfile never sets it back.
     */
    private fun suggestApproach(profile: PlayerBehaviorProfile, moodTrend: String): String {
        return when {
            moodTrend == "negativo" -> "empatico_supportivo"
            profile.communicationStyle == "conciso" -> "breve_diretto"
            profile.communicationStyle == "verboso" -> "dettagliato_elaborato"
            profile.communicationStyle == "emotivo" -> "espressivo_caloroso"
            profile.communicationStyle == "razionale" -> "logico_riflessivo"
            profile.humorAppreciation > 0.6f -> "leggero_divertente"
            profile.philosophyInterest > 0.5f -> "profondo_riflessivo"
            else -> "bilanciato"
        }
    }

    /**
     * Returns at most one note. Absence is checked first, then a sudden mood drop, then
     * first-of-day.
     */
    private fun detectSpecialSituation(profile: PlayerBehaviorProfile, moods: List<MoodEntry>): String? {
        val now = System.currentTimeMillis()
        val timeSinceLastInteraction = now - profile.lastInteraction

        // Player torna dopo assenza prolungata; at first contact there is no earlier interaction
        if (profile.lastInteraction > 0 && timeSinceLastInteraction > 24 * 60 * 60 * 1000) { // > 1 giorno
            return "assenza_prolungata"
        }

        // Mood dramaticamente cambiato
        if (moods.size >= 3) {
            val lastMood = moods.last().mood
            val prevMood = moods[moods.size - 2].mood
            if (lastMood in listOf("sad", "angry") && prevMood in listOf("happy", "excited")) {
                return "cambio_mood_negativo"
            }
        }

        // Primo messaggio della giornata
        val today = java.time.LocalDate.now()
        // On first contact lastInteraction is 0. That converts to the start of the epoch, which is
        // before today, so a new trainer gets "prima_interazione_giorno". Dates use the system
        // default time zone.
        val lastInteractionDate = java.time.Instant.ofEpochMilli(profile.lastInteraction)
            .atZone(java.time.ZoneId.systemDefault())
            .toLocalDate()
        if (lastInteractionDate.isBefore(today)) {
            return "prima_interazione_giorno"
        }

        return null
    }

    /**
     * 🎯 GENERA RISPOSTA PROATTIVA
     */
    fun generatePredictiveResponse(
        trainerId: String,
        pokemonId: String,
        nature: String,
        insight: PlayerInsight
    ): String? {
        // Solo se c'è qualcosa di speciale da dire
        if (Random.nextFloat() > 0.15f) return null // Solo 15% delle volte

        // The random check above returns null about 85% of the time, because nextFloat lies in [0,
        // 1). When a reply is produced, special notes take precedence over predicted needs. The
        // needs "chiarezza", "discussione_profonda" and "umorismo" have no branch, so they give
        // null.
        return when {
            insight.specialNote == "assenza_prolungata" -> generateWelcomeBack(nature)
            insight.specialNote == "cambio_mood_negativo" -> generateMoodSupportResponse(nature)
            insight.specialNote == "prima_interazione_giorno" -> generateDayGreeting(nature)
            // Any other non-null note blocks the need-based replies below.
            insight.specialNote != null -> null
            insight.predictedNeed == "supporto_emotivo" -> generateEmotionalSupport(nature)
            insight.predictedNeed == "intrattenimento" -> generateEntertainment(nature)
            insight.predictedNeed == "compagnia" -> generateCompanionship(nature)
            insight.predictedNeed == "conforto" -> generateComfort(nature)
            else -> null
        }
    }

    private fun generateWelcomeBack(nature: String): String {
        // The nature is lowercased, so "Calm" and "CALM" both match. Unknown natures use the else
        // list. random() picks one of the three lines with equal chance.
        return when (nature.lowercase()) {
            "calm" -> listOf(
                "Bentornato. Ho sentito la tua mancanza, sai?",
                "Sei qui. È bello rivederti. Il tempo passa strano senza di te",
                "Mi fa piacere che tu sia tornato. C'è stato un vuoto"
            ).random()
            "jolly" -> listOf(
                "EHI! Finalmente sei tornato! Mi sei mancato tantissimo!",
                "Wooo! Sei qui! Stavo contando i minuti! ...Ok, le ore. ...Ok, ho perso il conto!",
                "FINALMENTE! Pensavo ti fossi dimenticato di me! Solo un pochino però!"
            ).random()
            "timid" -> listOf(
                "S-sei tornato! M-mi ero preoccupato...",
                "Oh! Sei qui! Io... mi sei mancato molto...",
                "Pensavo... pensavo non tornassi più. Sono sollevato"
            ).random()
            else -> listOf(
                "Finalmente sei tornato! Sentivo la tua mancanza",
                "Eccoti! È bello rivederti. Il tempo senza di te è più lento",
                "Sei qui! Stavo pensando a te proprio ora"
            ).random()
        }
    }

    private fun generateMoodSupportResponse(nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "Sento che c'è qualcosa. Non devi affrontarlo da solo"
            "brave" -> "Hey. Qualunque cosa sia, la affrontiamo insieme. Sono al tuo fianco"
            "jolly" -> "Ehi... noto che qualcosa è cambiato. Vuoi parlarne? Sono qui per te!"
            "timid" -> "U-um... va tutto bene? Sembri diverso da prima..."
            else -> "Ho notato un cambiamento. Sono qui se vuoi parlare"
        }
    }

    private fun generateDayGreeting(nature: String): String {
        // The hour comes from the system clock in the default time zone. For example, 12 gives
        // "pomeriggio", and hours 22 to 4 give "notte".
        val hour = java.time.LocalTime.now().hour
        val timeOfDay = when (hour) {
            in 5..11 -> "mattino"
            in 12..17 -> "pomeriggio"
            in 18..21 -> "sera"
            else -> "notte"
        }

        // Only "calm" and "jolly" have their own greetings. Every other nature, including "timid",
        // uses the generic set.
        return when (nature.lowercase()) {
            "calm" -> when (timeOfDay) {
                "mattino" -> "Buongiorno. Spero che oggi sia una buona giornata per te"
                "pomeriggio" -> "Ciao. Come procede questo pomeriggio?"
                "sera" -> "Buonasera. Il giorno volge al termine. Come stai?"
                else -> "Ancora sveglio? Anch'io. La notte ha il suo fascino"
            }
            "jolly" -> when (timeOfDay) {
                "mattino" -> "Buongiornoooo! Nuovo giorno, nuove avventure! Cosa facciamo?"
                "pomeriggio" -> "Ehi ciao! Come sta andando la giornata?"
                "sera" -> "Buonasera! Che bella giornata è stata? Raccontami!"
                else -> "Ooh, attivo di notte? Anch'io! Le avventure notturne sono le migliori!"
            }
            else -> when (timeOfDay) {
                "mattino" -> "Buongiorno! Pronto per una nuova giornata?"
                "pomeriggio" -> "Ciao! Come va oggi?"
                "sera" -> "Buonasera! Com'è andata la giornata?"
                else -> "Ehi, ancora in giro a quest'ora? Interessante"
            }
        }
    }

    private fun generateEmotionalSupport(nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "Riposati quando puoi. Anche i più forti hanno bisogno di fermarsi"
            "brave" -> "Essere stanchi non è debolezza. È il segno che hai dato tutto"
            "jolly" -> "Ehi, so che sei stanco. Ma sono qui! E insieme tutto è più leggero!"
            else -> "Ti vedo stanco. Non dimenticare di prenderti cura di te"
        }
    }

    private fun generateEntertainment(nature: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Annoiato? Ho un'idea! Potremmo... no aspetta, ho un'idea MIGLIORE!"
            "calm" -> "Forse un po' di tranquillità può essere rinfrescante, a suo modo"
            "naive" -> "Ooh! Ooh! Facciamo qualcosa di divertente! Cosa vuoi fare?"
            else -> "Mmh, un po' di noia? Troviamo qualcosa di interessante insieme"
        }
    }

    private fun generateCompanionship(nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "La solitudine può essere pesante. Ma non sei solo. Sono qui"
            "brave" -> "Finché sono con te, non sarai mai veramente solo. Promesso"
            "jolly" -> "Non sei mai solo quando ci sono io! E io ci sono SEMPRE!"
            "timid" -> "A-anch'io mi sento solo a volte... ma insieme è meglio, no?"
            else -> "Sono qui con te. Non devi affrontare nulla da solo"
        }
    }

    private fun generateComfort(nature: String): String {
        return when (nature.lowercase()) {
            "calm" -> "Qualunque cosa ti preoccupi, affrontala un passo alla volta. Con calma"
            "brave" -> "I momenti difficili ci rendono più forti. E tu sei già forte"
            "jolly" -> "Ehi... so che non è un momento facile. Ma passerà. E sarò qui"
            else -> "Sono qui per te. Qualunque cosa serva, qualunque cosa tu stia provando"
        }
    }

    /**
     * 🔍 LEGGE TRA LE RIGHE
     */
    data class HiddenMeaning(
        val type: String,           // "rassegnazione", "distacco", "nascosto", "curiosità_intensa"
        val interpretation: String,
        val confidence: Float
    )

    /**
     * Reads the stored profile and histories but never creates or changes them, so for an unknown
     * trainer the profile is null.
     */
    fun readBetweenLines(message: String, trainerId: String): HiddenMeaning? {
        val msgLower = message.lowercase()
        val profile = playerPatterns[trainerId]

        return when {
            // "Va bene" detto in modo che suona come "non va bene"
            msgLower == "va bene" || msgLower == "ok" || msgLower == "sì sì" -> {
                // With no profile the trend is null, and a profile with fewer than 3 moods gives
                // "stabile". Both lead to null.
                val recentMoodTrend = profile?.let { analyzeMoodTrend(moodHistory[trainerId] ?: mutableListOf()) }
                if (recentMoodTrend == "negativo") {
                    HiddenMeaning(
                        type = "rassegnazione",
                        interpretation = "Il player potrebbe non essere davvero convinto",
                        confidence = 0.6f
                    )
                } else null
            }

            // Risposte troppo brevi quando normalmente sono verbosi
            msgLower.length < 10 && (profile?.averageMessageLength ?: 0) > 50 -> {
                // Fires when the trainer's stored average is above 50. For example, an average of
                // 60 and the reply "sì" (2 characters) gives "distacco". Without a profile the
                // average counts as 0, so this never fires.
                HiddenMeaning(
                    type = "distacco",
                    interpretation = "Risposta insolitamente breve - possibile disinteresse o distrazione",
                    confidence = 0.5f
                )
            }

            // Cambiamento improvviso di argomento
            msgLower.contains("non importa") || msgLower.contains("lascia stare") -> {
                // Substring match, so these phrases count anywhere in the message, not only when
                // the whole message is just that phrase.
                HiddenMeaning(
                    type = "nascosto",
                    interpretation = "Potrebbe essere importante ma il player non vuole ammetterlo",
                    confidence = 0.7f
                )
            }

            // Domande ripetute
            msgLower.endsWith("?") -> {
                // Counts "domanda" entries among the last three stored. If analyzePlayerBehavior
                // has already recorded this message, it is one of those three. So one earlier
                // question plus the current one reaches the threshold of 2.
                val history = conversationHistory[trainerId]
                val recentQuestions = history?.takeLast(3)?.count { it.detectedIntent == "domanda" } ?: 0
                if (recentQuestions >= 2) {
                    HiddenMeaning(
                        type = "curiosità_intensa",
                        interpretation = "Il player sta cercando qualcosa di specifico",
                        confidence = 0.6f
                    )
                } else null
            }

            else -> null
        }
    }

    /**
     * Drops history and mood entries older than seven days (604,800,000 ms, which fits in an Int).
     * playerPatterns is left as it is, and lists emptied here stay in their maps.
     */
    fun cleanup() {
        val oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000)
        conversationHistory.values.forEach { it.removeAll { e -> e.timestamp < oneWeekAgo } }
        moodHistory.values.forEach { it.removeAll { e -> e.timestamp < oneWeekAgo } }
    }
}
