/*
 * Creates circle annotations by giving the variant-aware shape handler a circle shape, built from
 * the parent handler's current color, fill color, thickness, alpha and border style preset. Resize
 * guide lines are attached only when the configuration enables them. That check runs once, in the
 * constructor, so a later change to the setting does not affect an existing handler.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.DrawingResizeGuidesController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/** {@link AnnotationPageModeHandler} implementation for {@link AnnotationTool#CIRCLE} mode. */
public class CircleAnnotationModeHandler
        extends VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape> {

    public CircleAnnotationModeHandler(
            @NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);

        // Set up guides controller for this handler if enabled.
        final PdfConfiguration configuration = handler.getConfiguration();
        // When guides are disabled, no guides controller is set, so drawing proceeds without guide
        // lines.
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            setGuideLinesController(new DrawingResizeGuidesController(configuration));
        }
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.CIRCLE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.CIRCLE_ANNOTATIONS;
    }

    @NonNull
    @Override
    protected SimpleAnnotationShape createNewDrawnShape() {
        // The values are read from the parent handler on each call, so a color or thickness change
        // made between two drawings applies to the next new shape.
        return new SimpleAnnotationShape(
                handler.getColor(),
                handler.getFillColor(),
                handler.getThickness(),
                handler.getAlpha(),
                getBorderStylePreset(),
                SimpleShape.Type.CIRCLE);
    }
}
