package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF

/**
 * Rotates given list of points by given angle according to the center point.
 *
 * Points will be returned in the same order in which they were provided.
 *
 * @param pointsToRotate list of points that should be rotated
 * @param centrePoint center point for rotation
 * @param degrees angle expressed in degrees
 *
 * @return List of the rotated points.
 */
internal fun rotatePoints(pointsToRotate: List<PointF>, centrePoint: PointF, degrees: Float): List<PointF> {
    if (pointsToRotate.isEmpty()) {
        // Empty input is returned as the same list instance, not a copy.
        return pointsToRotate
    }

    val rotationMatrix = Matrix()
    rotationMatrix.postRotate(degrees, centrePoint.x, centrePoint.y)

    val rotatedPoints = ArrayList<PointF>(pointsToRotate.size)
    for (pointToRotate in pointsToRotate) {
        // mapPoints rewrites the array in place, so each point gets a fresh x,y array and the
        // input PointF objects are never modified.
        val floatPointsHolder = floatArrayOf(pointToRotate.x, pointToRotate.y)
        rotationMatrix.mapPoints(floatPointsHolder)
        rotatedPoints.add(PointF(floatPointsHolder[0], floatPointsHolder[1]))
    }

    return rotatedPoints
}
