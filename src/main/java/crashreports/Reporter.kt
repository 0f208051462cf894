/*
 * Holds crash reports in two stages. flushPending moves a Reporter's pending list into its
 * Coordinator's queue. sendReports then copies and clears that queue and hands each report to the
 * sender on the given executor. Because the batch is copied before the queue is cleared, new
 * reports can queue while the batch is being sent.
 */
package crashreports

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor

/** Crash reports: those pending, the coordinator that sends them and the worker they are sent on. */
class Reporter(@JvmField val coordinator: Coordinator, @JvmField val worker: Worker) {
    @JvmField
    val pending = ArrayList<Any>()

    @JvmField
    val reportsHandled = TaskCompletionSource<Any?>()

    /** Sends queued reports to [sender]. */
    class Coordinator(private val sender: (Any) -> Unit) {
        @JvmField
        val queue = ArrayList<Any>()

        fun sendReports(executor: Executor, sessionId: String?) {
            val reports = queue.toList()
            queue.clear()
            executor.execute { reports.forEach(sender) }
        }
    }

    class Worker(@JvmField val executor: Executor)

    companion object {
        /** Moves the pending reports to the coordinator. */
        @JvmStatic
        fun flushPending(reporter: Reporter) {
            reporter.coordinator.queue.addAll(reporter.pending)
            reporter.pending.clear()
        }
    }
}
