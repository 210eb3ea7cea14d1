// Stand-in for Cobblemon's event observable: keeps its subscribers and calls them all on post.
package com.cobblemon.mod.common.api.reactive

import java.util.concurrent.CopyOnWriteArrayList

class EventObservable<T> {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit) {
        subscribers.add(handler)
    }

    /** Host hook: calls every subscriber, in subscription order, with [event] and returns it. */
    fun post(event: T): T {
        subscribers.forEach { it(event) }
        return event
    }
}
