// Stand-in for the AppLovin SDK's image view helper: d sets the Uri on the ImageView.
package com.applovin.impl.sdk.utils

import android.net.Uri
import android.widget.ImageView
import com.applovin.impl.sdk.j

object ImageViewUtils {
    var got: List<Any?>? = null

    fun d(a: j, b: String, c: ImageView, d: Uri?) {
        got = listOf(a, b, c, d)
        c.setImageURI(d)
    }
}
