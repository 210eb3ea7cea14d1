package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * Turns a nature, species or type into a short chatty line for the Pokemon to say. The Italian and
 * English text is picked through Lang. Each call draws fresh with kotlin.random.Random, so the
 * same input can give different lines, and tests cannot predict the output unless the random
 * source is controlled.
 */
class ConversationalResponses {

    /**
     * Genera una battuta
     */
    private fun generateJoke(nature: String, species: String): String {
        // Lang.tList receives the Italian list first and the English list second. Both lists are
        // kept the same length and in the same order, so each joke has its translation at the same
        // position.
        val jokes = Lang.tList(
            listOf(
                "Sai perché i Pokemon Ghost sono pessimi bugiardi? Perché si vede ATTRAVERSO le loro bugie! Hehe!",
                "Cosa dice un Magikarp al suo allenatore? 'Splash! Splash! ...Splash?' Ok forse non è divertente per lui.",
                "Come chiami un Pikachu pigro? Pikachaaaaaawn! *sbadiglio*",
                "Perché i Pokemon Fuoco non sanno tenere segreti? Perché li SPUTANO fuori! ...No? Ok.",
                "Cosa fa un Snorlax a dieta? Dorme un po' meno! ...Ok sto scherzando, dorme uguale.",
                "Sai qual è il Pokemon più educato? Alakazam, perché dice sempre 'Per favore' con i cucchiai! ...Psicologia spicciola, capito?",
                "Come si chiama un gruppo di Slowpoke? Una coda! Perché ci mettono ORE ad arrivare! Haha!",
                "Toc toc! Chi è? ...Un Voltorb. BOOM! ...Ok questa era pessima.",
                "Sai perché Machamp è bravo a fare i regali? Perché ha QUATTRO mani per incartare!",
                "Cosa ordina Jigglypuff al bar? Una NINNA-nanna colada! ...Mi odio."
            ),
            listOf(
                "Know why Ghost Pokemon are terrible liars? Because you can see THROUGH their lies! Hehe!",
                "What does Magikarp say to its trainer? 'Splash! Splash! ...Splash?' Ok maybe it's not funny to him.",
                "What do you call a lazy Pikachu? Pikachaaaaaawn! *yawn*",
                "Why can't Fire Pokemon keep secrets? Because they SPIT them out! ...No? Ok.",
                "What does Snorlax do on a diet? Sleeps a little less! ...Ok I'm kidding, sleeps the same.",
                "Know which Pokemon is the most polite? Alakazam, because it always says 'please' with spoons! ...Spoon psychology, get it?",
                "What do you call a group of Slowpoke? A queue! Because they take HOURS to arrive! Haha!",
                "Knock knock! Who's there? ...A Voltorb. BOOM! ...Ok that one was bad.",
                "Know why Machamp is great at wrapping gifts? Because it has FOUR hands to wrap them!",
                "What does Jigglypuff order at the bar? A pina co-LULLABY! ...I hate myself."
            )
        )

        val sassDry = Lang.tList(
            listOf(
                "Vuoi una battuta? Guardati allo specchio. Scherzo! ...Forse.",
                "Ok, ho una battuta: la tua faccia quando perdi! Hah! ...Dai sto scherzando, {trainer}!",
                "La cosa più divertente? Vedere {trainer} che cerca di capire cosa voglio. HINT: snack.",
                "Sai cos'è ironico? Che MI chiedi di essere divertente quando SEI tu quello strano qui.",
                "Battuta: perché sono così fantastico? Non è una battuta, è una domanda legittima."
            ),
            listOf(
                "Want a joke? Look in the mirror. Kidding! ...Maybe.",
                "Ok, I've got a joke: your face when you lose! Hah! ...Come on, I'm kidding, {trainer}!",
                "The funniest thing? Watching {trainer} trying to figure out what I want. HINT: snacks.",
                "Know what's ironic? That you're asking ME to be funny when YOU'RE the weird one here.",
                "Joke: why am I so amazing? That's not a joke, it's a legitimate question."
            )
        )

        // These entries must stay lowercase, because the nature is lowercased before the
        // membership check.
        val sassyNatures = listOf("sassy", "naughty", "impish")

        // Sassy, naughty and impish natures get a dry/sassy line on about half of the calls, and a
        // regular joke on the rest. Every other nature always gets a regular joke. The nature is
        // lowercased first, so "Sassy" matches as well.
        return if (nature.lowercase() in sassyNatures && Random.nextFloat() < 0.5f) {
            sassDry.random()
        } else {
            jokes.random()
        }
    }

    /**
     * Genera una memoria condivisa
     */
    private fun generateMemory(nature: String, context: ResponseContext): String {
        // Most memories contain {trainer}, which is left in the returned text unreplaced.
        val memories = Lang.tList(
            listOf(
                "Mi ricordo la prima volta che ho visto {trainer}. Ero confuso, ma ho sentito subito che sarebbe stato speciale.",
                "Sai cosa mi ricordo sempre? La prima battaglia vinta insieme. Ero così fiero! Lo siamo stati entrambi.",
                "C'è un ricordo che custodisco: quando {trainer} mi ha curato tutta la notte quando stavo male. Non l'ho mai dimenticato.",
                "Mi viene in mente quella volta che ci siamo persi. Avevo paura, ma sapevo che ci saremmo ritrovati. E così è stato.",
                "Ricordo quando ho imparato la mia prima mossa forte. {trainer} era così contento! Quella faccia...",
                "Mi ricordo un tramonto bellissimo che abbiamo visto insieme. Non parlavamo, ma non serviva.",
                "C'è stato un momento in cui ho pensato di non farcela. Ma {trainer} credeva in me. Questo mi ha dato forza.",
                "Sai cosa ricordo con affetto? Le piccole cose. Gli snack, le coccole, le camminate insieme.",
                "Mi viene in mente la prima notte insieme. Ero nervoso nel posto nuovo, ma {trainer} è stato paziente.",
                "Ricordo quando ho protetto {trainer} per la prima volta. Ho capito che questo è il mio scopo."
            ),
            listOf(
                "I remember the first time I saw {trainer}. I was confused, but I immediately felt it would be special.",
                "You know what I always remember? Our first battle won together. I was so proud! We both were.",
                "There's a memory I treasure: when {trainer} stayed up all night caring for me when I was sick. I've never forgotten it.",
                "I think about that time we got lost. I was scared, but I knew we'd find each other. And we did.",
                "I remember when I learned my first strong move. {trainer} was so happy! That face...",
                "I remember a beautiful sunset we watched together. We weren't talking, but we didn't need to.",
                "There was a moment when I thought I wouldn't make it. But {trainer} believed in me. That gave me strength.",
                "You know what I remember fondly? The little things. The snacks, the cuddles, the walks together.",
                "I think about our first night together. I was nervous in the new place, but {trainer} was patient.",
                "I remember when I protected {trainer} for the first time. I realized that's my purpose."
            )
        )

        // One memory is picked at random each time, with no memory of earlier picks, so the same
        // one can come up twice in a row.
        return memories.random()
    }

    /**
     * Genera un fatto interessante
     */
    private fun generateFact(species: String, types: List<String>): String {
        // The keys are the lowercase English type names in both languages; only the sentences are
        // translated. A new type must be added under the same key in both maps, or the lookup
        // below misses it for one language.
        val typeFacts = Lang.tMap(
            mapOf(
                "fire" to listOf(
                    "Sai che i Pokemon Fuoco possono raggiungere temperature di migliaia di gradi? La mia fiamma è speciale!",
                    "I Pokemon Fuoco sono immuni alle scottature. Logico, no? Sarebbe strano se ci bruciassimo da soli.",
                    "La temperatura della mia fiamma cambia con le emozioni. Quando sono felice, brilla di più!"
                ),
                "water" to listOf(
                    "I Pokemon Acqua possono percepire l'umidità nell'aria. So sempre quando sta per piovere!",
                    "Sai che alcuni Pokemon Acqua possono purificare l'acqua inquinata? Siamo utili!",
                    "Possiamo restare sott'acqua per ore. L'oceano è come una seconda casa."
                ),
                "electric" to listOf(
                    "I Pokemon Elettro possono generare abbastanza energia da alimentare una città. Non io, ma i più forti sì!",
                    "Sai che possiamo sentire i campi elettromagnetici? È come un sesto senso.",
                    "I temporali ci rendono più forti. Sento l'elettricità nell'aria che mi chiama!"
                ),
                "grass" to listOf(
                    "I Pokemon Erba possono fare la fotosintesi! Il sole ci dà energia direttamente.",
                    "Sai che possiamo comunicare con le piante? Beh, più o meno. Sentiamo le loro vibrazioni.",
                    "Siamo i guardiani della natura. È una grande responsabilità!"
                ),
                "psychic" to listOf(
                    "I Pokemon Psico possono percepire emozioni e pensieri. Tranquillo, non leggo la mente... sempre.",
                    "Sai che la meditazione potenzia i nostri poteri? Per questo sono così zen... a volte.",
                    "Possiamo muovere oggetti con la mente. È utile per prendere snack lontani!"
                ),
                "ghost" to listOf(
                    "I Pokemon Spettro esistono tra due mondi. È... complicato da spiegare.",
                    "Sai che possiamo attraversare i muri? Ma è maleducato farlo senza chiedere!",
                    "Non siamo spaventosi! Beh, ok, a volte sì. Ma non intenzionalmente!"
                ),
                "dragon" to listOf(
                    "I Pokemon Drago sono tra i più antichi e potenti. È una grande eredità da portare.",
                    "Sai che i Draghi una volta governavano il mondo? Almeno così dicono le leggende.",
                    "Il nostro orgoglio non è arroganza. È rispetto per i nostri antenati."
                )
            ),
            mapOf(
                "fire" to listOf(
                    "Did you know Fire Pokemon can reach temperatures of thousands of degrees? My flame is special!",
                    "Fire Pokemon are immune to burns. Makes sense, right? It'd be weird if we burned ourselves.",
                    "The temperature of my flame changes with emotions. When I'm happy, it shines brighter!"
                ),
                "water" to listOf(
                    "Water Pokemon can sense humidity in the air. I always know when it's about to rain!",
                    "Did you know some Water Pokemon can purify polluted water? We're useful!",
                    "We can stay underwater for hours. The ocean is like a second home."
                ),
                "electric" to listOf(
                    "Electric Pokemon can generate enough energy to power a city. Not me, but the strongest can!",
                    "Did you know we can sense electromagnetic fields? It's like a sixth sense.",
                    "Thunderstorms make us stronger. I can feel the electricity in the air calling me!"
                ),
                "grass" to listOf(
                    "Grass Pokemon can photosynthesize! The sun gives us energy directly.",
                    "Did you know we can communicate with plants? Well, sort of. We feel their vibrations.",
                    "We're the guardians of nature. It's a big responsibility!"
                ),
                "psychic" to listOf(
                    "Psychic Pokemon can sense emotions and thoughts. Don't worry, I don't read minds... always.",
                    "Did you know meditation enhances our powers? That's why I'm so zen... sometimes.",
                    "We can move objects with our mind. It's handy for grabbing faraway snacks!"
                ),
                "ghost" to listOf(
                    "Ghost Pokemon exist between two worlds. It's... hard to explain.",
                    "Did you know we can phase through walls? But it's rude to do it without asking!",
                    "We're not scary! Well, ok, sometimes we are. But not on purpose!"
                ),
                "dragon" to listOf(
                    "Dragon Pokemon are among the oldest and most powerful. It's a great legacy to carry.",
                    "Did you know Dragons once ruled the world? At least that's what the legends say.",
                    "Our pride isn't arrogance. It's respect for our ancestors."
                )
            )
        )

        // Only the first entry of types is used, lowercased so "Fire" and "fire" both match the
        // map keys. An empty list falls back to "normal", which has no entry in typeFacts, so it
        // ends up with general facts.
        val primaryType = types.firstOrNull()?.lowercase() ?: "normal"
        // Types with no entry here (normal, and any type not listed such as "ice") get an empty
        // list. That empty list is what makes the check further down skip straight to the general
        // facts, so random() is never called on an empty list.
        val typeSpecific = typeFacts[primaryType] ?: emptyList()

        // These facts work for any species and are the fallback when no type-specific list exists.
        // The list must never be empty, because random() on an empty list throws.
        val generalFacts = Lang.tList(
            listOf(
                "Ogni Pokemon è unico. Anche due della stessa specie sono diversi. Come le impronte digitali!",
                "Sai che i Pokemon possono vivere centinaia di anni? Alcuni sono immortali!",
                "La Pokeball non è una prigione. È più come una... casa portatile super comoda!",
                "I Pokemon possono imparare mosse di tipi diversi dal loro. Siamo versatili!",
                "L'evoluzione non è solo diventare più forti. È anche crescere come... persona? Pokemon?"
            ),
            listOf(
                "Every Pokemon is unique. Even two of the same species are different. Like fingerprints!",
                "Did you know Pokemon can live hundreds of years? Some are even immortal!",
                "The Pokeball isn't a prison. It's more like a... super comfy portable home!",
                "Pokemon can learn moves from types different from their own. We're versatile!",
                "Evolution isn't just about getting stronger. It's also about growing as a... person? Pokemon?"
            )
        )

        // Type-specific facts win about 70% of the time, and only when the primary type has facts.
        // Otherwise a general fact is used. Example: a "ghost" Pokemon gets a ghost fact on
        // roughly 7 of 10 calls and a general fact on the other 3.
        return if (typeSpecific.isNotEmpty() && Random.nextFloat() < 0.7f) {
            typeSpecific.random()
        } else {
            generalFacts.random()
        }
    }

}
