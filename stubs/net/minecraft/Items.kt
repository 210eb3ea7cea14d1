// Stand-in for Minecraft (intermediary names) for running the mod here: items, stacks and data components.
package net.minecraft

/** Item: an id such as "minecraft:potion" and its display name. */
class class_1792(val id: String, val name: String = id.substringAfter(':')) {
    fun method_7848(): class_2561 = class_2561.method_43470(name)

    override fun toString(): String = id
}

/** ItemStack: an item, a count and the component types it carries (e.g. FOOD). */
class class_1799(val item: class_1792, var count: Int = 1, val components: Set<class_9331<*>> = emptySet()) {
    fun method_7909(): class_1792 = item

    fun method_7947(): Int = count

    fun method_7960(): Boolean = count <= 0 || item.id.substringAfter(':') == "air"

    fun method_7964(): class_2561 = item.method_7848()

    fun method_57826(type: class_9331<*>): Boolean = type in components
}

/** ComponentType. */
class class_9331<T>(val id: String) {
    override fun toString(): String = id
}

/** FoodComponent. */
class class_4174

/** DataComponentTypes. */
object class_9334 {
    @JvmField val field_50075: class_9331<class_4174> = class_9331("minecraft:food")
}
