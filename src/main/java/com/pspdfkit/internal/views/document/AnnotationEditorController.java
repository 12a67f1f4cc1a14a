/*
 * Declares a single callback asking for an editor for the given annotation, with a flag telling
 * whether it was just created.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationEditorController {
    void showAnnotationEditor(@NonNull Annotation annotation, boolean isNewAnnotation);
}
