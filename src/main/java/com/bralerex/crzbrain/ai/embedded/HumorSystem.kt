/*
 * Picks short joke lines for a Pokemon companion from fixed Italian and English tables, keyed by
 * lowercase type, situation, nature, event or context strings. Each public method rolls
 * Random.nextFloat() against a fixed threshold, and some first check the nature. A failed check
 * returns null, which the caller must treat as saying nothing. Otherwise the method looks the key
 * up in the table for the active language and returns one entry chosen with List.random(). The
 * object holds no mutable state of its own, so calls can come in any order; the only shared things
 * are the Lang selection and Kotlin's default Random.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

// ═══════════════════════════════════════════════════════════════
// HUMOR SYSTEM — Barzellette, battute contestuali, umorismo per tipo/natura
// IT/EN via Lang.t()
// ═══════════════════════════════════════════════════════════════

object HumorSystem {

    // ─── Barzellette per tipo Pokemon ───
    private val typeJokes_IT = mapOf(
        "fire" to listOf(
            "Perche' i Pokemon Fuoco sono pessimi a nascondino? Perche' brillano sempre!",
            "Qual e' il Pokemon Fuoco piu' romantico? Quello che ti scalda il cuore!",
            "Come si chiama un Pokemon Fuoco raffreddato? Un problema!",
            "Cosa dice un Pokemon Fuoco quando e' arrabbiato? 'Sono INFUOCATO!'",
            "Perche' non invito mai Pokemon Acqua alle feste? Spengono l'atmosfera!"
        ),
        "water" to listOf(
            "Perche' i Pokemon Acqua sono sempre calmi? Vanno con la corrente!",
            "Qual e' il Pokemon Acqua piu' pulito? Quello appena uscito dalla doccia!",
            "Come si salutano due Pokemon Acqua? Con un'ondata di affetto!",
            "Perche' i Pokemon Acqua non mentono mai? Perche' sono trasparenti!",
            "Cosa fa un Pokemon Acqua in discoteca? Fa le onde!"
        ),
        "electric" to listOf(
            "Perche' i Pokemon Elettro sono sempre carichi? E' nella loro natura!",
            "Qual e' il social network preferito dei Pokemon Elettro? CURRENT!",
            "Come si chiama un Pokemon Elettro stanco? SCARICO!",
            "Perche' i Pokemon Elettro sono ottimisti? Vedono sempre il lato positivo... e negativo!",
            "Cosa dice un Pokemon Elettro quando e' sorpreso? 'Che SCOSSA!'"
        ),
        "grass" to listOf(
            "Perche' i Pokemon Erba sono bravi a scuola? Perche' hanno radici solide!",
            "Qual e' il Pokemon Erba piu' social? Quello con piu' followers... ehm, foglie!",
            "Come si chiama un Pokemon Erba vanitoso? Un FIOR-fiore!",
            "Perche' i Pokemon Erba non corrono? Preferiscono mettere radici!",
            "Cosa fa un Pokemon Erba quando ride? Fruscia!"
        ),
        "psychic" to listOf(
            "Perche' i Pokemon Psico non giocano a poker? Leggono le menti!",
            "Qual e' il telefono dei Pokemon Psico? Nessuno, usano la telepatia!",
            "Come si chiama un Pokemon Psico confuso? MENTEcatto!",
            "Perche' i Pokemon Psico sono bravi agli esami? Sanno gia' le risposte!",
            "Lo sapevo che avresti letto questa battuta. Sono psichico!"
        ),
        "ghost" to listOf(
            "Perche' i Pokemon Spettro sono bravi a feste? Sanno come SPETTARE!",
            "Qual e' il cibo preferito dei Pokemon Spettro? I BOO-scotti!",
            "Come si chiama un Pokemon Spettro divertente? Uno SPIRIToso!",
            "Perche' i Pokemon Spettro non usano le porte? Le attraversano!",
            "Buu! Ti ho spaventato? No? Devo allenarmi..."
        ),
        "dragon" to listOf(
            "Perche' i draghi sono sempre seri? Hanno una REPUTAZIONe da mantenere!",
            "Qual e' il drago piu' dolce? Quello al cioccolato!",
            "Come si chiama un drago che non sputa fuoco? Raffreddato!",
            "Perche' i draghi non giocano a carte? Bruciano sempre il mazzo!",
            "Cosa dice un drago prima di dormire? 'Faccio un pisolino... di un secolo!'"
        ),
        "fairy" to listOf(
            "Perche' le fate sono sempre felici? Vivono in un mondo INCANTATO!",
            "Qual e' il dolce preferito delle fate? La torta MAGICA!",
            "Come si chiama una fata stonata? Una NOTA fuori posto!",
            "Perche' le fate brillano? Sono piene di personalita'!",
            "Cosa fa una fata alla festa? Lancia incantesimi di divertimento!"
        ),
        "fighting" to listOf(
            "Perche' i Pokemon Lotta non perdono mai le chiavi? Le SFONDANO!",
            "Qual e' lo sport preferito dei Pokemon Lotta? Qualsiasi, basta che sia COMBATTIVO!",
            "Come si chiama un Pokemon Lotta pigro? Un PARADOSSO!",
            "Perche' i Pokemon Lotta non usano le calcolatrici? Preferiscono CONTARE i pugni!",
            "Cosa dice un Pokemon Lotta al mattino? 'Tempo di spaccare!'"
        ),
        "dark" to listOf(
            "Perche' i Pokemon Dark sono bravi a nascondino? OSCURANO la competizione!",
            "Qual e' il momento preferito dei Pokemon Dark? L'ora buia... cioe' sempre!",
            "Come si chiama un Pokemon Dark gentile? Un'eccezione!",
            "Perche' i Pokemon Dark non usano torce? Rovinano l'atmosfera!",
            "Cosa dice un Pokemon Dark quando e' contento? '...'"
        ),
        "normal" to listOf(
            "Perche' i Pokemon Normal sono i migliori? Siamo NORMALMENTE fantastici!",
            "Qual e' il superpotere dei Pokemon Normal? Essere straordinariamente ORDINARI!",
            "Come si chiama un Pokemon Normal eccezionale? Ancora Normal!",
            "Perche' i Pokemon Normal sono rilassati? Niente ci tocca... tranne i Lotta!",
            "Cosa dice un Pokemon Normal guardandosi allo specchio? 'Perfettamente bilanciato!'"
        )
    )

    /**
     * English counterpart of the Italian type table, with the same eleven lowercase keys and five
     * lines per type. Lookups lowercase the caller's type before searching, so keys here must stay
     * lowercase. A key present in only one of the two tables would make a joke appear in one
     * language and null in the other.
     */
    private val typeJokes_EN = mapOf(
        "fire" to listOf(
            "Why are Fire Pokemon terrible at hide and seek? They always glow!",
            "What's the most romantic Fire Pokemon? The one that warms your heart!",
            "What do you call a Fire Pokemon with a cold? A real problem!",
            "What does a Fire Pokemon say when it's angry? 'I'm FIRED UP!'",
            "Why don't I invite Water Pokemon to parties? They dampen the mood!"
        ),
        "water" to listOf(
            "Why are Water Pokemon always so chill? They just go with the flow!",
            "What's the cleanest Water Pokemon? The one fresh out of the shower!",
            "How do two Water Pokemon greet each other? With a WAVE of affection!",
            "Why do Water Pokemon never lie? Because they're transparent!",
            "What does a Water Pokemon do at the club? Makes waves!"
        ),
        "electric" to listOf(
            "Why are Electric Pokemon always energized? It's in their nature!",
            "What's an Electric Pokemon's favorite social network? CURRENT!",
            "What do you call a tired Electric Pokemon? DISCHARGED!",
            "Why are Electric Pokemon so optimistic? They always see the positive side... and the negative!",
            "What does an Electric Pokemon say when surprised? 'What a SHOCK!'"
        ),
        "grass" to listOf(
            "Why are Grass Pokemon great at school? They have solid roots!",
            "What's the most social Grass Pokemon? The one with the most followers... I mean, leaves!",
            "What do you call a vain Grass Pokemon? A BLOOM-er!",
            "Why don't Grass Pokemon run? They prefer to put down roots!",
            "What does a Grass Pokemon do when it laughs? It rustles!"
        ),
        "psychic" to listOf(
            "Why don't Psychic Pokemon play poker? They read minds!",
            "What phone do Psychic Pokemon use? None, they use telepathy!",
            "What do you call a confused Psychic Pokemon? OUT of their MIND!",
            "Why are Psychic Pokemon great at exams? They already know the answers!",
            "I knew you'd read this joke. I'm psychic!"
        ),
        "ghost" to listOf(
            "Why are Ghost Pokemon great at parties? They're the life of the... wait, never mind!",
            "What's a Ghost Pokemon's favorite food? BOO-ritos!",
            "What do you call a funny Ghost Pokemon? Full of SPIRIT!",
            "Why don't Ghost Pokemon use doors? They walk right through them!",
            "Boo! Did I scare you? No? I need more practice..."
        ),
        "dragon" to listOf(
            "Why are dragons always serious? They have a REPUTATION to maintain!",
            "What's the sweetest dragon? A chocolate one!",
            "What do you call a dragon that can't breathe fire? Under the weather!",
            "Why don't dragons play card games? They always burn the deck!",
            "What does a dragon say before bed? 'Time for a nap... a century-long one!'"
        ),
        "fairy" to listOf(
            "Why are Fairy Pokemon always happy? They live in an ENCHANTED world!",
            "What's a Fairy Pokemon's favorite dessert? MAGIC cake!",
            "What do you call an off-key Fairy? A wrong NOTE!",
            "Why do Fairy Pokemon sparkle? They're full of personality!",
            "What does a Fairy do at a party? Casts spells of fun!"
        ),
        "fighting" to listOf(
            "Why do Fighting Pokemon never lose their keys? They SMASH the door down!",
            "What's a Fighting Pokemon's favorite sport? Anything, as long as it's COMBATIVE!",
            "What do you call a lazy Fighting Pokemon? A PARADOX!",
            "Why don't Fighting Pokemon use calculators? They prefer to COUNT their punches!",
            "What does a Fighting Pokemon say in the morning? 'Time to SMASH!'"
        ),
        "dark" to listOf(
            "Why are Dark Pokemon great at hide and seek? They ECLIPSE the competition!",
            "What's a Dark Pokemon's favorite time? The dark hour... meaning always!",
            "What do you call a kind Dark Pokemon? An exception!",
            "Why don't Dark Pokemon use flashlights? It ruins the vibe!",
            "What does a Dark Pokemon say when it's happy? '...'"
        ),
        "normal" to listOf(
            "Why are Normal Pokemon the best? We're NORMALLY fantastic!",
            "What's a Normal Pokemon's superpower? Being extraordinarily ORDINARY!",
            "What do you call an exceptional Normal Pokemon? Still Normal!",
            "Why are Normal Pokemon so relaxed? Nothing affects us... except Fighting types!",
            "What does a Normal Pokemon say looking in the mirror? 'Perfectly balanced!'"
        )
    )

    // ─── Battute contestuali ───
    private val situationalJokes_IT = mapOf(
        "rain" to listOf(
            "Sta piovendo... Pokemon Acqua in festa, Pokemon Fuoco in lutto!",
            "Piove! Almeno non devo farmi la doccia oggi!",
            "Questa pioggia? Il cielo sta piangendo di gioia per avermi conosciuto!",
            "Piove cosi' tanto che anche i Pokemon Acqua stanno annegando!",
            "Ho sentito che oggi piove... grazie cervello, l'avevo notato!",
            "La pioggia mi rende romantico... e bagnato. Soprattutto bagnato."
        ),
        "night" to listOf(
            "E' notte... l'ora perfetta per... dormire! Buonanotte! ...Sto scherzando!",
            "Di notte tutti i Pokemon sono grigi... tranne me, sono FANTASTICO!",
            "La notte e' giovane! Proprio come me... in termini di Pokemon!",
            "E' buio... non vedo niente... PERFETTO per fare pisolini!",
            "La notte porta consiglio. A me porta solo sonno!",
            "Dicono che di notte i Pokemon spettro escono... vero? ...VERO?!"
        ),
        "day" to listOf(
            "Che bella giornata! Perfetta per... stare all'ombra!",
            "Il sole splende! Proprio come il mio umore! ...Ok, forse meno.",
            "Giorno! Ora tutti possono vedere quanto sono bello!"
        ),
        "battle_win" to listOf(
            "Abbiamo vinto! Chi e' il migliore? NOI! Chi sono loro? A terra!",
            "Vittoria! Dovrei autografare qualcosa?",
            "E questo era FACILE! ...Ok, sto esagerando, ma comunque!",
            "VITTORIA! Qualcuno chiami i giornalisti!",
            "Li abbiamo battuti! Posso avere un cookie? Me lo merito!",
            "GG EZ! ...Si dice cosi', no? L'ho sentito dai player!"
        ),
        "battle_lose" to listOf(
            "Abbiamo perso... ma almeno abbiamo partecipato! ...No, non aiuta.",
            "Sconfitta temporanea! La prossima volta li DISTRUGGIAMO! ...Forse.",
            "Hanno vinto la battaglia, ma noi vinceremo... la prossima! Speriamo!",
            "Non abbiamo perso, abbiamo... scoperto come non vincere!",
            "Era tutto pianificato! ...Ok no, non lo era.",
            "Sconfitta? Io lo chiamo 'allenamento intensivo'!"
        ),
        "hungry" to listOf(
            "Ho fame... potrei mangiare un Pokemon... cioe' del CIBO per Pokemon!",
            "Il mio stomaco sta cantando! Non e' un bel suono!",
            "Fame! Se fossi un Pokemon Erba, farei la fotosintesi e via!",
            "Ho cosi' fame che mangerei anche le statistiche di un Magikarp!",
            "Lo stomaco brontola... o e' un Snorlax nelle vicinanze?",
            "Non sono arrabbiato, sono solo affamato. HANGRY!"
        ),
        "tired" to listOf(
            "Sono stanco... le mie palpebre pesano come un Snorlax!",
            "Ho sonno... zZz... cosa? Sono sveglio! Sono sveglio!",
            "Se dormo, non e' pigrizia... e' risparmio energetico!",
            "Stanco morto! Aspetta... i Pokemon Ghost sono tecnicamente morti? LORO come fanno?",
            "Vorrei essere un Abra per teletrasportarmi a letto!",
            "Sono cosi' stanco che potrei dormire su un Geodude!"
        ),
        "cold" to listOf(
            "Fa freddo! I miei denti battono... anche se non ho denti!",
            "Brr! Se congelo, conservatemi per l'estate!",
            "Questo freddo mi sta congelando il cervello... aspetta, non e' una novita'!"
        ),
        "hot" to listOf(
            "Fa caldo! Mi sto sciogliendo come un gelato triste!",
            "Questo caldo! Potrei friggere un uovo su me stesso!",
            "Sono un Pokemon, non un arrosto!"
        ),
        "exploring" to listOf(
            "Esploriamo! Ovvero camminiamo senza meta chiamandola avventura!",
            "Avventura! Traduzione: perdersi con stile!",
            "Andiamo a scoprire cose! O a farci scoprire dalle cose!"
        )
    )

    private val situationalJokes_EN = mapOf(
        "rain" to listOf(
            "It's raining... Water Pokemon celebrating, Fire Pokemon in mourning!",
            "Rain! At least I don't need a shower today!",
            "This rain? The sky is crying tears of joy from meeting me!",
            "It's raining so hard even Water Pokemon are drowning!",
            "I heard it's raining today... thanks brain, I noticed!",
            "Rain makes me romantic... and wet. Mostly wet."
        ),
        "night" to listOf(
            "It's nighttime... the perfect time to... sleep! Good night! ...Just kidding!",
            "At night all Pokemon are gray... except me, I'm FABULOUS!",
            "The night is young! Just like me... in Pokemon years!",
            "It's dark... I can't see anything... PERFECT for naps!",
            "They say night brings wisdom. It only brings me sleepiness!",
            "They say Ghost Pokemon come out at night... right? ...RIGHT?!"
        ),
        "day" to listOf(
            "What a beautiful day! Perfect for... sitting in the shade!",
            "The sun is shining! Just like my mood! ...Ok, maybe less.",
            "Daytime! Now everyone can see how good-looking I am!"
        ),
        "battle_win" to listOf(
            "We won! Who's the best? US! Where are they? On the ground!",
            "Victory! Should I sign some autographs?",
            "And that was EASY! ...Ok, I'm exaggerating, but still!",
            "VICTORY! Somebody call the press!",
            "We beat them! Can I have a cookie? I deserve it!",
            "GG EZ! ...That's how you say it, right? I heard it from the players!"
        ),
        "battle_lose" to listOf(
            "We lost... but at least we participated! ...No, that doesn't help.",
            "Temporary defeat! Next time we'll DESTROY them! ...Maybe.",
            "They won the battle, but we'll win... the next one! Hopefully!",
            "We didn't lose, we... discovered how not to win!",
            "It was all planned! ...Ok no, it wasn't.",
            "Defeat? I call it 'intensive training'!"
        ),
        "hungry" to listOf(
            "I'm hungry... I could eat a Pokemon... I mean Pokemon FOOD!",
            "My stomach is singing! It's not a pretty sound!",
            "Hungry! If I were a Grass Pokemon, I'd just photosynthesize and done!",
            "I'm so hungry I'd eat a Magikarp's stats!",
            "Stomach growling... or is that a Snorlax nearby?",
            "I'm not angry, I'm just hungry. HANGRY!"
        ),
        "tired" to listOf(
            "I'm tired... my eyelids are as heavy as a Snorlax!",
            "I'm sleepy... zZz... huh? I'm awake! I'm awake!",
            "If I sleep, it's not laziness... it's energy saving mode!",
            "Dead tired! Wait... are Ghost Pokemon technically dead? How do THEY manage?",
            "I wish I were an Abra so I could teleport to bed!",
            "I'm so tired I could sleep on a Geodude!"
        ),
        "cold" to listOf(
            "It's freezing! My teeth are chattering... even though I don't have teeth!",
            "Brr! If I freeze, save me for the summer!",
            "This cold is freezing my brain... wait, that's nothing new!"
        ),
        "hot" to listOf(
            "It's so hot! I'm melting like a sad ice cream!",
            "This heat! I could fry an egg on myself!",
            "I'm a Pokemon, not a roast!"
        ),
        "exploring" to listOf(
            "Let's explore! AKA walking aimlessly and calling it adventure!",
            "Adventure! Translation: getting lost with style!",
            "Let's go discover things! Or let things discover us!"
        )
    )

    // ─── Barzellette self-deprecating ───
    private val selfDeprecatingJokes_IT = mapOf(
        "timid" to listOf(
            "Sono cosi' timido che mi spavento della mia ombra... letteralmente!",
            "La mia mossa piu' forte? Nascondermi dietro di te!",
            "Coraggioso? Io? Ahaha... *trema*"
        ),
        "brave" to listOf(
            "Non ho paura di niente! ...Tranne delle iniezioni. Quelle fanno male!",
            "Sono cosi' coraggioso che sfiderei un leggendario! ...Con backup. Tanto backup.",
            "La paura? Non la conosco! ...Perche' scappo prima di incontrarla!"
        ),
        "sassy" to listOf(
            "Sono il migliore! ...E anche il piu' modesto, ovviamente!",
            "Perche' sono cosi' fantastico? E' un mistero anche per me!",
            "Gli altri Pokemon mi invidiano. Li capisco, guardami!"
        ),
        "jolly" to listOf(
            "Sono felice! Sono SEMPRE felice! ...A volte mi fa male la faccia dal sorridere!",
            "Perche' sono cosi' allegro? Perche' essere tristi richiede troppa energia!",
            "La vita e' bella! Anche quando non lo e', fingo che lo sia!"
        ),
        "lazy" to listOf(
            "Non sono pigro, sono in modalita' risparmio energetico!",
            "Correre? Nel 2026? Cammino e basta!",
            "Il mio hobby preferito? Respirare. A volte anche quello e' troppo!"
        ),
        "relaxed" to listOf(
            "Non sono pigro, sono in modalita' risparmio energetico!",
            "Correre? Nel 2026? Cammino e basta!",
            "Il mio hobby preferito? Respirare. A volte anche quello e' troppo!"
        )
    )

    /**
     * English self-deprecating lines keyed by nature, three per nature. The lazy and relaxed lists
     * are identical, so both natures draw from the same pool. A nature not listed here, such as
     * "naughty", makes tellSelfJoke return null even after its roll succeeds.
     */
    private val selfDeprecatingJokes_EN = mapOf(
        "timid" to listOf(
            "I'm so shy I scare myself with my own shadow... literally!",
            "My strongest move? Hiding behind you!",
            "Brave? Me? Hahaha... *trembles*"
        ),
        "brave" to listOf(
            "I'm not afraid of anything! ...Except needles. Those hurt!",
            "I'm so brave I'd challenge a legendary! ...With backup. Lots of backup.",
            "Fear? I don't know it! ...Because I run before meeting it!"
        ),
        "sassy" to listOf(
            "I'm the best! ...And also the most modest, obviously!",
            "Why am I so amazing? It's a mystery even to me!",
            "Other Pokemon envy me. I get it, just look at me!"
        ),
        "jolly" to listOf(
            "I'm happy! I'm ALWAYS happy! ...Sometimes my face hurts from smiling!",
            "Why am I so cheerful? Because being sad takes too much energy!",
            "Life is beautiful! Even when it's not, I pretend it is!"
        ),
        "lazy" to listOf(
            "I'm not lazy, I'm in energy-saving mode!",
            "Running? In 2026? I just walk!",
            "My favorite hobby? Breathing. Sometimes even that's too much!"
        ),
        "relaxed" to listOf(
            "I'm not lazy, I'm in energy-saving mode!",
            "Running? In 2026? I just walk!",
            "My favorite hobby? Breathing. Sometimes even that's too much!"
        )
    )

    // Localized views picked by the current language
    private val typeJokes: Map<String, List<String>>
        get() = Lang.tMap(typeJokes_IT, typeJokes_EN)

    /**
     * Like typeJokes, this is a getter, not a stored field, so Lang.tMap runs on every read. A
     * language change is therefore seen on the next call without rebuilding anything, at the cost
     * of one Lang call per lookup.
     */
    private val situationalJokes: Map<String, List<String>>
        get() = Lang.tMap(situationalJokes_IT, situationalJokes_EN)

    /**
     * Read only by tellSelfJoke; it passes both nature-keyed maps to Lang.tMap on each access, in
     * the same way as the two getters above.
     */
    private val selfDeprecatingJokes: Map<String, List<String>>
        get() = Lang.tMap(selfDeprecatingJokes_IT, selfDeprecatingJokes_EN)

    // ─── Public API ───

    fun tellTypeJoke(primaryType: String, nature: String): String? {
        // Six natures count as jokers, matched after lowercasing, so "Jolly" and "JOLLY" both
        // qualify. Only jolly, naive and sassy get a tagline appended below; naughty, quirky and
        // impish pass this gate but return the bare joke.
        val isJokerNature = nature.lowercase() in listOf("jolly", "naive", "sassy", "naughty", "quirky", "impish")
        // A non-joker nature continues only when the float is at most 0.3, about 30% of calls.
        // Joker natures skip this roll entirely, so they spend one random draw per call where
        // other natures spend two.
        if (!isJokerNature && Random.nextFloat() > 0.3) return null // Most natures don't volunteer jokes

        // The overall odds combine both rolls. A joker nature gets through about 8% of the time,
        // while any other nature gets through about 0.3 × 0.08 = 0.024, roughly once in 42 calls.
        // Both rolls happen before the type lookup, so an unknown type still uses up random draws.
        if (Random.nextFloat() > 0.08) return null // 8% chance


        // The type is lowercased so "Fire" finds the "fire" entry. A type with no entry, such as
        // "ice", returns null even after both rolls succeed.
        val jokes = typeJokes[primaryType.lowercase()] ?: return null
        // List.random() uses Kotlin's default Random and would throw on an empty list. Every list
        // in both type tables holds five entries, so any key found here yields a line.
        val joke = jokes.random()

        // The nature is lowercased again for this when, so the suffix check matches the same
        // spellings as the joker gate. For example, jolly in English returns the joke, one space,
        // then "Ahaha! Get it?!". The else branch covers both the other joker natures and the
        // non-joker ones that passed the 30% roll.
        return when (nature.lowercase()) {
            "jolly" -> "$joke ${Lang.t("Ahaha! Capita?!", "Ahaha! Get it?!")}"
            "naive" -> "$joke ${Lang.t("...L'hai capita? IO si'!", "...Did you get it? I DID!")}"
            "sassy" -> "$joke ${Lang.t("Sono un genio della comicita'!", "I'm a comedy genius!")}"
            else -> joke
        }
    }

    /**
     * The roll comes first and needs a float of at most 0.1, so about one call in ten goes on to
     * the table.
     */
    fun tellSituationalJoke(situation: String, nature: String): String? {
        // Because the roll is checked before the key, an unknown situation and a failed roll both
        // return null, and the caller cannot tell which one happened.
        if (Random.nextFloat() > 0.1) return null


        // Accepted keys are rain, night, day, battle_win, battle_lose, hungry, tired, cold, hot
        // and exploring, in any letter case. Anything else yields null.
        val jokes = situationalJokes[situation.lowercase()] ?: return null
        // Every situational list has three or six entries, so random() here has something to pick
        // from for every key that exists.
        return jokes.random()
    }

    /**
     * The rarest of the table-based jokes: a float of at most 0.06 passes, about 6% of calls.
     */
    fun tellSelfJoke(nature: String): String? {
        // The roll happens before the nature lookup, so a nature without self jokes spends a
        // random draw and still returns null.
        if (Random.nextFloat() > 0.06) return null

        // The nature is used directly as the key after lowercasing. Only timid, brave, sassy,
        // jolly, lazy and relaxed have entries, and lazy and relaxed share the same three lines.
        val jokes = selfDeprecatingJokes[nature.lowercase()] ?: return null
        // Each nature list has three lines, so any single line comes back with probability 1/3
        // once the roll and lookup succeed.
        return jokes.random()
    }

    /** Generate a playful prank message */
    fun playPrank(nature: String, trainerName: String): String? {
        // The nature gate runs before the roll, so natures other than naughty, impish, naive and
        // jolly return null without touching Random. Only these four natures can ever reach the
        // prank lists.
        if (nature.lowercase() !in listOf("naughty", "impish", "naive", "jolly")) return null
        // About 5% of calls from an eligible nature go on to produce a prank.
        if (Random.nextFloat() > 0.05) return null

        // Both the Italian and English lists are built as literals on every call, and trainerName
        // is interpolated into them at that moment; Lang.tList then returns one of the two lists.
        // The name appears in the jolly and naughty lines only, so impish and naive pranks ignore
        // it. Each branch holds four lines, so a given prank has a 1/4 chance once this point is
        // reached.
        return when (nature.lowercase()) {
            "impish" -> Lang.tList(listOf(
                "*ghigno malizioso* Ho nascosto le tue Pokeball... forse.",
                "*ride sotto i baffi* Non guardare nelle tue tasche...",
                "*fischia innocentemente* Cosa? Non ho fatto niente!",
                "*pianifica qualcosa* Il prossimo scherzo sara' EPICO!"
            ), listOf(
                "*mischievous grin* I hid your Pokeballs... maybe.",
                "*snickers quietly* Don't check your pockets...",
                "*whistles innocently* What? I didn't do anything!",
                "*scheming* The next prank is going to be EPIC!"
            )).random()
            "jolly" -> Lang.tList(listOf(
                "Ehi $trainerName, guarda dietro di te! ...Scherzavo! Ahaha!",
                "*ti fa il solletico* Sorpresa!",
                "*imita la tua voce* '$trainerName e' il migliore!' ...Dicevo io!",
                "*balla improvvisamente* Sorpresa dance party! Solo noi due!"
            ), listOf(
                "Hey $trainerName, look behind you! ...Just kidding! Ahaha!",
                "*tickles you* Surprise!",
                "*imitates your voice* '$trainerName is the best!' ...That was me!",
                "*starts dancing suddenly* Surprise dance party! Just the two of us!"
            )).random()
            "naive" -> Lang.tList(listOf(
                "*ti da' un fiore* E' un fiore spe... ATCHI! Ops, fa starnutire!",
                "Ho un segreto! ...Ho dimenticato qual era!",
                "*ti mostra qualcosa* Guarda che ho trov... era un sasso. Solo un sasso.",
                "Indovina cosa c'e' nella mia mano! ...Niente! Ahaha!"
            ), listOf(
                "*gives you a flower* It's a speci... ACHOO! Oops, it makes you sneeze!",
                "I have a secret! ...I forgot what it was!",
                "*shows you something* Look what I foun... it was a rock. Just a rock.",
                "Guess what's in my hand! ...Nothing! Ahaha!"
            )).random()
            "naughty" -> Lang.tList(listOf(
                "*ti nasconde qualcosa* Ehehe... cerca di trovarlo, $trainerName!",
                "*fa finta di svenire* ...Scherzavo! Ahaha, la tua faccia!",
                "*ti spaventa da dietro* BUU! Ahaha! Ti ho fregato!",
                "*ruba un oggetto dalla tua borsa* Cosa? Io? Mai!"
            ), listOf(
                "*hides something from you* Ehehe... try to find it, $trainerName!",
                "*pretends to faint* ...Just kidding! Ahaha, your face!",
                "*sneaks up behind you* BOO! Ahaha! Got you!",
                "*steals an item from your bag* What? Me? Never!"
            )).random()
            else -> null
        }
    }

    /** Generate comic relief for specific events */
    fun comicReaction(event: String, nature: String): String? {
        // The 12% roll is checked before the event name, and the nature argument is not consulted
        // at all. The same event therefore yields a line with equal odds whatever the companion's
        // nature.
        if (Random.nextFloat() > 0.12) return null

        // The five accepted events are level_up, heal, miss, faint and critical_hit, matched after
        // lowercasing; each maps to three lines per language. Any other event returns null even
        // when the roll has passed.
        return when (event.lowercase()) {
            "level_up" -> Lang.tList(listOf(
                "LEVEL UP! Sono ufficialmente un Pokemon piu' figo!",
                "Nuovo livello! Sento il potere... o e' fame?",
                "Cresciuto! Presto saro' LEGGENDARIO! ...O almeno competente!"
            ), listOf(
                "LEVEL UP! I'm officially a cooler Pokemon now!",
                "New level! I feel the power... or is that hunger?",
                "Leveled up! Soon I'll be LEGENDARY! ...Or at least competent!"
            )).random()
            "heal" -> Lang.tList(listOf(
                "Ah! Mi sento RINATO! Pronto per altre botte!",
                "Curato! Ora posso tornare a prenderle!",
                "Grazie dottore! ...Voglio dire, trainer!"
            ), listOf(
                "Ah! I feel REBORN! Ready to take more hits!",
                "Healed! Now I can go back to getting beat up!",
                "Thanks doc! ...I mean, trainer!"
            )).random()
            "miss" -> Lang.tList(listOf(
                "Mancato?! Era... era un avvertimento!",
                "Non ho mancato, ho mirato... al nulla!",
                "Ops! Era un attacco per l'aria! L'aria meritava!"
            ), listOf(
                "Missed?! That was... that was a warning shot!",
                "I didn't miss, I aimed... at nothing!",
                "Oops! That attack was for the air! The air deserved it!"
            )).random()
            "faint" -> Lang.tList(listOf(
                "Svengo con STILE! *cade drammaticamente*",
                "Arrivederci mondo crudele... fino al Centro Pokemon!",
                "Vado a fare un pisolino... per forza..."
            ), listOf(
                "I faint with STYLE! *falls dramatically*",
                "Goodbye cruel world... until the Pokemon Center!",
                "Time for a nap... involuntarily..."
            )).random()
            "critical_hit" -> Lang.tList(listOf(
                "CRITICO! Quello si' che fa male... all'altro!",
                "BOOM! Era un critico o un'esplosione?!",
                "Critico! Sono troppo forte o loro troppo deboli? ...Entrambi!"
            ), listOf(
                "CRITICAL HIT! Now THAT's gonna hurt... them!",
                "BOOM! Was that a crit or an explosion?!",
                "Critical! Am I too strong or are they too weak? ...Both!"
            )).random()
            else -> null
        }
    }

    /** Generate sarcastic commentary */
    fun sarcasticComment(nature: String, context: String): String? {
        // Sarcasm is limited to the sassy nature, matched case-insensitively. Every other nature
        // returns null at once, before any random draw.
        if (nature.lowercase() != "sassy") return null
        // A sassy companion passes about 15% of the time. Together with the nature check, the
        // overall rate is 0.15 for sassy and 0 for everything else.
        if (Random.nextFloat() > 0.15) return null

        // Three contexts are recognised: battle, idle and exploring, each with three lines per
        // language. The exploring key here is separate from the situational table's exploring
        // entry, so the same context string can feed both methods independently.
        return when (context.lowercase()) {
            "battle" -> Lang.tList(listOf(
                "Oh, un'altra battaglia. Che sorpresa. Mai successo prima.",
                "Loro vogliono combattere. Che carini. Che illusi.",
                "Preparo il discorso per la vittoria... oh aspetta, devo anche combattere?"
            ), listOf(
                "Oh, another battle. What a surprise. Never happened before.",
                "They want to fight. How cute. How deluded.",
                "Let me prepare my victory speech... oh wait, I have to fight too?"
            )).random()
            "idle" -> Lang.tList(listOf(
                "Sto qui. A fare niente. Il mio momento preferito.",
                "Potrei fare qualcosa di produttivo. Ma non lo faro'.",
                "Il tempo passa. Io sono favoloso. Fine del report."
            ), listOf(
                "Just standing here. Doing nothing. My favorite moment.",
                "I could do something productive. But I won't.",
                "Time passes. I'm fabulous. End of report."
            )).random()
            "exploring" -> Lang.tList(listOf(
                "Ah, esploriamo. Camminare. Che entusiasmante.",
                "Un altro posto. Alberi. Terra. Wow.",
                "Aspetta, devo mostrare entusiasmo? *sospiro* ...Yay."
            ), listOf(
                "Ah, exploring. Walking. How thrilling.",
                "Another place. Trees. Dirt. Wow.",
                "Wait, I need to show enthusiasm? *sigh* ...Yay."
            )).random()
            else -> null
        }
    }
}
