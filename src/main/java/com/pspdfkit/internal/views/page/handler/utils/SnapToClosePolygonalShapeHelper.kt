/*
 * Draws an X-shaped cross hint centred on a given point, but only while the snap-to-self
 * preference is enabled, and exposes the snapping threshold and that preference to callers. The
 * paint takes its color from the shared helper-line style and its stroke width from a dimension
 * resource. The two paths and the matrix are reused across draws, so each onDraw resets them
 * before building the cross.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.views.page.handler.styling.ShapeDrawingHelpersStyle
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Helps with shape finishing for shapes that are drawn by taking points.
 */
internal class SnapToClosePolygonalShapeHelper(context: Context) {

    private val crossShapeSize = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_cross_size)

    private val crossHintPaint = Paint()

    private val crossHintPath = Path()

    private val transformationMatrix = Matrix()

    private val crossScaledPath = Path()

    val snappingThreshold = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

    private val shapeDrawingHelpersStyle = ShapeDrawingHelpersStyle(context)

    private val pspdfKitPreferences = PSPDFKitPreferences.get(context)

    init {
        crossHintPaint.color = shapeDrawingHelpersStyle.helperLineColor
        crossHintPaint.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
        crossHintPaint.style = Paint.Style.STROKE
    }

    /**
     * Indicates whenever snap to self is enabled
     */
    val isSnapToSelfEnabled
        get() = pspdfKitPreferences.isSnapToSelfEnabled()

    /** Draws the cross hint centered at [point], adjusted to the given [scale]. */
    fun onDraw(canvas: Canvas, point: PointF, scale: Float) {
        if (!pspdfKitPreferences.isSnapToSelfEnabled()) {
            return
        }

        crossHintPath.reset()
        crossScaledPath.reset()

        // Dividing by scale here and scaling the path by the same factor later keeps the cross's
        // half-extent at crossShapeSize after the transform. For example, size 10 at scale 2 gives
        // half-arms of 5, which scale back to 10.
        val shapeSizeAdjusted = crossShapeSize / scale

        crossHintPath.moveTo(point.x - shapeSizeAdjusted, point.y - shapeSizeAdjusted)
        crossHintPath.lineTo(point.x + shapeSizeAdjusted, point.y + shapeSizeAdjusted)
        crossHintPath.moveTo(point.x + shapeSizeAdjusted, point.y - shapeSizeAdjusted)
        crossHintPath.lineTo(point.x - shapeSizeAdjusted, point.y + shapeSizeAdjusted)

        // At scale 1 the unscaled path is drawn directly, which skips the matrix transform and the
        // second path.
        if (scale == 1f) {
            canvas.drawPath(crossHintPath, crossHintPaint)
        } else {
            transformationMatrix.setScale(scale, scale)
            DrawingUtils.transformPath(crossHintPath, crossScaledPath, transformationMatrix)
            canvas.drawPath(crossScaledPath, crossHintPaint)
        }
    }
}
