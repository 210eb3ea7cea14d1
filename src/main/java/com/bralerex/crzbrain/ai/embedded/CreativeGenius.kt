/*
 * Each function produces a short piece of Italian creative text (a poem, riddle, landscape
 * description, micro-story, nursery rhyme, analogy or change of viewpoint) or returns null. Each
 * call first makes one random draw, and only if it passes does it pick an entry at random from
 * lists built inside that call. No state is kept between calls and no call order is required, so
 * every function can be called on its own, but callers must handle null as the common result. In
 * all functions except generateCreativeAnalogy, a lowercased nature string chooses an opening line
 * that is joined in front of the picked text. Topic and theme keys fall back to a "default" list,
 * and artisticDescription also reads the system clock to choose its list.
 */
package com.bralerex.crzbrain.ai.embedded

import java.time.LocalTime
import kotlin.random.Random

/**
 * GENIO CREATIVO
 * Crea storie, poesie, indovinelli e immagini mentali dal vivo!
 */
object CreativeGenius {
    
    /**
     * Genera poesia creativa (occasionale)
     */
    fun generatePoem(
        nature: String,
        topic: String,
        speciesName: String
    ): String? {
        // Random.nextFloat() returns a value in [0, 1), so the text is produced only when the draw
        // is at or below 0.08; for example, a draw of 0.05 continues and 0.5 returns null.
        if (Random.nextFloat() > 0.08f) return null // 8% chance
        
        // The map is rebuilt on every call that passes the draw; each topic key maps to a
        // non-empty list of verses whose line breaks are embedded as \n.
        val poems = mapOf(
            "amicizia" to listOf(
                "Due cuori, un cammino,\nsotto lo stesso destino.\nInsieme nel sole e nella pioggia,\nla nostra amicizia mai si logora.",
                "Non servono parole tra noi,\nbasta uno sguardo e sai chi sei.\nAmici per scelta, non per caso,\nogni momento è un abbraccio.",
                "Il tempo passa, tutto cambia,\nma il nostro legame non si smania.\nRadici profonde, rami al cielo,\ninsieme affrontiamo ogni gelo."
            ),
            "avventura" to listOf(
                "Oltre la collina, oltre il mare,\nmille mondi da esplorare.\nCon te al fianco, nulla temo,\nogni passo un nuovo estremo.",
                "Strade ignote ci chiamano,\nmisteri lontani che ci aspettano.\nL'avventura è nel sangue, nel cuore,\ninsieme, senza alcun timore."
            ),
            "natura" to listOf(
                "Il vento sussurra segreti antichi,\nle foglie danzano, movimenti ricchi.\nIn questo mondo vivo e verde,\nnulla di prezioso si perde.",
                "Sotto le stelle, sopra la terra,\npace che ogni ansia afferra.\nLa natura parla a chi ascolta,\nogni fiore, una storia raccolta."
            ),
            "emozioni" to listOf(
                "Il cuore parla in mille modi,\ngioie profonde, dolci nodi.\nEmozioni come onde del mare,\nvengono, vanno, sanno tornare.",
                "Rido, piango, spero, temo,\nogni emozione è un poema.\nVivere è sentire tutto,\ntrasformare il brutto in frutto."
            ),
            "default" to listOf(
                "In questo momento, qui e ora,\nil tempo rallenta, il cuore esplora.\nCosa siamo? Dove andiamo?\nInsieme, la risposta cerchiamo.",
                "Le parole a volte non bastano,\ni silenzi parlano, comunicano.\nMa quando servono, eccole qui,\nper dire semplicemente: sei tu, sono qui."
            )
        )
        
        // Lookup is an exact, case-sensitive match on topic, so "amicizia" finds its three poems
        // while "Amicizia" or an unknown topic gets the two default poems; the !! cannot throw
        // because "default" is a key in the literal map above.
        val selectedPoems = poems[topic] ?: poems["default"]!!
        // random() picks uniformly; it would throw on an empty list, which is why every entry in
        // the map must keep at least one poem.
        val poem = selectedPoems.random()
        
        // Lowercasing makes the nature match case-insensitive, so "Brave" and "BRAVE" both get the
        // solemn intro; "gentle" and "calm" share the same intro, and any other value, including
        // an empty string, gets the generic one.
        val intro = when(nature.lowercase()) {
            "brave" -> "*con voce solenne*"
            "gentle" -> "*chiude gli occhi e recita dolcemente*"
            "jolly" -> "*con entusiasmo improvviso*"
            "timid" -> "*sussurrando timidamente*"
            "calm" -> "*chiude gli occhi e recita dolcemente*"
            else -> "*ispirato*"
        }
        
        // The intro goes on its own line above the verses, so the result is the stage direction
        // followed by the poem's lines.
        return "$intro\n$poem"
    }
    
    /**
     * Propone indovinello interattivo (occasionale)
     */
    fun proposeRiddle(nature: String): String? {
        // The threshold is lower than in generatePoem, so a riddle passes the draw only when it
        // lands at or below 0.06.
        if (Random.nextFloat() > 0.06f) return null // 6% chance
        
        // Riddle is local to this function, so no other code can build or receive one; only
        // question and hint reach the returned string.
        data class Riddle(
            val question: String,
            val answer: String,
            val hint: String
        )
        
        // The list holds eighteen riddles and is rebuilt on each passing call; because the answer
        // never leaves this function, a caller that wants to check a guess has no way to get it
        // from here.
        val riddles = listOf(
            Riddle(
                question = "Più lo guardi e meno lo vedi. Cos'è?",
                answer = "Il buio",
                hint = "Pensa a cosa succede quando fissi qualcosa di scuro..."
            ),
            Riddle(
                question = "Ho città, ma nessuna casa. Ho foreste, ma nessun albero. Ho acqua, ma nessun pesce. Cosa sono?",
                answer = "Una mappa",
                hint = "Rappresento il mondo, ma non sono il mondo..."
            ),
            Riddle(
                question = "Vola senza ali, colpisce senza mani. Cosa sono?",
                answer = "Il tempo",
                hint = "Passa sempre, non si ferma mai..."
            ),
            Riddle(
                question = "Più ne togli, più divento grande. Cosa sono?",
                answer = "Un buco",
                hint = "Sono assenza, non presenza..."
            ),
            Riddle(
                question = "Mi puoi rompere senza toccarmi. Cosa sono?",
                answer = "Una promessa",
                hint = "Le parole possono crearmi e distruggermi..."
            ),
            Riddle(
                question = "Tutti mi possono aprire, ma nessuno mi può chiudere. Cosa sono?",
                answer = "Un uovo",
                hint = "Una volta rotto, non torno più intero..."
            ),
            Riddle(
                question = "Ho un cuore che non batte. Cosa sono?",
                answer = "Un carciofo",
                hint = "Sono un vegetale con un nome particolare..."
            ),
            Riddle(
                question = "Posso viaggiare per il mondo restando in un angolo. Cosa sono?",
                answer = "Un francobollo",
                hint = "Le lettere mi portano ovunque..."
            ),
            Riddle(
                question = "Parlo senza bocca, sento senza orecchie. Non ho corpo, ma vivo con il vento. Cosa sono?",
                answer = "L'eco",
                hint = "Ripeto ciò che sento..."
            ),
            Riddle(
                question = "Corro senza gambe, ho letto ma non dormo. Cosa sono?",
                answer = "Un fiume",
                hint = "Scorro verso il mare..."
            ),
            Riddle(
                question = "Più sono pesanti, meno pesano. Cosa sono?",
                answer = "I buchi",
                hint = "Sono assenza, non presenza..."
            ),
            Riddle(
                question = "Nasco grande e muoio piccola. Cosa sono?",
                answer = "Una candela",
                hint = "La mia vita è fuoco..."
            ),
            Riddle(
                question = "Tutti mi cercano, ma quando mi trovano, non sono più io. Cosa sono?",
                answer = "Il futuro",
                hint = "Quando arrivo, divento presente..."
            ),
            Riddle(
                question = "Ho denti ma non mordo. Cosa sono?",
                answer = "Un pettine",
                hint = "Passo tra i capelli..."
            ),
            Riddle(
                question = "Più ti avvicini, più mi allontano. Cosa sono?",
                answer = "L'orizzonte",
                hint = "Il confine tra cielo e terra..."
            ),
            Riddle(
                question = "Mi vedi una volta in un minuto, due volte in un momento, ma mai in cent'anni. Cosa sono?",
                answer = "La lettera M",
                hint = "Guarda le parole..."
            ),
            Riddle(
                question = "Se mi nomini, mi distruggi. Cosa sono?",
                answer = "Il silenzio",
                hint = "Ogni parola mi infrange..."
            ),
            Riddle(
                question = "Peso tanto ma non esisto. Cosa sono?",
                answer = "Un segreto",
                hint = "Mi porti nel cuore..."
            )
        )
        
        // Each of the eighteen riddles is equally likely, and two calls can return the same riddle
        // because nothing records earlier picks.
        val riddle = riddles.random()
        
        // Unlike generatePoem, "gentle" has no branch here and falls to the generic intro; the
        // timid intro stutters to match that nature.
        val intro = when(nature.lowercase()) {
            "jolly" -> "Ooh ooh! Ho un indovinello per te!"
            "brave" -> "Ecco una sfida per la mente!"
            "calm" -> "Ti propongo un piccolo enigma, se ti va..."
            "timid" -> "U-um... ho pensato a un indovinello... vuoi sentirlo?"
            else -> "Ti faccio un indovinello!"
        }
        
        // The result carries the question and its hint, but not the answer.
        return "$intro\n\n\"${riddle.question}\"\n\n(Se non indovini, ecco un indizio: ${riddle.hint})"
    }
    
    /**
     * Genera descrizione artistica del paesaggio
     */
    fun artisticDescription(context: String, nature: String): String? {
        // The 0.1 threshold means roughly one call in ten passes; a draw of exactly 0.1 still
        // continues because the test is strictly greater than.
        if (Random.nextFloat() > 0.1f) return null // 10% chance
        
        // The four keys are the time-of-day slots that the hour mapping below can produce, each
        // with three descriptions.
        val timeDescriptions = mapOf(
            "alba" to listOf(
                "Il cielo si veste di rosa e oro, come un pittore che inizia il suo capolavoro quotidiano",
                "La luce timida dell'alba accarezza il mondo, svegliandolo con dolcezza infinita",
                "Il sole nasce come un sospiro di speranza, tingendo le nuvole di promesse"
            ),
            "giorno" to listOf(
                "La luce del giorno rivela ogni dettaglio, ogni sfumatura della vita che pulsa intorno a noi",
                "Il sole alto è un occhio benevolo che osserva le nostre piccole avventure",
                "Il mondo brilla di una luce onesta, senza ombre dove nascondersi"
            ),
            "tramonto" to listOf(
                "Il cielo brucia di rosso e arancio, come se il sole volesse lasciare un ultimo messaggio d'amore",
                "Il tramonto dipinge il mondo con colori che nessun artista potrebbe replicare",
                "La luce dorata del crepuscolo trasforma tutto in magia, ogni cosa diventa preziosa"
            ),
            "notte" to listOf(
                "Le stelle punteggiano il velluto nero come pensieri luminosi nell'oscurità della mente",
                "La luna veglia su di noi, guardiana argentea dei sognatori",
                "La notte avvolge il mondo nel suo mantello di mistero e possibilità"
            )
        )
        
        // LocalTime.now() uses the system default clock and time zone, so the same call gives
        // different slots on devices set to different zones; hour is in 0..23.
        val hour = LocalTime.now().hour
        // Ranges are inclusive and cover the whole day: hours 5 to 7 are dawn, 8 to 17 day, 18 to
        // 20 sunset, and 21 to 23 plus 0 to 4 night; for example, hour 19 gives "tramonto" and
        // hour 3 gives "notte".
        val timeKey = when (hour) {
            in 5..7 -> "alba"
            in 8..17 -> "giorno"
            in 18..20 -> "tramonto"
            else -> "notte"
        }
        
        // The elvis return gives null only if timeKey names a slot missing from the map; all four
        // slots the when can produce are present, so the two must stay in step when either
        // changes.
        val descriptions = timeDescriptions[timeKey] ?: return null
        // One of the three descriptions for the slot is picked uniformly; context plays no part in
        // the choice.
        val description = descriptions.random()
        
        // Here "brave" and "gentle" have no branch and both get the generic looking-around intro.
        val intro = when(nature.lowercase()) {
            "calm" -> "*osservando il cielo*"
            "timid" -> "*sussurrando*"
            "jolly" -> "*fermandosi improvvisamente*"
            else -> "*guardando intorno*"
        }
        
        // The intro and the description share a line, separated by a single space, unlike the poem
        // and rhyme outputs, which use a newline.
        return "$intro $description"
    }
    
    /**
     * Crea storia breve
     */
    fun generateMicroStory(
        nature: String,
        theme: String
    ): String? {
        // A story passes the draw only when it lands at or below 0.07.
        if (Random.nextFloat() > 0.07f) return null // 7% chance
        
        // Theme keys are coraggio, amicizia, crescita, perdita, speranza and default; list sizes
        // differ, with four stories for most themes and two for perdita and speranza.
        val stories = mapOf(
            "coraggio" to listOf(
                "C'era una volta un piccolo Pokemon che aveva paura del buio. Un giorno, il suo trainer si perse in una grotta. Il Pokemon tremava, ma fece un passo nel buio. Poi un altro. E un altro. Quando trovò il suo trainer, il buio non faceva più paura. Perché aveva scoperto qualcosa: il coraggio non è l'assenza di paura, è camminare nonostante essa.",
                
                "Una goccia d'acqua guardava la montagna. 'Sei così grande,' disse, 'e io così piccola.' La montagna rise. 'Eppure, goccia dopo goccia, l'acqua ha scavato queste valli.' Da quel giorno, la goccia non si sentì più piccola. Capì che la costanza è la forma più silenziosa di coraggio.",
                
                "Un piccolo Pokemon voleva attraversare il ponte, ma aveva paura. Un vecchio saggio gli disse: 'Non guardare il vuoto sotto. Guarda dove vuoi arrivare.' Il Pokemon alzò lo sguardo verso l'altra sponda, e i suoi passi divennero sicuri. A volte il coraggio è questione di dove posi gli occhi.",
                
                "Una lucciola chiese alla stella: 'Come fai a brillare così forte?' La stella rispose: 'Brillo perché devo, non perché non ho paura del buio.' La lucciola capì che il coraggio non è non temere l'oscurità, ma brillare comunque."
            ),
            
            "amicizia" to listOf(
                "Due semi caddero vicini. Uno disse: 'Crescerò alto e solo.' L'altro disse: 'Crescerò con te.' Anni dopo, i due alberi si erano intrecciati, reggendosi a vicenda nelle tempeste. L'albero 'solo' era caduto da tempo. L'altro stava ancora in piedi.",
                
                "Un Pokemon solitario camminava sempre dietro il gruppo. Un giorno, un altro si fermò ad aspettarlo. 'Perché mi aspetti?' chiese il solitario. 'Perché il viaggio è la compagnia, non la destinazione.' Da quel giorno, nessuno dei due camminò mai più solo.",
                
                "Due fiori crescevano ai lati di un muro. Non potevano vedersi, ma le loro radici si erano trovate sottoterra. Si parlavano attraverso la terra. Un giorno il muro crollò. 'Ti immaginavo diverso,' disse uno. 'E io te,' rispose l'altro. Ma erano già amici, e quello bastava.",
                
                "Un Pokemon ferito cadde in un fiume. Un altro, che non sapeva nuotare, si tuffò comunque. 'Perché l'hai fatto?' chiese il primo, una volta salvi. 'Non lo so. Non ho pensato.' 'È così che si riconoscono i veri amici,' sorrise l'altro. 'Non pensano. Agiscono.'"
            ),
            
            "crescita" to listOf(
                "Un bruco guardava le farfalle con invidia. 'Vorrei volare,' sospirava. Un vecchio Pokemon gli disse: 'Prima devi accettare il buio del bozzolo.' Il bruco ebbe paura, ma si fidò. Quando emerse, aveva le ali. A volte, per volare, bisogna prima accettare di non vedere la luce.",
                
                "Una spada si lamentava con il fabbro: 'Mi fai male col fuoco e i colpi!' Il fabbro sorrise: 'Sto rimuovendo ciò che non serve, per rivelare ciò che sei davvero.' La spada capì: il dolore della crescita è il prezzo della bellezza.",
                
                "Un giovane Pokemon chiese al maestro: 'Come divento forte?' Il maestro indicò un bambù. 'Per quattro anni non cresce. Poi, in sei settimane, diventa alto venti metri.' 'E nel frattempo?' 'Nel frattempo cresce dentro. Le radici.' La vera forza non si vede.",
                
                "Una pietra chiese all'acqua: 'Perché mi lisci?' L'acqua rispose: 'Non ti liscio. Ti mostro la tua vera forma, nascosta sotto la ruvidezza.' E la pietra capì che crescere non è aggiungere, ma togliere ciò che non serve."
            ),
            
            "perdita" to listOf(
                "Un albero perse tutte le foglie in autunno. 'Sono morto,' piangeva. Ma il vento disse: 'No. Hai solo lasciato andare ciò che non ti serviva più. In primavera capirai.' E la primavera venne, con foglie nuove, più verdi delle precedenti.",
                
                "Un Pokemon perse la sua prima battaglia. 'Ho fallito,' singhiozzava. Il suo trainer si sedette accanto. 'Hai imparato?' 'Sì.' 'Allora non hai perso. Hai investito.' Da quel giorno, ogni sconfitta divenne una lezione, non un finale."
            ),
            
            "speranza" to listOf(
                "Nella notte più buia, una piccola stella si sentiva inutile. 'A cosa servo?' Ma un viaggiatore perso la vide e trovò la strada. La stella capì: non serve essere il sole. A volte basta essere l'unica luce che qualcuno riesce a vedere.",
                
                "Un seme sepolto nel ghiaccio pensava di essere morto. Ma sotto la neve, al caldo della terra, iniziò a sognare la primavera. E quando la neve si sciolse, era già pronto a fiorire. La speranza cresce nel silenzio."
            ),
            
            "default" to listOf(
                "C'era una volta un pensiero. Non sapeva se fosse buono o cattivo, vero o falso. Vagò a lungo, finché non trovò un cuore che lo accolse. 'Cosa sei?' chiese il cuore. 'Sono ciò che farai di me,' rispose il pensiero. E il cuore scelse bene.",
                
                "Un raggio di luce chiese all'ombra: 'Perché mi segui sempre?' L'ombra rispose: 'Non ti seguo. Esisto perché tu esisti. Senza di te, non sarei nulla.' La luce capì: anche l'ombra ha il suo posto nel mondo.",
                
                "Un vecchio orologio si fermò. 'È la fine,' disse. Ma il silenzio che seguì era così profondo che tutti ricordarono quanto erano stati importanti i suoi tic-tac. A volte capiamo il valore delle cose solo quando tacciono.",
                
                "Una parola scritta sulla sabbia chiese alle onde: 'Perché mi cancelli?' Le onde risposero: 'Per fare spazio a nuove parole.' Così la parola capì che finire non è scomparire. È fare spazio a ciò che verrà."
            )
        )
        
        // Exact-match lookup as in generatePoem: "perdita" picks between its two stories, while an
        // unknown or differently cased theme such as "paura" uses the four default stories; the !!
        // is covered by the literal default key.
        val selectedStories = stories[theme] ?: stories["default"]!!
        // Since list sizes differ, a single story's chance depends on the theme, for example one
        // in two under perdita and one in four under coraggio.
        val story = selectedStories.random()
        
        // The timid and jolly intros include spoken words after the stage direction, so the story
        // follows them after a space on the same line.
        val intro = when(nature.lowercase()) {
            "calm" -> "*con voce narrante*"
            "timid" -> "*esitando* P-posso raccontarti una storia?"
            "jolly" -> "*occhi che brillano* Ho una storia!"
            else -> "*pensieroso* Mi viene in mente una storia..."
        }
        
        // The whole story is returned as one line of prose joined to the intro, with no internal
        // line breaks.
        return "$intro $story"
    }
    
    /**
     * Crea rima infantile dal vivo
     */
    fun generateNurseryRhyme(
        nature: String,
        speciesName: String
    ): String? {
        // The lowest threshold in the object: a rhyme passes only when the draw is at or below
        // 0.05.
        if (Random.nextFloat() > 0.05f) return null // 5% chance
        
        // A single flat list with no topic key, so the only input that changes the output is
        // nature, through the intro.
        val rhymes = listOf(
            "Un Pokemon curioso un giorno partì,\ncercando avventure, lontano andò via.\nTrovò nuovi amici, sfidò la paura,\ne tornò a casa con una storia sicura!",
            
            "Uno, due, tre, quattro,\nil Pokemon salta come un gatto!\nCinque, sei, sette, otto,\ncorre veloce, non è uno sciocco!",
            
            "Se ti senti giù, non preoccupare,\nun amico Pokemon ti sa consolare.\nCon una mossa, un sorriso, un abbraccio,\nogni problema diventa un raggio!",
            
            "Pioggia o sole, neve o vento,\ninsieme siamo sempre contento!\nNord o sud, est o ovest,\nla nostra amicizia è la più onesta!"
        )
        
        // Each of the four rhymes is equally likely on every passing call.
        val rhyme = rhymes.random()
        
        // "jolly" and "naive" share one branch, so either, in any case, gets the cheerful humming
        // intro.
        val intro = when(nature.lowercase()) {
            "jolly", "naive" -> "*canticchiando allegro*"
            "calm" -> "*con un sorriso tranquillo*"
            else -> "*divertito*"
        }
        
        // As with poems, the intro sits on its own line because each rhyme spans several
        // \n-separated lines.
        return "$intro\n$rhyme"
    }
    
    /**
     * Genera analogia creativa
     */
    fun generateCreativeAnalogy(
        topic: String,
        nature: String
    ): String? {
        // The highest threshold here: an analogy passes when the draw is at or below 0.12, roughly
        // one call in eight.
        if (Random.nextFloat() > 0.12f) return null // 12% chance
        
        // Keys "amicizia" and "emozioni" also appear in generatePoem's map, so a caller passing
        // the same topic to both gets matching subjects; "vita" and "tempo" exist only here.
        val analogies = mapOf(
            "vita" to listOf(
                "La vita è come un libro scritto a mano: pieno di errori, cancellature, ma anche di pagine bellissime che non vorresti mai finire di leggere",
                "Siamo come fiumi: nasciamo da una sorgente, attraversiamo valli e montagne, e alla fine ci uniamo a qualcosa di più grande",
                "La vita è una melodia che componiamo nota dopo nota, senza poter cancellare quelle già suonate"
            ),
            "amicizia" to listOf(
                "L'amicizia è come un giardino: richiede cura, pazienza, e a volte bisogna togliere le erbacce, ma quando fiorisce... che meraviglia",
                "Gli amici sono come stelle: non sempre li vedi, ma sai che sono lì, a brillare per te anche quando non guardi",
                "L'amicizia vera è come l'aria: non la noti finché non manca"
            ),
            "tempo" to listOf(
                "Il tempo è un fiume che scorre in una sola direzione, ma i ricordi sono barche che possono risalire la corrente",
                "Il tempo è come sabbia: più cerchi di trattenerlo, più scivola via",
                "Ogni momento è una goccia nell'oceano del tempo, ma l'oceano non esisterebbe senza ogni singola goccia"
            ),
            "emozioni" to listOf(
                "Le emozioni sono come le stagioni: nessuna dura per sempre, ma tutte tornano",
                "Il cuore è come un cielo: a volte sereno, a volte tempestoso, ma sempre infinito",
                "Le emozioni sono colori, e noi siamo pittori che dipingono la propria vita"
            ),
            "default" to listOf(
                "Ogni cosa è connessa, come le radici degli alberi sotto terra che non vediamo mai",
                "Siamo tutti onde dello stesso oceano: separati in superficie, uniti in profondità",
                "La realtà è come un prisma: la stessa luce, ma infiniti colori a seconda di come la guardi"
            )
        )
        
        // Exact-match lookup with a fallback to the three default analogies, guaranteed present by
        // the literal map.
        val selectedAnalogies = analogies[topic] ?: analogies["default"]!!
        // Unlike the other functions, the analogy is returned with no intro, so nature does not
        // change the result.
        return selectedAnalogies.random()
    }
    
    /**
     * Offre prospettiva laterale/creativa
     */
    fun offerLateralPerspective(
        situation: String,
        nature: String
    ): String? {
        // Same 0.1 threshold as artisticDescription; the two draws are independent, so both can
        // pass or fail on the same turn.
        if (Random.nextFloat() > 0.1f) return null // 10% chance
        
        // Eight general prompts with no key, so the output depends only on the random pick and the
        // nature intro.
        val perspectives = listOf(
            "E se guardassimo la cosa al contrario? A volte la risposta è nel ribaltare la domanda",
            "Mi chiedo... cosa direbbe questa situazione se potesse parlare?",
            "Immagina di vedere tutto questo da molto, molto lontano. Come cambierebbe?",
            "E se questo 'problema' fosse in realtà un'opportunità travestita?",
            "Prova a pensare: tra dieci anni, quanto sarà importante tutto questo?",
            "A volte la soluzione non è risolvere il problema, ma cambiare il modo in cui lo vediamo",
            "E se la risposta giusta fosse 'non so', e andasse bene così?",
            "Cosa farebbe il te stesso di cinque anni fa? E quello di cinque anni nel futuro?"
        )
        
        // Each perspective is equally likely, about one in eight per passing call.
        val perspective = perspectives.random()
        
        // Case-insensitive like the others; "gentle" and any unlisted nature get the "Sai cosa
        // penso?" intro.
        val intro = when(nature.lowercase()) {
            "jolly" -> "Oh! Ho un'idea!"
            "brave" -> "Pensa a questo:"
            "calm" -> "Hmm..."
            "timid" -> "F-forse..."
            else -> "Sai cosa penso?"
        }
        
        // Intro and perspective are joined by one space, so the result is a single line such as
        // the calm "Hmm..." followed by the picked prompt.
        return "$intro $perspective"
    }
}
