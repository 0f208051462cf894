// Stand-in for the AppLovin SDK's ad view types and its event listener.
package com.applovin.adview

import com.applovin.sdk.AppLovinAd

/**
 * A plain class here; the real AppLovinAdView is an Android view.
 */
class AppLovinAdView
class AppLovinAdViewDisplayErrorCode
interface AppLovinFullscreenAdViewObserver

fun interface AppLovinAdViewEventListener {
    fun adFailedToDisplay(ad: AppLovinAd, view: AppLovinAdView, code: AppLovinAdViewDisplayErrorCode)
}
