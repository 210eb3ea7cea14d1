/*
 * Matches a chat message against fixed keyword lists and, when one list hits, returns a canned
 * reply shaped by the speaker's nature; HP, level, friendship and the two names fill in some of
 * the replies. answerSimpleQuestion lowercases and trims the message once, then tests topic blocks
 * in a fixed order and hands off to the first private answer function whose block matches. A
 * message that no block recognises yields null. Each answer function lowercases the nature and
 * picks a branch with a when, and any nature it does not list falls to an else branch. The object
 * holds no state, so calls are independent and can come in any order.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * Risposte istantanee per domande comuni.
 * Nessun modello AI richiesto.
 */
object SimpleConversation {
    
    /**
     * Prova a rispondere a domande semplici.
     * Ritorna null se non riconosce la domanda.
     */
    fun answerSimpleQuestion(
        message: String,
        pokemonName: String,
        nature: String,
        trainerName: String,
        friendship: Int,
        currentHp: Int,
        maxHp: Int,
        level: Int,
        mood: String? = null
    ): String? {
        // Lowercasing and trimming here lets the exact comparisons further down (greetings, ok,
        // yes, no) ignore case and surrounding spaces, so "  OK " becomes "ok". Punctuation is
        // kept, so "ok!" or "yes." fail those exact checks and end in null unless a substring
        // check catches them.
        val msg = message.lowercase().trim()
        
        // STATO: Come stai? / Tutto bene?
        if (msg.contains("come stai") || msg.contains("come va") || 
            msg.contains("tutto bene") || msg.contains("stai bene") ||
            msg.contains("come ti senti") ||
            msg.contains("how are you") || msg.contains("how do you feel") ||
            msg.contains("are you okay") || msg.contains("you alright") ||
            msg.contains("how's it going") || msg.contains("you good")) {
            // Blocks are tested top to bottom and the first hit returns, so a message with several
            // topics is answered by the earliest one. For example, "ciao, come stai?" reaches this
            // block before the greeting block and gets a how-are-you reply.
            return answerHowAreYou(nature, currentHp, maxHp, friendship, mood)
        }
        
        // ATTIVITÀ: Cosa fai? / Che fai?
        if (msg.contains("che fai") || msg.contains("cosa fai") || 
            msg.contains("cosa stai facendo") || msg.contains("che stai facendo") ||
            msg.contains("what are you doing") || msg.contains("whatcha doing") ||
            msg.contains("what do you do") || msg.contains("what's up")) {
            // "what's up" is routed here as an activity question rather than a greeting, because
            // this block runs before any greeting check.
            return answerWhatDoingNow(nature, trainerName)
        }
        
        // IDENTITÀ: Chi sei? / Come ti chiami?
        if (msg.contains("chi sei") || msg.contains("come ti chiami") || 
            msg.contains("il tuo nome") || msg.contains("qual e' il tuo nome") ||
            msg.contains("qual è il tuo nome") ||
            msg.contains("who are you") || msg.contains("what's your name") ||
            msg.contains("your name") || msg.contains("what are you called")) {
            // Any message containing "il tuo nome" or "your name" lands here, which already takes
            // in the longer phrasings listed beside them.
            return answerWhoAreYou(pokemonName, nature)
        }
        
        // CIBO: Hai fame? / Mangiare?
        if (msg.contains("hai fame") || msg.contains("fame") || 
            msg.contains("mangiare") || msg.contains("hungry") ||
            Regex("\\beat\\b").containsMatchIn(msg) || msg.contains("food") ||
            msg.contains("wanna eat")) {
            // Short keywords such as "fame" match inside longer words as well, while "eat" must
            // stand as a whole word. Any message containing those letters is answered as a food
            // question, unless an earlier block has already matched.
            return answerHungry(nature)
        }
        
        // SONNO: Sei stanco? / Vuoi dormire?
        if (msg.contains("stanco") || msg.contains("dormire") || msg.contains("sonno") ||
            msg.contains("tired") || msg.contains("sleepy") || msg.contains("sleep") ||
            msg.contains("exhausted")) {
            // "sleep" alone already matches "sleepy" and any longer word built on those letters,
            // so all of them get a tiredness reply.
            return answerTired(nature)
        }
        
        // AFFETTO: Mi vuoi bene? / Mi ami?
        if (msg.contains("mi vuoi bene") || msg.contains("mi ami") ||
            msg.contains("ti voglio bene") || msg.contains("ti amo") ||
            msg.contains("do you love me") || msg.contains("i love you") ||
            msg.contains("love me") || msg.contains("do you like me") ||
            msg.contains("love you")) {
            // This block comes before the preferences block, so "do you like me" is caught here as
            // an affection question even though it also contains "do you like". Friendship is
            // passed on to choose between two reply tiers.
            return answerLove(nature, trainerName, friendship)
        }
        
        // FORZA: Sei forte? / Quanto sei forte?
        if (msg.contains("sei forte") || msg.contains("forte sei") ||
            msg.contains("are you strong") || msg.contains("how strong") ||
            msg.contains("your strength") || msg.contains("how powerful")) {
            // The level is passed on both to pick a strength label and to be quoted in the reply.
            return answerStrength(nature, level)
        }
        
        // LUOGO: Dove siamo? / Che posto è?
        if (msg.contains("dove siamo") || msg.contains("che posto") || 
            msg.contains("siamo dove") || msg.contains("where are we") ||
            msg.contains("what place") || msg.contains("where is this")) {
            // No location data is passed on, so the reply depends on the nature alone.
            return answerWhere(nature)
        }
        
        // PREFERENZE: Cosa ti piace? / Ti piace?
        if (msg.contains("cosa ti piace") || msg.contains("ti piace") ||
            msg.contains("what do you like") || msg.contains("do you like") ||
            msg.contains("your favorite") || msg.contains("what you like")) {
            // "ti piace" and "do you like" make this block catch most questions about liking
            // something, but only after the affection block has had its turn.
            return answerLikes(nature, trainerName)
        }
        
        // GIOCO: Giocare? / Vuoi giocare?
        if (msg.contains("giocare") || msg.contains("giochiamo") || 
            msg.contains("vuoi giocare") || msg.contains("play") ||
            msg.contains("wanna play") || msg.contains("let's play") ||
            msg.contains("want to play")) {
            // "play" is a plain substring test, so it already covers "wanna play", "let's play"
            // and "want to play", and any longer word that contains it.
            return answerPlay(nature)
        }
        
        // PRONTO: Sei pronto? / Pronti?
        if (msg.contains("pronto") || msg.contains("pronti") || 
            msg.contains("sei pronto") || msg.contains("ready") ||
            msg.contains("are you ready") || msg.contains("you ready")) {
            // Current and maximum HP are forwarded so that a badly hurt speaker can answer
            // differently. "ready" is also a substring test and matches inside longer words.
            return answerReady(nature, currentHp, maxHp)
        }
        
        // SALUTI
        if (msg == "ciao" || msg == "ehi" || msg == "hey" || msg == "salve" || 
            msg.startsWith("ciao ") || msg.startsWith("ehi ") ||
            msg == "hi" || msg == "hello" || msg == "yo" || msg == "sup" ||
            msg.startsWith("hi ") || msg.startsWith("hello ") || msg.startsWith("hey ")) {
            // Unlike the topic blocks, greetings need the whole message to be the word, or to
            // start with it followed by a space. So "hi there" matches, while "this" or "hey!" do
            // not. "ehi, come va" never gets here because the how-are-you block claimed it first.
            return answerGreeting(nature, trainerName)
        }
        
        // Time-of-day greetings are substring tests, so they are recognised anywhere in the
        // message, provided no earlier block matched.
        if (msg.contains("buongiorno") || msg.contains("buonasera") || 
            msg.contains("buonanotte") || msg.contains("good morning") ||
            msg.contains("good evening") || msg.contains("good night") || 
            msg.contains("goodnight") || msg.contains("goodmorning")) {
            // The lowercased message is passed on because the reply has to echo which of the
            // greetings was used.
            return answerTimeGreeting(nature, trainerName, msg)
        }
        
        // RINGRAZIAMENTI
        if (msg.contains("grazie") || msg.contains("thank") || 
            msg.contains("thanks") || msg.contains("thx") || Regex("\\bty\\b").containsMatchIn(msg)) {
            // "thank" already covers "thanks", and "ty" matches only as a whole word, provided
            // nothing earlier matched.
            return answerThanks(nature)
        }
        
        // SCUSE
        if (msg.contains("scusa") || msg.contains("scusami") || 
            msg.contains("perdonami") || msg.contains("sorry") ||
            msg.contains("my bad") || msg.contains("forgive me") ||
            msg.contains("apologize")) {
            // "scusa" already covers "scusami". Thanks are tested before apologies, so "grazie e
            // scusa" gets a thank-you reply.
            return answerSorry(nature, trainerName)
        }
        
        // COMPLIMENTI / LODE
        if (msg.contains("bravo") || msg.contains("bravissimo") || 
            msg.contains("grande") || msg.contains("ottimo") || 
            msg.contains("fantastico") || msg.contains("good job") ||
            msg.contains("well done") || msg.contains("amazing") ||
            msg.contains("awesome") || msg.contains("great job") ||
            msg.contains("nice")) {
            // Praise words are matched as substrings, so "grande" or "nice" anywhere in a sentence
            // counts as a compliment unless an earlier topic claimed the message.
            return answerPraise(nature, trainerName)
        }
        
        // OK / DACCORDO
        if (msg == "ok" || msg == "okay" || msg == "va bene" || 
            msg == "d'accordo" || msg == "sure" || msg == "fine" ||
            msg == "all right" || msg == "alright") {
            // From here on only exact whole-message matches are used, so these short
            // acknowledgements never fire inside longer sentences.
            return answerOk(nature)
        }
        
        // SI / NO
        if (msg == "si" || msg == "sì" || msg == "yes" || msg == "yeah" ||
            msg == "yep" || msg == "ya" || msg == "si'" || msg == "yup") {
            // The plain "si" and the accented and apostrophe forms are each accepted as separate
            // exact strings.
            return answerYes(nature)
        }
        
        // No is checked last. A message that passes every block without a match falls through to
        // the null return below.
        if (msg == "no" || msg == "nope" || msg == "nah") {
            return answerNo(nature)
        }
        
        // Domanda non riconosciuta
        return null
    }
    
    // ========== RISPOSTE PERSONALIZZATE PER NATURA ==========
    
    private fun answerHowAreYou(nature: String, currentHp: Int, maxHp: Int, friendship: Int, mood: String?): String {
        // The percentage is truncated toward zero. 29 of 100 gives 29, and 59 of 200 gives 29
        // (29.5 cut down), so both are below the threshold, while 60 of 200 gives 30 and takes the
        // normal path. With maxHp 0 the float division gives NaN for 0 HP, which toInt maps to 0
        // and treats as hurt. For a positive HP it gives Infinity, which toInt maps to
        // Int.MAX_VALUE and treats as healthy.
        val hpPercent = (currentHp.toFloat() / maxHp * 100).toInt()
        
        // Considera HP
        if (hpPercent < 30) {
            // The low-HP branch tells apart only brave, jolly and timid. Every other nature,
            // including adamant, gets the generic hurt line here.
            return when (nature.lowercase()) {
                "brave" -> Lang.t("Sono ferito... ma resisto. Non preoccuparti per me.",
                    "I'm hurt... but I'll endure. Don't worry about me.")
                "jolly" -> Lang.t("Ahi ahi... sono un po' malconcio, ma sorrido comunque!",
                    "Ouch ouch... I'm a bit banged up, but I'm still smiling!")
                "timid" -> Lang.t("N-non sto molto bene... mi fa male...",
                    "I-I'm not doing so well... it hurts...")
                else -> Lang.t("Potrei stare meglio... sono un po' ferito.", "Could be better... I'm a bit hurt.")
            }
        }
        
        // Each branch hands an Italian and an English list of three lines to Lang.tList, and
        // random() picks one element of the result, so repeated questions can get different
        // wording. Natures listed together share the same lines.
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(listOf(
                "In forma. Pronto a tutto.",
                "Sto bene. Forte come sempre.",
                "Mai stato meglio. E tu?"
            ), listOf(
                "In top shape. Ready for anything.",
                "I'm fine. Strong as always.",
                "Never been better. And you?"
            )).random()
            
            "gentle" -> Lang.tList(listOf(
                "Sto bene, grazie. E tu come stai?",
                "Tutto bene, grazie per la gentilezza.",
                "Bene! Spero anche tu."
            ), listOf(
                "I'm well, thank you. And how are you?",
                "All good, thanks for being so kind.",
                "Good! I hope you are too."
            )).random()
            
            "jolly", "naive" -> Lang.tList(listOf(
                "Sto benissimo! Grazie per chiedermelo!",
                "Alla grande! Oggi mi sento carico!",
                "Super bene! E tu come stai?"
            ), listOf(
                "I'm doing great! Thanks for asking!",
                "Awesome! I'm feeling pumped today!",
                "Super good! How about you?"
            )).random()
            
            "calm", "careful" -> Lang.tList(listOf(
                "Sto bene, grazie. Tutto tranquillo.",
                "Bene, grazie per la premura.",
                "Sereno. E tu come stai?"
            ), listOf(
                "I'm well, thank you. Everything's peaceful.",
                "Good, thanks for your concern.",
                "At ease. How are you?"
            )).random()
            
            "sassy" -> Lang.tList(listOf(
                "Magnificamente, come sempre!",
                "Bene, ovviamente. Perche' non dovrei?",
                "Perfetto! Grazie per chiedere."
            ), listOf(
                "Magnificently, as always!",
                "Fine, obviously. Why wouldn't I be?",
                "Perfect! Thanks for asking."
            )).random()
            
            "bashful", "timid" -> Lang.tList(listOf(
                "S-sto bene... grazie...",
                "Tutto okay... credo...",
                "Bene... e tu?"
            ), listOf(
                "I-I'm fine... thanks...",
                "All okay... I think...",
                "Good... and you?"
            )).random()
            
            "lonely" -> Lang.tList(listOf(
                "Meglio ora che mi parli...",
                "Sto bene... quando sei qui.",
                "Bene... grazie per chiedermelo."
            ), listOf(
                "Better now that you're talking to me...",
                "I'm fine... when you're here.",
                "Good... thanks for asking."
            )).random()
            
            else -> Lang.tList(listOf(
                "Sto bene, grazie!",
                "Tutto okay! E tu?",
                "Bene! Grazie per chiedere."
            ), listOf(
                "I'm fine, thanks!",
                "All good! And you?",
                "Good! Thanks for asking."
            )).random()
        }
    }
    
    private fun answerWhatDoingNow(nature: String, trainerName: String): String {
        // Like the healthy branch of answerHowAreYou, every nature here has three candidate lines
        // and random() picks one on each call. "lazy" and "relaxed" share a branch, as do "jolly"
        // and "naive".
        return when (nature.lowercase()) {
            "brave" -> Lang.tList(listOf(
                "Sto facendo la guardia. Sempre allerta.",
                "Mi tengo pronto per qualsiasi cosa.",
                "Sto aspettando la prossima sfida."
            ), listOf(
                "Standing guard. Always alert.",
                "Keeping myself ready for anything.",
                "Waiting for the next challenge."
            )).random()
            
            "jolly", "naive" -> Lang.tList(listOf(
                "Sto qui con te! Cosa c'e' di meglio?",
                "Niente di speciale! Aspetto che succeda qualcosa di divertente!",
                "Sto pensando a cosa potremmo fare insieme!"
            ), listOf(
                "I'm here with you! What could be better?",
                "Nothing special! Waiting for something fun to happen!",
                "I'm thinking about what we could do together!"
            )).random()
            
            "calm" -> Lang.tList(listOf(
                "Sto osservando l'ambiente intorno a noi.",
                "Nulla di particolare. Mi godo il momento.",
                "Sto riflettendo..."
            ), listOf(
                "I'm observing our surroundings.",
                "Nothing in particular. Enjoying the moment.",
                "I'm reflecting..."
            )).random()
            
            "sassy" -> Lang.tList(listOf(
                "Cosa faccio? Esisto magnificamente!",
                "Sto aspettando che tu faccia qualcosa di interessante!",
                "Niente di che. Tu che vuoi fare?"
            ), listOf(
                "What am I doing? Existing magnificently!",
                "I'm waiting for you to do something interesting!",
                "Nothing much. What do you want to do?"
            )).random()
            
            "timid" -> Lang.tList(listOf(
                "N-niente di particolare... sto qui...",
                "Ti sto... seguendo...",
                "Sto attento a quello che succede intorno..."
            ), listOf(
                "N-nothing in particular... just here...",
                "I'm... following you...",
                "I'm keeping an eye on what's happening around..."
            )).random()
            
            "lonely" -> Lang.tList(listOf(
                "Sto qui... con te. Mi basta questo.",
                "Ti guardo... mi piace stare vicino a te.",
                "Niente... solo... stare insieme."
            ), listOf(
                "I'm here... with you. That's enough for me.",
                "I'm watching you... I like being close to you.",
                "Nothing... just... being together."
            )).random()
            
            "lazy", "relaxed" -> Lang.tList(listOf(
                "Sto riposando... come al solito...",
                "Niente... assolutamente niente. Ed e' bellissimo.",
                "Mi rilasso un po'..."
            ), listOf(
                "I'm resting... as usual...",
                "Nothing... absolutely nothing. And it's beautiful.",
                "Just relaxing a bit..."
            )).random()
            
            else -> Lang.tList(listOf(
                "Sto qui con te!",
                "Niente di speciale, e tu?",
                "Aspetto di vedere cosa facciamo!"
            ), listOf(
                "I'm here with you!",
                "Nothing special, how about you?",
                "Waiting to see what we do!"
            )).random()
        }
    }
    
    private fun answerWhoAreYou(pokemonName: String, nature: String): String {
        // The name is interpolated into both the Italian and the English text before either
        // reaches Lang.t, so each text is complete on its own.
        return when (nature.lowercase()) {
            "brave" -> Lang.t("Sono $pokemonName. Non dimenticarlo.", "I'm $pokemonName. Don't forget it.")
            "jolly" -> Lang.t("Sono $pokemonName! Piacere di conoscerti! ...Aspetta, gia' ci conosciamo!",
                "I'm $pokemonName! Nice to meet you! ...Wait, we already know each other!")
            "calm" -> Lang.t("Il mio nome e' $pokemonName.", "My name is $pokemonName.")
            "sassy" -> Lang.t("$pokemonName, ovviamente! Come se non lo sapessi!",
                "$pokemonName, obviously! As if you didn't know!")
            "timid" -> Lang.t("M-mi chiamo $pokemonName...", "M-my name is $pokemonName...")
            else -> Lang.t("Sono $pokemonName!", "I'm $pokemonName!")
        }
    }
    
    private fun answerHungry(nature: String): String {
        // The nature is compared in lowercase, so "Brave" and "BRAVE" both take the brave branch.
        // Any nature not listed, for example "hardy", gets the else reply.
        return when (nature.lowercase()) {
            "brave" -> Lang.t("Un guerriero e' sempre pronto a mangiare!", "A warrior is always ready to eat!")
            "jolly" -> Lang.t("Un po' si! Hai qualcosa di buono?", "A little! Got anything tasty?")
            "sassy" -> Lang.t("Potrei mangiare qualcosa di delizioso...", "I could eat something delicious...")
            "timid" -> Lang.t("F-forse un pochino...", "M-maybe a little bit...")
            else -> Lang.t("Si, potrei mangiare qualcosa!", "Yeah, I could eat something!")
        }
    }
    
    private fun answerTired(nature: String): String {
        // "lazy" and "relaxed" share one branch, and brave, jolly and timid each have their own
        // line.
        return when (nature.lowercase()) {
            "lazy", "relaxed" -> Lang.t("Sempre... un pisolino sarebbe perfetto...", "Always... a nap would be perfect...")
            "brave" -> Lang.t("I guerrieri non si stancano! ...Quasi mai.", "Warriors don't get tired! ...Almost never.")
            "jolly" -> Lang.t("Stanco? Mai! Ho troppa energia!", "Tired? Never! I have too much energy!")
            "timid" -> Lang.t("Un po'... forse...", "A little... maybe...")
            else -> Lang.t("Un po', ma posso continuare!", "A bit, but I can keep going!")
        }
    }
    
    private fun answerLove(nature: String, trainerName: String, friendship: Int): String {
        // The threshold is inclusive: 180 gives the warmer reply, while 179 gives the milder one.
        // Four of the six warmer replies name the trainer.
        val isHighFriendship = friendship >= 180
        // Each branch is a single if-else on that flag, so every nature has exactly two possible
        // replies.
        return when (nature.lowercase()) {
            "lonely" -> if (isHighFriendship) Lang.t("Tu sei tutto per me, $trainerName... non lasciarmi mai.", "You're everything to me, $trainerName... never leave me.") else Lang.t("Spero che potremo volerci bene...", "I hope we can grow to love each other...")
            "jolly" -> if (isHighFriendship) Lang.t("CERTO CHE SI'! Ti voglio un mondo di bene, $trainerName!", "OF COURSE I DO! I love you to bits, $trainerName!") else Lang.t("Si! Ti voglio bene!", "Yes! I love you!")
            "sassy" -> if (isHighFriendship) Lang.t("Ovviamente! Chi non mi amerebbe? ...E anch'io ti amo, ok?", "Obviously! Who wouldn't love me? ...And I love you too, okay?") else Lang.t("Beh... non sei male.", "Well... you're not bad.")
            "timid" -> if (isHighFriendship) Lang.t("*arrossisce* S-si... ti voglio tanto bene...", "*blushes* Y-yes... I love you so much...") else Lang.t("*imbarazzato* A-anche io...", "*embarrassed* M-me too...")
            "brave" -> if (isHighFriendship) Lang.t("Il mio rispetto e affetto per te sono immensi, $trainerName.", "My respect and affection for you are immense, $trainerName.") else Lang.t("Stai guadagnando il mio rispetto.", "You're earning my respect.")
            else -> if (isHighFriendship) Lang.t("Certo che ti voglio bene, $trainerName!", "Of course I love you, $trainerName!") else Lang.t("Anche io! Stiamo diventando buoni amici!", "Me too! We're becoming good friends!")
        }
    }
    
    private fun answerStrength(nature: String, level: Int): String {
        // Both the Italian and the English label are worked out before Lang.t receives them. For
        // example, level 55 fails the 80 test, passes the 50 test, and yields "molto forte" and
        // "very strong".
        val strength = Lang.t(
            when {
                // Checks run from highest to lowest bound, so the first true condition wins. Level
                // 80 or more gets the top label.
                level >= 80 -> "leggendario"
                level >= 50 -> "molto forte"
                // 30 is the lowest bound for a named tier. 29 and anything below, including 0 or
                // negative levels, fall to the growing label.
                level >= 30 -> "abbastanza forte"
                else -> "in crescita"
            },
            when {
                // These bounds mirror the Italian ones above, so both texts describe the same tier
                // for any level.
                level >= 80 -> "legendary"
                level >= 50 -> "very strong"
                level >= 30 -> "fairly strong"
                else -> "still growing"
            }
        )
        // The sassy branch quotes the level but not the computed label, while every other branch
        // uses both.
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.t("Sono $strength! Livello $level e in continua crescita!",
                "I'm $strength! Level $level and always growing stronger!")
            "modest", "timid" -> Lang.t("Sono... $strength, credo. Livello $level.",
                "I'm... $strength, I think. Level $level.")
            "sassy" -> Lang.t("FORTISSIMO ovviamente! Sono livello $level!",
                "SUPER STRONG obviously! I'm level $level!")
            else -> Lang.t("Sono al livello $level, mi considero $strength!",
                "I'm at level $level, I'd say I'm $strength!")
        }
    }
    
    private fun answerWhere(nature: String): String {
        // Every reply avoids naming a place and depends only on the nature.
        return when (nature.lowercase()) {
            "calm" -> Lang.t("Dovremmo guardare la mappa per essere sicuri.", "We should check the map to be sure.")
            "brave" -> Lang.t("Ovunque siamo, sono pronto ad affrontarlo.", "Wherever we are, I'm ready to face it.")
            "jolly" -> Lang.t("Non lo so esattamente, ma e' un bel posto!", "I don't know exactly, but it's a nice place!")
            "timid" -> Lang.t("N-non sono sicuro... spero sia un posto sicuro...", "I-I'm not sure... I hope it's a safe place...")
            else -> Lang.t("Da qualche parte! L'importante e' che siamo insieme.", "Somewhere! What matters is that we're together.")
        }
    }
    
    private fun answerLikes(nature: String, trainerName: String): String {
        // Only the else branch names the trainer. Natures such as gentle and lonely, which get no
        // branch in several other answers, have their own line here.
        return when (nature.lowercase()) {
            "gentle" -> Lang.t("Mi piace prendermi cura degli altri e stare con te.", "I like taking care of others and being with you.")
            "lonely" -> Lang.t("Mi piace... stare con te. Tutto qui.", "I like... being with you. That's all.")
            "calm" -> Lang.t("Mi piace la tranquillita' e i momenti di pace.", "I like tranquility and peaceful moments.")
            "brave" -> Lang.t("Mi piace combattere e diventare piu' forte!", "I like battling and getting stronger!")
            "jolly" -> Lang.t("Mi piace giocare, correre, e stare con te!", "I like playing, running, and being with you!")
            "sassy" -> Lang.t("Mi piace essere ammirato! E anche il buon cibo.", "I like being admired! And good food too.")
            else -> Lang.t("Mi piace stare con te, $trainerName!", "I like being with you, $trainerName!")
        }
    }
    
    private fun answerPlay(nature: String): String {
        // Every branch returns one fixed pair of texts, with no random choice. Unlike answerTired,
        // here "lazy" has a branch of its own without "relaxed".
        return when (nature.lowercase()) {
            "lazy" -> Lang.t("Giocare? Forse qualcosa di tranquillo...", "Play? Maybe something calm...")
            "brave" -> Lang.t("Giocare? Preferirei allenarmi... ma va bene!", "Play? I'd rather train... but alright!")
            "jolly", "naive" -> Lang.t("SI'! GIOCHIAMO! Cosa facciamo?!", "YES! LET'S PLAY! What do we do?!")
            "sassy" -> Lang.t("Mmh, dipende dal gioco. Proponi!", "Hmm, depends on the game. You suggest!")
            "timid" -> Lang.t("G-giocare? Okay... cosa vuoi fare?", "P-play? Okay... what do you want to do?")
            else -> Lang.t("Certo! A cosa giochiamo?", "Sure! What do we play?")
        }
    }
    
    private fun answerReady(nature: String, currentHp: Int, maxHp: Int): String {
        // This uses the same truncated percentage and 30 percent threshold as answerHowAreYou, so
        // both answers agree on when the speaker counts as hurt. For example, 14 of 50 HP gives 28
        // and takes the hurt branch.
        val hpPercent = (currentHp.toFloat() / maxHp * 100).toInt()
        if (hpPercent < 30) {
            // At low HP only brave still claims to be ready. Adamant, which shares brave's line
            // further down, falls to else here and suggests healing first.
            return when (nature.lowercase()) {
                "brave" -> Lang.t("Sono ferito, ma... sono pronto!", "I'm hurt, but... I'm ready!")
                "timid" -> Lang.t("N-non mi sento molto bene...", "I-I'm not feeling so good...")
                else -> Lang.t("Forse dovremmo curarci prima...", "Maybe we should heal up first...")
            }
        }
        // This is reached only at 30 percent HP or more, and adamant and brave share the eager
        // line.
        return when (nature.lowercase()) {
            "adamant", "brave" -> Lang.t("Sempre pronto! Andiamo!", "Always ready! Let's go!")
            "jolly" -> Lang.t("PRONTISSIMO! Cosa facciamo?!", "SO READY! What are we doing?!")
            "calm" -> Lang.t("Sono pronto. Quando vuoi.", "I'm ready. Whenever you are.")
            "sassy" -> Lang.t("Nato pronto! La domanda e': lo sei TU?", "Born ready! The question is: are YOU?")
            "timid" -> Lang.t("C-credo di si...", "I-I think so...")
            else -> Lang.t("Si, sono pronto!", "Yes, I'm ready!")
        }
    }
    
    private fun answerGreeting(nature: String, trainerName: String): String {
        // The trainer's name appears only in the brave, jolly and default replies.
        return when (nature.lowercase()) {
            "brave" -> Lang.t("Salve, $trainerName.", "Greetings, $trainerName.")
            "jolly" -> Lang.t("Ciao $trainerName! Che bello vederti!", "Hey $trainerName! So great to see you!")
            "sassy" -> Lang.t("Oh, ciao! Finalmente!", "Oh, hi! Finally!")
            "timid" -> Lang.t("C-ciao...", "H-hi...")
            "lonely" -> Lang.t("Ciao... mi mancavi.", "Hi... I missed you.")
            else -> Lang.t("Ciao $trainerName!", "Hey $trainerName!")
        }
    }
    
    private fun answerTimeGreeting(nature: String, trainerName: String, msg: String): String {
        // The order decides mixed messages: a message containing both "good morning" and "good
        // night" is treated as morning.
        val greeting = when {
            msg.contains("buongiorno") || msg.contains("good morning") || msg.contains("goodmorning") -> Lang.t("Buongiorno", "Good morning")
            // The else branch below covers "buonanotte", "good night" and "goodnight". It can
            // stand without its own test because the caller only gets here after one of the time
            // greetings was found.
            msg.contains("buonasera") || msg.contains("good evening") -> Lang.t("Buonasera", "Good evening")
            else -> Lang.t("Buonanotte", "Good night")
        }
        // The timid and default branches build the reply straight from the greeting text without
        // another Lang.t call, so their wording is just what the greeting step produced.
        return when (nature.lowercase()) {
            "jolly" -> Lang.t("$greeting $trainerName! Che bella giornata!", "$greeting $trainerName! What a lovely day!")
            "timid" -> "$greeting..."
            "calm" -> Lang.t("$greeting, $trainerName. Come stai?", "$greeting, $trainerName. How are you?")
            else -> "$greeting!"
        }
    }
    
    private fun answerThanks(nature: String): String {
        // The thanks replies are fixed per nature, and none of them names the trainer.
        return when (nature.lowercase()) {
            "brave" -> Lang.t("E' il mio dovere.", "It's my duty.")
            "jolly" -> Lang.t("Di niente! Sempre felice di aiutare!", "You're welcome! Always happy to help!")
            "sassy" -> Lang.t("Ma certo! Sono sempre utile!", "But of course! I'm always helpful!")
            "timid" -> Lang.t("D-di niente...", "Y-you're welcome...")
            else -> Lang.t("Prego!", "You're welcome!")
        }
    }
    
    private fun answerSorry(nature: String, trainerName: String): String {
        // Gentle has its own branch here, which only a few answers give it. The trainer is named
        // only in that branch.
        return when (nature.lowercase()) {
            "gentle" -> Lang.t("Non preoccuparti, $trainerName. Va tutto bene.", "Don't worry, $trainerName. Everything's fine.")
            "brave" -> Lang.t("Scuse accettate. Andiamo avanti.", "Apology accepted. Let's move on.")
            "jolly" -> Lang.t("Nessun problema! Tranquillo!", "No problem! Don't worry about it!")
            "sassy" -> Lang.t("Hmph, va bene. Ti perdono.", "Hmph, fine. I forgive you.")
            "timid" -> Lang.t("N-non devi scusarti con me...", "Y-you don't need to apologize to me...")
            else -> Lang.t("Non fa niente!", "It's nothing!")
        }
    }
    
    private fun answerPraise(nature: String, trainerName: String): String {
        // Only jolly thanks the trainer by name, and lonely gets a quieter line of its own.
        return when (nature.lowercase()) {
            "lonely" -> Lang.t("Grazie... significa molto per me.", "Thanks... that means a lot to me.")
            "brave" -> Lang.t("*annuisce con orgoglio* Grazie.", "*nods proudly* Thanks.")
            "jolly" -> Lang.t("Evviva! Grazie $trainerName! Sono felicissimo!", "Yay! Thanks $trainerName! I'm so happy!")
            "sassy" -> Lang.t("Lo so che sono bravo! Ma grazie!", "I know I'm great! But thanks!")
            "timid" -> Lang.t("*arrossisce* G-grazie...", "*blushes* T-thanks...")
            else -> Lang.t("Grazie! Mi fai felice!", "Thanks! You make me happy!")
        }
    }
    
    private fun answerOk(nature: String): String {
        // The timid and default branches pass the same text for both languages.
        return when (nature.lowercase()) {
            "brave" -> Lang.t("Bene.", "Good.")
            "jolly" -> Lang.t("Okay! Perfetto!", "Okay! Perfect!")
            "timid" -> Lang.t("O-okay...", "O-okay...")
            else -> Lang.t("Ok!", "Ok!")
        }
    }
    
    private fun answerYes(nature: String): String {
        // This is reached only on an exact one-word yes, so each reply is a bare confirmation
        // shaped by the nature.
        return when (nature.lowercase()) {
            "brave" -> Lang.t("Affermativo.", "Affirmative.")
            "jolly" -> Lang.t("Si'! Esatto!", "Yes! Exactly!")
            "sassy" -> Lang.t("Ovviamente si'!", "Obviously yes!")
            "timid" -> Lang.t("S-si'...", "Y-yes...")
            else -> Lang.t("Si'!", "Yes!")
        }
    }
    
    private fun answerNo(nature: String): String {
        // This is reached only when the whole trimmed message is exactly "no", "nope" or "nah".
        return when (nature.lowercase()) {
            "brave" -> Lang.t("Negativo.", "Negative.")
            "jolly" -> Lang.t("No no! Nope!", "No no! Nope!")
            "sassy" -> Lang.t("Assolutamente no!", "Absolutely not!")
            "timid" -> Lang.t("N-no...", "N-no...")
            else -> Lang.t("No.", "No.")
        }
    }
}
