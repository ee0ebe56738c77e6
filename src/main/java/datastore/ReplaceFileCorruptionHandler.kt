package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/** Handles corruption by returning the data produced by [produceNewData]. */
class ReplaceFileCorruptionHandler<T>(private val produceNewData: (CorruptionException) -> T) : CorruptionHandler<T> {

    /**
     * The returned value replaces the corrupted data; an exception from produceNewData propagates
     * to the caller.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        // The exception is handed over so the replacement can depend on it; nothing is retried
        // here.
        return produceNewData.invoke(ex)
    }
}
