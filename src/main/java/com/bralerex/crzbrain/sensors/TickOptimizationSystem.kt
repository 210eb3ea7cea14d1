package com.bralerex.crzbrain.sensors

import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.pokemon.PokemonUtils
import com.bralerex.crzbrain.social.PokemonRelationshipSystem
import com.bralerex.crzbrain.world.WorldEventSystem
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * Sistema di ottimizzazione dei tick rate per ridurre il carico del server.
 *
 * Ottimizzazioni implementate:
 * 1. Cached active Pokemon list
 * 2. Distance LOD — Pokemon lontani dal player aggiornati meno spesso
 * 3. Staggered tick rates — Pokemon distribuiti su tick diversi per evitare spike
 * 4. Unified server tick dispatch — singolo END_SERVER_TICK event
 * 5. WorldEvent + Relationship tick — dispatchati da un singolo handler centralizzato
 */
object TickOptimizationSystem {

    // === 1. CACHED ACTIVE POKEMON LIST ===
    // Cache per player UUID -> (timestamp ultimo refresh, lista cached di Pokemon)
    private val playerPokemonCache = ConcurrentHashMap<UUID, CachedPokemonList>()
    /**
     * 40 ticks is 2 seconds at 20 ticks per second.
     */
    private const val CACHE_TTL_TICKS = 40L // Refresh ogni 2 secondi

    data class CachedPokemonList(val pokemon: List<Pokemon>, val cachedAtTick: Long)

    // === 2. DISTANCE LOD ===
    // Pokemon lontani dal player (>16 blocchi) vengono aggiornati con intervallo ridotto
    private val pokemonDistanceTier = ConcurrentHashMap<UUID, DistanceTier>()
    private val FAR_THRESHOLD_SQ = 16.0 * 16.0 // 16 blocchi al quadrato
    private const val DISTANCE_RECALC_INTERVAL = 20L // Ricalcola ogni secondo
    private var lastDistanceRecalcTick = 0L

    enum class DistanceTier {
        NEAR,   // <= 16 blocchi: aggiornamento standard
        FAR     // > 16 blocchi: aggiornamento dimezzato
    }

    // === 3. STAGGERED TICK RATES ===
    // Per evitare che TUTTI i Pokemon vengano aggiornati allo stesso tick,
    // li distribuiamo su 2 gruppi che vengono alternati.
    // Questo dimezza il picco di carico per tick.
    private const val STAGGER_GROUPS = 2

    fun register() {
        // Singolo END_SERVER_TICK per distribuire il carico
        ServerTickEvents.END_SERVER_TICK.register { server ->
            val currentTick = server.method_3780().toLong()

            // Ricalcola distance tiers periodicamente (non ogni tick)
            if (currentTick - lastDistanceRecalcTick >= DISTANCE_RECALC_INTERVAL) {
                // The timestamp is stored before the recalculation runs, so the next recalculation
                // happens 20 ticks later.
                lastDistanceRecalcTick = currentTick
                recalculateDistanceTiers(server, currentTick)
            }

            // Processa command system con stagger e LOD
            val players = server.method_3760().method_14571()

            // Un singolo handler con contatori interni per player:
            // - WorldEventSystem: ogni 1200 tick (1 minuto)
            // - Relationship: ogni 2400 tick (2 minuti)
            for (player in players) {
                val activePokemon = getCachedActivePokemon(player, currentTick)

                // Command system con stagger
                updateCommandSystemStaggered(player, activePokemon, currentTick)

                // World Events check ogni 1200 tick
                val playerUuid = player.method_5667()
                // A missing entry counts as tick 0, so the first check fires once the server tick
                // reaches 1200. It does not fire on join.
                val lastWE = playerLastWorldEventTick[playerUuid] ?: 0L
                if (currentTick - lastWE >= WORLD_EVENT_INTERVAL) {
                    playerLastWorldEventTick[playerUuid] = currentTick
                    // Runs once per player per interval, inside the same single tick handler.
                    WorldEventSystem.checkWorldEventsForPlayer(player)
                }

                // Relationship tick ogni 2400 tick con 15% probabilita
                val lastRL = playerLastRelationshipTick[playerUuid] ?: 0L
                if (currentTick - lastRL >= RELATIONSHIP_INTERVAL) {
                    // The timestamp is updated before the 15% roll. A failed roll therefore waits
                    // another 2400 ticks, giving about one relationship tick per 16000 ticks on
                    // average.
                    playerLastRelationshipTick[playerUuid] = currentTick
                    if (Random.nextDouble() < 0.15) {
                        PokemonRelationshipSystem.tickForPlayer(player)
                    }
                }
            }
        }
        // Printed once per register call, which also adds one more tick handler each time.
        println("[CRZbrain] TickOptimizationSystem: ATTIVO (cache, LOD, stagger, unified dispatch)")
    }

    // Contatori per WorldEvent e Relationship tick (distribuiti nel loop principale)
    private val playerLastWorldEventTick = ConcurrentHashMap<UUID, Long>()
    private val playerLastRelationshipTick = ConcurrentHashMap<UUID, Long>()

    // WorldEvent ogni 1200 tick (1 minuto)
    private const val WORLD_EVENT_INTERVAL = 1200L
    // Relationship ogni 2400 tick (2 minuti)
    private const val RELATIONSHIP_INTERVAL = 2400L
    private const val COMMAND_COMBAT_INTERVAL = 10L
    private const val COMMAND_PASSIVE_INTERVAL = 20L

    /**
     * Aggiorna il command system con stagger e Distance LOD.
     * Invece di processare TUTTI i Pokemon ogni N tick, processa solo 1/STAGGER_GROUPS
     * per tick T, e gli altri a meta' intervallo.
     *
     * Per Pokemon LONTANI (FAR tier), l'intervallo e' raddoppiato.
     */
    private fun updateCommandSystemStaggered(player: class_3222, activePokemon: List<Pokemon>, currentTick: Long) {
        for (pokemon in activePokemon) {
            // Controlla se questo Pokemon ha comandi attivi (in-memory check veloce)
            val state = PokemonCommandSystem.getState(pokemon.uuid)
            // These states skip command updates entirely. Any state not listed here falls through
            // to the interval check.
            if (state == PokemonCommandSystem.CommandState.IDLE ||
                state == PokemonCommandSystem.CommandState.SITTING ||
                state == PokemonCommandSystem.CommandState.SLEEPING ||
                state == PokemonCommandSystem.CommandState.EATING ||
                state == PokemonCommandSystem.CommandState.DANCING ||
                state == PokemonCommandSystem.CommandState.PLAYING ||
                state == PokemonCommandSystem.CommandState.STAYING) continue

            // Determina intervallo basato sullo stato
            val baseInterval = when (state) {
                // ATTACKING is polled every 10 ticks. Every other active state is polled every 20.
                PokemonCommandSystem.CommandState.ATTACKING -> COMMAND_COMBAT_INTERVAL
                else -> COMMAND_PASSIVE_INTERVAL
            }

            // Applica stagger: il Pokemon e' assegnato a un gruppo basato sul suo hash
            val group = (pokemon.uuid.hashCode() and 0x7FFFFFFF) % STAGGER_GROUPS
            // Spreads Pokémon across groups by UUID hash. With baseInterval 20, group 0 runs when
            // the tick mod 20 is 0 and group 1 when it is 10. With baseInterval 10, the groups run
            // at mod 10 equal to 0 and 5.
            val staggerOffset = group * (baseInterval / STAGGER_GROUPS)

            // Controlla se e' il turno di questo Pokemon (con stagger)
            if ((currentTick + staggerOffset) % baseInterval != 0L) continue

            // LOD: Pokemon lontani dal player vengono aggiornati meno spesso
            val tier = pokemonDistanceTier[pokemon.uuid]
            // FAR Pokémon run only when tick / baseInterval is even. Group 1 at interval 20 runs
            // at ticks 10 and 50 but skips 30, so it runs every 40 ticks. A Pokémon with no tier
            // entry is treated as NEAR.
            if (tier == DistanceTier.FAR) {
                // Per Pokemon lontani, raddoppia l'intervallo (salta meta' dei tick)
                if ((currentTick / baseInterval) % 2 != 0L) continue
            }

            // Aggiorna questo Pokemon
            PokemonCommandSystem.updateSinglePokemon(pokemon, player)
        }
    }

    /**
     * Restituisce la lista dei Pokemon attivi del player, con caching.
     */
    fun getCachedActivePokemon(player: class_3222, currentTick: Long): List<Pokemon> {
        val cached = playerPokemonCache[player.method_5667()]
        // An entry cached at tick 100 is served through tick 139 and refreshed at 140. Every
        // caller within that window gets the same list instance.
        if (cached != null && currentTick - cached.cachedAtTick < CACHE_TTL_TICKS) {
            return cached.pokemon
        }

        // Cache scaduta o missing — refresh
        val fresh = PokemonUtils.getActivePokemon(player)
        playerPokemonCache[player.method_5667()] = CachedPokemonList(fresh, currentTick)
        return fresh
    }

    /**
     * Invalida la cache per un player.
     */
    fun invalidateCache(playerUuid: UUID) {
        // The next getCachedActivePokemon call refetches the list, whatever the TTL.
        playerPokemonCache.remove(playerUuid)
    }

    /**
     * Ricalcola i distance tiers per tutti i Pokemon attivi.
     */
    private fun recalculateDistanceTiers(server: MinecraftServer, currentTick: Long) {
        val players = server.method_3760().method_14571()
        for (player in players) {
            // This may refresh the cache, so the player loop in the same tick reuses the list
            // fetched here.
            val activePokemon = getCachedActivePokemon(player, currentTick)
            for (pokemon in activePokemon) {
                val entity = pokemon.entity
                if (entity != null) {
                    // Comparing squared distance against 256 avoids a square root. Exactly 16
                    // blocks still counts as NEAR.
                    val distSq = entity.method_5858(player)
                    pokemonDistanceTier[pokemon.uuid] = if (distSq > FAR_THRESHOLD_SQ) {
                        DistanceTier.FAR
                    } else {
                        DistanceTier.NEAR
                    }
                } else {
                    // Pokemon non e' in-world — rimuovi dal tier tracking
                    pokemonDistanceTier.remove(pokemon.uuid)
                }
            }
        }
    }

    /**
     * Cleanup completo.
     */
    fun cleanup() {
        playerPokemonCache.clear()
        pokemonDistanceTier.clear()
        playerLastWorldEventTick.clear()
        playerLastRelationshipTick.clear()
        // With the timestamp at 0, the next server tick at or past 20 recalculates tiers
        // immediately.
        lastDistanceRecalcTick = 0L
    }

    /**
     * Cleanup per un singolo Pokemon.
     */
    fun cleanupPokemon(pokemonId: String) {
        // A pokemonId that is not a valid UUID string is ignored without error.
        try {
            val uuid = UUID.fromString(pokemonId)
            pokemonDistanceTier.remove(uuid)
        } catch (_: Exception) {}
    }

    /**
     * Cleanup per un singolo player.
     */
    fun cleanupPlayer(playerUuid: UUID) {
        // Pokémon distance tiers are kept here. They are removed only by cleanupPokemon, cleanup,
        // or a recalculation that finds no entity.
        playerPokemonCache.remove(playerUuid)
        playerLastWorldEventTick.remove(playerUuid)
        playerLastRelationshipTick.remove(playerUuid)
    }
}
