package com.bralerex.crzbrain.ai.embedded

class SmartConversation {

    /**
     * Aggiorna il profilo del trainer in base al messaggio
     */
    private fun updateTrainerProfile(profile: TrainerProfile, msgLower: String, origMsg: String) {
        // Riconosci interessi
        if (msgLower.contains("come stai") || msgLower.contains("stai bene") || msgLower.contains("come ti senti")) {
            // These flags are only ever set to true here and never reset, so one matching message
            // marks the profile for good.
            profile.asksAboutFeelings = true
        }
        if (msgLower.contains("bravo") || msgLower.contains("bello") || msgLower.contains("fantastico") || msgLower.contains("grande")) {
            profile.givesCompliments = true
        }
        if (msgLower.contains("giochiamo") || msgLower.contains("scherzo") || msgLower.contains("divertiamo")) {
            profile.playful = true
        }
        if (msgLower.contains("battaglia") || msgLower.contains("allenamento") || msgLower.contains("missione")) {
            // "battaglia" also appears in the topic list below, so one message both sets serious
            // and counts that topic.
            profile.serious = true
        }

        // Aggiorna argomenti preferiti
        val topics = listOf("battaglia", "cibo", "gioco", "sonno", "esplorazione", "amore", "paura", "sogno")
        // Matching is by substring, so a longer word containing a topic also counts, e.g.
        // "giocone" counts as "gioco".
        for (topic in topics) {
            if (msgLower.contains(topic)) {
                // Each topic adds at most 1 per message, however many times it appears. A missing
                // key starts from 0.
                profile.favoriteTopics[topic] = (profile.favoriteTopics[topic] ?: 0) + 1
            }
        }

    }

    // ==================== GENERATORI DI RISPOSTE PER CASI SPECIFICI ====================

    /**
     * Genera risposta per utente assente da molto tempo
     */
    private fun generateMissedYouResponse(nature: String, name: String, friendship: Int, daysAbsent: Long): String? {
        // daysAbsent is compared with and divided by 24, so it behaves as hours. Anything under 24
        // returns null and the caller gets no greeting.
        if (daysAbsent < 24) return null // Non abbastanza tempo

        // Integer division rounds down, so 71 gives 2 days and 168 gives 7.
        val daysCount = (daysAbsent / 24).toInt()

        // The nature is lowercased so that "Jolly" and "jolly" pick the same branch.
        return when (nature.lowercase()) {
            "jolly" -> when {
                // The tiers run from highest to lowest so that 7 or more days is not caught by the
                // 3-day branch.
                daysCount >= 7 -> "FINALMENTE! $name! E' passata un'eternita'! Ho MILLE cose da raccontarti!"
                daysCount >= 3 -> "Ehi! Dove eri finito?! Mi stavo annoiando senza di te!"
                else -> "Bentornato! Era ora! Cosa facciamo oggi?"
            }
            "sassy" -> when {
                daysCount >= 7 -> "Oh, FINALMENTE sua maesta' si degna di tornare! Sai quanto ho dovuto aspettare?!"
                daysCount >= 3 -> "Beh beh beh, guarda chi si vede! Pensavi potessi ignorarmi cosi'?"
                else -> "Ah, eccoti. Stavo per iniziare a preoccuparmi... QUASI."
            }
            "calm" -> when {
                daysCount >= 7 -> "$name. E' passato molto tempo. Sono contento di rivederti."
                daysCount >= 3 -> "Bentornato. Mi mancava la tua compagnia."
                else -> "Ah, sei tornato. Bene. Come stai?"
            }
            "timid" -> when {
                daysCount >= 7 -> "*tremando* $-" + name + "? S-sei davvero tu? N-non ero sicuro se saresti tornato..."
                daysCount >= 3 -> "*si avvicina timidamente* Pensavo... pensavo non volessi piu' vedermi..."
                else -> "O-oh! Sei qui! M-mi ero preoccupato..."
            }
            "lonely" -> when {
                daysCount >= 7 -> "*corre verso di te con occhi lucidi* $name! Pensavo... pensavo ti fossi dimenticato di me..."
                daysCount >= 3 -> "*si stringe a te* Dove eri? Mi sei mancato tanto..."
                else -> "$name! Finalmente sei tornato... non mi lasciare piu' cosi' a lungo..."
            }
            "brave" -> when {
                daysCount >= 7 -> "*annuisce solennemente* Trainer. E' passato molto tempo. Spero tu stia bene."
                daysCount >= 3 -> "Bentornato, $name. Ero... preoccupato. Ma non dirlo a nessuno."
                else -> "Ah, eccoti. Era ora. Pronto per l'azione?"
            }
            else -> when {
                // Natures not listed here have no separate 7-day tier, so a week or more uses the
                // 3-day line.
                daysCount >= 3 -> "$name! Finalmente! Mi eri mancato!"
                else -> "Bentornato! Era un po' che non ti vedevo!"
            }
        }
    }

    /**
     * Genera una risposta variata per il saluto ripetuto
     */
    private fun generateVariedGreeting(nature: String, name: String, count: Int, friendship: Int): String {
        // The 5 check must come first. A count of 3 or 4 gets the middle tier, and anything below
        // 3 falls through to the normal greeting.
        if (count >= 5) {
            // Saluto molto ripetuto - risposta piu' creativa/divertente
            return when (nature.lowercase()) {
                "jolly" -> "Ciao! Ciao! CIAO! Ahaha, ti piace salutare eh? Anche a me!"
                "sassy" -> "Ok ok, ciao ciao ciao! Hai finito di salutarmi? Possiamo fare qualcos'altro?"
                "timid" -> "C-ciao... di nuovo... va tutto bene?"
                "calm" -> "Mi hai gia' salutato. Vuoi dirmi qualcos'altro?"
                else -> "Ciao ancora! Vuoi chiedermi qualcosa?"
            }
        } else if (count >= 3) {
            // Saluto ripetuto qualche volta
            return when (nature.lowercase()) {
                "jolly" -> "Ancora ciao? Okay! CIAOOOO! Ahaha!"
                "sassy" -> "Si', ciao. L'abbiamo stabilito. E adesso?"
                "calm" -> "Ciao. C'e' qualcosa di cui vuoi parlare?"
                else -> "Ciao! Volevi dirmi qualcosa?"
            }
        }

        // Primo o secondo saluto - risposta normale
        return when (nature.lowercase()) {
            "jolly" -> "Ciao ciao! Che bello vederti di nuovo!"
            "sassy" -> "Ehi, di nuovo tu!"
            else -> "Ciao $name!"
        }
    }

}
