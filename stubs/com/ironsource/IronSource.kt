// Stand-in for IronSource SDK internals: tr.h keeps the values it was handed, in order, in `got`.
package com.ironsource

import android.content.Context

class mr
class nr

object tr {
    var got: List<Any?>? = null
    fun h(a: Context, b: mr, c: nr, d: Context) { got = listOf(a, b, c, d) }
}
