/*
 * Defines sixteen fixed moods, each with a lowercase label, a particle colour and a description
 * written in both Italian and English. The description property passes both texts to Lang.t on
 * every read, so the enum itself stores no chosen text.
 */
package com.bralerex.crzbrain.mood

import com.bralerex.crzbrain.config.Lang

/**
 * The emoji field holds a plain lowercase word equal to the constant's name, not a symbol.
 * particleColor is written as six hex digits (0xRRGGBB) with no alpha byte; for example, SAD's
 * 0x0000FF sets only blue.
 */
enum class Mood(val emoji: String, val particleColor: Int, val descriptionIT: String, val descriptionEN: String) {
    HAPPY("happy", 0x00FF00, "Si sente felice e soddisfatto", "Feels happy and satisfied"),
    EXCITED("excited", 0xFFFF00, "E' pieno di energia ed entusiasmo", "Full of energy and excitement"),
    CONTENT("content", 0x90EE90, "E' sereno e appagato", "Feels serene and content"),
    NEUTRAL("neutral", 0xFFFFFF, "Si sente tranquillo, niente di particolare", "Feels calm, nothing special"),
    TIRED("tired", 0x808080, "E' stanco e ha bisogno di riposo", "Is tired and needs rest"),
    SAD("sad", 0x0000FF, "Si sente triste e abbattuto", "Feels sad and down"),
    ANGRY("angry", 0xFF0000, "E' arrabbiato e irritato", "Is angry and irritated"),
    SCARED("scared", 0x800080, "Ha paura e si sente vulnerabile", "Is scared and feels vulnerable"),
    LOVING("loving", 0xFF69B4, "Prova grande affetto per il trainer", "Feels great affection for the trainer"),
    PROUD("proud", 0xFFD700, "Si sente orgoglioso delle sue imprese", "Feels proud of its achievements"),
    CONFUSED("confused", 0xFFA500, "E' confuso e disorientato", "Is confused and disoriented"),
    PLAYFUL("playful", 0x00FFFF, "Ha voglia di giocare e divertirsi", "Wants to play and have fun"),
    CURIOUS("curious", 0x00CED1, "E' curioso e vuole esplorare", "Is curious and wants to explore"),
    LONELY("lonely", 0x4682B4, "Si sente solo e cerca compagnia", "Feels lonely and seeks company"),
    JEALOUS("jealous", 0x32CD32, "E' geloso e vuole attenzioni", "Is jealous and wants attention"),
    AGGRESSIVE("aggressive", 0x8B0000, "E' aggressivo e pronto a combattere", "Is aggressive and ready to fight");
    
    /**
     * Computed on each access rather than stored, because enum constants are built only once, when
     * the class loads.
     */
    val description: String
        get() = Lang.t(descriptionIT, descriptionEN)
}
