package com.bralerex.crzbrain

import com.bralerex.crzbrain.battle.BattleEnhancementSystem
import com.bralerex.crzbrain.memory.MemorySystem
import com.bralerex.crzbrain.mood.Mood
import com.bralerex.crzbrain.mood.MoodSystem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.BeforeAll

/** The Cobblemon events, with the friendship bonuses turned on. */
class GameEventsTest {
    companion object {
        lateinit var mod: ModHarness

        @BeforeAll
        @JvmStatic
        fun start() {
            mod = ModHarness(mapOf("cooldownSeconds" to 0, "enableFriendshipBonus" to true))
        }
    }

    private fun uuid(name: String) = mod.server.pokemon(name)!!.uuid.toString()

    /** The memories (all tiers) and traits of the current player's Pokemon [name]. */
    private fun memories(name: String) = MemorySystem.loadMemories(uuid(name), name).let { s ->
        (s.shortTermMemories + s.longTermMemories + s.coreMemories).map { it.content } + s.personalityTraits
    }

    private fun mood(name: String) = MoodSystem.getMood(uuid(name))?.currentMood

    @Test
    fun eventsLeaveMemoriesMoodsAndBonuses() {
        val ash = mod.server.current
        val sparky = mod.server.pokemon("Sparky")!!

        // experience: Sparky's friendship (180) is high, +3%
        assertTrue("Sparky gained 103 exp (from 100)" in mod.line("@exp Sparky 100"))
        // too little experience for 3% to add a point: no bonus, and no bonus message
        val small = mod.line("@exp Sparky 20")
        assertTrue("Sparky gained 20 exp (from 20)" in small && mod.received(small).isEmpty(), small)

        // battle start: memory and battle sync; a flight only logs
        mod.line("@battle start Sparky")
        assertTrue("Ha iniziato una battaglia" in memories("Sparky"))
        assertEquals(1, BattleEnhancementSystem.getBattlesTogether(ash, sparky))
        assertTrue("fuggito" in mod.line("@flee"))

        // victory and defeat
        mod.line("@battle win Sparky")
        assertTrue("Ha vinto una battaglia gloriosa!" in memories("Sparky"))
        assertEquals(2, BattleEnhancementSystem.getBattlesTogether(ash, sparky))
        mod.line("@battle lose Charmander")
        assertTrue("Ha perso una battaglia, ma non si arrende" in memories("Charmander"))

        // level up: a dialogue and a memory
        val out = mod.line("@levelup Sparky")
        assertTrue(mod.received(out).any { it.startsWith("[Sparky] ") || it.startsWith("[Charmander] ") }, out)
        assertTrue(memories("Sparky").any { "livello 19" in it })

        // evolution: a core memory and a trait
        mod.line("@evolve Sparky Raichu")
        assertTrue(memories("Sparky").any { "Si e' evoluto in Raichu" in it } && "ha vissuto un'evoluzione" in memories("Sparky"))

        // capture: the newcomer is confused, the team notices it
        mod.line("@capture Pidgey")
        assertTrue(memories("Pidgey").any { "catturato da Ash" in it })
        assertEquals(Mood.CONFUSED, mood("Pidgey"))
        assertTrue(memories("Charmander").any { "Pidgey" in it })

        // fainting saddens
        mod.line("@faint Charmander")
        assertTrue(memories("Charmander").any { "svenuto" in it })
        assertEquals(Mood.SAD, mood("Charmander"))

        // friendship up to the top tier: the bonus message, and the bond is remembered
        val bond = mod.line("@friendship Sparky 230")
        assertTrue(mod.received(bond).any { "Sparky ora ti adora!" in it }, bond)
        assertTrue(memories("Sparky").any { "massima amicizia" in it })
        assertEquals(Mood.LOVING, mood("Sparky"))

        // sent out of its ball outside a battle: off to explore, happy
        mod.line("@sendout Bulby")
        assertEquals(Mood.HAPPY, mood("Bulby"))
    }
}
