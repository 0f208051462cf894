/*
 * A user id held in an AtomicMarkableReference, unmarked at start, beside its metadata store.
 */
package metadata

import java.util.concurrent.atomic.AtomicMarkableReference
import storage.MetadataStore

/** The user's id and the store its metadata is written to. */
class UserMetadata(val store: MetadataStore, userId: String? = null) {
    val userIdRef = AtomicMarkableReference(userId, false)
}
