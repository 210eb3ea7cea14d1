package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.GsonBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * CallbackSystem - Il Pokemon si ricorda quello che il player dice
 * e fa riferimento (callback) a scherzi, soprannomi, frasi ripetute.
 * 
 * - Mantiene lista di frasi del player (ripetute, scherzi, soprannomi)
 * - Decide quando questre riemergere (8% probabilità)
 * - Crea "inside jokes" implicite tra Pokemon e Player
 * - Salva-bachi-messaggi che il player ama sentire
 * 
 * Esempi di callback:
 * - Player dice ogni volta "sei il più bello" → Pokemon lo ricorda
 * - Player fa sempre una battuta con un certo tono → Pokemon ricorda il contesto
 */
object CallbackSystem {
    
    // Gestione dati
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val dataDir = File("CRZbrain-data/callbacks")
    
    // Cache per store dei callback
    private val callbackStores = ConcurrentHashMap<String, CallbackStore>()
    
    // Configurazioni
    private const val CALLBACK_CHANCE = 0.08f           // 8% probabilità di usare callback
    private const val INSIDE_JOKE_CHANCE = 0.05f        // 5% probabilità di inside joke
    
    init {
        // Runs once on first access to the object. The path is relative to the process working
        // directory.
        if (!dataDir.exists()) dataDir.mkdirs()
    }
    
    /**
     * Store per i callback di un Pokemon-Player
     */
    data class CallbackStore(
        val pokemonId: String,
        val playerId: String,
        var playerPhrases: MutableList<PlayerPhrase> = mutableListOf(),
        var insideJokes: MutableList<InsideJoke> = mutableListOf(),
        var playerCatchphrases: MutableList<Catchphrase> = mutableListOf(),  // Frasi ripetute
        var nicknamesForPlayer: MutableList<Nickname> = mutableListOf(),  // Soprannomi
        var sharedMoments: MutableList<SharedMoment> = mutableListOf()  // Momenti condivisi
    )
    
    /**
     * Frase che il player ha detto (può essere usata in callback)
     */
    data class PlayerPhrase(
        val phrase: String,
        val context: String,           // Quando/dove è stata detta
        val emotion: String,           // Emozione associata
        val timestamp: Long = System.currentTimeMillis(),
        var timesRecalled: Int = 0,
        var isImportant: Boolean = false  // Frase "speciale" da ricordare
    )
    
    /**
     * Scherzo interno tra Pokemon e Player
     */
    data class InsideJoke(
        val setup: String,              // Configurazione del joke
        val punchline: String,          // Punchline
        val pokemonReaction: String,    // Come reagisce il Pokemon
        val timestamp: Long = System.currentTimeMillis(),
        var timesReferenced: Int = 0
    )
    
    /**
     * Frase che il player ripete spesso (catchphrase)
     */
    data class Catchphrase(
        val phrase: String,
        var frequency: Int = 1,
        val firstHeard: Long = System.currentTimeMillis(),
        var lastHeard: Long = System.currentTimeMillis()
    )
    
    /**
     * Soprannome che il Pokemon dà al player
     */
    data class Nickname(
        val nickname: String,
        val origin: String,            // Come è nato
        val timestamp: Long = System.currentTimeMillis(),
        var isActive: Boolean = true   // Può decadere
    )
    
    /**
     * Momento condiviso tra Pokemon e Player
     */
    data class SharedMoment(
        val description: String,
        val emotion: String,
        val location: String?,
        val timestamp: Long = System.currentTimeMillis(),
        var significance: Float = 0.5f
    )
    
    private fun getStoreKey(pokemonId: String, playerId: String): String {
        // The key is used both as the map key and as the file name. Ids containing "-" can make
        // two different pairs share one key, for example "a-b"+"c" and "a"+"b-c".
        return "$pokemonId-$playerId"
    }
    
    /**
     * Ottiene lo store per un Pokemon-Player (crea se non esiste)
     */
    fun getStore(pokemonId: String, playerId: String): CallbackStore {
        val key = getStoreKey(pokemonId, playerId)
        // getOrPut on ConcurrentHashMap can run the loader more than once under contention, but
        // only one store is kept.
        return callbackStores.getOrPut(key) {
            loadStore(pokemonId, playerId) ?: CallbackStore(pokemonId, playerId)
        }
    }
    
    /**
     * Carica store da disco
     */
    private fun loadStore(pokemonId: String, playerId: String): CallbackStore? {
        val file = File(dataDir, "${getStoreKey(pokemonId, playerId)}.json")
        if (!file.exists()) return null
        
        return try {
            val json = file.readText()
            // Gson builds the object without Kotlin defaults. A field missing from the file, such
            // as a list added later, can come back null despite the non-null type.
            gson.fromJson(json, CallbackStore::class.java)
        } catch (e: Exception) {
            // On a read or parse failure the file is first copied aside, then this returns null,
            // so a fresh empty store replaces the data in memory and the file on the next save.
            println("[CRZbrain] Errore caricamento callbacks: ${e.message}")
            file.copyAside()
            null
        }
    }
    
    /**
     * Salva store su disco
     */
    fun saveStore(pokemonId: String, playerId: String) {
        val key = getStoreKey(pokemonId, playerId)
        // Only stores already in the cache are written. Calling this for a pair never fetched does
        // nothing.
        val store = callbackStores[key] ?: return
        
        try {
            val file = File(dataDir, "$key.json")
            val json = gson.toJson(store)
            // The file is overwritten in full on every save. This method is called after every
            // processed message.
            file.writeText(json)
        } catch (e: Exception) {
            println("[CRZbrain] Errore salvataggio callbacks: ${e.message}")
        }
    }
    
    /**
     * Processa un messaggio del player - estrae e salva elementi importanti
     */
    fun processPlayerMessage(
        pokemonId: String,
        playerId: String,
        message: String,
        context: String = "chat",
        emotion: String = "neutral"
    ) {
        val store = getStore(pokemonId, playerId)
        
        // 1. Rileva catchphrase (frasi ripetute)
        detectCatchphrase(store, message)
        
        // 2. Rileva frasi memorabili
        if (isMemorablePhrase(message)) {
            addPlayerPhrase(store, message, context, emotion)
        }
        
        // 3. Rileva potenziali inside jokes
        if (isPotentialJoke(message)) {
            markPotentialJoke(store, message, emotion)
        }
        
        saveStore(pokemonId, playerId)
    }
    
    /**
     * Rileva se è una catchphrase ripetuta
     */
    private fun detectCatchphrase(store: CallbackStore, message: String) {
        // Cerca frasi simili già presenti
        val normalizedMessage = message.lowercase().trim()
        // The length check happens after trimming, so "  ok  " counts as 2 characters and is
        // ignored.
        if (normalizedMessage.length < 5) return  // Troppo corta
        
        // Pattern comuni di frase
        val commonPhrases = listOf("ciao", "ok", "sì", "no", "va bene", "grazie")
        if (commonPhrases.any { normalizedMessage == it }) return  // Skip frasi troppo comuni
        
        // Matching is by substring in both directions. A new message that contains an existing
        // catchphrase, or is contained in one, bumps that entry instead of adding a new one, and
        // only the first match counts.
        val existing = store.playerCatchphrases.find { 
            val phrase = it.phrase.lowercase()
            phrase == normalizedMessage || 
            normalizedMessage.contains(phrase) || 
            phrase.contains(normalizedMessage)
        }
        
        if (existing != null) {
            // Aumenta contatore
            existing.frequency++
            existing.lastHeard = System.currentTimeMillis()
        } else {
            // Nuova catchphrase
            store.playerCatchphrases.add(Catchphrase(phrase = message))
        }
        
        // Mantieni solo le più frequenti (max 20)
        while (store.playerCatchphrases.size > 20) {
            // Ties on frequency go to the earliest entry in the list. A just-added phrase has
            // frequency 1 and can be evicted right away if every older entry also has 1.
            val toRemove = store.playerCatchphrases.minByOrNull { it.frequency }
            toRemove?.let { store.playerCatchphrases.remove(it) }
        }
    }
    
    /**
     * Determina se una frase è memorabile
     */
    private fun isMemorablePhrase(message: String): Boolean {
        val lowerMessage = message.lowercase()
        
        // Frasi che indicano attaccamento
        if (lowerMessage.contains("ti voglio") || lowerMessage.contains("sei il mio") || 
            lowerMessage.contains("sei la mia") || lowerMessage.contains("preferito") ||
            lowerMessage.contains("migliore")) {
            return true
        }
        
        // Frasi che indicano promessa
        if (lowerMessage.contains("prometto") || lowerMessage.contains("giuro") ||
            lowerMessage.contains("sempre insieme")) {
            return true
        }
        
        // Frasi emotivamente intense (almeno due "!" oppure nessuna lettera minuscola)
        if (message.count { it == '!' } >= 2 || message.all { it.isUpperCase() || !it.isLetter() }) {
            return Random.nextFloat() < 0.3f
        }
        
        // Probabilità base
        return message.length > 50 && !lowerMessage.startsWith("/") && Random.nextFloat() < 0.2f
    }
    
    /**
     * Aggiunge una frase del player
     */
    private fun addPlayerPhrase(store: CallbackStore, phrase: String, context: String, emotion: String) {
        // Evita duplicati
        if (store.playerPhrases.any { it.phrase.lowercase() == phrase.lowercase() }) return
        
        val isImportant = phrase.lowercase().let { lower ->
            lower.contains("ti voglio bene") || lower.contains("ti amo") ||
            lower.contains("prometto") || lower.contains("sempre")
        }
        
        store.playerPhrases.add(PlayerPhrase(
            phrase = phrase,
            context = context,
            emotion = emotion,
            isImportant = isImportant
        ))
        
        // Limiti: max 30 frasi, scarta le più vecchie non importanti
        while (store.playerPhrases.size > 30) {
            // The oldest non-important phrase is dropped first. Only when all 30+ phrases are
            // important is the head of the list removed.
            val toRemove = store.playerPhrases
                .filter { !it.isImportant }
                .minByOrNull { it.timestamp }
            if (toRemove != null) {
                store.playerPhrases.remove(toRemove)
            } else {
                store.playerPhrases.removeAt(0)
            }
        }
    }
    
    /**
     * Rileva potenziali scherzi
     */
    private fun isPotentialJoke(message: String): Boolean {
        val lowerMessage = message.lowercase()
        val jokeIndicators = listOf("ahah", "lol", "xd", "haha", "hehe", ":D", "scherzo", "battuta")
        // The indicators are lowercased, so ":D" matches ":d" in the lowercased message too.
        return jokeIndicators.any { it.lowercase() in lowerMessage }
    }
    
    // Buffer per potenziali scherzi in attesa di conferma
    private val pendingJokes = ConcurrentHashMap<String, String>()
    
    /**
     * Marca un potenziale scherzo in attesa di risposta
     */
    private fun markPotentialJoke(store: CallbackStore, message: String, emotion: String) {
        // Each Pokemon-player pair has its own pending joke. A later joke from the same pair
        // overwrites it, and confirmInsideJoke stores the one pending for the pair it is called with.
        pendingJokes[getStoreKey(store.pokemonId, store.playerId)] = message
    }
    
    /**
     * Conferma un inside joke (il Pokemon ha reagito positivamente)
     */
    fun confirmInsideJoke(pokemonId: String, playerId: String, pokemonReaction: String) {
        val store = getStore(pokemonId, playerId)
        // If nothing is pending, the call does nothing and nothing is saved.
        val joke = pendingJokes.remove(getStoreKey(pokemonId, playerId)) ?: return
        
        store.insideJokes.add(InsideJoke(
            setup = joke,
            punchline = joke,  // Simplified
            pokemonReaction = pokemonReaction
        ))
        
        // Mantieni solo ultimi 10
        while (store.insideJokes.size > 10) {
            // Insertion order is kept, so index 0 is the oldest joke.
            store.insideJokes.removeAt(0)
        }
        
        saveStore(pokemonId, playerId)
    }
    
    /**
     * Genera un messaggio con callback al player
     * Returns: Stringa callback o null
     */
    fun generateCallback(pokemonId: String, playerId: String, currentContext: String = ""): String? {
        val store = getStore(pokemonId, playerId)
        
        // Controlla se usare callback (8% base)
        if (Random.nextFloat() > CALLBACK_CHANCE) {
            return null
        }
        
        // Priorità 1: Inside joke
        if (store.insideJokes.isNotEmpty() && Random.nextFloat() < INSIDE_JOKE_CHANCE) {
            return generateInsideJokeReference(store)
        }
        
        // Priorità 2: Catchphrase
        if (store.playerCatchphrases.any { it.frequency >= 3 } && Random.nextFloat() < 0.4f) {
            return generateCatchphraseCallback(store)
        }
        
        // Priorità 3: Frase importante
        if (store.playerPhrases.any { it.isImportant } && Random.nextFloat() < 0.5f) {
            return generateImportantPhraseCallback(store)
        }
        
        // Priorità 4: Callback generico
        if (store.playerPhrases.isNotEmpty()) {
            return generateGenericCallback(store)
        }
        
        return null
    }
    
    /**
     * Genera callback a un inside joke
     */
    private fun generateInsideJokeReference(store: CallbackStore): String? {
        val joke = store.insideJokes.randomOrNull() ?: return null
        joke.timesReferenced++
        
        val templates = listOf(
            "Hehe, mi ricorda quella volta che hai detto \"{joke}\"!",
            "*ridacchia* Come quella volta... \"{joke}\"!",
            "Ahah, tipo quando... \"{joke}\"!",
            "Mi hai fatto pensare a \"{joke}\"... hehe!"
        )
        
        // The placeholder text is truncated to 40 characters. Catchphrases are cut to 30 and
        // important phrases to 50.
        return templates.random().replace("{joke}", joke.setup.take(40))
    }
    
    /**
     * Genera callback a una catchphrase
     */
    private fun generateCatchphraseCallback(store: CallbackStore): String? {
        val catchphrase = store.playerCatchphrases
            .filter { it.frequency >= 3 }
            .randomOrNull() ?: return null
        
        val templates = listOf(
            "Come dici sempre tu: \"{phrase}\"!",
            "Tu dici sempre \"{phrase}\"... mi piace!",
            "\"{phrase}\"... giusto? Lo dici spesso!",
            "Ah, la tua famosa frase: \"{phrase}\"!"
        )
        
        return templates.random().replace("{phrase}", catchphrase.phrase.take(30))
    }
    
    /**
     * Genera callback a frase importante
     */
    private fun generateImportantPhraseCallback(store: CallbackStore): String? {
        val phrase = store.playerPhrases
            .filter { it.isImportant }
            .randomOrNull() ?: return null
        
        phrase.timesRecalled++
        
        val templates = listOf(
            "Ricordo quando mi hai detto \"{phrase}\"... *felice*",
            "Mi torna in mente: \"{phrase}\"... grazie per quello.",
            "Non dimenticherò mai \"{phrase}\".",
            "\"{phrase}\"... lo porto nel cuore."
        )
        
        return templates.random().replace("{phrase}", phrase.phrase.take(50))
    }
    
    /**
     * Genera callback generico
     */
    private fun generateGenericCallback(store: CallbackStore): String? {
        val phrase = store.playerPhrases.randomOrNull() ?: return null
        phrase.timesRecalled++
        
        val templates = listOf(
            "Ah, come hai detto quella volta: \"{phrase}\"",
            "Mi hai fatto pensare a quando dicevi \"{phrase}\"",
            "Ricordo che hai detto \"{phrase}\"...",
            "A proposito, \"{phrase}\"... lo ricordo!"
        )
        
        return templates.random().replace("{phrase}", phrase.phrase.take(40))
    }
    
    /**
     * Genera soprannome se appropriato
     */
    fun generateNicknameForPlayer(pokemonId: String, playerId: String, playerName: String, nature: String): String? {
        val store = getStore(pokemonId, playerId)
        
        // Solo se non ha già soprannome
        val hasActiveNickname = store.nicknamesForPlayer.any { it.isActive }
        // An existing active nickname is returned on every call without any random check. A new
        // one is only generated when none is active.
        if (hasActiveNickname) return store.nicknamesForPlayer.find { it.isActive }?.nickname
        
        // Probabilità bassa per generare nuovo soprannome (2%)
        if (Random.nextFloat() > 0.02f) return null
        
        // Genera soprannome basato sulla nature
        val nicknames = when (nature.lowercase()) {
            "calm" -> listOf("Compagno fidato", "Caro ${playerName.take(4)}", "Amico", "Partner")
            "jolly" -> listOf("${playerName.take(3)}-chan", "Amicone", "${playerName.first()}${playerName.first()}", "Compagnone")
            "brave" -> listOf("Capo", "Boss", "Comandante", "Leader")
            "timid" -> listOf("G-gentile ${playerName.take(4)}", "Caro...", "Amico sicuro", "Protettore")
            "sassy" -> listOf("Ehi tu", "Umano", "Il mio umano", "${playerName.take(3)}")
            "naughty" -> listOf("Complice", "Socio", "Compare", "${playerName.take(3)}-dude")
            else -> listOf("Amico", "Compagno", "${playerName.take(4)}", "Caro ${playerName.take(3)}")
        }
        
        val newNickname = nicknames.random()
        store.nicknamesForPlayer.add(Nickname(newNickname, "Sviluppato naturalmente"))
        saveStore(pokemonId, playerId)
        
        return newNickname
    }
    
    /**
     * Ottiene il soprannome attivo
     */
    fun getActiveNickname(pokemonId: String, playerId: String): String? {
        return getStore(pokemonId, playerId).nicknamesForPlayer.find { it.isActive }?.nickname
    }
    
    /**
     * Registra un momento condiviso
     */
    fun recordSharedMoment(pokemonId: String, playerId: String, description: String, emotion: String, location: String? = null, significance: Float = 0.5f) {
        val store = getStore(pokemonId, playerId)
        
        store.sharedMoments.add(SharedMoment(
            description = description,
            emotion = emotion,
            location = location,
            significance = significance
        ))
        
        // Mantieni solo i più significativi (max 20)
        while (store.sharedMoments.size > 20) {
            // Ties on significance go to the earliest moment. A new moment below every stored one
            // is removed immediately.
            val toRemove = store.sharedMoments.minByOrNull { it.significance }
            toRemove?.let { store.sharedMoments.remove(it) }
        }
        
        saveStore(pokemonId, playerId)
    }
    
    /**
     * Cerca e riferisce a un momento condiviso
     */
    fun referenceSharedMoment(pokemonId: String, playerId: String): String? {
        val store = getStore(pokemonId, playerId)
        
        if (store.sharedMoments.isEmpty()) return null
        if (Random.nextFloat() > 0.1f) return null  // 10% chance
        
        // Only the five most significant moments are candidates, so lower ones are never
        // referenced while five higher ones exist.
        val moment = store.sharedMoments
            .sortedByDescending { it.significance }
            .take(5)
            .randomOrNull() ?: return null
        
        val templates = listOf(
            "Ricordi quando {moment}? Era {emotion}!",
            "Mi viene in mente {moment}...",
            "Come quella volta che {moment}!",
            "{moment}... che ricordo!"
        )
        
        val emotionWord = when (moment.emotion.lowercase()) {
            "happy" -> "bellissimo"
            "funny" -> "divertentissimo"
            "excited" -> "emozionante"
            "proud" -> "un momento di orgoglio"
            "scary" -> "spaventoso ma indimenticabile"
            else -> "speciale"
        }
        
        return templates.random()
            .replace("{moment}", moment.description)
            .replace("{emotion}", emotionWord)
    }
    
    /**
     * Statistiche store
     */
    fun getStats(pokemonId: String, playerId: String): Map<String, Any> {
        val store = getStore(pokemonId, playerId)
        return mapOf(
            "totalPhrases" to store.playerPhrases.size,
            "importantPhrases" to store.playerPhrases.count { it.isImportant },
            "insideJokes" to store.insideJokes.size,
            "catchphrases" to store.playerCatchphrases.filter { it.frequency >= 3 }.size,
            "sharedMoments" to store.sharedMoments.size,
            "activeNickname" to (store.nicknamesForPlayer.find { it.isActive }?.nickname ?: "none")
        )
    }
    
    /**
     * Salva tutto il buffer su disco
     */
    fun saveAll() {
        // The ids are taken from each cached store, so ids containing "-" are saved too.
        callbackStores.forEach { (_, store) ->
            saveStore(store.pokemonId, store.playerId)
        }
    }
    
    /**
     * Pulizia: rimuove vecchie frasi (oltre 90 giorni)
     */
    fun cleanupOldData() {
        // 7776000000 ms is 90 days (90 × 24 × 3600 × 1000). Important phrases are never pruned
        // here, and catchphrases heard two or more times survive however old they are.
        val cutoffTime = System.currentTimeMillis() - 7776000000L
        
        callbackStores.values.forEach { store ->
            store.playerPhrases.removeAll { 
                !it.isImportant && it.timestamp < cutoffTime
            }
            store.playerCatchphrases.removeAll {
                it.frequency < 2 && it.lastHeard < cutoffTime
            }
        }
    }
}
