/*
 * Sends each tracking URL in order; with a null sender, nothing is sent.
 */
package tracking

import com.tp.adx.sdk.ui.ClickSender

object Tracker {
    /** Hands each tracking URL, with the media URL, to [sender]. */
    @JvmStatic
    fun track(urls: List<String>, sender: ClickSender?, mediaUrl: String?) {
        for (url in urls) sender?.sendTracking(url, mediaUrl)
    }
}
