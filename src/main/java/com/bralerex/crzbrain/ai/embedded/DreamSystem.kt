/*
 * Keeps per-Pokemon dream state in memory, keyed by a string id, and turns it into bilingual dream
 * texts and comments passed through Lang. generateDream is the main path. It builds or reuses a
 * DreamProfile, draws a dream type from one random number, builds the text for that type, then
 * records the dream in the recent list, the significant list and the theme counters. The wake-up,
 * recall, insight and report methods only read what earlier generateDream calls stored, so they
 * return null or empty sections until dreams exist. processExperienceInDream adjusts profile
 * numbers that later draws read, and reset clears every map for one id.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * DREAM SYSTEM - Sistema di sogni per Pokemon
 *
 * FEATURES:
 *
 * 1. DREAM TYPES
 *    - PLEASANT: Happy or fun experiences
 *    - NIGHTMARE: Scary or stressful content
 *    - ADVENTURE: Exploration and discovery
 *    - MEMORY: Vivid recall of past events
 *    - SYMBOLIC: Abstract imagery (mood-based)
 *    - PROPHETIC: Warnings or hints
 *    - LUCID: Aware of dreaming
 *    - ABSTRACT: Surreal, formless imagery
 *
 * 2. NATURE INFLUENCE
 *    - Quirky: Vivid, colorful dreams
 *    - Calm: Peaceful, gentle dreams
 *    - Brave: Adventure and challenge dreams
 *    - Timid: Escape and protection dreams
 *
 * 3. EMOTION PROCESSING
 *    - Traumatic experiences raise the nightmare frequency
 *    - Non-traumatic experiences improve sleep quality
 *
 * 4. DREAM RECALL
 *    - Some Pokemon remember dreams when waking
 *    - Dream themes can repeat
 */
object DreamSystem {

    /**
     * Tipo di sogno
     */
    enum class DreamType {
        /**
         * Of these values, NIGHTMARE, MEMORY, ADVENTURE, SYMBOLIC and PLEASANT each get their own
         * recurring-theme key in updateRecurringThemes; the other three all count as "general".
         */
        PLEASANT,     // Piacevole
        NIGHTMARE,    // Incubo
        ADVENTURE,    // Avventura
        MEMORY,       // Ricordo vivido
        SYMBOLIC,     // Simbolico
        PROPHETIC,    // Profetico
        LUCID,        // Lucido
        ABSTRACT      // Astratto
    }

    /**
     * Singolo sogno
     */
    data class Dream(
        val content: String,
        val type: DreamType,
        val basedOn: String?, // Memoria o esperienza base
        val emotion: String,
        val vividness: Float, // 0-1
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Incubo recente
     */
    data class Nightmare(
        val content: String,
        val fear: String,
        val intensity: Float,
        var wasProcessed: Boolean = false
    )

    /**
     * Sogno significativo
     */
    data class SignificantDream(
        val content: String,
        val meaning: String?,
        val impact: Float,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Stato di sonno
     */
    data class SleepState(
        var isAsleep: Boolean = false,
        var sleepQuality: Float = 0.7f, // Qualità del sonno
        var lastDreamAt: Long = 0L,
        var dreamingNow: Boolean = false
    )

    /**
     * Profilo sogni di un Pokemon
     */
    data class DreamProfile(
        var dreamVividness: Float = 0.5f,     // Quanto vividi i sogni
        var dreamRecall: Float = 0.4f,        // Quanto ricorda i sogni
        var nightmareFrequency: Float = 0.2f, // Frequenza incubi
        var lucidDreamAbility: Float = 0.1f,  // Capacità di sogno lucido
        var dreamProcessing: Float = 0.5f,    // Elaborazione emozionale
        var totalDreams: Int = 0,
        var memorableDreams: Int = 0
    )

    // Storage
    private val dreamProfiles = ConcurrentHashMap<String, DreamProfile>()
    /**
     * Last dreams per Pokemon, oldest first. recordDream trims each list to at most 30 entries,
     * and generateWakeUpComment reads its last element.
     */
    private val recentDreams = ConcurrentHashMap<String, MutableList<Dream>>()
    /**
     * Per Pokemon, a count of how many dreams fell under each theme key. The inner map comes from
     * mutableMapOf, so it iterates in the order the themes were first seen, and both the insight
     * tie-break and the report depend on that order.
     */
    private val recurringThemes = ConcurrentHashMap<String, MutableMap<String, Int>>()
    /**
     * Every generated nightmare is appended here. Nothing in this object removes entries except
     * reset, so the list keeps growing.
     */
    private val nightmares = ConcurrentHashMap<String, MutableList<Nightmare>>()
    /**
     * Dreams whose vividness was above 0.7. recordDream adds to this list without a size limit,
     * and recallDream picks from it.
     */
    private val significantDreams = ConcurrentHashMap<String, MutableList<SignificantDream>>()
    /**
     * Sleep quality per Pokemon. processExperienceInDream only updates an entry that already
     * exists and never creates one.
     */
    private val sleepState = ConcurrentHashMap<String, SleepState>()

    /**
     * Returns the stored profile or creates one. The nature matters only on the first call for an
     * id: later calls with a different nature get the existing profile unchanged. Every public
     * method except recallDream goes through here, so reading a report or asking for a wake-up
     * comment also creates a profile.
     */
    fun getProfile(pokemonId: String, nature: String): DreamProfile {
        return dreamProfiles.getOrPut(pokemonId) {
            DreamProfile(
                dreamVividness = getNatureDreamVividness(nature),
                nightmareFrequency = getNatureNightmareFrequency(nature)
            )
        }
    }

    /**
     * Maps a nature, ignoring case, to the starting dream vividness. Because a dream's vividness
     * is this value times a random number in [0,1), only natures whose value is above 0.7 (quirky
     * 0.75, naive 0.80) can ever produce a dream that counts as significant.
     */
    private fun getNatureDreamVividness(nature: String): Float {
        return when (nature.lowercase()) {
            "quirky" -> 0.75f  // Sogni molto vividi
            "calm" -> 0.70f    // Sogni chiari
            "jolly" -> 0.65f   // Sogni alegri
            "timid" -> 0.60f   // Sogni di protezione
            "brave" -> 0.50f   // Sogni di avventura
            "serious" -> 0.40f // Sogni pratici
            "naive" -> 0.80f   // Sogni di fantasia
            else -> 0.50f
        }
    }

    /**
     * Starting nightmare threshold for determineDreamType. For example, timid's 0.40 means a
     * scared, sad or angry timid Pokemon gets a nightmare on 40% of draws.
     */
    private fun getNatureNightmareFrequency(nature: String): Float {
        return when (nature.lowercase()) {
            "lonely" -> 0.35f   // Più incubi
            "timid" -> 0.40f   // Incubi frequenti
            "careful" -> 0.25f
            "brave" -> 0.15f   // Pochi incubi
            "jolly" -> 0.10f   // Pochissimi incubi
            else -> 0.20f
        }
    }

    /**
     * Simula un sogno
     */
    fun generateDream(
        pokemonId: String,
        nature: String,
        recentExperiences: List<String>,
        currentMood: String
    ): Dream? {
        // Creates the profile on first use, so the nature passed in the first call fixes its
        // vividness and nightmare values.
        val profile = getProfile(pokemonId, nature)
        // The type is chosen before any text is built, and the type alone decides which generator
        // runs and which emotion is recorded.
        val dreamType = determineDreamType(profile, nature, currentMood)

        // The result is typed as nullable only because generateMemoryDream is declared to return
        // String?. Its empty-experience path falls back to a pleasant dream.
        val content: String? = when (dreamType) {
            DreamType.NIGHTMARE -> generateNightmare(pokemonId, nature, recentExperiences)
            DreamType.MEMORY -> generateMemoryDream(recentExperiences, nature)
            DreamType.ADVENTURE -> generateAdventureDream(nature)
            DreamType.SYMBOLIC -> generateSymbolicDream(nature, currentMood)
            DreamType.LUCID -> generateLucidDream(nature)
            DreamType.PROPHETIC -> generatePropheticDream(nature)
            DreamType.PLEASANT -> generatePleasantDream(nature, currentMood)
            DreamType.ABSTRACT -> generateAbstractDream(nature)
        }

        // When this returns, nothing is recorded and totalDreams is not incremented.
        if (content == null) return null

        // basedOn is drawn separately from the experience that generateMemoryDream picked, so it
        // can name a different experience. It is null when the list is empty. Vividness lies in
        // [0, dreamVividness), e.g. 0.75 × 0.9 = 0.675.
        val dream = Dream(
            content = content,
            type = dreamType,
            basedOn = recentExperiences.randomOrNull(),
            emotion = getDreamEmotion(dreamType),
            vividness = profile.dreamVividness * Random.nextFloat()
        )

        // Registra sogno
        recordDream(pokemonId, dream)
        // This is incremented after recordDream, which may already have raised memorableDreams for
        // the same dream.
        profile.totalDreams++

        // Aggiorna temi ricorrenti
        updateRecurringThemes(pokemonId, dream)

        // By this point the dream has been added to recentDreams, possibly to significantDreams,
        // and to the theme counters.
        return dream
    }

    /**
     * One random draw is checked against thresholds in order, and the first match wins. The
     * profile sets the first two thresholds and the rest are fixed cut-offs. With default values
     * (nightmare 0.2, lucid 0.1) and a calm mood, the odds are LUCID 10%, MEMORY 20%, ADVENTURE
     * 20%, PLEASANT 15%, SYMBOLIC 10%, PROPHETIC 10% and ABSTRACT 15%.
     */
    private fun determineDreamType(
        profile: DreamProfile,
        nature: String,
        mood: String
    ): DreamType {
        // This single value is shared by every branch, so the bands overlap rather than being
        // drawn independently.
        val rand = Random.nextFloat()

        return when {
            // Both conditions must hold. With mood "scared" and nightmareFrequency 0.2, a draw of
            // 0.05 gives NIGHTMARE and therefore never reaches the lucid check. A draw of 0.05
            // with mood "happy" falls through to LUCID.
            rand < profile.nightmareFrequency && mood in listOf("scared", "sad", "angry") -> DreamType.NIGHTMARE
            // For a fearful mood, LUCID only happens when lucidDreamAbility is larger than
            // nightmareFrequency. Any draw below both thresholds becomes a nightmare first.
            rand < profile.lucidDreamAbility -> DreamType.LUCID
            // The fixed bands start at zero. A nightmareFrequency above 0.30 therefore takes over
            // MEMORY draws for fearful moods, and it can take over ADVENTURE draws up to the 0.5
            // cap that processExperienceInDream enforces.
            rand < 0.30f -> DreamType.MEMORY
            // ADVENTURE covers draws in [0.30, 0.50) that no earlier branch matched.
            rand < 0.50f -> DreamType.ADVENTURE
            // PLEASANT covers draws in [0.50, 0.65).
            rand < 0.65f -> DreamType.PLEASANT
            // SYMBOLIC covers draws in [0.65, 0.75).
            rand < 0.75f -> DreamType.SYMBOLIC
            // PROPHETIC covers draws in [0.75, 0.85). Everything from 0.85 up becomes ABSTRACT.
            rand < 0.85f -> DreamType.PROPHETIC
            else -> DreamType.ABSTRACT
        }
    }

    /**
     * Picks a fear phrase from a list chosen by nature, stores it as a Nightmare record with a
     * fear category and an intensity, and returns it wrapped in a first-person sentence. The
     * experiences argument does not affect the text.
     */
    private fun generateNightmare(pokemonId: String, nature: String, experiences: List<String>): String {
        // The lowercase nature selects among four phrase lists: brave, jolly, timid and one shared
        // by every other nature.
        val fears = when (nature.lowercase()) {
            "brave" -> Lang.tList(
                listOf("perdere una battaglia importante",
                "non riuscire a proteggere il trainer",
                "essere sconfitto davanti a tutti",
                "perdere la forza in un momento cruciale"),
                listOf("losing an important battle",
                "failing to protect my trainer",
                "being defeated in front of everyone",
                "losing my strength at a crucial moment")
            )
            "jolly" -> Lang.tList(
                listOf("tutti che mi ignorano",
                "non riuscire più a ridere o giocare",
                "essere completamente solo",
                "un mondo senza colori"),
                listOf("everyone ignoring me",
                "not being able to laugh or play anymore",
                "being completely alone",
                "a world without colors")
            )
            "timid" -> Lang.tList(
                listOf("essere inseguito da ombre spaventose",
                "essere perso in un luogo oscuro e sconosciuto",
                "il trainer che scompare e non lo trovo più",
                "cadere in un abisso senza fine"),
                listOf("being chased by terrifying shadows",
                "being lost in a dark and unknown place",
                "my trainer disappearing and I can't find them",
                "falling into an endless abyss")
            )
            else -> Lang.tList(
                listOf("un pericolo che non riesco a vedere",
                "correre senza arrivare mai",
                "urlare senza che esca la voce",
                "qualcosa di importante che sfugge"),
                listOf("a danger I can't see",
                "running but never arriving",
                "screaming but no sound comes out",
                "something important slipping away")
            )
        }

        // The category below is derived from this same phrase, so the stored fear always matches
        // the returned text.
        val nightmareContent = fears.random()
        // Intensity is 0.3 plus up to 0.5, so it lies in [0.3, 0.8). For example, a draw of 0.4
        // gives 0.3 + 0.2 = 0.5.
        val nightmare = Nightmare(
            content = nightmareContent,
            fear = extractFear(nightmareContent),
            intensity = 0.3f + Random.nextFloat() * 0.5f
        )

        // Nightmares are stored here at generation time, separately from the recordDream step that
        // generateDream runs afterwards.
        nightmares.getOrPut(pokemonId) { mutableListOf() }.add(nightmare)

        // The returned sentence contains only the phrase; the fear category and the intensity stay
        // in the stored record.
        return Lang.t("Ho sognato di $nightmareContent... era terribile.", "I dreamed about $nightmareContent... it was terrible.")
    }

    /**
     * Classifies a phrase by plain substring checks in Italian and English, in a fixed order. For
     * example, "losing my strength at a crucial moment" contains "losing" and maps to failure,
     * while "not being able to laugh or play anymore" matches nothing and maps to general.
     */
    private fun extractFear(nightmareContent: String): String {
        // The order decides overlaps, and the checks also match inside longer words. A phrase that
        // contained both "alone" and "losing" would be classed as abandonment.
        return when {
            // Abandonment keywords, for example "being completely alone" or "il trainer che
            // scompare".
            nightmareContent.contains("solo") || nightmareContent.contains("scompare") || nightmareContent.contains("alone") || nightmareContent.contains("disappearing") -> Lang.t("abbandono", "abandonment")
            // Failure keywords. "perdere" also covers "perdere la forza in un momento cruciale".
            nightmareContent.contains("sconfitto") || nightmareContent.contains("perdere") || nightmareContent.contains("defeated") || nightmareContent.contains("losing") -> Lang.t("fallimento", "failure")
            // Unknown keywords, for example "being lost in a dark and unknown place".
            nightmareContent.contains("oscuro") || nightmareContent.contains("ombre") || nightmareContent.contains("dark") || nightmareContent.contains("shadows") -> Lang.t("ignoto", "the unknown")
            // Loss-of-control keywords. Only the abyss phrase among the lists above contains them.
            nightmareContent.contains("cadere") || nightmareContent.contains("falling") -> Lang.t("perdita controllo", "loss of control")
            else -> Lang.t("generico", "general")
        }
    }

    /**
     * Retells one experience from the list in one of four templates.
     */
    private fun generateMemoryDream(experiences: List<String>, nature: String): String? {
        // An empty list never produces a memory text. The result is a pleasant dream built as if
        // the mood were neutral, but generateDream still records it with type MEMORY and emotion
        // "nostalgic".
        if (experiences.isEmpty()) return generatePleasantDream(nature, "neutral")

        // The experience is inserted verbatim into the template.
        val experience = experiences.random()

        // The Italian and English template lists are built with the same experience already
        // inserted, and Lang.tList receives both.
        val variations = Lang.tList(
            listOf("Ho rivissuto $experience nel sogno, ma era diverso...",
            "Ho sognato di $experience, come se stesse accadendo di nuovo.",
            "Nel sogno, $experience si mescolava con altre memorie.",
            "Ho sognato $experience, ma i dettagli erano strani."),
            listOf("I relived $experience in a dream, but it was different...",
            "I dreamed about $experience, as if it were happening again.",
            "In the dream, $experience was mixing with other memories.",
            "I dreamed of $experience, but the details were strange.")
        )

        // One template is picked at random, independently of the experience chosen above.
        return variations.random()
    }

    /**
     * Picks a random adventure phrase and wraps it in an exclamation. The nature argument does not
     * affect the result.
     */
    private fun generateAdventureDream(nature: String): String {
        // Both language lists are built before Lang.tList is called.
        val adventures = Lang.tList(
            listOf("esploravo terre sconosciute e meravigliose",
            "volavo sopra montagne altissime",
            "scoprivo un tesoro nascosto",
            "attraversavo una foresta magica",
            "nuotavo in un oceano di stelle",
            "scalavo una torre che toccava il cielo",
            "entravo in un mondo parallelo",
            "cavalcavo un Pokemon leggendario"),
            listOf("I was exploring unknown and wondrous lands",
            "I was flying over towering mountains",
            "I discovered a hidden treasure",
            "I was crossing a magical forest",
            "I was swimming in an ocean of stars",
            "I was climbing a tower that touched the sky",
            "I entered a parallel world",
            "I was riding a legendary Pokemon")
        )

        // Each language argument calls adventures.random() separately, so the two sentences are
        // built from independent draws before Lang.t receives them.
        return Lang.t("Ho sognato che ${adventures.random()}! Era incredibile!", "I dreamed that ${adventures.random()}! It was incredible!")
    }

    /**
     * Chooses the symbol list by mood: scared, sad and happy have their own lists, and every other
     * mood shares a neutral one. Unlike the other generators, it does not lowercase its input.
     */
    private fun generateSymbolicDream(nature: String, mood: String): String {
        val symbols = when (mood) {
            "scared" -> Lang.tList(
                listOf("ombre che mi seguivano",
                "una nebbia che nascondeva tutto",
                "scale che non finivano mai",
                "porte chiuse ovunque guardassi"),
                listOf("shadows following me",
                "a fog hiding everything",
                "stairs that never ended",
                "locked doors everywhere I looked")
            )
            "sad" -> Lang.tList(
                listOf("pioggia che cadeva solo su di me",
                "un ponte rotto che non potevo attraversare",
                "il cielo grigio e pesante",
                "camminare in cerchio senza uscita"),
                listOf("rain falling only on me",
                "a broken bridge I couldn't cross",
                "the sky gray and heavy",
                "walking in circles with no way out")
            )
            "happy" -> Lang.tList(
                listOf("un sole che non tramontava mai",
                "fiori che crescevano ovunque camminavo",
                "una luce dorata che mi avvolgeva",
                "porte che si aprivano davanti a me"),
                listOf("a sun that never set",
                "flowers growing everywhere I walked",
                "a golden light enveloping me",
                "doors opening before me")
            )
            else -> Lang.tList(
                listOf("uno specchio che mostrava qualcun altro",
                "un orologio senza lancette",
                "una strada che si biforcava all'infinito",
                "acqua che scorreva verso l'alto"),
                listOf("a mirror showing someone else",
                "a clock without hands",
                "a road branching endlessly",
                "water flowing upward")
            )
        }

        // As in the adventure generator, each language argument draws its own random symbol.
        return Lang.t("Ho fatto un sogno strano... c'era ${symbols.random()}.", "I had a strange dream... there was ${symbols.random()}.")
    }

    /**
     * Returns one of five complete lucid-dream sentences without any template.
     */
    private fun generateLucidDream(nature: String): String {
        // These are full sentences, not fragments, so they are returned without further wrapping.
        val lucidExperiences = Lang.tList(
            listOf("Mi sono reso conto che stavo sognando e ho potuto volare!",
            "Sapevo di sognare, così ho creato un mondo intero!",
            "Ho controllato il sogno e ho fatto cose impossibili!",
            "Ero consapevole nel sogno... ho parlato con me stesso.",
            "Nel sogno sapevo di dormire, e ho esplorato liberamente."),
            listOf("I realized I was dreaming and I could fly!",
            "I knew I was dreaming, so I created an entire world!",
            "I controlled the dream and did impossible things!",
            "I was aware in the dream... I talked to myself.",
            "In the dream I knew I was sleeping, and I explored freely.")
        )

        // The choice depends only on the random draw.
        return lucidExperiences.random()
    }

    /**
     * Returns one of five fixed, vague warning sentences. No actual prediction is generated.
     */
    private fun generatePropheticDream(nature: String): String {
        // As with the lucid generator, these are full sentences returned as they are.
        val prophecies = Lang.tList(
            listOf("Ho sognato qualcosa che sembrava... un avvertimento.",
            "Nel sogno ho visto qualcosa che potrebbe accadere...",
            "Ho avuto un sogno che sembrava un messaggio.",
            "C'era qualcosa di profetico nel mio sogno stanotte.",
            "Il sogno sembrava mostrarmi il futuro... forse."),
            listOf("I dreamed something that felt like... a warning.",
            "In the dream I saw something that might happen...",
            "I had a dream that felt like a message.",
            "There was something prophetic in my dream tonight.",
            "The dream seemed to show me the future... maybe.")
        )

        // The choice depends only on the random draw.
        return prophecies.random()
    }

    /**
     * Chooses the phrase list by nature (calm, brave, jolly, timid, or a shared default). The mood
     * argument does not change the output. generateMemoryDream also calls this as its fallback.
     */
    private fun generatePleasantDream(nature: String, mood: String): String {
        // The nature is lowercased, so "Calm" and "calm" give the same list.
        val pleasantDreams = when (nature.lowercase()) {
            "calm" -> Lang.tList(
                listOf("galleggiavo in un lago tranquillo sotto le stelle",
                "passeggiavo in un giardino pacifico",
                "meditavo su una montagna serena",
                "ascoltavo musica dolce in un luogo quieto"),
                listOf("I was floating in a calm lake under the stars",
                "I was walking in a peaceful garden",
                "I was meditating on a serene mountain",
                "I was listening to soft music in a quiet place")
            )
            "brave" -> Lang.tList(
                listOf("vincevo una battaglia epica",
                "ero celebrato come un eroe",
                "salvavo il mondo da un grande pericolo",
                "diventavo il più forte di tutti"),
                listOf("I was winning an epic battle",
                "I was celebrated as a hero",
                "I was saving the world from great danger",
                "I became the strongest of all")
            )
            "jolly" -> Lang.tList(
                listOf("giocavo con tutti i miei amici in un prato infinito",
                "c'era una festa gigante con musica e balli",
                "ridevo così tanto che mi svegliavo felice",
                "mangiavo dolci in un mondo fatto di caramelle"),
                listOf("I was playing with all my friends in an endless meadow",
                "there was a huge party with music and dancing",
                "I was laughing so hard I woke up happy",
                "I was eating sweets in a world made of candy")
            )
            "timid" -> Lang.tList(
                listOf("ero al sicuro in un posto caldo e accogliente",
                "il trainer mi abbracciava e mi diceva che andava tutto bene",
                "trovavo un nascondiglio perfetto dove riposare",
                "tutti erano gentili con me"),
                listOf("I was safe in a warm and cozy place",
                "my trainer hugged me and told me everything was okay",
                "I found a perfect hiding spot to rest",
                "everyone was kind to me")
            )
            else -> Lang.tList(
                listOf("tutto andava per il meglio",
                "ero circondato da persone care",
                "vivevo un momento di pura felicità",
                "il mondo era bello e pacifico"),
                listOf("everything was going great",
                "I was surrounded by loved ones",
                "I was living a moment of pure happiness",
                "the world was beautiful and peaceful")
            )
        }

        // Each language argument draws its own random phrase before Lang.t receives them.
        return Lang.t("Stanotte ho fatto un bel sogno... ${pleasantDreams.random()}.", "I had a beautiful dream last night... ${pleasantDreams.random()}.")
    }

    /**
     * Picks one of seven surreal sentences and puts an intro in front of it.
     */
    private fun generateAbstractDream(nature: String): String {
        // Both language lists hold seven entries in matching order.
        val abstracts = Lang.tList(
            listOf("Colori che non esistono danzavano nel vuoto.",
            "Sentivo musica fatta di sensazioni invece che suoni.",
            "Ero ovunque e in nessun luogo contemporaneamente.",
            "Il tempo scorreva al contrario e io capivo tutto.",
            "Numeri e forme fluttuavano creando pattern infiniti.",
            "Ero un'emozione pura, senza forma.",
            "Tutto si dissolveva e riformava in cicli eterni."),
            listOf("Colors that don't exist were dancing in the void.",
            "I heard music made of feelings instead of sounds.",
            "I was everywhere and nowhere at the same time.",
            "Time flowed backward and I understood everything.",
            "Numbers and shapes floated creating infinite patterns.",
            "I was a pure emotion, without form.",
            "Everything dissolved and reformed in eternal cycles.")
        )

        // As elsewhere, each language argument draws independently.
        return Lang.t("Ho fatto un sogno strano e astratto... ${abstracts.random()}", "I had a strange and abstract dream... ${abstracts.random()}")
    }

    /**
     * Fixed emotion label for each type. It is always an English word, whatever text language Lang
     * returns.
     */
    private fun getDreamEmotion(type: DreamType): String {
        // The `when` covers every enum value with no else branch, so adding a DreamType fails to
        // compile here until a label is added.
        return when (type) {
            // This label is stored on the Dream, not on the Nightmare record.
            DreamType.NIGHTMARE -> "fear"
            // MEMORY dreams get "nostalgic" even when their text came from the pleasant fallback.
            DreamType.MEMORY -> "nostalgic"
            // "excited" pairs with the exclamation that generateAdventureDream ends with.
            DreamType.ADVENTURE -> "excited"
            // SYMBOLIC dreams get "curious" whatever the mood that chose their symbols.
            DreamType.SYMBOLIC -> "curious"
            // "empowered" matches the control described in the lucid sentences.
            DreamType.LUCID -> "empowered"
            // "mysterious" matches the vague warning sentences.
            DreamType.PROPHETIC -> "mysterious"
            // "happy" for every pleasant dream, whatever the nature.
            DreamType.PLEASANT -> "happy"
            // "confused" for the surreal abstract sentences.
            DreamType.ABSTRACT -> "confused"
        }
    }

    /**
     * Appends to the rolling recent list and, for dreams vivid enough, adds a significant-dream
     * entry and bumps the profile's memorable count.
     */
    private fun recordDream(pokemonId: String, dream: Dream) {
        // The list is created on the first dream for this id.
        val dreams = recentDreams.getOrPut(pokemonId) { mutableListOf() }
        // New dreams go at the end, so lastOrNull in generateWakeUpComment returns the newest one.
        dreams.add(dream)

        // Mantieni solo gli ultimi 30 sogni
        if (dreams.size > 30) {
            // Only one element is removed per add, which is enough because each call adds exactly
            // one. The size goes 31 → 30, dropping the oldest dream.
            dreams.removeAt(0)
        }

        // Registra se è un sogno significativo
        if (dream.vividness > 0.7f) {
            // Significant entries copy the text and use vividness as their impact, with no meaning
            // attached. With the nature defaults, only quirky and naive profiles can get here. For
            // example, 0.8 × 0.9 = 0.72 passes, while a calm profile's maximum is under 0.70.
            significantDreams.getOrPut(pokemonId) { mutableListOf() }.add(
                SignificantDream(
                    content = dream.content,
                    meaning = null,
                    impact = dream.vividness
                )
            )
            // The profile is looked up by id rather than passed in. generateDream has already
            // created it, so this branch always finds it there.
            dreamProfiles[pokemonId]?.let { it.memorableDreams++ }
        }
    }

    /**
     * Counts dreams under a theme key derived only from the dream's type.
     */
    private fun updateRecurringThemes(pokemonId: String, dream: Dream) {
        // The map is created on the first dream for this id.
        val themes = recurringThemes.getOrPut(pokemonId) { mutableMapOf() }

        // Estrai tema dal tipo di sogno
        val theme = when (dream.type) {
            // "fear" is the key the insight method turns into its fears message.
            DreamType.NIGHTMARE -> "fear"
            // MEMORY dreams count as "past", including those from the pleasant fallback.
            DreamType.MEMORY -> "past"
            // ADVENTURE dreams count as "exploration".
            DreamType.ADVENTURE -> "exploration"
            // SYMBOLIC dreams count as "meaning".
            DreamType.SYMBOLIC -> "meaning"
            // PLEASANT dreams count as "happiness". LUCID, PROPHETIC and ABSTRACT fall to
            // "general" below.
            DreamType.PLEASANT -> "happiness"
            else -> "general"
        }

        // Read-increment-write. A theme's first dream stores 1, its second stores 2.
        themes[theme] = (themes[theme] ?: 0) + 1
    }

    /**
     * Genera commento al risveglio
     */
    fun generateWakeUpComment(pokemonId: String, nature: String): String? {
        // Calling this creates a profile for an unseen id as a side effect.
        val profile = getProfile(pokemonId, nature)

        // Probabilità di ricordare il sogno
        if (Random.nextFloat() > profile.dreamRecall) {
            // The recall check runs before any dream is looked up. With the default dreamRecall of
            // 0.4, about 60% of calls stop here.
            return null // Non ricorda
        }

        // Only the newest recent dream is considered, whatever its age or the sleep state.
        val dreams = recentDreams[pokemonId]
        // Null when this Pokemon has never had a dream recorded.
        val lastDream = dreams?.lastOrNull() ?: return null

        // The comment is based on the last dream's type, combined with the nature for nightmares
        // and pleasant dreams. MEMORY, SYMBOLIC and ABSTRACT share the generic line.
        return when (lastDream.type) {
            // Nightmare wake-ups have variants for timid, brave and calm; other natures get a
            // plain line.
            DreamType.NIGHTMARE -> when (nature.lowercase()) {
                "timid" -> Lang.t("*si sveglia agitato* H-ho fatto un brutto sogno...", "*wakes up agitated* I-I had a bad dream...")
                "brave" -> Lang.t("*si sveglia di scatto* Solo un incubo... niente di che.", "*jolts awake* Just a nightmare... no big deal.")
                "calm" -> Lang.t("*apre lentamente gli occhi* Un sogno inquietante...", "*slowly opens eyes* A disturbing dream...")
                else -> Lang.t("Ho fatto un brutto sogno stanotte...", "I had a bad dream last night...")
            }
            // Pleasant wake-ups have variants for jolly and naive.
            DreamType.PLEASANT -> when (nature.lowercase()) {
                "jolly" -> Lang.t("*si sveglia sorridente* Che bel sogno! Era fantastico!", "*wakes up smiling* What a great dream! It was fantastic!")
                "naive" -> Lang.t("Ohh... perché mi sono svegliato? Il sogno era bellissimo!", "Ohh... why did I wake up? The dream was so beautiful!")
                else -> Lang.t("Ho fatto un sogno piacevole stanotte...", "I had a pleasant dream last night...")
            }
            // ADVENTURE, LUCID and PROPHETIC each have one fixed line, whatever the nature.
            DreamType.ADVENTURE -> Lang.t("Ho sognato un'avventura incredibile!", "I dreamed of an incredible adventure!")
            // This line is returned for every LUCID dream, whatever the nature.
            DreamType.LUCID -> Lang.t("Ho controllato il mio sogno stanotte! Ero consapevole!", "I controlled my dream tonight! I was aware!")
            // This line is returned for every PROPHETIC dream, whatever the nature.
            DreamType.PROPHETIC -> Lang.t("Ho fatto un sogno strano... sembrava un messaggio...", "I had a strange dream... it felt like a message...")
            else -> Lang.t("Ho fatto un sogno interessante...", "I had an interesting dream...")
        }
    }

    /**
     * Richiama un sogno significativo
     */
    fun recallDream(pokemonId: String, nature: String): String? {
        // Unlike the other public methods, this does not create a profile. It needs at least one
        // dream with vividness above 0.7.
        val dreams = significantDreams[pokemonId] ?: return null

        // An existing but empty list also returns null.
        if (dreams.isEmpty()) return null

        // Probabilità fissa del 10%
        if (Random.nextFloat() > 0.1f) return null

        // Any stored significant dream can be picked, not only the most recent one.
        val dream = dreams.random()

        // The stored content is already a full dream sentence and is inserted after a
        // nature-specific lead-in.
        return when (nature.lowercase()) {
            "calm" -> Lang.t("Mi torna in mente un sogno che ho fatto... ${dream.content}", "A dream I had comes back to me... ${dream.content}")
            "jolly" -> Lang.t("Ehi, ho sognato una volta che ${dream.content}!", "Hey, I once dreamed that ${dream.content}!")
            "naive" -> Lang.t("Oh! Mi ricordo un sogno! ${dream.content}", "Oh! I remember a dream! ${dream.content}")
            else -> Lang.t("Ricordo un sogno... ${dream.content}", "I remember a dream... ${dream.content}")
        }
    }

    /**
     * Genera interpretazione dei sogni
     */
    fun generateDreamInsight(pokemonId: String, nature: String): String? {
        // Returns null before creating a profile if this id has never had a dream recorded.
        val themes = recurringThemes[pokemonId] ?: return null
        // The profile supplies dreamProcessing for the chance check below.
        val profile = getProfile(pokemonId, nature)

        // Probabilità proporzionale alla capacità di elaborazione
        if (Random.nextFloat() > profile.dreamProcessing * 0.2f) return null

        // Picks the theme with the highest count. On a tie, maxByOrNull keeps the first entry in
        // insertion order, which is the theme first seen.
        val dominantTheme = themes.maxByOrNull { it.value }?.key ?: return null

        // "general" and any other key fall through to the neutral line.
        return when (dominantTheme) {
            "fear" -> Lang.t("I miei sogni mi dicono che ho paure da affrontare...", "My dreams tell me I have fears to face...")
            "happiness" -> Lang.t("I miei sogni sono spesso felici... sono fortunato!", "My dreams are often happy... I'm lucky!")
            "exploration" -> Lang.t("Sogno spesso di esplorare... forse voglio avventura!", "I often dream of exploring... maybe I want adventure!")
            "meaning" -> Lang.t("I miei sogni cercano di dirmi qualcosa...", "My dreams are trying to tell me something...")
            "past" -> Lang.t("Sogno molto il passato... ci sono cose da elaborare.", "I dream a lot about the past... there are things to process.")
            else -> Lang.t("I miei sogni sono interessanti...", "My dreams are interesting...")
        }
    }

    /**
     * Elabora esperienza tramite sogni
     */
    fun processExperienceInDream(
        pokemonId: String,
        nature: String,
        experience: String,
        wasTraumatic: Boolean = false
    ) {
        // Raises nightmare frequency or sleep quality, then always raises dream processing.
        val profile = getProfile(pokemonId, nature)

        // Traumatic and non-traumatic experiences change different values.
        if (wasTraumatic) {
            // Le esperienze traumatiche aumentano probabilità di incubi
            profile.nightmareFrequency = (profile.nightmareFrequency + 0.05f).coerceAtMost(0.5f)
        } else {
            // Le esperienze non traumatiche migliorano il sonno
            sleepState[pokemonId]?.let {
                // Plus 0.02 up to 0.95. This runs only when a sleep state already exists for the
                // id; otherwise the call leaves sleep quality alone.
                it.sleepQuality = (it.sleepQuality + 0.02f).coerceAtMost(0.95f)
            }
        }

        // Aumenta capacità di elaborazione
        profile.dreamProcessing = (profile.dreamProcessing + 0.01f).coerceAtMost(0.9f)
    }

    /**
     * Report sistema sogni
     */
    fun getDreamReport(pokemonId: String, nature: String): String = buildString {
        // Creates a profile for an unseen id, so the report always has profile numbers, even with
        // no dreams.
        val profile = getProfile(pokemonId, nature)
        // This map, like the next three, may be missing for this id; those sections then show 0 or
        // nothing.
        val dreams = recentDreams[pokemonId]
        // Null when this id has no dreams, which leaves the themes section empty.
        val themes = recurringThemes[pokemonId]
        // Null until a dream with vividness above 0.7 has been recorded.
        val significant = significantDreams[pokemonId]
        // The local shadows the field only after this line. Its initializer still reads the
        // object's nightmares map.
        val nightmares = nightmares[pokemonId]

        // The header and footer rules are fixed lines. Only the id in the title changes.
        appendLine("═══════════════════════════════════════")
        // The raw id is printed as given.
        appendLine("   DREAM SYSTEM - $pokemonId")
        // Closes the title box.
        appendLine("═══════════════════════════════════════")
        // Blank line between the header and the profile section.
        appendLine()

        // The profile section shows the five rates as whole percentages.
        appendLine("DREAM PROFILE")
        // Multiplying by 100 and truncating with toInt: 0.5 shows as 50%, and 0.755 would show as
        // 75%.
        appendLine("   Vividness: ${(profile.dreamVividness * 100).toInt()}%")
        // Same truncation, e.g. the default 0.4 shows as 40%.
        appendLine("   Dream Recall: ${(profile.dreamRecall * 100).toInt()}%")
        // This reflects any increases from traumatic experiences, up to 50%.
        appendLine("   Nightmare Frequency: ${(profile.nightmareFrequency * 100).toInt()}%")
        // Nothing in this object changes this value, so it shows the starting 10% unless the
        // profile was changed elsewhere.
        appendLine("   Lucid Dream Ability: ${(profile.lucidDreamAbility * 100).toInt()}%")
        // This rises by one point per processed experience, up to 90%.
        appendLine("   Dream Processing: ${(profile.dreamProcessing * 100).toInt()}%")
        // Blank line before the statistics.
        appendLine()

        // Counts come from the profile and from the sizes of the stored lists.
        appendLine("DREAM STATISTICS")
        // Counts every dream recorded by generateDream, including ones trimmed from the recent
        // list.
        appendLine("   Total Dreams: ${profile.totalDreams}")
        // Matches the number of significant entries added, since both are increased at the same
        // point.
        appendLine("   Memorable Dreams: ${profile.memorableDreams}")
        // At most 30, because recordDream trims the list.
        appendLine("   Recent Dreams: ${dreams?.size ?: 0}")
        // Counts every stored nightmare, since that list is never trimmed.
        appendLine("   Nightmares: ${nightmares?.size ?: 0}")
        // The size of the significant list, which has no limit.
        appendLine("   Significant Dreams: ${significant?.size ?: 0}")
        // Blank line before the themes section.
        appendLine()

        // The themes section shows counts from updateRecurringThemes.
        appendLine("RECURRING THEMES")
        // These are the first three themes in insertion order, not the three most frequent.
        themes?.entries?.take(3)?.forEach { (theme, count) ->
            appendLine("   - $theme: $count times")
        }

        // Closing rule line.
        appendLine("═══════════════════════════════════════")
    }

    /**
     * Drops every piece of stored state for one id. The next call recreates a profile from the
     * nature passed to it.
     */
    fun reset(pokemonId: String) {
        // The next getProfile call rebuilds the profile from nature defaults, so counters and
        // raised rates restart.
        dreamProfiles.remove(pokemonId)
        // Clears the recent dreams, so wake-up comments return null until a new dream is recorded.
        recentDreams.remove(pokemonId)
        // Clears the theme counts, so dream insights return null until a new dream is recorded.
        recurringThemes.remove(pokemonId)
        // Clears the stored nightmare records.
        nightmares.remove(pokemonId)
        // Clears the significant dreams, so recallDream returns null for this id.
        significantDreams.remove(pokemonId)
        // Removing a missing key does nothing, so reset can be called for unknown or already-reset
        // ids.
        sleepState.remove(pokemonId)
    }
}
