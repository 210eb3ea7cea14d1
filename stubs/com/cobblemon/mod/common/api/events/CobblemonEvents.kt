// Stand-in for Cobblemon's CobblemonEvents: the events the mod subscribes to; the host fires them with post(event).
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent
import com.cobblemon.mod.common.api.reactive.EventObservable

/**
 * Cobblemon's own object declares many more events than these eleven. A subscription to any other
 * event does not compile against this stub.
 */
object CobblemonEvents {
    @JvmField val BATTLE_STARTED_POST = EventObservable<BattleStartedEvent>()
    @JvmField val BATTLE_VICTORY = EventObservable<BattleVictoryEvent>()
    @JvmField val BATTLE_FAINTED = EventObservable<BattleFaintedEvent>()
    @JvmField val BATTLE_FLED = EventObservable<BattleFledEvent>()
    @JvmField val LEVEL_UP_EVENT = EventObservable<LevelUpEvent>()
    @JvmField val EVOLUTION_COMPLETE = EventObservable<EvolutionCompleteEvent>()
    @JvmField val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
    @JvmField val POKEMON_HEALED = EventObservable<PokemonHealedEvent>()
    @JvmField val FRIENDSHIP_UPDATED = EventObservable<FriendshipUpdatedEvent>()
    @JvmField val POKEMON_SENT_POST = EventObservable<PokemonSentEvent>()
    @JvmField val EXPERIENCE_GAINED_EVENT_PRE = EventObservable<ExperienceGainedEvent>()
}
