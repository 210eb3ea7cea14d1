/*
 * Tracks mood contagion: chat text sets a player's mood, and player or Pokemon moods spread to
 * nearby Pokemon with a random chance weighted by each target's nature. detectPlayerMood fills
 * playerMoods, which propagatePlayerMood reads. Both propagate functions write through
 * applyMoodInfluence into influencedMood, and propagateMood also logs events into areaMoodHistory.
 * The comment generators, isRecentlyInfluenced and getAreaAtmosphere only read that state.
 * decayInfluences and setBaseMood bring a Pokemon back to its base mood. All state lives in
 * concurrent maps inside this singleton object.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * MOOD CONTAGION SYSTEM
 * =====================
 * Sistema di contagio emotivo tra Pokemon e con i giocatori.
 * 
 * Caratteristiche:
 * 1. Un Pokemon felice può "contagiare" Pokemon vicini di umore positivo
 * 2. Un Pokemon arrabbiato può irritare Pokemon più calmi
 * 3. L'umore del giocatore influenza i suoi Pokemon
 * 4. Rilevamento dell'atmosfera generale del gruppo di Pokemon
 */
object MoodContagion {
    
    /**
     * Stato di contagio di un Pokemon
     */
    data class InfluencedMoodState(
        var baseMood: String = "neutral",           // Umore intrinseco
        var currentMood: String = "neutral",        // Umore influenzato
        var influenceStrength: Float = 0f,          // Forza influenza (0.0-0.9)
        var influenceSource: String = "",           // "player:NAME" o "pokemon:ID"
        var lastUpdate: Long = System.currentTimeMillis()
    )
    
    /**
     * Evento di umore a livello di zona
     */
    data class MoodEvent(
        val mood: String,
        val intensity: Float,
        val source: String,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    // Memoria degli stati di contagio
    private val influencedMood = ConcurrentHashMap<String, InfluencedMoodState>()
    
    // Umore medio per zona (per rilevare atmosfere)
    private val areaMoodHistory = ConcurrentHashMap<String, MutableList<MoodEvent>>()
    
    // Umore corrente del giocatore (dedotto dalla chat)
    private val playerMoods = ConcurrentHashMap<String, PlayerMoodState>()
    
    /**
     * Holds one player's state. moodHistory is a sliding window of at most 10 detected moods,
     * currentMood is the most frequent entry in it, and confidence is that entry's share of the
     * window.
     */
    data class PlayerMoodState(
        var currentMood: String = "neutral",
        var confidence: Float = 0.5f,
        var moodHistory: MutableList<String> = mutableListOf(),
        var lastUpdate: Long = System.currentTimeMillis()
    )
    
    // ========== SUSCETTIBILITÀ AI CONTAGIO (per natura) ==========
    
    private val natureResistance = mapOf(
        // Nature che resistono al contagio (0.0 = molto suscettibili, 1.0 = resistenti)
        "calm" to 0.7f,      // Calma, difficile da influenzare
        "serious" to 0.6f,    // Serio, ignora umori altrui
        "careful" to 0.6f,    // Cauto, non si lascia trasportare
        "bold" to 0.5f,       // Sicuro di sé
        "adamant" to 0.5f,    // Risoluto
        "brave" to 0.5f,      // Coraggioso
        
        // Nature suscettibili (alta empatia/sincronia)
        "naive" to 0.2f,      // Ingenuo, facilmente influenzabile
        "jolly" to 0.3f,      // Gioioso, reattivo
        "timid" to 0.3f,      // Timido, sensibile
        "lonely" to 0.25f,    // Solitario, cerca connessione
        "gentle" to 0.35f,
        "sassy" to 0.45f
    )
    
    // ========== PROPAGAZIONE ==========
    
    // Mood che si propagano facilmente
    private val moodSpreadRate = mapOf(
        "happy" to 0.6f,      // Gioia si propaga bene
        "excited" to 0.7f,    // Eccitazione è contagiosa
        "calm" to 0.3f,       // Calma è più statica
        "sad" to 0.4f,        // Tristezza si diffonde lentamente
        "angry" to 0.5f,      // Rabbia si diffonde moderatamente
        "scared" to 0.6f,     // Paura è contagiosa (panico)
        "tired" to 0.2f,      // Stanchezza è individuale
        "playful" to 0.5f,
        "aggressive" to 0.4f,
        "loving" to 0.4f
    )
    
    /**
     * Analizza il messaggio del giocatore per determinare il suo umore.
     * Usa keywords e pattern emotivi semplici.
     */
    fun detectPlayerMood(playerName: String, message: String): String {
        // Keyword checks run on the lowercased text, but the three-exclamation test for "excited"
        // counts '!' in the raw message. The branches are tried top to bottom and the first match
        // wins. Because && binds tighter than ||, "!!" counts as happy only in messages shorter
        // than 20 characters. The calm regex needs a word boundary before "ok". When nothing
        // matches, the player's previous dominant mood is reused, or "neutral" for an unknown
        // player.
        val lower = message.lowercase()
        
        // Pattern per umore
        val detectedMood = when {
            // Felicità / Gioia
            lower.contains("ahah") || lower.contains("lol") || lower.contains(":)") ||
            lower.contains("bello") || lower.contains("fantastico") || lower.contains("evviva") ||
            lower.contains("yay") || lower.contains("!!") && lower.length < 20 -> "happy"
            
            // Eccitazione
            lower.contains("wow") || lower.contains("omg") || lower.contains("incredibile") ||
            lower.contains("pazzesco") || lower.contains("assurdo") || message.count { it == '!' } >= 3 -> "excited"
            
            // Tristezza
            lower.contains(":(") || lower.contains("triste") || lower.contains("peccato") ||
            lower.contains("mannaggia") || lower.contains("sigh") || lower.contains("purtroppo") -> "sad"
            
            // Rabbia
            lower.contains("cazzo") || lower.contains("merda") || lower.contains("odio") ||
            lower.contains("idiota") || lower.contains(">:(") || lower.contains("maledett") -> "angry"
            
            // Paura
            lower.contains("paura") || lower.contains("aiuto") || lower.contains("pericolo") ||
            lower.contains("scappa") || lower.contains("oddio") -> "scared"
            
            // Amore / Affetto
            lower.contains("ti amo") || lower.contains("tvb") || lower.contains("<3") ||
            lower.contains("tesoro") || lower.contains("amore") -> "loving"
            
            // Giocoso
            lower.contains("giochiamo") || lower.contains("scherzo") || lower.contains("eheh") ||
            lower.contains("hihi") -> "playful"
            
            // Aggressività
            lower.contains("sfida") || lower.contains("ti batto") || lower.contains("1v1") ||
            lower.contains("fight") || lower.contains("combatti") -> "aggressive"
            
            // Stanchezza
            lower.contains("stanco") || lower.contains("noia") || lower.contains("basta") ||
            lower.contains("zzz") || lower.contains("dormo") -> "tired"
            
            // Calma / Rilassato
            Regex("\\bok").containsMatchIn(lower) || lower.contains("va bene") || lower.contains("tranquill") ||
            lower.contains("relax") -> "calm"
            
            else -> playerMoods[playerName]?.currentMood ?: "neutral"
        }
        
        // Aggiorna stato giocatore
        val state = playerMoods.getOrPut(playerName) { PlayerMoodState() }
        // Once the window holds more than 10 entries, the oldest is dropped, so the dominant mood
        // reflects only the last 10 messages.
        state.moodHistory.add(detectedMood)
        if (state.moodHistory.size > 10) state.moodHistory.removeAt(0)
        
        // Calcola umore dominante
        val moodCounts = state.moodHistory.groupingBy { it }.eachCount()
        // On a fresh state the history holds the entry just added, so the "neutral" fallback is
        // not reached here.
        val dominantMood = moodCounts.maxByOrNull { it.value }?.key ?: "neutral"
        
        state.currentMood = dominantMood
        // Example: a history of happy, happy, sad, calm gives happy with confidence 2/4 = 0.5.
        // That clears the 0.4 gate in propagatePlayerMood.
        state.confidence = (moodCounts[dominantMood] ?: 0) / state.moodHistory.size.toFloat()
        state.lastUpdate = System.currentTimeMillis()
        
        playerMoods[playerName] = state
        
        // Returns this message's detected mood, which can differ from the dominant currentMood
        // stored in the state.
        return detectedMood
    }
    
    /**
     * Propaga l'umore di un Pokemon ai vicini
     */
    fun propagateMood(
        sourcePokemonId: String,
        sourceMood: String,
        sourceIntensity: Float,
        nearbyPokemonIds: List<String>,
        nearbyNatures: Map<String, String>
    ) {
        // Moods missing from moodSpreadRate, such as "neutral", spread at 0.3.
        val spreadRate = moodSpreadRate[sourceMood] ?: 0.3f
        // The area key depends only on the source's id hash, not on position. hashCode can be
        // negative, so keys range from area_-99 to area_99. getAreaAtmosphere uses the same
        // formula, and the two must stay identical.
        val areaId = "area_${sourcePokemonId.hashCode() % 100}" // Zona approssimativa
        
        // Registra nell'area
        val areaHistory = areaMoodHistory.getOrPut(areaId) { mutableListOf() }
        areaHistory.add(MoodEvent(sourceMood, sourceIntensity, sourcePokemonId))
        // Each area keeps at most its 50 newest events, with the oldest removed first.
        if (areaHistory.size > 50) areaHistory.removeAt(0)
        
        // Each listed target rolls independently. The source itself is skipped if it appears in
        // the list.
        nearbyPokemonIds.forEach { targetId ->
            if (targetId == sourcePokemonId) return@forEach
            
            // A target with no nature entry becomes "hardy". Hardy is not in natureResistance, so
            // it resists at the default 0.5.
            val targetNature = nearbyNatures[targetId] ?: "hardy"
            val resistance = natureResistance[targetNature.lowercase()] ?: 0.5f
            
            // Calcola effetto contagio
            val contagionChance = spreadRate * sourceIntensity * (1 - resistance) * Random.nextFloat()
            
            // Example: a happy source at intensity 1.0 against a naive target gives 0.6 × 1.0 ×
            // 0.8 = 0.48 × random, which passes when random > 0.3125. Against a calm target the
            // maximum is 0.18, so random must exceed about 0.83.
            if (contagionChance > 0.15f) {
                // The rolled chance itself becomes the influence strength. So later thresholds on
                // strength (0.2, 0.3, 0.35) depend on how high the roll was.
                applyMoodInfluence(targetId, sourceMood, contagionChance, "pokemon:$sourcePokemonId")
            }
        }
    }
    
    /**
     * Propaga l'umore del giocatore ai Pokemon vicini
     */
    fun propagatePlayerMood(
        playerName: String,
        nearbyPokemonIds: List<String>,
        nearbyNatures: Map<String, String>
    ) {
        // Nothing happens until detectPlayerMood has recorded this player at least once.
        val playerState = playerMoods[playerName] ?: return
        // With a 10-entry window, the dominant mood must make up at least 40% of the recent
        // messages.
        if (playerState.confidence < 0.4f) return // Troppo incerto
        
        val playerMood = playerState.currentMood
        val spreadRate = moodSpreadRate[playerMood] ?: 0.3f
        
        // Unlike propagateMood, no id is skipped here, and no area event is logged.
        nearbyPokemonIds.forEach { targetId ->
            val targetNature = nearbyNatures[targetId] ?: "hardy"
            val resistance = natureResistance[targetNature.lowercase()] ?: 0.5f
            
            // I Pokemon sono leggermente più suscettibili verso il loro allenatore
            val trainerBonus = 1.3f
            
            // Example: happy (0.6) × confidence 0.5 × naive (0.8) × 1.3 = 0.312 × random. That
            // needs random > 0.32 to beat 0.1, and above about 0.96 to reach the 0.3 strength that
            // player comments require.
            val contagionChance = spreadRate * playerState.confidence * (1 - resistance) * trainerBonus * Random.nextFloat()
            
            if (contagionChance > 0.1f) {
                applyMoodInfluence(targetId, playerMood, contagionChance, "player:$playerName")
            }
        }
    }
    
    /**
     * Applica un'influenza di umore a un Pokemon
     */
    private fun applyMoodInfluence(pokemonId: String, mood: String, strength: Float, source: String) {
        // Creates a neutral default entry the first time a Pokemon is influenced.
        val state = influencedMood.getOrPut(pokemonId) { InfluencedMoodState() }
        
        // L'umore cambia se l'influenza è più forte di quella attuale o se quella attuale è scaduta
        if (strength > state.influenceStrength || 
            System.currentTimeMillis() - state.lastUpdate > 300000) { // 5 min
            state.currentMood = mood
            // A new influence replaces the current one only if it is strictly stronger, or if the
            // current one is older than 300000 ms. The comparison uses the uncapped strength, but
            // the stored value is capped at 0.9, because a source intensity above 1 can push the
            // product higher.
            state.influenceStrength = strength.coerceAtMost(0.9f)
            state.influenceSource = source
            // Every accepted influence resets lastUpdate. That restarts both the 3-minute recency
            // window and the 1-minute delay before decay begins.
            state.lastUpdate = System.currentTimeMillis()
        }
    }
    
    /**
     * Ottiene l'umore influenzato corrente di un Pokemon
     */
    fun getInfluencedMood(pokemonId: String): InfluencedMoodState {
        // Calling this for an unknown id inserts a default entry, which then counts in getStats.
        // The returned object is the live instance held in the map.
        return influencedMood.getOrPut(pokemonId) { InfluencedMoodState() }
    }
    
    /**
     * Verifica se un Pokemon è sotto influenza emotiva significativa
     */
    fun isRecentlyInfluenced(pokemonId: String): Boolean {
        val state = influencedMood[pokemonId] ?: return false
        val age = System.currentTimeMillis() - state.lastUpdate
        // An influence counts as recent only while it is younger than 180000 ms and its strength
        // is still above 0.2.
        return age < 180000 && state.influenceStrength > 0.2f // 3 minuti
    }
    
    /**
     * Ottiene l'atmosfera dominante di una zona
     */
    fun getAreaAtmosphere(pokemonId: String): String? {
        // Must match the bucketing in propagateMood. Any Pokemon whose id hash falls in the same
        // bucket sees the same atmosphere.
        val areaId = "area_${pokemonId.hashCode() % 100}"
        val history = areaMoodHistory[areaId] ?: return null
        
        // Solo eventi recenti (ultimi 5 minuti)
        val recent = history.filter { 
            // Only events from the last 300000 ms are kept. Older ones stay in the stored list
            // until the 50-entry cap pushes them out.
            System.currentTimeMillis() - it.timestamp < 300000 
        }
        
        // Fewer than three recent events gives no atmosphere at all.
        if (recent.size < 3) return null
        
        // Trova umore dominante pesato per intensità
        val moodWeights = recent.groupBy { it.mood }
            .mapValues { (_, events) -> events.sumOf { it.intensity.toDouble() } }
        
        // Example: happy events at 0.5 and 0.5 against one angry event at 0.9 give happy 1.0
        // against angry 0.9, so the result is happy.
        return moodWeights.maxByOrNull { it.value }?.key
    }
    
    /**
     * Genera un commento basato sull'umore influenzato
     */
    fun generateContagionComment(
        pokemonId: String,
        pokemonName: String,
        nature: String
    ): String? {
        // Returns null for Pokemon that have never been influenced or that have been reset.
        val state = influencedMood[pokemonId] ?: return null
        
        if (!isRecentlyInfluenced(pokemonId)) return null
        // After the recency check passes, a comment is produced on about a quarter of calls.
        if (Random.nextFloat() > 0.25f) return null // 25% probabilità
        
        val mood = state.currentMood
        val source = state.influenceSource
        
        // The prefix written by the propagate functions picks the generator. The text after
        // "player:" is passed on as the player's name.
        return when {
            // Influenza da giocatore
            source.startsWith("player:") -> {
                val playerName = source.removePrefix("player:")
                generatePlayerInfluenceComment(mood, playerName, nature, state.influenceStrength)
            }
            // Influenza da Pokemon
            source.startsWith("pokemon:") -> {
                generatePokemonInfluenceComment(mood, nature, state.influenceStrength)
            }
            else -> null
        }
    }
    
    private fun generatePlayerInfluenceComment(
        mood: String,
        playerName: String,
        nature: String,
        strength: Float
    ): String? {
        // Player-driven influence needs strength of at least 0.3 before any line is chosen.
        if (strength < 0.3f) return null
        
        // Only happy, angry, sad, excited, scared and loving have lines. Other moods, such as
        // calm, tired, playful or aggressive, give null. Natures without their own case get the
        // generic else line.
        return when (mood) {
            "happy" -> when(nature.lowercase()) {
                "jolly" -> "La tua felicità è contagiosa, $playerName! Yay!"
                "calm" -> "Percepisco la tua gioia, $playerName. Mi rasserena."
                "lonely" -> "Quando $playerName è felice... anch'io mi sento meglio."
                else -> "Mi fai venire il buonumore, $playerName!"
            }
            "angry" -> when(nature.lowercase()) {
                "gentle" -> "$playerName... respira. La rabbia passa."
                "timid" -> "S-sento che sei arrabbiato... mi spaventa..."
                "brave" -> "Sento la tua rabbia. Chi devo affrontare?"
                "calm" -> "Percepisco tensione... cosa è successo?"
                else -> "Qualcuno ti ha fatto arrabbiare?"
            }
            "sad" -> when(nature.lowercase()) {
                "gentle" -> "$playerName... sento che sei triste. Posso aiutarti?"
                "lonely" -> "Quando sei triste tu... lo sono anch'io..."
                "jolly" -> "Ehi $playerName... perché sei giù? Mi preoccupo!"
                else -> "Qualcosa non va, $playerName? Lo sento..."
            }
            "excited" -> when(nature.lowercase()) {
                "jolly" -> "ANCHE IO SONO ECCITATO! L'energia è contagiosa!"
                "timid" -> "T-tutta questa energia mi agita un po'..."
                "calm" -> "La tua eccitazione... mi sta coinvolgendo."
                else -> "Sento l'adrenalina! Cosa sta succedendo?!"
            }
            "scared" -> when(nature.lowercase()) {
                "brave" -> "Sento la tua paura. Non temere, ti proteggo io!"
                "timid" -> "A-anch'io ho paura adesso...!"
                "calm" -> "Calma... qualunque cosa sia, affrontiamola insieme."
                else -> "Cosa ti spaventa? Posso aiutare?"
            }
            "loving" -> when(nature.lowercase()) {
                "lonely" -> "*arrossisce* S-sento tanto affetto..."
                "sassy" -> "Hmph... ok, mi stai facendo sciogliere."
                "jolly" -> "Aww! Sento tanto amore! Ti voglio bene anch'io!"
                else -> "Sento il tuo affetto... grazie."
            }
            else -> null
        }
    }
    
    private fun generatePokemonInfluenceComment(mood: String, nature: String, strength: Float): String? {
        // The bar for Pokemon-driven influence is slightly higher than the 0.3 used for
        // player-driven influence.
        if (strength < 0.35f) return null
        
        // This table covers aggressive but not angry, which is the reverse of the player table. An
        // angry Pokemon source therefore never produces a comment here.
        return when (mood) {
            "happy" -> when(nature.lowercase()) {
                "jolly" -> "C'è felicità nell'aria! Lo sento dai Pokemon vicini!"
                "calm" -> "L'atmosfera è piacevole... gli altri Pokemon sono contenti."
                else -> "Che bella atmosfera! Tutti sembrano felici!"
            }
            "aggressive" -> when(nature.lowercase()) {
                "brave" -> "Sento spirito combattivo intorno! Bene!"
                "timid" -> "C-c'è molta aggressività qui... mi mette ansia..."
                "calm" -> "Tensione nell'aria... devo restare calmo."
                else -> "L'aria è tesa... qualcosa sta per succedere?"
            }
            "excited" -> when(nature.lowercase()) {
                "jolly" -> "WOW! Sento l'eccitazione degli altri! ENERGIA!"
                "timid" -> "C-c'è molta agitazione intorno..."
                else -> "L'aria è carica di eccitazione!"
            }
            "sad" -> when(nature.lowercase()) {
                "gentle" -> "Sento tristezza intorno... poveri Pokemon..."
                "lonely" -> "La tristezza si sente nell'aria..."
                else -> "L'atmosfera è un po' triste oggi..."
            }
            "scared" -> when(nature.lowercase()) {
                "brave" -> "Gli altri sono spaventati... devo proteggerli."
                "timid" -> "T-tutti hanno paura... anch'io..."
                else -> "C'è qualcosa che spaventa tutti..."
            }
            else -> null
        }
    }
    
    /**
     * Genera commento sull'atmosfera della zona
     */
    fun generateAtmosphereComment(pokemonId: String, nature: String): String? {
        // Depends on the area history that only propagateMood writes, so it stays null until at
        // least three recent events exist in the bucket.
        val atmosphere = getAreaAtmosphere(pokemonId) ?: return null
        // Gives about a 15% chance of a comment when an atmosphere exists.
        if (Random.nextFloat() > 0.15f) return null
        
        // Sad, scared and other moods can be dominant but have no lines, so they give null.
        return when (atmosphere) {
            "happy" -> when(nature.lowercase()) {
                "jolly" -> "Adoro questo posto! Tutti sono così felici!"
                "calm" -> "L'energia positiva di questa zona è piacevole."
                else -> "Che bella atmosfera c'è qui!"
            }
            "excited" -> when(nature.lowercase()) {
                "jolly" -> "Questo posto è PIENO di energia! LO ADORO!"
                "timid" -> "C'è tanta... agitazione qui..."
                else -> "L'atmosfera qui è elettrica!"
            }
            "aggressive" -> when(nature.lowercase()) {
                "brave" -> "Sento tensione nell'aria. Perfetto."
                "timid" -> "N-non mi piace l'atmosfera qui..."
                else -> "Questa zona sembra... tesa."
            }
            "calm" -> when(nature.lowercase()) {
                "calm" -> "Che pace... questo posto mi rilassa."
                "jolly" -> "Tutto molto tranquillo qui... forse TROPPO!"
                else -> "Un posto sereno."
            }
            else -> null
        }
    }
    
    /**
     * Decay delle influenze emotive nel tempo
     */
    fun decayInfluences() {
        // One timestamp is shared across the whole pass, so every entry is judged against the same
        // moment.
        val now = System.currentTimeMillis()
        influencedMood.forEach { (_, state) ->
            val age = now - state.lastUpdate
            // Only influences untouched for more than 60000 ms decay. lastUpdate is not changed
            // here, so each later call keeps multiplying by 0.95.
            if (age > 60000) { // 1 minuto
                // Decay esponenziale
                state.influenceStrength *= 0.95f
                // Example: starting at 0.9, the strength first drops below 0.1 after 43 decay
                // passes. At that point the mood snaps back to the base mood and strength becomes
                // 0.
                if (state.influenceStrength < 0.1f) {
                    state.currentMood = state.baseMood
                    state.influenceStrength = 0f
                }
            }
        }
    }
    
    /**
     * Imposta l'umore base di un Pokemon (non influenzato)
     */
    fun setBaseMood(pokemonId: String, mood: String) {
        val state = influencedMood.getOrPut(pokemonId) { InfluencedMoodState() }
        state.baseMood = mood
        // An active influence of 0.1 or more keeps the influenced mood visible. The new base mood
        // shows once decay clears that influence.
        if (state.influenceStrength < 0.1f) {
            state.currentMood = mood
        }
    }
    
    /**
     * Reset per un Pokemon
     */
    fun reset(pokemonId: String) {
        // Only the Pokemon's influence state is removed. Area history and player moods are left as
        // they are.
        influencedMood.remove(pokemonId)
    }
    
    /**
     * Statistiche per debug
     */
    fun getStats(): String {
        val sb = StringBuilder()
        sb.appendLine("[Mood Contagion System]")
        sb.appendLine("Pokemon influenzati: ${influencedMood.size}")
        sb.appendLine("Player tracciati: ${playerMoods.size}")
        sb.appendLine("Zone con storico: ${areaMoodHistory.size}")
        
        // Groups every tracked Pokemon by currentMood. This includes default neutral entries
        // created by getInfluencedMood or setBaseMood.
        val moodDist = influencedMood.values.groupBy { it.currentMood }
        sb.appendLine("Distribuzione mood:")
        moodDist.forEach { (mood, states) ->
            sb.appendLine("  $mood: ${states.size}")
        }
        
        return sb.toString()
    }
}
