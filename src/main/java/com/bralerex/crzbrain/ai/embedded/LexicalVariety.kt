/*
 * Rewrites short reply lines at random so that repeated output reads differently, using Italian
 * and English word tables that are passed to Lang. applyVariety is the main path: it reads a
 * per-id repetition counter and derives chances from it, then applies synonym swaps, an
 * interjection swap, an optional opener and ending, and a structural rewrite once the counter is
 * high. It finishes with avoidRepetition, which compares the result with that id's stored phrases
 * and hashes, may vary it further, stores it and sets the counter the next call reads. That per-id
 * state lives in three concurrent maps: reset drops all three for an id, while clearCache and
 * clearAllCache drop only the phrases. The remaining public helpers draw on the same tables
 * without touching the per-id state, and every choice comes from unseeded random draws, so output
 * differs between runs.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema di varietà lessicale e sintattica per CRZBrain.
 * 
 * Fornisce:
 * - Sinonimi naturali per le parole chiave
 * - Interiezioni specifiche per natura nelle sentenze
 * - Variazione sintattica
 * - Anti-ripetizione delle risposte
 * - Cache di frasi recenti per evitare ripetizioni
 */
object LexicalVariety {

    // Cache delle frasi recenti per evitare ripetizioni
    /**
     * Holds the most recent phrases per key. The map is a ConcurrentHashMap, so different keys can
     * be read and replaced from several threads without extra locking. Each value is a mutable list
     * that avoidRepetition edits in place, so two writers on the same key can still lose one of
     * the appends, because the list itself is not synchronized.
     */
    private val recentPhrases = ConcurrentHashMap<String, MutableList<String>>()
    /**
     * Cap on phrases kept per id. avoidRepetition drops the oldest entry once a list grows past
     * 35. checkSimilarity's prefix and suffix test looks at every stored phrase, while its keyword
     * and bigram tests look only at the last 10 and the last 8.
     */
    private const val MAX_RECENT_PHRASES = 35
    /**
     * Per-id list of calculateSemanticHash values, one for each returned phrase, appended and
     * trimmed in the same step as recentPhrases. Because it is capped at 50 rather than 35, a
     * result with the same word set is still flagged after its text has left recentPhrases.
     */
    private val semanticHashes = ConcurrentHashMap<String, MutableList<Int>>()

    /**
     * Hash window per id: avoidRepetition adds one hash per call and removes one when over the
     * cap, so the list holds the hashes of the last 50 results.
     */
    private const val MAX_SEMANTIC_HASHES = 50
    // Contatore delle ripetizioni per chiave
    private val repetitionCounters = ConcurrentHashMap<String, Int>()


    /**
     * Keys are matched as whole words, ignoring case, and are tried in the order written here. The
     * order matters because mapOf keeps insertion order and applySynonyms stops after four
     * replacements, so keys near the top get the first chances. Multi-word keys such as "anche se"
     * work because wholeWord escapes the key before building its pattern. Every value list must be
     * non-empty, because a random element is taken from it.
     */
    private val synonymBank_IT: Map<String, List<String>> = mapOf(
        "sono" to listOf("mi sento", "sto", "mi trovo", "mi ritrovo"),
        "voglio" to listOf("desidero", "vorrei", "ho voglia di", "bramo", "anelo"),
        "penso" to listOf("credo", "ritengo", "mi sembra", "immagino", "suppongo", "ho l'impressione"),
        "vedo" to listOf("noto", "osservo", "scorgo", "percepisco", "intravedo", "distinguo"),
        "sento" to listOf("percepisco", "avverto", "provo", "capto", "intuisco"),
        "capisco" to listOf("comprendo", "afferro", "intuisco", "colgo", "realizzo"),
        "ricordo" to listOf("rammento", "mi sovviene", "mi torna in mente", "ho memoria di", "ripenso a"),
        "piace" to listOf("adoro", "amo", "apprezzo", "mi va", "mi entusiasma", "mi affascina"),
        "so" to listOf("conosco", "sono consapevole", "ho presente", "mi è chiaro"),
        "spero" to listOf("auspico", "mi auguro", "confido", "ho fiducia"),
        "devo" to listOf("mi tocca", "sono costretto a", "è necessario che", "ho bisogno di"),
        "posso" to listOf("sono in grado di", "riesco a", "ho la capacità di"),
        "andare" to listOf("dirigersi", "procedere", "avanzare", "muoversi"),
        "venire" to listOf("arrivare", "giungere", "avvicinarsi", "raggiungerti"),
        "correre" to listOf("precipitarsi", "affrettarsi", "scattare", "lanciarsi"),
        "guardare" to listOf("osservare", "fissare", "scrutare", "ammirare"),
        "parlare" to listOf("dire", "comunicare", "esprimere", "raccontare"),
        "bello" to listOf("fantastico", "magnifico", "splendido", "meraviglioso", "stupendo", "incantevole", "favoloso"),
        "forte" to listOf("potente", "vigoroso", "robusto", "possente", "gagliardo", "tenace"),
        "felice" to listOf("contento", "gioioso", "allegro", "entusiasta", "raggiante", "beato", "soddisfatto"),
        "bravo" to listOf("abile", "capace", "valente", "competente", "talentuoso", "esperto"),
        "buono" to listOf("ottimo", "eccellente", "eccezionale", "straordinario", "notevole"),
        "grande" to listOf("enorme", "immenso", "gigante", "maestoso", "imponente"),
        "importante" to listOf("significativo", "rilevante", "cruciale", "fondamentale", "essenziale"),
        "speciale" to listOf("unico", "particolare", "straordinario", "eccezionale", "singolare"),
        "triste" to listOf("malinconico", "abbattuto", "afflitto", "giù", "depresso", "cupo", "sconsolato"),
        "stanco" to listOf("esausto", "affaticato", "spossato", "sfinito", "provato", "logorato"),
        "arrabbiato" to listOf("furioso", "irritato", "adirato", "infuriato", "irato", "indignato"),
        "spaventato" to listOf("impaurito", "terrorizzato", "timoroso", "intimorito", "atterrito", "allarmato"),
        "preoccupato" to listOf("ansioso", "inquieto", "agitato", "turbato", "teso", "nervoso"),
        "difficile" to listOf("arduo", "complicato", "impegnativo", "ostico", "problematico"),
        "strano" to listOf("bizzarro", "peculiare", "insolito", "curioso", "singolare"),
        "molto" to listOf("tanto", "davvero", "parecchio", "estremamente", "incredibilmente", "notevolmente"),
        "sempre" to listOf("costantemente", "continuamente", "ogni volta", "eternamente", "perennemente"),
        "mai" to listOf("giammai", "in nessun caso", "per niente", "assolutamente no"),
        "forse" to listOf("magari", "probabilmente", "può darsi", "chissà", "eventualmente"),
        "ora" to listOf("adesso", "in questo momento", "al momento", "attualmente", "subito"),
        "qui" to listOf("in questo posto", "in questo luogo", "qua", "proprio qui"),
        "davvero" to listOf("veramente", "realmente", "effettivamente", "sul serio", "sinceramente"),
        "solo" to listOf("soltanto", "unicamente", "esclusivamente", "semplicemente"),
        "amico" to listOf("compagno", "alleato", "camerata", "socio", "partner", "compare"),
        "nemico" to listOf("avversario", "rivale", "antagonista", "oppositore", "sfidante"),
        "battaglia" to listOf("combattimento", "scontro", "lotta", "duello", "conflitto", "sfida"),
        "vittoria" to listOf("trionfo", "successo", "conquista", "affermazione", "gloria"),
        "sconfitta" to listOf("disfatta", "fallimento", "insuccesso", "debacle", "perdita"),
        "forza" to listOf("potenza", "energia", "vigore", "potere", "capacità"),
        "paura" to listOf("timore", "terrore", "spavento", "fifa", "angoscia"),
        "coraggio" to listOf("audacia", "ardimento", "valore", "prodezza", "baldanza"),
        "amore" to listOf("affetto", "sentimento", "legame", "attaccamento", "devozione"),
        "cosa" to listOf("faccenda", "questione", "situazione", "aspetto"),
        "momento" to listOf("istante", "attimo", "secondo", "frangente"),
        "posto" to listOf("luogo", "zona", "area", "location", "punto"),
        "wow" to listOf("ooh", "aah", "whoa", "uau", "oh", "oooh"),
        "evviva" to listOf("urrà", "yeee", "fantastico", "grande", "hurra", "olè"),
        "ok" to listOf("va bene", "d'accordo", "capito", "inteso", "certo"),
        "grazie" to listOf("ti ringrazio", "grazie mille", "te ne sono grato", "apprezzo"),
        "mi piace" to listOf("adoro", "apprezzo", "mi entusiasma", "mi fa impazzire"),
        "non so" to listOf("non saprei", "mi sfugge", "non ne ho idea", "boh"),
        "lo so" to listOf("ne sono consapevole", "me ne rendo conto", "l'ho capito"),
        "fare" to listOf("compiere", "eseguire", "realizzare", "svolgere"),
        "dire" to listOf("affermare", "dichiarare", "esprimere", "pronunciare"),
        "prendere" to listOf("afferrare", "raccogliere", "catturare", "ottenere"),
        "mettere" to listOf("posare", "collocare", "sistemare", "piazzare"),
        "trovare" to listOf("scoprire", "individuare", "scovare", "rintracciare"),
        "aspettare" to listOf("attendere", "pazientare", "restare in attesa"),
        "iniziare" to listOf("cominciare", "avviare", "partire", "intraprendere"),
        "finire" to listOf("terminare", "completare", "concludere", "ultimare"),
        "provare" to listOf("tentare", "cercare di", "sforzarsi di", "sperimentare"),
        "aiutare" to listOf("assistere", "sostenere", "supportare", "dare una mano"),
        "piccolo" to listOf("minuscolo", "tiny", "minuto", "microscopico"),
        "veloce" to listOf("rapido", "fulmineo", "svelto", "celere"),
        "lento" to listOf("graduale", "calmo", "pacato", "flemmatico"),
        "nuovo" to listOf("recente", "fresco", "novello", "appena arrivato"),
        "vecchio" to listOf("antico", "datato", "veterano", "stagionato"),
        "facile" to listOf("semplice", "elementare", "banale", "immediato"),
        "sicuro" to listOf("certo", "convinto", "fiducioso", "determinato"),
        "fantastico" to listOf("incredibile", "straordinario", "eccezionale", "spettacolare", "fenomenale"),
        "terribile" to listOf("orribile", "spaventoso", "tremendo", "atroce"),
        "interessante" to listOf("affascinante", "intrigante", "curioso", "stimolante"),
        "noioso" to listOf("tedioso", "monotono", "soporifero", "sfiancante"),
        "divertente" to listOf("spassoso", "esilarante", "buffo", "comico"),
        "lentamente" to listOf("piano piano", "gradualmente", "con calma", "pian pianino"),
        "velocemente" to listOf("rapidamente", "in fretta", "subito", "all'istante"),
        "facilmente" to listOf("senza problemi", "tranquillamente", "agevolmente", "senza fatica"),
        "certamente" to listOf("sicuramente", "di certo", "senza dubbio", "ovviamente"),
        "probabilmente" to listOf("verosimilmente", "presumibilmente", "quasi sicuramente"),
        "quindi" to listOf("perciò", "dunque", "pertanto", "di conseguenza"),
        "però" to listOf("tuttavia", "nonostante ciò", "eppure", "malgrado tutto"),
        "perché" to listOf("poiché", "dato che", "visto che", "in quanto"),
        "anche se" to listOf("sebbene", "benché", "nonostante", "malgrado")
    )

    private val synonymBank_EN: Map<String, List<String>> = mapOf(
        "am" to listOf("feel", "happen to be", "find myself", "consider myself"),
        "want" to listOf("desire", "wish for", "long for", "crave", "yearn for"),
        "think" to listOf("believe", "reckon", "feel like", "imagine", "suppose", "have the impression"),
        "see" to listOf("notice", "observe", "spot", "perceive", "glimpse", "make out"),
        "feel" to listOf("sense", "detect", "experience", "pick up on", "intuit"),
        "understand" to listOf("comprehend", "grasp", "get", "follow", "realize"),
        "remember" to listOf("recall", "recollect", "think back to", "have a memory of", "look back on"),
        "like" to listOf("adore", "love", "appreciate", "enjoy", "am thrilled by", "am fascinated by"),
        "know" to listOf("am aware", "am conscious of", "have in mind", "am clear about"),
        "hope" to listOf("wish", "trust", "have faith", "am hopeful"),
        "must" to listOf("have to", "am obliged to", "need to", "am required to"),
        "can" to listOf("am able to", "manage to", "have the ability to"),
        "go" to listOf("head", "proceed", "advance", "move"),
        "come" to listOf("arrive", "reach", "approach", "get to"),
        "run" to listOf("rush", "hurry", "dash", "sprint"),
        "look" to listOf("observe", "stare", "examine", "admire"),
        "speak" to listOf("say", "communicate", "express", "tell"),
        "beautiful" to listOf("fantastic", "magnificent", "splendid", "wonderful", "stunning", "enchanting", "fabulous"),
        "strong" to listOf("powerful", "vigorous", "robust", "mighty", "sturdy", "tenacious"),
        "happy" to listOf("glad", "joyful", "cheerful", "enthusiastic", "radiant", "blissful", "satisfied"),
        "skilled" to listOf("able", "capable", "talented", "competent", "gifted", "expert"),
        "good" to listOf("excellent", "outstanding", "exceptional", "extraordinary", "remarkable"),
        "big" to listOf("enormous", "immense", "giant", "majestic", "imposing"),
        "important" to listOf("significant", "relevant", "crucial", "fundamental", "essential"),
        "special" to listOf("unique", "particular", "extraordinary", "exceptional", "singular"),
        "sad" to listOf("melancholy", "downcast", "sorrowful", "blue", "gloomy", "somber", "disheartened"),
        "tired" to listOf("exhausted", "weary", "drained", "spent", "worn out", "fatigued"),
        "angry" to listOf("furious", "irritated", "enraged", "livid", "irate", "outraged"),
        "scared" to listOf("frightened", "terrified", "fearful", "alarmed", "startled", "spooked"),
        "worried" to listOf("anxious", "uneasy", "restless", "troubled", "tense", "nervous"),
        "difficult" to listOf("tough", "complicated", "challenging", "daunting", "tricky"),
        "strange" to listOf("bizarre", "peculiar", "unusual", "curious", "odd"),
        "very" to listOf("really", "truly", "quite", "extremely", "incredibly", "remarkably"),
        "always" to listOf("constantly", "continuously", "every time", "eternally", "perpetually"),
        "never" to listOf("not ever", "by no means", "not at all", "absolutely not"),
        "maybe" to listOf("perhaps", "probably", "possibly", "who knows", "potentially"),
        "now" to listOf("right now", "at this moment", "at the moment", "currently", "immediately"),
        "here" to listOf("in this spot", "in this place", "right here", "over here"),
        "really" to listOf("truly", "actually", "genuinely", "for real", "honestly"),
        "only" to listOf("just", "solely", "exclusively", "simply"),
        "friend" to listOf("companion", "ally", "comrade", "partner", "pal", "buddy"),
        "enemy" to listOf("adversary", "rival", "antagonist", "opponent", "challenger"),
        "battle" to listOf("fight", "clash", "struggle", "duel", "conflict", "showdown"),
        "victory" to listOf("triumph", "success", "conquest", "win", "glory"),
        "defeat" to listOf("loss", "failure", "setback", "downfall", "rout"),
        "strength" to listOf("power", "energy", "vigor", "might", "capability"),
        "fear" to listOf("dread", "terror", "fright", "anxiety", "anguish"),
        "courage" to listOf("bravery", "boldness", "valor", "daring", "nerve"),
        "love" to listOf("affection", "fondness", "bond", "attachment", "devotion"),
        "thing" to listOf("matter", "issue", "situation", "aspect"),
        "moment" to listOf("instant", "second", "while", "point in time"),
        "place" to listOf("spot", "area", "location", "zone"),
        "wow" to listOf("ooh", "aah", "whoa", "oh my", "oh", "oooh"),
        "hooray" to listOf("hurrah", "yay", "awesome", "great", "woohoo", "alright"),
        "ok" to listOf("alright", "sure", "got it", "understood", "of course"),
        "thanks" to listOf("thank you", "thanks a lot", "I'm grateful", "I appreciate it"),
        "I like" to listOf("I adore", "I appreciate", "I'm thrilled by", "I'm crazy about"),
        "I don't know" to listOf("I'm not sure", "beats me", "I have no idea", "dunno"),
        "I know" to listOf("I'm aware", "I realize", "I get it"),
        "do" to listOf("perform", "carry out", "accomplish", "handle"),
        "say" to listOf("state", "declare", "express", "utter"),
        "take" to listOf("grab", "collect", "capture", "obtain"),
        "put" to listOf("place", "set", "arrange", "position"),
        "find" to listOf("discover", "locate", "uncover", "track down"),
        "wait" to listOf("hold on", "be patient", "stand by"),
        "start" to listOf("begin", "kick off", "launch", "embark on"),
        "finish" to listOf("end", "complete", "wrap up", "conclude"),
        "try" to listOf("attempt", "strive to", "have a go at", "test out"),
        "help" to listOf("assist", "support", "back up", "lend a hand"),
        "small" to listOf("tiny", "little", "minute", "microscopic"),
        "fast" to listOf("rapid", "swift", "quick", "speedy"),
        "slow" to listOf("gradual", "calm", "laid-back", "unhurried"),
        "new" to listOf("recent", "fresh", "brand-new", "just arrived"),
        "old" to listOf("ancient", "aged", "veteran", "seasoned"),
        "easy" to listOf("simple", "elementary", "straightforward", "effortless"),
        "sure" to listOf("certain", "convinced", "confident", "determined"),
        "fantastic" to listOf("incredible", "extraordinary", "exceptional", "spectacular", "phenomenal"),
        "terrible" to listOf("horrible", "dreadful", "awful", "atrocious"),
        "interesting" to listOf("fascinating", "intriguing", "curious", "stimulating"),
        "boring" to listOf("tedious", "monotonous", "dull", "mind-numbing"),
        "funny" to listOf("hilarious", "amusing", "comical", "entertaining"),
        "slowly" to listOf("bit by bit", "gradually", "calmly", "step by step"),
        "quickly" to listOf("rapidly", "in a flash", "right away", "in an instant"),
        "easily" to listOf("without trouble", "smoothly", "effortlessly", "no problem"),
        "certainly" to listOf("surely", "for sure", "without a doubt", "obviously"),
        "probably" to listOf("likely", "presumably", "almost certainly"),
        "so" to listOf("therefore", "thus", "hence", "as a result"),
        "but" to listOf("however", "nonetheless", "yet", "even so"),
        "because" to listOf("since", "given that", "seeing as", "as"),
        "even though" to listOf("although", "despite that", "notwithstanding", "in spite of that")
    )

    /**
     * Each nature maps to three groups of interjections. varyInterjection and getInterjection pick
     * a group uniformly and then an entry, so entries in a larger group are drawn less often. In
     * "jolly" the first group has 5 entries and the others have 4, which gives each first-group
     * entry a chance of 1/3 × 1/5 = 1/15, against 1/12 for each of the rest. Natures missing from
     * the table fall back to "calm".
     */
    private val natureInterjections_IT: Map<String, List<List<String>>> = mapOf(
        "jolly" to listOf(
            listOf("Yay!", "Yeee!", "Wohoo!", "Evviva!", "Fantastico!"),
            listOf("Hehe!", "Ahaha!", "Ihih!", "Eheheh!"),
            listOf("Che bello!", "Troppo figo!", "Pazzesco!", "Incredibile!")
        ),
        "brave" to listOf(
            listOf("Hmph!", "Hah!", "Tch!", "Bene!"),
            listOf("Avanti!", "Forza!", "Andiamo!", "Coraggio!"),
            listOf("Perfetto!", "Esatto!", "Così si fa!", "Ecco!")
        ),
        "timid" to listOf(
            listOf("U-um...", "E-eh...", "C-cioè...", "Ecco..."),
            listOf("F-forse...", "S-se...", "M-magari...", "P-penso..."),
            listOf("*gulp*", "*trema*", "*esita*", "*sussurra*")
        ),
        "calm" to listOf(
            listOf("Hmm...", "Vediamo...", "Dunque...", "Allora..."),
            listOf("Interessante...", "Curioso...", "Notevole...", "Già..."),
            listOf("*riflette*", "*pondera*", "*medita*", "*considera*")
        ),
        "sassy" to listOf(
            listOf("Pfft!", "Tsk!", "Hmph!", "Bah!"),
            listOf("Ovviamente!", "Naturalmente!", "Chiaramente!", "Evidentemente!"),
            listOf("Che noia...", "Ma dai...", "Seriamente?", "Davvero?")
        ),
        "naive" to listOf(
            listOf("Oh!", "Ooh!", "Wow!", "Ehi!"),
            listOf("Davvero?!", "Sul serio?!", "Incredibile!", "Pazzesco!"),
            listOf("Boh!", "Mah!", "Chissà!", "Non so!")
        ),
        "lonely" to listOf(
            listOf("*sigh*", "*sospiro*", "Già...", "Eh..."),
            listOf("...", "Mh...", "Forse...", "Chissà..."),
            listOf("*guarda lontano*", "*occhi bassi*", "*silenzio*", "*tristezza*")
        ),
        "naughty" to listOf(
            listOf("Hehehe!", "Kekeke!", "Mwhaha!", "Ihihi!"),
            listOf("Ops!", "Ooops!", "Uh oh!", "Ehm..."),
            listOf("*sguardo furbo*", "*ghigno*", "*occhiolino*", "*sorrisetto*")
        ),
        "gentle" to listOf(
            listOf("Oh caro...", "Tesoro...", "Piccolo...", "Caro..."),
            listOf("*sorriso dolce*", "*carezza*", "*abbraccio*", "*tenerezza*"),
            listOf("Dai...", "Su...", "Tranquillo...", "Va bene...")
        ),
        "adamant" to listOf(
            listOf("BAM!", "WHAM!", "ORA!", "ADESSO!"),
            listOf("Deciso!", "Fatto!", "Punto!", "Basta!"),
            listOf("Assolutamente!", "Certamente!", "Senza dubbio!", "Definitivamente!")
        )
    )

    /**
     * Same ten nature keys and the same group sizes as the Italian table, so a nature name
     * resolves the same way in either language.
     */
    private val natureInterjections_EN: Map<String, List<List<String>>> = mapOf(
        "jolly" to listOf(
            listOf("Yay!", "Yeee!", "Wohoo!", "Hooray!", "Awesome!"),
            listOf("Hehe!", "Ahaha!", "Heheh!", "Teehee!"),
            listOf("How cool!", "So awesome!", "Amazing!", "Incredible!")
        ),
        "brave" to listOf(
            listOf("Hmph!", "Hah!", "Tch!", "Good!"),
            listOf("Onward!", "Let's go!", "Come on!", "Courage!"),
            listOf("Perfect!", "Exactly!", "That's the way!", "There!")
        ),
        "timid" to listOf(
            listOf("U-um...", "E-eh...", "I-I mean...", "Well..."),
            listOf("M-maybe...", "I-if...", "P-perhaps...", "I-I think..."),
            listOf("*gulp*", "*trembles*", "*hesitates*", "*whispers*")
        ),
        "calm" to listOf(
            listOf("Hmm...", "Let's see...", "Well then...", "So..."),
            listOf("Interesting...", "Curious...", "Remarkable...", "Indeed..."),
            listOf("*reflects*", "*ponders*", "*meditates*", "*considers*")
        ),
        "sassy" to listOf(
            listOf("Pfft!", "Tsk!", "Hmph!", "Bah!"),
            listOf("Obviously!", "Naturally!", "Clearly!", "Evidently!"),
            listOf("How boring...", "Oh come on...", "Seriously?", "Really?")
        ),
        "naive" to listOf(
            listOf("Oh!", "Ooh!", "Wow!", "Hey!"),
            listOf("Really?!", "For real?!", "Incredible!", "Amazing!"),
            listOf("Huh!", "Hmm!", "Who knows!", "I dunno!")
        ),
        "lonely" to listOf(
            listOf("*sigh*", "*deep breath*", "Yeah...", "Eh..."),
            listOf("...", "Mm...", "Maybe...", "Who knows..."),
            listOf("*gazes afar*", "*looks down*", "*silence*", "*sadness*")
        ),
        "naughty" to listOf(
            listOf("Hehehe!", "Kekeke!", "Mwhaha!", "Heeheehee!"),
            listOf("Oops!", "Whoopsie!", "Uh oh!", "Umm..."),
            listOf("*sly look*", "*smirk*", "*wink*", "*grin*")
        ),
        "gentle" to listOf(
            listOf("Oh dear...", "Sweetheart...", "Little one...", "Dear..."),
            listOf("*warm smile*", "*gentle touch*", "*soft hug*", "*tenderness*"),
            listOf("Come now...", "There there...", "Easy now...", "It's okay...")
        ),
        "adamant" to listOf(
            listOf("BAM!", "WHAM!", "NOW!", "RIGHT NOW!"),
            listOf("Decided!", "Done!", "Period!", "Enough!"),
            listOf("Absolutely!", "Certainly!", "Without a doubt!", "Definitely!")
        )
    )

    /**
     * Keys are the three starter types that addSentenceStarter chooses from. Each list begins with
     * an empty string, so the drawn starter can be empty and the text is then left as it is: 1
     * chance in 10 for "statement" and 1 in 6 for the other two. startsWithStarter checks the
     * non-empty entries of all three lists, whatever the nature.
     */
    private val sentenceStarters_IT: Map<String, List<String>> = mapOf(
        "statement" to listOf("", "Sai, ", "Beh, ", "Allora, ", "Vedi, ", "Ecco, ", "Insomma, ", "Comunque, ", "In effetti, ", "A dire il vero, "),
        "question" to listOf("", "Ma ", "Però ", "Scusa ma ", "Dimmi, ", "Ehi, "),
        "emotional" to listOf("", "Oh, ", "Ah, ", "Eh, ", "Mh, ", "Uff, ")
    )

    /**
     * English lists with the same shape: 10 statement, 6 question and 6 emotional entries, each
     * list led by the empty string.
     */
    private val sentenceStarters_EN: Map<String, List<String>> = mapOf(
        "statement" to listOf("", "You know, ", "Well, ", "So, ", "See, ", "Here's the thing, ", "Basically, ", "Anyway, ", "Actually, ", "To be honest, "),
        "question" to listOf("", "But ", "Though ", "Sorry but ", "Tell me, ", "Hey, "),
        "emotional" to listOf("", "Oh, ", "Ah, ", "Eh, ", "Mm, ", "Ugh, ")
    )

    /**
     * varyEnding appends these after stripping trailing '.', '!', '?' and spaces. Entries that
     * start with a space add a word after the sentence; the others only replace its punctuation.
     * varyEnding maps every nature onto one of these four keys.
     */
    private val sentenceEnders_IT: Map<String, List<String>> = mapOf(
        "confident" to listOf(".", "!", " ecco.", " punto.", " chiaro?"),
        "uncertain" to listOf("...", "?", " credo.", " forse.", " magari."),
        "excited" to listOf("!", "!!", " evviva!", " fantastico!", " yay!"),
        "sad" to listOf("...", " purtroppo.", " ahimè.", " sigh.", " già.")
    )

    /**
     * Same four ending types as the Italian table, so varyEnding's lookup finds a list in either
     * language.
     */
    private val sentenceEnders_EN: Map<String, List<String>> = mapOf(
        "confident" to listOf(".", "!", " there.", " period.", " clear?"),
        "uncertain" to listOf("...", "?", " I think.", " maybe.", " perhaps."),
        "excited" to listOf("!", "!!", " hooray!", " awesome!", " yay!"),
        "sad" to listOf("...", " unfortunately.", " alas.", " sigh.", " yeah.")
    )

    /**
     * Looked up by getEmotionalExpression with a lower-cased emotion name; an emotion not listed
     * here draws from "happy" instead.
     */
    private val emotionalExpressions_IT: Map<String, List<String>> = mapOf(
        "happy" to listOf("Sono così felice!", "Che gioia!", "Non potrei essere più contento!", "Mi sento benissimo!", "È fantastico!", "Adoro questo momento!", "Il mio cuore esplode di gioia!", "Evviva!", "Che meraviglia!"),
        "sad" to listOf("Mi sento giù...", "Che tristezza...", "Non sto molto bene...", "Il mio cuore è pesante...", "Mi manca qualcosa...", "Sono malinconico...", "*sospiro profondo*", "Vorrei stare meglio...", "È tutto così grigio..."),
        "angry" to listOf("Sono furioso!", "Questo mi fa arrabbiare!", "Non lo sopporto!", "Basta così!", "Sono stufo!", "Mi dà sui nervi!", "Grr!", "Che rabbia!", "Inaccettabile!"),
        "scared" to listOf("Ho paura...", "Sono terrorizzato...", "Mi spaventa...", "*trema*", "Non mi piace per niente...", "Aiuto...", "Che paura!", "Mi fa venire i brividi...", "Voglio scappare..."),
        "excited" to listOf("Non vedo l'ora!", "Sono eccitatissimo!", "Che emozione!", "FANTASTICO!", "Non ci posso credere!", "È incredibile!", "Wow wow wow!", "Sto esplodendo!", "Troppo bello!"),
        "tired" to listOf("Sono stanchissimo...", "*sbadiglio*", "Ho bisogno di riposo...", "Non ce la faccio più...", "Le palpebre pesano...", "Zzz...", "Un pisolino...", "Sono esausto...", "Che fatica...")
    )

    /**
     * English counterpart with the same six emotion keys and nine phrases each.
     */
    private val emotionalExpressions_EN: Map<String, List<String>> = mapOf(
        "happy" to listOf("I'm so happy!", "What joy!", "I couldn't be more pleased!", "I feel amazing!", "This is fantastic!", "I love this moment!", "My heart is bursting with joy!", "Hooray!", "How wonderful!"),
        "sad" to listOf("I'm feeling down...", "How sad...", "I'm not doing so well...", "My heart feels heavy...", "I'm missing something...", "I feel so blue...", "*deep sigh*", "I wish I felt better...", "Everything feels so grey..."),
        "angry" to listOf("I'm furious!", "This makes me so angry!", "I can't stand it!", "That's enough!", "I'm fed up!", "It gets on my nerves!", "Grr!", "So frustrating!", "Unacceptable!"),
        "scared" to listOf("I'm afraid...", "I'm terrified...", "This scares me...", "*trembles*", "I don't like this at all...", "Help...", "How scary!", "It gives me chills...", "I want to run away..."),
        "excited" to listOf("I can't wait!", "I'm so excited!", "What a thrill!", "AMAZING!", "I can't believe it!", "This is incredible!", "Wow wow wow!", "I'm bursting!", "So cool!"),
        "tired" to listOf("I'm so tired...", "*yawn*", "I need some rest...", "I can't go on...", "My eyelids are so heavy...", "Zzz...", "A little nap...", "I'm exhausted...", "So tiring...")
    )

    /**
     * Keys are the Italian type names that restructureWithPattern returns in both languages. Each
     * lambda inserts the cleaned, lower-cased sentence exactly where $text stands and capitalises
     * nothing further.
     */
    private val sentencePatterns_IT: Map<String, List<(String) -> String>> = mapOf(
        "felice" to listOf(
            { text: String -> "$text! Evviva!" },
            { text: String -> "Che bello $text! Sono felice!" },
            { text: String -> "Non potrei essere più contento $text!" },
            { text: String -> "$text mi fa sentire così bene!" },
            { text: String -> "Che meraviglia $text! Adoro tutto questo!" },
            { text: String -> "$text mi riempie il cuore di gioia!" }
        ),
        "azione" to listOf(
            { text: String -> "Andiamo $text! L'avventura ci aspetta!" },
            { text: String -> "$text! Corriamo verso l'avventura!" },
            { text: String -> "Forza $text! Facciamolo ora!" },
            { text: String -> "$text! Pronti, via!" },
            { text: String -> "Avanti $text! Il tempo è vostro alleato!" },
            { text: String -> "$text! Ogni secondo è prezioso!" }
        ),
        "osservazione" to listOf(
            { text: String -> "Oh guarda, $text! Che cosa interessante!" },
            { text: String -> "Mmm, $text! Dovrei approfondire..." },
            { text: String -> "Beh, $text. Non è esattamente quello che mi aspettavo..." },
            { text: String -> "Interessante $text... chiedo di più." },
            { text: String -> "Ah, $text! Non lo sapevo!" },
            { text: String -> "Oh cielo, $text! Questa sì che è una scoperta!" }
        ),
        "domanda" to listOf(
            { text: String -> "Mi stavo chiedendo anch'io... $text. Fatemi riflettere." },
            { text: String -> "Che domanda interessante $text. Lasciate provare..." },
            { text: String -> "$text? Uhm, lasciate che ci pensino." },
            { text: String -> "Bella domanda. $text. Vediamo chi ' avvia" },
            { text: String -> "Mi chiedo veramente $text. Chi ha l'ispidea?" },
            { text: String -> "$text? Ch... Creo che lasciate a me questa eterna domanda!" }
        )
    )

    /**
     * Uses the same four Italian keys as the Italian table, because restructureWithPattern looks
     * up "felice", "azione", "osservazione" or "domanda" whatever the language.
     */
    private val sentencePatterns_EN: Map<String, List<(String) -> String>> = mapOf(
        "felice" to listOf(
            { text: String -> "$text! Yaaay!" },
            { text: String -> "How great $text! I'm happy!" },
            { text: String -> "I couldn't be more pleased $text!" },
            { text: String -> "$text makes me feel so good!" },
            { text: String -> "How wonderful $text! I love it!" },
            { text: String -> "$text fills my heart with joy!" }
        ),
        "azione" to listOf(
            { text: String -> "Let's go $text! I'll take care of this!" },
            { text: String -> "$text! Getting everything ready!" },
            { text: String -> "Alright $text! Ready for action!" },
            { text: String -> "$text! Mission accepted!" },
            { text: String -> "$text! Let's go! This is the moment!" },
            { text: String -> "Quickly $text! Time is precious!" }
        ),
        "osservazione" to listOf(
            { text: String -> "Look what $text! This is fascinating!" },
            { text: String -> "Mm $text... this is really interesting." },
            { text: String -> "Well $text... This shouldn't exist, but here we are." },
            { text: String -> "Interesting $text! This is new for me!" },
            { text: String -> "Ah $text! This is something new!" },
            { text: String -> "Wow $text! This explains a lot..." }
        ),
        "domanda" to listOf(
            { text: String -> "$text? Let me think about it a moment..." },
            { text: String -> "That's a good question $text! Wait a moment..." },
            { text: String -> "$text? Hmm, more information needed." },
            { text: String -> "$text! Now does the real challenge begin!" },
            { text: String -> "So nice $text! I'd say that's acceptable." },
            { text: String -> "$text? Heeeey!! What a mind puzzler!" }
        )
    )

    /**
     * Keys are the five tones that applyToneVariation maps natures onto, and each tone has a list
     * in both this table and the English one. Some lambdas repeat the text: "$text, $text! Che
     * bello!" turns "ciao" into "ciao, ciao! Che bello!".
     */
    private val toneVariations_IT: Map<String, List<(String) -> String>> = mapOf(
        "enthusiastic" to listOf(
            { text: String -> "$text!!!" },
            { text: String -> "Ah, $text, evviva!" },
            { text: String -> "YEEEE $text!" },
            { text: String -> "$text, $text! Che bello!" },
            { text: String -> "OOO $text! Che meraviglia!" }
        ),
        "hesitant" to listOf(
            { text: String -> "B-beh, $text..." },
            { text: String -> "Ecco, $text..." },
            { text: String -> "V-Ver, $text..." },
            { text: String -> "A-allora, $text..." },
            { text: String -> "U-ui, $text..." }
        ),
        "confident" to listOf(
            { text: String -> "SO $text!" },
            { text: String -> "Certo, $text!" },
            { text: String -> "OVVIAMENTE, $text!" },
            { text: String -> "Chiaramente, $text!" },
            { text: String -> "SENZA DUBBIO, $text!" }
        ),
        "thoughtful" to listOf(
            { text: String -> "Mmm, $text..." },
            { text: String -> "Ricordo, $text..." },
            { text: String -> "Interessante, $text..." },
            { text: String -> "Curioso, $text..." },
            { text: String -> "Notevole, $text..." }
        ),
        "playful" to listOf(
            { text: String -> "Hehe, $text!" },
            { text: String -> "Yaaay, $text!" },
            { text: String -> "OHOOO, $text!" },
            { text: String -> "Kekeke, $text!" },
            { text: String -> "Heeheeheehee, $text!" }
        )
    )

    /**
     * English table with the same five tones and five lambdas per tone; under "confident", the
     * text "ok" can become "I KNOW ok!".
     */
    private val toneVariations_EN: Map<String, List<(String) -> String>> = mapOf(
        "enthusiastic" to listOf(
            { text: String -> "$text!!!" },
            { text: String -> "Ooh, $text, hooray!" },
            { text: String -> "WOOHOO $text!" },
            { text: String -> "$text, $text! That's amazing!" },
            { text: String -> "WOW $text! That's wonderful!" }
        ),
        "hesitant" to listOf(
            { text: String -> "W-well, $text..." },
            { text: String -> "Y-you know, $text..." },
            { text: String -> "M-maybe, $text..." },
            { text: String -> "W-what if, $text..." },
            { text: String -> "U-uh, $text..." }
        ),
        "confident" to listOf(
            { text: String -> "I KNOW $text!" },
            { text: String -> "Of course, $text!" },
            { text: String -> "OBVIOUSLY, $text!" },
            { text: String -> "Clearly, $text!" },
            { text: String -> "WITHOUT DOUBT, $text!" }
        ),
        "thoughtful" to listOf(
            { text: String -> "Hmm, $text..." },
            { text: String -> "Let me think, $text..." },
            { text: String -> "That's interesting, $text..." },
            { text: String -> "Quite curious, $text..." },
            { text: String -> "Noteworthy, $text..." }
        ),
        "playful" to listOf(
            { text: String -> "Hehe, $text!" },
            { text: String -> "Yaaay, $text!" },
            { text: String -> "OHOHO, $text!" },
            { text: String -> "Kekeke, $text!" },
            { text: String -> "Heeheeheehee, $text!" }
        )
    )

    /*
     * LexicalVariety avoids the "repetitive phrases" issue.
     * Uses synonym-based variation and supports EN/IT via Lang.
     */
    // Language-dependent word banks, resolved on every access
    private val synonymBank: Map<String, List<String>>
        get() = Lang.tMap(synonymBank_IT, synonymBank_EN)

    /** Whole-word, case-insensitive matchers for the synonym keys, built once per word. */
    private val wholeWordRegexes = ConcurrentHashMap<String, Regex>()

    /**
     * Returns the cached matcher for a key, building it on first use. The lookarounds require that
     * no Unicode letter sits directly before or after the match. So "so" matches in "so, ok" but
     * not inside "sono", and digits, punctuation, spaces or the string's ends all count as
     * boundaries.
     */
    private fun wholeWord(word: String): Regex = wholeWordRegexes.getOrPut(word) {
        Regex("(?<!\\p{L})" + Regex.escape(word) + "(?!\\p{L})", RegexOption.IGNORE_CASE)
    }
    private val natureInterjections: Map<String, List<List<String>>>
        get() = Lang.tMap(natureInterjections_IT, natureInterjections_EN)
    private val sentenceStarters: Map<String, List<String>>
        get() = Lang.tMap(sentenceStarters_IT, sentenceStarters_EN)
    private val sentenceEnders: Map<String, List<String>>
        get() = Lang.tMap(sentenceEnders_IT, sentenceEnders_EN)

    // Emotional expressions bank
    private val emotionalExpressions: Map<String, List<String>>
        get() = Lang.tMap(emotionalExpressions_IT, emotionalExpressions_EN)

    /**
     * Apply lexical variety to a response
     */
    fun applyVariety(
        text: String,
        nature: String,
        pokemonId: String = ""
    ): String {
        // Each step below works on the previous step's output, so the order matters. Synonyms are
        // swapped before interjections are searched for, and avoidRepetition sees the fully varied
        // text, which is also what gets stored for later comparisons.
        var result = text

        // Get repetition counter to adjust variation chance
        val repCount = if (pokemonId.isNotBlank()) {
            // The counter was set by this id's previous avoidRepetition call, so the chances below
            // react to how repetitive the last output was, not to the current text. A blank id
            // always gives 0 and leaves all per-id state untouched.
            repetitionCounters.getOrDefault(pokemonId, 0)
        } else 0

        // Calculate variation probabilities with repetition boost
        // More variation applied when text is repetitive
        val synonymChance = (0.35f + repCount * 0.10f).coerceAtMost(0.70f)
        // Each chance grows with the counter up to its cap. With repCount 2 the chances are
        // synonym 0.55, interjection 0.75, starter 0.45 and ending 0.46. With repCount 3 they are
        // 0.65, 0.80 (capped from 0.85), 0.50 (capped from 0.55) and 0.50 (capped from 0.54). From
        // repCount 4 on, all four sit at their caps.
        val interjectionChance = (0.55f + repCount * 0.10f).coerceAtMost(0.80f)
        val starterChance = (0.25f + repCount * 0.10f).coerceAtMost(0.50f)
        val endingChance = (0.30f + repCount * 0.08f).coerceAtMost(0.50f)

        // 1. Apply synonym replacement with adaptive probability
        result = applySynonyms(result, synonymChance)

        // 2. Vary interjections based on nature
        if (Random.nextFloat() < interjectionChance) {
            // varyInterjection only swaps an interjection that is already in the text. When none
            // of the nature's entries appear, the text passes through unchanged even though the
            // draw succeeded.
            result = varyInterjection(result, nature)
        }

        // 3. Sometimes prepend a sentence starter if none is present
        if (Random.nextFloat() < starterChance && !startsWithStarter(result)) {
            // startsWithStarter stops a second opener from being stacked, as in "Beh, Allora,
            // ...". The starter type comes from the nature, but the check uses every non-empty
            // starter of the current language.
            result = addSentenceStarter(result, nature)
        }

        // 4. Vary sentence endings based on emotion
        if (Random.nextFloat() < endingChance) {
            // varyEnding always replaces the final punctuation, so a question can end with "." for
            // a confident nature; the random draw is the only thing that limits this.
            result = varyEnding(result, nature)
        }

        // 5. Structural variation when repetitive
        if (repCount >= 3 && Random.nextFloat() < 0.60f) {
            // Runs only once the counter reaches 3, meaning the previous three results in a row
            // were judged similar, and then 60% of the time.
            result = addStructuralVariation(result, nature)
        }

        // 6. Track repetitions for adaptive behavior
        if (pokemonId.isNotBlank()) {
            // Must run last: it compares the finished text with this id's history, may prepend a
            // connector or restructure the text, stores the result and sets the counter that the
            // next call reads at the top.
            result = avoidRepetition(result, pokemonId)
        }

        // Trimming happens after avoidRepetition has stored the phrase, so the stored copy can
        // keep leading or trailing spaces that the caller never sees.
        return result.trim()
    }

    /**
     * Add structural variations to break repetitive patterns
     */
    private fun addStructuralVariation(text: String, nature: String): String {
        // The nature is lower-cased, so "Jolly" and "jolly" choose the same group, and natures
        // outside the four named groups get the generic list. Lang.isEnglish chooses the language
        // of the added phrases, not the language of the text.
        val variations = when (nature.lowercase()) {
            "jolly", "hasty", "naive" -> if (Lang.isEnglish()) listOf(
                { t: String ->
                    val starters = listOf("Hmm, ", "Mmm, ", "So, ", "Right then, ", "Alright, ")
                    // Prepends a filler and lower-cases the first character of the text; "Ok!" can
                    // become "Right then, ok!".
                    val starter = starters.random()
                    val lower = t.replaceFirstChar { it.lowercase() }
                    "$starter$lower"
                },
                { t: String ->
                    val replacements = listOf(
                        " you know what? " to ". That's what I think.",
                        "! " to ", you know, ",
                        ". " to ". So you see, "
                    )
                    // String.replace swaps every occurrence of the chosen pattern, not only the
                    // first, and a pattern that is absent leaves the text unchanged. For example,
                    // "Yay! Let's go! Now" with the "! " pair becomes "Yay, you know, Let's go,
                    // you know, Now".
                    val (old, new) = replacements.random()
                    t.replace(old, new)
                },
                { t: String -> if (!t.startsWith("So ") && !t.startsWith("I mean ")) "So $t" else t },
                { t: String -> t.replace("!", "...").replace("?", "...") }
            ) else listOf(
                { t: String ->
                    val starters = listOf("Mmm, ", "Allora, ", "Capisco, ", "Ok, ", "Chiaro, ")
                    val starter = starters.random()
                    val lower = t.replaceFirstChar { it.lowercase() }
                    "$starter$lower"
                },
                { t: String ->
                    val replacements = listOf(
                        " sai cosa? " to ". Ecco cosa penso.",
                        "! " to ", capisci il mio punto? ",
                        ". " to ". E' cosi' e basta. "
                    )
                    // As in the English branch, every occurrence is replaced, so with the ". "
                    // pair each sentence break gains ". E' cosi' e basta. ".
                    val (old, new) = replacements.random()
                    t.replace(old, new)
                },
                { t: String -> if (!t.startsWith("Allora ") && !t.startsWith("Comunque ")) "Allora $t" else t },
                { t: String -> t.replace("!", "...").replace("?", "...") }
            )
            "bashful", "timid", "careful" -> if (Lang.isEnglish()) listOf(
                { t: String -> "Um... I was wondering if... $t" },
                { t: String -> "${t}... I think. I'm not completely sure, but yes." },
                { t: String -> "Maybe, just possibly... ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> if (t.endsWith("?")) t else "${t.trimEnd('.', '!')}?" }
            ) else listOf(
                { t: String -> "Ehm... ero curioso se... $t" },
                { t: String -> "${t}... credo. Non sono completamente sicuro, ma si'." },
                { t: String -> "Forse, probabilmente... ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> if (t.endsWith("?")) t else "${t.trimEnd('.', '!')}?" }
            )
            "adamant", "bold", "brave" -> if (Lang.isEnglish()) listOf(
                { t: String -> "Look, here's the thing: $t" },
                { t: String -> "${t}. I know what I'm talking about." },
                { t: String -> "Now listen carefully: ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> "Here's how it really is: $t" }
            ) else listOf(
                { t: String -> "Guarda, ecco la cosa: $t" },
                { t: String -> "${t}. So di cosa sto parlando." },
                { t: String -> "Ora ascolta attentamente: ${t.replaceFirstChar { it.lowercase() }}" },
                { t: String -> "Ecco com'e' davvero: $t" }
            )
            "gentle", "calm", "mild" -> if (Lang.isEnglish()) listOf(
                { t: String -> "If I may gently suggest: $t" },
                { t: String ->
                    val fixed = t.replace("I think", "Perhaps").replace("I believe", "I feel")
                    "If I may say so, $fixed"
                },
                { t: String -> "In a quiet moment, $t" },
                { t: String -> "With respect to that matter, $t" }
            ) else listOf(
                { t: String -> "Se posso suggerirti gentilmente: $t" },
                { t: String ->
                    val fixed = t.replace("penso", "forse").replace("credo", "mi sembra")
                    "Se mi permetti, $fixed"
                },
                { t: String -> "In un momento tranquillo, $t" },
                { t: String -> "Riguardo a quella questione, $t" }
            )
            else -> if (Lang.isEnglish()) listOf(
                { t: String ->
                    val sentences = t.split(". ")
                    // Sentences are split only on ". ". A single sentence, or text whose breaks
                    // are only "!" or "?", comes back unchanged, and longer text has its pieces
                    // put in a random order.
                    if (sentences.size > 1) {
                        sentences.shuffled().joinToString(". ")
                    } else t
                },
                { t: String -> "While we're on the subject, $t" },
                { t: String -> "Speaking of which, ${t.replaceFirstChar { it.lowercase() }}" }
            ) else listOf(
                { t: String ->
                    val sentences = t.split(". ")
                    if (sentences.size > 1) {
                        sentences.shuffled().joinToString(". ")
                    } else t
                },
                { t: String -> "Comunque, $t" },
                { t: String -> "A proposito, ${t.replaceFirstChar { it.lowercase() }}" }
            )
        }
        // Picks one rewrite uniformly from the chosen list and applies it once. The lists hold
        // four entries for each named group and three for the fallback group.
        return variations.random()(text)
    }

    /**
     * Walks the language's synonym table in its written order. For each key found as a whole word,
     * it replaces the key's first match with probability chance and stops after four replacements.
     * Later keys are tested against the text already rewritten, so an inserted synonym can itself
     * be replaced: "sono" may become "mi sento", and the later key "sento" can then match inside
     * it. With chance 0.35 and two matching keys, the expected number of swaps is 0.7.
     */
    private fun applySynonyms(text: String, chance: Float = 0.35f): String {
        var result = text
        var replacements = 0
        val maxReplacements = 4 // Allow multiple replacements for more variety

        // The loop also stops once four swaps are done, so when many keys match, those near the
        // top of the table are favoured.
        for ((key, synonyms) in synonymBank) {
            if (replacements >= maxReplacements) break
            // Whole-word match, case-insensitive
            val keyRegex = wholeWord(key)
            // The match is tested before the random draw, so keys absent from the text do not
            // consume a draw.
            if (keyRegex.containsMatchIn(result)) {
                if (Random.nextFloat() < chance) {
                    // The synonym is drawn uniformly from the key's list. The case check below is
                    // a plain, case-sensitive substring test on the whole text. For "Sono qui"
                    // with key "sono", "Sono" is found, so "mi trovo" becomes "Mi trovo" and the
                    // result reads "Mi trovo qui".
                    val synonym = synonyms.random()

                    // Case-aware replacement logic
                    val replacement = when {
                        // If the text contains the capitalized key, capitalize the synonym too
                        result.contains(key.replaceFirstChar { it.uppercase() }) ->
                            synonym.replaceFirstChar { it.uppercase() }

                        else -> synonym
                    }

                    // Use replaceFirst to only change the first occurrence
                    result = keyRegex.replaceFirst(result, Regex.escapeReplacement(replacement))
                    // The count goes up only when a swap happened; a failed draw does not use up
                    // one of the four.
                    replacements++
                }
            }
        }

        return result
    }

    /**
     * Searches the nature's interjections in table order and rewrites only the first one found
     * anywhere in the text, ignoring case. The new interjection is drawn by group, then by entry,
     * and can equal the old one. For "calm", the text "Hmm... certo" has "Hmm..." found first,
     * which may become "*medita* certo".
     */
    private fun varyInterjection(text: String, nature: String): String {
        // Fall back to the calm interjections for unknown natures
        val interjections = natureInterjections[nature.lowercase()]
            ?: natureInterjections["calm"]
            ?: return text

        // Flattening fixes the search order: the first group's entries are tried before the second
        // group's, and those before the third group's.
        val allInterjections = interjections.flatten()
        for (interj in allInterjections) {
            if (text.contains(interj, ignoreCase = true)) {
                val newInterj = interjections.random().random()
                return text.replaceFirst(interj, newInterj, ignoreCase = true)
            }
        }

        return text
    }

    /**
     * Empty entries are skipped because every string starts with the empty string, which would
     * make every text count as already having a starter.
     */
    private fun startsWithStarter(text: String): Boolean {
        return sentenceStarters.values.flatten().any { it.isNotEmpty() && text.startsWith(it, ignoreCase = true) }
    }

    /**
     * Maps the nature to a starter type, with "emotional" for unknown natures, and draws a
     * starter. The text's first character is lower-cased only when the starter is non-empty:
     * "calm" with "Beh, " turns "Sto bene" into "Beh, sto bene".
     */
    private fun addSentenceStarter(text: String, nature: String): String {
        val starterType = when (nature.lowercase()) {
            "calm", "careful", "serious" -> "statement"
            "naive", "curious" -> "question"
            else -> "emotional"
        }

        val starter = sentenceStarters[starterType]?.random() ?: ""
        return if (starter.isNotEmpty()) "$starter${text.replaceFirstChar { it.lowercase() }}" else text
    }

    /**
     * Picks an ending type from the nature, with "confident" for unknown natures, and swaps the
     * trailing punctuation. With "hasty", "Andiamo! " is trimmed to "Andiamo" and may become
     * "Andiamo!!" or "Andiamo yay!".
     */
    private fun varyEnding(text: String, nature: String): String {
        val endingType = when (nature.lowercase()) {
            "adamant", "bold", "brave" -> "confident"
            "hasty", "jolly", "naive" -> "excited"
            "lonely", "quiet" -> "sad"
            "bashful", "timid", "careful" -> "uncertain"
            else -> "confident"
        }

        val endings = sentenceEnders[endingType] ?: return text
        val ending = endings.random()

        // Replace ending punctuation
        val trimmed = text.trimEnd('.', '!', '?', ' ')
        // Spaces are trimmed together with the punctuation, so an ending such as " forse." is
        // joined by exactly one space, and an ellipsis "..." is removed entirely before the new
        // ending.
        return "$trimmed$ending"
    }

    /**
     * Track recent phrases to avoid exact repetition
     * Uses semantic hashing to catch similar phrases
     */
    private fun avoidRepetition(text: String, pokemonId: String): String {
        // The per-id lists are created on first use and then edited in place, so the checks below
        // and the appends after them act on the same list instances that later calls see.
        val recent = recentPhrases.getOrPut(pokemonId) { mutableListOf() }
        val hashes = semanticHashes.getOrPut(pokemonId) { mutableListOf() }

        // Check for semantic similarity, not just exact match
        val currentHash = calculateSemanticHash(text)
        // At this point recent and hashes hold only earlier results, so the text is never compared
        // with itself.
        val isSimilar = checkSimilarity(text, recent, currentHash, hashes)

        val result = if (isSimilar) {
            // Increment repetition counter
            val count = repetitionCounters.getOrDefault(pokemonId, 0)
            // applyVariation receives the count from before this increment. Across an unbroken run
            // of similar results, the first gets level 0, the third gets level 2 and the fifth
            // gets level 4.
            repetitionCounters[pokemonId] = count + 1

            applyVariation(text, count)
        } else {
            // Reset counter on variety
            repetitionCounters[pokemonId] = 0
            // A single result that is not similar resets the counter, so the higher variation
            // levels need an unbroken run of similar results.
            text
        }

        // The varied result is stored and hashed, not the original text, so the next call is
        // compared with what was actually returned. When a variation was applied, the stored hash
        // reflects the new wording.
        recent.add(result)
        hashes.add(calculateSemanticHash(result))

        // Keep only the most recent phrases and hashes
        if (recent.size > MAX_RECENT_PHRASES) recent.removeAt(0)
        // Each call adds exactly one phrase and one hash, so removing the single oldest entry is
        // enough to keep both lists at their caps.
        if (hashes.size > MAX_SEMANTIC_HASHES) hashes.removeAt(0)

        return result
    }

    /**
     * Hash of the sorted significant words (longer than 3 letters), ignoring punctuation and order
     */
    private fun calculateSemanticHash(text: String): Int {
        // Lower-cases first, then deletes every character other than a-z, the listed accented
        // vowels and whitespace. This shortens words rather than splitting them, so "l'ho" becomes
        // "lho". "Che bello, oggi!" and "oggi che bello" both reduce to [bello, oggi] and hash
        // alike. A text whose words all have 3 letters or fewer gives an empty list, so all such
        // texts share one hash.
        val words = text.lowercase()
            .replace(Regex("[^a-z\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9\\s]"), "")
            .split(" ")
            .filter { it.length > 3 }
            .sorted()
        // List.hashCode depends on both the elements and their order, which is why the words are
        // sorted first. checkSimilarity treats any equal hash as a repeat without comparing the
        // words themselves.
        return words.hashCode()
    }

    /*
     * Per-language phrase variation shared across callers; recent phrases are kept per pokemonId in a
     * ConcurrentHashMap so concurrent callers can read and clear them.
     */
    // Una frase è "troppo simile" se ha lo stesso hash, lo stesso inizio o la stessa fine,
    // oppure se parole chiave o bigrammi si sovrappongono troppo con le frasi recenti
    private fun checkSimilarity(text: String, recent: List<String>, currentHash: Int, hashes: List<Int>): Boolean {
        // The checks run from cheapest to costliest, and the first one that fires decides.
        val lowerText = text.lowercase()
        if (hashes.contains(currentHash)) {
            return true
        }
        // A new text whose first 25 characters equal those of any stored phrase counts as similar
        // even if the rest differs. For texts of 20 characters or fewer the suffix is the whole
        // text, so an exact repeat of a short line is always caught while it is still stored.
        val prefix = lowerText.take(25)
        val suffix = lowerText.takeLast(20)
        if (recent.any { r -> r.lowercase().take(25) == prefix || r.lowercase().takeLast(20) == suffix }) {
            return true
        }
        // Keyword overlap is compared only with the last 10 stored phrases. {bello, giorno, oggi}
        // against {bello, giorno, sole} gives 2 shared out of 4 distinct, which is 0.5 and not
        // above 0.55, so this check alone does not fire.
        val currentKeywords = extractKeywords(lowerText)
        for (recentText in recent.takeLast(10)) {
            val recentKeywords = extractKeywords(recentText.lowercase())
            val similarity = jaccardSimilarity(currentKeywords, recentKeywords)
            if (similarity > 0.55f) {
                return true
            }
        }
        // Bigram overlap uses the last 8 phrases and a lower bar of 0.5. Punctuation stays
        // attached to the words here, so "bene!" and "bene" form different bigrams.
        val currentBigrams = getBigrams(lowerText)
        for (recentText in recent.takeLast(8)) {
            val recentBigrams = getBigrams(recentText.lowercase())
            val bigramSimilarity = jaccardSimilarity(currentBigrams, recentBigrams)
            if (bigramSimilarity > 0.5f) {
                return true
            }
        }
        return false
    }

    // Parole significative: più lunghe di 2 caratteri e non presenti tra le stop word
    private fun extractKeywords(text: String): Set<String> {
        // The stop-word set follows the current Lang setting, not the language of the text, and is
        // rebuilt on each call.
        val stopWords = if (Lang.isEnglish()) {
            setOf(
                "the", "a", "an", "that", "of", "to", "from", "in", "with", "on",
                "for", "and", "or", "but", "not", "me", "you", "it", "he", "she",
                "we", "they", "is", "am", "are", "was", "were", "be", "do", "does",
                "did", "has", "have", "had", "my", "your", "his", "her", "its", "our"
            )
        } else {
            setOf(
                "il", "la", "un", "una", "che", "di", "a", "da", "in", "con",
                "su", "per", "e", "o", "ma", "non", "mi", "ti", "si", "lo",
                "le", "li", "ci", "ne"
            )
        }
        // Adjacent separators produce empty strings, which the length filter removes along with
        // short words. Apostrophes stay inside words, so "l'amico" counts as one keyword.
        return text.split(" ", ",", ".", "!", "?")
            .filter { it.length > 2 && !stopWords.contains(it) }
            .toSet()
    }

    private fun getBigrams(text: String): Set<String> {
        // Only spaces separate words, and blank pieces from repeated spaces are dropped.
        val words = text.split(" ").filter { it.isNotBlank() }
        // One word or none gives no bigrams, which jaccardSimilarity turns into 0, so single-word
        // lines are never flagged by the bigram check.
        if (words.size < 2) {
            return emptySet()
        }
        // For "oggi fa caldo" this yields {"oggi fa", "fa caldo"}; repeated pairs collapse into
        // one entry of the set.
        return words.zipWithNext { a, b -> "$a $b" }.toSet()
    }

    private fun jaccardSimilarity(set1: Set<String>, set2: Set<String>): Float {
        // Returning 0 when either side is empty also avoids dividing by an empty union when both
        // are empty.
        if (set1.isEmpty() || set2.isEmpty()) {
            return 0.0f
        }
        val intersection = set1.intersect(set2).size
        val union = set1.union(set2).size
        // Shared elements divided by distinct elements: {a, b, c} and {b, c, d} give 2 / 4 = 0.5.
        return intersection.toFloat() / union
    }

    // Più la frase è stata ripetuta, più la variazione è profonda
    private fun applyVariation(text: String, repetitionCount: Int): String {
        // Levels 0 and 1 prepend a light connector, levels 2 and 3 an opinion lead-in, and level 4
        // or more hands the text to restructureCompletely. In both prefix branches the text's
        // first character is lower-cased, so "Va bene" can become "Comunque, va bene".
        return if (repetitionCount >= 4) {
            val restructured = restructureCompletely(text)
            restructured
        } else if (repetitionCount >= 2) {
            // The connector language follows Lang.isEnglish, not the language of the text, as it
            // does everywhere else in this object.
            val connectors = if (Lang.isEnglish()) {
                listOf(
                    "You know what I think? ",
                    "Let me tell you: ",
                    "Listen, ",
                    "Here's what I think: ",
                    "The way I see it, ",
                    "I have to say, ",
                    "Come to think of it, "
                )
            } else {
                listOf(
                    "Sai cosa penso? ",
                    "Ti dico una cosa: ",
                    "Ascolta, ",
                    "Ecco cosa ne penso: ",
                    "Per come la vedo io, ",
                    "Devo dirti che ",
                    "A pensarci bene, "
                )
            }
            connectors.random() + text.replaceFirstChar { it.lowercase() }
        } else {
            val variations = if (Lang.isEnglish()) {
                listOf(
                    "Anyway, ",
                    "By the way, ",
                    "Also, ",
                    "That said, ",
                    "In any case, ",
                    "Well, ",
                    "Right, "
                )
            } else {
                listOf(
                    "Comunque, ",
                    "A proposito, ",
                    "Tra l'altro, ",
                    "Detto ci\u00f2, ",
                    "In ogni caso, ",
                    "Beh, ",
                    "Gi\u00e0, "
                )
            }
            variations.random() + text.replaceFirstChar { it.lowercase() }
        }
    }

    private fun restructureCompletely(text: String): String {
        // The five strategies are equally likely. Emphasis, in-the-moment and thought keep the
        // text's final punctuation, while feeling and question replace it with "." and "?".
        val restructuringStrategies: List<(String) -> String> = if (Lang.isEnglish()) {
            listOf(
                { t: String -> restructureAsFeelingEn(t) },
                { t: String -> restructureAsQuestionEn(t) },
                { t: String -> restructureWithEmphasisEn(t) },
                { t: String -> restructureInTheMomentEn(t) },
                { t: String -> restructureAsThoughtEn(t) }
            )
        } else {
            listOf(
                { t: String -> restructureAsFeelingIt(t) },
                { t: String -> restructureAsQuestionIt(t) },
                { t: String -> restructureWithEmphasisIt(t) },
                { t: String -> restructureInTheMomentIt(t) },
                { t: String -> restructureAsThoughtIt(t) }
            )
        }
        return restructuringStrategies.random()(text)
    }

    // ========================================================================
    // METODI PUBBLICI - API per generare espressioni varie
    // ========================================================================

    fun getEmotionalExpression(emotion: String): String {
        // Lookup uses the lower-cased emotion. An unknown emotion draws from "happy", and "..." is
        // returned only if that entry is also missing.
        return emotionalExpressions[emotion.lowercase()]?.random()
            ?: emotionalExpressions["happy"]?.random()
            ?: "..."
    }

    /**
     * Uses the same group-then-entry draw and "calm" fallback as varyInterjection; an empty string
     * is returned only when neither key is present.
     */
    fun getInterjection(nature: String): String {
        val interjections = natureInterjections[nature.lowercase()]
            ?: natureInterjections["calm"]
            ?: return ""
        return interjections.random().random()
    }

    fun generateVariant(basePhrase: String, nature: String): String {
        // Collects candidates and draws one uniformly, so the unchanged phrase is one option among
        // three fixed candidates plus one per matching synonym key. With two matching keys there
        // are 5 candidates. The base phrase then has at least a 1 in 5 chance, and more when it
        // already starts with a capital, since the capitalised copy then equals it.
        val variants = mutableListOf(basePhrase)
        // The interjection is always joined with a space, so if getInterjection returns "" this
        // candidate begins with a space.
        variants.add(getInterjection(nature) + " " + basePhrase)
        variants.add(basePhrase.replaceFirstChar { it.uppercase() })
        synonymBank.forEach { (word, synonyms) ->
            val wordRegex = wholeWord(word)
            if (wordRegex.containsMatchIn(basePhrase)) {
                // Replacement is case-insensitive, so every whole-word occurrence is swapped, and
                // all get the same synonym.
                variants.add(wordRegex.replace(basePhrase, Regex.escapeReplacement(synonyms.random())))
            }
        }
        return variants.random()
    }

    /**
     * Drops only the stored phrases. The id's hashes and repetition counter stay, so a repeated
     * word set is still flagged by hash, and the next applyVariety call still uses the old
     * counter.
     */
    fun clearCache(pokemonId: String) {
        recentPhrases.remove(pokemonId)
    }

    /**
     * Removes all three kinds of per-id state, so the id starts again with counter 0 and no
     * history.
     */
    fun reset(pokemonId: String) {
        recentPhrases.remove(pokemonId)
        semanticHashes.remove(pokemonId)
        repetitionCounters.remove(pokemonId)
    }

    /**
     * Clears the phrases of every id but keeps all hashes and counters, as clearCache does for a
     * single id.
     */
    fun clearAllCache() {
        recentPhrases.clear()
    }

    // Unisce al massimo 3 frasi con un connettivo adatto alla natura
    fun combineWithVariety(phrases: List<String>, nature: String): String {
        // Joins at most three phrases and drops any after the third. One connector is drawn for
        // the whole join, so it repeats between each pair: in English for "calm" with " Moreover,
        // ", ["A.", "B.", "C.", "D."] gives "A. Moreover, B. Moreover, C.".
        if (phrases.isEmpty()) {
            return ""
        }
        if (phrases.size == 1) {
            return phrases[0]
        }
        // The connector set follows the current language and the lower-cased nature; natures not
        // listed use the generic set.
        val connectors = if (Lang.isEnglish()) {
            when (nature.lowercase()) {
                "calm" -> listOf(" Furthermore, ", " Moreover, ", " Additionally, ", " ")
                "brave" -> listOf(" And ", " Also ", " Then ", "! ")
                "jolly" -> listOf(" And then ", " Also ", " Plus ", " And also ")
                "timid" -> listOf(" A-also ", " And... ", " T-then ", " ")
                else -> listOf(" ", " Also, ", " Plus ", " And ")
            }
        } else {
            when (nature.lowercase()) {
                "calm" -> listOf(" Inoltre, ", " Peraltro, ", " In aggiunta, ", " ")
                "brave" -> listOf(" E ", " Inoltre ", " Poi ", "! ")
                "jolly" -> listOf(" E poi ", " Inoltre ", " Anche ", " E anche ")
                "timid" -> listOf(" A-anche ", " E... ", " P-poi ", " ")
                else -> listOf(" ", " Inoltre, ", " Anche ", " E ")
            }
        }
        return phrases.take(3).joinToString(connectors.random())
    }

    private val sentencePatterns: Map<String, List<(String) -> String>>
        get() = Lang.tMap(sentencePatterns_IT, sentencePatterns_EN)

    /**
     * Applica variazioni di tono in base al nature
     */
    fun applyToneVariation(text: String, nature: String): String {
        // Maps any nature to one of five tones, with "thoughtful" as the default; "Quirky" is
        // lower-cased to "quirky" and becomes "playful".
        val tone = when (nature.lowercase()) {
            "adamant", "brave", "bold" -> "confident"
            "naughty" -> "playful"
            "calm", "gentle" -> "thoughtful"
            "hasty", "jolly", "naive" -> "enthusiastic"
            "timid", "careful" -> "hesitant"
            "quirky", "impish" -> "playful"
            "serious" -> "thoughtful"
            "bashful" -> "hesitant"
            else -> "thoughtful"
        }

        // Only 40% of calls change the text at all; the rest return it untouched even though a
        // tone list exists.
        val variations = getToneVariations()[tone] ?: return text
        return if (Random.nextFloat() < 0.4f) {
            variations.random().invoke(text)
        } else {
            text
        }
    }

    /**
     * Genera una variante avanzata del testo
     */
    fun generateAdvancedVariant(
        text: String,
        nature: String,
        context: Map<String, String> = emptyMap()
    ): String {
        // Each step below has its own random draw and works on the previous step's output. Tone is
        // gated twice, at 0.35 here and at 0.4 inside applyToneVariation, so it changes the text
        // in about 14% of calls. Synonym swaps need this step's 0.4 draw and then a 0.4 draw per
        // matching key. No step reads or writes the per-id repetition state.
        var variant = text

        // Sinonimi
        if (Random.nextFloat() < 0.4f) {
            variant = applySynonyms(variant, 0.4f)
        }

        // Tono
        if (Random.nextFloat() < 0.35f) {
            variant = applyToneVariation(variant, nature)
        }

        // Contesto temporale
        if (context.containsKey("timeOfDay") && Random.nextFloat() < 0.25f) {
            // The !! cannot fail, because the key was just checked and the map's values are
            // non-null. The value must equal one of the lowercase names in addTemporalContext; any
            // other value adds nothing.
            variant = addTemporalContext(variant, context["timeOfDay"]!!)
        }

        // Contesto meteo
        if (context.containsKey("weather") && Random.nextFloat() < 0.2f) {
            // Weather runs after the time step, so a result can carry both a time prefix at the
            // start and a weather suffix at the end.
            variant = addWeatherContext(variant, context["weather"]!!)
        }

        // Ristruttura frase
        if (Random.nextFloat() < 0.3f) {
            // Restructuring comes last and sees any prefix or suffix added above. Its
            // comma-stripping can remove a time prefix again, because "This afternoon, " is only
            // ASCII letters and spaces before a comma.
            variant = restructureWithPattern(variant, nature)
        }

        return variant
    }

    /**
     * Aggiunge contesto temporale
     */
    private fun addTemporalContext(text: String, timeOfDay: String): String {
        // The time name is compared case-sensitively. Most lists include "", so a prefix is added
        // 2 times in 3. "night" and "dawn" have no empty entry and always add one, and unknown
        // names never do.
        val temporalPhrases = if (Lang.isEnglish()) {
            when (timeOfDay) {
                "morning" -> listOf("On this fine morning, ", "With the morning sun, ", "")
                "afternoon" -> listOf("This afternoon, ", "As the day goes on, ", "")
                "evening" -> listOf("With the sun setting, ", "This evening, ", "")
                "night" -> listOf("Under the stars, ", "On this night, ", "With the moon up high, ")
                "dawn" -> listOf("With this beautiful dawn, ", "As the sun rises, ", "In this early morning, ")
                "midnight" -> listOf("In the dead of night, ", "At this late hour, ", "")
                "noon" -> listOf("With the sun overhead, ", "At this midday hour, ", "")
                else -> listOf("")
            }
        } else {
            when (timeOfDay) {
                "morning" -> listOf("In questa bella mattinata, ", "Con il sole del mattino, ", "")
                "afternoon" -> listOf("In questo pomeriggio, ", "Mentre passa il giorno, ", "")
                "evening" -> listOf("Con il sole che tramonta, ", "In questa sera, ", "")
                "night" -> listOf("Sotto le stelle, ", "In questa notte, ", "Con la luna alta, ")
                "dawn" -> listOf("Con questa bella alba, ", "Mentre il sole sorge, ", "In questo mattino presto, ")
                "midnight" -> listOf("Nel cuore della notte, ", "A quest'ora tarda, ", "")
                "noon" -> listOf("Con il sole a picco, ", "In questo mezzogiorno, ", "")
                else -> listOf("")
            }
        }

        val prefix = temporalPhrases.random()
        // When a prefix is added, the text's first character is lower-cased, so "Andiamo!" in the
        // morning may become "Con il sole del mattino, andiamo!".
        return if (prefix.isNotEmpty()) {
            val lowerText = text.replaceFirstChar { it.lowercase() }
            "$prefix$lowerText"
        } else {
            text
        }
    }

    /**
     * Aggiunge contesto meteo
     */
    private fun addWeatherContext(text: String, weather: String): String {
        // Weather names also match exactly. Each known weather includes "", so a suffix is added 2
        // times in 3, and unknown weather never adds one.
        val weatherPhrases = if (Lang.isEnglish()) {
            when (weather) {
                "clear" -> listOf(" ...with this lovely weather!", " What a day!", "")
                "rain" -> listOf(" ...as the rain falls.", " In this rain...", "")
                "thunder" -> listOf(" ...despite the thunder!", " Through the storm!", "")
                "snow" -> listOf(" ...among the snowflakes.", " In this snow!", "")
                else -> listOf("")
            }
        } else {
            when (weather) {
                "clear" -> listOf(" ...con questo bel tempo!", " Che giornata!", "")
                "rain" -> listOf(" ...mentre la pioggia cade.", " Con questa pioggia...", "")
                "thunder" -> listOf(" ...malgrado i tuoni!", " Nonostante il temporale!", "")
                "snow" -> listOf(" ...tra i fiocchi di neve.", " Con questa neve!", "")
                else -> listOf("")
            }
        }

        val suffix = weatherPhrases.random()
        return if (suffix.isNotEmpty()) {
            // Only '.', '!' and '?' are trimmed before the suffix, so "Let's go!" with " ...as the
            // rain falls." becomes "Let's go ...as the rain falls.".
            val base = text.trimEnd('.', '!', '?')
            "$base$suffix"
        } else {
            text
        }
    }

    /**
     * Ristruttura con pattern per variare
     */
    private fun restructureWithPattern(text: String, nature: String): String {
        // Determina tipo di frase
        val sentenceType = if (Lang.isEnglish()) {
            // The first test that matches decides the type. A "?" anywhere wins, then a "!" in a
            // text shorter than 30 characters, then the observation and happiness words as plain
            // substrings, so "see" also matches inside "seem". A text that matches none is
            // returned unchanged before any cleaning.
            when {
                text.contains("?") -> "domanda"
                text.contains("!") && text.length < 30 -> "azione"
                text.lowercase().contains("see") -> "osservazione"
                text.lowercase().contains("notice") -> "osservazione"
                text.lowercase().contains("happy") || text.lowercase().contains("glad") -> "felice"
                else -> return text
            }
        } else {
            // Same order as the English tests; "vedo", "noto", "felice" and "contento" are
            // likewise matched as substrings of the lower-cased text.
            when {
                text.contains("?") -> "domanda"
                text.contains("!") && text.length < 30 -> "azione"
                text.lowercase().contains("vedo") -> "osservazione"
                text.lowercase().contains("noto") -> "osservazione"
                text.lowercase().contains("felice") || text.lowercase().contains("contento") -> "felice"
                else -> return text
            }
        }

        val patterns = sentencePatterns[sentenceType] ?: return text

        // Rimuovi prefissi esistenti
        val clean = text.replace(Regex("^[A-Za-z\\-!?\\s]+,\\s*"), "").trimEnd('.', '!', '?', ' ')
        val baseText = clean.replaceFirstChar { it.lowercase() }

        // Texts of 5 characters or fewer after cleaning are returned as they were, and longer ones
        // are rewritten only half the time. In generateAdvancedVariant this puts the pattern path
        // at about 15% of calls at most.
        if (baseText.length > 5 && Random.nextFloat() < 0.5f) {
            val pattern = patterns.random()
            return pattern.invoke(baseText)
        }

        return text
    }

    /**
     * Like the property getters, this passes both tone tables to Lang.tMap on every call instead
     * of holding one.
     */
    private fun getToneVariations(): Map<String, List<(String) -> String>> {
        return Lang.tMap(toneVariations_IT, toneVariations_EN)
    }

    /*
     * Private helpers that rewrite a piece of text with framing phrases, tone variations
     * and sentence patterns in Italian and English.
     */
    private fun restructureAsFeelingEn(t: String): String {
        val emotions = listOf("I feel like saying that ", "I have the feeling that ", "I really think that ")
        return emotions.random() + t.replaceFirstChar { it.lowercase() }.trimEnd('.', '!', '?') + "."
    }
    private fun restructureAsQuestionEn(t: String): String {
        // Trailing '.', '!' and '?' are removed before "?" is appended, so "It rains." can become
        // "Don't you think that it rains?".
        val starters = listOf("Did you know that ", "Don't you believe that ", "Don't you think that ")
        return starters.random() + t.replaceFirstChar { it.lowercase() }.trimEnd('.', '!', '?') + "?"
    }
    private fun restructureWithEmphasisEn(t: String): String {
        // Keeps the text exactly, including its capital first letter and punctuation, so "Ok." can
        // become "Seriously, Ok.".
        val emphasis = listOf("Really, ", "Seriously, ", "Believe me, ")
        return emphasis.random() + t
    }
    private fun restructureInTheMomentEn(t: String): String {
        // Lower-cases only the first character and keeps the punctuation, so "We win!" can become
        // "Right now we win!".
        val temporal = listOf("At this moment ", "Right now ", "Now ")
        return temporal.random() + t.replaceFirstChar { it.lowercase() }
    }
    /**
     * Uses a fixed prefix with no random choice, so whenever this strategy is picked, the same
     * text yields the same output.
     */
    private fun restructureAsThoughtEn(t: String): String {
        return "It makes me think... " + t.replaceFirstChar { it.lowercase() }
    }
    private fun restructureAsFeelingIt(t: String): String {
        // Same shape as the English feeling helper: "Va bene!" may become "Penso proprio che va
        // bene.".
        val emotions = listOf("Mi sento di dire che ", "Ho la sensazione che ", "Penso proprio che ")
        return emotions.random() + t.replaceFirstChar { it.lowercase() }.trimEnd('.', '!', '?') + "."
    }
    private fun restructureAsQuestionIt(t: String): String {
        val starters = listOf("Sai che ", "Non credi che ", "Non pensi che ")
        // Same normalisation as restructureAsFeelingIt, but the result is always closed with "?",
        // so "Va bene." becomes "<starter>va bene?".
        return starters.random() + t.replaceFirstChar { it.lowercase() }.trimEnd('.', '!', '?') + "?"
    }
    private fun restructureWithEmphasisIt(t: String): String {
        // As in the English emphasis helper, the text follows the prefix unchanged, keeping its
        // capital letter and punctuation.
        val emphasis = listOf("Davvero, ", "Sul serio, ", "Credimi, ")
        return emphasis.random() + t
    }
    private fun restructureInTheMomentIt(t: String): String {
        // Lower-cases only the first character and keeps the punctuation, so "Arrivo!" can become
        // "Adesso arrivo!".
        val temporal = listOf("In questo momento ", "Proprio ora ", "Adesso ")
        return temporal.random() + t.replaceFirstChar { it.lowercase() }
    }
    private fun restructureAsThoughtIt(t: String): String {
        // Always the same prefix; there is no random choice here, unlike the other
        // restructure helpers.
        return "Mi viene da pensare... " + t.replaceFirstChar { it.lowercase() }
    }
    private fun sentencePatternsIt72(s: String): String = "Mi sento ${s}!"
    private fun sentencePatternsIt73(s: String): String = "Sono così ${s} oggi!"
    private fun sentencePatternsIt74(s: String): String = "Che bello essere ${s}!"
    private fun sentencePatternsIt75(s: String): String = "La ${s} mi pervade!"
    private fun sentencePatternsIt76(s: String): String = "${s}... sì, sono davvero ${s}!"
    private fun sentencePatternsIt77(s: String): String = "Non potrei essere più ${s}!"
    private fun sentencePatternsIt78(s: String): String = "Sto per ${s}!"
    private fun sentencePatternsIt79(s: String): String = "È ora di ${s}!"
    private fun sentencePatternsIt80(s: String): String = "Devo ${s}!"
    private fun sentencePatternsIt81(s: String): String = "Voglio ${s} adesso!"
    private fun sentencePatternsIt82(s: String): String = "Mi preparo a ${s}!"
    private fun sentencePatternsIt83(s: String): String = "${s}? Ci sto!"
    private fun sentencePatternsIt84(s: String): String = "Noto che ${s}..."
    private fun sentencePatternsIt85(s: String): String = "Vedo che ${s}."
    private fun sentencePatternsIt86(s: String): String = "Mi sembra che ${s}."
    private fun sentencePatternsIt87(s: String): String = "Ho l'impressione che ${s}."
    private fun sentencePatternsIt88(s: String): String = "Da quello che vedo, ${s}."
    private fun sentencePatternsIt89(s: String): String = "Pare che ${s}."
    private fun sentencePatternsIt90(s: String): String = "Mi chiedo ${s}..."
    private fun sentencePatternsIt91(s: String): String = "Chissà ${s}?"
    private fun sentencePatternsIt92(s: String): String = "Eh? ${s}?"
    private fun sentencePatternsIt93(s: String): String = "Davvero ${s}?"
    private fun sentencePatternsIt94(s: String): String = "Ma ${s}?"
    private fun sentencePatternsIt95(s: String): String = "Aspetta, ${s}?"
    private fun sentencePatternsEn96(s: String): String = "I feel ${s}!"
    private fun sentencePatternsEn97(s: String): String = "I'm so ${s} today!"
    private fun sentencePatternsEn98(s: String): String = "How great to be ${s}!"
    private fun sentencePatternsEn99(s: String): String = "${s} fills me up!"
    private fun sentencePatternsEn100(s: String): String = "${s}... yes, I'm truly ${s}!"
    private fun sentencePatternsEn101(s: String): String = "I couldn't be more ${s}!"
    private fun sentencePatternsEn102(s: String): String = "I'm about to ${s}!"
    private fun sentencePatternsEn103(s: String): String = "It's time to ${s}!"
    private fun sentencePatternsEn104(s: String): String = "I must ${s}!"
    private fun sentencePatternsEn105(s: String): String = "I want to ${s} right now!"
    private fun sentencePatternsEn106(s: String): String = "I'm getting ready to ${s}!"
    private fun sentencePatternsEn107(s: String): String = "${s}? I'm in!"
    private fun sentencePatternsEn108(s: String): String = "I notice that ${s}..."
    private fun sentencePatternsEn109(s: String): String = "I see that ${s}."
    private fun sentencePatternsEn110(s: String): String = "It seems that ${s}."
    private fun sentencePatternsEn111(s: String): String = "I get the impression that ${s}."
    private fun sentencePatternsEn112(s: String): String = "From what I can see, ${s}."
    private fun sentencePatternsEn113(s: String): String = "It appears that ${s}."
    private fun sentencePatternsEn114(s: String): String = "I wonder ${s}..."
    private fun sentencePatternsEn115(s: String): String = "Who knows ${s}?"
    private fun sentencePatternsEn116(s: String): String = "Huh? ${s}?"
    private fun sentencePatternsEn117(s: String): String = "Really ${s}?"
    private fun sentencePatternsEn118(s: String): String = "But ${s}?"
    private fun sentencePatternsEn119(s: String): String = "Wait, ${s}?"
    private fun toneVariationsIt120(t: String): String = "${t}!!"
    private fun toneVariationsIt121(t: String): String = "WOW! ${t}"
    private fun toneVariationsIt122(t: String): String = "Fantastico! ${t}"
    private fun toneVariationsIt123(t: String): String = "${t} YEEE!"
    private fun toneVariationsIt124(t: String): String = "Incredibile! ${t}"
    private fun toneVariationsIt125(t: String): String = "Um... ${t}"
    private fun toneVariationsIt126(t: String): String = "${t} ...forse."
    private fun toneVariationsIt127(t: String): String = "E-ecco... ${t}"
    private fun toneVariationsIt128(t: String): String = "Beh... ${t} ...credo."
    private fun toneVariationsIt129(t: String): String = "${t} ...o no?"
    private fun toneVariationsIt130(t: String): String = "${t} Punto."
    private fun toneVariationsIt131(t: String): String = "Esatto, ${t}"
    private fun toneVariationsIt132(t: String): String = "${t} Ovviamente."
    private fun toneVariationsIt133(t: String): String = "Chiaramente, ${t}"
    private fun toneVariationsIt134(t: String): String = "${t} E basta."
    private fun toneVariationsIt135(t: String): String = "Hmm... ${t}"
    private fun toneVariationsIt136(t: String): String = "Riflettendoci, ${t}"
    private fun toneVariationsIt137(t: String): String = "${t} ...interessante."
    private fun toneVariationsIt138(t: String): String = "A pensarci bene, ${t}"
    private fun toneVariationsIt139(t: String): String = "Vediamo... ${t}"
    private fun toneVariationsIt140(t: String): String = "Hehe! ${t}"
    private fun toneVariationsIt141(t: String): String = "${t} Ihih~"
    private fun toneVariationsIt142(t: String): String = "Ops! ${t}"
    private fun toneVariationsIt143(t: String): String = "${t} ...scherzavo! O forse no?"
    private fun toneVariationsIt144(t: String): String = "Indovina? ${t}"
    private fun toneVariationsEn145(t: String): String = "${t}!!"
    private fun toneVariationsEn146(t: String): String = "WOW! ${t}"
    private fun toneVariationsEn147(t: String): String = "Awesome! ${t}"
    private fun toneVariationsEn148(t: String): String = "${t} YEEE!"
    private fun toneVariationsEn149(t: String): String = "Incredible! ${t}"
    private fun toneVariationsEn150(t: String): String = "Um... ${t}"
    private fun toneVariationsEn151(t: String): String = "${t} ...maybe."
    private fun toneVariationsEn152(t: String): String = "W-well... ${t}"
    private fun toneVariationsEn153(t: String): String = "So... ${t} ...I think."
    private fun toneVariationsEn154(t: String): String = "${t} ...or not?"
    private fun toneVariationsEn155(t: String): String = "${t} Period."
    private fun toneVariationsEn156(t: String): String = "Exactly, ${t}"
    private fun toneVariationsEn157(t: String): String = "${t} Obviously."
    private fun toneVariationsEn158(t: String): String = "Clearly, ${t}"
    private fun toneVariationsEn159(t: String): String = "${t} And that's that."
    private fun toneVariationsEn160(t: String): String = "Hmm... ${t}"
    private fun toneVariationsEn161(t: String): String = "Thinking about it, ${t}"
    private fun toneVariationsEn162(t: String): String = "${t} ...interesting."
    private fun toneVariationsEn163(t: String): String = "Come to think of it, ${t}"
    private fun toneVariationsEn164(t: String): String = "Let's see... ${t}"
    private fun toneVariationsEn165(t: String): String = "Hehe! ${t}"
    private fun toneVariationsEn166(t: String): String = "${t} Teehee~"
    private fun toneVariationsEn167(t: String): String = "Oops! ${t}"
    private fun toneVariationsEn168(t: String): String = "${t} ...just kidding! Or am I?"
    private fun toneVariationsEn169(t: String): String = "Guess what? ${t}"
}
