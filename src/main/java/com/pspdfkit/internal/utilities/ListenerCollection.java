/*
 * Keeps an ordered list of listeners with no duplicates in a copy-on-write list, and calls an
 * optional change callback only when an add, remove or clear actually changes it. Each mutating
 * method holds the list's own monitor, so the membership check and the change happen as one step,
 * and the callback runs while that lock is still held. get() and iterator() hand out the live
 * list, whose iterators walk a snapshot, so a dispatch loop is unaffected by listeners added or
 * removed during it.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerCollection<T> implements Iterable<T> {
    @NonNull
    private final CopyOnWriteArrayList<T> collection = new CopyOnWriteArrayList<>();
    /**
     * When null, changes are applied but nobody is told about them.
     */
    @Nullable
    private final OnCollectionChangedListener<T> listener;

    public interface OnCollectionChangedListener<T> {
        void onCollectionChanged(@NonNull ListenerCollection<T> listenerCollection);
    }

    public ListenerCollection() {
        this(null);
    }

    private void notifyCollectionChanged() {
        OnCollectionChangedListener<T> onCollectionChangedListener = this.listener;
        if (onCollectionChangedListener != null) {
            onCollectionChangedListener.onCollectionChanged(this);
        }
    }

    public void add(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "listener");
        synchronized (this.collection) {
            // addIfAbsent returns false for a duplicate, so the callback fires only on a real
            // insertion.
            if (this.collection.addIfAbsent(listener)) {
                notifyCollectionChanged();
            }
        }
    }

    public void remove(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "listener");
        synchronized (this.collection) {
            if (this.collection.remove(listener)) {
                notifyCollectionChanged();
            }
        }
    }

    /**
     * The nested add calls take the same monitor again, which Java allows, and fire the callback
     * once per new element; a null element fails its precondition midway and leaves earlier
     * elements added.
     */
    public void addAll(@NonNull Iterable<? extends T> listeners) {
        synchronized (this.collection) {
            for (T listener : listeners) {
                add(listener);
            }
        }
    }

    @NonNull
    public List<T> get() {
        return this.collection;
    }

    public boolean isEmpty() {
        return this.collection.isEmpty();
    }

    public void addFirst(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "listener");
        synchronized (this.collection) {
            // An existing listener stays in place; it is not moved to the front.
            if (!this.collection.contains(listener)) {
                this.collection.add(0, listener);
                notifyCollectionChanged();
            }
        }
    }

    public void clear() {
        synchronized (this.collection) {
            if (!this.collection.isEmpty()) {
                this.collection.clear();
                notifyCollectionChanged();
            }
        }
    }

    public ListenerCollection(@Nullable OnCollectionChangedListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public Iterator<T> iterator() {
        Iterator<T> it;
        synchronized (this.collection) {
            // The copy-on-write iterator sees the list as it is now, so later changes never reach
            // a loop already running.
            it = this.collection.iterator();
        }
        return it;
    }
}
