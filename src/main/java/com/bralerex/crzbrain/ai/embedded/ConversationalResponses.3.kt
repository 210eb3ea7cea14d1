package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * Holds fixed bilingual reply pools keyed by nature, with Italian first and English second in
 * every Lang.tList call; keeping that argument order is what makes each language pick its own
 * list.
 */
class ConversationalResponses {
    
    /**
     * Returns one random happiness line for the given nature, in the language Lang.tList selects
     * from the Italian and English lists, with {trainer} replaced by context.trainerName. Each
     * pair of lists is kept index-aligned, three lines per nature in both languages.
     */
    private fun generateHappinessResponse(nature: String, context: ResponseContext): String {
        // Nature is matched after lowercase(), so "JOLLY" and "jolly" pick the same lines, while
        // an unknown or empty nature gets the generic else lines. The comparison expects natures
        // spelled exactly as the lowercase keys below.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Sì, sono felice. Una felicità tranquilla, come l'acqua di un lago sereno.",
                    "Mi rende felice la semplicità. Un momento di pace, la tua compagnia, il mondo che respira.",
                    "La felicità per me è questo momento. Qui, adesso, con te. Nient'altro serve."
                ),
                listOf(
                    "Yes, I am happy. A quiet happiness, like the water of a serene lake.",
                    "Simplicity makes me happy. A moment of peace, your company, the world breathing.",
                    "Happiness for me is this moment. Here, now, with you. Nothing else is needed."
                )
            )
            
            "brave", "adamant" -> Lang.tList(
                listOf(
                    "Sono felice quando combatto al tuo fianco, {trainer}. Quando vinciamo insieme.",
                    "La felicità per me è vedere chi amo al sicuro. E sapere che ho contribuito a proteggerli.",
                    "Mi rende felice superare i miei limiti. Ogni sfida vinta, ogni ostacolo abbattuto."
                ),
                listOf(
                    "I'm happy when I fight at your side, {trainer}. When we win together.",
                    "Happiness for me is seeing those I love safe. And knowing I helped protect them.",
                    "Surpassing my limits makes me happy. Every challenge won, every obstacle overcome."
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sono SEMPRE felice! Beh, quasi sempre. Con te sono felice al 1000%!",
                    "Cosa mi rende felice? TE! E gli snack! E le avventure! E il sole! E... tutto!",
                    "Felice? FELICISSIMO! La felicità è il mio stato naturale! YAY!"
                ),
                listOf(
                    "I'm ALWAYS happy! Well, almost always. With you I'm 1000% happy!",
                    "What makes me happy? YOU! And snacks! And adventures! And the sun! And... everything!",
                    "Happy? SUPER HAPPY! Happiness is my natural state! YAY!"
                )
            )
            
            "sassy" -> Lang.tList(
                listOf(
                    "Sono felice quando ricevo l'attenzione che merito. Cioè, tanta.",
                    "Felice? Sono FAVOLOSO, che è meglio di felice! Ma sì, sono anche felice.",
                    "Mi rende felice essere ammirato. E anche stare con te, {trainer}. A volte."
                ),
                listOf(
                    "I'm happy when I get the attention I deserve. Which is, a lot.",
                    "Happy? I'm FABULOUS, which is better than happy! But yes, I'm happy too.",
                    "Being admired makes me happy. And also being with you, {trainer}. Sometimes."
                )
            )
            
            "lonely" -> Lang.tList(
                listOf(
                    "Felice? Ora sì. Prima... prima era difficile. Ma tu hai cambiato tutto.",
                    "Mi rende felice non essere più solo. Avere qualcuno. Avere te.",
                    "La felicità è una cosa nuova per me. Ma la sto imparando, grazie a te."
                ),
                listOf(
                    "Happy? Now, yes. Before... before it was hard. But you changed everything.",
                    "Not being alone anymore makes me happy. Having someone. Having you.",
                    "Happiness is something new to me. But I'm learning it, thanks to you."
                )
            )
            
            "timid" -> Lang.tList(
                listOf(
                    "S-sono felice quando mi sento al sicuro... Quando {trainer} è vicino...",
                    "La felicità per me è... non avere paura. Succede quando sei con me.",
                    "M-mi rende felice sapere che qualcuno tiene a me. C-che non sono solo..."
                ),
                listOf(
                    "I-I'm happy when I feel safe... When {trainer} is nearby...",
                    "Happiness for me is... not being afraid. That happens when you're with me.",
                    "I-it makes me happy knowing someone cares about me. T-that I'm not alone..."
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Sì, sono felice! Specialmente quando siamo insieme, {trainer}!",
                    "Mi rende felice sapere che faccio parte della tua vita. E tu della mia.",
                    "La felicità sono i piccoli momenti: una carezza, un'avventura, un sorriso."
                ),
                listOf(
                    "Yes, I'm happy! Especially when we're together, {trainer}!",
                    "Knowing I'm part of your life makes me happy. And you're part of mine.",
                    "Happiness is the little moments: a pat, an adventure, a smile."
                )
            )
        }
        
        // random() throws NoSuchElementException on an empty list, so every branch must keep at
        // least one line in the list Lang.tList returns. Only the literal "{trainer}" token is
        // replaced; any other brace text is returned as written.
        return responses.random().replace("{trainer}", context.trainerName)
    }
    
    /**
     * Answers "how are you": the health status is checked first, and only when it is neither
     * "critical" nor "low" does the reply come from the nature lists. The groupings differ from
     * the happiness lines, so "modest", "bashful" and "naughty" get their own lines here but fall
     * to the generic lines there.
     */
    private fun generateHowAreYouResponse(nature: String, context: ResponseContext): String {
        // Base risposta sulla salute
        val healthBased = when (context.healthStatus) {
            "critical" -> Lang.tList(
                listOf(
                    "Non sto molto bene... Mi sento debole. Potresti curarmi?",
                    "Sono messo male, a essere onesti. Avrei bisogno di riposo.",
                    "*respiro pesante* Sono... ferito. Ma non voglio preoccuparti."
                ),
                listOf(
                    "I'm not doing so well... I feel weak. Could you heal me?",
                    "I'm in bad shape, to be honest. I could use some rest.",
                    "*heavy breathing* I'm... hurt. But I don't want to worry you."
                )
            )
            "low" -> Lang.tList(
                listOf(
                    "Potrei stare meglio. Ho ancora le ferite di prima...",
                    "Sono un po' acciaccato, ma ce la faccio!",
                    "Non al massimo, ma combatto ancora!"
                ),
                listOf(
                    "I could be better. I still have the wounds from earlier...",
                    "I'm a bit banged up, but I can handle it!",
                    "Not at my best, but I'm still fighting!"
                )
            )
            else -> null
        }
        
        // The null check alone is enough, because healthBased is non-null only for "critical" and
        // "low"; the status test repeats that condition. Health outranks nature: any other status,
        // including null or an unknown string, falls through to the nature-based replies.
        if (healthBased != null && (context.healthStatus == "critical" || context.healthStatus == "low")) {
            // No {trainer} substitution happens here because none of the health lines contains the
            // placeholder, so a line added to these lists with {trainer} would reach the player
            // unreplaced.
            return healthBased.random()
        }
        
        // Altrimenti basato sulla natura
        val natureBased = when (nature.lowercase()) {
            "gentle", "calm", "modest" -> Lang.tList(
                listOf(
                    "Sto bene, grazie per chiedere. Mi sento in pace.",
                    "Tranquillo, sereno. Stare con te mi rilassa.",
                    "Bene. Apprezzo che ti importi di come sto.",
                    "In armonia con il mondo. È una bella giornata."
                ),
                listOf(
                    "I'm well, thank you for asking. I feel at peace.",
                    "Calm, serene. Being with you relaxes me.",
                    "Good. I appreciate that you care about how I'm doing.",
                    "In harmony with the world. It's a beautiful day."
                )
            )
            
            "brave", "adamant" -> Lang.tList(
                listOf(
                    "Forte come sempre! Pronto a qualsiasi sfida!",
                    "Al massimo della forma! Portami il prossimo avversario!",
                    "Sto benissimo. Allenato e pronto all'azione!",
                    "In perfetta forma! Niente può abbattermi!"
                ),
                listOf(
                    "Strong as always! Ready for any challenge!",
                    "At peak form! Bring me the next opponent!",
                    "I'm doing great. Trained and ready for action!",
                    "In perfect shape! Nothing can bring me down!"
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "BENISSIMO! Ogni giorno con {trainer} è fantastico! Tu come stai?",
                    "Alla grande! Sento energia da vendere oggi!",
                    "Sto DA DIO! Pronto per qualsiasi avventura! Andiamo?",
                    "Mai stato meglio! Il sole splende e siamo insieme, cos'altro serve?"
                ),
                listOf(
                    "GREAT! Every day with {trainer} is fantastic! How are YOU doing?",
                    "Awesome! I'm bursting with energy today!",
                    "I'm AMAZING! Ready for any adventure! Shall we go?",
                    "Never been better! The sun is shining and we're together, what else do you need?"
                )
            )
            
            "timid", "bashful" -> Lang.tList(
                listOf(
                    "S-sto bene, grazie... È carino che me lo chiedi.",
                    "Bene, credo... Mi sento al sicuro quando ci sei tu.",
                    "Ok, sì... Un po' nervoso ma ok. Tu come stai?",
                    "Bene... Grazie per pensare a me."
                ),
                listOf(
                    "I-I'm fine, thanks... It's sweet of you to ask.",
                    "Good, I think... I feel safe when you're here.",
                    "Ok, yeah... A bit nervous but ok. How about you?",
                    "Fine... Thanks for thinking about me."
                )
            )
            
            "sassy", "naughty" -> Lang.tList(
                listOf(
                    "Favolosamente, ovviamente. Come sempre!",
                    "Bene, grazie per FINALMENTE chiedere!",
                    "Perfetto. Anzi, PIÙ che perfetto. Come al solito.",
                    "Magnificamente. Essere me è fantastico, sai?"
                ),
                listOf(
                    "Fabulously, obviously. As always!",
                    "Good, thanks for FINALLY asking!",
                    "Perfect. Actually, MORE than perfect. As usual.",
                    "Magnificently. Being me is fantastic, you know?"
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Sto bene! Grazie per chiedere, {trainer}!",
                    "Tutto ok! E tu come stai?",
                    "Bene! Pronto per quello che viene!",
                    "Sto alla grande! Grazie di preoccuparti!"
                ),
                listOf(
                    "I'm doing great! Thanks for asking, {trainer}!",
                    "All good! And how are you?",
                    "Good! Ready for whatever comes next!",
                    "I'm doing awesome! Thanks for caring!"
                )
            )
        }
        
        // random() picks uniformly among the four lines of the chosen language, and the nature
        // lists must stay non-empty for the same reason as above. Replacing {trainer} is harmless
        // on lines without it, so all nature lines go through the same substitution.
        return natureBased.random().replace("{trainer}", context.trainerName)
    }

}
