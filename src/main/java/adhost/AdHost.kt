package adhost

import android.app.Activity

/** The screen that shows ads. */
open class AdHost : Activity()
