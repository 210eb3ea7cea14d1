/*
 * Supplies offline, canned lines that a creature speaks when it levels up, evolves or is captured,
 * each grouped by a nature key such as "jolly" or "quiet". Every event has an Italian map and an
 * English map of nature to lines. A getter passes both maps to Lang.tMap on each read and uses
 * whatever map comes back. The three public getters look up the nature in that map and fall back
 * when it is absent: level-up uses the "hardy" list, while evolution and capture use a short
 * generic two-line list from Lang.tList. Lines keep tokens such as {trainer}, {name}, {newLevel}
 * and {evolution} as literal text, because nothing in this object fills them in.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * ProgressTemplates — Template offline per level up, evolution e capture
 * organizzati per natura.
 */
object ProgressTemplates {

    // ═══════════════ LEVEL UP TEMPLATES ═══════════════

    private val levelUpTemplates_IT: Map<String, List<String>> = mapOf(
    "jolly" to listOf(
        "YAAAY! Sono livello {newLevel}! Sono ancora più FORTE!",
        "Woooo! Livello su! Festa festa festa!",
        "Hahaha! {trainer}, hai visto?! Sto crescendo!",
        "EVVIVA! Un altro livello! Sono INARRESTABILE!",
        "Sì sì sì! Livello {newLevel}! Che figata!",
        "Oh oh oh! Più forte ogni giorno! Adoro questo!",
        "BOOM! Livello su! Chi vuole sfidarmi ora?! Hehe!",
        "Yeee! Il mio duro lavoro paga! Sono felicissimo!",
        "Un nuovo livello! Questo richiede una danza! *balletto*",
        "{trainer}! Guarda guarda! Sono livello {newLevel}!"
    ),
    "brave" to listOf(
        "Livello {newLevel}! Il mio potere cresce!",
        "Più forte! Più coraggioso! Avanti!",
        "{trainer}, il tuo addestramento funziona!",
        "Ogni livello mi avvicina alla grandezza!",
        "Sento il potere crescere in me!",
        "Questa forza... la userò per proteggerti, {trainer}!",
        "Un guerriero diventa più forte dopo ogni battaglia!",
        "Livello {newLevel}! Nessuno potrà fermarmi!",
        "Il coraggio si trasforma in potenza!",
        "Sono nato per diventare forte! E lo dimostro!"
    ),
    "timid" to listOf(
        "O-oh! Sono... sono cresciuto! Livello {newLevel}!",
        "{trainer}... sono un pochino più forte adesso...",
        "H-ho fatto level up? D-davvero?! Che bello!",
        "M-magari con questo nuovo livello sarò meno... fifone?",
        "Livello {newLevel}... forse ora posso essere più utile...",
        "*lacrime di gioia* Sto diventando più forte!",
        "G-grazie {trainer}... per aiutarmi a crescere...",
        "U-un nuovo livello! Spero di non deluderti!",
        "P-piano piano... sto diventando più coraggioso...",
        "Livello su! M-magari un giorno sarò davvero forte!"
    ),
    "calm" to listOf(
        "Livello {newLevel}. Una progressione naturale.",
        "La crescita arriva con la pazienza. Come previsto.",
        "{trainer}, i nostri sforzi producono risultati.",
        "Un altro passo nel cammino verso la saggezza.",
        "Più forte nella mente, più forte nel corpo.",
        "La disciplina porta sempre frutti.",
        "Livello {newLevel}. Soddisfacente.",
        "Crescere è un processo. Ogni livello conta.",
        "Con ogni esperienza, diventiamo migliori.",
        "La forza vera viene dalla costanza."
    ),
    "naughty" to listOf(
        "Ohoho! Livello {newLevel}! Più trucchi da imparare!",
        "Hehe! Sono più forte! Chissà che scherzi potrò fare ora!",
        "Livello su! I miei piani malefici... ehm, strategici... migliorano!",
        "Kekeke! {trainer}, preparati a nuove sorprese!",
        "Più forte = più divertimento! Evviva!",
        "Oh sì! Livello {newLevel}! La mia collezione di mosse birbanti cresce!",
        "Hihihi! Non vedo l'ora di testare i miei nuovi poteri!",
        "Livello su! Ora posso combinare guai ANCORA più grandi!",
        "Perfetto! Più forte significa più chaos! Hehe!",
        "{trainer}, non sai cosa ti aspetta! In senso buono! Forse!"
    ),
    "adamant" to listOf(
        "Livello {newLevel}! Il mio potere non ha limiti!",
        "PIÙ FORTE! Come deve essere!",
        "{trainer}, guarda! La mia determinazione paga!",
        "Ogni livello è una prova della mia volontà!",
        "Niente può fermare la mia crescita!",
        "Livello su! E non mi fermerò qui!",
        "Questo è solo l'inizio! Sarò IMBATTIBILE!",
        "La mia forza cresce come la mia determinazione!",
        "Livello {newLevel}! Ho DECISO di essere forte!",
        "Nessun ostacolo! Nessun limite! SOLO POTENZA!"
    ),
    "modest" to listOf(
        "Oh... sono livello {newLevel}... non è niente di speciale...",
        "Grazie {trainer}... anche se non lo merito...",
        "Un piccolo progresso... spero di essere un po' più utile...",
        "Livello su... non che faccia grande differenza...",
        "Sono cresciuto... ma c'è ancora tanto da imparare...",
        "Non sono forte come gli altri... ma ci provo...",
        "G-grazie... è tutto merito del tuo allenamento, {trainer}...",
        "Livello {newLevel}... chissà se basterà...",
        "Faccio del mio meglio... anche se non è molto...",
        "Spero che questo nuovo livello sia abbastanza..."
    ),
    "bold" to listOf(
        "LIVELLO {newLevel}! Sono ancora più MAGNIFICO!",
        "Sì! Guardate tutti! Il GRANDE {name} è cresciuto!",
        "{trainer}, ammira la mia crescente grandezza!",
        "Come se potessi diventare ancora più incredibile! E l'ho fatto!",
        "Livello su! Il mondo non è pronto per tanto potere!",
        "FANTASTICO! Sono praticamente invincibile ora!",
        "Un altro passo verso la LEGGENDA!",
        "Livello {newLevel}! Inchinatevi davanti a me! Haha!",
        "Più forte, più bello, più tutto! Sono PERFETTO!",
        "La mia gloria aumenta con ogni livello!"
    ),
    "relaxed" to listOf(
        "*yawn* Oh... livello {newLevel}... bello...",
        "Mmm... sono cresciuto... che fatica però...",
        "Livello su... ora posso... riposare... *si stiracchia*",
        "{trainer}... questo livello... merita un sonnellino...",
        "Ah... progresso... molto bene... zzz...",
        "Più forte... meno motivato... equilibrio...",
        "Livello {newLevel}... fantastico... *sbadiglio*...",
        "Evolvere è stancante... ma ne è valsa... la pena... zzz",
        "Oh bene... cresciuto... premio: dormita...",
        "La crescita... arriva... con calma... come me..."
    ),
    "hasty" to listOf(
        "LIVELLO SU! VELOCE! DEVO ALLENARMI ANCORA! ORA!",
        "Sì sì sì! Livello {newLevel}! ANCORA! PIÙ! VELOCE!",
        "{trainer}! Non fermiamoci! Avanti! Al prossimo!",
        "FINALMENTE! Quanto ci è voluto?! Ora AVANTI!",
        "Boom! Livello! Prossimo! Dai dai dai!",
        "Non abbastanza! Devo crescere PIÙ VELOCE!",
        "Livello {newLevel}! Quanti ne mancano al massimo?!",
        "BENE! Ma non perdiamo tempo a festeggiare! ALLENAMENTO!",
        "Più forte! Più veloce! Livello SU!",
        "Il tempo è tiranno! Devo crescere SUBITO!"
    ),
    "serious" to listOf(
        "Livello {newLevel}. Progressione confermata.",
        "I parametri sono migliorati. Soddisfacente.",
        "{trainer}, i dati indicano crescita ottimale.",
        "Ogni livello aumenta l'efficienza in battaglia.",
        "Progressione registrata. Continuiamo l'addestramento.",
        "Le statistiche migliorano. Come da aspettative.",
        "Livello {newLevel} raggiunto. Obiettivo parziale completato.",
        "Analisi: la crescita procede nei parametri previsti.",
        "Niente celebrazioni eccessive. Solo costante miglioramento.",
        "Livello aumentato. Prossimo obiettivo: livello {newLevel}+1."
    ),
    "naive" to listOf(
        "WOW! Sono livello {newLevel}! Cosa significa?! È BELLO?!",
        "Ooooh! Qualcosa è successo! Mi sento... diverso! Forte!",
        "{trainer}! {trainer}! Sono cresciuto! GUARDAMI!",
        "Haha! Non so cosa sia un livello ma ne voglio ANCORA!",
        "Livello su! È come un compleanno?! Dov'è la torta?!",
        "Mi sento tutto pizzicorino! È per il livello?! FANTASTICO!",
        "Oh oh oh! Sono più grande! O più forte! O ENTRAMBI!",
        "Che figata! Livello {newLevel}! Posso averne altri?!",
        "YIPPIE! Non capisco ma sono FELICE!",
        "Livello! Up! Io! Forte! EVVIVA!"
    ),
    "quiet" to listOf(
        "*piccolo sorriso* ...livello {newLevel}.",
        "...più forte.",
        "*annuisce*",
        "...bene.",
        "*sguardo soddisfatto*",
        "...cresciuto.",
        "Mm. {newLevel}.",
        "*si rilassa leggermente*",
        "...avanti.",
        "*determinazione silenziosa*"
    ),
    "sassy" to listOf(
        "Finalmente! Livello {newLevel}! Era ORA!",
        "Ovvio che sono cresciuto. Sono IO, dopotutto.",
        "{trainer}, come se ci fossero dubbi sulla mia grandezza.",
        "Livello su. Naturalmente. Sono troppo talentuoso.",
        "Sì sì, sono fantastico, lo sappiamo tutti.",
        "*sospiro annoiato* Un altro livello. Che novità.",
        "Livello {newLevel}? Mmm, accettabile. Per ora.",
        "La perfezione cresce ancora. Prego.",
        "Wow, sono ancora più incredibile. Chi l'avrebbe mai detto? Oh giusto, IO.",
        "Livello su. Scontato come sempre."
    ),
    "careful" to listOf(
        "Livello {newLevel}... ho controllato, è tutto a posto.",
        "Ah, cresciuto! Ma devo verificare le nuove statistiche...",
        "{trainer}, sono più forte ma... devo fare attenzione ai nuovi limiti...",
        "Bene, livello su. Ho preparato un piano per gestire il nuovo potere.",
        "Interessante... nuove capacità da studiare con cautela.",
        "Livello {newLevel}! Devo aggiornare i miei calcoli di sicurezza.",
        "Crescita confermata. Niente effetti collaterali, spero...",
        "Ok, ma procediamo con attenzione nel testare le nuove forze.",
        "Sono più forte... devo ricalibrare le mie strategie prudenti.",
        "Livello su! Ho già tre piani per utilizzarlo al meglio."
    ),
    "quirky" to listOf(
        "Bloop! Livello {newLevel}! I numeri sono saliti! Come le scale! Ma diversi!",
        "Oh! Mi sento come una patata che diventa... una patata PIÙ GRANDE!",
        "{trainer}! Ho fatto la cosa! Con i livelli! È giovedì vero?",
        "Wheee! Sono cresciuto di un livello! O forse il livello è cresciuto di me?!",
        "Se i livelli fossero gelato, sarei... DELIZIOSO! Aspetta, di cosa parlavamo?",
        "Livello {newLevel}! È il mio numero preferito! Insieme a tutti gli altri!",
        "Ho una teoria: i livelli sono come calzini. Non so perché ma CI CREDO!",
        "Pew pew! Suono di level up! L'ho fatto con la bocca! Pew!",
        "Sento più potere! O forse ho fame? O ENTRAMBI! EVVIVA!",
        "I miei pensieri sono livellati! O i miei livelli sono pensati?! *confusione felice*"
    ),
    "lonely" to listOf(
        "Livello {newLevel}... ma a chi importa...",
        "{trainer}... almeno tu noti i miei progressi...",
        "Più forte... ma mi sento ancora così solo...",
        "Un altro livello... in silenzio...",
        "Crescere da soli... è così... vuoto...",
        "Livello su... vorrei poterlo condividere con qualcuno...",
        "Forse se divento abbastanza forte... qualcuno mi noterà...",
        "Grazie {trainer}... sei l'unico che festeggia con me...",
        "*sospiro* Almeno i livelli mi fanno compagnia...",
        "Più forte fuori... sempre vuoto dentro..."
    ),
    "gentle" to listOf(
        "Oh, che dolce! Sono cresciuto al livello {newLevel}!",
        "{trainer}, grazie per la tua gentilezza... mi ha fatto crescere!",
        "Un nuovo livello... lo userò per proteggere chi amo.",
        "Livello su! Spero di poter aiutare ancora di più adesso.",
        "La crescita gentile è la più duratura.",
        "Oh mio... sono più forte... che responsabilità dolce!",
        "Grazie per aver creduto in me, {trainer}. Questo livello è per te.",
        "Livello {newLevel}... userò questo potere con cura.",
        "Più forte per proteggere, mai per ferire.",
        "Che bella sensazione... crescere circondato d'affetto."
    ),
    "docile" to listOf(
        "Livello {newLevel}! Come hai detto tu, {trainer}!",
        "Sono cresciuto! Grazie per avermi allenato!",
        "Sì! Livello su! Cosa vuoi che faccia ora, {trainer}?",
        "Ho fatto bene? Sono al livello giusto?",
        "Evviva! Tutto merito tuo, {trainer}!",
        "Livello {newLevel}! Sono un bravo Pokemon?",
        "Cresciuto come volevi! Spero tu sia contento!",
        "Pronto per altri ordini al mio nuovo livello!",
        "Ho raggiunto il livello {newLevel}! Comanda!",
        "Tutto per te, {trainer}! Dimmi cosa devo fare!"
    ),
    "impish" to listOf(
        "Kekeke! Livello {newLevel}! Nuovi scherzi da imparare!",
        "Hehe! Sono più forte! I miei trucchi saranno EPICI!",
        "{trainer}, preparati a sorprese ancora più creative!",
        "Livello su! La mia mente birbona si espande! Hihihi!",
        "Ohoho! Chissà che marachelle posso fare ora!",
        "Perfetto! Più potere per i miei scherzetti!",
        "Livello {newLevel}! Nuove trappole in arrivo! Ehehe!",
        "Sono cresciuto! Cresciuto in MALIZIA! Muahaha!",
        "Hehe! I prossimi scherzi saranno LEGGENDARI!",
        "Più forte = scherzi più elaborati! Non vedo l'ora!"
    ),
    "lax" to listOf(
        "Oh... livello {newLevel}... bello... credo...",
        "Meh, sono cresciuto... stancante però...",
        "{trainer}... posso riposare adesso?",
        "Livello su... evvai... o qualcosa del genere...",
        "Più forte... non che cambi molto... *sbadiglio*",
        "Ah sì, livello... cosa dicevamo?",
        "Cresciuto... mmm... bene...",
        "Livello {newLevel}... festeggio... con un pisolino...",
        "Yay... suppongo... zzz...",
        "Oh, progresso... che fatica pensarci..."
    ),
    "bashful" to listOf(
        "O-oh! S-sono livello {newLevel}! *arrossisce*",
        "{trainer}... g-grazie... *nasconde la faccia*",
        "I-io... sono cresciuto... che imbarazzo...",
        "N-non guardarmi così... è solo un livello...",
        "S-sono più forte... forse... *timidamente*",
        "L-livello su... non è niente di speciale... *arrossisce*",
        "G-grazie... m-mi fa piacere... *voce bassa*",
        "O-oh no, tutti mi guardano perché sono cresciuto...",
        "S-spero di non deluderti al mio nuovo livello...",
        "*arrossisce intensamente* L-livello {newLevel}..."
    ),
    "mild" to listOf(
        "Oh, livello {newLevel}. Che bella notizia.",
        "Sono cresciuto. Gentilmente, come sempre.",
        "{trainer}, grazie per l'allenamento paziente.",
        "Un progresso tranquillo. Mi fa piacere.",
        "Livello su. Niente di estremo, ma soddisfacente.",
        "La crescita arriva a chi ha pazienza.",
        "Sono un po' più forte. Spero di essere d'aiuto.",
        "Livello {newLevel}. Con calma andiamo avanti.",
        "Grazie per la tua guida gentile, {trainer}.",
        "Progresso mite ma costante. Così mi piace."
    ),
    "hardy" to listOf(
        "Livello {newLevel}! Pronto per qualsiasi sfida!",
        "Più forte e più resistente! Perfetto!",
        "{trainer}, insieme possiamo affrontare tutto!",
        "La crescita viene dalla perseveranza! Eccomi!",
        "Livello su! Niente mi fermerà!",
        "Adattabile e forte! Questo è il mio stile!",
        "Ogni livello è una vittoria sulla difficoltà!",
        "Livello {newLevel}! Qualunque cosa venga, sono pronto!",
        "Resistente come sempre, ora anche più forte!",
        "Il duro lavoro paga! Avanti così!"
    ),
    "rash" to listOf(
        "BOOM! LIVELLO {newLevel}! SONO ESPLOSO DI POTENZA!",
        "SÌÌÌÌ! PIÙ FORTE! PIÙ ENERGIA! AAAAARGH!",
        "{trainer}! GUARDA! SONO INCREDIBILMENTE POTENTE!",
        "LIVELLO SU! IL MIO SPIRITO BRUCIA!",
        "NIENTE PUÒ FERMARMI ORA! NIENTEEE!",
        "ADRENALINA! POTENZA! LIVELLO! YEEEEAH!",
        "IL MIO POTERE NON HA LIMITI! MUAHAHA!",
        "CRESCIUTO! FORTE! IMBATTIBILE! GRAAAH!",
        "LIVELLO {newLevel}! IL MONDO TREMERÀ!",
        "ENERGIA PUUUURA! ESPLODO DI FORZA!"
    )
)

    /**
     * English level-up lines, keyed by the same 25 natures as the Italian map above, with ten
     * lines per nature, each list written on a single line. Both maps contain "hardy", and
     * getLevelUp depends on that key whichever map Lang.tMap hands back, so removing or renaming
     * "hardy" in either map makes the fallback's non-null assertion throw for any unknown nature.
     * When a line is added or renamed here, the Italian map needs the matching change, or the two
     * languages will cover different natures. Tokens stay as literal text: {newLevel} and
     * {trainer} appear throughout, and the "bold" list also uses {name}.
     */
    private val levelUpTemplates_EN: Map<String, List<String>> = mapOf(
    "jolly" to listOf("YAAAY! I'm level {newLevel}! I'm even STRONGER!", "Woooo! Level up! Party party party!", "Hahaha! {trainer}, did you see?! I'm growing!", "HOORAY! Another level! I'm UNSTOPPABLE!", "Yes yes yes! Level {newLevel}! So COOL!", "Oh oh oh! Stronger every day! I LOVE this!", "BOOM! Level up! Who wants to challenge me now?! Hehe!", "Yeee! My hard work pays off! I'm SO happy!", "A new level! This calls for a dance! *dances*", "{trainer}! Look look! I'm level {newLevel}!"),
    "brave" to listOf("Level {newLevel}! My power grows!", "Stronger! Braver! Onward!", "{trainer}, your training is working!", "Every level brings me closer to greatness!", "I feel the power surging within me!", "This strength... I'll use it to protect you, {trainer}!", "A warrior grows stronger after every battle!", "Level {newLevel}! No one can stop me!", "Courage transforms into power!", "I was born to become strong! And I'm proving it!"),
    "timid" to listOf("O-oh! I... I grew! Level {newLevel}!", "{trainer}... I'm a tiny bit stronger now...", "D-did I level up? R-really?! How nice!", "M-maybe with this new level I'll be less... scared?", "Level {newLevel}... maybe now I can be more useful...", "*tears of joy* I'm getting stronger!", "Th-thank you {trainer}... for helping me grow...", "A-a new level! I hope I won't let you down!", "S-slowly... I'm becoming braver...", "Level up! M-maybe one day I'll be truly strong!"),
    "calm" to listOf("Level {newLevel}. A natural progression.", "Growth comes with patience. As expected.", "{trainer}, our efforts are producing results.", "Another step on the path to wisdom.", "Stronger in mind, stronger in body.", "Discipline always bears fruit.", "Level {newLevel}. Satisfying.", "Growing is a process. Every level counts.", "With every experience, we become better.", "True strength comes from consistency."),
    "naughty" to listOf("Ohoho! Level {newLevel}! More tricks to learn!", "Hehe! I'm stronger! Who knows what pranks I can pull now!", "Level up! My evil... ahem, strategic... plans improve!", "Kekeke! {trainer}, get ready for new surprises!", "Stronger = more fun! Hooray!", "Oh yeah! Level {newLevel}! My collection of naughty moves grows!", "Hihihi! I can't wait to test my new powers!", "Level up! Now I can cause EVEN bigger mischief!", "Perfect! Stronger means more chaos! Hehe!", "{trainer}, you have NO idea what's coming! In a good way! Maybe!"),
    "adamant" to listOf("Level {newLevel}! My power knows no limits!", "STRONGER! As it should be!", "{trainer}, look! My determination pays off!", "Every level is proof of my willpower!", "Nothing can stop my growth!", "Level up! And I won't stop here!", "This is just the beginning! I'll be UNBEATABLE!", "My strength grows like my determination!", "Level {newLevel}! I DECIDED to be strong!", "No obstacles! No limits! ONLY POWER!"),
    "modest" to listOf("Oh... I'm level {newLevel}... it's nothing special...", "Thank you {trainer}... even though I don't deserve it...", "A small step forward... I hope I'm a little more useful...", "Level up... not that it makes a big difference...", "I've grown... but there's still so much to learn...", "I'm not as strong as the others... but I try...", "Th-thank you... it's all thanks to your training, {trainer}...", "Level {newLevel}... who knows if it'll be enough...", "I'm doing my best... even if it's not much...", "I hope this new level is enough..."),
    "bold" to listOf("LEVEL {newLevel}! I'm even more MAGNIFICENT!", "Yes! Everyone look! The GREAT {name} has grown!", "{trainer}, admire my growing greatness!", "As if I could become even more incredible! And I did!", "Level up! The world isn't ready for this much power!", "FANTASTIC! I'm practically invincible now!", "Another step toward LEGEND!", "Level {newLevel}! Bow before me! Haha!", "Stronger, more handsome, more everything! I'm PERFECT!", "My glory increases with every level!"),
    "relaxed" to listOf("*yawn* Oh... level {newLevel}... nice...", "Mmm... I grew... so tiring though...", "Level up... now I can... rest... *stretches*", "{trainer}... this level... deserves a nap...", "Ah... progress... very good... zzz...", "Stronger... less motivated... balance...", "Level {newLevel}... fantastic... *yawn*...", "Leveling is exhausting... but it was... worth it... zzz", "Oh good... grew... reward: nap time...", "Growth... comes... slowly... like me..."),
    "hasty" to listOf("LEVEL UP! FAST! I NEED TO TRAIN MORE! NOW!", "Yes yes yes! Level {newLevel}! MORE! FASTER!", "{trainer}! Don't stop! Forward! To the next one!", "FINALLY! How long did that take?! Now ONWARD!", "Boom! Level! Next! Go go go!", "Not enough! I need to grow FASTER!", "Level {newLevel}! How many left till max?!", "GOOD! But let's not waste time celebrating! TRAINING!", "Stronger! Faster! Level UP!", "Time waits for no one! I need to grow NOW!"),
    "serious" to listOf("Level {newLevel}. Progression confirmed.", "Parameters have improved. Satisfactory.", "{trainer}, the data indicates optimal growth.", "Each level increases battle efficiency.", "Progression registered. Let us continue training.", "Statistics are improving. As expected.", "Level {newLevel} reached. Partial objective completed.", "Analysis: growth proceeds within expected parameters.", "No excessive celebrations. Only constant improvement.", "Level increased. Next objective: level {newLevel}+1."),
    "naive" to listOf("WOW! I'm level {newLevel}! What does it mean?! Is it GOOD?!", "Ooooh! Something happened! I feel... different! Strong!", "{trainer}! {trainer}! I grew up! LOOK AT ME!", "Haha! I don't know what a level is but I want MORE!", "Level up! Is it like a birthday?! Where's the cake?!", "I feel all tingly! Is it because of the level?! AWESOME!", "Oh oh oh! I'm bigger! Or stronger! Or BOTH!", "So cool! Level {newLevel}! Can I have more?!", "YIPPIE! I don't understand but I'm HAPPY!", "Level! Up! Me! Strong! HOORAY!"),
    "quiet" to listOf("*small smile* ...level {newLevel}.", "...stronger.", "*nods*", "...good.", "*satisfied look*", "...grew.", "Mm. {newLevel}.", "*relaxes slightly*", "...onward.", "*silent determination*"),
    "sassy" to listOf("Finally! Level {newLevel}! About TIME!", "Obviously I leveled up. I'm ME, after all.", "{trainer}, as if there were any doubt about my greatness.", "Level up. Naturally. I'm too talented.", "Yeah yeah, I'm amazing, we all know it.", "*bored sigh* Another level. How surprising.", "Level {newLevel}? Mmm, acceptable. For now.", "Perfection grows once more. You're welcome.", "Wow, I'm even more incredible. Who could've guessed? Oh right, ME.", "Level up. Predictable as always."),
    "careful" to listOf("Level {newLevel}... I checked, everything's in order.", "Ah, I grew! But I need to verify the new stats...", "{trainer}, I'm stronger but... I need to be mindful of the new limits...", "Good, level up. I've prepared a plan to manage the new power.", "Interesting... new abilities to study with caution.", "Level {newLevel}! I need to update my safety calculations.", "Growth confirmed. No side effects, I hope...", "Ok, but let's proceed carefully in testing the new strengths.", "I'm stronger... I need to recalibrate my cautious strategies.", "Level up! I already have three plans to make the best of it."),
    "quirky" to listOf("Bloop! Level {newLevel}! The numbers went up! Like stairs! But different!", "Oh! I feel like a potato becoming... a BIGGER potato!", "{trainer}! I did the thing! With the levels! Is it Thursday right?", "Wheee! I grew one level! Or maybe the level grew one me?!", "If levels were ice cream, I'd be... DELICIOUS! Wait, what were we talking about?", "Level {newLevel}! It's my favorite number! Along with all the others!", "I have a theory: levels are like socks. I don't know why but I BELIEVE IT!", "Pew pew! Level up sound! I made it with my mouth! Pew!", "I feel more power! Or maybe I'm hungry? Or BOTH! HOORAY!", "My thoughts are leveled! Or my levels are thoughted?! *happy confusion*"),
    "lonely" to listOf("Level {newLevel}... but who even cares...", "{trainer}... at least you notice my progress...", "Stronger... but I still feel so alone...", "Another level... in silence...", "Growing alone... is so... empty...", "Level up... I wish I could share this with someone...", "Maybe if I get strong enough... someone will notice me...", "Thank you {trainer}... you're the only one who celebrates with me...", "*sigh* At least the levels keep me company...", "Stronger on the outside... always empty inside..."),
    "gentle" to listOf("Oh, how sweet! I've grown to level {newLevel}!", "{trainer}, thank you for your kindness... it made me grow!", "A new level... I'll use it to protect those I love.", "Level up! I hope I can help even more now.", "Gentle growth is the most lasting.", "Oh my... I'm stronger... what a sweet responsibility!", "Thank you for believing in me, {trainer}. This level is for you.", "Level {newLevel}... I'll use this power with care.", "Stronger to protect, never to harm.", "What a lovely feeling... growing surrounded by love."),
    "docile" to listOf("Level {newLevel}! Just like you said, {trainer}!", "I grew! Thanks for training me!", "Yes! Level up! What do you want me to do now, {trainer}?", "Did I do well? Am I at the right level?", "Hooray! It's all thanks to you, {trainer}!", "Level {newLevel}! Am I a good Pokemon?", "Grew just like you wanted! I hope you're happy!", "Ready for more orders at my new level!", "I reached level {newLevel}! Command me!", "All for you, {trainer}! Tell me what to do!"),
    "impish" to listOf("Kekeke! Level {newLevel}! New pranks to learn!", "Hehe! I'm stronger! My tricks will be EPIC!", "{trainer}, get ready for even more creative surprises!", "Level up! My mischievous mind expands! Hihihi!", "Ohoho! Who knows what shenanigans I can pull now!", "Perfect! More power for my little pranks!", "Level {newLevel}! New traps incoming! Ehehe!", "I've grown! Grown in MISCHIEF! Muahaha!", "Hehe! The next pranks will be LEGENDARY!", "Stronger = more elaborate pranks! I can't wait!"),
    "lax" to listOf("Oh... level {newLevel}... nice... I think...", "Meh, I grew... tiring though...", "{trainer}... can I rest now?", "Level up... yay... or something...", "Stronger... not that it changes much... *yawn*", "Oh right, level... what were we saying?", "Grew... mmm... good...", "Level {newLevel}... celebrating... with a nap...", "Yay... I suppose... zzz...", "Oh, progress... how tiring to think about..."),
    "bashful" to listOf("O-oh! I-I'm level {newLevel}! *blushes*", "{trainer}... th-thank you... *hides face*", "I-I... I grew... how embarrassing...", "D-don't look at me like that... it's just a level...", "I-I'm stronger... maybe... *shyly*", "L-level up... it's nothing special... *blushes*", "Th-thank you... I-I appreciate it... *soft voice*", "O-oh no, everyone's looking at me because I grew...", "I-I hope I won't disappoint you at my new level...", "*blushes intensely* L-level {newLevel}..."),
    "mild" to listOf("Oh, level {newLevel}. What nice news.", "I've grown. Gently, as always.", "{trainer}, thank you for the patient training.", "A quiet progress. It makes me happy.", "Level up. Nothing extreme, but satisfying.", "Growth comes to those who are patient.", "I'm a little stronger. I hope to be of help.", "Level {newLevel}. Let's move forward calmly.", "Thank you for your gentle guidance, {trainer}.", "Mild but steady progress. Just the way I like it."),
    "hardy" to listOf("Level {newLevel}! Ready for any challenge!", "Stronger and tougher! Perfect!", "{trainer}, together we can face anything!", "Growth comes from perseverance! Here I am!", "Level up! Nothing will stop me!", "Adaptable and strong! That's my style!", "Every level is a victory over hardship!", "Level {newLevel}! Whatever comes, I'm ready!", "Tough as always, now even stronger!", "Hard work pays off! Onward!"),
    "rash" to listOf("BOOM! LEVEL {newLevel}! I'M BURSTING WITH POWER!", "YEEEES! STRONGER! MORE ENERGY! AAAAARGH!", "{trainer}! LOOK! I'M INCREDIBLY POWERFUL!", "LEVEL UP! MY SPIRIT IS ON FIRE!", "NOTHING CAN STOP ME NOW! NOTHIIING!", "ADRENALINE! POWER! LEVEL! YEEEEAH!", "MY POWER KNOWS NO LIMITS! MUAHAHA!", "GROWN! STRONG! UNBEATABLE! GRAAAH!", "LEVEL {newLevel}! THE WORLD WILL TREMBLE!", "PUUUURE ENERGY! I'M EXPLODING WITH STRENGTH!")
    )

    // Resolved on every access so that a language change takes effect immediately
    private val levelUpTemplates: Map<String, List<String>>
        get() = Lang.tMap(levelUpTemplates_IT, levelUpTemplates_EN)

    // ═══════════════ EVOLUTION TEMPLATES ═══════════════

    private val evolutionTemplates_IT: Map<String, List<String>> = mapOf(
    "jolly" to listOf(
        "WOOOOOW! Sto... sto cambiando! È FANTASTICO!",
        "AHHHH! {trainer}! Guardami! Sto diventando {evolution}!",
        "Che sensazione INCREDIBILE! Sono tutto luminoso e... WOW!",
        "EVVIVA! Evoluzione! È come... come... IL GIORNO PIÙ BELLO!",
        "Hahaha! Sono diverso! Nuovo! Più FIGO!",
        "OH MIO DIO! Sto evolvendo! È REALE! STA SUCCEDENDO!",
        "*luce intensa* Questo è... MAGNIFICO!",
        "Non ci credo! Sto diventando {evolution}! YEEEEES!",
        "{trainer}! Sarò ancora più divertente da {evolution}!",
        "L'evoluzione è tipo... la cosa più bella che mi sia MAI capitata!"
    ),
    "brave" to listOf(
        "Sento... un potere immenso dentro di me! Sto evolvendo!",
        "Questa è la forma che il mio coraggio merita!",
        "{trainer}, ammira! Divento {evolution}!",
        "Il guerriero dentro di me... si risveglia completamente!",
        "QUESTA è la mia vera forma! Potente e coraggiosa!",
        "L'evoluzione... è il premio per il mio valore!",
        "Guarda, {trainer}! Il tuo fedele compagno si trasforma!",
        "Da oggi in poi... sarò ancora più forte! Come {evolution}!",
        "Il mio spirito guerriero mi ha portato a questo momento!",
        "Nessuna paura! Solo gloria! Evolvo in {evolution}!"
    ),
    "timid" to listOf(
        "C-cosa sta succedendo?! Sto... sto cambiando?!",
        "A-aiuto {trainer}! Il mio corpo... *luce* ...oh, è... bello?",
        "H-ho paura ma... questa sensazione... è calda e... sicura?",
        "S-sto evolvendo?! N-non me l'aspettavo!",
        "O-oh! Divento {evolution}! Spero di piacerti ancora, {trainer}!",
        "*trema* È strano ma... mi sento... più forte? Forse?",
        "L-l'evoluzione... era così spaventosa... ma ora... wow...",
        "{trainer}... sono ancora io... vero? Solo... più grande?",
        "N-non so cosa pensare... ma... forse andrà bene?",
        "Ero terrorizzato ma... {evolution} non sembra male..."
    ),
    "calm" to listOf(
        "Ah... sento il cambiamento. L'evoluzione è finalmente arrivata.",
        "Il mio corpo e la mia mente... si evolvono in armonia.",
        "{trainer}, osserva la trasformazione con serenità.",
        "Come le stagioni cambiano, così faccio io. In {evolution}.",
        "Un passaggio naturale. Lo accetto con pace.",
        "L'evoluzione non è un fine, ma un nuovo inizio.",
        "Che questa nuova forma porti saggezza ancora maggiore.",
        "Mi trasformo... ma la mia essenza rimane.",
        "Da oggi sarò {evolution}. Un nuovo capitolo sereno.",
        "Con calma, accolgo questo cambiamento."
    ),
    "quiet" to listOf(
        "*luce silenziosa*",
        "...cambio.",
        "*trasformazione tranquilla*",
        "...",
        "*nuovo sguardo*",
        "...{evolution}.",
        "*emerge silenziosamente*",
        "...sono diverso.",
        "*presenza più intensa*",
        "*annuisce a {trainer}*"
    ),
    "sassy" to listOf(
        "FINALMENTE! Era ora che raggiungessi la mia VERA forma!",
        "Oh honey, pensavi che fossi bello prima? Guarda ORA!",
        "{trainer}, preparati a essere ancora più fortunato!",
        "Sì, lo so. Sono SPETTACOLARE come {evolution}. Prego.",
        "L'evoluzione mi fa solo giustizia. Come previsto.",
        "*trasformazione elegante* Magnifico, naturalmente.",
        "Oh wow, sono ancora più incredibile. Chi l'avrebbe mai detto? IO.",
        "Questa è la forma che il mondo merita di vedere!",
        "{evolution}? Perfetto per qualcuno perfetto come me!",
        "Ammira e basta, {trainer}. Questo è il mio momento."
    )
)

    /**
     * English evolution lines, covering only six natures: jolly, brave, timid, calm, quiet and
     * sassy, with ten lines each, the same keys as the Italian evolution map. Any other nature,
     * for example "hardy" or "naughty", has no entry here, so getEvolution returns its inline
     * generic list instead. Adding a nature means adding it to both language maps, because the map
     * in use depends on Lang.tMap. These lines use the {trainer} and {evolution} tokens, and one
     * "quiet" entry is just an ellipsis with no words.
     */
    private val evolutionTemplates_EN: Map<String, List<String>> = mapOf(
    "jolly" to listOf("WOOOOOW! I'm... I'm changing! This is AMAZING!", "AHHHH! {trainer}! Look at me! I'm becoming {evolution}!", "What an INCREDIBLE feeling! I'm all glowing and... WOW!", "HOORAY! Evolution! It's like... like... THE BEST DAY EVER!", "Hahaha! I'm different! New! Even COOLER!", "OH MY GOSH! I'm evolving! IT'S REAL! IT'S HAPPENING!", "*bright light* This is... MAGNIFICENT!", "I can't believe it! I'm becoming {evolution}! YEEEEES!", "{trainer}! I'll be even more fun as {evolution}!", "Evolution is like... the BEST thing that EVER happened to me!"),
    "brave" to listOf("I feel... immense power within me! I'm evolving!", "This is the form my courage deserves!", "{trainer}, behold! I become {evolution}!", "The warrior within me... fully awakens!", "THIS is my true form! Powerful and courageous!", "Evolution... is the reward for my valor!", "Watch, {trainer}! Your loyal companion transforms!", "From this day on... I'll be even stronger! As {evolution}!", "My warrior spirit has brought me to this moment!", "No fear! Only glory! I evolve into {evolution}!"),
    "timid" to listOf("Wh-what's happening?! I'm... I'm changing?!", "H-help {trainer}! My body... *light* ...oh, it's... beautiful?", "I-I'm scared but... this feeling... it's warm and... safe?", "I-I'm evolving?! I-I didn't expect this!", "O-oh! I'm becoming {evolution}! I hope you still like me, {trainer}!", "*trembles* It's strange but... I feel... stronger? Maybe?", "Th-the evolution... was so scary... but now... wow...", "{trainer}... I'm still me... right? Just... bigger?", "I-I don't know what to think... but... maybe it'll be okay?", "I was terrified but... {evolution} doesn't seem bad..."),
    "calm" to listOf("Ah... I feel the change. Evolution has finally arrived.", "My body and my mind... evolve in harmony.", "{trainer}, observe the transformation with serenity.", "As the seasons change, so do I. Into {evolution}.", "A natural passage. I accept it with peace.", "Evolution is not an end, but a new beginning.", "May this new form bring even greater wisdom.", "I transform... but my essence remains.", "From today I shall be {evolution}. A new serene chapter.", "With calm, I welcome this change."),
    "quiet" to listOf("*silent light*", "...changing.", "*quiet transformation*", "...", "*new gaze*", "...{evolution}.", "*emerges silently*", "...I'm different.", "*more intense presence*", "*nods at {trainer}*"),
    "sassy" to listOf("FINALLY! It was about time I reached my TRUE form!", "Oh honey, you thought I was pretty before? Look NOW!", "{trainer}, get ready to be even luckier!", "Yes, I know. I'm SPECTACULAR as {evolution}. You're welcome.", "Evolution only does me justice. As expected.", "*elegant transformation* Magnificent, naturally.", "Oh wow, I'm even more incredible. Who could've guessed? ME.", "This is the form the world deserves to see!", "{evolution}? Perfect for someone as perfect as me!", "Just admire, {trainer}. This is my moment.")
    )

    /**
     * Like levelUpTemplates, this getter has no backing field, so Lang.tMap runs again on every
     * read and the choice between the Italian and English evolution maps is never cached inside
     * this object. getEvolution reads it once per call, so two calls on either side of a language
     * switch can return lines in different languages. Only the six natures defined in the
     * evolution maps can be found through it. Any other key gives null here, and getEvolution then
     * falls back to its inline two-line list.
     */
    private val evolutionTemplates: Map<String, List<String>>
        get() = Lang.tMap(evolutionTemplates_IT, evolutionTemplates_EN)

    // ═══════════════ CAPTURE TEMPLATES ═══════════════

    private val captureTemplates_IT: Map<String, List<String>> = mapOf(
    "jolly" to listOf(
        "Ooooh! Un nuovo amico! Ciao {trainer}! SONO COSÌ FELICE!",
        "Hehe! Quindi siamo una squadra ora? FANTASTICO!",
        "Yay! Finalmente qualcuno con cui giocare SEMPRE!",
        "Wow wow wow! È la mia Pokeball?! Che figata!",
        "Ciao ciao! Mi chiamo {name}! Saremo MIGLIORI AMICI!",
        "Uhhhh che avventura ci aspetta?! Non vedo l'ora!",
        "Hahaha! Okay okay, mi hai preso! Ma è stato divertente!",
        "Un nuovo allenatore! Scommetto che faremo cose INCREDIBILI insieme!",
        "{trainer}! Che nome figo! Io sono {name}! EVVIVA!",
        "Accetto questa cattura! Perché sento che sarà EPICO!"
    ),
    "brave" to listOf(
        "Hmph! Hai del coraggio a catturarmi. Mi piace.",
        "Va bene, {trainer}. Hai guadagnato il mio rispetto in battaglia.",
        "Se hai il coraggio di avermi, avrò il coraggio di seguirti!",
        "Accetto la tua sfida, allenatore! Non ti deluderò!",
        "Un vero guerriero riconosce un degno compagno. Ti seguirò!",
        "La mia forza è ora la tua! Usala bene, {trainer}!",
        "Hai dimostrato valore! Combatterò al tuo fianco!",
        "Da oggi, il mio coraggio è al tuo servizio!",
        "Mi hai conquistato in battaglia. Questo merita lealtà!",
        "Hmph! Non mi arrendo a chiunque. Tu sei speciale."
    ),
    "timid" to listOf(
        "O-oh... mi hai catturato... s-spero di essere abbastanza bravo...",
        "H-hello? Sono {name}... per favore sii gentile con me...",
        "N-non sono molto forte... ma farò del mio meglio!",
        "*trema* U-un nuovo posto... un nuovo allenatore... fa paura...",
        "{trainer}... prometti di non... di non arrabbiarti con me?",
        "S-sono nervoso... ma anche... un po' felice? Forse?",
        "S-spero di non essere un peso per te...",
        "C-ciao... sono piccolo e fifone ma... ci proverò!",
        "È tutto così nuovo e spaventoso... ma... ti seguirò...",
        "P-per favore... abbi pazienza con me... imparo piano..."
    ),
    "calm" to listOf(
        "Interessante. Così inizia un nuovo capitolo.",
        "Benvenuto nella mia vita, {trainer}. O io nella tua?",
        "La Pokeball è sorprendentemente... pacifica.",
        "Accetto questo destino con serenità.",
        "Un incontro casuale? No. Tutto ha un significato.",
        "Da oggi cammineremo insieme. Che sia un buon cammino.",
        "{trainer}, tratta questo legame con rispetto.",
        "La cattura era inevitabile. Lo accetto.",
        "Vediamo dove ci porta questa strada insieme.",
        "Con calma, inizio questa nuova avventura."
    ),
    "naughty" to listOf(
        "Ohoho! Mi hai catturato! Ma chi ha catturato chi, DAVVERO? Hehe!",
        "Ehehe! Ok ok, sono tuo! Preparati a un sacco di SORPRESE!",
        "Hihihi! {trainer}, non sai in cosa ti sei cacciato!",
        "Un nuovo allenatore da tormen- ehm, amare! Perfetto!",
        "Kekeke! Questa sarà una partnership molto... INTERESSANTE!",
        "Yay! Nuove vittime per i miei scher- voglio dire, nuovi amici!",
        "Oh, sarà TROPPO divertente! Non vedo l'ora!",
        "Hai fatto bene a catturarmi! O male? Hehehe...",
        "Benvenuto nel team! Il MIO team! Di chaos! Muahaha!",
        "Finalmente! Un complice per le mie birbonate!"
    ),
    "quiet" to listOf(
        "...",
        "*annuisce*",
        "...{trainer}.",
        "*sguardo tranquillo*",
        "...va bene.",
        "...",
        "*accetta in silenzio*",
        "...insieme.",
        "*piccolo cenno*",
        "...okay."
    ),
    "sassy" to listOf(
        "Oh? MI hai catturato? Tesoro, IO ho scelto TE.",
        "Spero tu sappia quanto sei fortunato ad avermi.",
        "Sì sì, congratulazioni. Ora trattami come merito.",
        "Ugh, una Pokeball? Spero sia almeno di lusso.",
        "Ok {trainer}, facciamo un patto: tu mi coccoli, io ti sopporto.",
        "Che carino, pensa di avermi catturato. Che illuso.",
        "Va bene, ti darò l'ONORE della mia presenza.",
        "Spero tu sia all'altezza di un Pokemon come me.",
        "Mmh. Accettabile. Per ora.",
        "Considera questo un privilegio, non un diritto."
    )
)

    /**
     * English capture lines for seven natures: jolly, brave, timid, calm, naughty, quiet and
     * sassy, ten lines each. The set differs from the evolution maps because it adds "naughty", so
     * a "naughty" creature gets a tailored capture line but only the generic evolution fallback.
     * The keys mirror the Italian capture map. A nature present in one language and missing in the
     * other would give tailored lines in one language and fallback lines in the other. Tokens used
     * here are {trainer} and {name}, and the "quiet" list holds "..." twice, so that line is twice
     * as likely if a caller picks at random.
     */
    private val captureTemplates_EN: Map<String, List<String>> = mapOf(
    "jolly" to listOf("Ooooh! A new friend! Hi {trainer}! I'M SO HAPPY!", "Hehe! So we're a team now? AWESOME!", "Yay! Finally someone to play with ALL THE TIME!", "Wow wow wow! Is this my Pokeball?! So COOL!", "Hi hi! My name is {name}! We'll be BEST FRIENDS!", "Uhhhh what adventures await us?! I can't wait!", "Hahaha! Okay okay, you caught me! But it was fun!", "A new trainer! I bet we'll do INCREDIBLE things together!", "{trainer}! What a cool name! I'm {name}! HOORAY!", "I accept this capture! Because I feel it's going to be EPIC!"),
    "brave" to listOf("Hmph! You've got courage to catch me. I like that.", "Very well, {trainer}. You earned my respect in battle.", "If you have the courage to have me, I'll have the courage to follow you!", "I accept your challenge, trainer! I won't let you down!", "A true warrior recognizes a worthy companion. I'll follow you!", "My strength is now yours! Use it well, {trainer}!", "You've proven your valor! I'll fight by your side!", "From today, my courage is at your service!", "You won me in battle. That deserves loyalty!", "Hmph! I don't surrender to just anyone. You're special."),
    "timid" to listOf("O-oh... you caught me... I-I hope I'm good enough...", "H-hello? I'm {name}... please be gentle with me...", "I-I'm not very strong... but I'll do my best!", "*trembles* A-a new place... a new trainer... it's scary...", "{trainer}... promise you won't... won't get mad at me?", "I-I'm nervous... but also... a little happy? Maybe?", "I-I hope I'm not a burden to you...", "H-hi... I'm small and timid but... I'll try!", "Everything is so new and scary... but... I'll follow you...", "P-please... be patient with me... I learn slowly..."),
    "calm" to listOf("Interesting. So begins a new chapter.", "Welcome to my life, {trainer}. Or I to yours?", "The Pokeball is surprisingly... peaceful.", "I accept this fate with serenity.", "A chance encounter? No. Everything has meaning.", "From today we walk together. May it be a good path.", "{trainer}, treat this bond with respect.", "The capture was inevitable. I accept it.", "Let's see where this road leads us together.", "With calm, I begin this new adventure."),
    "naughty" to listOf("Ohoho! You caught me! But who caught who, REALLY? Hehe!", "Ehehe! Ok ok, I'm yours! Get ready for lots of SURPRISES!", "Hihihi! {trainer}, you have NO idea what you got yourself into!", "A new trainer to tormen- ahem, love! Perfect!", "Kekeke! This is going to be a very... INTERESTING partnership!", "Yay! New victims for my pran- I mean, new friends!", "Oh, this is going to be SO much fun! I can't wait!", "You did well catching me! Or did you? Hehehe...", "Welcome to the team! MY team! Of chaos! Muahaha!", "Finally! An accomplice for my mischief!"),
    "quiet" to listOf("...", "*nods*", "...{trainer}.", "*calm gaze*", "...alright.", "...", "*accepts in silence*", "...together.", "*small nod*", "...okay."),
    "sassy" to listOf("Oh? YOU caught ME? Honey, I chose YOU.", "I hope you know how lucky you are to have me.", "Yeah yeah, congratulations. Now treat me as I deserve.", "Ugh, a Pokeball? I hope it's at least a luxury one.", "Ok {trainer}, let's make a deal: you pamper me, I tolerate you.", "How cute, thinks they caught me. How delusional.", "Fine, I'll grant you the HONOR of my presence.", "I hope you're worthy of a Pokemon like me.", "Mmh. Acceptable. For now.", "Consider this a privilege, not a right.")
    )

    /**
     * This getter is recomputed on every access through Lang.tMap, in the same way as the level-up
     * and evolution getters, and it exposes only the seven capture natures. getCapture is its
     * single reader in this object. A null result for an unknown key is expected and handled there
     * by the generic fallback, not here, so the getter itself never throws for a missing nature.
     * As an example, "bold" appears in the level-up maps but not in either capture map, so it
     * reaches the fallback.
     */
    private val captureTemplates: Map<String, List<String>>
        get() = Lang.tMap(captureTemplates_IT, captureTemplates_EN)

    // ═══════════════ API PUBBLICA ═══════════════

    fun getLevelUp(nature: String): List<String> =
        levelUpTemplates[nature] ?: levelUpTemplates["hardy"]!!

    fun getEvolution(nature: String): List<String> =
        evolutionTemplates[nature] ?: Lang.tList(
            listOf("Sto... evolvendo!", "Wow!"),
            listOf("I'm... evolving!", "Wow!"))

    fun getCapture(nature: String): List<String> =
        captureTemplates[nature] ?: Lang.tList(
            listOf("Ciao!", "Sono stato catturato!"),
            listOf("Hello!", "I've been captured!"))
}
