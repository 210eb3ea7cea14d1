// Stand-in for Cobblemon's ExperienceGainedEvent (posted on EXPERIENCE_GAINED_EVENT_PRE; subscribers may change experience).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

class ExperienceGainedEvent(val pokemon: Pokemon, var experience: Int)
