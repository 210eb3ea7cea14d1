/*
 * Picks flavour dialogue for a Pokemon party from roles, nature strings and event names, and keeps
 * in-memory registries of team roles, mentorship bonds and rivalries inside one singleton object.
 * assignRole works out a role once per Pokemon id and caches it, so later calls return the first
 * result. Each dialogue function first rolls Random.nextFloat() against its own threshold and
 * returns null on most calls. Otherwise it matches exact context or event strings and lowercased
 * nature strings to fixed lines. The mentorship and rivalry maps are written only by their create
 * functions, and none of the dialogue functions shown reads them.
 */
package com.bralerex.crzbrain.ai.embedded

import kotlin.random.Random

/**
 * Team Dynamics - sistema per dinamiche di gruppo.
 * Ogni team ha ruoli naturali (leader, protettore, scout, guaritore, ecc.)
 * con dialoghi caratteristici e reazioni tra membri.
 */
object TeamDynamics {

    // ==================== TEAM ROLES ====================

    enum class TeamRole {
        /**
         * Only assignRole produces these values, and getRoleDialogue handles every constant with
         * exactly two context strings each.
         */
        LEADER,         // Guida il gruppo
        PROTECTOR,      // Protegge i compagni
        SCOUT,          // Esplora e avvisa
        HEALER,         // Cura i compagni
        JOKER,          // Alleggerisce l'atmosfera
        LONER,          // Preferisce stare da solo ma resta nel gruppo
        ROOKIE,         // Nuovo arrivato, impara
        VETERAN,        // Esperto, da consigli
        RIVAL,          // Competizione amichevole
        MEDIATOR        // Cerca pace tra compagni
    }

    // Ruoli gia' assegnati, per id del Pokemon
    private val pokemonRoles = mutableMapOf<String, TeamRole>()

    /**
     * Assegna un ruolo di team basato sulla natura e statistiche.
     */
    fun assignRole(pokemonId: String, nature: String, level: Int, teamPosition: Int, battleExperience: Int): TeamRole {
        // getOrPut runs the block only when the id has no cached role, so later calls ignore new
        // nature, level or experience. A Pokemon first seen at level 10 stays ROOKIE even when
        // asked again at level 70.
        return pokemonRoles.getOrPut(pokemonId) {
            // Branches are tried top to bottom and the first match wins, so overlapping nature
            // lists resolve early. "jolly" and "naive" hit SCOUT before JOKER, which leaves JOKER
            // reachable only through "quirky". "calm" and "gentle" hit HEALER first, so MEDIATOR
            // comes only from "docile". Example: "brave", level 18, position 2, experience 10
            // fails LEADER (position), PROTECTOR (level not above 20), ROOKIE (18 is not below 15,
            // 10 is not below 5), VETERAN and RIVAL, ending in the else ROOKIE. "adamant", level
            // 40, position 1, experience 10 lands on RIVAL.
            when {
                // Il primo slot (leader) con livello alto e natura decisa
                teamPosition == 0 && level > 30 && nature.lowercase() in listOf("brave", "bold", "adamant") -> TeamRole.LEADER
                // Natura protettiva
                nature.lowercase() in listOf("brave", "careful", "impish") && level > 20 -> TeamRole.PROTECTOR
                // Natura veloce/curiosa
                nature.lowercase() in listOf("hasty", "jolly", "naive") -> TeamRole.SCOUT
                // Natura gentile/calma
                nature.lowercase() in listOf("gentle", "calm", "mild") -> TeamRole.HEALER
                // Natura allegra
                nature.lowercase() in listOf("jolly", "naive", "quirky") -> TeamRole.JOKER
                // Natura solitaria
                nature.lowercase() in listOf("lonely", "quiet", "serious") -> TeamRole.LONER
                // Nuovo arrivato
                level < 15 || battleExperience < 5 -> TeamRole.ROOKIE
                // Esperto
                battleExperience > 50 || level > 60 -> TeamRole.VETERAN
                // Competizione
                nature.lowercase() in listOf("adamant", "naughty", "rash") -> TeamRole.RIVAL
                // Mediatore
                nature.lowercase() in listOf("calm", "gentle", "docile") -> TeamRole.MEDIATOR
                else -> TeamRole.ROOKIE
            }
        }
    }

    /**
     * Genera un dialogo caratteristico basato sul ruolo di team.
     */
    fun getRoleDialogue(role: TeamRole, context: String, trainerName: String): String? {
        // nextFloat is in [0, 1), so a line is produced on roughly 12% of calls and null is
        // returned on the rest.
        if (Random.nextFloat() > 0.12f) return null

        // The when covers every enum constant, so it needs no else. Contexts are matched as exact,
        // case-sensitive strings, and any context not listed under a role gives null even after
        // the random roll passes.
        return when (role) {
            // Each matching context picks one of three lines uniformly with List.random().
            TeamRole.LEADER -> when (context) {
                "battle_start" -> listOf("Team, seguite il mio esempio!", "Restiamo uniti! Io guido l'attacco!", "Nessuno si tira indietro! Avanti!").random()
                "exploration" -> listOf("State vicini, team. Io faccio strada.", "Occhi aperti, tutti. Seguitemi.", "Come leader, devo proteggervi.").random()
                else -> null
            }
            TeamRole.PROTECTOR -> when (context) {
                "danger" -> listOf("State dietro di me! Vi proteggo io!", "Nessuno tocca i miei compagni!", "Il mio corpo e' il vostro scudo!").random()
                "weak_ally" -> listOf("Non preoccuparti, ti copro io!", "Riposati, ci penso io qui.", "Nessuno ti fara' del male finche' ci sono io.").random()
                else -> null
            }
            TeamRole.SCOUT -> when (context) {
                "exploration" -> listOf("Vado avanti a controllare! Aspettatemi!", "Sento qualcosa... vado a vedere!", "Lasciate fare a me! Sono velocissimo!").random()
                "danger" -> listOf("ALLARME! Ho visto qualcosa!", "Pericolo in arrivo! L'ho fiutato!", "Fermi tutti! C'e' qualcosa la' davanti!").random()
                else -> null
            }
            TeamRole.HEALER -> when (context) {
                "ally_hurt" -> listOf("Stai bene? Fammi vedere...", "Non sforzarti... riposa un po'...", "Ti starai meglio presto, vedrai...").random()
                "team_morale" -> listOf("Siamo una famiglia, ricordatelo.", "Insieme possiamo tutto!", "Non perdete la speranza, team!").random()
                else -> null
            }
            TeamRole.JOKER -> when (context) {
                "tense" -> listOf("Ehi ehi, troppa tensione! Rilassatevi!", "Sapete quella del Magikarp? No? Ve la dico!", "Su con la vita! Potrebbe piovere! ...Oh, piove gia'?").random()
                "victory" -> listOf("YEEE! Abbiamo SPACCATO! Party time!", "Chi e' il team migliore? NOI! Chi? NOIII!", "Vittoria! Festeggiamo con una danza!").random()
                else -> null
            }
            TeamRole.LONER -> when (context) {
                "team_talk" -> listOf("*si allontana un po'* ...Preferisco stare qui.", "Vi ascolto... da lontano.", "Non ho bisogno di stare nel mucchio...").random()
                "battle" -> listOf("Combatto da solo. Non intralciatemi.", "Non ho bisogno di aiuto.", "Restate indietro. Faccio io.").random()
                else -> null
            }
            TeamRole.ROOKIE -> when (context) {
                "learning" -> listOf("Come si fa? Insegnami!", "Wow, sei fortissimo! Voglio essere come te!", "Sto imparando tanto da voi!").random()
                "nervous" -> listOf("E-e' la mia prima volta...", "S-spero di non deludere il team...", "Sono pronto! ...Credo?").random()
                else -> null
            }
            TeamRole.VETERAN -> when (context) {
                "advice" -> listOf("Ascolta il mio consiglio, giovane...", "Ai miei tempi era peggio, credimi.", "Lascia che ti insegni un trucco...").random()
                "reminisce" -> listOf("Questa situazione mi ricorda una vecchia battaglia...", "Ho visto cose che voi non potete immaginare...", "L'esperienza e' la migliore maestra.").random()
                else -> null
            }
            TeamRole.RIVAL -> when (context) {
                "competition" -> listOf("Scommetto che faccio meglio di te!", "Questa e' una gara! Non perdero'!", "Vedremo chi e' il piu' forte tra noi!").random()
                "teammate_success" -> listOf("Hmph. Non male. Ma posso fare di meglio.", "Fortuna. La prossima volta tocca a me!", "Non lasciarti montare la testa...").random()
                else -> null
            }
            TeamRole.MEDIATOR -> when (context) {
                "conflict" -> listOf("Calma, calma... risolviamo con le parole.", "Non c'e' bisogno di litigare, amici.", "Tutti hanno ragione, in un certo senso...").random()
                "team_unity" -> listOf("Ricordate, siamo una squadra.", "L'unione fa la forza!", "Insieme siamo invincibili!").random()
                else -> null
            }
        }
    }

    // ==================== MENTORSHIP ====================

    data class MentorshipBond(
        val mentorId: String,
        val studentId: String,
        var lessonsGiven: Int = 0,
        var respect: Int = 50
    )

    /**
     * Keyed by "mentorId->studentId", so the key has a direction: A mentoring B and B mentoring A
     * are separate bonds.
     */
    private val mentorships = mutableMapOf<String, MentorshipBond>()

    /**
     * Crea un legame di mentorship tra due Pokemon.
     */
    fun createMentorship(mentorId: String, studentId: String) {
        val key = "$mentorId->$studentId"
        /**
         * An existing bond is left untouched, so calling again does not reset lessonsGiven or
         * respect.
         */
        if (!mentorships.containsKey(key)) {
            mentorships[key] = MentorshipBond(mentorId, studentId)
        }
    }

    /**
     * Genera dialogo di mentorship tra due Pokemon.
     */
    fun getMentorshipDialogue(
        mentorName: String, mentorNature: String,
        studentName: String, studentNature: String,
        context: String
    ): Pair<String, String>? {
        // Passes on about 10% of calls. Unlike the role and rivalry lines, the mentor and student
        // lines are built from the two natures, not picked at random.
        if (Random.nextFloat() > 0.1) return null

        // The context picks a block, and inside it the mentor line and the student line are chosen
        // independently by each one's nature. A context other than the three listed returns null.
        return when (context) {
            "teaching" -> {
                // Mentor lines address the student by name, and the default student lines address
                // the mentor. For example, in "teaching" a "brave" mentor with a "timid" student
                // gives the "Guarda bene" line paired with the stammering "provero'" reply.
                val mentorLine = when (mentorNature.lowercase()) {
                    "gentle" -> "Vai piano, $studentName. Imparerai col tempo..."
                    "calm" -> "$studentName, osserva con attenzione... la pazienza e' la chiave."
                    "brave" -> "Guarda bene, $studentName! Questa e' la vera forza!"
                    "serious" -> "Presta attenzione, $studentName. Non ripetero'."
                    else -> "$studentName, lascia che ti mostri come si fa."
                }
                val studentLine = when (studentNature.lowercase()) {
                    "adamant" -> "Ho capito! Ora ci riesco anch'io!"
                    "jolly" -> "Figo! Figo! Voglio provarci!"
                    "naive" -> "WOW! Come hai fatto?! Insegnami ancora!"
                    "timid" -> "C-capisco... provero' anch'io..."
                    else -> "Grazie $mentorName... sto imparando!"
                }
                // The first element is always the mentor's line and the second is always the
                // student's.
                Pair(mentorLine, studentLine)
            }
            "encouragement" -> {
                val mentorLine = when (mentorNature.lowercase()) {
                    "gentle" -> "Stai crescendo bene, $studentName... sono fiero di te."
                    "brave" -> "Non mollare, $studentName! Hai del potenziale!"
                    "serious" -> "$studentName, stai migliorando. Continua cosi'."
                    else -> "Bene, $studentName! Stai facendo progressi!"
                }
                val studentLine = when (studentNature.lowercase()) {
                    "modest" -> "D-davvero pensi che stia migliorando?"
                    "jolly" -> "YEEE! $mentorName mi ha fatto i complimenti!"
                    "timid" -> "G-grazie $mentorName... significa tanto..."
                    else -> "Non ti deludero', $mentorName!"
                }
                Pair(mentorLine, studentLine)
            }
            "failure" -> {
                // Natures not listed fall to the else line, so any string, including an empty one,
                // still yields a pair here.
                val mentorLine = when (mentorNature.lowercase()) {
                    "gentle" -> "Va tutto bene, $studentName... sbagliare e' umano."
                    "calm" -> "Ogni fallimento e' una lezione, $studentName..."
                    "brave" -> "Rialzati, $studentName! Un vero guerriero non si arrende!"
                    "serious" -> "Analizza l'errore, $studentName. Non ripeterlo."
                    else -> "Non preoccuparti, $studentName. Riproveremo."
                }
                val studentLine = when (studentNature.lowercase()) {
                    "adamant" -> "Non succedera' piu'! Me lo prometto!"
                    "lonely" -> "...Sapevo che avrei fallito..."
                    "timid" -> "M-mi dispiace... ho deluso tutti..."
                    else -> "Hai ragione, $mentorName... devo migliorare."
                }
                Pair(mentorLine, studentLine)
            }
            else -> null
        }
    }

    // ==================== RIVALRY ====================

    data class Rivalry(
        val pokemon1Id: String,
        val pokemon2Id: String,
        var intensity: Int = 50,      // quanto e' intensa la rivalita'
        var pokemon1Wins: Int = 0,
        var pokemon2Wins: Int = 0
    )

    /**
     * Keyed by the two ids in sorted order, so there is one entry per unordered pair.
     */
    private val rivalries = mutableMapOf<String, Rivalry>()

    /**
     * Crea una rivalita' tra due Pokemon.
     */
    fun createRivalry(id1: String, id2: String) {
        /**
         * Lexicographic String comparison orders the ids, so ("b", "a") and ("a", "b") both
         * produce the key "a<->b".
         */
        val key = if (id1 < id2) "$id1<->$id2" else "$id2<->$id1"
        if (!rivalries.containsKey(key)) {
            // The record keeps the ids in the order they were passed on the creating call, not in
            // key order, so pokemon1Id need not be the smaller id.
            rivalries[key] = Rivalry(id1, id2)
        }
    }

    /**
     * Genera dialogo di rivalita'.
     */
    fun getRivalryDialogue(
        name1: String, nature1: String,
        name2: String, nature2: String
    ): Pair<String, String>? {
        // Passes on about 15% of calls. The two natures can force a fixed line, and otherwise a
        // random one is picked.
        if (Random.nextFloat() > 0.15) return null

        // In every pair the first line is spoken by name1 and the second by name2.
        val dialogues = listOf(
            Pair("Un giorno ti superero', $name2! Vedrai!", "Continua a sognare, $name1. Io saro' sempre un passo avanti!"),
            Pair("$name2! Oggi decidiamo chi e' il piu' forte!", "Quando vuoi, $name1! Non ho paura di te!"),
            Pair("Ammettilo, $name2, ti ho battuto l'ultima volta!", "Era solo fortuna, $name1! La prossima volta vinco io!"),
            Pair("Hmph, $name2 e' qui. Cercando di rubarmi la scena?", "La scena? $name1, io SONO la scena!"),
            Pair("Ehi $name2, pronto a perdere di nuovo?", "Perdere? $name1, ti faccio vedere chi perde!"),
            Pair("Non pensare che ti lascero' vincere, $name2!", "Non ne ho bisogno, $name1. Vinco da solo!")
        )

        // Scegli dialogo basato sulle nature
        return when {
            // Both natures must be in the adamant/brave list. "brave" paired with "sassy" fails
            // here and falls to the sassy check below.
            nature1.lowercase() in listOf("adamant", "brave") && nature2.lowercase() in listOf("adamant", "brave") -> dialogues[0]
            // Checked before "naughty", so a sassy and naughty pair gets index 3, not 4.
            nature1.lowercase() == "sassy" || nature2.lowercase() == "sassy" -> dialogues[3]
            // Any other combination draws from all six pairs, including the three that the forced
            // branches use.
            nature1.lowercase() == "naughty" || nature2.lowercase() == "naughty" -> dialogues[4]
            else -> dialogues.random()
        }
    }

    // ==================== TEAM REACTIVE DIALOGUES ====================

    /**
     * Genera una reazione del team a un evento specifico.
     */
    fun getTeamReactionToEvent(eventType: String, affectedPokemonName: String, teamSize: Int, viewerNature: String): String? {
        // Passes on about 25% of calls, the highest threshold among these dialogue functions.
        if (Random.nextFloat() > 0.25f) return null

        // The event string picks the block and the viewer's lowercased nature picks the line. An
        // unlisted nature gets the block's default line, and an unlisted event returns null. The
        // "new_teammate" lines do not include affectedPokemonName.
        return when (eventType) {
            "teammate_leveled" -> when (viewerNature.lowercase()) {
                "brave" -> "Ottimo, $affectedPokemonName! Stai diventando piu' forte!"
                "jolly" -> "Evviva! $affectedPokemonName e' salito di livello!"
                "naughty" -> "Ehi, non superarmi pero', $affectedPokemonName!"
                "modest" -> "Complimenti, $affectedPokemonName..."
                else -> "Bravo $affectedPokemonName!"
            }
            "teammate_evolved" -> when (viewerNature.lowercase()) {
                "jolly" -> "WOW WOW WOW! $affectedPokemonName SI E' EVOLUTO! CHE FIGO!"
                "naive" -> "OOOOH! $affectedPokemonName e' diventato ENORME!"
                "calm" -> "Una trasformazione magnifica, $affectedPokemonName..."
                "sassy" -> "Hmm, finalmente $affectedPokemonName e' cresciuto un po'."
                "timid" -> "$affectedPokemonName e' cambiato?! E'... bellissimo!"
                else -> "$affectedPokemonName si e' evoluto! Incredibile!"
            }
            "teammate_fainted" -> when (viewerNature.lowercase()) {
                "brave" -> "$affectedPokemonName! No! Vendichero' la tua sconfitta!"
                "timid" -> "$affectedPokemonName e' caduto?! Oh no oh no..."
                "calm" -> "$affectedPokemonName... riposa. Ci pensiamo noi ora."
                "sassy" -> "Tch, $affectedPokemonName... non dovevi perdere!"
                "jolly" -> "$affectedPokemonName! Tieni duro! Ce la faremo!"
                "lonely" -> "...Un altro che cade... restiamo sempre meno..."
                else -> "$affectedPokemonName! Resisti!"
            }
            "new_teammate" -> when (viewerNature.lowercase()) {
                "brave" -> "Benvenuto! Sono sicuro che sarai un ottimo compagno!"
                "timid" -> "U-un nuovo Pokemon? S-spero sia gentile..."
                "jolly" -> "UN NUOVO AMICO! Ciao ciao! Benvenuto nel team!"
                "naive" -> "NUOVO AMICO! Come ti chiami?! Da dove vieni?!"
                "sassy" -> "Oh, un nuovo arrivato? Vediamo se sei all'altezza..."
                "lonely" -> "...Un altro Pokemon... il gruppo si allarga..."
                else -> "Benvenuto nel team!"
            }
            "teammate_victory" -> when (viewerNature.lowercase()) {
                "brave" -> "Ottimo lavoro, $affectedPokemonName! Questo e' lo spirito!"
                "jolly" -> "GRANDE $affectedPokemonName! SEI FORTISSIMO!"
                "sassy" -> "Non male, $affectedPokemonName. Non male affatto."
                "timid" -> "W-wow, $affectedPokemonName... sei incredibile..."
                "naughty" -> "Ehi $affectedPokemonName, lascia qualcosa anche per noi!"
                else -> "Bravo $affectedPokemonName!"
            }
            else -> null
        }
    }
}
