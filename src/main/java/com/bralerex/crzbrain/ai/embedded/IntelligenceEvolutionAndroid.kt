package com.bralerex.crzbrain.ai.embedded

import android.content.Context
import android.content.SharedPreferences

/**
 * 智能进化系统 - 从机械智能升级到类人智能
 * 
 * 解决方案的核心架构：
 * 1. 知识图谱 (Knowledge Graph) - 结构化知识存储
 * 2. 推理引擎 (Reasoning Engine) - 逻辑推理能力
 * 3. 经验记忆 (Experiential Memory) - 从失败中学习
 * 4. 语义理解 (Semantic Understanding) - 真正的文本理解
 * 5. 目标系统 (Goal System) - 主动行为和内在动力
 * 6. 情感系统 (Emotion System) - 情感驱动的决策
 * 7. 元认知 (Meta-Cognition) - 自我评估和反思
 */
class IntelligenceEvolution(private val context: Context) {

    /**
     * This is an instance field rather than a constant, so each object holds its own reference to
     * the same tag text.
     */
    private val TAG = "IntelligenceEvolution"

    /**
     * The file name is the storage key for this data, so renaming it leaves earlier saved values
     * behind. MODE_PRIVATE keeps the file readable only by this app, and every instance opens the
     * same file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "intelligence_evolution",
        Context.MODE_PRIVATE
    )

    // ========== 核心系统 ==========
    private val knowledgeBase = KnowledgeBase()
    /**
     * Each instance builds its own subsystems, so two IntelligenceEvolution objects share none of
     * this in-memory state; only the preferences file is common to them.
     */
    private val reasoningEngine = ReasoningEngine()
    /**
     * All subsystems are built eagerly with the instance, before any method can run, and none is
     * shared with another instance.
     */
    private val experientialMemory = ExperientialMemory()
    private val semanticUnderstanding = SemanticUnderstanding()
    private val goalSystem = GoalSystem()
    private val emotionSystem = EmotionSystem()
    private val metaCognition = MetaCognition()

    // ========== 统计信息 ==========
    private var totalLearnings = 0
    /**
     * These counters start at zero with every new instance and live only in memory. Correct and
     * failed predictions are tracked separately from totalPredictions, so a ratio must divide by
     * totalPredictions, which may be zero.
     */
    private var totalPredictions = 0
    private var correctPredictions = 0
    private var failedPredictions = 0
}
