/*
 * Runs an automatic bodyguard routine for each trainer's active Pokemon. Once every
 * UPDATE_INTERVAL ticks, a server-tick handler walks every online player and scans around them for
 * hostile mobs and remembered hostile players; each Pokemon with a DefenseState then steps toward
 * its target, strikes it or heads back to its trainer. A damage-event handler records players who
 * hurt a trainer and retargets defenders, feeding the same state. All shared state lives in
 * concurrent maps keyed by Pokemon or trainer UUID: per-defender DefenseState, attack cooldowns,
 * per-target move memory that biases later move choice, and message throttles. Damage comes from a
 * simplified Pokemon formula, scaled down, reduced by armor and applied with the Pokemon entity as
 * attacker.
 */
package com.bralerex.crzbrain.combat

import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.moves.categories.DamageCategories
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.friendship.FriendshipBonusSystem
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.mood.Mood
import com.bralerex.crzbrain.mood.MoodSystem
import com.bralerex.crzbrain.pokemon.PokemonUtils
import com.bralerex.crzbrain.sensors.PokemonCommandSystem
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_124
import net.minecraft.class_1282
import net.minecraft.class_1309
import net.minecraft.class_1588
import net.minecraft.class_1657
import net.minecraft.class_238
import net.minecraft.class_2394
import net.minecraft.class_2398
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Sistema di difesa autonoma dei Pokemon
 * Protegge automaticamente l'allenatore da minacce (mob ostili, altri giocatori)
 */
object PokemonDefenseSystem {
    
    // Configurazione
    private const val UPDATE_INTERVAL = 20L // 1 secondo
    /**
     * Sets the threat scan box (twice this value horizontally, once vertically) and is the
     * distance at which a threat's closeness factor drops to 0.
     */
    private const val THREAT_DETECTION_RADIUS = 12.0
    /**
     * A defender farther than this from its target only steps closer during an update and does not
     * attack.
     */
    private const val ATTACK_RANGE = 3.0
    /**
     * returnToTrainer moves a Pokemon only when it is farther than this from the trainer; inside
     * this range the Pokemon is left where it is.
     */
    private const val PROTECTION_RANGE = 8.0
    /**
     * In milliseconds. A player who hurt the trainer counts as hostile only while now minus the
     * recorded hit time is below this; both detectThreats and cleanupHostilePlayers check it.
     */
    private const val HOSTILE_PLAYER_MEMORY_DURATION = 60000L // 1 minuto
    
    // Moltiplicatori di danno per tipo di mossa
    private val TYPE_DAMAGE_MULTIPLIERS = mapOf(
        "fire" to 1.2f,
        "water" to 1.1f,
        "grass" to 0.95f,
        "electric" to 1.15f,
        "ice" to 1.1f,
        "fighting" to 1.25f,
        "poison" to 1.05f,
        "ground" to 1.15f,
        "flying" to 1.0f,
        "psychic" to 1.0f,
        "bug" to 0.9f,
        "rock" to 1.1f,
        "ghost" to 1.1f,
        "dragon" to 1.3f,
        "dark" to 1.15f,
        "steel" to 1.1f,
        "fairy" to 1.0f,
        "normal" to 1.0f
    )
    
    // Mappa di efficacia tipo (attaccante -> difensore)
    private val TYPE_EFFECTIVENESS = mapOf(
        "normal" to mapOf("rock" to 0.5f, "ghost" to 0f, "steel" to 0.5f),
        "fire" to mapOf("fire" to 0.5f, "water" to 0.5f, "grass" to 2f, "ice" to 2f, "bug" to 2f, "rock" to 0.5f, "dragon" to 0.5f, "steel" to 2f),
        "water" to mapOf("fire" to 2f, "water" to 0.5f, "grass" to 0.5f, "ground" to 2f, "rock" to 2f, "dragon" to 0.5f),
        "electric" to mapOf("water" to 2f, "electric" to 0.5f, "grass" to 0.5f, "ground" to 0f, "flying" to 2f, "dragon" to 0.5f),
        "grass" to mapOf("fire" to 0.5f, "water" to 2f, "grass" to 0.5f, "poison" to 0.5f, "ground" to 2f, "flying" to 0.5f, "bug" to 0.5f, "rock" to 2f, "dragon" to 0.5f, "steel" to 0.5f),
        "ice" to mapOf("fire" to 0.5f, "water" to 0.5f, "grass" to 2f, "ice" to 0.5f, "ground" to 2f, "flying" to 2f, "dragon" to 2f, "steel" to 0.5f),
        "fighting" to mapOf("normal" to 2f, "ice" to 2f, "poison" to 0.5f, "flying" to 0.5f, "psychic" to 0.5f, "bug" to 0.5f, "rock" to 2f, "ghost" to 0f, "dark" to 2f, "steel" to 2f, "fairy" to 0.5f),
        "poison" to mapOf("grass" to 2f, "poison" to 0.5f, "ground" to 0.5f, "rock" to 0.5f, "ghost" to 0.5f, "steel" to 0f, "fairy" to 2f),
        "ground" to mapOf("fire" to 2f, "electric" to 2f, "grass" to 0.5f, "poison" to 2f, "flying" to 0f, "bug" to 0.5f, "rock" to 2f, "steel" to 2f),
        "flying" to mapOf("electric" to 0.5f, "grass" to 2f, "fighting" to 2f, "bug" to 2f, "rock" to 0.5f, "steel" to 0.5f),
        "psychic" to mapOf("fighting" to 2f, "poison" to 2f, "psychic" to 0.5f, "dark" to 0f, "steel" to 0.5f),
        "bug" to mapOf("fire" to 0.5f, "grass" to 2f, "fighting" to 0.5f, "poison" to 0.5f, "flying" to 0.5f, "psychic" to 2f, "ghost" to 0.5f, "dark" to 2f, "steel" to 0.5f, "fairy" to 0.5f),
        "rock" to mapOf("fire" to 2f, "ice" to 2f, "fighting" to 0.5f, "ground" to 0.5f, "flying" to 2f, "bug" to 2f, "steel" to 0.5f),
        "ghost" to mapOf("normal" to 0f, "psychic" to 2f, "ghost" to 2f, "dark" to 0.5f),
        "dragon" to mapOf("dragon" to 2f, "steel" to 0.5f, "fairy" to 0f),
        "dark" to mapOf("fighting" to 0.5f, "psychic" to 2f, "ghost" to 2f, "dark" to 0.5f, "fairy" to 0.5f),
        "steel" to mapOf("fire" to 0.5f, "water" to 0.5f, "electric" to 0.5f, "ice" to 2f, "rock" to 2f, "steel" to 0.5f, "fairy" to 2f),
        "fairy" to mapOf("fire" to 0.5f, "fighting" to 2f, "poison" to 0.5f, "dragon" to 2f, "dark" to 2f, "steel" to 0.5f)
    )
    
    // Mosse prioritarie
    private val PRIORITY_MOVES = setOf("quick attack", "extreme speed", "mach punch", "bullet punch", "ice shard", "aqua jet", "shadow sneak", "sucker punch", "accelerock", "fake out")
    
    // Mosse che riducono l'effetto dell'armatura
    private val ARMOR_PIERCING_MOVES = setOf("sacred sword", "secret sword", "chip away", "darkest lariat", "shadow ball", "focus blast", "aura sphere")
    
    // Mosse ad alto tasso di critici
    private val HIGH_CRIT_MOVES = setOf("slash", "night slash", "stone edge", "cross chop", "psycho cut", "shadow claw", "leaf blade", "crabhammer", "attack order", "drill run")
    
    // Giocatori segnalati come ostili
    private val hostilePlayers = ConcurrentHashMap<UUID, MutableMap<UUID, Long>>() // trainer -> (attacker -> timestamp)
    
    // Pokemon attualmente in modalità difesa
    private val defendingPokemon = ConcurrentHashMap<UUID, DefenseState>()
    
    // Cooldown attacchi
    private val attackCooldowns = ConcurrentHashMap<UUID, Long>()
    
    // Cooldown annunci minacce (evita spam)
    private val threatAnnounceCooldowns = ConcurrentHashMap<UUID, Long>()
    /**
     * Per Pokemon. Only announceThreat reads and writes the matching map, and it stores the time
     * only when it actually produced a line.
     */
    private const val THREAT_ANNOUNCE_COOLDOWN = 30000L // 30 secondi tra annunci dello stesso Pokemon
    
    // Statistiche combattimento per Pokemon
    private val combatStats = ConcurrentHashMap<UUID, CombatStatistics>()
    
    // Memoria mosse e combattimenti per Pokemon (apprendimento)
    private val combatMemory = ConcurrentHashMap<UUID, MutableMap<String, MutableList<MoveMemory>>>() // pokemonId -> (target -> moves)
    /**
     * selectBestMove stores this lowercased and compares it case-insensitively to take 15% off a
     * repeated move. It is not written when the immune fallback picks the move.
     */
    private val lastMoveUsed = ConcurrentHashMap<UUID, String>() // Ultima mossa usata per evitare ripetizioni
    
    // Cooldown messaggi di combattimento per evitare spam
    private val lastCombatMessageTime = ConcurrentHashMap<UUID, Long>()
    /**
     * Applies per trainer. Messages sent with forceSend skip the check and do not refresh the
     * stored time.
     */
    private const val COMBAT_MESSAGE_COOLDOWN = 8000L // Max un messaggio ogni 8 secondi per trainer
    
    // Contatore mob sconfitti per messaggi cumulativi
    private val mobDefeatCounter = ConcurrentHashMap<UUID, Int>() // trainer -> mob sconfitti
    /**
     * Time of the last batched mob-defeat message per trainer. A missing entry counts as 0, so a
     * trainer's first defeat always produces a message.
     */
    private val lastMobDefeatMessageTime = ConcurrentHashMap<UUID, Long>()
    /**
     * Defeats inside this window after a message only raise the counter; the first defeat after
     * the window reports the accumulated total.
     */
    private const val MOB_DEFEAT_BATCH_INTERVAL = 10000L // Raggruppa messaggi ogni 10 secondi
    
    /**
     * Server tick of the last processed update, shared by all players. The handler compares
     * elapsed ticks against it rather than using a modulo, so one update runs per 20 elapsed
     * ticks.
     */
    private var lastUpdateTick = 0L
    
    /**
     * Estrae il nome del Pokemon in modo sicuro
     */
    private fun safeName(pokemon: Pokemon): String {
        // Falls back to the species name if building the display name throws.
        return try {
            pokemon.getDisplayName().string
        } catch (e: Exception) {
            pokemon.species.name
        }
    }
    
    /**
     * Registra gli handler
     */
    fun register() {
        // Tick per la logica di difesa
        ServerTickEvents.END_SERVER_TICK.register { server ->
            val currentTick = server.method_3780().toLong()
            
            // With UPDATE_INTERVAL at 20, the defense logic runs on ticks 20, 40, 60 and so on,
            // not every tick. Everything below, including movement steps and cooldown checks,
            // advances only at that rate.
            if (currentTick - lastUpdateTick >= UPDATE_INTERVAL) {
                lastUpdateTick = currentTick
                
                // Every online player is processed whether or not any of their Pokemon is
                // defending; updateDefenseForPlayer decides per Pokemon.
                for (player in server.method_3760().method_14571()) {
                    updateDefenseForPlayer(player)
                }
                
                // Pulizia giocatori ostili scaduti
                cleanupHostilePlayers()
            }
        }
        
        // Intercetta danni ai giocatori
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, source, amount ->
            if (entity is class_3222) {
                // Only player entities are passed on; damage to any other living entity is not
                // examined here.
                onTrainerDamaged(entity, source)
            }
            // Returning true never cancels the damage; the handler only observes it.
            true // Permetti il danno, ma possiamo reagire
        }
        
        // The startup lines are printed to standard output, not through a logger.
        println("[CRZbrain] Sistema Difesa Pokemon: ATTIVO")
        println("[CRZbrain] - Protezione da mob ostili: ATTIVA")
        println("[CRZbrain] - Sistema PvP Pokemon: ATTIVO")
    }
    
    /**
     * Attiva la difesa per un Pokemon specifico
     */
    fun activateDefense(pokemon: Pokemon, trainer: class_3222, mode: DefenseMode = DefenseMode.PASSIVE): Boolean {
        // Without a spawned entity, no state is created and false is returned. The one caller in
        // this object has already skipped Pokemon without an entity.
        val entity = pokemon.entity ?: return false
        
        // Replaces any existing state for this Pokemon, so reactivating drops the current target,
        // the engagement time and the damage tally.
        defendingPokemon[pokemon.uuid] = DefenseState(
            pokemonId = pokemon.uuid,
            trainerId = trainer.method_5667(),
            mode = mode
        )
        
        // Umore eccitato
        MoodSystem.setMood(pokemon.uuid, Mood.EXCITED, 70)
        
        // Dialogo
        generateDefenseDialogue(pokemon, trainer, "activate", mode)
        
        // The when expression covers every DefenseMode value, so adding a mode requires a branch
        // here and in generateDefenseDialogue before this compiles.
        val modeText = when (mode) {
            DefenseMode.PASSIVE -> "difesa passiva"
            DefenseMode.ACTIVE -> "difesa attiva"
            DefenseMode.AGGRESSIVE -> "modalità aggressiva"
            DefenseMode.GUARDIAN -> "modalità guardiano"
        }
        
        // Passes through the 8-second per-trainer throttle, so when several Pokemon activate in
        // the same update usually only the first announcement reaches the trainer.
        sendCombatMessage(trainer, "${safeName(pokemon)} entra in $modeText!", class_124.field_1065)
        
        return true
    }
    
    /**
     * Disattiva la difesa
     */
    fun deactivateDefense(pokemon: Pokemon, trainer: class_3222) {
        // Removing the state is enough to stop all further defense updates for this Pokemon;
        // cooldowns, memory and statistics are kept.
        defendingPokemon.remove(pokemon.uuid)
        
        // The mood is set even if the Pokemon was not defending.
        MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 50)
        
        // Also subject to the sendCombatMessage cooldown, so it can be silently dropped right
        // after another defense message.
        sendCombatMessage(trainer, "${safeName(pokemon)} si rilassa.", class_124.field_1060)
    }
    
    /**
     * Aggiorna la logica di difesa per un giocatore
     */
    private fun updateDefenseForPlayer(player: class_3222) {
        // Only Pokemon returned by PokemonUtils.getActivePokemon are considered; any other entry
        // in the defending map is not updated from here.
        val activePokemon = PokemonUtils.getActivePokemon(player)
        // The hostile-mob scan runs at most once per player per update and is shared by all their
        // Pokemon, since every Pokemon of a player searches around the same trainer.
        var cachedHostiles: List<class_1588>? = null
        var nearbyHostilesChecked = false

        for (pokemon in activePokemon) {
            // Pokemon without an entity are skipped entirely, so any stored state they have stays
            // unchanged until they have one again.
            val entity = pokemon.entity ?: continue
            val defenseState = defendingPokemon[pokemon.uuid]
            val commandState = PokemonCommandSystem.getState(pokemon.uuid)

            // Se il comando è PROTECTING, attiva automaticamente la difesa
            if (commandState == PokemonCommandSystem.CommandState.PROTECTING && defenseState == null) {
                // A PROTECTING command without state starts PASSIVE defense. The lookup further
                // down then finds the new state in the same pass.
                activateDefense(pokemon, player, DefenseMode.PASSIVE)
            }

            // Verifica se ci sono minacce vicine anche se non in modalità difesa
            if (defenseState == null && commandState != PokemonCommandSystem.CommandState.PROTECTING) {
                // Cache hostile detection — only query when needed
                if (!nearbyHostilesChecked) {
                    // The flag is set before the query so the second lazy block below does not
                    // repeat the query for this Pokemon or later ones.
                    nearbyHostilesChecked = true
                    val world = player.method_51469()
                    // The dimension arguments 24, 12, 24 equal detectThreats' own box (twice, once
                    // and twice THREAT_DETECTION_RADIUS) around the same trainer, which is what
                    // lets detectThreats reuse this list instead of querying again.
                    val searchBox = class_238.method_30048(player.method_19538(), 24.0, 12.0, 24.0)
                    // Keeps only entities that pass the method_5805 check, the same filter
                    // detectThreats applies when it queries itself.
                    cachedHostiles = world.method_8390(
                        class_1588::class.java, searchBox
                    ) { it.method_5805() }
                }
                val nearbyHostiles = cachedHostiles

                // An idle Pokemon switches to ACTIVE only when at least one hostile mob is in the
                // box. updateDefenseState removes ACTIVE state again as soon as a scan finds no
                // threat.
                if (nearbyHostiles?.isNotEmpty() == true) {
                    // Auto-attiva la difesa SOLO se ci sono nemici vicini
                    activateDefense(pokemon, player, DefenseMode.ACTIVE)
                }
            }

            // A Pokemon still without state after both activation checks is done for this update.
            val currentDefense = defendingPokemon[pokemon.uuid] ?: continue

            // Reached when the Pokemon already had state or was just activated through the
            // PROTECTING branch, which skipped the scan above.
            if (!nearbyHostilesChecked) {
                nearbyHostilesChecked = true
                val world = player.method_51469()
                val searchBox = class_238.method_30048(player.method_19538(), 24.0, 12.0, 24.0)
                cachedHostiles = world.method_8390(
                    class_1588::class.java, searchBox
                ) { it.method_5805() }
            }
            // The cached list is passed even when the mode is GUARDIAN; detectThreats ignores mobs
            // in that case.
            updateDefenseState(pokemon, entity, player, currentDefense, cachedHostiles)
        }
    }
    
    /**
     * Aggiorna lo stato di difesa di un singolo Pokemon
     */
    private fun updateDefenseState(
        pokemon: Pokemon,
        pokemonEntity: PokemonEntity,
        trainer: class_3222,
        state: DefenseState,
        cachedHostiles: List<class_1588>? = null
    ) {
        val world = trainer.method_51469()
        
        // Cerca minacce
        val threats = detectThreats(world, trainer, pokemonEntity, state.mode, cachedHostiles)
        
        // An empty list also covers a remembered hostile player who has left the scan box; the
        // Pokemon then disengages.
        if (threats.isEmpty()) {
            // Nessuna minaccia
            if (state.currentTarget != null) {
                // Clearing the target here limits the threat_cleared dialogue to once per
                // engagement rather than once per quiet update.
                state.currentTarget = null
                state.targetType = TargetType.NONE

                generateDefenseDialogue(pokemon, trainer, "threat_cleared", state.mode)
            }
            
            // La difesa attivata automaticamente termina quando non ci sono più minacce
            if (state.mode == DefenseMode.ACTIVE) {
                // ACTIVE state is created automatically by updateDefenseForPlayer and ends here.
                // PASSIVE, AGGRESSIVE and GUARDIAN states persist until deactivateDefense or
                // resetPokemon.
                defendingPokemon.remove(pokemon.uuid)
            }
            
            // Runs even after the state was removed, giving the Pokemon one last step back toward
            // the trainer.
            returnToTrainer(pokemonEntity, trainer)
            return
        }
        
        // Seleziona la minaccia primaria
        val primaryThreat = selectPrimaryThreat(threats, state)
        
        // Aggiorna il target se cambia
        if (primaryThreat.entityId != state.currentTarget) {
            // engagedSince restarts only when the chosen target changes, so onTargetDefeated
            // measures combat length from the first update that picked this target.
            state.currentTarget = primaryThreat.entityId
            state.targetType = primaryThreat.entityType
            state.engagedSince = System.currentTimeMillis()

        }
        
        // Attacca
        val targetEntity = world.method_14190(primaryThreat.entityId)
        // A lookup by UUID that yields no living entity in this world is treated as a defeat, so a
        // target that can no longer be found there also counts toward the defeat statistics.
        if (targetEntity is class_1309 && targetEntity.method_5805()) {
            engageTarget(pokemon, pokemonEntity, targetEntity, trainer, state, primaryThreat)
            // Checked again right after the hit so a kill is credited in the same update rather
            // than the next one.
            if (!targetEntity.method_5805()) {
                // Target sconfitto da questo attacco
                state.currentTarget = null
                onTargetDefeated(pokemon, trainer, primaryThreat, state)
            }
        } else {
            // Target sconfitto
            state.currentTarget = null
            onTargetDefeated(pokemon, trainer, primaryThreat, state)
        }
    }
    
    /**
     * Rileva tutte le minacce nelle vicinanze
     */
    private fun detectThreats(
        world: class_3218,
        trainer: class_3222,
        pokemonEntity: PokemonEntity,
        mode: DefenseMode,
        cachedHostiles: List<class_1588>? = null
    ): List<ThreatInfo> {
        val threats = mutableListOf<ThreatInfo>()
        // The box is centered on the trainer, not the Pokemon, and the distances recorded below
        // are also measured to the trainer.
        val searchBox = class_238.method_30048(trainer.method_19538(), THREAT_DETECTION_RADIUS * 2, THREAT_DETECTION_RADIUS, THREAT_DETECTION_RADIUS * 2)

        // Rileva mob ostili
        if (mode != DefenseMode.GUARDIAN) {
            // A cached list from updateDefenseForPlayer is used when given; otherwise the same
            // query runs here.
            val hostiles = cachedHostiles ?: world.method_8390(
                class_1588::class.java, searchBox
            ) { it.method_5805() }

            // Every live hostile mob in the box becomes a threat, whether or not it is near the
            // Pokemon.
            for (mob in hostiles) {
                val distance = mob.method_5739(trainer)
                val threatLevel = calculateMobThreatLevel(mob, trainer)

                threats.add(ThreatInfo(
                    entityId = mob.method_5667(),
                    entityType = TargetType.HOSTILE_MOB,
                    distance = distance.toDouble(),
                    threatLevel = threatLevel,
                    name = mob.method_5864().method_5897().string
                ))
            }
        }
        
        // Rileva giocatori ostili
        val hostileToTrainer = hostilePlayers[trainer.method_5667()] ?: emptyMap()

        // Giocatori vivi nel raggio, escluso il trainer
        val playersNearby = world.method_8390(class_3222::class.java, searchBox) {
            // The trainer is excluded by UUID. Other players pass this filter whether or not they
            // are hostile; the checks below decide.
            it.method_5805() && it.method_5667() != trainer.method_5667()
        }
        for (otherPlayer in playersNearby) {
            val lastAttack = hostileToTrainer[otherPlayer.method_5667()]
            // A recorded hit counts only for 60 seconds. An older timestamp falls through to the
            // AGGRESSIVE check below instead.
            if (lastAttack != null && System.currentTimeMillis() - lastAttack < HOSTILE_PLAYER_MEMORY_DURATION) {
                val distance = otherPlayer.method_5739(trainer)
                val threatLevel = calculatePlayerThreatLevel(otherPlayer, trainer)

                threats.add(ThreatInfo(
                    entityId = otherPlayer.method_5667(),
                    entityType = TargetType.HOSTILE_PLAYER,
                    distance = distance.toDouble(),
                    threatLevel = threatLevel,
                    name = otherPlayer.method_5477().string
                ))
                // continue stops a hostile player from also being added a second time as
                // ANY_PLAYER.
                continue
            }

            // In modalità aggressiva, considera qualsiasi altro giocatore
            if (mode == DefenseMode.AGGRESSIVE) {
                // In AGGRESSIVE mode, any other player becomes a threat with a fixed level of 0.3,
                // always below a hostile player's level, which starts at 0.5.
                val distance = otherPlayer.method_5739(trainer)
                threats.add(ThreatInfo(
                    entityId = otherPlayer.method_5667(),
                    entityType = TargetType.ANY_PLAYER,
                    distance = distance.toDouble(),
                    threatLevel = 0.3f,
                    name = otherPlayer.method_5477().string
                ))
            }
        }
        
        // The list can mix mobs and players, in scan order; selectPrimaryThreat ranks them.
        return threats
    }
    
    /**
     * Seleziona la minaccia primaria in base a vari fattori
     */
    private fun selectPrimaryThreat(threats: List<ThreatInfo>, state: DefenseState): ThreatInfo {
        // The comparator is descending, so minWithOrNull returns the highest threat level. Ties go
        // to a hostile player, then to the nearest threat. For example, a mob at 0.825 beats a
        // hostile player at 0.7, but at an equal 0.8 the player wins. The first() fallback matters
        // only for an empty list, which updateDefenseState never passes.
        return threats.minWithOrNull(
            compareByDescending<ThreatInfo> { it.threatLevel }
                .thenByDescending { if (it.entityType == TargetType.HOSTILE_PLAYER) 1 else 0 }
                .thenBy { it.distance }
        ) ?: threats.first()
    }
    
    /**
     * Attacca un target
     */
    private fun engageTarget(
        pokemon: Pokemon,
        pokemonEntity: PokemonEntity,
        target: class_1309,
        trainer: class_3222,
        state: DefenseState,
        threatInfo: ThreatInfo
    ) {
        // Measured from the Pokemon to the target, unlike threat distances, which are measured to
        // the trainer.
        val distance = pokemonEntity.method_5739(target)
        
        // Muovi verso il target se troppo lontano
        if (distance > ATTACK_RANGE) {
            // An out-of-range defender only moves this update; it can attack at the earliest on
            // the next update, 20 ticks later.
            moveTowardsTarget(pokemonEntity, target)
            return
        }
        
        // Attacca se il cooldown è scaduto
        val currentTime = System.currentTimeMillis()
        // Stores the earliest time of the next attack, not the time of the last one. A missing
        // entry means the Pokemon is ready now.
        val cooldown = attackCooldowns[pokemon.uuid] ?: 0L
        
        // Strictly greater, so a Pokemon whose stored time equals now waits for the next update.
        if (currentTime > cooldown) {
            // FriendshipBonusSystem: incoraggia il Pokemon quando è in combattimento
            FriendshipBonusSystem.notifyEncouragement(trainer, pokemon)

            // Runs only once the cooldown has expired, so move selection and learning happen at
            // most once per cooldown window.
            val result = performAttack(pokemon, pokemonEntity, target, trainer, threatInfo)

            // performAttack and performBasicAttack both return success = true, so this branch runs
            // after every attack.
            if (result.success) {
                // damageDealt accumulates over one engagement; onTargetDefeated resets it to 0.
                state.damageDealt += result.damage
                state.lastAttackTime = currentTime

                // Cooldown basato sulla velocità del Pokemon
                val speed = pokemon.getStat(Stats.SPEED)
                // The cooldown in milliseconds drops 5 ms per speed point from 1500, with the
                // reduction capped at 1000. Speed 100 gives 1000 ms; speed 200 or more gives 500
                // ms.
                val cooldown = (1500 - (speed * 5).coerceAtMost(1000)).toLong().coerceAtLeast(300)
                attackCooldowns[pokemon.uuid] = currentTime + cooldown

                // Particelle di impatto
                spawnAttackParticles(target, result.isCritical, result.moveType)

                // Emetti dialogo per attacchi speciali (con bassa probabilità per evitare spam)
                result.dialogueTrigger?.let { trigger ->
                    if (kotlin.random.Random.nextFloat() < 0.08f) { // 8% chance
                        // Each attack with a trigger has its own independent 8% chance of a line.
                        generateCombatDialogue(pokemon, trainer, trigger, threatInfo)
                    }
                }
            }
        }
    }
    
    /**
     * Esegue un attacco con logica intelligente di selezione mosse
     */
    private fun performAttack(
        pokemon: Pokemon,
        pokemonEntity: PokemonEntity,
        target: class_1309,
        trainer: class_3222,
        threatInfo: ThreatInfo
    ): AttackResult {
        val world = trainer.method_51469()
        
        // Ottieni le mosse disponibili del Pokemon
        val allMoves = pokemon.moveSet.getMoves().filterNotNull()
        // Drops status moves and zero-power moves; a move whose template throws is dropped too.
        val moves = allMoves.filter { 
            try {
                it.template.damageCategory != DamageCategories.STATUS && 
                it.template.power > 0
            } catch (e: Exception) {
                false
            }
        }
        
        // A Pokemon with no damaging move falls back to the fixed-power basic attack.
        if (moves.isEmpty()) {
            // Nessuna mossa d'attacco, usa attacco base
            return performBasicAttack(pokemon, pokemonEntity, target, trainer, threatInfo)
        }
        
        // Selezione intelligente della mossa migliore - con apprendimento
        val selectedMove = selectBestMove(pokemon, moves, target)
        // A template that throws at this point also sends the attack down the basic-attack path.
        val moveTemplate = try { 
            selectedMove.template 
        } catch (e: Exception) { 
            return performBasicAttack(pokemon, pokemonEntity, target, trainer, threatInfo) 
        }
        // The display name keeps its original case for the chat message; the name checks below
        // lowercase it first.
        val moveName = try { selectedMove.displayName.string } catch (e: Exception) { selectedMove.name }
        // Each property falls back to a neutral default (normal type, 50 power, physical) if
        // reading it throws.
        val moveType = try { moveTemplate.elementalType.name.lowercase() } catch (e: Exception) { "normal" }
        val movePower = try { moveTemplate.power.toFloat() } catch (e: Exception) { 50f }
        val isPhysical = try { moveTemplate.damageCategory == DamageCategories.PHYSICAL } catch (e: Exception) { true }
        
        // Calcolo danno
        val level = pokemon.level
        // Physical moves read Attack; every other category reads Special Attack.
        val attack = if (isPhysical) pokemon.getStat(Stats.ATTACK) else pokemon.getStat(Stats.SPECIAL_ATTACK)
        // Player defense is 50 plus twice the armor value, so armor 10 gives 70. Every non-player
        // target uses 40, including other Pokemon.
        val targetDefense = if (target is class_1657) {
            50 + (target.method_6096() * 2) // Simula difesa basata sull'armatura
        } else {
            40
        }
        
        // Formula base danno Pokemon (semplificata)
        var damage = ((2f * level / 5f + 2f) * movePower * attack / targetDefense / 50f + 2f)
        
        // STAB (Same Type Attack Bonus)
        val pokemonTypes = try { pokemon.types.map { it.name.lowercase() } } catch (e: Exception) { emptyList<String>() }
        // Example before multipliers: level 50, power 80 and attack 100 against a mob (defense 40)
        // give 22 × 80 × 100 / 40 / 50 + 2 = 90. If the Pokemon shares the move's type, this
        // becomes 135.
        if (pokemonTypes.contains(moveType)) {
            damage *= 1.5f
        }
        
        // Bonus natura
        val nature = try { pokemon.nature.name.method_12832().lowercase() } catch (e: Exception) { "hardy" }
        // Natures not listed here, including the hardy fallback when the lookup throws, leave the
        // damage unchanged.
        val natureBonus = when (nature) {
            "adamant" -> if (isPhysical) 1.1f else 1f
            "modest" -> if (!isPhysical) 1.1f else 1f
            "brave" -> if (isPhysical) 1.1f else 1f
            "impish" -> 0.95f
            "bold" -> 0.95f
            "naughty" -> 1.05f
            else -> 1f
        }
        damage *= natureBonus
        
        // FriendshipBonusSystem: bonus danno per Pokemon amichevoli
        val friendshipDamageMultiplier = FriendshipBonusSystem.getDamageMultiplier(pokemon).toFloat()
        // STAB, nature, friendship, the move-type table and the 85–100% roll all multiply
        // together, so their order does not change the value that reaches the crit step.
        damage *= friendshipDamageMultiplier
        
        // Moltiplicatore per tipo di mossa
        val typeMultiplier = TYPE_DAMAGE_MULTIPLIERS[moveType] ?: 1f
        // Types missing from TYPE_DAMAGE_MULTIPLIERS multiply by 1.
        damage *= typeMultiplier
        
        // Variazione casuale (85-100%)
        val randomMult = 0.85f + (Random.nextFloat() * 0.15f)
        damage *= randomMult
        
        // Chance di critico (basata sulla velocità)
        val speed = pokemon.getStat(Stats.SPEED)
        // Speed adds speed/3000 to the base 6.25%, capped at +10%. Speed 150 gives 11.25%; speed
        // 300 or more gives 16.25%.
        var critChance = 0.0625f + (speed / 3000f).coerceAtMost(0.1f) // Max ~16.25%
        
        // Bonus critico per mosse ad alto tasso critico
        val isHighCrit = HIGH_CRIT_MOVES.any { moveName.lowercase().contains(it) }
        if (isHighCrit) {
            // Triples the chance, capped at 50%, for names containing an entry of HIGH_CRIT_MOVES
            // as a substring; 11.25% becomes 33.75%.
            critChance = (critChance * 3).coerceAtMost(0.5f)
        }
        
        // FriendshipBonusSystem: bonus critico per Pokemon amichevoli
        val friendshipCritBonus = FriendshipBonusSystem.getCriticalBonus(pokemon).toFloat()
        // The friendship bonus is added after both caps, so the final chance can exceed 50%.
        critChance += friendshipCritBonus
        
        val isCritical = Random.nextFloat() < critChance
        if (isCritical) {
            damage *= 1.5f
        }
        
        // Scala il danno per Minecraft
        var scaledDamage = (damage / 12f).coerceIn(1f, 25f)

        // Difesa del target
        val isArmorPiercing = ARMOR_PIERCING_MOVES.any { moveName.lowercase().contains(it) }
        // Continuing the 135 example, dividing by 12 gives 11.25 before the roll, crit and other
        // factors; the result is clamped to 1–25 before armor. Physical hits without armor
        // piercing lose 4% per armor point, up to 80%, so armor 20 leaves 20%. Armor-piercing
        // moves, physical or special, lose 2% per point, up to 40%. Special moves without piercing
        // ignore armor.
        if (isPhysical && !isArmorPiercing) {
            val armor = target.method_6096().toFloat()
            val armorReduction = 1f - (armor * 0.04f).coerceAtMost(0.8f)
            scaledDamage *= armorReduction
        } else if (isArmorPiercing) {
            val armor = target.method_6096().toFloat()
            val armorReduction = 1f - (armor * 0.02f).coerceAtMost(0.4f)
            scaledDamage *= armorReduction
        }

        // Applied after armor, so the lowest possible damage drops from the 1 set before armor to
        // 0.5.
        scaledDamage = scaledDamage.coerceAtLeast(0.5f) // Minimo 0.5 HP garantito
        
        // Anima il Pokemon per il tipo di mossa
        MoveAnimationSystem.playMoveAnimation(pokemonEntity, target, moveType, moveName, isPhysical, isCritical)
        
        // Animazione dedicata per mosse signature
        MoveAnimationSystem.playSignatureAnimation(world, pokemonEntity, target, moveName)
        
        // Applica il danno con il Pokemon come attaccante
        val damageSource = world.method_48963().method_48812(pokemonEntity)
        // The damage source is built from the Pokemon entity, so the target's damage handling sees
        // the Pokemon as the attacker.
        target.method_5643(damageSource, scaledDamage)
        target.method_5879(pokemonEntity.method_36454())
        
        // Mostra messaggio di combattimento con info mossa
        sendMoveMessage(trainer, safeName(pokemon), moveName, target, scaledDamage, isCritical)
        
        // Aggiorna statistiche
        combatStats.getOrPut(pokemon.uuid) { CombatStatistics() }.totalDamageDealt += scaledDamage
        
        // Registra il risultato nella memoria per apprendimento futuro
        recordMoveResult(pokemon.uuid, target, moveName, scaledDamage, isCritical)
        
        // Determina trigger dialogo
        val dialogueTrigger = when {
            // Checked in order: a critical hit wins over a heavy hit (above 8 damage), which wins
            // over the PvP trigger, so PvP lines come only from ordinary hits.
            isCritical -> "critical_hit"
            scaledDamage > 8f -> "heavy_hit"
            threatInfo.entityType == TargetType.HOSTILE_PLAYER -> "pvp_attack"
            else -> null
        }
        
        // damage is the final armor-reduced value, which engageTarget adds to the engagement's
        // damageDealt.
        return AttackResult(
            success = true,
            damage = scaledDamage,
            isCritical = isCritical,
            attackType = if (isPhysical) "physical" else "special",
            moveName = moveName,
            moveType = moveType,
            dialogueTrigger = dialogueTrigger
        )
    }
    
    /**
     * Seleziona la mossa migliore in base a vari fattori strategici - con apprendimento
     */
    private fun selectBestMove(
        pokemon: Pokemon,
        moves: List<Move>,
        target: class_1309
    ): Move {
        // Every damaging move gets a score and the highest is returned. Type, power, accuracy and
        // category are read again here, each with the same fallbacks as in performAttack.
        val pokemonTypes = try { pokemon.types.map { it.name.lowercase() } } catch (e: Exception) { emptyList<String>() }
        val pokemonAttack = pokemon.getStat(Stats.ATTACK)
        val pokemonSpAtk = pokemon.getStat(Stats.SPECIAL_ATTACK)
        // Equal Attack and Special Attack count as a special attacker, so a tie favors special
        // moves.
        val isPhysicalAttacker = pokemonAttack > pokemonSpAtk
        
        // Tipi del target
        val targetTypes = getTargetTypes(target)
        // Health fraction of the target: below 0.25 counts as low and below 0.10 as critical, so a
        // critical target is also low.
        val targetHealthPercent = target.method_6032() / target.method_6063()
        val isTargetLowHealth = targetHealthPercent < 0.25f
        val isTargetCritical = targetHealthPercent < 0.10f
        
        // Ottieni la memoria per questo target
        val targetKey = try {
            // Memory is keyed by species for Pokemon targets and by entity type name otherwise, so
            // all mobs of one type share one history. Any failure maps to unknown.
            when (target) {
                is PokemonEntity -> target.pokemon.species.name.lowercase()
                else -> target.method_5864().method_5897().string.lowercase()
            }
        } catch (e: Exception) { "unknown" }
        // Missing memory for this Pokemon or this target gives an empty list, which leaves scores
        // unaffected by learning.
        val memory = combatMemory[pokemon.uuid]?.get(targetKey) ?: emptyList()
        val lastMove = lastMoveUsed[pokemon.uuid]
        
        // Calcola score per ogni mossa
        val moveScores = moves.mapNotNull { move ->
            val template = try { move.template } catch (e: Exception) { return@mapNotNull null }
            val moveType = try { template.elementalType.name.lowercase() } catch (e: Exception) { "normal" }
            val movePower = try { template.power.toFloat() } catch (e: Exception) { 50f }
            val moveAccuracy = try { template.accuracy.toFloat() } catch (e: Exception) { 100f }
            val isPhysical = try { template.damageCategory == DamageCategories.PHYSICAL } catch (e: Exception) { true }
            val moveName = try { move.displayName.string.lowercase() } catch (e: Exception) { move.name.lowercase() }
            
            // The score starts from raw power; every adjustment below multiplies it.
            var score = movePower.toFloat()
            
            // STAB bonus
            if (pokemonTypes.contains(moveType)) {
                score *= 1.5f
            }
            
            // Type effectiveness (molto importante!)
            if (targetTypes.isNotEmpty()) {
                // Only Pokemon targets have types, so against mobs and players type effectiveness
                // is skipped and counts as 1.
                val effectiveness = calculateTypeEffectiveness(moveType, targetTypes)
                score *= effectiveness
                
                // An immune matchup forces the score to 0, and every later multiplication keeps it
                // at 0.
                if (effectiveness == 0f) score = 0f // Immune
            }
            
            // Bonus per mosse fisiche/speciali in base alle statistiche
            if (isPhysical && isPhysicalAttacker) {
                // Example: a power-90 fire move from a fire-type special attacker against a grass
                // target scores 90 × 1.5 × 2 × 1.15 = 310.5.
                score *= 1.15f
            } else if (!isPhysical && !isPhysicalAttacker) {
                score *= 1.15f
            }
            
            // Penalizza mosse con accuracy bassa
            if (moveAccuracy < 100f) {
                // Accuracy 80 scales the score by 0.8; moves reporting 100 or more are untouched.
                score *= (moveAccuracy / 100f)
            }
            
            // Priority moves - usale quando il target è in difficoltà
            val isPriorityMove = PRIORITY_MOVES.any { moveName.contains(it) }
            if (isPriorityMove) {
                // A priority move gets ×2 against a critical target, ×1.5 against a low one and
                // ×1.1 otherwise; names are matched by substring.
                score *= if (isTargetCritical) 2f else if (isTargetLowHealth) 1.5f else 1.1f
            }
            
            // Armor piercing contro target con armatura
            if (target is class_1657) {
                val isArmorPiercing = ARMOR_PIERCING_MOVES.any { moveName.contains(it) }
                if (isArmorPiercing) {
                    // An armor-piercing move gains armor/40 against player targets only, so armor
                    // 20 gives ×1.5.
                    score *= (1f + (target.method_6096() / 40f)) // Più armatura = più bonus
                }
            }
            
            // High crit moves
            val isHighCrit = HIGH_CRIT_MOVES.any { moveName.contains(it) }
            if (isHighCrit) {
                score *= 1.1f
            }
            
            // Penalizza mosse deboli (sotto 50 potenza)
            if (movePower < 50) {
                // A move under 50 power loses 30% only when some move in the list has 80 or more
                // power.
                val hasStrongerMoves = moves.any { 
                    try { it.template.power >= 80 } catch (e: Exception) { false }
                }
                if (hasStrongerMoves) {
                    score *= 0.7f
                }
            }
            
            // APPRENDIMENTO: applica memoria delle mosse usate in passato
            val moveMemory = memory.filter { it.moveName.equals(moveName, ignoreCase = true) }
            // Learning bonus: with 3 effective hits out of 4 remembered uses against this target,
            // the score gains 1 + 0.75 × 0.3 = ×1.225. A move never used against this target is
            // neither boosted nor penalized.
            if (moveMemory.isNotEmpty()) {
                val avgDamage = moveMemory.map { it.damage }.average().toFloat()
                val successRate = moveMemory.count { it.wasEffective }.toFloat() / moveMemory.size
                
                // Bonus per mosse che hanno funzionato bene
                score *= (1f + successRate * 0.3f)
            }
            
            // Evita di ripetere la stessa mossa (leggero)
            if (lastMove != null && moveName.equals(lastMove, ignoreCase = true)) {
                score *= 0.85f
            }
            
            // Se il target è in low health, dai priorità a mosse con più accuracy
            if (isTargetLowHealth && moveAccuracy >= 100f) {
                // Low-health targets favor sure hits: moves with 100 accuracy get a further ×1.1.
                score *= 1.1f
            }
            
            move to score
        }

        // Se nessuna mossa è efficace, usa la mossa con più power
        val bestMove = moveScores.maxByOrNull { it.second }?.first
        // If even the best score is 0, the move with the highest template power is returned
        // instead, and lastMoveUsed is left unchanged.
        if (bestMove != null && moveScores.find { it.first == bestMove }?.second == 0f) {
            return moves.maxByOrNull { try { it.template.power } catch (e: Exception) { 0.0 } } ?: moves.first()
        }

        // Salva la mossa usata per il prossimo turno
        if (bestMove != null) {
            val moveName = try { bestMove.displayName.string.lowercase() } catch (e: Exception) { bestMove.name.lowercase() }
            lastMoveUsed[pokemon.uuid] = moveName
        }

        // moves.first() is reached only if every move's template threw during scoring, leaving no
        // scores.
        return bestMove ?: moves.first()
    }
    
    /**
     * Ottiene i tipi del target
     */
    private fun getTargetTypes(target: class_1309): List<String> {
        // Only Pokemon entities report types; a failure while reading them is treated as having no
        // type.
        return when (target) {
            is PokemonEntity -> try {
                target.pokemon.types.map { it.name.lowercase() }
            } catch (e: Exception) { emptyList() }
            else -> emptyList() // I mob normali non hanno tipi
        }
    }
    
    /**
     * Calcola l'efficacia di un tipo contro i tipi del difensore
     */
    private fun calculateTypeEffectiveness(attackType: String, defenseTypes: List<String>): Float {
        // Multiplies over the defender's types. Fire against a grass and steel target gives 2 × 2
        // = 4; electric against ground gives 0. An attack type missing from the chart, or a
        // pairing not listed, multiplies by 1.
        var effectiveness = 1f
        
        for (defType in defenseTypes) {
            val typeChart = TYPE_EFFECTIVENESS[attackType]
            val multiplier = typeChart?.get(defType) ?: 1f
            effectiveness *= multiplier
        }
        
        return effectiveness
    }
    
    /**
     * Registra il risultato di una mossa nella memoria per apprendimento futuro
     */
    private fun recordMoveResult(
        pokemonId: UUID,
        target: class_1309,
        moveName: String,
        damage: Float,
        wasCritical: Boolean
    ) {
        // Uses the same key scheme as selectBestMove, so results recorded here are found there.
        val targetKey = try {
            when (target) {
                is PokemonEntity -> target.pokemon.species.name.lowercase()
                else -> target.method_5864().method_5897().string.lowercase()
            }
        } catch (e: Exception) { "unknown" }
        
        // A hit counts as effective when its final scaled damage exceeds 5; selectBestMove turns
        // the share of effective hits into a score bonus.
        val averageDamage = 5f // Baseline per determinare efficacia
        val wasEffective = damage > averageDamage
        
        // Creates the nested map and list on first use for this Pokemon and target.
        val pokemonMemory = combatMemory.getOrPut(pokemonId) { mutableMapOf() }
        val targetMemory = pokemonMemory.getOrPut(targetKey) { mutableListOf() }
        
        targetMemory.add(MoveMemory(
            moveName = moveName,
            damage = damage,
            wasCritical = wasCritical,
            wasEffective = wasEffective
        ))
        
        // Mantieni solo le ultime 20 azioni per target
        val excess = targetMemory.size - 20
        // Drops the oldest entries so at most 20 remain per Pokemon and target. Entries are
        // appended in time order, so the front of the list holds the oldest.
        if (excess > 0) targetMemory.subList(0, excess).clear()
        
        // Pulisci memoria vecchia (>30 min)
        val cutoff = System.currentTimeMillis() - 1800000
        // Entries older than 30 minutes are also dropped, but only when a new result is recorded
        // against the same target key.
        targetMemory.removeIf { it.timestamp < cutoff }
    }
    
    /**
     * Attacco base
     */
    private fun performBasicAttack(
        pokemon: Pokemon,
        pokemonEntity: PokemonEntity,
        target: class_1309,
        trainer: class_3222,
        threatInfo: ThreatInfo
    ): AttackResult {
        val world = trainer.method_51469()
        
        val level = pokemon.level
        val attack = pokemon.getStat(Stats.ATTACK)
        // Same defense rule as performAttack: 50 plus twice armor for players, 40 for everything
        // else.
        val targetDefense = if (target is class_1657) 50 + (target.method_6096() * 2) else 40
        
        // Formula danno base
        var damage = ((2f * level / 5f + 2f) * 50f * attack / targetDefense / 50f + 2f)
        
        // FriendshipBonusSystem: bonus danno per Pokemon amichevoli
        val friendshipDamageMultiplier = FriendshipBonusSystem.getDamageMultiplier(pokemon).toFloat()
        // Power is fixed at 50 and Attack is always used. Level 50 and attack 100 against defense
        // 40 give 22 × 50 × 100 / 40 / 50 + 2 = 57 before friendship.
        damage *= friendshipDamageMultiplier
        
        // Critico
        var critChance = 0.0625f
        
        // FriendshipBonusSystem: bonus critico per Pokemon amichevoli
        val friendshipCritBonus = FriendshipBonusSystem.getCriticalBonus(pokemon).toFloat()
        // Base crit chance of 6.25% plus the friendship bonus; speed and move name play no part
        // here.
        critChance += friendshipCritBonus
        
        val isCritical = Random.nextFloat() < critChance
        if (isCritical) {
            damage *= 1.5f
        }
        
        // Scala il danno per Minecraft (bilanciato per attacchi base)
        var scaledDamage = (damage / 12f).coerceIn(1f, 15f)

        // Difesa del target
        val armor = target.method_6096().toFloat()
        // Damage is clamped to 1–15 (57 / 12 = 4.75), then every basic attack is treated as
        // physical for armor: 4% per point up to 80%, followed by a 0.5 floor.
        val armorReduction = 1f - (armor * 0.04f).coerceAtMost(0.8f)
        scaledDamage *= armorReduction
        scaledDamage = scaledDamage.coerceAtLeast(0.5f)

        // Esegui l'attacco con il Pokemon come attaccante
        val damageSource = world.method_48963().method_48812(pokemonEntity)
        // Unlike performAttack, this path plays no move animation, records nothing in combatMemory
        // and does not touch lastMoveUsed.
        target.method_5643(damageSource, scaledDamage)
        
        // Messaggio
        sendMoveMessage(trainer, safeName(pokemon), "Lotta", target, scaledDamage, isCritical)
        
        // Aggiorna statistiche
        combatStats.getOrPut(pokemon.uuid) { CombatStatistics() }.totalDamageDealt += scaledDamage
        
        // moveType is fighting, so the impact particles that engageTarget spawns use the fighting
        // effect.
        return AttackResult(
            success = true,
            damage = scaledDamage,
            isCritical = isCritical,
            attackType = "physical",
            moveName = "Lotta",
            moveType = "fighting",
            dialogueTrigger = if (isCritical) "critical_hit" else null
        )
    }
    
    /**
     * Invia un messaggio di mossa
     */
    private fun sendMoveMessage(
        player: class_3222,
        pokemonName: String,
        moveName: String,
        target: class_1309,
        damage: Float,
        isCritical: Boolean
    ) {
        // Players are shown by their own name; other targets by their entity type name.
        val targetName = if (target is class_3222) target.method_5477().string else target.method_5864().method_5897().string
        val critText = if (isCritical) " CRITICO!" else ""
        // Uses one decimal place with the JVM default locale, so 4.75 shows as 4.8, or with a
        // comma as separator in some locales.
        val damageText = "%.1f".format(damage)
        
        val message = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("MOSSA").method_27695(class_124.field_1065, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("$pokemonName ").method_27692(class_124.field_1068))
            .method_10852(class_2561.method_43470("usa ").method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470(moveName).method_27695(class_124.field_1054, class_124.field_1067))
            .method_10852(class_2561.method_43470(" su ").method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470(targetName).method_27692(class_124.field_1061))
            .method_10852(class_2561.method_43470("! ($damageText danni$critText)").method_27692(if (isCritical) class_124.field_1065 else class_124.field_1068))
        
        // Unlike sendCombatMessage, there is no throttle here, so a message goes out for every
        // hit.
        player.method_7353(message, true)
    }
    
    /**
     * Muove il Pokemon verso il target
     */
    private fun moveTowardsTarget(pokemonEntity: PokemonEntity, target: class_1309) {
        // The new position is computed on a straight line from the Pokemon toward the target and
        // set directly, so nothing here routes around obstacles.
        val direction = target.method_19538().method_1020(pokemonEntity.method_19538()).method_1029()
        // Step length of 0.6 per update, applied once every 20 ticks; returnToTrainer uses 0.4.
        val speed = 0.6
        
        val newPos = pokemonEntity.method_19538().method_1019(direction.method_1021(speed))
        pokemonEntity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
    }
    
    /**
     * Torna vicino al trainer
     */
    private fun returnToTrainer(pokemonEntity: PokemonEntity, trainer: class_3222) {
        val distance = pokemonEntity.method_5739(trainer)
        
        // The Pokemon steps back 0.4 per update along a straight line, and only while beyond
        // PROTECTION_RANGE (8).
        if (distance > PROTECTION_RANGE) {
            val direction = trainer.method_19538().method_1020(pokemonEntity.method_19538()).method_1029()
            val speed = 0.4
            
            val newPos = pokemonEntity.method_19538().method_1019(direction.method_1021(speed))
            pokemonEntity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
        }
    }
    
    /**
     * Gestisce il danno al trainer
     */
    private fun onTrainerDamaged(trainer: class_3222, source: class_1282) {
        // Only a player or hostile-mob source is handled; all other damage causes are ignored.
        val attacker = source.method_5529()
        
        // Damage the trainer caused to themselves is excluded.
        if (attacker is class_3222 && attacker.method_5667() != trainer.method_5667()) {
            // Un altro giocatore ha attaccato il trainer!
            markPlayerAsHostile(trainer.method_5667(), attacker.method_5667())
            // The attacker is marked first, so they are already hostile when detectThreats runs on
            // the next update.
            notifyDefendersOfAttack(trainer, attacker)
        }
        
        if (attacker is class_1588) {
            // Un mob ha attaccato il trainer
            notifyDefendersOfMobAttack(trainer, attacker)
        }
    }
    
    /**
     * Segna un giocatore come ostile
     */
    fun markPlayerAsHostile(trainerId: UUID, attackerId: UUID) {
        val hostiles = hostilePlayers.getOrPut(trainerId) { mutableMapOf() }
        // Repeated hits refresh the timestamp, restarting the 60-second hostility window from the
        // latest hit.
        hostiles[attackerId] = System.currentTimeMillis()
    }
    
    /**
     * Notifica i difensori di un attacco PvP
     */
    private fun notifyDefendersOfAttack(trainer: class_3222, attacker: class_3222) {
        val activePokemon = PokemonUtils.getActivePokemon(trainer)
        
        for (pokemon in activePokemon) {
            // Only Pokemon that are already defending react; this path never activates defense by
            // itself.
            val state = defendingPokemon[pokemon.uuid] ?: continue
            
            // Attiva immediatamente la modalità combattimento
            MoodSystem.setMood(pokemon.uuid, Mood.ANGRY, 85)
            
            // Dialogo di reazione
            generateDefenseDialogue(pokemon, trainer, "trainer_attacked_by_player", state.mode)
            
            // Imposta il target
            if (state.currentTarget == null || state.targetType != TargetType.HOSTILE_PLAYER) {
                // An existing HOSTILE_PLAYER target is kept, so a second attacker does not pull
                // defenders off the first. The next update may still switch targets, since
                // selectPrimaryThreat chooses afresh from the scan.
                state.currentTarget = attacker.method_5667()
                state.targetType = TargetType.HOSTILE_PLAYER
                state.engagedSince = System.currentTimeMillis()
            }
            
            // Memoria
            MemorySystem.addShortTermMemory(
                pokemon.uuid.toString(),
                safeName(pokemon),
                "${attacker.method_5477().string} ha attaccato ${trainer.method_5477().string}! L'ho difeso!",
                MemoryEmotion.ANGRY
            )
        }
        
        // Sent even when no Pokemon is defending, subject to the 8-second throttle.
        sendCombatMessage(trainer, "I tuoi Pokemon reagiscono all'attacco di ${attacker.method_5477().string}!", class_124.field_1061)
    }
    
    /**
     * Notifica i difensori di un attacco di mob
     */
    private fun notifyDefendersOfMobAttack(trainer: class_3222, mob: class_1588) {
        val activePokemon = PokemonUtils.getActivePokemon(trainer)

        for (pokemon in activePokemon) {
            val state = defendingPokemon[pokemon.uuid] ?: continue

            // Non sovrascrivere il target PvP
            if (state.targetType != TargetType.HOSTILE_PLAYER) {
                // A mob hit never replaces a player target. The next update's selection can still
                // override this choice.
                state.currentTarget = mob.method_5667()
                state.targetType = TargetType.HOSTILE_MOB
            }

            // Dialogo SOLO sporadico (non ad ogni attacco — evita spam)
            if (Random.nextFloat() < 0.08f) {
                // The 8% roll is made separately for each defending Pokemon.
                generateDefenseDialogue(pokemon, trainer, "trainer_attacked_by_mob", state.mode)
            }
        }
    }
    
    /**
     * Gestisce la sconfitta di un target
     */
    private fun onTargetDefeated(pokemon: Pokemon, trainer: class_3222, threat: ThreatInfo, state: DefenseState) {
        val stats = combatStats.getOrPut(pokemon.uuid) { CombatStatistics() }
        
        when (threat.entityType) {
            TargetType.HOSTILE_MOB -> {
                stats.mobsDefeated++
                
                // Messaggio cumulativo al massimo una volta per intervallo, con contatore dei mob sconfitti
                val count = mobDefeatCounter.merge(trainer.method_5667(), 1) { a, b -> a + b } ?: 1
                val now = System.currentTimeMillis()
                val lastMsg = lastMobDefeatMessageTime[trainer.method_5667()] ?: 0L
                
                // Example: after a message, defeats 3 s and 7 s later raise the counter to 2
                // silently. A defeat at 11 s makes it 3, sends one line reporting 3 enemies and
                // resets the counter. The counter is per trainer, so it adds up defeats from all
                // their Pokemon.
                if (now - lastMsg > MOB_DEFEAT_BATCH_INTERVAL) {
                    lastMobDefeatMessageTime[trainer.method_5667()] = now
                    val msg = if (count > 1) {
                        "${safeName(pokemon)} ha sconfitto $count nemici!"
                    } else {
                        "${safeName(pokemon)} ha sconfitto ${threat.name}!"
                    }
                    // forceSend bypasses the 8-second general throttle, since this batch has its
                    // own 10-second window.
                    sendCombatMessage(trainer, msg,
                        class_124.field_1065, forceSend = true)
                    mobDefeatCounter[trainer.method_5667()] = 0
                }
            }
            TargetType.HOSTILE_PLAYER -> {
                // The defeated player is also removed from the trainer's hostile map below, so
                // they stop being a threat even inside the 60-second window.
                stats.playersDefeated++
                // Messaggio PvP è importante — invialo sempre
                sendCombatMessage(trainer, "${safeName(pokemon)} ha respinto ${threat.name}!", class_124.field_1076, forceSend = true)
                
                // Rimuovi dal tracking ostili
                hostilePlayers[trainer.method_5667()]?.remove(UUID.fromString(threat.entityId.toString()))
            }
            else -> {}
        }
        
        // Counts every defeat, including ANY_PLAYER targets, which add no kill counter and no
        // message.
        stats.timesDefendedTrainer++
        
        val combatDuration = System.currentTimeMillis() - state.engagedSince
        // The duration runs from engagedSince, which updateDefenseState sets when it first picks
        // this target, up to now.
        if (combatDuration > stats.longestCombat) {
            stats.longestCombat = combatDuration
        }
        
        // Umore orgoglioso
        MoodSystem.setMood(pokemon.uuid, Mood.PROUD, 80)
        
        // Dialogo vittoria
        generateDefenseDialogue(pokemon, trainer, "target_defeated", state.mode)
        
        // Only the target fields and the damage tally are reset; the mode stays, so a persistent
        // mode keeps defending on the next update.
        state.currentTarget = null
        state.targetType = TargetType.NONE
        state.damageDealt = 0f
    }
    
    /**
     * Genera dialogo di difesa
     */
    private fun generateDefenseDialogue(pokemon: Pokemon, trainer: class_3222, trigger: String, mode: DefenseMode) {
        // Unlike safeName, this nature lookup has no fallback, so anything it throws propagates to
        // the caller.
        val nature = pokemon.nature.name.method_12832().lowercase()
        val name = safeName(pokemon)
        
        val dialogue = when (trigger) {
            "activate" -> when (mode) {
                DefenseMode.PASSIVE -> getActivationDialogue(nature, "passive")
                DefenseMode.ACTIVE -> getActivationDialogue(nature, "active")
                DefenseMode.AGGRESSIVE -> getActivationDialogue(nature, "aggressive")
                DefenseMode.GUARDIAN -> getActivationDialogue(nature, "guardian")
            }
            "trainer_attacked_by_player" -> getPvPReactionDialogue(nature)
            "trainer_attacked_by_mob" -> getMobReactionDialogue(nature)
            "target_defeated" -> getVictoryDialogue(nature)
            "threat_cleared" -> getThreatClearedDialogue(nature)
            else -> null
        }
        
        if (dialogue != null) {
            // Only {trainer} is substituted before the line is handed to sendPokemonDialogue.
            sendPokemonDialogue(trainer, name, dialogue.replace("{trainer}", trainer.method_5477().string))
        }
    }
    
    /**
     * Genera dialogo di combattimento
     */
    private fun generateCombatDialogue(pokemon: Pokemon, trainer: class_3222, trigger: String, threat: ThreatInfo) {
        val nature = pokemon.nature.name.method_12832().lowercase()
        val name = safeName(pokemon)
        
        val dialogue = when (trigger) {
            "critical_hit" -> getCriticalHitDialogue(nature)
            "heavy_hit" -> getHeavyHitDialogue(nature)
            "pvp_attack" -> getPvPAttackDialogue(nature, threat.name)
            else -> null
        }
        
        if (dialogue != null) {
            // Only {enemy} is substituted here.
            sendPokemonDialogue(trainer, name, dialogue.replace("{enemy}", threat.name))
        }
    }
    
    /**
     * Annuncia una minaccia rilevata - SOLO per minacce significative
     */
    private fun announceThreat(pokemon: Pokemon, trainer: class_3222, threat: ThreatInfo) {
        val currentTime = System.currentTimeMillis()
        // A 30-second cooldown per Pokemon; a Pokemon with no entry can announce immediately.
        val lastAnnounce = threatAnnounceCooldowns[pokemon.uuid] ?: 0L
        
        // Controlla cooldown per evitare spam
        if (currentTime - lastAnnounce < THREAT_ANNOUNCE_COOLDOWN) return
        
        // Annuncia SOLO minacce significative (PvP o mob molto vicino o minaccia alta)
        val isSignificantThreat = threat.entityType == TargetType.HOSTILE_PLAYER ||
                                  threat.distance < 6.0 ||
                                  threat.threatLevel > 0.7f
        
        // A threat is significant if it is a hostile player, closer than 6 blocks, or above threat
        // level 0.7. Even when an ANY_PLAYER threat qualifies, no line exists for it below.
        if (!isSignificantThreat) return
        
        val nature = pokemon.nature.name.method_12832().lowercase()
        val name = safeName(pokemon)
        
        val dialogue = when (threat.entityType) {
            TargetType.HOSTILE_MOB -> when (nature) {
                "brave" -> "*si mette in guardia*"
                "jolly" -> "*pronto all'azione*"
                "timid" -> "*vigila nervosamente*"
                else -> "*attento alle minacce*"
            }
            TargetType.HOSTILE_PLAYER -> when (nature) {
                "adamant", "brave" -> "Tu! ${threat.name}! Non ti permetterò di toccare ${trainer.method_5477().string}!"
                "jolly" -> "Ehi ${threat.name}! Vuoi giocare duro? Ci sto!"
                "calm" -> "${threat.name}... non è saggio attaccare il mio trainer."
                "timid" -> "C-c'è ${threat.name}... devo proteggere ${trainer.method_5477().string}..."
                "sassy" -> "Pfft, ${threat.name} pensa di poter ferire il MIO trainer? Patetico."
                else -> "Attenzione ${threat.name}! Proteggerò ${trainer.method_5477().string}!"
            }
            else -> null
        }
        
        if (dialogue != null) {
            sendPokemonDialogue(trainer, name, dialogue)
            // The cooldown starts only when a line was produced, so threats without a line do not
            // use it up.
            threatAnnounceCooldowns[pokemon.uuid] = currentTime
        }
    }
    
    // Dialoghi helper
    private fun getActivationDialogue(nature: String, mode: String): String {
        // mode is the lowercase name passed by generateDefenseDialogue. Natures missing from a
        // branch get that branch's generic line.
        return when (mode) {
            "passive" -> when (nature) {
                "brave" -> "Sono pronto a difenderti, {trainer}!"
                "calm" -> "Vigilerò su di te, {trainer}."
                "timid" -> "S-starò attento per te, {trainer}..."
                "jolly" -> "Modalità protezione attivata! Nessuno ti toccherà!"
                else -> "Ti proteggerò, {trainer}."
            }
            "active" -> when (nature) {
                "adamant" -> "Eliminerò ogni pericolo prima che ti raggiunga!"
                "brave" -> "Nessuna minaccia sfuggirà al mio sguardo!"
                "jolly" -> "Caccia alle minacce! Che emozione!"
                else -> "Scansione attiva per minacce..."
            }
            "aggressive" -> when (nature) {
                "naughty" -> "Hehehe, finalmente posso combattere liberamente!"
                "adamant", "brave" -> "Chiunque si avvicini con cattive intenzioni... lo affronterò!"
                else -> "Modalità aggressiva: pronto al combattimento."
            }
            "guardian" -> when (nature) {
                "calm" -> "Questa zona è sotto la mia protezione."
                "brave" -> "Nessuno passerà!"
                else -> "Area protetta. Intrusi non ammessi."
            }
            else -> "Difesa attivata."
        }
    }
    
    /**
     * Builds the enemy name into the string itself rather than through a placeholder.
     */
    private fun getPvPAttackDialogue(nature: String, enemyName: String): String {
        return when (nature) {
            "adamant" -> "Questo è per aver osato attaccare il mio trainer!"
            "brave" -> "Non permetterò che tocchi {trainer}, $enemyName!"
            "jolly" -> "Hehe, ora tocca a me, $enemyName!"
            "sassy" -> "Davvero pensavi di potertela cavare, $enemyName?"
            else -> "Difendo {trainer} da te, $enemyName!"
        }
    }
    
    /**
     * Chosen when an ordinary, non-critical hit does more than 8 damage.
     */
    private fun getHeavyHitDialogue(nature: String): String {
        return when (nature) {
            "adamant" -> "Soccombe alla mia potenza!"
            "brave" -> "Prendi QUESTO!"
            "jolly" -> "Boom! Un bel colpaccio!"
            else -> "Un colpo potente!"
        }
    }
    
    /**
     * adamant and brave share the same line.
     */
    private fun getCriticalHitDialogue(nature: String): String {
        return when (nature) {
            "adamant" -> "COLPO CRITICO! Senti la mia forza!"
            "jolly" -> "WOW! Che colpo incredibile!"
            "calm" -> "Un colpo preciso."
            "sassy" -> "Ti è piaciuto quello? Ce n'è altro!"
            "brave" -> "COLPO CRITICO! Senti la mia forza!"
            else -> "Colpo critico!"
        }
    }
    
    /**
     * Lines containing {trainer} rely on generateDefenseDialogue to substitute the name.
     */
    private fun getVictoryDialogue(nature: String): String {
        return when (nature) {
            "adamant" -> "Come previsto. Nessuno può sconfiggermi."
            "brave" -> "Minaccia eliminata! Sei al sicuro, {trainer}!"
            "jolly" -> "EVVIVA! L'abbiamo fatto! Siamo fortissimi!"
            "proud" -> "Questo è il potere di chi protegge ciò che ama!"
            "calm" -> "La minaccia è stata neutralizzata."
            "sassy" -> "Pfft, troppo facile. Prossimo?"
            "timid" -> "C-ce l'ho fatta... {trainer} è al sicuro..."
            else -> "Nemico sconfitto. {trainer} è al sicuro."
        }
    }
    
    /**
     * Used once per engagement, when updateDefenseState first finds no threats after having had a
     * target.
     */
    private fun getThreatClearedDialogue(nature: String): String {
        return when (nature) {
            "brave" -> "Area sicura. Nessuna minaccia in vista."
            "jolly" -> "Tutto tranquillo! Possiamo rilassarci!"
            "calm" -> "La situazione è sotto controllo."
            "timid" -> "*sospiro di sollievo* Sembra tutto ok ora..."
            else -> "Nessuna minaccia rilevata."
        }
    }
    
    /**
     * Used for every defending Pokemon each time another player hurts the trainer, with no chance
     * roll.
     */
    private fun getPvPReactionDialogue(nature: String): String {
        return when (nature) {
            "adamant" -> "Hai appena commesso un errore FATALE."
            "brave" -> "COME OSI TOCCARE IL MIO TRAINER?! PREPARATI!"
            "jolly" -> "Ehi! Quello è il MIO amico! Adesso te la vedi con me!"
            "calm" -> "Questa aggressione non può essere tollerata."
            "sassy" -> "Wow, davvero hai appena fatto quello? Pessima scelta."
            "timid" -> "N-NO! Non permetterò che fai del male a {trainer}!"
            "gentle" -> "Per favore fermati... o sarò costretto a fermarti io."
            "naughty" -> "Ohohoh! Finalmente qualcuno con cui combattere davvero!"
            else -> "Non toccare il mio trainer!"
        }
    }
    
    /**
     * Reached only through the 8% roll in notifyDefendersOfMobAttack.
     */
    private fun getMobReactionDialogue(nature: String): String {
        return when (nature) {
            "brave" -> "Non temere {trainer}, ci penso io!"
            "jolly" -> "Via di qui, brutto mostro!"
            "timid" -> "S-starò accanto a te!"
            else -> "Ti difendo io!"
        }
    }
    
    /**
     * Calcola il livello di minaccia di un mob (salute e vicinanza al trainer)
     */
    private fun calculateMobThreatLevel(mob: class_1588, trainer: class_3222): Float {
        // Distanza
        val distance = mob.method_5739(trainer)
        
        // Salute
        val healthFactor = mob.method_6032() / mob.method_6063()
        
        // Health fraction weighs 30% and closeness 70%. A full-health mob 3 blocks from the
        // trainer scores 0.3 + 0.7 × 0.75 = 0.825; at 12 or more blocks only its health share of
        // up to 0.3 remains.
        val distanceFactor = 1f - (distance / THREAT_DETECTION_RADIUS.toFloat()).coerceIn(0f, 1f)
        
        return (healthFactor * 0.3f + distanceFactor * 0.7f).coerceIn(0f, 1f)
    }
    
    /**
     * Calcola il livello di minaccia di un giocatore
     */
    private fun calculatePlayerThreatLevel(player: class_3222, trainer: class_3222): Float {
        // Distanza
        val distance = player.method_5739(trainer)
        
        // Armatura del giocatore
        val armorFactor = player.method_6096() / 20f
        
        // Over a 0.5 base, armor adds up to 0.2 at armor 20 and closeness up to 0.3. Armor 20 at 6
        // blocks gives 0.5 + 0.2 + 0.15 = 0.85.
        val distanceFactor = 1f - (distance / THREAT_DETECTION_RADIUS.toFloat()).coerceIn(0f, 1f)
        
        // Base alta per giocatori
        return (0.5f + armorFactor * 0.2f + distanceFactor * 0.3f).coerceIn(0f, 1f)
    }
    
    /**
     * Emette particelle di carica intorno al Pokemon (effetto visuale specifico per tipo)
     */
    private fun spawnChargeParticles(attacker: PokemonEntity, moveType: String) {
        // Returns without spawning anything when the entity's world is not a server world.
        val world = attacker.method_37908() as? class_3218 ?: return
        val x = attacker.method_23317()
        val y = attacker.method_23318() + attacker.method_17682() / 2
        val z = attacker.method_23321()
        
        // Types not listed, such as normal, ground, rock, flying and bug, fall back to the same
        // particle as fighting.
        val chargeParticle = when (moveType.lowercase()) {
            "fire" -> class_2398.field_11240
            "water" -> class_2398.field_11232
            "electric" -> class_2398.field_29644
            "ice" -> class_2398.field_28013
            "psychic" -> class_2398.field_11215
            "grass" -> class_2398.field_17741
            "poison" -> class_2398.field_11249
            "dark", "ghost" -> class_2398.field_23114
            "fighting" -> class_2398.field_11205
            "dragon" -> class_2398.field_11216
            "steel" -> class_2398.field_29645
            "fairy" -> class_2398.field_43379
            else -> class_2398.field_11205
        }
        
        // Carica intorno al Pokemon
        world.method_14199(chargeParticle, x, y, z, 10, 0.3, 0.3, 0.3, 0.02)
        // A second, fixed effect is spawned 0.2 below the charge center.
        world.method_14199(class_2398.field_11207, x, y - 0.2, z, 5, 0.2, 0.0, 0.2, 0.05)
    }
    
    /**
     * Riproduce un suono specifico per il tipo di mossa
     */
    private fun playMoveSound(world: class_3218, attacker: PokemonEntity, moveType: String, isPhysical: Boolean) {
        val pos = attacker.method_24515()
        
        // ground and rock share one sound. Types not listed choose between two sounds by physical
        // versus special.
        val sound = when (moveType.lowercase()) {
            "fire" -> class_3417.field_14970
            "water" -> class_3417.field_14737
            "electric" -> class_3417.field_14865
            "ice" -> class_3417.field_15081
            "psychic" -> class_3417.field_15119
            "grass" -> class_3417.field_15037
            "ground" -> class_3417.field_15026
            "poison" -> class_3417.field_15095
            "dark", "ghost" -> class_3417.field_15238
            "fighting" -> class_3417.field_14706
            "flying" -> class_3417.field_14869
            "bug" -> class_3417.field_20606
            "rock" -> class_3417.field_15026
            "dragon" -> class_3417.field_14671
            "steel" -> class_3417.field_14649
            "fairy" -> class_3417.field_26980
            else -> if (isPhysical) class_3417.field_14840 else class_3417.field_14858
        }
        
        world.method_8396(null, pos, sound, class_3419.field_15251, 1f, 1f)
    }
    
    /**
     * Emette particelle di impatto sul target
     */
    private fun spawnAttackParticles(target: class_1309, isCritical: Boolean, moveType: String = "normal") {
        // Skips every effect when the target is not in a server world.
        val world = target.method_37908() as? class_3218 ?: return
        val x = target.method_23317()
        val y = target.method_23318() + target.method_17682() / 2
        val z = target.method_23321()
        
        // Particelle base di impatto
        world.method_14199(class_2398.field_11209, x, y, z, 3, 0.2, 0.2, 0.2, 0.02)
        
        // Particelle specifiche per tipo
        val typeParticle: class_2394? = when (moveType.lowercase()) {
            "fire" -> class_2398.field_11240
            "water" -> class_2398.field_11202
            "electric" -> class_2398.field_29644
            "ice" -> class_2398.field_28013
            "psychic" -> class_2398.field_11215
            "grass" -> class_2398.field_11211
            "ground", "rock" -> class_2398.field_46763
            "fighting" -> class_2398.field_11227
            "dragon" -> class_2398.field_11216
            "poison" -> class_2398.field_11249
            "dark", "ghost" -> class_2398.field_11251
            "fairy" -> class_2398.field_11215
            "flying" -> class_2398.field_11204
            "bug" -> class_2398.field_28803
            "steel" -> class_2398.field_11205
            else -> null
        }
        
        // normal and any unlisted type get only the base impact effect.
        if (typeParticle != null) {
            world.method_14199(typeParticle, x, y, z, 8, 0.4, 0.4, 0.4, 0.05)
        }
        
        // Particelle extra per colpi critici
        if (isCritical) {
            // Critical hits add a larger burst and play a sound at the target's position.
            world.method_14199(class_2398.field_11205, x, y, z, 15, 0.5, 0.5, 0.5, 0.1)
            world.method_8396(null, target.method_24515(), class_3417.field_15016, class_3419.field_15248, 1f, 1.2f)
        }
    }
    
    /**
     * Invia un messaggio di combattimento
     */
    private fun sendCombatMessage(player: class_3222, message: String, color: class_124, forceSend: Boolean = false) {
        // forceSend skips both the check and the timestamp update, so a forced message never
        // delays the next regular one.
        if (!forceSend) {
            val now = System.currentTimeMillis()
            val lastTime = lastCombatMessageTime[player.method_5667()] ?: 0L
            if (now - lastTime < COMBAT_MESSAGE_COOLDOWN) return  // Skip — troppo frequente
            
            lastCombatMessageTime[player.method_5667()] = now
        }
        
        val formattedMessage = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("DIFESA").method_27695(color, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))
        
        player.method_7353(formattedMessage, false)
    }
    
    /**
     * Invia un dialogo del Pokemon
     */
    private fun sendPokemonDialogue(player: class_3222, pokemonName: String, dialogue: String) {
        // Nessun output: i dialoghi non vengono inviati in chat
    }
    
    /**
     * Pulisce i giocatori ostili scaduti
     */
    private fun cleanupHostilePlayers() {
        val now = System.currentTimeMillis()
        
        for ((_, hostiles) in hostilePlayers) {
            // Removes each attacker whose last hit is more than 60 seconds old; this runs once per
            // update, after all players are processed.
            hostiles.entries.removeIf { now - it.value > HOSTILE_PLAYER_MEMORY_DURATION }
        }
        
        // Trainers whose hostile map became empty are removed as well.
        hostilePlayers.entries.removeIf { it.value.isEmpty() }
    }
    
    /**
     * Ottiene le statistiche di combattimento di un Pokemon
     */
    fun getCombatStats(pokemonId: UUID): CombatStatistics? = combatStats[pokemonId]
    
    /**
     * Verifica se un Pokemon è in modalità difesa
     */
    fun isDefending(pokemonId: UUID): Boolean = defendingPokemon.containsKey(pokemonId)
    
    /**
     * Ottiene lo stato di difesa di un Pokemon
     */
    fun getDefenseState(pokemonId: UUID): DefenseState? = defendingPokemon[pokemonId]
    
    /**
     * Imposta la modalità difesa
     */
    fun setDefenseMode(pokemonId: UUID, mode: DefenseMode) {
        // Does nothing for a Pokemon that is not defending. Switching to ACTIVE makes the state
        // end at the next update that finds no threat.
        defendingPokemon[pokemonId]?.mode = mode
    }
    
    /**
     * Forza un target di attacco
     */
    fun forceTarget(pokemonId: UUID, targetId: UUID, targetType: TargetType) {
        // Affects only defending Pokemon. The forced target holds until the next update, when
        // updateDefenseState replaces it with the top-ranked scanned threat if that differs, or
        // clears it if there is none.
        defendingPokemon[pokemonId]?.let { state ->
            state.currentTarget = targetId
            state.targetType = targetType
            state.engagedSince = System.currentTimeMillis()
        }
    }
    
    /**
     * Ottiene una descrizione dello stato di difesa
     */
    fun getStatusDescription(pokemonId: UUID): String {
        val state = defendingPokemon[pokemonId] ?: return "Non in difesa"
        val stats = combatStats[pokemonId]
        
        // The statistics lines appear only after the Pokemon has attacked or defeated something,
        // because combatStats entries are created on first use.
        return buildString {
            appendLine("Modalità: ${state.mode}")
            appendLine("Target: ${state.currentTarget ?: "Nessuno"}")
            appendLine("Tipo target: ${state.targetType}")
            stats?.let {
                appendLine("Danno totale: ${it.totalDamageDealt}")
                appendLine("Mob sconfitti: ${it.mobsDefeated}")
                appendLine("Player respinti: ${it.playersDefeated}")
            }
        }
    }
    
    /**
     * Reset di un Pokemon
     */
    fun resetPokemon(pokemonId: String) {
        // An unparsable string throws before any map is touched, and the exception is swallowed,
        // so nothing is removed.
        try {
            val uuid = UUID.fromString(pokemonId)
            hostilePlayers.remove(uuid)
            defendingPokemon.remove(uuid)
            attackCooldowns.remove(uuid)
            threatAnnounceCooldowns.remove(uuid)
            combatStats.remove(uuid)
            combatMemory.remove(uuid)
            lastMoveUsed.remove(uuid)
            lastCombatMessageTime.remove(uuid)
            mobDefeatCounter.remove(uuid)
            lastMobDefeatMessageTime.remove(uuid)
        } catch (e: Exception) {
            // Ignora UUID non validi
        }
    }
    
    /**
     * Memoria per mossa usata contro specifici target
     */
    data class MoveMemory(
        val moveName: String,
        val damage: Float,
        val wasCritical: Boolean,
        val wasEffective: Boolean,  // true se il danno ha superato la soglia di riferimento
        val timestamp: Long = System.currentTimeMillis()
    )
    
    /**
     * Risultato di un attacco
     */
    data class AttackResult(
        val success: Boolean,
        val damage: Float,
        val isCritical: Boolean,
        val attackType: String,
        val moveName: String,
        val moveType: String,
        val dialogueTrigger: String?
    )
    
    /**
     * Modalità di difesa
     */
    enum class DefenseMode {
        /**
         * Set by the PROTECTING command path. In combat logic, modes differ only in which threats
         * detectThreats collects and in whether updateDefenseState removes the state.
         */
        PASSIVE,    // Difende da mob e giocatori ostili
        ACTIVE,     // Attacca ostili vicini, termina quando non ci sono più minacce
        AGGRESSIVE, // Attacca anche qualsiasi altro giocatore nel raggio
        GUARDIAN    // Ignora i mob, reagisce solo ai giocatori ostili
    }
    
    /**
     * Tipo di target di attacco
     */
    enum class TargetType {
        /**
         * Set whenever a target is cleared; notifyDefendersOfMobAttack lets a mob replace it like
         * any non-player type.
         */
        NONE,
        HOSTILE_MOB,
        /**
         * Ranked above other types at equal threat level, and never overwritten by a mob hit.
         */
        HOSTILE_PLAYER,
        /**
         * Produced only in AGGRESSIVE mode; onTargetDefeated adds no kill count or message for it.
         */
        ANY_PLAYER
    }
    
    /**
     * Stato di difesa di un Pokemon
     */
    data class DefenseState(
        val pokemonId: UUID,
        val trainerId: UUID,
        var mode: DefenseMode = DefenseMode.PASSIVE,
        var currentTarget: UUID? = null,
        var targetType: TargetType = TargetType.NONE,
        var engagedSince: Long = 0,
        var damageDealt: Float = 0f,
        var lastAttackTime: Long = 0
    )
    
    /**
     * Informazioni su una minaccia
     */
    data class ThreatInfo(
        val entityId: UUID,
        val entityType: TargetType,
        val distance: Double,
        val threatLevel: Float,
        val name: String
    )
    
    /**
     * Statistiche di combattimento
     */
    data class CombatStatistics(
        var totalDamageDealt: Float = 0f,
        var totalDamageBlocked: Float = 0f,
        var mobsDefeated: Int = 0,
        var playersDefeated: Int = 0,
        var timesDefendedTrainer: Int = 0,
        var longestCombat: Long = 0
    )
}
