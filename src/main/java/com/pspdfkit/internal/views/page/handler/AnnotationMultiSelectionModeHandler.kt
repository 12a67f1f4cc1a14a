/*
 * Shows a drag-to-select rectangle on one page and turns the annotations it touches into the page
 * editor's selection. onEnterMode binds the page layout and copies the PDF-to-view matrix. It also
 * registers this object as the selection presenter's rectangle listener, and onExitMode and
 * onRecycleMode remove that listener. Each rectangle change rebuilds markedAnnotations, and the
 * finish callback hands that list to the editor. onDraw paints in PDF coordinates by applying
 * pdfToViewTransformation to the canvas, and touch events are never consumed here.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import androidx.annotation.IntRange
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.utilities.sortPdfRect
import com.pspdfkit.internal.views.annotations.AnnotationSelectionPresenter
import com.pspdfkit.internal.views.page.PageEditor
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.roundToInt

internal class AnnotationMultiSelectionModeHandler(private val handler: AnnotationCreationSpecialModeHandler) : AnnotationPageModeHandler, AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener {

    /**
     * Updated on enter and on every page view update; used both as the canvas matrix and to
     * convert the configured border width into PDF units.
     */
    private val pdfToViewTransformation: Matrix = Matrix()
    /**
     * Rebuilt from scratch on each rectangle change and cleared once handed over as the selection.
     */
    private val markedAnnotations: MutableList<Annotation> = ArrayList()
    /**
     * These transparent-stroke, translucent-black defaults are replaced by theme values in
     * updateDrawingResources.
     */
    private val multiSelectionDrawable: GradientDrawable = GradientDrawable().apply {
        setShape(GradientDrawable.RECTANGLE)
        setStroke(4, Color.TRANSPARENT)
        setColor(0x32000000)
    }
    private val annotationSelectionRectanglePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = ViewUtils.dpToPx(handler.context, 2f)
    }
    /**
     * Reused for every annotation box in onDraw, so no rect is allocated per frame.
     */
    private val selectionDrawHelper: RectF = RectF()

    private val pageEditor: PageEditor?
        get() = pageLayout?.pageEditor

    /**
     * Returned by makeProperSelectionRect, so callers share this instance and its contents change
     * on the next call.
     */
    private val selectionRect = RectF()

    @IntRange(from = 0)
    private var pageIndex: Int = 0
    private var specialModeView: SpecialModeView? = null
    private var pageLayout: PageLayout? = null
    private var document: PdfDocument? = null
    private var currentScale: Float = 0f

    override fun getAnnotationTool(): AnnotationTool {
        return AnnotationTool.ANNOTATION_MULTI_SELECTION
    }

    override fun getAnnotationToolVariant(): AnnotationToolVariant {
        return AnnotationToolVariant.defaultVariant()
    }

    override fun getPageModeHandlerType(): PageModeHandlerType {
        return PageModeHandlerType.ANNOTATION_MULTI_SELECTION
    }

    /**
     * Integer math truncates, so a border alpha of 255 gives 255 * 15 / 100 = 38.
     */
    private fun getSelectionRectangleBackgroundAlpha(configuration: AnnotationThemeConfiguration): Int {
        return Color.alpha(configuration.selectionBorderColor) * 15 / 100
    }

    /**
     * Copies first so the rectangle the presenter passed in stays unsorted.
     */
    private fun makeProperSelectionRect(src: RectF): RectF {
        selectionRect.set(src)
        selectionRect.sortPdfRect()
        return selectionRect
    }

    /**
     * Passing null clears layout and document, and the page index falls back to 0.
     */
    private fun setSpecialModeView(specialModeView: SpecialModeView?) {
        this.specialModeView = specialModeView
        this.pageLayout = specialModeView?.parentView
        this.pageIndex = pageLayout?.state?.pageIndex ?: 0
        this.document = pageLayout?.state?.document
    }

    private fun unregisterListeners() {
        pageEditor?.selectionPresenter?.setMultiSelectionRectangleChangedListener(null)
    }

    override fun onChangeMode(): Boolean {
        return false
    }

    private fun updateDrawingResources(configuration: AnnotationThemeConfiguration) {
        // The width is configured in view pixels, but drawing runs under pdfToViewTransformation,
        // so it is converted to PDF size to show at the configured on-screen width.
        val convertedStrokeWidth = TransformationUtils.convertViewSizeToPdfSize(configuration.selectionBorderWidth, pdfToViewTransformation)

        multiSelectionDrawable.apply {
            setStroke(convertedStrokeWidth.roundToInt(), configuration.selectionBorderColor)
            setColor(ColorUtils.getColorWithAlpha(configuration.selectionBorderColor, getSelectionRectangleBackgroundAlpha(configuration)))
        }

        annotationSelectionRectanglePaint.run {
            color = configuration.selectionBorderColor
            strokeWidth = convertedStrokeWidth
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Draws only while the presenter reports a dragged rectangle.
        if (pageEditor?.selectionPresenter != null &&
            pageEditor?.selectionPresenter?.draggedRectangleForMultiSelection != null
        ) {
            canvas.save()
            canvas.setMatrix(pdfToViewTransformation)
            multiSelectionDrawable.draw(canvas)
            // inset(-3f, 3f) moves left and right outward by 3, adds 3 to top and subtracts 3 from
            // bottom.
            markedAnnotations.forEach { it.getBoundingBox(selectionDrawHelper).inset(-3f, 3f); canvas.drawRect(selectionDrawHelper, annotationSelectionRectanglePaint) }
            canvas.restore()
        }
    }

    override fun onEnterMode(specialModeView: SpecialModeView) {
        setSpecialModeView(specialModeView)
        // Fills the matrix before any draw or width conversion reads it.
        pageLayout?.getPdfToViewTransformation(this.pdfToViewTransformation)
        currentScale = pageLayout?.state?.zoom ?: 0f
        handler.onEnterAnnotationCreationMode(this)
        pageEditor?.selectionPresenter?.setMultiSelectionRectangleChangedListener(this)
        specialModeView.bringToFront()
    }

    override fun onExitMode(): Boolean {
        // This must run before setSpecialModeView(null), because pageEditor is reached through
        // pageLayout and could no longer be found afterwards.
        unregisterListeners()
        setSpecialModeView(null)
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    override fun onRecycleMode(): Boolean {
        // Unlike onExitMode, this keeps the bound view, layout and document.
        unregisterListeners()
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The rectangle arrives through the presenter callbacks, so touches are left to other
        // handlers.
        return false
    }

    override fun onPageViewUpdated(drawMatrix: Matrix) {
        if (pageLayout != null) {
            this.currentScale = this.pageLayout!!.state.zoom

            if (pdfToViewTransformation != drawMatrix) {
                pdfToViewTransformation.set(drawMatrix)
            }
        }
    }

    override fun onMultiSelectionRectangleChanged(rect: RectF) {
        markedAnnotations.clear()
        // Drawable bounds need integers, and toInt truncates, so 10.7 becomes 10; sort() then
        // orders the edges for a drag in any direction.
        Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()).run {
            sort()
            multiSelectionDrawable.bounds = this
        }
        pageEditor?.let {
            // Hit-tests with a sorted copy, so a drag made right-to-left or bottom-to-top finds
            // the same annotations.
            markedAnnotations.addAll(it.getTouchedAnnotationsForRectangle(makeProperSelectionRect(rect)))
        }
        specialModeView?.invalidate()
    }

    override fun onMultiSelectionRectangleFinished() {
        pageEditor?.setSelectedAnnotations(markedAnnotations)
        // Clearing right after handing the list over removes the highlights on the next draw.
        markedAnnotations.clear()
        specialModeView?.invalidate()
    }

    override fun onMultiSelectionRectangleStarted(themeConfiguration: AnnotationThemeConfiguration) {
        // Theme colors and width are reapplied at each drag start, using the transform current at
        // that moment.
        updateDrawingResources(themeConfiguration)
    }
}
