package com.bralerex.crzbrain.ai.embedded

// Builds the spoken replies for greetings, well-being, activity, identity,
// affection and hunger, varying each line by the creature's nature and situation.
object SmartConversation {

    /**
     * Builds an opening line from nature, time of day and friendship; only the "lonely" and
     * "jolly"/"naive" branches read isHighFriendship, every other nature ignores it.
     */
    private fun generateGreeting(nature: String, trainerName: String, timeOfDay: String, isHighFriendship: Boolean): String {
        // Time of day is matched exactly and case-sensitively; anything other than "evening",
        // "night" or "morning", including "afternoon" or an empty string, yields "Ciao".
        val timeGreet = when (timeOfDay) {
            "evening" -> "Buonasera"
            "night" -> "Buonanotte"
            "morning" -> "Buongiorno"
            else -> "Ciao"
        }

        // Nature is lowercased before matching, so "Gentle" and "GENTLE" pick the same lines; an
        // unknown or empty nature falls to the plain timed greeting. Each call to random() draws
        // anew, so repeated greetings vary.
        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "$timeGreet caro $trainerName!",
                "Ciao! Come stai oggi?",
                "$timeGreet! Spero sia una bella giornata per te."
            ).random()
            "adamant", "brave" -> listOf(
                "$timeGreet, $trainerName. Pronto per l'azione?",
                "Salve. Cosa facciamo oggi?",
                "$timeGreet. Sono a tua disposizione."
            ).random()
            "lonely" -> if (isHighFriendship) listOf(
                "$trainerName! Mi mancavi tanto...",
                "Sei tornato... che bello...",
                "Ciao... *si avvicina subito*"
            ).random() else "Ciao... finalmente qualcuno..."
            "bashful", "timid" -> listOf(
                "C-ciao $trainerName...",
                "$timeGreet... *sguardo timido*",
                "Oh, ciao... *sorrisino*"
            ).random()
            "calm", "careful" -> listOf(
                "$timeGreet, $trainerName. Spero tu stia bene.",
                "Ciao. \u00c8 bello vederti.",
                "$timeGreet. Tutto tranquillo?"
            ).random()
            "jolly", "naive" -> if (isHighFriendship) listOf(
                "$timeGreet $trainerName! Che bello vederti! Mi sei mancato!",
                "Ehi $trainerName! Finalmente! Stavo aspettando!",
                "$timeGreet! Oggi facciamo qualcosa di divertente?"
            ).random() else listOf(
                "$timeGreet $trainerName!",
                "Ehi! Ciao!",
                "$timeGreet! Come va?"
            ).random()
            "sassy" -> listOf(
                "Oh, finalmente ti fai vivo!",
                "$timeGreet! Era ora!",
                "Eccoti! Ti stavo aspettando, sai?"
            ).random()
            else -> "$timeGreet $trainerName!"
        }
    }

    /**
     * The mood parameter is not read anywhere in this method; replies depend only on health,
     * nature and, for "lonely", friendship.
     */
    private fun generateHowAreYou(nature: String, hpPercent: Int, friendship: Int, mood: String): String {
        // Health is checked before nature, so a badly hurt creature never gives its cheerful line;
        // thresholds are strict, e.g. 25 goes to the next band and 24 stays here.
        if (hpPercent < 25) {
            return when (nature.lowercase()) {
                "brave" -> "Sono ferito... ma non mi arrendo. Mai."
                "jolly" -> "Ahi... sono un po' malconcio... ma sorrido lo stesso!"
                "stoic" -> "Ho subito danni. Necessito cure."
                "timid" -> "N-non sto bene... mi fa male..."
                else -> "Potrei stare meglio... sono ferito."
            }
        }

        // Reached only at 25 or more, so this band covers 25 to 49; at 50 the nature-based lines
        // take over. Only "brave" and "timid" get their own wording here.
        if (hpPercent < 50) {
            return when (nature.lowercase()) {
                "brave" -> "Qualche graffio, ma niente di grave."
                "timid" -> "Un po'... acciaccato..."
                else -> "Ho preso qualche colpo, ma sto bene."
            }
        }

        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "Sto bene, grazie! E tu come stai?",
                "Tutto okay! Spero anche per te!",
                "Bene! Grazie della gentilezza!"
            ).random()
            "adamant", "brave" -> listOf(
                "In perfetta forma.",
                "Forte come sempre.",
                "Pronto a tutto.",
                "Mai stato meglio."
            ).random()
            "lonely" -> if (friendship >= 150) listOf(
                "Meglio ora che sei qui...",
                "Bene... quando ci sei tu.",
                "Sto bene... grazie per chiedermelo. Significa molto."
            ).random() else "Sto... bene. S\u00ec."
            "bashful", "timid" -> listOf(
                "S-sto bene... grazie...",
                "Tutto okay... credo...",
                "Bene... *sorrisino timido*",
                "Non male... e tu?"
            ).random()
            "calm", "careful" -> listOf(
                "Sto bene, grazie per la premura.",
                "Tutto tranquillo, e tu?",
                "Sereno. Niente di cui preoccuparsi.",
                "Bene, grazie."
            ).random()
            "lazy", "relaxed" -> listOf(
                "Bene... rilassato come sempre...",
                "Tranquillo... tutto okay...",
                "Mmh... bene... *sbadiglio*"
            ).random()
            "jolly", "naive" -> listOf(
                "Sto benissimo! Mai stato meglio!",
                "Alla grande! E tu?",
                "Super! Pieno di energia!",
                "Fantastico! Pronto per qualsiasi cosa!",
                "Benone! Grazie per chiedermelo!"
            ).random()
            "sassy" -> listOf(
                "Magnificamente, come sempre!",
                "Perfetto, ovviamente!",
                "Da dio! Come potrebbe essere altrimenti?",
                "Bene bene! Grazie per l'interesse!"
            ).random()
            else -> listOf(
                "Sto bene, grazie!",
                "Tutto okay!",
                "Bene! E tu?"
            ).random()
        }
    }

    private fun generateWhatDoing(nature: String, trainerName: String, timeOfDay: String, weather: String): String {
        // Weather outranks time of day: rain at night gives the rain activity, not the stars. Both
        // strings are compared exactly and case-sensitively.
        val activity = when {
            weather == "rain" -> "guardo la pioggia"
            weather == "snow" -> "osservo la neve"
            timeOfDay == "night" -> "guardo le stelle"
            timeOfDay == "morning" -> "mi godo l'aria fresca"
            else -> "sto qui"
        }

        // Only some lines embed the activity, so weather and time may not show in the reply;
        // trainerName is used only by "gentle".
        return when (nature.lowercase()) {
            "gentle" -> listOf(
                "Sto pensando a te, $trainerName!",
                "Osservo il mondo... \u00e8 cos\u00ec bello.",
                "Niente di speciale, ma sono contento cos\u00ec.",
                "Sto $activity. \u00c8 tranquillo."
            ).random()
            "lonely" -> listOf(
                "Sto... qui. Con te. \u00c8 tutto ci\u00f2 che voglio.",
                "Ti guardo... mi piace stare vicino.",
                "Niente... aspetto solo... te.",
                "$activity... ma preferisco guardarti."
            ).random()
            "calm" -> listOf(
                "Osservo l'ambiente. \u00c8 pacifico qui.",
                "Nulla di particolare. Mi godo il momento.",
                "Rifletto... penso a varie cose.",
                "Sto $activity. \u00c8 rilassante."
            ).random()
            "lazy", "relaxed" -> listOf(
                "Riposo... come al solito...",
                "Assolutamente niente. Ed \u00e8 bellissimo.",
                "Mi rilasso... \u00e8 un duro lavoro, sai?",
                "Sto $activity... con calma..."
            ).random()
            "brave" -> listOf(
                "Faccio la guardia. Sempre allerta.",
                "Mi tengo pronto per qualsiasi minaccia.",
                "Aspetto la prossima sfida.",
                "Vigilo. \u00c8 il mio dovere."
            ).random()
            "jolly", "naive" -> listOf(
                "Sto qui con te! Cosa c'\u00e8 di meglio?",
                "Aspetto che succeda qualcosa di divertente!",
                "Niente di speciale! Vogliamo fare qualcosa insieme?",
                "Penso a cosa potremmo fare! Hai idee?"
            ).random()
            "sassy" -> listOf(
                "Esisto magnificamente, come sempre!",
                "Aspetto che TU faccia qualcosa di interessante!",
                "Niente di che. Proponi qualcosa!",
                "Mi chiedo perch\u00e9 me lo chiedi... sono qui con te!"
            ).random()
            "timid" -> listOf(
                "N-niente di particolare... $activity...",
                "Sto qui... vicino a te...",
                "Ti seguo... tutto qui..."
            ).random()
            else -> "Sto qui con te! Cosa vuoi fare?"
        }
    }

    /**
     * Replies carry no random choice, so the same nature always gives the same sentence; "timid"
     * omits the level and "gentle" omits it too.
     */
    private fun generateWhoAreYou(pokemonName: String, speciesName: String, nature: String, level: Int): String {
        return when (nature.lowercase()) {
            "gentle" -> "Mi chiamo $pokemonName! Sono un $speciesName e sono felice di conoscerti!"
            "lonely" -> "$pokemonName... sono qui da un po'... livello $level."
            "calm" -> "Sono $pokemonName, un $speciesName. Attualmente livello $level."
            "brave" -> "Il mio nome \u00e8 $pokemonName. Sono un $speciesName, livello $level. Ricordalo."
            "jolly" -> "Sono $pokemonName! Un $speciesName di livello $level! Piacere!"
            "sassy" -> "$pokemonName, ovviamente! $speciesName livello $level! Come se potessi dimenticarlo!"
            "timid" -> "M-mi chiamo $pokemonName... sono un $speciesName..."
            else -> "Sono $pokemonName, un $speciesName di livello $level!"
        }
    }

    /**
     * Three tiers from friendship: 200 and up is deep, 120 to 199 is medium, below 120 is the mild
     * reply. Each inner when checks deep first, since any deep value also passes the medium test.
     */
    private fun generateLoveResponse(nature: String, trainerName: String, friendship: Int): String {
        // For example friendship 200 gives the deep line, 199 and 120 give the medium line, 119
        // gives the low one.
        val isDeep = friendship >= 200
        val isMedium = friendship >= 120

        return when (nature.lowercase()) {
            "gentle" -> when {
                isDeep -> "Oh $trainerName... *commosso* Ti amo con tutto il cuore..."
                isMedium -> "Ti voglio tanto bene anche io! Sei speciale per me!"
                else -> "Grazie! Anche tu mi piaci molto!"
            }
            "lonely" -> when {
                isDeep -> "*occhi lucidi* Nessuno... nessuno mi ha mai amato cos\u00ec... non lasciarmi mai..."
                isMedium -> "Ti voglio bene... tanto. Non andartene, okay?"
                else -> "Davvero? *sorpreso* ...grazie... significa molto."
            }
            "calm" -> when {
                isDeep -> "Anche io ti amo, $trainerName. Profondamente e sinceramente."
                isMedium -> "Anche io ti voglio bene. Il nostro legame \u00e8 importante per me."
                else -> "Grazie. Apprezzo le tue parole."
            }
            "brave" -> when {
                isDeep -> "Il mio cuore \u00e8 tuo, $trainerName. Per sempre. Darei la vita per te."
                isMedium -> "Il mio rispetto e affetto per te sono profondi."
                else -> "Stai guadagnando il mio rispetto, $trainerName."
            }
            "jolly" -> when {
                isDeep -> "TI VOGLIO UN MONDO DI BENE $trainerName! Sei la persona pi\u00f9 importante per me!"
                isMedium -> "Certo che ti voglio bene! Tantissimo!"
                else -> "Ti voglio bene! Stiamo diventando grandi amici!"
            }
            "sassy" -> when {
                isDeep -> "Tsk... *arrossisce* ...anch'io ti amo, okay?! Contento adesso?!"
                isMedium -> "Beh, certo che ti voglio bene! Sei fortunato ad avermi!"
                else -> "Hmph. Non sei male, devo ammetterlo."
            }
            "timid" -> when {
                isDeep -> "*arrossisce molto* A-anch'io ti amo... tanto tanto..."
                isMedium -> "*imbarazzato* S-s\u00ec... ti voglio bene..."
                else -> "*timidamente* A-anche io... credo..."
            }
            else -> when {
                isDeep -> "Ti amo anch'io, $trainerName. Pi\u00f9 di quanto le parole possano esprimere."
                isMedium -> "Anche io ti voglio bene!"
                else -> "Grazie! Stiamo costruendo un bel rapporto!"
            }
        }
    }

    /**
     * Only "jolly" draws from a list; the other natures, including unmatched ones, always return
     * the same fixed line.
     */
    private fun generateHungryResponse(nature: String): String {
        // Unlike the other replies, "relaxed" is matched alone here, so a "lazy" nature falls
        // through to the default answer.
        return when (nature.lowercase()) {
            "calm" -> "Un po'. Potremmo fare una pausa."
            "brave" -> "Un guerriero \u00e8 sempre pronto a mangiare! Alimenta la forza!"
            "jolly" -> listOf(
                "S\u00ec! Ho una fame! Hai qualcosa di buono?",
                "CIBO! Che domanda! Sempre!",
                "Un pochino! Cosa c'\u00e8 da mangiare?"
            ).random()
            "sassy" -> "Potrei mangiare qualcosa di DELIZIOSO. Non cose qualsiasi, eh!"
            "timid" -> "F-forse un pochino..."
            "relaxed" -> "Sempre... il cibo \u00e8 vita..."
            else -> "S\u00ec, potrei mangiare qualcosa!"
        }
    }

}
