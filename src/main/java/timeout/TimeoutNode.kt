/*
 * Shared state for a timeout queue: one head sentinel, a lock and condition that guard and wake
 * it, and an idle timeout.
 */
package timeout

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/** A pending timeout; [head] starts the queue, sorted by [timeoutAt] (nanoTime). */
class TimeoutNode {
    @JvmField var next: TimeoutNode? = null
    @JvmField var timeoutAt = 0L

    companion object {
        @JvmField val head = TimeoutNode()
        @JvmField val lock = ReentrantLock()
        @JvmField val condition: Condition = lock.newCondition()
        @JvmField var idleTimeoutMillis = 60_000L
        /**
         * Recomputed on each read, so a changed idleTimeoutMillis applies at once; 20 ms gives
         * 20,000,000 ns.
         */
        val idleTimeoutNanos get() = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMillis)
    }
}
