// Stand-in for the Google mediation callback told when an adapter's SDK has initialised.
package com.google.android.gms.ads.mediation

interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
    fun onInitializationFailed(error: String)
}
