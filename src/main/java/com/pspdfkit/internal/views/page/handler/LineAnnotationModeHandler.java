/*
 * Handles drawing of line annotations on a page: it reports the line handler type and line tool,
 * hands guide drawing between a stroke's start and end to the inherited angular guides, and builds
 * each new shape from the creation handler's current style settings.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class LineAnnotationModeHandler extends BaseShapeAnnotationModeHandler<LineAnnotationShape> {

    public LineAnnotationModeHandler(
        @NonNull final AnnotationCreationSpecialModeHandler handler,
        @NonNull final AnnotationToolVariant variant) {
        super(handler, variant);
    }

    @Override
    void drawExtendedGuideLines(PointF start, PointF end) {
        // Both points go to the angular guides unchanged, so no extra guide geometry is computed
        // here.
        angularGuides.drawGuides(start, end);
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.LINE_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }

    @Override
    @NonNull
    protected LineAnnotationShape createNewDrawnShape() {
        // Style values are read from the handler on each call, so a change to color, thickness,
        // border preset or line ends affects only shapes created afterwards.
        return new LineAnnotationShape(
            handler.getColor(),
            handler.getFillColor(),
            handler.getThickness(),
            handler.getAlpha(),
            handler.getBorderStylePreset(),
            handler.getLineEnds());
    }
}
