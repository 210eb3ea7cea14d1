/*
 * Connects the mod to the Fabric server. On initialization it loads configuration and registers
 * handlers for commands, lifecycle, ticks, chat, disconnects and Cobblemon events, then starts the
 * subsystem objects that register their own listeners. Game events and chat each become a dialogue
 * request plus memory entries and mood changes for the affected Pokemon. The end-of-tick handler
 * schedules bubbles, cleanup, knowledge propagation and periodic saves by comparing the current
 * tick with a last-run tick for each task. Data is loaded in SERVER_STARTED and saved both
 * asynchronously during play and synchronously in SERVER_STOPPING, which first waits on the shared
 * isSavingAsync flag.
 */
package com.bralerex.crzbrain

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.pokemon.Pokemon
import com.bralerex.crzbrain.ai.AIHandler
import com.bralerex.crzbrain.ai.embedded.AdaptiveLearning
import com.bralerex.crzbrain.ai.embedded.CollectiveIntelligence
import com.bralerex.crzbrain.ai.embedded.DeepUnderstanding
import com.bralerex.crzbrain.ai.embedded.EmotionalMomentum
import com.bralerex.crzbrain.ai.embedded.LearningSystem
import com.bralerex.crzbrain.ai.external.ExternalKnowledgeSystem
import com.bralerex.crzbrain.ai.learning.AdvancedPatternMining
import com.bralerex.crzbrain.ai.learning.ExternalAILearning
import com.bralerex.crzbrain.ai.learning.GlobalKnowledgeNetwork
import com.bralerex.crzbrain.ai.learning.LearningContextIntegration
import com.bralerex.crzbrain.ai.learning.ReinforcementLearning
import com.bralerex.crzbrain.battle.BattleEnhancementSystem
import com.bralerex.crzbrain.commands.Commands
import com.bralerex.crzbrain.config.ConfigManager
import com.bralerex.crzbrain.dialogue.DialogueSystem
import com.bralerex.crzbrain.friendship.FriendshipBonusSystem
import com.bralerex.crzbrain.memory.MemoryEmotion
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.mood.Mood
import com.bralerex.crzbrain.mood.MoodSystem
import com.bralerex.crzbrain.pokemon.PokemonUtils
import com.bralerex.crzbrain.sensors.PokemonCommandSystem
import com.bralerex.crzbrain.sensors.TickOptimizationSystem
import com.bralerex.crzbrain.social.PokemonRelationshipSystem
import com.bralerex.crzbrain.world.WorldEventSystem

import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.random.Random

import net.fabricmc.api.DedicatedServerModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * CRZbrain - Mod Server-Side per Cobblemon
 *
 * Aggiunge AI intelligenti ai Pokemon per dialoghi contestuali.
 * I Pokemon parlano in base alle interazioni del trainer, allo stato emotivo,
 * alla memoria a lungo termine e al mood evolutivo.
 */
object CRZbrainMod : DedicatedServerModInitializer {

    const val MOD_ID = "crzbrain"

    // Tick counters
    private var server: MinecraftServer? = null
    /**
     * Each last*Tick field holds the tick at which its periodic task last ran, and all start at 0.
     * A task with a strict threshold N therefore first runs once currentTick exceeds N: with a
     * counter starting at 0, spontaneous dialogue first runs at tick 601.
     */
    private var lastSpontaneousTick = 0L
    private var lastMemoryCleanupTick = 0L
    private var lastBubbleTick = 0L
    /**
     * Volatile because the async save task writes it and the tick thread reads it to decide
     * whether another save is due. It advances only when the save branch completes, so a save that
     * was skipped or threw stays due on the next tick.
     */
    @Volatile private var lastRLSaveTick = 0L
    private var lastGlobalPropagationTick = 0L
    /**
     * Also written by the async task, but only when CollectiveIntelligence reported pending
     * changes and was saved. With nothing pending the value stays put, so the collective check
     * remains due on later ticks.
     */
    @Volatile private var lastCollectiveSaveTick = 0L
    private var lastLifecycleCleanupTick = 0L
    private var lastGraduationTick = 0L

    /** Atomic guard against concurrent async saves */
    private val isSavingAsync = AtomicBoolean(false)

    /** Per-player cooldown for chat learning */
    private val lastChatLearnTime = ConcurrentHashMap<String, Long>()
    /**
     * Measured in wall-clock milliseconds, not ticks. A player chatting at t=0 and t=1500 triggers
     * learning once, and can trigger it again from t=2000 onward.
     */
    private const val CHAT_LEARN_COOLDOWN_MS = 2000L // 2 seconds between learn calls per player
    /** Max Pokemon to process per chat message */
    private const val MAX_POKEMON_LEARN_PER_MESSAGE = 3

    /**
     * Runs once at mod load, before the server has started. It only reads config and registers
     * callbacks; data loading waits for SERVER_STARTED and final saving for SERVER_STOPPING.
     */
    override fun onInitializeServer() {
        println("[CRZbrain] ========================================")
        println("[CRZbrain] Inizializzazione CRZbrain v2.0")
        println("[CRZbrain] Server-side AI Pokemon Dialogues")
        println("[CRZbrain] Powered by Claude (Anthropic)")
        println("[CRZbrain] ========================================")

        // Load configuration
        ConfigManager.load()

        // ConfigManager.load() must come before these prints and before every config read below,
        // including the flags that decide which systems get registered.
        println("[CRZbrain] Configurazione caricata")
        println("[CRZbrain] - Provider AI: ${ConfigManager.config.aiProvider.uppercase()}")
        println("[CRZbrain] - Modello: ${getActiveModel()}")
        println("[CRZbrain] - Lingua: ${ConfigManager.config.language}")
        println("[CRZbrain] - Memoria: ${if (ConfigManager.config.enableMemory) "ATTIVA" else "DISATTIVA"}")

        // External Knowledge (PokeAPI + optional external AI)
        if (ConfigManager.config.enableExternalKnowledge) {
            // External AI settings are applied only inside this branch, so enableExternalAI has no
            // effect when enableExternalKnowledge is false.
            println("[CRZbrain] - Conoscenza Esterna: ATTIVA (PokeAPI)")
            // Configure external AI if enabled
            if (ConfigManager.config.enableExternalAI && ConfigManager.config.externalAIProvider.isNotBlank()) {
                // The provider name is lowercased before matching. A name that matches neither
                // branch leaves ExternalKnowledgeSystem's keys and useExternalAI flag as they
                // were.
                when (ConfigManager.config.externalAIProvider.lowercase()) {
                    "claude", "anthropic" -> {
                        // Each branch copies only its own key into ExternalKnowledgeSystem before
                        // setting useExternalAI.
                        ExternalKnowledgeSystem.anthropicApiKey = ConfigManager.config.claudeApiKey
                        ExternalKnowledgeSystem.useExternalAI = true
                        println("[CRZbrain] - AI Esterna: Claude attiva")
                    }
                    "openai" -> {
                        ExternalKnowledgeSystem.openAiApiKey = ConfigManager.config.openaiApiKey
                        ExternalKnowledgeSystem.useExternalAI = true
                        println("[CRZbrain] - AI Esterna: OpenAI attiva")
                    }
                }
            }
        }

        // Register commands
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            Commands.register(dispatcher)
            // This print runs every time the registration callback fires, not once per
            // initialization.
            println("[CRZbrain] Comandi registrati")
        }

        // Server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register { srv ->
            server = srv
            // The server reference is held while the server runs and cleared in SERVER_STOPPED.
            println("[CRZbrain] Server avviato - mod attiva!")

            // Carica sistema di apprendimento
            println("[CRZbrain] Caricamento sistema di apprendimento...")
            // LearningSystem is loaded first and its stats are printed right after, so the logged
            // figures reflect what was just read.
            LearningSystem.loadAllData()
            println("[CRZbrain] ${LearningSystem.getGlobalStats()}")

            // Carica sistemi avanzati
            println("[CRZbrain] Caricamento sistemi avanzati...")
            // Only these five systems plus LearningSystem are loaded explicitly here.
            // ReinforcementLearning, GlobalKnowledgeNetwork and AdvancedPatternMining are only
            // queried for stats in this handler, although all three are saved on shutdown.
            CollectiveIntelligence.loadData()
            EmotionalMomentum.loadAll()
            ExternalAILearning.loadData()
            AdaptiveLearning.loadData()
            DeepUnderstanding.loadData()
            println("[CRZbrain] ${ReinforcementLearning.getStatsString()}")
            println("[CRZbrain] ${GlobalKnowledgeNetwork.getStatsString()}")
            println("[CRZbrain] ${AdvancedPatternMining.getStatsString()}")
        }

        // Save data when the server is stopping
        ServerLifecycleEvents.SERVER_STOPPING.register { srv ->
            // Wait for in-progress async saves to complete before final save
            val maxWait = 5000L
            // Polls the shared async-save flag every 50 ms for at most 5000 ms, which is about 100
            // checks. The shutdown save normally starts only after a background save has released
            // the guard.
            val start = System.currentTimeMillis()
            while (isSavingAsync.get() && System.currentTimeMillis() - start < maxWait) {
                Thread.sleep(50)
            }
            // If the background save is still running after the wait, shutdown continues anyway,
            // and the saves below may run alongside it.
            if (isSavingAsync.get()) {
                println("[CRZbrain] ATTENZIONE: async save non completato dopo ${maxWait}ms, procedo con shutdown save")
            }
            println("[CRZbrain] Salvataggio dati...")
            // Memory, relationship and mood data are saved before the learning systems. None of
            // these calls is wrapped in try/catch here, so an exception from one stops the
            // remaining saves and cleanups in this handler.
            MemorySystem.saveAll()
            PokemonRelationshipSystem.saveAll()
            MoodSystem.saveAll()

            // Force save learning system
            println("[CRZbrain] Salvataggio sistema di apprendimento...")
            LearningSystem.forceSave()
            // Stats are printed after the forced save, so the log shows the figures that were just
            // written.
            println("[CRZbrain] ${LearningSystem.getGlobalStats()}")

            // Save advanced systems
            println("[CRZbrain] Salvataggio sistemi avanzati...")
            // GlobalKnowledgeNetwork, ExternalAILearning, EmotionalMomentum,
            // LearningContextIntegration, AdaptiveLearning and DeepUnderstanding are written only
            // in this shutdown path within this object; the periodic async save does not touch
            // them.
            ReinforcementLearning.saveData()
            GlobalKnowledgeNetwork.saveData()
            AdvancedPatternMining.saveData()
            // Saved unconditionally here, unlike the periodic path, which saves only when
            // hasPendingChanges() is true.
            CollectiveIntelligence.saveData()
            ExternalAILearning.saveData()
            EmotionalMomentum.saveAll()
            LearningContextIntegration.saveContextWeights()
            AdaptiveLearning.saveData()
            DeepUnderstanding.saveData()
            println("[CRZbrain] Sistemi avanzati salvati")
            println("[CRZbrain] ${PokemonLifecycleManager.getStats()}")

            println("[CRZbrain] Dati salvati")
            // Bubbles are cleared from the stopping server after all data is written, and
            // ExternalKnowledgeSystem is shut down after that.
            DialogueSystem.clearAllBubblesFromServer(srv)
            ExternalKnowledgeSystem.shutdown()

            // Cleanup systems
            FriendshipBonusSystem.cleanup()
            BattleEnhancementSystem.cleanup()
            PokemonRelationshipSystem.cleanup()
            WorldEventSystem.cleanup()
            // PokemonCommandSystem.cleanup() is called even when the system was not registered
            // because enablePokemonCommands was false.
            PokemonCommandSystem.cleanup()
            TickOptimizationSystem.cleanup()
        }

        ServerLifecycleEvents.SERVER_STOPPED.register {
            // Clearing the reference means a later SERVER_STARTED stores the new server instance
            // rather than keeping the stopped one.
            server = null
            println("[CRZbrain] Server fermato")
        }

        // Config reload
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register { _, _, _ ->
            ConfigManager.reload()
            // Runs after every data-pack reload. The chat handler looks up ConfigManager.config on
            // each message, while the Cobblemon handlers read the reference captured once in
            // registerCobblemonEvents.
            println("[CRZbrain] Configurazione ricaricata")
        }

        // Each scheduled task except the async saves records currentTick in its last*Tick field
        // before it runs. A task that throws therefore still waits a full interval before it is
        // tried again.
        ServerTickEvents.END_SERVER_TICK.register { srv ->
            val currentTick = srv.method_3780().toLong()

            // Every 4 ticks: update dialogue bubbles
            if (currentTick - lastBubbleTick >= 4) {
                // The >= comparison runs this every 4th tick: at ticks 4, 8, 12 and so on when the
                // counter advances by one.
                lastBubbleTick = currentTick
                DialogueSystem.tickBubbles(srv)
            }

            // Spontaneous dialogue: every 30 seconds
            if (currentTick - lastSpontaneousTick > 600) {
                // The strict > 600 makes the gap 601 ticks: a run at tick 1000 is followed by the
                // next one at tick 1601.
                lastSpontaneousTick = currentTick
                handleSpontaneousDialogue(srv)
            }

            // Memory cleanup: every 5 minutes
            if (currentTick - lastMemoryCleanupTick > 6000) {
                // The same strict comparison gives 6001 ticks between cleanups.
                lastMemoryCleanupTick = currentTick
                MemorySystem.cleanupOldMemories()
            }

            // Batch memory save: check if quorum reached
            val shouldSaveMemories = MemorySystem.shouldBatchSave()

            // Periodic auto-save every 60 seconds
            val shouldSaveRL = currentTick - lastRLSaveTick > 1200
            // Both flags are computed on the tick thread before scheduling, and the task uses
            // these snapshots. A condition that becomes true while a save is running is picked up
            // on a later tick.
            val shouldSaveCollective = currentTick - lastCollectiveSaveTick > 1200

            // Async save with atomic guard to prevent concurrent saves
            if (shouldSaveMemories || shouldSaveRL || shouldSaveCollective) {
                // compareAndSet lets only one background save run at a time. If one is already
                // running, this tick schedules nothing, and the same flags are recomputed on the
                // next tick because the save timestamps have not advanced.
                if (isSavingAsync.compareAndSet(false, true)) {
                    // Captured at scheduling time, so the timestamps the task records reflect when
                    // the save was decided rather than when it finished.
                    val saveTick = currentTick
                    // runAsync without an explicit executor runs the block on CompletableFuture's
                    // default async executor, off the server tick thread.
                    CompletableFuture.runAsync {
                        try {
                            if (shouldSaveMemories) {
                                MemorySystem.batchSave()
                            }
                            if (shouldSaveRL) {
                                ReinforcementLearning.saveData()
                                AdvancedPatternMining.saveData()
                                LearningSystem.forceSave()
                                // Set only after all three saves return. An exception in any of
                                // them skips this line, so the RL save is tried again on the next
                                // tick.
                                lastRLSaveTick = saveTick
                            }
                            if (shouldSaveCollective && CollectiveIntelligence.hasPendingChanges()) {
                                CollectiveIntelligence.saveData()
                                lastCollectiveSaveTick = saveTick
                            }
                        } catch (e: Exception) {
                            println("[CRZbrain] Errore save asincrono: ${e.message}")
                        } finally {
                            // Released in finally so an exception cannot leave the guard set. A
                            // stuck guard would block every later periodic save and make shutdown
                            // wait the full 5000 ms.
                            isSavingAsync.set(false)
                        }
                    }
                }
            }

            // Global knowledge propagation every 5 minutes
            if (currentTick - lastGlobalPropagationTick > 6000) {
                // Runs synchronously on the tick thread, unlike the graduation task below.
                lastGlobalPropagationTick = currentTick
                runGlobalPropagation(srv)
            }

            // Knowledge graduation and pruning every 5 minutes
            if (currentTick - lastGraduationTick > 6000) { // 5 minutes
                lastGraduationTick = currentTick
                // This task does not take the isSavingAsync guard. Its failures are only logged,
                // and the next run comes after the usual interval because lastGraduationTick was
                // already updated.
                CompletableFuture.runAsync {
                    try {
                        // Pruning runs before graduation, so graduateKnowledge works on data that
                        // has already been pruned.
                        LearningSystem.pruneStaleData()
                        LearningSystem.graduateKnowledge()
                        ExternalAILearning.pruneStaleData()
                    } catch (e: Exception) {
                        println("[CRZbrain] Error in graduation/pruning: ${e.message}")
                    }
                }
            }

            // Periodic lifecycle cleanup every 10 minutes
            if (currentTick - lastLifecycleCleanupTick > 12000) {
                // Collects the UUID strings of every active Pokemon across all players. Each
                // player has its own try, so a failure skips only that player's Pokemon, which are
                // then absent from the set passed to periodicCleanup.
                lastLifecycleCleanupTick = currentTick
                val activeIds = mutableSetOf<String>()
                srv.method_3760().method_14571().forEach { player ->
                    try {
                        PokemonUtils.getActivePokemon(player).forEach { pokemon ->
                            activeIds.add(pokemon.uuid.toString())
                        }
                    } catch (_: Exception) {}
                }
                PokemonLifecycleManager.periodicCleanup(activeIds)
            }
        }

        // Chat events
        ServerMessageEvents.CHAT_MESSAGE.register { message, sender, _ ->
            if (ConfigManager.config.enabled && ConfigManager.config.listenToChat) {
                // The config is read at event time here, so reloaded enabled/listenToChat values
                // apply to the very next message. Content starting with "/" is dropped before
                // handlePlayerChat.
                val content = message.method_46291().string

                // Ignora comandi
                if (content.startsWith("/")) return@register

                handlePlayerChat(sender, content)
            }
        }

        // Player disconnect cleanup
        ServerPlayConnectionEvents.DISCONNECT.register { handler, server ->
            val playerUuid = handler.field_14140.method_5845()
            // Per-player state is released using the same string id that keys lastChatLearnTime,
            // so a reconnecting player starts with no chat cooldown.
            AIHandler.clearHistory(playerUuid)
            // Clean up per-player tracking to prevent memory leaks
            WorldEventSystem.cleanupPlayer(playerUuid)
            lastChatLearnTime.remove(playerUuid)
            // Invalidate and clean TickOptimization cache + player rate state
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed string. The empty
                // catch then skips both TickOptimizationSystem calls, while the cleanups above
                // have already run.
                val uuid = UUID.fromString(playerUuid)
                TickOptimizationSystem.invalidateCache(uuid)
                TickOptimizationSystem.cleanupPlayer(uuid)
            } catch (_: Exception) {}
            println("[CRZbrain] Pulizia dati per player disconnesso: ${handler.field_14140.method_5477().string}")
        }

        // Registra TUTTI gli eventi Cobblemon rilevanti
        registerCobblemonEvents()

        // Initialize systems that need event registration
        FriendshipBonusSystem.register()
        BattleEnhancementSystem.register()
        PokemonRelationshipSystem.register()
        WorldEventSystem.register()
        // Decided once at initialization from the config value at that moment; a later reload
        // neither registers nor unregisters this system.
        if (ConfigManager.config.enablePokemonCommands) {
            PokemonCommandSystem.register()
        }
        TickOptimizationSystem.register()

        println("[CRZbrain] Inizializzazione completata!")
        println("[CRZbrain] Sistemi attivi: Dialoghi AI, Memoria, Mood, Amicizia, Combattimento, Relazioni, Mondo")
    }

    /**
     * Registra tutti gli eventi Cobblemon rilevanti per i dialoghi dei Pokemon
     */
    private fun registerCobblemonEvents() {
        // Captured once. Every handler below reads this object when its event fires, without
        // looking up ConfigManager.config again.
        val config = ConfigManager.config

        // 1. BATTLE_STARTED - Quando inizia una battaglia
        CobblemonEvents.BATTLE_STARTED_POST.subscribe { event ->
            if (!config.enabled || !config.dialogueOnBattle) return@subscribe

            // Trova i player coinvolti nella battaglia
            event.battle.actors.forEach { actor ->
                actor.pokemonList.firstOrNull()?.let { battlePokemon ->
                    val pokemon = battlePokemon.effectedPokemon
                    // Only the first entry of each actor's pokemonList is used. The owner comes
                    // from the Pokemon's entity, so a Pokemon with no entity, or whose
                    // method_35057() result is not a class_3222, gets no dialogue and no memory.
                    val owner = pokemon.entity?.method_35057()
                    if (owner is class_3222) {
                        // Every event-driven dialogue call in this object uses an empty message
                        // plus a trigger string. Chat calls pass the real text with "chat".
                        DialogueSystem.processPlayerMessage(owner, "", "battle_start")
                        // Aggiungi memoria
                        MemorySystem.addShortTermMemory(
                            pokemon.uuid.toString(),
                            pokemon.getDisplayName().string,
                            "Ha iniziato una battaglia",
                            MemoryEmotion.EXCITED
                        )
                    }
                }
            }
        }

        // 2. BATTLE_VICTORY - Quando si vince una battaglia
        CobblemonEvents.BATTLE_VICTORY.subscribe { event ->
            if (!config.enabled || !config.dialogueOnBattle) return@subscribe

            // Pokemon vincitori
            event.winners.forEach { actor ->
                val winningPokemons = actor.pokemonList.map { it.effectedPokemon }
                // The owner is taken from the first winning Pokemon only, but every Pokemon of
                // that actor gets the long-term memory. For example, an actor with three Pokemon
                // yields one dialogue call and three memories.
                winningPokemons.firstOrNull()?.let { pokemon ->
                    val owner = pokemon.entity?.method_35057()
                    if (owner is class_3222) {
                        DialogueSystem.processPlayerMessage(owner, "", "battle_win")
                        // Vittoria e' un ricordo importante
                        winningPokemons.forEach { p ->
                            MemorySystem.addLongTermMemory(
                                p.uuid.toString(),
                                p.getDisplayName().string,
                                "Ha vinto una battaglia gloriosa!",
                                MemoryEmotion.PROUD
                            )
                        }
                        // Battaglie vinte insieme migliorano l'amicizia tra gli squadra!
                        if (winningPokemons.size > 1) {
                            // Called only when the winning actor has two or more Pokemon; a
                            // single-Pokemon winner skips it.
                            PokemonRelationshipSystem.onBattleWonTogether(winningPokemons, owner)
                        }
                    }
                }
            }

            // Pokemon perdenti
            event.losers.forEach { actor ->
                actor.pokemonList.firstOrNull()?.let { battlePokemon ->
                    val pokemon = battlePokemon.effectedPokemon
                    val owner = pokemon.entity?.method_35057()
                    if (owner is class_3222) {
                        // Losses are stored as short-term memories, whereas victories above are
                        // stored as long-term.
                        DialogueSystem.processPlayerMessage(owner, "", "battle_lose")
                        MemorySystem.addShortTermMemory(
                            pokemon.uuid.toString(),
                            pokemon.getDisplayName().string,
                            "Ha perso una battaglia, ma non si arrende",
                            MemoryEmotion.SAD
                        )
                    }
                }
            }
        }

        // 3. LEVEL_UP_EVENT - Quando un Pokemon sale di livello
        CobblemonEvents.LEVEL_UP_EVENT.subscribe { event ->
            if (!config.enabled || !config.dialogueOnLevelUp) return@subscribe

            val pokemon: Pokemon = event.pokemon

            val owner = pokemon.entity?.method_35057()
            if (owner is class_3222) {
                DialogueSystem.processPlayerMessage(owner, "", "level_up")
                // Salvi il level up in memoria
                MemorySystem.addLongTermMemory(
                    pokemon.uuid.toString(),
                    pokemon.getDisplayName().string,
                    "E' salito al livello ${pokemon.level}! Si sente piu' forte.",
                    MemoryEmotion.PROUD
                )
            }
        }

        // 4. EVOLUTION_COMPLETE - Quando un Pokemon si evolve
        CobblemonEvents.EVOLUTION_COMPLETE.subscribe { event ->
            if (!config.enabled || !config.dialogueOnEvolution) return@subscribe

            val pokemon: Pokemon = event.pokemon

            val owner = pokemon.entity?.method_35057()
            if (owner is class_3222) {
                // Evolution stores both a core memory and a personality trait. The species name
                // comes from the Pokemon object as it is when the handler runs.
                DialogueSystem.processPlayerMessage(owner, "", "evolution")
                // L'evoluzione e' un momento speciale!
                MemorySystem.addCoreMemory(
                    pokemon.uuid.toString(),
                    pokemon.getDisplayName().string,
                    "Si e' evoluto in ${pokemon.species.name}! Un momento indimenticabile.",
                    MemoryEmotion.SURPRISED
                )
                // Aggiungi tratto di personalita permanente
                MemorySystem.addPersonalityTrait(
                    pokemon.uuid.toString(),
                    pokemon.getDisplayName().string,
                    "ha vissuto un'evoluzione"
                )
            }
        }

        // 5. POKEMON_CAPTURED - Quando catturi un nuovo Pokemon
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            if (!config.enabled || !config.dialogueOnCapture) return@subscribe

            val pokemon: Pokemon = event.pokemon
            // The player comes straight from the event, so unlike the owner-based handlers this
            // one runs even when the captured Pokemon has no entity.
            val player: class_3222 = event.player

            DialogueSystem.processPlayerMessage(player, "", "capture")

            // Primo ricordo - cattura
            MemorySystem.addCoreMemory(
                pokemon.uuid.toString(),
                pokemon.getDisplayName().string,
                "E' stato catturato da ${player.method_5477().string}. Inizio di una nuova avventura!",
                MemoryEmotion.SURPRISED
            )

            // Mood iniziale di confusione per la cattura
            MoodSystem.setMood(pokemon.uuid, Mood.CONFUSED, 60)

            // Altri Pokemon notano il nuovo arrivato
            val otherPokemons = PokemonUtils.getActivePokemon(player)
            // The new Pokemon is excluded by UUID, so it never gets the newcomer memory about
            // itself, whether or not getActivePokemon already lists it.
            otherPokemons.forEach { other: Pokemon ->
                if (other.uuid != pokemon.uuid) {
                    MemorySystem.addShortTermMemory(
                        other.uuid.toString(),
                        other.getDisplayName().string,
                        "Un nuovo compagno, ${pokemon.getDisplayName().string}, si e' unito al team!",
                        MemoryEmotion.CURIOUS
                    )
                }
            }

            println("[CRZbrain] Pokemon catturato: ${pokemon.species.name}")
        }

        // 6. POKEMON_HEALED - Quando i Pokemon vengono curati
        CobblemonEvents.POKEMON_HEALED.subscribe { event ->
            if (!config.enabled || !config.dialogueOnHeal) return@subscribe

            val pokemon: Pokemon = event.pokemon

            val owner = pokemon.entity?.method_35057()
            // One 30% roll gates dialogue, memory and mood together. An owner is still required,
            // so healing a Pokemon without a live entity does nothing here.
            if (owner is class_3222 && Random.nextDouble() < 0.3) {
                DialogueSystem.processPlayerMessage(owner, "", "heal")
                MemorySystem.addShortTermMemory(
                    pokemon.uuid.toString(),
                    pokemon.getDisplayName().string,
                    "E' stato curato e si sente molto meglio!",
                    MemoryEmotion.HAPPY
                )
                // Curare migliora il mood
                MoodSystem.setMood(pokemon.uuid, Mood.CONTENT, 60)
            }
        }

        // 8. FRIENDSHIP_UPDATED - Quando l'amicizia cambia
        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe { event ->
            if (!config.enabled) return@subscribe

            val pokemon: Pokemon = event.pokemon

            val newFriendship = event.newFriendship

            // Amicizia al massimo e' un momento speciale
            if (newFriendship >= 220) {
                // No previous value is compared, so every update whose new value is 220 or more
                // repeats the core memory, mood and trait.
                val owner = pokemon.entity?.method_35057()
                if (owner is class_3222) {
                    MemorySystem.addCoreMemory(
                        pokemon.uuid.toString(),
                        pokemon.getDisplayName().string,
                        "Ha raggiunto la massima amicizia con ${owner.method_5477().string}! Un legame indissolubile.",
                        MemoryEmotion.LOVED
                    )
                    MoodSystem.setMood(pokemon.uuid, Mood.LOVING, 90)
                    MemorySystem.addPersonalityTrait(
                        pokemon.uuid.toString(),
                        pokemon.getDisplayName().string,
                        "legame profondo con il trainer"
                    )
                }
            }
        }

        // 9. BATTLE_FAINTED - Quando un Pokemon sviene in battaglia
        CobblemonEvents.BATTLE_FAINTED.subscribe { event ->
            if (!config.enabled || !config.dialogueOnDamage) return@subscribe

            // The fainted Pokemon is resolved from event.killed and then handled like the other
            // owner-based events.
            val pokemon = event.killed.effectedPokemon
            val owner = pokemon.entity?.method_35057()
            if (owner is class_3222) {
                DialogueSystem.processPlayerMessage(owner, "", "fainted")
                MemorySystem.addShortTermMemory(
                    pokemon.uuid.toString(),
                    pokemon.getDisplayName().string,
                    "E' svenuto in battaglia... ha bisogno di cure.",
                    MemoryEmotion.SAD
                )
                MoodSystem.setMood(pokemon.uuid, Mood.SAD, 70)
                // Compagni della squadra vedono lo svenimento
                val team = PokemonUtils.getActivePokemon(owner)
                // Each teammate other than the fainted one rolls independently at 50%. For
                // example, five teammates produce 2.5 memories on average.
                team.forEach { other ->
                    if (other.uuid != pokemon.uuid && Random.nextDouble() < 0.5) {
                        MemorySystem.addShortTermMemory(
                            other.uuid.toString(),
                            other.getDisplayName().string,
                            "${pokemon.getDisplayName().string} e' svenuto! Devo proteggere il trainer!",
                            MemoryEmotion.SCARED
                        )
                    }
                }
            }
        }

        // 10. POKEMON_SENT_POST - Quando un Pokemon viene inviato in battaglia/uscito dalla Pokeball
        CobblemonEvents.POKEMON_SENT_POST.subscribe { event ->
            if (!config.enabled) return@subscribe

            val pokemon = event.pokemon
            val owner = pokemon.entity?.method_35057()
            // The cache is invalidated whenever an owner resolves, whether or not the Pokemon is
            // entering battle.
            if (owner is class_3222) {
                // Invalidate tick optimization cache — team composition changed
                TickOptimizationSystem.invalidateCache(owner.method_5667())
            }
            // The battle-or-explore choice depends on BattleEnhancementSystem's state, and the
            // mood update runs even when no owner was found.
            if (BattleEnhancementSystem.isInBattle(pokemon.uuid)) {
                // Pokemon inviato in battaglia — aggiorna il mood
                MoodSystem.adjustMoodFromEvent(pokemon.uuid.toString(), pokemon.getDisplayName().string, "battle_start")
                println("[CRZbrain] Pokemon inviato in battaglia: ${pokemon.species.name}")
            } else {
                // Pokemon uscito dalla Pokeball al di fuori di una battaglia — inizia esplorazione
                MoodSystem.adjustMoodFromEvent(pokemon.uuid.toString(), pokemon.getDisplayName().string, "released_to_explore")
                println("[CRZbrain] Pokemon rilasciato per esplorare: ${pokemon.species.name}")
            }
        }

        // 11. BATTLE_FLED - Quando un Pokemon o un giocatore fugge da una battaglia
        CobblemonEvents.BATTLE_FLED.subscribe { event ->
            if (!config.enabled) return@subscribe
            println("[CRZbrain] Qualcuno e' fuggito dalla battaglia")
        }

        println("[CRZbrain] Eventi Cobblemon registrati:")
        println("[CRZbrain] - Battaglie: ${if (config.dialogueOnBattle) "ON" else "OFF"}")
        println("[CRZbrain] - Level Up: ${if (config.dialogueOnLevelUp) "ON" else "OFF"}")
        println("[CRZbrain] - Evoluzione: ${if (config.dialogueOnEvolution) "ON" else "OFF"}")
        println("[CRZbrain] - Cattura: ${if (config.dialogueOnCapture) "ON" else "OFF"}")
        println("[CRZbrain] - Cura: ${if (config.dialogueOnHeal) "ON" else "OFF"}")
        println("[CRZbrain] - Danno/Svenimento: ${if (config.dialogueOnDamage) "ON" else "OFF"}")
    }

    /**
     * Gestisce i messaggi in chat del player
     */
    private fun handlePlayerChat(player: class_3222, message: String) {
        // Learning and dialogue are independent. Learning can run for nearby players' Pokemon even
        // when the speaker has none, while dialogue requires the speaker to have active Pokemon.
        val config = ConfigManager.config

        // Impara il linguaggio dai messaggi in chat (con rate limiting)
        val now = System.currentTimeMillis()
        // The cooldown is keyed by the method_5845() string, the same key removed on disconnect.
        // The timestamp is stored before any learning, so a failed learning pass still uses up the
        // cooldown.
        val lastLearn = lastChatLearnTime[player.method_5845()] ?: 0L
        if (now - lastLearn >= CHAT_LEARN_COOLDOWN_MS) {
            lastChatLearnTime[player.method_5845()] = now
            // Keeps other entries of method_18456() whose method_5858 value is below nearbyRadius
            // squared; a radius of 16 gives a threshold of 256. Only their names are passed on.
            val nearbyPlayers = player.method_51469().method_18456().filter {
                it != player && it.method_5858(player) < config.nearbyRadius * config.nearbyRadius
            }.map { it.method_5477().string }

            // Cap Pokemon processed per chat message
            val allPlayers = listOf(player) + player.method_51469().method_18456().filter {
                // The same filter builds the player list, with the speaker placed first so their
                // Pokemon are processed before any neighbour's.
                it != player && it.method_5858(player) < config.nearbyRadius * config.nearbyRadius
            }
            var learnCount = 0
            outer@ for (p in allPlayers) {
                if (PokemonUtils.hasActivePokemon(p)) {
                    for (pokemon in PokemonUtils.getActivePokemon(p)) {
                        // The cap counts Pokemon across all players. A speaker with 2 and a
                        // neighbour with 4 yields the speaker's 2 plus the neighbour's first 1,
                        // and then the labeled break exits both loops.
                        if (learnCount >= MAX_POKEMON_LEARN_PER_MESSAGE) break@outer
                        // The speaker's name and message are passed for every Pokemon; isSelf
                        // marks whether that Pokemon belongs to the speaker.
                        LearningSystem.learnFromPlayerChat(
                            pokemon.uuid.toString(),
                            player.method_5477().string,
                            message,
                            nearbyPlayers,
                            isSelf = (p == player)
                        )
                        learnCount++
                    }
                }
            }
        }

        // Verifica se il player ha Pokemon
        if (!PokemonUtils.hasActivePokemon(player)) return

        // Probabilita' di conversazione
        if (Random.nextDouble() < 0.4) {
            // A 40% roll per message, made after the learning step and regardless of whether the
            // cooldown allowed learning.
            DialogueSystem.processPlayerMessage(player, message, "chat")
        }
    }

    /**
     * Ottiene il modello AI attualmente attivo basandosi sul provider configurato
     */
    private fun getActiveModel(): String {
        val config = ConfigManager.config
        // Provider strings that match no case fall through to the same label as "embedded". The
        // result is only used in the startup log.
        return when (config.aiProvider.lowercase()) {
            "claude" -> config.claudeModel
            "openai" -> config.openaiModel
            "gemma" -> config.gemmaModel
            "embedded" -> "CRZbrain AI v2.0"
            else -> "CRZbrain AI v2.0"
        }
    }

    /**
     * Gestisce i dialoghi spontanei dei Pokemon
     */
    private fun handleSpontaneousDialogue(server: MinecraftServer) {
        val config = ConfigManager.config

        // A chance of zero or below skips the loop entirely. Otherwise each eligible player gets
        // an independent roll: a chance of 0.1 with 20 eligible players averages 2 dialogues per
        // run.
        if (!config.enabled || config.spontaneousDialogueChance <= 0.0) return

        // Usa la cache dei Pokemon attivi di TickOptimizationSystem
        val currentTick = server.method_3780().toLong()
        server.method_3760().method_14571().forEach { player ->
            val hasPokemon = TickOptimizationSystem.getCachedActivePokemon(player, currentTick).isNotEmpty()
            // Eligibility comes from TickOptimizationSystem's cache for currentTick, not from a
            // direct query of each player's Pokemon.
            if (hasPokemon && Random.nextDouble() < config.spontaneousDialogueChance) {
                DialogueSystem.processPlayerMessage(player, "", "spontaneous")
            }
        }
    }

    /**
     * Runs global knowledge propagation across all connected players/Pokemon.
     */
    private fun runGlobalPropagation(server: MinecraftServer) {
        try {
            val allTrainerIds = mutableListOf<String>()
            val allPokemonIds = mutableMapOf<String, List<String>>()
            server.method_3760().method_14571().forEach { player ->
                val trainerId = player.method_5845()
                // Every trainer id is collected, but only trainers with active Pokemon get a map
                // entry and a syncFromLocal call, so the map can have fewer keys than the list.
                allTrainerIds.add(trainerId)
                // Always add to allTrainerIds (done above),
                // only populate allPokemonIds when player has active Pokemon
                if (PokemonUtils.hasActivePokemon(player)) {
                    val pokemonIds = PokemonUtils.getActivePokemon(player).map { it.uuid.toString() }
                    allPokemonIds[trainerId] = pokemonIds
                    // Sync local learning to global before propagation
                    GlobalKnowledgeNetwork.syncFromLocal(trainerId)
                }
            }
            // Propagation is skipped only when no trainer was seen at all.
            if (allTrainerIds.isNotEmpty()) {
                GlobalKnowledgeNetwork.runPropagationCycle(allTrainerIds, allPokemonIds)
            }
        } catch (e: Exception) {
            // Any exception ends this cycle and is only logged. The next attempt comes after the
            // usual interval because lastGlobalPropagationTick was already updated.
            println("[CRZbrain] Errore propagazione globale: ${e.message}")
        }
    }
}
