package com.bralerex.crzbrain.ai.embedded

/**
 * Stateless holder of regex tables used to recognise small talk in Italian and English. All Regex
 * objects are compiled once when the object is first accessed and reused for every call.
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
            Regex("what are you", RegexOption.IGNORE_CASE),
        ),
        "ti_piace" to listOf(
            // IT
            Regex("(ti piace|ami|adori)", RegexOption.IGNORE_CASE),
            Regex("cosa ti piace", RegexOption.IGNORE_CASE),
            Regex("qual è il tuo (preferito|favorito)", RegexOption.IGNORE_CASE),
            Regex("le tue (cose )?preferite", RegexOption.IGNORE_CASE),
            Regex("cosa ami fare", RegexOption.IGNORE_CASE),
            // EN
            Regex("(do you like|do you love|do you enjoy)", RegexOption.IGNORE_CASE),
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
        // Lowercasing is redundant with IGNORE_CASE on every pattern, but harmless; lowercase()
        // here uses the default locale, so a locale with special case rules could alter letters
        // before matching. An empty message matches none of the patterns, since each needs at
        // least one literal character, and yields false.
        val lower = message.lowercase()
        // Patterns are unanchored and use containsMatchIn, so they hit anywhere inside the text,
        // including inside longer words: "annoiat" matches "annoiata" and "annoiati", "ami" also
        // matches inside "amico" or "camion", and "desideri" inside "desiderio". Generic requests
        // are checked before the common questions, but since the result is only a Boolean the
        // order affects cost, not the outcome.
        if (conversationRequestPatterns.any { it.containsMatchIn(lower) }) return true
        // flatten() builds a new combined list on every call; the result is true if any single
        // pattern from any group matches, regardless of which group it belongs to.
        if (commonQuestionPatterns.values.flatten().any { it.containsMatchIn(lower) }) return true
        return false
    }

    /**
     * Returns the key of the first group in commonQuestionPatterns with a matching pattern, or
     * null when none match. mapOf keeps insertion order, so groups are tried top to bottom and the
     * first hit wins. Several groups overlap: "ti piace" also matches the bare "(ti
     * piace|ami|adori)" pattern in ti_piace, while "ti piaccio" is listed under amicizia later,
     * and "sei felice" can fall to come_stai or felice depending on wording. Reordering the map
     * changes which type is returned for such messages.
     */
    private fun identifyCommonQuestion(message: String): String? {
        // Same lowercasing as isConversationRequest, so both functions see identical input and a
        // message that identifies a type here also makes isConversationRequest return true.
        val lower = message.lowercase()
        // Iteration stops at the first matching group; later groups are never checked once one
        // matches, so a message matching two groups always reports the earlier one.
        for ((type, patterns) in commonQuestionPatterns) {
            if (patterns.any { it.containsMatchIn(lower) }) return type
        }
        // Reached both for messages matching nothing and for empty input; callers must handle null
        // as "no known question".
        return null
    }

}
