/*
 * Keeps per-pokemon proactive state and turns it into occasional spontaneous lines: observations,
 * curious questions, help offers, danger warnings, silence breakers, and reactions to the player
 * or to discoveries. Each pokemon id gets a ProactiveState, created lazily in a ConcurrentHashMap
 * by getState and removed by reset. recordObservation fills a buffer capped at 20 entries.
 * generateProactiveComment later picks from that buffer, marks the chosen entry as commented and
 * starts a 30-second cooldown. Most generators pass a Random gate first, so null is the normal
 * result. cleanupOldObservations prunes the buffer and the warning list, and
 * getProactiveContextForPrompt summarizes the buffer as text.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * ProactiveAI — Sistema di intelligenza proattiva per PokeCraze.
 *
 * Permette ai pokemon di:
 * - Commentare spontaneamente ciò che vedono
 * - Fare domande al giocatore
 * - Offrire aiuto in base all'attività del giocatore
 * - Reagire a cambiamenti ambientali
 * - Avviare conversazioni nei momenti di pausa
 */
object ProactiveAI {

    // ═══════════════════════════════════════════════════════════════
    // STATO PROATTIVO
    // ═══════════════════════════════════════════════════════════════

    data class ProactiveState(
        val pokemonId: String,
        var lastProactiveAction: Long = 0,           // Timestamp ultima azione proattiva
        var silenceCounter: Int = 0,                 // Numero di silenzi prolungati rilevati
        var observationBuffer: MutableList<Observation> = mutableListOf(),
        var pendingComments: MutableList<String> = mutableListOf(),
        var curiosityTargets: MutableList<CuriosityTarget> = mutableListOf(),
        var helpOffers: MutableList<HelpOffer> = mutableListOf(),
        var warnings: MutableList<Warning> = mutableListOf(),
        var proactivityLevel: Float = 0.5f           // 0.0 (passivo) - 1.0 (hyperattivo)
    )

    /**
     * One buffered observation; the timestamp is fixed when the object is built, and commented is
     * set only by generateProactiveComment when it picks this entry.
     */
    data class Observation(
        val timestamp: Long = System.currentTimeMillis(),
        val type: ObservationType,
        val subject: String,                         // Cosa ha osservato
        val details: String,                         // Dettagli
        var commented: Boolean = false               // Se ha già commentato
    )

    /**
     * generateProactiveComment gives DANGER_DETECTED, OPPORTUNITY and NEARBY_ENTITY fixed top
     * priority; every other type is ranked only by its timestamp.
     */
    enum class ObservationType {
        ENVIRONMENT_CHANGE,      // Cambiamento ambientale (pioggia, notte, biome)
        PLAYER_BEHAVIOR,         // Comportamento del giocatore
        NEARBY_ENTITY,           // Entità vicina (mob, altro pokemon)
        INTERESTING_BLOCK,       // Blocco interessante (ore, chest)
        DANGER_DETECTED,         // Pericolo rilevato
        OPPORTUNITY,             // Opportunità (cibo, rifugio, oggetti rari)
        SOCIAL_SITUATION         // Situazione sociale
    }

    data class CuriosityTarget(
        val target: String,
        val question: String,
        val urgency: Float = 0.5f
    )

    data class HelpOffer(
        val activity: String,        // "building", "fighting", "exploring", etc.
        val howCanHelp: String,      // Descrizione aiuto
        val offered: Boolean = false
    )

    /**
     * generateWarning always stores warnings with warned = true, and cleanup removes exactly
     * those.
     */
    data class Warning(
        val danger: String,
        val severity: WarningSeverity,
        val warned: Boolean = false
    )

    /**
     * Declaration order is the ranking used by the >= comparison in generateWarning (LOW < MEDIUM
     * < HIGH < CRITICAL), so reordering the constants changes which repeat warnings are
     * suppressed.
     */
    enum class WarningSeverity { LOW, MEDIUM, HIGH, CRITICAL }

    // State storage
    private val proactiveStates = ConcurrentHashMap<String, ProactiveState>()

    /**
     * Every public method that goes through here registers the id. The default state has
     * proactivity 0.5 and empty lists until setProactivityFromNature or other calls change it.
     */
    fun getState(pokemonId: String): ProactiveState {
        // On a ConcurrentMap, Kotlin's getOrPut stores at most one state per id, even if the
        // factory lambda runs more than once under contention.
        return proactiveStates.getOrPut(pokemonId) { ProactiveState(pokemonId) }
    }

    // ═══════════════════════════════════════════════════════════════
    // CONFIGURAZIONE PROATTIVITÀ PER NATURA
    // ═══════════════════════════════════════════════════════════════

    /**
     * Imposta il livello di proattività in base alla natura.
     */
    fun setProactivityFromNature(pokemonId: String, nature: String) {
        // Creates the state if it does not exist yet, so calling this before any other method is
        // what gives a new pokemon its nature-based level.
        val state = getState(pokemonId)
        // Matching ignores case, so "Hasty" gives 0.8; unknown natures and calm/gentle both land
        // on 0.5.
        state.proactivityLevel = when (nature.lowercase()) {
            "jolly", "naive", "hasty" -> 0.8f      // Molto proattivi
            "naughty", "brave", "bold" -> 0.7f   // Proattivi
            "calm", "gentle" -> 0.5f    // Nella media
            "lonely" -> 0.4f   // Moderatamente proattivi
            "quiet", "timid", "bashful" -> 0.3f     // Riservati
            else -> 0.5f
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // OSSERVAZIONE PROATTIVA
    // ═══════════════════════════════════════════════════════════════

    /**
     * Registra un'osservazione ambientale.
     */
    fun recordObservation(pokemonId: String, type: ObservationType, subject: String, details: String = "") {
        // Also creates the state on first use, so any observation starts the pokemon at the
        // default proactivity.
        val state = getState(pokemonId)
        // The observation is stamped with the current time here; details defaults to an empty
        // string and is never read by the comment generator.
        state.observationBuffer.add(Observation(
            type = type,
            subject = subject,
            details = details
        ))
        // Mantieni solo le ultime 20 osservazioni
        while (state.observationBuffer.size > 20) {
            // Index 0 holds the oldest entry, so the 21st insert evicts the first one recorded.
            state.observationBuffer.removeAt(0)
        }
    }

    /**
     * Genera commento proattivo basato sulle osservazioni.
     */
    fun generateProactiveComment(pokemonId: String, nature: String, trainerName: String): String? {
        val state = getState(pokemonId)
        // Milliseconds, compared against lastProactiveAction, which starts at 0, so the very first
        // call always passes the cooldown.
        val now = System.currentTimeMillis()
        
        // Cooldown: non commentare se ha già commentato recentemente
        if (now - state.lastProactiveAction < 30000) return null
        
        // Probabilità di commentare basata sulla proattività
        if (Random.nextFloat() > state.proactivityLevel * 0.3f) return null
        
        // Seleziona osservazione non ancora commentata
        val uncommented = state.observationBuffer.filter { !it.commented }
        // This fallback does not update lastProactiveAction, and generateCuriousQuestion applies
        // its own 15% gate. At proactivity 0.5 a question therefore comes out in about 0.15 × 0.15
        // ≈ 2.25% of calls.
        if (uncommented.isEmpty()) {
            // Nessuna nuova osservazione, prova domanda curiosa
            return generateCuriousQuestion(nature, trainerName)
        }
        
        // Danger, opportunity and nearby-entity observations get fixed keys at the top of the Long
        // range, while every other type is keyed by its timestamp in seconds. So those three types
        // always outrank the others, danger wins over opportunity over nearby entity, and ties go
        // to the first one in the buffer.
        val observation = uncommented.maxByOrNull { obs ->
            // Priorità fissa per i tipi importanti, altrimenti timestamp in secondi
            when (obs.type) {
                ObservationType.DANGER_DETECTED -> Long.MAX_VALUE
                ObservationType.OPPORTUNITY -> Long.MAX_VALUE - 1
                ObservationType.NEARBY_ENTITY -> Long.MAX_VALUE - 2
                else -> obs.timestamp / 1000
            }
        }
        
        // Never null here because uncommented is non-empty; the check only satisfies the nullable
        // result of maxByOrNull.
        if (observation != null) {
            // The observation is consumed and the cooldown starts even when no template matches
            // its subject below, in which case the method returns null.
            observation.commented = true
            state.lastProactiveAction = now
            
            // Genera commento basato sul tipo
            val comments = observationComments[observation.type]?.get(observation.subject)
            // Only the {trainer} placeholder is substituted; templates without it come back
            // unchanged.
            return comments?.random()?.replace("{trainer}", trainerName)
        }
        
        return null
    }

    // ═══════════════════════════════════════════════════════════════
    // DOMANDE CURIOSE
    // ═══════════════════════════════════════════════════════════════

    /**
     * Genera una domanda curiosa contestuale.
     */
    fun generateCuriousQuestion(nature: String, trainerName: String): String? {
        // Probabilità bassa di fare domande spontanee
        if (Random.nextFloat() > 0.15f) return null
        
        // Natures without their own list, such as "hasty" or "quiet", use the calm questions; the
        // final return null is reached only if "calm" is missing too.
        val questions = curiousQuestions[nature.lowercase()] ?: curiousQuestions["calm"] ?: return null
        val question = questions.random()
        
        // Any {trainer} placeholder in the chosen question is replaced with trainerName.
        return question.replace("{trainer}", trainerName)
    }

    // ═══════════════════════════════════════════════════════════════
    // OFFERTE DI AIUTO
    // ═══════════════════════════════════════════════════════════════

    /**
     * Genera offerte di aiuto basate sull'attività del giocatore.
     */
    fun generateHelpOffer(pokemonId: String, playerActivity: String, nature: String): String? {
        // Reads the proactivity level only; nothing is added to the state's helpOffers list.
        val state = getState(pokemonId)
        
        // Aiuto solo se proattività >= 0.4
        if (state.proactivityLevel < 0.4f) return null
        
        // Probabilità di offrire aiuto
        if (Random.nextFloat() > 0.2f) return null
        
        // Activity lookup ignores case, so "Building" matches "building". Unknown activities
        // return null even after the random gate has passed.
        val templates = helpOffersTemplates[playerActivity.lowercase()] ?: return null
        return templates.random()
    }

    // ═══════════════════════════════════════════════════════════════
    // AVVISI E WARNING
    // ═══════════════════════════════════════════════════════════════

    /**
     * Controlla e genera warning proattivi.
     */
    fun generateWarning(pokemonId: String, danger: String, severity: WarningSeverity): String? {
        // Reading the state here also creates it for an unknown id.
        val state = getState(pokemonId)
        
        // Non ripetere warning già dati
        val newWarning = Warning(danger, severity, warned = true)
        // A warned record blocks a new one with the same danger text unless the new severity is
        // higher. Cleanup drops warned records, after which the danger can be warned about again.
        if (state.warnings.any { it.danger == danger && it.warned && it.severity >= severity }) return null
        
        // Records accumulate until cleanupOldObservations. For example, MEDIUM "lava" is stored, a
        // second MEDIUM "lava" returns null, and HIGH "lava" passes and adds a second record.
        state.warnings.add(newWarning)
        
        // The danger text is inserted verbatim, so its casing and wording come straight from the
        // caller.
        return when (severity) {
            WarningSeverity.CRITICAL -> "PERICOLO!!! $danger! SCAPPA SUBITO!"
            WarningSeverity.HIGH -> "ATTENZIONE! $danger! Stai molto attento!"
            WarningSeverity.MEDIUM -> "Ehi, $danger nelle vicinanze. Occhi aperti!"
            WarningSeverity.LOW -> "Mmm, noto $danger. Niente di grave, ma..."
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // CONVERSAZIONI SPONTANEE
    // ═══════════════════════════════════════════════════════════════

    /**
     * Controlla se è ora di avviare una conversazione spontanea.
     */
    fun generateSilenceBreaker(pokemonId: String, nature: String, secondsSinceLastInteraction: Int): String? {
        // Creates the state if missing; the silence threshold below is checked before anything in
        // the state changes.
        val state = getState(pokemonId)
        
        // Soglia minima di silenzio
        if (secondsSinceLastInteraction < 120) return null // 2 minuti
        
        // Counted on every call past the 120-second threshold, including calls that the random
        // gate below then turns into null.
        state.silenceCounter++
        
        if (Random.nextFloat() > 0.1f * state.proactivityLevel) return null
        
        // Here the chance per qualifying call is 0.1 × proactivity, e.g. 8% at 0.8. Natures other
        // than the five listed get the generic lines.
        val silenceBreakers = when (nature.lowercase()) {
            "jolly" -> listOf(
                "Ehi! È troppo silenzioso! Parliamo!",
                "NOIA! Facciamo qualcosa!",
                "Mi manchi quando non parliamo..."
            )
            "calm" -> listOf(
                "Il silenzio è piacevole... ma anche parlare lo è.",
                "A cosa stai pensando?",
                "Mi piace questo momento di pace."
            )
            "brave" -> listOf(
                "È tranquillo... troppo tranquillo!",
                "Quando arriva l'azione?",
                "Questa calma prima della tempesta..."
            )
            "lonely" -> listOf(
                "...Mi sento un po' solo...",
                "Parliamo? ...Per favore?",
                "Non... non ignorarmi..."
            )
            "timid" -> listOf(
                "U-um... tutto bene?",
                "È... è così silenzioso...",
                "S-stai... ignorandomi?"
            )
            else -> listOf(
                "Tutto bene?",
                "È passato un po'...",
                "Che silenzio..."
            )
        }
        
        // Picks uniformly among the three lines for the nature.
        return silenceBreakers.random()
    }

    // ═══════════════════════════════════════════════════════════════
    // REAZIONI AMBIENTALI
    // ═══════════════════════════════════════════════════════════════

    /**
     * Reagisce ai cambiamenti del comportamento del giocatore.
     */
    fun reactToPlayerBehavior(pokemonId: String, behavior: String, nature: String, trainerName: String): String? {
        // Recorded before the 25% gate, so every behavior string, known or not, enters the buffer
        // and can later be picked by generateProactiveComment under PLAYER_BEHAVIOR.
        recordObservation(pokemonId, ObservationType.PLAYER_BEHAVIOR, behavior)
        
        // Probabilità di reagire
        if (Random.nextFloat() > 0.25f) return null
        
        // Lowercased match; any other behavior makes the whole method return null through the else
        // branch.
        val reactions = when (behavior.lowercase()) {
            "sleeping" -> listOf(
                "*veglia sul trainer*",
                "Riposa bene... ti proteggo io.",
                "Sogni d'oro, $trainerName."
            )
            "eating" -> listOf(
                "Ooh, cibo! Ne hai per me?",
                "Buon appetito!",
                "*guarda con occhi affamati*"
            )
            "jumping" -> listOf(
                "Salti! Posso saltare anch'io!",
                "Wheee! Divertente!",
                "Attento a dove atterri!"
            )
            "sneaking" -> listOf(
                "*sussurra* Perché ci nascondiamo?",
                "Shh... silenzio...",
                "C'è qualcosa da evitare?"
            )
            "running" -> listOf(
                "Aspettami!",
                "Dove corriamo?",
                "Veloce! Mi piace!"
            )
            else -> return null
        }
        
        return reactions.random().replace("{trainer}", trainerName)
    }

    /**
     * Genera commenti su scoperte interessanti.
     */
    fun generateDiscoveryComment(pokemonId: String, discoveryType: String, nature: String): String? {
        // Probabilità di commentare
        if (Random.nextFloat() > 0.4f) return null
        
        // Recorded only after the 40% gate has passed, so the other 60% of discoveries leave no
        // observation. The raw discoveryType becomes the subject, and it only gets a comment later
        // if it equals an INTERESTING_BLOCK key such as "ore".
        recordObservation(pokemonId, ObservationType.INTERESTING_BLOCK, discoveryType)
        
        // Case-insensitive; unlisted discovery types return null even though they were already
        // recorded.
        return when (discoveryType.lowercase()) {
            "diamond" -> "DIAMANTI! Che fortuna!"
            "village" -> "Civilizzazione! Finalmente!"
            "dungeon" -> "Un dungeon! Avventura!"
            "stronghold" -> "Questa struttura... è antica e potente."
            "mineshaft" -> "Una miniera abbandonata... spooky!"
            "temple" -> "Un tempio! Chissà che tesori!"
            "ancient_debris" -> "Materiale antico! Raro!"
            else -> null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // CLEANUP
    // ═══════════════════════════════════════════════════════════════

    fun cleanupOldObservations(pokemonId: String) {
        // Uses a plain map read rather than getState, so cleaning an unknown id does not create a
        // state.
        val state = proactiveStates[pokemonId] ?: return
        // 300000 ms is five minutes back from now.
        val fiveMinutesAgo = System.currentTimeMillis() - 300000 // 5 minuti
        
        // Age alone decides; uncommented observations older than five minutes are dropped as well.
        state.observationBuffer.removeAll { it.timestamp < fiveMinutesAgo }
        // Only warnings flagged warned are dropped, so their danger text can be warned about
        // again.
        state.warnings.removeAll { it.warned }
    }

    /**
     * Produces a text block for a prompt, or an empty string when the pokemon has no state or no
     * buffered observations; unknown ids are not created here.
     */
    fun getProactiveContextForPrompt(pokemonId: String): String {
        val state = proactiveStates[pokemonId] ?: return ""
        // At most five entries, in insertion order, oldest first.
        val recentObs = state.observationBuffer.takeLast(5)
        
        if (recentObs.isEmpty()) return ""
        
        return buildString {
            // Each line shows the enum name and the subject, e.g. "- DANGER_DETECTED: lava";
            // details are left out.
            appendLine("OSSERVAZIONI RECENTI:")
            recentObs.forEach { obs ->
                appendLine("- ${obs.type}: ${obs.subject}")
            }
        }
    }

    // Remove pokemon
    fun reset(pokemonId: String) {
        // A later call on the same id recreates a default state at 0.5, so the nature-based level
        // must be set again.
        proactiveStates.remove(pokemonId)
    }

    // ═══════════════════════════════════════════════════════════════
    // DATI
    // ═══════════════════════════════════════════════════════════════

    private val observationComments = mapOf(
        ObservationType.ENVIRONMENT_CHANGE to mapOf(
            "weather_rain" to listOf("Oh, sta iniziando a piovere!", "Guarda, pioggia! Troviamo un riparo?", "Le gocce... mi piace il suono."),
            "weather_clear" to listOf("Che bella giornata!", "Il sole è uscito! Perfetto per esplorare!", "Finalmente bel tempo!"),
            "time_night" to listOf("Si sta facendo buio...", "Le stelle stanno uscendo. Belle, vero?", "Notte... dovremmo stare attenti."),
            "time_morning" to listOf("Buongiorno! Nuova giornata!", "Il sole sorge... mi sento rinato!", "Mattina! Cosa faremo oggi?"),
            "biome_change" to listOf("Ehi, l'ambiente è cambiato!", "Questo posto è diverso... interessante!", "Guarda intorno, {trainer}! Nuovo territorio!")
        ),
        ObservationType.PLAYER_BEHAVIOR to mapOf(
            "building" to listOf("Stai costruendo? Che sarà?", "Ooh, costruzioni! Posso guardare?", "Serve aiuto con quello?"),
            "mining" to listOf("Minerali! Cosa cerchi?", "Scaviamo scaviamo! Troveremo tesori!", "Attento ai crolli mentre scavi!"),
            "fighting" to listOf("Posso aiutare nella battaglia!", "Nemici! Lasciami combattere!", "Attento! Ti copro le spalle!"),
            "exploring" to listOf("Avventura! Mi piace esplorare!", "Chissà cosa troveremo!", "Nuovi posti! Emozionante!"),
            "idle" to listOf("Tutto bene? Sembri... fermo.", "Annoiato? Facciamo qualcosa!", "Ehi, a cosa stai pensando?")
        ),
        ObservationType.NEARBY_ENTITY to mapOf(
            "hostile_mob" to listOf("ATTENZIONE! Nemico avvistato!", "Vedo qualcosa di pericoloso...", "{trainer}! Pericolo nelle vicinanze!"),
            "passive_mob" to listOf("Oh guarda, degli animali!", "Che carini quei mob!", "Possiamo avvicinarci?"),
            "other_pokemon" to listOf("Ehi, un altro Pokemon!", "Guarda, un compagno!", "Non siamo soli qui!"),
            "villager" to listOf("Villagers! Possiamo commerciare?", "Umani... interessanti.", "Un villaggio! Che bello!")
        ),
        ObservationType.INTERESTING_BLOCK to mapOf(
            "ore" to listOf("Ooh! Vedo minerali!", "{trainer}! C'è del minerale lì!", "Brilluccica! Potrebbe essere prezioso!"),
            "chest" to listOf("Una cassa! Cosa ci sarà dentro?", "Tesoro forse? Apriamola!", "Ho trovato qualcosa!"),
            "spawner" to listOf("Quello... genera mostri! Attenzione!", "Pericolo! Uno spawner!", "Possiamo distruggerlo o è utile?"),
            "portal" to listOf("Un portale! Dove porta?", "Sento energia strana da quello...", "Dovremmo... entrare?")
        ),
        ObservationType.DANGER_DETECTED to mapOf(
            "fall" to listOf("Attento al burrone!", "Caduta pericolosa davanti!", "Non andare oltre! È alto!"),
            "lava" to listOf("LAVA! Stai attento!", "Troppo caldo qui! Pericolo!", "Non cadere nella lava!"),
            "drowning" to listOf("Acqua profonda! Sai nuotare?", "Attento a non annegare!", "L'acqua è troppo fonda lì!"),
            "creeper" to listOf("CREEPER! VIA VIA VIA!", "Sento un sibilo... SCAPPA!", "QUELLO ESPLODE! MUOVITI!")
        ),
        ObservationType.OPPORTUNITY to mapOf(
            "food" to listOf("Cibo! Hai fame?", "Potremmo raccogliere quello per dopo!", "Provviste! Sempre utili!"),
            "shelter" to listOf("Quello potrebbe essere un buon rifugio!", "Possiamo riposare lì!", "Un posto sicuro, finalmente!"),
            "rare_item" to listOf("Quello è raro! Prendilo!", "Non vedo spesso cose così!", "Fortuna! Oggetto speciale!")
        )
    )

    /**
     * Keys are lowercase natures; generateCuriousQuestion lowercases its input and falls back to
     * the "calm" list for natures missing here.
     */
    private val curiousQuestions = mapOf(
        "calm" to listOf(
            "Mi chiedo... cosa ti ha portato qui?",
            "Questo posto ha una storia, vero?",
            "Hai mai pensato al perché facciamo quello che facciamo?",
            "La pace di questo momento... la senti anche tu?",
            "Cosa sogni di fare, {trainer}?"
        ),
        "jolly" to listOf(
            "Ehi ehi, a cosa stai pensando?",
            "Dove andiamo dopo? Dove dove?",
            "Cosa c'è di divertente da fare qui?",
            "Perché gli umani fanno così tante cose?",
            "Possiamo giocare? Per favoreee?"
        ),
        "brave" to listOf(
            "Qual è la nostra prossima sfida?",
            "Chi dobbiamo affrontare oggi?",
            "Sei pronto per qualsiasi cosa?",
            "Dove sono i nemici più forti?",
            "Quando diventeremo i più forti?"
        ),
        "timid" to listOf(
            "U-um... posso chiederti una cosa?",
            "S-scusa se disturbo... ma... cosa facciamo?",
            "È... è sicuro qui?",
            "T-ti fidi di me, vero?",
            "P-posso stare vicino a te?"
        ),
        "naive" to listOf(
            "Cos'è quello? E quello? E QUELLO?!",
            "Perché il cielo è blu? ...O è verde? Aspetta...",
            "Posso mangiare quello? Sembra... mangiabile.",
            "Gli altri Pokemon pensano come me?",
            "Da dove vengono i sogni?"
        )
    )

    /**
     * Keys are matched against the lowercased playerActivity in generateHelpOffer; these lines
     * carry no {trainer} placeholder and are returned unchanged.
     */
    private val helpOffersTemplates = mapOf(
        "building" to listOf(
            "Posso portarti materiali!",
            "Ti guardo le spalle mentre costruisci!",
            "Serve che tenga qualcosa?"
        ),
        "fighting" to listOf(
            "Lasciami combattere per te!",
            "Ti copro, vai pure!",
            "Insieme siamo più forti!"
        ),
        "exploring" to listOf(
            "Posso esplorare avanti!",
            "Fiuto qualcosa... seguimi!",
            "Conosco questa zona... forse."
        ),
        "healing" to listOf(
            "Riposa, ti proteggo io.",
            "Non sforzarti, ci penso io!",
            "Stai fermo, guarisci prima."
        ),
        "gathering" to listOf(
            "Posso aiutare a raccogliere!",
            "So dove trovare quello!",
            "Lascia fare a me!"
        )
    )
}
