package coroutines

import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.MODE_CANCELLABLE_REUSABLE
import kotlinx.coroutines.MODE_UNDISPATCHED
import kotlinx.coroutines.ThreadLocalEventLoop
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.updateUndispatchedCompletion
import kotlin.coroutines.Continuation

/**
 * The task is posted as its own Runnable only when the delegate is a DispatchedContinuation and
 * the requested mode agrees with resumeMode on cancellability; otherwise it resumes directly
 * through resume().
 */
internal fun <T> DispatchedTask<T>.dispatchResume(mode: Int) {
    val delegate = delegate
    val undispatched = mode == MODE_UNDISPATCHED
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == resumeMode.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            // No dispatch needed, so it runs on the current thread through the unconfined event
            // loop.
            resumeUnconfined()
        }
    } else {
        // undispatched mode was requested or the delegate is not a DispatchedContinuation
        resume(delegate, undispatched)
    }
}

internal val Int.isCancellableMode: Boolean get() = this == MODE_CANCELLABLE || this == MODE_CANCELLABLE_REUSABLE

internal val Int.isReusableMode: Boolean get() = this == MODE_CANCELLABLE_REUSABLE

internal fun <T> DispatchedTask<T>.resume(delegate: Continuation<T>, undispatched: Boolean) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null)
        Result.failure(exception)
    else
        Result.success(getSuccessfulResult<T>(state))
    if (undispatched) {
        // undispatched = true requires a DispatchedContinuation delegate; the cast throws
        // ClassCastException otherwise.
        val dispatchedContinuation = (delegate as DispatchedContinuation<T>)
        val continuation = dispatchedContinuation.continuation
        val context = continuation.context
        // oldValue is restored in the finally block, so the thread's context after the resume
        // matches the one before it.
        val oldValue = updateThreadContext(context, dispatchedContinuation.countOrElement)
        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
            // Only if some values were actually updated in the context
            continuation.updateUndispatchedCompletion(context, oldValue)
        } else {
            null
        }
        try {
            // resume undispatched -- in the same thread-local execution context
            continuation.resumeWith(result)
        } finally {
            // check if this undispatched coroutine had updated context elements
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                // and restore them to the previous values
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        // resume with regular dispatch
        delegate.resumeWith(result)
    }
}

private fun <T> DispatchedTask<T>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // A nested unconfined resume is queued on the running loop instead of resuming on the current
    // stack.
    if (eventLoop.isUnconfinedLoopActive) {
        // When unconfined loop is active -- dispatch continuation to it
        eventLoop.dispatchUnconfined(this)
    } else {
        // Otherwise, run unconfined loop
        eventLoop.incrementUseCount(unconfined = true)
        try {
            resume(delegate, undispatched = true)
            // Drains resumes that nested calls queued while this loop was active.
            while (eventLoop.processUnconfinedEvent()) { /* just run them */ }
        } catch (e: Throwable) {
            handleFatalException(e, null)
        } finally {
            eventLoop.decrementUseCount(unconfined = true)
        }
    }
}
