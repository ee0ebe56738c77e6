package util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-shot events: a sent event reaches an observer once, and an observer that
 * starts observing later (after a rotation, say) does not get it again.
 */
class EventLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { event ->
            if (pending.compareAndSet(true, false)) observer.onChanged(event)
        }
    }

    /**
     * Can be called from any thread.
     */
    fun send(event: T) {
        // The flag is raised before posting, so it is up when the value reaches the main thread.
        // Several sends before delivery yield one event, the last one.
        pending.set(true)
        postValue(event)
    }
}
