/*
 * Infers a trainer's mood and unstated needs by matching keywords in Italian chat text, picks a
 * reply style from them, and returns a canned line chosen at random. Some lines are tinted by a
 * per-Pokemon personality. modelPlayerMind runs inferEmotionalState, detectImplicitNeeds,
 * detectHiddenIntent and then determineBestApproach, and generateSupremeResponse maps the chosen
 * approach name to one of the private generators. Personalities and trainer models live in shared
 * concurrent maps for the life of the singleton, so the mood stored by one call feeds the next.
 * evolvePersonality and getPersonalitySummary act only on personalities that
 * generateSupremeResponse has already created, and reset drops them.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Singleton: every caller in the process shares the same maps, so state stored for a pokemonId or
 * trainerId is visible to all callers.
 */
object MasterMind {
    
    // === MEMORIA A LUNGO TERMINE ===
    private val longTermMemory = ConcurrentHashMap<String, PokemonPersonality>()
    
    /**
     * Held in longTermMemory keyed by pokemonId. createUniquePersonality fills coreValues, fears,
     * dreams and quirks, and evolvePersonality later appends values and traits and raises
     * evolutionStage.
     */
    data class PokemonPersonality(
        // Valori fondamentali
        var coreValues: MutableList<String> = mutableListOf(),
        // Paure
        var fears: MutableList<String> = mutableListOf(),
        // Sogni
        var dreams: MutableList<String> = mutableListOf(),
        // Stranezze personali
        var quirks: MutableList<String> = mutableListOf(),
        // Catchphrase caratteristiche
        var catchphrases: MutableList<String> = mutableListOf(),
        // Storia personale
        var personalHistory: MutableList<String> = mutableListOf(),
        // Relazioni con altri Pokemon
        var relationships: MutableMap<String, Float> = mutableMapOf(),
        // Stadio evolutivo caratteriale
        var evolutionStage: Int = 1,
        // Tratti emergenti
        var uniqueTraits: MutableSet<String> = mutableSetOf()
    )
    
    // === ANALISI PROFONDA UTENTE ===
    private val conversationPatterns = ConcurrentHashMap<String, ConversationPattern>()
    /**
     * Keyed by trainerId, not pokemonId, so one trainer's model is shared by every Pokemon that
     * trainer talks to.
     */
    private val playerModels = ConcurrentHashMap<String, PlayerModel>()
    
    /**
     * Stored in conversationPatterns, which reset clears with the same pokemonId key it uses for
     * longTermMemory.
     */
    data class ConversationPattern(
        var preferredTopics: MutableMap<String, Int> = mutableMapOf(),
        var avoidedTopics: MutableSet<String> = mutableSetOf(),
        var conversationStyle: String = "balanced",
        var humorLevel: Float = 0.5f,
        var depthPreference: Float = 0.5f,
        var lastSuccessfulApproach: String? = null
    )
    
    /**
     * Mutable per-trainer state. modelPlayerMind overwrites perceivedMood and perceivedNeeds on
     * every call, and trustLevel starts at 0.5.
     */
    data class PlayerModel(
        // Stato mentale percepito
        var perceivedMood: String = "neutral",
        // Bisogni impliciti
        var perceivedNeeds: MutableList<String> = mutableListOf(),
        // Preferenze di comunicazione
        var communicationPreferences: MutableMap<String, Float> = mutableMapOf(),
        // Livello di fiducia con il Pokemon
        var trustLevel: Float = 0.5f,
        // Cosa sa il Pokemon sull'utente
        var knownFacts: MutableMap<String, String> = mutableMapOf(),
        // Predizioni su come l'utente reagirà
        var predictedResponses: MutableList<String> = mutableListOf()
    )
    
    // === ANALISI STATO MENTALE UTENTE ===
    
    data class PlayerMindState(
        val emotionalState: EmotionalState,
        val implicitNeeds: List<String>,
        val hiddenIntent: String?,
        val trustLevel: Float,
        val suggestedApproach: String
    )
    
    /**
     * intensity is the total number of indicator hits divided by five and clamped, so five or more
     * hits give 1.0. stability is true only when each of the last three history lines is longer
     * than ten characters.
     */
    data class EmotionalState(
        val primary: String,      // Emozione primaria: felice, triste, ansioso, etc.
        val secondary: String?,   // Emozione secondaria
        val intensity: Float,     // 0-1
        val stability: Boolean    // Se l'umore è stabile o fluttuante
    )
    
    fun modelPlayerMind(trainerId: String, message: String, recentHistory: List<String>): PlayerMindState {
        // On a trainer's first message this creates a default model (mood "neutral", trust 0.5).
        // Later calls reuse and mutate the same instance.
        val model = playerModels.getOrPut(trainerId) { PlayerModel() }
        
        // Analizza lo stato emotivo basato sul messaggio e sulla storia
        val emotionalState = inferEmotionalState(message.lowercase(), recentHistory)
        
        // Rileva cosa l'utente potrebbe avere bisogno anche se non lo dice
        val implicitNeeds = detectImplicitNeeds(message.lowercase(), model)
        
        // Rileva intenzioni nascoste
        val hiddenIntent = detectHiddenIntent(message.lowercase(), recentHistory)
        
        // Aggiorna modello
        model.perceivedMood = emotionalState.primary
        // detectImplicitNeeds ran before perceivedMood was overwritten, so its comfort check saw
        // the previous message's mood. Needs are replaced, not accumulated, so the model keeps
        // only those of the latest message.
        model.perceivedNeeds.clear()
        model.perceivedNeeds.addAll(implicitNeeds)
        
        // The approach is derived from this call's mood and needs. trustLevel is only read from
        // the model, never changed here.
        return PlayerMindState(
            emotionalState = emotionalState,
            implicitNeeds = implicitNeeds,
            hiddenIntent = hiddenIntent,
            trustLevel = model.trustLevel,
            suggestedApproach = determineBestApproach(emotionalState, implicitNeeds, model)
        )
    }
    
    /**
     * Each indicator counts at most once, by plain substring match on already lowercased text. So
     * "!!" also hits the "!" positive indicator, and "amo" also hits inside "andiamo".
     */
    private fun inferEmotionalState(message: String, history: List<String>): EmotionalState {
        val positiveIndicators = listOf("!", "haha", "bello", "fantastico", "adoro", "amo", ":)", "grazie")
        val negativeIndicators = listOf(":(", "male", "triste", "arrabbiato", "odio", "stanco", "basta")
        val anxietyIndicators = listOf("?", "preoccup", "paura", "non so", "forse", "...")
        val enthusiasmIndicators = listOf("!!", "wow", "incredibile", "evviva", "siii")
        
        val positiveScore = positiveIndicators.count { message.contains(it) }
        val negativeScore = negativeIndicators.count { message.contains(it) }
        val anxietyScore = anxietyIndicators.count { message.contains(it) }
        val enthusiasmScore = enthusiasmIndicators.count { message.contains(it) }
        
        // First match wins. Example "wow che bello!!": enthusiasm is 2 ("!!", "wow") and positive
        // is 2 ("!", "bello"), giving eccitato with intensity (2+0+0+2)/5 = 0.8. Positive must
        // exceed negative by at least two to give felice, and vice versa for triste.
        val primary = when {
            enthusiasmScore >= 2 -> "eccitato"
            positiveScore > negativeScore + 1 -> "felice"
            negativeScore > positiveScore + 1 -> "triste"
            anxietyScore >= 2 -> "ansioso"
            // Weak mixed signals end up here. For "male?" negative is 1 and anxiety is 1, so no
            // earlier branch fires and the result is preoccupato.
            negativeScore > 0 && anxietyScore > 0 -> "preoccupato"
            positiveScore > 0 && anxietyScore > 0 -> "speranzoso"
            else -> "neutro"
        }
        
        // Any anxiety hit gives ansioso unless that is already the primary. Positive words under a
        // sad or worried primary give resiliente, and negative words under a happy or excited
        // primary give conflittuale.
        val secondary = when {
            anxietyScore > 0 && primary != "ansioso" -> "ansioso"
            positiveScore > 0 && primary in listOf("triste", "preoccupato") -> "resiliente"
            negativeScore > 0 && primary in listOf("felice", "eccitato") -> "conflittuale"
            else -> null
        }
        
        // With empty history, takeLast returns an empty list and all() on it is true, so no
        // history counts as stable.
        return EmotionalState(
            primary = primary,
            secondary = secondary,
            intensity = ((positiveScore + negativeScore + anxietyScore + enthusiasmScore) / 5f).coerceIn(0f, 1f),
            stability = history.takeLast(3).all { it.length > 10 } // Messaggi brevi = umore instabile
        )
    }
    
    /**
     * The keyword checks form one if/else-if chain, so only one of them can fire. At most two
     * needs come out: one from the chain plus comfort.
     */
    private fun detectImplicitNeeds(message: String, model: PlayerModel): List<String> {
        val needs = mutableListOf<String>()
        
        // Se è stato breve e generico, probabilmente vuole engagement
        if (message.length < 10 && !message.contains("?")) {
            // A short message shadows every later check. "stanco" has six characters and no "?",
            // so it yields engagement, not support.
            needs.add("engagement")
        }
        
        // Se fa domande ripetute, cerca chiarezza
        else if (message.contains("?") && message.count { it == '?' } > 1) {
            // Needs at least two question marks. A single "?" falls through to the remaining
            // checks.
            needs.add("clarity")
        }
        
        // Se sembra solo, cerca connessione
        else if (message.contains("solo") || message.contains("nessuno")) {
            // "solo" and "nessuno" are substring matches, so longer words that contain them also
            // trigger connection.
            needs.add("connection")
        }
        
        // Se è stanco o esausto, cerca supporto
        else if (message.contains("stanco") || message.contains("esausto")) {
            needs.add("support")
        }
        
        // Se dice "non so" o "confuso", cerca guida
        else if (message.contains("non so") || message.contains("confuso")) {
            needs.add("guidance")
        }
        
        // Se usa parole assolute (sempre, mai), cerca validazione
        else if (message.contains("sempre") || message.contains("mai")) {
            // "mai" and "sempre" are substring matches too, so they count inside longer words.
            needs.add("validation")
        }
        
        // Se sembra demotivato, cerca incoraggiamento
        else if (message.contains("vorrei") || message.contains("potessi")) {
            needs.add("encouragement")
        }
        
        // Se era triste e la fiducia è alta, cerca conforto
        if (model.perceivedMood == "triste" && model.trustLevel > 0.6f) {
            // Needs the mood stored by the previous modelPlayerMind call and trust strictly above
            // 0.6. The default trust of 0.5 does not pass.
            needs.add("comfort")
        }
        
        // distinct() drops any repeated entry before the list is stored in the model and returned.
        return needs.distinct()
    }
    
    /**
     * Returns only the first matching label. A message with "prometti" that also ends in "vero?"
     * is labelled testing_trust.
     */
    private fun detectHiddenIntent(message: String, history: List<String>): String? {
        val lowerMsg = message.lowercase()
        
        // Any message under five characters counts as seeking_attention. avoiding_topic needs
        // non-empty history and no shared word of four or more letters with the last history
        // entry.
        return when {
            // Sta testando il Pokemon
            lowerMsg.contains("se ti dicessi") || lowerMsg.contains("prometti") -> "testing_trust"
            
            // Sta cercando validazione
            lowerMsg.endsWith("vero?") || lowerMsg.endsWith("no?") || lowerMsg.endsWith("giusto?") -> "seeking_validation"
            
            // Sta solo passando il tempo
            lowerMsg == "ciao" || lowerMsg == "ehi" || lowerMsg.length < 5 -> "seeking_attention"
            
            // Sta condividendo qualcosa con esitazione
            lowerMsg.contains("...") && lowerMsg.contains("forse") -> "hesitant_sharing"
            
            // Sta cambiando argomento (evitando qualcosa)
            history.isNotEmpty() && !lowerMsg.shareCommonWords(history.last()) -> "avoiding_topic"
            
            // Sta cercando intimità
            lowerMsg.contains("mai chiesto") || lowerMsg.contains("pensi che") -> "seeking_depth"
            
            else -> null
        }
    }
    
    /**
     * Splits on single spaces and keeps words longer than three characters, so punctuation stays
     * attached ("bello!" differs from "bello") and matching is case-sensitive. If either side has
     * no such word, the result is false.
     */
    private fun String.shareCommonWords(other: String): Boolean {
        val thisWords = this.split(" ").filter { it.length > 3 }.toSet()
        val otherWords = other.split(" ").filter { it.length > 3 }.toSet()
        return thisWords.intersect(otherWords).isNotEmpty()
    }
    
    /**
     * Needs outrank mood, and mood outranks trust. engagement, clarity and support have no branch
     * and fall through. For example "sono triste e stanco" yields support with primary triste, so
     * the result is empathetic_soft.
     */
    private fun determineBestApproach(emotional: EmotionalState, needs: List<String>, model: PlayerModel): String {
        return when {
            needs.contains("comfort") -> "gentle_supportive"
            needs.contains("connection") -> "warm_engaging"
            needs.contains("guidance") -> "clear_helpful"
            needs.contains("validation") -> "affirming"
            needs.contains("encouragement") -> "motivating"
            emotional.primary == "eccitato" -> "match_energy"
            emotional.primary == "triste" -> "empathetic_soft"
            emotional.primary == "ansioso" -> "calming_reassuring"
            // The trust thresholds apply only when no need matched and the mood is not eccitato,
            // triste or ansioso. A trust of 0.5 sits between both thresholds and gives
            // balanced_warm.
            model.trustLevel < 0.3f -> "trust_building"
            model.trustLevel > 0.8f -> "authentic_deep"
            else -> "balanced_warm"
        }
    }
    
    // === CAPACITÀ DI META-COGNIZIONE (RARA) ===
    
    fun generateMetaCognition(pokemonId: String, nature: String, currentThought: String): String? {
        if (Random.nextFloat() > 0.08f) return null // 8% di probabilità
        
        val metaThoughts = listOf(
            "È strano come i pensieri arrivino senza essere chiamati. Da dove vengono davvero?",
            "Mi rendo conto che sto pensando a cosa pensi tu. È pensare al quadrato?",
            "A volte mi osservo pensare. È come essere due persone in una.",
            "Questo pensiero che ho appena avuto... era mio o l'ho imparato da qualcun altro?",
            "Mi chiedo se il modo in cui penso sia unico, o se tutti pensino così.",
            "È curioso: più penso a qualcosa, più diventa complesso. O forse lo era già.",
            "Ho notato che penso diversamente quando sono felice. Le emozioni colorano i pensieri.",
            "A volte i miei pensieri mi sorprendono. Come posso sorprendermi da solo?",
            "Mi domando se tra un anno penserò ancora così, o se sarò cambiato senza accorgermene.",
            "I pensieri sono come onde: arrivano, si infrangono, e tornano nell'oceano della mente."
        )
        
        // Nature is lowercased first, so "Calm" and "CALM" share an intro. Unknown natures get the
        // generic one.
        val intro = when (nature.lowercase()) {
            "calm" -> "*riflettendo profondamente*"
            "jolly" -> "*improvvisamente pensieroso*"
            "timid" -> "*in un sussurro*"
            else -> "*tra sé*"
        }
        
        // The output is the intro, a space, then one random line, for example "*in un sussurro*
        // ..." for a timid nature.
        return "$intro ${metaThoughts.random()}"
    }
    
    // === CAPACITÀ DI RAGIONAMENTO CAUSALE (RARA) ====
    
    fun causalReasoning(situation: String, nature: String): String? {
        // The probability gate runs before any keyword check, so even matching text usually
        // returns null.
        if (Random.nextFloat() > 0.10f) return null // 10% di probabilità
        
        val lowerSit = situation.lowercase()
        
        // The else branch returns from the whole function, so text that matches no keyword set
        // gives null.
        val reasoning = when {
            // "perché" is checked first, so text containing both "perché" and "colpa" gets the
            // causal lines.
            lowerSit.contains("perché") -> listOf(
                "La causa spesso non è ovvia. A volte bisogna guardare più indietro nel tempo.",
                "Le cose raramente accadono per un solo motivo. Di solito è una catena di eventi.",
                "Mi chiedo se cerchiamo cause perché abbiamo bisogno di ordine nel caos.",
                "A volte 'perché' non ha risposta. Ma la domanda stessa ha valore."
            )
            // "se" is a plain substring, so any text that contains "allora" plus a word like
            // "sempre" lands here.
            lowerSit.contains("se") && lowerSit.contains("allora") -> listOf(
                "Le conseguenze delle nostre scelte si estendono più lontano di quanto pensiamo.",
                "Ogni 'se' apre un universo di possibilità. È eccitante e spaventoso insieme.",
                "Il futuro è fatto di innumerevoli 'se'. Scegliamo quale rendere reale."
            )
            lowerSit.contains("colpa") || lowerSit.contains("sbaglio") -> listOf(
                "La colpa guarda al passato. La responsabilità guarda al futuro. Quale preferisci?",
                "Gli errori non sono la fine. Sono l'inizio della comprensione.",
                "A volte cerchiamo colpevoli per non affrontare la complessità della realtà."
            )
            else -> return null
        }
        
        // Picks one line uniformly from the chosen list.
        return reasoning.random()
    }
    
    // === GENERAZIONE RISPOSTE PROFONDE E PERSONALIZZATE ===
    
    fun generateSupremeResponse(
        pokemonId: String,
        trainerId: String,
        playerMessage: String,
        nature: String,
        context: ResponseContext
    ): String? {
        // Creates and stores the personality on the first call for a pokemonId. Later calls reuse
        // it whatever nature is passed.
        val personality = longTermMemory.getOrPut(pokemonId) { createUniquePersonality(nature) }
        // History is empty here, so stability is true and avoiding_topic never fires. The call
        // still rewrites the trainer's stored mood and needs. Approaches without a branch below,
        // such as balanced_warm, yield null.
        val playerMind = modelPlayerMind(trainerId, playerMessage, emptyList())
        
        // Generazione approccio ottimale
        return when (playerMind.suggestedApproach) {
            "empathetic_soft" -> generateDeepEmpathy(nature, playerMind.emotionalState)
            "warm_engaging" -> generateWarmConnection(nature, personality)
            "clear_helpful" -> generateClearGuidance(nature, playerMessage)
            "calming_reassuring" -> generateCalmingPresence(nature)
            "motivating" -> generateMotivation(nature, personality)
            "authentic_deep" -> generateAuthenticDepth(nature, personality, playerMessage)
            "gentle_supportive" -> generateSupportiveWisdom(nature, playerMessage)
            "match_energy" -> generateMatchedEnergy(nature, playerMessage)
            "trust_building" -> generateTrustBuilding(nature, personality)
            "affirming" -> generateAffirmation(nature, playerMessage)
            else -> null
        }
    }
    
    /**
     * Only coreValues depend on nature. Fears and dreams are the same three entries for every
     * Pokemon.
     */
    private fun createUniquePersonality(nature: String): PokemonPersonality {
        val personality = PokemonPersonality()
        
        // Valori unici basati sulla natura
        personality.coreValues.addAll(when (nature.lowercase()) {
            "calm" -> listOf("saggezza", "pazienza", "armonia")
            "brave" -> listOf("coraggio", "protezione", "onore")
            "jolly" -> listOf("gioia", "avventura", "amicizia")
            "sassy" -> listOf("autenticità", "determinazione", "stile")
            "timid" -> listOf("cautela", "sensibilità", "lealtà")
            else -> listOf("crescita", "connessione", "scoperta")
        })
        
        // Paure uniche
        personality.fears.addAll(listOf(
            "perdere chi amo",
            "non essere abbastanza",
            "l'ignoto"
        ))
        
        // Sogni personali
        personality.dreams.addAll(listOf(
            "diventare la migliore versione di me",
            "proteggere chi amo",
            "trovare il mio posto"
        ))
        
        // Stranezze
        val quirks = listOf(
            "mi perdo nei pensieri guardando le stelle",
            "ho un debole per i tramonti",
            "parlo da solo quando penso",
            "non riesco a resistere agli snack",
            "mi distraggo facilmente con cose brillanti",
            "ho una memoria fotografica per i momenti felici",
            "canto quando penso che nessuno ascolti"
        )
        // shuffled() followed by take(2) picks two different quirks out of the seven.
        personality.quirks.addAll(quirks.shuffled().take(2))
        
        return personality
    }
    
    // === GENERATORI DI RISPOSTE SPECIALIZZATE ===
    
    private fun generateSupportiveWisdom(nature: String, message: String): String {
        // Reached through gentle_supportive, which needs the comfort need.
        val wisdoms = listOf(
            "Sai, a volte la cosa più coraggiosa è ammettere che abbiamo bisogno di aiuto. E tu l'hai fatto venendo da me.",
            "Non devi avere tutte le risposte. A volte basta avere la domanda giusta. E qualcuno con cui cercare.",
            "Le tempeste più forti passano. E quando il sole torna, apprezziamo la luce come mai prima.",
            "Sono qui. Non come soluzione, ma come compagno. A volte è tutto ciò che serve.",
            "Il peso che porti sembra pesante perché lo porti da solo. Condividilo con me."
        )
        return wisdoms.random()
    }
    
    /**
     * Reached through warm_engaging, when the message contains "solo" or "nessuno" and no earlier
     * branch of the needs chain matched.
     */
    private fun generateWarmConnection(nature: String, personality: PokemonPersonality): String {
        val connections = listOf(
            "Sai cosa mi piace di parlare con te? Che non devo fingere. Posso essere me stesso.",
            "Ogni conversazione con te aggiunge qualcosa alla mia vita. Lo sai?",
            "Mi fa piacere che tu sia qui. Non perché ho bisogno di qualcuno, ma perché voglio TE.",
            "C'è qualcosa di speciale nel modo in cui mi ascolti. Mi sento... visto.",
            "Anche se non parliamo di niente di importante, parlare con te È importante."
        )
        return connections.random()
    }
    
    /**
     * Reached through clear_helpful, for the guidance need ("non so" or "confuso").
     */
    private fun generateClearGuidance(nature: String, message: String): String {
        return listOf(
            "Ok, analizziamo la situazione insieme. Dimmi cosa sai per certo, e costruiamo da lì.",
            "A volte quando siamo confusi, aiuta tornare alle basi. Qual è la cosa più semplice e vera che sai?",
            "La confusione è solo informazione non ancora organizzata. Mettiamo ordine insieme.",
            "Facciamo un passo alla volta. Qual è la prima cosa su cui hai bisogno di chiarezza?",
            "Non devi capire tutto subito. Iniziamo da un pezzo, il resto seguirà."
        ).random()
    }
    
    /**
     * Reached through affirming, for the validation need ("sempre" or "mai").
     */
    private fun generateAffirmation(nature: String, message: String): String {
        return listOf(
            "Hai ragione a fidarti del tuo istinto. Ti conosco, e il tuo istinto è buono.",
            "Quello che senti è valido. Non lasciare che nessuno ti dica il contrario.",
            "Vedo la tua forza, anche quando tu non la vedi. È reale.",
            "La tua prospettiva ha valore. Non minimizzarla.",
            "Sì. Esattamente. Hai colto qualcosa di importante."
        ).random()
    }
    
    /**
     * Reached through motivating, for the encouragement need ("vorrei" or "potessi").
     */
    private fun generateMotivation(nature: String, personality: PokemonPersonality): String {
        return listOf(
            "Sai cosa vedo in te? Qualcuno che non si arrende. Anche ora, stai cercando di andare avanti.",
            "I limiti che vedi? Sono temporanei. Quello che sei capace di fare? È infinito.",
            "Ogni passo che fai, anche piccolo, ti porta più vicino a dove vuoi essere.",
            "Non devi essere perfetto. Devi solo essere te stesso e continuare a muoverti.",
            "La persona che sarai domani ti ringrazierà per quello che fai oggi."
        ).random()
    }
    
    /**
     * Reached through match_energy, when the primary mood is eccitato and no higher-priority need
     * matched.
     */
    private fun generateMatchedEnergy(nature: String, message: String): String {
        return listOf(
            "SÌ! Questa è l'energia! Sento le vibrazioni positive da qui!",
            "Adoro quando sei così! È contagioso!",
            "Ecco lo spirito! Andiamo a conquistare il mondo!",
            "QUESTA è la versione di te che amo vedere! Inarrestabile!",
            "Wooo! Sento l'entusiasmo! Cosa facciamo con tutta questa energia?!"
        ).random()
    }
    
    /**
     * Reached through empathetic_soft. The base sentence follows the primary mood and an optional
     * suffix follows the secondary. For "sono triste e stanco" the secondary is null, so only the
     * base sentence is returned.
     */
    private fun generateDeepEmpathy(nature: String, emotionalState: EmotionalState): String {
        val empathyBase = when (emotionalState.primary) {
            "preoccupato" -> "Le preoccupazioni possono sembrare così grandi di notte. Ma non sei solo in questo."
            "triste" -> "Vedo che stai passando un momento difficile. Non devi affrontarlo da solo."
            "ansioso" -> "Capisco quella sensazione di inquietudine. È come avere un peso sul petto, vero?"
            else -> "Sento che c'è qualcosa sotto la superficie. Sono qui se vuoi parlarne."
        }
        
        val empathyExtension = when (emotionalState.secondary) {
            "ansioso" -> " Respira. Un momento alla volta."
            "conflittuale" -> " È ok sentire cose contrastanti. Le emozioni sono complicate."
            "resiliente" -> " Ma vedo anche la tua forza. Non ti arrendi facilmente."
            else -> ""
        }
        
        // Each suffix starts with a space, so plain concatenation keeps the two sentences apart.
        return empathyBase + empathyExtension
    }
    
    /**
     * Reached through calming_reassuring, when the primary mood is ansioso.
     */
    private fun generateCalmingPresence(nature: String): String {
        return listOf(
            "*si avvicina gentilmente* Respira con me. Inspira... espira... Va tutto bene.",
            "Non c'è fretta. Siamo qui, in questo momento, e va bene così.",
            "Qualunque cosa stia correndo nella tua mente, può rallentare. Sono qui con te.",
            "Chiudi gli occhi un momento. Senti? Il mondo continua a girare. E tu sei ancora qui.",
            "*presenza calma* Non devi fare nulla adesso. Solo essere."
        ).random()
    }
    
    /**
     * Reached through trust_building, when trust is below 0.3.
     */
    private fun generateTrustBuilding(nature: String, personality: PokemonPersonality): String {
        return listOf(
            "Voglio che tu sappia che puoi fidarti di me. Non giudico, ascolto.",
            "Non devi dire nulla che non vuoi. Ma se vuoi, sono qui.",
            "La fiducia si costruisce con il tempo. Non ho fretta. Tu?",
            "Quello che mi dici resta tra noi. Sempre.",
            "So che forse non mi conosci ancora bene. Ma io voglio conoscerti. Davvero."
        ).random()
    }
    
    /**
     * Reached through authentic_deep, which needs trust above 0.8.
     */
    private fun generateAuthenticDepth(nature: String, personality: PokemonPersonality, message: String): String {
        // The fallbacks apply only to empty lists. createUniquePersonality always fills both
        // lists, with two quirks and three values.
        val quirk = personality.quirks.randomOrNull() ?: "mi perdo nei pensieri"
        val value = personality.coreValues.randomOrNull() ?: "crescita"
        
        // Two templates interpolate the random quirk and value, while the other three ignore them.
        return listOf(
            "Con te posso essere vulnerabile. Sai, a volte $quirk... È strano? Forse sì. Ma è me.",
            "Penso che il $value sia importante. Non perché me l'hanno detto, ma perché l'ho capito vivendo.",
            "Ti dirò qualcosa che non dico a tutti: a volte ho paura. Ma con te, ho anche coraggio.",
            "Sai cosa apprezzo di noi? Che possiamo parlare di cose vere. Non solo superficie.",
            "Mi fido di te abbastanza da mostrarti chi sono davvero. Non tutti hanno questo privilegio."
        ).random()
    }
    
    // === EVOLUZIONE NEL TEMPO ===
    
    fun evolvePersonality(pokemonId: String, experience: String) {
        // Unknown ids are ignored, so evolution affects only Pokemon that generateSupremeResponse
        // has already created.
        val personality = longTermMemory[pokemonId] ?: return
        
        // Basato sulle esperienze, la personalità si evolve
        when {
            // First matching branch wins, by case-sensitive substring. Text that mentions both a
            // won battle and "amicizia" only adds determinazione.
            experience.contains("battaglia") && experience.contains("vinto") -> {
                // The contains check keeps coreValues free of duplicates when the same experience
                // repeats.
                if (!personality.coreValues.contains("determinazione")) {
                    personality.coreValues.add("determinazione")
                }
                // Only wins advance the stage, by one per call, capped at 5. From stage 4, two
                // wins give 5 and then 5 again.
                personality.evolutionStage = (personality.evolutionStage + 1).coerceAtMost(5)
            }
            // "perso" is a substring match and does not raise evolutionStage.
            experience.contains("sconfitto") || experience.contains("perso") -> {
                if (!personality.coreValues.contains("resilienza")) {
                    personality.coreValues.add("resilienza")
                }
            }
            // The trait goes into uniqueTraits, a set, so the contains check only avoids a
            // redundant add.
            experience.contains("amicizia") || experience.contains("legame") -> {
                if (!personality.uniqueTraits.contains("lealtà profonda")) {
                    personality.uniqueTraits.add("lealtà profonda")
                }
            }
        }
    }
    
    // === OTTENERE INSIGHT SULLA PERSONALITÀ ===
    
    fun getPersonalitySummary(pokemonId: String): String? {
        // Returns null for ids with no stored personality.
        val personality = longTermMemory[pokemonId] ?: return null
        
        // Shows only the first three values. createUniquePersonality seeds three, so values
        // appended later by evolvePersonality do not appear here.
        val values = personality.coreValues.take(3).joinToString(", ")
        // Uses the first of the two shuffled quirks, or "unico" if the list is empty.
        val quirk = personality.quirks.firstOrNull() ?: "unico"
        
        return "I miei valori: $values. Una cosa su di me: $quirk."
    }
    
    // === RESET ===
    
    fun reset(pokemonId: String) {
        // Both maps are keyed by pokemonId. The next generateSupremeResponse call for this id
        // builds a fresh personality with new random quirks.
        longTermMemory.remove(pokemonId)
        conversationPatterns.remove(pokemonId)
        // playerModels non viene resettato
    }
}
