/*
 * Turns bracketed action tags in text into per-Pokemon command states, then keeps those states
 * acting on later updates. parseCommand and executeAllCommands read [AZIONE:name:action(:target)]
 * tags from a text. findPokemonByName matches the name against the player's active Pokemon, and
 * executeCommand sends the action string to one execute* handler, which writes pokemonStates, sets
 * a mood, sometimes records a memory and sends a chat line. updateSinglePokemon, called once per
 * Pokemon from outside, moves or damages according to the stored state. All three maps are keyed
 * by Pokemon UUID, last until cleanup clears them, and a Pokemon with no entry reads as IDLE.
 */
package com.bralerex.crzbrain.sensors

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.mood.Mood
import com.bralerex.crzbrain.mood.MoodSystem
import com.bralerex.crzbrain.pokemon.PokemonUtils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import net.minecraft.class_124
import net.minecraft.class_1309
import net.minecraft.class_1588
import net.minecraft.class_238
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

object PokemonCommandSystem {

    // Stato attuale di ogni Pokemon
    private val pokemonStates = ConcurrentHashMap<UUID, CommandState>()
    /**
     * For each Pokemon UUID, maps each exact action string to the System.currentTimeMillis value
     * at which its cooldown ends. Entries are overwritten and only cleared all at once by cleanup,
     * so an old end time simply compares as expired.
     */
    private val actionCooldowns = ConcurrentHashMap<UUID, MutableMap<String, Long>>()
    /**
     * Maps a Pokemon UUID to the UUID (from method_5667) of the entity it attacks. Only
     * executeAttack writes it; updateAttackingState reads it and removes the entry when the target
     * can't be resolved.
     */
    private val attackTargets = ConcurrentHashMap<UUID, UUID>()

    private const val SEARCH_RADIUS = 16.0

    /**
     * Stati possibili per un Pokemon
     */
    enum class CommandState {
        IDLE,           // Normale
        SITTING,        // Seduto
        FOLLOWING,      // Segue giocatore
        STAYING,        // Fermo
        ATTACKING,      // Attacca nemico
        DEFENDING,      // Difende
        EXPLORING,      // Esplora zona
        PLAYING,        // Gioca
        SLEEPING,       // Dorme
        EATING,          // Sta mangiando
        DANCING,          // Sta Ballando
        PROTECTING,      // Protegge il  player
    }

    /**
     * Registra il sistema - ora gestito da TickOptimizationSystem
     */
    fun register() {
        // Il tick viene gestito da TickOptimizationSystem
        println("[CRZbrain] Sistema Comandi Pokemon: ATTIVO (via TickOptimizationSystem)")
    }

    /**
     * Estrae un comando dal testo
     */
    fun parseCommand(text: String): PokemonCommand? {
        // Group 1 is the name (anything but a colon), group 2 the action (no colon or closing
        // bracket), and group 3 an optional target after another colon. Example: "ok
        // [AZIONE:Pikachu:Attacca:zombie]" gives name Pikachu, action attacca, target zombie. Only
        // the first tag in the text is read.
        val regex = Regex("""\[AZIONE:([^:]+):([^:\]]+)(?::([^\]]+))?\]""")
        val match = regex.find(text) ?: return null

        // When the tag has no third segment, Kotlin's groupValues still holds an empty string at
        // index 3, so target becomes "" rather than null.
        return PokemonCommand(
            pokemonName = match.groupValues[1].trim(),
            action = match.groupValues[2].trim().lowercase(),
            target = match.groupValues.getOrNull(3)?.trim()
        )
    }

    /**
     * Esegui comando completo
     */
    fun executeCommand(player: class_3222, command: PokemonCommand): Boolean {
        // Returns false without touching any map when no active Pokemon matches the name.
        val pokemon = findPokemonByName(player, command.pokemonName) ?: return false

        return executeCommand(pokemon, command.action, player, command.target)
    }

    /**
     * Esegui comando per un singolo Pokemon
     */
    fun executeCommand(pokemon: Pokemon, action: String, player: class_3222, target: String? = null): Boolean {
        // A Pokemon without an entity is rejected before the cooldown check, so it uses up no
        // cooldown.
        val entity = pokemon.entity ?: return false

        // Controlla cooldown
        if (isOnCooldown(pokemon.uuid, action)) {
            // Cooldowns are looked up by the action string exactly as passed. Aliases such as
            // "segui" and "follow" each keep their own timer, and a direct caller passing "Segui"
            // uses a different key from "segui".
            return false
        }

        // The action is lowercased only for matching, so any casing of a listed word reaches its
        // handler, and an unlisted word yields false. "pvp", "aggressivo" and "aggressive" all
        // reach the same handler.
        val executed = when (action.lowercase()) {
            // Comportamento Base
            "segui", "seguimi", "follow" -> executeFollow(pokemon, entity, player)
            "resta", "fermo", "stay" -> executeStay(pokemon, entity, player)
            "siediti", "sit" -> executeSit(pokemon, entity, player)
            "normale", "idle" -> executeIdle(pokemon, entity, player)

            // Combattimento
            "attacca", "attack" -> executeAttack(pokemon, entity, player)
            "difendi", "defend" -> executeDefend(pokemon, entity, player)
            "proteggi", "protect" -> executeProtect(pokemon, entity, player)
            "difesa_attiva", "active_defense" -> executeActiveDefense(pokemon, entity, player)
            "aggressivo", "aggressive" -> executeAggressiveMode(pokemon, entity, player)
            "pvp" -> executeAggressiveMode(pokemon, entity, player) // Alias per PvP
            "sorveglia", "guardia", "guard" -> executeGuardMode(pokemon, entity, player)
            "disattiva", "riposo", "stand_down" -> executeStandDown(pokemon, entity, player)

            // Attività
            "esplora", "explore" -> executeExplore(pokemon, entity, player)
            "gioca", "play" -> executePlay(pokemon, entity, player)
            "balla", "dance" -> executeDance(pokemon, entity, player)
            "dormi", "sleep" -> executeSleep(pokemon, entity, player)
            "mangia", "eat" -> executeEat(pokemon, entity, player)

            else -> false
        }

        // Only a successful action starts a cooldown. An unknown action, or an attack that finds
        // no hostile, can be retried at once.
        if (executed) {
            // 60 ticks times 50 ms in setCooldown puts the end time 3000 ms after now.
            setCooldown(pokemon.uuid, action, 60) // 3 secondi cooldown
        }

        return executed
    }

    /**
     * Esegui tutti i comandi in un testo
     */
    fun executeAllCommands(player: class_3222, text: String): Int {
        var count = 0
        // This looser pattern only marks out each [AZIONE:...] tag; parseCommand then applies the
        // strict one. A tag it rejects, such as one with no second colon, is skipped without
        // stopping the rest.
        val regex = Regex("""\[AZIONE:[^\]]+\]""")

        regex.findAll(text).forEach { match ->
            val command = parseCommand(match.value)
            // Tags run in text order and count only when executed. A second tag with the same
            // Pokemon and action string in one text hits the 3-second cooldown and is not counted.
            if (command != null && executeCommand(player, command)) {
                count++
            }
        }

        return count
    }

    // ─────────────────────────────────────────────
    // Implementazione Comandi
    // ─────────────────────────────────────────────

    private fun executeSit(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        // Sitting, staying, playing, sleeping, eating and dancing are only recorded.
        // updateSinglePokemon has no branch for them, so they change what getState and
        // getStateDescription report but move nothing.
        pokemonStates[pokemon.uuid] = CommandState.SITTING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} si siede.", class_124.field_1075)
        MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 50)
        return true
    }

    private fun executeFollow(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.FOLLOWING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} ti segue fedelmente.", class_124.field_1060)
        MoodSystem.setMood(pokemon.uuid, Mood.HAPPY, 60)
        return true
    }

    private fun executeStay(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.STAYING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} rimane fermo sul posto.", class_124.field_1054)
        return true
    }

    private fun executeAttack(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        val world = player.method_51469()
        // The search is centred on the Pokemon's entity, not the player, so which hostiles are in
        // range depends on where the Pokemon stands.
        val target = findNearestHostile(world, entity)

        if (target == null) {
            sendCommandMessage(player, "${pokemon.getDisplayName().string} non trova nemici da attaccare.", class_124.field_1080)
            // On failure no state or target is written, and returning false means no cooldown is
            // set.
            return false
        }

        pokemonStates[pokemon.uuid] = CommandState.ATTACKING
        // The target is kept by UUID, not by reference, so updateAttackingState looks it up
        // through the world again on each update.
        attackTargets[pokemon.uuid] = target.method_5667()

        sendCommandMessage(player, "${pokemon.getDisplayName().string} attacca ${target.method_5864().method_5897().string}!", class_124.field_1061)
        MoodSystem.setMood(pokemon.uuid, Mood.ANGRY, 70)
        MemorySystem.addShortTermMemory(
            pokemon.uuid.toString(),
            pokemon.getDisplayName().string,
            "Ha attaccato un ${target.method_5864().method_5897().string} per difendere il trainer",
            MemoryEmotion.EXCITED
        )

        return true
    }

    private fun executeDefend(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.DEFENDING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} si mette in posizione difensiva!", class_124.field_1065)
        MoodSystem.setMood(pokemon.uuid, Mood.PROUD, 60)
        return true
    }

    private fun executeExplore(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.EXPLORING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} inizia a esplorare l'area.", class_124.field_1075)
        MoodSystem.setMood(pokemon.uuid, Mood.EXCITED, 65)
        return true
    }

    private fun executePlay(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.PLAYING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} inizia a giocare!", class_124.field_1076)
        MoodSystem.setMood(pokemon.uuid, Mood.PLAYFUL, 80)
        return true
    }

    private fun executeSleep(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.SLEEPING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} si addormenta...", class_124.field_1080)
        MoodSystem.setMood(pokemon.uuid, Mood.TIRED, 30)
        return true
    }

    private fun executeEat(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.EATING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} cerca qualcosa da mangiare.", class_124.field_1060)
        MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 55)
        return true
    }

    private fun executeDance(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.DANCING
        sendCommandMessage(player, "${pokemon.getDisplayName().string} inizia a ballare!", class_124.field_1076)
        MoodSystem.setMood(pokemon.uuid, Mood.HAPPY, 85)
        return true
    }

    /**
     * Unlike most handlers, protect and active defense send no chat message. Both end in
     * PROTECTING and differ only in the mood and memory they record.
     */
    private fun executeProtect(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.PROTECTING
        MoodSystem.setMood(pokemon.uuid, Mood.PROUD, 60)
        MemorySystem.addShortTermMemory(
            pokemon.uuid.toString(),
            pokemon.getDisplayName().string,
            "Sta proteggendo ${player.method_5477().string}",
            MemoryEmotion.PROUD
        )
        return true
    }

    private fun executeActiveDefense(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.PROTECTING
        MoodSystem.setMood(pokemon.uuid, Mood.EXCITED, 65)
        MemorySystem.addShortTermMemory(
            pokemon.uuid.toString(),
            pokemon.getDisplayName().string,
            "In difesa attiva per ${player.method_5477().string}",
            MemoryEmotion.EXCITED
        )
        return true
    }

    private fun executeAggressiveMode(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        // Sets ATTACKING without writing attackTargets. Unless an earlier executeAttack left a
        // target entry, the next updateAttackingState finds none and sets the state back to IDLE.
        pokemonStates[pokemon.uuid] = CommandState.ATTACKING
        MoodSystem.setMood(pokemon.uuid, Mood.ANGRY, 70)
        sendCommandMessage(player, "${pokemon.getDisplayName().string} entra in modalità aggressiva!", class_124.field_1079)
        MemorySystem.addShortTermMemory(
            pokemon.uuid.toString(),
            pokemon.getDisplayName().string,
            "Modalità aggressiva attivata!",
            MemoryEmotion.ANGRY
        )
        return true
    }

    private fun executeGuardMode(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates[pokemon.uuid] = CommandState.DEFENDING
        MoodSystem.setMood(pokemon.uuid, Mood.PROUD, 60)
        sendCommandMessage(player, "${pokemon.getDisplayName().string} sorveglia quest'area!", class_124.field_1065)
        return true
    }

    private fun executeStandDown(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        // Stand-down stores an explicit IDLE entry and sends no message, while executeIdle removes
        // the entry. getState reports IDLE for both.
        pokemonStates[pokemon.uuid] = CommandState.IDLE
        attackTargets.remove(pokemon.uuid)
        MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 50)
        return true
    }

    private fun executeIdle(pokemon: Pokemon, entity: PokemonEntity, player: class_3222): Boolean {
        pokemonStates.remove(pokemon.uuid)
        attackTargets.remove(pokemon.uuid)
        sendCommandMessage(player, "${pokemon.getDisplayName().string} torna al comportamento normale.", class_124.field_1068)
        return true
    }

    // ─────────────────────────────────────────────
    // Update chiamato da TickOptimizationSystem
    // ─────────────────────────────────────────────

    /**
     * Update Pokemon state - chiamato da TickOptimizationSystem
     */
    fun updateSinglePokemon(pokemon: Pokemon, player: class_3222) {
        // Does nothing when the Pokemon has no entity or no stored state. IDLE and the record-only
        // states fall through the else branch.
        val entity = pokemon.entity ?: return
        val state = pokemonStates[pokemon.uuid] ?: return

        when (state) {
            CommandState.ATTACKING -> updateAttackingState(pokemon, entity, player)
            CommandState.DEFENDING -> updateDefendingState(pokemon, entity, player)
            CommandState.PROTECTING -> updateProtectingState(pokemon, entity, player)
            CommandState.FOLLOWING -> updateFollowingState(pokemon, entity, player)
            CommandState.EXPLORING -> updateExploringState(pokemon, entity, player)
            else -> {}
        }
    }

    private fun updateAttackingState(pokemon: Pokemon, entity: PokemonEntity, player: class_3222) {
        // An ATTACKING state with no recorded target is reset to IDLE silently, with no message
        // and no mood change.
        val targetUuid = attackTargets[pokemon.uuid] ?: run {
            pokemonStates[pokemon.uuid] = CommandState.IDLE
            return
        }

        val world = player.method_51469()
        // The UUID is resolved through method_14190 and cast with as?, so an entity that is
        // missing or is not a class_1309 becomes null.
        val target = world.method_14190(targetUuid) as? class_1309

        // A failed lookup and a false method_5805 end the attack the same way: the target entry is
        // removed, the state becomes IDLE, the defeat message is sent and the mood is set.
        if (target == null || !target.method_5805()) {
            attackTargets.remove(pokemon.uuid)
            pokemonStates[pokemon.uuid] = CommandState.IDLE
            sendCommandMessage(player, "${pokemon.getDisplayName().string} ha sconfitto il nemico!", class_124.field_1065)
            MoodSystem.setMood(pokemon.uuid, Mood.PROUD, 80)
            return
        }

        val distance = entity.method_5739(target)
        // Beyond 2.0, the entity's position is set via method_6082 to its current position plus
        // 0.5 times direction, which is computed from the target position minus the entity
        // position. No hit is attempted in that update; within 2.0 it may hit instead.
        if (distance > 2.0) {
            val direction = target.method_19538().method_1020(entity.method_19538()).method_1029()
            val newPos = entity.method_19538().method_1019(direction.method_1021(0.5))
            entity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
        } else {
            // Attacca con probabilità del 30% per update
            if (Random.nextDouble() < 0.3) {
                // Damage is 2.0 plus level / 20 as a float, so level 40 deals 4.0 and level 10
                // deals 2.5. The damage source is built from the Pokemon's entity.
                target.method_5643(
                    world.method_48963().method_48812(entity),
                    2.0f + pokemon.level / 20f
                )
            }
        }
    }

    private fun updateDefendingState(pokemon: Pokemon, entity: PokemonEntity, player: class_3222) {
        // Defending behaves exactly like following: a 5.0 leash to the player and a 0.4 step per
        // update. It never looks for enemies.
        val distance = entity.method_5739(player)
        if (distance > 5.0) {
            val direction = player.method_19538().method_1020(entity.method_19538()).method_1029()
            val newPos = entity.method_19538().method_1019(direction.method_1021(0.4))
            entity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
        }
    }

    private fun updateProtectingState(pokemon: Pokemon, entity: PokemonEntity, player: class_3222) {
        val distance = entity.method_5739(player)
        // Protecting uses a tighter 3.0 leash but a smaller 0.3 step than following.
        if (distance > 3.0) {
            val direction = player.method_19538().method_1020(entity.method_19538()).method_1029()
            val newPos = entity.method_19538().method_1019(direction.method_1021(0.3))
            entity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
        }
    }

    private fun updateFollowingState(pokemon: Pokemon, entity: PokemonEntity, player: class_3222) {
        val distance = entity.method_5739(player)
        if (distance > 5.0) {
            val direction = player.method_19538().method_1020(entity.method_19538()).method_1029()
            val newPos = entity.method_19538().method_1019(direction.method_1021(0.4))
            entity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
        }
    }

    private fun updateExploringState(pokemon: Pokemon, entity: PokemonEntity, player: class_3222) {
        // Movimento casuale attorno al giocatore con probabilità del 10% per update
        if (Random.nextDouble() < 0.1) {
            val offsetX = Random.nextDouble(-5.0, 5.0)
            val offsetZ = Random.nextDouble(-5.0, 5.0)
            val newPos = player.method_19538().method_1031(offsetX, 0.0, offsetZ)
            entity.method_6082(newPos.field_1352, newPos.field_1351, newPos.field_1350, false)
        }
    }

    // ─────────────────────────────────────────────
    // Utility
    // ─────────────────────────────────────────────

    private fun findPokemonByName(player: class_3222, name: String): Pokemon? {
        // Returns the first active Pokemon whose display name or species name equals the given
        // name, ignoring case. If two share a name, the order from PokemonUtils.getActivePokemon
        // decides which one is returned.
        return PokemonUtils.getActivePokemon(player).find {
            it.getDisplayName().string.equals(name, ignoreCase = true) ||
                    it.species.name.equals(name, ignoreCase = true)
        }
    }

    private fun findNearestHostile(world: class_3218, entity: PokemonEntity): class_1588? {
        // The box comes from method_30048 with the entity position and 32.0 on each axis.
        // Candidates are class_1588 entities passing method_5805; the one with the smallest
        // method_5739 to the Pokemon wins, or null if there are none.
        val box = class_238.method_30048(entity.method_19538(), 32.0, 32.0, 32.0)
        return world.method_8390(class_1588::class.java, box) { it.method_5805() }
            .minByOrNull { it.method_5739(entity) }
    }

    private fun isOnCooldown(pokemonUuid: UUID, action: String): Boolean {
        val cooldowns = actionCooldowns[pokemonUuid] ?: return false
        val cooldownEnd = cooldowns[action] ?: return false
        // The end time is compared in wall-clock milliseconds, not game ticks, so a cooldown runs
        // out in real time whatever the server's tick rate.
        return System.currentTimeMillis() < cooldownEnd
    }

    private fun setCooldown(pokemonUuid: UUID, action: String, ticks: Long) {
        val cooldowns = actionCooldowns.getOrPut(pokemonUuid) { mutableMapOf() }
        // A new call for the same Pokemon and action replaces the previous end time rather than
        // extending it.
        cooldowns[action] = System.currentTimeMillis() + (ticks * 50) // TICKS → Millisecondi
    }

    private fun sendCommandMessage(player: class_3222, message: String, color: class_124) {
        // Builds "[COMANDO] message": the brackets are styled with field_1063, the label with the
        // caller's color plus field_1067, and the message body always with field_1068, whatever
        // color is passed.
        val text = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("COMANDO").method_27695(color, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))
        player.method_7353(text, false)
    }

    /**
     * Data class per rappresentare un comando
     */
    data class PokemonCommand(
        val pokemonName: String,
        val action: String,
        val target: String? = null
    )

    /**
     * Ottiene lo stato attuale di un Pokemon
     */
    fun getState(pokemonUuid: UUID): CommandState {
        /**
         * Pokemon with no entry, including those reset by executeIdle or cleanup, read as IDLE.
         */
        return pokemonStates[pokemonUuid] ?: CommandState.IDLE
    }

    /**
     * Ottiene una descrizione dello stato di un Pokemon
     */
    fun getStateDescription(pokemon: Pokemon): String {
        val state = pokemonStates[pokemon.uuid] ?: CommandState.IDLE
        // The when is exhaustive over CommandState, so adding a state fails compilation until it
        // gets a description here.
        return when (state) {
            CommandState.IDLE -> "Comportamento normale"
            CommandState.SITTING -> "Seduto"
            CommandState.FOLLOWING -> "Sta seguendo il trainer"
            CommandState.STAYING -> "Fermo sul posto"
            CommandState.ATTACKING -> "In combattimento!"
            CommandState.DEFENDING -> "In difesa"
            CommandState.EXPLORING -> "Sta esplorando"
            CommandState.PLAYING -> "Sta giocando"
            CommandState.SLEEPING -> "Sta dormendo"
            CommandState.EATING -> "Sta mangiando"
            CommandState.DANCING -> "Sta ballando!"
            CommandState.PROTECTING -> "Protegge il trainer"
        }
    }

    /**
     * Cleanup
     */
    fun cleanup() {
        // Clears every Pokemon's state, target and cooldowns together. Afterwards every Pokemon
        // reads IDLE and no cooldown blocks any action.
        pokemonStates.clear()
        actionCooldowns.clear()
        attackTargets.clear()
    }
}
