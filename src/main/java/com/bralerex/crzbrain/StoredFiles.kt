package com.bralerex.crzbrain

import java.io.File

/**
 * Copies a stored file that failed to load next to it, as "<name>.<millis>.bak", before the next
 * save replaces it. A failed copy is ignored.
 */
fun File.copyAside() {
    // The millisecond stamp gives each failure its own copy. copyTo does not overwrite, so an
    // existing name throws, and runCatching drops that.
    runCatching { copyTo(File("$path.${System.currentTimeMillis()}.bak")) }
}

/**
 * Loads one stored file, if it exists, by passing its text to [load]. A file that fails to load is
 * logged under [label] and copied aside, so the caller goes on with the files after it.
 */
inline fun File.loadStored(label: String, load: (String) -> Unit) {
    if (!exists()) return
    try {
        load(readText())
    } catch (e: Exception) {
        println("[CRZbrain] $label: Errore caricamento $name: ${e.message}")
        // The copy is made only for a file that exists but failed to read or load.
        copyAside()
    }
}
