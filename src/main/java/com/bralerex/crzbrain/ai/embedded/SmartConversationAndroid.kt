package com.bralerex.crzbrain.ai.embedded

import android.content.Context

// Android-only part of this variant (kept out of the build); everything else it held now lives
// in SmartConversation.kt.
class SmartConversation(private val context: Context? = null) {
}
