/*
 * Builds a WorldContext snapshot for one player by reading weather, time, biome, dimension, light,
 * player stats, inventory and nearby entities from the player's world. collect is the only public
 * entry; it calls each private helper once, in sequence, and passes every value to the
 * WorldContext constructor. The four entity helpers build the same box around the player's
 * position from SEARCH_RADIUS and then count or list the entities of one class inside it. The
 * object holds no mutable state, so calls do not affect one another.
 */
package com.bralerex.crzbrain.sensors

import com.bralerex.crzbrain.config.Lang
import net.minecraft.class_1429
import net.minecraft.class_1588
import net.minecraft.class_1646
import net.minecraft.class_1937
import net.minecraft.class_238
import net.minecraft.class_3222
import net.minecraft.class_9334

/**
 * Collects world context around a player from the server.
 */
object WorldContextCollector {

    /**
     * Each entity query box uses SEARCH_RADIUS * 2 (64.0) for its first and third sizes and
     * SEARCH_RADIUS (32.0) for the middle one, so the search region is not a cube.
     */
    private const val SEARCH_RADIUS = 32.0 // 64 block diameter

    fun collect(player: class_3222): WorldContext {
        val world = player.method_51469()
        val pos = player.method_24515()

        // The first matching branch wins, so a world where both checks pass reports the
        // thunderstorm label and never the rain one.
        val weather = when {
            world.method_8546() -> Lang.t("temporale", "thunderstorm")
            world.method_8419() -> Lang.t("pioggia", "rain")
            else -> Lang.t("sereno", "clear")
        }

        // The time value is reduced modulo 24000 and then bucketed. For example, 30000 % 24000 =
        // 6000 falls in the second range, and 23500 falls through to the else branch.
        val timeOfDay = when (world.method_8532() % 24000) {
            in 0..5999 -> Lang.t("mattina", "morning")
            in 6000..11999 -> Lang.t("giorno", "day")
            in 12000..12999 -> Lang.t("tramonto", "sunset")
            in 13000..22999 -> Lang.t("notte", "night")
            else -> Lang.t("alba", "dawn")
        }

        // Biome name comes from the biome's registry key path.
        val biome = world.method_23753(pos).method_40230().orElse(null)
            ?.method_29177()?.method_12832()?.replace("_", " ")
            ?: Lang.t("sconosciuto", "unknown")

        // Three known registry paths get fixed display names, and any other dimension shows its
        // raw path unchanged.
        val dimension = when (world.method_27983().method_29177().method_12832()) {
            "overworld" -> "Overworld"
            "the_nether" -> "Nether"
            "the_end" -> "End"
            else -> world.method_27983().method_29177().method_12832()
        }

        val lightLevel = world.method_22339(pos)

        val nearbyMobs = findNearbyHostiles(world, player)
        val nearbyAnimals = findNearbyAnimals(world, player)
        val nearbyVillagers = countNearbyVillagers(world, player)

        val playerHealth = player.method_6032()
        val playerHunger = player.method_7344().method_7586()
        val playerArmor = player.method_6096()
        val importantItems = getImportantInventoryItems(player)

        // Both conditions must hold: Y below 60 and the method_8311 check failing at that
        // position. At Y 40 with the check passing, the flag stays false.
        val isUnderground = pos.method_10264() < 60 && !world.method_8311(pos)
        val isInWater = player.method_5869() || player.method_5799()
        val isOnFire = player.method_5809()

        val nearbyPlayers = findNearbyPlayers(player)

        return WorldContext(
            weather = weather,
            timeOfDay = timeOfDay,
            biome = biome,
            dimension = dimension,
            lightLevel = lightLevel,
            nearbyMobs = nearbyMobs,
            nearbyAnimals = nearbyAnimals,
            nearbyVillagers = nearbyVillagers,
            playerHealth = playerHealth,
            playerHunger = playerHunger,
            playerArmor = playerArmor,
            importantInventory = importantItems,
            isUnderground = isUnderground,
            isInWater = isInWater,
            isOnFire = isOnFire,
            nearbyPlayers = nearbyPlayers
        )
    }

    /**
     * Keeps the entities whose method_5805 check passes, groups them by the string form of their
     * type name, and maps each name to its group size. Three matches sharing a name give one entry
     * with value 3, and an empty box gives an empty map.
     */
    private fun findNearbyHostiles(world: class_1937, player: class_3222): Map<String, Int> {
        val box = class_238.method_30048(player.method_19538(), SEARCH_RADIUS * 2, SEARCH_RADIUS, SEARCH_RADIUS * 2)
        return world.method_8390(class_1588::class.java, box) { it.method_5805() }
            .groupBy { it.method_5864().method_5897().string }
            .mapValues { it.value.size }
    }

    private fun findNearbyAnimals(world: class_1937, player: class_3222): Map<String, Int> {
        val box = class_238.method_30048(player.method_19538(), SEARCH_RADIUS * 2, SEARCH_RADIUS, SEARCH_RADIUS * 2)
        return world.method_8390(class_1429::class.java, box) { it.method_5805() }
            .groupBy { it.method_5864().method_5897().string }
            .mapValues { it.value.size }
    }

    /**
     * Uses the same box and predicate as the hostile search but returns only the count, so names
     * are not kept.
     */
    private fun countNearbyVillagers(world: class_1937, player: class_3222): Int {
        val box = class_238.method_30048(player.method_19538(), SEARCH_RADIUS * 2, SEARCH_RADIUS, SEARCH_RADIUS * 2)
        return world.method_8390(class_1646::class.java, box) { it.method_5805() }.size
    }

    /**
     * Walks every slot in index order. The four checks are independent, so one stack can add more
     * than one line. The name tests use the lowercased display name and match both English and
     * Italian substrings.
     */
    private fun getImportantInventoryItems(player: class_3222): List<String> {
        val important = mutableListOf<String>()
        val inv = player.method_31548()
        for (i in 0 until inv.method_5439()) {
            val stack = inv.method_5438(i)
            if (stack.method_7960()) continue

            // Potions (via item name)
            val itemName = stack.method_7964().string.lowercase()
            if (itemName.contains("potion") || itemName.contains("pozione")) {
                important.add("${stack.method_7947()}x ${stack.method_7964().string}")
            }
            // Stacks of at least five carrying this component
            if (stack.method_57826(class_9334.field_50075) && stack.method_7947() >= 5) {
                important.add("${stack.method_7947()}x ${stack.method_7964().string}")
            }
            // Poké Balls
            if (itemName.contains("ball") && itemName.contains("poke")) {
                important.add("${stack.method_7947()}x ${stack.method_7964().string}")
            }
            // Weapons and valuable gear
            if (itemName.contains("sword") || itemName.contains("spada") ||
                itemName.contains("bow") || itemName.contains("arco") ||
                itemName.contains("diamond") || itemName.contains("diamante") ||
                itemName.contains("netherite")) {
                important.add(stack.method_7964().string)
            }
        }
        // Only the first ten entries, in slot order, are returned.
        return important.take(10)
    }

    private fun findNearbyPlayers(player: class_3222): List<String> {
        val box = class_238.method_30048(player.method_19538(), SEARCH_RADIUS * 2, SEARCH_RADIUS, SEARCH_RADIUS * 2)
        val world = player.method_51469()
        // The caller is excluded by comparing method_5667 values, and the results are display
        // names from method_5477.
        return world.method_8390(class_3222::class.java, box) { it.method_5805() && it.method_5667() != player.method_5667() }
            .map { it.method_5477().getString() }
    }
}
