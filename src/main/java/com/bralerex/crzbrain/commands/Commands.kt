/*
 * Registers chat commands with a Brigadier dispatcher and implements each handler as a private
 * function of one object. The player-facing /pk subcommands and two aliases read the sender's
 * party through PokemonUtils. They show data from the mood, memory, friendship, battle,
 * relationship, command and world-context systems. The /CRZbrain tree reports configuration and AI
 * provider state and, behind a method_9259(2) requirement, reloads config and edits another
 * player's Pokémon. Every handler reads its arguments by the names used at registration, writes
 * output through method_9226 or method_9213, and returns 1 or 0 as the command result, with texts
 * passed to Lang.t in an Italian and an English variant.
 */
package com.bralerex.crzbrain.commands

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.bralerex.crzbrain.ai.AIHandler
import com.bralerex.crzbrain.ai.external.ExternalKnowledgeSystem
import com.bralerex.crzbrain.battle.BattleEnhancementSystem
import com.bralerex.crzbrain.config.ConfigManager
import com.bralerex.crzbrain.config.Lang
import com.bralerex.crzbrain.dialogue.DialogueSystem
import com.bralerex.crzbrain.friendship.FriendshipBonusSystem
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.mood.Mood
import com.bralerex.crzbrain.mood.MoodSystem
import com.bralerex.crzbrain.pokemon.PokemonUtils
import com.bralerex.crzbrain.sensors.PokemonCommandSystem
import com.bralerex.crzbrain.sensors.WorldContextCollector
import com.bralerex.crzbrain.social.PokemonRelationshipSystem

import net.minecraft.class_124
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561

/**
 * Holds no fields of its own. Every handler reads or changes state kept in ConfigManager,
 * AIHandler, ExternalKnowledgeSystem and the other system objects it calls, so handlers need no
 * particular call order among themselves.
 */
object Commands {

    /**
     * Builds four command roots on the given dispatcher: "pk", "pokemontalk", "poketalk" and
     * "CRZbrain". Each argument name declared here, such as "pokemon", "message", "action",
     * "player", "value", "amount" or "mood", is the exact key a handler later passes to getString,
     * getInteger or method_9315. Renaming it on only one side makes that lookup throw when the
     * command runs. Arguments declared with word() accept a single token, so a Pokémon name
     * containing a space cannot be typed. greedyString() takes the rest of the input, spaces
     * included. The "defense" node carries executes at three depths, so /pk defense, /pk defense
     * <pokemon> and /pk defense <pokemon> <mode> are all valid forms.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        // ============================================
        // COMANDI PLAYER (/pk)
        // Tutti i comandi per interagire con i Pokemon
        // ============================================
        dispatcher.register(
            class_2170.method_9247("pk")
                // /pk talk <msg> - Parla con i tuoi Pokemon
                .then(class_2170.method_9247("talk")
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                        .executes { ctx -> talkToPokemon(ctx) }
                    )
                )
                // /pk info <pokemon> - Info dettagliate
                .then(class_2170.method_9247("info")
                    .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                        .executes { ctx -> showPokemonInfo(ctx) }
                    )
                )
                // /pk mood <pokemon> - Umore del Pokemon
                .then(class_2170.method_9247("mood")
                    .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                        .executes { ctx -> showPokemonMood(ctx) }
                    )
                )
                // /pk memory <pokemon> - Memorie del Pokemon
                .then(class_2170.method_9247("memory")
                    .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                        .executes { ctx -> showPokemonMemory(ctx) }
                    )
                )
                // /pk team - Mostra il tuo team
                .then(class_2170.method_9247("team")
                    .executes { ctx -> showTeam(ctx) }
                )
                // /pk bonus - Bonus amicizia
                .then(class_2170.method_9247("bonus")
                    .executes { ctx -> showFriendshipBonus(ctx) }
                )
                // /pk sync - Sincronia battaglia
                .then(class_2170.method_9247("sync")
                    .executes { ctx -> showBattleSync(ctx) }
                )
                // /pk relations - Relazioni tra Pokemon
                .then(class_2170.method_9247("relations")
                    .executes { ctx -> showRelations(ctx) }
                )
                // /pk command <pokemon> <azione> - Comando Pokemon
                .then(class_2170.method_9247("command")
                    .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                        .then(class_2170.method_9244("action", StringArgumentType.word())
                            .executes { ctx -> executeCommand(ctx) }
                        )
                    )
                )
                // /pk states - Stato comandi Pokemon
                .then(class_2170.method_9247("states")
                    .executes { ctx -> showPokemonStates(ctx) }
                )
                // /pk defense - Stato difesa Pokemon
                .then(class_2170.method_9247("defense")
                    .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                        // /pk defense <pokemon> <mode> - Imposta modalita difesa
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                            .executes { ctx -> setDefenseMode(ctx) }
                        )
                        // /pk defense <pokemon> - Mostra stato difesa
                        .executes { ctx -> showDefenseStatus(ctx) }
                    )
                    // /pk defense - Mostra tutti i Pokemon
                    .executes { ctx -> showAllDefenseStatus(ctx) }
                )
                // /pk pvp <pokemon> - Attiva PvP
                .then(class_2170.method_9247("pvp")
                    .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                        .executes { ctx -> activatePvPMode(ctx) }
                    )
                )
                // /pk world - Stato del mondo
                .then(class_2170.method_9247("world")
                    .executes { ctx -> showWorldStatus(ctx) }
                )
                // /pk context - Contesto dettagliato
                .then(class_2170.method_9247("context")
                    .executes { ctx -> showWorldContext(ctx) }
                )
                // /pk clear - Cancella cronologia
                .then(class_2170.method_9247("clear")
                    .executes { ctx -> clearHistory(ctx) }
                )
                // /pk help - Aiuto
                .then(class_2170.method_9247("help")
                    .executes { ctx -> showPlayerHelp(ctx) }
                )
        )

        // Alias /pokemontalk e /poketalk
        dispatcher.register(
            class_2170.method_9247("pokemontalk")
                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                    .executes { ctx -> talkToPokemon(ctx) }
                )
        )
        // Both aliases and /pk talk declare a greedy "message" argument because all three route to
        // talkToPokemon, which reads that name. In the /CRZbrain tree registered next, status,
        // aistatus, ratelimit and help carry no requires. reload, toggle, resetclaude and
        // clearbubbles each require method_9259(2). The single requires on the "admin" node gates
        // every child below it, so setfriendship, setmood, addfriendship, clearmemory, debug and
        // info are all unavailable to senders failing that check.
        dispatcher.register(
            class_2170.method_9247("poketalk")
                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                    .executes { ctx -> talkToPokemon(ctx) }
                )
        )

        // ============================================
        // COMANDI ADMIN (/CRZbrain)
        // Solo comandi di amministrazione
        // ============================================
        dispatcher.register(
            class_2170.method_9247("CRZbrain")
                // === Info ===
                .then(class_2170.method_9247("status")
                    .executes { ctx -> showStatus(ctx) }
                )
                .then(class_2170.method_9247("aistatus")
                    .executes { ctx -> showAIStatus(ctx) }
                )
                .then(class_2170.method_9247("ratelimit")
                    .executes { ctx -> showRateLimit(ctx) }
                )
                .then(class_2170.method_9247("help")
                    .executes { ctx -> showAdminHelp(ctx) }
                )

                // === Admin (solo OP) ===
                .then(class_2170.method_9247("reload")
                    .requires { source -> source.method_9259(2) }
                    .executes { ctx -> reloadConfig(ctx) }
                )
                .then(class_2170.method_9247("toggle")
                    .requires { source -> source.method_9259(2) }
                    .executes { ctx -> toggleEnabled(ctx) }
                )
                .then(class_2170.method_9247("resetclaude")
                    .requires { source -> source.method_9259(2) }
                    .executes { ctx -> resetClaudeStatus(ctx) }
                )
                .then(class_2170.method_9247("clearbubbles")
                    .requires { source -> source.method_9259(2) }
                    .executes { ctx -> clearBubbles(ctx) }
                )
                // === Comandi Admin CRZbrain ===
                .then(class_2170.method_9247("admin")
                    .requires { source -> source.method_9259(2) }
                    // Imposta amicizia
                    .then(class_2170.method_9247("setfriendship")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                                .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, 255))
                                    .executes { ctx -> adminSetFriendship(ctx) }
                                )
                            )
                        )
                    )
                    // Imposta mood
                    .then(class_2170.method_9247("setmood")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                                .then(class_2170.method_9244("mood", StringArgumentType.word())
                                    .executes { ctx -> adminSetMood(ctx) }
                                )
                            )
                        )
                    )
                    // Modifica amicizia
                    .then(class_2170.method_9247("addfriendship")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(-255, 255))
                                    .executes { ctx -> adminAddFriendship(ctx) }
                                )
                            )
                        )
                    )
                    // Cancella memorie
                    .then(class_2170.method_9247("clearmemory")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                                .executes { ctx -> adminClearMemory(ctx) }
                            )
                        )
                    )
                    // Toggle debug
                    .then(class_2170.method_9247("debug")
                        .executes { ctx -> adminToggleDebug(ctx) }
                    )
                    // Info player
                    .then(class_2170.method_9247("info")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes { ctx -> adminPlayerInfo(ctx) }
                        )
                    )
                )
        )
    }

    // ============================================
    // COMANDI PLAYER (/pk)
    // ============================================

    /**
     * /pk talk <msg> - Parla con i tuoi Pokemon
     */
    private fun talkToPokemon(ctx: CommandContext<class_2168>): Int {
        // Shared by /pk talk, /pokemontalk and /poketalk. The sender comes from method_9207 on the
        // source, and every later step is about that player's own party.
        val source = ctx.source
        val player = source.method_9207()
        val message = StringArgumentType.getString(ctx, "message")

        // The active list serves only as a gate here and is not passed on. The no-active-Pokémon
        // check runs before the enabled check, so a player with nothing out sees that message even
        // while the mod is disabled. Both failures return 0 and nothing reaches DialogueSystem.
        val activePokemon = PokemonUtils.getActivePokemon(player)
        if (activePokemon.isEmpty()) {
            source.method_9213(class_2561.method_43470(Lang.t(
                "Non hai Pokemon fuori dalla Pokeball!",
                "You have no Pokemon out of their Pokeball!"
            )))
            return 0
        }

        if (!ConfigManager.config.enabled) {
            source.method_9213(class_2561.method_43470(Lang.t("CRZbrain e' disabilitato.", "CRZbrain is disabled.")))
            return 0
        }

        // The acknowledgement is queued before the message is handed on, so in program order it
        // comes ahead of anything processPlayerMessage sends during this call.
        source.method_9226({
            class_2561.method_43470(Lang.t("Parli con i tuoi Pokemon...", "You talk to your Pokemon..."))
                .method_27695(class_124.field_1080, class_124.field_1056)
        }, false)

        // The "chat" tag is passed as the message's origin. The handler returns 1 as soon as the
        // text is handed off, whatever the dialogue system does with it.
        DialogueSystem.processPlayerMessage(player, message, "chat")
        return 1
    }

    /**
     * /pk team - Mostra il tuo team
     */
    private fun showTeam(ctx: CommandContext<class_2168>): Int {
        // Lists the whole party and marks a member active when getActivePokemon's list contains
        // it, so the mark depends on that list holding the same party objects. An empty party
        // still prints the header and then a notice, and returns 1 because it is not treated as an
        // error.
        val player = ctx.source.method_9207()
        val activePokemon = PokemonUtils.getActivePokemon(player)
        val allPokemon = PokemonUtils.getAllPartyPokemon(player)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Il tuo Team ===", "=== Your Team ===")).method_27692(class_124.field_1065)
        }, false)

        if (allPokemon.isEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Nessun Pokemon nel party!", "No Pokemon in party!"))
                    .method_27692(class_124.field_1061)
            }, false)
            return 1
        }

        allPokemon.forEachIndexed { index, pokemon ->
            val isActive = activePokemon.contains(pokemon)
            // Display-name rule repeated across this file: the nickname's text when one is set,
            // otherwise the species name.
            val name = pokemon.nickname?.string ?: pokemon.species.name
            val healthStatus = "${pokemon.currentHealth}/${pokemon.maxHealth}"
            val statusIcon = if (isActive) Lang.t("[ATTIVO]", "[ACTIVE]") else "[Pokeball]"

            ctx.source.method_9226({
                // Numbering is one-based: the party member at index 0 prints as "1.", and the line
                // style depends on the same isActive flag as the label.
                class_2561.method_43470("${index + 1}. $name (Lv.${pokemon.level}) - HP: $healthStatus $statusIcon")
                    .method_27692(if (isActive) class_124.field_1060 else class_124.field_1080)
            }, false)
        }

        return 1
    }

    /**
     * /pk info <pokemon> - Info dettagliate
     */
    private fun showPokemonInfo(ctx: CommandContext<class_2168>): Int {
        // Resolves the name only through findPokemonByName, with none of the species-name fallback
        // the admin handlers add. An unknown name sends an error and returns 0 before any info
        // line is built.
        val player = ctx.source.method_9207()
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")

        val pokemon = PokemonUtils.findPokemonByName(player, pokemonName)
        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t(
                "Pokemon '$pokemonName' non trovato nel tuo team!",
                "Pokemon '$pokemonName' not found in your team!"
            )))
            return 0
        }

        val name = pokemon.nickname?.string ?: pokemon.species.name
        // "Active" in this handler means the Pokémon currently has a non-null entity. This differs
        // from the membership test against getActivePokemon used by the team, bonus and admin info
        // listings.
        val isActive = pokemon.entity != null

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Info: $name ===", "=== Info: $name ==="))
                .method_27695(class_124.field_1065, class_124.field_1067)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Specie: ${pokemon.species.name}", "Species: ${pokemon.species.name}"))
                .method_27692(class_124.field_1068)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Livello: ${pokemon.level}", "Level: ${pokemon.level}"))
                .method_27692(class_124.field_1054)
        }, false)

        // The HP line switches style when current health is below half of max. With max 40 the cut
        // is 20, so 19 takes the first style and 20 takes the second.
        ctx.source.method_9226({
            class_2561.method_43470("HP: ${pokemon.currentHealth}/${pokemon.maxHealth}")
                .method_27692(if (pokemon.currentHealth < pokemon.maxHealth / 2) class_124.field_1061 else class_124.field_1060)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Natura: ${pokemon.nature.name.method_12832()}", "Nature: ${pokemon.nature.name.method_12832()}"))
                .method_27692(class_124.field_1075)
        }, false)

        // Friendship bands are tested from the top down, so the first match wins. 230 takes the
        // first style, 180 the second, 120 the third, and 99 or anything lower falls to else.
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Amicizia: ${pokemon.friendship}/255", "Friendship: ${pokemon.friendship}/255"))
                .method_27692(when {
                    pokemon.friendship >= 220 -> class_124.field_1065
                    pokemon.friendship >= 150 -> class_124.field_1060
                    pokemon.friendship >= 100 -> class_124.field_1054
                    else -> class_124.field_1080
                })
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Abilita: ${pokemon.ability.name}", "Ability: ${pokemon.ability.name}"))
                .method_27692(class_124.field_1076)
        }, false)

        // Type names are joined with a comma and a space. A two-type species prints as "A, B", and
        // a single type prints without a separator.
        val types = pokemon.species.types.joinToString(", ") { it.name }
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Tipi: $types", "Types: $types")).method_27692(class_124.field_1068)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Stato: ${if (isActive) "Fuori dalla Pokeball" else "Nella Pokeball"}", "Status: ${if (isActive) "Out of Pokeball" else "In Pokeball"}"))
                .method_27692(if (isActive) class_124.field_1060 else class_124.field_1080)
        }, false)

        // The shiny line is appended only for shiny Pokémon, so non-shiny output simply ends after
        // the status line.
        if (pokemon.shiny) {
            ctx.source.method_9226({
                class_2561.method_43470("★ SHINY ★").method_27695(class_124.field_1065, class_124.field_1067)
            }, false)
        }

        return 1
    }

    /**
     * /pk mood <pokemon> - Umore del Pokemon
     */
    private fun showPokemonMood(ctx: CommandContext<class_2168>): Int {
        // Same lookup and not-found handling as /pk info. A missing name returns 0 before any mood
        // data is read.
        val player = ctx.source.method_9207()
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")

        val pokemon = PokemonUtils.findPokemonByName(player, pokemonName)
        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t(
                "Pokemon '$pokemonName' non trovato nel tuo team!",
                "Pokemon '$pokemonName' not found in your team!"
            )))
            return 0
        }

        val name = pokemon.nickname?.string ?: pokemon.species.name
        // Mood state is looked up by the UUID in string form. When MoodSystem has no entry, the
        // display falls back to NEUTRAL with intensity 50 rather than failing.
        val moodState = MoodSystem.getMood(pokemon.uuid.toString())
        val mood = moodState?.currentMood ?: Mood.NEUTRAL
        val intensity = moodState?.moodIntensity ?: 50

        // Colore in base al mood
        val moodColor = when (mood) {
            // This when is an expression over the Mood enum with no else branch, so every constant
            // must appear. Adding a Mood value stops compilation until it gets a style here. The
            // when blocks over FriendshipLevel, SyncLevel and RelationType further down follow the
            // same rule.
            Mood.HAPPY, Mood.EXCITED, Mood.LOVING -> class_124.field_1060
            Mood.CONTENT, Mood.PLAYFUL, Mood.CURIOUS -> class_124.field_1054
            Mood.NEUTRAL -> class_124.field_1068
            Mood.SAD, Mood.TIRED, Mood.LONELY -> class_124.field_1080
            Mood.ANGRY, Mood.SCARED, Mood.AGGRESSIVE -> class_124.field_1061
            Mood.CONFUSED, Mood.JEALOUS, Mood.PROUD -> class_124.field_1076
        }

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Mood: $name ===", "=== Mood: $name ===")).method_27695(class_124.field_1076, class_124.field_1067)
        }, false)

        // The mood name prints as the raw enum constant, for example HAPPY. It is appended as a
        // second component so it can carry its own style after the label.
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Umore attuale: ", "Current mood: ")).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(mood.name).method_27695(moodColor, class_124.field_1067))
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Descrizione: ${mood.description}", "Description: ${mood.description}")).method_27692(class_124.field_1068)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Intensita: $intensity%", "Intensity: $intensity%")).method_27692(class_124.field_1075)
        }, false)

        return 1
    }

    /**
     * /pk memory <pokemon> - Memorie del Pokemon
     */
    private fun showPokemonMemory(ctx: CommandContext<class_2168>): Int {
        // Same lookup and not-found handling as the other per-Pokémon views; a miss returns 0.
        val player = ctx.source.method_9207()
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")

        val pokemon = PokemonUtils.findPokemonByName(player, pokemonName)
        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t(
                "Pokemon '$pokemonName' non trovato nel tuo team!",
                "Pokemon '$pokemonName' not found in your team!"
            )))
            return 0
        }

        val name = pokemon.nickname?.string ?: pokemon.species.name
        val pokemonId = pokemon.uuid.toString()
        val pokemonDisplayName = pokemon.getDisplayName().string
        // Reuses the text MemorySystem builds for prompts, keyed by the UUID string and given the
        // display name. That text is shown here as-is instead of being reformatted.
        val memories = MemorySystem.getMemoriesForPrompt(pokemonId, pokemonDisplayName)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Memorie: $name ===", "=== Memories: $name ===")).method_27695(class_124.field_1065, class_124.field_1067)
        }, false)

        // Memory text is treated as empty when it is blank or equals that exact sentence. Either
        // case shows the "no memories yet" line instead.
        if (memories.isNotBlank() && memories != "Nessun ricordo particolare.") {
            // Tronca se troppo lungo
            val displayMemories = if (memories.length > 500) {
                // Long memory text is cut to its first 500 characters and "..." is added. A
                // 620-character text displays as 503 characters, while 500 or fewer are shown
                // whole.
                memories.take(500) + "..."
            } else {
                memories
            }
            ctx.source.method_9226({
                class_2561.method_43470(displayMemories).method_27692(class_124.field_1068)
            }, false)
        } else {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Questo Pokemon non ha ancora memorie.", "This Pokemon has no memories yet.")).method_27692(class_124.field_1080)
            }, false)
        }

        return 1
    }

    /**
     * /pk bonus - Bonus amicizia
     */
    private fun showFriendshipBonus(ctx: CommandContext<class_2168>): Int {
        // Order of checks: header first, then the config switch, then the empty-party test. When
        // the bonus system is disabled the party is not inspected at all. Every path returns 1.
        val player = ctx.source.method_9207()
        val activePokemon = PokemonUtils.getActivePokemon(player)
        val allPokemon = PokemonUtils.getAllPartyPokemon(player)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Bonus Amicizia ===", "=== Friendship Bonus ===")).method_27695(class_124.field_1076, class_124.field_1067)
        }, false)

        if (!ConfigManager.config.enableFriendshipBonus) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Sistema bonus amicizia DISABILITATO", "Friendship bonus system DISABLED")).method_27692(class_124.field_1061)
            }, false)
            return 1
        }

        if (allPokemon.isEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Nessun Pokemon nel party!", "No Pokemon in party!")).method_27692(class_124.field_1061)
            }, false)
            return 1
        }

        allPokemon.forEach { pokemon ->
            val name = pokemon.nickname?.string ?: pokemon.species.name
            val friendship = pokemon.friendship
            // The band comes from FriendshipBonusSystem.getFriendshipLevel, not from the raw
            // friendship number. The value printed beside it is shown for reference only.
            val level = FriendshipBonusSystem.getFriendshipLevel(pokemon)
            val isActive = activePokemon.contains(pokemon)

            val levelColor = when (level) {
                FriendshipBonusSystem.FriendshipLevel.MAXIMUM -> class_124.field_1065
                FriendshipBonusSystem.FriendshipLevel.HIGH -> class_124.field_1060
                FriendshipBonusSystem.FriendshipLevel.MEDIUM -> class_124.field_1054
                FriendshipBonusSystem.FriendshipLevel.LOW -> class_124.field_1080
            }

            val levelName = when (level) {
                FriendshipBonusSystem.FriendshipLevel.MAXIMUM -> Lang.t("MASSIMO", "MAXIMUM")
                FriendshipBonusSystem.FriendshipLevel.HIGH -> Lang.t("ALTO", "HIGH")
                FriendshipBonusSystem.FriendshipLevel.MEDIUM -> Lang.t("MEDIO", "MEDIUM")
                FriendshipBonusSystem.FriendshipLevel.LOW -> Lang.t("BASSO", "LOW")
            }

            val activeIcon = if (isActive) Lang.t(" [ATTIVO]", " [ACTIVE]") else ""

            // The line starts from an empty root and appends four styled pieces: name, friendship
            // text, level name and closing parenthesis. Each part can then carry its own style.
            ctx.source.method_9226({
                class_2561.method_43470("").method_10852(
                    class_2561.method_43470(name.toString()).method_27695(class_124.field_1068, class_124.field_1067)
                ).method_10852(
                    class_2561.method_43470(activeIcon + " - " + Lang.t("Amicizia", "Friendship") + ": $friendship/255 (").method_27692(class_124.field_1080)
                ).method_10852(
                    class_2561.method_43470(levelName).method_27692(levelColor)
                ).method_10852(
                    class_2561.method_43470(")").method_27692(class_124.field_1080)
                )
            }, false)

            // Mostra bonus effettivi
            val config = ConfigManager.config
            // Only MAXIMUM and HIGH list all four bonuses, and MEDIUM lists only EXP. Experience
            // is stored as a multiplier, so one is subtracted before scaling, while the other
            // three are scaled directly. A multiplier of 1.25 shows "+25%" and a chance of 0.1
            // shows "10%". toInt truncates toward zero, so fractional percentages lose their
            // decimals.
            when (level) {
                FriendshipBonusSystem.FriendshipLevel.MAXIMUM -> {
                    ctx.source.method_9226({
                        class_2561.method_43470("  + EXP +${((config.expBonusMax - 1) * 100).toInt()}%, ${Lang.t("Sopravv.", "Survival")} ${(config.survivalChanceMax * 100).toInt()}%, ${Lang.t("Cura", "Heal")} ${(config.statusCureChanceMax * 100).toInt()}%, ${Lang.t("Schivata", "Dodge")} ${(config.critDodgeChanceMax * 100).toInt()}%").method_27692(class_124.field_1060)
                    }, false)
                }
                FriendshipBonusSystem.FriendshipLevel.HIGH -> {
                    ctx.source.method_9226({
                        class_2561.method_43470("  + EXP +${((config.expBonusHigh - 1) * 100).toInt()}%, ${Lang.t("Sopravv.", "Survival")} ${(config.survivalChanceHigh * 100).toInt()}%, ${Lang.t("Cura", "Heal")} ${(config.statusCureChanceHigh * 100).toInt()}%, ${Lang.t("Schivata", "Dodge")} ${(config.critDodgeChanceHigh * 100).toInt()}%").method_27692(class_124.field_1054)
                    }, false)
                }
                FriendshipBonusSystem.FriendshipLevel.MEDIUM -> {
                    ctx.source.method_9226({
                        class_2561.method_43470("  + EXP +${((config.expBonusMedium - 1) * 100).toInt()}%").method_27692(class_124.field_1054)
                    }, false)
                }
                // The LOW band reads no config values and prints only a hint to raise friendship.
                FriendshipBonusSystem.FriendshipLevel.LOW -> {
                    ctx.source.method_9226({
                        class_2561.method_43470(Lang.t("  Nessun bonus - Aumenta l'amicizia!", "  No bonus - Increase friendship!")).method_27692(class_124.field_1063)
                    }, false)
                }
            }
        }

        return 1
    }

    /**
     * /pk sync - Sincronia battaglia
     */
    private fun showBattleSync(ctx: CommandContext<class_2168>): Int {
        // Lists every party member, whether or not it is out. An empty party prints a notice and
        // returns 1.
        val player = ctx.source.method_9207()
        val allPokemon = PokemonUtils.getAllPartyPokemon(player)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Sincronia Battaglia ===", "=== Battle Sync ===")).method_27695(class_124.field_1075, class_124.field_1067)
        }, false)

        if (allPokemon.isEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Nessun Pokemon nel party!", "No Pokemon in party!")).method_27692(class_124.field_1061)
            }, false)
            return 1
        }

        allPokemon.forEach { pokemon ->
            val name = pokemon.nickname?.string ?: pokemon.species.name
            // Both lookups take the player together with the Pokémon, so the battle count and sync
            // level belong to this trainer–Pokémon pair, not to the Pokémon alone.
            val battles = BattleEnhancementSystem.getBattlesTogether(player, pokemon)
            val syncLevel = BattleEnhancementSystem.getSyncLevel(player, pokemon)

            val syncColor = when (syncLevel) {
                BattleEnhancementSystem.SyncLevel.LEGENDARY -> class_124.field_1065
                BattleEnhancementSystem.SyncLevel.SOULMATES -> class_124.field_1076
                BattleEnhancementSystem.SyncLevel.BONDED -> class_124.field_1060
                BattleEnhancementSystem.SyncLevel.FAMILIAR -> class_124.field_1054
                BattleEnhancementSystem.SyncLevel.BEGINNER -> class_124.field_1068
                BattleEnhancementSystem.SyncLevel.NONE -> class_124.field_1080
            }

            // The damage bonus printed is syncLevel.bonusPercent with "+" and "%" added, so a
            // level whose value is 0 shows "+0%".
            ctx.source.method_9226({
                class_2561.method_43470("")
                    .method_10852(class_2561.method_43470(name.toString()).method_27695(class_124.field_1068, class_124.field_1067))
                    .method_10852(class_2561.method_43470(Lang.t(" - Battaglie: $battles (", " - Battles: $battles (")).method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(syncLevel.name).method_27692(syncColor))
                    .method_10852(class_2561.method_43470(") +${syncLevel.bonusPercent}% ${Lang.t("danno", "damage")}").method_27692(class_124.field_1060))
            }, false)
        }

        return 1
    }

    /**
     * /pk relations - Relazioni tra Pokemon
     */
    private fun showRelations(ctx: CommandContext<class_2168>): Int {
        // Shows each pair of party members once, with the relation band and the points behind it.
        val player = ctx.source.method_9207()
        val allPokemon = PokemonUtils.getAllPartyPokemon(player)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Relazioni Pokemon ===", "=== Pokemon Relations ===")).method_27695(class_124.field_1076, class_124.field_1067)
        }, false)

        // A party of zero or one has no pairs, so a notice is shown and the handler returns 1.
        if (allPokemon.size < 2) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Servono almeno 2 Pokemon per vedere le relazioni!", "You need at least 2 Pokemon to see relations!")).method_27692(class_124.field_1061)
            }, false)
            return 1
        }

        // Mostra tutte le relazioni possibili
        for (i in 0 until allPokemon.size) {
            // j starts at i + 1, so each unordered pair appears once and no Pokémon is paired with
            // itself. Three members give (0,1), (0,2) and (1,2), and a party of six gives 15
            // lines.
            for (j in i + 1 until allPokemon.size) {
                val pokemon1 = allPokemon[i]
                val pokemon2 = allPokemon[j]
                val name1 = pokemon1.nickname?.string ?: pokemon1.species.name
                val name2 = pokemon2.nickname?.string ?: pokemon2.species.name

                // The band and the relationship record come from two separate calls. The band
                // picks the label and style, and the record supplies the points shown in
                // parentheses.
                val relationType = PokemonRelationshipSystem.getRelationType(pokemon1, pokemon2)
                val relationship = PokemonRelationshipSystem.getRelationship(pokemon1, pokemon2)

                val relationColor = when (relationType) {
                    PokemonRelationshipSystem.RelationType.BEST_FRIENDS -> class_124.field_1065
                    PokemonRelationshipSystem.RelationType.FRIENDS -> class_124.field_1060
                    PokemonRelationshipSystem.RelationType.ACQUAINTANCE -> class_124.field_1054
                    PokemonRelationshipSystem.RelationType.NEUTRAL -> class_124.field_1068
                    PokemonRelationshipSystem.RelationType.DISLIKE -> class_124.field_1061
                    PokemonRelationshipSystem.RelationType.RIVALS -> class_124.field_1079
                }

                val relationName = when (relationType) {
                    PokemonRelationshipSystem.RelationType.BEST_FRIENDS -> Lang.t("MIGLIORI AMICI", "BEST FRIENDS")
                    PokemonRelationshipSystem.RelationType.FRIENDS -> Lang.t("AMICI", "FRIENDS")
                    PokemonRelationshipSystem.RelationType.ACQUAINTANCE -> Lang.t("CONOSCENTI", "ACQUAINTANCES")
                    PokemonRelationshipSystem.RelationType.NEUTRAL -> Lang.t("NEUTRALE", "NEUTRAL")
                    PokemonRelationshipSystem.RelationType.DISLIKE -> Lang.t("ANTIPATIA", "DISLIKE")
                    PokemonRelationshipSystem.RelationType.RIVALS -> Lang.t("RIVALI", "RIVALS")
                }

                ctx.source.method_9226({
                    class_2561.method_43470("$name1 <-> $name2: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(relationName).method_27692(relationColor))
                        .method_10852(class_2561.method_43470(Lang.t(" (${relationship.points} punti)", " (${relationship.points} points)")).method_27692(class_124.field_1063))
                }, false)
            }
        }

        return 1
    }

    /**
     * /pk command <pokemon> <azione> - Comando Pokemon
     */
    private fun executeCommand(ctx: CommandContext<class_2168>): Int {
        // Turns /pk command <pokemon> <action> into a PokemonCommand and hands it to
        // PokemonCommandSystem.
        val player = ctx.source.method_9207()
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")
        val action = StringArgumentType.getString(ctx, "action")

        // The config switch is checked before anything is built, so a disabled system returns 0
        // without touching PokemonCommandSystem.
        if (!ConfigManager.config.enablePokemonCommands) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t(
                "Sistema comandi Pokemon disabilitato!",
                "Pokemon command system disabled!"
            )))
            return 0
        }

        // Both strings are passed as typed. Resolving the name to a Pokémon and the action to a
        // behaviour is left to PokemonCommandSystem.
        val command = PokemonCommandSystem.PokemonCommand(
            pokemonName,
            action
        )

        val success = PokemonCommandSystem.executeCommand(player, command)

        // executeCommand reports only a Boolean, so one error text covers both an unknown Pokémon
        // and an invalid action.
        if (!success) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t(
                "Impossibile eseguire il comando. Pokemon non trovato o azione non valida.",
                "Cannot execute command. Pokemon not found or invalid action."
            )))
            return 0
        }

        return 1
    }

    /**
     * /pk states - Stato comandi Pokemon
     */
    private fun showPokemonStates(ctx: CommandContext<class_2168>): Int {
        // Only Pokémon currently out are listed. With none, a notice is shown and 1 is returned
        // before the action help lines.
        val player = ctx.source.method_9207()
        val activePokemon = PokemonUtils.getActivePokemon(player)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Stato Comandi Pokemon ===", "=== Pokemon Command States ==="))
                .method_27695(class_124.field_1054, class_124.field_1067)
        }, false)

        if (activePokemon.isEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Nessun Pokemon fuori dalla Pokeball!", "No Pokemon out of their Pokeball!")).method_27692(class_124.field_1061)
            }, false)
            return 1
        }

        activePokemon.forEach { pokemon ->
            val name = pokemon.nickname?.string ?: pokemon.species.name
            // The state is read by UUID to choose the style, while the description text comes from
            // getStateDescription on the Pokémon itself. States not listed in the when get the
            // else style.
            val state = PokemonCommandSystem.getState(pokemon.uuid)
            val stateDesc = PokemonCommandSystem.getStateDescription(pokemon)

            val stateColor = when (state) {
                PokemonCommandSystem.CommandState.ATTACKING -> class_124.field_1061
                PokemonCommandSystem.CommandState.DEFENDING -> class_124.field_1065
                PokemonCommandSystem.CommandState.PROTECTING -> class_124.field_1065
                PokemonCommandSystem.CommandState.FOLLOWING -> class_124.field_1060
                PokemonCommandSystem.CommandState.PLAYING -> class_124.field_1076
                PokemonCommandSystem.CommandState.SLEEPING -> class_124.field_1080
                else -> class_124.field_1068
            }

            ctx.source.method_9226({
                class_2561.method_43470("$name: ").method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(stateDesc).method_27692(stateColor))
            }, false)
        }

        // The lists of actions and PvP modes are fixed text. They are not built from CommandState
        // or PokemonCommandSystem, so they change only when edited here.
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t(
                "\nComandi: sit, follow, stay, attack, defend, explore, play, sleep, eat, dance, protect, idle",
                "\nCommands: sit, follow, stay, attack, defend, explore, play, sleep, eat, dance, protect, idle"
            )).method_27692(class_124.field_1080)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470("PvP: active_defense, aggressive, guard, stand_down").method_27692(class_124.field_1061)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Uso: /pk command <pokemon> <azione>", "Usage: /pk command <pokemon> <action>")).method_27692(class_124.field_1063)
        }, false)

        return 1
    }

    // ============================================
    // COMANDI DIFESA POKEMON (disabilitati)
    // ============================================

    /**
     * /pk defense <pokemon> <mode> - Segnala che il sistema difesa e' disabilitato
     */
    private fun setDefenseMode(ctx: CommandContext<class_2168>): Int {
        // Ignores its arguments, sends a fixed notice through method_9213 and returns 0. The other
        // two /pk defense forms behave the same way.
        ctx.source.method_9213(class_2561.method_43470(Lang.t(
            "Sistema difesa disabilitato (v3.6)",
            "Defense system disabled (v3.6)"
        )))
        return 0
    }

    /**
     * /pk defense <pokemon> - Segnala che il sistema difesa e' disabilitato
     */
    private fun showDefenseStatus(ctx: CommandContext<class_2168>): Int {
        ctx.source.method_9213(class_2561.method_43470(Lang.t(
            "Sistema difesa disabilitato (v3.6)",
            "Defense system disabled (v3.6)"
        )))
        return 0
    }

    /**
     * /pk defense - Segnala che il sistema difesa e' disabilitato
     */
    private fun showAllDefenseStatus(ctx: CommandContext<class_2168>): Int {
        ctx.source.method_9213(class_2561.method_43470(Lang.t(
            "Sistema difesa disabilitato (v3.6)",
            "Defense system disabled (v3.6)"
        )))
        return 0
    }

    /**
     * /pk pvp <pokemon> - Segnala che il sistema difesa/PvP e' disabilitato
     */
    private fun activatePvPMode(ctx: CommandContext<class_2168>): Int {
        // /pk pvp follows the same pattern as the defense handlers: the argument is not read, a
        // fixed notice is sent and 0 is returned.
        ctx.source.method_9213(class_2561.method_43470(Lang.t(
            "Sistema difesa/PvP disabilitato (v3.6)",
            "Defense/PvP system disabled (v3.6)"
        )))
        return 0
    }

    /**
     * /pk world - Stato del mondo
     */
    private fun showWorldStatus(ctx: CommandContext<class_2168>): Int {
        // Builds weather, time, biome and a per-type reaction list straight from the player's
        // world, without going through WorldContextCollector.
        val player = ctx.source.method_9207()
        val world = player.method_51469()

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Stato Mondo ===", "=== World Status ===")).method_27695(class_124.field_1062, class_124.field_1067)
        }, false)

        // Meteo
        val weather = when {
            // Storm is tested before rain, so when both hold the storm label wins. The style block
            // below tests in the same order, so label and style always match.
            world.method_8546() -> Lang.t("Temporale", "Storm")
            world.method_8419() -> Lang.t("Pioggia", "Rain")
            else -> Lang.t("Sereno", "Clear")
        }
        val weatherColor = when {
            world.method_8546() -> class_124.field_1054
            world.method_8419() -> class_124.field_1075
            else -> class_124.field_1065
        }

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Meteo: ", "Weather: ")).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(weather).method_27692(weatherColor))
        }, false)

        // Ora del giorno
        val time = world.method_8532() % 24000
        // The world time is reduced modulo 24000 and then mapped to bands. 30500 becomes 6500,
        // which is "Day", and 12500 is "Sunset". Any value in none of the listed ranges, such as
        // 23500, falls to else and shows "Dawn".
        val timeOfDay = when (time) {
            in 0..5999 -> Lang.t("Mattina", "Morning")
            in 6000..11999 -> Lang.t("Giorno", "Day")
            in 12000..12999 -> Lang.t("Tramonto", "Sunset")
            in 13000..22999 -> Lang.t("Notte", "Night")
            else -> Lang.t("Alba", "Dawn")
        }

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Ora: ", "Time: ")).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(timeOfDay).method_27692(class_124.field_1068))
        }, false)

        // Bioma
        val biome = world.method_23753(player.method_24515())
        // The biome key is optional. When it is absent the path yields null and the localized
        // "unknown" is shown; otherwise only the path part of the identifier is printed.
        val biomeKey = biome.method_40230().orElse(null)?.method_29177()?.method_12832() ?: Lang.t("sconosciuto", "unknown")

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Bioma: ", "Biome: ")).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(biomeKey).method_27692(class_124.field_1060))
        }, false)

        // Reazioni Pokemon al mondo
        val activePokemon = PokemonUtils.getActivePokemon(player)
        if (activePokemon.isNotEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("\nReazioni Pokemon:", "\nPokemon Reactions:")).method_27692(class_124.field_1080)
            }, false)

            // At most the first three Pokémon out get a reaction line; any more are left out.
            activePokemon.take(3).forEach { pokemon ->
                val name = pokemon.nickname?.string ?: pokemon.species.name
                // Only the first type is used, lowercased so it can be compared with lowercase
                // literals. A species with no types is treated as "normal", which matches no
                // reaction rule.
                val type1 = pokemon.species.types.firstOrNull()?.name?.lowercase() ?: "normal"

                // The labels are rebuilt with the same Lang.t calls that produced weather and
                // timeOfDay. Comparing display strings therefore works whichever language Lang.t
                // returns.
                val rainLabel = Lang.t("Pioggia", "Rain")
                val stormLabel = Lang.t("Temporale", "Storm")
                val nightLabel = Lang.t("Notte", "Night")
                val dayLabel = Lang.t("Giorno", "Day")

                // The first matching rule wins. An electric Pokémon during a night storm gets
                // "Excited" because the storm rule comes before the night rule. A water type
                // during a storm gets "Normal", because the weather label is then the storm label,
                // not the rain label.
                val reaction = when {
                    weather == rainLabel && type1 == "water" -> Lang.t("Felice (ama la pioggia)", "Happy (loves the rain)")
                    weather == rainLabel && type1 == "fire" -> Lang.t("Triste (odia la pioggia)", "Sad (hates the rain)")
                    weather == stormLabel && type1 == "electric" -> Lang.t("Eccitato (ama i temporali)", "Excited (loves storms)")
                    timeOfDay == nightLabel && (type1 == "ghost" || type1 == "dark") -> Lang.t("Energico (ama la notte)", "Energetic (loves the night)")
                    timeOfDay == dayLabel && type1 == "grass" -> Lang.t("Contento (fotosintesi)", "Content (photosynthesis)")
                    else -> Lang.t("Normale", "Normal")
                }

                ctx.source.method_9226({
                    class_2561.method_43470("  $name: $reaction").method_27692(class_124.field_1068)
                }, false)
            }
        }

        return 1
    }

    /**
     * /pk context - Contesto dettagliato
     */
    private fun showWorldContext(ctx: CommandContext<class_2168>): Int {
        // Every line comes from the single context object returned by
        // WorldContextCollector.collect, so all values are from the same moment.
        val player = ctx.source.method_9207()
        val context = WorldContextCollector.collect(player)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Contesto Mondo ===", "=== World Context ===")).method_27695(class_124.field_1062, class_124.field_1067)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Meteo: ${context.weather}, Ora: ${context.timeOfDay}", "Weather: ${context.weather}, Time: ${context.timeOfDay}")).method_27692(class_124.field_1068)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Bioma: ${context.biome}, Dimensione: ${context.dimension}", "Biome: ${context.biome}, Dimension: ${context.dimension}")).method_27692(class_124.field_1068)
        }, false)
        ctx.source.method_9226({
            // The light level is printed as the collector reports it, and the underground flag is
            // shown as yes or no in the current language.
            class_2561.method_43470(Lang.t("Luce: ${context.lightLevel}, Sottoterra: ${if (context.isUnderground) "Si" else "No"}", "Light: ${context.lightLevel}, Underground: ${if (context.isUnderground) "Yes" else "No"}")).method_27692(class_124.field_1080)
        }, false)

        // Map entries print as "countx key" joined by commas, so a map holding zombie to 3 prints
        // "3x zombie". The mob and animal lines are skipped when their maps are empty.
        if (context.nearbyMobs.isNotEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Mob ostili: ", "Hostile mobs: ") + context.nearbyMobs.entries.joinToString(", ") { "${it.value}x ${it.key}" }).method_27692(class_124.field_1061)
            }, false)
        }

        if (context.nearbyAnimals.isNotEmpty()) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Animali: ", "Animals: ") + context.nearbyAnimals.entries.joinToString(", ") { "${it.value}x ${it.key}" }).method_27692(class_124.field_1060)
            }, false)
        }

        // Player health is truncated to an integer, so 19.5 prints as 19. The "/20" after health
        // and hunger is fixed text, not read from the player.
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Stato trainer - HP: ${context.playerHealth.toInt()}/20, Fame: ${context.playerHunger}/20, Armatura: ${context.playerArmor}", "Trainer status - HP: ${context.playerHealth.toInt()}/20, Hunger: ${context.playerHunger}/20, Armor: ${context.playerArmor}")).method_27692(class_124.field_1054)
        }, false)

        // The fire warning appears only when the collector set isOnFire.
        if (context.isOnFire) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("ATTENZIONE: IN FIAMME!", "WARNING: ON FIRE!")).method_27695(class_124.field_1061, class_124.field_1067)
            }, false)
        }

        return 1
    }

    /**
     * /pk clear - Cancella cronologia personale
     */
    private fun clearHistory(ctx: CommandContext<class_2168>): Int {
        // The value from method_5845 is what gets passed to AIHandler.clearHistory. Only this
        // sender's data is targeted, and the handler always returns 1.
        val player = ctx.source.method_9207()
        val playerId = player.method_5845()

        AIHandler.clearHistory(playerId)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[CRZbrain] Cronologia conversazione cancellata!", "[CRZbrain] Conversation history cleared!")).method_27692(class_124.field_1054)
        }, false)

        return 1
    }

    /**
     * /pk help - Mostra aiuto comandi player
     */
    private fun showPlayerHelp(ctx: CommandContext<class_2168>): Int {
        // Prints a fixed command list and reads no state, so it gives the same output for every
        // player.
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Comandi Pokemon (/pk) ===", "=== Pokemon Commands (/pk) ===")).method_27695(class_124.field_1065, class_124.field_1067)
        }, false)

        // Each pair holds the command text and its localized description, and the lines are
        // printed in list order. This list is separate from the registrations in register, so the
        // two are kept in step only by hand.
        val commands = listOf(
            "/pk talk <msg>" to Lang.t("Parla con i tuoi Pokemon", "Talk to your Pokemon"),
            "/pk info <pokemon>" to Lang.t("Info dettagliate", "Detailed info"),
            "/pk mood <pokemon>" to Lang.t("Umore del Pokemon", "Pokemon mood"),
            "/pk memory <pokemon>" to Lang.t("Memorie del Pokemon", "Pokemon memories"),
            "/pk team" to Lang.t("Mostra il tuo team", "Show your team"),
            "/pk bonus" to Lang.t("Bonus amicizia", "Friendship bonus"),
            "/pk sync" to Lang.t("Sincronia battaglia", "Battle sync"),
            "/pk relations" to Lang.t("Relazioni tra Pokemon", "Pokemon relations"),
            "/pk command <poke> <az>" to Lang.t("Dai un comando", "Give a command"),
            "/pk states" to Lang.t("Stato comandi Pokemon", "Pokemon command states"),
            "/pk defense" to Lang.t("Stato difesa Pokemon", "Pokemon defense status"),
            "/pk defense <poke> <mode>" to Lang.t("Imposta modalita' difesa", "Set defense mode"),
            "/pk pvp <pokemon>" to Lang.t("Attiva PvP aggressivo", "Activate aggressive PvP"),
            "/pk world" to Lang.t("Stato del mondo", "World status"),
            "/pk context" to Lang.t("Contesto dettagliato", "Detailed context"),
            "/pk clear" to Lang.t("Cancella cronologia", "Clear history"),
            "/pk help" to Lang.t("Questo aiuto", "This help")
        )

        commands.forEach { (cmd, desc) ->
            ctx.source.method_9226({
                class_2561.method_43470("$cmd").method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470(" - $desc").method_27692(class_124.field_1080))
            }, false)
        }

        // The alias line is the same in both languages; only the admin pointer below goes through
        // Lang.t.
        ctx.source.method_9226({
            class_2561.method_43470("\nAlias: /pokemontalk, /poketalk").method_27692(class_124.field_1063)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Admin? Usa /CRZbrain help", "Admin? Use /CRZbrain help")).method_27692(class_124.field_1063)
        }, false)

        return 1
    }

    // ============================================
    // COMANDI ADMIN (/CRZbrain)
    // ============================================

    /**
     * /CRZbrain status - Mostra stato
     */
    private fun showStatus(ctx: CommandContext<class_2168>): Int {
        // The whole report sits inside try. Any exception while reading config or building lines
        // is printed with its stack trace and reported to the sender with its message, and the
        // handler returns 0.
        println("[CRZbrain] DEBUG: showStatus chiamato!")
        return try {
            println("[CRZbrain] DEBUG: dentro try showStatus")
            val config = ConfigManager.config
            val source = ctx.source

            source.method_9226({
                class_2561.method_43470("=== CRZbrain Status ===").method_27692(class_124.field_1065)
            }, false)
            source.method_9226({
                class_2561.method_43470("Enabled: ${if (config.enabled) Lang.t("SI", "YES") else "NO"}")
                    .method_27692(if (config.enabled) class_124.field_1060 else class_124.field_1061)
            }, false)

            // The provider name is uppercased for display and lowercased for matching. A value of
            // "Claude" and one of "claude" pick the same model and key branches.
            val providerName = config.aiProvider.uppercase()
            val apiProvider = config.aiProvider.lowercase()
            // "embedded" and any unrecognised provider both show the same fixed model name instead
            // of a configured one.
            val modelName = when (apiProvider) {
                "claude" -> config.claudeModel
                "openai" -> config.openaiModel
                "gemma" -> config.gemmaModel
                "embedded" -> "CRZbrain AI v2.0"
                else -> "CRZbrain AI v2.0"
            }
            source.method_9226({
                class_2561.method_43470("Provider: $providerName ($modelName)")
                    .method_27692(class_124.field_1075)
            }, false)

            // Here a key counts as configured whenever it is non-blank. "embedded" always counts
            // as configured, and any unrecognised provider never does.
            val hasApiKey = when (apiProvider) {
                "claude" -> config.claudeApiKey.isNotBlank()
                "openai" -> config.openaiApiKey.isNotBlank()
                "gemma" -> config.gemmaApiKey.isNotBlank()
                "embedded" -> true
                else -> false
            }
            source.method_9226({
                class_2561.method_43470("API Key: ${if (hasApiKey) Lang.t("Configurata", "Configured") else Lang.t("NON CONFIGURATA", "NOT CONFIGURED")}")
                    .method_27692(if (hasApiKey) class_124.field_1060 else class_124.field_1061)
            }, false)
            source.method_9226({
                class_2561.method_43470("Chat listener: ${if (config.listenToChat) "ON" else "OFF"}")
                    .method_27692(class_124.field_1080)
            }, false)
            source.method_9226({
                class_2561.method_43470("Speech bubbles: ${if (config.speechBubbles) "ON" else "OFF"}")
                    .method_27692(class_124.field_1080)
            }, false)

            1
        } catch (e: Exception) {
            // Shared failure path: the message is printed to standard output with the stack trace,
            // then sent to the sender through method_9213, and 0 becomes the command result.
            val errorMsg = "[CRZbrain] ERRORE in showStatus: ${e.message}"
            println(errorMsg)
            e.printStackTrace()
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Errore: ${e.message}", "Error: ${e.message}")))
            0
        }
    }

    /**
     * /CRZbrain aistatus - Stato dettagliato provider IA
     */
    private fun showAIStatus(ctx: CommandContext<class_2168>): Int {
        // Prints AIHandler's provider description line by line, then learning, external-knowledge
        // and config figures taken from getDetailedAIStats. Any exception goes to the same
        // catch-and-return-0 path as showStatus.
        println("[CRZbrain] DEBUG: showAIStatus chiamato!")
        return try {
            println("[CRZbrain] DEBUG: dentro try")
            // The description is one multi-line string, split with lines() so each line can be
            // styled on its own.
            val statusText = AIHandler.getProviderStatusDescription()
            println("[CRZbrain] DEBUG: statusText ottenuto, lunghezza: ${statusText.length}")

            statusText.lines().forEach { line ->
                val color = when {
                    line.contains("\u2713") -> class_124.field_1060
                    line.contains("\u2717") -> class_124.field_1061
                    line.contains("\u26a0") -> class_124.field_1054
                    line.contains("\u2550") -> class_124.field_1065
                    line.contains("\u26a1") -> class_124.field_1075
                    line.contains("\u250c") || line.contains("\u2502") || line.contains("\u2514") -> class_124.field_1062
                    else -> class_124.field_1068
                }
                ctx.source.method_9226({
                    class_2561.method_43470(line).method_27692(color)
                }, false)
            }

            // Mostra statistiche apprendimento
            val stats = AIHandler.getDetailedAIStats()
            // The stats map is untyped, so each section is read with as? and falls back to an
            // empty map. A missing section, or one of another type, produces default values
            // instead of a cast exception.
            @Suppress("UNCHECKED_CAST")
            val learning = stats["learning"] as? Map<String, Any?> ?: emptyMap()
            // Counts must be stored as Int. A missing entry, or a number of another boxed type,
            // reads as 0.
            val totalLearned = learning["totalLearned"] as? Int ?: 0
            val timesUsed = learning["timesUsed"] as? Int ?: 0
            val totalPhrases = learning["totalPhrases"] as? Int ?: 0

            // The learning box is drawn only when there is at least one learned response or
            // extracted phrase. timesUsed alone does not trigger it.
            if (totalLearned > 0 || totalPhrases > 0) {
                ctx.source.method_9226({
                    class_2561.method_43470(Lang.t("\u250c\u2500 APPRENDIMENTO IA \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500", "\u250c\u2500 AI LEARNING \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")).method_27692(class_124.field_1076)
                }, false)
                ctx.source.method_9226({
                    class_2561.method_43470(Lang.t("\u2502 Risposte apprese: $totalLearned", "\u2502 Learned responses: $totalLearned")).method_27692(class_124.field_1068)
                }, false)
                ctx.source.method_9226({
                    class_2561.method_43470(Lang.t("\u2502 Frasi estratte: $totalPhrases", "\u2502 Extracted phrases: $totalPhrases")).method_27692(class_124.field_1068)
                }, false)
                ctx.source.method_9226({
                    class_2561.method_43470(Lang.t("\u2502 Volte utilizzate: $timesUsed", "\u2502 Times used: $timesUsed")).method_27692(class_124.field_1068)
                }, false)

                // Mostra nature apprese
                @Suppress("UNCHECKED_CAST")
                val naturesLearned = learning["naturesLearned"] as? List<String> ?: emptyList()
                // At most five natures are listed, and "..." follows only when there are more.
                // Seven natures print the first five and "...".
                if (naturesLearned.isNotEmpty()) {
                    ctx.source.method_9226({
                        class_2561.method_43470(Lang.t("\u2502 Nature apprese: ", "\u2502 Learned natures: ") + naturesLearned.take(5).joinToString(", ") + if (naturesLearned.size > 5) "..." else "").method_27692(class_124.field_1080)
                    }, false)
                }
                ctx.source.method_9226({
                    class_2561.method_43470("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").method_27692(class_124.field_1076)
                }, false)
            }

            // Mostra stato conoscenza esterna
            @Suppress("UNCHECKED_CAST")
            val externalKnowledge = stats["externalKnowledge"] as? Map<String, Any?> ?: emptyMap()
            // Missing or non-Boolean flags count as off, so an absent externalKnowledge section
            // shows both rows as disabled.
            val knowledgeEnabled = externalKnowledge["enabled"] as? Boolean ?: false
            val externalAIEnabled = externalKnowledge["externalAI"] as? Boolean ?: false

            ctx.source.method_9226({
                class_2561.method_43470("").method_27692(class_124.field_1068)
            }, false)

            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("\u250c\u2500 CONOSCENZA ESTERNA \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500", "\u250c\u2500 EXTERNAL KNOWLEDGE \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")).method_27692(class_124.field_1054)
            }, false)

            val pokeApiStatus = if (knowledgeEnabled) Lang.t("\u2713 ATTIVO", "\u2713 ACTIVE") else Lang.t("\u2717 DISATTIVO", "\u2717 DISABLED")
            val pokeApiColor = if (knowledgeEnabled) class_124.field_1060 else class_124.field_1061
            ctx.source.method_9226({
                class_2561.method_43470("\u2502 PokeAPI: ").method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(pokeApiStatus).method_27692(pokeApiColor))
            }, false)

            val externalAIStatus = if (externalAIEnabled) Lang.t("\u2713 ATTIVO", "\u2713 ACTIVE") else Lang.t("\u2717 DISATTIVO", "\u2717 DISABLED")
            val externalAIColor = if (externalAIEnabled) class_124.field_1060 else class_124.field_1080
            // When the provider entry is missing, the localized "none" is used. It only appears
            // when external AI is enabled, because otherwise the appended part is empty.
            val externalProvider = externalKnowledge["provider"] as? String ?: Lang.t("nessuno", "none")
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("\u2502 IA Esterna: ", "\u2502 External AI: ")).method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(externalAIStatus).method_27692(externalAIColor))
                    .method_10852(class_2561.method_43470(if (externalAIEnabled) " ($externalProvider)" else "").method_27692(class_124.field_1080))
            }, false)
            ctx.source.method_9226({
                class_2561.method_43470("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").method_27692(class_124.field_1054)
            }, false)

            // Configurazione
            @Suppress("UNCHECKED_CAST")
            val config = stats["config"] as? Map<String, Any?> ?: emptyMap()
            ctx.source.method_9226({
                class_2561.method_43470("").method_27692(class_124.field_1068)
            }, false)
            ctx.source.method_9226({
                // The three values are read straight from the map inside string templates, so a
                // missing key prints as "null" instead of failing.
                class_2561.method_43470(Lang.t("Configurazione: ", "Configuration: ") + "temp=${config["temperature"]}, tokens=${config["maxTokens"]}, cooldown=${config["cooldownSeconds"]}s").method_27692(class_124.field_1063)
            }, false)

            1
        } catch (e: Exception) {
            val errorMsg = "[CRZbrain] ERRORE in showAIStatus: ${e.message}"
            println(errorMsg)
            e.printStackTrace()
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Errore: ${e.message}", "Error: ${e.message}")))
            0
        }
    }

    /**
     * /CRZbrain ratelimit - Stato rate limit
     */
    private fun showRateLimit(ctx: CommandContext<class_2168>): Int {
        // Shows daily request counts only when the provider is "gemma". Every other provider gets
        // a pointer to aistatus.
        val config = ConfigManager.config
        // The three-part status is destructured in order as used, max and wait seconds. It is
        // fetched for every provider, even though only the "gemma" branch uses it.
        val (used, max, waitSeconds) = AIHandler.getGeminiRateLimitStatus()

        ctx.source.method_9226({
            class_2561.method_43470("=== Rate Limit Status ===").method_27695(class_124.field_1065, class_124.field_1067)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470("Provider: ${config.aiProvider.uppercase()}")
                .method_27692(class_124.field_1068)
        }, false)

        val apiProvider = config.aiProvider.lowercase()
        if (apiProvider == "gemma") {
            // The style depends on how many requests remain. With max 14 and used 10, remaining is
            // 4, which takes the middle style; 2 or fewer takes the first, and 6 or more the last.
            val remaining = max - used
            val color = when {
                remaining <= 2 -> class_124.field_1061
                remaining <= 5 -> class_124.field_1054
                else -> class_124.field_1060
            }
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Richieste oggi: $used/$max", "Requests today: $used/$max")).method_27692(color)
            }, false)
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Rimanenti: $remaining", "Remaining: $remaining")).method_27692(color)
            }, false)
            // The wait line is added only when the wait is positive. A wait of 0 means no active
            // limit is reported.
            if (waitSeconds > 0) {
                ctx.source.method_9226({
                    class_2561.method_43470(Lang.t("Rate limit attivo! Attendi: ${waitSeconds}s", "Rate limit active! Wait: ${waitSeconds}s")).method_27692(class_124.field_1061)
                }, false)
            }
        } else {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("Usa /CRZbrain aistatus per info dettagliate", "Use /CRZbrain aistatus for detailed info")).method_27692(class_124.field_1080)
            }, false)
        }

        return 1
    }

    /**
     * /CRZbrain reload - Ricarica configurazione
     */
    private fun reloadConfig(ctx: CommandContext<class_2168>): Int {
        // Ricarica config
        ConfigManager.reload()
        // The order matters. config is read after ConfigManager.reload so it holds the new values,
        // and AIHandler is reinitialised before ExternalKnowledgeSystem is synced. The report
        // below then reflects the reloaded state.
        val config = ConfigManager.config

        // Reinizializza AIHandler con nuova configurazione
        AIHandler.reinitializeFromConfig()

        // Sincronizza ExternalKnowledgeSystem con config
        if (config.enableExternalKnowledge) {
            // External AI is switched on only when external knowledge is enabled, external AI is
            // enabled and the provider name is non-blank. "anthropic" and "claude" copy
            // claudeApiKey, and "openai" copies openaiApiKey. Any other name leaves external AI
            // off.
            if (config.enableExternalAI && config.externalAIProvider.isNotBlank()) {
                when (config.externalAIProvider.lowercase()) {
                    "anthropic", "claude" -> {
                        ExternalKnowledgeSystem.anthropicApiKey = config.claudeApiKey
                        ExternalKnowledgeSystem.useExternalAI = true
                    }
                    "openai" -> {
                        ExternalKnowledgeSystem.openAiApiKey = config.openaiApiKey
                        ExternalKnowledgeSystem.useExternalAI = true
                    }
                    else -> {
                        // Each off branch sets only useExternalAI. Both API key fields on
                        // ExternalKnowledgeSystem keep whatever they held before this reload.
                        ExternalKnowledgeSystem.useExternalAI = false
                    }
                }
            } else {
                ExternalKnowledgeSystem.useExternalAI = false
            }
        } else {
            ExternalKnowledgeSystem.useExternalAI = false
        }

        ctx.source.method_9226({
            class_2561.method_43470("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550").method_27692(class_124.field_1060)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("     \u2713 CONFIGURAZIONE RICARICATA", "     \u2713 CONFIGURATION RELOADED")).method_27695(class_124.field_1060, class_124.field_1067)
        }, true)
        ctx.source.method_9226({
            class_2561.method_43470("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550").method_27692(class_124.field_1060)
        }, false)

        // Mostra provider con colori
        val provider = config.aiProvider.uppercase()
        val apiProvider = config.aiProvider.lowercase()
        // Unlike showStatus, there is no "embedded" case here. It and any unknown provider both
        // show "CRZbrain AI".
        val model = when (apiProvider) {
            "claude" -> config.claudeModel
            "openai" -> config.openaiModel
            "gemma" -> config.gemmaModel
            else -> "CRZbrain AI"
        }

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\u250c\u2500 PROVIDER IA \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500", "\u250c\u2500 AI PROVIDER \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")).method_27692(class_124.field_1075)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470("\u2502 Provider: $provider").method_27692(class_124.field_1068)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\u2502 Modello: $model", "\u2502 Model: $model")).method_27692(class_124.field_1080)
        }, false)

        // Verifica API Key
        val apiKeyStatus = when (apiProvider) {
            "claude" -> if (config.claudeApiKey.isNotBlank() && config.claudeApiKey != "YOUR_ANTHROPIC_API_KEY") {
                Lang.t("\u2713 Configurata", "\u2713 Configured")
            } else {
                Lang.t("\u2717 Mancante", "\u2717 Missing")
            }
            "openai" -> if (config.openaiApiKey.isNotBlank() && config.openaiApiKey != "YOUR_OPENAI_API_KEY") {
                Lang.t("\u2713 Configurata", "\u2713 Configured")
            } else {
                Lang.t("\u2717 Mancante", "\u2717 Missing")
            }
            "gemma" -> if (config.gemmaApiKey.isNotBlank() && config.gemmaApiKey != "YOUR_GOOGLE_API_KEY") {
                Lang.t("\u2713 Configurata", "\u2713 Configured")
            } else {
                Lang.t("\u2717 Mancante", "\u2717 Missing")
            }
            "embedded" -> Lang.t("\u2713 Non richiesta", "\u2713 Not required")
            else -> "?"
        }
        val apiKeyColor = if (apiKeyStatus.startsWith("\u2713")) class_124.field_1060 else class_124.field_1061
        ctx.source.method_9226({
            class_2561.method_43470("\u2502 API Key: ").method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(apiKeyStatus).method_27692(apiKeyColor))
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\u2502 Stati resettati: \u2713", "\u2502 States reset: \u2713")).method_27692(class_124.field_1060)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").method_27692(class_124.field_1075)
        }, false)

        // Mostra conoscenza esterna
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\u250c\u2500 CONOSCENZA ESTERNA \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500", "\u250c\u2500 EXTERNAL KNOWLEDGE \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")).method_27692(class_124.field_1054)
        }, false)
        // The PokeAPI row reads the reloaded config directly. The external AI row reads
        // ExternalKnowledgeSystem.useExternalAI, which was just set above, so it shows ON only
        // when that sync enabled it.
        val pokeApiStatus = if (config.enableExternalKnowledge) "\u2713 ON" else "\u2717 OFF"
        val pokeApiColor = if (config.enableExternalKnowledge) class_124.field_1060 else class_124.field_1061
        ctx.source.method_9226({
            class_2561.method_43470("\u2502 PokeAPI: ").method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(pokeApiStatus).method_27692(pokeApiColor))
        }, false)
        val externalAIStatus = if (ExternalKnowledgeSystem.useExternalAI) "\u2713 ON (${config.externalAIProvider})" else "\u2717 OFF"
        val externalAIColor = if (ExternalKnowledgeSystem.useExternalAI) class_124.field_1060 else class_124.field_1080
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\u2502 IA Esterna: ", "\u2502 External AI: ")).method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(externalAIStatus).method_27692(externalAIColor))
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").method_27692(class_124.field_1054)
        }, false)

        // Mostra parametri
        ctx.source.method_9226({
            // These parameters come from the reloaded config object, not from AIHandler's stats
            // map, unlike the configuration line in showAIStatus.
            class_2561.method_43470(Lang.t("Parametri: ", "Parameters: ") + "temp=${config.temperature}, tokens=${config.maxTokens}, cooldown=${config.cooldownSeconds}s").method_27692(class_124.field_1063)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470("").method_27692(class_124.field_1068)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Usa /CRZbrain aistatus per stato completo", "Use /CRZbrain aistatus for full status")).method_27695(class_124.field_1080, class_124.field_1056)
        }, false)

        return 1
    }

    /**
     * /CRZbrain toggle - Spiega come abilitare/disabilitare tramite il file config
     */
    private fun toggleEnabled(ctx: CommandContext<class_2168>): Int {
        // Changes no state. It only explains that the enabled flag is edited in the config file
        // and applied with /CRZbrain reload, and it returns 1.
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[CRZbrain] Modifica 'enabled' nel file config/CRZbrain.json e usa /CRZbrain reload", "[CRZbrain] Edit 'enabled' in config/CRZbrain.json and use /CRZbrain reload")).method_27692(class_124.field_1054)
        }, false)
        return 1
    }

    /**
     * /CRZbrain resetclaude - Resetta stato Claude
     */
    private fun resetClaudeStatus(ctx: CommandContext<class_2168>): Int {
        // The reset is delegated to AIHandler. The reply that follows states that the next request
        // will try Claude again.
        AIHandler.resetClaudeStatus()
        ctx.source.method_9226({
            class_2561.method_43470("[CRZbrain] \u2713 Stato Claude resettato!").method_27692(class_124.field_1060)
        }, true)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("La prossima richiesta prover\u00e0 a usare Claude.", "The next request will try to use Claude.")).method_27692(class_124.field_1080)
        }, false)
        return 1
    }

    /**
     * /CRZbrain clearbubbles - Rimuove tutte le speech bubble
     */
    private fun clearBubbles(ctx: CommandContext<class_2168>): Int {
        // Takes the server from the command source and lets DialogueSystem remove bubbles across
        // that server, not just around the sender.
        val server = ctx.source.method_9211()
        DialogueSystem.clearAllBubblesFromServer(server)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[CRZbrain] Tutte le speech bubble sono state rimosse!", "[CRZbrain] All speech bubbles have been removed!")).method_27692(class_124.field_1060)
        }, true)
        return 1
    }

    /**
     * /CRZbrain help - Aiuto admin
     */
    private fun showAdminHelp(ctx: CommandContext<class_2168>): Int {
        // Uses the same method_9259(2) check as the requires predicates. The admin section is
        // listed only to senders who could actually run those commands, while the info section is
        // shown to everyone.
        val isAdmin = ctx.source.method_9259(2)

        ctx.source.method_9226({
            class_2561.method_43470("=== CRZbrain Admin ===").method_27695(class_124.field_1065, class_124.field_1067)
        }, false)

        // Comandi info
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\n--- Info Sistema ---", "\n--- System Info ---")).method_27692(class_124.field_1075)
        }, false)

        val infoCommands = listOf(
            "/CRZbrain status" to Lang.t("Stato del sistema", "System status"),
            "/CRZbrain aistatus" to Lang.t("Stato provider IA", "AI provider status"),
            "/CRZbrain ratelimit" to Lang.t("Rate limit API", "API rate limit"),
            "/CRZbrain help" to Lang.t("Questo aiuto", "This help")
        )

        infoCommands.forEach { (cmd, desc) ->
            ctx.source.method_9226({
                class_2561.method_43470("$cmd").method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470(" - $desc").method_27692(class_124.field_1080))
            }, false)
        }

        if (isAdmin) {
            ctx.source.method_9226({
                class_2561.method_43470(Lang.t("\n--- Comandi Admin ---", "\n--- Admin Commands ---")).method_27692(class_124.field_1061)
            }, false)

            val adminCommands = listOf(
                "/CRZbrain reload" to Lang.t("Ricarica config", "Reload config"),
                "/CRZbrain toggle" to Lang.t("Abilita/disabilita mod", "Enable/disable mod"),
                "/CRZbrain resetclaude" to Lang.t("Resetta stato Claude", "Reset Claude status"),
                "/CRZbrain clearbubbles" to Lang.t("Rimuovi tutte le bubble", "Remove all bubbles"),
                "/CRZbrain admin setfriendship" to Lang.t("Imposta amicizia", "Set friendship"),
                "/CRZbrain admin addfriendship" to Lang.t("Modifica amicizia", "Modify friendship"),
                "/CRZbrain admin setmood" to Lang.t("Imposta umore", "Set mood"),
                "/CRZbrain admin clearmemory" to Lang.t("Cancella memorie", "Clear memories"),
                "/CRZbrain admin debug" to "Toggle debug",
                "/CRZbrain admin info" to Lang.t("Info player", "Player info")
            )

            adminCommands.forEach { (cmd, desc) ->
                ctx.source.method_9226({
                    class_2561.method_43470("$cmd").method_27692(class_124.field_1054)
                        .method_10852(class_2561.method_43470(" - $desc").method_27692(class_124.field_1080))
                }, false)
            }
        }

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("\nComandi Player? Usa /pk help", "\nPlayer commands? Use /pk help")).method_27692(class_124.field_1063)
        }, false)

        return 1
    }

    // === Comandi Admin CRZbrain ===

    /**
     * /CRZbrain admin setfriendship <player> <pokemon> <value>
     */
    private fun adminSetFriendship(ctx: CommandContext<class_2168>): Int {
        // The target player comes from the "player" argument through method_9315. The value was
        // already limited to 0..255 by the integer argument at parse time, so no clamping is
        // needed before setFriendship.
        val targetPlayer = class_2186.method_9315(ctx, "player")
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")
        val value = IntegerArgumentType.getInteger(ctx, "value")

        // Lookup order shared by all four admin Pokémon handlers: findPokemonByName first, then
        // the first party member whose species name matches, ignoring case. With two members of
        // the same species, the earlier party slot is chosen.
        val pokemon = PokemonUtils.findPokemonByName(targetPlayer, pokemonName)
            ?: PokemonUtils.getAllPartyPokemon(targetPlayer).find {
                it.species.name.equals(pokemonName, ignoreCase = true)
            }

        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Pokemon '$pokemonName' non trovato nel party di ${targetPlayer.method_5477().string}!", "Pokemon '$pokemonName' not found in ${targetPlayer.method_5477().string}'s party!")))
            return 0
        }

        // The previous value is saved before the write so the confirmation can show old -> new.
        val oldFriendship = pokemon.friendship
        pokemon.setFriendship(value)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[Admin] Amicizia di ${pokemon.getDisplayName().string} impostata: $oldFriendship -> $value", "[Admin] Friendship of ${pokemon.getDisplayName().string} set: $oldFriendship -> $value")).method_27692(class_124.field_1060)
        }, true)

        return 1
    }

    /**
     * /CRZbrain admin addfriendship <player> <pokemon> <amount>
     */
    private fun adminAddFriendship(ctx: CommandContext<class_2168>): Int {
        // Same target and lookup steps as setfriendship. The amount may be negative, bounded to
        // -255..255 by its argument type.
        val targetPlayer = class_2186.method_9315(ctx, "player")
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")
        val amount = IntegerArgumentType.getInteger(ctx, "amount")

        val pokemon = PokemonUtils.findPokemonByName(targetPlayer, pokemonName)
            ?: PokemonUtils.getAllPartyPokemon(targetPlayer).find {
                it.species.name.equals(pokemonName, ignoreCase = true)
            }

        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Pokemon '$pokemonName' non trovato nel party di ${targetPlayer.method_5477().string}!", "Pokemon '$pokemonName' not found in ${targetPlayer.method_5477().string}'s party!")))
            return 0
        }

        val oldFriendship = pokemon.friendship
        // The sum is clamped into 0..255. For example, 240 + 30 stores 255 and 10 + (-50) stores
        // 0, while the message still shows the requested amount beside the stored result.
        val newFriendship = (oldFriendship + amount).coerceIn(0, 255)
        pokemon.setFriendship(newFriendship)

        // Negative amounts already carry their minus sign, so only "+" is added for zero or more.
        // An amount of 0 prints "+0" and takes the positive style.
        val sign = if (amount >= 0) "+" else ""
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[Admin] Amicizia di ${pokemon.getDisplayName().string}: $oldFriendship $sign$amount = $newFriendship", "[Admin] Friendship of ${pokemon.getDisplayName().string}: $oldFriendship $sign$amount = $newFriendship")).method_27692(if (amount >= 0) class_124.field_1060 else class_124.field_1061)
        }, true)

        return 1
    }

    /**
     * /CRZbrain admin setmood <player> <pokemon> <mood>
     */
    private fun adminSetMood(ctx: CommandContext<class_2168>): Int {
        // Same target and lookup steps as the friendship commands, then the mood name is parsed
        // before anything is changed.
        val targetPlayer = class_2186.method_9315(ctx, "player")
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")
        val moodName = StringArgumentType.getString(ctx, "mood")

        val pokemon = PokemonUtils.findPokemonByName(targetPlayer, pokemonName)
            ?: PokemonUtils.getAllPartyPokemon(targetPlayer).find {
                it.species.name.equals(pokemonName, ignoreCase = true)
            }

        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Pokemon '$pokemonName' non trovato nel party di ${targetPlayer.method_5477().string}!", "Pokemon '$pokemonName' not found in ${targetPlayer.method_5477().string}'s party!")))
            return 0
        }

        val mood = try {
            // Matching is by uppercased enum name, so "happy" and "Happy" both resolve to HAPPY.
            // Any other text throws IllegalArgumentException and is handled below.
            Mood.valueOf(moodName.uppercase())
        } catch (e: IllegalArgumentException) {
            // An invalid name lists every Mood constant in lowercase in the error and returns 0,
            // leaving the current mood untouched.
            val validMoods = Mood.values().joinToString(", ") { it.name.lowercase() }
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Mood '$moodName' non valido! Validi: $validMoods", "Mood '$moodName' not valid! Valid: $validMoods")))
            return 0
        }

        // The mood is set with a fixed intensity of 100. setMood takes the UUID object, while the
        // display handlers query getMood with the UUID's string form.
        MoodSystem.setMood(pokemon.uuid, mood, 100)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[Admin] Mood di ${pokemon.getDisplayName().string} impostato a: ${mood.name}", "[Admin] Mood of ${pokemon.getDisplayName().string} set to: ${mood.name}")).method_27692(class_124.field_1060)
        }, true)

        return 1
    }

    /**
     * /CRZbrain admin clearmemory <player> <pokemon>
     */
    private fun adminClearMemory(ctx: CommandContext<class_2168>): Int {
        // Same target and lookup steps as the other admin Pokémon handlers.
        val targetPlayer = class_2186.method_9315(ctx, "player")
        val pokemonName = StringArgumentType.getString(ctx, "pokemon")

        val pokemon = PokemonUtils.findPokemonByName(targetPlayer, pokemonName)
            ?: PokemonUtils.getAllPartyPokemon(targetPlayer).find {
                it.species.name.equals(pokemonName, ignoreCase = true)
            }

        if (pokemon == null) {
            ctx.source.method_9213(class_2561.method_43470(Lang.t("Pokemon '$pokemonName' non trovato nel party di ${targetPlayer.method_5477().string}!", "Pokemon '$pokemonName' not found in ${targetPlayer.method_5477().string}'s party!")))
            return 0
        }

        val pokemonId = pokemon.uuid.toString()
        // Memories are cleared by the UUID string, the same key showPokemonMemory passes when
        // reading them.
        MemorySystem.clearMemories(pokemonId)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("[Admin] Memorie di ${pokemon.getDisplayName().string} cancellate!", "[Admin] Memories of ${pokemon.getDisplayName().string} cleared!")).method_27692(class_124.field_1054)
        }, true)

        return 1
    }

    /**
     * /CRZbrain admin debug
     */
    private fun adminToggleDebug(ctx: CommandContext<class_2168>): Int {
        // Despite the subcommand's name, only the current debugLogging value is reported. The next
        // line explains that changing it means editing the config file and running reload.
        val currentDebug = ConfigManager.config.debugLogging

        ctx.source.method_9226({
            class_2561.method_43470("[Admin] Debug logging: ${if (currentDebug) "ON" else "OFF"}").method_27692(if (currentDebug) class_124.field_1060 else class_124.field_1061)
        }, false)
        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Per cambiare, modifica 'debugLogging' in config/CRZbrain.json e usa /CRZbrain reload", "To change, edit 'debugLogging' in config/CRZbrain.json and use /CRZbrain reload")).method_27692(class_124.field_1080)
        }, false)

        return 1
    }

    /**
     * /CRZbrain admin info <player>
     */
    private fun adminPlayerInfo(ctx: CommandContext<class_2168>): Int {
        // Reads the target's full party and active list once. The counts and per-Pokémon lines all
        // come from these two lists.
        val targetPlayer = class_2186.method_9315(ctx, "player")
        val allPokemon = PokemonUtils.getAllPartyPokemon(targetPlayer)
        val activePokemon = PokemonUtils.getActivePokemon(targetPlayer)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("=== Info Player: ${targetPlayer.method_5477().string} ===", "=== Player Info: ${targetPlayer.method_5477().string} ===")).method_27695(class_124.field_1065, class_124.field_1067)
        }, false)

        ctx.source.method_9226({
            // The "/6" is fixed text; the first number is simply the size of the party list.
            class_2561.method_43470(Lang.t("Pokemon nel party: ${allPokemon.size}/6", "Pokemon in party: ${allPokemon.size}/6")).method_27692(class_124.field_1068)
        }, false)

        ctx.source.method_9226({
            class_2561.method_43470(Lang.t("Pokemon attivi: ${activePokemon.size}", "Active Pokemon: ${activePokemon.size}")).method_27692(class_124.field_1060)
        }, false)

        allPokemon.forEach { pokemon ->
            val name = pokemon.nickname?.string ?: pokemon.species.name
            val isActive = activePokemon.contains(pokemon)
            // Same mood lookup as /pk mood: UUID string key, with NEUTRAL when MoodSystem has no
            // entry.
            val moodState = MoodSystem.getMood(pokemon.uuid.toString())
            val mood = moodState?.currentMood ?: Mood.NEUTRAL

            // Each line starts from an empty root and appends marker, name, level, HP, friendship
            // and mood as separately styled pieces. The marker is one of two characters chosen by
            // whether the Pokémon is in the active list.
            ctx.source.method_9226({
                class_2561.method_43470("")
                    .method_10852(class_2561.method_43470(if (isActive) "\u25cf " else "\u25cb ").method_27692(if (isActive) class_124.field_1060 else class_124.field_1080))
                    .method_10852(class_2561.method_43470(name.toString()).method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" Lv.${pokemon.level}").method_27692(class_124.field_1054))
                    .method_10852(class_2561.method_43470(" | HP: ${pokemon.currentHealth}/${pokemon.maxHealth}").method_27692(class_124.field_1061))
                    .method_10852(class_2561.method_43470(Lang.t(" | Amicizia: ${pokemon.friendship}", " | Friendship: ${pokemon.friendship}")).method_27692(class_124.field_1076))
                    .method_10852(class_2561.method_43470(" | Mood: ${mood.name}").method_27692(class_124.field_1075))
            }, false)
        }

        return 1
    }
}
