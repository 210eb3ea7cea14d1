// Stand-in for Cobblemon's NetworkPacket: a packet for a client, described in one line when sent.
package com.cobblemon.mod.common.api.net

interface NetworkPacket {
    fun describe(): String
}
