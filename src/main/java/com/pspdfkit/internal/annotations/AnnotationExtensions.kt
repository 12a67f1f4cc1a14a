package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

/**
 * Checks if an annotation is already attached.
 *
 * @return true if [NativeAnnotation.getAnnotationId] and [NativeAnnotation.getPageIndex] are not null
 */
internal fun NativeAnnotation.isAttached(): Boolean {
    // If either value is null, the annotation counts as not attached.
    return annotationId != null && pageIndex != null
}
