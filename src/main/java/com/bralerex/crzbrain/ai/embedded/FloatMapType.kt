/*
 * Gson type token so JSON objects deserialize as Map<String, Float>, not doubles.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class FloatMapType : TypeToken<Map<String, Float>>()
