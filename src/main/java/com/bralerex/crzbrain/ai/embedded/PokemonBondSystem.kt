/*
 * Keeps, for each Pokémon id, a store of one-sided bonds toward other Pokémon. Each store is
 * loaded lazily from a JSON file and rewritten after every change. Events enter through updateBond
 * or recordSharedExperience: the deltas are scaled, the scores are clamped to 0–100, and a
 * relationship type is re-derived, which can also set the store's best-friend and rival ids.
 * Readers use those scores and types to pick random Italian dialogue lines, pass weighted mood
 * transfer to EmotionalMomentum, build a text block for a prompt, or report counts. Every function
 * that reads or changes bonds goes through getStore, so the first touch of an id loads its file,
 * while saveAll and applyBondDecay act only on stores already cached.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema dei LEGAMI tra Pokémon (Bonds).
 * I Pokémon riconoscono gli altri, sviluppano reazioni emotive (amicizia, rivalità,
 * affetto) basate sui ricordi degli eventi condivisi.
 * 
 * Fanno commenti quando vicini tra loro e influenzano il proprio umore reciproco
 * in stile propagazione.
 */
object PokemonBondSystem {

    /**
     * One side of a relationship as seen by the owning Pokémon, and it is never mirrored into the
     * other Pokémon's store. The scores stay in 0–100 only because updateBond clamps them; the
     * constructor does not. A new bond starts at trust 50, affection 50, respect 50, rivalry 0 and
     * familiarity 0, with type ACQUAINTANCE until the first update re-derives it.
     */
    data class Bond(
        val otherPokemonId: String,
        val otherPokemonName: String,
        var trust: Float = 50f,           // Fiducia (0-100)
        var affection: Float = 50f,       // Affetto (0-100)
        var rivalry: Float = 0f,          // Rivalità (0-100)
        var familiarity: Float = 0f,      // Familiarità (aumenta con le interazioni)
        var respect: Float = 50f,         // Rispetto (0-100)
        var relationshipType: RelationshipType = RelationshipType.ACQUAINTANCE,
        var sharedExperiences: MutableList<SharedExperience> = mutableListOf(),
        var lastInteraction: Long = System.currentTimeMillis(),
        var totalInteractions: Int = 0
    ) {
        /**
         * Weighted mean of four scores whose weights sum to 1, so rivalry has no effect on it. A
         * fresh bond gives 50*0.3 + 50*0.3 + 0*0.2 + 50*0.2 = 40. This value drives the dialogue
         * chance, the emotional influence and the prompt and stats thresholds.
         */
        val overallBondStrength: Float
            get() = ((trust * 0.3f + affection * 0.3f + familiarity * 0.2f + respect * 0.2f)).coerceIn(0f, 100f)

        /**
         * These predicates use fixed thresholds that do not depend on relationshipType. isPositive
         * excludes the other two, but isRivalry and isNegative can both hold, for example with
         * rivalry 70, respect 50, trust 20 and affection 20.
         */
        val isPositive: Boolean get() = affection > 50f && rivalry < 30f
        val isRivalry: Boolean get() = rivalry > 60f && respect > 40f
        val isNegative: Boolean get() = trust < 30f && affection < 30f
    }

    /**
     * Of these constants, updateRelationshipType only ever produces STRANGER, ACQUAINTANCE,
     * TEAMMATE, FRIEND, BEST_FRIEND, RIVAL and ENEMY; the rest come only from assignments
     * elsewhere or from loaded JSON. Gson stores the constant name, so renaming one breaks reading
     * existing files and also changes the lowercase label in the prompt block.
     */
    enum class RelationshipType {
        STRANGER,        // Non si conoscono
        ACQUAINTANCE,    // Conoscenti
        TEAMMATE,        // Compagni di squadra
        FRIEND,          // Amici
        BEST_FRIEND,     // Migliori amici
        RIVAL,           // Rivali
        ENEMY,           // Nemici
        MENTOR,          // Mentore
        STUDENT,         // Allievo
        SIBLING,         // "Fratelli"
        CRUSH,           // Simpatia romantica
        PROTECTOR,       // Protettore
        PROTECTED        // Protetto
    }

    /**
     * The score changes that go with an event come from the delta table in recordSharedExperience,
     * not from emotionalImpact.
     */
    data class SharedExperience(
        val type: ExperienceType,
        val description: String,
        val emotionalImpact: Float, // -1.0 a +1.0
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Every constant needs a branch in the exhaustive impact when in recordSharedExperience, so
     * adding one does not compile until its impact is set. For score deltas, types without their
     * own branch get the shared default bump.
     */
    enum class ExperienceType {
        BATTLE_TOGETHER,     // Combattuto insieme
        BATTLE_AGAINST,      // Combattuto l'uno contro l'altro
        PROTECTED,           // Uno ha protetto l'altro
        HEALED,              // Uno ha curato l'altro
        TRAVELED_TOGETHER,   // Viaggiato insieme
        SHARED_FOOD,         // Condiviso il cibo
        TRAINED_TOGETHER,    // Allenati insieme
        EVOLVED,             // Evoluto (momento importante)
        VICTORY,             // Vittoria insieme
        DEFEAT,              // Sconfitta insieme
        PLAYED,              // Giocato insieme
        ARGUED,              // Litigato
        RECONCILED           // Riappacificati
    }

    // ═══════════════════════════════════════════════════════
    //  STATO PER POKÉMON
    // ═══════════════════════════════════════════════════════

    data class PokemonBondStore(
        val pokemonId: String,
        val pokemonName: String,
        var bonds: MutableMap<String, Bond> = mutableMapOf(),
        var bestFriendId: String? = null,
        var rivalId: String? = null,
        var mentorId: String? = null,
        var studentIds: MutableList<String> = mutableListOf()
    )

    /**
     * Pretty printing keeps each per-Pokémon file readable by hand. The same instance serves both
     * loading and saving.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The directory is resolved against the process working directory and created once, when the
     * object is first initialised. If mkdirs fails, later writes fail and saveStore only logs
     * them.
     */
    private val dataDir = File("CRZbrain-data/bonds").also { if (!it.exists()) it.mkdirs() }
    /**
     * In-memory cache holding one store per Pokémon id. The map itself is concurrent, but the
     * bonds map and the lists inside each store are ordinary mutable collections.
     */
    private val bondStores = ConcurrentHashMap<String, PokemonBondStore>()

    /**
     * Returns the cached store, otherwise the one read from disk, otherwise a new empty one.
     * pokemonName is used only in that last case, so a different name passed later never renames
     * an existing store.
     */
    fun getStore(pokemonId: String, pokemonName: String): PokemonBondStore {
        // Kotlin's getOrPut on a ConcurrentMap relies on putIfAbsent, so under contention the
        // loader can run twice, but every caller gets the single instance that ends up stored.
        return bondStores.getOrPut(pokemonId) {
            // A freshly created empty store exists only in memory until a saveStore call for this
            // id writes it.
            loadStore(pokemonId) ?: PokemonBondStore(pokemonId, pokemonName)
        }
    }

    private fun loadStore(pokemonId: String): PokemonBondStore? {
        // The id is used directly as the file name, giving one file per Pokémon.
        val file = File(dataDir, "$pokemonId.json")
        // A missing file is the normal first-time case, and getStore then builds an empty store.
        if (!file.exists()) return null
        return try {
            // For empty file content Gson returns null, which getStore handles the same way as a
            // missing file.
            gson.fromJson(file.readText(), PokemonBondStore::class.java)
        } catch (e: Exception) {
            // Any read or parse failure is only logged. The file is handed to copyAside and null
            // is returned, so the caller starts from an empty store, and the next save writes over
            // the same path.
            println("[CRZbrain] Errore caricamento bonds: ${e.message}")
            file.copyAside()
            null
        }
    }

    /**
     * Writes only a store already in the cache; for an id that was never loaded it does nothing.
     * The whole store is serialized and the file is replaced on each call.
     */
    fun saveStore(pokemonId: String) {
        val store = bondStores[pokemonId] ?: return
        try {
            File(dataDir, "$pokemonId.json").writeText(gson.toJson(store))
        } catch (e: Exception) {
            // Write failures are logged and swallowed, so the in-memory state carries on while the
            // file may lag behind it.
            println("[CRZbrain] Errore salvataggio bonds: ${e.message}")
        }
    }

    /**
     * Ottiene o crea un bond tra due Pokémon.
     */
    fun getBond(pokemonId: String, pokemonName: String, otherId: String, otherName: String): Bond {
        // A bond created here changes only memory; it reaches disk with the next saveStore for
        // this id.
        val store = getStore(pokemonId, pokemonName)
        return store.bonds.getOrPut(otherId) {
            // A new bond keeps the default type ACQUAINTANCE until updateBond re-derives it, so
            // generateBondDialogue returns null for it.
            Bond(otherId, otherName)
        }
    }

    /**
     * Aggiorna il bond dopo un'interazione.
     */
    fun updateBond(
        pokemonId: String,
        pokemonName: String,
        otherId: String,
        otherName: String,
        trustChange: Float = 0f,
        affectionChange: Float = 0f,
        rivalryChange: Float = 0f,
        familiarityChange: Float = 0f,
        respectChange: Float = 0f
    ) {
        // getBond looks the store up again, and both calls return the same cached instance.
        // updateRelationshipType relies on this so that the best-friend and rival ids land on the
        // store that holds the bond.
        val store = getStore(pokemonId, pokemonName)
        val bond = getBond(pokemonId, pokemonName, otherId, otherName)

        // Each raw delta is scaled before it is added, and the result is clamped: trust and
        // affection by 0.5, rivalry by 0.3, respect by 0.4. For example, trustChange 10 on trust
        // 97 gives 97 + 5 = 102, which is clamped to 100.
        bond.trust = (bond.trust + trustChange * 0.5f).coerceIn(0f, 100f)
        bond.affection = (bond.affection + affectionChange * 0.5f).coerceIn(0f, 100f)
        bond.rivalry = (bond.rivalry + rivalryChange * 0.3f).coerceIn(0f, 100f)
        // Familiarity takes its delta unscaled plus a fixed 0.5 on every call, so even a call with
        // all changes at zero raises it. Three calls with familiarityChange 3, starting from 0,
        // give 3.5, 7 and 10.5.
        bond.familiarity = (bond.familiarity + familiarityChange + 0.5f).coerceIn(0f, 100f)
        bond.respect = (bond.respect + respectChange * 0.4f).coerceIn(0f, 100f)
        // Refreshing lastInteraction is what keeps applyBondDecay from lowering this bond for the
        // next week.
        bond.lastInteraction = System.currentTimeMillis()
        bond.totalInteractions++

        // Aggiorna posizioni sociali
        updateRelationshipType(store, bond)

        // Saved after every single update, so each call rewrites the whole store file.
        saveStore(pokemonId)
    }

    /**
     * Registra un'esperienza condivisa.
     */
    fun recordSharedExperience(
        pokemonId: String,
        pokemonName: String,
        otherId: String,
        otherName: String,
        experienceType: ExperienceType,
        description: String
    ) {
        val bond = getBond(pokemonId, pokemonName, otherId, otherName)
        
        // Fixed impact per type, in the range -1 to +1. The when has no else branch, so it must
        // list every ExperienceType.
        val emotionalImpact = when (experienceType) {
            ExperienceType.BATTLE_TOGETHER -> 0.6f
            ExperienceType.PROTECTED -> 0.8f
            ExperienceType.HEALED -> 0.5f
            ExperienceType.VICTORY -> 0.7f
            ExperienceType.DEFEAT -> -0.2f
            ExperienceType.ARGUED -> -0.5f
            ExperienceType.RECONCILED -> 0.6f
            ExperienceType.PLAYED -> 0.4f
            ExperienceType.SHARED_FOOD -> 0.3f
            ExperienceType.TRAINED_TOGETHER -> 0.5f
            ExperienceType.EVOLVED -> 0.4f
            ExperienceType.TRAVELED_TOGETHER -> 0.3f
            ExperienceType.BATTLE_AGAINST -> 0.1f
        }

        // The entry is added before updateBond runs, so that call's save already contains it;
        // trimming happens only afterwards.
        bond.sharedExperiences.add(SharedExperience(experienceType, description, emotionalImpact))

        // Aggiorna bond in base all'esperienza
        when (experienceType) {
            // The deltas here are raw and are scaled inside updateBond. For PROTECTED, trust 10,
            // affection 8 and respect 5 become +5, +4 and +2, plus the fixed 0.5 familiarity.
            ExperienceType.BATTLE_TOGETHER -> updateBond(pokemonId, pokemonName, otherId, otherName, trustChange=5f, familiarityChange=3f)
            ExperienceType.PROTECTED -> updateBond(pokemonId, pokemonName, otherId, otherName, trustChange=10f, affectionChange=8f, respectChange=5f)
            ExperienceType.VICTORY -> updateBond(pokemonId, pokemonName, otherId, otherName, trustChange=3f, affectionChange=5f)
            ExperienceType.DEFEAT -> updateBond(pokemonId, pokemonName, otherId, otherName, trustChange=2f, familiarityChange=2f)
            // After scaling, ARGUED gives trust -2.5, affection -1.5 and rivalry +1.5, while
            // RECONCILED gives trust +4, affection +5 and rivalry -3. One reconciliation therefore
            // outweighs one argument on every score.
            ExperienceType.ARGUED -> updateBond(pokemonId, pokemonName, otherId, otherName, trustChange=-5f, affectionChange=-3f, rivalryChange=5f)
            ExperienceType.RECONCILED -> updateBond(pokemonId, pokemonName, otherId, otherName, trustChange=8f, affectionChange=10f, rivalryChange=-10f)
            // BATTLE_AGAINST adds 3 rivalry and 2 respect per event after scaling, so from
            // defaults RIVAL is first reached on the 24th event, with rivalry 72 and respect 98.
            // HEALED, PLAYED, SHARED_FOOD, TRAINED_TOGETHER, EVOLVED and TRAVELED_TOGETHER all
            // take the default branch.
            ExperienceType.BATTLE_AGAINST -> updateBond(pokemonId, pokemonName, otherId, otherName, rivalryChange=10f, familiarityChange=5f, respectChange=5f)
            else -> updateBond(pokemonId, pokemonName, otherId, otherName, affectionChange=1f, familiarityChange=2f)
        }

        // Mantieni solo le ultime 20 esperienze
        while (bond.sharedExperiences.size > 20) {
            // Removes the oldest entries first, so the list keeps at most the 20 newest. Each call
            // adds only one entry, so normally at most one entry is removed; more are removed only
            // if a loaded file already held extra entries.
            bond.sharedExperiences.removeAt(0)
        }

        // This second save captures the trimmed list, because updateBond's own save ran before
        // trimming.
        saveStore(pokemonId)
    }

    /**
     * Reads the scores after they have been clamped, so it must run after every score change in
     * updateBond.
     */
    private fun updateRelationshipType(store: PokemonBondStore, bond: Bond) {
        val oldType = bond.relationshipType
        
        // The first matching branch wins, so the order sets precedence. A bond with familiarity
        // under 10 is STRANGER even with affection 90 and trust 90, and BEST_FRIEND beats RIVAL
        // when both sets of conditions hold.
        bond.relationshipType = when {
            // Relazioni estreme
            bond.familiarity < 10 -> RelationshipType.STRANGER
            bond.affection > 85 && bond.trust > 80 -> RelationshipType.BEST_FRIEND
            bond.rivalry > 70 && bond.respect > 60 -> RelationshipType.RIVAL
            // From defaults, ARGUED alone needs 21 events to reach ENEMY. Affection falls 1.5 per
            // event and first drops below 20 at 18.5, and by then familiarity is 10.5, past the
            // STRANGER cutoff.
            bond.trust < 20 && bond.affection < 20 -> RelationshipType.ENEMY
            
            // Relazioni normali
            bond.affection > 60 && bond.trust > 50 -> RelationshipType.FRIEND
            // TEAMMATE depends only on familiarity above 30, and updateBond raises familiarity on
            // every call, so repeated contact alone moves a bond up from ACQUAINTANCE.
            bond.familiarity > 30 -> RelationshipType.TEAMMATE
            else -> RelationshipType.ACQUAINTANCE
        }

        // Aggiorna riferimenti
        if (bond.relationshipType == RelationshipType.BEST_FRIEND) {
            // These ids are overwritten when another bond qualifies, but they are not cleared when
            // this bond leaves the type. The store can therefore still point at a bond whose
            // current type is no longer BEST_FRIEND or RIVAL.
            store.bestFriendId = bond.otherPokemonId
        }
        if (bond.relationshipType == RelationshipType.RIVAL) {
            store.rivalId = bond.otherPokemonId
        }
    }

    /**
     * Genera un commento sociale tra due Pokémon vicini.
     */
    fun generateBondDialogue(
        pokemonId: String,
        pokemonName: String,
        otherId: String,
        otherName: String,
        nature: String
    ): String? {
        // getBond creates an in-memory bond when none exists, and that bond then counts in
        // getStats and appears in later lookups.
        val bond = getBond(pokemonId, pokemonName, otherId, otherName)
        
        // Probabilità di commento basata sulla forza del legame
        val commentChance = bond.overallBondStrength / 100f * 0.3f
        // The chance is at most 0.3, at strength 100. A fresh bond with strength 40 gets 0.12, so
        // roughly one call in eight passes this gate before the type is even checked.
        if (Random.nextFloat() > commentChance) return null

        // Template per tipo di relazione
        return when (bond.relationshipType) {
            // Only seven types have templates. STRANGER, ACQUAINTANCE, SIBLING, CRUSH, PROTECTOR
            // and PROTECTED return null even after passing the chance roll.
            RelationshipType.BEST_FRIEND -> generateBestFriendDialogue(bond, nature)
            RelationshipType.RIVAL -> generateRivalDialogue(bond, nature)
            RelationshipType.FRIEND -> generateFriendDialogue(bond, nature)
            RelationshipType.ENEMY -> generateEnemyDialogue(bond, nature)
            RelationshipType.MENTOR -> generateMentorDialogue(bond, nature)
            RelationshipType.STUDENT -> generateStudentDialogue(bond, nature)
            RelationshipType.TEAMMATE -> generateTeammateDialogue(bond, nature)
            else -> null
        }
    }

    /**
     * Each generator lowercases the nature, picks a list by exact match and falls back to a
     * generic list. Every list is non-empty, so random() cannot throw, and the other Pokémon's
     * name is inserted when the list is built.
     */
    private fun generateBestFriendDialogue(bond: Bond, nature: String): String {
        val templates = when (nature.lowercase()) {
            "gentle" -> listOf(
                "${bond.otherPokemonName}... ti voglio tanto bene.",
                "Prendermi cura di ${bond.otherPokemonName} mi rende felice.",
                "L'amicizia con ${bond.otherPokemonName} è la cosa più dolce.",
                "${bond.otherPokemonName}, sei nel mio cuore per sempre.",
                "Un legame così tenero con ${bond.otherPokemonName}... è tutto.",
                "Proteggerei ${bond.otherPokemonName} da qualsiasi cosa."
            )
            "lonely" -> listOf(
                "${bond.otherPokemonName}... sei l'unico che mi capisce.",
                "Prima di ${bond.otherPokemonName}... ero così solo...",
                "Il mio migliore amico... ${bond.otherPokemonName}... non lasciarmi mai.",
                "${bond.otherPokemonName} ha riempito il vuoto nel mio cuore.",
                "Finalmente ho qualcuno... grazie ${bond.otherPokemonName}.",
                "Non sono più solo... ho ${bond.otherPokemonName}."
            )
            "calm" -> listOf(
                "${bond.otherPokemonName} è come un fratello per me.",
                "Con ${bond.otherPokemonName} c'è un legame speciale.",
                "Sono grato di avere ${bond.otherPokemonName}.",
                "La presenza di ${bond.otherPokemonName} mi porta pace.",
                "Un amico come ${bond.otherPokemonName} è raro. Lo custodisco.",
                "I legami profondi come quello con ${bond.otherPokemonName}... sono preziosi.",
                "${bond.otherPokemonName}... un'anima affine."
            )
            "brave" -> listOf(
                "${bond.otherPokemonName} è il mio compagno d'armi fidato!",
                "Con ${bond.otherPokemonName} al mio fianco, nulla è impossibile!",
                "${bond.otherPokemonName}! Insieme siamo invincibili!",
                "Per ${bond.otherPokemonName} darei la vita!",
                "Un guerriero conosce i suoi alleati. ${bond.otherPokemonName} è il migliore!",
                "Le battaglie con ${bond.otherPokemonName}... sono sempre GLORIOSE!",
                "${bond.otherPokemonName}! Fianco a fianco, sempre!"
            )
            "jolly" -> listOf(
                "${bond.otherPokemonName}! Il mio migliore amico! Yeee!",
                "Evviva ${bond.otherPokemonName}! Siamo inseparabili!",
                "${bond.otherPokemonName} è il top! Lo adoro!",
                "Senza ${bond.otherPokemonName} non sarebbe così divertente!",
                "${bond.otherPokemonName}! Andiamo a fare qualcosa di FANTASTICO!",
                "Il mio BFF! ${bond.otherPokemonName}! Ti voglio bene!",
                "Ogni avventura è meglio con ${bond.otherPokemonName}!"
            )
            "sassy" -> listOf(
                "${bond.otherPokemonName}? Beh... è il mio migliore amico. Non che me ne vanti.",
                "Ovviamente ${bond.otherPokemonName} è fortunato ad avermi! ...E viceversa.",
                "${bond.otherPokemonName} è l'unico che tollero. Anzi... apprezzo.",
                "Pfft, ${bond.otherPokemonName}... sei OK. ...Più che OK.",
                "${bond.otherPokemonName} mi capisce. È raro. Lo ammetto."
            )
            "timid" -> listOf(
                "${bond.otherPokemonName} mi fa sentire... sicuro.",
                "S-sono contento di avere ${bond.otherPokemonName}...",
                "Quando c'è ${bond.otherPokemonName}, va tutto bene...",
                "G-grazie ${bond.otherPokemonName}... per essere mio amico...",
                "Con ${bond.otherPokemonName} ho meno paura...",
                "${bond.otherPokemonName} non mi giudica... lo apprezzo tanto.",
                "N-non so cosa farei senza ${bond.otherPokemonName}..."
            )
            else -> listOf(
                "${bond.otherPokemonName} è il mio migliore amico!",
                "Io e ${bond.otherPokemonName} siamo inseparabili!",
                "Adoro ${bond.otherPokemonName}!",
                "${bond.otherPokemonName} è speciale per me.",
                "Non c'è amico migliore di ${bond.otherPokemonName}!",
                "Il legame con ${bond.otherPokemonName} è unico."
            )
        }
        // The pick is uniform and keeps no memory of earlier picks, so the same line can repeat on
        // consecutive calls.
        return templates.random()
    }

    private fun generateRivalDialogue(bond: Bond, nature: String): String {
        // "adamant" and "brave" share one list here. Natures such as "gentle" or "lonely" get the
        // generic rival list.
        val templates = when (nature.lowercase()) {
            "adamant", "brave" -> listOf(
                "${bond.otherPokemonName}! Un giorno ti supererò!",
                "Hmph, ${bond.otherPokemonName} è forte... ma lo batterò!",
                "Il mio rivale ${bond.otherPokemonName}... rispetto!",
                "${bond.otherPokemonName}! La nostra battaglia finale ARRIVERÀ!",
                "Mi alleno ogni giorno per superare ${bond.otherPokemonName}!",
                "Un degno avversario... ${bond.otherPokemonName}, preparati!",
                "La rivalità con ${bond.otherPokemonName} mi rende più forte!",
                "${bond.otherPokemonName}! Non perderò la prossima volta!"
            )
            "calm" -> listOf(
                "${bond.otherPokemonName}... un degno avversario.",
                "La nostra rivalità mi fa crescere.",
                "Rispetto ${bond.otherPokemonName} come rivale.",
                "Ogni confronto con ${bond.otherPokemonName} insegna qualcosa.",
                "Una rivalità sana... con ${bond.otherPokemonName}.",
                "${bond.otherPokemonName} mi spinge oltre i miei limiti."
            )
            "jolly" -> listOf(
                "${bond.otherPokemonName}! Facciamo a chi è più forte!",
                "Eheh, ${bond.otherPokemonName} mi stimola a migliorare!",
                "La competizione con ${bond.otherPokemonName} è divertente!",
                "Un giorno vincerò contro ${bond.otherPokemonName}! ...Forse!",
                "${bond.otherPokemonName}! Ancora una sfida? Dai dai dai!",
                "Rivali ma anche amici! Giusto ${bond.otherPokemonName}?"
            )
            "sassy" -> listOf(
                "${bond.otherPokemonName}? Pfft, ancora qui? Non mi raggiungerai MAI!",
                "Oh, ${bond.otherPokemonName}! Il mio fanclub personale!",
                "${bond.otherPokemonName} vorrebbe essere al mio livello. Carino.",
                "La mia ombra... ${bond.otherPokemonName}. Continua a seguirmi!",
                "${bond.otherPokemonName}... ammiro la tua determinazione. Ma perderai."
            )
            "timid" -> listOf(
                "${bond.otherPokemonName}... d-devo batterti! Prima o poi!",
                "S-so che ${bond.otherPokemonName} è forte... ma non mi arrendo!",
                "La rivalità con ${bond.otherPokemonName} mi spaventa... ma mi fa crescere.",
                "U-un giorno... ${bond.otherPokemonName}... ti supererò..."
            )
            else -> listOf(
                "${bond.otherPokemonName} è il mio rivale!",
                "Devo superare ${bond.otherPokemonName}!",
                "Un giorno batterò ${bond.otherPokemonName}!",
                "La rivalità con ${bond.otherPokemonName} mi motiva!",
                "${bond.otherPokemonName}... il mio eterno rivale."
            )
        }
        return templates.random()
    }

    /**
     * Here "sassy", "lonely" and "adamant" have no list of their own and use the generic lines.
     */
    private fun generateFriendDialogue(bond: Bond, nature: String): String {
        val templates = when (nature.lowercase()) {
            "gentle" -> listOf(
                "Caro ${bond.otherPokemonName}, come stai?",
                "${bond.otherPokemonName}... sempre così dolce.",
                "Prendermi cura di ${bond.otherPokemonName} mi fa felice."
            )
            "calm" -> listOf(
                "Ah, ${bond.otherPokemonName}. Sempre un piacere.",
                "Un momento di pace con ${bond.otherPokemonName}.",
                "${bond.otherPokemonName} è una buona compagnia."
            )
            "brave" -> listOf(
                "${bond.otherPokemonName}! Pronto per un allenamento?",
                "Amico ${bond.otherPokemonName}! Insieme siamo forti!",
                "${bond.otherPokemonName}, compagno fedele!"
            )
            "jolly" -> listOf(
                "Ehi ${bond.otherPokemonName}! Giochiamo?",
                "${bond.otherPokemonName}! Che bello vederti!",
                "Amico mio ${bond.otherPokemonName}! Come va?",
                "${bond.otherPokemonName}! Facciamo qualcosa insieme!"
            )
            "timid" -> listOf(
                "C-ciao ${bond.otherPokemonName}...",
                "Mi fa piacere vedere ${bond.otherPokemonName}...",
                "${bond.otherPokemonName} è gentile con me..."
            )
            else -> listOf(
                "Ah, ${bond.otherPokemonName}! Come sta?",
                "${bond.otherPokemonName} è un buon amico.",
                "Mi piace stare con ${bond.otherPokemonName}!",
                "Io e ${bond.otherPokemonName} andiamo d'accordo!"
            )
        }
        return templates.random()
    }

    /**
     * Here "adamant" has its own list, unlike in the best-friend and friend generators, where it
     * falls to the generic lines.
     */
    private fun generateEnemyDialogue(bond: Bond, nature: String): String {
        val templates = when (nature.lowercase()) {
            "adamant" -> listOf(
                "${bond.otherPokemonName}. Il mio nemico. Non dimentico.",
                "Un giorno ${bond.otherPokemonName} pagherà.",
                "Tra me e ${bond.otherPokemonName}... guerra."
            )
            "calm" -> listOf(
                "Ho le mie ragioni per diffidare di ${bond.otherPokemonName}.",
                "${bond.otherPokemonName}... preferisco la distanza.",
                "La pace è meglio del conflitto... ma ${bond.otherPokemonName} la rende difficile."
            )
            "brave" -> listOf(
                "Grrr... ${bond.otherPokemonName}...",
                "Non mi fido di ${bond.otherPokemonName}.",
                "${bond.otherPokemonName}... stai lontano.",
                "Se ${bond.otherPokemonName} prova qualcosa... sono pronto.",
                "${bond.otherPokemonName}... non ti ho perdonato.",
                "Quel traditore di ${bond.otherPokemonName}..."
            )
            "sassy" -> listOf(
                "${bond.otherPokemonName}? Pfft. Non vale il mio tempo.",
                "Oh, ${bond.otherPokemonName}. Che... noia.",
                "Non mi abbasso al livello di ${bond.otherPokemonName}."
            )
            "timid" -> listOf(
                "${bond.otherPokemonName} mi spaventa...",
                "P-preferisco evitare ${bond.otherPokemonName}...",
                "N-non mi piace ${bond.otherPokemonName}...",
                "Quando ${bond.otherPokemonName} è vicino... tremo.",
                "S-spero che ${bond.otherPokemonName} stia lontano..."
            )
            else -> listOf(
                "Non vado d'accordo con ${bond.otherPokemonName}.",
                "${bond.otherPokemonName}... hmph.",
                "Meglio stare lontani da ${bond.otherPokemonName}.",
                "${bond.otherPokemonName} e io... non ci intendiamo."
            )
        }
        return templates.random()
    }

    /**
     * Reached from generateBondDialogue only for bonds whose type is MENTOR. In these lines the
     * other Pokémon is the one who taught the owner.
     */
    private fun generateMentorDialogue(bond: Bond, nature: String): String {
        val templates = when (nature.lowercase()) {
            "gentle" -> listOf(
                "${bond.otherPokemonName} mi ha insegnato la gentilezza vera.",
                "Un mentore così dolce... ${bond.otherPokemonName}.",
                "La cura che ${bond.otherPokemonName} mi ha mostrato... la porto avanti."
            )
            "calm" -> listOf(
                "${bond.otherPokemonName} mi ha insegnato la pazienza.",
                "La saggezza di ${bond.otherPokemonName} mi guida ancora.",
                "Devo molto a ${bond.otherPokemonName}... un vero maestro."
            )
            "brave" -> listOf(
                "${bond.otherPokemonName} mi ha insegnato a combattere!",
                "Grazie a ${bond.otherPokemonName} sono il guerriero che sono!",
                "Il mio maestro ${bond.otherPokemonName}... lo onoro ogni battaglia!"
            )
            "timid" -> listOf(
                "${bond.otherPokemonName} mi ha insegnato... a essere meno impaurito.",
                "G-grazie a ${bond.otherPokemonName}... sono migliorato.",
                "${bond.otherPokemonName} ha creduto in me..."
            )
            else -> listOf(
                "${bond.otherPokemonName} mi ha insegnato tanto!",
                "Devo molto a ${bond.otherPokemonName}.",
                "${bond.otherPokemonName} è come un maestro per me.",
                "Tutto quello che so... viene da ${bond.otherPokemonName}.",
                "Il mio mentore ${bond.otherPokemonName}... per sempre grato."
            )
        }
        return templates.random()
    }

    /**
     * Reached only for the STUDENT type. In these lines the owner is the one teaching the other
     * Pokémon, the reverse of the mentor lines.
     */
    private fun generateStudentDialogue(bond: Bond, nature: String): String {
        val templates = when (nature.lowercase()) {
            "gentle" -> listOf(
                "Mi prendo cura di ${bond.otherPokemonName} con amore.",
                "${bond.otherPokemonName} sta crescendo così bene...",
                "Ogni progresso di ${bond.otherPokemonName} mi scalda il cuore."
            )
            "calm" -> listOf(
                "Guido ${bond.otherPokemonName} con pazienza.",
                "Vedere ${bond.otherPokemonName} crescere mi riempie di gioia.",
                "Insegnare a ${bond.otherPokemonName}... è un onore."
            )
            "brave" -> listOf(
                "${bond.otherPokemonName}! Ti faro' diventare un guerriero!",
                "Il mio allievo ${bond.otherPokemonName} diventerà forte!",
                "Trasmetto la mia forza a ${bond.otherPokemonName}!"
            )
            else -> listOf(
                "Devo guidare ${bond.otherPokemonName}, è giovane.",
                "${bond.otherPokemonName} sta imparando, sono fiero!",
                "Aiuto ${bond.otherPokemonName} a crescere.",
                "Il mio allievo ${bond.otherPokemonName}... promettente!",
                "${bond.otherPokemonName} impara in fretta!"
            )
        }
        return templates.random()
    }

    /**
     * Only "calm", "brave" and "jolly" have their own teammate lists; every other nature gets the
     * generic one.
     */
    private fun generateTeammateDialogue(bond: Bond, nature: String): String {
        val templates = when (nature.lowercase()) {
            "calm" -> listOf(
                "${bond.otherPokemonName} e io... un buon equilibrio.",
                "Il team funziona bene con ${bond.otherPokemonName}.",
                "Compagni affidabili come ${bond.otherPokemonName}... sono rari."
            )
            "brave" -> listOf(
                "${bond.otherPokemonName}! Compagno d'armi!",
                "Con ${bond.otherPokemonName} nel team, siamo forti!",
                "${bond.otherPokemonName} copre le mie spalle!"
            )
            "jolly" -> listOf(
                "${bond.otherPokemonName}! Compagno di avventure!",
                "Il team con ${bond.otherPokemonName} è il migliore!",
                "${bond.otherPokemonName}! Facciamo team!"
            )
            else -> listOf(
                "${bond.otherPokemonName} è nel team!",
                "Siamo compagni di squadra con ${bond.otherPokemonName}.",
                "Il team con ${bond.otherPokemonName} funziona bene!",
                "${bond.otherPokemonName}... un buon compagno di team.",
                "Lavoriamo bene insieme, io e ${bond.otherPokemonName}!"
            )
        }
        return templates.random()
    }

    /**
     * Genera un commento generico quando Pokémon sono vicini.
     * Usato quando ci sono più Pokémon nelle vicinanze.
     */
    fun generateProximityComment(
        pokemonId: String,
        pokemonName: String,
        nearbyPokemon: List<Pair<String, String>>,
        nature: String
    ): String? {
        // Checks in order: best friend at 30%, then rival at 25%, then each FRIEND bond at 15% in
        // list order, and the first roll that passes wins. With two FRIEND neighbours and no best
        // friend or rival near, the chance of any comment is 1 - 0.85*0.85 = 0.2775.
        if (nearbyPokemon.isEmpty()) return null

        // Cerca se c'è un migliore amico o rivale vicino
        val store = getStore(pokemonId, pokemonName)
        
        // Migliore amico tra i vicini
        val nearbyFriend = nearbyPokemon.find { it.first == store.bestFriendId }
        // If bestFriendId is null, the find compares the non-null pair ids with null and matches
        // nothing, so this branch is skipped.
        if (nearbyFriend != null && Random.nextFloat() < 0.3f) {
            // The line is chosen without the strength-based gate of generateBondDialogue, and the
            // bond's current type is not rechecked.
            return generateBestFriendDialogue(
                getBond(pokemonId, pokemonName, nearbyFriend.first, nearbyFriend.second),
                nature
            )
        }

        // Rivale vicino
        val nearbyRival = nearbyPokemon.find { it.first == store.rivalId }
        // Reached only when the best-friend branch did not return, including when its 30% roll
        // failed.
        if (nearbyRival != null && Random.nextFloat() < 0.25f) {
            return generateRivalDialogue(
                getBond(pokemonId, pokemonName, nearbyRival.first, nearbyRival.second),
                nature
            )
        }

        // Commento generico su un Pokémon specifico
        for ((otherId, otherName) in nearbyPokemon) {
            // Unlike getBond above, this loop skips neighbours that have no existing bond instead
            // of creating one.
            val bond = store.bonds[otherId] ?: continue
            if (bond.relationshipType == RelationshipType.FRIEND && Random.nextFloat() < 0.15f) {
                return generateFriendDialogue(bond, nature)
            }
        }

        // Returned both when nobody qualifies and when every roll failed.
        return null
    }

    /**
     * Applica i cambiamenti di umore tra Pokémon vicini.
     * Implementa la propagazione emotiva.
     */
    fun applyEmotionalInfluence(
        pokemonId: String,
        pokemonName: String,
        nearbyPokemon: List<Triple<String, String, String>> // id, name, currentMood
    ) {
        // Only the owner's bonds are read, so influence flows from each neighbour toward this
        // Pokémon and not back.
        val store = getStore(pokemonId, pokemonName)

        for ((otherId, otherName, otherMood) in nearbyPokemon) {
            // Neighbours without a bond are skipped, and no bond is created for them.
            val bond = store.bonds[otherId] ?: continue

            // Più forte è il legame, più forte è l'influenza emotiva
            val influenceStrength = bond.overallBondStrength / 100f * 0.3f

            // The influence is strength/100*0.3, so the threshold of 0.1 means strength above
            // about 33.3. A fresh bond at 40 gives 0.12 and passes, while strength 30 gives 0.09
            // and does not. The nature sent is always "calm", and the influence value is passed as
            // the relationship weight.
            if (influenceStrength > 0.1f) {
                // Trasmetti calma tramite EmotionalMomentum
                EmotionalMomentum.applyEmotionalTransfer(
                    sourcePokemonId = otherId,
                    targetPokemonId = pokemonId,
                    nature = "calm",
                    relationship = influenceStrength
                )
            }
        }
    }

    /**
     * Ottiene il contesto dei legami per il prompt.
     */
    fun getBondContextForPrompt(pokemonId: String, pokemonName: String): String {
        val store = getStore(pokemonId, pokemonName)
        val contextBuilder = StringBuilder()

        // The check comes after getStore, so an unseen id still gets an empty in-memory store. An
        // empty string means the prompt gets no relationship block at all.
        if (store.bonds.isEmpty()) return ""

        // The best-friend and rival lines below are written only while their bonds are still
        // present in the map.
        contextBuilder.appendLine("RELAZIONI CON ALTRI POKEMON:")

        // Migliore amico
        store.bestFriendId?.let { bestId ->
            store.bonds[bestId]?.let { bond ->
                contextBuilder.appendLine("- Migliore amico: ${bond.otherPokemonName}")
            }
        }

        // Rivale
        store.rivalId?.let { rivalId ->
            store.bonds[rivalId]?.let { bond ->
                contextBuilder.appendLine("- Rivale: ${bond.otherPokemonName}")
            }
        }

        // Top bond relationships
        val topBonds = store.bonds.values
            .filter { it.overallBondStrength > 60 }
            .filter { it.otherPokemonId != store.bestFriendId && it.otherPokemonId != store.rivalId }
            .take(3)

        // topBonds holds the first three bonds in the map's iteration order whose strength is
        // above 60, not the three strongest. Best friend and rival are excluded because they were
        // already listed. The label is the lowercased enum name, for example "- teammate: "
        // followed by the name.
        topBonds.forEach { bond ->
            contextBuilder.appendLine("- ${bond.relationshipType.name.lowercase()}: ${bond.otherPokemonName}")
        }

        return contextBuilder.toString()
    }

    /**
     * Statistiche sui legami.
     */
    fun getStats(pokemonId: String, pokemonName: String): Map<String, Any> {
        // strongBonds uses a stricter threshold of 70, against 60 for the prompt. bestFriend and
        // rival fall back to "none" when the id is null or its bond is missing. totalBonds also
        // counts bonds created by mere lookups.
        val store = getStore(pokemonId, pokemonName)
        return mapOf(
            "totalBonds" to store.bonds.size,
            "bestFriend" to (store.bestFriendId?.let { store.bonds[it]?.otherPokemonName } ?: "none"),
            "rival" to (store.rivalId?.let { store.bonds[it]?.otherPokemonName } ?: "none"),
            "strongBonds" to store.bonds.values.count { it.overallBondStrength > 70 }
        )
    }

    /**
     * Only cached stores are written; stores never touched during this run stay as they already
     * are on disk.
     */
    fun saveAll() {
        bondStores.keys.forEach { saveStore(it) }
    }

    /**
     * Decadimento dei legami nel tempo (se non interagiscono).
     */
    fun applyBondDecay() {
        // Changes memory only, and nothing is saved here, so the decay reaches disk with each
        // store's next save. The relationship type is not re-derived either, so a bond can keep
        // its old type until its next updateBond.
        val now = System.currentTimeMillis()
        // The value is one week in milliseconds, 7*24*60*60*1000 = 604,800,000.
        val dayMs = 7 * 24 * 60 * 60 * 1000L // Una settimana

        for (store in bondStores.values) {
            for (bond in store.bonds.values) {
                // lastInteraction is not refreshed, so every call made after a bond's idle week
                // lowers its familiarity by 1 again.
                if (now - bond.lastInteraction > dayMs) {
                    // The result is held at 10 or more, so decay never makes a bond STRANGER. A
                    // bond at 10.5 goes to 10, and one at 5 becomes 10.
                    bond.familiarity = (bond.familiarity - 1f).coerceAtLeast(10f)
                }
            }
        }
    }

    /**
     * Removes only the cached store, while its file stays. The next getStore reloads it from disk,
     * and any changes since its last save are lost.
     */
    fun reset(pokemonId: String) {
        bondStores.remove(pokemonId)
    }
}
