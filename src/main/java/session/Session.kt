/*
 * Connection plumbing between a media session and its controllers. SessionImpl asks its
 * SessionCallback what a connecting controller may use. The stub records connected controllers in
 * ConnectedControllers, each with its own sequence counter. The resulting ConnectionState is
 * written to a Bundle, or within one process passed inside a StateBinder that LocalControllerStub
 * unwraps.
 */
package session

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

/** A controller's callback, which gives its binder. */
class CallbackHolder(val callback: IInterface)

/** A controller as the session knows it. */
class ControllerInfo(val callbackHolder: CallbackHolder?, val interfaceVersion: Int)

/** What a connecting controller is allowed. */
class ConnectResult(val sessionCommands: List<String>, val playerCommands: List<String>, val buttonLayout: List<String>? = null)

/**
 * Decides, per connecting controller, which session commands, player commands and button layout it
 * gets.
 */
fun interface SessionCallback {
    fun onConnect(info: ControllerInfo): ConnectResult
}

class SessionHost(val callback: SessionCallback)

class PlayerWrapper(private val playerInfo: Bundle, private val commands: List<String>) {
    fun getPlayerInfo() = playerInfo

    fun getCommands() = commands
}

class Session(private val extras: Bundle) {
    fun getExtras() = extras
}

class SessionHolder(val session: Session)

class SessionImpl(
    val callback: SessionCallback,
    val playerWrapper: PlayerWrapper,
    val sessionHolder: SessionHolder,
    val sessionExtras: Bundle,
    val defaultLayout: List<String> = emptyList(),
    val checksControllers: Boolean = false
) {
    var released = false

    fun isReleased() = released

    fun onConnect(info: ControllerInfo) = callback.onConnect(info)

    companion object {
        /** Whether the session treats [info] apart: here, a controller of interface version 0. */
        @JvmStatic
        fun isSpecialController(info: ControllerInfo) = info.interfaceVersion == 0
    }
}

fun interface PlayerTask {
    fun run(player: PlayerWrapper, info: ControllerInfo, args: List<*>)
}

/** A connected controller's commands and its sequence numbers. */
class ControllerRecord(val sessionCommands: List<String>, val playerCommands: List<String>) {
    private var seq = 0

    /**
     * Post-increment, so the first call returns 0, then 1, and so on.
     */
    fun nextSequence() = seq++
}

class ConnectedControllers {
    private val records = HashMap<ControllerInfo, ControllerRecord>()

    /**
     * Compares by ControllerInfo's identity, since that class does not override equals.
     */
    fun isConnected(info: ControllerInfo) = info in records

    /** Adds the controller unless its binder has died. */
    fun addController(binder: IBinder, info: ControllerInfo, sessionCommands: List<String>, playerCommands: List<String>) {
        // getOrPut keeps the first record for a controller already present, so its commands and
        // sequence stay as first given. A dead binder adds nothing.
        if (binder.isBinderAlive) records.getOrPut(info) { ControllerRecord(sessionCommands, playerCommands) }
    }

    fun getSequencer(info: ControllerInfo) = records[info]
}

/** The session's side of the connection: connected and pending controllers. */
class SessionStub {
    val connected = ConnectedControllers()
    val pending = HashSet<ControllerInfo>()

    fun filterPlayerInfo(state: Bundle) = state
}

/** What a controller learns on connecting. */
class ConnectionState(
    val libraryVersion: Int,
    val sessionInterfaceVersion: Int,
    val stub: SessionStub,
    val sessionActivity: Any?,
    val layout: List<String>,
    val sessionCommands: List<String>,
    val playerCommands: List<String>,
    val availableCommands: List<String>,
    val tokenExtras: Bundle,
    val sessionExtras: Bundle,
    val playerInfo: Bundle
) {
    /**
     * The interfaceVersion written is the argument, not the sessionInterfaceVersion field. stub
     * and sessionActivity are not written. Lists are copied because putStringArrayList takes an
     * ArrayList.
     */
    fun toBundle(interfaceVersion: Int) = Bundle().apply {
        putInt("libraryVersion", libraryVersion)
        putInt("interfaceVersion", interfaceVersion)
        putStringArrayList("layout", ArrayList(layout))
        putStringArrayList("sessionCommands", ArrayList(sessionCommands))
        putStringArrayList("playerCommands", ArrayList(playerCommands))
        putStringArrayList("availableCommands", ArrayList(availableCommands))
        putBundle("tokenExtras", tokenExtras)
        putBundle("sessionExtras", sessionExtras)
        putBundle("playerInfo", playerInfo)
    }

    companion object {
        /**
         * The Bundle key under which a StateBinder carries the state in process.
         */
        const val BINDER_KEY = "connection_state"
    }
}

/**
 * A Binder that carries the state object itself rather than serialized data.
 */
class StateBinder(val state: ConnectionState) : Binder()

interface ControllerChannel {
    fun onConnected(seq: Int, bundle: Bundle)

    fun onDisconnected()
}

/** The in-process channel: keeps the state unwrapped from the bundle. */
class LocalControllerStub : ControllerChannel {
    var state: ConnectionState? = null

    override fun onConnected(seq: Int, bundle: Bundle) {
        // Expects a StateBinder under BINDER_KEY; a missing binder or a binder of another type
        // fails the cast and throws.
        state = (bundle.getBinder(ConnectionState.BINDER_KEY) as StateBinder).state
    }

    override fun onDisconnected() {
        state = null
    }
}
