/*
 * Tracks a signed affinity score for every pair of Pokemon in an in-memory map keyed by the two
 * UUIDs, and turns game events into score changes and chat lines for the owning player. Healing,
 * fainting, shared victories and a per-player tick each read the pair's score and map it to one of
 * six bands. The band, plus random chance, then picks a message and sometimes a score change.
 * Every score change goes through modifyRelationship, which clamps the score, records band
 * crossings as shared and long-term memories, and rewrites the whole map to one JSON file.
 * register must run first so that the folder exists and saved pairs are loaded; cleanup saves and
 * then empties the map.
 */
package com.bralerex.crzbrain.social

import com.bralerex.crzbrain.copyAside
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.bralerex.crzbrain.dialogue.DialogueSystem
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.pokemon.PokemonUtils
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * ============================================================
 * SISTEMA RELAZIONI TRA POKEMON
 * ============================================================
 * 
 * Gestisce le relazioni e interazioni sociali tra Pokemon:
 * - Amicizie e rivalita' che si sviluppano nel tempo
 * - Interazioni spontanee tra Pokemon della squadra
 * - Comportamenti di squadra in battaglia
 * - Reazioni quando un altro Pokemon viene curato o sviene
 */
object PokemonRelationshipSystem {
    
    /**
     * Pretty printing keeps the saved file readable; the same instance loads and saves, so the
     * JSON field names follow RelationshipData.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * A relative path, so it resolves against the process working directory; loading reads every
     * .json file here, but saving writes only relationships.json.
     */
    private val dataFolder = File("CRZbrain-data/relationships")
    
    // Cache delle relazioni: "pokemonId1_pokemonId2" -> RelationshipData
    private val relationships = ConcurrentHashMap<String, RelationshipData>()
    
    /**
     * Mutable state for one unordered pair; instances live in the shared map and are changed in
     * place, so a caller holding one sees later updates. points stays within -100..100 only
     * because modifyRelationship clamps it.
     */
    data class RelationshipData(
        var points: Int = 0,           // -100 a +100: negativo = rivali, positivo = amici
        var interactionCount: Int = 0,  // Numero di interazioni
        var battlesTogether: Int = 0,   // Quante volte hanno combattuto insieme
        var lastInteraction: Long = 0,
        var sharedMemories: MutableList<String> = mutableListOf()
    )
    
    /**
     * Bands run from best to worst, and modifyRelationship relies on this order: a larger ordinal
     * after a change means the relationship got worse.
     */
    enum class RelationType {
        BEST_FRIENDS,    // 80-100
        FRIENDS,         // 50-79
        ACQUAINTANCE,    // 20-49
        NEUTRAL,         // -19 a 19
        DISLIKE,         // -50 a -20
        RIVALS           // -100 a -51
    }
    
    /**
     * Registra l'evento
     */
    fun register() {
        // Creating the folder here lets later saves write relationships.json without checking for
        // it again.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs()
        }
        
        // Carica relazioni esistenti
        loadAllRelationships()
        
        // Tick gestito da TickOptimizationSystem
        
        println("[CRZbrain] Sistema Relazioni Pokemon: ATTIVO (via TickOptimizationSystem)")
    }
    
    /**
     * Tick per un singolo giocatore: genera un'interazione spontanea
     */
    fun tickForPlayer(player: class_3222) {
        // Each call may send one chat line and shift one pair's score; the caller decides how
        // often it runs.
        triggerSpontaneousInteraction(player)
    }
    
    /**
     * Ottiene la relazione tra due Pokemon
     */
    fun getRelationship(pokemon1: Pokemon, pokemon2: Pokemon): RelationshipData {
        // The key does not depend on argument order, so (a, b) and (b, a) share one entry.
        val key = getRelationshipKey(pokemon1.uuid, pokemon2.uuid)
        // A pair seen for the first time gets a fresh entry with 0 points, which reads as NEUTRAL.
        val data = relationships.getOrPut(key) { RelationshipData() }
        
        // Limita dimensione cache rimuovendo le relazioni meno recenti
        if (relationships.size > 1000) {
            // Evicts the entries with the oldest lastInteraction: with 1001 entries, 201 are
            // dropped and 800 remain. Only this method trims the map; modifyRelationship and
            // onBattleWonTogether add entries without trimming.
            val toRemove = relationships.entries
                .sortedBy { it.value.lastInteraction }
                .take(relationships.size - 800)
            toRemove.forEach { relationships.remove(it.key) }
        }
        
        // Returns the live instance held in the map, so changes to it show up in later reads and
        // saves.
        return data
    }
    
    /**
     * Ottiene il tipo di relazione
     */
    fun getRelationType(pokemon1: Pokemon, pokemon2: Pokemon): RelationType {
        // Going through getRelationship creates the entry if it is missing and may trim the cache.
        val data = getRelationship(pokemon1, pokemon2)
        
        // Same thresholds as getRelationTypeFromPoints: for example, -19 is NEUTRAL, -20 is
        // DISLIKE and 50 is FRIENDS.
        return when {
            data.points >= 80 -> RelationType.BEST_FRIENDS
            data.points >= 50 -> RelationType.FRIENDS
            data.points >= 20 -> RelationType.ACQUAINTANCE
            data.points >= -19 -> RelationType.NEUTRAL
            data.points >= -50 -> RelationType.DISLIKE
            else -> RelationType.RIVALS
        }
    }
    
    /**
     * Modifica la relazione tra due Pokemon
     */
    fun modifyRelationship(pokemon1: Pokemon, pokemon2: Pokemon, pointChange: Int, reason: String) {
        // Reads the map directly, so the cache size check in getRelationship does not run here.
        val key = getRelationshipKey(pokemon1.uuid, pokemon2.uuid)
        val data = relationships.getOrPut(key) { RelationshipData() }
        
        // The band before the change is kept so that a crossing can be detected afterwards.
        val oldType = getRelationTypeFromPoints(data.points)
        // Clamped after adding: 95 + 10 gives 100, and -98 - 5 gives -100. A change that hits the
        // clamp still counts as an interaction.
        data.points = (data.points + pointChange).coerceIn(-100, 100)
        data.interactionCount++
        data.lastInteraction = System.currentTimeMillis()
        
        val newType = getRelationTypeFromPoints(data.points)
        
        // Se la relazione e' cambiata di livello, crea un memoria
        if (oldType != newType) {
            // Names are read only when a band is crossed. The long-term memory goes to pokemon1
            // alone, tagged HAPPY if pointChange is positive and SAD otherwise, so argument order
            // matters.
            val name1 = pokemon1.getDisplayName().string
            val name2 = pokemon2.getDisplayName().string
            
            // Example: 79 points plus 3 moves FRIENDS to BEST_FRIENDS and stores the best-friends
            // line. 21 points minus 2 moves ACQUAINTANCE to NEUTRAL, a larger ordinal, so that
            // change is recorded as worsened.
            val memoryContent = when (newType) {
                RelationType.BEST_FRIENDS -> "$name1 e $name2 sono diventati migliori amici!"
                RelationType.FRIENDS -> "$name1 e $name2 hanno stretto amicizia."
                RelationType.RIVALS -> "$name1 e $name2 sono diventati rivali!"
                else -> if (newType.ordinal > oldType.ordinal) {
                    "La relazione tra $name1 e $name2 e' peggiorata."
                } else {
                    "La relazione tra $name1 e $name2 e' migliorata."
                }
            }
            
            data.sharedMemories.add(memoryContent)
            // Keeps only the 20 most recent crossing messages per pair, dropping the oldest first.
            if (data.sharedMemories.size > 20) {
                data.sharedMemories.removeAt(0)
            }
            
            // Aggiungi alla memoria del primo Pokemon
            MemorySystem.addLongTermMemory(
                pokemon1.uuid.toString(), name1, memoryContent,
                if (pointChange > 0) MemoryEmotion.HAPPY else MemoryEmotion.SAD
            )
        }
        
        // Saves on every call, whether or not the band changed.
        saveRelationship(key, data)
    }
    
    /**
     * Quando un Pokemon viene curato, altri Pokemon possono reagire
     */
    fun onPokemonHealed(healedPokemon: Pokemon, player: class_3222) {
        // The player's other active Pokemon, excluding the healed one by UUID.
        val activePokemons = PokemonUtils.getActivePokemon(player)
            .filter { it.uuid != healedPokemon.uuid }
        
        // The bare getRelationship call creates the pair's entry and runs the cache size check;
        // its result is discarded.
        activePokemons.forEach { otherPokemon ->
            getRelationship(healedPokemon, otherPokemon)
            
            // Chance di reazione basata sulla salute dell'altro Pokemon
            val healthPercent = otherPokemon.currentHealth.toDouble() / otherPokemon.maxHealth
            // Only onlookers below half health react, each with a 30% chance; for example, 20 of
            // 50 HP is 0.4 and qualifies.
            if (healthPercent < 0.5 && Random.nextDouble() < 0.3) {
                val relationType = getRelationType(healedPokemon, otherPokemon)
                
                when (relationType) {
                    // Jealousy costs 2 points, and modifyRelationship may then record a band
                    // change.
                    RelationType.RIVALS, RelationType.DISLIKE -> {
                        // Gelosia!
                        sendRelationshipMessage(player,
                            "${otherPokemon.getDisplayName().string} guarda con invidia ${healedPokemon.getDisplayName().string}...",
                            class_124.field_1061
                        )
                        modifyRelationship(healedPokemon, otherPokemon, -2, "gelosia_cura")
                    }
                    // Friendly onlookers react only on a further 50% roll, about 15% per hurt
                    // onlooker overall, and gain 1 point.
                    RelationType.BEST_FRIENDS, RelationType.FRIENDS -> {
                        // Felicita'
                        if (Random.nextDouble() < 0.5) {
                            sendRelationshipMessage(player,
                                "${otherPokemon.getDisplayName().string} e' felice che ${healedPokemon.getDisplayName().string} stia meglio!",
                                class_124.field_1060
                            )
                            modifyRelationship(healedPokemon, otherPokemon, 1, "supporto_cura")
                        }
                    }
                    else -> {}
                }
            }
        }
    }
    
    /**
     * Quando un Pokemon vince una battaglia insieme ad altri, crea bonding
     */
    fun onBattleWonTogether(pokemons: List<Pokemon>, player: class_3222) {
        // Visits each unordered pair once: for 3 Pokemon, the pairs are (0,1), (0,2) and (1,2).
        for (i in pokemons.indices) {
            for (j in i + 1 until pokemons.size) {
                val pokemon1 = pokemons[i]
                val pokemon2 = pokemons[j]
                
                // battlesTogether is raised on the live entry before modifyRelationship runs, so
                // the save it triggers already includes the new count.
                val key = getRelationshipKey(pokemon1.uuid, pokemon2.uuid)
                val data = relationships.getOrPut(key) { RelationshipData() }
                data.battlesTogether++
                
                // Incrementa il legame
                modifyRelationship(pokemon1, pokemon2, 3, "vittoria_insieme")
                
                // Messaggio speciale per battaglie significative
                if (Random.nextDouble() < 0.2) {
                    // Each pair rolls separately, so one victory can produce several celebration
                    // lines.
                    sendRelationshipMessage(player,
                        "${pokemon1.getDisplayName().string} e ${pokemon2.getDisplayName().string} festeggiano insieme!",
                        class_124.field_1065
                    )
                }
            }
        }
    }
    
    /**
     * Quando un Pokemon sviene, altri possono reagire
     */
    fun onPokemonFainted(faintedPokemon: Pokemon, player: class_3222) {
        // Reactions read the band only; fainting changes no score.
        val activePokemons = PokemonUtils.getActivePokemon(player)
            .filter { it.uuid != faintedPokemon.uuid }
        
        activePokemons.forEach { otherPokemon ->
            val relationType = getRelationType(faintedPokemon, otherPokemon)
            
            when (relationType) {
                // Rivals speak on a 30% roll only.
                RelationType.RIVALS -> {
                    // Secondo intento di voler dimostrare la propria forza
                    if (Random.nextDouble() < 0.3) {
                        sendRelationshipMessage(player,
                            "${otherPokemon.getDisplayName().string} vuole vendicare... ehm, dimostrare di essere piu' forte!",
                            class_124.field_1076
                        )
                    }
                }
                // Best friends always react and friends on a 50% roll; ACQUAINTANCE, NEUTRAL and
                // DISLIKE stay silent.
                RelationType.BEST_FRIENDS -> {
                    // Preoccupazione
                    sendRelationshipMessage(player,
                        "${otherPokemon.getDisplayName().string} grida vedendo ${faintedPokemon.getDisplayName().string} svenire!",
                        class_124.field_1061
                    )
                }
                RelationType.FRIENDS -> {
                    // Preoccupazione moderata
                    if (Random.nextDouble() < 0.5) {
                        sendRelationshipMessage(player,
                            "${otherPokemon.getDisplayName().string} e' preoccupato per ${faintedPokemon.getDisplayName().string}.",
                            class_124.field_1054
                        )
                    }
                }
                else -> {}
            }
        }
    }
    
    /**
     * Genera interazioni spontanee tra Pokemon
     */
    private fun triggerSpontaneousInteraction(player: class_3222) {
        val activePokemons = PokemonUtils.getActivePokemon(player)
        // With fewer than two active Pokemon there is no pair to pick.
        if (activePokemons.size < 2) return
        
        // Scegli due Pokemon casuali
        val shuffled = activePokemons.shuffled()
        // Shuffling and taking the first two gives two distinct Pokemon in random order, so which
        // one acts as pokemon1, and receives any memory, is also random.
        val pokemon1 = shuffled[0]
        val pokemon2 = shuffled[1]
        
        val relationType = getRelationType(pokemon1, pokemon2)
        val name1 = pokemon1.getDisplayName().string
        val name2 = pokemon2.getDisplayName().string
        
        // ACQUAINTANCE and NEUTRAL share the curious lines in the else branch.
        val interaction = when (relationType) {
            RelationType.RIVALS -> {
                listOf(
                    "$name1 e $name2 si guardano in cagnesco.",
                    "$name1 sfida $name2 con lo sguardo.",
                    "$name1 si allontana da $name2 con un verso di sfida."
                ).random()
            }
            RelationType.DISLIKE -> {
                listOf(
                    "$name1 ignora deliberatamente $name2.",
                    "$name1 si gira dall'altra parte quando $name2 si avvicina."
                ).random()
            }
            RelationType.BEST_FRIENDS -> {
                listOf(
                    "$name1 e $name2 giocano insieme felicemente!",
                    "$name1 si accoccola vicino a $name2.",
                    "$name1 e $name2 si scambiano uno sguardo complice."
                ).random()
            }
            RelationType.FRIENDS -> {
                listOf(
                    "$name1 saluta $name2 amichevolmente.",
                    "$name1 e $name2 camminano fianco a fianco.",
                    "$name1 condivide qualcosa con $name2."
                ).random()
            }
            else -> {
                listOf(
                    "$name1 guarda $name2 con curiosita'.",
                    "$name1 e $name2 si annusano a vicenda."
                ).random()
            }
        }
        
        sendRelationshipMessage(player, interaction, class_124.field_1080)
        
        // Piccola modifica alla relazione basata sull'interazione
        val change = when (relationType) {
            // The upper bound of nextInt is exclusive, which gives the ranges noted on each
            // branch. Hostile pairs never improve here and friendly pairs never worsen.
            RelationType.RIVALS, RelationType.DISLIKE -> Random.nextInt(-1, 1) // -1 o 0
            RelationType.BEST_FRIENDS, RelationType.FRIENDS -> Random.nextInt(0, 2) // 0 o 1
            else -> Random.nextInt(-1, 2) // -1, 0, o 1
        }
        
        // A zero change skips modifyRelationship, so nothing is saved and interactionCount stays
        // the same.
        if (change != 0) {
            modifyRelationship(pokemon1, pokemon2, change, "interazione_spontanea")
        }
        
        // Verifica importanza per memoria - interazione tra pokemon
        DialogueSystem.processPlayerMessage(player, "", "pokemon_interaction")
    }
    
    /**
     * Descrizione testuale della relazione
     */
    fun getRelationshipsDescription(pokemon: Pokemon, teamPokemons: List<Pokemon>): String {
        // Lists every teammate other than the given Pokemon with its band and points.
        val sb = StringBuilder()
        sb.appendLine("Relazioni di ${pokemon.getDisplayName().string}:")
        sb.appendLine()
        
        teamPokemons.filter { it.uuid != pokemon.uuid }.forEach { other ->
            val relType = getRelationType(pokemon, other)
            // Fetches the same live entry that getRelationType just read, this time for its
            // counters.
            val data = getRelationship(pokemon, other)
            
            val emoji = when (relType) {
                RelationType.BEST_FRIENDS -> "[MIGLIORI AMICI]"
                RelationType.FRIENDS -> "[AMICI]"
                RelationType.ACQUAINTANCE -> "[CONOSCENTI]"
                RelationType.NEUTRAL -> "[NEUTRALE]"
                RelationType.DISLIKE -> "[ANTIPATIA]"
                RelationType.RIVALS -> "[RIVALI]"
            }
            
            sb.appendLine("${other.getDisplayName().string}: $emoji (${data.points} punti)")
            // The battle count line appears only when it is nonzero.
            if (data.battlesTogether > 0) {
                sb.appendLine("  Battaglie insieme: ${data.battlesTogether}")
            }
        }
        
        return sb.toString()
    }
    
    // === UTILITY ===
    
    private fun getRelationshipKey(uuid1: UUID, uuid2: UUID): String {
        // Sorting the UUID strings makes the key identical for both argument orders. resetPokemon
        // relies on this format of two UUIDs joined by an underscore.
        val sorted = listOf(uuid1.toString(), uuid2.toString()).sorted()
        return "${sorted[0]}_${sorted[1]}"
    }
    
    /**
     * Must stay in step with the thresholds in getRelationType.
     */
    private fun getRelationTypeFromPoints(points: Int): RelationType {
        return when {
            points >= 80 -> RelationType.BEST_FRIENDS
            points >= 50 -> RelationType.FRIENDS
            points >= 20 -> RelationType.ACQUAINTANCE
            points >= -19 -> RelationType.NEUTRAL
            points >= -50 -> RelationType.DISLIKE
            else -> RelationType.RIVALS
        }
    }
    
    private fun sendRelationshipMessage(player: class_3222, message: String, color: class_124) {
        // Builds a chat line made of a bracketed SOCIAL tag, in the caller's chosen colour,
        // followed by the message.
        val component = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("SOCIAL").method_27695(color, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))
        
        // Sends the line to this player only.
        player.method_7353(component, false)
    }
    
    // === File operations ===
    
    private fun loadAllRelationships() {
        if (!dataFolder.exists()) return
        
        // Every .json file is merged into the map. If a key appears in more than one file, the
        // last file read wins, and that order depends on listFiles.
        dataFolder.listFiles()?.filter { it.extension == "json" }?.forEach { file ->
            try {
                val type = object : TypeToken<Map<String, RelationshipData>>() {}.type
                val loaded: Map<String, RelationshipData> = gson.fromJson(file.readText(), type)
                relationships.putAll(loaded)
            } catch (e: Exception) {
                println("[CRZbrain] Errore caricamento relazioni: ${e.message}")
                // A file that fails to parse is passed to copyAside, and loading continues with
                // the next file.
                file.copyAside()
            }
        }
        
        // The count also includes any entries that were in memory before loading.
        println("[CRZbrain] Caricate ${relationships.size} relazioni")
    }
    
    /**
     * Writes the whole map rather than just the given entry, so each save costs time in proportion
     * to the number of stored pairs.
     */
    private fun saveRelationship(key: String, data: RelationshipData) {
        try {
            val file = File(dataFolder, "relationships.json")
            // Salva tutte le relazioni
            file.writeText(gson.toJson(relationships))
        } catch (e: Exception) {
            // Failures are only logged; the in-memory map stays as it was.
            println("[CRZbrain] Errore salvataggio relazione: ${e.message}")
        }
    }
    
    /**
     * Salva tutte le relazioni su file
     */
    fun saveAll() {
        try {
            // Same file that saveRelationship writes, so the two never diverge on disk.
            val file = File(dataFolder, "relationships.json")
            file.writeText(gson.toJson(relationships))
            println("[CRZbrain] Salvate ${relationships.size} relazioni")
        } catch (e: Exception) {
            println("[CRZbrain] Errore salvataggio relazioni: ${e.message}")
        }
    }
    
    /**
     * Cleanup - salva e libera memoria
     */
    fun cleanup() {
        // Saving before clearing keeps the pairs on disk for the next register.
        saveAll()
        relationships.clear()
    }
    
    /**
     * Resetta TUTTE le relazioni per un Pokemon specifico
     */
    fun resetPokemon(pokemonId: String) {
        // Rimuovi tutte le relazioni che coinvolgono questo Pokemon
        val keysToRemove = relationships.keys.filter { key ->
            key.startsWith("${pokemonId}_") || key.endsWith("_${pokemonId}")
        }
        // Matches the UUID at either end of the key. Only the in-memory map changes; the file
        // keeps these pairs until the next save rewrites it.
        keysToRemove.forEach { relationships.remove(it) }
    }
}
