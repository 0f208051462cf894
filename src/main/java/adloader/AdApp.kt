/*
 * Records the running Application in onCreate, both for static lookup and as w_2's context.
 */
package adloader

import android.app.Application
import com.facebook.w_2

/**
 * The app's Application; [instance] gives the running one.
 */
open class AdApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        w_2.context = this
    }

    companion object {
        private var app: AdApp? = null

        /**
         * Throws if called before onCreate has run, because app is still null then.
         */
        @JvmStatic
        fun instance(): AdApp = app!!
    }
}
