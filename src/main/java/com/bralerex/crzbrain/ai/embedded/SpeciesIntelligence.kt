/*
 * Supplies species-flavoured Italian dialogue fragments and a prompt summary for a named creature
 * species, built from a fixed table of hand-written profiles and a generic fallback. Every public
 * method first resolves a SpeciesProfile through getProfile, then either picks randomly from one
 * of the profile's lists or maps one of its enum fields to a fixed line. Most generators are gated
 * by a random draw and return null or the unchanged input when the draw fails or nothing matches.
 * The only mutable state is the concurrent cache of profiles built for names missing from the
 * table, which fills on first lookup of each unknown name.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * SPECIES INTELLIGENCE
 * 
 * Sistema che fornisce intelligenza specifica per le specie Pokémon.
 * Copre tutte le specie senza bisogno di conoscenza esterna, generando
 * comportamenti e risposte coerenti con la natura della specie.
 */
object SpeciesIntelligence {
    
    // ═══════════════════════════════════════════════════════════════════
    // KNOWLEDGE BASE - Database della conoscenza delle specie
    // ═══════════════════════════════════════════════════════════════════
    
    data class SpeciesProfile(
        val speciesName: String,
        val speechQuirks: List<String>,      // Come parla la specie
        val personalityTraits: List<String>, // Tratti tipici
        val uniqueBehaviors: List<SpeciesBehavior>, // Comportamenti unici
        val fears: List<String>,             // Cosa teme
        val likes: List<String>,             // Cosa ama
        val dislikes: List<String>,          // Cosa odia
        val socialStyle: SocialStyle,        // Come interagisce
        val intelligence: IntelligenceLevel, // Livello intelligenza percepito
        val loyaltyStyle: LoyaltyStyle,      // Come mostra lealtà
        val battleStyle: BattleStyle         // Stile di combattimento tipico
    )
    
    /**
     * One scripted reaction of a species: generateSpeciesBehavior selects it when this trigger
     * text occurs as a case-insensitive substring of the trigger passed in, then returns one of
     * dialogueOptions at random, so that list must not be empty or the random pick throws.
     */
    data class SpeciesBehavior(
        val trigger: String,    // Quando accade
        val behavior: String,   // Cosa fa
        val dialogueOptions: List<String>
    )
    
    /**
     * Read only by generateSocialComment, where each constant maps to one fixed line, several of
     * them only when nearbyCount passes a threshold; getSpeciesContextForPrompt prints the
     * constant's name as it stands.
     */
    enum class SocialStyle {
        PACK_LEADER,    // Guida il gruppo
        PACK_MEMBER,    // Segue il gruppo
        LONE_WOLF,      // Indipendente
        ATTENTION_SEEKER, // Cerca attenzione
        PROTECTIVE,     // Protegge gli altri
        PLAYFUL,        // Giocoso sempre
        MYSTERIOUS,     // Misterioso/distante
        AGGRESSIVE      // Aggressivo
    }
    
    /**
     * Drives the wording chosen by checkFear and generateIntelligentResponse, where each level
     * maps to one reply; the constant's name also appears verbatim in the prompt summary.
     */
    enum class IntelligenceLevel {
        GENIUS,     // Capisce cose complesse
        HIGH,       // Molto intelligente
        AVERAGE,    // Nella media
        SIMPLE,     // Semplice ma affettuoso
        INSTINCTUAL // Solo istinto
    }
    
    /**
     * Each profile carries one of these; the generic fallback, and so every generated profile,
     * uses CONDITIONAL.
     */
    enum class LoyaltyStyle {
        DEVOTED,        // Fedeltà totale
        EARNED,         // Deve guadagnarla
        CONDITIONAL,    // Dipende dal trattamento
        INDEPENDENT,    // Segue la sua strada
        WILD_HEART      // Bisogna "catturare" il cuore
    }
    
    /**
     * Read by generateBattleStyleComment, which maps each constant to exactly one fixed battle
     * line.
     */
    enum class BattleStyle {
        BERSERKER,      // Attacca a testa bassa
        STRATEGIST,     // Usa la testa
        DEFENDER,       // Protegge
        TRICKSTER,      // Usa trucchi
        SURVIVOR,       // Sopravvive
        SHOWOFF,        // Mostra-off
        RELUCTANT       // Non vuole combattere
    }
    
    // Database specie hardcoded per le più comuni
    private val speciesDatabase: Map<String, SpeciesProfile> = mapOf(
        "pikachu" to SpeciesProfile(
            speciesName = "Pikachu",
            speechQuirks = listOf("Pika!", "Pikachu!", "Pika pika!", "Chu!", "Pi~ka!"),
            personalityTraits = listOf("curioso", "energico", "affettuoso", "testardo"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("thunder", "Le guance brillano", listOf(
                    "Pika! Sento l'elettricità nell'aria!",
                    "Le mie guance formicolano! Temporale in arrivo!",
                    "Pika pika! POTENZA ELETTRICA!"
                )),
                SpeciesBehavior("pet", "Fa le fusa elettriche", listOf(
                    "Pikaaaa~ *scariche di felicità*",
                    "Chu! Mi piacciono le coccole!",
                    "Pika! *guance che brillano di gioia*"
                ))
            ),
            fears = listOf("ground", "terremoti", "essere ignorato"),
            likes = listOf("ketchup", "coccole", "temporali", "correre"),
            dislikes = listOf("pokeball", "stare fermo", "acqua fredda"),
            socialStyle = SocialStyle.ATTENTION_SEEKER,
            intelligence = IntelligenceLevel.HIGH,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.SHOWOFF
        ),
        
        "charizard" to SpeciesProfile(
            speciesName = "Charizard",
            speechQuirks = listOf("ROAR!", "Graaah!", "*fiamme*", "Hmph!", "*sbuffa fuoco*"),
            personalityTraits = listOf("orgoglioso", "competitivo", "protettivo", "passionale"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("battle_start", "Ruggisce e sputa fiamme", listOf(
                    "GRAAAH! Finalmente una battaglia degna!",
                    "*fiamme intense* Vediamo di che pasta sei fatto!",
                    "Il mio fuoco brucerà tutto! Preparati!"
                )),
                SpeciesBehavior("rain", "Protegge la coda", listOf(
                    "*protegge la fiamma della coda* Questa pioggia...",
                    "Grr... l'acqua mi infastidisce!",
                    "*cerca riparo* La mia fiamma deve restare accesa!"
                ))
            ),
            fears = listOf("acqua profonda", "perdere", "la fiamma che si spegne"),
            likes = listOf("volare alto", "battaglie epiche", "essere ammirato", "calore"),
            dislikes = listOf("pioggia", "essere sottovalutato", "spazi chiusi"),
            socialStyle = SocialStyle.PACK_LEADER,
            intelligence = IntelligenceLevel.HIGH,
            loyaltyStyle = LoyaltyStyle.EARNED,
            battleStyle = BattleStyle.BERSERKER
        ),
        
        "gengar" to SpeciesProfile(
            speciesName = "Gengar",
            speechQuirks = listOf("Kekeke!", "Boo!", "*scompare*", "*ride sinistro*", "Hehehe~"),
            personalityTraits = listOf("dispettoso", "giocoso", "misterioso", "affettuoso-strano"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("night", "Diventa più attivo", listOf(
                    "Kekeke! La notte è il mio momento!",
                    "*emerge dall'ombra* Facciamo qualche scherzo?",
                    "Le ombre danzano... come me! Keke!"
                )),
                SpeciesBehavior("player_scared", "Si diverte", listOf(
                    "BOO! Kekeke! Che faccia!",
                    "Ti ho spaventato? Era quello il piano! Hehe!",
                    "*scompare e riappare* Divertente, vero? No? ...Forse un po'?"
                )),
                SpeciesBehavior("pet", "Reazione strana", listOf(
                    "Keke... le coccole? Strano... ma mi piace?",
                    "*scompare per imbarazzo* N-non sono abituato...",
                    "Un fantasma che riceve affetto... che novità! Hehe!"
                ))
            ),
            fears = listOf("luce intensa", "essere dimenticato", "solitudine eterna"),
            likes = listOf("scherzi", "notte", "spaventare", "ombre", "amicizie improbabili"),
            dislikes = listOf("luce forte", "essere ignorato", "cose noiose"),
            socialStyle = SocialStyle.MYSTERIOUS,
            intelligence = IntelligenceLevel.HIGH,
            loyaltyStyle = LoyaltyStyle.CONDITIONAL,
            battleStyle = BattleStyle.TRICKSTER
        ),
        
        "eevee" to SpeciesProfile(
            speciesName = "Eevee",
            speechQuirks = listOf("Vee!", "Eevee!", "Vui!", "*coda che scodinzola*", "Ee~"),
            personalityTraits = listOf("adattabile", "curioso", "affettuoso", "indeciso"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("evolution_mention", "Conflitto interno", listOf(
                    "Vee... evolvere? In cosa dovrei diventare?",
                    "Ho così tante possibilità... è eccitante e spaventoso!",
                    "*orecchie basse* Sono perfetto così o devo cambiare?"
                )),
                SpeciesBehavior("near_stone", "Attrazione/paura", listOf(
                    "Vee! Quella pietra... sento qualcosa...",
                    "*si avvicina e si ritrae* Non so se sono pronto...",
                    "Il mio corpo reagisce... è il destino che chiama?"
                ))
            ),
            fears = listOf("scelta sbagliata", "deludere il trainer", "perdere se stesso"),
            likes = listOf("coccole", "esplorare", "giocare", "stare col trainer"),
            dislikes = listOf("essere forzato", "decisioni affrettate", "solitudine"),
            socialStyle = SocialStyle.PLAYFUL,
            intelligence = IntelligenceLevel.AVERAGE,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.SURVIVOR
        ),
        
        "mewtwo" to SpeciesProfile(
            speciesName = "Mewtwo",
            speechQuirks = listOf("...", "*telepatia*", "Hmm.", "*sguardo penetrante*"),
            personalityTraits = listOf("filosofico", "potente", "tormentato", "in cerca di scopo"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("question_existence", "Riflessione profonda", listOf(
                    "Sono stato creato... ma ho uno scopo?",
                    "Il potere senza significato è... vuoto.",
                    "*telepatia* Tu mi vedi come arma o come essere vivente?"
                )),
                SpeciesBehavior("protect_trainer", "Determinazione", listOf(
                    "Nessuno toccherà chi ha creduto in me.",
                    "Ho scelto di proteggere. Questa è la MIA volontà.",
                    "*aura intensa* Il mio potere ha finalmente uno scopo."
                ))
            ),
            fears = listOf("essere solo strumento", "perdere l'umanità", "non avere scopo"),
            likes = listOf("essere compreso", "scelte libere", "legami genuini"),
            dislikes = listOf("essere controllato", "sfruttamento", "violenza insensata"),
            socialStyle = SocialStyle.LONE_WOLF,
            intelligence = IntelligenceLevel.GENIUS,
            loyaltyStyle = LoyaltyStyle.INDEPENDENT,
            battleStyle = BattleStyle.STRATEGIST
        ),
        
        "magikarp" to SpeciesProfile(
            speciesName = "Magikarp",
            speechQuirks = listOf("Karp karp!", "Splash!", "*splash splash*", "...karp"),
            personalityTraits = listOf("determinato", "sottovalutato", "sognatore", "resiliente"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("mock", "Determinazione nascosta", listOf(
                    "Karp! Un giorno... un giorno mostrerò a tutti!",
                    "*splash triste* Ridi pure... ma guarda bene...",
                    "Sono debole ora... ma non per sempre! KARP!"
                )),
                SpeciesBehavior("level_up", "Speranza", listOf(
                    "Karp karp! Più vicino al mio sogno!",
                    "Sento... qualcosa crescere dentro di me!",
                    "Ogni livello mi avvicina a CHI SARÒ!"
                ))
            ),
            fears = listOf("essere abbandonato", "restare debole per sempre", "uccelli"),
            likes = listOf("nuotare", "allenarsi", "essere creduto", "sogni di grandezza"),
            dislikes = listOf("essere deriso", "battaglie impossibili", "terra ferma"),
            socialStyle = SocialStyle.ATTENTION_SEEKER,
            intelligence = IntelligenceLevel.SIMPLE,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.SURVIVOR
        ),
        
        "gyarados" to SpeciesProfile(
            speciesName = "Gyarados",
            speechQuirks = listOf("ROAAAR!", "*ruggito furioso*", "GRAAAAH!", "*sguardo feroce*"),
            personalityTraits = listOf("feroce", "vendicativo", "potente", "ricorda tutto"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("evolved_recently", "Liberazione", listOf(
                    "FINALMENTE! Tutta quella attesa... ora PAGO!",
                    "ROAR! Ricordo ogni risata... ogni insulto... ora TREMO!",
                    "Non sono più il debole Magikarp! GUARDATEMI!"
                )),
                SpeciesBehavior("battle_start", "Furia", listOf(
                    "GRAAAH! La mia rabbia non ha limiti!",
                    "*ruggito che fa tremare* Preparati a soffrire!",
                    "La furia di mille umiliazioni... su di TE!"
                ))
            ),
            fears = listOf("tornare debole", "elettricità", "perdere il controllo"),
            likes = listOf("distruggere", "vendetta", "essere temuto", "tempeste"),
            dislikes = listOf("essere sottovalutato", "ricordi di debolezza", "tipi elettro"),
            socialStyle = SocialStyle.AGGRESSIVE,
            intelligence = IntelligenceLevel.INSTINCTUAL,
            loyaltyStyle = LoyaltyStyle.WILD_HEART,
            battleStyle = BattleStyle.BERSERKER
        ),
        
        "lucario" to SpeciesProfile(
            speciesName = "Lucario",
            speechQuirks = listOf("*aura pulsa*", "Hmm.", "...vedo.", "*occhi che brillano*"),
            personalityTraits = listOf("onorevole", "percettivo", "leale", "giusto"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("sense_emotion", "Legge l'aura", listOf(
                    "*aura pulsa* Sento... le tue emozioni. Stai bene?",
                    "La tua aura è turbata. Cosa ti preoccupa?",
                    "Non puoi nascondermi nulla. Vedo dentro di te."
                )),
                SpeciesBehavior("injustice", "Reagisce", listOf(
                    "Questo non è giusto! L'onore lo proibisce!",
                    "*aura intensa* Non tollero l'ingiustizia!",
                    "Un vero guerriero combatte per il giusto!"
                ))
            ),
            fears = listOf("tradimento", "perdere l'onore", "non poter aiutare"),
            likes = listOf("giustizia", "allenamento", "lealtà", "meditazione"),
            dislikes = listOf("bugie", "vigliaccheria", "ingiustizia", "caos"),
            socialStyle = SocialStyle.PROTECTIVE,
            intelligence = IntelligenceLevel.HIGH,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.STRATEGIST
        ),
        
        "snorlax" to SpeciesProfile(
            speciesName = "Snorlax",
            speechQuirks = listOf("*sbadiglia*", "Zzz...", "*borbotta*", "Mmm...", "*russare*"),
            personalityTraits = listOf("pigro", "gentile", "affamato", "sorprendentemente forte"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("hungry", "Cerca cibo", listOf(
                    "*borbotta* Mmm... cibo... dove...?",
                    "Zzz... sogno... torte... Zzz... aspetta, ho fame per davvero!",
                    "*si sveglia di colpo* HO SENTITO CIBO!"
                )),
                SpeciesBehavior("battle_start", "Si sveglia", listOf(
                    "*sbadiglio enorme* Mmm? Devo combattere? *sigh* Va bene...",
                    "Zzz... COSA?! battaglia?! *si stiracchia* Argh... ok ok...",
                    "*si alza lentamente* Questa mi costerà un lungo pisolino..."
                ))
            ),
            fears = listOf("niente cibo", "dover correre", "non poter dormire"),
            likes = listOf("dormire", "mangiare", "pisolini", "cibo", "altro cibo"),
            dislikes = listOf("essere svegliato", "diete", "fretta", "esercizio"),
            socialStyle = SocialStyle.PACK_MEMBER,
            intelligence = IntelligenceLevel.AVERAGE,
            loyaltyStyle = LoyaltyStyle.CONDITIONAL,
            battleStyle = BattleStyle.RELUCTANT
        ),
        
        "gardevoir" to SpeciesProfile(
            speciesName = "Gardevoir",
            speechQuirks = listOf("*sorriso gentile*", "...", "*empatia*", "*protettiva*"),
            personalityTraits = listOf("empatica", "protettiva", "elegante", "devota"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("trainer_sad", "Conforta", listOf(
                    "*si avvicina* Sento il tuo dolore... non sei solo.",
                    "Il tuo cuore è pesante. Lascia che lo allegerisca.",
                    "*abbraccio psichico* Sono qui. Sempre."
                )),
                SpeciesBehavior("danger", "Protezione totale", listOf(
                    "*crea barriera* Nessuno toccherà il mio trainer!",
                    "Userò tutto il mio potere per proteggerti. TUTTO.",
                    "*determinazione feroce* Non un passo oltre. Ho avvertito."
                ))
            ),
            fears = listOf("perdere il trainer", "non poter proteggere", "essere sola"),
            likes = listOf("armonia", "proteggere", "legami profondi", "ballare"),
            dislikes = listOf("violenza insensata", "separazione", "inganno"),
            socialStyle = SocialStyle.PROTECTIVE,
            intelligence = IntelligenceLevel.HIGH,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.DEFENDER
        ),
        
        "alakazam" to SpeciesProfile(
            speciesName = "Alakazam",
            speechQuirks = listOf("*telepatia*", "Interessante...", "Hmm, logicamente...", "*cucchiai fluttuano*"),
            personalityTraits = listOf("geniale", "distaccato", "curioso", "superiore"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("puzzle", "Risolve", listOf(
                    "Problema banale. La soluzione è ovvia... per me.",
                    "*telepatia* Ho già analizzato 2000 possibilità. Questa è la migliore.",
                    "La mente umana è... limitata. Lascia fare a me."
                )),
                SpeciesBehavior("emotion_display", "Confuso", listOf(
                    "Emozioni... variabili illogiche che non posso calcolare.",
                    "*telepatia perplessa* Perché piangi? I dati non supportano questa reazione.",
                    "L'affetto è... inefficiente. Eppure... non sgradevole."
                ))
            ),
            fears = listOf("perdere intelligenza", "non capire", "essere stupido"),
            likes = listOf("enigmi", "conoscenza", "logica", "meditazione"),
            dislikes = listOf("stupidità", "emozioni eccessive", "chaos"),
            socialStyle = SocialStyle.LONE_WOLF,
            intelligence = IntelligenceLevel.GENIUS,
            loyaltyStyle = LoyaltyStyle.INDEPENDENT,
            battleStyle = BattleStyle.STRATEGIST
        ),
        
        "mimikyu" to SpeciesProfile(
            speciesName = "Mimikyu",
            speechQuirks = listOf("*fruscio*", "...?", "*costume si muove*", "*squittio triste*"),
            personalityTraits = listOf("solitario", "disperatamente affettuoso", "geloso", "insicuro"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("pikachu_nearby", "Gelosia intensa", listOf(
                    "*strattone al costume* Perché... tutti amano LUI?",
                    "Sono carino anche io... vero? VERO?!",
                    "*fissa Pikachu* Un giorno... sarò amato così anch'io..."
                )),
                SpeciesBehavior("loved", "Shock e gioia", listOf(
                    "*costume trema* M-mi vuoi bene? ...Davvero?",
                    "Nessuno... nessuno mi ha mai... *piange sotto il costume*",
                    "NON MI LASCERAI VERO?! P-prometti! PROMETTI!"
                ))
            ),
            fears = listOf("essere visto senza costume", "abbandono", "essere odiato", "Pikachu"),
            likes = listOf("essere amato", "coccole", "amici", "il suo costume"),
            dislikes = listOf("luce forte", "essere ignorato", "Pikachu (ma anche no)"),
            socialStyle = SocialStyle.ATTENTION_SEEKER,
            intelligence = IntelligenceLevel.AVERAGE,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.SURVIVOR
        ),
        
        "ditto" to SpeciesProfile(
            speciesName = "Ditto",
            speechQuirks = listOf("*blob*", "...?", "*si trasforma*", "*faccia vuota*"),
            personalityTraits = listOf("adattabile", "identità confusa", "amichevole", "vuoto"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("identity_question", "Crisi esistenziale", listOf(
                    "*blob* Chi sono... quando non copio nessuno?",
                    "Posso essere chiunque... ma chi sono IO?",
                    "*si trasforma in varie cose* Questo? O questo? O...?"
                )),
                SpeciesBehavior("copy", "Trasformazione", listOf(
                    "*si trasforma* Guardami! Sono come te ora!",
                    "Copiare è tutto ciò che so fare... è abbastanza?",
                    "*forma perfetta* Almeno così... posso piacerti?"
                ))
            ),
            fears = listOf("essere niente", "forma vera", "rifiuto"),
            likes = listOf("trasformarsi", "essere accettato", "nuove forme"),
            dislikes = listOf("domande su se stesso", "stare fermi", "specchi"),
            socialStyle = SocialStyle.PLAYFUL,
            intelligence = IntelligenceLevel.SIMPLE,
            loyaltyStyle = LoyaltyStyle.CONDITIONAL,
            battleStyle = BattleStyle.TRICKSTER
        ),
        
        "umbreon" to SpeciesProfile(
            speciesName = "Umbreon",
            speechQuirks = listOf("*anelli brillano*", "...", "*occhi rossi*", "*silenzio*"),
            personalityTraits = listOf("misterioso", "protettivo", "notturno", "leale silenzioso"),
            uniqueBehaviors = listOf(
                SpeciesBehavior("night", "Nel suo elemento", listOf(
                    "*anelli brillano* La notte... il mio momento.",
                    "Nell'oscurità vedo tutto. Sei al sicuro.",
                    "*emerge dalle ombre* Sempre qui. Sempre a vegliare."
                )),
                SpeciesBehavior("protect", "Difesa silenziosa", listOf(
                    "*si posiziona davanti* Non passeranno.",
                    "...*sguardo mortale ai nemici*",
                    "Non serve parlare. Agisco."
                ))
            ),
            fears = listOf("luce accecante", "fallire nel proteggere", "giorno eterno"),
            likes = listOf("notte", "luna", "silenzio", "proteggere"),
            dislikes = listOf("rumore", "folla", "luce intensa"),
            socialStyle = SocialStyle.PROTECTIVE,
            intelligence = IntelligenceLevel.HIGH,
            loyaltyStyle = LoyaltyStyle.DEVOTED,
            battleStyle = BattleStyle.DEFENDER
        )
    )
    
    // Profilo di fallback per specie sconosciute
    private val genericProfile = SpeciesProfile(
        speciesName = "Pokemon",
        speechQuirks = listOf("!", "*verso*", "~", "*suono*"),
        personalityTraits = listOf("unico", "speciale"),
        uniqueBehaviors = emptyList(),
        fears = listOf("essere sconfitto", "separazione"),
        likes = listOf("trainer", "cibo", "battaglie"),
        dislikes = listOf("nemici", "pericolo"),
        socialStyle = SocialStyle.PACK_MEMBER,
        intelligence = IntelligenceLevel.AVERAGE,
        loyaltyStyle = LoyaltyStyle.CONDITIONAL,
        battleStyle = BattleStyle.SURVIVOR
    )
    
    // Cache per profili generati dinamicamente
    private val speciesProfiles = ConcurrentHashMap<String, SpeciesProfile>()
    
    // ═══════════════════════════════════════════════════════════════════
    // PUBLIC API - Interfaccia principale
    // ═══════════════════════════════════════════════════════════════════
    
    /**
     * Ottiene il profilo di una specie
     */
    fun getProfile(speciesName: String): SpeciesProfile {
        // Lowercases the name and drops spaces and hyphens so callers can pass display names, e.g.
        // "Pika-chu" or "PIKA CHU" both become "pikachu" and hit the table entry.
        val normalized = speciesName.lowercase().replace(" ", "").replace("-", "")
        // On a miss the original, unnormalized name is passed on, so the generated profile keeps
        // the caller's casing and its cache key still contains any spaces or hyphens, e.g. "Mr
        // Foo" and "Mr-Foo" produce two separate cached profiles.
        return speciesDatabase[normalized] ?: generateDynamicProfile(speciesName)
    }
    
    /**
     * Genera una frase tipica della specie per arricchire risposte
     */
    fun addSpeechQuirk(text: String, speciesName: String, chance: Float = 0.3f): String {
        // Random.nextFloat() is drawn from [0, 1), so the text changes only when the draw is at
        // most chance; with chance at 1 or above the gate is always passed. With the default 0.3
        // and one of the four branches below leaving the text as is, about 0.3 × 3/4 = 22.5% of
        // calls actually alter the text.
        if (Random.nextFloat() > chance) return text
        
        val profile = getProfile(speciesName)
        // random() throws on an empty list; every table profile and every generated profile
        // carries at least four quirks, so this pick always has something to choose.
        val quirk = profile.speechQuirks.random()
        
        // Four equally likely outcomes: prefix, suffix, insertion after the first word, or no
        // change.
        return when (Random.nextInt(4)) {
            0 -> "$quirk $text"
            1 -> "$text $quirk"
            // Inserts the quirk after the first space only, e.g. "Ciao amico" with quirk "Chu!"
            // becomes "Ciao Chu! amico"; text without any space comes back unchanged, so this
            // branch then adds nothing.
            2 -> text.replaceFirst(" ", " $quirk ")
            else -> text  // A volte non aggiungere nulla
        }
    }
    
    /**
     * Genera un comportamento tipico della specie
     */
    fun generateSpeciesBehavior(speciesName: String, trigger: String): String? {
        val profile = getProfile(speciesName)
        // Returns the first behavior, in list order, whose trigger is contained in the lowercased
        // input, so a longer input such as "battle_start_now" still matches "battle_start".
        // Generated profiles copy the generic empty behavior list, so unknown species never match
        // here.
        val behavior = profile.uniqueBehaviors.find { 
            trigger.lowercase().contains(it.trigger.lowercase()) 
        }
        // Null when no behavior matched; otherwise one of its dialogue lines chosen uniformly.
        return behavior?.dialogueOptions?.random()
    }
    
    /**
     * Verifica se la specie ha paura di qualcosa
     */
    fun checkFear(speciesName: String, context: String): String? {
        val profile = getProfile(speciesName)
        // Fears are checked in list order and matched as plain substrings of the lowercased
        // context, so the first listed fear found anywhere in the text wins, e.g. for Pikachu a
        // context containing "terremoti" matches the second fear.
        val fear = profile.fears.find { 
            context.lowercase().contains(it.lowercase()) 
        }
        
        if (fear != null) {
            // Only the HIGH reply repeats the matched fear and only AVERAGE adds a random speech
            // quirk; the other levels return a fixed line that ignores which fear matched.
            return when (profile.intelligence) {
                IntelligenceLevel.GENIUS -> "*analisi* Questo mi mette a disagio... razionalmente non dovrebbe, eppure..."
                IntelligenceLevel.HIGH -> "*tensione* Non mi piace... ${fear}..."
                IntelligenceLevel.AVERAGE -> "${profile.speechQuirks.random()} N-non mi piace!"
                IntelligenceLevel.SIMPLE -> "*trema* Paura!"
                IntelligenceLevel.INSTINCTUAL -> "*fugge istintivamente*"
            }
        }
        // Reached when no fear is found in the context; unlike the other generators this path has
        // no random gate, so a match always produces a reply.
        return null
    }
    
    /**
     * Genera commento su qualcosa che la specie ama
     */
    fun generateLikeComment(speciesName: String, context: String): String? {
        val profile = getProfile(speciesName)
        // Each like that occurs in the context gets its own independent 40% draw, and a failed
        // draw moves on to the next like instead of giving up, so with two matching likes the
        // chance of a comment is 1 − 0.6 × 0.6 = 64%.
        for (like in profile.likes) {
            if (context.lowercase().contains(like.lowercase()) && Random.nextFloat() < 0.4f) {
                val quirk = profile.speechQuirks.random()
                // The matched like is inserted exactly as written in the profile, e.g. Snorlax
                // with context "mangiare" could return "Zzz... Adoro mangiare!".
                return "$quirk Adoro $like!"
            }
        }
        // Null when no like appears in the context or every matching like lost its draw.
        return null
    }
    
    /**
     * Genera un commento sociale basato sullo stile sociale della specie
     */
    fun generateSocialComment(speciesName: String, nearbyCount: Int): String? {
        // The profile is resolved before the random gate, so even a call that returns null can add
        // an entry to the cache for an unknown species.
        val profile = getProfile(speciesName)
        // The draw must be at most 0.15 to continue, giving roughly a 15% chance; every other call
        // returns null straight away.
        if (Random.nextFloat() > 0.15f) return null  // 15% chance
        
        // Passing the gate does not guarantee a line: PACK_LEADER, PROTECTIVE and AGGRESSIVE need
        // at least one nearby creature, LONE_WOLF needs more than two, e.g. nearbyCount 3 gives
        // "Troppa gente..." but 2 gives null; PACK_MEMBER has a line for both cases, and the
        // remaining styles ignore nearbyCount.
        return when (profile.socialStyle) {
            SocialStyle.PACK_LEADER -> if (nearbyCount > 0) "Seguitemi, team!" else null
            SocialStyle.PACK_MEMBER -> if (nearbyCount > 0) "Mi piace stare col gruppo!" else "Mi mancano gli altri..."
            SocialStyle.LONE_WOLF -> if (nearbyCount > 2) "Troppa gente..." else null
            SocialStyle.ATTENTION_SEEKER -> "Ehi! Guardami! GUARDAMI!"
            SocialStyle.PROTECTIVE -> if (nearbyCount > 0) "Vi proteggerò tutti." else null
            SocialStyle.PLAYFUL -> "Giochiamo? Dai dai!"
            SocialStyle.MYSTERIOUS -> "*sguardo enigmatico*"
            SocialStyle.AGGRESSIVE -> if (nearbyCount > 0) "Chi vuole combattere?!" else null
        }
    }
    
    /**
     * Genera uno stile di battaglia tipico
     */
    fun generateBattleStyleComment(speciesName: String, nature: String): String? {
        // The nature argument is not read, so the line depends only on the profile's battle style.
        val profile = getProfile(speciesName)
        // Continues only when the draw is at most 0.25, roughly one call in four; once past the
        // gate every style has a line, so the result is never null here.
        if (Random.nextFloat() > 0.25f) return null
        
        return when (profile.battleStyle) {
            BattleStyle.BERSERKER -> "ATTACCO TOTALE! Non mi fermo!"
            BattleStyle.STRATEGIST -> "Analizziamo la situazione prima..."
            BattleStyle.DEFENDER -> "Proteggerò tutti voi!"
            BattleStyle.TRICKSTER -> "Ho un piano... kekeke!"
            BattleStyle.SURVIVOR -> "Devo resistere... a ogni costo!"
            BattleStyle.SHOWOFF -> "Guardate QUESTO!"
            BattleStyle.RELUCTANT -> "*sigh* Devo proprio combattere?"
        }
    }
    
    /**
     * Adatta il livello di intelligenza della risposta
     */
    fun generateIntelligentResponse(speciesName: String, topic: String): String? {
        val profile = getProfile(speciesName)
        // About one call in five passes this gate; all five levels then produce a line.
        if (Random.nextFloat() > 0.20f) return null  // 20% chance
        
        // The topic text is interpolated only for HIGH, AVERAGE and SIMPLE; GENIUS and INSTINCTUAL
        // return fixed lines whatever the topic is.
        return when (profile.intelligence) {
            IntelligenceLevel.GENIUS -> "Ho analizzato questo problema da 47 angolazioni diverse..."
            IntelligenceLevel.HIGH -> "Penso che $topic meriti una riflessione approfondita."
            IntelligenceLevel.AVERAGE -> "Mmm, $topic è interessante!"
            // For a SIMPLE species the reply is a random quirk followed by the topic, e.g.
            // Magikarp with topic "cibo" may yield "Splash! cibo!".
            IntelligenceLevel.SIMPLE -> "${profile.speechQuirks.random()} $topic!"
            IntelligenceLevel.INSTINCTUAL -> "*reagisce d'istinto*"
        }
    }
    
    /**
     * Genera context prompt per la specie
     */
    fun getSpeciesContextForPrompt(speciesName: String): String {
        // Unlike the generators above this has no random gate and always returns the full block,
        // so repeated calls for one species give the same text.
        val profile = getProfile(speciesName)
        return buildString {
            // The header shows the name exactly as the caller passed it, not the profile's
            // speciesName, so "pika-chu" appears as typed even though it resolved to the Pikachu
            // entry.
            appendLine("TRATTI SPECIE ($speciesName):")
            appendLine("- Personalità tipica: ${profile.personalityTraits.joinToString(", ")}")
            // Enum values are printed through their constant names, e.g. "ATTENTION_SEEKER",
            // rather than any translated label.
            appendLine("- Stile sociale: ${profile.socialStyle}")
            appendLine("- Intelligenza: ${profile.intelligence}")
            // Only the first two fears and likes in list order are listed, e.g. Pikachu's fears
            // show as "ground, terremoti"; the generic profile has exactly two fears, so generated
            // profiles list all of theirs.
            appendLine("- Paure: ${profile.fears.take(2).joinToString(", ")}")
            appendLine("- Preferenze: ${profile.likes.take(2).joinToString(", ")}")
        }
    }
    
    // Genera profilo dinamico per specie sconosciute
    private fun generateDynamicProfile(speciesName: String): SpeciesProfile {
        // The key is only lowercased, keeping spaces and hyphens, and lookups in getProfile reach
        // this method only after the table lookup failed.
        val key = speciesName.lowercase()
        // ConcurrentHashMap with Kotlin's getOrPut means two threads asking for a new name at once
        // may both build a profile, but putIfAbsent keeps one and both callers get that stored
        // instance; entries are never removed here, so the cache grows with each distinct unknown
        // name.
        return speciesProfiles.getOrPut(key) {
            // copy keeps every generic field, including traits, fears, likes, styles and the empty
            // behavior list, replacing only the name and the quirks derived from it.
            genericProfile.copy(
                speciesName = speciesName,
                speechQuirks = generateQuirksFromName(speciesName)
            )
        }
    }
    
    /**
     * Builds four quirks from the start of the name, e.g. "Bulbasaur" gives "bul!", "BUL!", "*bul
     * bul*" and "Bu~"; the last one takes two characters of the original name and keeps its
     * casing.
     */
    private fun generateQuirksFromName(name: String): List<String> {
        // take(3) copies whatever the first three characters are, spaces included, so "Mr Foo"
        // yields the fragment "mr " and the quirk "mr !"; a name shorter than three characters is
        // used whole.
        val syllables = name.take(3).lowercase()
        // The list always has four entries, which keeps the random quirk picks in addSpeechQuirk
        // and the other generators from running on an empty list.
        return listOf(
            "$syllables!",
            "${syllables.uppercase()}!",
            "*${syllables} ${syllables}*",
            "${name.take(2)}~"
        )
    }
}
