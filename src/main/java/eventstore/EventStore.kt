/*
 * Keeps events per target; runGuarded runs a task while holding this store's monitor.
 */
package eventstore

import transport.EventTarget
import transport.TransportEvent

/** Keeps the persisted events per target; tasks run under its lock. */
open class EventStore {
    val events = HashMap<EventTarget, MutableList<TransportEvent>>()

    open fun runGuarded(task: Runnable) = synchronized(this) { task.run() }
}
