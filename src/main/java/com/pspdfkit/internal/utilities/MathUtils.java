package com.pspdfkit.internal.utilities;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MathUtils {

    private static final float FLOAT_EQUALITY_EPSILON = 1e-8f;
    private static final double DOUBLE_EQUALITY_EPSILON = 1e-8;


    /**
     * Returns the smallest power of 2 that larger than or equal to x.
     */
    public static int ceilToPowerOf2(int x) {
        // The highest set bit is the power of 2 at or below x, so doubling it rounds up unless x
        // already is one. For example 5 gives 4, then 8, while 8 stays 8. Zero yields 0.
        int highest = Integer.highestOneBit(x);
        return highest == x ? x : highest * 2;
    }

    /**
     * Returns the largest of the given values, or {@link Integer#MIN_VALUE} if none are given.
     */
    public static int max(int... values) {
        int currentMax = Integer.MIN_VALUE;
        for (int value : values) {
            if (value > currentMax) currentMax = value;
        }
        return currentMax;
    }

    /**
     * Returns the smallest of the given values, or {@link Integer#MAX_VALUE} if none are given.
     */
    public static int min(int... values) {
        int currentMin = Integer.MAX_VALUE;
        for (int value : values) {
            if (value < currentMin) currentMin = value;
        }
        return currentMin;
    }

    /**
     * If min is greater than max, min wins, since it is applied last.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Starts below every finite float, so an empty call returns -Float.MAX_VALUE. NaN values never
     * compare greater and are skipped.
     */
    public static float max(float... values) {
        float currentMax = -Float.MAX_VALUE;
        for (float value : values) {
            if (value > currentMax) currentMax = value;
        }
        return currentMax;
    }

    /**
     * An empty call returns Float.MAX_VALUE, and NaN values are skipped the same way.
     */
    public static float min(float... values) {
        float currentMin = Float.MAX_VALUE;
        for (float value : values) {
            if (value < currentMin) currentMin = value;
        }
        return currentMin;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static float getDistanceBetweenPointsSqr(final float x1, final float y1, final float x2, final float y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    public static float getDistanceBetweenPoints(final float x1, final float y1, final float x2, final float y2) {
        return (float) Math.sqrt(getDistanceBetweenPointsSqr(x1, y1, x2, y2));
    }

    /**
     * Distance to the infinite line through the two points, not to the segment. For example point
     * (0, 1) against line (0, 0)-(2, 0) gives |-2| / 2 = 1.
     */
    public static float getDistanceBetweenPointAndLine(final float point_x, final float point_y, final float line_startx, final float line_starty, final float line_endx, final float line_endy) {
        return (float) (
                java.lang.Math.abs((line_endy - line_starty) * point_x - (line_endx - line_startx) * point_y + line_endx * line_starty - line_endy * line_startx)
            /
                Math.sqrt(java.lang.Math.pow((line_endy - line_starty), 2) + java.lang.Math.pow((line_endx - line_startx), 2))
        );
    }

    public static boolean isValueBetween(final float value, final float min, final float max, final boolean inclusively) {
        return inclusively ? (value >= min && value <= max) : (value > min && value < max);
    }

    /**
     * Absolute tolerance, independent of the size of the operands.
     */
    public static boolean equal(float a, float b) {
        return Math.abs(a - b) < FLOAT_EQUALITY_EPSILON;
    }

    public static boolean equal(double a, double b) {
        return Math.abs(a - b) < DOUBLE_EQUALITY_EPSILON;
    }

    /**
     * Creates the smallest rect that completely encompasses all of the given rects.
     * The rect is created in PDF space.
     *
     * Throws an exception in case the given list is empty.
     */
    public static @NonNull RectF createPdfRectUnion(final List<RectF> rects) {
        if (rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }

        // The first rect is copied even if it is degenerate. The check below then replaces it with
        // the first valid rect, and if none is valid this copy is returned unchanged.
        final RectF rect = new RectF(rects.get(0));
        for (int i = 1; i < rects.size(); ++i) {
            final RectF itRect = rects.get(i);
            // Disregard everything that we don't understand.
            if (itRect.left >= itRect.right || itRect.bottom >= itRect.top) {
                continue;
            }
            if (rect.left >= rect.right || rect.bottom >= rect.top) {
                // This should only happen at first where rect comes from the rects list.
                rect.left = itRect.left;
                rect.top = itRect.top;
                rect.right = itRect.right;
                rect.bottom = itRect.bottom;
                continue;
            }

            // In PDF order top is the larger y and bottom the smaller one, so top grows upward and
            // bottom grows downward.
            if (rect.left > itRect.left) {
                rect.left = itRect.left;
            }
            if (rect.top < itRect.top) {
                rect.top = itRect.top;
            }
            if (rect.right < itRect.right) {
                rect.right = itRect.right;
            }
            if (rect.bottom > itRect.bottom) {
                rect.bottom = itRect.bottom;
            }
        }
        return rect;
    }

    /**
     * Checks if rectA and rectB intersect, using PDF coordinates.
     *
     * @param rectA a rectangle in PDF coordinates.
     * @param rectB a rectangle in PDF coordinates.
     * @return a bool indicating if the rectangles intersect.
     */
    public static Boolean intersectsPdfRect(RectF rectA, final RectF rectB) {
        // Expects PDF order, with top above bottom. The comparisons are strict, so rects that only
        // share an edge do not intersect.
        return rectA.left < rectB.right && rectB.left < rectA.right && rectA.top > rectB.bottom && rectB.top > rectA.bottom;
    }

    /**
     * Returns a list of the new corner positions of a rect of the given size with the given rotation.
     * The list consists of the corner positions in the clockwise order, starting from the top-left position.
     *
     * As a special case: If the given rect size has 0 size, the corners will be set to this value.
     *
     * @param rectSize size of the rect for which to calculate rotated corner positions in points.
     * @param rotationDegree the rect rotation in degrees.
     *
     * @return a list of the new corner positions of the given rect size with the given rotation.
     */
    public static List<PointF> getCornersOfRotatedRect(Size rectSize, float rotationDegree) {
        double rotationInRadians = Math.toRadians(rotationDegree);
        // Corners are relative to the rect center, and phi is the angle of the half diagonal. For
        // a 2 x 2 rect at 0 degrees the corners are (-1, -1), (1, -1), (1, 1), (-1, 1).
        double phi = Math.atan2(rectSize.height / 2.0, rectSize.width / 2.0);
        double diagonalHalfLength = Math.sqrt(Math.pow(rectSize.width / 2.0, 2.0) + Math.pow(rectSize.height / 2.0, 2.0));

        float pointLx = (float)(diagonalHalfLength * Math.cos(-Math.PI + rotationInRadians + phi));
        float pointLy = (float)(diagonalHalfLength * Math.sin(-Math.PI + rotationInRadians + phi));

        float pointRx = (float)(diagonalHalfLength * Math.cos(-phi + rotationInRadians));
        float pointRy = (float)(diagonalHalfLength * Math.sin(-phi + rotationInRadians));

        List<PointF> cornerPoints = new ArrayList<>();
        cornerPoints.add(new PointF(pointLx, pointLy));
        cornerPoints.add(new PointF(pointRx, pointRy));
        // A rect is point-symmetric about its center, so the other two corners are the negations
        // of the first two. A zero size gives a zero diagonal and puts every corner at the origin.
        cornerPoints.add(new PointF(-pointLx, -pointLy));
        cornerPoints.add(new PointF(-pointRx, -pointRy));

        return cornerPoints;
    }

    /**
     * Returns the total size required to hold a rect of a given size when rotated by angle degrees.
     *
     * @param size The source size that will be rotated.
     * @param angle The angle (in degrees) to rotate the source size.
     *
     * @return The minimum required size to contain a rect of size {@code size} when rotated.
     */
    public static Size getRotatedSize(Size size, float angle) {
        double radius = Math.toRadians(angle);

        // abs keeps both sums positive in any quadrant. For example 10 x 20 rotated by 90 degrees
        // gives about 20 x 10, and by 45 degrees about 21.2 x 21.2.
        float requiredSizeWidth = (float) (Math.abs(size.width * Math.cos(radius)) + Math.abs(size.height * Math.sin(radius)));
        float requiredSizeHeight = (float) (Math.abs(size.width * Math.sin(radius)) + Math.abs(size.height * Math.cos(radius)));

        return new Size(requiredSizeWidth, requiredSizeHeight);
    }

    /**
     * Returns the end point of the line from {@code start} to {@code end} after shortening the line by
     * {@code length}. The point lies on the same line, starting from {@code start} and going to {@code end}.
     *
     * @throws IllegalArgumentException if {@code length} is smaller than 0.
     */
    public static @NonNull Point reduceLine(@NonNull final Point start, @NonNull final Point end, final double length) {
        if (length < 0) {
            throw new IllegalArgumentException("Length must be a non-negative value, was: " + length);
        }

        double lineLength = PointF.length(end.x - start.x, end.y - start.y);
        // These are interpolation weights along the line. Start (0, 0), end (10, 0) and length 4
        // give remainingFactor 0.6 and startFactor 0.4, so the result is (6, 0). A length above
        // the line length gives a negative factor and a point beyond start.
        double remainingFactor = (lineLength - length) / lineLength;
        double startFactor = 1 - remainingFactor;

        // The int cast truncates toward zero rather than rounding.
        int resultX = (int)(start.x * startFactor + end.x * remainingFactor);
        int resultY = (int)(start.y * startFactor + end.y * remainingFactor);

        return new Point(resultX, resultY);
    }

    /**
     * Returns true if the given point is contained inside the given rect.
     * Note that the sides of the rect are interpreted differently, depending on whether the given rect it in
     * PDF-coordinates or if the rect's top and bottom sides have been flipped and is in Android-Coordinates.
     */
    public static boolean rectContains(final RectF rect, final float x, final float y) {
        // When bottom equals top the second branch runs and no point is contained.
        if (rect.bottom > rect.top) {
            // The left, top sides of the rect belong to the rect, but the right, bottom sides don't.
            return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;
        }
        // The rect's bottom is the lower y border, the rect's top is the upper y border.
        // The left, bottom sides of the rect belong to the rect, but the right, top sides don't.
        return x >= rect.left && x < rect.right && y >= rect.bottom && y < rect.top;

    }

    /**
     * Check if a point is inside a polygon.
     *
     * <p>This methods implements a ray-casting algorithm.
     *
     * @param point A point in PDFPage coordinates.
     * @param vertices A list of points describing the vertices of a simple polygon.
     *
     * @return true if the point is inside the given polygon.
     */
    public static boolean isPointInsidePolygon(final PointF point, final List<PointF> vertices) {
        // Needs at least one vertex. The bounding box test rejects far points before the edge loop
        // runs.
        double minX = vertices.get(0).x;
        double maxX = vertices.get(0).x;
        double minY = vertices.get(0).y;
        double maxY = vertices.get(0).y;

        for (int i = 1; i < vertices.size(); i++) {
            PointF q = vertices.get(i);
            minX = Math.min(q.x, minX);
            maxX = Math.max(q.x, maxX);
            minY = Math.min(q.y, minY);
            maxY = Math.max(q.y, maxY);
        }

        if (point.x < minX || point.x > maxX || point.y < minY || point.y > maxY) {
            return false;
        }

        int i = 0;
        // j trails i and starts at the last vertex, so the closing edge is tested first.
        int j = vertices.size() - 1;
        boolean inside = false;
        for (i = 0; i < vertices.size(); i++) {
            PointF vi = vertices.get(i);
            PointF vj = vertices.get(j);
            // The first condition guarantees vi.y != vj.y, so the division is never by zero. A
            // vertex exactly at point.y counts for only one of its two edges.
            if ((vi.y > point.y) != (vj.y > point.y) && (point.x < (vj.x - vi.x) * (point.y - vi.y) / (vj.y - vi.y) + vi.x)) {
                inside = !inside;
            }
            j = i;
        }

        return inside;
    }

    /**
     * Returns a NonNull PointF object always.
     */
    public static @NonNull PointF getLinesIntersection(final float line1_x1, final float line1_y1, final float line1_x2, final float line1_y2, final float line2_x1, final float line2_y1, final float line2_x2, final float line2_y2) {

        PointF linesIntersection = new PointF();

        // Lines are treated as infinite. For example (0, 0)-(2, 2) and (0, 2)-(2, 0) give d = -8
        // and the intersection (1, 1). d is zero for parallel or coincident lines, and float
        // division then gives infinity or NaN instead of throwing.
        final float d = (line1_x1 - line1_x2) * (line2_y1 - line2_y2) - (line1_y1 - line1_y2) * (line2_x1 - line2_x2);

        linesIntersection.x = ((line1_x1 * line1_y2 - line1_y1 * line1_x2) * (line2_x1 - line2_x2) - (line1_x1 - line1_x2) * (line2_x1 * line2_y2 - line2_y1 * line2_x2)) / d;
        linesIntersection.y = ((line1_x1 * line1_y2 - line1_y1 * line1_x2) * (line2_y1 - line2_y2) - (line1_y1 - line1_y2) * (line2_x1 * line2_y2 - line2_y1 * line2_x2)) / d;

        return linesIntersection;
    }

    /**
     * Returns the distance between a point and a rect that are the same coordinate system.
     * The returned number is the shortest distance from the point. So for example rather than returning the x and y distance from the rect when on the outside,
     * sqrt(x * x + y * y) will be returned.
     *
     * @param point The point the distance is calculated from.
     * @param rect The rect the distance is calculated to.
     *
     * @return The distance in the rects coordinate system.
     */
    public static float getPointDistanceFromRect(final PointF point, final RectF rect) {
        // Get absolute axis distance of point to rectangle.
        float xDistance = Math.min(Math.abs(point.x - rect.left), Math.abs(point.x - rect.right));
        float yDistance = Math.min(Math.abs(point.y - rect.top), Math.abs(point.y - rect.bottom));

        // Assumes Android order with top below bottom, which RectF.contains and the range test
        // below rely on.
        if (rect.contains(point.x, point.y)) {
            // Return shortest distance if inside rectangle.
            return Math.min(xDistance, yDistance);
        } else if (point.x > rect.right || point.x < rect.left) {
            if (point.y > rect.top && point.y < rect.bottom) {
                // Return x-axis distance to nearest side of rectangle if on same y-axis height.
                return xDistance;
            } else {
                // Use Pythagorean theorem to find hypotenuse of nearest rectangle corner.
                return (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
            }
        } else {
            // Return y-axis distance to nearest side of rectangle if on same x-axis location.
            return yDistance;
        }
    }

    /**
     * @param number the number to be rounded.
     * @param numberOfDecimalPlaces how many numbers after the decimal point to round to. Must be >= 0.
     *
     * Use this function when you truly want to round a number to a certain number of decimal places.
     * If you intend to reduce the length of a number that will be written to a string for a user,
     * you probably want to use DecimalFormat or String.format instead.
     */
    public static float round(
            final float number,
            final @IntRange(from = 0L) int numberOfDecimalPlaces) {
        // The annotation is only checked by lint, so negative values are also rejected at runtime.
        if (numberOfDecimalPlaces < 0) {
            throw new IllegalArgumentException("numberOfDecimalPlaces must be >= 0");
        }
        // Going through the decimal string rounds the float's value with HALF_UP. For example
        // 1.25f to one place gives 1.3, and -1.25f gives -1.3. The result is the nearest float, so
        // it may not print exactly.
        BigDecimal bd = new BigDecimal(Double.toString(number));
        bd = bd.setScale(numberOfDecimalPlaces, RoundingMode.HALF_UP);
        return bd.floatValue();
    }
}
