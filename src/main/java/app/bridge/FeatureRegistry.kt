/*
 * Tracks which WebView features the app has declared, and names the boundary interfaces it works
 * with. A Feature counts as supported only when its name appears in the shared features array.
 * That array starts empty, so every check is false until features is assigned. JsReplyProxyAdapter
 * wraps a page's reply proxy, and SessionSettingsProvider lists the provider factory's calls.
 */
package app.bridge

import android.webkit.WebView
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/** The WebView's features, as the app sets them. */
object FeatureRegistry {
    @JvmField
    var features: Array<String> = emptyArray()

    @JvmField
    val payloadFeature = Feature("WEB_MESSAGE_ARRAY_BUFFER")

    class Feature(private val name: String) {
        fun isSupported() = name in features
    }
}

/** The app's side of a page's reply proxy. */
class JsReplyProxyAdapter(@JvmField val proxy: JsReplyProxyBoundaryInterface)

/** The WebView provider factory's members. */
interface SessionSettingsProvider {
    fun createWebView(webView: WebView): WebViewProviderBoundaryInterface
    fun getWebViewFeatures(): Array<String>
    fun getStatics(): StaticsBoundaryInterface
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}
