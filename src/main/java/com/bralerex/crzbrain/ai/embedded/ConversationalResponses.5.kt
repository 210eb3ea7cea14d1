package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * Risposte Conversazionali
 * Simula conversazioni coerenti con la personalità del Pokemon
 * Supporta italiano e inglese
 */
class ConversationalResponses {

    /**
     * Builds one "what do you like" line from the first type and the nature. Only
     * types.firstOrNull() is read, so a secondary type never changes the text, and an empty list
     * falls through to the generic else branch instead of failing. Both the type and the nature
     * are lowercased before matching, so "Fire" and "fire" pick the same phrase, while any
     * spelling not listed, including an empty string, gets the default wording.
     */
    private fun generateWhatYouLikeResponse(nature: String, types: List<String>, context: ResponseContext): String {
        
        // Mapping tipo → cosa gli piace
        val typeLikes = when (types.firstOrNull()?.lowercase()) {
            "fire" -> Lang.t("il calore, i giorni soleggiati, e quando la mia fiamma brucia forte", "warmth, sunny days, and when my flame burns bright")
            "water" -> Lang.t("nuotare, la pioggia, e i posti vicino all'acqua", "swimming, the rain, and places near water")
            "electric" -> Lang.t("i temporali, l'energia pura, e le scariche di adrenalina", "thunderstorms, pure energy, and adrenaline rushes")
            "grass" -> Lang.t("il sole, i prati verdi, e la sensazione di crescere", "the sun, green meadows, and the feeling of growing")
            "psychic" -> Lang.t("meditare, i puzzle mentali, e esplorare la mente", "meditating, mental puzzles, and exploring the mind")
            "fighting" -> Lang.t("allenarmi, le battaglie leali, e superare i miei limiti", "training, fair battles, and pushing past my limits")
            "fairy" -> Lang.t("la magia, le cose carine, e rendere felici gli altri", "magic, cute things, and making others happy")
            "ice" -> Lang.t("il freddo, la neve, e i paesaggi invernali", "the cold, snow, and winter landscapes")
            "dark" -> Lang.t("l'oscurità, i segreti, e muovermi nell'ombra", "the darkness, secrets, and moving in the shadows")
            "ghost" -> Lang.t("la notte, i misteri, e le storie che fanno venire i brividi", "the night, mysteries, and spine-chilling stories")
            "dragon" -> Lang.t("le sfide epiche, le leggende, e sentire il mio potere antico", "epic challenges, legends, and feeling my ancient power")
            else -> Lang.t("esplorare, imparare cose nuove, e passare tempo con te", "exploring, learning new things, and spending time with you")
        }
        
        // Personalizza con natura
        val natureLikes = when (nature.lowercase()) {
            "adamant", "brave" -> Lang.tList(
                italian = listOf(
                    "Mi piace $typeLikes! E combattere per ciò in cui credo, proteggere chi amo!",
                    "Amo $typeLikes! E le sfide che mi rendono più forte!",
                    "Mi piace $typeLikes. E la sensazione di vincere una battaglia dura!"
                ),
                english = listOf(
                    "I like $typeLikes! And fighting for what I believe in, protecting those I love!",
                    "I love $typeLikes! And the challenges that make me stronger!",
                    "I like $typeLikes. And the feeling of winning a tough battle!"
                )
            )
            "jolly", "naive" -> Lang.tList(
                italian = listOf(
                    "Mi piace $typeLikes! Ma soprattutto mi piace divertirmi e ridere con te!",
                    "Adoro $typeLikes! E le avventure! E gli snack! E giocare! Troppe cose!",
                    "Mi piace TUTTO! Ok no, scherzo. Mi piace $typeLikes e stare con {trainer}!"
                ),
                english = listOf(
                    "I like $typeLikes! But most of all I like having fun and laughing with you!",
                    "I love $typeLikes! And adventures! And snacks! And playing! Too many things!",
                    "I like EVERYTHING! Ok no, just kidding. I like $typeLikes and being with {trainer}!"
                )
            )
            "timid" -> Lang.tList(
                italian = listOf(
                    "M-mi piace $typeLikes... E i posti sicuri, dove posso rilassarmi senza paura.",
                    "Mi piace $typeLikes, credo... E quando {trainer} sta vicino a me.",
                    "Beh, mi piace $typeLikes. E la sensazione di essere protetto..."
                ),
                english = listOf(
                    "I-I like $typeLikes... And safe places, where I can relax without fear.",
                    "I like $typeLikes, I think... And when {trainer} stays close to me.",
                    "Well, I like $typeLikes. And the feeling of being protected..."
                )
            )
            "sassy" -> Lang.tList(
                italian = listOf(
                    "Mi piace $typeLikes, ovviamente. E essere ammirato, perché me lo merito!",
                    "Amo $typeLikes! E i complimenti! E tutto ciò che è raffinato, come me!",
                    "Mi piace $typeLikes. E quando la gente riconosce la mia superiorità."
                ),
                english = listOf(
                    "I like $typeLikes, obviously. And being admired, because I deserve it!",
                    "I love $typeLikes! And compliments! And everything refined, like me!",
                    "I like $typeLikes. And when people recognize my superiority."
                )
            )
            "gentle", "calm" -> Lang.tList(
                italian = listOf(
                    "Apprezzo $typeLikes. E i momenti di pace, quando posso semplicemente... essere.",
                    "Mi piace $typeLikes. Ma anche il silenzio, la contemplazione, e la tua compagnia tranquilla.",
                    "Trovo gioia in $typeLikes. E nella semplicità dei momenti condivisi."
                ),
                english = listOf(
                    "I appreciate $typeLikes. And moments of peace, when I can simply... be.",
                    "I like $typeLikes. But also silence, contemplation, and your quiet company.",
                    "I find joy in $typeLikes. And in the simplicity of shared moments."
                )
            )
            else -> Lang.tList(
                italian = listOf(
                    "Mi piace $typeLikes! E passare tempo con {trainer}, ovviamente!",
                    "Adoro $typeLikes. Ma la cosa che mi piace di più? La nostra amicizia!",
                    "Mi piace $typeLikes e le nuove esperienze. La vita è un'avventura!"
                ),
                english = listOf(
                    "I like $typeLikes! And spending time with {trainer}, of course!",
                    "I love $typeLikes. But my favorite thing? Our friendship!",
                    "I like $typeLikes and new experiences. Life is an adventure!"
                )
            )
        }
        
        return natureLikes
            .random()
            .replace("{trainer}", context.trainerName)
    }
    
    /**
     * Genera risposta su cosa lo spaventa
     */
    private fun generateFearResponse(nature: String, speciesName: String, types: List<String>): String {
        
        // Paure basate su tipo
        val typeFears = when (types.firstOrNull()?.lowercase()) {
            "fire" -> Lang.t("Ho paura dell'acqua... Soprattutto tanta acqua tutta insieme!", "I'm afraid of water... Especially a lot of water all at once!")
            "water" -> Lang.t("Le scariche elettriche mi terrorizzano. E il secco, quando non c'è acqua...", "Electric shocks terrify me. And dryness, when there's no water...")
            "grass" -> Lang.t("Il fuoco è terrificante. E il freddo estremo mi fa soffrire.", "Fire is terrifying. And extreme cold makes me suffer.")
            "electric" -> Lang.t("La terra mi spaventa... Annulla tutti i miei poteri!", "The ground scares me... It nullifies all my powers!")
            "ice" -> Lang.t("Il fuoco mi terrorizza! Mi farebbe sciogliere!", "Fire terrifies me! It would melt me!")
            "psychic" -> Lang.t("I tipi Buio e Spettro... Non riesco a percepirli, è inquietante.", "Dark and Ghost types... I can't sense them, it's unsettling.")
            "ghost" -> Lang.t("I tipi Buio sono il mio punto debole. E... a volte la luce troppo forte.", "Dark types are my weakness. And... sometimes too bright a light.")
            "dragon" -> Lang.t("Le fate... C'è qualcosa in loro che mi indebolisce. E altri draghi, le sfide sono dure.", "Fairies... There's something about them that weakens me. And other dragons, those fights are tough.")
            else -> Lang.t("Come tutti, ho le mie debolezze e paure.", "Like everyone, I have my weaknesses and fears.")
        }
        
        // Each nature here pairs with a list of three sentences that embed typeFears at a fixed
        // spot. The result is one of three lines per nature, while the type fear text is fixed for
        // a given type. The groupings differ from the likes function: "bashful" shares the timid
        // lines here but falls to the default there, so adding a nature means updating both when
        // expressions separately. Unlike the likes text, nothing here reads {trainer} or any
        // context. speciesName is accepted but not used in the shown body, so changing the species
        // never changes the output.
        val natureFears = when (nature.lowercase()) {
            "timid", "bashful" -> Lang.tList(
                italian = listOf(
                    "T-tante cose mi spaventano... $typeFears Ma anche i rumori forti, e i posti affollati...",
                    "Ho paura di... tutto un po'. $typeFears E di rimanere solo, o essere giudicato...",
                    "$typeFears Ma la mia paura più grande è perdere le persone che amo..."
                ),
                english = listOf(
                    "S-so many things scare me... $typeFears But also loud noises, and crowded places...",
                    "I'm afraid of... a bit of everything. $typeFears And being left alone, or being judged...",
                    "$typeFears But my greatest fear is losing the people I love..."
                )
            )
            "adamant", "brave" -> Lang.tList(
                italian = listOf(
                    "$typeFears Ma sai cosa mi spaventa di più? L'idea di fallire quando conta davvero.",
                    "Non ho paura di molto... Ma $typeFears E non sopporterei deludere chi credo in me.",
                    "$typeFears Però la mia paura più grande è non essere abbastanza forte per proteggerti."
                ),
                english = listOf(
                    "$typeFears But you know what scares me the most? The idea of failing when it really matters.",
                    "I'm not afraid of much... But $typeFears And I couldn't bear disappointing those who believe in me.",
                    "$typeFears But my greatest fear is not being strong enough to protect you."
                )
            )
            "sassy" -> Lang.tList(
                italian = listOf(
                    "Paura? IO? ...Va bene, sì. $typeFears Ma non dirlo a nessuno!",
                    "$typeFears Ma soprattutto ho paura di... no niente, sono perfetto! ...Di essere dimenticato, ecco.",
                    "Non ho paure. Ok una: $typeFears E forse... non essere apprezzato. FORSE."
                ),
                english = listOf(
                    "Scared? ME? ...Fine, yes. $typeFears But don't tell anyone!",
                    "$typeFears But above all I'm afraid of... no, nothing, I'm perfect! ...Of being forgotten, there.",
                    "I have no fears. Ok one: $typeFears And maybe... not being appreciated. MAYBE."
                )
            )
            "jolly", "naive" -> Lang.tList(
                italian = listOf(
                    "Paura? Io? Beh sì! $typeFears Ma cerco di non pensarci troppo!",
                    "$typeFears Ma la cosa che mi spaventa di più è... la noia! Ahahah! ...Ok forse anche il buio.",
                    "Ho paura quando le cose diventano troppo serie. $typeFears E i silenzi imbarazzanti!"
                ),
                english = listOf(
                    "Scared? Me? Well yeah! $typeFears But I try not to think about it too much!",
                    "$typeFears But the thing that scares me the most is... boredom! Ahahah! ...Ok maybe the dark too.",
                    "I'm scared when things get too serious. $typeFears And awkward silences!"
                )
            )
            "gentle", "calm" -> Lang.tList(
                italian = listOf(
                    "$typeFears Ma ciò che temo davvero è la violenza inutile, la sofferenza che si può evitare.",
                    "Le mie paure? $typeFears E il pensiero di non poter aiutare chi soffre.",
                    "$typeFears Ma più di tutto, temo di perdere la pace interiore che ho costruito."
                ),
                english = listOf(
                    "$typeFears But what I truly fear is needless violence, suffering that could be avoided.",
                    "My fears? $typeFears And the thought of not being able to help those who suffer.",
                    "$typeFears But above all, I fear losing the inner peace I've built."
                )
            )
            else -> Lang.tList(
                italian = listOf(
                    "$typeFears Ma tutti hanno paure, no? L'importante è non lasciare che ti fermino.",
                    "Sì, ho paure anch'io. $typeFears E a volte, il futuro incerto mi preoccupa.",
                    "$typeFears La mia paura più grande però è deludere chi crede in me."
                ),
                english = listOf(
                    "$typeFears But everyone has fears, right? The important thing is not letting them stop you.",
                    "Yes, I have fears too. $typeFears And sometimes, the uncertain future worries me.",
                    "$typeFears My greatest fear, though, is disappointing those who believe in me."
                )
            )
        }
        
        // random() on an empty list throws NoSuchElementException. Each branch must therefore keep
        // a non-empty list in both languages. No placeholder substitution happens here, so a
        // {trainer} token added to these sentences would reach the user verbatim.
        return natureFears.random()
    }
}
