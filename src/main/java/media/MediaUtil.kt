/*
 * A null check that throws NullPointerException, a warning logger, and a value callback.
 */
package media

import android.util.Log

object MediaUtil {
    fun <T> checkNotNull(o: T?): T = o ?: throw NullPointerException()

    fun logWarning(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}

/** Takes a value. */
fun interface ValueConsumer {
    fun accept(value: Any?)
}
