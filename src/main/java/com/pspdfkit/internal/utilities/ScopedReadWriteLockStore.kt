package com.pspdfkit.internal.utilities

import java.lang.ref.WeakReference

/**
 * Ids map to weakly held locks, so callers asking for the same id share one lock while any of them
 * still references it.
 */
internal class ScopedReadWriteLockStore {
    private val lockStorage: HashMap<String, WeakReference<ScopedReadWriteLock>> = HashMap()

    /**
     * Get an existing [ScopedReadWriteLock] with the given [lockId]. If it
     * a lock doesn't exist with the given id, a new [ScopedReadWriteLock] will
     * be generated and stored in this [ScopedReadWriteLockStore].
     *
     * @param lockId Unique string identifier of a [ScopedReadWriteLock]
     * @return Reference to a [ScopedReadWriteLock] with a given [lockId]
     */
    operator fun get(lockId: String): ScopedReadWriteLock {
        synchronized(lockStorage) {
            // get() returns null once the lock was collected, even if the entry is still present;
            // both cases create a new lock.
            var lock = lockStorage[lockId]?.get()
            if (lock == null) {
                lock = ScopedReadWriteLock(lockId, this)
                lockStorage[lockId] = WeakReference(lock)
            }
            return lock
        }
    }

    /**
     * Release a given [lock] and garbage collect a weak reference of the lock if
     * it is not being referenced anywhere else.
     *
     * @param lock ScopedReadWriteLock
     */
    fun releaseLock(lock: ScopedReadWriteLock) {
        synchronized(lockStorage) {
            // Called from finalize on the finalizer thread, so it takes the same monitor as get.
            val current = lockStorage[lock.id]?.get()
            if (current == null || current === lock) lockStorage.remove(lock.id)
        }
    }
}
