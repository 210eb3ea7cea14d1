package com.bralerex.crzbrain.ai.embedded

// Private helpers that build the reply text for each kind of message, choosing the wording by the
// pokemon's nature, friendship and the surroundings.
object SmartConversation {

    // === Location/Time/Opinion Responses ===
    
    private fun generatePlaceResponse(nature: String, biome: String, types: List<String>): String {
        // Branch order decides ties: the first matching substring wins, so a biome name containing
        // both "snow" and "mountain" is described as mountain. The match is a plain substring
        // test, so "ice" also matches any biome whose name merely contains those letters.
        val biomeDesc = when {
            biome.contains("forest", ignoreCase = true) -> "una foresta"
            biome.contains("desert", ignoreCase = true) -> "un deserto"
            biome.contains("ocean", ignoreCase = true) || biome.contains("beach", ignoreCase = true) -> "vicino all'oceano"
            biome.contains("mountain", ignoreCase = true) -> "in montagna"
            biome.contains("plains", ignoreCase = true) -> "in pianura"
            biome.contains("jungle", ignoreCase = true) -> "nella giungla"
            biome.contains("snow", ignoreCase = true) || biome.contains("ice", ignoreCase = true) -> "in un posto freddo"
            biome.contains("swamp", ignoreCase = true) -> "in una palude"
            biome.contains("cave", ignoreCase = true) -> "in una grotta"
            else -> "da qualche parte"
        }
        
        // Nature is lowercased before matching, so "Calm" and "CALM" select the same wording;
        // natures not listed fall back to the neutral sentence. The types list is not read here.
        return when (nature.lowercase()) {
            "calm" -> "Ci troviamo $biomeDesc. Un luogo interessante."
            "brave" -> "Siamo $biomeDesc. Qualunque cosa ci aspetti, sono pronto."
            "jolly" -> "Siamo $biomeDesc! Bel posto per esplorare!"
            "timid" -> "Siamo... $biomeDesc. Spero sia sicuro..."
            else -> "Ci troviamo $biomeDesc."
        }
    }
    
    private fun generateTimeResponse(nature: String, timeOfDay: String): String {
        // Unlike nature, timeOfDay is matched case-sensitively, so "Night" falls to the
        // unknown-time text. "noon" and "day" deliberately share one phrase.
        val timeDesc = when (timeOfDay) {
            "morning" -> "È mattina"
            "noon" -> "È giorno"
            "day" -> "È giorno"
            "evening" -> "È sera"
            "night" -> "È notte"
            else -> "Non so che ora sia"
        }
        
        // The lonely branch compares timeOfDay to "night" exactly, so only that value gets the
        // extra line; any other time returns the bare phrase.
        return when (nature.lowercase()) {
            "lonely" -> if (timeOfDay == "night") "$timeDesc... la notte mi fa sentire... pensieroso." else timeDesc
            "jolly" -> "$timeDesc! Ogni momento è buono!"
            "calm" -> "$timeDesc. Il tempo scorre tranquillo."
            else -> timeDesc
        }
    }
    
    private fun generateTrainerOpinionResponse(nature: String, trainerName: String, friendship: Int): String {
        // Thresholds are checked from highest down, so friendship 200 or more takes the first
        // branch, 120 to 199 the second, and anything lower, including negative values, the last.
        val rapport = when {
            // Only the jolly line at this tier includes the trainer name.
            friendship >= 200 -> when (nature.lowercase()) {
                "brave" -> "Sei un trainer degno del mio rispetto assoluto."
                "lonely" -> "Sei... tutto per me. L'unica persona che mi capisce."
                "jolly" -> "Sei il MIGLIORE, $trainerName! Ti adoro!"
                "sassy" -> "Beh, sei ABBASTANZA bravo. Okay, sei fantastico!"
                else -> "Sei il miglior trainer che potessi desiderare!"
            }
            friendship >= 120 -> when (nature.lowercase()) {
                "brave" -> "Sei un buon trainer. Hai il mio rispetto."
                "jolly" -> "Sei fantastico! Mi piace stare con te!"
                "sassy" -> "Non sei male, devo ammetterlo."
                else -> "Sei un ottimo trainer!"
            }
            else -> when (nature.lowercase()) {
                "brave" -> "Devi guadagnarti il mio rispetto. Ma ci sei sulla buona strada."
                "sassy" -> "Devi ancora dimostrare di meritare la mia ammirazione!"
                else -> "Stiamo ancora costruendo il nostro rapporto."
            }
        }
        
        return rapport
    }
    
    /**
     * Two tiers: 180 and above picks a nature-specific memory, 100 to 179 a shared line naming the
     * trainer, and below 100 a forward-looking line regardless of nature.
     */
    private fun generatePastResponse(nature: String, friendship: Int, trainerName: String): String {
        val memory = when {
            friendship >= 180 -> when (nature.lowercase()) {
                "lonely" -> "Prima di te... ero così solo. Non voglio mai tornare a quei tempi."
                "jolly" -> "Ricordo tutte le avventure insieme! Sono stati momenti bellissimi!"
                "calm" -> "Il passato ci ha portato qui. E ne sono grato."
                "brave" -> "Ricordo ogni battaglia. Ogni vittoria. Ogni lezione."
                else -> "Abbiamo passato tanto tempo insieme. Bei ricordi."
            }
            friendship >= 100 -> "Stiamo creando bei ricordi insieme, $trainerName."
            else -> "Il passato è passato. Guardiamo al futuro!"
        }
        
        return memory
    }
    
    // === Command-Like Responses ===
    
    private fun generateFollowResponse(nature: String, trainerName: String): String {
        // trainerName is accepted but not used in any branch.
        return when (nature.lowercase()) {
            "jolly" -> "Arrivo arrivo! *corre dietro a te*"
            "timid" -> "*segue da vicino* N-non lasciarmi indietro..."
            "lazy" -> "*si alza lentamente* Okay... arrivo..."
            "brave" -> "Al tuo fianco, sempre."
            "sassy" -> "Sì sì, vengo vengo!"
            else -> "Ti seguo!"
        }
    }
    
    private fun generateStayResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Okay! Resto qui! ...Ma torna presto!"
            "timid" -> "R-resto qui... ma torna presto, okay...?"
            "brave" -> "Farò la guardia qui."
            "lonely" -> "Va bene... ma non andare lontano... per favore."
            else -> "Va bene, aspetto qui."
        }
    }

    /**
     * The low-health check runs before nature, so below 20 percent every nature gives the same
     * weak reply. Exactly 20 already counts as healthy.
     */
    private fun generateAttackResponse(nature: String, hpPercent: Int): String {
        if (hpPercent < 20) {
            return "S-sono troppo debole... ma ci provo!"
        }
        
        // "brave" and "adamant" intentionally return the identical charge line.
        return when (nature.lowercase()) {
            "brave" -> "CARICA! *si lancia all'attacco*"
            "jolly" -> "ANDIAMO! ATTACCO!"
            "timid" -> "O-okay... *attacca timidamente*"
            "sassy" -> "Guarda e impara! *attacca con stile*"
            "adamant" -> "CARICA! *si lancia all'attacco*"
            else -> "All'attacco!"
        }
    }
    
    // === Conversational Short Message Responses ===
    
    private fun generateAffirmativeResponse(nature: String): String {
        // Only jolly is randomized: each call picks one of four replies, so repeated calls can
        // differ and tests cannot expect a fixed string for that nature.
        return when (nature.lowercase()) {
            "jolly" -> listOf("Sì! Esatto!", "Certo!", "Okay!", "Perfetto!").random()
            "calm" -> "Sì, va bene."
            "brave" -> "Affermativo."
            "timid" -> "S-sì..."
            "sassy" -> "Ovviamente sì!"
            else -> "Sì!"
        }
    }
    
    private fun generateNegativeResponse(nature: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "No no!"
            "calm" -> "No, temo di no."
            "brave" -> "Negativo."
            "timid" -> "N-no..."
            "sassy" -> "Assolutamente no!"
            else -> "No."
        }
    }
    
    /**
     * Only brave and the default branch address the trainer by name.
     */
    private fun generateGoodbyeResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Ciao ciao! A presto! *saluta energicamente*"
            "timid" -> "C-ciao... a presto..."
            "lonely" -> "Stai... stai andando? Va bene... a presto..."
            "brave" -> "Arrivederci, $trainerName."
            "sassy" -> "Ciao! Non stare via troppo!"
            else -> "Ciao, $trainerName! A presto!"
        }
    }
    
    /**
     * friendship is accepted but does not influence the reply; only nature chooses it.
     */
    private fun generateHelpResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "jolly" -> "Ehi, cosa succede? Sono qui!"
            "timid" -> "C-cosa c'è? Posso fare qualcosa?"
            "brave" -> "Cosa c'è? Dimmi il problema e lo risolvo!"
            "calm" -> "Dimmi cosa ti serve. Sono qui per te."
            "gentle" -> "Sono qui, $trainerName. Come posso aiutarti?"
            else -> "Come posso aiutarti?"
        }
    }
    
    private fun generateBoredResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "Annoiato?! Giochiamo! Facciamo qualcosa!"
            "brave" -> "Alleniamoci allora! Non c'è tempo per la noia!"
            "calm" -> "La noia può essere un momento per riflettere."
            "sassy" -> "Anche io! Facciamo qualcosa di interessante!"
            else -> "Troviamo qualcosa da fare insieme!"
        }
    }
    
    /**
     * friendship is unused; the reply depends on nature alone.
     */
    private fun generateScaredResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "timid" -> "A-anch'io ho un po' paura... ma insieme ce la facciamo!"
            "brave" -> "Non temere, $trainerName! Ti proteggerò io!"
            "calm" -> "Respira. Affronta la paura con calma. Sono al tuo fianco."
            "jolly" -> "Ehi, non avere paura! Sono qui!"
            "gentle" -> "Tranquillo, sono qui con te. Va tutto bene."
            else -> "Non preoccuparti, sono qui con te!"
        }
    }
    
    private fun generateHappyResponse(nature: String, trainerName: String): String {
        return when (nature.lowercase()) {
            "jolly" -> "EVVIVA! Anch'io sono felice! Festeggiamo!"
            "timid" -> "Che bello che sei felice... *sorrisino*"
            "calm" -> "Sono contento di vederti felice, $trainerName."
            "lonely" -> "Quando sei felice... anch'io lo sono."
            else -> "Che bello! Anche io sono felice!"
        }
    }
    
    /**
     * friendship is unused; every nature has a fixed sympathetic line.
     */
    private fun generateSadResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "gentle" -> "*si avvicina* $trainerName... sono qui per te. Qualunque cosa sia."
            "lonely" -> "*si stringe a te* Non sono bravo con le parole... ma sono qui."
            "timid" -> "*preoccupato* S-stai bene? Posso fare qualcosa...?"
            "jolly" -> "Nooo! Non essere triste! *cerca di tirarti su* Posso fare qualcosa?"
            "brave" -> "Cosa ti affligge? Dimmi chi devo... oh. Parliamone."
            "calm" -> "Va bene essere tristi a volte. Sono qui se vuoi parlare."
            else -> "Mi dispiace che ti senti così... sono qui per te."
        }
    }
    
    // === Story and Interactive Responses ===
    
    private fun generateStoryRequest(nature: String, friendship: Int): String {
        // Stories require some friendship to be told
        if (friendship < 100) {
            // Below 100 friendship every nature gets this same refusal, before any nature-specific
            // story is chosen.
            return "Non ho molte storie da raccontare ancora..."
        }
        
        return when (nature.lowercase()) {
            "jolly" -> "Una storia! Okay! Una volta ho inseguito la mia coda per UN'ORA! Ahaha!"
            "brave" -> "Ti racconterò di una battaglia epica che ricordo ancora..."
            "calm" -> "C'è una storia che mi ha insegnato molto..."
            "lonely" -> "Prima di incontrarti... le mie storie erano tristi. Ma ora sono migliori."
            "gentle" -> "Oh, mi piace raccontare storie! Ne ho una bella..."
            else -> "Mmh, lasciami pensare a una buona storia..."
        }
    }
    
    /**
     * Gate at 150 friendship: below it the refusal still varies by nature (timid, sassy, default);
     * at 150 or more the actual secret is chosen by nature. trainerName is not used in either
     * path.
     */
    private fun generateSecretResponse(nature: String, friendship: Int, trainerName: String): String {
        // Secrets require higher friendship
        if (friendship < 150) {
            return when (nature.lowercase()) {
                "timid" -> "N-non posso dirtelo..."
                "sassy" -> "Un segreto? Non ti conosco abbastanza ancora!"
                else -> "I segreti si condividono con chi ci è vicino..."
            }
        }
        
        return when (nature.lowercase()) {
            "gentle" -> "Il mio segreto è che ti voglio più bene di quanto dimostri."
            "jolly" -> "Okay... *sussurra* A volte faccio finta di dormire per gli extra snack!"
            "calm" -> "Un segreto... a volte piango di nascosto, quando sono troppo emozionato."
            "brave" -> "Il mio segreto... è che a volte anche i guerrieri hanno paura."
            "lonely" -> "Il mio segreto... è che ho sempre paura che tu mi lasci."
            "sassy" -> "Prometti di non dirlo? ...A volte fingo di essere sicuro anche quando non lo sono."
            "timid" -> "U-un segreto? *arrossisce* ...Mi piace quando mi fai i complimenti..."
            else -> "Il mio segreto è... che mi importa di te più di quanto ammetta."
        }
    }
    
    private fun generateJokeResponse(nature: String, types: List<String>): String {
        // Only the first type drives the joke. An empty list falls back to "normal", which has no
        // own entry and so lands on the generic joke; a type such as "Fire" is lowercased first
        // and still matches.
        val primaryType = types.firstOrNull()?.lowercase() ?: "normal"
        
        val joke = when (primaryType) {
            "fire" -> "Perché i Pokémon Fuoco non giocano a carte? Perché bruciano sempre il mazzo! Ahaha!"
            "water" -> "Come si salutano due Pokémon Acqua? Con un'ondata di affetto!"
            "grass" -> "Perché i Pokémon Erba sono sempre calmi? Vanno con la CORRENTE... d'aria!"
            "electric" -> "Come si chiama un Pokémon Elettro stanco? SCARICO! Ahaha!"
            "ghost" -> "Come si chiama un Pokémon Spettro che fa ridere? Uno SPIRIToso! Buu... haha!"
            else -> "Qual è il Pokémon più veloce? Quello che arriva prima! ...Okay non è il massimo."
        }
        
        // The nature wrapper is applied around the chosen joke, so the same joke can appear with
        // different framing; unknown natures return the joke alone.
        return when (nature.lowercase()) {
            "jolly" -> "$joke Ahaha! L'hai capita?"
            "calm" -> "Hmm... $joke *sorrisino*"
            "timid" -> "U-um... $joke ...Era divertente...?"
            "sassy" -> "Okay, ecco una battuta: $joke ...Sono un genio!"
            else -> joke
        }
    }
    
    /**
     * friendship is accepted but unused; the thanks depends only on nature, with the trainer named
     * for jolly and calm.
     */
    private fun generateComplimentedResponse(nature: String, trainerName: String, friendship: Int): String {
        return when (nature.lowercase()) {
            "jolly" -> "Aww! Grazie! Anche tu sei fantastico, $trainerName!"
            "timid" -> "*arrossisce molto* D-davvero lo pensi...? G-grazie..."
            "brave" -> "*sorpreso* Oh... grazie. Apprezzo."
            "calm" -> "*sorriso sereno* Grazie, $trainerName. Mi hai fatto piacere."
            "lonely" -> "*commosso* Nessuno... nessuno me lo aveva mai detto così..."
            "gentle" -> "Oh, che dolce! Grazie! Anche tu sei meraviglioso!"
            "sassy" -> "Lo SO che sono bello! Ma grazie per notarlo!"
            else -> "Grazie! Mi fai arrossire!"
        }
    }

}
