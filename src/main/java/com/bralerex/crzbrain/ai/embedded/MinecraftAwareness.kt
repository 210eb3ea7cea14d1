/*
 * A singleton holds fixed lookup tables of Minecraft mob, structure, block and dimension ids and
 * turns an id, usually with a Pokémon's type list, into an optional Italian line of dialogue or a
 * danger or hostility check. Most methods first normalize the id by lowercasing it and stripping
 * the "minecraft:" namespace. The reaction methods then go from the most specific table to the
 * most general and roll Random along the way, so a call can return null even for a known id. All
 * tables are built once when the object initializes and are never changed, so the methods share no
 * mutable state and can be called in any order. The danger and interest numbers stored per mob
 * drive the warnings, the curiosity lines, the fallback level and the category-based sentences.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * Sistema di consapevolezza delle strutture e entità Minecraft.
 * Permette ai Pokémon di reagire a mob, strutture, blocchi e dimensioni.
 */
object MinecraftAwareness {
    
    // Entità Minecraft con categoria e livelli di pericolo/interesse
    data class MinecraftEntity(
        val id: String,
        val category: EntityCategory,
        val dangerLevel: Int, // 0-10
        val interestLevel: Int // 0-10 (quanto è interessante per i Pokémon)
    )
    
    /**
     * The category picks which template sentence the last tier of reactToMob builds, and
     * isMobHostile treats HOSTILE and BOSS alike as hostile.
     */
    enum class EntityCategory {
        /**
         * Declaration order carries no meaning in the shown code, which compares categories only
         * by identity in a when or with ==.
         */
        PASSIVE,    // Animali pacifici
        NEUTRAL,    // Possono essere aggressivi se provocati
        HOSTILE,    // Nemici ostili
        BOSS,       // Boss significativi
        UTILITY,    // Mob alleati (golem)
        AMBIENT,    // Decorativi/ambientali
        SPECIAL
    }
    
    // Database delle entità riconosciute
    private val mobDatabase = mapOf(
        // PASSIVE e NEUTRAL
        "pig" to MinecraftEntity("pig", EntityCategory.PASSIVE, 0, 3),
        "cow" to MinecraftEntity("cow", EntityCategory.PASSIVE, 0, 3),
        "sheep" to MinecraftEntity("sheep", EntityCategory.PASSIVE, 0, 4),
        "chicken" to MinecraftEntity("chicken", EntityCategory.PASSIVE, 0, 4),
        "rabbit" to MinecraftEntity("rabbit", EntityCategory.PASSIVE, 0, 5),
        "horse" to MinecraftEntity("horse", EntityCategory.PASSIVE, 0, 7),
        "wolf" to MinecraftEntity("wolf", EntityCategory.NEUTRAL, 3, 8),
        "cat" to MinecraftEntity("cat", EntityCategory.PASSIVE, 0, 6),
        "parrot" to MinecraftEntity("parrot", EntityCategory.PASSIVE, 0, 7),
        "fox" to MinecraftEntity("fox", EntityCategory.PASSIVE, 1, 7),
        "axolotl" to MinecraftEntity("axolotl", EntityCategory.PASSIVE, 0, 9),
        "bee" to MinecraftEntity("bee", EntityCategory.NEUTRAL, 2, 6),
        "llama" to MinecraftEntity("llama", EntityCategory.NEUTRAL, 2, 5),
        "polar_bear" to MinecraftEntity("polar_bear", EntityCategory.NEUTRAL, 5, 6),
        "iron_golem" to MinecraftEntity("iron_golem", EntityCategory.UTILITY, 7, 8),
        "snow_golem" to MinecraftEntity("snow_golem", EntityCategory.UTILITY, 1, 6),
        "enderman" to MinecraftEntity("enderman", EntityCategory.NEUTRAL, 7, 10),
        "piglin" to MinecraftEntity("piglin", EntityCategory.NEUTRAL, 5, 7),
        
        // HOSTILE - Mob ostili comuni
        "zombie" to MinecraftEntity("zombie", EntityCategory.HOSTILE, 4, 2),
        "skeleton" to MinecraftEntity("skeleton", EntityCategory.HOSTILE, 5, 3),
        "creeper" to MinecraftEntity("creeper", EntityCategory.HOSTILE, 9, 5),
        "spider" to MinecraftEntity("spider", EntityCategory.HOSTILE, 4, 4),
        "cave_spider" to MinecraftEntity("cave_spider", EntityCategory.HOSTILE, 6, 4),
        "witch" to MinecraftEntity("witch", EntityCategory.HOSTILE, 6, 6),
        "slime" to MinecraftEntity("slime", EntityCategory.HOSTILE, 2, 5),
        "phantom" to MinecraftEntity("phantom", EntityCategory.HOSTILE, 5, 6),
        "drowned" to MinecraftEntity("drowned", EntityCategory.HOSTILE, 5, 4),
        "husk" to MinecraftEntity("husk", EntityCategory.HOSTILE, 4, 3),
        "stray" to MinecraftEntity("stray", EntityCategory.HOSTILE, 5, 3),
        
        // HOSTILE - Nether
        "blaze" to MinecraftEntity("blaze", EntityCategory.HOSTILE, 7, 7),
        "ghast" to MinecraftEntity("ghast", EntityCategory.HOSTILE, 7, 8),
        "magma_cube" to MinecraftEntity("magma_cube", EntityCategory.HOSTILE, 4, 5),
        "wither_skeleton" to MinecraftEntity("wither_skeleton", EntityCategory.HOSTILE, 8, 6),
        
        // End
        "shulker" to MinecraftEntity("shulker", EntityCategory.HOSTILE, 6, 8),
        "ender_dragon" to MinecraftEntity("ender_dragon", EntityCategory.BOSS, 10, 10),
        
        // Oceano
        "guardian" to MinecraftEntity("guardian", EntityCategory.HOSTILE, 6, 7),
        "elder_guardian" to MinecraftEntity("elder_guardian", EntityCategory.HOSTILE, 9, 9),
        
        // High difficulty / Boss
        "warden" to MinecraftEntity("warden", EntityCategory.HOSTILE, 10, 10),
        "wither" to MinecraftEntity("wither", EntityCategory.BOSS, 10, 10),
        "ravager" to MinecraftEntity("ravager", EntityCategory.HOSTILE, 9, 7),
        
        // Villagers
        "villager" to MinecraftEntity("villager", EntityCategory.PASSIVE, 0, 8),
        "wandering_trader" to MinecraftEntity("wandering_trader", EntityCategory.PASSIVE, 0, 7),
    )
    
    // Reazioni specifiche by Pokémon type per entità specifiche
    private val mobReactions = mapOf(
        // Reazioni Fire-type
        "fire" to mapOf(
            "blaze" to listOf(
                "Un Blaze! Creature di fuoco come me!",
                "Sento affinità con quella creatura infuocata...",
                "Blaze! Siamo fratelli di fiamma!"
            ),
            "magma_cube" to listOf(
                "Cubo di magma! Caldo caldo!",
                "Quella cosa è fatta di lava! Interessante!",
                "Mi ricorda... casa."
            ),
            "creeper" to listOf(
                "CREEPER! Posso bruciarlo prima che esploda?!",
                "Quella cosa verde sibila... PERICOLO!",
                "Creeper! Stai lontano, trainer!"
            )
        ),
        
        // Reazioni Water-type
        "water" to mapOf(
            "drowned" to listOf(
                "Annegato! L'acqua può essere... pericolosa.",
                "Una volta era umano... che tristezza.",
                "Non mi piace... corrompe l'acqua!"
            ),
            "guardian" to listOf(
                "Guardian! Creatura degli abissi!",
                "Quello protegge qualcosa... un tempio?",
                "Attenzione ai raggi! Fanno male!"
            ),
            "axolotl" to listOf(
                "AXOLOTL! Che carino!!!",
                "Una creatura acquatica così tenera!",
                "Possiamo tenerlo?! Per favore!"
            )
        ),
        
        // Reazioni Ghost-type
        "ghost" to mapOf(
            "phantom" to listOf(
                "Un Phantom! Creatura dell'incubo...",
                "Anche noi non dormiamo... siamo simili.",
                "Phantom... compagno della notte!"
            ),
            "ghast" to listOf(
                "Ghast! Spirito del Nether!",
                "Piange... mi fa quasi pena.",
                "Quei proiettili sono pericolosi!"
            ),
            "enderman" to listOf(
                "Enderman... tra i mondi come me.",
                "Non guardarlo negli occhi!",
                "Creature enigmatiche... le rispetto."
            )
        ),
        
        // Reazioni Electric-type
        "electric" to mapOf(
            "creeper" to listOf(
                "Se lo colpisco con elettricità... diventa CHARGED!",
                "Un Creeper! Posso elettrificarlo!",
                "CREEPER! La mia elettricità lo renderebbe più forte... meglio scappare!"
            )
        ),
        
        // Reazioni Dark-type
        "dark" to mapOf(
            "warden" to listOf(
                "Warden... oscurità pura.",
                "Quella creatura è antica... e terrificante.",
                "Nemmeno io voglio affrontare quello..."
            ),
            "enderman" to listOf(
                "Enderman... creature delle tenebre.",
                "Li capisco. L'oscurità è nostra amica.",
                "Non sono nemici... se non li guardi."
            )
        ),
        
        // Reazioni Fairy-type
        "fairy" to mapOf(
            "witch" to listOf(
                "Una strega! Magia oscura!",
                "Le sue pozioni... pericolose!",
                "La magia delle fate è più pura!"
            )
        ),
        
        // Reazioni Dragon-type
        "dragon" to mapOf(
            "ender_dragon" to listOf(
                "IL DRAGO DELL'END! Un vero drago!",
                "Quella... quella è la regina dei draghi!",
                "Finalmente... un degno avversario!"
            )
        ),
        
        // Reazioni Steel-type
        "steel" to mapOf(
            "iron_golem" to listOf(
                "Iron Golem! Fatto di ferro come me!",
                "Un guardiano di metallo... rispetto.",
                "Siamo entrambi protettori."
            )
        )
    )
    
    // Reazioni generiche per entità specifiche
    private val genericMobReactions = mapOf(
        "creeper" to listOf(
            "CREEPER!!! CORRI!!!",
            "Quella cosa verde ssssibila... PERICOLO!",
            "Stai lontano da quello! ESPLODE!",
            "No no no, Creeper no!"
        ),
        "enderman" to listOf(
            "Enderman! Non guardarlo negli occhi!",
            "Quella creatura alta e scura... inquietante.",
            "Teletrasporto? Interessante...",
            "*evita lo sguardo* Meglio non fissarlo..."
        ),
        "zombie" to listOf(
            "Zombie! Lento ma pericoloso!",
            "Che odore... zombie nelle vicinanze.",
            "I non-morti... non mi piacciono.",
            "Facile da battere... ma attenzione ai gruppi!"
        ),
        "skeleton" to listOf(
            "Scheletro arciere! Attento alle frecce!",
            "Quello spara! Trova copertura!",
            "Ossa che camminano... strano.",
            "Clack clack clack... scheletri!"
        ),
        "spider" to listOf(
            "Ragno! Otto zampe di nope!",
            "Attenzione, si arrampica sui muri!",
            "Di notte sono aggressivi!",
            "*brivido* Non mi piacciono i ragni..."
        ),
        "wolf" to listOf(
            "Un lupo! Potrebbe essere un alleato!",
            "Lupi! Con un osso diventano amici!",
            "Attenzione, se attacchi uno attaccano tutti!",
            "Aww, un lupetto!"
        ),
        "villager" to listOf(
            "Un villager! Scambia cose utili!",
            "Hmm, vediamo cosa vende...",
            "Civiltà! Finalmente!",
            "Commerciante! Hai smeraldi?"
        ),
        "warden" to listOf(
            "W-WARDEN?! FERMI TUTTI!",
            "Non. Fare. Rumore.",
            "Quella cosa è IMBATTIBILE! Scappiamo!",
            "*trattiene il respiro* Il Warden..."
        ),
        "ender_dragon" to listOf(
            "IL DRAGO DELL'END!!!",
            "È... è enorme! È magnifico!",
            "La battaglia finale!",
            "Questo è il boss definitivo!"
        )
    )
    
    // Reazioni per strutture
    private val structureReactions = mapOf(
        "village" to listOf(
            "Un villaggio! Civilizzazione!",
            "Possiamo riposare qui!",
            "Villagers! Scambi e riparo!",
            "Finalmente un posto sicuro!"
        ),
        "stronghold" to listOf(
            "Questa struttura... è antica.",
            "Sento un potere qui... il portale dell'End?",
            "Stronghold! Siamo vicini alla fine!",
            "Il cuore del mondo..."
        ),
        "nether_fortress" to listOf(
            "Fortezza del Nether! Pericolosa!",
            "Blaze e Wither Skeleton qui...",
            "Troviamo le Blaze Rod qui!",
            "Che posto infernale... letteralmente."
        ),
        "end_city" to listOf(
            "Una città dell'End! Tesori!",
            "Elytra forse? Shulker sicuramente!",
            "Architettura aliena... affascinante.",
            "Attenzione agli Shulker!"
        ),
        "ocean_monument" to listOf(
            "Monumento oceanico! Guardians!",
            "Spugne e prismarini laggiù!",
            "Serve respirare sott'acqua...",
            "L'Elder Guardian è lì dentro!"
        ),
        "mineshaft" to listOf(
            "Una miniera abbandonata!",
            "Ragni delle caverne qui... ugh.",
            "Chest nei carrelli! Loot!",
            "Rotaie... qualcuno scavava qui."
        ),
        "dungeon" to listOf(
            "Un dungeon! Spawner!",
            "Attenzione, mob infiniti!",
            "Possiamo fare una farm qui!",
            "Chest con loot!"
        ),
        "mansion" to listOf(
            "Woodland Mansion! Enorme!",
            "Illagers lì dentro... tanti.",
            "Totem of Undying forse?",
            "Che posto sinistro..."
        ),
        "bastion" to listOf(
            "Bastion! Oro e Piglin!",
            "Attenzione ai Brute!",
            "Loot incredibile qui!",
            "Non aprire chest vicino ai Piglin!"
        ),
        "ancient_city" to listOf(
            "ANCIENT CITY! Il Warden è qui!",
            "Silenzio... silenzio totale.",
            "Loot raro ma... ne vale la pena?",
            "Non fare rumore. Sul serio."
        )
    )
    
    // Reazioni per blocchi speciali
    private val blockReactions = mapOf(
        "diamond_ore" to mapOf(
            "any" to listOf(
                "DIAMANTE! HO TROVATO UN DIAMANTE!",
                "BLU! È BLU! DIAMANTE!",
                "Fortuna incredibile! Diamante!",
                "Trainer! Trainer! DIAMANTI!"
            )
        ),
        "ancient_debris" to mapOf(
            "any" to listOf(
                "ANCIENT DEBRIS! Netherite!",
                "Materiale antichissimo! Raro!",
                "Questo è ORO nel Nether! Quasi.",
                "Per l'armatura più forte!"
            )
        ),
        "emerald_ore" to mapOf(
            "any" to listOf(
                "Smeraldo! Raro in natura!",
                "Verde brillante! Smeraldo!",
                "Valuta per i villager!",
                "Più raro dei diamanti!"
            )
        ),
        "lava" to mapOf(
            "fire" to listOf(
                "Lava! Mi sento a casa!",
                "Caldo... ma piacevole per me!",
                "Potrei nuotarci! ...Forse."
            ),
            "any" to listOf(
                "LAVA! Non cadere!",
                "Caldo! Troppo caldo!",
                "Attento, brucia!",
                "Non è acqua arancione!"
            )
        ),
        "cactus" to mapOf(
            "grass" to listOf(
                "Un cactus! Un parente... spinoso.",
                "Pianta del deserto! Resistente!",
                "Non toccarlo, punge!"
            ),
            "any" to listOf(
                "Cactus! Fa male!",
                "Spine! Stai lontano!",
                "AHI! Punge!"
            )
        ),
        "enchanting_table" to mapOf(
            "psychic" to listOf(
                "Un tavolo degli incantesimi! Sento il potere!",
                "Magia... posso percepirla!",
                "Conoscenza antica in quei libri..."
            ),
            "any" to listOf(
                "Tavolo degli incantesimi! Magia!",
                "Possiamo potenziare l'equipaggiamento!",
                "Servono lapis e livelli!"
            )
        ),
        "beacon" to mapOf(
            "any" to listOf(
                "UN BEACON! Potere puro!",
                "Quella luce... effetti speciali!",
                "Il simbolo del conquistatore!",
                "Ci sono voluti tanti Wither..."
            )
        ),
        "spawner" to mapOf(
            "any" to listOf(
                "Uno spawner! Mob infiniti!",
                "Possiamo fare una farm!",
                "Pericoloso... ma utile!",
                "Distruggerlo o usarlo?"
            )
        ),
        "chest" to mapOf(
            "any" to listOf(
                "Una cassa! Loot!",
                "Cosa ci sarà dentro?",
                "Tesoro forse!",
                "Apriamola!"
            )
        ),
        "end_portal_frame" to mapOf(
            "any" to listOf(
                "Il portale dell'End...",
                "Qui si va dal Drago.",
                "Servono gli occhi dell'End.",
                "La fine... o l'inizio?"
            )
        ),
        "nether_portal" to mapOf(
            "fire" to listOf(
                "Il Nether! Casa calda!",
                "Portale infernale! Evviva!",
                "Finalmente caldo vero!"
            ),
            "any" to listOf(
                "Portale del Nether! Altra dimensione!",
                "Il viola... ipnotico.",
                "Pronti per l'inferno?",
                "Attenzione dall'altra parte!"
            )
        )
    )
    
    // Reazioni per dimensioni
    private val dimensionReactions = mapOf(
        "overworld" to mapOf(
            "normal" to listOf(
                "Il mondo normale. Casa.",
                "L'Overworld, dove tutto ha inizio.",
                "Cielo blu, erba verde. Perfetto."
            )
        ),
        "nether" to mapOf(
            "fire" to listOf(
                "IL NETHER! FINALMENTE!",
                "Questo è il paradiso per me!",
                "Fuoco ovunque! Che meraviglia!"
            ),
            "ice" to listOf(
                "T-troppo caldo! Aiuto!",
                "Mi sto sciogliendo!",
                "Usciamo! USCIAMO!"
            ),
            "any" to listOf(
                "Il Nether... l'inferno di Minecraft.",
                "Fa caldo. Molto caldo.",
                "Attenzione ai Ghast!",
                "Non costruire con legno qui!"
            )
        ),
        "end" to mapOf(
            "dragon" to listOf(
                "L'END! Il regno del drago!",
                "Sento... una connessione qui.",
                "Fine o inizio? Chi lo sa."
            ),
            "any" to listOf(
                "L'End... il vuoto eterno.",
                "Non guardare giù. O gli Enderman.",
                "Il Drago è qui da qualche parte...",
                "Dimensione aliena..."
            )
        )
    )
    
    /**
     * Genera una reazione per un mob specifico.
     */
    fun reactToMob(mobId: String, pokemonTypes: List<String>, nature: String): String? {
        // Lowercasing happens before the replace, so "MINECRAFT:Creeper" becomes "creeper". The
        // replace removes every occurrence of the namespace, not only a leading one. The result is
        // the key for all three mob tables.
        val normalizedMob = mobId.lowercase().replace("minecraft:", "")
        
        // Prima cerca reazioni specifiche per tipo + mob
        for (type in pokemonTypes) {
            // Type names are lowercased to match the table keys, so "Fire" finds "fire". Types
            // with no table, such as "normal", are skipped and the loop moves on.
            val typeReactions = mobReactions[type.lowercase()]
            if (typeReactions != null) {
                val mobSpecificReactions = typeReactions[normalizedMob]
                // Each matching type gets its own 50% roll, and the first type in pokemonTypes
                // whose roll passes wins. For a creeper seen by a Pokémon typed fire and electric,
                // both have entries, so the chance of a type line is 1 - 0.5 * 0.5 = 0.75.
                if (mobSpecificReactions != null && Random.nextFloat() < 0.5f) {
                    // Each list in mobReactions has three lines, and random() picks one uniformly.
                    return mobSpecificReactions.random()
                }
            }
        }
        
        // Poi cerca reazioni generiche per il mob
        val genericReactions = genericMobReactions[normalizedMob]
        // This tier is reached only after every type roll failed or found nothing. For a creeper
        // and a pure fire type, the chance of a generic line is 0.5 * 0.4 = 0.2.
        if (genericReactions != null && Random.nextFloat() < 0.4f) {
            return genericReactions.random()
        }
        
        // Reazione basata su categoria
        val entity = mobDatabase[normalizedMob]
        if (entity != null && Random.nextFloat() <= 0.2f) {
            // The when is exhaustive over EntityCategory with no else, so adding a constant to the
            // enum makes this method fail to compile until a sentence is given for it.
            return when (entity.category) {
                // The raw id is inserted as is, so multi-word ids keep their underscores, for
                // example "Oh, un polar_bear. Carino!".
                EntityCategory.PASSIVE -> "Oh, un $normalizedMob. Carino!"
                EntityCategory.NEUTRAL -> "Un $normalizedMob... meglio non provocarlo."
                // Only the first character is capitalized, so "cave_spider" yields "Attenzione!
                // Cave_spider!".
                EntityCategory.HOSTILE -> "Attenzione! ${normalizedMob.replaceFirstChar { it.uppercase() }}!"
                // The whole id is uppercased here, so "wither" yields "UN BOSS! WITHER!!!".
                EntityCategory.BOSS -> "UN BOSS! ${normalizedMob.uppercase()}!!!"
                EntityCategory.UTILITY -> "${normalizedMob.replaceFirstChar { it.uppercase() }}! Alleato!"
                EntityCategory.AMBIENT -> "*osserva il $normalizedMob*"
                EntityCategory.SPECIAL -> "Quello è... speciale."
            }
        }
        
        // Null means the Pokémon stays silent. An unknown id always ends here, and a known id ends
        // here when every roll fails.
        return null
    }
    
    /**
     * Genera una reazione per una struttura.
     */
    fun reactToStructure(structureId: String): String? {
        // Spaces are turned into underscores as well, so a display name like "Ancient City" maps
        // to the key "ancient_city". Block and mob ids are not treated this way.
        val normalizedStructure = structureId.lowercase()
            .replace("minecraft:", "")
            .replace(" ", "_")
        
        // 50% probabilità di commentare una struttura
        if (Random.nextFloat() > 0.5f) return null
        
        // The 50% roll runs before the lookup, so known structures speak half the time. An unknown
        // id returns null through the safe call whether or not the roll passed.
        val reactions = structureReactions[normalizedStructure]
        return reactions?.random()
    }
    
    /**
     * Genera una reazione per un blocco speciale.
     */
    fun reactToBlock(blockId: String, pokemonTypes: List<String>): String? {
        // Only case and namespace are normalized, so an id with spaces will not match any key.
        val normalizedBlock = blockId.lowercase()
            .replace("minecraft:", "")

        // An unknown block returns null at once, before any random roll.
        val blockData = blockReactions[normalizedBlock] ?: return null

        // Cerca reazione specifica per tipo
        for (type in pokemonTypes) {
            // Keys in a block's map are type names plus "any", so only types that have an entry,
            // such as fire at lava or psychic at enchanting_table, match here.
            val typeReactions = blockData[type.lowercase()]
            if (typeReactions != null && Random.nextFloat() < 0.6f) {
                return typeReactions.random()
            }
        }

        // Reazione generica
        val anyReactions = blockData["any"]
        // The null check means a block map without an "any" key falls through to null instead of
        // failing.
        if (anyReactions != null && Random.nextFloat() < 0.4f) {
            // The generic lists have three or four lines, and random() picks one uniformly.
            return anyReactions.random()
        }

        // Null is returned when the block is known but both tiers failed their rolls.
        return null
    }
    
    /**
     * Genera una reazione per la dimensione corrente.
     */
    fun reactToDimension(dimension: String, pokemonTypes: List<String>): String? {
        // Matching uses contains on the raw string, without lowercasing or stripping the
        // namespace. "minecraft:the_nether" maps to nether and "minecraft:the_end" to end. Because
        // the check is case-sensitive, "THE_END" falls through to overworld. Nether is tested
        // first, so a string containing both words maps to nether.
        val normalizedDim = when {
            dimension.contains("nether") -> "nether"
            // Any id containing the letters "end" anywhere maps here, not only "the_end".
            dimension.contains("end") -> "end"
            else -> "overworld"
        }
        
        // 30% probabilità di commentare la dimensione
        if (Random.nextFloat() > 0.3f) return null
        
        // The 30% roll has already run, and since normalizedDim is always one of the three keys,
        // the elvis branch is not reached for these values.
        val dimReactions = dimensionReactions[normalizedDim] ?: return null
        
        // Cerca per tipo
        for (type in pokemonTypes) {
            // A matching type returns a line right away with no roll. This differs from the mob
            // and block methods, so the first listed type with an entry wins. For example,
            // ["fire", "ice"] in the nether always gives a fire line.
            val typeReactions = dimReactions[type.lowercase()]
            if (typeReactions != null) {
                // The overworld map holds only a "normal" key and no "any" list, so in the
                // overworld only a type named "normal" gets a line. Every other type gets null
                // from the generic fallback.
                return typeReactions.random()
            }
        }
        
        // Generico
        return dimReactions["any"]?.random()
    }
    
    /**
     * Genera un avvertimento basato sul pericolo.
     */
    fun generateDangerWarning(mobId: String): String? {
        // Normalization is the same as in reactToMob, so prefixed and unprefixed ids share one
        // lookup.
        val normalizedMob = mobId.lowercase().replace("minecraft:", "")
        // Mobs missing from mobDatabase get no warning.
        val entity = mobDatabase[normalizedMob] ?: return null
        
        // Only danger 7 and above warns. A zombie at 4 returns null, while an enderman or
        // iron_golem at 7 gets the mildest warning.
        if (entity.dangerLevel >= 7) {
            // The branches cover 7 through 10, the top of the 0-10 scale. A value above 10 would
            // reach else and yield null.
            return when (entity.dangerLevel) {
                7 -> "Stai attento! $normalizedMob può essere pericoloso!"
                8 -> "Pericolo serio! $normalizedMob nelle vicinanze!"
                // Mobs rated 9, such as creeper, ravager and elder_guardian, land here.
                9 -> "ATTENZIONE MASSIMA! $normalizedMob!"
                // The mobs rated 10 are ender_dragon, warden and wither.
                10 -> "PERICOLO ESTREMO!!! $normalizedMob!!!"
                else -> null
            }
        }
        
        // Null here covers known mobs whose danger is below the threshold.
        return null
    }
    
    /**
     * Genera una curiosità su un mob.
     */
    fun generateCuriosity(mobId: String): String? {
        // Normalization is the same as in the other mob methods.
        val normalizedMob = mobId.lowercase().replace("minecraft:", "")
        // Unknown mobs never produce a curiosity, because the interest level comes only from the
        // table.
        val entity = mobDatabase[normalizedMob] ?: return null
        
        // Solo se interessante e raro
        if (entity.interestLevel >= 7 && Random.nextFloat() <= 0.3f) {
            return "Ooh! Un $normalizedMob! Che interessante!"
        }
        
        // Null covers both mobs with interest below 7 and interesting mobs whose roll failed.
        return null
    }
    
    /**
     * Restituisce il livello di pericolo di un mob (5 se sconosciuto).
     */
    fun getMobDangerLevel(mobId: String): Int {
        // Normalization is the same as in the other mob methods, so "minecraft:creeper" and
        // "creeper" both give 9.
        val normalizedMob = mobId.lowercase().replace("minecraft:", "")
        // An unknown mob gets 5, the middle of the 0-10 scale, and not 0. An unrecognized modded
        // mob is therefore treated as moderately dangerous.
        return mobDatabase[normalizedMob]?.dangerLevel ?: 5
    }
    
    /**
     * Verifica se un mob è ostile o un boss.
     */
    fun isMobHostile(mobId: String): Boolean {
        // Normalization is the same as in the other mob methods.
        val normalizedMob = mobId.lowercase().replace("minecraft:", "")
        // The entity is nullable here, and both comparisons below use safe calls.
        val entity = mobDatabase[normalizedMob]
        // For an unknown id, entity is null, both comparisons are false and the result is false.
        // The result depends only on category, not danger, so an enderman (NEUTRAL, danger 7) is
        // not hostile while a slime (HOSTILE, danger 2) is.
        return entity?.category == EntityCategory.HOSTILE || entity?.category == EntityCategory.BOSS
    }
}
