/*
 * Contract for logging an app event from a Bundle of parameters.
 */
package logging

import android.os.Bundle

/** Logs app events. */
interface AppEventLogger {
    fun logAppEvent(params: Bundle)
}
