package com.bralerex.crzbrain

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_1531
import org.junit.jupiter.api.BeforeAll

/** What the server ticks drive. Spontaneous dialogue is made certain (chance 1.0). */
class TicksTest {
    companion object {
        lateinit var mod: ModHarness

        @BeforeAll
        @JvmStatic
        fun start() {
            mod = ModHarness(mapOf("cooldownSeconds" to 0, "spontaneousDialogueChance" to 1.0))
        }
    }

    private fun bubbles() = mod.server.world.entities.filter { it is class_1531 && "Marker" in it.commandTags }

    @Test
    fun bubblesAnimateAndExpire() {
        val before = bubbles().toSet()
        val said = mod.received(mod.line("/pk talk come stai?")).filter { it.startsWith("[Sparky] ") || it.startsWith("[Charmander] ") }
        // The set difference leaves only the bubbles this talk spawned. There must be one bubble
        // per line said, and each starts with an empty name.
        val spawned = bubbles() - before
        assertTrue(said.isNotEmpty() && spawned.size == said.size, "$said")
        assertTrue(spawned.all { it.customName?.string == "" })

        mod.line("@tick 8")
        // typed out a few characters at a time, each the start of what was said in chat
        spawned.forEach { b ->
            val shown = b.customName!!.string
            assertTrue(shown.isNotEmpty() && said.any { it.substringAfter("] ").startsWith(shown) }, shown)
        }
        mod.line("@tick 120")
        assertTrue(spawned.none { it in mod.server.world.entities })
    }

    @Test
    fun spontaneousDialogueEveryThirtySeconds() {
        // 601 ticks is just past 30 seconds at 20 ticks a second, so spontaneous dialogue fires
        // for each player.
        val out = mod.line("@tick 601")
        assertTrue(mod.received(out, "Ash").any { it.startsWith("[Sparky] ") || it.startsWith("[Charmander] ") }, out)
        assertTrue(mod.received(out, "Misty").any { it.startsWith("[Bubbles] ") }, out)
    }

    @Test
    fun learningIsSavedPeriodically() {
        val file = File("config/CRZbrain/learning/learning_data.json")
        file.delete()
        mod.line("quokka quokka")
        // Hearing a line does not write the file at once. Only the tick count of 1201, just past a
        // minute, saves it.
        assertFalse(file.exists())
        mod.line("@tick 1201")
        assertTrue("quokka" in file.readText())
    }
}
