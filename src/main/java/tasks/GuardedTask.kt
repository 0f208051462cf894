/*
 * Appends one event to its target's list in the scheduler's store, creating the list on that
 * target's first event.
 */
package tasks

import scheduler.EventScheduler
import transport.EventTarget
import transport.TransportEvent

/** Persists [event] for [target] in the scheduler's store; run under the store's lock. */
class GuardedTask(
    private val scheduler: EventScheduler,
    private val target: EventTarget,
    private val event: TransportEvent,
    kind: Int
) : Runnable {
    override fun run() {
        scheduler.guard.events.getOrPut(target) { ArrayList() } += event
    }
}
