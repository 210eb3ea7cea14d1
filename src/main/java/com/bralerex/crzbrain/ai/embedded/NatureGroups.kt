package com.bralerex.crzbrain.ai.embedded

/**
 * NatureGroups - Raggruppa le 25 nature in sei archetipi di comportamento
 */
object NatureGroups {

    /**
     * The six sets hold 25 distinct lowercase names. fromNature scans entries in declaration
     * order, so a name placed in two sets would go to the earlier archetype.
     */
    enum class NatureArchetype(val natures: Set<String>) {
        BRAVE(setOf("adamant", "brave", "bold", "naughty", "rash")),
        CALM(setOf("calm", "quiet", "serious", "relaxed", "careful", "lax")),
        CHEERFUL(setOf("jolly", "naive", "hasty", "docile", "hardy", "impish", "quirky")),
        LONELY(setOf("lonely", "gentle", "mild")),
        PROUD(setOf("modest", "sassy")),
        TIMID(setOf("timid", "bashful"));

        companion object {
            /** An unknown nature counts as CALM. */
            fun fromNature(nature: String): NatureArchetype =
                entries.firstOrNull { nature.lowercase() in it.natures } ?: CALM
        }
    }

    /**
     * Gives the response the tone of the nature's archetype: the brave and the cheerful exclaim,
     * the calm do not, the timid trail off, the proud and the lonely show it in a gesture.
     */
    fun modifyResponseByArchetype(response: String, nature: String): String {
        if (response.isBlank()) return response
        return when (NatureArchetype.fromNature(nature)) {
            NatureArchetype.BRAVE, NatureArchetype.CHEERFUL ->
                if (response.endsWith(".") && !response.endsWith("...")) response.dropLast(1) + "!" else response
            // This only collapses doubled marks once per pair: "!!!" becomes "!!", not "!".
            NatureArchetype.CALM -> response.replace("!!", "!")
            NatureArchetype.TIMID ->
                if (response.endsWith("!") || (response.endsWith(".") && !response.endsWith("..."))) response.dropLast(1) + "..." else response
            // A response that already opens with a "*gesture*" keeps it, so a second gesture is
            // never prefixed.
            NatureArchetype.PROUD -> if (response.startsWith("*")) response else "*a testa alta* $response"
            NatureArchetype.LONELY -> if (response.startsWith("*")) response else "*si avvicina* $response"
        }
    }
}
