// Stand-in for the Firebase installations object (also the messaging SDK's message type): a lock and a task queue.
package com.google.firebase.messaging

import session.QueuedTask

class r_2 {
    @JvmField
    val c = Any()

    @JvmField
    val queue = ArrayList<QueuedTask>()

    fun e(task: QueuedTask) {
        queue.add(task)
    }
}
