/*
 * Chooses a short in-character line for rare game events, keyed on a nature string that is
 * lowercased before matching, so "Timid" and "TIMID" behave like "timid". Every line is written as
 * an Italian and English pair and handed to Lang.t, or to Lang.tList as two parallel lists. The
 * object holds no state, so calls are independent and can come in any order. Some methods roll
 * Random.nextFloat() as a probability gate, and the list-based ones pick one variant with
 * random(). A null result means the event did not qualify, the roll failed, or the nature has no
 * line for that case.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * A stateless singleton, so there is nothing to initialise or reset. The {trainer} placeholder
 * that appears in some lines is returned unreplaced, because nothing in this object substitutes
 * it.
 */
object RareEventTemplates {

    /**
     * Never returns null: both tables end in an else branch. The two tables cover different
     * natures. For example, "quiet" has a line only when the Pokemon itself is shiny, and
     * "curious" has one only when it is reacting to another shiny. So "quiet" with
     * isOwnPokemonShiny = false falls to the generic "A shiny! How rare!" pair.
     */
    fun getShinyReaction(nature: String, isOwnPokemonShiny: Boolean): String {
        // This branch is for the speaker's own shininess and returns before the second table is
        // reached. A nature that matches here never sees the onlooker lines.
        if (isOwnPokemonShiny) {
            return when (nature.lowercase()) {
                "timid" -> Lang.t("T-tutti mi guardano perche' brillo... e' imbarazzante...", "E-everyone stares at me because I glow... it's embarrassing...")
                "jolly" -> Lang.t("LUCCICO! Sono SPECIALE! Wheee! Guarda {trainer}!", "I SPARKLE! I'm SPECIAL! Wheee! Look {trainer}!")
                "modest" -> Lang.t("S-sono... brillante? Non capisco perche' sono speciale...", "I-I'm... shiny? I don't understand why I'm special...")
                "bold" -> Lang.t("Guardatemi! BRILLO! Sono uno SHINY! L'elite dell'elite!", "Look at me! I SHINE! I'm a SHINY! The elite of the elite!")
                "brave" -> Lang.t("Il mio splendore riflette il mio spirito guerriero!", "My radiance reflects my warrior spirit!")
                "lonely" -> Lang.t("Sono diverso dagli altri... anche nel colore... sempre diverso...", "I'm different from the others... even in color... always different...")
                "naive" -> Lang.t("Perche' LUCCICO?! E' FANTASTICO! Ma PERCHE'?!", "Why do I SPARKLE?! It's AMAZING! But WHY?!")
                "quiet" -> Lang.t("...brillo. *accetta in silenzio*", "...I shine. *accepts in silence*")
                "sassy" -> Lang.t("Ovviamente sono shiny. La perfezione deve RISPLENDERE.", "Obviously I'm shiny. Perfection must SHINE.")
                else -> Lang.t("Sono uno shiny! Raro e speciale!", "I'm a shiny! Rare and special!")
            }
        }
        // This table is reached only when the speaker is watching someone else's shiny. Natures
        // like "timid" get a different line here than in the first table.
        return when (nature.lowercase()) {
            "timid" -> Lang.t("C-che Pokemon speciale... mi intimidisce un po'...", "W-what a special Pokemon... it intimidates me a little...")
            "jolly" -> Lang.t("WOW! Uno SHINY! Che FORTUNATI! E' bellissimo!", "WOW! A SHINY! How LUCKY! It's gorgeous!")
            "brave" -> Lang.t("Un degno avversario! Lo splendore non mi spaventa!", "A worthy opponent! Its radiance doesn't scare me!")
            "naive" -> Lang.t("BRILLA! Quel Pokemon BRILLA! Come fa?! VOGLIO BRILLARE ANCH'IO!", "IT SHINES! That Pokemon SHINES! How?! I WANT TO SHINE TOO!")
            "sassy" -> Lang.t("Hmph. Carino. Ma il colore non fa la forza.", "Hmph. Cute. But color doesn't make strength.")
            "curious" -> Lang.t("Affascinante! I Pokemon shiny sono rarissimi!", "Fascinating! Shiny Pokemon are extremely rare!")
            else -> Lang.t("Uno shiny! Che raro!", "A shiny! How rare!")
        }
    }

    /**
     * The name is put into every candidate string before one is chosen, so all three variants of
     * the chosen nature are built on each call. The result is never null. Each nature branch
     * supplies three variants per language, and the trailing random() picks one of them with equal
     * odds. The same nature can therefore produce a different line on consecutive calls.
     */
    fun getLegendaryReaction(legendaryName: String, nature: String): String {
        // The when expression yields the list for the nature, falling back to the else list for
        // unknown natures. random() then applies to whichever list was chosen, not only to the
        // last branch.
        return when (nature.lowercase()) {
            "timid" -> Lang.tList(
                listOf("Q-quello e' $legendaryName?! Oh no oh no... siamo in pericolo!", "$legendaryName?! I-il Pokemon delle leggende?! AIUTO!", "M-mamma... quello e' un LEGGENDARIO..."),
                listOf("T-that's $legendaryName?! Oh no oh no... we're in danger!", "$legendaryName?! T-the Pokemon of legends?! HELP!", "M-mommy... that's a LEGENDARY...")
            )
            "jolly" -> Lang.tList(
                listOf("WOW WOW WOW! $legendaryName! UN LEGGENDARIO! Non ci credo!", "$legendaryName in persona! O in Pokemon! CHE FIGATA!", "YEEE! Un leggendario! Questa e' la giornata PIU' BELLA!"),
                listOf("WOW WOW WOW! $legendaryName! A LEGENDARY! I can't believe it!", "$legendaryName in person! Or in Pokemon! SO COOL!", "YEEE! A legendary! This is the BEST day EVER!")
            )
            "brave" -> Lang.tList(
                listOf("Un leggendario?! $legendaryName?! QUESTA e' una vera sfida!", "$legendaryName... ho aspettato questo momento tutta la vita!", "Non importa se sei una leggenda... io NON INDIETREGGIO!"),
                listOf("A legendary?! $legendaryName?! THIS is a real challenge!", "$legendaryName... I've waited for this moment my whole life!", "I don't care if you're a legend... I will NOT back down!")
            )
            "calm" -> Lang.tList(
                listOf("$legendaryName... ho sempre saputo che questo momento sarebbe arrivato.", "Un incontro con la leggenda stessa... che onore.", "Respirero'... e affrontero' $legendaryName con serenita'."),
                listOf("$legendaryName... I always knew this moment would come.", "An encounter with the legend itself... what an honor.", "I'll breathe... and face $legendaryName with serenity.")
            )
            "naive" -> Lang.tList(
                listOf("Ooh! E' quello dei poster! $legendaryName! E' VERO!", "Le storie erano VERE! $legendaryName ESISTE!", "Posso... posso toccarlo? E' un sogno?!"),
                listOf("Ooh! It's the one from the posters! $legendaryName! It's REAL!", "The stories were TRUE! $legendaryName EXISTS!", "Can I... can I touch it? Is this a dream?!")
            )
            "quiet" -> Lang.tList(
                listOf("...$legendaryName.", "*fissa in silenzio reverenziale*", "...magnifico."),
                listOf("...$legendaryName.", "*stares in reverent silence*", "...magnificent.")
            )
            "sassy" -> Lang.tList(
                listOf("Oh, $legendaryName. Finalmente qualcuno degno della mia attenzione.", "Un leggendario, eh? Vediamo se e' all'altezza della fama.", "$legendaryName... interessante. Ma impressionante? Vedremo."),
                listOf("Oh, $legendaryName. Finally someone worthy of my attention.", "A legendary, huh? Let's see if it lives up to the hype.", "$legendaryName... interesting. But impressive? We'll see.")
            )
            else -> Lang.tList(
                listOf("$legendaryName! Un Pokemon leggendario!", "Non pensavo di vedere mai un leggendario dal vivo!", "Questa e' storia... un incontro con $legendaryName!"),
                listOf("$legendaryName! A legendary Pokemon!", "I never thought I'd see a legendary in person!", "This is history... an encounter with $legendaryName!")
            )
        }.random()
    }

    /**
     * Random.nextFloat() returns a value in [0, 1), so the check passes only when the value is at
     * most 0.10, about one call in ten. The roll is taken before the nature is looked at. For
     * natures outside the seven listed, such as "hardy", the result is null even when the roll
     * passes, so their effective chance is zero.
     */
    fun getFirstPokemonPrivilege(nature: String): String? {
        // Returning early on a failed roll skips the nature lookup entirely. A roll of 0.42 gives
        // null whatever the nature.
        if (Random.nextFloat() > 0.10f) return null
        return when (nature.lowercase()) {
            "timid" -> Lang.t("S-sono il primo? Tanta pressione...", "I-I'm first? So much pressure...")
            "jolly" -> Lang.t("Sono il primo del team! Il numero UNO! Hehe!", "I'm the first on the team! Number ONE! Hehe!")
            "modest" -> Lang.t("Essere il primo... e' una grande responsabilita'... spero di essere degno.", "Being the first... it's a great responsibility... I hope I'm worthy.")
            "bold" -> Lang.t("Come PRIMO Pokemon del team, ho certe responsabilita'... e PRIVILEGI!", "As the FIRST Pokemon on the team, I have certain responsibilities... and PRIVILEGES!")
            "brave" -> Lang.t("Come primo Pokemon, guido gli altri in battaglia!", "As the first Pokemon, I lead the others into battle!")
            "docile" -> Lang.t("Sono il primo! {trainer} mi ha scelto per primo!", "I'm first! {trainer} chose me first!")
            "sassy" -> Lang.t("Ovviamente sono il primo. Dove altro dovrei stare?", "Obviously I'm first. Where else would I be?")
            else -> null
        }
    }

    /**
     * The flag is checked first, so with false the result is null and no random pick happens. With
     * true the result is never null despite the nullable return type, because the else branch
     * supplies a generic trio.
     */
    fun getNearDeathResponse(nature: String, survivedWithLowHp: Boolean): String? {
        if (!survivedWithLowHp) return null
        // As in getLegendaryReaction, the when picks a three-item list by nature and the trailing
        // random() draws one line from it uniformly.
        return when (nature.lowercase()) {
            "brave" -> Lang.tList(
                listOf("Ho... ho visto la fine vicina... ma non e' ancora il mio momento!", "Pensavo fosse finita... ma un guerriero non cade cosi' facilmente!", "La morte mi ha sfiorato... e ho SPUTATO in faccia!"),
                listOf("I... I saw the end coming... but it's not my time yet!", "I thought it was over... but a warrior doesn't fall that easily!", "Death brushed past me... and I SPAT in its face!")
            )
            "timid" -> Lang.tList(
                listOf("H-ho creduto di morire... *trema ancora*", "E-ero cosi' vicino alla fine... ho ancora paura...", "I-il mio cuore batte ancora... per miracolo..."),
                listOf("I-I thought I was going to die... *still trembling*", "I-I was so close to the end... I'm still scared...", "M-my heart is still beating... by a miracle...")
            )
            "jolly" -> Lang.tList(
                listOf("WOW! Quello era VICINO! Ma sono ancora qui! Hehe... hehe... *panico nascosto*", "Per un pelo! Ma il divertimento non finisce ancora!", "Quasi! Ma non oggi! La vita e' bella!"),
                listOf("WOW! That was CLOSE! But I'm still here! Hehe... hehe... *hidden panic*", "By a hair! But the fun isn't over yet!", "Almost! But not today! Life is beautiful!")
            )
            "calm" -> Lang.tList(
                listOf("Ho visto l'abisso... e ne sono tornato.", "La vita e la morte... separate da un soffio.", "Questa esperienza mi ha insegnato molto..."),
                listOf("I saw the abyss... and came back from it.", "Life and death... separated by a breath.", "This experience taught me a lot...")
            )
            "rash" -> Lang.tList(
                listOf("ANCORA VIVO! PRENDETE QUESTO! AAAAARGH!", "PENSAVATE DI ABBATTERMI?! CI VUOLE BEN ALTRO!", "RIFIUTO DI CADERE! NOOOO!"),
                listOf("STILL ALIVE! TAKE THAT! AAAAARGH!", "YOU THOUGHT YOU COULD TAKE ME DOWN?! IT'LL TAKE MORE THAN THAT!", "I REFUSE TO FALL! NOOOO!")
            )
            else -> Lang.tList(
                listOf("Per un soffio... ma ce l'ho fatta.", "Ero cosi' vicino alla fine...", "La vita... e' preziosa."),
                listOf("By a whisker... but I made it.", "I was so close to the end...", "Life... is precious.")
            )
        }.random()
    }

    /**
     * This is gated at about 15%: a roll of 0.12 continues to the lookup and 0.30 returns null.
     * Only six natures have a line, so any other nature yields null after a passing roll. The
     * method does not inspect any stats itself. The caller decides when the event applies.
     */
    fun getPerfectStatsReaction(nature: String): String? {
        if (Random.nextFloat() > 0.15f) return null
        return when (nature.lowercase()) {
            "jolly" -> Lang.t("Sono geneticamente PERFETTO! O qualcosa del genere! FIGO!", "I'm genetically PERFECT! Or something like that! AWESOME!")
            "modest" -> Lang.t("D-dicono che ho statistiche perfette... non ci credo...", "T-they say I have perfect stats... I can't believe it...")
            "adamant" -> Lang.t("Statistiche perfette. Come la mia DETERMINAZIONE!", "Perfect stats. Just like my DETERMINATION!")
            "bold" -> Lang.t("I miei valori sono PERFETTI! Come il resto di me!", "My stats are PERFECT! Just like the rest of me!")
            "sassy" -> Lang.t("Statistiche perfette? Dimmi qualcosa che non so gia'.", "Perfect stats? Tell me something I don't already know.")
            "serious" -> Lang.t("Parametri ottimali confermati. Efficienza massima.", "Optimal parameters confirmed. Maximum efficiency.")
            else -> null
        }
    }

    /**
     * There are two gates in order. The flag check comes first, so a Pokemon without Pokerus
     * returns null without drawing a random number. The roll then lets about one in five calls
     * through. Once both pass, the result is non-null because the else branch gives a generic
     * line.
     */
    fun getPokerusReaction(nature: String, hasPokerus: Boolean): String? {
        if (!hasPokerus) return null
        // This check passes when the roll is at most 0.20. For example, 0.18 continues to the
        // nature lookup and 0.25 returns null.
        if (Random.nextFloat() > 0.20f) return null
        return when (nature.lowercase()) {
            "timid" -> Lang.t("H-ho un virus?! E' grave?! ...Ah, mi rende piu' forte? O-ok...", "I-I have a virus?! Is it serious?! ...Oh, it makes me stronger? O-okay...")
            "jolly" -> Lang.t("Ho il Pokerus! Cresco PIU' VELOCE! ...Non e' contagioso per gli umani, vero?", "I have Pokerus! I grow FASTER! ...It's not contagious to humans, right?")
            "naive" -> Lang.t("Pokerus? Suona strano! Ma mi fa bene? ALLORA EVVIVA!", "Pokerus? Sounds weird! But it's good for me? THEN HOORAY!")
            "calm" -> Lang.t("Il Pokerus... un dono raro. Lo userò saggiamente.", "Pokerus... a rare gift. I'll use it wisely.")
            "serious" -> Lang.t("Pokerus attivo. Bonus crescita confermato.", "Pokerus active. Growth bonus confirmed.")
            else -> Lang.t("Ho il Pokerus! Un vantaggio raro!", "I have Pokerus! A rare advantage!")
        }
    }

    /**
     * This method is deterministic: there is no roll and no list pick, so the same nature always
     * returns the same line, and unknown natures get the generic one.
     */
    fun getCriticalCaptureReaction(nature: String): String {
        return when (nature.lowercase()) {
            "jolly" -> Lang.t("CRITICO! Una Pokeball, un Pokemon! BOOM! Hahaha!", "CRITICAL! One Pokeball, one Pokemon! BOOM! Hahaha!")
            "brave" -> Lang.t("Quella cattura... e' stata EPICA! Un colpo solo!", "That capture... was EPIC! One shot!")
            "timid" -> Lang.t("O-oh! E' stato cosi' rapido... meno male...", "O-oh! That was so fast... thank goodness...")
            "naive" -> Lang.t("La palla ha fatto una cosa STRANA e... l'ha preso subito?! WOW!", "The ball did something WEIRD and... caught it right away?! WOW!")
            "sassy" -> Lang.t("Cattura critica. Efficiente. Mi piace.", "Critical capture. Efficient. I like it.")
            else -> Lang.t("Cattura critica! Che fortuna!", "Critical capture! What luck!")
        }
    }

    /**
     * Both the weather name and each type are lowercased before comparison, so "Sandstorm" with
     * ["Rock"] matches. Underscores still matter, so "heavy rain" or "rain" hits the final else
     * and returns null. The pokemonTypes list may be empty, in which case every weather falls to
     * its generic or nature-based line.
     */
    fun getExtremeWeatherReaction(weatherType: String, pokemonTypes: List<String>, nature: String): String? {
        val types = pokemonTypes.map { it.lowercase() }
        return when (weatherType.lowercase()) {
            "sandstorm" -> {
                // Any one of the three types is enough. A Steel/Flying type gets the home-turf
                // line and the nature is never consulted.
                if (types.contains("ground") || types.contains("rock") || types.contains("steel"))
                    Lang.t("Questa tempesta di sabbia e' CASA MIA!", "This sandstorm is MY HOME TURF!")
                else {
                    // Nature only matters for types that fail the check above, and only "timid"
                    // has its own line. Every other nature gets the generic storm line.
                    if (nature.lowercase() == "timid") Lang.t("L-la sabbia negli occhi! Non ci vedo! Aiuto!", "T-the sand in my eyes! I can't see! Help!")
                    else Lang.t("Che tempesta! La sabbia e' ovunque!", "What a storm! Sand is everywhere!")
                }
            }
            "harsh_sunlight" -> when {
                // The order of checks decides dual types. A Fire/Water Pokemon matches fire first
                // and gets the empowered line, and a Grass/Water one gets the grass line rather
                // than the weak one.
                types.contains("fire") -> Lang.t("QUESTO SOLE! Sento il POTERE! Le mie fiamme sono al massimo!", "THIS SUN! I feel the POWER! My flames are at full force!")
                // This branch is reached only when fire is absent.
                types.contains("grass") -> Lang.t("Fotosintesi al MASSIMO! Mi sento FORTISSIMO!", "Photosynthesis at MAX! I feel SO STRONG!")
                // Water is checked last, so only Pokemon with neither fire nor grass get the
                // weakened line.
                types.contains("water") -> Lang.t("Troppo... sole... mi sento... debole...", "Too much... sun... I feel... weak...")
                else -> Lang.t("Che caldo! Il sole brucia!", "So hot! The sun is scorching!")
            }
            "heavy_rain" -> when {
                // The order is the reverse of sunlight. Here water is tested before fire, so a
                // Fire/Water Pokemon gets the unstoppable line in rain.
                types.contains("water") -> Lang.t("QUESTA PIOGGIA! Mi sento INARRESTABILE!", "THIS RAIN! I feel UNSTOPPABLE!")
                // This line is reached only by fire types that lack the water type.
                types.contains("fire") -> Lang.t("No... questa pioggia... soffoca le mie fiamme...", "No... this rain... it's smothering my flames...")
                else -> Lang.t("Che diluvio! Non si vede nulla!", "What a downpour! Can't see a thing!")
            }
            "hail" -> {
                // Ice typing takes precedence over nature: an Ice type always gets this line, even
                // when its nature is "jolly".
                if (types.contains("ice")) Lang.t("Grandine! Perfetto! Mi sento nel mio elemento!", "Hail! Perfect! I feel right in my element!")
                else {
                    // For non-Ice types only "jolly" has a special line, and all others get the
                    // generic hail line.
                    if (nature.lowercase() == "jolly") Lang.t("Ow ow ow! La grandine fa male ma e' anche... divertente?!", "Ow ow ow! The hail hurts but it's also... fun?!")
                    else Lang.t("Brr! Questa grandine e' brutale!", "Brr! This hail is brutal!")
                }
            }
            else -> null
        }
    }

    /**
     * The method returns a line only at exactly 10, 25, 50, 75 or 100. Levels 99 or 101 give null,
     * and a level that skips past a milestone (for example 9 straight to 11) produces nothing for
     * 10. At a milestone the result is never null, because each inner when has an else branch.
     */
    fun getMilestoneLevelReaction(level: Int, nature: String): String? {
        // The list is rebuilt on every call. The membership test against it is what keeps
        // non-milestone levels out of the when below.
        val milestones = listOf(10, 25, 50, 75, 100)
        // This guard filters out every level except the five milestones before the nature lookup.
        if (level !in milestones) return null
        // The else arm below is required for an exhaustive when over Int. Because of the guard
        // above, it only returns null in practice.
        return when (level) {
            // Only "jolly" and "timid" differ at this level; every other nature gets the generic
            // line.
            10 -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Livello 10! Le prime DUE CIFRE! Sto crescendo!", "Level 10! First DOUBLE DIGITS! I'm growing!")
                    "timid" -> Lang.t("G-gia' livello 10... sto migliorando...", "A-already level 10... I'm getting better...")
                    else -> Lang.t("Livello 10! Un bel traguardo!", "Level 10! A nice milestone!")
                }
            }
            // Only "bold" and "modest" have level-25 lines.
            25 -> {
                when (nature.lowercase()) {
                    "bold" -> Lang.t("Livello 25! Un QUARTO di strada verso la grandezza!", "Level 25! A QUARTER of the way to greatness!")
                    "modest" -> Lang.t("25 livelli... chissa' se sono abbastanza...", "25 levels... I wonder if it's enough...")
                    else -> Lang.t("Livello 25! Cresco sempre di piu'!", "Level 25! I keep growing!")
                }
            }
            // Three natures have their own line here: "brave", "calm" and "jolly".
            50 -> {
                when (nature.lowercase()) {
                    "brave" -> Lang.t("LIVELLO 50! Meta' strada! Sono un VETERANO!", "LEVEL 50! Halfway there! I'm a VETERAN!")
                    "calm" -> Lang.t("Livello 50... un punto di equilibrio.", "Level 50... a point of balance.")
                    "jolly" -> Lang.t("CINQUANTAAA! Che numero TONDO! FESTA!", "FIFTYYYY! What a ROUND number! PARTY!")
                    else -> Lang.t("Livello 50! Un grande traguardo!", "Level 50! A great milestone!")
                }
            }
            // Only "adamant" and "sassy" have level-75 lines.
            75 -> {
                when (nature.lowercase()) {
                    "adamant" -> Lang.t("75! Tre quarti del cammino! La vetta e' VICINA!", "75! Three quarters of the way! The peak is CLOSE!")
                    "sassy" -> Lang.t("Livello 75. Praticamente perfetto ormai.", "Level 75. Practically perfect by now.")
                    else -> Lang.t("Livello 75! Quasi al massimo!", "Level 75! Almost at the top!")
                }
            }
            // Level 100 has the widest coverage, with seven specific natures plus the generic
            // fallback.
            100 -> {
                when (nature.lowercase()) {
                    "modest" -> Lang.t("L-livello 100... davvero? Io? Non ci credo...", "L-level 100... really? Me? I can't believe it...")
                    "bold" -> Lang.t("LIVELLO 100! SONO AL MASSIMO! IMBATTIBILE!", "LEVEL 100! I'M AT THE MAX! UNBEATABLE!")
                    "calm" -> Lang.t("Livello 100. La fine di un viaggio... e l'inizio di un altro.", "Level 100. The end of a journey... and the beginning of another.")
                    "brave" -> Lang.t("Ce l'ho fatta... livello 100... il picco di ogni guerriero!", "I made it... level 100... the peak of every warrior!")
                    "jolly" -> Lang.t("CENTOOO! IL MASSIMO! FESTA GIGANTE! YEEEEE!", "ONE HUNDREEEED! THE MAX! HUGE PARTY! YEEEEE!")
                    "sassy" -> Lang.t("Livello 100. Ovvio. Cosa vi aspettavate?", "Level 100. Obviously. What did you expect?")
                    "timid" -> Lang.t("C-cento... ce l'ho fatta... *lacrime di gioia*", "O-one hundred... I made it... *tears of joy*")
                    else -> Lang.t("LIVELLO 100! Il massimo possibile! Incredibile!", "LEVEL 100! The highest possible! Incredible!")
                }
            }
            else -> null
        }
    }

    /**
     * The 5% roll happens before the month is examined, so a call for a month with no text still
     * consumes a random draw. The month is matched as a plain Int: 3, 5, 6, 9, 11 and any value
     * outside 1..12 return null. Months 2, 7, 8, 10 and 12 also return null for natures without a
     * line.
     */
    fun getSeasonalComment(month: Int, nature: String): String? {
        // This check passes when the roll is at most 0.05, roughly one call in twenty. For
        // example, 0.03 continues and 0.06 returns null.
        if (Random.nextFloat() > 0.05f) return null
        return when (month) {
            // Months 1 and 4 ignore nature, so every nature gets this line once the roll passes.
            1 -> Lang.t("Anno nuovo! Chissa' cosa ci aspetta!", "New year! Who knows what awaits us!")
            // Month 2 speaks only for "gentle" and "lonely"; other natures get null.
            2 -> {
                when (nature.lowercase()) {
                    "gentle" -> Lang.t("San Valentino... il mese dell'amore...", "Valentine's Day... the month of love...")
                    "lonely" -> Lang.t("Febbraio... il mese degli innamorati... *sospiro*", "February... the month of lovers... *sigh*")
                    else -> null
                }
            }
            // This month ignores nature, like month 1.
            4 -> Lang.t("Primavera! Tutto fiorisce!", "Spring! Everything is blooming!")
            // Both 7 and 8 share one branch, so the same two natures have lines across both
            // months.
            7, 8 -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Estate! Tempo di avventure!", "Summer! Time for adventures!")
                    "relaxed" -> Lang.t("Fa caldo... tempo di pisolini...", "It's hot... time for naps...")
                    else -> null
                }
            }
            // Only the two strings listed here match in month 10, and any other value yields null.
            10 -> {
                when (nature.lowercase()) {
                    "ghost" -> Lang.t("Ottobre... IL MIO MESE! Halloween!", "October... MY MONTH! Halloween!")
                    "naughty" -> Lang.t("Ottobre! Tempo di scherzi spaventosi!", "October! Time for spooky pranks!")
                    else -> null
                }
            }
            // Month 12 has lines only for "jolly" and "gentle"; all other natures return null.
            12 -> {
                when (nature.lowercase()) {
                    "jolly" -> Lang.t("Dicembre! REGALI! FESTA! GIOIA!", "December! GIFTS! PARTY! JOY!")
                    "gentle" -> Lang.t("Il mese della famiglia e del calore...", "The month of family and warmth...")
                    else -> null
                }
            }
            else -> null
        }
    }
}
