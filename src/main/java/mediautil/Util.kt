/*
 * Thin wrappers: a debug logger, the running SDK level read on each access, and track-type names
 * that follow MimeTypes numbering (2 gives "video").
 */
package mediautil

import android.os.Build
import android.util.Log

object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object Util {
    /** The platform's SDK level. */
    @JvmStatic
    val SDK_INT: Int
        get() = Build.VERSION.SDK_INT

    @JvmStatic
    fun getTrackTypeString(type: Int) = when (type) {
        1 -> "audio"
        2 -> "video"
        3 -> "text"
        4 -> "image"
        else -> "unknown"
    }
}
