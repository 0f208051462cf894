/*
 * A mutable holder, so the callback can be set after the ad is created.
 */
package mediation

import com.google.android.gms.ads.mediation.MediationAdCallback

/** Holds the mediation callback of a shown ad, once set. */
class AdCallbackHolder {
    @JvmField
    var callback: MediationAdCallback? = null
}
