/*
 * Keeps per-Pokemon memories in maps keyed by pokemonId and turns them into Italian dialogue lines
 * chosen by nature. Each category pairs a record function, which stores an entry stamped with
 * LocalDate.now(), with a recall or check function that looks up that id's entries, picks one that
 * fits the current context and returns a phrase or null. Most recall functions first roll
 * Random.nextFloat() and bail out unless the roll is at or below a small threshold, so null is the
 * usual result; checkAnniversary has no roll. Nature is always compared lowercased. Several
 * phrases keep a literal {trainer} placeholder for the caller to fill in.
 */
package com.bralerex.crzbrain.ai.embedded

import java.time.LocalDate
import kotlin.random.Random

/**
 * Sistemi di memoria che rendono le emozioni ancora piu' reali.
 * Un Pokemon ti RICORDA. Ti riconosce. Vive nel mondo.
 */
object MemoryEnhanced {

    // ═══════════════════════════════════════════════════════════════
    // 1. PLACE MEMORY — ricorda luoghi specifici
    // "Qui ho perso la mia prima battaglia..." *trema*
    // ═══════════════════════════════════════════════════════════════

    data class PlaceMemory(
        val biome: String,
        val eventType: String,     // "first_battle", "defeat", "capture", "evolution", "victory", "near_death"
        val date: LocalDate,
        val emotion: String,
        val detail: String? = null,
    )

    /**
     * Maps pokemonId to its place memories in insertion order, oldest first; recordPlaceMemory
     * caps each list at 20.
     */
    private val placeMemories = mutableMapOf<String, MutableList<PlaceMemory>>()

    fun recordPlaceMemory(pokemonId: String, biome: String, eventType: String, emotion: String, detail: String? = null) {
        val memories = placeMemories.getOrPut(pokemonId) { mutableListOf() }
        memories.add(PlaceMemory(biome, eventType, LocalDate.now(), emotion, detail))
        /**
         * Runs after every add, so a list never holds more than 20: the 21st record evicts the
         * oldest one.
         */
        if (memories.size > 20) memories.removeAt(0)
    }

    fun checkPlaceMemory(pokemonId: String, currentBiome: String, nature: String): String? {
        // Only rolls of 0.12 or lower pass, so roughly 12% of calls go on to the lookup; every
        // other call returns null at once.
        if (Random.nextFloat() > 0.12) return null
        val memories = placeMemories[pokemonId] ?: return null
        // Matches by substring in either direction, ignoring case, so a stored "forest" matches a
        // current "Dark Forest" and the reverse also holds. firstOrNull returns the oldest
        // surviving match, not the newest.
        val relevant = memories.firstOrNull {
            currentBiome.lowercase().contains(it.biome.lowercase()) ||
            it.biome.lowercase().contains(currentBiome.lowercase())
        } ?: return null

        // Counts whole days from the memory to today. Only more than 30 adds the wistful suffix,
        // so a memory exactly 30 days old gets none.
        val daysSince = java.time.temporal.ChronoUnit.DAYS.between(relevant.date, LocalDate.now())
        val timeNote = if (daysSince > 30) " E' passato cosi' tanto tempo..." else ""

        // Every listed event type gets the suffix. An event type not listed here returns null even
        // though a place matched.
        return when (relevant.eventType) {
            "first_battle" -> when (nature.lowercase()) {
                "brave" -> "La mia prima battaglia! Qui tutto e' cominciato!"
                "timid" -> "La mia prima battaglia... ero cosi' spaventato..."
                "jolly" -> "La prima battaglia! Ero un disastro! Hahaha!"
                else -> "Qui ho combattuto per la prima volta..."
            } + timeNote
            "defeat" -> when (nature.lowercase()) {
                "timid" -> "N-non mi piace questo posto... brutti ricordi..."
                "brave" -> "Qui ho perso una volta... ma ora sono piu' forte!"
                "adamant" -> "Questa sconfitta mi ha reso quello che sono!"
                else -> "Ho perso qui una volta... devo riscattarmi."
            } + timeNote
            "near_death" -> when (nature.lowercase()) {
                "timid" -> "Q-questo posto... ho quasi... *trema*"
                "brave" -> "Qui ho quasi perso la vita... ma sono sopravvissuto!"
                "calm" -> "Un luogo che mi ricorda quanto fragile sia la vita..."
                else -> "Ho dei ricordi dolorosi di questo posto..."
            } + timeNote
            "evolution" -> when (nature.lowercase()) {
                "bold" -> "Qui sono diventato MAGNIFICO! Il luogo della mia evoluzione!"
                "jolly" -> "MI SONO EVOLUTO QUI! Che ricordi! Che emozione!"
                "modest" -> "In questo posto... sono cambiato... sono evoluto..."
                "calm" -> "La trasformazione... e' avvenuta in questo luogo. Lo sento ancora."
                else -> "Un posto speciale... mi sono evoluto qui."
            } + timeNote
            "victory" -> when (nature.lowercase()) {
                "brave" -> "Ho vinto una grande battaglia qui! Gloria!"
                "modest" -> "Una vittoria... in questo posto... ne vado fiero."
                "jolly" -> "VITTORIA! Mi ricordo! Che festa abbiamo fatto!"
                else -> "Un luogo di vittoria... bei ricordi."
            } + timeNote
            "capture" -> when (nature.lowercase()) {
                "nostalgic", "gentle" -> "Questo posto... e' qui che ci siamo incontrati, {trainer}..."
                "brave" -> "Questo luogo... qui e' iniziata la mia avventura con te, {trainer}!"
                "timid" -> "Q-questo bioma... mi ricorda quando... quando sono stato catturato..."
                "jolly" -> "EHI! Mi ricordo questo posto! Qui mi hai catturato! Bei tempi!"
                else -> "Questo posto mi e' familiare... credo di essere stato catturato qui."
            } + timeNote
            else -> null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 2. ANNIVERSARY TRACKER — ricordi date importanti
    // "Oggi e' l'anniversario!"
    // ═══════════════════════════════════════════════════════════════

    data class Anniversary(
        val eventType: String,     // "capture", "evolution"
        val date: LocalDate,
        val pokemonName: String,
        val detail: String? = null,
    )

    /**
     * Maps pokemonId to its anniversaries, with no cap and no deduplication.
     */
    private val anniversaries = mutableMapOf<String, MutableList<Anniversary>>()

    /**
     * Each call appends, so recording the same capture twice keeps both entries, and the earlier
     * one is checked first.
     */
    fun recordAnniversary(pokemonId: String, eventType: String, pokemonName: String, detail: String? = null) {
        anniversaries.getOrPut(pokemonId) { mutableListOf() }
            .add(Anniversary(eventType, LocalDate.now(), pokemonName, detail))
    }

    /**
     * Walks entries in insertion order and returns the first message any entry produces. Because
     * of the early returns below, a single entry can end the search.
     */
    fun checkAnniversary(pokemonId: String, nature: String): String? {
        val anns = anniversaries[pokemonId] ?: return null
        val today = LocalDate.now()

        for (ann in anns) {
            // This day count is used only by the 7-day and 30-day checks; the exact anniversary
            // compares month and day instead.
            val daysSince = java.time.temporal.ChronoUnit.DAYS.between(ann.date, today)

            // Anniversario esatto (stesso giorno dell'anno)
            if (ann.date.monthValue == today.monthValue && ann.date.dayOfMonth == today.dayOfMonth && ann.date.year != today.year) {
                // Counts calendar years. An entry recorded on the same month and day three years
                // earlier gives 3. An entry recorded on February 29 matches only in leap years.
                val years = today.year - ann.date.year
                // Returns from inside the loop. An exact-day match whose type is neither capture
                // nor evolution returns null right away, and later entries are never checked.
                return when (ann.eventType) {
                    "capture" -> when (nature.lowercase()) {
                        "gentle" -> "Oggi... ${years} anni fa... ci siamo incontrati, {trainer}..."
                        "timid" -> "S-sono passati ${years} anni... grazie per avermi scelto, {trainer}..."
                        "jolly" -> "OGGI E' IL NOSTRO ANNIVERSARIO, {trainer}! ${years} anni insieme! FESTA!"
                        "loyal" -> "${years} anni di lealta', {trainer}. E molti altri verranno."
                        else -> "Oggi e' l'anniversario! ${years} anni da quando mi hai catturato!"
                    }
                    "evolution" -> when (nature.lowercase()) {
                        "bold" -> "Oggi, ${years} anni fa, sono diventato MAGNIFICO!"
                        "jolly" -> "L'anniversario della mia evoluzione! ${years} anni!"
                        else -> "${years} anni dalla mia evoluzione... come passa il tempo."
                    }
                    else -> null
                }
            }

            // Anniversario settimanale
            if (daysSince == 7L && ann.eventType == "capture") {
                // Fires only when exactly 7 whole days have passed since a capture. At 6 or 8 days
                // nothing fires, so a day with no call misses the message.
                return when (nature.lowercase()) {
                    "jolly" -> "Una settimana insieme, {trainer}! Che avventura!"
                    "timid" -> "U-una settimana... mi sto abituando..."
                    else -> "Sono passati 7 giorni da quando ci siamo incontrati!"
                }
            }

            // Anniversario mensile
            if (daysSince == 30L && ann.eventType == "capture") {
                // Exactly 30 days, not a calendar month. Since this sits after the weekly check,
                // both can never hit for the same entry.
                return when (nature.lowercase()) {
                    "jolly" -> "UN MESE INSIEME! Dobbiamo festeggiare, {trainer}!"
                    "gentle" -> "Un mese... e' volato... grazie {trainer}."
                    else -> "Un mese insieme! Un bel traguardo!"
                }
            }
        }
        // Reached when no entry hit an exact anniversary, the 7-day mark or the 30-day mark.
        return null
    }

    // ═══════════════════════════════════════════════════════════════
    // 3. COMPANION MEMORY — ricorda i momenti con gli altri Pokemon
    // ═══════════════════════════════════════════════════════════════

    data class CompanionMemory(
        val companionId: String,
        val companionName: String,
        val memoryType: String,   // "saved_me", "played", "rivalry", "evolved_together", "battle_together"
        val detail: String? = null,
    )

    /**
     * Maps pokemonId to its memories of other Pokemon, with no cap.
     */
    private val companionMemories = mutableMapOf<String, MutableList<CompanionMemory>>()

    /**
     * Appends with no limit or deduplication. The companionId is stored, but recall never reads
     * it.
     */
    fun recordCompanionMemory(pokemonId: String, companionId: String, companionName: String, memoryType: String, detail: String? = null) {
        companionMemories.getOrPut(pokemonId) { mutableListOf() }
            .add(CompanionMemory(companionId, companionName, memoryType, detail))
    }

    fun recallCompanionMemory(pokemonId: String, companionName: String, nature: String): String? {
        // About a 10% chance to go on; otherwise returns null.
        if (Random.nextFloat() > 0.1) return null
        val memories = companionMemories[pokemonId] ?: return null
        // Matches on companionName ignoring case, not on companionId. When several memories share
        // that companion, one is picked at random, and randomOrNull gives null when none match.
        val relevant = memories.filter { it.companionName.equals(companionName, true) }
            .randomOrNull() ?: return null

        // The phrases use the caller's companionName argument, not the stored one, so the message
        // keeps the caller's capitalization.
        return when (relevant.memoryType) {
            "saved_me" -> when (nature.lowercase()) {
                "grateful" -> "${companionName}... non dimentichero' mai che mi hai salvato."
                "timid" -> "Se non fosse stato per te, ${companionName}... *sniff*"
                "proud" -> "Mi hai salvato quella volta, ${companionName}. Ti devo un favore."
                else -> "Grazie per avermi salvato quella volta, ${companionName}."
            }
            "played" -> when (nature.lowercase()) {
                "jolly" -> "${companionName}! Giochiamo ancora come quella volta?"
                "playful" -> "Ehi ${companionName}, ti ricordi quando abbiamo giocato?"
                else -> "Bei momenti di gioco con te, ${companionName}."
            }
            "rivalry" -> when (nature.lowercase()) {
                "competitive" -> "${companionName}... la nostra rivalita' mi rende piu' forte!"
                "sassy" -> "Hmph, ${companionName}. Ancora pensi di potermi battere?"
                else -> "La competizione con ${companionName} mi spinge a migliorare."
            }
            "evolved_together" -> when (nature.lowercase()) {
                "jolly" -> "${companionName}! Ci siamo evoluti insieme! Coincidenza pazzesca!"
                "calm" -> "Il nostro legame e' speciale, ${companionName}. Siamo evoluti insieme."
                else -> "Tu ed io siamo cambiati nello stesso momento, ${companionName}..."
            }
            "battle_together" -> when (nature.lowercase()) {
                "brave" -> "Ricordo quando abbiamo combattuto insieme, ${companionName}! Che squadra!"
                "jolly" -> "${companionName}! Ti ricordi quella battaglia? Epica!"
                "calm" -> "Tu ed io abbiamo affrontato molto insieme, ${companionName}..."
                else -> "Abbiamo combattuto fianco a fianco, ${companionName}..."
            }
            else -> null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 4. BATTLE MEMORY — ricorda PARTICOLARI battaglie epiche
    // ═══════════════════════════════════════════════════════════════

    data class EpicBattleMemory(
        val enemyName: String,
        val outcome: String,       // "victory", "defeat"
        val wasClose: Boolean,
        val turnCount: Int,
        val date: LocalDate,
    )

    /**
     * Maps pokemonId to its epic battles, oldest first; recordEpicBattle keeps at most 10.
     */
    private val epicBattles = mutableMapOf<String, MutableList<EpicBattleMemory>>()

    fun recordEpicBattle(pokemonId: String, enemyName: String, outcome: String, wasClose: Boolean, turnCount: Int) {
        val battles = epicBattles.getOrPut(pokemonId) { mutableListOf() }
        battles.add(EpicBattleMemory(enemyName, outcome, wasClose, turnCount, LocalDate.now()))
        /**
         * Same oldest-first eviction as place memories, but the limit is 10 entries.
         */
        if (battles.size > 10) battles.removeAt(0)
    }

    fun recallEpicBattle(pokemonId: String, enemySpecies: String?, nature: String): String? {
        // About an 8% chance to go on, the rarest gate after first memories.
        if (Random.nextFloat() > 0.08) return null
        val battles = epicBattles[pokemonId] ?: return null
        // When a species is given, only the oldest battle whose enemyName equals it, ignoring
        // case, is recalled. A null species picks any stored battle at random.
        val relevant = if (enemySpecies != null) {
            battles.firstOrNull { it.enemyName.equals(enemySpecies, true) }
        } else {
            battles.randomOrNull()
        } ?: return null

        val daysAgo = java.time.temporal.ChronoUnit.DAYS.between(relevant.date, LocalDate.now())
        // The bands run as follows: 0 days is "oggi", 1 to 6 days is a few days, 7 to 29 is a few
        // weeks, and 30 or more is long ago. For example, a battle 10 days old reads "qualche
        // settimana fa".
        val timeDesc = when {
            daysAgo < 1 -> "oggi"
            daysAgo < 7 -> "qualche giorno fa"
            daysAgo < 30 -> "qualche settimana fa"
            else -> "tanto tempo fa"
        }

        // Only "victory" and "defeat" produce text; any other outcome returns null. Some phrases
        // use timeDesc, and the calm close victory uses turnCount instead.
        return when (relevant.outcome) {
            "victory" -> when {
                // wasClose picks the narrow-win phrasing. Otherwise the win is treated as
                // decisive.
                relevant.wasClose -> when (nature.lowercase()) {
                    "brave" -> "Contro ${relevant.enemyName}, $timeDesc... una vittoria sofferta ma GLORIOSA!"
                    "calm" -> "Ricordo ${relevant.enemyName}... ${relevant.turnCount} turni di battaglia intensa."
                    else -> "Quella battaglia contro ${relevant.enemyName}... ce l'ho fatta per un soffio!"
                }
                else -> when (nature.lowercase()) {
                    "sassy" -> "${relevant.enemyName}? L'ho distrutto $timeDesc. Troppo facile."
                    "brave" -> "Una vittoria schiacciante contro ${relevant.enemyName}!"
                    else -> "Ho battuto ${relevant.enemyName} senza problemi!"
                }
            }
            "defeat" -> when {
                // A close defeat leads to talk of a rematch or lasting fear. A clear defeat leads
                // to talk of being too weak.
                relevant.wasClose -> when (nature.lowercase()) {
                    "timid" -> "${relevant.enemyName}... quel nome mi fa ancora paura..."
                    "brave" -> "${relevant.enemyName} mi ha battuto $timeDesc... ma la prossima volta!"
                    "adamant" -> "Ho perso contro ${relevant.enemyName} per un soffio. MAI PIU'!"
                    else -> "Contro ${relevant.enemyName} ho perso di poco... voglio la rivincita!"
                }
                else -> when (nature.lowercase()) {
                    "modest" -> "Non ero pronto per ${relevant.enemyName}... ero troppo debole."
                    "brave" -> "${relevant.enemyName} era troppo forte allora... ma ora sono diverso!"
                    else -> "${relevant.enemyName} mi ha completamente sconfitto... devo allenarmi."
                }
            }
            else -> null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 5. FIRST MEMORY — le prime volte
    // "La mia prima parola fu..."
    // ═══════════════════════════════════════════════════════════════

    data class FirstMemory(
        val type: String,          // "first_word", "first_battle", "first_victory", "first_defeat"
        val detail: String,
        val date: LocalDate,
    )

    /**
     * The inner map is keyed by type, so each Pokemon keeps at most one memory per type.
     */
    private val firstMemories = mutableMapOf<String, MutableMap<String, FirstMemory>>()

    fun recordFirstMemory(pokemonId: String, type: String, detail: String) {
        val memories = firstMemories.getOrPut(pokemonId) { mutableMapOf() }
        /**
         * The first write wins. Later records of the same type are ignored, so the original detail
         * and date are kept.
         */
        if (!memories.containsKey(type)) {
            memories[type] = FirstMemory(type, detail, LocalDate.now())
        }
    }

    fun recallFirstMemory(pokemonId: String, type: String, nature: String): String? {
        // About a 6% chance to go on, the lowest gate in this object.
        if (Random.nextFloat() > 0.06) return null
        val memories = firstMemories[pokemonId] ?: return null
        val mem = memories[type] ?: return null
        // daysAgo appears only in the nostalgic first_word phrase.
        val daysAgo = java.time.temporal.ChronoUnit.DAYS.between(mem.date, LocalDate.now())

        // recordFirstMemory accepts any type, but only these four types produce text here.
        return when (type) {
            "first_word" -> when (nature.lowercase()) {
                "nostalgic" -> "La prima cosa che ho detto... '${mem.detail}'... ${daysAgo} giorni fa..."
                "jolly" -> "Haha! Ti ricordi? La prima cosa che ho detto era '${mem.detail}'!"
                else -> "La mia prima parola fu '${mem.detail}'... che ricordi."
            }
            "first_battle" -> when (nature.lowercase()) {
                "brave" -> "La mia prima battaglia... ero nervoso ma determinato!"
                "timid" -> "La prima battaglia... tremavo come una foglia..."
                "jolly" -> "La prima battaglia! Ero un disastro completo! Hahaha!"
                else -> "Ricordo ancora la mia prima battaglia..."
            }
            "first_victory" -> when (nature.lowercase()) {
                "proud" -> "La mia prima vittoria... indimenticabile!"
                "jolly" -> "PRIMA VITTORIA! Che emozione! Lo ricordero' per sempre!"
                "modest" -> "Quando ho vinto per la prima volta... non ci credevo..."
                else -> "La prima vittoria... un momento speciale."
            }
            "first_defeat" -> when (nature.lowercase()) {
                "brave" -> "La prima sconfitta mi ha insegnato tanto..."
                "adamant" -> "Quella prima sconfitta... mi ha reso quello che sono!"
                "timid" -> "La prima sconfitta... ho pianto per ore..."
                else -> "Anche le sconfitte insegnano... la prima fu dura."
            }
            else -> null
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // 6. TRAUMA MEMORY — ricordi dolorosi
    // ═══════════════════════════════════════════════════════════════

    data class TraumaMemory(
        val cause: String,         // Cosa l'ha traumatizzato
        val severity: Int,         // 1-10
        val isHealed: Boolean = false,
    )

    /**
     * Maps pokemonId to its traumas, with no cap. Healing marks an entry but never removes it.
     */
    private val traumas = mutableMapOf<String, MutableList<TraumaMemory>>()

    fun recordTrauma(pokemonId: String, cause: String, severity: Int) {
        /**
         * Severity is clamped into 1 to 10, so 0 becomes 1 and 15 becomes 10.
         */
        traumas.getOrPut(pokemonId) { mutableListOf() }
            .add(TraumaMemory(cause, severity.coerceIn(1, 10)))
    }

    fun healTrauma(pokemonId: String, cause: String) {
        val list = traumas[pokemonId] ?: return
        // Compares cause exactly, with case counting, and heals only the first equal entry.
        // Duplicates with the same cause stay unhealed, and an unknown id or cause changes
        // nothing.
        val idx = list.indexOfFirst { it.cause == cause }
        // Swaps in a copy because the fields are read-only vals. The entry keeps its position in
        // the list.
        if (idx >= 0) list[idx] = list[idx].copy(isHealed = true)
    }

    fun checkTraumaResponse(pokemonId: String, trigger: String, nature: String): String? {
        // About a 15% chance to go on; otherwise returns null.
        if (Random.nextFloat() > 0.15) return null
        val list = traumas[pokemonId] ?: return null
        // The trigger must contain the cause, ignoring case, and only in that direction. Healed
        // entries are skipped, so an unhealed duplicate with the same cause can still respond.
        val relevant = list.firstOrNull {
            trigger.lowercase().contains(it.cause.lowercase()) && !it.isHealed
        } ?: return null

        // The bands are 8 to 10 for panic, 5 to 7 for unease and 1 to 4 for mild. For example,
        // severity 6 gives the middle band.
        return when {
            relevant.severity >= 8 -> when (nature.lowercase()) {
                "timid" -> "*panico* N-NO! Non questo! Per favore!"
                "brave" -> "*respiro pesante* No... non di nuovo... DEVO essere forte!"
                "calm" -> "*tensione visibile* ...Devo... mantenere il controllo..."
                else -> "*flashback* Questo... mi ricorda... no..."
            }
            // Reached only for severity 5 to 7, because severity 8 and above was handled by the
            // branch before.
            relevant.severity >= 5 -> when (nature.lowercase()) {
                "timid" -> "*nervoso* Q-questo mi mette a disagio..."
                "brave" -> "Questo mi ricorda qualcosa di brutto... ma non mi fermo!"
                else -> "Ho un brutto ricordo legato a questo..."
            }
            else -> when (nature.lowercase()) {
                "brave" -> "Hmm... una volta questo mi avrebbe spaventato."
                "calm" -> "Un vecchio ricordo... ma l'ho superato."
                else -> null
            }
        }
    }
}
