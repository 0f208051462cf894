package coroutines

import kotlinx.coroutines.CancellableContinuation

/** A coroutine waiting for a task's result. */
typealias SuspendWaiter = CancellableContinuation<Any?>
