/*
 * Adapts an SDK init status listener to the mediation InitializationCompleteCallback. It forwards
 * success as is and failure with its message.
 */
package mediation

import com.google.ads.mediation.mintegral.MintegralMediationAdapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback

/** Passes the Mintegral SDK's init result on to the mediation [callback]. */
class InitListener(private val callback: InitializationCompleteCallback, kind: Int) :
    MintegralMediationAdapter.InitStatusListener {
    override fun onInitSuccess() = callback.onInitializationSucceeded()

    override fun onInitFail(message: String) = callback.onInitializationFailed(message)
}
