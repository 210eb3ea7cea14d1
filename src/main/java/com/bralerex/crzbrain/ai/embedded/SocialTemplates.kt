/*
 * Supplies the canned lines a Pokemon speaks on four occasions: greeting its trainer, addressing
 * another Pokemon, being released and being traded. For each occasion there is an Italian map and
 * an English map, both keyed by nature name. A private getter hands each pair to Lang.tMap, and a
 * public lookup reads the nature from the returned map, falling back to a generic list built with
 * Lang.tList when the key is absent. Entries keep their {trainer}, {partner} and {name} tokens
 * unreplaced, and nothing here picks a single line, so the caller receives the whole list and does
 * both. The object holds no mutable state, so the lookups can be called in any order and any
 * number of times.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * Template sociali per le diverse nature.
 * Saluti, interazioni tra Pokemon, rilascio e scambio.
 */
object SocialTemplates {

    // Saluti in ingresso
    private val greetingTemplates_IT = mapOf(
        "jolly" to listOf(
            "Ciaoooo {trainer}! Che bello vederti! EVVIVA!",
            "Hey hey hey! Buongiorno/sera/notte! Qualunque sia!",
            "WUHUUU! Sei qui! La giornata è già FANTASTICA!",
            "Ooooh! {trainer}! *salta addosso* CIAOOO!",
            "Hehe! Eccoti! Finalmente un po' di compagnia FUN!"
        ),
        "brave" to listOf(
            "Salve, {trainer}. Pronto per nuove avventure?",
            "Ah, eccoti. Il tuo fedele guerriero ti saluta!",
            "Ben arrivato! Insieme affronteremo qualsiasi sfida!",
            "{trainer}! Che onore rivederti!",
            "Il mio cuore di guerriero si rallegra alla tua vista!"
        ),
        "timid" to listOf(
            "O-oh! {trainer}! C-ciao... *si nasconde un po'*",
            "H-hello... mi fa piacere vederti... davvero...",
            "S-sei qui... meno male... mi sentivo solo...",
            "*voce bassa* Ciao {trainer}... b-buongiorno...",
            "O-oh! N-non ti avevo visto... c-ciao..."
        ),
        "calm" to listOf(
            "Salve, {trainer}. Una bella giornata per incontrarsi.",
            "Ah, ti rivedo. La pace ti accompagni.",
            "Ben ritrovato. Come procede il tuo cammino?",
            "Un saluto sereno a te, {trainer}.",
            "Che piacere rivederti in questo momento di calma."
        ),
        "naughty" to listOf(
            "Ohoho! {trainer}! Hai controllato se manca qualcosa? Hehe!",
            "Ehilà! Preparati a DIVERTIRTI! In modi che non ti aspetti!",
            "Keke! Sei arrivato! Ho PIANI per te! Hihihi!",
            "Ciao ciao! *sguardo sospetto* Niente... non ho fatto niente...",
            "Hey {trainer}! *nasconde qualcosa* Cos'era? Nulla! Ciao!"
        ),
        "quiet" to listOf(
            "*alza lo sguardo* ...ciao.",
            "...*annuisce*",
            "...{trainer}.",
            "*piccolo cenno*",
            "...buongiorno."
        ),
        "sassy" to listOf(
            "Oh, finalmente ti fai vedere. Credevo ti fossi perso.",
            "Sì sì, ciao. Ero impegnato ad essere fantastico.",
            "Ah {trainer}. Sei in ritardo. Come sempre.",
            "*sospiro* Eccoti. Cercavo di non annoiarmi senza di te.",
            "Wow, un'apparizione. Mi sento onorato. Forse."
        ),
        "naive" to listOf(
            "OHHH! {trainer}! CIAOOO! Dove sei stato?! Cosa facevi?! Racconta!",
            "WOW! Sei TU! Il mio allenatore PREFERITO! L'unico! CIAO!",
            "Hihihi! {trainer}! Oggi ho visto TANTE COSE! Devo raccontarti!",
            "EVVIVA! Ciao ciao! Mi eri mancato! O mancata? Come funziona?!",
            "Sei tornato! O sei arrivato?! O eri sempre qui?! WOW!"
        ),
        "bold" to listOf(
            "AH! {trainer}! Il tuo MAGNIFICO Pokemon ti dà il benvenuto!",
            "Eccoti! Fortunato come sempre ad avermi!",
            "Salve! Il GRANDE {name} ti accoglie!",
            "Finalmente! Ora la giornata può iniziare DAVVERO!",
            "Ammira! Sono qui! Il tuo giorno è COMPLETO!"
        ),
        "relaxed" to listOf(
            "*yawn* Oh... ciao... eri qui...? Mmm...",
            "Hey... {trainer}... benvenuto... credo... *si stiracchia*",
            "Ah... sei tornato... bene... ciao... zzz...",
            "*apre un occhio* ...ciao...",
            "Salve... piano però... stavo... dormendo..."
        ),
        "gentle" to listOf(
            "Oh, {trainer}! Che gioia rivederti, caro...",
            "Benvenuto, benvenuto! Come stai? Spero bene!",
            "Che bello! La tua presenza scalda il cuore!",
            "Ciao dolce {trainer}! Ti stavo pensando!",
            "Oh! Sei qui! Questo mi rende così felice..."
        ),
        "lonely" to listOf(
            "Oh... sei qui... finalmente qualcuno...",
            "{trainer}... mi eri mancato... tanto...",
            "*occhi tristi* Ciao... pensavo non saresti venuto...",
            "Sei tornato da me... grazie... non mi abbandonare...",
            "Ciao... la solitudine era... pesante..."
        ),
        "docile" to listOf(
            "Ciao {trainer}! Sono felice di vederti! Cosa facciamo?",
            "Benvenuto! Sono pronto per i tuoi ordini!",
            "Oh! Sei qui! Perfetto! Dimmi cosa vuoi!",
            "Salve {trainer}! A tua disposizione!",
            "Ciao! Il tuo fedele Pokemon ti aspettava!"
        ),
        "hasty" to listOf(
            "CIAO! Okay! Cosa facciamo?! Dove andiamo?! VELOCE!",
            "Hey! Sei qui! Bene! Ora MUOVIAMOCI!",
            "FINALMENTE! Ciao! Presto! Non perdiamo tempo!",
            "{trainer}! Ciao! Sì! ANDIAMO!",
            "Saluti rapidi! Ora AZIONE!"
        ),
        "serious" to listOf(
            "Salve, {trainer}. Pronto per gli impegni odierni?",
            "Buongiorno. Ho preparato un elenco di priorità.",
            "Ti stavo aspettando. Abbiamo molto da fare.",
            "Benvenuto. La puntualità è apprezzata.",
            "{trainer}. Iniziamo a lavorare."
        )
    )

    /**
     * English counterpart of the Italian greeting map. It has the same fifteen nature keys with
     * five lines each, written in matching order, so jolly index 3 "Ooooh! {trainer}! *jumps on
     * you* HIIII!" pairs with the Italian line at index 3. A nature added to only one of the two
     * maps would be found in one language but fall back to the single "Hi!"/"Ciao!" line in the
     * other. The third bold line uses {name} rather than {trainer}, so substituting only {trainer}
     * leaves that token visible.
     */
    private val greetingTemplates_EN = mapOf(
        "jolly" to listOf(
            "Hellooooo {trainer}! So great to see you! YAAAY!",
            "Hey hey hey! Good morning/evening/night! Whatever it is!",
            "WUHUUU! You're here! The day is already AMAZING!",
            "Ooooh! {trainer}! *jumps on you* HIIII!",
            "Hehe! There you are! Finally some FUN company!"
        ),
        "brave" to listOf(
            "Greetings, {trainer}. Ready for new adventures?",
            "Ah, there you are. Your loyal warrior salutes you!",
            "Welcome! Together we shall face any challenge!",
            "{trainer}! What an honor to see you again!",
            "My warrior's heart rejoices at the sight of you!"
        ),
        "timid" to listOf(
            "O-oh! {trainer}! H-hi... *hides a little*",
            "H-hello... I'm glad to see you... really...",
            "Y-you're here... thank goodness... I felt lonely...",
            "*quiet voice* Hi {trainer}... g-good morning...",
            "O-oh! I-I didn't see you... h-hi..."
        ),
        "calm" to listOf(
            "Greetings, {trainer}. A fine day for meeting.",
            "Ah, I see you again. May peace walk with you.",
            "Welcome back. How does your journey fare?",
            "A serene greeting to you, {trainer}.",
            "How pleasant to see you in this moment of calm."
        ),
        "naughty" to listOf(
            "Ohoho! {trainer}! Checked if anything's missing? Hehe!",
            "Hey there! Get ready to have FUN! In ways you don't expect!",
            "Keke! You're here! I've got PLANS for you! Hihihi!",
            "Hi hi! *suspicious look* Nothing... I didn't do anything...",
            "Hey {trainer}! *hides something* What was that? Nothing! Hi!"
        ),
        "quiet" to listOf(
            "*looks up* ...hi.",
            "...*nods*",
            "...{trainer}.",
            "*small nod*",
            "...good day."
        ),
        "sassy" to listOf(
            "Oh, you finally show up. I thought you got lost.",
            "Yeah yeah, hi. I was busy being fabulous.",
            "Ah {trainer}. You're late. As always.",
            "*sigh* There you are. I was trying not to be bored without you.",
            "Wow, an appearance. I feel honored. Maybe."
        ),
        "naive" to listOf(
            "OHHH! {trainer}! HIIII! Where have you been?! What were you doing?! Tell me!",
            "WOW! It's YOU! My FAVORITE trainer! The only one! HI!",
            "Hihihi! {trainer}! Today I saw SO MANY THINGS! I gotta tell you!",
            "YAAAY! Hi hi! I missed you! Is that how it works?!",
            "You're back! Or did you just arrive?! Or were you always here?! WOW!"
        ),
        "bold" to listOf(
            "AH! {trainer}! Your MAGNIFICENT Pokemon welcomes you!",
            "There you are! Lucky as always to have me!",
            "Greetings! The GREAT {name} receives you!",
            "Finally! Now the day can TRULY begin!",
            "Behold! I am here! Your day is COMPLETE!"
        ),
        "relaxed" to listOf(
            "*yawn* Oh... hi... were you here...? Mmm...",
            "Hey... {trainer}... welcome... I think... *stretches*",
            "Ah... you're back... good... hi... zzz...",
            "*opens one eye* ...hi...",
            "Hello... keep it down though... I was... sleeping..."
        ),
        "gentle" to listOf(
            "Oh, {trainer}! What a joy to see you again, dear...",
            "Welcome, welcome! How are you? I hope well!",
            "How lovely! Your presence warms my heart!",
            "Hello sweet {trainer}! I was thinking of you!",
            "Oh! You're here! This makes me so happy..."
        ),
        "lonely" to listOf(
            "Oh... you're here... finally someone...",
            "{trainer}... I missed you... so much...",
            "*sad eyes* Hi... I thought you wouldn't come...",
            "You came back to me... thank you... don't leave me...",
            "Hi... the loneliness was... heavy..."
        ),
        "docile" to listOf(
            "Hi {trainer}! I'm happy to see you! What do we do?",
            "Welcome! I'm ready for your orders!",
            "Oh! You're here! Perfect! Tell me what you want!",
            "Hello {trainer}! At your service!",
            "Hi! Your faithful Pokemon was waiting for you!"
        ),
        "hasty" to listOf(
            "HI! Okay! What do we do?! Where do we go?! QUICK!",
            "Hey! You're here! Good! Now let's MOVE!",
            "FINALLY! Hi! Hurry! Let's not waste time!",
            "{trainer}! Hi! Yes! LET'S GO!",
            "Quick greetings! Now ACTION!"
        ),
        "serious" to listOf(
            "Greetings, {trainer}. Ready for today's duties?",
            "Good day. I've prepared a list of priorities.",
            "I was expecting you. We have much to do.",
            "Welcome. Punctuality is appreciated.",
            "{trainer}. Let us begin work."
        )
    )

    // Interazioni tra Pokemon
    private val interactionTemplates_IT = mapOf(
        "jolly" to listOf(
            "Ehi {partner}! Vuoi giocare con me?! DAI DAI!",
            "Oh oh! {partner}! Che bello vederti! Facciamo qualcosa!",
            "Hehe! {partner}! Sei il mio amico preferito! O uno dei preferiti! Tutti sono preferiti!",
            "*salta intorno a {partner}* Giochiamo! Dai!",
            "{partner}! Raccontami qualcosa! Voglio sapere TUTTO!"
        ),
        "brave" to listOf(
            "Salve, {partner}. Un onore combattere al tuo fianco.",
            "{partner}, insieme siamo imbattibili!",
            "Compagno d'armi! Come procede la giornata?",
            "Hmph! {partner}! Vedo che sei in forma!",
            "Con alleati come te, {partner}, nulla ci ferma!"
        ),
        "timid" to listOf(
            "O-oh... ciao {partner}... c-come stai?",
            "*si avvicina timidamente* H-hey...",
            "E-ehm... {partner}... p-posso starti vicino?",
            "C-ciao... n-non sono bravo a parlare... scusa...",
            "*voce bassa* {partner}... sei gentile..."
        ),
        "calm" to listOf(
            "Salve, {partner}. Una giornata tranquilla, non trovi?",
            "{partner}, la tua compagnia è sempre piacevole.",
            "Che bello condividere questo momento, {partner}.",
            "La pace sia con te, amico mio.",
            "Insieme, in silenzio sereno. Bello, vero?"
        ),
        "naughty" to listOf(
            "Psst! {partner}! Ho un'idea FANTASTICA! Hehe!",
            "Ohoho! {partner}! Vuoi essere mio complice?! Keke!",
            "Ehi ehi {partner}! Facciamo uno scherzo a {trainer}?!",
            "{partner}! Scommetto che ti spavento! BOO! Hihihi!",
            "*sussurra* {partner}... ho PIANI... unisciti a me..."
        ),
        "quiet" to listOf(
            "*guarda {partner}* ...",
            "...ciao.",
            "*annuisce a {partner}*",
            "...*siede vicino in silenzio*",
            "...compagnia."
        ),
        "sassy" to listOf(
            "Oh, {partner}. Vedo che anche tu esisti. Bene.",
            "*sguardo critico* {partner}, quel colore ti dona... quasi.",
            "Sì sì, ciao {partner}. Cerca di tenere il mio ritmo.",
            "{partner}, sei fortunato che ti rivolgo la parola.",
            "Mmh, {partner}. Accettabile oggi. Bravo."
        ),
        "naive" to listOf(
            "WOW! {partner}! Sei qui! Che coincidenza! O destino?! WOW!",
            "{partner}!! Ciao! Che fai?! Perché?! Com'è?! Racconta!",
            "Ooh {partner}! Vuoi essere mio MIGLIORE amico?! Per SEMPRE?!",
            "Haha! {partner}! Sai che sei strano? MA IN MODO BELLO!",
            "EVVIVA! {partner}! La vita è BELLISSIMA! Vero?!"
        ),
        "bold" to listOf(
            "{partner}! Ammira la mia magnificenza oggi!",
            "Ah, {partner}! Noti qualcosa? Sì, sono ancora fantastico!",
            "Ehi {partner}! Sono il migliore, lo sai vero?",
            "{partner}, guardami! Questo è come si fa!",
            "Fortunato tu, {partner}, a stare vicino a ME!"
        ),
        "gentle" to listOf(
            "Oh, caro {partner}... come ti senti oggi?",
            "{partner}, che bello starti vicino...",
            "*sorride dolcemente* {partner}... sei importante per me.",
            "Se hai bisogno di qualcosa, {partner}, dimmi...",
            "Che il tuo cuore sia leggero, {partner}..."
        ),
        "lonely" to listOf(
            "{partner}... posso starti vicino? Mi sento solo...",
            "*si avvicina piano* {partner}... non andartene...",
            "Grazie per essere qui, {partner}... significa tanto...",
            "{partner}... gli altri mi evitano... tu no?",
            "*sguardo triste* {partner}... siamo... amici?"
        ),
        "impish" to listOf(
            "Kekeke! {partner}! Ho uno scherzo PERFETTO!",
            "Psst {partner}! Vuoi fare un casino EPICO con me?!",
            "{partner}! *sguardo malizioso* Sento che ci divertiremo...",
            "Hihihi! {partner}, preparati a ridere... o piangere! HEHE!",
            "*sussurra complottando* {partner}... ho un piano..."
        ),
        "quirky" to listOf(
            "{partner}! Se fossi una verdura, saresti una carota o un cetriolo?!",
            "Hey {partner}! Le tue orecchie sentono i colori?! Le mie sì! Forse!",
            "*fissa {partner}* Sai che sembri un martedì? È un complimento!",
            "{partner}! Bloop! Questa è la mia parola per te! BLOOP!",
            "OHHHH {partner}! Ho appena pensato una cosa! E poi l'ho dimenticata! FANTASTICO!"
        )
    )

    /**
     * English interaction lines, mirroring the Italian map with thirteen keys of five lines each.
     * The key set differs from the greeting maps: relaxed, docile, hasty and serious are absent,
     * while impish and quirky appear only here. So a relaxed Pokemon has its own greetings but
     * gets the one-line fallback from getInteraction. The third naughty line carries {trainer} as
     * well as {partner}, so both tokens need replacing for that entry.
     */
    private val interactionTemplates_EN = mapOf(
        "jolly" to listOf(
            "Hey {partner}! Wanna play with me?! COME ON!",
            "Oh oh! {partner}! So nice to see you! Let's do something!",
            "Hehe! {partner}! You're my favorite friend! Or one of them! Everyone's a favorite!",
            "*jumps around {partner}* Let's play! Come on!",
            "{partner}! Tell me something! I wanna know EVERYTHING!"
        ),
        "brave" to listOf(
            "Greetings, {partner}. An honor to fight by your side.",
            "{partner}, together we are unstoppable!",
            "Comrade-in-arms! How goes your day?",
            "Hmph! {partner}! I see you're in good shape!",
            "With allies like you, {partner}, nothing can stop us!"
        ),
        "timid" to listOf(
            "O-oh... hi {partner}... h-how are you?",
            "*approaches shyly* H-hey...",
            "U-um... {partner}... c-can I stay near you?",
            "H-hi... I-I'm not good at talking... sorry...",
            "*quiet voice* {partner}... you're kind..."
        ),
        "calm" to listOf(
            "Greetings, {partner}. A peaceful day, wouldn't you say?",
            "{partner}, your company is always pleasant.",
            "How nice to share this moment, {partner}.",
            "May peace be with you, my friend.",
            "Together, in serene silence. Lovely, isn't it?"
        ),
        "naughty" to listOf(
            "Psst! {partner}! I have a FANTASTIC idea! Hehe!",
            "Ohoho! {partner}! Want to be my accomplice?! Keke!",
            "Hey hey {partner}! Shall we prank {trainer}?!",
            "{partner}! Bet I can scare you! BOO! Hihihi!",
            "*whispers* {partner}... I have PLANS... join me..."
        ),
        "quiet" to listOf(
            "*looks at {partner}* ...",
            "...hi.",
            "*nods at {partner}*",
            "...*sits nearby in silence*",
            "...company."
        ),
        "sassy" to listOf(
            "Oh, {partner}. I see you also exist. Good.",
            "*critical look* {partner}, that color suits you... almost.",
            "Yeah yeah, hi {partner}. Try to keep up with me.",
            "{partner}, you're lucky I'm even talking to you.",
            "Mmh, {partner}. Acceptable today. Good job."
        ),
        "naive" to listOf(
            "WOW! {partner}! You're here! What a coincidence! Or destiny?! WOW!",
            "{partner}!! Hi! What are you doing?! Why?! How?! Tell me!",
            "Ooh {partner}! Do you wanna be my BEST friend?! FOREVER?!",
            "Haha! {partner}! You know you're weird? BUT IN A GOOD WAY!",
            "YAAAY! {partner}! Life is BEAUTIFUL! Right?!"
        ),
        "bold" to listOf(
            "{partner}! Admire my magnificence today!",
            "Ah, {partner}! Notice something? Yes, I'm still amazing!",
            "Hey {partner}! I'm the best, you know that right?",
            "{partner}, look at me! This is how it's done!",
            "Lucky you, {partner}, to be near ME!"
        ),
        "gentle" to listOf(
            "Oh, dear {partner}... how are you feeling today?",
            "{partner}, it's so nice being close to you...",
            "*smiles sweetly* {partner}... you're important to me.",
            "If you need anything, {partner}, just tell me...",
            "May your heart be light, {partner}..."
        ),
        "lonely" to listOf(
            "{partner}... can I stay near you? I feel alone...",
            "*approaches slowly* {partner}... don't go away...",
            "Thank you for being here, {partner}... it means so much...",
            "{partner}... the others avoid me... but not you?",
            "*sad look* {partner}... are we... friends?"
        ),
        "impish" to listOf(
            "Kekeke! {partner}! I've got a PERFECT prank!",
            "Psst {partner}! Wanna cause EPIC chaos with me?!",
            "{partner}! *mischievous look* I feel like we're gonna have fun...",
            "Hihihi! {partner}, get ready to laugh... or cry! HEHE!",
            "*whispers conspiratorially* {partner}... I have a plan..."
        ),
        "quirky" to listOf(
            "{partner}! If you were a vegetable, would you be a carrot or a cucumber?!",
            "Hey {partner}! Can your ears hear colors?! Mine can! Maybe!",
            "*stares at {partner}* You know you look like a Tuesday? That's a compliment!",
            "{partner}! Bloop! That's my word for you! BLOOP!",
            "OHHHH {partner}! I just thought of something! And then I forgot it! AMAZING!"
        )
    )

    // Rilascio
    private val releaseTemplates_IT = mapOf(
        "jolly" to listOf("È stato... divertente... *lacrime* Addio!", "Ti mancherò! TU mi mancherai!", "Grazie di tutto... amico..."),
        "timid" to listOf("N-no... non voglio... *piange*", "P-perché...?", "M-mi mancherai..."),
        "brave" to listOf("Capisco. È stato un onore combattere al tuo fianco.", "Addio, guerriero.", "*saluto rispettoso*"),
        "calm" to listOf("Ogni viaggio ha una fine. Grazie di tutto.", "Addio, amico mio.", "Che la pace sia con te."),
        "sassy" to listOf("F-fai quello che vuoi! *nasconde le lacrime*", "Non è che mi importi!", "*si gira per non mostrare la tristezza*"),
        "lonely" to listOf("No... non di nuovo... *devastato*", "Resterò solo... di nuovo...", "*piange silenziosamente*")
    )

    /**
     * English release lines for six natures, three lines each: jolly, timid, brave, calm, sassy
     * and lonely. Any other nature, for example quiet or naive, is not a key here, so getRelease
     * answers it with its own three-line generic farewell instead.
     */
    private val releaseTemplates_EN = mapOf(
        "jolly" to listOf("It was... fun... *tears* Goodbye!", "You'll miss me! I'LL miss you!", "Thanks for everything... friend..."),
        "timid" to listOf("N-no... I don't want to... *cries*", "W-why...?", "I-I'll miss you..."),
        "brave" to listOf("I understand. It was an honor fighting by your side.", "Farewell, warrior.", "*respectful salute*"),
        "calm" to listOf("Every journey has an end. Thank you for everything.", "Farewell, my friend.", "May peace be with you."),
        "sassy" to listOf("F-fine! Do what you want! *hides tears*", "It's not like I care!", "*turns away to hide the sadness*"),
        "lonely" to listOf("No... not again... *devastated*", "I'll be alone... again...", "*cries silently*")
    )

    // Scambio
    private val tradeTemplates_IT = mapOf(
        "jolly" to listOf("Un nuovo amico?! EVVIVA!", "Avventure nuove! Ciao nuovo trainer!", "*eccitato e un po' triste*"),
        "timid" to listOf("U-un nuovo trainer? O-oh...", "C-ciao... piacere...", "*nervoso ma curioso*"),
        "brave" to listOf("Un nuovo compagno di battaglie. Accetto questa sfida.", "Ti servirò bene.", "*determinato*"),
        "calm" to listOf("Un nuovo capitolo inizia. Interessante.", "Piacere di conoscerti.", "*sereno*"),
        "sassy" to listOf("Spero tu sia all'altezza.", "Hmph. Vediamo cosa sai fare.", "*valuta il nuovo trainer*"),
        "naive" to listOf("OOOOH! Sei tu il mio nuovo amico?! WOW!", "Cosa facciamo? Cosa facciamo?!", "*super eccitato*")
    )

    /**
     * English trade lines for six natures, three lines each. The set is not the release set: it
     * has naive where release has lonely. So a lonely Pokemon gets its own release lines but the
     * generic trade fallback, while a naive one is the reverse. No entry here contains a
     * placeholder token.
     */
    private val tradeTemplates_EN = mapOf(
        "jolly" to listOf("A new friend?! YAAAY!", "New adventures! Hello new trainer!", "*excited and a little sad*"),
        "timid" to listOf("A-a new trainer? O-oh...", "H-hi... nice to meet you...", "*nervous but curious*"),
        "brave" to listOf("A new battle companion. I accept this challenge.", "I shall serve you well.", "*determined*"),
        "calm" to listOf("A new chapter begins. Interesting.", "Pleased to meet you.", "*serene*"),
        "sassy" to listOf("I hope you're up to my standards.", "Hmph. Let's see what you can do.", "*evaluates the new trainer*"),
        "naive" to listOf("OOOOH! Are you my new friend?! WOW!", "What do we do? What do we do?!", "*super excited*")
    )

    /**
     * A custom getter with no backing field, so Lang.tMap is called again on every read and
     * nothing is cached in this object. Whichever map that call returns is the one getGreeting
     * searches. Both language maps are built once at object initialisation, and only the choice
     * between them is repeated.
     */
    private val greetingTemplates: Map<String, List<String>>
        get() = Lang.tMap(greetingTemplates_IT, greetingTemplates_EN)
    /**
     * Same per-read selection as the greeting getter, applied to the thirteen-key interaction pair
     * that getInteraction searches.
     */
    private val interactionTemplates: Map<String, List<String>>
        get() = Lang.tMap(interactionTemplates_IT, interactionTemplates_EN)
    /**
     * Per-read selection between the two six-key release maps, which getRelease searches.
     */
    private val releaseTemplates: Map<String, List<String>>
        get() = Lang.tMap(releaseTemplates_IT, releaseTemplates_EN)
    /**
     * Per-read selection between the two six-key trade maps, which getTrade searches.
     */
    private val tradeTemplates: Map<String, List<String>>
        get() = Lang.tMap(tradeTemplates_IT, tradeTemplates_EN)

    /**
     * Looks the nature up by exact string key, so the match is case-sensitive and "Jolly" or "
     * jolly" misses just like an unknown nature. A hit such as "calm" returns that nature's
     * five-line list. A miss returns the Lang.tList choice between two one-element lists, so the
     * caller always gets a non-null list. Whether any token needs substituting depends on which
     * line the caller then picks.
     */
    fun getGreeting(nature: String): List<String> {
        return greetingTemplates[nature] ?: Lang.tList(listOf("Ciao!"), listOf("Hi!"))
    }

    /**
     * Same exact-key lookup as getGreeting, against the interaction maps. For example, "quirky"
     * returns five lines, while "serious", which has greetings, misses here and yields the
     * one-line "Ciao!"/"Hi!" fallback. Lines from a hit usually contain {partner}, and one naughty
     * line also contains {trainer}. The fallback line contains neither.
     */
    fun getInteraction(nature: String): List<String> {
        return interactionTemplates[nature] ?: Lang.tList(listOf("Ciao!"), listOf("Hi!"))
    }

    /**
     * Exact-key lookup in the release maps. One of the six listed natures yields its three lines,
     * and every other nature, including an empty string, yields the three generic farewells. Both
     * outcomes give three entries, so a caller that indexes up to 2 stays in range for every
     * input.
     */
    fun getRelease(nature: String): List<String> {
        return releaseTemplates[nature] ?: Lang.tList(listOf("Addio...", "Mi mancherai...", "Grazie di tutto..."), listOf("Goodbye...", "I'll miss you...", "Thanks for everything..."))
    }

    /**
     * Exact-key lookup in the trade maps, with the same three-line shape as getRelease. A listed
     * nature gives its own lines, and any other gives "Hello new trainer!", "Nice to meet you!"
     * and "Who are you?" or their Italian equivalents through Lang.tList. None of the trade lines
     * carry placeholder tokens, so they need no substitution.
     */
    fun getTrade(nature: String): List<String> {
        return tradeTemplates[nature] ?: Lang.tList(listOf("Ciao nuovo trainer!", "Piacere!", "Chi sei?"), listOf("Hello new trainer!", "Nice to meet you!", "Who are you?"))
    }
}
