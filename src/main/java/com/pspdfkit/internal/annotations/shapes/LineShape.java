/*
 * A two-point line built on PolylineShape. The first two addPoint calls append through the
 * polyline, and any later call moves the second point in place, so continued input drags the end
 * point while the start stays fixed.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class LineShape extends PolylineShape {

    public LineShape() {
        // Defaults to a 0x0 canvas, scale values of 1, a solid border and no decoration at either
        // end.
        this(0, 0, 1, 1, BorderStylePreset.SOLID, new Pair<>(LineEndType.NONE, LineEndType.NONE));
    }

    public LineShape(@Px int drawingCanvasWidth, @Px int drawingCanvasHeight, float pdfToViewScaleFactor, @FloatRange(from = 0, to = 1) float currentPageScale, @NonNull BorderStylePreset borderStyle, @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(drawingCanvasWidth, drawingCanvasHeight, pdfToViewScaleFactor, currentPageScale, borderStyle, lineEnds);
    }

    @Override
    public void addPoint(@NonNull PointF p, @NonNull Matrix pdfToViewMatrix, float pdfToViewScaleFactor) {
        if (points.size() < 2) {
            super.addPoint(p, pdfToViewMatrix, pdfToViewScaleFactor);
            return;
        }

        // Overwrites the end point in place instead of appending, so this method never grows the
        // list past two points.
        points.get(1).set(p);

        // The end point changed without going through super.addPoint, so the measurement text is
        // refreshed here.
        updateMeasurementValueText();
    }

    public void setLine(float startPointX, float startPointY, float endPointX, float endPointY) {
        setPoints(new PointF(startPointX, startPointY), new PointF(endPointX, endPointY));
    }

}
