/*
 * Holds the named backends and the event store used for scheduling, with one shared logger.
 */
package scheduler

import backend.DecoratingBackend
import eventstore.EventStore
import java.util.logging.Logger

/** Schedules events: backends by name, and the store that keeps them. */
class EventScheduler(val backendRegistry: Map<String, DecoratingBackend>, val guard: EventStore) {
    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger("EventScheduler")
    }
}
