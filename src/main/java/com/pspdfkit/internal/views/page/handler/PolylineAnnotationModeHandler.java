/*
 * Creates polyline annotations on top of BasePolygonAnnotationModeHandler, which does the drawing
 * and gesture work. This class reports the POLYLINE tool and handler type. A double tap ends the
 * current shape, and each new shape is built from the handler's current style, including its line
 * ends.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler which handles the creation of Polyline Annotation
 */
public class PolylineAnnotationModeHandler
    extends BasePolygonAnnotationModeHandler<PolylineAnnotationShape> {

    public PolylineAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
                                         @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.POLYLINE_ANNOTATIONS;
    }

    @Override
    boolean onDoubleTap(float x, float y) {
        // The double tap finishes the shape in progress and is always reported as handled.
        finishShapeDrawing();
        return true;
    }

    @NonNull
    @Override
    protected PolylineAnnotationShape getNewShapeInstance() {
        // Unlike the polygon shape, both the border style preset and the line ends are read
        // directly from the creation handler.
        return new PolylineAnnotationShape(handler.getColor(),
            handler.getFillColor(),
            handler.getThickness(),
            handler.getAlpha(),
            handler.getBorderStylePreset(),
            handler.getLineEnds());
    }
}
