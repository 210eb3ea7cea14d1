package com.bralerex.crzbrain.ai.embedded

import android.content.Context

class IntelligenceEvolution(private val context: Context) {

    /**
     * Mutable ability scores start with abductive at 0.2f and the other three at 0.3f; the list of
     * successful reasoning is a fresh instance per engine, never shared.
     */
    data class ReasoningEngine(
        var deductiveAbility: Float = 0.3f,
        var inductiveAbility: Float = 0.3f,
        var abductiveAbility: Float = 0.2f,
        var analogicalAbility: Float = 0.3f,
        val successfulReasoning: MutableList<String> = mutableListOf()
    )

    data class RecognizedPattern(
        val patternType: String,
        val description: String,
        val elements: List<String>,
        var occurrences: Int = 1,
        var usefulness: Float = 0.5f,
        val discoveredAt: Long = System.currentTimeMillis()
    )

    data class Inference(
        val premise: String,
        val conclusion: String,
        val type: InferenceType,
        var wasCorrect: Boolean? = null,
        val madeAt: Long = System.currentTimeMillis()
    )

    enum class InferenceType {
        DEDUCTIVE,
        INDUCTIVE,
        ABDUCTIVE,
        ANALOGICAL,
        PREDICTIVE
    }

}
