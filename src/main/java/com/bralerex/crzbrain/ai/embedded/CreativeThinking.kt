/*
 * Produces occasional Italian creative lines for a Pokémon identified by a string id: ideas,
 * analogies, jokes, imagined scenarios, games, micro-stories and lateral hints, plus a text
 * report. Each public generator first fetches or creates that id's CreativityProfile, then rolls
 * Random.nextFloat() against one trait scaled by a constant and returns null when the roll fails.
 * On success it picks a random canned line for the lowercased context. Every generator except
 * divergentThought also logs the line in a bounded per-id history, and some wrap it in a
 * nature-based prefix or suffix. All state lives in seven ConcurrentHashMaps keyed by id; reset
 * clears an id from every map, and getCreativityReport reads the profile and the history sizes.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * 🎨 CreativeThinking — Pensiero Creativo
 *
 * Permette ai Pokémon di avere una mente creativa unica:
 * - Creare analogie e metafore originali
 * - Problem solving laterale (out of the box)
 * - Umorismo e arguzia
 * - Inventare giochi e attività creative
 * - Raccontare storie inventate
 * - Divergent thinking (molteplici soluzioni)
 */
object CreativeThinking {

    /**
     * Trait scores gate how often each generator produces output. They are vars, but the only
     * field changed anywhere in this object is totalCreations, and only generateIdea and
     * createMicroStory increment it. getProfile seeds imagination and humorSense from the nature;
     * every other field keeps its default.
     */
    data class CreativityProfile(
        var imagination: Float = 0.5f,           // 0-1
        var originality: Float = 0.4f,
        var flexibility: Float = 0.5f,
        var elaboration: Float = 0.4f,
        var humorSense: Float = 0.4f,
        var storytelling: Float = 0.3f,
        var analogyMaking: Float = 0.4f,
        var divergentThinking: Float = 0.4f,
        var totalCreations: Int = 0
    )

    /**
     * One logged idea: content is the spoken line, category is the raw context passed to
     * generateIdea, and originality is a random score in [0.3, 0.8) set by recordIdea.
     */
    data class Idea(
        val content: String,
        val category: String,
        val originality: Float,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * source holds the topic, and target holds the part of the line between "come " and the first
     * colon or period. connection is the full line, and depth is a random value in [0.3, 0.8).
     */
    data class Analogy(
        val source: String,
        val target: String,
        val connection: String,
        val depth: Float
    )

    /**
     * name is the title parsed from the line by recordGame, rules holds the whole line, and
     * funLevel is random in [0.4, 0.8).
     */
    data class InventedGame(
        val name: String,
        val rules: String,
        val funLevel: Float
    )

    /**
     * recordStory builds title as "Storia di " plus the theme and stores the theme again as genre.
     */
    data class MicroStory(
        val title: String,
        val content: String,
        val genre: String
    )

    /**
     * recordJoke fills setup with the context, punchline with the joke line, and jokeType with the
     * fixed value "observation".
     */
    data class Joke(
        val setup: String,
        val punchline: String,
        val jokeType: String
    )

    /**
     * recordImagination stores the trigger in details and always sets emotion to "wonder".
     */
    data class Imagination(
        val scenario: String,
        val details: String,
        val emotion: String
    )

    // Per-pokemon state
    private val creativityProfiles = ConcurrentHashMap<String, CreativityProfile>()
    /**
     * Histories are plain mutable lists stored per id. Each record function appends one item and
     * then drops index 0 when the list exceeds its cap, so each list keeps at most its newest N
     * entries.
     */
    private val generatedIdeas = ConcurrentHashMap<String, MutableList<Idea>>()
    private val createdAnalogies = ConcurrentHashMap<String, MutableList<Analogy>>()
    private val inventedGames = ConcurrentHashMap<String, MutableList<InventedGame>>()
    private val createdStories = ConcurrentHashMap<String, MutableList<MicroStory>>()
    private val developedJokes = ConcurrentHashMap<String, MutableList<Joke>>()
    private val imaginations = ConcurrentHashMap<String, MutableList<Imagination>>()

    /**
     * The nature only matters the first time an id is seen. Later calls return the stored profile,
     * even when they pass a different nature, until reset removes it. getOrPut on a ConcurrentMap
     * inserts only when the key is absent.
     */
    fun getProfile(pokemonId: String, nature: String): CreativityProfile {
        return creativityProfiles.getOrPut(pokemonId) {
            CreativityProfile(
                imagination = getNatureCreativity(nature),
                humorSense = getNatureHumor(nature)
            )
        }
    }

    /**
     * Maps a nature, case-insensitively, to the starting imagination. Natures not listed,
     * including an empty string, get 0.5.
     */
    private fun getNatureCreativity(nature: String): Float {
        return when (nature.lowercase()) {
            "quirky" -> 0.9f
            "bold" -> 0.6f
            "calm" -> 0.5f
            "jolly" -> 0.75f
            "naive" -> 0.8f
            "careful" -> 0.35f
            "serious" -> 0.3f
            else -> 0.5f
        }
    }

    /**
     * Maps a nature, case-insensitively, to the starting humorSense, with 0.5 for anything not
     * listed. The list differs from getNatureCreativity: "sassy" and "relaxed" appear only here,
     * while "bold" and "calm" appear only there.
     */
    private fun getNatureHumor(nature: String): Float {
        return when (nature.lowercase()) {
            "quirky" -> 0.8f
            "jolly" -> 0.9f
            "naive" -> 0.7f
            "sassy" -> 0.65f
            "careful" -> 0.3f
            "relaxed" -> 0.5f
            "serious" -> 0.2f
            else -> 0.5f
        }
    }

    /**
     * 💡 Genera un'idea creativa.
     */
    fun generateIdea(pokemonId: String, nature: String, context: String): String? {
        // Calling getProfile here creates the profile as a side effect, even when the roll below
        // fails.
        val profile = getProfile(pokemonId, nature)
        
        // nextFloat() is in [0, 1), so the chance of an idea is about imagination × 0.4. Example:
        // "quirky" gives 0.9 × 0.4 = 0.36, while the default 0.5 gives 0.2.
        if (Random.nextFloat() > profile.imagination * 0.4f) return null
        
        // The context is lowercased before matching, so "Battle" and "battle" choose the same
        // pool. Any unmatched context, including an empty one, falls to generateRandomIdea.
        val idea = when (context.lowercase()) {
            "battle" -> generateBattleIdea(nature)
            "play" -> generatePlayIdea(nature)
            "explore" -> generateExploreIdea(nature)
            "food" -> generateFoodIdea(nature)
            "friendship" -> generateFriendshipIdea(nature)
            else -> generateRandomIdea(nature)
        }
        
        // Each branch above returns a non-null String, so a successful roll always records the
        // idea and bumps totalCreations.
        if (idea != null) {
            recordIdea(pokemonId, idea, context)
            profile.totalCreations++
        }
        
        return idea
    }

    /**
     * Each pool function receives the nature but picks uniformly from a fixed list of six lines.
     */
    private fun generateBattleIdea(nature: String): String {
        val ideas = listOf(
            "E se attaccassimo da un'angolazione diversa?",
            "Ho un'idea! Potremmo fingere di essere stanchi!",
            "Cosa succederebbe se usassimo l'ambiente a nostro vantaggio?",
            "Immagina se potessimo combinare le mosse!",
            "Ho pensato a una nuova strategia!",
            "E se sorprendessimo il nemico con qualcosa di inaspettato?"
        )
        // List.random() uses Kotlin's default Random, the same source as the gate rolls.
        return ideas.random()
    }

    private fun generatePlayIdea(nature: String): String {
        val ideas = listOf(
            "Inventiamo un gioco nuovo!",
            "E se facessimo una gara?",
            "Ho un'idea per divertirci!",
            "Potremmo fare un gioco con le ombre!",
            "Giochiamo a nascondino con regole speciali!",
            "Inventiamo una danza insieme!"
        )
        return ideas.random()
    }

    private fun generateExploreIdea(nature: String): String {
        val ideas = listOf(
            "Chissà cosa c'è dietro quella collina!",
            "Potremmo mappare questo posto!",
            "E se cercassimo un tesoro nascosto?",
            "Immagina cosa potremmo scoprire sottoterra!",
            "Seguiamo quel sentiero misterioso!",
            "Creiamo un nome per questo posto!"
        )
        return ideas.random()
    }

    private fun generateFoodIdea(nature: String): String {
        val ideas = listOf(
            "E se mescolassimo questi sapori?",
            "Potremmo inventare una nuova ricetta!",
            "Immagina un cibo che cambia colore!",
            "Chissà che sapore ha quell'erba...",
            "Potremmo fare un picnic creativo!",
            "Inventiamo un piatto speciale!"
        )
        return ideas.random()
    }

    private fun generateFriendshipIdea(nature: String): String {
        val ideas = listOf(
            "Potremmo creare un saluto segreto!",
            "E se facessimo qualcosa di speciale insieme?",
            "Inventiamo una tradizione nostra!",
            "Potremmo scrivere una canzone!",
            "Creiamo un linguaggio solo nostro!",
            "Facciamo un patto di amicizia speciale!"
        )
        return ideas.random()
    }

    private fun generateRandomIdea(nature: String): String {
        val ideas = listOf(
            "Mi è venuta un'idea strana ma interessante...",
            "E se le cose funzionassero diversamente?",
            "Immagina un mondo dove...",
            "Ho pensato a qualcosa di nuovo!",
            "Cosa succederebbe se...?",
            "Ho avuto un'illuminazione!"
        )
        return ideas.random()
    }

    /**
     * Keeps at most 30 ideas per id. The history's category is the raw context string, not the
     * lowercased one, so "Food" and "food" are stored as different categories.
     */
    private fun recordIdea(pokemonId: String, idea: String, category: String) {
        val ideas = generatedIdeas.getOrPut(pokemonId) { mutableListOf() }
        // nextFloat() × 0.5 + 0.3 maps [0, 1) onto [0.3, 0.8).
        ideas.add(Idea(idea, category, Random.nextFloat() * 0.5f + 0.3f))
        // One item is appended per call, so a single removal is enough. The 31st idea pushes the
        // size to 31, and removing index 0 drops the oldest entry and returns the size to 30.
        if (ideas.size > 30) ideas.removeAt(0)
    }

    /**
     * 🔗 Crea un'analogia originale.
     */
    fun createAnalogy(pokemonId: String, nature: String, topic: String): String? {
        // getProfile never raises analogyMaking from its 0.4 default, so the success chance is 0.4
        // × 0.4 = 0.16 for every nature.
        val profile = getProfile(pokemonId, nature)
        
        if (Random.nextFloat() > profile.analogyMaking * 0.4f) return null
        
        // Each topic has its own pool of four lines. Unknown topics use the general life pool.
        val analogies = when (topic.lowercase()) {
            "friendship" -> listOf(
                "L'amicizia è come il sole: scalda anche nei giorni freddi.",
                "Un amico è come un'ancora in un mare tempestoso.",
                "I legami sono come radici: invisibili ma forti.",
                "L'affetto cresce come un fiore, con cura."
            )
            "battle" -> listOf(
                "Una battaglia è come una danza... solo più intensa!",
                "Combattere è come risolvere un puzzle velocemente.",
                "La strategia è come costruire un nido: ogni pezzo conta.",
                "Vincere è come raggiungere la cima di una montagna."
            )
            "growth" -> listOf(
                "Crescere è come un fiume: sempre in movimento.",
                "L'esperienza è come il terreno fertile: nutre la crescita.",
                "Evolvere è come una farfalla che lascia il bozzolo.",
                "Imparare è come accumulare gocce: diventa un oceano."
            )
            "nature" -> listOf(
                "Il vento è come pensieri che corrono liberi.",
                "Le montagne sono come sogni pietrificati.",
                "La pioggia è come lacrime del cielo, ma purificanti.",
                "La foresta è come una mente: piena di connessioni."
            )
            else -> listOf(
                "La vita è come un viaggio senza mappa.",
                "I ricordi sono come stelle: brillano nel buio.",
                "Il tempo scorre come acqua tra le dita.",
                "I sentimenti sono come il meteo: cambiano."
            )
        }
        
        // The line is recorded before the nature wrapper is applied, so the history never contains
        // the "Ho riflettuto:" style prefixes.
        val analogy = analogies.random()
        recordAnalogy(pokemonId, topic, analogy)
        
        // "wise" and "naive" add framing, and "calm" adds a lead-in. Other natures return the
        // analogy unchanged.
        return when (nature.lowercase()) {
            "wise" -> "Ho riflettuto: $analogy"
            "naive" -> "Sai cosa? $analogy Almeno credo!"
            "calm" -> "Pensavo... $analogy"
            else -> analogy
        }
    }

    /**
     * Keeps at most 20 analogies per id, trimming the oldest in the same way as recordIdea.
     */
    private fun recordAnalogy(pokemonId: String, topic: String, analogy: String) {
        val analogies = createdAnalogies.getOrPut(pokemonId) { mutableListOf() }
        // The target is found by cutting after the first "come ", then before ":", then before
        // ".". Example: "L'amicizia è come il sole: scalda..." gives "il sole", and "Una battaglia
        // è come una danza... solo più intensa!" gives "una danza". If "come " were absent,
        // substringAfter would return the whole line.
        analogies.add(Analogy(topic, analogy.substringAfter("come ").substringBefore(":").substringBefore("."), 
            analogy, Random.nextFloat() * 0.5f + 0.3f))
        if (analogies.size > 20) analogies.removeAt(0)
    }

    /**
     * 😂 Genera una battuta o umorismo.
     */
    fun generateHumor(pokemonId: String, nature: String, context: String): String? {
        // Humor is gated by humorSense × 0.35. "jolly" gives 0.9 × 0.35 = 0.315, and "serious"
        // gives 0.2 × 0.35 = 0.07.
        val profile = getProfile(pokemonId, nature)
        
        if (Random.nextFloat() > profile.humorSense * 0.35f) return null
        
        val jokes = when (context.lowercase()) {
            "food" -> listOf(
                "Sono a dieta... di tutto!",
                "Il mio cibo preferito? Quello che c'è!",
                "Ho provato a cucinare una volta... è scappato.",
                "Mangio per vivere... e vivo per mangiare!"
            )
            "weather" -> listOf(
                "Piove? Almeno non devo farmi il bagno!",
                "Il sole splende... quasi quanto il mio sorriso!",
                "Nevica? Tempo di inventare nuovi brividi!",
                "Il vento è forte... come le mie battute!"
            )
            "battle" -> listOf(
                "Il nemico sembra confuso... forse ha visto la mia mossa speciale! Hehe!",
                "Ho una battuta sulle battaglie... ma è troppo 'colpente'!",
                "Perché il Pokemon non perde mai? Perché ha sempre un 'asso' nella pokeball!",
                "Combattere? Più che altro danzare... male!"
            )
            else -> listOf(
                "Sai qual è il mio tipo preferito? Il tipo 'simpatico'!",
                "Non sono pigro, sto conservando energia!",
                "Dicono che sono strano... preferisco 'unico'!",
                "La vita è troppo corta per essere seri tutto il tempo!",
                "Il mio piano è semplice: non avere un piano!",
                "Sono un esperto in... uhm... ci devo pensare."
            )
        }
        
        val joke = jokes.random()
        recordJoke(pokemonId, joke, context)
        
        // The joke is stored unwrapped. The prefixes and suffixes only change the returned text.
        return when (nature.lowercase()) {
            "jolly" -> "Ahaha! $joke"
            "naive" -> "$joke ...Era divertente, no?"
            "sassy" -> "*sorride* $joke"
            else -> joke
        }
    }

    /**
     * Keeps the newest 15 jokes per id, dropping index 0 on overflow.
     */
    private fun recordJoke(pokemonId: String, joke: String, context: String) {
        val jokes = developedJokes.getOrPut(pokemonId) { mutableListOf() }
        jokes.add(Joke(context, joke, "observation"))
        if (jokes.size > 15) jokes.removeAt(0)
    }

    /**
     * 🌟 Usa l'immaginazione per creare uno scenario.
     */
    fun imagine(pokemonId: String, nature: String, trigger: String): String? {
        // imagine uses the same imagination trait as generateIdea but a 0.35 factor. Example:
        // "quirky" gives 0.9 × 0.35 = 0.315.
        val profile = getProfile(pokemonId, nature)
        
        if (Random.nextFloat() > profile.imagination * 0.35f) return null
        
        val scenarios = when (trigger.lowercase()) {
            "adventure" -> listOf(
                "Immagina un'isola con tesori nascosti!",
                "Mi vedo in una grotta piena di cristalli...",
                "Potremmo scoprire una città perduta!",
                "Immagino di nuotare nell'oceano profondo..."
            )
            "future" -> listOf(
                "Immagino un futuro dove siamo i campioni!",
                "Mi vedo esplorare terre lontane...",
                "Un giorno saremo leggendari!",
                "Immagino di volare sopra le nuvole..."
            )
            "power" -> listOf(
                "Immagina se potessi controllare il tempo!",
                "Mi vedo con poteri incredibili...",
                "Cosa farei se fossi il più forte?",
                "Immagino di brillare come una stella!"
            )
            else -> listOf(
                "Chiudo gli occhi e immagino...",
                "Nella mia mente vedo cose meravigliose.",
                "L'immaginazione è il mio parco giochi.",
                "Sogno ad occhi aperti spesso.",
                "E se il mondo fosse diverso?"
            )
        }
        
        val scenario = scenarios.random()
        recordImagination(pokemonId, scenario, trigger)
        
        // "brave" and "jolly" append a sentence, while "calm" and "naive" prepend one. Natures not
        // listed return the bare scenario.
        return when (nature.lowercase()) {
            "calm" -> "*chiude gli occhi* $scenario"
            "naive" -> "Ooh! $scenario"
            "brave" -> "$scenario E io sarò il protagonista!"
            "jolly" -> "$scenario Sarebbe fantastico!"
            else -> scenario
        }
    }

    /**
     * Keeps the newest 20 imagined scenarios per id. This history is not shown in
     * getCreativityReport and is cleared only by reset.
     */
    private fun recordImagination(pokemonId: String, scenario: String, trigger: String) {
        val imgs = imaginations.getOrPut(pokemonId) { mutableListOf() }
        imgs.add(Imagination(scenario, trigger, "wonder"))
        if (imgs.size > 20) imgs.removeAt(0)
    }

    /**
     * 🎮 Inventa un gioco.
     */
    fun inventGame(pokemonId: String, nature: String): String? {
        // originality stays at its 0.4 default, so a game appears with a chance of 0.4 × 0.25 =
        // 0.1 for any nature.
        val profile = getProfile(pokemonId, nature)
        
        if (Random.nextFloat() > profile.originality * 0.25f) return null
        
        // Eight fixed lines. The returned text is the same line that gets recorded, with no nature
        // wrapper.
        val games = listOf(
            "Ho inventato un gioco! Si chiama 'Caccia all'ombra': dobbiamo calpestare le ombre!",
            "Gioco nuovo: 'Indovina cosa penso'! Tu provi a indovinare!",
            "Inventiamo 'Corsa silenziosa': chi fa meno rumore vince!",
            "Ecco il mio gioco: 'Re della collina'... ma con le foglie!",
            "Giochiamo a 'Copia me'! Devi fare quello che faccio io!",
            "Nuovo gioco: 'Trova il colore'! Cerchiamo cose di un colore!",
            "Ho inventato 'Il pavimento è lava'... ma davvero!",
            "Gioco: 'Chi ride per primo perde'! Iniziamo!"
        )
        
        val game = games.random()
        recordGame(pokemonId, game)
        
        return game
    }

    /**
     * Keeps at most 10 invented games per id.
     */
    private fun recordGame(pokemonId: String, game: String) {
        val games = inventedGames.getOrPut(pokemonId) { mutableListOf() }
        // Only text containing "Si chiama '" yields the quoted title, such as "Caccia all'ombra".
        // Without that marker, substringAfter returns the whole line, so the name becomes the text
        // before its first apostrophe. "Gioco senza nome" is used only when that remainder is
        // blank.
        val name = game.substringAfter("Si chiama '").substringBefore("'").ifBlank { "Gioco senza nome" }
        // funLevel is nextFloat() × 0.4 + 0.4, which falls in [0.4, 0.8).
        games.add(InventedGame(name, game, Random.nextFloat() * 0.4f + 0.4f))
        if (games.size > 10) games.removeAt(0)
    }

    /**
     * 📖 Racconta una mini-storia.
     */
    fun createMicroStory(pokemonId: String, nature: String, theme: String): String? {
        // storytelling starts at 0.3 and is never raised, so a story appears with a chance of 0.3
        // × 0.3 = 0.09.
        val profile = getProfile(pokemonId, nature)
        
        // The theme is lowercased only for choosing the pool. recordStory receives the original
        // casing.
        if (Random.nextFloat() > profile.storytelling * 0.3f) return null
        
        val stories = when (theme.lowercase()) {
            "friendship" -> listOf(
                "Due Pokemon che non potevano essere più diversi... diventarono inseparabili.",
                "La storia di un'amicizia che brillava più di qualsiasi stella.",
                "Un Pokemon solitario trovò qualcuno che lo capiva... e non fu mai più solo."
            )
            "adventure" -> listOf(
                "C'era una volta un Pokemon coraggioso che attraversò montagne e mari per trovare... un amico!",
                "In un mondo di sogni, un piccolo Pokemon scoprì che la vera forza viene dal cuore.",
                "Un giorno, in una foresta incantata, un Pokemon trovò una mappa... che portava a casa."
            )
            "hero" -> listOf(
                "Tutti lo sottovalutavano... finché non salvò il mondo.",
                "Non era nato eroe, ma le sue scelte lo resero tale.",
                "La leggenda del Pokemon che trasformò la paura in coraggio."
            )
            else -> listOf(
                "Ogni giorno è una nuova storia che aspetta di essere vissuta.",
                "Nel grande libro della vita, oggi scrivo un nuovo capitolo.",
                "La storia più bella? Quella che stiamo vivendo adesso."
            )
        }
        
        val story = stories.random()
        recordStory(pokemonId, story, theme)
        // Besides generateIdea, this is the only other place that increments totalCreations.
        // Analogies, jokes, games and imaginings leave it unchanged.
        profile.totalCreations++
        
        return when (nature.lowercase()) {
            "naive" -> "$story ...L'ho inventata io!"
            "calm" -> "Ti racconto una storia... $story"
            "jolly" -> "Ooh ascolta! $story Bello, no?"
            else -> story
        }
    }

    /**
     * Keeps at most 10 stories per id, titled from the theme as passed in.
     */
    private fun recordStory(pokemonId: String, story: String, theme: String) {
        val stories = createdStories.getOrPut(pokemonId) { mutableListOf() }
        // An empty theme produces the title "Storia di " with nothing after it.
        stories.add(MicroStory("Storia di $theme", story, theme))
        if (stories.size > 10) stories.removeAt(0)
    }

    /**
     * 🔄 Pensiero divergente (soluzioni multiple).
     */
    fun divergentThought(pokemonId: String, nature: String, problem: String): String? {
        // The problem text does not affect the choice. Only the divergentThinking roll (0.4 × 0.4
        // = 0.16) and a random pick from eight lines decide the result.
        val profile = getProfile(pokemonId, nature)
        
        if (Random.nextFloat() > profile.divergentThinking * 0.4f) return null
        
        val options = listOf(
            "E se il problema fosse in realtà la soluzione?",
            "Cosa succederebbe se facessimo l'opposto?",
            "Forse stiamo guardando dalla prospettiva sbagliata...",
            "E se non fosse affatto un problema?",
            "Immagina di essere il problema stesso... cosa vorresti?",
            "La risposta potrebbe essere dove meno ce l'aspettiamo!",
            "E se semplicemente... non facessimo nulla?",
            "Cosa farebbe un pesce in questa situazione?"
        )
        
        // divergentThought records nothing, so it leaves no trace in any history or in the report.
        return options.random()
    }

    /**
     * 📋 Report creativo.
     */
    fun getCreativityReport(pokemonId: String, nature: String): String {
        // Requesting a report for an unknown id creates its profile from the given nature, so the
        // report always shows trait levels.
        val profile = getProfile(pokemonId, nature)
        // Plain map reads return null for ids with no history yet, and the ?: 0 checks below turn
        // that into a count of 0.
        val ideas = generatedIdeas[pokemonId]
        val analogies = createdAnalogies[pokemonId]
        val games = inventedGames[pokemonId]
        val stories = createdStories[pokemonId]
        val jokes = developedJokes[pokemonId]

        val sb = StringBuilder()
        sb.appendLine("═══════════════════════════════════════")
        sb.appendLine("   CREATIVE THINKING - $pokemonId")
        sb.appendLine("═══════════════════════════════════════")
        sb.appendLine()
        sb.appendLine("🎨 CREATIVITY LEVELS")
        // Each trait is truncated, not rounded, to a whole percent. For example, 0.75 × 100 shows
        // "75%". analogyMaking and elaboration are not listed.
        sb.appendLine("   Imagination: ${(profile.imagination * 100).toInt()}%")
        sb.appendLine("   Originality: ${(profile.originality * 100).toInt()}%")
        sb.appendLine("   Flexibility: ${(profile.flexibility * 100).toInt()}%")
        sb.appendLine("   Humor: ${(profile.humorSense * 100).toInt()}%")
        sb.appendLine("   Storytelling: ${(profile.storytelling * 100).toInt()}%")
        sb.appendLine("   Divergent Thinking: ${(profile.divergentThinking * 100).toInt()}%")
        sb.appendLine()
        sb.appendLine("💡 CREATIONS")
        // These counts are history sizes, so they are capped at 30, 20, 10, 10 and 15 and count
        // only recent items, not lifetime totals.
        sb.appendLine("   Ideas Generated: ${ideas?.size ?: 0}")
        sb.appendLine("   Analogies Made: ${analogies?.size ?: 0}")
        sb.appendLine("   Games Invented: ${games?.size ?: 0}")
        sb.appendLine("   Stories Created: ${stories?.size ?: 0}")
        sb.appendLine("   Jokes Developed: ${jokes?.size ?: 0}")
        // Unlike the capped counts above, totalCreations keeps growing, but it counts only
        // successful ideas and stories.
        sb.appendLine("   Total Creations: ${profile.totalCreations}")
        sb.appendLine("═══════════════════════════════════════")
        return sb.toString()
    }

    /**
     * Removes the id from all seven maps. The next call for that id rebuilds its profile from
     * whatever nature that call passes.
     */
    fun reset(pokemonId: String) {
        creativityProfiles.remove(pokemonId)
        generatedIdeas.remove(pokemonId)
        createdAnalogies.remove(pokemonId)
        inventedGames.remove(pokemonId)
        createdStories.remove(pokemonId)
        developedJokes.remove(pokemonId)
        imaginations.remove(pokemonId)
    }
}
