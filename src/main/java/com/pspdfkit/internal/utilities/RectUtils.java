/*
 * Normalizes, compares, copies, filters and bounds RectF values in two vertical orientations: PDF
 * order, where top is at or above bottom, and RectF.sort() order, where top is at most bottom.
 * Mutating helpers change the given rects in place, while copyList builds independent copies.
 * removeContainedPdfRects depends on switching between the two orders: it flips rects so
 * RectF.contains works, filters, then restores PDF order.
 */
package com.pspdfkit.internal.utilities;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of helper methods related to rects.
 */
public final class RectUtils {

    private RectUtils() {}

    /**
     * Swaps sides so that left <= right and top >= bottom; e.g. left 5, right 2, bottom 10, top 3
     * becomes left 2, right 5, bottom 3, top 10.
     */
    public static void sortPdfRect(@NonNull final RectF rect) {
        if (rect.left > rect.right) {
            final float tmp = rect.left;
            rect.left = rect.right;
            rect.right = tmp;
        }
        if (rect.bottom > rect.top) {
            final float tmp = rect.bottom;
            rect.bottom = rect.top;
            rect.top = tmp;
        }
    }

    public static void sortAllPdfRects(@NonNull final List<RectF> rects) {
        for (RectF rect : rects) {
            sortPdfRect(rect);
        }
    }

    /**
     * RectF.sort leaves top <= bottom, the opposite of sortPdfRect's vertical order.
     */
    public static void sortAll(@NonNull final List<RectF> rects) {
        for (RectF rect : rects) {
            rect.sort();
        }
    }

    /**
     * Each side must differ by strictly less than epsilon, so a difference of exactly epsilon
     * counts as unequal.
     */
    public static boolean equalEnough(final RectF a, final RectF b, float epsilon) {
        return Math.abs(a.left - b.left) < epsilon
                && Math.abs(a.top - b.top) < epsilon
                && Math.abs(a.right - b.right) < epsilon
                && Math.abs(a.bottom - b.bottom) < epsilon;
    }

    public static boolean equalEnough(final RectF a, final RectF b) {
        return equalEnough(a, b, 0.0001f);
    }

    @NonNull
    public static List<RectF> copyList(@NonNull final List<RectF> src) {
        List<RectF> rects = new ArrayList<>(src.size());
        for (final RectF rect : src) {
            rects.add(new RectF(rect));
        }
        return rects;
    }

    public static void removeContainedPdfRects(@NonNull final List<RectF> rects) {
        // RectF.contains treats a rect with top >= bottom as empty, so PDF-ordered rects are
        // flipped before comparing.
        sortAll(rects);
        for (int a = 0; a < rects.size(); ++a) {
            final RectF rectA = rects.get(a);
            for (int b = a + 1; b < rects.size(); ++b) {
                final RectF rectB = rects.get(b);
                // Drop whichever of the two rects is contained in the other one.
                if (rectB.contains(rectA)) {
                    // Removing index a shifts later rects left; decrementing a makes the outer ++a
                    // revisit that slot. Identical rects contain each other, so only the earlier
                    // copy is dropped.
                    rects.remove(a);
                    --a;
                    break;
                } else if (rectA.contains(rectB)) {
                    // Decrementing b keeps the inner loop from skipping the rect that shifted into
                    // slot b.
                    rects.remove(b);
                    --b;
                }
            }
        }
        // Every remaining rect is returned in PDF order, including ones that were already in that
        // order on input.
        sortAllPdfRects(rects);
    }

    /**
     * Calculates the rect for a given list of points.
     *
     * @param points A list of points for which to compute a rect.
     * @return a new rect that contains all the points.
     */
    public static @NonNull RectF fromPoints(final List<PointF> points) {
        // On an empty list these extremes survive, and the later sort swaps them into a rect
        // spanning the whole float range.
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (PointF point : points) {
            xMin = Math.min(point.x, xMin);
            xMax = Math.max(point.x, xMax);
            yMin = Math.min(point.y, yMin);
            yMax = Math.max(point.y, yMax);
        }
        // The constructor puts yMin in top, giving RectF.sort order, not PDF order.
        RectF rect = new RectF(xMin, yMin, xMax, yMax);
        rect.sort();
        return rect;
    }
}
