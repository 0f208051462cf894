package rewarded

import com.google.android.gms.ads.mediation.MediationAdCallback

/** A rewarded ad's mediation callback. */
class RewardTarget(@JvmField val callback: MediationAdCallback)
