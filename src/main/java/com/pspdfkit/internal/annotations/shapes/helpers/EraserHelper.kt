@file:JvmName("EraserHelper")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.pow

/**
 * Performs eraser strokes on shape annotation strokes.
 */
internal fun eraseLines(lines: List<List<PointF>>, strokeWidth: Float, eraserRadius: Float,
    vararg erasedPoints: PointF): List<List<PointF>> {
    // Squared distances avoid a square root. Half the stroke width is added so a point is erased
    // once the eraser touches the stroke's edge. For example, radius 10 and width 4 give 144.
    val totalRadiusSquared = (eraserRadius + strokeWidth / 2).pow(2)

    val newLines = ArrayList<List<PointF>>(lines.size)

    // This will store indexes of points to be removed.
    val tempRemoveIndexes = ArrayList<Int>()

    for (line in lines) {

        tempRemoveIndexes.clear()

        for (i in 0 until line.size) {
            for (erasePoint in erasedPoints) {
                if (MathUtils.getDistanceBetweenPointsSqr(line[i].x, line[i].y, erasePoint.x, erasePoint.y) < totalRadiusSquared) {
                    tempRemoveIndexes.add(i)
                    // Stop at the first hit, so each index is recorded once and the list stays
                    // ascending.
                    break
                }
            }
        }

        if (tempRemoveIndexes.isEmpty()) {
            // No modifications for this line, it stays the same.
            newLines.add(line)
            continue
        }

        // Split the original strokes into multiple smaller strokes:
        var startIndex = 0
        // Adjacent removed indexes give empty ranges, which are skipped. Each piece is a subList
        // view of the original line.
        for (removeIndex in tempRemoveIndexes) {
            if (removeIndex - startIndex > 0) {
                newLines.add(line.subList(startIndex, removeIndex))
            }
            startIndex = removeIndex + 1
        }

        // Add last part:
        if (startIndex < line.size) {
            newLines.add(line.subList(startIndex, line.size))
        }
    }

    return newLines
}
