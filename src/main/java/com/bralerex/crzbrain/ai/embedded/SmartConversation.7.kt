package com.bralerex.crzbrain.ai.embedded

import android.content.Context

class SmartConversation(private val context: Context? = null) {

    companion object {
        private const val TAG = "SmartConversation"
    }

    // ========== ADVANCED CONTEXT SYSTEM ==========

    class ConversationContext {
        // Context stack (last 5 messages with full context)
        private val contextStack = mutableListOf<ContextSnapshot>()
        /**
         * Cap for the snapshot stack; pushContext evicts from the front once the size exceeds this
         * value.
         */
        private val maxContextStack = 5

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

        enum class EmotionalState {
            JOYFUL, CURIOUS, CONCERNED, SLEEPY, PLAYFUL, DETERMINED, LONELY, TIMID, BRAVE, NEUTRAL
        }

        fun pushContext(snapshot: ContextSnapshot) {
            contextStack.add(snapshot)
            if (contextStack.size > maxContextStack) {
                // Drops the oldest snapshot once a sixth is added, so the stack never holds more
                // than maxContextStack (5) entries and stays in insertion order.
                contextStack.removeAt(0)
            }
        }

        fun getRecentContexts(n: Int = 3): List<ContextSnapshot> {
            // Returns fewer than n entries when the stack is shorter, and an empty list when
            // nothing was pushed; takeLast throws if n is negative.
            return contextStack.takeLast(n)
        }

        fun getTopicContinuity(): List<String> {
            // Returns topics that have been discussed recently
            return contextStack.flatMap { it.topics }.distinct().takeLast(5)
        }

        fun getEmotionalTrend(): EmotionalState {
            val recent = getRecentContexts(3)
            // Only the newest snapshot decides the trend; the other two recent entries are fetched
            // but not weighed. An empty stack yields NEUTRAL.
            return recent.lastOrNull()?.emotionalState ?: EmotionalState.NEUTRAL
        }

        fun detectContextReference(message: String): Boolean {
            val contextReferences = listOf(
                "ti ricordi", "come prima", "quello di prima", "quella cosa",
                "sopra", "detto prima", "menzionato", "parlato di",
                "tipo di", "stessa cosa", "cioè", "insomma"
            )
            val lower = message.lowercase()
            // Plain substring matching on the lowercased message, so a phrase matches inside
            // longer words too (for example "sopra" inside "soprattutto"), and one hit is enough.
            return contextReferences.any { lower.contains(it) }
        }

        fun getSmartContext(): String {
            // Returns the most relevant context for generation
            if (contextStack.isEmpty()) return ""

            val emotionalTrend = getEmotionalTrend()
            // LONELY, TIMID, BRAVE and NEUTRAL fall to the empty hint, which suppresses the
            // emotional sentence below.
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
                // Safe to call last() here because the empty-stack case returned early above.
                append("Ultimo messaggio: ${contextStack.last().category.name.lowercase()}.")
            }
        }
    }

    private val conversationContext = ConversationContext()

    fun addContext(
        category: ConversationCategory,
        userMessage: String,
        pokemonResponse: String,
        friendship: Int,
        topics: List<String>,
        entities: Map<String, String>
    ) {
        // The emotional state is derived here from category and friendship, not passed in, so
        // callers cannot set it directly; the timestamp is wall-clock time at the moment of
        // adding.
        conversationContext.pushContext(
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
     * The category checks run first and win over friendship; friendship only matters for
     * categories not listed. For example, WEATHER at friendship 255 is CONCERNED, while any other
     * unlisted category at 220 or above is JOYFUL.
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
            // Inclusive threshold: 220 counts as JOYFUL, 219 falls to NEUTRAL.
            friendship >= 220 -> ConversationContext.EmotionalState.JOYFUL
            else -> ConversationContext.EmotionalState.NEUTRAL
        }
    }

    fun getContextForGeneration(): String {
        return conversationContext.getSmartContext()
    }

    fun getRelevantTopics(): List<String> {
        return conversationContext.getTopicContinuity()
    }

    /**
     * Each keyword is added at most once, in a fixed order: reference, positive, negative, fear.
     * An empty message yields an empty list.
     */
    fun checkContextualKeywords(message: String): List<String> {
        // Extract contextual keywords from current message
        val keywords = mutableListOf<String>()
        val lower = message.lowercase()

        // Check for reference patterns
        if (conversationContext.detectContextReference(message)) {
            keywords.add("contextual_reference")
        }

        // Emotional keywords
        if (lower.contains("felice") || lower.contains("contento") || lower.contains("gioioso")) {
            keywords.add("emotional_positive")
        }
        // "male" and "giù" are substring checks, so words merely containing them also raise the
        // negative flag, and a message can carry both positive and negative flags at once.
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
        // Any timeOfDay other than exactly "night" (including a differently cased one) uses the
        // daytime replies. Nature is lowercased, so its case does not matter.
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

    private fun generatePlayResponse(nature: String, trainerName: String): String {
        // random() picks uniformly per call, so the same nature can give different replies;
        // trainerName is not used in this reply.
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

    private fun generateBattleReadyResponse(nature: String, hpPercent: Int, level: Int): String {
        // Low-HP branch comes first: below 30 percent every nature gets an injured reply, and the
        // level is not used anywhere in this method.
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

    private fun generateInsultResponse(nature: String, trainerName: String, friendship: Int): String {
        // Branches are checked from highest friendship down, so 180 and above always takes the
        // hurt replies even though it also satisfies the 100 check.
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

    private fun generateStrengthResponse(nature: String, level: Int, types: List<String>): String {
        // Checked from the top down with inclusive bounds: level 80 is leggendario, 79 molto
        // potente, 20 in crescita, 19 and below ancora giovane.
        val powerLevel = when {
            level >= 80 -> "leggendario"
            level >= 60 -> "molto potente"
            level >= 40 -> "forte"
            level >= 20 -> "in crescita"
            else -> "ancora giovane"
        }
        // Only the first type is used; an empty list falls back to "Normal".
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

    private fun generateLikesResponse(nature: String, types: List<String>, trainerName: String): String {
        // A null or empty type list reaches the else branch through the safe call, giving the
        // generic "esplorare".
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

    private fun generateDislikesResponse(nature: String, types: List<String>): String {
        // Same first-type rule as the likes reply; an empty list gives the generic dislike.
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

    private fun generateFearResponse(nature: String, types: List<String>, friendship: Int): String {
        // Below 120 friendship the reply deflects and ignores type entirely; the type-specific
        // fear only appears from 120 upward.
        if (friendship < 120) {
            return when (nature.lowercase()) {
                "brave" -> "Paura? Non conosco questa parola."
                "sassy" -> "Io? Paura? Mai!"
                else -> "Preferisco non parlarne..."
            }
        }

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
            // Weather is compared case-sensitively while the type is lowercased, so "Rain" matches
            // none of these and falls through to the generic text.
            weather == "rain" && types.firstOrNull()?.lowercase() == "water" -> "Adoro la pioggia! Mi sento a casa!"
            weather == "rain" && types.firstOrNull()?.lowercase() == "fire" -> "Uff... questa pioggia... non mi piace per niente."
            weather == "clear" && types.firstOrNull()?.lowercase() == "fire" -> "Il sole! Mi sento pieno di energia!"
            weather == "clear" && types.firstOrNull()?.lowercase() == "ghost" -> "Troppa luce... preferirei l'ombra."
            weather == "thunder" && types.firstOrNull()?.lowercase() == "electric" -> "I fulmini! MI SENTO CARICO!"
            weather == "snow" && types.firstOrNull()?.lowercase() == "ice" -> "La neve! Casa dolce casa!"
            weather == "snow" && types.firstOrNull()?.lowercase() == "fire" -> "Questo freddo... non mi piace."
            else -> null
        }

        // A type-specific reaction returns at once and skips the nature-based text below.
        typeReaction?.let { return it }

        // Unknown weather strings, including differently cased ones, read as variable weather.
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

}
