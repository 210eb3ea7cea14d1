/*
 * Produces occasional in-character Italian lines for a creature, based on its primary type and its
 * nature. A private table maps eleven lowercase type names to SpeciesInfo records. Each public
 * method first rolls a random chance, then looks up the record, picks a random entry and wraps it
 * in wording chosen by the nature. A method returns null when the roll fails, when the type is not
 * in the table, or, for some natures, when there is no wording, so callers should read null as
 * "say nothing this time". The object holds no mutable state, so the methods can be called in any
 * order, but results change from call to call because they draw from the default
 * kotlin.random.Random generator.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * SpeciesKnowledge - Conoscenza specifica della linea evolutiva
 * 
 * Ogni Fakemon ha comportamenti basati sulla sua SPECIE (primaryType):
 * - Pokemon Fuoco hanno bisogno di calore
 * - Pokemon Acqua vogliono bagnarsi
 * - Ogni specie ha paure e comportamenti INNATI
 */
object SpeciesKnowledge {
    
    /**
     * Conoscenza innata per tipo primario del Fakemon
     */
    private val typeKnowledge = mapOf(
        "fire" to SpeciesInfo(
            habitat = "vulcani, deserti caldi, zone geotermiche",
            diet = "energia termica, cibi piccanti, carbone",
            behaviors = listOf(
                "Mi scaldo al sole per ricaricarmi",
                "La mia temperatura interna puo' fondere il metallo",
                "Quando sono felice, piccole fiamme danzano intorno a me",
                "Dormo vicino a fonti di calore"
            ),
            funFacts = listOf(
                "Sapevi che i Pokemon Fuoco non possono prendere freddo?",
                "La nostra fiamma riflette le nostre emozioni!",
                "Possiamo controllare la temperatura del nostro corpo",
                "Il fuoco dentro di noi brucia fin dalla nascita"
            ),
            fears = listOf("acqua profonda", "pioggia battente", "grotte umide"),
            likes = listOf("sole", "calore", "cibi piccanti", "competizione")
        ),
        
        "water" to SpeciesInfo(
            habitat = "oceani, laghi, fiumi, zone umide",
            diet = "alghe, pesci piccoli, plancton, acqua pura",
            behaviors = listOf(
                "Devo bagnarmi regolarmente per stare bene",
                "Posso respirare sott'acqua per ore",
                "Nuoto piu' veloce di quanto tu possa correre!",
                "L'acqua mi calma e mi rigenera"
            ),
            funFacts = listOf(
                "I Pokemon Acqua possono sentire le vibrazioni nell'acqua!",
                "La nostra pelle deve restare umida",
                "Possiamo comunicare con suoni subacquei",
                "L'acqua del nostro corpo e' purissima"
            ),
            fears = listOf("siccita'", "luoghi aridi", "elettricita'"),
            likes = listOf("pioggia", "nuotare", "luoghi freschi", "pesci")
        ),
        
        "grass" to SpeciesInfo(
            habitat = "foreste, prati, giardini, giungle",
            diet = "luce solare, acqua, nutrienti del terreno",
            behaviors = listOf(
                "Faccio la fotosintesi quando c'e' il sole",
                "Le mie foglie fremono quando sono emozionato",
                "Posso sentire la salute delle piante intorno a me",
                "Mi piace radicarmi in un buon terreno"
            ),
            funFacts = listOf(
                "I Pokemon Erba possono comunicare con le piante!",
                "Produciamo ossigeno quando siamo felici",
                "Le nostre foglie cambiano colore con le stagioni",
                "Possiamo curare altri Pokemon con le nostre erbe"
            ),
            fears = listOf("fuoco", "freddo intenso", "inquinamento"),
            likes = listOf("sole", "pioggia leggera", "terra fertile", "altri Pokemon Erba")
        ),
        
        "electric" to SpeciesInfo(
            habitat = "centrali elettriche, zone temporalesche, citta'",
            diet = "elettricita', energia, onde elettromagnetiche",
            behaviors = listOf(
                "Accumulo elettricita' statica quando corro",
                "I miei fulmini possono illuminare una citta'!",
                "A volte do la scossa senza volerlo... ops!",
                "Mi carico durante i temporali"
            ),
            funFacts = listOf(
                "I Pokemon Elettro possono alimentare dispositivi!",
                "La nostra elettricita' segue le nostre emozioni",
                "Possiamo sentire i campi elettromagnetici",
                "Non prendiamo mai la scossa tra di noi"
            ),
            fears = listOf("terra", "isolamento", "acqua quando scarichi"),
            likes = listOf("temporali", "energia", "velocita'", "tecnologia")
        ),
        
        "psychic" to SpeciesInfo(
            habitat = "luoghi tranquilli, templi, zone ad alta energia psichica",
            diet = "energia mentale, meditazione, sogni",
            behaviors = listOf(
                "Medito per rafforzare i miei poteri",
                "A volte leggo i pensieri senza volerlo",
                "Posso muovere oggetti con la mente",
                "Vedo cose che altri non possono vedere"
            ),
            funFacts = listOf(
                "I Pokemon Psico possono comunicare telepaticamente!",
                "I nostri poteri crescono con la concentrazione",
                "Possiamo vedere il futuro... a volte",
                "La nostra mente e' piu' forte del nostro corpo"
            ),
            fears = listOf("oscurita'", "pensieri caotici", "fantasmi"),
            likes = listOf("silenzio", "meditazione", "enigmi", "conoscenza")
        ),
        
        "ghost" to SpeciesInfo(
            habitat = "cimiteri, case abbandonate, luoghi infestati",
            diet = "paura, energia spirituale, ombre",
            behaviors = listOf(
                "Posso attraversare i muri!",
                "Mi piace fare scherzi spaventosi... buu!",
                "Fluttuo invece di camminare",
                "La notte e' il mio momento preferito"
            ),
            funFacts = listOf(
                "I Pokemon Spettro non sono morti... siamo diversi!",
                "Possiamo diventare invisibili a piacimento",
                "Sentiamo gli spiriti intorno a noi",
                "Non dormiamo mai veramente"
            ),
            fears = listOf("luce intensa", "essere dimenticati", "purificazione"),
            likes = listOf("notte", "ombre", "scherzi", "misteri")
        ),
        
        "dragon" to SpeciesInfo(
            habitat = "montagne altissime, grotte ancestrali, luoghi leggendari",
            diet = "energia elementale, gemme, meteoriti",
            behaviors = listOf(
                "La mia stirpe risale a ere antiche",
                "Il ruggito di un drago fa tremare la terra",
                "Custodiamo tesori e segreti",
                "Rispetto solo chi dimostra valore"
            ),
            funFacts = listOf(
                "I draghi vivono per secoli!",
                "Il nostro sangue e' intriso di potere antico",
                "Ogni drago ha un tesoro che protegge",
                "Siamo i discendenti dei Pokemon primordiali"
            ),
            fears = listOf("ghiaccio", "altri draghi piu' forti", "fairy"),
            likes = listOf("onore", "battaglie epiche", "tesori", "leggende")
        ),
        
        "dark" to SpeciesInfo(
            habitat = "luoghi bui, vicoli, foreste oscure",
            diet = "emozioni negative, ombre, oscurita'",
            behaviors = listOf(
                "Mi muovo meglio nell'ombra",
                "Non sono malvagio... solo incompreso",
                "Uso l'inganno come tattica, non come stile di vita",
                "La luce mi da' fastidio agli occhi"
            ),
            funFacts = listOf(
                "I Pokemon Dark non sono cattivi per natura!",
                "L'oscurita' ci protegge e ci nutre",
                "Possiamo vedere perfettamente al buio",
                "Le nostre mosse ignorano le difese mentali"
            ),
            fears = listOf("luce accecante", "fairy", "essere giudicati"),
            likes = listOf("notte", "liberta'", "astuzia", "indipendenza")
        ),
        
        "fairy" to SpeciesInfo(
            habitat = "prati fatati, foreste incantate, giardini magici",
            diet = "magia, luce lunare, fiori, dolci",
            behaviors = listOf(
                "Lascio polvere di stelle quando cammino",
                "Posso sentire la magia nell'aria",
                "Proteggo la natura e gli innocenti",
                "Canto quando sono felice"
            ),
            funFacts = listOf(
                "I Pokemon Fairy sono immuni ai draghi!",
                "La nostra magia e' la piu' antica",
                "Possiamo benedire altri Pokemon",
                "La luna piena ci rende piu' forti"
            ),
            fears = listOf("veleno", "acciaio", "luoghi inquinati"),
            likes = listOf("fiori", "magia", "luna", "armonia")
        ),
        
        "fighting" to SpeciesInfo(
            habitat = "dojo, palestre, montagne per allenamento",
            diet = "proteine, cibi energetici, spirito guerriero",
            behaviors = listOf(
                "Mi alleno ogni giorno senza eccezioni",
                "Il mio pugno puo' spaccare rocce",
                "Rispetto ogni avversario",
                "La disciplina e' la mia forza"
            ),
            funFacts = listOf(
                "I Pokemon Lotta si allenano anche nel sonno!",
                "I nostri muscoli sono piu' densi dell'acciaio",
                "Possiamo sentire l'aura di combattimento",
                "Mai sottovalutare un avversario"
            ),
            fears = listOf("attacchi psichici", "volare", "ingiustizia"),
            likes = listOf("allenamento", "sfide", "onore", "proteine")
        ),
        
        "normal" to SpeciesInfo(
            habitat = "praticamente ovunque, citta', campagna",
            diet = "di tutto un po', cibi comuni",
            behaviors = listOf(
                "Mi adatto a qualsiasi situazione",
                "Non ho poteri speciali, ma ho cuore!",
                "Sono amichevole con quasi tutti",
                "La mia forza e' la versatilita'"
            ),
            funFacts = listOf(
                "I Pokemon Normali sono i piu' adattabili!",
                "Possiamo imparare mosse di ogni tipo",
                "Siamo resistenti a molte cose",
                "La nostra 'normalita' e' la nostra forza"
            ),
            fears = listOf("fantasmi", "combattimenti intensi"),
            likes = listOf("cibo", "amicizia", "routine", "tranquillita'")
        )
    )
    
    /**
     * Immutable record of one type's innate knowledge. The four lists feed List.random(), which
     * throws NoSuchElementException on an empty list, so every list placed in the table needs at
     * least one entry. The shown entries have between two and four.
     */
    data class SpeciesInfo(
        val habitat: String,
        val diet: String,
        val behaviors: List<String>,
        val funFacts: List<String>,
        val fears: List<String>,
        val likes: List<String>
    )
    
    /**
     * Condivide un fatto sulla specie
     */
    fun shareFunFact(primaryType: String, nature: String): String? {
        // nextFloat() returns a value in [0, 1), so the method continues only when the roll is at
        // most 0.08, which is about 8% of calls. The other calls return null before any lookup,
        // and the roll is spent even when the type turns out to be unknown.
        if (Random.nextFloat() > 0.08) return null
        
        // The key is lowercased, so "Fire" and "FIRE" both match "fire". Any type outside the
        // eleven table keys ends the method with null.
        val info = typeKnowledge[primaryType.lowercase()] ?: return null
        // Picks one of the type's four facts, each with equal chance.
        val fact = info.funFacts.random()
        
        // The nature is lowercased and matched exactly. For example, shareFunFact("Fire", "Jolly")
        // passes the roll, finds the fire record and returns "Ehi, lo sapevi? <fact> Figo, no?!".
        // An unlisted nature such as "adamant" falls to the generic "Sai cosa?" wording, so after
        // the lookup this method always returns text.
        return when (nature.lowercase()) {
            "calm" -> "Un fatto interessante: $fact"
            "brave" -> "$fact Questo e' il potere della mia specie!"
            "jolly" -> "Ehi, lo sapevi? $fact Figo, no?!"
            "sassy" -> "Ovviamente tu non lo sai, ma... $fact"
            "timid" -> "U-um... $fact ...se ti interessa..."
            else -> "Sai cosa? $fact"
        }
    }
    
    /**
     * Parla dell'habitat naturale della specie rispetto al bioma attuale
     */
    fun talkAboutHabitat(primaryType: String, currentBiome: String, nature: String): String? {
        // The gate is 0.06, so the method continues on about 6% of calls. This is a lower chance
        // than the fact, likes and behavior methods.
        if (Random.nextFloat() > 0.06) return null
        
        // The table lookup comes before the biome check, so a type missing from the table returns
        // null here whatever the biome is.
        val info = typeKnowledge[primaryType.lowercase()] ?: return null
        
        // Controlla se il bioma corrisponde all'habitat del tipo
        val isHome = when (primaryType.lowercase()) {
            "fire" -> currentBiome.contains("desert", true) || currentBiome.contains("nether", true)
            "water" -> currentBiome.contains("ocean", true) || currentBiome.contains("river", true)
            "grass" -> currentBiome.contains("forest", true) || currentBiome.contains("jungle", true)
            "ice" -> currentBiome.contains("snow", true) || currentBiome.contains("ice", true)
            else -> false
        }
        
        // isHome comes from a case-insensitive substring test on the biome name. For example,
        // "minecraft:deep_ocean" contains "ocean", so a water type counts as home there. For
        // electric, psychic and the other table types not named in the when, isHome is always
        // false, so they only ever reach the away branch.
        return if (isHome) {
            // The home branch always yields text. Lonely, calm and jolly get their own wording,
            // and every other nature gets the generic "Qui mi sento bene" line.
            when (nature.lowercase()) {
                "lonely" -> "Questo posto... mi ricorda da dove vengo. ${info.habitat}..."
                "calm" -> "Mi sento a casa qui. Noi viviamo in ${info.habitat}."
                "jolly" -> "Questo posto! Mi ricorda casa! Il mio habitat naturale e' ${info.habitat}!"
                else -> "Il mio habitat naturale e' ${info.habitat}. Qui mi sento bene."
            }
        } else {
            // The away branch has text only for timid and brave. Any other nature returns null
            // even though the roll succeeded. For example, a fire type in "plains" with nature
            // "calm" produces nothing.
            when (nature.lowercase()) {
                "timid" -> "Q-questo posto e' diverso da ${info.habitat} dove sono cresciuto..."
                "brave" -> "Non e' il mio habitat naturale, ma mi adatto! Vengo da ${info.habitat}."
                else -> null
            }
        }
    }
    
    /**
     * Ammette una paura INNATA legata al tipo
     */
    fun admitNaturalFear(primaryType: String, nature: String, friendship: Int): String? {
        // Friendship is checked before the roll, so no random number is drawn when friendship is
        // below 150. A value of exactly 150 passes.
        if (friendship < 150) return null // Solo con alta amicizia
        // After the friendship check, only about 5% of calls go on. This makes fear admissions the
        // rarest line.
        if (Random.nextFloat() > 0.05) return null
        
        // Same lowercased lookup as the other methods: an unknown type yields null.
        val info = typeKnowledge[primaryType.lowercase()] ?: return null
        // Fear lists are shorter than the others: three entries for most types and two for normal.
        // Each listed fear is equally likely.
        val fear = info.fears.random()
        
        // Every nature gets text here; unlisted natures use the plain "debolezza naturale"
        // sentence. The fear string is inserted as it is, lowercase, in the middle of the
        // sentence.
        return when (nature.lowercase()) {
            "timid" -> "*sussurro* Ho paura di $fear... e' normale per la mia specie..."
            "sassy" -> "Ok, non dirlo a nessuno, ma $fear mi fa un po'... nervoso."
            "brave" -> "Non lo dico a tutti, ma... i Pokemon come me temono $fear."
            "calm" -> "Devo ammettere che $fear mi mette a disagio. E' istintivo."
            else -> "La mia specie ha una debolezza naturale: $fear."
        }
    }
    
    /**
     * Parla di cosa gli piace (legato al tipo)
     */
    fun talkAboutLikes(primaryType: String, nature: String): String? {
        // The gate is 0.07, so likes come up on about 7% of calls.
        if (Random.nextFloat() > 0.07) return null
        
        val info = typeKnowledge[primaryType.lowercase()] ?: return null
        // Each type has four likes, and one is chosen uniformly.
        val like = info.likes.random()
        
        // For "brave" the like opens the sentence as stored, lowercase. For example, grass with
        // "Brave" can give "sole mi da' forza! E' nel mio sangue!". Unlisted natures fall to "Mi
        // piace molto".
        return when (nature.lowercase()) {
            "jolly" -> "Adoro $like! E' la cosa migliore di sempre!"
            "timid" -> "M-mi piace $like... spero non sia strano..."
            "calm" -> "Trovo pace in $like. Mi rilassa."
            "brave" -> "$like mi da' forza! E' nel mio sangue!"
            "sassy" -> "Se proprio vuoi saperlo, mi piace $like. Molto."
            else -> "Mi piace molto $like."
        }
    }
    
    /**
     * Mostra comportamento tipico della specie
     */
    fun showSpeciesBehavior(primaryType: String, nature: String): String? {
        // The 0.1 gate is the highest in the object, so about 10% of calls produce a behavior
        // line.
        if (Random.nextFloat() > 0.1) return null
        
        // Types outside the table return null here, as in the other methods.
        val info = typeKnowledge[primaryType.lowercase()] ?: return null
        // The chosen behavior sentence is returned word for word, with no wording added around it,
        // unlike the other methods.
        return info.behaviors.random()
    }
}
