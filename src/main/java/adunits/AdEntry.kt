package adunits

import com.google.android.gms.ads.mediation.MediationAdCallback

/** A loaded ad. */
class AdEntry

/** Holds the mediation callback told of rewards. */
class RewardListenerHolder(@JvmField val callback: MediationAdCallback)
