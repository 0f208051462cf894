/*
 * Small helpers for ad loading. They are a descending-priority comparator for configs, and the
 * per-load callback that either adds a filled loader to its slot and reports success or tries the
 * next config. There is also a Runnable that stores serialized user data in shared preferences.
 */
package app.ads.font

import adloader.AdLoader
import adloader.AdSlot
import android.content.Context
import com.clean.filecleaner.ui.ad.AdConfigDetails
import com.facebook.w_2

object r6 {
    fun d_2(i: Int) = i
}

object C3 {
    /** Ad configs by priority, highest first. */
    fun j(i: Int): Comparator<AdConfigDetails> = compareByDescending { it.priority }
}

object M5 {
    /** The string hider: gives [data] back as text. */
    object b_2 {
        /**
         * The key is ignored; the bytes are read in the platform's default charset.
         */
        fun d(data: ByteArray, key: ByteArray) = String(data)
    }
}

object m3 {
    /** On a fill the ad joins the slot, else the next config is tried. */
    fun k(state: AdSlot, loader: AdLoader, details: AdConfigDetails, index: Int, context: Context, i: Int): (Boolean) -> Unit = {
        if (it) {
            state.loadedAds.add(loader)
            state.isLoading = false
            state.callback?.invoke(true)
        } else {
            AdLoadUtils.tryLoadAdAt(state, context, index + 1)
        }
    }

    object l_2 {
        val h: (Boolean) -> Unit = {}
    }
}

object T3 {
    /** Saves the serialized hashed user data where `t_2.a.b()` reads it. */
    fun d_2(serialized: String, i: Int) = Runnable {
        // commit writes synchronously, so the value is stored by the time the Runnable returns.
        w_2.a().getSharedPreferences("user_data", 0).edit().putString("hashed", serialized).commit()
    }
}
