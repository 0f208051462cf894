package transport

/** Where events go: the backend by name. */
data class EventTarget(val backendName: String)

/** An event and the metadata backends added to it. */
data class TransportEvent(val payload: String, val metadata: Map<String, String> = emptyMap())
