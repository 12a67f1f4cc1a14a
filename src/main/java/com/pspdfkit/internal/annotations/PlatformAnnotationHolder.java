/*
 * Links a native annotation back to its Java Annotation through a weak reference, so the native
 * side can reach the Java object without keeping it alive. setPlatformAnnotation attaches a new
 * holder only while fewer than 10000 holders exist. The constructor increments the shared
 * AtomicInteger, and finalize decrements it when a holder is collected. getAnnotation returns the
 * referenced annotation only if it is still reachable and of the requested type; otherwise it
 * returns null.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativePlatformAnnotation;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformAnnotationHolder extends NativePlatformAnnotation {
    static final int PLATFORM_ANNOTATION_INSTANCE_LIMIT = 10000;
    @NonNull
    static final AtomicInteger instanceCount = new AtomicInteger();
    @NonNull
    private final WeakReference<Annotation> weakRef;

    private PlatformAnnotationHolder(@NonNull Annotation annotation) {
        this.weakRef = new WeakReference<>(annotation);
        instanceCount.incrementAndGet();
    }

    private static boolean canCreateMoreInstances() {
        return instanceCount.get() < PLATFORM_ANNOTATION_INSTANCE_LIMIT;
    }

    public static void setPlatformAnnotation(@NonNull Annotation annotation, @NonNull NativeAnnotation nativeAnnotation) {
        // At or past the limit, the native annotation is left without a holder, and no error is
        // raised.
        if (canCreateMoreInstances()) {
            nativeAnnotation.setPlatformAnnotation(new PlatformAnnotationHolder(annotation));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        instanceCount.decrementAndGet();
    }

    @Nullable
    public Annotation getAnnotation() {
        return getAnnotation(Annotation.class);
    }

    @Override
    public void flushProperties() {
    }

    @Nullable
    public <T extends Annotation> T getAnnotation(@NonNull Class<T> type) {
        Annotation annotation = this.weakRef.get();
        // isInstance is false for null, so a collected annotation also yields null.
        if (type.isInstance(annotation)) {
            return (T) annotation;
        }
        return null;
    }
}
