package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * SmartConversation - Sistema di conversazione contestuale per i Pokemon
 *
 * FEATURES:
 * - Riconosce il livello di amicizia con l'allenatore
 * - Personalita' basata sulla natura
 */
class SmartConversation {

    /**
     * Shared by every instance and safe for concurrent updates, keyed by a String.
     */
    companion object {
        // State tracking
        private val totalInteractions = ConcurrentHashMap<String, Int>()
    }

    // ===== TYPES & DATA =====

    data class TrainerProfile(
        var favoriteTopics: MutableMap<String, Int> = mutableMapOf(),
        var asksAboutFeelings: Boolean = false,
        var givesCompliments: Boolean = false,
        var isPlayful: Boolean = false,
        var isSerious: Boolean = false,
        var lastSeenTime: Long = System.currentTimeMillis(),
        var totalConversations: Int = 0,
        var nickname: String? = null
    )

    /**
     * Inputs that give context to a reply; hoursAway is in whole hours.
     */
    data class ContextualParams(
        val isVeteran: Boolean,        // Giocatore veterano
        val isNewPokemon: Boolean,     // Pokemon appena ricevuto
        val totalInteractions: Int,    // Interazioni totali
        val trainerProfile: TrainerProfile,
        val previousTopic: String?,    // Ultimo argomento discusso
        val hoursAway: Int,            // Ore dall'ultima interazione
        val speciesName: String        // Nome specie del Pokemon
    )

    enum class RelationshipStage {
        /**
         * The friendship ranges here only describe the thresholds; the actual stage also depends
         * on the interaction count in getRelationshipStage.
         */
        STRANGER,      // 0-49 amicizia, nuovo
        ACQUAINTANCE,  // 50-99 amicizia, conoscenti
        FRIEND,        // 100-179 amicizia, amici
        CLOSE_FRIEND,  // 180-219 amicizia, amici stretti
        BEST_FRIEND,   // 220-249 amicizia, migliori amici
        SOULMATE       // 250 amicizia, legame perfetto
    }

    // ===== CONTEXT PARSING =====

    fun getRelationshipStage(friendship: Int, totalInteractions: Int): RelationshipStage {
        // Checked from the highest stage down, so the first match wins; each stage needs both
        // enough friendship and enough interactions, e.g. friendship 255 with 40 interactions
        // yields CLOSE_FRIEND, not SOULMATE.
        return when {
            friendship >= 250 && totalInteractions >= 100 -> RelationshipStage.SOULMATE
            friendship >= 220 && totalInteractions >= 50 -> RelationshipStage.BEST_FRIEND
            friendship >= 180 && totalInteractions >= 30 -> RelationshipStage.CLOSE_FRIEND
            friendship >= 100 && totalInteractions >= 15 -> RelationshipStage.FRIEND
            // Unlike the stricter stages above, this one uses OR: either friendship 50 or just 5
            // interactions reaches ACQUAINTANCE, so the friendship ranges in the enum comments are
            // not the whole rule.
            friendship >= 50 || totalInteractions >= 5 -> RelationshipStage.ACQUAINTANCE
            else -> RelationshipStage.STRANGER
        }
    }

    /**
     * Returns null about 90% of the time, and also when the stage has no line for the given
     * nature, so callers must handle null.
     */
    fun getRelationshipBehavior(
        stage: RelationshipStage,
        nature: String,
        trainerName: String
    ): String? {
        // 10% chance di comportamento relazionale speciale
        if (Random.nextFloat() > 0.1) return null

        return when (stage) {
            // Nature matching is case-insensitive because of lowercase(); the higher stages always
            // end in a generic line that uses trainerName or none.
            RelationshipStage.SOULMATE -> when (nature.lowercase()) {
                "lonely" -> "*ti guarda con occhi pieni d'amore* Non posso immaginare la vita senza di te..."
                "calm" -> "*sorriso sereno* Il nostro legame e' qualcosa di speciale. Lo sento."
                "brave" -> "*annuisce solennemente* Il mio cuore batte per te, $trainerName. Per sempre."
                "jolly" -> "*si stringe a te* Sei la mia persona preferita in tutto l'universo!"
                "sassy" -> "Lo ammetto... sei l'unica persona che conta davvero per me."
                else -> "*ti guarda con affetto profondo* Siamo destinati a stare insieme."
            }
            RelationshipStage.BEST_FRIEND -> when (nature.lowercase()) {
                "lonely" -> "Non mi sono mai sentito cosi' vicino a qualcuno prima..."
                "calm" -> "Apprezzi la nostra connessione. E' rara e preziosa."
                "brave" -> "Ho fiducia assoluta in te. Mi hai dimostrato il tuo valore."
                "jolly" -> "Sei il mio MIGLIORE amico! Il piu' migliore di tutti!"
                else -> "Sei davvero speciale per me, $trainerName."
            }
            RelationshipStage.CLOSE_FRIEND -> when (nature.lowercase()) {
                "lonely" -> "Inizio a sentirti... come una famiglia."
                "brave" -> "Hai guadagnato il mio rispetto. Non e' facile."
                "jolly" -> "Mi piace stare con te! Sei divertentissimo!"
                else -> "Mi fido di te, $trainerName."
            }
            // FRIEND, ACQUAINTANCE and STRANGER have no fallback line: unmatched natures give null
            // instead of a generic phrase.
            RelationshipStage.FRIEND -> when (nature.lowercase()) {
                "lonely" -> "Forse... forse posso fidarmi di te."
                "jolly" -> "Stiamo diventando amici! Che bello!"
                "timid" -> "Mi sento... un po' piu' a mio agio con te."
                else -> null
            }
            RelationshipStage.ACQUAINTANCE -> when (nature.lowercase()) {
                "timid" -> "S-sto ancora cercando di capirti..."
                "sassy" -> "Devi ancora dimostrare di meritare la mia attenzione."
                else -> null
            }
            RelationshipStage.STRANGER -> when (nature.lowercase()) {
                "brave" -> "Devi guadagnarti la mia fiducia."
                "sassy" -> "Chi sei tu, esattamente?"
                "timid" -> "N-non ti conosco ancora bene..."
                else -> null
            }
        }
    }
}
