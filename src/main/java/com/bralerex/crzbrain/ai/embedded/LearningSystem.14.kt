package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap

/**
 * A single process-wide instance; every map below is keyed first by player so players never share
 * learned state, and all state is lost on restart unless copied out through LearningData.
 */
object LearningSystem {
    // Storage separado por jogador
    // Cada jogador tem seu proprio conhecimento aprendido
    private val pokemonKnowledge = ConcurrentHashMap<String, MutableMap<String, LearnedKnowledge>>()
    /**
     * Unlike the per-player maps, each value here is a plain MutableList; ConcurrentHashMap only
     * guards the outer map, so appending to a player's list from two threads still needs its own
     * synchronization.
     */
    private val behaviorPatterns = ConcurrentHashMap<String, MutableList<BehaviorPattern>>()
    /**
     * The outer key is the player; the inner MutableMap has no thread-safety of its own, so
     * concurrent writes for the same player must go through compute or a lock on that inner map.
     */
    private val trainerPreferences = ConcurrentHashMap<String, MutableMap<String, TrainerPreference>>()
    /**
     * Lessons are kept per player in insertion order; nothing here caps the list, so anything that
     * appends is responsible for trimming old entries.
     */
    private val lessons = ConcurrentHashMap<String, MutableList<Lesson>>()
    /**
     * One stats object per player rather than a collection; replacing it wholesale with put is
     * atomic, but mutating its fields in place is not covered by the map.
     */
    private val battleStats = ConcurrentHashMap<String, BattleLearningStats>()
    private val learnedVocabulary = ConcurrentHashMap<String, MutableSet<String>>()
    /**
     * Association strengths are Float per inner key; a missing inner key and a stored value of
     * zero are different states for any reader that uses getOrDefault.
     */
    private val associations = ConcurrentHashMap<String, MutableMap<String, Float>>()
    /**
     * Counts are Int, so repeated increments of the same phrase wrap past Int.MAX_VALUE instead of
     * saturating.
     */
    private val observedPhrases = ConcurrentHashMap<String, MutableMap<String, Int>>()

    // ═══ Auto-aprendizado extenso por chat (todas as dimensoes) ═══

    // 1) TOPICOS preferidos — contagem de cada topico mencionado pelo jogador
    //    Ex: "joão" -> {"shiny" -> 5, "pvp" -> 3, "raid" -> 7}
    private val playerTopics = ConcurrentHashMap<String, MutableMap<String, Int>>()

    // 2) RELACIOES com outros jogadores — pessoas que o jogador menciona/interage
    //    Ex: "joão" -> {"maria" -> "amiga", "carlos" -> "rival", "ana" -> "parceira_raid"}
    private val observedPlayerRelations = ConcurrentHashMap<String, MutableMap<String, String>>()

    // 3) EXPRESSOES PROPRIAS — gírias/expressões unicas que o jogador usa
    //    Ex: "joão" -> {"braba", "vsf", "bora", "mito", "top demais"}
    private val playerExpressions = ConcurrentHashMap<String, MutableSet<String>>()

    // 4) EVENTOS do servidor lembrados — eventos mencionados que o jogador quer lembrar
    //    Ex: "joão" -> ["dungeon de groudon sai em 2 dias", "evento shiny duplo sexta"]
    private val mentionedEvents = ConcurrentHashMap<String, MutableList<String>>()

    // 5) JOGADORES conhecidos — nomes de outros jogadores que aparecem no chat deste
    private val knownPlayers = ConcurrentHashMap<String, MutableSet<String>>()

    // 6) ESTADO EMOCIONAL por contexto — como o jogador fala em PvP vs PvE
    //    Ex: "joão" -> {"pvp_agressivo" -> 5, "raid_calmo" -> 3}
    private val chatEmotionalPatterns = ConcurrentHashMap<String, MutableMap<String, Int>>()

    // ═══════════════════════════════════════════════════════════════
    // AUTO-APRENDIZADO EXPANDIDO — dimensoes avancadas de compreensao
    // ═══════════════════════════════════════════════════════════════

    // 7) PERFIL DE PERSONALIDADE completo por jogador
    //    Traits como "jogador_competitivo", "colecionador", "casual",
    //    "tryhard", "zen", "agressivo", "sociavel", "solitario", etc.
    private val playerProfiles = ConcurrentHashMap<String, MutableMap<String, PlayerPersonalityProfile>>()

    // 8) ESTILO DE LINGUAGEM — como o jogador escreve, nao so o que fala
    //    - Usa muitos emojis? poucos? nenhum?
    //    - Comprimento medio de mensagens
    //    - Uso de gírias e abreviacoes (vc, tb, qmd, rsrs)
    //    - Nivel de formalidade (formal, casual, caricato)
    private val playerLanguageStyle = ConcurrentHashMap<String, MutableMap<String, LanguageStyle>>()

    // 9) PADROES DE CONVERSA por estado emocional
    //    Detecta quando o jogador eh: animado, triste, frustrado, zen, escadinha
    private val conversationPatterns = ConcurrentHashMap<String, MutableList<ConversationPattern>>()

    // 10) VOCABULARIO ESPECIFICO do jogador — palavras unicas que ele usa
    //     Ex: "kmi" (maldição), "blz" (abreviação de boa/legal)
    private val playerSpecificVocab = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()

    // 13) TERMOS/GÍRIAS APRENDIDOS
    private val learnedTerminology = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, LearnedTerm>>>()

    // 14) TEMPOS DE ATIVIDADE do jogador — horários que ele mais joga/interage
    private val playerActivityTimes = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()

    // 15) PREFERENCIAS DE TEMAS por tipo de conteudo (competicao, coleta, historia, meta)
    private val playerFavoriteTopics = ConcurrentHashMap<String, MutableMap<String, MutableMap<String, Int>>>()

    // 18) Respostas positivas marcadas
    //     Tracks quais tipos de resposta/contexto tiveram resultado positivo
    private val positiveResponseTriggers = ConcurrentHashMap<String, MutableList<String>>()

    // 19) Interações diretas
    //     Armazena como listas de strings planas por chave
    private val directInteractions = ConcurrentHashMap<String, MutableMap<String, MutableList<String>>>()

    // Agrupa todos os mapas de aprendizado num unico objeto
    private data class LearningData(
        val version: Int = 0,
        val pokemonKnowledge: Map<String, Map<String, LearnedKnowledge>> = emptyMap(),
        val behaviorPatterns: Map<String, List<BehaviorPattern>> = emptyMap(),
        val trainerPreferences: Map<String, Map<String, TrainerPreference>> = emptyMap(),
        val lessons: Map<String, List<Lesson>> = emptyMap(),
        val battleStats: Map<String, BattleLearningStats> = emptyMap(),
        val learnedVocabulary: Map<String, Set<String>> = emptyMap(),
        val associations: Map<String, Map<String, Float>> = emptyMap(),
        val observedPhrases: Map<String, Map<String, Int>> = emptyMap(),
        val playerTopics: Map<String, Map<String, Int>> = emptyMap(),
        val observedPlayerRelations: Map<String, Map<String, String>> = emptyMap(),
        val playerExpressions: Map<String, Set<String>> = emptyMap(),
        val mentionedEvents: Map<String, List<String>> = emptyMap(),
        val knownPlayers: Map<String, Set<String>> = emptyMap(),
        val chatEmotionalPatterns: Map<String, Map<String, Int>> = emptyMap(),
        val playerProfiles: Map<String, Map<String, PlayerPersonalityProfile>> = emptyMap(),
        val playerLanguageStyle: Map<String, Map<String, LanguageStyle>> = emptyMap(),
        val conversationPatterns: Map<String, List<ConversationPattern>> = emptyMap(),
        val playerSpecificVocab: Map<String, Map<String, Set<String>>> = emptyMap(),
        val playerActivityTimes: Map<String, Map<String, Map<String, Int>>> = emptyMap(),
        val playerFavoriteTopics: Map<String, Map<String, Map<String, Int>>> = emptyMap(),
        val positiveResponseTriggers: Map<String, List<String>> = emptyMap(),
        val directInteractions: Map<String, Map<String, List<String>>> = emptyMap(),
        val learnedTerminology: Map<String, Map<String, Map<String, LearnedTerm>>> = emptyMap()
    )

}
