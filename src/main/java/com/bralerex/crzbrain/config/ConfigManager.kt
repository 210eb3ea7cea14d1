/*
 * Loads and saves one CRZbrainConfig as pretty-printed JSON at config/CRZbrain.json, relative to
 * the working directory. load() creates the folder and a default file when either is missing, and
 * replaces an unparsable file with defaults. Other code reads the result through config, which
 * only this object can reassign.
 */
package com.bralerex.crzbrain.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File

object ConfigManager {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val configFile: File = File("config/CRZbrain.json")
    /**
     * Starts as defaults, so reads before load() see default values rather than failing.
     */
    var config: CRZbrainConfig = CRZbrainConfig()
        private set

    /**
     * The getter of config already compiles to getConfig(), so this function is renamed on the JVM
     * to avoid a clashing signature; Kotlin callers still write getConfig().
     */
    @JvmName("currentConfig")
    fun getConfig(): CRZbrainConfig = config

    fun load(): CRZbrainConfig {
        // Without the parent directory, save() would fail on the first run with no file present.
        if (!configFile.parentFile.exists()) configFile.parentFile.mkdirs()
        if (!configFile.exists()) {
            config = CRZbrainConfig()
            save()
        } else {
            try {
                val json = configFile.readText()
                // Reassigns the shared config object, so values held from an earlier load are not
                // updated.
                config = gson.fromJson(json, CRZbrainConfig::class.java)
            } catch (e: Exception) {
                // A file that fails to parse is copied to a .bak file first, and is only
                // overwritten with defaults once that copy succeeds.
                println("[CRZbrain] Errore caricamento config, uso default: ${e.message}")
                val kept = runCatching {
                    configFile.copyTo(File(configFile.path + ".bak"), overwrite = true)
                }.isSuccess
                config = CRZbrainConfig()
                if (kept) save()
            }
        }
        return config
    }

    fun save() {
        try {
            // Serializes the whole current config. Failures are only printed, so callers get no
            // sign that nothing was written.
            configFile.writeText(gson.toJson(config))
        } catch (e: Exception) {
            println("[CRZbrain] Errore salvataggio config: ${e.message}")
        }
    }

    /**
     * Repeats the whole of load(), including writing defaults when the file is missing.
     */
    fun reload(): CRZbrainConfig = load()
}
