/*
 * An ad placement and the loaders that fill it. AdSlot keeps the configs to try, the loaders that
 * filled and the callback waiting for a result. Each AdLoader asks AdNetwork for one view of its
 * config's unit id and remembers when the answer came.
 */
package adloader

import adnetwork.AdNetwork
import android.content.Context
import android.os.SystemClock
import android.view.View
import com.clean.filecleaner.ui.ad.AdConfigDetails

/** One ad placement: its configs, the ads loaded for it and the pending callback. */
class AdSlot(val slotId: String) {
    val configs = ArrayList<AdConfigDetails>()
    val loadedAds: MutableList<AdLoader> = ArrayList()
    var callback: ((Boolean) -> Unit)? = null
    var isLoading = false
}

/** Loads one ad of [details] from its network and keeps the filled view. */
abstract class AdLoader(val slotId: String, val details: AdConfigDetails) {
    protected abstract val network: String
    var adsBid: String? = null
    var view: View? = null
    private var filledAt = 0L

    fun load(context: Context, callback: (Boolean) -> Unit) {
        AdNetwork.request(context, network, details.unitId) {
            view = it
            filledAt = SystemClock.elapsedRealtime()
            callback(it != null)
        }
    }

    /**
     * An ad counts as stale one hour (3,600,000 ms) after the last answer; filledAt is set even
     * when the view is null.
     */
    fun isExpired() = SystemClock.elapsedRealtime() - filledAt > 3_600_000L
}

class PrimaryAdLoader(slotId: String, details: AdConfigDetails) : AdLoader(slotId, details) {
    override val network get() = "primary"
}

class SecondaryAdLoader(slotId: String, details: AdConfigDetails) : AdLoader(slotId, details) {
    override val network get() = "secondary"
}
