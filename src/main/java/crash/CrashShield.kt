/*
 * Keeps a synchronized set of objects that have thrown. Once added, an object stays flagged, since
 * nothing here removes it.
 */
package crash

import java.util.Collections

/**
 * Flags an object or class once it has thrown; callers skip what is flagged.
 */
object CrashShield {
    private val crashing: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun isCrashing(o: Any): Boolean = crashing.contains(o)

    @JvmStatic
    fun handleThrowable(o: Any, t: Throwable) {
        crashing.add(o)
    }
}
