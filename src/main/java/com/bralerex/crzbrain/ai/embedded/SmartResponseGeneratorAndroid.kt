package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

// Out of the build: this variant is written for an Android host (its constructor takes an
// android.content.Context and it reads pokemon.getEmotionalState(context)). What it shares with
// the server mod (getEventImportance, generateTopicAwareResponse, getMoodChangeFromEvent,
// MoodChange, detectTopicFromMessage, TAG) now lives in SmartResponseGenerator.kt.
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
        // Each event maps to one fixed Italian/English pair, except LEVEL_UP, which inserts the
        // level, and BATTLE_START, which uses a helper. The else branch catches every EventType
        // without a line of its own. Because of it, adding an event type still compiles and falls
        // back to a neutral text.
        return when (event) {
            // Lang.t takes the Italian text first and the English text second.
            EventType.BATTLE_WIN -> Lang.t("Ho vinto! Ce l'abbiamo fatta!", "I won! We did it!")
            EventType.BATTLE_LOSE -> Lang.t("Non ce l'ha fatta... ma non mollo mai!", "I couldn't do it... but I never give up!")
            // The level shown comes from the ResponseContext built before this call.
            EventType.LEVEL_UP -> Lang.t("Sono diventato più forte! Livello ${context.level}!", "I became stronger! Level ${context.level}!")
            // The line names no resulting form, because this text does not depend on eventContext.
            EventType.EVOLUTION -> Lang.t("Mi sto evolvendo! Cosa diventerò?", "I'm evolving! What will I become?")
            EventType.ITEM_GIVEN -> Lang.t("Grazie per l'oggetto! Lo userò saggiamente.", "Thanks for the item! I'll use it wisely.")
            // Battle start is the only event whose text depends on the ResponseContext through a
            // separate helper instead of a fixed pair of strings.
            EventType.BATTLE_START -> getContextualBattleStartText(context)
            EventType.PETTED -> Lang.t("Mi fa piacere quando mi accarezzi!", "I love it when you pet me!")
            EventType.DAMAGE_TAKEN -> Lang.t("Ouch! Ma posso resistere!", "Ouch! But I can tough it out!")
            // HEAL, FED and PETTED read nothing from the ResponseContext, so the text is the same
            // at any level or mood.
            EventType.HEAL -> Lang.t("Mi sento meglio! Pronto per l'azione!", "I feel better! Ready for action!")
            EventType.FED -> Lang.t("Mmm, delizioso! Grazie!", "Mmm, delicious! Thanks!")
            EventType.CAPTURE -> Lang.t("Sono entrato nella tua squadra! Insieme per sempre!", "I've joined your team! Together forever!")
            // RELEASE and TRADE speak as the Pokemon leaves or arrives. Like the other fixed
            // lines, they return the same string every time, with no random choice among variants.
            EventType.RELEASE -> Lang.t("Addio... grazie per il tempo insieme.", "Goodbye... thanks for the time together.")
            EventType.TRADE -> Lang.t("Sono su un nuovo Trainer! Fammi vedere cosa so fare!", "I'm with a new Trainer! Let me show you what I can do!")
            else -> Lang.t("Fammi vedere cosa succede dopo!", "Let me see what happens next!")
        }
    }
}
