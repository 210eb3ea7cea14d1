// Stand-in for Minecraft (intermediary names) for running the mod here: worlds, identifiers, registry keys.
package net.minecraft

import net.minecraft.server.MinecraftServer
import java.util.Locale
import java.util.Optional
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Predicate

/** Identifier (namespace:path). */
data class class_2960(val namespace: String, val path: String) {
    /** "ns:path", or "path" in the minecraft namespace. */
    constructor(id: String) : this(if (':' in id) id.substringBefore(':') else "minecraft", id.substringAfter(':'))

    fun method_12832(): String = path

    override fun toString(): String = "$namespace:$path"
}

/** RegistryKey. */
data class class_5321<T>(val value: class_2960) {
    fun method_29177(): class_2960 = value
}

/** RegistryEntry. */
interface class_6880<T> {
    fun method_40230(): Optional<class_5321<T>>
}

/** Biome (only its key is used). */
class class_1959

/** World: its entities (players included), weather, time of day, biome, light and sky. */
abstract class class_1937(val id: class_2960) {
    val entities: MutableList<class_1297> = CopyOnWriteArrayList()
    var raining: Boolean = false
    var thundering: Boolean = false
    var timeOfDay: Long = 1000L
    /** Biome everywhere in this world, e.g. "plains" or "minecraft:desert". */
    var biome: String = "plains"
    var lightLevel: Int = 15
    var skyVisible: Boolean = true
    private val damageSources = class_8109()

    fun method_27983(): class_5321<class_1937> = class_5321(id)

    fun method_8419(): Boolean = raining

    fun method_8546(): Boolean = thundering

    fun method_8532(): Long = timeOfDay

    fun method_48963(): class_8109 = damageSources

    /** Entities of [cls] (subclasses included) whose position is inside [box] and that match [pred]. */
    fun <T : class_1297> method_8390(cls: Class<T>, box: class_238, pred: Predicate<in T>): List<T> =
        entities.filter { cls.isInstance(it) && box.contains(it.x, it.y, it.z) }
            .map { cls.cast(it) }
            .filter { pred.test(it) }

    /** Entities whose position is inside [box], other than [except]. */
    fun method_8335(except: class_1297?, box: class_238): List<class_1297> =
        entities.filter { it !== except && box.contains(it.x, it.y, it.z) }

    open fun method_18456(): List<class_1657> = entities.filterIsInstance<class_1657>()

    /**
     * The light level is one world-wide value and pos is ignored, where Minecraft gives each block
     * position its own. Biome (method_23753) and sky visibility (method_8311) ignore pos in the
     * same way.
     */
    fun method_22339(pos: class_2338): Int = lightLevel

    fun method_23753(pos: class_2338): class_6880<class_1959> {
        val key = class_5321<class_1959>(class_2960(biome))
        return object : class_6880<class_1959> {
            override fun method_40230(): Optional<class_5321<class_1959>> = Optional.of(key)
        }
    }

    fun method_8311(pos: class_2338): Boolean = skyVisible

    /** Sound: printed. */
    fun method_8396(except: class_1657?, pos: class_2338, sound: class_3414, cat: class_3419, volume: Float, pitch: Float) {
        println("[sound] $sound (${cat.id}) at $pos in ${id.path}")
    }

    /** Adds the entity to this world. */
    fun method_8649(e: class_1297): Boolean {
        e.world = this
        e.removed = false
        if (entities.none { it === e }) entities.add(e)
        return true
    }

    /** Host hook: takes the entity out of this world (used by discard). */
    fun removeEntity(e: class_1297) {
        entities.removeIf { it === e }
    }

    /** Host hook: "clear", "rain" or "thunder". */
    fun setWeather(kind: String) {
        when (kind.lowercase(Locale.ROOT)) {
            "clear" -> { raining = false; thundering = false }
            "rain" -> { raining = true; thundering = false }
            "thunder" -> { raining = true; thundering = true }
            else -> throw IllegalArgumentException("unknown weather: $kind")
        }
    }
}

/** ServerWorld of [server], named e.g. "overworld", "the_nether", "the_end". */
class class_3218(val server: MinecraftServer, name: String) : class_1937(class_2960(name)) {
    fun method_14190(uuid: UUID): class_1297? = entities.firstOrNull { it.uuid == uuid }

    /** Particles: printed. */
    fun <T : class_2394> method_14199(p: T, x: Double, y: Double, z: Double, count: Int, dx: Double, dy: Double, dz: Double, speed: Double): Int {
        println(String.format(Locale.ROOT, "[particle] %s x%d at (%.1f, %.1f, %.1f) in %s", p, count, x, y, z, id.path))
        return count
    }

    fun method_27909(): Iterable<class_1297> = entities

    override fun method_18456(): List<class_3222> = entities.filterIsInstance<class_3222>()
}
