package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

// Shared lookup tables (per language) and per-Pokemon caches used to generate responses.
object SmartResponseGenerator {

    private val transitions_IT = emptyList<String>()
private val transitions_EN = emptyList<String>()
private val emotionalInterjections_IT = emptyMap<String, List<String>>()
private val emotionalInterjections_EN = emptyMap<String, List<String>>()
private val weatherTypeReactions_IT = emptyMap<String, Map<String, List<String>>>()
private val weatherTypeReactions_EN = emptyMap<String, Map<String, List<String>>>()
private val biomeTypeReactions_IT = emptyMap<String, Map<String, String>>()
private val biomeTypeReactions_EN = emptyMap<String, Map<String, String>>()
private val healthReactions_IT = emptyMap<String, List<String>>()
private val healthReactions_EN = emptyMap<String, List<String>>()
private val friendshipReactions_IT = emptyMap<String, List<String>>()
private val friendshipReactions_EN = emptyMap<String, List<String>>()
private val trainerHungerReactions_IT = emptyList<String>()
private val trainerHungerReactions_EN = emptyList<String>()
private val trainerDangerReactions_IT = emptyList<String>()
private val trainerDangerReactions_EN = emptyList<String>()
private val natureInteractions_IT = emptyMap<String, Map<String, String>>()
private val natureInteractions_EN = emptyMap<String, Map<String, String>>()

    /**
     * These caches live as long as this object and keep each entry until it is removed.
     */
    private val lastEventByPokemon = ConcurrentHashMap<String, String>()
    /**
     * ConcurrentHashMap only makes the map itself thread-safe, so every change to an ArrayDeque
     * inside it needs its own synchronization.
     */
    private val recentEventsByPokemon = ConcurrentHashMap<String, ArrayDeque<String>>()
    private val lastSelectedSources = ConcurrentHashMap<String, List<String>>()
    private val lastContextQuality = ConcurrentHashMap<String, Float>()
    private val lastRlContext = ConcurrentHashMap<String, String>()
    private val lastResponseForFeedback = ConcurrentHashMap<String, String>()
    private val recentFeedbackPositive = ConcurrentHashMap<String, Boolean>()
    private val lastTopScore = ConcurrentHashMap<String, Int>()
    private val lastBehaviorPrediction = ConcurrentHashMap<String, Pair<String, AdvancedPatternMining.BehaviorPrediction>>()
    /**
     * Any run of characters other than ASCII letters, digits and apostrophes splits words, so
     * "don't stop!" gives "don't" and "stop", while accented letters act as separators.
     */
    private val WORD_SPLIT_REGEX = Regex("[^A-Za-z0-9']+")

    /**
     * Only lowercase letters, digits and underscores survive, so lowercase input before replacing:
     * "Run-Fast" left as is would become "unast".
     */
    private val CLEAN_ACTION_REGEX = Regex("[^a-z0-9_]")
}
