/*
 * Keeps, per id, a creature's philosophical views, beliefs, theories, existential questions and
 * insights, and turns them into short Italian reflective lines. State sits in one concurrent map:
 * getState creates a default record on first use, and initializePhilosophy tunes its traits from a
 * nature and a level and seeds views, beliefs and a question from the private banks below. Each
 * generator first rolls a random gate, often scaled by those traits, and returns null when the
 * roll fails. learnWisdom, updateBelief and answerExistentialQuestion change the record, and
 * getThinkingContextForPrompt summarises it as text.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * DeepThinking - Sistema di pensiero filosofico, teorie e esistenzialismo
 *
 * Dota il Pokemon di:
 * - Pensiero filosofico
 * - Teorie sul mondo
 * - Domande esistenziali
 * - Riflessioni profonde
 * - Contemplazioni
 * - Punti di vista personali
 */
object DeepThinking {

    // ==================== DATA CLASSES ====================

    data class ThinkingState(
        val pokemonId: String,

        // Visioni filosofiche
        var philosophicalViews: MutableMap<String, PhilosophicalView> = mutableMapOf(),

        // Convinzioni sul mondo
        var worldBeliefs: MutableList<WorldBelief> = mutableListOf(),

        // Teorie personali
        var personalTheories: MutableList<Theory> = mutableListOf(),

        // Domande esistenziali
        var existentialQuestions: MutableList<ExistentialQuestion> = mutableListOf(),

        // Riflessioni accumulate
        var learnedWisdom: MutableList<Wisdom> = mutableListOf(),

        // Stato contemplativo attuale
        var currentContemplation: String? = null,

        // Livello di profondità intellettuale
        var intellectualCuriosity: Float = 0.5f,
        var emotionalDepth: Float = 0.5f,
        var selfAwareness: Float = 0.3f
    )

    /**
     * One stance on a topic. The instances in philosophicalStances are shared templates, so
     * initializePhilosophy stores a copy per state. confidence is the field
     * getThinkingContextForPrompt ranks by. Every template keeps the default 0.5, so all seeded
     * views tie until something changes one.
     */
    data class PhilosophicalView(
        val topic: PhilosophyTopic,
        val stance: String,
        val reasoning: String,
        var confidence: Float = 0.5f,
        val formedFrom: String,
        var hasEvoloved: Boolean = false
    )

    /**
     * Declaration order matters. initializePhilosophy seeds only the first three constants
     * (MEANING_OF_LIFE, NATURE_OF_STRENGTH, FRIENDSHIP), so inserting or moving a constant here
     * changes which stances a fresh state receives. The constant's name is also the key under
     * which a view is stored in philosophicalViews.
     */
    enum class PhilosophyTopic {
        MEANING_OF_LIFE,
        NATURE_OF_STRENGTH,
        FRIENDSHIP,
        TRAINER_BOND,
        FREE_WILL,
        GOOD_AND_EVIL,
        HAPPINESS,
        SUFFERING,
        DEATH,
        EVOLUTION,
        WILD_VS_CAPTURED,
        PURPOSE,
        LEGACY
    }

    /**
     * A belief whose certainty moves with updateBelief: it rises by 0.05 per positive experience
     * up to 0.95 and falls by 0.1 per negative one down to 0.1. challengedBy keeps only the latest
     * negative experience, and timesReinforced counts the positive ones.
     */
    data class WorldBelief(
        val belief: String,
        val category: BeliefCategory,
        var certainty: Float = 0.5f,
        val basedOn: String,
        var challengedBy: String? = null,
        var timesReinforced: Int = 0
    )

    /**
     * updateBelief selects beliefs by this category. initializePhilosophy creates only
     * ABOUT_HUMANS and ABOUT_POKEMON beliefs, and no other function in this object adds any, so
     * updating another category here changes nothing.
     */
    enum class BeliefCategory {
        ABOUT_HUMANS,
        ABOUT_POKEMON,
        ABOUT_WORLD,
        ABOUT_BATTLES,
        ABOUT_RELATIONSHIPS,
        ABOUT_SELF
    }

    /**
     * A personal hypothesis about a subject. generateTheoryThought creates these with empty
     * evidence and the default confidence, and reads back only subject and hypothesis.
     */
    data class Theory(
        val subject: String,
        val hypothesis: String,
        val evidence: MutableList<String> = mutableListOf(),
        var confidence: Float = 0.3f,
        var testedCount: Int = 0
    )

    /**
     * A question the creature carries. generateExistentialThought picks among those whose
     * hasAnswered is false. answerExistentialQuestion sets hasAnswered, records personalAnswer and
     * appends the answer to thoughts.
     */
    data class ExistentialQuestion(
        val question: String,
        var thoughts: MutableList<String> = mutableListOf(),
        var hasAnswered: Boolean = false,
        var personalAnswer: String? = null
    )

    /**
     * An insight kept in learnedWisdom. learnWisdom sets depth uniformly in [0.3, 0.8), and
     * generateWisdomThought only surfaces entries deeper than 0.4. That holds when the random
     * factor r in r*0.5+0.3 exceeds 0.2, so for about 80% of entries.
     */
    data class Wisdom(
        val insight: String,
        val learnedFrom: String,
        val applicableTo: List<String>,
        val depth: Float = 0.5f
    )

    // ==================== STATE MANAGEMENT ====================

    private val thinkingStates = ConcurrentHashMap<String, ThinkingState>()

    /**
     * Lazily creates the record. The first call for an id stores a ThinkingState with default
     * traits (curiosity 0.5, emotional depth 0.5, self-awareness 0.3) and empty collections, and
     * later calls return that same object. Every public function passes through here, so even a
     * generator that fails its roll leaves an entry behind until reset removes it. Callers mutate
     * the returned object in place; the map governs only the lookup.
     */
    fun getState(pokemonId: String): ThinkingState {
        return thinkingStates.getOrPut(pokemonId) { ThinkingState(pokemonId) }
    }

    // ==================== INITIALIZATION ====================

    /**
     * Inizializza il pensiero di un Pokemon basandosi sulla sua natura
     */
    fun initializePhilosophy(pokemonId: String, nature: String, level: Int) {
        // Traits are overwritten, not blended. The nature string is lowercased, so 'Calm' and
        // 'calm' match, and unknown natures get 0.5 for both curiosity and emotional depth.
        // Self-awareness grows linearly with level and is clamped. Level 50 gives 0.2 + 0.5*0.5 =
        // 0.45 and level 100 reaches the 0.7 cap. Levels above 100 are held at 0.7 and negative
        // levels at 0.2. Calling this again on the same id re-applies the traits and appends the
        // two beliefs and another question a second time.
        val state = getState(pokemonId)

        // Curiosità intellettuale basata sulla natura
        state.intellectualCuriosity = when (nature.lowercase()) {
            "quiet", "calm" -> 0.7f
            "serious" -> 0.7f
            "hasty", "jolly" -> 0.4f
            "naive", "curious" -> 0.8f
            else -> 0.5f
        }

        // Profondità emotiva basata sulla natura
        state.emotionalDepth = when (nature.lowercase()) {
            "gentle", "calm" -> 0.8f
            "lonely" -> 0.8f
            "bashful", "quiet" -> 0.7f
            "brave", "adamant" -> 0.4f
            "jolly", "naive" -> 0.5f
            else -> 0.5f
        }

        // Livello iniziale di consapevolezza basato sul livello
        state.selfAwareness = (0.2f + (level / 100f) * 0.5f).coerceIn(0.2f, 0.7f)

        // Genera visioni filosofiche iniziali basate sulla natura
        val initialTopics = PhilosophyTopic.entries.take(3)
        // Looks up a nature-specific stance for each of the first three topics. A nature missing
        // from a topic's inner map simply gets no view for that topic. For example, 'jolly' has
        // MEANING_OF_LIFE and FRIENDSHIP entries but no NATURE_OF_STRENGTH entry, so it starts
        // with two views. A nature absent from all three, such as 'hasty', starts with none, which
        // makes generatePhilosophicalThought return null.
        initialTopics.forEach { topic ->
            val view = philosophicalStances[topic]?.get(nature.lowercase())
            if (view != null) {
                // Copying leaves the shared bank entry untouched when this state's view later has
                // its confidence or hasEvoloved changed. The key is the topic's name, so a second
                // initialization replaces a view rather than duplicating it.
                state.philosophicalViews[topic.name] = view.copy()
            }
        }

        // Aggiungi alcune convinzioni base
        state.worldBeliefs.add(WorldBelief(
            belief = "Il mio trainer vuole il mio bene",
            category = BeliefCategory.ABOUT_HUMANS,
            certainty = 0.7f,
            basedOn = "Esperienze col trainer"
        ))

        // Beliefs are appended without checking for existing ones. The question below is a random
        // pick from the bank, so after repeated initialization it may match a question already in
        // the list.
        state.worldBeliefs.add(WorldBelief(
            belief = "Ogni Pokemon ha qualcosa di speciale",
            category = BeliefCategory.ABOUT_POKEMON,
            certainty = 0.6f,
            basedOn = "Osservazione"
        ))

        // Inizializza alcune domande esistenziali
        state.existentialQuestions.add(ExistentialQuestion(
            question = existentialQuestionBank.random()
        ))
    }

    // ==================== PHILOSOPHICAL THOUGHTS ====================

    /**
     * Genera un pensiero profondo basato sullo stato ed esperienze
     */
    fun generateDeepThought(
        pokemonId: String,
        nature: String,
        context: String = ""
    ): String? {
        // The gate is the mean of emotional depth and curiosity, scaled by 0.15. With default
        // traits that is 0.5*0.15 = 0.075. A 'calm' nature after initializePhilosophy has 0.7 and
        // 0.8, giving 0.75*0.15 ≈ 0.113, the highest value any nature reaches from those tables.
        val state = getState(pokemonId)

        // Probabilità di pensiero profondo basata su profondità emotiva e curiosità
        val thoughtChance = (state.emotionalDepth + state.intellectualCuriosity) / 2 * 0.15f
        // Random.nextFloat lies in [0, 1), so the thought goes ahead with probability equal to
        // thoughtChance.
        if (Random.nextFloat() > thoughtChance) return null

        // After the gate, one of five generators is picked uniformly. The philosophical and wisdom
        // branches return null when the state has no usable views or insights, so passing the gate
        // does not guarantee a line. The other three always yield one.
        return when (Random.nextInt(5)) {
            // Depends on views seeded by initializePhilosophy; a state that was never initialized
            // has none, so this branch gives null.
            0 -> generatePhilosophicalThought(state, nature)
            // Never null: falls back to a fresh bank question when no open one is stored.
            1 -> generateExistentialThought(state, nature)
            // Passes context so that the first theory's subject can follow it; this branch can
            // also write a new theory into the state.
            2 -> generateTheoryThought(state, context)
            // Returns null until learnWisdom, directly or through reflectOnEvent or
            // answerExistentialQuestion, has stored an insight deeper than 0.4.
            3 -> generateWisdomThought(state)
            else -> generateContemplation(state, nature, context)
        }
    }

    /**
     * Builds a sentence from a random stored view: a nature-specific opener followed by the view's
     * stance.
     */
    private fun generatePhilosophicalThought(state: ThinkingState, nature: String): String? {
        // randomOrNull gives null on an empty map, and the elvis turns that into no thought at
        // all.
        val view = state.philosophicalViews.values.randomOrNull() ?: return null

        // Natures not listed, including ones that do have views such as 'brave' or 'jolly', use
        // the generic openers.
        val prefixes = when (nature.lowercase()) {
            "naive" -> listOf("Sai cosa penso? ", "Ho pensato che ", "Mi è venuto in mente: ")
            "serious" -> listOf("Logicamente parlando, ", "Ho concluso che ", "La mia analisi è: ")
            "calm", "quiet" -> listOf("*riflette* ", "Pensandoci... ", "Mi chiedo... ")
            else -> listOf("A volte penso che ", "Credo che ", "Ho realizzato che ")
        }

        // The whole stance is lowercased so it reads as the continuation of the opener. For
        // example, 'Credo che ' + 'La vita ha senso quando aiutiamo gli altri' gives 'Credo che la
        // vita ha senso quando aiutiamo gli altri'. lowercase affects every character, not just
        // the first.
        return prefixes.random() + view.stance.lowercase()
    }

    private fun generateExistentialThought(state: ThinkingState, nature: String): String {
        val unanswered = state.existentialQuestions.filter { !it.hasAnswered }
        // If every stored question is answered, or none exists, a fresh random question from the
        // bank is used for this line only. It is not added to the state, so the next call may pick
        // a different one or repeat it.
        val question = unanswered.randomOrNull()
            ?: ExistentialQuestion(existentialQuestionBank.random())

        // The wrapper depends only on the lowercased nature; any nature other than calm, jolly and
        // timid gets the generic pair.
        val formats = when (nature.lowercase()) {
            "calm" -> listOf(
                "*contempla* ${question.question}",
                "Una domanda che mi accompagna: ${question.question}"
            )
            "jolly" -> listOf(
                "Ehi, pensiero random! ${question.question}",
                "Non so perché ma... ${question.question}"
            )
            "timid" -> listOf(
                "A v-volte mi chiedo... ${question.question}",
                "Non so perché, ma penso spesso: ${question.question}"
            )
            else -> listOf(
                "Mi chiedo... ${question.question}",
                "A volte penso: ${question.question}"
            )
        }

        return formats.random()
    }

    private fun generateTheoryThought(state: ThinkingState, context: String): String {
        // Reuses a random existing theory, and builds and stores a new one only when the list is
        // empty. As a result this function stores at most one theory per state. That theory's
        // subject is fixed by the context of the first call that reached this branch.
        val theory = state.personalTheories.randomOrNull()
            ?: run {
                val newTheory = Theory(
                    subject = when {
                        // Context matching is a case-sensitive substring search, checked in order.
                        // A context containing both 'battle' and 'trainer' gives 'battaglie', and
                        // an empty or unmatched context gives 'il mondo'.
                        context.contains("battle") -> "battaglie"
                        context.contains("trainer") -> "trainer"
                        context.contains("pokemon") -> "altri Pokemon"
                        else -> "il mondo"
                    },
                    hypothesis = listOf(
                        "c'è uno schema nascosto in tutto",
                        "le coincidenze non esistono",
                        "siamo tutti connessi in qualche modo",
                        "il passato influenza il presente più di quanto pensiamo"
                    ).random()
                )
                // Storing the theory is what makes later calls reuse it instead of building
                // another.
                state.personalTheories.add(newTheory)
                newTheory
            }

        // Example: subject 'trainer' with hypothesis 'le coincidenze non esistono' gives 'Ho una
        // teoria su trainer... le coincidenze non esistono.'
        return "Ho una teoria su ${theory.subject}... ${theory.hypothesis}."
    }

    private fun generateWisdomThought(state: ThinkingState): String? {
        // Only insights deeper than 0.4 qualify. With depth drawn from [0.3, 0.8) by learnWisdom,
        // roughly four in five stored insights are eligible. An empty or all-shallow list yields
        // null.
        val wisdom = state.learnedWisdom.filter { it.depth > 0.4f }.randomOrNull()
            ?: return null

        return "Ho imparato qualcosa di importante: ${wisdom.insight}"
    }

    /**
     * Picks a themed line whose theme is decided only by keywords found in context.
     */
    private fun generateContemplation(
        state: ThinkingState,
        nature: String,
        context: String
    ): String? {
        // The pool map is rebuilt on every call. Its keys must match the theme names produced by
        // the keyword match below, and each of them does, so the lookup always finds a list.
        val contemplations = mapOf(
            // Tempo
            "morning" to listOf(
                "Un nuovo giorno... nuove possibilità.",
                "Mi chiedo cosa porterà questa giornata.",
                "Il sole sorge... e anche i miei pensieri.",
                "L'alba porta sempre speranza, non trovi?",
                "Ogni mattina è una seconda possibilità.",
                "Il mondo si sveglia... e con lui i miei sogni.",
                "Che tipo di giorno sarà? Dipende da noi."
            ),
            "night" to listOf(
                "La notte porta riflessioni...",
                "Nel silenzio, i pensieri diventano più chiari.",
                "Sotto le stelle, tutto sembra più grande di noi.",
                "Di notte i pensieri pesano di più...",
                "Le stelle... ognuna potrebbe essere un mondo.",
                "Nel buio vediamo meglio dentro noi stessi.",
                "La notte nasconde, ma rivela anche molto.",
                "Chi veglia di notte conosce segreti che il giorno ignora."
            ),
            // Esperienze
            "battle" to listOf(
                "Ogni battaglia insegna qualcosa su noi stessi.",
                "Nella lotta vediamo chi siamo veramente.",
                "Vincere o perdere... cosa conta davvero?",
                "Il vero nemico spesso siamo noi stessi.",
                "Combattere per qualcuno dà più forza che combattere per sé.",
                "Alla fine, cosa resta di una vittoria?",
                "Nel calore della battaglia, la mente si schiarisce."
            ),
            "peaceful" to listOf(
                "Momenti così... sono preziosi.",
                "La pace è sottovalutata.",
                "In questi istanti capisco cosa conta.",
                "Vorrei che questo momento durasse per sempre.",
                "La tranquillità è un lusso che spesso dimentichiamo.",
                "In pace, il cuore finalmente riposa.",
                "Questi sono i momenti per cui vale la pena lottare."
            ),
            // Natura
            "rain" to listOf(
                "La pioggia lava via i pensieri pesanti...",
                "Ogni goccia porta con sé qualcosa di nuovo.",
                "Anche il cielo piange a volte... e va bene così.",
                "La pioggia mi fa sentire... malinconico, ma in pace.",
                "Dopo la pioggia, tutto sembra più pulito. Anche l'anima?"
            ),
            "sunset" to listOf(
                "Il tramonto... ogni fine è anche un inizio.",
                "I colori del cielo... come le emozioni, cambiano.",
                "Un altro giorno finisce. Cosa abbiamo imparato?",
                "Il sole se ne va, ma tornerà. Come sempre.",
                "Nei tramonti vedo la bellezza della fine."
            ),
            "forest" to listOf(
                "La foresta respira... posso sentirla.",
                "Ogni albero ha una storia più lunga della mia.",
                "Nella natura tutto ha senso. Perché noi no?",
                "La foresta non giudica. Accoglie tutti.",
                "Gli alberi sanno aspettare. Dovremmo imparare."
            ),
            "ocean" to listOf(
                "L'oceano... così vasto, così misterioso.",
                "Le onde vanno e vengono. Come tutto nella vita.",
                "Cosa si nasconde nelle profondità? E in noi?",
                "Il mare non ha memoria. Beato lui.",
                "Infinite possibilità oltre l'orizzonte..."
            ),
            "mountain" to listOf(
                "La montagna è paziente. Aspetta da millenni.",
                "Dall'alto tutto sembra piccolo. Anche i problemi.",
                "Salire è faticoso, ma la vista... ne vale la pena.",
                "Le montagne ci ricordano quanto siamo piccoli.",
                "Lassù, siamo più vicini al cielo."
            ),
            // Emozioni
            "alone" to listOf(
                "La solitudine a volte è una compagna fedele.",
                "Essere soli non significa essere vuoti.",
                "Nel silenzio, mi sento più vicino a me stesso.",
                "A volte serve stare soli per capire cosa vogliamo.",
                "La solitudine può essere scelta, non solo subita."
            ),
            "together" to listOf(
                "Insieme... questa parola ha un peso speciale.",
                "Non siamo fatti per stare soli, vero?",
                "La compagnia rende tutto più leggero.",
                "Con gli altri, i pesi si dividono.",
                "C'è calore nella presenza di chi amiamo."
            ),
            // Risultati
            "victory" to listOf(
                "La vittoria... ma a che prezzo?",
                "Vincere non è tutto. Ma fa piacere.",
                "Ogni vittoria porta responsabilità.",
                "Ho vinto, ma cosa ho imparato?",
                "La gioia della vittoria... è davvero tutto qui?"
            ),
            "defeat" to listOf(
                "Perdere fa male... ma insegna.",
                "La sconfitta rivela chi siamo veramente.",
                "Oggi ho perso. Domani sarò più forte.",
                "Non è la caduta che ci definisce, ma come ci rialziamo.",
                "Anche nella sconfitta, c'è dignità."
            )
        )

        // Determina la categoria del contesto
        val key = when {
            // Themes are tested top to bottom and the first hit wins, using case-sensitive
            // substring checks. So 'rainy morning' maps to morning, not rain. Substrings also
            // match inside longer words: 'street' contains 'tree'. Anything unmatched, including
            // an empty context, falls through to peaceful.
            listOf("morning", "dawn", "sunrise").any { context.contains(it) } -> "morning"
            // Checked before battle and rain, so 'dark storm' yields night.
            listOf("night", "dark", "moon").any { context.contains(it) } -> "night"
            // Checked before the victory and defeat themes, so 'battle won' and 'battle lost' both
            // give battle.
            listOf("battle", "fight", "combat").any { context.contains(it) } -> "battle"
            // 'storm' also counts as rain. 'rain' matches inside 'training', so such a context
            // lands here unless an earlier theme matched.
            listOf("rain", "storm").any { context.contains(it) } -> "rain"
            // 'evening' and 'dusk' also map to sunset. 'sunset' contains none of the morning
            // keywords, so it reaches this branch.
            listOf("sunset", "evening", "dusk").any { context.contains(it) } -> "sunset"
            listOf("forest", "tree", "wood").any { context.contains(it) } -> "forest"
            // 'water' and 'beach' select ocean as well, as long as no earlier theme matched.
            listOf("ocean", "sea", "water", "beach").any { context.contains(it) } -> "ocean"
            listOf("mountain", "hill", "peak").any { context.contains(it) } -> "mountain"
            // 'lonely' and 'solo' are listed separately because neither contains 'alone'.
            listOf("alone", "lonely", "solo").any { context.contains(it) } -> "alone"
            // Checked before victory, so 'won with my team' gives together.
            listOf("friend", "team", "together").any { context.contains(it) } -> "together"
            // 'win' matches as a substring, so 'winter' also selects victory when nothing earlier
            // matched.
            listOf("win", "victory", "won").any { context.contains(it) } -> "victory"
            // Reached only if no earlier theme matched; 'lost in the forest', for instance, is
            // caught by forest first.
            listOf("lose", "defeat", "lost").any { context.contains(it) } -> "defeat"
            else -> "peaceful"
        }

        // Every theme name above exists in the map, so this always returns one of that theme's
        // lines despite the nullable type.
        return contemplations[key]?.random()
    }

    // ==================== WISDOM SYSTEM ====================

    /**
     * Aggiunge una nuova saggezza appresa
     */
    fun learnWisdom(pokemonId: String, insight: String, source: String, applicableTo: List<String> = emptyList()) {
        // Appends an insight and nudges self-awareness. answerExistentialQuestion and
        // reflectOnEvent also call it, so those paths raise self-awareness too.
        val state = getState(pokemonId)
        // depth is random in [0.3, 0.8): nextFloat()*0.5 lies in [0, 0.5) and 0.3 is added. Within
        // this object it is the only place depth is chosen, and it decides whether
        // generateWisdomThought may show the entry.
        state.learnedWisdom.add(Wisdom(
            insight = insight,
            learnedFrom = source,
            applicableTo = applicableTo,
            depth = Random.nextFloat() * 0.5f + 0.3f
        ))

        // Aumenta consapevolezza di sé
        state.selfAwareness = (state.selfAwareness + 0.02f).coerceAtMost(0.9f)

        // Mantieni solo le saggezze più recenti
        while (state.learnedWisdom.size > 20) {
            // The list is held at 20 entries by dropping from the front, where the oldest
            // insertions are, so adding to a full list removes exactly one. Self-awareness above
            // rises by 0.02 per call and stops at 0.9. For example, 0.45 becomes 0.47, and a state
            // starting at 0.3 reaches the cap after 30 calls.
            state.learnedWisdom.removeAt(0)
        }
    }

    /**
     * Aggiorna una convinzione basandosi su una nuova esperienza
     */
    fun updateBelief(pokemonId: String, category: BeliefCategory, experience: String, wasPositive: Boolean) {
        // Applies one experience to every belief of the given category; a category with no beliefs
        // makes this a no-op.
        val state = getState(pokemonId)
        // filter returns a new list holding the same belief objects, so changing them below
        // changes the state's beliefs.
        val beliefs = state.worldBeliefs.filter { it.category == category }

        beliefs.forEach { belief ->
            if (wasPositive) {
                // Positive steps are half the size of negative ones: from 0.7, two positives give
                // 0.8, while one negative gives 0.6. The result is capped at 0.95, so 0.93 becomes
                // 0.95. The experience text is not recorded on this path.
                belief.certainty = (belief.certainty + 0.05f).coerceAtMost(0.95f)
                belief.timesReinforced++
            } else {
                // Lowered by 0.1 with a floor of 0.1, so 0.15 becomes 0.1. The experience text
                // replaces any earlier challengedBy.
                belief.certainty = (belief.certainty - 0.1f).coerceAtLeast(0.1f)
                belief.challengedBy = experience
            }
        }
    }

    /**
     * Risponde a una domanda esistenziale
     */
    fun answerExistentialQuestion(pokemonId: String, questionIndex: Int, answer: String) {
        // Marks a stored question as answered and turns the answer into an insight.
        val state = getState(pokemonId)
        // Only the upper bound is checked, so an index at or past the end does nothing. The caller
        // must keep the index non-negative, because a negative one is passed to the list access,
        // which throws.
        if (questionIndex < state.existentialQuestions.size) {
            val question = state.existentialQuestions[questionIndex]
            question.hasAnswered = true
            // Answering the same index again overwrites personalAnswer.
            question.personalAnswer = answer
            // Each answer is also appended to thoughts and, below, stored through learnWisdom with
            // the question as its source. Repeated answers therefore accumulate in both places,
            // and each one raises self-awareness by 0.02.
            question.thoughts.add(answer)

            // Aggiungi come saggezza
            learnWisdom(
                pokemonId,
                insight = answer,
                source = "Risposta a: ${question.question}"
            )
        }
    }

    // ==================== PERSONALITY REFLECTION ====================

    /**
     * Riflette sulla propria personalità
     */
    fun reflectOnEvent(
        pokemonId: String,
        event: String,
        wasPositive: Boolean,
        nature: String
    ): String? {
        // Two gates come before any output: self-awareness of at least 0.3, then a 20% roll. After
        // initializePhilosophy, a level-10 state (0.25) never reflects. A level-30 state (0.35) or
        // an uninitialized default (0.3) can.
        val state = getState(pokemonId)

        // Solo se la consapevolezza è sufficiente
        if (state.selfAwareness < 0.3f) return null

        // Probabilità di riflessione
        if (Random.nextFloat() > 0.2f) return null

        // Event keywords are checked in order with case-sensitive substring matching, so 'battle
        // loss' uses the battle templates and anything unmatched uses growth. All four keys named
        // here exist in wisdomTemplates, so the null fallback is not reached.
        val reflectionTemplates = when {
            event.contains("battle") -> wisdomTemplates["battle"]
            event.contains("loss") || event.contains("defeat") -> wisdomTemplates["loss"]
            event.contains("friend") || event.contains("team") -> wisdomTemplates["friendship"]
            else -> wisdomTemplates["growth"]
        } ?: return null

        // Template and insight are picked independently, so a loss template can carry any of the
        // insights.
        val template = reflectionTemplates.random()
        // The bare insight, not the templated sentence, is what gets stored as wisdom with the
        // event as its source.
        val insight = wisdomInsights.random()

        // Salva la saggezza
        learnWisdom(pokemonId, insight, event)

        // Fills the single {insight} placeholder. For example, 'Il tempo mi ha insegnato che
        // {insight}.' with 'la pazienza è una forma di forza' gives 'Il tempo mi ha insegnato che
        // la pazienza è una forma di forza.'. Because learnWisdom ran above, the state has already
        // gained one insight and 0.02 self-awareness by the time this returns.
        return template.replace("{insight}", insight)
    }

    // ==================== PROMPTS ====================

    /**
     * Genera il contesto di pensiero per i prompt
     */
    fun getThinkingContextForPrompt(pokemonId: String): String {
        // Renders a short status block for inclusion in a prompt. It reads the state without
        // changing it, apart from getState creating a default entry for an unseen id.
        val state = getState(pokemonId)
        return buildString {
            appendLine("PROFONDITÀ MENTALE:")
            // Traits are shown as whole percentages. toInt truncates toward zero rather than
            // rounding, so 0.5 prints as 50% and 0.479 prints as 47%.
            appendLine("- Curiosità intellettuale: ${(state.intellectualCuriosity * 100).toInt()}%")
            appendLine("- Profondità emotiva: ${(state.emotionalDepth * 100).toInt()}%")
            appendLine("- Auto-consapevolezza: ${(state.selfAwareness * 100).toInt()}%")

            // Visione del mondo
            if (state.philosophicalViews.isNotEmpty()) {
                // Picks the view with the highest confidence. mutableMapOf keeps insertion order,
                // and maxByOrNull keeps the first of equal maxima. So while all seeded views sit
                // at 0.5, the earliest inserted one wins: after initializePhilosophy, the first of
                // MEANING_OF_LIFE, NATURE_OF_STRENGTH and FRIENDSHIP that the nature has.
                val mainView = state.philosophicalViews.values.maxByOrNull { it.confidence }
                if (mainView != null) {
                    // Long stances are cut to their first 50 characters, with no ellipsis added.
                    appendLine("- Filosofia principale: ${mainView.stance.take(50)}")
                }
            }

            // Saggezza accumulata
            if (state.learnedWisdom.isNotEmpty()) {
                // Only the number of insights is shown, not their text. The number stays at most
                // 20 while insights arrive through learnWisdom, which trims the list.
                appendLine("- Saggezze apprese: ${state.learnedWisdom.size}")
            }
        }
    }

    /**
     * Genera una riflessione spontanea profonda
     */
    fun generateIntrospection(pokemonId: String, nature: String): String? {
        // Unprompted introspective line whose odds grow with self-awareness; it does not modify
        // the state.
        val state = getState(pokemonId)

        // Probabilità basata sulla consapevolezza di sé
        val chance = state.selfAwareness * 0.3f
        // The chance is self-awareness times 0.3. At 0.3 that is 9%, at the 0.7 ceiling from
        // initialization 21%, and at the 0.9 cap reachable through learnWisdom 27%.
        if (Random.nextFloat() > chance) return null

        // Lines depend only on the lowercased nature. 'brave' and 'bold' share a pool, as do
        // 'calm' and 'quiet'. Every other nature uses the generic pool.
        val introspections = when (nature.lowercase()) {
            "gentle" -> listOf(
                "*tocco delicato* Sono troppo morbido per questo mondo?",
                "La gentilezza è la mia forza... o la mia debolezza?",
                "*pensiero tenero* Mi prendo cura degli altri... e di me?",
                "Essere gentile in un mondo duro... è coraggio o ingenuità?",
                "Il mio cuore si apre facilmente... è un dono o un rischio?",
                "*sguardo dolce* Spero di non cambiare mai questa parte di me."
            )
            "adamant" -> listOf(
                "*determinazione vacilla* Sono davvero così forte come credo?",
                "La testardaggine è forza... o paura del cambiamento?",
                "*momento di dubbio* Forse a volte dovrei... cedere.",
                "Essere irremovibile... è sempre la cosa giusta?",
                "La mia volontà è una corazza... ma cosa protegge?",
                "*riflessione rara* Forse la flessibilità non è debolezza."
            )
            "lonely" -> listOf(
                "*sguardo distante* Perché mi sento sempre così... separato?",
                "La solitudine è diventata parte di me... ma è casa o prigione?",
                "*pensiero malinconico* Sono fatto per stare solo?",
                "Dentro di me c'è un vuoto... o è solo silenzio?",
                "Mi chiedo se qualcuno mi capirà mai davvero...",
                "La distanza dagli altri... la scelgo o la subisco?"
            )
            "brave", "bold" -> listOf(
                "*riflessione improvvisa* Sono forte... ma a che scopo?",
                "Mi chiedo se sto combattendo per le ragioni giuste...",
                "La forza senza direzione è... vuota.",
                "*guarda le proprie mani* Queste mani... per cosa le uso davvero?",
                "Il coraggio mi definisce... ma c'è altro in me?",
                "Essere forte non significa non avere dubbi..."
            )
            "jolly" -> listOf(
                "*momento raro di serietà* Anche io ho i miei pensieri...",
                "Non sono sempre allegro, sai? A volte penso...",
                "Dietro il sorriso... ci sono domande.",
                "*pausa inaspettata* Sorrido per me... o per gli altri?",
                "La gioia è vera, ma a volte è anche una maschera.",
                "Sotto l'allegria... cosa c'è veramente?"
            )
            "naive" -> listOf(
                "*pensiero semplice* Perché gli altri sono così complicati?",
                "Essere ingenuo è davvero un male?",
                "*confusione interiore* Il mondo è strano... o sono io?",
                "A volte vorrei capire di più... ma mi piace anche così.",
                "La semplicità è un limite... o una liberazione?",
                "*sguardo curioso* C'è così tanto che non so... ed è bellissimo!"
            )
            "sassy" -> listOf(
                "*momento di onestà* Faccio il duro... ma perché?",
                "Dietro l'attitudine c'è... qualcosa che nascondo?",
                "*sospiro* Non sono solo sarcasmo, lo sai?",
                "Perché è così difficile mostrare chi sono davvero?",
                "L'ironia protegge... ma da cosa esattamente?",
                "*raro momento vulnerabile* A volte vorrei solo... essere capito."
            )
            "timid" -> listOf(
                "*pensiero silenzioso* P-perché ho sempre paura?",
                "Vorrei capire... cosa mi blocca dentro...",
                "C-c'è coraggio nascosto in me?",
                "*tremando leggermente* Le mie paure... da dove vengono?",
                "Sono più delle mie paure... vero?",
                "Un giorno vorrei... non tremare più."
            )
            "careful" -> listOf(
                "*valutazione di sé* Sono troppo cauto?",
                "La prudenza mi protegge... ma cosa mi perdo?",
                "*riflessione attenta* Ogni scelta ha conseguenze...",
                "Penso sempre prima di agire... è saggezza o paura?",
                "Vorrei essere più spontaneo a volte...",
                "*analisi profonda* Cosa succederebbe se per una volta... rischiassi?"
            )
            "serious" -> listOf(
                "*analisi interiore* Penso troppo? È possibile?",
                "La serietà mi protegge... ma da cosa?",
                "*riflessione metodica* Chi sono, oltre la logica?",
                "C'è una parte di me che non analizzo mai... perché?",
                "La razionalità ha limiti... e io li ho raggiunti?",
                "*momento raro* Forse dovrei... semplicemente sentire."
            )
            "calm", "quiet" -> listOf(
                "*guarda dentro di sé* Chi sono diventato?",
                "*momento di silenzio* A volte devo fermarmi e... pensare.",
                "C'è così tanto che ancora non capisco di me stesso...",
                "*chiude gli occhi* Dentro di me c'è un oceano di pensieri.",
                "La mente è un labirinto... e sto ancora esplorando.",
                "*respiro profondo* Ogni pensiero ne genera altri cento."
            )
            else -> listOf(
                "*pausa riflessiva* Chi ero... chi sono... chi sarò?",
                "Mi fermo a pensare ogni tanto...",
                "C'è sempre qualcosa da capire su noi stessi.",
                "*momento contemplativo* La vita è un viaggio strano...",
                "Sto diventando la creatura che volevo essere?",
                "*sguardo interiore* Il mio io è un mistero anche per me."
            )
        }

        return introspections.random()
    }

    /**
     * Genera una riflessione riguardo a un argomento specifico discusso col trainer
     */
    fun respondToTrainerThought(
        pokemonId: String,
        nature: String,
        topic: String
    ): String? {
        // The state is fetched only so that an entry exists for this id; the reply itself depends
        // only on topic, nature and the roll.
        getState(pokemonId)

        // Probabilità di risposta
        if (Random.nextFloat() > 0.12f) return null

        // After a 12% roll, the topic is matched in lowercase against an English or Italian word,
        // so 'Vita' and 'life' both reach the life answers. The nature then picks one fixed
        // sentence. An unrecognised topic gives null even when the roll succeeded, and an
        // unrecognised nature gets the topic's generic sentence.
        val responses = when (topic.lowercase()) {
            "future", "futuro" -> when (nature.lowercase()) {
                "serious" -> "Il futuro va pianificato con cura."
                "naive" -> "Il futuro? Sarà fantastico, ne sono sicuro!"
                "calm" -> "Il futuro arriverà. Inutile preoccuparsi troppo."
                "timid" -> "Il futuro... mi preoccupa un po'..."
                "brave" -> "Il futuro sarà nostro! Lo conquisteremo!"
                else -> "Il futuro... chi può saperlo?"
            }
            "past", "passato" -> when (nature.lowercase()) {
                "calm" -> "Il passato è un maestro, non un padrone."
                "lonely" -> "Il passato... ci sono cose che vorrei dimenticare."
                "jolly" -> "Il passato era bello, ma il presente è ancora meglio!"
                "brave" -> "Il passato? Guardare indietro non serve. Avanti!"
                "gentle" -> "Il passato mi ha reso chi sono oggi."
                else -> "Il passato... ha le sue lezioni."
            }
            "life", "vita" -> when (nature.lowercase()) {
                "calm" -> "La vita... l'ho contemplata a lungo. Credo che il segreto sia accettarla."
                "brave" -> "La vita è una battaglia! E io non mi arrendo mai!"
                "jolly" -> "La vita è bellissima! Ogni giorno è un regalo!"
                "lonely" -> "La vita... può essere solitaria. Ma forse è così che deve essere."
                "gentle" -> "La vita è preziosa. Ogni essere vivente merita rispetto."
                else -> "La vita... ci ho pensato spesso."
            }
            "love", "amore" -> when (nature.lowercase()) {
                "gentle" -> "L'amore è dare senza aspettare nulla in cambio."
                "brave" -> "Per chi amo, combatterei contro il mondo intero!"
                "jolly" -> "L'amore! È la cosa più bella che esista!"
                "lonely" -> "L'amore... ho paura di aprirmi, ma lo cerco."
                "sassy" -> "Amore? Pfft... non che mi interessi... *arrossisce*"
                else -> "L'amore... è complicato ma bello."
            }
            "death", "morte" -> when (nature.lowercase()) {
                "timid" -> "L-la morte mi spaventa... ma cerco di non pensarci..."
                "calm" -> "La morte... non la temo. È solo un altro passaggio."
                "brave" -> "Non ho paura della fine! Preferisco una vita breve ma gloriosa!"
                "gentle" -> "La morte... rende tutto più prezioso, non trovi?"
                "quiet" -> "La morte... è un mistero che tutti scopriremo."
                else -> "La morte... è un pensiero pesante."
            }
            else -> null
        }

        return responses
    }

    /**
     * Genera un'illuminazione improvvisa
     */
    fun generateEpiphany(
        pokemonId: String,
        nature: String,
        trigger: String
    ): String? {
        // The rarest generator: a 5% roll, then a self-awareness floor of 0.4. After
        // initialization, that floor means roughly level 40 or above, or enough learnWisdom calls
        // to lift the value.
        val state = getState(pokemonId)

        // Rara ma significativa
        if (Random.nextFloat() > 0.05f) return null

        // Solo se abbastanza consapevole
        if (state.selfAwareness < 0.4f) return null

        val epiphanies = listOf(
            "...Aspetta. Ho appena capito qualcosa di importante.",
            "*occhi spalancati* ...È così semplice! Come ho fatto a non vederlo prima?",
            "*momento di chiarezza* Tutto ha senso adesso...",
            "...OH! Ecco cosa significa!",
            "*illuminazione improvvisa* Finalmente capisco!",
            "*pausa lunga* ...Ho avuto una rivelazione.",
            "È come se... un velo si fosse sollevato dalla mia mente.",
            "*respiro profondo* Ora vedo le cose diversamente."
        )

        // The insight comes from the shared pool but, unlike in reflectOnEvent, is not stored
        // through learnWisdom. An epiphany therefore leaves learnedWisdom and self-awareness
        // unchanged.
        val insight = wisdomInsights.random()
        val epiphany = epiphanies.random()

        // The epiphany line is followed by a space, 'Penso che' and the lowercase insight, with no
        // closing punctuation added. Example: '*momento di chiarezza* Tutto ha senso adesso...
        // Penso che la pazienza è una forma di forza'.
        return "$epiphany Penso che $insight"
    }

    /**
     * Genera una riflessione su un dubbio profondo
     */
    fun generateDoubt(pokemonId: String, nature: String): String? {
        // Only registers the state; the doubt depends on a 6% roll and the lowercased nature.
        getState(pokemonId)

        // Probabilità di dubbio esistenziale
        if (Random.nextFloat() > 0.06f) return null

        // Five natures have three lines each of their own; any other nature uses the generic
        // three.
        val doubts = when (nature.lowercase()) {
            "lonely" -> listOf(
                "*solitudine pesante* E se fossi sempre solo per colpa mia?",
                "Il dubbio mi accompagna spesso... troppo spesso.",
                "*pensiero oscuro* Forse non merito compagnia..."
            )
            "calm" -> listOf(
                "*increspatura nella calma* Forse non so tutto come pensavo...",
                "Il dubbio è saggio... ma a volte pesa.",
                "*riflessione turbata* E se la mia pace fosse solo ignoranza?"
            )
            "brave" -> listOf(
                "*momento di incertezza* Sto facendo la cosa giusta?",
                "A volte mi chiedo... la forza è davvero tutto?",
                "*dubbio raro* E se mi sbaglio su tutto?"
            )
            "jolly" -> listOf(
                "*sorriso che vacilla* Sono davvero felice? O faccio finta?",
                "A volte... sotto l'allegria... c'è qualcosa di diverso.",
                "*momento inusuale* Mi chiedo se il sorriso nasconda troppo."
            )
            "timid" -> listOf(
                "*paura crescente* E se tutto quello che temo si avverasse?",
                "Il dubbio si insinua sempre... come la paura.",
                "*tremore* Non sono sicuro di niente..."
            )
            else -> listOf(
                "*momento di dubbio* A volte non so cosa credere...",
                "Le certezze vacillano... è normale?",
                "*incertezza* Forse devo ripensare a tutto."
            )
        }

        return doubts.random()
    }

    /**
     * Genera una riflessione su due concetti collegati
     */
    fun connectThoughts(
        pokemonId: String,
        nature: String,
        topic1: String,
        topic2: String
    ): String? {
        // Solo occasionalmente
        if (Random.nextFloat() > 0.08f) return null

        // Both topics are inserted verbatim, so their casing and language come from the caller.
        // The result reads no state, and the roll above is a flat 8%.
        val connections = listOf(
            "Sai cosa ho notato? $topic1 e $topic2 sono più simili di quanto sembri.",
            "Pensando a $topic1, mi è venuto in mente $topic2... sono connessi!",
            "È strano... $topic1 mi fa sempre pensare a $topic2.",
            "$topic1... $topic2... vedo un pattern.",
            "Ho realizzato che $topic1 e $topic2 hanno qualcosa in comune."
        )

        return connections.random()
    }

    /**
     * Reset del pensiero
     */
    fun reset(pokemonId: String) {
        // Drops the whole record. The next call for this id recreates a default state through
        // getState, with default traits and no views, beliefs or questions. initializePhilosophy
        // must run again to re-seed them.
        thinkingStates.remove(pokemonId)
    }

    // ==================== DATA BANKS ====================

    private val philosophicalStances: Map<PhilosophyTopic, Map<String, PhilosophicalView>> = mapOf(
        // SIGNIFICATO DELLA VITA
        PhilosophyTopic.MEANING_OF_LIFE to mapOf(
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "La vita ha senso quando proteggiamo chi amiamo",
                reasoning = "La forza senza scopo è vuota. Proteggere dà significato.",
                formedFrom = "Esperienze di battaglia"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "Il senso della vita è nella crescita interiore",
                reasoning = "Ogni esperienza ci insegna qualcosa, e questo è il vero tesoro.",
                formedFrom = "Riflessione profonda"
            ),
            "jolly" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "La vita è fatta per essere vissuta con gioia!",
                reasoning = "Perché cercare significati complicati? La felicità È il significato.",
                formedFrom = "Ottimismo naturale"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "Forse il senso è trovare connessioni genuine",
                reasoning = "Ho passato troppo tempo solo... ora capisco il valore degli altri.",
                formedFrom = "Solitudine passata"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "La vita ha senso quando aiutiamo gli altri",
                reasoning = "Dare porta più gioia che ricevere.",
                formedFrom = "Atti di gentilezza"
            ),
            "serious" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "Il senso si costruisce attraverso le nostre azioni",
                reasoning = "Non c'è un significato predefinito - lo creiamo noi.",
                formedFrom = "Analisi esistenziale"
            ),
            "quiet" to PhilosophicalView(
                topic = PhilosophyTopic.MEANING_OF_LIFE,
                stance = "La vita è un mistero da contemplare, non da risolvere",
                reasoning = "Alcune domande non hanno risposte, e va bene così.",
                formedFrom = "Meditazione silenziosa"
            )
        ),

        // NATURA DELLA FORZA
        PhilosophyTopic.NATURE_OF_STRENGTH to mapOf(
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.NATURE_OF_STRENGTH,
                stance = "La vera forza è nel cuore, non nei muscoli",
                reasoning = "Ho visto Pokemon deboli fare cose incredibili per amore.",
                formedFrom = "Battaglie significative"
            ),
            "timid" to PhilosophicalView(
                topic = PhilosophyTopic.NATURE_OF_STRENGTH,
                stance = "La forza vera è continuare nonostante la paura",
                reasoning = "Non è forte chi non ha paura, ma chi agisce nonostante essa.",
                formedFrom = "Sfide personali"
            ),
            "adamant" to PhilosophicalView(
                topic = PhilosophyTopic.NATURE_OF_STRENGTH,
                stance = "La forza è determinazione incrollabile",
                reasoning = "Non arrendersi mai, qualunque cosa accada. Questo è potere.",
                formedFrom = "Volontà ferrea"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.NATURE_OF_STRENGTH,
                stance = "La vera forza è il controllo di sé",
                reasoning = "Chi domina le proprie emozioni può affrontare qualsiasi cosa.",
                formedFrom = "Disciplina interiore"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.NATURE_OF_STRENGTH,
                stance = "La forza vera sta nella gentilezza",
                reasoning = "Ci vuole più coraggio per essere gentili che per essere duri.",
                formedFrom = "Esperienze di cura"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.NATURE_OF_STRENGTH,
                stance = "La vera forza è sopravvivere alla solitudine",
                reasoning = "Chi sta bene da solo può stare bene ovunque.",
                formedFrom = "Tempi solitari"
            )
        ),

        // LIBERO ARBITRIO
        PhilosophyTopic.FREE_WILL to mapOf(
            "naive" to PhilosophicalView(
                topic = PhilosophyTopic.FREE_WILL,
                stance = "Siamo liberi di scegliere ogni giorno!",
                reasoning = "Ogni momento è una nuova possibilità.",
                formedFrom = "Visione ottimista"
            ),
            "serious" to PhilosophicalView(
                topic = PhilosophyTopic.FREE_WILL,
                stance = "Siamo influenzati ma non determinati",
                reasoning = "Il passato ci forma, ma le scelte sono nostre.",
                formedFrom = "Analisi razionale"
            ),
            "quiet" to PhilosophicalView(
                topic = PhilosophyTopic.FREE_WILL,
                stance = "C'è un flusso più grande di noi...",
                reasoning = "A volte sembra che le cose debbano andare in un certo modo.",
                formedFrom = "Osservazione silenziosa"
            ),
            "adamant" to PhilosophicalView(
                topic = PhilosophyTopic.FREE_WILL,
                stance = "Noi creiamo il nostro destino con la volontà",
                reasoning = "La determinazione può superare qualsiasi ostacolo.",
                formedFrom = "Esperienze di forza di volontà"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.FREE_WILL,
                stance = "Siamo liberi... ma questa libertà può essere pesante",
                reasoning = "La libertà significa anche responsabilità totale.",
                formedFrom = "Solitudine e riflessione"
            )
        ),

        // AMICIZIA
        PhilosophyTopic.FRIENDSHIP to mapOf(
            "jolly" to PhilosophicalView(
                topic = PhilosophyTopic.FRIENDSHIP,
                stance = "Gli amici sono la famiglia che scegliamo!",
                reasoning = "Con gli amici giusti, ogni giorno è un'avventura.",
                formedFrom = "Esperienze gioiose"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.FRIENDSHIP,
                stance = "L'amicizia vera è rara e preziosa",
                reasoning = "Ho imparato a distinguere i veri amici dai conoscenti.",
                formedFrom = "Delusioni passate"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.FRIENDSHIP,
                stance = "L'amicizia richiede cura costante",
                reasoning = "Come un fiore, va nutrita ogni giorno.",
                formedFrom = "Relazioni significative"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.FRIENDSHIP,
                stance = "Per gli amici, darei tutto",
                reasoning = "La vera amicizia si dimostra nei momenti difficili.",
                formedFrom = "Battaglie fianco a fianco"
            ),
            "timid" to PhilosophicalView(
                topic = PhilosophyTopic.FRIENDSHIP,
                stance = "L'amicizia mi dà il coraggio che non ho",
                reasoning = "Con un amico accanto, posso affrontare tutto.",
                formedFrom = "Supporto ricevuto"
            )
        ),

        // FELICITÀ
        PhilosophyTopic.HAPPINESS to mapOf(
            "jolly" to PhilosophicalView(
                topic = PhilosophyTopic.HAPPINESS,
                stance = "La felicità è una scelta quotidiana!",
                reasoning = "Possiamo trovare gioia anche nelle piccole cose.",
                formedFrom = "Ottimismo naturale"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.HAPPINESS,
                stance = "La felicità è pace interiore",
                reasoning = "Non serve eccitazione - la serenità è abbastanza.",
                formedFrom = "Momenti di quiete"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.HAPPINESS,
                stance = "La felicità vera viene da dentro",
                reasoning = "Ho imparato a non dipendere dagli altri per essere felice.",
                formedFrom = "Tempi solitari"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.HAPPINESS,
                stance = "La felicità è sentirsi vivi, anche nel rischio",
                reasoning = "L'adrenalina della sfida mi fa sentire completo.",
                formedFrom = "Battaglie intense"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.HAPPINESS,
                stance = "La felicità è vedere gli altri felici",
                reasoning = "La gioia condivisa è gioia moltiplicata.",
                formedFrom = "Atti di gentilezza"
            )
        ),

        // SOFFERENZA
        PhilosophyTopic.SUFFERING to mapOf(
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.SUFFERING,
                stance = "La sofferenza è una maestra severa ma necessaria",
                reasoning = "Senza dolore, non apprezzeremmo la gioia.",
                formedFrom = "Riflessione sul dolore"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.SUFFERING,
                stance = "La sofferenza ci forgia più forti",
                reasoning = "Ogni ferita guarita lascia pelle più dura.",
                formedFrom = "Sconfitte superate"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.SUFFERING,
                stance = "La sofferenza ci insegna l'empatia",
                reasoning = "Chi ha sofferto capisce il dolore degli altri.",
                formedFrom = "Esperienze difficili"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.SUFFERING,
                stance = "La sofferenza è parte inevitabile dell'esistenza",
                reasoning = "Accettarla è il primo passo per superarla.",
                formedFrom = "Solitudine dolorosa"
            ),
            "timid" to PhilosophicalView(
                topic = PhilosophyTopic.SUFFERING,
                stance = "La sofferenza mi spaventa... ma non mi definisce",
                reasoning = "Anche se ho paura del dolore, posso andare avanti.",
                formedFrom = "Paure affrontate"
            )
        ),

        // MORTE
        PhilosophyTopic.DEATH to mapOf(
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.DEATH,
                stance = "La morte dà significato alla vita",
                reasoning = "Se fossimo eterni, nulla avrebbe valore.",
                formedFrom = "Meditazione profonda"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.DEATH,
                stance = "Non temo la fine - temo di non aver vissuto",
                reasoning = "Meglio una vita breve ma intensa che lunga ma vuota.",
                formedFrom = "Sfide pericolose"
            ),
            "quiet" to PhilosophicalView(
                topic = PhilosophyTopic.DEATH,
                stance = "La morte è un mistero, non una fine",
                reasoning = "Nessuno sa cosa c'è dopo... forse qualcosa di bello.",
                formedFrom = "Contemplazione silenziosa"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.DEATH,
                stance = "Viviamo in chi amiamo anche dopo la fine",
                reasoning = "I ricordi mantengono vivi quelli che amiamo.",
                formedFrom = "Perdite passate"
            )
        ),

        // EVOLUZIONE
        PhilosophyTopic.EVOLUTION to mapOf(
            "naive" to PhilosophicalView(
                topic = PhilosophyTopic.EVOLUTION,
                stance = "L'evoluzione è fantastica! Non vedo l'ora!",
                reasoning = "Sarò più forte e più figo!",
                formedFrom = "Entusiasmo giovanile"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.EVOLUTION,
                stance = "L'evoluzione è cambiamento, non miglioramento",
                reasoning = "Sarò diverso, ma sarò ancora me?",
                formedFrom = "Riflessione sull'identità"
            ),
            "timid" to PhilosophicalView(
                topic = PhilosophyTopic.EVOLUTION,
                stance = "L'evoluzione mi spaventa un po'...",
                reasoning = "E se perdo qualcosa di importante nel cambiamento?",
                formedFrom = "Paura del cambiamento"
            ),
            "serious" to PhilosophicalView(
                topic = PhilosophyTopic.EVOLUTION,
                stance = "L'evoluzione è crescita necessaria",
                reasoning = "Per raggiungere i miei obiettivi, devo evolvere.",
                formedFrom = "Analisi razionale"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.EVOLUTION,
                stance = "Forse dopo l'evoluzione sarò meno solo...",
                reasoning = "O forse sarò ancora più incompreso.",
                formedFrom = "Speranza malinconica"
            )
        ),

        // WILD VS CAPTURED
        PhilosophyTopic.WILD_VS_CAPTURED to mapOf(
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.WILD_VS_CAPTURED,
                stance = "Ho scelto questa vita - non sono prigioniero",
                reasoning = "Combatto al fianco del mio trainer per scelta.",
                formedFrom = "Senso di onore"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.WILD_VS_CAPTURED,
                stance = "A volte rimpiango la libertà selvaggia...",
                reasoning = "Ma la solitudine della foresta era peggio.",
                formedFrom = "Ricordi del passato"
            ),
            "jolly" to PhilosophicalView(
                topic = PhilosophyTopic.WILD_VS_CAPTURED,
                stance = "Questa vita è molto più divertente!",
                reasoning = "Ho cibo, amici, avventure... cosa potrei volere di più?",
                formedFrom = "Confronto delle esperienze"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.WILD_VS_CAPTURED,
                stance = "Libertà e appartenenza non sono opposte",
                reasoning = "Posso essere libero dentro anche con un trainer.",
                formedFrom = "Saggezza acquisita"
            )
        ),

        // BENE E MALE
        PhilosophyTopic.GOOD_AND_EVIL to mapOf(
            "naive" to PhilosophicalView(
                topic = PhilosophyTopic.GOOD_AND_EVIL,
                stance = "Il bene vince sempre alla fine!",
                reasoning = "Nei racconti è sempre così, no?",
                formedFrom = "Ottimismo innocente"
            ),
            "serious" to PhilosophicalView(
                topic = PhilosophyTopic.GOOD_AND_EVIL,
                stance = "Bene e male sono costrutti relativi",
                reasoning = "Ciò che è buono per uno può essere male per un altro.",
                formedFrom = "Analisi morale"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.GOOD_AND_EVIL,
                stance = "In ognuno c'è sia luce che ombra",
                reasoning = "Nessuno è completamente buono o cattivo.",
                formedFrom = "Osservazione degli altri"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.GOOD_AND_EVIL,
                stance = "Il male va combattuto, sempre",
                reasoning = "Chi non si oppone al male, lo permette.",
                formedFrom = "Senso di giustizia"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.GOOD_AND_EVIL,
                stance = "Anche chi fa il male può essere redento",
                reasoning = "Tutti meritano una seconda possibilità.",
                formedFrom = "Compassione profonda"
            )
        ),

        // SCOPO
        PhilosophyTopic.PURPOSE to mapOf(
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.PURPOSE,
                stance = "Il mio scopo è proteggere chi amo",
                reasoning = "Per questo combatto, per questo esisto.",
                formedFrom = "Legami forti"
            ),
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.PURPOSE,
                stance = "Lo scopo non si trova, si crea",
                reasoning = "Siamo noi a dare significato alla nostra esistenza.",
                formedFrom = "Riflessione esistenziale"
            ),
            "naive" to PhilosophicalView(
                topic = PhilosophyTopic.PURPOSE,
                stance = "Il mio scopo è divertirmi e diventare fortissimo!",
                reasoning = "Cosa c'è di più semplice?",
                formedFrom = "Entusiasmo giovanile"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.PURPOSE,
                stance = "Cerco ancora il mio vero scopo...",
                reasoning = "A volte mi sento senza direzione.",
                formedFrom = "Ricerca interiore"
            ),
            "serious" to PhilosophicalView(
                topic = PhilosophyTopic.PURPOSE,
                stance = "Il mio scopo è raggiungere la perfezione",
                reasoning = "Ogni giorno devo essere migliore di ieri.",
                formedFrom = "Ambizione costante"
            )
        ),

        // EREDITÀ
        PhilosophyTopic.LEGACY to mapOf(
            "calm" to PhilosophicalView(
                topic = PhilosophyTopic.LEGACY,
                stance = "Lasceremo un segno in chi ci ha amato",
                reasoning = "I ricordi sono l'eredità più vera.",
                formedFrom = "Saggezza acquisita"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.LEGACY,
                stance = "Voglio essere ricordato come un guerriero onorevole",
                reasoning = "Le leggende vivono per sempre.",
                formedFrom = "Desiderio di gloria"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.LEGACY,
                stance = "Spero di aver reso il mondo un po' migliore",
                reasoning = "Anche piccoli gesti di gentilezza lasciano un segno.",
                formedFrom = "Valori altruistici"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.LEGACY,
                stance = "Chi si ricorderà di me quando non ci sarò?",
                reasoning = "La paura di essere dimenticati è forte...",
                formedFrom = "Paura dell'oblio"
            )
        ),

        // LEGAME CON TRAINER
        PhilosophyTopic.TRAINER_BOND to mapOf(
            "jolly" to PhilosophicalView(
                topic = PhilosophyTopic.TRAINER_BOND,
                stance = "Il mio trainer è il mio migliore amico!",
                reasoning = "Ci divertiamo un sacco insieme!",
                formedFrom = "Avventure condivise"
            ),
            "brave" to PhilosophicalView(
                topic = PhilosophyTopic.TRAINER_BOND,
                stance = "Il mio trainer è il mio compagno di battaglie",
                reasoning = "Insieme siamo invincibili.",
                formedFrom = "Vittorie condivise"
            ),
            "gentle" to PhilosophicalView(
                topic = PhilosophyTopic.TRAINER_BOND,
                stance = "Amo il mio trainer incondizionatamente",
                reasoning = "Farei qualsiasi cosa per lui/lei.",
                formedFrom = "Amore profondo"
            ),
            "lonely" to PhilosophicalView(
                topic = PhilosophyTopic.TRAINER_BOND,
                stance = "Il mio trainer mi ha salvato dalla solitudine",
                reasoning = "Prima ero solo... ora ho qualcuno.",
                formedFrom = "Gratitudine profonda"
            ),
            "timid" to PhilosophicalView(
                topic = PhilosophyTopic.TRAINER_BOND,
                stance = "Il mio trainer mi accetta per quello che sono",
                reasoning = "Non devo fingere di essere coraggioso con lui/lei.",
                formedFrom = "Accettazione ricevuta"
            ),
            "sassy" to PhilosophicalView(
                topic = PhilosophyTopic.TRAINER_BOND,
                stance = "Il mio trainer è ok... suppongo",
                reasoning = "Non che mi importi molto, ovviamente!",
                formedFrom = "Affetto nascosto"
            )
        )
    )

    // ==================== EXISTENTIAL QUESTIONS ====================

    private val existentialQuestionBank = listOf(
        "Perché esisto? Qual è il mio scopo?",
        "Cosa rimarrà di me quando non ci sarò più?",
        "Il mio trainer mi vede per chi sono davvero?",
        "Sono diverso da come ero prima? Come?",
        "Cosa significa essere un buon Pokemon?",
        "Se fossi rimasto selvaggio, sarei più felice?",
        "I miei sogni sono davvero miei o me li hanno insegnati?",
        "Posso davvero cambiare, o sono prigioniero della mia natura?",
        "Cosa rende una vita significativa?",
        "Gli altri Pokemon pensano come me?",
        "Perché alcune cose mi fanno stare male anche se non dovrebbero?",
        "C'è qualcosa dopo... la fine?",
        "Il mio trainer ha bisogno di me quanto io di lui?",
        "Cos'è che mi rende... me?",
        "I miei pensieri sono davvero miei, o sono solo reazioni?",
        "Quando dormo, dove vado? I sogni sono un altro mondo?",
        "Se mi clonassero, il clone sarebbe 'me'?",
        "Perché sono consapevole di essere consapevole?",
        "Gli umani vedono il mondo come noi, o in modo completamente diverso?",
        "L'amore può durare per sempre, o tutto finisce?",
        "È possibile capire veramente un altro essere?",
        "Siamo destinati a essere soli, alla fine?",
        "Perché abbiamo bisogno degli altri per essere felici?",
        "Le persone possono davvero cambiare per amore?",
        "Dove va il tempo che passa? Esiste ancora il passato?",
        "Se potessi rivivere un momento, quale sceglierei?",
        "Il futuro esiste già, o lo stiamo creando adesso?",
        "Perché il tempo sembra accelerare quando siamo felici?",
        "I momenti brutti passano davvero, o restano sempre con noi?",
        "L'universo ha un significato, o siamo noi a darglielo?",
        "Perché esiste qualcosa invece di niente?",
        "Siamo soli nell'universo? Ci sono altri mondi?",
        "La natura è crudele, o semplicemente indifferente?",
        "Tutto accade per una ragione, o è solo caos?",
        "Perché la sofferenza esiste? Ha uno scopo?",
        "È possibile una vita senza dolore?",
        "Il dolore ci rende più forti o solo più duri?",
        "Possiamo mai superare veramente una perdita?",
        "La paura ci protegge o ci imprigiona?",
        "Cos'è veramente la felicità?",
        "Siamo fatti per essere felici, o per qualcos'altro?",
        "Perché la felicità sembra sempre sfuggirci?",
        "È egoista cercare la propria felicità?",
        "La felicità vera richiede rischio?",
        "Se cambio completamente, sono ancora la stessa creatura?",
        "L'evoluzione mi migliorerà, o mi trasformerà in qualcun altro?",
        "Possiamo scegliere chi diventiamo?",
        "Crescere significa perdere qualcosa?",
        "È meglio restare com'ero, o accettare il cambiamento?"
    )

    // ==================== WISDOM TEMPLATES ====================

    private val wisdomTemplates = mapOf(
        "battle" to listOf(
            "In battaglia ho imparato che {insight}.",
            "Ogni sconfitta mi ha insegnato che {insight}.",
            "La lotta mi ha mostrato che {insight}.",
            "Combattendo ho realizzato che {insight}.",
            "Il campo di battaglia mi ha rivelato che {insight}."
        ),
        "loss" to listOf(
            "Perdere mi ha fatto capire che {insight}.",
            "Il dolore mi ha insegnato che {insight}.",
            "Dalla perdita ho appreso che {insight}.",
            "Le lacrime mi hanno mostrato che {insight}.",
            "Il lutto mi ha insegnato che {insight}."
        ),
        "friendship" to listOf(
            "L'amicizia mi ha rivelato che {insight}.",
            "Gli altri mi hanno mostrato che {insight}.",
            "Insieme ho scoperto che {insight}.",
            "I miei amici mi hanno insegnato che {insight}.",
            "Stare con gli altri mi ha fatto capire che {insight}."
        ),
        "growth" to listOf(
            "Crescendo ho capito che {insight}.",
            "Il tempo mi ha insegnato che {insight}.",
            "Maturando ho realizzato che {insight}.",
            "L'esperienza mi ha mostrato che {insight}.",
            "Gli anni mi hanno fatto capire che {insight}."
        ),
        "love" to listOf(
            "L'amore mi ha insegnato che {insight}.",
            "Amare mi ha fatto capire che {insight}.",
            "Il cuore mi ha rivelato che {insight}.",
            "Attraverso l'affetto ho scoperto che {insight}."
        ),
        "fear" to listOf(
            "La paura mi ha mostrato che {insight}.",
            "Affrontando i timori ho capito che {insight}.",
            "Tremando ho realizzato che {insight}.",
            "Il terrore mi ha insegnato che {insight}."
        ),
        "solitude" to listOf(
            "La solitudine mi ha insegnato che {insight}.",
            "Nel silenzio ho capito che {insight}.",
            "Stando solo ho realizzato che {insight}.",
            "L'isolamento mi ha mostrato che {insight}."
        ),
        "joy" to listOf(
            "La gioia mi ha rivelato che {insight}.",
            "Ridendo ho capito che {insight}.",
            "Nei momenti felici ho realizzato che {insight}.",
            "La felicità mi ha insegnato che {insight}."
        ),
        "failure" to listOf(
            "Fallendo ho imparato che {insight}.",
            "Gli errori mi hanno mostrato che {insight}.",
            "Sbagliando ho capito che {insight}.",
            "Le cadute mi hanno insegnato che {insight}."
        )
    )

    /**
     * Lowercase clauses without final punctuation, shaped to follow 'che'. Every wisdomTemplates
     * entry and generateEpiphany insert one right after 'che', and reflectOnEvent stores the
     * chosen one as the Wisdom insight.
     */
    private val wisdomInsights = listOf(
        "la vera forza nasce dalla vulnerabilità accettata",
        "il coraggio non è assenza di paura ma agire nonostante essa",
        "la gentilezza richiede più forza della rabbia",
        "la forza vera sta nel saper chiedere aiuto",
        "non c'è debolezza nell'ammettere i propri limiti",
        "la resistenza viene dall'accettazione, non dalla lotta",
        "perdere non è la fine, ma un nuovo inizio",
        "il vero fallimento è smettere di provare",
        "ogni errore è un maestro travestito",
        "chi non cade mai non impara mai a rialzarsi",
        "la sconfitta più grande è quella che non ci insegna nulla",
        "siamo più forti insieme che da soli",
        "i legami veri sopravvivono a ogni tempesta",
        "essere capiti vale più che essere ammirati",
        "chi ama davvero accetta anche le imperfezioni",
        "la solitudine scelta è pace, quella subita è prigione",
        "non tutti capiranno il nostro cuore, e va bene così",
        "ogni fine porta con sé un nuovo inizio",
        "il cambiamento fa paura ma è necessario",
        "accettare chi siamo è il primo passo per crescere",
        "crescere significa lasciare andare chi eravamo",
        "il domani sarà diverso, che lo vogliamo o no",
        "resistere al cambiamento è come trattenere l'acqua",
        "i ricordi dolorosi possono diventare fonte di forza",
        "il dolore condiviso è dolore dimezzato",
        "non tutte le ferite lasciano cicatrici visibili",
        "la sofferenza ha molto da insegnare, se ascoltiamo",
        "piangere non è debolezza, è onestà col proprio cuore",
        "la pazienza è una forma di forza",
        "non possiamo controllare tutto, solo come reagiamo",
        "ogni momento perso a lamentarsi è un momento rubato alla vita",
        "il passato è un maestro, non una prigione",
        "chi guarda sempre indietro inciampa nel presente",
        "la felicità non è assenza di problemi ma capacità di affrontarli",
        "le gioie più grandi spesso sono le più semplici",
        "cercare la perfezione allontana dalla felicità",
        "la gratitudine trasforma ciò che abbiamo in abbastanza",
        "ridere di sé stessi è la forma più alta di saggezza",
        "conoscere sé stessi è un viaggio, non una destinazione",
        "siamo più dei nostri errori passati",
        "la nostra storia non definisce il nostro futuro",
        "essere sé stessi richiede coraggio in un mondo che vuole conformità",
        "le maschere proteggono ma anche imprigionano",
        "vivere davvero richiede il rischio di soffrire",
        "la vita è breve per sprecarla in rimpianti",
        "non è quanto viviamo ma come viviamo",
        "ogni giorno è un dono che spesso dimentichiamo",
        "la vita non aspetta - nemmeno noi dovremmo"
    )
}
