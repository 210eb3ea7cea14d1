package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.embedded.PlayerIntentionDetector.ConversationTopic
import com.bralerex.crzbrain.config.Lang
import java.util.Locale
import kotlin.random.Random

/**
 * Smart Response Generator - Genera risposte basate su regole
 * 
 * Usa un sistema di template intelligente che:
 * 1. Seleziona il tipo di risposta basato sull'intenzione del giocatore
 * 2. Personalizza i template con personalità, mood e dati Pokémon
 * 3. Applica asset emotivi appropriati
 * 4. Aggiorna il mood del Pokémon
 * 
 * Vantaggi:
 * - Risposte coerenti con la personalità
 * - Supporto multilingua (IT/EN)
 */
class SmartResponseGenerator(private val context: Context) {
    
    /**
     * TAG identifies this class in log output.
     */
    companion object {
        private const val TAG = "SmartResponseGenerator"
    }
    
    /**
     * Genera una risposta intelligente basata sull'intento del giocatore
     * @param playerMessage Messaggio del giocatore
     * @param intention Intenzione rilevata
     * @param pokemon Pokémon che risponde
     * @param emotional Stato emotivo corrente del Pokémon
     * @param brainState Stato del Brain
     * @return Risposta del Pokémon
     */
    suspend fun generateResponse(
        playerMessage: String,
        intention: PlayerIntention,
        pokemon: Pokemon,
        emotional: EmotionalState,
        brainState: BrainState
    ): AIResponse {
        
        // 1. Seleziona il tipo di risposta basato sull'intento
        val responseType = selectResponseType(intention.intent, emotional)
        
        // 2. Ottieni contesto
        val context = ResponseContext(
            pokemonName = pokemon.name,
            level = pokemon.level,
            nature = pokemon.nature,
            moodLevel = pokemon.moodLevel,
            battleCount = getBattleCount(pokemon),
            isInjured = pokemon.isFainted
        )
        
        // 3. Genera testo
        val text = generateText(responseType, context, intention)
        
        // 4. Seleziona asset
        val assets = selectAssets(responseType, emotional, pokemon)
        
        // 5. Calcola mood change
        val moodChange = calculateMoodChange(intention.intent, emotional)
        
        // 6. Determina azione se necessario
        val action = determineAction(responseType, pokemon, intention)
        
        // 7. Costruisci emotional state aggiornato
        val newEmotionalState = updateEmotionalState(emotional, moodChange)
        
        // Responses come from templates rather than a model, so no tokens are consumed and
        // usedTokens is 0.
        return AIResponse(
            text = text,
            emotionalState = newEmotionalState,
            action = action,
            suggestedAssets = assets.paths,
            memoryUpdates = generateMemoryUpdates(intention, moodChange),
            confidence = calculateConfidence(intention.intent, responseType),
            usedTokens = 0
        )
    }
    
    /**
     * Genera una risposta per eventi (non solo chat)
     */
    suspend fun generateEventResponse(
        event: EventType,
        pokemon: Pokemon,
        eventContext: Map<String, String>
    ): AIResponse {
        
        // This `context` is still the class's Context property, because the local ResponseContext
        // named `context` is only declared on the next line. Moving this call below that
        // declaration would pass the ResponseContext instead.
        val emotionalState = pokemon.getEmotionalState(context)
        // From here on, `context` shadows the class property and refers to this ResponseContext
        // for the rest of the method.
        val context = ResponseContext(
            pokemonName = pokemon.name,
            level = pokemon.level,
            nature = pokemon.nature,
            moodLevel = pokemon.moodLevel,
            battleCount = getBattleCount(pokemon),
            isInjured = pokemon.isFainted
        )
        
        // Template per eventi specifici
        val text = generateEventText(event, context, eventContext)
        
        // Asset per l'evento
        val assets = selectAssetsForEvent(event, pokemon)
        
        // Mood change per l'evento
        val moodChange = getMoodChangeFromEvent(event, context)
        
        // Event responses have a fixed confidence of 0.8. The emotional state returned is the one
        // read before the event, and the event's effect travels separately in moodChange.
        return AIResponse(
            text = text,
            emotionalState = emotionalState,
            action = null,
            suggestedAssets = assets.paths,
            memoryUpdates = listOf(
                MemoryUpdate(
                    type = MemoryType.EVENT,
                    content = "Evento: ${event.name}",
                    importance = getEventImportance(event)
                )
            ),
            moodChange = moodChange,
            confidence = 0.8f,
            usedTokens = 0
        )
    }
    
    // ============================================
    // HELPER METHODS
    // ============================================
    
    private fun generateEventText(event: EventType, context: ResponseContext, eventContext: Map<String, String>): String {
        return when (event) {
            // Lang.t takes the Italian text first and the English text second.
            EventType.BATTLE_WIN -> Lang.t("Ho vinto! Ce l'abbiamo fatta!", "I won! We did it!")
            EventType.BATTLE_LOSE -> Lang.t("Non ce l'ha fatta... ma non mollo mai!", "I couldn't do it... but I never give up!")
            // The level shown comes from the ResponseContext built before this call.
            EventType.LEVEL_UP -> Lang.t("Sono diventato più forte! Livello ${context.level}!", "I became stronger! Level ${context.level}!")
            EventType.EVOLUTION -> Lang.t("Mi sto evolvendo! Cosa diventerò?", "I'm evolving! What will I become?")
            EventType.ITEM_GIVEN -> Lang.t("Grazie per l'oggetto! Lo userò saggiamente.", "Thanks for the item! I'll use it wisely.")
            // Battle start is the only event whose text depends on the ResponseContext through a
            // separate helper instead of a fixed pair of strings.
            EventType.BATTLE_START -> getContextualBattleStartText(context)
            EventType.PETTED -> Lang.t("Mi fa piacere quando mi accarezzi!", "I love it when you pet me!")
            EventType.DAMAGE_TAKEN -> Lang.t("Ouch! Ma posso resistere!", "Ouch! But I can tough it out!")
            EventType.HEAL -> Lang.t("Mi sento meglio! Pronto per l'azione!", "I feel better! Ready for action!")
            EventType.FED -> Lang.t("Mmm, delizioso! Grazie!", "Mmm, delicious! Thanks!")
            EventType.CAPTURE -> Lang.t("Sono entrato nella tua squadra! Insieme per sempre!", "I've joined your team! Together forever!")
            EventType.RELEASE -> Lang.t("Addio... grazie per il tempo insieme.", "Goodbye... thanks for the time together.")
            EventType.TRADE -> Lang.t("Sono su un nuovo Trainer! Fammi vedere cosa so fare!", "I'm with a new Trainer! Let me show you what I can do!")
            else -> Lang.t("Fammi vedere cosa succede dopo!", "Let me see what happens next!")
        }
    }
    
    /**
     * Importance is on a 0 to 1 scale. Evolution is the maximum at 1.0, level-up and capture are
     * next at 0.9, and unlisted events fall back to 0.5, the same as a lost battle.
     */
    private fun getEventImportance(event: EventType): Float {
        return when (event) {
            EventType.BATTLE_WIN -> 0.7f
            EventType.BATTLE_LOSE -> 0.5f
            EventType.LEVEL_UP -> 0.9f
            EventType.EVOLUTION -> 1.0f
            EventType.CAPTURE -> 0.9f
            EventType.RELEASE -> 0.8f
            EventType.TRADE -> 0.6f
            else -> 0.5f
        }
    }
    
    /**
     * Risposta a tema in base alla natura del Pokémon;
     * restituisce una frase solo nella metà dei casi, altrimenti null
     */
    private fun generateTopicAwareResponse(
        topic: ConversationTopic,
        nature: String,
        context: ResponseContext
    ): String? {
        // Topics without a block fall to `else -> null`, and the elvis then leaves the function
        // with null before any nature lookup.
        val responses = when (topic) {
            // Lang.tMap takes the Italian map first and the English map second. Both maps must
            // share the same nature keys, or a nature would have lines in only one language.
            ConversationTopic.BATTLE -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Le battaglie sono la mia vita!", "Sempre pronto a combattere!"),
                    "timid" to listOf("L-le battaglie mi spaventano un po'...", "Spero di non farmi male..."),
                    "jolly" to listOf("Battaglie! Che divertimento!", "Adoro l'adrenalina!")
                ),
                mapOf(
                    "brave" to listOf("Battles are my life!", "Always ready to fight!"),
                    "timid" to listOf("B-battles scare me a little...", "I hope I don't get hurt..."),
                    "jolly" to listOf("Battles! So much fun!", "I love the adrenaline!")
                )
            )
            ConversationTopic.FOOD -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Il cibo dà forza!", "Mangiare bene, combattere meglio!"),
                    "timid" to listOf("M-mi piace mangiare in pace...", "Il cibo mi calma..."),
                    "jolly" to listOf("Gnam gnam! Adoro mangiare!", "Cibo cibo cibo!")
                ),
                mapOf(
                    "brave" to listOf("Food gives strength!", "Eat well, fight better!"),
                    "timid" to listOf("I-I like eating in peace...", "Food calms me down..."),
                    "jolly" to listOf("Yum yum! I love eating!", "Food food food!")
                )
            )
            ConversationTopic.ADVENTURE -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Avventura chiama, rispondo!", "Nuove sfide ci aspettano!"),
                    "timid" to listOf("A-avventura? È sicura?", "Restiamo vicini, ok?"),
                    "jolly" to listOf("AVVENTURA! Sìsì! Andiamo!", "Esplorare è il massimo!")
                ),
                mapOf(
                    "brave" to listOf("Adventure calls, I answer!", "New challenges await us!"),
                    "timid" to listOf("A-adventure? Is it safe?", "Let's stay close, ok?"),
                    "jolly" to listOf("ADVENTURE! Yes yes! Let's go!", "Exploring is the best!")
                )
            )
            ConversationTopic.FRIENDSHIP -> Lang.tMap(
                mapOf(
                    "brave" to listOf("L'amicizia ci rende forti!", "Insieme siamo invincibili!"),
                    "timid" to listOf("M-mi fa piacere essere amici...", "L'amicizia è... bella..."),
                    "jolly" to listOf("Amici per sempre! Yay!", "Ti voglio bene!")
                ),
                mapOf(
                    "brave" to listOf("Friendship makes us strong!", "Together we're invincible!"),
                    "timid" to listOf("I-I'm glad we're friends...", "Friendship is... nice..."),
                    "jolly" to listOf("Friends forever! Yay!", "I love you!")
                )
            )
            ConversationTopic.REST -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Anche i guerrieri riposano... a volte.", "Un breve riposo, poi si riparte!"),
                    "timid" to listOf("Riposare è bello...", "Mi sento al sicuro quando riposo..."),
                    "jolly" to listOf("Riposare? Ma c'è tanto da fare!", "Va bene, un pisolino veloce!")
                ),
                mapOf(
                    "brave" to listOf("Even warriors rest... sometimes.", "A short break, then back at it!"),
                    "timid" to listOf("Resting is nice...", "I feel safe when I rest..."),
                    "jolly" to listOf("Rest? But there's so much to do!", "Okay, a quick nap!")
                )
            )
            ConversationTopic.FEELINGS -> Lang.tMap(
                mapOf(
                    "brave" to listOf("I sentimenti danno forza!", "Sento che vinceremo!"),
                    "timid" to listOf("I sentimenti sono... complicati...", "A volte mi sento confuso..."),
                    "jolly" to listOf("Mi sento FELICE!", "I sentimenti sono belli!")
                ),
                mapOf(
                    "brave" to listOf("Feelings give strength!", "I feel like we'll win!"),
                    "timid" to listOf("Feelings are... complicated...", "Sometimes I feel confused..."),
                    "jolly" to listOf("I feel HAPPY!", "Feelings are beautiful!")
                )
            )
            ConversationTopic.EVOLUTION -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Evolverò e sarò ancora più forte!", "L'evoluzione è destino!"),
                    "timid" to listOf("E-evolvermi? Fa paura...", "Cambierò... ma sarò ancora io?"),
                    "jolly" to listOf("Evolvere! Chissà come sarò!", "Non vedo l'ora!")
                ),
                mapOf(
                    "brave" to listOf("I'll evolve and be even stronger!", "Evolution is destiny!"),
                    "timid" to listOf("E-evolve? That's scary...", "I'll change... but will I still be me?"),
                    "jolly" to listOf("Evolve! I wonder what I'll look like!", "I can't wait!")
                )
            )
            else -> null
        } ?: return null
        
        // The nature is lowercased with Locale.ROOT so matching does not depend on the device
        // language; under a Turkish locale, for example, "I" would not lowercase to "i". Only
        // "brave", "timid" and "jolly" have lines, so any other nature returns null.
        val natureResponses = responses[nature.lowercase(Locale.ROOT)] ?: return null
        // The coin flip is separate from the nature lookup. A nature that has lines still yields
        // null about half the time, so callers must always handle null.
        return if (Random.nextFloat() < 0.5f) natureResponses.random(Random) else null
    }
    
    /**
     * Positive values raise a mood dimension and negative values lower it. A win, for example,
     * gives +15 happiness, -10 energy and +10 confidence. Events not listed return an all-zero
     * MoodChange.
     */
    private fun getMoodChangeFromEvent(event: EventType, context: ResponseContext): MoodChange {
        return when (event) {
            EventType.BATTLE_WIN -> MoodChange(
                happiness = 15f, energy = -10f,
                confidence = 10f
            )
            EventType.BATTLE_LOSE -> MoodChange(
                happiness = -10f, stress = 15f,
                confidence = -8f
            )
            EventType.LEVEL_UP -> MoodChange(
                happiness = 20f, energy = 10f,
                confidence = 5f
            )
            EventType.EVOLUTION -> MoodChange(
                happiness = 30f, energy = 20f,
                confidence = 15f
            )
            EventType.ITEM_GIVEN -> MoodChange(
                happiness = 8f, affection = 5f
            )
            EventType.BATTLE_START -> MoodChange(
                energy = 10f, stress = 5f
            )
            EventType.PETTED -> MoodChange(
                happiness = 12f, stress = -8f,
                affection = 10f
            )
            EventType.DAMAGE_TAKEN -> MoodChange(
                energy = -5f, stress = 10f
            )
            EventType.HEAL -> MoodChange(
                happiness = 10f, energy = 20f, stress = -15f
            )
            EventType.FED -> MoodChange(
                happiness = 10f, energy = 15f,
                affection = 5f
            )
            // Capture and trade raise stress and curiosity together but leave happiness untouched.
            EventType.CAPTURE -> MoodChange(
                stress = 20f, curiosity = 15f
            )
            // Release is the only event that lowers affection, by 15, and it also has the largest
            // stress increase at 25.
            EventType.RELEASE -> MoodChange(
                happiness = -20f, stress = 25f,
                affection = -15f
            )
            EventType.TRADE -> MoodChange(
                stress = 15f, curiosity = 10f
            )
            else -> MoodChange()
        }
    }
    
    /**
     * Every field defaults to 0, so each event only names the dimensions it changes, and
     * MoodChange() means no change at all.
     */
    data class MoodChange(
        val happiness: Float = 0f,
        val energy: Float = 0f,
        val stress: Float = 0f,
        val affection: Float = 0f,
        val confidence: Float = 0f,
        val curiosity: Float = 0f
    )
    
    /**
     * Conditions are checked top to bottom and the first match wins. A message containing both
     * "fight" and "food" yields "battle". Matching is by substring on the lowercased text, so any
     * word that contains a keyword also counts. An empty or unmatched message returns "".
     */
    private fun detectTopicFromMessage(message: String): String {
        val lower = message.lowercase(Locale.ROOT)
        return when {
            lower.contains("battaglia") || lower.contains("combatti") || lower.contains("lotta") || lower.contains("battle") || lower.contains("fight") -> "battle"
            lower.contains("cibo") || lower.contains("fame") || lower.contains("mangia") || lower.contains("food") || lower.contains("hungry") || lower.contains("eat") -> "food"
            lower.contains("gioca") || lower.contains("divert") || lower.contains("play") || lower.contains("fun") -> "play"
            lower.contains("stanco") || lower.contains("riposa") || lower.contains("dormi") || lower.contains("tired") || lower.contains("rest") || lower.contains("sleep") -> "rest"
            lower.contains("evolv") || lower.contains("cresci") || lower.contains("grow") -> "evolution"
            // Because "battle", "food", "play", "rest" and "evolution" are checked earlier, a
            // message that also contains one of their keywords never reaches "affection".
            lower.contains("ami") || lower.contains("vuoi bene") || lower.contains("affetto") || lower.contains("love") || lower.contains("affection") -> "affection"
            lower.contains("chi sei") || lower.contains("cosa sei") || lower.contains("presentati") || lower.contains("who are you") || lower.contains("what are you") || lower.contains("introduce") -> "identity"
            lower.contains("dove") || lower.contains("luogo") || lower.contains("posto") || lower.contains("where") || lower.contains("place") -> "location"
            lower.contains("come stai") || lower.contains("tutto bene") || lower.contains("how are you") || lower.contains("you ok") -> "wellbeing"
            lower.contains("ricordi") || lower.contains("passato") || lower.contains("remember") || lower.contains("past") -> "memories"
            lower.contains("paura") || lower.contains("spavent") || lower.contains("fear") || lower.contains("scar") -> "fear"
            lower.contains("sogno") || lower.contains("desider") || lower.contains("dream") || lower.contains("wish") -> "dreams"
            else -> ""
        }
    }
    
}
