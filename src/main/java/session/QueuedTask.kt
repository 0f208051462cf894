package session

/**
 * A task that waits in the installations queue.
 */
interface QueuedTask
