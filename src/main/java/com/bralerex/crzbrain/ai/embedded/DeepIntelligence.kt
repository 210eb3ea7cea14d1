/*
 * Produces short Italian flavour lines spoken by a creature: dreams, jokes, musings, place
 * nostalgia, evolution hints, move remarks, legend stories, nickname reactions, reactions to
 * nearby moods and bracketed secret thoughts. Most methods roll kotlin.random.Random.nextFloat()
 * against a fixed threshold and return null when the roll fails or the inputs match no case;
 * otherwise they build a candidate list from nature, types or events and return one entry chosen
 * at random. The object keeps state in two maps keyed by pokemonId. generateDream writes the last
 * dream that getLastDream reads, and rememberPlace fills the place list that
 * generateNostalgiaResponse searches, so nostalgia yields null until rememberPlace has run for
 * that id. The "{trainer}" placeholder is handled differently per method: some replace it with
 * context.trainerName, some with the literal word "trainer", and generateDream and
 * generateNostalgiaResponse return it untouched for the caller to fill.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.mood.Mood
import kotlin.random.Random

/**
 * 🌙 DEEP INTELLIGENCE SYSTEM
 *
 * Sistema che apre il mondo interiore dei Pokemon:
 * - Sogni basati sul passato
 * - Barzellette e umorismo
 * - Pensieri filosofici esistenziali
 * - Nostalgia per luoghi
 * - Anticipazione evoluzione
 * - Commentari sulle mosse
 * - Vere e proprie storie leggendarie
 * - Reazioni ai nomi assegnati
 * - Influenza emotiva reciproca
 * - Pensieri segreti affiorati
 */
object DeepIntelligence {
    /**
     * Holds one dream per pokemonId. Each generateDream call overwrites the entry, so only the
     * most recent dream is kept, and no code here removes entries.
     */
    private val lastDreamByPokemon = mutableMapOf<String, String>()
    /**
     * Holds one list per pokemonId in insertion order. rememberPlace appends on every call without
     * checking for duplicates, so the same biome and emotion can be stored many times and the
     * lists only grow.
     */
    private val memorablePlaces = mutableMapOf<String, MutableList<MemorablePlace>>()
    
    /**
     * In nostalgia lookups, biome is matched as a case-insensitive substring of the current biome
     * and emotion selects the reply line; event is stored but not read by this object.
     */
    data class MemorablePlace(
        val biome: String,
        val event: String,
        val emotion: String
    )
    
    /**
     * 1. SOGNO DI NOTTE BASATO SUL PASSATO
     * Genera sogni coerenti con l'esperienza del Pokemon
     */
    fun generateDream(
        pokemonId: String,
        nature: String,
        recentEvents: List<String>,
        types: List<String>
    ): String {
        // Fragments from every matching event, type and nature block are pooled, so each match
        // also dilutes the others. The nature block's else branch adds three lines, so the pool is
        // never empty and random() cannot throw on an empty list.
        val dreamFragments = mutableListOf<String>()
        
        // Sogni basati su eventi recenti
        if ("battle_win" in recentEvents) {
            // Events are matched by exact, case-sensitive string equality, unlike types, which are
            // lowercased before comparison. For example, with "battle_win", the type "Fire" and
            // nature "calm", the pool holds 4 + 3 + 3 = 10 lines, each picked with probability
            // 1/10.
            dreamFragments.add("Ho sognato di vincere contro un Pokemon leggendario!")
            dreamFragments.add("Nel sogno ero fortissimo... vincevo tutte le battaglie!")
            dreamFragments.add("Ho sognato una vittoria gloriosa... era bellissimo!")
            dreamFragments.add("Stanotte ho sognato di essere il campione!")
        }
        if ("battle_lose" in recentEvents) {
            dreamFragments.add("Ho avuto un incubo... perdevo di nuovo...")
            dreamFragments.add("Nel sogno rivivevo quella sconfitta... brr!")
            dreamFragments.add("Ho sognato di essere inseguito dai nemici...")
            dreamFragments.add("Incubo stanotte... ma era solo un sogno!")
        }
        if ("evolution" in recentEvents) {
            dreamFragments.add("Ho sognato di evolvermi ancora! In qualcosa di incredibile!")
            dreamFragments.add("Nel sogno avevo una forma mai vista... luminosa!")
            dreamFragments.add("Ho sognato il momento dell'evoluzione... che emozione!")
        }
        
        // Sogni basati sui tipi
        if ("fire" in types.map { it.lowercase() }) {
            dreamFragments.add("Ho sognato vulcani e fiamme danzanti!")
            dreamFragments.add("Nel sogno ero fatto di fuoco puro!")
            dreamFragments.add("Ho sognato di volare su ali di fiamma!")
        }
        if ("water" in types.map { it.lowercase() }) {
            dreamFragments.add("Ho sognato di nuotare in un oceano infinito...")
            dreamFragments.add("Nel sogno respiravo sott'acqua... era pacifico.")
            dreamFragments.add("Ho sognato cascate e laghi cristallini!")
        }
        if ("ghost" in types.map { it.lowercase() }) {
            dreamFragments.add("Ho sognato... o forse ho visitato l'aldilà?")
            dreamFragments.add("Nel sogno parlavo con spiriti antichi...")
            dreamFragments.add("I confini tra sogno e realtà... sono sottili per me.")
        }
        if ("psychic" in types.map { it.lowercase() }) {
            dreamFragments.add("Ho sognato il futuro... o era il passato?")
            dreamFragments.add("Nel sogno leggevo i pensieri di tutti...")
            dreamFragments.add("Ho visto dimensioni parallele stanotte...")
        }
        if ("dragon" in types.map { it.lowercase() }) {
            dreamFragments.add("Ho sognato draghi antichi... i miei antenati!")
            dreamFragments.add("Nel sogno volavo sopra le montagne!")
            dreamFragments.add("Ho sognato tesori e caverne dorate!")
        }
        
        // Sogni basati su natura
        when (nature.lowercase()) {
            "lonely" -> dreamFragments.addAll(listOf(
                "Ho sognato... di avere tanti amici. Mi manca quel sogno.",
                "Nel sogno non ero solo... era così bello...",
                "Ho sognato qualcuno che mi capiva davvero..."
            ))
            "calm" -> dreamFragments.addAll(listOf(
                "Ho sognato un prato tranquillo... pace infinita.",
                "Nel sogno meditavo sotto un albero millenario.",
                "Ho sognato di galleggiare tra le nuvole..."
            ))
            "brave" -> dreamFragments.addAll(listOf(
                "Ho sognato battaglie epiche! Ero il più forte!",
                "Nel sogno salvavo {trainer} da un pericolo terribile!",
                "Ho sognato di sconfiggere un esercito da solo!"
            ))
            "jolly" -> dreamFragments.addAll(listOf(
                "Ho sognato una festa infinita! Tutti ballavano!",
                "Nel sogno ridevo così tanto che mi sono svegliato felice!",
                "Ho sognato arcobaleni e dolci ovunque!"
            ))
            "timid" -> dreamFragments.addAll(listOf(
                "Ho avuto un incubo... c'erano ombre ovunque...",
                "Nel sogno mi perdevo in un labirinto buio...",
                "Ho sognato di essere inseguito... ma non so da cosa."
            ))
            "naughty" -> dreamFragments.addAll(listOf(
                "Ho sognato lo scherzo PERFETTO! Devo ricordarmelo!",
                "Nel sogno tutti cadevano nelle mie trappole! Hehe!",
                "Ho sognato un mondo dove gli scherzi sono legge!"
            ))
            else -> dreamFragments.addAll(listOf(
                "Ho fatto un sogno strano stanotte...",
                "Non ricordo bene il sogno... ma era intenso.",
                "Stanotte ho sognato qualcosa di importante..."
            ))
        }
        
        // The pick is uniform over the pooled fragments, and it is stored before returning so that
        // getLastDream returns exactly the text that was given out.
        val dream = dreamFragments.random()
        lastDreamByPokemon[pokemonId] = dream
        return dream
    }
    
    /**
     * Recupera l'ultimo sogno fatto
     */
    fun getLastDream(pokemonId: String): String? = lastDreamByPokemon[pokemonId]
    
    /**
     * 2. BARZELLETTE E UMORISMO
     * Solo alcuni caratteri raccontano barzellette
     */
    fun generateJoke(nature: String, context: ResponseContext): String? {
        // Probabilità fissa di battuta
        val jokeChance = 0.1 // 10%
        // nextFloat() returns a value in [0, 1), so only rolls of 0.1 or lower go on: about 10% of
        // calls. The roll happens before the nature check, so natures with no jokes use up a draw
        // and still return null.
        if (Random.nextFloat() > jokeChance) return null
        
        // Only five natures have joke lists; any other nature gives null here, and the safe calls
        // below then return null.
        val jokes = when (nature.lowercase()) {
            "jolly" -> listOf(
                "Sai perche' i Magikarp non sanno fare battute? Perche' fanno sempre SPLASH! Hahaha!",
                "Come si chiama un Pikachu che fa il detective? Pika-CHU-esto! Hehe!",
                "Perche' Snorlax non risponde mai? Perche' e' sempre in MODALITA' RIPOSO! Hahaha!",
                "Cosa dice un Geodude quando cade? 'Rock bottom!' Capito? ROCK! Hahaha!",
                "Sai qual e' il Pokemon preferito dei cuochi? Farfetch'd! Ha gia' il sedano! Hehe!"
            )
            "naughty" -> listOf(
                "Ehi {trainer}, sai che il tuo zaino e' aperto? ...Scherzo! Hihihi!",
                "Ho sentito che c'e' un Rattata dietro di te... NO ASPETTA era uno scherzo! Keke!",
                "Toc toc! Chi e'? Un Pokemon selvaggio! ...Ti ho spaventato? Hehehe!",
                "Se fossi un Ditto, mi traformerei in te! ...Per fare scherzi peggiori! Muahaha!"
            )
            "sassy" -> listOf(
                "Sai qual e' la differenza tra me e gli altri Pokemon? Io sono FABULOUS.",
                "Hanno provato a copiarmi, ma il copyright sulla perfezione e' mio.",
                "Se la modestia fosse un Pokemon, non sarei io. Per fortuna."
            )
            "naive" -> listOf(
                "Ehi! Se chiudo gli occhi, tu esisti ancora?! ...WOW ESISTI!",
                "Perche' si chiama POKEball? Bisogna POKE-are il Pokemon? ...Ahi!",
                "Se un Pokemon fa un attacco in una foresta e nessuno lo vede, fa comunque danno?!"
            )
            "quiet" -> listOf(
                "...",
                "...quella era una battuta.",
                "*silenzio comico*"
            )
            else -> null
        }
        
        // Only the naughty jokes contain "{trainer}"; it is replaced with the trainer name taken
        // from the context.
        return jokes?.random()?.replace("{trainer}", context.trainerName)
    }
    
    /**
     * 3. PENSIERI FILOSOFICI E ESISTENZIALI
     * Pokemon calmi/saggi si interrogano sull'esistenza
     */
    fun generatePhilosophicalThought(nature: String, context: ResponseContext): String? {
        // Solo per caratteri riflessivi
        val deepNatures = listOf("calm", "quiet", "serious", "modest", "gentle")
        // The nature check comes before the random roll, so natures outside the five listed return
        // null without drawing a random number.
        if (nature.lowercase() !in deepNatures) return null
        
        // Probabilità bassa
        if (Random.nextFloat() > 0.08) return null
        
        // The thought list does not depend on which of the five natures passed, so all of them
        // draw from the same fourteen lines with equal weight.
        val thoughts = listOf(
            "A volte mi chiedo... cosa c'era prima delle Pokeball?",
            "Se un Ditto si trasforma in un altro Ditto... chi e' il vero Ditto?",
            "L'amicizia tra Pokemon e trainer... e' scelta o destino?",
            "Ogni battaglia vinta... porta anche una sconfitta per qualcuno.",
            "Il potere senza saggezza... e' come fuoco senza controllo.",
            "Cosa significa 'essere forti'? Vincere... o proteggere?",
            "I Pokemon leggendari... sono dei o sono come noi?",
            "Se evolvo... sono ancora lo stesso Pokemon di prima?",
            "La Pokeball e' una casa... o una prigione? Forse dipende da chi ci sta dentro.",
            "Il tempo passa... ma i ricordi restano. Questo ci rende immortali?",
            "Ogni tipo ha debolezze... anche l'acciaio. Cosa significa essere perfetti?",
            "L'universo e' vasto... ci sono altri mondi con altri Pokemon?",
            "Se Arceus ha creato tutto... chi ha creato Arceus?",
            "La vera forza non sta nei muscoli... ma nel cuore."
        )
        
        return thoughts.random()
    }
    
    /**
     * 4. NOSTALGIA PER LUOGHI E RICORDI
     */
    fun rememberPlace(pokemonId: String, biome: String, event: String, emotion: String) {
        // getOrPut creates an empty list the first time an id is seen and returns the stored list
        // on later calls, so the add below always has a target.
        val existing = memorablePlaces.getOrPut(pokemonId) { mutableListOf() }
        existing.add(MemorablePlace(biome, event, emotion))
    }
    
    fun generateNostalgiaResponse(pokemonId: String, currentBiome: String): String? {
        // An id that was never passed to rememberPlace has no memories and returns null right
        // away.
        val places = memorablePlaces[pokemonId] ?: return null
        
        // Cerca ricordi relativi al bioma attuale
        val relevantMemory = places.find { 
            // The current biome must contain the stored biome, ignoring case. For example, a
            // stored "forest" matches "dark_forest", but a stored "dark_forest" does not match
            // "forest". find returns the first match in insertion order, so the earliest matching
            // memory decides the reply.
            currentBiome.lowercase().contains(it.biome.lowercase()) 
        } ?: return null
        
        // emotion is compared exactly as stored, with no lowercasing, so "Happy" falls through to
        // the generic line. The "capture" line keeps its "{trainer}" placeholder.
        return when (relevantMemory.emotion) {
            "happy" -> "Questo posto... mi ricorda bei momenti!"
            "sad" -> "Qui e' successo qualcosa di triste... una volta..."
            "evolution" -> "MI SONO EVOLUTO QUI! Che ricordi!"
            "victory" -> "Qui ho vinto una battaglia importante! Me lo ricordo!"
            "defeat" -> "Qui... ho perso una volta. Non dimentico."
            "capture" -> "Qui e' iniziata la mia avventura con {trainer}..."
            else -> "Questo posto mi e' familiare..."
        }
    }
    
    /**
     * 5. ANTICIPAZIONE DELL'EVOLUZIONE
     */
    fun generateEvolutionAnticipation(
        pokemonId: String,
        level: Int,
        species: String,
        nature: String
    ): String? {
        // Solo se vicino a livelli di evoluzione comuni
        val commonEvolutionLevels = listOf(15, 16, 17, 19, 20, 21, 35, 36, 37)
        // A level passes if its last digit is 7, 8 or 9, or if it is in the list. For example, 28
        // passes (28 % 10 = 8), 35 passes through the list, and 22 fails. In Kotlin the remainder
        // of a negative level is negative, and the list holds no negative numbers, so negative
        // levels never pass.
        val nearEvolution = level % 10 in 7..9 || level in commonEvolutionLevels
        
        // The level gate comes before the random roll, so levels that are not near evolution use
        // no random draw.
        if (!nearEvolution) return null
        
        // Probabilità che lo menzioni
        if (Random.nextFloat() > 0.15) return null
        
        val responses = when (nature.lowercase()) {
            "sassy" -> listOf(
                "Finalmente! Sto per diventare ancora PIU' magnifico!",
                "L'evoluzione? Era ora! Non vedevo l'ora di migliorare!",
                "Preparatevi... sto per diventare FAVOLOSO!"
            )
            "timid" -> listOf(
                "Q-qualcosa sta cambiando in me... fa un po' paura...",
                "M-mi sento diverso ultimamente... cosa sta succedendo?",
                "S-spero di non fare paura a {trainer} se cambio..."
            )
            "brave" -> listOf(
                "Sento il potere crescere! L'evoluzione e' vicina!",
                "Il mio spirito guerriero sta per risvegliarsi completamente!",
                "Presto... saro' ancora piu' forte! Lo sento!"
            )
            "jolly" -> listOf(
                "Sento qualcosa! Come se stessi per... cambiare! EXCITING!",
                "Ooh! Mi sento strano! In senso BUONO! Forse sto per evolvermi?!",
                "Il mio corpo trema! EVOLUZIONE in arrivo?! YEEE!"
            )
            "calm" -> listOf(
                "Percepisco un cambiamento imminente... l'evoluzione si avvicina.",
                "Il mio essere sta per trasformarsi... e' il corso naturale.",
                "Sento l'energia dell'evoluzione... pace e trasformazione."
            )
            else -> listOf(
                "Qualcosa sta cambiando in me...",
                "Mi sento diverso... piu' forte forse?",
                "L'evoluzione... e' vicina?"
            )
        }
        
        // "{trainer}" is replaced with the fixed word "trainer" here, not with a name, because
        // this method receives no context.
        return responses.random().replace("{trainer}", "trainer")
    }
    
    /**
     * 6. COMMENTARI SULLE MOSSE
     */
    fun generateMoveCommentary(
        moveType: String,
        pokemonTypes: List<String>,
        nature: String
    ): String? {
        // The 20% roll comes first, so about four calls in five return null regardless of types or
        // nature.
        if (Random.nextFloat() > 0.2) return null
        
        // The move counts as same-type when its type matches any of the creature's types, ignoring
        // case. For example, the types ["Fire", "Flying"] and the move type "fire" give true.
        val isSTAB = pokemonTypes.map { it.lowercase() }.contains(moveType.lowercase())
        
        // A same-type move always produces a line, whatever the nature. Any other move produces
        // one only for naive, adamant or modest natures; every other nature returns null.
        return when {
            isSTAB -> when (nature.lowercase()) {
                "jolly" -> "Adoro questa mossa! Mi viene NATURALE! Hehe!"
                "bold" -> "Questa mossa e' la MIA specialita'! STAB power!"
                "serious" -> "Mossa del mio tipo. Efficienza massima."
                else -> "Questa mossa mi riesce particolarmente bene!"
            }
            else -> when (nature.lowercase()) {
                "naive" -> "Wow! Posso usare mosse di altri tipi! FIGO!"
                "adamant" -> "Anche senza bonus, colpiro' FORTE!"
                "modest" -> "Non e' il mio forte... ma ci provo."
                else -> null
            }
        }
    }
    
    /**
     * 7. GENERAZIONE DI STORIE LEGGENDARIE
     */
    fun generateLegendStory(
        pokemonTypes: List<String>,
        timeOfDay: String
    ): String? {
        // The 5% roll comes before the time check. timeOfDay must equal "night", "midnight" or
        // "evening" exactly, so "Night" is rejected.
        if (Random.nextFloat() > 0.05) return null
        if (timeOfDay !in listOf("night", "midnight", "evening")) return null
        
        // Type-specific stories are collected first and four generic stories are always appended,
        // so the list is never empty. For example, a fire and dragon creature draws from 3 + 3 + 4
        // = 10 stories.
        val stories = mutableListOf<String>()
        
        // Storie basate sui tipi
        if ("fire" in pokemonTypes.map { it.lowercase() }) stories.addAll(listOf(
            "Si narra che Ho-Oh voli sui cieli portando fortuna... Un giorno lo vedro'!",
            "Moltres, l'uccello di fuoco... dicono che la sua fiamma non si spenga mai.",
            "Entei corre piu' veloce del vento... e il suo ruggito scuote le montagne."
        ))
        if ("water" in pokemonTypes.map { it.lowercase() }) stories.addAll(listOf(
            "Nelle profondita' vive Kyogre... il creatore degli oceani.",
            "Lugia riposa in fondo al mare... proteggendo il mondo dalle tempeste.",
            "Si dice che Suicune purifichi ogni acqua che tocca..."
        ))
        if ("dragon" in pokemonTypes.map { it.lowercase() }) stories.addAll(listOf(
            "Rayquaza vola nell'ozono... guardiano dei cieli.",
            "I tre draghi di Unima... Reshiram, Zekrom, Kyurem... che potenza!",
            "Dialga controlla il tempo stesso... riesci a immaginarlo?"
        ))
        if ("psychic" in pokemonTypes.map { it.lowercase() }) stories.addAll(listOf(
            "Mewtwo... creato dall'uomo, piu' potente di qualsiasi Pokemon...",
            "Mew contiene il DNA di tutti i Pokemon... e' l'origine di tutto?",
            "Jirachi esaudisce desideri ogni mille anni... cosa chiederesti?"
        ))
        if ("ghost" in pokemonTypes.map { it.lowercase() }) stories.addAll(listOf(
            "Giratina abita in un mondo distorto... uno specchio del nostro...",
            "Dicono che Darkrai porti incubi... ma e' davvero malvagio?",
            "Le anime perdute a volte diventano Pokemon... come me..."
        ))
        
        // Storie generiche
        stories.addAll(listOf(
            "Sai la leggenda di Arceus? Ha creato l'universo stesso...",
            "Nelle stelle si nascondono Pokemon cosmici... Deoxys, Jirachi...",
            "Da qualche parte esiste un Pokemon per ogni elemento... e oltre.",
            "Le leggende parlano di Pokemon che controllano tempo, spazio e materia..."
        ))
        
        return stories.random()
    }
    
    /**
     * 8. REAZIONI AI NOMI ASSEGNATI
     */
    fun reactToNickname(
        nickname: String?,
        species: String,
        nature: String
    ): String? {
        // A null nickname, or one equal to the species name ignoring case (for example "pikachu"
        // for "Pikachu"), counts as no nickname and returns null before any random draw.
        if (nickname == null || nickname.equals(species, ignoreCase = true)) return null
        // Only rolls of 0.12 or lower go on, so about 12% of calls with a real nickname produce a
        // reaction.
        if (Random.nextFloat() > 0.12) return null
        
        // The nickname is built into every line through string templates, and the modest lines
        // also include the species. Then "{trainer}" in the chosen line is replaced with the
        // literal word "trainer", which also affects a nickname that happens to contain that
        // placeholder.
        return when (nature.lowercase()) {
            "jolly" -> listOf(
                "'$nickname'! Adoro il mio nome! E' cosi' UNICO!",
                "Ogni volta che sento '$nickname' mi sento speciale!",
                "$nickname $nickname $nickname! Hehe! Bel nome!"
            ).random()
            "timid" -> listOf(
                "A-ancora non mi abituo a '$nickname'... ma mi piace...",
                "'$nickname'... e' il nome che mi ha dato {trainer}... speciale.",
                "Q-quando mi chiamano $nickname... il cuore batte..."
            ).random()
            "sassy" -> listOf(
                "'$nickname'? Accettabile. Poteva andare peggio.",
                "Almeno '$nickname' ha classe. Mi piace.",
                "Il nome $nickname mi sta bene. Ovviamente."
            ).random()
            "modest" -> listOf(
                "$nickname... non lo merito, ma grazie...",
                "Mi ha chiamato $nickname... sono solo un $species...",
                "Il nome $nickname e' troppo bello per me..."
            ).random()
            else -> listOf(
                "$nickname... mi ci sono affezionato a questo nome.",
                "Il mio nome e' $nickname... mi piace!",
                "$nickname. Sono io. Mi rappresenta."
            ).random()
        }.replace("{trainer}", "trainer")
    }
    
    /**
     * 9. CONTAGIO EMOTIVO TRA POKEMON
     */
    fun calculateMoodContagion(
        myMood: Mood?,
        nearbyMoods: List<Mood>,
        nature: String
    ): String? {
        // With no nearby moods there is nothing to react to, so the method returns null.
        if (nearbyMoods.isEmpty()) return null
        
        // The method counts how often each mood appears and keeps the most frequent one. For
        // example, [HAPPY, SAD, SAD] gives SAD with a count of 2. On a tie, maxByOrNull keeps the
        // first largest entry in the count map's iteration order.
        val dominantNearbyMood = nearbyMoods.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key
        
        // When the list is not empty the dominant mood is never null, so a null myMood never
        // equals it and the method continues.
        if (dominantNearbyMood == myMood) return null
        
        // I caratteri influenzabili subiscono sempre il contagio, gli altri solo a volte
        val influenceableNatures = listOf("docile", "naive", "gentle", "timid", "bashful")
        // Natures in this list skip the random roll entirely and always react; other natures react
        // only when the roll is 0.2 or lower.
        val influenceable = nature.lowercase() in influenceableNatures
        
        if (!influenceable && Random.nextFloat() > 0.2) return null
        
        // Each of the five handled moods always yields a line, with a generic fallback for
        // unlisted natures; any other dominant mood gives null.
        return when (dominantNearbyMood) {
            Mood.HAPPY -> when (nature.lowercase()) {
                "jolly" -> "EVVIVA! Tutti felici! Che ENERGIA!"
                "lonely" -> "Gli altri sono felici... vorrei sentirmi cosi'..."
                "timid" -> "T-tutti sembrano felici... forse posso esserlo anch'io..."
                else -> "L'allegria intorno mi contagia..."
            }
            Mood.SAD -> when (nature.lowercase()) {
                "gentle" -> "Sento la tristezza degli altri... devo aiutarli..."
                "jolly" -> "Perche' tutti cosi' giu'? Dai dai! SU COL MORALE!"
                else -> "C'e' tristezza nell'aria... la sento..."
            }
            Mood.ANGRY -> when (nature.lowercase()) {
                "timid" -> "T-tutti arrabbiati?! Mi fa paura!"
                "rash" -> "Se sono arrabbiati tutti, MI ARRABBIO ANCH'IO!"
                "calm" -> "C'e' tensione... devo mantenere la calma."
                else -> "L'aria e' tesa..."
            }
            Mood.SCARED -> when (nature.lowercase()) {
                "timid" -> "S-se hanno paura loro... TERRORE!"
                "brave" -> "Gli altri hanno paura... devo proteggerli!"
                else -> "Qualcosa spaventa gli altri..."
            }
            Mood.EXCITED -> when (nature.lowercase()) {
                "hasty" -> "ECCITAZIONE OVUNQUE! ANCH'IO ANCH'IO!"
                "relaxed" -> "Tutti eccitati... io preferisco stare calmo..."
                else -> "L'eccitazione e' contagiosa!"
            }
            else -> null
        }
    }
    
    /**
     * 10. PENSIERI SEGRETI AFFIORATI
     */
    fun generateSecretThought(nature: String, context: ResponseContext): String? {
        // The 8% roll comes first and applies to every nature, including natures that only get the
        // generic lines.
        if (Random.nextFloat() > 0.08) return null
        
        // Every nature gets a list, through the else branch, so after a successful roll the method
        // always returns a non-null thought.
        val secretThoughts = when (nature.lowercase()) {
            "timid" -> listOf(
                "(Ho paura... ma non lo diro' a nessuno...)",
                "(Vorrei essere piu' coraggioso...)",
                "(Spero che {trainer} non si arrabbi con me...)"
            )
            "modest" -> listOf(
                "(Spero di non essere un peso per {trainer}...)",
                "(Vorrei essere piu' utile...)",
                "(Gli altri sono tutti piu' bravi di me...)"
            )
            "bold" -> listOf(
                "(Sono CHIARAMENTE il migliore qui...)",
                "(Nessuno e' al mio livello... ovviamente.)",
                "({trainer} e' fortunato ad avermi!)"
            )
            "lonely" -> listOf(
                "(Mi sento cosi' solo... anche in mezzo agli altri...)",
                "(Nessuno mi capisce davvero...)",
                "(Vorrei che qualcuno mi chiedesse come sto...)"
            )
            "calm" -> listOf(
                "(La pace interiore e' la vera forza...)",
                "(Osservo, imparo, cresco...)",
                "(Il silenzio dice piu' delle parole...)"
            )
            "naughty" -> listOf(
                "(Hehe... ho gia' in mente il prossimo scherzo...)",
                "(Nessuno sospetta cosa sto pianificando...)",
                "(Questo sara' EPICO! Muahaha!)"
            )
            "naive" -> listOf(
                "(Mi chiedo come funzionano le cose...)",
                "(Tutto e' cosi' interessante!)",
                "(Non capisco... ma va bene cosi'!)"
            )
            "sassy" -> listOf(
                "(Perche' devo sopportare questa mediocrità?)",
                "(Se solo fossero tutti al MIO livello...)",
                "(Meno male che ci sono io a elevare il gruppo.)"
            )
            else -> listOf(
                "(Hmm...)",
                "(...)",
                "(Pensieri...)"
            )
        }
        
        // "{trainer}" appears only in some timid, modest and bold thoughts; it is replaced with
        // the trainer name from the context, and other lines come back unchanged.
        return secretThoughts.random().replace("{trainer}", context.trainerName)
    }
}
