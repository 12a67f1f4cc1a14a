/*
 * Declares a cache that maps native annotations to holder handles. putNativeAnnotation stores a
 * native annotation with its manager and returns a holder. getNativeAnnotation resolves a holder
 * back to its native annotation, and removeNativeAnnotation and clear drop entries. The static
 * createInstance hands off to the Companion singleton, which builds a NativeAnnotationCacheImpl
 * with the requested size.
 */
package com.pspdfkit.internal.annotations;

import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;

import j8.n_2;

import wa.l_2;
import wa.m_2;

public interface NativeAnnotationCache {
    @l_2
    Companion COMPANION = Companion.INSTANCE;

    @n_2
    @l_2
    public static NativeAnnotationCache createInstance(int size) {
        // Both the interface method and the companion method end up in the same
        // NativeAnnotationCacheImpl constructor.
        return COMPANION.createInstance(size);
    }

    void clear();

    @m_2
    NativeAnnotation getNativeAnnotation(@l_2 NativeAnnotationHolder annotationProxy);

    int getSize();

    @l_2
    NativeAnnotationHolder putNativeAnnotation(@l_2 NativeAnnotation annotation, @l_2 NativeAnnotationManager manager);

    void removeNativeAnnotation(@l_2 NativeAnnotationHolder annotationProxy);

    public final class Companion {
        static final Companion INSTANCE;

        static {
            Companion companion = new Companion();
            INSTANCE = companion;
        }

        private Companion() {
            super();
        }

        @n_2
        @l_2
        public final NativeAnnotationCache createInstance(int size) {
            return new NativeAnnotationCacheImpl(size);
        }
    }
}
