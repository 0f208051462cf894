// Stand-in for Google Mobile Ads' mediation ad callback.
package com.google.android.gms.ads.mediation

/**
 * Google puts onUserEarnedReward on MediationRewardedAdCallback, not here.
 */
interface MediationAdCallback {
    fun reportAdClicked()
    fun onAdClosed()
    fun onAdOpened()
    fun reportAdImpression()
    fun onUserEarnedReward()
}
