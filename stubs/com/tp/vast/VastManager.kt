// Stand-in for TradPlus's VAST manager: the media file URL in a VAST document.
package com.tp.vast

object VastManager {
    @JvmStatic
    fun getVastNetworkMediaUrl(vast: String?) =
        Regex("<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)").find(vast ?: "")?.groupValues?.get(1)
}
