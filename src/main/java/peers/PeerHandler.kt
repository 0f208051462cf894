/*
 * A Callable that wraps its boundary object in a JsReplyProxyAdapter; the cast throws
 * ClassCastException for any other type.
 */
package peers

import app.bridge.JsReplyProxyAdapter
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import java.util.concurrent.Callable

/** Makes the adapter peer of a boundary object. */
class PeerHandler(private val proxy: Any, @JvmField val kind: Int) : Callable<Any> {
    override fun call(): Any = JsReplyProxyAdapter(proxy as JsReplyProxyBoundaryInterface)
}
