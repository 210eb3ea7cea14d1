/*
 * Keeps a hidden inner life for each Pokemon in four concurrent maps keyed by pokemonId: a growing
 * list of secret thoughts, one dream, one deep fear, and per-subject opinions. The generators
 * generateDream and generateDeepFear pick a text and store it silently, returning null. shareDream
 * and confessFear later read that stored text behind friendship thresholds and a random roll, so
 * they return null for any id whose generator has not yet run. The vulnerability, growth and
 * insight methods keep no state and build a line from their arguments alone, and every branch on
 * nature compares its lowercased form. reset removes one id from all four maps.
 */
package com.bralerex.crzbrain.ai.embedded

import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * DeepPersonality - Aspetto profondo e nascosto della personalita' del Pokemon.
 * 
 * Questo sistema gestisce:
 * - Pensieri segreti e confessioni nascoste
 * - Sogni e desideri profondi
 * - Paure e insicurezze
 * - Momenti di vulnerabilita'
 * - Opinioni sui diversi aspetti della vita
 */
object DeepPersonality {

    // ═══════════════════════════════════════════════════════════
    // STORAGE PER DATI SEGRETI
    // ═══════════════════════════════════════════════════════════
    
    private val secretThoughts = ConcurrentHashMap<String, MutableList<String>>()
    /**
     * Holds one dream per Pokemon; the first generateDream call writes it and it stays fixed until
     * reset.
     */
    private val dreams = ConcurrentHashMap<String, String>() // pokemonId -> dream
    /**
     * Holds one fear per Pokemon; generateDeepFear writes it only when the id has none yet.
     */
    private val deepFears = ConcurrentHashMap<String, String>() // pokemonId -> fear
    /**
     * Two levels of maps: the outer key is the Pokemon id, the inner key is the subject text,
     * matched exactly and case-sensitively.
     */
    private val formedOpinions = ConcurrentHashMap<String, MutableMap<String, String>>() // pokemonId -> subject -> opinion

    // ═══════════════════════════════════════════════════════════
    // PENSIERI SEGRETI
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Genera un pensiero segreto raro (solo a friendship molto alta).
     */
    fun generateSecretThought(
        pokemonId: String,
        pokemonName: String,
        nature: String,
        friendship: Int,
        trainerName: String,
        level: Int
    ): String? {
        // Friendship gate comes first, so below 180 no random number is drawn and nothing is
        // recorded.
        if (friendship < 180) return null
        // nextFloat is in [0,1), so the call continues only when the draw is at most 0.05, about
        // one call in twenty.
        if (Random.Default.nextFloat() > 0.05) return null // 5% di probabilita'
        
        // The nature is lowercased, so "Gentle" and "gentle" pick the same list. Any nature not
        // listed, including an empty string, falls to the generic list of three; the others hold
        // four lines each.
        val thought = when (nature.lowercase()) {
            "gentle" -> listOf(
                "*pensiero tenero* Vorrei poter proteggere $trainerName da tutto il dolore...",
                "*confessione* A volte mi preoccupo troppo per gli altri, e dimentico me stesso.",
                "*pensiero segreto* La gentilezza non e' debolezza... me lo ripeto ogni giorno.",
                "*riflessione* Spero che $trainerName sappia quanto mi importa di lui/lei.",
            ).random()
            
            "calm" -> listOf(
                "*meditazione* Nel silenzio, sento il peso di tutti i miei pensieri...",
                "*riflessione* La calma e' la mia forza, ma anche la mia prigione.",
                "*pensiero profondo* Mi chiedo cosa penserebbe $trainerName dei miei veri pensieri...",
                "*confessione* Sembro tranquillo, ma dentro... c'e' un oceano.",
            ).random()
            
            "brave" -> listOf(
                "*pensiero nascosto* A volte anche i guerrieri hanno paura...",
                "*confessione* Cerco di essere forte per te, $trainerName. Sempre.",
                "*pensiero segreto* La mia piu' grande paura? Deluderti.",
                "*riflessione* Mi chiedo... sono davvero forte, o fingo?",
            ).random()
            
            "jolly" -> listOf(
                "*momento serio* A volte rido per nascondere la tristezza...",
                "*confessione* Ho paura che se smetto di sorridere, nessuno mi vorra'...",
                "*pensiero segreto* La felicita' e' la mia armatura contro il mondo.",
                "*riflessione* $trainerName... grazie per amarmi anche nei momenti tristi.",
            ).random()
            
            "lonely" -> listOf(
                "*pensiero segreto* A volte ho paura che $trainerName mi abbandoni...",
                "*pensiero profondo* Prima di $trainerName, ero cosi' solo...",
                "*confessione* Non lo dico mai, ma... ho bisogno di te, $trainerName.",
                "*sussurro* Ogni volta che ti allontani, il mio cuore si stringe...",
            ).random()
            
            "sassy" -> listOf(
                "*pensiero nascosto* Faccio il duro, ma... mi importa. Tanto.",
                "*confessione* La mia arroganza e' una maschera. Non dirlo a nessuno.",
                "*pensiero segreto* Ho paura di mostrare vulnerabilita'...",
                "*riflessione* $trainerName vede oltre la mia facciata. E' spaventoso... e bello.",
            ).random()
            
            "timid" -> listOf(
                "*pensiero segreto* Vorrei essere piu' coraggioso per $trainerName...",
                "*confessione* Mi vergogno della mia paura...",
                "*pensiero nascosto* Un giorno... un giorno saro' forte anch'io.",
                "*sussurro* Grazie per accettarmi anche se sono cosi' pauroso...",
            ).random()
            
            else -> listOf(
                "*pensiero* $trainerName significa tutto per me...",
                "*riflessione* Questo viaggio insieme... e' tutto cio' che ho.",
                "*pensiero segreto* A volte mi chiedo cosa pensano gli altri di me.",
            ).random()
        }
        
        // Every thought that gets returned is also appended to this Pokemon's list, so the list
        // grows by one per successful call until reset clears it.
        secretThoughts.getOrPut(pokemonId) { mutableListOf() }.add(thought)
        return thought
    }

    // ═══════════════════════════════════════════════════════════
    // SOGNI E DESIDERI
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Genera/rivela un sogno o desiderio profondo.
     */
    fun generateDream(
        pokemonId: String,
        pokemonName: String,
        speciesName: String,
        nature: String,
        level: Int,
        battleCount: Int,
        hasEvolved: Boolean
    ): String? {
        // Controlla se gia' ha un sogno
        if (dreams.containsKey(pokemonId)) {
            // Occasionalmente rivela/ricorda
            return if (Random.Default.nextFloat() < 0.10) "Il mio sogno... ${dreams[pokemonId]}" else null
        }
        
        // Level bands are checked in order: below 20, then 20 to 49, then 50 and up. For example,
        // level 35 with "calm" gives "raggiungere la pace interiore perfetta", while level 20 with
        // "gentle" is already in the second band and gets its else text about protecting the
        // trainer.
        val dream = when {
            // Each band lists its own natures, so a nature can map to a specific dream in one band
            // and fall to the generic one in another ("gentle" here, but not below 50).
            level < 20 -> when (nature.lowercase()) {
                "gentle" -> "aiutare tutti i Pokemon in difficolta'"
                "brave" -> "diventare il Pokemon piu' forte del mondo"
                "jolly" -> "fare amicizia con tutti i Pokemon"
                "lonely" -> "trovare qualcuno che mi ami per sempre"
                else -> "diventare un grande Pokemon"
            }
            // Only "brave", "sassy" and "calm" have their own text in this band; every other
            // nature gets the trainer-protection dream.
            level < 50 -> when (nature.lowercase()) {
                "brave" -> "sconfiggere un Pokemon leggendario"
                "sassy" -> "essere ammirato da tutti"
                "calm" -> "raggiungere la pace interiore perfetta"
                else -> "proteggere il mio trainer da qualsiasi pericolo"
            }
            else -> when (nature.lowercase()) {
                "gentle" -> "vedere un mondo dove nessun Pokemon soffre"
                "brave" -> "lasciare una leggenda che viva per sempre"
                "lonely" -> "restare con il mio trainer fino alla fine"
                "calm" -> "tramandare la mia saggezza ai giovani"
                else -> "completare questo viaggio insieme al mio trainer"
            }
        }
        
        // The dream is stored but not returned, so the first call for an id always yields null.
        // Later calls take the containsKey branch, which gives a 10% chance of "Il mio sogno... "
        // followed by the stored dream.
        dreams[pokemonId] = dream
        return null // Non mostrare subito, tiene il sogno segreto
    }

    /**
     * Rivela il sogno al trainer in momenti speciali.
     */
    fun shareDream(pokemonId: String, nature: String, friendship: Int): String? {
        // Sharing needs friendship of at least 150, a 0.08 roll, and a dream already stored by
        // generateDream. Any one failing gives null.
        if (friendship < 150) return null
        if (Random.Default.nextFloat() > 0.08) return null // 8% di probabilita'
        
        // Checked after the roll, so an id with no stored dream still uses up a random draw before
        // it returns null.
        val dream = dreams[pokemonId] ?: return null
        
        // The stored dream is put into a template that depends on nature. For example, the dream
        // "fare amicizia con tutti i Pokemon" with "jolly" becomes "Ehi! Sai qual e' il mio sogno?
        // fare amicizia con tutti i Pokemon! Figo, no?!".
        return when (nature.lowercase()) {
            "lonely" -> "Non l'ho mai detto a nessuno, ma... sogno di $dream."
            "calm" -> "Se devo essere onesto... il mio sogno e' $dream."
            "brave" -> "Il mio obiettivo? Semplice: $dream."
            "jolly" -> "Ehi! Sai qual e' il mio sogno? $dream! Figo, no?!"
            "timid" -> "S-sai... il mio sogno e' $dream... e' stupido, vero?"
            else -> "Il mio sogno e' $dream."
        }
    }

    // ═══════════════════════════════════════════════════════════
    // PAURE PROFONDE
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Genera una paura profonda.
     */
    fun generateDeepFear(
        pokemonId: String,
        nature: String,
        types: List<String>,
        hasNearDeathExperience: Boolean,
        trainerName: String
    ): String? {
        // Once a fear exists it is never recomputed, so later changes to nature, types or
        // near-death status have no effect until reset.
        if (deepFears.containsKey(pokemonId)) return null
        
        // La natura ha la precedenza sui tipi
        val fear = when {
            // A near-death experience outranks everything else, and its text includes the trainer
            // name as it was when first stored.
            hasNearDeathExperience -> "morire e lasciare $trainerName solo"
            // Any of these seven natures decides the fear, so a brave fire-type gets the nature
            // fear. Types only count for other natures.
            nature.lowercase() == "lonely" -> "essere abbandonato"
            nature.lowercase() == "brave" -> "non essere abbastanza forte quando conta"
            nature.lowercase() == "timid" -> "tutto, in realta'... ma soprattutto il fallimento"
            nature.lowercase() == "jolly" -> "che la felicita' finisca"
            nature.lowercase() == "gentle" -> "non poter proteggere chi amo"
            nature.lowercase() == "sassy" -> "essere dimenticato"
            nature.lowercase() == "calm" -> "perdere il controllo"
            // Types are matched exactly and case-sensitively in this fixed order: fire, water,
            // grass, ghost, dark. For example, an unlisted nature with types ["water","fire"] gets
            // the fire fear because fire is tested first. "Fire" in capitals would match none of
            // them and fall to the trainer fear.
            types.contains("fire") -> "l'acqua che spegne la mia fiamma interiore"
            types.contains("water") -> "la siccita' e il prosciugarsi"
            types.contains("grass") -> "l'inverno eterno"
            types.contains("ghost") -> "essere dimenticato completamente"
            types.contains("dark") -> "la luce che rivela le mie ombre"
            else -> "deludere $trainerName"
        }
        
        // Stored and kept hidden; only confessFear ever reveals it.
        deepFears[pokemonId] = fear
        return null // Tiene segreto
    }

    /**
     * Confessa una paura profonda (solo in momenti di forte vulnerabilita').
     */
    fun confessFear(pokemonId: String, nature: String, friendship: Int): String? {
        // This is the strictest gate in the object: friendship of at least 200 and a 3% roll, so
        // confessions are rarer than shared dreams.
        if (friendship < 200) return null
        if (Random.Default.nextFloat() > 0.03) return null // 3%
        
        // A null result here means generateDeepFear has not run for this id, or reset has cleared
        // it.
        val fear = deepFears[pokemonId] ?: return null
        
        return when (nature.lowercase()) {
            "timid" -> "*trema* La mia paura piu' grande... e' $fear..."
            "brave" -> "*voce bassa* Sai cosa mi spaventa davvero? $fear."
            "lonely" -> "*occhi lucidi* Ho sempre avuto paura di $fear..."
            "calm" -> "*momento di vulnerabilita'* Anche io ho paure. Come $fear."
            "jolly" -> "*serio per una volta* Dietro il sorriso... temo $fear."
            else -> "La mia paura piu' profonda e' $fear..."
        }
    }

    // ═══════════════════════════════════════════════════════════
    // OPINIONI SUI DIVERSI ASPETTI DELLA VITA
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Forma un'opinione su un aspetto specifico.
     */
    fun formOpinion(pokemonId: String, subject: String, opinion: String) {
        // Creates the inner map when it is first needed. Writing the same subject again replaces
        // the earlier opinion, with no merging.
        formedOpinions.getOrPut(pokemonId) { mutableMapOf() }[subject] = opinion
    }

    /**
     * Esprime un'opinione su un tema (se gia' formata).
     */
    fun expressOpinion(pokemonId: String, subject: String, nature: String): String? {
        // Returns null when no opinion has been formed for this Pokemon, or none for this exact
        // subject string.
        val opinions = formedOpinions[pokemonId] ?: return null
        val opinion = opinions[subject] ?: return null
        
        return when (nature.lowercase()) {
            "jolly" -> "$subject? Oh! $opinion!"
            "calm" -> "Riguardo a $subject, penso che $opinion."
            "sassy" -> "La mia opinione su $subject? $opinion. Ovviamente."
            "timid" -> "I-io penso che $subject... $opinion... forse..."
            else -> "Per quanto riguarda $subject: $opinion."
        }
    }

    // ═══════════════════════════════════════════════════════════
    // MOMENTI DI VULNERABILITA'
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Genera un momento di vulnerabilita' (raro, ma profondo).
     */
    fun generateVulnerableMoment(
        pokemonName: String,
        nature: String,
        friendship: Int,
        trainerName: String,
        recentBattleLoss: Boolean,
        isNight: Boolean
    ): String? {
        // At least one trigger is required: night, or a recent loss. With neither, the call
        // returns before any friendship check or random draw.
        if (!isNight && !recentBattleLoss) return null
        if (friendship < 170) return null
        // Reached only with friendship of at least 170; the roll then passes about 8% of the time.
        if (Random.Default.nextFloat() > 0.08) return null
        
        // A recent loss takes precedence, so at night after a defeat the Pokemon gets the defeat
        // line, never the night line.
        if (recentBattleLoss) {
            return when (nature.lowercase()) {
                "brave" -> "*voce rotta* Scusa... scusa se non sono stato abbastanza forte..."
                "timid" -> "*piange silenziosamente*"
                "jolly" -> "*senza sorriso* Per una volta... non ho voglia di ridere."
                "sassy" -> "*maschera che cade* ...fa male. Perdere fa male."
                else -> "*abbattuto* Avrei potuto fare di piu'..."
            }
        }
        
        if (isNight) {
            return when (nature.lowercase()) {
                "lonely" -> "*nel buio* $trainerName... sei sveglio? Mi sento... solo."
                "calm" -> "*meditando* Nel silenzio, i pensieri sono piu' rumorosi."
                "brave" -> "*fissa le stelle* Di notte, anche i guerrieri riflettono..."
                "jolly" -> "*insolitamente quieto* La notte... mi fa pensare troppo."
                else -> "*sospiro notturno* A volte mi chiedo..."
            }
        }
        
        return null
    }

    // ═══════════════════════════════════════════════════════════
    // RIFLESSIONI SULLA CRESCITA
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Riflette su quanto e' cresciuto con il trainer.
     */
    fun reflectOnGrowth(
        pokemonName: String,
        nature: String,
        level: Int,
        battleCount: Int,
        daysSinceCapture: Int,
        trainerName: String
    ): String? {
        // The random gate comes before all growth checks, so even a veteran Pokemon reflects only
        // about 5% of the time.
        if (Random.Default.nextFloat() > 0.05) return null
        
        // Both conditions must hold, and this branch is tried before the time-based one. For
        // example, level 50 with 99 battles and 40 days skips it and gets the one-month line
        // instead.
        if (level >= 50 && battleCount >= 100) {
            return when (nature.lowercase()) {
                "lonely" -> "Non sono piu' solo... e sono diventato piu' forte. Grazie a te."
                "calm" -> "Guardando indietro... sono cresciuto cosi' tanto. Grazie a te, $trainerName."
                "brave" -> "Cento battaglie... mille lezioni. Sono diventato chi dovevo essere."
                "jolly" -> "Wow! Siamo arrivati lontano insieme, $trainerName!"
                else -> "Questo viaggio mi ha cambiato. In meglio."
            }
        }
        
        // Depends only on days since capture. Below 30 days, a Pokemon that does not meet the
        // veteran condition gets null.
        if (daysSinceCapture >= 30) {
            return when (nature.lowercase()) {
                "gentle" -> "Un mese insieme... sembra ieri, eppure siamo cosi' diversi ora."
                "sassy" -> "Devo ammettere... non sei male, $trainerName. Migliori col tempo."
                "timid" -> "All'inizio avevo paura di tutto... ora... un po' meno."
                else -> "Il tempo passa, ma il nostro legame solo si rafforza."
            }
        }
        
        return null
    }

    // ═══════════════════════════════════════════════════════════
    // DETTO DA UN PENSATORE
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Dice una cosa profonda o filosofica.
     */
    fun sayInsightfulThing(nature: String, context: ResponseContext): String? {
        // About 4% of calls pass. The reply is then chosen from nature alone.
        if (Random.Default.nextFloat() > 0.04) return null
        
        // Only four natures have lines; any other nature returns null even when the roll has
        // passed.
        return when (nature.lowercase()) {
            "calm" -> listOf(
                "Sai... la forza non e' vincere sempre. E' rialzarsi ogni volta.",
                "Ho capito che essere vulnerabili richiede piu' coraggio che essere duri.",
                "Il tempo che passiamo insieme e' il tesoro piu' grande.",
                "Ogni Pokemon che incontriamo ci insegna qualcosa di noi stessi.",
            ).random()
            
            "gentle" -> listOf(
                "L'amore non si divide, si moltiplica.",
                "Prendersi cura degli altri e' come innaffiare un giardino nell'anima.",
                "La gentilezza che dai torna sempre. Magari non subito, ma torna.",
                "Capire qualcuno e' un dono che puoi fare ogni giorno.",
            ).random()
            
            "brave" -> listOf(
                "La vera battaglia e' sempre contro se stessi.",
                "Il coraggio non e' non avere paura. E' andare avanti nonostante essa.",
                "Un guerriero protegge. Questa e' la sua vera forza.",
                "Ho imparato che perdere con onore vale piu' che vincere con inganno.",
            ).random()
            
            "lonely" -> listOf(
                "La solitudine mi ha insegnato il valore della compagnia.",
                "Quando sei stato solo, impari ad apprezzare ogni momento insieme.",
                "Il vuoto che sentivo... tu l'hai riempito.",
                "Ora so che e' meglio rischiare di perdere qualcuno che non averlo mai avuto.",
            ).random()
            
            else -> null
        }
    }

    // ═══════════════════════════════════════════════════════════
    // RESET
    // ═══════════════════════════════════════════════════════════
    
    fun reset(pokemonId: String) {
        // All four stores are cleared together, so the next generateDream or generateDeepFear call
        // for this id stores a new value.
        secretThoughts.remove(pokemonId)
        dreams.remove(pokemonId)
        deepFears.remove(pokemonId)
        formedOpinions.remove(pokemonId)
    }
}
