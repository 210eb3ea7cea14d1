/*
 * Produces rare, Italian-language inner thoughts for a Pokemon from its nature, the
 * ResponseContext (time of day, weather, health status, trainer name), friendship, level and
 * recent events. Each of the six generator methods first rolls Random.nextFloat() against its own
 * small threshold and returns null on most calls. When the roll passes, it picks or assembles a
 * line from lists chosen by a case-insensitive nature match and exact-match context strings.
 * generateConsciousThought runs all six on every call, drops the nulls, picks one survivor at
 * random and fills the {trainer} placeholder. The object keeps no state between calls, so each
 * result depends only on the arguments and the default kotlin.random.Random source.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * Sistema di Coscienza e Autocoscienza per i Pokemon
 * 
 * Questo sistema emula processi di coscienza di alto livello:
 * - Stream of Consciousness (flusso di coscienza)
 * - Pensieri Intrusivi (pensieri non richiesti)
 * - Dialoghi Interiori (quando parlano con se stessi)
 * - Autocoscienza Esistenziale (consapevolezza del proprio essere)
 */
object ConsciousnessSystem {

    // --- STREAM OF CONSCIOUSNESS ---
    // Pensieri fluidi e associativi rappresentati come stringhe separate da punteggiatura
    fun streamOfConsciousness(
        pokemonId: String,
        nature: String,
        context: ResponseContext,
        recentEvents: List<String> = emptyList()
    ): String? {
        // nextFloat is uniform in [0, 1), so the method continues only on a roll of at most 0.08,
        // about 8 calls in 100; every other call returns null before any list is built. Raising
        // the threshold would also make generateConsciousThought return a stream more often,
        // because it chooses uniformly among whatever non-null results it receives.
        if (Random.nextFloat() > 0.08) return null  // Rara — non ossessionata!

        // The pool collects word fragments from every matching source below, and a fragment can
        // enter more than once. For example, "silenzio" comes from night, snow, lonely and quiet,
        // so a quiet Pokemon on a snowy night holds it three times and the joined output may
        // repeat a word.
        val thoughts = mutableListOf<String>()

        // Lego il pensiero a elementi ambientali
        // Utilizziamo concetti astratti e immagini mentali
        
        // Contesto temporale → immagini mentali
        when (context.timeOfDay) {
            "evening" -> thoughts.addAll(listOf("tramonto", "fine", "riposo", "colori"))
            "noon" -> thoughts.addAll(listOf("il sole e' alto", "mezzogiorno", "caldo", "energia"))
            "night" -> thoughts.addAll(listOf("e' buio", "silenzio", "stelle", "luna"))
            "morning" -> thoughts.addAll(listOf("nuovo giorno", "alba", "inizio", "fresco"))
        }

        // Meteo → pensieri
        when (context.weather) {
            "rain" -> thoughts.addAll(listOf("gocce che cadono", "umido", "grigio", "ritmo"))
            "cloudy" -> thoughts.addAll(listOf("nuvole", "grigio", "pensieroso", "attesa"))
            "thunder" -> thoughts.addAll(listOf("il cielo ruggisce", "energia", "potere", "paura?"))
            "clear" -> thoughts.addAll(listOf("cielo blu", "libero", "aperto", "possibilita'"))
            "snow" -> thoughts.addAll(listOf("freddo bianco", "silenzio", "puro", "lento"))
        }

        // Salute → preoccupazioni/sensazioni
        when (context.healthStatus) {
            "full" -> thoughts.addAll(listOf("forte", "energia", "pronto", "vivo"))
            "medium" -> thoughts.addAll(listOf("potrei stare meglio", "ok", "gestibile"))
            "low" -> thoughts.addAll(listOf("devo resistere", "stanco", "fragile", "attento"))
            "critical" -> thoughts.addAll(listOf("dolore... tanto dolore", "resistere", "non mollare", "sopravvivere"))
        }

        // Natura → bias nel flusso
        when (nature.lowercase()) {
            "calm" -> thoughts.addAll(listOf("pace", "equilibrio", "respiro", "serenita'", "centro", "armonia"))
            "brave" -> thoughts.addAll(listOf("forza", "onore", "vittoria", "sfida", "coraggio", "gloria"))
            "jolly" -> thoughts.addAll(listOf("divertimento", "amici", "risate", "gioco", "allegria", "festa"))
            "gentle" -> thoughts.addAll(listOf("gentilezza", "cura", "amore", "proteggere", "delicato"))
            "hasty" -> thoughts.addAll(listOf("veloce", "ora", "muoversi", "azione", "fretta"))
            "lonely" -> thoughts.addAll(listOf("solo", "nessuno capisce", "vuoto", "lontano", "isolato", "silenzio"))
            "naive" -> thoughts.addAll(listOf("cosa?", "perche'?", "wow!", "curioso", "strano", "bello!"))
            "adamant" -> thoughts.addAll(listOf("determinazione", "non arrendersi", "avanti", "forza", "volonta'"))
            "quiet" -> thoughts.addAll(listOf("silenzio", "osservo", "ascolto", "penso", "mistero"))
            "sassy" -> thoughts.addAll(listOf("sono il migliore", "ovviamente", "pfft", "facile", "noia"))
            "timid" -> thoughts.addAll(listOf("pericolo?", "stare attento", "nascondersi", "paura", "fuga?", "sicurezza"))
            "careful" -> thoughts.addAll(listOf("attenzione", "analizzare", "prudenza", "rischio", "piano"))
            "serious" -> thoughts.addAll(listOf("analisi", "logica", "piano", "focus", "obiettivo"))
        }

        // Eventi recenti → ricordi attivi
        recentEvents.take(3).forEach { event ->
            when {
                // Only the first three entries of recentEvents are read. The branches test
                // substrings top-down and the first hit wins, so an event text containing both
                // "win" and "level" adds only the victory fragments. Matching is case-sensitive,
                // so "Win" misses this branch, and an event matching none of the seven keys adds
                // nothing.
                event.contains("win") -> thoughts.addAll(listOf("ho vinto... bene", "vittoria", "soddisfazione"))
                // This key is tested only after "win" fails, so a text holding both keys counts as
                // a victory. Each matched branch here and below adds exactly three fragments.
                event.contains("lose") -> thoughts.addAll(listOf("quella sconfitta... ancora brucia", "fallimento", "rivincita"))
                // "level" is tested before "evolve", so an event naming both yields growth
                // fragments rather than transformation ones.
                event.contains("level") -> thoughts.addAll(listOf("sono piu' forte ora", "crescita", "progresso"))
                // Reached only when none of "win", "lose" or "level" occurs in the event text.
                event.contains("evolve") -> thoughts.addAll(listOf("sono cambiato", "nuovo io", "trasformazione"))
                // Reached only after the four earlier keys are absent, so a text such as a heal
                // after a loss yields the defeat fragments instead.
                event.contains("heal") -> thoughts.addAll(listOf("guarito", "sollievo", "meglio"))
                // Several events in the first three can each match, and their fragments
                // accumulate. Two different matching events contribute six fragments in total.
                event.contains("friend") -> thoughts.addAll(listOf("amico", "insieme", "legame"))
                // This is the last key checked. An event repeated among the first three (two
                // "capture" entries, for example) adds its fragments twice, which doubles their
                // chance of surviving the shuffle.
                event.contains("capture") -> thoughts.addAll(listOf("catturato", "nuovo inizio", "trainer"))
            }
        }

        // Esistenziali
        if (Random.nextFloat() < 0.3) {
            // This is a second, independent roll: about 3 in 10 of the calls that passed the first
            // gate add these twelve abstract fragments, which outnumber most other sources.
            // Example: night (4) + clear (4) + full (4) + calm (6) = 18 fragments. Adding these 12
            // makes 30, so each selected slot has a 12 in 30 chance of being existential.
            thoughts.addAll(listOf(
                "chi sono", "perche'", "tempo", "memoria", "futuro", "passato",
                "senso", "scopo", "vita", "esistenza", "coscienza", "pensiero"
            ))
        }

        // The pool is empty only when all of these fail: timeOfDay, weather and healthStatus match
        // none of their literals, the nature is not among the thirteen listed, no event among the
        // first three hits a key, and the existential roll fails. In that case the method returns
        // null even though the frequency gate passed. Context values are compared
        // case-sensitively, while nature is lowercased first.
        if (thoughts.isEmpty()) return null

        // Seleziono 3-5 pensieri e li rilego in modi particolari
        thoughts.shuffle()
        // nextInt(3, 6) excludes its upper bound, so the count is 3, 4 or 5. Every source adds at
        // least three fragments, so a non-empty pool has at least three and take never returns
        // fewer. Shuffling first makes the pick a random subset instead of the earliest sources
        // (time of day, then weather).
        val selected = thoughts.take(Random.nextInt(3, 6))
        // The nature is lowercased here too, so the joining style follows the same
        // case-insensitive rule as the fragment bias. Only seven natures have a dedicated style.
        val linkMethod = nature.lowercase()

        // The branch chooses separators by nature. Example with selected = ["pace", "stelle",
        // "umido"]: calm gives "...pace... stelle... umido...", hasty gives
        // "pace-stelle-umido-SUBITO!", and serious gives "*analisi mentale* pace -> stelle ->
        // umido -> ?". Natures that bias the fragments but have no style here, such as brave,
        // lonely, gentle or sassy, fall to the default and read "*pensando* pace, stelle,
        // umido...".
        return when {
            // Calm — pensieri separati da pause
            linkMethod == "calm" -> "..." + selected.joinToString("... ") + "..."
            // Hasty — pensieri separati da urgenza
            linkMethod == "hasty" -> selected.joinToString("-") + "-SUBITO!"
            // Jolly — pensieri gioiosi e connessi
            linkMethod == "jolly" -> selected.joinToString("! ") + "!"
            // Naive — domande multiple
            linkMethod == "naive" -> selected.joinToString("? ") + "?"
            // Quiet — pensieri brevi sparsi
            linkMethod == "quiet" -> "*silenzio interiore* ..." + selected.joinToString("...") + "..."
            // Timid — dubbi collegati
            linkMethod == "timid" -> selected.joinToString("... ") + "... credo..."
            // Serious — logico
            linkMethod == "serious" -> "*analisi mentale* " + selected.joinToString(" -> ") + " -> ?"
            // Default
            else -> "*pensando* " + selected.joinToString(", ") + "..."
        }
    }

    // --- PENSIERI INTRUSIVI ---
    // Pensieri non richiesti, ansie, paure che emergono dal subconscio
    fun intrusiveThought(
        nature: String,
        context: ResponseContext
    ): String? {
        // This follows the same gate pattern as the stream: only a roll of at most 0.05, roughly
        // one call in twenty, continues. Past this point the method never returns null, because
        // every nature, including unknown ones, maps to a non-empty list.
        if (Random.nextFloat() > 0.05) return null  // Rara — non ossessionata

        // The lowercased nature selects one list of whole sentences. Hasty, naive, quiet, sassy
        // and careful have no branch of their own here and use the generic else list. "naughty"
        // gets dedicated lines here although the other generators treat it as an unknown nature.
        val thoughts = when (nature.lowercase()) {
            "timid" -> listOf(
                "*panico* E se morissi?! E se {trainer} mi abbandonasse?!",
                "PERICOLO! ...Aspetta, non c'e' nessun pericolo. Calma.",
                "*tremore* Ho sentito qualcosa! ...Era solo il vento...",
                "*terrore improvviso* E se mi attaccassero ORA?! ...Calma, calma...",
                "*pensiero ossessivo* Sono al sicuro? Sono AL SICURO?!",
                "*ansia* Qualcosa di brutto sta per succedere, LO SENTO! ...O no?",
                "*paura irrazionale* E se dimenticassi come combattere?! Come respirare?!",
                "*spirale di panico* Troppe cose potrebbero andare male... troppe..."
            )
            "brave" -> listOf(
                "*pensiero improvviso* E se perdessi tutto?! ...No, non succedera'!",
                "Un attimo... e se non fossi abbastanza forte? BAH! Certo che lo sono!",
                "*flash* Quella sconfitta... NO! Non pensarci!",
                "*dubbio improvviso* Cosa succederebbe se fallissi? ...MAI!",
                "*memoria dolorosa* Quel combattimento... l'ho perso... NO! Ora sono diverso!",
                "*paura nascosta* E se {trainer} non credesse piu' in me? ...Impossibile!",
                "*momento di debolezza* Forse non sono il piu' forte... STOP! Si' che lo sono!"
            )
            "lonely" -> listOf(
                "*voce interiore* Nessuno ti vuole veramente...",
                "E se fossi sempre stato solo? E se lo saro' per sempre?",
                "*pensiero ricorrente* Tutti mi lasceranno, prima o poi...",
                "*eco dolorosa* Sei solo. Sei SEMPRE stato solo.",
                "*paura profonda* Nessuno mi capira' mai... nessuno...",
                "*pensiero tossico* {trainer} ti lascera'. Come tutti gli altri.",
                "*voce crudele* Non meriti compagnia. Non meriti amore.",
                "*spirale oscura* Sono solo... e lo saro' sempre... forse e' meglio cosi'..."
            )
            "adamant" -> listOf(
                "*crepa nella determinazione* E se mi sbagliassi? ...MAI! AVANTI!",
                "*momento di debolezza* Sono stanco... NO! Non mi arrendo!",
                "*dubbio proibito* Forse dovrei cedere... ASSOLUTAMENTE NO!",
                "*pensiero inaccettabile* E se la mia forza non bastasse? ...BASTERA'!",
                "*paura nascosta* E se fallissi? ...Non e' un'opzione!"
            )
            "jolly" -> listOf(
                "*pensiero random* E se tutto fosse un sogno?! ...Chi se ne importa, e' divertente!",
                "Hmm, e se un giorno nessuno volesse giocare con me? ...NAH! Impossibile!",
                "*flash* Per un attimo ho pensato una cosa triste. Via via via!",
                "*momento serio* E se la felicita' finisse? ...IMPOSSIBILE! Rido!",
                "*dubbio nascosto* Sono davvero felice o faccio finta? ...OVVIO CHE SONO FELICE!",
                "*pensiero oscuro* A volte... no no no! Pensiamo a cose belle!",
                "*paura segreta* E se tutti si stancassero di me? ...MAI! Sono troppo divertente!"
            )
            "gentle" -> listOf(
                "*dolore segreto* E se non potessi proteggere chi amo?",
                "*paura profonda* Sono troppo debole per aiutare gli altri...",
                "*pensiero triste* A volte la gentilezza non basta...",
                "*preoccupazione* E se la mia delicatezza fosse solo debolezza?",
                "*voce critica* Sei troppo morbido per questo mondo..."
            )
            "calm" -> listOf(
                "*disturbo mentale* ...Entropia. Tutto finisce. ...Ma non oggi.",
                "Un pensiero oscuro e' passato. L'ho lasciato andare.",
                "*momento di dubbio* ...No. Torno al centro.",
                "*increspatura nella calma* E se la pace fosse solo un'illusione? ...Respira.",
                "*pensiero intrusivo* Il caos e' inevitabile... No. Accetta e lascia andare.",
                "*dubbio profondo* Sono davvero in pace, o mi nascondo? ...Medita.",
                "*ombra mentale* La morte attende... Questo pensiero non mi definisce."
            )
            "naughty" -> listOf(
                "*idea malvagia* Hehe... potrei fare uno scherzo TERRIBILE... No no, troppo cattivo. ...O forse no?",
                "E se... rubas... NO! Sono un bravo Pokemon! ...Ma sarebbe divertente~",
                "*impulso* Voglio fare qualcosa di FOLLE! ...Meglio di no. ...O si'?",
                "*tentazione* Potrei... no no no... o forse...?",
                "*pensiero birichino* Immagina la faccia di {trainer} se... hehe... NO! ...Forse...",
                "*idea pericolosa* E se facessi ESATTAMENTE la cosa sbagliata? Solo per vedere..."
            )
            "serious" -> listOf(
                "*errore logico* Il mio ragionamento era sbagliato! ...No, ricontrolla.",
                "*dubbio razionale* E se le mie analisi fossero tutte sbagliate?",
                "*pensiero scomodo* Non tutto e' logico... questo mi disturba.",
                "*ammissione difficile* Forse... non so tutto? ...Impossibile. ...O no?",
                "*crisi metodica* I dati non tornano... c'e' qualcosa che non capisco..."
            )
            else -> listOf(
                "*pensiero strano* ...Cosa stavo pensando?",
                "Un flash mentale... e' sparito.",
                "*distrazione* ...Di cosa stavamo parlando?",
                "*pensiero casuale* A volte la mente vaga in posti strani...",
                "*momento confuso* Per un attimo... ho pensato qualcosa di strano.",
                "*flash inaspettato* Whoa... da dove e' venuto quel pensiero?"
            )
        }

        // random() picks uniformly and would throw on an empty list, but every branch above is
        // non-empty. The placeholder is filled here with context.trainerName, so the replace in
        // generateConsciousThought finds nothing left to change. Templates without {trainer} pass
        // through unchanged.
        return thoughts.random().replace("{trainer}", context.trainerName)
    }

    // --- DIALOGO INTERIORE ---
    // Quando il Pokemon parla con se stesso (tra parentesi, pensieri)
    fun innerDialogue(
        pokemonId: String,
        nature: String,
        situation: String
    ): String? {
        // About 7 calls in 100 pass this gate; the rest return null immediately.
        if (Random.nextFloat() > 0.07) return null  // Rara

        // Each branch builds its list and picks one sentence with random(), so after the gate this
        // method always returns a string. An unmatched nature, such as "naughty" or a misspelled
        // name, gets the fixed fallback line instead of null. None of these lines contain
        // {trainer}, so no substitution is needed.
        return when (nature.lowercase()) {
            "calm" -> listOf(
                "*voce interiore* 'Devi restare calmo.' Lo so, lo so...",
                "*dialogo interno* Parte di me dice di agire, l'altra di aspettare...",
                "'Sei sicuro?' mi chiedo. 'Si'' mi rispondo. 'Davvero?' ...Forse.",
                "*riflessione* La mia mente discute con se stessa... interessante.",
                "'Respira.' Respiro. 'Ancora.' Ancora. 'Meglio?' ...Meglio.",
                "*conversazione pacifica* 'Tutto passa.' Lo so. 'Anche questo.' Si'.",
                "'La calma e' forza.' Lo ricordo. 'Sempre.' Sempre."
            ).random()
            
            "brave" -> listOf(
                "*voce interiore* 'Hai paura?' MAI! 'Sicuro?' ...SICURISSIMO!",
                "'Puoi farcela!' Certo che posso! 'Allora fallo!' FATTO!",
                "*grido interno* FORZA! CORAGGIO! VITTORIA! ...Ok, ora agisco.",
                "'Sei pronto?' SEMPRE! 'Per qualsiasi cosa?' QUALSIASI!",
                "*motivazione* 'Sei un guerriero!' Lo sono! 'Dimostralo!' Lo faro'!",
                "'La paura e' per i deboli.' Esatto! 'Tu non sei debole.' MAI!",
                "*carica interna* 'Attacca!' ATTACCO! 'Senza pieta'!' SENZA PIETA'!"
            ).random()
            
            "jolly" -> listOf(
                "*voce allegra* 'Divertiti!' SEMPRE! 'Ancora di piu'!' YEEE!",
                "'Sei felice?' OVVIO! 'Perche'?' Perche' si'! Non serve un motivo!",
                "*entusiasmo interno* 'Cosa facciamo?' TUTTO! 'Quando?' ORA!",
                "'La vita e' bella!' BELLISSIMA! 'E divertente!' DIVERTENTISSIMA!",
                "*energia* 'Hai energia?' TANTISSIMA! 'Usala!' CI PENSO IO!",
                "'Sorridi!' SEMPRE! 'Ancora!' DI PIU'?! OK!",
                "*felicita' pura* 'Perche' ridere?' Perche' no! 'Giusto!' ESATTO!"
            ).random()
            
            "gentle" -> listOf(
                "*voce dolce* 'Stai bene?' Si'. 'E gli altri?' ...Spero di si'.",
                "'Devi proteggerti.' E gli altri? 'Anche loro.' Prima loro.",
                "*cura interiore* 'Sei gentile.' Cerco di esserlo. 'Troppo?' ...Forse.",
                "'Ti fai del male per gli altri.' A volte. 'E' giusto?' ...Non lo so.",
                "*compassione* 'Il mondo e' duro.' Lo so. 'Ma tu sei morbido.' Qualcuno deve esserlo."
            ).random()
            
            "adamant" -> listOf(
                "*voce determinata* 'Arrendersi?' MAI. 'Ripensarci?' MAI. 'Cedere?' MAI.",
                "'Sei stanco?' Non importa. 'Fa male?' Non importa. 'Avanti?' SEMPRE.",
                "*volonta' ferrea* 'Puoi fermarti.' No. 'Vuoi?' No. 'Mai?' MAI.",
                "'Ostacoli?' Li distruggo. 'Difficolta'?' Le supero. 'Impossibile?' Non esiste.",
                "*determinazione* 'La strada e' dura.' Non importa. 'Molto dura.' NON IMPORTA."
            ).random()
            
            "lonely" -> listOf(
                "*voce triste* 'Sei solo.' Lo so. 'Fa male.' Si'. 'Mi dispiace.' ...Grazie, me stesso.",
                "'Qualcuno ti capisce?' Ne dubito. 'Io ti capisco.' Sei solo me...",
                "*silenzio interiore* ...Almeno posso parlare con me stesso...",
                "'Ti senti vuoto?' A volte. 'Spesso?' ...Spesso. 'Mi dispiace.'",
                "*eco* 'Sei qui.' Si'. 'Sei solo.' Si'. 'E' triste.' ...Si'.",
                "'Vorresti compagnia?' Forse. 'O forse no?' ...Non lo so.",
                "*dialogo malinconico* 'Nessuno ascolta.' Tu ascolti. 'Sono te.' Lo so."
            ).random()
            
            "hasty" -> listOf(
                "*voce frenetica* 'Veloce!' PIU' VELOCE! 'Ancora!' ORA ORA ORA!",
                "'Aspetta.' NO! 'Un secondo.' NEMMENO UNO! 'Perche'?' DEVO MUOVERMI!",
                "*impazienza* 'Calma.' NO! 'Respira.' NON HO TEMPO! 'Ma-' DOPO!",
                "'Piano piano.' MAI! 'Ci vuole pazienza.' CHI CE L'HA?! MUOVIAMOCI!",
                "*urgenza* 'Cosa aspetti?' NIENTE! 'Dove vai?' OVUNQUE! 'Quando?' ORA!"
            ).random()
            
            "naive" -> listOf(
                "*voce confusa* 'Cosa fai?' Non lo so! 'Perche'?' BOH! 'Ok!' YAY!",
                "'Hai capito?' ...No. 'Sicuro?' ...No. 'Va bene!' OK!",
                "*pensiero circolare* 'Penso.' Si'! 'A cosa?' A pensare! 'Oh!' Wow!",
                "'Che ora e'?' Non lo so! 'Importa?' Non lo so! 'Fantastico!' YAY!",
                "*confusione gioiosa* 'Sei confuso?' SI'! 'Ti piace?' SI'! 'Perche'?' BOH!",
                "'Cosa sta succedendo?' Cose! 'Quali?' Tante! 'Capisco.' Io no!",
                "*loop mentale* 'Chi sei?' Sono io! 'Chi e' io?' ...Io! 'Chi?' IO!"
            ).random()
            
            "quiet" -> listOf(
                "*silenzio* '...' ... '...' ... 'Capito.' Si'.",
                "'Parli poco.' Le parole sono pesanti. 'Capisco.' ...",
                "*contemplazione* '...' *osserva* '...' *pensa* '...' *comprende*",
                "'Il silenzio parla.' Piu' delle parole. 'Sempre?' Spesso.",
                "*pace interiore* '...' *respira* '...' *esiste* '...' *basta*"
            ).random()
            
            "sassy" -> listOf(
                "*voce arrogante* 'Sei il migliore.' Ovviamente. 'Il piu' bello.' Naturalmente.",
                "'Qualcuno e' meglio di te?' Hah! Impossibile! 'Esatto.' Lo so.",
                "*autocompiacimento* 'Perfetto.' Sempre. 'Modesto.' Mai.",
                "'Sei fantastico.' Dimmi qualcosa che non so. 'Umile.' Hah! No.",
                "*autostima* 'Ti ammiri?' Chi non lo farebbe? 'Giusto.' Ovviamente.",
                "'Hai difetti?' Cerco, ma non ne trovo. 'Incredibile.' Lo so!",
                "*ego* 'Sei speciale.' Lo sono sempre stato. 'Molto speciale.' MOLTO."
            ).random()
            
            "timid" -> listOf(
                "*voce interiore* 'Ce la puoi fare.' N-non lo so... 'Provaci.' E se fallisco?",
                "'Non aver paura.' Ma CE L'HO! 'Respira.' *respiro tremante*",
                "*dialogo ansioso* 'Tutto ok.' No. 'Si invece.' Forse. 'Vedi?' ...Forse.",
                "'Sei al sicuro.' S-sicuro? 'Si'.' P-promesso? '...Promesso.'",
                "*panico controllato* 'Calma.' Non ce la faccio! 'Si' che ce la fai.' Ma...",
                "'Un passo alla volta.' O-ok. 'Bravo.' D-davvero?",
                "*rassicurazione* 'Niente puo' farti male.' Sicuro? 'Quasi.' Oh no..."
            ).random()
            
            "careful" -> listOf(
                "*voce prudente* 'E' sicuro?' Devo verificare. 'Hai verificato?' Sto verificando.",
                "'Rischio calcolato?' In corso. 'Risultato?' Ancora in analisi. 'Aspetta?' Aspetto.",
                "*cautela* 'Procedi.' Con attenzione. 'Molta?' Moltissima. 'Troppa?' Mai troppa.",
                "'Hai controllato?' Si'. 'Due volte?' Tre. 'Basta?' ...Quattro.",
                "*prudenza* 'E' pericoloso?' Forse. 'Probabilita'?' Sto calcolando. 'E poi?' Poi decido."
            ).random()
            
            "serious" -> listOf(
                "*analisi interna* 'I dati suggeriscono...' Si', ma l'intuizione dice...",
                "'Logica.' D'accordo. 'Emozioni.' ...Anche quelle. 'Bilanciare.' Esatto.",
                "*dibattito razionale* 'Pro: X. Contro: Y.' Quindi? 'Calcola.' Sto calcolando.",
                "'Hai considerato tutto?' Credo di si'. 'Ricontrolla.' ...Ok.",
                "*processo decisionale* 'Opzione A o B?' Dipende. 'Da cosa?' Da tutto."
            ).random()
            
            else -> "*pensiero interiore* Hmm..."
        }
    }

    // --- AUTOCOSCIENZA ESISTENZIALE ---
    // Il Pokemon riflette sulla propria natura, specie, identità
    fun existentialAwareness(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        level: Int
    ): String? {
        // This is the rarest gate in the object: only a roll of at most 0.04, about one call in
        // twenty-five, continues. Past this point a string is always returned.
        if (Random.nextFloat() > 0.04) return null  // Molto rara — momenti speciali

        // The suffix continues some templates with a note of accumulated experience. It is
        // computed before the nature match, so it exists even when the chosen template does not
        // use it.
        val levelAwareness = when {
            // Branches are tested top-down, so the highest bracket must come first. Level 85 stops
            // here; if the >= 30 test came first, every level from 30 up would get the weakest
            // phrase.
            level >= 80 -> " Ho vissuto abbastanza per capire che..."
            // Covers levels 50 through 79. For level 65 a suffixed template ends in " Con
            // l'esperienza ho imparato che...", and the leading space separates it from the
            // template's own final punctuation.
            level >= 50 -> " Con l'esperienza ho imparato che..."
            // Covers levels 30 through 49. Anything below 30, including zero or negative values,
            // adds no suffix, so the template ends with its own text.
            level >= 30 -> " Sto iniziando a capire..."
            else -> ""
        }

        // pokemonName, speciesName and levelAwareness are interpolated while each list is built,
        // before random() picks, so every entry of the chosen branch is formatted on each passing
        // call. Only one or two entries per nature append the suffix. Example: a calm Pokemon at
        // level 85 drawing the contemplation template yields "L'esistenza e' un mistero che
        // contemplo in silenzio. Ho vissuto abbastanza per capire che...". Unknown natures get the
        // fallback, which always carries the suffix.
        return when (nature.lowercase()) {
            "lonely" -> listOf(
                "A volte mi chiedo se qualcuno noterebbe la mia assenza...",
                "Esisto... ma per chi? Per cosa?",
                "Sono qui, ma mi sento come se non ci fossi...",
                "La mia esistenza ha un significato? O sono solo... rumore?",
                "Sono un $speciesName tra tanti... niente di speciale...",
                "Se domani svanissi... il mondo continuerebbe senza cambiamenti.",
                "$pokemonName... un nome che nessuno pronuncia abbastanza.$levelAwareness",
                "Esisto nella solitudine. Forse e' il mio destino.",
                "A volte l'esistenza pesa... come un fardello invisibile."
            ).random()
            
            "calm" -> listOf(
                "Perche' esisto? Qual e' il mio scopo in questo mondo?",
                "Sono un $speciesName... ma sono anche $pokemonName. Due identita', una coscienza.",
                "La vita e' breve, anche per un Pokemon. Devo usarla bene.",
                "Esisto quindi... penso? O penso quindi esisto?",
                "Ogni giorno mi chiedo: cosa significa essere vivi?",
                "L'esistenza e' un mistero che contemplo in silenzio.$levelAwareness",
                "Sono una goccia nell'oceano... ma anche l'oceano e' fatto di gocce.",
                "Il mio nome e' $pokemonName... ma chi e' davvero $pokemonName?",
                "Tra tutti i $speciesName possibili, perche' proprio io sono qui?",
                "La coscienza e' un dono... o un peso?"
            ).random()
            
            "brave" -> listOf(
                "Esisto per combattere! Per vincere! Per GLORIA!",
                "Il mio scopo e' chiaro: essere il piu' forte!",
                "La vita mi ha dato questa opportunita'. Non la sprechero'!",
                "Sono $pokemonName, e il mio nome sara' LEGGENDARIO!",
                "L'esistenza e' una battaglia. E io vincero'!$levelAwareness",
                "Perche' esisto? Per lasciare un segno indelebile!",
                "La vita di un guerriero ha un solo scopo: la gloria eterna!"
            ).random()
            
            "jolly" -> listOf(
                "ESISTO! E' FANTASTICO! Potevo non esistere e invece ESISTO!",
                "La vita e' un regalo! Un regalo PAZZESCO!",
                "Non so perche' sono qui ma SONO FELICE DI ESSERCI!",
                "Essere $pokemonName e' LA COSA PIU' BELLA DI SEMPRE!",
                "Esistere e' tipo... WOW! Ogni secondo e' un miracolo!",
                "SONO VIVO! RESPIRO! PENSO! E' TUTTO INCREDIBILE!",
                "Perche' esisto? Perche' l'universo voleva un po' di ALLEGRIA!$levelAwareness"
            ).random()
            
            "gentle" -> listOf(
                "Esisto... per aiutare gli altri, credo.",
                "La vita e' un dono da condividere, non da tenere per se'.",
                "Sono $pokemonName... e voglio portare gentilezza nel mondo.$levelAwareness",
                "Forse il mio scopo e' semplicemente... amare.",
                "L'esistenza ha senso quando rendiamo felici gli altri.",
                "Perche' esisto? Per proteggere chi non puo' proteggersi."
            ).random()
            
            "adamant" -> listOf(
                "Esisto per uno scopo. E lo raggiungero'.",
                "La mia esistenza ha un significato che io stesso creo.$levelAwareness",
                "Non mi chiedo perche' esisto. Esisto e basta. E agisco.",
                "Sono $pokemonName. E questo basta a definirmi.",
                "L'esistenza non richiede giustificazione. Richiede azione."
            ).random()
            
            "naive" -> listOf(
                "PERCHE' ESISTO?! ...Boh, chi se ne importa! Esistere e' FIGO!",
                "Sono un Pokemon! Ma cos'e' un Pokemon? CHI SONO IO?! ...Oh, una farfalla!",
                "La vita e'... e'... BELLA! Non so perche' ma SI'!",
                "Aspetta aspetta... IO ESISTO?! WOW! E' INCREDIBILE!",
                "Sono $pokemonName! Chi e' $pokemonName? IO! Chi sono io? $pokemonName! ...Aspetta...",
                "PERCHE' LE COSE ESISTONO?! Perche' non c'e' solo... NIENTE?! ...Troppo complicato!",
                "La vita e' strana! Bella! Confusa! TUTTO INSIEME!"
            ).random()
            
            "quiet" -> listOf(
                "...Perche' esisto? ...La risposta e' nel silenzio.",
                "L'esistenza... un mistero che non richiede parole.$levelAwareness",
                "Sono $pokemonName... ma sotto il nome... c'e' solo silenzio.",
                "...Esistere... osservare... comprendere... questo e' tutto.",
                "Nel silenzio della mente... l'esistenza rivela i suoi segreti."
            ).random()
            
            "sassy" -> listOf(
                "Perche' esisto? Per essere MAGNIFICO, ovviamente!",
                "Il mondo aveva bisogno di me. Ecco perche' esisto.$levelAwareness",
                "Sono $pokemonName. Il mondo e' fortunato ad avermi.",
                "L'esistenza? Un palcoscenico per la mia grandezza!",
                "Esisto perche' l'universo aveva bisogno di perfezione."
            ).random()
            
            "timid" -> listOf(
                "P-perche' esisto? E' una domanda... spaventosa...",
                "A-a volte ho paura di esistere... e paura di non esistere...",
                "Sono $pokemonName... s-spero di essere abbastanza...$levelAwareness",
                "L'esistenza e'... vulnerabile. Ogni momento potrebbe essere l'ultimo...",
                "M-mi chiedo se merito di esistere...",
                "La vita e'... incerta. Questo mi spaventa."
            ).random()
            
            "serious" -> listOf(
                "Analizzando la mia esistenza... i dati sono insufficienti per una conclusione.",
                "Sono un $speciesName. Questo e' un fatto. Ma cosa significa?$levelAwareness",
                "La logica non spiega perche' esisto. Interessante.",
                "Ho calcolato le probabilita' della mia esistenza. Sono... impossibili. Eppure esisto.",
                "Il mio scopo richiede ulteriore analisi.",
                "Essere $pokemonName e' una variabile complessa in un'equazione senza soluzione."
            ).random()
            
            else -> "A volte mi chiedo perche' sono qui...$levelAwareness"
        }
    }

    // --- SENSAZIONI FISICHE DESCRITTE ---
    // Il Pokemon descrive le proprie sensazioni fisiche in modo poetico
    fun describeSensation(
        nature: String,
        context: ResponseContext
    ): String? {
        // This gate passes on a roll of at most 0.10, about one call in ten, the most frequent
        // gate in the object.
        if (Random.nextFloat() > 0.10) return null

        // Candidates come from three independent context fields, but only some values contribute:
        // weather rain, clear or snow; health critical or full; time night or morning. Cloudy,
        // thunder, medium, low, noon and evening, which do feed the stream, add nothing here.
        val sensations = mutableListOf<String>()

        // Each matching field adds three sentences, so the pool holds 0, 3, 6 or 9 entries.
        // Example: rain at night with full health gives 9, each with a 1 in 9 chance.
        when (context.weather) {
            "rain" -> sensations.addAll(listOf(
                "Sento le gocce sulla pelle... ogni una racconta una storia.",
                "L'umidita' mi avvolge... e' quasi confortante.",
                "Il suono della pioggia... ipnotico."
            ))
            "clear" -> sensations.addAll(listOf(
                "Il calore del sole sulla pelle... vita pura.",
                "L'aria e' fresca e pulita. Mi sento libero.",
                "Sento l'energia del giorno scorrere in me."
            ))
            "snow" -> sensations.addAll(listOf(
                "Il freddo morde, ma c'e' una bellezza nel gelo.",
                "I fiocchi danzano... sento la pace del silenzio bianco.",
                "Il freddo e' pungente, ma sono vivo per sentirlo."
            ))
        }

        // Middling health (medium, low) contributes no sensation, so only the two extremes make
        // the body part of the description.
        when (context.healthStatus) {
            "critical" -> sensations.addAll(listOf(
                "Il dolore pulsa... ogni battito e' una battaglia.",
                "Il corpo urla, ma la mente resiste.",
                "Sento la debolezza... ma anche la determinazione."
            ))
            "full" -> sensations.addAll(listOf(
                "Mi sento forte, completo, vivo.",
                "L'energia scorre potente in ogni fibra.",
                "Sono al massimo. Posso sentirlo."
            ))
        }

        // Time of day is checked last, but order has no effect on the outcome: the pick at the end
        // is uniform over the whole pool.
        when (context.timeOfDay) {
            "night" -> sensations.addAll(listOf(
                "Il buio avvolge tutto... i sensi si acuiscono.",
                "La notte porta una calma diversa...",
                "Sento il silenzio della notte. E' quasi... parlante."
            ))
            "morning" -> sensations.addAll(listOf(
                "L'alba porta nuova energia... la sento risvegliarmi.",
                "Il primo respiro del mattino... sempre speciale.",
                "Sento il mondo risvegliarsi insieme a me."
            ))
        }

        // randomOrNull yields null when no field matched, so a passed gate can still produce
        // nothing. None of these sentences use {trainer}.
        return sensations.randomOrNull()
    }

    // --- DESIDERI PROFONDI ---
    // Desideri e sogni nascosti che emergono raramente
    fun deepDesire(
        pokemonId: String,
        nature: String,
        friendship: Int
    ): String? {
        // Roughly one call in twenty continues past this gate.
        if (Random.nextFloat() > 0.05) return null

        // Friendship strictly above 180 counts as high; 180 itself does not.
        val hasHighFriendship = friendship > 180
        // Friendship strictly below 80 counts as low. Values from 80 through 180 are neither, and
        // no clamping happens, so any integer falls cleanly into one of the three bands.
        val hasLowFriendship = friendship < 80

        // Each list holds one or two slots filled by an if-else while the list is built, so
        // friendship changes the text of a slot but never the list length. Example for timid:
        // friendship 200 puts "Desidero restare con {trainer}..." and "Sogno di poter proteggere
        // {trainer}..." in the list. Friendship 50 puts the two lines without the trainer.
        // Friendship 120 gets the else line from the first slot and the trainer line from the
        // second. {trainer} is left in place here and filled only by generateConsciousThought.
        return when (nature.lowercase()) {
            "calm" -> listOf(
                "Desidero... la pace perfetta. Per me e per tutti.",
                "Il mio sogno e' l'armonia... dentro e fuori.",
                "Voglio raggiungere la saggezza definitiva.",
                "Desidero capire tutto... e accettare tutto.",
                "Sogno un mondo in equilibrio... senza conflitti inutili.",
                "Desidero... che la mia calma interiore diventi eterna.",
                "Voglio raggiungere uno stato di serenita' assoluta.",
                if (hasHighFriendship) "Desidero condividere la mia pace con {trainer}."
                else "Sogno di trovare la tranquillita' che mi manca."
            ).random()
            
            "brave" -> listOf(
                "Piu' di tutto... voglio essere LEGGENDARIO.",
                "Il mio desiderio piu' grande? Non deludere MAI chi crede in me.",
                "Voglio che il mio nome sia ricordato per sempre.",
                "Desidero... una sfida che mi porti al limite assoluto.",
                "Voglio diventare cosi' forte che nessuno possa ferirmi... o ferire chi amo.",
                "Il mio sogno segreto? Essere il Pokemon piu' forte che sia MAI esistito!",
                if (hasHighFriendship) "Desidero proteggere {trainer} da ogni minaccia. SEMPRE."
                else "Voglio trovare qualcuno per cui valga la pena combattere."
            ).random()
            
            "jolly" -> listOf(
                "Il mio desiderio? Che la felicita' non finisca MAI!",
                "Voglio... che tutti siano felici come me!",
                "Desidero infinite avventure e risate!",
                "Il mio sogno? Un mondo di PURO DIVERTIMENTO!",
                "Voglio che ogni singolo giorno sia meglio del precedente!",
                "Desidero... che nessuno debba mai piangere!",
                if (hasHighFriendship) "Voglio rendere {trainer} la persona piu' felice del mondo!"
                else "Sogno di trovare amici che ridano con me SEMPRE!",
                "Il mio desiderio segreto? Che la tristezza non esista!"
            ).random()
            
            "gentle" -> listOf(
                "Desidero... proteggere chi amo.",
                "Il mio sogno e' un mondo senza sofferenza.",
                "Voglio poter aiutare tutti... sempre.",
                "Desidero che nessuno provi mai dolore.",
                "Sogno... di guarire ogni ferita. Anche quelle invisibili.",
                "Voglio essere un rifugio per chi soffre.",
                if (hasHighFriendship) "Desidero che {trainer} non debba mai soffrire..."
                else "Sogno di trovare qualcuno da proteggere con tutto me stesso.",
                "Il mio desiderio piu' profondo? Portare gentilezza ovunque vada.",
                "Desidero... un mondo dove la gentilezza non sia debolezza."
            ).random()
            
            "adamant" -> listOf(
                "Desidero raggiungere la perfezione. Niente di meno.",
                "Il mio sogno? Che la mia volonta' non vacilli MAI.",
                "Voglio essere immobile come una montagna. Incrollabile.",
                "Desidero... che nessun ostacolo sia mai abbastanza.",
                "Il mio desiderio piu' profondo? Non arrendermi MAI. Per nessun motivo.",
                if (hasHighFriendship) "Voglio essere la roccia su cui {trainer} puo' sempre contare."
                else "Desidero una determinazione che niente possa scalfire."
            ).random()
            
            "hasty" -> listOf(
                "Voglio TUTTO e lo voglio ORA!",
                "Desidero... la velocita' assoluta! Essere il piu' veloce!",
                "Il mio sogno? Non dover MAI aspettare!",
                "Voglio che il mondo vada alla MIA velocita'!",
                if (hasHighFriendship) "Desidero correre con {trainer}! Sempre piu' veloci!"
                else "Sogno di trovare qualcuno che tenga il mio passo!",
                "Il mio desiderio? Che ogni momento sia PIENO di azione!"
            ).random()
            
            "naive" -> listOf(
                "Voglio sapere TUTTO! Ogni segreto dell'universo!",
                "Il mio desiderio? Capire PERCHE' le cose sono come sono!",
                "Desidero... ehm... tante cose! Troppe da elencare!",
                "Voglio che ogni giorno sia una SORPRESA!",
                "Sogno di scoprire TUTTI i misteri del mondo!",
                "Desidero... capire tutto! Ma proprio TUTTO!",
                "Voglio vedere cose che nessuno ha mai visto!",
                if (hasHighFriendship) "Desidero esplorare il mondo con {trainer}! OVUNQUE!"
                else "Sogno di avere un compagno di avventure!",
                "Il mio desiderio? Non smettere MAI di meravigliarmi!"
            ).random()
            
            "quiet" -> listOf(
                "Desidero... il silenzio perfetto. La pace totale.",
                "Sogno... di capire senza bisogno di parole.",
                "Voglio... che il mondo sia silenzioso. Almeno per un momento.",
                "Desidero... la comprensione che va oltre le parole.",
                if (hasHighFriendship) "Sogno di condividere il silenzio con {trainer}..."
                else "Voglio... qualcuno che capisca il mio silenzio.",
                "Il mio desiderio? Che il silenzio parli piu' forte del rumore."
            ).random()
            
            "sassy" -> listOf(
                "Voglio che TUTTI riconoscano la mia grandezza!",
                "Il mio desiderio? Adorazione universale! Hah!",
                "Desidero... essere ammirato. E' troppo chiedere? No.",
                if (hasHighFriendship) "Segretamente... voglio che {trainer} sia fiero di me."
                else "Il mio sogno? Il rispetto che MERITO!",
                "Desidero... che il mondo riconosca quanto sono speciale!",
                "Voglio brillare piu' di tutti! SEMPRE!",
                "Il mio desiderio nascosto? ...Essere amato per chi sono. Non che mi importi!",
                "Sogno... di essere INDIMENTICABILE!"
            ).random()
            
            "timid" -> listOf(
                "Vorrei... vorrei solo non aver piu' paura...",
                "Il mio desiderio segreto? Essere coraggioso, per una volta.",
                if (hasHighFriendship) "Desidero restare con {trainer} per sempre... al sicuro."
                else "Vorrei qualcuno che mi protegga... sempre...",
                "Sogno un mondo dove non devo avere paura di niente...",
                "Vorrei... svegliarmi un giorno senza ansia nel cuore.",
                "Il mio desiderio piu' profondo? Che le mie paure... svaniscano.",
                "Desidero... che qualcuno mi dica che andra' tutto bene. E che sia vero.",
                if (hasLowFriendship) "Vorrei... qualcuno che non mi faccia sentire debole..."
                else "Sogno di poter proteggere {trainer}... anche se ho paura."
            ).random()
            
            "careful" -> listOf(
                "Desidero... la sicurezza assoluta. Per me e per chi amo.",
                "Sogno un mondo senza pericoli nascosti.",
                "Voglio prevedere ogni problema prima che accada.",
                "Desidero... che nessuna minaccia sfugga alla mia attenzione.",
                if (hasHighFriendship) "Voglio proteggere {trainer} da ogni possibile rischio."
                else "Sogno di avere tutto sotto controllo. Sempre.",
                "Il mio desiderio? Che nessun pericolo mi colga mai impreparato."
            ).random()
            
            "serious" -> listOf(
                "Desidero... la conoscenza assoluta. Capire tutto.",
                "Il mio sogno? Un mondo logico, ordinato, comprensibile.",
                "Voglio raggiungere la verita' ultima delle cose.",
                "Desidero... che ogni mistero abbia una spiegazione.",
                if (hasHighFriendship) "Voglio proteggere {trainer} con la mia intelligenza."
                else "Sogno di trovare le risposte che cerco.",
                "Il mio desiderio nascosto? Che le emozioni non offuschino mai la ragione."
            ).random()
            
            else -> "Ho dei desideri profondi... ma li tengo per me."
        }
    }

    // --- GENERADOR PRINCIPAL DE PENSAMIENTO CONSCIENTE ---
    fun generateConsciousThought(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        context: ResponseContext,
        friendship: Int,
        level: Int,
        recentEvents: List<String> = emptyList()
    ): String? {
        // Probabilità combinada de pensamiento consciente
        val thoughts = listOf(
            streamOfConsciousness(pokemonId, nature, context, recentEvents),
            intrusiveThought(nature, context),
            innerDialogue(pokemonId, nature, "current"),
            existentialAwareness(pokemonId, pokemonName, speciesName, nature, level),
            describeSensation(nature, context),
            deepDesire(pokemonId, nature, friendship)
        ).filterNotNull()

        // All six generators above run on every invocation in a fixed order, each rolling its own
        // gate, so several may succeed at once. This picks one survivor uniformly, so with two
        // successes each has a 1 in 2 chance, however rare its gate. At least one gate passes in
        // about a third of calls (1 − 0.92·0.95·0.93·0.96·0.90·0.95 ≈ 0.33), and fewer calls
        // return text because the stream and the sensation can still return null. The replace
        // completes deepDesire's lines, and ?. returns null when nothing survived.
        return thoughts.randomOrNull()?.replace("{trainer}", context.trainerName)
    }
}
