package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class SmartConversation {

    companion object {
        /**
         * These maps live in the companion object, so every SmartConversation instance shares the
         * same per-pokemon state, keyed by pokemon id.
         */
        private val conversationContext = ConcurrentHashMap<String, ConversationState>()
        private val trainerKnowledge = ConcurrentHashMap<String, TrainerProfile>()
        private val sharedSecrets = ConcurrentHashMap<String, MutableSet<String>>()
        private val totalInteractions = ConcurrentHashMap<String, Int>()

        // species name (lowercase) -> context -> quirk text
        private val SPECIES_QUIRKS: Map<String, Map<String, String>>
    }

    private fun generateUnknownResponse(nature: String, msg: String, trainerName: String, friendship: Int): String {
        // Splitting on single spaces leaves punctuation glued to words; an empty message yields no
        // words and falls through to the nature lists.
        val words = msg.split(" ").filter { it.length >= 3 }

        val smartResponse = when {
            // Branch order sets priority: a question word beats a wish word, and either beats the
            // trailing punctuation checks. Only words of three or more letters are matched, and
            // matching is exact and case-sensitive, so "Perché" or "come?" with punctuation
            // attached does not count.
            words.any { it in listOf("perche", "perché", "come", "quando", "dove", "cosa", "chi") } -> {
                generateCuriousResponse(nature, msg, trainerName)
            }
            words.any { it in listOf("voglio", "vorrei", "possiamo", "facciamo") } -> {
                generateWishResponse(nature, msg, trainerName)
            }
            // A message ending in "?" reaches this branch only when no question or wish word
            // matched above.
            msg.endsWith("?") -> {
                generateQuestionResponse(nature, msg, trainerName)
            }
            msg.endsWith("!") -> {
                generateExcitedResponse(nature, msg, trainerName)
            }
            else -> null
        }

        if (smartResponse != null) {
            return smartResponse
        }

        // Reached only when no branch above matched; natures outside the listed six, compared
        // lowercased, use the generic list.
        return when (nature.lowercase()) {
            "lonely" -> listOf("Oh... okay...", "*ti ascolta in silenzio*", "Mmh...", "Capisco...").random()
            "calm" -> listOf("Interessante...", "Capisco...", "Mmh, dimmi di più.", "*riflette*").random()
            "brave" -> listOf("Hmm. Capisco.", "*annuisce pensieroso*", "Continua.", "Interessante.").random()
            "jolly" -> listOf("Mmh? Non ho capito bene, ma va bene!", "Okay! Ehm... cosa?", "Interessante! Dimmi di più!", "*inclina la testa* Cosa intendi?").random()
            "sassy" -> listOf("Mmh? Potresti essere più chiaro?", "Non ho capito, ma sono sicuro che hai ragione... forse!", "E quindi...?", "*solleva un sopracciglio* Ah sì?").random()
            "timid" -> listOf("E-eh? *confuso*", "N-non sono sicuro di aver capito...", "*guarda insicuro*", "C-cosa intendi...?").random()
            else -> listOf("Mmh?", "*ti guarda*", "Capisco.", "Interessante...").random()
        }
    }

    private fun generateCuriousResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Una domanda interessante. Riflettiamoci insieme.", "Questo richiede riflessione...", "Domanda profonda. Mi piace.").random()
            "jolly" -> listOf("Bella domanda! Fammi pensare...", "Ooh, non ci avevo mai pensato!", "Mmh... è complicato! Ma mi piace la domanda!").random()
            "sassy" -> listOf("Oh, adesso fai domande difficili? Hmm...", "Bella domanda! Ovviamente conosco la risposta... forse.", "Interessante quesito! Lascia che ci pensi...").random()
            "timid" -> listOf("U-um... non sono sicuro...", "È una domanda difficile... ci devo pensare...", "N-non lo so... scusa...").random()
            else -> "È una bella domanda... ci devo pensare!"
        }
    }

    private fun generateWishResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Interessante proposta. Possiamo parlarne.", "Capisco cosa intendi. Valutiamo insieme.", "Va bene, dimmi di più.").random()
            "brave" -> listOf("Sono pronto. Dimmi cosa devo fare.", "Al tuo comando. Procediamo.", "Accetto la sfida. Andiamo.").random()
            "jolly" -> listOf("Sì! Facciamolo! Qualunque cosa sia!", "Mi piace l'idea! Andiamo!", "Certo! Sono sempre pronto!").random()
            "sassy" -> listOf("Dipende da cosa vuoi fare... potrebbe interessarmi!", "Hmm, fammi sentire questa idea...", "Okay, sono curioso. Dimmi!").random()
            "timid" -> listOf("S-se vuoi... possiamo provare...", "O-okay... se pensi sia una buona idea...", "Va bene... ti seguo...").random()
            else -> "Okay! Sono con te, $trainerName!"
        }
    }

    private fun generateQuestionResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Interessante domanda. Rifletto...", "Mmh... lasciami considerare...", "Domanda che merita attenzione.").random()
            "jolly" -> listOf("Hmm... bella domanda!", "Fammi pensare... mmh...", "Oh! Non sono sicuro, ma posso provare a rispondere!").random()
            "sassy" -> listOf("Mi stai mettendo alla prova? Hmm...", "Ovviamente so la risposta... forse!", "Domanda interessante! Per una volta!").random()
            else -> "Mmh... non sono sicuro, ma ci penso!"
        }
    }

    private fun generateExcitedResponse(nature: String, msg: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "calm" -> listOf("Vedo che sei emozionato. Bene.", "Capisco l'entusiasmo.", "Interessante energia.").random()
            "jolly" -> listOf("WOW! Sì! Sono d'accordo!", "ESATTO! Anche io!", "Sì sì sì!").random()
            "sassy" -> listOf("Oh! Che entusiasmo!", "Beh, almeno sei vivace!", "Capisco il sentimento!").random()
            "timid" -> listOf("O-oh! *sorpreso dall'entusiasmo*", "S-sì... credo...", "*annuisce timidamente*").random()
            else -> "Sì! Sono con te!"
        }
    }

    fun getSpeciesQuirk(speciesName: String, context: String): String? {
        // Quirk keys are lowercase species names, so lookup is case-insensitive on the species but
        // exact on the context string.
        val species = speciesName.lowercase()
        return SPECIES_QUIRKS[species]?.get(context)
    }

    fun addSpeciesQuirkToResponse(response: String, speciesName: String, nature: String): String {
        // a quirk is prepended only about one time in five
        if (Random.nextFloat() > 0.2) return response

        // Keywords are tested in order, so a response containing both "ciao" and "felice" is
        // treated as a greeting; anything unmatched falls back to "idle".
        val context = when {
            response.contains("ciao", ignoreCase = true) || response.contains("salve", ignoreCase = true) -> "greeting"
            response.contains("felice", ignoreCase = true) || response.contains("contento", ignoreCase = true) -> "happy"
            response.contains("fame", ignoreCase = true) -> "hungry"
            response.contains("arrabbiato", ignoreCase = true) -> "angry"
            response.contains("confuso", ignoreCase = true) -> "confused"
            else -> "idle"
        }

        val quirk = getSpeciesQuirk(speciesName, context)

        // A species or context with no entry leaves the response untouched, so the one-in-five
        // roll above is an upper bound, not a guarantee.
        return if (quirk != null) {
            "$quirk $response"
        } else {
            response
        }
    }

    fun getConversationStats(pokemonId: String): Map<String, Any> {
        // A pokemon with no conversation state returns an empty map even if a trainer profile or
        // interaction count exists for it; a missing profile is reported with TrainerProfile
        // defaults.
        val state = conversationContext[pokemonId] ?: return emptyMap()
        val profile = trainerKnowledge[pokemonId] ?: TrainerProfile()
        return mapOf(
            "totalMessages" to state.messageCount,
            "totalInteractions" to (totalInteractions[pokemonId] ?: 0),
            "topicsDiscussed" to state.topicsDiscussed.toList(),
            "trainerAsksAboutFeelings" to profile.asksAboutFeelings,
            "trainerGivesCompliments" to profile.givesCompliments,
            "trainerIsPlayful" to profile.isPlayful,
            "trainerFavoriteTopics" to profile.favoriteTopics,
            "consecutiveGreetings" to state.consecutiveGreetings
        )
    }

    /**
     * Clears every per-pokemon map so later stats and responses start from scratch; removing an
     * absent id is a no-op.
     */
    fun resetConversation(pokemonId: String) {
        conversationContext.remove(pokemonId)
        trainerKnowledge.remove(pokemonId)
        totalInteractions.remove(pokemonId)
        sharedSecrets.remove(pokemonId)
    }
}
