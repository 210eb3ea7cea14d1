/*
 * Turns a base reply string into a varied, in-character line by passing it through seven modifier
 * stages in a fixed order inside enhance, each stage taking the previous stage's output. The
 * stages read outside state (NatureGroups archetypes, LearningSystem.battleStats and
 * PersonalityEngine traits) together with the caller's level, HP, mood, friendship, types and
 * ResponseContext fields. Several stages roll Random.nextFloat() against a fixed chance. On a hit
 * they prepend an asterisk action tag, append a phrase, or rewrite punctuation and case across the
 * whole string. Each stage sees what the earlier ones added, so a later case or punctuation
 * rewrite also changes text added before it, and reordering the stages changes the output. The
 * object keeps no state of its own, so the same input can give different text on each call.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.mood.Mood
import kotlin.random.Random

/**
 * Dynamic Response Enhancer - Integra esperienza con risposte avanzate
 *
 * Combina modificatori multipli per creare risposte uniche basate su:
 * - Esperienza (livello, battaglie vinte)
 * - Archetipo comportamentale (da NatureGroups)
 * - Stati emotivi (via Mood)
 * - Condizioni ambientali
 * - Condizioni fisiche
 */
object DynamicResponseEnhancer {
    
    /**
     * Arricchisce una risposta base con modificatori dinamici multipli
     */
    fun enhance(
        baseResponse: String,
        nature: String,
        level: Int,
        mood: Mood?,
        context: ResponseContext,
        pokemonId: String,
        types: List<String> = emptyList(),
        friendship: Int = 100,
        currentHp: Int = 100,
        maxHp: Int = 100
    ): String {
        // Threaded through every stage below; each assignment replaces it with that stage's
        // result, so nothing from an earlier stage is kept aside.
        var enhanced = baseResponse
        
        // 1. MODIFICATORE ARCHETIPO (base statica: nature × archetipo)
        enhanced = NatureGroups.modifyResponseByArchetype(enhanced, nature)
        
        // 2. MODIFICATORE ESPERIENZA (adjective basato su livello + battaglie)
        enhanced = applyExperienceModifiers(enhanced, level, pokemonId)
        
        // 3. MODIFICATORE CONDIZIONI FISICHE (HP bassi = paura/dolore)
        val healthPercent = ((currentHp.toFloat() / maxHp) * 100).toInt()
        // The percentage is truncated by toInt; for example currentHp 10 and maxHp 40 give 0.25 ×
        // 100 = 25, which falls in the under-30 band. The default 100/100 gives 100, so callers
        // that pass no HP get the full-health band.
        enhanced = applyHealthModifiers(enhanced, healthPercent, nature)
        
        // 4. MODIFICATORE STATO EMOTIVO (mood -> aggettivi)
        mood?.let {
            // The mood stage is skipped entirely when mood is null. It runs after the health
            // stage, so an ANGRY or AGGRESSIVE uppercase rewrite replaces the lowercasing applied
            // at critical HP.
            enhanced = applyMoodModifiers(enhanced, it, nature)
        }
        
        // 5. MODIFICATORE CONTESTO AMBIENTALE (type + weather + time)
        enhanced = applyContextModifiers(enhanced, context, types, nature)
        
        // 6. MODIFICATORE AMICIZIA (high friendship = più affettuoso)
        enhanced = applyFriendshipModifiers(enhanced, friendship, nature, context.trainerName)
        
        // 7. MODIFICATORE TRATTI PERSONALITÀ (dai PersonalityEngine)
        enhanced = applyPersonalityTraitModifiers(enhanced, pokemonId, nature)
        
        // Personality traits run last, so their uppercase and punctuation rewrites act on
        // everything every earlier stage added.
        return enhanced
    }
    
    /**
     * Modifica risposta basata sull'esperienza del Pokemon
     */
    private fun applyExperienceModifiers(response: String, level: Int, pokemonId: String): String {
        val stats = LearningSystem.battleStats[pokemonId]
        // A pokemonId with no entry in battleStats counts as 0 battles and 0 wins.
        val battles = stats?.totalBattles ?: 0
        val wins = stats?.wins ?: 0
        // With no battles the rate defaults to 0.5, which can never pass the 0.7 confidence check;
        // for example 8 wins in 10 battles gives 0.8.
        val winRate = if (battles > 0) wins.toFloat() / battles else 0.5f
        
        // Branches are tested in order and only the first match applies. A level 10 Pokemon with 7
        // wins in 8 battles takes the beginner branch rather than the confidence one. A level 60
        // Pokemon with 60 battles never reaches the win-rate or level-only branches.
        return when {
            // Pokemon molto giovane / poche esperienze
            level < 15 && battles < 10 -> {
                if (Random.nextFloat() < 0.25f) response + listOf(
                    " Sto ancora imparando...",
                    " È tutto così nuovo!",
                    " Spero di fare bene...",
                    " Devo impegnarmi di più!"
                ).random()
                else response
            }
            
            // Pokemon esperto / molte battaglie vinte
            level >= 50 && battles >= 50 -> {
                // Both thresholds must hold. A level 60 Pokemon with 20 battles and 10 wins has a
                // 0.5 rate and falls through to the level-only branch.
                if (Random.nextFloat() < 0.2f) response + listOf(
                    " L'esperienza parla.",
                    " Ho visto di tutto ormai.",
                    " So cosa fare.",
                    " Fidati di me."
                ).random()
                else response
            }
            
            // Alto win rate = confidenza
            winRate > 0.7f && battles >= 5 -> {
                // This is the only experience branch that prepends a tag instead of appending a
                // sentence.
                if (Random.nextFloat() < 0.3f) listOf(
                    "*pieno di fiducia* ",
                    "*sicuro di sé* ",
                    "*imbattibile* "
                ).random() + response
                else response
            }
            
            // Livello alto = più enfatico
            level >= 50 -> {
                // Every exclamation mark is doubled, so an existing '!!' becomes '!!!!'.
                if (Random.nextFloat() < 0.15f) response.replace("!", "!!")
                else response
            }
            
            else -> response
        }
    }
    
    /**
     * Modifica risposta basata sullo stato di salute
     */
    private fun applyHealthModifiers(
        response: String, 
        healthPercent: Int,
        nature: String
    ): String {
        // The archetype is resolved from the nature string on each call. Natures that do not map
        // to BRAVE, TIMID or CHEERFUL use the generic else lists below.
        val archetype = NatureGroups.NatureArchetype.fromNature(nature)
        
        // Bands are checked from the lowest upward, so each percentage hits at most one band; 50
        // to 94 passes through unchanged.
        return when {
            // HP Critici - paura o dolore
            healthPercent < 15 -> {
                val criticalPrefixes = when (archetype) {
                    NatureGroups.NatureArchetype.BRAVE -> listOf(
                        "*respiro pesante* ",
                        "*determinato nonostante tutto* ",
                        "*non mi arrendo* "
                    )
                    NatureGroups.NatureArchetype.TIMID -> listOf(
                        "*tremando* ",
                        "*spaventato* ",
                        "*voce debole* "
                    )
                    NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                        "*cercando di sorridere* ",
                        "*nonostante il dolore* "
                    )
                    else -> listOf(
                        "*affaticato* ",
                        "*in difficoltà* ",
                        "*lottando* "
                    )
                }
                // Unlike the other bands this one always fires, with no roll. The whole reply is
                // lowercased and every '!' becomes '...', so 'Andiamo!' for a TIMID nature could
                // become '*tremando* andiamo...'.
                criticalPrefixes.random() + response.lowercase().replace("!", "...")
            }
            
            // HP Bassi - segnali di stanchezza
            healthPercent < 30 -> {
                // Under 30 percent, a 40% roll appends a pain phrase and leaves the rest of the
                // text untouched.
                if (Random.nextFloat() < 0.4f) response + listOf(
                    " *ansima*",
                    " ...fa male...",
                    " *si regge a malapena*",
                    " Ho bisogno di cure..."
                ).random()
                else response
            }
            
            // HP Medi - affaticato ma gestibile
            healthPercent < 50 -> {
                // From 30 to 49 percent the appended phrases play the damage down, and the chance
                // drops to 25%.
                if (Random.nextFloat() < 0.25f) response + listOf(
                    " Sto bene, posso continuare.",
                    " Niente di grave.",
                    " Ho visto di peggio."
                ).random()
                else response
            }
            
            // HP Alti - energia
            healthPercent >= 95 -> {
                // Only 95 percent and above counts as full energy, and even then only 15% of calls
                // get a prefix.
                if (Random.nextFloat() < 0.15f) listOf(
                    "*pieno di energia* ",
                    "*in forma smagliante* "
                ).random() + response
                else response
            }
            
            else -> response
        }
    }
    
    /**
     * Modifica risposta basata sullo stato emotivo
     */
    private fun applyMoodModifiers(
        response: String, 
        mood: Mood,
        nature: String
    ): String {
        val archetype = NatureGroups.NatureArchetype.fromNature(nature)
        
        // Each mood group picks one tag at random from a list, sometimes chosen by archetype, and
        // then may rewrite punctuation or case. Mood values not named here reach else and return
        // the text unchanged. There is no probability roll, so a matching mood always applies its
        // rewrite.
        return when (mood) {
            Mood.HAPPY, Mood.EXCITED -> {
                // Aggiungi entusiasmo
                val happyMods = when (archetype) {
                    NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                        "*salta di gioia* ",
                        "*occhi scintillanti* ",
                        ""
                    )
                    NatureGroups.NatureArchetype.TIMID -> listOf(
                        "*sorride timidamente* ",
                        "*felice* ",
                        ""
                    )
                    else -> listOf(
                        "*contento* ",
                        "",
                        ""
                    )
                }
                // Empty entries make the tag optional; the generic list adds a visible tag one
                // time in three. replace(".", "!") hits every period, so an ellipsis '...' turns
                // into '!!!'.
                happyMods.random() + response.replace(".", "!")
            }
            
            // The CHEERFUL list has no empty entry, so that archetype always gets a sad tag here.
            Mood.SAD, Mood.LONELY -> {
                val sadMods = when (archetype) {
                    NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                        "*cercando di essere positivo* ",
                        "*forzando un sorriso* "
                    )
                    NatureGroups.NatureArchetype.LONELY -> listOf(
                        "*sospiro* ",
                        "*distante* ",
                        ""
                    )
                    else -> listOf(
                        "*malinconico* ",
                        "*triste* ",
                        ""
                    )
                }
                // Every '!' becomes '...', which softens exclamations added by the experience or
                // earlier stages too.
                sadMods.random() + response.replace("!", "...")
            }
            
            Mood.ANGRY, Mood.AGGRESSIVE -> {
                val angryMods = when (archetype) {
                    NatureGroups.NatureArchetype.BRAVE -> listOf(
                        "*ringhia* ",
                        "*furioso* ",
                        "*pronto a combattere* "
                    )
                    NatureGroups.NatureArchetype.TIMID -> listOf(
                        "*cerca di sembrare minaccioso* ",
                        "*nervoso* "
                    )
                    else -> listOf(
                        "*irritato* ",
                        "*sbuffa* ",
                        ""
                    )
                }
                // The reply is uppercased before periods become '!', while the prepended tag stays
                // lowercase.
                angryMods.random() + response.uppercase().replace(".", "!")
            }
            
            Mood.SCARED -> {
                val scaredMods = when (archetype) {
                    NatureGroups.NatureArchetype.BRAVE -> listOf(
                        "*cercando di non mostrarlo* ",
                        "*teso* "
                    )
                    NatureGroups.NatureArchetype.TIMID -> listOf(
                        "*tremando* ",
                        "*si nasconde* ",
                        "*voce tremante* "
                    )
                    else -> listOf(
                        "*nervoso* ",
                        "*guardandosi intorno* ",
                        ""
                    )
                }
                // Same softening as the sad branch: each '!' becomes an ellipsis.
                scaredMods.random() + response.replace("!", "...")
            }
            
            Mood.TIRED -> {
                val tiredMods = listOf(
                    "*sbadiglio* ",
                    "*assonnato* ",
                    "*stanco* ",
                    ""
                )
                // Only the reply is lowercased. Unlike the critical-HP band, exclamation marks are
                // kept.
                tiredMods.random() + response.lowercase()
            }
            
            Mood.CURIOUS -> {
                val curiousMods = listOf(
                    "*orecchie dritte* ",
                    "*interessato* ",
                    "*inclinando la testa* ",
                    ""
                )
                curiousMods.random() + response
            }
            
            Mood.PLAYFUL -> {
                val playfulMods = listOf(
                    "*giocoso* ",
                    "*scodinzolando* ",
                    "*allegro* ",
                    ""
                )
                // Every period, including each one inside an ellipsis, becomes '~'.
                playfulMods.random() + response.replace(".", "~")
            }
            
            Mood.PROUD -> {
                val proudMods = listOf(
                    "*fiero* ",
                    "*a testa alta* ",
                    "*orgoglioso* ",
                    ""
                )
                // No rewrite here, only the optional tag; the loving branch below works the same
                // way.
                proudMods.random() + response
            }
            
            Mood.LOVING -> {
                val lovingMods = listOf(
                    "*affettuoso* ",
                    "*con amore* ",
                    "*dolcemente* ",
                    ""
                )
                lovingMods.random() + response
            }
            
            else -> response
        }
    }
    
    /**
     * Modifica risposta basata sul contesto ambientale
     */
    private fun applyContextModifiers(
        response: String,
        context: ResponseContext,
        types: List<String>,
        nature: String
    ): String {
        // The three sub-steps roll independently, so one call can append a weather, a time and a
        // biome phrase together, in that order.
        var modified = response
        
        // 1. Meteo + Type
        val weatherTypeBonus = getWeatherTypeBonus(context.weather, types)
        // getWeatherTypeBonus has already run and picked a phrase before this 30% roll. A null
        // result adds nothing, whether it comes from an unknown weather, no matching type or a
        // null list entry.
        if (weatherTypeBonus != null && Random.nextFloat() < 0.3f) {
            modified = modified + " " + weatherTypeBonus
        }
        
        // 2. Orario + Type
        if (Random.nextFloat() < 0.2f) {
            // timeOfDay is compared as exact lowercase strings with no case folding, while types
            // are lowercased per element.
            val timeModifier = when (context.timeOfDay) {
                "morning", "dawn" -> {
                    // One matching type is enough; a dual type qualifies if either of its types is
                    // grass, fire or normal.
                    if (types.any { it.lowercase() in listOf("grass", "fire", "normal") }) {
                        listOf(
                            " Che bella giornata!",
                            " Il sole mi ricarica!",
                            ""
                        ).random()
                    } else ""
                }
                "night", "midnight" -> {
                    if (types.any { it.lowercase() in listOf("dark", "ghost") }) {
                        listOf(
                            " Questo è il mio momento!",
                            " La notte mi dà forza!",
                            ""
                        ).random()
                    } else {
                        // At night a Pokemon that is neither dark nor ghost still gets a sleepy
                        // phrase, or nothing when the empty entry is picked.
                        listOf(
                            " È tardi...",
                            " *sbadiglio*",
                            ""
                        ).random()
                    }
                }
                else -> ""
            }
            // When the branch yields an empty string this append leaves the text as it is, even
            // though the 20% roll succeeded.
            modified = modified + timeModifier
        }
        
        // 3. Bioma + Type
        if (Random.nextFloat() < 0.15f) {
            // The biome lookup runs only after the 15% roll succeeds, unlike the weather lookup
            // above.
            val biomeBonus = getBiomeTypeBonus(context.biome, types)
            if (biomeBonus != null) {
                modified = modified + " " + biomeBonus
            }
        }
        
        return modified
    }
    
    /**
     * Modifica risposta basata su amicizia col trainer
     */
    private fun applyFriendshipModifiers(
        response: String,
        friendship: Int,
        nature: String,
        trainerName: String
    ): String {
        val archetype = NatureGroups.NatureArchetype.fromNature(nature)
        
        // Only friendship of 220 and above, or below 50, changes the reply; 50 to 219 passes
        // through unchanged.
        return when {
            // Amicizia massima - molto affettuoso
            friendship >= 220 -> {
                if (Random.nextFloat() < 0.25f) {
                    val maxFriendshipAdditions = when (archetype) {
                        NatureGroups.NatureArchetype.BRAVE -> listOf(
                            " Combatterò sempre per te.",
                            " Puoi contare su di me.",
                            " Per te, qualsiasi cosa."
                        )
                        NatureGroups.NatureArchetype.TIMID -> listOf(
                            " G-grazie per tutto, $trainerName...",
                            " Mi fai sentire al sicuro...",
                            " *si avvicina*"
                        )
                        NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                            " Ti voglio bene, $trainerName!",
                            " Sei il migliore!",
                            " ♥"
                        )
                        NatureGroups.NatureArchetype.LONELY -> listOf(
                            " ...grazie.",
                            " Con te è diverso.",
                            " *piccolo sorriso*"
                        )
                        else -> listOf(
                            " $trainerName, sei speciale per me.",
                            " Insieme siamo invincibili.",
                            ""
                        )
                    }
                    // High friendship appends at the end. The TIMID, CHEERFUL and generic lists
                    // insert trainerName exactly as given.
                    response + maxFriendshipAdditions.random()
                } else response
            }
            
            // Amicizia bassa - più distaccato/difensivo
            friendship < 50 -> {
                // Low friendship uses a 20% roll and prepends a tag rather than appending.
                if (Random.nextFloat() < 0.2f) {
                    val lowFriendshipMods = when (archetype) {
                        NatureGroups.NatureArchetype.BRAVE -> listOf(
                            "*guarda con diffidenza* ",
                            "*distante* ",
                            ""
                        )
                        NatureGroups.NatureArchetype.TIMID -> listOf(
                            "*nervoso* ",
                            "*si tiene a distanza* ",
                            ""
                        )
                        NatureGroups.NatureArchetype.LONELY -> listOf(
                            "*ignora* ",
                            "*indifferente* ",
                            ""
                        )
                        else -> listOf(
                            "*riservato* ",
                            "",
                            ""
                        )
                    }
                    // Because of the blank entries, a successful roll on the generic list shows a
                    // tag only one time in three.
                    lowFriendshipMods.random() + response
                } else response
            }
            
            else -> response
        }
    }
    
    /**
     * Modifica risposta basandosi sui tratti di personalità
     */
    private fun applyPersonalityTraitModifiers(
        response: String,
        pokemonId: String,
        nature: String
    ): String {
        // Traits are fetched from PersonalityEngine for this pokemonId on each call. Each check
        // below rolls on its own, so several can apply in sequence.
        val traits = PersonalityEngine.getTraits(pokemonId)
        var modified = response
        
        // Alta confidenza = più sicuro
        if (traits.confidence > 75 && Random.nextFloat() < 0.2f) {
            // These are plain substring replacements, so any word containing 'forse' or 'credo' is
            // rewritten as well. Turning '...' into '!' reverses ellipses added by the health or
            // mood stages.
            modified = modified.replace("forse", "sicuramente")
            modified = modified.replace("credo", "so")
            modified = modified.replace("...", "!")
        }
        
        // Bassa confidenza = più timido/insicuro
        if (traits.confidence < 30 && Random.nextFloat() < 0.25f) {
            // Confidence above 75 and confidence below 30 exclude each other, so at most one of
            // these two blocks runs.
            modified = "*esitante* " + modified
            // Every '!' already present, in the reply or from earlier stages, becomes '...'.
            modified = modified.replace("!", "...")
        }
        
        // Alta sociabilità = più espressivo
        if (traits.sociability > 70 && Random.nextFloat() < 0.15f) {
            val socialAdditions = listOf(
                " Che ne pensi?",
                " Facciamo qualcosa insieme!",
                " Non vedo l'ora!"
            )
            // Both the social phrase and the curiosity phrase can be appended on the same call,
            // social first.
            modified = modified + socialAdditions.random()
        }
        
        // Alta curiosità = domande
        if (traits.curiosity > 70 && Random.nextFloat() < 0.15f) {
            val curiousAdditions = listOf(
                " Interessante...",
                " Voglio saperne di più!",
                " Cos'è quello?"
            )
            modified = modified + curiousAdditions.random()
        }
        
        // Alta aggressività = più duro
        if (traits.aggression > 70 && Random.nextFloat() < 0.1f) {
            // The aggression rewrite runs last among the traits, so its uppercase also covers the
            // phrases appended just above. Periods become '!' before the text is uppercased.
            modified = modified.replace(".", "!")
            modified = modified.uppercase()
        }
        
        return modified
    }
    
    // --- Metodi helper per bonus elementali ---
    
    private fun getWeatherTypeBonus(weather: String, types: List<String>): String? {
        // Types are lowercased before matching, but weather must already be an exact lowercase key
        // such as "rain".
        val lowerTypes = types.map { it.lowercase() }
        
        // Within each weather the if-chain sets the priority by type. In rain a water/fire dual
        // type gets only the water phrases.
        return when (weather) {
            "thunder" -> {
                if (lowerTypes.contains("electric")) {
                    listOf(
                        "POTENZA! I fulmini mi chiamano!",
                        "Questa è la MIA tempesta!",
                        "Sento l'energia!"
                    ).random()
                } else null
            }
            "rain" -> {
                if (lowerTypes.contains("water")) {
                    listOf(
                        "La pioggia mi rinvigorisce!",
                        "Adoro la pioggia!",
                        "Mi sento a casa!"
                    ).random()
                } else if (lowerTypes.contains("fire")) {
                    listOf(
                        "Questa pioggia...",
                        "Non mi piace bagnarmi...",
                        "La mia fiamma..."
                    ).random()
                } else if (lowerTypes.contains("electric")) {
                    // A list that holds null leaves the bonus absent one time in three even when
                    // the type matches, and the caller treats null as no addition.
                    listOf(
                        "Sento l'elettricità nell'aria!",
                        "Temporale in arrivo?",
                        null
                    ).random()
                } else null
            }
            "snow" -> {
                if (lowerTypes.contains("ice")) {
                    listOf(
                        "Neve! Il mio elemento!",
                        "Finalmente freddo!",
                        "Casa dolce casa!"
                    ).random()
                } else if (lowerTypes.contains("fire")) {
                    listOf(
                        "F-fa freddo...",
                        "Devo tenere viva la fiamma...",
                        "Brrr..."
                    ).random()
                } else null
            }
            "clear" -> {
                if (lowerTypes.contains("grass")) {
                    listOf(
                        "Il sole mi nutre!",
                        "Perfetto per la fotosintesi!",
                        "Che bella giornata!"
                    ).random()
                } else if (lowerTypes.contains("fire")) {
                    listOf(
                        "Il sole mi ricarica!",
                        "Adoro il caldo!",
                        null
                    ).random()
                } else if (lowerTypes.contains("ice")) {
                    // In clear weather grass is checked before fire, and fire before ice.
                    listOf(
                        "Fa caldo...",
                        "Cerchiamo l'ombra...",
                        null
                    ).random()
                } else null
            }
            else -> null
        }
    }
    
    /**
     * Maps a biome name to a type-specific remark by substring, or returns null when no branch or
     * type fits.
     */
    private fun getBiomeTypeBonus(biome: String, types: List<String>): String? {
        val lowerTypes = types.map { it.lowercase() }
        // The lowercased biome is matched with contains, so compound names still match a keyword
        // inside them.
        val lowerBiome = biome.lowercase()
        
        // Branches are tried in the listed order and the first substring hit wins. 'frozen_river'
        // contains 'river' and goes to the water branch, so an ice type there gets null.
        return when {
            // Acqua/Fuoco + Oceano/Fiume/Spiaggia
            lowerBiome.contains("ocean") || lowerBiome.contains("river") || lowerBiome.contains("beach") -> {
                if (lowerTypes.contains("water")) {
                    listOf(
                        "Acqua! Posso nuotare!",
                        "Il mio habitat!",
                        "Mi sento a casa!"
                    ).random()
                } else if (lowerTypes.contains("fire")) {
                    listOf(
                        "Tutta quest'acqua...",
                        "Non mi piace questo posto...",
                        null
                    ).random()
                } else null
            }
            
            // Fuoco/Terra + Deserto
            lowerBiome.contains("desert") -> {
                // Fire or ground is tested before water or grass, so a fire/grass dual type gets
                // the approving desert line.
                if (lowerTypes.contains("fire") || lowerTypes.contains("ground")) {
                    listOf(
                        "Questo caldo mi piace!",
                        "A casa nel deserto!",
                        null
                    ).random()
                } else if (lowerTypes.contains("water") || lowerTypes.contains("grass")) {
                    listOf(
                        "Troppo secco qui...",
                        "Ho bisogno d'acqua...",
                        null
                    ).random()
                } else null
            }
            
            // Erba/Coleottero + Foresta/Giungla
            lowerBiome.contains("forest") || lowerBiome.contains("jungle") -> {
                // Forest and jungle give a remark only for grass or bug types; every other type
                // gets null.
                if (lowerTypes.contains("grass") || lowerTypes.contains("bug")) {
                    listOf(
                        "La foresta! Il mio regno!",
                        "Tanti alberi!",
                        "Adoro questo posto!"
                    ).random()
                } else null
            }
            
            // Montagna/Grotta + Roccia/Volante
            lowerBiome.contains("mountain") || lowerBiome.contains("cave") -> {
                if (lowerTypes.contains("rock") || lowerTypes.contains("ground")) {
                    listOf(
                        "Le rocce mi danno forza!",
                        "Mi sento a casa!",
                        null
                    ).random()
                } else if (lowerTypes.contains("flying")) {
                    // Flying types in a mountain or cave get a fixed line with no random pick, and
                    // the cave check decides which line.
                    if (lowerBiome.contains("cave")) "Troppo stretto qui per volare..."
                    else "Posso volare alto da qui!"
                } else null
            }
            
            // Neve/Ghiaccio + Ghiaccio/Fuoco
            lowerBiome.contains("snow") || lowerBiome.contains("ice") || lowerBiome.contains("taiga") -> {
                // Snow, ice and taiga names test ice before fire, so an ice/fire dual type gets
                // the welcoming line.
                if (lowerTypes.contains("ice")) {
                    listOf(
                        "Neve! Finalmente!",
                        "Il freddo mi rinvigorisce!",
                        "Perfetto!"
                    ).random()
                } else if (lowerTypes.contains("fire")) {
                    listOf(
                        "Troppo freddo!",
                        "Devo scaldarmi!",
                        "Non mi piace!"
                    ).random()
                } else null
            }
            
            // Nether + Fuoco
            lowerBiome.contains("nether") -> {
                if (lowerTypes.contains("fire")) {
                    listOf(
                        "Il Nether! Casa mia!",
                        "Adoro questo calore!",
                        "Il fuoco ovunque!"
                    ).random()
                } else if (lowerTypes.contains("water") || lowerTypes.contains("ice")) {
                    listOf(
                        "TROPPO CALDO!",
                        "Devo uscire!",
                        "Aiuto!"
                    ).random()
                } else {
                    // Nether is the only biome in which every type can get a remark. Types that
                    // are neither fire nor water or ice use this list, which can still yield null.
                    listOf(
                        "Che posto infernale...",
                        "È pericoloso qui...",
                        null
                    ).random()
                }
            }
            
            else -> null
        }
    }
}
