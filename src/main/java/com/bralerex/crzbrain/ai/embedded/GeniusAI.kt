/*
 * GeniusAI is a stateless object whose functions each roll the shared default Random against a
 * fixed threshold and, on success, pick an Italian sentence from hardcoded lists chosen by topic,
 * nature, player emotion or ResponseContext fields. On failure they return null, or the unchanged
 * input in addCreativeLanguage. enrichResponse is the entry point. It calls the generators in a
 * fixed order around the base response, keeps at most three parts after the base, joins them with
 * spaces and passes the joined text through addCreativeLanguage. Inputs are compared as exact
 * strings, and only the nature is lowercased before matching.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * GeniusAI — Sistema che rende le risposte NOTEVOLMENTE migliori.
 * 
 * Aggiunge:
 * - Domande di ritorno
 * - Riflessioni profonde
 * - Metafore creative
 * - Ironia e umorismo
 * - Osservazioni acute
 * - Saggezza pratica
 * - Consapevolezza situazionale
 * - Empatia emotiva
 * - Creatività linguistica
 */
object GeniusAI {

    // ─────────────────────────────────────────────────────────────────
    // 1. DOMANDE DI RITORNO
    // ─────────────────────────────────────────────────────────────────

    fun generateCounterQuestion(
        playerMessage: String,
        nature: String,
        topics: List<String>,
        context: ResponseContext
    ): String? {
        // 40% di probabilità di fare una domanda di ritorno
        if (Random.nextFloat() > 0.40f) return null

        // Only the first topic is consulted. The fallback "generale" has no branch of its own
        // below, so an empty topic list reaches the else list, the same as any unrecognised topic.
        val topic = topics.firstOrNull() ?: "generale"
        
        // Topic matching is exact and case-sensitive, because the topic is not lowercased here.
        // For example, "Futuro" would fall through to the generic questions.
        val questions = when (topic) {
            "sentimenti" -> listOf(
                "Ma tu come ti senti riguardo a questo?",
                "E tu? Cosa provi quando ci pensi?",
                "Ti è mai capitato di sentirti così?",
                "Cosa ti ha fatto pensare a questo?"
            )
            "futuro" -> listOf(
                "E tu cosa sogni per il futuro?",
                "Dove ti vedi tra qualche anno?",
                "Qual è il tuo obiettivo più grande?",
                "Hai mai pensato a cosa faremo insieme in futuro?"
            )
            "passato" -> listOf(
                "E tu hai ricordi che ti sono rimasti nel cuore?",
                "C'è qualcosa del tuo passato che vorresti raccontarmi?",
                "Qual è il tuo ricordo più bello?",
                "Hai mai vissuto qualcosa di simile?"
            )
            "battaglia" -> listOf(
                "Tu cosa avresti fatto al mio posto?",
                "Qual è stata la TUA battaglia più difficile?",
                "Pensi che avrei dovuto fare diversamente?",
                "Come ti senti quando combattiamo insieme?"
            )
            "identità" -> listOf(
                "E tu chi sei veramente, {trainer}?",
                "Cosa ti definisce come persona?",
                "Cosa ti rende... te?",
                "Come ti descriveresti?"
            )
            "relazione" -> listOf(
                "Cosa significa per te la nostra amicizia?",
                "Ti sei mai chiesto come sarebbe stato se non ci fossimo incontrati?",
                "Cosa apprezzi di più di noi due insieme?",
                "C'è qualcosa che vorresti che facessi diversamente?"
            )
            else -> listOf(
                "E tu cosa ne pensi?",
                "Mi interessa la tua opinione, sai?",
                "Cosa ti passa per la mente?",
                "Dimmi di più, sono curioso!"
            )
        }

        // Every list has four entries, so once a branch is chosen each question has a 1/4 chance.
        // The "identità" list contains a literal "{trainer}" token, which this method returns
        // unchanged.
        val question = questions.random()
        
        // Aggiungi un'introduzione basata sulla natura
        val intros = when (nature.lowercase()) {
            "gentle", "calm" -> listOf("Mi chiedo... ", "Riflettevo... ", "A proposito... ", "")
            "adamant", "brave" -> listOf("Dimmi, ", "Voglio sapere: ", "Rispondimi: ", "")
            "jolly", "naive" -> listOf("Oh oh! ", "Ehi ehi! ", "Aspetta! ", "Ooh! ")
            "sassy" -> listOf("Comunque, ", "Ma dimmi un po', ", "Curiosità: ", "")
            "timid" -> listOf("P-posso chiederti...? ", "S-se non ti dispiace... ", "Um... ", "")
            else -> listOf("", "A proposito, ", "Mi chiedevo, ", "")
        }
        
        // Most intro lists include an empty string, so the question can come back without a
        // prefix. The default list has it twice, giving a 2/4 chance of no intro, while the
        // "jolly"/"naive" list has none and always adds a prefix.
        val intro = intros.random()
        // Intros carry their own trailing space, so this joins them with no separator. For
        // example, "Dimmi, " plus "Come ti descriveresti?" gives "Dimmi, Come ti descriveresti?"
        // with the question's capital letter kept.
        return "$intro$question"
    }

    // ─────────────────────────────────────────────────────────────────
    // 2. OSSERVAZIONI ACUTE
    // ─────────────────────────────────────────────────────────────────

    fun generateAcuteObservation(
        context: ResponseContext,
        nature: String,
        types: List<String>
    ): String? {
        // 25% di chance di fare un'osservazione acuta
        if (Random.nextFloat() > 0.25f) return null

        // Candidates accumulate from the time, weather and biome sections below, so matching
        // several conditions widens the pool rather than replacing it. A timeOfDay or weather
        // value outside the listed strings adds nothing.
        val observations = mutableListOf<String>()

        // Osservazioni basate sul tempo
        when (context.timeOfDay) {
            "dawn" -> observations.addAll(listOf(
                "Hai notato come i colori dell'alba cambiano ogni giorno? Mai uguali, sempre belli.",
                "C'è qualcosa di magico nel momento in cui il mondo si sveglia.",
                "L'alba è come una promessa. Ogni giorno ne mantiene una nuova."
            ))
            "evening" -> observations.addAll(listOf(
                "Il tramonto è l'universo che dipinge il suo quadro quotidiano.",
                "Questo momento tra giorno e notte... È come essere sospesi tra due mondi.",
                "I colori del tramonto mi ricordano che anche le cose belle finiscono. E va bene così."
            ))
            "night" -> observations.addAll(listOf(
                "Le stelle raccontano storie a chi sa ascoltare.",
                "Di notte il mondo sembra più onesto. Le maschere cadono nell'oscurità.",
                "Hai mai contato le stelle? Io ci ho provato. Ho perso il conto dopo... tante."
            ))
        }

        // Osservazioni basate sul meteo
        when (context.weather) {
            "rain" -> observations.addAll(listOf(
                "Ogni goccia ha fatto un lungo viaggio per arrivare qui. Dal mare, alle nuvole, a noi.",
                "La pioggia pulisce il mondo. Forse pulisce anche l'anima?",
                "Senti quel profumo? Si chiama petricor. L'odore della terra dopo la pioggia."
            ))
            "thunder" -> observations.addAll(listOf(
                "I fulmini mi ricordano che la natura ha un potere che non possiamo controllare.",
                "Interessante come il lampo arrivi prima del tuono. La luce è più veloce del suono.",
                "C'è qualcosa di primitivo nei temporali. Ci ricordano di essere piccoli."
            ))
            "snow" -> observations.addAll(listOf(
                "Ogni fiocco di neve è unico. Miliardi di fiocchi, tutti diversi. Come noi.",
                "La neve rende tutto silenzioso. Come se il mondo trattenesse il respiro.",
                "Sotto la neve, la vita aspetta. La primavera tornerà sempre."
            ))
        }

        // Osservazioni basate sul bioma
        if (context.biome.contains("forest")) {
            // The biome checks are substring tests in an else-if chain, so only the first match
            // contributes. A biome string containing both "forest" and "mountain" yields just the
            // two forest lines.
            observations.addAll(listOf(
                "Gli alberi parlano tra loro attraverso le radici. Lo sapevi?",
                "Questa foresta ha visto passare generazioni. Se potesse raccontare..."
            ))
        } else if (context.biome.contains("ocean") || context.biome.contains("beach")) {
            // Either "ocean" or "beach" in the biome string selects these two lines, but only if
            // "forest" did not already match.
            observations.addAll(listOf(
                "L'oceano contiene più misteri di quanto ne conosciamo. Chissà cosa c'è là sotto.",
                "Le onde seguono un ritmo. È come il battito del cuore del mondo."
            ))
        } else if (context.biome.contains("mountain")) {
            // This branch is reached only when neither "forest" nor "ocean"/"beach" occurs in the
            // biome string.
            observations.addAll(listOf(
                "Le montagne esistevano prima di noi e esisteranno dopo. Ci mettono in prospettiva.",
                "Da quassù tutto sembra più chiaro. I problemi più piccoli."
            ))
        } else if (context.biome.contains("desert")) {
            // The desert lines are checked last, so they are added only when no earlier biome
            // substring matched.
            observations.addAll(listOf(
                "Il deserto sembra vuoto, ma è pieno di vita che sa aspettare.",
                "La sabbia ricorda che tutto si erode col tempo. Ma nuove forme nascono."
            ))
        }

        // Osservazioni generali acute
        observations.addAll(listOf(
            "Sai cosa ho notato? Che i momenti migliori sono quelli che non pianifichi.",
            "È curioso come il tempo passi diversamente quando sei felice.",
            "Ho letto... ok, ho sentito dire che i Pokemon percepiscono cose che gli umani non vedono. Forse è vero.",
            "A volte mi chiedo se quello che vedo io è uguale a quello che vedi tu. I colori, i suoni..."
        ))

        // The four general observations are always added, so the pool is never empty here. For
        // example, night plus rain plus a biome containing "forest" gives 3+3+2+4 = 12 candidates,
        // each picked with a 1/12 chance.
        return observations.random()
    }

    // ─────────────────────────────────────────────────────────────────
    // 3. UMORISMO INTELLIGENTE
    // ─────────────────────────────────────────────────────────────────

    fun generateSmartHumor(
        nature: String,
        context: ResponseContext,
        topic: String
    ): String? {
        // Più divertenti saranno certe nature
        val humorousNatures = listOf("jolly", "naive", "sassy", "naughty", "impish")
        // Natures in the humorous list skip this gate entirely. Any other nature passes only when
        // the roll is at most 0.15. Because the nature is lowercased first, "Jolly" counts as
        // humorous.
        if (nature.lowercase() !in humorousNatures && Random.nextFloat() > 0.15f) {
            // The early return means non-humorous natures reach the second roll only about 15% of
            // the time.
            return null
        }

        // 30% di chance dopo aver considerato la natura
        if (Random.nextFloat() > 0.30f) return null

        // The two independent rolls combine. Humorous natures get a joke about 30% of the time,
        // and the others about 0.15 × 0.30 = 4.5%. The topic is matched exactly, with "battaglia",
        // "cibo" and "allenamento" having their own lists.
        val humor = when (topic) {
            "battaglia" -> listOf(
                "Sai qual è il mio attacco segreto? Il mio fascino. Nessuno se lo aspetta!",
                "Dicono che la miglior difesa è l'attacco. Io dico che è scappare. Velocemente. ...Scherzo!",
                "La mia strategia in battaglia? Improvvisare e sperare. Funziona il 60% delle volte, ogni volta!"
            )
            "cibo" -> listOf(
                "Il mio cibo preferito? SÌ. Tutto. La risposta è tutto.",
                "Dicono che siamo quello che mangiamo. Spero di non essere una bacca...",
                "La mia dieta? Vedi cibo, mangia cibo. Molto equilibrata!"
            )
            "allenamento" -> listOf(
                "Mi alleno duramente! ...Per 5 minuti. Poi snack. È tutto parte del piano!",
                "I miei muscoli? Sono lì, nascosti. Molto nascosti. Strategicamente.",
                "L'allenamento è importante. Sai cos'è più importante? I pisolini post-allenamento!"
            )
            else -> listOf(
                "Sai perché sono così intelligente? Perché ascolto te! ...Ok quella era ruffiana.",
                "Il mio talento nascosto? Dormire ovunque. OVUNQUE. È un'arte.",
                "Hanno detto che potevo essere qualsiasi cosa. Così sono diventato adorabile!",
                "La modestia è la mia migliore qualità. E la mia seconda. E la terza.",
                "Sono come il WiFi: quando ci sono le cose funzionano meglio!"
            )
        }

        // The else list has five entries and the topic lists three each, so a given generic joke
        // comes up with probability 1/5 once this point is reached.
        return humor.random()
    }

    // ─────────────────────────────────────────────────────────────────
    // 4. CONSAPEVOLEZZA DI SÉ
    // ─────────────────────────────────────────────────────────────────

    fun generateSelfAwareness(
        nature: String,
        speciesName: String
    ): String? {
        // 15% di chance di mostrare consapevolezza di sé
        if (Random.nextFloat() > 0.15f) return null

        // The nature is lowercased before matching. Only the first "gentle"/"calm" line
        // interpolates speciesName, so the species appears in at most one of the candidate
        // sentences.
        val metaComments = when (nature.lowercase()) {
            "gentle", "calm" -> listOf(
                "A volte osservo me stesso dall'esterno. È un esercizio interessante di auto-conoscenza.",
                "Mi rendo conto che il mio modo di vedere il mondo è solo uno dei tanti possibili.",
                "La consapevolezza di sé è il primo passo verso la crescita. O così dicono.",
                "È curioso come io percepisca me stesso. Un $speciesName che riflette sulla propria esistenza."
            )
            "adamant", "brave" -> listOf(
                "Mi chiedo se la mia determinazione sia una forza o una testardaggine.",
                "A volte il coraggio è solo paura che ha deciso di andare avanti. Lo sento anch'io.",
                "So che posso sembrare duro. Ma dentro... sono ancora quel piccolo Pokemon che voleva solo essere forte."
            )
            "jolly", "naive" -> listOf(
                "A volte mi chiedo se parlo troppo. Poi mi rispondo da solo. Quindi sì, probabilmente!",
                "Sai che a volte penso a cosa penso? È strano, vero? Pensare ai pensieri!",
                "Mi sono accorto che faccio sempre le stesse espressioni. Devo variare il repertorio!",
                "È buffo essere consapevoli di esistere. Tipo, WOW, esisto!"
            )
            "sassy" -> listOf(
                "Sì, so di essere un po' presuntuoso. Ma è perché ho ragione di esserlo!",
                "Mi rendo conto che non tutti apprezzano il mio... stile. Poveretti!",
                "A volte mi chiedo se esagero. Poi mi guardo allo specchio e penso: no, sono perfetto."
            )
            "timid" -> listOf(
                "S-so di essere ansioso. Ne sono consapevole. Ci sto lavorando...",
                "Mi accorgo quando la paura prende il sopravvento. Ma vederla non significa controllarla...",
                "È strano sapere di avere paura e averne paura lo stesso. È meta-paura!"
            )
            else -> listOf(
                "È strano essere consapevoli di esistere, non trovi?",
                "Mi chiedo se gli altri Pokemon pensano quello che penso io.",
                "La mente è un posto strano. A volte mi perdo nei miei stessi pensieri."
            )
        }

        // The 15% roll is the only gate, so every nature, including unlisted ones that reach the
        // else list, gets a comment about 15% of the time.
        return metaComments.random()
    }

    // ─────────────────────────────────────────────────────────────────
    // 5. EMPATIA EMOTIVA AVANZATA
    // ─────────────────────────────────────────────────────────────────

    fun generateEmpathicResponse(
        playerEmotion: String,
        nature: String,
        context: ResponseContext
    ): String? {
        // This check comes before the random roll, so "neutro" always returns null without
        // consuming a random number.
        if (playerEmotion == "neutro") return null

        // 50% di chance di rispondere con empatia profonda
        if (Random.nextFloat() > 0.50f) return null

        // The emotion is not lowercased, so matching is exact and case-sensitive. Any value other
        // than the five listed yields a null list instead of a fallback.
        val empathicResponses = when (playerEmotion) {
            "tristezza" -> listOf(
                "Percepisco che qualcosa ti pesa... Non devi portare tutto da solo, sai?",
                "Ehi... Va tutto bene? Sento che c'è qualcosa. Sono qui se vuoi parlarne.",
                "So che non posso risolvere tutto, ma posso starti accanto. E lo farò.",
                "A volte va bene non stare bene. Non devi fingere con me."
            )
            "preoccupazione" -> listOf(
                "Sento che sei preoccupato... Cosa ti agita? Condividere aiuta.",
                "L'ansia che percepisso... È per qualcosa di specifico? Parliamone.",
                "Qualunque cosa ti preoccupi, affronteremo insieme. Non sei solo.",
                "So che i pensieri possono essere pesanti. Lascia che ne porti un po' io."
            )
            "entusiasmo" -> listOf(
                "La tua energia è contagiosa! Mi fai venire voglia di saltare!",
                "Adoro quando sei così! L'entusiasmo brilla nei tuoi occhi!",
                "Questa eccitazione... È bellissima! Condividi con me!",
                "Sì! QUESTA è l'energia! Andiamo a conquistare il mondo!"
            )
            "rabbia" -> listOf(
                "Sento tensione... Qualcosa ti ha fatto arrabbiare? Sfogati, ti ascolto.",
                "L'energia che sento... È rabbia? Qualunque cosa sia, puoi dirmelo.",
                "Capisco la frustrazione. A volte il mondo non è giusto. Hai ragione a essere arrabbiato.",
                "Lascia uscire quello che senti. Non giudico, sono qui per te."
            )
            "affetto" -> listOf(
                "Sento il calore nelle tue parole... Mi tocca profondamente.",
                "L'affetto che provi... Lo ricambio con tutto me stesso.",
                "Questi momenti di connessione... Sono quello che rende la vita speciale.",
                "Grazie per farmi sentire così amato. Non lo do per scontato."
            )
            else -> null
        }

        // The safe call turns an unknown emotion into null even after the 50% roll passed. Only
        // the five listed emotions can ever produce text, each about half the time.
        return empathicResponses?.random()
    }

    // ─────────────────────────────────────────────────────────────────
    // 6. CREATIVITÀ LINGUISTICA
    // ─────────────────────────────────────────────────────────────────

    fun addCreativeLanguage(
        baseResponse: String,
        nature: String
    ): String {
        // 20% di chance di aggiungere un tocco creativo
        if (Random.nextFloat() > 0.20f) return baseResponse

        // The map is built only after the 20% roll succeeds. It has two entries whose keys end in
        // a space, so they read as sentence openers before the metaphor.
        val metaphors = mapOf(
            "È come " to listOf(
                "una danza tra le stelle",
                "il primo raggio di sole dopo la tempesta",
                "trovare un tesoro nascosto",
                "il calore di un focolare in inverno",
                "una melodia che non riesci a dimenticare"
            ),
            "Mi ricorda " to listOf(
                "il profumo dei fiori dopo la pioggia",
                "la sensazione di volare nei sogni",
                "il primo morso di qualcosa di delizioso",
                "l'abbraccio di chi ami"
            )
        )

        // Solo se la risposta non è già troppo lunga
        if (baseResponse.length > 150) return baseResponse

        // Destructuring a random map entry picks one of the two openers with equal chance. The
        // metaphor is then drawn from that opener's own list.
        val (intro, options) = metaphors.entries.random()
        // The options lists have five and four entries, so a given "È come " metaphor has a 1/2 ×
        // 1/5 = 1/10 chance, and a "Mi ricorda " one a 1/8 chance.
        val metaphor = options.random()
        
        // A space and a closing period are added, so "Ciao!" could become "Ciao! Mi ricorda
        // l'abbraccio di chi ami." The 150-character limit above is strict, so a 150-character
        // input still qualifies.
        return "$baseResponse $intro$metaphor."
    }

    // ─────────────────────────────────────────────────────────────────
    // 7. SAGGEZZA PRATICA
    // ─────────────────────────────────────────────────────────────────

    fun addWisdomQuote(
        nature: String,
        topic: String
    ): String? {
        // 12% di chance di aggiungere saggezza
        if (Random.nextFloat() > 0.12f) return null

        // The quotes are wrapped in escaped double quotes so they appear quoted in the output.
        // Topic keys are exact, and "vita", "coraggio" and "amicizia" are matched only here, not
        // by the other generators.
        val quotes = mapOf(
            "vita" to listOf(
                "\"La vita è quello che ti succede mentre sei impegnato a fare altri piani.\"",
                "\"Non contare i giorni, fa che i giorni contino.\"",
                "\"Il senso della vita è trovare il tuo dono. Lo scopo è condividerlo.\""
            ),
            "coraggio" to listOf(
                "\"Il coraggio non è l'assenza di paura, ma agire nonostante essa.\"",
                "\"Sii coraggioso. Anche se non lo sei, fingilo. Nessuno nota la differenza.\"",
                "\"La paura è temporanea, il rimpianto è eterno.\""
            ),
            "amicizia" to listOf(
                "\"Un amico è qualcuno che conosce la canzone nel tuo cuore e la canta quando l'hai dimenticata.\"",
                "\"L'amicizia raddoppia le gioie e dimezza i dolori.\"",
                "\"I veri amici sono come le stelle: non sempre li vedi, ma sai che ci sono.\""
            ),
            "battaglia" to listOf(
                "\"La vera vittoria è la vittoria su se stessi.\"",
                "\"Non importa quante volte cadi, ma quante volte ti rialzi.\"",
                "\"Il guerriero più forte è colui che conquista se stesso.\""
            ),
            "generale" to listOf(
                "\"Ogni momento è un nuovo inizio.\"",
                "\"Non puoi tornare indietro e cambiare l'inizio, ma puoi iniziare dove sei e cambiare la fine.\"",
                "\"La cosa più difficile è la decisione di agire. Il resto è solo tenacia.\""
            )
        )

        // An unknown topic misses the first lookup and falls back to the "generale" list. That key
        // is always present in the map, so a quote is returned whenever the 12% roll passes.
        return quotes[topic]?.random() ?: quotes["generale"]?.random()
    }

    // ─────────────────────────────────────────────────────────────────
    // 8. PROCESSO DI PENSIERO VISIBILE
    // ─────────────────────────────────────────────────────────────────

    fun showThinkingProcess(
        topic: String,
        nature: String
    ): String? {
        // 18% di chance di mostrare il processo
        if (Random.nextFloat() > 0.18f) return null

        // The phrases are stage directions between asterisks, followed by a spoken lead-in. The
        // nature is lowercased, so the matching is case-insensitive.
        val thinkingPhrases = when (nature.lowercase()) {
            "gentle", "calm" -> listOf(
                "*riflette* Hmm, lasciami pensare...",
                "*pausa contemplativa* È una questione interessante...",
                "*chiude gli occhi un momento* Vediamo..."
            )
            "adamant", "brave" -> listOf(
                "*sguardo serio* Ragionando logicamente...",
                "*annuisce tra sé* Analizziamo la situazione...",
                "*incrocia le braccia pensando* Dunque..."
            )
            "jolly", "naive" -> listOf(
                "*si gratta la testa* Uhm, fammi pensare...",
                "*espressione concentrata* OH aspetta, ci sto arrivando...",
                "*salta sul posto mentre pensa* Hmm hmm hmm..."
            )
            "sassy" -> listOf(
                "*sospira drammaticamente* Devo proprio spiegare tutto io?",
                "*espressione saputa* Ovviamente, la risposta è...",
                "*si sistema il pelo mentre pensa* Hmm, lascia fare all'esperto..."
            )
            "timid" -> listOf(
                "*sussurra tra sé* F-fammi pensare...",
                "*si mordicchia il labbro* U-um, vediamo...",
                "*sguardo verso il basso, concentrato* Q-quindi..."
            )
            else -> listOf(
                "*pensa* Allora...",
                "*momento di riflessione* Vediamo...",
                "*concentrato* Hmm..."
            )
        }

        // Every list has three entries, so each phrase has a 1/3 chance once the 18% roll passes.
        return thinkingPhrases.random()
    }

    // ─────────────────────────────────────────────────────────────────
    // FUNZIONE PRINCIPALE: Arricchisce la risposta
    // ─────────────────────────────────────────────────────────────────

    fun enrichResponse(
        baseResponse: String,
        nature: String,
        speciesName: String,
        context: ResponseContext,
        topics: List<String>,
        playerEmotion: String,
        playerMessage: String
    ): String {
        // Parts are added in a fixed order. The parts up to and including the base response are
        // the ones kept by the selection step below.
        val parts = mutableListOf<String>()
        // This uses the same first-topic-or-"generale" rule as generateCounterQuestion, which
        // receives the full list and derives its topic itself.
        val topic = topics.firstOrNull() ?: "generale"

        // 1. Processo di pensiero visibile (se applicabile)
        showThinkingProcess(topic, nature)?.let { parts.add(it) }

        // 2. Aggiungi la risposta base
        parts.add(baseResponse)

        // 3. Empatia emotiva
        generateEmpathicResponse(playerEmotion, nature, context)?.let { parts.add(it) }

        // 4. Osservazione acuta
        generateAcuteObservation(context, nature, emptyList())?.let { parts.add(it) }

        // 5. Umorismo (se appropriato)
        generateSmartHumor(nature, context, topic)?.let { parts.add(it) }

        // 6. Consapevolezza di sé
        generateSelfAwareness(nature, speciesName)?.let { parts.add(it) }

        // 7. Saggezza pratica
        addWisdomQuote(nature, topic)?.let { parts.add(it) }

        // 8. Domanda di ritorno
        generateCounterQuestion(playerMessage, nature, topics, context)?.let { parts.add(it) }

        // Selezione intelligente - non tutte le parti sempre
        val selectedParts = if (parts.size > 4) {
            // Prendi le parti fino alla risposta base + 3 aggiuntive casuali
            val baseIndex = parts.indexOf(baseResponse)
            // The base response sits at index 0, or at index 1 when a thinking phrase was added,
            // so this keeps one or two leading parts. For example, thinking + base + five extras
            // (seven parts) keeps two, then three of the five extras.
            val base = parts.take(baseIndex + 1)
            // The drop keeps those leading parts out of the shuffle. The take(3) adds at most 3
            // extra parts, and fewer are taken only if the pool is smaller.
            val additional = parts.drop(baseIndex + 1).shuffled().take(3)
            // When trimming happens, the extras come out in shuffled order. With four or fewer
            // parts they keep generation order. The 150-character check in addCreativeLanguage
            // applies to the whole joined string, so longer enriched replies never get a metaphor.
            base + additional
        } else parts

        // Unisci con naturalezza
        val result = selectedParts.joinToString(" ")
        
        // 9. Creatività linguistica finale
        return addCreativeLanguage(result, nature)
    }
}
