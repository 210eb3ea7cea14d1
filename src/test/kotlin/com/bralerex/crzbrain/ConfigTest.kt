/*
 * Drives the harness's "@reload" line against config/CRZbrain.json in the working directory and
 * checks ConfigManager.config after each reload. Each test writes the file itself before
 * reloading, so neither depends on what the other left behind.
 */
package com.bralerex.crzbrain

import com.bralerex.crzbrain.config.CRZbrainConfig
import com.bralerex.crzbrain.config.ConfigManager
import com.google.gson.Gson
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.BeforeAll

/** A datapack reload reloads the config; the config load rules of the mod's start. */
class ConfigTest {
    companion object {
        lateinit var mod: ModHarness

        @BeforeAll
        @JvmStatic
        fun start() {
            mod = ModHarness()
        }
    }

    private val file = File("config/CRZbrain.json")

    @Test
    fun reloadReadsEditedConfig() {
        file.writeText("""{"language": "English", "cooldownSeconds": 7}""")
        mod.line("@reload")
        assertEquals("English", ConfigManager.config.language)
        assertEquals(7, ConfigManager.config.cooldownSeconds)
    }

    @Test
    fun brokenOrMissingConfigIsReplacedWithDefaults() {
        file.writeText("{ this is not json")
        mod.line("@reload")
        assertEquals(CRZbrainConfig(), ConfigManager.config)
        assertEquals(CRZbrainConfig(), Gson().fromJson(file.readText(), CRZbrainConfig::class.java))
        // The unreadable text survives in CRZbrain.json.bak next to the config.
        assertEquals("{ this is not json", File("config/CRZbrain.json.bak").readText())

        // An edited file is loaded first, so the reload after deletion shows the language going
        // back to its default instead of staying English.
        file.writeText("""{"language": "English"}""")
        mod.line("@reload")
        file.delete()
        mod.line("@reload")
        assertEquals(CRZbrainConfig(), ConfigManager.config)
        assertEquals(CRZbrainConfig(), Gson().fromJson(file.readText(), CRZbrainConfig::class.java))
    }
}
