/*
 * Builds Path outlines for line-end decorations and answers per-type questions about them. Each
 * outline lies in a local frame with the line end near the origin and the shape reaching toward
 * negative x, and scaleFactor sets both its length along the line and its span across it. Ends
 * sized by the default PDF rule are 1.75 times the line thickness plus 12.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

class LineEndsDrawingHelper {

    /**
     * Default constants for getLineEndLength. For example, a thickness of 4 gives 1.75 * 4 + 12 =
     * 19.
     */
    public static final float LINE_END_LENGTH_SLOPE = 1.75f;
    public static final float LINE_END_LENGTH_CONSTANT_TERM = 12.0f;

    @NonNull
    static Path createLineEndPath(@NonNull final LineEndType lineEndType, final float thickness, final float scaleFactor) {
        Path path = new Path();
        Matrix matrix = new Matrix();

        // The arrow tips are pushed out by half the stroke thickness so they reach past the line's
        // own stroke.
        final float halfThickness = thickness * 0.5f;
        // Half of scaleFactor, so each shape spans scaleFactor across the line, from
        // -halfLineLength to +halfLineLength.
        final float halfLineLength = scaleFactor * 0.5f;

        switch (lineEndType) {
            case NONE:
                //Nothing, this is a no-op -- will draw empty path.
                break;
            case OPEN_ARROW:
                // The route is arm, tip, other arm, back to tip; close then retraces the first
                // arm, so stroking draws only the open V with no back edge.
                path.moveTo(-scaleFactor, halfLineLength);
                path.lineTo(halfThickness, 0.0f);
                path.lineTo(-scaleFactor, -halfLineLength);
                path.lineTo(halfThickness, 0.0f);
                path.close();
                break;
            case CLOSED_ARROW:
                // A closed triangle with its base at x = -scaleFactor and its tip just past the
                // origin.
                path.moveTo(-scaleFactor, halfLineLength);
                path.lineTo(halfThickness, 0.0f);
                path.lineTo(-scaleFactor, -halfLineLength);
                path.close();
                break;
            case BUTT:
                // A straight bar across the line at the origin, scaleFactor long.
                path.moveTo(0.0f, halfLineLength);
                path.lineTo(0.0f, -halfLineLength);
                break;
            case SLASH:
                // A vertical stroke, tilted by 30 degrees and moved to the line end.
                path.moveTo(0.0f, -halfLineLength);
                path.lineTo(0.0f, halfLineLength);
                // Rotates around the origin first and then shifts, so the slash stays centred on
                // the line before moving out by half the thickness.
                matrix.setRotate(30.0f);
                matrix.postTranslate(halfThickness, 0.0f);
                path.transform(matrix);
                break;
            case SQUARE:
                // Square with side scaleFactor, from x = -scaleFactor to 0 and y = -halfLineLength
                // to +halfLineLength.
                RectF square = new RectF(-scaleFactor, -halfLineLength, 0.0f, -halfLineLength + scaleFactor);
                path.moveTo(square.left, square.top);
                path.lineTo(square.right, square.top);
                path.lineTo(square.right, square.bottom);
                path.lineTo(square.left, square.bottom);
                path.close();
                break;
            case CIRCLE:
                RectF circleBounds = new RectF(-scaleFactor, -halfLineLength, 0.0f, -halfLineLength + scaleFactor);
                // Corner radii of half the width and half the height turn the rounded rectangle
                // into a circle of diameter scaleFactor inside the same bounds as SQUARE.
                path.addRoundRect(circleBounds, circleBounds.width() / 2.0f, circleBounds.height() / 2.0f, Path.Direction.CW);
                break;
            case DIAMOND:
                // Vertices at x = -scaleFactor, -halfLineLength and 0 give a diamond scaleFactor
                // long and scaleFactor wide.
                path.moveTo(-scaleFactor, 0);
                path.lineTo(-halfLineLength, halfLineLength);
                path.lineTo(0.0f, 0);
                path.lineTo(-halfLineLength, -halfLineLength);
                path.close();
                break;
            case REVERSE_OPEN_ARROW:
                // Built opening toward positive x, with the arms at x = scaleFactor, and shifted
                // back after the switch.
                path.moveTo(scaleFactor, halfLineLength);
                path.lineTo(halfThickness, 0.0f);
                path.lineTo(scaleFactor, -halfLineLength);
                path.lineTo(halfThickness, 0.0f);
                path.close();
                break;
            case REVERSE_CLOSED_ARROW:
                // Tip at the origin with the base at x = scaleFactor, shifted after the switch.
                path.moveTo(0.0f, 0.0f);
                path.lineTo(scaleFactor, halfLineLength);
                path.lineTo(scaleFactor, -halfLineLength);
                path.close();
                break;
        }

        //We need to transform the path left, because it was drawn on the
        //wrong side by default.
        if (lineEndType == LineEndType.REVERSE_OPEN_ARROW || lineEndType == LineEndType.REVERSE_CLOSED_ARROW) {
            // Moves the reversed shapes left by scaleFactor into the same span as the others. With
            // scaleFactor 10, the reverse closed arrow's tip moves from 0 to -10 and its base from
            // 10 to 0.
            matrix.setTranslate(-scaleFactor, 0f);
            path.transform(matrix);
        }
        return path;
    }

    /**
     * True for NONE, OPEN_ARROW, BUTT and SLASH, whose outlines cover no area at the line's end.
     * Every other type, and any type not listed, gives false.
     */
    static boolean lineEndNeedsFullLine(@NonNull LineEndType type) {
        switch (type) {
            case NONE:
            case OPEN_ARROW:
            case BUTT:
            case SLASH:
                return true;
            case CLOSED_ARROW:
            case SQUARE:
            case CIRCLE:
            case DIAMOND:
            case REVERSE_OPEN_ARROW:
            case REVERSE_CLOSED_ARROW:
            default:
                return false;
        }
    }

    /**
     * True exactly for the closed outlines (SQUARE, CIRCLE, DIAMOND and both closed arrows). Open
     * or bar-like ends and any unlisted type give false.
     */
    static boolean isLineEndFilled(@NonNull LineEndType lineEndType) {
        switch (lineEndType) {
            case SQUARE:
            case CIRCLE:
            case DIAMOND:
            case CLOSED_ARROW:
            case REVERSE_CLOSED_ARROW:
                return true;
            case NONE:
            case OPEN_ARROW:
            case REVERSE_OPEN_ARROW:
            case BUTT:
            case SLASH:
            default:
                return false;
        }
    }

    /**
     * Returns the length linearly in thickness. For example, slope 1.75, constant 12 and thickness
     * 2 give 15.5.
     */
    static float getLineEndLength(@NonNull final PointF start, @NonNull final PointF end, final float thickness, final float slope, final float constantTerm) {
        // A line without length gets no line end.
        if (start.equals(end)) {
            // A zero-length line gets no decoration, whatever the thickness.
            return 0.0f;
        } else {
            return slope * thickness + constantTerm;
        }
    }

    /**
     * lineEndLength = lineWidth * slope + constantTerm
     * <p>
     * with:
     * slope = 1.75
     * constantTerm = 12.0
     *
     * @return The line-end-length, or 0 if start and end are equal.
     */
    static float getDefaultPdfLineEndLength(@NonNull final PointF start, @NonNull final PointF end, final float thickness) {
        return getLineEndLength(start, end, thickness, LINE_END_LENGTH_SLOPE, LINE_END_LENGTH_CONSTANT_TERM);
    }

}
