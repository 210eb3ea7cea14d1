/*
 * Supplies optional flavor lines for a Pokemon companion: phobia reactions, long-term aspiration
 * quotes, remarks about whether the current place feels comfortable, and reactions to items given
 * by the trainer. Each feature pairs a private builder with a public method. The builder assembles
 * two language variants of a phrase table and hands them to Lang.tMap. The public method usually
 * rolls a random chance, looks the table up by a lowercased type, nature or item key, and returns
 * one random line or null. checkPhobia and checkComfortZone read the same ResponseContext fields
 * (weather, biome, timeOfDay). The only state kept between calls is the per-Pokemon aspiration
 * cache, which getAspiration fills on first use; every builder constructs fresh maps each time it
 * is called.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * CRZ BRAIN - Advanced Behaviors
 * ================================
 * 1. Phobia System: certi Pokemon hanno paura di certe cose
 * 2. Aspiration: obiettivi a lungo termine in base alla natura
 * 3. Biome Comfort Zone: certi Pokemon "si sentono a casa" in certi luoghi
 * 4. Reaction to items given by the trainer
 */
object AdvancedBehaviors {

    // ============================================================
    // 1. PHOBIA SYSTEM
    // ============================================================

    // Predefined phobias for Pokemon types
    private fun getTypePhobias(): Map<String, List<PhobiaData>> {
        // Both variants list the same twelve type keys, with the same trigger strings in the same
        // order; only description and reactions differ. A trigger added to one map therefore has
        // to be added to the other, or the two variants will diverge in which phobias checkPhobia
        // can find.
        return Lang.tMap(
            it = mapOf(
                "fire" to listOf(
                    PhobiaData("water", "l'acqua", listOf(
                        "N-no! Acqua! Tienimi lontano!",
                        "L'acqua... la mia debolezza... non guardarmi!",
                        "Sento l'umidita'... mi fa stare male..."
                    )),
                    PhobiaData("rain", "la pioggia", listOf(
                        "Piove?! Cerchiamo un riparo, SUBITO!",
                        "Ogni goccia... spegne un po' della mia fiamma...",
                        "Odio la pioggia! ODIO ODIO ODIO!"
                    ))
                ),
                "water" to listOf(
                    PhobiaData("electric", "l'elettricita'", listOf(
                        "F-fulmini?! L'elettricita' e l'acqua non vanno d'accordo!",
                        "Quel Pokemon elettrico mi spaventa...",
                        "Sento l'aria carica... non mi piace..."
                    )),
                    PhobiaData("drought", "la siccita'", listOf(
                        "Non c'e' acqua qui... mi sento debole...",
                        "Ho bisogno di idratarmi... urgentemente...",
                        "Troppo secco... le mie squame soffrono..."
                    ))
                ),
                "grass" to listOf(
                    PhobiaData("fire", "il fuoco", listOf(
                        "FUOCO! Stai lontano da me!",
                        "Le fiamme... brucerebbero le mie foglie...",
                        "Quel calore... mi terrorizza..."
                    )),
                    PhobiaData("ice", "il gelo", listOf(
                        "Troppo freddo! Le mie foglie si congelano!",
                        "Il ghiaccio e' mortale per me...",
                        "Brr! Andiamocene da questo posto gelido!"
                    ))
                ),
                "flying" to listOf(
                    PhobiaData("cave", "gli spazi chiusi", listOf(
                        "Troppo stretto qui! Non posso volare!",
                        "Mi sento soffocare... ho bisogno di cielo aperto!",
                        "Le mie ali... non hanno spazio..."
                    )),
                    PhobiaData("electric", "i fulmini", listOf(
                        "Fulmini! Il peggior nemico di chi vola!",
                        "In cielo sono vulnerabile ai fulmini...",
                        "Quella scarica... potrebbe abbattermi!"
                    ))
                ),
                "ground" to listOf(
                    PhobiaData("water", "l'acqua profonda", listOf(
                        "N-non so nuotare! Tienimi lontano dall'acqua!",
                        "L'acqua... mi trascinerebbe giu'...",
                        "Sono fatto di terra... l'acqua mi dissolve..."
                    )),
                    PhobiaData("flying", "l'altezza", listOf(
                        "T-troppo in alto! Io appartengo alla terra!",
                        "Non guardare giu'... non guardare giu'...",
                        "Le altezze mi fanno girare la testa..."
                    ))
                ),
                "ice" to listOf(
                    PhobiaData("fire", "il fuoco", listOf(
                        "CALDO! Mi sto sciogliendo!",
                        "Le fiamme... sono la mia fine...",
                        "Troppo calore... non ce la faccio..."
                    ))
                ),
                "bug" to listOf(
                    PhobiaData("fire", "il fuoco", listOf(
                        "Fuoco! Il terrore di ogni insetto!",
                        "Le fiamme... brucerebbero le mie ali!",
                        "Scappiamo dal fuoco! PRESTO!"
                    )),
                    PhobiaData("flying", "gli uccelli", listOf(
                        "U-un Pokemon volante?! Sono la loro preda!",
                        "Gli uccelli mangiano gli insetti come me...",
                        "*si nasconde* N-non farmi vedere..."
                    ))
                ),
                "ghost" to listOf(
                    PhobiaData("light", "la luce intensa", listOf(
                        "Troppa luce! Mi dissolve!",
                        "Il sole... brucia la mia essenza...",
                        "Nell'ombra sto meglio... molto meglio..."
                    )),
                    PhobiaData("normal", "essere ignorato", listOf(
                        "Mi... mi vedono? Esisto ancora?",
                        "L'indifferenza e' peggio dell'odio...",
                        "A volte mi chiedo se sono davvero qui..."
                    ))
                ),
                "dark" to listOf(
                    PhobiaData("fairy", "i Pokemon Folletto", listOf(
                        "Q-quel Pokemon fatato... mi mette a disagio...",
                        "La magia fatata... neutralizza il mio potere oscuro...",
                        "I Folletti sono... innaturalmente puri..."
                    ))
                ),
                "psychic" to listOf(
                    PhobiaData("dark", "l'oscurita'", listOf(
                        "L'oscurita'... blocca i miei poteri psichici...",
                        "Non riesco a leggere le menti nel buio...",
                        "Il tipo Buio... e' il mio incubo..."
                    )),
                    PhobiaData("ghost", "i fantasmi", listOf(
                        "Q-quella presenza spettrale... non la leggo...",
                        "I fantasmi sfuggono alla mia percezione...",
                        "La loro mente e'... vuota? Terrificante!"
                    ))
                ),
                "steel" to listOf(
                    PhobiaData("rust", "la ruggine", listOf(
                        "Troppa umidita'! Potrei arrugginire!",
                        "Devo restare asciutto... la ruggine e' mortale...",
                        "Sento gia' il metallo che si corrode..."
                    )),
                    PhobiaData("fire", "il fuoco intenso", listOf(
                        "Quel calore... potrebbe fondermi!",
                        "Il fuoco e' l'unica cosa che temo...",
                        "Troppo caldo! Il mio acciaio si ammorbidisce!"
                    ))
                ),
                "dragon" to listOf(
                    PhobiaData("fairy", "i Folletti", listOf(
                        "Un Folletto?! La maledizione dei draghi!",
                        "Quella creatura fatata... mi destabilizza...",
                        "I draghi temono solo i Folletti... e io non faccio eccezione."
                    )),
                    PhobiaData("ice", "il gelo estremo", listOf(
                        "Il freddo intenso... rallenta il mio sangue di drago...",
                        "Il ghiaccio e' letale per la mia specie...",
                        "Sento le scaglie irrigidirsi..."
                    ))
                )
            ),
            en = mapOf(
                "fire" to listOf(
                    PhobiaData("water", "water", listOf(
                        "N-no! Water! Keep it away from me!",
                        "Water... my weakness... don't look at me!",
                        "I can feel the moisture... it makes me sick..."
                    )),
                    PhobiaData("rain", "rain", listOf(
                        "It's raining?! Let's find shelter, NOW!",
                        "Every drop... snuffs out a bit of my flame...",
                        "I hate the rain! HATE HATE HATE!"
                    ))
                ),
                "water" to listOf(
                    PhobiaData("electric", "electricity", listOf(
                        "L-lightning?! Electricity and water don't mix!",
                        "That Electric Pokemon scares me...",
                        "I can feel the static in the air... I don't like it..."
                    )),
                    PhobiaData("drought", "drought", listOf(
                        "There's no water here... I feel weak...",
                        "I need to hydrate... urgently...",
                        "Too dry... my scales are suffering..."
                    ))
                ),
                "grass" to listOf(
                    PhobiaData("fire", "fire", listOf(
                        "FIRE! Stay away from me!",
                        "The flames... they'd burn my leaves...",
                        "That heat... it terrifies me..."
                    )),
                    PhobiaData("ice", "frost", listOf(
                        "Too cold! My leaves are freezing!",
                        "Ice is deadly for me...",
                        "Brr! Let's get out of this freezing place!"
                    ))
                ),
                "flying" to listOf(
                    PhobiaData("cave", "enclosed spaces", listOf(
                        "Too tight in here! I can't fly!",
                        "I feel suffocated... I need open sky!",
                        "My wings... there's no room..."
                    )),
                    PhobiaData("electric", "lightning", listOf(
                        "Lightning! The worst enemy of flyers!",
                        "Up in the sky I'm vulnerable to lightning...",
                        "That bolt... could strike me down!"
                    ))
                ),
                "ground" to listOf(
                    PhobiaData("water", "deep water", listOf(
                        "I-I can't swim! Keep me away from the water!",
                        "The water... it would drag me under...",
                        "I'm made of earth... water dissolves me..."
                    )),
                    PhobiaData("flying", "heights", listOf(
                        "T-too high up! I belong on the ground!",
                        "Don't look down... don't look down...",
                        "Heights make my head spin..."
                    ))
                ),
                "ice" to listOf(
                    PhobiaData("fire", "fire", listOf(
                        "HOT! I'm melting!",
                        "The flames... they'll be my end...",
                        "Too much heat... I can't take it..."
                    ))
                ),
                "bug" to listOf(
                    PhobiaData("fire", "fire", listOf(
                        "Fire! The terror of every bug!",
                        "The flames... they'd burn my wings!",
                        "Run from the fire! HURRY!"
                    )),
                    PhobiaData("flying", "birds", listOf(
                        "A-a Flying Pokemon?! I'm their prey!",
                        "Birds eat bugs like me...",
                        "*hides* D-don't let them see me..."
                    ))
                ),
                "ghost" to listOf(
                    PhobiaData("light", "bright light", listOf(
                        "Too much light! It dissolves me!",
                        "The sun... it burns my essence...",
                        "I'm better in the shadows... much better..."
                    )),
                    PhobiaData("normal", "being ignored", listOf(
                        "Can... can they see me? Do I still exist?",
                        "Indifference is worse than hatred...",
                        "Sometimes I wonder if I'm really here..."
                    ))
                ),
                "dark" to listOf(
                    PhobiaData("fairy", "Fairy-type Pokemon", listOf(
                        "T-that Fairy Pokemon... it unsettles me...",
                        "Fairy magic... it neutralizes my dark power...",
                        "Fairies are... unnaturally pure..."
                    ))
                ),
                "psychic" to listOf(
                    PhobiaData("dark", "darkness", listOf(
                        "The darkness... it blocks my psychic powers...",
                        "I can't read minds in the dark...",
                        "The Dark type... is my nightmare..."
                    )),
                    PhobiaData("ghost", "ghosts", listOf(
                        "T-that spectral presence... I can't read it...",
                        "Ghosts elude my perception...",
                        "Their mind is... empty? Terrifying!"
                    ))
                ),
                "steel" to listOf(
                    PhobiaData("rust", "rust", listOf(
                        "Too much humidity! I might rust!",
                        "I need to stay dry... rust is deadly...",
                        "I can already feel the metal corroding..."
                    )),
                    PhobiaData("fire", "intense fire", listOf(
                        "That heat... it could melt me!",
                        "Fire is the only thing I fear...",
                        "Too hot! My steel is getting soft!"
                    ))
                ),
                "dragon" to listOf(
                    PhobiaData("fairy", "Fairies", listOf(
                        "A Fairy?! The bane of all dragons!",
                        "That fairy creature... it destabilizes me...",
                        "Dragons fear only Fairies... and I'm no exception."
                    )),
                    PhobiaData("ice", "extreme cold", listOf(
                        "The intense cold... it slows my dragon blood...",
                        "Ice is lethal for my kind...",
                        "I can feel my scales stiffening..."
                    ))
                )
            )
        )
    }

    /**
     * checkPhobia matches trigger against context conditions and draws the returned line from
     * reactions. description is not read by any method in this object.
     */
    data class PhobiaData(
        val trigger: String,
        val description: String,
        val reactions: List<String>
    )

    /**
     * Returns one reaction line when a phobia of any listed type matches the current context,
     * otherwise null. Random.nextFloat() yields values in [0, 1) and anything above 0.2 exits
     * early, so roughly one call in five reaches the scan. The first match wins: types are scanned
     * in list order, and each type's phobias in table order. Example: types ["Fire"] with weather
     * "rain": fire's first phobia has trigger "water", which matches rain, so a water reaction is
     * returned and the "rain" entry after it is never reached.
     */
    fun checkPhobia(
        types: List<String>,
        context: ResponseContext
    ): String? {
        // Only trigger 20% of the time
        if (Random.nextFloat() > 0.2) return null

        /**
         * Iteration follows the caller's list, so when two types both match, the first type in the
         * list supplies the reaction.
         */
        for (type in types) {
            // The key is lowercased, so "Fire" and "FIRE" both find the fire entry. A type with no
            // entry, such as "normal" or "fairy", is skipped with continue and does not end the
            // search. getTypePhobias is rebuilt here once per type, so a two-type Pokemon builds
            // the table twice.
            val phobias = getTypePhobias()[type.lowercase()] ?: continue
            // Within one type, table order decides: if both phobias would match, the earlier one
            // is returned.
            for (phobia in phobias) {
                // Check if trigger matches context condition
                val triggered = when {
                    // Weather is compared with exact, case-sensitive equality, so a context
                    // weather of "Rain" matches none of the weather branches. The biome checks
                    // below ignore case.
                    phobia.trigger == "water" && context.weather == "rain" -> true
                    phobia.trigger == "rain" && context.weather == "rain" -> true
                    // contains with ignoreCase true treats any biome name holding "nether" as a
                    // substring as a match, whatever its capitalisation, e.g. "Nether_Wastes" or
                    // "the_nether".
                    phobia.trigger == "fire" && context.biome.contains("nether", true) -> true
                    // The "ice" trigger appears under both grass and dragon, and it fires only
                    // when weather is exactly "snow".
                    phobia.trigger == "ice" && context.weather == "snow" -> true
                    // This is a substring test, so any biome name containing "cave" counts, e.g.
                    // "dripstone_caves", as well as names that merely contain those letters.
                    phobia.trigger == "cave" && context.biome.contains("cave", true) -> true
                    // timeOfDay must equal "noon" or "day" exactly. Only the ghost entry has a
                    // "light" trigger.
                    phobia.trigger == "light" && context.timeOfDay in listOf("noon", "day") -> true
                    // Only the water entry has "drought". A biome such as "Desert" matches because
                    // the comparison ignores case.
                    phobia.trigger == "drought" && context.biome.contains("desert", true) -> true
                    else -> false
                }
                // Triggers with no branch above, such as "electric", "fairy", "rust" or "normal",
                // reach the else branch and count as not triggered.
                if (triggered) {
                    // random() picks uniformly among the three lines. It would throw
                    // NoSuchElementException on an empty list, but every reactions list in the
                    // table has entries.
                    return phobia.reactions.random()
                }
            }
        }
        /**
         * Reached when the chance roll passed but no type has a matching phobia, which also covers
         * an empty types list.
         */
        return null
    }

    // ============================================================
    // 2. ASPIRATION
    // ============================================================

    data class Aspiration(
        val id: String,
        val description: String,
        val quotes: List<String>
    )

    /**
     * Ten natures each map to two aspirations. Descriptions and quotes may contain the "{trainer}"
     * placeholder; generateAspirationQuote substitutes it only in the quote it returns.
     */
    private fun getAspirationsByNature(): Map<String, List<Aspiration>> {
        /**
         * The two variants share the same nature keys and aspiration ids in the same order; only
         * the description and quotes text differ.
         */
        return Lang.tMap(
            it = mapOf(
                "brave" to listOf(
                    Aspiration("become_champion", "Diventare il Pokemon piu' forte del mondo!",
                        listOf("Un giorno saro' leggendario!", "Ogni battaglia mi avvicina al mio sogno!", "Nessuno potra' fermarmi!")),
                    Aspiration("protect_trainer", "Proteggere {trainer} da ogni pericolo",
                        listOf("{trainer}, finche' ci sono io, sei al sicuro!", "Il mio scopo e' proteggerti!", "Darei la vita per te, {trainer}!"))
                ),
                "timid" to listOf(
                    Aspiration("overcome_fear", "Superare le mie paure",
                        listOf("F-forse un giorno saro' coraggioso...", "Devo essere piu' forte... dentro...", "Le paure si possono vincere... vero?")),
                    Aspiration("find_safety", "Trovare un posto sicuro",
                        listOf("Vorrei un posto dove non aver paura...", "Con {trainer} mi sento quasi al sicuro...", "La tranquillita' e' tutto cio' che chiedo..."))
                ),
                "jolly" to listOf(
                    Aspiration("spread_joy", "Portare gioia a tutti",
                        listOf("Il mondo ha bisogno di piu' risate!", "Voglio far sorridere tutti!", "La felicita' e' contagiosa, lo sai?")),
                    Aspiration("adventure", "Vivere mille avventure",
                        listOf("Ogni giorno una nuova avventura!", "Non voglio mai smettere di esplorare!", "La vita e' troppo corta per annoiarsi!"))
                ),
                "lonely" to listOf(
                    Aspiration("find_friend", "Trovare un vero amico",
                        listOf("Forse un giorno... trovero' qualcuno che mi capisce...", "E' cosi' difficile connettersi...", "Vorrei non sentirmi piu' solo...")),
                    Aspiration("be_understood", "Essere compreso",
                        listOf("Nessuno capisce davvero come mi sento...", "Vorrei che qualcuno vedesse il vero me...", "Sono piu' di quello che sembro..."))
                ),
                "adamant" to listOf(
                    Aspiration("never_give_up", "Non arrendersi MAI",
                        listOf("La resa non e' nel mio vocabolario!", "Cadro' mille volte, mi rialzero' mille e una!", "La determinazione e' tutto!")),
                    Aspiration("prove_worth", "Dimostrare il mio valore",
                        listOf("Dimostrero' a tutti di cosa sono capace!", "Il mio valore si misura in azioni!", "Le parole non contano, i fatti si'!"))
                ),
                "modest" to listOf(
                    Aspiration("quiet_life", "Vivere serenamente",
                        listOf("Non chiedo la gloria, solo la pace...", "La semplicita' e' sottovalutata...", "Preferisco l'ombra ai riflettori...")),
                    Aspiration("help_others", "Aiutare gli altri in silenzio",
                        listOf("Aiutare senza chiedere nulla... e' la mia via.", "Non ho bisogno di riconoscimenti...", "Il bene fatto in silenzio vale doppio..."))
                ),
                "sassy" to listOf(
                    Aspiration("be_admired", "Essere ammirato da tutti",
                        listOf("Ovviamente merito ammirazione!", "Il mondo dovrebbe inchinarsi al mio splendore!", "Sono nato per brillare!")),
                    Aspiration("prove_superiority", "Dimostrare la mia superiorita'",
                        listOf("Nessuno e' al mio livello!", "Devo far capire a tutti chi comanda!", "La mia grandezza e' innegabile!"))
                ),
                "calm" to listOf(
                    Aspiration("find_wisdom", "Raggiungere la saggezza",
                        listOf("La conoscenza e' il vero potere...", "Ogni esperienza insegna qualcosa...", "La saggezza richiede pazienza...")),
                    Aspiration("inner_peace", "Trovare la pace interiore",
                        listOf("La mente calma vede chiaramente...", "La pace dentro di se'... e' il traguardo.", "Equilibrio in tutte le cose..."))
                ),
                "naughty" to listOf(
                    Aspiration("have_fun", "Divertirsi sempre",
                        listOf("La vita e' troppo corta per essere seri!", "Uno scherzo al giorno toglie la noia di torno!", "Il divertimento e' la mia missione!")),
                    Aspiration("break_rules", "Infrangere le regole",
                        listOf("Le regole sono fatte per essere infrante~", "Dove sarebbe il divertimento altrimenti?", "Sono un ribelle, e ne vado fiero!"))
                ),
                "naive" to listOf(
                    Aspiration("learn_everything", "Imparare tutto del mondo",
                        listOf("Ci sono cosi' tante cose da scoprire!", "Ogni domanda porta a nuove domande!", "Il mondo e' pieno di meraviglie!")),
                    Aspiration("make_friends", "Fare amicizia con tutti",
                        listOf("Tutti possono essere amici!", "Non esistono nemici, solo amici che non conosco!", "L'amicizia e' la cosa piu' bella!"))
                )
            ),
            en = mapOf(
                "brave" to listOf(
                    Aspiration("become_champion", "Become the strongest Pokemon in the world!",
                        listOf("One day I'll be legendary!", "Every battle brings me closer to my dream!", "No one can stop me!")),
                    Aspiration("protect_trainer", "Protect {trainer} from every danger",
                        listOf("{trainer}, as long as I'm here, you're safe!", "My purpose is to protect you!", "I'd give my life for you, {trainer}!"))
                ),
                "timid" to listOf(
                    Aspiration("overcome_fear", "Overcome my fears",
                        listOf("M-maybe one day I'll be brave...", "I need to be stronger... on the inside...", "Fears can be conquered... right?")),
                    Aspiration("find_safety", "Find a safe place",
                        listOf("I wish for a place where I wouldn't be afraid...", "With {trainer} I feel almost safe...", "Peace and quiet is all I ask for..."))
                ),
                "jolly" to listOf(
                    Aspiration("spread_joy", "Bring joy to everyone",
                        listOf("The world needs more laughter!", "I want to make everyone smile!", "Happiness is contagious, you know?")),
                    Aspiration("adventure", "Live a thousand adventures",
                        listOf("A new adventure every day!", "I never want to stop exploring!", "Life's too short to be bored!"))
                ),
                "lonely" to listOf(
                    Aspiration("find_friend", "Find a true friend",
                        listOf("Maybe one day... I'll find someone who understands me...", "It's so hard to connect...", "I wish I didn't feel so alone...")),
                    Aspiration("be_understood", "Be understood",
                        listOf("Nobody truly gets how I feel...", "I wish someone could see the real me...", "I'm more than what I seem..."))
                ),
                "adamant" to listOf(
                    Aspiration("never_give_up", "NEVER give up",
                        listOf("Surrender isn't in my vocabulary!", "I'll fall a thousand times and get up a thousand and one!", "Determination is everything!")),
                    Aspiration("prove_worth", "Prove my worth",
                        listOf("I'll show everyone what I'm capable of!", "My worth is measured in actions!", "Words don't matter, deeds do!"))
                ),
                "modest" to listOf(
                    Aspiration("quiet_life", "Live peacefully",
                        listOf("I don't ask for glory, just peace...", "Simplicity is underrated...", "I prefer the shade to the spotlight...")),
                    Aspiration("help_others", "Help others in silence",
                        listOf("Helping without asking anything... that's my way.", "I don't need recognition...", "Good done in silence is worth twice as much..."))
                ),
                "sassy" to listOf(
                    Aspiration("be_admired", "Be admired by everyone",
                        listOf("Obviously I deserve admiration!", "The world should bow to my splendor!", "I was born to shine!")),
                    Aspiration("prove_superiority", "Prove my superiority",
                        listOf("No one is at my level!", "I need to make everyone see who's in charge!", "My greatness is undeniable!"))
                ),
                "calm" to listOf(
                    Aspiration("find_wisdom", "Attain wisdom",
                        listOf("Knowledge is true power...", "Every experience teaches something...", "Wisdom requires patience...")),
                    Aspiration("inner_peace", "Find inner peace",
                        listOf("A calm mind sees clearly...", "Peace within oneself... that's the goal.", "Balance in all things..."))
                ),
                "naughty" to listOf(
                    Aspiration("have_fun", "Always have fun",
                        listOf("Life's too short to be serious!", "A prank a day keeps boredom away!", "Fun is my mission!")),
                    Aspiration("break_rules", "Break the rules",
                        listOf("Rules are made to be broken~", "Where's the fun otherwise?", "I'm a rebel, and proud of it!"))
                ),
                "naive" to listOf(
                    Aspiration("learn_everything", "Learn everything about the world",
                        listOf("There are so many things to discover!", "Every question leads to new questions!", "The world is full of wonders!")),
                    Aspiration("make_friends", "Make friends with everyone",
                        listOf("Everyone can be a friend!", "There are no enemies, just friends I haven't met!", "Friendship is the most beautiful thing!"))
                )
            )
        )
    }

    // Track aspirations per Pokemon
    private val pokemonAspirations = mutableMapOf<String, Aspiration>()

    /**
     * Returns the Pokemon's aspiration, choosing it once and reusing it afterwards. The nature
     * argument only matters on the first call for a given pokemonId.
     */
    fun getAspiration(pokemonId: String, nature: String): Aspiration {
        // getOrPut runs the block only when pokemonId has no entry; it stores the result and
        // returns it. Later calls return the stored Aspiration even if they pass a different
        // nature, and its text stays in whichever variant the builder produced at that first call.
        // Example: a first call ("p1", "brave") stores become_champion or protect_trainer, and a
        // later call ("p1", "timid") still returns that brave aspiration.
        return pokemonAspirations.getOrPut(pokemonId) {
            // Natures outside the ten keys, for example "hardy" or "quirky", get a one-item
            // fallback list whose entry has id "generic". Lang.t and Lang.tList receive the two
            // text variants for it.
            val options = getAspirationsByNature()[nature.lowercase()] ?: listOf(
                Aspiration("generic", Lang.t("Diventare piu' forte", "Become stronger"),
                    Lang.tList(listOf("Devo allenarmi di piu'!"), listOf("I need to train harder!")))
            )
            // For a known nature this is a uniform pick between two aspirations; with the fallback
            // list it is always the generic one.
            options.random()
        }
    }

    /**
     * Returns a quote from this Pokemon's aspiration with the trainer name filled in, or null when
     * the chance roll fails. Any value from nextFloat above 0.08 exits, so about 8 calls in 100
     * continue.
     */
    fun generateAspirationQuote(
        pokemonId: String,
        nature: String,
        trainerName: String
    ): String? {
        // Only 8% chance per interaction
        if (Random.nextFloat() > 0.08) return null
        // getAspiration runs only after the roll passes, so a Pokemon's aspiration is fixed at its
        // first successful roll rather than at its first call.
        val aspiration = getAspiration(pokemonId, nature)
        return aspiration.quotes.random().replace("{trainer}", trainerName)
    }

    // ============================================================
    // 3. BIOME COMFORT ZONE
    // ============================================================

    data class ComfortZone(
        val preferredBiomes: List<String>,
        val preferredWeather: List<String>,
        val preferredTime: List<String>,
        val dislikedBiomes: List<String>,
        val dislikedWeather: List<String>,
        val comfortQuotes: List<String>,
        val discomfortQuotes: List<String>
    )

    /**
     * Ten types have a zone. Between variants the biome, weather and time lists are identical and
     * only the quotes differ. In checkComfortZone, "any" in preferredWeather or preferredTime acts
     * as a wildcard, while preferredBiomes entries are always tested as substrings of the biome
     * name.
     */
    private fun getTypeComfortZones(): Map<String, ComfortZone> {
        /**
         * Table entries are lowercase, which suits the lowercased biome used in checkComfortZone.
         * Weather and time values are compared exactly as written here.
         */
        return Lang.tMap(
            it = mapOf(
                "fire" to ComfortZone(
                    preferredBiomes = listOf("desert", "nether", "savanna", "badlands"),
                    preferredWeather = listOf("clear", "sunny"),
                    preferredTime = listOf("noon", "day"),
                    dislikedBiomes = listOf("ocean", "river", "swamp", "frozen"),
                    dislikedWeather = listOf("rain", "snow"),
                    comfortQuotes = listOf("Ah, questo calore... mi sento a casa!", "Finalmente un posto che scalda le mie fiamme!", "Il mio fuoco arde forte qui!"),
                    discomfortQuotes = listOf("Questo posto non fa per me...", "Mi sento a disagio qui...", "Possiamo andare in un posto piu' caldo?")
                ),
                "water" to ComfortZone(
                    preferredBiomes = listOf("ocean", "river", "beach", "swamp"),
                    preferredWeather = listOf("rain"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("desert", "nether", "badlands"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("Acqua! Finalmente posso rinfrescarmi!", "Questo e' il mio elemento!", "Mi sento rinascere qui!"),
                    discomfortQuotes = listOf("Troppo secco... ho bisogno d'acqua...", "Mi sento disidratato...", "C'e' un lago da qualche parte?")
                ),
                "grass" to ComfortZone(
                    preferredBiomes = listOf("forest", "jungle", "plains", "flower_forest"),
                    preferredWeather = listOf("clear", "rain"),
                    preferredTime = listOf("day", "morning"),
                    dislikedBiomes = listOf("desert", "nether", "frozen"),
                    dislikedWeather = listOf("snow"),
                    comfortQuotes = listOf("Che bella vegetazione! Mi sento in famiglia!", "Tanta vita verde... meraviglioso!", "Posso fare la fotosintesi in pace qui!"),
                    discomfortQuotes = listOf("Non cresce nulla qui... che tristezza...", "Ho bisogno di verde intorno a me...", "Questo posto e' troppo arido...")
                ),
                "ice" to ComfortZone(
                    preferredBiomes = listOf("frozen", "snowy", "ice_spikes", "taiga"),
                    preferredWeather = listOf("snow"),
                    preferredTime = listOf("night"),
                    dislikedBiomes = listOf("desert", "nether", "jungle"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("Finalmente il freddo che amo!", "La neve e' il mio paradiso!", "Qui posso esprimere tutto il mio potere glaciale!"),
                    discomfortQuotes = listOf("Fa troppo caldo... mi sciolgo...", "Ho bisogno di freddo...", "Questo calore mi uccide...")
                ),
                "ghost" to ComfortZone(
                    preferredBiomes = listOf("swamp", "soul_sand_valley"),
                    preferredWeather = listOf("thunder", "rain"),
                    preferredTime = listOf("night", "midnight"),
                    dislikedBiomes = listOf("plains", "flower_forest"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("L'oscurita'... il mio regno...", "Qui posso muovermi liberamente tra le ombre...", "Sento gli spiriti che mi accolgono..."),
                    discomfortQuotes = listOf("Troppa luce... troppa allegria...", "Questo posto e' troppo... vivo...", "Mi sento esposto qui...")
                ),
                "dark" to ComfortZone(
                    preferredBiomes = listOf("deep_dark", "cave"),
                    preferredWeather = listOf("thunder"),
                    preferredTime = listOf("night", "midnight"),
                    dislikedBiomes = listOf("flower_forest", "meadow"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("L'oscurita' mi avvolge... perfetto.", "Nelle tenebre sono invincibile!", "Questo buio... e' casa mia."),
                    discomfortQuotes = listOf("Troppa luce... mi infastidisce...", "Preferisco l'ombra...", "Quando arriva la notte?")
                ),
                "electric" to ComfortZone(
                    preferredBiomes = listOf("any"),
                    preferredWeather = listOf("thunder"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("desert"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("Sento l'elettricita' nell'aria! POTENZA!", "I fulmini mi ricaricano!", "ZZZZAP! Energia al massimo!"),
                    discomfortQuotes = listOf("L'aria e' troppo secca... poca carica...", "Mi sento scarico senza temporali...", "Vorrei un bel fulmine...")
                ),
                "ground" to ComfortZone(
                    preferredBiomes = listOf("desert", "badlands", "cave", "mountain"),
                    preferredWeather = listOf("clear"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("ocean"),
                    dislikedWeather = listOf("rain"),
                    comfortQuotes = listOf("Terra solida sotto i piedi... perfetto!", "Sento la connessione con il suolo!", "Qui posso scavare liberamente!"),
                    discomfortQuotes = listOf("Troppa acqua... non mi piace...", "Ho bisogno di terra ferma!", "Il terreno qui e' troppo instabile...")
                ),
                "flying" to ComfortZone(
                    preferredBiomes = listOf("plains", "mountain", "meadow"),
                    preferredWeather = listOf("clear"),
                    preferredTime = listOf("day", "morning"),
                    dislikedBiomes = listOf("cave", "deep_dark"),
                    dislikedWeather = listOf("thunder"),
                    comfortQuotes = listOf("Tanto spazio per volare! Libert\u00e0!", "Il cielo aperto... il mio paradiso!", "Posso spiegare le ali qui!"),
                    discomfortQuotes = listOf("Troppo stretto... non posso volare...", "Ho bisogno di cielo aperto!", "Mi sento in trappola qui...")
                ),
                "dragon" to ComfortZone(
                    preferredBiomes = listOf("mountain", "badlands", "end"),
                    preferredWeather = listOf("thunder", "clear"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("frozen"),
                    dislikedWeather = listOf("snow"),
                    comfortQuotes = listOf("Un territorio degno di un drago!", "Sento il potere ancestrale qui!", "Le montagne... dimora dei draghi!"),
                    discomfortQuotes = listOf("Questo freddo rallenta il mio sangue...", "Non un posto degno della mia stirpe...", "I draghi meritano di meglio...")
                )
            ),
            en = mapOf(
                "fire" to ComfortZone(
                    preferredBiomes = listOf("desert", "nether", "savanna", "badlands"),
                    preferredWeather = listOf("clear", "sunny"),
                    preferredTime = listOf("noon", "day"),
                    dislikedBiomes = listOf("ocean", "river", "swamp", "frozen"),
                    dislikedWeather = listOf("rain", "snow"),
                    comfortQuotes = listOf("Ah, this warmth... I feel right at home!", "Finally a place that warms my flames!", "My fire burns strong here!"),
                    discomfortQuotes = listOf("This place isn't for me...", "I feel uneasy here...", "Can we go somewhere warmer?")
                ),
                "water" to ComfortZone(
                    preferredBiomes = listOf("ocean", "river", "beach", "swamp"),
                    preferredWeather = listOf("rain"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("desert", "nether", "badlands"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("Water! I can finally cool off!", "This is my element!", "I feel reborn here!"),
                    discomfortQuotes = listOf("Too dry... I need water...", "I feel dehydrated...", "Is there a lake somewhere?")
                ),
                "grass" to ComfortZone(
                    preferredBiomes = listOf("forest", "jungle", "plains", "flower_forest"),
                    preferredWeather = listOf("clear", "rain"),
                    preferredTime = listOf("day", "morning"),
                    dislikedBiomes = listOf("desert", "nether", "frozen"),
                    dislikedWeather = listOf("snow"),
                    comfortQuotes = listOf("What beautiful greenery! I feel right at home!", "So much green life... wonderful!", "I can photosynthesize in peace here!"),
                    discomfortQuotes = listOf("Nothing grows here... how sad...", "I need greenery around me...", "This place is too barren...")
                ),
                "ice" to ComfortZone(
                    preferredBiomes = listOf("frozen", "snowy", "ice_spikes", "taiga"),
                    preferredWeather = listOf("snow"),
                    preferredTime = listOf("night"),
                    dislikedBiomes = listOf("desert", "nether", "jungle"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("Finally the cold I love!", "Snow is my paradise!", "Here I can unleash my full glacial power!"),
                    discomfortQuotes = listOf("It's too hot... I'm melting...", "I need cold...", "This heat is killing me...")
                ),
                "ghost" to ComfortZone(
                    preferredBiomes = listOf("swamp", "soul_sand_valley"),
                    preferredWeather = listOf("thunder", "rain"),
                    preferredTime = listOf("night", "midnight"),
                    dislikedBiomes = listOf("plains", "flower_forest"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("The darkness... my domain...", "Here I can move freely among the shadows...", "I can feel the spirits welcoming me..."),
                    discomfortQuotes = listOf("Too much light... too much cheer...", "This place is too... alive...", "I feel exposed here...")
                ),
                "dark" to ComfortZone(
                    preferredBiomes = listOf("deep_dark", "cave"),
                    preferredWeather = listOf("thunder"),
                    preferredTime = listOf("night", "midnight"),
                    dislikedBiomes = listOf("flower_forest", "meadow"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("The darkness wraps around me... perfect.", "In the shadows I'm invincible!", "This darkness... is my home."),
                    discomfortQuotes = listOf("Too much light... it bothers me...", "I prefer the shadows...", "When does night come?")
                ),
                "electric" to ComfortZone(
                    preferredBiomes = listOf("any"),
                    preferredWeather = listOf("thunder"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("desert"),
                    dislikedWeather = listOf("clear"),
                    comfortQuotes = listOf("I can feel the electricity in the air! POWER!", "The lightning recharges me!", "ZZZZAP! Energy at maximum!"),
                    discomfortQuotes = listOf("The air is too dry... low charge...", "I feel drained without thunderstorms...", "I could really use some lightning...")
                ),
                "ground" to ComfortZone(
                    preferredBiomes = listOf("desert", "badlands", "cave", "mountain"),
                    preferredWeather = listOf("clear"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("ocean"),
                    dislikedWeather = listOf("rain"),
                    comfortQuotes = listOf("Solid ground beneath my feet... perfect!", "I can feel the connection with the earth!", "Here I can dig freely!"),
                    discomfortQuotes = listOf("Too much water... I don't like it...", "I need solid ground!", "The terrain here is too unstable...")
                ),
                "flying" to ComfortZone(
                    preferredBiomes = listOf("plains", "mountain", "meadow"),
                    preferredWeather = listOf("clear"),
                    preferredTime = listOf("day", "morning"),
                    dislikedBiomes = listOf("cave", "deep_dark"),
                    dislikedWeather = listOf("thunder"),
                    comfortQuotes = listOf("So much room to fly! Freedom!", "The open sky... my paradise!", "I can spread my wings here!"),
                    discomfortQuotes = listOf("Too cramped... I can't fly...", "I need open sky!", "I feel trapped here...")
                ),
                "dragon" to ComfortZone(
                    preferredBiomes = listOf("mountain", "badlands", "end"),
                    preferredWeather = listOf("thunder", "clear"),
                    preferredTime = listOf("any"),
                    dislikedBiomes = listOf("frozen"),
                    dislikedWeather = listOf("snow"),
                    comfortQuotes = listOf("A territory worthy of a dragon!", "I can feel the ancestral power here!", "The mountains... home of the dragons!"),
                    discomfortQuotes = listOf("This cold slows my blood...", "Not a place worthy of my lineage...", "Dragons deserve better...")
                )
            )
        )
    }

    /**
     * Returns a remark about the current place, or null. After the 15% gate, a place the type
     * dislikes takes priority over one it likes. A comfort line also needs a second 50% roll, so
     * at most about 7.5% of calls return one.
     */
    fun checkComfortZone(
        types: List<String>,
        context: ResponseContext
    ): String? {
        // Only 15% chance
        if (Random.nextFloat() > 0.15) return null

        // Types without a zone, such as "bug", are skipped. The first type that does have a zone
        // ends the loop through one of the returns below, so later types are never examined.
        // Example: for ["bug", "water"], bug is skipped and water alone decides.
        for (type in types) {
            // Table lookup uses the lowercased type, so capitalisation of the type name does not
            // matter. The table is rebuilt for each type examined.
            val zone = getTypeComfortZones()[type.lowercase()] ?: continue
            // The biome is lowercased so the substring checks ignore case. Weather and timeOfDay
            // are not lowercased, so their comparisons stay case-sensitive.
            val biome = context.biome.lowercase()

            // Any one of the three conditions is enough. A wildcard "any" makes the whole
            // expression true regardless of context: water, electric, ground and dragon all list
            // preferredTime "any", so for those types isComfortable is always true.
            val isComfortable = zone.preferredBiomes.any { biome.contains(it) } ||
                    zone.preferredWeather.any { it == context.weather || it == "any" } ||
                    zone.preferredTime.any { it == context.timeOfDay || it == "any" }

            // Dislike uses a biome substring or an exact weather match; there is no time-of-day
            // dislike. Example: fire in "frozen_river" matches both "river" and "frozen", so it is
            // uncomfortable.
            val isUncomfortable = zone.dislikedBiomes.any { biome.contains(it) } ||
                    zone.dislikedWeather.any { it == context.weather }

            // This is checked before comfort, so a place that is both liked and disliked yields
            // discomfort. Example: grass in "flower_forest" with weather "snow" is comfortable
            // through "forest" but dislikes "snow", so a discomfort quote is returned.
            if (isUncomfortable) {
                return zone.discomfortQuotes.random()
            }
            // An independent second roll. When it fails, the method returns null for this type and
            // does not move on to the next one.
            if (isComfortable && Random.nextFloat() < 0.5) {
                return zone.comfortQuotes.random()
            }
            // Only the first type with a comfort zone is considered
            return null
        }
        // Reached only when no listed type has a zone, including when types is empty.
        return null
    }

    // ============================================================
    // 4. ITEM REACTIONS
    // ============================================================

    private fun getItemReactions(): Map<String, Any> {
        // Values come in two shapes. potion and berry map a sentiment key to a list of lines,
        // while rare_candy and revive map directly to a list, which is why the value type is Any.
        // getItemReaction branches on the runtime shape. Item keys and sentiment keys match
        // between the two variants.
        return Lang.tMap(
            it = mapOf(
                "potion" to mapOf(
                    "grateful" to listOf("Grazie {trainer}! Mi sento gia' meglio!", "La pozione fa effetto... ahhh...", "Avevo proprio bisogno di questo!"),
                    "stoic" to listOf("Hmph. Grazie.", "La accetto... non che ne avessi bisogno.", "Va bene, mi curo...")
                ),
                "berry" to mapOf(
                    "happy" to listOf("Una bacca! Yum yum!", "Mmm, deliziosa!", "Adoro le bacche! Grazie {trainer}!"),
                    "picky" to listOf("Mmh... non e' la mia preferita...", "Suppongo vada bene...", "Ne hai una piu' gustosa?")
                ),
                "rare_candy" to listOf("WOW! Una Caramella Rara! Sento il potere crescere!", "Questa e' SPECIALE! Grazie {trainer}!", "Mmm... dolcissima... e POTENTE!"),
                "revive" to listOf("Sono... sono tornato! Grazie {trainer}!", "Ho visto... l'oscurita'... ma sono qui!", "Non ero pronto a lasciarti, {trainer}!")
            ),
            en = mapOf(
                "potion" to mapOf(
                    "grateful" to listOf("Thanks {trainer}! I feel better already!", "The potion is working... ahhh...", "I really needed that!"),
                    "stoic" to listOf("Hmph. Thanks.", "I'll take it... not that I needed it.", "Fine, I'll heal...")
                ),
                "berry" to mapOf(
                    "happy" to listOf("A berry! Yum yum!", "Mmm, delicious!", "I love berries! Thanks {trainer}!"),
                    "picky" to listOf("Mmh... it's not my favorite...", "I suppose it'll do...", "Got a tastier one?")
                ),
                "rare_candy" to listOf("WOW! A Rare Candy! I can feel the power surging!", "This is SPECIAL! Thanks {trainer}!", "Mmm... so sweet... and POWERFUL!"),
                "revive" to listOf("I'm... I'm back! Thanks {trainer}!", "I saw... the darkness... but I'm here!", "I wasn't ready to leave you, {trainer}!")
            )
        )
    }

    /**
     * Returns a reaction to the given item with the trainer name filled in, or null when the item
     * key is not in the table. Unlike the other features, this method has no random gate, so a
     * known item usually yields a line.
     */
    fun getItemReaction(
        itemType: String,
        nature: String,
        trainerName: String
    ): String? {
        // The item key is lowercased, so "Potion" matches. Only the four keys potion, berry,
        // rare_candy and revive are recognised.
        val reactions = getItemReactions()[itemType.lowercase()] ?: return null
        
        // The when is used as a statement and both branches return, so only a value of some other
        // shape continues past it.
        when (reactions) {
            is Map<*, *> -> {
                // Generic types are erased at runtime, so only the Map shape is checked, not the
                // key and element types. A value that was not really Map<String, List<String>>
                // would fail later, where its contents are used.
                @Suppress("UNCHECKED_CAST")
                val subReactions = reactions as Map<String, List<String>>
                // Nature chooses the sentiment. adamant, bold and sassy map to "stoic", hasty,
                // jolly and naive map to "happy", and any other nature takes a random key from
                // this item's map. Example: potion's keys are grateful and stoic, so "calm" gets
                // either one with equal chance, and "bold" always gets stoic.
                val sentimentType = when (nature.lowercase()) {
                    "adamant", "bold", "sassy" -> "stoic"
                    "hasty", "jolly", "naive" -> "happy"
                    else -> subReactions.keys.random()
                }
                // If the chosen sentiment is not a key of this item's map, the lookup yields null
                // and the ?. chain returns null instead of a line. For example, "jolly" with
                // potion looks up "happy", which potion does not have.
                return subReactions[sentimentType]?.random()?.replace("{trainer}", trainerName)
            }
            is List<*> -> {
                // The same erasure applies: only the List shape is checked. This branch serves the
                // flat entries rare_candy and revive.
                @Suppress("UNCHECKED_CAST")
                val list = reactions as List<String>
                // A uniform pick from the flat list, with every "{trainer}" replaced by
                // trainerName.
                return list.random().replace("{trainer}", trainerName)
            }
        }
        // Reached only for a table value that is neither a Map nor a List. Every value built in
        // getItemReactions is one of those two shapes.
        return null
    }
}
