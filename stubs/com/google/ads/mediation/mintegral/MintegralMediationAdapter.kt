// Stand-in for the Mintegral mediation adapter; `b` is its SDK, whose init needs an app id and key.
package com.google.ads.mediation.mintegral

import android.content.Context

class MintegralMediationAdapter {
    interface InitStatusListener {
        fun onInitSuccess()
        fun onInitFail(message: String)
    }

    class Sdk {
        fun init(config: Map<String, String>, context: Context, listener: InitStatusListener) =
            if (config["app_id"].isNullOrEmpty() || config["app_key"].isNullOrEmpty()) listener.onInitFail("Missing app id or key")
            else listener.onInitSuccess()
    }

    companion object {
        @JvmField
        val b = Sdk()
    }
}
