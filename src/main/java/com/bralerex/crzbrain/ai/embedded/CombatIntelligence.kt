/*
 * Produces occasional in-battle lines of dialogue for a creature, picked from fixed phrase tables
 * keyed by move category, ability, move combo, type matchup, battle progress and a nature word.
 * Each public getter first rolls a random number against its own probability and returns null when
 * the roll fails, so callers must treat null as "say nothing", not as an error. Per-creature
 * battle progress lives in a map of BattleState records inside this singleton: updateBattleState
 * is meant to run once per turn, getStrategicComment reads the totals it builds up, and
 * resetBattleState discards them when a battle ends. Nature and ability names are lowercased
 * before lookup, but move categories and received statuses are matched exactly.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * As an object, a single instance holds all phrase tables and the shared battleStates map for the
 * whole process, so state recorded by one caller is visible to every other caller using the same
 * id.
 */
object CombatIntelligence {
    
    /**
     * Running totals for one creature over one battle. The fields are vars and movesUsed is a
     * mutable list so that updateBattleState can change in place the instance getBattleState hands
     * out; any caller holding that reference sees later updates.
     */
    data class BattleState(
        var turnsElapsed: Int = 0,
        var damageDealt: Int = 0,
        var damageTaken: Int = 0,
        var movesUsed: MutableList<String> = mutableListOf(),
        var statusInflicted: String? = null,
        var statusReceived: String? = null,
        var isLosing: Boolean = false,
        var isWinning: Boolean = false
    )
    
    /**
     * Keyed by the caller's pokemonId string. An entry appears on the first getBattleState,
     * updateBattleState or getStrategicComment call for that id and stays until resetBattleState
     * removes it.
     */
    private val battleStates = mutableMapOf<String, BattleState>()
    
    // Reazioni a tipi di mosse (categorie generali); i valori sono liste di frasi o frasi singole
    private val moveTypeReactions: Map<String, Map<String, Any>> = mapOf(
        "physical_strong" to mapOf(
            "brave" to listOf("QUESTA e' la mia mossa migliore! ASSAGGIA QUESTO!", "Tutta la mia forza in un colpo! HAAAA!", "Senti il POTERE!"),
            "timid" to listOf("S-spero che faccia male...", "C-ci provo... HYAA!", "N-non so se ce la faccio..."),
            "jolly" to listOf("BOOM! Ti e' piaciuta?! Hahaha!", "Prendi QUESTO! E' divertentissimo!", "Uno, due, e... WHAM!")
        ),
        "special" to mapOf(
            "calm" to listOf("Concentrazione... rilascio!", "L'energia fluisce attraverso di me...", "Mente calma, potere immenso."),
            "modest" to listOf("S-spero sia abbastanza...", "Provo la mia mossa speciale...", "Non sono forte fisicamente, ma questo..."),
            "bold" to listOf("AMMIRA il mio potere speciale!", "Questa mossa e' la mia FIRMA!", "Nessuno resiste a QUESTO!")
        ),
        "status" to mapOf(
            "careful" to listOf("Una mossa strategica... aspetta e vedrai.", "Non serve sempre la forza bruta.", "La tattica e' tutto."),
            "sassy" to listOf("Hehe, non sai cosa ti aspetta~", "Sorpresa! Non te l'aspettavi, eh?", "Troppo facile ingannarti."),
            "naive" to listOf("Ooh, che fara' questa mossa?", "Non so bene cosa fa, ma proviamo!", "Speriamo funzioni!")
        ),
        "healing" to mapOf(
            "calm" to listOf("Devo riprendermi... respirare...", "L'energia ritorna... lentamente...", "Pazienza e guarigione."),
            "timid" to listOf("D-devo curarmi prima che...", "Un momento di tregua... per favore...", "Mi sento un po' meglio..."),
            "brave" to listOf("Una pausa tattica! Torno piu' forte!", "Questo non e' ritirarsi, e' strategia!", "Recupero per colpire piu' forte!")
        ),
        "super_effective" to mapOf(
            "default" to listOf("SUPEREFFICACE! Hai sentito quello?!", "Il tipo giusto fa la differenza!", "Punto debole colpito!", "QUESTO e' come si fa!", "Perfetto! Proprio dove volevo!")
        ),
        "not_effective" to mapOf(
            "default" to listOf("Tch... non e' molto efficace...", "Devo cambiare strategia...", "Resiste bene... dannazione!", "Non e' il tipo giusto...", "Devo pensare a qualcos'altro...")
        ),
        "ohko" to mapOf(
            "default" to listOf("UN COLPO SOLO! DEVASTANTE!", "Non c'e' stata storia!", "Spazzato via in un istante!", "QUESTO e' il potere vero!", "Troppo facile!")
        ),
        "missed" to mapOf(
            "brave" to "Dannazione! Ho mancato!",
            "timid" to "N-no! Ho sbagliato!",
            "jolly" to "Ops! Hehe... la prossima va meglio!",
            "sassy" to "Hmph. Non succede spesso.",
            "calm" to "Un errore di calcolo... interessante.",
            "default" to "Mancato! Devo stare piu' attento!"
        ),
        "critical_hit" to mapOf(
            "brave" to "CRITICO! QUESTO e' il mio spirito guerriero!",
            "jolly" to "BOOM CRITICO! L'hai sentito quello?! HAHA!",
            "calm" to "Un colpo perfetto. Come previsto.",
            "sassy" to "Ovviamente era critico. Sono io, dopotutto.",
            "default" to "COLPO CRITICO! Che potenza!"
        ),
        "critical_received" to mapOf(
            "brave" to "ARGH! Un critico... ma non mi fermo!",
            "timid" to "AAAH! F-fa malissimo!",
            "calm" to "*respiro pesante* ...Un colpo fortunato.",
            "sassy" to "Tch! Colpo fortunato... non succede due volte!",
            "default" to "Ugh! Critico... fa male..."
        )
    )
    
    // Reazioni a abilita' speciali
    private val abilityReactions = mapOf(
        "intimidate" to mapOf(
            "owner" to listOf("Tremate davanti a me! GRAAAH!", "Il mio sguardo vi paralizza!", "Sentite la PAURA!"),
            "target" to listOf("Q-quello sguardo... mi spaventa...", "Mi sento... intimidito...", "*gulp* Che presenza...")
        ),
        "levitate" to mapOf(
            "owner" to listOf("Non mi toccate! Fluttuo sopra di voi!", "La terra non mi puo' ferire!", "Libero di volare!")
        ),
        "static" to mapOf(
            "owner" to listOf("Attento a toccarmi... BZZZT!", "Sono carico di elettricita'!", "Un tocco e... ZAP!")
        ),
        "flame_body" to mapOf(
            "owner" to listOf("Il mio corpo BRUCIA!", "Toccarmi significa scottarsi!", "Fiamme ovunque!")
        ),
        "sturdy" to mapOf(
            "owner" to listOf("Non cadro' con un solo colpo!", "La mia resistenza e' leggendaria!", "INDISTRUTTIBILE!")
        ),
        "speed_boost" to mapOf(
            "owner" to listOf("Sto accelerando... sempre piu' veloce!", "Non riesci a seguirmi, vero?", "La velocita' e' dalla mia parte!")
        ),
        "synchronize" to mapOf(
            "owner" to listOf("Cio' che fai a me, lo faccio a te!", "Siamo connessi... soffri con me!", "La sincronizzazione e' attiva!")
        ),
        "poison_point" to mapOf(
            "owner" to listOf("Attento alle mie spine velenose!", "Un tocco e il veleno scorre!", "Avvelenato! Hehe~")
        ),
        "cute_charm" to mapOf(
            "owner" to listOf("Non resisti al mio fascino~", "Sono troppo carino per essere colpito!", "Il mio charme ti confonde~")
        ),
        "drought" to mapOf(
            "owner" to listOf("Il sole splende per ME!", "Che il sole bruci tutto!", "Arriva il calore!")
        ),
        "drizzle" to mapOf(
            "owner" to listOf("Che venga la pioggia!", "L'acqua e' il mio potere!", "Diluvio in arrivo!")
        ),
        "sand_stream" to mapOf(
            "owner" to listOf("La tempesta di sabbia si alza!", "Nel caos della sabbia, io prospero!", "Non vedrete nulla!")
        ),
        "snow_warning" to mapOf(
            "owner" to listOf("La bufera arriva!", "Il freddo e' il mio alleato!", "Che nevichi!")
        )
    )
    
    /**
     * Returns a phrase for a move category in the voice of the given nature, or null. The category
     * tables come in two shapes: most map natures to lists of phrases, while "missed",
     * "critical_hit" and "critical_received" map natures to single strings. That is why the lookup
     * tries a list first and then falls back to a plain string.
     */
    fun getMoveReaction(moveCategory: String, nature: String, moveName: String? = null): String? {
        val chance = 0.35
        // Random.nextFloat() is in [0, 1), so the call goes on only when the roll is at most 0.35,
        // about 35% of calls.
        if (Random.nextFloat() > chance) return null
        
        // An unknown category yields null even if the roll passed, so callers must pass the exact
        // table key, e.g. "physical_strong", not "Physical Strong".
        val reactions = moveTypeReactions[moveCategory] ?: return null
        // List lookup order is the lowercased nature, then a "default" list, then whichever list
        // was declared first for the category. For example, ("special", "Hasty") finds neither
        // "hasty" nor "default" and so draws from the "calm" list, because mapOf keeps insertion
        // order. For single-string categories all three casts fail and natureReactions is null.
        val natureReactions = reactions[nature.lowercase()] as? List<*>
            ?: reactions["default"] as? List<*>
            ?: reactions.values.firstOrNull() as? List<*>
        
        // When no list was found, the string branch applies: ("missed", "Jolly") returns the
        // "jolly" line, while ("missed", "hasty") falls back to the "default" line. Every list in
        // the table is non-empty, so random() here does not throw.
        return natureReactions?.random() as String?
            ?: reactions[nature.lowercase()] as? String
            ?: reactions["default"] as? String
    }
    
    /**
     * Returns an owner-side or target-side phrase for an ability, or null. Only "intimidate" has a
     * "target" list, so with isOwner false every other ability yields null.
     */
    fun getAbilityReaction(abilityName: String, isOwner: Boolean, nature: String): String? {
        val chance = 0.4
        // Roughly 40% of calls pass this roll.
        if (Random.nextFloat() > chance) return null
        
        // Turns display names into table keys, e.g. "Flame Body" becomes "flame_body" and "Speed
        // Boost" becomes "speed_boost".
        val abilityKey = abilityName.lowercase().replace(" ", "_")
        // The second try drops the underscores, so "flame_body" is retried as "flamebody". An
        // ability found under neither key leaves abilityData null.
        val abilityData = abilityReactions[abilityKey] ?: abilityReactions[abilityKey.replace("_", "")]
        
        // A missing ability entry and a missing side both end as a null reactionList through the
        // safe calls, so the method returns null without throwing.
        val reactionList = if (isOwner) {
            abilityData?.get("owner")
        } else {
            abilityData?.get("target")
        }
        
        // Each ability list has three entries, and random() picks one with equal odds.
        return reactionList?.random()
    }
    
    /**
     * Returns the live stored record, creating and storing a fresh zeroed one when the id is new,
     * so merely reading state for an unseen id also registers it.
     */
    fun getBattleState(pokemonId: String): BattleState {
        return battleStates.getOrPut(pokemonId) { BattleState() }
    }
    
    /**
     * Records one turn for the id. Damage values are added exactly as given, with no clamping of
     * negative numbers.
     */
    fun updateBattleState(
        pokemonId: String,
        damageDealt: Int = 0,
        damageTaken: Int = 0,
        moveUsed: String? = null,
        statusInflicted: String? = null,
        statusReceived: String? = null
    ) {
        val state = getBattleState(pokemonId)
        // Every call counts as a turn, even when all optional arguments keep their defaults.
        state.turnsElapsed += 1
        state.damageDealt += damageDealt
        state.damageTaken += damageTaken
        // Moves build up in call order, with duplicates kept.
        moveUsed?.let { state.movesUsed.add(it) }
        // Statuses keep only the latest non-null value. Passing null leaves the previous status in
        // place, and only resetBattleState clears it.
        statusInflicted?.let { state.statusInflicted = it }
        statusReceived?.let { state.statusReceived = it }
        
        // Determina se stiamo vincendo o perdendo
        state.isWinning = state.damageDealt > state.damageTaken * 1.5
        // Because of the 1.5 ratio, isWinning (set just above) and this flag leave a middle band
        // where neither is set. Dealt 40 and taken 20 sets isWinning (40 > 30) but not isLosing
        // (20 > 60 fails); dealt 25 and taken 20 sets neither. With both totals at 0 both
        // comparisons are false, while dealt 10 and taken 0 already counts as winning.
        state.isLosing = state.damageTaken > state.damageDealt * 1.5
    }
    
    /**
     * Picks one comment by fixed priority: a battle longer than ten turns, then winning, then
     * losing, then a status inflicted, then a status received. The first matching condition
     * decides, so after turn ten the length remark replaces any winning or losing remark.
     */
    fun getStrategicComment(pokemonId: String, nature: String): String? {
        val chance = 0.2
        // About 20% of calls pass.
        if (Random.nextFloat() > chance) return null
        
        // This goes through getBattleState, so asking about an id with no history stores an empty
        // record. That record matches no branch, and the method returns null.
        val state = getBattleState(pokemonId)
        
        return when {
            // turnsElapsed counts calls to updateBattleState, so this branch needs at least 11 of
            // them.
            state.turnsElapsed > 10 -> {
                when (nature.lowercase()) {
                    "calm" -> "Una battaglia di resistenza... interessante."
                    "brave" -> "Questa battaglia si fa lunga... ma non mollo!"
                    "jolly" -> "Wow, stiamo combattendo da un po'! Che divertimento!"
                    "timid" -> "Q-quanti turni ancora...? Sono stanco..."
                    else -> "Questa battaglia non finisce mai..."
                }
            }
            state.isWinning -> {
                when (nature.lowercase()) {
                    "calm" -> "Il vantaggio e' nostro. Manteniamo la calma."
                    "brave" -> "La vittoria e' vicina! Non rallentare!"
                    "jolly" -> "Stiamo vincendo! YEEE!"
                    "sassy" -> "Troppo facile. Come previsto."
                    else -> "Ce la stiamo facendo!"
                }
            }
            state.isLosing -> {
                when (nature.lowercase()) {
                    "adamant" -> "Mi RIFIUTO di perdere! AAAARGH!"
                    "calm" -> "Devo cambiare strategia... rapidamente."
                    "brave" -> "Non finisce cosi'! Devo reagire!"
                    "timid" -> "N-non va bene... non va bene per niente..."
                    else -> "Le cose non vanno bene..."
                }
            }
            // Only the "naughty" line names the status, inserting the stored string as it was
            // given.
            state.statusInflicted != null -> {
                when (nature.lowercase()) {
                    "calm" -> "Lo status fara' il suo lavoro."
                    "sassy" -> "Soffri pure. Te lo meriti."
                    "naughty" -> "Hehe~ Ti ho preso con ${state.statusInflicted}!"
                    else -> "Ora sei in difficolta'!"
                }
            }
            state.statusReceived != null -> {
                // Unlike nature, the received status is compared case-sensitively against
                // lowercase English keys, so "Burn" or any unlisted status falls to the else
                // branch and yields null.
                when (state.statusReceived) {
                    "burn" -> {
                        when (nature.lowercase()) {
                            "calm" -> "La bruciatura indebolisce... devo adattarmi."
                            "brave" -> "Le fiamme non mi fermano!"
                            else -> "Brucia... brucia tutto..."
                        }
                    }
                    "poison" -> {
                        when (nature.lowercase()) {
                            "brave" -> "Il veleno brucia... ma resisto!"
                            "timid" -> "I-il veleno... mi sento malissimo..."
                            else -> "Devo finire in fretta... il veleno..."
                        }
                    }
                    "paralysis" -> {
                        when (nature.lowercase()) {
                            "brave" -> "Paralizzato ma NON sconfitto!"
                            "hasty" -> "N-non posso muovermi veloce! Che incubo!"
                            else -> "Q-questa paralisi... e' terribile..."
                        }
                    }
                    "sleep" -> "Zzz... no... devo... svegliarmi..."
                    "confusion" -> {
                        when (nature.lowercase()) {
                            "calm" -> "Devo... concentrarmi... pensare chiaramente..."
                            "naive" -> "Tutto gira! Hehe... aspetta, non e' divertente!"
                            else -> "Dove... dove sono? Cosa succede?"
                        }
                    }
                    "freeze" -> "T-troppo... freddo... non posso... muovermi..."
                    else -> null
                }
            }
            else -> null
        }
    }
    
    fun resetBattleState(pokemonId: String) {
        // With the entry gone, the next lookup for this id starts again from a zeroed BattleState.
        battleStates.remove(pokemonId)
    }
    
    // Combo di mosse
    private val moveComboReactions = mapOf(
        "setup_then_attack" to listOf(
            "Prima mi potenzio... poi COLPISCO!",
            "Caricamento... e... FUOCO!",
            "Preparazione completata! Ora SENTI QUESTO!"
        ),
        "status_then_attack" to listOf(
            "Prima ti rallento... poi ti finisco!",
            "Non puoi scappare ORA!",
            "Debilitato e vulnerabile... perfetto!"
        ),
        "heal_then_counter" to listOf(
            "Mi curo e torno piu' forte!",
            "Pensavi di avermi? Sbagliato!",
            "Recupero e contrattacco!"
        )
    )
    
    // Istinto di battaglia basato su matchup di tipo
    fun generateBattleInstinct(
        ownTypes: List<String>,
        enemyTypes: List<String>?,
        nature: String,
        enemyName: String? = null
    ): String? {
        // About 15% of calls pass, and the roll happens before the enemy types are checked.
        val chance = 0.15
        if (Random.nextFloat() > chance) return null
        
        // Null or empty enemy types leave no matchup to judge, so nothing is said.
        if (enemyTypes.isNullOrEmpty()) return null
        
        // Both checks use ContextualIntelligence.checkTypeAdvantage; the second swaps the
        // arguments to ask the reverse question, whether the enemy's types hold the advantage over
        // ours.
        val hasAdvantage = ContextualIntelligence.checkTypeAdvantage(ownTypes, enemyTypes)
        val hasDisadvantage = ContextualIntelligence.checkTypeAdvantage(enemyTypes, ownTypes)
        
        // There are four outcomes: only ours, only theirs, both (a mixed matchup), or neither,
        // which returns null.
        return when {
            hasAdvantage && !hasDisadvantage -> {
                when (nature.lowercase()) {
                    "brave" -> "Ho il vantaggio di tipo! Questa e' mia!"
                    "calm" -> "Il matchup e' favorevole. Procediamo con cautela."
                    "jolly" -> "Il tipo e' dalla mia parte! Evviva!"
                    "sassy" -> "Pfft, tipo debole contro di me. Troppo facile."
                    else -> "Sento che posso vincere questo matchup!"
                }
            }
            hasDisadvantage && !hasAdvantage -> {
                when (nature.lowercase()) {
                    "brave" -> "Svantaggio di tipo?! Non importa, combatto lo stesso!"
                    "calm" -> "Matchup sfavorevole. Devo essere strategico."
                    "timid" -> "I-il suo tipo... e' forte contro di me..."
                    "adamant" -> "Tipo o non tipo, non mi arrendo!"
                    else -> "Devo stare attento... il tipo non e' dalla mia parte."
                }
            }
            hasAdvantage && hasDisadvantage -> {
                when (nature.lowercase()) {
                    "calm" -> "Entrambi abbiamo vantaggi... sara' equilibrato."
                    "serious" -> "Un matchup delicato. Ogni mossa conta."
                    "brave" -> "Siamo pari! Vinca il migliore!"
                    else -> "E' una sfida equilibrata!"
                }
            }
            else -> null
        }
    }
    
    /**
     * Recognizes a combo from the previous move's name alone; currentMove only has to be non-null.
     */
    fun getComboReaction(previousMove: String?, currentMove: String?): String? {
        val chance = 0.25
        // About 25% of calls pass.
        if (Random.nextFloat() > chance) return null
        
        if (previousMove == null || currentMove == null) return null
        
        // Logica semplificata per riconoscere combo comuni
        val comboType = when {
            // The checks run top to bottom with case-insensitive substring matching, and the first
            // match wins. "Swords Dance" contains "sword" and counts as setup, and any name
            // containing "rest", such as "Forest's Curse", counts as healing.
            previousMove.contains("sword", true) || previousMove.contains("boost", true) ||
            previousMove.contains("dragon dance", true) -> "setup_then_attack"
            previousMove.contains("toxic", true) || previousMove.contains("thunder wave", true) ||
            previousMove.contains("will-o-wisp", true) -> "status_then_attack"
            previousMove.contains("recover", true) || previousMove.contains("rest", true) ||
            previousMove.contains("roost", true) -> "heal_then_counter"
            else -> null
        }
        
        // A name that matches none of the keywords leaves comboType null, which gives null.
        // Otherwise one of the three phrases for that combo kind is picked at random.
        return comboType?.let { moveComboReactions[it]?.random() }
    }
}
