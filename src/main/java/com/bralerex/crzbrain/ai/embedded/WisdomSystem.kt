/*
 * Produces short Italian flavour lines (proverbs, life lessons, advice, reflections, riddles) for
 * a character, gated by a random roll and by the lowercased nature string, and keeps a bounded
 * per-id memory of experiences, learned lessons, mistakes, observations and advice already given.
 * recordExperience is the entry point for learning: it picks a lesson with generateAutoLesson,
 * stores the experience, then passes the lesson to extractWisdomFromExperience, which either
 * creates a wisdom entry or raises the confidence of a matching one. generateExperienceBasedAdvice
 * and generateSpontaneousWisdom read those entries back. getWisdomLevel and getWisdomStats
 * summarise the counts, and resetExperiences clears every map for one id. The generators return
 * null unless their roll and their nature or situation checks pass.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Wisdom System - Fornisce saggezza, proverbi e consigli contestuali
 * Include: esperienze, lezioni apprese, errori passati
 */
object WisdomSystem {
    
    // Proverbi e detti per categoria
    private val proverbs = mapOf(
        "battle" to listOf(
            "Chi fugge da una battaglia, ne trova due.",
            "La vera forza non sta nei muscoli, ma nella volonta'.",
            "Una vittoria senza rispetto e' una sconfitta mascherata.",
            "Il Pokemon che conosce se stesso vince cento battaglie.",
            "Non esiste sconfitta per chi impara da ogni battaglia.",
            "La spada piu' affilata e' inutile senza la mano che la guida.",
            "Chi combatte con rabbia perde due volte: la calma e la battaglia.",
            "Il vero guerriero non cerca la battaglia, ma non la evita.",
            "La migliore vittoria e' quella ottenuta senza combattere.",
            "Chi conosce il nemico e conosce se stesso vincerebbe anche cento battaglie.",
            "Il guerriero che vince mille battaglie non e' il piu' grande; il piu' grande e' chi vince se stesso.",
            "In battaglia, la mente decide prima che il corpo agisca.",
            "Non sottovalutare mai un avversario; anche la goccia scava la roccia."
        ),
        "life" to listOf(
            "La vita e' breve; il rimpianto e' eterno.",
            "Chi cammina con altri va piu' lontano.",
            "L'albero piu' forte e' quello che si piega al vento.",
            "Non e' quanto vivi, ma come vivi.",
            "Ogni tramonto promette un'alba.",
            "La pioggia che ci bagna oggi nutre i fiori di domani.",
            "Il Pokemon saggio trova lezioni anche nella sconfitta.",
            "Chi guarda sempre indietro inciampa nel presente.",
            "Il viaggio di mille miglia inizia con un singolo passo.",
            "La felicita' non e' una destinazione, ma un modo di viaggiare.",
            "Chi cerca la perfezione non trova mai la pace.",
            "La semplicita' e' la forma piu' alta di sofisticazione.",
            "Non e' la montagna che conquistiamo, ma noi stessi.",
            "Il saggio impara piu' da una domanda stupida che lo stolto da una risposta saggia."
        ),
        "friendship" to listOf(
            "Un amico fedele vale piu' di mille vittorie.",
            "La fiducia si costruisce goccia a goccia, si perde in un diluvio.",
            "Chi ha un vero amico non e' mai veramente solo.",
            "L'amicizia e' l'evoluzione piu' bella.",
            "Meglio un compagno debole ma leale che un forte traditore.",
            "I legami del cuore sono piu' forti di ogni catena.",
            "Chi cammina insieme condivide sia l'ombra che la luce.",
            "Un amico e' uno che conosce la canzone del tuo cuore e te la canta quando l'hai dimenticata.",
            "Le amicizie vere non si spezzano; si piegano e tornano piu' forti.",
            "Chi trova un amico trova un tesoro che nessuno puo' rubare.",
            "Nei momenti difficili si riconoscono i veri amici."
        ),
        "growth" to listOf(
            "Chi smette di imparare smette di vivere.",
            "Ogni livello guadagnato costa sudore e dedizione.",
            "L'evoluzione vera avviene dentro, non fuori.",
            "Il seme deve rompersi per diventare albero.",
            "Non misurare la crescita in numeri, ma in saggezza.",
            "Cadere sette volte, rialzarsi otto.",
            "Il maestro e' stato principiante piu' a lungo di tutti.",
            "Il bambù che si piega e' piu' forte della quercia che resiste.",
            "Ogni esperto era una volta un principiante.",
            "La crescita richiede comfort con il disagio.",
            "Non si puo' scoprire nuovi oceani senza perdere di vista la riva.",
            "I diamanti si formano sotto pressione."
        ),
        "patience" to listOf(
            "Chi ha fretta raccoglie frutti acerbi.",
            "La pazienza trasforma la montagna in pianura.",
            "L'acqua scava la roccia non con la forza, ma con la costanza.",
            "Aspettare il momento giusto e' gia' meta' della vittoria.",
            "Chi corre troppo inciampa; chi cammina arriva.",
            "La fretta e' nemica della perfezione.",
            "Il tempo rivela tutto; la pazienza lo sopporta.",
            "Chi pianta un albero non vedra' mai la sua ombra, ma i suoi nipoti si'.",
            "La pazienza e' amara, ma i suoi frutti sono dolci.",
            "Tutto arriva per chi sa aspettare."
        ),
        "courage" to listOf(
            "Il coraggio non e' l'assenza di paura, ma la padronanza di essa.",
            "Chi osa vince, chi esita perde.",
            "La paura e' un muro; il coraggio e' la porta.",
            "Meglio un leone per un giorno che una pecora per cent'anni.",
            "Chi ha coraggio di affrontare se stesso puo' affrontare chiunque.",
            "Il coraggio si nutre di paura superata.",
            "Non e' coraggioso chi non ha paura, ma chi agisce nonostante essa."
        ),
        "wisdom" to listOf(
            "Il saggio parla perche' ha qualcosa da dire; lo stolto perche' deve dire qualcosa.",
            "Chi sa non parla; chi parla non sa.",
            "La vera saggezza e' sapere di non sapere.",
            "Il saggio costruisce ponti; lo stolto costruisce muri.",
            "Ascolta il silenzio; ha molto da insegnare.",
            "La conoscenza parla, la saggezza ascolta.",
            "Chi domina se stesso domina il mondo."
        )
    )
    
    // Esperienze accumulate - include lezioni apprese
    data class Experience(
        val type: String,
        val description: String,
        val emotion: String,
        val lesson: String,
        val importance: Int, // 1-10
        val timestamp: Long = System.currentTimeMillis()
    )
    
    // Saggezze apprese
    data class WisdomEntry(
        val topic: String,
        val wisdom: String,
        val confidence: Float, // 0.0 - 1.0
        val timesValidated: Int,
        val source: String // es. "experience"
    )
    
    // Errori passati e lezioni
    data class MistakeLesson(
        val mistake: String,
        val consequence: String,
        val lesson: String,
        val preventionTip: String
    )
    
    // Osservazioni sul mondo
    data class Observation(
        val subject: String,
        val insight: String,
        val context: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * Experiences per pokemonId; each list holds at most 100 entries, trimmed by importance in
     * recordExperience.
     */
    private val significantExperiences = ConcurrentHashMap<String, MutableList<Experience>>()
    /**
     * Learned lessons per pokemonId; each list holds at most 50 entries, and a (topic, wisdom)
     * pair appears at most once because repeats update the existing entry.
     */
    private val learnedWisdom = ConcurrentHashMap<String, MutableList<WisdomEntry>>()
    /**
     * Mistakes per pokemonId, kept first-in first-out with at most 30 entries.
     */
    private val mistakesAndLessons = ConcurrentHashMap<String, MutableList<MistakeLesson>>()
    /**
     * Observations per pokemonId, kept first-in first-out with at most 40 entries; only their
     * count is read, in getWisdomLevel.
     */
    private val worldObservations = ConcurrentHashMap<String, MutableList<Observation>>()
    /**
     * Wisdom texts already spoken by generateExperienceBasedAdvice, per pokemonId, so each text is
     * offered only once until resetExperiences clears the set.
     */
    private val givenAdvice = ConcurrentHashMap<String, MutableSet<String>>()
    
    /**
     * Ottiene un proverbio adatto alla natura e al contesto
     */
    fun getProverb(category: String, nature: String): String? {
        // nextFloat is in [0, 1), so about 6% of calls get past this roll. The roll happens before
        // the nature check, so calls with other natures still consume a random value.
        if (Random.nextFloat() > 0.06f) return null
        
        // Only these five natures can receive a proverb; any other nature returns null at the next
        // check, whatever the category.
        val natureBonus = when (nature.lowercase()) {
            "calm", "careful", "serious", "gentle", "quiet" -> true
            else -> false
        }
        
        if (!natureBonus) return null
        
        // Returns null when the category key is not in the map. Any of the seven keys works here,
        // although generateWisdom only ever asks for five of them.
        val proverb = proverbs[category]?.randomOrNull() ?: return null
        
        // "quiet" passed the nature check but has no framing of its own, so it reaches the else
        // branch and gets the bare quoted proverb.
        return when (nature.lowercase()) {
            "calm" -> "Come si dice: \"$proverb\""
            "serious" -> "Ricorda: $proverb"
            "gentle" -> "Un vecchio detto recita: \"$proverb\""
            "careful" -> "I saggi insegnano: $proverb"
            else -> "\"$proverb\""
        }
    }
    
    /**
     * Condivide una lezione di vita basata sull'esperienza
     */
    fun shareLifeLesson(nature: String, context: ResponseContext, hasHighExperience: Boolean): String? {
        // About 7% pass. The roll comes before the experience flag, so low-experience callers
        // still draw a random number and then get null.
        if (Random.nextFloat() > 0.07f) return null
        if (!hasHighExperience) return null
        
        // Only gentle, adamant, brave, calm, careful and lonely have lesson pools. Any other
        // nature returns null even after both checks have passed.
        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "Ho imparato che la gentilezza non e' debolezza, ma la forza piu' grande.",
                "Gli anni mi hanno insegnato: un sorriso cambia piu' di mille pugni.",
                "Una lezione preziosa: chi da' riceve il doppio.",
                "Il tempo mi ha mostrato che guarire richiede piu' forza che ferire.",
                "Ho capito che essere gentili con se stessi e' il primo passo."
            ).random()
            "adamant", "brave" -> listOf(
                "Ho imparato che il coraggio non e' assenza di paura, ma azione nonostante essa.",
                "Gli anni mi hanno insegnato: meglio un tentativo fallito che un rimpianto.",
                "Una lezione dura: non tutti i nemici meritano di essere combattuti.",
                "Il tempo mi ha mostrato che la vera forza e' proteggere, non distruggere.",
                "Ho capito che arrendersi a volte e' la scelta piu' coraggiosa."
            ).random()
            "calm", "careful" -> listOf(
                "Ho imparato che la pazienza e' la forma piu' alta di coraggio.",
                "Gli anni mi hanno insegnato: e' piu' facile prevenire che curare.",
                "Una lezione che porto con me: ascolta piu' di quanto parli.",
                "Il tempo mi ha mostrato che ogni crisi e' un'opportunita' nascosta.",
                "Ho capito che la forza vera sta nel saper chiedere aiuto."
            ).random()
            "lonely" -> listOf(
                "Ho imparato... che anche nella solitudine si puo' crescere.",
                "Gli anni mi hanno insegnato: la solitudine insegna chi sei veramente.",
                "Una lezione amara: non tutti quelli che se ne vanno erano nemici.",
                "Il tempo mi ha mostrato che stare soli a volte e' necessario.",
                "Ho capito... che devo prima amare me stesso per essere amato."
            ).random()
            else -> null
        }
    }
    
    /**
     * Offre un consiglio basato sulla situazione
     */
    fun giveAdvice(nature: String, situation: String, targetName: String): String? {
        // About 10% of calls continue. The result is non-null only when both the situation group
        // and the nature below have a matching line.
        if (Random.nextFloat() > 0.1f) return null
        
        // Situation words are matched exactly after lowercasing, not as substrings. For example,
        // "battle" matches, but "boss battle" falls to else and returns null. Each group answers
        // only the natures it lists, so "jolly" gets a line only for sad situations.
        return when (situation.lowercase()) {
            "battle", "combat", "fight" -> when (nature.lowercase()) {
                "brave" -> "$targetName! Non esitare! Chi esita e' perduto!"
                "calm" -> "$targetName, ricorda: la calma e' l'arma migliore."
                "careful" -> "$targetName, osserva prima di agire. Ogni nemico ha un punto debole."
                "serious" -> "$targetName. Concentrazione. Precisione. Vittoria."
                else -> null
            }
            "afraid", "scared", "fear" -> when (nature.lowercase()) {
                "brave" -> "$targetName, la paura e' solo un'illusione! Attraversala!"
                "calm" -> "$targetName, respira. La paura passa, tu resti."
                "gentle" -> "Va tutto bene, $targetName. Sono qui con te."
                "serious" -> "$targetName, la paura e' informazione, non un padrone. Ascoltala e agisci."
                else -> null
            }
            "uncertain", "confused", "doubt" -> when (nature.lowercase()) {
                "calm" -> "$targetName, nel dubbio, ascolta il silenzio. La risposta arrivera'."
                "brave" -> "$targetName, quando sei in dubbio, AGISCI! Il resto si sistemera'!"
                "careful" -> "$targetName, il dubbio e' saggio. Significa che stai pensando."
                "serious" -> "$targetName, analizza i fatti. Le emozioni confondono."
                else -> null
            }
            "depressed", "sad", "unhappy" -> when (nature.lowercase()) {
                "calm" -> "Anche questo passera', $targetName. Come tutto."
                "brave" -> "$targetName, i momenti bui forgiamo i guerrieri piu' forti!"
                "gentle" -> "$targetName... piangere va bene. Ma poi rialzati."
                "jolly" -> "Ehi $targetName! La tristezza passa! Fidati!"
                else -> null
            }
            else -> null
        }
    }
    
    /**
     * Condivide una filosofia o riflessione
     */
    fun philosophize(nature: String, topic: String): String? {
        // About 5% of calls continue past this roll.
        if (Random.nextFloat() > 0.05f) return null
        
        // Accepts calm, serious, quiet, careful and gentle; both true branches behave the same.
        val natureBonus = when (nature.lowercase()) {
            "calm", "serious", "quiet" -> true
            "careful", "gentle" -> true
            else -> false
        }
        
        if (!natureBonus) return null
        
        // Topics outside the six keys return null. generateWisdom always passes "existence".
        return when (topic.lowercase()) {
            "existence" -> listOf(
                "Perche' c'e' qualcosa invece di niente? La domanda piu' grande.",
                "Esistere e' un miracolo che diamo troppo per scontato.",
                "Siamo polvere di stelle che si chiede da dove viene.",
                "L'esistenza stessa e' la risposta. La domanda e' superflua."
            ).random()
            "meaning" -> listOf(
                "Il significato non si trova. Si crea.",
                "Forse la vita non ha un senso... e questo ci rende liberi di darglielo.",
                "Cercare un significato E' il significato.",
                "Il senso della vita? Vivere. Tutto il resto e' interpretazione."
            ).random()
            "time" -> listOf(
                "Il tempo... scorre come acqua, impossibile da afferrare.",
                "Passato, presente, futuro... esistono davvero, o sono illusioni?",
                "Ogni istante che passa non tornera' mai. Questo rende tutto prezioso.",
                "Il tempo non aspetta nessuno... nemmeno le leggende."
            ).random()
            "death" -> listOf(
                "La fine... non e' la fine. E' solo una trasformazione.",
                "Temiamo cio' che non conosciamo. Ma chi ha detto che l'ignoto sia male?",
                "Ogni cosa che vive, un giorno cessera'. Questo rende la vita... urgente.",
                "La morte da' significato alla vita. Senza fine, niente avrebbe valore."
            ).random()
            "nature" -> listOf(
                "Siamo parte della natura, non padroni. Lo dimentichiamo troppo spesso.",
                "La natura non e' crudele ne' gentile. Semplicemente... e'.",
                "Ogni creatura ha il suo posto. Il nostro e' capire questo.",
                "Nella natura tutto e' connesso. Ogni azione ha conseguenze infinite."
            ).random()
            "love" -> listOf(
                "L'amore... la forza piu' potente e piu' vulnerabile.",
                "Amare significa dare senza aspettare. Difficile, ma bello.",
                "Chi ama veramente accetta anche il dolore che ne deriva.",
                "L'amore non si possiede. Si condivide."
            ).random()
            else -> null
        }
    }
    
    /**
     * Condivide un mistero o un'osservazione filosofica
     */
    fun shareMystery(nature: String): String? {
        // At about 3%, this is the rarest of the gated generators.
        if (Random.nextFloat() > 0.03f) return null
        
        val validNatures = listOf("calm", "quiet", "serious", "mysterious")
        // Nature is lowercased before the membership test, so "Calm" qualifies but "calm " with a
        // trailing space does not.
        if (nature.lowercase() !in validNatures) return null
        
        // The riddle does not depend on nature or context; any accepted nature draws from the same
        // pool.
        return listOf(
            "Se un Pokemon usa Attesa in una foresta vuota, fa rumore?",
            "Cosa c'era prima del primo Pokemon? Chi ha creato il creatore?",
            "Un Pokemon puo' conoscere se stesso completamente, o l'osservatore cambia l'osservato?",
            "Se tutto e' connesso, dove finisco io e inizi tu?",
            "Il Pokemon piu' forte e' quello che non ha bisogno di combattere.",
            "Come puo' l'acqua, cosi' morbida, scavare la roccia piu' dura?",
            "Inseguo la vittoria, ma quando la raggiungo, non e' piu' li'.",
            "Piu' imparo, piu' scopro quanto poco so.",
            "Il silenzio piu' forte e' quello pieno di parole non dette.",
            "Chi e' il maestro: chi insegna o chi impara?"
        ).random()
    }
    
    /**
     * Genera una saggezza appropriata alla situazione e all'esperienza in battaglia
     */
    fun generateWisdom(
        nature: String,
        context: ResponseContext,
        battleExperience: Int,
        situation: String = ""
    ): String? {
        // Collects whatever the four independent generators return, then one of them is chosen at
        // random. For example, for "calm" with a situation and high experience, the separate rolls
        // are 6%, 7%, 5% and 3%, so most calls end with an empty list.
        val wisdomOptions = mutableListOf<String>()
        
        // Strictly greater than 30: an experience of 31 or more counts as high, and 30 does not.
        val hasHighExp = battleExperience > 30
        
        // Proverbio
        if (situation.isNotBlank()) {
            // Categories are tested in order with case-insensitive substring matching, so the
            // first hit wins. For example, "friendly battle" maps to battle, "level up" maps to
            // growth, and anything unmatched, such as "rain", maps to life.
            val category = when {
                situation.contains("battle", true) -> "battle"
                situation.contains("friend", true) -> "friendship"
                situation.contains("grow", true) || situation.contains("level", true) -> "growth"
                situation.contains("wait", true) -> "patience"
                else -> "life"
            }
            // A blank situation skips proverbs entirely, and getProverb's own gates still apply
            // here.
            getProverb(category, nature)?.let { wisdomOptions.add(it) }
        }
        
        // Lezione di vita
        shareLifeLesson(nature, context, hasHighExp)?.let { wisdomOptions.add(it) }
        
        // Filosofia
        philosophize(nature, "existence")?.let { wisdomOptions.add(it) }
        
        // Mistero
        shareMystery(nature)?.let { wisdomOptions.add(it) }
        
        // Returns null when no generator produced a line. Otherwise each collected line has an
        // equal chance.
        return wisdomOptions.filterNotNull().randomOrNull()
    }
    
    /**
     * Aggiunge un'esperienza con lezione associata
     */
    fun recordExperience(pokemonId: String, type: String, description: String, emotion: String, wasPositive: Boolean) {
        // Creates the id's list on first use. The list itself is a plain mutable list shared by
        // later calls for the same id.
        val experiences = significantExperiences.getOrPut(pokemonId) { mutableListOf() }
        
        // Genera una lezione automatica basata sull'esperienza
        val lesson = generateAutoLesson(type, wasPositive)
        
        // Nested calls of Random.nextInt with an exclusive upper bound give positive outcomes an
        // importance of 5 to 7 and negative outcomes 6 to 9, so negative experiences tend to
        // survive trimming.
        experiences.add(Experience(
            type = type,
            description = description,
            emotion = emotion,
            lesson = lesson,
            importance = if (wasPositive) Random.nextInt(5, 8) else Random.nextInt(6, 10) // Errori sono piu' importanti da ricordare
        ))
        
        // Mantieni solo le piu' importanti
        if (experiences.size > 100) {
            // Once the list exceeds 100, it is reordered by importance, so it no longer keeps
            // insertion order (timestamps remain in each entry). The stable sort keeps insertion
            // order among ties.
            experiences.sortByDescending { it.importance }
            // Drops one lowest-importance entry, which among equal importance is the latest added
            // of those. For example, if all 100 stored entries are 6 or higher, a new positive
            // experience with importance 5 is removed straight away.
            experiences.removeLast()
        }
        
        // Aggiungi anche la saggezza derivata dalla lezione
        extractWisdomFromExperience(pokemonId, type, lesson, wasPositive)
    }
    
    /**
     * Genera automaticamente una lezione da un'esperienza
     */
    private fun generateAutoLesson(type: String, wasPositive: Boolean): String {
        // The type is compared case-sensitively, so "Battle" falls to the generic lesson. Each
        // known type has separate positive and negative pools, so a given lesson text always comes
        // from the same outcome.
        return when (type) {
            "battle" -> {
                // A successful battle draws one of three encouraging lessons.
                if (wasPositive) {
                    listOf(
                        "La preparazione porta alla vittoria",
                        "Credere in se stessi e' la prima mossa vincente",
                        "Ogni battaglia insegna qualcosa"
                    ).random()
                } else {
                    // A lost battle draws one of three cautionary lessons.
                    listOf(
                        "La sconfitta e' il miglior maestro",
                        "Non sottovalutare mai l'avversario",
                        "Dalla caduta si impara a rialzarsi"
                    ).random()
                }
            }
            "friendship" -> {
                // Friendship lessons use two-item pools for each outcome.
                if (wasPositive) {
                    // Positive friendship outcome.
                    listOf(
                        "L'amicizia rende tutto piu' facile",
                        "Chi ha amici non e' mai solo"
                    ).random()
                } else {
                    // Negative friendship outcome.
                    listOf(
                        "Non tutti meritano la nostra fiducia",
                        "Dalla delusione nasce la prudenza"
                    ).random()
                }
            }
            "exploration" -> {
                // Exploration lessons also use two-item pools for each outcome.
                if (wasPositive) {
                    // Positive exploration outcome.
                    listOf(
                        "L'ignoto nasconde meraviglie",
                        "Chi non esplora non scopre"
                    ).random()
                } else {
                    // Negative exploration outcome.
                    listOf(
                        "La prudenza e' compagna del viaggiatore saggio",
                        "Conoscere i propri limiti e' saggezza"
                    ).random()
                }
            }
            else -> "Ogni esperienza ha qualcosa da insegnare"
        }
    }
    
    /**
     * Estrae saggezza da un'esperienza
     */
    private fun extractWisdomFromExperience(pokemonId: String, topic: String, lesson: String, validated: Boolean) {
        // Wisdom is keyed by the experience type as topic. Because lessons come from small fixed
        // pools, a known type can only ever produce a few distinct entries, for example six for
        // battle.
        val wisdom = learnedWisdom.getOrPut(pokemonId) { mutableListOf() }
        
        // Controlla se esiste gia' la stessa saggezza
        val existing = wisdom.find { it.topic == topic && it.wisdom == lesson }
        
        // A repeat of the same topic and text strengthens the existing entry whatever the new
        // outcome was, so nothing ever lowers confidence.
        if (existing != null) {
            // Valida ulteriormente la saggezza esistente
            val index = wisdom.indexOf(existing)
            // Replaced through a copy because WisdomEntry is immutable. For example, a negative
            // lesson starting at 0.4 rises by about 0.1 per repeat and stops at 1.0, while its
            // timesValidated keeps counting.
            wisdom[index] = existing.copy(
                confidence = (existing.confidence + 0.1f).coerceAtMost(1f),
                timesValidated = existing.timesValidated + 1
            )
        } else {
            // Nuova saggezza
            wisdom.add(WisdomEntry(
                topic = topic,
                wisdom = lesson,
                confidence = if (validated) 0.6f else 0.4f,
                timesValidated = 1,
                source = "experience"
            ))
        }
        
        // Mantieni solo le saggezze piu' confermate
        if (wisdom.size > 50) {
            // Ranks by confidence times validations. For example, 0.6 × 1 = 0.6 outranks 0.4 × 1 =
            // 0.4, and 0.5 × 3 = 1.5 outranks both.
            wisdom.sortByDescending { it.confidence * it.timesValidated }
            // Removes only the single lowest-ranked entry, which can be the one just added.
            wisdom.removeLast()
        }
    }
    
    /**
     * Registra un errore e la lezione appresa
     */
    fun recordMistake(pokemonId: String, mistake: String, consequence: String) {
        // Stores mistakes per id. Nothing in this object reads them back apart from
        // resetExperiences removing them.
        val mistakes = mistakesAndLessons.getOrPut(pokemonId) { mutableListOf() }
        
        // The lesson simply restates the mistake text after a fixed prefix; it is not generated
        // from the consequence.
        val lesson = "Non ripetere: ${mistake}"
        // Tips are chosen by case-insensitive substring match. "troppo" is tested first, so a
        // mistake containing both words gets the moderation tip.
        val tip = when {
            mistake.lowercase().contains("troppo") -> "La moderazione e' la chiave"
            mistake.lowercase().contains("fretta") -> "La pazienza evita errori"
            else -> "Riflettere prima di agire"
        }
        
        // Positional constructor: the order mistake, consequence, lesson, tip must match
        // MistakeLesson's parameters.
        mistakes.add(MistakeLesson(mistake, consequence, lesson, tip))
        
        // Mantieni solo gli ultimi errori rilevanti
        if (mistakes.size > 30) {
            // Drops the oldest entry, so the list stays at 30 entries in insertion order.
            mistakes.removeAt(0)
        }
    }
    
    /**
     * Registra un'osservazione sul mondo
     */
    fun recordObservation(pokemonId: String, subject: String, insight: String, context: String) {
        // Creates the id's list on first use, like the other record methods.
        val observations = worldObservations.getOrPut(pokemonId) { mutableListOf() }
        
        // The timestamp defaults to the current time at insertion.
        observations.add(Observation(subject, insight, context))
        
        // Mantieni solo le osservazioni piu' recenti
        if (observations.size > 40) {
            // Drops the oldest entry, so the list keeps the latest 40 observations.
            observations.removeAt(0)
        }
    }
    
    /**
     * Genera un consiglio basato sull'esperienza passata
     */
    fun generateExperienceBasedAdvice(pokemonId: String, nature: String, situation: String, targetName: String): String? {
        // Both an experience list and a wisdom list must exist for the id. Either missing returns
        // null before any roll.
        val wisdom = learnedWisdom[pokemonId] ?: return null
        val experiences = significantExperiences[pokemonId] ?: return null
        
        // The lists are only created by the record methods, which add an entry right away, so in
        // practice the checks above decide this case.
        if (wisdom.isEmpty() && experiences.isEmpty()) return null
        // Only about 20% of eligible calls go on to pick advice.
        if (Random.nextFloat() > 0.20f) return null // 20% probabilita'
        
        // Cerca saggezza rilevante
        val relevantWisdom = wisdom.filter { it.confidence > 0.5f }.maxByOrNull { 
            // Only entries above 0.5 compete. A positive lesson starts at 0.6 and qualifies at
            // once, while a negative one starting at 0.4 needs repeated validation to pass. On
            // equal scores, maxByOrNull keeps the first entry in list order.
            it.confidence * it.timesValidated 
        }
        
        // Created even when no wisdom qualifies, so a later call finds an existing set.
        val given = givenAdvice.getOrPut(pokemonId) { mutableSetOf() }
        
        // Only the single best entry is tried. If it was already given, the method returns null
        // rather than falling back to the next best, so the same top entry blocks advice until
        // another overtakes it.
        return if (relevantWisdom != null && !given.contains(relevantWisdom.wisdom)) {
            // Segna come dato
            given.add(relevantWisdom.wisdom)
            
            // The intro is the only part that depends on nature; the situation argument does not
            // affect the result.
            val intro = when (nature.lowercase()) {
                "calm" -> "L'esperienza mi ha insegnato:"
                "brave" -> "Ho imparato una cosa importante:"
                "gentle" -> "${targetName}, lascia che ti dica..."
                "jolly" -> "Ehi! Ho un consiglio!"
                "sassy" -> "Fidati di me, so quello che dico:"
                "naive" -> "Sai cosa ho capito?"
                else -> "Voglio condividere qualcosa:"
            }
            "$intro ${relevantWisdom.wisdom}"
        } else null
    }
    
    /**
     * Genera una saggezza spontanea basata sull'esperienza
     */
    fun generateSpontaneousWisdom(pokemonId: String, nature: String, level: Int): String? {
        // The chance grows linearly with level. For example, level 0 gives 0.03, level 50 gives
        // 0.03 + 0.2 = 0.23, and level 100 gives 0.43; from level 243 upward the chance reaches 1,
        // so the roll always passes.
        val wisdomChance = 0.03f + (level / 250f) // Aumenta con il livello
        // Rolled before reading stored wisdom, so a failed roll skips even the generic fallback.
        if (Random.nextFloat() > wisdomChance) return null
        
        // The test is strictly greater than 0.6, so a fresh positive entry (exactly 0.6f) does not
        // qualify until one repeat raises it to about 0.7. An unknown id or no qualifying entry
        // leads to the generic fallback.
        val wisdom = learnedWisdom[pokemonId]?.filter { it.confidence > 0.6f }?.randomOrNull()
        
        // A qualifying stored entry is preferred over the level-based line.
        return if (wisdom != null) {
            // Natures other than calm, brave and gentle get the lesson followed by a hedging
            // phrase.
            when (nature.lowercase()) {
                "calm" -> "*riflette* ${wisdom.wisdom}"
                "brave" -> "Una cosa che ho imparato: ${wisdom.wisdom}"
                "gentle" -> "Sai cosa penso? ${wisdom.wisdom}"
                else -> "${wisdom.wisdom}... O almeno credo."
            }
        } else {
            // Saggezza generica basata sul livello
            generateGenericLevelWisdom(level, nature)
        }
    }
    
    /**
     * Chooses a line purely by level band, using only nature for the framing.
     */
    private fun generateGenericLevelWisdom(level: Int, nature: String): String? {
        // Below level 25 there is no generic wisdom, so generateSpontaneousWisdom returns null for
        // low levels without learned entries.
        if (level < 25) return null
        
        // Bands are tested from the top down, so each level falls into exactly one: 80 and above,
        // 50 to 79, or 25 to 49.
        val wisdoms = when {
            // Highest band, level 80 and above.
            level >= 80 -> listOf(
                "Il vero potere non sta nel vincere, ma nel sapere quando non combattere.",
                "Dopo tutto questo tempo, ho capito che cio' che conta e' il viaggio."
            )
            // Middle band, 50 to 79.
            level >= 50 -> listOf(
                "Con l'esperienza ho capito che ogni sfida e' un'opportunita'.",
                "Non e' la forza che definisce un guerriero, ma il suo cuore."
            )
            else -> listOf(
                "Sto iniziando a capire tante cose...",
                "Ogni battaglia mi insegna qualcosa di nuovo."
            )
        }
        
        // The band lists are never empty, so this always yields a line once the level check
        // passes.
        return wisdoms.randomOrNull()?.let {
            // "brave" returns the line without any prefix.
            when (nature.lowercase()) {
                "calm" -> "*riflette* $it"
                "brave" -> "$it"
                else -> "Sai... $it"
            }
        }
    }
    
    /**
     * Ottiene il livello di saggezza acquisito
     */
    fun getWisdomLevel(pokemonId: String): Int {
        // Missing ids count as zero in each of the three counts.
        val wisdomCount = learnedWisdom[pokemonId]?.size ?: 0
        // Experiences weigh 2 points each.
        val experienceCount = significantExperiences[pokemonId]?.size ?: 0
        // Observations weigh 1 point each. Mistakes and given advice are not counted.
        val observationCount = worldObservations[pokemonId]?.size ?: 0
        
        // Weighted sum. For example, 10 wisdom entries, 20 experiences and 5 observations give 30
        // + 40 + 5 = 75.
        val rawLevel = (wisdomCount * 3) + (experienceCount * 2) + observationCount
        
        // With full lists the raw value could reach 50×3 + 100×2 + 40 = 390, so it is clamped to
        // 100; the result is never negative, because all three counts are zero or more.
        return rawLevel.coerceAtMost(100)
    }
    
    /**
     * Statistiche saggezza
     */
    fun getWisdomStats(pokemonId: String): String = buildString {
        // Builds a multi-line text report; an unknown id produces zeros rather than an error.
        appendLine("[Wisdom System - $pokemonId]")
        // Uses the same clamped score as getWisdomLevel.
        appendLine("Livello saggezza: ${getWisdomLevel(pokemonId)}/100")
        // Raw count of stored wisdom entries.
        appendLine("Saggezze: ${learnedWisdom[pokemonId]?.size ?: 0}")
        // Raw count of stored experiences.
        appendLine("Esperienze: ${significantExperiences[pokemonId]?.size ?: 0}")
        // Observations are listed, but mistakes and given advice are not.
        appendLine("Osservazioni: ${worldObservations[pokemonId]?.size ?: 0}")
    }
    
    /**
     * Clears all five maps for one id, so that id starts over with no memory. This also lets
     * previously given advice be offered again.
     */
    fun resetExperiences(pokemonId: String) {
        // Experiences.
        significantExperiences.remove(pokemonId)
        // Learned wisdom.
        learnedWisdom.remove(pokemonId)
        // Given-advice set.
        givenAdvice.remove(pokemonId)
        // Observations.
        worldObservations.remove(pokemonId)
        // Mistakes.
        mistakesAndLessons.remove(pokemonId)
    }
}
