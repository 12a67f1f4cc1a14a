package com.pspdfkit.internal.datastructures;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for converting rectangles to quadrilaterals and vice versa.
 */
public class Quadrilaterals {

    /**
     * Converts a rectangle to a quadrilateral.
     * The rectangle is interpreted as a PDF rect
     *
     * @param rect The rectangle that should be converted.
     * @return The created quadrilateral which is equivalent to the rectangle.
     */
    @NonNull
    public static Quadrilateral fromRect(@NonNull final RectF rect) {
        Preconditions.requireArgumentNotNull(rect, "rect");
        // The top corners share rect.top and the bottom corners share rect.bottom, so RectF(1, 10,
        // 5, 2) becomes corners (1,10), (5,10), (1,2), (5,2).
        return new Quadrilateral(
                rect.left, rect.top, rect.right, rect.top,
                rect.left, rect.bottom, rect.right, rect.bottom);
    }

    /**
     * Converts a list of rectangles to a list of quadrilaterals.
     * The rectangles are interpreted as PDF rectangles.
     *
     * @param rects The rectangles that should be converted.
     * @return The list of created quadrilaterals.
     */
    @NonNull
    public static List<Quadrilateral> fromRects(@NonNull final List<RectF> rects) {
        Preconditions.requireArgumentNotNull(rects, "rects");
        // Output keeps input order, one quadrilateral per rectangle. An empty list gives an empty
        // list.
        final List<Quadrilateral> quads = new ArrayList<>(rects.size());
        for (RectF rect : rects) {
            quads.add(fromRect(rect));
        }
        return quads;
    }

    /**
     * Computes the enclosing rectangle of a quadrilateral not necessarily in the correct order.
     * The result will be in PDF coordinates.
     *
     * @param quadrilateral The quadrilateral whose enclosing rectangle should be computed.
     * @return The enclosing rectangle.
     */
    @NonNull
    public static RectF getEnclosingPdfRect(@NonNull final Quadrilateral quadrilateral) {
        Preconditions.requireArgumentNotNull(quadrilateral, "quad");
        // Top takes the largest y and bottom the smallest, because PDF y grows upward, so the
        // result has top >= bottom. Taking min and max over all four corners makes corner order
        // irrelevant: x {1,5,1,5} and y {10,10,2,2} give RectF(1, 10, 5, 2).
        return new RectF(
                MathUtils.min(quadrilateral.topLeftX, quadrilateral.topRightX, quadrilateral.bottomLeftX, quadrilateral.bottomRightX),
                MathUtils.max(quadrilateral.topLeftY, quadrilateral.topRightY, quadrilateral.bottomLeftY, quadrilateral.bottomRightY),
                MathUtils.max(quadrilateral.topLeftX, quadrilateral.topRightX, quadrilateral.bottomLeftX, quadrilateral.bottomRightX),
                MathUtils.min(quadrilateral.topLeftY, quadrilateral.topRightY, quadrilateral.bottomLeftY, quadrilateral.bottomRightY));
    }

    /**
     * Computes the enclosing rectangles of a list of quadrilaterals not necessarily in the correct order.
     * The result will be in PDF coordinates.
     *
     * @param quads The quadrilaterals whose enclosing rectangles should be computed.
     * @return The enclosing rectangles.
     */
    @NonNull
    public static List<RectF> getEnclosingPdfRects(@NonNull final List<Quadrilateral> quads) {
        Preconditions.requireArgumentNotNull(quads, "quads");
        final List<RectF> rects = new ArrayList<>(quads.size());
        for (Quadrilateral quadrilateral : quads) {
            // Each result lines up by index with its quadrilateral.
            rects.add(getEnclosingPdfRect(quadrilateral));
        }
        return rects;
    }
}
