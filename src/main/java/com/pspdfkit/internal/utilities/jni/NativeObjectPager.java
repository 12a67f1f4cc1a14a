package com.pspdfkit.internal.utilities.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that can be used to serve objects to core in pages.
 *
 * @param <T> type of objects that will be paged.
 */
public class NativeObjectPager<T> {

    @NonNull private final List<? extends T> objects;

    public NativeObjectPager(@NonNull final List<? extends T> objects) {
        this.objects = objects;
    }

    @NonNull
    public ArrayList<T> get(final int startIndex, final int pageSize) {
        final ArrayList<T> pageObjects = new ArrayList<>(pageSize);

        final int endIndex = (int) Math.min(startIndex + pageSize, size());
        int index = startIndex;
        while (index < endIndex) {
            pageObjects.add(objects.get(index));
            index++;
        }

        return pageObjects;
    }

    public int size() {
        return objects.size();
    }
}
