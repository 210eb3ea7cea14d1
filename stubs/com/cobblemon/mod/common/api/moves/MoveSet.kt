// Stand-in for Cobblemon's MoveSet: up to four moves.
package com.cobblemon.mod.common.api.moves

class MoveSet {
    private val slots = arrayOfNulls<Move>(4)

    /**
     * Empty slots come back as null here; Cobblemon's getMoves leaves them out.
     */
    fun getMoves(): List<Move?> = slots.toList()

    @get:JvmName("getMovesList")
    val moves: List<Move?> get() = getMoves()

    /** Host hook: puts [move] in the first free slot; false when all four are taken. */
    fun add(move: Move): Boolean {
        val index = slots.indexOfFirst { it == null }
        if (index < 0) return false
        slots[index] = move
        return true
    }
}
