package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

class ConversationalResponses {
    
    /**
     * Generate spontaneous observation
     */
    private fun generateObservation(nature: String, context: ResponseContext): String {
        // timeOfDay is matched by exact string in the when below; any value not listed, including
        // a differently cased one, uses the generic else set.
        val timeOfDay = context.timeOfDay
        
        // The Italian and English lists in each branch are parallel, one line per slot, so adding
        // a line to one language should add its counterpart to the other to keep both the same
        // length.
        val timeObservations = when (timeOfDay) {
            "dawn", "morning" -> Lang.tList(
                listOf(
                    "L'alba è il mio momento preferito. Tutto ricomincia, tutto è possibile!",
                    "Hai notato come gli uccelli cantano la mattina? È come se salutassero il sole.",
                    "La rugiada sulle foglie brilla come diamanti. La natura è un'artista.",
                    "Sento l'energia di un nuovo giorno. Cos'hai in programma, {trainer}?"
                ),
                listOf(
                    "Dawn is my favorite time. Everything starts over, everything is possible!",
                    "Have you noticed how the birds sing in the morning? It's like they're greeting the sun.",
                    "The dew on the leaves sparkles like diamonds. Nature is an artist.",
                    "I can feel the energy of a new day. What do you have planned, {trainer}?"
                )
            )
            "evening" -> Lang.tList(
                listOf(
                    "Il tramonto è come un quadro che cambia ogni giorno. Mai uguale, sempre bello.",
                    "Questo è il momento in cui il mondo fa una pausa. Tra il giorno e la notte.",
                    "I colori del cielo adesso... Arancione, rosa, viola. È magia pura.",
                    "Sento che la giornata sta finendo bene. Siamo insieme, è quello che conta."
                ),
                listOf(
                    "The sunset is like a painting that changes every day. Never the same, always beautiful.",
                    "This is the moment the world takes a pause. Between day and night.",
                    "The colors of the sky right now... Orange, pink, purple. Pure magic.",
                    "I feel the day is ending well. We're together, that's what matters."
                )
            )
            "night", "midnight" -> Lang.tList(
                listOf(
                    "Guarda le stelle... Ognuna è un sole lontanissimo. Chissà se da qualche parte qualcuno ci sta guardando.",
                    "Di notte il mondo cambia. I suoni sono diversi, gli odori più intensi. Mi piace questa quiete.",
                    "La luna stasera è bellissima. Mi chiedo se i Pokemon della luna esistano davvero...",
                    "È incredibile come la notte sembri spaventosa ma sia così piena di vita. Grilli, gufi, lucciole..."
                ),
                listOf(
                    "Look at the stars... Each one is a faraway sun. I wonder if somewhere someone is watching us.",
                    "At night the world changes. The sounds are different, the smells more intense. I like this quietness.",
                    "The moon tonight is beautiful. I wonder if Moon Pokemon really exist...",
                    "It's amazing how the night seems scary but is so full of life. Crickets, owls, fireflies..."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Hai notato quel fiore laggiù? Cresce anche tra le rocce. La vita trova sempre un modo.",
                    "Il vento oggi porta profumi interessanti... Percepisco acqua da qualche parte.",
                    "Guarda come si muovono le nuvole. Sembrano raccontare storie nel cielo.",
                    "Ogni posto ha la sua energia. Qui mi sento... {biome_feeling}."
                ),
                listOf(
                    "Have you noticed that flower over there? It grows even between the rocks. Life always finds a way.",
                    "The wind today carries interesting scents... I sense water somewhere.",
                    "Look at how the clouds move. They seem to tell stories in the sky.",
                    "Every place has its own energy. Here I feel... {biome_feeling}."
                )
            )
        }
        
        // Adapt the feeling to the biome
        val biome = context.biome
        // Branches are checked top to bottom with substring matching, so a biome id containing
        // several keywords takes the first match, e.g. a name containing both "snow" and "forest"
        // yields the forest feeling.
        val biomeFeeling = when {
            // contains is case-sensitive, so these keywords only match lowercase biome ids; an id
            // like "Forest" falls through to the curious default.
            biome.contains("forest") -> Lang.t("protetto, come a casa", "protected, like home")
            biome.contains("mountain") -> Lang.t("libero, in cima al mondo", "free, on top of the world")
            // Ocean and beach share one feeling, and any id merely containing "beach" or "ocean"
            // (for example a deep or warm variant) is caught here too.
            biome.contains("ocean") || biome.contains("beach") -> Lang.t("calmo, cullato dalle onde", "calm, rocked by the waves")
            biome.contains("desert") -> Lang.t("piccolo, di fronte all'infinito", "small, facing infinity")
            // "ice" is a plain substring test, so any biome id that happens to contain those three
            // letters also gets the cold feeling.
            biome.contains("snow") || biome.contains("ice") -> Lang.t("sveglio, il freddo mi tiene attento", "awake, the cold keeps me alert")
            // The nether check comes after the others, so a nether id that also contains an
            // earlier keyword such as "forest" gets that earlier, friendlier feeling instead.
            biome.contains("nether") -> Lang.t("a disagio, non è il mio posto", "uneasy, this isn't my place")
            else -> Lang.t("curioso, c'è sempre qualcosa da scoprire", "curious, there's always something to discover")
        }
        
        // random() throws NoSuchElementException on an empty list, so every branch of
        // timeObservations must keep at least one line per language; Lang.tList is assumed to
        // return only the list for the active language.
        val baseObs = timeObservations.random()
        // Only {biome_feeling} is filled in here; {trainer} is left untouched in the returned
        // text, so the caller must substitute it or the placeholder reaches the player verbatim.
        return baseObs.replace("{biome_feeling}", biomeFeeling)
    }
    
    /**
     * Generate random thoughts based on nature
     */
    private fun generateThought(nature: String, species: String, types: List<String>): String {
        // The nature is lowercased before matching, so "Brave" and "brave" both pick the brave
        // set; natures not named here, and the empty string, use the default set.
        val thoughts = when (nature.lowercase()) {
            "gentle", "modest", "calm" -> Lang.tList(
                listOf(
                    "Mi chiedo spesso cosa significhi essere forti. Non credo sia solo vincere battaglie. È anche proteggere, amare, perdonare.",
                    "A volte penso a tutti i Pokemon del mondo. Ognuno con la sua storia, i suoi sogni. È incredibile, no?",
                    "Credo che il tempo passato con chi ami non sia mai sprecato. Anche se non facciamo niente di speciale.",
                    "Ho capito che non devo essere perfetto. Devo solo fare del mio meglio ogni giorno. Ed è abbastanza.",
                    "Mi domando se i Pokemon selvatici siano felici. Liberi ma soli... O forse hanno le loro famiglie."
                ),
                listOf(
                    "I often wonder what it means to be strong. I don't think it's just winning battles. It's also about protecting, loving, forgiving.",
                    "Sometimes I think about all the Pokemon in the world. Each with their own story, their own dreams. Incredible, isn't it?",
                    "I believe time spent with those you love is never wasted. Even if we're not doing anything special.",
                    "I've realized I don't have to be perfect. I just have to do my best every day. And that's enough.",
                    "I wonder if wild Pokemon are happy. Free but alone... Or maybe they have their own families."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Penso che il vero coraggio sia ammettere quando hai paura. E combattere lo stesso.",
                    "Ogni battaglia mi insegna qualcosa. Anche quelle che perdo. Soprattutto quelle che perdo.",
                    "Mi chiedo quale sarà la mia sfida più grande. E se sarò pronto quando arriverà.",
                    "Credo nella lealtà sopra ogni cosa. Per {trainer} farei qualsiasi cosa.",
                    "A volte penso ai Pokemon leggendari. Chissà se anche loro hanno dubbi e paure come noi."
                ),
                listOf(
                    "I think true courage is admitting when you're afraid. And fighting anyway.",
                    "Every battle teaches me something. Even the ones I lose. Especially the ones I lose.",
                    "I wonder what my greatest challenge will be. And if I'll be ready when it comes.",
                    "I believe in loyalty above all else. I'd do anything for {trainer}.",
                    "Sometimes I think about legendary Pokemon. I wonder if they too have doubts and fears like us."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sai cosa penso? Che la vita è troppo corta per essere sempre seri! Bisogna ridere di più!",
                    "Mi chiedo perché gli adulti si preoccupano sempre. Le cose si sistemano, no? Di solito!",
                    "Penso che tutti dovrebbero avere almeno un migliore amico. Io ho {trainer}!",
                    "A volte mi chiedo com'è essere un Pokemon volante. Dev'essere FANTASTICO! Whoooosh!",
                    "Credo che ogni giorno sia un'avventura. Basta saper guardare con occhi curiosi!"
                ),
                listOf(
                    "You know what I think? Life's too short to always be serious! We need to laugh more!",
                    "I wonder why grown-ups always worry. Things work out, right? Usually!",
                    "I think everyone should have at least one best friend. I have {trainer}!",
                    "Sometimes I wonder what it's like being a Flying Pokemon. It must be AMAZING! Whoooosh!",
                    "I believe every day is an adventure. You just need to look with curious eyes!"
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Penso che la modestia sia sopravvalutata. Se sei bravo, perché nasconderlo?",
                    "Mi chiedo perché alcuni Pokemon si impegnano così tanto. Io ottengo tutto con stile, naturalmente.",
                    "Credo che il segreto del successo sia credere in se stessi. E io ci credo TANTISSIMO.",
                    "A volte penso che gli altri siano gelosi di me. Li capisco, in effetti.",
                    "Riflettevo su quanto sono cresciuto. Ero già fantastico prima, ora sono... PIÙ fantastico."
                ),
                listOf(
                    "I think modesty is overrated. If you're good, why hide it?",
                    "I wonder why some Pokemon try so hard. I get everything done with style, naturally.",
                    "I believe the secret to success is believing in yourself. And I believe in myself A LOT.",
                    "Sometimes I think others are jealous of me. I understand them, honestly.",
                    "I was reflecting on how much I've grown. I was already fantastic before, now I'm... MORE fantastic."
                )
            )
            "bashful", "timid" -> Lang.tList(
                listOf(
                    "A volte mi chiedo se gli altri pensano che sono strano... Spero di no.",
                    "Penso che va bene avere paura. L'importante è non lasciare che la paura ti fermi del tutto.",
                    "Mi domando se un giorno sarò più coraggioso. Forse stando con {trainer} imparerò.",
                    "Credo che le persone gentili siano le più forti. Essere gentili richiede tanto coraggio.",
                    "A volte penso che il silenzio dica più di mille parole. Ma poi mi sento solo..."
                ),
                listOf(
                    "Sometimes I wonder if others think I'm weird... I hope not.",
                    "I think it's okay to be afraid. The important thing is not letting fear stop you completely.",
                    "I wonder if one day I'll be braver. Maybe by being with {trainer} I'll learn.",
                    "I believe kind people are the strongest. Being kind takes a lot of courage.",
                    "Sometimes I think silence says more than a thousand words. But then I feel lonely..."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Mi chiedo cosa ci riserva il futuro. È eccitante e spaventoso insieme.",
                    "Penso che l'amicizia sia la cosa più importante. Più delle vittorie, più della forza.",
                    "A volte mi fermo a pensare a quanto sono fortunato. Ad avere {trainer}, ad essere qui.",
                    "Credo che ogni Pokemon abbia un talento speciale. Il mio è... ancora da scoprire forse!",
                    "Mi domando se i miei sogni si avvereranno. Ci credo, ma a volte ho dei dubbi."
                ),
                listOf(
                    "I wonder what the future holds for us. It's exciting and scary at the same time.",
                    "I think friendship is the most important thing. More than victories, more than strength.",
                    "Sometimes I stop to think about how lucky I am. To have {trainer}, to be here.",
                    "I believe every Pokemon has a special talent. Mine is... still to be discovered maybe!",
                    "I wonder if my dreams will come true. I believe so, but sometimes I have doubts."
                )
            )
        }
        
        // Picks uniformly from the chosen nature's lines; as with observations, the list must not
        // be empty and any {trainer} placeholder is left for the caller to replace.
        return thoughts.random()
    }
    
}
