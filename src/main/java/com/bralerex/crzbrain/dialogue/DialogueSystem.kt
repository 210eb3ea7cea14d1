/*
 * Turns a player's message into Pokémon speech. processPlayerMessage gathers context and asks
 * AIHandler asynchronously. displayDialogue then runs on the server executor, sending chat lines,
 * spawning bubble stands and passing actions to handleActions. tickBubbles must be called every
 * server tick: it expires bubbles, moves each stand to its Pokémon and reveals the text a few
 * characters at a time. The five bubble maps share stand UUIDs as keys and must be cleared
 * together, as the expiry paths and both clear methods do.
 */
package com.bralerex.crzbrain.dialogue

import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.ai.AIHandler
import com.bralerex.crzbrain.ai.DialogueResponse
import com.bralerex.crzbrain.config.ConfigManager
import com.bralerex.crzbrain.pokemon.PokemonUtils
import com.bralerex.crzbrain.sensors.PokemonCommandSystem
import com.bralerex.crzbrain.sensors.WorldContextCollector
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.class_124
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1531
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

// Tag marker used to identify speech bubbles
private const val BUBBLE_TAG = "Marker"

object DialogueSystem {

    /**
     * Holds the absolute server tick at which each stand is removed.
     */
    private val bubbleUntilTick = ConcurrentHashMap<UUID, Long>()
    /**
     * Holds one entry per Pokémon. A second bubble for the same Pokémon overwrites it, so the
     * older stand stops following but still expires through bubbleUntilTick.
     */
    private val bubbleStands = ConcurrentHashMap<UUID, UUID>() // pokemonUUID -> standUUID
    private val bubbleText = ConcurrentHashMap<UUID, String>() // standUUID -> full text
    private val bubbleProgress = ConcurrentHashMap<UUID, Int>() // standUUID -> current char count
    private val bubbleSpeed = ConcurrentHashMap<UUID, Int>() // standUUID -> charsPerTick

    /**
     * Adds a 0.3 offset to two entity values. Spawning and per-tick following both use this, so
     * the bubble keeps the same offset from its Pokémon.
     */
    private fun getBubbleY(entity: class_1297): Double = entity.method_23318() + entity.method_17682() + 0.3

    private val pendingActions = ConcurrentHashMap<UUID, PokemonAction>()
    /**
     * Holds the server tick of the last action per Pokémon UUID. A missing entry counts as tick 0.
     */
    private val lastActionTime = ConcurrentHashMap<UUID, Long>()

    /**
     * Keys are lowercase type names. Several types share a colour, and a type not listed falls
     * back to field_1068 at lookup.
     */
    private val typeColors: Map<String, class_124> = mapOf(
        "fire" to class_124.field_1061,
        "water" to class_124.field_1078,
        "grass" to class_124.field_1060,
        "electric" to class_124.field_1054,
        "psychic" to class_124.field_1076,
        "ghost" to class_124.field_1064,
        "dark" to class_124.field_1063,
        "fairy" to class_124.field_1076,
        "dragon" to class_124.field_1062,
        "ice" to class_124.field_1075,
        "fighting" to class_124.field_1079,
        "poison" to class_124.field_1064,
        "ground" to class_124.field_1065,
        "rock" to class_124.field_1080,
        "steel" to class_124.field_1080,
        "flying" to class_124.field_1068,
        "bug" to class_124.field_1077,
        "normal" to class_124.field_1068
    )

    fun processPlayerMessage(player: class_3222, message: String, eventType: String = "chat") {
        val config = ConfigManager.getConfig()

        // A disabled mod or an empty active list returns before any AI request is made.
        if (!config.enabled) return

        val activePokemons = PokemonUtils.getActivePokemon(player)
        if (activePokemons.isEmpty()) return

        val pokemonContexts = activePokemons.map { PokemonUtils.toPokemonContext(it) }
        val worldContext = PokemonUtils.getWorldContext(player)

        // Raccogli contesto avanzato se abilitato
        val advancedWorldContext = if (config.includeWorldContextInPrompt) {
            // A collector failure is logged and null is passed on, so dialogue is still generated
            // without the advanced context.
            try {
                WorldContextCollector.collect(player)
            } catch (e: Exception) {
                println("[CRZbrain] Errore raccolta contesto avanzato: ${e.message}")
                null
            }
        } else null

        // The callback is routed through player.field_13995.execute, so entities and bubble maps
        // are touched from that executor, not from the thread completing the future. A response
        // with no dialogue lines is dropped whole, including its actions.
        AIHandler.generateDialogue(player.method_5845(), message, pokemonContexts, worldContext, eventType, advancedWorldContext)
            .thenAccept { response ->
                if (response.dialogues.isNotEmpty()) {
                    player.field_13995.execute {
                        displayDialogue(player, response, activePokemons)
                    }
                }
            }
    }
    
    private fun displayDialogue(player: class_3222, response: DialogueResponse, pokemons: List<Pokemon>) {
        val config = ConfigManager.getConfig()
        // Each Pokémon takes at most one line per response. With two un-nicknamed Pikachu, the
        // first "Pikachu" line goes to the first in the list and the second line to the next.
        val usedPokemonUuids = mutableSetOf<UUID>()
        
        for (pair in response.dialogues) {
            val (pokemonName, text) = pair
            // Matches a nickname or species name, ignoring case. A null nickname compares as
            // false, so only the species name can match.
            val matchedPokemon = pokemons.find { poke ->
                !usedPokemonUuids.contains(poke.uuid) &&
                    (poke.nickname?.string.equals(pokemonName, ignoreCase = true) || poke.species.name.equals(pokemonName, ignoreCase = true))
            }
            
            // Lines naming no active Pokémon, or one with no entity in the world, are silently
            // dropped.
            if (matchedPokemon?.entity != null) {
                val pokemon = matchedPokemon
                usedPokemonUuids += pokemon.uuid
                
                // If the text mentions a party Pokémon that has no entity, the line is skipped.
                // The speaker is already marked as used, so it cannot take a later line either.
                val otherPokemonInTextInactive = pokemons.any { otherPoke ->
                    otherPoke.entity == null &&
                        text.contains(otherPoke.nickname?.string ?: otherPoke.species.name, ignoreCase = true)
                }
                if (otherPokemonInTextInactive) {
                    continue
                }
                // A species with no types is treated as "normal".
                val primaryType = pokemon.species.types.firstOrNull()?.name?.lowercase() ?: "normal"
                val color = typeColors[primaryType] ?: class_124.field_1068
                
                if (config.showInChat) {
                    // Builds "[Name] text", with the brackets in one format, the name in the type
                    // colour plus field_1067, and the text in field_1068.
                    val prefix = class_2561.method_43470("")
                        .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
                        .method_10852(class_2561.method_43470(pokemonName).method_27695(color, class_124.field_1067))
                        .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
                        .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1068))
                    
                    player.method_7353(prefix, false)
                }
                
                if (config.speechBubbles) {
                    // With animation off, the speed becomes 100 characters per tick, so any text
                    // up to 100 characters appears complete on the first update.
                    spawnSpeechBubble(player.field_13995, pokemon, text, config.bubbleDurationTicks, if (config.animateText) config.textAnimationSpeed else 100)
                }
            }
        }
        
        // Actions run only after every dialogue line has been handled.
        if (config.enablePokemonActions && response.actions.isNotEmpty()) {
            handleActions(player, response.actions, pokemons)
        }
    }
    
    private fun handleActions(player: class_3222, actions: List<Triple<String, String, String>>, pokemons: List<Pokemon>) {
        val config = ConfigManager.getConfig()
        // Converts the server tick counter to Long so it can be compared with the stored action
        // ticks.
        val currentTick = player.field_13995.method_3780().toLong()
        val usedActionPokemonUuids = mutableSetOf<UUID>()
        
        for (triple in actions) {
            val (pokemonName, actionType, target) = triple
            // Uses the same case-insensitive, one-per-response matching as displayDialogue, but
            // without the mention filter.
            val matchedPokemon = pokemons.find { poke ->
                !usedActionPokemonUuids.contains(poke.uuid) &&
                    (poke.nickname?.string.equals(pokemonName, ignoreCase = true) || poke.species.name.equals(pokemonName, ignoreCase = true))
            }
            
            if (matchedPokemon?.entity != null) {
                usedActionPokemonUuids += matchedPokemon.uuid
            }
            
            if (matchedPokemon?.entity != null) {
                val pokemon = matchedPokemon
                val lastAction = lastActionTime[pokemon.uuid] ?: 0L
                // Converts seconds to ticks at 20 per second, and the check is strict. With 3
                // seconds and a last action at tick 1000, tick 1060 is refused and 1061 allowed.
                val cooldownTicks = config.actionCooldownSeconds * 20
                
                if (currentTick - lastAction > cooldownTicks) {
                    executeAction(pokemon, actionType, target, player)
                    // The tick is recorded even when executeAction returns early or the command
                    // reports failure, so the cooldown restarts anyway.
                    lastActionTime[pokemon.uuid] = currentTick
                }
            }
        }
    }

    private fun executeAction(pokemon: Pokemon, actionType: String, target: String, player: class_3222) {
        if (pokemon.entity == null) return

        val config = ConfigManager.getConfig()
        // Commands are gated separately from enablePokemonActions, so both flags must be on.
        if (!config.enablePokemonCommands) return

        // Passes the action type lowercased and turns an empty target into null. The boolean
        // result only drives debug logging.
        val success = PokemonCommandSystem.executeCommand(
            pokemon,
            actionType.lowercase(),
            player,
            target.ifEmpty { null }
        )

        if (success && config.debugLogging) {
            println("[CRZbrain] ${pokemon.getDisplayName().string} ha eseguito: $actionType")
        } else if (!success && config.debugLogging) {
            println("[CRZbrain] ${pokemon.getDisplayName().string} non può eseguire: $actionType (cooldown o azione non valida)")
        }
    }
    
    /**
     * Spawns an entity tagged with BUBBLE_TAG and an empty name; tickBubbles reveals the text
     * later. A Pokémon with no entity gets no bubble and no map entries.
     */
    private fun spawnSpeechBubble(server: MinecraftServer, pokemon: Pokemon, text: String, durationTicks: Int = 60, charsPerTick: Int = 1) {
        val entity = pokemon.entity ?: return
        val level = entity.method_37908()

        val stand = class_1531(class_1299.field_6131, level)
        stand.method_5648(true)
        stand.method_5880(true)
        stand.method_5875(true)
        stand.method_5780(BUBBLE_TAG)

        // Posiziona lo stand subito usando offset per non attaccarlo all'entità
        stand.method_5814(entity.method_23317(), getBubbleY(entity), entity.method_23321())

        stand.method_5665(class_2561.method_43470(""))
        // The entity is added to the Pokémon's own level, so tickBubbles looks it up in every
        // level.
        level.method_8649(stand)

        // Tronca il testo se supera il limite
        val truncatedText = truncateText(text, ConfigManager.getConfig().bubbleMaxTextLength)

        // Salva i dati per l'animazione
        bubbleUntilTick[stand.method_5667()] = server.method_3780().toLong() + durationTicks
        // Registers the stand under the Pokémon's entity UUID, which is the key tickBubbles uses
        // to find the Pokémon again.
        bubbleStands[entity.method_5667()] = stand.method_5667()
        bubbleText[stand.method_5667()] = truncatedText
        bubbleProgress[stand.method_5667()] = 0
        bubbleSpeed[stand.method_5667()] = charsPerTick
    }

    /**
     * Runs three phases in order: expiry, following, then text reveal. Expired stands are removed
     * before they can be moved or renamed. It returns at once when nothing is tracked.
     */
    fun tickBubbles(server: MinecraftServer) {
        if (bubbleStands.isEmpty() && bubbleUntilTick.isEmpty()) return

        // A bubble spawned at tick 500 with 60 ticks expires on the first call where the tick is
        // 560 or more.
        val current = server.method_3780().toLong()
        val toRemove = mutableListOf<UUID>()
        // Rimuove le scadenze passate e raccoglie gli stand scaduti
        bubbleUntilTick.entries.removeIf { (standUuid, expireTick) ->
            if (expireTick <= current) {
                toRemove.add(standUuid)
                true
            } else false
        }
        if (toRemove.isNotEmpty()) {
            // Searches the level from method_30002 first, then every other level. An entity
            // missing from all of them is simply untracked.
            val level = server.method_30002()
            toRemove.forEach { stUuid ->
                (level.method_14190(stUuid) as? class_1531)?.apply { method_31472() } ?: run {
                    // Se non troviamo lo stand nell'overworld, cerchiamo in altri mondi
                    server.method_3738().forEach { otherLevel ->
                        if (otherLevel != level) {
                            (otherLevel.method_14190(stUuid) as? class_1531)?.apply { method_31472() }
                        }
                    }
                }
                // The Pokémon mapping is found by value, since bubbleStands is keyed by Pokémon.
                bubbleStands.entries.removeIf { it.value == stUuid }
                bubbleText.remove(stUuid)
                bubbleProgress.remove(stUuid)
                bubbleSpeed.remove(stUuid)
            }
        }

        // Segui i Pokémon e aggiorna l'animazione del testo
        val toRemovePokemon = mutableListOf<UUID>()
        // If either the Pokémon or its stand is no longer found, for example after recall or
        // unloading, the stand is discarded and all its data is dropped.
        bubbleStands.forEach { (pokemonUuid, standUuid) ->
            val level = server.method_30002()
            val poke = level.method_14190(pokemonUuid) ?: server.method_3738().firstNotNullOfOrNull { it.method_14190(pokemonUuid) }
            val stand = (level.method_14190(standUuid) as? class_1531) ?: server.method_3738().firstNotNullOfOrNull { it.method_14190(standUuid) as? class_1531 }
            if (poke != null && stand != null) {
                // ✅ SEGUI IL POKÉMON
                stand.method_5814(poke.method_23317(), getBubbleY(poke), poke.method_23321())
            } else {
                stand?.method_31472()
                toRemovePokemon += pokemonUuid
                bubbleUntilTick.remove(standUuid)
                bubbleText.remove(standUuid)
                bubbleProgress.remove(standUuid)
                bubbleSpeed.remove(standUuid)
            }
        }
        // Mappings are removed only after the loop over bubbleStands has finished.
        toRemovePokemon.forEach { bubbleStands.remove(it) }

        // Aggiorna il testo in modo type-writer
        val updates = mutableListOf<Triple<UUID, class_1531, String>>()
        // Progress grows by the speed and stops at the text length. A 25-character text at speed
        // 10 shows 10, 20 and then 25 characters, after which it is not renamed again.
        bubbleProgress.forEach { (standUuid, currentProgress) ->
            val fullText = bubbleText[standUuid] ?: return@forEach
            val speed = bubbleSpeed[standUuid] ?: 1

            val newProgress = (currentProgress + speed).coerceAtMost(fullText.length)
            bubbleProgress[standUuid] = newProgress

            // Se il progresso è cambiato, aggiorna il testo
            if (newProgress != currentProgress) {
                val textToShow = fullText.take(newProgress)
                // If the stand cannot be found, progress still advances but no name is set.
                server.method_3738().firstNotNullOfOrNull { it.method_14190(standUuid) as? class_1531 }?.let {
                    updates.add(Triple(standUuid, it, textToShow))
                }
            }
        }

        // Names are applied only after the loop over bubbleProgress has finished.
        updates.forEach { (_, stand, textToShow) ->
            stand.method_5665(class_2561.method_43470(textToShow))
        }
    }
    
    /**
     * Tronca il testo a maxLength caratteri, aggiungendo "..." se necessario
     */
    private fun truncateText(text: String, maxLength: Int): String {
        // A 14-character text with maxLength 10 becomes its first 7 characters plus "...", 10 in
        // total. When the text is longer, maxLength must be at least 3, since take rejects a
        // negative count.
        return if (text.length > maxLength) {
            "${text.take(maxLength - 3)}..."
        } else {
            text
        }
    }
    
    /**
     * Looks for tracked stands only in this world, yet clears every map, so stands in other worlds
     * become untracked. The tag scan then finds only stands in this world.
     */
    fun clearAllBubbles(world: class_3218) {
        // First remove tracked ArmorStands
        bubbleStands.values.forEach { standUuid ->
            (world.method_14190(standUuid) as? class_1531)?.method_31472()
        }
        bubbleUntilTick.clear()
        bubbleStands.clear()
        bubbleText.clear()
        bubbleProgress.clear()
        bubbleSpeed.clear()
        
        // Robust cleanup: scan all entities and discard ArmorStands with "Marker" tag
        world.method_27909().forEach { entity ->
            if (entity is class_1531) {
                // Removes every stand carrying BUBBLE_TAG, tracked or not.
                if (entity.method_5752().contains(BUBBLE_TAG)) {
                    entity.method_31472()
                }
            }
        }
    }

    /**
     * Does the same as clearAllBubbles for every world the server holds. No tracked stand is left
     * behind in another world.
     */
    fun clearAllBubblesFromServer(server: MinecraftServer) {
        // First remove tracked ArmorStands from all worlds
        bubbleStands.values.forEach { standUuid ->
            server.method_3738().forEach { world ->
                (world.method_14190(standUuid) as? class_1531)?.method_31472()
            }
        }
        bubbleUntilTick.clear()
        bubbleStands.clear()
        bubbleText.clear()
        bubbleProgress.clear()
        bubbleSpeed.clear()

        // Robust cleanup: scan all entities in all worlds
        server.method_3738().forEach { world ->
            world.method_27909().forEach { entity ->
                if (entity is class_1531) {
                    // The tag scan also catches stands that were left untracked by an earlier
                    // clear or by an overwritten Pokémon mapping.
                    if (entity.method_5752().contains(BUBBLE_TAG)) {
                        entity.method_31472()
                    }
                }
            }
        }
    }
}
