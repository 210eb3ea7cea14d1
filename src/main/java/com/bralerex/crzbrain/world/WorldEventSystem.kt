/*
 * Keeps, for each player, the last seen weather label, time-of-day band and biome path, and when a
 * periodic call finds one of them changed, the player's active Pokemon react with chat lines, mood
 * changes and dialogue triggers. checkWorldEventsForPlayer is the single entry point. It works out
 * the three labels, compares each with its map, calls the matching change handler and then stores
 * the new label. It also fires a random ambient reaction on about one call in ten. Reactions key
 * on each Pokemon's first species type and on substring matches against the biome path from
 * biomePreferences. The three ConcurrentHashMaps are emptied by cleanup, or for one player by
 * cleanupPlayer, while getEnvironmentContext recomputes the labels in Italian without touching any
 * state.
 */
package com.bralerex.crzbrain.world

import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.dialogue.DialogueSystem
import com.bralerex.crzbrain.mood.Mood
import com.bralerex.crzbrain.mood.MoodSystem
import com.bralerex.crzbrain.pokemon.PokemonUtils
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema di eventi mondo che rendono i Pokemon reattivi all'ambiente
 * Meteo, ora del giorno, biomi, cambiamenti ambientali
 */
object WorldEventSystem {
    
    // Cache per tracking stato precedente
    private val lastWeatherState = ConcurrentHashMap<UUID, String>()
    /**
     * Stores the English band label (morning, day, sunset, night, dawn) last seen for each player
     * UUID.
     */
    private val lastTimeState = ConcurrentHashMap<UUID, String>()
    /**
     * Stores the biome path last seen for each player, or "unknown" when no key could be resolved.
     */
    private val lastBiome = ConcurrentHashMap<UUID, String>()
    
    // Preferenze biomi per tipo
    private val biomePreferences = mapOf(
        "fire" to BiomePreference(
            loved = listOf("desert", "badlands", "savanna", "nether"),
            hated = listOf("ocean", "frozen", "snowy", "ice"),
            neutral = listOf("plains", "forest")
        ),
        "water" to BiomePreference(
            loved = listOf("ocean", "river", "beach", "swamp"),
            hated = listOf("desert", "badlands", "nether"),
            neutral = listOf("plains", "forest")
        ),
        "grass" to BiomePreference(
            loved = listOf("forest", "jungle", "plains", "flower"),
            hated = listOf("desert", "badlands", "nether", "frozen"),
            neutral = listOf("swamp", "taiga")
        ),
        "ice" to BiomePreference(
            loved = listOf("snowy", "frozen", "ice", "taiga"),
            hated = listOf("desert", "nether", "badlands", "jungle"),
            neutral = listOf("mountain", "plains")
        ),
        "electric" to BiomePreference(
            loved = listOf("plains", "thunderstorm"),
            hated = listOf("underground", "cave"),
            neutral = listOf("forest", "mountain")
        ),
        "ground" to BiomePreference(
            loved = listOf("desert", "badlands", "cave", "underground"),
            hated = listOf("ocean", "river"),
            neutral = listOf("plains", "mountain")
        ),
        "rock" to BiomePreference(
            loved = listOf("mountain", "cave", "badlands", "underground"),
            hated = listOf("ocean", "swamp"),
            neutral = listOf("desert", "plains")
        ),
        "ghost" to BiomePreference(
            loved = listOf("swamp", "end", "cave", "underground"),
            hated = listOf("plains", "flower"),
            neutral = listOf("forest", "mountain")
        ),
        "dark" to BiomePreference(
            loved = listOf("cave", "underground", "swamp", "nether"),
            hated = listOf("flower", "beach"),
            neutral = listOf("forest", "mountain")
        ),
        "fairy" to BiomePreference(
            loved = listOf("flower", "forest", "mushroom"),
            hated = listOf("nether", "badlands", "underground"),
            neutral = listOf("plains", "jungle")
        ),
        "dragon" to BiomePreference(
            loved = listOf("mountain", "end", "badlands"),
            hated = listOf("ice", "frozen"),
            neutral = listOf("plains", "forest")
        ),
        "psychic" to BiomePreference(
            loved = listOf("end", "mushroom", "flower"),
            hated = listOf("nether", "underground"),
            neutral = listOf("forest", "plains")
        ),
        "flying" to BiomePreference(
            loved = listOf("mountain", "plains", "beach"),
            hated = listOf("underground", "cave"),
            neutral = listOf("forest", "jungle")
        )
    )
    
    /**
     * Each list holds substrings matched with contains against a biome path, so "ocean" also
     * matches any longer path that includes it. Callers test loved before hated, so a path that
     * matches entries in both lists counts as loved.
     */
    data class BiomePreference(
        val loved: List<String>,
        val hated: List<String>,
        val neutral: List<String>
    )
    
    /**
     * Registra i listener per eventi mondo
     * Nota: Il tracking è ora gestito tramite TickOptimizationSystem
     */
    fun register() {
        println("[CRZbrain] Sistema Eventi Mondo: ATTIVO (via TickOptimizationSystem)")
    }
    
    /**
     * Controlla e triggera eventi mondo per un giocatore
     * Chiamato dal TickOptimizationSystem periodicamente
     */
    fun checkWorldEventsForPlayer(player: class_3222) {
        // All three checks follow the same pattern: read the current value, fire the handler only
        // if a stored value exists and differs, then store the current value. So the first call
        // for a player only seeds the maps and fires nothing.
        val world = player.method_51469()
        val playerUuid = player.method_5667()
        
        // --- CHECK METEO ---
        val currentWeather = when {
            // The first true branch wins, so when both world checks hold the label is
            // "thunderstorm", never "rain".
            world.method_8546() -> "thunderstorm"
            world.method_8419() -> "rain"
            else -> "clear"
        }
        
        val previousWeather = lastWeatherState[playerUuid]
        if (previousWeather != null && previousWeather != currentWeather) {
            onWeatherChange(player, previousWeather, currentWeather)
        }
        // The map is written only after the handler has run, so the next call compares against
        // this call's weather even if the handler returned early because there were no active
        // Pokemon.
        lastWeatherState[playerUuid] = currentWeather
        
        // --- CHECK ORA ---
        val time = world.method_8532() % 24000
        // Ranges cover 0..23999 in order; 23000..23999 is the only span that reaches else, so
        // "dawn" lasts 1000 ticks, as "sunset" does. These bounds must stay in step
        // with getEnvironmentContext, which repeats them with Italian labels.
        val timeOfDay = when {
            // A negative remainder would match none of these ranges and would also fall through to
            // "dawn".
            time in 0..5999 -> "morning"
            time in 6000..11999 -> "day"
            time in 12000..12999 -> "sunset"
            time in 13000..22999 -> "night"
            else -> "dawn"
        }
        
        val previousTime = lastTimeState[playerUuid]
        if (previousTime != null && previousTime != timeOfDay) {
            onTimeChange(player, previousTime, timeOfDay)
        }
        lastTimeState[playerUuid] = timeOfDay
        
        // --- CHECK BIOMA ---
        val biomeKey = world.method_23753(player.method_24515()).method_40230().orElse(null)
        // If the biome key or either later step gives nothing, the label becomes "unknown". A move
        // to or from "unknown" still counts as a biome change and reaches onBiomeChange.
        val currentBiome = biomeKey?.method_29177()?.method_12832() ?: "unknown"
        
        val previousBiome = lastBiome[playerUuid]
        if (previousBiome != null && previousBiome != currentBiome) {
            onBiomeChange(player, previousBiome, currentBiome)
        }
        lastBiome[playerUuid] = currentBiome
        
        // --- EVENTI CASUALI ---
        if (Random.nextDouble() < 0.10) {
            // This runs on about 10% of calls whether or not anything changed, using the labels
            // just computed.
            triggerEnvironmentReaction(player, currentWeather, timeOfDay, currentBiome)
        }
    }
    
    /**
     * Gestisce cambio meteo
     */
    private fun onWeatherChange(player: class_3222, oldWeather: String, newWeather: String) {
        // An empty party returns before the dialogue roll too, so no weather dialogue fires
        // without active Pokemon.
        val activePokemons = PokemonUtils.getActivePokemon(player)
        if (activePokemons.isEmpty()) return
        
        for (pokemon in activePokemons) {
            // The lowercased name of the first species type is used as the key. A species with no
            // types becomes "normal", which has no entry in getWeatherReaction, so it never reacts
            // to weather.
            val primaryType = pokemon.species.types.firstOrNull()?.name?.lowercase() ?: "normal"
            val reaction = getWeatherReaction(primaryType, newWeather)
            
            // Each Pokemon rolls its own 60% chance. Because the message names a type group rather
            // than the Pokemon, two water Pokemon entering rain can send the same line twice.
            if (reaction != null && Random.nextDouble() < 0.6) {
                sendWorldMessage(player, reaction.first, reaction.second)
                
                // Aggiorna mood
                when (reaction.second) {
                    // Mood is chosen from the message color. Any color other than these three
                    // leaves mood as it was, so lines such as the water thunderstorm one only
                    // print a message.
                    class_124.field_1060 -> MoodSystem.setMood(pokemon.uuid, Mood.HAPPY, 60)
                    class_124.field_1061 -> MoodSystem.setMood(pokemon.uuid, Mood.SAD, 50)
                    class_124.field_1054 -> MoodSystem.setMood(pokemon.uuid, Mood.EXCITED, 70)
                    else -> {}
                }
            }
        }
        
        // Commento meteo dal Pokemon attivo
        if (Random.nextDouble() < 0.5) {
            // This is rolled once per change, not once per Pokemon, with an empty message and a
            // context key built from the new label, for example "weather_change_rain".
            DialogueSystem.processPlayerMessage(player, "", "weather_change_$newWeather")
        }
    }
    
    /**
     * Gestisce cambio ora
     */
    private fun onTimeChange(player: class_3222, oldTime: String, newTime: String) {
        val activePokemons = PokemonUtils.getActivePokemon(player)
        if (activePokemons.isEmpty()) return
        
        for (pokemon in activePokemons) {
            val primaryType = pokemon.species.types.firstOrNull()?.name?.lowercase() ?: "normal"
            
            // Only sunset, night and morning are handled here, so a change into "day" or "dawn"
            // gives no per-Pokemon reaction. Types outside the listed pairs get nothing at night
            // or morning.
            when {
                // Tramonto
                newTime == "sunset" -> {
                    if (Random.nextDouble() < 0.2) {
                        sendWorldMessage(player, "${pokemon.getDisplayName().string} guarda il tramonto...", class_124.field_1065)
                        MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 50)
                    }
                }
                // Notte
                newTime == "night" -> {
                    when (primaryType) {
                        "dark", "ghost" -> {
                            if (Random.nextDouble() < 0.5) {
                                sendWorldMessage(player, "${pokemon.getDisplayName().string} si risveglia nell'oscurita'!", class_124.field_1064)
                                MoodSystem.setMood(pokemon.uuid, Mood.EXCITED, 70)
                            }
                        }
                        "fairy", "grass" -> {
                            if (Random.nextDouble() < 0.3) {
                                sendWorldMessage(player, "${pokemon.getDisplayName().string} sembra assonnato...", class_124.field_1080)
                                MoodSystem.setMood(pokemon.uuid, Mood.TIRED, 50)
                            }
                        }
                    }
                }
                // Mattina
                newTime == "morning" -> {
                    when (primaryType) {
                        "flying", "fire", "grass" -> {
                            if (Random.nextDouble() < 0.4) {
                                sendWorldMessage(player, "${pokemon.getDisplayName().string} saluta il nuovo giorno con energia!", class_124.field_1054)
                                MoodSystem.setMood(pokemon.uuid, Mood.HAPPY, 60)
                            }
                        }
                        "dark", "ghost" -> {
                            if (Random.nextDouble() < 0.3) {
                                sendWorldMessage(player, "${pokemon.getDisplayName().string} cerca un posto ombreggiato...", class_124.field_1080)
                                MoodSystem.setMood(pokemon.uuid, Mood.TIRED, 40)
                            }
                        }
                    }
                }
            }
        }
        
        // Commento cambio ora dal Pokemon attivo
        if ((newTime == "night" || newTime == "morning") && Random.nextDouble() < 0.4) {
            // Only transitions into night or morning can trigger dialogue, with a single 40% roll
            // per change.
            DialogueSystem.processPlayerMessage(player, "", "time_$newTime")
        }
    }
    
    /**
     * Gestisce cambio bioma
     */
    private fun onBiomeChange(player: class_3222, oldBiome: String, newBiome: String) {
        val activePokemons = PokemonUtils.getActivePokemon(player)
        if (activePokemons.isEmpty()) return
        
        for (pokemon in activePokemons) {
            val primaryType = pokemon.species.types.firstOrNull()?.name?.lowercase() ?: "normal"
            // Types with no entry in biomePreferences, such as "normal" or "fighting", skip the
            // biome reaction entirely.
            val preference = biomePreferences[primaryType]
            
            if (preference != null) {
                val reaction = getBiomeReaction(pokemon, newBiome, preference)
                
                if (reaction != null && Random.nextDouble() < 0.5) {
                    sendWorldMessage(player, reaction.first, reaction.second)
                    
                    // Aggiorna mood in base al bioma
                    when {
                        // This repeats getBiomeReaction's loved-then-hated order, so the mood
                        // always matches the message shown. A non-null reaction means one list
                        // matched, so one of the two branches always runs.
                        preference.loved.any { newBiome.contains(it) } -> 
                            MoodSystem.setMood(pokemon.uuid, Mood.HAPPY, 70)
                        preference.hated.any { newBiome.contains(it) } -> 
                            MoodSystem.setMood(pokemon.uuid, Mood.SAD, 50)
                    }
                }
            }
        }
        
        // Commento esplorazione dal Pokemon attivo
        if (Random.nextDouble() < 0.3) {
            // This 30% roll happens after the loop whether or not any Pokemon reacted, as long as
            // the party is not empty.
            DialogueSystem.processPlayerMessage(player, "", "biome_change")
        }
    }
    
    /**
     * Triggera reazione ambientale casuale
     */
    private fun triggerEnvironmentReaction(player: class_3222, weather: String, time: String, biome: String) {
        val activePokemons = PokemonUtils.getActivePokemon(player)
        if (activePokemons.isEmpty()) return
        
        // One random active Pokemon is checked, and only the first matching branch applies. For
        // example, an electric type during a night thunderstorm gets only the thunder line, and a
        // ghost type in clear night weather reaches the ghost branch.
        val pokemon = activePokemons.random()
        val primaryType = pokemon.species.types.firstOrNull()?.name?.lowercase() ?: "normal"
        val name = pokemon.getDisplayName().string
        
        when {
            weather == "thunderstorm" && primaryType == "electric" -> {
                sendWorldMessage(player, "$name assorbe energia dal temporale!", class_124.field_1054)
                MoodSystem.setMood(pokemon.uuid, Mood.EXCITED, 80)
            }
            weather == "rain" && primaryType == "water" -> {
                sendWorldMessage(player, "$name gioca felice sotto la pioggia!", class_124.field_1075)
                MoodSystem.setMood(pokemon.uuid, Mood.PLAYFUL, 70)
            }
            weather == "rain" && primaryType == "fire" -> {
                sendWorldMessage(player, "$name cerca riparo dalla pioggia...", class_124.field_1080)
                MoodSystem.setMood(pokemon.uuid, Mood.SAD, 40)
            }
            // "day" covers only ticks 6000..11999, so a fire type in clear weather during the
            // "morning" band gets no reaction here.
            weather == "clear" && primaryType == "fire" && time == "day" -> {
                sendWorldMessage(player, "$name si crogiola al sole!", class_124.field_1065)
                MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 60)
            }
            time == "night" && primaryType == "ghost" -> {
                // This branch prints a message but sets no mood.
                sendWorldMessage(player, "$name fluttua misteriosamente nell'oscurita'...", class_124.field_1064)
            }
            // The plain substring "snow" matches any biome path containing it, such as one
            // starting with "snowy".
            biome.contains("snow") && primaryType == "ice" -> {
                sendWorldMessage(player, "$name rotola felicemente nella neve!", class_124.field_1068)
                MoodSystem.setMood(pokemon.uuid, Mood.PLAYFUL, 80)
            }
        }
    }
    
    /**
     * Ottiene la reazione meteo per un tipo
     */
    private fun getWeatherReaction(type: String, weather: String): Pair<String, class_124>? {
        // The function returns a message and color for the whole type group, or null for any
        // weather or type not listed. A null result means no message and no mood change in
        // onWeatherChange.
        return when (weather) {
            "thunderstorm" -> when (type) {
                "flying" -> Pair("I Pokemon Volanti cercano riparo dai fulmini!", class_124.field_1061)
                "electric" -> Pair("I Pokemon Elettro sono elettrizzati dal temporale!", class_124.field_1054)
                "water" -> Pair("I Pokemon Acqua nuotano nella tempesta!", class_124.field_1075)
                else -> null
            }
            "rain" -> when (type) {
                "water" -> Pair("I Pokemon Acqua gioiscono per la pioggia!", class_124.field_1075)
                "electric" -> Pair("I Pokemon Elettro sentono l'energia nell'aria umida!", class_124.field_1054)
                "fire" -> Pair("I Pokemon Fuoco non apprezzano questa pioggia...", class_124.field_1080)
                "grass" -> Pair("I Pokemon Erba si rinfrescano con la pioggia!", class_124.field_1060)
                else -> null
            }
            "clear" -> when (type) {
                "fire" -> Pair("I Pokemon Fuoco brillano sotto il sole!", class_124.field_1065)
                "grass" -> Pair("I Pokemon Erba fanno la fotosintesi!", class_124.field_1060)
                "dark", "ghost" -> Pair("I Pokemon Spettro/Buio preferirebbero meno luce...", class_124.field_1080)
                else -> null
            }
            else -> null
        }
    }
    
    /**
     * Unlike the weather lines, this message names the Pokemon. It returns null for neutral or
     * unmatched biomes, so onBiomeChange does nothing for them.
     */
    private fun getBiomeReaction(pokemon: Pokemon, newBiome: String, preference: BiomePreference): Pair<String, class_124>? {
        val name = pokemon.getDisplayName().string
        return when {
            preference.loved.any { newBiome.contains(it) } -> 
                Pair("$name adora questo posto!", class_124.field_1060)
            preference.hated.any { newBiome.contains(it) } -> 
                Pair("$name non sembra a suo agio qui...", class_124.field_1061)
            else -> null
        }
    }
    
    /**
     * Ottiene contesto ambientale corrente per il giocatore
     */
    fun getEnvironmentContext(player: class_3222): String {
        // This is stateless and reads the same world values as checkWorldEventsForPlayer but
        // labels them in Italian. With clear weather at tick 7000 and no biome key it returns
        // "Meteo: sereno, Ora: giorno, Bioma: sconosciuto".
        val world = player.method_51469()
        val weather = when {
            world.method_8546() -> "temporale"
            world.method_8419() -> "pioggia"
            else -> "sereno"
        }
        
        val t = world.method_8532() % 24000
        val time = when {
            t in 0..5999 -> "mattina"
            t in 6000..11999 -> "giorno"
            t in 12000..12999 -> "tramonto"
            t in 13000..22999 -> "notte"
            else -> "alba"
        }
        
        val biomeKey = world.method_23753(player.method_24515()).method_40230().orElse(null)
        val biome = biomeKey?.method_29177()?.method_12832() ?: "sconosciuto"
        
        return "Meteo: $weather, Ora: $time, Bioma: $biome"
    }
    
    private fun sendWorldMessage(player: class_3222, message: String, color: class_124) {
        // The text is assembled from four parts appended to an empty root: the opening bracket,
        // the tag "MONDO", the closing bracket with a space, and the message. Only the tag takes
        // the passed color, together with one fixed extra formatting. The brackets and the message
        // keep fixed styles whatever color is passed.
        val text = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("MONDO").method_27695(color, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))
        player.method_7353(text, false)
    }
    
    /**
     * Cleanup cache
     */
    fun cleanup() {
        // This clears every player at once, so the next check for each player only re-seeds the
        // maps and fires no change events.
        lastWeatherState.clear()
        lastTimeState.clear()
        lastBiome.clear()
    }
    
    /**
     * Cleanup specifico per giocatore
     */
    fun cleanupPlayer(playerUuid: String) {
        // The key arrives as a string and is parsed first. A malformed string throws, the
        // exception is swallowed and nothing is removed. Entries stay in the maps until this call
        // or cleanup removes them.
        try {
            val uuid = UUID.fromString(playerUuid)
            lastWeatherState.remove(uuid)
            lastTimeState.remove(uuid)
            lastBiome.remove(uuid)
        } catch (e: Exception) {}
    }
}
