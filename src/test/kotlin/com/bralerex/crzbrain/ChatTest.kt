package com.bralerex.crzbrain

import com.bralerex.crzbrain.ai.embedded.LearningSystem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestMethodOrder

/** A chat line teaches the nearby Pokemon; a disconnect clears the player's state. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class ChatTest {
    companion object {
        lateinit var mod: ModHarness

        @BeforeAll
        @JvmStatic
        fun start() {
            // A long AI cooldown: after a first answer each, the chat's 40% answers come back empty
            // at once, so the lines of a test follow each other well within the 2 s learning cooldown.
            mod = ModHarness(mapOf("cooldownSeconds" to 600))
            // Each player talks once first to use up an AI answer. Ash is left as the speaker.
            listOf("/pk talk ciao", "@player Misty", "/pk talk ciao", "@player Ash").forEach(mod::line)
        }
    }

    /** The words that [pokemon] (nickname or species, of any player) has learned from [player] at least twice. */
    private fun learned(pokemon: String, player: String): List<String> {
        // The search covers every online player's party, so a nickname must be unique across
        // players.
        val p = mod.server.players.flatMap { mod.server.party(it) }
            .first { it.nickname?.string == pokemon || it.species.name == pokemon }
        return LearningSystem.getTopPlayerTerms(p.uuid.toString(), player, limit = 50).map { it.term }
    }

    @Test
    @Order(1)
    fun chatTeachesAtMostThreeNearbyPokemonWithCooldown() {
        mod.line("@sendout Bulby")
        mod.line("pikachu pikachu evviva")
        // Ash's three Pokemon out learn; Misty's Bubbles, nearby, would be the fourth
        for (p in listOf("Sparky", "Charmander", "Bulby")) assertTrue("pikachu" in learned(p, "Ash"), p)
        assertEquals(emptyList(), learned("Bubbles", "Ash"))
        // within 2 s of the last line nothing is learned from the same player
        mod.line("zubat zubat")
        assertTrue("zubat" !in learned("Sparky", "Ash"))
    }

    @Test
    @Order(2)
    fun disconnectClearsChatCooldown() {
        mod.line("@player Misty")
        mod.line("gamma gamma")
        assertTrue("gamma" in learned("Bubbles", "Misty"))
        mod.line("@disconnect")
        // Misty reconnects right away. A cooldown kept across the disconnect would block "delta"
        // within the 2 s learning cooldown.
        mod.line("@player Misty")
        // back at once: her Pokemon are in their balls, Ash's Sparky nearby learns from her
        mod.line("delta delta")
        assertTrue("delta" in learned("Sparky", "Misty"))
    }
}
