package com.bralerex.crzbrain

import kotlin.test.Test
import kotlin.test.assertTrue

class SmokeTest {
    @Test
    fun teamIsListed() {
        val mod = ModHarness()
        val out = mod.line("/pk team")
        assertTrue(mod.received(out).any { it.contains("Sparky") }, out)
    }
}
