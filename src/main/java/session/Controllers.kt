/*
 * Controller bookkeeping for a session connector. The connector's registry maps keys to
 * SessionControllers. Each controller has a fixed timeline and playback state, a listener list and
 * only its most recent command, which a new send replaces. ActiveTracker records, per key, whether
 * its controller is active; a later call overwrites an earlier one.
 */
package session

import android.os.Bundle
import java.util.concurrent.Executor

typealias ControllerFuture = java.util.concurrent.Future<*>

/** Identifies a controller in the connector's registry. */
class ControllerKey

/** Which controllers are active. */
class ActiveTracker {
    val active = HashMap<ControllerKey, Boolean>()

    fun setActive(key: ControllerKey, active: Boolean) {
        this.active[key] = active
    }
}

/** Listens to a controller for [key]. */
class ConnectionListener(val key: ControllerKey, val tracker: ActiveTracker)

/** A controller: its timeline and playback state, its listeners and the last command sent to it. */
class SessionController(private val timeline: List<Any> = emptyList(), private val state: Int = 1) {
    val listeners = ArrayList<ConnectionListener>()
    var command: Pair<String, Bundle>? = null

    fun getCurrentTimeline() = timeline

    fun getPlaybackState() = state

    fun addListener(l: ConnectionListener) {
        listeners += l
    }

    fun sendCommand(key: String, extras: Bundle) {
        command = key to extras
    }
}

/** Connects controllers on [executor]; [registry] keeps the controller of each key. */
class SessionConnector(val owner: Any, val executor: Executor) {
    val registry = HashMap<ControllerKey, SessionController>()

    /**
     * Null when no controller is registered for the key.
     */
    fun controllerFor(key: ControllerKey) = registry[key]
}
