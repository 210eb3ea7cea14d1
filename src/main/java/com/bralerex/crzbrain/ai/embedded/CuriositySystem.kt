/*
 * Produces the occasional spoken line for a Pokemon companion: questions about its surroundings,
 * about human life and about its trainer, plus lines of wonder, confusion, interest and discovery.
 * Every public function starts with a random roll and returns null when the roll fails, so callers
 * must treat null as "say nothing this time". Two concurrent maps keyed by pokemonId hold
 * per-Pokemon state. learnedThings is shared by askCuriousQuestion and makeDiscovery so neither
 * repeats a line, and pendingQuestions is only appended to by showInterest. All text is picked
 * through Lang with the Italian value first and the English one second.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * As a singleton, its two maps are shared by every caller for the life of the process, and no
 * function here removes entries, so each new pokemonId adds a lasting entry.
 */
object CuriositySystem {

    // ═══════════════════════════════════════════════════
    // COSE IMPARATE E ARGOMENTI IN SOSPESO PER POKEMON
    // ═══════════════════════════════════════════════════

    private val learnedThings = ConcurrentHashMap<String, MutableSet<String>>()
    /**
     * This is a list, not a set, so the same topic appears once per successful showInterest call.
     * None of the functions here read it back.
     */
    private val pendingQuestions = ConcurrentHashMap<String, MutableList<String>>()

    // ═══════════════════════════════════════════════════
    // DOMANDE SULLA VITA UMANA
    // ═══════════════════════════════════════════════════

    private val HUMAN_LIFE_QUESTIONS_IT = listOf(
        "Perche' gli umani dormono in quelle cose rettangolari?",
        "Cos'e' quel rumore che fai con la bocca? 'Ridere'?",
        "Perche' gli umani cambiano la pelliccia ogni giorno?",
        "Cosa sono quei segni su carta che guardi? 'Leggere'?",
        "Perche' metti quella cosa lucida sul polso? Cosa fa?",
        "Gli umani non sanno volare? Davvero? Che peccato...",
        "Perche' mastichi il cibo cosi' a lungo? Io lo ingoio e via!",
        "Cos'e' 'lavoro'? Sembra... faticoso.",
        "Perche' gli umani camminano su due zampe? Non e' scomodo?",
        "Cosa sono i 'soldi'? Si possono mangiare?",
        "Perche' gli umani hanno bisogno di quelle cose per vedere? Occhiali?",
        "Cos'e' quella cosa luminosa che guardi sempre? Telefono?",
        "Perche' gli umani bevono quella cosa calda e nera? Caffe'?",
        "Come fate a sopravvivere senza pelliccia? Non avete freddo?",
        "Perche' gli umani si siedono su oggetti morbidi invece del pavimento?",
        "Cos'e' la 'scuola'? E' un tipo di allenamento?",
        "Perche' alcuni umani hanno i peli sulla faccia?",
        "Cosa significa 'compleanno'? Si festeggiano i livelli?",
        "Perche' gli umani a volte piangono quando sono felici? Non capisco!",
        "Cos'e' un 'hobby'? E' come cacciare ma per divertimento?",
        "Perche' gli umani vivono in scatole di pietra? Case?",
        "Cosa sono quelle linee colorate che gli umani disegnano? Arte?",
        "Perche' gli umani parlano con se stessi a volte?",
        "Cos'e' 'internet'? E' un altro mondo?"
    )

    /**
     * English twin of the list above, kept in the same order so each Italian line has its
     * translation at the same position.
     */
    private val HUMAN_LIFE_QUESTIONS_EN = listOf(
        "Why do humans sleep in those rectangular things?",
        "What's that noise you make with your mouth? 'Laughing'?",
        "Why do humans change their fur every day?",
        "What are those marks on paper you look at? 'Reading'?",
        "Why do you put that shiny thing on your wrist? What does it do?",
        "Humans can't fly? Really? What a shame...",
        "Why do you chew food for so long? I just swallow it!",
        "What's 'work'? It sounds... tiring.",
        "Why do humans walk on two legs? Isn't it uncomfortable?",
        "What are 'money'? Can you eat them?",
        "Why do humans need those things to see? Glasses?",
        "What's that glowing thing you always stare at? Phone?",
        "Why do humans drink that hot black stuff? Coffee?",
        "How do you survive without fur? Don't you get cold?",
        "Why do humans sit on soft objects instead of the floor?",
        "What's 'school'? Is it a type of training?",
        "Why do some humans have hair on their face?",
        "What does 'birthday' mean? Do you celebrate levels?",
        "Why do humans sometimes cry when they're happy? I don't get it!",
        "What's a 'hobby'? Is it like hunting but for fun?",
        "Why do humans live in stone boxes? Houses?",
        "What are those colored lines humans draw? Art?",
        "Why do humans talk to themselves sometimes?",
        "What's 'internet'? Is it another world?"
    )

    // ═══════════════════════════════════════════════════
    // DOMANDE MONDO/GEOGRAFIA
    // ═══════════════════════════════════════════════════

    private val WORLD_QUESTIONS_IT = mapOf(
        "night" to listOf(
            "Dove va il sole di notte? Dorme anche lui?",
            "Le stelle sono Pokemon? Sembrano Staryu!",
            "Perche' il cielo diventa nero? Chi lo colora?",
            "La luna ci sta guardando? Mi sento osservato..."
        ),
        "rain" to listOf(
            "Da dove viene tutta quest'acqua?",
            "Le nuvole stanno piangendo? Cosa le ha rese tristi?",
            "Perche' l'acqua cade dal cielo ma non sale?",
            "Se bevo la pioggia, bevo una nuvola?"
        ),
        "snow" to listOf(
            "L'acqua puo' diventare soffice?! CHE MAGIA!",
            "Chi ha sparso tutto questo bianco?",
            "Se mangio la neve, mangio una nuvola fredda?",
            "Perche' la neve e' silenziosa quando cade?"
        ),
        "thunder" to listOf(
            "Chi sta gridando cosi' forte nel cielo?!",
            "I fulmini sono Pokemon Elettro arrabbiati?",
            "Perche' prima vediamo la luce e poi sentiamo il rumore?",
            "Il cielo sta combattendo? Chi sta vincendo?"
        ),
        "forest" to listOf(
            "Gli alberi parlano tra loro? Li sento frusciare...",
            "Quanti anni ha quest'albero? Piu' di me?",
            "Perche' le foglie cambiano colore? Si annoiano del verde?",
            "Chi ha piantato tutti questi alberi? Un Pokemon Erba gigante?"
        ),
        "ocean" to listOf(
            "Quanto e' grande l'oceano? Finisce mai?",
            "Perche' l'acqua del mare e' salata? Chi ci ha messo il sale?",
            "Cosa c'e' in fondo all'oceano? Pokemon misteriosi?",
            "Le onde stanno salutando? Ciao onde!"
        ),
        "mountain" to listOf(
            "Chi ha messo questa rocchia gigante qui?",
            "La montagna tocca il cielo? Possiamo salire?",
            "Dentro la montagna c'e' qualcosa? Tesori?",
            "Perche' in cima fa piu' freddo? Il sole e' piu' lontano?"
        )
    )

    /**
     * The keys must match the Italian map's keys and the exact strings that arrive in
     * context.timeOfDay, context.weather and the lowercased context.biome, because
     * askCuriousQuestion looks them up by plain equality. Each key holds four lines.
     */
    private val WORLD_QUESTIONS_EN = mapOf(
        "night" to listOf(
            "Where does the sun go at night? Does it sleep too?",
            "Are the stars Pokemon? They look like Staryu!",
            "Why does the sky turn black? Who paints it?",
            "Is the moon watching us? I feel observed..."
        ),
        "rain" to listOf(
            "Where does all this water come from?",
            "Are the clouds crying? What made them sad?",
            "Why does water fall from the sky but not rise?",
            "If I drink the rain, am I drinking a cloud?"
        ),
        "snow" to listOf(
            "Water can become fluffy?! WHAT MAGIC!",
            "Who spread all this white stuff?",
            "If I eat snow, am I eating a cold cloud?",
            "Why is snow silent when it falls?"
        ),
        "thunder" to listOf(
            "Who's yelling so loud in the sky?!",
            "Are lightning bolts angry Electric Pokemon?",
            "Why do we see the light first and then hear the noise?",
            "Is the sky fighting? Who's winning?"
        ),
        "forest" to listOf(
            "Do trees talk to each other? I hear them rustling...",
            "How old is this tree? Older than me?",
            "Why do leaves change color? Do they get bored of green?",
            "Who planted all these trees? A giant Grass Pokemon?"
        ),
        "ocean" to listOf(
            "How big is the ocean? Does it ever end?",
            "Why is sea water salty? Who put salt in it?",
            "What's at the bottom of the ocean? Mysterious Pokemon?",
            "Are the waves waving? Hello waves!"
        ),
        "mountain" to listOf(
            "Who put this giant rock here?",
            "Does the mountain touch the sky? Can we climb it?",
            "Is there something inside the mountain? Treasures?",
            "Why is it colder at the top? Is the sun further away?"
        )
    )

    // ═══════════════════════════════════════════════════
    // DOMANDE SULL'ALLENATORE
    // ═══════════════════════════════════════════════════

    private val TRAINER_QUESTIONS_IT = listOf(
        "Da dove vieni, trainer? Com'era la tua casa?",
        "Hai altri Pokemon prima di me? Li vedro' mai?",
        "Cosa sogni di notte, trainer?",
        "Perche' hai scelto di essere un allenatore?",
        "Hai paura di qualcosa, trainer? Anche tu?",
        "Qual e' il tuo cibo preferito? Posso assaggiarlo?",
        "Hai una famiglia? Mi piacerebbe conoscerla!",
        "Cosa farai quando saremo i piu' forti di tutti?",
        "Ti piaccio come Pokemon? Dimmi la verita'!",
        "Cosa pensavi quando mi hai catturato?",
        "Qual e' il tuo ricordo piu' bello?",
        "Hai mai avuto un Pokemon che ti ha deluso?",
        "Cosa faresti se non fossi un allenatore?",
        "Qual e' il posto piu' bello che hai visitato?",
        "Hai mai pensato di arrenderti? Come hai continuato?",
        "Cosa ti rende felice, trainer? A parte me, ovviamente!",
        "Qual e' il tuo obiettivo nella vita?",
        "Hai un migliore amico umano? Come lui/lei?",
        "Cosa pensi di me quando non ci sono?",
        "Qual e' stata la tua battaglia piu' difficile?",
        "Ti manco quando sono nella Pokeball?",
        "Qual e' la cosa piu' coraggiosa che hai fatto?",
        "Hai mai pianto per un Pokemon?",
        "Cosa vorresti insegnarmi?",
        "Pensi che saremo insieme per sempre?",
        "Qual e' la tua mossa Pokemon preferita? Quale vorresti avere?"
    )

    /**
     * English twin of the trainer questions, in the same order as the Italian list.
     */
    private val TRAINER_QUESTIONS_EN = listOf(
        "Where are you from, trainer? What was your home like?",
        "Did you have other Pokemon before me? Will I ever see them?",
        "What do you dream about at night, trainer?",
        "Why did you choose to be a trainer?",
        "Are you afraid of something, trainer? You too?",
        "What's your favorite food? Can I try it?",
        "Do you have a family? I'd love to meet them!",
        "What will you do when we're the strongest of all?",
        "Do you like me as a Pokemon? Tell me the truth!",
        "What were you thinking when you caught me?",
        "What's your most beautiful memory?",
        "Have you ever had a Pokemon that disappointed you?",
        "What would you do if you weren't a trainer?",
        "What's the most beautiful place you've visited?",
        "Have you ever thought about giving up? How did you keep going?",
        "What makes you happy, trainer? Besides me, obviously!",
        "What's your life goal?",
        "Do you have a human best friend? What are they like?",
        "What do you think of me when I'm not around?",
        "What was your toughest battle?",
        "Do you miss me when I'm in my Pokeball?",
        "What's the bravest thing you've ever done?",
        "Have you ever cried for a Pokemon?",
        "What would you like to teach me?",
        "Do you think we'll be together forever?",
        "What's your favorite Pokemon move? Which one would you want to have?"
    )

    // ═══════════════════════════════════════════════════
    // DOMANDE FILOSOFICHE (solo ad alto livello)
    // ═══════════════════════════════════════════════════

    private val PHILOSOPHICAL_QUESTIONS_IT = listOf(
        "Perche' esistiamo, trainer?",
        "Cosa c'era prima che esistessimo?",
        "I sogni sono un altro mondo?",
        "Dove vanno i Pokemon quando... svaniscono?",
        "Siamo tutti connessi in qualche modo?",
        "Il tempo e' uguale per tutti?",
        "Cosa significa 'per sempre'?",
        "Perche' alcune cose finiscono?",
        "L'universo ha un confine?",
        "Chi ha creato il primo Pokemon?",
        "Se chiudo gli occhi, il mondo esiste ancora?",
        "Perche' ci ricordiamo del passato ma non del futuro?",
        "Cos'e' la coscienza? Da dove vengono i pensieri?",
        "Se cambio completamente, sono ancora io?",
        "Perche' il tempo va solo in una direzione?",
        "Cosa succederebbe se tutti i Pokemon pensassero la stessa cosa contemporaneamente?",
        "L'evoluzione e' davvero miglioramento, o solo cambiamento?",
        "Siamo noi a scegliere il nostro destino, o e' gia' scritto?",
        "Perche' esistono le emozioni? A cosa servono?",
        "Se un Pokemon senza memoria e' ancora lo stesso Pokemon?",
        "Cosa rende qualcosa 'vivo'?",
        "Perche' cerchiamo un significato nella vita?",
        "Il caso esiste, o tutto ha una causa?",
        "Se potessi vivere per sempre, lo vorresti?",
        "Cos'e' piu' reale: cio' che pensiamo o cio' che vediamo?",
        "Perche' la bellezza ci commuove?",
        "Esistono altre versioni di noi da qualche parte?"
    )

    /**
     * English twin of the philosophical questions, in the same order as the Italian list.
     */
    private val PHILOSOPHICAL_QUESTIONS_EN = listOf(
        "Why do we exist, trainer?",
        "What was there before we existed?",
        "Are dreams another world?",
        "Where do Pokemon go when they... fade away?",
        "Are we all connected somehow?",
        "Is time the same for everyone?",
        "What does 'forever' mean?",
        "Why do some things end?",
        "Does the universe have a boundary?",
        "Who created the first Pokemon?",
        "If I close my eyes, does the world still exist?",
        "Why do we remember the past but not the future?",
        "What is consciousness? Where do thoughts come from?",
        "If I change completely, am I still me?",
        "Why does time only go in one direction?",
        "What would happen if all Pokemon thought the same thing at the same time?",
        "Is evolution really improvement, or just change?",
        "Do we choose our destiny, or is it already written?",
        "Why do emotions exist? What are they for?",
        "Is a Pokemon without memory still the same Pokemon?",
        "What makes something 'alive'?",
        "Why do we seek meaning in life?",
        "Does chance exist, or does everything have a cause?",
        "If you could live forever, would you want to?",
        "What's more real: what we think or what we see?",
        "Why does beauty move us?",
        "Do other versions of us exist somewhere?"
    )

    // ─── Getter tradotto ───

    private val humanLifeQuestions get() = Lang.tList(HUMAN_LIFE_QUESTIONS_IT, HUMAN_LIFE_QUESTIONS_EN)
    /**
     * Each of these getters runs Lang again on every read, so a language change takes effect at
     * the next access. askCuriousQuestion reads worldQuestions three times in one call.
     */
    private val worldQuestions get() = Lang.tMap(WORLD_QUESTIONS_IT, WORLD_QUESTIONS_EN)
    /**
     * Trainer questions enter the pool on an independent coin flip, with no level or nature
     * condition.
     */
    private val trainerQuestions get() = Lang.tList(TRAINER_QUESTIONS_IT, TRAINER_QUESTIONS_EN)
    /**
     * Philosophical questions join the pool only under the level and nature test in
     * askCuriousQuestion.
     */
    private val philosophicalQuestions get() = Lang.tList(PHILOSOPHICAL_QUESTIONS_IT, PHILOSOPHICAL_QUESTIONS_EN)

    // ═══════════════════════════════════════════════════
    // LOGICA CURIOSITA'
    // ═══════════════════════════════════════════════════

    fun askCuriousQuestion(
        pokemonId: String,
        nature: String,
        context: ResponseContext,
        level: Int
    ): String? {
        // Nature curiose
        val curiousNatures = listOf("naive", "jolly", "quirky", "hasty")
        // Nature is lowercased before every comparison in this object, so "Jolly" and "jolly"
        // behave the same. Only these four natures count as curious for the gate below.
        val isCurious = nature.lowercase() in curiousNatures

        // Bambini piccoli = piu' curiosi
        val isYoung = level < 30

        // Probabilita' base
        if (!isCurious && !isYoung && Random.nextFloat() > 0.3) return null
        // This 8% roll applies to everyone. A Pokemon that is neither curious nor young (level 30
        // or more) must first pass the roll above, which succeeds about 30% of the time. That
        // gives 0.08 for, say, a level-10 "hardy" Pokemon, but 0.3 × 0.08 = 0.024 for a level-40
        // "hardy" one. The two rolls are separate draws.
        if (Random.nextFloat() > 0.08) return null // 8% globale

        // The set is created here, before the pool is built, so an entry exists for this pokemonId
        // even if the call later returns null because no new question is left.
        val learned = learnedThings.getOrPut(pokemonId) { mutableSetOf() }

        // Scegli categoria di domande
        val questionPool = mutableListOf<String>()

        // Domande su tempo/meteo/bioma
        context.timeOfDay.let { time ->
            worldQuestions[time]?.let { questionPool.addAll(it) }
        }
        // Unlike the biome, timeOfDay and weather are not lowercased, so they match only if they
        // already arrive in the map's lowercase form. If two context values name the same key, its
        // four lines are added twice and that topic is drawn twice as often.
        context.weather.let { weather ->
            worldQuestions[weather]?.let { questionPool.addAll(it) }
        }
        // Biome matching is exact after lowercasing. "Forest" finds the forest list, but a name
        // like "dark_forest" finds nothing and adds no world questions.
        context.biome.lowercase().let { biome ->
            worldQuestions[biome]?.let { questionPool.addAll(it) }
        }

        // Domande sulla vita umana (a caso)
        if (Random.nextBoolean()) {
            // This is an independent 50% coin flip. Together with the trainer flip below, a call
            // has a 25% chance of adding neither list.
            questionPool.addAll(humanLifeQuestions)
        }

        // Domande sull'allenatore (a caso)
        if (Random.nextBoolean()) {
            // This trainer flip is drawn separately from the human-life flip, so both lists, one
            // of them or neither may be in the pool.
            questionPool.addAll(trainerQuestions)
        }

        // Domande filosofiche (dal livello 50, solo nature riflessive)
        if (level >= 50 && nature.lowercase() in listOf("calm", "careful", "serious", "quiet")) {
            // None of these reflective natures is in the curious list, and level 50 or more is
            // never young. Such a Pokemon always reaches this line through the 30% roll, so the
            // whole path succeeds at most 0.3 × 0.08 = 2.4% of calls.
            questionPool.addAll(philosophicalQuestions)
        }

        // Filtra domande gia' fatte
        val newQuestions = questionPool.filter { it !in learned }
        // A null here happens in two cases. Both coin flips can fail while no context key matches,
        // or every pooled line was already learned by this Pokemon.
        if (newQuestions.isEmpty()) return null

        // The pick is uniform over lines, not over categories, so larger lists dominate. A
        // four-line world topic sitting next to the full trainer list is rarely chosen.
        val question = newQuestions.random()
        // The bare question is recorded before the nature wrapper is applied, so later filtering
        // compares bare texts. "hasty" and "quirky" are curious natures with no wrapper case and
        // get the question alone, as does any other unlisted nature.
        learned.add(question)

        // Forma la domanda in base al carattere
        return when (nature.lowercase()) {
            "calm" -> Lang.t("Mi stavo chiedendo... $question", "I was wondering... $question")
            "jolly" -> Lang.t("$question Mi sono sempre chiesto!", "$question I always wondered!")
            "naive" -> Lang.t("Ehi! Ehi! $question", "Hey! Hey! $question")
            "sassy" -> Lang.t("Ok, ho UNA domanda: $question", "Okay, I have ONE question: $question")
            "timid" -> Lang.t("U-um... posso chiederti una cosa? $question", "U-um... can I ask you something? $question")
            else -> question
        }
    }

    // ═══════════════════════════════════════════════════
    // STUPORE
    // ═══════════════════════════════════════════════════

    fun expressWonder(nature: String, subject: String): String? {
        // There is a 10% chance to speak. Once past this roll, every nature gets a line and the
        // function never returns null.
        if (Random.nextFloat() > 0.1) return null

        // "jolly" and "naive" share one set of lines, and any other nature, including "sassy" or
        // "brave"-like unknowns not listed, gets the generic pair. The subject is inserted as
        // given, with no translation.
        return when (nature.lowercase()) {
            "calm" -> Lang.tList(listOf(
                "Interessante... $subject... non l'avevo mai osservato cosi'.",
                "*contempla $subject* Affascinante.",
                "C'e' bellezza in $subject che non avevo notato prima."
            ), listOf(
                "Interesting... $subject... I'd never observed it like this.",
                "*contemplates $subject* Fascinating.",
                "There's beauty in $subject I hadn't noticed before."
            )).random()

            "brave" -> Lang.tList(listOf(
                "Hmph! $subject... impressionante, devo ammetterlo.",
                "*annuisce rispettosamente* $subject ha il mio rispetto."
            ), listOf(
                "Hmph! $subject... impressive, I must admit.",
                "*nods respectfully* $subject has my respect."
            )).random()

            "jolly", "naive" -> Lang.tList(listOf(
                "WOW! Guarda $subject! INCREDIBILE!",
                "Ooooh! $subject! Non avevo mai visto una cosa del genere!",
                "FANTASTICO! $subject e' la cosa piu' bella di sempre!",
                "*occhi spalancati* $subject...! WOW!"
            ), listOf(
                "WOW! Look at $subject! INCREDIBLE!",
                "Ooooh! $subject! I've never seen anything like it!",
                "AMAZING! $subject is the most beautiful thing ever!",
                "*wide eyes* $subject...! WOW!"
            )).random()

            "timid" -> Lang.tList(listOf(
                "O-oh... $subject... e' bellissimo...",
                "*fissa $subject* ...wow...",
                "Non avevo mai... visto $subject cosi'..."
            ), listOf(
                "O-oh... $subject... it's beautiful...",
                "*stares at $subject* ...wow...",
                "I'd never... seen $subject like this..."
            )).random()

            else -> Lang.tList(listOf(
                "Guarda $subject! Wow!",
                "$subject... non l'avevo mai notato!"
            ), listOf(
                "Look at $subject! Wow!",
                "$subject... I'd never noticed!"
            )).random()
        }
    }

    // ═══════════════════════════════════════════════════
    // CONFUSIONE (quando non capisce qualcosa)
    // ═══════════════════════════════════════════════════

    fun expressConfusion(nature: String, subject: String): String? {
        // There is a 12% chance to speak, slightly more often than wonder. After this roll, a line
        // is always returned.
        if (Random.nextFloat() > 0.12) return null

        // Listed natures pick randomly among their lines. The fallback has a single fixed sentence
        // per language, so unlisted natures always say the same thing.
        return when (nature.lowercase()) {
            "calm" -> Lang.tList(listOf(
                "$subject... non mi e' del tutto chiaro.",
                "Devo riflettere su $subject...",
                "$subject richiede piu' analisi."
            ), listOf(
                "$subject... it's not entirely clear to me.",
                "I need to think about $subject...",
                "$subject requires more analysis."
            )).random()

            "jolly" -> Lang.tList(listOf(
                "Haha... non ho capito $subject! Spiegami!",
                "$subject? E' complicato! Aiuto!",
                "Mmmh... $subject... *pensiero intenso* ...nope, non capisco!"
            ), listOf(
                "Haha... I didn't get $subject! Explain!",
                "$subject? That's complicated! Help!",
                "Mmmh... $subject... *intense thinking* ...nope, don't get it!"
            )).random()

            "naive" -> Lang.tList(listOf(
                "Eh? $subject? Non capisco...",
                "Aspetta aspetta... $subject... cosa?",
                "*testa inclinata* $subject mi confonde!"
            ), listOf(
                "Huh? $subject? I don't understand...",
                "Wait wait... $subject... what?",
                "*tilts head* $subject confuses me!"
            )).random()

            "sassy" -> Lang.tList(listOf(
                "$subject? Pfft, certo che lo so! ...Okay no, non lo so.",
                "Ovviamente capisco $subject! ...Spiegamelo comunque.",
                "$subject? E' facile! ...Giusto? ...Vero?"
            ), listOf(
                "$subject? Pfft, of course I know! ...Okay no, I don't.",
                "Obviously I understand $subject! ...Explain it anyway.",
                "$subject? It's easy! ...Right? ...Right?"
            )).random()

            else -> Lang.t("$subject... non capisco.", "$subject... I don't understand.")
        }
    }

    // ═══════════════════════════════════════════════════
    // INTERESSE (quando scopre qualcosa di nuovo)
    // ═══════════════════════════════════════════════════

    fun showInterest(pokemonId: String, nature: String, topic: String): String? {
        // There is a 15% chance to react. When the roll fails, the topic is not recorded as
        // pending either.
        if (Random.nextFloat() > 0.15) return null

        // The list is created only after the roll passes, so a Pokemon whose interest never fires
        // has no entry in pendingQuestions.
        val pending = pendingQuestions.getOrPut(pokemonId) { mutableListOf() }

        // "jolly" and "naive" share lines here too. "timid" has no case in this function and falls
        // to the fixed fallback sentence.
        val interest = when (nature.lowercase()) {
            "calm" -> Lang.tList(listOf(
                "$topic... vorrei approfondire.",
                "Sono interessato a sapere di piu' su $topic.",
                "$topic merita attenzione."
            ), listOf(
                "$topic... I'd like to learn more.",
                "I'm interested in knowing more about $topic.",
                "$topic deserves attention."
            )).random()

            "sassy" -> Lang.tList(listOf(
                "Ok, $topic ha catturato la mia attenzione. Raro!",
                "$topic? Hmm... non male. Dimmi di piu'.",
                "Finalmente qualcosa di interessante: $topic!"
            ), listOf(
                "Okay, $topic caught my attention. Rare!",
                "$topic? Hmm... not bad. Tell me more.",
                "Finally something interesting: $topic!"
            )).random()

            "jolly", "naive" -> Lang.tList(listOf(
                "Dimmi di piu' su $topic! Sono curiosissimo!",
                "$topic?! Voglio sapere TUTTO!",
                "Racconta! Racconta di $topic!",
                "$topic sembra interessante! Continua!"
            ), listOf(
                "Tell me more about $topic! I'm super curious!",
                "$topic?! I want to know EVERYTHING!",
                "Tell me! Tell me about $topic!",
                "$topic sounds interesting! Go on!"
            )).random()

            else -> Lang.t("Mi interessa $topic...", "I'm interested in $topic...")
        }

        // The topic is appended only after the line is built and only on this successful path.
        // Repeated calls with the same topic add duplicates.
        pending.add(topic)
        // The returned text is never null once the roll has passed.
        return interest
    }

    // ═══════════════════════════════════════════════════
    // SCOPERTA (quando capisce qualcosa di nuovo)
    // ═══════════════════════════════════════════════════

    fun makeDiscovery(pokemonId: String, nature: String, discovery: String): String? {
        // The roll comes before the learned check. A discovery missed by a failed roll is left
        // unrecorded and can still be announced by a later call.
        if (Random.nextFloat() > 0.1) return null

        // This is the same set askCuriousQuestion fills, so a discovery worded exactly like an
        // asked question counts as already known.
        val learned = learnedThings.getOrPut(pokemonId) { mutableSetOf() }
        // A repeated discovery stays silent for this Pokemon. Comparison is exact, so case or
        // wording changes count as new.
        if (discovery in learned) return null
        // The discovery is recorded before it is phrased, so it is marked learned even though the
        // caller may ignore the returned line.
        learned.add(discovery)

        return when (nature.lowercase()) {
            "calm" -> Lang.tList(listOf(
                "Ah... $discovery. Ora ha senso.",
                "Capisco. $discovery. Interessante.",
                "*momento di illuminazione* $discovery..."
            ), listOf(
                "Ah... $discovery. Now it makes sense.",
                "I see. $discovery. Interesting.",
                "*moment of enlightenment* $discovery..."
            )).random()

            "sassy" -> Lang.tList(listOf(
                "Ovviamente l'ho scoperto io: $discovery!",
                "Gia' lo sapevo! ...Ok, l'ho appena scoperto: $discovery!",
                "$discovery! Chi e' il genio? IO!"
            ), listOf(
                "Obviously I figured it out: $discovery!",
                "I already knew! ...Ok, I just found out: $discovery!",
                "$discovery! Who's the genius? ME!"
            )).random()

            "timid" -> Lang.tList(listOf(
                "O-oh! $discovery! L'ho capito!",
                "*sorpreso* $discovery... non lo sapevo!",
                "Q-quindi... $discovery... interessante..."
            ), listOf(
                "O-oh! $discovery! I figured it out!",
                "*surprised* $discovery... I didn't know!",
                "S-so... $discovery... interesting..."
            )).random()

            "jolly", "naive" -> Lang.tList(listOf(
                "HO SCOPERTO QUALCOSA! $discovery!!!",
                "EUREKA! $discovery! Sono un genio!",
                "Aspetta aspetta... $discovery! L'HO CAPITO!"
            ), listOf(
                "I DISCOVERED SOMETHING! $discovery!!!",
                "EUREKA! $discovery! I'm a genius!",
                "Wait wait... $discovery! I GOT IT!"
            )).random()

            else -> Lang.t("Ho scoperto che $discovery!", "I discovered that $discovery!")
        }
    }
}
