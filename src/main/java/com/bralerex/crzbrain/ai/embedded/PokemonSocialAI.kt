/*
 * Produces paired Italian dialogue lines between two Pokemon, plus single-line reactions, choosing
 * the text by relationship type, a context string and each speaker's nature. Relationship state is
 * kept in a process-wide ConcurrentHashMap under a key that does not depend on argument order.
 * updateRelationship adjusts affinity and counters for each event and then recomputes the
 * relationship type. generatePokemonToPokemonDialogue rolls a chance, records a conversation on
 * that shared record and dispatches to a per-type generator. commentOnTrainerMessage and
 * reactToPartnerHurt read no stored state, and reset purges stored entries by Pokemon id.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Social AI System for Pokemon-Pokemon interactions
 * Generates natural conversations based on personality, relationship, and context
 *
 * Features:
 * - Relationship tracking (friends, rivals, neutral)
 * - Nature-based dialogue variations
 * - Contextual conversations (battle, idle, trainer interaction)
 * - Opinion system (trust, respect, liking)
 * - Shared memories
 */
object PokemonSocialAI {

    // Relationship types between Pokemon
    enum class RelationshipType {
        /**
         * updateRelationship assigns this only when affinity is at least 90 and sharedBattles is
         * at least 20; any other combination falls to a later rule.
         */
        BEST_FRIENDS,    // Always positive interactions
        FRIENDS,         // Generally positive
        RIVALS,          // Competitive but respectful
        NEUTRAL,         // No strong connection
        TENSION,         // Some negative interactions
        MENTOR_STUDENT,  // One teaches the other
        SIBLINGS         // Close but may bicker
    }

    // Opinion data class
    data class Opinion(
        var respect: Int = 50,      // 0-100
        var liking: Int = 50,       // 0-100
        var trust: Int = 50,        // 0-100
        var admiration: Int = 50,   // 0-100
        var thoughts: MutableList<String> = mutableListOf()
    )

    // Relationship data
    data class RelationshipData(
        var affinity: Int = 50,              // 0-100
        var interactionCount: Int = 0,
        var lastInteraction: Long = 0,
        var relationshipType: RelationshipType = RelationshipType.NEUTRAL,
        var sharedBattles: Int = 0,
        var savedEachOther: Int = 0
    )

    // Storage for relationships
    private val relationships = ConcurrentHashMap<String, RelationshipData>()

    // Opinions held by each Pokemon
    private val opinions = ConcurrentHashMap<String, MutableMap<String, Opinion>>()

    // Memory system - important shared events
    private val sharedMemories = ConcurrentHashMap<String, MutableList<SharedMemory>>()

    /**
     * The timestamp defaults to the epoch milliseconds at construction, so each memory records
     * when it was created unless a time is passed in.
     */
    data class SharedMemory(
        val event: String,
        val emotion: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Generate Pokemon-to-Pokemon conversation
     * Called when Pokemon are idle or interacting
     */
    fun generatePokemonToPokemonDialogue(
        pokemon1Id: String,
        pokemon1Name: String,
        pokemon1Nature: String,
        pokemon1Types: List<String>,
        pokemon1Level: Int,
        pokemon2Id: String,
        pokemon2Name: String,
        pokemon2Nature: String,
        pokemon2Types: List<String>,
        pokemon2Level: Int,
        context: String = "idle" // idle, battle_start, victory
    ): Pair<String, String>? {  // (Pokemon1 says, Pokemon2 responds)

        // Random chance to talk (35%)
        if (Random.nextFloat() > 0.35) return null

        /**
         * A pair seen for the first time gets a default record: affinity 50, no counters and
         * NEUTRAL.
         */
        val relationship = getOrCreateRelationship(pokemon1Id, pokemon2Id)
        /**
         * updateRelationship fetches the same stored RelationshipData and mutates it, so the when
         * below reads the type recomputed after this conversation. For example, affinity 69
         * becomes 70 here, and this same call already speaks as FRIENDS.
         */
        updateRelationship(pokemon1Id, pokemon2Id, "conversation")

        // Generate conversation based on relationship type and context
        return when (relationship.relationshipType) {
            // Every type except NEUTRAL has its own arm, so the trailing else serves only NEUTRAL.
            // TENSION is the one generator that receives no context.
            RelationshipType.BEST_FRIENDS -> generateBestFriendsDialogue(
                pokemon1Name, pokemon1Nature, pokemon2Name, pokemon2Nature, context
            )
            RelationshipType.RIVALS -> generateRivalsDialogue(
                pokemon1Name, pokemon1Nature, pokemon2Name, pokemon2Nature, context
            )
            RelationshipType.FRIENDS -> generateFriendsDialogue(
                pokemon1Name, pokemon1Nature, pokemon2Name, pokemon2Nature, context
            )
            RelationshipType.MENTOR_STUDENT -> generateMentorDialogue(
                pokemon1Name, pokemon1Nature, pokemon1Level,
                pokemon2Name, pokemon2Nature, pokemon2Level, context
            )
            RelationshipType.SIBLINGS -> generateSiblingsDialogue(
                pokemon1Name, pokemon1Nature, pokemon2Name, pokemon2Nature, context
            )
            RelationshipType.TENSION -> generateTensionDialogue(
                pokemon1Name, pokemon1Nature, pokemon2Name, pokemon2Nature
            )
            else -> generateNeutralDialogue(
                pokemon1Name, pokemon1Nature, pokemon2Name, pokemon2Nature, context
            )
        }
    }

    /**
     * The context is compared as an exact string. Anything other than "battle_start" or "victory",
     * including the default "idle", gets one of the five random pairs.
     */
    private fun generateBestFriendsDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String,
        context: String
    ): Pair<String, String> {
        return when (context) {
            "battle_start" -> {
                // Natures are lowercased before matching, so "Brave" and "BRAVE" select the same
                // line. A nature not listed gets the generic last arm.
                val speak1 = when (nature1.lowercase()) {
                    "brave" -> "$name2, coprimi le spalle."
                    "jolly" -> "$name2! Ce la facciamo! INSIEME!"
                    "calm" -> "$name2, sincronizziamoci come sempre."
                    else -> "$name2! Pronti!"
                }
                val speak2 = when (nature2.lowercase()) {
                    "brave" -> "Come sempre. Non ti deludero'."
                    "jolly" -> "SEMPRE! Siamo imbattibili insieme!"
                    "calm" -> "Perfetto. Conosco ogni tua mossa."
                    else -> "Ci sono! Andiamo!"
                }
                speak1 to speak2
            }
            "victory" -> {
                val speak1 = when (nature1.lowercase()) {
                    "jolly" -> "EVVIVA $name2! L'abbiamo fatto!"
                    "brave" -> "Ottimo lavoro, $name2. Come sempre."
                    else -> "Ce l'abbiamo fatta, $name2!"
                }
                val speak2 = when (nature2.lowercase()) {
                    "jolly" -> "YEEES! High five! ...se avessi le mani!"
                    "brave" -> "La vittoria era nostra fin dall'inizio."
                    else -> "Insieme siamo forti!"
                }
                speak1 to speak2
            }
            else -> {
                // Random friendly dialogue
                listOf(
                    "Ehi $name2, a cosa stai pensando?" to "A quanto siamo un bel team!",
                    "$name2, ti ricordi quella battaglia epica?" to "Come potrei dimenticarla! Eravamo incredibili!",
                    "Sai $name2, sono felice di averti come amico." to "Anche io, $name1. Sempre.",
                    "$name2! Giochiamo!" to "Certo! Come ai vecchi tempi!",
                    "Mi fido di te piu' di chiunque altro, $name2." to "Il sentimento e' reciproco, $name1."
                ).random()
            }
        }
    }

    /**
     * Natures and context are accepted but not read here; the result is a uniform random pick from
     * five fixed pairs.
     */
    private fun generateFriendsDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String,
        context: String
    ): Pair<String, String> {
        return listOf(
            "Ehi $name2, come va?" to "Bene! Tu?",
            "$name2, hai visto il trainer?" to "Si', sembrava di buon umore!",
            "Oggi e' una bella giornata, $name2!" to "Vero! Perfetta per esplorare!",
            "$name2, vuoi allenarti insieme?" to "Perche' no? Sara' divertente!",
            "Mi piace averti nel team, $name2." to "Anche a me piace stare qui!"
        ).random()
    }

    private fun generateRivalsDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String,
        context: String
    ): Pair<String, String> {
        return when (context) {
            "battle_start" -> {
                // "brave" and "adamant" share one arm, so either nature yields the damage
                // challenge.
                val speak1 = when (nature1.lowercase()) {
                    "brave", "adamant" -> "$name2! Vediamo chi fa piu' danni!"
                    "sassy" -> "Cerca di non restare indietro, $name2!"
                    else -> "Questa volta vincero' io, $name2!"
                }
                val speak2 = when (nature2.lowercase()) {
                    "brave", "adamant" -> "Sfida accettata! Non perdo mai!"
                    "sassy" -> "Parli tanto, vediamo i fatti!"
                    else -> "Vedremo! Non sottovalutarmi!"
                }
                speak1 to speak2
            }
            "victory" -> {
                // In victory both lines are fixed, whatever either nature is.
                val speak1 = "Ho fatto piu' danni di te, $name2!"
                val speak2 = "Sogna pure! Ero io in testa!"
                speak1 to speak2
            }
            else -> {
                listOf(
                    "$name2, questa volta ti battero'!" to "Ahaha! Ci hai gia' provato!",
                    "Ammettilo, sono piu' forte di te." to "Mai! La prossima volta vedrai!",
                    "Il trainer mi preferisce, $name2." to "Continua a sognare!",
                    "Un giorno ti superero', $name2!" to "Mi piace il tuo spirito! Ma non oggi!",
                    "*sguardo competitivo verso $name2*" to "*risponde con altrettanta determinazione*"
                ).random()
            }
        }
    }

    /**
     * The mentor role is decided by level alone, not by which argument comes first.
     */
    private fun generateMentorDialogue(
        name1: String, nature1: String, level1: Int,
        name2: String, nature2: String, level2: Int,
        context: String
    ): Pair<String, String> {
        // Determine who is mentor
        val (mentor, mentorNature, student, studentNature) = if (level1 > level2) {
            // Destructuring a four-element List<String> uses component1 through component4. Equal
            // levels take the else branch, so with 30 and 30 the second Pokemon becomes the
            // mentor.
            listOf(name1, nature1, name2, nature2)
        } else {
            listOf(name2, nature2, name1, nature1)
        }

        return when (context) {
            "battle_start" -> {
                "$student, osserva e impara." to "Si', $mentor! Faro' del mio meglio!"
            }
            "victory" -> {
                "Hai visto, $student? Questo e' il potere dell'esperienza." to "Incredibile, $mentor! Un giorno saro' come te!"
            }
            else -> {
                // Some of these lines name neither Pokemon, so the pick can come back without any
                // names in it.
                listOf(
                    "$student, lascia che ti insegni una cosa..." to "Sono tutto orecchie, $mentor!",
                    "Quando avevo il tuo livello, facevo gli stessi errori." to "Davvero? Rassicurante, $mentor!",
                    "Non avere fretta di crescere, $student." to "Lo so, ma voglio diventare forte come te!",
                    "La vera forza viene dalla pazienza." to "Capisco... ci provero', $mentor."
                ).random()
            }
        }
    }

    /**
     * Seven fixed pairs, chosen uniformly, with nature and context ignored.
     */
    private fun generateSiblingsDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String,
        context: String
    ): Pair<String, String> {
        return listOf(
            "$name2! Smettila di copiarmi!" to "Non ti sto copiando! Tu copi ME!",
            "Mamma mi ha sempre preferito..." to "Cosa?! Non e' vero!",
            "$name2, il trainer ha detto che sono il preferito!" to "BUGIARDO!",
            "Ehi $name2, scusa per prima..." to "...okay, scusa anche tu. Tregua?",
            "Nonostante tutto, sei il mio migliore amico, $name2." to "...anche tu, stupido. Anche tu.",
            "$name2! Hai mangiato la MIA parte?!" to "Era li' da ore! Pensavo fosse libera!",
            "Proteggero' sempre mio fratello/sorella $name2." to "Anche io ti proteggero', sempre."
        ).random()
    }

    /**
     * No context parameter exists, so the reply is the same whether in battle or idle.
     */
    private fun generateTensionDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String
    ): Pair<String, String> {
        return listOf(
            "*ignora $name2*" to "*fa lo stesso con $name1*",
            "Hmph." to "...",
            "*sguardo freddo verso $name2*" to "*volta le spalle*",
            "Non ho niente da dirti, $name2." to "Il sentimento e' reciproco.",
            "*silenzio gelido*" to "*silenzio altrettanto gelido*"
        ).random()
    }

    private fun generateNeutralDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String,
        context: String
    ): Pair<String, String> {
        // Pairs are picked uniformly at random; nature and context play no part.
        return listOf(
            "*annuisce a $name2*" to "*ricambia il cenno*",
            "Bel tempo oggi." to "Gia'.",
            "Come va, $name2?" to "Tutto okay. Tu?",
            "*guarda $name2*" to "*guarda altrove*",
            "Sembra che avremo una missione." to "Pare di si'."
        ).random()
    }

    /**
     * Get or create relationship data
     */
    fun getOrCreateRelationship(id1: String, id2: String): RelationshipData {
        // Because the key is normalised, (a, b) and (b, a) return the same stored record.
        val key = getRelationshipKey(id1, id2)
        return relationships.getOrPut(key) { RelationshipData() }
    }

    private fun getRelationshipKey(id1: String, id2: String): String {
        // Uses lexicographic String comparison, so ids "b" and "a" in either order both give
        // "a_b". Two equal ids give "a_a".
        return if (id1 < id2) "${id1}_$id2" else "${id2}_$id1"
    }

    /**
     * Update relationship based on interaction
     */
    fun updateRelationship(id1: String, id2: String, eventType: String) {
        val key = getRelationshipKey(id1, id2)
        // Creates the default record if none exists, so the first event for a pair starts from
        // affinity 50.
        val rel = relationships.getOrPut(key) { RelationshipData() }

        // An eventType not listed here changes no counter or affinity, but the timestamp and type
        // recalculation below still run.
        when (eventType) {
            "battle_together" -> {
                // Affinity is clamped at 100; from 99, one shared battle leaves it at 100.
                rel.sharedBattles++
                rel.affinity = minOf(100, rel.affinity + 2)
            }
            "saved_by" -> {
                // Being saved is the largest single boost: 50 becomes 60 in one event.
                rel.savedEachOther++
                rel.affinity = minOf(100, rel.affinity + 10)
            }
            "conflict" -> {
                // Clamped at 0, so a conflict at affinity 3 leaves 0, not -2.
                rel.affinity = maxOf(0, rel.affinity - 5)
            }
            "conversation" -> {
                rel.interactionCount++
                rel.affinity = minOf(100, rel.affinity + 1)
            }
        }

        // Epoch milliseconds from the system clock, overwritten on every update regardless of
        // event type.
        rel.lastInteraction = System.currentTimeMillis()

        // Update relationship type based on affinity and events
        rel.relationshipType = when {
            // The first matching rule wins, so order matters. Affinity 95 with only 5 shared
            // battles lands on FRIENDS.
            rel.affinity >= 90 && rel.sharedBattles >= 20 -> RelationshipType.BEST_FRIENDS
            rel.affinity >= 70 -> RelationshipType.FRIENDS
            rel.affinity <= 20 -> RelationshipType.TENSION
            // Since affinity of 70 or more was already taken by FRIENDS, RIVALS effectively needs
            // affinity 40 to 69. Starting from 50, ten "battle_together" events give affinity 70
            // with 10 battles, which becomes FRIENDS rather than RIVALS.
            rel.sharedBattles >= 10 && rel.affinity in 40..70 -> RelationshipType.RIVALS
            else -> RelationshipType.NEUTRAL
        }
    }

    /**
     * Get AI commentary on what trainer said
     */
    fun commentOnTrainerMessage(
        pokemonName: String,
        nature: String,
        partnerName: String,
        partnerNature: String,
        trainerMessage: String
    ): Pair<String, String>? {
        // 25% chance to comment on trainer message
        if (Random.nextFloat() > 0.25) return null

        // Lowercasing plus substring contains makes matching case-insensitive and partial, so
        // "Combattimento" matches "combatti".
        val messageLower = trainerMessage.lowercase()

        // Branches are checked in order, so a message containing both "battaglia" and "cibo" gets
        // the battle reply. A message with no keyword returns null even after the chance roll has
        // passed.
        return when {
            messageLower.contains("battaglia") || messageLower.contains("combatti") -> {
                // Only the first speaker's line depends on nature here; partnerNature separately
                // chooses the reply below.
                val mySay = when (nature.lowercase()) {
                    "brave" -> "*a $partnerName* Hai sentito? E' ora di combattere!"
                    "timid" -> "*a $partnerName* B-battaglia? Oh no..."
                    "jolly" -> "*a $partnerName* EVVIVA! Azione!"
                    else -> "*guarda $partnerName* Pronti?"
                }
                val otherSay = when (partnerNature.lowercase()) {
                    "brave" -> "Sempre pronto!"
                    "timid" -> "S-si', credo..."
                    "jolly" -> "SI'! ANDIAMOOOO!"
                    else -> "Andiamo."
                }
                mySay to otherSay
            }
            // The rest reply ignores both natures and is always the same pair.
            messageLower.contains("riposo") || messageLower.contains("dormi") -> {
                "*a $partnerName* Finalmente, riposo..." to "Era ora... sono stanco..."
            }
            messageLower.contains("cibo") || messageLower.contains("mangia") -> {
                val mySay = when (nature.lowercase()) {
                    "jolly" -> "*a $partnerName* CIBO! HAI SENTITO?!"
                    else -> "*a $partnerName* Hai fame anche tu?"
                }
                val otherSay = when (partnerNature.lowercase()) {
                    "jolly" -> "SIII! Sono affamato!"
                    else -> "Un po', in effetti."
                }
                mySay to otherSay
            }
            // "grande" is matched as a substring too, so any word containing it counts as praise.
            messageLower.contains("bravo") || messageLower.contains("grande") -> {
                "*a $partnerName* Hai sentito? Il trainer e' contento!" to "Si'! Abbiamo fatto bene!"
            }
            else -> null
        }
    }

    /**
     * React to partner being hurt
     */
    fun reactToPartnerHurt(
        reactingPokemonName: String,
        reactingNature: String,
        hurtPokemonName: String,
        relationshipType: RelationshipType
    ): String? {
        // nextFloat is in [0, 1), so a reaction is attempted about 60% of the time.
        if (Random.nextFloat() > 0.6) return null

        // Only BEST_FRIENDS, FRIENDS and RIVALS produce a line; every other type returns null even
        // when the roll passes.
        return when (relationshipType) {
            RelationshipType.BEST_FRIENDS -> when (reactingNature.lowercase()) {
                "brave" -> "$hurtPokemonName! No! Pagheranno per questo!"
                "gentle" -> "$hurtPokemonName! Stai bene?! Resisti!"
                "jolly" -> "$hurtPokemonName! NO! Non ti arrendere!"
                else -> "$hurtPokemonName!"
            }
            RelationshipType.FRIENDS -> when (reactingNature.lowercase()) {
                "brave" -> "Tieni duro, $hurtPokemonName!"
                "gentle" -> "Oh no, $hurtPokemonName..."
                else -> "$hurtPokemonName, resisti!"
            }
            RelationshipType.RIVALS -> when (reactingNature.lowercase()) {
                "brave" -> "Alzati, $hurtPokemonName! Non puoi perdere cosi'!"
                "sassy" -> "Ehi, non puoi arrenderti prima di me!"
                else -> "Forza $hurtPokemonName!"
            }
            else -> null
        }
    }

    /**
     * Clear data for a Pokemon
     */
    fun reset(pokemonId: String) {
        // Opinions are removed by exact id, which drops only the opinions this Pokemon holds.
        opinions.remove(pokemonId)
        // Relationship keys are matched by substring containment rather than exact id, so every
        // key whose text includes pokemonId is removed.
        relationships.keys.removeIf { it.contains(pokemonId) }

        // Shared memories are purged with the same substring rule on their keys.
        sharedMemories.keys.removeIf { it.contains(pokemonId) }
    }
}
