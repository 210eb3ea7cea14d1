/*
 * Chooses, at random, an optional in-character Italian line for a companion creature from its
 * nature, mood, health percentage, time of day, weather, friendship, types, biome and trainer
 * name. The public entry point maps the nature to an archetype and scores how tense the situation
 * is. It may then return null before any rule is tried. Otherwise it walks an ordered chain of
 * condition checks where the first match wins, and it delegates to a private generator that
 * switches on the archetype and picks one line from a small list. The object holds no state, and
 * its only shared input is the default Random, so results differ between calls.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.mood.Mood
import kotlin.random.Random

/**
 * Combinazioni contestuali di mood×statoFisico×natura che producono
 * risposte narrative speciali quando si verificano contemporaneamente.
 */
object ContextCombinations {

    /**
     * Returns null in two cases: the random gate rejects a low-scoring situation, or no rule in
     * the chain matches. Weather and timeOfDay are matched exactly and case-sensitively, so "Rain"
     * never matches "rain". Biome is matched ignoring case, and types are lowercased first. The
     * order of the checks is the priority: a fire-and-water type in the rain gets the rain-fire
     * line, and a sad fire type in the rain never reaches the sad-rain rule.
     */
    fun generateContextualResponse(
        nature: String,
        mood: Mood?,
        healthPercent: Int,
        timeOfDay: String,
        weather: String,
        friendship: Int,
        types: List<String>,
        biome: String,
        trainerName: String
    ): String? {
        // Generators see the nature only through this archetype, never the raw string; the mapping
        // from nature strings lives in NatureGroups.
        val archetype = NatureGroups.NatureArchetype.fromNature(nature)
        // Lowercased once, so every type check below, and the Nether generator that receives this
        // list, can compare against lowercase literals.
        val types_lower = types.map { it.lowercase() }

        // Calculate how "dramatic" the current situation is
        val dramaticScore = calculateDramaticScore(mood, healthPercent, weather, timeOfDay, biome)

        // Only generate contextual responses ~15% of the time, or when score is high
        if (dramaticScore < 2 && Random.nextFloat() > 0.15f) return null

        // Critically low health
        if (healthPercent <= 15) {
            // Health at or below 15 scores 3 on its own, so this case always passes the gate above
            // and outranks every other rule, including the night, weather and biome ones.
            return generateCriticalHealthResponse(archetype, mood, trainerName)
        }

        // Night + ghost/dark type
        if (timeOfDay in listOf("night", "midnight") && types_lower.any { it in listOf("ghost", "dark") }) {
            // Night means either "night" or "midnight"; a single ghost or dark entry in the types
            // list is enough.
            return generateNocturnalResponse(archetype, mood, biome, trainerName)
        }

        // Thunder + electric type
        if (weather == "thunder" && types_lower.contains("electric")) {
            // Weather "thunder" scores 2 by itself, so an electric type in a thunderstorm always
            // clears the gate and reaches this rule unless health is critical.
            return generateThunderResponse(archetype, mood, trainerName)
        }

        // Rain + fire type
        if (weather == "rain" && types_lower.contains("fire")) {
            // Checked before the rain-water rule, so a type list holding both fire and water lands
            // here; friendship is passed on because it changes one Brave line.
            return generateRainFireResponse(archetype, friendship, trainerName)
        }

        // Rain + water type
        if (weather == "rain" && types_lower.contains("water")) {
            // Water types reach this only when they are not also fire.
            return generateRainWaterResponse(archetype, mood, trainerName)
        }

        // Snow + ice type
        if (weather == "snow" && types_lower.contains("ice")) {
            // Checked before the snow-fire rule, so an ice-and-fire type in the snow gets the ice
            // lines.
            return generateSnowIceResponse(archetype, mood, trainerName)
        }

        // Snow + fire type = uncomfortable
        if (weather == "snow" && types_lower.contains("fire")) {
            return generateSnowFireResponse(archetype, friendship, trainerName)
        }

        // Sad + rain = depressive spiral
        if (mood == Mood.SAD && weather == "rain") {
            // Reached only by creatures that are neither fire nor water, since the two rain rules
            // above catch those first.
            return generateSadRainResponse(archetype, trainerName)
        }

        // Tired + late night
        if (mood == Mood.TIRED && timeOfDay in listOf("night", "midnight")) {
            // A ghost or dark type at night is taken by the nocturnal rule first, so this line
            // only plays for other types.
            return generateTiredNightResponse(archetype, trainerName)
        }

        // Excited + morning = energy burst
        if (mood == Mood.EXCITED && timeOfDay in listOf("morning", "dawn") && healthPercent >= 80) {
            // All three conditions are required; an EXCITED creature at "dawn" with health 79
            // skips this rule, and the chain continues to the dawn-bonding rule.
            return generateExcitedMorningResponse(archetype, trainerName)
        }

        // Angry + low affinity = dangerous
        if (mood == Mood.ANGRY && friendship < 50) {
            // The cutoff is strictly below 50; at exactly 50 the chain continues.
            return generateAngryLowFriendshipResponse(archetype, trainerName)
        }

        // Scared + night + low health
        if (mood == Mood.SCARED && timeOfDay in listOf("night", "midnight") && healthPercent < 50) {
            // The nocturnal rule comes first, so a scared ghost or dark type at night never
            // reaches this branch.
            return generateScaredNightLowHealthResponse(archetype, trainerName)
        }

        // Happy + high friendship + nice weather = golden moment
        if (mood == Mood.HAPPY && friendship >= 200 && weather == "clear") {
            // Needs friendship of at least 200 and weather exactly "clear"; any other weather
            // string skips it.
            return generateHappyHighFriendshipResponse(archetype, trainerName)
        }

        // Nether dimension
        if (biome.contains("nether", ignoreCase = true)) {
            // Checked before the End rule, so a biome string containing both words is treated as
            // Nether; earlier matches such as critical health still win in the Nether.
            return generateNetherResponse(archetype, types_lower, trainerName)
        }

        // End dimension
        if (biome.contains("end", ignoreCase = true)) {
            // Matches any biome string that contains "end" anywhere, in any case, once none of the
            // rules above has matched.
            return generateEndResponse(archetype, mood, trainerName)
        }

        // Deep ocean
        if (biome.contains("ocean", ignoreCase = true) && !types_lower.contains("water")) {
            // Only non-water types get the deep-ocean line; water types in an ocean biome fall
            // through to the dawn and midnight rules.
            return generateDeepOceanResponse(archetype, trainerName)
        }

        // Early morning bonding moment
        if (timeOfDay == "dawn" && friendship >= 180 && Random.nextFloat() < 0.3f) {
            // Draws a second, independent random number. Even after passing the gate, a qualifying
            // dawn scene has only a 30% chance here; otherwise the chain moves on to the midnight
            // check and then returns null.
            return generateDawnBondingResponse(archetype, trainerName)
        }

        // Midnight lonely moment for lonely natures
        if (timeOfDay == "midnight" && archetype == NatureGroups.NatureArchetype.LONELY) {
            // The only generator that takes no archetype, since this branch already requires
            // LONELY.
            return generateMidnightLonelyResponse(trainerName)
        }

        // The gate let the call through, but no rule matched.
        return null
    }

    /**
     * Adds separate points for health, mood, weather, time and biome, so the total ranges from 0
     * to 11. For example, health 40 (1) with SAD (1) gives 2, which always passes the gate. Health
     * 80 with HAPPY, clear weather, an unlisted time and a plain biome gives 0, which gets through
     * only about 15% of the time.
     */
    private fun calculateDramaticScore(mood: Mood?, health: Int, weather: String, timeOfDay: String, biome: String): Int {
        var score = 0
        // The bands do not overlap: 15 or less scores 3, 16 to 30 scores 2, 31 to 50 scores 1, and
        // anything above 50 scores nothing.
        if (health <= 15) score += 3
        else if (health <= 30) score += 2
        else if (health <= 50) score += 1
        // A null mood falls into the else branch and adds nothing.
        when (mood) {
            // Excited counts as dramatic here, so an excited morning scene at full health still
            // scores at least 2 and always passes the gate.
            Mood.ANGRY, Mood.SCARED, Mood.EXCITED -> score += 2
            Mood.SAD, Mood.LONELY -> score += 1
            else -> {}
        }
        // Strings must match exactly, as in the rule chain; unknown values score zero.
        when (weather) {
            "thunder" -> score += 2
            "rain" -> score += 1
            "snow" -> score += 1
            else -> {}
        }
        // Midnight scores 2 while plain night and dawn score 1, although the rule chain treats
        // night and midnight alike.
        when (timeOfDay) {
            "midnight" -> score += 2
            "dawn" -> score += 1
            "night" -> score += 1
            else -> {}
        }
        // Biome adds at most 2 even if the string contains both words, and it uses the same
        // substring tests as the Nether and End rules.
        if (biome.contains("nether", ignoreCase = true) || biome.contains("end", ignoreCase = true)) score += 2
        return score
    }

    /**
     * Covers each of the six archetypes with no else branch, so this when expression only compiles
     * while NatureArchetype has exactly these entries; adding an archetype means adding a branch
     * here.
     */
    private fun generateCriticalHealthResponse(archetype: NatureGroups.NatureArchetype, mood: Mood?, trainerName: String): String {
        // Each branch builds a fresh list with the trainer name already interpolated and picks one
        // entry uniformly with the default Random; every list has entries, so random() has
        // something to return.
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "*respiro pesante* Non... non mi arrendo... $trainerName...",
                "*barcolla ma resta in piedi* Fino alla fine... combatterò...",
                "Non preoccuparti per me... vai avanti..."
            ).random()
            NatureGroups.NatureArchetype.TIMID -> listOf(
                "*tremando* $trainerName... ho paura... aiutami...",
                "*voce debole* F-fa male... tutto fa male...",
                "*cerca il trainer* Non... non lasciarmi..."
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "*cercando di sorridere nonostante tutto* S-sto bene... davvero...",
                "Ahahah... ho visto di peggio... *crolla*",
                "Non... non fare quella faccia triste, $trainerName..."
            ).random()
            NatureGroups.NatureArchetype.CALM -> listOf(
                "*con calma nonostante tutto* Il dolore... è temporaneo...",
                "Devo... concentrarmi... restare lucido...",
                "*respiro profondo* Andrà tutto bene..."
            ).random()
            // None of the Lonely lines include the trainer name.
            NatureGroups.NatureArchetype.LONELY -> listOf(
                "...*silenzio*...",
                "*cade* ...già...",
                "Almeno... non sono solo..."
            ).random()
            NatureGroups.NatureArchetype.PROUD -> listOf(
                "Questo... questo non è niente! *barcolla*",
                "Non... non può finire così...",
                "Io sono... io sono forte..."
            ).random()
        }
    }

    /**
     * Called only for ghost or dark types at night; archetypes other than Brave, Cheerful and
     * Lonely share the line set in the else branch.
     */
    private fun generateNocturnalResponse(archetype: NatureGroups.NatureArchetype, mood: Mood?, biome: String, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "La notte... il mio elemento. Nessuno ci sfiderà ora.",
                "Nell'oscurità sono invincibile. Provate a fermarmi.",
                "Le ombre sono mie alleate, $trainerName."
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "Woo! È notte! Posso finalmente giocare liberamente!",
                "La luna è bellissima! Corriamo, $trainerName!",
                "Adoro quando è così buio! È divertentissimo!"
            ).random()
            NatureGroups.NatureArchetype.LONELY -> listOf(
                "La notte... finalmente un po' di pace...",
                "*guarda la luna* ...silenzio...",
                "Nell'oscurità mi sento... a casa."
            ).random()
            else -> listOf(
                "Sento il potere della notte scorrermi dentro...",
                "Le tenebre mi danno forza, $trainerName.",
                "Questo è il momento in cui sono più forte."
            ).random()
        }
    }

    /**
     * Brave and Proud share one set of lines, Cheerful has its own, and all other archetypes get
     * the else set.
     */
    private fun generateThunderResponse(archetype: NatureGroups.NatureArchetype, mood: Mood?, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE, NatureGroups.NatureArchetype.PROUD -> listOf(
                "SENTO I FULMINI! QUESTA È LA MIA TEMPESTA!",
                "L'elettricità nell'aria... POTENZA PURA!",
                "*scintille* $trainerName, GUARDAMI! Sono INARRESTABILE!"
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "WOW! Fulmini! È FANTASTICO!",
                "Zap zap zap! Adoro i temporali! *salta*",
                "Senti l'elettricità, $trainerName? È INCREDIBILE!"
            ).random()
            else -> listOf(
                "*assorbe l'energia* La tempesta mi chiama...",
                "Posso sentire ogni fulmine... sono parte di me...",
                "Tutta questa energia... non posso contenerla!"
            ).random()
        }
    }

    private fun generateRainFireResponse(archetype: NatureGroups.NatureArchetype, friendship: Int, trainerName: String): String {
        // The suffix is appended only to the first Brave line, and only when friendship is below
        // 100. With friendship 60 that line ends in " E tu non fai niente!"; with friendship 100
        // it is unchanged.
        val frustration = if (friendship < 100) " E tu non fai niente!" else ""
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "*protegge la fiamma* Questa pioggia non mi fermerà!$frustration",
                "Detesto la pioggia... ma non mi arrenderò.",
                "*sbuffa vapore* Andiamo via da qui, $trainerName."
            ).random()
            NatureGroups.NatureArchetype.TIMID -> listOf(
                "*tremando dal freddo* $trainerName... possiamo... andare?",
                "*fiamma tremolante* H-ho freddo... fa male...",
                "*si rannicchia* Non mi piace... per niente..."
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "Nooo! La pioggia! La mia fiamma sta soffrendo!",
                "*cerca riparo* Dai, $trainerName, troviamo un posto asciutto!",
                "La pioggia è così... bagnata! Non mi piace!"
            ).random()
            else -> listOf(
                "Questa pioggia... soffoca il mio fuoco...",
                "Ogni goccia mi indebolisce... *sospira*",
                "Cerchiamo un riparo, $trainerName."
            ).random()
        }
    }

    /**
     * Only Cheerful and Calm have their own sets; the other archetypes share the else lines.
     */
    private fun generateRainWaterResponse(archetype: NatureGroups.NatureArchetype, mood: Mood?, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "PIOGGIA! La adoro! *salta nelle pozzanghere*",
                "Senti le gocce, $trainerName? È meraviglioso!",
                "Posso giocare tutto il giorno sotto la pioggia!"
            ).random()
            NatureGroups.NatureArchetype.CALM -> listOf(
                "Ah... la pioggia. Così rilassante...",
                "*chiude gli occhi* Il suono delle gocce... perfetto.",
                "Mi sento rinascere con questa pioggia, $trainerName."
            ).random()
            else -> listOf(
                "La pioggia mi rinvigorisce! Mi sento più forte!",
                "*assorbe le gocce* Ahhh... questo è quello che ci voleva!",
                "Con questa pioggia sono invincibile!"
            ).random()
        }
    }

    /**
     * Cheerful, Calm and Proud get dedicated lines; the rest fall to the else set.
     */
    private fun generateSnowIceResponse(archetype: NatureGroups.NatureArchetype, mood: Mood?, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "NEVE! Facciamo una battaglia a palle di neve, $trainerName!",
                "Adoro la neve! È così bella e... nevosa!",
                "*rotola nella neve* Questo è il paradiso!"
            ).random()
            NatureGroups.NatureArchetype.CALM -> listOf(
                "Ah, la neve... tutto sembra così puro...",
                "*respira l'aria fredda* Perfetto. Semplicemente perfetto.",
                "Il freddo mi fa sentire vivo, $trainerName."
            ).random()
            NatureGroups.NatureArchetype.PROUD -> listOf(
                "Questo è il MIO regno! La neve obbedisce a me!",
                "*crea fiocchi di neve* Ammira la mia maestria!",
                "Nessuno può battermi nel freddo!"
            ).random()
            else -> listOf(
                "La neve... finalmente il mio elemento!",
                "*si crogiola nel freddo* Casa dolce casa...",
                "Qui sono nel mio habitat naturale."
            ).random()
        }
    }

    /**
     * Reached only for fire types in snow that are not also ice; only Brave and Timid get their
     * own lines.
     */
    private fun generateSnowFireResponse(archetype: NatureGroups.NatureArchetype, friendship: Int, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "*lotta contro il freddo* N-non mi arrenderò! *brivido*",
                "Questo freddo... vuole spegnermi... ma non ci riuscirà!",
                "$trainerName! D-dobbiamo muoverci! Ora!"
            ).random()
            NatureGroups.NatureArchetype.TIMID -> listOf(
                "*trema violentemente* $trainerName... p-per favore... aiuto...",
                "*fiamma quasi spenta* F-fa così freddo... ho paura...",
                "*si aggrappa al trainer* Non voglio... congelarmi..."
            ).random()
            else -> listOf(
                "*brrrrr* T-troppo freddo! La mia fiamma!",
                "Il freddo mi sta uccidendo... andiamo via!",
                "*cerca disperatamente calore* Devo... restare... acceso..."
            ).random()
        }
    }

    /**
     * Only Cheerful and Lonely differ from the shared else set.
     */
    private fun generateSadRainResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "*sospira guardando la pioggia* Anche il cielo piange oggi...",
                "La pioggia di solito mi piace... ma oggi no...",
                "*forza un sorriso* Almeno... non sono l'unico triste..."
            ).random()
            NatureGroups.NatureArchetype.LONELY -> listOf(
                "*guarda le gocce in silenzio* ...",
                "La pioggia... capisce come mi sento...",
                "*da solo sotto la pioggia* ...va bene così..."
            ).random()
            else -> listOf(
                "*lascia che la pioggia cada* Oggi... è un giorno grigio...",
                "La pioggia riflette il mio umore, $trainerName...",
                "*sospira* Giorni così... sono difficili..."
            ).random()
        }
    }

    /**
     * Brave and Cheerful have their own sleepy lines; every other archetype uses the else set.
     */
    private fun generateTiredNightResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "*resiste al sonno* Devo... restare... vigile... *sbadiglio*",
                "Un guerriero non dorme... non dorme... zzz...",
                "*occhi pesanti* Solo... cinque minuti..."
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "*sbadiglio enorme* $trainerName... sono... *sbadiglio* ...stanchissimo...",
                "Anche io ho bisogno di dormire ogni tanto... *occhi che si chiudono*",
                "*barcolla* Forse... un pisolino veloce..."
            ).random()
            else -> listOf(
                "*sbadiglio* È così tardi... $trainerName, possiamo riposare?",
                "La notte è fatta per dormire... *si accoccola*",
                "*assonnato* Non riesco più a tenere gli occhi aperti..."
            ).random()
        }
    }

    /**
     * Reached only when health is at least 80, so none of these lines reflect injury.
     */
    private fun generateExcitedMorningResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "Un nuovo giorno, nuove sfide! Sono PRONTO!",
                "*si stiracchia con forza* Oggi vinceremo qualsiasi battaglia!",
                "Il sole mi ricarica! Portatemi i nemici!"
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "BUONGIORNO $trainerName! Che BELLA giornata! Cosa facciamo? Cosa facciamo?!",
                "IL SOLE! L'ARIA FRESCA! MI SENTO FANTASTICO!",
                "*salta intorno* Non vedo l'ora di iniziare! Andiamo andiamo andiamo!"
            ).random()
            else -> listOf(
                "Che bella mattina! Mi sento pieno di energia!",
                "Oggi sarà un grande giorno, lo sento!",
                "*pieno di entusiasmo* $trainerName, iniziamo!"
            ).random()
        }
    }

    /**
     * Shown when an ANGRY creature has friendship under 50; Brave and Lonely get their own tone,
     * and the others share the else set.
     */
    private fun generateAngryLowFriendshipResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "*ringhia* Non mi fido ancora di te, $trainerName...",
                "Non pensare di potermi comandare così facilmente!",
                "*sguardo ostile* Devi GUADAGNARTI il mio rispetto!"
            ).random()
            NatureGroups.NatureArchetype.LONELY -> listOf(
                "*si allontana* Lasciami in pace...",
                "Non ho bisogno di nessuno... specialmente non di te.",
                "*freddo* Cosa vuoi?"
            ).random()
            else -> listOf(
                "*irritato* Chi ti credi di essere?",
                "Non mi piaci. Non ancora.",
                "*sbuffa* Forse un giorno... ma non oggi."
            ).random()
        }
    }

    /**
     * Returns one of four lines whatever the archetype.
     */
    private fun generateScaredNightLowHealthResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return listOf(
            "*tremando nel buio* $trainerName... h-ho paura... e mi fa male tutto...",
            "*si nasconde vicino al trainer* Non lasciarmi... per favore...",
            "*occhi sbarrati nel buio* Ogni ombra... sembra un nemico... e sono così debole...",
            "*piagnucolando* Voglio... che sia giorno... voglio stare bene..."
        ).random()
    }

    /**
     * Only Brave and Cheerful have dedicated lines; the rest share the else set.
     */
    private fun generateHappyHighFriendshipResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "$trainerName... con te al mio fianco, non temo nulla. Grazie.",
                "*sguardo fiero ma affettuoso* Sei un degno compagno. Il migliore.",
                "Questa giornata... con te... è perfetta."
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "$trainerName! Ti voglio così tanto bene! Oggi è PERFETTO!",
                "*abbraccia il trainer* Sei la cosa più bella che mi sia mai capitata!",
                "Non potrei essere più felice! Tu, il sole, questa giornata... TUTTO!"
            ).random()
            else -> listOf(
                "*sorride guardando il trainer* Grazie, $trainerName. Per tutto.",
                "Momenti come questo... sono per cui vivo.",
                "*si avvicina al trainer* Insieme, sempre."
            ).random()
        }
    }

    private fun generateNetherResponse(archetype: NatureGroups.NatureArchetype, types: List<String>, trainerName: String): String {
        // The list is the lowercased one from the caller, so the literal "fire" matches; fire
        // types get the same three lines whatever their archetype.
        return if (types.contains("fire")) {
            listOf(
                "Il Nether! QUESTO è il mio vero habitat! POTERE!",
                "*le fiamme si intensificano* Sento l'energia infernale!",
                "$trainerName, qui sono nel mio elemento!"
            ).random()
        } else {
            // Non-fire types branch on archetype: Brave and Timid have their own sets, and the
            // rest share the else lines.
            when (archetype) {
                NatureGroups.NatureArchetype.BRAVE -> listOf(
                    "*valuta l'ambiente* Pericoloso... ma non mi fermerà.",
                    "Il Nether. Dobbiamo stare all'erta, $trainerName.",
                    "*si mette in guardia* Resto vigile."
                ).random()
                NatureGroups.NatureArchetype.TIMID -> listOf(
                    "*terrorizzato* $trainerName?! Perché siamo QUI?!",
                    "*si aggrappa al trainer* V-voglio andare via!",
                    "*trema* È... è l'inferno... letteralmente..."
                ).random()
                else -> listOf(
                    "Questo posto... mi mette a disagio...",
                    "*guarda la lava* Dobbiamo stare attenti qui.",
                    "Il Nether... mai visto niente del genere..."
                ).random()
            }
        }
    }

    /**
     * Timid, Cheerful and Calm have their own sets; other archetypes share the else set.
     */
    private fun generateEndResponse(archetype: NatureGroups.NatureArchetype, mood: Mood?, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.TIMID -> listOf(
                "*paralizzato dalla paura* D-dove siamo?! Cos'è questo posto?!",
                "*voce tremante* Il... il vuoto... ovunque...",
                "$trainerName... t-tienimi vicino... per favore..."
            ).random()
            NatureGroups.NatureArchetype.CHEERFUL -> listOf(
                "*affascinato* Cos'è questo posto?! Voglio esplorare tutto!",
                "Gli Endermen! Come funzionano? Da dove vengono?",
                "*eccitato* L'End! Ho solo sentito leggende!"
            ).random()
            NatureGroups.NatureArchetype.CALM -> listOf(
                "*contempla il vuoto* L'End... così... vuoto... eppure affascinante...",
                "Questo silenzio... questa vastità... è quasi... pacifico.",
                "*guarda gli Endermen* Creature misteriose... come questo luogo."
            ).random()
            else -> listOf(
                "L'End... la fine di tutto... o l'inizio?",
                "*guarda nel vuoto* Mai visto niente di simile...",
                "Questo luogo... cambia le prospettive..."
            ).random()
        }
    }

    /**
     * Called only for non-water types in a biome containing "ocean"; Brave and Timid get dedicated
     * lines.
     */
    private fun generateDeepOceanResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return when (archetype) {
            NatureGroups.NatureArchetype.BRAVE -> listOf(
                "*non mostra paura* L'oceano profondo... una sfida.",
                "Non so nuotare bene... ma non mi fermerò!",
                "$trainerName, stai attento. È pericoloso qui."
            ).random()
            NatureGroups.NatureArchetype.TIMID -> listOf(
                "*terrorizzato dall'acqua profonda* $trainerName?! Non so nuotare così bene!",
                "*si aggrappa a qualcosa* L'acqua... è così profonda...",
                "*panico* E se ci sono mostri marini?!"
            ).random()
            else -> listOf(
                "*guarda l'acqua scura sotto* Così profondo...",
                "L'oceano profondo... chissà cosa si nasconde là sotto...",
                "*nervoso* Non è il mio ambiente..."
            ).random()
        }
    }

    /**
     * One of four fixed lines, the same for every archetype; two of them use the trainer name.
     */
    private fun generateDawnBondingResponse(archetype: NatureGroups.NatureArchetype, trainerName: String): String {
        return listOf(
            "*guarda l'alba con il trainer* Sai, $trainerName... momenti come questo... sono preziosi.",
            "*seduto accanto al trainer* Il sole sorge... e io sono felice di essere qui. Con te.",
            "*voce dolce* Guarda quei colori, $trainerName... Grazie per essere nella mia vita.",
            "*in silenzio, ma vicino* ...bello. Questo momento. Noi due."
        ).random()
    }

    /**
     * Picks one of four lines, reached only at "midnight" for the LONELY archetype after every
     * earlier rule has failed to match.
     */
    private fun generateMidnightLonelyResponse(trainerName: String): String {
        return listOf(
            "*guarda le stelle, solo* Tutti dormono... Io no. Mai.",
            "*sospira nella notte* A volte mi chiedo... se qualcuno mi capisce davvero...",
            "*seduto nella luce della luna* La notte... è l'unica che non giudica.",
            "...è strano. Mi sento solo... eppure non voglio compagnia."
        ).random()
    }
}
