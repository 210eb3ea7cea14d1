package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class LearningSystem {

    companion object {
        // Nuove strutture dati per apprendimento avanzato
        private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()
        private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()
        private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()
        private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
        private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()
    }

    /**
     * Genera un saluto personalizzato basato sulla conoscenza del giocatore
     */
    fun generatePersonalizedGreeting(pokemonId: String, playerName: String, nature: String): String? {
        // A missing Pokemon entry or player entry means nothing has been learned yet, so no
        // personalized greeting is given.
        val profiles = playerProfiles[pokemonId] ?: return null
        val profile = profiles[playerName] ?: return null

        // Solo se conosce bene il giocatore (almeno 5 messaggi)
        if (profile.messageCount < 5) return null

        // Probabilità 65% di usare il saluto personalizzato
        if (Random.nextFloat() > 0.65f) return null

        // Traits are checked in a fixed priority: talkative, quiet, competitive, friendly,
        // helpful. A profile with several flags only ever gets the first matching greeting.
        return when {
            profile.isTalkative -> when (nature.lowercase()) {
                "jolly" -> Lang.t("Ehi $playerName! So che ti piace chiacchierare! Come va?", "Hey $playerName! I know you love to chat! How's it going?")
                "calm" -> Lang.t("$playerName. È sempre un piacere ascoltarti.", "$playerName. It's always a pleasure listening to you.")
                else -> Lang.t("$playerName! Hai qualcosa da raccontarmi oggi?", "$playerName! Got anything to tell me today?")
            }
            profile.isQuiet -> when (nature.lowercase()) {
                "gentle" -> Lang.t("Ciao $playerName... non devi parlare se non vuoi.", "Hi $playerName... you don't have to talk if you don't want to.")
                "calm" -> "$playerName. ${Lang.t("*annuisce rispettosamente*", "*nods respectfully*")}"
                else -> Lang.t("Oh, $playerName! Raro vederti parlare!", "Oh, $playerName! Rare to see you talking!")
            }
            profile.isCompetitive -> when (nature.lowercase()) {
                "brave" -> Lang.t("$playerName! Pronto per un'altra sfida?", "$playerName! Ready for another challenge?")
                "sassy" -> Lang.t("Ecco il campione! O almeno così crede!", "Here's the champion! Or so they think!")
                else -> Lang.t("$playerName! Sento che oggi vuoi combattere!", "$playerName! I feel you want to battle today!")
            }
            profile.isFriendly -> when (nature.lowercase()) {
                "jolly" -> Lang.t("$playerName! Il mio amico preferito! Ciao ciao!", "$playerName! My favorite friend! Hi hi!")
                "gentle" -> Lang.t("Oh $playerName! Sei sempre così gentile!", "Oh $playerName! You're always so kind!")
                else -> Lang.t("$playerName! Bello vederti!", "$playerName! Nice to see you!")
            }
            profile.isHelpful -> when (nature.lowercase()) {
                "naive" -> Lang.t("$playerName! Sai sempre tutto! Che bello!", "$playerName! You always know everything! How cool!")
                "calm" -> Lang.t("$playerName. Sempre pronto ad aiutare, vedo.", "$playerName. Always ready to help, I see.")
                else -> Lang.t("$playerName! L'aiutante di tutti!", "$playerName! Everyone's helper!")
            }
            else -> null
        }?.let { greetingBase ->
            // Aggiungi riferimento umore dominante
            when (profile.dominantMood) {
                "excited" -> "$greetingBase ${Lang.t("Sento che hai energia oggi!", "I feel you have energy today!")}"
                "chill" -> "$greetingBase"
                "happy" -> "$greetingBase ${Lang.t("Oggi sei di buon umore?", "Are you in a good mood today?")}"
                else -> greetingBase
            }
        }
    }

    /**
     * Adatta la risposta al suo stile linguistico
     */
    fun adaptResponseToPlayerStyle(pokemonId: String, playerName: String, baseResponse: String): String {
        // With no recorded style, the base response is returned unchanged.
        val styles = playerLanguageStyle[pokemonId] ?: return baseResponse
        val style = styles[playerName] ?: return baseResponse

        var adapted = baseResponse

        // Se usa spesso !, aggiungi più eccitazione
        if (style.usesExclamations && !baseResponse.contains("!")) {
            // Only runs when the response has no "!" at all, and then turns every period into "!",
            // including decimal points and ellipses ("..." becomes "!!!").
            adapted = adapted.replace(".", "!")
        }

        // Se usa maiuscolo, fai eco occasionalmente
        if (style.usesUppercase && Random.nextFloat() < 0.3f) {
            val words = adapted.split(" ").toMutableList()
            // Responses of one or two words are never uppercased. The index can land on any word,
            // including the first or last.
            if (words.size > 2) {
                val randomIdx = Random.nextInt(words.size)
                words[randomIdx] = words[randomIdx].uppercase()
                adapted = words.joinToString(" ")
            }
        }

        // Attingi a espressioni preferite (in modo sottile)
        if (style.favoriteExpressions.isNotEmpty() && Random.nextFloat() < 0.15f) {
            val expr = style.favoriteExpressions.random()
            // Expressions longer than 15 characters are skipped rather than trimmed, so this draw
            // can add nothing even when it wins the 15% roll.
            if (expr.length <= 15) {
                adapted += " ${Lang.t("Come dici tu: '$expr'!", "As you say: '$expr'!")}"
            }
        }

        return adapted
    }

    /**
     * Genera commento basato sugli orari di attività preferiti
     */
    fun generateActivityTimeComment(pokemonId: String, playerName: String, currentHour: Int, nature: String): String? {
        val activity = playerActivityTimes[pokemonId] ?: return null
        val playerActivity = activity[playerName] ?: return null

        // Needs at least three distinct hours recorded, not three visits.
        if (playerActivity.size < 3) return null

        // Probabilità 35%
        if (Random.nextFloat() > 0.35f) return null

        // Trova l'ora preferita
        val topHourEntry = playerActivity.maxByOrNull { it.value } ?: return null
        // Activity keys are hour strings. If the most frequent key does not parse as an integer,
        // no comment is produced, even when other keys are valid.
        val topHour = topHourEntry.key.toIntOrNull() ?: return null
        val currentHourCount = playerActivity[currentHour.toString()] ?: 0
        // Falls back to 1 only when the top hour's key is not stored in canonical form (for
        // example "07" parsed to 7), so the lookup by toString misses. Then 1 / 2 is 0 in integer
        // division and the off-schedule branch can never match.
        val topHourCount = playerActivity[topHour.toString()] ?: 1

        return when {
            // Viene nell'ora tipica
            currentHour == topHour -> when (nature.lowercase()) {
                "jolly" -> Lang.t("Questa è la tua ora preferita, $playerName! Lo so perché ti vedo sempre a quest'ora!", "This is your favorite time, $playerName! I know because I always see you at this hour!")
                "calm" -> Lang.t("Ah, $playerName. Puntuale come sempre a quest'ora.", "Ah, $playerName. Punctual as always at this hour.")
                else -> Lang.t("Ti aspettavo! Sei sempre qui a quest'ora!", "I was expecting you! You're always here at this time!")
            }
            // Viene fuori orario
            currentHourCount < topHourCount / 2 -> when (nature.lowercase()) {
                "naive" -> Lang.t("Oh! $playerName! È strano vederti a quest'ora! Di solito vieni alle $topHour!", "Oh! $playerName! It's strange to see you at this hour! You usually come at $topHour!")
                "sassy" -> Lang.t("Ma guarda! $playerName fuori orario! Cosa ti porta qui adesso?", "Well look at that! $playerName off schedule! What brings you here now?")
                else -> Lang.t("$playerName! Che sorpresa vederti a quest'ora!", "$playerName! What a surprise to see you at this hour!")
            }
            // È notte fonda
            currentHour in 22..23 || currentHour in 0..5 -> when (nature.lowercase()) {
                "gentle" -> Lang.t("$playerName, è tardi... Non dovresti dormire?", "$playerName, it's late... Shouldn't you be sleeping?")
                "jolly" -> Lang.t("Nottambulo $playerName! Io e te siamo uguali!", "Night owl $playerName! You and I are the same!")
                else -> Lang.t("Ancora sveglio, $playerName?", "Still awake, $playerName?")
            }
            else -> null
        }
    }

    /**
     * Genera una risposta riflettendo su un topic preferito
     */
    fun generateTopicBasedResponse(pokemonId: String, playerName: String, nature: String): String? {
        val allTopics = playerFavoriteTopics[pokemonId] ?: return null
        val playerTopicsMap = allTopics[playerName] ?: return null

        if (playerTopicsMap.isEmpty()) return null

        // Probabilità 40%
        if (Random.nextFloat() > 0.4f) return null

        // Trova l'argomento preferito
        val topTopic = playerTopicsMap.maxByOrNull { it.value } ?: return null
        val topic = topTopic.key
        val mentions = topTopic.value

        // Only the top topic is checked, so a player whose leading topic has a single mention gets
        // nothing.
        if (mentions < 2) return null

        return when (topic) {
            "battaglia" -> when (nature.lowercase()) {
                "brave" -> Lang.t("$playerName! Sento che vuoi combattere! Lo vedo nei tuoi occhi!", "$playerName! I feel you want to fight! I can see it in your eyes!")
                "sassy" -> Lang.t("Ah $playerName, sempre pronto a menare le mani!", "Ah $playerName, always ready to throw down!")
                "timid" -> Lang.t("B-$playerName vuole combattere, vero? Lo sento...", "B-$playerName wants to battle, right? I can feel it...")
                else -> Lang.t("$playerName! Pronto per la prossima battaglia?", "$playerName! Ready for the next battle?")
            }
            "pokemon" -> when (nature.lowercase()) {
                "naive" -> Lang.t("Ehi $playerName! Hai catturato qualcosa di bello oggi?", "Hey $playerName! Did you catch anything cool today?")
                "calm" -> Lang.t("$playerName, so che ami i Pokemon. Come va la tua collezione?", "$playerName, I know you love Pokemon. How's your collection?")
                else -> Lang.t("$playerName! Sempre a caccia di Pokemon, eh?", "$playerName! Always hunting Pokemon, huh?")
            }
            "esplorazione" -> when (nature.lowercase()) {
                "jolly" -> Lang.t("$playerName! Dove andiamo oggi? So che ami esplorare!", "$playerName! Where are we going today? I know you love exploring!")
                "calm" -> Lang.t("L'avventuriero $playerName. Quali terre hai scoperto?", "The adventurer $playerName. What lands have you discovered?")
                else -> Lang.t("$playerName! Ancora in viaggio?", "$playerName! Still traveling?")
            }
            "building" -> when (nature.lowercase()) {
                "calm" -> Lang.t("$playerName l'architetto. Come procede il cantiere?", "$playerName the architect. How's the building going?")
                else -> Lang.t("$playerName! Costruisci ancora?", "$playerName! Still building?")
            }
            "trading" -> when (nature.lowercase()) {
                "sassy" -> Lang.t("$playerName il mercante! Cosa vendi oggi?", "$playerName the merchant! What are you selling today?")
                else -> Lang.t("$playerName! Affari buoni oggi?", "$playerName! Good business today?")
            }
            else -> null
        }
    }

    /**
     * Usa vocabolario specifico del player in modo sottile
     */
    fun usePlayerVocabulary(pokemonId: String, playerName: String, nature: String): String? {
        val allVocab = playerSpecificVocab[pokemonId] ?: return null
        val playerVocab = allVocab[playerName] ?: return null

        // Ten distinct learned words are required before any word is echoed back.
        if (playerVocab.size < 10) return null

        // Probabilità 15%
        if (Random.nextFloat() > 0.15f) return null

        val randomWord = playerVocab.random()

        // Usa quella parola in una risposta naturale
        return when (nature.lowercase()) {
            "naive" -> Lang.t("Ehi! Tu dici sempre '$randomWord'! Cosa significa?", "Hey! You always say '$randomWord'! What does it mean?")
            "sassy" -> Lang.t("$randomWord... Visto? Parlo come te ormai!", "$randomWord... See? I talk like you now!")
            "jolly" -> Lang.t("'$randomWord'! L'ho imparato da te, $playerName!", "'$randomWord'! I learned it from you, $playerName!")
            "calm" -> Lang.t("Come diresti tu: $randomWord.", "As you'd say: $randomWord.")
            else -> Lang.t("Ho imparato '$randomWord' ascoltandoti!", "I learned '$randomWord' by listening to you!")
        }
    }

}
