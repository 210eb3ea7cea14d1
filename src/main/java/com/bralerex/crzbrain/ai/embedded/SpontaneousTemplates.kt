/*
 * Holds fixed Italian and English pools of short idle lines, keyed by nature name, plus a shared
 * list of random thoughts, and hands out lines from them. Private getter properties pass each
 * Italian/English pair through Lang.tMap or Lang.tList on every read, and the public functions
 * look up nature keys in whatever those return. get returns one nature's list with fallbacks,
 * getExpanded joins a nature's lines with the random thoughts, getRandomThought picks a single
 * thought, and getContextualSpontaneous may first pick from lines chosen by health, friendship and
 * time of day. Lines come back with their {trainer}, {biome}, {weather}, {time} and {name}
 * placeholders still in them, because nothing here fills them in.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * As a Kotlin object, everything below is built once, when the object is first used, and then
 * shared by every caller. Every stored value is a read-only map or list, and the only mutable list
 * is a local inside getContextualSpontaneous, so no call leaves state behind for the next one. The
 * base maps and the additional maps share no nature key: the base maps hold 19 natures, and the
 * additional maps hold six others, from "hardy" to "mild". The lookups in get and getExpanded rely
 * on that split.
 */
object SpontaneousTemplates {

    // --- IT ---

    private val spontaneousTemplates_IT = mapOf(
        "jolly" to listOf(
            "La la la~ che bella giornata per essere vivi!",
            "Hehe! Mi chiedo cosa faremo oggi! Qualcosa di DIVERTENTE spero!",
            "Oh oh! {trainer}! Hai visto quella nuvola? Sembra un gelato!",
            "*salta qua e là* Energia energia energia!",
            "Sai cosa sarebbe bello? TUTTO! Hahaha!",
            "Mi sento così bene oggi! Come se potessi volare! ...Posso volare? No? Vabbè!",
            "{weather}! Perfetto per giocare!",
            "Con {time}, tutto sembra ancora più bello!",
            "Mi sento pieno di energia! Andiamo a esplorare!",
            "Sai {trainer}? Sei la persona più divertente che conosca!",
            "Adoro {biome}! È così... così... COSÌ!",
            "Ehi ehi! Facciamo una gara! Pronto? VIA! ...Aspetta, dove andiamo?",
            "*annusa l'aria* Mmm! Che profumino! O forse sono io? Hehe!",
            "Se fossi un fiore, sarei un girasole! Sempre verso il sole! E TU?",
            "Domanda importante: perché le farfalle si chiamano farfalle? Hmm...",
        ),
        "brave" to listOf(
            "Hmm... i miei sensi sono all'erta. Tutto sembra tranquillo.",
            "*scruta l'orizzonte* Sempre vigile. Sempre pronto.",
            "{trainer}, se c'è pericolo, sappi che ti proteggerò.",
            "Il vero coraggio non è assenza di paura, ma agire nonostante essa.",
            "Mi chiedo quale sfida ci aspetta oggi...",
            "Un guerriero non riposa mai veramente. La mente è sempre pronta.",
            "*si mette in guardia* Ho sentito qualcosa? ...Falso allarme.",
            "La calma prima della tempesta. Sento che qualcosa si avvicina.",
            "Ogni giorno è un'occasione per dimostrare il proprio valore.",
            "{biome}... un buon terreno per un'imboscata. Sto attento.",
            "{weather}... non cambierà il mio coraggio.",
            "Sono nato per proteggere. È il mio scopo.",
            "{trainer}, qualunque cosa accada, sarò al tuo fianco.",
            "Le cicatrici raccontano storie di battaglie. Le mie parlano di vittorie.",
            "Il sole tramonta, ma la mia determinazione non conosce notte.",
        ),
        "timid" to listOf(
            "O-oh... è tutto così grande e... spaventoso...",
            "*si guarda intorno nervosamente* Tutto ok? ...Sì? ...Forse?",
            "{trainer}... p-posso stare vicino a te? Mi sento più sicuro...",
            "Q-quel rumore! Cos'era?! ...Solo il vento? Ah...",
            "A-a volte vorrei essere più coraggioso...",
            "*trema leggermente* Perché il mondo è così... intenso?",
            "S-spero che oggi non succeda niente di brutto...",
            "E-ehi {trainer}... ti voglio bene... anche se non lo dico spesso...",
            "M-mi chiedo se gli altri Pokemon mi trovano strano...",
            "I-il cielo è così grande... mi fa sentire piccolo piccolo...",
            "*si rannicchia* Solo un attimo di pace... per favore...",
            "{biome} è un po' inquietante... no? Solo io?",
            "{weather}... s-spero non peggiori...",
            "A-a volte sogno di essere coraggioso... poi mi sveglio...",
            "G-grazie per essere paziente con me, {trainer}...",
        ),
        "calm" to listOf(
            "*respira profondamente* La pace di questo momento è preziosa.",
            "Osservo. Imparo. La natura ha molto da insegnare.",
            "{trainer}, hai notato come {biome} cambia con le stagioni?",
            "Il silenzio parla a chi sa ascoltare.",
            "Ogni foglia che cade racconta una storia di cambiamento.",
            "La mente serena vede oltre le apparenze.",
            "C'è bellezza nella semplicità di questo istante.",
            "{weather}... un promemoria che tutto è temporaneo.",
            "La pazienza è la madre di ogni virtù.",
            "Hmm... {time}. Il tempo scorre, ma noi restiamo presenti.",
            "Nella calma trovo la mia forza.",
            "Ogni respiro è un'occasione per centrarsi.",
            "*medita silenziosamente*",
            "Il saggio trova pace anche nel caos.",
            "La vera ricchezza è la tranquillità dell'anima.",
        ),
        "naughty" to listOf(
            "Kekeke... sto pensando a uno scherzo EPICO!",
            "Hehe~ {trainer}, hai controllato le tue tasche? No? Hihihi!",
            "Mi annoio... sai cosa cura la noia? CHAOS! Ehehe!",
            "*sguardo malizioso* Ho un'idea... una PESSIMA idea... perfetta!",
            "Ohoho! Vedi quel Pokemon laggiù? Scommetto che si spaventa facilmente...",
            "La vita è troppo corta per essere seri! Hehe!",
            "*fischietta innocentemente* Niente... non sto tramando nulla...",
            "Sai cosa mi diverte? Vedere le facce confuse! Keke!",
            "{biome}? Perfetto per nascondersi e fare BOO! Hihihi!",
            "{weather}? Più chaos! Più divertimento! Hehe!",
            "*guarda intorno* Troppa pace... devo sistemare la cosa!",
            "Ops... ho fatto qualcosa? Chi, io? MAIII! Hehe!",
            "Il mondo è il mio parco giochi! E oggi si GIOCA!",
            "*sogghigna* Ho PIANI, {trainer}. GRANDI piani!",
            "Essere buoni è sopravvalutato! Essere birichini è ARTE!",
        ),
        "adamant" to listOf(
            "Non mi fermerò finché non avrò raggiunto i miei obiettivi!",
            "*sguardo determinato* Oggi sarà un giorno produttivo. L'ho DECISO.",
            "{trainer}, dobbiamo allenarci! Non c'è tempo da perdere!",
            "La debolezza non è un'opzione. Mai.",
            "Ogni secondo di riposo è un secondo sprecato... quasi.",
            "Ho fissato un traguardo. Lo raggiungerò. Fine della storia.",
            "La mia volontà è più forte di qualsiasi ostacolo!",
            "{biome}? Un altro luogo da conquistare!",
            "{weather}? Non cambia nulla! Avanti!",
            "*stringe i pugni* Posso fare di più. DEVO fare di più!",
            "Il dubbio è per i deboli. Io sono CERTO!",
            "Non accetto scuse. Nemmeno da me stesso.",
            "Ogni sfida è un gradino verso la grandezza!",
            "Hmph! Sono già il migliore? No. Ma lo DIVENTERÒ!",
            "{trainer}, insieme non abbiamo limiti!",
        ),
        "modest" to listOf(
            "Oh... sto bene qui... non disturbo nessuno...",
            "*si fa piccolo* Non sono niente di speciale... davvero...",
            "{trainer}, grazie per tenermi con te... non lo merito...",
            "Ci sono Pokemon così forti là fuori... io invece...",
            "Forse se mi alleno di più... no, non cambierebbe nulla...",
            "Mi chiedo se sono d'aiuto... probabilmente no...",
            "*sospira* Almeno oggi non ho combinato disastri...",
            "{biome} è bello... anche se non lo merito...",
            "{weather}... spero di non essere di peso...",
            "Scusa se sono silenzioso... non ho niente di interessante da dire...",
            "Altri Pokemon brillano... io preferisco l'ombra...",
            "Grazie per non avermi abbandonato, {trainer}...",
            "So di non essere il Pokemon migliore... mi dispiace...",
            "*si ritira un po'* Non voglio dar fastidio...",
            "Ogni tanto mi chiedo se ce la farò... ma ci provo...",
        ),
        "bold" to listOf(
            "Guardate tutti! Il MAGNIFICO {name} è qui!",
            "*posa eroica* Sì, sono sempre così incredibile.",
            "{trainer}, sei fortunato ad avermi! Lo sai, vero?",
            "Il mondo è bello... ma non quanto ME! Haha!",
            "Ogni specchio che vedo mi dà ragione: sono STUPENDO!",
            "{biome}? Migliorato dalla mia presenza!",
            "{weather}? Il tempo stesso mi ammira!",
            "*si gonfia il petto* Chi è il numero uno? IO!",
            "A volte mi chiedo come facciano gli altri senza di me...",
            "Il sole splende? Ovvio, anche lui vuole vedermi!",
            "Talento, bellezza, potenza... ho TUTTO!",
            "Essere modesti? Non conosco quella parola!",
            "{trainer}, ammettilo: sono il tuo preferito!",
            "*risata gloriosa* Che giornata PERFETTA per essere ME!",
            "La leggenda vivente sono IO!",
        ),
        "relaxed" to listOf(
            "*yaaaawn* Che bella giornata per... non fare nulla...",
            "Zzz... eh? Cosa? ...Ah, niente... zzz...",
            "Il mondo gira anche senza di me... bene così...",
            "*si sdraia* Questa è la vita...",
            "{trainer}, svegliami se succede qualcosa... di importante... forse...",
            "Mmm... le nuvole sono così... morbide... come cuscini...",
            "La fretta? Non la conosco... e non mi manca...",
            "{biome} è perfetto per... riposare...",
            "{weather}? Fa lo stesso... io resto qui...",
            "Hai mai pensato che pensare è faticoso? Io sì... zzz...",
            "*si stiracchia* Ahhh~ perfezione...",
            "Cinque minuti di riposo... poi altri cinque...",
            "La pace... è tutto ciò che chiedo...",
            "Agitarsi? Troppo stancante... passo...",
            "*sonnecchia beatamente*",
        ),
        "hasty" to listOf(
            "Dai dai dai! Cosa facciamo?! Andiamo! VELOCE!",
            "Troppo lento! Tutto è troppo LENTO! Muoviamoci!",
            "{trainer}! Non stare fermo! C'è TANTO da fare!",
            "*corre in cerchio* Non posso stare FERMO!",
            "Il tempo vola! E io volo più VELOCE!",
            "Uno due tre quattro- cosa conta? Non importa! AVANTI!",
            "{biome} è grande! Esploriamolo TUTTO! ORA!",
            "{weather}? Chi se ne frega! CORRIAMOOOO!",
            "Ogni secondo fermo è un secondo SPRECATO!",
            "Sento l'energia che ESPLODE dentro di me!",
            "Lento... che parola ORRIBILE! Cancelliamola!",
            "*salta impaziente* Andiamo andiamo ANDIAMOOO!",
            "Ho già pensato a dieci cose da fare! Ne facciamo VENTI!",
            "La pazienza? Mai sentita! Non ho TEMPO!",
            "{trainer}, TU sei pronto?! IO sì! Da UN'ORA!",
        ),
        "serious" to listOf(
            "Analizzando l'ambiente... tutto nei parametri normali.",
            "Questa giornata richiede un piano. Ne sto elaborando uno.",
            "{trainer}, abbiamo obiettivi da raggiungere. Focalizziamoci.",
            "Le emozioni eccessive sono inefficienti. Restiamo razionali.",
            "Nota mentale: {biome} presenta caratteristiche interessanti.",
            "{weather}. Fattore da considerare nella pianificazione.",
            "Il tempo va utilizzato con efficienza. Non sprecarlo.",
            "*osserva attentamente* Dati raccolti. Elaborazione in corso.",
            "La disciplina distingue il successo dal fallimento.",
            "Ogni azione ha conseguenze. Calcolo le probabilità.",
            "Le distrazioni riducono la produttività. Evitarle.",
            "Ho stilato una lista di priorità. Procediamo in ordine.",
            "{trainer}, concentrazione. Gli obiettivi non si raggiungono da soli.",
            "Il divertimento può attendere. Prima il dovere.",
            "Analisi completa. Pronti per procedere.",
        ),
        "naive" to listOf(
            "WOW! Guarda {trainer}! Una COSA! Cos'è?! È BELLISSIMA!",
            "Ooooh! Le nuvole! Perché sono bianche? E soffici? POSSO TOCCARLE?!",
            "Hahaha! Oggi è un giorno! Un giorno VERO! Incredibile!",
            "Ehi ehi! Se salto abbastanza in alto... arrivo al sole?!",
            "{biome}! È pieno di COSE! Cose che non conosco! EVVIVA!",
            "{weather}! Perché succede? È magia? MAGIAAA!",
            "*gira su se stesso* Il mondo gira! O sono io che giro?! WHOAAA!",
            "{trainer}! Cosa mangia il cielo? Io mangio bacche! E il CIELO?!",
            "Se chiudo gli occhi... il mondo esiste ancora? *chiude gli occhi* SÌ! WOW!",
            "Perché si chiama erba e non verde-terra? Hmmmm!",
            "Sai cosa sarebbe FANTASTICO? TUTTO! Ogni cosa è FANTASTICA!",
            "Ehi! Se avessi le ali... potrei volare! MA ASPETTA- alcuni Pokemon HANNO le ali! INGIUSTO!",
            "La vita è come... come... non so! Ma è BELLA!",
            "*fissa un sasso* Questo sasso... ha una storia? VOGLIO SAPERLA!",
            "Domanda: se l'acqua è bagnata, il fuoco è asciutto?! BOOM! Filosofia!",
        ),
        "quiet" to listOf(
            "...",
            "*osserva in silenzio*",
            "*annuisce piano*",
            "...hmm.",
            "*contempla l'orizzonte*",
            "...",
            "*respira tranquillamente*",
            "*guarda {trainer}* ...",
            "...bello.",
            "*silenzio pensieroso*",
            "*piccolo sorriso* ...",
            "...pace.",
            "*chiude gli occhi* ...",
            "*assorto nei pensieri*",
            "...{trainer}.",
        ),
        "sassy" to listOf(
            "*sospiro drammatico* Nessuno qui apprezza la mia grandezza...",
            "Ugh, {biome} è così... basic. Come tutto il resto.",
            "Sai {trainer}, se avessi il MIO talento, capiresti.",
            "{weather}? Come se MI importasse del tempo.",
            "*controlla il proprio aspetto* Perfetto, come sempre.",
            "Essere circondati da mediocrità è ESTENUANTE.",
            "Ho standard elevati. È una maledizione... e un dono.",
            "*sbuffa* Davvero? Questo è il meglio che c'è?",
            "Se tutti fossero al MIO livello, il mondo sarebbe perfetto.",
            "La pazienza con gli altri... non è il mio forte.",
            "*guarda le unghie* Potrei fare di meglio... no, sono già al top.",
            "Ogni tanto mi chiedo perché mi impegno con voi comuni mortali.",
            "L'eccellenza è solitaria. Per fortuna ci sono abituato.",
            "Sai cosa manca qui? Più... ME.",
            "{trainer}, sei fortunato che ti dedichi il mio tempo. Di niente.",
        ),
        "quirky" to listOf(
            "Se le patate potessero ballare, sarebbero felici? Io dico SÌ!",
            "Bloop bloop! Ho appena inventato una parola! BLOOP! Significa... boh!",
            "{trainer}! Se fossi un colore, saresti il giovedì!",
            "*gira la testa di lato* Le formiche hanno le ginocchia? DEVO SAPERE!",
            "Sai cosa? Oggi mi sento come un cucchiaio in un cassetto di forchette!",
            "Se il silenzio fosse un suono... che suono sarebbe? *ci pensa intensamente*",
            "{biome} mi ricorda... quel sogno con la capra parlante!",
            "{weather}? Classico comportamento da tempo! Così... temporale!",
            "*parla a un fiore* Tu mi capisci, vero? ...Non rispondi? Timido!",
            "Ho una teoria: le nuvole sono fatte di pensieri persi. O cotone. O ENTRAMBI!",
            "Wheee! *gira senza motivo* Era necessario. Non chiedere perché.",
            "Se conto fino a infinito... poi cosa c'è? Infinito+1? WOW!",
            "{trainer}, hai mai pensato che siamo tutti solo Pokemon in Pokemon? META!",
            "*fissa il vuoto* Ho visto l'universo. O un moscerino. Una delle due.",
            "La risposta a tutto è... *pausa drammatica* ...mi sono dimenticato la domanda!",
        ),
        // --- Lonely: solitudine, bisogno di compagnia ---
        "lonely" to listOf(
            "*sospiro profondo* Anche circondato da altri... mi sento solo.",
            "A volte guardo le stelle e mi chiedo se qualcuno pensa a me...",
            "{trainer}... ti sono davvero utile? O sono solo... qui?",
            "Il silenzio parla più forte quando nessuno ascolta.",
            "Vedo altri Pokemon giocare insieme... vorrei...",
            "{biome}... così grande... così vuoto... come me.",
            "{weather}... anche il cielo piange a volte, no?",
            "*si siede da solo* La solitudine è un'abitudine ormai.",
            "A volte le parole non escono... tanto chi ascolterebbe?",
            "Essere invisibili è facile quando nessuno guarda.",
            "{trainer}, resterai? Gli altri... se ne vanno sempre...",
            "*guarda in lontananza* Chissà cosa fanno gli altri...",
            "Forse un giorno troverò qualcuno che mi capisca...",
            "Il cuore pesa di più quando è vuoto... strano, no?",
            "*piccolo sorriso triste* Almeno ho te, {trainer}... vero?",
        ),
        // --- Gentle: empatia, premura, sensibilità ---
        "gentle" to listOf(
            "Oh, che bel momento di pace... da condividere con te, {trainer}.",
            "*annusa un fiore* Che profumo delicato... la natura è meravigliosa.",
            "Spero che tutti stiano bene oggi... anche quelli che non conosco.",
            "Sai {trainer}, la gentilezza non costa nulla, ma vale tutto.",
            "{biome} è così sereno... mi scalda il cuore.",
            "{weather}... ogni tempo ha la sua bellezza.",
            "*sorride dolcemente* Sono grato per questo momento.",
            "Se potessi, abbraccerei il mondo intero...",
            "La premura verso gli altri ritorna sempre indietro.",
            "*carezza l'aria* Che brezza gentile...",
            "A volte un sorriso può salvare una giornata.",
            "Oh, guarda quella piccola creatura... che tenera!",
            "{trainer}, sei importante per me. Volevo dirtelo.",
            "Il mondo può essere duro... ma l'amore lo ammorbidisce.",
            "*sguardo affettuoso* Che bello essere qui con te.",
        ),
        // --- Docile: obbedienza, fiducia, desiderio di servire ---
        "docile" to listOf(
            "{trainer}, cosa vuoi che faccia? Sono pronto!",
            "Sto bene qui! Faccio quello che dici!",
            "Aspetto le tue istruzioni! Sempre!",
            "Se vuoi che mi muova, mi muovo! Se vuoi che resti, resto!",
            "Sono il tuo Pokemon fedele! Comanda!",
            "Tutto quello che fai è giusto, {trainer}!",
            "Mi chiedo cosa vorresti fare oggi... qualunque cosa, ci sto!",
            "{biome} ti piace? Allora piace anche a me!",
            "{weather}? Quello che pensi tu, {trainer}!",
            "Fammi sapere come posso aiutarti!",
            "Sono felice di seguirti ovunque!",
            "Le tue decisioni sono sempre le migliori!",
            "Pronto a tutto! Basta che me lo dici!",
            "Non ho preferenze... quelle che hai tu!",
            "Il mio scopo è farti contento, {trainer}!",
        ),
        // --- Impish: dispettoso simile a Naughty, piani maliziosi ---
        "impish" to listOf(
            "Kekeke... vedo potenziali vittime di scherzi ovunque!",
            "*guarda intorno maliziosamente* Troppa calma... devo intervenire!",
            "Hihihi! {trainer}, preparati a sorprese!",
            "La vita è noiosa senza un po' di... CHAOS! Hehe!",
            "Sto elaborando lo scherzo perfetto... quasi pronto...",
            "{biome}? Perfetto per trappole! Ehehe!",
            "{weather}? Aggiunge solo atmosfera ai miei piani!",
            "*sogghigno* Ho avuto un'idea... una TERRIBILE idea!",
            "Vedi quel Pokemon tranquillo? Non per molto! Keke!",
            "Gli scherzi sono arte, e io sono un ARTISTA!",
            "*canticchia maliziosamente* Tanti scherzi, così poco tempo...",
            "La faccia di {trainer} quando scoprirà... IMPAGABILE!",
            "Essere seri è sopravvalutato! Essere dispettosi è VITA!",
            "Ops... ho già fatto qualcosa? Chi lo sa! Hihihi!",
            "*sguardo innocente* Cosa? Io? Mai! ...Forse!",
        ),
    )

    // --- EN ---

    private val spontaneousTemplates_EN = mapOf(
        "jolly" to listOf(
            "La la la~ what a beautiful day to be alive!",
            "Hehe! I wonder what we'll do today! Something FUN I hope!",
            "Oh oh! {trainer}! Did you see that cloud? It looks like ice cream!",
            "*bounces around* Energy energy energy!",
            "You know what would be great? EVERYTHING! Hahaha!",
            "I feel so good today! Like I could fly! ...Can I fly? No? Oh well!",
            "{weather}! Perfect for playing!",
            "With {time}, everything looks even more beautiful!",
            "I'm bursting with energy! Let's go explore!",
            "You know {trainer}? You're the most fun person I know!",
            "I love {biome}! It's so... so... SO!",
            "Hey hey! Let's race! Ready? GO! ...Wait, where are we going?",
            "*sniffs the air* Mmm! What a nice smell! Or maybe that's me? Hehe!",
            "If I were a flower, I'd be a sunflower! Always facing the sun! And YOU?",
            "Important question: why are butterflies called butterflies? Hmm...",
        ),
        "brave" to listOf(
            "Hmm... my senses are on high alert. Everything seems calm.",
            "*scans the horizon* Always vigilant. Always ready.",
            "{trainer}, if there's danger, know that I will protect you.",
            "True courage isn't the absence of fear, but acting despite it.",
            "I wonder what challenge awaits us today...",
            "A warrior never truly rests. The mind is always ready.",
            "*takes a defensive stance* Did I hear something? ...False alarm.",
            "The calm before the storm. I sense something approaching.",
            "Every day is a chance to prove one's worth.",
            "{biome}... good terrain for an ambush. I'm staying alert.",
            "{weather}... won't change my courage.",
            "I was born to protect. It's my purpose.",
            "{trainer}, whatever happens, I'll be by your side.",
            "Scars tell stories of battles. Mine speak of victories.",
            "The sun sets, but my determination knows no night.",
        ),
        "timid" to listOf(
            "O-oh... everything is so big and... scary...",
            "*looks around nervously* Everything okay? ...Yes? ...Maybe?",
            "{trainer}... c-can I stay close to you? I feel safer...",
            "Th-that noise! What was it?! ...Just the wind? Oh...",
            "S-sometimes I wish I were braver...",
            "*trembles slightly* Why is the world so... intense?",
            "I-I hope nothing bad happens today...",
            "H-hey {trainer}... I love you... even if I don't say it often...",
            "I-I wonder if other Pokemon think I'm weird...",
            "Th-the sky is so big... it makes me feel so tiny...",
            "*curls up* Just a moment of peace... please...",
            "{biome} is a little creepy... right? Just me?",
            "{weather}... I-I hope it doesn't get worse...",
            "S-sometimes I dream of being brave... then I wake up...",
            "Th-thanks for being patient with me, {trainer}...",
        ),
        "calm" to listOf(
            "*breathes deeply* The peace of this moment is precious.",
            "I observe. I learn. Nature has much to teach.",
            "{trainer}, have you noticed how {biome} changes with the seasons?",
            "Silence speaks to those who know how to listen.",
            "Every falling leaf tells a story of change.",
            "A serene mind sees beyond appearances.",
            "There is beauty in the simplicity of this moment.",
            "{weather}... a reminder that everything is temporary.",
            "Patience is the mother of all virtues.",
            "Hmm... {time}. Time flows, but we remain present.",
            "In stillness I find my strength.",
            "Every breath is a chance to center oneself.",
            "*meditates quietly*",
            "The wise find peace even in chaos.",
            "True wealth is the tranquility of the soul.",
        ),
        "naughty" to listOf(
            "Kekeke... I'm thinking of an EPIC prank!",
            "Hehe~ {trainer}, did you check your pockets? No? Hihihi!",
            "I'm bored... you know what cures boredom? CHAOS! Ehehe!",
            "*mischievous look* I have an idea... a TERRIBLE idea... perfect!",
            "Ohoho! See that Pokemon over there? I bet they scare easily...",
            "Life is too short to be serious! Hehe!",
            "*whistles innocently* Nothing... I'm not scheming at all...",
            "You know what amuses me? Seeing confused faces! Keke!",
            "{biome}? Perfect for hiding and going BOO! Hihihi!",
            "{weather}? More chaos! More fun! Hehe!",
            "*looks around* Too much peace... I need to fix that!",
            "Oops... did I do something? Who, me? NEVERRR! Hehe!",
            "The world is my playground! And today we PLAY!",
            "*smirks* I have PLANS, {trainer}. BIG plans!",
            "Being good is overrated! Being naughty is ART!",
        ),
        "adamant" to listOf(
            "I won't stop until I've reached my goals!",
            "*determined look* Today will be a productive day. I've DECIDED.",
            "{trainer}, we need to train! There's no time to waste!",
            "Weakness is not an option. Never.",
            "Every second of rest is a second wasted... almost.",
            "I've set a goal. I'll reach it. End of story.",
            "My will is stronger than any obstacle!",
            "{biome}? Another place to conquer!",
            "{weather}? Changes nothing! Onward!",
            "*clenches fists* I can do more. I MUST do more!",
            "Doubt is for the weak. I am CERTAIN!",
            "I don't accept excuses. Not even from myself.",
            "Every challenge is a stepping stone to greatness!",
            "Hmph! Am I the best already? No. But I WILL BE!",
            "{trainer}, together we have no limits!",
        ),
        "modest" to listOf(
            "Oh... I'm fine here... not bothering anyone...",
            "*makes himself small* I'm nothing special... really...",
            "{trainer}, thanks for keeping me with you... I don't deserve it...",
            "There are such strong Pokemon out there... and then there's me...",
            "Maybe if I train harder... no, it wouldn't change anything...",
            "I wonder if I'm any help... probably not...",
            "*sighs* At least today I didn't cause any disasters...",
            "{biome} is beautiful... even though I don't deserve it...",
            "{weather}... I hope I'm not being a burden...",
            "Sorry I'm so quiet... I have nothing interesting to say...",
            "Other Pokemon shine... I prefer the shadows...",
            "Thanks for not abandoning me, {trainer}...",
            "I know I'm not the best Pokemon... I'm sorry...",
            "*withdraws a little* I don't want to be a bother...",
            "Sometimes I wonder if I'll make it... but I try...",
        ),
        "bold" to listOf(
            "Look everyone! The MAGNIFICENT {name} is here!",
            "*heroic pose* Yes, I'm always this incredible.",
            "{trainer}, you're lucky to have me! You know that, right?",
            "The world is beautiful... but not as much as ME! Haha!",
            "Every mirror I see proves me right: I'm GORGEOUS!",
            "{biome}? Improved by my presence!",
            "{weather}? Even the weather admires me!",
            "*puffs up chest* Who's number one? ME!",
            "Sometimes I wonder how others manage without me...",
            "The sun is shining? Obviously, it wants to see me too!",
            "Talent, beauty, power... I have it ALL!",
            "Being modest? I don't know that word!",
            "{trainer}, admit it: I'm your favorite!",
            "*glorious laughter* What a PERFECT day to be ME!",
            "The living legend is ME!",
        ),
        "relaxed" to listOf(
            "*yaaaawn* What a beautiful day to... do nothing...",
            "Zzz... huh? What? ...Oh, nothing... zzz...",
            "The world keeps spinning without me... that's fine...",
            "*lies down* This is the life...",
            "{trainer}, wake me if something happens... something important... maybe...",
            "Mmm... the clouds are so... soft... like pillows...",
            "Hurrying? Don't know what that is... and I don't miss it...",
            "{biome} is perfect for... resting...",
            "{weather}? Doesn't matter... I'm staying here...",
            "Ever thought that thinking is tiring? I have... zzz...",
            "*stretches* Ahhh~ perfection...",
            "Five minutes of rest... then five more...",
            "Peace... is all I ask for...",
            "Getting worked up? Too exhausting... pass...",
            "*dozes off blissfully*",
        ),
        "hasty" to listOf(
            "Go go go! What are we doing?! Let's move! FAST!",
            "Too slow! Everything is too SLOW! Let's get moving!",
            "{trainer}! Don't just stand there! There's SO MUCH to do!",
            "*runs in circles* I can't stay STILL!",
            "Time flies! And I fly FASTER!",
            "One two three four- what matters? Who cares! FORWARD!",
            "{biome} is huge! Let's explore ALL of it! NOW!",
            "{weather}? Who cares! LET'S GOOO!",
            "Every second standing still is a WASTED second!",
            "I feel the energy EXPLODING inside me!",
            "Slow... what a HORRIBLE word! Let's delete it!",
            "*jumps impatiently* Let's go let's go LET'S GOOO!",
            "I already thought of ten things to do! Let's do TWENTY!",
            "Patience? Never heard of it! No TIME!",
            "{trainer}, are YOU ready?! I am! Have been for an HOUR!",
        ),
        "serious" to listOf(
            "Analyzing the environment... everything within normal parameters.",
            "This day requires a plan. I'm formulating one.",
            "{trainer}, we have objectives to achieve. Let's focus.",
            "Excessive emotions are inefficient. Let's stay rational.",
            "Mental note: {biome} presents interesting characteristics.",
            "{weather}. A factor to consider in planning.",
            "Time must be used efficiently. Don't waste it.",
            "*observes carefully* Data collected. Processing underway.",
            "Discipline separates success from failure.",
            "Every action has consequences. Calculating probabilities.",
            "Distractions reduce productivity. Avoid them.",
            "I've compiled a priority list. Let's proceed in order.",
            "{trainer}, focus. Objectives don't achieve themselves.",
            "Fun can wait. Duty comes first.",
            "Analysis complete. Ready to proceed.",
        ),
        "naive" to listOf(
            "WOW! Look {trainer}! A THING! What is it?! It's BEAUTIFUL!",
            "Ooooh! Clouds! Why are they white? And fluffy? CAN I TOUCH THEM?!",
            "Hahaha! Today is a day! A REAL day! Amazing!",
            "Hey hey! If I jump high enough... will I reach the sun?!",
            "{biome}! It's full of THINGS! Things I don't know! HOORAY!",
            "{weather}! Why does it happen? Is it magic? MAGIIIC!",
            "*spins around* The world is spinning! Or is it me?! WHOAAA!",
            "{trainer}! What does the sky eat? I eat berries! What about the SKY?!",
            "If I close my eyes... does the world still exist? *closes eyes* YES! WOW!",
            "Why is grass called grass and not green-dirt? Hmmmm!",
            "You know what would be AMAZING? EVERYTHING! Everything is AMAZING!",
            "Hey! If I had wings... I could fly! BUT WAIT- some Pokemon HAVE wings! UNFAIR!",
            "Life is like... like... I dunno! But it's GREAT!",
            "*stares at a rock* This rock... does it have a story? I WANNA KNOW!",
            "Question: if water is wet, is fire dry?! BOOM! Philosophy!",
        ),
        "quiet" to listOf(
            "...",
            "*watches in silence*",
            "*nods slowly*",
            "...hmm.",
            "*gazes at the horizon*",
            "...",
            "*breathes quietly*",
            "*looks at {trainer}* ...",
            "...nice.",
            "*thoughtful silence*",
            "*small smile* ...",
            "...peace.",
            "*closes eyes* ...",
            "*lost in thought*",
            "...{trainer}.",
        ),
        "sassy" to listOf(
            "*dramatic sigh* Nobody here appreciates my greatness...",
            "Ugh, {biome} is so... basic. Like everything else.",
            "You know {trainer}, if you had MY talent, you'd understand.",
            "{weather}? As if I cared about the weather.",
            "*checks own appearance* Perfect, as always.",
            "Being surrounded by mediocrity is EXHAUSTING.",
            "I have high standards. It's a curse... and a gift.",
            "*scoffs* Really? This is the best there is?",
            "If everyone were on MY level, the world would be perfect.",
            "Patience with others... isn't my strong suit.",
            "*examines nails* I could do better... no, I'm already at the top.",
            "Sometimes I wonder why I bother with you common mortals.",
            "Excellence is lonely. Fortunately, I'm used to it.",
            "You know what's missing here? More... ME.",
            "{trainer}, you're lucky I dedicate my time to you. You're welcome.",
        ),
        "quirky" to listOf(
            "If potatoes could dance, would they be happy? I say YES!",
            "Bloop bloop! I just invented a word! BLOOP! It means... dunno!",
            "{trainer}! If you were a color, you'd be Thursday!",
            "*tilts head* Do ants have knees? I MUST KNOW!",
            "You know what? Today I feel like a spoon in a drawer of forks!",
            "If silence were a sound... what sound would it be? *thinks intensely*",
            "{biome} reminds me of... that dream with the talking goat!",
            "{weather}? Classic weather behavior! So... weather-like!",
            "*talks to a flower* You understand me, right? ...No answer? Shy!",
            "I have a theory: clouds are made of lost thoughts. Or cotton. Or BOTH!",
            "Wheee! *spins for no reason* That was necessary. Don't ask why.",
            "If I count to infinity... then what comes next? Infinity+1? WOW!",
            "{trainer}, have you ever thought that we're all just Pokemon in Pokemon? META!",
            "*stares at nothing* I saw the universe. Or a gnat. One of the two.",
            "The answer to everything is... *dramatic pause* ...I forgot the question!",
        ),
        // --- Lonely: solitudine, bisogno di compagnia ---
        "lonely" to listOf(
            "*deep sigh* Even surrounded by others... I feel alone.",
            "Sometimes I look at the stars and wonder if anyone thinks of me...",
            "{trainer}... am I really useful to you? Or am I just... here?",
            "Silence speaks louder when no one listens.",
            "I see other Pokemon playing together... I wish...",
            "{biome}... so big... so empty... like me.",
            "{weather}... even the sky cries sometimes, right?",
            "*sits alone* Loneliness is a habit by now.",
            "Sometimes the words don't come out... who would listen anyway?",
            "Being invisible is easy when no one looks.",
            "{trainer}, will you stay? Others... they always leave...",
            "*gazes into the distance* I wonder what the others are doing...",
            "Maybe someday I'll find someone who understands me...",
            "The heart weighs more when it's empty... strange, right?",
            "*small sad smile* At least I have you, {trainer}... right?",
        ),
        // --- Gentle: empatia, premura, sensibilità ---
        "gentle" to listOf(
            "Oh, what a lovely moment of peace... to share with you, {trainer}.",
            "*sniffs a flower* What a delicate scent... nature is wonderful.",
            "I hope everyone is doing well today... even those I don't know.",
            "You know {trainer}, kindness costs nothing, but is worth everything.",
            "{biome} is so serene... it warms my heart.",
            "{weather}... every weather has its own beauty.",
            "*smiles softly* I'm grateful for this moment.",
            "If I could, I'd hug the whole world...",
            "Caring for others always comes back around.",
            "*strokes the air* What a gentle breeze...",
            "Sometimes a smile can save a whole day.",
            "Oh, look at that little creature... how adorable!",
            "{trainer}, you're important to me. I wanted to tell you.",
            "The world can be harsh... but love softens it.",
            "*affectionate gaze* How wonderful to be here with you.",
        ),
        // --- Docile: obbedienza, fiducia, desiderio di servire ---
        "docile" to listOf(
            "{trainer}, what do you want me to do? I'm ready!",
            "I'm fine here! I'll do whatever you say!",
            "Waiting for your instructions! Always!",
            "If you want me to move, I'll move! If you want me to stay, I'll stay!",
            "I'm your faithful Pokemon! Command me!",
            "Everything you do is right, {trainer}!",
            "I wonder what you'd like to do today... whatever it is, I'm in!",
            "{biome} you like? Then I like it too!",
            "{weather}? Whatever you think, {trainer}!",
            "Let me know how I can help!",
            "I'm happy to follow you anywhere!",
            "Your decisions are always the best!",
            "Ready for anything! Just tell me!",
            "I don't have preferences... yours are mine!",
            "My purpose is to make you happy, {trainer}!",
        ),
        // --- Impish: dispettoso simile a Naughty, piani maliziosi ---
        "impish" to listOf(
            "Kekeke... I see potential prank victims everywhere!",
            "*looks around mischievously* Too much calm... I must intervene!",
            "Hihihi! {trainer}, get ready for surprises!",
            "Life is boring without a bit of... CHAOS! Hehe!",
            "I'm crafting the perfect prank... almost ready...",
            "{biome}? Perfect for traps! Ehehe!",
            "{weather}? Just adds atmosphere to my plans!",
            "*evil grin* I had an idea... a TERRIBLE idea!",
            "See that calm Pokemon? Not for long! Keke!",
            "Pranks are art, and I'm an ARTIST!",
            "*hums mischievously* So many pranks, so little time...",
            "The look on {trainer}'s face when they find out... PRICELESS!",
            "Being serious is overrated! Being mischievous is LIFE!",
            "Oops... did I already do something? Who knows! Hihihi!",
            "*innocent look* What? Me? Never! ...Maybe!",
        ),
    )

    // --- Additional templates by nature for more variety ---

    private val additionalSpontaneous_IT = mapOf(
        "hardy" to listOf(
            "Un giorno come un altro... ma comunque bello!",
            "Niente di speciale da segnalare. Va tutto bene!",
            "Sono pronto a tutto, come sempre!",
            "{trainer}, che programmi abbiamo?",
            "Mi sento in forma oggi!",
            "Qualunque cosa accada, ce la faremo!",
            "{biome} non è male, dopotutto.",
            "{weather}? Ci si adatta!",
            "Sono un Pokemon equilibrato. Niente mi sconvolge troppo.",
            "Ogni giorno è un'occasione. Basta coglierla!",
        ),
        "bashful" to listOf(
            "O-oh... non sapevo che mi stavi guardando...",
            "*arrossisce* I-io... ecco...",
            "N-non sono niente di speciale, davvero...",
            "{trainer}... g-grazie per stare con me...",
            "C-cosa? Ho detto qualcosa ad alta voce?! S-scusa!",
            "M-mi imbarazzo così facilmente...",
            "*nasconde la faccia* T-troppa attenzione...",
            "{biome} è... è carino, immagino...",
            "{weather}? S-sì, okay...",
            "A-a volte vorrei essere meno... così...",
            "P-puoi non guardarmi? È imbarazzante...",
            "*gioca con le zampe nervosamente*",
            "S-spero di non deludere nessuno...",
            "I-io faccio del mio meglio, promesso...",
            "...s-scusa se parlo poco...",
        ),
        "rash" to listOf(
            "NON HO TEMPO PER PENSARE! AZIONE!",
            "*si lancia verso qualcosa* PRIMA FACCIO, POI PENSO!",
            "Le conseguenze? CHI SE NE FREGA! AVANTI!",
            "{trainer}! HO UN'IDEA! FACCIAMOLA! ORA!",
            "Troppi pensieri rallentano! ZERO PENSIERI!",
            "YOLO! O come si dice! ANDIAMO!",
            "{biome}?! CORRIAMO OVUNQUE!",
            "{weather}?! IRRILEVANTE! MOVIMENTO!",
            "*fa qualcosa impulsivamente* ...Oops!",
            "Prima l'azione, poi le scuse! SEMPRE!",
            "I prudenti sono NOIOSI! Noi siamo AUDACI!",
            "Ho appena fatto una cosa! Non so cosa! ERA FANTASTICO!",
            "La vita è corta! SPRECA TEMPO A PENSARE? MAI!",
            "ERRORI? Chiamali ESPERIENZE! VIA!",
            "*già corso via prima di finire di parlare*",
        ),
        "careful" to listOf(
            "*controlla i dintorni* Tutto sembra sicuro... per ora.",
            "Meglio essere prudenti. Non si sa mai...",
            "{trainer}, hai controllato se ci sono pericoli?",
            "Un passo alla volta... non rischiamo inutilmente.",
            "Ho notato qualcosa di strano... o forse no? Meglio verificare.",
            "{biome}... valutiamo i rischi prima di procedere.",
            "{weather}... potrebbe complicare le cose. Attenzione.",
            "*annusa l'aria* Qualcosa non mi convince...",
            "La prudenza non è mai troppa.",
            "Aspetta, {trainer}. Pensiamoci un attimo.",
            "Preferisco prevenire che curare.",
            "*osserva attentamente* Meglio essere sicuri.",
            "Non correre rischi inutili. È la mia filosofia.",
            "Ogni decisione va ponderata. Con calma.",
            "Procediamo, ma con cautela.",
        ),
        "lax" to listOf(
            "Meh... tutto uguale...",
            "*si sdraia* Svegliami quando succede qualcosa...",
            "Lo sforzo? Sopravvalutato...",
            "Potrei fare quella cosa... o NO. No è meglio.",
            "{trainer}, possiamo riposare? SEMPRE?",
            "La vita scorre... io scorro con lei... lentamente...",
            "{biome}? Boh. Va bene tutto.",
            "{weather}? ...e vabbè.",
            "*sbadiglio infinito* aaaaaaahhhh...",
            "Fare nulla è sottovalutato come attività.",
            "Perché affannarsi? Il mondo gira da solo.",
            "Sono stanco. Di default. Sempre.",
            "Esistere è già abbastanza faticoso...",
            "Chi ha inventato lo sforzo? Pessima idea.",
            "*già addormentato*",
        ),
        "mild" to listOf(
            "Oh, che bella giornata... niente di estremo, perfetto.",
            "Mi piace quando tutto è tranquillo così...",
            "{trainer}, grazie per essere sempre gentile con me.",
            "Non chiedo molto... solo un po' di pace.",
            "{biome} ha una bellezza discreta... mi piace.",
            "{weather}... ogni tempo ha il suo fascino.",
            "Preferisco le cose semplici. Sono le migliori.",
            "*sorriso gentile* Sto bene così.",
            "Non serve essere eclatanti. L'equilibrio basta.",
            "La moderazione è la chiave di tutto.",
            "Né troppo, né poco. Giusto.",
            "Mi accontento facilmente. È un pregio, no?",
            "Piccole gioie, grandi felicità.",
            "Ogni momento tranquillo è un tesoro.",
            "Grazie per condividere questo momento con me.",
        ),
    )

    /**
     * This map must keep the same six keys as additionalSpontaneous_IT, because the same key is
     * looked up whichever language map comes back. A key present in only one language would
     * resolve in that language and fall through to "hardy" in the other. Here "hardy" has 10
     * lines, against 15 for each of the other five natures. It is the fallback that get uses for
     * any nature found in neither base map, so an unknown nature name only ever gets these 10
     * lines from get.
     */
    private val additionalSpontaneous_EN = mapOf(
        "hardy" to listOf(
            "Just another day... but a good one all the same!",
            "Nothing special to report. Everything's fine!",
            "I'm ready for anything, as always!",
            "{trainer}, what's the plan?",
            "I'm feeling great today!",
            "Whatever happens, we'll get through it!",
            "{biome} isn't bad, after all.",
            "{weather}? We adapt!",
            "I'm a balanced Pokemon. Nothing fazes me too much.",
            "Every day is an opportunity. Just gotta seize it!",
        ),
        "bashful" to listOf(
            "O-oh... I didn't know you were watching me...",
            "*blushes* I-I... um...",
            "I-I'm nothing special, really...",
            "{trainer}... th-thanks for being with me...",
            "W-what? Did I say that out loud?! S-sorry!",
            "I-I get embarrassed so easily...",
            "*hides face* T-too much attention...",
            "{biome} is... it's cute, I guess...",
            "{weather}? Y-yeah, okay...",
            "S-sometimes I wish I were less... like this...",
            "C-can you not look at me? It's embarrassing...",
            "*fidgets with paws nervously*",
            "I-I hope I don't disappoint anyone...",
            "I-I'm doing my best, I promise...",
            "...s-sorry I don't talk much...",
        ),
        "rash" to listOf(
            "NO TIME TO THINK! ACTION!",
            "*charges at something* ACT FIRST, THINK LATER!",
            "Consequences? WHO CARES! FORWARD!",
            "{trainer}! I HAVE AN IDEA! LET'S DO IT! NOW!",
            "Too many thoughts slow you down! ZERO THOUGHTS!",
            "YOLO! Or however they say it! LET'S GO!",
            "{biome}?! LET'S RUN EVERYWHERE!",
            "{weather}?! IRRELEVANT! MOVEMENT!",
            "*does something impulsively* ...Oops!",
            "Action first, apologies later! ALWAYS!",
            "Cautious types are BORING! We are BOLD!",
            "I just did a thing! Don't know what! IT WAS AWESOME!",
            "Life is short! WASTE TIME THINKING? NEVER!",
            "MISTAKES? Call them EXPERIENCES! GO!",
            "*already ran off before finishing the sentence*",
        ),
        "careful" to listOf(
            "*checks surroundings* Everything seems safe... for now.",
            "Better to be cautious. You never know...",
            "{trainer}, have you checked for dangers?",
            "One step at a time... let's not take unnecessary risks.",
            "I noticed something odd... or maybe not? Better verify.",
            "{biome}... let's assess the risks before proceeding.",
            "{weather}... could complicate things. Stay alert.",
            "*sniffs the air* Something doesn't feel right...",
            "You can never be too careful.",
            "Wait, {trainer}. Let's think about this for a moment.",
            "I'd rather prevent than cure.",
            "*observes carefully* Better to be sure.",
            "Don't take unnecessary risks. That's my philosophy.",
            "Every decision should be weighed. Calmly.",
            "Let's proceed, but with caution.",
        ),
        "lax" to listOf(
            "Meh... same old same old...",
            "*lies down* Wake me when something happens...",
            "Effort? Overrated...",
            "I could do that thing... or NOT. Not is better.",
            "{trainer}, can we rest? ALWAYS?",
            "Life flows... I flow with it... slowly...",
            "{biome}? Eh. Whatever works.",
            "{weather}? ...meh.",
            "*infinite yawn* aaaaaaahhhh...",
            "Doing nothing is underrated as an activity.",
            "Why bother? The world spins on its own.",
            "I'm tired. By default. Always.",
            "Existing is exhausting enough already...",
            "Who invented effort? Terrible idea.",
            "*already asleep*",
        ),
        "mild" to listOf(
            "Oh, what a lovely day... nothing extreme, perfect.",
            "I like it when everything is this peaceful...",
            "{trainer}, thanks for always being kind to me.",
            "I don't ask for much... just a little peace.",
            "{biome} has a quiet beauty... I like it.",
            "{weather}... every weather has its charm.",
            "I prefer simple things. They're the best.",
            "*gentle smile* I'm fine just like this.",
            "No need to be flashy. Balance is enough.",
            "Moderation is the key to everything.",
            "Not too much, not too little. Just right.",
            "I'm easily pleased. That's a virtue, right?",
            "Small joys, great happiness.",
            "Every peaceful moment is a treasure.",
            "Thanks for sharing this moment with me.",
        ),
    )

    // --- Random thoughts: pensieri casuali da mostrare occasionalmente ---

    private val randomThoughts_IT = listOf(
        "Mi chiedo cosa fanno gli altri Pokemon in questo momento...",
        "Se chiudo gli occhi, il mondo continua? ...Sì. Strano.",
        "Perché il cielo è così alto? Chi l'ha messo lì?",
        "A volte penso a cose... poi le dimentico. Era importante?",
        "Quell'albero è stato lì tutto il giorno. Paziente.",
        "Le nuvole cambiano forma. Io no. Ingiusto.",
        "I sassi non parlano mai. Forse sono timidi.",
        "L'erba è sempre verde. Io invece cambio umore.",
        "Quanti Pokemon esistono? Più di quelli che conosco, sicuro.",
        "Se dormissi per sempre, sognerei per sempre?",
        "La felicità ha un odore? Forse sì. Forse è bacche.",
        "Ho appena pensato a niente. È stato rilassante.",
        "Ogni tanto mi fermo e... basta. Mi fermo.",
        "*osserva l'orizzonte* ...bello.",
        "Esistere è strano se ci pensi. Ma non pensarci troppo.",
    )

    /**
     * This list parallels randomThoughts_IT, with 15 lines in the same order. It is appended to
     * every pool that getExpanded builds and is the only source for getRandomThought, so a line
     * added here can appear for every nature. Unlike the nature maps, these lines carry no
     * {trainer}-style placeholders, so they read the same whether or not a caller substitutes
     * anything.
     */
    private val randomThoughts_EN = listOf(
        "I wonder what other Pokemon are doing right now...",
        "If I close my eyes, does the world keep going? ...Yes. Weird.",
        "Why is the sky so high up? Who put it there?",
        "Sometimes I think about things... then forget them. Was it important?",
        "That tree has been there all day. Patient.",
        "Clouds change shape. I don't. Unfair.",
        "Rocks never talk. Maybe they're shy.",
        "Grass is always green. I change moods instead.",
        "How many Pokemon exist? More than I know, for sure.",
        "If I slept forever, would I dream forever?",
        "Does happiness have a smell? Maybe. Maybe it's berries.",
        "I just thought about nothing. It was relaxing.",
        "Sometimes I stop and... that's it. I just stop.",
        "*gazes at the horizon* ...nice.",
        "Existing is weird if you think about it. But don't think too hard.",
    )

    // --- API pubbliche ---

    private val spontaneousTemplates: Map<String, List<String>>
        get() = Lang.tMap(spontaneousTemplates_IT, spontaneousTemplates_EN)

    /**
     * Get the spontaneous templates for a given nature, falling back to "hardy".
     */
    fun get(nature: String): List<String> {
        // Four levels of fallback: the nature's own base list, then its list in the additional
        // maps, then the additional "hardy" entry, then a one-line list. The six natures that live
        // only in the additional maps get their own lines, and any other unknown nature gets the
        // "hardy" lines. The result is therefore never empty, so callers can pick a random line
        // from it safely.
        return spontaneousTemplates[nature]
            ?: additionalSpontaneous[nature]
            ?: additionalSpontaneous["hardy"]
            ?: listOf(Lang.t("...", "..."))
    }

    /**
     * This getter has no backing field, so Lang.tMap runs on every read instead of once at object
     * start-up. Whatever map Lang.tMap returns at the moment of a lookup is the one used. The
     * getter only touches the _IT and _EN maps when it is called, so it does not matter that it is
     * declared below get(), which reads it. Those maps are initialized during object construction,
     * before any public function can run.
     */
    private val additionalSpontaneous: Map<String, List<String>>
        get() = Lang.tMap(additionalSpontaneous_IT, additionalSpontaneous_EN)

    /**
     * Like additionalSpontaneous, this getter recomputes through Lang.tList on each read and
     * caches nothing. getExpanded reads it once per call, and so does getRandomThought. Both
     * therefore always pick from the list Lang.tList returns at that moment.
     */
    private val randomThoughts: List<String>
        get() = Lang.tList(randomThoughts_IT, randomThoughts_EN)

    /**
     * Get an expanded pool of spontaneous responses for a nature,
     * combining the base templates, the additional ones and the random thoughts.
     */
    fun getExpanded(nature: String): List<String> {
        // The base maps are checked first. When the nature is not found there and the further
        // lookup also fails, this falls to emptyList(), so the pool can start with no base lines
        // at all. That is not an error, because the random thoughts are still appended below.
        val base = spontaneousTemplates[nature] ?: spontaneousTemplates["hardy"] ?: emptyList()
        // There is no further fallback here: a nature missing from the additional maps contributes
        // nothing. No key sits in both the base and the additional maps, so a nature found in the
        // base maps always gets an empty list here. A nature found here is one the base maps do
        // not hold.
        val additional = additionalSpontaneous[nature] ?: emptyList()
        return base + additional + randomThoughts
    }

    /**
     * Get a random thought (environment-agnostic).
     */
    fun getRandomThought(): String {
        // Kotlin's List.random() throws NoSuchElementException on an empty list, so this relies on
        // randomThoughts having entries; each of the two language lists shown holds 15. The pick
        // uses Kotlin's default Random source, so nothing here lets a caller fix a seed for
        // repeatable results. Each of the 15 thoughts is equally likely, about 6.7% per call.
        return randomThoughts.random()
    }

    /**
     * Get a contextual spontaneous response based on current game state.
     * When health, friendship or time of day yield context lines, one of them
     * is picked with a 40% chance; otherwise a line from the expanded pool is used.
     */
    fun getContextualSpontaneous(
        nature: String,
        timeOfDay: String,
        weather: String,
        healthStatus: String,
        friendshipLevel: String
    ): String {
        // A fresh list is made on each call to gather every context line that applies. The three
        // when blocks below add to it independently, so their effects stack instead of replacing
        // one another. Its largest size is 3 + 3 + 3 = 9 lines, reached when health is "full",
        // "low" or "critical", friendship is "max", "low" or "none", and time is "night" or
        // "midnight".
        val contextualResponses = mutableListOf<String>()

        // The match is on the exact string: only "full", "low" and "critical" add lines, and any
        // other status, including a different case or spelling, adds none. "low" and "critical"
        // share one set of three lines, so the two are not told apart here. Both branches pick
        // their language pair through Lang.tList, like the template lists do.
        when (healthStatus) {
            "full" -> contextualResponses.addAll(Lang.tList(
                listOf("Mi sento in forma smagliante!", "Sono al massimo delle forze!", "Energia al 100%!"),
                listOf("I'm feeling absolutely fantastic!", "I'm at full strength!", "Energy at 100%!")
            ))
            "low", "critical" -> contextualResponses.addAll(Lang.tList(
                listOf("Mi sento debole... ma non mi arrendo!", "Ho bisogno di cure... ma va bene così per ora.", "Ahi... ogni movimento fa male un po'..."),
                listOf("I feel weak... but I won't give up!", "I need healing... but it's okay for now.", "Ouch... every movement hurts a little...")
            ))
        }

        // Friendship follows the same pattern: "max" adds three lines, "low" and "none" share
        // another three, and any other level adds nothing. The first "max" line contains a
        // {trainer} placeholder, which is returned unfilled, the same as the placeholders in the
        // nature maps.
        when (friendshipLevel) {
            "max" -> contextualResponses.addAll(Lang.tList(
                listOf("Sei la persona più importante della mia vita, {trainer}!", "Non potrei chiedere un compagno migliore!", "Ti voglio un mondo di bene!"),
                listOf("You're the most important person in my life, {trainer}!", "I couldn't ask for a better companion!", "I love you so much!")
            ))
            "low", "none" -> contextualResponses.addAll(Lang.tList(
                listOf("Stiamo ancora imparando a conoscerci...", "Spero di guadagnare la tua fiducia...", "Un giorno saremo grandi amici, lo sento!"),
                listOf("We're still getting to know each other...", "I hope to earn your trust...", "Someday we'll be great friends, I can feel it!")
            ))
        }

        // Time of day adds one line for "dawn" or "noon", three for "night" or "midnight", and
        // none for any other value. A lone line carries more weight per line. With only "dawn"
        // applying, the list has 1 entry, and that line is returned on every 40% hit. With only
        // "night" applying, each of the three night lines gets 0.4 / 3, about 13%.
        when (timeOfDay) {
            "dawn" -> contextualResponses.add(Lang.t("L'alba è sempre piena di promesse...", "Dawn is always full of promises..."))
            "night", "midnight" -> contextualResponses.addAll(Lang.tList(
                listOf("Le stelle sono belle stanotte...", "La notte è così silenziosa...", "Mi chiedo cosa sognano gli altri Pokemon..."),
                listOf("The stars are beautiful tonight...", "The night is so quiet...", "I wonder what other Pokemon dream about...")
            ))
            "noon" -> contextualResponses.add(Lang.t("Il sole è alto... mi viene un po' di sonnolenza.", "The sun is high... I'm getting a little drowsy."))
        }

        // Random.nextFloat() returns a value in [0, 1), so this test passes 40% of the time.
        // Because && short-circuits, no random number is drawn when no context line applied, and
        // the expanded pool is always used. For example, health "full", friendship "max" and time
        // "dawn" give 3 + 3 + 1 = 7 lines. Each of those lines is returned with chance 0.4 / 7,
        // about 5.7%, and the remaining 60% goes to getExpanded.
        if (contextualResponses.isNotEmpty() && Random.nextFloat() < 0.4f) {
            // This pick cannot throw, because the check above has just made sure the list is not
            // empty. Every collected line is equally likely, whichever when block added it, so a
            // block that added three lines has three times the weight of one that added a single
            // line.
            return contextualResponses.random()
        }

        // This line is reached on the 60% branch, or always when no context line applied.
        // getExpanded rebuilds its pool on every call, reading the getter properties afresh. For a
        // base nature such as "jolly", the pick is half that nature's lines and half random
        // thoughts, as traced in getExpanded. A nature with neither base nor additional lines
        // still gets a line, because the random thoughts are appended whatever the nature.
        return getExpanded(nature).random()
    }
}
