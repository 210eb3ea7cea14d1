package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * 💬 Conversational Responses - Pokemon Personality Dialogue System
 * 
 * Sistema di risposte conversazionali basato su:
 * - Nature del Pokemon (timid, brave, gentle, ecc.)
 * - Tipo elementale (fire, water, electric, ecc.)
 */
class ConversationalResponses {

    /**
     * Each entry maps to exactly one generator in generateConversationalResponse, and
     * selectContentType picks among these by nature.
     */
    private enum class ContentType {
        STORY,
        OBSERVATION,
        THOUGHT,
        JOKE,
        MEMORY,
        FACT,
        DREAM,
        OPINION
    }

    /**
     * 💬 Risponde a una domanda comune se riconosciuta, altrimenti genera un contenuto scelto in base alla nature
     */
    fun generateConversationalResponse(
        nature: String,
        speciesName: String,
        types: List<String>,
        context: ResponseContext,
        pokemonName: String,
        playerMessage: String = ""
    ): String {
        // A recognised question always wins over nature-driven content. An empty playerMessage,
        // the default, is expected to match no question, so the reply then depends on the nature
        // alone.
        val commonQuestion = identifyCommonQuestion(playerMessage)
        if (commonQuestion != null) {
            return generateCommonQuestionResponse(commonQuestion, nature, speciesName, types, context, pokemonName)
        }
        // The when covers every ContentType with no else branch, so adding a new entry to the enum
        // fails to compile until it is given a generator here.
        return when (selectContentType(nature)) {
            ContentType.STORY -> generateStory(nature, speciesName, types, context)
            ContentType.OBSERVATION -> generateObservation(nature, context)
            ContentType.THOUGHT -> generateThought(nature, speciesName, types)
            ContentType.JOKE -> generateJoke(nature, speciesName)
            ContentType.MEMORY -> generateMemory(nature, context)
            // Facts take only species and types, so they come out the same whatever the nature or
            // context.
            ContentType.FACT -> generateFact(speciesName, types)
            ContentType.DREAM -> generateDream(nature, speciesName)
            ContentType.OPINION -> generateOpinion(nature, context)
        }
    }
    
    /**
     * 🎲 Genera risposta per domanda comune basata su Nature
     */
    private fun generateCommonQuestionResponse(
        questionType: String,
        nature: String,
        speciesName: String,
        types: List<String>,
        context: ResponseContext,
        pokemonName: String
    ): String {
        // The question keys are matched as exact Italian strings, so identifyCommonQuestion must
        // return these same spellings. Any key not listed here falls back to a thought rather than
        // failing.
        return when (questionType) {
            "come_stai" -> generateHowAreYouResponse(nature, context)
            "amicizia" -> generateFriendshipResponse(nature, context)
            "felice" -> generateHappinessResponse(nature, context)
            "cosa_fai" -> generateWhatDoingResponse(nature, context)
            "paura" -> generateFearResponse(nature, speciesName, types)
            "sogno" -> generateDream(nature, speciesName)
            "chi_sei" -> generateWhoAreYouResponse(nature, speciesName, types, pokemonName)
            "ricordi" -> generateMemoriesResponse(nature, context)
            "ti_piace" -> generateWhatYouLikeResponse(nature, types, context)
            else -> generateThought(nature, speciesName, types)
        }
    }
    
    /**
     * 💬 Genera risposte a "Mi vuoi bene?" in base alla nature
     */
    private fun generateFriendshipResponse(nature: String, context: ResponseContext): String {
        // Only these lowercased nature keys get their own lines; any other nature, including an
        // empty string, falls to the else branch. Lang.tList takes the Italian list first and the
        // English list second, and each branch keeps three lines in both so the pick has the same
        // odds whichever language is active.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Il mio affetto per te è profondo e sincero, {trainer}. Sei importante per me.",
                    "Siamo più che amici. Siamo compagni di viaggio, di vita. Questo legame è speciale.",
                    "Ti voglio bene, sì. In un modo tranquillo ma costante, come il sole che sorge ogni mattina."
                ),
                listOf(
                    "My affection for you is deep and sincere, {trainer}. You are important to me.",
                    "We are more than friends. We are companions in journey, in life. This bond is special.",
                    "I do care about you, yes. In a quiet but constant way, like the sun rising every morning."
                )
            )
            
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Per te darei la vita, {trainer}. Questo risponde alla tua domanda?",
                    "L'amicizia per me è sacra. E tu hai la mia lealtà completa. Per sempre.",
                    "Ti considero famiglia, {trainer}. E per la famiglia si combatte fino alla fine."
                ),
                listOf(
                    "I would give my life for you, {trainer}. Does that answer your question?",
                    "Friendship is sacred to me. And you have my complete loyalty. Forever.",
                    "I consider you family, {trainer}. And for family, you fight until the end."
                )
            )
            
            "lonely" -> Lang.tList(
                listOf(
                    "Tu... mi vuoi davvero bene? Davvero? Non sei solo... obbligato?",
                    "Avere un amico come te... è più di quanto pensassi di meritare. Grazie.",
                    "Prima di te ero sempre solo. Ora... ora ho te. Significa tutto per me."
                ),
                listOf(
                    "You... you really care about me? Really? You're not just... obligated?",
                    "Having a friend like you... is more than I thought I deserved. Thank you.",
                    "Before you I was always alone. Now... now I have you. It means everything to me."
                )
            )
            
            "sassy" -> Lang.tList(
                listOf(
                    "Ma ovvio che ti voglio bene! Chi altro mi sopporterebbe? ...Scherzo. Forse.",
                    "Siamo amici? Hmm, direi che sei il mio umano preferito. È un grande onore, sai?",
                    "Ti piaccio? Certo che ti piaccio! Sono IRRESISTIBILE! ...Ma sì, anche tu mi piaci. Un po'."
                ),
                listOf(
                    "Of COURSE I care about you! Who else would put up with me? ...Kidding. Maybe.",
                    "Are we friends? Hmm, I'd say you're my favorite human. That's a great honor, you know?",
                    "Do you like me? Of course you do! I'm IRRESISTIBLE! ...But yes, I like you too. A little."
                )
            )
            
            "timid" -> Lang.tList(
                listOf(
                    "S-sì! Ti voglio molto bene, {trainer}! È... è difficile dirlo ma è vero!",
                    "Amici? C-certo che siamo amici! S-sei la persona più importante per me...",
                    "Mi piaci tantissimo, {trainer}... *arrossisce* S-scusa, mi imbarazzo..."
                ),
                listOf(
                    "Y-yes! I care about you so much, {trainer}! It's... it's hard to say but it's true!",
                    "Friends? O-of course we're friends! Y-you're the most important person to me...",
                    "I like you so much, {trainer}... *blushes* S-sorry, I'm embarrassed..."
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "SE ti voglio bene?! Certo che sì! Sei il mio {trainer} preferito! ...L'unico, ma comunque preferito!",
                    "Amici? Siamo MIGLIORI AMICI! I BEST FRIENDS! Non c'è nessuno come te!",
                    "Ti piaccio? Spero di sì! Perché tu mi piaci TANTISSIMO! Sei il migliore!"
                ),
                listOf(
                    "Do I love you?! Of COURSE I do! You're my favorite {trainer}! ...The only one, but still favorite!",
                    "Friends? We're BEST FRIENDS! The BESTEST FRIENDS! There's nobody like you!",
                    "Do you like me? I hope so! Because I like you SO MUCH! You're the best!"
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Certo che ti voglio bene, {trainer}! Sei il mio compagno più speciale!",
                    "Siamo amici per la vita! Non potrei chiedere un allenatore migliore.",
                    "Mi chiedi se ti voglio bene? È una delle poche certezze che ho: sì, tantissimo."
                ),
                listOf(
                    "Of course I care about you, {trainer}! You're my most special companion!",
                    "We're friends for life! I couldn't ask for a better trainer.",
                    "You're asking if I care about you? It's one of the few certainties I have: yes, so much."
                )
            )
        }
        // Il segnaposto {trainer} viene sostituito dopo la scelta casuale
        return responses.random().replace("{trainer}", context.trainerName)
    }
    
    /**
     * 💬 Genera ricordi in base alla nature
     */
    private fun generateMemoriesResponse(nature: String, context: ResponseContext): String {
        // Same nature grouping as the friendship replies, with no "lonely" branch here, so a
        // lonely nature gets the default memories. Nature is lowercased first, so "Timid" and
        // "TIMID" both reach the timid lines.
        val responses = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Porto con me molti ricordi preziosi. Ogni momento con {trainer} è un tesoro che custodisco.",
                    "I ricordi sono come foglie in un ruscello. Alcuni passano, altri restano impigliati nel cuore.",
                    "Ricordo la pace dei primi giorni insieme. Quella sensazione di aver trovato casa."
                ),
                listOf(
                    "I carry many precious memories with me. Every moment with {trainer} is a treasure I cherish.",
                    "Memories are like leaves in a stream. Some drift away, others get caught in the heart.",
                    "I remember the peace of our first days together. That feeling of having found home."
                )
            )
            
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Ricordo ogni battaglia! Ogni vittoria e sconfitta mi ha reso quello che sono.",
                    "Le mie memorie più forti? I momenti in cui ho protetto {trainer}. Non li dimenticherò mai.",
                    "Porto con me i ricordi delle sfide superate. Sono le cicatrici dell'anima, e ne sono fiero."
                ),
                listOf(
                    "I remember every battle! Every victory and defeat made me who I am.",
                    "My strongest memories? The moments I protected {trainer}. I'll never forget them.",
                    "I carry the memories of challenges overcome. They're scars of the soul, and I'm proud of them."
                )
            )
            
            "sassy" -> Lang.tList(
                listOf(
                    "Ricordo quando ho capito di essere il Pokemon più favoloso del gruppo. Cioè, subito.",
                    "Memorie? Certo! Come quando tutti hanno finalmente riconosciuto il mio talento. Momento epico.",
                    "Ricordo tutto. SPECIALMENTE quando {trainer} ha ammesso che sono il migliore. È successo, vero? ...VERO?"
                ),
                listOf(
                    "I remember when I realized I was the most fabulous Pokemon in the group. So, immediately.",
                    "Memories? Of course! Like when everyone finally recognized my talent. Epic moment.",
                    "I remember everything. ESPECIALLY when {trainer} admitted I'm the best. That happened, right? ...RIGHT?"
                )
            )
            
            "timid" -> Lang.tList(
                listOf(
                    "R-ricordo... il primo giorno ero così spaventato. Ma {trainer} è stato paziente con me...",
                    "Ho memorie di momenti in cui avevo tanta paura... Ma anche di quando {trainer} mi ha fatto sentire sicuro.",
                    "I miei ricordi più cari? Q-quando {trainer} mi ha protetto. Mi ha fatto sentire... importante."
                ),
                listOf(
                    "I-I remember... the first day I was so scared. But {trainer} was patient with me...",
                    "I have memories of moments when I was so afraid... But also when {trainer} made me feel safe.",
                    "My dearest memories? W-when {trainer} protected me. It made me feel... important."
                )
            )
            
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Oh! Ricordo tantissime cose! Il giorno che ci siamo incontrati, le avventure, gli snack... Aspetta, stavo parlando di snack?",
                    "Memorie? Ho un sacco di bei ricordi! Tipo quella volta che abbiamo... oh no, mi sono distratto!",
                    "Ricordo quando ho visto {trainer} per la prima volta! Ero tipo WOW questo umano sembra divertente!"
                ),
                listOf(
                    "Oh! I remember so many things! The day we met, the adventures, the snacks... Wait, was I talking about snacks?",
                    "Memories? I have tons of great ones! Like that time we... oh no, I got distracted!",
                    "I remember when I first saw {trainer}! I was like WOW this human looks like fun!"
                )
            )
            
            else -> Lang.tList(
                listOf(
                    "Ho tanti bei ricordi con {trainer}. Ogni giorno ne aggiungiamo di nuovi!",
                    "Ricordo il nostro primo incontro. Da lì è iniziato tutto.",
                    "Le memorie più belle? Quelle insieme a te, {trainer}. Sono le più importanti."
                ),
                listOf(
                    "I have so many great memories with {trainer}. Every day we make new ones!",
                    "I remember our first meeting. That's where it all began.",
                    "The most beautiful memories? The ones with you, {trainer}. They're the most important."
                )
            )
        }
        // Il segnaposto {trainer} viene sostituito dopo la scelta casuale
        return responses.random().replace("{trainer}", context.trainerName)
    }
}
