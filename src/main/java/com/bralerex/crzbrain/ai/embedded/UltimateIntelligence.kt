/*
 * Produces optional one-line Italian remarks for a Pokemon, each picked from fixed phrase lists
 * according to its nature string and, in some methods, an emotion, trainer action or scenario key.
 * Every public generator first draws Random.nextFloat() against its own threshold and returns null
 * when the draw is above it, so most calls yield nothing. Natures and most keys are matched after
 * lowercase(). Unmatched values fall back to a default line or to null. Some generators read
 * totalBattles, wins or losses from LearningSystem.battleStats by pokemonId and treat a missing
 * entry as zero; nothing here writes any state. generateGeniusResponse calls most of the
 * generators in a fixed order, gathers the non-null lines and returns at most two of them.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * UltimateIntelligence
 *
 * 1. REASONING - Pokemon che RAGIONANO su situazioni
 * 2. THEORY OF MIND - Pokemon inferiscono pensieri di altri
 * 3. META-COGNITION - Pokemon riflettono su se stessi
 * 4. EMPATIA AVANZATA - Pokemon sentono e rispondono alle emozioni altrui
 * 5. CREATIVITÀ - Pokemon pensano fuori dagli schemi
 * 6. CAUSALITÀ - Comprensione di cause ed effetti
 * 7. ASPETTATIVE FUTURE - Immaginano "cosa faremo domani"
 */
object UltimateIntelligence {
    
    // ==================== 1. REASONING - RAGIONAMENTO ====================
    
    /**
     * Il Pokemon crea una CATENA di ragionamento.
     * "Quindi... poiché piove, il nemico sarà lento, dunque..."
     */
    fun reason(
        pokemonId: String,
        nature: String,
        situation: String,
        context: ResponseContext,
        knownFacts: List<String> = emptyList()
    ): String? {
        // Il Pokemon ragiona solo a volte
        if (Random.nextFloat() > 0.12) return null
        
        // Costruisci la catena di fatti
        val facts = mutableListOf<String>()
        
        // Fatti dal contesto
        when (context.weather) {
            "rain" -> facts.add("sta piovendo")
            "thunder" -> facts.add("c'e' un temporale")
            "snow" -> facts.add("sta nevicando")
        }
        
        // Only these four time values add a fact; any other timeOfDay, like an unmatched weather
        // above, contributes nothing. Facts are collected in a fixed order: weather, then time,
        // then health, then the caller's knownFacts.
        when (context.timeOfDay) {
            "night", "midnight" -> facts.add("e' notte")
            "morning", "dawn" -> facts.add("e' mattina")
        }
        
        // Both "critical" and "low" add the same fact. With "critical", generateGeniusResponse
        // also passes "sono gravemente ferito" in knownFacts, so both phrases reach the
        // generators.
        if (context.healthStatus in listOf("critical", "low")) {
            facts.add("sono ferito")
        }
        
        // Fatti aggiuntivi conosciuti
        facts.addAll(knownFacts)
        
        // Reached only when the 12% draw passed. Every generator below returns null on an empty
        // fact list, so a call with no matching weather, time or health and no knownFacts still
        // yields null. Nature is lowercased, so "Calm" and "calm" both pick the logical branch.
        return when (nature.lowercase()) {
            "calm", "serious", "careful" -> generateLogicalReasoning(facts, context)
            "quirky", "naive" -> generateSimpleReasoning(facts, context)
            "brave", "bold" -> generateBoldReasoning(facts, context)
            else -> generateBasicReasoning(facts, context)
        }
    }
    
    /**
     * Some templates use all facts, joined with ", " or with " e ", while others use only the
     * first. For example, facts ["sta piovendo", "e' notte"] can give "Considerando che sta
     * piovendo e e' notte, deduco che...".
     */
    private fun generateLogicalReasoning(facts: List<String>, context: ResponseContext): String? {
        // This guard means firstOrNull() in the templates below always finds a real fact, so no
        // template prints "null".
        if (facts.isEmpty()) return null
        
        val fact1 = facts.firstOrNull() ?: "questo"
        
        // The list is built on every call, so each template sees the current facts.
        val reasonings = listOf(
            "Analizziamo la situazione... ${facts.joinToString(", ")}. Quindi la scelta migliore e'...",
            "Se ${fact1} e' vero, allora logicamente dovremmo...",
            "Considerando che ${facts.joinToString(" e ")}, deduco che...",
            "La mia analisi indica: ${facts.firstOrNull()}. Pertanto, consiglio cautela.",
            "Premessa: ${facts.firstOrNull()}. Conclusione: dobbiamo adattare la strategia."
        )
        
        // random() picks one of the five templates with equal chance on each call.
        return reasonings.random()
    }
    
    /**
     * Only the first fact is shown. Because weather is added first, rain plus night gives "Vedo
     * che sta piovendo! ..." and the night fact is dropped.
     */
    private fun generateSimpleReasoning(facts: List<String>, context: ResponseContext): String? {
        // An empty list returns null here rather than falling back to a generic line.
        if (facts.isEmpty()) return null
        
        // Four templates, each showing only the first fact.
        val reasonings = listOf(
            "Hmm... ${facts.firstOrNull()}... quindi... ehm... cosa significa?",
            "Se ${facts.firstOrNull()}... allora... OH! Ho capito! ...No aspetta, non ho capito.",
            "Vedo che ${facts.firstOrNull()}! Questo vuol dire... qualcosa di importante!",
            "Dunque dunque... ${facts.firstOrNull()}... percio'... boh!"
        )
        
        // One of the four templates is picked at random.
        return reasonings.random()
    }
    
    /**
     * Like the simple variant, only the first fact appears, wrapped in one of four templates.
     */
    private fun generateBoldReasoning(facts: List<String>, context: ResponseContext): String? {
        // Same empty-facts guard as the other generators, so the bold branch can also return null.
        if (facts.isEmpty()) return null
        
        val reasonings = listOf(
            "${facts.firstOrNull()}? Non importa! Avanziamo comunque!",
            "Vedo che ${facts.firstOrNull()}, ma un vero guerriero non si ferma!",
            "La situazione dice ${facts.firstOrNull()}... io dico: CARICHIAMO!",
            "Analisi completata: ${facts.firstOrNull()}. Piano: ATTACCO FRONTALE!"
        )
        
        // One of the four bold templates is picked at random.
        return reasonings.random()
    }
    
    /**
     * Has a single fixed template, so for a given first fact the output is deterministic.
     */
    private fun generateBasicReasoning(facts: List<String>, context: ResponseContext): String? {
        // An empty fact list yields null, as in the other generators.
        if (facts.isEmpty()) return null
        // For example, facts ["c'e' un temporale"] gives "Noto che c'e' un temporale...
        // interessante."
        return "Noto che ${facts.firstOrNull()}... interessante."
    }
    
    // ==================== 2. THEORY OF MIND - TEORIA DELLA MENTE ====================
    
    /**
     * Il Pokemon inferisce i pensieri di ALTRI Pokemon!
     * "Sento che Pikachu sta pensando di attaccare..."
     */
    fun inferOthersMind(
        pokemonId: String,
        nature: String,
        targetName: String,
        targetBehavior: String,
        relationship: String = "neutral"
    ): String? {
        // Passes about 10% of the time; otherwise null regardless of the other inputs.
        if (Random.nextFloat() > 0.1) return null
        
        // The nature string is matched against "psychic" as well as regular natures. Each branch
        // builds its own list and picks one entry at random.
        return when (nature.lowercase()) {
            "psychic" -> {
                // Only the first template shows targetBehavior; the rest use just the name.
                val inferences = listOf(
                    "Sento i pensieri di $targetName... $targetBehavior.",
                    "La mente di $targetName e' un libro aperto per me.",
                    "Percepisco le emozioni di $targetName... intense.",
                    "$targetName pensa a qualcosa di importante... lo sento."
                )
                // One of the four psychic templates is picked at random.
                inferences.random()
            }
            "gentle", "calm", "careful" -> {
                // targetBehavior is spliced in as an adjective, so with "pensieroso" the second
                // line reads "...probabilmente si sente pensieroso."
                val inferences = listOf(
                    "Credo che $targetName stia pensando... sembra preoccupato.",
                    "$targetName probabilmente si sente $targetBehavior. Posso capirlo.",
                    "Percepisco che $targetName ha bisogno di supporto...",
                    "Leggendo $targetName... vedo incertezza nei suoi occhi.",
                    "Mi chiedo cosa passi per la mente di $targetName..."
                )
                // Gentle, calm and careful natures share this list and random pick.
                inferences.random()
            }
            "naive" -> {
                // Two of these three templates show targetBehavior.
                val inferences = listOf(
                    "Chissa' cosa pensa $targetName! Sembra $targetBehavior!",
                    "$targetName ha una faccia strana... cosa significa?",
                    "Ooh! $targetName e' $targetBehavior! Come lo so? Boh!"
                )
                // One of the three naive templates is picked at random.
                inferences.random()
            }
            "sassy" -> {
                // None of these templates use targetBehavior.
                val inferences = listOf(
                    "Ovviamente so cosa pensa $targetName. Troppo prevedibile.",
                    "$targetName crede di nascondere i suoi pensieri? Patetico.",
                    "Leggo $targetName come un libro per bambini."
                )
                // One of the three sassy templates is picked at random.
                inferences.random()
            }
            else -> {
                // The fallback list, so any nature not matched above still returns a line once the
                // draw passes.
                val inferences = listOf(
                    "Mi chiedo cosa pensi $targetName...",
                    "$targetName sembra $targetBehavior.",
                    "Credo che $targetName stia riflettendo su qualcosa."
                )
                // One of the three fallback templates is picked at random.
                inferences.random()
            }
        }
    }
    
    /**
     * Il Pokemon inferisce l'intenzione del PLAYER
     */
    fun inferTrainerIntent(trainerId: String, trainerAction: String, nature: String): String? {
        // Passes about 15% of the time.
        if (Random.nextFloat() > 0.15) return null
        
        // Every returned string contains a literal "{trainer}" placeholder that the caller must
        // replace; generateGeniusResponse substitutes context.trainerName. An action other than
        // battle, healing or exploring returns null even after the draw passes.
        return when (trainerAction.lowercase()) {
            "battle" -> when (nature.lowercase()) {
                "brave" -> "{trainer} conta su di me per questa battaglia! Non lo deludero'!"
                "timid" -> "{trainer} vuole che combatta... spero di farcela..."
                "calm" -> "{trainer} ha un piano. Mi fido del suo giudizio."
                else -> "{trainer} ha bisogno di me. Sono pronto."
            }
            "healing" -> when (nature.lowercase()) {
                "naive" -> "{trainer} mi da' medicine! Mi vuole bene!"
                "sassy" -> "{trainer} mi cura. Beh, e' il minimo."
                "grateful" -> "{trainer} si preoccupa per me... che bello avere qualcuno che mi vuole bene."
                else -> "{trainer} vuole che stia bene. Lo apprezzo."
            }
            "exploring" -> when (nature.lowercase()) {
                "jolly" -> "{trainer} vuole esplorare! AVVENTURA!"
                "careful" -> "{trainer} cerca qualcosa... devo stare attento."
                else -> "{trainer} e' curioso. Anch'io!"
            }
            else -> null
        }
    }
    
    // ==================== 3. META-COGNITION - PENSARE AL PENSARE ====================
    
    /**
     * Il Pokemon riflette sui PROPRI pensieri!
     * "Sto pensando di pensare... interessante!"
     */
    fun metacognition(pokemonId: String, nature: String, topic: String): String? {
        // Passes about 8% of the time.
        if (Random.nextFloat() > 0.08) return null
        
        // A missing entry for pokemonId gives null stats.
        val stats = LearningSystem.battleStats[pokemonId]
        // Experience needs strictly more than 10 battles: 11 gives true, 10 or a missing entry
        // gives false.
        val hasExperience = (stats?.totalBattles ?: 0) > 10
        
        // Natures not listed below return null, so only these natures can produce a metacognition
        // line.
        return when (nature.lowercase()) {
            "calm", "serious", "careful" -> {
                // Experienced calm, serious or careful Pokemon get the confident list.
                if (hasExperience) {
                    // Here only the second line interpolates topic.
                    listOf(
                        "So di sapere molto sulle battaglie ormai...",
                        "La mia esperienza mi dice che conosco bene $topic.",
                        "Riflettendo... ho accumulato molta conoscenza.",
                        "Sono consapevole dei miei limiti, ma anche delle mie forze."
                    ).random()
                } else {
                    // Two of the four lines interpolate topic; generateGeniusResponse passes
                    // "battaglie".
                    listOf(
                        "Devo ammettere che non so molto su $topic ancora...",
                        "C'e' tanto che non conosco... devo imparare di piu'.",
                        "So di non sapere. E questo e' il primo passo.",
                        "La mia ignoranza su $topic mi spinge a migliorare."
                    ).random()
                }
            }
            "bold", "brave" -> {
                // Bold and brave natures get one fixed line per experience state, with no random
                // pick.
                if (hasExperience) {
                    "So quello che faccio! L'esperienza parla!"
                } else {
                    "Non so tutto, ma imparo COMBATTENDO!"
                }
            }
            "naive" -> {
                // The naive lines do not depend on experience.
                listOf(
                    "So delle cose! ...Quali cose? Boh!",
                    "Hmm... cosa so io? Bella domanda!",
                    "So che non so cosa so! Hehe!"
                ).random()
            }
            "modest" -> {
                // Modest natures also get one fixed line per experience state.
                if (hasExperience) {
                    "Forse... forse so qualcosina ormai..."
                } else {
                    "Non so niente di niente... sono cosi' ignorante..."
                }
            }
            else -> null
        }
    }
    
    /**
     * Il Pokemon pensa al processo di pensiero stesso
     */
    fun thinkAboutThinking(nature: String): String? {
        // Passes only about 5% of the time, the rarest draw in this object.
        if (Random.nextFloat() > 0.05) return null
        
        // Calm, serious and naive pick from lists; jolly always gets the same line; any other
        // nature gets null.
        return when (nature.lowercase()) {
            "calm" -> listOf(
                "Mi fermo a riflettere su come sto pensando...",
                "Interessante come la mia mente processa le informazioni.",
                "Osservo i miei stessi pensieri... affascinante."
            ).random()
            "serious" -> listOf(
                "Analizzo il mio processo decisionale... efficiente.",
                "Devo ottimizzare il mio modo di ragionare.",
                "Il mio pensiero segue schemi logici... bene."
            ).random()
            "naive" -> listOf(
                "Stavo pensando... a cosa stavo pensando? OH NO!",
                "Il mio cervello pensa cose! Che strano!",
                "Penso quindi... ehm... esisto? Forse?"
            ).random()
            "jolly" -> "Haha! Stavo pensando di pensare! Che ridere!"
            else -> null
        }
    }
    
    // ==================== 4. EMPATIA AVANZATA ====================
    
    /**
     * Il Pokemon sente e risponde alle emozioni ALTRUI!
     */
    fun empathize(
        nature: String,
        targetName: String,
        targetEmotion: String,
        relationship: Int = 50
    ): String? {
        // Passes about 15% of the time.
        if (Random.nextFloat() > 0.15) return null
        
        // The threshold is strict: 71 or more is close, and the default 50 is not. Closeness only
        // changes the gentle/calm reply to sadness.
        val isClose = relationship > 70
        
        // Emotion is lowercased and must be one of the listed words; any other emotion returns
        // null whatever the nature.
        return when (targetEmotion.lowercase()) {
            "sad", "depressed" -> when (nature.lowercase()) {
                "gentle", "calm" -> if (isClose) "$targetName... sento la tua tristezza. Sono qui per te." 
                           else "$targetName sembra triste... mi dispiace."
                "jolly" -> "Ehi $targetName! Non essere triste! Ti faccio ridere!"
                "brave" -> "$targetName, la tristezza passa! Sii forte!"
                else -> "$targetName sembra giu'..."
            }
            "angry" -> when (nature.lowercase()) {
                "calm" -> "$targetName e' arrabbiato... capisco, ma la calma aiuta."
                "brave" -> "$targetName e' furioso! Posso capire!"
                "timid" -> "$targetName e' arrabbiato?! F-faccio qualcosa di male?"
                else -> "$targetName sembra arrabbiato..."
            }
            "scared" -> when (nature.lowercase()) {
                "gentle" -> "Non temere, $targetName... ci sono io."
                "brave" -> "$targetName ha paura? Stai dietro di me!"
                "timid" -> "A-anche tu hai paura, $targetName? N-non siamo soli..."
                else -> "$targetName sembra spaventato."
            }
            "happy", "excited" -> when (nature.lowercase()) {
                "jolly" -> "YEEE! Anche $targetName e' felice! FESTA!"
                "calm" -> "La gioia di $targetName mi scalda il cuore."
                "sassy" -> "Hmph, $targetName e' contento. Bene per lui."
                else -> "Bello vedere $targetName felice!"
            }
            else -> null
        }
    }
    
    /**
     * Il Pokemon offre conforto/consolazione
     */
    fun comfort(nature: String, targetName: String, situation: String): String? {
        // Passes about 20% of the time. After that, every nature gets a line because of the else
        // branch; situation does not affect the text.
        if (Random.nextFloat() > 0.2) return null
        
        // Gentle and calm share one list. Brave and jolly each have their own list, and other
        // natures get a fixed line.
        return when (nature.lowercase()) {
            "gentle", "calm" -> listOf(
                "Andra' tutto bene, $targetName. Te lo prometto.",
                "$targetName, qualunque cosa accada, non sei solo.",
                "Respira, $targetName. Un passo alla volta.",
                "Sono qui, $targetName. Non devi affrontare tutto da solo."
            ).random()
            "brave" -> listOf(
                "$targetName! Non mollare! Ce la puoi fare!",
                "Coraggio, $targetName! I momenti difficili passano!",
                "Rialzati, $targetName! Un guerriero non si arrende!"
            ).random()
            "jolly" -> listOf(
                "Su su, $targetName! Dopo la pioggia viene l'arcobaleno!",
                "Ehi $targetName, sorridi! Le cose miglioreranno!",
                "Non essere triste! Dai, ti racconto una barzelletta!"
            ).random()
            else -> "$targetName, stai tranquillo."
        }
    }
    
    // ==================== 5. CREATIVITÀ - PENSIERO LATERALE ====================
    
    /**
     * Il Pokemon ha IDEE CREATIVE e fuori dagli schemi!
     */
    fun generateCreativeIdea(nature: String, context: ResponseContext): String? {
        // Passes about 8% of the time; the context argument does not change the text.
        if (Random.nextFloat() > 0.08) return null
        
        // Only the four nature groups below produce an idea; others return null.
        return when (nature.lowercase()) {
            "quirky", "jolly", "naive" -> listOf(
                "E se... e se potessimo volare sulla luna?!",
                "Ho un'idea! Costruiamo una casa fatta di bacche!",
                "Immagina se i Pokemon potessero parlare... oh aspetta!",
                "Idea geniale: una mossa che fa ridere i nemici!",
                "E se il cielo fosse verde e l'erba blu?! Sarebbe PAZZESCO!"
            ).random()
            "bold", "brave" -> listOf(
                "Ho un'idea FOLLE! Attacchiamo da tutti i lati!",
                "Piano geniale: IO contro TUTTI! Chi dice no?",
                "Nuova strategia: essere cosi' aggressivi da spaventarli!"
            ).random()
            "calm", "serious" -> listOf(
                "Ipotizzo una nuova strategia di combattimento...",
                "Un'idea teorica: combinare difesa e attacco simultaneamente.",
                "Considero un approccio alternativo al problema...",
                "E se applicassimo i principi della natura alla battaglia?"
            ).random()
            "naughty" -> listOf(
                "Hehe... ho un'idea per uno scherzo EPICO...",
                "E se... nascondessimo tutte le Pokeball? Hihihi!",
                "Piano malefico: far credere a tutti che sono innocente!"
            ).random()
            else -> null
        }
    }
    
    // ==================== 6. CAUSALITÀ - COMPRENSIONE CAUSA/EFFETTO ====================
    
    /**
     * Il Pokemon capisce le RELAZIONI CAUSA-EFFETTO!
     */
    fun understandCausality(nature: String, cause: String, effect: String): String? {
        // Passes about 10% of the time.
        if (Random.nextFloat() > 0.1) return null
        
        // The else branch means every nature yields a line once the draw passes. cause and effect
        // are inserted as given, for example "Ora vedo la connessione: pioggia causa lentezza."
        return when (nature.lowercase()) {
            "calm", "careful", "serious" -> listOf(
                "Capisco... $cause ha portato a $effect. Logico.",
                "Ora vedo la connessione: $cause causa $effect.",
                "Interessante meccanismo: da $cause deriva $effect.",
                "Ho imparato che $cause produce sempre $effect."
            ).random()
            "naive" -> listOf(
                "OH! Quindi $cause fa $effect! Che scoperta!",
                "$cause e poi $effect! Magia! ...O scienza?",
                "Wow! Non sapevo che $cause facesse $effect!"
            ).random()
            "brave" -> "Se $cause porta a $effect... ALLORA FORZIAMO $cause!"
            "naughty" -> "Hehe... se $cause fa $effect... potrei usarlo per uno scherzo~"
            else -> "Quindi $cause causa $effect... capisco."
        }
    }
    
    // ==================== 7. ASPETTATIVE FUTURE ====================
    
    /**
     * Il Pokemon immagina cosa accadra' in futuro
     */
    fun imagineFuture(pokemonId: String, nature: String, context: ResponseContext): String? {
        // Passes about 7% of the time.
        if (Random.nextFloat() > 0.07) return null
        
        // The lines below do not include these stats.
        val stats = LearningSystem.battleStats[pokemonId]
        
        // Only calm, jolly, brave/adamant, timid and lonely natures produce a line; others return
        // null.
        return when (nature.lowercase()) {
            "calm" -> listOf(
                "Il futuro e' incerto, ma mi preparo serenamente.",
                "Visualizzo un domani di equilibrio e pace...",
                "Qualunque cosa accada, affrontero' il futuro con saggezza."
            ).random()
            "jolly" -> listOf(
                "Nel futuro ci saranno FESTE INFINITE! YEEE!",
                "Immagino tante avventure! E risate! E amici!",
                "Un giorno viaggeremo OVUNQUE! Che emozione!"
            ).random()
            "brave", "adamant" -> listOf(
                "Un giorno saro' il Pokemon piu' forte del mondo...",
                "Immagino il momento della mia vittoria finale... glorioso!",
                "Nel futuro, le leggende parleranno di me!",
                "Vedo me stesso... invincibile, rispettato, leggendario!"
            ).random()
            "timid" -> listOf(
                "Spero che il futuro sia... piu' tranquillo...",
                "Immagino un posto sicuro, senza battaglie...",
                "Forse un giorno non avro' piu' paura... forse..."
            ).random()
            "lonely" -> listOf(
                "Il futuro... saro' ancora solo?",
                "Immagino... qualcuno che mi capisca, un giorno...",
                "Forse il domani portera' un amico vero..."
            ).random()
            else -> null
        }
    }
    
    // ==================== VALUTAZIONE DI SITUAZIONI (What-If) ====================
    
    /**
     * Il Pokemon valuta situazioni IPOTETICHE
     */
    fun simulateScenario(nature: String, scenario: String, context: ResponseContext): String? {
        // Passes about 8% of the time.
        if (Random.nextFloat() > 0.08) return null
        
        // Unlike nature, scenario is matched case-sensitively, so "Battle" falls through to null.
        // generateGeniusResponse only passes "battle", "danger" or "future".
        return when (scenario) {
            "battle" -> when (nature.lowercase()) {
                "calm", "careful" -> "Se attaccassi ora... no, meglio aspettare. Se difendo... hmm, potrebbe funzionare."
                "brave" -> "Se CARICO ORA... vinco! E se aspetto? NO! CARICA!"
                "timid" -> "Se attacco... e se perdo? Se scappo... no, devo restare..."
                else -> "Valuto le opzioni... attacco o difesa?"
            }
            "danger" -> when (nature.lowercase()) {
                "brave" -> "Se il pericolo arriva, lo AFFRONTO!"
                "timid" -> "E se succede qualcosa di brutto?! Devo pensare a una via di fuga!"
                "careful" -> "Se succede qualcosa, ho gia' un piano di fuga."
                else -> "Devo essere preparato a ogni evenienza."
            }
            "future" -> when (nature.lowercase()) {
                "lonely" -> "E se restassi solo per sempre...?"
                "brave" -> "E se diventassi il piu' forte? LO FARO'!"
                "jolly" -> "E se domani fosse il giorno piu' bello di sempre?!"
                else -> "Chissa' cosa portera' il domani..."
            }
            else -> null
        }
    }
    
    // ==================== SELF-REFLECTION / IDENTITY ====================
    
    /**
     * Il Pokemon riflette sulla propria identita'
     */
    fun reflectOnSelf(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        level: Int
    ): String? {
        // Passes about 6% of the time.
        if (Random.nextFloat() > 0.06) return null
        
        // A missing entry makes both counts below default to 0.
        val stats = LearningSystem.battleStats[pokemonId]
        // Used only in the calm/serious and modest lines, for example "Rifletto sul mio
        // percorso... 0 battaglie, tante lezioni." for a Pokemon with no stats.
        val battles = stats?.totalBattles ?: 0
        // Only the brave/bold list shows wins.
        val wins = stats?.wins ?: 0
        
        // The else branch guarantees a line for any nature once the draw passes.
        return when (nature.lowercase()) {
            "calm", "serious" -> listOf(
                "Chi sono io veramente? Un $speciesName... ma anche molto di piu'.",
                "Rifletto sul mio percorso... $battles battaglie, tante lezioni.",
                "Sono cambiato tanto da quando sono stato catturato...",
                "La mia essenza e' piu' delle mie statistiche. Sono... io."
            ).random()
            "jolly" -> listOf(
                "Sono $pokemonName e ADORO essere me!",
                "Chi sono? Il Pokemon piu' divertente del mondo!",
                "Livello $level di PURA GIOIA! Hahaha!"
            ).random()
            "brave", "bold" -> listOf(
                "Sono $pokemonName! $wins vittorie! Una LEGGENDA!",
                "Guardatemi! Livello $level e ancora in crescita!",
                "Chi sono? Il Pokemon piu' forte che conoscerai!"
            ).random()
            "modest" -> listOf(
                "Sono solo un $speciesName... niente di speciale...",
                "Non so se sono all'altezza delle aspettative...",
                "$battles battaglie... sono abbastanza? Probabilmente no..."
            ).random()
            "lonely" -> listOf(
                "Chi sono quando nessuno mi guarda?",
                "A volte mi sento... perso. Chi e' il vero me?",
                "Sono $pokemonName... ma mi conosce davvero qualcuno?"
            ).random()
            else -> "Sono $pokemonName... e sto ancora scoprendo chi sono."
        }
    }
    
    /**
     * Il Pokemon riflette sulla propria crescita
     */
    fun reflectOnGrowth(pokemonId: String, nature: String): String? {
        // Passes about 7% of the time.
        if (Random.nextFloat() > 0.07) return null
        
        // Missing stats make both counts 0, which the next guard turns into null.
        val stats = LearningSystem.battleStats[pokemonId]
        // Counts default to zero when no stats entry exists.
        val losses = stats?.losses ?: 0
        // As above, a missing entry gives zero wins.
        val wins = stats?.wins ?: 0
        
        // With no recorded wins or losses, there is no growth to reflect on, so the method returns
        // null.
        if (losses == 0 && wins == 0) return null
        
        // Branches are tested in order. For losses 3 and wins 1, the first branch applies. For
        // wins 5 and losses 2, 5 > 4 picks the second. For wins 4 and losses 2, or for 3 and 3,
        // the last branch applies.
        return when {
            // More losses than wins.
            losses > wins -> when (nature.lowercase()) {
                "brave" -> "Ho perso $losses volte... ma ogni sconfitta mi ha reso piu' forte!"
                "calm" -> "Le mie $losses sconfitte mi hanno insegnato l'umilta'."
                "timid" -> "Ho fallito cosi' tante volte... ma continuo a provarci..."
                "adamant" -> "$losses sconfitte. $losses lezioni. MAI PIU'!"
                else -> "Ho perso molto, ma ho imparato di piu'."
            }
            // Wins must be strictly more than double the losses. With no losses, any single win
            // qualifies, since 1 > 0.
            wins > losses * 2 -> when (nature.lowercase()) {
                "bold" -> "$wins vittorie! Sono praticamente PERFETTO!"
                "modest" -> "$wins vittorie... ma potevo fare meglio..."
                "calm" -> "Il mio record parla da se'... ma resto umile."
                else -> "Sto andando bene, ma non mi fermo qui."
            }
            else -> when (nature.lowercase()) {
                "jolly" -> "Vinco, perdo, ma mi DIVERTO sempre!"
                "calm" -> "Un equilibrio tra vittorie e sconfitte... cosi' si impara."
                else -> "Ogni battaglia mi insegna qualcosa."
            }
        }
    }
    
    // ==================== GENERAZIONE RISPOSTA COMPLETA ====================
    
    /**
     * Genera una risposta combinando le capacità cognitive
     */
    fun generateGeniusResponse(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        types: List<String>,
        event: EventType,
        context: ResponseContext,
        level: Int,
        trainerAction: String = "",
        nearbyPokemonNames: List<String> = emptyList()
    ): String? {
        // Collects every non-null line in call order; the final shuffle discards that order.
        val responses = mutableListOf<String>()
        
        // Reasoning
        val knownFacts = mutableListOf<String>()
        // This fact is added on top of reason()'s own "sono ferito", so a critical status yields
        // two health facts.
        if (context.healthStatus == "critical") knownFacts.add("sono gravemente ferito")
        // Likewise rain yields both "sta piovendo" from reason() and "piove", making the fact list
        // longer for the join-based templates.
        if (context.weather == "rain") knownFacts.add("piove")
        // Only the exact value "night" is added here, while reason() itself also accepts
        // "midnight".
        if (context.timeOfDay == "night") knownFacts.add("e' notte")
        
        // The event name is passed as the situation; the line comes from the fact list built from
        // context.
        val reasoning = reason(pokemonId, nature, event.name, context, knownFacts)
        // Only non-null lines are kept.
        reasoning?.let { responses.add(it) }
        
        // Theory of Mind
        if (trainerAction.isNotBlank()) {
            // This step is skipped when trainerAction is blank.
            val trainerIntent = inferTrainerIntent(pokemonId, trainerAction, nature)
            // The placeholder is replaced here, so the final text never shows "{trainer}".
            trainerIntent?.let { responses.add(it.replace("{trainer}", context.trainerName)) }
        }
        
        // Nearby Pokemon
        nearbyPokemonNames.firstOrNull()?.let { nearbyName ->
            val othersMind = inferOthersMind(pokemonId, nature, nearbyName, "pensieroso")
            // Only the first nearby name is considered; a null result adds nothing.
            othersMind?.let { responses.add(it) }
        }
        
        // Meta-cognition
        val meta = metacognition(pokemonId, nature, "battaglie")
        // The topic is fixed to "battaglie" for the metacognition lines that use it.
        meta?.let { responses.add(it) }
        
        // Thinking about thinking
        val thinking = thinkAboutThinking(nature)
        // Non-null lines from each later generator are appended the same way.
        thinking?.let { responses.add(it) }
        
        // Creative thinking
        val creative = generateCreativeIdea(nature, context)
        // The creative idea line is appended when the 8% draw passes.
        creative?.let { responses.add(it) }
        
        // Future expectation
        val future = imagineFuture(pokemonId, nature, context)
        // The future line is appended when the 7% draw passes.
        future?.let { responses.add(it) }
        
        // Self-reflection
        val selfReflect = reflectOnSelf(pokemonId, pokemonName, speciesName, nature, level)
        // The self-reflection line is appended when the 6% draw passes.
        selfReflect?.let { responses.add(it) }
        
        // Growth reflection
        val growth = reflectOnGrowth(pokemonId, nature)
        // The growth line is appended only for Pokemon with at least one recorded battle.
        growth?.let { responses.add(it) }
        
        // Empathy
        nearbyPokemonNames.firstOrNull()?.let { nearbyName ->
            val empathy = empathize(nature, nearbyName, "neutral")
            // As with inferOthersMind, only the first nearby name is used.
            empathy?.let { responses.add(it) }
        }
        
        // Scenario simulation
        val scenario = when (event) {
            // BATTLE_START maps to the battle scenario.
            EventType.BATTLE_START -> "battle"
            // DAMAGE_TAKEN maps to the danger scenario; every other event falls to "future".
            EventType.DAMAGE_TAKEN -> "danger"
            else -> "future"
        }
        // The scenario key always matches a branch in simulateScenario, so only the 8% draw
        // decides whether a line appears.
        val sim = simulateScenario(nature, scenario, context)
        // The scenario line is appended when present.
        sim?.let { responses.add(it) }
        
        // Return up to two random responses
        return if (responses.isNotEmpty()) {
            // Shuffling before take(2) picks any two collected lines at random, in random order,
            // joined by one space. With a single line, it is returned alone.
            responses.shuffled().take(2).joinToString(" ")
        } else {
            // Reached when every independent draw failed, which is the common case given the low
            // thresholds.
            null
        }
    }
}
