package com.pspdfkit.internal.utilities;

import androidx.annotation.IntRange;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Set-like container that keeps elements in input order.
 */
public class OrderedSet<E> extends ArrayList<E> implements Cloneable, Serializable {
    public OrderedSet(@IntRange(from = 0) int capacity) {
        super(capacity);
    }

    public OrderedSet() {
        super();
    }

    /**
     * Removes the mentioned element if found in the set and then inserts it to preserve ordering.
     */
    @Override
    public boolean add(E e) {
        // Removing first moves a re-added element to the end instead of storing it twice, so add
        // always returns true.
        super.remove(e);
        return super.add(e);
    }
}
