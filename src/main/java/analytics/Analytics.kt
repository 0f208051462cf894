/*
 * Contracts for logging an event by origin, name and Bundle parameters.
 */
package analytics

import android.os.Bundle

/** Logs analytics events. */
interface AnalyticsConnector {
    fun logEvent(origin: String, name: String, params: Bundle)
}

/** The analytics object the app hands in. */
interface AnalyticsHandle
