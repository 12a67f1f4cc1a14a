/*
 * Creates polygon annotations by plugging polygon-specific pieces into
 * BasePolygonAnnotationModeHandler, which does the drawing and gesture work. This class reports
 * the POLYGON tool and handler type and builds each new shape from the creation handler's current
 * style.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler which handles the creation of Polygon Annotation
 */
public class PolygonAnnotationModeHandler
    extends BasePolygonAnnotationModeHandler<PolygonAnnotationShape> {

    public PolygonAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler,
                                        @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.POLYGON_ANNOTATIONS;
    }

    @NonNull
    @Override
    protected PolygonAnnotationShape getNewShapeInstance() {
        // Color, fill color, thickness and alpha come from the creation handler, but the border
        // style comes from the inherited getBorderStylePreset().
        return new PolygonAnnotationShape(handler.getColor(),
            handler.getFillColor(),
            handler.getThickness(),
            handler.getAlpha(),
            getBorderStylePreset());
    }
}
