/*
 * Tracks, per pokemonId, a language profile plus learned words, personal expressions, grammar
 * patterns and catchphrases, each kept in its own concurrent map inside this singleton, and uses
 * them to vary generated reply text. updateFromExperience turns level, battle, friendship and
 * conversation counts into a complexity level from 1 to 5 that it only raises. When the level
 * rises, it adds that level's word list to the acquired vocabulary; learnWord, developExpression
 * and developCatchphrase add further entries. enrichResponse reads all of this and, through
 * independent random draws, rewrites words and prepends or appends phrases, so output gains
 * variety only after the development methods have filled the maps. Most readers go through
 * getProfile, which creates a default profile on first use, and reset drops everything stored for
 * an id.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * LanguageGrowth
 * 
 * Sistema di crescita linguistica che permette ai Pokémon di evolversi nel linguaggio,
 * passando da livelli semplici a strutture più complesse.
 * 
 * Basato su:
 * - Livello Pokémon (acquisizione vocabolario)
 * - Esperienze di battaglia (aggiornamento pattern)
 * - Livello di amicizia (maturità linguistica)
 * - Natura (espressività stilistica)
 */
object LanguageGrowth {

    // =========================================================================
    // LIVELLI LINGUISTICI
    // =========================================================================
    // Livello 1: Espressioni base, verbi primari
    // Livello 2: Connettori semplici, frasi più lunghe
    // Livello 3: Subordinate, vocabolario esteso
    // Livello 4: Costruzioni complesse, metafore
    // Livello 5: Maestria linguistica, stile personale
    
    // =========================================================================
    // SISTEMA DI CRESCITA
    // =========================================================================
    
    data class LinguisticProfile(
        var vocabularySize: Int = 50,           // Dimensione vocabolario attuale
        var avgSentenceLength: Float = 5f,      // Lunghezza media frasi
        var complexityLevel: Int = 1,           // Livello complessità 1-5
        var formalityLevel: Float = 0.5f,       // 0=informale, 1=formale
        var emotionalExpressiveness: Float = 0.5f, // Quanto esprime emozioni
        var totalWordsSpoken: Long = 0,         // Parole totali pronunciate
        var uniqueStructuresUsed: Int = 0,      // Strutture frasali diverse usate
        var lastLevelUp: Long = System.currentTimeMillis()
    )
    
    /**
     * Live profiles keyed by pokemonId; getProfile hands out the stored instance itself, so
     * changes callers make to its var fields persist here.
     */
    private val linguisticLevel = ConcurrentHashMap<String, LinguisticProfile>()
    
    /**
     * Creates and stores a default profile (complexity 1, vocabulary 50) when the id is new, so
     * every caller gets a non-null profile but the id also becomes registered.
     */
    fun getProfile(pokemonId: String): LinguisticProfile =
        linguisticLevel.getOrPut(pokemonId) { LinguisticProfile() }

    /**
     * Read-only lookup: unlike getProfile it creates no entry, and answers 1 for an unknown id,
     * matching what a default profile would report.
     */
    fun getComplexityLevel(pokemonId: String): Int =
        linguisticLevel[pokemonId]?.complexityLevel ?: 1
    
    /**
     * Aggiorna il profilo linguistico basandosi sull'esperienza
     */
    fun updateFromExperience(
        pokemonId: String,
        level: Int,
        battleCount: Int,
        friendshipLevel: Int,
        conversationCount: Int
    ) {
        // Creates the profile if missing. The four inputs are weighted into one score, e.g. level
        // 15, 30 battles, friendship 40 and 25 conversations give 1 + 1 + 0.5 + 0.5 = 3. Later
        // lines set vocabularySize to 50 + 2·level + conversations/10 and avgSentenceLength to 5 +
        // 2·complexity, e.g. 11 at complexity 3.
        val profile = getProfile(pokemonId)
        
        // Calcola livello complessità basato su esperienze combinate
        val expScore = (level / 15f) + (battleCount / 30f) + (friendshipLevel / 80f) + (conversationCount / 50f)
        // roundToInt rounds halves up (2.5 becomes 3) and the clamp keeps the result in 1..5, so
        // all-zero input still yields 1 and very large input stops at 5.
        val newComplexity = expScore.roundToInt().coerceIn(1, 5)
        
        // Only an increase is applied, so a later call with lower counts never lowers the level;
        // since a profile starts at 1, the first rise needs a score that rounds to at least 2.
        if (newComplexity > profile.complexityLevel) {
            profile.complexityLevel = newComplexity
            // On a jump straight from 1 to 4 only the level-4 list is added; the lists of skipped
            // levels and of level 1 are not copied by this path, and these words bypass
            // learnWord's length check and 500-word cap.
            profile.lastLevelUp = System.currentTimeMillis()
            
            // Acquisisci nuovo vocabolario
            vocabularyByLevel[newComplexity]?.forEach { word ->
                acquiredVocabulary.getOrPut(pokemonId) { mutableSetOf() }.add(word)
            }
        }
        
        // Aggiorna dimensione vocabolario
        profile.vocabularySize = 50 + (level * 2) + (conversationCount / 10)
        
        // Lunghezza media frasi crescente
        profile.avgSentenceLength = 5f + (profile.complexityLevel * 2f)
    }
    
    // =========================================================================
    // ACQUISIZIONE VOCABOLARIO
    // =========================================================================
    
    // Vocabolario disponibile per livello
    private val vocabularyByLevel = mapOf(
        1 to listOf("bene", "male", "sì", "no", "ciao", "fame", "sonno", "paura", "felice", "triste"),
        2 to listOf("forse", "però", "perché", "quando", "dove", "molto", "poco", "sempre", "mai", "insieme"),
        3 to listOf("probabilmente", "sicuramente", "comunque", "nonostante", "sebbene", "pertanto", "inoltre", "tuttavia"),
        4 to listOf("indubbiamente", "presumibilmente", "conseguentemente", "nondimeno", "ciononostante", "effettivamente"),
        5 to listOf("inequivocabilmente", "paradossalmente", "intrinsecamente", "ontologicamente", "epistemologicamente")
    )
    
    // Traduzioni nature → categorie esperienziali
    private fun getNatureCategory(nature: String): String {
        // Groups the named natures into four categories that select phrase sets; matching ignores
        // case, and any unlisted name falls back to calm, so callers always receive one of the
        // four values.
        return when (nature.lowercase()) {
            "docile", "gentle", "modest", "bashful", "bold", "calm", "mild", "quiet", "timid", "careful", "serious" -> "calm"
            "impish", "quirky", "lax", "sassy", "relaxed" -> "sassy"
            "adamant", "lonely", "brave", "naughty" -> "brave"
            "hasty", "jolly", "naive" -> "jolly"
            else -> "calm" // default
        }
    }
    
    // Parole apprese per Pokémon
    private val acquiredVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    
    /**
     * Insegna una nuova parola al Pokémon
     */
    fun learnWord(pokemonId: String, word: String) {
        // Words shorter than 3 or longer than 20 characters are dropped without touching the
        // profile.
        if (word.length < 3 || word.length > 20) return
        
        // mutableSetOf gives a LinkedHashSet, which keeps insertion order, so first() below
        // returns the earliest word still stored.
        val vocab = acquiredVocabulary.getOrPut(pokemonId) { mutableSetOf() }
        // Stored lowercase, so 'Ciao' and 'ciao' count once; re-adding an existing word leaves its
        // position unchanged.
        vocab.add(word.lowercase())
        
        // Limita vocabolario a 500 parole, rimuovendo la più vecchia
        if (vocab.size > 500) {
            // Only the single oldest word is removed per call; when learnWord alone fills the set,
            // this holds it at 500 as the 501st distinct word pushes out the oldest.
            vocab.remove(vocab.first())
        }
        
        // This overwrites the value updateFromExperience computes (e.g. level 20 with 35
        // conversations gives 50 + 40 + 3 = 93), so whichever of the two methods runs last decides
        // vocabularySize.
        getProfile(pokemonId).vocabularySize = vocab.size + 50
    }

    // =========================================================================
    // ESPRESSIONI PERSONALI
    // =========================================================================
    
    // Tracking espressioni personali sviluppate
    private val personalExpressions = ConcurrentHashMap<String, MutableList<String>>()
    
    // Pattern grammaticali appresi
    private val learnedPatterns = ConcurrentHashMap<String, MutableSet<GrammarPattern>>()
    /**
     * Element type of learnedPatterns; as a data class, its equality and hash cover pattern,
     * complexity and the examples list.
     */
    data class GrammarPattern(
        val pattern: String,
        val complexity: Int,
        val examples: MutableList<String> = mutableListOf()
    )
    
    /**
     * Sviluppa un'espressione personale basata sulla natura e sull'esperienza
     */
    fun developExpression(pokemonId: String, nature: String, context: String) {
        // One list per id, created on the first call, holding unique expression texts.
        val expressions = personalExpressions.getOrPut(pokemonId) { mutableListOf() }
        // Read for its complexity level; creates the profile if needed.
        val profile = getProfile(pokemonId)
        
        // Oltre 20 espressioni, se ne aggiungono solo raramente
        if (expressions.size >= 20 && Random.nextFloat() > 0.1f) return
        
        // Once 20 expressions exist, the early return above lets a call through only when the draw
        // is at most 0.1, about one call in ten. The text depends only on nature category,
        // complexity and what Lang.t returns, so repeated calls at one level yield the same
        // string.
        val newExpression = generatePersonalExpression(nature, profile.complexityLevel, context)
        // The contains check stops duplicates, and a null from an out-of-range complexity adds
        // nothing.
        if (newExpression != null && !expressions.contains(newExpression)) {
            expressions.add(newExpression)
        }
    }
    
    /**
     * Maps category and complexity to one fixed line each; complexity outside 1..5 yields null.
     */
    private fun generatePersonalExpression(nature: String, complexity: Int, context: String): String? {
        val natureCategory = getNatureCategory(nature)
        return when (natureCategory) {
            "calm" -> when (complexity) {
                1 -> "Hmm..."
                2 -> Lang.t("Interessante...", "Interesting...")
                3 -> Lang.t("Questo richiede riflessione.", "This requires reflection.")
                4 -> Lang.t("La contemplazione rivela verità nascoste.", "Contemplation reveals hidden truths.")
                5 -> Lang.t("Nella quiete dell'essere, trovo la vera essenza della comprensione.", "In the stillness of being, I find the true essence of understanding.")
                else -> null
            }
            "brave" -> when (complexity) {
                1 -> Lang.t("Forza!", "Strength!")
                2 -> Lang.t("Non mi arrendo!", "I won't give up!")
                3 -> Lang.t("Il coraggio è la mia bussola!", "Courage is my compass!")
                4 -> Lang.t("L'onore guida ogni mia azione!", "Honor guides my every action!")
                5 -> Lang.t("La mia forza è leggenda, e insieme siamo invincibili!", "My strength is legend, and together we're invincible!")
                else -> null
            }
            "jolly" -> when (complexity) {
                1 -> "Yippie!"
                2 -> Lang.t("Che spasso!", "What a blast!")
                3 -> Lang.t("L'entusiasmo mi travolge!", "Enthusiasm overwhelms me!")
                4 -> Lang.t("La gioia permea ogni fibra del mio essere!", "Joy permeates every fiber of my being!")
                5 -> Lang.t("Ogni momento è una festa dell'anima!", "Every moment is a celebration of the soul!")
                else -> null
            }
            "sassy" -> when (complexity) {
                1 -> Lang.t("Ovvio!", "Obviously!")
                2 -> Lang.t("Come no!", "But of course!")
                3 -> Lang.t("Naturalmente, sono io!", "Naturally, it's me!")
                4 -> Lang.t("La mia superiorità è autoevidente!", "My superiority is self-evident!")
                5 -> Lang.t("L'universo stesso applaude la mia magnificenza, ovviamente.", "The universe itself applauds my magnificence, obviously.")
                else -> null
            }
            else -> null
        }
    }

    // =========================================================================
    // CATCHPHRASE PERSONALI
    // =========================================================================
    
    private val catchphrases = ConcurrentHashMap<String, MutableList<String>>()
    
    /**
     * Same growth scheme as developExpression, but capped at 5 phrases, after which a call
     * proceeds only about one time in twenty (draw at most 0.05).
     */
    fun developCatchphrase(pokemonId: String, nature: String, speciesName: String) {
        val phrases = catchphrases.getOrPut(pokemonId) { mutableListOf() }
        
        // Oltre 5 catchphrases, se ne aggiungono solo raramente
        if (phrases.size >= 5 && Random.nextFloat() > 0.05f) return
        
        // The phrase is drawn at random from the category's list, so repeated calls keep adding
        // new entries until the draws only hit phrases already stored.
        val catchphrase = generateCatchphrase(nature, speciesName)
        if (catchphrase != null && !phrases.contains(catchphrase)) {
            phrases.add(catchphrase)
        }
    }
    
    /**
     * Returns null when no catchphrase has been developed for the id.
     */
    fun getCatchphrase(pokemonId: String): String? =
        catchphrases[pokemonId]?.randomOrNull()
    
    /**
     * Only the nature category steers the choice; Lang.tList supplies the list and random() picks
     * one entry from it.
     */
    private fun generateCatchphrase(nature: String, speciesName: String): String? {
        val species = speciesName.lowercase()
        return when (getNatureCategory(nature)) {
            "calm" -> Lang.tList(
                listOf("La pazienza è virtù.", "Tutto a suo tempo.", "La fretta è cattiva consigliera.", "Nella calma risiede la forza."),
                listOf("Patience is a virtue.", "Everything in its time.", "Haste is a poor adviser.", "In calm lies strength.")
            ).random()
            "brave" -> Lang.tList(
                listOf("Mai un passo indietro!", "La vittoria o niente!", "Il coraggio è la mia forza!", "Nessuno mi fermerà!"),
                listOf("Never a step back!", "Victory or nothing!", "Courage is my strength!", "Nobody will stop me!")
            ).random()
            "jolly" -> Lang.tList(
                listOf("Alla faccia della noia!", "Divertimento in arrivo!", "È sempre ora di giocare!", "La vita è troppo corta per essere seri!"),
                listOf("Take that, boredom!", "Fun incoming!", "It's always playtime!", "Life's too short to be serious!")
            ).random()
            "sassy" -> Lang.tList(
                listOf("Sono semplicemente il migliore!", "Nessuno fa le cose come me!", "La perfezione ha un nome: il mio!", "Ammirami, è gratis!"),
                listOf("I'm simply the best!", "Nobody does it like me!", "Perfection has a name: mine!", "Admire me, it's free!")
            ).random()
            else -> null
        }
    }

    // =========================================================================
    // RISPOSTE ARRICCHITE
    // =========================================================================
    
    /**
     * Arricchisce una risposta con vocabolario e strutture più complesse
     * basate sul livello linguistico del Pokémon
     */
    fun enrichResponse(pokemonId: String, baseResponse: String, nature: String): String {
        // Creates the profile if missing. The steps run in a fixed order, each behind its own
        // random draw, so a result can read: catchphrase, emotive comment, base text with upgraded
        // words, learned-word remark, personal expression.
        val profile = getProfile(pokemonId)
        var enriched = baseResponse
        
        // Sostituisci parole semplici con sinonimi più complessi
        if (profile.complexityLevel >= 3) {
            // Word upgrades start at complexity 3; lower levels keep the base wording.
            enriched = upgradeVocabulary(enriched, profile.complexityLevel)
        }
        
        // Usa occasionalmente una parola appresa
        try {
            // useAcquiredWord has its own 15% gate and the 12% draw below follows it, so a
            // learned-word remark is appended in about 0.15 × 0.12 = 1.8% of calls. Any exception
            // here is swallowed and enriched keeps its earlier value.
            val acquired = useAcquiredWord(pokemonId, nature)
            if (acquired != null) {
                val wordUsage = acquired
                if (Random.nextFloat() < 0.12f) {
                    enriched += " $wordUsage"
                }
            }
        } catch (e: Exception) {}
        
        // Aggiungi espressioni emotive se appropriato
        try {
            // With 10% chance, the raw nature name (not its category) picks a mood, and natures
            // outside these lists skip the step. emotiveExpressions has no 'neutral' key, so calm
            // and gentle natures add nothing here either.
            if (Random.nextFloat() < 0.1f) {
                val moodName = when (nature.lowercase()) {
                    in listOf("jolly", "hasty", "naive") -> "happy"
                    in listOf("timid", "bashful") -> "scared"
                    in listOf("brave", "adamant") -> "happy"
                    in listOf("calm", "gentle") -> "neutral"
                    else -> null
                }
                if (moodName != null) {
                    val emotiveComment = generateEmotiveExpression(pokemonId, moodName)
                    if (emotiveComment != null) {
                        // Prepended, so the emotive comment precedes the response text.
                        enriched = "$emotiveComment $enriched"
                    }
                }
            }
        } catch (e: Exception) {}
        
        // Aggiungi espressione personale occasionale
        if (Random.nextFloat() < 0.1f) {
            // Appended with 10% chance; nothing happens when developExpression has stored no
            // expression for the id.
            personalExpressions[pokemonId]?.randomOrNull()?.let {
                enriched = "$enriched $it"
            }
        }
        
        // Aggiungi catchphrase raramente
        if (Random.nextFloat() < 0.05f) {
            // Checked last and prepended, so a catchphrase lands in front of any emotive comment
            // added earlier; this needs developCatchphrase to have run for the id.
            catchphrases[pokemonId]?.randomOrNull()?.let {
                enriched = "$it $enriched"
            }
        }
        
        return enriched
    }
    
    /**
     * Tries each pair from the level's table separately, so several different words can be
     * upgraded in one call.
     */
    private fun upgradeVocabulary(text: String, complexity: Int): String {
        var upgraded = text
        
        // Mapping parole semplici → complesse
        val replacements = when (complexity) {
            // Lang.tMap supplies the table for levels 3 to 5; any other complexity gets an empty
            // map and the text comes back unchanged.
            3 -> Lang.tMap(
                mapOf(
                    "bene" to "ottimamente",
                    "male" to "sfavorevolmente",
                    "molto" to "considerevolmente",
                    "forse" to "presumibilmente"
                ),
                mapOf("good" to "excellently", "bad" to "unfavorably", "very" to "considerably", "maybe" to "presumably")
            )
            4 -> Lang.tMap(
                mapOf(
                    "bene" to "eccellentemente",
                    "male" to "deplorevolmente",
                    "molto" to "straordinariamente",
                    "forse" to "verosimilmente",
                    "perché" to "in quanto"
                ),
                mapOf(
                    "good" to "splendidly",
                    "bad" to "deplorably",
                    "very" to "extraordinarily",
                    "maybe" to "plausibly",
                    "because" to "inasmuch as"
                )
            )
            5 -> Lang.tMap(
                mapOf(
                    "bene" to "in maniera encomiabile",
                    "male" to "in modo deprecabile",
                    "molto" to "in misura notevole",
                    "perché" to "giacché"
                ),
                mapOf(
                    "good" to "in a commendable manner",
                    "bad" to "in a deplorable fashion",
                    "very" to "to a remarkable degree",
                    "because" to "for the reason that"
                )
            )
            else -> emptyMap()
        }
        // The case-insensitive substring test, together with a 30% draw per word, only
        // pre-filters: in 'benevolo' the test passes but the whole-word regex replaces nothing.
        // Every whole-word match of a chosen word is replaced, and the new text is inserted as
        // written, without the old capitalisation, e.g. 'Bene!' at level 3 with the Italian table
        // becomes 'ottimamente!'.
        replacements.forEach { (old, new) ->
            if (upgraded.contains(old, ignoreCase = true) && Random.nextFloat() < 0.3f) {
                // Regex.escape makes the key literal inside the pattern, and the \b anchors limit
                // the match to whole words.
                upgraded = upgraded.replace(Regex("\\b${Regex.escape(old)}\\b", RegexOption.IGNORE_CASE), new)
            }
        }
        
        return upgraded
    }

    // =========================================================================
    // ESPRESSIONI EMOTIVE COMPLESSE
    // =========================================================================
    
    private val emotiveExpressions = mapOf(
        1 to mapOf(
            "happy" to Lang.tList(
                listOf("Yay!", "Bello!", "Evviva!"),
                listOf("Yay!", "Nice!", "Hooray!")
            ),
            "sad" to Lang.tList(
                listOf("Oh no...", "Triste...", "*sigh*"),
                listOf("Oh no...", "Sad...", "*sigh*")
            ),
            "angry" to Lang.tList(
                listOf("Grr!", "No!", "Basta!"),
                listOf("Grr!", "No!", "Enough!")
            ),
            "scared" to Lang.tList(
                listOf("Aiuto!", "Paura!", "*trema*"),
                listOf("Help!", "Scary!", "*trembles*")
            )
        ),
        2 to mapOf(
            "happy" to Lang.tList(
                listOf("Sono contento!", "Che gioia!", "Mi piace!"),
                listOf("I'm happy!", "What joy!", "I like it!")
            ),
            "sad" to Lang.tList(
                listOf("Mi dispiace...", "Che peccato...", "Non è bello..."),
                listOf("I'm sorry...", "What a shame...", "That's not nice...")
            ),
            "angry" to Lang.tList(
                listOf("Sono arrabbiato!", "Non è giusto!", "Mi hai stufato!"),
                listOf("I'm angry!", "That's not fair!", "I'm fed up!")
            ),
            "scared" to Lang.tList(
                listOf("Ho paura...", "È spaventoso!", "Non mi piace..."),
                listOf("I'm scared...", "It's frightening!", "I don't like this...")
            )
        ),
        3 to mapOf(
            "happy" to Lang.tList(
                listOf("Provo una gioia immensa!", "Il mio cuore è colmo di felicità!", "Questo mi rende davvero felice!"),
                listOf("I feel immense joy!", "My heart is full of happiness!", "This truly makes me happy!")
            ),
            "sad" to Lang.tList(
                listOf("Una profonda tristezza mi avvolge...", "Il mio cuore è pesante...", "Sento un vuoto dentro..."),
                listOf("A deep sadness surrounds me...", "My heart is heavy...", "I feel an emptiness inside...")
            ),
            "angry" to Lang.tList(
                listOf("La rabbia mi consuma!", "Non posso tollerare questo!", "È inaccettabile!"),
                listOf("Anger consumes me!", "I cannot tolerate this!", "This is unacceptable!")
            ),
            "scared" to Lang.tList(
                listOf("Un brivido mi percorre la schiena...", "Il terrore mi paralizza...", "Sento un'angoscia crescente..."),
                listOf("A chill runs down my spine...", "Terror paralyzes me...", "I feel a growing anguish...")
            )
        ),
        4 to mapOf(
            "happy" to Lang.tList(
                listOf("Un'euforia ineffabile pervade il mio essere!", "La beatitudine che provo trascende le parole!"),
                listOf("An ineffable euphoria pervades my being!", "The bliss I feel transcends words!")
            ),
            "sad" to Lang.tList(
                listOf("Una malinconia esistenziale mi attanaglia...", "L'abisso della tristezza mi guarda..."),
                listOf("An existential melancholy grips me...", "The abyss of sadness gazes back...")
            ),
            "angry" to Lang.tList(
                listOf("Un'ira giustificata arde nel mio petto!", "La mia pazienza, virtù tanto coltivata, è esaurita!"),
                listOf("A justified wrath burns in my chest!", "My patience, such a cultivated virtue, is exhausted!")
            ),
            "scared" to Lang.tList(
                listOf("Un terrore ancestrale risveglia paure sopite...", "L'ignoto mi scruta con occhi vuoti..."),
                listOf("An ancestral terror awakens dormant fears...", "The unknown gazes at me with empty eyes...")
            )
        ),
        5 to mapOf(
            "happy" to Lang.tList(
                listOf("L'estasi che permea la mia coscienza sfida ogni tentativo di articolazione verbale!"),
                listOf("The ecstasy permeating my consciousness defies every attempt at verbal articulation!")
            ),
            "sad" to Lang.tList(
                listOf("La condizione esistenziale della malinconia rivela verità sul nostro essere-nel-mondo..."),
                listOf("The existential condition of melancholy reveals truths about our being-in-the-world...")
            ),
            "angry" to Lang.tList(
                listOf("L'indignazione che mi pervade è il riflesso di un'ingiustizia ontologica!"),
                listOf("The indignation pervading me reflects an ontological injustice!")
            ),
            "scared" to Lang.tList(
                listOf("L'angoscia heideggeriana di fronte al nulla si manifesta in tutta la sua potenza..."),
                listOf("The Heideggerian anguish before nothingness manifests in all its power...")
            )
        )
    )
    
    /**
     * Picks a random line for the emotion at the id's complexity level from the table above, which
     * has rows 1 to 5, each with happy, sad, angry and scared. Creates the profile if missing.
     */
    fun generateEmotiveExpression(pokemonId: String, emotion: String): String? {
        val profile = getProfile(pokemonId)
        // The clamp keeps a level set outside 1..5 on the profile pointing at an existing table
        // row.
        val level = profile.complexityLevel.coerceIn(1, 5)
        
        // The emotion name is lowercased first; an unknown name or an empty list gives null.
        return emotiveExpressions[level]?.get(emotion.lowercase())?.randomOrNull()
    }

    // =========================================================================
    // STRUTTURE FRASALI COMPLESSE
    // =========================================================================
    
    private val structuresByLevel = mapOf(
        1 to listOf(
            "{subject} {verb}.",
            "Io {verb}.",
            "{emotion}!"
        ),
        2 to listOf(
            "{subject} {verb} {object}.",
            "Quando {condition}, {result}.",
            "Forse {statement}."
        ),
        3 to listOf(
            "Anche se {condition}, {result}.",
            "Non solo {a}, ma anche {b}.",
            "A causa di {cause}, {effect}."
        ),
        4 to listOf(
            "Considerando che {premise}, ne consegue che {conclusion}.",
            "Sebbene {concession}, tuttavia {main point}.",
            "Dal momento che {reason}, {consequence}."
        ),
        5 to listOf(
            "Se e solo se {condition}, allora {result}.",
            "In virtù di {principle}, si può affermare che {claim}.",
            "È paradossale come {paradox}."
        )
    )
    
    /**
     * Fills a randomly chosen template for the id's complexity level. Level 1 returns null, so
     * level-1 templates are never used by this method.
     */
    fun generateComplexSentence(pokemonId: String, subject: String, verb: String, obj: String = ""): String? {
        val profile = getProfile(pokemonId)
        val level = profile.complexityLevel
        if (level < 2) return null
        
        val structures = structuresByLevel[level] ?: return null
        val structure = structures.random()
        
        // Only these six placeholders are filled, all from the caller's words: at level 2, subject
        // 'Pikachu' and verb 'corre' turn 'Quando {condition}, {result}.' into 'Quando Pikachu,
        // corre.', and the default empty obj gives 'Pikachu corre .'. Other placeholders in the
        // level 3 to 5 templates stay in the text as written.
        return structure
            .replace("{subject}", subject)
            .replace("{verb}", verb)
            .replace("{object}", obj)
            .replace("{statement}", "$subject $verb")
            .replace("{condition}", subject)
            .replace("{result}", verb)
    }

    // =========================================================================
    // UTILIZZO VOCABOLARIO ACQUISITO
    // =========================================================================
    
    /**
     * Sceglie una parola appresa da usare nella risposta
     */
    fun useAcquiredWord(pokemonId: String, nature: String): String? {
        // Returns null when the id has no stored words, without any random draw.
        val vocab = acquiredVocabulary[pokemonId] ?: return null
        if (vocab.isEmpty()) return null
        
        // Usata solo nel 15% dei casi
        if (Random.nextFloat() > 0.15f) return null
        
        // Reached only when the draw is at most 0.15; picks any stored word uniformly, including
        // level lists added by updateFromExperience.
        val word = vocab.random()
        
        // The nature category chooses the framing sentence placed around the word.
        return when (getNatureCategory(nature)) {
            "calm" -> Lang.t("Come si dice...", "As they say...") + " $word."
            "brave" -> "$word! " + Lang.t("Una parola forte come me!", "A strong word, just like me!")
            "jolly" -> "$word! " + Lang.t("Adoro usare parole nuove!", "I love using new words!")
            "sassy" -> "$word... " + Lang.t("Visto quanto sono eloquente?", "See how eloquent I am?")
            else -> "Hmm... $word!"
        }
    }

    // =========================================================================
    // STATISTICHE
    // =========================================================================
    
    fun getStats(pokemonId: String): String {
        // Creates a default profile for an unknown id, while the word, expression and catchphrase
        // counts fall back to 0 without creating entries.
        val profile = getProfile(pokemonId)
        val vocab = acquiredVocabulary[pokemonId]
        val expressions = personalExpressions[pokemonId]
        val phrases = catchphrases[pokemonId]
        
        return buildString {
            appendLine("[Language Growth - $pokemonId]")
            appendLine("Livello complessità: ${profile.complexityLevel}/5")
            appendLine("Vocabolario: ${profile.vocabularySize} parole")
            appendLine("Parole acquisite: ${vocab?.size ?: 0}")
            appendLine("Espressioni personali: ${expressions?.size ?: 0}")
            appendLine("Catchphrases: ${phrases?.size ?: 0}")
            // Fractions print as whole percentages by truncation, so the default 0.5 shows as 50%.
            appendLine("Formalità: ${(profile.formalityLevel * 100).toInt()}%")
            appendLine("Espressività emotiva: ${(profile.emotionalExpressiveness * 100).toInt()}%")
        }
    }
    
    /**
     * Removes the id from all five per-id maps; the next getProfile call starts again from a
     * default profile at complexity 1.
     */
    fun reset(pokemonId: String) {
        linguisticLevel.remove(pokemonId)
        acquiredVocabulary.remove(pokemonId)
        personalExpressions.remove(pokemonId)
        learnedPatterns.remove(pokemonId)
        catchphrases.remove(pokemonId)
    }
}
