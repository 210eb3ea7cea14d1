package com.bralerex.crzbrain.mood

// ===== DATA CLASS =====

data class PokemonMoodState(
    val pokemonUuid: String,
    val pokemonName: String,
    var currentMood: Mood = Mood.NEUTRAL,
    var moodIntensity: Int = 50, // 0-100
    var lastMoodChange: Long = System.currentTimeMillis(),
    var consecutiveSameMood: Int = 0,
    var moodHistory: MutableList<Mood> = mutableListOf()
)
