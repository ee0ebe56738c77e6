package coroutines

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.classSimpleName

/**
 * Holds the cause of an exceptional completion and whether it has been handled.
 */
public open class CompletedExceptionally(
        @JvmField val cause: Throwable,
        handled: Boolean = false
) {
    /**
     * Kept as 0 or 1 so makeHandled can compare-and-set it; 1 means handled, and only the first
     * call returns true.
     */
    private val _handled = atomic(if (handled) 1 else 0)

    val isHandled: Boolean get() = _handled.value != 0

    /**
     * Atomically sets that the exception was handled for this job. The result is `true` if it was
     * set by this invocation.
     */
    fun makeHandled(): Boolean = _handled.compareAndSet(0, 1)

    override fun toString(): String = "$classSimpleName[$cause]"
}
