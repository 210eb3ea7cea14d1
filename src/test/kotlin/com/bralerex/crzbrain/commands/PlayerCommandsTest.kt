/*
 * Plays the /pk subcommands and their aliases as Ash and checks the English lines Ash receives,
 * along with the last player message stored by ConversationMemory. A single lazily started
 * harness, with the friendship bonus on, serves all tests. @BeforeEach switches back to Ash,
 * because every line is played as whoever is the current player. Tests that change the weather or
 * the time restore them in finally, so later tests see clear daytime plains.
 */
package com.bralerex.crzbrain.commands

import com.bralerex.crzbrain.ModHarness
import com.bralerex.crzbrain.ai.embedded.ConversationMemory
import org.junit.jupiter.api.BeforeEach
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The /pk, /pokemontalk and /poketalk commands, played by Ash (Sparky and Charmander out, Bulby in the ball). */
class PlayerCommandsTest {
    companion object {
        /**
         * enableFriendshipBonus is on so that /pk bonus has bonuses to list.
         */
        val mod by lazy { ModHarness(mapOf("cooldownSeconds" to 0, "language" to "English", "enableFriendshipBonus" to true)) }
    }

    @BeforeEach
    fun asAsh() {
        mod.line("@player Ash")
    }

    private fun ash(line: String): List<String> = mod.received(mod.line(line), "Ash")

    private fun assertHas(got: List<String>, vararg expected: String) =
        expected.forEach { e -> assertTrue(e in got, "'$e' missing from $got") }

    @Test
    fun talkAndItsAliasesCarryTheWholeMessageToTheActivePokemon() {
        // Charmander's UUID is the key for its conversation memory.
        val charmander = mod.server.pokemon("Charmander")!!.uuid.toString()
        for (root in listOf("/pk talk", "/pokemontalk", "/poketalk")) {
            // Each root gives a different message: "/pk talk" yields "talk", while "/pokemontalk"
            // has no space and yields "pokemontalk" once the slash is trimmed. So the stored text
            // shows that this particular alias carried every word.
            val message = "Charmander tell me where we go after the ${root.substringAfterLast(' ').trim('/')} walk"
            val got = ash("$root $message")
            assertEquals("You talk to your Pokemon...", got.first(), "$got")
            assertTrue(got.any { it.startsWith("[Charmander] ") }, "$got")
            // The whole message is stored, including the leading Pokemon name.
            assertEquals(message, ConversationMemory.getLastPlayerMessage(charmander))
        }
    }

    @Test
    fun infoMoodAndMemoryDescribeAnActivePokemonAndRefuseAnUnknownName() {
        assertHas(ash("/pk info Sparky"), "=== Info: Sparky ===", "Species: Pikachu", "Level: 18", "HP: 40/46",
            "Nature: jolly", "Friendship: 180/255", "Types: electric", "Status: Out of Pokeball")
        val mood = ash("/pk mood Sparky")
        assertEquals("=== Mood: Sparky ===", mood.first())
        assertTrue(mood.any { it.startsWith("Current mood: ") } && mood.any { it.startsWith("Intensity: ") }, "$mood")
        assertHas(ash("/pk memory Charmander"), "=== Memories: Charmander ===")
        mod.line("@levelup Charmander")
        // The level-up shows up in /pk memory at once, in Italian.
        assertTrue("salito al livello" in mod.line("/pk memory Charmander"))
        for (sub in listOf("info", "mood", "memory")) {
            // All three subcommands refuse an unknown name with the same line.
            assertEquals(listOf("Pokemon 'Mewtwo' not found in your team!"), ash("/pk $sub Mewtwo"))
        }
    }

    @Test
    fun teamBonusSyncAndRelationsListTheParty() {
        assertHas(ash("/pk team"), "=== Your Team ===", "1. Sparky (Lv.18) - HP: 40/46 [ACTIVE]", "3. Bulby (Lv.10) - HP: 30/30 [Pokeball]")
        val bonus = ash("/pk bonus")
        // Friendship 180 counts as HIGH and 70 counts as LOW.
        assertHas(bonus, "Sparky [ACTIVE] - Friendship: 180/255 (HIGH)", "Bulby - Friendship: 70/255 (LOW)", "  No bonus - Increase friendship!")
        assertTrue(bonus.any { it.startsWith("  + EXP +") }, "$bonus")
        // No battle has been fought in this JVM, so sync shows zero for both.
        assertHas(ash("/pk sync"), "=== Battle Sync ===", "Sparky - Battles: 0 (NONE) +0% damage", "Bulby - Battles: 0 (NONE) +0% damage")
        assertHas(ash("/pk relations"), "Sparky <-> Charmander: NEUTRAL (0 points)", "Sparky <-> Bulby: NEUTRAL (0 points)",
            "Charmander <-> Bulby: NEUTRAL (0 points)")
    }

    @Test
    fun worldAndContextDescribeThePlayersSurroundings() {
        mod.line("@weather rain")
        try {
            // Rain makes Charmander sad while Sparky stays normal.
            assertHas(ash("/pk world"), "Weather: Rain", "Biome: plains", "  Sparky: Normal", "  Charmander: Sad (hates the rain)")
            assertHas(ash("/pk context"), "=== World Context ===", "Biome: plains, Dimension: Overworld", "Trainer status - HP: 20/20, Hunger: 20/20, Armor: 0")
            mod.line("@time 20000") // after midnight
            assertHas(ash("/pk world"), "Time: Night")
        } finally {
            mod.line("@weather clear")
            mod.line("@time day")
        }
    }

    @Test
    fun clearAndHelpAnswer() {
        assertEquals(listOf("[CRZbrain] Conversation history cleared!"), ash("/pk clear"))
        assertHas(ash("/pk help"), "=== Pokemon Commands (/pk) ===", "/pk talk <msg> - Talk to your Pokemon", "/pk help - This help")
    }

    @Test
    fun commandSetsTheStateAndRefusesAnUnknownActionOrARepeat() {
        assertEquals(listOf("[COMANDO] Charmander si siede."), ash("/pk command Charmander sit"))
        val states = ash("/pk states")
        // After sit, Charmander is listed as Seduto, while Bulby, in its ball, is not listed at
        // all.
        assertHas(states, "Charmander: Seduto", "Usage: /pk command <pokemon> <action>")
        assertTrue(states.none { it.startsWith("Bulby") }, "$states")
        val refused = listOf("Cannot execute command. Pokemon not found or invalid action.")
        // A repeated sit is refused with the same line as an unknown action or an unknown Pokemon.
        assertEquals(refused, ash("/pk command Charmander sit"))
        assertEquals(refused, ash("/pk command Charmander fly"))
        assertEquals(refused, ash("/pk command Mewtwo sit"))
    }

    @Test
    fun defenseAndPvpAnswerThatTheDefenseSystemIsDisabled() {
        for (line in listOf("/pk defense", "/pk defense Sparky", "/pk defense Sparky guard")) {
            // The defense command gives the same fixed line with or without arguments.
            assertEquals(listOf("Defense system disabled (v3.6)"), ash(line))
        }
        assertEquals(listOf("Defense/PvP system disabled (v3.6)"), ash("/pk pvp Sparky"))
    }

    @Test
    fun aMissingArgumentOrAnUnknownCommandIsAnError() {
        // /pk mood lacks its name, /pk fly is not a /pk subcommand, and /pokedex is no command at
        // all, so each gets its own error.
        assertEquals(listOf("Unknown or incomplete command"), ash("/pk mood"))
        assertEquals(listOf("Incorrect argument for command"), ash("/pk fly"))
        assertEquals(listOf("Unknown command"), ash("/pokedex"))
    }
}
