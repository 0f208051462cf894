// Stand-in for an ad network SDK: fills a request for a non-blank unit id with a view showing it.
package adnetwork

import android.content.Context
import android.view.View
import android.widget.TextView

object AdNetwork {
    var network: String? = null

    fun request(context: Context, network: String, unitId: String?, onResult: (View?) -> Unit) {
        this.network = network
        onResult(if (unitId.isNullOrBlank()) null else TextView(context).apply { text = unitId })
    }
}
