/*
 * Closes resources without throwing an IOException, which is caught and logged. Any other
 * exception still propagates.
 */
package common

import android.util.Log
import java.io.Closeable
import java.io.IOException

object CommonUtils {
    /** Closes [closeable] (null is fine); a failure is logged with [message]. */
    fun closeOrLog(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.e("CommonUtils", message, e)
        }
    }
}
