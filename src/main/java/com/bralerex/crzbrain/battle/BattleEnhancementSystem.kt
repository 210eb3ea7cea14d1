/*
 * Counts the battles each player and Pokemon start together, saves those counts to a JSON file,
 * and turns each count into a sync tier that sets a damage multiplier, chat messages and tactical
 * hints. register loads the saved counts and then subscribes three Cobblemon handlers. Battle
 * start creates a BattleState for the Pokemon and increments the pair counter. Victory turns the
 * removed state into a long-term memory and clears the per-battle maps, while a send-out may
 * trigger dialogue. While a battle is tracked, registerMoveUsed feeds the BattleState and a
 * same-type combo counter. cleanup saves the counts before clearing the per-battle maps.
 */
package com.bralerex.crzbrain.battle

import com.bralerex.crzbrain.copyAside
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.bralerex.crzbrain.dialogue.DialogueSystem
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Sistema Combattimento Avanzato
 *
 * Bonus crescenti in base alle battaglie combattute insieme al giocatore.
 * Sincronizzazione combat tra Pokemon e player.
 */
object BattleEnhancementSystem {

    /**
     * Pretty printing only affects how the saved file is laid out. The relative path resolves
     * against the process working directory.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val dataFile = File("CRZbrain-data/battle_sync.json")

    // Statistiche di sincronizzazione: "playerUUID_pokemonUUID" -> battaglie insieme
    private val battlesTogether = ConcurrentHashMap<String, Int>()

    // Sincronizzazione attiva durante battaglia: pokemonUUID -> combo attuale
    private val currentCombo = ConcurrentHashMap<UUID, Int>()
    /**
     * Holds the move type of the previous registerMoveUsed call for each Pokemon, so the next call
     * can tell whether the combo continues or resets. It is not saved.
     */
    private val lastMoveType = ConcurrentHashMap<UUID, String>()

    // Battaglie attive: pokemonUUID -> battle state
    private val activeBattles = ConcurrentHashMap<UUID, BattleState>()

    /**
     * Holds the statistics of one tracked battle for one Pokemon. It is created at battle start
     * and read by buildVictoryMemory when the battle is won. turnsElapsed counts registerMoveUsed
     * calls, not actual battle turns.
     */
    data class BattleState(
        val pokemonUuid: UUID,
        val startTime: Long,
        var turnsElapsed: Int = 0,
        var damageDealt: Int = 0,
        var damageTaken: Int = 0,
        var movesUsed: MutableList<String> = mutableListOf(),
        var criticalHits: Int = 0,
        var superEffectiveHits: Int = 0
    )

    /**
     * getSyncLevel depends on these entries being declared in ascending minBattles order, and the
     * ordinal comparisons elsewhere depend on the same order. For example, 30 battles gives
     * BONDED, and a bonus of 8 gives a multiplier of 1.08.
     */
    enum class SyncLevel(val minBattles: Int, val bonusPercent: Int) {
        // The 0 threshold makes NONE match any non-negative count, so the tier lookup always finds
        // an entry.
        NONE(0, 0),
        BEGINNER(5, 2),
        FAMILIAR(15, 5),
        BONDED(30, 8),
        SOULMATES(50, 12),
        LEGENDARY(100, 15),
    }

    /**
     * Registra eventi combat Cobblemon per il sistema di sincronizzazione
     */
    fun register() {
        println("[CRZbrain] Registrazione Sistema Combattimento Avanzato...")
        // Saved counts are merged in before any handler is subscribed, so the first battles
        // already see their earlier totals.
        loadData()

        // Battaglia iniziata: inizia tracking
        CobblemonEvents.BATTLE_STARTED_POST.subscribe { event ->
            for (battleActor in event.battle.actors) {
                // Only the first Pokemon in each actor's list is tracked. Actors whose Pokemon
                // entity does not resolve through method_35057() to a class_3222 are skipped.
                val playerPokemon = battleActor.pokemonList.firstOrNull() ?: continue
                val pokemon = playerPokemon.effectedPokemon
                val player = pokemon.entity?.method_35057() as? class_3222 ?: continue

                val pokemonUuid = pokemon.uuid
                // If a state already exists for this UUID it is replaced, so the statistics
                // restart with each battle start.
                activeBattles[pokemonUuid] = BattleState(
                    pokemonUuid = pokemonUuid,
                    startTime = System.currentTimeMillis()
                )

                // Aggiorna contatore battaglie insieme
                val syncKey = "${player.method_5845()}_${pokemon.uuid}"
                // The counter goes up when a battle starts, not when it is won, so lost or
                // unfinished battles count as well. Because this runs before getSyncLevel, the
                // fifth battle start already gets BEGINNER in this same handler.
                battlesTogether[syncKey] = (battlesTogether[syncKey] ?: 0) + 1

                // On the very first battle the count is 1, which gives NONE, so no start message
                // is sent.
                val syncLevel = getSyncLevel(player, pokemon)
                if (syncLevel != SyncLevel.NONE &&
                    Random.nextDouble() < getBattleDialogueProbability(pokemon, 0.3)
                ) {
                    sendBattleMessage(player, pokemon, getBattleStartMessage(pokemon, syncLevel), class_124.field_1075)
                }

                // Dialogo battaglia iniziata
                if (Random.nextDouble() < getBattleDialogueProbability(pokemon, 0.5)) {
                    DialogueSystem.processPlayerMessage(player, "", "battle_start_enhanced")
                }
            }
        }

        // Battaglia vinta: memoria e messaggio di vittoria
        CobblemonEvents.BATTLE_VICTORY.subscribe { event ->
            for (winner in event.winners) {
                // The same first-Pokemon and class_3222 filter as at battle start applies to
                // winners.
                val playerPokemon = winner.pokemonList.firstOrNull() ?: continue
                val pokemon = playerPokemon.effectedPokemon
                val player = pokemon.entity?.method_35057() as? class_3222 ?: continue

                // Calcola performance di battaglia
                val battleState = activeBattles.remove(pokemon.uuid)
                if (battleState != null) {
                    // This is wall-clock time since the handler created the state, not a count of
                    // game ticks.
                    val totalTime = System.currentTimeMillis() - battleState.startTime
                    val memoryContent = buildVictoryMemory(battleState, totalTime)
                    MemorySystem.addLongTermMemory(
                        pokemon.uuid.toString(), pokemon.getDisplayName().string,
                        memoryContent, MemoryEmotion.PROUD
                    )
                }

                // Messaggio di vittoria
                val syncLevel = getSyncLevel(player, pokemon)
                // The victory message needs at least 15 battles together, which is the FAMILIAR
                // threshold.
                if (syncLevel.ordinal >= SyncLevel.FAMILIAR.ordinal) {
                    sendBattleMessage(player, pokemon, getVictoryMessage(pokemon, syncLevel), class_124.field_1065)
                }

                // Reset combo
                currentCombo.remove(pokemon.uuid)
                lastMoveType.remove(pokemon.uuid)
            }

            // Pulisci battaglie perse
            for (loser in event.losers) {
                // For losers every Pokemon in the list is cleared, not only the first. This also
                // drops any state a winner's entry did not remove.
                for (playerPokemon in loser.pokemonList) {
                    activeBattles.remove(playerPokemon.effectedPokemon.uuid)
                    currentCombo.remove(playerPokemon.effectedPokemon.uuid)
                    lastMoveType.remove(playerPokemon.effectedPokemon.uuid)
                }
            }
        }

        // Pokemon mandato in battaglia
        CobblemonEvents.POKEMON_SENT_POST.subscribe { event ->
            val pokemon = event.pokemon
            val player = pokemon.entity?.method_35057() as? class_3222 ?: return@subscribe
            val pokemonUuid = pokemon.uuid
            // Only Pokemon that were first in their actor's list at battle start have a state, so
            // other switched-in Pokemon never reach the dialogue roll.
            if (!isInBattle(pokemonUuid)) return@subscribe

            if (Random.nextDouble() < getBattleDialogueProbability(pokemon, 0.4)) {
                DialogueSystem.processPlayerMessage(player, "", "pokemon_switched_in")
            }
        }

        println("[CRZbrain] Sistema Combattimento Avanzato: ATTIVO")
    }

    /**
     * Ottiene il livello di sincronizzazione tra giocatore e Pokemon
     */
    fun getSyncLevel(player: class_3222, pokemon: Pokemon): SyncLevel {
        val syncKey = "${player.method_5845()}_${pokemon.uuid}"
        val battles = battlesTogether[syncKey] ?: 0

        // Walks the tiers from highest to lowest and picks the first whose threshold is met. For
        // example, 49 gives BONDED, 50 gives SOULMATES, and 250 gives LEGENDARY.
        return SyncLevel.entries.reversed().firstOrNull { battles >= it.minBattles } ?: SyncLevel.NONE
    }

    /**
     * Ottiene il numero di battaglie combattute insieme
     */
    fun getBattlesTogether(player: class_3222, pokemon: Pokemon): Int {
        val syncKey = "${player.method_5845()}_${pokemon.uuid}"
        return battlesTogether[syncKey] ?: 0
    }

    /**
     * Verifica se un Pokemon e' attualmente in battaglia
     */
    fun isInBattle(pokemonUuid: UUID): Boolean {
        return activeBattles.containsKey(pokemonUuid)
    }

    /**
     * Ottiene il moltiplicatore di danno dato dalla sincronizzazione
     */
    fun getSyncDamageBonus(player: class_3222, pokemon: Pokemon): Double {
        val level = getSyncLevel(player, pokemon)
        // Ranges from 1.0 at NONE to 1.15 at LEGENDARY.
        return 1.0 + (level.bonusPercent / 100.0)
    }

    /**
     * Registra una mossa usata in battaglia per combo/sincronizzazione
     */
    fun registerMoveUsed(pokemon: Pokemon, moveType: String, wasSuperEffective: Boolean, wasCritical: Boolean) {
        val pokemonUuid = pokemon.uuid
        val battleState = activeBattles[pokemonUuid]
        if (battleState != null) {
            // The BattleState is updated only while the battle is tracked, but the combo logic
            // below runs either way.
            battleState.turnsElapsed++
            battleState.movesUsed.add(moveType)
            if (wasCritical) battleState.criticalHits++
            if (wasSuperEffective) battleState.superEffectiveHits++
        }

        // Check combo (stessa tipo di mossa consecutiva)
        val lastType = lastMoveType[pokemonUuid]
        // On the first call lastType is null, so the else branch starts the combo at 1. For
        // example, the move types fire, fire, fire give 1, 2, 3, and the third call sends "Combo
        // x3". A following water resets the count to 1.
        if (lastType == moveType) {
            // The ?: 1 fallback keeps the count correct when the type matches but no count has
            // been stored yet.
            currentCombo[pokemonUuid] = (currentCombo[pokemonUuid] ?: 1) + 1
            val combo = currentCombo[pokemonUuid] ?: 1

            // Combo bonus message
            if (combo >= 3) {
                val player = pokemon.entity?.method_35057() as? class_3222
                if (player != null) {
                    sendBattleMessage(player, pokemon,
                        "Combo x$combo! ${pokemon.getDisplayName().string} e' in sintonia!",
                        class_124.field_1054)
                }
            }
        } else {
            currentCombo[pokemonUuid] = 1
        }

        // The type is stored only after the comparison, so each call is compared with the call
        // before it.
        lastMoveType[pokemonUuid] = moveType
    }

    /**
     * Ottiene un suggerimento tattico basato sulla sincronizzazione
     */
    fun getTacticalSuggestion(player: class_3222, pokemon: Pokemon, opponentType: String?): String {
        val syncLevel = getSyncLevel(player, pokemon)
        // Below FAMILIAR no hint is given, and the empty string tells callers there is nothing to
        // show.
        if (syncLevel.ordinal < SyncLevel.FAMILIAR.ordinal) return ""

        // Any exception while reading the types or moves gives an empty list. With no types the
        // type-weakness branch cannot match.
        val pokemonTypes = try {
            pokemon.species.types.map { it.name.lowercase() }
        } catch (_: Exception) {
            emptyList()
        }

        val moves = try {
            pokemon.moveSet.moves.filterNotNull().map { it.name }
        } catch (_: Exception) {
            emptyList()
        }

        // The branches are checked in order, so a type warning takes priority over the health
        // hints. The health thresholds use integer division: with maxHealth 100 they are below 25
        // and below 50.
        return when {
            opponentType != null && isTypeWeakTo(opponentType, pokemonTypes) ->
                "Attento! Il nemico e' forte contro di te!"
            opponentType != null && hasEffectiveMove(moves, opponentType) ->
                "Ho la mossa giusta per questo!"
            pokemon.currentHealth < pokemon.maxHealth / 4 ->
                "Sono in difficolta'... forse dovremmo ritirarci?"
            pokemon.currentHealth < pokemon.maxHealth / 2 ->
                "Sto reggendo, ma una cura non guasterebbe!"
            else -> ""
        }
    }

    /**
     * Ottiene informazioni sulla sincronizzazione
     */
    fun getSyncDescription(player: class_3222, pokemon: Pokemon): String = buildString {
        val battles = getBattlesTogether(player, pokemon)
        val level = getSyncLevel(player, pokemon)
        // Finds the first tier whose threshold is above the current count. For example, 20 battles
        // gives "BONDED (mancano 10 battaglie)". From 100 battles on nothing is found, and the
        // maximum line is printed.
        val nextLevel = SyncLevel.entries.firstOrNull { it.minBattles > battles }

        appendLine("Battaglie insieme: $battles")
        appendLine("Livello sincronia: ${level.name}")
        appendLine("Bonus danno: +${level.bonusPercent}%")

        if (nextLevel != null) {
            val remaining = nextLevel.minBattles - battles
            appendLine("Prossimo livello: ${nextLevel.name} (mancano $remaining battaglie)")
        } else {
            appendLine("Sincronia MASSIMA raggiunta!")
        }
    }

    // ===== HELPERS =====

    private fun getBattleDialogueProbability(pokemon: Pokemon, baseChance: Double): Double {
        // The outer catch returns the unscaled baseChance if anything in the calculation fails.
        return try {
            val nature = try {
                pokemon.nature.name.method_12832().lowercase()
            } catch (_: Exception) {
                "hardy"
            }
            // Natures not listed here, and the fallback "hardy", use a multiplier of 1.0.
            val multiplier = when (nature) {
                "adamant", "naughty", "brave", "bold", "jolly" -> 1.5
                "gentle", "careful", "modest" -> 0.7
                "naive", "hasty", "rash", "impish" -> 1.3
                "calm", "bashful", "timid", "quiet" -> 0.5
                else -> 1.0
            }

            // A friendship of 0 to 255 gives a factor of 0.5 to 1.5, and the fallback value of 128
            // gives about 1.0. The product is then clamped to the range 0.05 to 0.85. For example,
            // base 0.5 with adamant and friendship 255 gives 1.125, clamped to 0.85. Base 0.5 with
            // calm and friendship 0 gives 0.125.
            val friendshipFactor = try {
                0.5 + (pokemon.friendship / 255.0)
            } catch (_: Exception) {
                0.5 + (128.0 / 255.0)
            }

            (baseChance * multiplier * friendshipFactor).coerceIn(0.05, 0.85)
        } catch (_: Exception) {
            baseChance
        }
    }

    /**
     * NONE returns an empty string, which sendBattleMessage drops without sending anything.
     */
    private fun getBattleStartMessage(pokemon: Pokemon, syncLevel: SyncLevel): String {
        val name = pokemon.getDisplayName().string
        return when (syncLevel) {
            SyncLevel.LEGENDARY -> "$name ti guarda con determinazione assoluta. Siete inarrestabili insieme!"
            SyncLevel.SOULMATES -> "$name sa esattamente cosa pensi. E' ora di combattere!"
            SyncLevel.BONDED -> "$name e' pronto! Conosce ogni tua mossa."
            SyncLevel.FAMILIAR -> "$name annuisce. Vi capite al volo ormai."
            SyncLevel.BEGINNER -> "$name sembra entusiasta di combattere con te!"
            SyncLevel.NONE -> ""
        }
    }

    /**
     * Victory messages are requested only from FAMILIAR upward, so the else branch covers
     * FAMILIAR.
     */
    private fun getVictoryMessage(pokemon: Pokemon, syncLevel: SyncLevel): String {
        val name = pokemon.getDisplayName().string
        return when {
            syncLevel.ordinal >= SyncLevel.SOULMATES.ordinal ->
                "$name ti guarda con orgoglio. Un'altra vittoria insieme!"
            syncLevel.ordinal >= SyncLevel.BONDED.ordinal ->
                "$name festeggia! Il vostro legame si rafforza."
            else ->
                "$name e' felice della vittoria!"
        }
    }

    /**
     * Seconds are truncated, so 1999 ms prints as 1s. When there are critical hits but no
     * super-effective hits, the text ends with ", ".
     */
    private fun buildVictoryMemory(state: BattleState, durationMs: Long): String = buildString {
        val durationSec = durationMs / 1000
        append("Vittoria in battaglia! ")
        append("Durata: ${durationSec}s, ")
        append("Turni: ${state.turnsElapsed}, ")
        if (state.criticalHits > 0) append("Critici: ${state.criticalHits}, ")
        if (state.superEffectiveHits > 0) append("Super efficaci: ${state.superEffectiveHits}")
    }

    private fun isTypeWeakTo(opponentType: String, myTypes: List<String>): Boolean {
        // Each key is a defending type, and its list holds the attacking types that are super
        // effective against it.
        val weaknesses = mapOf(
            "fire" to listOf("water", "ground", "rock"),
            "water" to listOf("electric", "grass"),
            "grass" to listOf("fire", "ice", "poison", "flying", "bug"),
            "electric" to listOf("ground"),
            "ice" to listOf("fire", "fighting", "rock", "steel"),
            "fighting" to listOf("flying", "psychic", "fairy"),
            "poison" to listOf("ground", "psychic"),
            "ground" to listOf("water", "grass", "ice"),
            "flying" to listOf("electric", "ice", "rock"),
            "psychic" to listOf("bug", "ghost", "dark"),
            "bug" to listOf("fire", "flying", "rock"),
            "rock" to listOf("water", "grass", "fighting", "ground", "steel"),
            "ghost" to listOf("ghost", "dark"),
            "dragon" to listOf("ice", "dragon", "fairy"),
            "dark" to listOf("fighting", "bug", "fairy"),
            "steel" to listOf("fire", "fighting", "ground"),
            "fairy" to listOf("poison", "steel")
        )
        // Returns true if any of the Pokemon's types lists the lowercased opponent type. An empty
        // type list gives false.
        return myTypes.any { weaknesses[it]?.contains(opponentType.lowercase()) == true }
    }

    private fun hasEffectiveMove(moves: List<String>, opponentType: String): Boolean {
        // Semplificazione: basta avere almeno una mossa
        return moves.isNotEmpty()
    }

    private fun sendBattleMessage(player: class_3222, pokemon: Pokemon, message: String, color: class_124) {
        // Empty messages are never sent, which is how NONE and other empty results stay silent.
        if (message.isEmpty()) return
        // Builds the chat line as "[", then "BATTAGLIA" in the given color plus field_1067, then
        // "] ", then the message. The brackets and the message each use their own fixed
        // formatting.
        val msgComponent = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("BATTAGLIA").method_27695(color, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))

        // The false argument is passed unchanged to method_7353.
        player.method_7353(msgComponent, false)
    }

    // ===== PERSISTENZA =====

    fun saveData() {
        try {
            // Creates CRZbrain-data if it is missing. Any write failure is only logged.
            dataFile.parentFile?.mkdirs()
            // Only the pair counts are saved. The per-battle maps exist only in memory.
            dataFile.writeText(gson.toJson(battlesTogether))
            println("[CRZbrain] Salvati ${battlesTogether.size} record sincronia battaglia")
        } catch (e: Exception) {
            println("[CRZbrain] Errore salvataggio sincronia: ${e.message}")
        }
    }

    fun loadData() {
        // With no saved file the counts start empty.
        if (!dataFile.exists()) return
        try {
            val type = object : TypeToken<Map<String, Int>>() {}.type
            // putAll merges the file into whatever is already in the map and overwrites matching
            // keys. Any read or parse exception is handled by the catch below.
            battlesTogether.putAll(gson.fromJson(dataFile.readText(), type))
            println("[CRZbrain] Caricati ${battlesTogether.size} record sincronia battaglia")
        } catch (e: Exception) {
            println("[CRZbrain] Errore caricamento sincronia: ${e.message}")
            // After a failed load the counts already in memory are kept, and copyAside is called
            // on the file.
            dataFile.copyAside()
        }
    }

    /**
     * Saving comes first so the counts are written before the per-battle maps are emptied. The
     * counts map itself is not cleared here.
     */
    fun cleanup() {
        saveData()
        activeBattles.clear()
        currentCombo.clear()
        lastMoveType.clear()
    }
}
