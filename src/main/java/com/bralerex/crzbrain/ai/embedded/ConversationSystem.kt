/*
 * Turns a free-text chat message into an in-character reply in two stages, with no mutable state
 * shared between calls. analyzeMessage lowercases and trims the message, scans fixed phrase tables
 * for a greeting, a question kind, a command kind and an emotion kind, and splits out keywords
 * into a MessageAnalysis. generateConversationalResponse takes that analysis together with the
 * speaker's name, species, nature, stats and a ResponseContext. It calls one private builder for
 * each detected kind and joins the sentences they return with spaces. Each builder picks its text
 * by lowercased nature, and some also use friendship, level, HP percent, first type or context
 * fields; many pick at random among fixed lines, so the same inputs can give different replies.
 * The analysis has to be produced first, because generation reads only its fields and never the
 * raw text.
 */
package com.bralerex.crzbrain.ai.embedded

/**
 * A singleton whose only state is the read-only phrase tables below. Every call works from its
 * arguments alone, apart from the random choice of lines.
 */
object ConversationSystem {
    
    /**
     * Result of analyzeMessage and the only information about the message that
     * generateConversationalResponse reads. Each of the three type fields holds at most one key,
     * the first match in its table, or null when nothing matched. The flags and keywords come from
     * the lowercased, trimmed text, while originalMessage keeps the caller's exact string. A type
     * value that the dispatching when-blocks further down do not list produces null there, so that
     * part of the reply is left out.
     */
    data class MessageAnalysis(
        val isGreeting: Boolean,
        val questionType: String?, // "feeling", "name", "trainer", "battle", etc.
        val commandType: String?,  // "follow", "stay", "attack", etc.
        val emotionalType: String?, // "praise", "scold", "comfort", "encourage"
        val keywords: List<String>,
        val isQuestion: Boolean,
        val originalMessage: String
    )
    
    /**
     * Any single hit sets isGreeting, so the order of this list does not matter. Some entries are
     * also question phrases. "come stai" therefore sets the greeting flag and the "feeling"
     * question, and the reply carries a greeting line followed by a feeling line.
     */
    private val greetingPatterns = listOf(
        "ciao", "salve", "hey", "ehi", "buongiorno", "buonasera", "buonanotte",
        "hello", "hi", "yo", "saluto", "come va", "come stai", "tutto bene"
    )
    
    /**
     * Scanned in insertion order, which mapOf keeps, and the first key with any substring hit
     * wins, so earlier keys shadow later ones. Example: "ti piace dormire?" hits "dormi" inside
     * "dormire" under "tired" before "ti piace" under "like" is reached, so questionType is
     * "tired". Every key here needs a branch in generateQuestionResponse.
     */
    private val questionPatterns = mapOf(
        "feeling" to listOf("come stai", "come ti senti", "stai bene", "tutto ok", "sei felice", "sei triste"),
        "name" to listOf("come ti chiami", "chi sei", "qual e il tuo nome", "il tuo nome"),
        "trainer" to listOf("chi sono io", "mi conosci", "ti ricordi di me", "sai chi sono"),
        "battle" to listOf("pronto a combattere", "vuoi combattere", "battaglia", "sfida", "lotta"),
        "hungry" to listOf("hai fame", "vuoi mangiare", "sei affamato", "cibo"),
        "tired" to listOf("sei stanco", "vuoi dormire", "riposo", "dormi"),
        "love" to listOf("mi vuoi bene", "ti voglio bene", "ti amo", "amore", "affetto"),
        "strength" to listOf("sei forte", "quanto sei forte", "forza", "potenza", "potente"),
        "opinion" to listOf("cosa pensi", "che ne pensi", "secondo te", "la tua opinione"),
        "weather" to listOf("che tempo", "piove", "sole", "meteo", "fa freddo", "fa caldo"),
        "place" to listOf("dove siamo", "che posto", "questo luogo", "qui"),
        "like" to listOf("cosa ti piace", "ti piace", "preferisci", "preferito"),
        "dislike" to listOf("cosa odi", "non ti piace", "detesti"),
        "dream" to listOf("sogni", "desideri", "vorresti", "obiettivo"),
        "past" to listOf("ricordi", "passato", "prima", "quando"),
        "team" to listOf("squadra", "team", "compagni", "altri pokemon"),
        "ability" to listOf("abilita", "capacita", "cosa sai fare", "mosse")
    )
    
    /**
     * Also scanned in insertion order with substring hits, but a pattern counts only when it is
     * not just part of a matched question phrase (see the loop in analyzeMessage). Any message
     * containing "vieni con me" already matches "follow" through the shorter "vieni". Every key
     * here needs a branch in generateCommandResponse.
     */
    private val commandPatterns = mapOf(
        "follow" to listOf("seguimi", "vieni", "andiamo", "vieni con me"),
        "stay" to listOf("fermo", "stai", "resta", "aspetta", "non muoverti"),
        "attack" to listOf("attacca", "colpisci", "usa", "lancia"),
        "defend" to listOf("difendi", "proteggimi", "difesa"),
        "sit" to listOf("siediti", "seduto", "sdraiati"),
        "play" to listOf("giochiamo", "gioca", "divertiti"),
        "sleep" to listOf("dormi", "riposa", "fai la nanna"),
        "explore" to listOf("esplora", "vai a vedere", "cerca")
    )
    
    /**
     * Matched through containsWord, so an entry must stand between non-letters in the message.
     * Multi-word entries such as "sei il migliore" need exactly one space between the words,
     * because the pattern is escaped and matched literally and trimming only affects the ends of
     * the message.
     */
    private val emotionalPatterns = mapOf(
        "praise" to listOf("bravo", "bravissimo", "ottimo", "fantastico", "grande", "sei il migliore", "ben fatto", "complimenti"),
        "scold" to listOf("cattivo", "male", "sbagliato", "no", "non fare", "smettila", "basta"),
        "comfort" to listOf("tranquillo", "va tutto bene", "non preoccuparti", "sono qui", "ce la faremo"),
        "encourage" to listOf("forza", "dai", "ce la puoi fare", "credi in te", "coraggio")
    )
    
    /**
     * Finds pattern as a literal string with no letter touching it on either side. The lookbehind
     * and lookahead reject any Unicode letter (\p{L}) directly before or after the match, while
     * digits, spaces, punctuation and the ends of the text all count as boundaries. Regex.escape
     * quotes the pattern, so characters such as '.' or '?' match only themselves. Example: "no"
     * matches "no!" and "dico no" but not "non" or "nome". A new Regex is compiled on every call,
     * one per pattern tested.
     */
    private fun containsWord(text: String, pattern: String): Boolean =
        Regex("(?<!\\p{L})" + Regex.escape(pattern) + "(?!\\p{L})").containsMatchIn(text)
    
    /**
     * Analizza il messaggio: saluto, domanda, comando, emozione e keywords
     */
    fun analyzeMessage(message: String): MessageAnalysis {
        // The greeting, question and command matchers test `lowerMessage.contains(pattern)` on the
        // raw text, with no word boundaries, while emotions are matched as whole words only. Short
        // patterns therefore hit inside longer words: "hi" matches "chi", "yo"
        // matches "tuo", and "qui" matches "qualcuno". A
        // message such as "chi sei" therefore sets isGreeting as well as the "name" question. Any
        // new pattern must be checked against the other lists in this way.
        val lowerMessage = message.lowercase().trim()
        
        // Rileva greeting
        val isGreeting = greetingPatterns.any { lowerMessage.contains(it) }
        
        // Rileva tipo di domanda
        var questionType: String? = null
        // Stops at the first key whose list has any substring hit. questionType stays null when
        // nothing matches, and then generateConversationalResponse adds no question sentence.
        for ((type, patterns) in questionPatterns) {
            if (patterns.any { lowerMessage.contains(it) }) {
                questionType = type
                break
            }
        }
        
        // Rileva comando
        var commandType: String? = null
        // Only the first matching command is kept, in map order. A command pattern found only as
        // part of a longer question phrase in the message, such as "stai" in "come stai", is
        // ignored. "usa" under "attack" also matches words such as "scusa".
        for ((type, patterns) in commandPatterns) {
            // A command pattern p counts only if no question phrase q, other than p itself, both
            // contains p and appears in the message. Example: "dormi" sets the "sleep" command
            // even though "dormi" is also a "tired" question pattern, because the q != p test
            // skips equal phrases. The reply to "dormi" therefore carries both a tiredness answer
            // and a sleep-command answer.
            if (patterns.any { p ->
                    lowerMessage.contains(p) && questionPatterns.values.none { qs ->
                        qs.any { q -> q != p && q.contains(p) && lowerMessage.contains(q) }
                    }
                }) {
                commandType = type
                break
            }
        }
        
        // Rileva emozione
        var emotionalType: String? = null
        // Only the first matching emotion is kept, in map order. "praise" comes before "scold", so
        // "bravo, no" counts as praise. Patterns match only as whole words, so "no" and "male" do
        // not match inside words such as "nome", "buongiorno" and "animale". "forza" appears both here
        // under "encourage" and in the "strength" question list, so one word can produce two
        // sentences in the reply.
        for ((type, patterns) in emotionalPatterns) {
            // A non-null result here suppresses the greeting sentence later, because
            // generateConversationalResponse greets only when the emotion step added nothing.
            if (patterns.any { containsWord(lowerMessage, it) }) {
                emotionalType = type
                break
            }
        }
        
        // Estrai keywords
        val keywords = lowerMessage.split(" ", ",", ".", "!", "?")
            .filter { it.length > 2 }
            .distinct()
        
        // Looks for '?' in the untrimmed original, so a question mark anywhere marks a question
        // even when no question phrase matched. A known question phrase also marks one without any
        // mark: "sei stanco" is a question through "tired", while "davvero?" is one only through
        // the '?'.
        val isQuestion = message.contains("?") || questionType != null
        
        // Only the first match from each table is kept. The kinds are detected independently, so
        // one message can fill all three type fields plus the greeting flag, and each filled field
        // later adds its own sentence.
        return MessageAnalysis(
            isGreeting = isGreeting,
            questionType = questionType,
            commandType = commandType,
            emotionalType = emotionalType,
            keywords = keywords,
            isQuestion = isQuestion,
            originalMessage = message
        )
    }
    
    /**
     * Genera risposta conversazionale completa
     */
    fun generateConversationalResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        analysis: MessageAnalysis,
        context: ResponseContext,
        friendship: Int = 100,
        level: Int = 1,
        currentHp: Int = 100,
        maxHp: Int = 100,
        types: List<String> = emptyList()
    ): String {
        
        // Sentences are added in a fixed order: emotion, then greeting, then question, then
        // command. The generic fallback is used only when none of these produced anything, and the
        // order of this list is the order the reply is read in.
        val responses = mutableListOf<String>()
        
        // 1. Rispondi all'emozione (priorita alta)
        if (analysis.emotionalType != null) {
            // generateEmotionalResponse returns a sentence for each of the four keys that
            // analyzeMessage can produce, so this step adds exactly one entry whenever
            // emotionalType is set.
            generateEmotionalResponse(nature, analysis.emotionalType, context.trainerName, friendship)?.let { responses.add(it) }
        }
        
        // 2. Saluta se e' un greeting
        if (analysis.isGreeting && responses.isEmpty()) {
            // Because this runs after the emotion step, responses.isEmpty() means no emotion
            // sentence was added. "ciao bravo" therefore yields only the praise line and no
            // greeting. The context supplies both the trainer name and timeOfDay.
            responses.add(generateGreetingResponse(pokemonName, nature, context.trainerName, friendship, context))
        }
        
        // 3. Rispondi alla domanda specifica
        if (analysis.questionType != null) {
            // Every questionType that analyzeMessage produces has a builder, so null comes back
            // only for a key outside questionPatterns. The parameter defaults (100 of 100 HP,
            // level 1, friendship 100, no types) apply when the caller omits them.
            generateQuestionResponse(
                pokemonName, 
                speciesName, 
                nature, 
                analysis.questionType, 
                context, 
                friendship, 
                level, 
                currentHp, 
                maxHp,
                types
            )?.let { responses.add(it) }
        }
        
        // 4. Rispondi al comando
        if (analysis.commandType != null) {
            // Commands are answered even when a question was answered too. "ciao, come stai?
            // vieni" gives a greeting, a feeling reply and a follow reply. At most three sentences
            // can appear, because a greeting and an emotion never both do.
            generateCommandResponse(nature, analysis.commandType, context.trainerName, friendship)?.let { responses.add(it) }
        }
        
        // 5. Risposta generica se nulla sopra
        if (responses.isEmpty()) {
            // Reached only when the earlier steps added nothing. This includes messages whose only
            // detected feature is a bare '?', since isQuestion by itself adds no sentence.
            responses.add(generateGenericResponse(pokemonName, nature, analysis, context, friendship))
        }
        
        // The list can never be empty here, because the previous step guarantees one entry. Each
        // sentence keeps its own end punctuation and a single space separates them.
        return responses.joinToString(" ")
    }
    
    /**
     * Saluti in base alla natura e al momento della giornata
     */
    private fun generateGreetingResponse(
        pokemonName: String, 
        nature: String, 
        trainerName: String, 
        friendship: Int,
        context: ResponseContext
    ): String {
        // timeOfDay is compared exactly, so "Morning" or any value not listed falls back to
        // "Ciao". Only some nature branches, and the default one, insert this word.
        val timeGreeting = when(context.timeOfDay) {
            "morning" -> "Buongiorno"
            "evening" -> "Buonasera"
            "night" -> "Buonanotte"
            else -> "Ciao"
        }
        
        // The nature is lowercased before matching, and natures not listed share the three-line
        // default. random() picks one line uniformly on every call, so repeated greetings vary.
        return when(nature.lowercase()) {
            "gentle" -> listOf(
                "$timeGreeting caro $trainerName. Come stai?",
                "Ciao! Spero che la tua giornata sia bella.",
                "Salve, amico mio. Sono felice di vederti.",
                "*sorriso dolce* Ciao..."
            ).random()
            
            "lonely" -> listOf(
                "Ciao $trainerName... mi mancavi.",
                "Oh... sei tornato. Bene.",
                "Ciao... *si avvicina piano*",
                "Finalmente qualcuno... ciao."
            ).random()
            
            "adamant", "brave" -> listOf(
                "$timeGreeting, $trainerName. Pronto per l'avventura?",
                "Ciao. Dimmi cosa devo fare.",
                "$trainerName. *annuisce con rispetto*",
                "Presente e pronto!"
            ).random()
            
            "bashful", "timid" -> listOf(
                "C-ciao $trainerName... *abbassa lo sguardo*",
                "Oh! Ciao... mi hai fatto prendere un colpo...",
                "*timidamente* Salve...",
                "Ciao... tutto bene?"
            ).random()
            
            "calm", "careful" -> listOf(
                "$timeGreeting, $trainerName. Come stai oggi?",
                "Salve. E' bello vederti.",
                "Ciao. Spero tu stia bene.",
                "*sorriso tranquillo* Benvenuto."
            ).random()
            
            "jolly", "naive" -> listOf(
                "$timeGreeting $trainerName! Che bello vederti!",
                "Ehi ehi! $trainerName! Sono contentissimo!",
                "Ciao ciao ciao! Oggi e' una bella giornata!",
                "$trainerName! *salta felice* Ciao!"
            ).random()
            
            "sassy", "naughty" -> listOf(
                "Oh, finalmente ti fai vivo, $trainerName!",
                "Ciao ciao! Ti stavo aspettando, sai?",
                "Eccoti! Credevo ti fossi perso!",
                "Ah, $trainerName! Era ora!"
            ).random()
            
            else -> listOf(
                "$timeGreeting, $trainerName!",
                "Ciao!",
                "Ehi, $trainerName!"
            ).random()
        }
    }
    
    /**
     * Risposte alle domande con personalita
     */
    private fun generateQuestionResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        questionType: String,
        context: ResponseContext,
        friendship: Int,
        level: Int,
        currentHp: Int,
        maxHp: Int,
        types: List<String>
    ): String? {
        // Whole percent of max HP, truncated toward zero by toInt. 45 of 100 gives 45, 1 of 3
        // gives 33, and 49.9% becomes 49. With maxHp 0 the float division gives Infinity for a
        // positive currentHp, which toInt turns into Int.MAX_VALUE, or NaN for zero, which becomes
        // 0. Only the battle and feeling builders read this value.
        val healthPercent = (currentHp.toFloat() / maxHp * 100).toInt()
        
        // Maps each questionPatterns key to its builder and passes on only the inputs that builder
        // reads. A new question key needs a branch here; otherwise it yields null and no sentence.
        return when(questionType) {
            "name" -> generateNameResponse(pokemonName, speciesName, nature)
            "trainer" -> generateTrainerResponse(nature, context.trainerName, friendship)
            "battle" -> generateBattleReadyResponse(nature, healthPercent, friendship)
            "feeling" -> generateFeelingResponse(nature, healthPercent, friendship, context)
            "hungry" -> generateHungryResponse(nature)
            "tired" -> generateTiredResponse(nature, context.timeOfDay)
            "love" -> generateLoveResponse(nature, context.trainerName, friendship)
            "strength" -> generateStrengthResponse(nature, level, types)
            "opinion" -> generateOpinionResponse(nature, context)
            "weather" -> generateWeatherResponse(nature, context.weather)
            "place" -> generatePlaceResponse(nature, context.biome)
            "like" -> generateLikeResponse(nature, types)
            "dislike" -> generateDislikeResponse(nature, types)
            "dream" -> generateDreamResponse(nature, level, friendship)
            "past" -> generatePastResponse(nature, friendship)
            "team" -> generateTeamResponse(nature, friendship)
            "ability" -> generateAbilityResponse(nature, types, level)
            else -> null
        }
    }
    
    private fun generateFeelingResponse(
        nature: String,
        healthPercent: Int,
        friendship: Int,
        context: ResponseContext
    ): String {
        // Bands: 20 or less is badly hurt, 21 to 50 is slightly hurt, and above 50 adds nothing.
        // Example: 45% gives the "acciaccato" phrase.
        val healthComment = when {
            healthPercent <= 20 -> "ma sono molto ferito..."
            healthPercent <= 50 -> "anche se sono un po' acciaccato"
            else -> ""
        }
        
        // mood may be null. A null mood, or a name not listed after lowercasing, gives null.
        val moodComment = when(context.mood?.name?.lowercase()) {
            "happy" -> "Mi sento davvero felice!"
            "excited" -> "Sono pieno di energia!"
            "loving" -> "Mi sento pieno d'amore!"
            "proud" -> "Mi sento orgoglioso!"
            "angry" -> "Sono irritato..."
            "sad" -> "Sono un po' giu' oggi..."
            "tired" -> "Sono un po' stanco..."
            "scared" -> "Sono un po' nervoso..."
            else -> null
        }
        
        // The nature decides first. healthComment is appended only in the jolly/naive branch, and
        // moodComment is read only in the default branch, with a fixed sentence used when it is
        // null. A calm nature at 10% HP therefore gets one of the four calm lines unchanged.
        return when(nature.lowercase()) {
            "jolly", "naive" -> {
                val base = listOf(
                    "Sto benissimo! Pronto per qualsiasi avventura!",
                    "Alla grande! Non potrei stare meglio!",
                    "Fantastico! Oggi mi sento carico!",
                    "Super bene! Voglio fare un sacco di cose!"
                ).random()
                // Example: jolly at 15% HP can give "Alla grande! Non potrei stare meglio!... ma
                // sono molto ferito...". The "..." is added after the base sentence's own '!'.
                if (healthComment.isNotEmpty()) "$base... $healthComment" else base
            }
            "bashful", "timid" -> listOf(
                "S-sto bene... grazie per chiedermelo...",
                "Bene... credo... *guarda in basso*",
                "Non male... tu come stai?",
                "Sto... sto bene, grazie..."
            ).random()
            "lonely" -> listOf(
                "Meglio ora che sei qui...",
                "Un po' solo, ma adesso va meglio.",
                "Bene... credo. Mi mancavi.",
                "Sto... bene. E' bello che tu me lo chieda."
            ).random()
            "brave", "adamant" -> listOf(
                "Forte come sempre. Non preoccuparti per me.",
                "In perfetta forma. Pronto a tutto.",
                "Sto bene. E tu, sei pronto?",
                "Mai stato meglio. Andiamo!"
            ).random()
            "calm", "careful" -> listOf(
                "Sto bene, grazie. E' tutto tranquillo.",
                "Mi sento sereno oggi. E tu?",
                "Tutto a posto. Grazie per la premura.",
                "Bene, bene. Niente di cui preoccuparsi."
            ).random()
            "sassy" -> listOf(
                "Magnificamente, ovviamente!",
                "Come al solito: perfetto!",
                "Sto bene, ma potrei stare ancora meglio con uno snack...",
                "Mai stato meglio, grazie mille!"
            ).random()
            else -> moodComment ?: "Sto bene, grazie per avermelo chiesto!"
        }
    }
    
    /**
     * Answers the "name" question with the given display name and species. Natures not listed,
     * bashful among them, get one fixed sentence with no random choice.
     */
    private fun generateNameResponse(pokemonName: String, speciesName: String, nature: String): String {
        return when(nature.lowercase()) {
            "jolly", "naive" -> listOf(
                "Io sono $pokemonName! Piacere di conoscerti! ...Aspetta, gia' mi conosci!",
                "Mi chiamo $pokemonName! Sono un $speciesName!",
                "$pokemonName! Non te lo scordare, eh!"
            ).random()
            "timid" -> listOf(
                "M-mi chiamo $pokemonName... *voce bassa*",
                "Sono $pokemonName... un piccolo $speciesName...",
                "$pokemonName... se ti va di chiamarmi cosi'..."
            ).random()
            "sassy" -> listOf(
                "$pokemonName, ovviamente! Come se non lo sapessi!",
                "Il magnifico $pokemonName, al tuo servizio!",
                "Davvero? Non sai chi sono? Sono $pokemonName!"
            ).random()
            "adamant", "brave" -> listOf(
                "Il mio nome e' $pokemonName. Un $speciesName.",
                "$pokemonName. Non dimenticarlo.",
                "Sono $pokemonName. Ricordalo bene."
            ).random()
            else -> "Mi chiamo $pokemonName, sono un $speciesName."
        }
    }
    
    private fun generateTrainerResponse(nature: String, trainerName: String, friendship: Int): String {
        // Friendship bands: 220 and above is best_friend, 150 to 219 is friend, 80 to 149 is
        // acquaintance, and below 80 is stranger. Each branch below tests only the top two bands,
        // so acquaintance and stranger share the inner else. Example: friendship 160 with nature
        // "brave" gives "Il mio rispettato trainer", while 100 and 10 give the same line as each
        // other.
        val relationshipLevel = when {
            friendship >= 220 -> "best_friend"
            friendship >= 150 -> "friend"
            friendship >= 80 -> "acquaintance"
            else -> "stranger"
        }
        
        return when(nature.lowercase()) {
            "lonely" -> when(relationshipLevel) {
                "best_friend" -> "$trainerName... l'unica persona che mi capisce davvero."
                "friend" -> "Sei $trainerName... il mio trainer. Non ti dimenticherei mai."
                else -> "Sei $trainerName... spero che staremo insieme a lungo."
            }
            "jolly", "naive" -> when(relationshipLevel) {
                "best_friend" -> "Sei $trainerName! Il mio migliore amico di sempre!"
                "friend" -> "Certo che ti conosco, $trainerName! Sei il mio trainer!"
                else -> "Sei $trainerName! Stiamo diventando amici!"
            }
            "brave" -> when(relationshipLevel) {
                "best_friend" -> "Sei $trainerName, il mio compagno di mille battaglie."
                "friend" -> "$trainerName. Il mio rispettato trainer."
                else -> "Tu sei $trainerName. Dimostreremo insieme di cosa siamo capaci."
            }
            else -> when(relationshipLevel) {
                "best_friend" -> "Ovviamente ti conosco! Sei $trainerName, la persona piu' importante per me!"
                "friend" -> "Sei $trainerName, il mio trainer! Come potrei dimenticarti?"
                else -> "Sei $trainerName. Siamo ancora all'inizio del nostro viaggio insieme."
            }
        }
    }
    
    private fun generateBattleReadyResponse(nature: String, healthPercent: Int, friendship: Int): String {
        // Se HP bassa, reagisce diversamente
        if (healthPercent < 30) {
            // The HP check runs before the nature is looked at, so below 30% every nature gets an
            // injured line. For example, 29% with "jolly" gives "Forse dovremmo curarci prima...".
            // At exactly 30% the normal lines are used.
            return when(nature.lowercase()) {
                "brave", "adamant" -> "Sono ferito... ma se devo combattere, combattero'!"
                "timid" -> "S-sono troppo ferito per combattere... scusa..."
                else -> "Forse dovremmo curarci prima..."
            }
        }
        
        return when(nature.lowercase()) {
            "jolly", "naive" -> listOf(
                "Oh si'! Battaglia! Evviva!",
                "Combattere e' divertente! Andiamo!",
                "Si'! Pronto! Super pronto!",
                "Non vedo l'ora! Facciamo vedere chi siamo!"
            ).random()
            "bashful", "timid" -> listOf(
                "C-combattere? Se proprio devo...",
                "Okay... ma stai attento anche tu!",
                "Faro' del mio meglio... credo...",
                "Va bene... ma non lasciarmi solo!"
            ).random()
            "brave", "adamant" -> listOf(
                "Sempre pronto! Portami il nemico!",
                "Nato per combattere! Andiamo!",
                "Non vedo l'ora! Chi sfidiamo?",
                "Pronto a tutto! Dai il segnale!"
            ).random()
            "calm", "careful" -> listOf(
                "Se necessario, sono pronto.",
                "Prima analizziamo la situazione... poi combattiamo.",
                "Combattere con saggezza, non con furia.",
                "Pronto, ma ricorda: la prudenza e' importante."
            ).random()
            "sassy" -> listOf(
                "Ovviamente sono pronto. La domanda e': lo sono loro?",
                "Sempre pronto a vincere!",
                "Certo! Prepara i popcorn per gli avversari!",
                "Pronto a dare spettacolo!"
            ).random()
            else -> "Sono pronto se lo sei tu!"
        }
    }
    
    private fun generateHungryResponse(nature: String): String {
        // The answer depends on the nature alone. Any nature other than jolly, naive, sassy and
        // calm gets the generic three-line pool.
        return when(nature.lowercase()) {
            "jolly", "naive" -> listOf(
                "Un po'! Hai qualcosa di buono?",
                "Potrei mangiare qualcosina...",
                "Mmmh, cibo! Ottima idea!"
            ).random()
            "sassy" -> listOf(
                "Ho sempre fame per qualcosa di delizioso!",
                "Dipende... cosa mi offri?",
                "Fame? Solo per le cose migliori!"
            ).random()
            "calm" -> listOf(
                "Un po', ma posso aspettare.",
                "Non ho fretta, ma se c'e' qualcosa...",
                "Mangerei volentieri."
            ).random()
            else -> listOf(
                "Si', potrei mangiare qualcosa.",
                "Un po' di fame ce l'ho!",
                "Cibo? Sempre gradito!"
            ).random()
        }
    }
    
    private fun generateTiredResponse(nature: String, timeOfDay: String): String {
        // Only the exact strings "night" and "evening" count as a tired time. The lazy and relaxed
        // branch ignores the time and always picks a random yawning line.
        val isTiredTime = timeOfDay in listOf("night", "evening")
        
        return when(nature.lowercase()) {
            "lazy", "relaxed" -> listOf(
                "*sbadiglio* Sempre... un pisolino sarebbe perfetto...",
                "Mmmh... un po' di riposo non guasterebbe...",
                "Stanco e' il mio stato naturale..."
            ).random()
            "jolly", "naive" -> if (isTiredTime) {
                "Un pochino... *sbadiglio* ...ma posso continuare!"
            } else {
                "Stanco? Mai! Ho troppa energia!"
            }
            "adamant", "brave" -> if (isTiredTime) {
                "Un guerriero non si stanca mai... *sbadiglio nascosto* ...quasi mai."
            } else {
                "Stanco? Io? Mai!"
            }
            else -> if (isTiredTime) {
                "Si', un po'. Un riposo farebbe bene."
            } else {
                "No, sto bene. Posso continuare."
            }
        }
    }
    
    private fun generateLoveResponse(nature: String, trainerName: String, friendship: Int): String {
        // Same thresholds as the trainer reply: 220, 150 and 80. Each nature branch tests only
        // "max" and "high", so "medium" and "low" share the inner else. Example: sassy at 220
        // gives the "anch'io ti amo" line, and at 219 gives the "Sei fortunato" line.
        val loveLevel = when {
            friendship >= 220 -> "max"
            friendship >= 150 -> "high"
            friendship >= 80 -> "medium"
            else -> "low"
        }
        
        return when(nature.lowercase()) {
            "lonely" -> when(loveLevel) {
                "max" -> "Tu sei tutto per me, $trainerName... non lasciarmi mai."
                "high" -> "Ti voglio bene... piu' di quanto riesca a dire."
                else -> "Spero... spero di poterti volere bene un giorno."
            }
            "timid", "bashful" -> when(loveLevel) {
                "max" -> "*arrossisce* S-si'... ti voglio tanto bene..."
                "high" -> "*imbarazzato* A-anche io... ti voglio bene..."
                else -> "*timidamente* Mi... mi piaci..."
            }
            "jolly", "naive" -> when(loveLevel) {
                "max" -> "Ti voglio un mondo di bene, $trainerName! Sei il migliore!"
                "high" -> "Certo che ti voglio bene! Tantissimo!"
                else -> "Mi piaci molto! Diventeremo grandi amici!"
            }
            "brave" -> when(loveLevel) {
                "max" -> "Darei la vita per te, $trainerName. Questo e' il mio amore."
                "high" -> "Il mio rispetto e affetto per te sono immensi."
                else -> "Stai guadagnando il mio rispetto, $trainerName."
            }
            "sassy" -> when(loveLevel) {
                "max" -> "Ovviamente! Chi non mi amerebbe? E... anch'io ti amo, okay?"
                "high" -> "Ma certo che ti voglio bene! Sei fortunato, sai?"
                else -> "Beh... non sei male, devo ammetterlo."
            }
            else -> when(loveLevel) {
                "max" -> "Ti voglio tantissimo bene, $trainerName!"
                "high" -> "Certo che ti voglio bene!"
                else -> "Stiamo costruendo un bel rapporto!"
            }
        }
    }
    
    private fun generateStrengthResponse(nature: String, level: Int, types: List<String>): String {
        // Level bands: 80 and above is legend, 50 to 79 is strong, 30 to 49 is growing, and below
        // 30 is beginner. Example: level 45, brave, types ["fire"] gives "Sto diventando sempre
        // piu' forte! Le mie fiamme possono fondere l'acciaio!".
        val strengthLevel = when {
            level >= 80 -> "legend"
            level >= 50 -> "strong"
            level >= 30 -> "growing"
            else -> "beginner"
        }
        
        // Only the first listed type is considered, lowercased. An empty list or a type not listed
        // gives an empty string, which the brave/adamant branch and the default branch still
        // insert after their text.
        val typeBoast = when(types.firstOrNull()?.lowercase()) {
            "fire" -> "Le mie fiamme possono fondere l'acciaio!"
            "water" -> "Controllo l'acqua come nessun altro!"
            "dragon" -> "Porto il potere dei draghi ancestrali!"
            "fighting" -> "I miei pugni sono devastanti!"
            "psychic" -> "La mia mente e' la mia arma piu' potente!"
            "electric" -> "La mia elettricita' puo' illuminare una citta'!"
            "dark" -> "L'oscurita' e' la mia alleata!"
            else -> ""
        }
        
        // For sassy, growing and beginner produce the same text. For timid and modest only legend
        // and strong differ from the else line. The numeric level appears only in the sassy legend
        // line and the default branch.
        return when(nature.lowercase()) {
            "sassy" -> when(strengthLevel) {
                "legend" -> "Forte? Sono MAGNIFICO! Livello $level, baby!"
                "strong" -> "Sono fortissimo, ovviamente! Chi altri?"
                "growing" -> "Sono forte! O almeno lo saro' presto!"
                else -> "Sono forte! O almeno lo saro' presto!"
            }
            "brave", "adamant" -> when(strengthLevel) {
                "legend" -> "Sono una leggenda vivente! Nessuno puo' fermarmi! $typeBoast"
                "strong" -> "Sono molto forte! Ho vinto innumerevoli battaglie! $typeBoast"
                "growing" -> "Sto diventando sempre piu' forte! $typeBoast"
                else -> "Sono ancora giovane, ma ho potenziale! $typeBoast"
            }
            "timid", "modest" -> when(strengthLevel) {
                "legend" -> "Sono... abbastanza forte, credo. Ho fatto molta strada."
                "strong" -> "Me la cavo... non sono il peggiore."
                else -> "Sto ancora imparando... devo migliorare."
            }
            else -> "Sono al livello $level. $typeBoast"
        }
    }
    
    private fun generateOpinionResponse(nature: String, context: ResponseContext): String {
        // A lookup by nature alone with a random pick from the pool. Only jolly, not naive, gets
        // the cheerful pool.
        return when(nature.lowercase()) {
            "brave" -> listOf(
                "Penso che dovremmo agire! L'azione e' la risposta!",
                "Secondo me, chi esita e' perduto!",
                "La mia opinione? Affrontiamo tutto a testa alta!"
            ).random()
            "calm", "careful" -> listOf(
                "Penso che dovremmo procedere con cautela.",
                "Secondo me, la riflessione e' sempre saggia.",
                "Credo che ogni situazione vada valutata con calma."
            ).random()
            "jolly" -> listOf(
                "Penso che tutto andra' benissimo!",
                "Secondo me, l'importante e' divertirsi!",
                "La mia opinione? Godiamoci il momento!"
            ).random()
            else -> listOf(
                "Mmmh, dipende dalla situazione...",
                "E' difficile dire...",
                "Dovrei pensarci su..."
            ).random()
        }
    }
    
    private fun generateWeatherResponse(nature: String, weather: String): String {
        // Weather is lowercased for this description. Four names are mapped, and anything else,
        // including an empty string, becomes "Il tempo e' variabile".
        val weatherComment = when(weather.lowercase()) {
            "rain" -> "Sta piovendo"
            "snow" -> "Sta nevicando"
            "thunder" -> "C'e' un temporale"
            "clear" -> "Il cielo e' sereno"
            else -> "Il tempo e' variabile"
        }
        
        // calm and jolly add a fixed second sentence. Other natures, apart from timid, end with
        // the bare description plus a period.
        return when(nature.lowercase()) {
            "calm" -> "$weatherComment. Mi piace osservare il cielo."
            "jolly" -> "$weatherComment! Ogni tempo e' buono per un'avventura!"
            "timid" -> if (weather == "thunder") {
                "$weatherComment... ho un po' paura dei fulmini..."
            } else {
                "$weatherComment. Non e' male."
            }
            else -> "$weatherComment."
        }
    }
    
    private fun generatePlaceResponse(nature: String, biome: String): String {
        // Case-insensitive substring tests run in order, and the first hit wins. A biome id such
        // as "snowy_beach" is described as cold, because "snow" is tested before "beach". An id
        // containing none of these words becomes "in un posto interessante".
        val biomeItalian = when {
            biome.contains("forest", true) -> "una foresta"
            biome.contains("desert", true) -> "un deserto"
            biome.contains("ocean", true) -> "vicino all'oceano"
            biome.contains("mountain", true) -> "in montagna"
            biome.contains("plains", true) -> "in pianura"
            biome.contains("jungle", true) -> "nella giungla"
            biome.contains("snow", true) || biome.contains("ice", true) -> "in un posto freddo"
            biome.contains("swamp", true) -> "in una palude"
            biome.contains("beach", true) -> "sulla spiaggia"
            else -> "in un posto interessante"
        }
        
        // The chosen phrase, preposition included, is inserted unchanged after "Questo e'",
        // "Siamo" or "Ci troviamo".
        return when(nature.lowercase()) {
            "calm" -> "Questo e' $biomeItalian. Un posto tranquillo."
            "brave" -> "Siamo $biomeItalian. Qualunque cosa ci aspetti, sono pronto."
            "jolly", "naive" -> "Siamo $biomeItalian! Che bello esplorare!"
            "timid" -> "Siamo... $biomeItalian. Spero non ci siano pericoli..."
            else -> "Ci troviamo $biomeItalian."
        }
    }
    
    private fun generateLikeResponse(nature: String, types: List<String>): String {
        // A type sentence exists only when the first type is fire, water, grass or electric.
        val typePreference = when(types.firstOrNull()?.lowercase()) {
            "fire" -> "Il calore e le fiamme mi fanno sentire vivo!"
            "water" -> "Adoro nuotare e stare vicino all'acqua!"
            "grass" -> "Mi piace stare nella natura, tra le piante!"
            "electric" -> "L'elettricita' mi da' energia!"
            else -> null
        }
        
        // Every branch tries typePreference first through ?:, so when a type sentence exists it
        // replaces the nature's own line for every nature.
        return when(nature.lowercase()) {
            "jolly" -> typePreference ?: "Mi piace giocare, correre, e stare con te!"
            "gentle" -> typePreference ?: "Mi piace prendermi cura degli altri."
            "brave" -> typePreference ?: "Mi piace combattere e diventare piu' forte!"
            "calm" -> typePreference ?: "Mi piace la tranquillita' e la pace."
            "sassy" -> typePreference ?: "Mi piace essere ammirato, ovviamente!"
            else -> typePreference ?: "Mi piacciono tante cose!"
        }
    }
    
    private fun generateDislikeResponse(nature: String, types: List<String>): String {
        // A type sentence exists only when the first type is fire, water, grass or ice. Like the
        // like-reply, it takes priority over every nature sentence below.
        val typeWeakness = when(types.firstOrNull()?.lowercase()) {
            "fire" -> "L'acqua... mi fa sentire debole."
            "water" -> "L'elettricita' mi spaventa un po'."
            "grass" -> "Il fuoco... non mi piace per niente."
            "ice" -> "Il fuoco e' il mio peggior nemico!"
            else -> null
        }
        
        return when(nature.lowercase()) {
            "calm" -> typeWeakness ?: "Non mi piace il caos e la confusione."
            "brave" -> typeWeakness ?: "Odio la codardia e chi si arrende!"
            "sassy" -> typeWeakness ?: "Odio essere ignorato!"
            "timid" -> typeWeakness ?: "Non mi piacciono i posti spaventosi..."
            else -> typeWeakness ?: "Non mi piacciono le cose cattive."
        }
    }
    
    private fun generateDreamResponse(nature: String, level: Int, friendship: Int): String {
        // The nature alone selects the pool. Natures not listed use the generic three lines, and
        // each call picks one at random.
        return when(nature.lowercase()) {
            "brave", "adamant" -> listOf(
                "Sogno di diventare il Pokemon piu' forte di tutti!",
                "Il mio obiettivo e' vincere ogni battaglia!",
                "Voglio diventare una leggenda!"
            ).random()
            "lonely" -> listOf(
                "Sogno... di non essere mai piu' solo.",
                "Vorrei avere sempre qualcuno accanto.",
                "Il mio sogno e' restare con te per sempre."
            ).random()
            "gentle" -> listOf(
                "Sogno un mondo dove tutti vivono in pace.",
                "Vorrei poter aiutare tutti i Pokemon in difficolta'.",
                "Il mio sogno e' vedere tutti felici."
            ).random()
            "jolly" -> listOf(
                "Sogno avventure infinite con te!",
                "Voglio esplorare tutto il mondo!",
                "Il mio sogno? Divertirmi per sempre!"
            ).random()
            else -> listOf(
                "Sogno di diventare piu' forte insieme a te.",
                "Vorrei esplorare posti nuovi.",
                "Il mio sogno e' essere il migliore che posso essere."
            ).random()
        }
    }
    
    private fun generatePastResponse(nature: String, friendship: Int): String {
        // Friendship is tested first, and the nature matters only at 200 and above. Example: 250
        // with lonely gives the lonely memory, 150 with any nature gives "Stiamo creando bei
        // ricordi insieme.", and 99 gives "Il passato e' passato...". The top band here starts at
        // 200, not at the 220 used by the trainer and love replies.
        return when {
            friendship >= 200 -> when(nature.lowercase()) {
                "lonely" -> "Prima di te... ero cosi' solo. Non voglio tornare a quei tempi."
                "brave" -> "Ricordo ogni battaglia. Ogni vittoria. Ogni lezione appresa."
                "jolly" -> "Ricordo tutte le avventure che abbiamo fatto insieme! Sono stati momenti bellissimi!"
                else -> "Abbiamo passato tanto tempo insieme. Ricordi bellissimi."
            }
            friendship >= 100 -> "Stiamo creando bei ricordi insieme."
            else -> "Il passato e' passato. Guardiamo avanti!"
        }
    }
    
    private fun generateTeamResponse(nature: String, friendship: Int): String {
        // One fixed sentence per nature, with no random choice. Natures not listed share the plain
        // teamwork line.
        return when(nature.lowercase()) {
            "lonely" -> "Gli altri... sono okay. Ma tu sei il piu' importante."
            "brave" -> "Il team e' forte. Insieme siamo imbattibili."
            "jolly" -> "La squadra e' fantastica! Siamo come una famiglia!"
            "sassy" -> "La squadra? Non male, ma io sono il migliore, ovviamente!"
            "gentle" -> "Amo tutti i membri del team. Ci prendiamo cura l'uno dell'altro."
            else -> "Il team e' buono. Lavoriamo bene insieme."
        }
    }
    
    private fun generateAbilityResponse(nature: String, types: List<String>, level: Int): String {
        // An empty type list defaults to "normal", which has no entry below and so reaches the
        // generic ability line.
        val primaryType = types.firstOrNull()?.lowercase() ?: "normal"
        
        val moveComment = when(primaryType) {
            "fire" -> "Posso lanciare fiamme potentissime!"
            "water" -> "Controllo l'acqua a mio piacimento!"
            "electric" -> "Genero scariche elettriche devastanti!"
            "grass" -> "Posso far crescere piante e usare la natura!"
            "ice" -> "Posso congelare qualsiasi cosa!"
            "fighting" -> "Le mie tecniche di combattimento sono letali!"
            "psychic" -> "Ho poteri mentali incredibili!"
            "dark" -> "Uso l'oscurita' come arma!"
            "ghost" -> "Posso attraversare i muri e spaventare i nemici!"
            "dragon" -> "Ho il potere ancestrale dei draghi!"
            else -> "Ho tante abilita' diverse!"
        }
        
        // brave and adamant also state the level. Example: level 60, first type "ice", brave gives
        // "Posso congelare qualsiasi cosa! Al livello 60, sono molto pericoloso!". Natures not
        // listed return the type sentence alone.
        return when(nature.lowercase()) {
            "brave", "adamant" -> "$moveComment Al livello $level, sono molto pericoloso!"
            "modest" -> "$moveComment Sto ancora imparando a controllarle..."
            "sassy" -> "$moveComment Nessuno puo' eguagliarmi!"
            else -> moveComment
        }
    }
    
    // ============ GESTIONE EMOZIONI ============
    
    private fun generateEmotionalResponse(nature: String, emotionalType: String, trainerName: String, friendship: Int): String? {
        // Each emotionalPatterns key has a builder here. null comes back only for any other key;
        // then the caller adds nothing for the emotion, and the greeting step can still run.
        return when(emotionalType) {
            "praise" -> generatePraiseResponse(nature, trainerName, friendship)
            "scold" -> generateScoldResponse(nature, trainerName, friendship)
            "comfort" -> generateComfortResponse(nature, trainerName, friendship)
            "encourage" -> generateEncourageResponse(nature, trainerName, friendship)
            else -> null
        }
    }
    
    private fun generatePraiseResponse(nature: String, trainerName: String, friendship: Int): String {
        // Praise replies depend on the nature alone. The listed natures pick randomly from three
        // lines, and any other nature gets one fixed thank-you that names the trainer.
        return when(nature.lowercase()) {
            "jolly", "naive" -> listOf(
                "Evviva! Grazie $trainerName! Sono felicissimo!",
                "Davvero? *salta di gioia* Grazie grazie grazie!",
                "Yay! Mi fai sentire speciale!"
            ).random()
            "bashful", "timid" -> listOf(
                "*arrossisce* G-grazie... non so cosa dire...",
                "D-davvero? *imbarazzato* Grazie...",
                "*felice ma timido* Grazie mille..."
            ).random()
            "lonely" -> listOf(
                "Grazie... queste parole significano tanto per me.",
                "*occhi lucidi* Davvero lo pensi?",
                "Grazie $trainerName... mi rendi felice."
            ).random()
            "brave", "adamant" -> listOf(
                "Il tuo riconoscimento mi onora.",
                "Grazie. Continuero' a migliorare.",
                "*annuisce con orgoglio* Era il minimo."
            ).random()
            "sassy" -> listOf(
                "Lo so che sono bravo! Ma grazie comunque!",
                "Finalmente qualcuno lo riconosce!",
                "Ovviamente! Sono sempre fantastico!"
            ).random()
            else -> "*felice* Grazie $trainerName!"
        }
    }
    
    private fun generateScoldResponse(nature: String, trainerName: String, friendship: Int): String {
        // Scold replies work like the praise ones. Only the lonely and timid pools read as
        // distressed, and natures not listed share one fixed apology.
        return when(nature.lowercase()) {
            "brave", "adamant" -> listOf(
                "*accetta la critica* Hai ragione. Faro' meglio.",
                "Capisco. Non succedera' piu'.",
                "*serio* Accetto il tuo rimprovero."
            ).random()
            "lonely" -> listOf(
                "*devastato* Mi dispiace... non odiarmi...",
                "*occhi lucidi* Per favore... perdonami...",
                "Non... non arrabbiarti con me... ti prego..."
            ).random()
            "timid" -> listOf(
                "*trema* M-mi dispiace! Non lo faro' piu'!",
                "*si nasconde* Scusa scusa scusa!",
                "*occhi lucidi* Non volevo... perdonami..."
            ).random()
            "jolly", "naive" -> listOf(
                "*orecchie abbassate* Scusa... non volevo...",
                "Mi dispiace! Faro' meglio!",
                "*triste* Non arrabbiarti... per favore..."
            ).random()
            "sassy" -> listOf(
                "Hmph! Ma non e' colpa mia!",
                "*indispettito* Se lo dici tu...",
                "Va bene va bene... ho capito..."
            ).random()
            else -> "*abbassa la testa* Mi dispiace..."
        }
    }
    
    private fun generateComfortResponse(nature: String, trainerName: String, friendship: Int): String {
        // One fixed sentence per nature with no random choice. Natures not listed share the
        // reassured line.
        return when(nature.lowercase()) {
            "lonely" -> "*si stringe a te* Grazie... avevo bisogno di sentirti vicino."
            "brave" -> "*respiro profondo* Hai ragione. Posso farcela."
            "jolly" -> "*si calma* Grazie $trainerName... hai ragione!"
            "timid" -> "*si avvicina* G-grazie... mi sento meglio ora..."
            else -> "*rassicurato* Grazie... mi sento meglio."
        }
    }
    
    private fun generateEncourageResponse(nature: String, trainerName: String, friendship: Int): String {
        // One fixed sentence per nature. The brave and jolly lines are written partly or wholly in
        // capitals.
        return when(nature.lowercase()) {
            "brave" -> "HAI RAGIONE! NIENTE PUO' FERMARMI!"
            "jolly" -> "Si'! Hai ragione! CE LA POSSO FARE!"
            "lonely" -> "*determinato* Con te al mio fianco... ce la faro'!"
            "timid" -> "*prende coraggio* O-okay... ci provero'!"
            else -> "Grazie! Mi sento carico!"
        }
    }
    
    // ============ COMANDI ============
    
    private fun generateCommandResponse(nature: String, commandType: String, trainerName: String, friendship: Int): String? {
        // Obeying needs friendship of 50 or more, or one of the three natures that obey at any
        // friendship. Example: a jolly speaker at friendship 30 asked to follow gets the reluctant
        // line, while a calm one at 30 gets "Ti seguo!", because calm has no follow line of its
        // own.
        val willObey = friendship >= 50 || nature.lowercase() in listOf("gentle", "calm", "careful")
        
        // Only follow and stay consult willObey; every other command answers with a compliant line
        // whatever the friendship. Each commandPatterns key has a branch, so null comes back only
        // for other keys.
        return when(commandType) {
            "follow" -> if (willObey) {
                when(nature.lowercase()) {
                    "jolly" -> "Arrivo arrivo! *corre dietro*"
                    "timid" -> "*segue da vicino* N-non lasciarmi indietro..."
                    "brave" -> "Al tuo fianco, sempre."
                    else -> "Ti seguo!"
                }
            } else {
                "*si muove riluttante* Mmh... va bene..."
            }
            "stay" -> if (willObey) {
                when(nature.lowercase()) {
                    "jolly" -> "Okay! Sto fermo! ...E' difficile pero'!"
                    "timid" -> "R-resto qui... ma torna presto!"
                    "brave" -> "Faro' la guardia qui."
                    else -> "Va bene, aspetto qui."
                }
            } else {
                "*si siede riluttante* Se proprio devo..."
            }
            "attack" -> when(nature.lowercase()) {
                "brave" -> "CARICA! *si lancia all'attacco*"
                "timid" -> "O-okay... *attacca timidamente*"
                "sassy" -> "Guarda e impara! *attacca con stile*"
                else -> "All'attacco!"
            }
            "defend" -> when(nature.lowercase()) {
                "brave" -> "Non passera' nessuno!"
                "timid" -> "*si mette in difesa tremando*"
                "calm" -> "Mi metto in posizione difensiva."
                else -> "In difesa!"
            }
            "sit" -> when(nature.lowercase()) {
                "sassy" -> "*si siede elegantemente* Cosi' va bene?"
                "lazy" -> "*si sdraia* Finalmente..."
                else -> "*si siede*"
            }
            "play" -> when(nature.lowercase()) {
                "jolly" -> "SI'! GIOCHIAMO! *corre in cerchio*"
                "timid" -> "G-giocare? Okay... cosa facciamo?"
                "sassy" -> "Va bene, ma io scelgo il gioco!"
                else -> "Giochiamo!"
            }
            "sleep" -> when(nature.lowercase()) {
                "lazy" -> "*si addormenta immediatamente* Zzz..."
                "timid" -> "*si rannicchia* Buonanotte..."
                "brave" -> "Riposare... per tornare piu' forte."
                else -> "*sbadiglia* Buonanotte..."
            }
            "explore" -> when(nature.lowercase()) {
                "brave" -> "Perlustrando l'area..."
                "jolly" -> "Avventura! *corre ad esplorare*"
                "timid" -> "Esploro... ma resto vicino!"
                else -> "Vado a vedere..."
            }
            else -> null
        }
    }
    
    /**
     * Keywords are the lowercased, trimmed message split on spaces, commas, periods, '!' and '?',
     * keeping only tokens longer than two characters, with duplicates removed in first-seen order.
     * Example: "Sei bello!" gives ["sei", "bello"]. Other characters, such as apostrophes, stay
     * inside tokens.
     */
    private fun generateGenericResponse(pokemonName: String, nature: String, analysis: MessageAnalysis, context: ResponseContext, friendship: Int): String {
        // Risposta che usa le keywords
        val keywords = analysis.keywords
        
        // Tokens are compared whole, so "bello" matches but "bellissimo" and "carina" do not. This
        // check runs before the help check, so a message containing both kinds of word gets the
        // thanks line.
        if (keywords.any { it in listOf("bello", "carino", "adorabile") }) {
            return when (nature.lowercase()) {
                "sassy" -> "Lo so che sono adorabile!"
                "timid" -> "*arrossisce* Grazie..."
                "jolly" -> "*felice* Grazie!"
                else -> "*felice* Grazie!"
            }
        }
        
        // The same whole-token test applies. Only the brave and gentle natures have their own
        // line; every other nature asks how it can help.
        if (keywords.any { it in listOf("aiuto", "help", "problema") }) {
            return when (nature.lowercase()) {
                "brave" -> "Dimmi cosa devo fare!"
                "gentle" -> "Sono qui per aiutarti!"
                else -> "In cosa posso aiutarti?"
            }
        }
        
        // Default
        return when(nature.lowercase()) {
            "jolly" -> listOf("*inclina la testa* Mmmh?", "Cosa dici? Non ho capito bene!", "*curioso* Potresti ripetere?").random()
            "timid" -> listOf("E-eh? *confuso*", "*guarda insicuro*", "C-cosa vuoi dire?").random()
            "sassy" -> listOf("Hmm? Di cosa stai parlando?", "Non ho capito, ma okay!", "*alza un sopracciglio*").random()
            "calm" -> listOf("Mmmh... interessante.", "Capisco...", "*annuisce pensieroso*").random()
            else -> listOf("Mmmh?", "*ti guarda*", "...").random()
        }
    }
}
