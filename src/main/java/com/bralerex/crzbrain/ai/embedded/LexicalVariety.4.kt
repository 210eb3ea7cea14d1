package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

object LexicalVariety {

    /**
     * Applica variazioni di tono in base al nature
     */
    fun applyToneVariation(text: String, nature: String): String {
        // Unknown or empty natures fall back to "thoughtful", as do "calm", "gentle" and
        // "serious"; matching ignores case.
        val tone = when (nature.lowercase()) {
            "adamant", "brave", "bold" -> "confident"
            "naughty" -> "playful"
            "calm", "gentle" -> "thoughtful"
            "hasty", "jolly", "naive" -> "enthusiastic"
            "timid", "careful" -> "hesitant"
            "quirky", "impish" -> "playful"
            "serious" -> "thoughtful"
            "bashful" -> "hesitant"
            else -> "thoughtful"
        }

        // A tone missing from the map returns the text unchanged rather than failing.
        val variations = getToneVariations()[tone] ?: return text
        // Only about 40% of calls apply a variation; inside generateAdvancedVariant this step is
        // already gated at 35%, so there the combined chance is about 0.35 × 0.4 = 14%.
        return if (Random.nextFloat() < 0.4f) {
            // Some variations are plain replacements of English words such as "good" or "think",
            // so they change nothing when those words are absent; with Italian text they usually
            // have no effect.
            variations.random().invoke(text)
        } else {
            text
        }
    }

    /**
     * Genera una variante avanzata del testo
     */
    fun generateAdvancedVariant(
        text: String,
        nature: String,
        context: Map<String, String> = emptyMap()
    ): String {
        // Each step is rolled independently and they run in this order: synonyms, tone, time,
        // weather, restructuring. A later step works on the earlier result, so restructuring can
        // strip a temporal prefix added just before.
        var variant = text

        // Sinonimi
        if (Random.nextFloat() < 0.4f) {
            variant = applySynonyms(variant, 0.4f)
        }

        // Tono
        if (Random.nextFloat() < 0.35f) {
            variant = applyToneVariation(variant, nature)
        }

        // Contesto temporale
        if (context.containsKey("timeOfDay") && Random.nextFloat() < 0.25f) {
            // The non-null assertion relies on the containsKey check above; a key present with a
            // null value is impossible here since the map values are non-null Strings.
            variant = addTemporalContext(variant, context["timeOfDay"]!!)
        }

        // Contesto meteo
        if (context.containsKey("weather") && Random.nextFloat() < 0.2f) {
            variant = addWeatherContext(variant, context["weather"]!!)
        }

        // Ristruttura frase
        if (Random.nextFloat() < 0.3f) {
            variant = restructureWithPattern(variant, nature)
        }

        return variant
    }

    /**
     * Aggiunge contesto temporale
     */
    private fun addTemporalContext(text: String, timeOfDay: String): String {
        val temporalPhrases = if (Lang.isEnglish()) {
            when (timeOfDay) {
                "morning" -> listOf("On this fine morning, ", "With the morning sun, ", "")
                "afternoon" -> listOf("This afternoon, ", "As the day goes on, ", "")
                "evening" -> listOf("With the sun setting, ", "This evening, ", "")
                "night" -> listOf("Under the stars, ", "On this night, ", "With the moon up high, ")
                "dawn" -> listOf("With this beautiful dawn, ", "As the sun rises, ", "In this early morning, ")
                "midnight" -> listOf("In the dead of night, ", "At this late hour, ", "")
                "noon" -> listOf("With the sun overhead, ", "At this midday hour, ", "")
                else -> listOf("")
            }
        } else {
            when (timeOfDay) {
                "morning" -> listOf("In questa bella mattinata, ", "Con il sole del mattino, ", "")
                "afternoon" -> listOf("In questo pomeriggio, ", "Mentre passa il giorno, ", "")
                "evening" -> listOf("Con il sole che tramonta, ", "In questa sera, ", "")
                "night" -> listOf("Sotto le stelle, ", "In questa notte, ", "Con la luna alta, ")
                "dawn" -> listOf("Con questa bella alba, ", "Mentre il sole sorge, ", "In questo mattino presto, ")
                "midnight" -> listOf("Nel cuore della notte, ", "A quest'ora tarda, ", "")
                "noon" -> listOf("Con il sole a picco, ", "In questo mezzogiorno, ", "")
                else -> listOf("")
            }
        }

        // Empty entries in the lists act as a "no prefix" outcome, so for example morning adds a
        // prefix only about two times in three; an unknown time of day never adds one.
        val prefix = temporalPhrases.random()
        return if (prefix.isNotEmpty()) {
            // The first character is lowercased so the text reads on after the prefix, which also
            // lowercases proper nouns and "I" at the start.
            val lowerText = text.replaceFirstChar { it.lowercase() }
            "$prefix$lowerText"
        } else {
            text
        }
    }

    /**
     * Aggiunge contesto meteo
     */
    private fun addWeatherContext(text: String, weather: String): String {
        val weatherPhrases = if (Lang.isEnglish()) {
            when (weather) {
                "clear" -> listOf(" ...with this lovely weather!", " What a day!", "")
                "rain" -> listOf(" ...as the rain falls.", " In this rain...", "")
                "thunder" -> listOf(" ...despite the thunder!", " Through the storm!", "")
                "snow" -> listOf(" ...among the snowflakes.", " In this snow!", "")
                else -> listOf("")
            }
        } else {
            when (weather) {
                "clear" -> listOf(" ...con questo bel tempo!", " Che giornata!", "")
                "rain" -> listOf(" ...mentre la pioggia cade.", " Con questa pioggia...", "")
                "thunder" -> listOf(" ...malgrado i tuoni!", " Nonostante il temporale!", "")
                "snow" -> listOf(" ...tra i fiocchi di neve.", " Con questa neve!", "")
                else -> listOf("")
            }
        }

        val suffix = weatherPhrases.random()
        return if (suffix.isNotEmpty()) {
            // Final punctuation is trimmed so the suffix supplies its own ending; "Hello!" with "
            // What a day!" becomes "Hello What a day!".
            val base = text.trimEnd('.', '!', '?')
            "$base$suffix"
        } else {
            text
        }
    }

    /**
     * Ristruttura con pattern per variare
     */
    private fun restructureWithPattern(text: String, nature: String): String {
        // Determina tipo di frase
        val sentenceType = if (Lang.isEnglish()) {
            // The checks run in order, so a question wins over an exclamation, and an exclamation
            // counts as an action only under 30 characters; text matching none of the cases leaves
            // this method unchanged.
            when {
                text.contains("?") -> "domanda"
                text.contains("!") && text.length < 30 -> "azione"
                // Substring checks on the lowercased text, so words that merely contain "see" or
                // "notice" also count as observations.
                text.lowercase().contains("see") -> "osservazione"
                text.lowercase().contains("notice") -> "osservazione"
                text.lowercase().contains("happy") || text.lowercase().contains("glad") -> "felice"
                else -> return text
            }
        } else {
            when {
                text.contains("?") -> "domanda"
                text.contains("!") && text.length < 30 -> "azione"
                text.lowercase().contains("vedo") -> "osservazione"
                text.lowercase().contains("noto") -> "osservazione"
                text.lowercase().contains("felice") || text.lowercase().contains("contento") -> "felice"
                else -> return text
            }
        }

        // The Italian type keys are used for both languages, so the pattern map must use these
        // same keys.
        val patterns = getSentencePatterns()[sentenceType] ?: return text

        // Rimuovi prefissi esistenti
        val clean = text.replace(Regex("^[A-Za-z\\-!?\\s,]+,?\\s*"), "").trimEnd('.', '!', '?', ' ')
        val baseText = clean.replaceFirstChar { it.lowercase() }

        // Only half of the texts that reach this point are rewritten, and only when more than 5
        // characters survive the cleanup; otherwise the unchanged input is returned.
        if (baseText.length > 5 && Random.nextFloat() < 0.5f) {
            val pattern = patterns.random()
            return pattern.invoke(baseText)
        }

        return text
    }

    private val toneVariations_IT: Map<String, List<(String) -> String>> = mapOf(
        "confident" to listOf(
            { text -> "$text, e ne sono sicuro." },
            { text -> "Posso certamente dire che $text." },
            { text -> text.replace("true", "indiscutibile") },
            { text -> text.replace("good", "eccellente") }
        ),
        "playful" to listOf(
            { text -> "$text, non è fantastico?" },
            { text -> text.replace("understand", "afferra l'idea") },
            { text -> text.replace("quite", "decisamente") },
            { text -> "Tra noi, $text" }
        ),
        "thoughtful" to listOf(
            { text -> "In realtà, $text." },
            { text -> "Osservando con attenzione, $text." },
            { text -> text.replace("think", "penso seriamente") },
            { text -> "Considerando tutto, $text." }
        ),
        "enthusiastic" to listOf(
            { text -> "$text, incredibile!" },
            { text -> "Infatti, $text e più!" },
            { text -> text.replace("...", "!!!") },
            { text -> "Pensa un po', $text!" }
        ),
        "hesitant" to listOf(
            { text -> "Uhm... $text, se capisci cosa intendo." },
            { text -> "Un po'... $text assomiglia un po' al mio caso." },
            { text -> "Forse... $text, cosa ne dici?" },
            { text -> "Se così si può dire, $text." }
        )
    )

    private val toneVariations_EN: Map<String, List<(String) -> String>> = mapOf(
        "confident" to listOf(
            { text -> "$text, and I'm sure of it." },
            { text -> "I can certainly say that $text." },
            { text -> text.replace("true", "indisputable") },
            { text -> text.replace("good", "excellent") }
        ),
        "playful" to listOf(
            { text -> "$text, isn't that fantastic?" },
            { text -> text.replace("understand", "catch the idea") },
            { text -> text.replace("quite", "definitely") },
            { text -> "Between us, $text" }
        ),
        "thoughtful" to listOf(
            { text -> "Actually, $text." },
            { text -> "Looking closely, $text." },
            { text -> text.replace("think", "seriously believe") },
            { text -> "Considering everything, $text." }
        ),
        "enthusiastic" to listOf(
            { text -> "$text, amazing!" },
            { text -> "Actually, $text and more!" },
            { text -> text.replace("...", "!!!") },
            { text -> "Can you believe it, $text!" }
        ),
        "hesitant" to listOf(
            { text -> "Uhm... $text, if you understand what I mean." },
            { text -> "A bit... $text seems a bit like my case." },
            { text -> "Maybe... $text, what do you think?" },
            { text -> "If I may say so, $text." }
        )
    )

    /**
     * Picks the Italian or English table according to Lang; both tables must keep the same tone
     * keys used in applyToneVariation.
     */
    private fun getToneVariations(): Map<String, List<(String) -> String>> {
        return Lang.tMap(toneVariations_IT, toneVariations_EN)
    }
}
