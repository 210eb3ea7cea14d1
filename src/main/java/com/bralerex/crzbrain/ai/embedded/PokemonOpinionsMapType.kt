/*
 * Gson type token preserving the Map<String, PokemonOpinions> value type through generic erasure.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class PokemonOpinionsMapType : TypeToken<Map<String, AdvancedPersonalitySystem.PokemonOpinions>>()
