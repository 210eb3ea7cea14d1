// Stand-in for the Fabric API for running the mod here: damage to living entities.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1282
import net.minecraft.class_1309

object ServerLivingEntityEvents {
    /** False (the damage is cancelled) as soon as a listener returns false. */
    @JvmField
    val ALLOW_DAMAGE: Event<AllowDamage> = Event { listeners ->
        AllowDamage { entity, source, amount -> listeners.all { it.allowDamage(entity, source, amount) } }
    }

    fun interface AllowDamage {
        fun allowDamage(entity: class_1309, source: class_1282, amount: Float): Boolean
    }
}
