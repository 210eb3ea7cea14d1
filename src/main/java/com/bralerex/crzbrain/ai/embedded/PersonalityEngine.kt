/*
 * Keeps per-Pokemon battle traits and per-pair relationship scores in two in-memory maps, and
 * picks canned bilingual lines from them. Callers record outcomes through updateRelationship and
 * updateTraitsAfterBattle, and the generate methods later read those same entries to choose a
 * line. The getters create a default entry on first access, so a generate call for an unknown id
 * also adds an entry. Each line table is built as an Italian map and an English map and handed to
 * Lang, and a nature that is not a key falls back to a generic line. Several lines keep a literal
 * {trainer} placeholder, which nothing in this object fills in.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.mood.Mood

/**
 * Motore personalità complessa per Pokemon - Bilingua IT/EN
 * Genera dialoghi unici in base a tutti i fattori
 */
object PersonalityEngine {
    
    // Tracking delle relazioni tra Pokemon
    private val relationships = mutableMapOf<String, MutableMap<String, Relationship>>()
    
    /**
     * One directed link from pokemonId to partnerId: the score from A toward B is a separate
     * object from the score from B toward A, and updating one leaves the other unchanged. affinity
     * starts at 50 and updateRelationship keeps it within 0..100; interactions counts every
     * update, whatever its type.
     */
    data class Relationship(
        val pokemonId: String,
        val partnerId: String,
        var affinity: Int = 50,      // 0-100
        var interactions: Int = 0,
        var lastInteractionType: String = "neutral"
    )
    
    // Tratti dinamici per ogni Pokemon
    private val pokemonTraits = mutableMapOf<String, DynamicTraits>()
    
    /**
     * Mutable per-Pokemon counters, each starting at 50 or at 0. In this object only confidence,
     * battleExperience, winsStreak and lossStreak change. updateTraitsAfterBattle keeps confidence
     * in 0..100 and resets each streak when the other one grows, so at most one streak is non-zero
     * after any battle it records.
     */
    data class DynamicTraits(
        var confidence: Int = 50,     // Influenzato da vincite/perdite
        var sociability: Int = 50,
        var aggression: Int = 50,
        var curiosity: Int = 50,
        var loyalty: Int = 50,
        var battleExperience: Int = 0,
        var winsStreak: Int = 0,
        var lossStreak: Int = 0
    )
    
    /**
     * Ottieni o crea relazione tra due Pokemon
     */
    fun getRelationship(pokemonId: String, partnerId: String): Relationship {
        // The outer key is the first id and the inner key is the partner, so the lookup depends on
        // argument order. A missing entry is created with affinity 50 and zero interactions and
        // then stored, so the caller gets the live object and any change to it persists.
        return relationships
            .getOrPut(pokemonId) { mutableMapOf() }
            .getOrPut(partnerId) { Relationship(pokemonId, partnerId) }
    }
    
    /**
     * Aggiorna relazione dopo interazione
     */
    fun updateRelationship(
        pokemonId: String, 
        partnerId: String, 
        interactionType: String
    ) {
        // Going through getRelationship means a pair's first interaction starts from the default
        // affinity of 50 instead of failing.
        val rel = getRelationship(pokemonId, partnerId)
        // The counter and the last type are recorded before the switch. An interaction type the
        // switch does not know still counts toward the old-friends threshold of more than 20 in
        // generateRelationshipDialogue.
        rel.interactions++
        rel.lastInteractionType = interactionType
        
        // Each known type shifts affinity by a fixed step and then clamps to 0..100: fought -10,
        // helped +10, played +3, ignored -2, battle_together +5. For example, 95 after "helped"
        // becomes 105 and is cut to 100, and 1 after "ignored" becomes 0. Matching is exact and
        // case-sensitive, so "Fought" changes nothing; unknown strings leave affinity as it was.
        when (interactionType) {
            "fought" -> rel.affinity = (rel.affinity - 10).coerceIn(0, 100)
            "helped" -> rel.affinity = (rel.affinity + 10).coerceIn(0, 100)
            "played" -> rel.affinity = (rel.affinity + 3).coerceIn(0, 100)
            "ignored" -> rel.affinity = (rel.affinity - 2).coerceIn(0, 100)
            "battle_together" -> rel.affinity = (rel.affinity + 5).coerceIn(0, 100)
        }
    }
    
    /**
     * Ottieni traits dinamici di un Pokemon
     */
    fun getTraits(pokemonId: String): DynamicTraits {
        // Creates and stores a default trait set on first request, so every caller gets the same
        // non-null instance and changes to it persist.
        return pokemonTraits.getOrPut(pokemonId) { DynamicTraits() }
    }
    
    /**
     * Aggiorna traits dopo battaglia
     */
    fun updateTraitsAfterBattle(
        pokemonId: String,
        won: Boolean,
        wasClose: Boolean
    ) {
        // Getting traits through getTraits lets the first recorded battle start from the defaults:
        // confidence 50 and zero counters.
        val traits = getTraits(pokemonId)
        // Every battle adds to experience, won or lost. generatePersonalityResponse treats 50 or
        // more battles as veteran, and generateComplexEmotionalResponse treats fewer than 10 as
        // inexperienced.
        traits.battleExperience++
        
        if (won) {
            // A win extends the winning streak and clears the losing one, so the streak checks
            // elsewhere never see both streaks at once.
            traits.winsStreak++
            traits.lossStreak = 0
            // The base win bonus is clamped on its own before the close-win bonus, so the two
            // steps clamp separately. From 95, +3 gives 98, then +5 gives 103, which is cut to
            // 100. From 50, a plain win ends at 53 and a close win at 58.
            traits.confidence = (traits.confidence + 3).coerceIn(0, 100)
            
            // The close-win bonus stacks on the base +3, giving +8 in total before clamping.
            if (wasClose) {
                // Vittoria epica - grande boost
                traits.confidence = (traits.confidence + 5).coerceIn(0, 100)
            }
        } else {
            // A loss extends the losing streak and sets the winning streak back to zero. This ends
            // any run that getWinningStreakResponse or the proud scenario in
            // generateComplexEmotionalResponse relied on.
            traits.lossStreak++
            traits.winsStreak = 0
            // Every loss costs 2 confidence, clamped at 0.
            traits.confidence = (traits.confidence - 2).coerceIn(0, 100)
            
            // Troppe sconfitte abbassano la confidenza
            if (traits.lossStreak >= 3) {
                // From the third straight loss on, each loss costs 7 in all. Starting at 50,
                // losses give 48, 46, then 44 - 5 = 39, then 32. Clamping happens after each step,
                // so a confidence of 3 goes to 1 and then to 0.
                traits.confidence = (traits.confidence - 5).coerceIn(0, 100)
            }
        }
    }
    
    /**
     * Genera risposta basata su personalità evoluta
     */
    fun generatePersonalityResponse(
        pokemonId: String,
        @Suppress("UNUSED_PARAMETER") pokemonName: String,
        nature: String,
        event: EventType,
        @Suppress("UNUSED_PARAMETER") context: ResponseContext
    ): String? {
        // Looking the traits up creates a default entry for an unknown id. That entry matches none
        // of the branches below, so a new Pokemon gets null.
        val traits = getTraits(pokemonId)
        
        // Personalità influenzata dall'esperienza
        if (traits.confidence < 20 && event == EventType.BATTLE_START) {
            // This check comes first: a BATTLE_START with confidence under 20 always gets a
            // low-confidence line, even for a veteran or a Pokemon on a streak.
            return getLowConfidenceResponse(nature)
        }
        
        // Only reached when confidence is at least 20. Confidence must be strictly above 80, so 80
        // itself falls through to the later checks.
        if (traits.confidence > 80 && event == EventType.BATTLE_START) {
            // A Pokemon at confidence 81 with 60 battles gets this line, not the veteran one,
            // because this branch is tested first.
            return getHighConfidenceResponse(nature)
        }
        
        // Given the two confidence checks above, the veteran line is chosen only when confidence
        // is between 20 and 80 inclusive and battleExperience is 50 or more.
        if (traits.battleExperience >= 50 && event == EventType.BATTLE_START) {
            return getVeteranResponse(nature)
        }
        
        // Unlike the checks above, the streak checks ignore the event and fire for any EventType.
        // At BATTLE_START they apply only when no confidence or veteran branch matched. Five wins
        // in a row are needed, so four wins give null.
        if (traits.winsStreak >= 5) {
            return getWinningStreakResponse(nature)
        }
        
        // Needs three or more losses in a row. A win resets lossStreak and a loss resets
        // winsStreak, so at most one of these two branches can match.
        if (traits.lossStreak >= 3) {
            return getLosingStreakResponse(nature)
        }
        
        // Null means no trait-driven line applies, for example for a Pokemon at the defaults:
        // confidence 50, no battles and no streaks.
        return null
    }
    
    /**
     * Used when a Pokemon enters battle with confidence under 20. The Italian and English tables
     * are rebuilt on every call and keyed by lower-case nature names. The lookup lowercases the
     * argument, so "Timid" and "timid" reach the same list.
     */
    private fun getLowConfidenceResponse(nature: String): String {
        // Keys here are brave, timid, jolly, adamant, calm, lonely, sassy, naive and gentle. Any
        // other nature, such as quiet or bold, gets the single fallback line below.
        val responsesIt = mapOf(
            "brave" to listOf(
                "Devo... devo trovare il coraggio di nuovo...",
                "Le ultime sconfitte pesano... ma non mi arrendo!",
                "Ho perso fiducia... ma combatterò comunque!",
                "Un guerriero si rialza sempre... anche quando dubita..."
            ),
            "timid" to listOf(
                "N-non so se ce la faccio... ho fallito troppe volte...",
                "Ogni battaglia mi spaventa sempre di più...",
                "*trema* E se perdo ancora?",
                "M-magari questa volta andrà meglio... forse..."
            ),
            "jolly" to listOf(
                "Eheh... ultimamente non va benissimo, ma... sorrido lo stesso!",
                "Le cose andranno meglio! ...Vero? VERO?!",
                "Un po' di sfortuna, ma tornerò al top!",
                "*ride nervosamente* La fortuna girerà!"
            ),
            "adamant" to listOf(
                "No... non accetto questa situazione! Devo migliorare!",
                "Queste sconfitte non mi definiscono! Io VINCO!",
                "Ho deciso: basta perdere! Da ora si cambia!"
            ),
            "calm" to listOf(
                "Devo riflettere su cosa non funziona...",
                "Ogni sconfitta insegna qualcosa. Devo imparare.",
                "La tempesta passerà. Devo restare centrato."
            ),
            "lonely" to listOf(
                "Forse non sono fatto per le battaglie...",
                "Se solo avessi qualcuno che credesse in me...",
                "Le sconfitte pesano di più quando sei solo..."
            ),
            "sassy" to listOf(
                "Okay, FORSE ho avuto un momento difficile. FORSE.",
                "Non sono abituato a perdere. È... strano.",
                "Tutti hanno i loro momenti no. Anche i migliori. Come me."
            ),
            "naive" to listOf(
                "Perché continuo a perdere? Non capisco...",
                "Le battaglie sono più difficili di quanto pensassi...",
                "Forse devo imparare ancora tanto..."
            ),
            "gentle" to listOf(
                "Mi dispiace di non essere stato all'altezza...",
                "Spero che {trainer} non sia deluso da me...",
                "Farò del mio meglio per migliorare, lo prometto..."
            )
        )
        // The English table has the same keys as the Italian one, so the chosen language does not
        // change which natures get a tailored line.
        val responsesEn = mapOf(
            "brave" to listOf(
                "I must... I must find my courage again...",
                "The recent defeats weigh heavy... but I won't give up!",
                "I've lost confidence... but I'll fight anyway!",
                "A warrior always gets back up... even when they doubt..."
            ),
            "timid" to listOf(
                "I-I don't know if I can do this... I've failed too many times...",
                "Every battle scares me more and more...",
                "*trembles* What if I lose again?",
                "M-maybe this time will be better... maybe..."
            ),
            "jolly" to listOf(
                "Hehe... things haven't been great lately, but... I'm still smiling!",
                "Things will get better! ...Right? RIGHT?!",
                "A bit of bad luck, but I'll be back on top!",
                "*laughs nervously* Luck will turn around!"
            ),
            "adamant" to listOf(
                "No... I won't accept this situation! I must improve!",
                "These defeats don't define me! I WIN!",
                "I've decided: no more losing! Things change now!"
            ),
            "calm" to listOf(
                "I need to reflect on what's not working...",
                "Every defeat teaches something. I must learn.",
                "The storm will pass. I need to stay centered."
            ),
            "lonely" to listOf(
                "Maybe I'm not cut out for battles...",
                "If only someone believed in me...",
                "Defeats weigh heavier when you're alone..."
            ),
            "sassy" to listOf(
                "Okay, MAYBE I've had a rough patch. MAYBE.",
                "I'm not used to losing. It's... weird.",
                "Everyone has their off days. Even the best. Like me."
            ),
            "naive" to listOf(
                "Why do I keep losing? I don't understand...",
                "Battles are harder than I thought...",
                "Maybe I still have a lot to learn..."
            ),
            "gentle" to listOf(
                "I'm sorry I wasn't good enough...",
                "I hope {trainer} isn't disappointed in me...",
                "I'll do my best to improve, I promise..."
            )
        )
        // Both tables go to Lang.tMap, and only the map it returns is looked up.
        val responses = Lang.tMap(responsesIt, responsesEn)
        // random() picks one entry of the nature's list uniformly. It would throw on an empty
        // list, but every list here has three or four lines. The elvis branch only covers a nature
        // that is not a key and returns one fixed sentence.
        return responses[nature.lowercase()]?.random() ?: Lang.t(
            "Non mi sento molto sicuro ultimamente...",
            "I haven't been feeling very confident lately..."
        )
    }
    
    /**
     * Used at BATTLE_START when confidence is above 80 and the low-confidence branch did not
     * match. It follows the same lookup pattern as getLowConfidenceResponse but has its own set of
     * natures.
     */
    private fun getHighConfidenceResponse(nature: String): String {
        // Keys here are brave, bold, sassy, jolly, adamant, calm, quiet, modest, naive and gentle.
        // Timid has no entry, so a confident timid Pokemon gets the generic line.
        val responsesIt = mapOf(
            "brave" to listOf(
                "NESSUNO può fermarmi! Sono INVINCIBILE!",
                "Ho vinto così tante volte... questa sarà uguale!",
                "Il mio spirito guerriero non conosce limiti!",
                "Portate chi volete! Li sconfiggerò TUTTI!"
            ),
            "bold" to listOf(
                "AMMIRATE il campione! IO sono la leggenda!",
                "Altra vittoria in arrivo! Come sempre!",
                "Poveri illusi... non sanno chi affrontano!",
                "Io non combatto per vincere. Io combatto per DOMINARE!"
            ),
            "sassy" to listOf(
                "Oh please, come se potessi perdere. Io.",
                "Un'altra passeggiata. Noioso, davvero.",
                "La perfezione non perde. Io sono la perfezione.",
                "Dovrebbero ringraziarmi per averli battuti con stile."
            ),
            "jolly" to listOf(
                "WOO-HOO! Sono ON FIRE! Nessuno mi ferma oggi!",
                "Mi sento FANTASTICO! Portatemi chiunque!",
                "Energia al MASSIMO! Questa sarà EPICA!",
                "YEEEES! Pronto a vincere ancora!"
            ),
            "adamant" to listOf(
                "La mia determinazione è ASSOLUTA! Vincerò!",
                "Ho DECISO che vincerò. E io non cambio idea!",
                "Niente mi fermerà! NIENTE!",
                "La vittoria è l'unica opzione che accetto!"
            ),
            "calm" to listOf(
                "Sono in armonia con me stesso. Posso affrontare tutto.",
                "La mente serena è l'arma più potente.",
                "So esattamente cosa devo fare. Vincerò.",
                "La calma è la mia forza. E oggi sono calmissimo."
            ),
            "quiet" to listOf(
                "...*sguardo determinato*...",
                "Non servono parole. I fatti parleranno.",
                "*annuisce con sicurezza*",
                "..."
            ),
            "modest" to listOf(
                "M-mi sento in forma, ma non voglio vantarmi...",
                "Forse posso farcela... sì, ce la farò!",
                "Le statistiche dicono che vinco. Ma restiamo umili.",
                "Sono pronto. Ho lavorato duro per questo."
            ),
            "naive" to listOf(
                "WOW mi sento così FORTE oggi! Posso vincere tutto!",
                "È come se avessi superpoteri! AMAZING!",
                "Nulla può andare storto! Sono INVINCIBILE!",
                "Questa sarà la migliore battaglia di SEMPRE!"
            ),
            "gentle" to listOf(
                "Mi sento sereno e pronto. Farò del mio meglio.",
                "Con il supporto di {trainer}, so che posso farcela.",
                "La forza viene dal cuore. E il mio è forte oggi.",
                "Combatterò con tutto me stesso, per chi amo."
            )
        )
        // The English entries have the same ten keys with four lines each, matching the Italian
        // counts.
        val responsesEn = mapOf(
            "brave" to listOf(
                "NOBODY can stop me! I'm INVINCIBLE!",
                "I've won so many times... this will be no different!",
                "My warrior spirit knows no limits!",
                "Bring whoever you want! I'll defeat them ALL!"
            ),
            "bold" to listOf(
                "BEHOLD the champion! I am the legend!",
                "Another victory incoming! As always!",
                "Poor fools... they don't know who they're facing!",
                "I don't fight to win. I fight to DOMINATE!"
            ),
            "sassy" to listOf(
                "Oh please, as if I could lose. Me.",
                "Another walk in the park. Boring, really.",
                "Perfection doesn't lose. I am perfection.",
                "They should thank me for beating them with style."
            ),
            "jolly" to listOf(
                "WOO-HOO! I'm ON FIRE! Nobody's stopping me today!",
                "I feel FANTASTIC! Bring anyone on!",
                "Energy at MAXIMUM! This is gonna be EPIC!",
                "YEEEES! Ready to win again!"
            ),
            "adamant" to listOf(
                "My determination is ABSOLUTE! I will win!",
                "I've DECIDED I'll win. And I don't change my mind!",
                "Nothing will stop me! NOTHING!",
                "Victory is the only option I accept!"
            ),
            "calm" to listOf(
                "I'm in harmony with myself. I can face anything.",
                "A serene mind is the most powerful weapon.",
                "I know exactly what I need to do. I'll win.",
                "Calm is my strength. And today I'm the calmest."
            ),
            "quiet" to listOf(
                "...*determined look*...",
                "No words needed. Actions will speak.",
                "*nods confidently*",
                "..."
            ),
            "modest" to listOf(
                "I-I feel in good shape, but I don't want to brag...",
                "Maybe I can do it... yes, I will!",
                "Stats say I'll win. But let's stay humble.",
                "I'm ready. I've worked hard for this."
            ),
            "naive" to listOf(
                "WOW I feel so STRONG today! I can win everything!",
                "It's like I have superpowers! AMAZING!",
                "Nothing can go wrong! I'm INVINCIBLE!",
                "This is gonna be the best battle EVER!"
            ),
            "gentle" to listOf(
                "I feel calm and ready. I'll do my best.",
                "With {trainer}'s support, I know I can make it.",
                "Strength comes from the heart. And mine is strong today.",
                "I'll fight with everything I have, for those I love."
            )
        )
        val responses = Lang.tMap(responsesIt, responsesEn)
        // The nature is lowercased before the lookup, and a missing key gives one fixed line
        // rather than a random pick.
        return responses[nature.lowercase()]?.random() ?: Lang.t(
            "Mi sento incredibilmente forte oggi!",
            "I feel incredibly strong today!"
        )
    }
    
    /**
     * Used at BATTLE_START after 50 or more battles, when confidence is within 20..80. Its
     * fallback differs from the other helpers: an unknown nature gets a random line from a
     * five-line list instead of one fixed sentence.
     */
    private fun getVeteranResponse(nature: String): String {
        // Keys are brave, calm, timid, sassy, jolly, adamant, quiet, gentle, lonely and serious,
        // with three lines each. Serious appears here but not in the low- or high-confidence
        // tables.
        val responsesIt = mapOf(
            "brave" to listOf(
                "Cento battaglie mi hanno forgiato. Questa è solo un'altra.",
                "Un guerriero temprato da mille scontri. Questo sono io.",
                "Ho combattuto nemici che farebbero tremare chiunque. Sono pronto."
            ),
            "calm" to listOf(
                "L'esperienza porta saggezza. E io ne ho accumulata tanta.",
                "Dopo tutte queste battaglie, vedo il campo con occhi diversi.",
                "Un veterano sa che la fretta è il nemico. Pazienza e strategia."
            ),
            "timid" to listOf(
                "A-anche se ho combattuto tanto... la paura non se ne va...",
                "L'esperienza mi ha insegnato a convivere con la paura...",
                "Tante battaglie... eppure il cuore batte ancora forte..."
            ),
            "sassy" to listOf(
                "Oh, un'altra battaglia? *sbadiglio* Ne ho viste così tante...",
                "Dovrei tenere il conto delle mie vittorie? Servirebbe un libro.",
                "L'esperienza è sexy. E io ne ho DA VENDERE."
            ),
            "jolly" to listOf(
                "WOW tante battaglie! E sono ancora qui più forte che mai!",
                "Ogni battaglia è stata un'avventura! Pronto per la prossima!",
                "L'esperienza mi ha insegnato a divertirmi in ogni scontro!"
            ),
            "adamant" to listOf(
                "Ogni battaglia mi ha reso più determinato. Inarrestabile.",
                "L'esperienza ha temprato la mia volontà come l'acciaio.",
                "Ho DECISO di vincere ogni volta. E così è stato."
            ),
            "quiet" to listOf(
                "*sguardo di chi ha visto molto*",
                "...",
                "*annuisce con saggezza silenziosa*"
            ),
            "gentle" to listOf(
                "Tante battaglie... ma non ho mai perso la gentilezza.",
                "L'esperienza mi ha insegnato a combattere con amore.",
                "Sono un veterano, ma il mio cuore resta dolce."
            ),
            "lonely" to listOf(
                "Tante battaglie, per lo più da solo...",
                "L'esperienza è una compagna silenziosa.",
                "Ho combattuto tanto. Spesso senza nessuno al mio fianco..."
            ),
            "serious" to listOf(
                "Le statistiche parlano chiaro: l'esperienza è fondamentale.",
                "Analisi delle battaglie passate: 94% efficienza tattica.",
                "Un veterano non improvvisa. Calcola."
            )
        )
        // The English table keeps the same ten keys and line counts as the Italian one.
        val responsesEn = mapOf(
            "brave" to listOf(
                "A hundred battles have forged me. This is just another one.",
                "A warrior tempered by a thousand fights. That's who I am.",
                "I've fought enemies that would make anyone tremble. I'm ready."
            ),
            "calm" to listOf(
                "Experience brings wisdom. And I've accumulated a lot.",
                "After all these battles, I see the field with different eyes.",
                "A veteran knows that haste is the enemy. Patience and strategy."
            ),
            "timid" to listOf(
                "E-even though I've fought so much... the fear doesn't go away...",
                "Experience taught me to live with the fear...",
                "So many battles... yet my heart still pounds..."
            ),
            "sassy" to listOf(
                "Oh, another battle? *yawn* I've seen so many...",
                "Should I keep count of my victories? I'd need a whole book.",
                "Experience is sexy. And I have PLENTY."
            ),
            "jolly" to listOf(
                "WOW so many battles! And I'm still here stronger than ever!",
                "Every battle has been an adventure! Ready for the next one!",
                "Experience taught me to have fun in every fight!"
            ),
            "adamant" to listOf(
                "Every battle has made me more determined. Unstoppable.",
                "Experience has tempered my will like steel.",
                "I DECIDED to win every time. And so it was."
            ),
            "quiet" to listOf(
                "*the look of one who has seen much*",
                "...",
                "*nods with silent wisdom*"
            ),
            "gentle" to listOf(
                "So many battles... but I never lost my gentleness.",
                "Experience taught me to fight with love.",
                "I'm a veteran, but my heart remains soft."
            ),
            "lonely" to listOf(
                "So many battles, mostly alone...",
                "Experience is a silent companion.",
                "I've fought so much. Often with no one by my side..."
            ),
            "serious" to listOf(
                "The statistics speak clearly: experience is fundamental.",
                "Past battle analysis: 94% tactical efficiency.",
                "A veteran doesn't improvise. They calculate."
            )
        )
        val responses = Lang.tMap(responsesIt, responsesEn)
        // When the nature is a key, random() picks from its list. Otherwise Lang.tList receives
        // both five-line fallback lists, and random() picks from the list it returns, so this path
        // never gives null.
        return responses[nature.lowercase()]?.random() ?: Lang.tList(
            listOf(
                "Ho visto centinaia di battaglie... questa non mi spaventa.",
                "L'esperienza è la mia arma migliore.",
                "Dopo tutto quello che ho passato, sono pronto a tutto.",
                "Un veterano sa quando colpire e quando aspettare.",
                "Le cicatrici raccontano storie. Le mie parlano di sopravvivenza."
            ),
            listOf(
                "I've seen hundreds of battles... this one doesn't scare me.",
                "Experience is my greatest weapon.",
                "After everything I've been through, I'm ready for anything.",
                "A veteran knows when to strike and when to wait.",
                "Scars tell stories. Mine speak of survival."
            )
        ).random()
    }
    
    /**
     * Used for any event once winsStreak reaches 5, unless a BATTLE_START branch above matched
     * first. It uses the same lowercase lookup with a single fixed fallback.
     */
    private fun getWinningStreakResponse(nature: String): String {
        // Keys are jolly, brave, bold, sassy, modest, adamant, calm, naive, gentle and quiet.
        // Timid, lonely and serious are absent and get the fallback.
        val responsesIt = mapOf(
            "jolly" to listOf(
                "INARRESTABILE! Altra vittoria in arrivo! YEEE!",
                "WOOOHOOO! Chi può fermarmi?! NESSUNO!",
                "SERIE VINCENTE BABY! Continua così!"
            ),
            "brave" to listOf(
                "La serie vincente continua! Nessuno mi ferma!",
                "Vittoria dopo vittoria! Questo è il mio destino!",
                "Il mio spirito di battaglia è INFUOCATO!"
            ),
            "bold" to listOf(
                "Ovvio che vincerò. Non ricordo l'ultima sconfitta!",
                "Sono nato per vincere. I fatti lo dimostrano.",
                "DOMINAZIONE TOTALE! Ecco cosa faccio!"
            ),
            "sassy" to listOf(
                "Vincere è diventato così... noioso. Troppo facile.",
                "*lima le unghie* Oh, ho vinto di nuovo? Che sorpresa.",
                "A questo punto dovrebbero arrendersi prima."
            ),
            "modest" to listOf(
                "S-sto andando bene... non voglio montarmi la testa però...",
                "È andata bene anche questa volta... grazie a tutti...",
                "Forse sto migliorando davvero... ma resto umile."
            ),
            "adamant" to listOf(
                "QUESTO è il risultato della determinazione!",
                "Ho DECISO di vincere! E così sarà! SEMPRE!",
                "Niente può fermare chi ha deciso di vincere!"
            ),
            "calm" to listOf(
                "La serie continua. Resto concentrato.",
                "Buoni risultati. Ma non bisogna mai abbassare la guardia.",
                "Vittorie consecutive. Meditazione e preparazione pagano."
            ),
            "naive" to listOf(
                "WOW! Sto vincendo TUTTO! Sono il MIGLIORE!",
                "Non riesco a smettere di vincere! È FANTASTICO!",
                "Forse sono diventato SUPER FORTE senza accorgermene!"
            ),
            "gentle" to listOf(
                "Grazie a {trainer} sto andando così bene...",
                "Ogni vittoria è un regalo. Sono grato.",
                "Spero di continuare a rendere orgoglioso {trainer}."
            ),
            "quiet" to listOf(
                "*piccolo sorriso soddisfatto*",
                "...*annuisce*...",
                "..."
            )
        )
        // The English table has the same keys with three lines each, so switching language keeps
        // the same coverage.
        val responsesEn = mapOf(
            "jolly" to listOf(
                "UNSTOPPABLE! Another victory incoming! YEEE!",
                "WOOOHOOO! Who can stop me?! NOBODY!",
                "WINNING STREAK BABY! Keep it going!"
            ),
            "brave" to listOf(
                "The winning streak continues! Nobody stops me!",
                "Victory after victory! This is my destiny!",
                "My battle spirit is ON FIRE!"
            ),
            "bold" to listOf(
                "Of course I'll win. I can't remember my last defeat!",
                "I was born to win. The facts prove it.",
                "TOTAL DOMINATION! That's what I do!"
            ),
            "sassy" to listOf(
                "Winning has become so... boring. Too easy.",
                "*files nails* Oh, I won again? What a surprise.",
                "At this point they should just surrender."
            ),
            "modest" to listOf(
                "I-I'm doing well... I don't want to get a big head though...",
                "It went well this time too... thanks everyone...",
                "Maybe I'm actually improving... but I'll stay humble."
            ),
            "adamant" to listOf(
                "THIS is the result of determination!",
                "I DECIDED to win! And so it shall be! ALWAYS!",
                "Nothing can stop someone who's decided to win!"
            ),
            "calm" to listOf(
                "The streak continues. Stay focused.",
                "Good results. But one must never let their guard down.",
                "Consecutive victories. Meditation and preparation pay off."
            ),
            "naive" to listOf(
                "WOW! I'm winning EVERYTHING! I'm the BEST!",
                "I can't stop winning! It's AMAZING!",
                "Maybe I became SUPER STRONG without realizing it!"
            ),
            "gentle" to listOf(
                "Thanks to {trainer} I'm doing so well...",
                "Every victory is a gift. I'm grateful.",
                "I hope I keep making {trainer} proud."
            ),
            "quiet" to listOf(
                "*small satisfied smile*",
                "...*nods*...",
                "..."
            )
        )
        val responses = Lang.tMap(responsesIt, responsesEn)
        // Lowercasing the argument makes the lookup case-insensitive, because the table keys are
        // already lower case.
        return responses[nature.lowercase()]?.random() ?: Lang.t("Sono in forma smagliante!", "I'm in top form!")
    }
    
    /**
     * Used for any event once lossStreak reaches 3 and nothing earlier matched. At that same
     * streak level updateTraitsAfterBattle takes the extra 5 confidence per loss, so repeated
     * losses push confidence down toward the under-20 branch checked first.
     */
    private fun getLosingStreakResponse(nature: String): String {
        // This table covers the most natures, eleven in all, including serious and quiet. Bold and
        // modest are not keys and fall back.
        val responsesIt = mapOf(
            "brave" to listOf(
                "Non importa quante volte cado... mi rialzo SEMPRE!",
                "Queste sconfitte forgeranno la mia prossima vittoria!",
                "Un guerriero non si arrende! MAI!"
            ),
            "timid" to listOf(
                "*singhiozzo* P-perché continuo a perdere...?",
                "F-forse dovrei smettere di combattere...",
                "H-ho paura di deludere ancora {trainer}..."
            ),
            "adamant" to listOf(
                "Questa serie FINISCE ORA! Ho DECISO!",
                "BASTA! Non accetto altre sconfitte!",
                "Il mio orgoglio non tollera questo! VINCO la prossima!"
            ),
            "jolly" to listOf(
                "Eheh... la fortuna girerà! Ne sono sicuro! ...Forse?",
                "Un po' di sfortuna ma HEY! Resta positivi!",
                "*risata nervosa* V-va tutto bene! TUTTO BENISSIMO!"
            ),
            "lonely" to listOf(
                "Forse sono destinato a perdere... sempre solo... sempre sconfitto...",
                "Nessuno crede in me... e forse hanno ragione...",
                "Le sconfitte pesano di più quando sei solo..."
            ),
            "sassy" to listOf(
                "Okay, CHIARAMENTE c'è un complotto contro di me.",
                "Non è colpa MIA. Gli avversari erano... fortunati.",
                "Ugh. Questo momento NO finirà. PRESTO."
            ),
            "calm" to listOf(
                "Devo analizzare cosa non funziona. Con calma.",
                "Le sconfitte insegnano più delle vittorie. Imparo.",
                "Respiro. Concentro. La prossima andrà meglio."
            ),
            "naive" to listOf(
                "Non capisco... perché perdo sempre...?",
                "Forse faccio qualcosa di sbagliato... ma cosa?",
                "Le battaglie sono difficili... pensavo di essere forte..."
            ),
            "gentle" to listOf(
                "Mi dispiace, {trainer}... ti sto deludendo...",
                "Farò meglio... lo prometto... devo provarci ancora...",
                "Non voglio che {trainer} sia triste per colpa mia..."
            ),
            "serious" to listOf(
                "Devo rivedere le strategie. Questi risultati sono inaccettabili.",
                "Analisi: errori tattici ripetuti. Correzione necessaria.",
                "Le probabilità di vittoria devono aumentare. Ottimizzerò."
            ),
            "quiet" to listOf(
                "*sguardo basso*",
                "...*sospiro silenzioso*...",
                "..."
            )
        )
        // The English table has the same eleven keys with three lines each.
        val responsesEn = mapOf(
            "brave" to listOf(
                "No matter how many times I fall... I ALWAYS get back up!",
                "These defeats will forge my next victory!",
                "A warrior never gives up! NEVER!"
            ),
            "timid" to listOf(
                "*sob* W-why do I keep losing...?",
                "M-maybe I should stop fighting...",
                "I-I'm afraid of disappointing {trainer} again..."
            ),
            "adamant" to listOf(
                "This streak ENDS NOW! I've DECIDED!",
                "ENOUGH! I won't accept any more defeats!",
                "My pride won't tolerate this! I WIN the next one!"
            ),
            "jolly" to listOf(
                "Hehe... luck will turn around! I'm sure! ...Maybe?",
                "A bit of bad luck but HEY! Stay positive!",
                "*nervous laughter* E-everything's fine! TOTALLY FINE!"
            ),
            "lonely" to listOf(
                "Maybe I'm destined to lose... always alone... always defeated...",
                "Nobody believes in me... and maybe they're right...",
                "Defeats weigh more when you're alone..."
            ),
            "sassy" to listOf(
                "Okay, CLEARLY there's a conspiracy against me.",
                "It's NOT my fault. The opponents were... lucky.",
                "Ugh. This slump will end. SOON."
            ),
            "calm" to listOf(
                "I need to analyze what's not working. Calmly.",
                "Defeats teach more than victories. I'm learning.",
                "Breathe. Focus. The next one will be better."
            ),
            "naive" to listOf(
                "I don't understand... why do I always lose...?",
                "Maybe I'm doing something wrong... but what?",
                "Battles are hard... I thought I was strong..."
            ),
            "gentle" to listOf(
                "I'm sorry, {trainer}... I'm letting you down...",
                "I'll do better... I promise... I have to keep trying...",
                "I don't want {trainer} to be sad because of me..."
            ),
            "serious" to listOf(
                "I need to review strategies. These results are unacceptable.",
                "Analysis: repeated tactical errors. Correction required.",
                "Victory probability must increase. I will optimize."
            ),
            "quiet" to listOf(
                "*looks down*",
                "...*silent sigh*...",
                "..."
            )
        )
        val responses = Lang.tMap(responsesIt, responsesEn)
        // Entries that contain {trainer} are returned with the placeholder unchanged.
        return responses[nature.lowercase()]?.random() ?: Lang.t(
            "Devo invertire questa tendenza...",
            "I need to turn this around..."
        )
    }
    
    /**
     * Genera dialogo complesso basato su più fattori
     */
    fun generateComplexEmotionalResponse(
        pokemonId: String,
        nature: String,
        mood: Mood?,
        healthPercent: Int,
        friendship: Int,
        timeOfDay: String,
        weather: String
    ): String? {
        // Traits are fetched before any mood check, so even a call that returns null leaves a
        // default trait entry for an unknown id. Only the scared and proud scenarios read them.
        val traits = getTraits(pokemonId)
        
        // Scenario 1: Pokemon stanco di notte con cattiva salute
        if (mood == Mood.TIRED) {
            // Both conditions are exact: timeOfDay must be "night" or "midnight" in that spelling,
            // and health must be strictly below 30, so 29 qualifies and 30 does not. A TIRED
            // Pokemon that misses this falls through to later scenarios, none of which accept
            // TIRED, so the method returns null.
            if (timeOfDay in listOf("night", "midnight") && healthPercent < 30) {
                // The nature picks one of three tailored lines, and every other nature shares the
                // else line, so once this scenario matches a string is always returned.
                return when (nature.lowercase()) {
                    "brave" -> Lang.t("*lotta per stare sveglio* Devo... proteggere... {trainer}...", "*struggles to stay awake* I must... protect... {trainer}...")
                    "jolly" -> Lang.t("*sbadiglio forzato* Sono... ancora... divertente... zzz...", "*forced yawn* I'm... still... fun... zzz...")
                    "timid" -> Lang.t("*si rannicchia tremando* H-ho paura del buio... e sto così male...", "*curls up shaking* I-I'm scared of the dark... and I feel so sick...")
                    else -> Lang.t("*esausto* La notte è lunga... e io sono stanco...", "*exhausted* The night is long... and I'm so tired...")
                }
            }
        }
        
        // Scenario 2: Pokemon arrabbiato sotto la pioggia con amicizia bassa
        if (mood == Mood.ANGRY && weather == "rain" && friendship < 50) {
            // Reached only for ANGRY with weather exactly "rain" and friendship strictly under 50.
            // Adamant, rash and sassy get their own line; every other nature shares the else line.
            return when (nature.lowercase()) {
                "adamant" -> Lang.t("Prima mi trascuri, poi mi bagni?! BASTA!", "First you neglect me, then you soak me?! ENOUGH!")
                "rash" -> Lang.t("QUESTA PIOGGIA! QUESTA SITUAZIONE! AAAARGH!", "THIS RAIN! THIS SITUATION! AAAARGH!")
                "sassy" -> Lang.t("Fantastico. Piove E sono arrabbiato. Giornata PERFETTA.", "Fantastic. It's raining AND I'm angry. PERFECT day.")
                else -> Lang.t("Non sono dell'umore per questa pioggia...", "I'm not in the mood for this rain...")
            }
        }
        
        // Scenario 3: Pokemon felice all'alba con amicizia alta
        if (mood == Mood.HAPPY && timeOfDay == "dawn" && friendship > 200) {
            // Needs mood HAPPY, timeOfDay exactly "dawn" and friendship strictly above 200, so a
            // friendship of exactly 200 does not qualify.
            return when (nature.lowercase()) {
                "gentle" -> Lang.t("L'alba e' cosi' bella... come il nostro legame, {trainer}...", "The dawn is so beautiful... just like our bond, {trainer}...")
                "brave" -> Lang.t("Un nuovo giorno, nuove avventure insieme! Avanti!", "A new day, new adventures together! Let's go!")
                "jolly" -> Lang.t("Un nuovo giorno con il mio {trainer} preferito! EVVIVA!", "A new day with my favorite {trainer}! HOORAY!")
                else -> Lang.t("Che bella alba... e che bello essere qui con te, {trainer}!", "What a beautiful dawn... and how nice to be here with you, {trainer}!")
            }
        }
        
        // Scenario 4: Pokemon spaventato dal fulmine con poca esperienza
        if (mood == Mood.SCARED && weather == "thunder" && traits.battleExperience < 10) {
            // Only for SCARED with weather exactly "thunder" and fewer than 10 recorded battles. A
            // Pokemon with no history qualifies, and from the tenth battle on this line stops
            // appearing.
            return when (nature.lowercase()) {
                "bashful" -> Lang.t("*si copre le orecchie* T-troppo rumore... troppo...", "*covers ears* T-too much noise... too much...")
                "naive" -> Lang.t("C-cosa sono quelle luci nel cielo?! FANNO PAURA!", "W-what are those lights in the sky?! THEY'RE SCARY!")
                "timid" -> Lang.t("I-I TUONI! {trainer}! AIUTOOOO! *si nasconde*", "T-THE THUNDER! {trainer}! HEEEELP! *hides*")
                else -> Lang.t("*sobbalza ad ogni tuono* N-non mi ci abituo...", "*jumps at every thunder* I-I can't get used to it...")
            }
        }
        
        // Scenario 5: Pokemon orgoglioso dopo serie di vincite
        if (mood == Mood.PROUD && traits.winsStreak >= 3) {
            // Needs mood PROUD and three or more consecutive wins. One loss resets winsStreak to 0
            // and ends this case until three new wins.
            return when (nature.lowercase()) {
                "adamant" -> Lang.t("La mia determinazione paga! NESSUNO mi ferma!", "My determination pays off! NOBODY stops me!")
                "bold" -> Lang.t("Tre vittorie di fila! Sono LEGGENDARIO!", "Three wins in a row! I'm LEGENDARY!")
                "sassy" -> Lang.t("Ancora un'altra vittoria? *sbadiglio* Che noia vincere sempre.", "Yet another victory? *yawn* How boring to always win.")
                else -> Lang.t("Mi sento così orgoglioso delle mie vittorie!", "I feel so proud of my victories!")
            }
        }
        
        // Each scenario tests a different Mood constant, so at most one can match. A null mood, or
        // any mood outside the five named here, ends at this line.
        return null
    }
    
    /**
     * Genera dialogo tra due Pokemon basato sulla relazione
     */
    fun generateRelationshipDialogue(
        pokemon1Id: String,
        pokemon1Name: String,
        pokemon1Nature: String,
        pokemon2Id: String,
        pokemon2Name: String,
        pokemon2Nature: String
    ): Pair<String, String>? {
        // Only the pokemon1-to-pokemon2 direction is read, and the reverse entry may hold a
        // different affinity. A pair that was never updated is created at affinity 50 with 0
        // interactions, so it gets null.
        val relationship = getRelationship(pokemon1Id, pokemon2Id)
        
        // Alta affinità = amici
        if (relationship.affinity > 75) {
            // Affinity must be strictly above 75, so 75 still counts as neutral. In the returned
            // pair, the first line is spoken by pokemon1 and addresses pokemon2, and the second is
            // pokemon2's reply.
            return getHighAffinityDialogue(
                pokemon1Name, pokemon1Nature,
                pokemon2Name, pokemon2Nature
            )
        }
        
        // Bassa affinità = rivalità
        if (relationship.affinity < 25) {
            // Affinity must be strictly below 25. Affinity is checked before interactions, so a
            // long-running pair at either extreme never gets the old-friends lines.
            return getLowAffinityDialogue(
                pokemon1Name, pokemon1Nature,
                pokemon2Name, pokemon2Nature
            )
        }
        
        // Molte interazioni ma affinità neutra = vecchi amici
        if (relationship.interactions > 20) {
            // Needs more than 20 interactions with affinity in 25..75. Every update counts, fights
            // included, so a pair that has fought often can still end up here. pokemon2Nature is
            // not passed on.
            return getOldFriendsDialogue(pokemon1Name, pokemon1Nature, pokemon2Name)
        }
        
        // Null for a neutral pair with 20 or fewer interactions, such as a fresh pair at affinity
        // 50 with 0 interactions.
        return null
    }
    
    /**
     * The names are inserted into the templates when the lists are built, so both language lists
     * are formatted on every call. The two nature parameters are accepted but not read.
     */
    private fun getHighAffinityDialogue(
        name1: String,
        @Suppress("UNUSED_PARAMETER") nature1: String,
        name2: String,
        @Suppress("UNUSED_PARAMETER") nature2: String
    ): Pair<String, String> {
        // Italian version
        val italianDialogues = listOf(
            "$name2! Il mio migliore amico! Come stai?!|Ehi $name1! Sempre felice di vederti!",
            "Sai $name2, sono contento di averti nel team.|Anche io, $name1. Siamo una grande squadra!",
            "$name2, ti copro le spalle! Sempre!|Lo so $name1. Posso sempre contare su di te.",
            "Ricordi quella battaglia insieme? Epica!|Come potrei dimenticarla, $name1? Leggendaria!"
        )
        
        // English version
        val englishDialogues = listOf(
            "$name2! My best friend! How are you?!|Hey $name1! Always happy to see you!",
            "You know $name2, I'm glad to have you on the team.|Me too, $name1. We're a great squad!",
            "$name2, I've got your back! Always!|I know $name1. I can always count on you.",
            "Remember that battle together? Epic!|How could I forget, $name1? Legendary!"
        )
        
        // Use Lang.tList for proper bilingual support
        val dialogues = Lang.tList(italianDialogues, englishDialogues)
        
        // Each template holds one "|" separating pokemon1's line from pokemon2's reply; split
        // gives the two halves, and the pair is (first, second). With name1 "A" and name2 "B", the
        // first English template gives "B! My best friend! How are you?!" and "Hey A! Always happy
        // to see you!".
        return dialogues.random().split("|").let { it[0] to it[1] }
    }
    
    /**
     * Same shape as getHighAffinityDialogue but with rival lines. The names are built into the
     * templates when the lists are created, and neither nature argument is read.
     */
    private fun getLowAffinityDialogue(
        name1: String,
        @Suppress("UNUSED_PARAMETER") nature1: String,
        name2: String,
        @Suppress("UNUSED_PARAMETER") nature2: String
    ): Pair<String, String> {
        // Italian version
        val italianDialogues = listOf(
            "Hmph. $name2. Sei ancora qui.|Potrei dire lo stesso di te, $name1.",
            "Stai lontano da me, $name2.|Con piacere, $name1. Non ti sopporto.",
            "$name2... un giorno ti batterò.|Continua a sognare, $name1.",
            "Non mi fido di te, $name2.|Il sentimento è reciproco, $name1."
        )
        
        // English version
        val englishDialogues = listOf(
            "Hmph. $name2. You're still here.|I could say the same about you, $name1.",
            "Stay away from me, $name2.|Gladly, $name1. I can't stand you.",
            "$name2... one day I'll beat you.|Keep dreaming, $name1.",
            "I don't trust you, $name2.|The feeling is mutual, $name1."
        )
        
        // Use Lang.tList for proper bilingual support
        val dialogues = Lang.tList(italianDialogues, englishDialogues)
        
        // The split on "|" gives pokemon1's jab first and pokemon2's answer second, matching the
        // order used by the other dialogue helpers.
        return dialogues.random().split("|").let { it[0] to it[1] }
    }
    
    /**
     * Takes only one nature, and it is not read. It has three templates per language instead of
     * four, so each line comes up about one time in three.
     */
    private fun getOldFriendsDialogue(
        name1: String,
        @Suppress("UNUSED_PARAMETER") nature1: String,
        name2: String
    ): Pair<String, String> {
        // Italian version
        val italianDialogues = listOf(
            "Ne abbiamo passate tante insieme, $name2...|Già... bei ricordi, $name1.",
            "Ti ricordi quando eravamo piccoli, $name2?|Come ieri, $name1. Siamo cresciuti tanto.",
            "Quante battaglie insieme, eh $name2?|Ho perso il conto, $name1. Troppe!"
        )
        
        // English version
        val englishDialogues = listOf(
            "We've been through so much together, $name2...|Yeah... good memories, $name1.",
            "Remember when we were little, $name2?|Like yesterday, $name1. We've grown so much.",
            "So many battles together, huh $name2?|I've lost count, $name1. Way too many!"
        )
        
        // Use Lang.tList for proper bilingual support
        val dialogues = Lang.tList(italianDialogues, englishDialogues)
        
        // Same "|" split as the other dialogue helpers. The first half names name2, so it belongs
        // to pokemon1, and the second half answers with name1.
        return dialogues.random().split("|").let { it[0] to it[1] }
    }
}
