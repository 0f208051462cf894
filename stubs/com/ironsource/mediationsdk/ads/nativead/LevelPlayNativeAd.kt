// Stand-in for the IronSource native ad and its data: `b` keeps the values it was handed, in order, in `got`.
package com.ironsource.mediationsdk.ads.nativead

import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

class AdapterNativeAdData

class LevelPlayNativeAd {
    companion object {
        var got: List<Any?>? = null
        fun b(a: LevelPlayNativeAd, b: AdapterNativeAdData, c: AdapterNativeAdViewBinder, d: AdInfo) { got = listOf(a, b, c, d) }
    }
}
