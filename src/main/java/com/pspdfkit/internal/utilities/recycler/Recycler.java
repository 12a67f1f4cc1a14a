package com.pspdfkit.internal.utilities.recycler;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A Recycler for creating or recycling objects
 *
 * @param <T> the type of recyclable items.
 */
public class Recycler<T extends Recyclable> {
    /**
     * A creator for recyclable items.
     *
     * @param <T> the type of the recyclable item the creator creates.
     */
    public interface RecyclableItemCreator<T> {
        /**
         * Creates new instances of the requested item type
         */
        @NonNull
        T create();
    }

    @NonNull private final Deque<T> pool;
    private final int maxNumberOfRecycledItems;

    /**
     * Zero is allowed and means nothing is kept: every recycled item is dropped and get always
     * creates a new one.
     */
    public Recycler(final int maxNumberOfRecycledItems) {
        if (maxNumberOfRecycledItems < 0) {
            throw new IllegalArgumentException("maxNumberOfRecycledItems must be >= 0");
        }
        this.maxNumberOfRecycledItems = maxNumberOfRecycledItems;
        this.pool = new ArrayDeque<>(maxNumberOfRecycledItems);
    }

    /**
     * Get a new item from the recycler pool
     *
     * @param creator used by the recycler to create new recyclable items if necessary
     * @return a new or recycled item T
     */
    @NonNull
    public T get(@NonNull final Recycler.RecyclableItemCreator<T> creator) {
        // Only pool access is locked; creator.create() runs outside the lock so it does not block
        // other callers.
        synchronized(this.pool) {
            if(!pool.isEmpty()) {
                return pool.pop();
            }
        }

        return creator.create();
    }

    /**
     * Recycle an existing recyclable object for re-use
     * @param object the Recyclable item
     */
    public void recycle(@NonNull final T object) {
        // recycle() is called before the item enters the pool, so get never hands out an item that
        // skipped it.
        object.recycle();

        synchronized (this.pool) {
            this.pool.push(object);

            // push and pop both use the head, so on overflow the item trimmed is the one just
            // pushed.
            while (this.pool.size() > this.maxNumberOfRecycledItems) {
                this.pool.pop();
            }
        }
    }
}
