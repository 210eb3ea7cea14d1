// Stand-in for Minecraft (intermediary names) for running the mod here: particles and sounds (printed, never drawn).
package net.minecraft

/** ParticleEffect. */
interface class_2394

/** ParticleType. */
open class class_2396<T : class_2394>(val id: String) {
    override fun toString(): String = id
}

/** SimpleParticleType: a particle type that is its own effect. */
class class_2400(id: String) : class_2396<class_2400>(id), class_2394

/** ParticleTypes. */
object class_2398 {
    /**
     * Only these particle types exist in this stub, a small part of the ones in Minecraft's
     * ParticleTypes.
     */
    @JvmField val field_11202 = class_2400("minecraft:splash")
    @JvmField val field_11204 = class_2400("minecraft:cloud")
    @JvmField val field_11205 = class_2400("minecraft:crit")
    @JvmField val field_11207 = class_2400("minecraft:end_rod")
    @JvmField val field_11209 = class_2400("minecraft:damage_indicator")
    @JvmField val field_11211 = class_2400("minecraft:happy_villager")
    @JvmField val field_11215 = class_2400("minecraft:enchant")
    @JvmField val field_11216 = class_2400("minecraft:dragon_breath")
    @JvmField val field_11227 = class_2400("minecraft:sweep_attack")
    @JvmField val field_11230 = class_2400("minecraft:item_snowball")
    @JvmField val field_11232 = class_2400("minecraft:dripping_water")
    @JvmField val field_11240 = class_2400("minecraft:flame")
    @JvmField val field_11249 = class_2400("minecraft:witch")
    @JvmField val field_11251 = class_2400("minecraft:smoke")
    @JvmField val field_17741 = class_2400("minecraft:composter")
    @JvmField val field_17909 = class_2400("minecraft:flash")
    @JvmField val field_23114 = class_2400("minecraft:soul")
    @JvmField val field_28013 = class_2400("minecraft:snowflake")
    @JvmField val field_28803 = class_2400("minecraft:spore_blossom_air")
    @JvmField val field_29644 = class_2400("minecraft:electric_spark")
    @JvmField val field_29645 = class_2400("minecraft:scrape")
    @JvmField val field_43379 = class_2400("minecraft:cherry_leaves")
    @JvmField val field_46763 = class_2400("minecraft:dust_plume")
}

/** SoundEvent. */
class class_3414(val id: String) {
    override fun toString(): String = id
}

/** SoundEvents. */
object class_3417 {
    /**
     * Only these sound events exist in this stub, far fewer than in Minecraft's SoundEvents.
     */
    @JvmField val field_14588 = class_3414("minecraft:entity.wither.shoot")
    @JvmField val field_14649 = class_3414("minecraft:entity.iron_golem.attack")
    @JvmField val field_14671 = class_3414("minecraft:entity.ender_dragon.growl")
    @JvmField val field_14706 = class_3414("minecraft:entity.player.attack.sweep")
    @JvmField val field_14737 = class_3414("minecraft:entity.generic.splash")
    @JvmField val field_14821 = class_3414("minecraft:entity.generic.burn")
    @JvmField val field_14840 = class_3414("minecraft:entity.player.attack.strong")
    @JvmField val field_14858 = class_3414("minecraft:entity.evoker.cast_spell")
    @JvmField val field_14865 = class_3414("minecraft:entity.lightning_bolt.thunder")
    @JvmField val field_14869 = class_3414("minecraft:entity.phantom.flap")
    @JvmField val field_14956 = class_3414("minecraft:entity.lightning_bolt.impact")
    @JvmField val field_14970 = class_3414("minecraft:entity.blaze.shoot")
    @JvmField val field_15016 = class_3414("minecraft:entity.player.attack.crit")
    @JvmField val field_15026 = class_3414("minecraft:block.stone.break")
    @JvmField val field_15037 = class_3414("minecraft:block.grass.break")
    @JvmField val field_15081 = class_3414("minecraft:block.glass.break")
    @JvmField val field_15095 = class_3414("minecraft:entity.slime.squish")
    @JvmField val field_15115 = class_3414("minecraft:entity.player.hurt")
    @JvmField val field_15119 = class_3414("minecraft:block.enchantment_table.use")
    @JvmField val field_15238 = class_3414("minecraft:entity.phantom.swoop")
    @JvmField val field_20606 = class_3414("minecraft:entity.bee.sting")
    @JvmField val field_26980 = class_3414("minecraft:block.amethyst_block.chime")
}

/** SoundCategory. */
enum class class_3419(val id: String) {
    /**
     * Only two categories exist in this stub, while Minecraft's SoundCategory also has master,
     * music, weather, blocks, neutral, ambient and others.
     */
    field_15251("hostile"),
    field_15248("players")
}
