package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton holding all state in memory for the life of the process; the maps are concurrent, but
 * the ConversationState objects inside them are not synchronized.
 */
object SmartConversation {

    /**
     * Mutable per-chat state held in conversationContext; all fields are vars and the collections
     * are mutable, so updates happen in place while the map itself stays concurrent.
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
    private val conversationContext = ConcurrentHashMap<String, ConversationState>()

    // Known trainers
    private val trainerKnowledge = ConcurrentHashMap<String, TrainerProfile>()

    // Shared secrets
    private val sharedSecrets = ConcurrentHashMap<String, MutableSet<String>>()

    // Interaction counters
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
     * Matches any character repeated three or more times in a row; the backreference \1 needs the
     * capture group, so "ciaooo" matches on "ooo" while "ciaoo" does not match at all.
     */
    private val REPEATED_CHARS_REGEX = Regex("(.)\\1{2,}")
    /**
     * Matches any run of whitespace, including tabs and newlines, so a single replacement can
     * collapse it all into one space.
     */
    private val MULTI_SPACE_REGEX = Regex("\\s+")

    /**
     * Anchored at the start with a trailing \b, so "ciao!" and "ciao come stai" match but "ciaone"
     * does not; matching is case-sensitive, so input must already be lowercase.
     */
    private val GREETING_START_REGEX = Regex("^(ciao|hey|ehi|salve|yo|hello|hi|ue|uei|bella|bro)\\b.*")

    // ==================== SPECIES-SPECIFIC BEHAVIORS ====================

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

    // ==================== RESPONSE TRACKING ====================

    private val lastResponseContext = ConcurrentHashMap<String, ResponseTracker>()

}
