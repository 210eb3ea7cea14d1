/*
 * Produces the lines a Pokemon companion says when the player talks to it, in Italian or English.
 * Player text is searched with two sets of regular expressions: isConversationRequest only reports
 * whether any pattern fits, while generateConversationalResponse first looks for a known kind of
 * question and answers it directly. Otherwise it draws a content kind at random, weighted by
 * nature, and passes it to one generator. Generators pick one line at random from fixed lists
 * chosen by nature and, in some of them, by first elemental type, time of day, health or biome
 * from the ResponseContext. The object holds no mutable state, and all variation comes from
 * kotlin.random.Random and List.random().
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * A singleton whose only data are the two read-only pattern collections below, built once when the
 * object is first used. Both collections are read by isConversationRequest, but only
 * commonQuestionPatterns is read by generateConversationalResponse. A pattern added to
 * conversationRequestPatterns therefore makes a message count as a chat request without changing
 * which reply it gets. A pattern added to a commonQuestionPatterns group also routes matching
 * messages to that group's dedicated answer.
 */
object ConversationalResponses {

    // Pattern di domande comuni da riconoscere (IT + EN)
    private val commonQuestionPatterns = mapOf(
        "come_stai" to listOf(
            // IT
            Regex("come (stai|va|ti senti)", RegexOption.IGNORE_CASE),
            Regex("(stai|tutto) (bene|ok)", RegexOption.IGNORE_CASE),
            Regex("(ti senti|sei) (bene|ok)", RegexOption.IGNORE_CASE),
            Regex("come te la passi", RegexOption.IGNORE_CASE),
            Regex("come procede", RegexOption.IGNORE_CASE),
            // EN
            Regex("how are you", RegexOption.IGNORE_CASE),
            Regex("how('re| are) you (doing|feeling)", RegexOption.IGNORE_CASE),
            Regex("(are you|you) (ok|okay|alright|fine|good)", RegexOption.IGNORE_CASE),
            Regex("how('s| is) it going", RegexOption.IGNORE_CASE),
            Regex("what's up", RegexOption.IGNORE_CASE),
            Regex("how do you feel", RegexOption.IGNORE_CASE),
        ),
        "cosa_fai" to listOf(
            // IT
            Regex("(cosa|che) (fai|stai facendo)", RegexOption.IGNORE_CASE),
            Regex("che (combini|succede)", RegexOption.IGNORE_CASE),
            Regex("a (cosa|che) (pensi|stai pensando)", RegexOption.IGNORE_CASE),
            Regex("ti annoi", RegexOption.IGNORE_CASE),
            Regex("sei occupato", RegexOption.IGNORE_CASE),
            // EN
            Regex("what (are you|you) doing", RegexOption.IGNORE_CASE),
            Regex("what('s| is) going on", RegexOption.IGNORE_CASE),
            Regex("what('re| are) you (up to|thinking)", RegexOption.IGNORE_CASE),
            Regex("are you (bored|busy)", RegexOption.IGNORE_CASE),
            Regex("whatcha doing", RegexOption.IGNORE_CASE),
        ),
        "chi_sei" to listOf(
            // IT
            Regex("chi sei", RegexOption.IGNORE_CASE),
            Regex("presentati", RegexOption.IGNORE_CASE),
            Regex("parlami di te", RegexOption.IGNORE_CASE),
            Regex("dimmi chi sei", RegexOption.IGNORE_CASE),
            Regex("raccontami di te", RegexOption.IGNORE_CASE),
            Regex("descrivi te stesso", RegexOption.IGNORE_CASE),
            // EN
            Regex("who are you", RegexOption.IGNORE_CASE),
            Regex("introduce yourself", RegexOption.IGNORE_CASE),
            Regex("tell me about yourself", RegexOption.IGNORE_CASE),
            Regex("tell me who you are", RegexOption.IGNORE_CASE),
            Regex("describe yourself", RegexOption.IGNORE_CASE),
            Regex("what are you(?! (afraid|scared))", RegexOption.IGNORE_CASE),
        ),
        "ti_piace" to listOf(
            // IT
            Regex("(ti piace|\\bami\\b|\\badori\\b)", RegexOption.IGNORE_CASE),
            Regex("cosa ti piace", RegexOption.IGNORE_CASE),
            Regex("qual è il tuo (preferito|favorito)", RegexOption.IGNORE_CASE),
            Regex("le tue (cose )?preferite", RegexOption.IGNORE_CASE),
            Regex("cosa ami fare", RegexOption.IGNORE_CASE),
            // EN
            Regex("(do you like|do you love|do you enjoy)(?! me\\b)", RegexOption.IGNORE_CASE),
            Regex("what do you like", RegexOption.IGNORE_CASE),
            Regex("what('s| is) your (favorite|favourite)", RegexOption.IGNORE_CASE),
            Regex("your favorite things", RegexOption.IGNORE_CASE),
            Regex("what do you (love|enjoy) doing", RegexOption.IGNORE_CASE),
        ),
        "paura" to listOf(
            // IT
            Regex("(hai|di cosa hai) paura", RegexOption.IGNORE_CASE),
            Regex("cosa ti spaventa", RegexOption.IGNORE_CASE),
            Regex("ti fa paura", RegexOption.IGNORE_CASE),
            Regex("le tue paure", RegexOption.IGNORE_CASE),
            Regex("temi (qualcosa|qualcuno)", RegexOption.IGNORE_CASE),
            // EN
            Regex("(are you|you) (afraid|scared)", RegexOption.IGNORE_CASE),
            Regex("what (scares|frightens) you", RegexOption.IGNORE_CASE),
            Regex("what are you afraid of", RegexOption.IGNORE_CASE),
            Regex("your (fears|phobias)", RegexOption.IGNORE_CASE),
            Regex("do you fear (something|anything)", RegexOption.IGNORE_CASE),
        ),
        "sogno" to listOf(
            // IT
            Regex("(qual è|hai) (un |il tuo )?sogno", RegexOption.IGNORE_CASE),
            Regex("cosa (vuoi|vorresti|sogni)", RegexOption.IGNORE_CASE),
            Regex("desideri", RegexOption.IGNORE_CASE),
            Regex("i tuoi obiettivi", RegexOption.IGNORE_CASE),
            Regex("cosa speri", RegexOption.IGNORE_CASE),
            Regex("le tue aspirazioni", RegexOption.IGNORE_CASE),
            // EN
            Regex("(what('s| is)|do you have) (a |your )?dream", RegexOption.IGNORE_CASE),
            Regex("what do you (want|wish|dream of)", RegexOption.IGNORE_CASE),
            Regex("your (goals|aspirations)", RegexOption.IGNORE_CASE),
            Regex("what do you hope for", RegexOption.IGNORE_CASE),
            Regex("what do you wish for", RegexOption.IGNORE_CASE),
        ),
        "ricordi" to listOf(
            // IT
            Regex("(cosa |ti )?ricordi", RegexOption.IGNORE_CASE),
            Regex("(hai )?memorie", RegexOption.IGNORE_CASE),
            Regex("il tuo passato", RegexOption.IGNORE_CASE),
            Regex("(quando |da dove )vieni", RegexOption.IGNORE_CASE),
            // EN
            Regex("(what do you|do you) remember", RegexOption.IGNORE_CASE),
            Regex("(do you have |any )?memories", RegexOption.IGNORE_CASE),
            Regex("your past", RegexOption.IGNORE_CASE),
            Regex("where (do|did) you come from", RegexOption.IGNORE_CASE),
            Regex("tell me about your (past|memories)", RegexOption.IGNORE_CASE),
        ),
        "amicizia" to listOf(
            // IT
            Regex("mi vuoi bene", RegexOption.IGNORE_CASE),
            Regex("(sei|siamo) amici", RegexOption.IGNORE_CASE),
            Regex("ti piaccio", RegexOption.IGNORE_CASE),
            Regex("cosa pensi di me", RegexOption.IGNORE_CASE),
            Regex("ci tieni a me", RegexOption.IGNORE_CASE),
            // EN
            Regex("do you (love|like|care about) me", RegexOption.IGNORE_CASE),
            Regex("are we friends", RegexOption.IGNORE_CASE),
            Regex("do you like me", RegexOption.IGNORE_CASE),
            Regex("what do you think (of|about) me", RegexOption.IGNORE_CASE),
            Regex("do you care about me", RegexOption.IGNORE_CASE),
        ),
        "felice" to listOf(
            // IT
            Regex("(sei|ti senti) (felice|contento)", RegexOption.IGNORE_CASE),
            Regex("cosa ti rende (felice|contento)", RegexOption.IGNORE_CASE),
            Regex("quando sei (felice|contento)", RegexOption.IGNORE_CASE),
            // EN
            Regex("are you happy", RegexOption.IGNORE_CASE),
            Regex("what makes you happy", RegexOption.IGNORE_CASE),
            Regex("when are you (happy|happiest)", RegexOption.IGNORE_CASE),
            Regex("do you feel happy", RegexOption.IGNORE_CASE),
        ),
    )

    // Pattern per richieste di conversazione generiche (IT + EN)
    private val conversationRequestPatterns = listOf(
        // IT
        Regex("racconta(mi)?", RegexOption.IGNORE_CASE),
        Regex("dimmi (qualcosa|qualcos|una cosa)", RegexOption.IGNORE_CASE),
        Regex("parlami", RegexOption.IGNORE_CASE),
        Regex("cosa (pensi|ne pensi|sai)", RegexOption.IGNORE_CASE),
        Regex("sai (qualcosa|qualcos)", RegexOption.IGNORE_CASE),
        Regex("(hai|conosci) (una storia|qualche storia)", RegexOption.IGNORE_CASE),
        Regex("interessante", RegexOption.IGNORE_CASE),
        Regex("(di cosa|che cosa) (vuoi|vorresti) (parlare|dire)", RegexOption.IGNORE_CASE),
        Regex("annoiat", RegexOption.IGNORE_CASE),
        Regex("intrattienim", RegexOption.IGNORE_CASE),
        Regex("fammi (ridere|sorridere)", RegexOption.IGNORE_CASE),
        Regex("divertente", RegexOption.IGNORE_CASE),
        Regex("una curiosit", RegexOption.IGNORE_CASE),
        Regex("qualcosa di (nuovo|strano|bello)", RegexOption.IGNORE_CASE),
        Regex("sorprendimi", RegexOption.IGNORE_CASE),
        Regex("cosa (vuoi|vorresti) dire", RegexOption.IGNORE_CASE),
        Regex("dì qualcosa", RegexOption.IGNORE_CASE),
        Regex("parla con me", RegexOption.IGNORE_CASE),
        Regex("chiacchier(a|iamo)", RegexOption.IGNORE_CASE),
        Regex("facciamo (due |quattro )?chiacchiere", RegexOption.IGNORE_CASE),
        Regex("conversiam", RegexOption.IGNORE_CASE),
        Regex("fai un commento", RegexOption.IGNORE_CASE),
        Regex("hai (qualcosa |niente )?da dire", RegexOption.IGNORE_CASE),
        Regex("voglio sentirti", RegexOption.IGNORE_CASE),
        Regex("dimmi (tutto|qualunque cosa)", RegexOption.IGNORE_CASE),
        Regex("esprimi (un pensiero|la tua opinione)", RegexOption.IGNORE_CASE),
        // EN
        Regex("tell me (something|a story|about)", RegexOption.IGNORE_CASE),
        Regex("talk to me", RegexOption.IGNORE_CASE),
        Regex("what do you (think|know)", RegexOption.IGNORE_CASE),
        Regex("do you know (something|anything)", RegexOption.IGNORE_CASE),
        Regex("(got|have) (a story|any stories)", RegexOption.IGNORE_CASE),
        Regex("(what|anything) interesting", RegexOption.IGNORE_CASE),
        Regex("what (do you want|would you like) to (talk|say)", RegexOption.IGNORE_CASE),
        Regex("(i'?m |i am )?bored", RegexOption.IGNORE_CASE),
        Regex("entertain me", RegexOption.IGNORE_CASE),
        Regex("make me (laugh|smile)", RegexOption.IGNORE_CASE),
        Regex("(something|anything) funny", RegexOption.IGNORE_CASE),
        Regex("(a fun fact|a curiosity)", RegexOption.IGNORE_CASE),
        Regex("something (new|weird|cool|nice)", RegexOption.IGNORE_CASE),
        Regex("surprise me", RegexOption.IGNORE_CASE),
        Regex("say something", RegexOption.IGNORE_CASE),
        Regex("let('s| us) (chat|talk|have a chat)", RegexOption.IGNORE_CASE),
        Regex("(got|have) (something|anything) to say", RegexOption.IGNORE_CASE),
        Regex("i want to hear you", RegexOption.IGNORE_CASE),
        Regex("tell me (everything|anything)", RegexOption.IGNORE_CASE),
        Regex("(share|express) (a thought|your (opinion|thoughts))", RegexOption.IGNORE_CASE),
    )

    // ─────────────────────────────────────────────────────────────
    // Rilevamento di richieste di conversazione
    // ─────────────────────────────────────────────────────────────

    fun isConversationRequest(message: String): Boolean {
        // The text is lowered in addition to IGNORE_CASE, so matching sees lower-case text either
        // way, and String.lowercase() does not depend on the default locale. Patterns that contain
        // an apostrophe use the ASCII ' character, so text typed with a typographic apostrophe
        // does not match them. An optional prefix group adds nothing in an unanchored search:
        // "(i'?m |i am )?bored" hits any text containing "bored".
        val lower = message.lowercase()
        // Patterns are unanchored and use containsMatchIn, so they hit anywhere inside the text,
        // including inside longer words: "annoiat" matches "annoiata" and "annoiati", and
        // "desideri" matches inside "desiderio". Generic requests
        // are checked before the common questions, but since the result is only a Boolean the
        // order affects cost, not the outcome.
        if (conversationRequestPatterns.any { it.containsMatchIn(lower) }) return true
        // flatten() joins the nine groups of the map into one new list on every call, and any()
        // stops at the first hit. For example, "come va?" is not caught by the generic list but is
        // caught here by "come (stai|va|ti senti)". In the same way "(cosa |ti )?ricordi" matches
        // any text that contains "ricordi", so a bare "ricordi?" also counts as a request.
        if (commonQuestionPatterns.values.flatten().any { it.containsMatchIn(lower) }) return true
        // Reached only when no pattern in either collection matches, as with a plain "ciao". An
        // empty message also ends here, because every pattern needs at least one literal character
        // to match.
        return false
    }

    /**
     * Returns the key of the first group in commonQuestionPatterns with a matching pattern, or
     * null when none match. mapOf keeps insertion order, so groups are tried top to bottom and the
     * first hit wins. Several groups overlap: "ti piace" also matches the first pattern in
     * ti_piace, while "ti piaccio" is listed under amicizia later,
     * and "sei felice" can fall to come_stai or felice depending on wording. Reordering the map
     * changes which type is returned for such messages.
     */
    private fun identifyCommonQuestion(message: String): String? {
        // Lowered the same way as in isConversationRequest. The map is walked group by group, not
        // flattened, because the caller needs the key of the group that matched and not just a yes
        // or no.
        val lower = message.lowercase()
        // Groups are tried in this order: come_stai, cosa_fai, chi_sei, ti_piace, paura, sogno,
        // ricordi, amicizia, felice. Trace "what are you doing": come_stai has no hit, and
        // cosa_fai's "what (are you|you) doing" matches, so cosa_fai is returned even though
        // chi_sei's "what are you" would match too. Trace "what are you afraid of": chi_sei's
        // lookahead rejects it, no earlier group matches, and paura returns through "(are you|you)
        // (afraid|scared)".
        for ((type, patterns) in commonQuestionPatterns) {
            // Within one group any() stops at the first matching pattern, so the order of patterns
            // inside a list never changes the key returned. Only the order of the groups does.
            // Trace "do you like me": ti_piace's "(do you like|...)(?! me\b)" fails on its
            // lookahead, nothing in paura, sogno or ricordi fits, and amicizia's "do you
            // (love|like|care about) me" returns amicizia.
            if (patterns.any { it.containsMatchIn(lower) }) return type
        }
        // null means no group matched, and the caller then falls back to nature-weighted content.
        // Substring matching also reaches into longer words: "ti piacerebbe volare?" contains "ti
        // piace" and returns ti_piace, and any word equal to "ami" or "adori" does the same
        // through the \b-bounded alternatives.
        return null
    }

    /*
     * 💬 Conversational Responses - Pokemon Personality Dialogue System
     * 
     * Sistema di risposte conversazionali basato su:
     * - Nature del Pokemon (timid, brave, gentle, ecc.)
     * - Tipo elementale (fire, water, electric, ecc.)
     */
    /**
     * Tipi di contenuto conversazionale
     *
     * Each entry maps to exactly one generator in generateConversationalResponse, and
     * selectContentType picks among these by nature.
     */
    private enum class ContentType {
        /**
         * Has a weight in five of the six tables in selectContentType: every table except the
         * bashful/timid/careful one.
         */
        STORY,           // Racconto/storia
        /**
         * Weighted in every table except the adamant/brave/bold one. It is also the value
         * selectContentType returns if its loop finishes without choosing.
         */
        OBSERVATION,     // Osservazione casuale
        /**
         * Missing only from the impish/sassy/naughty table. generateThought is also the fallback
         * in generateCommonQuestionResponse for a key it has no branch for.
         */
        THOUGHT,         // Pensiero personale
        /**
         * Weighted only in the jolly/naive, impish/sassy/naughty and default tables. For sassy,
         * naughty and impish natures, generateJoke may answer from its dry list instead of the
         * shared jokes.
         */
        JOKE,            // Battuta/scherzo
        /**
         * Weighted in the adamant/brave/bold, modest/calm/gentle, bashful/timid/careful and
         * default tables. generateMemory draws from one shared list whatever the nature.
         */
        MEMORY,          // Ricordo
        /**
         * Weighted in the adamant/brave/bold, bashful/timid/careful and default tables. Its text
         * depends on the first elemental type, not on nature.
         */
        FACT,            // Fatto curioso
        /**
         * Weighted only in the jolly/naive and bashful/timid/careful tables. It is also reached
         * directly, with no weighting, when a message matches the sogno group.
         */
        DREAM,           // Sogno/desiderio
        /**
         * Weighted only in the adamant/brave/bold, modest/calm/gentle and impish/sassy/naughty
         * tables. No common-question group leads to it.
         */
        OPINION          // Opinione
    }

    /**
     * 💬 Risponde a una domanda comune se riconosciuta, altrimenti genera un contenuto scelto in base alla nature
     */
    fun generateConversationalResponse(
        nature: String,
        speciesName: String,
        types: List<String>,
        context: ResponseContext,
        pokemonName: String,
        playerMessage: String = ""
    ): String {
        // playerMessage defaults to an empty string, and that matches no pattern. A call that
        // omits it therefore always takes the weighted path below, never a question answer.
        val commonQuestion = identifyCommonQuestion(playerMessage)
        // A recognised question takes precedence over nature weighting. In that case
        // selectContentType is not called, so no random number is spent on choosing a content
        // kind.
        if (commonQuestion != null) {
            // Passes the five arguments besides playerMessage. Within
            // generateCommonQuestionResponse, pokemonName is read only by the chi_sei answer.
            return generateCommonQuestionResponse(commonQuestion, nature, speciesName, types, context, pokemonName)
        }
        // Chat requests that are not recognised questions end up here; "raccontami una storia",
        // for example, matches the generic "racconta(mi)?" but no group. The when is used as an
        // expression over an enum, so Kotlin requires it to be exhaustive: adding a ContentType
        // entry will not compile until it gets a branch here.
        return when (selectContentType(nature)) {
            // Stories are chosen by nature alone. "bold", "impish" and "careful" are weighted in
            // selectContentType but have no story branch, so they get the default stories.
            ContentType.STORY -> generateStory(nature, speciesName, types, context)
            // Observations are driven by context.timeOfDay and context.biome, not by the nature
            // passed along.
            ContentType.OBSERVATION -> generateObservation(nature, context)
            // Thought branches exist for gentle/modest/calm, adamant/brave, jolly/naive, sassy and
            // bashful/timid. Naughty, impish, bold and careful natures fall to the default
            // thoughts.
            ContentType.THOUGHT -> generateThought(nature, speciesName, types)
            // Only sassy, naughty and impish natures can receive the dry lines. Every other nature
            // draws from the shared joke list.
            ContentType.JOKE -> generateJoke(nature, speciesName)
            // One list serves every nature, so two different personalities can share a memory
            // line.
            ContentType.MEMORY -> generateMemory(nature, context)
            // This is the only generator in this when that receives no nature. The result depends
            // on the first entry of types.
            ContentType.FACT -> generateFact(speciesName, types)
            // This is the same generator the sogno question uses, so dream lines can appear both
            // on request and unprompted.
            ContentType.DREAM -> generateDream(nature, speciesName)
            // Opinions are keyed on nature. Of the natures whose tables weight OPINION, "bold",
            // "modest", "impish" and "naughty" have no branch of their own and get the default
            // opinions.
            ContentType.OPINION -> generateOpinion(nature, context)
        }
    }
    
    /**
     * 🎲 Genera risposta per domanda comune basata su Nature
     */
    private fun generateCommonQuestionResponse(
        questionType: String,
        nature: String,
        speciesName: String,
        types: List<String>,
        context: ResponseContext,
        pokemonName: String
    ): String {
        // questionType always comes from identifyCommonQuestion, so it is one of the nine map
        // keys, and each key has a branch. The else branch is taken only for a key that is added
        // to commonQuestionPatterns without a branch here. Keys are compared as plain strings, so
        // renaming a key means renaming it in both places.
        return when (questionType) {
            "come_stai" -> generateHowAreYouResponse(nature, context)
            "amicizia" -> generateFriendshipResponse(nature, context)
            "felice" -> generateHappinessResponse(nature, context)
            "cosa_fai" -> generateWhatDoingResponse(nature, context)
            "paura" -> generateFearResponse(nature, speciesName, types)
            "sogno" -> generateDream(nature, speciesName)
            "chi_sei" -> generateWhoAreYouResponse(nature, speciesName, types, pokemonName)
            "ricordi" -> generateMemoriesResponse(nature, context)
            "ti_piace" -> generateWhatYouLikeResponse(nature, types, context)
            else -> generateThought(nature, speciesName, types)
        }
    }
    
    /**
     * 💬 Genera risposte a "Mi vuoi bene?" in base alla nature
     */
    private fun generateFriendshipResponse(nature: String, context: ResponseContext): String {
        // nature is lowered so "Gentle" and "gentle" pick the same list. A nature with no branch,
        // such as "bold", takes the else lists. Each Lang.tList call gets the Italian lines first
        // and the English lines second, three each, in the same order. Kotlin's List.random()
        // throws NoSuchElementException on an empty list, so every list here must keep at least
        // one line.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Il mio affetto per te è profondo e sincero, {trainer}. Sei importante per me.",
                    "Siamo più che amici. Siamo compagni di viaggio, di vita. Questo legame è speciale.",
                    "Ti voglio bene, sì. In un modo tranquillo ma costante, come il sole che sorge ogni mattina."
                ),
                listOf(
                    "My affection for you is deep and sincere, {trainer}. You are important to me.",
                    "We are more than friends. We are companions in journey, in life. This bond is special.",
                    "I do care about you, yes. In a quiet but constant way, like the sun rising every morning."
                )
            )
            
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Per te darei la vita, {trainer}. Questo risponde alla tua domanda?",
                    "L'amicizia per me è sacra. E tu hai la mia lealtà completa. Per sempre.",
                    "Ti considero famiglia, {trainer}. E per la famiglia si combatte fino alla fine."
                ),
                listOf(
                    "I would give my life for you, {trainer}. Does that answer your question?",
                    "Friendship is sacred to me. And you have my complete loyalty. Forever.",
                    "I consider you family, {trainer}. And for family, you fight until the end."
                )
            )
            
            "lonely" -> Lang.tList(
                listOf(
                    "Tu... mi vuoi davvero bene? Davvero? Non sei solo... obbligato?",
                    "Avere un amico come te... è più di quanto pensassi di meritare. Grazie.",
                    "Prima di te ero sempre solo. Ora... ora ho te. Significa tutto per me."
                ),
                listOf(
                    "You... you really care about me? Really? You're not just... obligated?",
                    "Having a friend like you... is more than I thought I deserved. Thank you.",
                    "Before you I was always alone. Now... now I have you. It means everything to me."
                )
            )
            
            "sassy" -> Lang.tList(
                listOf(
                    "Ma ovvio che ti voglio bene! Chi altro mi sopporterebbe? ...Scherzo. Forse.",
                    "Siamo amici? Hmm, direi che sei il mio umano preferito. È un grande onore, sai?",
                    "Ti piaccio? Certo che ti piaccio! Sono IRRESISTIBILE! ...Ma sì, anche tu mi piaci. Un po'."
                ),
                listOf(
                    "Of COURSE I care about you! Who else would put up with me? ...Kidding. Maybe.",
                    "Are we friends? Hmm, I'd say you're my favorite human. That's a great honor, you know?",
                    "Do you like me? Of course you do! I'm IRRESISTIBLE! ...But yes, I like you too. A little."
                )
            )
            
            "timid" -> Lang.tList(
                listOf(
                    "S-sì! Ti voglio molto bene, {trainer}! È... è difficile dirlo ma è vero!",
                    "Amici? C-certo che siamo amici! S-sei la persona più importante per me...",
                    "Mi piaci tantissimo, {trainer}... *arrossisce* S-scusa, mi imbarazzo..."
                ),
                listOf(
                    "Y-yes! I care about you so much, {trainer}! It's... it's hard to say but it's true!",
                    "Friends? O-of course we're friends! Y-you're the most important person to me...",
                    "I like you so much, {trainer}... *blushes* S-sorry, I'm embarrassed..."
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "SE ti voglio bene?! Certo che sì! Sei il mio {trainer} preferito! ...L'unico, ma comunque preferito!",
                    "Amici? Siamo MIGLIORI AMICI! I BEST FRIENDS! Non c'è nessuno come te!",
                    "Ti piaccio? Spero di sì! Perché tu mi piaci TANTISSIMO! Sei il migliore!"
                ),
                listOf(
                    "Do I love you?! Of COURSE I do! You're my favorite {trainer}! ...The only one, but still favorite!",
                    "Friends? We're BEST FRIENDS! The BESTEST FRIENDS! There's nobody like you!",
                    "Do you like me? I hope so! Because I like you SO MUCH! You're the best!"
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Certo che ti voglio bene, {trainer}! Sei il mio compagno più speciale!",
                    "Siamo amici per la vita! Non potrei chiedere un allenatore migliore.",
                    "Mi chiedi se ti voglio bene? È una delle poche certezze che ho: sì, tantissimo."
                ),
                listOf(
                    "Of course I care about you, {trainer}! You're my most special companion!",
                    "We're friends for life! I couldn't ask for a better trainer.",
                    "You're asking if I care about you? It's one of the few certainties I have: yes, so much."
                )
            )
        }
        // Il segnaposto {trainer} viene sostituito dopo la scelta casuale
        return responses.random().replace("{trainer}", context.trainerName)
    }
    
    /**
     * 💬 Genera ricordi in base alla nature
     */
    private fun generateMemoriesResponse(nature: String, context: ResponseContext): String {
        // Branches are gentle/calm, adamant/brave, sassy, timid, jolly/naive and a default. Unlike
        // the friendship and happiness answers there is no "lonely" branch, so a lonely nature
        // gets the default memories.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Porto con me molti ricordi preziosi. Ogni momento con {trainer} è un tesoro che custodisco.",
                    "I ricordi sono come foglie in un ruscello. Alcuni passano, altri restano impigliati nel cuore.",
                    "Ricordo la pace dei primi giorni insieme. Quella sensazione di aver trovato casa."
                ),
                listOf(
                    "I carry many precious memories with me. Every moment with {trainer} is a treasure I cherish.",
                    "Memories are like leaves in a stream. Some drift away, others get caught in the heart.",
                    "I remember the peace of our first days together. That feeling of having found home."
                )
            )
            
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Ricordo ogni battaglia! Ogni vittoria e sconfitta mi ha reso quello che sono.",
                    "Le mie memorie più forti? I momenti in cui ho protetto {trainer}. Non li dimenticherò mai.",
                    "Porto con me i ricordi delle sfide superate. Sono le cicatrici dell'anima, e ne sono fiero."
                ),
                listOf(
                    "I remember every battle! Every victory and defeat made me who I am.",
                    "My strongest memories? The moments I protected {trainer}. I'll never forget them.",
                    "I carry the memories of challenges overcome. They're scars of the soul, and I'm proud of them."
                )
            )
            
            "sassy" -> Lang.tList(
                listOf(
                    "Ricordo quando ho capito di essere il Pokemon più favoloso del gruppo. Cioè, subito.",
                    "Memorie? Certo! Come quando tutti hanno finalmente riconosciuto il mio talento. Momento epico.",
                    "Ricordo tutto. SPECIALMENTE quando {trainer} ha ammesso che sono il migliore. È successo, vero? ...VERO?"
                ),
                listOf(
                    "I remember when I realized I was the most fabulous Pokemon in the group. So, immediately.",
                    "Memories? Of course! Like when everyone finally recognized my talent. Epic moment.",
                    "I remember everything. ESPECIALLY when {trainer} admitted I'm the best. That happened, right? ...RIGHT?"
                )
            )
            
            "timid" -> Lang.tList(
                listOf(
                    "R-ricordo... il primo giorno ero così spaventato. Ma {trainer} è stato paziente con me...",
                    "Ho memorie di momenti in cui avevo tanta paura... Ma anche di quando {trainer} mi ha fatto sentire sicuro.",
                    "I miei ricordi più cari? Q-quando {trainer} mi ha protetto. Mi ha fatto sentire... importante."
                ),
                listOf(
                    "I-I remember... the first day I was so scared. But {trainer} was patient with me...",
                    "I have memories of moments when I was so afraid... But also when {trainer} made me feel safe.",
                    "My dearest memories? W-when {trainer} protected me. It made me feel... important."
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Oh! Ricordo tantissime cose! Il giorno che ci siamo incontrati, le avventure, gli snack... Aspetta, stavo parlando di snack?",
                    "Memorie? Ho un sacco di bei ricordi! Tipo quella volta che abbiamo... oh no, mi sono distratto!",
                    "Ricordo quando ho visto {trainer} per la prima volta! Ero tipo WOW questo umano sembra divertente!"
                ),
                listOf(
                    "Oh! I remember so many things! The day we met, the adventures, the snacks... Wait, was I talking about snacks?",
                    "Memories? I have tons of great ones! Like that time we... oh no, I got distracted!",
                    "I remember when I first saw {trainer}! I was like WOW this human looks like fun!"
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Ho tanti bei ricordi con {trainer}. Ogni giorno ne aggiungiamo di nuovi!",
                    "Ricordo il nostro primo incontro. Da lì è iniziato tutto.",
                    "Le memorie più belle? Quelle insieme a te, {trainer}. Sono le più importanti."
                ),
                listOf(
                    "I have so many great memories with {trainer}. Every day we make new ones!",
                    "I remember our first meeting. That's where it all began.",
                    "The most beautiful memories? The ones with you, {trainer}. They're the most important."
                )
            )
        }
        // Il segnaposto {trainer} viene sostituito dopo la scelta casuale
        return responses.random().replace("{trainer}", context.trainerName)
    }

    /**
     * Answers questions from the felice group. It picks three nature-specific lines per language
     * and then substitutes the trainer's name. It has branches for gentle/calm, brave/adamant,
     * jolly/naive, sassy, lonely and timid; every other nature gets the default lines.
     */
    private fun generateHappinessResponse(nature: String, context: ResponseContext): String {
        // Each nature string appears in only one branch, so the order of the branches does not
        // affect which list is chosen. The adamant pair is written here as "brave", "adamant",
        // with the same effect as the reverse order used elsewhere.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Sì, sono felice. Una felicità tranquilla, come l'acqua di un lago sereno.",
                    "Mi rende felice la semplicità. Un momento di pace, la tua compagnia, il mondo che respira.",
                    "La felicità per me è questo momento. Qui, adesso, con te. Nient'altro serve."
                ),
                listOf(
                    "Yes, I am happy. A quiet happiness, like the water of a serene lake.",
                    "Simplicity makes me happy. A moment of peace, your company, the world breathing.",
                    "Happiness for me is this moment. Here, now, with you. Nothing else is needed."
                )
            )
            
            "brave", "adamant" -> Lang.tList(
                listOf(
                    "Sono felice quando combatto al tuo fianco, {trainer}. Quando vinciamo insieme.",
                    "La felicità per me è vedere chi amo al sicuro. E sapere che ho contribuito a proteggerli.",
                    "Mi rende felice superare i miei limiti. Ogni sfida vinta, ogni ostacolo abbattuto."
                ),
                listOf(
                    "I'm happy when I fight at your side, {trainer}. When we win together.",
                    "Happiness for me is seeing those I love safe. And knowing I helped protect them.",
                    "Surpassing my limits makes me happy. Every challenge won, every obstacle overcome."
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sono SEMPRE felice! Beh, quasi sempre. Con te sono felice al 1000%!",
                    "Cosa mi rende felice? TE! E gli snack! E le avventure! E il sole! E... tutto!",
                    "Felice? FELICISSIMO! La felicità è il mio stato naturale! YAY!"
                ),
                listOf(
                    "I'm ALWAYS happy! Well, almost always. With you I'm 1000% happy!",
                    "What makes me happy? YOU! And snacks! And adventures! And the sun! And... everything!",
                    "Happy? SUPER HAPPY! Happiness is my natural state! YAY!"
                )
            )
            
            "sassy" -> Lang.tList(
                listOf(
                    "Sono felice quando ricevo l'attenzione che merito. Cioè, tanta.",
                    "Felice? Sono FAVOLOSO, che è meglio di felice! Ma sì, sono anche felice.",
                    "Mi rende felice essere ammirato. E anche stare con te, {trainer}. A volte."
                ),
                listOf(
                    "I'm happy when I get the attention I deserve. Which is, a lot.",
                    "Happy? I'm FABULOUS, which is better than happy! But yes, I'm happy too.",
                    "Being admired makes me happy. And also being with you, {trainer}. Sometimes."
                )
            )
            
            "lonely" -> Lang.tList(
                listOf(
                    "Felice? Ora sì. Prima... prima era difficile. Ma tu hai cambiato tutto.",
                    "Mi rende felice non essere più solo. Avere qualcuno. Avere te.",
                    "La felicità è una cosa nuova per me. Ma la sto imparando, grazie a te."
                ),
                listOf(
                    "Happy? Now, yes. Before... before it was hard. But you changed everything.",
                    "Not being alone anymore makes me happy. Having someone. Having you.",
                    "Happiness is something new to me. But I'm learning it, thanks to you."
                )
            )
            
            "timid" -> Lang.tList(
                listOf(
                    "S-sono felice quando mi sento al sicuro... Quando {trainer} è vicino...",
                    "La felicità per me è... non avere paura. Succede quando sei con me.",
                    "M-mi rende felice sapere che qualcuno tiene a me. C-che non sono solo..."
                ),
                listOf(
                    "I-I'm happy when I feel safe... When {trainer} is nearby...",
                    "Happiness for me is... not being afraid. That happens when you're with me.",
                    "I-it makes me happy knowing someone cares about me. T-that I'm not alone..."
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Sì, sono felice! Specialmente quando siamo insieme, {trainer}!",
                    "Mi rende felice sapere che faccio parte della tua vita. E tu della mia.",
                    "La felicità sono i piccoli momenti: una carezza, un'avventura, un sorriso."
                ),
                listOf(
                    "Yes, I'm happy! Especially when we're together, {trainer}!",
                    "Knowing I'm part of your life makes me happy. And you're part of mine.",
                    "Happiness is the little moments: a pat, an adventure, a smile."
                )
            )
        }
        
        // The name goes only into the one chosen line, and lines without {trainer} come back
        // unchanged. replace does one literal pass over the original text, so a trainer name that
        // itself contains "{trainer}" is inserted as it is and not expanded again.
        return responses.random().replace("{trainer}", context.trainerName)
    }
    
    /**
     * Health takes precedence over personality. A context.healthStatus of "critical" or "low"
     * returns a health line for every nature, and only other statuses reach the nature lists. The
     * status is compared exactly and case-sensitively, so "Critical" or "low " with a trailing
     * space falls through to the nature answer, while nature itself is lowered before matching.
     */
    private fun generateHowAreYouResponse(nature: String, context: ResponseContext): String {
        // Base risposta sulla salute
        val healthBased = when (context.healthStatus) {
            "critical" -> Lang.tList(
                listOf(
                    "Non sto molto bene... Mi sento debole. Potresti curarmi?",
                    "Sono messo male, a essere onesti. Avrei bisogno di riposo.",
                    "*respiro pesante* Sono... ferito. Ma non voglio preoccuparti."
                ),
                listOf(
                    "I'm not doing so well... I feel weak. Could you heal me?",
                    "I'm in bad shape, to be honest. I could use some rest.",
                    "*heavy breathing* I'm... hurt. But I don't want to worry you."
                )
            )
            "low" -> Lang.tList(
                listOf(
                    "Potrei stare meglio. Ho ancora le ferite di prima...",
                    "Sono un po' acciaccato, ma ce la faccio!",
                    "Non al massimo, ma combatto ancora!"
                ),
                listOf(
                    "I could be better. I still have the wounds from earlier...",
                    "I'm a bit banged up, but I can handle it!",
                    "Not at my best, but I'm still fighting!"
                )
            )
            else -> null
        }
        
        // healthBased is non-null only for the two statuses that are tested again here, so the
        // whole condition holds exactly when the status is "critical" or "low".
        if (healthBased != null && (context.healthStatus == "critical" || context.healthStatus == "low")) {
            // No health line contains {trainer}, so the line is returned with no substitution.
            return healthBased.random()
        }
        
        // Altrimenti basato sulla natura
        val natureBased = when (nature.lowercase()) {
            "gentle", "calm", "modest" -> Lang.tList(
                listOf(
                    "Sto bene, grazie per chiedere. Mi sento in pace.",
                    "Tranquillo, sereno. Stare con te mi rilassa.",
                    "Bene. Apprezzo che ti importi di come sto.",
                    "In armonia con il mondo. È una bella giornata."
                ),
                listOf(
                    "I'm well, thank you for asking. I feel at peace.",
                    "Calm, serene. Being with you relaxes me.",
                    "Good. I appreciate that you care about how I'm doing.",
                    "In harmony with the world. It's a beautiful day."
                )
            )
            
            "brave", "adamant" -> Lang.tList(
                listOf(
                    "Forte come sempre! Pronto a qualsiasi sfida!",
                    "Al massimo della forma! Portami il prossimo avversario!",
                    "Sto benissimo. Allenato e pronto all'azione!",
                    "In perfetta forma! Niente può abbattermi!"
                ),
                listOf(
                    "Strong as always! Ready for any challenge!",
                    "At peak form! Bring me the next opponent!",
                    "I'm doing great. Trained and ready for action!",
                    "In perfect shape! Nothing can bring me down!"
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "BENISSIMO! Ogni giorno con {trainer} è fantastico! Tu come stai?",
                    "Alla grande! Sento energia da vendere oggi!",
                    "Sto DA DIO! Pronto per qualsiasi avventura! Andiamo?",
                    "Mai stato meglio! Il sole splende e siamo insieme, cos'altro serve?"
                ),
                listOf(
                    "GREAT! Every day with {trainer} is fantastic! How are YOU doing?",
                    "Awesome! I'm bursting with energy today!",
                    "I'm AMAZING! Ready for any adventure! Shall we go?",
                    "Never been better! The sun is shining and we're together, what else do you need?"
                )
            )
            
            "timid", "bashful" -> Lang.tList(
                listOf(
                    "S-sto bene, grazie... È carino che me lo chiedi.",
                    "Bene, credo... Mi sento al sicuro quando ci sei tu.",
                    "Ok, sì... Un po' nervoso ma ok. Tu come stai?",
                    "Bene... Grazie per pensare a me."
                ),
                listOf(
                    "I-I'm fine, thanks... It's sweet of you to ask.",
                    "Good, I think... I feel safe when you're here.",
                    "Ok, yeah... A bit nervous but ok. How about you?",
                    "Fine... Thanks for thinking about me."
                )
            )
            
            "sassy", "naughty" -> Lang.tList(
                listOf(
                    "Favolosamente, ovviamente. Come sempre!",
                    "Bene, grazie per FINALMENTE chiedere!",
                    "Perfetto. Anzi, PIÙ che perfetto. Come al solito.",
                    "Magnificamente. Essere me è fantastico, sai?"
                ),
                listOf(
                    "Fabulously, obviously. As always!",
                    "Good, thanks for FINALLY asking!",
                    "Perfect. Actually, MORE than perfect. As usual.",
                    "Magnificently. Being me is fantastic, you know?"
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Sto bene! Grazie per chiedere, {trainer}!",
                    "Tutto ok! E tu come stai?",
                    "Bene! Pronto per quello che viene!",
                    "Sto alla grande! Grazie di preoccuparti!"
                ),
                listOf(
                    "I'm doing great! Thanks for asking, {trainer}!",
                    "All good! And how are you?",
                    "Good! Ready for whatever comes next!",
                    "I'm doing awesome! Thanks for caring!"
                )
            )
        }
        
        // Among the nature lists, only the jolly/naive and default ones contain {trainer}; replace
        // leaves the other lines unchanged. Here "modest" is grouped with gentle and calm,
        // "bashful" with timid and "naughty" with sassy. Several other answers do not have these
        // pairings, and they send those natures to their defaults.
        return natureBased.random().replace("{trainer}", context.trainerName)
    }

    /**
     * Answers questions from the cosa_fai group. Time of day first gets a 40% chance to supply the
     * line; otherwise nature decides. Only "morning", "dawn", "night" and "midnight" produce a
     * time list. "evening", "noon" or any other value always gets a nature line, and a nature with
     * no branch, including "gentle", gets the default lines.
     */
    private fun generateWhatDoingResponse(
        nature: String,
        context: ResponseContext
    ): String {
        // Context-aware activities
        val timeBased = when (context.timeOfDay) {
            "morning", "dawn" -> Lang.tList(
                listOf(
                    "Mi sto svegliando! Buongiorno a te!",
                    "Sto assorbendo l'energia del mattino!",
                    "Preparo la mente per la giornata. E tu?",
                    "Osservo l'alba. Ogni giorno è un nuovo inizio!"
                ),
                listOf(
                    "I'm waking up! Good morning to you!",
                    "I'm soaking up the morning energy!",
                    "Getting my mind ready for the day. And you?",
                    "Watching the sunrise. Every day is a new beginning!"
                )
            )
            "night", "midnight" -> Lang.tList(
                listOf(
                    "Sto guardando le stelle. Sono così belle stasera...",
                    "Penso... La notte mi rende filosofico.",
                    "Sto riposando un po'. Ma non dormivo, eh!",
                    "Osservo il buio. È pieno di suoni interessanti di notte."
                ),
                listOf(
                    "I'm watching the stars. They're so beautiful tonight...",
                    "Thinking... The night makes me philosophical.",
                    "I'm resting a bit. But I wasn't sleeping, okay!",
                    "I'm observing the dark. It's full of interesting sounds at night."
                )
            )
            else -> null
        }

        // Random.nextFloat() returns a value from 0 up to but not including 1, so "< 0.4f" holds
        // on about 40% of calls. && short-circuits, so no random number is drawn when timeBased is
        // null.
        if (timeBased != null && Random.nextFloat() < 0.4f) {
            // Time lines do not depend on nature, so at a matching time of day any personality can
            // give the same answer.
            return timeBased.random()
        }

        // Nature-based activities
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Stavo pianificando la prossima mossa! Sempre preparati!",
                    "Tengo d'occhio i dintorni. Non si sa mai.",
                    "Mi alleno mentalmente! La mente è importante quanto il corpo!",
                    "Stavo pensando a come proteggerti meglio."
                ),
                listOf(
                    "I was planning our next move! Always be prepared!",
                    "Keeping an eye on the surroundings. You never know.",
                    "Training mentally! The mind is just as important as the body!",
                    "I was thinking about how to protect you better."
                )
            )
            "calm" -> Lang.tList(
                listOf(
                    "Stavo meditando. O pensando. Forse entrambi.",
                    "Osservavo la natura intorno a noi. È tutto così... perfetto.",
                    "Riflettevo sulla vita. Sai, le solite cose profonde.",
                    "Stavo ascoltando. I suoni del mondo sono una musica."
                ),
                listOf(
                    "I was meditating. Or thinking. Maybe both.",
                    "I was observing nature around us. Everything is so... perfect.",
                    "Reflecting on life. You know, the usual deep stuff.",
                    "I was listening. The sounds of the world are like music."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Ovviamente stavo pensando a quanto sono fantastico.",
                    "Aspettavo che tu finalmente mi parlassi!",
                    "Posavo. La bellezza richiede pratica.",
                    "Niente che ti riguardi! ...Scherzo. Pensavo a te."
                ),
                listOf(
                    "Obviously I was thinking about how amazing I am.",
                    "I was waiting for you to finally talk to me!",
                    "Posing. Beauty requires practice.",
                    "None of your business! ...Kidding. I was thinking about you."
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "N-niente di speciale... Ti stavo aspettando.",
                    "Stavo... pensando. A cose. Non importanti.",
                    "Mi guardavo intorno... Per sicurezza, sai.",
                    "Stavo qui tranquillo. Mi piace quando sei vicino."
                ),
                listOf(
                    "N-nothing special... I was waiting for you.",
                    "I was... thinking. About stuff. Nothing important.",
                    "I was looking around... Just to be safe, you know.",
                    "I was just here, being quiet. I like it when you're nearby."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Stavo pensando a cosa potremmo fare di divertente!",
                    "Guardavo in giro cercando qualcosa di interessante!",
                    "Pensavo a quanto sei forte! No davvero!",
                    "Niente di speciale, mi godo la tua compagnia!"
                ),
                listOf(
                    "I was thinking about what fun things we could do!",
                    "I was looking around for something interesting!",
                    "I was thinking about how awesome you are! No really!",
                    "Nothing special, just enjoying your company!"
                )
            )
            else -> Lang.tList(
                listOf(
                    "Stavo pensando a te! Cioè, al nostro viaggio.",
                    "Mi godo il momento. Siamo insieme, basta così!",
                    "Osservavo cosa succede intorno. Tutto tranquillo!",
                    "Niente di speciale. Solo felice di essere qui!"
                ),
                listOf(
                    "I was thinking about you! I mean, about our journey.",
                    "Just enjoying the moment. We're together, that's enough!",
                    "Observing what's going on around us. All quiet!",
                    "Nothing special. Just happy to be here!"
                )
            )
        }.random()
    }

    /**
     * Introduces the Pokemon by name and species and adds a clause chosen from its first type.
     * Only types.firstOrNull() is read, lowered before matching, so a second type never appears,
     * and an empty list or an unlisted type gets the "special talents" clause. The clause is
     * substituted into each line as it stands.
     */
    private fun generateWhoAreYouResponse(
        nature: String,
        speciesName: String,
        types: List<String>,
        pokemonName: String
    ): String {
        // Type flavor text
        val typeDesc = when (types.firstOrNull()?.lowercase()) {
            "fire" -> Lang.t("controllo il fuoco", "I control fire")
            "water" -> Lang.t("ho il potere dell'acqua", "I have the power of water")
            "grass" -> Lang.t("sono in sintonia con la natura", "I'm in tune with nature")
            "electric" -> Lang.t("padroneggio l'elettricità", "I master electricity")
            "psychic" -> Lang.t("ho poteri psichici", "I have psychic powers")
            "fighting" -> Lang.t("sono un combattente", "I'm a fighter")
            "ghost" -> Lang.t("appartengo al mondo degli spiriti", "I belong to the spirit world")
            "dragon" -> Lang.t("discendo dalla stirpe dei draghi", "I descend from the dragon lineage")
            "dark" -> Lang.t("padroneggio le ombre", "I master the shadows")
            "ice" -> Lang.t("controllo il ghiaccio", "I control ice")
            "fairy" -> Lang.t("ho poteri magici", "I have magical powers")
            "steel" -> Lang.t("ho un corpo d'acciaio", "I have a body of steel")
            "rock" -> Lang.t("sono duro come la roccia", "I'm hard as rock")
            "ground" -> Lang.t("domino la terra", "I command the earth")
            "flying" -> Lang.t("posso librarmi nel cielo", "I can soar through the sky")
            "poison" -> Lang.t("sono un esperto di veleni", "I'm an expert in poisons")
            "bug" -> Lang.t("appartengo al mondo degli insetti", "I belong to the insect world")
            else -> Lang.t("ho i miei talenti speciali", "I have my own special talents")
        }

        // typeDesc, pokemonName and speciesName are filled into the strings while both language
        // lists are built, so each call formats six lines and keeps one. Natures outside
        // adamant/brave, calm/gentle, sassy, timid and jolly/naive take the default lines.
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Sono $pokemonName, un $speciesName. $typeDesc e il mio scopo è proteggerti con ogni mia forza!",
                    "Mi chiamo $pokemonName. Sono un $speciesName guerriero, e tu sei chi ho giurato di difendere.",
                    "Sono $pokemonName. Un $speciesName che $typeDesc. La mia lealtà è per sempre."
                ),
                listOf(
                    "I'm $pokemonName, a $speciesName. $typeDesc and my purpose is to protect you with all my strength!",
                    "My name is $pokemonName. I'm a warrior $speciesName, and you're the one I've sworn to defend.",
                    "I'm $pokemonName. A $speciesName who $typeDesc. My loyalty is forever."
                )
            )
            "calm", "gentle" -> Lang.tList(
                listOf(
                    "Sono $pokemonName, un $speciesName. $typeDesc, ma preferisco la pace al conflitto. È un piacere conoscerti meglio.",
                    "Mi chiamo $pokemonName. Come $speciesName, $typeDesc. Ma il mio vero potere è la serenità.",
                    "Sono $pokemonName. Un $speciesName pacifico che cerca armonia. E tu sei parte di quell'armonia."
                ),
                listOf(
                    "I'm $pokemonName, a $speciesName. $typeDesc, but I prefer peace over conflict. It's a pleasure to get to know you better.",
                    "My name is $pokemonName. As a $speciesName, $typeDesc. But my true power is serenity.",
                    "I'm $pokemonName. A peaceful $speciesName seeking harmony. And you are part of that harmony."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Sono $pokemonName, il più magnifico $speciesName che tu abbia mai visto! $typeDesc e sono FAVOLOSO!",
                    "Chi sono? LA STAR! Sono $pokemonName, un $speciesName di prim'ordine! $typeDesc con stile!",
                    "Mi chiamo $pokemonName. Sono un $speciesName che $typeDesc. E sì, sono così incredibile come sembro."
                ),
                listOf(
                    "I'm $pokemonName, the most magnificent $speciesName you've ever seen! $typeDesc and I'm FABULOUS!",
                    "Who am I? THE STAR! I'm $pokemonName, a top-tier $speciesName! $typeDesc with style!",
                    "My name is $pokemonName. I'm a $speciesName who $typeDesc. And yes, I'm as incredible as I look."
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "I-io sono $pokemonName... Un $speciesName. $typeDesc, anche se non sono molto coraggioso...",
                    "Mi chiamo $pokemonName... Sono un $speciesName, $typeDesc. M-ma non sono bravo con le presentazioni...",
                    "S-sono $pokemonName. Un $speciesName che $typeDesc. Spero... di non deluderti."
                ),
                listOf(
                    "I-I'm $pokemonName... A $speciesName. $typeDesc, even though I'm not very brave...",
                    "My name is $pokemonName... I'm a $speciesName, $typeDesc. B-but I'm not good at introductions...",
                    "I-I'm $pokemonName. A $speciesName who $typeDesc. I hope... I don't disappoint you."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sono $pokemonName! Un $speciesName pieno di energia e voglia di avventura! $typeDesc e amo divertirmi!",
                    "Chi sono? Sono il tuo compagno più entusiasta! Un $speciesName che ama la vita!",
                    "Mi chiamo $pokemonName! Sono un $speciesName e $typeDesc! Ma soprattutto, sono il tuo amico!"
                ),
                listOf(
                    "I'm $pokemonName! A $speciesName full of energy and thirst for adventure! $typeDesc and I love having fun!",
                    "Who am I? I'm your most enthusiastic companion! A $speciesName who loves life!",
                    "My name is $pokemonName! I'm a $speciesName and $typeDesc! But most importantly, I'm your friend!"
                )
            )
            else -> Lang.tList(
                listOf(
                    "Sono $pokemonName, un $speciesName! $typeDesc e sono il tuo compagno di avventure!",
                    "Mi chiamo $pokemonName. Sono un $speciesName e $typeDesc. Insieme siamo una grande squadra!",
                    "Sono $pokemonName! Un $speciesName che $typeDesc. E sono orgoglioso di essere con te!"
                ),
                listOf(
                    "I'm $pokemonName, a $speciesName! $typeDesc and I'm your adventure companion!",
                    "My name is $pokemonName. I'm a $speciesName and $typeDesc. Together we make a great team!",
                    "I'm $pokemonName! A $speciesName who $typeDesc. And I'm proud to be with you!"
                )
            )
        }.random()
    }

    /*
     * Risposte Conversazionali
     * Simula conversazioni coerenti con la personalità del Pokemon
     * Supporta italiano e inglese
     */
    private fun generateWhatYouLikeResponse(nature: String, types: List<String>, context: ResponseContext): String {
        
        // Mapping tipo → cosa gli piace
        val typeLikes = when (types.firstOrNull()?.lowercase()) {
            "fire" -> Lang.t("il calore, i giorni soleggiati, e quando la mia fiamma brucia forte", "warmth, sunny days, and when my flame burns bright")
            "water" -> Lang.t("nuotare, la pioggia, e i posti vicino all'acqua", "swimming, the rain, and places near water")
            "electric" -> Lang.t("i temporali, l'energia pura, e le scariche di adrenalina", "thunderstorms, pure energy, and adrenaline rushes")
            "grass" -> Lang.t("il sole, i prati verdi, e la sensazione di crescere", "the sun, green meadows, and the feeling of growing")
            "psychic" -> Lang.t("meditare, i puzzle mentali, e esplorare la mente", "meditating, mental puzzles, and exploring the mind")
            "fighting" -> Lang.t("allenarmi, le battaglie leali, e superare i miei limiti", "training, fair battles, and pushing past my limits")
            "fairy" -> Lang.t("la magia, le cose carine, e rendere felici gli altri", "magic, cute things, and making others happy")
            "ice" -> Lang.t("il freddo, la neve, e i paesaggi invernali", "the cold, snow, and winter landscapes")
            "dark" -> Lang.t("l'oscurità, i segreti, e muovermi nell'ombra", "the darkness, secrets, and moving in the shadows")
            "ghost" -> Lang.t("la notte, i misteri, e le storie che fanno venire i brividi", "the night, mysteries, and spine-chilling stories")
            "dragon" -> Lang.t("le sfide epiche, le leggende, e sentire il mio potere antico", "epic challenges, legends, and feeling my ancient power")
            else -> Lang.t("esplorare, imparare cose nuove, e passare tempo con te", "exploring, learning new things, and spending time with you")
        }
        
        // Personalizza con natura
        val natureLikes = when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Mi piace $typeLikes! E combattere per ciò in cui credo, proteggere chi amo!",
                    "Amo $typeLikes! E le sfide che mi rendono più forte!",
                    "Mi piace $typeLikes. E la sensazione di vincere una battaglia dura!"
                ),
                listOf(
                    "I like $typeLikes! And fighting for what I believe in, protecting those I love!",
                    "I love $typeLikes! And the challenges that make me stronger!",
                    "I like $typeLikes. And the feeling of winning a tough battle!"
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Mi piace $typeLikes! Ma soprattutto mi piace divertirmi e ridere con te!",
                    "Adoro $typeLikes! E le avventure! E gli snack! E giocare! Troppe cose!",
                    "Mi piace TUTTO! Ok no, scherzo. Mi piace $typeLikes e stare con {trainer}!"
                ),
                listOf(
                    "I like $typeLikes! But most of all I like having fun and laughing with you!",
                    "I love $typeLikes! And adventures! And snacks! And playing! Too many things!",
                    "I like EVERYTHING! Ok no, just kidding. I like $typeLikes and being with {trainer}!"
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "M-mi piace $typeLikes... E i posti sicuri, dove posso rilassarmi senza paura.",
                    "Mi piace $typeLikes, credo... E quando {trainer} sta vicino a me.",
                    "Beh, mi piace $typeLikes. E la sensazione di essere protetto..."
                ),
                listOf(
                    "I-I like $typeLikes... And safe places, where I can relax without fear.",
                    "I like $typeLikes, I think... And when {trainer} stays close to me.",
                    "Well, I like $typeLikes. And the feeling of being protected..."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Mi piace $typeLikes, ovviamente. E essere ammirato, perché me lo merito!",
                    "Amo $typeLikes! E i complimenti! E tutto ciò che è raffinato, come me!",
                    "Mi piace $typeLikes. E quando la gente riconosce la mia superiorità."
                ),
                listOf(
                    "I like $typeLikes, obviously. And being admired, because I deserve it!",
                    "I love $typeLikes! And compliments! And everything refined, like me!",
                    "I like $typeLikes. And when people recognize my superiority."
                )
            )
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Apprezzo $typeLikes. E i momenti di pace, quando posso semplicemente... essere.",
                    "Mi piace $typeLikes. Ma anche il silenzio, la contemplazione, e la tua compagnia tranquilla.",
                    "Trovo gioia in $typeLikes. E nella semplicità dei momenti condivisi."
                ),
                listOf(
                    "I appreciate $typeLikes. And moments of peace, when I can simply... be.",
                    "I like $typeLikes. But also silence, contemplation, and your quiet company.",
                    "I find joy in $typeLikes. And in the simplicity of shared moments."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Mi piace $typeLikes! E passare tempo con {trainer}, ovviamente!",
                    "Adoro $typeLikes. Ma la cosa che mi piace di più? La nostra amicizia!",
                    "Mi piace $typeLikes e le nuove esperienze. La vita è un'avventura!"
                ),
                listOf(
                    "I like $typeLikes! And spending time with {trainer}, of course!",
                    "I love $typeLikes. But my favorite thing? Our friendship!",
                    "I like $typeLikes and new experiences. Life is an adventure!"
                )
            )
        }
        
        // $typeLikes was already expanded when the lists were built, so {trainer} is the only
        // token still to be filled in here. A first type with no entry in typeLikes, for example
        // steel or rock, gets the generic phrase about exploring and spending time together.
        return natureLikes
            .random()
            .replace("{trainer}", context.trainerName)
    }
    
    /**
     * Genera risposta su cosa lo spaventa
     */
    private fun generateFearResponse(nature: String, speciesName: String, types: List<String>): String {
        
        // Paure basate su tipo
        val typeFears = when (types.firstOrNull()?.lowercase()) {
            "fire" -> Lang.t("Ho paura dell'acqua... Soprattutto tanta acqua tutta insieme!", "I'm afraid of water... Especially a lot of water all at once!")
            "water" -> Lang.t("Le scariche elettriche mi terrorizzano. E il secco, quando non c'è acqua...", "Electric shocks terrify me. And dryness, when there's no water...")
            "grass" -> Lang.t("Il fuoco è terrificante. E il freddo estremo mi fa soffrire.", "Fire is terrifying. And extreme cold makes me suffer.")
            "electric" -> Lang.t("La terra mi spaventa... Annulla tutti i miei poteri!", "The ground scares me... It nullifies all my powers!")
            "ice" -> Lang.t("Il fuoco mi terrorizza! Mi farebbe sciogliere!", "Fire terrifies me! It would melt me!")
            "psychic" -> Lang.t("I tipi Buio e Spettro... Non riesco a percepirli, è inquietante.", "Dark and Ghost types... I can't sense them, it's unsettling.")
            "ghost" -> Lang.t("I tipi Buio sono il mio punto debole. E... a volte la luce troppo forte.", "Dark types are my weakness. And... sometimes too bright a light.")
            "dragon" -> Lang.t("Le fate... C'è qualcosa in loro che mi indebolisce. E altri draghi, le sfide sono dure.", "Fairies... There's something about them that weakens me. And other dragons, those fights are tough.")
            else -> Lang.t("Come tutti, ho le mie debolezze e paure.", "Like everyone, I have my weaknesses and fears.")
        }
        
        // typeFears is a complete sentence with its own closing punctuation, and it is inserted
        // unchanged into every nature line. Fears exist for fire, water, grass, electric, ice,
        // psychic, ghost and dragon as the first type. Any other first type, or an empty list,
        // uses the generic sentence.
        val natureFears = when (nature.lowercase()) {
            "timid", "bashful" -> Lang.tList(
                listOf(
                    "T-tante cose mi spaventano... $typeFears Ma anche i rumori forti, e i posti affollati...",
                    "Ho paura di... tutto un po'. $typeFears E di rimanere solo, o essere giudicato...",
                    "$typeFears Ma la mia paura più grande è perdere le persone che amo..."
                ),
                listOf(
                    "S-so many things scare me... $typeFears But also loud noises, and crowded places...",
                    "I'm afraid of... a bit of everything. $typeFears And being left alone, or being judged...",
                    "$typeFears But my greatest fear is losing the people I love..."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "$typeFears Ma sai cosa mi spaventa di più? L'idea di fallire quando conta davvero.",
                    "Non ho paura di molto... Ma $typeFears E non sopporterei deludere chi credo in me.",
                    "$typeFears Però la mia paura più grande è non essere abbastanza forte per proteggerti."
                ),
                listOf(
                    "$typeFears But you know what scares me the most? The idea of failing when it really matters.",
                    "I'm not afraid of much... But $typeFears And I couldn't bear disappointing those who believe in me.",
                    "$typeFears But my greatest fear is not being strong enough to protect you."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Paura? IO? ...Va bene, sì. $typeFears Ma non dirlo a nessuno!",
                    "$typeFears Ma soprattutto ho paura di... no niente, sono perfetto! ...Di essere dimenticato, ecco.",
                    "Non ho paure. Ok una: $typeFears E forse... non essere apprezzato. FORSE."
                ),
                listOf(
                    "Scared? ME? ...Fine, yes. $typeFears But don't tell anyone!",
                    "$typeFears But above all I'm afraid of... no, nothing, I'm perfect! ...Of being forgotten, there.",
                    "I have no fears. Ok one: $typeFears And maybe... not being appreciated. MAYBE."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Paura? Io? Beh sì! $typeFears Ma cerco di non pensarci troppo!",
                    "$typeFears Ma la cosa che mi spaventa di più è... la noia! Ahahah! ...Ok forse anche il buio.",
                    "Ho paura quando le cose diventano troppo serie. $typeFears E i silenzi imbarazzanti!"
                ),
                listOf(
                    "Scared? Me? Well yeah! $typeFears But I try not to think about it too much!",
                    "$typeFears But the thing that scares me the most is... boredom! Ahahah! ...Ok maybe the dark too.",
                    "I'm scared when things get too serious. $typeFears And awkward silences!"
                )
            )
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "$typeFears Ma ciò che temo davvero è la violenza inutile, la sofferenza che si può evitare.",
                    "Le mie paure? $typeFears E il pensiero di non poter aiutare chi soffre.",
                    "$typeFears Ma più di tutto, temo di perdere la pace interiore che ho costruito."
                ),
                listOf(
                    "$typeFears But what I truly fear is needless violence, suffering that could be avoided.",
                    "My fears? $typeFears And the thought of not being able to help those who suffer.",
                    "$typeFears But above all, I fear losing the inner peace I've built."
                )
            )
            else -> Lang.tList(
                listOf(
                    "$typeFears Ma tutti hanno paure, no? L'importante è non lasciare che ti fermino.",
                    "Sì, ho paure anch'io. $typeFears E a volte, il futuro incerto mi preoccupa.",
                    "$typeFears La mia paura più grande però è deludere chi crede in me."
                ),
                listOf(
                    "$typeFears But everyone has fears, right? The important thing is not letting them stop you.",
                    "Yes, I have fears too. $typeFears And sometimes, the uncertain future worries me.",
                    "$typeFears My greatest fear, though, is disappointing those who believe in me."
                )
            )
        }
        
        // No fear line contains {trainer}, so the chosen line is returned with no substitution.
        return natureFears.random()
    }

    /*
     * Sistema di conversazioni libere per permettere ai pet di raccontare storie,
     * fare battute, condividere pensieri casuali, creando un'esperienza più viva e coinvolgente.
     */
    /**
     * Seleziona un tipo di contenuto basato sulla natura
     */
    private fun selectContentType(nature: String): ContentType {
        // Each branch is a weight table that is walked in order. mapOf keeps insertion order, and
        // the cumulative subtraction below depends on that order. Every table here sums to 100;
        // for example, jolly/naive is 30+25+20+15+10 and impish/sassy/naughty is 35+30+20+15. The
        // nature is lowered before the lookup, and any unlisted nature uses the default table.
        val weights = when (nature.lowercase()) {
            "jolly", "naive" -> mapOf(
                ContentType.JOKE to 30,
                ContentType.STORY to 25,
                ContentType.OBSERVATION to 20,
                ContentType.DREAM to 15,
                ContentType.THOUGHT to 10
            )
            "adamant", "brave", "bold" -> mapOf(
                ContentType.STORY to 35,
                ContentType.MEMORY to 25,
                ContentType.OPINION to 20,
                ContentType.FACT to 15,
                ContentType.THOUGHT to 5
            )
            "modest", "calm", "gentle" -> mapOf(
                ContentType.THOUGHT to 30,
                ContentType.OBSERVATION to 25,
                ContentType.MEMORY to 20,
                ContentType.OPINION to 15,
                ContentType.STORY to 10
            )
            "impish", "sassy", "naughty" -> mapOf(
                ContentType.JOKE to 35,
                ContentType.OPINION to 30,
                ContentType.OBSERVATION to 20,
                ContentType.STORY to 15
            )
            "bashful", "timid", "careful" -> mapOf(
                ContentType.OBSERVATION to 30,
                ContentType.THOUGHT to 25,
                ContentType.MEMORY to 20,
                ContentType.DREAM to 15,
                ContentType.FACT to 10
            )
            else -> mapOf(
                ContentType.STORY to 20,
                ContentType.OBSERVATION to 20,
                ContentType.THOUGHT to 20,
                ContentType.JOKE to 15,
                ContentType.MEMORY to 15,
                ContentType.FACT to 10
            )
        }
        
        // The total must be positive, because Random.nextInt(0) throws IllegalArgumentException. A
        // table with no entries or only zero weights would therefore fail here.
        val totalWeight = weights.values.sum()
        // Draws an integer from 0 up to totalWeight minus one, which is 0 to 99 for every table
        // above.
        var random = Random.nextInt(totalWeight)
        
        // Walks the table in insertion order, subtracting each weight from the draw until what
        // remains is zero or less.
        for ((type, weight) in weights) {
            // Trace for jolly with a draw of 42: 42 − 30 = 12 keeps the loop going, then 12 − 25 =
            // −13 stops it, so STORY is returned.
            random -= weight
            // The test is "<= 0", so a draw equal to a running total selects the entry just
            // subtracted. For jolly, a draw of 30 leaves 0 after the first step and returns JOKE.
            if (random <= 0) return type
        }
        
        return ContentType.OBSERVATION
    }

    /**
     * Genera una storia basata sulla natura
     */
    private fun generateStory(nature: String, species: String, types: List<String>, context: ResponseContext): String {
        // Story branches are jolly/naive, adamant/brave, bashful/timid, sassy/naughty,
        // modest/calm/gentle and a default. Each has four lines per language, and the nature is
        // lowered before matching.
        val stories = when (nature.lowercase()) {
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Oh oh oh! Ti racconto di quando ho provato a volare! Spoiler: non so volare. Ma è stato DIVERTENTISSIMO provare! Sono caduto in un cespuglio e ho trovato delle bacche buonissime!",
                    "Una volta ho fatto uno scherzo epico! Ho nascosto le scarpe di {trainer} e lui le ha cercate per un'ora! Poi mi ha sgridato ma rideva anche lui. Hehehe!",
                    "Sai qual è il segreto della felicità? Io credo sia trovare qualcosa di bello in ogni giorno! Oggi per esempio... c'è il sole! O la pioggia! Comunque, qualcosa di bello!",
                    "Ho un sogno segreto: voglio vedere tutti i posti del mondo! Ogni bioma, ogni montagna, ogni oceano! Con {trainer} ovviamente!"
                ),
                listOf(
                    "Oh oh oh! Let me tell you about when I tried to fly! Spoiler: I can't fly. But it was SO MUCH FUN trying! I fell into a bush and found some delicious berries!",
                    "One time I pulled an epic prank! I hid {trainer}'s shoes and they looked for them for an hour! Then they scolded me but they were laughing too. Hehehe!",
                    "You know what the secret to happiness is? I think it's finding something beautiful in every day! Today for example... there's sunshine! Or rain! Either way, something beautiful!",
                    "I have a secret dream: I want to see every place in the world! Every biome, every mountain, every ocean! With {trainer} of course!"
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Una volta ho affrontato un nemico molto più grande di me. Ero terrorizzato, ma non potevo tirarmi indietro. Alla fine ho vinto! La lezione? Il coraggio non è non avere paura, è agire nonostante la paura.",
                    "Sai, quando ero piccolo, gli altri mi sottovalutavano sempre. Ma io mi allenavo in segreto ogni giorno. Ora guardami! Mai arrendersi ai giudizi degli altri.",
                    "Ti racconto di quella volta che mi sono perso durante una tempesta. Tutti mi cercavano, ma io avevo trovato riparo e aspettavo paziente. A volte la vera forza è saper aspettare.",
                    "C'era un Pokemon leggendario nelle storie della mia famiglia. Si dice che proteggesse la foresta da solo. Io voglio essere come lui, proteggere chi amo."
                ),
                listOf(
                    "I once faced an enemy much bigger than me. I was terrified, but I couldn't back down. In the end I won! The lesson? Courage isn't about not being afraid, it's about acting despite the fear.",
                    "You know, when I was little, others always underestimated me. But I trained in secret every day. Now look at me! Never give in to other people's judgments.",
                    "Let me tell you about the time I got lost during a storm. Everyone was looking for me, but I'd found shelter and waited patiently. Sometimes true strength is knowing how to wait.",
                    "There was a legendary Pokemon in my family's stories. They say it protected the forest all by itself. I want to be like it, protecting those I love."
                )
            )
            "bashful", "timid" -> Lang.tList(
                listOf(
                    "U-una volta... ho provato a parlare con un Pokemon che mi piaceva tanto. Ero così nervoso che sono scappato! Ma sai cosa? Il giorno dopo ci ho riprovato. Piano piano, si migliora.",
                    "C-conosco una storia... C'era un piccolo Pokemon che aveva paura di tutto. Ma un giorno dovette salvare un amico, e scoprì che l'amore è più forte della paura.",
                    "Mi ricordo quando ho visto il mare per la prima volta... Era così grande che mi sono spaventato. Ma {trainer} mi ha tenuto la mano, e poi è diventato bellissimo.",
                    "Sai... a volte mi chiedo se gli altri mi trovano strano perché sono così timido. Ma poi penso che va bene essere se stessi. Giusto?"
                ),
                listOf(
                    "O-once... I tried to talk to a Pokemon I really liked. I was so nervous that I ran away! But you know what? The next day I tried again. Little by little, you get better.",
                    "I-I know a story... There was a little Pokemon that was afraid of everything. But one day it had to save a friend, and it discovered that love is stronger than fear.",
                    "I remember when I saw the ocean for the first time... It was so vast that I got scared. But {trainer} held my hand, and then it became beautiful.",
                    "You know... sometimes I wonder if others find me weird because I'm so shy. But then I think it's okay to be yourself. Right?"
                )
            )
            "sassy", "naughty" -> Lang.tList(
                listOf(
                    "Pfft, vuoi una storia? Ok. C'era una volta un Pokemon INCREDIBILMENTE bello e talentuoso. Cioè io, ovviamente. Fine della storia. *si sistema il pelo*",
                    "Ti racconto di quando ho battuto tre Pokemon in una volta sola. Ok forse erano due. Va bene, uno. MA ERA MOLTO FORTE! Probabilmente.",
                    "Sai cosa ho scoperto? Che se fai finta di non capire i comandi, {trainer} ti dà più snack per convincerti. Shh, non dirlo a nessuno!",
                    "Una volta ho visto un Pokemon che si credeva il migliore. L'ho sfidato e ho vinto. La morale? Non sottovalutare mai chi ha STILE come me."
                ),
                listOf(
                    "Pfft, you want a story? Fine. Once upon a time there was an INCREDIBLY beautiful and talented Pokemon. That's me, obviously. The end. *adjusts fur*",
                    "Let me tell you about when I beat three Pokemon at once. Ok maybe it was two. Fine, one. BUT IT WAS VERY STRONG! Probably.",
                    "You know what I discovered? If you pretend not to understand commands, {trainer} gives you more snacks to convince you. Shh, don't tell anyone!",
                    "I once saw a Pokemon that thought it was the best. I challenged it and won. The moral? Never underestimate someone with STYLE like me."
                )
            )
            "modest", "calm", "gentle" -> Lang.tList(
                listOf(
                    "C'è una cosa che ho imparato col tempo: la pazienza porta sempre frutti. Come quando aspetti che un fiore sbocci... non puoi forzarlo, ma quando succede, è magnifico.",
                    "Sai, osservando il mondo ho notato una cosa interessante. Anche le creature più diverse collaborano. L'ape e il fiore, il pesce e il corallo... Siamo tutti connessi.",
                    "Una volta ho meditato per un giorno intero guardando un lago. Non è successo niente di speciale. Ma ho capito che a volte non deve succedere niente. E va bene così.",
                    "Mi piace pensare che ogni incontro abbia un significato. Anche incontrare {trainer}... Forse doveva succedere. Forse siamo destinati a grandi cose insieme."
                ),
                listOf(
                    "There's something I've learned over time: patience always bears fruit. Like when you wait for a flower to bloom... you can't force it, but when it happens, it's magnificent.",
                    "You know, by watching the world I've noticed something interesting. Even the most different creatures collaborate. The bee and the flower, the fish and the coral... We're all connected.",
                    "Once I meditated for an entire day watching a lake. Nothing special happened. But I understood that sometimes nothing needs to happen. And that's okay.",
                    "I like to think every meeting has a meaning. Even meeting {trainer}... Maybe it was meant to be. Maybe we're destined for great things together."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Una volta ho viaggiato molto lontano da casa. Avevo paura, ma anche tanta curiosità. Alla fine, le cose nuove che ho scoperto valevano il viaggio.",
                    "Sai cosa mi ha insegnato {trainer}? Che anche quando sembra tutto difficile, domani è un nuovo giorno. E ogni nuovo giorno porta nuove possibilità.",
                    "C'è un posto speciale che ricordo sempre. Non so dirti dov'è esattamente, ma so che lì mi sentivo... in pace. Spero di trovarlo di nuovo un giorno.",
                    "Ho imparato che la forza vera non è solo nei muscoli. È anche nel cuore, nel credere in qualcosa, nel non mollare mai."
                ),
                listOf(
                    "I once traveled very far from home. I was scared, but also very curious. In the end, the new things I discovered were worth the journey.",
                    "You know what {trainer} taught me? That even when everything seems hard, tomorrow is a new day. And every new day brings new possibilities.",
                    "There's a special place I always remember. I can't tell you exactly where it is, but I know that there I felt... at peace. I hope to find it again someday.",
                    "I learned that true strength isn't just in the muscles. It's also in the heart, in believing in something, in never giving up."
                )
            )
        }
        
        // The story is returned exactly as drawn; this method does no placeholder substitution.
        return stories.random()
    }

    /**
     * Generate spontaneous observation
     */
    private fun generateObservation(nature: String, context: ResponseContext): String {
        // Time of day alone selects the list: "dawn" or "morning", "evening", "night" or
        // "midnight", and a general list for every other value. The comparison is exact and
        // case-sensitive.
        val timeOfDay = context.timeOfDay
        
        // Only the general list contains {biome_feeling}. The biome therefore affects the wording
        // only when the time of day matched none of the named branches.
        val timeObservations = when (timeOfDay) {
            "dawn", "morning" -> Lang.tList(
                listOf(
                    "L'alba è il mio momento preferito. Tutto ricomincia, tutto è possibile!",
                    "Hai notato come gli uccelli cantano la mattina? È come se salutassero il sole.",
                    "La rugiada sulle foglie brilla come diamanti. La natura è un'artista.",
                    "Sento l'energia di un nuovo giorno. Cos'hai in programma, {trainer}?"
                ),
                listOf(
                    "Dawn is my favorite time. Everything starts over, everything is possible!",
                    "Have you noticed how the birds sing in the morning? It's like they're greeting the sun.",
                    "The dew on the leaves sparkles like diamonds. Nature is an artist.",
                    "I can feel the energy of a new day. What do you have planned, {trainer}?"
                )
            )
            "evening" -> Lang.tList(
                listOf(
                    "Il tramonto è come un quadro che cambia ogni giorno. Mai uguale, sempre bello.",
                    "Questo è il momento in cui il mondo fa una pausa. Tra il giorno e la notte.",
                    "I colori del cielo adesso... Arancione, rosa, viola. È magia pura.",
                    "Sento che la giornata sta finendo bene. Siamo insieme, è quello che conta."
                ),
                listOf(
                    "The sunset is like a painting that changes every day. Never the same, always beautiful.",
                    "This is the moment the world takes a pause. Between day and night.",
                    "The colors of the sky right now... Orange, pink, purple. Pure magic.",
                    "I feel the day is ending well. We're together, that's what matters."
                )
            )
            "night", "midnight" -> Lang.tList(
                listOf(
                    "Guarda le stelle... Ognuna è un sole lontanissimo. Chissà se da qualche parte qualcuno ci sta guardando.",
                    "Di notte il mondo cambia. I suoni sono diversi, gli odori più intensi. Mi piace questa quiete.",
                    "La luna stasera è bellissima. Mi chiedo se i Pokemon della luna esistano davvero...",
                    "È incredibile come la notte sembri spaventosa ma sia così piena di vita. Grilli, gufi, lucciole..."
                ),
                listOf(
                    "Look at the stars... Each one is a faraway sun. I wonder if somewhere someone is watching us.",
                    "At night the world changes. The sounds are different, the smells more intense. I like this quietness.",
                    "The moon tonight is beautiful. I wonder if Moon Pokemon really exist...",
                    "It's amazing how the night seems scary but is so full of life. Crickets, owls, fireflies..."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Hai notato quel fiore laggiù? Cresce anche tra le rocce. La vita trova sempre un modo.",
                    "Il vento oggi porta profumi interessanti... Percepisco acqua da qualche parte.",
                    "Guarda come si muovono le nuvole. Sembrano raccontare storie nel cielo.",
                    "Ogni posto ha la sua energia. Qui mi sento... {biome_feeling}."
                ),
                listOf(
                    "Have you noticed that flower over there? It grows even between the rocks. Life always finds a way.",
                    "The wind today carries interesting scents... I sense water somewhere.",
                    "Look at how the clouds move. They seem to tell stories in the sky.",
                    "Every place has its own energy. Here I feel... {biome_feeling}."
                )
            )
        }
        
        // Adapt the feeling to the biome
        val biome = context.biome
        // Conditions are tested from top to bottom, and the first contains() that matches wins.
        // contains() is a case-sensitive substring search, so "Forest" would not match "forest".
        val biomeFeeling = when {
            // Any biome name with "forest" in it, such as "birch_forest", ends up here.
            biome.contains("forest") -> Lang.t("protetto, come a casa", "protected, like home")
            // Tested before snow and ice, so a name with both, such as "snowy_mountains", gets the
            // mountain feeling.
            biome.contains("mountain") -> Lang.t("libero, in cima al mondo", "free, on top of the world")
            // Also tested before snow and ice, so "frozen_ocean" contains "ocean" and is described
            // as calm.
            biome.contains("ocean") || biome.contains("beach") -> Lang.t("calmo, cullato dalle onde", "calm, rocked by the waves")
            // Matches any biome name that contains "desert".
            biome.contains("desert") -> Lang.t("piccolo, di fronte all'infinito", "small, facing infinity")
            // "ice" is a bare substring, so any name containing those three letters, for example
            // "ice_spikes", lands here unless an earlier branch already matched.
            biome.contains("snow") || biome.contains("ice") -> Lang.t("sveglio, il freddo mi tiene attento", "awake, the cold keeps me alert")
            // Tested last among the named cases, so a name that also contains an earlier keyword
            // takes that earlier branch instead.
            biome.contains("nether") -> Lang.t("a disagio, non è il mio posto", "uneasy, this isn't my place")
            else -> Lang.t("curioso, c'è sempre qualcosa da scoprire", "curious, there's always something to discover")
        }
        
        // The line is drawn before substitution. biomeFeeling is computed on every call, and
        // replace has no effect when the drawn line lacks the token.
        val baseObs = timeObservations.random()
        // Only {biome_feeling} is substituted here; any other placeholder in the drawn line stays
        // as written.
        return baseObs.replace("{biome_feeling}", biomeFeeling)
    }
    
    /**
     * Generate random thoughts based on nature
     */
    private fun generateThought(nature: String, species: String, types: List<String>): String {
        // Five lines per language in each branch. Natures other than gentle/modest/calm,
        // adamant/brave, jolly/naive, sassy and bashful/timid take the default thoughts.
        val thoughts = when (nature.lowercase()) {
            "gentle", "modest", "calm" -> Lang.tList(
                listOf(
                    "Mi chiedo spesso cosa significhi essere forti. Non credo sia solo vincere battaglie. È anche proteggere, amare, perdonare.",
                    "A volte penso a tutti i Pokemon del mondo. Ognuno con la sua storia, i suoi sogni. È incredibile, no?",
                    "Credo che il tempo passato con chi ami non sia mai sprecato. Anche se non facciamo niente di speciale.",
                    "Ho capito che non devo essere perfetto. Devo solo fare del mio meglio ogni giorno. Ed è abbastanza.",
                    "Mi domando se i Pokemon selvatici siano felici. Liberi ma soli... O forse hanno le loro famiglie."
                ),
                listOf(
                    "I often wonder what it means to be strong. I don't think it's just winning battles. It's also about protecting, loving, forgiving.",
                    "Sometimes I think about all the Pokemon in the world. Each with their own story, their own dreams. Incredible, isn't it?",
                    "I believe time spent with those you love is never wasted. Even if we're not doing anything special.",
                    "I've realized I don't have to be perfect. I just have to do my best every day. And that's enough.",
                    "I wonder if wild Pokemon are happy. Free but alone... Or maybe they have their own families."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Penso che il vero coraggio sia ammettere quando hai paura. E combattere lo stesso.",
                    "Ogni battaglia mi insegna qualcosa. Anche quelle che perdo. Soprattutto quelle che perdo.",
                    "Mi chiedo quale sarà la mia sfida più grande. E se sarò pronto quando arriverà.",
                    "Credo nella lealtà sopra ogni cosa. Per {trainer} farei qualsiasi cosa.",
                    "A volte penso ai Pokemon leggendari. Chissà se anche loro hanno dubbi e paure come noi."
                ),
                listOf(
                    "I think true courage is admitting when you're afraid. And fighting anyway.",
                    "Every battle teaches me something. Even the ones I lose. Especially the ones I lose.",
                    "I wonder what my greatest challenge will be. And if I'll be ready when it comes.",
                    "I believe in loyalty above all else. I'd do anything for {trainer}.",
                    "Sometimes I think about legendary Pokemon. I wonder if they too have doubts and fears like us."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sai cosa penso? Che la vita è troppo corta per essere sempre seri! Bisogna ridere di più!",
                    "Mi chiedo perché gli adulti si preoccupano sempre. Le cose si sistemano, no? Di solito!",
                    "Penso che tutti dovrebbero avere almeno un migliore amico. Io ho {trainer}!",
                    "A volte mi chiedo com'è essere un Pokemon volante. Dev'essere FANTASTICO! Whoooosh!",
                    "Credo che ogni giorno sia un'avventura. Basta saper guardare con occhi curiosi!"
                ),
                listOf(
                    "You know what I think? Life's too short to always be serious! We need to laugh more!",
                    "I wonder why grown-ups always worry. Things work out, right? Usually!",
                    "I think everyone should have at least one best friend. I have {trainer}!",
                    "Sometimes I wonder what it's like being a Flying Pokemon. It must be AMAZING! Whoooosh!",
                    "I believe every day is an adventure. You just need to look with curious eyes!"
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Penso che la modestia sia sopravvalutata. Se sei bravo, perché nasconderlo?",
                    "Mi chiedo perché alcuni Pokemon si impegnano così tanto. Io ottengo tutto con stile, naturalmente.",
                    "Credo che il segreto del successo sia credere in se stessi. E io ci credo TANTISSIMO.",
                    "A volte penso che gli altri siano gelosi di me. Li capisco, in effetti.",
                    "Riflettevo su quanto sono cresciuto. Ero già fantastico prima, ora sono... PIÙ fantastico."
                ),
                listOf(
                    "I think modesty is overrated. If you're good, why hide it?",
                    "I wonder why some Pokemon try so hard. I get everything done with style, naturally.",
                    "I believe the secret to success is believing in yourself. And I believe in myself A LOT.",
                    "Sometimes I think others are jealous of me. I understand them, honestly.",
                    "I was reflecting on how much I've grown. I was already fantastic before, now I'm... MORE fantastic."
                )
            )
            "bashful", "timid" -> Lang.tList(
                listOf(
                    "A volte mi chiedo se gli altri pensano che sono strano... Spero di no.",
                    "Penso che va bene avere paura. L'importante è non lasciare che la paura ti fermi del tutto.",
                    "Mi domando se un giorno sarò più coraggioso. Forse stando con {trainer} imparerò.",
                    "Credo che le persone gentili siano le più forti. Essere gentili richiede tanto coraggio.",
                    "A volte penso che il silenzio dica più di mille parole. Ma poi mi sento solo..."
                ),
                listOf(
                    "Sometimes I wonder if others think I'm weird... I hope not.",
                    "I think it's okay to be afraid. The important thing is not letting fear stop you completely.",
                    "I wonder if one day I'll be braver. Maybe by being with {trainer} I'll learn.",
                    "I believe kind people are the strongest. Being kind takes a lot of courage.",
                    "Sometimes I think silence says more than a thousand words. But then I feel lonely..."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Mi chiedo cosa ci riserva il futuro. È eccitante e spaventoso insieme.",
                    "Penso che l'amicizia sia la cosa più importante. Più delle vittorie, più della forza.",
                    "A volte mi fermo a pensare a quanto sono fortunato. Ad avere {trainer}, ad essere qui.",
                    "Credo che ogni Pokemon abbia un talento speciale. Il mio è... ancora da scoprire forse!",
                    "Mi domando se i miei sogni si avvereranno. Ci credo, ma a volte ho dei dubbi."
                ),
                listOf(
                    "I wonder what the future holds for us. It's exciting and scary at the same time.",
                    "I think friendship is the most important thing. More than victories, more than strength.",
                    "Sometimes I stop to think about how lucky I am. To have {trainer}, to be here.",
                    "I believe every Pokemon has a special talent. Mine is... still to be discovered maybe!",
                    "I wonder if my dreams will come true. I believe so, but sometimes I have doubts."
                )
            )
        }
        
        // The thought is returned as drawn; this method does no placeholder substitution.
        return thoughts.random()
    }

    /**
     * Genera una battuta
     */
    private fun generateJoke(nature: String, species: String): String {
        // One joke list serves every nature, with ten jokes in Italian and ten in English in
        // matching order.
        val jokes = Lang.tList(
            listOf(
                "Sai perché i Pokemon Ghost sono pessimi bugiardi? Perché si vede ATTRAVERSO le loro bugie! Hehe!",
                "Cosa dice un Magikarp al suo allenatore? 'Splash! Splash! ...Splash?' Ok forse non è divertente per lui.",
                "Come chiami un Pikachu pigro? Pikachaaaaaawn! *sbadiglio*",
                "Perché i Pokemon Fuoco non sanno tenere segreti? Perché li SPUTANO fuori! ...No? Ok.",
                "Cosa fa un Snorlax a dieta? Dorme un po' meno! ...Ok sto scherzando, dorme uguale.",
                "Sai qual è il Pokemon più educato? Alakazam, perché dice sempre 'Per favore' con i cucchiai! ...Psicologia spicciola, capito?",
                "Come si chiama un gruppo di Slowpoke? Una coda! Perché ci mettono ORE ad arrivare! Haha!",
                "Toc toc! Chi è? ...Un Voltorb. BOOM! ...Ok questa era pessima.",
                "Sai perché Machamp è bravo a fare i regali? Perché ha QUATTRO mani per incartare!",
                "Cosa ordina Jigglypuff al bar? Una NINNA-nanna colada! ...Mi odio."
            ),
            listOf(
                "Know why Ghost Pokemon are terrible liars? Because you can see THROUGH their lies! Hehe!",
                "What does Magikarp say to its trainer? 'Splash! Splash! ...Splash?' Ok maybe it's not funny to him.",
                "What do you call a lazy Pikachu? Pikachaaaaaawn! *yawn*",
                "Why can't Fire Pokemon keep secrets? Because they SPIT them out! ...No? Ok.",
                "What does Snorlax do on a diet? Sleeps a little less! ...Ok I'm kidding, sleeps the same.",
                "Know which Pokemon is the most polite? Alakazam, because it always says 'please' with spoons! ...Spoon psychology, get it?",
                "What do you call a group of Slowpoke? A queue! Because they take HOURS to arrive! Haha!",
                "Knock knock! Who's there? ...A Voltorb. BOOM! ...Ok that one was bad.",
                "Know why Machamp is great at wrapping gifts? Because it has FOUR hands to wrap them!",
                "What does Jigglypuff order at the bar? A pina co-LULLABY! ...I hate myself."
            )
        )

        // Five dry lines per language, offered only to the natures listed in sassyNatures.
        val sassDry = Lang.tList(
            listOf(
                "Vuoi una battuta? Guardati allo specchio. Scherzo! ...Forse.",
                "Ok, ho una battuta: la tua faccia quando perdi! Hah! ...Dai sto scherzando, {trainer}!",
                "La cosa più divertente? Vedere {trainer} che cerca di capire cosa voglio. HINT: snack.",
                "Sai cos'è ironico? Che MI chiedi di essere divertente quando SEI tu quello strano qui.",
                "Battuta: perché sono così fantastico? Non è una battuta, è una domanda legittima."
            ),
            listOf(
                "Want a joke? Look in the mirror. Kidding! ...Maybe.",
                "Ok, I've got a joke: your face when you lose! Hah! ...Come on, I'm kidding, {trainer}!",
                "The funniest thing? Watching {trainer} trying to figure out what I want. HINT: snacks.",
                "Know what's ironic? That you're asking ME to be funny when YOU'RE the weird one here.",
                "Joke: why am I so amazing? That's not a joke, it's a legitimate question."
            )
        )

        // Checked against the lowered nature, so entries here must stay lower case to match.
        val sassyNatures = listOf("sassy", "naughty", "impish")

        // && short-circuits, so the "nextFloat() < 0.5f" draw is made only for sassy, naughty and
        // impish natures. For them, each list is chosen on about half of the calls.
        return if (nature.lowercase() in sassyNatures && Random.nextFloat() < 0.5f) {
            sassDry.random()
        } else {
            // Every other nature lands here, and so do the sassy natures whose draw reached 0.5 or
            // above.
            jokes.random()
        }
    }

    /**
     * Genera una memoria condivisa
     */
    private fun generateMemory(nature: String, context: ResponseContext): String {
        // A single list of ten memories per language serves every nature.
        val memories = Lang.tList(
            listOf(
                "Mi ricordo la prima volta che ho visto {trainer}. Ero confuso, ma ho sentito subito che sarebbe stato speciale.",
                "Sai cosa mi ricordo sempre? La prima battaglia vinta insieme. Ero così fiero! Lo siamo stati entrambi.",
                "C'è un ricordo che custodisco: quando {trainer} mi ha curato tutta la notte quando stavo male. Non l'ho mai dimenticato.",
                "Mi viene in mente quella volta che ci siamo persi. Avevo paura, ma sapevo che ci saremmo ritrovati. E così è stato.",
                "Ricordo quando ho imparato la mia prima mossa forte. {trainer} era così contento! Quella faccia...",
                "Mi ricordo un tramonto bellissimo che abbiamo visto insieme. Non parlavamo, ma non serviva.",
                "C'è stato un momento in cui ho pensato di non farcela. Ma {trainer} credeva in me. Questo mi ha dato forza.",
                "Sai cosa ricordo con affetto? Le piccole cose. Gli snack, le coccole, le camminate insieme.",
                "Mi viene in mente la prima notte insieme. Ero nervoso nel posto nuovo, ma {trainer} è stato paziente.",
                "Ricordo quando ho protetto {trainer} per la prima volta. Ho capito che questo è il mio scopo."
            ),
            listOf(
                "I remember the first time I saw {trainer}. I was confused, but I immediately felt it would be special.",
                "You know what I always remember? Our first battle won together. I was so proud! We both were.",
                "There's a memory I treasure: when {trainer} stayed up all night caring for me when I was sick. I've never forgotten it.",
                "I think about that time we got lost. I was scared, but I knew we'd find each other. And we did.",
                "I remember when I learned my first strong move. {trainer} was so happy! That face...",
                "I remember a beautiful sunset we watched together. We weren't talking, but we didn't need to.",
                "There was a moment when I thought I wouldn't make it. But {trainer} believed in me. That gave me strength.",
                "You know what I remember fondly? The little things. The snacks, the cuddles, the walks together.",
                "I think about our first night together. I was nervous in the new place, but {trainer} was patient.",
                "I remember when I protected {trainer} for the first time. I realized that's my purpose."
            )
        )

        // The memory is returned as drawn; this method does no placeholder substitution.
        return memories.random()
    }

    /**
     * Genera un fatto interessante
     */
    private fun generateFact(species: String, types: List<String>): String {
        // Lang.tMap receives an Italian map and an English map with the same seven type keys:
        // fire, water, electric, grass, psychic, ghost and dragon. Each key has three facts.
        val typeFacts = Lang.tMap(
            mapOf(
                "fire" to listOf(
                    "Sai che i Pokemon Fuoco possono raggiungere temperature di migliaia di gradi? La mia fiamma è speciale!",
                    "I Pokemon Fuoco sono immuni alle scottature. Logico, no? Sarebbe strano se ci bruciassimo da soli.",
                    "La temperatura della mia fiamma cambia con le emozioni. Quando sono felice, brilla di più!"
                ),
                "water" to listOf(
                    "I Pokemon Acqua possono percepire l'umidità nell'aria. So sempre quando sta per piovere!",
                    "Sai che alcuni Pokemon Acqua possono purificare l'acqua inquinata? Siamo utili!",
                    "Possiamo restare sott'acqua per ore. L'oceano è come una seconda casa."
                ),
                "electric" to listOf(
                    "I Pokemon Elettro possono generare abbastanza energia da alimentare una città. Non io, ma i più forti sì!",
                    "Sai che possiamo sentire i campi elettromagnetici? È come un sesto senso.",
                    "I temporali ci rendono più forti. Sento l'elettricità nell'aria che mi chiama!"
                ),
                "grass" to listOf(
                    "I Pokemon Erba possono fare la fotosintesi! Il sole ci dà energia direttamente.",
                    "Sai che possiamo comunicare con le piante? Beh, più o meno. Sentiamo le loro vibrazioni.",
                    "Siamo i guardiani della natura. È una grande responsabilità!"
                ),
                "psychic" to listOf(
                    "I Pokemon Psico possono percepire emozioni e pensieri. Tranquillo, non leggo la mente... sempre.",
                    "Sai che la meditazione potenzia i nostri poteri? Per questo sono così zen... a volte.",
                    "Possiamo muovere oggetti con la mente. È utile per prendere snack lontani!"
                ),
                "ghost" to listOf(
                    "I Pokemon Spettro esistono tra due mondi. È... complicato da spiegare.",
                    "Sai che possiamo attraversare i muri? Ma è maleducato farlo senza chiedere!",
                    "Non siamo spaventosi! Beh, ok, a volte sì. Ma non intenzionalmente!"
                ),
                "dragon" to listOf(
                    "I Pokemon Drago sono tra i più antichi e potenti. È una grande eredità da portare.",
                    "Sai che i Draghi una volta governavano il mondo? Almeno così dicono le leggende.",
                    "Il nostro orgoglio non è arroganza. È rispetto per i nostri antenati."
                )
            ),
            mapOf(
                "fire" to listOf(
                    "Did you know Fire Pokemon can reach temperatures of thousands of degrees? My flame is special!",
                    "Fire Pokemon are immune to burns. Makes sense, right? It'd be weird if we burned ourselves.",
                    "The temperature of my flame changes with emotions. When I'm happy, it shines brighter!"
                ),
                "water" to listOf(
                    "Water Pokemon can sense humidity in the air. I always know when it's about to rain!",
                    "Did you know some Water Pokemon can purify polluted water? We're useful!",
                    "We can stay underwater for hours. The ocean is like a second home."
                ),
                "electric" to listOf(
                    "Electric Pokemon can generate enough energy to power a city. Not me, but the strongest can!",
                    "Did you know we can sense electromagnetic fields? It's like a sixth sense.",
                    "Thunderstorms make us stronger. I can feel the electricity in the air calling me!"
                ),
                "grass" to listOf(
                    "Grass Pokemon can photosynthesize! The sun gives us energy directly.",
                    "Did you know we can communicate with plants? Well, sort of. We feel their vibrations.",
                    "We're the guardians of nature. It's a big responsibility!"
                ),
                "psychic" to listOf(
                    "Psychic Pokemon can sense emotions and thoughts. Don't worry, I don't read minds... always.",
                    "Did you know meditation enhances our powers? That's why I'm so zen... sometimes.",
                    "We can move objects with our mind. It's handy for grabbing faraway snacks!"
                ),
                "ghost" to listOf(
                    "Ghost Pokemon exist between two worlds. It's... hard to explain.",
                    "Did you know we can phase through walls? But it's rude to do it without asking!",
                    "We're not scary! Well, ok, sometimes we are. But not on purpose!"
                ),
                "dragon" to listOf(
                    "Dragon Pokemon are among the oldest and most powerful. It's a great legacy to carry.",
                    "Did you know Dragons once ruled the world? At least that's what the legends say.",
                    "Our pride isn't arrogance. It's respect for our ancestors."
                )
            )
        )

        // An empty types list falls back to "normal", which has no key in either map. First types
        // such as ice or steel are also absent from the maps.
        val primaryType = types.firstOrNull()?.lowercase() ?: "normal"
        // A missing key yields an empty list, not null, so the check below treats an unknown type
        // the same way as the "normal" fallback.
        val typeSpecific = typeFacts[primaryType] ?: emptyList()

        // Five general facts per language. They are used whenever no type fact exists or the 70%
        // draw fails.
        val generalFacts = Lang.tList(
            listOf(
                "Ogni Pokemon è unico. Anche due della stessa specie sono diversi. Come le impronte digitali!",
                "Sai che i Pokemon possono vivere centinaia di anni? Alcuni sono immortali!",
                "La Pokeball non è una prigione. È più come una... casa portatile super comoda!",
                "I Pokemon possono imparare mosse di tipi diversi dal loro. Siamo versatili!",
                "L'evoluzione non è solo diventare più forti. È anche crescere come... persona? Pokemon?"
            ),
            listOf(
                "Every Pokemon is unique. Even two of the same species are different. Like fingerprints!",
                "Did you know Pokemon can live hundreds of years? Some are even immortal!",
                "The Pokeball isn't a prison. It's more like a... super comfy portable home!",
                "Pokemon can learn moves from types different from their own. We're versatile!",
                "Evolution isn't just about getting stronger. It's also about growing as a... person? Pokemon?"
            )
        )

        // typeSpecific is tested first, so for a type without facts no random number is drawn and
        // the general list is always used. With facts, "nextFloat() < 0.7f" picks a type fact on
        // about 70% of calls.
        return if (typeSpecific.isNotEmpty() && Random.nextFloat() < 0.7f) {
            // With three facts per type, each one appears on about 0.7 / 3 ≈ 23% of calls for that
            // type.
            typeSpecific.random()
        } else {
            // Each of the five general facts appears on 20% of calls for types with no entry. For
            // the seven listed types, each appears on about 0.3 / 5 = 6% of calls.
            generalFacts.random()
        }
    }

    // This excerpt shows the private helpers that pick a random dream line and a random opinion line
    // for a Pokemon's nature.
    private fun generateDream(nature: String, species: String): String {
        // Dream branches are gentle/calm, adamant/brave, jolly/naive, sassy, timid and a default.
        // "bashful" and "careful", which selectContentType can send here, take the default dreams.
        val dreams = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Il mio sogno è semplice: una vita tranquilla, con {trainer}, guardando tramonti insieme.",
                    "Vorrei aiutare altri Pokemon in difficoltà. Essere un faro di speranza per chi ha paura.",
                    "Sogno un mondo dove Pokemon e umani vivano in armonia perfetta. Utopistico? Forse.",
                    "Il mio desiderio più grande è vedere {trainer} realizzare i suoi sogni. I miei vengono dopo."
                ),
                listOf(
                    "My dream is simple: a peaceful life, with {trainer}, watching sunsets together.",
                    "I'd like to help other Pokemon in need. To be a beacon of hope for those who are afraid.",
                    "I dream of a world where Pokemon and humans live in perfect harmony. Utopian? Maybe.",
                    "My greatest wish is to see {trainer} fulfill their dreams. Mine come second."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Il mio sogno? Diventare il Pokemon più forte che sia mai esistito. Non per me, ma per proteggere chi amo.",
                    "Sogno di combattere al fianco di {trainer} nelle battaglie più epiche. E vincere, ovviamente!",
                    "Vorrei un giorno affrontare un Pokemon leggendario. Sarebbe la sfida definitiva!",
                    "Il mio sogno è che {trainer} sia fiero di me. Sempre, in ogni battaglia, in ogni momento."
                ),
                listOf(
                    "My dream? To become the strongest Pokemon that ever existed. Not for me, but to protect those I love.",
                    "I dream of fighting alongside {trainer} in the most epic battles. And winning, of course!",
                    "I'd love to face a legendary Pokemon one day. That would be the ultimate challenge!",
                    "My dream is for {trainer} to be proud of me. Always, in every battle, in every moment."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sogno di visitare TUTTI i posti del mondo! Ogni angolo, ogni isola, ogni montagna!",
                    "Il mio sogno? Un giorno di sole perfetto, con snack infiniti, e tutti i miei amici insieme!",
                    "Vorrei imparare a volare! Anche se non sono un tipo Volante... Si può sognare, no?",
                    "Sogno una festa enorme con tutti i Pokemon che ho conosciuto! Dj Pikachu, buffet infinito!"
                ),
                listOf(
                    "I dream of visiting EVERY place in the world! Every corner, every island, every mountain!",
                    "My dream? A perfect sunny day, with unlimited snacks, and all my friends together!",
                    "I wish I could learn to fly! Even though I'm not a Flying type... You can dream, right?",
                    "I dream of a huge party with all the Pokemon I've ever met! DJ Pikachu, unlimited buffet!"
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Il mio sogno? Essere riconosciuto come il Pokemon più FAVOLOSO di tutti i tempi. Meritato.",
                    "Vorrei un fan club. Con merchandise. E una statua. In oro. È chiedere troppo?",
                    "Sogno che tutti riconoscano la mia superiorità. Non è arroganza, è realismo!",
                    "Il mio desiderio? Che {trainer} ammetta finalmente che sono io la star del team!"
                ),
                listOf(
                    "My dream? To be recognized as the most FABULOUS Pokemon of all time. Deserved.",
                    "I want a fan club. With merchandise. And a statue. In gold. Is that too much to ask?",
                    "I dream of everyone recognizing my superiority. It's not arrogance, it's realism!",
                    "My wish? For {trainer} to finally admit that I'm the star of the team!"
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "I-il mio sogno? Un giorno... essere coraggioso. Non tremare più quando ho paura.",
                    "Vorrei avere tanti amici. E non essere nervoso quando parlo con loro.",
                    "Sogno un posto sicuro e caldo, dove non c'è niente di spaventoso. Con {trainer}, ovviamente.",
                    "Il mio sogno segreto? Salvare {trainer} da un pericolo. Essere l'eroe per una volta."
                ),
                listOf(
                    "M-my dream? One day... to be brave. To stop trembling when I'm afraid.",
                    "I wish I had lots of friends. And that I wouldn't be nervous when talking to them.",
                    "I dream of a safe, warm place, with nothing scary. With {trainer}, of course.",
                    "My secret dream? To save {trainer} from danger. To be the hero for once."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Il mio sogno è crescere forte e rendere fiero {trainer}.",
                    "Vorrei esplorare il mondo e scoprire tutti i suoi segreti.",
                    "Sogno di evolvermi e raggiungere il mio massimo potenziale.",
                    "Il mio desiderio più grande? Essere il miglior compagno possibile per {trainer}."
                ),
                listOf(
                    "My dream is to grow strong and make {trainer} proud.",
                    "I'd like to explore the world and discover all its secrets.",
                    "I dream of evolving and reaching my full potential.",
                    "My greatest wish? To be the best companion possible for {trainer}."
                )
            )
        }
        
        // The dream is returned as drawn to both callers, the DREAM content kind and the sogno
        // question, with no placeholder substitution in this method.
        return dreams.random()
    }
    
    /**
     * Called only from the OPINION branch of generateConversationalResponse, after
     * selectContentType has chosen that kind.
     */
    private fun generateOpinion(nature: String, context: ResponseContext): String {
        // Four lines per language in each branch, chosen by lowered nature. Natures without a
        // branch get the default opinions.
        val opinions = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Secondo me, la pazienza è la virtù più sottovalutata. Tutto arriva a chi sa aspettare.",
                    "Penso che la gentilezza sia una forza, non una debolezza. Ci vuole coraggio ad essere gentili.",
                    "La mia opinione? Il mondo sarebbe migliore se tutti ascoltassero di più e parlassero di meno.",
                    "Credo che ogni creatura meriti rispetto. Anche quelle che non capiamo."
                ),
                listOf(
                    "In my opinion, patience is the most underrated virtue. Everything comes to those who wait.",
                    "I think kindness is a strength, not a weakness. It takes courage to be kind.",
                    "My opinion? The world would be better if everyone listened more and talked less.",
                    "I believe every creature deserves respect. Even those we don't understand."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Secondo me, la forza senza cuore non vale niente. Combatto per proteggere, non per gloria.",
                    "Penso che ogni battaglia sia una lezione. Chi non impara dai suoi errori è destinato a ripeterli.",
                    "La mia opinione sulla paura? È naturale. Ma non deve controllare le tue azioni.",
                    "Credo fermamente che la lealtà sia più importante della forza bruta."
                ),
                listOf(
                    "In my opinion, strength without heart is worthless. I fight to protect, not for glory.",
                    "I think every battle is a lesson. Those who don't learn from their mistakes are doomed to repeat them.",
                    "My opinion on fear? It's natural. But it shouldn't control your actions.",
                    "I firmly believe loyalty is more important than brute strength."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Secondo me, la vita è troppo corta per essere seri tutto il tempo! Bisogna divertirsi!",
                    "Penso che ogni giorno dovrebbe avere almeno una risata. Obbligatoria!",
                    "La mia opinione sulle battaglie? Sono belle, ma le feste dopo sono MEGLIO!",
                    "Credo che l'amicizia sia la cosa più importante. Tipo, più degli snack. Quasi."
                ),
                listOf(
                    "In my opinion, life's too short to be serious all the time! You gotta have fun!",
                    "I think every day should have at least one laugh. Mandatory!",
                    "My opinion on battles? They're great, but the parties after are BETTER!",
                    "I believe friendship is the most important thing. Like, more than snacks. Almost."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Secondo me, i Pokemon più forti non sono sempre i migliori. I più STILOSI sì.",
                    "La mia opinione? Gli snack di {trainer} potrebbero essere migliori. Solo dicendo.",
                    "Penso che allenarsi sia importante. Ma è PIÙ importante riposare in modo elegante.",
                    "Per me, la cosa più importante è essere autentici. Cioè, fabulous. Come me."
                ),
                listOf(
                    "In my opinion, the strongest Pokemon aren't always the best. The most STYLISH ones are.",
                    "My opinion? {trainer}'s snacks could be better. Just saying.",
                    "I think training is important. But resting elegantly is MORE important.",
                    "For me, the most important thing is being authentic. Which means, fabulous. Like me."
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "S-secondo me, va bene prendersi il proprio tempo. Non tutti devono essere veloci o audaci.",
                    "Penso che le persone tranquille spesso vedano cose che gli altri non notano...",
                    "La mia opinione? È ok avere paura. L'importante è avere qualcuno accanto.",
                    "Credo che anche i piccoli gesti contino. Un sorriso può cambiare la giornata di qualcuno."
                ),
                listOf(
                    "I-in my opinion, it's okay to take your time. Not everyone has to be fast or bold.",
                    "I think quiet people often see things others don't notice...",
                    "My opinion? It's okay to be scared. The important thing is having someone by your side.",
                    "I believe even small gestures matter. A smile can change someone's whole day."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Secondo me, il legame tra Pokemon e trainer è la cosa più importante.",
                    "Penso che ogni esperienza, bella o brutta, ci faccia crescere.",
                    "La mia opinione? {trainer} è un ottimo allenatore. Potrei essere di parte, però!",
                    "Credo che tutti abbiano qualcosa di speciale. Bisogna solo scoprirlo."
                ),
                listOf(
                    "In my opinion, the bond between Pokemon and trainer is the most important thing.",
                    "I think every experience, good or bad, helps us grow.",
                    "My opinion? {trainer} is a great trainer. I might be biased though!",
                    "I believe everyone has something special. You just have to discover it."
                )
            )
        }
        
        // The opinion is returned as drawn; this method does no placeholder substitution.
        return opinions.random()
    }
}
