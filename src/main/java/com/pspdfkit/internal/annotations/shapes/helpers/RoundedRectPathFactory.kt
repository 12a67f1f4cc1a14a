/*
 * Builds a closed Android Path around a rectangle, either as four straight edges or as straight
 * edges joined by elliptical corners drawn with cubic Bezier curves. Both radii are first clamped
 * so that the corners of one side can never overlap. The contour is drawn into the given outPath
 * if there is one, otherwise into a new Path, and that path is returned.
 */
@file:JvmName("RoundedRectPathFactory")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.internal.utilities.MathUtils

/**
 * Creates a rounded rect path.
 */
fun createRoundedRectPath(rect: RectF, radiusX: Float, radiusY: Float, outPath: Path?): Path = rect.run {
    val minX = left
    val minY = top
    val maxX = right
    val maxY = bottom

    // Negative radii become 0, and a radius larger than half the side is capped. For example, a
    // 100x40 rect with radiusY 30 gets radiusYClamped 20, so the left and right straight edges
    // shrink to zero length.
    val radiusXClamped = MathUtils.clamp(radiusX, 0f, (maxX - minX) / 2f)
    val radiusYClamped = MathUtils.clamp(radiusY, 0f, (maxY - minY) / 2f)

    val path = outPath ?: Path()

    // The plain quad is used only when both radii are zero. If just one radius is zero, the Bezier
    // branch still runs and its curves flatten into straight segments.
    if (radiusXClamped == 0f && radiusYClamped == 0f) {

        // Simple quad case.
        path.moveTo(minX, maxY)
        path.lineTo(minX, minY)
        path.lineTo(maxX, minY)
        path.lineTo(maxX, maxY)
        path.close()

    } else {

        // Control point factor for approximating a quarter circle with a cubic Bezier curve.
        val circleApproximationFactor = 0.5522847f
        // This is the distance from the corner to each control point. With radius 10 it is about
        // 4.48, which puts the control point about 5.52 along the edge from the arc's endpoint.
        val deltaX = radiusXClamped * (1f - circleApproximationFactor)
        val deltaY = radiusYClamped * (1f - circleApproximationFactor)

        // Draw shape in clock-wise order.
        // Start at the bottom left corner + radius.
        path.moveTo(minX + radiusXClamped, maxY)
        path.cubicTo(minX + deltaX, maxY, minX, maxY - deltaY, minX, maxY - radiusYClamped)
        path.lineTo(minX, minY + radiusYClamped)
        path.cubicTo(minX, minY + deltaY, minX + deltaX, minY, minX + radiusXClamped, minY)
        path.lineTo(maxX - radiusXClamped, minY)
        path.cubicTo(maxX - deltaX, minY, maxX, minY + deltaY, maxX, minY + radiusYClamped)
        path.lineTo(maxX, maxY - radiusYClamped)
        path.cubicTo(maxX, maxY - deltaY, maxX - deltaX, maxY, maxX - radiusXClamped, maxY)
        path.lineTo(minX + radiusXClamped, maxY)
        path.close()
    }

    return path
}
