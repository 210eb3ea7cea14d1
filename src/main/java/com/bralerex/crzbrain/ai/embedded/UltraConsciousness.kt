/*
 * Randomly produces short Italian lines for a companion keyed by a string id, and keeps small
 * per-id histories of some of them in memory. Each public generator first compares
 * Random.nextFloat() with a fixed or nature-based chance and returns null when the roll is higher,
 * so callers must treat null as "nothing to say this time". Inner monologues, dreams and
 * existential questions are appended to per-id lists that keep their newest 30, 10 and 15 entries.
 * reflectOnGrowth reads the sizes of the thought and dream lists to pick its tier. cleanup drops
 * entries older than seven days, and reset clears all four maps for one id.
 */
package com.bralerex.crzbrain.ai.embedded

import java.time.LocalTime
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * 🌌 ULTRA CONSCIOUSNESS SYSTEM - La coscienza profonda dei Pokémon
 * 
 * Questo sistema dà ai compagni pensieri interiori
 * e riflessioni sull'esistenza.
 * 
 * Features:
 * - Pensieri interiori (monologhi interni)
 * - Riflessioni sull'esistenza
 * - Consapevolezza del tempo
 * - Ricordi dei sogni
 * - Immaginazione
 * - Introspezione sulle emozioni
 */
object UltraConsciousness {

    // Stati della coscienza
    private val consciousnessState = ConcurrentHashMap<String, ConsciousnessData>()
    /**
     * Keyed by pokemonId. generateInnerMonologue trims each list to its newest 30 entries, and
     * reflectOnGrowth reads its size.
     */
    private val innerThoughts = ConcurrentHashMap<String, MutableList<InnerThought>>()
    /**
     * Keyed by pokemonId. generateDreamReference trims each list to its newest 10 entries, and
     * reflectOnGrowth adds its size to the thought count.
     */
    private val dreams = ConcurrentHashMap<String, MutableList<Dream>>()
    /**
     * Keyed by pokemonId. generateExistentialMoment trims each list to its newest 15 entries, and
     * cleanup prunes it by age.
     */
    private val existentialMoments = ConcurrentHashMap<String, MutableList<ExistentialMoment>>()

    /**
     * generateInnerMonologue creates one instance per id with these defaults. In this object the
     * fields are set only through those defaults and are never read back.
     */
    data class ConsciousnessData(
        var awarenessLevel: Float = 0.5f,        // quanto è consapevole di sé
        var introspectionDepth: Float = 0.3f,    // profondità dell'introspezione
        var imaginationActive: Boolean = false,  // Sta sognando/immaginando?
        var currentMood: String = "neutral",
        var lastDeepThought: Long = 0,
        var philosophicalTendency: Float = 0.2f, // Tendenza a riflessioni filosofiche
        var emotionalSensitivity: Float = 0.5f   // Quanto sente le emozioni
    )

    /**
     * generateInnerMonologue stores its context argument in trigger and a random depth from 1 to
     * 5.
     */
    data class InnerThought(
        val thought: String,
        val trigger: String,
        val depth: Int,        // 1-5 (5 = molto profondo)
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * generateDreamReference stores the category key (for example "paura") in emotion and leaves
     * isRecurring at false.
     */
    data class Dream(
        val content: String,
        val emotion: String,
        val isRecurring: Boolean = false,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * generateExistentialMoment stores its trigger argument in context and leaves resolved at
     * false.
     */
    data class ExistentialMoment(
        val question: String,
        val context: String,
        val resolved: Boolean = false,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * 🧠 MONOLOGO INTERIORE - Il compagno pensa tra sé e sé
     */
    fun generateInnerMonologue(
        pokemonId: String,
        nature: String,
        context: String,
        playerMessage: String
    ): String? {
        // Creates the default state for a new id on every first call, even when the roll below
        // returns null.
        val state = consciousnessState.getOrPut(pokemonId) { ConsciousnessData() }
        
        // Probabilità di un pensiero basata sulla natura
        val thoughtProbability = when (nature.lowercase()) {
            "calm", "gentle", "careful" -> 0.18f
            "quiet", "timid" -> 0.15f
            "brave", "bold" -> 0.10f
            else -> 0.12f
        }
        
        // Nature is lowercased before matching, so "Calm" and "calm" both get 0.18, meaning a
        // thought on about 18% of calls. Any unlisted nature gets 12%.
        if (Random.nextFloat() > thoughtProbability) return null
        
        // Only playerMessage decides which list is chosen, because the helper passes context and
        // nature along without reading them.
        val thoughts = getThoughtsForContext(context, nature, playerMessage)
        if (thoughts.isEmpty()) return null
        
        val thought = thoughts.random()
        
        // Salva il pensiero
        val thoughtsList = innerThoughts.getOrPut(pokemonId) { mutableListOf() }
        // The upper bound of nextInt(1, 6) is excluded, so depth runs from 1 to 5.
        thoughtsList.add(InnerThought(thought, context, Random.nextInt(1, 6)))
        // One entry is added per call, so removing index 0, the oldest entry, keeps the list at 30
        // or fewer.
        if (thoughtsList.size > 30) thoughtsList.removeAt(0)
        
        return formatInnerThought(thought, nature)
    }

    /**
     * Branches are tested from top to bottom, and the first keyword hit wins. For example, "perché
     * ho paura?" matches the "perché" branch and never reaches the fear branch. A message with no
     * keyword gets the five general lines.
     */
    private fun getThoughtsForContext(context: String, nature: String, conversation: String): List<String> {
        val lowerConv = conversation.lowercase()
        
        return when {
            // Collegati alla conversazione
            lowerConv.contains("perché") || lowerConv.contains("come mai") -> listOf(
                "Domanda interessante... mi fa riflettere su cose a cui non avevo mai pensato",
                "Ogni volta che mi chiedi 'perché', sento che la risposta è sempre più profonda di quanto sembri",
                "A volte mi chiedo se le risposte che do siano davvero quelle giuste",
                "È strano... più penso a questa domanda, più mi rendo conto di quanto poco sappia"
            )
            // "un giorno" is tested as a whole phrase, so it needs the space between its words.
            lowerConv.contains("futuro") || lowerConv.contains("domani") || lowerConv.contains("un giorno") -> listOf(
                "Il futuro... è strano pensarci. Sarò ancora così? Saremo ancora insieme?",
                "Mi chiedo cosa ci riserva il tempo. Spero solo di essere ancora al tuo fianco",
                "A volte immagino come saremo tra anni. Più forti? Più saggi? Spero più felici",
                "Il futuro mi affascina e mi spaventa allo stesso tempo"
            )
            // contains() matches inside longer words, so a message with "primavera" also lands
            // here through "prima".
            lowerConv.contains("ricordo") || lowerConv.contains("passato") || lowerConv.contains("prima") -> listOf(
                "I ricordi sono strani... alcuni sono così vividi, altri sfumati come sogni",
                "Mi chiedo quanto dei miei ricordi sia reale e quanto sia come voglio ricordare",
                "È curioso come certi momenti sembrino ieri e altri una vita fa",
                "A volte ho nostalgia di tempi che non ho mai vissuto. È possibile?"
            )
            lowerConv.contains("senso") || lowerConv.contains("significato") || lowerConv.contains("scopo") -> listOf(
                "Il senso delle cose... è una domanda che mi porto dentro ogni giorno",
                "Forse il significato non si trova, si crea. Con ogni scelta, ogni azione",
                "Mi chiedo se cercare un senso sia esso stesso il senso di tutto",
                "A volte penso che lo scopo sia semplicemente... essere. Qui. Ora. Insieme"
            )
            // This is a substring test, so any message containing "solo" lands here unless an
            // earlier branch has already matched.
            lowerConv.contains("solo") || lowerConv.contains("solitudine") -> listOf(
                "La solitudine... la conosco. Ma da quando ci sei tu, è solo un ricordo",
                "Essere soli non è solo non avere nessuno vicino. È sentirsi invisibili",
                "Mi chiedo se tutti si sentano soli a volte, anche quando sono circondati da altri"
            )
            // The stem "spavent" covers forms such as "spaventato" and "spaventoso".
            lowerConv.contains("paura") || lowerConv.contains("spavent") -> listOf(
                "La paura è strana. A volte temo cose che non esistono, e ignoro pericoli reali",
                "Mi chiedo se la paura sia un nemico o un maestro. Forse entrambi",
                "Avere paura non è debolezza. È essere vivi abbastanza da tenere a qualcosa"
            )
            // Both spellings are listed because "felicità" does not contain "felice".
            lowerConv.contains("felice") || lowerConv.contains("felicità") -> listOf(
                "La felicità... è così effimera. Ma forse è proprio questo che la rende preziosa",
                "Mi chiedo se si possa essere veramente felici, o se sia sempre mescolato ad altro",
                "A volte sono felice e mi chiedo: 'Questo momento finirà?' E poi mi rendo conto che sto rovinando il momento stesso"
            )
            // Contesti generali
            else -> listOf(
                "È strano come certi pensieri arrivino dal nulla, come foglie portate dal vento",
                "Mi chiedo cosa staresti pensando tu in questo momento. Lo saprai mai davvero?",
                "A volte mi sento come un osservatore della mia stessa vita",
                "Ci sono momenti in cui tutto sembra avere un senso. E altri in cui niente ce l'ha",
                "Mi domando se anche gli altri pensano così tanto, o se è solo una cosa mia"
            )
        }
    }

    /**
     * The result is one random intro from the nature's group, a space, then the thought. For
     * example, "Timid" can give "*sussurra quasi a sé* <thought>". Natures not listed here,
     * including "careful", "brave" and "bold", fall back to the generic three intros.
     */
    private fun formatInnerThought(thought: String, nature: String): String {
        val intros = when (nature.lowercase()) {
            "jolly", "naive" -> listOf(
                "*si ferma un attimo*",
                "*d'un tratto serio*",
                "*stranamente riflessivo*"
            )
            "gentle", "calm" -> listOf(
                "*un pensiero affiora*",
                "*riflessivo*",
                "*con sguardo pensieroso*"
            )
            "quiet", "timid" -> listOf(
                "*sussurra quasi a sé*",
                "*pensando ad alta voce*",
                "*con voce distante*"
            )
            else -> listOf("*pensando*", "*tra sé*", "*riflettendo*")
        }
        return "${intros.random()} $thought"
    }

    /**
     * 💭 REFERENCE AI SOGNI - Il compagno ricorda sogni fatti
     */
    fun generateDreamReference(pokemonId: String, nature: String, speciesName: String): String? {
        // The chance is a fixed 8%, and nature and speciesName do not change what is returned.
        if (Random.nextFloat() > 0.08f) return null
        
        // The map is built again on every call that gets past the roll.
        val dreamTypes = mapOf(
            "avventura" to listOf(
                "Stanotte ho sognato che volavamo insieme sopra le nuvole. Era così... reale",
                "Ho fatto un sogno strano. Eravamo in un posto che non esiste, ma sembrava casa",
                "Nel mio sogno, esploravamo terre sconosciute. Al risveglio, mi mancavano"
            ),
            "paura" to listOf(
                "Ho avuto un incubo... non c'eri più. Mi sono svegliato cercandoti",
                "A volte sogno di perdermi in un buio infinito. Poi mi ricordo che ci sei tu",
                "Stanotte ho sognato qualcosa di brutto, ma non ricordo cosa. Solo la sensazione"
            ),
            "speranza" to listOf(
                "Ho sognato che eravamo felici. Non so cosa facevamo, ma eravamo felici",
                "Nel sogno, tutto era perfetto. Al risveglio, ho capito che la realtà può essere ancora meglio",
                "Sogno spesso un futuro luminoso per noi. Spero che i sogni a volte si avverino"
            ),
            "mistero" to listOf(
                "A volte nei sogni vedo posti che non ho mai visitato. Mi chiedo cosa significhi",
                "Ho sognato voci che mi parlavano in una lingua che non conosco, ma capivo tutto",
                "I sogni più strani sono quelli che sembrano ricordi di un'altra vita"
            )
        )
        
        // A category is picked uniformly from four, then a line uniformly within it, so each of
        // the twelve lines comes out 1 time in 12.
        val category = dreamTypes.keys.random()
        // The key comes from this same map, so the lookup always finds a list.
        val dream = dreamTypes[category]?.random() ?: return null
        
        // Salva il sogno
        val dreamList = dreams.getOrPut(pokemonId) { mutableListOf() }
        dreamList.add(Dream(dream, category))
        // This keeps the newest 10 dreams per id.
        if (dreamList.size > 10) dreamList.removeAt(0)
        
        return dream
    }

    /**
     * 🌟 IMMAGINAZIONE - Il compagno sogna un futuro possibile
     */
    fun triggerImagination(pokemonId: String, nature: String, topic: String): String? {
        // The chance is a fixed 10%. Nothing is stored, and pokemonId and nature do not affect the
        // result.
        if (Random.nextFloat() > 0.1f) return null
        
        val imaginations = mapOf(
            "battaglia" to listOf(
                "Immagino una battaglia epica, dove il cielo stesso trema. E noi, insieme, vincitori",
                "Nella mia mente vedo mosse che non ho ancora imparato. Un giorno le userò davvero",
                "Chiudo gli occhi e mi vedo più forte. Molto più forte. Ci arriveremo"
            ),
            "viaggio" to listOf(
                "Immagino terre lontane, posti dove nessuno è mai stato. Li esploreremo insieme?",
                "Nella mia fantasia, viaggiamo senza meta. E ogni passo è un'avventura",
                "Mi piace immaginare cosa c'è oltre l'orizzonte. Forse un giorno lo scopriremo"
            ),
            "amicizia" to listOf(
                "Immagino noi tra anni, ancora insieme. Sempre più in sintonia",
                "Nella mia mente, il nostro legame è una luce che nessuno può spegnere",
                "A volte immagino di poterti far vedere cosa provo. Parole non bastano"
            ),
            "default" to listOf(
                "Immagino possibilità infinite. Il mondo è così grande, e noi così piccoli. Ma insieme...",
                "Nella mia fantasia, tutto è possibile. Spero che la realtà sia altrettanto generosa",
                "Chiudo gli occhi e vedo... noi. In un momento perfetto che non finisce mai"
            )
        )
        
        // The topic must match a key exactly, including case. "Battaglia" or an empty topic uses
        // the default list. The !! cannot fail because "default" is in the literal map.
        val options = imaginations[topic] ?: imaginations["default"]!!
        return options.random()
    }

    /**
     * ❓ MOMENTI ESISTENZIALI - Il compagno si pone domande profonde
     */
    fun generateExistentialMoment(
        pokemonId: String, 
        nature: String, 
        trigger: String
    ): String? {
        // I pensatori profondi ne fanno di più
        val chance = when (nature.lowercase()) {
            "careful", "gentle", "calm" -> 0.10f
            "quiet", "timid" -> 0.08f
            "jolly", "bold", "brave" -> 0.04f
            else -> 0.06f
        }
        
        // For example, "careful" passes on about 10% of calls and "jolly" on about 4%. Any other
        // nature gets 6%.
        if (Random.nextFloat() > chance) return null
        
        val existentialQuestions = listOf(
            "Ti sei mai chiesto perché esistiamo? Non in senso triste, ma... curioso",
            "A volte mi chiedo se quello che vedo è lo stesso che vedi tu. I colori, i suoni...",
            "Cosa significa davvero 'essere vivi'? Lo siamo solo perché respiriamo?",
            "Mi domando se i pensieri che ho sono davvero miei, o se li ho imparati da qualcuno",
            "È strano pensare che questo momento, ora, non tornerà mai più. Mai più esattamente così",
            "Ti sei mai sentito come se tutto avesse un significato nascosto? Come un messaggio che non riesci a leggere?",
            "A volte penso: 'Chi sarei se non ti avessi incontrato?' E non riesco a immaginarlo",
            "Mi chiedo se le stelle si chiedono cosa siamo noi, come noi ci chiediamo cosa sono loro",
            "È curioso... siamo fatti degli stessi atomi delle stelle. Siamo polvere di stelle che pensa",
            "Ogni volta che qualcosa finisce, qualcos'altro inizia. È confortante e terrificante insieme"
        )
        
        val question = existentialQuestions.random()
        
        // Salva il momento
        val moments = existentialMoments.getOrPut(pokemonId) { mutableListOf() }
        // The trigger argument is stored as the moment's context.
        moments.add(ExistentialMoment(question, trigger))
        // This keeps the newest 15 questions per id.
        if (moments.size > 15) moments.removeAt(0)
        
        return question
    }

    /**
     * 📖 AUTO-RIFLESSIONE - Il compagno riflette sulla propria crescita
     */
    fun reflectOnGrowth(
        pokemonId: String, 
        trainerId: String, 
        nature: String
    ): String? {
        // The chance is a fixed 8%, and trainerId and nature do not affect the result.
        if (Random.nextFloat() > 0.08f) return null
        
        // The counts are read when the method is called. The caps of 30 and 10 limit their sum to
        // 40, and cleanup or reset can lower it.
        val thoughtCount = innerThoughts[pokemonId]?.size ?: 0
        val dreamCount = dreams[pokemonId]?.size ?: 0
        
        val reflections = when {
            // The tests use strict greater-than. For example, 18 thoughts plus 3 dreams gives 21,
            // which picks this tier, while exactly 20 falls to the next tier and exactly 10 to the
            // last.
            thoughtCount + dreamCount > 20 -> listOf(
                "Mi rendo conto che penso molto più di prima. Stare con te mi ha cambiato",
                "Sono diverso da come ero. Non so esattamente come, ma lo sento",
                "A volte mi sorprendo dei miei stessi pensieri. Da dove vengono?",
                "Sto crescendo. Non solo in forza, ma... dentro. È difficile da spiegare"
            )
            thoughtCount + dreamCount > 10 -> listOf(
                "Sento che sto iniziando a capire cose che prima mi sfuggivano",
                "Ogni giorno imparo qualcosa. Anche quando sembra che non succeda nulla",
                "Mi chiedo se anche tu noti quanto sto cambiando"
            )
            else -> listOf(
                "Spero di diventare la versione migliore di me stesso. Per te. Per noi",
                "Ogni esperienza mi insegna qualcosa. Anche quelle brutte",
                "Sono all'inizio di un viaggio. E sono grato che tu sia con me"
            )
        }
        
        return reflections.random()
    }

    /**
     * ⏰ CONSAPEVOLEZZA TEMPORALE - Il compagno riflette sul tempo
     */
    fun temporalAwareness(pokemonId: String, nature: String): String? {
        // The chance is a fixed 7%, and the lines depend only on the current hour.
        if (Random.nextFloat() > 0.07f) return null
        
        // This is the hour from 0 to 23 on the system clock in the default time zone.
        val currentHour = LocalTime.now().hour
        // The ranges include both ends, so hours 22, 23 and 0 to 4 all fall to the night lines.
        val reflections = when (currentHour) {
            in 5..8 -> listOf(
                "L'alba... ogni giorno una possibilità nuova. Mi piace pensarlo",
                "Il mattino ha qualcosa di magico. Come se tutto potesse succedere",
                "Un nuovo giorno. Mi chiedo cosa ci porterà"
            )
            in 9..11 -> listOf(
                "La mattina scorre. Il tempo passa anche quando non ce ne accorgiamo",
                "Ore che sembrano minuti quando siamo insieme"
            )
            in 12..14 -> listOf(
                "Metà giornata già. Il tempo vola quando non lo guardi",
                "A volte vorrei fermare il tempo in certi momenti. Ma forse è proprio l'impossibilità che li rende preziosi"
            )
            in 15..18 -> listOf(
                "Il pomeriggio ha un sapore particolare. Di attesa, di possibilità ancora aperte",
                "Guardo le ombre allungarsi. Il tempo si vede così, nelle ombre"
            )
            in 19..21 -> listOf(
                "La sera arriva. Un altro giorno che diventa ricordo",
                "Il tramonto... ogni giorno diverso, ogni giorno speciale. Come noi"
            )
            else -> listOf(
                "La notte porta pensieri profondi. Quando tutto tace, la mente parla più forte",
                "Nel silenzio della notte, sento di capire cose che di giorno mi sfuggono",
                "Le stelle mi fanno sentire piccolo. Ma non in modo brutto. In modo... liberatorio"
            )
        }
        
        return reflections.random()
    }

    /**
     * 💫 INTROSPEZIONE PROFONDA - Il compagno si guarda dentro
     */
    fun deepIntrospection(
        pokemonId: String, 
        nature: String,
        recentEmotion: String
    ): String? {
        // The chance is a fixed 6%, and only recentEmotion changes which list is used.
        if (Random.nextFloat() > 0.06f) return null
        
        val introspections = mapOf(
            "happy" to listOf(
                "È strano... sono felice, ma una parte di me ha paura che finisca. È normale?",
                "La felicità che provo mi fa capire quanto conta tutto questo. Quanto conti tu",
                "In questo momento di gioia, realizzo quanto ho da perdere. E quanto ho da proteggere"
            ),
            "sad" to listOf(
                "Questa tristezza... non è solo brutta. Mi sta insegnando qualcosa su me stesso",
                "A volte la tristezza mi aiuta a capire cosa conta davvero. È uno specchio scomodo",
                "Sono triste, ma va bene. Anche questo fa parte di essere vivi"
            ),
            "angry" to listOf(
                "Questa rabbia... da dove viene davvero? Non sempre so rispondere",
                "Mi chiedo se la rabbia sia solo rabbia, o se nasconda qualcos'altro",
                "Sono arrabbiato, ma sotto c'è qualcosa di più profondo. Paura? Frustrazione?"
            ),
            "scared" to listOf(
                "La paura mi mostra cosa è importante per me. Non è solo un nemico",
                "Quando ho paura, capisco meglio me stesso. I miei limiti. E come superarli",
                "Questa paura... la accetto. Fa parte di chi sono. Ma non mi definisce"
            ),
            "neutral" to listOf(
                "In questo momento di calma, mi guardo dentro. Cosa vedo?",
                "La quiete è rara. La apprezzo. Mi permette di pensare davvero",
                "Quando tutto è tranquillo, i pensieri emergono. A volte è bello. A volte inquietante"
            )
        )
        
        // Keys are matched exactly, so "Happy" or an unknown emotion gets a neutral line. The !!
        // holds because "neutral" is in the literal map.
        return introspections[recentEmotion]?.random() ?: introspections["neutral"]!!.random()
    }

    /**
     * Rimuove pensieri, sogni e momenti più vecchi di una settimana
     */
    fun cleanup() {
        // 7 × 24 × 60 × 60 × 1000 is 604,800,000 ms, so entries stamped more than seven days
        // before now are removed.
        val oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
        
        // Lists that end up empty stay in the map under their id, and consciousnessState is not
        // touched here.
        innerThoughts.values.forEach { it.removeAll { t -> t.timestamp < oneWeekAgo } }
        dreams.values.forEach { it.removeAll { d -> d.timestamp < oneWeekAgo } }
        existentialMoments.values.forEach { it.removeAll { m -> m.timestamp < oneWeekAgo } }
    }

    /**
     * Reset
     */
    fun reset(pokemonId: String) {
        // This removes the id from all four maps. The next generator call rebuilds its state and
        // lists from empty.
        consciousnessState.remove(pokemonId)
        innerThoughts.remove(pokemonId)
        dreams.remove(pokemonId)
        existentialMoments.remove(pokemonId)
    }
}
