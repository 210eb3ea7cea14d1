package com.bralerex.crzbrain.ai.embedded

class SmartResponseGenerator {
    /**
     * Combina le risposte in modo logico e fluido
     * Evita ripetizioni inutili e crea transizioni naturali
     */
    private fun combineResponsesLogically(
        baseResponse: String,
        additionalParts: List<String>,
        event: EventType
    ): String {
        if (additionalParts.isEmpty()) return baseResponse
        
        val combined = StringBuilder(baseResponse)
        
        // Aggiungi parti aggiuntive solo se non sono duplicati o ripetitive
        val transitions = listOf(" ", " E poi... ", " Comunque, ", " Ah, ", " Sai, ")
        
        // Each part is checked against the base response only, not against parts already appended,
        // so two identical extra parts can both be added.
        additionalParts.forEachIndexed { index, part ->
            // Salta la parte se inizia come la risposta base
            val partLower = part.lowercase().take(20) // Primi 20 caratteri per confronto
            val baseLower = baseResponse.lowercase().take(20)
            
            if (partLower != baseLower) {
                // Scegli transizione appropriata
                val transition = when {
                    index == 0 && baseResponse.endsWith("!") -> " "
                    part.startsWith("*") -> " "
                    part.firstOrNull()?.isUpperCase() == true -> " "
                    part.contains("?") -> " Ah, "
                    part.contains("!") -> " "
                    part.contains("*") -> " "
                    part.contains("...") -> " Comunque, "
                    else -> listOf(" ", " Ah, ", " Sai, ").random()
                }
                
                // Limita lunghezza totale
                if (combined.length + part.length < 300) {
                    // The 300 limit ignores the transition's length, so the result can slightly
                    // exceed 300. A skipped long part doesn't stop later shorter ones.
                    combined.append(transition).append(part)
                }
            }
        }
        
        return combined.toString()
    }
    
}
