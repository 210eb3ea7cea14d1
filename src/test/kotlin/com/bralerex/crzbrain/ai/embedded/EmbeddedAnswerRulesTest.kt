package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Rules of the embedded AI that its chat and event answers rest on: how a message is read, riddles, dreams. */
class EmbeddedAnswerRulesTest {
    @Test
    fun anUpsetTrainerIsReadAsUpset() {
        // one sad keyword and an exclamation mark: sad, not happy
        assertEquals("sad", EmotionalIntelligence.analyzeTrainerEmotion("trainer", "Sono triste!")?.emotion)
        // a keyword with its punctuation is the strongest emotion the message reader scores, and gets its answer
        val understanding = DeepUnderstanding.analyzeMessage("pokemon", "Ash", "sono triste...", emptyMap())
        assertEquals(
            Lang.t("Capisco... a volte è difficile.", "I understand... sometimes it's hard."),
            DeepUnderstanding.generateContextAwareResponse("pokemon", "Ash", understanding, "calm")
        )
    }

    @Test
    fun aRiddleCarriesTheHintItPromises() {
        val riddle = (1..5000).firstNotNullOf { CreativeGenius.proposeRiddle("calm") }
        assertTrue(riddle.contains("indizio: ") && !riddle.endsWith("indizio...)"), riddle)
    }

    @Test
    fun aFirstExperienceKeepsTheDreamProfileOfTheNature() {
        // a timid Pokemon starts at 40% nightmares; a traumatic experience adds 5
        DreamSystem.processExperienceInDream("timid", "timid", "sconfitta in battaglia", true)
        assertTrue("Nightmare Frequency: 45%" in DreamSystem.getDreamReport("timid", "timid"))
    }
}
