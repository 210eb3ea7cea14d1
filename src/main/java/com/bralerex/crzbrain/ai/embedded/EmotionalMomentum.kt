/*
 * Keeps one emotional state per id in a shared in-memory map, holding six scores from 0 to 100,
 * and uses those scores to shape text. getState creates a missing state from its nature's
 * baseline. applyMomentum, applyBuildup, applyEmotionalTransfer and checkMoodSwing then nudge the
 * scores, and applyMomentum first decays them toward that baseline by elapsed time.
 * getDominantMood and getIntensity read the scores back, so that generateEmotionalResponse can
 * pick a spontaneous line and modifyResponseByState can rewrite a given reply. Each state is
 * stored as its own pretty-printed JSON file: loadAll fills the map from those files, replacing
 * entries that share an id, and saveAll writes every entry back.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.GsonBuilder
import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.mood.Mood
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.random.Random
import net.fabricmc.loader.api.FabricLoader

/**
 * EmotionalMomentum — Risposte emotive basate su stato interno e natura.
 * 
 * Ogni Pokemon ha emozioni PROPRIE che evolvono nel tempo:
 * - Momentum: i sentimenti persistono influenzando le risposte future
 * - Natura-driven: Adamant si arrabbia facilmente, Calm mantiene l'equilibrio
 * - Buildup: emozioni simili ripetute in poco tempo accumulano effetti
 * - Contagion: i Pokemon possono trasmettersi le emozioni a vicenda
 */
object EmotionalMomentum {
    
    // === DATI EMOTIVI ===
    data class EmotionalState(
        val pokemonId: String,
        var happiness: Float = 50f,      // 0-100
        var energy: Float = 50f,         // 0-100
        var stress: Float = 20f,         // 0-100
        var affection: Float = 50f,      // 0-100
        var confidence: Float = 50f,     // 0-100
        var curiosity: Float = 50f,      // 0-100
        var lastUpdate: Long = System.currentTimeMillis(),
        var emotionalHistory: MutableList<EmotionalEvent> = mutableListOf()
    ) {
        // Stato emotivo dominante basato sui valori
        fun getDominantMood(): Mood {
            // The first matching branch wins, so the order sets priority. Stress above 70 with
            // happiness below 30 gives SCARED even when energy is also above 60. Happiness 85,
            // energy 75 and affection 90 give EXCITED rather than LOVING. All tests are strict, so
            // a score of exactly 70 fails a >70 test. NEUTRAL comes only when nothing matches, as
            // with the hardy baseline 55/55/35/50/55/50.
            return when {
                stress > 70 && happiness < 30 -> Mood.SCARED
                stress > 60 && energy > 60 -> Mood.AGGRESSIVE
                happiness > 80 && energy > 70 -> Mood.EXCITED
                happiness > 70 && affection > 70 -> Mood.LOVING
                happiness > 60 -> Mood.HAPPY
                happiness < 30 && affection < 40 -> Mood.LONELY
                happiness < 40 -> Mood.SAD
                energy < 30 -> Mood.TIRED
                curiosity > 70 -> Mood.CURIOUS
                confidence > 70 -> Mood.PROUD
                stress > 50 -> Mood.CONFUSED
                else -> Mood.NEUTRAL
            }
        }
        
        // Intensità emotiva (quanto forte è l'emozione)
        fun getIntensity(): Float {
            // Curiosity is not among the deviations, so it never affects intensity. While scores
            // stay within 0–100 each deviation is at most 50, so dividing the mean by 50 yields
            // 0–1. Example: happiness 90, stress 10 and the rest at 50 give deviations 40, 0, 40,
            // 0, 0, a mean of 16 and an intensity of 0.32.
            val deviations = listOf(
                abs(happiness - 50),
                abs(energy - 50),
                abs(stress - 50),
                abs(affection - 50),
                abs(confidence - 50)
            )
            // The clamp only changes the result if a score lies outside 0–100, for instance in a
            // state read back from a file.
            return (deviations.average().toFloat() / 50f).coerceIn(0f, 1f)
        }
    }
    
    /**
     * One entry in a state's emotionalHistory. The timestamp is fixed when the entry is built, and
     * emotion holds the Mood name written by applyMomentum. applyBuildup counts the entries
     * younger than five minutes whose emotion matches.
     */
    data class EmotionalEvent(
        val timestamp: Long = System.currentTimeMillis(),
        val emotion: String,
        val intensity: Float,
        val trigger: String
    )

    
    // === CONFIGURAZIONE PER NATURA ===
    // Ogni natura ha profili emotivi diversi
    
    data class NatureBaseline(
        val happiness: Float,
        val energy: Float,
        val stress: Float,
        val affection: Float,
        val confidence: Float,
        val curiosity: Float
    )
    
    /**
     * Starting values and decay targets for each nature, in constructor order: happiness, energy,
     * stress, affection, confidence, curiosity. Keys are lowercase, and every lookup lowercases
     * the nature and falls back to "hardy" for names not listed. So "Brave" and "brave" share a
     * profile, while an unknown name gets hardy's values.
     */
    private val natureBaselines = mapOf(
        "hardy" to NatureBaseline(55f, 55f, 35f, 50f, 55f, 50f),
        "lonely" to NatureBaseline(35f, 40f, 50f, 70f, 40f, 45f),
        "brave" to NatureBaseline(60f, 70f, 25f, 50f, 80f, 50f),
        "adamant" to NatureBaseline(55f, 75f, 30f, 45f, 85f, 40f),
        "naughty" to NatureBaseline(65f, 75f, 30f, 50f, 70f, 75f),
        "bold" to NatureBaseline(60f, 65f, 25f, 50f, 75f, 55f),
        "docile" to NatureBaseline(60f, 50f, 30f, 65f, 45f, 50f),
        "relaxed" to NatureBaseline(65f, 30f, 15f, 55f, 55f, 45f),
        "impish" to NatureBaseline(70f, 70f, 25f, 55f, 65f, 65f),
        "lax" to NatureBaseline(55f, 35f, 20f, 50f, 50f, 40f),
        
        "timid" to NatureBaseline(45f, 40f, 60f, 55f, 30f, 40f),
        "hasty" to NatureBaseline(60f, 85f, 45f, 50f, 55f, 60f),
        "serious" to NatureBaseline(50f, 50f, 30f, 45f, 65f, 50f),
        "jolly" to NatureBaseline(75f, 80f, 20f, 60f, 60f, 70f),
        "naive" to NatureBaseline(70f, 70f, 35f, 65f, 45f, 85f),
        "modest" to NatureBaseline(50f, 45f, 40f, 60f, 35f, 55f),
        "mild" to NatureBaseline(55f, 45f, 30f, 60f, 45f, 50f),
        "quiet" to NatureBaseline(50f, 35f, 35f, 50f, 50f, 45f),
        "bashful" to NatureBaseline(50f, 40f, 55f, 55f, 30f, 50f),
        "rash" to NatureBaseline(55f, 80f, 50f, 45f, 60f, 55f),
        
        "calm" to NatureBaseline(60f, 40f, 15f, 55f, 60f, 50f),
        "gentle" to NatureBaseline(65f, 45f, 25f, 80f, 50f, 55f),
        "sassy" to NatureBaseline(55f, 60f, 35f, 40f, 75f, 45f),
        "careful" to NatureBaseline(50f, 45f, 50f, 55f, 55f, 60f),
        "quirky" to NatureBaseline(60f, 65f, 35f, 55f, 50f, 80f)
    )

    
    // === GESTIONE STATO PER POKEMON ===
    private val emotionalStates = ConcurrentHashMap<String, EmotionalState>()
    
    // Ottiene o crea lo stato emotivo per un Pokemon
    fun getState(pokemonId: String, nature: String = "hardy"): EmotionalState {
        // Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so if two threads race, each may
        // build a state but only the stored one is returned. The nature matters only when the
        // entry is created. Later calls with a different nature get the existing scores unchanged.
        return emotionalStates.getOrPut(pokemonId) {
            // Same lowercase lookup with hardy fallback as applyDecay, so a state's starting
            // values and its decay target come from the same profile when the same nature is
            // passed.
            val baseline = natureBaselines[nature.lowercase()] ?: natureBaselines["hardy"]!!
            // lastUpdate defaults to now and emotionalHistory starts empty, so an applyMomentum
            // call right after creation decays by almost nothing.
            EmotionalState(
                pokemonId = pokemonId,
                happiness = baseline.happiness,
                energy = baseline.energy,
                stress = baseline.stress,
                affection = baseline.affection,
                confidence = baseline.confidence,
                curiosity = baseline.curiosity
            )
        }
    }
    
    // Applica il decay verso la baseline, poi i cambiamenti con momentum
    fun applyMomentum(
        pokemonId: String, 
        nature: String, 
        happinessChange: Float = 0f,
        energyChange: Float = 0f,
        stressChange: Float = 0f,
        affectionChange: Float = 0f,
        confidenceChange: Float = 0f,
        curiosityChange: Float = 0f,
        trigger: String = "unknown"
    ) {
        // Creates the state if missing, so an unseen id works here. Decay runs before the new
        // changes and before lastUpdate is reset below, so it measures the time since the previous
        // update.
        val state = getState(pokemonId, nature)
        
        // Decay verso baseline
        applyDecay(state, nature)
        
        // Momentum: le modifiche si sommano alle esistenti con sensibilità basata su natura
        val momentum = when(nature.lowercase()) {
            "rash", "hasty", "naive" -> 0.9f
            "adamant", "brave", "jolly" -> 0.75f
            "modest", "bashful", "timid" -> 0.6f
            "calm", "careful", "serious" -> 0.5f
            else -> 0.7f
        }
        
        // Each change is scaled by the nature's momentum, then added and clamped. happinessChange
        // 10 adds 5 for "calm", 9 for "rash" and 7 for an unlisted nature. A sum past 100 stops at
        // 100, and one below 0 stops at 0.
        state.happiness = (state.happiness + happinessChange * momentum).coerceIn(0f, 100f)
        state.energy = (state.energy + energyChange * momentum).coerceIn(0f, 100f)
        state.stress = (state.stress + stressChange * momentum).coerceIn(0f, 100f)
        state.affection = (state.affection + affectionChange * momentum).coerceIn(0f, 100f)
        state.confidence = (state.confidence + confidenceChange * momentum).coerceIn(0f, 100f)
        state.curiosity = (state.curiosity + curiosityChange * momentum).coerceIn(0f, 100f)
        
        // Registra evento emotivo se significativo
        if (happinessChange != 0f || stressChange != 0f || affectionChange != 0f) {
            // Only happiness, stress and affection changes record an event. Energy, confidence or
            // curiosity changes alone leave the history untouched. The intensity uses the largest
            // raw, unscaled change divided by 20, so stressChange −15 records 0.75 whatever the
            // momentum, and changes above 20 record values above 1.
            val maxChange = maxOf(
                abs(happinessChange),
                abs(stressChange),
                abs(affectionChange)
            )
            // The recorded emotion is the dominant mood after this update, not the trigger text.
            // applyBuildup later matches against this name.
            state.emotionalHistory.add(
                EmotionalEvent(
                    emotion = state.getDominantMood().name,
                    intensity = maxChange / 20f,
                    trigger = trigger
                )
            )
            // Mantieni solo gli ultimi 20 eventi
            while (state.emotionalHistory.size > 20) {
                // Removing from the front drops the oldest entries first, so the list keeps the 20
                // newest in insertion order.
                state.emotionalHistory.removeAt(0)
            }
        }
        
        // Resetting here starts the next decay interval at this call.
        state.lastUpdate = System.currentTimeMillis()
    }
    
    // Decay verso baseline nel tempo (piu' "normale" col passare del tempo)
    private fun applyDecay(state: EmotionalState, nature: String) {
        // Unknown natures decay toward hardy's profile, even if the state was created from another
        // nature.
        val baseline = natureBaselines[nature.lowercase()] ?: natureBaselines["hardy"]!!
        val timeSinceUpdate = System.currentTimeMillis() - state.lastUpdate
        // Elapsed milliseconds are scaled so that a minute or more gives the top factor of 0.1,
        // closing 10% of each gap to the baseline. Thirty seconds gives 0.05. Decay happens only
        // inside applyMomentum, not on a timer, so a state idle for an hour moves no further than
        // one idle for a minute.
        val decayFactor = (timeSinceUpdate / 60000f).coerceAtMost(1f) * 0.1f // Max 10% di decay per aggiornamento
        
        // Example: happiness 80 moving toward baseline 60 with factor 0.05 becomes 80 + (−20 ×
        // 0.05) = 79.
        state.happiness = moveTowards(state.happiness, baseline.happiness, decayFactor)
        state.energy = moveTowards(state.energy, baseline.energy, decayFactor)
        state.stress = moveTowards(state.stress, baseline.stress, decayFactor)
        // Affection decays at half the rate and confidence at 0.7 times it, so these two hold a
        // changed value longer than the others.
        state.affection = moveTowards(state.affection, baseline.affection, decayFactor * 0.5f) // Affetto decay più lento
        state.confidence = moveTowards(state.confidence, baseline.confidence, decayFactor * 0.7f)
        state.curiosity = moveTowards(state.curiosity, baseline.curiosity, decayFactor)
    }
    
    /**
     * Linear step toward the target. Factor 0 returns current unchanged. Since the factor here
     * never exceeds 0.1, the result never overshoots the baseline.
     */
    private fun moveTowards(current: Float, target: Float, factor: Float): Float {
        return current + (target - current) * factor
    }

    
    // === BUILDUP EMOTIVO ===
    // Quando le stesse emozioni si ripetono nel breve periodo, hanno più impatto
    
    fun applyBuildup(pokemonId: String, emotion: String, intensity: Float = 1f) {
        // Unlike applyMomentum, this never creates a state, so ids not yet in the map are ignored
        // silently.
        val state = emotionalStates[pokemonId] ?: return
        
        // Trova eventi recenti della stessa emozione (ultimi 5 minuti)
        val recentCutoff = System.currentTimeMillis() - 5 * 60 * 1000
        // Matching ignores case, so "sad" counts history entries stored as "SAD". The cutoff is
        // 300000 ms, five minutes, before now.
        val recentSimilar = state.emotionalHistory.count { 
            it.timestamp > recentCutoff && it.emotion.equals(emotion, ignoreCase = true)
        }
        
        // Più eventi simili recenti = effetto maggiore
        val buildupMultiplier = 1f + (recentSimilar * 0.2f)
        // Each recent match adds 20%. Three matches give 1.6, so "SCARED" with intensity 1 raises
        // stress by 7 × 1.6 = 11.2 and lowers confidence by 4.8. This method adds nothing to the
        // history, so the count grows only through applyMomentum events.
        val adjustedIntensity = intensity * buildupMultiplier
        
        // The name is uppercased before matching. A name not listed changes no score, but
        // lastUpdate below is still refreshed. No nature momentum or decay applies on this path.
        when (emotion.uppercase()) {
            "LONELY", "SAD" -> {
                state.happiness = (state.happiness - 5 * adjustedIntensity).coerceIn(0f, 100f)
                state.energy = (state.energy - 2 * adjustedIntensity).coerceIn(0f, 100f)
            }
            "LOVING" -> {
                state.affection = (state.affection + 5 * adjustedIntensity).coerceIn(0f, 100f)
                state.happiness = (state.happiness + 3 * adjustedIntensity).coerceIn(0f, 100f)
            }
            "EXCITED", "HAPPY", "PLAYFUL" -> {
                state.happiness = (state.happiness + 5 * adjustedIntensity).coerceIn(0f, 100f)
                state.energy = (state.energy + 3 * adjustedIntensity).coerceIn(0f, 100f)
            }
            "SCARED" -> {
                state.stress = (state.stress + 7 * adjustedIntensity).coerceIn(0f, 100f)
                state.confidence = (state.confidence - 3 * adjustedIntensity).coerceIn(0f, 100f)
            }
            "ANGRY", "AGGRESSIVE" -> {
                state.stress = (state.stress + 5 * adjustedIntensity).coerceIn(0f, 100f)
                state.energy = (state.energy + 3 * adjustedIntensity).coerceIn(0f, 100f)
            }
            "PROUD" -> {
                state.confidence = (state.confidence + 5 * adjustedIntensity).coerceIn(0f, 100f)
                state.happiness = (state.happiness + 2 * adjustedIntensity).coerceIn(0f, 100f)
            }
            "CURIOUS" -> {
                state.curiosity = (state.curiosity + 5 * adjustedIntensity).coerceIn(0f, 100f)
                state.energy = (state.energy + 2 * adjustedIntensity).coerceIn(0f, 100f)
            }
        }
        // Refreshing lastUpdate shortens the interval the next applyMomentum decay sees. A call 10
        // seconds later decays by only about 0.017.
        state.lastUpdate = System.currentTimeMillis()
    }

    
    // === TRASFERIMENTO EMOTIVO (CONTAGION) ===
    // Pokemon in team possono influenzarsi a vicenda
    
    fun applyEmotionalTransfer(
        sourcePokemonId: String,
        targetPokemonId: String,
        nature: String,
        relationship: Float = 0.5f // Quantità di influenza (0-1)
    ) {
        // The source must already exist or nothing happens. The target is created from the given
        // nature if missing.
        val source = emotionalStates[sourcePokemonId] ?: return
        val target = getState(targetPokemonId, nature)
        
        // Relationship 0.5 gives a rate of 0.05, and relationship 0 makes the transfer a no-op
        // apart from the lastUpdate refresh.
        val transferRate = 0.1f * relationship
        
        // Trasferisce parte delle emozioni dal source al target
        target.happiness = target.happiness + (source.happiness - 50) * transferRate
        // Each score moves by the source's distance from 50, not by the gap between source and
        // target. At rate 0.05, source happiness 90 adds 2 to the target, source energy 30
        // subtracts 0.5 (−20 × 0.05 × 0.5), and source stress 70 adds 0.3. A source below 50
        // therefore pulls the target down.
        target.energy = target.energy + (source.energy - 50) * transferRate * 0.5f
        target.stress = target.stress + (source.stress - 50) * transferRate * 0.3f
        
        // Clamping follows the additions. Affection, confidence and curiosity are never
        // transferred.
        target.happiness = target.happiness.coerceIn(0f, 100f)
        target.energy = target.energy.coerceIn(0f, 100f)
        target.stress = target.stress.coerceIn(0f, 100f)
        // No decay runs and no history event is recorded for a transfer, unlike applyMomentum.
        target.lastUpdate = System.currentTimeMillis()
    }
    
    // === MOOD SWING ===
    // Per natura Quirky/Naive - occasionali sbalzi d'umore
    
    fun checkMoodSwing(pokemonId: String, nature: String): String? {
        // The state is created here if missing, even on calls where no swing happens.
        val state = getState(pokemonId, nature)
        
        // Probabilità di swing basata su natura
        val swingProbability = when(nature.lowercase()) {
            "quirky" -> 0.08f // 8% - alta variabilità
            "naive" -> 0.08f // 8% - estremamente emotivo
            "hasty" -> 0.08f // 8% - irritabile e vario
            "naughty", "rash" -> 0.06f // 6% - dispettoso
            "calm", "careful", "serious" -> 0.01f // 1% - quasi mai
            else -> 0.03f
        }
        
        // nextFloat lies in [0, 1), so a swing happens with the listed probability, about 8 calls
        // in 100 for quirky and 1 in 100 for calm.
        if (Random.nextFloat() > swingProbability) return null
        
        // Sceglie quale tipo di swing
        val swingType = listOf("happiness", "energy", "stress").random()
        // The amount is uniform in [−10, 10), and one randomly chosen score of the three receives
        // it.
        val swingAmount = (Random.nextFloat() * 20 - 10) // -10 a +10
        
        when (swingType) {
            "happiness" -> state.happiness = (state.happiness + swingAmount).coerceIn(0f, 100f)
            "energy" -> state.energy = (state.energy + swingAmount).coerceIn(0f, 100f)
            "stress" -> state.stress = (state.stress + swingAmount).coerceIn(0f, 100f)
        }
        
        // Messaggi di swing emotivo
        return when {
            // Only swings larger than 5 in size return text. A swing between −5 and 5 still
            // changes the score but returns null, just as no swing does.
            swingAmount > 5f && swingType == "happiness" -> 
                Lang.t("*improvvisamente di buon umore*", "*suddenly in a good mood*")
            swingAmount < -5f && swingType == "happiness" -> 
                Lang.t("*improvvisamente un po' giù*", "*suddenly a bit down*")
            swingAmount > 5f && swingType == "energy" -> 
                Lang.t("*pieno di energia all'improvviso!*", "*suddenly full of energy!*")
            swingAmount < -5f && swingType == "energy" -> 
                Lang.t("*all'improvviso stanco*", "*suddenly tired*")
            swingAmount > 5f && swingType == "stress" -> 
                Lang.t("*improvvisamente agitato*", "*suddenly agitated*")
            swingAmount < -5f && swingType == "stress" -> 
                Lang.t("*improvvisamente calmo*", "*suddenly calm*")
            else -> null
        }
    }

    
    // === GENERAZIONE RISPOSTE EMOTIVE ===
    // Genera risposte basate sullo stato emotivo interno
    
    fun generateEmotionalResponse(pokemonId: String, nature: String): String? {
        // Creates the state if missing, like getState.
        val state = getState(pokemonId, nature)
        // The 0.3 gate needs a mean deviation of at least 15 across the five scored fields. A
        // state at the hardy baseline has deviations 5, 5, 15, 0, 5, a mean of 6 and an intensity
        // of 0.12, so it returns null here.
        val intensity = state.getIntensity()
        
        // Solo emozioni intense generano risposte spontanee
        if (intensity < 0.3f) return null
        
        // Probabilità di risposta spontanea
        if (Random.nextFloat() > 0.15f) return null // 15% probabilità
        
        // Both gates above run before the mood is read, so even an intense state returns text on
        // only about 15% of calls.
        val mood = state.getDominantMood()
        
        // For each mood the lowercased nature selects its own pair of Italian and English lists,
        // or a generic pair when it is not listed. Lang.tList receives both lists and .random()
        // picks one line. NEUTRAL and any other mood without a branch return null.
        return when (mood) {
            // HAPPY is reached when happiness is above 60 and neither EXCITED nor LOVING matched,
            // for example happiness 65 with affection 50.
            Mood.HAPPY -> when(nature.lowercase()) {
                "jolly" -> Lang.tList(listOf("La vita è BELLA! Tutto è FANTASTICO!", "Sono così FELICE! Senza motivo! È MERAVIGLIOSO!", "YEEE! Giornata PERFETTA!", "Voglio ridere! Cantare! Ballare! TUTTO!"), listOf("Life is BEAUTIFUL! Everything is AMAZING!", "I'm so HAPPY! For no reason! It's WONDERFUL!", "YEEE! PERFECT day!", "I wanna laugh! Sing! Dance! EVERYTHING!")).random()
                "gentle" -> Lang.tList(listOf("*sorriso dolce* Oggi il cuore è leggero...", "Che bella sensazione... la felicità.", "Sono grato per questo momento di gioia."), listOf("*sweet smile* Today my heart feels light...", "What a lovely feeling... happiness.", "I'm grateful for this moment of joy.")).random()
                "calm" -> Lang.tList(listOf("Una calma felicità mi avvolge...", "Pace e contentezza... che combinazione.", "Sono sereno... e felice."), listOf("A calm happiness surrounds me...", "Peace and contentment... what a combination.", "I'm serene... and happy.")).random()
                else -> Lang.tList(listOf("Sono felice oggi!", "Mi sento bene!", "È una bella giornata!"), listOf("I'm happy today!", "I feel good!", "It's a beautiful day!")).random()
            }
            
            // EXCITED needs happiness above 80 and energy above 70. It also needs stress no higher
            // than 60; otherwise the AGGRESSIVE branch wins first.
            Mood.EXCITED -> when(nature.lowercase()) {
                "brave" -> Lang.tList(listOf("Sento il fuoco dentro! Sono pronto a tutto!", "Questa energia... è il momento di combattere!", "Sono al massimo! Niente può fermarmi!", "Il mio spirito brucia! Portatemi una sfida!"), listOf("I feel the fire inside! I'm ready for anything!", "This energy... it's time to fight!", "I'm at my peak! Nothing can stop me!", "My spirit burns! Bring me a challenge!")).random()
                "hasty" -> Lang.tList(listOf("MUOVIAMOCI! SUBITO! NON C'È TEMPO!", "VELOCE VELOCE VELOCE!", "Non posso stare fermo! DEVO AGIRE!"), listOf("LET'S MOVE! NOW! NO TIME!", "FAST FAST FAST!", "I can't stand still! MUST ACT!")).random()
                "jolly" -> Lang.tList(listOf("Non riesco a stare fermo! Troppa energia!", "YEEEEE! Sono così CARICO!", "Voglio fare TUTTO! ORA!", "L'energia mi esplode dentro! È fantastico!"), listOf("I can't stand still! Too much energy!", "YEEEEE! I'm so PUMPED!", "I want to do EVERYTHING! NOW!", "Energy's bursting inside me! It's amazing!")).random()
                "naive" -> Lang.tList(listOf("WOW! Mi sento INCREDIBILE! Perché?! Non lo so!", "Tutto è così BELLO! TUTTO!", "Devo correre! Saltare! FARE COSE!"), listOf("WOW! I feel INCREDIBLE! Why?! I don't know!", "Everything is so BEAUTIFUL! EVERYTHING!", "I need to run! Jump! DO THINGS!")).random()
                else -> Lang.tList(listOf("Mi sento carico!", "Tanta energia oggi!", "Sono pronto per qualsiasi cosa!"), listOf("I feel pumped!", "Lots of energy today!", "I'm ready for anything!")).random()
            }
            
            // SAD is reached when happiness is below 40 and no earlier branch matched, for example
            // happiness 25 with affection 50 and low stress. With affection under 40, that same
            // happiness gives LONELY instead.
            Mood.SAD -> when(nature.lowercase()) {
                "gentle" -> Lang.tList(listOf("C'è qualcosa che mi rende triste...", "Il mio cuore fa male... non so perché...", "*occhi lucidi* Scusa, sono un po' giù...", "A volte la tristezza arriva senza motivo..."), listOf("Something makes me sad...", "My heart hurts... I don't know why...", "*teary eyes* Sorry, I'm a bit down...", "Sometimes sadness comes for no reason...")).random()
                "timid" -> Lang.tList(listOf("M-mi sento così triste... e spaventato...", "N-non va tutto bene... dentro di me...", "*trema* Ho paura... e sono triste..."), listOf("I-I feel so sad... and scared...", "N-not everything's okay... inside me...", "*trembles* I'm scared... and sad...")).random()
                "calm" -> Lang.tList(listOf("*momento malinconico* Anche la calma ha le sue ombre...", "La tristezza passa come le nuvole... ma oggi è pesante.", "Accetto questa tristezza... fa parte della vita."), listOf("*melancholic moment* Even calm has its shadows...", "Sadness passes like clouds... but today it's heavy.", "I accept this sadness... it's part of life.")).random()
                "lonely" -> Lang.tList(listOf("Il mio cuore è così pesante oggi...", "Mi sento vuoto dentro...", "Nessuno capisce come mi sento...", "La solitudine pesa più del solito oggi...", "*sospiro profondo* Perché mi sento così..."), listOf("My heart is so heavy today...", "I feel empty inside...", "Nobody understands how I feel...", "Loneliness weighs more than usual today...", "*deep sigh* Why do I feel this way...")).random()
                else -> Lang.tList(listOf("Non mi sento molto bene...", "C'è tristezza nel mio cuore oggi.", "*sguardo basso* Non è una bella giornata..."), listOf("I'm not feeling so well...", "There's sadness in my heart today.", "*looks down* Not a great day...")).random()
            }
            
            // AGGRESSIVE needs stress above 60 and energy above 60, unless stress above 70 with
            // happiness below 30 makes it SCARED.
            Mood.AGGRESSIVE -> when(nature.lowercase()) {
                "adamant" -> Lang.tList(listOf("Grr! Qualcuno vuole combattere?!", "Sento la rabbia salire! VIENI A PRENDERMI!", "Non mi mettere alla prova OGGI!", "La mia pazienza è FINITA!"), listOf("Grr! Anyone want to fight?!", "I feel the anger rising! COME AND GET ME!", "Don't test me TODAY!", "My patience is OVER!")).random()
                "rash" -> Lang.tList(listOf("Sono FURIOSO! Dove sono i nemici?!", "GRAAAAH! Devo SFOGARE questa rabbia!", "Chi mi ha fatto arrabbiare?! PAGHERÀ!", "BASTA! Ne ho ABBASTANZA!"), listOf("I'm FURIOUS! Where are the enemies?!", "GRAAAAH! I need to VENT this anger!", "Who made me angry?! THEY'LL PAY!", "ENOUGH! I've had ENOUGH!")).random()
                "brave" -> Lang.tList(listOf("Il fuoco della battaglia arde in me!", "Voglio combattere! ORA!", "La rabbia mi rende più forte! VIENI!"), listOf("The fire of battle burns in me!", "I want to fight! NOW!", "Anger makes me stronger! COME!")).random()
                "naughty" -> Lang.tList(listOf("Hehe... qualcuno ha voglia di farsi male?", "Mi sento... distruttivo oggi.", "Voglio creare un po' di caos!"), listOf("Hehe... anyone feel like getting hurt?", "I feel... destructive today.", "I want to cause some chaos!")).random()
                else -> Lang.tList(listOf("Mi sento aggressivo oggi!", "Non provocarmi!", "*ringhia* Non è giornata!"), listOf("I feel aggressive today!", "Don't provoke me!", "*growls* Not a good day!")).random()
            }
            
            // Lines containing {trainer} are returned with the placeholder as written; nothing in
            // this method fills it in.
            Mood.LOVING -> when(nature.lowercase()) {
                "gentle" -> Lang.tList(listOf("Ti voglio così tanto bene, {trainer}...", "Il mio cuore è pieno di amore per te...", "*sguardo dolce* Sei così importante per me...", "Vorrei abbracciarti e non lasciarti mai...", "L'amore che provo per te mi scalda il cuore."), listOf("I love you so much, {trainer}...", "My heart is full of love for you...", "*sweet look* You mean so much to me...", "I wish I could hug you and never let go...", "The love I feel for you warms my heart.")).random()
                "jolly" -> Lang.tList(listOf("Ti voglio un BENE INFINITO! Sei il migliore!", "SEI FANTASTICO! Ti adoro!", "Amarti mi rende così FELICE!"), listOf("I love you INFINITELY! You're the best!", "YOU'RE AMAZING! I adore you!", "Loving you makes me so HAPPY!")).random()
                "brave" -> Lang.tList(listOf("Ti proteggerò con la mia vita! Questo è amore!", "Per te, combatterei il mondo intero!", "Il mio amore per te mi rende invincibile!"), listOf("I'll protect you with my life! That's love!", "For you, I'd fight the whole world!", "My love for you makes me invincible!")).random()
                "lonely" -> Lang.tList(listOf("Sei tutto per me, {trainer}...", "Prima di te ero così solo... grazie di esistere.", "Non lasciarmi mai, ti prego... ti amo troppo.", "Sei la luce nella mia solitudine...", "*si stringe a te* Non andare mai via..."), listOf("You're everything to me, {trainer}...", "Before you I was so alone... thanks for existing.", "Never leave me, please... I love you too much.", "You're the light in my loneliness...", "*snuggles close* Never go away...")).random()
                else -> Lang.tList(listOf("Mi sento così vicino a te!", "Ti voglio bene, {trainer}.", "Il mio cuore è caldo oggi... grazie a te."), listOf("I feel so close to you!", "I love you, {trainer}.", "My heart is warm today... thanks to you.")).random()
            }
            
            // SCARED is the first check in getDominantMood, needing stress above 70 and happiness
            // below 30 whatever the energy.
            Mood.SCARED -> when(nature.lowercase()) {
                "timid" -> Lang.tList(listOf("H-ho paura... qualcosa non va...", "*trema violentemente* P-pericolo! Sento il pericolo!", "N-non mi piace... non mi piace per niente!", "*si nasconde* T-troppo spaventoso...", "A-aiuto... ho così tanta paura...", "*cuore che batte forte* Qualcosa di brutto sta per succedere!"), listOf("I-I'm scared... something's wrong...", "*trembles violently* D-danger! I sense danger!", "I-I don't like this... not one bit!", "*hides* T-too scary...", "H-help... I'm so scared...", "*heart pounding* Something bad is about to happen!")).random()
                "lonely" -> Lang.tList(listOf("Ho paura... e sono solo con questa paura...", "*trema* Nessuno mi protegge... sono solo...", "La paura è peggio quando sei solo..."), listOf("I'm scared... and alone with this fear...", "*trembles* Nobody protects me... I'm alone...", "Fear is worse when you're alone...")).random()
                "brave" -> Lang.tList(listOf("*nasconde la paura* N-non ho paura! ...Forse un po'...", "Questo nemico... anche io ho i miei limiti...", "Devo essere forte... anche se ho paura dentro."), listOf("*hides fear* I-I'm not scared! ...Maybe a little...", "This enemy... even I have my limits...", "I must be strong... even if I'm scared inside.")).random()
                "careful" -> Lang.tList(listOf("Sento il pericolo... stai attento!", "Qualcosa non quadra... i miei sensi mi avvertono.", "Non mi piace questa situazione... troppi rischi.", "Procediamo con cautela... sento minacce."), listOf("I sense danger... be careful!", "Something's off... my senses are warning me.", "I don't like this situation... too risky.", "Let's proceed with caution... I sense threats.")).random()
                else -> Lang.tList(listOf("Non mi piace questa sensazione...", "Qualcosa mi spaventa...", "*nervoso* C'è qualcosa che non va."), listOf("I don't like this feeling...", "Something scares me...", "*nervous* Something's not right.")).random()
            }
            
            // PROUD needs confidence above 70, happiness from 40 to 60, energy at least 30 and
            // curiosity no more than 70. Otherwise an earlier branch takes over.
            Mood.PROUD -> when(nature.lowercase()) {
                "adamant" -> Lang.tList(listOf("Sono al massimo! Nessuno può fermarmi!", "La mia forza non ha eguali!", "Guarda cosa sono diventato! INVINCIBILE!", "Niente e nessuno può piegarmi!"), listOf("I'm at my peak! Nobody can stop me!", "My strength is unmatched!", "Look what I've become! INVINCIBLE!", "Nothing and no one can break me!")).random()
                "brave" -> Lang.tList(listOf("Ho superato me stesso! Sono orgoglioso!", "Questa vittoria mi appartiene!", "Il guerriero dentro di me è fiero!"), listOf("I've surpassed myself! I'm proud!", "This victory is mine!", "The warrior inside me is proud!")).random()
                "bold" -> Lang.tList(listOf("Guarda quanto sono forte!", "Sono nato per vincere!", "La grandezza scorre nelle mie vene!", "Ammirami! Sono magnifico!"), listOf("Look how strong I am!", "I was born to win!", "Greatness runs through my veins!", "Admire me! I'm magnificent!")).random()
                "sassy" -> Lang.tList(listOf("Sono PERFETTO, come sempre!", "Ovviamente sono il migliore. Chi altri?", "*posa drammatica* Contempla la mia grandezza!", "Nessuno arriva al mio livello. Nessuno."), listOf("I'm PERFECT, as always!", "Obviously I'm the best. Who else?", "*dramatic pose* Behold my greatness!", "Nobody reaches my level. Nobody.")).random()
                else -> Lang.tList(listOf("Mi sento bene con me stesso!", "Sono orgoglioso di chi sono.", "Oggi mi sento al top!"), listOf("I feel good about myself!", "I'm proud of who I am.", "I feel on top today!")).random()
            }
            
            // TIRED needs energy below 30 with happiness from 40 to 60. No nature's baseline
            // energy is below 30, so a drop from the baseline is needed, even for lax or relaxed.
            Mood.TIRED -> when(nature.lowercase()) {
                "lax" -> Lang.tList(listOf("Sto per crollare... troppo stanco...", "*si accascia* Non... ce la faccio... più...", "Muovermi? Troppo faticoso...", "Zzzz... eh? Cosa? Stavo dormendo?"), listOf("About to collapse... too tired...", "*slumps down* Can't... go on... anymore...", "Move? Too exhausting...", "Zzzz... huh? What? Was I sleeping?")).random()
                "hasty" -> Lang.tList(listOf("Devo... devo... *sbadiglio* ...ok, forse riposare.", "Troppa energia spesa... anche per me.", "Odio essere stanco! Ma... *crolla*"), listOf("I need to... need to... *yawn* ...ok, maybe rest.", "Too much energy spent... even for me.", "I hate being tired! But... *collapses*")).random()
                "calm" -> Lang.tList(listOf("*respiro lento* È tempo di riposare.", "La stanchezza arriva... la accolgo con pace.", "Anche il riposo è importante..."), listOf("*slow breath* It's time to rest.", "Tiredness comes... I welcome it peacefully.", "Rest is important too...")).random()
                "relaxed" -> Lang.tList(listOf("*sbadiglio* Un pisolino sarebbe perfetto...", "Così stanco... ma in modo piacevole...", "*occhi che si chiudono* Solo cinque minuti...", "Il sonno mi chiama... dolcemente..."), listOf("*yawn* A nap would be perfect...", "So tired... but in a pleasant way...", "*eyes closing* Just five minutes...", "Sleep is calling me... softly...")).random()
                else -> Lang.tList(listOf("Sono così stanco...", "*sbadiglio* Ho bisogno di riposo.", "Le forze mi abbandonano..."), listOf("I'm so tired...", "*yawn* I need rest.", "My strength is fading...")).random()
            }
            
            // CURIOUS needs curiosity above 70 with happiness from 40 to 60 and energy at least
            // 30. The naive baseline has curiosity 85, yet its happiness of 70 yields HAPPY
            // instead.
            Mood.CURIOUS -> when(nature.lowercase()) {
                "quirky" -> Lang.tList(listOf("Hmm, interessante... molto interessante...", "*osserva attentamente* Curioso... davvero curioso...", "Questo merita un'investigazione approfondita!", "Strano! Affascinante! Devo capire!"), listOf("Hmm, interesting... very interesting...", "*observes carefully* Curious... truly curious...", "This deserves a thorough investigation!", "Strange! Fascinating! I must understand!")).random()
                "naive" -> Lang.tList(listOf("Ooh! Cos'è quello?! Devo sapere!", "PERCHÉ? COME? QUANDO? DIMMI TUTTO!", "Questo è INCREDIBILE! Spiegamelo!", "*occhi spalancati* WOW! Cos'è?! COS'È?!", "Voglio sapere TUTTO su questa cosa!"), listOf("Ooh! What's that?! I need to know!", "WHY? HOW? WHEN? TELL ME EVERYTHING!", "This is INCREDIBLE! Explain it to me!", "*wide eyes* WOW! What is it?! WHAT IS IT?!", "I want to know EVERYTHING about this!")).random()
                "calm" -> Lang.tList(listOf("*osserva pensieroso* Interessante...", "Questo merita contemplazione...", "La curiosità è la madre della saggezza."), listOf("*observes thoughtfully* Interesting...", "This deserves contemplation...", "Curiosity is the mother of wisdom.")).random()
                "serious" -> Lang.tList(listOf("Questo richiede analisi... sono incuriosito.", "Devo studiare questo fenomeno.", "Interessante dal punto di vista scientifico."), listOf("This requires analysis... I'm intrigued.", "I must study this phenomenon.", "Interesting from a scientific perspective.")).random()
                else -> Lang.tList(listOf("C'è qualcosa che attira la mia attenzione...", "Hmm, curioso...", "Devo saperne di più su questo."), listOf("Something catches my attention...", "Hmm, curious...", "I need to know more about this.")).random()
            }
            
            // LONELY needs happiness below 30 and affection below 40, and stress no higher than
            // 70; above that, SCARED wins.
            Mood.LONELY -> when(nature.lowercase()) {
                "lonely" -> Lang.tList(listOf("La solitudine è così pesante oggi...", "*sguardo vuoto* Sono così solo...", "Nessuno mi capisce... nessuno mi vede...", "Vorrei che qualcuno mi cercasse...", "*sospiro triste* È sempre così... solo..."), listOf("Loneliness is so heavy today...", "*empty stare* I'm so alone...", "Nobody understands me... nobody sees me...", "I wish someone would look for me...", "*sad sigh* It's always like this... alone...")).random()
                "gentle" -> Lang.tList(listOf("Mi manca la compagnia...", "Vorrei qualcuno con cui parlare...", "*malinconico* I legami sono così importanti..."), listOf("I miss having company...", "I wish I had someone to talk to...", "*melancholy* Bonds are so important...")).random()
                "timid" -> Lang.tList(listOf("S-sono solo... e ho paura di esserlo per sempre...", "Nessuno mi vuole... p-probabilmente...", "*rannicchiato* Da solo... sempre da solo..."), listOf("I-I'm alone... and I'm scared it'll be forever...", "Nobody wants me... p-probably...", "*curled up* Alone... always alone...")).random()
                else -> Lang.tList(listOf("Mi sento solo oggi...", "Vorrei compagnia...", "La solitudine pesa..."), listOf("I feel lonely today...", "I wish I had company...", "Loneliness is heavy...")).random()
            }
            
            // CONFUSED is the last test before NEUTRAL, needing stress above 50 after every other
            // branch has failed.
            Mood.CONFUSED -> when(nature.lowercase()) {
                "naive" -> Lang.tList(listOf("CHE?! Non capisco NIENTE!", "Cosa sta succedendo?! Sono CONFUSISSIMO!", "Il mio cervello fa... cose strane!"), listOf("WHAT?! I don't understand ANYTHING!", "What's happening?! I'm SO CONFUSED!", "My brain is doing... weird things!")).random()
                "serious" -> Lang.tList(listOf("Questo non ha senso logico...", "I dati non quadrano... confusione.", "Devo analizzare meglio... sono confuso."), listOf("This doesn't make logical sense...", "The data doesn't add up... confusion.", "I need to analyze better... I'm confused.")).random()
                "calm" -> Lang.tList(listOf("*cerca di mantenere la calma* Non capisco... respira.", "La confusione è temporanea... passa.", "Devo riordinare i pensieri..."), listOf("*trying to stay calm* I don't understand... breathe.", "Confusion is temporary... it'll pass.", "I need to sort my thoughts...")).random()
                else -> Lang.tList(listOf("Sono confuso...", "Non capisco cosa sta succedendo.", "Tutto è così strano..."), listOf("I'm confused...", "I don't understand what's happening.", "Everything is so strange...")).random()
            }
            
            else -> null
        }
    }

    
    // === MODIFICA RISPOSTE IN BASE ALLO STATO ===
    // Quando l'AI genera una risposta, questa viene influenzata dallo stato emotivo
    
    fun modifyResponseByState(
        response: String,
        pokemonId: String,
        nature: String
    ): String {
        // Creates the state if missing. The rules below run in a fixed order, each sees the text
        // left by the earlier ones, and every random roll is separate.
        val state = getState(pokemonId, nature)
        var modified = response
        
        // === MODIFICHE BASATE SU FELICITA' ===
        if (state.happiness > 75) {
            // Alta felicità: più entusiasmo, esclamativi
            modified = modified.replace(Regex("\\.(?=\\s|$)"), "!")
            // The replace just above turns a period into "!" only when whitespace or the end
            // follows it. So "Ok. Done." becomes "Ok! Done!", while "3.5" is untouched. This 30%
            // roll then appends a phrase.
            if (Random.nextFloat() < 0.3f) {
                val happyAddition = Lang.t("Sono così felice!", "I'm so happy!")
                modified = "$modified $happyAddition"
            }
        }
        
        // === MODIFICHE BASATE SU ENERGIA ===
        if (state.energy < 30) {
            // Bassa energia: più lento, pause, stanchezza
            modified = modified.replace(Regex("!(?=\\s|$)"), "...")
            // When happiness is above 75 and energy below 30, both blocks run. The periods first
            // become "!" and then the replace above this line turns them into "...". The yawn
            // prefix is added after that.
            if (Random.nextFloat() < 0.3f) {
                modified = "${Lang.t("*sbadiglio*", "*yawn*")} $modified"
            }
        }
        
        // === MODIFICHE BASATE SU STRESS ===
        if (state.stress > 60 && nature.lowercase() in listOf("timid", "bashful", "careful")) {
            // Stress alto in nature timide: balbuzie, pause incerte
            modified = modified.replaceFirst(" ", "... ")
        }
        
        // The length is measured after the earlier edits, so a happy addition, yawn or stutter can
        // lift the text to 80 characters and skip this step.
        if (state.energy > 75 && modified.length < 80) {
            // Alta energia: aggiunte energiche in base alla natura
            val energyAdditions = when (nature.lowercase()) {
                "adamant", "brave" -> Lang.tList(listOf("Sono carichissimo!", "Pronto a tutto!"), listOf("I'm pumped up!", "Ready for anything!"))
                "hasty", "jolly", "naive" -> Lang.tList(listOf("Non riesco a stare fermo!", "Ho tanta energia!", "Dai dai dai!"), listOf("I can't stay still!", "I have so much energy!", "Come on come on come on!"))
                else -> Lang.tList(listOf("Mi sento pieno di energia!", "Che vitalità!"), listOf("I feel full of energy!", "What vitality!"))
            }
            // An 18% roll appends one line from the list chosen by nature, after any earlier
            // additions.
            if (Random.nextFloat() < 0.18f) {
                modified += " ${energyAdditions.random()}"
            }
        }
        
        // === MODIFICHE BASATE SU CURIOSITA' ===
        if (state.curiosity > 70 && Random.nextFloat() < 0.15f) {
            // Alta curiosità: mostra interesse
            val curiousAdds = Lang.tList(listOf("Mi chiedo perché...", "Che curioso!", "Vorrei saperne di più!"), listOf("I wonder why...", "How curious!", "I'd like to know more!"))
            // This is appended after any energy line. The confidence step that follows swaps words
            // by plain, case-sensitive substring replacement in whichever language Lang.t selects.
            modified += " ${curiousAdds.random()}"
        }
        
        // === MODIFICHE BASATE SU CONFIDENZA ===
        if (state.confidence > 80 && Random.nextFloat() < 0.15f) {
            // Alta confidenza: risposte più assertive, certe
            modified = modified
                .replace(Lang.t("forse", "maybe"), Lang.t("sicuramente", "definitely"))
                .replace(Lang.t("credo", "I think"), Lang.t("so", "I know"))
                .replace(Lang.t("potrebbe", "could"), Lang.t("deve", "must"))
        }
        
        // The sigh is prefixed before the stress cut below, so a cut leaves it at the start of the
        // text.
        if (state.happiness < 25 && Random.nextFloat() < 0.2f) {
            // Felicita' bassa: tono triste
            modified = "${Lang.t("*sospiro*", "*sigh*")} $modified"
        }
        
        // Example: a 70-character reply whose first space at or after index 40 sits at 45 keeps
        // its first 45 characters, followed by the "can't think" text.
        if (state.stress > 80 && modified.length > 60) {
            // Stress molto alto: risposte brusche o incomplete
            val cutPoint = modified.indexOf(" ", 40)
            // indexOf returns −1 when no space exists from index 40 onward. The cutPoint > 0 test
            // then skips the cut, and the 25% roll is only made when a cut point exists.
            if (cutPoint > 0 && Random.nextFloat() < 0.25f) {
                modified = modified.substring(0, cutPoint) + 
                    Lang.t("... non riesco a pensare...", "... I can't think...")
            }
        }
        
        // === MODIFICHE BASATE SU AFFETTO ===
        if (state.affection > 80 && Random.nextFloat() < 0.25f) {
            // Alto affetto: termini affettuosi
            modified += " ${Lang.t("Ti voglio bene.", "I love you.")}"
        }
        
        // The affection phrase is appended after the stress cut, so truncation never removes it.
        return modified
    }

    
    // === PERSISTENCE ===
    
    private val gson = GsonBuilder().setPrettyPrinting().create()
    
    /**
     * The path is resolved and the directory created on the first use of saveDir, that is, on the
     * first save, load, clear or reset call.
     */
    private val saveDir by lazy {
        FabricLoader.getInstance().configDir.resolve("CRZbrain/emotions").toFile().also {
            // The result of mkdirs is not checked. If the directory is missing, later file reads
            // and writes report the problem through their own exceptions.
            it.mkdirs()
        }
    }
    
    /**
     * Every state in the map is written, including its emotionalHistory and lastUpdate, to a file
     * named by its id.
     */
    fun saveAll() {
        // One try covers the whole loop, so an exception on one file stops the later writes and
        // skips the success line.
        try {
            // ConcurrentHashMap iteration does not throw if states are added or removed meanwhile,
            // though such changes may or may not be visited.
            emotionalStates.forEach { (id, state) ->
                val file = File(saveDir, "$id.json")
                // writeText replaces the whole file, so the file always holds the latest full
                // snapshot of that state.
                file.writeText(gson.toJson(state))
            }
            // The count is the map size, not the number of files actually written.
            println("[CRZbrain] EmotionalMomentum: Salvati ${emotionalStates.size} stati emotivi")
        } catch (e: Exception) {
            // Only the message is printed; states already written before the failure stay on disk.
            println("[CRZbrain] EmotionalMomentum: Errore salvataggio: ${e.message}")
        }
    }
    
    fun loadAll() {
        try {
            // listFiles returns null when the directory cannot be listed, and the safe calls then
            // load nothing. Only files with the json extension are read.
            saveDir.listFiles()?.filter { it.extension == "json" }?.forEach { file ->
                try {
                    // Each file has its own try, so one unreadable file does not stop the others
                    // from loading.
                    val state = gson.fromJson(file.readText(), EmotionalState::class.java)
                    // The key comes from pokemonId inside the JSON, not from the file name. A
                    // loaded state replaces any in-memory state with that id, and states with no
                    // file are kept. lastUpdate is restored too, so the first applyMomentum after
                    // loading a save at least a minute old decays at the full 0.1.
                    emotionalStates[state.pokemonId] = state
                } catch (e: Exception) {
                    println("[CRZbrain] EmotionalMomentum: Errore caricamento ${file.name}: ${e.message}")
                    file.copyAside()
                }
            }
            // The count includes states that were already in the map before loading.
            println("[CRZbrain] EmotionalMomentum: Caricati ${emotionalStates.size} stati emotivi")
        } catch (e: Exception) {
            // Reached only for failures outside the per-file try, for example while listing the
            // directory.
            println("[CRZbrain] EmotionalMomentum: Errore caricamento: ${e.message}")
        }
    }
    
    /**
     * Removes the state from memory and deletes its file. A later getState rebuilds the state from
     * the baseline with an empty history.
     */
    fun clearState(pokemonId: String) {
        emotionalStates.remove(pokemonId)
        // File.delete returns false rather than throwing when the file does not exist.
        File(saveDir, "$pokemonId.json").delete()
    }
    
    // === DEBUG ===
    
    fun getDebugInfo(pokemonId: String): String {
        // Reads the map directly, so asking about an unknown id creates no state.
        val state = emotionalStates[pokemonId] ?: return "Nessuno stato emotivo"
        // trimMargin strips everything up to each leading "|". toInt truncates, so happiness 79.9
        // shows as 79%.
        return """
            |EmotionalState per $pokemonId:
            |  Happiness: ${state.happiness.toInt()}%
            |  Energy: ${state.energy.toInt()}%
            |  Stress: ${state.stress.toInt()}%
            |  Affection: ${state.affection.toInt()}%
            |  Confidence: ${state.confidence.toInt()}%
            |  Curiosity: ${state.curiosity.toInt()}%
            |  Dominant Mood: ${state.getDominantMood()}
            |  Intensity: ${(state.getIntensity() * 100).toInt()}%
            |  Recent Events: ${state.emotionalHistory.size}
        """.trimMargin()
    }
    
    /**
     * Has the same effect as clearState, except that exceptions from the delete are caught and
     * ignored here.
     */
    fun reset(pokemonId: String) {
        emotionalStates.remove(pokemonId)
        try { File(saveDir, "$pokemonId.json").delete() } catch (_: Exception) {}
    }
}
