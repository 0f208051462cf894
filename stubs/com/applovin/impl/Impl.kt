// Stand-in for AppLovin SDK internals: static calls keep the values handed, in order, in `got`; fc.H calls the listener.
package com.applovin.impl

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.adview.a_2
import com.applovin.sdk.AppLovinAd

class ka

class c5_2 {
    companion object {
        var got: List<Any?>? = null
        fun b(a: c5_2, b: a_2, c: Activity, d: String) { got = listOf(a, b, c, d) }
    }
}

/** H tells the listener the ad failed to display. */
object fc {
    fun H(l: AppLovinAdViewEventListener, ad: AppLovinAd, view: AppLovinAdView, code: AppLovinAdViewDisplayErrorCode) =
        l.adFailedToDisplay(ad, view, code)
}

class la {
    companion object {
        var got: List<Any?>? = null
        fun b(a: la, b: ka, c: Any?, d: List<*>?) { got = listOf(a, b, c, d) }
    }
}

class sb {
    companion object {
        var got: List<Any?>? = null
        fun a(a: sb, b: Context, c: AppLovinFullscreenAdViewObserver?, d: ViewGroup?) { got = listOf(a, b, c, d) }
    }
}

class v_2 {
    class b_2
    companion object {
        var got: List<Any?>? = null
        fun a(a: v_2, b: b_2, c: String, d: String) { got = listOf(a, b, c, d) }
    }
}
