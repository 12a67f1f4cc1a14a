package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object CloudyBorderPathFactory {
    private const val PI = 3.1415926536f

    /*
     Angle to add to arcs to create more overlap.
     */
    private const val CLOUD_BORDER_OVERLAP: Float = 0.3f

    /**
     * Arc centers are spaced 1.75 arc radii apart, below the 2 radii at which neighbouring circles
     * stop intersecting. With borderRadius 1 the radius is 4.25 and the spacing 7.4375.
     */
    private const val CLOUD_BORDER_EFFECT_STEP_RATIO: Float = 1.75f
    private const val CLOUD_BORDER_EFFECT_BASE_RADIUS: Float = 4.25f

    /**
     * Adds an arc around each point to the path, where neighbouring arcs meet at the intersections of their
     * circles.
     *
     * @param points Ordered list of points of a path.
     * @param arcRadius Radius of filling arc.
     * @param drawClockWise Flag that indicates the direction of creating path
     * @param isClosedPolygon Flag indicating if the path is closed.
     * @param outPath Path to add the arcs to.
     */
    private fun computeCloudPolygonPath(
        points: List<PointF>,
        arcRadius: Float,
        drawClockWise: Boolean,
        isClosedPolygon: Boolean,
        outPath: Path,
    ): Path {
        val pointCount = points.size
        // Fewer than two centers leave the path unchanged.
        if (pointCount < 2) {
            return outPath
        }
        // Starting with the last center as the previous neighbour makes the first center's arc
        // wrap around the polygon.
        var lastPoint = points.last()
        var i = 0
        while (i < pointCount) {
            val point = points[i]
            // A center equal to its previous neighbour is skipped. computeArcCenterPoints emits
            // each shared corner twice.
            if (equalTo(point, lastPoint)) {
                i++
                continue
            }
            var nextPoint = points[(i + 1) % pointCount]

            // Skip the following points that are equal to the current one.
            var k = i
            while (equalTo(point, nextPoint)) {
                val nextIndex = k + 1
                // Wrapping back to i means every center equals this one, so nothing more is drawn.
                if (i == nextIndex % pointCount) {
                    return outPath
                }
                nextPoint = points[(k + 2) % pointCount]
                k = nextIndex
            }

            // On an open path, centers matching the first or last point get no arc. They only
            // become the previous neighbour.
            if (!isClosedPolygon && (equalTo(point, points.first()) || equalTo(point, points.last()))) {
                lastPoint = point
                i = k + 1
                continue
            }

            // firstArcAngle lies on the circle of the previous neighbour, and secondArcAngle on
            // that of the next one.
            var firstArcAngle = rotationForCirclesIntersection(point, lastPoint, arcRadius, drawClockWise)
            var secondArcAngle = rotationForCirclesIntersection(point, nextPoint, arcRadius, !drawClockWise)

            // NaN means that the circles don't intersect.
            if (isNaN(firstArcAngle) && isNaN(secondArcAngle)) {
                outPath.lineTo(nextPoint.x, nextPoint.y)
                i = k + 1
                continue
            } else if (isNaN(firstArcAngle)) {
                // When only one neighbour's circle intersects, the missing end is placed opposite
                // the other, giving roughly a half circle.
                firstArcAngle = secondArcAngle + PI
            } else if (isNaN(secondArcAngle)) {
                secondArcAngle = firstArcAngle + PI
            }
            val startArcAngle: Float
            // Either way the arc runs from the previous neighbour's intersection toward the next
            // one's. Clockwise goes forward from firstArcAngle, and counter-clockwise uses
            // reversed Bezier curves from near firstArcAngle back to secondArcAngle.
            startArcAngle = if (drawClockWise) {
                firstArcAngle
            } else {
                secondArcAngle
            }

            val sweepAngle = calculateSweepAngle(drawClockWise, firstArcAngle, secondArcAngle)
            // This is a sweep, not an end angle, and addArcToPath uses it as the sweep.
            val endArcAngle = sweepAngle + CLOUD_BORDER_OVERLAP
            lastPoint = point
            addArcToPath(outPath, point, arcRadius, startArcAngle, endArcAngle, drawClockWise)
            i = k + 1
        }
        // A closed path of only two centers is left open.
        if (isClosedPolygon && pointCount >= 3) {
            outPath.close()
        }
        return outPath
    }

    /**
     * Adds an arc to the path, approximated by one cubic Bezier curve per fragment of at most PI/2.
     *
     * For a fragment with the fragment angle q and the start angle q1 (signs of the f terms flipped for
     * negative angles):
     *            f = 1.3333f * tan(q / 4)
     *           x0 = cx + r * cos(q1)
     *           y0 = cy + r * sin(q1)
     *           x1 = cx + r * (cos(q1) - f * sin(q1))
     *           y1 = cy + r * (sin(q1) + f * cos(q1))
     *           x2 = cx + r * (cos(q1 + q) + f * sin(q1 + q))
     *           y2 = cy + r * (sin(q1 + q) - f * cos(q1 + q))
     *           x3 = cx + r * cos(q1 + q)
     *           y3 = cy + r * sin(q1 + q)
     *
     * @param path Path to add the arc to.
     * @param center Arc center.
     * @param radius Radius of the arc.
     * @param startAngle Start angle of the arc in radians.
     * @param sweepAngle Sweep angle of the arc in radians.
     * @param clockwise Flag of direction of the arc.
     */
    @JvmStatic
    fun addBezierArc(
        path: Path,
        center: PointF,
        radius: Float,
        startAngle: Float,
        sweepAngle: Float,
        clockwise: Boolean,
    ) {
        val q2 = calculateCurveFragmentAngle(sweepAngle)
        var firstPoint = true
        val arcFragment = numberOfCurveFragments(sweepAngle)
        // 4/3·(1−cos(q/2))/sin(q/2) equals 4/3·tan(q/4), so q = PI/2 gives f ≈ 0.5523. abs keeps f
        // positive, and the q2 sign branches below choose the direction.
        val f = Math.abs(1.3333334f * (1 - cos((q2 / 2).toDouble())) / sin((q2 / 2).toDouble())).toFloat()
        // Counter-clockwise walks the fragments last to first and emits each curve from its end
        // point to its start. The path therefore runs from startAngle + sweepAngle back to
        // startAngle.
        val range = if (clockwise) (0 until arcFragment) else (arcFragment - 1 downTo 0)
        val first = range.first
        val last = range.last
        val step = range.step
        var i = first
        while ((step > 0 && i <= last) || (step < 0 && i >= last)) {
            val q1 = startAngle + i * q2
            val q1Cos = cos(q1).toFloat()
            val q1PlusP = startAngle + (i + 1) * q2
            val q1PlusPCos = cos(q1PlusP).toFloat()
            val q1Sin = sin(q1).toFloat()
            val q1PlusPSin = sin(q1PlusP).toFloat()
            val x0 = center.x + radius * q1Cos
            val y0 = center.y + radius * q1Sin
            val x1 = if (q2 > 0) {
                center.x + radius * (q1Cos - f * q1Sin)
            } else {
                center.x + radius * (q1Cos + f * q1Sin)
            }
            val y1 = if (q2 > 0) {
                center.y + radius * (q1Sin + f * q1Cos)
            } else {
                center.y + radius * (q1Sin - f * q1Cos)
            }
            val x2 = if (q2 > 0) {
                center.x + radius * (q1PlusPCos + f * q1PlusPSin)
            } else {
                center.x + radius * (q1PlusPCos - f * q1PlusPSin)
            }
            val y2 = if (q2 > 0) {
                center.y + radius * (q1PlusPSin - f * q1PlusPCos)
            } else {
                center.y + radius * (q1PlusPSin + f * q1PlusPCos)
            }
            val x3 = center.x + radius * q1PlusPCos
            val y3 = center.y + radius * q1PlusPSin
            if (clockwise) {
                // The first fragment joins the existing contour with a line, or starts the contour
                // on an empty path.
                if (firstPoint) {
                    if (path.isEmpty) {
                        path.moveTo(x0, y0)
                    } else {
                        path.lineTo(x0, y0)
                    }
                    firstPoint = false
                }
                path.cubicTo(x1, y1, x2, y2, x3, y3)
            } else {
                if (firstPoint) {
                    if (path.isEmpty) {
                        path.moveTo(x3, y3)
                    } else {
                        path.lineTo(x3, y3)
                    }
                    firstPoint = false
                }
                path.cubicTo(x2, y2, x1, y1, x0, y0)
            }
            if (i == last) {
                break
            }
            i += step
        }
    }

    /**
     * Uses the sign of the shoelace sum of the polygon.
     *
     * @param points List of points of the polygon.
     */
    private fun arePointsInClockwiseOrder(points: List<PointF>): Boolean {
        var sum = 0f
        if (points.isNotEmpty()) {
            var last = points[0]
            val count = points.size + 1
            (1 until count).forEach { i ->
                val p = if (i == points.size) points[0] else points[i]
                // This is the shoelace term for the side last→p, and the closing side back to the
                // first point is included. Android's y axis points down, so a positive sum is
                // clockwise on screen: (0,0),(1,0),(1,1),(0,1) sums to 2. Empty or collinear input
                // sums to 0 and counts as clockwise.
                sum += last.x * p.y - last.y * p.x
                last = p
            }
        }
        return sum >= 0
    }

    /**
     * Distributes arc centers along the sides of the polygon.
     *
     * @param points Ordered list of points of a polygon.
     * @param arcRadius Distance between the arc centers.
     * @param isClosedPolygon Flag indicating if polygon is closed.
     */
    private fun computeArcCenterPoints(
        points: List<PointF>,
        arcRadius: Float,
        isClosedPolygon: Boolean,
    ): List<PointF> {
        val filledPoints = ArrayList<PointF>()
        // A closed polygon gets the extra side from the last point back to the first.
        val numberOfPoints = if (isClosedPolygon) points.size + 1 else points.size
        for (i in 1 until numberOfPoints) {
            val point = points[i - 1]
            val point1 = if (i == points.size) points[0] else points[i]
            // Sides shorter than 0.01 on both axes add no centers.
            if (equalTo(point, point1)) {
                continue
            }
            val distance = distanceTo(point, point1)
            // Each side is split into numberOfArcs + 1 equal steps no longer than the spacing, and
            // both end points are emitted. A side of 20 with spacing 7.4375 gives 2 arcs, steps of
            // 6.67, and centers at 0, 6.67, 13.33 and 20.
            val numberOfArcs =
                (
                    distance /
                        arcRadius
                    ).toInt()
            var pointX = point.x
            var pointY = point.y
            val stepX = (point1.x - point.x) / (numberOfArcs + 1)
            val stepY = (point1.y - point.y) / (numberOfArcs + 1)

            for (a in 0 until numberOfArcs + 2) {
                filledPoints.add(PointF(pointX, pointY))
                pointX += stepX
                pointY += stepY
            }
        }
        return filledPoints
    }

    /**
     * This method calculates the distance of two points in two dimensions.
     *
     * @param point1 First point.
     * @param point2 Second point.
     * @return Distance of two points.
     */
    private fun distanceTo(point1: PointF, point2: PointF): Float {
        return MathUtils.getDistanceBetweenPoints(point1.x, point1.y, point2.x, point2.y)
    }

    /**
     * Compares two points.
     *
     * @param point1 First point.
     * @param point2 Second point.
     * @param precision Precision of the comparison.
     * @return True when points are equal or false otherwise.
     */
    private fun equalTo(
        point1: PointF,
        point2: PointF,
        precision: Float = 0.01f,
    ): Boolean {
        // The tolerance applies per axis, so points up to 0.01 apart in both x and y count as
        // equal.
        return abs(point1.x - point2.x) <= precision && abs(point1.y - point2.y) <= precision
    }

    /**
     * Returns flag that shows if provided float is "Not a Number".
     *
     * @param value Value to check
     * @return True when number is not a number, otherwise returns false.
     */
    private fun isNaN(value: Float): Boolean {
        return java.lang.Float.isNaN(value)
    }

    /**
     * Calculates the angle fragment for provided total curve angle.
     *
     * @param curveAngle A curve angle to calculate a fragment for.
     * @return Valid angle fragment.
     */
    private fun calculateCurveFragmentAngle(curveAngle: Float): Float {
        return if (abs(curveAngle) <= PI / 2) {
            curveAngle
        } else {
            curveAngle / numberOfCurveFragments(curveAngle)
        }
    }

    /**
     * Gets the number of fragments a curve needs to be covered by. A fragment means here an angle value step. For
     * angles equal or smaller than PI/2 that is just a single fragment (no additional steps necessary). For bigger
     * angles, there needs to be more steps.
     *
     * @param curveAngle An angle value for a curve.
     * @return Number of angle steps to calculate.
     */
    private fun numberOfCurveFragments(curveAngle: Float): Int {
        // The count is truncated: a sweep of 2.0 gives one fragment of 2.0, and a sweep of 3.5
        // gives two of 1.75. The fragments always add up to the whole sweep.
        return if (abs(curveAngle) <= PI / 2) {
            1
        } else {
            (abs(curveAngle) / (PI / 2)).toInt()
        }
    }

    /**
     * Calculates the angle of an intersection point of the two circles with the given radius around center and
     * to, as seen from center. The angle is measured from the x axis.
     *
     * @param center Arc center.
     * @param to The other point of intersection.
     * @param arcRadius Radius of circle arc.
     * @param drawClockWise Clockwise flag.
     * @return Float rotation angle of calculated point at circle perimeter.
     */
    private fun rotationForCirclesIntersection(
        center: PointF,
        to: PointF,
        arcRadius: Float,
        drawClockWise: Boolean,
    ): Float {
        // Two circles of radius r with centers d apart meet at ±acos(d / 2r) from the line between
        // the centers. d = 7.4375 and r = 4.25 give about 0.505 rad, while d > 2r gives NaN.
        val dAngle = acos(
            sqrt(
                ((center.x - to.x) * (center.x - to.x) + (center.y - to.y) * (center.y - to.y)).toDouble(),
            ) * 0.5f / arcRadius,
        )
        val angle = atan2((to.y - center.y).toDouble(), (to.x - center.x).toDouble()).let { angle ->
            // Normalize an angle to the [0, 2PI) interval.
            if (angle < 0) {
                angle + 2 * PI
            } else {
                angle
            }
        }
        return (
            if (drawClockWise) {
                // The direction flag picks which of the two intersections is returned.
                angle + dAngle
            } else {
                angle - dAngle
            }
            ).toFloat()
    }

    private fun calculateSweepAngle(
        drawClockWise: Boolean,
        firstArcAngle: Float,
        secondArcAngle: Float,
    ): Float {
        // The sweep is measured upward from firstArcAngle to secondArcAngle, adding 2 PI when it
        // would wrap. Angles 5.5 and 1.0 give 2 PI − 4.5 ≈ 1.78.
        return if (drawClockWise) {
            if (firstArcAngle - secondArcAngle > 0) {
                2 * PI.toFloat() - firstArcAngle + secondArcAngle
            } else {
                secondArcAngle - firstArcAngle
            }
        } else {
            if (firstArcAngle - secondArcAngle > 0) {
                firstArcAngle - secondArcAngle
            } else {
                // In counter-clockwise direction, the sweep angle is always positive.
                2 * PI.toFloat() - secondArcAngle + firstArcAngle
            }
        }
    }

    /**
     * Adds an arc to the path, with [Path.arcTo] in clockwise direction and with Bezier curves otherwise.
     *
     * @param drawClockWise A flag describing the direction of the arcs.
     * @param outPath A path to modify.
     * @param point Point at center of the arc.
     * @param radius Radius of the arc.
     * @param endArcAngle Sweep angle of the arc in radians.
     * @param startArcAngle A starting angle of an arc.
     */
    private fun addArcToPath(
        outPath: Path,
        point: PointF,
        radius: Float,
        startArcAngle: Float,
        endArcAngle: Float,
        drawClockWise: Boolean,
    ) {
        if (!drawClockWise) {
            addBezierArc(
                outPath,
                point,
                radius,
                startArcAngle,
                endArcAngle,
                drawClockWise,
            )
        } else {
            // Path.arcTo takes degrees. When the arc does not start at the current point, it
            // connects to it with a line.
            outPath.arcTo(
                RectF(point.x - radius, point.y - radius, point.x + radius, point.y + radius),
                Math.toDegrees(startArcAngle.toDouble()).toFloat(),
                Math.toDegrees(endArcAngle.toDouble()).toFloat(),
            )
        }
    }

    /**
     * Creates a cloudy border path for the ellipse inscribed in the provided rectangle. The ellipse is approximated
     * by a polygon, and the arc centers are distributed evenly along its perimeter.
     *
     * @param rect Bounds of the ellipse. They are inset by the arc radius.
     * @param borderRadius Value the arc radius is calculated from.
     * @param outPath Path where result of this method is stored, or null to create a new one.
     */
    @JvmStatic
    fun createCloudyBorderPathForEllipse(
        rect: RectF,
        borderRadius: Float,
        outPath: Path?,
    ): Path {
        val resultPath: Path = outPath ?: Path()
        resultPath.reset()
        val arcRadius = getArcRadius(borderRadius)
        // inset changes the caller's rect in place, shrinking it by arcRadius on every side. A
        // width or height of zero or less then yields an empty path.
        rect.inset(arcRadius, arcRadius)
        val xRadius = rect.width() / 2
        val yRadius = rect.height() / 2
        if (xRadius <= 0f || yRadius <= 0f) {
            // outPath has already been reset, so it is returned empty.
            return resultPath
        }
        // The arc radius is capped at the smaller semi-axis.
        val expectedArcRadius = Math.min(arcRadius, Math.min(xRadius, yRadius))

        val arcCount = 360
        val shapePoints = ArrayList<PointF>(arcCount + 1)

        val rotationStep = 2f * PI / arcCount
        var rotationAngle = 0f

        val centerX = rect.left + xRadius
        val centerY = rect.top + yRadius

        // This produces 361 points, and the last one, at 2 PI, lands back on the first.
        // computeEllipticArcCenterPoints only visits points 0 to count - 1.
        for (i in 0..arcCount) {
            val x = xRadius * cos(rotationAngle.toDouble()).toFloat()
            val y = yRadius * sin(rotationAngle.toDouble()).toFloat()
            val point = PointF(centerX + x, centerY + y)
            shapePoints.add(point)
            rotationAngle += rotationStep
        }

        val circumference = calculatePolygonPerimeter(shapePoints)
        val proposedUsefulLength =
            expectedArcRadius * CLOUD_BORDER_EFFECT_STEP_RATIO
        // The spacing is stretched so a whole number of arcs fits the perimeter. A perimeter of
        // 100 with 7.4375 gives 13 arcs and a rest of 3.3125, for a spacing of about 7.69.
        val fullArcNumber = (circumference / proposedUsefulLength).toInt()
        val restLengthToDistribute =
            circumference % proposedUsefulLength
        val extraLengthPerArc =
            if (fullArcNumber > 0) {
                restLengthToDistribute / fullArcNumber
            } else {
                0f
            }

        val spaceBetweenArcs = proposedUsefulLength + extraLengthPerArc

        val arcCenters = computeEllipticArcCenterPoints(spaceBetweenArcs, shapePoints, arcCount)
        // Ellipse arcs are always built clockwise.
        return computeCloudPolygonPath(arcCenters, expectedArcRadius, true, true, resultPath)
    }

    /**
     * Distributes arc centers along the closed polygon approximating an ellipse.
     *
     * @param spaceBetweenArcs Distance between the arc centers.
     * @param shapePoints Points of the polygon.
     * @param count Number of polygon sides.
     */
    private fun computeEllipticArcCenterPoints(
        spaceBetweenArcs: Float,
        shapePoints: ArrayList<PointF>,
        count: Int,
    ): List<PointF> {
        val filledPoints: MutableList<PointF> = ArrayList(count)

        var arcNumber = 1
        var offset = 0f
        var pointX: Float
        var pointY: Float
        var nextPoint: PointF
        var previousPoint: PointF
        while (arcNumber <= count) {
            previousPoint = shapePoints[arcNumber - 1]
            // The modulo closes the polygon with the side from point count - 1 back to point 0.
            nextPoint = shapePoints[arcNumber % count]
            val numberOfArcs =
                distanceTo(previousPoint, nextPoint) / spaceBetweenArcs
            // numberOfArcs is fractional, so each step is exactly spaceBetweenArcs long along the
            // side.
            val stepX = (nextPoint.x - previousPoint.x) / numberOfArcs
            val stepY = (nextPoint.y - previousPoint.y) / numberOfArcs
            // offset is how far into this side the first center lies. It is carried over from the
            // previous side so the spacing stays even across corners.
            pointX = previousPoint.x + stepX / spaceBetweenArcs * offset
            pointY = previousPoint.y + stepY / spaceBetweenArcs * offset
            while ((stepX <= 0 && pointX >= nextPoint.x) || (stepX >= 0 && pointX <= nextPoint.x)) {
                if ((stepY <= 0 && pointY >= nextPoint.y) || (stepY >= 0 && pointY <= nextPoint.y)) {
                    filledPoints.add(PointF(pointX, pointY))
                    pointX += stepX
                    pointY += stepY
                } else {
                    break
                }
            }
            // This converts the overshoot past nextPoint into a length along the side. If no
            // center fitted, offset just drops by the side length: offset 5 on a side of 2 leaves
            // 3.
            offset = abs(nextPoint.x - pointX) * (spaceBetweenArcs / abs(stepX))
            arcNumber++
        }
        return filledPoints
    }

    /**
     * Calculates the perimeter of the closed polygon.
     *
     * @param points Points of the polygon.
     * @return Perimeter of the polygon.
     */
    private fun calculatePolygonPerimeter(points: List<PointF>): Float {
        var perimeter = 0f
        if (points.isNotEmpty()) {
            var start = points[0]
            val numberOfArcs = points.size + 1
            for (pointIndex in 1 until numberOfArcs) {
                val end = if (pointIndex == points.size) points[0] else points[pointIndex]
                perimeter += distanceTo(start, end)
                start = end
            }
        }
        return perimeter
    }

    @JvmStatic
    fun createCloudyBorderPathForRectangle(rect: RectF, borderRadius: Float, outPath: Path?): Path {
        return run {
            val arcRadius = getArcRadius(borderRadius)
            // inset changes the caller's rect in place. Corners are listed top-left, top-right,
            // bottom-right, bottom-left, which is clockwise on screen.
            rect.inset(arcRadius, arcRadius)
            val polyPoints = ArrayList<PointF>(4)
            polyPoints.add(PointF(rect.left, rect.top))
            polyPoints.add(PointF(rect.right, rect.top))
            polyPoints.add(PointF(rect.right, rect.bottom))
            polyPoints.add(PointF(rect.left, rect.bottom))

            createCloudyBorderPathForPolygon(polyPoints, borderRadius, outPath)
        }
    }

    /**
     * Creates a cloudy border path for the polygon. Arc centers are distributed along the sides of the polygon,
     * and neighbouring arcs are joined at the intersections of their circles.
     *
     * @param points Points of the polygon.
     * @param borderRadius Value the arc radius is calculated from.
     * @param outPath Path where result of this method is stored.
     * @param isClosedPolygon Flag indicating if polygon needs to be closed.
     * @return Path that can be used to draw the polygon with arcs in the calculated locations.
     */
    @JvmStatic
    fun createCloudyBorderPathForPolygon(
        points: List<PointF>,
        borderRadius: Float,
        outPath: Path?,
        isClosedPolygon: Boolean = true,
    ): Path {
        val resultPath: Path = outPath ?: Path()
        // As in the ellipse variant, outPath is always cleared first.
        resultPath.reset()

        val arcRadius = getArcRadius(borderRadius)

        // Fewer than three points are drawn as an open path.
        val shouldClosePath = isClosedPolygon && points.size >= 3
        val drawClockWise = arePointsInClockwiseOrder(points)

        val spaceBetweenArcs = arcRadius * CLOUD_BORDER_EFFECT_STEP_RATIO
        val filledPoints = computeArcCenterPoints(points, spaceBetweenArcs, shouldClosePath)
        return computeCloudPolygonPath(filledPoints, arcRadius, drawClockWise, shouldClosePath, resultPath)
    }

    @JvmStatic
    fun getArcRadius(borderRadius: Float) = CLOUD_BORDER_EFFECT_BASE_RADIUS * borderRadius
}
