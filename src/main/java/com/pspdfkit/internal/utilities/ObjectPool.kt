package com.pspdfkit.internal.utilities

import java.util.ArrayDeque

/**
 * Reuses objects up to itemLimit and creates a new one whenever the pool is empty.
 */
internal class ObjectPool<T> {
    fun interface ObjectCreator<T> {
        /**
         * Called whenever the pool is empty and a new object is needed.
         * @return an allocated object of the desired type.
         */
        fun create(): T
    }

    private val creator: ObjectCreator<T>
    private val itemLimit: Int
    private val pool: ArrayDeque<T>

    /**
     * Instantiates a new object pool.
     *
     * @param creator An object creator implementation.
     * @param itemLimit Maximum number of items in the pool.
     */
    constructor(creator: ObjectCreator<T>, itemLimit: Int) {
        pool = ArrayDeque<T>()
        this.creator = creator
        this.itemLimit = itemLimit
    }

    private fun trimToSize() {
        // With itemLimit 0 or below, nothing is kept.
        while (pool.size > itemLimit) {
            // Drops from the head, the oldest entries. With itemLimit 2, returning a, b, c keeps b
            // and c.
            pool.pop()
        }
    }

    fun getObject(): T {
        return if (pool.isEmpty()) {
            // The pool is empty - create the object.
            creator.create()
        } else {
            pool.pop()
        }
    }

    fun returnObject(pooledObject: T) {
        pool.add(pooledObject)
        trimToSize()
    }

    fun returnObjects(pooledObjects: Collection<T>) {
        // The whole collection is added before trimming.
        pool.addAll(pooledObjects)
        trimToSize()
    }
}
