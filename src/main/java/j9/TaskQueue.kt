package j9

import java.util.concurrent.Executors

/**
 * A serial background queue: posted blocks run one at a time, in the order posted, on one worker
 * thread, never on the caller's.
 */
class TaskQueue {
    /**
     * A block that throws does not stop later ones, because the executor starts a new worker.
     * Nothing shuts the thread down.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun post(block: () -> Unit) {
        executor.execute(block)
    }
}
