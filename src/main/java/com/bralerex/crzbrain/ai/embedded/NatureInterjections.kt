/*
 * Holds fixed lists of short exclamations for each nature, in Italian and in English, and returns
 * the list for a nature name. Both tables are built once, when the object is first used. The
 * getter asks Lang.tMap on every lookup which of the two tables to read, so a language change
 * takes effect on the next call without rebuilding anything. Callers pass a lowercase nature key
 * and get back either its four phrases or an empty list.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

object NatureInterjections {

    /**
     * Italian table of 25 natures with four phrases each. It has the same keys in the same order
     * as the English table, so a key found in one is found in the other.
     */
    private val interjections_IT: Map<String, List<String>> = mapOf(
        "jolly"    to listOf("Yay!", "Woo!", "Evviva!", "Fantastico!"),
        "brave"    to listOf("Hmph!", "Ha!", "Forza!", "Avanti!"),
        "timid"    to listOf("Um...", "Eh...", "C-cioè...", "Ecco..."),
        "calm"     to listOf("Hmm...", "Vedi...", "Beh...", "Dunque..."),
        "naughty"  to listOf("Hehe!", "Eheh~", "Oops!", "Ups!"),
        "adamant"  to listOf("Tch!", "Hmph!", "Basta!", "Ora!"),
        "modest"   to listOf("Oh...", "Beh...", "Grazie...", "Ecco..."),
        "bold"     to listOf("Bene!", "Sì!", "Perfetto!", "Esatto!"),
        "relaxed"  to listOf("Ahh...", "Mmm...", "Oh...", "Già..."),
        "hasty"    to listOf("Presto!", "Dai!", "Veloce!", "Andiamo!"),
        "serious"  to listOf("Dunque.", "Ascolta.", "Attenzione.", "Nota bene."),
        "naive"    to listOf("Oh!", "Wow!", "Davvero?!", "Incredibile!"),
        "quiet"    to listOf("...", "Mm.", "Sì.", "No."),
        "sassy"    to listOf("Pfft!", "Tsk!", "Ovvio!", "Certo!"),
        "careful"  to listOf("Attenzione!", "Aspetta...", "Hmm...", "Stai attento..."),
        "rash"     to listOf("Aargh!", "Grr!", "Basta!", "Ora!"),
        "gentle"   to listOf("Oh caro...", "Tesoro...", "Dai...", "Su..."),
        "lonely"   to listOf("*sigh*", "Già...", "Eh...", "Mah..."),
        "quirky"   to listOf("Bloop!", "Wheee!", "Nyeh!", "Blub?"),
        "docile"   to listOf("Sì!", "Ok!", "Certo!", "Subito!"),
        "impish"   to listOf("Hihihi!", "Ehehe~", "Ops!", "Hehe!"),
        "lax"      to listOf("Meh...", "Boh...", "Vabbè...", "Eh..."),
        "bashful"  to listOf("I-io...", "Ehm...", "C-cioè...", "..."),
        "mild"     to listOf("Ecco...", "Sai...", "Beh...", "Vedi..."),
        "hardy"    to listOf("Bene!", "Ok!", "Sì!", "Andiamo!"),
    )

    /**
     * English counterpart of the Italian table. A new nature must be added to both tables, or get
     * returns an empty list for it in the language that lacks it.
     */
    private val interjections_EN: Map<String, List<String>> = mapOf(
        "jolly"    to listOf("Yay!", "Woo!", "Hooray!", "Awesome!"),
        "brave"    to listOf("Hmph!", "Ha!", "Charge!", "Onward!"),
        "timid"    to listOf("Um...", "Uh...", "I-I mean...", "Well..."),
        "calm"     to listOf("Hmm...", "You see...", "Well...", "So..."),
        "naughty"  to listOf("Hehe!", "Eheh~", "Oops!", "Whoops!"),
        "adamant"  to listOf("Tch!", "Hmph!", "Enough!", "Now!"),
        "modest"   to listOf("Oh...", "Well...", "Thank you...", "Here..."),
        "bold"     to listOf("Good!", "Yes!", "Perfect!", "Exactly!"),
        "relaxed"  to listOf("Ahh...", "Mmm...", "Oh...", "Yeah..."),
        "hasty"    to listOf("Quick!", "Come on!", "Faster!", "Let's go!"),
        "serious"  to listOf("So then.", "Listen.", "Attention.", "Note this."),
        "naive"    to listOf("Oh!", "Wow!", "Really?!", "Incredible!"),
        "quiet"    to listOf("...", "Mm.", "Yes.", "No."),
        "sassy"    to listOf("Pfft!", "Tsk!", "Obviously!", "Of course!"),
        "careful"  to listOf("Watch out!", "Wait...", "Hmm...", "Be careful..."),
        "rash"     to listOf("Aargh!", "Grr!", "Enough!", "Now!"),
        "gentle"   to listOf("Oh dear...", "Sweetie...", "Come on...", "There there..."),
        "lonely"   to listOf("*sigh*", "Yeah...", "Eh...", "Meh..."),
        "quirky"   to listOf("Bloop!", "Wheee!", "Nyeh!", "Blub?"),
        "docile"   to listOf("Yes!", "Ok!", "Sure!", "Right away!"),
        "impish"   to listOf("Hihihi!", "Ehehe~", "Oops!", "Hehe!"),
        "lax"      to listOf("Meh...", "Dunno...", "Whatever...", "Eh..."),
        "bashful"  to listOf("I-I...", "Uhm...", "I-I mean...", "..."),
        "mild"     to listOf("Well...", "You know...", "So...", "See..."),
        "hardy"    to listOf("Good!", "Ok!", "Yes!", "Let's go!"),
    )

    /**
     * This property has no backing field, so Lang.tMap runs on each access and the selected table
     * is never cached between calls.
     */
    private val interjections: Map<String, List<String>>
        get() = Lang.tMap(interjections_IT, interjections_EN)

    /**
     * Lookup is exact and case-sensitive: get("jolly") yields four phrases, while get("Jolly") or
     * an unknown nature yields an empty list, never null. Calling random() on that empty result
     * throws NoSuchElementException.
     */
    fun get(nature: String): List<String> =
        interjections[nature] ?: emptyList()
}
