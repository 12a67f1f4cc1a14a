/*
 * Exposes a list of points to native code in pages by subclassing NativePointsPager, passing both
 * range reads (start index plus count) and the total size to a NativeObjectPager built from that
 * list at construction.
 */
package com.pspdfkit.internal.annotations.shapedetector;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativePointsPager;
import com.pspdfkit.internal.utilities.jni.NativeObjectPager;

import java.util.ArrayList;
import java.util.List;

public class PointsPager extends NativePointsPager {

    @NonNull
    private final NativeObjectPager<PointF> nativeObjectPager;

    public PointsPager(@NonNull List<PointF> pointFList) {
        nativeObjectPager = new NativeObjectPager<>(pointFList);
    }

    @Override
    @NonNull
    public ArrayList<PointF> get(int startIndex, int size) {
        return nativeObjectPager.get(startIndex, size);
    }

    @Override
    public int size() {
        return nativeObjectPager.size();
    }
}
