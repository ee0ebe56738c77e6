package coroutines

import kotlinx.coroutines.CancelHandler
import kotlinx.coroutines.CancellableContinuationImpl

/**
 * State of a continuation that completed with [result], together with the handlers
 * to invoke when it gets cancelled.
 */
private data class CompletedContinuation(
        @JvmField val result: Any?,
        @JvmField val cancelHandler: CancelHandler? = null,
        @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
        @JvmField val idempotentResume: Any? = null,
        @JvmField val cancelCause: Throwable? = null,
) {

    /**
     * Cancelled only once a cancelCause is recorded; a null cause means not cancelled.
     */
    public fun hasCancelled(): Boolean = cancelCause != null

    /**
     * Invokes the cancellation handlers.
     *
     * @param cause the non-null cause.
     */
    operator fun invoke(cont: CancellableContinuationImpl<*>, cause: Throwable) {
        // cancelHandler runs before onCancellation; a null handler is skipped.
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }
}
