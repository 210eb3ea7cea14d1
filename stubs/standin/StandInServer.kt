// Stand-in for the Fabric dedicated server for running the mod here: it loads the mod named in
// fabric.mod.json, puts the players of a small JSON file online and plays the lines a user types.
package standin

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent
import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.moves.categories.DamageCategories
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Nature
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.cobblemonResource
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import java.io.File
import java.util.UUID
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import net.fabricmc.api.DedicatedServerModInitializer
import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * The host's part, and no more. [playersFile] holds `species` (name -> types, for captures,
 * evolutions and wild Pokemon) and `players`: name, permission (0-4), x, y, z and `pokemon`, each
 * with species, nickname (or null), nature, level, friendship, hp, maxHp, types, moves (name, type,
 * category physical|special|status, power, accuracy) and out (sent out of its ball).
 */
class StandInServer(private val playersFile: File) {
    val server = MinecraftServer()
    val world: class_3218 = server.addWorld(class_3218(server, "overworld"))
    val dispatcher = CommandDispatcher<class_2168>()
    /** Every player of the file, online or not (see [server]'s player manager). */
    val players = mutableListOf<class_3222>()
    lateinit var current: class_3222
    private val speciesTypes = mutableMapOf<String, List<String>>()
    private val battles = mutableMapOf<class_3222, Battle>()

    private class Battle(val battle: PokemonBattle, val ours: BattleActor, val wild: BattleActor, val wildEntity: PokemonEntity)

    /** Loads the mod, registers its commands, starts the server, then the players join. */
    fun start() {
        val modJson = javaClass.classLoader.getResourceAsStream("fabric.mod.json")?.reader()?.use { JsonParser.parseReader(it).asJsonObject }
            ?: error("fabric.mod.json not found on the classpath")
        modJson.getAsJsonObject("entrypoints")?.getAsJsonArray("server")?.forEach { e ->
            val cls = Class.forName(if (e.isJsonObject) e.asJsonObject["value"].asString else e.asString)
            val instance = runCatching { cls.getField("INSTANCE").get(null) }.getOrNull() ?: cls.getDeclaredConstructor().newInstance()
            (instance as DedicatedServerModInitializer).onInitializeServer()
        }
        server.registerCommands(dispatcher)
        server.fireServerStarted()

        val json = JsonParser.parseString(playersFile.readText()).asJsonObject
        json.getAsJsonObject("species")?.entrySet()?.forEach { (name, types) -> speciesTypes[name] = types.asJsonArray.map { it.asString } }
        json.getAsJsonArray("players").map { it.asJsonObject }.forEach { p ->
            val name = p["name"].asString
            // The permission level is read from the players file, unlike a real dedicated server,
            // which takes operator levels from its own operator list.
            val player = class_3222(server, world, name, UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()), int(p, "permission", 0))
            player.method_5814(num(p, "x", 0.0), num(p, "y", 64.0), num(p, "z", 0.0))
            server.addPlayer(player)
            players.add(player)
            println("[host] $name joined the game (permission level ${player.permissionLevel})")
            p.getAsJsonArray("pokemon")?.forEachIndexed { slot, e ->
                val o = e.asJsonObject
                val species = o["species"].asString
                val types = o.getAsJsonArray("types")?.map { it.asString } ?: typesOf(species) ?: listOf("normal")
                val level = int(o, "level", 5)
                val pokemon = Pokemon(Species(species, types.map { ElementalType(it) }), level, Nature(cobblemonResource(str(o, "nature") ?: "hardy")),
                    int(o, "friendship", 0), int(o, "maxHp", 10 + level * 2), UUID.nameUUIDFromBytes("$name/$slot/$species".toByteArray()))
                pokemon.nickname = str(o, "nickname")?.let { class_2561.method_43470(it) }
                pokemon.currentHealth = int(o, "hp", pokemon.maxHealth)
                o.getAsJsonArray("moves")?.forEach { m ->
                    val mo = m.asJsonObject
                    val category = when (str(mo, "category")?.lowercase()) {
                        "special" -> DamageCategories.SPECIAL
                        "status" -> DamageCategories.STATUS
                        else -> DamageCategories.PHYSICAL
                    }
                    pokemon.moveSet.add(Move(MoveTemplate(mo["name"].asString, ElementalType(str(mo, "type") ?: types.first()), category, num(mo, "power", 0.0), num(mo, "accuracy", 100.0))))
                }
                Cobblemon.storage.getParty(player).add(pokemon)
                if (o["out"]?.asBoolean == true) pokemon.sendOut()
            }
        }
        current = players.first()
        println("[host] Server started; you are ${current.name}. Type @help for host lines.")
    }

    /** The player's party, in slot order. */
    fun party(player: class_3222 = current): List<Pokemon> = (0 until 6).mapNotNull { Cobblemon.storage.getParty(player).get(it) }

    /** A Pokemon of the current player's party, by nickname or species name (case ignored). */
    fun pokemon(name: String): Pokemon? =
        party().firstOrNull { it.nickname?.string.equals(name, true) } ?: party().firstOrNull { it.species.name.equals(name, true) }

    /** One line of input, as the current player acts on the server. */
    fun line(input: String) {
        val text = input.trim()
        val offline = server.method_3760().getPlayer(current.name) == null
        when {
            text.isEmpty() -> return
            offline && !text.startsWith("@player") && !text.startsWith("@help") -> return say("${current.name} is offline: @player <name> joins one")
            text.startsWith("/") -> {
                println("[host] ${current.name} issued server command: $text")
                val source = server.commandSource(current)
                try {
                    dispatcher.execute(text.substring(1), source)
                } catch (e: CommandSyntaxException) {
                    source.method_9213(class_2561.method_43470(e.message ?: "Invalid command"))
                }
            }
            text.startsWith("@") -> host(text.substring(1).split(Regex("\\s+")))
            else -> server.chat(current, text)
        }
        // Lets the answers that the line started (AI work in the common pool) arrive before the
        // next line, as a player would wait for them.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS)
    }

    /** End of play: SERVER_STOPPING, then SERVER_STOPPED. */
    fun stop() {
        println("[host] Stopping the server")
        server.fireServerStopping()
        server.fireServerStopped()
    }

    private fun host(args: List<String>) {
        val player = current
        fun mon(): Pokemon? {
            val n = args.getOrNull(1) ?: return null.also { say("usage: @${args[0]} <pokemon> ...") }
            return pokemon(n) ?: null.also { say("${player.name} has no Pokemon named $n") }
        }
        when (args[0].lowercase()) {
            "player" -> {
                val next = players.firstOrNull { it.name.equals(args.getOrNull(1), true) } ?: return say("no player named ${args.getOrNull(1)}")
                if (server.method_3760().getPlayer(next.name) == null) {
                    server.addPlayer(next)
                    say("${next.name} joined the game")
                }
                current = next
                say("you are now ${next.name}")
            }
            "tick" -> {
                val n = args.getOrNull(1)?.toIntOrNull() ?: 1
                // Time passes only when @tick is typed, while a real Minecraft server ticks on its
                // own, twenty times a second, whether or not anyone types.
                repeat(n) { server.tick() }
                say("$n tick(s) passed (server tick ${server.ticks})")
            }
            "battle" -> when (args.getOrNull(1)?.lowercase()) {
                "start" -> startBattle(player, args.getOrNull(2))
                "win", "lose" -> {
                    // No battle turns are played. The line itself picks the winner, posts only
                    // BATTLE_VICTORY and removes the wild entity, whereas a Cobblemon battle
                    // reaches its end through its own turns.
                    val b = battles[player] ?: startBattle(player, args.getOrNull(2)) ?: return
                    val won = args[1].equals("win", true)
                    battles.remove(player)
                    say("${player.name}'s battle is ${if (won) "won" else "lost"}")
                    CobblemonEvents.BATTLE_VICTORY.post(BattleVictoryEvent(b.battle, listOf(if (won) b.ours else b.wild), listOf(if (won) b.wild else b.ours)))
                    b.wildEntity.method_31472()
                }
                else -> say("usage: @battle start|win|lose [pokemon]")
            }
            "flee" -> {
                val b = battles.remove(player) ?: return say("${player.name} is not in a battle")
                say("${player.name} fled the battle")
                CobblemonEvents.BATTLE_FLED.post(BattleFledEvent(b.battle))
                b.wildEntity.method_31472()
            }
            "levelup" -> mon()?.let { p ->
                p.level++
                say("${name(p)} grew to level ${p.level}")
                CobblemonEvents.LEVEL_UP_EVENT.post(LevelUpEvent(p))
            }
            "evolve" -> mon()?.let { p ->
                val into = args.getOrNull(2) ?: return say("usage: @evolve <pokemon> <newSpecies>")
                say("${name(p)} evolved from ${p.species.name} into $into")
                p.species = Species(into, typesOf(into)?.map { ElementalType(it) } ?: p.species.types)
                CobblemonEvents.EVOLUTION_COMPLETE.post(EvolutionCompleteEvent(p))
            }
            "capture" -> {
                val species = args.getOrNull(1) ?: return say("usage: @capture <species> [level]")
                val p = Pokemon(Species(species, (typesOf(species) ?: listOf("normal")).map { ElementalType(it) }), args.getOrNull(2)?.toIntOrNull() ?: 5)
                // A full party turns the capture away here. Cobblemon instead sends a Pokemon
                // caught with a full party to the PC.
                if (!Cobblemon.storage.getParty(player).add(p)) return say("${player.name}'s party is full")
                say("${player.name} captured $species (level ${p.level})")
                CobblemonEvents.POKEMON_CAPTURED.post(PokemonCapturedEvent(p, player))
            }
            "heal" -> party(player).forEach { p ->
                p.currentHealth = p.maxHealth
                say("${name(p)} is healed (${p.currentHealth}/${p.maxHealth} HP)")
                CobblemonEvents.POKEMON_HEALED.post(PokemonHealedEvent(p))
            }
            "faint" -> mon()?.let { p ->
                p.currentHealth = 0
                say("${name(p)} fainted")
                // Outside a battle, a one-actor battle is built only to carry the faint event,
                // whereas Cobblemon posts this event from a battle in progress.
                val battle = battles[player]?.battle ?: PokemonBattle(listOf(BattleActor(listOf(BattlePokemon(p)))))
                CobblemonEvents.BATTLE_FAINTED.post(BattleFaintedEvent(battle, BattlePokemon(p)))
            }
            "sendout" -> mon()?.let { p ->
                say("${player.name} sends out ${name(p)}")
                p.sendOut()
            }
            "recall" -> mon()?.let { p ->
                p.recall()
                say("${player.name} recalls ${name(p)}")
            }
            "friendship" -> mon()?.let { p ->
                val v = args.getOrNull(2)?.toIntOrNull() ?: return say("usage: @friendship <pokemon> <value>")
                p.setFriendship(v)
                say("${name(p)}'s friendship is now ${p.friendship}")
            }
            "exp" -> mon()?.let { p ->
                val amount = args.getOrNull(2)?.toIntOrNull() ?: return say("usage: @exp <pokemon> <amount>")
                // Only the pre-gain event is posted and its experience printed. The Pokemon's
                // experience and level stay as they were, unlike Cobblemon, where gained
                // experience is added and can level the Pokemon up.
                val event = CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(ExperienceGainedEvent(p, amount))
                say("${name(p)} gained ${event.experience} exp (from $amount)")
            }
            "weather" -> {
                runCatching { player.method_51469().setWeather(args.getOrNull(1) ?: "") }
                    .onSuccess { say("the weather is now ${args[1]}") }.onFailure { say("usage: @weather clear|rain|thunder") }
            }
            "time" -> {
                val t = when (val a = args.getOrNull(1)?.lowercase()) { "day" -> 1000L; "night" -> 13000L; else -> a?.toLongOrNull() }
                    ?: return say("usage: @time <ticks>|day|night")
                player.method_51469().timeOfDay = t
                say("the time of day is now $t")
            }
            "biome" -> {
                player.method_51469().biome = args.getOrNull(1) ?: return say("usage: @biome <name>")
                say("the biome is now ${args[1]}")
            }
            "reload" -> {
                say("reloading datapacks")
                server.fireDataPackReload()
            }
            "disconnect" -> {
                battles.remove(player)?.wildEntity?.method_31472()
                server.disconnect(player)
                party(player).forEach { it.recall() }
                say("${player.name} left the game (Pokemon back in their balls)")
                server.method_3760().method_14571().firstOrNull()?.let { current = it; say("you are now ${it.name}") }
                    ?: say("no player is online: @player <name> joins one")
            }
            "help" -> say("/<command> runs a command, other text is chat; host lines: @player <name>, @tick [N], " +
                "@battle start|win|lose [pokemon], @flee, @levelup <pokemon>, @evolve <pokemon> <newSpecies>, @capture <species> [level], " +
                "@heal, @faint <pokemon>, @sendout <pokemon>, @recall <pokemon>, @friendship <pokemon> <value>, @exp <pokemon> <amount>, " +
                "@weather clear|rain|thunder, @time <ticks>|day|night, @biome <name>, @reload, @disconnect, @help; end of input stops the server")
            else -> say("unknown host line @${args[0]} (try @help)")
        }
    }

    /** A battle of the player's first Pokemon (or [name]) against a wild one; the Pokemon goes out of its ball. */
    private fun startBattle(player: class_3222, name: String?): Battle? {
        battles[player]?.let { say("${player.name} is already in a battle"); return it }
        val ours = (if (name != null) pokemon(name) else party(player).firstOrNull { it.currentHealth > 0 })
            ?: return null.also { say("${player.name} has no Pokemon ${name ?: "able to battle"}") }
        if (ours.entity == null) ours.sendOut()
        // The wild opponent is drawn at random from the file's species table at the same level as
        // ours, with no spawn rules, unlike Cobblemon, which picks wild spawns by its spawning
        // conditions.
        val wildSpecies = speciesTypes.keys.filter { !it.equals(ours.species.name, true) }.randomOrNull() ?: "Rattata"
        val wild = Pokemon(Species(wildSpecies, (typesOf(wildSpecies) ?: listOf("normal")).map { ElementalType(it) }), ours.level)
        val wildEntity = PokemonEntity(player.method_51469(), wild, null)
        wild.entity = wildEntity
        wildEntity.method_5814(player.x + 3, player.y, player.z)
        player.method_51469().method_8649(wildEntity)
        val ourActor = BattleActor(listOf(BattlePokemon(ours)))
        val wildActor = BattleActor(listOf(BattlePokemon(wild)))
        val b = Battle(PokemonBattle(listOf(ourActor, wildActor)), ourActor, wildActor, wildEntity)
        battles[player] = b
        say("${player.name}'s ${name(ours)} (level ${ours.level}) battles a wild $wildSpecies (level ${wild.level})")
        CobblemonEvents.BATTLE_STARTED_POST.post(BattleStartedEvent(b.battle))
        return b
    }

    /** The types of [species] in the file's species table, or null when it isn't there. */
    private fun typesOf(species: String): List<String>? = speciesTypes.entries.firstOrNull { it.key.equals(species, true) }?.value

    private fun name(p: Pokemon): String = p.getDisplayName().string

    private fun say(text: String) = println("[host] $text")

    private fun str(o: JsonObject, key: String): String? = o[key]?.takeUnless(JsonElement::isJsonNull)?.asString

    private fun int(o: JsonObject, key: String, default: Int): Int = o[key]?.takeUnless(JsonElement::isJsonNull)?.asInt ?: default

    private fun num(o: JsonObject, key: String, default: Double): Double = o[key]?.takeUnless(JsonElement::isJsonNull)?.asDouble ?: default
}

/** Starts the server with the players file (first argument, else -Dstandin.players, else stubs/standin/players.json), plays standard input, stops at its end. */
fun main(args: Array<String>) {
    val file = File(args.firstOrNull() ?: System.getProperty("standin.players") ?: "stubs/standin/players.json")
    val standIn = StandInServer(file)
    standIn.start()
    generateSequence(::readLine).forEach { input ->
        try {
            standIn.line(input)
        } catch (e: Exception) {
            // a server logs what a line broke and keeps running
            e.printStackTrace()
        }
    }
    standIn.stop()
}
