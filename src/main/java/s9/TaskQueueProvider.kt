package s9

import j9.TaskQueue

/**
 * Hands out the one queue that every caller shares, so their work stays in one order.
 */
object TaskQueueProvider {
    /**
     * Created once, when the object is first used.
     */
    private val queue = TaskQueue()

    fun instance(): TaskQueue = queue
}
