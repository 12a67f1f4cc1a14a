/*
 * Creates square annotations by drawing. It reuses the drag-to-draw logic of the shape base class
 * and supplies only the tool type, the handler type and the shape to draw. Each new shape takes
 * its stroke color, fill color, thickness and alpha from the creation handler's current settings,
 * and its border style from the tool variant.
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

public class SquareAnnotationModeHandler extends VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape> {

    public SquareAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler annotationSpecialHandler, @NonNull AnnotationToolVariant variant) {
        super(annotationSpecialHandler, variant);
        // Resize guides are only used when enabled in the configuration.
        final PdfConfiguration configuration = annotationSpecialHandler.getConfiguration();
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            setGuideLinesController(new DrawingResizeGuidesController(configuration));
        }
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SQUARE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SQUARE_ANNOTATIONS;
    }

    @NonNull
    @Override
    protected SimpleAnnotationShape createNewDrawnShape() {
        // Reads the creation handler's values each time a new shape is needed, so later setting
        // changes apply to later shapes; the border style comes from the variant check in the base
        // class.
        return new SimpleAnnotationShape(
            handler.getColor(),
            handler.getFillColor(),
            handler.getThickness(),
            handler.getAlpha(),
            getBorderStylePreset(),
            SimpleShape.Type.SQUARE);
    }
}
