/*
 * Picks which of a trainer's Pokémon answer a player message and how the others react, then
 * produces short reaction lines from the Italian and English phrase lists passed to Lang.tList.
 * decideResponders runs a fixed cascade: message addressed to all, a named Pokémon, a discussion
 * phrase, otherwise one best responder. It scores candidates from friendship, nature, level and
 * HP, and uses Random to roll optional reactions. The returned ChatDecision pairs responders with
 * PokemonInteraction entries; each entry can be turned into text with generateInteractionResponse.
 * Per-trainer state sits in concurrent maps: recordSpeaker stores the last speaker, which
 * selectBestResponder then skips, and the cleanup methods drop entries by age.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.PokemonContext
import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema di conversazione avanzato multi-Pokémon
 * Permette ai Pokémon di:
 * - Parlare quando vengono chiamati in causa
 * - Rispondere indirettamente ad altri Pokémon
 * - Avviare discussioni tra Pokémon
 */
object MultiPokemonChatSystem {
    
    // Memoria degli ultimi speaker per trainer
    private val recentSpeakers = ConcurrentHashMap<String, MutableList<SpeakerEntry>>()
    /**
     * Conversations keyed by string; cleanup removes any whose startTime is more than ten minutes
     * old.
     */
    private val pokemonConversations = ConcurrentHashMap<String, PokemonConversation>()
    
    /**
     * One spoken turn for a trainer; the timestamp defaults to creation time and is the only field
     * the age-based pruning looks at.
     */
    data class SpeakerEntry(
        val pokemonId: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * startTime defaults to construction time and is what cleanup compares against the ten-minute
     * limit, so a long conversation is dropped by start age, not by its latest message.
     */
    data class PokemonConversation(
        val participants: List<String>,
        val topic: String,
        val messages: MutableList<ConversationMessage> = mutableListOf(),
        val startTime: Long = System.currentTimeMillis()
    )
    
    /**
     * A single line inside a PokemonConversation; the speaker's id and display name are kept side
     * by side.
     */
    data class ConversationMessage(
        val speakerId: String,
        val speakerName: String,
        val message: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * Risultato della decisione di conversazione
     */
    data class ChatDecision(
        val respondingPokemon: List<PokemonContext>,
        val pokemonInteractions: List<PokemonInteraction>,
        val conversationType: ConversationType
    )
    
    /**
     * speaker is the Pokémon that reacts and target is the one it reacts to; interactionType is
     * one of the strings generateInteractionResponse dispatches on, and any other value falls back
     * to agreement.
     */
    data class PokemonInteraction(
        val speaker: PokemonContext,
        val target: PokemonContext,
        val interactionType: String // "agree", "disagree", "joke", "question", "add"
    )
    
    /**
     * SINGLE_RESPONSE and CHAIN_REACTION are chosen from the same paths, depending only on whether
     * the reaction list came back empty.
     */
    enum class ConversationType {
        SINGLE_RESPONSE,      // Solo un Pokémon risponde
        MULTI_RESPONSE,       // Più Pokémon rispondono al messaggio
        POKEMON_DISCUSSION,   // Discussione tra Pokémon
        CHAIN_REACTION        // Reazione a catena
    }
    
    /**
     * Decide quali Pokémon dovrebbero rispondere e come
     */
    fun decideResponders(
        pokemons: List<PokemonContext>,
        playerMessage: String,
        trainerId: String
    ): ChatDecision {
        // With no Pokémon there is nothing to score, and later steps call first() and maxByOrNull
        // on the list, so this early exit keeps them working on a non-empty list.
        if (pokemons.isEmpty()) {
            return ChatDecision(emptyList(), emptyList(), ConversationType.SINGLE_RESPONSE)
        }
        
        // The message is lowercased once here; every marker list and name check below compares
        // against this lowercase copy, so markers must themselves be lowercase.
        val messageLower = playerMessage.lowercase()
        
        // Pulisci vecchie entry
        cleanupOldEntries(trainerId)
        
        // 1. Check se il messaggio è rivolto a tutti
        if (isAddressedToAll(messageLower)) {
            // This check runs before the discussion check, and some phrases appear in both marker
            // lists (for example "what do you think" or "che ne dite"), so such messages always
            // take the multi-response path.
            return decideMultiResponse(pokemons, messageLower, trainerId)
        }
        
        // 2. Check se un Pokémon specifico viene nominato
        val namedPokemon = findAddressedPokemon(pokemons, messageLower)
        // A named Pokémon answers alone, and the others may still react through decideReactions;
        // unlike the default path, no 25% roll gates those reactions here.
        if (namedPokemon != null) {
            val reaction = decideReactions(pokemons, namedPokemon, messageLower)
            return ChatDecision(
                respondingPokemon = listOf(namedPokemon),
                pokemonInteractions = reaction,
                conversationType = if (reaction.isNotEmpty()) ConversationType.CHAIN_REACTION else ConversationType.SINGLE_RESPONSE
            )
        }
        
        // 3. Decidi se avviare una discussione tra Pokémon
        if (isDiscussionTopic(messageLower)) {
            // Reached only when no marker for everyone and no name matched, so a discussion phrase
            // counts only when it has neither.
            return decideDiscussion(pokemons, messageLower, trainerId)
        }
        
        // 4. Altrimenti, un Pokémon risponde (selezione intelligente)
        val responder = selectBestResponder(pokemons, messageLower, trainerId)
        
        // 5. Potrebbero esserci reazioni dagli altri (25% possibilità)
        val reactions = if (Random.nextFloat() < 0.25f) {
            // Reactions are rolled only on this 25% branch, and each reactor then rolls again in
            // decideReactions, so chained replies on the default path stay uncommon.
            decideReactions(pokemons, responder, messageLower)
        } else {
            emptyList()
        }
        
        // The responder list always holds exactly one Pokémon here; whether the type is
        // CHAIN_REACTION depends only on whether any reaction roll succeeded.
        return ChatDecision(
            respondingPokemon = listOf(responder),
            pokemonInteractions = reactions,
            conversationType = if (reactions.isNotEmpty()) ConversationType.CHAIN_REACTION else ConversationType.SINGLE_RESPONSE
        )
    }
    
    // === Helper Methods ===
    
    private fun isAddressedToAll(message: String): Boolean {
        // Markers are matched as plain substrings, so short entries such as "voi", "team" or "do
        // you" also hit inside longer words or phrases, for example "secondo voi" or "do you
        // agree".
        val allMarkers = Lang.tList(
            listOf("ragazzi", "tutti", "team", "squadra", "voi", "come state", "che ne dite", 
                   "cosa pensate", "qualcuno", "chi di voi", "avete"),
            listOf("guys", "everyone", "team", "all of you", "you all", "how are you", "what do you think",
                   "what do you say", "anyone", "which of you", "do you"))
        // Returns true on the first marker found anywhere in the message; word boundaries are not
        // checked.
        return allMarkers.any { message.contains(it) }
    }
    
    /**
     * The display name is the nickname when set, otherwise the species, lowercased to match the
     * already-lowercased message.
     */
    private fun findAddressedPokemon(pokemons: List<PokemonContext>, message: String): PokemonContext? {
        // firstOrNull scans in list order, so if two names occur in the message the earlier
        // Pokémon in the party list wins; a name that is a substring of another word also counts,
        // e.g. "eevee" inside "eevees".
        return pokemons.firstOrNull { pokemon ->
            val name = (pokemon.nickname ?: pokemon.species).lowercase()
            // Each of the later greeting forms contains the name, so any of them being true means
            // this first contains check is already true.
            message.contains(name) || 
            message.startsWith(name) ||
            message.contains("ehi $name") ||
            message.contains("tu $name") ||
            message.contains("hey $name") ||
            message.contains("you $name")
        }
    }
    
    private fun isDiscussionTopic(message: String): Boolean {
        // Like the all-markers, these are substring matches on the lowercased message.
        val discussionMarkers = Lang.tList(
            listOf("cosa ne pensate", "che ne dite", "secondo voi", "chi pensa", 
                   "siete d'accordo", "che idea avete", "parliamo di", "discutiamo"),
            listOf("what do you think", "what do you say", "in your opinion", "who thinks",
                   "do you agree", "any ideas", "let's talk about", "let's discuss"))
        // Any single match makes the message a discussion topic.
        return discussionMarkers.any { message.contains(it) }
    }
    
    /**
     * Up to three Pokémon answer; trainerId is accepted but the ranking uses only the message and
     * each Pokémon's stats.
     */
    private fun decideMultiResponse(
        pokemons: List<PokemonContext>,
        message: String,
        trainerId: String
    ): ChatDecision {
        // Fino a 3 Pokémon rispondono, in base alla priorità
        val respondCount = minOf(3, pokemons.size)
        // sortedByDescending is stable, so Pokémon with equal priority keep their party order;
        // with five Pokémon only the three highest scores answer.
        val responders = pokemons
            .sortedByDescending { calculateResponsePriority(it, message) }
            .take(respondCount)
        
        // I Pokémon interagiscono tra loro
        val interactions = if (responders.size >= 2) {
            // The top-ranked responder becomes the target every other responder reacts to.
            createInterResponderInteractions(responders, message)
        } else emptyList()
        
        return ChatDecision(
            respondingPokemon = responders,
            pokemonInteractions = interactions,
            conversationType = ConversationType.MULTI_RESPONSE
        )
    }
    
    /**
     * Chooses up to three discussants by discussion interest rather than response priority, so
     * level matters here but not HP or message keywords.
     */
    private fun decideDiscussion(
        pokemons: List<PokemonContext>,
        message: String,
        trainerId: String
    ): ChatDecision {
        // With one Pokémon a discussion cannot form, so it simply answers alone; the list returned
        // is the input list itself.
        if (pokemons.size < 2) {
            return ChatDecision(
                pokemons,
                emptyList(),
                ConversationType.SINGLE_RESPONSE
            )
        }
        
        // Seleziona Pokémon interessati alla discussione
        val discussants = pokemons
            .sortedByDescending { calculateDiscussionInterest(it, message) }
            .take(minOf(3, pokemons.size))
        
        // Crea catena di interazioni
        val interactions = createDiscussionInteractions(discussants, message)
        
        // The first discussant, the one with the highest interest, is the target of every
        // interaction built for the discussion.
        return ChatDecision(
            respondingPokemon = discussants,
            pokemonInteractions = interactions,
            conversationType = ConversationType.POKEMON_DISCUSSION
        )
    }
    
    /**
     * Rolls an independent chance for every Pokémon except the main speaker, matching by uuid, and
     * keeps at most two successes.
     */
    private fun decideReactions(
        allPokemon: List<PokemonContext>,
        mainSpeaker: PokemonContext,
        message: String
    ): List<PokemonInteraction> {
        // Filtering by uuid rather than by object means a copy of the speaker's context is still
        // excluded.
        val others = allPokemon.filter { it.uuid != mainSpeaker.uuid }
        if (others.isEmpty()) return emptyList()
        
        val reactions = mutableListOf<PokemonInteraction>()
        
        for (other in others) {
            // Probabilità di reazione basata su affinità e personalità
            val reactionChance = calculateReactionChance(other, mainSpeaker, message)
            
            // Each Pokémon's chance is capped at 0.4 by calculateReactionChance, so with three
            // others the expected number of successes is at most 1.2 before the cap of two.
            if (Random.nextFloat() < reactionChance) {
                val interactionType = determineInteractionType(other, mainSpeaker, message)
                reactions.add(PokemonInteraction(other, mainSpeaker, interactionType))
            }
        }
        
        // take(2) keeps the first two successes in party order, so later party members react only
        // when earlier ones failed their roll.
        return reactions.take(2) // Max 2 reazioni
    }
    
    /**
     * Chooses one responder by highest response priority while avoiding the Pokémon stored by
     * recordSpeaker for this trainer, so consecutive single answers rotate when possible.
     */
    private fun selectBestResponder(
        pokemons: List<PokemonContext>,
        message: String,
        trainerId: String
    ): PokemonContext {
        // Ultimo speaker per evitare ripetizioni
        val lastSpeakerId = lastSpeaker[trainerId]
        
        // Filtra l'ultimo speaker se ci sono altri
        val candidates = if (lastSpeakerId != null && pokemons.size > 1) {
            // If every Pokémon shares the last speaker's uuid, the filter leaves nothing and
            // ifEmpty restores the full list; candidates is therefore never empty, and maxByOrNull
            // keeps the first Pokémon on ties.
            pokemons.filter { it.uuid != lastSpeakerId }.ifEmpty { pokemons }
        } else pokemons
        
        // Seleziona basato su priorità
        return candidates.maxByOrNull { calculateResponsePriority(it, message) } ?: pokemons.first()
    }
    
    /**
     * Sums friendship (up to 30), a nature bonus (5 to 20), keyword bonuses and an HP penalty.
     * Example: friendship 128, timid, message "i'm scared", HP 20/100 gives 15.06 + 5 + 10 - 10 =
     * 20.06.
     */
    internal fun calculateResponsePriority(pokemon: PokemonContext, message: String): Float {
        var priority = 0f
        
        // Amicizia (alta = più propensione a parlare)
        priority += (pokemon.friendship / 255f) * 30f
        
        // Natura (alcune nature sono più loquaci)
        priority += when (pokemon.nature.lowercase()) {
            "jolly", "naive", "hasty" -> 20f   // Molto esuberanti
            "bold" -> 15f    // Vocali
            "gentle", "calm" -> 10f   // Moderate
            "quiet", "timid", "bashful" -> 5f    // Timide
            "brave", "adamant" -> 15f // Coraggiosi
            "careful" -> 10f          // Riflessive
            else -> 10f
        }
        
        // Lowercasing again keeps the method correct when called with raw text, since it is
        // internal and may be used outside decideResponders.
        val lower = message.lowercase()
        
        // Nature adatte al tema del messaggio
        if (lower.contains("battaglia") || lower.contains("combatti") ||
            lower.contains("battle") || lower.contains("fight")) {
            // Battle keywords add 15 on top of the nature bonus, so a brave Pokémon with
            // friendship 255 reaches 30 + 15 + 15 = 60 on a battle message.
            if (pokemon.nature.lowercase() in listOf("brave", "adamant", "bold")) {
                priority += 15f
            }
        }
        
        // "spavent" and "scar" are stems, so they match inflected forms such as "spaventato" or
        // "scared".
        if (lower.contains("paura") || lower.contains("spavent") ||
            lower.contains("fear") || lower.contains("scar")) {
            if (pokemon.nature.lowercase() in listOf("timid", "bashful")) {
                priority += 10f
            }
        }
        
        // HP bassi = meno prioritario (è stanco)
        val hpRatio = pokemon.currentHp.toFloat() / pokemon.maxHp
        // Below 30% HP the Pokémon loses 10 points. If maxHp is 0 the float division gives
        // infinity or NaN, neither compares below 0.3, and no penalty is applied.
        if (hpRatio < 0.3f) {
            priority -= 10f
        }
        
        return priority
    }
    
    /**
     * Interest is friendship scaled to at most 20, plus a nature bonus of 5 to 15, plus level /
     * 10. Example: friendship 255, calm, level 50 gives 20 + 15 + 5 = 40.
     */
    internal fun calculateDiscussionInterest(pokemon: PokemonContext, message: String): Float {
        // I Pokémon socievoli sono più interessati alla discussione
        var interest = (pokemon.friendship / 255f) * 20f
        
        // Alcune nature sono più loquaci
        interest += when (pokemon.nature.lowercase()) {
            "jolly" -> 10f  // Socievoli
            "naive" -> 10f  // Curiosi
            "bold" -> 12f
            "brave" -> 12f
            "calm" -> 15f   // Riflessivi, ottimi per discussioni
            "careful" -> 15f
            "gentle" -> 15f
            "quiet" -> 5f   // Meno interessati
            "timid" -> 5f
            else -> 8f
        }
        
        // Livello alto = più esperienza da condividere
        interest += pokemon.level / 10f
        
        return interest
    }
    
    /**
     * Starts at 0.15, adds a nature bonus, up to 0.1 for friendship and 0.1 when the two share any
     * type, then caps the total. The message parameter does not affect the result.
     */
    private fun calculateReactionChance(
        reactor: PokemonContext,
        speaker: PokemonContext,
        message: String
    ): Float {
        // The lowest possible total is 0.15 + 0.05 for a quiet or timid reactor with zero
        // friendship and no shared type, which is 0.20.
        var chance = 0.15f // Base 15%
        
        // Socievoli reagiscono di più
        chance += when (reactor.nature.lowercase()) {
            "jolly" -> 0.15f
            "naive" -> 0.15f
            "sassy" -> 0.12f
            "bold" -> 0.12f
            "quiet" -> 0.05f
            "timid" -> 0.05f
            else -> 0.08f
        }
        
        // Amicizia alta aumenta probabilità
        chance += (reactor.friendship / 255f) * 0.1f
        
        // Tipo in comune con lo speaker = più consapevoli
        if (reactor.types.any { speaker.types.contains(it) }) {
            chance += 0.1f
        }
        
        // Example: jolly with friendship 255 and a shared type sums to 0.15 + 0.15 + 0.1 + 0.1 =
        // 0.5, which the cap lowers to 0.4.
        return minOf(0.4f, chance) // Max 40%
    }
    
    /**
     * Maps the reactor's nature to a small list of allowed interaction types and picks one
     * uniformly at random; only sassy and bold reactors can get "disagree" here.
     */
    private fun determineInteractionType(
        reactor: PokemonContext,
        speaker: PokemonContext,
        message: String
    ): String {
        val nature = reactor.nature.lowercase()
        
        // Branches are tested in order, but the nature groups do not overlap, so each nature
        // reaches exactly one branch; unlisted natures get agree, add or question.
        return when {
            nature in listOf("jolly", "naive") -> {
                listOf("joke", "add", "agree").random()
            }
            nature in listOf("sassy", "bold") -> {
                listOf("disagree", "add", "joke").random()
            }
            nature in listOf("calm", "careful") -> {
                listOf("agree", "add").random()
            }
            nature in listOf("timid", "bashful") -> {
                listOf("agree", "question").random()
            }
            else -> listOf("agree", "add", "question").random()
        }
    }
    
    /**
     * Makes every responder after the first react to the first, so with three responders there are
     * two interactions, both aimed at the top-priority one.
     */
    private fun createInterResponderInteractions(
        responders: List<PokemonContext>,
        message: String
    ): List<PokemonInteraction> {
        if (responders.size < 2) return emptyList()
        
        val interactions = mutableListOf<PokemonInteraction>()
        
        // Il primo risponde, gli altri reagiscono
        for (i in 1 until responders.size) {
            // The interaction type depends on the reacting Pokémon's nature, not on the target's.
            val interaction = determineInteractionType(responders[i], responders[0], message)
            interactions.add(PokemonInteraction(responders[i], responders[0], interaction))
        }
        
        return interactions
    }
    
    /**
     * Builds a chain in which every discussant after the first addresses the first; the types are
     * random and ignore nature.
     */
    private fun createDiscussionInteractions(
        discussants: List<PokemonContext>,
        message: String
    ): List<PokemonInteraction> {
        if (discussants.size < 2) return emptyList()
        
        val interactions = mutableListOf<PokemonInteraction>()
        
        // Crea una catena di interazioni
        for (i in 1 until discussants.size) {
            // The second discussant takes a side, agreeing or disagreeing with even odds, while
            // any further ones add a point, ask a question or joke.
            val type = if (i == 1) {
                // Il secondo risponde direttamente al primo
                if (Random.nextBoolean()) "agree" else "disagree"
            } else {
                listOf("add", "question", "joke").random()
            }
            // The target is always discussants[0], so a third discussant responds to the first
            // one, not to the second.
            interactions.add(PokemonInteraction(discussants[i], discussants[0], type))
        }
        
        return interactions
    }
    
    /**
     * Genera una risposta per un Pokémon che interagisce con un altro
     */
    fun generateInteractionResponse(
        interaction: PokemonInteraction,
        mainResponse: String,
        context: ResponseContext
    ): String {
        // The reply is picked by the reactor's lowercase nature, while the target's display name
        // (nickname or species) is inserted into the phrase.
        val reactor = interaction.speaker
        val nature = reactor.nature.lowercase()
        val reactorName = reactor.nickname ?: reactor.species
        val targetName = interaction.target.nickname ?: interaction.target.species
        
        // Strings outside the five known types fall back to an agreement line rather than failing.
        return when (interaction.interactionType) {
            "agree" -> generateAgreement(nature, targetName, mainResponse)
            "disagree" -> generateDisagreement(nature, targetName, mainResponse)
            "add" -> generateAddition(nature, targetName, mainResponse)
            "joke" -> generateJoke(nature, targetName, mainResponse)
            "question" -> generateQuestion(nature, targetName, mainResponse)
            else -> generateAgreement(nature, targetName, mainResponse)
        }
    }
    
    /**
     * Jolly, calm, brave, sassy and timid have their own phrases; every other nature uses the
     * generic set. random() draws one phrase from the list returned by Lang.tList.
     */
    private fun generateAgreement(nature: String, targetName: String, context: String): String {
        return when (nature) {
            "jolly" -> Lang.tList(listOf("Esatto! $targetName ha ragione!", 
                  "Sì sì! Anche io la penso così!", "Concordo al 100%! Bravo $targetName!"),
                  listOf("Exactly! $targetName is right!", 
                  "Yes yes! I think so too!", "I agree 100%! Well said $targetName!")).random()
            "calm" -> Lang.tList(listOf("Devo ammettere che $targetName ha un buon punto.", 
                  "Sono d'accordo con $targetName.", "È vero quello che dice $targetName."),
                  listOf("I must admit $targetName has a good point.", 
                  "I agree with $targetName.", "What $targetName says is true.")).random()
            "brave" -> Lang.tList(listOf("Ben detto, $targetName!", 
                  "$targetName parla con saggezza!", "Concordo! Avanti così!"),
                  listOf("Well said, $targetName!", 
                  "$targetName speaks wisely!", "I agree! Let's keep going!")).random()
            "sassy" -> Lang.tList(listOf("Beh, per una volta $targetName non ha torto.", 
                  "Ok ok, $targetName ha ragione. Questa volta.", "Devo ammettere che $targetName ha colpito nel segno."),
                  listOf("Well, for once $targetName isn't wrong.", 
                  "Ok ok, $targetName is right. This time.", "I must admit $targetName hit the mark.")).random()
            "timid" -> Lang.tList(listOf("S-sì, p-penso anche io come $targetName...", 
                  "H-ha ragione $targetName...", "A-anche io la penso così..."),
                  listOf("Y-yes, I-I think the same as $targetName...", 
                  "$targetName i-is right...", "I-I think so too...")).random()
            else -> Lang.tList(listOf("Sono d'accordo con $targetName!", 
                  "È vero!", "Sì, proprio così!"),
                  listOf("I agree with $targetName!", 
                  "That's true!", "Yes, exactly!")).random()
        }
    }
    
    /**
     * Bold, calm, sassy and timid get their own phrases; other natures use a generic set, some of
     * which omit the target's name.
     */
    private fun generateDisagreement(nature: String, targetName: String, context: String): String {
        return when (nature) {
            "bold" -> Lang.tList(listOf("Non sono d'accordo, $targetName!", 
                  "La vedo in modo diverso.", "Ho una prospettiva differente su questo."),
                  listOf("I disagree, $targetName!", 
                  "I see it differently.", "I have a different perspective on this.")).random()
            "calm" -> Lang.tList(listOf("Rispetto l'opinione di $targetName, ma ho dei dubbi.", 
                  "Hmm, non ne sono convinto.", "Forse c'è un altro punto di vista..."),
                  listOf("I respect $targetName's opinion, but I have doubts.", 
                  "Hmm, I'm not convinced.", "Maybe there's another point of view...")).random()
            "sassy" -> Lang.tList(listOf("Ehm, $targetName, non sono sicuro che sia così...", 
                  "Scusa $targetName, ma la vedo diversamente.", "Mmm, non sono d'accordo con $targetName su questo."),
                  listOf("Uhm, $targetName, I'm not sure about that...", 
                  "Sorry $targetName, but I see it differently.", "Mmm, I disagree with $targetName on this.")).random()
            "timid" -> Lang.tList(listOf("U-um, forse... non è proprio così?", 
                  "N-non so se sono d'accordo...", "S-scusa $targetName, ma..."),
                  listOf("U-um, maybe... that's not quite right?", 
                  "I-I'm not sure I agree...", "S-sorry $targetName, but...")).random()
            else -> Lang.tList(listOf("Non ne sono sicuro...", 
                  "La penso diversamente.", "Hmm, ho qualche dubbio."),
                  listOf("I'm not sure about that...", 
                  "I think differently.", "Hmm, I have some doubts.")).random()
        }
    }
    
    /**
     * None of these phrases mention the target; several end in an ellipsis or colon, so they read
     * as lead-ins to more text.
     */
    private fun generateAddition(nature: String, targetName: String, context: String): String {
        return when (nature) {
            "calm" -> Lang.tList(listOf("Vorrei aggiungere che...", 
                  "C'è anche da considerare che...", "Un altro punto importante è..."),
                  listOf("I'd like to add that...", 
                  "There's also to consider that...", "Another important point is...")).random()
            "brave" -> Lang.tList(listOf("E inoltre...", 
                  "Aggiungo anche questo:", "C'è di più:"),
                  listOf("And furthermore...", 
                  "I'll add this too:", "There's more:")).random()
            "jolly" -> Lang.tList(listOf("E aggiungo anche che...", 
                  "Oh oh! E non dimentichiamo che...", "Sì! E poi anche..."),
                  listOf("And I'd also add that...", 
                  "Oh oh! And let's not forget that...", "Yes! And also...")).random()
            else -> Lang.tList(listOf("E poi...", 
                  "Aggiungo anche...", "Inoltre..."),
                  listOf("And then...", 
                  "I'd also add...", "Furthermore...")).random()
        }
    }
    
    /**
     * Jolly, sassy and naive get their own lines; the generic set includes bracketed actions such
     * as "*smiles*".
     */
    private fun generateJoke(nature: String, targetName: String, context: String): String {
        return when (nature) {
            "jolly" -> Lang.tList(listOf("Ahahaha! $targetName sempre così serio!", 
                  "Hehe! Sai cosa mi ricorda? Una barzelletta!", "Eheh, classico $targetName!"),
                  listOf("Ahahaha! $targetName always so serious!", 
                  "Hehe! You know what that reminds me of? A joke!", "Eheh, classic $targetName!")).random()
            "sassy" -> Lang.tList(listOf("*ride* Oh $targetName, sei impagabile!", 
                  "Questa la segno nel mio diario!", "Hah! Troppo divertente!"),
                  listOf("*laughs* Oh $targetName, you're priceless!", 
                  "I'm writing this one in my diary!", "Hah! Too funny!")).random()
            "naive" -> Lang.tList(listOf("Hihihi! Che divertente!", 
                  "Ahahaha! Mi fa ridere!", "Ooh questa è bella!"),
                  listOf("Hihihi! How funny!", 
                  "Ahahaha! That makes me laugh!", "Ooh that's a good one!")).random()
            else -> Lang.tList(listOf("Haha!", 
                  "*sorride*", "Eheh, bella questa!"),
                  listOf("Haha!", 
                  "*smiles*", "Eheh, good one!")).random()
        }
    }
    
    /**
     * Only calm and timid phrases always or mostly name the target; jolly and generic questions
     * are name-free.
     */
    private fun generateQuestion(nature: String, targetName: String, context: String): String {
        return when (nature) {
            "calm" -> Lang.tList(listOf("Ma $targetName, cosa intendi esattamente?", 
                  "Potresti spiegare meglio, $targetName?", "Interessante... come mai la pensi così?"),
                  listOf("But $targetName, what exactly do you mean?", 
                  "Could you explain better, $targetName?", "Interesting... why do you think so?")).random()
            "jolly" -> Lang.tList(listOf("Ooh! E poi? E poi?", 
                  "Dimmi di più! Sono curioso!", "Davvero? Racconta!"),
                  listOf("Ooh! And then? And then?", 
                  "Tell me more! I'm curious!", "Really? Tell me!")).random()
            "timid" -> Lang.tList(listOf("U-um, $targetName... cosa vuoi dire?", 
                  "S-scusa, non ho capito bene...", "C-come...?"),
                  listOf("U-um, $targetName... what do you mean?", 
                  "S-sorry, I didn't quite understand...", "H-how...?")).random()
            else -> Lang.tList(listOf("Cosa intendi?", 
                  "Puoi spiegare meglio?", "Come mai?"),
                  listOf("What do you mean?", 
                  "Can you explain better?", "How come?")).random()
        }
    }
    
    // === Tracking Methods ===
    
    private val lastSpeaker = ConcurrentHashMap<String, String>()
    
    /**
     * Called after a Pokémon speaks; it sets the last speaker that selectBestResponder avoids next
     * time and appends to the trainer's recent speaker list.
     */
    fun recordSpeaker(trainerId: String, pokemonId: String) {
        lastSpeaker[trainerId] = pokemonId
        // getOrPut creates the trainer's list on first use, so later calls append to the same
        // mutable list.
        val entries = recentSpeakers.getOrPut(trainerId) { mutableListOf() }
        entries.add(SpeakerEntry(pokemonId))
        
        // Mantieni solo ultimi 10
        while (entries.size > 10) {
            // The oldest entry is at index 0, so removing from the front keeps the ten most
            // recent; adding an eleventh drops one entry.
            entries.removeAt(0)
        }
    }
    
    /**
     * Runs at the start of every decideResponders call and drops this trainer's speaker entries
     * older than five minutes.
     */
    private fun cleanupOldEntries(trainerId: String) {
        val now = System.currentTimeMillis()
        // Five minutes in milliseconds is 300000, which fits in an Int before being compared with
        // the Long clock.
        val fiveMinutes = 5 * 60 * 1000
        
        // The safe call skips trainers who have never had a speaker recorded.
        recentSpeakers[trainerId]?.removeAll { it.timestamp < now - fiveMinutes }
    }
    
    /**
     * Global sweep over all trainers using a ten-minute limit; lastSpeaker is not touched, so the
     * skip-last-speaker rule still applies after a long pause.
     */
    fun cleanup() {
        val now = System.currentTimeMillis()
        // Ten minutes is 600000 ms; conversations are judged by startTime and speaker entries by
        // their own timestamp.
        val tenMinutes = 10 * 60 * 1000
        
        // Rimuovi conversazioni vecchie
        pokemonConversations.entries.removeIf { it.value.startTime < now - tenMinutes }
        
        // Emptied lists stay in the map under their trainer key, so a later recordSpeaker appends
        // to the existing list.
        recentSpeakers.values.forEach { entries ->
            entries.removeAll { it.timestamp < now - tenMinutes }
        }
    }
}
