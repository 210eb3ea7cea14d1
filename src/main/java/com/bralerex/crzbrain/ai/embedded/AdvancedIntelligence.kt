/*
 * Turns a player's chat message into a reply from a companion creature, in two stages.
 * analyzeMessage lowercases the text and runs keyword and substring checks to derive topics, the
 * highest-scoring emotion, an intent, a conversation context read from per-companion memory,
 * action and personal flags and a complexity from 1 to 5, then maps these to a suggested response
 * type inside an AnalysisResult. generateIntelligentResponse takes that result and tries outside
 * generators in a fixed order (MasterMind, PredictiveIntelligence, then three CreativeGenius
 * options), and falls back to the built-in template generators chosen by the suggested type. Every
 * reply it returns passes through applyFinalEnhancements, which appends optional extras, records
 * the turn in conversationMemory, may add a continuity phrase and then fills in {trainer}.
 * conversationMemory is state shared across calls: analysis reads it, each reply writes to it, it
 * holds ten turns per key, and cleanupOldMemory prunes it.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * ║                    ADVANCED INTELLIGENCE SYSTEM                               ║
 * ║                                                                               ║
 * ║  Sistema avanzato per risposte contestuali, selezione intelligente,          ║
 * ║  analisi profonda delle richieste e memoria conversazionale.                 ║
 */
object AdvancedIntelligence {

    /**
     * Analizza il messaggio del giocatore e produce il risultato dell'analisi
     */
    fun analyzeMessage(message: String, pokemonId: String, context: ResponseContext): AnalysisResult {
        // Every later check works on this lowercased copy, so keyword lists only match if they are
        // written in lowercase. Kotlin's lowercase() uses the invariant locale. Worked example:
        // "Come stai?" becomes "come stai?". That gives topics [trainer, salute], because "me"
        // inside "come" hits the trainer list and "come stai" hits salute. It also gives emotion
        // curiosità ("?" and "come" score 2), intent richiesta_stato, isPersonal false, complexity
        // 2 and suggested type stato_personale.
        val lower = message.lowercase()
        // Topics are computed first because both the intent check and the complexity score read
        // them. The list is never empty, since extractTopics falls back to "generale".
        val topics = extractTopics(lower)
        // The emotion is independent of topics and intent. It only picks the emotive branches of
        // suggestResponseType when the intent ends up as "conversazione", and it is passed on to
        // the enhancement systems.
        val emotion = detectDeepEmotion(lower)
        // The intent uses the topic list as a last resort: futuro or passato among the topics
        // turns an otherwise plain message into "riflessione_profonda".
        val intent = detectDeepIntent(lower, topics)
        // Reads conversationMemory under pokemonId before this message's own turn is saved,
        // because saving happens later in applyFinalEnhancements. The comparison is therefore
        // always against the previous reply's stored topic. The key only lines up if the caller
        // passes the same string here as pokemonName to generateIntelligentResponse, because
        // saveToMemory files turns under that name.
        val conversationContext = determineConversationContext(pokemonId, topics)
        // Plain substring test against short verbs. With the example above it is true, because
        // "come" (Italian "how") contains the English action word "come".
        val requiresAction = detectActionRequired(lower)
        val isPersonal = detectPersonalNature(lower)
        // Uses the lowercased length and the already-derived topics. The result is always clamped
        // to 1..5.
        val complexity = calculateComplexity(lower, topics)
        // Derived last because it combines intent, emotion, isPersonal and complexity. The
        // requiresAction flag and the topics themselves are not consulted here.
        val suggestedType = suggestResponseType(intent, emotion, isPersonal, complexity)
        // Arguments are positional, so they must stay in the order AnalysisResult declares its
        // properties. Swapping two Strings such as emotion and intent would still compile.
        return AnalysisResult(
            topics, emotion, intent, conversationContext, requiresAction, isPersonal, complexity, suggestedType
        )
    }

    /**
     * Returns every topic whose keyword list has at least one substring hit in the
     * already-lowercased message. The result is in the order of the map below, so the first
     * element, which later code treats as the main topic, is the earliest matching topic in that
     * map and not the first word of the message.
     */
    private fun extractTopics(message: String): List<String> {
        val topics = mutableListOf<String>()
        // The map is rebuilt on every call. mapOf keeps insertion order, and that order decides
        // which topic comes first. Some keywords sit in more than one list: "team" and "squadra"
        // in relazione and altri_pokemon, "natura" in identità and mondo, "destiny" in futuro and
        // filosofia. A single word can therefore add two topics.
        val topicPatterns = mapOf(
            "battaglia" to listOf("battaglia", "combat", "lotta", "fight", "attacca", "nemico", "avversario",
                "scontro", "sfida", "vincere", "perdere", "mossa", "attacco", "difesa", "strategia", "tattica",
                "battle", "attack", "enemy", "opponent", "clash", "challenge", "win", "lose", "move", "defense",
                "strategy", "tactics", "fighting", "duel", "strike"),
            "sentimenti" to listOf("senti", "provi", "ami", "odi", "felice", "triste", "paura", "emozione", "cuore",
                "anima", "dentro", "profondo", "sentimento", "amore", "affetto", "rabbia", "gioia", "dolore",
                "feel", "love", "hate", "happy", "sad", "fear", "emotion", "heart", "soul", "deep", "feeling",
                "affection", "anger", "joy", "pain", "feelings"),
            "passato" to listOf("ricordi", "passato", "prima", "quando eri", "da piccolo", "origine", "memoria",
                "tempo fa", "una volta", "eri", "nascita", "infanzia", "genitori", "famiglia", "storia",
                "remember", "past", "before", "when you were", "as a child", "origin", "memory", "long ago",
                "once", "birth", "childhood", "parents", "family", "history"),
            "futuro" to listOf("sogno", "futuro", "vorrai", "diventerai", "obiettivo", "goal", "speranza",
                "domani", "un giorno", "progetto", "ambizione", "aspirazione", "desiderio", "meta",
                "dream", "future", "want to be", "become", "objective", "hope", "tomorrow", "one day",
                "project", "ambition", "aspiration", "desire", "destiny"),
            "relazione" to listOf("noi", "insieme", "amici", "legame", "rapporto", "ti voglio", "bene",
                "amicizia", "fiducia", "coppia", "squadra", "uniti", "vicini", "lontani",
                "us", "together", "friends", "bond", "relationship", "i care", "friendship", "trust",
                "team", "united", "close", "apart", "partner"),
            "identità" to listOf("chi sei", "cosa sei", "presentati", "nome", "specie", "tipo", "natura",
                "carattere", "personalità", "te stesso", "vero te", "identità", "essenza",
                "who are you", "what are you", "introduce", "name", "species", "type", "character",
                "personality", "yourself", "true self", "identity", "essence"),
            "opinione" to listOf("pensi", "credi", "secondo te", "opinione", "idea", "punto di vista",
                "parere", "giudizio", "valutazione", "cosa ne dici",
                "think", "believe", "in your opinion", "opinion", "point of view", "judgment",
                "assessment", "what do you say", "thoughts on"),
            "consiglio" to listOf("consiglio", "aiuto", "cosa faccio", "dovrei", "suggerisci", "raccomandi",
                "proponi", "consiglieresti", "che ne pensi",
                "advice", "help", "what should i", "should i", "suggest", "recommend", "propose",
                "would you advise", "what do you think"),
            "mondo" to listOf("mondo", "natura", "posto", "luogo", "qui", "bioma", "ambiente", "paesaggio",
                "cielo", "terra", "mare", "montagna", "foresta",
                "world", "nature", "place", "here", "biome", "environment", "landscape", "sky",
                "earth", "sea", "mountain", "forest"),
            "trainer" to listOf("trainer", "allenatore", "io", "tu mi", "noi due", "padrone", "umano",
                "proprietario", "compagno umano",
                "trainer", "coach", "me", "you and me", "master", "human", "owner", "human companion", "my trainer"),
            "altri_pokemon" to listOf("altri pokemon", "squadra", "team", "compagni", "amici pokemon",
                "colleghi", "gruppo", "alleati",
                "other pokemon", "squad", "team", "companions", "pokemon friends", "colleagues",
                "group", "allies", "teammates"),
            "cibo" to listOf("mangi", "cibo", "fame", "snack", "bacca", "pranzo", "cena", "colazione",
                "pasto", "appetito", "gusto", "sapore", "delizioso",
                "eat", "food", "hungry", "snack", "berry", "lunch", "dinner", "breakfast", "meal",
                "appetite", "taste", "flavor", "delicious"),
            "allenamento" to listOf("allena", "training", "forte", "potente", "livello", "crescere",
                "migliorare", "esercizio", "pratica", "esperienza", "abilità",
                "train", "training", "strong", "powerful", "level", "grow", "improve", "exercise",
                "practice", "experience", "skill", "workout"),
            "gioco" to listOf("gioca", "divert", "scherz", "ridere", "svago", "relax", "tempo libero",
                "allegria", "festa",
                "play", "fun", "joke", "laugh", "leisure", "relax", "free time", "cheerful", "party", "game"),
            "salute" to listOf("stai bene", "come stai", "salute", "ferito", "male", "cura", "guarire",
                "riposo", "energia", "forza",
                "are you ok", "how are you", "health", "hurt", "injured", "cure", "heal", "rest",
                "energy", "strength", "feeling well"),
            "tempo" to listOf("tempo", "meteo", "piove", "sole", "notte", "giorno", "alba", "tramonto",
                "stagione", "caldo", "freddo",
                "weather", "raining", "sun", "night", "day", "dawn", "sunset", "season", "hot", "cold",
                "sunny", "cloudy"),
            "filosofia" to listOf("vita", "morte", "senso", "significato", "esistenza", "destino", "fato",
                "perché", "scopo", "ragione",
                "life", "death", "meaning", "existence", "destiny", "fate", "why", "purpose", "reason",
                "meaning of life"),
            "segreti" to listOf("segreto", "nascosto", "non dire", "confidenza", "privato", "intimo",
                "personale", "confessare",
                "secret", "hidden", "don't tell", "confidence", "private", "intimate", "personal",
                "confess")
        )

        // Every topic is tested; no topic excludes another, so a message can carry many topics.
        // calculateComplexity counts at most two extra topics.
        for ((topic, keywords) in topicPatterns) {
            // Matching is by substring with no word boundaries, so short keywords hit inside
            // longer words: "me" in "come" or "name", "io" in "mio", "us" in "just", "day" in
            // "today". any() stops at the first hit, so each topic is added at most once.
            if (keywords.any { message.contains(it) }) {
                topics.add(topic)
            }
        }

        // Guarantees a non-empty list. topics.size - 1 in calculateComplexity is then never
        // negative, and firstOrNull() callers always get a value for results built by
        // analyzeMessage.
        if (topics.isEmpty()) {
            topics.add("generale")
        }

        return topics
    }

    /**
     * Scores each emotion by how many of its patterns occur in the message and returns the highest
     * scorer, or "neutro" when nothing matches. Worked example: "grazie!" scores entusiasmo 1 (the
     * "!") and gratitudine 1 ("grazie"). entusiasmo wins the tie because it was stored first.
     */
    private fun detectDeepEmotion(message: String): String {
        val emotionScores = mutableMapOf<String, Int>()

        // Single characters such as "?" and "!" count as patterns, so any question mark adds a
        // point to curiosità. The giocosità list repeats "haha", "lol" and "hehe", so each of
        // those words adds two points: "haha lol" scores giocosità 4.
        val emotionPatterns = mapOf(
            "affetto" to listOf("ti voglio bene", "ti amo", "adoro", "tesoro", "caro", "dolce", "bello",
                "amore", "cuore", "abbraccio", "bacio", "tenero", "affetto", "legame", "speciale per me",
                "i love you", "love you", "adore", "sweetheart", "dear", "sweet", "beautiful", "love",
                "heart", "hug", "kiss", "tender", "affection", "bond", "special to me"),
            "curiosità" to listOf("?", "come", "perché", "cosa", "quando", "chi", "dimmi", "racconta",
                "spiega", "fammi capire", "interessante", "curioso", "mi chiedo", "vorrei sapere",
                "how", "why", "what", "when", "who", "tell me", "explain", "let me understand",
                "interesting", "curious", "i wonder", "i'd like to know"),
            "preoccupazione" to listOf("preoccup", "paura", "stai bene", "tutto ok", "va bene", "sicuro",
                "pericolo", "rischio", "attento", "stai attento", "mi preoccupo",
                "worried", "afraid", "are you ok", "everything ok", "alright", "safe", "danger", "risk",
                "careful", "be careful", "i'm worried", "concern"),
            "entusiasmo" to listOf("!", "wow", "fantastico", "incredibile", "evviva", "yay", "grande",
                "stupendo", "meraviglioso", "eccellente", "perfetto", "bellissimo", "pazzesco",
                "awesome", "amazing", "incredible", "hooray", "great", "wonderful", "marvelous",
                "excellent", "perfect", "gorgeous", "insane", "fantastic"),
            "tristezza" to listOf("triste", "male", ":(", "purtroppo", "sigh", "piango", "lacrime", "dolore",
                "soffrire", "mancare", "nostalgia", "malincon", "depresso",
                "sad", "bad", "unfortunately", "crying", "tears", "pain", "suffer", "miss", "longing",
                "melanchol", "depressed", "sorrow", "grief"),
            "rabbia" to listOf("arrabbiato", "odio", "stufo", "basta", "maledetto", "furioso", "incazzato",
                "nero", "irritato", "frustrato", "insopportabile",
                "angry", "hate", "fed up", "enough", "damn", "furious", "pissed", "dark", "irritated",
                "frustrated", "unbearable", "rage"),
            "giocosità" to listOf("haha", "lol", "scherzo", "ahah", "hehe", "gioca", "divertente",
                "ridere", "buffo", "simpatico", "spiritoso", "scherzando",
                "haha", "lol", "joke", "hehe", "play", "funny", "laugh", "silly", "cute", "witty",
                "kidding", "joking"),
            "serietà" to listOf("serio", "importante", "devo", "ascolta", "attento", "urgente", "critico",
                "fondamentale", "essenziale", "cruciale",
                "serious", "important", "must", "listen", "attention", "urgent", "critical",
                "fundamental", "essential", "crucial"),
            "noia" to listOf("noia", "annoiat", "meh", "boh", "niente da fare", "palloso", "monotono",
                "ripetitivo", "sempre uguale",
                "bored", "boring", "meh", "nothing to do", "dull", "monotonous", "repetitive",
                "same old", "tedious"),
            "supporto" to listOf("forza", "ce la fai", "bravo", "complimenti", "orgoglioso", "sono con te",
                "ti sostengo", "credere in te", "fiducia", "coraggio",
                "you can do it", "well done", "congratulations", "proud", "i'm with you",
                "i support you", "believe in you", "trust", "courage", "good job"),
            "gratitudine" to listOf("grazie", "ringrazio", "grato", "apprezzo", "riconoscente",
                "gentile da parte tua", "non dimentico",
                "thank", "thanks", "grateful", "appreciate", "thankful", "kind of you", "won't forget",
                "thank you"),
            "sorpresa" to listOf("davvero", "sul serio", "non ci credo", "impossibile", "assurdo",
                "inaspettato", "shock", "sconvolgente",
                "really", "seriously", "i can't believe", "impossible", "absurd", "unexpected", "shocking",
                "mind-blowing", "no way"),
            "confusione" to listOf("non capisco", "confuso", "perso", "disorientato", "che significa",
                "senso", "spiegami", "aiutami a capire",
                "don't understand", "confused", "lost", "disoriented", "what does it mean", "make sense",
                "explain to me", "help me understand"),
            "speranza" to listOf("spero", "speriamo", "magari", "mi auguro", "sarebbe bello", "desidero",
                "sogno", "un giorno",
                "hope", "hopefully", "maybe", "i wish", "it would be nice", "desire", "dream", "someday",
                "one day"),
            "paura" to listOf("ho paura", "terrore", "spavento", "terrorizzato", "ansioso", "nervoso",
                "tremare", "brividi", "angoscia",
                "i'm scared", "terror", "fright", "terrified", "anxious", "nervous", "tremble", "chills",
                "anguish", "afraid")
        )

        for ((emotion, patterns) in emotionPatterns) {
            // Counts distinct patterns that appear, not occurrences. "!!!" still scores entusiasmo
            // 1 for the "!" pattern. ignoreCase has no effect on analyzeMessage's input, which is
            // already lowercased.
            val score = patterns.count { message.contains(it, ignoreCase = true) }
            // Only emotions with at least one hit are stored. An empty map means no pattern
            // matched, and the lookup below then yields null.
            if (score > 0) {
                emotionScores[emotion] = score
            }
        }

        // emotionScores is insertion-ordered and maxByOrNull returns the first entry with the
        // greatest value. On a tie, the emotion listed earlier in emotionPatterns wins.
        return emotionScores.maxByOrNull { it.value }?.key ?: "neutro"
    }

    /**
     * Classifies the message by the first branch of the when that matches, so the order of
     * branches is the priority. For example, "raccontami come stai" is "richiesta_narrativa"
     * because "racconta" is checked before "come stai". Only the last real branch consults topics.
     */
    private fun detectDeepIntent(message: String, topics: List<String>): String {
        return when {
            // Highest priority. Any message with these phrases becomes "connessione_emotiva",
            // whatever else it contains. suggestResponseType maps that to "emotivo_profondo".
            message.contains("ti voglio") || message.contains("ti amo") ||
            message.contains("sei speciale") || message.contains("i love you") ||
            message.contains("love you") || message.contains("you're special") ||
            message.contains("you are special") ->
                "connessione_emotiva"
            // "tell me" already covers "tell me something", so the longer phrase never changes the
            // outcome here.
            message.contains("racconta") || message.contains("storia") ||
            message.contains("dimmi qualcosa") || message.contains("tell me") ||
            message.contains("story") || message.contains("tell me something") ->
                "richiesta_narrativa"
            message.contains("pensi") || message.contains("secondo te") || message.contains("opinione") ||
            message.contains("do you think") || message.contains("your opinion") || message.contains("in your view") ->
                "richiesta_opinione"
            // These phrases partly overlap the salute topic and the preoccupazione emotion. Only
            // the first matching intent branch counts.
            message.contains("come stai") || message.contains("stai bene") || message.contains("tutto ok") ||
            message.contains("how are you") || message.contains("are you ok") || message.contains("everything ok") ->
                "richiesta_stato"
            message.contains("chi sei") || message.contains("cosa sei") || message.contains("presentati") ||
            message.contains("who are you") || message.contains("what are you") || message.contains("introduce yourself") ->
                "richiesta_identità"
            // The prefix "aiut" catches aiuto, aiutami and aiutare. It is tested before the
            // "comando" branch, so "aiutami a fare" is a help request even though it contains
            // "fai"-like verbs later.
            message.contains("aiut") || message.contains("consiglio") || message.contains("cosa faccio") ||
            message.contains("help") || message.contains("advice") || message.contains("what should i") ->
                "richiesta_aiuto"
            // This is plain substring matching, except for "go", which must stand as a word. Any
            // message containing "fai" in any word reaches "comando", unless an earlier branch
            // already matched.
            message.contains("vai") || message.contains("fai") || message.contains("attacca") ||
            Regex("\\bgo\\b").containsMatchIn(message) || message.contains("do it") || message.contains("attack") ->
                "comando"
            message.contains("gioca") || message.contains("scherz") || message.contains("play") ||
            message.contains("joke") || message.contains("let's play") ->
                "gioco"
            // The only branch that reads topics. A message with no intent phrase still counts as
            // deep reflection if extractTopics found futuro or passato, or if it contains words
            // such as "vita" or "life".
            topics.contains("futuro") || topics.contains("passato") || message.contains("senso") ||
            message.contains("vita") || message.contains("meaning") || message.contains("life") ||
            message.contains("purpose") ->
                "riflessione_profonda"
            else ->
                "conversazione"
        }
    }

    /**
     * One stored exchange. topic is the first topic of the analysed message (or "generale").
     * timestamp is taken when the turn is built, and cleanupOldMemory compares it to the wall
     * clock.
     */
    data class ConversationTurn(
        val playerMessage: String,
        val pokemonResponse: String,
        val topic: String,
        val emotion: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Lives as long as this object does and is shared by every caller. Each key's list is kept
     * oldest-first: saveToMemory appends at the end, and determineConversationContext reads the
     * last element.
     */
    private val conversationMemory = mutableMapOf<String, MutableList<ConversationTurn>>()
    /**
     * The cap per key. Once it is reached, saveToMemory drops the oldest turn for each new one.
     */
    private const val MAX_MEMORY_TURNS = 10

    /**
     * Analizza il contesto della conversazione
     */
    private fun determineConversationContext(pokemonId: String, currentTopics: List<String>): String {
        // A companion with no stored turns starts as "nuovo". getOrPut only creates the list
        // later, on save.
        val memory = conversationMemory[pokemonId] ?: return "nuovo"

        // Covers a list that exists but holds no turns. saveToMemory always adds before returning,
        // and cleanupOldMemory removes emptied entries.
        if (memory.isEmpty()) return "nuovo"

        // Only the single most recent turn's topic is compared, and that topic is only the first
        // topic of that turn.
        val recentTopic = memory.last().topic
        // Continuation is checked before length, so a long conversation that stays on topic is
        // still "continuazione". Worked example with 3 stored turns whose last topic is
        // "battaglia": current topics [battaglia, trainer] give "continuazione", and [salute]
        // gives "conversazione_lunga". With only 2 stored turns, [salute] gives
        // "cambio_argomento".
        return when {
            currentTopics.contains(recentTopic) -> "continuazione"
            memory.size >= 3 -> "conversazione_lunga"
            else -> "cambio_argomento"
        }
    }

    /**
     * Rileva la presenza di richieste di azione
     */
    private fun detectActionRequired(message: String): Boolean {
        // Italian and English imperatives are tested as bare substrings, so "do" also hits "don't"
        // or "dog", and "come" hits the Italian word "come". The flag only records that some such
        // substring is present.
        val actionWords = listOf("vai", "fai", "usa", "attacca", "corri", "vieni", "fermati",
                                 "aiuta", "proteggi", "segui", "aspetta",
                                 "go", "do", "use", "attack", "run", "come", "stop",
                                 "help", "protect", "follow", "wait")
        return actionWords.any { message.contains(it) }
    }

    /**
     * Rileva se la richiesta è personale o generica
     */
    private fun detectPersonalNature(message: String): Boolean {
        // "ti " and "te " carry a trailing space so they do not fire inside words such as "tipo".
        // As a result they do not match at the very end of a message: "grazie a te" gets no hit
        // from "te ". "tu" and "you" have no such guard, so "tutto" or "your" also count.
        val personalIndicators = listOf("tu", "tuo", "tua", "ti ", "te ", "sei", "senti", "provi",
                                       "pensi", "vuoi", "ami", "odi", "paura", "sogno",
                                       "ricordi", "passato", "famiglia", "origine",
                                       "you", "your", "yours", "yourself", "feel", "think",
                                       "want", "love", "hate", "fear", "dream", "remember",
                                       "past", "family", "origin")
        // True as soon as any indicator appears. suggestResponseType only uses this flag together
        // with complexity >= 3, and only when no intent phrase matched.
        return personalIndicators.any { message.contains(it) }
    }

    /**
     * Calcola complessità del messaggio
     */
    private fun calculateComplexity(message: String, topics: List<String>): Int {
        // Builds the score as 1, plus up to 2 for extra topics, plus 1 for several questions, plus
        // 1 for length, plus 1 for deep topics. The maximum raw value is 6, which the final
        // coerceIn brings back to 5. Worked example: topics [battaglia, sentimenti, passato,
        // futuro], two "?", 120 characters gives 1 + 2 + 1 + 1 + 1 = 6, returned as 5.
        var complexity = 1

        // Più topics = più complesso
        complexity += (topics.size - 1).coerceIn(0, 2)

        // Domande multiple
        val questionCount = message.count { it == '?' }
        // A single question mark adds nothing. Only two or more do.
        if (questionCount > 1) complexity++

        // Lunghezza messaggio
        if (message.length > 100) complexity++

        // Topics profondi
        val deepTopics = listOf("futuro", "passato", "sentimenti", "identità")
        // Adds one point at most, however many of the four deep topics are present.
        if (topics.any { deepTopics.contains(it) }) complexity++

        return complexity.coerceIn(1, 5)
    }

    /**
     * Suggerisce il tipo di risposta migliore
     */
    private fun suggestResponseType(intent: String, emotion: String, isPersonal: Boolean, complexity: Int): String {
        // Every intent except "conversazione" has its own branch here. The isPersonal, complexity
        // and emotion branches are therefore reached only when detectDeepIntent fell through to
        // its else.
        return when {
            intent == "connessione_emotiva" -> "emotivo_profondo"
            intent == "richiesta_narrativa" -> "storia"
            intent == "richiesta_opinione" -> "riflessivo"
            intent == "richiesta_stato" -> "stato_personale"
            intent == "richiesta_identità" -> "presentazione"
            intent == "richiesta_aiuto" -> "supportivo"
            intent == "comando" -> "azione"
            intent == "gioco" -> "giocoso"
            intent == "riflessione_profonda" -> "filosofico"
            // Checked before the emotion branches. A personal message of complexity 3 or more with
            // emotion "affetto" becomes "profondo_personale", not "affettuoso".
            isPersonal && complexity >= 3 -> "profondo_personale"
            // Only one emotion is ever passed in, so the order of these four branches never
            // decides between them. Any other emotion, including "neutro", falls to
            // "conversazionale".
            emotion == "affetto" -> "affettuoso"
            emotion == "preoccupazione" -> "rassicurante"
            emotion == "tristezza" -> "confortante"
            emotion == "entusiasmo" -> "entusiasta"
            else -> "conversazionale"
        }
    }

    /**
     * Genera una risposta intelligente basata sull'analisi
     */
    fun generateIntelligentResponse(
        analysis: AnalysisResult,
        nature: String,
        speciesName: String,
        types: List<String>,
        context: ResponseContext,
        pokemonName: String,
        playerMessage: String
    ): String {
        // PRIORITÀ 0: MEMORIA PROFONDA - Registra e ricorda
        DeepMemorySystem.processAndRemember(pokemonName, context.trainerName, playerMessage, analysis.emotion)

        // PRIORITÀ 1: MASTERMIND - Il cuore di tutto
        val supremeResponse = MasterMind.generateSupremeResponse(
            pokemonName,
            context.trainerName,
            playerMessage,
            nature,
            context
        )

        // A non-null reply from MasterMind ends the search. PredictiveIntelligence, CreativeGenius
        // and the templates are then not called for this message.
        // DeepMemorySystem.processAndRemember above has already run in every case, so the message
        // is recorded even when a later step produces the reply.
        if (supremeResponse != null) {
            return applyFinalEnhancements(
                supremeResponse, pokemonName, context, nature,
                analysis, playerMessage, speciesName
            )
        }

        // PRIORITÀ 2: PREDICTIVE - Pensa al futuro
        val playerInsight = PredictiveIntelligence.analyzePlayerBehavior(
            context.trainerName,
            playerMessage,
            analysis.emotion
        )

        // The player insight is computed just before this and only when MasterMind returned null.
        // Both calls are keyed by trainer name, and the generation call also gets the companion's
        // name and nature.
        val predictiveResponse = PredictiveIntelligence.generatePredictiveResponse(
            context.trainerName,
            pokemonName,
            nature,
            playerInsight
        )

        // Same short-circuit rule: a non-null predictive reply skips every CreativeGenius option
        // and the templates, but still goes through applyFinalEnhancements.
        if (predictiveResponse != null) {
            return applyFinalEnhancements(
                predictiveResponse, pokemonName, context, nature,
                analysis, playerMessage, speciesName
            )
        }

        // PRIORITÀ 3: CREATIVE GENIUS - Eleva a arte
        val mainTopic = analysis.topics.firstOrNull() ?: "default"

        // mainTopic is the first topic in extractTopics' map order. "default" only appears when an
        // AnalysisResult with an empty topic list is passed in, since analyzeMessage always
        // supplies at least "generale".
        val poetryOption = CreativeGenius.generatePoem(nature, mainTopic, speciesName)
        if (poetryOption != null) {
            return applyFinalEnhancements(
                poetryOption, pokemonName, context, nature,
                analysis, playerMessage, speciesName
            )
        }

        // The three creative options are tried in a fixed order: poem, riddle, micro-story. The
        // first non-null one is used, and a riddle is only considered when no poem came back.
        val riddleOption = CreativeGenius.proposeRiddle(nature)
        if (riddleOption != null) {
            return applyFinalEnhancements(
                riddleOption, pokemonName, context, nature,
                analysis, playerMessage, speciesName
            )
        }

        // The last outside generator. If it also returns null, the local template selected from
        // suggestedResponseType is used.
        val storyOption = CreativeGenius.generateMicroStory(nature, mainTopic)
        if (storyOption != null) {
            return applyFinalEnhancements(
                storyOption, pokemonName, context, nature,
                analysis, playerMessage, speciesName
            )
        }

        // PRIORITÀ 4: Risposta contestuale standard in base al tipo suggerito
        val baseResponse = when (analysis.suggestedResponseType) {
            "azione" -> generateActionResponse(nature, analysis.topics)
            "affettuoso" -> generateAffectionateResponse(nature, context)
            "filosofico" -> generatePhilosophicalResponse(nature, analysis.topics)
            "emotivo_profondo" -> generateEmotionalResponse(nature, context, analysis.emotion)
            "storia" -> generateStoryResponse(nature, speciesName, types, context, analysis.topics)
            "supportivo" -> generateSupportiveResponse(nature, analysis.topics, context)
            "stato_personale" -> generateStatusResponse(nature, context)
            "riflessivo" -> generateReflectiveResponse(nature, analysis.topics, context)
            "giocoso" -> generatePlayfulResponse(nature, speciesName)
            "presentazione" -> generateIdentityResponse(nature, speciesName, types, pokemonName)
            "rassicurante" -> generateReassuranceResponse(nature, context)
            "entusiasta" -> generateEnthusiasticResponse(nature, analysis.topics)
            "confortante" -> generateComfortResponse(nature, context)
            "profondo_personale" -> generateDeepPersonalResponse(nature, speciesName, analysis.topics, context)
            else -> generateConversationalResponse(nature, analysis.topics, context)
        }

        // Reached only when every outside generator returned null. The when above maps each
        // suggested type to one template generator; "conversazionale" and any unknown value go to
        // generateConversationalResponse. Only the story and identity branches receive the types
        // list, and only identity receives pokemonName.
        return applyFinalEnhancements(
            baseResponse, pokemonName, context, nature,
            analysis, playerMessage, speciesName
        )
    }

    /**
     * Applica tutti i livelli di enhancement alla risposta
     */
    private fun applyFinalEnhancements(
        baseResponse: String,
        pokemonName: String,
        context: ResponseContext,
        nature: String,
        analysis: AnalysisResult,
        playerMessage: String,
        speciesName: String
    ): String {
        // Genius AI Enhancement
        var enrichedResponse = GeniusAI.enrichResponse(
            baseResponse, nature, speciesName, context, analysis.topics, analysis.emotion, playerMessage
        )

        // Ultra Consciousness - aggiungi profondità massima
        val trainerName = context.trainerName

        // 1. Monologo interiore
        val innerMonologue = UltraConsciousness.generateInnerMonologue(pokemonName, nature, analysis.context, playerMessage)
        // Every step below is optional and independent, so any combination of extras can be
        // appended to one reply. The inner monologue alone is set off by a blank line; the nursery
        // rhyme by a single newline; everything else is joined with one space.
        if (innerMonologue != null) {
            enrichedResponse += "\n\n$innerMonologue"
        }

        // 2. Riferimento a sogni/ricordi
        val dreamRef = UltraConsciousness.generateDreamReference(pokemonName, nature, speciesName)
        if (dreamRef != null) {
            enrichedResponse += " $dreamRef"
        }

        // 3. Momento esistenziale
        val existential = UltraConsciousness.generateExistentialMoment(pokemonName, nature, analysis.context)
        // analysis.context here is the conversation-context label from
        // determineConversationContext ("nuovo", "continuazione", "conversazione_lunga",
        // "cambio_argomento"), not the ResponseContext object.
        if (existential != null) {
            enrichedResponse += " $existential"
        }

        // 4. Riflessione sulla crescita
        val growth = UltraConsciousness.reflectOnGrowth(pokemonName, trainerName, nature)
        // The growth reflection is the only UltraConsciousness call that also receives the
        // trainer's name.
        if (growth != null) {
            enrichedResponse += " $growth"
        }

        // 5. Consapevolezza temporale
        val temporal = UltraConsciousness.temporalAwareness(pokemonName, nature)
        if (temporal != null) {
            enrichedResponse += " $temporal"
        }

        // 6. Introspezione profonda
        val introspection = UltraConsciousness.deepIntrospection(pokemonName, nature, analysis.emotion)
        if (introspection != null) {
            enrichedResponse += " $introspection"
        }

        // Creative Genius Enhancement - aggiungi tocchi creativi
        val poetryBonus = CreativeGenius.artisticDescription(analysis.context, nature)
        // Like the other creative extras, this is added after GeniusAI's enrichment, so it is
        // never seen by enrichResponse.
        if (poetryBonus != null) {
            enrichedResponse += " $poetryBonus"
        }

        // Nursery rhyme
        val nursery = CreativeGenius.generateNurseryRhyme(nature, speciesName)
        // Placed on its own line, unlike the surrounding extras, which are joined with a space.
        if (nursery != null) {
            enrichedResponse += "\n$nursery"
        }

        // Analogia creativa
        val mainTopic = analysis.topics.firstOrNull() ?: "default"
        // Recomputed the same way as in generateIntelligentResponse, so the analogy and the
        // imagination trigger below use the same main topic as the creative generators did.
        val analogy = CreativeGenius.generateCreativeAnalogy(mainTopic, nature)
        if (analogy != null) {
            enrichedResponse += " $analogy"
        }

        // Prospettiva laterale
        val lateralPerspective = CreativeGenius.offerLateralPerspective(analysis.context, nature)
        if (lateralPerspective != null) {
            enrichedResponse += " $lateralPerspective"
        }

        // Trigger immaginazione
        val imagination = UltraConsciousness.triggerImagination(pokemonName, nature, mainTopic)
        if (imagination != null) {
            enrichedResponse += " $imagination"
        }

        // DeepMemory Enhancement - integra ricordi e relazione
        // Callback a memoria passata
        val memoryCallback = DeepMemorySystem.generateMemoryCallback(pokemonName, context.trainerName, nature)
        // Memory-based extras come last among the appended pieces. They are called before this
        // turn is saved to conversationMemory, although DeepMemorySystem already saw the message
        // in processAndRemember.
        if (memoryCallback != null) {
            enrichedResponse += " $memoryCallback"
        }

        // Insight relazionale
        val relationshipInsight = DeepMemorySystem.generateRelationshipInsight(pokemonName, context.trainerName, nature)
        if (relationshipInsight != null) {
            enrichedResponse += " $relationshipInsight"
        }

        // Salva in memoria
        saveToMemory(
            context.trainerName, pokemonName, playerMessage, enrichedResponse,
            analysis.topics.firstOrNull() ?: "generale", analysis.emotion
        )

        // Aggiungi riferimento a conversazioni precedenti
        var finalResponse = enrichedResponse
        // The turn was saved just above, with the enriched text before this prefix and before
        // {trainer} substitution, so stored responses keep the raw placeholder. analysis.context
        // was computed before that save, so "continuazione" still means the previous turn shared
        // this message's topic.
        if (analysis.context == "continuazione") {
            finalResponse = addContinuity(finalResponse, nature)
        }

        // Template replacement: sostituisci {trainer} con il nome
        finalResponse = finalResponse.replace("{trainer}", context.trainerName)

        // String.replace swaps every occurrence. Because it runs after all extras and the
        // continuity prefix are in place, placeholders coming from any of the outside systems are
        // filled too. Text without {trainer} is returned unchanged.
        return finalResponse
    }

    /**
     * Template for the "emotivo_profondo" type, that is for intent "connessione_emotiva". The
     * nature picks one of six groups of four answers. Only the nature is used to choose; context
     * and emotion do not change the result.
     */
    private fun generateEmotionalResponse(nature: String, context: ResponseContext, emotion: String): String {
        // Nature is lowercased, so "Gentle" and "gentle" both land in the first group. Natures not
        // listed, including ones handled elsewhere such as "naive" alone, use the generic else
        // group. Each branch hands Lang.tList an Italian list and a matching English list.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Il sentimento è reciproco, {trainer}. Il nostro legame è qualcosa di prezioso.",
                    "Grazie... Queste parole significano molto per me. Ti voglio bene anch'io.",
                    "Il nostro legame è profondo. Sono grato ogni giorno di essere con te.",
                    "*sorride serenamente* Anche tu sei nel mio cuore, {trainer}."
                ),
                listOf(
                    "The feeling is mutual, {trainer}. Our bond is something precious.",
                    "Thank you... Those words mean a lot to me. I care about you too.",
                    "Our bond runs deep. I'm grateful every day to be with you.",
                    "*smiles serenely* You're in my heart too, {trainer}."
                )
            )
            "bashful", "timid" -> Lang.tList(
                listOf(
                    "D-davvero...? *arrossisce* A-anche io ti voglio bene, {trainer}...",
                    "I-io... *nasconde la faccia* Grazie... Sei così gentile con me...",
                    "Q-questo... significa tanto... *voce tremante* Ti voglio bene anch'io...",
                    "*cuore che batte forte* {trainer}... G-grazie per amarmi..."
                ),
                listOf(
                    "R-really...? *blushes* I-I love you too, {trainer}...",
                    "I-I... *hides face* Thank you... You're so kind to me...",
                    "Th-this... means so much... *trembling voice* I love you too...",
                    "*heart pounding* {trainer}... Th-thank you for loving me..."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "E io proteggerò sempre questo legame. Sei importante per me, {trainer}.",
                    "Anche io... *distoglie lo sguardo* Ti voglio bene. Non lo dico spesso, ma è vero.",
                    "Il nostro legame mi dà forza. Combatto per te, sempre.",
                    "{trainer}... *annuisce con decisione* Anche tu sei tutto per me."
                ),
                listOf(
                    "And I will always protect this bond. You mean everything to me, {trainer}.",
                    "Me too... *looks away* I love you. I don't say it often, but it's true.",
                    "Our bond gives me strength. I fight for you, always.",
                    "{trainer}... *nods firmly* You are everything to me too."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Anche io ti voglio tanto bene, {trainer}! Sei la persona più importante per me!",
                    "Awww! Mi fai sciogliere il cuore! Sai che sei il migliore, vero?",
                    "Ti voglio un mondo di bene! Stare con te è la cosa più bella!",
                    "{trainer}... *occhi lucidi* Grazie per volermi bene! Sono così felice!"
                ),
                listOf(
                    "I love you so much too, {trainer}! You're the most important person to me!",
                    "Awww! You're melting my heart! You know you're the best, right?",
                    "I care about you so so much! Being with you is the most wonderful thing!",
                    "{trainer}... *teary eyes* Thank you for loving me! I'm so happy!"
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Beh, OVVIAMENTE mi vuoi bene! Sono irresistibile! ...Anche io, però. Sul serio.",
                    "*si gira per nascondere il sorriso* Sì beh... Anch'io ti sopporto abbastanza.",
                    "Ugh, mi fai diventare sentimentale! ...Ti voglio bene anch'io, ok?!",
                    "Certo che mi ami, sono FANTASTICO! Ma... anche tu non sei male, {trainer}."
                ),
                listOf(
                    "Well, OBVIOUSLY you love me! I'm irresistible! ...Me too, though. Seriously.",
                    "*turns away to hide a smile* Yeah well... I tolerate you pretty well too.",
                    "Ugh, you're making me sentimental! ...I love you too, ok?!",
                    "Of COURSE you love me, I'm AMAZING! But... you're not bad either, {trainer}."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Anche io ti voglio bene, {trainer}! Il nostro legame è speciale.",
                    "Queste parole mi scaldano il cuore. Grazie, {trainer}.",
                    "Sono felice di sentirti dire questo. Ti voglio bene anch'io!",
                    "*sorride* Il sentimento è reciproco, {trainer}."
                ),
                listOf(
                    "I love you too, {trainer}! Our bond is special.",
                    "Those words warm my heart. Thank you, {trainer}.",
                    "I'm happy to hear you say that. I love you too!",
                    "*smiles* The feeling is mutual, {trainer}."
                )
            )
        }

        // List.random() picks uniformly and would throw on an empty list. Every branch above
        // supplies four entries, so a choice is always available.
        return responses.random()
    }

    /**
     * Chooses a story theme from the topics, then delegates to the matching story generator.
     * Parameters not needed by a theme, such as species and types, are only forwarded to the
     * origin story.
     */
    private fun generateStoryResponse(
        nature: String,
        species: String,
        types: List<String>,
        context: ResponseContext,
        topics: List<String>
    ): String {
        // The order sets priority when several topics match: battaglia beats passato, which beats
        // futuro, which beats relazione. With none of them, one of four other themes is drawn at
        // random on each call.
        val storyTheme = when {
            topics.contains("battaglia") -> "battle"
            topics.contains("passato") -> "origin"
            topics.contains("futuro") -> "dream"
            topics.contains("relazione") -> "bond"
            else -> listOf("adventure", "lesson", "memory", "wonder").random()
        }

        // The else branch is what handles "wonder", the only randomly drawn theme without its own
        // branch.
        return when (storyTheme) {
            "battle" -> generateBattleStory(nature)
            "origin" -> generateOriginStory(nature, species, types)
            "dream" -> generateDreamStory(nature)
            "bond" -> generateBondStory(nature, context)
            "adventure" -> generateAdventureStory(nature)
            "lesson" -> generateLessonStory(nature)
            "memory" -> generateMemoryStory(nature, context)
            else -> generateWonderStory(nature)
        }
    }

    /**
     * Only adamant, brave, jolly and timid have their own battle stories. Other natures, including
     * naive and sassy, get the generic set. The lists contain {trainer}, which
     * applyFinalEnhancements fills in later.
     */
    private fun generateBattleStory(nature: String): String {
        val stories = when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(listOf(
                "La mia battaglia più memorabile? Contro un avversario che sembrava imbattibile. Tutti pensavano avessi perso, ma ho trovato una forza che non sapevo di avere. Ho capito che i limiti sono solo nella mente.",
                "C'è stata una battaglia dove ero a terra, ferito, quasi sconfitto. Ma ho pensato a chi credeva in me, e mi sono rialzato. Quel giorno ho imparato che arrendersi non è un'opzione.",
                "Una volta ho affrontato tre avversari da solo per proteggere un amico ferito. Non ho vinto... ma non hanno passato. A volte vincere non è battere l'avversario, è non mollare."
            ), listOf(
                "My most memorable battle? Against an opponent that seemed unbeatable. Everyone thought I'd lost, but I found a strength I didn't know I had. I learned that limits only exist in the mind.",
                "There was a battle where I was down, hurt, nearly defeated. But I thought of those who believed in me, and I got back up. That day I learned that giving up is not an option.",
                "Once I faced three opponents alone to protect an injured friend. I didn't win... but they didn't get through. Sometimes winning isn't beating your opponent, it's refusing to give up."
            ))
            "jolly" -> Lang.tList(listOf(
                "Oh oh! Una volta ho vinto una battaglia usando una mossa SUPER creativa! Tutti erano tipo 'wow!' e io ero tipo 'lo so, sono un genio!' È stato EPICO!",
                "La mia battaglia preferita? Quella dove ho fatto ridere anche l'avversario! Alla fine ci siamo stretti la mano... zampa... quello che era! Le battaglie migliori finiscono con nuovi amici!",
                "C'è stata una battaglia pazzesca dove tutto sembrava perduto e poi BAM! Colpo critico! Vittoria! {trainer} era così contento che abbiamo festeggiato con gli snack!"
            ), listOf(
                "Oh oh! Once I won a battle using a SUPER creative move! Everyone was like 'wow!' and I was like 'I know, I'm a genius!' It was EPIC!",
                "My favorite battle? The one where I even made my opponent laugh! We ended up shaking hands... paws... whatever! The best battles end with new friends!",
                "There was this crazy battle where everything seemed lost and then BAM! Critical hit! Victory! {trainer} was so happy we celebrated with snacks!"
            ))
            "timid" -> Lang.tList(listOf(
                "R-ricordo una volta... Avevo tanta paura ma {trainer} contava su di me. Le mie zampe tremavano, ma ho combattuto. E sai? Ce l'ho fatta. Forse la paura non è debolezza...",
                "C'è stata una battaglia dove volevo scappare. Ma poi ho visto {trainer} che mi incoraggiava e... ho trovato il coraggio. Quella volta ho capito che non sono solo.",
                "Una volta ero terrorizzato dal mio avversario. Ma ho chiuso gli occhi, ho respirato, e ho dato tutto. Non ricordo se ho vinto, ma ricordo che non sono scappato. Era abbastanza."
            ), listOf(
                "I-I remember once... I was so scared but {trainer} was counting on me. My paws were trembling, but I fought. And you know what? I made it. Maybe fear isn't weakness...",
                "There was a battle where I wanted to run away. But then I saw {trainer} cheering me on and... I found the courage. That time I realized I'm not alone.",
                "Once I was terrified of my opponent. But I closed my eyes, took a breath, and gave it everything. I don't remember if I won, but I remember I didn't run. That was enough."
            ))
            else -> Lang.tList(listOf(
                "Ogni battaglia mi ha insegnato qualcosa. Quella che ricordo di più è stata quando ho capito che non si combatte per vincere, ma per proteggere ciò che ami.",
                "C'è stata una battaglia che mi ha cambiato. Ho perso, ma in quella sconfitta ho trovato la determinazione di diventare più forte. Le sconfitte sono maestre severe ma oneste.",
                "La battaglia più importante non è stata contro un nemico, ma contro me stesso. I miei dubbi, le mie paure. Quel giorno ho vinto contro di loro."
            ), listOf(
                "Every battle taught me something. The one I remember most was when I understood you don't fight to win, but to protect what you love.",
                "There was a battle that changed me. I lost, but in that defeat I found the determination to become stronger. Defeats are harsh but honest teachers.",
                "The most important battle wasn't against an enemy, but against myself. My doubts, my fears. That day I won against them."
            ))
        }

        return stories.random()
    }

    /**
     * Builds an origin tale from the first listed type. The nature parameter does not affect the
     * result, and only one random sentence of four is returned.
     */
    private fun generateOriginStory(nature: String, species: String, types: List<String>): String {
        // Only the first type counts; a dual-typed species is described by its first entry alone.
        // An empty list gives null here and falls to the generic place text, as does any type not
        // listed.
        val typeOrigin = when (types.firstOrNull()?.lowercase()) {
            "dragon" -> Lang.t("in un luogo antico, dove si dice vivessero i draghi leggendari", "in an ancient place, where legendary dragons once lived")
            "psychic" -> Lang.t("in un luogo mistico, pieno di energia strana", "in a mystical place, full of strange energy")
            "electric" -> Lang.t("durante un grande temporale", "during a great thunderstorm")
            "ice" -> Lang.t("tra le montagne ghiacciate, dove la neve non si scioglie mai", "among the frozen mountains, where snow never melts")
            "dark" -> Lang.t("nell'ombra, dove pochi osano guardare", "in the shadows, where few dare to look")
            "fire" -> Lang.t("vicino a un vulcano, dove il fuoco danzava liberamente", "near a volcano, where fire danced freely")
            "fairy" -> Lang.t("in un prato incantato, pieno di magia", "in an enchanted meadow, full of magic")
            "ghost" -> Lang.t("in circostanze... misteriose. Non ricordo tutto.", "under... mysterious circumstances. I don't remember everything.")
            "grass" -> Lang.t("in una foresta antica e rigogliosa", "in an ancient, lush forest")
            "water" -> Lang.t("vicino a un grande lago cristallino", "near a great crystal-clear lake")
            else -> Lang.t("in un luogo speciale che porto sempre nel cuore", "in a special place I always carry in my heart")
        }

        // typeOrigin and species are interpolated now, while {trainer} stays literal until
        // applyFinalEnhancements replaces it. species appears only in the second template of each
        // language.
        val stories = Lang.tList(listOf(
            "Sono nato $typeOrigin. I miei primi ricordi sono di luce e calore... o forse freddo e ombre. Ma ricordo una cosa chiaramente: la curiosità di scoprire il mondo.",
            "La mia storia inizia $typeOrigin. Ero solo un piccolo $species, confuso e curioso. Il mondo era così grande, e io così piccolo. Ma dentro di me ardeva qualcosa di speciale.",
            "Vengo $typeOrigin. Non ho conosciuto i miei genitori a lungo, ma mi hanno lasciato qualcosa: la forza di essere me stesso. E poi ho incontrato {trainer}, e tutto è cambiato.",
            "I miei primi giorni sono stati $typeOrigin. Ogni giorno era una scoperta. Poi il destino mi ha portato da {trainer}. A volte penso che doveva andare così."
        ), listOf(
            "I was born $typeOrigin. My earliest memories are of light and warmth... or perhaps cold and shadows. But I remember one thing clearly: the curiosity to discover the world.",
            "My story begins $typeOrigin. I was just a small $species, confused and curious. The world was so big, and I was so small. But something special burned inside me.",
            "I come from $typeOrigin. I didn't know my parents for long, but they left me something: the strength to be myself. And then I met {trainer}, and everything changed.",
            "My first days were $typeOrigin. Every day was a discovery. Then fate brought me to {trainer}. Sometimes I think it was meant to be."
        ))
        return stories.random()
    }

    /**
     * One fixed text per nature group rather than a random pick, so the same nature always gets
     * the same dream from this generator.
     */
    private fun generateDreamStory(nature: String): String {
        return when (nature.lowercase()) {
            "gentle", "calm" -> Lang.t(
                "Sogno un mondo in pace, dove Pokemon e umani vivano in armonia. Sembra utopistico, vero? Ma ogni grande cambiamento inizia con un sogno. E io ci credo, anche nei giorni difficili.",
                "I dream of a world at peace, where Pokemon and humans live in harmony. Sounds utopian, right? But every great change begins with a dream. And I believe in it, even on the hard days."
            )
            "adamant", "brave" -> Lang.t(
                "Il mio sogno? Diventare abbastanza forte da proteggere chiunque ami. Non per gloria o fama, ma perché nessuno debba mai soffrire se posso impedirlo. È un sogno grande, lo so. Ma i sogni piccoli non valgono la pena di essere sognati.",
                "My dream? To become strong enough to protect everyone I love. Not for glory or fame, but so no one ever has to suffer if I can prevent it. It's a big dream, I know. But small dreams aren't worth dreaming."
            )
            "jolly", "naive" -> Lang.t(
                "Il mio sogno? Viaggiare OVUNQUE! Vedere ogni angolo del mondo, fare amicizia con tutti, provare ogni cibo! E poi, alla fine, tornare da {trainer} e raccontare tutto! Sarebbe FANTASTICO!",
                "My dream? To travel EVERYWHERE! See every corner of the world, make friends with everyone, try every food! And then, in the end, come back to {trainer} and tell them everything! That would be AMAZING!"
            )
            "sassy" -> Lang.t(
                "Il mio sogno? Essere riconosciuto come il Pokemon più straordinario di sempre! Statue, fan club, merchandise... Ok sto scherzando. Forse. Il mio vero sogno? Che {trainer} sia sempre fiero di me.",
                "My dream? To be recognized as the most extraordinary Pokemon ever! Statues, fan clubs, merchandise... Ok I'm joking. Maybe. My real dream? For {trainer} to always be proud of me."
            )
            "timid" -> Lang.t(
                "I-il mio sogno... Vorrei un giorno essere coraggioso. Non tremare più quando ho paura. E... avere tanti amici che mi accettano per come sono. È stupido?",
                "M-my dream... I'd like to be brave someday. To stop trembling when I'm scared. And... to have lots of friends who accept me for who I am. Is that silly?"
            )
            else -> Lang.t(
                "Il mio sogno è semplice ma importante: crescere, imparare, e un giorno guardare indietro sapendo che ho vissuto al massimo. E che ho reso felice chi amo.",
                "My dream is simple but important: to grow, to learn, and one day look back knowing I lived life to the fullest. And that I made the ones I love happy."
            )
        }
    }

    /**
     * The same four bond memories are used for every nature. Both parameters are accepted but do
     * not change which texts are offered.
     */
    private fun generateBondStory(nature: String, context: ResponseContext): String {
        return Lang.tList(listOf(
            "Sai quando ho capito che {trainer} era speciale? La prima volta che mi ha curato quando stavo male. Non doveva, ma l'ha fatto. Da quel momento ho saputo che avrei fatto qualsiasi cosa per lui.",
            "Il nostro legame... È strano, sai? All'inizio ero diffidente. Ma {trainer} è stato paziente, gentile. Giorno dopo giorno, ha conquistato la mia fiducia. Ora non riesco a immaginare la vita senza di lui.",
            "Ricordo la prima battaglia insieme. Eravamo goffi, scoordinati. Ma {trainer} non si è arrabbiato. Ha detto 'Riproveremo'. Quelle parole... Mi hanno fatto capire che eravamo una squadra.",
            "C'è stato un momento, non molto tempo fa, dove avrei potuto andarmene. Ero confuso, arrabbiato. Ma poi ho guardato {trainer} e ho capito: questo è dove voglio essere. Casa non è un posto, sono le persone."
        ), listOf(
            "You know when I realized {trainer} was special? The first time they healed me when I was hurt. They didn't have to, but they did. From that moment I knew I'd do anything for them.",
            "Our bond... It's strange, you know? At first I was wary. But {trainer} was patient, kind. Day after day, they earned my trust. Now I can't imagine life without them.",
            "I remember our first battle together. We were clumsy, uncoordinated. But {trainer} didn't get angry. They said 'We'll try again.' Those words... They made me realize we were a team.",
            "There was a moment, not long ago, where I could have left. I was confused, angry. But then I looked at {trainer} and understood: this is where I want to be. Home isn't a place, it's the people."
        )).random()
    }

    /**
     * The adventure texts are the same for every nature. Only the random pick varies between
     * calls.
     */
    private fun generateAdventureStory(nature: String): String {
        return Lang.tList(listOf(
            "Una volta mi sono perso in una foresta misteriosa. Era spaventoso, ma anche... eccitante? Ho scoperto posti che nessuno aveva mai visto. Alla fine ho ritrovato la strada, ma una parte di me voleva continuare a esplorare.",
            "C'è stata un'avventura incredibile dove abbiamo attraversato montagne, fiumi, e persino una caverna piena di cristalli luminosi! Ogni passo era una scoperta. Quello è stato il giorno in cui ho capito perché amo viaggiare.",
            "Ti racconto di quando abbiamo trovato rovine antiche. C'erano simboli misteriosi, trappole, tesori nascosti! Era come essere in una leggenda. A volte la realtà supera l'immaginazione.",
            "L'avventura più strana? Quella volta che abbiamo aiutato un Pokemon selvatico a ritrovare la sua famiglia. Non c'erano nemici da battere, solo un viaggio. Ma è stata una delle esperienze più belle."
        ), listOf(
            "Once I got lost in a mysterious forest. It was scary, but also... exciting? I discovered places no one had ever seen. In the end I found my way back, but part of me wanted to keep exploring.",
            "There was an incredible adventure where we crossed mountains, rivers, and even a cave full of glowing crystals! Every step was a discovery. That was the day I understood why I love traveling.",
            "Let me tell you about when we found ancient ruins. There were mysterious symbols, traps, hidden treasures! It was like being in a legend. Sometimes reality surpasses imagination.",
            "The strangest adventure? That time we helped a wild Pokemon find its family. There were no enemies to defeat, just a journey. But it was one of the most beautiful experiences."
        )).random()
    }

    /**
     * One fixed lesson per nature group. "jolly" here does not include "naive", so naive falls to
     * the generic lesson.
     */
    private fun generateLessonStory(nature: String): String {
        return when (nature.lowercase()) {
            "gentle", "calm" -> Lang.t(
                "Ho imparato che la pazienza è una virtù sottovalutata. Tutto ha il suo tempo. I fiori sbocciano quando sono pronti, non quando li forzi. Vale anche per noi, per i nostri sogni, per le relazioni.",
                "I've learned that patience is an underrated virtue. Everything has its time. Flowers bloom when they're ready, not when you force them. The same goes for us, our dreams, our relationships."
            )
            "adamant", "brave" -> Lang.t(
                "La lezione più importante che ho imparato? La vera forza non è non cadere mai. È rialzarsi ogni volta. Ho perso battaglie, ho fallito, ho dubitato di me stesso. Ma sono sempre tornato in piedi. Quello è il vero coraggio.",
                "The most important lesson I've learned? True strength isn't never falling. It's getting back up every time. I've lost battles, I've failed, I've doubted myself. But I always got back on my feet. That's real courage."
            )
            "jolly" -> Lang.t(
                "Sai cosa ho imparato? Che ridere è importante! Anche nei momenti difficili, trovare qualcosa di positivo ti aiuta ad andare avanti. La vita è troppo breve per essere sempre seri!",
                "You know what I've learned? That laughing is important! Even in tough times, finding something positive helps you keep going. Life is too short to always be serious!"
            )
            "sassy" -> Lang.t(
                "Ho imparato che essere sicuri di sé è bello, ma ascoltare gli altri è importante. Anche io sbaglio. A volte. Raramente. Ma succede. E va bene ammeterlo.",
                "I've learned that confidence is great, but listening to others is important. Even I make mistakes. Sometimes. Rarely. But it happens. And it's okay to admit it."
            )
            "timid" -> Lang.t(
                "H-ho imparato che... va bene avere paura. La paura non ti rende debole. Quello che fai NONOSTANTE la paura, quello conta. E... che chiedere aiuto non è vergogna.",
                "I-I've learned that... it's okay to be afraid. Fear doesn't make you weak. What you do DESPITE the fear, that's what matters. And... that asking for help isn't shameful."
            )
            else -> Lang.t(
                "La lezione più grande? Che non siamo soli. Anche quando sembra così, c'è sempre qualcuno che si preoccupa. A volte basta solo... tendere la mano.",
                "The greatest lesson? That we're not alone. Even when it seems that way, there's always someone who cares. Sometimes you just need to... reach out."
            )
        }
    }

    /**
     * The memory stories do not depend on nature or context. Three of the four entries refer to
     * {trainer} for later substitution.
     */
    private fun generateMemoryStory(nature: String, context: ResponseContext): String {
        return Lang.tList(listOf(
            "C'è un ricordo che custodisco sempre: la prima volta che {trainer} mi ha sorriso davvero. Non per educazione, ma con gli occhi. In quel momento ho capito di essere a casa.",
            "Ricordo un tramonto che abbiamo guardato insieme. Non parlavamo, ma non serviva. A volte il silenzio dice più di mille parole. Quel momento è ancora con me.",
            "Il ricordo più bello? Quando ero malato e {trainer} è rimasto sveglio tutta la notte per me. Non me lo dimenticherò mai. Qualcuno si preoccupava davvero.",
            "Mi ricordo la prima vittoria importante. {trainer} era così felice! Mi ha abbracciato forte. Quel momento, quella gioia condivisa... È per quello che combatto."
        ), listOf(
            "There's a memory I always treasure: the first time {trainer} truly smiled at me. Not out of politeness, but with their eyes. In that moment I knew I was home.",
            "I remember a sunset we watched together. We didn't speak, but we didn't need to. Sometimes silence says more than a thousand words. That moment is still with me.",
            "The most beautiful memory? When I was sick and {trainer} stayed up all night for me. I'll never forget it. Someone truly cared.",
            "I remember our first important victory. {trainer} was so happy! They hugged me tight. That moment, that shared joy... That's what I fight for."
        )).random()
    }

    /**
     * Used for the "wonder" theme and for any unknown theme value passed from
     * generateStoryResponse.
     */
    private fun generateWonderStory(nature: String): String {
        return Lang.tList(listOf(
            "Sai cosa mi meraviglia sempre? Come il mondo sia pieno di cose incredibili. Ogni giorno c'è qualcosa di nuovo da scoprire, se solo apri gli occhi.",
            "A volte mi fermo a pensare all'universo. Quanto è grande, quanti misteri nasconde. Noi siamo piccoli, ma in qualche modo... facciamo parte di tutto questo.",
            "Mi chiedo spesso cosa pensano gli altri Pokemon. Se sognano come noi, se hanno paure e speranze. Credo che in fondo siamo tutti più simili di quanto pensiamo.",
            "C'è qualcosa di magico nel mondo. Nei tramonti, nelle stelle, nel modo in cui le cose sembrano connettersi. Non so spiegarlo, ma lo sento."
        ), listOf(
            "You know what always amazes me? How the world is full of incredible things. Every day there's something new to discover, if you just open your eyes.",
            "Sometimes I stop and think about the universe. How vast it is, how many mysteries it holds. We're small, but somehow... we're part of all of this.",
            "I often wonder what other Pokemon think. If they dream like us, if they have fears and hopes. I think deep down we're all more alike than we realize.",
            "There's something magical about the world. In sunsets, in stars, in the way things seem to connect. I can't explain it, but I feel it."
        )).random()
    }

    /**
     * Picks a reflection for the first topic only. Worked example: topics [passato, futuro] gives
     * "passato", which has no entry, so the generale texts are used even though futuro has its
     * own.
     */
    private fun generateReflectiveResponse(nature: String, topics: List<String>, context: ResponseContext): String {
        val topic = topics.firstOrNull() ?: "generale"
        // Only five keys are defined in each language map: battaglia, futuro, relazione,
        // sentimenti and generale. Every other topic reaches the fallback below.
        val reflections = Lang.tMap(
            mapOf(
                "battaglia" to listOf(
                    "Penso che le battaglie siano più di semplici scontri. Sono test di volontà, di legame, di strategia. Ogni battaglia mi insegna qualcosa su me stesso.",
                    "Secondo me, vincere non è tutto. È come combatti che conta. Con onore, rispetto, e dando il massimo. La vittoria senza questi non ha valore."
                ),
                "futuro" to listOf(
                    "Il futuro... È eccitante e spaventoso insieme. Non sappiamo cosa ci aspetta, ma forse è meglio così. L'incertezza rende ogni scelta significativa.",
                    "Credo che il futuro lo costruiamo noi, giorno dopo giorno. Ogni piccola decisione conta. Ogni momento è un mattone del domani."
                ),
                "relazione" to listOf(
                    "I legami sono la cosa più preziosa che abbiamo. Possono essere fragili, richiedono cura. Ma quando sono veri, ti danno una forza incredibile.",
                    "Penso che le relazioni ci definiscano. Chi amiamo, chi ci ama. Siamo la somma delle connessioni che creiamo."
                ),
                "sentimenti" to listOf(
                    "I sentimenti sono complicati, vero? A volte non hanno senso. Ma credo che vadano ascoltati, non ignorati. Ci dicono qualcosa di importante su noi stessi.",
                    "Secondo me, provare emozioni forti non è debolezza. È essere vivi. Chi non sente nulla si sta solo proteggendo dal vivere davvero."
                ),
                "generale" to listOf(
                    "Sai cosa penso? Che la vita sia fatta di momenti piccoli. Non sono le grandi imprese a definirci, ma le scelte quotidiane.",
                    "Riflettevo su quanto siamo fortunati. Ad esistere, a incontrarci, a condividere questo viaggio. Non è scontato."
                )
            ),
            mapOf(
                "battaglia" to listOf(
                    "I think battles are more than just clashes. They're tests of will, of bonds, of strategy. Every battle teaches me something about myself.",
                    "In my opinion, winning isn't everything. It's how you fight that matters. With honor, respect, and giving your all. Victory without these has no value."
                ),
                "futuro" to listOf(
                    "The future... It's exciting and scary at the same time. We don't know what awaits us, but maybe that's for the best. Uncertainty makes every choice meaningful.",
                    "I believe we build the future ourselves, day by day. Every small decision matters. Every moment is a building block of tomorrow."
                ),
                "relazione" to listOf(
                    "Bonds are the most precious thing we have. They can be fragile, they need care. But when they're real, they give you incredible strength.",
                    "I think relationships define us. Who we love, who loves us. We are the sum of the connections we create."
                ),
                "sentimenti" to listOf(
                    "Feelings are complicated, aren't they? Sometimes they don't make sense. But I believe they should be listened to, not ignored. They tell us something important about ourselves.",
                    "In my opinion, feeling strong emotions isn't weakness. It's being alive. Those who feel nothing are just protecting themselves from truly living."
                ),
                "generale" to listOf(
                    "You know what I think? That life is made of small moments. It's not the great deeds that define us, but the everyday choices.",
                    "I was reflecting on how lucky we are. To exist, to meet each other, to share this journey. It's not something to take for granted."
                )
            )
        )

        // The !! relies on "generale" being present in the map returned by Lang.tMap, as it is in
        // both maps given above.
        return reflections[topic]?.random() ?: reflections["generale"]!!.random()
    }

    private fun generateStatusResponse(nature: String, context: ResponseContext): String {
        // Only "critical" and "low" add text. Any other status, including an unexpected value,
        // leaves the fragment empty.
        val healthFactor = when (context.healthStatus) {
            "critical" -> Lang.t("molto male - ", "really bad - ")
            "low" -> Lang.t("non benissimo - ", "not great - ")
            else -> ""
        }

        // Only five natures add a fragment, and here "calm" and "brave" stand alone rather than
        // paired with gentle and adamant as in other generators.
        val emotionalState = when (nature.lowercase()) {
            "calm" -> Lang.t("in pace interiore. ", "at inner peace. ")
            "brave" -> Lang.t("forte e determinato. ", "strong and determined. ")
            "jolly" -> Lang.t("ma l'umore è alto! ", "but my mood is high! ")
            "sassy" -> Lang.t("favoloso, ovviamente. ", "fabulous, obviously. ")
            "timid" -> Lang.t("un po' ansioso, come sempre. ", "a bit anxious, as always. ")
            else -> ""
        }

        // Night is checked first, so at night the weather never adds its sentence. Only "rain" and
        // "clear" weather are recognised.
        val contextual = when {
            context.timeOfDay == "night" -> Lang.t("La notte mi rende pensieroso.", "The night makes me thoughtful.")
            context.weather == "rain" -> Lang.t("Questa pioggia influenza il mio umore.", "This rain affects my mood.")
            context.weather == "clear" -> Lang.t("Il bel tempo mi mette di buon umore!", "The nice weather puts me in a good mood!")
            else -> ""
        }

        // Each frame concatenates the fragments with no further spacing logic. Empty fragments
        // simply vanish from the sentence.
        val bases = Lang.tList(listOf(
            "Sto $healthFactor" + "bene, $emotionalState$contextual Grazie per chiedere, {trainer}!",
            "$healthFactor" + "Tutto sommato bene! $emotionalState$contextual E tu come stai?",
            "Fisicamente $healthFactor" + "ok, emotivamente $emotionalState$contextual"
        ), listOf(
            "I'm $healthFactor" + "doing well, $emotionalState$contextual Thanks for asking, {trainer}!",
            "$healthFactor" + "All things considered, good! $emotionalState$contextual How about you?",
            "Physically $healthFactor" + "ok, emotionally $emotionalState$contextual"
        ))
        return bases.random()
    }

    /**
     * Not random: name, species and the first type fully decide the reply, apart from which
     * language text Lang.t returns.
     */
    private fun generateIdentityResponse(nature: String, species: String, types: List<String>, name: String): String {
        // Six types have their own lines. Any other first type, or an empty list, gets the generic
        // "unique" sentence.
        val typeIdentity = when (types.firstOrNull()?.lowercase()) {
            "dragon" -> Lang.t("Discendo da un'antica stirpe. Il sangue dei draghi scorre nelle mie vene.", "I descend from an ancient lineage. The blood of dragons flows through my veins.")
            "psychic" -> Lang.t("La mia mente è il mio potere. Vedo oltre, sento oltre, comprendo oltre.", "My mind is my power. I see beyond, I sense beyond, I understand beyond.")
            "electric" -> Lang.t("Sono energia pura. Velocità, potenza, l'essenza stessa del movimento.", "I am pure energy. Speed, power, the very essence of motion.")
            "fire" -> Lang.t("Porto dentro di me la fiamma eterna. Il fuoco è passione, forza, vita.", "I carry the eternal flame within me. Fire is passion, strength, life.")
            "grass" -> Lang.t("Sono connesso alla natura. Sento la terra, le piante, il ciclo della vita.", "I'm connected to nature. I feel the earth, the plants, the cycle of life.")
            "water" -> Lang.t("Sono fluido come l'acqua. Mi adatto, scorro, ma sono anche una forza inarrestabile.", "I'm fluid like water. I adapt, I flow, but I'm also an unstoppable force.")
            else -> Lang.t("Sono unico, come ogni creatura in questo mondo.", "I am unique, like every creature in this world.")
        }

        return Lang.t("Sono $name, un $species. $typeIdentity Ma più di tutto, sono il compagno di {trainer}. Questa è l'identità che conta di più per me.",
            "I'm $name, a $species. $typeIdentity But above all, I'm {trainer}'s companion. That's the identity that matters most to me."
        )
    }

    /**
     * Used for the "supportivo" type (intent richiesta_aiuto). The five lines do not vary with
     * nature, topics or context.
     */
    private fun generateSupportiveResponse(nature: String, topics: List<String>, context: ResponseContext): String {
        return Lang.tList(listOf(
            "Ehi, qualsiasi cosa sia, ce la faremo insieme. Non sei solo in questo, {trainer}.",
            "Posso aiutarti! Dimmi cosa ti serve. Anche solo ascoltare, se vuoi parlare.",
            "So che a volte le cose sembrano difficili. Ma hai superato tanto già. Puoi farcela anche questa volta.",
            "Sono qui per te, {trainer}. Qualsiasi cosa succeda, affronteremo insieme.",
            "Non devi avere tutte le risposte subito. Prenditi il tuo tempo. Io resto qui."
        ), listOf(
            "Hey, whatever it is, we'll get through it together. You're not alone in this, {trainer}.",
            "I can help! Tell me what you need. Even just listening, if you want to talk.",
            "I know things seem tough sometimes. But you've overcome so much already. You can make it through this too.",
            "I'm here for you, {trainer}. Whatever happens, we'll face it together.",
            "You don't need to have all the answers right away. Take your time. I'll be right here."
        )).random()
    }

    /**
     * Used when intent is "comando". Adamant and brave share one voice, timid and sassy have their
     * own, and every other nature gets the neutral list.
     */
    private fun generateActionResponse(nature: String, topics: List<String>): String {
        val responses = when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(listOf(
                "Capito! Sono pronto all'azione! Dimmi cosa fare!",
                "Agli ordini! Non ti deluderò!",
                "Consideralo fatto! Andiamo!"
            ), listOf(
                "Got it! I'm ready for action! Tell me what to do!",
                "At your command! I won't let you down!",
                "Consider it done! Let's go!"
            ))
            "timid" -> Lang.tList(listOf(
                "O-ok! C-ci provo! Spero di riuscirci...",
                "V-va bene! Farò del mio meglio!",
                "S-subito! Non ti deluderò... spero!"
            ), listOf(
                "O-ok! I-I'll try! I hope I can do it...",
                "A-alright! I'll do my best!",
                "R-right away! I won't let you down... I hope!"
            ))
            "sassy" -> Lang.tList(listOf(
                "Ugh, va bene! Lo faccio, lo faccio!",
                "Sì sì, ho capito! Guarda e impara!",
                "Ok BOSS! *eye roll* Ci penso io!"
            ), listOf(
                "Ugh, fine! I'll do it, I'll do it!",
                "Yeah yeah, I got it! Watch and learn!",
                "Ok BOSS! *eye roll* I'll handle it!"
            ))
            else -> Lang.tList(listOf(
                "Ricevuto! Mi metto subito al lavoro!",
                "Ok! Ci penso io!",
                "Capito! Andiamo!"
            ), listOf(
                "Roger that! I'm on it right away!",
                "Ok! I'll take care of it!",
                "Got it! Let's go!"
            ))
        }

        return responses.random()
    }

    /**
     * Used for intent "gioco". The lines are the same for every nature and species.
     */
    private fun generatePlayfulResponse(nature: String, species: String): String {
        return Lang.tList(listOf(
            "Hehe! Vuoi giocare? Io sono SEMPRE pronto! Cosa facciamo?",
            "Ohoh! Finalmente un po' di divertimento! Sto arrivando!",
            "Giocare è la mia specialità! Beh, una delle tante! Dai dai dai!",
            "Sìììì! Tempo di gioco! *salta eccitato* Cosa hai in mente?",
            "Eheheh! Mi piace questa energia! Giochiamo!"
        ), listOf(
            "Hehe! You wanna play? I'm ALWAYS ready! What are we doing?",
            "Ohoh! Finally some fun! Here I come!",
            "Playing is my specialty! Well, one of many! Come on come on come on!",
            "Yesss! Playtime! *jumps excitedly* What do you have in mind?",
            "Eheheh! I love this energy! Let's play!"
        )).random()
    }

    /**
     * Used for intent "riflessione_profonda". The topic list does not narrow the choice; one of
     * five lines is drawn.
     */
    private fun generatePhilosophicalResponse(nature: String, topics: List<String>): String {
        return Lang.tList(listOf(
            "Sai, mi chiedo spesso qual è il senso di tutto questo. Non ho risposte, ma forse cercare è più importante che trovare.",
            "La vita è strana. Siamo qui per un attimo nell'eternità, eppure ogni momento sembra così importante. Forse lo è davvero.",
            "Penso che siamo tutti connessi in modi che non capiamo. Ogni azione ha conseguenze, ogni scelta crea onde nell'universo.",
            "Il tempo è un mistero. Il passato è memoria, il futuro è sogno. Solo il presente è reale. Eppure viviamo sempre nel prima e nel dopo.",
            "Mi chiedo se i nostri sogni significhino qualcosa. Se siano finestre su altre possibilità, o solo echi dei nostri pensieri."
        ), listOf(
            "You know, I often wonder what the meaning of all this is. I don't have answers, but maybe searching is more important than finding.",
            "Life is strange. We're here for just a moment in eternity, yet every moment feels so important. Maybe it truly is.",
            "I think we're all connected in ways we don't understand. Every action has consequences, every choice creates ripples in the universe.",
            "Time is a mystery. The past is memory, the future is a dream. Only the present is real. Yet we always live in the before and after.",
            "I wonder if our dreams mean something. If they're windows to other possibilities, or just echoes of our thoughts."
        )).random()
    }

    /**
     * Reached only for intent "conversazione" with isPersonal true and complexity at least 3. The
     * texts are the same for every nature and species.
     */
    private fun generateDeepPersonalResponse(nature: String, species: String, topics: List<String>, context: ResponseContext): String {
        return Lang.tList(listOf(
            "È difficile parlare di certe cose... Ma con te mi sento sicuro. La verità è che a volte ho paura. Di non essere abbastanza, di deludere chi amo. Ma cerco di non lasciare che la paura mi fermi.",
            "Sai, non parlo spesso di me stesso così profondamente. Ma tu hai chiesto, e meriti onestà. Ci sono giorni in cui dubito di tutto. Ma poi guardo te, e ricordo perché vado avanti.",
            "Vuoi sapere chi sono davvero? Sotto la superficie, sono un insieme di sogni e paure, come tutti. Cerco il mio posto nel mondo. E credo di averlo trovato, qui con te.",
            "È strano aprirsi così... Ma ti dirò una cosa che non dico mai: a volte mi sento solo, anche circondato da altri. Però con {trainer} è diverso. Mi sento... visto."
        ), listOf(
            "It's hard to talk about certain things... But with you I feel safe. The truth is, sometimes I'm afraid. Of not being enough, of letting down those I love. But I try not to let fear stop me.",
            "You know, I don't often talk about myself this deeply. But you asked, and you deserve honesty. There are days when I doubt everything. But then I look at you, and I remember why I keep going.",
            "You want to know who I really am? Beneath the surface, I'm a mix of dreams and fears, like everyone. I'm searching for my place in the world. And I think I've found it, here with you.",
            "It's strange opening up like this... But I'll tell you something I never say: sometimes I feel alone, even surrounded by others. But with {trainer} it's different. I feel... seen."
        )).random()
    }

    /**
     * Chosen when intent is "conversazione", the message is not personal enough for
     * profondo_personale, and the top emotion is "affetto".
     */
    private fun generateAffectionateResponse(nature: String, context: ResponseContext): String {
        return Lang.tList(listOf(
            "*si avvicina* Sai che sei importante per me, vero {trainer}?",
            "Mi fa piacere stare con te. Davvero tanto.",
            "Sai, sono fortunato ad averti. Non tutti hanno qualcuno che si prende cura di loro così.",
            "*sguardo affettuoso* {trainer}... Grazie per essere te stesso."
        ), listOf(
            "*moves closer* You know you're important to me, right {trainer}?",
            "I enjoy being with you. I really do.",
            "You know, I'm lucky to have you. Not everyone has someone who cares for them like this.",
            "*affectionate gaze* {trainer}... Thank you for being yourself."
        )).random()
    }

    /**
     * Chosen when intent is "conversazione" and the top emotion is "preoccupazione", after the
     * personal check has failed.
     */
    private fun generateReassuranceResponse(nature: String, context: ResponseContext): String {
        return Lang.tList(listOf(
            "Ehi, andrà tutto bene. Lo sento. Qualsiasi cosa sia, la affronteremo.",
            "Non preoccuparti, {trainer}. Sono qui con te. Non sei solo.",
            "Capisco la preoccupazione, ma ce la faremo. Abbiamo superato di peggio, no?",
            "Respira. Un passo alla volta. Possiamo farcela insieme."
        ), listOf(
            "Hey, everything will be alright. I can feel it. Whatever it is, we'll face it.",
            "Don't worry, {trainer}. I'm here with you. You're not alone.",
            "I understand the worry, but we'll make it. We've been through worse, right?",
            "Breathe. One step at a time. We can do this together."
        )).random()
    }

    /**
     * Chosen when intent is "conversazione" and the top emotion is "tristezza", after the personal
     * check has failed.
     */
    private fun generateComfortResponse(nature: String, context: ResponseContext): String {
        return Lang.tList(listOf(
            "*si avvicina silenziosamente* Sono qui. Non devi dire niente se non vuoi.",
            "Mi dispiace che ti senti così... Posso fare qualcosa? Anche solo stare qui.",
            "A volte le cose fanno male. Va bene sentirsi tristi. Non devi essere forte sempre.",
            "Ehi... *appoggia la testa* Sono qui per te. Qualsiasi cosa tu stia passando."
        ), listOf(
            "*approaches quietly* I'm here. You don't have to say anything if you don't want to.",
            "I'm sorry you're feeling this way... Can I do something? Even just being here.",
            "Sometimes things hurt. It's okay to feel sad. You don't have to be strong all the time.",
            "Hey... *rests head gently* I'm here for you. Whatever you're going through."
        )).random()
    }

    /**
     * Chosen when intent is "conversazione" and the top emotion is "entusiasmo". Because "!" is an
     * entusiasmo pattern, a plain exclamation is often enough.
     */
    private fun generateEnthusiasticResponse(nature: String, topics: List<String>): String {
        return Lang.tList(listOf(
            "SÌ! Anche io sono super eccitato! Questa energia è contagiosa!",
            "WOW! Adoro quando sei così entusiasta! Andiamo!!",
            "Fantastico! Questa è l'energia giusta! Cosa facciamo?!",
            "EVVIVA! Sento le vibrazioni positive! Sono carichissimo!"
        ), listOf(
            "YES! I'm super excited too! This energy is contagious!",
            "WOW! I love it when you're this enthusiastic! Let's go!!",
            "Awesome! This is the right energy! What are we doing?!",
            "HOORAY! I can feel the positive vibes! I'm pumped up!"
        )).random()
    }

    /**
     * The catch-all template for type "conversazionale" and for any suggested type without its own
     * branch.
     */
    private fun generateConversationalResponse(nature: String, topics: List<String>, context: ResponseContext): String {
        return Lang.tList(listOf(
            "Hmm, interessante... Continua, ti ascolto!",
            "Capisco cosa intendi. È una cosa su cui riflettere.",
            "Sì, ci ho pensato anch'io qualche volta. È complesso.",
            "Bello parlare così con te, {trainer}. Mi piacciono queste conversazioni."
        ), listOf(
            "Hmm, interesting... Go on, I'm listening!",
            "I see what you mean. That's something to think about.",
            "Yeah, I've thought about that too sometimes. It's complex.",
            "I love talking like this with you, {trainer}. I enjoy these conversations."
        )).random()
    }

    private fun addContinuity(response: String, nature: String): String {
        val continuityPhrases = Lang.tList(listOf(
            "Come dicevo prima, ",
            "Riprendendo il discorso, ",
            "A proposito di quello, ",
            "Collegandomi a prima, "
        ), listOf(
            "As I was saying, ",
            "Going back to what we were discussing, ",
            "Speaking of that, ",
            "Connecting to what I said earlier, "
        ))
        // 30% di possibilità di aggiungere riferimento a conversazioni precedenti
        return if (Random.nextFloat() < 0.3f) {
            "${continuityPhrases.random()}${response.replaceFirstChar { it.lowercase() }}"
        } else {
            // In the other 70% of calls the reply is returned exactly as passed in.
            response
        }
    }

    /**
     * Appends one turn under pokemonId, which the only caller fills with the companion's name. The
     * trainer argument is not part of the key, so two trainers with same-named companions would
     * share one history.
     */
    private fun saveToMemory(trainerId: String, pokemonId: String, playerMsg: String, pokemonResponse: String, topic: String, emotion: String) {
        // getOrPut creates the list on the first save for a key. That is the point after which
        // determineConversationContext stops returning "nuovo" for it.
        val memory = conversationMemory.getOrPut(pokemonId) { mutableListOf() }
        // The turn's timestamp defaults to the current time here, which is what cleanupOldMemory
        // later measures against.
        memory.add(ConversationTurn(playerMsg, pokemonResponse, topic, emotion))

        // Mantieni solo gli ultimi N turni
        while (memory.size > MAX_MEMORY_TURNS) {
            // Drops the oldest turn from the front until ten remain. Each save adds one turn, so
            // normally this removes at most one: the eleventh save evicts the first.
            memory.removeAt(0)
        }
    }

    /**
     * Risultato dell'analisi
     */
    data class AnalysisResult(
        val topics: List<String>,
        val emotion: String,
        val intent: String,
        val context: String,
        val requiresAction: Boolean,
        val isPersonal: Boolean,
        val complexity: Int,
        val suggestedResponseType: String
    )

    /**
     * Pulisce memoria vecchia
     */
    fun cleanupOldMemory() {
        /**
         * 3600000 ms is one hour. A turn is kept if its timestamp is at or after this cut-off, so
         * a turn exactly one hour old survives. Nothing in this object calls cleanupOldMemory, so
         * old turns stay until some caller does.
         */
        val oneHourAgo = System.currentTimeMillis() - 3600000
        /**
         * Only the lists are modified while the map is iterated. Entries are removed from the map
         * after the loop has finished.
         */
        for ((_, memory) in conversationMemory) {
            memory.removeAll { it.timestamp < oneHourAgo }
        }
        /**
         * Drops keys whose lists were emptied, so determineConversationContext reports "nuovo" for
         * that companion again instead of using a stale history.
         */
        conversationMemory.entries.removeIf { it.value.isEmpty() }
    }
}
