/*
 * Supplies canned companion dialogue for special circumstances: top friendship, critical health,
 * night, rain, the Nether, the End, a trainer in danger, nearby hostile mobs, being alone and big
 * victories. Each circumstance is kept as a private Italian table and a private English table. A
 * public getter passes each pair to Lang, and the two lookup functions read the tables only
 * through those getters. getSituationalResponse turns a situation string into one list, chosen by
 * the lowercased nature, then draws a random line and fills in {trainer}; getHostileMobResponse
 * chooses a list by substring match on a mob type. The object holds no mutable state of its own,
 * so the functions can be called in any order.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * Template avanzati per situazioni speciali, bond avanzati e reazioni emotive
 */
object AdvancedTemplates {

    // ==================== MASSIMA AMICIZIA ====================
    private val maxFriendshipResponses_IT = mapOf(
        "battle_start" to listOf(
            "Per te, {trainer}, darei la vita! Combattiamo!",
            "Il nostro legame ci renderà invincibili!",
            "Insieme abbiamo superato tutto! Anche questa!",
            "Sento la tua fiducia... non ti deluderò MAI!",
            "{trainer}, il mio cuore batte per te! Vinciamo!"
        ),
        "damage_taken" to listOf(
            "Questo dolore... è niente se ti protegge, {trainer}!",
            "Finché tu sei al sicuro... resisto!",
            "Non... mi arrendo... per te!",
            "Il nostro legame mi dà forza... anche ora!",
            "Un graffio! Per {trainer} sopporterei di peggio!"
        ),
        "spontaneous" to listOf(
            "{trainer}... sai che sei la cosa più importante per me?",
            "*si avvicina affettuosamente* Ti voglio bene...",
            "Ogni giorno con te è un regalo!",
            "Non cambierei il nostro team per nulla al mondo!",
            "Ricordi quando ci siamo conosciuti? Che viaggio..."
        )
    )

    /**
     * English counterpart of the Italian max-friendship table, with the same three keys:
     * battle_start, damage_taken and spontaneous. These keys name events, not natures. No
     * situation in getSituationalResponse reads this table, so it is reached only through the
     * maxFriendshipResponses getter, and on that path nothing fills in the {trainer} placeholder.
     * Keep the key sets of both languages identical, so a key that works in one language also
     * works in the other.
     */
    private val maxFriendshipResponses_EN = mapOf(
        "battle_start" to listOf(
            "For you, {trainer}, I'd give my life! Let's fight!",
            "Our bond will make us invincible!",
            "Together we've overcome everything! This too!",
            "I feel your trust... I will NEVER let you down!",
            "{trainer}, my heart beats for you! Let's win!"
        ),
        "damage_taken" to listOf(
            "This pain... it's nothing if it protects you, {trainer}!",
            "As long as you're safe... I'll hold on!",
            "I... won't give up... for you!",
            "Our bond gives me strength... even now!",
            "Just a scratch! For {trainer} I'd endure far worse!"
        ),
        "spontaneous" to listOf(
            "{trainer}... you know you're the most important thing to me?",
            "*nuzzles affectionately* I love you...",
            "Every day with you is a gift!",
            "I wouldn't trade our team for anything in the world!",
            "Remember when we first met? What a journey..."
        )
    )

    // ==================== SALUTE CRITICA ====================
    private val lowHealthResponses_IT = mapOf(
        "battle_start" to listOf(
            "*respiro pesante* P-posso ancora combattere...",
            "N-non sono al meglio... ma ci provo!",
            "{trainer}... dammi una possibilità ancora...",
            "Sono ferito... ma il mio spirito è intatto!",
            "Anche così... non mi tirerò indietro!"
        ),
        "spontaneous" to listOf(
            "*zoppica leggermente* Avrei bisogno di riposo...",
            "Le ferite... fanno ancora male...",
            "{trainer}... possiamo fermarci un attimo?",
            "*si siede stanco* Non ce la faccio più...",
            "Il mio corpo ha i suoi limiti..."
        ),
        "heal" to listOf(
            "*lacrime di sollievo* Finalmente... grazie {trainer}!",
            "Il dolore... sta passando... che sollievo!",
            "Pensavo di non farcela... grazie!",
            "Mi hai salvato, {trainer}... grazie...",
            "*respira profondamente* Rinasco!"
        )
    )

    /**
     * English critical-health lines, keyed by event (battle_start, spontaneous, heal) like the
     * max-friendship table. The Italian table has the same three keys, so a lookup by key finds a
     * list in either language. getSituationalResponse has no branch for this table. Callers read
     * it through lowHealthResponses and pick the event key themselves.
     */
    private val lowHealthResponses_EN = mapOf(
        "battle_start" to listOf(
            "*heavy breathing* I-I can still fight...",
            "I-I'm not at my best... but I'll try!",
            "{trainer}... give me one more chance...",
            "I'm hurt... but my spirit is intact!",
            "Even like this... I won't back down!"
        ),
        "spontaneous" to listOf(
            "*limps slightly* I could use some rest...",
            "The wounds... still hurt...",
            "{trainer}... can we stop for a moment?",
            "*sits down exhausted* I can't go on...",
            "My body has its limits..."
        ),
        "heal" to listOf(
            "*tears of relief* Finally... thank you {trainer}!",
            "The pain... is fading... what a relief!",
            "I thought I wouldn't make it... thank you!",
            "You saved me, {trainer}... thank you...",
            "*breathes deeply* I'm reborn!"
        )
    )

    // ==================== NOTTE ====================
    private val nightTimeResponses_IT = mapOf(
        "jolly" to listOf(
            "Le stelle! Guarda quante stelle, {trainer}!",
            "Di notte tutto sembra magico! Non trovi?",
            "Ooh, la luna! È così bella stasera!",
            "Hehe, avventure notturne! Che emozione!",
            "Non ho sonno! Esploriamo!"
        ),
        "timid" to listOf(
            "I-il buio... fa un po' paura...",
            "*si stringe a {trainer}* Posso starti vicino?",
            "C-cos'era quel rumore?! Solo il vento... vero?",
            "Q-quando torniamo a casa?",
            "N-non mi piace la notte..."
        ),
        "brave" to listOf(
            "La notte non mi spaventa! Anzi!",
            "Nell'oscurità i veri guerrieri brillano!",
            "Restiamo all'erta. La notte nasconde pericoli.",
            "I predatori cacciano di notte... come me!",
            "Le stelle mi guidano. Avanti!"
        ),
        "calm" to listOf(
            "Che pace... la notte porta serenità.",
            "Le stelle... infinite come i miei pensieri.",
            "Il mondo dorme. Noi vegliamo.",
            "La notte invita alla riflessione...",
            "Silenzio prezioso..."
        ),
        "naughty" to listOf(
            "Kekeke... di notte gli scherzi sono PIÙ divertenti!",
            "Il buio nasconde le mie birbonate! Perfetto!",
            "Ooh, qualcuno da spaventare? Hihihi!",
            "La notte è il momento dei dispetti!",
            "*si nasconde nell'ombra* Dove sarò...? Hehe!"
        ),
        "quiet" to listOf(
            "*guarda le stelle* ...",
            "...pace.",
            "*assorto nella notte*",
            "...",
            "*silenzio contemplativo*"
        )
    )

    /**
     * English night lines, keyed by nature: jolly, timid, brave, calm, naughty and quiet. The
     * "night" branch of getSituationalResponse looks up the lowercased nature with no default
     * fallback. For example, nature "Modest" becomes "modest", which is not a key here, so the
     * call returns null instead of a line.
     */
    private val nightTimeResponses_EN = mapOf(
        "jolly" to listOf(
            "The stars! Look at all the stars, {trainer}!",
            "Everything seems magical at night! Don't you think?",
            "Ooh, the moon! It's so beautiful tonight!",
            "Hehe, nighttime adventures! How exciting!",
            "I'm not sleepy! Let's explore!"
        ),
        "timid" to listOf(
            "T-the dark... it's a bit scary...",
            "*clings to {trainer}* Can I stay close to you?",
            "W-what was that noise?! Just the wind... right?",
            "W-when are we going home?",
            "I-I don't like the night..."
        ),
        "brave" to listOf(
            "The night doesn't scare me! Quite the opposite!",
            "In the darkness, true warriors shine!",
            "Let's stay alert. The night hides dangers.",
            "Predators hunt at night... just like me!",
            "The stars guide me. Onward!"
        ),
        "calm" to listOf(
            "Such peace... the night brings serenity.",
            "The stars... infinite like my thoughts.",
            "The world sleeps. We keep watch.",
            "The night invites reflection...",
            "Precious silence..."
        ),
        "naughty" to listOf(
            "Kekeke... pranks are MORE fun at night!",
            "The darkness hides my mischief! Perfect!",
            "Ooh, someone to scare? Hihihi!",
            "Nighttime is prank time!",
            "*hides in the shadows* Where could I be...? Hehe!"
        ),
        "quiet" to listOf(
            "*gazes at the stars* ...",
            "...peace.",
            "*absorbed in the night*",
            "...",
            "*contemplative silence*"
        )
    )

    // ==================== PIOGGIA ====================
    private val rainyResponses_IT = mapOf(
        "jolly" to listOf(
            "Piove! Saltiamo nelle pozzanghere! Splash splash!",
            "Hehe, le gocce mi fanno il solletico!",
            "La pioggia è divertente! Come una doccia gigante!",
            "Wheee! *gira sotto la pioggia*",
            "Adoro il rumore della pioggia!"
        ),
        "timid" to listOf(
            "*si copre* S-spero passi presto...",
            "N-non mi piace bagnarmi...",
            "C-cerchiamo un riparo?",
            "*trema dal freddo* Brrr...",
            "I tuoni mi spaventano..."
        ),
        "calm" to listOf(
            "La pioggia purifica tutto...",
            "Ogni goccia porta nuova vita.",
            "Ascolto la melodia della pioggia...",
            "Rilassante... molto rilassante.",
            "La natura piange di gioia."
        ),
        "relaxed" to listOf(
            "La pioggia mi fa venire sonno... zzz...",
            "Perfetto per un pisolino...",
            "*si sdraia sotto la pioggia* Ahhh...",
            "Che musica rilassante...",
            "Mmm... sonno..."
        )
    )

    /**
     * English rain lines. There are only four nature keys: jolly, timid, calm and relaxed. There
     * is no default entry, and the "rain" branch adds none. So nature "Brave" gets null for rain
     * even though it has night lines; adding a key means adding it to both language tables.
     */
    private val rainyResponses_EN = mapOf(
        "jolly" to listOf(
            "It's raining! Let's jump in the puddles! Splash splash!",
            "Hehe, the drops are tickling me!",
            "Rain is fun! Like a giant shower!",
            "Wheee! *spins in the rain*",
            "I love the sound of the rain!"
        ),
        "timid" to listOf(
            "*takes cover* I-I hope it stops soon...",
            "I-I don't like getting wet...",
            "S-should we find shelter?",
            "*trembles from the cold* Brrr...",
            "Thunder scares me..."
        ),
        "calm" to listOf(
            "The rain purifies everything...",
            "Every drop brings new life.",
            "I'm listening to the melody of the rain...",
            "Relaxing... very relaxing.",
            "Nature weeps with joy."
        ),
        "relaxed" to listOf(
            "The rain makes me sleepy... zzz...",
            "Perfect for a nap...",
            "*lies down in the rain* Ahhh...",
            "What relaxing music...",
            "Mmm... sleepy..."
        )
    )

    // ==================== NETHER ====================
    private val netherResponses_IT = mapOf(
        "fire" to listOf(
            "Il Nether! Mi sento a CASA!",
            "Finalmente un posto con il calore giusto!",
            "Lava ovunque! Paradiso!",
            "Questo è il MIO ambiente!",
            "Mi sento POTENTE qui!"
        ),
        "water" to listOf(
            "AIUTO! Qui non c'è acqua! NIENTE ACQUA!",
            "Sto... seccando... fa troppo caldo!",
            "Questo posto è l'INFERNO per me!",
            "Devo uscire... subito!",
            "*rantola* Acqua... acqua..."
        ),
        "ice" to listOf(
            "MI STO SCIOGLIENDO! LETTERALMENTE!",
            "Questo calore... è INSOPPORTABILE!",
            "Perché siamo qui?! PERCHÉ?!",
            "Voglio tornare alla neve!",
            "*suda copiosamente* Aiuto!"
        ),
        "ghost" to listOf(
            "Hmm... anime perdute ovunque... interessante.",
            "Questo posto ha una bella atmosfera... sinistra.",
            "Mi piace. Molto... infernale.",
            "Le urla dei dannati... musica per le mie orecchie.",
            "Kekeke... mi sento a casa tra i demoni."
        ),
        "default" to listOf(
            "Il Nether... che posto terrificante!",
            "Fa TROPPO caldo!",
            "Stai attento {trainer}, è pericoloso!",
            "Non mi piace per niente questo posto...",
            "Quanto manca per uscire?"
        )
    )

    /**
     * English Nether lines. The fire, water, ice and ghost keys are matched exactly against the
     * lowercased nature argument, so "Fire" finds the fire list. Any other value, such as "Jolly",
     * misses and falls back to the "default" list through the elvis in getSituationalResponse. The
     * "default" entry must therefore stay in both language tables, or those misses return null.
     */
    private val netherResponses_EN = mapOf(
        "fire" to listOf(
            "The Nether! I feel right at HOME!",
            "Finally a place with the right warmth!",
            "Lava everywhere! Paradise!",
            "This is MY element!",
            "I feel POWERFUL here!"
        ),
        "water" to listOf(
            "HELP! There's no water here! NO WATER!",
            "I'm... drying out... it's too hot!",
            "This place is HELL for me!",
            "I need to get out... now!",
            "*gasps* Water... water..."
        ),
        "ice" to listOf(
            "I'M MELTING! LITERALLY!",
            "This heat... is UNBEARABLE!",
            "Why are we here?! WHY?!",
            "I want to go back to the snow!",
            "*sweats profusely* Help!"
        ),
        "ghost" to listOf(
            "Hmm... lost souls everywhere... interesting.",
            "This place has a nice atmosphere... sinister.",
            "I like it. Very... infernal.",
            "The screams of the damned... music to my ears.",
            "Kekeke... I feel at home among the demons."
        ),
        "default" to listOf(
            "The Nether... what a terrifying place!",
            "It's WAY too hot!",
            "Be careful {trainer}, it's dangerous!",
            "I don't like this place at all...",
            "How much longer until we leave?"
        )
    )

    // ==================== END ====================
    private val endResponses_IT = mapOf(
        "default" to listOf(
            "Questo posto... è inquietante.",
            "Il vuoto ovunque... fa venire le vertigini.",
            "Gli Enderman ci osservano...",
            "Che dimensione strana!",
            "Mi sento così... piccolo qui."
        ),
        "brave" to listOf(
            "L'End non mi spaventa! Affronterò qualsiasi cosa!",
            "Anche qui mostrerò il mio coraggio!",
            "Che vengano pure gli Enderman!",
            "Una nuova sfida! Perfetto!",
            "Il drago? Portamelo!"
        ),
        "curious" to listOf(
            "Cosa sono queste isole fluttuanti?!",
            "Ooh! Le piante dell'End! Strane!",
            "Voglio esplorare TUTTO!",
            "Gli Enderman... da dove vengono?",
            "Questo posto è AFFASCINANTE!"
        ),
        "quiet" to listOf(
            "*osserva il vuoto* ...",
            "...strano.",
            "*silenzio assorto*",
            "...",
            "*contempla l'infinito*"
        )
    )

    /**
     * English End lines, keyed by default, brave, curious and quiet. A nature without its own key,
     * for example "Timid", takes the "default" list through the same elvis fallback the Nether
     * branch uses.
     */
    private val endResponses_EN = mapOf(
        "default" to listOf(
            "This place... is unsettling.",
            "The void everywhere... it's dizzying.",
            "The Endermen are watching us...",
            "What a strange dimension!",
            "I feel so... small here."
        ),
        "brave" to listOf(
            "The End doesn't scare me! I'll face anything!",
            "Even here I'll show my courage!",
            "Let the Endermen come!",
            "A new challenge! Perfect!",
            "The dragon? Bring it to me!"
        ),
        "curious" to listOf(
            "What are these floating islands?!",
            "Ooh! The End plants! So strange!",
            "I want to explore EVERYTHING!",
            "The Endermen... where do they come from?",
            "This place is FASCINATING!"
        ),
        "quiet" to listOf(
            "*stares into the void* ...",
            "...strange.",
            "*absorbed silence*",
            "...",
            "*contemplates infinity*"
        )
    )

    // ==================== TRAINER IN PERICOLO ====================
    private val trainerInDangerResponses_IT = listOf(
        "{trainer}! ATTENTO! Sei ferito!",
        "NO! Non ti lascerò morire, {trainer}!",
        "INDIETRO! Nessuno tocca il mio {trainer}!",
        "Devo proteggerti! È la mia missione!",
        "{trainer}, nasconditi! Ci penso io!",
        "Il mio allenatore è in pericolo! NESSUNA PIETÀ!",
        "*si mette davanti a {trainer}* Non passerete!",
        "CURATI {trainer}! Ti copro io!",
        "Per {trainer}... DAREI TUTTO!",
        "La tua vita vale più della mia, {trainer}!"
    )

    /**
     * Flat English list of ten lines, with no keys. The "trainer_danger" situation returns it for
     * every nature. Only some lines contain {trainer}; on the others the replace step in
     * getSituationalResponse changes nothing.
     */
    private val trainerInDangerResponses_EN = listOf(
        "{trainer}! WATCH OUT! You're hurt!",
        "NO! I won't let you die, {trainer}!",
        "BACK OFF! Nobody touches my {trainer}!",
        "I must protect you! It's my mission!",
        "{trainer}, hide! I'll handle this!",
        "My trainer is in danger! NO MERCY!",
        "*stands in front of {trainer}* You shall not pass!",
        "HEAL UP {trainer}! I'll cover you!",
        "For {trainer}... I'D GIVE EVERYTHING!",
        "Your life is worth more than mine, {trainer}!"
    )

    // ==================== NEMICI VICINI ====================
    private val hostileMobResponses_IT = mapOf(
        "zombie" to listOf(
            "Zombie! {trainer}, stai dietro di me!",
            "Ugh, che puzza di marcio!",
            "Non morti... detestabili!",
            "Li spazzo via in un attimo!"
        ),
        "skeleton" to listOf(
            "Arcieri scheletrici! Attento alle frecce!",
            "Ossa... tante ossa da rompere!",
            "Mira bassa, {trainer}! Ci sono scheletri!",
            "Frecce in arrivo! Copertura!"
        ),
        "creeper" to listOf(
            "CREEPER! CORRI {trainer}!",
            "Ssssss... no aspetta, quello sono io! L'altro è il Creeper!",
            "Tieniti lontano! ESPLODE!",
            "Odio i Creeper! Sono subdoli!"
        ),
        "spider" to listOf(
            "Ragni! Che schifo!",
            "Otto zampe di troppo!",
            "Attenzione ai muri, possono arrampicarsi!",
            "*rabbrividisce* Non mi piacciono i ragni..."
        ),
        "enderman" to listOf(
            "Enderman! NON guardarlo negli occhi!",
            "Sguardo basso, {trainer}! SGUARDO BASSO!",
            "Se non lo guardi, non ti attacca...",
            "Che creatura inquietante..."
        ),
        "default" to listOf(
            "Nemici! All'erta!",
            "Pericolo nelle vicinanze!",
            "{trainer}, stiamo attenti!",
            "Non abbassiamo la guardia!",
            "Sono pronto a combattere!"
        )
    )

    /**
     * English hostile-mob lines. Entry order matters here: getHostileMobResponse takes the first
     * key that occurs inside the mob type, and mapOf keeps insertion order. The mob keys come
     * before "default" and hold four lines each; "default" holds five. Because "default" is itself
     * an entry, it also takes part in the substring scan.
     */
    private val hostileMobResponses_EN = mapOf(
        "zombie" to listOf(
            "Zombie! {trainer}, stay behind me!",
            "Ugh, what a rotten stench!",
            "Undead... detestable!",
            "I'll sweep them away in a flash!"
        ),
        "skeleton" to listOf(
            "Skeleton archers! Watch out for arrows!",
            "Bones... so many bones to break!",
            "Keep low, {trainer}! There are skeletons!",
            "Arrows incoming! Take cover!"
        ),
        "creeper" to listOf(
            "CREEPER! RUN {trainer}!",
            "Ssssss... no wait, that's me! The other one is the Creeper!",
            "Stay away! IT EXPLODES!",
            "I hate Creepers! They're so sneaky!"
        ),
        "spider" to listOf(
            "Spiders! Gross!",
            "Eight legs too many!",
            "Watch the walls, they can climb!",
            "*shudders* I don't like spiders..."
        ),
        "enderman" to listOf(
            "Enderman! DON'T look it in the eyes!",
            "Look down, {trainer}! LOOK DOWN!",
            "If you don't look at it, it won't attack...",
            "What a creepy creature..."
        ),
        "default" to listOf(
            "Enemies! Stay alert!",
            "Danger nearby!",
            "{trainer}, let's be careful!",
            "Don't let your guard down!",
            "I'm ready to fight!"
        )
    )

    // ==================== ALONE (senza proprietario vicino) ====================
    private val aloneResponses_IT = mapOf(
        "timid" to listOf(
            "*si guarda intorno spaventato* {trainer}? Dove sei?!",
            "S-sono solo... ho paura...",
            "P-per favore torna presto...",
            "*trema* Non mi abbandonare...",
            "M-mi sento così vulnerabile..."
        ),
        "lonely" to listOf(
            "Di nuovo solo... come sempre...",
            "*sospira* A nessuno importa di me...",
            "Il silenzio è l'unico compagno...",
            "Forse sono destinato a essere solo...",
            "*guarda in lontananza* Tornerai... vero?"
        ),
        "brave" to listOf(
            "Hmph! Non ho bisogno di nessuno!",
            "Posso cavarmela da solo!",
            "L'allenamento solitario forgia i guerrieri!",
            "Tornerà. Nel frattempo, mi alleno!",
            "Un vero guerriero non teme la solitudine!"
        ),
        "jolly" to listOf(
            "Eh? Dove sono tutti? EEHI! QUALCUNOOO!",
            "Essere soli è... meno divertente...",
            "Okay, parlerò con me stesso! Ciao me! Ciao!",
            "*cerca qualcuno con cui giocare*",
            "La solitudine è noiosa! TORNATEEEE!"
        ),
        "calm" to listOf(
            "Un momento di solitudine... per riflettere.",
            "Anche la solitudine ha il suo valore.",
            "*medita pacificamente*",
            "Il silenzio porta saggezza.",
            "Aspetterò serenamente."
        )
    )

    /**
     * English lines for a companion without its owner nearby, keyed by timid, lonely, brave, jolly
     * and calm. "lonely" occurs only in this pair of tables. The "alone" branch has no default, so
     * any other nature gets null.
     */
    private val aloneResponses_EN = mapOf(
        "timid" to listOf(
            "*looks around frightened* {trainer}? Where are you?!",
            "I-I'm alone... I'm scared...",
            "P-please come back soon...",
            "*trembles* Don't abandon me...",
            "I-I feel so vulnerable..."
        ),
        "lonely" to listOf(
            "Alone again... as always...",
            "*sigh* Nobody cares about me...",
            "Silence is my only companion...",
            "Maybe I'm destined to be alone...",
            "*gazes into the distance* You'll come back... right?"
        ),
        "brave" to listOf(
            "Hmph! I don't need anyone!",
            "I can handle myself!",
            "Solo training forges warriors!",
            "They'll be back. Meanwhile, I'll train!",
            "A true warrior doesn't fear solitude!"
        ),
        "jolly" to listOf(
            "Huh? Where is everyone? HEEEY! ANYONEEE!",
            "Being alone is... less fun...",
            "Okay, I'll talk to myself! Hi me! Hello!",
            "*looks for someone to play with*",
            "Being alone is boring! COME BAAACK!"
        ),
        "calm" to listOf(
            "A moment of solitude... to reflect.",
            "Even solitude has its value.",
            "*meditates peacefully*",
            "Silence brings wisdom.",
            "I'll wait serenely."
        )
    )

    // ==================== VITTORIA EPICA ====================
    private val epicVictoryResponses_IT = mapOf(
        "jolly" to listOf(
            "ABBIAMO VINTO! FESTA FESTA FESTAAAA!",
            "È STATA INCREDIBILE! Ancora! Ancora!",
            "*danza della vittoria scatenata*",
            "SIAMO I MIGLIORI! W NOIIII!",
            "YEEEEES! Che SPETTACOLO!"
        ),
        "brave" to listOf(
            "VITTORIA! L'onore è salvo!",
            "Così si combatte! Con CUORE!",
            "Nemici sconfitti! Gloria al vincitore!",
            "Questa vittoria resterà nella storia!",
            "Hmph! Non c'era altra possibilità!"
        ),
        "modest" to listOf(
            "A-abbiamo vinto? Davvero? Non ci credo...",
            "È stato tutto merito del team...",
            "N-non sono stato così bravo... vero?",
            "Che sollievo... temevo di perdere...",
            "G-grazie a tutti... io ho fatto poco..."
        ),
        "sassy" to listOf(
            "Ovvio che abbiamo vinto. Dubiti di ME?",
            "Un altro giorno, un'altra vittoria scontata.",
            "Sì sì, sono fantastico. Lo sapevamo.",
            "*si lucida le unghie* Troppo facile.",
            "La prossima volta, una sfida VERA?"
        ),
        "quiet" to listOf(
            "*piccolo sorriso* ...vittoria.",
            "*annuisce soddisfatto*",
            "...bene.",
            "*chiude gli occhi sollevato*",
            "..."
        )
    )

    /**
     * English big-victory lines, keyed by jolly, brave, modest, sassy and quiet. There is no
     * default entry, so the "epic_victory" branch returns null for any other nature, for example
     * "calm".
     */
    private val epicVictoryResponses_EN = mapOf(
        "jolly" to listOf(
            "WE WON! PARTY PARTY PARTYYY!",
            "THAT WAS INCREDIBLE! Again! Again!",
            "*wild victory dance*",
            "WE'RE THE BEST! GO USSS!",
            "YEEEEES! What a SHOW!"
        ),
        "brave" to listOf(
            "VICTORY! Honor is preserved!",
            "That's how you fight! With HEART!",
            "Enemies defeated! Glory to the victor!",
            "This victory will go down in history!",
            "Hmph! There was no other outcome!"
        ),
        "modest" to listOf(
            "W-we won? Really? I can't believe it...",
            "It was all thanks to the team...",
            "I-I wasn't that good... was I?",
            "What a relief... I was afraid we'd lose...",
            "T-thank you everyone... I barely did anything..."
        ),
        "sassy" to listOf(
            "Obviously we won. Did you doubt ME?",
            "Another day, another easy victory.",
            "Yes yes, I'm amazing. We knew that.",
            "*polishes nails* Too easy.",
            "Next time, a REAL challenge?"
        ),
        "quiet" to listOf(
            "*small smile* ...victory.",
            "*nods satisfied*",
            "...good.",
            "*closes eyes relieved*",
            "..."
        )
    )

    // ==================== ACCESSOR ====================

    val maxFriendshipResponses get() = Lang.tMap(maxFriendshipResponses_IT, maxFriendshipResponses_EN)
    /**
     * Like every getter here, this one has a custom get() and no backing field. So Lang.tMap runs
     * again on each read, and the result follows whatever Lang decides at that moment, not at
     * object creation. Callers that read several keys in a row may store the result once.
     */
    val lowHealthResponses get() = Lang.tMap(lowHealthResponses_IT, lowHealthResponses_EN)
    /**
     * Read only by the "night" branch of getSituationalResponse.
     */
    val nightTimeResponses get() = Lang.tMap(nightTimeResponses_IT, nightTimeResponses_EN)
    /**
     * Read only by the "rain" branch of getSituationalResponse.
     */
    val rainyResponses get() = Lang.tMap(rainyResponses_IT, rainyResponses_EN)
    /**
     * Read up to twice per "nether" call: once for the nature key and once for the default
     * fallback.
     */
    val netherResponses get() = Lang.tMap(netherResponses_IT, netherResponses_EN)
    /**
     * Read up to twice per "end" call, with the same fallback pattern as the Nether getter.
     */
    val endResponses get() = Lang.tMap(endResponses_IT, endResponses_EN)
    /**
     * Uses Lang.tList rather than tMap because this table is a flat list with no keys.
     */
    val trainerInDangerResponses get() = Lang.tList(trainerInDangerResponses_IT, trainerInDangerResponses_EN)
    /**
     * getHostileMobResponse reads this getter once for the scan, and a second time when no key
     * matches.
     */
    val hostileMobResponses get() = Lang.tMap(hostileMobResponses_IT, hostileMobResponses_EN)
    /**
     * Read only by the "alone" branch of getSituationalResponse.
     */
    val aloneResponses get() = Lang.tMap(aloneResponses_IT, aloneResponses_EN)
    /**
     * Read only by the "epic_victory" branch of getSituationalResponse.
     */
    val epicVictoryResponses get() = Lang.tMap(epicVictoryResponses_IT, epicVictoryResponses_EN)

    /**
     * Ottiene una risposta basata sullo stato speciale
     */
    fun getSituationalResponse(
        nature: String,
        situation: String,
        context: ResponseContext
    ): String? {
        // Only nature is lowercased, to match the all-lowercase table keys: "BRAVE" becomes
        // "brave". The situation string is compared case-sensitively in the when below, so "Rain"
        // falls to else and the call returns null.
        val natureLower = nature.lowercase()

        // Picks one list, or null, per situation. "trainer_danger" ignores nature. "nether" and
        // "end" try the nature key and then "default". "rain", "alone", "night" and "epic_victory"
        // try only the nature key. Any other situation gives null. Example: situation "end" with
        // nature "Curious" gives the curious list, while "Sassy" gives the default list.
        val responses = when (situation) {
            "trainer_danger" -> trainerInDangerResponses
            "nether" -> netherResponses[natureLower] ?: netherResponses["default"]
            "end" -> endResponses[natureLower] ?: endResponses["default"]
            "rain" -> rainyResponses[natureLower]
            "alone" -> aloneResponses[natureLower]
            "night" -> nightTimeResponses[natureLower]
            "epic_victory" -> epicVictoryResponses[natureLower]
            else -> null
        }

        return responses?.random()?.replace("{trainer}", context.trainerName)
    }

    /**
     * Ottiene una risposta per un mob ostile vicino
     */
    fun getHostileMobResponse(mobType: String): String? {
        // Lowercasing lets mixed-case ids such as "minecraft:ZOMBIE" match the lowercase keys.
        // Matching is by substring, so a namespace prefix does not block a match.
        val mobLower = mobType.lowercase()
        // Scans the entries in insertion order and keeps the first key found inside the mob type.
        // For example, "minecraft:wither_skeleton" gets skeleton lines and "cave_spider" gets
        // spider lines. "zombified_piglin" does not contain "zombie", so it reaches the default
        // lines. A name containing two keys takes the earlier one, so creeper wins over spider.
        // Unlike getSituationalResponse, no {trainer} substitution happens here, so lines come
        // back with the placeholder as stored. The elvis branch yields null only when the map
        // lacks "default".
        return hostileMobResponses.entries
            .firstOrNull { mobLower.contains(it.key) }
            ?.value?.random()
            ?: hostileMobResponses["default"]?.random()
    }
}
