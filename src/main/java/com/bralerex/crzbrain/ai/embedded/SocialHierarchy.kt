/*
 * Keeps, per trainer id, an in-memory pecking order of team members and turns it into dialogue
 * lines and prompt text. registerMember and recordBattleWin update one member and then call
 * recalculate, which rescores every member of that team and reassigns all ranks under a lock on
 * the TeamHierarchy. The dialogue, prompt and debug methods only read the scores and ranks left by
 * the last recalculation. A member's rank therefore changes only when someone in its team is
 * registered or wins.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import java.util.concurrent.ConcurrentHashMap

/**
 * SocialHierarchy: Gerarchia sociale all'interno del team di un allenatore
 *
 * - Ogni team forma un ordine di beccata basato su livello e vittorie in battaglia
 * - I ranghi (capobranco, vice, membro, novellino) derivano dall'ordine
 * - Battute diverse per rango e tra membri di rango diverso
 */
object SocialHierarchy {

    /**
     * Declaration order matters: generateInterMemberDialogue compares ordinals, so ALPHA (0)
     * outranks NEWCOMER (3), and reordering the entries changes which lines a member says to
     * another.
     */
    enum class SocialRank(val titleIt: String, val titleEn: String) {
        ALPHA("Capobranco", "Pack leader"),   // Il più dominante del team
        BETA("Vice", "Second in command"),    // Il secondo
        MEMBER("Membro", "Member"),           // Nel mezzo
        NEWCOMER("Novellino", "Newcomer")     // Ultimo, senza vittorie
    }

    /**
     * pokemonId is the map key and never changes. Name and level are overwritten on each
     * registration, while battleWins only grows. The default rank is replaced by recalculate
     * before registerMember returns.
     */
    data class HierarchyMember(
        val pokemonId: String,
        var pokemonName: String,
        var level: Int,
        var battleWins: Int = 0,
        var dominanceScore: Float = 0f,
        var socialRank: SocialRank = SocialRank.NEWCOMER
    )

    data class TeamHierarchy(
        val trainerId: String,
        val members: ConcurrentHashMap<String, HierarchyMember> = ConcurrentHashMap()
    )

    /**
     * Entries are created lazily by getHierarchy, and no method of this object removes one.
     */
    private val hierarchies = ConcurrentHashMap<String, TeamHierarchy>()

    // Peso di una vittoria rispetto a un livello
    private const val WIN_WEIGHT = 2f

    /**
     * computeIfAbsent creates an empty team on the first call, so even a lookup for an unknown
     * trainer adds an entry. getDebugHierarchy reads the map directly and does not add one.
     */
    fun getHierarchy(trainerId: String): TeamHierarchy =
        hierarchies.computeIfAbsent(trainerId) { TeamHierarchy(it) }

    /**
     * Registers the Pokemon, or refreshes its name and level when it is already known, then
     * recomputes the team's order.
     */
    fun registerMember(trainerId: String, pokemonId: String, pokemonName: String, level: Int) {
        val hierarchy = getHierarchy(trainerId)
        // For a new id the lambda already sets name and level. The two assignments after it matter
        // for an existing member, whose values would otherwise stay at those of its first
        // registration.
        val member = hierarchy.members.computeIfAbsent(pokemonId) { HierarchyMember(it, pokemonName, level) }
        member.pokemonName = pokemonName
        member.level = level
        recalculate(hierarchy)
    }

    /** Unregistered Pokemon are ignored. */
    fun recordBattleWin(trainerId: String, pokemonId: String) {
        val hierarchy = getHierarchy(trainerId)
        val member = hierarchy.members[pokemonId] ?: return
        // A win adds WIN_WEIGHT (2) to the score, as much as two levels.
        member.battleWins++
        recalculate(hierarchy)
    }

    /**
     * Ties on score are broken by ascending id, so the order, and with it who is ALPHA, is the
     * same on every call for the same data.
     */
    private fun sortedMembers(hierarchy: TeamHierarchy): List<HierarchyMember> =
        hierarchy.members.values.sortedWith(
            compareByDescending<HierarchyMember> { it.dominanceScore }.thenBy { it.pokemonId }
        )

    private fun recalculate(hierarchy: TeamHierarchy) {
        // Locking on the hierarchy keeps two recalculations of the same team from interleaving
        // their score writes and rank assignments. Different teams do not block each other.
        synchronized(hierarchy) {
            // The score is level plus twice the wins: a level-20 member with 3 wins scores 26 and
            // leads a level-25 member without wins (25).
            hierarchy.members.values.forEach { it.dominanceScore = it.level + it.battleWins * WIN_WEIGHT }
            val ordered = sortedMembers(hierarchy)
            // In a team of two the ranks are ALPHA and BETA. In a team of four where the last has
            // no wins they are ALPHA, BETA, MEMBER, NEWCOMER; after its first win that last one
            // becomes MEMBER while still last.
            ordered.forEachIndexed { index, member ->
                member.socialRank = when {
                    index == 0 -> SocialRank.ALPHA
                    index == 1 -> SocialRank.BETA
                    // Only the last of a team of three or more, and only if it never won, is a newcomer.
                    index == ordered.lastIndex && ordered.size >= 3 && member.battleWins == 0 -> SocialRank.NEWCOMER
                    else -> SocialRank.MEMBER
                }
            }
        }
    }

    /**
     * Passes both titles to Lang.t, which chooses between them.
     */
    private fun rankTitle(rank: SocialRank): String = Lang.t(rank.titleIt, rank.titleEn)

    /**
     * A line about the speaker's own rank; may contain "{trainer}", which the caller replaces.
     * Null when the Pokemon is not registered or is alone in the team (no hierarchy to speak of).
     */
    fun generateRankDialogue(trainerId: String, pokemonId: String): String? {
        val hierarchy = getHierarchy(trainerId)
        val member = hierarchy.members[pokemonId] ?: return null
        // Checked after the lookup. A team of one has only an ALPHA, and it gets no line.
        if (hierarchy.members.size < 2) return null

        val lines = when (member.socialRank) {
            SocialRank.ALPHA -> Lang.tList(listOf(
                "Io guido questo team. Nessuno lo mette in dubbio.",
                "*si mette davanti a tutti* State dietro di me.",
                "{trainer}, puoi contare su di me: il team lo tengo io in riga.",
                "Essere il capobranco è una responsabilità. La prendo sul serio."
            ), listOf(
                "I lead this team. Nobody questions that.",
                "*steps in front of everyone* Stay behind me.",
                "{trainer}, you can count on me: I keep the team in line.",
                "Being the pack leader is a responsibility. I take it seriously."
            ))
            SocialRank.BETA -> Lang.tList(listOf(
                "Sono il secondo del team... per ora.",
                "Copro le spalle al capobranco. Ma un giorno toccherà a me.",
                "{trainer}, ancora qualche vittoria e vedrai chi comanda!"
            ), listOf(
                "I'm second in the team... for now.",
                "I've got the leader's back. But one day it'll be my turn.",
                "{trainer}, a few more wins and you'll see who's in charge!"
            ))
            SocialRank.MEMBER -> Lang.tList(listOf(
                "Faccio la mia parte nel team. Senza troppe storie.",
                "Non sono il capo, ma il team non sarebbe lo stesso senza di me.",
                "{trainer}, dammi più battaglie e salirò di grado!"
            ), listOf(
                "I do my part in the team. No fuss.",
                "I'm not the boss, but the team wouldn't be the same without me.",
                "{trainer}, give me more battles and I'll climb the ranks!"
            ))
            SocialRank.NEWCOMER -> Lang.tList(listOf(
                "Sono l'ultimo arrivato... devo ancora dimostrare quanto valgo.",
                "*guarda gli altri con un po' di timore* Sono tutti più forti di me...",
                "{trainer}, fammi combattere! Voglio farmi rispettare!"
            ), listOf(
                "I'm the new one... I still have to prove what I'm worth.",
                "*looks at the others a little nervously* They're all stronger than me...",
                "{trainer}, let me fight! I want to earn some respect!"
            ))
        }
        // One line is drawn uniformly from the list returned for the current language.
        return lines.random()
    }

    /**
     * A line from the speaker to another team member, depending on which of the two ranks higher.
     * Null when either is not registered or both ids are the same.
     */
    fun generateInterMemberDialogue(trainerId: String, pokemonId: String, otherId: String): String? {
        // Checked before any lookup, because a member compared with itself would fall into the
        // equal-rank branch.
        if (pokemonId == otherId) return null
        val hierarchy = getHierarchy(trainerId)
        val self = hierarchy.members[pokemonId] ?: return null
        val other = hierarchy.members[otherId] ?: return null
        // The other member's name goes into every line; the speaker's own name is not used.
        val name = other.pokemonName

        val lines = when {
            // A lower ordinal means a higher rank: an ALPHA speaking to a MEMBER takes this
            // branch, and a NEWCOMER speaking to the BETA takes the next. ALPHA, BETA and NEWCOMER
            // are each held by at most one member, so the else branch is reached only by two
            // MEMBERs.
            self.socialRank.ordinal < other.socialRank.ordinal -> Lang.tList(listOf(
                "$name, resta vicino a me. Ti proteggo io.",
                "Non male, $name. Ma hai ancora molto da imparare.",
                "*fa un cenno a $name* Seguimi e non sbaglierai."
            ), listOf(
                "$name, stay close to me. I'll protect you.",
                "Not bad, $name. But you still have a lot to learn.",
                "*nods at $name* Follow me and you won't go wrong."
            ))
            self.socialRank.ordinal > other.socialRank.ordinal -> Lang.tList(listOf(
                "$name, un giorno ti raggiungerò. Vedrai!",
                "*guarda $name con rispetto* Come fai a essere così forte?",
                "Ok $name, per ora comandi tu... per ora."
            ), listOf(
                "$name, one day I'll catch up with you. You'll see!",
                "*looks at $name with respect* How are you so strong?",
                "Okay $name, you're in charge... for now."
            ))
            else -> Lang.tList(listOf(
                "$name, siamo sullo stesso piano. Vediamo chi sale prima!",
                "Io e $name siamo pari. Ancora per poco.",
                "*dà una spintarella a $name* Gara alla prossima battaglia?"
            ), listOf(
                "$name, we're on the same level. Let's see who climbs first!",
                "$name and I are even. Not for long.",
                "*nudges $name* Race you in the next battle?"
            ))
        }
        return lines.random()
    }

    /**
     * Builds the lines for a prompt. The headings stay Italian, while rank titles follow Lang. An
     * unregistered id gives an empty string.
     */
    fun getHierarchyContextForPrompt(trainerId: String, pokemonId: String): String {
        val hierarchy = getHierarchy(trainerId)
        val member = hierarchy.members[pokemonId] ?: return ""
        val ordered = sortedMembers(hierarchy)
        // indexOfFirst is 0-based, so adding 1 gives the position shown; the second of four reads
        // "2° su 4".
        val position = ordered.indexOfFirst { it.pokemonId == pokemonId } + 1

        return buildString {
            appendLine("GERARCHIA DEL TEAM:")
            appendLine("- Rango: ${rankTitle(member.socialRank)} (${position}° su ${ordered.size})")
            // The score is cut to an Int for display. Level and twice the wins are both integers,
            // so nothing is lost.
            appendLine("- Dominanza: ${member.dominanceScore.toInt()} (livello ${member.level}, vittorie ${member.battleWins})")
            // The leader line is added only when the speaker is not itself the leader.
            ordered.firstOrNull()?.takeIf { it.pokemonId != pokemonId }?.let {
                appendLine("- ${rankTitle(SocialRank.ALPHA)}: ${it.pokemonName}")
            }
        }
    }

    fun getDebugHierarchy(trainerId: String): String {
        // An unknown trainer gets the placeholder text without a map entry being created.
        val hierarchy = hierarchies[trainerId] ?: return "Nessuna gerarchia"
        if (hierarchy.members.isEmpty()) return "Nessuna gerarchia"

        return buildString {
            appendLine("=== GERARCHIA TEAM ===")
            // Lists members in the stored-score order, which is the same order the ranks were
            // assigned from.
            sortedMembers(hierarchy).forEachIndexed { index, m ->
                appendLine("#${index + 1} ${m.pokemonName} [${m.socialRank}] dom=${m.dominanceScore} lv=${m.level} vittorie=${m.battleWins}")
            }
        }
    }
}
