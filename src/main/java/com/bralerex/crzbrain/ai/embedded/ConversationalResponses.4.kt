package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * Holds canned, randomized dialogue lines in Italian and English, picked by nature and context.
 * Output is nondeterministic because it uses kotlin.random.Random's default instance. Tests that
 * need a fixed answer can only assert membership in the candidate lists.
 */
object ConversationalResponses {

    /**
     * Answers a "what are you doing" style prompt. It may first pick a time-of-day line, then
     * otherwise a line keyed by nature. Each Lang.tList call gets the Italian list first and the
     * English list second. The two lists are parallel, so keep the same count and order when
     * editing either one.
     */
    private fun generateWhatDoingResponse(
        nature: String,
        context: ResponseContext
    ): String {
        // Context-aware activities
        val timeBased = when (context.timeOfDay) {
            "morning", "dawn" -> Lang.tList(
                listOf(
                    "Mi sto svegliando! Buongiorno a te!",
                    "Sto assorbendo l'energia del mattino!",
                    "Preparo la mente per la giornata. E tu?",
                    "Osservo l'alba. Ogni giorno è un nuovo inizio!"
                ),
                listOf(
                    "I'm waking up! Good morning to you!",
                    "I'm soaking up the morning energy!",
                    "Getting my mind ready for the day. And you?",
                    "Watching the sunrise. Every day is a new beginning!"
                )
            )
            "night", "midnight" -> Lang.tList(
                listOf(
                    "Sto guardando le stelle. Sono così belle stasera...",
                    "Penso... La notte mi rende filosofico.",
                    "Sto riposando un po'. Ma non dormivo, eh!",
                    "Osservo il buio. È pieno di suoni interessanti di notte."
                ),
                listOf(
                    "I'm watching the stars. They're so beautiful tonight...",
                    "Thinking... The night makes me philosophical.",
                    "I'm resting a bit. But I wasn't sleeping, okay!",
                    "I'm observing the dark. It's full of interesting sounds at night."
                )
            )
            else -> null
        }

        // Only a time-based list exists for morning, dawn, night and midnight; in those cases
        // roughly 40% of calls return a time remark and the other 60% fall through to the nature
        // list. Any other time of day always uses the nature list. Raising the 0.4f makes time
        // remarks dominate; lowering it makes them rarer.
        if (timeBased != null && Random.nextFloat() < 0.4f) {
            // The list comes from a literal with four entries, so random() cannot hit an empty
            // list here. If the lists ever become empty, random() will throw
            // NoSuchElementException.
            return timeBased.random()
        }

        // Nature-based activities
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Stavo pianificando la prossima mossa! Sempre preparati!",
                    "Tengo d'occhio i dintorni. Non si sa mai.",
                    "Mi alleno mentalmente! La mente è importante quanto il corpo!",
                    "Stavo pensando a come proteggerti meglio."
                ),
                listOf(
                    "I was planning our next move! Always be prepared!",
                    "Keeping an eye on the surroundings. You never know.",
                    "Training mentally! The mind is just as important as the body!",
                    "I was thinking about how to protect you better."
                )
            )
            "calm" -> Lang.tList(
                listOf(
                    "Stavo meditando. O pensando. Forse entrambi.",
                    "Osservavo la natura intorno a noi. È tutto così... perfetto.",
                    "Riflettevo sulla vita. Sai, le solite cose profonde.",
                    "Stavo ascoltando. I suoni del mondo sono una musica."
                ),
                listOf(
                    "I was meditating. Or thinking. Maybe both.",
                    "I was observing nature around us. Everything is so... perfect.",
                    "Reflecting on life. You know, the usual deep stuff.",
                    "I was listening. The sounds of the world are like music."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Ovviamente stavo pensando a quanto sono fantastico.",
                    "Aspettavo che tu finalmente mi parlassi!",
                    "Posavo. La bellezza richiede pratica.",
                    "Niente che ti riguardi! ...Scherzo. Pensavo a te."
                ),
                listOf(
                    "Obviously I was thinking about how amazing I am.",
                    "I was waiting for you to finally talk to me!",
                    "Posing. Beauty requires practice.",
                    "None of your business! ...Kidding. I was thinking about you."
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "N-niente di speciale... Ti stavo aspettando.",
                    "Stavo... pensando. A cose. Non importanti.",
                    "Mi guardavo intorno... Per sicurezza, sai.",
                    "Stavo qui tranquillo. Mi piace quando sei vicino."
                ),
                listOf(
                    "N-nothing special... I was waiting for you.",
                    "I was... thinking. About stuff. Nothing important.",
                    "I was looking around... Just to be safe, you know.",
                    "I was just here, being quiet. I like it when you're nearby."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Stavo pensando a cosa potremmo fare di divertente!",
                    "Guardavo in giro cercando qualcosa di interessante!",
                    "Pensavo a quanto sei forte! No davvero!",
                    "Niente di speciale, mi godo la tua compagnia!"
                ),
                listOf(
                    "I was thinking about what fun things we could do!",
                    "I was looking around for something interesting!",
                    "I was thinking about how awesome you are! No really!",
                    "Nothing special, just enjoying your company!"
                )
            )
            else -> Lang.tList(
                listOf(
                    "Stavo pensando a te! Cioè, al nostro viaggio.",
                    "Mi godo il momento. Siamo insieme, basta così!",
                    "Osservavo cosa succede intorno. Tutto tranquillo!",
                    "Niente di speciale. Solo felice di essere qui!"
                ),
                listOf(
                    "I was thinking about you! I mean, about our journey.",
                    "Just enjoying the moment. We're together, that's enough!",
                    "Observing what's going on around us. All quiet!",
                    "Nothing special. Just happy to be here!"
                )
            )
        }.random()
    }

    /**
     * Builds a self-introduction from the name, species, primary type and nature. pokemonName,
     * speciesName and typeDesc are spliced into the templates as they stand, with no trimming or
     * fallback. An empty name or species therefore leaves a gap in the sentence rather than an
     * error. Some templates omit typeDesc or pokemonName, so not every field shows up in every
     * answer.
     */
    private fun generateWhoAreYouResponse(
        nature: String,
        speciesName: String,
        types: List<String>,
        pokemonName: String
    ): String {
        // Type flavor text
        val typeDesc = when (types.firstOrNull()?.lowercase()) {
            "fire" -> Lang.t("controllo il fuoco", "I control fire")
            "water" -> Lang.t("ho il potere dell'acqua", "I have the power of water")
            "grass" -> Lang.t("sono in sintonia con la natura", "I'm in tune with nature")
            "electric" -> Lang.t("padroneggio l'elettricità", "I master electricity")
            "psychic" -> Lang.t("ho poteri psichici", "I have psychic powers")
            "fighting" -> Lang.t("sono un combattente", "I'm a fighter")
            "ghost" -> Lang.t("appartengo al mondo degli spiriti", "I belong to the spirit world")
            "dragon" -> Lang.t("discendo dalla stirpe dei draghi", "I descend from the dragon lineage")
            "dark" -> Lang.t("padroneggio le ombre", "I master the shadows")
            "ice" -> Lang.t("controllo il ghiaccio", "I control ice")
            "fairy" -> Lang.t("ho poteri magici", "I have magical powers")
            "steel" -> Lang.t("ho un corpo d'acciaio", "I have a body of steel")
            "rock" -> Lang.t("sono duro come la roccia", "I'm hard as rock")
            "ground" -> Lang.t("domino la terra", "I command the earth")
            "flying" -> Lang.t("posso librarmi nel cielo", "I can soar through the sky")
            "poison" -> Lang.t("sono un esperto di veleni", "I'm an expert in poisons")
            "bug" -> Lang.t("appartengo al mondo degli insetti", "I belong to the insect world")
            else -> Lang.t("ho i miei talenti speciali", "I have my own special talents")
        }

        // Nature is lowercased before matching, so "Brave" and "BRAVE" behave alike. Any nature
        // not listed, including an empty string, gets the generic else set. "gentle" joins "calm"
        // here but not in generateWhatDoingResponse, where it falls to the generic set.
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Sono $pokemonName, un $speciesName. $typeDesc e il mio scopo è proteggerti con ogni mia forza!",
                    "Mi chiamo $pokemonName. Sono un $speciesName guerriero, e tu sei chi ho giurato di difendere.",
                    "Sono $pokemonName. Un $speciesName che $typeDesc. La mia lealtà è per sempre."
                ),
                listOf(
                    "I'm $pokemonName, a $speciesName. $typeDesc and my purpose is to protect you with all my strength!",
                    "My name is $pokemonName. I'm a warrior $speciesName, and you're the one I've sworn to defend.",
                    "I'm $pokemonName. A $speciesName who $typeDesc. My loyalty is forever."
                )
            )
            "calm", "gentle" -> Lang.tList(
                listOf(
                    "Sono $pokemonName, un $speciesName. $typeDesc, ma preferisco la pace al conflitto. È un piacere conoscerti meglio.",
                    "Mi chiamo $pokemonName. Come $speciesName, $typeDesc. Ma il mio vero potere è la serenità.",
                    "Sono $pokemonName. Un $speciesName pacifico che cerca armonia. E tu sei parte di quell'armonia."
                ),
                listOf(
                    "I'm $pokemonName, a $speciesName. $typeDesc, but I prefer peace over conflict. It's a pleasure to get to know you better.",
                    "My name is $pokemonName. As a $speciesName, $typeDesc. But my true power is serenity.",
                    "I'm $pokemonName. A peaceful $speciesName seeking harmony. And you are part of that harmony."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Sono $pokemonName, il più magnifico $speciesName che tu abbia mai visto! $typeDesc e sono FAVOLOSO!",
                    "Chi sono? LA STAR! Sono $pokemonName, un $speciesName di prim'ordine! $typeDesc con stile!",
                    "Mi chiamo $pokemonName. Sono un $speciesName che $typeDesc. E sì, sono così incredibile come sembro."
                ),
                listOf(
                    "I'm $pokemonName, the most magnificent $speciesName you've ever seen! $typeDesc and I'm FABULOUS!",
                    "Who am I? THE STAR! I'm $pokemonName, a top-tier $speciesName! $typeDesc with style!",
                    "My name is $pokemonName. I'm a $speciesName who $typeDesc. And yes, I'm as incredible as I look."
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "I-io sono $pokemonName... Un $speciesName. $typeDesc, anche se non sono molto coraggioso...",
                    "Mi chiamo $pokemonName... Sono un $speciesName, $typeDesc. M-ma non sono bravo con le presentazioni...",
                    "S-sono $pokemonName. Un $speciesName che $typeDesc. Spero... di non deluderti."
                ),
                listOf(
                    "I-I'm $pokemonName... A $speciesName. $typeDesc, even though I'm not very brave...",
                    "My name is $pokemonName... I'm a $speciesName, $typeDesc. B-but I'm not good at introductions...",
                    "I-I'm $pokemonName. A $speciesName who $typeDesc. I hope... I don't disappoint you."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sono $pokemonName! Un $speciesName pieno di energia e voglia di avventura! $typeDesc e amo divertirmi!",
                    "Chi sono? Sono il tuo compagno più entusiasta! Un $speciesName che ama la vita!",
                    "Mi chiamo $pokemonName! Sono un $speciesName e $typeDesc! Ma soprattutto, sono il tuo amico!"
                ),
                listOf(
                    "I'm $pokemonName! A $speciesName full of energy and thirst for adventure! $typeDesc and I love having fun!",
                    "Who am I? I'm your most enthusiastic companion! A $speciesName who loves life!",
                    "My name is $pokemonName! I'm a $speciesName and $typeDesc! But most importantly, I'm your friend!"
                )
            )
            else -> Lang.tList(
                listOf(
                    "Sono $pokemonName, un $speciesName! $typeDesc e sono il tuo compagno di avventure!",
                    "Mi chiamo $pokemonName. Sono un $speciesName e $typeDesc. Insieme siamo una grande squadra!",
                    "Sono $pokemonName! Un $speciesName che $typeDesc. E sono orgoglioso di essere con te!"
                ),
                listOf(
                    "I'm $pokemonName, a $speciesName! $typeDesc and I'm your adventure companion!",
                    "My name is $pokemonName. I'm a $speciesName and $typeDesc. Together we make a great team!",
                    "I'm $pokemonName! A $speciesName who $typeDesc. And I'm proud to be with you!"
                )
            )
        }.random()
    }
}
