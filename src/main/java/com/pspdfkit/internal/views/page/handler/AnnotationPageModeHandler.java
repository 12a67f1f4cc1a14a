package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler that is bound to an annotation tool and its variant.
 */
public interface AnnotationPageModeHandler extends PageModeHandler {

    /**
     * Returns the annotation tool that this handler handles.
     */
    @NonNull
    AnnotationTool getAnnotationTool();

    /**
     * Returns the tool variant that this handler handles.
     */
    @NonNull
    AnnotationToolVariant getAnnotationToolVariant();
}
