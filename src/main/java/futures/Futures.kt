/*
 * A CompletableFuture completed by hand through set or setException, plus a value holder.
 */
package futures

import java.util.concurrent.CompletableFuture

/** A value handed to a consumer. */
class ResultHolder

/** A future completed by hand. */
class SettableResult : CompletableFuture<Any?>() {
    fun set(value: Any?) = complete(value)

    fun setException(t: Throwable) = completeExceptionally(t)
}
