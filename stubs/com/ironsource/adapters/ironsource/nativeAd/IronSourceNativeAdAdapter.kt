// Stand-in for the IronSource native ad adapter: `a` keeps the values it was handed, in order, in `got`.
package com.ironsource.adapters.ironsource.nativeAd

import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import org.json.JSONObject

class IronSourceNativeAdAdapter {
    companion object {
        var got: List<Any?>? = null
        fun a(a: IronSourceNativeAdAdapter, b: JSONObject, c: NativeAdSmashListener, d: String) { got = listOf(a, b, c, d) }
    }
}
