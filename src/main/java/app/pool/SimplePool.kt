/*
 * A fixed-capacity stack of objects without locking: release pushes an instance while slots
 * remain, and acquire pops the most recently released one, or returns null when empty.
 */
package app.pool

import androidx.core.util.Pools.Pool

/**
 * Simple (non-synchronized) pool of objects.
 *
 * @see Pool
 */
open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private var size = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0");
        }
    }

    private val pool = arrayOfNulls<Any>(maxPoolSize)

    private fun containsInstance(instance:T): Boolean{
        for (i in 0..size-1){
            if(pool[i] === instance){
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // The identity scan covers only the filled slots, so releasing the same object twice
        // throws.
        if (containsInstance(instance)){
            throw IllegalStateException("Already in the pool!")
        }
        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }
        return false
    }

    override fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex] as T
            // Clearing the slot drops the pool's reference.
            pool[lastPooledIndex] = null
            size--
            return instance
        }
        return null;
    }
}
