package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

class SmartResponseGenerator {

    companion object {

        /**
         * Transition phrases are indexed in parallel with the English list, each of which has ten
         * entries, so a shared random index yields matching phrases in either language.
         */
        private val transitions_IT = listOf("Comunque,", "A proposito,", "Sai,", "Eh,", "Beh,", "Però,", "Insomma,", "Tra l'altro,", "Detto questo,", "Ma soprattutto,")
        private val transitions_EN = listOf("Anyway,", "By the way,", "You know,", "Eh,", "Well,", "But,", "So,", "Also,", "That said,", "Most importantly,")

        /**
         * Keys are mood names shared with the English map; a mood missing from the map gives null
         * from get, so callers must supply a fallback.
         */
        private val emotionalInterjections_IT = mapOf(
            "happy" to listOf("Yeee!", "Evviva!", "Fantastico!", "Che bello!", "Wow!"),
            "sad" to listOf("*sigh*", "Purtroppo...", "Ahimè...", "Eh...", "Già..."),
            "angry" to listOf("Grr!", "Argh!", "Tch!", "Hmph!", "Basta!"),
            "scared" to listOf("Eek!", "Gulp!", "Oh no!", "Aiuto!", "Mamma mia!"),
            "excited" to listOf("WOW!", "OH!", "SÌ!", "FANTASTICO!", "INCREDIBILE!"),
            "tired" to listOf("*yawn*", "Uff...", "Mmm...", "Zzz...", "*sospiro*")
        )

        private val emotionalInterjections_EN = mapOf(
            "happy" to listOf("Yeee!", "Hooray!", "Awesome!", "How nice!", "Wow!"),
            "sad" to listOf("*sigh*", "Unfortunately...", "Alas...", "Eh...", "Yeah..."),
            "angry" to listOf("Grr!", "Argh!", "Tch!", "Hmph!", "Enough!"),
            "scared" to listOf("Eek!", "Gulp!", "Oh no!", "Help!", "Oh my!"),
            "excited" to listOf("WOW!", "OH!", "YES!", "AWESOME!", "INCREDIBLE!"),
            "tired" to listOf("*yawn*", "Ugh...", "Mmm...", "Zzz...", "*sigh*")
        )
        /**
         * Nested lookup by Pokemon type, then weather; not every type has every weather, for
         * example dark has only night, so both lookups can return null.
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
         * Must keep the same type and weather keys as the Italian table, or a language switch
         * changes which combinations produce a reaction.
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
         * Each type maps a biome name to a single fixed line rather than a list, so the same biome
         * always gives the same reaction.
         */
        private val biomeTypeReactions_IT = mapOf(
            "fire" to mapOf("desert" to "Il deserto! Mi sento a casa qui!", "nether" to "Il Nether... il mio vero habitat!", "snow" to "Troppo freddo qui! Andiamocene!", "ocean" to "Tutta quest'acqua mi mette a disagio..."),
            "water" to mapOf("ocean" to "L'oceano! Posso finalmente nuotare!", "river" to "Un fiume! Che meraviglia!", "desert" to "Non c'è acqua qui... sto male...", "beach" to "La spiaggia! Perfetto!"),
            "grass" to mapOf("forest" to "La foresta! Tanti alberi come me!", "jungle" to "Una giungla rigogliosa! Paradiso!", "plains" to "Tanta erba! Mi sento bene!", "desert" to "Qui non cresce nulla... che tristezza."),
            "ground" to mapOf("cave" to "Sottoterra! Il mio territorio!", "mountain" to "Le montagne! Rocce ovunque!", "desert" to "Sabbia e terra... perfetto!"),
            "flying" to mapOf("mountain" to "Dalle cime posso volare alto!", "plains" to "Spazio aperto per volare!", "cave" to "Troppo stretto qui per le mie ali..."),
            "ice" to mapOf("snow" to "Neve! Finalmente il mio clima!", "taiga" to "Il freddo del nord! Bellissimo!", "desert" to "Fa TROPPO caldo! Aiuto!")
        )

        private val biomeTypeReactions_EN = mapOf(
            "fire" to mapOf("desert" to "The desert! I feel right at home here!", "nether" to "The Nether... my true habitat!", "snow" to "Way too cold here! Let's leave!", "ocean" to "All this water makes me uneasy..."),
            "water" to mapOf("ocean" to "The ocean! I can finally swim!", "river" to "A river! How wonderful!", "desert" to "There's no water here... I feel sick...", "beach" to "The beach! Perfect!"),
            "grass" to mapOf("forest" to "The forest! So many trees like me!", "jungle" to "A lush jungle! Paradise!", "plains" to "So much grass! I feel great!", "desert" to "Nothing grows here... how sad."),
            "ground" to mapOf("cave" to "Underground! My territory!", "mountain" to "The mountains! Rocks everywhere!", "desert" to "Sand and earth... perfect!"),
            "flying" to mapOf("mountain" to "From the peaks I can fly high!", "plains" to "Open space to fly!", "cave" to "Too tight in here for my wings..."),
            "ice" to mapOf("snow" to "Snow! Finally my kind of weather!", "taiga" to "The cold of the north! Beautiful!", "desert" to "It's WAY too hot! Help!")
        )
        /**
         * Lines contain a {trainer} placeholder that is left literal here and has to be
         * substituted before output. Only critical, low and medium exist, so full health has no
         * entry.
         */
        private val healthReactions_IT = mapOf(
            "critical" to listOf("*respiro affannoso* N-non... ce la faccio...", "Tutto... gira... {trainer}... aiuto...", "*barcolla* S-sto... malissimo...", "I-il dolore... è troppo...", "*si regge a malapena* N-non... mollare..."),
            "low" to listOf("Ahi... sono messo male...", "Ho bisogno di cure, {trainer}...", "Non mi sento molto bene...", "Quelle ferite fanno ancora male...", "Possiamo riposare un attimo?"),
            "medium" to listOf("Qualche graffio, ma sto bene!", "Potrei stare meglio, ma va bene così.", "Un po' ammaccato, niente di grave.", "Ho visto di peggio!", "Ancora in piedi!")
        )

        private val healthReactions_EN = mapOf(
            "critical" to listOf("*heavy breathing* I-I... can't... go on...", "Everything... spinning... {trainer}... help...", "*staggers* I-I'm... in bad shape...", "T-the pain... is too much...", "*barely standing* D-don't... give up..."),
            "low" to listOf("Ouch... I'm in bad shape...", "I need healing, {trainer}...", "I'm not feeling so good...", "Those wounds still hurt...", "Can we rest for a moment?"),
            "medium" to listOf("A few scratches, but I'm fine!", "Could be better, but it's okay.", "A bit banged up, nothing serious.", "I've seen worse!", "Still standing!")
        )
        /**
         * Four friendship tiers from max down to none; several lines embed {trainer} for later
         * replacement.
         */
        private val friendshipReactions_IT = mapOf(
            "max" to listOf("{trainer}, sei tutto per me!", "Non potrei chiedere un allenatore migliore!", "Ti proteggerò per sempre, {trainer}!", "Il nostro legame è indistruttibile!", "Ti voglio un mondo di bene!"),
            "high" to listOf("Mi fido ciecamente di te, {trainer}!", "Siamo una grande squadra!", "Con te mi sento al sicuro!", "Sei un ottimo allenatore!", "Sono felice di essere nel tuo team!"),
            "low" to listOf("Mmh... devo ancora capirti...", "Non ti conosco ancora bene...", "Vediamo se sei degno di fiducia...", "Devo tenerti d'occhio...", "Non sono ancora sicuro di te..."),
            "none" to listOf("Chi sei tu esattamente?", "Non mi fido ancora di te.", "Stai lontano.", "Perché dovrei seguirti?", "Dimostrami il tuo valore.")
        )

        private val friendshipReactions_EN = mapOf(
            "max" to listOf("{trainer}, you mean everything to me!", "I couldn't ask for a better trainer!", "I'll protect you forever, {trainer}!", "Our bond is unbreakable!", "I love you so much!"),
            "high" to listOf("I trust you completely, {trainer}!", "We're a great team!", "I feel safe with you!", "You're an amazing trainer!", "I'm happy to be on your team!"),
            "low" to listOf("Mmh... I still need to figure you out...", "I don't know you that well yet...", "Let's see if you're worthy of trust...", "I need to keep an eye on you...", "I'm not sure about you yet..."),
            "none" to listOf("Who are you exactly?", "I don't trust you yet.", "Stay away.", "Why should I follow you?", "Prove your worth to me.")
        )
        /**
         * Some entries carry {trainer} and others do not, so replacement must tolerate lines
         * without the placeholder.
         */
        private val trainerHungerReactions_IT = listOf(
            "{trainer}, hai fame? Ti trovo qualcosa!",
            "Il tuo stomaco brontola... mangia qualcosa!",
            "Non puoi allenarti a stomaco vuoto!",
            "Devi mangiare, {trainer}!",
            "Sento che hai bisogno di cibo..."
        )

        private val trainerHungerReactions_EN = listOf(
            "{trainer}, are you hungry? I'll find you something!",
            "Your stomach is growling... eat something!",
            "You can't train on an empty stomach!",
            "You need to eat, {trainer}!",
            "I can tell you need some food..."
        )

        private val trainerDangerReactions_IT = listOf(
            "{trainer}! Stai attento! Sei ferito!",
            "Devo proteggerti! Sei in pericolo!",
            "Non ti lascerò morire, {trainer}!",
            "Curati, {trainer}! Mi preoccupi!",
            "Indietro nemici! Il mio trainer è in pericolo!"
        )

        private val trainerDangerReactions_EN = listOf(
            "{trainer}! Be careful! You're hurt!",
            "I have to protect you! You're in danger!",
            "I won't let you die, {trainer}!",
            "Heal up, {trainer}! I'm worried about you!",
            "Back off enemies! My trainer is in danger!"
        )
        /**
         * Outer key is the speaker's nature, inner key the partner's nature; the {partner}
         * placeholder is replaced later. Pairs that are not listed, including any nature absent as
         * an outer key, give no line.
         */
        private val natureInteractions_IT = mapOf(
            "jolly" to mapOf("timid" to "Ehi {partner}, non aver paura! Ti proteggo io!", "serious" to "Uffa {partner}, rilassati un po'!", "lonely" to "{partner}! Giochiamo insieme? Dai dai!", "calm" to "Come fai a stare così tranquillo, {partner}?"),
            "brave" to mapOf("timid" to "{partner}, sta' dietro di me. Ti copro io.", "naughty" to "{partner}, questo non è il momento per scherzi!", "rash" to "Calma, {partner}! Strategia prima di tutto!", "docile" to "Segui i miei ordini, {partner}!"),
            "timid" to mapOf("brave" to "G-grazie {partner}... mi sento più sicuro con te...", "bold" to "N-non so se ce la faccio come te, {partner}...", "naughty" to "N-non mi fare scherzi, {partner}... per favore...", "gentle" to "{partner}... sei così gentile con me..."),
            "naughty" to mapOf("serious" to "Hehe, {partner} ha bisogno di una bella sorpresa~", "calm" to "Ooh {partner}, sei troppo tranquillo... devo intervenire!", "timid" to "BOO! Hahaha scherzo {partner}! Era divertente!", "jolly" to "Ehi {partner}! Scherzo insieme a me!"),
            "sassy" to mapOf("modest" to "{partner}, impara ad avere più autostima!", "bold" to "Pfft, {partner}, non sei impressionante come me.", "docile" to "Almeno tu sai chi comanda qui, {partner}.", "naive" to "*sospiro* {partner}, sei così... semplice.")
        )

        /**
         * The English table mirrors the Italian outer and inner keys one for one.
         */
        private val natureInteractions_EN = mapOf(
            "jolly" to mapOf("timid" to "Hey {partner}, don't be scared! I'll protect you!", "serious" to "Ugh {partner}, lighten up a little!", "lonely" to "{partner}! Let's play together? Come on come on!", "calm" to "How can you stay so calm, {partner}?"),
            "brave" to mapOf("timid" to "{partner}, stay behind me. I've got you covered.", "naughty" to "{partner}, this is no time for pranks!", "rash" to "Easy, {partner}! Strategy first!", "docile" to "Follow my lead, {partner}!"),
            "timid" to mapOf("brave" to "T-thanks {partner}... I feel safer with you...", "bold" to "I-I don't think I can be like you, {partner}...", "naughty" to "D-don't prank me, {partner}... please...", "gentle" to "{partner}... you're so kind to me..."),
            "naughty" to mapOf("serious" to "Hehe, {partner} needs a nice surprise~", "calm" to "Ooh {partner}, you're way too calm... time to fix that!", "timid" to "BOO! Hahaha just kidding {partner}! That was fun!", "jolly" to "Hey {partner}! Prank with me!"),
            "sassy" to mapOf("modest" to "{partner}, learn to have more confidence!", "bold" to "Pfft, {partner}, you're not as impressive as me.", "docile" to "At least you know who's boss here, {partner}.", "naive" to "*sigh* {partner}, you're so... simple.")
        )
        /**
         * Per-Pokemon state below is keyed by a string identifier and lives in the companion
         * object, so it is shared by every SmartResponseGenerator instance and persists for the
         * life of the class loader unless entries are removed.
         */
        private val lastEventByPokemon = ConcurrentHashMap<String, String>()
        /**
         * The deques stored here are java.util.ArrayDeque, which is not thread-safe; the map only
         * guards insertion and lookup of the deque, so adding to or reading one deque from several
         * threads needs its own synchronization.
         */
        private val recentEventsByPokemon = ConcurrentHashMap<String, ArrayDeque<String>>()
        /**
         * Holds the list of sources picked for the most recent response of each Pokemon; a later
         * selection replaces the whole list rather than merging into it.
         */
        private val lastSelectedSources = ConcurrentHashMap<String, List<String>>()

        /**
         * Stores the most recent context quality per Pokemon; ConcurrentHashMap rejects null keys
         * and values, so a missing score must be expressed by removing the entry.
         */
        private val lastContextQuality = ConcurrentHashMap<String, Float>()
        private val lastRlContext = ConcurrentHashMap<String, String>()
        private val lastResponseForFeedback = ConcurrentHashMap<String, String>()

        /**
         * Only the latest feedback polarity is remembered per Pokemon; a new rating overwrites the
         * previous one.
         */
        private val recentFeedbackPositive = ConcurrentHashMap<String, Boolean>()

        /**
         * Integer score of the best-ranked candidate from the last generation, kept per Pokemon.
         */
        private val lastTopScore = ConcurrentHashMap<String, Int>()

        /**
         * The pair keeps the key the prediction was made for alongside a nullable prediction, so a
         * null second value records that a prediction was attempted and produced nothing, distinct
         * from having no entry at all.
         */
        private val lastBehaviorPrediction = ConcurrentHashMap<String, Pair<String, AdvancedPatternMining.BehaviorPrediction?>>()

        /**
         * \W matches any non-word character, and without a Unicode flag Java treats accented
         * letters as non-word, so "perché" splits into "perch" and an empty trailing piece is not
         * produced but a leading one can be when text starts with punctuation.
         */
        private val WORD_SPLIT_REGEX = Regex("\\W+")
        /**
         * Lowercase-only character class: uppercase letters and accented letters outside à..ú
         * (such as ù) are stripped too, so text should be lowercased before this is applied and
         * some accented vowels are lost.
         */
        private val CLEAN_ACTION_REGEX = Regex("[^a-zà-ú\\s]")
    }

}
