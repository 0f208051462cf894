/*
 * Reports loading as blocked when there is no connectivity service, no active network, or an
 * unconnected network.
 */
package gate

import android.content.Context
import android.net.ConnectivityManager

object LoadGate {
    /** True while the device has no connected network. */
    @JvmStatic
    fun isBlocked(app: Context): Boolean =
        app.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected != true
}
