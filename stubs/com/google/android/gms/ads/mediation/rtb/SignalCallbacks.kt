// Stand-in for Google Mobile Ads' bidding signal callbacks.
package com.google.android.gms.ads.mediation.rtb

/**
 * Google's SignalCallbacks also has onFailure, absent here.
 */
interface SignalCallbacks {
    fun onSuccess(token: String)
}
