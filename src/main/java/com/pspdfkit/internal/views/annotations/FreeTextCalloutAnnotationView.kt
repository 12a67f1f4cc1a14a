/*
 * Lays out a free-text annotation view that carries a child shape view stretched over its whole
 * area to draw the callout, and keeps that child in step with itself. Measuring and layout size
 * and place the edit text from editTextRect, swapping or rotating it when the annotation is turned
 * 90 or 270 degrees, while the shape view always gets the full view size. offsetEditTextRect moves
 * the text rect to the annotation's scaled text insets. Page updates, recycle, refresh,
 * bounding-box refresh and new annotations are passed to the superclass first and then to the
 * callout view.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF

import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.overlay.OverlayLayoutParams

class FreeTextCalloutAnnotationView(
    context: Context,
    document: PdfDocument,
    configuration: PdfConfiguration,
    annotationConfigurationRegistry: AnnotationConfigurationRegistry,
) : ScalableFreeTextAnnotationView(context, document, configuration, annotationConfigurationRegistry) {
    // This view is used as a callout.
    private val freeTextCallOutView: ShapeAnnotationView = ShapeAnnotationView(context, configuration, null)

    init {
        // Adding the callout as a child lets measureChildren and layoutChildren size and place it
        // next to the edit text.
        addView(freeTextCallOutView)
    }

    /**
     * Reused on each layout pass; it holds editTextRect, or that rect turned about its own centre
     * when the text is rotated.
     */
    private val rotatedEditTextRect = RectF()

    override fun layoutChildren() {
        val annotation = this.annotation ?: return
        val annotationRotationDegrees = annotation.rotation

        // If we have a 90 or 270 degrees rotated text we must rotate the edit text.
        rotatedEditTextRect.set(editTextRect)
        // A quarter turn about the centre swaps width and height in place, e.g. 0,0 to 200,50
        // becomes 75,-75 to 125,125.
        if (annotationRotationDegrees == 90 || annotationRotationDegrees == 270) {
            val matrix = Matrix()
            matrix.setRotate(annotationRotationDegrees.toFloat(), editTextRect.centerX(), editTextRect.centerY())
            matrix.mapRect(rotatedEditTextRect, editTextRect)
        }

        editTextView.layout(
            rotatedEditTextRect.left.toInt(),
            rotatedEditTextRect.top.toInt(),
            rotatedEditTextRect.right.toInt(),
            rotatedEditTextRect.bottom.toInt(),
        )

        // Position the callout on top of the whole view.
        freeTextCallOutView.layout(0, 0, width, height)
    }

    override fun measureChildren() {
        freeTextCallOutView.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY),
        )

        // The measured size must match the rect that layoutChildren later applies, so a 90 or 270
        // degree rotation swaps width and height here too; with no annotation nothing is swapped.
        var textMeasureWidth = editTextRect.width()
        var textMeasureHeight = editTextRect.height()

        val annotationRotationDegrees = annotation?.rotation
        if (annotationRotationDegrees == 90 || annotationRotationDegrees == 270) {
            textMeasureWidth = editTextRect.height()
            textMeasureHeight = editTextRect.width()
        }

        // Round the text size up to whole pixels.
        val textMeasureWidthInt = Math.ceil(textMeasureWidth.toDouble()).toFloat().toInt()
        val textMeasureHeightInt = Math.ceil(textMeasureHeight.toDouble()).toFloat().toInt()

        editTextView.measure(
            MeasureSpec.makeMeasureSpec(textMeasureWidthInt, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(textMeasureHeightInt, MeasureSpec.EXACTLY),
        )
    }

    override fun offsetEditTextRect(editTextWidth: Float, editTextHeight: Float) {
        val annotation = this.annotation ?: return

        var textOffsetX = 0f
        var textOffsetY = 0f

        // Without insets the rect keeps its current left and top and only takes the new width and
        // height.
        val borderInsets = annotation.textInsets ?: run {
            editTextRect.set(
                editTextRect.left, editTextRect.top,
                editTextRect.left + editTextWidth, editTextRect.top + editTextHeight,
            )
            return
        }

        // A zero inset leaves the offset at 0; e.g. a left inset of 4 at pdfToViewScale 2 puts the
        // text 8 pixels in from the left.
        val noLeftInset = borderInsets.left == 0f
        val noTopInset = borderInsets.top == 0f

        if (!noLeftInset) {
            textOffsetX = borderInsets.left * pdfToViewScale
        }
        if (!noTopInset) {
            textOffsetY = borderInsets.top * pdfToViewScale
        }

        // With insets the rect is placed at the inset offset from the view's origin, not from its
        // previous position.
        editTextRect.set(
            textOffsetX, textOffsetY,
            textOffsetX + editTextWidth, textOffsetY + editTextHeight,
        )
    }

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoom: Float) {
        super.onPageViewUpdated(pdfToViewTransformation, zoom)

        // Both casts throw if either view lacks OverlayLayoutParams.
        val layoutParams = layoutParams as OverlayLayoutParams
        val calloutViewLayoutParams = freeTextCallOutView.layoutParams as OverlayLayoutParams

        // Share the page view rect with the underlying call out view.
        calloutViewLayoutParams.pageRect.screenRect.set(layoutParams.pageRect.screenRect)
        // The screen rect is copied before the page rect is recomputed, and both happen before the
        // child handles the update.
        calloutViewLayoutParams.pageRect.updatePageRect(pdfToViewTransformation)

        freeTextCallOutView.onPageViewUpdated(pdfToViewTransformation, zoom)
    }

    override fun recycle() {
        // The callout view is recycled after the superclass, and refresh and refreshBoundingBox
        // below follow the same order.
        super.recycle()
        freeTextCallOutView.recycle()
    }

    override fun refresh() {
        super.refresh()
        freeTextCallOutView.refresh()
    }

    override fun refreshBoundingBox() {
        super.refreshBoundingBox()
        freeTextCallOutView.refreshBoundingBox()
    }

    override fun setAnnotation(annotation: FreeTextAnnotation) {
        super.setAnnotation(annotation)
        freeTextCallOutView.setAnnotation(annotation)
    }
}
