/*
 * Types for messages posted from a web page: the payload and ports, and a callback that receives
 * them with origin, frame flag and reply proxy.
 */
package webmessage

import android.net.Uri
import android.webkit.WebView
import app.bridge.JsReplyProxyAdapter
import holders.ValueHolder

/** A message from a page: [data] is a String or a ByteArray. */
class WebMessage(@JvmField val data: Any?, @JvmField val ports: Array<ValueHolder>)

/** Gets the page's messages. */
interface WebMessageCallback {
    fun onPostMessage(view: WebView, message: WebMessage, sourceOrigin: Uri, isMainFrame: Boolean, replyProxy: JsReplyProxyAdapter)
}
