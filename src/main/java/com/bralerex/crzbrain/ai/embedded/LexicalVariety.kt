package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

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

    /**
     * Holds the most recent phrases per key. The map is a ConcurrentHashMap, so different keys can
     * be read and replaced from several threads without extra locking. Each value is a whole List,
     * so an update replaces the list rather than editing it in place. Two writers on the same key
     * that each read, append and put back can still lose one of the appends, because the read and
     * the put are separate steps.
     */
    private val recentPhrases = ConcurrentHashMap<String, List<String>>()
    /**
     * Upper bound on how many phrases a single key in recentPhrases is meant to keep. The bound
     * applies per key, so the total grows with the number of keys: 10 keys at 35 each means up to
     * 350 stored phrases.
     */
    private const val MAX_RECENT_PHRASES = 35
    /**
     * Same per-key layout as recentPhrases, but it stores Int hashes instead of phrase text. An
     * Int hash costs a fixed few bytes per entry however long the phrase is. Two different phrases
     * can share a hash, so a match here does not prove the text was the same.
     */
    private val semanticHashes = ConcurrentHashMap<String, List<Int>>()

    /**
     * Upper bound on entries per key in semanticHashes. It is larger than MAX_RECENT_PHRASES (50
     * against 35) because a hash is much smaller than the phrase text it stands for. The counter
     * map below has no size bound, and it grows by one entry for each distinct key it sees.
     */
    private const val MAX_SEMANTIC_HASHES = 50
    // Contatore delle ripetizioni per chiave
    private val repetitionCounters = ConcurrentHashMap<String, Int>()


    /**
     * Keys are looked up as written: lower-case, and some are multi-word ("mi piace", "non so",
     * "anche se"). Matching them against text needs the same case, and the multi-word keys need
     * phrase rather than single-word matching. Some words appear both as a key and as a synonym
     * elsewhere ("davvero" is a key and also a synonym of "molto"; "fantastico" is a key and a
     * synonym of "bello"). Replacing repeatedly can therefore chain one substitution into another.
     * Substitutions are not grammatically adjusted: "sono" to "mi sento" keeps whatever follows
     * unchanged.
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
     * Each nature maps to exactly 3 groups, and each group holds variants of one kind of
     * interjection. Picking a group and then a variant gives at most 3 × 5 = 15 choices for
     * "jolly" and 3 × 4 = 12 for the others. The nature keys are lower-case English words and
     * match natureInterjections_EN exactly. A lookup with any other spelling or case returns null
     * from the map, so callers need a fallback for natures that are not listed.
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
     * Same ten nature keys as natureInterjections_IT, in the same order, with 3 groups per nature.
     * Group sizes also match (5/4/4 for "jolly", 4 elsewhere), so a group and index pair works in
     * both languages.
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
     * Every starter list begins with "". Picking uniformly from a list of n gives no prefix with
     * chance 1/n: 1 in 10 for "statement" and 1 in 6 for "question" and "emotional". Non-empty
     * starters already end in the space or comma-space they need, so the sentence is appended
     * straight after without adding a separator. The keys are the same in sentenceStarters_EN.
     */
    private val sentenceStarters_IT: Map<String, List<String>> = mapOf(
        "statement" to listOf("", "Sai, ", "Beh, ", "Allora, ", "Vedi, ", "Ecco, ", "Insomma, ", "Comunque, ", "In effetti, ", "A dire il vero, "),
        "question" to listOf("", "Ma ", "Però ", "Scusa ma ", "Dimmi, ", "Ehi, "),
        "emotional" to listOf("", "Oh, ", "Ah, ", "Eh, ", "Mh, ", "Uff, ")
    )

    /**
     * Same three keys and the same list lengths as sentenceStarters_IT (10, 6, 6), with "" first
     * in each. An index chosen for one language therefore stays in range for the other.
     */
    private val sentenceStarters_EN: Map<String, List<String>> = mapOf(
        "statement" to listOf("", "You know, ", "Well, ", "So, ", "See, ", "Here's the thing, ", "Basically, ", "Anyway, ", "Actually, ", "To be honest, "),
        "question" to listOf("", "But ", "Though ", "Sorry but ", "Tell me, ", "Hey, "),
        "emotional" to listOf("", "Oh, ", "Ah, ", "Eh, ", "Mm, ", "Ugh, ")
    )

    /**
     * Enders supply the final punctuation themselves. Word enders start with a space, as in "
     * ecco.", and bare ones like "." have none. The sentence they follow should therefore carry no
     * trailing punctuation or space, or the result doubles it ("Ciao.." or "Ciao  ecco."). Each
     * mood has 5 entries.
     */
    private val sentenceEnders_IT: Map<String, List<String>> = mapOf(
        "confident" to listOf(".", "!", " ecco.", " punto.", " chiaro?"),
        "uncertain" to listOf("...", "?", " credo.", " forse.", " magari."),
        "excited" to listOf("!", "!!", " evviva!", " fantastico!", " yay!"),
        "sad" to listOf("...", " purtroppo.", " ahimè.", " sigh.", " già.")
    )

    /**
     * Same moods as sentenceEnders_IT with 5 entries each, and the same leading-space rule for
     * word enders, so an index chosen for one language stays in range for the other.
     */
    private val sentenceEnders_EN: Map<String, List<String>> = mapOf(
        "confident" to listOf(".", "!", " there.", " period.", " clear?"),
        "uncertain" to listOf("...", "?", " I think.", " maybe.", " perhaps."),
        "excited" to listOf("!", "!!", " hooray!", " awesome!", " yay!"),
        "sad" to listOf("...", " unfortunately.", " alas.", " sigh.", " yeah.")
    )

    /**
     * Each emotion has 9 ready-made sentences, and the keys match emotionalExpressions_EN. Some
     * entries are stage actions in asterisks ("*sospiro profondo*") rather than speech, so code
     * that adds punctuation or enders after them changes their form.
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
     * Same six emotion keys as emotionalExpressions_IT, with 9 entries each, so an emotion name
     * and index carry over between languages.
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
     * Each pattern is a function that wraps the caller's text in a fixed frame, so $text is placed
     * as given, with no trimming or escaping. An empty text still gives the frame's own words: ""
     * through the first "felice" entry becomes "! Evviva!". The category keys ("felice", "azione",
     * "osservazione", "domanda") are spelled the same in sentencePatterns_EN. Because of this, one
     * category string picks the matching list in either language. Each category has 6 entries, so
     * a random index must stay within 0 until 6.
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
     * Uses the same category keys as sentencePatterns_IT, including the Italian-spelled ones, so
     * callers can switch language without switching key. The lists are the same length (6) in both
     * languages, but entry i in one language is not a translation of entry i in the other.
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
     * Tone keys match toneVariations_EN exactly, and each tone has 5 functions in both languages.
     * Some entries use $text twice (the fourth "enthusiastic" one), so the output can be more than
     * twice as long as the input. Some entries add uppercase words, but the text itself is never
     * changed in case.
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
     * Mirrors toneVariations_IT key for key and in list length (5 per tone). This keeps a tone
     * name and an index valid when the language changes. As in the Italian map, the fourth
     * "enthusiastic" entry repeats $text.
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
}
