/*
 * Builds a Pokemon's spoken reply to a game event or player message by polling many per-Pokemon
 * subsystems for candidate sentences, ranking them, and passing the chosen text through a fixed
 * chain of rewriting steps. generateUltraSmartResponse is the main path: it first records state
 * (recent events, feedback on the last reply, behaviour predictions, mood momentum), then collects
 * parts under a budget gate that makes each extra part less likely, scores them in
 * prioritizeResponseParts, and joins one or two with a base line. The result is then adapted,
 * enriched and stored so the next call can judge the player's reaction to it.
 * generateSmartResponse is the lighter builder used when no part survives. Maps keyed by pokemonId
 * carry state between calls; the rest is bilingual phrase tables and thin delegates to other
 * systems.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.embedded.PlayerIntentionDetector.ConversationTopic
import com.bralerex.crzbrain.ai.external.ExternalKnowledgeSystem
import com.bralerex.crzbrain.ai.external.KnowledgeEnhancedResponder
import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.ai.learning.ExternalAILearning
import com.bralerex.crzbrain.ai.learning.LearningContextIntegration
import com.bralerex.crzbrain.ai.learning.ReinforcementLearning
import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.mood.Mood

import java.time.LocalDate
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlin.random.Random

// Shared lookup tables (per language) and per-Pokemon caches used to generate responses.
/**
 * MAIN FACADE: Genera risposte intelligenti con la personalità del Pokemon.
 *
 * Facade over the per-Pokemon helper objects. Every map here is keyed by pokemonId, so one
 * Pokemon's state never mixes with another's, and concurrent maps let calls for different Pokemon
 * run at once.
 */
object SmartResponseGenerator {

    private const val TAG = "SmartResponseGenerator"

    /**
     * Connector words that generateSmartResponse may insert between joined parts; each join uses
     * one of them 40% of the time and a plain space otherwise, so the entries end with a comma or
     * are short enough to read as a lead-in to the next sentence.
     */
    private val transitions_IT = listOf("Comunque,", "A proposito,", "Sai,", "Eh,", "Beh,", "Però,", "Insomma,", "Tra l'altro,", "Detto questo,", "Ma soprattutto,")
    private val transitions_EN = listOf("Anyway,", "By the way,", "You know,", "Eh,", "Well,", "But,", "So,", "Also,", "That said,", "Most importantly,")

    /**
     * Interjections keyed by a mood label. applyEmotionalState maps a Mood onto one of these keys
     * and, at 25% odds, puts a random entry in front of the text; the table is also public through
     * getEmotionalInterjections.
     */
    private val emotionalInterjections_IT = mapOf(
        "happy" to listOf("Yeee!", "Evviva!", "Fantastico!", "Che bello!", "Wow!"),
        "sad" to listOf("*sigh*", "Purtroppo...", "Ahimè...", "Eh...", "Già..."),
        "angry" to listOf("Grr!", "Argh!", "Tch!", "Hmph!", "Basta!"),
        "scared" to listOf("Eek!", "Gulp!", "Oh no!", "Aiuto!", "Mamma mia!"),
        "excited" to listOf("WOW!", "OH!", "SÌ!", "FANTASTICO!", "INCREDIBILE!"),
        "tired" to listOf("*yawn*", "Uff...", "Mmm...", "Zzz...", "*sospiro*")
    )

    /**
     * English mirror of the Italian interjection table; the six keys are identical, so the mood
     * mapping in applyEmotionalState resolves the same way whichever table Lang returns.
     */
    private val emotionalInterjections_EN = mapOf(
        "happy" to listOf("Yeee!", "Hooray!", "Awesome!", "How nice!", "Wow!"),
        "sad" to listOf("*sigh*", "Unfortunately...", "Alas...", "Eh...", "Yeah..."),
        "angry" to listOf("Grr!", "Argh!", "Tch!", "Hmph!", "Enough!"),
        "scared" to listOf("Eek!", "Gulp!", "Oh no!", "Help!", "Oh my!"),
        "excited" to listOf("WOW!", "OH!", "YES!", "AWESOME!", "INCREDIBLE!"),
        "tired" to listOf("*yawn*", "Ugh...", "Mmm...", "Zzz...", "*sigh*")
    )
    /**
     * Nested as type → weather → lines. getEnvironmentalReaction looks up the lowercased type and
     * then the exact weather string, so a pair with no entry (fire with thunder, for example)
     * yields nothing for that type and the search moves to the next type and then to biomes.
     */
    private val weatherTypeReactions_IT = mapOf(
        "fire" to mapOf(
            "rain" to listOf("Questa pioggia mi infastidisce...", "Detesto bagnarmi!", "La mia fiamma soffre con quest'acqua...", "Possiamo trovare un riparo?"),
            "clear" to listOf("Ah, il sole mi ricarica!", "Che bel calduccio!", "Perfetto per un Pokemon di fuoco come me!", "Sento la mia fiamma ardere forte!"),
            "snow" to listOf("F-fa troppo freddo!", "Devo tenere viva la mia fiamma...", "Odio la neve!", "Brr! Andiamocene!")
        ),
        "water" to mapOf(
            "rain" to listOf("Mmm, che bella pioggia rinfrescante!", "Mi sento a casa con quest'acqua!", "Adoro la pioggia!", "Le gocce mi fanno sentire vivo!"),
            "clear" to listOf("Fa un po' caldo... vorrei dell'acqua.", "Il sole secca la mia pelle...", "Spero ci sia un lago vicino!", "Avrei bisogno di una nuotata...")
        ),
        "electric" to mapOf(
            "thunder" to listOf("Sento l'elettricità nell'aria! POTENZA!", "I fulmini mi chiamano!", "Questa è la MIA tempesta!", "ZZZZAP! Energia pura!"),
            "clear" to listOf("Manca un po' di carica elettrica oggi...", "Troppa calma... mi annoio!", "Vorrei un bel temporale!")
        ),
        "grass" to mapOf(
            "clear" to listOf("Il sole nutre le mie foglie!", "Che bella giornata per la fotosintesi!", "Mi sento crescere!", "Adoro il sole!"),
            "rain" to listOf("Acqua per le mie radici!", "Perfetto! Ne avevo bisogno!", "La pioggia mi fa bene!", "Cresco forte con l'acqua!")
        ),
        "ice" to mapOf(
            "snow" to listOf("Casa dolce casa!", "Finalmente del buon freddo!", "La neve mi fa sentire forte!", "Questo è il MIO elemento!"),
            "clear" to listOf("Fa troppo caldo...", "Mi sto sciogliendo!", "Cerchiamo l'ombra, per favore!", "Il sole è il mio nemico...")
        ),
        "ghost" to mapOf(
            "night" to listOf("Finalmente è notte... il mio momento!", "Le ombre sono le mie amiche!", "Mi sento potente nell'oscurità!", "La notte mi appartiene!"),
            "clear" to listOf("Troppa luce... mi disturba.", "Preferivo il buio...", "Il sole mi indebolisce...", "Quanto manca al tramonto?")
        ),
        "dark" to mapOf(
            "night" to listOf("Kekeke... l'oscurità è il mio regno!", "Finalmente posso muovermi liberamente!", "La notte nasconde i miei segreti...", "Nell'ombra sono invincibile!")
        )
    )
    /**
     * English mirror of the weather table with the same type and weather keys, so a lookup that
     * hits in one language hits in the other.
     */
    private val weatherTypeReactions_EN = mapOf(
        "fire" to mapOf(
            "rain" to listOf("This rain is so annoying...", "I hate getting wet!", "My flame suffers with all this water...", "Can we find some shelter?"),
            "clear" to listOf("Ah, the sun recharges me!", "Such nice warmth!", "Perfect for a fire Pokemon like me!", "I feel my flame burning bright!"),
            "snow" to listOf("I-it's way too cold!", "I have to keep my flame alive...", "I hate snow!", "Brr! Let's get out of here!")
        ),
        "water" to mapOf(
            "rain" to listOf("Mmm, what a nice refreshing rain!", "I feel right at home with this water!", "I love the rain!", "The raindrops make me feel alive!"),
            "clear" to listOf("It's a bit hot... I could use some water.", "The sun dries out my skin...", "I hope there's a lake nearby!", "I could really use a swim...")
        ),
        "electric" to mapOf(
            "thunder" to listOf("I feel the electricity in the air! POWER!", "The lightning calls to me!", "This is MY storm!", "ZZZZAP! Pure energy!"),
            "clear" to listOf("Not enough electric charge today...", "Too calm... I'm bored!", "I wish there was a nice thunderstorm!")
        ),
        "grass" to mapOf(
            "clear" to listOf("The sun nourishes my leaves!", "What a lovely day for photosynthesis!", "I can feel myself growing!", "I love the sun!"),
            "rain" to listOf("Water for my roots!", "Perfect! I needed this!", "The rain is good for me!", "I grow strong with water!")
        ),
        "ice" to mapOf(
            "snow" to listOf("Home sweet home!", "Finally, some good cold!", "The snow makes me feel strong!", "This is MY element!"),
            "clear" to listOf("It's way too hot...", "I'm melting!", "Let's find some shade, please!", "The sun is my enemy...")
        ),
        "ghost" to mapOf(
            "night" to listOf("Finally it's night... my time!", "The shadows are my friends!", "I feel powerful in the darkness!", "The night belongs to me!"),
            "clear" to listOf("Too much light... it bothers me.", "I preferred the dark...", "The sun weakens me...", "How long until sunset?")
        ),
        "dark" to mapOf(
            "night" to listOf("Kekeke... the darkness is my domain!", "Finally I can move freely!", "The night hides my secrets...", "In the shadows I'm invincible!")
        )
    )
    /**
     * Type → biome fragment → one fixed line. The fragments are matched as substrings of the
     * lowercased biome name in insertion order, so for an ice Pokemon 'snowy_taiga' hits 'snow'
     * before 'taiga' is ever tried.
     */
    private val biomeTypeReactions_IT = mapOf(
        "fire" to mapOf("desert" to "Il deserto! Mi sento a casa qui!", "nether" to "Il Nether... il mio vero habitat!", "snow" to "Troppo freddo qui! Andiamocene!", "ocean" to "Tutta quest'acqua mi mette a disagio..."),
        "water" to mapOf("ocean" to "L'oceano! Posso finalmente nuotare!", "river" to "Un fiume! Che meraviglia!", "desert" to "Non c'è acqua qui... sto male...", "beach" to "La spiaggia! Perfetto!"),
        "grass" to mapOf("forest" to "La foresta! Tanti alberi come me!", "jungle" to "Una giungla rigogliosa! Paradiso!", "plains" to "Tanta erba! Mi sento bene!", "desert" to "Qui non cresce nulla... che tristezza."),
        "ground" to mapOf("cave" to "Sottoterra! Il mio territorio!", "mountain" to "Le montagne! Rocce ovunque!", "desert" to "Sabbia e terra... perfetto!"),
        "flying" to mapOf("mountain" to "Dalle cime posso volare alto!", "plains" to "Spazio aperto per volare!", "cave" to "Troppo stretto qui per le mie ali..."),
        "ice" to mapOf("snow" to "Neve! Finalmente il mio clima!", "taiga" to "Il freddo del nord! Bellissimo!", "desert" to "Fa TROPPO caldo! Aiuto!")
    )

    /**
     * English mirror of the biome table; keys and their order match, so the first-hit rule picks
     * the same entry in both languages.
     */
    private val biomeTypeReactions_EN = mapOf(
        "fire" to mapOf("desert" to "The desert! I feel right at home here!", "nether" to "The Nether... my true habitat!", "snow" to "Way too cold here! Let's leave!", "ocean" to "All this water makes me uneasy..."),
        "water" to mapOf("ocean" to "The ocean! I can finally swim!", "river" to "A river! How wonderful!", "desert" to "There's no water here... I feel sick...", "beach" to "The beach! Perfect!"),
        "grass" to mapOf("forest" to "The forest! So many trees like me!", "jungle" to "A lush jungle! Paradise!", "plains" to "So much grass! I feel great!", "desert" to "Nothing grows here... how sad."),
        "ground" to mapOf("cave" to "Underground! My territory!", "mountain" to "The mountains! Rocks everywhere!", "desert" to "Sand and earth... perfect!"),
        "flying" to mapOf("mountain" to "From the peaks I can fly high!", "plains" to "Open space to fly!", "cave" to "Too tight in here for my wings..."),
        "ice" to mapOf("snow" to "Snow! Finally my kind of weather!", "taiga" to "The cold of the north! Beautiful!", "desert" to "It's WAY too hot! Help!")
    )
    /**
     * Keyed by health status. generateSmartResponse reads only 'critical' and 'low' from it, and
     * any {trainer} in the chosen line is replaced with the trainer's name before the line is
     * added.
     */
    private val healthReactions_IT = mapOf(
        "critical" to listOf("*respiro affannoso* N-non... ce la faccio...", "Tutto... gira... {trainer}... aiuto...", "*barcolla* S-sto... malissimo...", "I-il dolore... è troppo...", "*si regge a malapena* N-non... mollare..."),
        "low" to listOf("Ahi... sono messo male...", "Ho bisogno di cure, {trainer}...", "Non mi sento molto bene...", "Quelle ferite fanno ancora male...", "Possiamo riposare un attimo?"),
        "medium" to listOf("Qualche graffio, ma sto bene!", "Potrei stare meglio, ma va bene così.", "Un po' ammaccato, niente di grave.", "Ho visto di peggio!", "Ancora in piedi!")
    )

    /**
     * English mirror of the health table with the same three status keys and the same {trainer}
     * placeholder.
     */
    private val healthReactions_EN = mapOf(
        "critical" to listOf("*heavy breathing* I-I... can't... go on...", "Everything... spinning... {trainer}... help...", "*staggers* I-I'm... in bad shape...", "T-the pain... is too much...", "*barely standing* D-don't... give up..."),
        "low" to listOf("Ouch... I'm in bad shape...", "I need healing, {trainer}...", "I'm not feeling so good...", "Those wounds still hurt...", "Can we rest for a moment?"),
        "medium" to listOf("A few scratches, but I'm fine!", "Could be better, but it's okay.", "A bit banged up, nothing serious.", "I've seen worse!", "Still standing!")
    )
    /**
     * Keyed by friendship band. generateSmartResponse only consults 'max' and 'none', at 20% odds,
     * replacing {trainer} in the picked line.
     */
    private val friendshipReactions_IT = mapOf(
        "max" to listOf("{trainer}, sei tutto per me!", "Non potrei chiedere un allenatore migliore!", "Ti proteggerò per sempre, {trainer}!", "Il nostro legame è indistruttibile!", "Ti voglio un mondo di bene!"),
        "high" to listOf("Mi fido ciecamente di te, {trainer}!", "Siamo una grande squadra!", "Con te mi sento al sicuro!", "Sei un ottimo allenatore!", "Sono felice di essere nel tuo team!"),
        "low" to listOf("Mmh... devo ancora capirti...", "Non ti conosco ancora bene...", "Vediamo se sei degno di fiducia...", "Devo tenerti d'occhio...", "Non sono ancora sicuro di te..."),
        "none" to listOf("Chi sei tu esattamente?", "Non mi fido ancora di te.", "Stai lontano.", "Perché dovrei seguirti?", "Dimostrami il tuo valore.")
    )

    /**
     * English mirror of the friendship table; same four bands.
     */
    private val friendshipReactions_EN = mapOf(
        "max" to listOf("{trainer}, you mean everything to me!", "I couldn't ask for a better trainer!", "I'll protect you forever, {trainer}!", "Our bond is unbreakable!", "I love you so much!"),
        "high" to listOf("I trust you completely, {trainer}!", "We're a great team!", "I feel safe with you!", "You're an amazing trainer!", "I'm happy to be on your team!"),
        "low" to listOf("Mmh... I still need to figure you out...", "I don't know you that well yet...", "Let's see if you're worthy of trust...", "I need to keep an eye on you...", "I'm not sure about you yet..."),
        "none" to listOf("Who are you exactly?", "I don't trust you yet.", "Stay away.", "Why should I follow you?", "Prove your worth to me.")
    )
    /**
     * Lines used by generateTrainerConcern when trainer hunger is below 6 and the danger check did
     * not already return a line.
     */
    private val trainerHungerReactions_IT = listOf(
        "{trainer}, hai fame? Ti trovo qualcosa!",
        "Il tuo stomaco brontola... mangia qualcosa!",
        "Non puoi allenarti a stomaco vuoto!",
        "Devi mangiare, {trainer}!",
        "Sento che hai bisogno di cibo..."
    )

    /**
     * English mirror of the hunger lines.
     */
    private val trainerHungerReactions_EN = listOf(
        "{trainer}, are you hungry? I'll find you something!",
        "Your stomach is growling... eat something!",
        "You can't train on an empty stomach!",
        "You need to eat, {trainer}!",
        "I can tell you need some food..."
    )

    /**
     * Lines used by generateTrainerConcern when trainer health is below 8; this check runs before
     * the hunger one.
     */
    private val trainerDangerReactions_IT = listOf(
        "{trainer}! Stai attento! Sei ferito!",
        "Devo proteggerti! Sei in pericolo!",
        "Non ti lascerò morire, {trainer}!",
        "Curati, {trainer}! Mi preoccupi!",
        "Indietro nemici! Il mio trainer è in pericolo!"
    )

    /**
     * English mirror of the danger lines.
     */
    private val trainerDangerReactions_EN = listOf(
        "{trainer}! Be careful! You're hurt!",
        "I have to protect you! You're in danger!",
        "I won't let you die, {trainer}!",
        "Heal up, {trainer}! I'm worried about you!",
        "Back off enemies! My trainer is in danger!"
    )
    /**
     * Outer key is the speaking Pokemon's nature, inner key the partner's. Lookups are one-way:
     * jolly→timid has a line but timid→jolly does not, and a missing pair falls back to
     * generateGenericInteraction. {partner} is replaced with the partner's name.
     */
    private val natureInteractions_IT = mapOf(
        "jolly" to mapOf("timid" to "Ehi {partner}, non aver paura! Ti proteggo io!", "serious" to "Uffa {partner}, rilassati un po'!", "lonely" to "{partner}! Giochiamo insieme? Dai dai!", "calm" to "Come fai a stare così tranquillo, {partner}?"),
        "brave" to mapOf("timid" to "{partner}, sta' dietro di me. Ti copro io.", "naughty" to "{partner}, questo non è il momento per scherzi!", "rash" to "Calma, {partner}! Strategia prima di tutto!", "docile" to "Segui i miei ordini, {partner}!"),
        "timid" to mapOf("brave" to "G-grazie {partner}... mi sento più sicuro con te...", "bold" to "N-non so se ce la faccio come te, {partner}...", "naughty" to "N-non mi fare scherzi, {partner}... per favore...", "gentle" to "{partner}... sei così gentile con me..."),
        "naughty" to mapOf("serious" to "Hehe, {partner} ha bisogno di una bella sorpresa~", "calm" to "Ooh {partner}, sei troppo tranquillo... devo intervenire!", "timid" to "BOO! Hahaha scherzo {partner}! Era divertente!", "jolly" to "Ehi {partner}! Scherzo insieme a me!"),
        "sassy" to mapOf("modest" to "{partner}, impara ad avere più autostima!", "bold" to "Pfft, {partner}, non sei impressionante come me.", "docile" to "Almeno tu sai chi comanda qui, {partner}.", "naive" to "*sospiro* {partner}, sei così... semplice.")
    )

    /**
     * English mirror of the nature-pair table with the same directional keys.
     */
    private val natureInteractions_EN = mapOf(
        "jolly" to mapOf("timid" to "Hey {partner}, don't be scared! I'll protect you!", "serious" to "Ugh {partner}, lighten up a little!", "lonely" to "{partner}! Let's play together? Come on come on!", "calm" to "How can you stay so calm, {partner}?"),
        "brave" to mapOf("timid" to "{partner}, stay behind me. I've got you covered.", "naughty" to "{partner}, this is no time for pranks!", "rash" to "Easy, {partner}! Strategy first!", "docile" to "Follow my lead, {partner}!"),
        "timid" to mapOf("brave" to "T-thanks {partner}... I feel safer with you...", "bold" to "I-I don't think I can be like you, {partner}...", "naughty" to "D-don't prank me, {partner}... please...", "gentle" to "{partner}... you're so kind to me..."),
        "naughty" to mapOf("serious" to "Hehe, {partner} needs a nice surprise~", "calm" to "Ooh {partner}, you're way too calm... time to fix that!", "timid" to "BOO! Hahaha just kidding {partner}! That was fun!", "jolly" to "Hey {partner}! Prank with me!"),
        "sassy" to mapOf("modest" to "{partner}, learn to have more confidence!", "bold" to "Pfft, {partner}, you're not as impressive as me.", "docile" to "At least you know who's boss here, {partner}.", "naive" to "*sigh* {partner}, you're so... simple.")
    )

    // Ultimo evento per Pokémon, usato per le risposte concatenate
    private val lastEventByPokemon = ConcurrentHashMap<String, String>()
    /**
     * Sliding window of the last ten lowercase event names per Pokemon, current event included;
     * handed to ConsciousnessSystem and DeepIntelligence as recent history.
     */
    private val recentEventsByPokemon = ConcurrentHashMap<String, ArrayDeque<String>>()
    // Last selected responses per Pokémon
    val lastSelectedSources = ConcurrentHashMap<String, List<String>>()

    /**
     * Quality of the last learning context built for each Pokemon. Readers fall back to 0.5 when
     * absent; the value sets the odds of speaking a second part and scales the RL boost during
     * ranking.
     */
    private val lastContextQuality = ConcurrentHashMap<String, Float>()
    /**
     * RL context key of the previous call. Feedback detection and the RL boost in ranking read it,
     * so it must be written after feedback is handled and before ranking runs.
     */
    private val lastRlContext = ConcurrentHashMap<String, String>()
    /**
     * Final text of the last reply that went through the full pipeline. Feedback from a player
     * message is applied only when this is non-blank, so a Pokemon's first message turn is never
     * judged.
     */
    private val lastResponseForFeedback = ConcurrentHashMap<String, String>()

    /**
     * Sentiment parsed from the current message: true when only positive words appeared, false
     * when any negative word did. It is removed later in the same call, so it never leaks into the
     * next one.
     */
    private val recentFeedbackPositive = ConcurrentHashMap<String, Boolean>()

    /**
     * Best score from the latest ranking. A value of 20 or more makes merging the selected parts
     * into the base line certain instead of a 75% roll.
     */
    private val lastTopScore = ConcurrentHashMap<String, Int>()
    /**
     * Trainer id paired with a behaviour prediction whose probability exceeded 0.3, kept so it can
     * be compared with the kind of message the player actually sends.
     */
    private val lastBehaviorPrediction = ConcurrentHashMap<String, Pair<String, AdvancedPatternMining.BehaviorPrediction>>()

    /**
     * Splits on runs of non-word characters. Without the Unicode flag, Java treats accented
     * letters as non-word, so 'perché' splits into 'perch' and an empty piece; the feedback word
     * lists contain no accented words, so they still match.
     */
    private val WORD_SPLIT_REGEX = Regex("\\W+")
    /**
     * Matches every character that is not a lowercase ASCII letter, a letter in the range à to ú,
     * or whitespace. Removing these from the first 40 characters of a part gives the action key
     * used both for RL tracking and for the RL lookup in ranking.
     */
    private val CLEAN_ACTION_REGEX = Regex("[^a-zà-ú\\s]")

    /**
     * Each getter hands both language variants to Lang and returns what Lang gives back, so the
     * rest of the object never reads the _IT or _EN fields directly and adding a language only
     * touches these getters.
     */
    private fun getTransitions(): List<String> = Lang.tList(transitions_IT, transitions_EN)
    private fun getWeatherTypeReactions(): Map<String, Map<String, List<String>>> = Lang.tMap(weatherTypeReactions_IT, weatherTypeReactions_EN)
    private fun getBiomeTypeReactions(): Map<String, Map<String, String>> = Lang.tMap(biomeTypeReactions_IT, biomeTypeReactions_EN)
    private fun getHealthReactions(): Map<String, List<String>> = Lang.tMap(healthReactions_IT, healthReactions_EN)
    private fun getFriendshipReactions(): Map<String, List<String>> = Lang.tMap(friendshipReactions_IT, friendshipReactions_EN)
    private fun getTrainerHungerReactions(): List<String> = Lang.tList(trainerHungerReactions_IT, trainerHungerReactions_EN)
    private fun getTrainerDangerReactions(): List<String> = Lang.tList(trainerDangerReactions_IT, trainerDangerReactions_EN)
    private fun getNatureInteractions(): Map<String, Map<String, String>> = Lang.tMap(natureInteractions_IT, natureInteractions_EN)
    fun getEmotionalInterjections(): Map<String, List<String>> = Lang.tMap(emotionalInterjections_IT, emotionalInterjections_EN)

    /**
     * Genera una risposta intelligente avanzata con personalità Pokemon.
     *
     * @param pokemonName Nome del Pokemon
     * @param speciesName Specie del Pokemon (Pikachu, Charizard, etc.)
     * @param nature Natura del Pokemon
     * @param types Tipi del Pokemon
     * @param event Evento che scatena la risposta
     * @param context Contesto MC (biome, weather, mood, etc.)
     * @param playerMessage Messaggio del player (può essere vuoto)
     * @return Risposta avanzata e contestuale
     */
    fun generateUltraSmartResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        types: List<String>,
        event: EventType,
        context: ResponseContext,
        pokemonId: String,
        level: Int,
        isShiny: Boolean,
        friendship: Int,
        currentHp: Int,
        maxHp: Int,
        playerMessage: String,
        trainerId: String,
        nearbyPokemon: List<Triple<String, String, String>>
    ): String {

        // Candidate sentences from the subsystems below. Ranking later sorts with a stable sort
        // and de-duplicates keeping the first copy, so on equal scores the part added earlier
        // wins.
        val parts = mutableListOf<String>()

        // Initialize counters and context for budget gate
        var partsCollected = 0
        // Budget gate: the chance of adding a part shrinks as more parts are collected
        val budgetGate = { probability: Float -> Random.nextFloat() < probability / (partsCollected + 1) }

        // Parts must go through addPart so partsCollected rises. The gate divides its probability
        // by parts + 1: a 0.6 chance stays 0.6 with no parts, becomes 0.3 after one and 0.2 after
        // two. Every ungated addition therefore also lowers the odds of every gated one after it.
        fun MutableList<String>.addPart(part: String) {
            add(part)
            partsCollected++
        }

        // ============================================
        // ANTI-REPETITION: Track recent events
        // ============================================
        recentEventsByPokemon.getOrPut(pokemonId) { ArrayDeque() }.apply {
            // Appended before any other work, so the snapshot taken just below already contains
            // the current event.
            add(event.name.lowercase())
            // Keeps at most ten entries: the eleventh add drops the oldest, so memory per Pokemon
            // stays bounded.
            if (size > 10) removeFirst()
        }
        // Copies the deque into a list, giving later readers a fixed snapshot that later adds
        // cannot change.
        val recentEvents = recentEventsByPokemon[pokemonId]?.toList() ?: emptyList()

        // ============================================
        // KNOWLEDGE: Preload species data
        // ============================================
        KnowledgeEnhancedResponder.preloadPokemonData(speciesName)

        // ============================================
        // LEARNING CONTEXT: Build context from all data sources
        // ============================================
        val learningContext: LearningContextIntegration.LearningContext? = try {
            // Any exception leaves learningContext null, which only disables the context
            // enhancement near the end. The quality is stored per Pokemon because the part-count
            // roll and the RL boost read it from the map rather than from this local.
            LearningContextIntegration.buildLearningContext(
                pokemonId, trainerId, playerMessage, nature
            ).also {
                lastContextQuality[pokemonId] = it.contextQuality
            }
        } catch (_: Exception) { null }

        // ============================================
        // DEEP UNDERSTANDING: Advanced message analysis
        // ============================================
        val messageUnderstanding: DeepUnderstanding.MessageUnderstanding? =
            if (trainerId.isNotBlank()) {
                // Attempted only when a trainer is known; a failure yields null, which turns off
                // intention-based scoring in ranking and the context-aware step of the pipeline.
                try {
                    DeepUnderstanding.analyzeMessage(
                        pokemonId,
                        context.trainerName,
                        playerMessage,
                        mapOf("event" to event.name)
                    )
                } catch (_: Exception) { null }
            } else null

        // Cache RL context string for response tracking
        val baseRlContext = buildRichRlContext(event, nature, context.mood)

        // ============================================
        // ADVANCED PATTERN MINING: Predict player action
        // ============================================
        val behaviorPrediction = if (trainerId.isNotBlank()) {
            // Prediction of the trainer's next action from mined patterns; null when there is no
            // trainer or the call throws, in which case neither the stored prediction nor the RL
            // key changes.
            try { AdvancedPatternMining.predictNextAction(trainerId) } catch (_: Exception) { null }
        } else null
        // Salva la predizione per verifica alla prossima interazione
        if (behaviorPrediction != null && behaviorPrediction.probability > 0.3f) {
            // Two thresholds apply: above 0.3 the prediction is kept for validation, above 0.5 it
            // also becomes part of the RL key, e.g. 'interaction_jolly_happy_pred:<action>'. A
            // prediction at 0.4 is therefore stored but leaves the key unchanged.
            lastBehaviorPrediction[pokemonId] = Pair(trainerId, behaviorPrediction)
        }
        // Arricchisci il contesto RL con la predizione
        val richRlContext = if (behaviorPrediction != null && behaviorPrediction.probability > 0.5f) {
            "${baseRlContext}_pred:${behaviorPrediction.predictedAction}"
        } else baseRlContext

        // ============================================
        // FEEDBACK DETECTION: Parse player message for sentiment
        // ============================================
        if (playerMessage.isNotBlank() && event == EventType.INTERACTION) {
            // Only INTERACTION events with text are treated as feedback. The verdict is credited
            // to the previous turn's RL key and to the first source selected last time, because
            // the player is reacting to the reply they already saw.
            try {
                val previousContext = lastRlContext[pokemonId] ?: event.name.lowercase()
                val previousResponse = lastResponseForFeedback[pokemonId] ?: ""
                // Without an earlier reply there is nothing to judge, so detection and the
                // sentiment flag are both skipped.
                if (previousResponse.isNotBlank()) {
                    // Detect feedback from player message
                    val sourceName = lastSelectedSources[pokemonId]?.firstOrNull() ?: "unknown_source"
                    LearningContextIntegration.detectAndApplyFeedback(
                        pokemonId, trainerId, playerMessage, previousContext, sourceName
                    )
                    // Determina positivo/negativo per condizionare i bonus
                    val msgLower = playerMessage.lowercase()
                    // Single words must match a whole token of the message; entries containing a
                    // space (only 'shut up' here) are matched as substrings instead, since
                    // splitting would break them apart.
                    val posWords = listOf("grazie", "bravo", "bene", "perfetto", "fantastico", "grande",
                        "thanks", "good", "perfect", "amazing", "great", "awesome", "nice")
                    val negWords = listOf("no", "smetti", "basta", "male", "sbagliato", "stupido",
                        "stop", "bad", "wrong", "stupid", "shut up")
                    val msgWords = msgLower.split(WORD_SPLIT_REGEX).toSet()
                    val hasPos = posWords.any { if (it.contains(' ')) msgLower.contains(it) else it in msgWords }
                    val hasNeg = negWords.any { if (it.contains(' ')) msgLower.contains(it) else it in msgWords }
                    if (hasPos || hasNeg) {
                        // Mixed messages count as negative: 'no thanks' contains 'no' and
                        // 'thanks', so false is stored. A message with neither kind of word leaves
                        // the map as it is.
                        recentFeedbackPositive[pokemonId] = hasPos && !hasNeg
                    }
                }
            } catch (_: Exception) {}

            // ADVANCED PATTERN MINING: Verifica predizione precedente
            lastBehaviorPrediction.remove(pokemonId)?.let { (predTrainerId, prediction) ->
                if (predTrainerId == trainerId) {
                    // remove() means a stored prediction is checked at most once; it is validated
                    // only when the same trainer is speaking, otherwise it is discarded without
                    // validation.
                    val actualAction = try {
                        val msgLower = playerMessage.lowercase()
                        when {
                            // These rules are checked in order, so a message that is both a
                            // greeting and a question is labelled "question". "hi" must be a
                            // whole word.
                            msgLower.contains("?") -> "question"
                            // 'hiya' fails the anchored word-boundary test while 'hi there'
                            // passes; 'ciao' and 'hey' are bare prefixes, so 'heyo' also counts as
                            // a greeting.
                            msgLower.startsWith("ciao") || msgLower.startsWith("hey") || Regex("^hi\\b").containsMatchIn(msgLower) -> "greeting"
                            // Only short exclamations: 'Wow!' qualifies, while a message of 30 or
                            // more characters containing '!' falls through to 'chat'.
                            msgLower.contains("!") && msgLower.length < 30 -> "exclamation"
                            else -> "chat"
                        }
                    } catch (_: Exception) { "chat" }
                    try {
                        AdvancedPatternMining.validatePrediction(predTrainerId, actualAction, prediction)
                    } catch (_: Exception) {}
                }
            }
        }
        // Salva il contesto RL arricchito per tracking futuro
        lastRlContext[pokemonId] = richRlContext

        // ============================================
        // EMOTIONAL MOMENTUM: Update emotional state
        // ============================================
        val emotionalState = EmotionalMomentum.getState(pokemonId, nature)
        // Event-specific deltas from getMoodChangeFromEvent, applied once per call; events without
        // an entry apply all zeros, so momentum is still updated with no change.
        val moodChange = getMoodChangeFromEvent(event, context)
        EmotionalMomentum.applyMomentum(
            pokemonId, nature,
            moodChange.happiness, moodChange.energy, moodChange.stress,
            moodChange.affection, moodChange.confidence, moodChange.curiosity
        )

        // ============================================
        // CONVERSATION FLOW: Update state
        // ============================================
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            // Conversation flow is only tracked when there is both a message and a trainer; it
            // receives the dominant mood of the state object fetched before applyMomentum was
            // called.
            ConversationFlowSystem.updateState(
                pokemonId, trainerId, playerMessage,
                emotionalState.getDominantMood().name.lowercase()
            )
        }

        // ============================================
        // ADVANCED AI ENGINE: Contextual intelligent responses for rich questions
        // ============================================
        var playerIntent: PlayerIntentionDetector.IntentResult? = null
        // Guidelines are kept only for the opener step, which adds its suggested opener when no
        // part has been collected by then.
        var responseGuidelines: PlayerIntentionDetector.ResponseGuidelines? = null
        // When this ends up non-null it becomes the reply body outright; the parts collected
        // afterwards still run their side effects and are still ranked and tracked, but are not
        // joined into the text.
        var advancedAIResponse: String? = null
        if (playerMessage.isNotBlank()) {
            // Use AdvancedIntelligence for:
            // 1. Conversation requests
            // 2. Rich questions (complexity >= 2)
            // 3. Emotional messages (any complexity)
            // 4. Personal questions (any complexity)
            // 5. Deep topics (any complexity)
            val advAnalysis = AdvancedIntelligence.analyzeMessage(playerMessage, pokemonId, context)
            // First true branch wins. Personal questions reach true at any complexity through the
            // isPersonal branch, so the !isPersonal check on the complexity branch only decides
            // which branch fires, not the outcome.
            val shouldUseAdvancedAI = when {
                // Conversational requests get rich, contextual responses
                ConversationalResponses.isConversationRequest(playerMessage) -> true
                // Rich questions → AdvancedIntelligence
                advAnalysis.complexity >= 2 && !advAnalysis.isPersonal -> true
                // Emotional messages → AdvancedIntelligence (even simple ones deserve soul)
                advAnalysis.emotion in listOf("affetto", "tristezza", "paura", "preoccupazione", "speranza") -> true
                // Personal questions → AdvancedIntelligence
                advAnalysis.isPersonal -> true
                // Deep topics (philosophical, existential) -> AdvancedIntelligence for richer responses
                advAnalysis.topics.any { it in listOf("sentimenti", "relazione", "futuro", "passato", "identità", "filosofia") } -> true
                else -> false
            }

            if (shouldUseAdvancedAI) {
                // Given the analysis, nature, species, types, context, name and raw message, and
                // then wrapped in variety, voice pattern and speech quirk; the finished text still
                // passes through the main pipeline later.
                var finalConvResponse = AdvancedIntelligence.generateIntelligentResponse(
                    advAnalysis, nature, speciesName, types, context, pokemonName, playerMessage
                )

                // Apply lexical variety to avoid repetition
                finalConvResponse = LexicalVariety.applyVariety(finalConvResponse, nature, pokemonId)

                // Mood name for the voice pattern, 'neutral' when the context carries no mood.
                val moodName = context.mood?.name?.lowercase() ?: "neutral"
                // Apply voice patterns for personality coherence + speech quirk
                finalConvResponse = VoicePatterns.applyVoicePattern(finalConvResponse, pokemonId, moodName)
                // Quirk odds of 0.25, the same value the main pipeline uses at its own quirk step.
                finalConvResponse = SpeciesIntelligence.addSpeechQuirk(finalConvResponse, speciesName, 0.25f)

                advancedAIResponse = finalConvResponse
            }

            // Detect player's intention for response guidelines
            val intentResult = PlayerIntentionDetector.analyzeMessage(playerMessage, trainerId)
            playerIntent = intentResult.intent
            // Guidelines depend on the detected intent and the nature; the contextual hint below
            // decides whether a question answer and a topic line are even attempted.
            responseGuidelines = PlayerIntentionDetector.getResponseGuidelines(playerIntent, nature)
            val contextualHint = PlayerIntentionDetector.generateContextualResponseHint(intentResult, nature)

            // Generate response based on intent
            if (budgetGate(0.6f) && contextualHint.questionsToAnswer.isNotEmpty()) {
                // With no parts yet the gate passes at the full 0.6, and generateQuestionResponse
                // answers only 70% of its matches, so about 42% of turns with a recognised
                // question get an answer here.
                val questionResponse = generateQuestionResponse(
                    contextualHint.questionsToAnswer.first(), nature, context
                )
                if (questionResponse != null) parts.addPart(questionResponse)
            }

            // 0.3 is divided by parts + 1, so after a question answer was added it drops to 0.15;
            // generateTopicAwareResponse then keeps only half of its hits and only for brave,
            // timid or jolly natures.
            if (budgetGate(0.3f) && contextualHint.topicContext != null) {
                val topicResponse = generateTopicAwareResponse(
                    intentResult.topic.primaryTopic, nature, context
                )
                if (topicResponse != null) parts.addPart(topicResponse)
            }

            // Conversation Callbacks
            if (trainerId.isNotBlank()) {
                // Callbacks learn from the message together with the event name and the mood the
                // intent detector read in it; this runs whether or not any part was added above.
                CallbackSystem.processPlayerMessage(
                    pokemonId, trainerId, playerMessage, event.name.lowercase(),
                    playerIntent.detectedMood.name.lowercase()
                )
            }
        }

        // ============================================
        // CONVERSATION FLOW: Continuity & transitions
        // ============================================
        if (trainerId.isNotBlank()) {
            // Continuity and topic transitions are ungated, but each non-null result raises
            // partsCollected and so lowers every gated chance that follows.
            val continuity = ConversationFlowSystem.generateContinuity(pokemonId, trainerId, nature)
            // {trainer} is filled here; parts added without replace() keep whatever placeholders
            // their subsystem returned.
            if (continuity != null) parts.addPart(continuity.replace("{trainer}", context.trainerName))

            val transition = ConversationFlowSystem.generateTopicTransition(pokemonId, trainerId, nature)
            if (transition != null) parts.addPart(transition)
        }

        // ============================================
        // CALLBACK SYSTEM: Reference past conversations
        // ============================================
        if (trainerId.isNotBlank()) {
            val callback = CallbackSystem.generateCallback(pokemonId, trainerId, context.biome)
            if (callback != null) parts.addPart(callback)

            // Shared-moment references come from moments recorded through recordMomentWithTrainer.
            val memory = CallbackSystem.referenceSharedMoment(pokemonId, trainerId)
            if (memory != null) parts.addPart(memory)

            // ============================================
            // LEARNING SYSTEM: Personalized responses
            // ============================================
            val learnedPersonal = LearningSystem.generateFullyPersonalizedResponse(pokemonId, trainerId, nature)
            if (learnedPersonal != null) parts.addPart(learnedPersonal.replace("{trainer}", context.trainerName))

            if (playerMessage.isNotBlank()) {
                // Every message with a known trainer is recorded as direct interaction before
                // concepts are extracted, regardless of which parts were chosen.
                LearningSystem.recordDirectInteraction(pokemonId, trainerId, playerMessage)
                // Splits on spaces and basic punctuation and keeps lowercase words longer than
                // three letters: 'Ciao, vuoi giocare oggi?' gives [ciao, vuoi, giocare, oggi].
                val msgWordsList = playerMessage.split(" ", ",", ".", "!", "?").filter { it.length > 3 }.map { it.lowercase() }
                msgWordsList.forEach { IntelligenceEvolution.learnConcept(pokemonId, it) }
                // Links each word to the next two with weight 0.1: [a, b, c, d] links a-b, a-c,
                // b-c, b-d and c-d. For the last word the inner range is empty, so no index goes
                // past the end.
                msgWordsList.forEachIndexed { i, _ ->
                    for (j in (i + 1)..minOf(i + 2, msgWordsList.size - 1)) {
                        IntelligenceEvolution.linkConcepts(pokemonId, msgWordsList[i], msgWordsList[j], 0.1f)
                    }
                }
                // The item rule is only deduced when an ITEM_GIVEN event arrives together with a
                // message and a trainer.
                if (event == EventType.ITEM_GIVEN) {
                    IntelligenceEvolution.deduceRule(pokemonId, "il trainer dice qualcosa", "potrebbe darmi un oggetto", 0.4f)
                }
            }
        }

        // ============================================
        // POKEMON BOND SYSTEM: Inter-Pokemon relationships
        // ============================================
        for ((nearbyId, nearbyName, _) in nearbyPokemon) {
            // Stops at the first nearby Pokemon that yields bond dialogue, so list order decides
            // who is addressed and at most one bond line is added per call.
            val bondDialogue = PokemonBondSystem.generateBondDialogue(
                pokemonId, pokemonName, nearbyId, nearbyName, nature
            )
            if (bondDialogue != null) {
                parts.addPart(bondDialogue)
                break
            }
        }
        // Proximity comments only need id and name, so the nature in each triple is dropped before
        // the call.
        if (nearbyPokemon.isNotEmpty()) {
            val nearbyForProx = nearbyPokemon.map { Pair(it.first, it.second) }
            val proxComment = PokemonBondSystem.generateProximityComment(
                pokemonId, pokemonName, nearbyForProx, nature
            )
            if (proxComment != null) parts.addPart(proxComment)
        }

        // ============================================
        // CONTEXTUAL MEMORY BRIDGE: Weave memories into response
        // ============================================
        val memoryBridge = ContextualMemoryBridge.weaveMemoryIntoResponse(
            pokemonId, pokemonName, "", playerMessage, nature
        ).takeIf { it.isNotBlank() }
        // Blank output was turned into null just above, so only real memory text is added.
        if (memoryBridge != null) parts.addPart(memoryBridge)

        // ============================================
        // EMOTIONAL MOMENTUM: Add emotional response
        // ============================================
        val emotionalResp = EmotionalMomentum.generateEmotionalResponse(pokemonId, nature)
        // Emotional response and mood swing are both ungated; each can add a part and lower later
        // gate odds.
        if (emotionalResp != null) parts.addPart(emotionalResp)
        val moodSwing = EmotionalMomentum.checkMoodSwing(pokemonId, nature)
        if (moodSwing != null) parts.addPart(moodSwing)

        // ============================================
        // OPENERS: Natural conversation starters
        // ============================================
        responseGuidelines?.getSuggestedOpener()?.let { opener ->
            if (parts.isEmpty()) parts.addPart(opener)
        }

        // ============================================
        // ANTICIPATION SYSTEM: Anticipate trainer needs
        // ============================================
        if (trainerId.isNotBlank()) {
            // The current event, biome and message are recorded before the anticipation comment
            // and suggestion are requested in the same call.
            AnticipationSystem.recordPlayerAction(
                pokemonId, trainerId, event.name.lowercase(), biome = context.biome, recentMessage = playerMessage
            )
            val anticipationComment = AnticipationSystem.generateAnticipationComment(
                pokemonId, trainerId, nature, biome = context.biome
            )
            if (anticipationComment != null) {
                parts.addPart(anticipationComment.replace("{trainer}", context.trainerName))
            }
            val suggestion = AnticipationSystem.generateProactiveSuggestion(pokemonId, trainerId, nature)
            if (suggestion != null) parts.addPart(suggestion.replace("{trainer}", context.trainerName))
        }

        // ============================================
        // MOOD CONTAGION: Catch player's mood
        // ============================================
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            // The player's mood is read from the message first, then spread to the whole group.
            MoodContagion.detectPlayerMood(trainerId, playerMessage)
            val nearbyNatures = nearbyPokemon.associate { it.first to it.third }
            // The group is every nearby id plus this Pokemon, and the natures map gets this
            // Pokemon's own entry added, so propagation covers the speaker too.
            val pokemonIdsForMood = nearbyPokemon.map { it.first } + pokemonId
            MoodContagion.propagatePlayerMood(trainerId, pokemonIdsForMood, nearbyNatures + (pokemonId to nature))

            // The contagion comment is requested after propagation, so it reflects the mood just
            // spread.
            val contagionComment = MoodContagion.generateContagionComment(pokemonId, pokemonName, nature)
            if (contagionComment != null) parts.addPart(contagionComment.replace("{trainer}", context.trainerName))
        }

        // ============================================
        // WISDOM SYSTEM: Learn and give advice
        // ============================================
        if (event in listOf(EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.LEVEL_UP, EventType.EVOLUTION)) {
            // Win and loss are recorded as 'battle', level-up and evolution as 'growth'; the
            // success flag passed below is false only for BATTLE_LOSE.
            val eventCategory = when (event) {
                EventType.BATTLE_WIN, EventType.BATTLE_LOSE -> "battle"
                EventType.LEVEL_UP, EventType.EVOLUTION -> "growth"
                else -> "life"
            }
            // The description joins the event name and the trainer's name, and the dominant mood
            // is read after this call's momentum update.
            WisdomSystem.recordExperience(
                pokemonId, eventCategory, event.name + " with " + context.trainerName,
                EmotionalMomentum.getState(pokemonId, nature).getDominantMood().name,
                event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.EVOLUTION)
            )
        }
        // Advice is requested on every event, not only the four recorded above, so past experience
        // can surface at any time.
        val wisdomAdvice = WisdomSystem.generateExperienceBasedAdvice(
            pokemonId, nature, event.name.lowercase(), context.trainerName
        )
        if (wisdomAdvice != null) parts.addPart(wisdomAdvice)
        // WISDOM TRUTHS: Spontaneous wisdom
        val wisdomTruth = WisdomSystem.generateSpontaneousWisdom(pokemonId, nature, level)
        // Spontaneous wisdom depends on level and is ungated, so every non-null result counts
        // against later gates.
        if (wisdomTruth != null) parts.addPart(wisdomTruth)

        // ============================================
        // INTELLIGENCE EVOLUTION: Learn from major events
        // ============================================
        if (event in listOf(EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.LEVEL_UP, EventType.EVOLUTION)) {
            event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.EVOLUTION)
            // Each major event stores a rule with rising confidence, 0.6 for a win, 0.7 for a
            // loss, 0.8 for level-up and 0.9 for evolution, and shares a fact, tip, warning,
            // wisdom or memory with the team only when a trainer id exists.
            when (event) {
                EventType.BATTLE_WIN -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "preparazione e strategia", "maggiore probabilità di vittoria", 0.6f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.shareFact(trainerId, pokemonId, pokemonName + " ha vinto una battaglia!")
                        CollectiveIntelligence.shareTip(trainerId, pokemonId, "La determinazione porta alla vittoria", "battle")
                    }
                }
                EventType.BATTLE_LOSE -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "sconfitta", "opportunità per imparare e migliorare", 0.7f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.shareWarning(trainerId, pokemonId, "Alcuni avversari sono molto forti", context.biome, 0.5f)
                    }
                }
                EventType.LEVEL_UP -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "esperienza continua", "crescita e maggiore forza", 0.8f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.contributeWisdom(trainerId, pokemonId, "L'esperienza è la migliore maestra")
                    }
                }
                EventType.EVOLUTION -> {
                    IntelligenceEvolution.deduceRule(pokemonId, "duro lavoro e dedizione", "trasformazione e potere", 0.9f)
                    if (trainerId.isNotBlank()) {
                        CollectiveIntelligence.recordSharedMemory(trainerId, "L'evoluzione di $pokemonName", listOf(pokemonId), "proud", 0.9f)
                    }
                }
                else -> {}
            }
            IntelligenceEvolution.makeInference(pokemonId, "Ho vissuto ${event.name}")
        }

        // ============================================
        // COLLECTIVE INTELLIGENCE: Expert learning & wisdom
        // ============================================
        if (budgetGate(0.05f) && trainerId.isNotBlank()) {
            // Expert learning considers the nearby ids plus this Pokemon itself.
            val otherIds = nearbyPokemon.map { it.first }
            CollectiveIntelligence.learnFromExpert(trainerId, pokemonId, otherIds + pokemonId)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.05f) && trainerId.isNotBlank()) {
            CollectiveIntelligence.accessCollectiveWisdom(trainerId, pokemonId)?.let { parts.addPart(it) }
        }

        // ============================================
        // CURIOSITY ENGINE: Spontaneous questions & self-learning
        // ============================================
        // BUDGETED: CuriosityEngine effects
        val curiosityContext = mapOf(
            "biome" to context.biome,
            "weather" to context.weather,
            "time" to context.timeOfDay,
            "event" to event.name.lowercase()
        )
        // The curiosity gates run in sequence, so each success cuts the odds of the next: with two
        // parts already collected, 0.12 becomes 0.04.
        if (budgetGate(0.12f)) CuriosityEngine.generateSpontaneousQuestion(pokemonId, nature, curiosityContext)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        if (budgetGate(0.06f) && trainerId.isNotBlank()) CuriosityEngine.askTrainer(pokemonId, nature, context.trainerName)?.let { parts.addPart(it) }
        if (budgetGate(0.08f)) CuriosityEngine.generateInterestComment(pokemonId, nature)?.let { parts.addPart(it) }
        if (event in listOf(EventType.GREETING, EventType.SPONTANEOUS) && budgetGate(0.1f)) {
            CuriosityEngine.stimulateCuriosity(pokemonId, nature, context.biome)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.07f)) CuriosityEngine.generateMysteryComment(pokemonId, nature)?.let { parts.addPart(it) }
        if (budgetGate(0.06f)) CuriosityEngine.generateDiscoveryComment(pokemonId, nature)?.let { parts.addPart(it) }
        // CuriosityEngine: Develop interests based on events
        when (event) {
            // Interest strength by event: battles 0.6, growth 0.7, evolution 0.9, items 0.5; other
            // events develop nothing.
            EventType.BATTLE_WIN, EventType.BATTLE_LOSE -> CuriosityEngine.developInterest(pokemonId, "battaglie", 0.6f)
            EventType.LEVEL_UP -> CuriosityEngine.developInterest(pokemonId, "crescita", 0.7f)
            EventType.EVOLUTION -> CuriosityEngine.developInterest(pokemonId, "evoluzione", 0.9f)
            EventType.ITEM_GIVEN -> CuriosityEngine.developInterest(pokemonId, "oggetti", 0.5f)
            else -> {}
        }

        // ============================================
        // SELF-AWARENESS SYSTEM: Understanding of self, emotions, journey
        // ============================================
        val emotionMomentum = EmotionalMomentum.getState(pokemonId, nature)
        // Records dominant mood, energy and confidence as they stand after this call's momentum
        // update, plus health status and event name.
        SelfAwareness.recordState(
            pokemonId, emotionMomentum.getDominantMood().name,
            context.healthStatus, emotionMomentum.energy, emotionMomentum.confidence, event.name
        )
        if (budgetGate(0.1f)) {
            SelfAwareness.generateStateAwarenessComment(
                pokemonId, nature, emotionMomentum.getDominantMood().name, context.healthStatus
            )?.let { parts.addPart(it) }
        }
        // SelfAwareness reflections based on event
        val reflectionTopic = when (event) {
            // Events without a fixed topic choose 'self' or 'purpose' by coin flip; the flip
            // happens even when the reflection gate below fails.
            EventType.BATTLE_WIN, EventType.BATTLE_LOSE -> "battles"
            EventType.LEVEL_UP, EventType.EVOLUTION -> "growth"
            EventType.GREETING -> "relationships"
            else -> if (Random.nextFloat() < 0.5f) "self" else "purpose"
        }
        if (budgetGate(0.08f)) {
            SelfAwareness.reflect(pokemonId, nature, reflectionTopic)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.07f)) {
            SelfAwareness.generateRealizationComment(pokemonId, nature)?.let { parts.addPart(it) }
        }
        if (budgetGate(0.06f)) {
            SelfAwareness.generateIdentityExpression(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // SelfAwareness: Update assessment based on major events
        when (event) {
            // Win and level-up each offer a growth line behind their own gates (0.15 and 0.2);
            // loss and evolution only update the stored self-assessment or self-concept.
            EventType.BATTLE_WIN -> {
                SelfAwareness.updateSelfAssessment(pokemonId, "strength", "combattimento")
                if (budgetGate(0.15f)) {
                    SelfAwareness.noticeGrowth(pokemonId, nature, "abilità di battaglia", 0.3f)?.let { parts.addPart(it) }
                }
            }
            EventType.BATTLE_LOSE -> {
                SelfAwareness.updateSelfAssessment(pokemonId, "weakness", "resistenza")
                SelfAwareness.updateSelfAssessment(pokemonId, "goal", "diventare più forte")
            }
            EventType.LEVEL_UP -> {
                SelfAwareness.updateSelfAssessment(pokemonId, "strength", "perseveranza")
                if (budgetGate(0.2f)) {
                    SelfAwareness.noticeGrowth(pokemonId, nature, "potere", 0.5f)?.let { parts.addPart(it) }
                }
            }
            EventType.EVOLUTION -> {
                SelfAwareness.updateSelfConcept(pokemonId, "narrative", "Sono evoluto e sono cambiato")
                SelfAwareness.updateSelfConcept(pokemonId, "role", "forma evoluta")
            }
            else -> {}
        }

        // ============================================
        // CREATIVE THINKING: Innovative ideas & perspectives
        // ============================================
        val creativeContext = when (event) {
            // Events not listed, BATTLE_LOSE among them, use 'general'.
            EventType.BATTLE_WIN, EventType.BATTLE_START -> "battle"
            EventType.ITEM_GIVEN -> "food"
            EventType.GREETING, EventType.PETTED -> "friendship"
            EventType.SPONTANEOUS -> "explore"
            else -> "general"
        }
        // BUDGETED: CreativeThinking effects
        if (budgetGate(0.08f)) CreativeThinking.generateIdea(pokemonId, nature, creativeContext)?.let { parts.addPart(it) }
        // CreativeThinking: Create analogy for concepts
        val analogyTopic = when {
            // Checked in order: any event name containing BATTLE wins over friendship, so a
            // high-friendship BATTLE_LOSE still uses 'battle'.
            event.name.contains("BATTLE") -> "battle"
            context.friendshipLevel in listOf("high", "max") -> "friendship"
            event == EventType.LEVEL_UP -> "growth"
            else -> "life"
        }
        if (budgetGate(0.07f)) CreativeThinking.createAnalogy(pokemonId, nature, analogyTopic)?.let { parts.addPart(it) }
        // CreativeThinking: Humor & wordplay
        val humorContext = when {
            // Any non-blank weather string takes precedence, so battle humour is only chosen when
            // the weather is blank.
            context.weather.isNotBlank() -> "weather"
            event.name.contains("BATTLE") -> "battle"
            else -> "general"
        }
        if (budgetGate(0.1f)) CreativeThinking.generateHumor(pokemonId, nature, humorContext)?.let { parts.addPart(it) }
        // CreativeThinking: Imagine scenarios
        val imagineTrigger = when (event) {
            // Growth events imagine 'power', greeting and spontaneous events 'adventure',
            // everything else 'future'.
            EventType.LEVEL_UP, EventType.EVOLUTION -> "power"
            EventType.GREETING, EventType.SPONTANEOUS -> "adventure"
            else -> "future"
        }
        if (budgetGate(0.07f)) CreativeThinking.imagine(pokemonId, nature, imagineTrigger)?.let { parts.addPart(it) }
        // CreativeThinking: Invent games (rare)
        if (budgetGate(0.05f) && event in listOf(EventType.PETTED, EventType.SPONTANEOUS)) {
            // Games are only invented when the gate passes and the event is petting or
            // spontaneous; the gate draws first either way.
            CreativeThinking.inventGame(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // CreativeThinking: Micro stories (rare)
        if (budgetGate(0.04f)) {
            val storyTheme = when {
                event.name.contains("BATTLE") -> "hero"
                context.friendshipLevel in listOf("high", "max") -> "friendship"
                else -> "adventure"
            }
            // Battle events get 'hero' stories, high or max friendship 'friendship', the rest
            // 'adventure'.
            CreativeThinking.createMicroStory(pokemonId, nature, storyTheme)?.let { parts.addPart(it) }
        }
        // CreativeThinking: Divergent thinking at battle start
        if (budgetGate(0.1f) && event == EventType.BATTLE_START) {
            // Divergent strategy thoughts appear only at BATTLE_START.
            CreativeThinking.divergentThought(pokemonId, nature, "strategia")?.let { parts.addPart(it) }
        }

        // ============================================
        // ADAPTIVE LEARNING: Learn and adapt from interactions
        // ============================================
        // Record feedback for this interaction
        val isPositiveEvent = event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.EVOLUTION, EventType.PETTED, EventType.ITEM_GIVEN)
        // Win, level-up, evolution, petting and items count as positive; loss and damage as
        // negative; any other event passes false for both.
        val isNegativeEvent = event in listOf(EventType.BATTLE_LOSE, EventType.DAMAGE_TAKEN)
        // The action recorded is 'response_' plus the lowercase event name, under the RL key that
        // may carry the prediction suffix.
        AdaptiveLearning.recordFeedback(pokemonId, richRlContext, "response_${event.name.lowercase()}", isPositiveEvent, isNegativeEvent)
        // Learn from trainer behavior patterns
        if (trainerId.isNotBlank()) {
            // Approximate hour from the time label in either language, e.g. 'tramonto' → 19 and
            // 'alba' falls to the default; unknown labels give 12.
            val currentHour = when (context.timeOfDay.lowercase()) {
                "notte", "night", "midnight" -> 23
                "morning", "dawn", "mattina", "sunrise" -> 8
                "giorno", "noon", "pomeriggio", "afternoon", "day" -> 13
                "sera", "evening", "tramonto", "sunset", "dusk" -> 19
                else -> 12
            }
            AdaptiveLearning.learnFromTrainerBehavior(pokemonId, trainerId, event.name.lowercase(), currentHour, context.mood?.name?.lowercase())
            // The base chance is scaled first by the learned weight for this feature and then by
            // the budget divisor, e.g. 0.06 × weight 0.5 with one part gives 0.015.
            if (budgetGate(getAdaptiveProbability(pokemonId, "trainer_prediction", 0.06f))) {
                AdaptiveLearning.generateTrainerPrediction(pokemonId, trainerId, nature)?.let {
                    parts.addPart(it.replace("{trainer}", context.trainerName))
                }
            }
        }
        // BUDGETED: AdaptiveLearning strategy/preference
        if (budgetGate(getAdaptiveProbability(pokemonId, "strategy_comment", 0.08f))) {
            // Strategy comments receive the same RL key used for tracking, so they can depend on
            // the predicted action suffix.
            AdaptiveLearning.generateStrategyComment(pokemonId, nature, richRlContext)?.let { parts.addPart(it) }
        }
        if (budgetGate(getAdaptiveProbability(pokemonId, "preference_comment", 0.07f))) {
            AdaptiveLearning.generatePreferenceComment(pokemonId, nature)?.let { parts.addPart(it) }
        }

        // ============================================
        // INTUITION SYSTEM: Intuizioni, premonizioni, sentore
        // ============================================
        val intuitionContext = mapOf(
            "biome" to context.biome,
            "weather" to context.weather,
            "time" to context.timeOfDay,
            "event" to event.name.lowercase()
        )
        // Gut feeling before main response
        if (budgetGate(0.1f)) IntuitionSystem.generateGutFeeling(pokemonId, nature, intuitionContext)?.let { parts.addPart(it) }
        // Premonition based on event
        val premonitionType = when {
            // Battle events map to 'battle' before health is checked, so a critical-health battle
            // still gets a battle premonition.
            event.name.contains("BATTLE") -> "battle"
            context.healthStatus in listOf("low", "critical") -> "danger"
            isPositiveEvent -> "good"
            else -> "change"
        }
        if (budgetGate(0.05f)) IntuitionSystem.generatePremonition(pokemonId, nature, premonitionType)?.let { parts.addPart(it) }
        // Strengthen bond with trainer based on events
        if (trainerId.isNotBlank() && event in listOf(EventType.BATTLE_WIN, EventType.LEVEL_UP, EventType.PETTED)) {
            // The trainer bond is strengthened on win, level-up and petting, before any bond
            // comment is requested.
            IntuitionSystem.strengthenTrainerBond(pokemonId, trainerId, event.name)
        }
        // Sense trainer state (health, mood, physical condition)
        if (trainerId.isNotBlank()) {
            // Mapped from context.healthStatus: critical 0.1, low 0.3, medium 0.6, anything else
            // 0.9.
            val trainerHealth = when (context.healthStatus) {
                "critical" -> 0.1f; "low" -> 0.3f; "medium" -> 0.6f
                else -> 0.9f
            }
            // The sensed comment gets {trainer} filled; the bond comment below receives the name
            // directly.
            if (budgetGate(0.08f)) IntuitionSystem.senseTrainerState(
                pokemonId, trainerId, nature, trainerHealth, context.mood?.name?.lowercase()
            )?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Intuitive emotional bond comment
        if (trainerId.isNotBlank() && budgetGate(0.06f)) {
            IntuitionSystem.generateBondComment(pokemonId, trainerId, context.trainerName, nature)?.let { parts.addPart(it) }
        }
        // Intuition about other Pokemon in the area
        if (budgetGate(0.08f) && nearbyPokemon.isNotEmpty()) {
            // Intuition about other Pokemon only when someone is nearby.
            IntuitionSystem.intuitAboutEntity(pokemonId, nature, "pokemon")?.let { parts.addPart(it) }
        }

        // ============================================
        // DREAM SYSTEM: Sogni, subconscio, memoria onirica
        // ============================================
        // Wake up from dream (morning events)
        val isWakeUpTime = context.timeOfDay.lowercase() in listOf("morning", "dawn", "mattina", "alba")
        // Wake-up lines accept morning labels in either language, 'alba' included, unlike the
        // dream block further down, which checks only 'morning' and 'dawn'.
        if (isWakeUpTime && budgetGate(0.15f)) {
            DreamSystem.generateWakeUpComment(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // Recall a dream
        if (budgetGate(0.05f)) {
            // Dream recall and insight are small gated chances (0.05 and 0.04) on any event.
            DreamSystem.recallDream(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // Dream insight (subconscious wisdom)
        if (budgetGate(0.04f)) {
            DreamSystem.generateDreamInsight(pokemonId, nature)?.let { parts.addPart(it) }
        }
        // Process experience in dreams (for key events)
        when (event) {
            // Loss and near-defeat pass true as the last argument, win and evolution false;
            // DAMAGE_TAKEN only counts when health is critical.
            EventType.BATTLE_WIN -> DreamSystem.processExperienceInDream(pokemonId, nature, "vittoria in battaglia", false)
            EventType.BATTLE_LOSE -> DreamSystem.processExperienceInDream(pokemonId, nature, "sconfitta in battaglia", true)
            EventType.EVOLUTION -> DreamSystem.processExperienceInDream(pokemonId, nature, "evoluzione", false)
            EventType.DAMAGE_TAKEN -> if (context.healthStatus == "critical") DreamSystem.processExperienceInDream(pokemonId, nature, "quasi sconfitto", true)
            else -> {}
        }

        // ============================================
        // ULTIMATE INTELLIGENCE & CONSCIOUSNESS
        // ============================================

        // UltimateIntelligence genius responses (for significant events)
        if (budgetGate(0.25f) && event in listOf(EventType.BATTLE_START, EventType.EVOLUTION, EventType.CAPTURE)) {
            // Only for battle start, evolution and capture, with an empty string and an empty list
            // as the last two arguments.
            UltimateIntelligence.generateGeniusResponse(
                pokemonId, pokemonName, speciesName, nature, types,
                event, context, level, "", emptyList()
            )?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }

        // Ego Consciousness - "sono davvero vivo"
        if (budgetGate(0.15f)) {
            // Conscious thoughts receive friendship, level and the recent-event snapshot taken at
            // the start of the call.
            ConsciousnessSystem.generateConsciousThought(
                pokemonId, pokemonName, speciesName, nature, context,
                friendship, level, recentEvents
            )?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }

        // ============================================
        // LEARNING SYSTEM: True learning & growth
        // ============================================
        val battleExperience = LearningSystem.getBattleStats()[pokemonId]?.totalBattles ?: 0

        // WISDOM: Comment based on experience
        if (budgetGate(0.1f) && battleExperience > 10) {
            // Experience-based wisdom needs more than ten recorded battles; a Pokemon with no
            // stats counts as zero and never qualifies.
            WisdomSystem.generateWisdom(nature, context, battleExperience, event.name)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }

        // Learned response from experience
        LearningSystem.generateLearnedResponse(pokemonId, pokemonName, nature, event.name, context)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ALWAYS run, not budget-gated
        LearningSystem.generateGrowthComment(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // Battle strategy based on history
        if (event == EventType.BATTLE_START) {
            // Outcome prediction at battle start is given an empty opponent and an empty type
            // list.
            LearningSystem.predictBattleOutcome(pokemonId, "", emptyList())
                ?.let { parts.addPart(it) }
        }

        // Remember emotional associations
        LearningSystem.generateChatLearnedResponse(pokemonId, nature, event.name)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // Familiar greeting for known player
        if (trainerId.isNotBlank()) {
            // The known-player greeting is requested on every event once a trainer is present, so
            // ranking decides whether it is spoken.
            LearningSystem.generateKnownPlayerGreeting(pokemonId, context.trainerName, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // EXTERNAL AI LEARNING ENGINE: Apprendimento da AI esterne
        // ============================================
        if (budgetGate(getAdaptiveProbability(pokemonId, "external_ai_learning", 0.4f))) {
            // 1. Risposta specifica per specie e personalità
            val speciesLearnedResponse = ExternalAILearning.getLearnedResponseBySpecies(speciesName, nature)
            // A species-specific learned line takes precedence; the event-level lookup is only
            // tried when none exists, so at most one learned line is added here.
            if (speciesLearnedResponse != null) {
                parts.addPart(speciesLearnedResponse.replace("{trainer}", context.trainerName))
            } else {
                // 2. Fallback: risposta per evento/personalità
                val learnedResponse = ExternalAILearning.getLearnedResponse(nature, event.name.lowercase(), playerMessage)
                if (learnedResponse != null) {
                    parts.addPart(learnedResponse.replace("{trainer}", context.trainerName))
                }
            }
        }

        // Pattern conversazionale per topic se c'e un messaggio
        if (budgetGate(getAdaptiveProbability(pokemonId, "conversation_pattern", 0.25f)) && playerMessage.isNotBlank()) {
            // Topic comes from detectTopicFromMessage; a message matching no topic passes an empty
            // string to getConversationPattern.
            val topic = detectTopicFromMessage(playerMessage)
            val conversationPattern = ExternalAILearning.getConversationPattern(topic)
            if (conversationPattern != null) {
                parts.addPart(conversationPattern.replace("{trainer}", context.trainerName))
            }
        }

        // ============================================
        // ADVANCED BEHAVIORS SYSTEM: Specific behaviors → INTEGRATED
        // ============================================
        AdvancedBehaviors.checkPhobia(types, context)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Phobia, comfort zone and aspiration are ungated and each can add a part.
        AdvancedBehaviors.checkComfortZone(types, context)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        AdvancedBehaviors.generateAspirationQuote(pokemonId, nature, context.trainerName)?.let { parts.addPart(it) }

        // ============================================
        // MEMORY ENHANCED SYSTEM: Memoria episodica di qualita → INTEGRATED
        // ============================================
        MemoryEnhanced.checkPlaceMemory(pokemonId, context.biome, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Anniversary and place memories get {trainer} filled; epic battle recall is added as
        // returned.
        MemoryEnhanced.checkAnniversary(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        MemoryEnhanced.recallEpicBattle(pokemonId, null, nature)?.let { parts.addPart(it) }

        // ============================================
        // TEAM DYNAMICS SYSTEM: Relazioni con altri Pokemon → INTEGRATED
        // ============================================
        val pokemonTraits = PersonalityEngine.getTraits(pokemonId)
        // Role comes from nature, level, a fixed 0 and the accumulated battle experience in the
        // personality traits.
        val pokemonRole = TeamDynamics.assignRole(pokemonId, nature, level, 0, pokemonTraits.battleExperience)
        val roleContext = when (event) {
            EventType.BATTLE_START -> "battle_start"
            EventType.SPONTANEOUS -> "exploration"
            else -> "general"
        }
        // The role line depends on 'battle_start', 'exploration' or 'general' and has {trainer}
        // replaced twice, once inside the call's argument and once on the result.
        TeamDynamics.getRoleDialogue(pokemonRole, roleContext, context.trainerName)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ============================================
        // COMBAT INTELLIGENCE SYSTEM: Strategia ed emozioni → INTEGRATED
        // ============================================
        if (event in listOf(EventType.BATTLE_START, EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.DAMAGE_TAKEN)) {
            // Strategic comments only for the four combat-related events.
            CombatIntelligence.getStrategicComment(pokemonId, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // ADVANCED PERSONALITY SYSTEM: Emotional intelligence & opinions
        // ============================================
        // Learn from the conversation and perceive the trainer's mood
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            // Learns from the message and the parts gathered so far joined by spaces, not from the
            // final reply, which does not exist yet at this point.
            AdvancedPersonalitySystem.learnFromConversation(pokemonId, trainerId, playerMessage, parts.joinToString(" "))
            AdvancedPersonalitySystem.perceiveTrainerMood(trainerId, playerMessage)
        }
        // Track the trainer's activity pattern
        val activityType = when (event) {
            EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.BATTLE_START -> "battle"
            EventType.PETTED -> "pet"
            // SPONTANEOUS is split by whether the player wrote something: 'chat' if so, 'explore'
            // otherwise.
            EventType.SPONTANEOUS -> if (playerMessage.isNotBlank()) "chat" else "explore"
            EventType.HEAL -> "heal"
            EventType.FED -> "feed"
            else -> "other"
        }
        if (trainerId.isNotBlank()) {
            // Activity patterns are only tracked with a known trainer; 'other' is recorded too.
            AdvancedPersonalitySystem.updateTrainerPattern(trainerId, activityType)
        }
        // Record personality events for growing individuality
        when (event) {
            EventType.BATTLE_WIN -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "battle_win")
            EventType.BATTLE_LOSE -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "battle_loss")
            EventType.EVOLUTION -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "evolution")
            EventType.PETTED, EventType.FED -> AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "friendship_moment")
            // Damage counts as a near-death event only at critical health.
            EventType.DAMAGE_TAKEN -> if (context.healthStatus == "critical") AdvancedPersonalitySystem.recordPersonalityEvent(pokemonId, "near_death")
            else -> { /* other events */ }
        }
        // Record opinion experience for places
        if (event == EventType.BATTLE_WIN) AdvancedPersonalitySystem.recordOpinionExperience(pokemonId, "place", context.biome, true)
        else if (event == EventType.BATTLE_LOSE || context.healthStatus == "critical") AdvancedPersonalitySystem.recordOpinionExperience(pokemonId, "place", context.biome, false)
        // Personality comment
        AdvancedPersonalitySystem.generatePersonalityComment(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Opinion comment based on current context
        AdvancedPersonalitySystem.generateOpinionComment(pokemonId, nature, context.biome, context.weather, context.timeOfDay)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Anticipation if we know the trainer schedule
        if (trainerId.isNotBlank()) {
            // Anticipation here is keyed by trainer only, unlike the AnticipationSystem comment
            // earlier, which is per Pokemon and trainer.
            AdvancedPersonalitySystem.generateAnticipationComment(trainerId, nature)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Deep questions for existential growth
        AdvancedPersonalitySystem.generateDeepQuestion(pokemonId, nature, event.name)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Deep reflection based on experiences
        AdvancedPersonalitySystem.generateDeepReflection(pokemonId, nature)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Empathetic response to human emotions
        if (trainerId.isNotBlank()) {
            AdvancedPersonalitySystem.generateEmpatheticResponse(trainerId, nature)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Trauma response for bad experiences
        MemoryEnhanced.checkTraumaResponse(pokemonId, context.biome, nature)
            ?.let { parts.addPart(it) }

        // ============================================
        // POKEMON LIFE STORY: Autobiografia e narrazione
        // ============================================
        PokemonLifeStory.getLifeStory(pokemonId, pokemonName, speciesName, nature, types)
        // Talk about past milestones when triggered
        val topicTrigger = when {
            // First match wins, using case-insensitive substring search: 'ricord' covers 'ricordi'
            // and 'ricordo'. With no message every check fails and 'general' is used.
            playerMessage.contains("origin", ignoreCase = true) || playerMessage.contains("nato", ignoreCase = true) -> "origin"
            playerMessage.contains("sogno", ignoreCase = true) || playerMessage.contains("dream", ignoreCase = true) -> "dream"
            playerMessage.contains("paura", ignoreCase = true) || playerMessage.contains("fear", ignoreCase = true) -> "fear"
            playerMessage.contains("ricord", ignoreCase = true) || playerMessage.contains("childhood", ignoreCase = true) -> "childhood"
            playerMessage.contains("cred", ignoreCase = true) || playerMessage.contains("pensi", ignoreCase = true) -> "belief"
            else -> "general"
        }
        // The life story is fetched just above so the fragment has a story to draw from; the
        // fragment is ungated.
        PokemonLifeStory.generateStoryFragment(pokemonId, topicTrigger)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ============================================
        // NARRATIVE ENGINE: Coerenza narrativa
        // ============================================
        NarrativeEngine.generateNarrativeElement(pokemonId, nature, event.name)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // Callback to early narrative
        NarrativeEngine.generateNarrativeCallback(pokemonId)
            ?.let { parts.addPart(it) }
        // Arc reflection
        NarrativeEngine.generateArcReflection(pokemonId, nature)
            ?.let { parts.addPart(it) }
        // Record narrative beat from event
        when (event) {
            // Beat weights: evolution 0.8 as a growth moment, capture 0.6 as an inciting incident,
            // win 0.5 and level-up 0.3 as progress, loss -0.3 as a setback.
            EventType.BATTLE_WIN -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.PROGRESS, "Vittoria in battaglia", 0.5f)
            EventType.BATTLE_LOSE -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.SETBACK, "Sconfitta in battaglia", -0.3f)
            EventType.LEVEL_UP -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.PROGRESS, "Salito di livello", 0.3f)
            EventType.EVOLUTION -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.GROWTH_MOMENT, "Evoluzione!", 0.8f)
            EventType.CAPTURE -> NarrativeEngine.recordNarrativeBeat(pokemonId, NarrativeEngine.BeatType.INCITING_INCIDENT, "Catturato!", 0.6f)
            else -> { /* other events don't create beats */ }
        }

        // ============================================
        // DEEP THINKING ENGINE: Filosofia e ragionamento profondo
        // ============================================
        // Initialize philosophy if needed
        DeepThinking.initializePhilosophy(pokemonId, nature, level)
        // Generate deep thought (rare, triggered by spontaneous events)
        if (budgetGate(0.08f) && event == EventType.SPONTANEOUS) {
            // Deep thoughts only on spontaneous events; philosophy is initialised just above on
            // every call.
            DeepThinking.generateDeepThought(pokemonId, nature, context.biome)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Rare introspection
        if (budgetGate(0.03f)) {
            // Introspection is the rarest gated feature in this block at 0.03.
            DeepThinking.generateIntrospection(pokemonId, nature)
                ?.let { parts.addPart(it) }
        }
        // Reflect on significant events
        if (event == EventType.EVOLUTION && Random.nextFloat() < 0.5f) {
            // Evolution reflections bypass the budget gate and use a plain 50% roll.
            DeepThinking.reflectOnEvent(pokemonId, event.name, true, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // POKEMON LORE: Backstory, leggende, tradizioni
        // ============================================
        // Mention lore fragments occasionally
        if (budgetGate(0.05f) && context.timeOfDay == "night") {
            // Lore only when the time label equals exactly 'night'.
            PokemonLore.generateLoreFragment(speciesName, types, nature, context.biome)
                ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        }
        // Mention traditions occasionally
        if (budgetGate(0.02f)) {
            // Traditions at 0.02 before division, so they almost never appear once several parts
            // exist.
            PokemonLore.generateTraditionMention(types, context.timeOfDay, nature)
                ?.let { parts.addPart(it) }
        }

        // ============================================
        // DYNAMIC PERSONALITY: Crescita e cambiamento personalita
        // ============================================
        DynamicPersonality.getProfile(pokemonId, nature)
        // Personality development comment
        DynamicPersonality.generatePersonalityComment(pokemonId)
            ?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // React to events with personality growth
        when (event) {
            // Trait deltas: win raises confidence 0.1 and self-esteem 0.05, loss lowers confidence
            // 0.05 and records an obstacle, evolution advances development, care raises trust
            // 0.05.
            EventType.BATTLE_WIN -> {
                DynamicPersonality.updateTrait(pokemonId, "confidence", 0.1f, "Vittoria")
                DynamicPersonality.updateTrait(pokemonId, "self_esteem", 0.05f, "Vittoria")
            }
            EventType.BATTLE_LOSE -> {
                DynamicPersonality.updateTrait(pokemonId, "confidence", -0.05f, "Sconfitta")
                DynamicPersonality.updateGrowth(pokemonId, obstacle = "Sconfitta da elaborare")
            }
            EventType.EVOLUTION -> {
                DynamicPersonality.advanceDevelopment(pokemonId, "Evoluzione")
                DynamicPersonality.updateGrowth(pokemonId, breakthrough = "Evoluzione raggiunta!")
            }
            EventType.PETTED, EventType.FED -> {
                DynamicPersonality.updateTrait(pokemonId, "trust", 0.05f, "Cura del trainer")
            }
            else -> { /* other events don't affect personality */ }
        }
        // Reveal hidden traits in danger
        if (context.healthStatus == "critical") {
            // At critical health a revealed hidden trait is added with a fixed Italian prefix; the
            // trainer id is passed even when blank.
            DynamicPersonality.revealHiddenTrait(pokemonId, "pericolo", trainerId)?.let { parts.addPart("*qualcosa cambia* $it") }
        }

        // ============================================
        // POKEMON LIFE STORY: Registrazione eventi significativi
        // ============================================
        when (event) {
            // A win at critical health records a NEAR_DEATH milestone; evolution and capture
            // always record one.
            EventType.BATTLE_WIN -> if (context.healthStatus == "critical") {
                PokemonLifeStory.addMilestone(pokemonId, PokemonLifeStory.MilestoneType.NEAR_DEATH, "Ha vinto per un soffio!", 0.7f)
            }
            EventType.EVOLUTION -> PokemonLifeStory.addMilestone(pokemonId, PokemonLifeStory.MilestoneType.EVOLUTION, "Si è evoluto in $speciesName", 0.9f)
            EventType.CAPTURE -> PokemonLifeStory.addMilestone(pokemonId, PokemonLifeStory.MilestoneType.CAPTURE, "Catturato da ${context.trainerName}", 0.8f)
            else -> { /* only these events create milestones */ }
        }

        // ============================================
        // SPECIES INTELLIGENCE SYSTEM: Specie uniche e specifiche → INTEGRATED
        // ============================================
        val activeFeatureSources = mutableListOf<String>()
        // Each feature that actually adds text records its name in activeFeatureSources, which is
        // later attributed together with the selected sources; a gate that passes without output
        // records nothing.
        if (budgetGate(getAdaptiveProbability(pokemonId, "species_behavior", 0.2f))) {
            SpeciesIntelligence.generateSpeciesBehavior(speciesName, event.name)?.let {
                parts.addPart(it.replace("{trainer}", context.trainerName)); activeFeatureSources.add("species_behavior")
            }
        }
        // The fear check is ungated and receives biome and weather joined by a space.
        SpeciesIntelligence.checkFear(speciesName, "${context.biome} ${context.weather}")
            ?.let { parts.addPart(it) }
        // Social comments need nearby Pokemon and receive only how many there are.
        if (budgetGate(getAdaptiveProbability(pokemonId, "social_comment", 0.15f)) && nearbyPokemon.isNotEmpty()) {
            SpeciesIntelligence.generateSocialComment(speciesName, nearbyPokemon.size)?.let {
                parts.addPart(it); activeFeatureSources.add("social_comment")
            }
        }
        // Battle style comments only at battle start, with a 0.4 base chance scaled by the learned
        // weight.
        if (budgetGate(getAdaptiveProbability(pokemonId, "battle_style", 0.4f)) && event == EventType.BATTLE_START) {
            SpeciesIntelligence.generateBattleStyleComment(speciesName, nature)?.let {
                parts.addPart(it); activeFeatureSources.add("battle_style")
            }
        }

        // ============================================
        // REINFORCEMENT LEARNING: Q-Learning dalle interazioni
        // ============================================
        // Inject the best learned action once at least 30 episodes have been recorded
        if (budgetGate(0.15f) && pokemonId.isNotBlank()) {
            try {
                val rlProfile = ReinforcementLearning.getProfile(pokemonId)
                // Learned actions are trusted only after 30 episodes; before that this block adds
                // nothing.
                if (rlProfile.episodeCount >= 30) {
                    val bestRlAction = ReinforcementLearning.chooseBestAction(pokemonId, richRlContext)
                    // The action must be 5 to 150 characters and differ from the generic
                    // 'response' action.
                    if (bestRlAction != null && bestRlAction.length in 5..150 && bestRlAction != "response") {
                        // Only inject RL response if success probability is high enough
                        val successProb = ReinforcementLearning.getActionSuccessProbability(pokemonId, richRlContext, bestRlAction)
                        // Needs a success probability above 0.6 for the current RL key before the
                        // learned action is spoken.
                        if (successProb > 0.6f) {
                            parts.addPart(bestRlAction)
                            activeFeatureSources.add("rl_response")
                        }
                    }
                }
            } catch (_: Exception) { }
        }

        // ============================================
        // PROACTIVE AI SYSTEM: Iniziative spontanee → INTEGRATED
        // ============================================
        ProactiveAI.setProactivityFromNature(pokemonId, nature)
        // The gate draws before the event check, so on non-spontaneous events it consumes a random
        // draw but can never add a part.
        if (budgetGate(getAdaptiveProbability(pokemonId, "proactive_comment", 0.15f)) && trainerId.isNotBlank()) {
            if (event == EventType.SPONTANEOUS) {
                ProactiveAI.generateProactiveComment(pokemonId, nature, context.trainerName)?.let {
                    parts.addPart(it); activeFeatureSources.add("proactive_comment")
                }
            }
        }
        if (budgetGate(getAdaptiveProbability(pokemonId, "help_offer", 0.08f))) {
            // Activity label: battle start 'fighting', spontaneous 'exploring', else 'general'.
            val activity = when (event) { EventType.BATTLE_START -> "fighting"; EventType.SPONTANEOUS -> "exploring"; else -> "general" }
            ProactiveAI.generateHelpOffer(pokemonId, activity, nature)?.let {
                parts.addPart(it); activeFeatureSources.add("help_offer")
            }
        }

        // ============================================
        // SOCIAL HIERARCHY SYSTEM: Gerarchie e nomignoli → INTEGRATED
        // ============================================
        if (trainerId.isNotBlank()) {
            // Registers this Pokemon in the trainer's hierarchy on every call before any rank
            // dialogue is requested.
            SocialHierarchy.registerMember(trainerId, pokemonId, pokemonName, level)
            if (budgetGate(getAdaptiveProbability(pokemonId, "rank_dialogue", 0.08f))) {
                SocialHierarchy.generateRankDialogue(trainerId, pokemonId)?.let {
                    parts.addPart(it.replace("{trainer}", context.trainerName))
                    activeFeatureSources.add("rank_dialogue")
                }
            }
            if (budgetGate(getAdaptiveProbability(pokemonId, "inter_member", 0.1f)) && nearbyPokemon.isNotEmpty()) {
                val nearby = nearbyPokemon.firstOrNull()
                if (nearby != null) {
                    // Only the first nearby Pokemon is used, and it is registered with this
                    // Pokemon's level because the triple carries no level of its own.
                    SocialHierarchy.registerMember(trainerId, nearby.first, nearby.second, level)
                    SocialHierarchy.generateInterMemberDialogue(trainerId, pokemonId, nearby.first)?.let {
                        parts.addPart(it)
                        activeFeatureSources.add("inter_member")
                    }
                }
            }
            // Battle wins feed the dominance ranking after the dialogue step.
            if (event == EventType.BATTLE_WIN) SocialHierarchy.recordBattleWin(trainerId, pokemonId)
        }

        // ============================================
        // VOICE PATTERNS SYSTEM: Pattern vocali e catchphrase → INTEGRATED
        // ============================================
        VoicePatterns.initializeVoice(pokemonId, speciesName, nature, level, context.biome)
        // Mood name for the voice steps, 'neutral' when the context has no mood.
        val currentMood = context.mood?.name?.lowercase() ?: "neutral"
        // Emotional expressions only for angry, scared or excited moods; a null mood never matches
        // the list.
        if (budgetGate(0.25f) && context.mood in listOf(Mood.ANGRY, Mood.SCARED, Mood.EXCITED)) {
            VoicePatterns.getEmotionalExpression(pokemonId, currentMood)?.let { parts.addPart(it) }
        }

        // ============================================
        // MINECRAFT AWARENESS SYSTEM: Consapevolezza meccaniche MC → INTEGRATED
        // ============================================
        if (context.biome.contains("nether", true) || context.biome.contains("end", true)) {
            // Case-insensitive substring check: any biome name containing 'nether' or 'end'
            // triggers dimension reactions.
            MinecraftAwareness.reactToDimension(context.biome, types)?.let { parts.addPart(it) }
        }
        if (trainerId.isNotBlank()) {
            val profile = PokemonGoals.getProfile(pokemonId)
            // Goals are set up the first time a trainer is present and no primary goal exists, so
            // later calls skip initialisation.
            if (profile.primaryGoal == null) PokemonGoals.initializeGoals(pokemonId, pokemonName, nature, speciesName, level, true, context.trainerName)
            if (budgetGate(0.05f)) PokemonGoals.generateGoalDialogue(pokemonId, nature)?.let { parts.addPart(it) }
            if (event in listOf(EventType.LEVEL_UP, EventType.EVOLUTION, EventType.BATTLE_WIN)) {
                // Goal reactions on level-up, evolution and battle wins, always reported as
                // positive.
                PokemonGoals.reactToEvent(pokemonId, event.name, true)?.let { parts.addPart(it) }
            }
        }

        // ============================================
        // RARE EVENTS SYSTEM: Eventi rari e speciali → INTEGRATED
        // ============================================
        if (isShiny && Random.nextFloat() < 0.15) {
            // Shiny lines: 15% per call, and only for greeting, spontaneous or interaction events.
            if (event in listOf(EventType.GREETING, EventType.SPONTANEOUS, EventType.INTERACTION)) {
                parts.addPart(RareEventTemplates.getShinyReaction(nature, true))
            }
        }
        // The milestone lookup runs on every event, but its line is only added on LEVEL_UP.
        RareEventTemplates.getMilestoneLevelReaction(level, nature)?.let {
            if (event == EventType.LEVEL_UP) parts.addPart(it)
        }
        // Integer percentage, e.g. 3 of 60 HP gives 5; a zero or negative maxHp gives 0.
        val hpPercent = if (maxHp > 0) ((currentHp.toFloat() / maxHp) * 100).toInt() else 0
        // Only 1–5% counts: 0% is excluded, so 3/60 qualifies while 4/60 (6%) does not.
        if (hpPercent in 1..5) {
            RareEventTemplates.getNearDeathResponse(nature, true)?.let { parts.addPart(it) }
        }

        // ============================================
        // DEEP INTELLIGENCE SYSTEM: Sogni, barzellette, filosofia → INTEGRATED
        // ============================================
        if (budgetGate(0.12f) && context.timeOfDay in listOf("morning", "dawn")) {
            // generateDream is read with plain let, so whenever the gate passes its result is
            // added.
            DeepIntelligence.generateDream(pokemonId, nature, recentEvents, types).let { parts.addPart(it) }
        }
        // These DeepIntelligence calls are ungated; each non-null result raises partsCollected for
        // everything after.
        DeepIntelligence.generateJoke(nature, context)?.let { parts.addPart(it) }
        DeepIntelligence.generatePhilosophicalThought(nature, context)?.let { parts.addPart(it) }
        DeepIntelligence.generateNostalgiaResponse(pokemonId, context.biome)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        DeepIntelligence.generateEvolutionAnticipation(pokemonId, level, speciesName, nature)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }
        // DeepIntelligence: React to nickname and tell legend when relevant
        val customNickname = if (pokemonName != speciesName) pokemonName else null
        // A nickname is passed only when the display name differs from the species name; otherwise
        // null.
        DeepIntelligence.reactToNickname(customNickname, speciesName, nature)?.let {
            parts.addPart(it.replace("{trainer}", context.trainerName))
        }
        DeepIntelligence.generateLegendStory(types, context.timeOfDay)?.let { parts.addPart(it) }
        DeepIntelligence.generateSecretThought(nature, context)?.let { parts.addPart(it) }

        // ============================================
        // RareEventTemplates: Seasonal & first-Pokemon
        // ============================================
        val currentMonth = LocalDate.now().monthValue
        // Month 1–12 from the system clock in the default time zone.
        if (budgetGate(0.15f)) RareEventTemplates.getSeasonalComment(currentMonth, nature)?.let { parts.addPart(it) }
        if (budgetGate(0.2f)) RareEventTemplates.getFirstPokemonPrivilege(nature)?.let { parts.addPart(it.replace("{trainer}", context.trainerName)) }

        // ============================================
        // FALLBACK: Always have at least one response
        // ============================================
        if (parts.isEmpty()) {
            // Early return: ranking, RL tracking, the rewriting pipeline and feedback bookkeeping
            // are all skipped, so lastResponseForFeedback keeps the older reply and the sentiment
            // flag stays in its map.
            val fallback = generateSmartResponse(pokemonName, speciesName, nature, types, event, context, null, pokemonId, null)
            return LexicalVariety.applyVariety(fallback, nature, pokemonId)
        }

        // Filter contextually inappropriate parts
        filterContextuallyAppropriate(parts, event, context, playerMessage)
        // Second guard, after blank parts were stripped by filterContextuallyAppropriate.
        if (parts.isEmpty()) {
            val fallback2 = generateSmartResponse(pokemonName, speciesName, nature, types, event, context, null, pokemonId, null)
            return LexicalVariety.applyVariety(fallback2, nature, pokemonId)
        }

        // ============================================
        // PRIORITY ENGINE: Pesa le parti della risposta
        // ============================================
        val prioritizedParts = prioritizeResponseParts(parts, event, context, playerMessage, pokemonId, messageUnderstanding)

        // Track RL actions ONLY for selected parts
        // Adaptive part count: more parts when quality is high
        val learningQuality = lastContextQuality[pokemonId] ?: 0.5f
        // Quality-driven: 15-30% chance of 2 parts based on context quality
        val extraPartChance = 0.15f + (learningQuality * 0.15f)
        // Chance of two parts is 0.15 + quality × 0.15: 0.225 at the default 0.5 and 0.30 at
        // quality 1.0.
        val partsToTake = if (Random.nextFloat() < extraPartChance) 2 else 1
        // take() copes with short lists; if no part scored at least 5, selectedParts is empty and
        // the base line alone is used.
        val selectedParts = prioritizedParts.take(partsToTake)

        // Q-Learning: Track action for selected parts
        for (part in selectedParts) {
            // Same key derivation as actionHint in prioritizeResponseParts, so tracked actions and
            // boosted candidates line up: 'Grr! 42 nemici!' becomes 'grr  nemici'.
            val cleanKey = part.take(40).lowercase().replace(CLEAN_ACTION_REGEX, "").trim()
            if (cleanKey.length >= 5) {
                // Keys under five characters are not tracked, which drops parts made mostly of
                // symbols or digits.
                ReinforcementLearning.trackAction(pokemonId, richRlContext, cleanKey)
            }
        }

        // Base response from existing EmbeddedAIProvider
        val baseResponse = EmbeddedAIProvider.generateResponse(
            pokemonName, speciesName, nature, event, context, pokemonId
        )

        // Combina con componenti intelligenti (se parti hanno senso)
        val combined = if (advancedAIResponse != null) {
            // AdvancedIntelligence already generated a complete response with variety and voice
            advancedAIResponse
        } else if (selectedParts.isNotEmpty()) {
            // SMART ACTIVATION: Use richer parts when score was high
            val topScore = lastTopScore[pokemonId] ?: 0
            // lastTopScore was written by the ranking earlier in this call; below 20 the parts are
            // still merged 75% of the time.
            if (topScore >= 20 || Random.nextFloat() < 0.75f) {
                combineResponsesLogically(baseResponse, selectedParts, event)
            } else {
                baseResponse
            }
        } else {
            baseResponse
        }

        // ============================================
        // RESPONSE PIPELINE: Adatta ogni componente al carattere/stato
        // ============================================
        // Pipeline order:
        // 1. AdaptiveLearning.adaptResponse → adatta al carattere Pokemon (tono, stile, lunghezza)
        // 2. ExternalAILearning           → usa pattern appresi da AI esterne previamente
        // 3. ContextCombinations          → corregge il tono in base allo stato Pokemon (mood, salute)
        // 4. DynamicResponseEnhancer      → arricchisce fluidità e coerenza
        // 5. LexicalVariety               → garantisce varietà di parole
        // 6. EmotionalMomentum            → modula in base stato emotivo
        // 7. ConversationFlow             → mantiene thread emotivo
        // 8. SpeciesIntelligence          → add species-specific speech quirk

        // Adatta la risposta al carattere del Pokemon usando il learning adattivo
        val finalResponse = run {
            // Pipeline input is the AdvancedIntelligence answer, the merged text or the base line,
            // in that order of preference.
            var currentResponse = combined
            // 1. First, adapt to Pokemon's character/nature/personality
            try {
                // A failure keeps the unadapted text.
                currentResponse = AdaptiveLearning.adaptResponse(pokemonId, currentResponse, richRlContext)
            } catch (_: Exception) {}
            // External knowledge sits between adaptation and learned-pattern enhancement; when the
            // external AI answers, its answer replaces everything built so far.
            currentResponse = withExternalKnowledge(speciesName, playerMessage, nature, pokemonId, trainerId, event.name.lowercase(), currentResponse)
            // 2. Enhance with patterns learned from external AI
            val emotionForLearning = context.mood?.name?.lowercase() ?: "neutral"
            // Learned patterns are chosen by nature and the mood name, 'neutral' without a mood.
            currentResponse = ExternalAILearning.enhanceWithLearned(currentResponse, nature, emotionForLearning)
            // 3. Potentially combine with contextual response for variety
            val healthPct = when (context.healthStatus) {
                "critical" -> 10; "low" -> 25; "medium" -> 50; "high" -> 75
                else -> 100 // unknown status → full health
            }
            // Map friendshipLevel to approximate friendship values
            val friendshipPct = when (context.friendshipLevel) {
                "max" -> 255; "high" -> 180; "medium" -> 100; "low" -> 50
                else -> 0
            }
            // Inputs mapped from labels: health critical 10, low 25, medium 50, high 75, else 100;
            // friendship max 255, high 180, medium 100, low 50, else 0.
            val contextCombo = ContextCombinations.generateContextualResponse(
                nature, context.mood, healthPct, context.timeOfDay, context.weather, friendshipPct, types, context.biome, context.trainerName
            )
            if (contextCombo != null) {
                // 15% of the time the contextual line replaces the reply; otherwise it is appended
                // after a space.
                currentResponse = if (Random.nextFloat() < 0.15f) {
                    contextCombo
                } else {
                    "$currentResponse $contextCombo"
                }
            }
            // 4. ALWAYS enhance with context awareness
            currentResponse = DynamicResponseEnhancer.enhance(
                currentResponse, nature, level, context.mood, context, pokemonId, types, friendshipPct, currentHp, maxHp
            )
            // 5. Apply lexical variety (replace overused words for natural variety)
            currentResponse = LexicalVariety.applyVariety(currentResponse, nature, pokemonId)
            // 6. Emotional momentum modification
            currentResponse = EmotionalMomentum.modifyResponseByState(currentResponse, pokemonId, nature)
            // 7. Emotional thread
            if (trainerId.isNotBlank()) {
                // The emotional thread needs a trainer; voice pattern and quirk below always run.
                currentResponse = ConversationFlowSystem.maintainEmotionalThread(pokemonId, trainerId, currentResponse)
            }
            // 8. Voice pattern
            currentResponse = VoicePatterns.applyVoicePattern(currentResponse, pokemonId, currentMood)
            // 8b. Species-specific speech quirk
            currentResponse = SpeciesIntelligence.addSpeechQuirk(currentResponse, speciesName, 0.25f)
            // 9. LANGUAGE GROWTH: Enrich response based on Pokemon's language development
            val battleExperienceForLanguage = LearningSystem.getBattleStats()[pokemonId]?.totalBattles ?: 0
            // A different scale from friendshipPct above (high 200 rather than 180), and unknown
            // labels are parsed as numbers: '137' gives 137, non-numeric text gives 50.
            val friendshipPctForLanguage = when (context.friendshipLevel) {
                "max" -> 255; "high" -> 200; "medium" -> 120; "low" -> 50; "none" -> 0
                else -> context.friendshipLevel.toIntOrNull() ?: 50
            }
            // Reads 'totalMessages' only when it is an Int; a missing key or another type gives 0.
            val conversationTurns = SmartConversation.getConversationStats(pokemonId)["totalMessages"] as? Int ?: 0
            // Update language profile from experience
            LanguageGrowth.updateFromExperience(pokemonId, level, battleExperienceForLanguage, friendshipPctForLanguage, conversationTurns)
            // The language profile is updated from level, battles, friendship and turns just
            // before enrichment, so enrichment sees the current call's figures.
            currentResponse = LanguageGrowth.enrichResponse(pokemonId, currentResponse, nature)
            // 10. Occasional deep thought at high language complexity
            try {
                val langComplexity = LanguageGrowth.getComplexityLevel(pokemonId)
                // A deep thought is appended only when complexity is at least 4, a 20% roll passes
                // and abstract thinking exceeds 0.5.
                if (langComplexity >= 4 && Random.nextFloat() < 0.2f) {
                    val iqForThoughts = IntelligenceEvolution.getProfile(pokemonId)
                    if (iqForThoughts.abstractThinking > 0.5f) {
                        val moodString = context.mood?.name?.lowercase() ?: "neutral"
                        val thoughtContext = mapOf(
                            "event" to event.name,
                            "mood" to moodString,
                            "time" to context.timeOfDay,
                            "weather" to context.weather,
                            "biome" to context.biome,
                            "health" to context.healthStatus,
                            "friendship" to context.friendshipLevel,
                            "level" to level.toString()
                        )
                        val deepThought = IntelligenceEvolution.generateIntelligentComment(pokemonId, thoughtContext)
                        if (deepThought != null) {
                            currentResponse += " $deepThought"
                        }
                    }
                }
            } catch (_: Exception) {}
            // 11. Inject player terminology
            if (trainerId.isNotBlank()) {
                try {
                    val trainerName = context.trainerName
                    // The lowercase event name is passed as the context argument that filters the
                    // player's terms.
                    currentResponse = injectPlayerTerminology(pokemonId, trainerId, trainerName, currentResponse, nature, event.name.lowercase())
                } catch (_: Exception) {}
            }
            // 12. Develop expressions and catchphrases as relationship grows
            LanguageGrowth.developExpression(pokemonId, nature, event.name.lowercase())
            // Expressions and catchphrases develop after the reply is built, so they can only
            // affect later replies.
            LanguageGrowth.developCatchphrase(pokemonId, nature, speciesName)
            // 13. Intelligence Evolution - learn and comment based on IQ level
            val moodStr = context.mood?.name?.lowercase() ?: "neutral"
            val intelligenceContext = mapOf(
                "event" to event.name,
                "mood" to moodStr,
                "time" to context.timeOfDay,
                "weather" to context.weather,
                "biome" to context.biome,
                "health" to context.healthStatus,
                "friendship" to context.friendshipLevel,
                "level" to level.toString()
            )
            // Learn from the interaction; without detected feedback it counts as positive
            val savedFeedbackPositive = recentFeedbackPositive.remove(pokemonId)
            // The flag was taken out of the map just above, so it influences only this call; the
            // same value is reused below for the RL integration.
            IntelligenceEvolution.learnFromInteraction(pokemonId, playerMessage, currentResponse, intelligenceContext, savedFeedbackPositive ?: true)
            // Generate intelligent comment based on IQ level (more intelligence = more frequent)
            val iqProfile = IntelligenceEvolution.getProfile(pokemonId)
            // 0.15 plus up to 0.2 scaled by iq/200: iq 100 gives 0.25, iq 200 gives 0.35. The
            // comment is generated before the roll, so the call happens even when its text is
            // discarded.
            val commentProbability = 0.15f + (iqProfile.iq / 200f) * 0.2f
            val intelComment = IntelligenceEvolution.generateIntelligentComment(pokemonId, intelligenceContext)
            if (intelComment != null && Random.nextFloat() < commentProbability) {
                currentResponse += " $intelComment"
            }
            // 14. Enrich with accumulated knowledge and occasional association recall
            currentResponse = IntelligenceEvolution.enrichWithKnowledge(pokemonId, currentResponse, intelligenceContext)
            // Occasionally recall a past association (better pattern recognition = more frequent)
            val recallProbability = 0.1f + (iqProfile.patternRecognition * 0.15f)
            // 0.1 + patternRecognition × 0.15, e.g. 0.6 gives 0.19.
            if (Random.nextFloat() < recallProbability) {
                val recall = IntelligenceEvolution.recallAssociation(pokemonId, playerMessage)
                if (recall != null) {
                    currentResponse += " $recall"
                }
            }

            // 15. DEEP UNDERSTANDING: Context-aware enhancement
            if (messageUnderstanding != null) {
                // Add context-aware response if confidence is high
                val deepUnderstandingProbability = getAdaptiveProbability(pokemonId, "deep_understanding", 0.25f)
                // Needs confidence above 0.5 and the adaptive roll; style adaptation below runs
                // whenever an understanding exists.
                if (messageUnderstanding.confidenceScore > 0.5f && Random.nextFloat() < deepUnderstandingProbability) {
                    val contextAwareResponse = DeepUnderstanding.generateContextAwareResponse(
                        pokemonId, context.trainerName, messageUnderstanding, nature
                    )
                    if (contextAwareResponse != null) {
                        currentResponse += " $contextAwareResponse"
                    }
                }
                // Adapt to player's communication style
                currentResponse = DeepUnderstanding.adaptToPlayerStyle(context.trainerName, currentResponse)
            }

            // 16. COLLECTIVE INTELLIGENCE: Share and learn from experiences
            if (trainerId.isNotBlank()) {
                // Share experience with collective intelligence
                if (event == EventType.BATTLE_WIN || event == EventType.LEVEL_UP) {
                    // Facts are shared only for win and level-up.
                    CollectiveIntelligence.shareFact(trainerId, pokemonId, "Evento importante: ${event.name} per $pokemonId")
                }
                // Learn from team
                if (Random.nextFloat() < 0.08f) {
                    // Team learning at a flat 8%, outside the budget gate.
                    CollectiveIntelligence.learnFromTeam(trainerId, pokemonId)?.let {
                        currentResponse += " $it"
                    }
                }
                // Add culture-based comment
                CollectiveIntelligence.generateCultureBasedComment(trainerId, pokemonId)?.let {
                    // The culture comment is generated every time but kept only 5% of the time.
                    if (Random.nextFloat() < 0.05f) currentResponse += " $it"
                }
                // Occasionally recall shared memory
                if (Random.nextFloat() < 0.05f) {
                    // Shared memories at a flat 5%.
                    CollectiveIntelligence.recallSharedMemory(trainerId, pokemonId)?.let {
                        currentResponse += " $it"
                    }
                }
            }

            // ============================================
            // LEARNING CONTEXT: Enhance with collective intelligence & memory
            // ============================================
            if (learningContext != null && learningContext.contextQuality > 0.35f) {
                // Applied only when context quality exceeds 0.35.
                try {
                    currentResponse = LearningContextIntegration.enhanceResponseWithContext(
                        currentResponse, learningContext, nature, context.trainerName
                    )
                } catch (_: Exception) {}
            }

            // ============================================
            // FEEDBACK TRACKING: Record attribution and trigger RL integration
            // ============================================
            try {
                // Stored so the next INTERACTION message can be judged against this exact text.
                lastResponseForFeedback[pokemonId] = currentResponse
                // Holds what prioritizeResponseParts stored earlier in this call, or an older
                // value if that ranking selected nothing.
                val previousSources = lastSelectedSources[pokemonId] ?: emptyList()
                // AGGREGATE: sources + activeFeatureSources (behaviors that actually contributed)
                val allSources = previousSources + activeFeatureSources
                // Attribution credits the selected source names plus every feature that added text
                // this call.
                LearningContextIntegration.recordResponseAttribution(
                    pokemonId, allSources, currentResponse
                )
                // Bidirectional feedback loop: trigger RL-AdaptiveLearning integration periodically
                val profile = try { ReinforcementLearning.getProfile(pokemonId) } catch (_: Exception) { null }
                // Integration on every 50th episode (50, 100, ...); a count of 0 is excluded
                // because 0 % 50 is also 0.
                if (profile != null && profile.episodeCount > 0 && profile.episodeCount % 50 == 0) {
                    try {
                        // With no feedback this call both flags are false.
                        val wasPositive = savedFeedbackPositive == true
                        val wasNegative = savedFeedbackPositive == false
                        ReinforcementLearning.integrateWithAdaptiveLearning(
                            pokemonId, richRlContext,
                            lastSelectedSources[pokemonId]?.firstOrNull() ?: "response",
                            wasPositive, wasNegative
                        )
                    } catch (_: Exception) {}
                }
            } catch (_: Exception) {}

            // The block's value is the fully rewritten reply.
            currentResponse
        }

        return finalResponse
    }

    /**
     * The form AIHandler calls: no player message, trainer or nearby Pokemon.
     */
    /**
     * External knowledge on an answer to a player's message: what PokeAPI says of the species and,
     * with the external AI on, the model's own answer (with what Wikipedia says of the species as
     * context), which is learned.
     */
    fun withExternalKnowledge(
        speciesName: String, playerMessage: String, nature: String, pokemonId: String,
        trainerId: String, eventName: String, response: String
    ): String {
        var currentResponse = response
        KnowledgeEnhancedResponder.preloadPokemonData(speciesName)
        // 1b. KNOWLEDGE ENHANCEMENT: inject species knowledge into the response
        if (playerMessage.isNotBlank() && trainerId.isNotBlank()) {
            // Species knowledge is merged only when both a message and a trainer are present.
            currentResponse = KnowledgeEnhancedResponder.enhanceResponse(
                speciesName, playerMessage, currentResponse, pokemonId, trainerId
            )
        }
        // 1c. EXTERNAL AI: the model is asked and what it answers is learned
        if (playerMessage.isNotBlank() && ExternalKnowledgeSystem.useExternalAI) {
            // The topic search result supplies context, defaulting to an empty string; a non-null
            // model answer is learned and then returned in place of the text built so far.
            KnowledgeEnhancedResponder.generateWithExternalAI(
                speciesName, playerMessage, nature, KnowledgeEnhancedResponder.searchForTopic(speciesName) ?: ""
            )?.let {
                ExternalAILearning.learnFromResponse(it, nature, eventName, playerMessage, speciesName)
                currentResponse = it
            }
        }
        return currentResponse
    }

    /**
     * Base probability scaled by the weight LearningContextIntegration has learned for this
     * feature from the player's feedback (1.0 until feedback arrives).
     */
    private fun getAdaptiveProbability(pokemonId: String, feature: String, baseProbability: Float): Float =
        baseProbability * LearningContextIntegration.getSourceWeight(pokemonId, feature)

    /**
     * RL context key: event, nature and mood, e.g. "battle_win_brave_happy".
     */
    private fun buildRichRlContext(event: EventType, nature: String, mood: Mood?): String =
        "${event.name.lowercase()}_${nature.lowercase()}_${mood?.name?.lowercase() ?: "neutral"}"

    // =====================================================================
    // PLAYER TERMINOLOGY INJECTOR
    // =====================================================================

    /**
     * Inietta il terminology del player nelle risposte del pokemon.
     *
     * I termini vengono selezionati dai termini RAW che il player ha usato
     * (top 3 per frequenza), filtrati per contesto.
     */
    private fun injectPlayerTerminology(
        pokemonId: String, trainerId: String, trainerName: String,
        response: String, nature: String, context: String
    ): String {
        // Probabilità adattiva di usare il terminology del player
        val baseProbability = getAdaptiveProbability(pokemonId, "terminology", 0.25f)

        // Prima controlla se il pokemon userebbe questo comportamento
        if (Random.nextFloat() > baseProbability) {
            // Returns the text unchanged when the roll exceeds the adaptive chance of 0.25 times
            // the learned weight.
            return response
        }

        // Ottieni i top 3 termini RAW che il player ha usato (ordinati per frequenza)
        // filtrati per contesto
        val topTerms = LearningSystem.getTopPlayerTerms(pokemonId, trainerId, context, 3)

        // Se abbiamo termini, seleziona il più frequente
        if (topTerms.isNotEmpty()) {
            // Prendi il termine con frequenza più alta
            val selectedTerm = topTerms.first()

            // La probabilità di usare termini cresce con la frequenza (massimo 0.9)
            val contextMultiplier = 0.3f + selectedTerm.frequency * 0.12f
            // Each use of the term adds 0.12: 3 uses give 0.66, 5 uses give 0.9, and anything
            // higher is capped at 0.9.
            val finalProbability = contextMultiplier.coerceAtMost(0.9f)

            if (Random.nextFloat() <= finalProbability) {
                // Multi-word expressions and single terms use different nature-specific templates.
                val modifiedResponse = if (selectedTerm.isExpression) {
                    injectExpression(response, selectedTerm.term, nature)
                } else {
                    injectSingleTerm(response, selectedTerm.term, nature)
                }

                // Segna che il pokemon ha usato questo termine
                LearningSystem.markTermUsedByPokemon(pokemonId, trainerId, selectedTerm.term)

                // Only a term that was actually injected is marked as used; a failed roll leaves
                // it unmarked.
                return modifiedResponse
            }
        }

        return response
    }

    /**
     * Inietta un'espressione RAW nella risposta, adattata alla nature del pokemon.
     * L'espressione viene USATA COSI' COM'E' nel testo.
     */
    private fun injectExpression(response: String, expression: String, nature: String): String {
        // Capitalizza la prima lettera
        val capitalizedExpr = expression.replaceFirstChar { it.uppercase() }

        // Placement depends on nature: 'dai dai' for a jolly Pokemon becomes 'Dai dai! <reply>' or
        // '<reply> Dai dai!' by coin flip. Timid and bashful keep the original lowercase form
        // wrapped in ellipses; unlisted natures append '<Expression>!'.
        return when (nature.lowercase()) {
            "brave", "adamant", "bold" -> "$response $capitalizedExpr!"
            "sassy", "naughty" -> {
                // Sassy and naughty choose between a prefix ending in '~' and a suffix with a
                // fixed Italian tag.
                val style = if (Random.nextBoolean()) "$capitalizedExpr~ $response" else "$response $capitalizedExpr, ovvio."
                style
            }
            "hasty", "naive", "jolly" -> {
                val style = if (Random.nextBoolean()) "$capitalizedExpr! $response" else "$response $capitalizedExpr!"
                style
            }
            "timid", "bashful" -> "$response ...$expression..."
            "mild", "calm", "gentle" -> "$response $capitalizedExpr."
            else -> "$response $capitalizedExpr!"
        }
    }

    /**
     * Inietta un termine RAW singolo nella risposta.
     * Il termine viene USATO COSI' COM'E' nel testo.
     */
    private fun injectSingleTerm(response: String, term: String, nature: String): String {
        val capitalizedTerm = term.replaceFirstChar { it.uppercase() }

        // Single terms always follow the reply; only the wrapper varies by nature, and unlisted
        // natures get '<Term>!'.
        return when (nature.lowercase()) {
            "brave", "adamant" -> "$response $capitalizedTerm!"
            "sassy" -> "$response $capitalizedTerm, come dici sempre tu."
            "hasty", "naive", "jolly" -> "$response $capitalizedTerm!"
            "timid", "bashful" -> "$response ...$term."
            "calm", "gentle" -> "$response Come dire... $term."
            else -> "$response $capitalizedTerm!"
        }
    }

    /**
     * Genera una risposta a una domanda sullo stato del Pokemon
     */
    private fun generateQuestionResponse(question: String, nature: String, context: ResponseContext): String? {
        val lowerQuestion = question.lowercase()

        val responses = when {
            // Categories are tested in order and the first match wins: 'come stai? hai fame?' is
            // answered as wellbeing. All tests are substring checks except 'eat', which must be a
            // whole word so 'great' does not count.
            lowerQuestion.contains("come stai") || lowerQuestion.contains("stai bene") || lowerQuestion.contains("how are you") || lowerQuestion.contains("you ok") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Sto alla grande! Pronto per qualsiasi sfida!", "Mai stato meglio! Forza!"),
                    "timid" to listOf("S-sto bene, grazie per chiedere...", "Un po' nervoso, ma ok..."),
                    "jolly" to listOf("Benissimo! Hehe! E tu?", "Alla grande! Yay!"),
                    "calm" to listOf("Sto bene, grazie. Tutto tranquillo.", "In pace. Sereno."),
                    "default" to listOf("Sto bene! Grazie!", "Tutto ok!")
                ),
                mapOf(
                    "brave" to listOf("I'm doing great! Ready for any challenge!", "Never been better! Let's go!"),
                    "timid" to listOf("I-I'm fine, thanks for asking...", "A bit nervous, but okay..."),
                    "jolly" to listOf("Doing great! Hehe! And you?", "Awesome! Yay!"),
                    "calm" to listOf("I'm fine, thanks. All peaceful.", "At peace. Serene."),
                    "default" to listOf("I'm good! Thanks!", "All fine!")
                )
            )

            lowerQuestion.contains("fame") || lowerQuestion.contains("mangiare") || lowerQuestion.contains("hungry") || Regex("\\beat\\b").containsMatchIn(lowerQuestion) -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Un guerriero ha sempre appetito!", "Cibo? Sempre pronto!"),
                    "timid" to listOf("U-un po' di fame...", "Forse... qualcosina..."),
                    "jolly" to listOf("CIBO! S\u00ecs\u00ec! Gnam!", "Sempre fame! Hehe!"),
                    "default" to listOf("Un po' di fame c'\u00e8!", "Potrei mangiare qualcosa!")
                ),
                mapOf(
                    "brave" to listOf("A warrior is always hungry!", "Food? Always ready!"),
                    "timid" to listOf("A-a little hungry...", "Maybe... just a nibble..."),
                    "jolly" to listOf("FOOD! Yes yes! Yum!", "Always hungry! Hehe!"),
                    "default" to listOf("A bit hungry for sure!", "I could eat something!")
                )
            )

            // Substring tests again: any question containing 'rest', including longer words,
            // selects this category.
            lowerQuestion.contains("stanco") || lowerQuestion.contains("riposo") || lowerQuestion.contains("tired") || lowerQuestion.contains("rest") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Non conosco stanchezza! ...forse un po'.", "I veri guerrieri non si stancano!"),
                    "timid" to listOf("S-sono un po' stanco...", "Forse... un riposino..."),
                    "jolly" to listOf("Stanco? Mai! Beh... forse un pochino!", "Riposare \u00e8 noioso!"),
                    "default" to listOf("Un po' di riposo non guasterebbe.", "Potrei riposare...")
                ),
                mapOf(
                    "brave" to listOf("I don't know fatigue! ...well, maybe a little.", "True warriors never tire!"),
                    "timid" to listOf("I-I'm a bit tired...", "Maybe... a little nap..."),
                    "jolly" to listOf("Tired? Never! Well... maybe a tiny bit!", "Resting is boring!"),
                    "default" to listOf("A bit of rest wouldn't hurt.", "I could use a break...")
                )
            )

            // Only the default lines use the biome, inserted verbatim from context.biome.
            lowerQuestion.contains("dove") || lowerQuestion.contains("siamo") || lowerQuestion.contains("where") || lowerQuestion.contains("are we") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("In un posto che conquisteremo!", "Ovunque, sono pronto!"),
                    "timid" to listOf("N-non lo so bene... \u00e8 sicuro qui?", "Questo posto mi sembra..."),
                    "jolly" to listOf("Un posto nuovo! Che avventura!", "Esploriamo! Dove andiamo?"),
                    "default" to listOf("Siamo in ${context.biome}!", "Un posto interessante...")
                ),
                mapOf(
                    "brave" to listOf("A place we'll conquer!", "Wherever, I'm ready!"),
                    "timid" to listOf("I-I'm not sure... is it safe here?", "This place seems..."),
                    "jolly" to listOf("A new place! What an adventure!", "Let's explore! Where do we go?"),
                    "default" to listOf("We're in ${context.biome}!", "An interesting place...")
                )
            )

            lowerQuestion.contains("chi sei") || lowerQuestion.contains("cosa sei") || lowerQuestion.contains("who are you") || lowerQuestion.contains("what are you") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Sono un guerriero! Il pi\u00f9 forte!", "Un campione in divenire!"),
                    "timid" to listOf("I-io? Solo un Pokemon...", "S-sono... me stesso?"),
                    "jolly" to listOf("Sono io! Il tuo amico! Hehe!", "Il Pokemon pi\u00f9 divertente!"),
                    "default" to listOf("Sono il tuo Pokemon!", "Il tuo compagno di avventure!")
                ),
                mapOf(
                    "brave" to listOf("I'm a warrior! The strongest!", "A champion in the making!"),
                    "timid" to listOf("M-me? Just a Pokemon...", "I-I'm... myself?"),
                    "jolly" to listOf("It's me! Your buddy! Hehe!", "The most fun Pokemon ever!"),
                    "default" to listOf("I'm your Pokemon!", "Your adventure companion!")
                )
            )

            lowerQuestion.contains("vuoi") || lowerQuestion.contains("preferisci") || lowerQuestion.contains("want") || lowerQuestion.contains("prefer") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Voglio diventare pi\u00f9 forte!", "Combattere e vincere!"),
                    "timid" to listOf("V-vorrei stare al sicuro...", "Mi piacerebbe... pace..."),
                    "jolly" to listOf("Giocare! E mangiare! E correre!", "Divertirmi con te!"),
                    "default" to listOf("Stare con te!", "Avventure insieme!")
                ),
                mapOf(
                    "brave" to listOf("I want to get stronger!", "Fight and win!"),
                    "timid" to listOf("I-I'd like to be safe...", "I'd like... peace..."),
                    "jolly" to listOf("Play! And eat! And run!", "Have fun with you!"),
                    "default" to listOf("Be with you!", "Adventures together!")
                )
            )

            else -> null
        }

        if (responses == null) return null

        // Unknown natures fall back to 'default', which every table here defines, so a matched
        // category always yields lines.
        val natureResponses = responses[nature.lowercase()] ?: responses["default"] ?: return null

        // Answers only 70% of the time
        return if (Random.nextFloat() < 0.7f) {
            natureResponses.random()
        } else {
            null
        }
    }

    /**
     * Event weights from 0.5 to 1.0: evolution is the only 1.0, level-up and capture 0.9, release
     * 0.8, win 0.7, trade 0.6, and every unlisted event shares BATTLE_LOSE's 0.5.
     */
    private fun getEventImportance(event: EventType): Float {
        return when (event) {
            EventType.BATTLE_WIN -> 0.7f
            EventType.BATTLE_LOSE -> 0.5f
            EventType.LEVEL_UP -> 0.9f
            EventType.EVOLUTION -> 1.0f
            EventType.CAPTURE -> 0.9f
            EventType.RELEASE -> 0.8f
            EventType.TRADE -> 0.6f
            else -> 0.5f
        }
    }
    
    /**
     * Risposta a tema in base alla natura del Pokémon;
     * restituisce una frase solo nella metà dei casi, altrimenti null
     */
    private fun generateTopicAwareResponse(
        topic: ConversationTopic,
        nature: String,
        context: ResponseContext
    ): String? {
        // Topics without a table return null through the elvis below.
        val responses = when (topic) {
            ConversationTopic.BATTLE -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Le battaglie sono la mia vita!", "Sempre pronto a combattere!"),
                    "timid" to listOf("L-le battaglie mi spaventano un po'...", "Spero di non farmi male..."),
                    "jolly" to listOf("Battaglie! Che divertimento!", "Adoro l'adrenalina!")
                ),
                mapOf(
                    "brave" to listOf("Battles are my life!", "Always ready to fight!"),
                    "timid" to listOf("B-battles scare me a little...", "I hope I don't get hurt..."),
                    "jolly" to listOf("Battles! So much fun!", "I love the adrenaline!")
                )
            )
            ConversationTopic.FOOD -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Il cibo dà forza!", "Mangiare bene, combattere meglio!"),
                    "timid" to listOf("M-mi piace mangiare in pace...", "Il cibo mi calma..."),
                    "jolly" to listOf("Gnam gnam! Adoro mangiare!", "Cibo cibo cibo!")
                ),
                mapOf(
                    "brave" to listOf("Food gives strength!", "Eat well, fight better!"),
                    "timid" to listOf("I-I like eating in peace...", "Food calms me down..."),
                    "jolly" to listOf("Yum yum! I love eating!", "Food food food!")
                )
            )
            ConversationTopic.ADVENTURE -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Avventura chiama, rispondo!", "Nuove sfide ci aspettano!"),
                    "timid" to listOf("A-avventura? È sicura?", "Restiamo vicini, ok?"),
                    "jolly" to listOf("AVVENTURA! Sìsì! Andiamo!", "Esplorare è il massimo!")
                ),
                mapOf(
                    "brave" to listOf("Adventure calls, I answer!", "New challenges await us!"),
                    "timid" to listOf("A-adventure? Is it safe?", "Let's stay close, ok?"),
                    "jolly" to listOf("ADVENTURE! Yes yes! Let's go!", "Exploring is the best!")
                )
            )
            ConversationTopic.FRIENDSHIP -> Lang.tMap(
                mapOf(
                    "brave" to listOf("L'amicizia ci rende forti!", "Insieme siamo invincibili!"),
                    "timid" to listOf("M-mi fa piacere essere amici...", "L'amicizia è... bella..."),
                    "jolly" to listOf("Amici per sempre! Yay!", "Ti voglio bene!")
                ),
                mapOf(
                    "brave" to listOf("Friendship makes us strong!", "Together we're invincible!"),
                    "timid" to listOf("I-I'm glad we're friends...", "Friendship is... nice..."),
                    "jolly" to listOf("Friends forever! Yay!", "I love you!")
                )
            )
            ConversationTopic.REST -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Anche i guerrieri riposano... a volte.", "Un breve riposo, poi si riparte!"),
                    "timid" to listOf("Riposare è bello...", "Mi sento al sicuro quando riposo..."),
                    "jolly" to listOf("Riposare? Ma c'è tanto da fare!", "Va bene, un pisolino veloce!")
                ),
                mapOf(
                    "brave" to listOf("Even warriors rest... sometimes.", "A short break, then back at it!"),
                    "timid" to listOf("Resting is nice...", "I feel safe when I rest..."),
                    "jolly" to listOf("Rest? But there's so much to do!", "Okay, a quick nap!")
                )
            )
            ConversationTopic.FEELINGS -> Lang.tMap(
                mapOf(
                    "brave" to listOf("I sentimenti danno forza!", "Sento che vinceremo!"),
                    "timid" to listOf("I sentimenti sono... complicati...", "A volte mi sento confuso..."),
                    "jolly" to listOf("Mi sento FELICE!", "I sentimenti sono belli!")
                ),
                mapOf(
                    "brave" to listOf("Feelings give strength!", "I feel like we'll win!"),
                    "timid" to listOf("Feelings are... complicated...", "Sometimes I feel confused..."),
                    "jolly" to listOf("I feel HAPPY!", "Feelings are beautiful!")
                )
            )
            ConversationTopic.EVOLUTION -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Evolverò e sarò ancora più forte!", "L'evoluzione è destino!"),
                    "timid" to listOf("E-evolvermi? Fa paura...", "Cambierò... ma sarò ancora io?"),
                    "jolly" to listOf("Evolvere! Chissà come sarò!", "Non vedo l'ora!")
                ),
                mapOf(
                    "brave" to listOf("I'll evolve and be even stronger!", "Evolution is destiny!"),
                    "timid" to listOf("E-evolve? That's scary...", "I'll change... but will I still be me?"),
                    "jolly" to listOf("Evolve! I wonder what I'll look like!", "I can't wait!")
                )
            )
            else -> null
        } ?: return null
        
        // Only brave, timid and jolly have lines, with no default; Locale.ROOT lowercasing keeps
        // 'TIMID' matching 'timid' under locales with special casing rules.
        val natureResponses = responses[nature.lowercase(Locale.ROOT)] ?: return null
        return if (Random.nextFloat() < 0.5f) natureResponses.random(Random) else null
    }
    
    /**
     * Deltas on the momentum scale: a win is +15 happiness, -10 energy, +10 confidence; RELEASE is
     * the harshest at -20 happiness, +25 stress, -15 affection; unlisted events change nothing.
     */
    private fun getMoodChangeFromEvent(event: EventType, context: ResponseContext): MoodChange {
        return when (event) {
            EventType.BATTLE_WIN -> MoodChange(
                happiness = 15f, energy = -10f,
                confidence = 10f
            )
            EventType.BATTLE_LOSE -> MoodChange(
                happiness = -10f, stress = 15f,
                confidence = -8f
            )
            EventType.LEVEL_UP -> MoodChange(
                happiness = 20f, energy = 10f,
                confidence = 5f
            )
            EventType.EVOLUTION -> MoodChange(
                happiness = 30f, energy = 20f,
                confidence = 15f
            )
            EventType.ITEM_GIVEN -> MoodChange(
                happiness = 8f, affection = 5f
            )
            EventType.BATTLE_START -> MoodChange(
                energy = 10f, stress = 5f
            )
            EventType.PETTED -> MoodChange(
                happiness = 12f, stress = -8f,
                affection = 10f
            )
            EventType.DAMAGE_TAKEN -> MoodChange(
                energy = -5f, stress = 10f
            )
            EventType.HEAL -> MoodChange(
                happiness = 10f, energy = 20f, stress = -15f
            )
            EventType.FED -> MoodChange(
                happiness = 10f, energy = 15f,
                affection = 5f
            )
            EventType.CAPTURE -> MoodChange(
                stress = 20f, curiosity = 15f
            )
            EventType.RELEASE -> MoodChange(
                happiness = -20f, stress = 25f,
                affection = -15f
            )
            EventType.TRADE -> MoodChange(
                stress = 15f, curiosity = 10f
            )
            else -> MoodChange()
        }
    }
    
    /**
     * Every dimension defaults to 0, so each event sets only what it changes; the six fields are
     * passed to applyMomentum in this declared order.
     */
    data class MoodChange(
        val happiness: Float = 0f,
        val energy: Float = 0f,
        val stress: Float = 0f,
        val affection: Float = 0f,
        val confidence: Float = 0f,
        val curiosity: Float = 0f
    )
    
    /**
     * Topic labels are tested in a fixed order, first match wins: 'eat after the battle' is
     * 'battle' because battle comes first. 'eat' and 'ami' must be whole words; every other test
     * is a substring match. Returns an empty string when nothing matches.
     */
    fun detectTopicFromMessage(message: String): String {
        val lower = message.lowercase(Locale.ROOT)
        return when {
            lower.contains("battaglia") || lower.contains("combatti") || lower.contains("lotta") || lower.contains("battle") || lower.contains("fight") -> "battle"
            lower.contains("cibo") || lower.contains("fame") || lower.contains("mangia") || lower.contains("food") || lower.contains("hungry") || Regex("\\beat\\b").containsMatchIn(lower) -> "food"
            lower.contains("gioca") || lower.contains("divert") || lower.contains("play") || lower.contains("fun") -> "play"
            lower.contains("stanco") || lower.contains("riposa") || lower.contains("dormi") || lower.contains("tired") || lower.contains("rest") || lower.contains("sleep") -> "rest"
            lower.contains("evolv") || lower.contains("cresci") || lower.contains("grow") -> "evolution"
            Regex("\\bami\\b").containsMatchIn(lower) || lower.contains("vuoi bene") || lower.contains("affetto") || lower.contains("love") || lower.contains("affection") -> "affection"
            lower.contains("chi sei") || lower.contains("cosa sei") || lower.contains("presentati") || lower.contains("who are you") || lower.contains("what are you") || lower.contains("introduce") -> "identity"
            lower.contains("dove") || lower.contains("luogo") || lower.contains("posto") || lower.contains("where") || lower.contains("place") -> "location"
            lower.contains("come stai") || lower.contains("tutto bene") || lower.contains("how are you") || lower.contains("you ok") -> "wellbeing"
            lower.contains("ricordi") || lower.contains("passato") || lower.contains("remember") || lower.contains("past") -> "memories"
            lower.contains("paura") || lower.contains("spavent") || lower.contains("fear") || lower.contains("scar") -> "fear"
            lower.contains("sogno") || lower.contains("desider") || lower.contains("dream") || lower.contains("wish") -> "dreams"
            else -> ""
        }
    }

    /**
     * Prioritizes responses based on relevance, emotional state, context and long-term adaptive
     * learning preferences.
     */
    private fun prioritizeResponseParts(
        parts: List<String>,
        event: EventType,
        context: ResponseContext,
        playerMessage: String,
        pokemonId: String,
        understanding: DeepUnderstanding.MessageUnderstanding?
    ): List<String> {
        if (parts.isEmpty()) return emptyList()
        
        // 1. Definizione delle keywords rilevanti per evento
        val relevantKeywords = when (event) {
            // Event keywords are worth 15 each and accumulate, so a part naming several gains
            // more.
            EventType.BATTLE_WIN -> listOf("vittoria", "vinto","forte", "brav", "evviva", "yes", "fantastico", "gloria", "campione",
                "success", "triumph", "won", "victory", "champion", "great", "amazing", "defeated")
            EventType.BATTLE_LOSE -> listOf("sconfitta", "perso", "prossima", "rivincita", "imparat", "errore", "male", "fallito", "doloroso", "riprover",
                "lost", "defeat", "next time", "revenge", "learn", "mistake", "failed", "weak")
            EventType.LEVEL_UP -> listOf("livello", "cresciuto","forte", "potere", "evoluz", "miglior", "progress", "salito",
                "power", "exp", "level", "grew", "stronger", "improved", "grow", "advanced")
            EventType.EVOLUTION -> listOf("evoluz", "cambia", "trasform", "nuovo", "diverso", "potente", "finale", "form", "divent",
                "evolved", "evolution", "change", "transform", "new", "powerful", "different")
            EventType.BATTLE_START -> listOf("battaglia", "combat", "nemico", "sfida", "pronto", "attacco", "lotta", "fight"
                ,"enemy", "avversario", "vincerò", "forza", "preparat",
                "battle", "ready", "attack", "challenge", "opponent", "defense", "strong")
            EventType.PETTED, EventType.FED -> listOf("grazie", "felice", "contento", "amore", "cura", "bene", "affetto", "dolce", "carezza", "cibo", "gnam", "buono",
                "thank", "happy", "love", "care", "sweet", "food", "yummy", "good", "nice")
            EventType.SPONTANEOUS -> listOf("guarda", "vedi", "sento", "penso", "chiedo", "noto", "osservo", "strano", "curioso", "interessante", "bello", "tranquill",
                "look", "see", "feel", "think", "wonder", "notice", "strange", "curious", "interesting", "beautiful", "calm")
            EventType.DAMAGE_TAKEN -> listOf("dolore", "male", "ferita", "ahi", "aiuto", "resist", "sopporto", "fa male", "colpito", "danno",
                "pain", "hurt", "ouch", "help", "endure", "hit", "damage", "wound")
            EventType.HEAL -> listOf("meglio", "cura", "guarito", "forza", "energia", "ripreso", "grazie", "sollievo", "rinato", "recuper",
                "better", "healed", "energy", "recovered", "relief", "restored", "thank")
            EventType.CAPTURE -> listOf("catturato", "nuovo", "trainer", "insieme", "avventura", "inizio", "chi sei", "fiducia", "promett",
                "caught", "new", "together", "adventure", "beginning", "trust", "who are you")
            else -> emptyList()
        }
        
        // 2. Definizione delle keywords contestuali per situazione
        val contextKeywords = mutableListOf<String>()
        
        // Context keywords (10 each) accumulate from health, weather, time and friendship; labels
        // outside these branches add nothing.
        when (context.healthStatus) {
            "critical" -> contextKeywords.addAll(listOf("dolore", "male", "aiuto", "resist", "morte", "sopravviv", "pain", "help", "dying", "survive", "death"))
            "low" -> contextKeywords.addAll(listOf("ferit", "stanc", "riposo", "cura", "debole", "hurt", "tired", "rest", "heal", "weak"))
        }
        when (context.weather) {
            "thunder" -> contextKeywords.addAll(listOf("fulmine", "tempesta", "tuono", "elettr", "lightning", "storm", "thunder", "electric"))
            "rain" -> contextKeywords.addAll(listOf("pioggia", "bagna", "gocce", "acqua", "umido", "rain", "wet", "drops", "water", "damp"))
            "snow" -> contextKeywords.addAll(listOf("neve", "freddo", "gelo", "bianco", "ghiaccio", "snow", "cold", "frost", "ice", "freeze"))
            "clear" -> contextKeywords.addAll(listOf("sole", "caldo", "sereno", "bell", "sun", "warm", "clear", "bright"))
        }
        when (context.timeOfDay) {
            "evening" -> contextKeywords.addAll(listOf("sera", "tramonto", "stanco", "riposo", "evening", "sunset", "tired", "rest"))
            "night" -> contextKeywords.addAll(listOf("notte", "buio", "stelle", "luna", "sonno", "scuro", "night", "dark", "stars", "moon", "sleep"))
            "morning" -> contextKeywords.addAll(listOf("mattina", "alba", "svegli", "nuovo giorno", "morning", "dawn", "wake", "new day"))
        }
        when (context.friendshipLevel) {
            "max", "high" -> contextKeywords.addAll(listOf("amore", "insieme", "fiducia", "legame", "amico", "love", "together", "trust", "bond", "friend"))
            "low", "none" -> contextKeywords.addAll(listOf("fiduc", "conosc", "chi sei", "dimostr", "trust", "know", "who are you", "prove"))
        }
        
        // 3. Scoring: Calcola Score Prioritario per ogni Risposta
        val scoredParts = parts.map { part ->
            val lowerPart = part.lowercase()
            // Worked example for BATTLE_WIN with no message: 'Abbiamo vinto! Che vittoria!'
            // matches 'vinto' and 'vittoria' (+30), has '!' under 80 characters (+8) and is 28
            // characters long (+5), giving 43 before state and RL adjustments.
            var score = 0
            
            // A. Matcha keywords evento
            relevantKeywords.forEach { keyword ->
                if (lowerPart.contains(keyword)) score += 15
            }
            
            // B. Matcha keywords contesto
            contextKeywords.forEach { keyword ->
                if (lowerPart.contains(keyword)) score += 10
            }
            
            // C. Rispondi al messaggio del player se presente
            if (playerMessage.isNotBlank()) {
                // Player words over three letters with punctuation removed; each found inside the
                // part adds 20, so echoing two of them gains 40.
                val playerWords = playerMessage.lowercase()
                    .replace("?", " ").replace("!", " ").replace(",", " ")
                    .split(" ").filter { it.length > 3 }.distinct()
                playerWords.forEach { word ->
                    if (lowerPart.contains(word)) score += 20
                }
                
                val questionIndicators = listOf("come", "cosa", "perché", "quando", "dove", "chi", "quale", "what", "why", "how", "when", "where", "who", "which")
                // Substring tests, so short indicators like 'chi' also fire inside longer words;
                // when any indicator is present, parts containing an answer-like word gain 25.
                if (questionIndicators.any { playerMessage.lowercase().contains(it) }) {
                    val answerIndicators = listOf("sono", "sto", "sento", "penso", "credo", "mi piace", "voglio", "am", "feel", "think", "believe", "know", "want", "like")
                    if (answerIndicators.any { lowerPart.contains(it) }) score += 25
                }
            }
            
            // D. Esclamazioni e emozione
            if (listOf("*", "!", "...", "eheh", "grr", "wow", "uff", "ah").any { lowerPart.contains(it) } && part.length < 80) score += 8
            // Length 20–80 adds 5; over 150 costs 15, but only during battle, damage or heal
            // events.
            if (part.length in 20..80) score += 5
            if (part.length > 150) {
                if (event in listOf(EventType.BATTLE_START, EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.DAMAGE_TAKEN, EventType.HEAL)) score -= 15
            }
            
            // Lore-like words cost 30 on every event except SPONTANEOUS.
            val offTopicForAction = listOf("leggenda", "mito", "filosofia", "antico", "tradizione", "esistenza", "universo", "cosmo", "eterno", "origine del mondo")
            if (event !in listOf(EventType.SPONTANEOUS)) {
                if (offTopicForAction.any { lowerPart.contains(it) }) score -= 30
            }
            
            // Existential phrases cost 20 only at battle start and on damage.
            val existentialIndicators = listOf("perché esisto", "senso della vita", "chi sono io", "cosa significa")
            if (event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN)) {
                if (existentialIndicators.any { lowerPart.contains(it) }) score -= 20
            }
            
            val happyIndicators = listOf("fantastico", "evviva", "yay", "divertente", "allegr")
            // Cheerful words cost 15 at low or critical health, and pain words add 12 at critical.
            if (context.healthStatus in listOf("critical", "low")) {
                if (happyIndicators.any { lowerPart.contains(it) }) score -= 15
            }
            
            val painIndicators = listOf("male", "dolore", "resist", "aiuto", "fa male")
            if (context.healthStatus == "critical") {
                if (painIndicators.any { lowerPart.contains(it) }) score += 12
            }
            
            // E. Modulazione basata sullo stato emotivo dinamico (Morale)
            if (pokemonId.isNotBlank()) {
                try {
                    // Uses the single-argument getState; an exception skips all mood adjustments
                    // for this part only.
                    val emotionalState = EmotionalMomentum.getState(pokemonId)
                    if (emotionalState.happiness < 30f) {
                        if (happyIndicators.any { lowerPart.contains(it) }) score -= 12
                    }
                    if (emotionalState.energy > 70f && lowerPart.contains("!")) score += 8
                    if (emotionalState.energy < 30f && (lowerPart.contains("!") || lowerPart.contains("evviva"))) score -= 10
                    if (emotionalState.affection > 70f && lowerPart.contains("*")) score += 10
                    if (emotionalState.curiosity > 70f && lowerPart.contains("?")) score += 8
                } catch (_: Exception) {}
            }
            
            // F. Modulazione basata sull'intenzione pragmatica del messaggio
            if (understanding != null) {
                try {
                    // Intention bonuses: questions reward Italian answer words (+20), praise
                    // rewards thanks or '*' (+15), criticism rewards apologies (+15), affection
                    // rewards '*' or heart words (+15), commands reward parts under 60 characters
                    // (+10).
                    when (understanding.detectedIntention.type) {
                        DeepUnderstanding.IntentionType.QUESTION -> {
                            val answerWords = listOf("sono", "sto", "sento", "penso", "credo", "mi piace", "voglio")
                            if (answerWords.any { lowerPart.contains(it) }) score += 20
                        }
                        DeepUnderstanding.IntentionType.PRAISE -> {
                            if (lowerPart.contains("grazie") || lowerPart.contains("*")) score += 15
                        }
                        DeepUnderstanding.IntentionType.CRITICISM -> {
                            if (lowerPart.contains("scusa") || lowerPart.contains("migliore")) score += 15
                        }
                        DeepUnderstanding.IntentionType.AFFECTION -> {
                            if (lowerPart.contains("*") || lowerPart.contains("cuore")) score += 15
                        }
                        DeepUnderstanding.IntentionType.COMMAND -> {
                            if (lowerPart.length < 60) score += 10
                        }
                        else -> {}
                    }
                } catch (_: Exception) {}
            }
            
            // G. Adaptive Learning (Préfere/Evita stili consolidati)
            if (pokemonId.isNotBlank()) {
                try {
                    // First matching category wins: 'Sì!' is enthusiastic_short even though it is
                    // also under 20 characters, and a long part with '?' is questioning rather
                    // than verbose.
                    val responseCategory = when {
                        lowerPart.contains("!") && part.length < 30 -> "enthusiastic_short"
                        lowerPart.contains("?") -> "questioning"
                        lowerPart.contains("...") -> "hesitant"
                        part.length > 100 -> "verbose"
                        part.length < 20 -> "brief"
                        else -> "standard"
                    }
                    // Avoided categories cost 15 and preferred ones add 10; a category in both
                    // nets -5.
                    if (AdaptiveLearning.isAvoided(pokemonId, responseCategory)) score -= 15
                    if (AdaptiveLearning.isPreferred(pokemonId, responseCategory)) score += 10
                } catch (_: Exception) {}
            }
            
            Pair(part, score)
        }
        
        // 6. REINFORCEMENT LEARNING BOOST
        // Usa il profilo RL del Pokémon per preferire risposte che storicamente hanno avuto reward positivo
        // in contesti simili (anche cross-Pokémon se l'esperienza è bassa)
        
        val rlScoredParts = if (pokemonId.isNotBlank()) {
            // Reads the key stored before ranking in this call, so it matches the one used for
            // tracking; the lowercase event name is the fallback.
            val rlContext = lastRlContext[pokemonId] ?: event.name.lowercase()
            
            // [META-LEARNING / TRANSFER LEARNING]
            var crossPokemonTopActions: List<String>? = null
            try {
                val profile = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getProfile(pokemonId)
                // Under ten episodes the Pokemon borrows a top action: only the single highest
                // entry is taken, then kept only if its context starts with the same event prefix,
                // e.g. 'battle' from 'battle_win_brave_happy'.
                if (profile.episodeCount < 10) {
                    // Se questo Pokémon è inesperto, trova le azioni eccellenti dell'intera flotta
                    crossPokemonTopActions = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getTopActions(pokemonId, minWeight = 0.3f).take(1)
                        .filter { it.first.startsWith(rlContext.substringBefore("_"), ignoreCase = true) }
                        .map { it.second }
                }
            } catch (_: Exception) {}
            
            scoredParts.map { (part, baseScore) ->
                try {
                    // Same cleaned 40-character key as in RL tracking.
                    val actionHint = part.take(40).lowercase().replace(CLEAN_ACTION_REGEX, "").trim()
                    val successProb = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getActionSuccessProbability(
                        pokemonId, rlContext, actionHint
                    )
                    val recentAvgReward = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getAverageRecentReward(pokemonId)
                    val contextQuality = lastContextQuality[pokemonId] ?: 0.5f
                    
                    // (success × 0.6 + recent reward × 0.4) × (40 + quality × 20), truncated:
                    // success 0.5, reward 0.5 and quality 0.5 give 0.5 × 50 = 25.
                    val rlBoost = ((successProb * 0.6f + recentAvgReward * 0.4f) * (40 + contextQuality * 20)).toInt()
                    
                    // Bonus META-LEARNING
                    var transferBonus = 0
                    // Containment is tested both ways, ignoring case, so a short stored action
                    // inside a longer hint, or the reverse, earns the 15.
                    if (crossPokemonTopActions != null && crossPokemonTopActions.any { actionHint.contains(it, ignoreCase = true) || it.contains(actionHint, ignoreCase = true) }) {
                        transferBonus = 15 // +15 punti per aver trovato una risposta ottima per quel contesto
                    }
                    
                    Pair(part, baseScore + rlBoost + transferBonus)
                } catch (_: Exception) {
                    // If any RL call fails, the part keeps its base score.
                    Pair(part, baseScore)
                }
            }
        } else {
            scoredParts
        }
        
        // Taken over all candidates before the ≥5 filter, then stored as lastTopScore for the
        // merge decision.
        val bestScore = rlScoredParts.maxByOrNull { it.second }?.second ?: 0
        
        // Store the best score
        if (pokemonId.isNotBlank()) {
            lastTopScore[pokemonId] = bestScore
        }
        
        // 7. Filtra solo le più rilevanti
        val filteredParts = rlScoredParts
            .filter { it.second >= 5 }
            .sortedByDescending { it.second }
            .distinctBy { it.first.take(30).lowercase() }
            .map { it.first }
        
        // Store selected sources
        if (pokemonId.isNotBlank() && filteredParts.isNotEmpty()) {
            // Keeps the first 50 characters of the top three ranked parts; these become the source
            // names used for feedback and attribution.
            lastSelectedSources[pokemonId] = filteredParts.take(3).map { it.take(50) }
        }
        
        // EXPLORATION: sposta una risposta casuale (indice 2-5) in seconda posizione per sperimentare
        val explorationChance = try {
            // Half the RL exploration rate, or 0.1 if the profile cannot be read.
            com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getProfile(pokemonId).explorationRate * 0.5f
        } catch (_: Exception) { 0.1f }
        
        // With more than two ranked parts, one from index 2 up to 5 moves to index 1: for four
        // parts the index is 2 or 3. Since only one or two parts are spoken, this gives a
        // lower-ranked part a chance to be heard.
        return if (filteredParts.size > 2 && kotlin.random.Random.nextFloat() < explorationChance) {
            val mutable = filteredParts.toMutableList()
            val randomIndex = kotlin.random.Random.nextInt(2, mutable.size.coerceAtMost(6))
            val toInsert = mutable.removeAt(randomIndex)
            mutable.add(1, toInsert)
            mutable
        } else {
            filteredParts
        }
    }

    /**
     * Combina le risposte in modo logico e fluido
     * Evita ripetizioni inutili e crea transizioni naturali
     */
    private fun combineResponsesLogically(
        baseResponse: String,
        additionalParts: List<String>,
        event: EventType
    ): String {
        if (additionalParts.isEmpty()) return baseResponse
        
        val combined = StringBuilder(baseResponse)
        
        // Aggiungi parti aggiuntive solo se non sono duplicati o ripetitive
        val transitions = listOf(" ", " E poi... ", " Comunque, ", " Ah, ", " Sai, ")
        
        // Parts whose first 20 lowercase characters equal the base's are skipped as repeats.
        additionalParts.forEachIndexed { index, part ->
            // Salta la parte se inizia come la risposta base
            val partLower = part.lowercase().take(20) // Primi 20 caratteri per confronto
            val baseLower = baseResponse.lowercase().take(20)
            
            if (partLower != baseLower) {
                // Scegli transizione appropriata
                val transition = when {
                    // Transitions in order: a plain space after a base ending in '!' for the first
                    // part, or before parts starting with '*' or uppercase; ' Ah, ' for questions;
                    // a space for parts containing '!' or '*'; ' Comunque, ' for ellipses; else a
                    // random choice.
                    index == 0 && baseResponse.endsWith("!") -> " "
                    part.startsWith("*") -> " "
                    part.firstOrNull()?.isUpperCase() == true -> " "
                    part.contains("?") -> " Ah, "
                    part.contains("!") -> " "
                    part.contains("*") -> " "
                    part.contains("...") -> " Comunque, "
                    else -> listOf(" ", " Ah, ", " Sai, ").random()
                }
                
                // Limita lunghezza totale
                if (combined.length + part.length < 300) {
                    // Each part is checked alone against the 300 cap, not counting the transition,
                    // so at 250 characters a 60-character part is dropped while a later
                    // 40-character one is appended.
                    combined.append(transition).append(part)
                }
            }
        }
        
        return combined.toString()
    }

    /**
     * Verifica che una frase sia contestualmente appropriata per l'evento e il contesto.
     */
    private fun isContextuallyAppropriate(
        phrase: String,
        event: EventType,
        context: ResponseContext,
        playerMessage: String
    ): Boolean {
        // Rules return false as soon as one fires, all by lowercase substring search; several
        // accept an exception word (e.g. 'vorrei', 'wish') that keeps a phrase about something
        // absent.
        val lowerPhrase = phrase.lowercase()

        // CRITICO: Evita frasi gioiose/energiche quando il Pokemon è in fin di vita
        if (context.healthStatus == "critical") {
            val incompatibleWithCritical = listOf(
                "divert", "fantastico", "evviva", "yay", "gioia", "felicissimo", "allegr",
                "fun", "amazing", "hooray", "joy", "ecstatic", "cheerful", "awesome", "wonderful"
            )
            if (incompatibleWithCritical.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // IMPORTANTE: Evita filosofia/senso della vita durante situazioni di combattimento/danno
        val isInCombat = event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN, EventType.BATTLE_WIN)
        // Combat here means battle start, damage or win, not loss.
        if (isInCombat) {
            val deepPhilosophy = listOf(
                "senso della vita", "perché esisto", "universo", "cosmo", "eterno",
                "esistenz", "meaning of life", "why do i exist", "universe", "cosmos",
                "eternal", "existence", "purpose of"
            )
            if (deepPhilosophy.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // VITA/FAME: Se il Pokemon è stato appena nutrito, non dovrebbe parlare di fame/cibo
        if (event == EventType.FED) {
            val incompatibleWithFed = listOf(
                "fame", "affamato", "mangiare", "cibo", "hungry", "starving", "eat", "food", "famished"
            )
            if (incompatibleWithFed.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // VITA/FAME: Se il Pokemon è stato curato, non dovrebbe parlare di essere stanco/esausto
        if (event == EventType.HEAL) {
            val incompatibleWithHealed = listOf("stanco", "esausto", "dormire", "riposare", "tired", "exhausted", "sleep", "rest")
            // Tiredness words pass when past or negated: 'Ero stanco, ora sto meglio' contains
            // 'ero' and survives.
            if (incompatibleWithHealed.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("non sono più") && !lowerPhrase.contains("ero") && !lowerPhrase.contains("not anymore") && !lowerPhrase.contains("was")) {
                return false
            }
        }

        // COMBATTIMENTO: Se ha appena perso, non dovrebbe parlare di vittorie passate/future
        if (event == EventType.BATTLE_LOSE) {
            val incompatibleWithLoss = listOf("ho vinto", "vittoria", "abbiamo vinto", "campione", "i won", "victory", "we won", "champion", "we beat")
            if (incompatibleWithLoss.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // COMBATTIMENTO: Se ha appena vinto, non dovrebbe parlare di sconfitte
        if (event == EventType.BATTLE_WIN) {
            val incompatibleWithWin = listOf("ho perso", "sconfitta", "fallito", "non ce l'ho fatta", "i lost", "defeat", "failed", "couldn't do it", "we lost")
            if (incompatibleWithWin.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // SALUTE: Se ha poca salute (low/critical), non dovrebbe parlare di essere sicuro/invincibile
        if (context.healthStatus in listOf("critical", "low")) {
            val incompatibleWithLowHealth = listOf(
                "tutto bene", "al sicuro", "niente male", "perfett", "everything's fine",
                "all good", "safe", "nothing wrong", "perfect", "i'm fine"
            )
            if (incompatibleWithLowHealth.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // METEO: Se è sereno, non dovrebbe parlare di pioggia/bagnato
        if (context.weather == "clear") {
            val incompatibleWithClear = listOf(
                "pioggia", "bagnato", "ombrello", "gocce", "rain", "wet", "umbrella", "drops", "pouring"
            )
            // Rain words are allowed on a clear day only when paired with wishing or missing, e.g.
            // 'Mi manca la pioggia'.
            if (incompatibleWithClear.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("vorrei") && !lowerPhrase.contains("manca") && !lowerPhrase.contains("wish") && !lowerPhrase.contains("miss")) {
                return false
            }
        }

        // METEO: Se piove, non dovrebbe parlare di sole/bel tempo
        if (context.weather == "rain") {
            val incompatibleWithRain = listOf(
                "sole splende", "che bel sole", "giornata di sole", "sun is shining",
                "beautiful sun", "sunny day", "clear skies"
            )
            if (incompatibleWithRain.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // ORARIO: Se è mattina/mezzogiorno, non dovrebbe parlare di notte/stelle/buio
        if (context.timeOfDay in listOf("morning", "noon")) {
            val incompatibleWithDay = listOf(
                "buio", "stelle", "luna piena", "notte fonda", "dark", "stars", "full moon", "deep night", "midnight"
            )
            // Night words in the morning pass when framed as a memory or a dream.
            if (incompatibleWithDay.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("ricordo") && !lowerPhrase.contains("sogno") && !lowerPhrase.contains("remember") && !lowerPhrase.contains("dream")) {
                return false
            }
        }

        // ORARIO: Se è notte, non dovrebbe parlare di sole alto/mezzogiorno
        if (context.timeOfDay == "night") {
            val incompatibleWithNight = listOf(
                "sole alto", "mezzogiorno", "luce del sole", "high sun", "noon", "sunlight", "bright day"
            )
            if (incompatibleWithNight.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("domani") && !lowerPhrase.contains("aspetto") && !lowerPhrase.contains("tomorrow") && !lowerPhrase.contains("wait")) {
                return false
            }
        }

        // EVENTI INTERNI: Durante combattimenti/danno, evita frasi sull'esplorare
        if (event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN, EventType.BATTLE_WIN, EventType.BATTLE_LOSE)) {
            val explorationPhrases = listOf(
                "esplorare", "avventura", "viaggio", "scoprire posti", "explore", "adventure",
                "travel", "discover places", "journey"
            )
            if (explorationPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // LEVEL UP: Se non ha fatto level up/evoluzione, non dovrebbe parlare di essere più forte/cresciuto
        if (event !in listOf(EventType.LEVEL_UP, EventType.EVOLUTION)) {
            // Growth words are rejected outside level-up and evolution unless paired with wanting
            // or hoping: 'Voglio diventare più forte' passes, 'Sono più forte' does not.
            val levelPhrases = listOf(
                "più forte", "livello", "evoluz", "cresciuto", "stronger", "level up",
                "evolv", "grew", "leveled"
            )
            if (levelPhrases.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("voglio") && !lowerPhrase.contains("spero") && !lowerPhrase.contains("want") && !lowerPhrase.contains("hope")) {
                return false
            }
        }

        // ITEM_GIVEN: Se non ha avuto un nuovo oggetto, non dovrebbe parlare di trovare cose
        if (event != EventType.ITEM_GIVEN) {
            val itemPhrases = listOf(
                "trovato qualcosa", "raccolto", "ho preso", "nuovo oggetto", "found something",
                "picked up", "i got", "new item"
            )
            if (itemPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // COMBATTIMENTO: Durante battaglie/danno/level up, evita frasi di riposo
        if (event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN, EventType.LEVEL_UP)) {
            val restPhrases = listOf(
                "ripos", "dormire", "tranquill", "pace", "relax", "rest", "sleep",
                "calm", "peace", "chill"
            )
            if (restPhrases.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("dopo") && !lowerPhrase.contains("vorrei") && !lowerPhrase.contains("after") && !lowerPhrase.contains("wish")) {
                return false
            }
        }

        // PRIMO INCONTRO: Se l'amicizia è alta, non dovrebbe presentarsi di nuovo
        val isHighFriendship = context.friendshipLevel in listOf("high", "max")
        // Greetings are exempt, so a high-friendship GREETING may still use introduction phrases.
        if (event != EventType.GREETING && isHighFriendship) {
            val introPhrases = listOf(
                "piacere di conoscer", "mi chiamo", "sono un pokemon", "nice to meet",
                "my name is", "i'm a pokemon", "i am a pokemon"
            )
            if (introPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // COMUNICAZIONE: Non dovrebbe menzionare un altro trainer in questo contesto
        if (event in listOf(EventType.INTERACTION, EventType.PETTED)) {
            val otherTrainerPhrases = listOf(
                "altro trainer", "padrone precedent", "vecchio trainer", "other trainer",
                "previous owner", "old trainer", "former master"
            )
            if (otherTrainerPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // SALUTE: Se ha perso una battaglia, non dovrebbe parlare con gioia
        if (event == EventType.BATTLE_LOSE) {
            val happyPhrases = listOf(
                "ahah", "eheh", "haha", "divertent", "buffe", "lol", "funny",
                "hilarious", "hehe", "rofl"
            )
            if (happyPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // AMBIENTE: Evita frasi sul freddo se l'ambiente non lo suggerisce
        if (context.biome?.contains("snow") != true && context.biome?.contains("ice") != true) {
            // Cold words are rejected unless the biome name contains 'snow' or 'ice'; heat words
            // follow the mirror rule just below.
            val coldPhrases = listOf(
                "gelo", "congel", "freddo terribile", "freezing", "frozen",
                "terrible cold", "frostbite"
            )
            if (coldPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // AMBIENTE: Evita frasi sul caldo in ambienti innevati/ghiacciati
        if (context.biome?.contains("snow") == true || context.biome?.contains("ice") == true) {
            val heatPhrases = listOf(
                "troppo caldo", "calore", "brucia", "scottare", "too hot", "heat",
                "burning", "scorching", "boiling"
            )
            if (heatPhrases.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("vorrei") && !lowerPhrase.contains("manca") && !lowerPhrase.contains("wish") && !lowerPhrase.contains("miss")) {
                return false
            }
        }

        // CONVERSAZIONE: Se il player fa una domanda, la risposta dovrebbe rispondere
        if (playerMessage.contains("?")) {
            val responsePatterns = listOf("sì", "no", "credo", "penso", "forse", "sono", "sto",
                "yes", "maybe", "i think", "perhaps", "i am", "i'm", "well")
            // This shortcut runs only after every rejection above, so it cannot rescue a rejected
            // phrase; 'no' also matches phrases starting with 'non'.
            if (responsePatterns.any { lowerPhrase.startsWith(it) }) {
                return true // Le risposte che iniziano con sì/no sono sempre ok per domande
            }
        }

        // VERIFICA FINALE: parole chiave per evento
        val eventKeywords = when (event) {
            EventType.BATTLE_WIN -> listOf("vinto", "vittoria", "battuto", "forte", "won", "victory", "beat", "strong", "champion")
            EventType.BATTLE_LOSE -> listOf("perso", "sconfitt", "prossima volta", "imparat", "lost", "defeat", "next time", "learn", "revenge")
            EventType.LEVEL_UP -> listOf("livello", "forte", "cresciut", "evolv", "level", "strong", "grew", "evolv", "advanced")
            EventType.ITEM_GIVEN -> listOf("trovato", "oggetto", "raccolto", "tesoro", "found", "item", "picked", "treasure")
            EventType.GREETING -> listOf("ciao", "eccomi", "arrivat", "mondo", "hello", "here i am", "arrived", "world")
            EventType.BATTLE_START -> listOf("combatt", "lotta", "sfida", "pronti", "battle", "fight", "challenge", "ready", "attack")
            EventType.PETTED -> listOf("carino", "affetto", "cocole", "piacere", "sweet", "affection", "cuddle", "nice", "love")
            EventType.SPONTANEOUS -> listOf("cammina", "esplor", "viaggio", "percorso", "walk", "explor", "journey", "path", "wander")
            EventType.DAMAGE_TAKEN -> listOf("colpit", "ferit", "male", "ahi", "hit", "hurt", "pain", "ouch", "wound")
            EventType.HEAL -> listOf("curat", "meglio", "guarit", "ripres", "heal", "better", "recover", "relief", "restored")
            EventType.FED -> listOf("buono", "delizioso", "pappa", "sazio", "yummy", "delicious", "food", "full", "tasty")
            EventType.INTERACTION -> listOf("ciao", "trainer", "amico", "insieme", "hello", "trainer", "friend", "together")
            else -> listOf()
        }

        // L'allineamento con l'evento non blocca la frase: il risultato è vero in ogni caso
        val hasEventAlignment = eventKeywords.any { lowerPhrase.contains(it) }

        // Ritorna vero solo se abbiamo verificato i casi eccezionali sopra
        // (altrimenti la frase è appropriata per default)
        return true
    }

    /**
     * Removes blank parts in place; the caller checks for emptiness right after.
     */
    private fun filterContextuallyAppropriate(
        parts: MutableList<String>,
        event: EventType,
        context: ResponseContext,
        playerMessage: String
    ) {
        // Rimuove le parti vuote
        parts.removeAll { it.isBlank() }
    }

    /**
     * Lighter reply builder: gathers candidate lines from personality, chained-event, matchup,
     * time, intuition and emotional systems, uses the embedded base line only when none of these
     * apply, then adds optional environment, health, memory and friendship lines and joins the
     * first three.
     */
    fun generateSmartResponse(
        pokemonName: String,
        speciesName: String,
        nature: String,
        types: List<String>,
        event: EventType,
        context: ResponseContext,
        recentMemory: String? = null,
        pokemonId: String? = null,
        enemyTypes: List<String>? = null
    ): String {
        // The Pokemon name is the key when no id is given, both for the base response and for
        // lastEventByPokemon.
        val responseId = pokemonId ?: pokemonName
        val parts = mutableListOf<String>()

        if (pokemonId != null) {
            PersonalityEngine.generatePersonalityResponse(
                pokemonId = pokemonId,
                pokemonName = pokemonName,
                nature = nature,
                event = event,
                context = context
            )?.let { parts.add(it.replace("{trainer}", context.trainerName)) }
        }

        // Reads the event stored by the previous call before this call overwrites it near the end,
        // so chained lines react to the prior event.
        lastEventByPokemon[responseId]?.let { previousEvent ->
            ContextualIntelligence.generateChainedResponse(
                previousEvent = previousEvent,
                currentEvent = event.name.lowercase(),
                nature = nature,
                trainerName = context.trainerName
            )?.let { parts.add(it) }
        }

        // Matchup analysis needs battle start and a non-empty enemy type list.
        if (event == EventType.BATTLE_START && enemyTypes != null && enemyTypes.isNotEmpty()) {
            ContextualIntelligence.analyzeMatchup(types, enemyTypes, nature, pokemonName)
                ?.let { parts.add(it) }
        }

        ContextualIntelligence.getTimeBasedResponse(nature, context.timeOfDay)?.let {
            if (Random.nextFloat() < 0.25f) parts.add(it)
        }

        ContextualIntelligence.generateIntuition(nature, context, types)?.let {
            if (Random.nextFloat() < 0.2f) parts.add(it)
        }

        // Usa il sistema di risposte emotive complesse
        if (pokemonId != null) {
            // Health and friendship labels map to numbers on the same scale as the main pipeline's
            // ContextCombinations call.
            val complexResponse = PersonalityEngine.generateComplexEmotionalResponse(
                pokemonId = pokemonId,
                nature = nature,
                mood = context.mood,
                healthPercent = when(context.healthStatus) { "high" -> 75; "medium" -> 50; "low" -> 25; "critical" -> 10; else -> 100 },
                friendship = when(context.friendshipLevel) { "max" -> 255; "high" -> 180; "medium" -> 100; "low" -> 50; else -> 0 },
                timeOfDay = context.timeOfDay,
                weather = context.weather
            )
            complexResponse?.let { parts.add(it.replace("{trainer}", context.trainerName)) }
        }

        // Risposta principale (solo se non ci sono altre parti)
        if (parts.isEmpty()) {
            // Only when every source above returned nothing; afterwards parts always has at least
            // one entry.
            val baseResponse = EmbeddedAIProvider.generateResponse(
                pokemonName = pokemonName,
                speciesName = speciesName,
                nature = nature,
                event = event,
                context = context,
                pokemonId = responseId
            )
            parts.add(baseResponse)
        }

        // Reazione ambientale basata su tipo (occasionale)
        if (Random.nextFloat() < 0.25f) {
            // Environmental reactions at 25%, weather before biome.
            val envReaction = getEnvironmentalReaction(types, context)
            if (envReaction != null) parts.add(envReaction)
        }

        // Reazione salute
        if (context.healthStatus == "critical" || context.healthStatus == "low") {
            // Health lines at 70% when health is low or critical.
            if (Random.nextFloat() < 0.7f) {
                val healthReactions = getHealthReactions()[context.healthStatus]
                if (healthReactions != null) {
                    val reaction = healthReactions.random()
                        .replace("{trainer}", context.trainerName)
                    parts.add(reaction)
                }
            }
        }

        // Memoria recente (se disponibile)
        if (recentMemory != null && Random.nextFloat() < 0.4f) {
            val memoryPhrases = Lang.tList(
                listOf(
                    "Mi ricordo quando $recentMemory...",
                    "Come quella volta che $recentMemory...",
                    "Questo mi ricorda quando $recentMemory...",
                    "Non dimentico quando $recentMemory..."
                ),
                listOf(
                    "I remember when $recentMemory...",
                    "Like that time when $recentMemory...",
                    "This reminds me of when $recentMemory...",
                    "I'll never forget when $recentMemory..."
                )
            )
            parts.add(memoryPhrases.random())
        }

        // Reazione amicizia (occasionale)
        if (context.friendshipLevel in listOf("max", "none") && Random.nextFloat() < 0.2f) {
            // Only the two extreme bands speak, at 20%.
            val friendReactions = getFriendshipReactions()[context.friendshipLevel]
            if (friendReactions != null) {
                val reaction = friendReactions.random()
                    .replace("{trainer}", context.trainerName)
                parts.add(reaction)
            }
        }

        // Memorizza evento corrente
        lastEventByPokemon[responseId] = event.name.lowercase()

        // Assembla la risposta finale naturale
        return if (parts.size > 1) {
            // Joins parts[0] with parts 1 and 2 only; extra parts are dropped. Each join uses a
            // random transition 40% of the time, e.g. 'A Sai, B' versus 'A B'.
            val finalText = StringBuilder(parts[0])
            for (i in 1 until parts.size.coerceAtMost(3)) {
                if (Random.nextFloat() < 0.4f) {
                    finalText.append(" ${getTransitions().random()} ")
                } else {
                    finalText.append(" ")
                }
                finalText.append(parts[i])
            }
            finalText.toString()
        } else {
            parts.firstOrNull() ?: "..."
        }
    }

    /**
     * Weather is searched across all types before biome, so a water/ground Pokemon in rain gets a
     * water rain line even in a cave.
     */
    private fun getEnvironmentalReaction(types: List<String>, context: ResponseContext): String? {
        // Cerca per tipo + meteo
        for (type in types) {
            // Exact weather key on the lowercased type; the first type with a match returns a
            // random line.
            getWeatherTypeReactions()[type.lowercase()]?.get(context.weather)?.let {
                return it.random()
            }
        }

        // Cerca per tipo + bioma
        for (type in types) {
            getBiomeTypeReactions()[type.lowercase()]?.let { biomeReactions ->
                for ((biome, reaction) in biomeReactions) {
                    // Biome keys are substrings of the lowercased biome name, tried in table
                    // order; the first hit returns its single line.
                    if (context.biome.lowercase().contains(biome)) {
                        return reaction
                    }
                }
            }
        }

        return null
    }

    fun generatePokemonInteraction(
        pokemon1Name: String,
        pokemon1Nature: String,
        pokemon2Name: String,
        pokemon2Nature: String
    ): String? {
        // Natures are lowercased so 'Jolly' and 'jolly' hit the same entry.
        val n1 = pokemon1Nature.lowercase()
        val n2 = pokemon2Nature.lowercase()

        // Cerca interazione specifica per natura
        getNatureInteractions()[n1]?.get(n2)?.let {
            return it.replace("{partner}", pokemon2Name)
        }

        // Interazione generica
        return generateGenericInteraction(pokemon1Name, n1, pokemon2Name, n2)
    }

    /**
     * The line names only name2 and is picked at random from the language table.
     */
    private fun generateGenericInteraction(name1: String, nature1: String, name2: String, nature2: String): String {
        val interactions = Lang.tList(
            listOf(
                "Ehi $name2, tutto bene?",
                "$name2, che ne pensi?",
                "Guarda $name2, che situazione!",
                "$name2! Sei pronto?",
                "Che dici, $name2?"
            ),
            listOf(
                "Hey $name2, you alright?",
                "$name2, what do you think?",
                "Look $name2, what a situation!",
                "$name2! Are you ready?",
                "What do you say, $name2?"
            )
        )

        return interactions.random()
    }

    /**
     * Applica stato emotivo più pronunciato alla risposta
     */
    fun applyEmotionalState(
        text: String,
        mood: Mood?,
        healthStatus: String
    ): String {
        var result = text

        // Nelle situazioni critiche il testo diventa affannato
        if (healthStatus == "critical") {
            // At critical health the whole text is lowercased and every '!' becomes '...', then a
            // gasp tag is placed in front.
            result = result.lowercase().replace("!", "...")
            // Aggiungi prefissi di affanno
            result = "${Lang.t("*affanno*", "*gasping*")} $result"
        }

        // In base al mood, variazioni della risposta
        mood?.let { m ->
            val moodStr = when (m) {
                // Ten moods map onto five interjection keys; EXCITED maps to 'happy', so the
                // 'excited' entry is not chosen here. Unlisted moods add nothing.
                Mood.HAPPY,
                Mood.EXCITED,
                Mood.PLAYFUL -> "happy"
                Mood.SAD,
                Mood.LONELY -> "sad"
                Mood.ANGRY,
                Mood.JEALOUS,
                Mood.AGGRESSIVE -> "angry"
                Mood.SCARED -> "scared"
                Mood.TIRED -> "tired"
                else -> null
            }

            moodStr?.let {
                // 25% chance; the interjection lands in front of any gasp tag, e.g. 'Eek! <gasp
                // tag> oh no...'.
                if (Random.nextFloat() < 0.25f) {
                    getEmotionalInterjections()[it]?.let { interjections ->
                        result = "${interjections.random()} $result"
                    }
                }
            }
        }

        return result
    }

    // ==================== PREOCCUPAZIONI POKÉMON ====================

    /**
     * Genera preoccupazione Pokémon se il trainer sembra in difficoltà
     * (salute o fame bassa). Solo con affetto almeno 100 e con
     * probabilità limitata, per non essere invadente.
     */
    fun generateTrainerConcern(
        trainerHealth: Float,
        trainerHunger: Int,
        trainerName: String,
        pokemonFriendship: Int
    ): String? {
        // Solo se l'affetto è almeno 100
        if (pokemonFriendship < 100) return null

        // Health is checked first, below 8 at 60%; if that roll fails, hunger below 6 is still
        // tried at 40%.
        if (trainerHealth < 8f && Random.nextFloat() < 0.6f) { // Salute molto bassa
            return getTrainerDangerReactions().random().replace("{trainer}", trainerName)
        }
        if (trainerHunger < 6 && Random.nextFloat() < 0.4f) { // Fame alta
            return getTrainerHungerReactions().random().replace("{trainer}", trainerName)
        }
        return null
    }

    // ==================== INTEGRAZIONE CON SISTEMI AVANZATI ====================

    /**
     * Registra un'esperienza condivisa tra due Pokémon
     */
    fun recordSharedExperience(
        pokemonId: String,
        pokemonName: String,
        otherId: String,
        otherName: String,
        experienceType: PokemonBondSystem.ExperienceType,
        description: String
    ) {
        PokemonBondSystem.recordSharedExperience(
            pokemonId = pokemonId,
            pokemonName = pokemonName,
            otherId = otherId,
            otherName = otherName,
            experienceType = experienceType,
            description = description
        )
    }

    /**
     * Registra un momento memorabile col trainer
     */
    fun recordMomentWithTrainer(
        pokemonId: String,
        trainerId: String,
        description: String,
        emotion: String,
        location: String? = null,
        significance: Float = 0.5f
    ) {
        CallbackSystem.recordSharedMoment(
            pokemonId = pokemonId,
            playerId = trainerId,
            description = description,
            emotion = emotion,
            location = location,
            significance = significance
        )
    }

    /**
     * Ottieni il contesto completo per un prompt
     */
    fun getFullContextForPrompt(
        pokemonId: String,
        pokemonName: String,
        trainerId: String,
        currentSituation: String
    ): String {
        // Concatenates conversation, bond and memory context, then an emotional-state line;
        // sections are appended as returned, with no separators added.
        val sb = StringBuilder()

        // Contesto conversazione
        sb.append(ConversationFlowSystem.getContextForPrompt(pokemonId, trainerId))

        // Contesto legame
        sb.append(PokemonBondSystem.getBondContextForPrompt(pokemonId, pokemonName))

        // Contesto memoria
        sb.append(ContextualMemoryBridge.getMemoryPromptContext(
            pokemonId, pokemonName, currentSituation
        ))

        // Stato emotivo
        val emotionalState = EmotionalMomentum.getState(pokemonId, "calm")
        // Intensity is scaled to a percent and truncated, e.g. 0.456 gives 45%; 'calm' is passed
        // as the nature.
        sb.appendLine("STATO EMOTIVO: ${emotionalState.getDominantMood().name.lowercase()} " +
                "(intensità: ${(emotionalState.getIntensity() * 100).toInt()}%)")

        return sb.toString()
    }

    /**
     * Salva tutti i sistemi
     */
    fun saveAllSystems() {
        // Saves emotional, callback, bond and personality data in that order.
        EmotionalMomentum.saveAll()
        CallbackSystem.saveAll()
        PokemonBondSystem.saveAll()
        AdvancedPersonalitySystem.saveAllData()
    }

    /**
     * Pulisci dati vecchi
     */
    fun cleanupOldData() {
        // Prunes old conversations, intent history and callbacks, then applies bond decay.
        ConversationFlowSystem.cleanupOldConversations()
        PlayerIntentionDetector.cleanupOldHistory()
        CallbackSystem.cleanupOldData()
        PokemonBondSystem.applyBondDecay()
    }

    fun getDebugStats(pokemonId: String, pokemonName: String, trainerId: String): Map<String, Any> {
        // The species profile is looked up by the pokemonName passed in, and a Pokemon missing
        // from the hierarchy reports rank 'unknown' with score 0.
        val emotionalState = EmotionalMomentum.getState(pokemonId, "calm")
        val speciesProfile = SpeciesIntelligence.getProfile(pokemonName)
        val hierarchyMember = SocialHierarchy.getHierarchy(trainerId).members[pokemonId]
        val voiceProfile = VoicePatterns.getProfile(pokemonId)
        val goalProfile = PokemonGoals.getProfile(pokemonId)
        return mapOf(
            "emotionalState" to mapOf(
                "happiness" to emotionalState.happiness,
                "energy" to emotionalState.energy,
                "stress" to emotionalState.stress,
                "dominantMood" to emotionalState.getDominantMood().name
            ),
            "conversationStats" to ConversationFlowSystem.getConversationStats(pokemonId, trainerId),
            "callbackStats" to CallbackSystem.getStats(pokemonId, trainerId),
            "bondStats" to PokemonBondSystem.getStats(pokemonId, pokemonName),
            "speciesProfile" to mapOf(
                "socialStyle" to speciesProfile.socialStyle.name,
                "intelligence" to speciesProfile.intelligence.name,
                "battleStyle" to speciesProfile.battleStyle.name
            ),
            "socialHierarchy" to (hierarchyMember?.let {
                mapOf(
                    "rank" to it.socialRank.name,
                    "dominanceScore" to it.dominanceScore
                )
            } ?: mapOf(
                "rank" to "unknown",
                "dominanceScore" to 0f
            )),
            "voiceProfile" to mapOf(
                "style" to voiceProfile.speechStyle.name,
                "vocabularyLevel" to voiceProfile.vocabularyLevel
            ),
            "goals" to mapOf(
                "primaryGoal" to (goalProfile.primaryGoal?.description ?: "none"),
                "completedGoals" to goalProfile.completedGoals.size,
                "motivation" to goalProfile.motivationLevel
            )
        )
    }

    fun initializePhase3Systems(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        level: Int,
        trainerId: String,
        trainerName: String
    ) {
        // Setup outside a response: voice is initialised without a biome, and goals use a named
        // trainerName argument.
        VoicePatterns.initializeVoice(pokemonId, speciesName, nature, level)
        ProactiveAI.setProactivityFromNature(pokemonId, nature)
        SocialHierarchy.registerMember(trainerId, pokemonId, pokemonName, level)
        PokemonGoals.initializeGoals(pokemonId, pokemonName, nature, speciesName, level, trainerName = trainerName)
    }

    fun recordObservation(
        pokemonId: String,
        type: ProactiveAI.ObservationType,
        subject: String,
        details: String = ""
    ) {
        ProactiveAI.recordObservation(pokemonId, type, subject, details)
    }

    fun generateMinecraftWarning(pokemonId: String, mobId: String): String? {
        // A warning also raises a ProactiveAI warning: danger 9 or more is CRITICAL, 8 gives HIGH.
        // No warning text means nothing is recorded.
        val warning = MinecraftAwareness.generateDangerWarning(mobId)
        if (warning != null) {
            ProactiveAI.generateWarning(
                pokemonId,
                mobId,
                if (MinecraftAwareness.getMobDangerLevel(mobId) >= 9) ProactiveAI.WarningSeverity.CRITICAL
                else ProactiveAI.WarningSeverity.HIGH
            )
        }
        return warning
    }

    fun reactToMinecraftMob(
        pokemonId: String,
        mobId: String,
        pokemonTypes: List<String>,
        nature: String
    ): String? {
        return MinecraftAwareness.reactToMob(mobId, pokemonTypes, nature)
    }

    fun reactToMinecraftBlock(blockId: String, pokemonTypes: List<String>): String? {
        return MinecraftAwareness.reactToBlock(blockId, pokemonTypes)
    }

    fun reactToMinecraftStructure(structureId: String): String? {
        return MinecraftAwareness.reactToStructure(structureId)
    }

    fun updateGoalProgress(
        pokemonId: String,
        goalType: PokemonGoals.GoalType,
        amount: Int = 1
    ): PokemonGoals.ProgressResult? {
        return PokemonGoals.updateProgress(pokemonId, goalType, amount)
    }

    fun getPhase3ContextForPrompt(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        trainerId: String
    ): String {
        // Concatenates five subsystem prompt sections in fixed order.
        return buildString {
            append(SpeciesIntelligence.getSpeciesContextForPrompt(speciesName))
            append(SocialHierarchy.getHierarchyContextForPrompt(trainerId, pokemonId))
            append(VoicePatterns.getVoiceContextForPrompt(pokemonId))
            append(PokemonGoals.getGoalsContextForPrompt(pokemonId))
            append(ProactiveAI.getProactiveContextForPrompt(pokemonId))
        }
    }

    fun savePhase3Data() {
        PokemonGoals.saveAll()
        VoicePatterns
    }

    fun debugTeamHierarchy(trainerId: String): String {
        return SocialHierarchy.getDebugHierarchy(trainerId)
    }

    fun debugVoiceHistory(pokemonId: String): String {
        return VoicePatterns.getVoiceHistory(pokemonId)
    }

    /**
     * Drops every entry this object holds for the id across all nine maps; state held by the other
     * subsystems is untouched.
     */
    fun reset(pokemonId: String) {
        lastSelectedSources.remove(pokemonId)
        lastContextQuality.remove(pokemonId)
        lastRlContext.remove(pokemonId)
        lastResponseForFeedback.remove(pokemonId)
        lastEventByPokemon.remove(pokemonId)
        recentEventsByPokemon.remove(pokemonId)
        recentFeedbackPositive.remove(pokemonId)
        lastTopScore.remove(pokemonId)
        lastBehaviorPrediction.remove(pokemonId)
    }
}
