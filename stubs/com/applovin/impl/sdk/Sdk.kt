// Stand-in for AppLovin SDK internals: the static call keeps the values it was handed, in order, in `got`.
package com.applovin.impl.sdk

import java.io.File

class j

class c_2 {
    class c_3
    class a_2
    companion object {
        var got: List<Any?>? = null
        fun b(a: c_2, b: File, c: c_3?, d: a_2?) { got = listOf(a, b, c, d) }
    }
}
