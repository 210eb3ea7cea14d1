/*
 * Chooses between Italian and English values from the configured language, re-reading the config
 * on every call so a reload takes effect at once.
 */
package com.bralerex.crzbrain.config

object Lang {
    enum class Language { IT, EN }

    fun getCurrent(): Language {
        // Only "english" or "en" in any letter case select English. Any other value, including
        // blank, falls back to Italian.
        val lang = ConfigManager.config.language.lowercase()
        return when (lang) {
            "english", "en" -> Language.EN
            else -> Language.IT
        }
    }

    fun isEnglish() = getCurrent() == Language.EN
    fun isItalian() = getCurrent() == Language.IT

    fun <T> t(it: T, en: T): T = when (getCurrent()) {
        Language.IT -> it
        Language.EN -> en
    }

    fun <T> tList(it: List<T>, en: List<T>): List<T> = when (getCurrent()) {
        Language.IT -> it
        Language.EN -> en
    }

    fun <K, V> tMap(it: Map<K, V>, en: Map<K, V>): Map<K, V> = when (getCurrent()) {
        Language.IT -> it
        Language.EN -> en
    }
}
