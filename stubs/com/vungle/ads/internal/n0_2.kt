// Stand-in for a Vungle SDK internal: `c` keeps the values it was handed, in order, in `got`.
package com.vungle.ads.internal

import android.content.Context
import settings.SettingsHolder

class n0_2 {
    companion object {
        var got: List<Any?>? = null
        fun c(a: Context, b: String, c: n0_2, d: SettingsHolder) { got = listOf(a, b, c, d) }
    }
}
