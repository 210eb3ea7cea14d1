package com.bralerex.crzbrain.ai.embedded

class SmartConversation {

    // Maps the normalized message to a MessageType; the first matching keyword group wins.
    private fun analyzeMessageType(msg: String): MessageType {
        val normalizedMsg = normalizeMessage(msg)

        // Branches are tried top to bottom and the first true one wins, so a later keyword only
        // counts when no earlier one matched. Because of this, "mi vuoi bene" always yields LOVE
        // and never reaches QUESTION_TRAINER, and "sei forte" always yields PRAISE through "forte"
        // before QUESTION_STRENGTH is checked.
        return when {
            // Saluti
            GREETING_START_REGEX.matches(normalizedMsg) ||
            normalizedMsg.contains("buongiorno") || normalizedMsg.contains("buonasera") ||
            normalizedMsg.contains("buonanotte") || normalizedMsg.contains("giorno") ||
            (normalizedMsg.contains("sera") && normalizedMsg.length < 10) -> MessageType.GREETING

            // Come stai? ...
            normalizedMsg.contains("come stai") || normalizedMsg.contains("come va") ||
            normalizedMsg.contains("tutto bene") || normalizedMsg.contains("stai bene") ||
            normalizedMsg.contains("come ti senti") || normalizedMsg.contains("tutto ok") ||
            normalizedMsg.contains("come te la passi") || normalizedMsg.contains("che si dice") ||
            normalizedMsg.contains("tutto apposto") || normalizedMsg.contains("come butta") ||
            (normalizedMsg.contains("va") && normalizedMsg.endsWith("?") && normalizedMsg.length < 15) -> MessageType.HOW_ARE_YOU

            // Che fai? ...
            normalizedMsg.contains("che fai") || normalizedMsg.contains("cosa fai") ||
            normalizedMsg.contains("cosa stai facendo") || normalizedMsg.contains("che stai facendo") ||
            normalizedMsg.contains("fai cosa") || normalizedMsg.contains("che combini") ||
            normalizedMsg.contains("che si fa") || normalizedMsg.contains("che succede") -> MessageType.WHAT_DOING

            // Chi sei? ...
            normalizedMsg.contains("chi sei") || normalizedMsg.contains("come ti chiami") ||
            normalizedMsg.contains("tuo nome") || normalizedMsg.contains("presentati") ||
            normalizedMsg.contains("dimmi chi sei") -> MessageType.WHO_ARE_YOU

            // Amore
            normalizedMsg.contains("ti amo") || normalizedMsg.contains("ti voglio bene") ||
            normalizedMsg.contains("mi vuoi bene") || normalizedMsg.contains("mi ami") ||
            normalizedMsg.contains("amore mio") || normalizedMsg.contains("tesoro") ||
            normalizedMsg.contains("tvb") || normalizedMsg.contains("ti adoro") ||
            normalizedMsg.contains("ti voglio") || normalizedMsg.contains("cuore mio") -> MessageType.LOVE

            // Fame
            normalizedMsg.contains("hai fame") || normalizedMsg.contains("vuoi mangiare") ||
            normalizedMsg.contains("affamato") || normalizedMsg.contains("mangi qualcosa") ||
            (normalizedMsg.contains("fame") && normalizedMsg.contains("?")) -> MessageType.HUNGRY

            // Sonno
            normalizedMsg.contains("sei stanco") || normalizedMsg.contains("vuoi dormire") ||
            normalizedMsg.contains("hai sonno") || normalizedMsg.contains("riposare") ||
            normalizedMsg.contains("stanco") || normalizedMsg.contains("dormi") ||
            normalizedMsg.contains("riposati") -> MessageType.TIRED

            // Gioco
            normalizedMsg.contains("giochiamo") || normalizedMsg.contains("vuoi giocare") ||
            normalizedMsg.contains("giocare") || normalizedMsg.contains("divertiamoci") ||
            normalizedMsg.contains("giochi") -> MessageType.PLAY

            // Battaglia
            normalizedMsg.contains("pronto") || normalizedMsg.contains("pronti") ||
            normalizedMsg.contains("combattere") || normalizedMsg.contains("battaglia") ||
            normalizedMsg.contains("lottare") || normalizedMsg.contains("fight") ||
            normalizedMsg.contains("andiamo a combattere") || normalizedMsg.contains("sfida") -> MessageType.BATTLE_READY

            // Ringraziamenti
            normalizedMsg.contains("grazie") || normalizedMsg.contains("thank") ||
            normalizedMsg.contains("grz") || normalizedMsg.contains("thx") -> MessageType.THANKS

            // Scuse
            normalizedMsg.contains("scusa") || normalizedMsg.contains("scusami") ||
            normalizedMsg.contains("perdonami") || normalizedMsg.contains("mi dispiace") ||
            normalizedMsg.contains("sorry") || normalizedMsg.contains("perdona") -> MessageType.SORRY

            // Complimenti
            normalizedMsg.contains("bravo") || normalizedMsg.contains("bravissimo") ||
            normalizedMsg.contains("grande") || normalizedMsg.contains("fantastico") ||
            normalizedMsg.contains("ottimo") || normalizedMsg.contains("sei il migliore") ||
            normalizedMsg.contains("incredibile") || normalizedMsg.contains("stupendo") ||
            normalizedMsg.contains("forte") || normalizedMsg.contains("mitico") ||
            normalizedMsg.contains("figo") || normalizedMsg.contains("top") -> MessageType.PRAISE

            // Insulti
            normalizedMsg.contains("stupido") || normalizedMsg.contains("idiota") ||
            normalizedMsg.contains("cattivo") || normalizedMsg.contains("inutile") ||
            normalizedMsg.contains("debole") || normalizedMsg.contains("fai schifo") ||
            normalizedMsg.contains("scarso") -> MessageType.INSULT

            // Domande sul Pokémon
            normalizedMsg.contains("sei forte") || normalizedMsg.contains("quanto sei forte") ||
            normalizedMsg.contains("tua forza") || normalizedMsg.contains("potente") ||
            normalizedMsg.contains("sei potente") -> MessageType.QUESTION_STRENGTH

            // Checked after the generic "ti voglio" and "forte" tests, so "ti piace" only lands
            // here when none of the love, praise or insult keywords matched first.
            normalizedMsg.contains("cosa ti piace") || normalizedMsg.contains("ti piace") ||
            normalizedMsg.contains("preferisci") || normalizedMsg.contains("cosa ami") ||
            normalizedMsg.contains("piace fare") -> MessageType.QUESTION_LIKE

            // The bare "odi" substring also matches inside longer words, so any message containing
            // those letters and no earlier keyword ends up as QUESTION_DISLIKE.
            normalizedMsg.contains("cosa odi") || normalizedMsg.contains("non ti piace") ||
            normalizedMsg.contains("detesti") || normalizedMsg.contains("cosa non") ||
            normalizedMsg.contains("odi") -> MessageType.QUESTION_DISLIKE

            // Word-fragment checks like "sogni" and "desideri" are substring matches, so inflected
            // forms containing them are caught too.
            normalizedMsg.contains("sogni") || normalizedMsg.contains("sogno") ||
            normalizedMsg.contains("desideri") || normalizedMsg.contains("obiettivo") ||
            normalizedMsg.contains("vorresti") -> MessageType.QUESTION_DREAM

            // "hai paura" is reachable here before the later SCARED group, so "ho paura" only
            // reaches SCARED when this branch is skipped; "ho paura" contains "paura", so it is
            // classified as QUESTION_FEAR.
            normalizedMsg.contains("paura") || normalizedMsg.contains("temi") ||
            normalizedMsg.contains("spaventa") || normalizedMsg.contains("hai paura") -> MessageType.QUESTION_FEAR

            // "tempo" and "sole" match as substrings, so any message containing them falls here
            // unless an earlier branch matched.
            normalizedMsg.contains("tempo") || normalizedMsg.contains("meteo") ||
            normalizedMsg.contains("piove") || normalizedMsg.contains("sole") ||
            normalizedMsg.contains("freddo") || normalizedMsg.contains("caldo") -> MessageType.QUESTION_WEATHER

            // Only these exact phrases qualify; a place question worded differently falls through
            // to the later branches.
            normalizedMsg.contains("dove siamo") || normalizedMsg.contains("che posto") ||
            normalizedMsg.contains("questo luogo") || normalizedMsg.contains("siamo dove") -> MessageType.QUESTION_PLACE

            // A short "sera" message was already taken as GREETING above, so only messages of
            // length 10 or more with "sera" and a question mark reach this time check. "notte"
            // with a question mark is taken here before the GOODBYE branch can see it.
            normalizedMsg.contains("che ora") || normalizedMsg.contains("ora e'") ||
            ((normalizedMsg.contains("mattina") || normalizedMsg.contains("sera") ||
            normalizedMsg.contains("notte")) && normalizedMsg.contains("?")) -> MessageType.QUESTION_TIME

            // "mi vuoi bene" repeats a LOVE keyword that is tested earlier, so it never produces
            // QUESTION_TRAINER.
            normalizedMsg.contains("cosa pensi di me") || normalizedMsg.contains("ti piaccio") ||
            normalizedMsg.contains("sono bravo") || normalizedMsg.contains("sono un buon") ||
            normalizedMsg.contains("mi vuoi bene") -> MessageType.QUESTION_TRAINER

            // "ti ricordi" also contains "ricordi", so the longer phrase adds no case that the
            // first keyword does not already cover.
            normalizedMsg.contains("ricordi") || normalizedMsg.contains("passato") ||
            normalizedMsg.contains("quando ci siamo") || normalizedMsg.contains("ti ricordi") -> MessageType.QUESTION_PAST

            // Comandi
            normalizedMsg.contains("seguimi") || normalizedMsg.contains("vieni") ||
            normalizedMsg.contains("andiamo") -> MessageType.COMMAND_FOLLOW

            // "resta" and "fermo" match as substrings, so longer words containing them also count
            // as a stay command.
            normalizedMsg.contains("fermo") || normalizedMsg.contains("resta") ||
            normalizedMsg.contains("aspetta") || normalizedMsg.contains("stai qui") -> MessageType.COMMAND_STAY

            // "usa" is a short substring and matches inside many unrelated words, so this branch
            // can catch messages that are not attack commands. The affirmative and negative checks
            // that follow use exact equality, so they only fire when the whole normalized message
            // is one of those words.
            normalizedMsg.contains("attacca") || normalizedMsg.contains("usa") ||
            normalizedMsg.contains("colpisci") -> MessageType.COMMAND_ATTACK

            // Affermativi
            normalizedMsg == "si" || normalizedMsg == "si'" || normalizedMsg == "yes" ||
            normalizedMsg == "ok" || normalizedMsg == "va bene" || normalizedMsg == "okay" ||
            normalizedMsg == "certo" || normalizedMsg == "gia" || normalizedMsg == "ovvio" -> MessageType.AFFIRMATIVE

            // Negativi
            normalizedMsg == "no" || normalizedMsg == "nope" || normalizedMsg == "nah" ||
            normalizedMsg == "neanche" || normalizedMsg == "manco" -> MessageType.NEGATIVE

            // Commiati
            normalizedMsg.contains("ciao ciao") || normalizedMsg.contains("arrivederci") ||
            normalizedMsg.contains("addio") || normalizedMsg.contains("a dopo") ||
            normalizedMsg.contains("ci vediamo") || normalizedMsg.contains("ci si vede") ||
            (normalizedMsg.contains("notte") && normalizedMsg.length < 15) -> MessageType.GOODBYE

            // Aiuto
            normalizedMsg.contains("aiuto") || normalizedMsg.contains("aiutami") ||
            normalizedMsg.contains("help") || normalizedMsg.contains("problema") -> MessageType.HELP

            // Annoiato
            normalizedMsg.contains("annoiato") || normalizedMsg.contains("noia") ||
            normalizedMsg.contains("che noia") || normalizedMsg.contains("mi annoio") -> MessageType.BORED

            // Paura
            normalizedMsg.contains("ho paura") || normalizedMsg.contains("spaventato") ||
            normalizedMsg.contains("sono spaventato") -> MessageType.SCARED

            // Felice
            normalizedMsg.contains("sono felice") || normalizedMsg.contains("sono contento") ||
            normalizedMsg.contains("che bello") || normalizedMsg.contains("evviva") -> MessageType.HAPPY

            // Triste
            normalizedMsg.contains("sono triste") || normalizedMsg.contains("mi sento male") ||
            normalizedMsg.contains("sto male") || normalizedMsg.contains("che brutto") -> MessageType.SAD

            // Storia
            normalizedMsg.contains("racconta") || normalizedMsg.contains("storia") ||
            normalizedMsg.contains("raccontami") -> MessageType.STORY

            // Segreto
            normalizedMsg.contains("segreto") || normalizedMsg.contains("dimmi un segreto") ||
            normalizedMsg.contains("confessa") -> MessageType.SECRET

            // Barzelletta
            normalizedMsg.contains("barzelletta") || normalizedMsg.contains("battuta") ||
            normalizedMsg.contains("fammi ridere") || normalizedMsg.contains("scherzo") ||
            normalizedMsg.contains("joke") -> MessageType.JOKE

            // Complimenti al Pokémon
            normalizedMsg.contains("sei bello") || normalizedMsg.contains("sei carino") ||
            normalizedMsg.contains("adorabile") || normalizedMsg.contains("bellissimo") ||
            normalizedMsg.contains("dolce") || normalizedMsg.contains("cucciolo") ||
            normalizedMsg.contains("tenero") -> MessageType.COMPLIMENT_POKEMON

            else -> MessageType.UNKNOWN
        }
    }

    /**
     * Holds the shared greeting pattern so it is compiled once per class rather than on every
     * call.
     */
    companion object {
        // Matches messages that start with a greeting word
        private val GREETING_START_REGEX = Regex("^(ciao|salve|hey|ehi)\\b.*")
    }
}
