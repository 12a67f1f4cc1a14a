/*
 * Positions the scale and rotation handles, draws the rotated outline and drives drag rotation for
 * a selection of exactly one annotation, working in the selection layout's pixel space around its
 * center. setSelectedViews fits the annotation's content size into the child bounding box and
 * stores it in scaledContentSize, which all later geometry reads. During a drag,
 * rotateAnnotationTo records a baseline on ACTION_DOWN, keeps the live angle in currentRotation,
 * turns the view by the change since the drag began and re-lays out the handles.
 * applyChangesToAnnotation then writes the angle into the annotation and sets the three angle
 * fields back to NaN. Calls therefore need to run in this order: select, ACTION_DOWN, moves,
 * apply.
 */
package com.pspdfkit.internal.views.annotations.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView
import com.pspdfkit.utils.Size
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal class SelectionRotationHandler(private val annotationSelectionLayout: AnnotationSelectionLayout) {

    /**
     * Filled by getChildBoundingBox in getScaledContentSize, so each call overwrites the previous
     * result.
     */
    private val reuseRect = Rect()

    /**
     * Holds the layout's left, top, right and bottom during a drag so its center can be taken.
     */
    private val visibleReuseRect = Rect()

    /**
     * Buffer for the content-size lookup in rotateAnnotationTo; only its null or non-null result
     * is used there.
     */
    private val contentSizeReuse = RectF()

    /**
     * Buffer passed to the annotation's content-size lookup in getContentSize, shared by every
     * caller of that helper.
     */
    private val inferredContentSizeReuse = RectF()

    private var selectedViews: List<AnnotationView<Annotation>> = emptyList()
    /**
     * Unrotated content size scaled to fit the child bounding box. Corner, handle and content-rect
     * geometry all read it, so it must be refreshed whenever the selection or its box changes.
     */
    private var scaledContentSize = RectF()

    /**
     * The radius of the scale handle drawable in pixels.
     */
    private var scaleHandleRadius = 0
    /**
     * When true, the handle drawables turn with the live drag angle, and after apply their initial
     * rotation is set to the new angle.
     */
    private var rotationAffectsScaleHandleDrawables = true

    // In radians, NaN means no rotation.
    private var currentRotation = Double.NaN

    // In radians, the rotation of the annotation at the start of the rotation operation; NaN when not rotating.
    private var initialAnnotationRotation = Double.NaN

    // In radians, NaN means no touch rotation reference point.
    private var initialTouchedRotation = Double.NaN

    /**
     * False for an empty selection, for more than one view, or when the single view has no bound
     * annotation.
     */
    val isRotationSupported: Boolean
        get() {
            val annotationView = selectedViews.singleOrNull() ?: return false
            return annotationView.annotation?.isUiRotationSupported ?: false
        }

    /**
     * With exactly one view this fills scaledContentSize and resets the handle drawables.
     * getScaledContentSize throws IllegalArgumentException if that view has no annotation.
     */
    fun setSelectedViews(selectedViews: Array<AnnotationView<Annotation>>) {
        this.selectedViews = selectedViews.toList()

        selectedViews.singleOrNull()?.let {
            scaledContentSize.set(getScaledContentSize(it))
            applyInitialRotationToScaleHandleDrawables(it)
        }
    }

    /**
     * Clears the selected views. Should be called when the selection is cleared.
     */
    fun clearSelectedViews() {
        selectedViews = emptyList()
        scaledContentSize.setEmpty()
    }

    /**
     * The drawables start at the stored angle in degrees and their live offset goes back to 0. A
     * later drag then only adds the change since the drag began.
     */
    private fun applyInitialRotationToScaleHandleDrawables(annotationView: AnnotationView<*>) {
        annotationView.annotation?.let {
            annotationSelectionLayout.setScaleHandleDrawableInitialRotation(it.internal.rotation.toFloat())
            annotationSelectionLayout.setScaleHandleDrawableRotation(0f)
        } ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")
    }

    fun applyTheme(scaleHandleRadius: Int, rotationAffectsScaleHandleDrawables: Boolean) {
        this.scaleHandleRadius = scaleHandleRadius
        this.rotationAffectsScaleHandleDrawables = rotationAffectsScaleHandleDrawables
    }

    /**
     * Returns the live drag angle while a drag is in progress, otherwise the stored rotation in
     * radians (for example 90 degrees gives π/2).
     */
    private fun getRotationInRad(annotation: Annotation) =
        if (currentRotation.isNaN()) {
            Math.toRadians(annotation.internal.rotation.toDouble())
        } else {
            currentRotation
        }

    private fun getPageRotation(annotation: Annotation) = annotation.internal.pageRotation

    /**
     * Moves the selection handles locations to the final locations they should be (rotated with the annotation).
     */
    fun layoutScaleHandles(scaleHandleCenters: Map<ScaleHandle, Point>) {
        if (isRotationSupported.not()) {
            return
        }

        // Integer division, so an odd width such as 201 puts the center at 100.
        val childHorizontalCenter = (annotationSelectionLayout.measuredWidth / 2)
        val childVerticalCenter = (annotationSelectionLayout.measuredHeight / 2)
        val annotationView = selectedViews[0]
        val annotation = annotationView.annotation ?: return
        val rotationInRad = getRotationInRad(annotation)
        val pageRotation = getPageRotation(annotation)
        // scaledWidth takes the content width when needsFlippedContentSize() is true and the
        // content height otherwise. scaledHeight takes the other dimension. scaledWidth sets the
        // distance along the up axis and scaledHeight the distance along the side axis.
        val scaledWidth = if (annotation.internal.needsFlippedContentSize()) scaledContentSize.width() else scaledContentSize.height()
        val scaledHeight = if (annotation.internal.needsFlippedContentSize()) scaledContentSize.height() else scaledContentSize.width()

        // The direction rotation − π/2 points up on screen when the rotation is 0, because y grows
        // downward. With rotation 0, scaledWidth 100 and radius 10, the padding is 60 and the
        // distance is 110, so the handle lands at (cx, cy − 110).
        val rotationHandleX = childHorizontalCenter + (cos(rotationInRad - Math.PI / 2) * (getRotationHandlePadding() + scaledWidth / 2))
        val rotationHandleY = childVerticalCenter + (sin(rotationInRad - Math.PI / 2) * (getRotationHandlePadding() + scaledWidth / 2))
        scaleHandleCenters[ScaleHandle.ROTATION]?.set(rotationHandleX.toInt(), rotationHandleY.toInt())

        val rotatedCorners = getRotatedCorners(annotationView)
        if (annotation is FreeTextAnnotation) {
            // For free text the corner handles follow the rotated outline, with the corners
            // shifted by page rotation. At page rotation 90 the offset is 3, so TOP_LEFT gets
            // corners[3] and TOP_RIGHT gets corners[0].
            val pageRotationCornerOffset = RotationHelper.getPageRotationCornerOffset(pageRotation)
            scaleHandleCenters[ScaleHandle.TOP_LEFT]?.set(rotatedCorners[(0 + pageRotationCornerOffset) % 4].x.toInt(), rotatedCorners[(0 + pageRotationCornerOffset) % 4].y.toInt())
            scaleHandleCenters[ScaleHandle.TOP_RIGHT]?.set(rotatedCorners[(1 + pageRotationCornerOffset) % 4].x.toInt(), rotatedCorners[(1 + pageRotationCornerOffset) % 4].y.toInt())
            scaleHandleCenters[ScaleHandle.BOTTOM_RIGHT]?.set(rotatedCorners[(2 + pageRotationCornerOffset) % 4].x.toInt(), rotatedCorners[(2 + pageRotationCornerOffset) % 4].y.toInt())
            scaleHandleCenters[ScaleHandle.BOTTOM_LEFT]?.set(rotatedCorners[(3 + pageRotationCornerOffset) % 4].x.toInt(), rotatedCorners[(3 + pageRotationCornerOffset) % 4].y.toInt())
        } else {
            // For other types the corner handles sit on the axis-aligned box around the rotated
            // corners. For a square turned 45 degrees they land outside its tips rather than on
            // them.
            var minX = rotatedCorners[0].x
            var minY = rotatedCorners[0].y
            var maxX = rotatedCorners[0].x
            var maxY = rotatedCorners[0].y

            for ((x, y) in rotatedCorners) {
                minX = min(x, minX)
                minY = min(y, minY)
                maxX = max(x, maxX)
                maxY = max(y, maxY)
            }

            scaleHandleCenters[ScaleHandle.TOP_LEFT]?.set(minX.toInt(), minY.toInt())
            scaleHandleCenters[ScaleHandle.TOP_RIGHT]?.set(maxX.toInt(), minY.toInt())
            scaleHandleCenters[ScaleHandle.BOTTOM_LEFT]?.set(minX.toInt(), maxY.toInt())
            scaleHandleCenters[ScaleHandle.BOTTOM_RIGHT]?.set(maxX.toInt(), maxY.toInt())
        }

        // The top and bottom handles are mirrored through the center. With rotation 0, scaledWidth
        // 100 and radius 10, they sit at cy − 60 and cy + 60.
        val sideHandleDistanceX = cos(rotationInRad - Math.PI / 2) * (scaleHandleRadius + scaledWidth / 2)
        val sideHandleDistanceY = sin(rotationInRad - Math.PI / 2) * (scaleHandleRadius + scaledWidth / 2)

        scaleHandleCenters[ScaleHandle.TOP_CENTER]?.set(
            (childHorizontalCenter + sideHandleDistanceX).toInt(),
            (childVerticalCenter + sideHandleDistanceY).toInt()
        )
        scaleHandleCenters[ScaleHandle.BOTTOM_CENTER]?.set(
            (childHorizontalCenter - sideHandleDistanceX).toInt(),
            (childVerticalCenter - sideHandleDistanceY).toInt()
        )

        // The left and right handles lie along the rotation axis itself, which points right when
        // the rotation is 0, at radius + scaledHeight / 2 from the center.
        val horizontalSideHandleDistanceX = cos(rotationInRad) * (scaleHandleRadius + scaledHeight / 2)
        val horizontalSideHandleDistanceY = sin(rotationInRad) * (scaleHandleRadius + scaledHeight / 2)

        scaleHandleCenters[ScaleHandle.CENTER_LEFT]?.set(
            (childHorizontalCenter - horizontalSideHandleDistanceX).toInt(),
            (childVerticalCenter - horizontalSideHandleDistanceY).toInt()
        )
        scaleHandleCenters[ScaleHandle.CENTER_RIGHT]?.set(
            (childHorizontalCenter + horizontalSideHandleDistanceX).toInt(),
            (childVerticalCenter + horizontalSideHandleDistanceY).toInt()
        )
    }

    /**
     * Since cos(−π + θ) = −cos θ, rectX1 is −(w/2 + r) and rectY1 is −(h/2 + r). The result is an
     * unrotated rect padded by the handle radius. With content 100x50 and radius 10 it is (cx −
     * 60, cy − 35, cx + 60, cy + 35). This method does not check isRotationSupported. With an
     * empty scaledContentSize it returns a 2r square.
     */
    fun getContentRect(outRect: Rect, childWidth: Int, childHeight: Int) {
        val childHorizontalCenter = (childWidth / 2)
        val childVerticalCenter = (childHeight / 2)

        val rectRadius = sqrt(
            (scaledContentSize.width() / 2.0 + scaleHandleRadius).pow(2) +
                (scaledContentSize.height() / 2.0 + scaleHandleRadius).pow(2)
        )
        val rectRotation = atan2(
            scaledContentSize.height() / 2.0 + scaleHandleRadius,
            scaledContentSize.width() / 2.0 + scaleHandleRadius
        )
        val rectX1 = (rectRadius * cos(-Math.PI + rectRotation)).toInt()
        val rectY1 = (rectRadius * sin(-Math.PI + rectRotation)).toInt()
        outRect.set(childHorizontalCenter + rectX1, childVerticalCenter + rectY1, childHorizontalCenter - rectX1, childVerticalCenter - rectY1)
    }

    /**
     * Draws the rotated bounding box around the selected annotation.
     */
    fun drawRotatedBoundingBox(canvas: Canvas, boundingBoxPaint: Paint) {
        if (isRotationSupported) {
            // The (i + 1) % size step joins the last corner back to the first, closing the outline
            // with four lines.
            val corners = getRotatedCorners(selectedViews[0])

            for (i in corners.indices) {
                val (startX, startY) = corners[i % corners.size]
                val (endX, endY) = corners[(i + 1) % corners.size]
                canvas.drawLine(startX, startY, endX, endY, boundingBoxPaint)
            }
        }
    }

    /**
     * Corners come out clockwise on screen as top-left, top-right, bottom-right and bottom-left
     * when the total angle is 0. Corners 2 and 3 mirror corners 0 and 1 through the center. Unlike
     * the side handles, the angle here also includes page rotation. With half-extents of 60 and 35
     * and angle 0, the corners are (cx − 60, cy − 35), (cx + 60, cy − 35), (cx + 60, cy + 35) and
     * (cx − 60, cy + 35).
     */
    private fun getRotatedCorners(annotationView: AnnotationView<*>): List<PointF> {
        val annotation = annotationView.annotation ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")
        val corners = arrayOf(PointF(), PointF(), PointF(), PointF())

        // Uses the laid-out width and height, whereas layoutScaleHandles uses the measured size.
        val childHorizontalCenter = annotationSelectionLayout.width / 2
        val childVerticalCenter = annotationSelectionLayout.height / 2

        val rectRotation = getRotationInRad(annotation) + Math.toRadians(getPageRotation(annotation).toDouble())

        val rectRadius = sqrt(
            (scaledContentSize.width() / 2.0 + scaleHandleRadius).pow(2) +
                (scaledContentSize.height() / 2.0 + scaleHandleRadius).pow(2)
        )

        val cornerAngle = atan2(
            scaledContentSize.height() / 2.0 + scaleHandleRadius,
            scaledContentSize.width() / 2.0 + scaleHandleRadius
        )

        val corner1RectX1 = (rectRadius * cos(rectRotation - Math.PI + cornerAngle)).toFloat()
        val corner1RectY1 = (rectRadius * sin(rectRotation - Math.PI + cornerAngle)).toFloat()
        val corner1RectX2 = (rectRadius * cos(rectRotation - cornerAngle)).toFloat()
        val corner1RectY2 = (rectRadius * sin(rectRotation - cornerAngle)).toFloat()
        corners[0] = PointF(childHorizontalCenter + corner1RectX1, childVerticalCenter + corner1RectY1)
        corners[1] = PointF(childHorizontalCenter + corner1RectX2, childVerticalCenter + corner1RectY2)
        corners[2] = PointF(childHorizontalCenter - corner1RectX1, childVerticalCenter - corner1RectY1)
        corners[3] = PointF(childHorizontalCenter - corner1RectX2, childVerticalCenter - corner1RectY2)

        return corners.toList()
    }

    /**
     * With radius 10 this gives 60 pixels, so the rotation handle sits well beyond the top-center
     * handle.
     */
    private fun getRotationHandlePadding() = if (isRotationSupported) {
        (ROTATION_HANDLE_SIZE * scaleHandleRadius).toInt()
    } else {
        0
    }

    /**
     * Does the rotation of an annotation when user touches the rotation handle.
     */
    fun rotateAnnotationTo(motionEvent: MotionEvent?) {
        if (motionEvent == null || !isRotationSupported) {
            return
        }

        // The event's x and y are compared directly with this center, so they must be in the same
        // coordinates as the layout's left and top.
        visibleReuseRect.set(annotationSelectionLayout.left, annotationSelectionLayout.top, annotationSelectionLayout.right, annotationSelectionLayout.bottom)

        val childCenter = Point(visibleReuseRect.centerX(), visibleReuseRect.centerY())
        val childXDistance = (motionEvent.x - childCenter.x).toDouble()
        val childYDistance = (motionEvent.y - childCenter.y).toDouble()
        // The angle lies in (−π, π]. It is 0 to the right of center and grows clockwise on screen.
        val touchRotation = atan2(childYDistance, childXDistance)

        val annotationView = selectedViews[0]
        val annotation = annotationView.annotation ?: return

        // Without a prior ACTION_DOWN both baselines stay NaN, so currentRotation becomes NaN.
        // getRotationInRad then falls back to the stored angle, and applyChangesToAnnotation does
        // nothing.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            // Reference point when rotating to valid, relative rotations
            initialAnnotationRotation = Math.toRadians(annotation.internal.rotation.toDouble())
            initialTouchedRotation = touchRotation
        }

        // Relative adjustments
        currentRotation = touchRotation - initialTouchedRotation + initialAnnotationRotation

        val rotation = currentRotation

        val contentSize = annotation.internal.getContentSize(contentSizeReuse)
        // Infer content if we don't know it yet.
        if (contentSize == null) {
            annotation.setContentSize(getContentSize(annotation), true)
        }

        // The view already shows the stored angle, so only the change is applied. In the example
        // above that is 90 degrees.
        val adjustedRotation = Math.toDegrees(rotation - initialAnnotationRotation).toFloat()
        annotationView.asView().rotation = adjustedRotation
        if (rotationAffectsScaleHandleDrawables) {
            annotationSelectionLayout.setScaleHandleDrawableRotation(adjustedRotation)
        }

        // Re-lays out the handles so they read the new currentRotation through getRotationInRad,
        // then redraws the outline.
        annotationSelectionLayout.layoutHandles()
        annotationSelectionLayout.invalidate()

        scaledContentSize.set(getScaledContentSize(annotationView))
    }

    /**
     * Scales the content size so that it fits into the child bounding box of the selection layout.
     */
    private fun getScaledContentSize(annotationView: AnnotationView<*>): RectF {
        // The rotated size uses the stored annotation angle plus page rotation, not the live drag
        // angle.
        val annotation = annotationView.annotation ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")
        val contentSize = getContentSize(annotation)
        contentSize.sort()

        val selectionRect = annotationSelectionLayout.getChildBoundingBox(annotationView.asView(), reuseRect)
        selectionRect.sort()
        val rotatedContentSize = MathUtils.getRotatedSize(
            Size(contentSize.width(), contentSize.height()),
            annotation.internal.rotation.toFloat() + getPageRotation(annotation)
        )
        // The scale lets the rotated content fit the selection rect. If the rotated size is 50x100
        // and the rect is 200x200, the scale is min(4, 2) = 2. Content of 100x50 then becomes
        // 200x100.
        val scale = min(
            selectionRect.width() / rotatedContentSize.width,
            selectionRect.height() / rotatedContentSize.height
        )

        val newWidth = contentSize.width() * scale
        val newHeight = contentSize.height() * scale

        contentSize.set(
            0f,
            0f,
            newWidth,
            newHeight
        )

        return contentSize
    }

    /**
     * Applies the current rotation to the annotation and adjusts its bounding box.
     */
    fun <T : Annotation> applyChangesToAnnotation(annotationView: AnnotationView<T>): Boolean {
        // NaN means no drag started, or the last one was already applied.
        if (currentRotation.isNaN()) {
            // We have no changes to apply.
            return false
        }

        val annotation: Annotation = annotationView.annotation ?: return false

        val contentSize = getContentSize(annotation)
        contentSize.sort()

        val originalBoundingBox = annotation.boundingBox
        originalBoundingBox.sort()
        // Scale is taken against the current bounding box using the old angle, before the rotation
        // is changed below. Changing that order would size the bounds for the wrong angle.
        val rotatedContentSize = MathUtils.getRotatedSize(
            Size(contentSize.width(), contentSize.height()),
            annotation.internal.rotation.toFloat() + getPageRotation(annotation)
        )
        val scale = min(
            originalBoundingBox.width() / rotatedContentSize.width,
            originalBoundingBox.height() / rotatedContentSize.height
        )

        // Degrees are truncated and not wrapped into 0–360. For example, 1.0 rad gives 57 and −0.5
        // rad gives −28. Only non-free-text annotations get adjustBoundsForRotation.
        if (annotation.type == AnnotationType.FREETEXT) {
            (annotation as FreeTextAnnotation).rotation = Math.toDegrees(currentRotation).toInt()
        } else {
            annotation.internal.rotation = Math.toDegrees(currentRotation).toInt()
            annotation.internal.adjustBoundsForRotation(scale)
        }
        if (rotationAffectsScaleHandleDrawables) {
            annotationSelectionLayout.setScaleHandleDrawableInitialRotation(Math.toDegrees(currentRotation).toFloat())
        }

        if (annotationView is RenderedAnnotationView) {

            // The listener clears the view rotation and the bounding-box refresh flag, then
            // removes itself, so it runs for one render only.
            annotationView.setRefreshBoundingBoxAfterRendering(true)

            // Rendered views keep their view rotation until the rotated annotation has been rendered.
            (annotationView as RenderedAnnotationView).setOnRenderedListener {
                annotationView.setRotation(0f)
                annotationView.setRefreshBoundingBoxAfterRendering(false)
                annotationView.setOnRenderedListener(null)
            }
        } else {
            // Views that aren't rendered drop their temporary rotation at once, because refresh
            // shows the new angle.
            annotationView.asView().setRotation(0f)
        }

        annotationView.refresh()

        // All three go back to NaN so the next drag needs a fresh ACTION_DOWN, and
        // getRotationInRad reads the stored angle again.
        currentRotation = Double.NaN
        initialAnnotationRotation = Double.NaN
        initialTouchedRotation = Double.NaN

        return true
    }

    /**
     * Falls back to the bounding box, with width and height swapped when rotation plus page
     * rotation, taken modulo 360, is 90 or 270.
     */
    private fun getContentSize(annotation: Annotation) =
            annotation.internal.getContentSize(inferredContentSizeReuse) ?: RotationHelper.inferContentSizeForAnnotation(annotation)

    companion object {
        /**
         * The size of the rotation handle in relation to the size of the scale handles.
         */
        const val ROTATION_HANDLE_SIZE = 6f
    }
}
