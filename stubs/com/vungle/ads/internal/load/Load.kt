// Stand-in for Vungle SDK loader internals: each static call keeps the values it was handed, in order, in `got`.
package com.vungle.ads.internal.load

import com.vungle.ads.internal.downloader.o_2
import com.vungle.ads.internal.downloader.q_2
import com.vungle.ads.internal.util.y_2
import java.io.File

class i_2
class l_2

class e_2 {
    companion object {
        var got: List<Any?>? = null
        fun a(a: File, b: e_2, c: o_2, d: i_2) { got = listOf(a, b, c, d) }
    }
}

object n_2 {
    var got: List<Any?>? = null
    fun a(a: l_2, b: y_2, c: q_2, d: com.vungle.ads.internal.executor.l_2) { got = listOf(a, b, c, d) }
}
