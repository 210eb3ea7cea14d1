package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps per-Pokémon state from the last scoring pass in concurrent maps keyed by pokemonId, so
 * calls for different Pokémon from different threads do not corrupt one another; a blank id is
 * never written as a key.
 */
object SmartResponseGenerator {

    private lateinit var CLEAN_ACTION_REGEX: Regex
    
    // Last selected responses per Pokémon
    private val lastSelectedSources = ConcurrentHashMap<String, List<String>>()

    private val lastContextQuality = ConcurrentHashMap<String, Float>()

    private val lastRlContext = ConcurrentHashMap<String, String>()

    private val lastTopScore = ConcurrentHashMap<String, Int>()

    /**
     * Prioritizes responses based on relevance, emotional state, context and long-term adaptive
     * learning preferences.
     */
    private fun prioritizeResponseParts(
        parts: List<String>,
        event: EventType,
        context: ResponseContext,
        playerMessage: String,
        pokemonId: String,
        understanding: DeepUnderstanding.MessageUnderstanding?
    ): List<String> {
        // An empty input returns at once, so neither lastTopScore nor lastSelectedSources is
        // updated for this call.
        if (parts.isEmpty()) return emptyList()
        
        // 1. Definizione delle keywords rilevanti per evento
        val relevantKeywords = when (event) {
            EventType.BATTLE_WIN -> listOf("vittoria", "vinto","forte", "brav", "evviva", "yes", "fantastico", "gloria", "campione",
                "success", "triumph", "won", "victory", "champion", "great", "amazing", "defeated")
            EventType.BATTLE_LOSE -> listOf("sconfitta", "perso", "prossima", "rivincita", "imparat", "errore", "male", "fallito", "doloroso", "riprover",
                "lost", "defeat", "next time", "revenge", "learn", "mistake", "failed", "weak")
            EventType.LEVEL_UP -> listOf("livello", "cresciuto","forte", "potere", "evoluz", "miglior", "progress", "salito",
                "power", "exp", "level", "grew", "stronger", "improved", "grow", "advanced")
            EventType.EVOLUTION -> listOf("evoluz", "cambia", "trasform", "nuovo", "diverso", "potente", "finale", "form", "divent",
                "evolved", "evolution", "change", "transform", "new", "powerful", "different")
            EventType.BATTLE_START -> listOf("battaglia", "combat", "nemico", "sfida", "pronto", "attacco", "lotta", "fight"
                ,"enemy", "avversario", "vincerò", "forza", "preparat",
                "battle", "ready", "attack", "challenge", "opponent", "defense", "strong")
            EventType.PETTED, EventType.FED -> listOf("grazie", "felice", "contento", "amore", "cura", "bene", "affetto", "dolce", "carezza", "cibo", "gnam", "buono",
                "thank", "happy", "love", "care", "sweet", "food", "yummy", "good", "nice")
            EventType.SPONTANEOUS -> listOf("guarda", "vedi", "sento", "penso", "chiedo", "noto", "osservo", "strano", "curioso", "interessante", "bello", "tranquill",
                "look", "see", "feel", "think", "wonder", "notice", "strange", "curious", "interesting", "beautiful", "calm")
            EventType.DAMAGE_TAKEN -> listOf("dolore", "male", "ferita", "ahi", "aiuto", "resist", "sopporto", "fa male", "colpito", "danno",
                "pain", "hurt", "ouch", "help", "endure", "hit", "damage", "wound")
            EventType.HEAL -> listOf("meglio", "cura", "guarito", "forza", "energia", "ripreso", "grazie", "sollievo", "rinato", "recuper",
                "better", "healed", "energy", "recovered", "relief", "restored", "thank")
            EventType.CAPTURE -> listOf("catturato", "nuovo", "trainer", "insieme", "avventura", "inizio", "chi sei", "fiducia", "promett",
                "caught", "new", "together", "adventure", "beginning", "trust", "who are you")
            else -> emptyList()
        }
        
        // 2. Definizione delle keywords contestuali per situazione
        val contextKeywords = mutableListOf<String>()
        
        when (context.healthStatus) {
            "critical" -> contextKeywords.addAll(listOf("dolore", "male", "aiuto", "resist", "morte", "sopravviv", "pain", "help", "dying", "survive", "death"))
            "low" -> contextKeywords.addAll(listOf("ferit", "stanc", "riposo", "cura", "debole", "hurt", "tired", "rest", "heal", "weak"))
        }
        when (context.weather) {
            "thunder" -> contextKeywords.addAll(listOf("fulmine", "tempesta", "tuono", "elettr", "lightning", "storm", "thunder", "electric"))
            "rain" -> contextKeywords.addAll(listOf("pioggia", "bagna", "gocce", "acqua", "umido", "rain", "wet", "drops", "water", "damp"))
            "snow" -> contextKeywords.addAll(listOf("neve", "freddo", "gelo", "bianco", "ghiaccio", "snow", "cold", "frost", "ice", "freeze"))
            "clear" -> contextKeywords.addAll(listOf("sole", "caldo", "sereno", "bell", "sun", "warm", "clear", "bright"))
        }
        when (context.timeOfDay) {
            "evening" -> contextKeywords.addAll(listOf("sera", "tramonto", "stanco", "riposo", "evening", "sunset", "tired", "rest"))
            "night" -> contextKeywords.addAll(listOf("notte", "buio", "stelle", "luna", "sonno", "scuro", "night", "dark", "stars", "moon", "sleep"))
            "morning" -> contextKeywords.addAll(listOf("mattina", "alba", "svegli", "nuovo giorno", "morning", "dawn", "wake", "new day"))
        }
        when (context.friendshipLevel) {
            "max", "high" -> contextKeywords.addAll(listOf("amore", "insieme", "fiducia", "legame", "amico", "love", "together", "trust", "bond", "friend"))
            "low", "none" -> contextKeywords.addAll(listOf("fiduc", "conosc", "chi sei", "dimostr", "trust", "know", "who are you", "prove"))
        }
        
        // 3. Scoring: Calcola Score Prioritario per ogni Risposta
        val scoredParts = parts.map { part ->
            val lowerPart = part.lowercase()
            var score = 0
            
            // A. Matcha keywords evento
            relevantKeywords.forEach { keyword ->
                if (lowerPart.contains(keyword)) score += 15
            }
            
            // B. Matcha keywords contesto
            contextKeywords.forEach { keyword ->
                if (lowerPart.contains(keyword)) score += 10
            }
            
            // C. Rispondi al messaggio del player se presente
            if (playerMessage.isNotBlank()) {
                // Only "?", "!" and "," are replaced before splitting on spaces, so words next to
                // other punctuation keep it and may not match. Words of 3 characters or fewer are
                // ignored, and each distinct word adds 20 at most once.
                val playerWords = playerMessage.lowercase()
                    .replace("?", " ").replace("!", " ").replace(",", " ")
                    .split(" ").filter { it.length > 3 }.distinct()
                playerWords.forEach { word ->
                    if (lowerPart.contains(word)) score += 20
                }
                
                val questionIndicators = listOf("come", "cosa", "perché", "quando", "dove", "chi", "quale", "what", "why", "how", "when", "where", "who", "which")
                // Substring matching means "chi" or "come" inside longer words also counts as a
                // question; the +25 is added once per part, not once per indicator.
                if (questionIndicators.any { playerMessage.lowercase().contains(it) }) {
                    val answerIndicators = listOf("sono", "sto", "sento", "penso", "credo", "mi piace", "voglio", "am", "feel", "think", "believe", "know", "want", "like")
                    if (answerIndicators.any { lowerPart.contains(it) }) score += 25
                }
            }
            
            // D. Esclamazioni e emozione
            if (listOf("*", "!", "...", "eheh", "grr", "wow", "uff", "ah").any { lowerPart.contains(it) } && part.length < 80) score += 8
            // Medium-length parts get a small bonus. Over 150 characters, battle, damage and heal
            // events cost 15 points, which favours short reactions during action.
            if (part.length in 20..80) score += 5
            if (part.length > 150) {
                if (event in listOf(EventType.BATTLE_START, EventType.BATTLE_WIN, EventType.BATTLE_LOSE, EventType.DAMAGE_TAKEN, EventType.HEAL)) score -= 15
            }
            
            val offTopicForAction = listOf("leggenda", "mito", "filosofia", "antico", "tradizione", "esistenza", "universo", "cosmo", "eterno", "origine del mondo")
            // Lore-like wording costs 30 points on every event except SPONTANEOUS, where
            // reflective text fits.
            if (event !in listOf(EventType.SPONTANEOUS)) {
                if (offTopicForAction.any { lowerPart.contains(it) }) score -= 30
            }
            
            val existentialIndicators = listOf("perché esisto", "senso della vita", "chi sono io", "cosa significa")
            if (event in listOf(EventType.BATTLE_START, EventType.DAMAGE_TAKEN)) {
                if (existentialIndicators.any { lowerPart.contains(it) }) score -= 20
            }
            
            val happyIndicators = listOf("fantastico", "evviva", "yay", "divertente", "allegr")
            if (context.healthStatus in listOf("critical", "low")) {
                if (happyIndicators.any { lowerPart.contains(it) }) score -= 15
            }
            
            val painIndicators = listOf("male", "dolore", "resist", "aiuto", "fa male")
            if (context.healthStatus == "critical") {
                if (painIndicators.any { lowerPart.contains(it) }) score += 12
            }
            
            // E. Modulazione basata sullo stato emotivo dinamico (Morale)
            if (pokemonId.isNotBlank()) {
                // Emotional state is optional: any failure leaves the score as computed so far.
                // The thresholds of 30 and 70 imply a scale of 0 to 100.
                try {
                    val emotionalState = EmotionalMomentum.getState(pokemonId)
                    if (emotionalState.happiness < 30f) {
                        if (happyIndicators.any { lowerPart.contains(it) }) score -= 12
                    }
                    if (emotionalState.energy > 70f && lowerPart.contains("!")) score += 8
                    if (emotionalState.energy < 30f && (lowerPart.contains("!") || lowerPart.contains("evviva"))) score -= 10
                    if (emotionalState.affection > 70f && lowerPart.contains("*")) score += 10
                    if (emotionalState.curiosity > 70f && lowerPart.contains("?")) score += 8
                } catch (_: Exception) {}
            }
            
            // F. Modulazione basata sull'intenzione pragmatica del messaggio
            if (understanding != null) {
                try {
                    // Intention bonuses stack with section C, so a question can add both 25 there
                    // and 20 here for the same answer words.
                    when (understanding.detectedIntention.type) {
                        DeepUnderstanding.IntentionType.QUESTION -> {
                            val answerWords = listOf("sono", "sto", "sento", "penso", "credo", "mi piace", "voglio")
                            if (answerWords.any { lowerPart.contains(it) }) score += 20
                        }
                        DeepUnderstanding.IntentionType.PRAISE -> {
                            if (lowerPart.contains("grazie") || lowerPart.contains("*")) score += 15
                        }
                        DeepUnderstanding.IntentionType.CRITICISM -> {
                            if (lowerPart.contains("scusa") || lowerPart.contains("migliore")) score += 15
                        }
                        DeepUnderstanding.IntentionType.AFFECTION -> {
                            if (lowerPart.contains("*") || lowerPart.contains("cuore")) score += 15
                        }
                        DeepUnderstanding.IntentionType.COMMAND -> {
                            if (lowerPart.length < 60) score += 10
                        }
                        else -> {}
                    }
                } catch (_: Exception) {}
            }
            
            // G. Adaptive Learning (Préfere/Evita stili consolidati)
            if (pokemonId.isNotBlank()) {
                try {
                    // Categories are checked in order, so a short "!" line is enthusiastic_short
                    // even when it also contains "?" or "...". A part can be both avoided and
                    // preferred, giving a net of -5.
                    val responseCategory = when {
                        lowerPart.contains("!") && part.length < 30 -> "enthusiastic_short"
                        lowerPart.contains("?") -> "questioning"
                        lowerPart.contains("...") -> "hesitant"
                        part.length > 100 -> "verbose"
                        part.length < 20 -> "brief"
                        else -> "standard"
                    }
                    if (AdaptiveLearning.isAvoided(pokemonId, responseCategory)) score -= 15
                    if (AdaptiveLearning.isPreferred(pokemonId, responseCategory)) score += 10
                } catch (_: Exception) {}
            }
            
            Pair(part, score)
        }
        
        // 6. REINFORCEMENT LEARNING BOOST
        // Usa il profilo RL del Pokémon per preferire risposte che storicamente hanno avuto reward positivo
        // in contesti simili (anche cross-Pokémon se l'esperienza è bassa)
        
        val rlScoredParts = if (pokemonId.isNotBlank()) {
            // Without a stored RL context for this Pokémon, the event name in lower case is used,
            // e.g. BATTLE_WIN becomes "battle_win"; the cross-Pokémon filter below then matches
            // only on the text before the first underscore, "battle".
            val rlContext = lastRlContext[pokemonId] ?: event.name.lowercase()
            
            // [META-LEARNING / TRANSFER LEARNING]
            var crossPokemonTopActions: List<String>? = null
            try {
                val profile = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getProfile(pokemonId)
                // Below 10 episodes the Pokémon counts as inexperienced, so at most one top action
                // with Q-value of at least 0.3 is looked up to give a transfer bonus; for
                // experienced Pokémon the list stays null and no bonus is possible.
                if (profile.episodeCount < 10) {
                    // Se questo Pokémon è inesperto, trova le azioni eccellenti dell'intera flotta
                    crossPokemonTopActions = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getTopActions(pokemonId, k = 1, minQValue = 0.3f)
                        .filter { it.first.startsWith(rlContext.substringBefore("_"), ignoreCase = true) }
                        .map { it.second }
                }
            } catch (_: Exception) {}
            
            scoredParts.map { (part, baseScore) ->
                try {
                    // The action hint comes from only the first 40 characters, lowercased and
                    // stripped by CLEAN_ACTION_REGEX, so two parts with the same opening map to
                    // the same RL action. CLEAN_ACTION_REGEX is lateinit; if it is unset, the
                    // exception is caught and the part keeps its base score.
                    val actionHint = part.take(40).lowercase().replace(CLEAN_ACTION_REGEX, "").trim()
                    val successProb = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getActionSuccessProbability(
                        pokemonId, rlContext, actionHint
                    )
                    val recentAvgReward = com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getAverageRecentReward(pokemonId)
                    val contextQuality = lastContextQuality[pokemonId] ?: 0.5f
                    
                    // The boost mixes success probability (60%) and recent average reward (40%),
                    // then scales by 40 to 60 points depending on context quality. Example:
                    // successProb 0.8, reward 0.5, quality 0.5 gives (0.48 + 0.2) × 50 = 34.
                    val rlBoost = ((successProb * 0.6f + recentAvgReward * 0.4f) * (40 + contextQuality * 20)).toInt()
                    
                    // Bonus META-LEARNING
                    var transferBonus = 0
                    // Matching works in both directions (hint contains action or action contains
                    // hint), so a short hint can match a longer top action and the reverse.
                    if (crossPokemonTopActions != null && crossPokemonTopActions.any { actionHint.contains(it, ignoreCase = true) || it.contains(actionHint, ignoreCase = true) }) {
                        transferBonus = 15 // +15 punti per aver trovato una risposta ottima per quel contesto
                    }
                    
                    Pair(part, baseScore + rlBoost + transferBonus)
                } catch (_: Exception) {
                    // Any RL failure for one part falls back to its base score, so one bad lookup
                    // never drops a part or aborts the whole ranking.
                    Pair(part, baseScore)
                }
            }
        } else {
            scoredParts
        }
        
        // Records the top score before the threshold filter, so the stored value may be below 5 or
        // negative; with no parts scored it would be 0, but the empty case already returned early.
        val bestScore = rlScoredParts.maxByOrNull { it.second }?.second ?: 0
        
        // Store the best score
        if (pokemonId.isNotBlank()) {
            lastTopScore[pokemonId] = bestScore
        }
        
        // 7. Filtra solo le più rilevanti
        val filteredParts = rlScoredParts
            .filter { it.second >= 5 }
            .sortedByDescending { it.second }
            .distinctBy { it.first.take(30).lowercase() }
            .map { it.first }
        
        // Store selected sources
        if (pokemonId.isNotBlank() && filteredParts.isNotEmpty()) {
            // Only the top three selections are remembered, each cut to 50 characters.
            lastSelectedSources[pokemonId] = filteredParts.take(3).map { it.take(50) }
        }
        
        // EXPLORATION: sposta una risposta casuale (indice 2-5) in seconda posizione per sperimentare
        val explorationChance = try {
            // Exploration uses half the profile's exploration rate; if the profile cannot be read,
            // a fixed 0.1 chance is used.
            com.bralerex.crzbrain.ai.learning.ReinforcementLearning.getProfile(pokemonId).explorationRate * 0.5f
        } catch (_: Exception) { 0.1f }
        
        return if (filteredParts.size > 2 && kotlin.random.Random.nextFloat() < explorationChance) {
            val mutable = filteredParts.toMutableList()
            // The upper bound of nextInt is exclusive, so the moved part comes from index 2 to 5
            // and is capped by the list size. Example: with 4 parts the index is 2 or 3. The
            // top-ranked part at index 0 is never displaced.
            val randomIndex = kotlin.random.Random.nextInt(2, mutable.size.coerceAtMost(6))
            val toInsert = mutable.removeAt(randomIndex)
            mutable.add(1, toInsert)
            mutable
        } else {
            filteredParts
        }
    }
}
