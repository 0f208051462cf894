// Stand-in for Facebook's banner view; access$001 runs View's own onConfigurationChanged and keeps the configuration.
package com.facebook.ads

import android.content.Context
import android.content.res.Configuration
import android.widget.RelativeLayout

/**
 * Facebook's AdView also takes placement id and size.
 */
class AdView(context: Context) : RelativeLayout(context) {
    @JvmField
    var configuration: Configuration? = null

    private fun viewConfigurationChanged(c: Configuration) {
        configuration = c
        super.onConfigurationChanged(c)
    }

    companion object {
        @JvmStatic
        fun `access$001`(view: AdView, c: Configuration) = view.viewConfigurationChanged(c)
    }
}
