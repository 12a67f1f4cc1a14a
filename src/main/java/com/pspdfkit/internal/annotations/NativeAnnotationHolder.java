/*
 * Handle that exposes a wrapped native annotation and offers a release call.
 */
package com.pspdfkit.internal.annotations;

import com.pspdfkit.internal.jni.NativeAnnotation;

import wa.l_2;

public interface NativeAnnotationHolder {
    @l_2
    NativeAnnotation getNativeAnnotation();

    void release();
}
