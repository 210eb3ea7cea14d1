package com.bralerex.crzbrain

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import standin.StandInServer

/**
 * The mod loaded by the stand-in server, as the host loads it, in a clean working folder (Surefire
 * runs each test class in its own JVM under target/test-run). [config] is written to
 * config/CRZbrain.json before the start; everything printed is kept for the assertions.
 */
class ModHarness(config: Map<String, Any> = mapOf("cooldownSeconds" to 0)) {
    private val captured = ByteArrayOutputStream()
    val server: StandInServer

    init {
        // Files from earlier runs are wiped, so no config, memory or learning file carries over.
        File("config").deleteRecursively()
        File("CRZbrain-data").deleteRecursively()
        File("config").mkdirs()
        // The file is written before start(), so the mod's first load reads it.
        File("config/CRZbrain.json").writeText(Gson().toJson(config))
        val console = System.out
        // Output is copied to the console and to the capture. The capture is synchronized because
        // server threads may print at the same time.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { synchronized(captured) { captured.write(b) }; console.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) { synchronized(captured) { captured.write(b, off, len) }; console.write(b, off, len) }
        }, true, "UTF-8"))
        // `basedir` is used when the build sets it; otherwise the path is resolved from the
        // working folder under target/test-run.
        server = StandInServer(File(System.getProperty("basedir", "../.."), "stubs/standin/players.json"))
        server.start()
    }

    /** All that was printed so far. */
    val output: String get() = synchronized(captured) { captured.toString("UTF-8") }

    /** Plays one line as the server would and gives back what was printed meanwhile. */
    fun line(input: String): String {
        // The captured output only grows, so the slice from this offset holds just this line's
        // output.
        val from = output.length
        server.line(input)
        return output.substring(from)
    }

    /** The lines the named player received. */
    fun received(text: String, player: String = server.current.method_5477().string): List<String> =
        text.lines().filter { it.startsWith("[$player] ") }.map { it.removePrefix("[$player] ") }
}
