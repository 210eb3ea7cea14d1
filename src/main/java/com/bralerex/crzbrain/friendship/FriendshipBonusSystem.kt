/*
 * Gives Pokémon experience and battle bonuses that grow with their friendship, which is sorted
 * into four levels by configurable thresholds. register subscribes listeners to Cobblemon events.
 * They scale experience gains, may leave a fainted Pokémon at 1 health once per battle, may clear
 * status conditions after a win or a heal, and announce a rise in level. Public query methods give
 * other code the damage multipliers, critical bonuses, crit-dodge and miss-override decisions, and
 * encouragement lines. Each bonus that fires can send the owner a coloured, prefixed chat line
 * through sendBonusMessage. Two concurrent maps keyed by Pokémon UUID hold the shared state: a
 * once-per-battle survival flag and the time of the last status cure, which acts as a cooldown;
 * cleanup empties both.
 */
package com.bralerex.crzbrain.friendship

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.config.ConfigManager
import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.dialogue.DialogueSystem
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Sistema che fornisce bonus ai Pokemon basati sul loro livello di amicizia con il giocatore.
 */
object FriendshipBonusSystem {

    // Livelli di amicizia, dal piu' alto al piu' basso
    enum class FriendshipLevel {
        /**
         * Levels are declared highest first, so a smaller ordinal means a higher level; the
         * FRIENDSHIP_UPDATED listener relies on this when it tests for a rise.
         */
        MAXIMUM,
        HIGH,
        MEDIUM,
        LOW
    }

    // Tipi di bonus
    enum class BonusType {
        /**
         * Each value picks a colour and a bracketed prefix in sendBonusMessage; both of those when
         * expressions are exhaustive, so a new value needs a branch in each.
         */
        EXP,
        SURVIVAL,
        STATUS_CURE,
        CRIT_DODGE,
        FRIENDSHIP_UP,
        DAMAGE_BOOST,
        CRIT_BOOST,
        ACCURACY_BOOST,
        ENCOURAGEMENT
    }

    // Tracking sopravvivenza per battaglia
    private val survivalUsedInBattle = ConcurrentHashMap<UUID, Boolean>()
    /**
     * Holds each Pokémon's last successful cure time in units of 50 ms, keyed by UUID; a missing
     * entry counts as 0, so a Pokémon's first cure is never blocked by the cooldown.
     */
    private val lastStatusCure = ConcurrentHashMap<UUID, Long>()
    /**
     * Compared against System.currentTimeMillis() / 50, so 6000 units are 6000 × 50 ms = 300 000
     * ms of wall-clock time, whatever the real tick rate is.
     */
    private const val STATUS_CURE_COOLDOWN = 6000L // 5 minuti in tick

    /**
     * Ottiene il livello di amicizia di un Pokemon
     */
    fun getFriendshipLevel(pokemon: Pokemon): FriendshipLevel {
        val config = ConfigManager.config
        val friendship = pokemon.friendship
        return when {
            friendship >= config.friendshipThresholdMax -> FriendshipLevel.MAXIMUM
            friendship >= config.friendshipThresholdHigh -> FriendshipLevel.HIGH
            friendship >= config.friendshipThresholdMedium -> FriendshipLevel.MEDIUM
            else -> FriendshipLevel.LOW
        }
    }

    /**
     * Ottiene il giocatore proprietario del Pokemon, se e' un giocatore del server
     */
    private fun getOwnerPlayer(pokemon: Pokemon): class_3222? {
        // Returns null when the Pokémon has no entity or method_35057 yields something other than
        // a class_3222; callers then skip messages, memories and dialogue, but the bonus itself
        // still applies.
        val ownerEntity = pokemon.entity?.method_35057()
        return ownerEntity as? class_3222
    }

    /**
     * Registra il sistema di bonus
     */
    fun register() {
        // The flag is read once here, so if it is off at registration no listener is subscribed at
        // all; most listeners also re-check the live config so a later change can silence them.
        val config = ConfigManager.config

        if (!config.enableFriendshipBonus) {
            println("[CRZbrain] ${Lang.t("Sistema Bonus Amicizia: DISABILITATO", "Friendship Bonus System: DISABLED")}")
            return
        }

        println("[CRZbrain] ${Lang.t("Registrazione Sistema Bonus Amicizia...", "Registering Friendship Bonus System...")}")

        // Listener 1: BONUS EXP
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe { event ->
            if (!ConfigManager.config.enableFriendshipBonus) return@subscribe

            // The multiplier is written back into event.experience, the value this pre-event
            // carries.
            val pokemon = event.pokemon
            val friendshipLevel = getFriendshipLevel(pokemon)
            val originalExp = event.experience

            // Only MEDIUM and above read a configured multiplier; LOW is fixed at 1.0, and any
            // multiplier at or below 1.0 skips both the change and the message.
            val expMultiplier = when (friendshipLevel) {
                FriendshipLevel.MAXIMUM -> ConfigManager.config.expBonusMax
                FriendshipLevel.HIGH -> ConfigManager.config.expBonusHigh
                FriendshipLevel.MEDIUM -> ConfigManager.config.expBonusMedium
                FriendshipLevel.LOW -> 1.0
            }

            if (expMultiplier > 1.0) {
                // toInt truncates toward zero; for example, 100 experience with a 1.5 multiplier
                // gives 150, and the message reports (1.5 − 1.0) × 100 = 50%.
                val bonusExp = (originalExp * expMultiplier).toInt()
                event.experience = bonusExp

                val player = getOwnerPlayer(pokemon)
                // A gain too small for the bonus to add a whole point sends no message.
                if (player != null && bonusExp > originalExp && ConfigManager.config.showFriendshipBonusMessages) {
                    // The percentage comes from the multiplier rather than from the actual gain,
                    // so truncation in bonusExp can leave the real gain slightly below the figure
                    // shown.
                    val percentBonus = ((expMultiplier - 1.0) * 100).toInt()
                    sendBonusMessage(
                        player,
                        pokemon,
                        Lang.t(
                            "Il legame con ${pokemon.getDisplayName().string} ha aumentato l'EXP del $percentBonus%!",
                            "The bond with ${pokemon.getDisplayName().string} increased EXP by $percentBonus%!"
                        ),
                        BonusType.EXP
                    )
                }
            }
        }

        // Listener 2: BONUS SOPRAVVIVENZA
        CobblemonEvents.BATTLE_FAINTED.subscribe { event ->
            if (!ConfigManager.config.enableFriendshipBonus) return@subscribe

            // The fainted battle Pokémon is resolved to its underlying Pokemon, whose UUID keys
            // the once-per-battle flag.
            val pokemon = event.killed.effectedPokemon
            val pokemonId = pokemon.uuid

            // A true entry means this Pokémon has already used its survival in the current battle;
            // the entry is removed when a battle containing it starts or is won.
            if (survivalUsedInBattle[pokemonId] == true) return@subscribe

            val friendshipLevel = getFriendshipLevel(pokemon)
            // Only MAXIMUM and HIGH can survive; lower levels get 0.0 and skip the random roll
            // entirely.
            val survivalChance = when (friendshipLevel) {
                FriendshipLevel.MAXIMUM -> ConfigManager.config.survivalChanceMax
                FriendshipLevel.HIGH -> ConfigManager.config.survivalChanceHigh
                else -> 0.0
            }

            // Random.nextDouble() is uniform in [0, 1), so a chance of 0.1 succeeds about one time
            // in ten and a chance of 1.0 or more always succeeds.
            if (survivalChance > 0 && Random.nextDouble() < survivalChance) {
                // Health and the flag are set before any owner lookup, so the survival and its
                // once-per-battle limit hold even when no player is found.
                pokemon.currentHealth = 1
                survivalUsedInBattle[pokemonId] = true

                val player = getOwnerPlayer(pokemon)
                if (player != null) {
                    sendBonusMessage(
                        player,
                        pokemon,
                        Lang.t(
                            "${pokemon.getDisplayName().string} ha resistito al colpo per non deluderti!",
                            "${pokemon.getDisplayName().string} endured the hit so as not to let you down!"
                        ),
                        BonusType.SURVIVAL
                    )

                    // Stored as a long-term memory with LOVED, keyed by the UUID string and naming
                    // the owner through method_5477.
                    MemorySystem.addLongTermMemory(
                        pokemonId.toString(),
                        pokemon.getDisplayName().string,
                        Lang.t(
                            "Ha resistito a un colpo mortale grazie al legame con ${player.method_5477().string}!",
                            "Endured a deadly blow thanks to the bond with ${player.method_5477().string}!"
                        ),
                        MemoryEmotion.LOVED
                    )

                    // Calls the dialogue system for the owner with an empty player message and the
                    // key "friendship_survival", after the memory above has been recorded.
                    DialogueSystem.processPlayerMessage(
                        player,
                        "",
                        "friendship_survival"
                    )
                }
            }
        }

        // Reset tracking sopravvivenza quando inizia battaglia
        CobblemonEvents.BATTLE_STARTED_POST.subscribe { event ->
            event.battle.actors.forEach { actor ->
                actor.pokemonList.forEach { battlePokemon ->
                    survivalUsedInBattle.remove(battlePokemon.effectedPokemon.uuid)
                }
            }
        }

        // Listener 3: BONUS CURA STATUS
        CobblemonEvents.BATTLE_VICTORY.subscribe { event ->
            if (!ConfigManager.config.enableFriendshipBonus) return@subscribe

            // Only the winners' Pokémon roll for a status cure, each through checkAndCureStatus
            // with its own cooldown.
            event.winners.forEach { actor ->
                actor.pokemonList.forEach { battlePokemon ->
                    val pokemon = battlePokemon.effectedPokemon
                    checkAndCureStatus(pokemon)
                }
            }

            // Then every participant's survival flag is cleared, losers included, as the
            // battle-start listener also does.
            event.battle.actors.forEach { actor ->
                actor.pokemonList.forEach { battlePokemon ->
                    survivalUsedInBattle.remove(battlePokemon.effectedPokemon.uuid)
                }
            }
        }

        // Listener per guarigione da Centro Pokemon
        CobblemonEvents.POKEMON_HEALED.subscribe { event ->
            if (!ConfigManager.config.enableFriendshipBonus) return@subscribe
            // Uses the same roll and cooldown as a victory, so a cure after a win blocks a cure on
            // healing for five minutes, and the other way round.
            checkAndCureStatus(event.pokemon)
        }

        // Listener 4: NOTIFICA AUMENTO AMICIZIA
        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe { event ->
            val pokemon = event.pokemon
            // newFriendship is the incoming value; the current pokemon.friendship is taken as the
            // old one.
            val newFriendship = event.newFriendship
            val oldLevel = getFriendshipLevelFromValue(event.pokemon.friendship)
            val newLevel = getFriendshipLevelFromValue(newFriendship)

            // Fires only on a rise, because a smaller ordinal is a higher level: MEDIUM (2) to
            // HIGH (1) passes, while a drop or no change does not. This listener checks
            // showFriendshipBonusMessages but not enableFriendshipBonus.
            if (newLevel.ordinal < oldLevel.ordinal) {
                val player = getOwnerPlayer(pokemon)
                if (player != null && ConfigManager.config.showFriendshipBonusMessages) {
                    val message = when (newLevel) {
                        FriendshipLevel.MAXIMUM -> Lang.t(
                            "${pokemon.getDisplayName().string} ora ti adora! Bonus massimi attivati!",
                            "${pokemon.getDisplayName().string} now adores you! Maximum bonuses activated!"
                        )
                        FriendshipLevel.HIGH -> Lang.t(
                            "${pokemon.getDisplayName().string} si fida molto di te! Nuovi bonus sbloccati!",
                            "${pokemon.getDisplayName().string} trusts you deeply! New bonuses unlocked!"
                        )
                        FriendshipLevel.MEDIUM -> Lang.t(
                            "${pokemon.getDisplayName().string} sta iniziando a fidarsi di te. Bonus EXP attivato!",
                            "${pokemon.getDisplayName().string} is starting to trust you. EXP bonus activated!"
                        )
                        else -> ""
                    }

                    if (message.isNotEmpty()) {
                        sendBonusMessage(player, pokemon, message, BonusType.FRIENDSHIP_UP)
                    }
                }
            }
        }

        println("[CRZbrain] ${Lang.t("Sistema Bonus Amicizia: ATTIVO", "Friendship Bonus System: ACTIVE")}")
        // Values print as raw doubles from the config read at registration; an expBonusMax of 1.5,
        // for example, prints "50.0% max".
        println("[CRZbrain] - ${Lang.t("Bonus EXP", "EXP Bonus")}: ${(config.expBonusMax - 1) * 100}% max")
        println("[CRZbrain] - ${Lang.t("Sopravvivenza", "Survival")}: ${(config.survivalChanceMax * 100)}% max")
        println("[CRZbrain] - ${Lang.t("Cura status", "Status Cure")}: ${(config.statusCureChanceMax * 100)}% max")
        println("[CRZbrain] - ${Lang.t("Schivata critici", "Crit Dodge")}: ${(config.critDodgeChanceMax * 100)}% max")
    }

    /**
     * Cura lo status del Pokemon in base alla chance configurata
     */
    private fun checkAndCureStatus(pokemon: Pokemon) {
        // With no status there is nothing to cure, so it returns before the cooldown check and any
        // random roll.
        val status = pokemon.status?.status ?: return
        val pokemonId = pokemon.uuid

        // Wall-clock milliseconds divided by 50 give a tick-sized unit that can be compared with
        // STATUS_CURE_COOLDOWN.
        val currentTime = System.currentTimeMillis() / 50
        val lastCure = lastStatusCure[pokemonId] ?: 0L
        // For example, a cure at 1000 blocks another at 6500 (difference 5500 < 6000) but allows
        // one at 7000. The timestamp moves only on a successful cure, so failed rolls don't
        // restart the cooldown.
        if (currentTime - lastCure < STATUS_CURE_COOLDOWN) return

        val friendshipLevel = getFriendshipLevel(pokemon)
        val cureChance = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> ConfigManager.config.statusCureChanceMax
            FriendshipLevel.HIGH -> ConfigManager.config.statusCureChanceHigh
            else -> 0.0
        }

        if (cureChance > 0 && Random.nextDouble() < cureChance) {
            // Read from the local status, which keeps its value after pokemon.status is cleared;
            // translateStatus matches this string after lowercasing it.
            val statusName = status.name.method_12832()

            pokemon.status = null
            // The cure and the cooldown apply whether or not an owner is found; only the message
            // and the memory need one.
            lastStatusCure[pokemonId] = currentTime

            val player = getOwnerPlayer(pokemon)
            if (player != null && ConfigManager.config.showFriendshipBonusMessages) {
                val statusTranslated = translateStatus(statusName)
                sendBonusMessage(
                    player,
                    pokemon,
                    Lang.t(
                        "${pokemon.getDisplayName().string} si e' scrollato di dosso $statusTranslated per te!",
                        "${pokemon.getDisplayName().string} shook off $statusTranslated for you!"
                    ),
                    BonusType.STATUS_CURE
                )

                // Recorded as a short-term memory with PROUD, unlike survival, which goes to
                // long-term memory with LOVED.
                MemorySystem.addShortTermMemory(
                    pokemonId.toString(),
                    pokemon.getDisplayName().string,
                    Lang.t(
                        "Si e' curato da $statusTranslated grazie alla forza del legame",
                        "Cured itself of $statusTranslated through the power of the bond"
                    ),
                    MemoryEmotion.PROUD
                )
            }
        }
    }

    /**
     * Schivata critici in base alla chance configurata
     */
    fun shouldDodgeCritical(pokemon: Pokemon): Boolean {
        // Each call is a fresh roll that returns true only for MAXIMUM or HIGH and sends the
        // message as a side effect, so calling it twice for one hit rolls twice and can send two
        // messages.
        if (!ConfigManager.config.enableFriendshipBonus) return false

        val friendshipLevel = getFriendshipLevel(pokemon)
        val dodgeChance = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> ConfigManager.config.critDodgeChanceMax
            FriendshipLevel.HIGH -> ConfigManager.config.critDodgeChanceHigh
            else -> 0.0
        }

        if (dodgeChance > 0 && Random.nextDouble() < dodgeChance) {
            val player = getOwnerPlayer(pokemon)
            if (player != null && ConfigManager.config.showFriendshipBonusMessages) {
                sendBonusMessage(
                    player,
                    pokemon,
                    Lang.t(
                        "${pokemon.getDisplayName().string} ha anticipato il colpo critico e lo ha evitato!",
                        "${pokemon.getDisplayName().string} anticipated the critical hit and dodged it!"
                    ),
                    BonusType.CRIT_DODGE
                )
            }
            return true
        }

        return false
    }

    /**
     * Ottiene la descrizione READABILE dei bonus
     */
    fun getBonusDescription(pokemon: Pokemon): String {
        // Defensive lines come from config, but the offensive percentages are fixed literals that
        // match getDamageMultiplier, getCriticalBonus and shouldOverrideMiss; changing those
        // numbers means changing this text too.
        val config = ConfigManager.config

        if (!config.enableFriendshipBonus) {
            return Lang.t("Sistema bonus disabilitato", "Bonus system disabled")
        }

        val level = getFriendshipLevel(pokemon)
        val friendship = pokemon.friendship

        val description = StringBuilder()

        // 255 is a fixed upper bound in the text, and the level is shown by its enum name, such as
        // HIGH, untranslated.
        description.appendLine("${Lang.t("Amicizia", "Friendship")}: $friendship/255 (${level.name})")
        description.appendLine()

        when (level) {
            FriendshipLevel.MAXIMUM -> {
                description.appendLine("=== ${Lang.t("BONUS DIFENSIVI", "DEFENSIVE BONUSES")} ===")
                // (expBonusMax − 1) × 100 is truncated, so 1.25 shows as 25%.
                description.appendLine("- EXP +${((config.expBonusMax - 1) * 100).toInt()}%")
                description.appendLine("- ${Lang.t("Sopravvivenza", "Survival")}: ${(config.survivalChanceMax * 100).toInt()}%")
                description.appendLine("- ${Lang.t("Cura status", "Status Cure")}: ${(config.statusCureChanceMax * 100).toInt()}%")
                description.appendLine("- ${Lang.t("Schivata critici", "Crit Dodge")}: ${(config.critDodgeChanceMax * 100).toInt()}%")
                description.appendLine()
                description.appendLine("=== ${Lang.t("BONUS OFFENSIVI", "OFFENSIVE BONUSES")} ===")
                description.appendLine("- ${Lang.t("Danno", "Damage")} +8%")
                description.appendLine("- ${Lang.t("Chance critico", "Crit Chance")} +5%")
                description.appendLine("- ${Lang.t("Precisione: 25% miss evitati", "Accuracy: 25% misses avoided")}")
                description.appendLine("- ${Lang.t("Incoraggiamento attivo!", "Encouragement active!")}")
            }
            FriendshipLevel.HIGH -> {
                description.appendLine("=== ${Lang.t("BONUS DIFENSIVI", "DEFENSIVE BONUSES")} ===")
                description.appendLine("- EXP +${((config.expBonusHigh - 1) * 100).toInt()}%")
                description.appendLine("- ${Lang.t("Sopravvivenza", "Survival")}: ${(config.survivalChanceHigh * 100).toInt()}%")
                description.appendLine("- ${Lang.t("Cura status", "Status Cure")}: ${(config.statusCureChanceHigh * 100).toInt()}%")
                description.appendLine("- ${Lang.t("Schivata critici", "Crit Dodge")}: ${(config.critDodgeChanceHigh * 100).toInt()}%")
                description.appendLine()
                description.appendLine("=== ${Lang.t("BONUS OFFENSIVI", "OFFENSIVE BONUSES")} ===")
                description.appendLine("- ${Lang.t("Danno", "Damage")} +5%")
                description.appendLine("- ${Lang.t("Chance critico", "Crit Chance")} +3%")
                description.appendLine("- ${Lang.t("Precisione: 15% miss evitati", "Accuracy: 15% misses avoided")}")
            }
            FriendshipLevel.MEDIUM -> {
                description.appendLine("=== ${Lang.t("BONUS DIFENSIVI", "DEFENSIVE BONUSES")} ===")
                description.appendLine("- EXP +${((config.expBonusMedium - 1) * 100).toInt()}%")
                description.appendLine()
                description.appendLine("=== ${Lang.t("BONUS OFFENSIVI", "OFFENSIVE BONUSES")} ===")
                description.appendLine("- ${Lang.t("Danno", "Damage")} +3%")
                description.appendLine("- ${Lang.t("Chance critico", "Crit Chance")} +2%")
                description.appendLine("- ${Lang.t("Precisione: 8% miss evitati", "Accuracy: 8% misses avoided")}")
                description.appendLine()
                description.appendLine(Lang.t(
                    "Aumenta l'amicizia per sbloccare altri bonus!",
                    "Increase friendship to unlock more bonuses!"
                ))
            }
            // LOW lists no bonuses and shows only the configured medium threshold needed for the
            // first ones.
            FriendshipLevel.LOW -> {
                description.appendLine(Lang.t("Nessun bonus attivo", "No active bonuses"))
                description.appendLine(Lang.t(
                    "Aumenta l'amicizia a ${config.friendshipThresholdMedium}+ per i primi bonus!",
                    "Increase friendship to ${config.friendshipThresholdMedium}+ for the first bonuses!"
                ))
            }
        }

        // appendLine ends every line, the last included, with a line separator.
        return description.toString()
    }

    /**
     * Invia messaggio inline
     */
    private fun sendBonusMessage(player: class_3222, pokemon: Pokemon, message: String, bonusType: BonusType) {
        // FRIENDSHIP_UP and ENCOURAGEMENT share a colour, so only their prefixes tell them apart.
        val color = when (bonusType) {
            BonusType.EXP -> class_124.field_1060
            BonusType.SURVIVAL -> class_124.field_1065
            BonusType.STATUS_CURE -> class_124.field_1075
            BonusType.CRIT_DODGE -> class_124.field_1054
            BonusType.FRIENDSHIP_UP -> class_124.field_1076
            BonusType.DAMAGE_BOOST -> class_124.field_1061
            BonusType.CRIT_BOOST -> class_124.field_1079
            BonusType.ACCURACY_BOOST -> class_124.field_1078
            BonusType.ENCOURAGEMENT -> class_124.field_1076
        }

        val prefix = when (bonusType) {
            BonusType.EXP -> "EXP"
            BonusType.SURVIVAL -> Lang.t("LEGAME", "BOND")
            BonusType.STATUS_CURE -> Lang.t("CURA", "CURE")
            BonusType.CRIT_DODGE -> Lang.t("SCHIVATA", "DODGE")
            BonusType.FRIENDSHIP_UP -> Lang.t("AMICIZIA", "FRIENDSHIP")
            BonusType.DAMAGE_BOOST -> Lang.t("FORZA", "POWER")
            BonusType.CRIT_BOOST -> Lang.t("CRITICO", "CRITICAL")
            BonusType.ACCURACY_BOOST -> Lang.t("MIRA", "AIM")
            BonusType.ENCOURAGEMENT -> Lang.t("CUORE", "HEART")
        }

        // Appends four parts to an empty root in order: "[" and "] " in field_1063, the prefix in
        // the type's colour plus field_1067, and the message in field_1068, giving "[PREFIX]
        // message".
        val fullMessage = class_2561.method_43470("")
            .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(prefix).method_27695(color, class_124.field_1067))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1068))

        player.method_7353(fullMessage, false)
    }

    /**
     * Traduce i nomi degli status
     */
    private fun translateStatus(status: String): String {
        // The input is lowercased first; any name outside the six listed gets the generic phrase,
        // so new status types still produce a readable sentence.
        return when(status.lowercase()) {
            "freeze" -> Lang.t("il congelamento", "the freeze")
            "poison" -> Lang.t("il veleno", "the poison")
            "burn" -> Lang.t("la bruciatura", "the burn")
            "sleep" -> Lang.t("il sonno", "the sleep")
            "toxic" -> Lang.t("il veleno grave", "the severe poison")
            "paralysis" -> Lang.t("la paralisi", "the paralysis")
            else -> Lang.t("lo status alterato", "the status condition")
        }
    }

    /**
     * Same thresholds and test order as getFriendshipLevel, but applied to a raw value such as the
     * event's newFriendship.
     */
    private fun getFriendshipLevelFromValue(friendship: Int): FriendshipLevel {
        val config = ConfigManager.config
        return when {
            friendship >= config.friendshipThresholdMax -> FriendshipLevel.MAXIMUM
            friendship >= config.friendshipThresholdHigh -> FriendshipLevel.HIGH
            friendship >= config.friendshipThresholdMedium -> FriendshipLevel.MEDIUM
            else -> FriendshipLevel.LOW
        }
    }

    // Metodi per altri bonus
    fun getDamageMultiplier(pokemon: Pokemon): Double {
        // Returns the multiplier on every call at MEDIUM or above; the 15% roll only decides
        // whether the chat line is sent. HIGH, for example, always returns 1.05, and the
        // occasional message reads +5%.
        if (!ConfigManager.config.enableFriendshipBonus) return 1.0
        val friendshipLevel = getFriendshipLevel(pokemon)
        val bonus = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> 1.08
            FriendshipLevel.HIGH -> 1.05
            FriendshipLevel.MEDIUM -> 1.03
            FriendshipLevel.LOW -> 1.0
        }
        if (bonus > 1.0 && Random.nextDouble() < 0.15) {
            val player = getOwnerPlayer(pokemon)
            if (player != null && ConfigManager.config.showFriendshipBonusMessages) {
                val bonusPercent = ((bonus - 1.0) * 100).toInt()
                sendBonusMessage(
                    player,
                    pokemon,
                    Lang.t(
                        "${pokemon.getDisplayName().string} colpisce con tutto il cuore! (+$bonusPercent% danno)",
                        "${pokemon.getDisplayName().string} strikes with all its heart! (+$bonusPercent% damage)"
                    ),
                    BonusType.DAMAGE_BOOST
                )
            }
        }
        return bonus
    }

    fun getCriticalBonus(pokemon: Pokemon): Double {
        // Returns an added probability, 0.05 at MAXIMUM, whatever the roll gives. The same value
        // also serves as the chance of sending the message, so at MAXIMUM about one call in twenty
        // sends it.
        if (!ConfigManager.config.enableFriendshipBonus) return 0.0
        val friendshipLevel = getFriendshipLevel(pokemon)
        val bonus = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> 0.05
            FriendshipLevel.HIGH -> 0.03
            FriendshipLevel.MEDIUM -> 0.02
            FriendshipLevel.LOW -> 0.0
        }
        if (bonus > 0.0 && Random.nextDouble() < bonus) {
            val player = getOwnerPlayer(pokemon)
            if (player != null && ConfigManager.config.showFriendshipBonusMessages) {
                sendBonusMessage(
                    player,
                    pokemon,
                    Lang.t(
                        "${pokemon.getDisplayName().string} ha trovato un punto debole grazie alla concentrazione!",
                        "${pokemon.getDisplayName().string} found a weak spot through sheer focus!"
                    ),
                    BonusType.CRIT_BOOST
                )
            }
        }
        return bonus
    }

    /**
     * Here the roll is the result: true comes from a successful roll at 25% for MAXIMUM, 15% for
     * HIGH or 8% for MEDIUM, and the message is sent only then.
     */
    fun shouldOverrideMiss(pokemon: Pokemon): Boolean {
        if (!ConfigManager.config.enableFriendshipBonus) return false
        val friendshipLevel = getFriendshipLevel(pokemon)
        val chance = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> 0.25
            FriendshipLevel.HIGH -> 0.15
            FriendshipLevel.MEDIUM -> 0.08
            FriendshipLevel.LOW -> 0.0
        }
        if (chance > 0 && Random.nextDouble() < chance) {
            val player = getOwnerPlayer(pokemon)
            if (player != null && ConfigManager.config.showFriendshipBonusMessages) {
                sendBonusMessage(
                    player,
                    pokemon,
                    Lang.t(
                        "${pokemon.getDisplayName().string} si e' sforzato al massimo per non deluderti!",
                        "${pokemon.getDisplayName().string} tried its absolute hardest not to let you down!"
                    ),
                    BonusType.ACCURACY_BOOST
                )
            }
            return true
        }
        return false
    }

    fun getEncouragementMessage(pokemon: Pokemon): String? {
        if (!ConfigManager.config.enableFriendshipBonus) return null
        // nextDouble() > 0.20 rejects about four calls in five before the level is even checked,
        // so a line comes back roughly one time in five.
        if (Random.nextDouble() > 0.20) return null
        val friendshipLevel = getFriendshipLevel(pokemon)
        if (friendshipLevel == FriendshipLevel.LOW) return null
        val pokemonName = pokemon.getDisplayName().string
        // LOW has already returned above; its branches in both lists also return null, keeping the
        // when expressions exhaustive.
        val italianMessages = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> listOf(
                "$pokemonName ti guarda con determinazione assoluta!",
                "$pokemonName e' pronto a dare tutto per te!",
                "$pokemonName sente il vostro legame e si carica!",
                "$pokemonName combatte con tutto il cuore!",
                "Gli occhi di $pokemonName brillano di fiducia!",
                "$pokemonName vuole renderti fiero di lui!"
            )
            FriendshipLevel.HIGH -> listOf(
                "$pokemonName si concentra per fare del suo meglio!",
                "$pokemonName vuole impressionarti!",
                "$pokemonName sente la tua fiducia e si motiva!",
                "$pokemonName e' determinato a vincere per te!"
            )
            FriendshipLevel.MEDIUM -> listOf(
                "$pokemonName cerca di impegnarsi!",
                "$pokemonName vuole mostrarti il suo valore!",
                "$pokemonName si sta sforzando!"
            )
            FriendshipLevel.LOW -> return null
        }
        val englishMessages = when (friendshipLevel) {
            FriendshipLevel.MAXIMUM -> listOf(
                "$pokemonName looks at you with absolute determination!",
                "$pokemonName is ready to give everything for you!",
                "$pokemonName feels your bond and gets pumped up!",
                "$pokemonName fights with all its heart!",
                "$pokemonName's eyes shine with trust!",
                "$pokemonName wants to make you proud!"
            )
            FriendshipLevel.HIGH -> listOf(
                "$pokemonName focuses to do its very best!",
                "$pokemonName wants to impress you!",
                "$pokemonName feels your trust and gets motivated!",
                "$pokemonName is determined to win for you!"
            )
            FriendshipLevel.MEDIUM -> listOf(
                "$pokemonName is trying its best!",
                "$pokemonName wants to show you its worth!",
                "$pokemonName is putting in the effort!"
            )
            FriendshipLevel.LOW -> return null
        }
        // Lang.tList chooses one of the two lists, then random() picks a line from it; every
        // non-LOW list has at least three entries, so random() is never called on an empty list.
        return Lang.tList(italianMessages, englishMessages).random()
    }

    fun notifyEncouragement(player: class_3222, pokemon: Pokemon) {
        // Sends nothing when no line is returned, about four calls in five; this path does not
        // check showFriendshipBonusMessages.
        val message = getEncouragementMessage(pokemon) ?: return
        sendBonusMessage(player, pokemon, message, BonusType.ENCOURAGEMENT)
    }

    /**
     * Clearing both maps drops every survival flag and cure timestamp, so afterwards any Pokémon
     * can use survival again and be cured without waiting.
     */
    fun cleanup() {
        survivalUsedInBattle.clear()
        lastStatusCure.clear()
    }
}
