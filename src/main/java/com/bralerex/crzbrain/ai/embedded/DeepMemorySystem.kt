/*
 * Keeps an in-process memory of each Pokemon and trainer pair's conversation, stored in concurrent
 * maps keyed by the string "pokemonId-trainerId". processAndRemember sends every player message
 * through four extractors, and each one fills its own map: keyword-tagged preferences, significant
 * phrases, per-topic mention counts and promises. generateMemoryCallback and
 * generateRelationshipInsight read those maps back only after a random roll succeeds, and they
 * build an Italian line whose wording depends on the nature string. reset, resetPokemon and
 * cleanup are the only ways entries leave the maps, apart from the size caps the extractors apply
 * themselves.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema Memoria Profonda
 * 
 * Permette ai Pokemon di ricordare e riferirsi a:
 * - Preferenze del giocatore ("mi piace tanto questo")
 * - Frasi memorabili della conversazione
 * - Momenti emotivi importanti
 * - Argomenti ricorrenti
 * - Promesse fatte
 */
object DeepMemorySystem {
    
    // =====================================================
    // STRUTTURE DATI IN-MEMORY
    // =====================================================
    
    data class RememberedPhrase(
        val phrase: String,
        val context: String,
        val emotion: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    data class EmotionalMoment(
        val description: String,
        val emotion: String,
        val intensity: Float,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * fulfilled defaults to false. recallPromise only picks promises that are unfulfilled and
     * fromPlayer, and cleanup only discards promises that are fulfilled and also older than one
     * week.
     */
    data class Promise(
        val content: String,
        val fromPlayer: Boolean,
        val fulfilled: Boolean = false,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    // Storage in-memory per ogni relazione Pokemon-Trainer
    private val playerPreferences = ConcurrentHashMap<String, MutableMap<String, String>>() // key -> tipo_soggetto -> soggetto
    /**
     * Holds at most 20 phrases per key in insertion order, so the oldest phrase sits at index 0
     * and is the one dropped first.
     */
    private val significantPhrases = ConcurrentHashMap<String, MutableList<RememberedPhrase>>()
    private val emotionalMoments = ConcurrentHashMap<String, MutableList<EmotionalMoment>>()
    /**
     * Each count is the number of messages that hit at least one keyword of the topic, not the
     * number of keyword occurrences.
     */
    private val recurringTopics = ConcurrentHashMap<String, MutableMap<String, Int>>() // topic -> count
    /**
     * Holds at most 20 promises per key, with the oldest evicted first.
     */
    private val promises = ConcurrentHashMap<String, MutableList<Promise>>()
    
    // =====================================================
    // ESTRAZIONE E MEMORIZZAZIONE
    // =====================================================
    
    /**
     * Analizza e memorizza informazioni dal messaggio del giocatore
     */
    fun processAndRemember(
        pokemonId: String,
        trainerId: String,
        playerMessage: String,
        emotion: String
    ) {
        /**
         * Every public method rebuilds the key in exactly this format, so the writers and readers
         * only meet when the same two ids are passed in the same order.
         */
        val key = "$pokemonId-$trainerId"
        
        // Estrai preferenze
        extractPreferences(key, playerMessage)
        
        // Memorizza frasi significative
        rememberSignificantPhrase(key, playerMessage, emotion)
        
        // Traccia argomenti ricorrenti
        trackRecurringTopics(key, playerMessage)
        
        // Cerca promesse
        detectPromises(key, playerMessage)
    }
    
    /**
     * Estrae preferenze dal messaggio usando pattern matching
     */
    private fun extractPreferences(key: String, message: String) {
        // getOrPut creates an empty map even when no pattern matches, which is why
        // recallPreference checks isEmpty as well as null. mutableMapOf is insertion-ordered, and
        // the eviction below depends on that order.
        val prefs = playerPreferences.getOrPut(key) { mutableMapOf() }
        // Matching runs on the lowercased text, but the subject is cut from the original message,
        // so the stored value keeps the player's own casing.
        val lower = message.lowercase()
        
        // Pattern per preferenze
        val preferencePatterns = mapOf(
            // AMORE
            "mi piace" to "like",
            "mi piacciono" to "like",
            "adoro" to "love",
            "amo" to "love",
            "impazzisco per" to "love",
            "vado matto per" to "love",
            "sono appassionato di" to "love",
            "mi entusiasma" to "love",
            // PREFERENZA
            "preferisco" to "prefer",
            "mi fa piacere" to "like",
            "apprezzo" to "like",
            "mi interessa" to "like",
            "trovo interessante" to "like",
            "mi attira" to "like",
            // ODIO
            "odio" to "hate",
            "detesto" to "hate",
            "non sopporto" to "hate",
            "non mi piace" to "dislike",
            "mi dà fastidio" to "dislike",
            "non tollero" to "hate",
            // AVERSIONE
            "mi annoia" to "dislike",
            "evito" to "dislike",
            // PREFERITO
            "il mio preferito" to "favorite",
            "la mia cosa preferita" to "favorite",
            "la cosa che amo di più" to "favorite",
            "non posso vivere senza" to "favorite",
            "la mia passione è" to "favorite"
        )
        
        // Every pattern is tested independently, so one message can store several entries. A
        // pattern matches only as whole words and not right after "non ", so "non mi piace X"
        // yields only a dislike_ entry.
        preferencePatterns.forEach { (pattern, type) ->
            val match = Regex("(?<!\\p{L})(?<!non )" + Regex.escape(pattern) + "(?!\\p{L})").find(lower)
            // Only the first occurrence of each pattern is used. A later repeat of the same phrase
            // in the message is ignored.
            if (match != null) {
                val index = match.range.first
                // The cut starts right after the matched pattern. For "Adoro le bacche rosse!" the
                // pattern "adoro" sits at index 0, so afterPattern becomes "le bacche rosse!".
                val afterPattern = message.substring(index + pattern.length).trim()
                
                // Estrai solo la prima parte (fino a 5 parole)
                val subject = afterPattern.split(" ", ",", ".", "!")
                    .take(5)
                    .joinToString(" ")
                    .trim()
                
                // Rejects subjects of two characters or fewer. Continuing the example, splitting
                // gives ["le","bacche","rosse",""], and joining and trimming gives "le bacche
                // rosse", which passes.
                if (subject.isNotBlank() && subject.length > 2) {
                    // The key becomes type, an underscore, then at most 30 lowercased characters
                    // with spaces replaced by underscores, for example "love_le_bacche_rosse". The
                    // same subject under the same type overwrites one entry instead of adding
                    // another, and recallPreference recovers the type from this prefix.
                    prefs[type + "_" + subject.take(30).lowercase().replace(" ", "_")] = subject
                    
                    // Limita a 50 preferenze
                    if (prefs.size > 50) {
                        // In an insertion-ordered map the first key is the oldest one inserted, so
                        // only the 51st distinct entry pushes out the earliest. Overwriting an
                        // existing key does not move it.
                        prefs.remove(prefs.keys.first())
                    }
                }
            }
        }
    }
    
    /**
     * Memorizza frasi significative del giocatore
     */
    private fun rememberSignificantPhrase(key: String, message: String, emotion: String) {
        // Le frasi brevi senza "!" o "?" contano solo se contengono parole chiave;
        // tutte le altre vengono memorizzate
        
        val isSignificant = when {
            // Breve ma potente
            message.length <= 20 && !message.contains("!") && !message.contains("?") -> {
                // Only short, calm messages reach this keyword test. "Ciao" (4 characters, no "!"
                // or "?") is dropped, but "Ciao!" or any message of 21 characters or more is
                // always stored.
                listOf("sempre", "mai", "prometto", "giuro", "ti voglio", "ti amo", 
                       "importante", "speciale", "ricorda", "non dimenticare")
                    .any { message.lowercase().contains(it) }
            }
            else -> true // Default: tienilo comunque
        }
        
        // Phrases stored here feed recallPhrase and also count toward the history threshold in
        // generateRelationshipInsight.
        if (isSignificant) {
            val phrases = significantPhrases.getOrPut(key) { mutableListOf() }
            // Stores at most the first 100 characters of the message, and context is always
            // "conversation".
            phrases.add(RememberedPhrase(message.take(100), "conversation", emotion))
            
            // Mantieni solo le ultime 20 frasi
            while (phrases.size > 20) {
                // Removes from the head, so the newest 20 phrases survive. Each call adds only one
                // phrase, so this loop runs at most once.
                phrases.removeAt(0)
            }
        }
    }
    
    /**
     * Traccia argomenti ricorrenti
     */
    private fun trackRecurringTopics(key: String, message: String) {
        // As with preferences, the topic map for a key is created even when no keyword is found.
        val topics = recurringTopics.getOrPut(key) { mutableMapOf() }
        val lower = message.lowercase()
        
        // Topic da cercare
        val topicKeywords = mapOf(
            "battaglia" to listOf("battaglia", "combattere", "lotta", "nemico", "sfida", "vincere", "perdere", 
                               "forte", "debole", "allenamento", "strategia"),
            "cibo" to listOf("mangiare", "cibo", "fame", "snack", "bacca", "pranzo", "cena", "gustoso", 
                            "delizioso", "affamato"),
            "avventura" to listOf("viaggio", "esplora", "avventura", "scopri", "missione", "percorso", 
                                 "cammino", "meta", "destinazione"),
            "emozioni" to listOf("sento", "provo", "felice", "triste", "paura", "gioia", "ansia", 
                                "preoccupato", "contento", "emozionato"),
            "futuro" to listOf("futuro", "domani", "sogno", "diventerò", "un giorno", "presto", 
                              "obiettivo", "speranza", "ambizione"),
            "passato" to listOf("ricordo", "prima", "quando ero", "passato", "una volta", "tempo fa", 
                               "all'inizio", "da piccolo"),
            "noi" to listOf("noi", "insieme", "squadra", "team", "coppia", "duo", "partner", "amici", 
                           "compagni"),
            "natura" to listOf("bosco", "mare", "montagna", "cielo", "stelle", "luna", "sole", "fiori", 
                              "alberi", "natura"),
            "casa" to listOf("casa", "pokeball", "riposo", "dormire", "letto", "tranquillo", "sicuro", 
                            "comfort"),
            "altri_pokemon" to listOf("pokemon", "altri", "compagni", "amici pokemon", "selvaggio", "selvatici"),
            "allenatore" to listOf("allenatore", "trainer", "padrone", "umano", "persona", "proprietario"),
            "forza" to listOf("forte", "potente", "evoluzione", "livello", "crescere", "migliorare", 
                                  "potenza", "abilità"),
            "gioco" to listOf("giocare", "divertire", "scherzare", "ridere", "gioco", "divertimento", 
                                    "svago")
        )
        
        // Conta occorrenze
        topicKeywords.forEach { (topic, keywords) ->
            if (keywords.any { lower.contains(it) }) {
                // Keywords are plain substrings, so one word can count for several topics: "forte"
                // raises both "battaglia" and "forza". A keyword can also match inside a longer
                // word, as "noi" does inside "noioso".
                topics[topic] = (topics[topic] ?: 0) + 1
            }
        }
    }
    
    /**
     * Cerca promesse nel messaggio
     */
    private fun detectPromises(key: String, message: String) {
        // Indicators are matched as plain substrings of the lowercased message, with no
        // word-boundary check.
        val lower = message.lowercase()
        val promiseIndicators = listOf(
            "prometto", "giuro", "ti garantisco", "farò", "ci sarò", 
            "non ti lascerò", "sempre insieme", "te lo assicuro", 
            "hai la mia parola", "conta su di me", "non ti deluderò",
            "sarò sempre", "mai ti abbandonerò", "ti proteggerò",
            "ci penso io", "me ne occuperò", "non preoccuparti",
            "fidati di me", "vedrai che"
        )
        
        // A single message adds at most one promise, however many indicators it contains.
        if (promiseIndicators.any { lower.contains(it) }) {
            // The right-hand side refers to the object's promises map, because the local val is
            // not yet in scope inside its own initializer. After this line, the name refers to the
            // per-key list.
            val promises = promises.getOrPut(key) { mutableListOf() }
            // Every detected promise is recorded as coming from the player and as unfulfilled,
            // with its text cut to 100 characters.
            promises.add(Promise(message.take(100), true))
            
            // Mantieni solo le ultime 20 promesse
            if (promises.size > 20) {
                // One promise is added per call, so a single removal at index 0 keeps the list at
                // 20.
                promises.removeAt(0)
            }
        }
    }
    
    // =====================================================
    // RECUPERO E RICHIAMO
    // =====================================================
    
    /**
     * Genera un richiamo alla memoria appropriato (con probabilità del 25%)
     */
    fun generateMemoryCallback(
        pokemonId: String,
        trainerId: String,
        nature: String
    ): String? {
        // The next step returns null unless a float drawn from [0,1) is at most 0.25, which is
        // about a 25% chance.
        val key = "$pokemonId-$trainerId"
        
        // Probabilità del 25%
        if (Random.nextFloat() > 0.25f) return null
        
        // Scegli tipo di richiamo
        return when (Random.nextInt(4)) {
            // Each of the four kinds is picked with equal odds, and a kind with no data returns
            // null without trying another kind. If only preferences exist, a callback appears in
            // about 0.25 × 0.25 = 6.25% of calls.
            0 -> recallPreference(key, nature)
            1 -> recallPhrase(key, nature)
            2 -> mentionRecurringTopic(key, nature)
            3 -> recallPromise(key, nature)
            else -> null
        }
    }
    
    private fun recallPreference(key: String, nature: String): String? {
        val prefs = playerPreferences[key] ?: return null
        if (prefs.isEmpty()) return null
        
        // Destructuring the map entry gives the stored key (type plus subject) as type and the
        // original-case subject as the second value. The entry is chosen uniformly at random.
        val (type, subject) = prefs.entries.random()
        
        // The prefixes do not overlap; for example, "dislike_" does not start with "like". Each
        // key written by extractPreferences therefore matches exactly one branch, and every type
        // it writes is covered here.
        return when {
            type.startsWith("love") || type.startsWith("favorite") -> 
                generateLovePreferenceCallback(subject, nature)
            type.startsWith("hate") || type.startsWith("dislike") -> 
                generateHatePreferenceCallback(subject, nature)
            type.startsWith("like") -> 
                generateLikePreferenceCallback(subject, nature)
            type.startsWith("prefer") -> 
                generatePreferPreferenceCallback(subject, nature)
            else -> null
        }
    }
    
    private fun generateLovePreferenceCallback(subject: String, nature: String): String {
        // Nature is compared in lowercase. Any nature outside the six listed gets one fixed
        // sentence instead of a random pick.
        return when (nature.lowercase()) {
            "jolly" -> listOf(
                "Oh oh! Mi ricordo che ami $subject! Anch'io lo adoro!",
                "Yay! $subject! So che è speciale per te!",
                "Ehi ehi! Parliamo di $subject? So che lo adori!"
            ).random()
            
            "brave" -> listOf(
                "Come dimenticare che ami $subject! È parte di chi sei!",
                "$subject! Lo so che è la tua passione!",
                "Ricordo bene: $subject è nel tuo cuore!"
            ).random()
            
            "timid" -> listOf(
                "U-um... so che ami $subject... l'ho notato...",
                "Mi ricordo che $subject ti piace molto... è carino...",
                "N-non ho dimenticato che ami $subject..."
            ).random()
            
            "calm" -> listOf(
                "So che $subject è importante per te. È bello conoscere queste cose.",
                "$subject ti sta molto a cuore, vero? L'ho notato.",
                "Ricordo il tuo affetto per $subject. Mi fa piacere saperlo."
            ).random()

            "sassy" -> listOf(
                "Ah sì, $subject. La tua grande passione. Come potrei dimenticarlo?",
                "Ecco il fan numero uno di $subject! Ti conosco bene, eh?",
                "$subject di qua, $subject di là... So tutto di te!"
            ).random()
            
            "naive" -> listOf(
                "Oh! $subject! Lo ami tantissimo, vero? Vero? Vero?",
                "Mi ricordo! Ti piace $subject! È bello, no?",
                "$subject è speciale! L'hai detto tu!"
            ).random()
            
            else -> "A proposito, so che ti piace molto $subject!"
        }
    }
    
    private fun generateHatePreferenceCallback(subject: String, nature: String): String {
        // Types "hate" and "dislike" share these lines, so the stronger wording is not
        // distinguished.
        return when (nature.lowercase()) {
            "jolly" -> "Tranquillo, eviterò $subject! So che non ti piace!"
            "brave" -> "Niente $subject! So che non fa per te!"
            "timid" -> "N-non parlerò di $subject... so che non ti piace..."
            "calm" -> "Ricordo che non ami $subject. Lo terrò a mente."
            "sassy" -> "Oh, niente $subject oggi. So che lo detesti."
            "naive" -> "$subject? No no, so che non ti piace!"
            else -> "So che $subject non fa per te. Niente paura!"
        }
    }
    
    private fun generateLikePreferenceCallback(subject: String, nature: String): String {
        // Only four natures have their own wording here. "sassy", "naive" and the rest fall to the
        // default line.
        return when (nature.lowercase()) {
            "jolly" -> "Ehi! Mi ricordo che ti piace $subject! Bello, no?"
            "timid" -> "Um... so che ti piace $subject..."
            "calm" -> "Ho notato che apprezzi $subject. Un gusto raffinato."
            "brave" -> "Giusto, ti piace $subject! Lo ricordo!"
            else -> "Mi ricordo che ti piace $subject! È carino saperlo."
        }
    }
    
    private fun generatePreferPreferenceCallback(subject: String, nature: String): String {
        // Returns the same sentence whatever the nature is.
        return "So che preferisci $subject. L'ho tenuto a mente!"
    }
    
    private fun recallPhrase(key: String, nature: String): String? {
        // Returns null both when no list exists for the key and when cleanup has emptied it.
        val phrases = significantPhrases[key] ?: return null
        if (phrases.isEmpty()) return null
        
        val phrase = phrases.random()
        // The stored phrase (up to 100 characters) is cut again to 50 characters before it is
        // quoted.
        val shortPhrase = phrase.phrase.take(50)
        
        return when (nature.lowercase()) {
            "jolly" -> listOf(
                "Ehi! Mi ricordo quando hai detto \"$shortPhrase\"... Mi ha fatto sorridere!",
                "Oh! Una volta hai detto qualcosa tipo \"$shortPhrase\"... Era divertente!",
                "Sai cosa mi è rimasto? \"$shortPhrase\"... Bellissimo!"
            ).random()
            
            "brave" -> listOf(
                "Mi ricordo bene quando hai detto \"$shortPhrase\"... Parole forti!",
                "Non dimentico che hai detto \"$shortPhrase\"... Questo conta!",
                "Le tue parole \"$shortPhrase\"... Mi hanno dato forza!"
            ).random()
            
            "timid" -> listOf(
                "N-non ho dimenticato quando hai detto \"$shortPhrase\"... M-mi ha toccato...",
                "Mi ricordo... hai detto \"$shortPhrase\"... Era importante per me...",
                "U-um, una volta hai detto \"$shortPhrase\"... L-lo ricordo ancora..."
            ).random()
            
            "calm" -> listOf(
                "Mi è rimasto impresso quando hai detto \"$shortPhrase\"... Parole sagge.",
                "Ricordo le tue parole: \"$shortPhrase\"... Hanno significato molto.",
                "Non ho dimenticato che hai detto \"$shortPhrase\"... Ci penso ancora."
            ).random()
            
            "gentle" -> listOf(
                "Ricordo con affetto quando hai detto \"$shortPhrase\"... Mi ha scaldato il cuore.",
                "Mi è rimasto nel cuore quando hai detto \"$shortPhrase\"... Grazie per quelle parole.",
                "Non dimentico che mi hai detto \"$shortPhrase\"... Era dolce."
            ).random()

            "sassy" -> listOf(
                "Oh, mi ricordo quando hai detto \"$shortPhrase\"... Non si scorda così facilmente, sai?",
                "Ah sì, hai detto \"$shortPhrase\"... Ho buona memoria, io.",
                "Fammi pensare... hai detto \"$shortPhrase\"... Vedi che mi ricordo tutto?"
            ).random()
            
            "serious" -> listOf(
                "Registro che hai detto \"$shortPhrase\"... L'ho memorizzato.",
                "Hai affermato \"$shortPhrase\"... Lo tengo presente.",
                "Noto che hai detto \"$shortPhrase\"... È importante."
            ).random()
            
            "naive" -> listOf(
                "Oh oh! Mi ricordo! Hai detto \"$shortPhrase\"... Era bello!",
                "Una volta hai detto una cosa! \"$shortPhrase\"... Me la ricordo!",
                "Sai cosa hai detto? \"$shortPhrase\"... L'ho tenuto a mente!"
            ).random()
            
            else -> listOf(
                "Mi ricordo quando hai detto \"$shortPhrase\"... Quelle parole mi sono rimaste.",
                "Una volta hai detto \"$shortPhrase\"... Non l'ho dimenticato."
            ).random()
        }
    }
    
    private fun mentionRecurringTopic(key: String, nature: String): String? {
        val topics = recurringTopics[key] ?: return null
        if (topics.isEmpty()) return null
        
        // Picks the topic with the highest count. On a tie, maxByOrNull keeps the first such entry
        // in iteration order, which is the order in which the topics were first seen.
        val topDTopic = topics.entries.maxByOrNull { it.value } ?: return null
        val (topic, count) = topDTopic
        
        // The leading topic must have been hit by at least 3 messages. Lower counts give null even
        // when another topic has data.
        if (count < 3) return null // Serve almeno 3 menzioni
        
        val comments = mapOf(
            "battaglia" to "Ho notato che parliamo spesso di battaglie. Ti appassiona molto, vero?",
            "cibo" to "Sai che parliamo spesso di cibo? Mi sa che siamo entrambi buongustai!",
            "avventura" to "Parliamo sempre di avventure! L'esplorazione è nel nostro sangue!",
            "emozioni" to "Mi piace che parliamo delle nostre emozioni. È importante.",
            "futuro" to "Pensiamo tanto al futuro insieme. È bello sognare con te.",
            "passato" to "Parliamo spesso del passato. I ricordi sono importanti, vero?",
            "noi" to "Mi fa piacere che parliamo sempre di 'noi'. Siamo davvero una squadra!",
            "natura" to "Noto che ami parlare della natura. Anche io mi sento in pace all'aperto.",
            "casa" to "Parliamo spesso di casa e riposo. È bello sapere che abbiamo un posto sicuro.",
            "altri_pokemon" to "Mi piace quando parliamo degli altri Pokemon. Sono curioso delle loro storie!",
            "allenatore" to "Parliamo tanto del nostro legame. Sei un allenatore speciale per me.",
            "forza" to "Vedo che ti importa della nostra forza. Diventeremo più potenti insieme!",
            "gioco" to "Adoro che parliamo spesso di giocare! La vita non è solo battaglie."
        )
        
        // Every topic name counted by trackRecurringTopics has a sentence in this map, so the
        // result is non-null once the count check passes. Nature does not change the wording.
        return comments[topic]
    }
    
    private fun recallPromise(key: String, nature: String): String? {
        val promises = promises[key] ?: return null
        // Since detectPromises always stores fromPlayer = true and fulfilled = false, in practice
        // this filter keeps every stored promise.
        val unfulfilled = promises.filter { !it.fulfilled && it.fromPlayer }
        
        if (unfulfilled.isEmpty()) return null
        
        val promise = unfulfilled.random()
        
        // Quotes at most the first 40 characters of the promise, with three natures given their
        // own phrasing.
        return when (nature.lowercase()) {
            "brave" -> "Non dimentico le promesse. Hai detto \"${promise.content.take(40)}\". Conta qualcosa."
            "jolly" -> "Ehi ehi! Ti ricordi quando hai detto \"${promise.content.take(40)}\"? Lo tengo a mente!"
            "timid" -> "U-um, mi ricordo quando hai promesso... \"${promise.content.take(40)}\"..."
            else -> "A proposito, ricordo quando hai detto \"${promise.content.take(40)}\". Significa molto per me."
        }
    }
    
    /**
     * Genera un'intuizione sulla relazione (15% probabilità)
     */
    fun generateRelationshipInsight(
        pokemonId: String,
        trainerId: String,
        nature: String
    ): String? {
        val key = "$pokemonId-$trainerId"
        
        // The draw passes only when it is at most 0.15, so even a long shared history yields an
        // insight on about 15% of calls.
        if (Random.nextFloat() > 0.15f) return null
        
        // History size is the number of stored phrases, plus the sum of all topic counts, plus the
        // number of promises. For example, 2 phrases, topic counts 1 and 1, and 1 promise total 5,
        // which clears the threshold.
        val phrases = significantPhrases[key]?.size ?: 0
        val topics = recurringTopics[key]?.values?.sum() ?: 0
        val promises = promises[key]?.size ?: 0
        
        // Solo se c'è abbastanza storia
        if (phrases + topics + promises < 5) return null
        
        // Natures outside the six listed draw from a wider default pool of five lines.
        val insights = when (nature.lowercase()) {
            "gentle" -> listOf(
                "Ogni conversazione con te mi ha insegnato qualcosa di prezioso. Grazie.",
                "Il nostro legame è cresciuto così tanto... ogni parola l'ha reso più forte.",
                "Mi sento fortunato ad avere questa storia insieme a te. È speciale."
            )
            "timid" -> listOf(
                "U-um... ricordo tante cose che mi hai detto... significano molto per me...",
                "È bello sapere che abbiamo tutta questa storia insieme... mi fa sentire al sicuro...",
                "Ogni conversazione con te... m-mi aiuta a essere meno timido..."
            )
            "brave" -> listOf(
                "Abbiamo affrontato così tanto insieme! Le nostre conversazioni mi danno forza!",
                "Ogni parola che ci siamo detti ha costruito il nostro legame! Siamo una squadra!",
                "Mi ricordo tutto quello che abbiamo condiviso. Questo legame è importante!"
            )
            "calm" -> listOf(
                "Sai, abbiamo parlato di così tante cose insieme. Ogni conversazione mi fa conoscerti meglio.",
                "Riflettendo su tutto ciò che abbiamo condiviso... è un legame profondo.",
                "La nostra storia insieme è ricca di significato. Lo apprezzo davvero."
            )
            "sassy" -> listOf(
                "Eh, ne abbiamo parlate di cose, eh? Ti conosco come le mie tasche ormai.",
                "Dopo tutto questo tempo, pensi ancora di potermi sorprendere? Ti conosco bene!",
                "Guarda quanta storia abbiamo insieme. Non male, per un allenatore umano."
            )
            "jolly" -> listOf(
                "Wow! Abbiamo parlato di così tante cose! Adoro passare il tempo con te!",
                "Sai quante cose mi ricordo di te? Tantissime! Siamo amiconi!",
                "Ogni chiacchierata con te è speciale! Ho così tanti bei ricordi!"
            )
            else -> listOf(
                "Sai, abbiamo parlato di così tante cose insieme. Ogni conversazione mi fa conoscerti meglio.",
                "Mi accorgo che ricordo tante cose che mi hai detto. Ogni parola conta per me.",
                "È bello avere questa storia insieme. Tutte queste conversazioni, questi momenti...",
                "Ogni volta che parliamo, imparo qualcosa di nuovo su di te. E su di me.",
                "Penso che ci conosciamo davvero bene ormai. E c'è ancora tanto da scoprire!"
            )
        }
        
        // Each line in the chosen pool is equally likely.
        return insights.random()
    }
    
    // =====================================================
    // UTILITÀ
    // =====================================================
    
    /**
     * Resetta la memoria per una coppia Pokemon-Trainer
     */
    fun reset(pokemonId: String, trainerId: String) {
        // Clears all five maps for this exact pair. The same key format as in processAndRemember
        // is required for anything to be removed.
        val key = "$pokemonId-$trainerId"
        playerPreferences.remove(key)
        significantPhrases.remove(key)
        emotionalMoments.remove(key)
        recurringTopics.remove(key)
        promises.remove(key)
    }
    
    /**
     * Resetta tutto per un Pokemon
     */
    fun resetPokemon(pokemonId: String) {
        // Candidate keys come only from playerPreferences. Every call to processAndRemember
        // creates an entry there first, so keys written through that path are found. The match is
        // on the "pokemonId" prefix of the key, not on an exact id.
        val keysToRemove = playerPreferences.keys.filter { it.startsWith(pokemonId) }
        keysToRemove.forEach { key ->
            playerPreferences.remove(key)
            significantPhrases.remove(key)
            emotionalMoments.remove(key)
            recurringTopics.remove(key)
            promises.remove(key)
        }
    }
    
    /**
     * Libera memoria periodicamente
     */
    fun cleanup() {
        // The cutoff is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before now. Phrases and emotional
        // moments older than that are removed, but promises go only when they are also fulfilled.
        // Preferences and topic counts are never pruned here, and emptied lists stay in their maps
        // as empty values, which the recall methods treat as no data.
        val oneWeekAgo = System.currentTimeMillis() - (7L * 24 * 60 * 60 * 1000)
        
        // Rimuovi frasi vecchie
        significantPhrases.values.forEach { phrases ->
            phrases.removeAll { it.timestamp < oneWeekAgo }
        }
        
        // Rimuovi momenti emotivi vecchi
        emotionalMoments.values.forEach { moments ->
            moments.removeAll { it.timestamp < oneWeekAgo }
        }
        
        // Rimuovi promesse completate e vecchie
        promises.values.forEach { promiseList ->
            promiseList.removeAll { it.timestamp < oneWeekAgo && it.fulfilled }
        }
    }
}
