// Stand-in for Minecraft (intermediary names) for running the mod here: entities and players.
package net.minecraft

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.minecraft.server.MinecraftServer
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.floor
import kotlin.math.sqrt

/** EntityType: an id such as "minecraft:zombie", its display name and size. */
class class_1299<T : class_1297>(
    val id: String,
    val displayName: String = id.substringAfter(':').split('_').joinToString(" ") { w ->
        w.replaceFirstChar { it.titlecase(Locale.ROOT) }
    },
    val width: Float = 0.6f,
    val height: Float = 1.8f
) {
    fun method_5897(): class_2561 = class_2561.method_43470(displayName)

    override fun toString(): String = id

    companion object {
        @JvmField
        val field_6131: class_1299<class_1531> = class_1299("minecraft:armor_stand", "Armor Stand", 0.5f, 1.975f)
    }
}

/** Entity: type, world, UUID, position and the flags the mod reads or sets. */
open class class_1297(val type: class_1299<*>, var world: class_1937) {
    var uuid: UUID = UUID.randomUUID()
    val entityId: Int = NEXT_ID.incrementAndGet()
    var x: Double = 0.0
    var y: Double = 0.0
    var z: Double = 0.0
    var yaw: Float = 0f
    var removed: Boolean = false
    var customName: class_2561? = null
    var customNameVisible: Boolean = false
    var invisible: Boolean = false
    var noGravity: Boolean = false
    var touchingWater: Boolean = false
    var submergedInWater: Boolean = false
    var onFire: Boolean = false
    val commandTags: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    open fun method_5477(): class_2561 = customName ?: type.method_5897()

    fun method_5667(): UUID = uuid

    fun method_5845(): String = uuid.toString()

    fun method_5628(): Int = entityId

    fun method_19538(): class_243 = class_243(x, y, z)

    fun method_23317(): Double = x

    fun method_23318(): Double = y

    fun method_23321(): Double = z

    fun method_17682(): Float = type.height

    fun method_36454(): Float = yaw

    fun method_24515(): class_2338 = class_2338(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())

    fun method_5829(): class_238 {
        val half = type.width / 2.0
        return class_238(x - half, y, z - half, x + half, y + type.height, z + half)
    }

    fun method_37908(): class_1937 = world

    fun method_5864(): class_1299<*> = type

    fun method_5739(e: class_1297): Float = sqrt(method_5858(e)).toFloat()

    fun method_5858(e: class_1297): Double {
        val dx = x - e.x
        val dy = y - e.y
        val dz = z - e.z
        return dx * dx + dy * dy + dz * dz
    }

    open fun method_5805(): Boolean = !removed

    fun method_5799(): Boolean = touchingWater

    fun method_5869(): Boolean = submergedInWater

    fun method_5809(): Boolean = onFire

    /** Damage; only living entities take it. */
    open fun method_5643(src: class_1282, amount: Float): Boolean = false

    /** Hurt wobble: drawn by the client, nothing to do here. */
    fun method_5879(yaw: Float) {}

    /** Removes the entity from its world. */
    fun method_31472() {
        removed = true
        world.removeEntity(this)
    }

    fun method_5814(x: Double, y: Double, z: Double) {
        this.x = x
        this.y = y
        this.z = z
    }

    fun method_5648(v: Boolean) {
        invisible = v
    }

    fun method_5665(name: class_2561?) {
        customName = name
    }

    fun method_5880(v: Boolean) {
        customNameVisible = v
    }

    fun method_5875(v: Boolean) {
        noGravity = v
    }

    /**
     * No cap here; Minecraft refuses a new tag once an entity has 1024.
     */
    fun method_5780(tag: String): Boolean = commandTags.add(tag)

    fun method_5752(): MutableSet<String> = commandTags

    /** Host hook: moves the entity to [target] (another world or the same one) at x, y, z. */
    fun teleportTo(target: class_1937, x: Double, y: Double, z: Double) {
        if (target !== world) {
            world.removeEntity(this)
            world = target
            target.method_8649(this)
        }
        method_5814(x, y, z)
    }

    override fun toString(): String = "${type.id}[${method_5477().string}, $uuid]"

    private companion object {
        val NEXT_ID = AtomicInteger()
    }
}

/** LivingEntity: health and armor. */
open class class_1309(type: class_1299<*>, world: class_1937) : class_1297(type, world) {
    var health: Float = 20f
    var maxHealth: Float = 20f
    var armor: Int = 0

    fun method_6032(): Float = health

    fun method_6063(): Float = maxHealth

    fun method_6096(): Int = armor

    override fun method_5805(): Boolean = super.method_5805() && health > 0f

    /** Damage: the ALLOW_DAMAGE listeners may cancel it; otherwise health goes down (printed). */
    override fun method_5643(src: class_1282, amount: Float): Boolean {
        if (!method_5805()) return false
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, src, amount)) return false
        // The amount is taken in full, with no armor, resistance or hurt cooldown, all of which
        // Minecraft's damage applies.
        health = (health - amount).coerceAtLeast(0f)
        val by = src.method_5529()?.let { " from ${it.method_5477().string}" } ?: ""
        println("[damage] ${method_5477().string} took $amount$by (health $health/$maxHealth)")
        // Dead non-players leave the world at once, where Minecraft removes them only after the
        // death animation; players stay at zero health.
        if (health <= 0f && this !is class_1657) method_31472()
        return true
    }

    /** Teleport: sets the position. */
    fun method_6082(x: Double, y: Double, z: Double, particleEffects: Boolean): Boolean {
        // Always succeeds; Minecraft's version looks for ground below and returns false, leaving
        // the entity in place, when none is found.
        method_5814(x, y, z)
        return true
    }

    /** Jump: only a movement the client would show. */
    fun method_6043() {}
}

/** Tameable: implemented by entities with an owner (the Cobblemon PokemonEntity). */
interface class_6025 {
    fun method_35057(): class_1309?
}

/** HungerManager. */
class class_1702 {
    var foodLevel: Int = 20

    fun method_7586(): Int = foodLevel
}

/** PlayerInventory: 36 slots, empty ones hold an empty stack. */
class class_1661 {
    val stacks: MutableList<class_1799> = MutableList(36) { class_1799(class_1792("minecraft:air"), 0) }

    fun method_5439(): Int = stacks.size

    fun method_5438(slot: Int): class_1799 = stacks[slot]

    /** Host hook: puts [stack] in the first empty slot; false when full. */
    fun addStack(stack: class_1799): Boolean {
        val i = stacks.indexOfFirst { it.method_7960() }
        if (i < 0) return false
        stacks[i] = stack
        return true
    }
}

/** PlayerEntity: messages are printed with the player's name. */
open class class_1657(type: class_1299<*>, world: class_1937) : class_1309(type, world) {
    val hungerManager = class_1702()
    val inventory = class_1661()

    /** Chat message (overlay = false) or action-bar text (overlay = true), printed on standard output. */
    fun method_7353(msg: class_2561, overlay: Boolean) {
        val who = method_5477().string
        if (overlay) println("[$who] (action bar) ${msg.string}") else println("[$who] ${msg.string}")
    }

    fun method_7344(): class_1702 = hungerManager

    fun method_31548(): class_1661 = inventory
}

private val PLAYER_TYPE = class_1299<class_3222>("minecraft:player")

/** ServerPlayerEntity: a named player on [server] in [world] with a permission level (0-4). */
open class class_3222(
    server: MinecraftServer,
    world: class_3218,
    val name: String,
    uuid: UUID,
    var permissionLevel: Int
) : class_1657(PLAYER_TYPE, world) {
    @JvmField
    val field_13995: MinecraftServer = server

    init {
        this.uuid = uuid
    }

    override fun method_5477(): class_2561 = class_2561.method_43470(name)

    fun method_51469(): class_3218 = world as class_3218
}

/** ArmorStandEntity (the speech bubbles). */
open class class_1531(type: class_1299<out class_1531>, world: class_1937) : class_1309(type, world)

/** HostileEntity. */
open class class_1588(type: class_1299<out class_1588>, world: class_1937) : class_1309(type, world)

/** AnimalEntity. */
open class class_1429(type: class_1299<out class_1429>, world: class_1937) : class_1309(type, world)

/** VillagerEntity. */
open class class_1646(type: class_1299<out class_1646>, world: class_1937) : class_1309(type, world)

/** DamageSource: the attacking entity, if any. */
open class class_1282(private val attacker: class_1297?) {
    fun method_5529(): class_1297? = attacker
}

/** DamageSources of a world. */
class class_8109 {
    fun method_48812(attacker: class_1309): class_1282 = class_1282(attacker)
}
