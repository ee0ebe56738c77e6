package app.pool

/**
 * Synchronized pool of objects. Uses the synchronized lock to make sure even
 * if the pool is accessed from multiple threads it maintains its integrity.
 *
 * @see Pool
 */
class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    /**
     * A private lock object, so outside code can't lock on it and block the pool.
     */
    private val lock = Any()

    override fun release(instance: T): Boolean {
        // The duplicate check, the store and the size update run as one step under the lock.
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }

}
