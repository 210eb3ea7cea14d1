// Stand-in for the Fabric API for running the mod here: an event keeps its listeners in order.
package net.fabricmc.fabric.api.event

import java.util.concurrent.CopyOnWriteArrayList

/** An event: [register] adds a listener; [invoker] is a listener that calls all the registered ones. */
class Event<T>(invokerFactory: (List<T>) -> T) {
    private val listeners: MutableList<T> = CopyOnWriteArrayList()
    private val invoker: T = invokerFactory(listeners)

    fun register(listener: T) {
        listeners.add(listener)
    }

    fun invoker(): T = invoker
}
