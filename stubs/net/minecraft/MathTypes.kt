// Stand-in for Minecraft (intermediary names) for running the mod here: vectors, block positions, boxes.
package net.minecraft

import kotlin.math.sqrt

/** Vec3d. */
class class_243(
    @JvmField val field_1352: Double,
    @JvmField val field_1351: Double,
    @JvmField val field_1350: Double
) {
    fun method_1019(v: class_243): class_243 = class_243(field_1352 + v.field_1352, field_1351 + v.field_1351, field_1350 + v.field_1350)

    fun method_1031(x: Double, y: Double, z: Double): class_243 = class_243(field_1352 + x, field_1351 + y, field_1350 + z)

    fun method_1020(v: class_243): class_243 = class_243(field_1352 - v.field_1352, field_1351 - v.field_1351, field_1350 - v.field_1350)

    fun method_1021(d: Double): class_243 = class_243(field_1352 * d, field_1351 * d, field_1350 * d)

    fun method_1029(): class_243 {
        val len = sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350)
        return if (len < 1.0E-4) class_243(0.0, 0.0, 0.0) else class_243(field_1352 / len, field_1351 / len, field_1350 / len)
    }

    fun method_1022(v: class_243): Double = sqrt(method_1025(v))

    fun method_1025(v: class_243): Double {
        val dx = field_1352 - v.field_1352
        val dy = field_1351 - v.field_1351
        val dz = field_1350 - v.field_1350
        return dx * dx + dy * dy + dz * dz
    }

    override fun toString(): String = "($field_1352, $field_1351, $field_1350)"
}

/** BlockPos. */
class class_2338(val x: Int, val y: Int, val z: Int) {
    fun method_10264(): Int = y

    /**
     * Prints as "[x, y, z]" in this stub, while Minecraft's BlockPos prints as BlockPos{x=…, y=…,
     * z=…}.
     */
    override fun toString(): String = "[$x, $y, $z]"
}

/** Box (axis-aligned). */
class class_238(
    val minX: Double, val minY: Double, val minZ: Double,
    val maxX: Double, val maxY: Double, val maxZ: Double
) {
    fun method_1014(v: Double): class_238 = class_238(minX - v, minY - v, minZ - v, maxX + v, maxY + v, maxZ + v)

    /** Host hook: whether the point lies in the box (edges included). */
    fun contains(x: Double, y: Double, z: Double): Boolean =
        x in minX..maxX && y in minY..maxY && z in minZ..maxZ

    companion object {
        /** Box centred on [center] with full edge lengths dx, dy, dz. */
        @JvmStatic
        fun method_30048(center: class_243, dx: Double, dy: Double, dz: Double): class_238 = class_238(
            center.field_1352 - dx / 2, center.field_1351 - dy / 2, center.field_1350 - dz / 2,
            center.field_1352 + dx / 2, center.field_1351 + dy / 2, center.field_1350 + dz / 2
        )
    }
}
