package com.bralerex.crzbrain

import com.bralerex.crzbrain.ai.embedded.LearningSystem
import com.bralerex.crzbrain.config.ConfigManager
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_1531
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestMethodOrder

/** The mod loaded, the server started, the server stopping (last: it ends the server). */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class LifecycleTest {
    companion object {
        lateinit var mod: ModHarness

        @BeforeAll
        @JvmStatic
        fun start() {
            mod = ModHarness()
        }
    }

    /**
     * Every world is searched, so no bubble is missed on stop.
     */
    private fun bubbles() = mod.server.server.worlds.flatMap { it.entities }
        .filter { it is class_1531 && "Marker" in it.commandTags }

    @Test
    @Order(1)
    fun loadReadsConfigAndRegistersCommands() {
        // the harness's file sets 0 where the default is 3; the rest keep their defaults
        assertEquals(0, ConfigManager.config.cooldownSeconds)
        // The harness file does not set aiProvider, so embedded here is the default.
        assertEquals("embedded", ConfigManager.config.aiProvider)
        val commands = mod.server.dispatcher.root.children.map { it.name }
        // The command list must include both aliases and the admin root.
        assertTrue(commands.containsAll(listOf("pk", "pokemontalk", "poketalk", "CRZbrain")), "$commands")
    }

    @Test
    @Order(2)
    fun serverStartedLoadsLearningData() {
        // the first start found no file; the host starts the server again with one
        File("config/CRZbrain/learning/learning_data.json").apply { parentFile.mkdirs() }.writeText(
            """{"version": 5, "battleStats": {"restored-mon": {"totalBattles": 4, "wins": 3}},
               "knownPlayers": {"restored-mon": ["Gary"]}}"""
        )
        // Only the output of this second start is read, because the first start logged an empty
        // state.
        val from = mod.output.length
        mod.server.server.fireServerStarted()
        val out = mod.output.substring(from)
        assertEquals(3, LearningSystem.getBattleStats()["restored-mon"]?.wins)
        // These counts come from the file written above: 4 battles and 1 known player.
        assertTrue("totalBattles=4" in out && "totalKnownPlayers=1" in out, out)
    }

    @Test
    @Order(3)
    fun serverStoppingSavesStateAndRemovesBubbles() {
        val sparky = mod.server.pokemon("Sparky")!!.uuid
        val memories = File("CRZbrain-data/memories/$sparky.json")
        val learning = File("config/CRZbrain/learning/learning_data.json")
        // The file is deleted so that any learning file present after the stop is the one the stop
        // wrote.
        learning.delete()
        mod.line("/pk talk how are you?")
        assertTrue(bubbles().isNotEmpty())
        mod.line("@levelup Sparky")
        // The embedded AI learns this unknown word, and it is looked for later in the saved file.
        mod.line("wombat wombat")
        // Memories are not written per event; only the stop writes this file.
        assertFalse(memories.exists())

        mod.server.stop()
        assertEquals(emptyList(), bubbles())
        assertTrue("livello 19" in memories.readText())
        // what was learned, and what was loaded at the start, is written back
        assertTrue("wombat" in learning.readText() && "restored-mon" in learning.readText())
    }
}
