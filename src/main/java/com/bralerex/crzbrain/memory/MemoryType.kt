package com.bralerex.crzbrain.memory

/**
 * Tier stored on each Memory. Promotion moves an entry from SHORT_TERM to LONG_TERM.
 */
enum class MemoryType {
    SHORT_TERM,   // Ricordi recenti
    LONG_TERM,    // Ricordi importanti
    CORE          // Ricordi fondamentali
}
