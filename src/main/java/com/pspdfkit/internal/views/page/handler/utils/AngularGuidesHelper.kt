package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.page.handler.styling.ShapeDrawingHelpersStyle
import com.pspdfkit.preferences.PSPDFKitPreferences
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Helper to show angular guides with certain angles.
 *
 * If the angle between the start point and the end point is near one of the supported angles, the guide is shown,
 * and once the end point is within the given threshold of the guide, it can be snapped to that angle.
 *
 * The guides are drawn via [drawGuides] and [drawSelfGuides], and the snapping point is retrieved via
 * [getSnappingPointForHelperLines], or via [getSnappingPointForHelperLinesWithOffset] when an offset has to be applied.
 */
internal class AngularGuidesHelper(val context: Context) {

    /**
     * Indicates whether guides path should be visible.
     */
    var isGuidedPathVisible = false
        set(value) {
            field = value
        }

    /**
     * The snapping point on one of supported angles.
     *
     * The point needs to be in the close proximity of drawing guide line,
     * and the distance between the end point and the guide line needs to be within [guideSnapAllowance]
     */
    private var snappingPoint: PointF? = null

    /** The snapping point on one of the [selfGuideAngles] relative to a previously drawn point. */
    private var selfSnappingPoint: PointF? = null

    private val shapeDrawingHelpersStyle = ShapeDrawingHelpersStyle(context)

    /** The angles on which the point will be snapped. */
    private var supportedAngles: List<Double> = listOf(0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0, 360.0)

    /** The guide angles for snapping to self. */
    private var selfGuideAngles = listOf(0.0, 90.0, 180.0, 270.0, 360.0)

    /**
     * Extra length, in view pixels, that each guide is drawn behind the start point and past the
     * dragged length, so the line reaches beyond the visible area; onDraw clips it.
     */
    private val helperLinePadding = 2500

    /** Maximum distance within which a point is snapped to a guide. */
    private val guideSnapAllowance = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

    private val guidePath = Path()

    private val guidePaint = Paint().apply {
        color = shapeDrawingHelpersStyle.helperLineColor
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
    }

    private val pspdfKitPreferences = PSPDFKitPreferences.get(context)

    private fun distance(first: PointF, second: PointF): Double {
        return sqrt((first.x - second.x).toDouble().pow(2.0) + (first.y - second.y).toDouble().pow(2.0))
    }

    /** Get the angle between two points. Returns angle in degrees from 0 to 360 degrees. */
    private fun getAngle(start: PointF, end: PointF): Double {
        val delta_x = end.x - start.x
        val delta_y = end.y - start.y
        // The y has to be reverted since it grows downwards in view coordinates.
        val theta_radians = Math.atan2(-delta_y.toDouble(), delta_x.toDouble())

        // atan2 of the flipped y gives the upward angle, and this when negates it again and wraps
        // it into (0, 360]. The result runs clockwise on screen from +x, matching the cos/sin used
        // in view coordinates. Example: end 10 px right and 10 px down gives atan2(-10, 10) =
        // -45°, returned as 45°. A purely rightward drag (theta 0) returns 360, not 0.
        val finalTheta: Double = when {
            theta_radians < 0 -> abs(theta_radians)
            else -> (2 * Math.PI) - theta_radians
        }

        return Math.toDegrees(finalTheta)
    }

    /** Updates the guide line and the snapping point retrieved via [getSnappingPointForHelperLines]. */
    fun drawGuides(startValues: PointF, endValues: PointF) {
        // With smart guides off, the path and snapping point are left as they were;
        // getSnappingPointForHelperLinesWithOffset ignores them in that case.
        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            return
        }
        // Only the similar-angle snapping point is cleared here; the guide path and the self
        // snapping point stay.
        if (!isGuidedPathVisible) {
            snappingPoint = null
            return
        }

        val angle = getAngle(startValues, endValues)

        var supportedAngleNear = false

        // In case moving point is in some of the supported angles range, show the helper line.
        for (supportedAngle in supportedAngles) {
            // The window is 5 degrees either side, exclusive. Neighbouring supported angles are 45
            // degrees apart, and 0 and 360 cover both sides of the wrap-around, so at most one
            // angle matches and the loop stops there.
            if (supportedAngle < (angle + 5) && supportedAngle > (angle - 5)) {
                supportedAngleNear = true

                val length = sqrt((endValues.x - startValues.x).toDouble().pow(2.0) + (endValues.y - startValues.y).toDouble().pow(2.0))
                val helperSnappingPoint: PointF?

                val supportedAngleInRadians = supportedAngle * (Math.PI / 180.0)

                // The guide runs along the supported angle from helperLinePadding behind the start
                // to helperLinePadding beyond the current drag length.
                val startX = startValues.x - (helperLinePadding * cos(supportedAngleInRadians)).toFloat()
                val startY = startValues.y - (helperLinePadding * sin(supportedAngleInRadians)).toFloat()
                val endX = startValues.x + ((helperLinePadding + length) * cos(supportedAngleInRadians)).toFloat()
                val endY = startValues.y + ((helperLinePadding + length) * sin(supportedAngleInRadians)).toFloat()

                val distance = MathUtils.getDistanceBetweenPointAndLine(endValues.x, endValues.y, startX, startY, endX, endY)

                // Reset before the threshold check, so an angle inside the window whose guide is
                // too far from the end point shows no line.
                guidePath.reset()
                if (distance < guideSnapAllowance) {
                    guidePath.moveTo(startX, startY)
                    guidePath.lineTo(endX, endY)

                    // The snapped point keeps the drag length but lies on the supported angle.
                    // Example: start (0, 0), end (100, 5) gives about 2.9°, matching 0°; length ≈
                    // 100.12, so the snap point is (100.12, 0), 5 px from the end point.
                    helperSnappingPoint = PointF(
                        startValues.x + (length * cos(supportedAngleInRadians)).toFloat(),
                        startValues.y + (length * sin(supportedAngleInRadians)).toFloat(),
                    )
                } else {
                    helperSnappingPoint = null
                }

                snappingPoint = helperSnappingPoint
                break
            }
        }

        if (!supportedAngleNear) {
            snappingPoint = null
            guidePath.reset()
        }
    }

    /**
     * This has to be used when scale is changed. Points coordinates has to be adjusted,
     * so that smart guides Angle calculation can work.
     */
    fun drawScaleAdjustedSelfGuides(startPoint: PointF, endPoint: PointF, points: List<PointF>, scale: Float) {
        // Only the stored points are scaled; startPoint and endPoint are passed on as given, so
        // they must already be in scaled coordinates.
        val adjustedDrawnPoints = points.map {
            PointF(it.x * scale, it.y * scale)
        }
        drawSelfGuides(startPoint, endPoint, adjustedDrawnPoints)
    }

    /** Draw the guides based on [selfGuideAngles] based on the previously drawn points. */
    fun drawSelfGuides(startPoint: PointF, endPoint: PointF, points: List<PointF>) {
        // Needs at least three points. The loop leaves out the last point, and a point equal to
        // startPoint is skipped too.
        if (!pspdfKitPreferences.isSmartGuidesEnabled || !isGuidedPathVisible || points.size <= 2) return

        for (i in 0..points.size - 2) {
            val point = points[i]

            if (startPoint == point) continue

            // Angle from the moving end point to the earlier point, so a match means both lie
            // nearly on one horizontal or vertical line.
            val angle = getAngle(endPoint, point)

            /** In case moving point is in some of the supported angles range, show the helper line. */
            for (supportedAngle: Double in selfGuideAngles) {
                val supportedAngleInRadians = supportedAngle * (Math.PI / 180.0)

                if (supportedAngle < (angle + 5) && supportedAngle > (angle - 5)) {
                    val length = distance(endPoint, point)

                    // Places the end point on the horizontal or vertical through point, at the
                    // same distance. Example: point (0, 0), end (100, 3) gives about 181.7°,
                    // matching 180°; length ≈ 100.05, so the snap point is (100.05, 0).
                    val x = (point.x - (length * cos(supportedAngleInRadians)).toFloat())
                    val y = (point.y - (length * sin(supportedAngleInRadians)).toFloat())

                    val snappingPoint = PointF(x, y)

                    val distance = distance(snappingPoint, endPoint)

                    if (distance < guideSnapAllowance) {
                        // The path is not reset here, so this segment is added to whatever
                        // drawGuides left in it.
                        guidePath.moveTo(point.x, point.y)
                        guidePath.lineTo(x, y)
                        selfSnappingPoint = snappingPoint
                    } else {
                        selfSnappingPoint = null
                    }

                    // The first earlier point and angle that match decide the result; no later
                    // ones are checked.
                    return
                }
            }
        }
    }

    /**
     * Returns the snapping point for the [pointF] point. The snapping works for [similarity snaps][supportedAngles], and
     * optionally for [self-snaps][selfGuideAngles]. If both exist, the closer will be picked.
     * In case there is no snapping point within [guideSnapAllowance], the same [pointF] will be returned.
     */
    fun getSnappingPointForHelperLines(pointF: PointF): PointF {
        return getSnappingPointForHelperLinesWithOffset(pointF, 0f, 0f)
    }

    /**
     * Returns the snapping point for the [pointF] point, with the offset [tapDiffX] and [tapDiffY]
     * applied to the snapping points. Same as [getSnappingPointForHelperLines], otherwise.
     */
    fun getSnappingPointForHelperLinesWithOffset(
        pointF: PointF,
        tapDiffX: Float,
        tapDiffY: Float,
    ): PointF {

        /**
         * The snapping points are moved by the offset before their distance to [pointF] is checked.
         */
        if (pspdfKitPreferences.isSmartGuidesEnabled) {
            // offset() moves the stored points themselves, so the shift stays in them until they
            // are replaced, and the returned point is that same stored instance.
            val similarAngleSnappingOffset = snappingPoint
            val selfAngleSnappingOffset = selfSnappingPoint
            if (similarAngleSnappingOffset != null && selfAngleSnappingOffset != null) {
                similarAngleSnappingOffset.offset(tapDiffX, tapDiffY)
                selfAngleSnappingOffset.offset(tapDiffX, tapDiffY)
                val distance = distance(similarAngleSnappingOffset, pointF)
                // The closer candidate wins, and on equal distance the self snap is chosen. Either
                // one is returned only within guideSnapAllowance; otherwise the result is pointF.
                return if (distance < distance(selfAngleSnappingOffset, pointF)) {
                    similarAngleSnappingOffset.takeIf { distance <= guideSnapAllowance } ?: pointF
                } else {
                    selfAngleSnappingOffset.takeIf { distance(it, pointF) <= guideSnapAllowance } ?: pointF
                }
            }
            // Reached only when at most one of the two snapping points is set.
            snappingPoint?.let {
                it.offset(tapDiffX, tapDiffY)
                return it.takeIf { distance(it, pointF) <= guideSnapAllowance } ?: pointF
            }
            selfSnappingPoint?.let {
                it.offset(tapDiffX, tapDiffY)
                return it.takeIf { distance(it, pointF) <= guideSnapAllowance } ?: pointF
            }
        }

        return pointF
    }

    fun hideGuides() {
        guidePath.reset()
    }

    fun onDraw(canvas: Canvas, localVisibleRect: Rect) {
        if (!guidePath.isEmpty) {
            // Save and restore keep the clip to localVisibleRect from affecting later drawing on
            // the canvas.
            canvas.save()
            canvas.clipRect(localVisibleRect)
            canvas.drawPath(guidePath, guidePaint)
            canvas.restore()
        }
    }
}
