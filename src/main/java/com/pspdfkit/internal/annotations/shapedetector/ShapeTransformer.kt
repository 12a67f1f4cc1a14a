/*
 * Converts an ink annotation that has been matched to a shape template into the matching shape
 * annotation on the same page, or returns null when the strokes don't fit that template.
 * transformInkAnnotation picks the path by template. Rectangle and circle go to
 * transformSimpleShape, which copies the ink's bounding box. The three line templates go to
 * transformLine, which builds a LineAnnotation from stroke endpoints. Any other template gives
 * null, and the object keeps no state.
 */
package com.pspdfkit.internal.annotations.shapedetector

import android.graphics.PointF
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation

internal object ShapeTransformer {

    @JvmStatic
    fun transformInkAnnotation(
        annotation: InkAnnotation,
        shapeTemplateIdentifier: ShapeTemplateIdentifier
    ): ShapeAnnotation? {
        return when (shapeTemplateIdentifier) {
            ShapeTemplateIdentifier.RECTANGLE,
            ShapeTemplateIdentifier.CIRCLE -> transformSimpleShape(annotation, shapeTemplateIdentifier)
            ShapeTemplateIdentifier.LINE,
            ShapeTemplateIdentifier.LINE_ARROW_START,
            ShapeTemplateIdentifier.LINE_ARROW_END -> transformLine(annotation, shapeTemplateIdentifier)
            else -> null
        }
    }

    private fun transformLine(inkAnnotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): LineAnnotation? {
        val inkLines = inkAnnotation.lines
        if (inkLines.isEmpty()) return null

        // Arrow handling needs at least two strokes, so a single stroke with an arrow template
        // becomes a plain line with no line ends.
        val isMultiLine = inkLines.size >= 2
        val hasArrowEnd = isMultiLine && shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_END
        val hasArrowStart = isMultiLine && shapeTemplateIdentifier == ShapeTemplateIdentifier.LINE_ARROW_START

        // Both the first and the last stroke need at least one point.
        if (inkLines.first().isEmpty() || inkLines.last().isEmpty()) return null

        val start = inkLines.first().first()
        val end = inkLines.last().last()

        val line: LineAnnotation =
            if (hasArrowEnd || hasArrowStart) {
                // With an end arrow, the first stroke is the shaft and the rest form the head.
                // With a start arrow, the last stroke is the shaft. For example, strokes [A..B]
                // and [head] under LINE_ARROW_END give a line from A to B with an open arrow at B.
                val lineToInvestigate = if (hasArrowEnd) inkLines.first() else inkLines.last()
                if (lineToInvestigate.size < 2) return null
                LineAnnotation(
                    inkAnnotation.pageIndex,
                    lineToInvestigate.first(),
                    lineToInvestigate.last()
                )
            } else if (inkLines.size == 1) {
                LineAnnotation(
                    inkAnnotation.pageIndex,
                    start,
                    end
                )
            } else {
                // Several strokes under the plain LINE template give no line.
                return null
            }

        if (hasArrowEnd) {
            line.setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
        } else if (hasArrowStart) {
            line.setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
        }
        return line
    }

    private fun transformSimpleShape(
        inkAnnotation: InkAnnotation,
        shapeTemplateIdentifier: ShapeTemplateIdentifier
    ): ShapeAnnotation? {
        val inkLines = inkAnnotation.lines
        // Zero strokes or several strokes give null; the single stroke must also hold at least two
        // points.
        if (inkLines.size != 1) return null

        val inkLine = inkLines.firstOrNull()
        if (inkLine == null || inkLine.size < 2) return null

        return when (shapeTemplateIdentifier) {
            ShapeTemplateIdentifier.RECTANGLE -> SquareAnnotation(
                inkAnnotation.pageIndex,
                inkAnnotation.boundingBox
            )
            ShapeTemplateIdentifier.CIRCLE -> CircleAnnotation(
                inkAnnotation.pageIndex,
                inkAnnotation.boundingBox
            )
            else -> null
        }
    }
}
