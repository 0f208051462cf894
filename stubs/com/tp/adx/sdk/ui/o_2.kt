// Stand-in for TradPlus's ad views: the URL click hook e_2 and the splash view o_2 with its click listener and manager.
package com.tp.adx.sdk.ui

interface e_2 {
    fun a(url: String?)
}

class o_2 {
    @JvmField
    var k: ClickListener? = null
}

class ClickListener(@JvmField val outer: SplashManager)

class SplashManager(
    @JvmField val n: ClickSender?,
    @JvmField val e: SplashListener?,
    @JvmField val l: o_2?,
    @JvmField val o: List<String>,
    private val vast: String?,
) {
    fun d() = vast
}

interface ClickSender {
    fun sendClickAdStart()
    fun sendCloseAd(x: Float, y: Float)
    fun sendClickAdEnd(n: Int)
    fun sendTracking(url: String, mediaUrl: String?)
}

interface SplashListener {
    fun onAdClicked()
    fun onAdClosed()
}
