/*
 * Binds PolylineShape to the shared polyline logic and adds no behavior of its own. The
 * constructors wrap a given shape, start from a default shape, or build one from color, fill
 * color, stroke width, alpha, a border preset and a start/end line-end pair.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.PolylineShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class PolylineAnnotationShape extends BasePolylineAnnotationShape<PolylineShape> {

    public PolylineAnnotationShape(@NonNull PolylineShape shape) {
        super(shape);
    }

    public PolylineAnnotationShape() {
        super(new PolylineShape());
    }

    public PolylineAnnotationShape(@ColorInt int color,
                                   @ColorInt int fillColor,
                                   float strokeWidth,
                                   @FloatRange(from = 0f, to = 1f) float alpha,
                                   @NonNull BorderStylePreset preset,
                                   @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        // The line-end pair is handed to the shape, which later becomes the source that
        // updateAnnotationProperties copies onto the annotation.
        super(new PolylineShape(color, fillColor, strokeWidth, alpha, preset, lineEnds));
    }
}
