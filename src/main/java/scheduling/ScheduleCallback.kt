/*
 * A single-method callback, so scheduling results can be passed as lambdas.
 */
package scheduling

/** Told the outcome of scheduling an event: null on success. */
fun interface ScheduleCallback {
    fun onSchedule(e: Exception?)
}
