/*
 * Base for shape creation handlers whose border style depends on the chosen tool variant.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public abstract class VariantAwareBaseShapeAnnotationModeHandler<T extends AnnotationShape> extends BaseShapeAnnotationModeHandler<T> {

    VariantAwareBaseShapeAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler annotationSpecialHandler, @NonNull AnnotationToolVariant variant) {
        super(annotationSpecialHandler, variant);
    }

    /**
     * The cloudy and dashed preset variants force their own border style, found by equality with
     * variants built from those presets; any other variant falls back to the style currently set
     * on the creation handler.
     */
    BorderStylePreset getBorderStylePreset() {
        if (getAnnotationToolVariant().equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.CLOUDY))) {
            return BorderStylePreset.CLOUDY;
        } else if (getAnnotationToolVariant().equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.DASHED))) {
            // The dashed variant uses the 3-3 dash pattern.
            return BorderStylePreset.DASHED_3_3;
        } else {
            return handler.getBorderStylePreset();
        }
    }
}
