/*
 * Plays the /CRZbrain lines as Ash, an operator, and as Misty, at level 0, and checks the exact
 * English lines each one receives. A single harness, created lazily on first use, serves all
 * tests, so a change such as Sparky's friendship carries over from one test to the next. For that
 * reason tests read the current value before acting instead of assuming it. Refusals, out-of-range
 * values and unknown names must all leave friendship unchanged.
 */
package com.bralerex.crzbrain.commands

import com.bralerex.crzbrain.ModHarness
import com.google.gson.Gson
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_1531

/** The /CRZbrain commands: Ash is an operator (level 4), Misty is at level 0. */
class AdminCommandsTest {
    companion object {
        /**
         * This is kept as a field so the reload test can write it back with one setting added.
         */
        val config = mapOf("cooldownSeconds" to 0, "language" to "English")
        val mod by lazy { ModHarness(config) }
    }

    /** What [player] received for [line], played as that player. */
    private fun run(player: String, line: String): List<String> {
        // @player sets who plays the next line, and received keeps only the lines sent to that
        // player.
        mod.line("@player $player")
        return mod.received(mod.line(line), player)
    }

    /**
     * Finds a Pokemon by display name anywhere in Ash's party, whether it is out or in its ball.
     */
    private fun ashs(name: String) =
        mod.server.party(mod.server.players.first { it.name == "Ash" }).first { it.getDisplayName().string == name }

    private fun assertHas(got: List<String>, vararg expected: String) =
        expected.forEach { e -> assertTrue(e in got, "'$e' missing from $got") }

    @Test
    fun statusAistatusRatelimitAndHelpAnswerEveryPlayer() {
        assertHas(run("Misty", "/CRZbrain status"), "=== CRZbrain Status ===", "Enabled: YES", "Provider: EMBEDDED (CRZbrain AI v2.0)")
        val ai = run("Misty", "/CRZbrain aistatus")
        assertTrue(ai.any { it.contains("EMBEDDED") }, "$ai")
        assertTrue(ai.any { it.startsWith("Configuration: temp=") && it.endsWith("cooldown=0s") }, "$ai")
        assertHas(run("Misty", "/CRZbrain ratelimit"), "=== Rate Limit Status ===", "Provider: EMBEDDED")
        val help = run("Misty", "/CRZbrain help")
        assertTrue("/CRZbrain status - System status" in help && help.none { it.startsWith("/CRZbrain reload") }, "$help")
        assertHas(run("Ash", "/CRZbrain help"), "/CRZbrain reload - Reload config", "/CRZbrain admin info - Player info")
    }

    @Test
    fun reloadToggleResetclaudeAndClearbubblesRunForAnOperator() {
        mod.line("@player Ash") // the mod is up before its config file changes
        // temperature=0.5 can only appear in the reload report if the file was read again.
        File("config/CRZbrain.json").writeText(Gson().toJson(config + ("temperature" to 0.5)))
        val reload = run("Ash", "/CRZbrain reload")
        assertTrue(reload.any { it.trim() == "\u2713 CONFIGURATION RELOADED" }, "$reload")
        assertHas(reload, "Parameters: temp=0.5, tokens=1500, cooldown=0s")
        // toggle changes nothing by itself. It only points to the config file.
        assertEquals(listOf("[CRZbrain] Edit 'enabled' in config/CRZbrain.json and use /CRZbrain reload"), run("Ash", "/CRZbrain toggle"))
        assertHas(run("Ash", "/CRZbrain resetclaude"), "The next request will try to use Claude.")
        // The talk spawns a speech bubble, so clearbubbles has something to remove.
        run("Ash", "/pk talk Sparky look at the sky")
        assertTrue(mod.server.world.entities.any { it is class_1531 }, "no speech bubble to clear")
        assertEquals(listOf("[CRZbrain] All speech bubbles have been removed!"), run("Ash", "/CRZbrain clearbubbles"))
        assertFalse(mod.server.world.entities.any { it is class_1531 })
    }

    @Test
    fun adminCommandsChangeTheTargetPlayersPokemon() {
        val before = ashs("Sparky").friendship
        // The earlier value is read first because other tests may already have changed it.
        assertEquals(listOf("[Admin] Friendship of Sparky set: $before -> 200"), run("Ash", "/CRZbrain admin setfriendship Ash Sparky 200"))
        assertEquals(200, ashs("Sparky").friendship)
        // 200 + 100 gives 300, which is capped at 255.
        assertEquals(listOf("[Admin] Friendship of Sparky: 200 +100 = 255"), run("Ash", "/CRZbrain admin addfriendship Ash Sparky 100"))
        assertEquals(255, ashs("Sparky").friendship)
        run("Ash", "/CRZbrain admin setfriendship Ash Bulbasaur 5") // Bulby is in its ball: found by species
        assertEquals(5, ashs("Bulby").friendship)

        run("Ash", "/CRZbrain admin setmood Ash Sparky excited")
        assertHas(run("Ash", "/pk mood Sparky"), "Current mood: EXCITED", "Intensity: 100%")

        run("Ash", "/pk memory Sparky") // loaded before the level-up: a first load racing the AI's loses a memory
        mod.line("@levelup Sparky")
        // The level-up memory is written in Italian even with the language set to English.
        assertTrue("salito al livello" in mod.line("/pk memory Sparky"))
        assertEquals(listOf("[Admin] Memories of Sparky cleared!"), run("Ash", "/CRZbrain admin clearmemory Ash Sparky"))
        assertHas(run("Ash", "/pk memory Sparky"), "This Pokemon has no memories yet.")

        assertHas(run("Ash", "/CRZbrain admin debug"), "[Admin] Debug logging: OFF")
        val info = run("Ash", "/CRZbrain admin info Misty")
        // Misty has two Pokemon in her party and one of them is out.
        assertHas(info, "=== Player Info: Misty ===", "Pokemon in party: 2/6", "Active Pokemon: 1")
        assertTrue(info.any { it.startsWith("\u25cf Bubbles Lv.15 | HP: 40/40 | Friendship: 120 | Mood: ") }, "$info")
    }

    @Test
    fun operatorCommandsAreRefusedBelowPermissionLevelTwo() {
        val before = ashs("Sparky").friendship
        for (line in listOf("reload", "toggle", "resetclaude", "clearbubbles", "admin debug", "admin info Ash", "admin setfriendship Ash Sparky 1")) {
            // Below level two these branches do not parse for Misty, so each line fails as an
            // incorrect argument rather than with a permission message.
            assertEquals(listOf("Incorrect argument for command"), run("Misty", "/CRZbrain $line"), line)
        }
        assertEquals(before, ashs("Sparky").friendship)
    }

    @Test
    fun adminArgumentsOutOfRangeOrUnknownAreRefusedAndChangeNothing() {
        val before = ashs("Sparky").friendship
        // The argument parser enforces the range 0 to 255 and rejects 300 and -1 before the
        // command runs.
        assertEquals(listOf("Integer must not be more than 255, found 300"), run("Ash", "/CRZbrain admin setfriendship Ash Sparky 300"))
        assertEquals(listOf("Integer must not be less than 0, found -1"), run("Ash", "/CRZbrain admin setfriendship Ash Sparky -1"))
        assertEquals(listOf("Player not found"), run("Ash", "/CRZbrain admin setfriendship Gary Sparky 100"))
        // Misty exists, but no Sparky is found in her party, so this is a different error from an
        // unknown player.
        assertEquals(listOf("Pokemon 'Sparky' not found in Misty's party!"), run("Ash", "/CRZbrain admin setfriendship Misty Sparky 100"))
        assertEquals(before, ashs("Sparky").friendship)
        val mood = run("Ash", "/CRZbrain admin setmood Ash Sparky grumpy")
        // Only the start of the list of valid moods is checked.
        assertTrue(mood.single().startsWith("Mood 'grumpy' not valid! Valid: happy, excited,"), "$mood")
    }
}
