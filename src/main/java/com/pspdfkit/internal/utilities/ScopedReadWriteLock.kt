package com.pspdfkit.internal.utilities

import java.util.concurrent.locks.ReentrantReadWriteLock

internal class ScopedReadWriteLock internal constructor(val id: String, private val lockStore: ScopedReadWriteLockStore) : ReentrantReadWriteLock() {

    /**
     * Runs once the lock is unreachable and drops its id from the store's map.
     */
    protected fun finalize() {
        lockStore.releaseLock(this)
    }

    /**
     * Locks for read operations and returns a reference to this lock.
     *
     * @return Reference to this lock.
     */
    fun lockRead(): ScopedReadWriteLock {
        // Returning this allows getting and locking in one call; each lockRead needs a matching
        // unlockRead.
        readLock().lock()
        return this
    }

    /**
     * Unlocks the read operation locking.
     */
    fun unlockRead() {
        readLock().unlock()
    }

    /**
     * Locks for write operations and returns a reference to this lock.
     *
     * @return Reference to this lock.
     */
    fun lockWrite(): ScopedReadWriteLock {
        // Exclusive and reentrant; a thread holding only the read lock cannot upgrade and blocks
        // here.
        writeLock().lock()
        return this
    }

    /**
     * Unlocks the write operation locking.
     */
    fun unlockWrite() {
        writeLock().unlock()
    }
}
