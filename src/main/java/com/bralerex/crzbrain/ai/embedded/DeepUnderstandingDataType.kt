/*
 * Gson type token for reading JSON directly into a DeepUnderstandingData object.
 */
package com.bralerex.crzbrain.ai.embedded

import com.google.gson.reflect.TypeToken

class DeepUnderstandingDataType :
    TypeToken<DeepUnderstanding.DeepUnderstandingData>()
