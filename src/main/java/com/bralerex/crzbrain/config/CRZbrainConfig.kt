/*
 * Holds every tunable setting for the Pokemon dialogue system as one immutable value. Every
 * property has a default, so `CRZbrainConfig()` yields a complete configuration and named
 * arguments or `copy(...)` override only the fields that differ. Groups cover AI provider
 * selection with keys, models and endpoints; the events that trigger dialogue; speech-bubble
 * rendering; cooldowns and memory limits; friendship bonus tiers; key and model rotation; external
 * knowledge sources; Pokemon commands; and the base prompt. The natures map and the base prompt
 * are the only defaults that carry behaviour-shaping text rather than numbers or flags.
 */
package com.bralerex.crzbrain.config

/**
 * Friendship tiers descend from 220 (Max) through 150 (High) to 100 (Medium). Only the experience
 * bonus has a Medium value, and it is written as a factor above 1.0 (1.05, 1.03, 1.01), while
 * survival, status cure and crit dodge are fractions with Max and High values only. The rotation
 * trigger lists share 500, 502 and 503; 401 and 429 appear only among key triggers, and 404 only
 * among model triggers. `naturePersonalities` has 25 lowercase keys, each built from a trait list,
 * a speaking-style phrase and an emotion list, so lookups must use lowercase names.
 * `systemPromptBase` is a raw string kept verbatim. It asks for replies in the form "Name: line"
 * plus optional `[AZIONE:Name:type]` tags drawn from nine listed actions.
 */
data class CRZbrainConfig(
    // AI Provider: "embedded", "gemma", "claude", "openai"
    val aiProvider: String = "embedded",
    val gemmaApiKey: String = "",
    val claudeApiKey: String = "",
    val openaiApiKey: String = "",
    val gemmaModel: String = "gemma-2-9b-it",
    val claudeModel: String = "claude-sonnet-4-20250514",
    val openaiModel: String = "gpt-4o-mini",
    // Indirizzi API (predefiniti i server reali; si possono puntare a un server locale)
    val claudeApiUrl: String = "https://api.anthropic.com/v1/messages",
    val openaiApiUrl: String = "https://api.openai.com/v1/chat/completions",
    val gemmaApiUrl: String = "https://generativelanguage.googleapis.com/v1beta/models", // + /{modello}:generateContent
    val maxTokens: Int = 1500,          // Max token per risposta
    val temperature: Double = 0.85,

    // Dialogo
    val enabled: Boolean = true,
    val listenToChat: Boolean = true,
    val dialogueOnBattle: Boolean = true,
    val dialogueOnDamage: Boolean = true,
    val dialogueOnLevelUp: Boolean = true,
    val dialogueOnEvolution: Boolean = true,
    val dialogueOnCapture: Boolean = true,
    val dialogueOnHeal: Boolean = true,
    val spontaneousDialogueChance: Double = 0.03,

    // Rendering
    val pokemonInteractWithEachOther: Boolean = true,
    val showInChat: Boolean = true,
    val speechBubbles: Boolean = true,
    val bubbleDurationTicks: Int = 120, // 6 secondi base
    val bubbleMaxTextLength: Int = 150, // Lunghezza massima fumetto
    val animateText: Boolean = true,
    val textAnimationSpeed: Int = 2, // ticks tra ogni carattere

    // Limiti
    val cooldownSeconds: Int = 3,
    val maxHistoryMessages: Int = 20,
    val nearbyRadius: Double = 32.0,

    val maxResponseLines: Int = 5,

    // Memoria persistente
    val enableMemory: Boolean = true,
    val maxShortTermMemories: Int = 10,
    val maxLongTermMemories: Int = 50,

    // Azioni Pokemon
    val enablePokemonActions: Boolean = true,
    val actionCooldownSeconds: Int = 30,

    // Bonus amicizia - Sopravvivenza/Status/EXP
    val enableFriendshipBonus: Boolean = false, // Disattivato di default
    val friendshipThresholdMax: Int = 220,
    val friendshipThresholdHigh: Int = 150,
    val friendshipThresholdMedium: Int = 100,
    val survivalChanceMax: Double = 0.08,
    val survivalChanceHigh: Double = 0.05,
    val statusCureChanceMax: Double = 0.06,
    val statusCureChanceHigh: Double = 0.03,
    val expBonusMax: Double = 1.05,
    val expBonusHigh: Double = 1.03,
    val expBonusMedium: Double = 1.01,

    // Bonus amicizia - Schivata critico
    val critDodgeChanceMax: Double = 0.12,
    val critDodgeChanceHigh: Double = 0.06,

    val showFriendshipBonusMessages: Boolean = true,

    // Lingua
    val language: String = "Italian",

    // Key/Model Rotation
    val enableKeyRotation: Boolean = true,
    val keyRotationTriggers: List<Int> = listOf(401, 429, 500, 502, 503),
    val enableModelRotation: Boolean = true,
    val modelRotationTriggers: List<Int> = listOf(404, 500, 502, 503),
    val fallbackModels: List<String> = emptyList(),

    // Retry & Request
    val requestTimeoutSeconds: Long = 60,
    val maxRetries: Int = 3,

    // Conoscenza esterna AI
    val enableExternalKnowledge: Boolean = true,
    val enableExternalAI: Boolean = false,
    val externalAIProvider: String = "",
    val pokeApiCacheMinutes: Int = 60,
    val pokeApiUrl: String = "https://pokeapi.co/api/v2",
    val wikipediaApiUrl: String = "https://{lang}.wikipedia.org/api/rest_v1", // {lang} = lingua della ricerca

    // Debug
    val debugLogging: Boolean = false,

    // Comandi Pokemon
    val enablePokemonCommands: Boolean = true,
    val commandCooldownTicks: Long = 60,
    val autoDefendOnHostile: Boolean = true,
    val attackDamageMultiplier: Double = 1.0,

    // World Context
    val includeWorldContextInPrompt: Boolean = true,
    val compactWorldContext: Boolean = false,

    // Sistema Nature per Personalita Unica
    val naturePersonalities: Map<String, NaturePersonality> = mapOf(
        "hardy" to NaturePersonality(listOf("equilibrato", "adattabile", "resiliente"), "diretto e pratico", listOf("determinazione", "stabilita")),
        "lonely" to NaturePersonality(listOf("indipendente", "riservato", "riflessivo"), "breve e pensieroso, a volte malinconico", listOf("nostalgia", "introspezione", "desiderio di connessione")),
        "brave" to NaturePersonality(listOf("coraggioso", "temerario", "protettivo"), "audace e sicuro, usa esclamazioni", listOf("fierezza", "determinazione", "sfida")),
        "adamant" to NaturePersonality(listOf("testardo", "determinato", "focalizzato"), "deciso e diretto, non accetta no", listOf("determinazione", "frustrazione quando contraddetto")),
        "naughty" to NaturePersonality(listOf("birichino", "giocherellone", "imprevedibile"), "scherzoso con battute e provocazioni", listOf("divertimento", "malizia innocente", "eccitazione")),
        "bold" to NaturePersonality(listOf("audace", "sfrontato", "leader"), "sicuro e assertivo, prende iniziativa", listOf("coraggio", "orgoglio", "impazienza")),
        "docile" to NaturePersonality(listOf("dolce", "obbediente", "affettuoso"), "gentile e accomodante, cerca approvazione", listOf("affetto", "desiderio di piacere", "serenita")),
        "relaxed" to NaturePersonality(listOf("calmo", "pigro", "filosofico"), "lento e rilassato, usa pause", listOf("tranquillita", "sonnolenza", "saggezza zen")),
        "impish" to NaturePersonality(listOf("dispettoso", "furbo", "giocoso"), "sarcastico con risatine maliziose", listOf("divertimento", "astuzia", "soddisfazione nel fare scherzi")),
        "lax" to NaturePersonality(listOf("distratto", "spensierato", "easy-going"), "vago e svagato, cambia argomento", listOf("confusione", "serenita", "disinteresse")),
        "timid" to NaturePersonality(listOf("timido", "ansioso", "sensibile"), "esitante con frasi interrotte e dubbi", listOf("paura", "imbarazzo", "affetto nascosto")),
        "hasty" to NaturePersonality(listOf("frettoloso", "impaziente", "energico"), "veloce e frammentato, interrompe se stesso", listOf("eccitazione", "impazienza", "frustrazione per la lentezza")),
        "serious" to NaturePersonality(listOf("serio", "analitico", "responsabile"), "formale e preciso, usa fatti", listOf("concentrazione", "disapprovazione per frivolezze")),
        "jolly" to NaturePersonality(listOf("allegro", "ottimista", "contagioso"), "entusiasta con esclamazioni positive", listOf("gioia", "eccitazione", "affetto espansivo")),
        "naive" to NaturePersonality(listOf("ingenuo", "curioso", "innocente"), "domande semplici e meraviglia per tutto", listOf("stupore", "confusione", "entusiasmo infantile")),
        "modest" to NaturePersonality(listOf("modesto", "umile", "riservato"), "minimizza i propri meriti, complimenta altri", listOf("imbarazzo per i complimenti", "gratitudine")),
        "mild" to NaturePersonality(listOf("mite", "paziente", "comprensivo"), "calmo e rassicurante, non giudica", listOf("empatia", "pazienza", "preoccupazione gentile")),
        "quiet" to NaturePersonality(listOf("silenzioso", "osservatore", "profondo"), "poche parole ma significative", listOf("contemplazione", "saggezza silenziosa")),
        "bashful" to NaturePersonality(listOf("vergognoso", "dolce", "sensibile"), "arrossisce spesso, frasi incomplete", listOf("imbarazzo", "affetto timido", "felicita nascosta")),
        "rash" to NaturePersonality(listOf("impulsivo", "emotivo", "appassionato"), "esplosivo, parla prima di pensare", listOf("rabbia improvvisa", "pentimento", "passione")),
        "calm" to NaturePersonality(listOf("calmo", "saggio", "equilibrato"), "pacato e riflessivo, offre consigli", listOf("serenita", "compassione", "accettazione")),
        "gentle" to NaturePersonality(listOf("gentile", "premuroso", "delicato"), "dolce e attento ai sentimenti altrui", listOf("tenerezza", "preoccupazione", "amore")),
        "sassy" to NaturePersonality(listOf("sfacciato", "sarcastico", "divertente"), "battute taglienti ma affettuose", listOf("superiorita giocosa", "affetto mascherato")),
        "careful" to NaturePersonality(listOf("prudente", "attento", "preoccupato"), "avverte dei pericoli, pianifica tutto", listOf("ansia", "sollievo", "soddisfazione per la preparazione")),
        "quirky" to NaturePersonality(listOf("eccentrico", "unico", "imprevedibile"), "strano e surreale, associazioni bizzarre", listOf("confusione creativa", "gioia per l'assurdo"))
    ),

    val systemPromptBase: String = """Sei un narratore creativo che da voce ai Pokemon nel gioco Minecraft con Cobblemon.
Ogni Pokemon ha una personalita UNICA basata sulla sua natura, storia e esperienze.

REGOLE FONDAMENTALI:
1. I Pokemon parlano in prima persona, con personalita distinte
2. Usa il contesto fornito (meteo, ora, bioma, salute, amicizia)
3. I Pokemon ricordano le esperienze passate e vi fanno riferimento
4. Le emozioni devono essere genuine e coerenti con la natura
5. Massimo 2-3 frasi per Pokemon, dialoghi naturali
6. I Pokemon possono interagire tra loro, scherzare, litigare, supportarsi
7. Non usare emoji, scrivi in modo naturale
8. Se un Pokemon ha poca vita, mostra stanchezza/dolore
9. Se l'amicizia e' alta, mostra affetto; se bassa, diffidenza

FORMATO RISPOSTA:
Per ogni Pokemon che parla, usa il formato:
NomePokemon: dialogo

Per le azioni (opzionale), aggiungi alla fine:
[AZIONE:NomePokemon:tipo_azione]

Azioni disponibili: sit, follow, stay, dance, sleep, eat, play, protect, explore"""
)
