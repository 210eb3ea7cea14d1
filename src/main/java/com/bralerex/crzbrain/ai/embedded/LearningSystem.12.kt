package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Shared singleton state is held in ConcurrentHashMaps keyed by Pokemon id so concurrent readers
 * see whole map entries; the inner maps and sets are plain mutable collections.
 */
object LearningSystem {

    // Multi-dimensional knowledge storage per Pokemon
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()

    // Battle statistics per Pokemon (for strategic learning)
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()

    // Learned vocabulary per Pokemon
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()

    // Players each Pokemon has encountered and remembers
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()

    // Player personality profiles learned from interactions
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()

    // Per Pokemon, per player: hour of day -> number of interactions
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()

    // Per Pokemon, per player: topic -> number of mentions
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()

    /**
     * Generate a FULLY personalized response based on ALL learned factors
     */
    fun generateFullyPersonalizedResponse(
        pokemonId: String,
        trainerName: String,
        nature: String
    ): String? {
        // Null means no personalised reply; missing Pokemon or trainer data is not an error.
        val profiles = playerProfiles[pokemonId] ?: return null
        val profile = profiles[trainerName] ?: return null

        // Fewer than 5 messages means too little data; null tells the caller to fall back to
        // another response.
        if (profile.messageCount < 5) return null // Not enough data

        // 50% chance to use a personalized fragment
        if (Random.nextFloat() > 0.5f) return null

        // Fragments are collected in order greeting, topic, time, mood and joined with single
        // spaces.
        val personalizedParts = mutableListOf<String>()

        // Part 1: Greeting based on the player's personality
        val greeting = when {
            // Order matters: a profile that is friendly and also competitive or talkative only
            // ever gets the friendly greeting.
            profile.isFriendly() -> {
                // Nature is matched case-insensitively; unknown natures take the else branch.
                when (nature.lowercase()) {
                    "calm" -> "$trainerName."
                    "brave" -> "$trainerName! ${Lang.t("Compagno!", "Comrade!")}"
                    "jolly" -> Lang.t("Ehi $trainerName, mio amico!", "Hey $trainerName, my friend!")
                    "sassy" -> Lang.t("Oh ma guarda, $trainerName!", "Oh well look, $trainerName!")
                    else -> Lang.t("Ciao $trainerName!", "Hi $trainerName!")
                }
            }
            profile.isCompetitive() -> {
                when (nature.lowercase()) {
                    "brave" -> "$trainerName! ${Lang.t("Sfidante!", "Challenger!")}"
                    "sassy" -> Lang.t("Ecco $trainerName il guerriero!", "Here's $trainerName the warrior!")
                    else -> "$trainerName! ${Lang.t("Pronto?", "Ready?")}"
                }
            }
            profile.isTalkative() -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("$trainerName! Finalmente qualcuno con cui parlare!", "$trainerName! Finally someone to talk to!")
                    "calm" -> Lang.t("$trainerName, il chiacchierone.", "$trainerName, the chatterbox.")
                    else -> Lang.t("$trainerName! Hai voglia di parlare?", "$trainerName! Feel like talking?")
                }
            }
            else -> "$trainerName!"
        }
        // The greeting is always first, and its length is the baseline for the final check.
        personalizedParts.add(greeting)

        // Part 2: Reference to favorite topic if player has one
        val favTopic = playerFavoriteTopics[pokemonId]?.get(trainerName)
            ?.maxByOrNull { it.value }
        // A favourite topic counts only after more than 2 mentions; ties in maxByOrNull keep the
        // first entry found, which depends on map iteration order.
        if (favTopic != null && favTopic.value > 2) {
            val topicRef = when (favTopic.key) {
                "battaglia" -> Lang.t("Sempre pronto a combattere, vedo!", "Always ready to fight, I see!")
                "esplorazione" -> Lang.t("L'avventura ti chiama?", "Adventure calls?")
                "building" -> Lang.t("Come procede il cantiere?", "How's the building going?")
                "trading" -> Lang.t("Affari buoni oggi?", "Good business today?")
                "pokemon" -> Lang.t("So che ami i Pokemon!", "I know you love Pokemon!")
                else -> null
            }
            // Topics outside the known keys yield no fragment but do not stop the other parts.
            topicRef?.let { personalizedParts.add(it) }
        }

        // Part 3: Reference to preferred activity time
        val activityTimes = playerActivityTimes[pokemonId]?.get(trainerName)
        // Requires more than 3 distinct hours on record before guessing a preferred one, so a
        // player seen at only a few hours gets no time remark.
        if (activityTimes != null && activityTimes.size > 3) {
            // Hour keys are strings; a key that does not parse gives null, which never equals the
            // current hour, so the remark is skipped.
            val preferredHour = activityTimes.maxByOrNull { it.value }?.key?.toIntOrNull()
            // Uses the server's local clock, so the match is against server time rather than the
            // player's time zone.
            val currentHour = java.time.LocalDateTime.now().hour
            if (preferredHour == currentHour) {
                personalizedParts.add(Lang.t("La tua ora preferita!", "Your favorite time!"))
            }
        }

        // Part 4: Empathetic mood response
        when (profile.dominantMood) {
            "happy" -> personalizedParts.add(Lang.t("Ti vedo di buon umore!", "You seem to be in a good mood!"))
            "excited" -> personalizedParts.add(Lang.t("Quanta energia oggi!", "So much energy today!"))
            "chill" -> {} // No comment, just vibe
        }

        // The result must add something beyond the greeting: it is kept only when longer than the
        // greeting plus 5 characters, so a greeting with no topic, time or mood fragment returns
        // null. A greeting of 10 characters needs a joined result of at least 16.
        return personalizedParts
            .filter { it.isNotEmpty() }
            .joinToString(" ")
            .takeIf { it.length > greeting.length + 5 }
    }

    /**
     * Generate a growth-aware comment based on learning progress
     */
    fun generateGrowthComment(pokemonId: String, nature: String): String? {
        // Any of the three stores may be missing; each count falls back to 0.
        val stats = battleStats[pokemonId]
        val knowledge = pokemonKnowledge[pokemonId]
        val vocab = learnedVocabulary[pokemonId]

        // With no stats the battle count is 0, which also keeps winRate at 0 below and avoids
        // division by zero.
        val totalBattles = stats?.totalBattles ?: 0
        val knowledgePieces = knowledge?.size ?: 0
        val vocabSize = vocab?.size ?: 0

        // Only comment if significant growth has occurred
        if (totalBattles < 3 && knowledgePieces < 10 && vocabSize < 20) return null

        // 30% chance to mention growth
        if (Random.nextFloat() > 0.3f) return null

        // Example: 9 wins of 10 battles gives 0.9, but the top branch still needs more than 10
        // battles.
        val winRate = if (totalBattles > 0)
            (stats?.wins ?: 0).toFloat() / totalBattles
        else 0f

        // Branches are checked in priority order: strong record, then knowledge, then vocabulary,
        // then plain battle count. Passing the earlier growth gate does not guarantee a match; for
        // example 4 battles and 12 knowledge pieces returns null.
        return when {
            winRate > 0.8f && totalBattles > 10 -> {
                when (nature.lowercase()) {
                    "brave" -> Lang.t("Sono diventato forte! ${stats?.wins} vittorie su ${totalBattles} battaglie!", "I've become strong! ${stats?.wins} victories in ${totalBattles} battles!")
                    "sassy" -> Lang.t("Con il mio record di ${stats?.wins} vittorie, chi osa sfidarmi?", "With my record of ${stats?.wins} victories, who dares challenge me?")
                    "calm" -> Lang.t("La mia esperienza di ${totalBattles} battaglie mi ha reso saggio.", "My experience of ${totalBattles} battles has made me wise.")
                    else -> Lang.t("Sto crescendo tanto! Ho vinto ${stats?.wins} battaglie!", "I'm growing so much! I've won ${stats?.wins} battles!")
                }
            }
            // Knowledge counts distinct topics stored for this Pokemon, not individual facts.
            knowledgePieces > 20 -> {
                when (nature.lowercase()) {
                    "naive" -> Lang.t("Ho imparato così tante cose! La mia testa è piena di sapere!", "I've learned so many things! My head is full of knowledge!")
                    "calm" -> Lang.t("La conoscenza che accumulo mi rende sempre più consapevole.", "The knowledge I accumulate makes me ever more aware.")
                    else -> Lang.t("Imparo ogni giorno qualcosa di nuovo!", "I learn something new every day!")
                }
            }
            vocabSize > 50 -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Conosco così tante parole adesso! Parlo come un campione!", "I know so many words now! I talk like a champion!")
                    "sassy" -> Lang.t("Il mio vocabolario è superiore alla media, ovviamente.", "My vocabulary is above average, obviously.")
                    else -> Lang.t("Sto imparando tantissime parole nuove!", "I'm learning so many new words!")
                }
            }
            totalBattles > 5 -> {
                when (nature.lowercase()) {
                    "timid" -> Lang.t("H-ho combattuto ${totalBattles} volte... sto diventando più coraggioso?", "I-I've fought ${totalBattles} times... am I becoming braver?")
                    "brave" -> Lang.t("${totalBattles} battaglie e non mi fermo!", "${totalBattles} battles and I'm not stopping!")
                    else -> Lang.t("Ogni battaglia mi insegna qualcosa di nuovo.", "Every battle teaches me something new.")
                }
            }
            else -> null
        }
    }

    /**
     * Predict battle outcome based on history
     */
    fun predictBattleOutcome(
        pokemonId: String,
        enemyName: String,
        enemyTypes: List<String>
    ): String? {
        // No stats means no prediction; fewer than 5 battles is treated as too little history.
        val stats = battleStats[pokemonId] ?: return null

        if (stats.totalBattles < 5) return null

        // 30% chance to share prediction
        if (Random.nextFloat() > 0.3f) return null

        // Check enemy history
        if (enemyName.isNotEmpty()) {
            // An enemy with a single encounter falls through to the general win-rate prediction.
            stats.enemyEncounters[enemyName]?.let { encounter ->
                if (encounter.timesEncountered >= 2) {
                    // Example: 3 defeats in 4 encounters gives 0.75, which lands in the second
                    // branch.
                    val defeatRate = encounter.timesDefeated.toFloat() / encounter.timesEncountered
                    // Rates from 0.3 to 0.5 inclusive, and exactly 0.8, use the neutral else
                    // branch.
                    return when {
                        defeatRate > 0.8f -> Lang.t("Ho già battuto $enemyName ${encounter.timesDefeated} volte! Sarà facile!", "I've already beaten $enemyName ${encounter.timesDefeated} times! It'll be easy!")
                        defeatRate > 0.5f -> Lang.t("$enemyName è un avversario che conosco bene. Ce la posso fare!", "$enemyName is an opponent I know well. I can do it!")
                        defeatRate < 0.3f -> Lang.t("$enemyName è davvero forte... Devo fare attenzione.", "$enemyName is really strong... I need to be careful.")
                        else -> Lang.t("Conosco $enemyName. Sarà una bella sfida!", "I know $enemyName. It'll be a great challenge!")
                    }
                }
            }
        }

        // General prediction based on win rate
        val winRate = stats.wins.toFloat() / stats.totalBattles
        return when {
            // The percentage is truncated, so 0.79 shows as 79.
            winRate > 0.7f -> Lang.t("Mi sento sicuro! Ho vinto il ${(winRate * 100).toInt()}% delle battaglie!", "I feel confident! I've won ${(winRate * 100).toInt()}% of my battles!")
            winRate > 0.5f -> Lang.t("Le mie probabilità sono discrete. Darò il massimo!", "My chances are decent. I'll give it my all!")
            winRate < 0.3f -> Lang.t("Devo stare molto attento... Non ho un buon record ultimamente.", "I need to be very careful... I don't have a good record lately.")
            else -> Lang.t("È sempre imprevedibile, ma ho esperienza!", "It's always unpredictable, but I have experience!")
        }
    }

    /**
     * Recognize a known player and greet them
     */
    fun generateKnownPlayerGreeting(
        pokemonId: String,
        playerName: String,
        nature: String
    ): String? {
        // Only players already recorded for this Pokemon are recognised; unknown Pokemon or
        // players return null.
        val players = knownPlayers[pokemonId] ?: return null
        if (!players.contains(playerName)) return null

        // 40% chance to acknowledge
        if (Random.nextFloat() > 0.4f) return null

        // A known player may have no profile, in which case the count is 0 and the acquaintance
        // greeting is used.
        val profile = playerProfiles[pokemonId]?.get(playerName)
        val msgCount = profile?.messageCount ?: 0

        // Tiers: over 50 messages is best friend, 21 to 50 is friend, 50 itself is still friend.
        return when {
            msgCount > 50 -> {
                // Best friend level
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Il mio amico $playerName! Ti conosco da un sacco di tempo!", "My friend $playerName! I've known you for so long!")
                    "calm" -> Lang.t("$playerName. Un volto familiare. Sempre un piacere.", "$playerName. A familiar face. Always a pleasure.")
                    "brave" -> Lang.t("$playerName! Il mio compagno di avventure!", "$playerName! My adventure companion!")
                    "sassy" -> Lang.t("Ma guarda chi si rivede! $playerName in persona!", "Well look who's back! $playerName in person!")
                    "gentle" -> Lang.t("$playerName! Che bello rivederti...", "$playerName! So nice to see you again...")
                    "timid" -> Lang.t("O-oh! $playerName! Mi fa piacere vederti...", "O-oh! $playerName! I'm glad to see you...")
                    else -> Lang.t("$playerName! È bello rivederti!", "$playerName! It's great to see you again!")
                }
            }
            msgCount > 20 -> {
                // Friend level
                when (nature.lowercase()) {
                    "calm" -> Lang.t("Ah, $playerName. Ci risiamo.", "Ah, $playerName. Here we go again.")
                    "jolly" -> Lang.t("$playerName! Ti riconosco!", "$playerName! I recognize you!")
                    "sassy" -> Lang.t("$playerName! Ancora qui?", "$playerName! Still here?")
                    else -> Lang.t("Ehi $playerName! Ti ricordo!", "Hey $playerName! I remember you!")
                }
            }
            else -> {
                // Acquaintance level
                when (nature.lowercase()) {
                    "naive" -> Lang.t("Tu sei $playerName, vero? Mi sembra di conoscerti!", "You're $playerName, right? I think I know you!")
                    "calm" -> Lang.t("$playerName... Sì, mi pare di averti già visto.", "$playerName... Yes, I believe I've seen you before.")
                    else -> Lang.t("Oh, $playerName! Ti ho già visto prima!", "Oh, $playerName! I've seen you before!")
                }
            }
        }
    }

}
