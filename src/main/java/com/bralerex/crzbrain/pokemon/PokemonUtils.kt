/*
 * Builds the data handed to the AI layer from a player's Cobblemon party and surroundings. Party
 * lookups scan the six slots: getActivePokemon keeps only living, sent-out Pokemon, and the find,
 * check and status helpers build on it or on the full party. toPokemonContext turns one Pokemon
 * into a PokemonContext. getWorldContext samples the player's world into a WorldContext, passing
 * the raw biome name through the two private string classifiers. The object holds no state, so its
 * functions can be called in any order.
 */
package com.bralerex.crzbrain.pokemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.ai.PokemonContext
import com.bralerex.crzbrain.ai.WorldContext
import net.minecraft.class_3222

object PokemonUtils {

    /**
     * Get the party Pokemon that are not fainted and currently sent out
     */
    fun getActivePokemon(player: class_3222): List<Pokemon> {
        val party = Cobblemon.storage.getParty(player)
        // Slots 0 through 5 are read in order, so results keep party order. A slot is kept only if
        // it holds a Pokemon with health above zero and a non-null entity, so a healthy Pokemon
        // still in its ball is left out.
        return (0 until 6).mapNotNull { slot ->
            val pokemon = party.get(slot)
            if (pokemon != null && pokemon.currentHealth > 0 && pokemon.entity != null) {
                pokemon
            } else null
        }
    }

    /**
     * Get all Pokemon from party (including fainted)
     */
    fun getAllPartyPokemon(player: class_3222): List<Pokemon> {
        val party = Cobblemon.storage.getParty(player)
        // Unlike getActivePokemon, only empty slots are dropped, so fainted and recalled Pokemon
        // are included.
        return (0 until 6).mapNotNull { slot ->
            party.get(slot)
        }
    }

    /**
     * Convert a Cobblemon Pokemon to our context model
     */
    fun toPokemonContext(pokemon: Pokemon): PokemonContext {
        // Get types safely
        val types = try {
            pokemon.species.types.map { it.name }
        } catch (e: Exception) {
            emptyList()
        }

        // Get status
        val status = try {
            pokemon.status?.status?.name?.method_12832()
        } catch (e: Exception) {
            null
        }

        // Get moves
        val moves = try {
            pokemon.moveSet.getMoves().filterNotNull().map { it.name }
        } catch (e: Exception) {
            emptyList()
        }

        // Each optional field sits in its own try, so one failing lookup falls back to its default
        // (an empty list, null, "hardy" or "unknown") instead of losing the whole context. The
        // uuid, level, health, friendship and shiny values are read unguarded, so an exception
        // there reaches the caller.
        return PokemonContext(
            uuid = pokemon.uuid.toString(),
            name = try { pokemon.getDisplayName().string } catch (e: Exception) { pokemon.species.name },
            species = try { pokemon.species.name } catch (e: Exception) { "unknown" },
            nickname = try { pokemon.nickname?.string } catch (e: Exception) { null },
            level = pokemon.level,
            nature = try { pokemon.nature.name.method_12832() } catch (e: Exception) { "hardy" },
            currentHp = pokemon.currentHealth,
            maxHp = pokemon.maxHealth,
            friendship = pokemon.friendship,
            types = types,
            heldItem = try { pokemon.heldItem().takeUnless { it.method_7960() }?.method_7909()?.method_7848()?.string } catch (e: Exception) { null },
            status = status,
            moves = moves,
            ability = try { pokemon.ability.name } catch (e: Exception) { "unknown" },
            isShiny = pokemon.shiny
        )
    }

    /**
     * Get current world context for AI
     */
    fun getWorldContext(player: class_3222): WorldContext {
        val world = player.method_37908()
        val pos = player.method_24515()
        
        // A biome entry without a key gives null here, which becomes "unknown" below. That value
        // passes unchanged through both classifiers, since neither matches it.
        val biomeKey = world.method_23753(pos).method_40230().orElse(null)
        val biomeName = biomeKey?.method_29177()?.method_12832() ?: "unknown"
        
        val weather = when {
            // The first true branch wins, so when method_8546 and method_8419 both hold, the
            // result is "thunderstorm".
            world.method_8546() -> "thunderstorm"
            world.method_8419() -> "rain"
            else -> "clear"
        }
        
        // Ticks within the current day; e.g. a clock of 30000 gives 6000, which falls in "day".
        // Ranges cover 0 to 23999, with 23000 and up reported as "dawn".
        val dayTime = world.method_8532() % 24000
        val timeOfDay = when (dayTime) {
            in 0L..5999L -> "morning"
            in 6000L..11999L -> "day"
            in 12000L..12999L -> "sunset"
            in 13000L..22999L -> "night"
            else -> "dawn"
        }

        val dimensionId = world.method_27983().method_29177().method_12832()
        
        // Scan for nearby entities
        val nearbyEntities = world.method_8335(player, player.method_5829().method_1014(16.0))
            .filter { it !is class_3222 }
            .take(10)
            .map { it.method_5864().method_5897().string }
            
        // Scan for nearby players (squared distance, i.e. within 16 blocks)
        val nearbyPlayers = world.method_18456()
            .filter { it != player && it.method_5858(player) < 256.0 }
            .take(5)
            .map { it.method_5477().string }
            
        // isUnderground needs both checks: a position where method_8311 is false but y is 60 or
        // higher, such as y 64, still counts as above ground.
        return WorldContext(
            biome = translateBiome(biomeName),
            weather = weather,
            timeOfDay = timeOfDay,
            dimension = dimensionId,
            playerName = player.method_5477().string,
            playerUuid = player.method_5845(),
            nearbyEntities = nearbyEntities,
            nearbyPlayers = nearbyPlayers,
            lightLevel = world.method_22339(pos),
            isUnderground = !world.method_8311(pos) && pos.method_10264() < 60,
            temperature = getBiomeTemperature(biomeName)
        )
    }

    /**
     * Translate biome names to more readable Italian
     */
    private fun translateBiome(biome: String): String {
        // Checks run top to bottom and match substrings, so the first hit decides: "snowy_taiga"
        // gives "taiga (freddo e boscoso)" and "frozen_ocean" gives "oceano". An unmatched name is
        // returned unchanged.
        return when {
            biome.contains("desert") -> "deserto (sabbioso e arido)"
            biome.contains("jungle") -> "giungla (vegetazione fitta)"
            biome.contains("forest") -> "foresta"
            biome.contains("plains") -> "pianura"
            biome.contains("ocean") -> "oceano"
            biome.contains("beach") -> "spiaggia"
            biome.contains("mountain") || biome.contains("peak") -> "montagna"
            biome.contains("swamp") -> "palude"
            biome.contains("taiga") -> "taiga (freddo e boscoso)"
            biome.contains("tundra") || biome.contains("snowy") -> "tundra innevata"
            biome.contains("savanna") -> "savana"
            biome.contains("badlands") -> "badlands (canyon aridi)"
            biome.contains("cave") -> "grotta"
            biome.contains("mushroom") -> "isola dei funghi"
            biome.contains("river") -> "fiume"
            biome.contains("nether") -> "Nether infernale"
            biome.contains("end") -> "End misterioso"
            else -> biome
        }
    }

    private fun getBiomeTemperature(biome: String): String {
        return when {
            // Order matters as in translateBiome, and any name containing none of the listed
            // words, such as "plains", is "moderate".
            biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna") -> "hot"
            biome.contains("snowy") || biome.contains("frozen") || biome.contains("ice") -> "cold"
            biome.contains("taiga") -> "cold"
            biome.contains("nether") -> "hot"
            biome.contains("end") -> "cold"
            else -> "moderate"
        }
    }

    /**
     * Check if player has any active Pokemon
     */
    fun hasActivePokemon(player: class_3222): Boolean {
        return getActivePokemon(player).isNotEmpty()
    }

    /**
     * Find a Pokemon by name or species
     */
    fun findPokemonByName(player: class_3222, name: String): Pokemon? {
        // Only active Pokemon are searched, in slot order. The first whose nickname or species
        // name equals the argument, ignoring case, is returned, so a fainted or recalled Pokemon
        // is never found here.
        return getActivePokemon(player).find { pokemon ->
            val nickname = pokemon.nickname?.string
            nickname?.equals(name, ignoreCase = true) == true ||
            pokemon.species.name.equals(name, ignoreCase = true)
        }
    }

    /**
     * Find a Pokemon by UUID
     */
    fun findPokemonByUuid(player: class_3222, uuid: String): Pokemon? {
        // Searches the whole party, so unlike findPokemonByName it also finds fainted and recalled
        // Pokemon. The match is an exact, case-sensitive compare against the UUID's toString form.
        return getAllPartyPokemon(player).find { it.uuid.toString() == uuid }
    }

    /**
     * Get Pokemon status description for AI context
     */
    fun getPokemonStatusDescription(pokemon: Pokemon): String {
        // The percentage is truncated, not rounded: 29 of 120 HP is 24.17, giving 24 and
        // "gravemente ferito", while 30 of 120 gives exactly 25 and "ferito".
        val hpPercent = (pokemon.currentHealth.toDouble() / pokemon.maxHealth * 100).toInt()
        val status = pokemon.status?.status?.name?.method_12832()
        
        val healthDesc = when {
            hpPercent <= 0 -> "svenuto"
            hpPercent < 25 -> "gravemente ferito"
            hpPercent < 50 -> "ferito"
            hpPercent < 75 -> "lievemente ferito"
            else -> "in salute"
        }
        
        // A null status, or any status name other than the five listed, adds nothing, so the
        // result is the health phrase alone.
        val statusDesc = when (status) {
            "freeze" -> ", congelato"
            "poison" -> ", avvelenato"
            "burn" -> ", bruciato"
            "sleep" -> ", addormentato"
            "paralysis" -> ", paralizzato"
            else -> ""
        }
        
        return "$healthDesc$statusDesc"
    }
}
