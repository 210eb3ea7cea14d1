package com.bralerex.crzbrain.ai.learning

import com.bralerex.crzbrain.ModHarness
import java.io.File
import java.net.URLClassLoader
import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import standin.ExternalServices

/**
 * What the embedded AI learned from a model's answer (claude, through the stand-in) is saved when the
 * server stops and comes back from the files in a fresh copy of the classes, as after a restart.
 */
class ExternalAILearningRestartTest {
    @Test
    fun learnedAnswerSurvivesRestart() {
        val services = ExternalServices(0, dataFile = File(System.getProperty("basedir", "../.."), ExternalServices.DATA_PATH)).start()
        try {
            val mod = ModHarness(mapOf(
                "cooldownSeconds" to 0, "aiProvider" to "claude", "claudeApiKey" to "standin-key-1",
                "claudeApiUrl" to "${services.baseUrl}/v1/messages"
            ))
            val said = mod.received(mod.line("/pk talk ciao"), "Ash")
            assertTrue(said.any { it.startsWith("[Sparky] (claude-sonnet-4-20250514)") }, said.toString())
            // Stopping the server writes learned_responses.json, which is checked below.
            mod.server.stop()
        } finally {
            services.stop()
        }
        assertTrue(File("config/CRZbrain/external_ai_learning/learned_responses.json").isFile)

        // A fresh copy of the classes, as a restarted server has: only the files can hold what was learned.
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val urls = classPath.split(File.pathSeparator).map { File(it).toURI().toURL() }.toTypedArray()
        // With the platform loader as parent, the mod's classes load again from these URLs, so
        // INSTANCE is a new object with no learned state.
        URLClassLoader(urls, ClassLoader.getPlatformClassLoader()).use { loader ->
            val learning = loader.loadClass(ExternalAILearning::class.java.name)
            val instance = learning.getField("INSTANCE").get(null)
            val get = learning.getMethod("getLearnedResponse", String::class.java, String::class.java, String::class.java)
            // The new copy knows nothing before loadData, which proves the answer comes from the
            // file.
            assertNull(get.invoke(instance, "jolly", "chat", "ciao"))
            learning.getMethod("loadData").invoke(instance)
            val learned = get.invoke(instance, "jolly", "chat", "ciao") as String?
            assertNotNull(learned)
            assertTrue(learned.startsWith("(claude-sonnet-4-20250514) Ash dice"), learned)
        }
    }
}
