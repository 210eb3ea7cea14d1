package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema di Apprendimento Completo
 *
 * - Memorizza insights dalle interazioni
 * - Impara il vocabolario del giocatore
 * - Associazioni concettuali
 * - Statistiche e vittorie
 */
object LearningSystem {

    // ══════════════════════════════════════════════════════════════════════════
    // STATO
    // ══════════════════════════════════════════════════════════════════════════

    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    /**
     * Per-Pokémon state is keyed by pokemonId. Only the outer maps are concurrent; whether the
     * inner sets, lists and maps are thread-safe depends on what gets stored in them.
     */
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>()
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()
    /**
     * Interactions are keyed by pokemonId, then by player name, and hold that player's messages in
     * order, with the last entry taken as the most recent.
     */
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()

    // ══════════════════════════════════════════════════════════════════════════
    // DATA CLASSES
    // ══════════════════════════════════════════════════════════════════════════

    data class Lesson(
        val insight: String,
        val category: LessonCategory,
        val importance: Int,
        val learnedAt: Long
    )

    enum class LessonCategory {
        PERSONALITY,
        BATTLE,
        BEHAVIOR,
        PREFERENCES,
        RELATIONSHIPS,
        VOCABULARY
    }

    /**
     * This is a mutable data class held in a concurrent map. The map is thread-safe, but updates
     * to these fields on a shared instance are not synchronized.
     */
    data class BattleLearningStats(
        var totalBattles: Int = 0,
        var wins: Int = 0,
        var losses: Int = 0,
        var draws: Int = 0,
        var preferredStrategy: String = "balanced",
        var averageBattleDuration: Long = 0,
        var totalVocabulary: Int = 0
    )

    // ══════════════════════════════════════════════════════════════════════════
    // RISPOSTE BASATE SU INTERAZIONI PRECEDENTI
    // ══════════════════════════════════════════════════════════════════════════

    fun respondBasedOnPreviousInteractions(
        pokemonId: String,
        playerName: String,
        nature: String
    ): String? {
        val previousInteractions = directInteractions[pokemonId] ?: return null
        val history = previousInteractions[playerName] ?: return null

        /**
         * At least three stored messages from this player are needed before any of them is quoted
         * back.
         */
        if (history.size < 3) return null
        /**
         * Even with enough history, this passes only about 30% of the time (nextFloat > 0.3
         * rejects), so remembered quotes stay occasional.
         */
        if (Random.nextFloat() > 0.3f) return null

        /**
         * The last entry is treated as the most recent message. It is cut to 30 characters so the
         * quote stays short inside the sentence.
         */
        val recentMessage = history.lastOrNull()?.take(30) ?: return null

        /**
         * Nature matching ignores case. Any nature not listed falls back to the neutral wording.
         */
        return when (nature.lowercase()) {
            "gentle" -> Lang.t(
                "Mi è rimasto impresso quando hai detto '$recentMessage'...",
                "It stuck with me when you said '$recentMessage'..."
            )
            "calm" -> Lang.t(
                "Riflettevo su quello che hai detto... '$recentMessage'",
                "I was reflecting on what you said... '$recentMessage'"
            )
            "brave" -> Lang.t(
                "Le tue parole mi hanno ispirato, $playerName!",
                "Your words inspired me, $playerName!"
            )
            "jolly" -> Lang.t(
                "Mi ricordo quando hai detto '$recentMessage'! Che ridere!",
                "I remember when you said '$recentMessage'! So funny!"
            )
            "naive" -> Lang.t(
                "Ehi! Ti ricordi quando hai detto '$recentMessage'?",
                "Hey! Do you remember when you said '$recentMessage'?"
            )
            "sassy" -> Lang.t(
                "Come hai detto tu: '$recentMessage'... Ma io lo dico meglio!",
                "As you said: '$recentMessage'... But I say it better!"
            )
            "timid" -> Lang.t(
                "Q-quello che hai detto prima... '$recentMessage'... ci penso ancora...",
                "W-what you said before... '$recentMessage'... I still think about it..."
            )
            else -> Lang.t(
                "Mi ricordo che hai detto: '$recentMessage'",
                "I remember you said: '$recentMessage'"
            )
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // RISPOSTE APPRESE DINAMICHE
    // ══════════════════════════════════════════════════════════════════════════

    fun generateLearnedResponse(
        pokemonId: String,
        pokemonName: String,
        nature: String,
        situation: String,
        context: Any? = null
    ): String? {
        // Growth and battle comments are always candidates. The other generators are added only
        // when this Pokémon has the matching stored data, so an unknown pokemonId leaves just
        // these two.
        val responseGenerators = mutableListOf<() -> String?>(
            { generateGrowthComment(pokemonId, nature) },
            { getBattleRelatedComment(pokemonId, nature) }
        )

        // Lo stesso giocatore scelto a caso serve a entrambi i generatori
        val player = knownPlayers[pokemonId]?.randomOrNull()
        if (player != null) {
            responseGenerators.add { respondBasedOnPreviousInteractions(pokemonId, player, nature) }
            responseGenerators.add { usePlayerVocabulary(pokemonId, player, nature) }
        }

        val learned = learnedVocabulary[pokemonId]
        // The vocabulary line needs more than five learned words, so six is the minimum. With
        // fewer, the same few words would repeat too often.
        if (learned != null && learned.size > 5) {
            responseGenerators.add {
                // random() on an empty collection throws. The size check above runs at build time,
                // so if the set shrinks before this lambda runs, the throw is caught by the loop
                // below.
                val word = learned.random()
                when (nature.lowercase()) {
                    "calm" -> Lang.t(
                        "Rifletto su '$word'... Parola interessante.",
                        "I reflect on '$word'... Interesting word."
                    )
                    "jolly" -> "'$word'! " + Lang.t(
                        "Mi piace questa parola!",
                        "I like this word!"
                    ) + " $word $word!"
                    "naive" -> Lang.t(
                        "Ho imparato la parola '$word'! Che bello imparare!",
                        "I learned the word '$word'! How great to learn!"
                    )
                    "sassy" -> "'$word'... " + Lang.t(
                        "Sì, lo uso anch'io adesso.",
                        "Yes, I use it too now."
                    )
                    else -> Lang.t(
                        "Ho imparato: '$word'",
                        "I learned: '$word'"
                    )
                }
            }
        }

        val concepts = associations[pokemonId]
        if (concepts != null && concepts.isNotEmpty()) {
            responseGenerators.add {
                // Only associations stronger than 0.5 are voiced. If none qualify, this generator
                // returns null and the loop moves on.
                val strongAssociation = concepts.entries
                    .filter { it.value > 0.5f }
                    .randomOrNull()

                if (strongAssociation != null) {
                    // Association keys are expected in the form "a:b". A key with no colon, or
                    // with more than one colon, yields null instead of a half-filled sentence.
                    val parts = strongAssociation.key.split(":")
                    if (parts.size == 2) {
                        when (nature.lowercase()) {
                            "calm" -> Lang.t(
                                "Ho notato che ${parts[0]} e ${parts[1]} sono collegati...",
                                "I noticed that ${parts[0]} and ${parts[1]} are connected..."
                            )
                            "naive" -> Lang.t(
                                "Ehi! ${parts[0]} e ${parts[1]} vanno insieme! Lo sapevi?",
                                "Hey! ${parts[0]} and ${parts[1]} go together! Did you know?"
                            )
                            "sassy" -> Lang.t(
                                "${parts[0]} e ${parts[1]}... ovvio che sono collegati.",
                                "${parts[0]} and ${parts[1]}... obviously they're connected."
                            )
                            else -> Lang.t(
                                "${parts[0]} mi ricorda ${parts[1]}!",
                                "${parts[0]} reminds me of ${parts[1]}!"
                            )
                        }
                    } else null
                } else null
            }
        }

        val personalLessons = lessons[pokemonId]
        if (personalLessons != null && personalLessons.isNotEmpty()) {
            responseGenerators.add {
                // Only lessons with importance 5 or more are quoted. A list holding only minor
                // lessons gives null.
                val lesson = personalLessons.filter { it.importance >= 5 }.randomOrNull()

                if (lesson != null) {
                    when (nature.lowercase()) {
                        "calm" -> Lang.t(
                            "Ho imparato che:",
                            "I learned that:"
                        ) + " ${lesson.insight}"
                        "brave" -> Lang.t(
                            "L'esperienza mi ha insegnato:",
                            "Experience taught me:"
                        ) + " ${lesson.insight}"
                        "naive" -> Lang.t(
                            "Sai cosa ho scoperto?",
                            "Know what I discovered?"
                        ) + " ${lesson.insight}"
                        else -> "${lesson.insight}"
                    }
                } else null
            }
        }

        // Generators run in random order and the first non-null reply wins, so each source gets an
        // equal chance to speak. Any exception from a generator is swallowed, so one failing
        // source never blocks the others. When every generator returns null or throws, the
        // function returns null.
        responseGenerators.shuffled().forEach { generator ->
            try {
                val response = generator()
                if (response != null) {
                    return response
                }
            } catch (e: Exception) {
                // Ignora errori e prova il prossimo generatore
            }
        }

        return null
    }

    // ══════════════════════════════════════════════════════════════════════════
    // COMMENTI SULLE BATTAGLIE
    // ══════════════════════════════════════════════════════════════════════════

    private fun getBattleRelatedComment(pokemonId: String, nature: String): String? {
        val battleStat = battleStats[pokemonId] ?: return null
        
        // At least three battles are needed before the win rate is considered meaningful. Because
        // of this check, the 0.5f fallback below is never reached.
        if (battleStat.totalBattles < 3) return null
        // A second gate: only about a quarter of eligible calls produce a battle comment.
        if (Random.nextFloat() > 0.25f) return null

        val winRate = if (battleStat.totalBattles > 0) {
            battleStat.wins.toFloat() / battleStat.totalBattles
        } else 0.5f

        // The branches are checked in order, so win-rate extremes take priority over strategy. For
        // example, 9 wins in 10 battles (0.9) always gives a win-rate comment even if the strategy
        // is "aggressive". Only rates from 0.3 to 0.8 reach the strategy branches.
        return when {
            winRate > 0.8f -> when (nature.lowercase()) {
                "calm" -> Lang.t(
                    "Le mie statistiche parlano chiaro: ${battleStat.wins} su ${battleStat.totalBattles}.",
                    "My stats speak for themselves: ${battleStat.wins} out of ${battleStat.totalBattles}."
                )
                "brave" -> Lang.t(
                    "Mi sento invincibile! ${battleStat.wins} vittorie!",
                    "I feel invincible! ${battleStat.wins} victories!"
                )
                "sassy" -> Lang.t(
                    "Con il mio record... chi osa sfidarmi?",
                    "With my record... who dares challenge me?"
                )
                else -> Lang.t(
                    "Sono in forma! Vinco quasi sempre!",
                    "I'm in great shape! I win almost every time!"
                )
            }
            // A rate of exactly 0.3 or exactly 0.8 falls through to the strategy checks. For
            // example, 3 wins in 10 battles does not count as a losing record.
            winRate < 0.3f -> when (nature.lowercase()) {
                "calm" -> Lang.t(
                    "Ogni sconfitta è una lezione.",
                    "Every defeat is a lesson."
                )
                "brave" -> Lang.t(
                    "Non importa quante volte cado! Mi rialzo sempre!",
                    "No matter how many times I fall! I always get back up!"
                )
                "timid" -> Lang.t(
                    "F-forse dovrei allenarmi di più...",
                    "M-maybe I should train more..."
                )
                else -> Lang.t(
                    "Devo migliorare... ma non mollo!",
                    "I need to improve... but I won't give up!"
                )
            }
            battleStat.preferredStrategy == "aggressive" -> when (nature.lowercase()) {
                "brave" -> Lang.t(
                    "Attacco veloce e deciso! È il mio stile!",
                    "Fast and decisive attack! That's my style!"
                )
                "jolly" -> Lang.t(
                    "POW POW! Mi piace andare all'attacco!",
                    "POW POW! I love going on the offense!"
                )
                else -> Lang.t(
                    "L'attacco è la miglior difesa!",
                    "Offense is the best defense!"
                )
            }
            // Strategies other than "aggressive" and "defensive", including the default
            // "balanced", give null when the win rate is middling.
            battleStat.preferredStrategy == "defensive" -> when (nature.lowercase()) {
                "calm" -> Lang.t(
                    "La pazienza è la chiave della vittoria.",
                    "Patience is the key to victory."
                )
                "gentle" -> Lang.t(
                    "Preferisco difendere... non amo la violenza.",
                    "I prefer to defend... I don't like violence."
                )
                else -> Lang.t(
                    "La difesa è fondamentale.",
                    "Defense is fundamental."
                )
            }
            else -> null
        }
    }

}
