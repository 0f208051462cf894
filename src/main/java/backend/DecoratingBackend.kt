/*
 * Returns a copy of each event whose metadata gains this backend's entries; these win on key
 * clashes.
 */
package backend

import transport.TransportEvent

/** A transport backend that adds its [metadata] to each event. */
class DecoratingBackend(private val metadata: Map<String, String>) {
    fun decorate(event: TransportEvent) = event.copy(metadata = event.metadata + metadata)
}
