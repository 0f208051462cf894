/*
 * A listener with four argument-less event callbacks.
 */
package events

/** Receives four events. */
interface EventSink {
    fun a()
    fun b()
    fun c()
    fun d()
}
