package com.bralerex.crzbrain.ai.embedded

class SmartResponseGenerator {

    /**
     * Verifica che una frase sia contestualmente appropriata per l'evento e il contesto.
     */
    private fun isContextuallyAppropriate(
        phrase: String,
        event: EventType,
        context: ResponseContext,
        playerMessage: String
    ): Boolean {
        val lowerPhrase = phrase.lowercase()

        // CRITICO: Evita frasi gioiose/energiche quando il Pokemon è in fin di vita
        if (context.healthStatus == "critical") {
            val incompatibleWithCritical = listOf(
                "divert", "fantastico", "evviva", "yay", "gioia", "felicissimo", "allegr",
                "fun", "amazing", "hooray", "joy", "ecstatic", "cheerful", "awesome", "wonderful"
            )
            // Every check matches with contains on the lowercased phrase, so a stem like "allegr"
            // covers "allegro", "allegria" and so on, and a short word also matches inside longer
            // ones ("fun" hits "funeral").
            if (incompatibleWithCritical.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // IMPORTANTE: Evita filosofia/senso della vita durante situazioni di combattimento/danno
        val isInCombat = event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN, EventType.BATTLE_WIN)
        if (isInCombat) {
            val deepPhilosophy = listOf(
                "senso della vita", "perché esisto", "universo", "cosmo", "eterno",
                "esistenz", "meaning of life", "why do i exist", "universe", "cosmos",
                "eternal", "existence", "purpose of"
            )
            if (deepPhilosophy.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // VITA/FAME: Se il Pokemon è stato appena nutrito, non dovrebbe parlare di fame/cibo
        if (event == EventType.FED) {
            val incompatibleWithFed = listOf(
                "fame", "affamato", "mangiare", "cibo", "hungry", "starving", "eat", "food", "famished"
            )
            if (incompatibleWithFed.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // VITA/FAME: Se il Pokemon è stato curato, non dovrebbe parlare di essere stanco/esausto
        if (event == EventType.HEAL) {
            val incompatibleWithHealed = listOf("stanco", "esausto", "dormire", "riposare", "tired", "exhausted", "sleep", "rest")
            // The exemption words let past-tense or negated phrasing through, but they are also
            // substring matches: "was" is found inside "wasn't" and "ero" inside "vero", so the
            // exemption is broader than the phrase it targets.
            if (incompatibleWithHealed.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("non sono più") && !lowerPhrase.contains("ero") && !lowerPhrase.contains("not anymore") && !lowerPhrase.contains("was")) {
                return false
            }
        }

        // COMBATTIMENTO: Se ha appena perso, non dovrebbe parlare di vittorie passate/future
        if (event == EventType.BATTLE_LOSE) {
            val incompatibleWithLoss = listOf("ho vinto", "vittoria", "abbiamo vinto", "campione", "i won", "victory", "we won", "champion", "we beat")
            if (incompatibleWithLoss.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // COMBATTIMENTO: Se ha appena vinto, non dovrebbe parlare di sconfitte
        if (event == EventType.BATTLE_WIN) {
            val incompatibleWithWin = listOf("ho perso", "sconfitta", "fallito", "non ce l'ho fatta", "i lost", "defeat", "failed", "couldn't do it", "we lost")
            if (incompatibleWithWin.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // SALUTE: Se ha poca salute (low/critical), non dovrebbe parlare di essere sicuro/invincibile
        if (context.healthStatus in listOf("critical", "low")) {
            val incompatibleWithLowHealth = listOf(
                "tutto bene", "al sicuro", "niente male", "perfett", "everything's fine",
                "all good", "safe", "nothing wrong", "perfect", "i'm fine"
            )
            if (incompatibleWithLowHealth.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // METEO: Se è sereno, non dovrebbe parlare di pioggia/bagnato
        if (context.weather == "clear") {
            val incompatibleWithClear = listOf(
                "pioggia", "bagnato", "ombrello", "gocce", "rain", "wet", "umbrella", "drops", "pouring"
            )
            if (incompatibleWithClear.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("vorrei") && !lowerPhrase.contains("manca") && !lowerPhrase.contains("wish") && !lowerPhrase.contains("miss")) {
                return false
            }
        }

        // METEO: Se piove, non dovrebbe parlare di sole/bel tempo
        if (context.weather == "rain") {
            val incompatibleWithRain = listOf(
                "sole splende", "che bel sole", "giornata di sole", "sun is shining",
                "beautiful sun", "sunny day", "clear skies"
            )
            if (incompatibleWithRain.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // ORARIO: Se è mattina/mezzogiorno, non dovrebbe parlare di notte/stelle/buio
        if (context.timeOfDay in listOf("morning", "noon")) {
            val incompatibleWithDay = listOf(
                "buio", "stelle", "luna piena", "notte fonda", "dark", "stars", "full moon", "deep night", "midnight"
            )
            // Night imagery is allowed during the day when framed as a memory or dream; the same
            // contains rule applies, so "remembered" or "dreaming" also qualify.
            if (incompatibleWithDay.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("ricordo") && !lowerPhrase.contains("sogno") && !lowerPhrase.contains("remember") && !lowerPhrase.contains("dream")) {
                return false
            }
        }

        // ORARIO: Se è notte, non dovrebbe parlare di sole alto/mezzogiorno
        if (context.timeOfDay == "night") {
            val incompatibleWithNight = listOf(
                "sole alto", "mezzogiorno", "luce del sole", "high sun", "noon", "sunlight", "bright day"
            )
            if (incompatibleWithNight.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("domani") && !lowerPhrase.contains("aspetto") && !lowerPhrase.contains("tomorrow") && !lowerPhrase.contains("wait")) {
                return false
            }
        }

        // EVENTI INTERNI: Durante combattimenti/danno, evita frasi sull'esplorare
        if (event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN, EventType.BATTLE_WIN, EventType.BATTLE_LOSE)) {
            val explorationPhrases = listOf(
                "esplorare", "avventura", "viaggio", "scoprire posti", "explore", "adventure",
                "travel", "discover places", "journey"
            )
            if (explorationPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // LEVEL UP: Se non ha fatto level up/evoluzione, non dovrebbe parlare di essere più forte/cresciuto
        if (event !in listOf(EventType.LEVEL_UP, EventType.EVOLUTION)) {
            val levelPhrases = listOf(
                "più forte", "livello", "evoluz", "cresciuto", "stronger", "level up",
                "evolv", "grew", "leveled"
            )
            // "livello" and "level up" are separate entries: "level" alone would not trigger here,
            // so a phrase like "next level" passes outside level-up events.
            if (levelPhrases.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("voglio") && !lowerPhrase.contains("spero") && !lowerPhrase.contains("want") && !lowerPhrase.contains("hope")) {
                return false
            }
        }

        // ITEM_GIVEN: Se non ha avuto un nuovo oggetto, non dovrebbe parlare di trovare cose
        if (event != EventType.ITEM_GIVEN) {
            val itemPhrases = listOf(
                "trovato qualcosa", "raccolto", "ho preso", "nuovo oggetto", "found something",
                "picked up", "i got", "new item"
            )
            if (itemPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // COMBATTIMENTO: Durante battaglie/danno/level up, evita frasi di riposo
        if (event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN, EventType.LEVEL_UP)) {
            val restPhrases = listOf(
                "ripos", "dormire", "tranquill", "pace", "relax", "rest", "sleep",
                "calm", "peace", "chill"
            )
            if (restPhrases.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("dopo") && !lowerPhrase.contains("vorrei") && !lowerPhrase.contains("after") && !lowerPhrase.contains("wish")) {
                return false
            }
        }

        // PRIMO INCONTRO: Se l'amicizia è alta, non dovrebbe presentarsi di nuovo
        val isHighFriendship = context.friendshipLevel in listOf("high", "max")
        if (event != EventType.GREETING && isHighFriendship) {
            val introPhrases = listOf(
                "piacere di conoscer", "mi chiamo", "sono un pokemon", "nice to meet",
                "my name is", "i'm a pokemon", "i am a pokemon"
            )
            if (introPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // COMUNICAZIONE: Non dovrebbe menzionare un altro trainer in questo contesto
        if (event in listOf(EventType.INTERACTION, EventType.PETTED)) {
            val otherTrainerPhrases = listOf(
                "altro trainer", "padrone precedent", "vecchio trainer", "other trainer",
                "previous owner", "old trainer", "former master"
            )
            if (otherTrainerPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // SALUTE: Se ha perso una battaglia, non dovrebbe parlare con gioia
        if (event == EventType.BATTLE_LOSE) {
            val happyPhrases = listOf(
                "ahah", "eheh", "haha", "divertent", "buffe", "lol", "funny",
                "hilarious", "hehe", "rofl"
            )
            if (happyPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // AMBIENTE: Evita frasi sul freddo se l'ambiente non lo suggerisce
        if (context.biome?.contains("snow") != true && context.biome?.contains("ice") != true) {
            val coldPhrases = listOf(
                "gelo", "congel", "freddo terribile", "freezing", "frozen",
                "terrible cold", "frostbite"
            )
            if (coldPhrases.any { lowerPhrase.contains(it) }) {
                return false
            }
        }

        // AMBIENTE: Evita frasi sul caldo in ambienti innevati/ghiacciati
        if (context.biome?.contains("snow") == true || context.biome?.contains("ice") == true) {
            val heatPhrases = listOf(
                "troppo caldo", "calore", "brucia", "scottare", "too hot", "heat",
                "burning", "scorching", "boiling"
            )
            if (heatPhrases.any { lowerPhrase.contains(it) } &&
                !lowerPhrase.contains("vorrei") && !lowerPhrase.contains("manca") && !lowerPhrase.contains("wish") && !lowerPhrase.contains("miss")) {
                return false
            }
        }

        // CONVERSAZIONE: Se il player fa una domanda, la risposta dovrebbe rispondere
        if (playerMessage.contains("?")) {
            // "sto", "sono" and "no" are checked with startsWith, so a phrase opening with "stop"
            // or "sonno" is also accepted as an answer.
            val responsePatterns = listOf("sì", "no", "credo", "penso", "forse", "sono", "sto",
                "yes", "maybe", "i think", "perhaps", "i am", "i'm", "well")
            if (responsePatterns.any { lowerPhrase.startsWith(it) }) {
                // This early true skips every later filter when the phrase opens with one of these
                // prefixes; the checks above have already run, so only the biome-free checks below
                // are bypassed. The match is a plain startsWith, so "no" also accepts a phrase
                // beginning "nothing" or "nonna".
                return true // Le risposte che iniziano con sì/no sono sempre ok per domande
            }
        }

        // VERIFICA FINALE: parole chiave per evento
        val eventKeywords = when (event) {
            // The keyword lists are computed but never change the result: the method returns true
            // below whether or not any keyword matches, so editing them has no effect on
            // filtering.
            EventType.BATTLE_WIN -> listOf("vinto", "vittoria", "battuto", "forte", "won", "victory", "beat", "strong", "champion")
            EventType.BATTLE_LOSE -> listOf("perso", "sconfitt", "prossima volta", "imparat", "lost", "defeat", "next time", "learn", "revenge")
            EventType.LEVEL_UP -> listOf("livello", "forte", "cresciut", "evolv", "level", "strong", "grew", "evolv", "advanced")
            EventType.ITEM_GIVEN -> listOf("trovato", "oggetto", "raccolto", "tesoro", "found", "item", "picked", "treasure")
            EventType.GREETING -> listOf("ciao", "eccomi", "arrivat", "mondo", "hello", "here i am", "arrived", "world")
            EventType.BATTLE_START -> listOf("combatt", "lotta", "sfida", "pronti", "battle", "fight", "challenge", "ready", "attack")
            EventType.PETTED -> listOf("carino", "affetto", "cocole", "piacere", "sweet", "affection", "cuddle", "nice", "love")
            EventType.SPONTANEOUS -> listOf("cammina", "esplor", "viaggio", "percorso", "walk", "explor", "journey", "path", "wander")
            EventType.DAMAGE_TAKEN -> listOf("colpit", "ferit", "male", "ahi", "hit", "hurt", "pain", "ouch", "wound")
            EventType.HEAL -> listOf("curat", "meglio", "guarit", "ripres", "heal", "better", "recover", "relief", "restored")
            EventType.FED -> listOf("buono", "delizioso", "pappa", "sazio", "yummy", "delicious", "food", "full", "tasty")
            EventType.INTERACTION -> listOf("ciao", "trainer", "amico", "insieme", "hello", "trainer", "friend", "together")
            else -> listOf()
        }

        // L'allineamento con l'evento non blocca la frase: il risultato è vero in ogni caso
        val hasEventAlignment = eventKeywords.any { lowerPhrase.contains(it) }

        // Ritorna vero solo se abbiamo verificato i casi eccezionali sopra
        // (altrimenti la frase è appropriata per default)
        return true
    }

}
