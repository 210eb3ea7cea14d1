package com.bralerex.crzbrain.dialogue

// Tag marker used to identify speech bubbles
private const val BUBBLE_TAG = "Marker"
