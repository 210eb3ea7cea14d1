package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

object LearningSystem {

    // Conoscenze apprese
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>() // phrase -> frequency
    /**
     * Same layout as observedPhrases: pokemonId mapped to a per-pokemon counter map.
     */
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>() // topic -> mentions
    /**
     * The inner key is the sorted "nameA-nameB" pair built in detectPlayerRelations.
     */
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>() // pairs -> relation
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>() // expressions learned
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>() // events mentioned
    /**
     * Counts are read by commentOnEmotionalAtmosphere, which acts only on the single highest one.
     */
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>() // emotion -> frequency

    // Pattern per eventi di gioco
    private val EVENT_PATTERNS = listOf(
        Regex("""ho\s+(catturato|preso)\s+(\w+)""", RegexOption.IGNORE_CASE),
        Regex("""ho\s+(vinto|perso)\s+(.+)""", RegexOption.IGNORE_CASE),
        Regex("""incontro\s+(\w+)""", RegexOption.IGNORE_CASE),
        Regex("""ho\s+trovato\s+(.+)""", RegexOption.IGNORE_CASE),
        Regex("""ho\s+battuto\s+(.+)""", RegexOption.IGNORE_CASE),
        Regex("""ho\s+ottenuto\s+(.+)""", RegexOption.IGNORE_CASE)
    )

    /**
     * Rileva eventi di gioco menzionati nella chat
     */
    private fun detectGameEvents(pokemonId: String, message: String) {
        // The per-pokemon list is a plain mutable list inside a concurrent map; only the outer map
        // lookup is atomic.
        val events = mentionedEvents.getOrPut(pokemonId) { mutableListOf() }

        // Each pattern adds at most its first match, so one message can add up to six events, one
        // per pattern.
        for (pattern in EVENT_PATTERNS) {
            val match = pattern.find(message)
            if (match != null) {
                // The whole matched text is stored, including the leading "ho", so "ho preso
                // Pikachu" is kept as is and later dropped straight into phrases like "qualcuno
                // $event".
                val event = match.value
                events.add(event)
            }
        }

        // Mantieni solo gli ultimi 50 eventi
        while (events.size > 50) {
            // The oldest events sit at index 0, so trimming from the front keeps the 50 newest.
            // When nothing was added the loop never runs.
            events.removeAt(0)
        }
    }

    /**
     * Rileva relazioni tra player dalla chat
     */
    private fun detectPlayerRelations(pokemonId: String, senderName: String, message: String, nearbyPlayers: List<String>) {
        val relations = observedPlayerRelations.getOrPut(pokemonId) { mutableMapOf() }

        for (player in nearbyPlayers) {
            // A sender who names themselves is skipped, so no pair is ever made of one player with
            // themselves.
            if (player == senderName) continue

            // Se il messaggio menziona un altro player
            if (message.contains(player, ignoreCase = true)) {
                // The two names are sorted before joining, so "Misty" mentioning "Brock" and
                // "Brock" mentioning "Misty" both land on the key "Brock-Misty". The newest
                // message overwrites any earlier relation for that pair.
                val pair = listOf(senderName, player).sorted().joinToString("-")

                // Determina il tipo di relazione dal contesto
                val relationship = when {
                    // The branches are checked in order, so a message holding both "grazie" and
                    // "sfido" counts as "amici". Matching is by substring, so "vs" also fires
                    // inside longer words.
                    message.contains("amico", ignoreCase = true) ||
                    message.contains("bro", ignoreCase = true) ||
                    message.contains("grazie", ignoreCase = true) -> "amici"

                    message.contains("sfido", ignoreCase = true) ||
                    message.contains("1v1", ignoreCase = true) ||
                    message.contains("vs", ignoreCase = true) -> "rivali"

                    message.contains("aiut", ignoreCase = true) ||
                    message.contains("insieme", ignoreCase = true) -> "compagni"

                    else -> "conoscenti"
                }

                relations[pair] = relationship
            }
        }
    }

    /**
     * Genera una risposta apprendimento dalla chat
     */
    fun generateChatLearnedResponse(
        pokemonId: String,
        nature: String,
        currentContext: String = ""
    ): String? {
        // 30% di probabilità di rispondere qualcosa che ha imparato
        if (Random.nextFloat() > 0.3f) return null

        val responses = mutableListOf<String>()

        // Opzione 1: Usa una frase che ha imparato
        getLearnedPhrase(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 2: Commenta sull'argomento popolare
        commentOnPopularTopic(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 3: Usa un'espressione che ha imparato
        usePlayerExpression(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 4: Commenta sulle relazioni tra player
        commentOnPlayerRelations(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 5: Menziona un evento che ha sentito
        mentionLearnedEvent(pokemonId, nature)?.let { responses.add(it) }

        // Opzione 6: Risposta basata sugli schemi emotivi
        commentOnEmotionalAtmosphere(pokemonId, nature)?.let { responses.add(it) }

        // Returns null when every option declined. Otherwise one non-null candidate is picked
        // uniformly, so each option's final share depends on how many others also produced text.
        return responses.randomOrNull()
    }

    /**
     * Ottieni una frase appresa
     */
    private fun getLearnedPhrase(pokemonId: String, nature: String): String? {
        val phrases = observedPhrases[pokemonId] ?: return null
        if (phrases.isEmpty()) return null

        // Only phrases seen at least twice are used, so a phrase heard once is never repeated
        // back.
        val commonPhrases = phrases.filter { it.value >= 2 }
        if (commonPhrases.isEmpty()) return null

        val phrase = commonPhrases.keys.random()

        // Nature is lowercased before matching, so "Calm" and "calm" behave the same. Unknown
        // natures get the generic line.
        return when (nature.lowercase()) {
            "calm" -> Lang.t("Noto che qui si dice spesso '$phrase'... Interessante.", "I notice people often say '$phrase' here... Interesting.")
            "jolly" -> Lang.t("Hehe! Sento spesso '$phrase' in giro! È divertente!", "Hehe! I hear '$phrase' a lot around here! It's funny!")
            "naive" -> Lang.t("Oh! Ho sentito qualcuno dire '$phrase'! Cosa significa?", "Oh! I heard someone say '$phrase'! What does it mean?")
            "sassy" -> Lang.t("'$phrase'? Lo dicono tutti qui. Quanto è mainstream.", "'$phrase'? Everyone says it here. How mainstream.")
            "timid" -> Lang.t("H-ho sentito '$phrase'... I player lo dicono spesso...", "I-I heard '$phrase'... Players say it a lot...")
            else -> Lang.t("Ho imparato una cosa nuova! '$phrase' lo dicono spesso qui!", "I learned something new! '$phrase' is said a lot here!")
        }
    }

    /**
     * Commenta su un argomento popolare
     */
    private fun commentOnPopularTopic(pokemonId: String, nature: String): String? {
        val topics = playerTopics[pokemonId] ?: return null
        if (topics.isEmpty()) return null

        // On ties, maxByOrNull keeps the first maximal entry in the map's iteration order.
        val topTopic = topics.maxByOrNull { it.value }?.key ?: return null
        // This value always exists here because topTopic came from the same map; the 0 fallback is
        // only a type default.
        val frequency = topics[topTopic] ?: 0

        // A count of 3 or more is needed. Even a top topic with no matching branch below yields
        // null.
        if (frequency < 3) return null // Argomento non abbastanza popolare

        return when (topTopic) {
            "pokemon" -> when (nature.lowercase()) {
                "naive" -> Lang.t("Tutti parlano di Pokemon qui! È emozionante!", "Everyone's talking about Pokemon here! So exciting!")
                "calm" -> Lang.t("Noto che la cattura di Pokemon è un argomento molto discusso.", "I notice Pokemon catching is a widely discussed topic.")
                else -> Lang.t("I player parlano molto di Pokemon... ovviamente!", "Players talk a lot about Pokemon... obviously!")
            }
            "battaglia" -> when (nature.lowercase()) {
                "brave" -> Lang.t("Sento parlare molto di battaglie! Lo spirito combattivo è forte qui!", "I hear a lot about battles! The fighting spirit is strong here!")
                "timid" -> Lang.t("T-tutti parlano di battaglie... Mi mette un po' ansia...", "E-everyone talks about battles... It makes me a bit anxious...")
                else -> Lang.t("Le battaglie sono un argomento caldo tra i player!", "Battles are a hot topic among players!")
            }
            "team" -> when (nature.lowercase()) {
                "lonely" -> Lang.t("Tutti parlano di team... Mi chiedo com'è far parte di un gruppo grande...", "Everyone talks about teams... I wonder what it's like to be part of a big group...")
                else -> Lang.t("Lo spirito di squadra è forte qui! Sento parlare spesso di team!", "Team spirit is strong here! I hear about teams a lot!")
            }
            "trading" -> Lang.t("C'è molto movimento negli scambi! I player amano tradare!", "There's a lot of trading action! Players love to trade!")
            "sociale" -> Lang.t("I player qui sono molto socievoli! Mi piace l'atmosfera!", "Players here are very sociable! I like the atmosphere!")
            else -> null
        }
    }

    /**
     * Usa un'espressione appresa
     */
    private fun usePlayerExpression(pokemonId: String, nature: String): String? {
        val expressions = playerExpressions[pokemonId] ?: return null
        if (expressions.isEmpty()) return null
        // Unlike the other options, natures outside the four listed return null here, so for them
        // this option never speaks.
        if (Random.nextFloat() > 0.35f) return null

        val expr = expressions.random()

        return when (nature.lowercase()) {
            "naive" -> Lang.t("Come dicono i player... $expr! L'ho detto bene?", "As the players say... $expr! Did I say it right?")
            "sassy" -> "$expr... " + Lang.t("Visto? So stare al passo con i tempi.", "See? I keep up with the times.")
            "jolly" -> "$expr! " + Lang.t("Hehe, ho imparato questa dai player!", "Hehe, I learned this from the players!")
            "timid" -> "U-um... $expr? " + Lang.t("È così che si dice?", "Is that how you say it?")
            else -> null
        }
    }

    /**
     * Commenta sulle relazioni tra player
     */
    private fun commentOnPlayerRelations(pokemonId: String, nature: String): String? {
        val relations = observedPlayerRelations[pokemonId] ?: return null
        if (relations.isEmpty()) return null
        // Relations other than "amici" and "rivali" ("compagni", "conoscenti") reach this point
        // but then yield null below.
        if (Random.nextFloat() > 0.3f) return null

        val relation = relations.entries.random()
        val (pair, type) = relation
        // Splitting on "-" yields exactly two names only when neither name contains a hyphen; a
        // hyphenated name such as "Ash-K" shifts the parts, and a pair that splits into fewer than
        // two parts makes players[1] throw.
        val players = pair.split("-")

        return when (type) {
            "amici" -> when (nature.lowercase()) {
                "gentle" -> Lang.t("Ho notato che ${players[0]} e ${players[1]} sono buoni amici. È bello da vedere.", "I've noticed ${players[0]} and ${players[1]} are good friends. It's nice to see.")
                "jolly" -> Lang.t("${players[0]} e ${players[1]} sono amiconi! Che bello!", "${players[0]} and ${players[1]} are best buds! How nice!")
                else -> Lang.t("${players[0]} e ${players[1]} sembrano andare d'accordo!", "${players[0]} and ${players[1]} seem to get along!")
            }
            "rivali" -> when (nature.lowercase()) {
                "brave" -> Lang.t("${players[0]} e ${players[1]} hanno una bella rivalità! Adoro la competizione!", "${players[0]} and ${players[1]} have a great rivalry! I love competition!")
                "calm" -> Lang.t("C'è rivalità tra ${players[0]} e ${players[1]}. Sana competizione.", "There's rivalry between ${players[0]} and ${players[1]}. Healthy competition.")
                else -> Lang.t("${players[0]} e ${players[1]} sono rivali... Interessante!", "${players[0]} and ${players[1]} are rivals... Interesting!")
            }
            else -> null
        }
    }

    /**
     * Menziona un evento che ha sentito
     */
    private fun mentionLearnedEvent(pokemonId: String, nature: String): String? {
        val events = mentionedEvents[pokemonId] ?: return null
        if (events.isEmpty()) return null
        // With up to 50 events stored, each one is equally likely, with no preference for recent
        // ones.
        if (Random.nextFloat() > 0.3f) return null

        val event = events.random()

        return when (nature.lowercase()) {
            "naive" -> Lang.t("Ho sentito che qualcuno $event! Wow!", "I heard someone $event! Wow!")
            "calm" -> Lang.t("Ho notato che di recente un player $event. Interessante.", "I noticed recently a player $event. Interesting.")
            "sassy" -> Lang.t("Oh, ho SENTITO che uno $event. Sono sempre informato, io.", "Oh, I HEARD that someone $event. I'm always in the know.")
            "jolly" -> Lang.t("Sapevi che un player $event? Fantastico!", "Did you know a player $event? Awesome!")
            else -> Lang.t("Ho sentito in giro che uno $event!", "I heard around that someone $event!")
        }
    }

    /**
     * Commenta sull'atmosfera emotiva della chat
     */
    private fun commentOnEmotionalAtmosphere(pokemonId: String, nature: String): String? {
        val emotions = chatEmotionalPatterns[pokemonId] ?: return null
        if (emotions.isEmpty()) return null
        // This option has the lowest gate. With the outer 30% check, it passes at most 7.5% of
        // calls.
        if (Random.nextFloat() > 0.25f) return null

        val topEmotion = emotions.maxByOrNull { it.value }?.key ?: return null
        val frequency = emotions[topEmotion] ?: 0

        // Needs five or more hits of the top emotion. Because only the top one is checked, a
        // lesser emotion never drives the comment.
        if (frequency < 5) return null

        return when (topEmotion) {
            "felicità" -> when (nature.lowercase()) {
                "jolly" -> Lang.t("Sento molta felicità nella chat! Mi piace questa energia!", "I feel a lot of happiness in the chat! I love this energy!")
                "calm" -> Lang.t("C'è un'atmosfera positiva oggi. Mi fa piacere.", "There's a positive atmosphere today. I'm glad.")
                else -> Lang.t("I player sembrano felici oggi!", "Players seem happy today!")
            }
            "amicizia" -> Lang.t("Sento tanto affetto nella chat! È un bel gruppo!", "I feel so much affection in the chat! What a great group!")
            "competitività" -> when (nature.lowercase()) {
                "brave" -> Lang.t("Lo spirito competitivo è alle stelle! ADORO!", "The competitive spirit is sky-high! I LOVE IT!")
                "timid" -> Lang.t("C-c'è molta competizione oggi... Mi mette agitazione...", "T-there's a lot of competition today... It makes me nervous...")
                else -> Lang.t("I player sono molto competitivi oggi!", "Players are very competitive today!")
            }
            "eccitazione" -> Lang.t("C'è molta eccitazione nell'aria! Sta succedendo qualcosa di grosso?", "There's a lot of excitement in the air! Is something big happening?")
            else -> null
        }
    }

}
