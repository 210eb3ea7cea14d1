/*
 * Supplies the lines a Pokémon says at six battle moments: battle start, win, loss, taking damage,
 * defending its trainer, and a PvP win while defending. Each set is a list of phrases keyed by
 * lowercase nature name, kept as an Italian map and an English map. Every public get* function
 * reads one private computed property, which hands both language maps to Lang.tMap and uses the
 * map it returns; the nature is then looked up in that map. A nature missing from the map falls
 * back to another nature's list or to a short generic pair. Nothing here is mutable, and Lang's
 * state is read again on every call, so no call order is needed.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * BattleTemplates - Template frasi per combattimenti Pokémon
 *
 * I Pokémon esprimono la loro personalità durante le battaglie.
 * Ogni nature ha frasi distintive per:
 * - Inizio battaglia
 * - Vittoria/Sconfitta
 * - Danno ricevuto
 * - Difesa del trainer
 * - PvP (vittoria in difesa del trainer)
 */
object BattleTemplates {

    // =========================================================================
    // FRASI INIZIO BATTAGLIA (battleStart)
    // =========================================================================

    private val battleStartTemplates_IT = mapOf(
        "jolly" to listOf(
            "Yeee! Finalmente si combatte! Questa sarà divertentissima!",
            "Uh uh! Un avversario! Non vedo l'ora di giocare... ehm, combattere!",
            "Che bello che bello! {trainer}, guarda cosa so fare!",
            "Haha! Preparati perché sarà uno spasso!",
            "Evviva! La mia parte preferita! Andiamo!",
            "Oh oh oh! Questa è la mia occasione di brillare!",
            "Sììì! Azione! Finalmente un po' di movimento!",
            "Fantastico! Un nuovo amico da... battere! Ma con affetto!",
            "Woo! {trainer}, guardami, sarò fantastico!",
            "Che emozione! Spero sia una bella lotta!"
        ),
        "brave" to listOf(
            "Nessuno fa paura a me! Avanti, mostrami cosa sai fare!",
            "Hmph! Questo è quello che aspettavo. Preparati!",
            "{trainer}, lascia fare a me. Non mi tirerò indietro!",
            "Finalmente un degno avversario... o almeno spero!",
            "Il coraggio scorre nelle mie vene! All'attacco!",
            "Non tremare, nemico! Ti mostrerò la vera forza!",
            "Per {trainer} e per l'onore! Non perderò!",
            "Sono nato per questo momento. Vieni!",
            "La paura? Non so cosa sia! Combattiamo!",
            "Ti farò vedere di che pasta sono fatto!"
        ),
        "timid" to listOf(
            "O-oh no... devo proprio combattere? V-va bene...",
            "{trainer}... starai guardando, vero? Ho un po' paura...",
            "G-gulp... ok, posso farcela... forse...",
            "N-non voglio deluderti, {trainer}... farò del mio meglio!",
            "Ehm... c-ciao? Possiamo... fare amicizia invece?",
            "I-il mio cuore batte fortissimo... ma non scapperò!",
            "S-so che posso farcela... devo crederci...",
            "P-per {trainer}... troverò il coraggio!",
            "O-ok... respira... ce la puoi fare...",
            "N-non sono forte come sembro... ma ci proverò!"
        ),
        "calm" to listOf(
            "Ah, una battaglia. Procediamo con calma e strategia.",
            "La fretta è cattiva consigliera. Analizziamo l'avversario.",
            "{trainer}, osserva. Ti mostrerò l'arte della pazienza.",
            "Non c'è bisogno di agitarsi. Tutto andrà come deve andare.",
            "Respiro profondo... mente lucida... sono pronto.",
            "La vera forza sta nella calma interiore.",
            "Vediamo cosa ci riserva questo incontro.",
            "Con serenità affronterò qualsiasi sfida.",
            "Il saggio guerriero non si lascia sopraffare dalle emozioni.",
            "Pace nella mente, forza nel cuore. Iniziamo."
        ),
        "naughty" to listOf(
            "Ohoho! Un nuovo giocattolo con cui divertirmi!",
            "Hehe, questo sarà TROPPO divertente!",
            "{trainer}, guarda come lo faccio impazzire!",
            "Scommetto che non si aspetta i miei trucchetti!",
            "Ehehe~ preparati a qualche sorpresa!",
            "Ops, mi sa che qualcuno sta per passare un brutto quarto d'ora!",
            "Non vedo l'ora di vedere la sua faccia quando perderà!",
            "Hihihi! Ho già un piano malefico... ehm, strategico!",
            "Dai dai dai! Voglio vedere quanto resiste!",
            "Questo sarà il mio capolavoro di birbonate!"
        ),
        "adamant" to listOf(
            "Non. Mi. Fermerai. MAI!",
            "La mia determinazione è incrollabile! Preparati!",
            "Niente e nessuno può ostacolarmi!",
            "{trainer} conta su di me. Non lo deluderò!",
            "Ho deciso che vincerò, e così sarà!",
            "La mia volontà è più forte di qualsiasi attacco!",
            "Non accetto sconfitte. Non oggi!",
            "Sono una roccia! Provaci pure, non mi sposterai!",
            "La vittoria è l'unica opzione accettabile!",
            "Con ogni fibra del mio essere... vincerò!"
        ),
        "modest" to listOf(
            "Oh... spero di essere all'altezza...",
            "Non sono il più forte, ma darò il massimo.",
            "{trainer}, grazie per credere in me...",
            "F-farò del mio meglio, anche se non sono niente di speciale...",
            "Spero di non deluderti... combatterò con tutto me stesso.",
            "So di avere dei limiti, ma non mi arrenderò.",
            "Non cerco gloria, solo di fare il mio dovere.",
            "Con umiltà accetto questa sfida.",
            "Non sono un eroe, ma ce la metterò tutta.",
            "Passo dopo passo... darò il meglio che posso."
        ),
        "bold" to listOf(
            "Eccomi! Il più grande combattente è arrivato!",
            "Fatti da parte o preparati a essere sconfitto!",
            "{trainer}, siediti e goditi lo spettacolo!",
            "Nessuno può competere con la mia magnificenza!",
            "La vittoria è già mia, lo sento!",
            "Preparati a incontrare il tuo destino!",
            "Io non combatto per vincere - vinco e basta!",
            "Questa sarà una lezione che non dimenticherai!",
            "Ammira la mia potenza!",
            "Solo guardami e impara!"
        ),
        "relaxed" to listOf(
            "*sbadiglio* Dobbiamo proprio...? Va bene, va bene...",
            "Che fretta c'è? Ok, facciamola questa battaglia...",
            "Mmm... mi stavo quasi addormentando... dov'ero? Ah sì, combattimento.",
            "{trainer}, dopo questo posso fare un pisolino?",
            "Pace e tranquillità... interrotte. Sigh. Ok, combattiamo.",
            "Zzz... eh? Battaglia? Ora? *stira* Ok...",
            "Non c'è bisogno di tutta questa energia... ma va bene.",
            "Con calma... tutto con calma... eccomi.",
            "Avrei preferito un sonnellino, ma ok...",
            "*yawn* Allora... iniziamo... suppongo..."
        ),
        "hasty" to listOf(
            "DAIIIII! INIZIAMO! SUBITO! ORA! VELOCEEE!",
            "Troppo lento! Muoviti! Combattiamo!",
            "Non ho tempo da perdere! Attacco io per primo!",
            "{trainer}! Presto presto presto! Azione!",
            "Perché aspettare?! ANDIAMOOO!",
            "Uno due tre VIA! Non fermarti!",
            "Velocità! Questo è il mio motto! Partiamo!",
            "Ogni secondo perso è un secondo sprecato! MUOVITI!",
            "Bla bla bla! Meno chiacchiere, più azione!",
            "Sono già tre passi avanti! Cerca di starmi dietro!"
        ),
        "serious" to listOf(
            "Analizziamo la situazione. Avversario identificato. Pronto al combattimento.",
            "Nessuna emozione inutile. Solo tattica e precisione.",
            "{trainer}, eseguirò il piano alla perfezione.",
            "Le probabilità sono a nostro favore. Procediamo.",
            "Ogni mossa sarà calcolata. Niente è lasciato al caso.",
            "La vittoria richiede disciplina. Ce l'ho.",
            "Emozioni? Inutili. Concentrazione? Massima.",
            "Obiettivo: vittoria. Metodo: efficienza.",
            "Ho studiato ogni possibile scenario. Sono preparato.",
            "Niente scherzi, niente giochi. Solo battaglia pura."
        ),
        "naive" to listOf(
            "Ohhhh! Una battaglia! Che cos'è? Sembra divertente!",
            "Wow wow wow! Dobbiamo combattere?! Fantasticooo!",
            "{trainer}, cosa devo fare? Colpisco? Così? Wheee!",
            "È tipo un gioco? Mi piacciono i giochi!",
            "Ooooh che Pokemon interessante! Posso toccarlo? No? Ok combattiamo!",
            "Non capisco bene ma SONO PRONTISSIMO!",
            "Haha! Questo sarà super mega ultra divertente!",
            "Ehi ehi! Vuoi essere mio amico? No? Allora combattiamo!",
            "Le battaglie sono quando ci si picchia ma per finta, giusto?",
            "WOOOW! È tutto così emozionante!"
        ),
        "quiet" to listOf(
            "...",
            "*annuisce*",
            "...combattiamo.",
            "Pronto.",
            "*sguardo determinato*",
            "...",
            "Mm.",
            "*si mette in posizione*",
            "...iniziamo.",
            "*occhi fissi sull'avversario*"
        ),
        "sassy" to listOf(
            "Oh, davvero? Questo è il mio avversario? Che carino.",
            "Senti tesoro, facciamola breve che ho di meglio da fare.",
            "{trainer}, guarda questa nullità. Sarà fin troppo facile.",
            "Ugh, devo proprio sprecare il mio tempo così?",
            "Ok ok, ti darò l'onore di essere sconfitto da me.",
            "Non fare quella faccia, non è colpa mia se sono superiore.",
            "Pfft, questa sarà una passeggiata.",
            "Sì sì, molto intimidatorio. Possiamo iniziare?",
            "Oh honey, non sai in cosa ti sei cacciato.",
            "Preparati a una lezione di stile e potenza."
        ),
        "careful" to listOf(
            "Aspetta... analizziamo prima la situazione...",
            "{trainer}, sei sicuro? Ho controllato tutto due volte ma...",
            "Hmm... potrebbe essere pericoloso. Procediamo con cautela.",
            "Ho preparato un piano A, B, C e D. Dovremmo essere a posto.",
            "Attenzione a quell'attacco... sembra insidioso.",
            "Non sottovalutiamo l'avversario. Mai.",
            "Ho notato tre possibili punti deboli. E sette pericoli.",
            "Ok, ma restiamo vigili. Sempre.",
            "Prima di attaccare, osserviamo. La prudenza è fondamentale.",
            "Spero di aver considerato tutte le variabili..."
        ),
        "rash" to listOf(
            "RAAAH! NON MI IMPORTA CHI SEI, TI DISTRUGGERÒ!",
            "BASTA PARLARE! COMBATTIAMOOOO!",
            "Il mio sangue RIBOLLE! ANDIAMO!",
            "{trainer}, GUARDAMIII! SPACCOOO TUTTOOO!",
            "CHI HA BISOGNO DI STRATEGIA?! CARICAAA!",
            "ADRENALINA ALLE STELLE! YEAAAAH!",
            "NON PENSARE! AGISCI! ATTACCAAA!",
            "IL MIO SPIRITO BRUCIA! NIENTE MI FERMERÀ!",
            "PRIMA COLPISCO, POI FACCIO DOMANDE!",
            "ENERGIA PURAAAA! ESPLODOOOO!"
        ),
        "gentle" to listOf(
            "Oh cielo... dobbiamo proprio combattere? Va bene, ma con dolcezza.",
            "Non voglio fare del male a nessuno... ma proteggerò {trainer}.",
            "Scusami in anticipo se ti faccio male...",
            "Per favore, non prendiamola troppo sul serio, ok?",
            "{trainer}, combatterò, ma a modo mio.",
            "Spero che dopo potremo essere amici...",
            "Il mio cuore è gentile, ma le mie mosse no.",
            "Farò solo lo stretto necessario...",
            "Che questa sia una battaglia rispettosa.",
            "Con grazia e determinazione... eccomi."
        ),
        "lonely" to listOf(
            "*sospiro* Un'altra battaglia... sempre da solo...",
            "{trainer}... almeno tu sei con me, vero?",
            "Combatto... ma vorrei solo un po' di compagnia.",
            "Va bene... non che qualcuno si preoccupi comunque...",
            "Anche se vinco, il vuoto resta...",
            "Forse se combatto bene, qualcuno mi noterà...",
            "Ancora una volta, solo io contro il mondo.",
            "*guarda il cielo* Chissà se là fuori c'è qualcuno come me...",
            "La solitudine mi rende più forte... credo.",
            "Per te, {trainer}. L'unico che mi capisce."
        ),
        "quirky" to listOf(
            "Bloop bloop! Tempo di fare la danza della battaglia! Wiggly wiggly!",
            "Ooh, le nuvole sembrano pecorelle oggi! Ah giusto, battaglia!",
            "Se fossi un sandwich, sarei... aspetta, cosa stavamo facendo?",
            "{trainer}! Ho contato 47 fili d'erba! È un buon numero per combattere?",
            "La mia scarpa sinistra dice che vinceremo! Non ho scarpe però...",
            "Bizzarro bizzarro! Il cielo è blu quindi... ATTACCO!",
            "Mi chiedo se i Pokemon sognano pecore elettriche... combattiamo!",
            "Toc toc! Chi è? È LA BATTAGLIAAAA!",
            "Se combatto a ritmo di musica imaginaria, vinco di sicuro!",
            "Uno, patata, tre, BATTAGLIA!"
        ),
        "docile" to listOf(
            "Sì {trainer}! Come vuoi tu! Sono pronto!",
            "Farò esattamente come mi hai insegnato!",
            "Se pensi che dovrei combattere, allora combatto!",
            "Dimmi cosa fare e lo farò subito!",
            "Sono il tuo Pokemon, {trainer}! Comando!",
            "Pronto a seguire ogni tua istruzione!",
            "Qualunque cosa tu dica, {trainer}!",
            "Mi fido completamente di te! Andiamo!",
            "Il tuo desiderio è il mio comando!",
            "Sono qui per te, {trainer}! Ordina pure!"
        ),
        "impish" to listOf(
            "Kekeke! Questo non sa cosa lo aspetta!",
            "Ho già nascosto tre trappole! Hihihi!",
            "{trainer}, guarda che scherzo gli faccio!",
            "Sorpresa sorpresa! Il mio attacco speciale: CONFUSIONE!",
            "Ohoho! Mi sto già divertendo!",
            "Scommetto che fa una faccia buffissima quando perde!",
            "Trucchi? Io? Maiii... hehehehe!",
            "Preparati al Pokemon più imprevedibile di sempre!",
            "La mia specialità? Fare impazzire gli avversari!",
            "Hihihi! Sarà uno spasso!"
        ),
        "lax" to listOf(
            "Meh... una battaglia... ok, perché no...",
            "Fare cosa? Ah, combattere. Vabbè...",
            "{trainer}, dopo posso tornare a non fare niente?",
            "Sì sì, arrivo... con calma però...",
            "Uff... devo proprio muovermi tanto?",
            "Ok ma senza troppo sforzo, eh...",
            "Combattere... faticoso... ma ok...",
            "Se proprio insisti... *sospiro pigro*",
            "Mmm... qual era la domanda? Ah, battaglia. Ok.",
            "Vincere, perdere... meh, l'importante è che finisca."
        ),
        "bashful" to listOf(
            "I-io... d-devo combattere? D-davanti a tutti? *arrossisce*",
            "O-oh no... {trainer} mi sta guardando... c-ce la posso fare...",
            "E-ehm... c-ciao... *nasconde la faccia*",
            "N-non guardarmi così... m-mi imbarazzo...",
            "S-spero di non fare figuracce... *trema*",
            "I-il mio cuore batte troppo forte... ma p-proverò!",
            "C-combattere è così... i-intenso... *arrossisce*",
            "V-vorrei scomparire... ma non posso deludere {trainer}...",
            "T-tutti mi guardano... aiuto...",
            "O-ok... r-respira... *voce tremante* S-sono pronto..."
        ),
        "mild" to listOf(
            "Va bene, possiamo risolvere questo con una battaglia pacifica.",
            "Non c'è bisogno di arrabbiarsi, combattiamo serenamente.",
            "{trainer}, farò del mio meglio senza eccedere.",
            "Una bella battaglia pulita, che ne dici?",
            "Non serve essere aggressivi, giusto?",
            "Con gentilezza ma fermezza, procediamo.",
            "Spero che sarà un'esperienza positiva per entrambi.",
            "Niente rancore dopo, ok?",
            "Combattiamo, ma restiamo civili.",
            "La violenza non è mai la risposta... ma la battaglia sì."
        ),
        "hardy" to listOf(
            "Pronto a tutto! Qualunque cosa succeda, ce la faremo!",
            "Non importa quanto sia duro, resisterò!",
            "{trainer}, insieme siamo invincibili!",
            "Adattarsi e vincere! È il mio motto!",
            "Niente mi abbatte! Sono nato per questo!",
            "Forte come una roccia, flessibile come il vento!",
            "Ogni sfida è un'opportunità! Andiamo!",
            "Non mi fermo davanti a nulla!",
            "La resistenza è la mia arma segreta!",
            "Vengo da dure battaglie! Questa è solo un'altra!"
        )
    )

    /**
     * English start lines, with the same keys as the Italian map: both cover the same 25 natures
     * with ten phrases each, the widest coverage of the six situations. getStart falls back
     * through battleStartTemplates["hardy"]!!, so the "hardy" entry must stay in this map and in
     * the Italian one. If it is removed from either, any unknown nature throws a
     * NullPointerException while that language is selected. With mapOf, a key written twice does
     * not fail. The later list silently replaces the earlier one, so a copied nature block must be
     * renamed.
     */
    private val battleStartTemplates_EN = mapOf(
        "jolly" to listOf(
            "Yeee! Finally a battle! This is gonna be SO much fun!",
            "Ooh ooh! An opponent! I can't wait to play... err, fight!",
            "So cool so cool! {trainer}, watch what I can do!",
            "Haha! Get ready 'cause this is gonna be a blast!",
            "Yay! My favorite part! Let's gooo!",
            "Oh oh oh! This is my chance to shine!",
            "Yesss! Action! Finally some excitement!",
            "Awesome! A new friend to... beat! But with love!",
            "Woo! {trainer}, watch me, I'll be amazing!",
            "So exciting! I hope it's a great fight!"
        ),
        "brave" to listOf(
            "Nobody scares me! Come on, show me what you've got!",
            "Hmph! This is what I've been waiting for. Get ready!",
            "{trainer}, leave it to me. I won't back down!",
            "Finally a worthy opponent... or at least I hope!",
            "Courage runs through my veins! Charge!",
            "Don't tremble, enemy! I'll show you true strength!",
            "For {trainer} and for honor! I won't lose!",
            "I was born for this moment. Come!",
            "Fear? I don't know what that is! Let's fight!",
            "I'll show you what I'm made of!"
        ),
        "timid" to listOf(
            "O-oh no... do I really have to fight? O-okay...",
            "{trainer}... you'll be watching, right? I'm a little scared...",
            "G-gulp... ok, I can do this... maybe...",
            "I-I don't want to let you down, {trainer}... I'll do my best!",
            "Um... h-hi? Can we... be friends instead?",
            "M-my heart is pounding so hard... but I won't run!",
            "I-I know I can do this... I have to believe...",
            "F-for {trainer}... I'll find the courage!",
            "O-ok... breathe... you can do this...",
            "I-I'm not as strong as I look... but I'll try!"
        ),
        "calm" to listOf(
            "Ah, a battle. Let's proceed with calm and strategy.",
            "Haste makes waste. Let's analyze the opponent.",
            "{trainer}, observe. I'll show you the art of patience.",
            "No need to get worked up. Everything will go as it should.",
            "Deep breath... clear mind... I'm ready.",
            "True strength lies in inner calm.",
            "Let's see what this encounter has in store.",
            "With serenity I'll face any challenge.",
            "The wise warrior doesn't let emotions overwhelm them.",
            "Peace in the mind, strength in the heart. Let's begin."
        ),
        "naughty" to listOf(
            "Ohoho! A new toy to play with!",
            "Hehe, this is gonna be TOO much fun!",
            "{trainer}, watch me drive them crazy!",
            "I bet they don't expect my little tricks!",
            "Ehehe~ get ready for some surprises!",
            "Oops, looks like someone's about to have a bad time!",
            "I can't wait to see their face when they lose!",
            "Hihihi! I already have an evil... err, strategic plan!",
            "Come on come on! I wanna see how long they last!",
            "This'll be my masterpiece of mischief!"
        ),
        "adamant" to listOf(
            "You. Will. NEVER. Stop me!",
            "My determination is unbreakable! Get ready!",
            "Nothing and no one can stand in my way!",
            "{trainer} is counting on me. I won't let them down!",
            "I've decided I'll win, and so it shall be!",
            "My will is stronger than any attack!",
            "I don't accept defeats. Not today!",
            "I'm a rock! Try all you want, you won't move me!",
            "Victory is the only acceptable outcome!",
            "With every fiber of my being... I will win!"
        ),
        "modest" to listOf(
            "Oh... I hope I'm up to the task...",
            "I'm not the strongest, but I'll give it my all.",
            "{trainer}, thank you for believing in me...",
            "I-I'll do my best, even if I'm nothing special...",
            "I hope I don't let you down... I'll fight with everything I have.",
            "I know I have limits, but I won't give up.",
            "I'm not seeking glory, just doing my duty.",
            "With humility I accept this challenge.",
            "I'm no hero, but I'll give it everything.",
            "Step by step... I'll do the best I can."
        ),
        "bold" to listOf(
            "Here I am! The greatest fighter has arrived!",
            "Step aside or prepare to be defeated!",
            "{trainer}, sit back and enjoy the show!",
            "No one can compete with my magnificence!",
            "Victory is already mine, I can feel it!",
            "Prepare to meet your destiny!",
            "I don't fight to win - I just win!",
            "This'll be a lesson you won't forget!",
            "Behold my power!",
            "Just watch me and learn!"
        ),
        "relaxed" to listOf(
            "*yawn* Do we really have to...? Fine, fine...",
            "What's the rush? Ok, let's do this battle...",
            "Mmm... I was almost falling asleep... where was I? Oh right, fighting.",
            "{trainer}, can I take a nap after this?",
            "Peace and quiet... interrupted. Sigh. Ok, let's battle.",
            "Zzz... huh? Battle? Now? *stretches* Ok...",
            "No need for all this energy... but alright.",
            "Easy now... nice and easy... here I am.",
            "I would've preferred a nap, but ok...",
            "*yawn* So... let's begin... I suppose..."
        ),
        "hasty" to listOf(
            "COME ONNN! LET'S GO! NOW! HURRY! FAAAST!",
            "Too slow! Move it! Let's fight!",
            "I've got no time to waste! I'll attack first!",
            "{trainer}! Quick quick quick! Action!",
            "Why wait?! LET'S GOOO!",
            "One two three GO! Don't stop!",
            "Speed! That's my motto! Let's roll!",
            "Every second wasted is a second lost! MOVE IT!",
            "Blah blah blah! Less talking, more fighting!",
            "I'm already three steps ahead! Try to keep up!"
        ),
        "serious" to listOf(
            "Analyzing the situation. Opponent identified. Ready for combat.",
            "No useless emotions. Just tactics and precision.",
            "{trainer}, I'll execute the plan perfectly.",
            "The odds are in our favor. Let's proceed.",
            "Every move will be calculated. Nothing left to chance.",
            "Victory requires discipline. I have it.",
            "Emotions? Useless. Focus? Maximum.",
            "Objective: victory. Method: efficiency.",
            "I've studied every possible scenario. I'm prepared.",
            "No jokes, no games. Just pure battle."
        ),
        "naive" to listOf(
            "Ohhhh! A battle! What's that? Looks fun!",
            "Wow wow wow! We have to fight?! Awesooome!",
            "{trainer}, what do I do? Hit them? Like this? Wheee!",
            "Is it like a game? I love games!",
            "Ooooh what an interesting Pokemon! Can I touch it? No? Ok let's fight!",
            "I don't really get it but I'M SO READY!",
            "Haha! This is gonna be super mega ultra fun!",
            "Hey hey! Wanna be my friend? No? Then let's battle!",
            "Battles are when you hit each other but not for real, right?",
            "WOOOW! Everything is so exciting!"
        ),
        "quiet" to listOf(
            "...",
            "*nods*",
            "...let's fight.",
            "Ready.",
            "*determined look*",
            "...",
            "Mm.",
            "*takes position*",
            "...let's begin.",
            "*eyes locked on opponent*"
        ),
        "sassy" to listOf(
            "Oh, really? This is my opponent? How cute.",
            "Listen sweetie, let's make this quick, I have better things to do.",
            "{trainer}, look at this nobody. Way too easy.",
            "Ugh, do I really have to waste my time like this?",
            "Fine fine, I'll give you the honor of being beaten by me.",
            "Don't make that face, it's not my fault I'm superior.",
            "Pfft, this'll be a walk in the park.",
            "Yeah yeah, very intimidating. Can we start?",
            "Oh honey, you have no idea what you got yourself into.",
            "Get ready for a lesson in style and power."
        ),
        "careful" to listOf(
            "Wait... let's analyze the situation first...",
            "{trainer}, are you sure? I've double-checked everything but...",
            "Hmm... this could be dangerous. Let's proceed with caution.",
            "I've prepared plan A, B, C and D. We should be fine.",
            "Watch out for that attack... it looks tricky.",
            "Let's not underestimate the opponent. Ever.",
            "I've noticed three possible weak points. And seven dangers.",
            "Ok, but let's stay vigilant. Always.",
            "Before attacking, let's observe. Caution is essential.",
            "I hope I've considered all the variables..."
        ),
        "rash" to listOf(
            "RAAAH! I DON'T CARE WHO YOU ARE, I'LL DESTROY YOU!",
            "ENOUGH TALKING! LET'S FIIIGHT!",
            "My blood is BOILING! LET'S GO!",
            "{trainer}, WATCH MEEE! I'LL WRECK EVERYTHIIING!",
            "WHO NEEDS STRATEGY?! CHAAARGE!",
            "ADRENALINE THROUGH THE ROOF! YEAAAAH!",
            "DON'T THINK! ACT! ATTAAACK!",
            "MY SPIRIT IS BURNING! NOTHING WILL STOP ME!",
            "HIT FIRST, ASK QUESTIONS LATER!",
            "PURE ENERGYYY! EXPLOOOODE!"
        ),
        "gentle" to listOf(
            "Oh my... do we really have to fight? Alright, but gently.",
            "I don't want to hurt anyone... but I'll protect {trainer}.",
            "Sorry in advance if I hurt you...",
            "Please, let's not take this too seriously, ok?",
            "{trainer}, I'll fight, but in my own way.",
            "I hope we can be friends after this...",
            "My heart is gentle, but my moves aren't.",
            "I'll do only what's strictly necessary...",
            "May this be a respectful battle.",
            "With grace and determination... here I am."
        ),
        "lonely" to listOf(
            "*sigh* Another battle... always alone...",
            "{trainer}... at least you're with me, right?",
            "I'll fight... but I just want some company.",
            "Fine... not like anyone cares anyway...",
            "Even if I win, the emptiness remains...",
            "Maybe if I fight well, someone will notice me...",
            "Once again, just me against the world.",
            "*looks at the sky* I wonder if there's someone like me out there...",
            "Loneliness makes me stronger... I think.",
            "For you, {trainer}. The only one who understands me."
        ),
        "quirky" to listOf(
            "Bloop bloop! Time for the battle dance! Wiggly wiggly!",
            "Ooh, the clouds look like sheep today! Oh right, battle!",
            "If I were a sandwich, I'd be... wait, what were we doing?",
            "{trainer}! I counted 47 blades of grass! Is that a good number for fighting?",
            "My left shoe says we'll win! I don't have shoes though...",
            "Bizarre bizarre! The sky is blue so... ATTACK!",
            "I wonder if Pokemon dream of electric sheep... let's fight!",
            "Knock knock! Who's there? IT'S THE BATTLLLE!",
            "If I fight to imaginary music, I'll win for sure!",
            "One, potato, three, BATTLE!"
        ),
        "docile" to listOf(
            "Yes {trainer}! Whatever you say! I'm ready!",
            "I'll do exactly as you taught me!",
            "If you think I should fight, then I'll fight!",
            "Tell me what to do and I'll do it right away!",
            "I'm your Pokemon, {trainer}! Command me!",
            "Ready to follow your every instruction!",
            "Whatever you say, {trainer}!",
            "I trust you completely! Let's go!",
            "Your wish is my command!",
            "I'm here for you, {trainer}! Just give the order!"
        ),
        "impish" to listOf(
            "Kekeke! They have no idea what's coming!",
            "I've already hidden three traps! Hihihi!",
            "{trainer}, watch the prank I pull on them!",
            "Surprise surprise! My special attack: CONFUSION!",
            "Ohoho! I'm already having fun!",
            "I bet they make the funniest face when they lose!",
            "Tricks? Me? Neverrr... hehehehe!",
            "Get ready for the most unpredictable Pokemon ever!",
            "My specialty? Driving opponents crazy!",
            "Hihihi! This'll be a blast!"
        ),
        "lax" to listOf(
            "Meh... a battle... ok, why not...",
            "Do what? Oh, fight. Whatever...",
            "{trainer}, can I go back to doing nothing after this?",
            "Yeah yeah, coming... slowly though...",
            "Ugh... do I really have to move that much?",
            "Ok but without too much effort, yeah...",
            "Fighting... tiring... but ok...",
            "If you insist... *lazy sigh*",
            "Mmm... what was the question? Oh, battle. Ok.",
            "Win, lose... meh, as long as it's over."
        ),
        "bashful" to listOf(
            "I-I... d-do I have to fight? I-in front of everyone? *blushes*",
            "O-oh no... {trainer} is watching me... I-I can do this...",
            "U-um... h-hi... *hides face*",
            "D-don't look at me like that... I-I'm embarrassed...",
            "I-I hope I don't embarrass myself... *trembles*",
            "M-my heart is beating too fast... but I-I'll try!",
            "F-fighting is so... i-intense... *blushes*",
            "I-I wish I could disappear... but I can't let {trainer} down...",
            "E-everyone's watching... help...",
            "O-ok... b-breathe... *shaky voice* I-I'm ready..."
        ),
        "mild" to listOf(
            "Alright, we can settle this with a peaceful battle.",
            "No need to get angry, let's fight calmly.",
            "{trainer}, I'll do my best without going overboard.",
            "A nice clean battle, what do you say?",
            "No need to be aggressive, right?",
            "With kindness but firmness, let's proceed.",
            "I hope this'll be a positive experience for both of us.",
            "No hard feelings after, ok?",
            "Let's fight, but stay civil.",
            "Violence is never the answer... but battling is."
        ),
        "hardy" to listOf(
            "Ready for anything! Whatever happens, we'll make it!",
            "No matter how tough it gets, I'll hold on!",
            "{trainer}, together we're invincible!",
            "Adapt and win! That's my motto!",
            "Nothing gets me down! I was born for this!",
            "Strong as a rock, flexible as the wind!",
            "Every challenge is an opportunity! Let's go!",
            "Nothing stops me!",
            "Endurance is my secret weapon!",
            "I come from tough battles! This is just another one!"
        )
    )

    // =========================================================================
    // FRASI VITTORIA (battleWin)
    // =========================================================================

    private val battleWinTemplates_IT = mapOf(
        "jolly" to listOf(
            "YEEEEE! Abbiamo vinto! È stato FANTASTICO!",
            "Hahaha! Che divertimento! Possiamo rifarlo?!",
            "{trainer}! Hai visto?! SONO STATO INCREDIBILE!",
            "Vittoriaaaa! Danza della vittoria! *balletto felice*",
            "Wooohoo! Il team migliore del mondo!",
            "Sììì! Questa è stata la migliore battaglia di SEMPRE!",
            "Evviva evviva! Chi è il più forte? IO!",
            "Che emozione! Il mio cuore ancora batte fortissimo!",
            "Hehe! Sono troppo forte! O loro troppo deboli? CHI SE NE IMPORTA!",
            "{trainer}, dammi il cinque! O la zampa! O quello che ho!"
        ),
        "brave" to listOf(
            "Non c'era dubbio sull'esito. La vittoria era mia!",
            "Hmph! Un degno avversario... quasi.",
            "{trainer}, come promesso, la vittoria è nostra!",
            "Il coraggio vince sempre! Ricordatelo!",
            "Nessuno può fermare chi ha il cuore di un guerriero!",
            "Un'altra tacca sul mio registro di vittorie!",
            "L'onore è salvo! Abbiamo trionfato!",
            "La forza senza coraggio è nulla. Io ho entrambe!",
            "Mai sottovalutare un cuore coraggioso!",
            "Vittoria! Per {trainer} e per la gloria!"
        ),
        "timid" to listOf(
            "H-ho vinto?! Davvero?! Non ci credo!",
            "{trainer}! C-ce l'ho fatta! Sono così felice che potrei piangere!",
            "N-non pensavo di farcela... ma l'ho fatto!",
            "Il mio cuoricino... ancora trema... ma abbiamo vinto!",
            "G-grazie per aver creduto in me, {trainer}!",
            "F-forse non sono così debole dopotutto...",
            "*lacrime di gioia* C-ce l'abbiamo fatta!",
            "T-tutta quella paura... ma ne è valsa la pena!",
            "A-ancora non ci credo... ho davvero vinto?",
            "{trainer}... posso avere un abbraccio? Sono così sollevato..."
        ),
        "calm" to listOf(
            "Come previsto. La calma vince sempre sulla furia.",
            "Una vittoria ottenuta con pazienza e saggezza.",
            "{trainer}, la strategia ha funzionato perfettamente.",
            "La mente serena è l'arma più potente.",
            "Nessuna sorpresa. Solo il risultato atteso.",
            "La pazienza è stata premiata.",
            "Un risultato soddisfacente, ottenuto con metodo.",
            "La vittoria appartiene a chi sa aspettare.",
            "Equilibrio e concentrazione: la formula del successo.",
            "Ben fatto, a tutti noi."
        ),
        "naughty" to listOf(
            "Kehehehe! Hai visto la sua FACCIA?! EPICO!",
            "Troppo facile! Quasi mi dispiace... quasi! Hehe!",
            "{trainer}, lo scherzo è riuscito alla perfezione!",
            "Ohoho! Un'altra vittima dei miei trucchetti!",
            "Ero io o quel Pokemon sembrava confusissimo? Bene così!",
            "Hihihi! Questa è stata TROPPO divertente!",
            "Non si aspettava le mie sorpresine, eh? Hehe!",
            "Vittoria con stile! Il MIO stile!",
            "Povero illuso! Pensava di poter vincere contro ME!",
            "Ehehe~ sono proprio un birbante invincibile!"
        ),
        "serious" to listOf(
            "Vittoria confermata. Come da previsioni.",
            "Obiettivo raggiunto. Efficienza: ottimale.",
            "{trainer}, missione completata con successo.",
            "I calcoli erano corretti. Nessuna variabile imprevista.",
            "Risultato positivo. Proseguiamo.",
            "La disciplina paga sempre.",
            "Dati della battaglia registrati per analisi future.",
            "Nessun errore significativo. Soddisfacente.",
            "La preparazione fa la differenza.",
            "Un altro successo nel registro. Avanti."
        ),
        "quiet" to listOf(
            "...bene.",
            "*piccolo sorriso*",
            "...",
            "Fatto.",
            "*annuisce soddisfatto*",
            "...vittoria.",
            "Mm. Bene.",
            "*sguardo fiero ma silenzioso*",
            "...come doveva essere.",
            "*si rilassa leggermente*"
        ),
        "sassy" to listOf(
            "Ovvio che ho vinto. Cosa ti aspettavi, tesoro?",
            "Wow, che sorpresa! No, aspetta, per niente.",
            "{trainer}, hai visto? Sono semplicemente superiore.",
            "Qualcuno si aspettava un risultato diverso? Illusi.",
            "Troppo facile. Quasi mi annoio a vincere sempre.",
            "Sì, sono fantastico. Lo so già, grazie.",
            "Un'altra vittoria per la mia collezione. Yawn.",
            "Povero tesoro, ci ha provato. Carino.",
            "Perfetto come sempre. Cosa posso dire?",
            "La perfezione ha un nome, ed è il mio."
        )
    )

    /**
     * English win lines for only eight natures (jolly, brave, timid, calm, naughty, serious,
     * quiet, sassy), ten phrases each, matching the keys of the Italian win map. Every other
     * nature, for example "modest" or "hardy", is absent here, so getWin answers them with its
     * generic two-phrase pair instead of tailored lines. A new nature has to be added to both
     * language maps. If only one map gains it, that nature gets its own lines in one language and
     * the generic pair in the other. The "quiet" list holds a bare "..." once among its ten
     * entries.
     */
    private val battleWinTemplates_EN = mapOf(
        "jolly" to listOf(
            "YEEEEE! We won! That was AMAZING!",
            "Hahaha! What a blast! Can we do it again?!",
            "{trainer}! Did you see?! I WAS INCREDIBLE!",
            "Victoryyyy! Victory dance! *happy dancing*",
            "Wooohoo! Best team in the world!",
            "Yesss! That was the best battle EVER!",
            "Hooray hooray! Who's the strongest? ME!",
            "So exciting! My heart is still pounding!",
            "Hehe! I'm too strong! Or they're too weak? WHO CARES!",
            "{trainer}, high five! Or high paw! Or whatever I have!"
        ),
        "brave" to listOf(
            "There was no doubt about the outcome. Victory was mine!",
            "Hmph! A worthy opponent... almost.",
            "{trainer}, as promised, victory is ours!",
            "Courage always wins! Remember that!",
            "No one can stop a warrior's heart!",
            "Another notch on my victory record!",
            "Honor is preserved! We have triumphed!",
            "Strength without courage is nothing. I have both!",
            "Never underestimate a brave heart!",
            "Victory! For {trainer} and for glory!"
        ),
        "timid" to listOf(
            "I-I won?! Really?! I can't believe it!",
            "{trainer}! I-I did it! I'm so happy I could cry!",
            "I-I didn't think I could... but I did!",
            "My little heart... still trembling... but we won!",
            "T-thank you for believing in me, {trainer}!",
            "M-maybe I'm not so weak after all...",
            "*tears of joy* W-we did it!",
            "A-all that fear... but it was worth it!",
            "I-I still can't believe it... did I really win?",
            "{trainer}... can I have a hug? I'm so relieved..."
        ),
        "calm" to listOf(
            "As expected. Calm always prevails over fury.",
            "A victory earned with patience and wisdom.",
            "{trainer}, the strategy worked perfectly.",
            "A serene mind is the most powerful weapon.",
            "No surprises. Just the expected result.",
            "Patience has been rewarded.",
            "A satisfying result, achieved methodically.",
            "Victory belongs to those who know how to wait.",
            "Balance and focus: the formula for success.",
            "Well done, to all of us."
        ),
        "naughty" to listOf(
            "Kehehehe! Did you see their FACE?! EPIC!",
            "Too easy! I almost feel bad... almost! Hehe!",
            "{trainer}, the prank worked perfectly!",
            "Ohoho! Another victim of my little tricks!",
            "Was it me or did that Pokemon look SO confused? Good!",
            "Hihihi! That was TOO much fun!",
            "They didn't expect my surprises, did they? Hehe!",
            "Victory with style! MY style!",
            "Poor fool! They thought they could beat ME!",
            "Ehehe~ I'm truly an invincible prankster!"
        ),
        "serious" to listOf(
            "Victory confirmed. As predicted.",
            "Objective achieved. Efficiency: optimal.",
            "{trainer}, mission completed successfully.",
            "Calculations were correct. No unexpected variables.",
            "Positive outcome. Moving on.",
            "Discipline always pays off.",
            "Battle data recorded for future analysis.",
            "No significant errors. Satisfactory.",
            "Preparation makes the difference.",
            "Another success in the log. Onward."
        ),
        "quiet" to listOf(
            "...good.",
            "*small smile*",
            "...",
            "Done.",
            "*nods contentedly*",
            "...victory.",
            "Mm. Good.",
            "*proud but silent look*",
            "...as it should be.",
            "*relaxes slightly*"
        ),
        "sassy" to listOf(
            "Obviously I won. What did you expect, sweetie?",
            "Wow, what a surprise! No wait, not at all.",
            "{trainer}, did you see? I'm simply superior.",
            "Did anyone expect a different result? Delusional.",
            "Too easy. I almost get bored winning all the time.",
            "Yes, I'm fantastic. I know, thanks.",
            "Another victory for my collection. Yawn.",
            "Poor sweetie, they tried. Cute.",
            "Perfect as always. What can I say?",
            "Perfection has a name, and it's mine."
        )
    )

    // =========================================================================
    // FRASI SCONFITTA (battleLose)
    // =========================================================================

    private val battleLoseTemplates_IT = mapOf(
        "jolly" to listOf(
            "Oops! Hehe... ho perso! Ma è stato divertente lo stesso!",
            "Aww, peccato! La prossima volta però! Giuro!",
            "{trainer}, non essere triste! Ci riproveremo!",
            "Beh, non si può vincere sempre! Ma quasi! Hehe!",
            "Nooo! Ma aspetta, possiamo rifare?! Dai dai!",
            "Uff! Ma che avversario forte! Rispetto!",
            "Haha, ok ok, questa volta hai vinto tu! MA LA PROSSIMA...",
            "Perso ma con stile! Giusto? ...Giusto?!",
            "La sconfitta fa parte del gioco! E il gioco è bello!",
            "{trainer}, abbracciamoci e riproviamo!"
        ),
        "brave" to listOf(
            "Tch! Ho perso... ma non il mio onore!",
            "Questa volta hai vinto tu... ma tornerò più forte!",
            "{trainer}... mi dispiace. Ti ho deluso.",
            "Una sconfitta non definisce un guerriero!",
            "Ho combattuto con tutto me stesso. Non ho rimpianti.",
            "Devo diventare più forte... per te, {trainer}.",
            "Il vero coraggio è rialzarsi dopo una caduta!",
            "Questa battaglia è persa, ma non la guerra!",
            "Riconosco la forza del mio avversario. Ma la prossima sarà diversa.",
            "Non sono ancora abbastanza forte... ma lo diventerò!"
        ),
        "timid" to listOf(
            "M-mi dispiace {trainer}... ho fallito... *singhiozzo*",
            "S-sapevo che non ce l'avrei fatta... sono così inutile...",
            "N-no... ho perso... scusami...",
            "*trema* Ho fatto del mio meglio... giuro...",
            "P-per favore non essere arrabbiato con me, {trainer}...",
            "Sono t-troppo debole... lo sapevo...",
            "*lacrime* V-volevo vincere per te...",
            "La p-prossima volta... forse... se credi ancora in me...",
            "Mi d-dispiace tantissimo... *si rannicchia*",
            "{trainer}... mi vuoi ancora bene anche se ho perso?"
        ),
        "calm" to listOf(
            "Una sconfitta. Succede. Impariamo e andiamo avanti.",
            "Interessante. Dovrò rivedere la mia strategia.",
            "{trainer}, analizzeremo questa battaglia e miglioreremo.",
            "La sconfitta è una maestra severa ma efficace.",
            "Non c'è vergogna nel perdere. Solo nel non imparare.",
            "Hmm... variabili non considerate. Noterò per il futuro.",
            "La calma rimane anche nella sconfitta.",
            "Ogni caduta è un passo verso la crescita.",
            "Accetto questo risultato. Ma non ne accetterò un altro.",
            "La prossima volta saremo preparati meglio."
        ),
        "adamant" to listOf(
            "NO! Impossibile! Come... come ho potuto perdere?!",
            "Questo... non può essere! Io NON perdo!",
            "{trainer}, giuro che non succederà più! MAI!",
            "RIFIUTO di accettare questa sconfitta!",
            "La prossima volta lo DISTRUGGERÒ!",
            "Questa non è una sconfitta, è... una lezione! Sì!",
            "Il mio orgoglio... ma tornerò più determinato!",
            "Non mi arrenderò! Non ora, non mai!",
            "Tch! Un incidente! Nient'altro!",
            "La vendetta sarà dolce! Vedrai!"
        ),
        "quiet" to listOf(
            "...*abbassa la testa*",
            "...perso.",
            "*silenzio pesante*",
            "...",
            "*sguardo a terra*",
            "...mi dispiace.",
            "*annuisce mestamente*",
            "...tornerò.",
            "*chiude gli occhi*",
            "..."
        )
    )

    /**
     * English loss lines for six natures (jolly, brave, timid, calm, adamant, quiet), ten each,
     * with the same keys as the Italian loss map. This set is not the win set: "adamant" has loss
     * lines but no win lines, while naughty, serious and sassy have win lines but fall back to the
     * generic loss pair. In the "quiet" list the bare "..." sits at two of the ten positions, so
     * it makes up two entries of that list rather than one. Several lines address {trainer}
     * directly and leave that token for the caller to fill in.
     */
    private val battleLoseTemplates_EN = mapOf(
        "jolly" to listOf(
            "Oops! Hehe... I lost! But it was fun anyway!",
            "Aww, too bad! Next time though! I swear!",
            "{trainer}, don't be sad! We'll try again!",
            "Well, you can't win them all! But almost! Hehe!",
            "Nooo! But wait, can we redo it?! Come on!",
            "Oof! What a strong opponent! Respect!",
            "Haha, ok ok, you win this time! BUT NEXT TIME...",
            "Lost but with style! Right? ...Right?!",
            "Losing is part of the game! And the game is fun!",
            "{trainer}, let's hug it out and try again!"
        ),
        "brave" to listOf(
            "Tch! I lost... but not my honor!",
            "You won this time... but I'll come back stronger!",
            "{trainer}... I'm sorry. I let you down.",
            "A defeat doesn't define a warrior!",
            "I fought with everything I had. No regrets.",
            "I must get stronger... for you, {trainer}.",
            "True courage is getting back up after a fall!",
            "This battle is lost, but not the war!",
            "I acknowledge my opponent's strength. But next time will be different.",
            "I'm not strong enough yet... but I will be!"
        ),
        "timid" to listOf(
            "I-I'm sorry {trainer}... I failed... *sob*",
            "I-I knew I couldn't do it... I'm so useless...",
            "N-no... I lost... I'm sorry...",
            "*trembles* I did my best... I swear...",
            "P-please don't be mad at me, {trainer}...",
            "I'm t-too weak... I knew it...",
            "*tears* I-I wanted to win for you...",
            "N-next time... maybe... if you still believe in me...",
            "I'm s-so sorry... *curls up*",
            "{trainer}... do you still love me even though I lost?"
        ),
        "calm" to listOf(
            "A defeat. It happens. We learn and move on.",
            "Interesting. I'll need to review my strategy.",
            "{trainer}, we'll analyze this battle and improve.",
            "Defeat is a harsh but effective teacher.",
            "There's no shame in losing. Only in not learning.",
            "Hmm... unconsidered variables. I'll note for the future.",
            "Calm remains even in defeat.",
            "Every fall is a step toward growth.",
            "I accept this result. But I won't accept another.",
            "Next time we'll be better prepared."
        ),
        "adamant" to listOf(
            "NO! Impossible! How... how could I lose?!",
            "This... can't be! I do NOT lose!",
            "{trainer}, I swear this won't happen again! EVER!",
            "I REFUSE to accept this defeat!",
            "Next time I'll DESTROY them!",
            "This isn't a defeat, it's... a lesson! Yeah!",
            "My pride... but I'll come back more determined!",
            "I won't give up! Not now, not ever!",
            "Tch! An accident! Nothing more!",
            "Revenge will be sweet! You'll see!"
        ),
        "quiet" to listOf(
            "...*lowers head*",
            "...lost.",
            "*heavy silence*",
            "...",
            "*stares at ground*",
            "...sorry.",
            "*nods sadly*",
            "...I'll be back.",
            "*closes eyes*",
            "..."
        )
    )

    // =========================================================================
    // FRASI DANNO RICEVUTO (damageTaken)
    // =========================================================================

    private val damageTakenTemplates_IT = mapOf(
        "jolly" to listOf(
            "Ow ow ow! Quello ha fatto male! Ma sono ancora qui!",
            "Ahi! Ehi, quello era un bel colpo! Rispetto!",
            "Ouch! Ok, adesso sono DAVVERO motivato!",
            "Ahhh! Bel tentativo! Ma non basta!",
            "Uff! Forte! Ma posso resistere!",
            "Ahi ahi! Niente male! Ora tocca a ME!"
        ),
        "brave" to listOf(
            "Tch! Questo non è niente!",
            "Ci vuole ben altro per abbattermi!",
            "Colpo ricevuto! Ma sono ancora in piedi!",
            "Il dolore mi rende più forte!",
            "Un graffio! Niente di più!",
            "Non mi arrendo! MAI!"
        ),
        "timid" to listOf(
            "AAAH! F-fa male! Fa tanto male!",
            "N-no no no! *trema* Aiuto!",
            "O-ow... {trainer}... ho paura...",
            "*piagnucola* Perché mi fa così male?!",
            "S-sto male... ma... devo resistere...",
            "I-il dolore... ma non posso arrendermi!"
        ),
        "calm" to listOf(
            "Hmm... un colpo significativo. Interessante.",
            "Danno ricevuto. Adattamento in corso.",
            "Il dolore è temporaneo. La calma è eterna.",
            "Un attacco efficace. Noterò.",
            "Questo richiede una revisione della strategia.",
            "Respiro... gestisco... continuo."
        ),
        "naughty" to listOf(
            "OW! Ehi, quello non vale! Hmpf!",
            "Ahi! Aspetta che ti riprendo!",
            "Ouch! Ok ok, bel colpo! MA ORA...",
            "Questo me lo paghi! Hehe!",
            "Ahia! Gioco sporco? Due possono giocare!",
            "Uff! Mi hai fatto arrabbiare! ...O eccitare? Hehe!"
        ),
        "quiet" to listOf(
            "*grugnito di dolore*",
            "...ngh.",
            "*stringe i denti*",
            "...",
            "*respiro pesante*",
            "*occhi determinati nonostante il dolore*"
        ),
        "sassy" to listOf(
            "Ow! Come OSI toccare la mia perfezione?!",
            "Scusa?! Quello ha quasi rovinato il mio aspetto!",
            "Ugh! Sei così maleducato!",
            "Ahi! Ok, questo è personale adesso!",
            "Ma come ti permetti?! Hmph!",
            "Il dolore passa, ma il mio risentimento NO!"
        )
    )

    /**
     * English damage lines for seven natures (jolly, brave, timid, calm, naughty, quiet, sassy),
     * with six phrases each rather than ten. Among these lists only the "timid" one contains the
     * {trainer} token, and it does so in a single phrase. Every other damage line is complete text
     * once it is returned. Natures outside these seven, such as "adamant" or "hardy", get the
     * two-phrase generic list from getDamage. Keys must stay lowercase and identical to the
     * Italian map's keys, because the lookup in getDamage is an exact, case-sensitive String
     * match.
     */
    private val damageTakenTemplates_EN = mapOf(
        "jolly" to listOf(
            "Ow ow ow! That hurt! But I'm still here!",
            "Ouch! Hey, that was a nice hit! Respect!",
            "Ouch! Ok, NOW I'm REALLY motivated!",
            "Ahhh! Nice try! But not enough!",
            "Oof! Strong! But I can take it!",
            "Ow ow! Not bad! Now it's MY turn!"
        ),
        "brave" to listOf(
            "Tch! That's nothing!",
            "It takes a lot more than that to bring me down!",
            "Hit received! But I'm still standing!",
            "Pain makes me stronger!",
            "A scratch! Nothing more!",
            "I won't give up! EVER!"
        ),
        "timid" to listOf(
            "AAAH! I-it hurts! It hurts so much!",
            "N-no no no! *trembles* Help!",
            "O-ow... {trainer}... I'm scared...",
            "*whimpers* Why does it hurt so much?!",
            "I-I'm hurt... but... I have to hold on...",
            "T-the pain... but I can't give up!"
        ),
        "calm" to listOf(
            "Hmm... a significant blow. Interesting.",
            "Damage received. Adapting.",
            "Pain is temporary. Calm is eternal.",
            "An effective attack. Noted.",
            "This requires a strategy revision.",
            "Breathe... manage... continue."
        ),
        "naughty" to listOf(
            "OW! Hey, that's not fair! Hmph!",
            "Ouch! Just you wait!",
            "Ouch! Ok ok, nice hit! BUT NOW...",
            "You'll pay for that! Hehe!",
            "Ow! Playing dirty? Two can play that game!",
            "Oof! You made me angry! ...Or excited? Hehe!"
        ),
        "quiet" to listOf(
            "*grunt of pain*",
            "...ngh.",
            "*grits teeth*",
            "...",
            "*heavy breathing*",
            "*determined eyes despite the pain*"
        ),
        "sassy" to listOf(
            "Ow! How DARE you touch my perfection?!",
            "Excuse me?! That almost ruined my look!",
            "Ugh! You're so rude!",
            "Ouch! Ok, this is personal now!",
            "How dare you?! Hmph!",
            "The pain will pass, but my grudge WON'T!"
        )
    )

    // =========================================================================
    // FRASI DIFESA TRAINER
    // I pokemon si mettono tra l'attaccante e il trainer!
    // =========================================================================

    private val trainerDefenseTemplates_IT = mapOf(
        "brave" to listOf(
            "NESSUNO tocca il mio {trainer}! NESSUNO!",
            "Stai lontano dal mio trainer se ci tieni alla vita!",
            "Per {trainer} combatterò fino all'ultimo respiro!",
            "Vuoi fare del male a {trainer}? Dovrai passare sul mio corpo!",
            "Il mio dovere è proteggere {trainer}! Non fallirai!",
            "Attaccami quanto vuoi, ma {trainer} non lo sfiorerai!",
            "Sono lo scudo di {trainer}! Provaci, se hai il coraggio!",
            "La difesa di {trainer} è la mia ragione di esistere!"
        ),
        "jolly" to listOf(
            "Ehi ehi EHI! {trainer} è il MIO amico! Giù le mani!",
            "Wooow, vuoi combattere?! Bene, ti farò vedere!",
            "Ahaha! Pensavi di poter attaccare {trainer}? Sei buffo!",
            "Niente paura {trainer}! Il tuo supereroe è qui!",
            "Oh oh! Qualcuno vuole giocare duro? Ci sto!",
            "Yay! Finalmente posso dimostrare quanto tengo a {trainer}!",
            "Ehi tu! Sì, tu! {trainer} è off limits, capito?!",
            "Ahah! Che emozione! Ti batto E proteggo {trainer}!"
        ),
        "timid" to listOf(
            "N-non ti permetterò di fare del male a {trainer}!",
            "H-ho paura... ma per {trainer} troverò il coraggio!",
            "S-stai indietro! P-per favore! {trainer} è... è importante!",
            "T-tremo ma non scapperò! Non quando {trainer} è in pericolo!",
            "A-anche se sono piccolo... proteggerò {trainer}!",
            "N-non mi importa di avere paura! {trainer} conta di più!",
            "L-lascia stare {trainer}... o... o dovrai vedertela con me!",
            "P-per la prima volta... non voglio fuggire. Per {trainer}!"
        ),
        "calm" to listOf(
            "Ti consiglio di allontanarti da {trainer}. Pacificamente.",
            "Non cerco conflitti, ma {trainer} è sotto la mia protezione.",
            "Fermati. Rifletti. Attaccare {trainer} non ti conviene.",
            "La mia calma non significa debolezza. Proteggere {trainer} è prioritario.",
            "Respira. Pensa. Poi allontanati da {trainer}.",
            "Non voglio farti del male. Ma per {trainer}, lo farò.",
            "La violenza è l'ultima risorsa. Ma per {trainer}, non esiterò.",
            "Ti do un'opportunità di ritirarti. Sfruttala saggiamente."
        ),
        "adamant" to listOf(
            "{trainer} è INTOCCABILE! Capito?! INTOCCABILE!",
            "Ho DECISO che proteggerò {trainer}! E così SARÀ!",
            "La mia volontà di proteggere {trainer} è INCROLLABILE!",
            "Non. Toccherai. MAI. {trainer}!",
            "Ogni fibra del mio essere esiste per difendere {trainer}!",
            "INDIETRO! {trainer} è sotto la MIA protezione!",
            "Niente e nessuno passerà! {trainer} è al sicuro con me!",
            "La mia determinazione è la tua condanna! VIA da {trainer}!"
        ),
        "sassy" to listOf(
            "Scusa, ma CHI ti credi di essere per attaccare {trainer}?",
            "Wow, davvero? Attacchi {trainer}? Che scelta STUPIDA.",
            "Pfft, pensavi di farla franca? {trainer} ha ME come protettore!",
            "Oh tesoro, non sai in cosa ti sei cacciato. {trainer} è MIO.",
            "Ridicolo. Attaccare {trainer} con ME qui? Patetico.",
            "Ti do 3 secondi per scusarti con {trainer}. 3... 2...",
            "Ahahah! Adoro quando i deboli si credono forti! Ora scappa.",
            "Guarda, non voglio sporcarmi, ma per {trainer} lo farò. Con stile."
        ),
        "naughty" to listOf(
            "Ohoho! Hai fatto arrabbiare il Pokemon sbagliato! {trainer} è NOSTRO!",
            "Hehehe~ vuoi giocare sporco? Io gioco più sporco!",
            "Attaccare {trainer}? Pessima idea! Ora ti faccio pentire!",
            "Kekeke! Finalmente posso mostrare quanto sono cattivo... per una buona causa!",
            "Oh oh~ qualcuno sta per passare un brutto momento! Difendo {trainer}!",
            "Hihihi! Mi hai dato il permesso di essere cattivo! Per {trainer}!",
            "Ops~ sembra che tu abbia fatto la scelta sbagliata! Via da {trainer}!",
            "Yay! Posso finalmente scatenare la mia parte dark! Per {trainer}!"
        ),
        "gentle" to listOf(
            "Per favore, non costringermi a farti del male. Lascia stare {trainer}.",
            "Il mio cuore è gentile, ma per {trainer} diventerà di acciaio.",
            "{trainer} merita protezione e amore. Ti prego, vai via.",
            "Non voglio combattere... ma per {trainer} lo farò.",
            "C'è ancora tempo per fare la cosa giusta. Allontanati da {trainer}.",
            "Il mio affetto per {trainer} supera la mia gentilezza. Attento.",
            "Ti chiedo con dolcezza di fermarti. Per l'ultima volta.",
            "Proteggere {trainer} è il mio dovere più sacro."
        ),
        "quiet" to listOf(
            "...*si frappone tra l'attaccante e {trainer}*",
            "...no.",
            "*sguardo minaccioso* ...{trainer}. Protetto.",
            "...*ringhia silenziosamente*",
            "...via. Ora.",
            "*occhi determinati* ...non passerai.",
            "...",
            "*si prepara a combattere in silenzio*"
        )
    )

    private val trainerDefenseTemplates_EN = mapOf(
        "brave" to listOf(
            "NOBODY touches my {trainer}! NOBODY!",
            "Stay away from my trainer if you value your life!",
            "For {trainer} I'll fight to my last breath!",
            "You want to hurt {trainer}? You'll have to go through me!",
            "My duty is to protect {trainer}! You won't succeed!",
            "Attack me all you want, but you won't touch {trainer}!",
            "I'm {trainer}'s shield! Try it, if you dare!",
            "Defending {trainer} is my reason for existing!"
        ),
        "jolly" to listOf(
            "Hey hey HEY! {trainer} is MY friend! Hands off!",
            "Wooow, you wanna fight?! Fine, I'll show you!",
            "Ahaha! You thought you could attack {trainer}? You're funny!",
            "No worries {trainer}! Your superhero is here!",
            "Oh oh! Someone wants to play rough? I'm in!",
            "Yay! Finally I can show how much I care about {trainer}!",
            "Hey you! Yeah, you! {trainer} is off limits, got it?!",
            "Ahah! So exciting! I'll beat you AND protect {trainer}!"
        ),
        "timid" to listOf(
            "I-I won't let you hurt {trainer}!",
            "I-I'm scared... but for {trainer} I'll find the courage!",
            "S-stay back! P-please! {trainer} is... is important!",
            "I-I'm trembling but I won't run! Not when {trainer} is in danger!",
            "E-even though I'm small... I'll protect {trainer}!",
            "I-I don't care about being scared! {trainer} matters more!",
            "L-leave {trainer} alone... or... or you'll deal with me!",
            "F-for the first time... I don't want to run. For {trainer}!"
        ),
        "calm" to listOf(
            "I advise you to step away from {trainer}. Peacefully.",
            "I don't seek conflict, but {trainer} is under my protection.",
            "Stop. Think. Attacking {trainer} is not in your interest.",
            "My calm doesn't mean weakness. Protecting {trainer} is priority.",
            "Breathe. Think. Then step away from {trainer}.",
            "I don't want to hurt you. But for {trainer}, I will.",
            "Violence is the last resort. But for {trainer}, I won't hesitate.",
            "I'm giving you a chance to retreat. Use it wisely."
        ),
        "adamant" to listOf(
            "{trainer} is UNTOUCHABLE! Got it?! UNTOUCHABLE!",
            "I've DECIDED I'll protect {trainer}! And so it SHALL BE!",
            "My will to protect {trainer} is UNBREAKABLE!",
            "You. Will. NEVER. Touch. {trainer}!",
            "Every fiber of my being exists to defend {trainer}!",
            "BACK OFF! {trainer} is under MY protection!",
            "Nothing and no one gets through! {trainer} is safe with me!",
            "My determination is your doom! AWAY from {trainer}!"
        ),
        "sassy" to listOf(
            "Excuse me, but WHO do you think you are to attack {trainer}?",
            "Wow, really? You attack {trainer}? What a STUPID choice.",
            "Pfft, you thought you'd get away with it? {trainer} has ME as protector!",
            "Oh sweetie, you have no idea what you've gotten into. {trainer} is MINE.",
            "Ridiculous. Attacking {trainer} with ME here? Pathetic.",
            "I'll give you 3 seconds to apologize to {trainer}. 3... 2...",
            "Ahahah! I love when the weak think they're strong! Now run.",
            "Look, I don't want to get dirty, but for {trainer} I will. With style."
        ),
        "naughty" to listOf(
            "Ohoho! You messed with the wrong Pokemon! {trainer} is OURS!",
            "Hehehe~ wanna play dirty? I play dirtier!",
            "Attacking {trainer}? Terrible idea! Now you'll regret it!",
            "Kekeke! Finally I can show how mean I am... for a good cause!",
            "Oh oh~ someone's about to have a bad time! Defending {trainer}!",
            "Hihihi! You gave me permission to be mean! For {trainer}!",
            "Oops~ looks like you made the wrong choice! Away from {trainer}!",
            "Yay! I can finally unleash my dark side! For {trainer}!"
        ),
        "gentle" to listOf(
            "Please, don't make me hurt you. Leave {trainer} alone.",
            "My heart is gentle, but for {trainer} it'll become steel.",
            "{trainer} deserves protection and love. Please, go away.",
            "I don't want to fight... but for {trainer} I will.",
            "There's still time to do the right thing. Step away from {trainer}.",
            "My affection for {trainer} outweighs my gentleness. Be careful.",
            "I'm kindly asking you to stop. For the last time.",
            "Protecting {trainer} is my most sacred duty."
        ),
        "quiet" to listOf(
            "...*stands between attacker and {trainer}*",
            "...no.",
            "*menacing look* ...{trainer}. Protected.",
            "...*growls silently*",
            "...leave. Now.",
            "*determined eyes* ...you shall not pass.",
            "...",
            "*silently prepares to fight*"
        )
    )

    // =========================================================================
    // FRASI PVP VITTORIA PROTEZIONE
    // =========================================================================

    private val pvpVictoryTemplates_IT = mapOf(
        "brave" to listOf(
            "{trainer} è al sicuro! Che questo sia un monito per tutti!",
            "Nessuno minaccia {trainer} e se la cava! NESSUNO!",
            "La vittoria è mia! {trainer} è protetto!",
            "Questo è ciò che succede a chi osa attaccare {trainer}!"
        ),
        "jolly" to listOf(
            "Yay! {trainer} è salvo! Sono il miglior protettore di sempre!",
            "Evviva! Abbiamo vinto! {trainer}, stai bene?!",
            "Ahahah! Quello gli insegnerà! Nessuno tocca {trainer}!",
            "Woohoo! Vittoria! {trainer}, hai visto quanto sono forte?!"
        ),
        "calm" to listOf(
            "La minaccia è stata neutralizzata. {trainer} è al sicuro.",
            "Come previsto. Nessuno può sfidare la protezione di {trainer}.",
            "Situazione risolta. Possiamo procedere.",
            "La calma prevale. {trainer} non ha nulla da temere."
        ),
        "timid" to listOf(
            "H-ho vinto?! {trainer}! Stai bene?! Ero così preoccupato!",
            "C-ce l'ho fatta... ho protetto {trainer}... *sospiro di sollievo*",
            "N-non posso crederci... l'ho fatto davvero...",
            "{trainer}... sono così felice che stai bene... *trema ancora*"
        )
    )

    /**
     * English lines for winning a PvP fight while protecting the trainer, the smallest set here.
     * It holds four natures (brave, jolly, calm, timid) with four phrases each, and the keys match
     * the Italian map. A nature that has defence lines but no entry here, such as "adamant",
     * "sassy" or "quiet", gets getPvPVictory's generic pair. That means a Pokémon can defend its
     * trainer in its own voice and then celebrate in generic words. Most but not all of these
     * phrases carry {trainer}; "Situation resolved. We may proceed." has no token.
     */
    private val pvpVictoryTemplates_EN = mapOf(
        "brave" to listOf(
            "{trainer} is safe! Let this be a warning to everyone!",
            "Nobody threatens {trainer} and gets away with it! NOBODY!",
            "Victory is mine! {trainer} is protected!",
            "This is what happens to anyone who dares attack {trainer}!"
        ),
        "jolly" to listOf(
            "Yay! {trainer} is safe! I'm the best protector ever!",
            "Hooray! We won! {trainer}, are you okay?!",
            "Ahahah! That'll teach them! Nobody touches {trainer}!",
            "Woohoo! Victory! {trainer}, did you see how strong I am?!"
        ),
        "calm" to listOf(
            "The threat has been neutralized. {trainer} is safe.",
            "As expected. No one can challenge {trainer}'s protection.",
            "Situation resolved. We may proceed.",
            "Calm prevails. {trainer} has nothing to fear."
        ),
        "timid" to listOf(
            "I-I won?! {trainer}! Are you okay?! I was so worried!",
            "I-I did it... I protected {trainer}... *sigh of relief*",
            "I-I can't believe it... I really did it...",
            "{trainer}... I'm so glad you're okay... *still trembling*"
        )
    )

    // =========================================================================
    // GETTERS (usano lingua corrente)
    // =========================================================================

    private val battleStartTemplates: Map<String, List<String>> get() = Lang.tMap(battleStartTemplates_IT, battleStartTemplates_EN)
    /**
     * Like the start getter just above, this property has a custom get() and no backing field.
     * Lang.tMap is therefore called on every access, so a language switch affects the very next
     * lookup without rebuilding anything. The two language maps are built once, when the object is
     * first initialised, and are only passed along here, not recreated. Only getWin reads this
     * property. It reads it once per call, and on a miss it builds the fallback list through a
     * separate Lang.tList call.
     */
    private val battleWinTemplates: Map<String, List<String>> get() = Lang.tMap(battleWinTemplates_IT, battleWinTemplates_EN)
    /**
     * Read only by getLose. The map and the generic fallback come from two separate Lang calls,
     * Lang.tMap here and Lang.tList in getLose. Each of them consults Lang's state on its own. For
     * a known nature such as "calm", only this property runs, and whichever loss map Lang.tMap
     * returns supplies the ten lines. For an unknown nature, the lookup yields null and the
     * fallback pair is produced instead.
     */
    private val battleLoseTemplates: Map<String, List<String>> get() = Lang.tMap(battleLoseTemplates_IT, battleLoseTemplates_EN)
    /**
     * Read only by getDamage, once per call. Because the lists behind it hold six phrases rather
     * than ten, a caller that picks among them sees fewer distinct damage lines per nature than
     * start or win lines. The Italian and English damage maps share the same seven keys, so
     * swapping languages never changes whether a given nature hits or misses. It only changes
     * which text comes back.
     */
    private val damageTakenTemplates: Map<String, List<String>> get() = Lang.tMap(damageTakenTemplates_IT, damageTakenTemplates_EN)
    /**
     * Read by getTrainerDefense, and on a miss it is read twice: once for the requested nature and
     * once for the "brave" fallback. Lang.tMap therefore runs twice for an unknown nature. Both
     * reads normally yield the same language's map, so the fallback comes from the same language
     * as the failed lookup. The "brave" key exists in both underlying maps, which is what lets the
     * second read be dereferenced with !! without throwing.
     */
    private val trainerDefenseTemplates: Map<String, List<String>> get() = Lang.tMap(trainerDefenseTemplates_IT, trainerDefenseTemplates_EN)
    /**
     * Read only by getPvPVictory. It selects between the two four-nature PvP maps on every access,
     * in the same way as the other getters. Its hit rate is the lowest of the six, since only
     * brave, jolly, calm and timid are present. Most lookups through this property, for example
     * for "hardy" or "gentle", end in the generic fallback built in getPvPVictory.
     */
    private val pvpVictoryTemplates: Map<String, List<String>> get() = Lang.tMap(pvpVictoryTemplates_IT, pvpVictoryTemplates_EN)

    /**
     * Returns the start lines for a nature, or the "hardy" list when the nature is missing. For
     * example, getStart("jolly") yields jolly's ten lines. getStart("Jolly") and getStart("") both
     * miss, because the keys are lowercase and the match is exact, so both yield hardy's ten
     * lines. A real "hardy" Pokémon and an unknown nature therefore receive identical text. On a
     * miss the property is evaluated a second time for "hardy". The result is never empty while
     * every list has entries and "hardy" exists, and {trainer} is left in place.
     */
    fun getStart(nature: String): List<String> = battleStartTemplates[nature] ?: battleStartTemplates["hardy"]!!
    /**
     * Returns the win lines for one of the eight covered natures. Any other nature gets a fresh
     * two-phrase list from Lang.tList, which is given ("Abbiamo vinto!", "Vittoria!") and ("We
     * won!", "Victory!"). For example, getWin("brave") returns brave's ten lines, while
     * getWin("hardy") and getWin("modest") both return the pair. None of the fallback phrases
     * contain {trainer}. A new list is allocated on each miss because listOf runs inside the elvis
     * branch.
     */
    fun getWin(nature: String): List<String> = battleWinTemplates[nature] ?: Lang.tList(listOf("Abbiamo vinto!", "Vittoria!"), listOf("We won!", "Victory!"))
    fun getLose(nature: String): List<String> = battleLoseTemplates[nature] ?: Lang.tList(listOf("Ho perso...", "La prossima volta..."), listOf("I lost...", "Next time..."))
    /**
     * Returns the damage lines for one of the seven covered natures. Any other nature gets the
     * pair from Lang.tList, which is given ("Ahi!", "Ouch!") and ("Ouch!", "Ow!"). For example,
     * getDamage("brave") returns six lines, while getDamage("adamant") returns only the two short
     * exclamations. "Ouch!" appears in both language pairs, so that phrase is the same whichever
     * pair is chosen. Nothing here reacts to how much damage was taken; the nature is the only
     * input.
     */
    fun getDamage(nature: String): List<String> = damageTakenTemplates[nature] ?: Lang.tList(listOf("Ahi!", "Ouch!"), listOf("Ouch!", "Ow!"))
    /**
     * Returns the defence lines for one of the nine covered natures, and "brave" lines for every
     * other nature. For example, getTrainerDefense("lonely") or getTrainerDefense("Brave")
     * (capitalised, so it misses) returns brave's eight lines. As in getStart, the fallback is
     * read from the map again with !!, so the "brave" key is a required entry in both language
     * maps. The result always keeps {trainer} unreplaced wherever it appears.
     */
    fun getTrainerDefense(nature: String): List<String> = trainerDefenseTemplates[nature] ?: trainerDefenseTemplates["brave"]!!
    /**
     * Returns the PvP protection-win lines for brave, jolly, calm or timid. Any other nature gets
     * the pair from Lang.tList, which is given ("{trainer} è al sicuro!", "Minaccia eliminata!")
     * and ("{trainer} is safe!", "Threat eliminated!"). For example, getPvPVictory("gentle")
     * returns that pair, even though getTrainerDefense("gentle") has eight tailored lines. Unlike
     * the other generic fallbacks, the first phrase here still holds {trainer}, so the caller's
     * placeholder replacement must run on fallback results as well.
     */
    fun getPvPVictory(nature: String): List<String> = pvpVictoryTemplates[nature] ?: Lang.tList(listOf("{trainer} è al sicuro!", "Minaccia eliminata!"), listOf("{trainer} is safe!", "Threat eliminated!"))
}
