/*
 * Builds, caches and saves a randomly generated backstory for each Pokemon id, and turns it into
 * short text for AI prompts. getLifeStory is the entry point: it returns the in-memory copy, or
 * else loads the id's JSON file from the data directory, or else runs generateNewStory and writes
 * the result to disk. generateNewStory's helpers fill the LifeStory in a fixed order, because
 * later parts read earlier ones. storyCache is the shared state: generateStoryFragment,
 * addMilestone and getStoryContextForPrompt read only the cache, so for an id they return null, do
 * nothing, or return an empty string until getLifeStory has been called for it. Most text is
 * passed as parallel Italian and English variants to the Lang helpers, and picks within the pools
 * use kotlin.random.Random, so the same inputs usually give different stories.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.copyAside
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bralerex.crzbrain.config.Lang
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * PokemonLifeStory - Storia di vita individuale per ogni Pokemon
 * 
 * Ogni Pokemon ha una storia unica che include:
 * - Origini e nascita
 * - Memorie d'infanzia
 * - Momenti chiave della vita
 * - Paure e sogni personali
 * - Segreti e credenze
 * - Personalita' sviluppata dagli eventi
 */
object PokemonLifeStory {
    
    /**
     * Pretty printing makes each saved story an indented, readable JSON file; the same instance
     * parses those files back in loadStory.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The path is relative, so it resolves against the process's working directory; each story is
     * stored in it as <pokemonId>.json.
     */
    private val dataDir = File("CRZbrain-data/life-stories")
    /**
     * Keyed by pokemonId. It is the only place that generateStoryFragment, addMilestone,
     * getStoryContextForPrompt and saveStory look, so an id absent here is treated as having no
     * story even if its file exists.
     */
    private val storyCache = ConcurrentHashMap<String, LifeStory>()
    
    /**
     * Runs once, on the first access to the object, creating the directory and any absent parents
     * before any story is loaded or saved.
     */
    init {
        if (!dataDir.exists()) dataDir.mkdirs()
    }
    
    /**
     * La storia di vita completa del Pokemon
     */
    data class LifeStory(
        val pokemonId: String,
        val pokemonName: String,
        val species: String,
        
        // ===== ORIGINI =====
        var origin: Origin? = null,
        
        // ===== INFANZIA =====
        var childhoodMemories: MutableList<ChildhoodMemory> = mutableListOf(),
        
        // ===== VITA ADULTA =====
        var lifeMilestones: MutableList<LifeMilestone> = mutableListOf(),
        
        // ===== PERSONALITA' SVILUPPATA =====
        var personalityOrigin: PersonalityOrigin? = null,
        
        // ===== SOGNI E PAURE =====
        var dreams: MutableList<Dream> = mutableListOf(),
        var fears: MutableList<Fear> = mutableListOf(),
        
        // ===== SEGRETI =====
        var secrets: MutableList<Secret> = mutableListOf(),
        
        // ===== CREDENZE =====
        var beliefs: MutableList<Belief> = mutableListOf(),
        
        // ===== ARCO NARRATIVO =====
        var characterArc: CharacterArc? = null,
        var currentChapter: String = "beginning",
        
        // ===== METADATA =====
        var storyGenerated: Boolean = false
    )
    
    /**
     * Origini del Pokemon
     */
    data class Origin(
        val birthplace: String,
        val birthCircumstance: String,
        val eggGroup: String?,
        val parents: ParentInfo?,
        val firstMemory: String,
        val earlyLife: String,
        val howCaptured: String?,
        val ageAtCapture: String
    )
    
    /**
     * generateParentInfo fills this so that motherSpecies is the Pokemon's own species and
     * fatherSpecies is either that species or null.
     */
    data class ParentInfo(
        val motherSpecies: String?,
        val fatherSpecies: String?,
        val hadSiblings: Boolean,
        val familyDynamic: String
    )
    
    /**
     * Memoria d'infanzia
     */
    data class ChildhoodMemory(
        val description: String,
        val emotion: String,
        val age: String,
        val impact: String, // How it shaped the Pokemon
        val isTraumatic: Boolean = false
    )
    
    /**
     * Momento chiave della vita
     */
    data class LifeMilestone(
        val type: MilestoneType,
        val description: String,
        val timestamp: Long = System.currentTimeMillis(),
        val emotionalImpact: Float,
        val lessonsLearned: List<String> = emptyList()
    )
    
    /**
     * Tags entries of lifeMilestones; addMilestone records whichever value the caller passes, and
     * nothing in this object branches on it.
     */
    enum class MilestoneType {
        CAPTURE,           // Cattura
        FIRST_BATTLE,      // Prima battaglia
        FIRST_VICTORY,     // Prima vittoria
        FIRST_DEFEAT,      // Prima sconfitta
        EVOLUTION,         // Evoluzione
        NEAR_DEATH,        // Vicino alla morte
        NEW_FRIEND,        // Nuovo amico/alleato
        LOST_FRIEND,       // Perso un amico
        LEARNED_MOVE,      // Imparato mossa speciale
        BONDING_MOMENT,    // Momento di legame
        ACHIEVEMENT,       // Traguardo raggiunto
        BETRAYAL,          // Tradimento
        REDEMPTION,        // Redenzione
        DISCOVERY          // Scoperta importante
    }
    
    /**
     * Origine della personalita'
     */
    data class PersonalityOrigin(
        val whyThisNature: String,        // Perche' ha questa nature
        val formativeEvent: String,       // Evento che l'ha formato
        val coreWound: String?,           // Ferita interiore
        val copingMechanism: String,      // Come gestisce lo stress
        val hiddenStrength: String,       // Forza nascosta
        val hiddenWeakness: String        // Debolezza nascosta
    )
    
    /**
     * Sogno del Pokemon
     */
    data class Dream(
        val description: String,
        val type: DreamType,
        val progress: Float = 0f, // progresso verso il sogno
        val isSecret: Boolean = false,
        val obstacles: List<String> = emptyList()
    )
    
    /**
     * generateDreams sets Dream.type from this enum: the main dream's value is chosen by nature,
     * and the optional second one is drawn uniformly from all twelve values.
     */
    enum class DreamType {
        STRENGTH,          // Diventare piu' forte
        EVOLUTION,         // Evolvere
        PROTECT,           // Proteggere qualcuno/qualcosa
        FREEDOM,           // Liberta'
        ACCEPTANCE,        // Accettazione
        REVENGE,           // Vendetta
        DISCOVERY,         // Scoprire qualcosa
        RETURN_HOME,       // Tornare a casa
        FIND_FAMILY,       // Trovare la famiglia
        BECOME_LEGEND,     // Diventare leggenda
        PEACE,             // Pace interiore
        LOVE               // Trovare l'amore
    }
    
    /**
     * Paura del Pokemon
     */
    data class Fear(
        val description: String,
        val origin: String,
        val severity: Float,
        val hasOvercome: Boolean = false,
        val triggers: List<String> = emptyList(),
        val isSecret: Boolean = false
    )
    
    /**
     * Segreto del Pokemon
     */
    data class Secret(
        val content: String,
        val wouldShareWith: String,  // Con chi lo condividerebbe
        val emotionalWeight: Float,  // Quanto pesa
        val isShame: Boolean = false
    )
    
    /**
     * Credenza del Pokemon
     */
    data class Belief(
        val statement: String,
        val formedFrom: String,
        val strength: Float,  // Quanto ci crede
        val canBeChanged: Boolean = true
    )
    
    /**
     * Arco narrativo del personaggio
     */
    data class CharacterArc(
        val arcType: ArcType,
        val currentStage: Int,
        val startingPoint: String,
        val endGoal: String,
        val currentConflict: String?,
        val growthAreas: List<String> = emptyList()
    )
    
    /**
     * generateCharacterArc can pick six of these ten values (HEALING, OVERCOMING_FEAR,
     * LONER_TO_FRIEND, HERO_JOURNEY, COMING_OF_AGE and FINDING_PURPOSE), while its description
     * table has entries for all ten.
     */
    enum class ArcType {
        HERO_JOURNEY,       // Viaggio dell'eroe
        REDEMPTION,         // Redenzione
        COMING_OF_AGE,      // Crescita
        OVERCOMING_FEAR,    // Superare paure
        FINDING_PURPOSE,    // Trovare scopo
        HEALING,            // Guarigione
        PROVING_WORTH,      // Dimostrare valore
        ACCEPTANCE,         // Accettazione
        REVENGE_TO_PEACE,   // Da vendetta a pace
        LONER_TO_FRIEND     // Da solitario ad amico
    }
    
    /**
     * Ottiene o genera la storia di vita per un Pokemon
     */
    fun getLifeStory(
        pokemonId: String, 
        pokemonName: String,
        species: String,
        nature: String,
        types: List<String>
    ): LifeStory {
        // Controlla cache
        storyCache[pokemonId]?.let { return it }
        
        // Prova a caricare da file
        val loaded = loadStory(pokemonId)
        // Lookup runs cache, then disk, then generation. A file hit is put into the cache so later
        // calls skip the disk. pokemonName, species, nature and types matter only on the
        // generation path, so an existing story keeps the name and species it was created with.
        if (loaded != null) {
            storyCache[pokemonId] = loaded
            return loaded
        }
        
        // Genera nuova storia
        val newStory = generateNewStory(pokemonId, pokemonName, species, nature, types)
        // The story has to be in storyCache before saveStory runs, because saveStory looks the
        // story up by id instead of taking it as an argument.
        storyCache[pokemonId] = newStory
        saveStory(pokemonId)
        
        // The returned object is the cached instance itself, so later changes made by addMilestone
        // are visible through this reference.
        return newStory
    }
    
    /**
     * Genera una nuova storia di vita
     */
    private fun generateNewStory(
        pokemonId: String,
        pokemonName: String,
        species: String,
        nature: String,
        types: List<String>
    ): LifeStory {
        // Starts from the data-class defaults and fills the sections in dependency order.
        // personalityOrigin and beliefs receive origin and childhoodMemories, fears receive
        // childhoodMemories, and generateCharacterArc reads both childhoodMemories and fears from
        // the story, so moving a step earlier would hand it defaults.
        val story = LifeStory(
            pokemonId = pokemonId,
            pokemonName = pokemonName,
            species = species
        )
        
        // ===== GENERA ORIGINI =====
        story.origin = generateOrigin(species, types, nature)
        
        // ===== GENERA MEMORIE INFANZIA =====
        story.childhoodMemories = generateChildhoodMemories(species, nature, types).toMutableList()
        
        // ===== GENERA ORIGINE PERSONALITA' =====
        story.personalityOrigin = generatePersonalityOrigin(nature, story.origin, story.childhoodMemories)
        
        // ===== GENERA SOGNI =====
        story.dreams = generateDreams(nature, species, types).toMutableList()
        
        // ===== GENERA PAURE =====
        story.fears = generateFears(nature, types, story.childhoodMemories).toMutableList()
        
        // ===== GENERA SEGRETI =====
        story.secrets = generateSecrets(nature, species).toMutableList()
        
        // ===== GENERA CREDENZE =====
        story.beliefs = generateBeliefs(nature, story.origin, story.childhoodMemories).toMutableList()
        
        // ===== GENERA ARCO PERSONAGGIO =====
        story.characterArc = generateCharacterArc(nature, story)
        
        // Marks the story as fully built; currentChapter keeps its default here, and
        // lifeMilestones stays empty until addMilestone is called.
        story.storyGenerated = true
        
        return story
    }
    
    /**
     * Genera le origini del Pokemon
     */
    private fun generateOrigin(species: String, types: List<String>, nature: String): Origin {
        // Italian birthplace phrases keyed by lowercase type name; each of the eighteen keys has
        // four phrases, and the key set matches birthplacesEn.
        val birthplacesIt = mapOf(
            "fire" to listOf("vicino a un vulcano", "in una caverna calda", "nelle terre aride", "accanto a una fonte termale"),
            "water" to listOf("in un lago cristallino", "nell'oceano profondo", "in un fiume tranquillo", "in una cascata"),
            "grass" to listOf("in una foresta antica", "in un prato fiorito", "in una giungla rigogliosa", "in un giardino segreto"),
            "electric" to listOf("durante un temporale", "in una centrale elettrica", "su una montagna alta", "in una città illuminata"),
            "psychic" to listOf("in un tempio misterioso", "sotto una luna piena", "in un luogo sacro", "in una grotta dei sogni"),
            "ghost" to listOf("in un cimitero antico", "in una torre abbandonata", "tra le rovine", "in un luogo maledetto"),
            "dark" to listOf("nella notte più buia", "in una caverna oscura", "nelle ombre di una foresta", "in un vicolo dimenticato"),
            "dragon" to listOf("in una montagna leggendaria", "in una grotta dei draghi", "su un'isola remota", "in un canyon antico"),
            "fairy" to listOf("in un bosco incantato", "sotto un arcobaleno", "in un giardino magico", "in una radura illuminata dalla luna"),
            "ice" to listOf("in una grotta di ghiaccio", "sulla cima innevata", "in un ghiacciaio antico", "durante una bufera"),
            "fighting" to listOf("in un dojo di montagna", "in una palestra nascosta", "in un villaggio di guerrieri", "in un'arena antica"),
            "poison" to listOf("in una palude tossica", "in una fabbrica abbandonata", "in una giungla velenosa", "in un laboratorio"),
            "ground" to listOf("in una caverna profonda", "nel deserto", "in una miniera", "sotto un campo"),
            "rock" to listOf("in una montagna", "in una cava", "tra le rovine antiche", "in una grotta di cristalli"),
            "bug" to listOf("in una foresta densa", "in un prato", "in un giardino", "in una fattoria"),
            "flying" to listOf("su una cima ventosa", "in un nido alto", "tra le nuvole", "su una scogliera"),
            "steel" to listOf("in una miniera", "in una fabbrica", "in una città industriale", "in rovine metalliche"),
            "normal" to listOf("in una prateria", "in un villaggio", "in una fattoria", "in una città")
        )
        
        val birthplacesEn = mapOf(
            "fire" to listOf("near a volcano", "in a warm cavern", "in the arid lands", "beside a hot spring"),
            "water" to listOf("in a crystal-clear lake", "in the deep ocean", "in a peaceful river", "in a waterfall"),
            "grass" to listOf("in an ancient forest", "in a flowering meadow", "in a lush jungle", "in a secret garden"),
            "electric" to listOf("during a thunderstorm", "in a power plant", "on a tall mountain", "in a bright city"),
            "psychic" to listOf("in a mysterious temple", "under a full moon", "in a sacred place", "in a cave of dreams"),
            "ghost" to listOf("in an ancient cemetery", "in an abandoned tower", "among the ruins", "in a cursed place"),
            "dark" to listOf("on the darkest night", "in a dark cavern", "in the shadows of a forest", "in a forgotten alley"),
            "dragon" to listOf("on a legendary mountain", "in a dragon's cave", "on a remote island", "in an ancient canyon"),
            "fairy" to listOf("in an enchanted wood", "under a rainbow", "in a magical garden", "in a moonlit clearing"),
            "ice" to listOf("in an ice cave", "on a snowy peak", "in an ancient glacier", "during a blizzard"),
            "fighting" to listOf("in a mountain dojo", "in a hidden gym", "in a warrior village", "in an ancient arena"),
            "poison" to listOf("in a toxic swamp", "in an abandoned factory", "in a poisonous jungle", "in a laboratory"),
            "ground" to listOf("in a deep cavern", "in the desert", "in a mine", "beneath a field"),
            "rock" to listOf("on a mountain", "in a quarry", "among ancient ruins", "in a crystal cave"),
            "bug" to listOf("in a dense forest", "in a meadow", "in a garden", "on a farm"),
            "flying" to listOf("on a windy peak", "in a high nest", "among the clouds", "on a cliff"),
            "steel" to listOf("in a mine", "in a factory", "in an industrial city", "in metallic ruins"),
            "normal" to listOf("in a prairie", "in a village", "on a farm", "in a city")
        )
        
        // Both maps are handed to Lang.tMap, and its result is the lookup table for the rest of
        // this method.
        val birthplaces = Lang.tMap(birthplacesIt, birthplacesEn)
        
        // Only the first type counts, lowercased; for example listOf("Water", "Flying") gives
        // "water". An empty list falls back to "normal".
        val primaryType = types.firstOrNull()?.lowercase() ?: "normal"
        // A type with no entry in the table, such as "sound", also draws from the "normal" list;
        // the !! depends on the table from Lang.tMap containing "normal", a key present in both
        // source maps.
        val birthplace = birthplaces[primaryType]?.random() ?: birthplaces["normal"]!!.random()
        
        // Eight parallel birth circumstances per language; one is drawn uniformly when the Origin
        // is built.
        val circumstances = Lang.tList(
            listOf(
                "Nato da un uovo, circondato dal calore dei suoi genitori",
                "Apparso misteriosamente, senza ricordi di prima",
                "Nato selvaggio, dovendo imparare a sopravvivere da solo",
                "Nato in un branco, protetto dai suoi simili",
                "Nato durante un evento raro, segnato dal destino",
                "Abbandonato da piccolo, trovato e cresciuto dalla natura",
                "Nato in cattività, poi liberato",
                "Nato da genitori forti, con grandi aspettative"
            ),
            listOf(
                "Born from an egg, surrounded by the warmth of its parents",
                "Appeared mysteriously, with no memories of before",
                "Born wild, having to learn to survive alone",
                "Born in a pack, protected by its kin",
                "Born during a rare event, marked by destiny",
                "Abandoned when small, found and raised by nature",
                "Born in captivity, then set free",
                "Born from strong parents, with great expectations"
            )
        )
        
        // The lowercased nature selects one of seven pools of three early-life sentences; natures
        // not listed, such as "hardy", get the generic pool.
        val earlyLifeOptions = when (nature.lowercase()) {
            "gentle", "calm", "quiet" -> Lang.tList(
                listOf("Preferiva la pace alla lotta, cercando armonia con la natura.", "Passava ore a contemplare il mondo, trovando bellezza ovunque.", "Cresciuto in tranquillità, ha sviluppato una profonda saggezza."),
                listOf("It preferred peace over fighting, seeking harmony with nature.", "It spent hours contemplating the world, finding beauty everywhere.", "Raised in tranquility, it developed deep wisdom.")
            )
            "impish", "sassy", "naughty" -> Lang.tList(
                listOf("Combinava guai fin da piccolo, ma con un cuore d'oro nascosto.", "Usava l'umorismo per mascherare le insicurezze.", "Ha imparato che una risata può essere un'arma potente."),
                listOf("It caused trouble from a young age, but with a hidden heart of gold.", "It used humor to mask its insecurities.", "It learned that laughter can be a powerful weapon.")
            )
            "adamant", "bold", "brave" -> Lang.tList(
                listOf("Fin da piccolo ha dovuto combattere per sopravvivere, forgiando il suo spirito combattivo.", "Ha sempre protetto i più deboli, guadagnandosi rispetto.", "Sfidava costantemente i limiti, cercando di diventare più forte."),
                listOf("From a young age it had to fight to survive, forging its combative spirit.", "It always protected the weaker ones, earning respect.", "It constantly pushed its limits, trying to become stronger.")
            )
            "lonely" -> Lang.tList(
                listOf("Ha sempre preferito la solitudine, trovando compagnia nei propri pensieri.", "Separato presto dalla famiglia, ha imparato l'indipendenza.", "Osservava gli altri da lontano, desiderando connessione ma temendola."),
                listOf("It always preferred solitude, finding company in its own thoughts.", "Separated early from its family, it learned independence.", "It watched others from afar, longing for connection but fearing it.")
            )
            "bashful", "timid", "careful" -> Lang.tList(
                listOf("Cresciuto nell'ombra, ha imparato a osservare prima di agire.", "Spesso spaventato dal mondo, trovava conforto in pochi fidati.", "Ha imparato presto che la prudenza salva la vita."),
                listOf("Raised in the shadows, it learned to observe before acting.", "Often frightened by the world, it found comfort in a trusted few.", "It learned early that caution saves lives.")
            )
            "hasty", "jolly", "naive" -> Lang.tList(
                listOf("Sempre curioso e giocherellone, esplorava ogni angolo.", "Cresciuto tra risate e giochi, vedeva il mondo come un'avventura.", "Ogni giorno era una nuova scoperta, ogni creatura un potenziale amico."),
                listOf("Always curious and playful, it explored every corner.", "Raised among laughter and games, it saw the world as an adventure.", "Every day was a new discovery, every creature a potential friend.")
            )
            else -> Lang.tList(
                listOf("Ha avuto un'infanzia normale, con gioie e difficoltà come tutti.", "Cresciuto nel suo ambiente naturale, seguendo gli istinti della specie.", "Ogni giorno portava nuove lezioni, plasmando lentamente il suo carattere."),
                listOf("It had a normal childhood, with joys and hardships like everyone.", "Raised in its natural environment, following the instincts of its species.", "Every day brought new lessons, slowly shaping its character.")
            )
        }
        
        // Capture stories do not depend on species, type or nature; one of the seven is drawn for
        // howCaptured, so a generated story always has a non-null value there.
        val captureStories = Lang.tList(
            listOf(
                "Catturato dopo una battaglia onorabile, ha scelto di seguire il suo nuovo trainer.",
                "Trovato ferito e curato, ha sviluppato gratitudine verso chi lo ha salvato.",
                "Attirato dalla gentilezza del trainer, si è avvicinato volontariamente.",
                "Catturato con difficoltà, inizialmente diffidente ma poi conquistato.",
                "Si è unito al team dopo aver visto il trainer proteggere un altro Pokemon.",
                "Scambiato da un altro trainer, inizialmente confuso dalla nuova vita.",
                "Nato da un uovo nel team, non conosce altra vita."
            ),
            listOf(
                "Captured after an honorable battle, it chose to follow its new trainer.",
                "Found injured and healed, it developed gratitude toward its savior.",
                "Drawn by the trainer's kindness, it approached voluntarily.",
                "Captured with difficulty, initially distrustful but eventually won over.",
                "It joined the team after seeing the trainer protect another Pokemon.",
                "Traded from another trainer, initially confused by the new life.",
                "Born from an egg in the team, it knows no other life."
            )
        )
        
        // ageAtCapture is a uniform pick from five labels, drawn independently of the capture
        // story.
        val ages = Lang.tList(
            listOf("molto giovane", "adolescente", "giovane adulto", "adulto", "di età incerta"),
            listOf("very young", "adolescent", "young adult", "adult", "of uncertain age")
        )
        
        // Each field is drawn independently: eggGroup is filled with probability 0.3 and is
        // otherwise null, parents is filled with probability 0.5, and firstMemory comes from
        // generateFirstMemory's fixed pool.
        return Origin(
            birthplace = birthplace,
            birthCircumstance = circumstances.random(),
            eggGroup = if (Random.nextFloat() < 0.3) Lang.t("Sconosciuto", "Unknown") else null,
            parents = if (Random.nextFloat() < 0.5) generateParentInfo(species) else null,
            firstMemory = generateFirstMemory(birthplace, primaryType),
            earlyLife = earlyLifeOptions.random(),
            howCaptured = captureStories.random(),
            ageAtCapture = ages.random()
        )
    }
    
    /**
     * Genera info sui genitori
     */
    private fun generateParentInfo(species: String): ParentInfo {
        // Seven family dynamics per language; one is picked for familyDynamic.
        val dynamics = Lang.tList(
            listOf(
                "Una famiglia unita e protettiva",
                "Genitori severi ma amorevoli",
                "Madre presente, padre assente",
                "Cresciuto principalmente dal branco",
                "Genitori che insegnavano attraverso l'esempio",
                "Famiglia numerosa, doveva competere per attenzione",
                "Genitori anziani e saggi"
            ),
            listOf(
                "A close and protective family",
                "Strict but loving parents",
                "Mother present, father absent",
                "Raised mainly by the pack",
                "Parents who taught by example",
                "Large family, had to compete for attention",
                "Old and wise parents"
            )
        )
        
        // motherSpecies is always the child's species; fatherSpecies matches it with probability
        // 0.7 and is otherwise null; hadSiblings is a fair coin flip.
        return ParentInfo(
            motherSpecies = species,
            fatherSpecies = if (Random.nextFloat() < 0.7) species else null,
            hadSiblings = Random.nextBoolean(),
            familyDynamic = dynamics.random()
        )
    }
    
    /**
     * Genera la prima memoria
     */
    private fun generateFirstMemory(birthplace: String, type: String): String {
        // Eight fixed first-memory lines per language; one is returned at random.
        val memories = Lang.tList(
            listOf(
                "La luce del sole che filtrava per la prima volta",
                "Il calore rassicurante di un genitore vicino",
                "I suoni della natura circostante",
                "La sensazione di fame e poi il primo pasto",
                "Il volto sfocato di qualcuno che si prendeva cura di lui",
                "La paura del buio, poi subito confortata",
                "La curiosità di esplorare i dintorni",
                "Il suono dell'acqua che scorreva vicino"
            ),
            listOf(
                "Sunlight filtering in for the first time",
                "The reassuring warmth of a parent nearby",
                "The sounds of the surrounding nature",
                "The feeling of hunger and then the first meal",
                "The blurred face of someone who cared for it",
                "The fear of darkness, then immediately comforted",
                "The curiosity to explore the surroundings",
                "The sound of water flowing nearby"
            )
        )
        
        return memories.random()
    }
    
    /**
     * Genera memorie d'infanzia
     */
    private fun generateChildhoodMemories(
        species: String, 
        nature: String, 
        types: List<String>
    ): List<ChildhoodMemory> {
        // The list always gets a happy memory first and a mixed one second, plus a traumatic third
        // one in about 30% of calls, so it holds two or three entries. The order matters because
        // generatePersonalityOrigin takes the first entry as the formative event.
        val memories = mutableListOf<ChildhoodMemory>()
        
        // Memoria positiva
        memories.add(ChildhoodMemory(
            description = Lang.tList(
                listOf(
                    "Un giorno di gioco con altri Pokemon della zona",
                    "La prima volta che ha usato il suo potere speciale",
                    "Un tramonto particolarmente bello che non ha mai dimenticato",
                    "Il gusto del suo cibo preferito per la prima volta",
                    "Essere lodato da un genitore o mentore",
                    "Vincere il primo gioco contro un rivale"
                ),
                listOf(
                    "A day of playing with other Pokemon in the area",
                    "The first time it used its special power",
                    "A particularly beautiful sunset it never forgot",
                    "The taste of its favorite food for the first time",
                    "Being praised by a parent or mentor",
                    "Winning the first game against a rival"
                )
            ).random(),
            emotion = "happy",
            age = "young",
            impact = Lang.t("Ha imparato che la vita può essere bella", "It learned that life can be beautiful")
        ))
        
        // Memoria contrastante
        memories.add(ChildhoodMemory(
            description = Lang.tList(
                listOf(
                    "La prima volta che ha avuto paura vera",
                    "Perdersi e dover trovare la via di casa da solo",
                    "Vedere un Pokemon più forte e desiderare quella forza",
                    "Essere rifiutato da un gruppo",
                    "Capire di essere diverso dagli altri"
                ),
                listOf(
                    "The first time it felt true fear",
                    "Getting lost and having to find the way home alone",
                    "Seeing a stronger Pokemon and wishing for that strength",
                    "Being rejected by a group",
                    "Realizing it was different from the others"
                )
            ).random(),
            emotion = "mixed",
            age = "young",
            impact = Lang.t("Ha plasmato parte della sua personalità", "It shaped part of its personality")
        ))
        
        // Possibile trauma (30% delle volte)
        if (Random.nextFloat() < 0.3) {
            // Only this entry sets isTraumatic. Its description feeds the keyword matching in
            // generatePersonalityOrigin and the trauma fear in generateFears, so rewording these
            // sentences can change which core wound is chosen.
            memories.add(ChildhoodMemory(
                description = Lang.tList(
                    listOf(
                        "Essere separato dalla famiglia",
                        "Assistere a una lotta violenta",
                        "Quasi annegare/cadere/essere ferito gravemente",
                        "Essere tradito da qualcuno di cui si fidava",
                        "Perdere un amico o familiare"
                    ),
                    listOf(
                        "Being separated from the family",
                        "Witnessing a violent fight",
                        "Nearly drowning/falling/being seriously injured",
                        "Being betrayed by someone it trusted",
                        "Losing a friend or family member"
                    )
                ).random(),
                emotion = "sad",
                age = "adolescent",
                impact = Lang.t("Una ferita che non si è mai completamente rimarginata", "A wound that never fully healed"),
                isTraumatic = true
            ))
        }
        
        return memories
    }
    
    /**
     * Genera l'origine della personalita'
     */
    private fun generatePersonalityOrigin(
        nature: String, 
        origin: Origin?, 
        memories: List<ChildhoodMemory>
    ): PersonalityOrigin {
        // Explanations exist for ten natures; the lookup uses the lowercased nature, and any other
        // nature gets the generic fallback in the constructor call below.
        val natureExplanations = Lang.tMap(
            mapOf(
                "brave" to "Ha dovuto essere coraggioso per proteggere chi amava",
                "timid" to "Troppe esperienze spaventose lo hanno reso cauto",
                "jolly" to "Ha scoperto che la gioia è il miglior modo per affrontare la vita",
                "calm" to "Ha trovato pace nella comprensione del mondo",
                "adamant" to "Non arrendersi mai è diventata la sua filosofia di vita",
                "naughty" to "L'umorismo è diventato il suo scudo contro il dolore",
                "lonely" to "Ha imparato che può contare solo su sé stesso",
                "bold" to "Affrontare le paure è diventato un punto d'onore",
                "naive" to "Ha mantenuto l'innocenza nonostante tutto",
                "gentle" to "Ha visto troppa sofferenza e ha scelto la gentilezza"
            ),
            mapOf(
                "brave" to "It had to be brave to protect those it loved",
                "timid" to "Too many frightening experiences made it cautious",
                "jolly" to "It discovered that joy is the best way to face life",
                "calm" to "It found peace in understanding the world",
                "adamant" to "Never giving up became its life philosophy",
                "naughty" to "Humor became its shield against pain",
                "lonely" to "It learned it can only rely on itself",
                "bold" to "Facing fears became a point of honor",
                "naive" to "It maintained its innocence despite everything",
                "gentle" to "It saw too much suffering and chose kindness"
            )
        )
        
        // find returns the first traumatic memory; generateChildhoodMemories adds at most one, so
        // coreWound is null for roughly 70% of generated stories.
        val traumaticMemory = memories.find { it.isTraumatic }
        val coreWound = traumaticMemory?.let { 
            // Conditions are tried top to bottom and the first hit wins. The keywords go through
            // Lang.t just like the descriptions. Example: "Being betrayed by someone it trusted"
            // contains "betrayed" and yields "Difficulty trusting others", while "Witnessing a
            // violent fight" matches none and gets the generic wound.
            when {
                it.description.contains(Lang.t("separato", "separated"), ignoreCase = true) -> Lang.t("Paura dell'abbandono", "Fear of abandonment")
                it.description.contains(Lang.t("tradito", "betrayed"), ignoreCase = true) -> Lang.t("Difficoltà a fidarsi", "Difficulty trusting others")
                // "Nearly drowning/falling/being seriously injured" reaches this branch through
                // the substring "injured"; in Italian, "ferito" appears in "essere ferito
                // gravemente".
                it.description.contains(Lang.t("ferito", "injured"), ignoreCase = true) -> Lang.t("Paura della vulnerabilità", "Fear of vulnerability")
                // ignoreCase lets "perdere" match the capitalised "Perdere un amico o familiare";
                // in English, "losing" likewise matches "Losing a friend or family member".
                it.description.contains(Lang.t("perdere", "losing"), ignoreCase = true) -> Lang.t("Paura della perdita", "Fear of loss")
                else -> Lang.t("Una ferita emotiva profonda", "A deep emotional wound")
            }
        }
        
        // formativeEvent is the description of the first memory, which is always the happy one
        // added first, so its fallback is not reached for generated stories. copingMechanism
        // covers twelve natures in six pairs. hiddenStrength and hiddenWeakness are each drawn
        // from five lines, independent of nature.
        return PersonalityOrigin(
            whyThisNature = natureExplanations[nature.lowercase()] ?: Lang.t("La vita lo ha plasmato così", "Life shaped it this way"),
            formativeEvent = memories.firstOrNull()?.description ?: Lang.t("Un'esperienza dimenticata ma formativa", "A forgotten but formative experience"),
            coreWound = coreWound,
            copingMechanism = when (nature.lowercase()) {
                "jolly", "naive" -> Lang.t("Usa l'umorismo e l'ottimismo", "Uses humor and optimism")
                "lonely", "quiet" -> Lang.t("Si isola per elaborare", "Withdraws to process")
                "timid", "careful" -> Lang.t("Evita il conflitto quando possibile", "Avoids conflict when possible")
                "brave", "bold" -> Lang.t("Affronta i problemi di petto", "Faces problems head-on")
                "naughty", "impish" -> Lang.t("Distrae con scherzi", "Distracts with pranks")
                "calm", "gentle" -> Lang.t("Riflette e cerca soluzioni pacifiche", "Reflects and seeks peaceful solutions")
                else -> Lang.t("Affronta le cose a modo suo", "Handles things in its own way")
            },
            hiddenStrength = Lang.tList(
                listOf("Una determinazione che emerge nei momenti critici", "Empatia profonda che pochi vedono", "Intelligenza tattica nascosta", "Coraggio che sorprende tutti", "Lealtà incrollabile verso chi ama"),
                listOf("A determination that emerges in critical moments", "Deep empathy that few can see", "Hidden tactical intelligence", "Courage that surprises everyone", "Unwavering loyalty toward those it loves")
            ).random(),
            hiddenWeakness = Lang.tList(
                listOf("Paura di non essere abbastanza", "Difficoltà ad accettare aiuto", "Tendenza a isolarsi sotto stress", "Ferite del passato che riemergono", "Dubbi su sé stesso nei momenti difficili"),
                listOf("Fear of not being enough", "Difficulty accepting help", "Tendency to isolate under stress", "Past wounds that resurface", "Self-doubt in difficult moments")
            ).random()
        )
    }
    
    /**
     * Genera sogni
     */
    private fun generateDreams(nature: String, species: String, types: List<String>): List<Dream> {
        // The nature-based main dream is always added, and a second dream follows with probability
        // 0.6, so the list has one or two entries. Index 0 is always the main dream, which
        // getStoryContextForPrompt and generateStoryFragment's default branch read with
        // firstOrNull.
        val dreams = mutableListOf<Dream>()
        
        // Sogno principale basato su nature
        val mainDream = when (nature.lowercase()) {
            "brave", "bold", "adamant" -> Dream(
                description = Lang.t("Diventare il Pokemon più forte della regione", "Become the strongest Pokemon in the region"),
                type = DreamType.STRENGTH,
                obstacles = Lang.tList(listOf("Avversari potenti", "I propri limiti"), listOf("Powerful opponents", "Its own limits"))
            )
            "jolly", "naive" -> Dream(
                description = Lang.t("Vivere ogni giorno come un'avventura", "Live every day as an adventure"),
                type = DreamType.DISCOVERY,
                obstacles = Lang.tList(listOf("La routine", "Le responsabilità"), listOf("Routine", "Responsibilities"))
            )
            "lonely", "quiet" -> Dream(
                description = Lang.t("Trovare qualcuno che lo capisca veramente", "Find someone who truly understands it"),
                type = DreamType.LOVE,
                isSecret = true,
                obstacles = Lang.tList(listOf("La diffidenza", "La paura del rifiuto"), listOf("Distrust", "Fear of rejection"))
            )
            "timid", "careful" -> Dream(
                description = Lang.t("Trovare un posto sicuro dove essere sé stesso", "Find a safe place where it can be itself"),
                type = DreamType.PEACE,
                obstacles = Lang.tList(listOf("Le proprie paure", "Un mondo pericoloso"), listOf("Its own fears", "A dangerous world"))
            )
            else -> Dream(
                description = Lang.t("Essere riconosciuto per il proprio valore", "Be recognized for its own worth"),
                type = DreamType.ACCEPTANCE,
                obstacles = Lang.tList(listOf("I pregiudizi degli altri"), listOf("Others' prejudices"))
            )
        }
        // In this method, only the lonely/quiet main dream is marked isSecret, and
        // generateStoryFragment's "dream" context returns null for it.
        dreams.add(mainDream)
        
        // Sogno secondario (60% delle volte)
        if (Random.nextFloat() < 0.6) {
            // Any of the twelve types can come up, including the main dream's own, so both entries
            // may share a type.
            val type = DreamType.values().random()
            // Only four types have their own text; the other eight, such as STRENGTH or REVENGE,
            // get the generic future line while keeping their type.
            val description = when (type) {
                DreamType.EVOLUTION -> Lang.t("Evolversi e raggiungere la sua forma finale", "Evolve and reach its final form")
                DreamType.PROTECT -> Lang.t("Proteggere il trainer da ogni pericolo", "Protect the trainer from every danger")
                DreamType.RETURN_HOME -> Lang.t("Un giorno tornare a vedere il luogo dov'è nato", "Someday return to see the place where it was born")
                DreamType.BECOME_LEGEND -> Lang.t("Compiere qualcosa di leggendario", "Accomplish something legendary")
                else -> Lang.t("Scoprire cosa riserva il futuro", "Discover what the future holds")
            }
            
            // For the secondary dream, progress stays at 0, isSecret stays false and obstacles
            // stays empty.
            dreams.add(Dream(
                description = description,
                type = type
            ))
        }
        
        return dreams
    }
    
    /**
     * Genera paure
     */
    private fun generateFears(
        nature: String, 
        types: List<String>, 
        memories: List<ChildhoodMemory>
    ): List<Fear> {
        // Builds one to three fears in order: an optional type fear, a nature fear that is always
        // added (lonely, timid, brave and jolly have their own, and every other nature gets a 0.4
        // fear of the unknown), and an optional trauma fear.
        val fears = mutableListOf<Fear>()
        
        // Paura legata al tipo
        val typeWeaknesses = Lang.tMap(
            mapOf(
                "fire" to Fear("Paura dell'acqua profonda", "Istinto di sopravvivenza", 0.6f, triggers = listOf("pioggia forte", "oceano")),
                "water" to Fear("Disagio nelle zone aride", "Bisogno biologico", 0.4f, triggers = listOf("deserto")),
                "grass" to Fear("Terrore del fuoco", "Istinto primordiale", 0.8f, triggers = listOf("incendi", "Pokemon fuoco")),
                "ice" to Fear("Odio per il caldo intenso", "Sofferenza fisica", 0.7f, triggers = listOf("vulcani", "estate")),
                "ghost" to Fear("Inquietudine per la luce intensa", "Natura spirituale", 0.5f, triggers = listOf("mezzogiorno", "luoghi sacri")),
                "psychic" to Fear("Vulnerabilità al buio mentale", "Sensibilità psichica", 0.6f, triggers = listOf("Pokemon dark", "luoghi oscuri"))
            ),
            mapOf(
                "fire" to Fear("Fear of deep water", "Survival instinct", 0.6f, triggers = listOf("heavy rain", "ocean")),
                "water" to Fear("Discomfort in arid zones", "Biological need", 0.4f, triggers = listOf("desert")),
                "grass" to Fear("Terror of fire", "Primordial instinct", 0.8f, triggers = listOf("fires", "Fire Pokemon")),
                "ice" to Fear("Hatred of intense heat", "Physical suffering", 0.7f, triggers = listOf("volcanoes", "summer")),
                "ghost" to Fear("Unease with bright light", "Spiritual nature", 0.5f, triggers = listOf("midday", "sacred places")),
                "psychic" to Fear("Vulnerability to mental darkness", "Psychic sensitivity", 0.6f, triggers = listOf("Dark Pokemon", "dark places"))
            )
        )
        
        // Only the first type is checked, and only six types have an entry, so a primary "dragon"
        // type adds nothing here. Unlike generateOrigin, an empty types list just skips this step.
        types.firstOrNull()?.lowercase()?.let { type ->
            typeWeaknesses[type]?.let { fears.add(it) }
        }
        
        // Paura legata alla nature
        fears.add(when (nature.lowercase()) {
            "lonely" -> Lang.t(Fear("Paura dell'abbandono", "Ferite passate", 0.9f, triggers = listOf("separazioni", "addii")), Fear("Fear of abandonment", "Past wounds", 0.9f, triggers = listOf("separations", "goodbyes")))
            "timid" -> Lang.t(Fear("Paura di essere giudicato", "Esperienze passate", 0.8f, triggers = listOf("attenzione", "confronti")), Fear("Fear of being judged", "Past experiences", 0.8f, triggers = listOf("attention", "confrontations")))
            "brave" -> Lang.t(Fear("Paura segreta di fallire chi conta su di lui", "Senso di responsabilità", 0.7f, isSecret = true), Fear("Secret fear of failing those who count on it", "Sense of responsibility", 0.7f, isSecret = true))
            "jolly" -> Lang.t(Fear("Terrore della solitudine e del silenzio", "Bisogno di connessione", 0.6f, triggers = listOf("essere solo")), Fear("Terror of loneliness and silence", "Need for connection", 0.6f, triggers = listOf("being alone")))
            else -> Lang.t(Fear("Paura dell'ignoto", "Istinto naturale", 0.4f), Fear("Fear of the unknown", "Natural instinct", 0.4f))
        })
        
        // Paura da trauma
        memories.find { it.isTraumatic }?.let {
            // Added only when a traumatic memory exists. The trigger is the description's first
            // two space-separated words: "Being separated from the family" gives "Being
            // separated". Its 0.8 severity keeps it out of generateStoryFragment's "fear" context.
            fears.add(Fear(
                description = Lang.t("Paura legata a: ${it.description}", "Fear related to: ${it.description}"),
                origin = Lang.t("Trauma infantile", "Childhood trauma"),
                severity = 0.8f,
                triggers = listOf(it.description.split(" ").take(2).joinToString(" "))
            ))
        }
        
        // characterArc.currentConflict takes the first element of this list, which is the type
        // fear when one exists and the nature fear otherwise.
        return fears
    }
    
    /**
     * Genera segreti
     */
    private fun generateSecrets(nature: String, species: String): List<Secret> {
        val secrets = mutableListOf<Secret>()
        
        // Exactly one secret is produced, chosen by lowercased nature from five groups plus a
        // fallback.
        val secret = when (nature.lowercase()) {
            "lonely" -> Lang.t(Secret("Desidera profondamente una connessione vera", "Chi dimostrerà pazienza", 0.8f), Secret("It deeply desires a true connection", "Whoever shows patience", 0.8f))
            "brave", "bold" -> Lang.t(Secret("A volte ha paura, ma non lo ammetterà mai", "Solo con chi ama veramente", 0.6f), Secret("Sometimes it's afraid, but it will never admit it", "Only with someone it truly loves", 0.6f))
            "jolly" -> Lang.t(Secret("Usa l'allegria per nascondere momenti di tristezza", "Nessuno, è la sua maschera", 0.7f), Secret("It uses cheerfulness to hide moments of sadness", "No one, it's its mask", 0.7f))
            "timid" -> Lang.t(Secret("Sogna di essere coraggioso come gli altri", "Forse un giorno col trainer", 0.5f), Secret("It dreams of being brave like the others", "Maybe one day with the trainer", 0.5f))
            "naughty" -> Lang.t(Secret("Vorrebbe essere preso più seriamente", "Chi guarda oltre le apparenze", 0.5f), Secret("It wishes to be taken more seriously", "Those who look beyond appearances", 0.5f))
            else -> Lang.t(Secret("Ha dubbi sul proprio valore", "Un amico fidato", 0.5f), Secret("It has doubts about its own worth", "A trusted friend", 0.5f))
        }
        secrets.add(secret)
        
        return secrets
    }
    
    /**
     * Genera credenze
     */
    private fun generateBeliefs(
        nature: String, 
        origin: Origin?, 
        memories: List<ChildhoodMemory>
    ): List<Belief> {
        val beliefs = mutableListOf<Belief>()
        
        // One nature belief is chosen from six natures plus a fallback; every one keeps
        // canBeChanged true, either explicitly for lonely or through the default.
        val belief = when (nature.lowercase()) {
            "calm" -> Lang.t(Belief("La pace interiore è la vera forza", "Riflessione", 0.9f), Belief("Inner peace is the true strength", "Reflection", 0.9f))
            "adamant" -> Lang.t(Belief("Non arrendersi mai, qualunque cosa accada", "Determinazione", 0.95f), Belief("Never give up, no matter what happens", "Determination", 0.95f))
            "brave" -> Lang.t(Belief("La forza protegge chi amiamo", "Esperienze di vita", 0.9f), Belief("Strength protects those we love", "Life experiences", 0.9f))
            "jolly" -> Lang.t(Belief("La vita è un'avventura da vivere con gioia", "Ottimismo naturale", 0.85f), Belief("Life is an adventure to be lived with joy", "Natural optimism", 0.85f))
            "lonely" -> Lang.t(Belief("Alla fine, ognuno è solo con sé stesso", "Solitudine passata", 0.7f, canBeChanged = true), Belief("In the end, everyone is alone with themselves", "Past loneliness", 0.7f, canBeChanged = true))
            "timid" -> Lang.t(Belief("È meglio essere cauti che feriti", "Paure passate", 0.8f), Belief("It's better to be cautious than hurt", "Past fears", 0.8f))
            else -> Lang.t(Belief("Ogni giorno porta nuove possibilità", "Esperienza", 0.6f), Belief("Every day brings new possibilities", "Experience", 0.6f))
        }
        // The trainer belief is appended after the nature belief at strength 0.7, so index 0 is
        // always the nature belief, which generateStoryFragment's default branch reads.
        beliefs.add(belief)
        
        // Credenza sul trainer
        beliefs.add(Lang.t(Belief("Il mio trainer è una persona speciale", "Tempo passato insieme", 0.7f), Belief("My trainer is a special person", "Time spent together", 0.7f)))
        
        return beliefs
    }
    
    /**
     * Genera arco narrativo
     */
    private fun generateCharacterArc(nature: String, story: LifeStory): CharacterArc {
        // Branches are checked in order, so a traumatic childhood memory forces HEALING whatever
        // the nature: a timid Pokemon with a trauma gets HEALING, and without one gets
        // OVERCOMING_FEAR. The nature is lowercased at each test, and natures outside these eight
        // go to FINDING_PURPOSE.
        val arcType = when {
            story.childhoodMemories.any { it.isTraumatic } -> ArcType.HEALING
            nature.lowercase() in listOf("timid", "bashful") -> ArcType.OVERCOMING_FEAR
            nature.lowercase() in listOf("lonely", "quiet") -> ArcType.LONER_TO_FRIEND
            nature.lowercase() in listOf("brave", "adamant") -> ArcType.HERO_JOURNEY
            nature.lowercase() in listOf("naive", "jolly") -> ArcType.COMING_OF_AGE
            else -> ArcType.FINDING_PURPOSE
        }
        
        // Each arc type maps to a pair of start and goal phrases, destructured below into
        // startingPoint and endGoal.
        val arcDescriptions = Lang.tMap(
            mapOf(
                ArcType.HEALING to Pair("Ferito dal passato", "Trovare pace e accettazione"),
                ArcType.OVERCOMING_FEAR to Pair("Prigioniero delle paure", "Diventare coraggioso"),
                ArcType.LONER_TO_FRIEND to Pair("Solo e diffidente", "Aprirsi all'amicizia"),
                ArcType.HERO_JOURNEY to Pair("Potenziale inespresso", "Diventare un eroe"),
                ArcType.COMING_OF_AGE to Pair("Giovane e inesperto", "Maturare e crescere"),
                ArcType.FINDING_PURPOSE to Pair("Senza direzione", "Trovare il proprio scopo"),
                ArcType.PROVING_WORTH to Pair("Sottovalutato", "Dimostrare il proprio valore"),
                ArcType.ACCEPTANCE to Pair("In lotta con sé stesso", "Accettare chi è"),
                ArcType.REDEMPTION to Pair("Con errori nel passato", "Riscattarsi"),
                ArcType.REVENGE_TO_PEACE to Pair("Pieno di rabbia", "Trovare la pace")
            ),
            mapOf(
                ArcType.HEALING to Pair("Wounded by the past", "Finding peace and acceptance"),
                ArcType.OVERCOMING_FEAR to Pair("Prisoner of fears", "Becoming brave"),
                ArcType.LONER_TO_FRIEND to Pair("Alone and distrustful", "Opening up to friendship"),
                ArcType.HERO_JOURNEY to Pair("Untapped potential", "Becoming a hero"),
                ArcType.COMING_OF_AGE to Pair("Young and inexperienced", "Maturing and growing"),
                ArcType.FINDING_PURPOSE to Pair("Without direction", "Finding one's purpose"),
                ArcType.PROVING_WORTH to Pair("Underestimated", "Proving one's worth"),
                ArcType.ACCEPTANCE to Pair("At war with itself", "Accepting who it is"),
                ArcType.REDEMPTION to Pair("With past mistakes", "Redeeming itself"),
                ArcType.REVENGE_TO_PEACE to Pair("Full of anger", "Finding peace")
            )
        )
        
        // The fallback pair applies only if the table returned by Lang.tMap lacks the chosen key.
        val (start, end) = arcDescriptions[arcType] ?: Pair(Lang.t("Inizio", "Beginning"), Lang.t("Fine", "End"))
        
        // Every arc starts at stage 0, and addMilestone advances it. currentConflict is the first
        // fear's description, which is why fears must already be in the story. growthAreas
        // shuffles the four labels and keeps two, giving six possible unordered pairs.
        return CharacterArc(
            arcType = arcType,
            currentStage = 0,
            startingPoint = start,
            endGoal = end,
            currentConflict = story.fears.firstOrNull()?.description,
            growthAreas = Lang.tList(
                listOf("Fiducia in sé stesso", "Relazioni con gli altri", "Gestione delle emozioni", "Accettazione del passato"),
                listOf("Self-confidence", "Relationships with others", "Emotional management", "Acceptance of the past")
            ).shuffled().take(2)
        )
    }
    
    /**
     * Genera un frammento di storia per il contesto del prompt
     */
    fun generateStoryFragment(pokemonId: String, context: String = "general"): String? {
        // Reads only the cache and returns null for ids not yet loaded through getLifeStory. Any
        // context other than the five named ones, including the default "general", falls into the
        // last branch.
        val story = storyCache[pokemonId] ?: return null
        
        return when (context) {
            "origin" -> story.origin?.let {
                // Picks one of three lines; the early-life line keeps only the first 60 characters
                // of earlyLife before the ellipsis. A story without an origin gives null.
                Lang.tList(
                    listOf("Sono nato ${it.birthplace}... bei tempi.", "Ricordo ancora ${it.firstMemory}...", "${it.earlyLife.take(60)}..."),
                    listOf("I was born ${it.birthplace}... good times.", "I still remember ${it.firstMemory}...", "${it.earlyLife.take(60)}...")
                ).random()
            }
            "fear" -> story.fears.filter { it.severity < 0.7f }.randomOrNull()?.let {
                // Only fears with severity below 0.7 qualify: fire's 0.6 fear of deep water does,
                // but grass's 0.8 fear of fire and the 0.8 trauma fear do not. With none eligible,
                // the result is null.
                Lang.t("Devo ammettere che ${it.description.lowercase()}... un po'.", "I must admit that ${it.description.lowercase()}... a little.")
            }
            "dream" -> story.dreams.randomOrNull()?.let {
                // The dream is picked before the secrecy check, so a secret pick gives null
                // without trying the other dream; a lonely or quiet Pokemon with no second dream
                // always gets null here.
                if (it.isSecret) null else Lang.t("Il mio sogno? ${it.description}...", "My dream? ${it.description}...")
            }
            "belief" -> story.beliefs.randomOrNull()?.let {
                Lang.t("Credo che ${it.statement.lowercase()}.", "I believe that ${it.statement.lowercase()}.")
            }
            "childhood" -> story.childhoodMemories.randomOrNull()?.let {
                Lang.t("Mi ricordo da piccolo... ${it.description}", "I remember when I was little... ${it.description}")
            }
            else -> { 
                // Collects up to three candidate lines and drops the null ones. The first dream is
                // used even when it is secret, unlike in the "dream" branch. The result is null
                // only when the story has no origin, no dreams and no beliefs.
                val options = listOf(
                    story.origin?.let { Lang.t("Vengo da ${it.birthplace}...", "I come from ${it.birthplace}...") },
                    story.dreams.firstOrNull()?.let { Lang.t("Sogno di ${it.description.lowercase()}...", "I dream of ${it.description.lowercase()}...") },
                    story.beliefs.firstOrNull()?.let { "${it.statement}." }
                ).filterNotNull()
                // randomOrNull picks uniformly among the remaining lines, so when all three are
                // present each has a one-in-three chance.
                options.randomOrNull()
            }
        }
    }
    
    /**
     * Aggiunge un evento di vita
     */
    fun addMilestone(pokemonId: String, type: MilestoneType, description: String, emotionalImpact: Float = 0.5f) {
        // Does nothing for ids not in the cache, so the milestone is dropped unless getLifeStory
        // ran first; its timestamp defaults to the current time.
        val story = storyCache[pokemonId] ?: return
        
        story.lifeMilestones.add(LifeMilestone(
            type = type,
            description = description,
            emotionalImpact = emotionalImpact
        ))
        
        // Aggiorna arco narrativo
        story.characterArc?.let { arc ->
            if (arc.currentStage < 4 && Random.nextFloat() < 0.2f) {
                // Each call has a 20% chance to advance the arc while it is below stage 4, so the
                // stage stays within 0 to 4; copy is needed because CharacterArc's fields are
                // vals. Reaching stage 4 takes at least four milestones and about twenty on
                // average.
                story.characterArc = arc.copy(currentStage = arc.currentStage + 1)
            }
        }
        
        // Every milestone rewrites the whole JSON file for this id.
        saveStory(pokemonId)
    }
    
    /**
     * Ottiene il contesto della storia per il prompt AI
     */
    fun getStoryContextForPrompt(pokemonId: String): String {
        // Unknown ids yield an empty string, without even the header line.
        val story = storyCache[pokemonId] ?: return ""
        val sb = StringBuilder()
        
        sb.appendLine(Lang.t("STORIA PERSONALE:", "PERSONAL STORY:"))
        
        // Lines are added only for parts that exist, so a loaded story with a null origin or arc
        // simply omits those lines.
        story.origin?.let {
            sb.appendLine(Lang.t("- Origine: ${it.birthplace}", "- Origin: ${it.birthplace}"))
            // earlyLife is cut to 80 characters here, against 60 in generateStoryFragment.
            sb.appendLine(Lang.t("- Prima vita: ${it.earlyLife.take(80)}", "- Early life: ${it.earlyLife.take(80)}"))
        }
        
        story.personalityOrigin?.let {
            sb.appendLine(Lang.t("- Perché è così: ${it.whyThisNature}", "- Why it is this way: ${it.whyThisNature}"))
            // The inner-wound line appears only when a traumatic memory produced a coreWound.
            it.coreWound?.let { wound ->
                sb.appendLine(Lang.t("- Ferita interiore: $wound", "- Inner wound: $wound"))
            }
        }
        
        // Only the first dream, the nature-based one, is shown, even when it is marked secret.
        story.dreams.firstOrNull()?.let {
            sb.appendLine(Lang.t("- Sogno: ${it.description}", "- Dream: ${it.description}"))
        }
        
        story.characterArc?.let {
            sb.appendLine(Lang.t("- Arco personale: da '${it.startingPoint}' verso '${it.endGoal}'", "- Personal arc: from '${it.startingPoint}' toward '${it.endGoal}'"))
            // The stage is shown one-based out of five, so stored stages 0 to 4 print as 1/5
            // through 5/5.
            sb.appendLine(Lang.t("- Stadio attuale: ${it.currentStage + 1}/5", "- Current stage: ${it.currentStage + 1}/5"))
        }
        
        return sb.toString()
    }
    
    /**
     * Carica storia da file
     */
    private fun loadStory(pokemonId: String): LifeStory? {
        // The id is used as the file name inside dataDir, with the same pattern that saveStory
        // writes.
        val file = File(dataDir, "$pokemonId.json")
        if (!file.exists()) return null
        
        // Any read or parse error is caught: the message is printed, copyAside is called on the
        // file, and null is returned, so getLifeStory goes on to generate a new story and save it
        // under the same name.
        return try {
            gson.fromJson(file.readText(), LifeStory::class.java)
        } catch (e: Exception) {
            println("[CRZbrain] " + Lang.t("Errore caricamento storia", "Error loading story") + ": ${e.message}")
            file.copyAside()
            null
        }
    }
    
    /**
     * Salva storia su file
     */
    private fun saveStory(pokemonId: String) {
        // The story is read from the cache, so nothing is written for ids that are not cached;
        // otherwise the whole file is replaced with the current pretty-printed JSON.
        val story = storyCache[pokemonId] ?: return
        try {
            File(dataDir, "$pokemonId.json").writeText(gson.toJson(story))
        } catch (e: Exception) {
            // Write errors are printed and swallowed; the cached story stays in memory either way.
            println("[CRZbrain] " + Lang.t("Errore salvataggio storia", "Error saving story") + ": ${e.message}")
        }
    }
    
    /**
     * Salva tutte le storie
     */
    fun saveAll() {
        // Writes one file per cached id; ConcurrentHashMap's key view can be iterated while other
        // threads add entries without throwing.
        storyCache.keys.forEach { saveStory(it) }
    }
    
    /**
     * Resetta la storia di un Pokemon
     */
    fun reset(pokemonId: String) {
        // Only the cache entry is removed; the JSON file stays in dataDir, so the next
        // getLifeStory for this id reloads the saved story instead of generating a new one. Until
        // then, the other accessors return null, do nothing, or return an empty string.
        storyCache.remove(pokemonId)
    }
}
