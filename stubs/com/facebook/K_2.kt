// Stand-in for a Facebook SDK helper; f keeps the URL it gets.
package com.facebook

object K_2 {
    @JvmField
    var url: String? = null

    @JvmStatic
    fun a() {}

    @JvmStatic
    fun f(url: String?) {
        this.url = url
    }
}
