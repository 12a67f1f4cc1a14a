/*
 * Runs an eraser mode for ink annotations on one page. On entry it loads the page's editable ink
 * annotations in the background, stops the page from drawing them, and shows them in a separate
 * shape view inside the page layout. Touches are scaled by the zoom and erase parts of those
 * shapes, with a ring drawn at the finger. After each gesture, and on mode change or recycle,
 * changed shapes are written back as annotation lines. Annotations with no lines left are removed,
 * the rest are grouped into one undo edit, and the annotations are handed back to page rendering.
 * onEnterMode must run first, since it sets the layout and view that later calls read with !!.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntRange
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.shapes.ErasableShape
import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape
import com.pspdfkit.internal.annotations.shapes.annotations.InkAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.undo.CompoundEdit
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEdit
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.input.MotionEventUtil
import com.pspdfkit.internal.views.annotations.ShapeAnnotationView
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Listens to annotation events so the extracted set stays in step with changes made elsewhere
 * while the mode is active.
 */
internal class EraserAnnotationModeHandler(
    private val handler: AnnotationCreationSpecialModeHandler,
    private val eraserCirclePaint: Paint,
    private val extractedAnnotationsView: ShapeAnnotationView
) : AnnotationPageModeHandler, AnnotationProvider.OnAnnotationUpdatedListener {

    /** Index of the page associated with this handler. */
    @IntRange(from = 0)
    protected var pageIndex: Int = 0

    /**
     * Stays null when entered without a page layout or state; then nothing is extracted and
     * emptied annotations are not removed.
     */
    protected var document: PdfDocument? = null
    /**
     * Filled on entry and kept in step by onPageViewUpdated; saveAnnotations passes it on to turn
     * erased shape lines back into PDF coordinates.
     */
    protected val pdfToViewTransformation = Matrix()
    /**
     * Page zoom; touch positions and the eraser radius are divided by it before erasing, so it
     * must be set by onEnterMode before any touch.
     */
    protected var currentScale = 0f

    /**
     * Used only to validate the first event of a touch gesture.
     */
    private val preferences = PSPDFKitPreferences.get(handler.getContext())

    private var specialModeView: SpecialModeView? = null
    private var pageLayout: PageLayout? = null
    private var enableStylusOnDetection = false
    private val localVisibleRect = Rect()
    /**
     * Pending background load of annotations; disposed before a new load starts and when
     * annotations are handed back to the page.
     */
    private var extractAnnotationsDisposable: Disposable? = null

    /**
     * Set by the first move that leaves the layout; while set, further outside moves are ignored,
     * and the next inside move starts a fresh touch.
     */
    private var fingerCurrentlyOutOfBounds = false
    /**
     * Controls whether onDraw paints the eraser ring.
     */
    private var isTouching = false
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Ring path centered at the origin and rebuilt only when the radius changes; onDraw moves it
     * to the touch point.
     */
    private val eraserCirclePath = Path()
    private var pathRadius = 0f

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.ERASER_ANNOTATIONS

    override val annotationToolVariant: AnnotationToolVariant
        get() = AnnotationToolVariant.defaultVariant()

    override val annotationTool: AnnotationTool
        get() = AnnotationTool.ERASER

    /**
     * Order matters: page state is read first, the listener is registered, and the shape view is
     * placed in the layout before the background load fills it.
     */
    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        pageLayout = specialModeView.getParentView()
        val state = pageLayout?.getState()
        // Without a layout or state, page 0 and a null document are used.
        pageIndex = if (pageLayout != null && state != null) {
            state.pageIndex
        } else {
            0
        }
        document = if (pageLayout != null && state != null) {
            state.document
        } else {
            null
        }
        pageLayout?.getPdfToViewTransformation(pdfToViewTransformation)
        pageLayout?.getLocalVisibleRect(localVisibleRect)
        enableStylusOnDetection = if (pageLayout != null) {
            pageLayout!!.pdfConfiguration?.enableStylusOnDetection() ?: false
        } else {
            false
        }
        currentScale = pageLayout?.getState()?.zoom ?: 0f

        handler.getAnnotationEventDispatcher().addOnAnnotationUpdatedListener(this)
        handler.onEnterAnnotationCreationMode(this)

        // A view can have only one parent, so it is detached from any earlier layout before being
        // added here.
        if (extractedAnnotationsView.getParent() != null) {
            (extractedAnnotationsView.getParent() as ViewGroup).removeView(extractedAnnotationsView)
        }
        pageLayout?.addView(extractedAnnotationsView)
        // Keeps the mode view above the newly added shape view so the eraser ring is drawn on top.
        specialModeView.bringToFront()
        extractAnnotations()
    }

    /**
     * Saves and hands annotations back through onChangeMode before telling the handler that
     * creation mode has ended.
     */
    override fun onExitMode(): Boolean {
        onChangeMode()
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    /**
     * Matches onChangeMode, but removes the view holder instead of setting this handler as it.
     */
    override fun onRecycleMode(): Boolean {
        saveAnnotations()
        handler.getAnnotationEventDispatcher().removeOnAnnotationUpdatedListener(this)
        specialModeView!!.removePageModeHandlerViewHolder()
        returnExtractedAnnotationsToPage()
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onChangeMode(): Boolean {
        saveAnnotations()
        handler.getAnnotationEventDispatcher().removeOnAnnotationUpdatedListener(this)
        specialModeView!!.setPageModeHandlerViewHolder(this)
        returnExtractedAnnotationsToPage()
        return false
    }

    /**
     * Called when the page moves or zooms; the shape view gets the new transform and zoom so
     * erasing and drawing match the page.
     */
    override fun onPageViewUpdated(drawMatrix: Matrix) {
        pageLayout!!.getLocalVisibleRect(localVisibleRect)
        currentScale = pageLayout!!.getState().zoom
        if (pdfToViewTransformation != drawMatrix) {
            pdfToViewTransformation.set(drawMatrix)
        }
        extractedAnnotationsView.onPageViewUpdated(pdfToViewTransformation, currentScale)
    }

    /**
     * save and restore keep the translation from affecting later drawing on the same canvas.
     */
    override fun onDraw(canvas: Canvas) {
        if (isTouching) {
            canvas.save()
            canvas.translate(lastTouchX, lastTouchY)
            canvas.drawPath(eraserCirclePath, eraserCirclePaint)
            canvas.restore()
        }
    }

    /**
     * Only ACTION_DOWN is validated; an invalid down returns false and is not consumed. Every
     * other event is consumed and triggers a redraw, including actions not handled here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.getActionMasked()) {
            MotionEvent.ACTION_DOWN -> {
                if (!MotionEventUtil.validateMotionEvent(event, enableStylusOnDetection, preferences)) {
                    return false
                }
                onTouchDown(event.getX(), event.getY())
            }
            MotionEvent.ACTION_MOVE -> onTouchMove(event.getX(), event.getY())
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> finishGesture()
        }
        specialModeView!!.updateView()
        return true
    }

    /**
     * A new annotation goes through the same page and filter check as an updated one.
     */
    override fun onAnnotationCreated(annotation: Annotation) {
        onAnnotationUpdated(annotation)
    }

    /**
     * A matching annotation is added to the shape view and hidden from page rendering; an
     * annotation that fails the filter is left as is.
     */
    override fun onAnnotationUpdated(annotation: Annotation) {
        if (annotation.getPageIndex() == pageIndex && shouldBeExtracted(annotation)) {
            extractedAnnotationsView.addAnnotations(annotation)
            refreshPageRenderingForAnnotations(listOf(annotation))
            specialModeView?.updateView()
        }
    }

    override fun onAnnotationZOrderChanged(
        pageIndex: Int,
        oldOrder: List<Annotation>,
        newOrder: List<Annotation>
    ) {
        // Ignore.
    }

    /**
     * Only page and INK type are checked, not the full shouldBeExtracted filter.
     */
    override fun onAnnotationRemoved(annotation: Annotation) {
        if (annotation.getPageIndex() == pageIndex && annotation.getType() === AnnotationType.INK) {
            extractedAnnotationsView.removeAnnotations(annotation)
            specialModeView?.updateView()
        }
    }

    @UiThread
    private fun onTouchDown(x: Float, y: Float) {
        fingerCurrentlyOutOfBounds = false
        isTouching = true
        lastTouchX = x
        lastTouchY = y

        // Update the eraser circle path to reflect the current radius of the eraser tool.
        val density = handler.getContext().getResources().getDisplayMetrics().density
        // Example: thickness 10 at density 2 gives 20 px; ring width 3 × 2 = 6 px; radius max(20,
        // 7) = 20, inner radius 14.
        val eraserScaledRadius = handler.getThickness() * density
        val eraserCircleWidth = ERASER_CIRCLE_LINE_WIDTH_DP * density
        // Example: thickness 1 at density 2 gives 2 px, so the radius becomes 6 + 1 = 7 and the
        // inner radius 1.
        val newPathRadius =
            Math.max(
                eraserScaledRadius,
                eraserCircleWidth + 1.0f
            ) // +1 keeps the inner circle's radius above zero.
        if (newPathRadius != pathRadius) {
            pathRadius = newPathRadius
            eraserCirclePath.reset()
            // With EVEN_ODD, the area inside both circles is left empty, so only the band between
            // the two radii is painted.
            eraserCirclePath.setFillType(Path.FillType.EVEN_ODD)
            // Allows for a "hole" inside the circle.
            eraserCirclePath.addCircle(0f, 0f, pathRadius, Path.Direction.CW)
            eraserCirclePath.addCircle(
                0f, 0f,
                pathRadius - eraserCircleWidth, Path.Direction.CW
            )
        }

        // Force high quality drawing while erasing below the zoom limit.
        if (currentScale < HIGH_QUALITY_DRAWING_SCALE_LIMIT) {
            // Turned off again in finishGesture.
            extractedAnnotationsView.setForceHighQualityDrawing(true)
        }
        // Erase at the given location in the view.
        eraseAt(
            x / currentScale,
            y / currentScale, pathRadius / currentScale
        )
    }

    @UiThread
    private fun onTouchMove(x: Float, y: Float) {
        // Three cases follow: inside after being outside restarts as a touch down; still outside
        // does nothing; first move outside sets the flag and erases once at the clamped edge.
        val widthInLayoutCoordinates = pageLayout!!.getWidth()
        val heightInLayoutCoordinates = pageLayout!!.getHeight()
        if (MathUtils.isValueBetween(x, 0f, widthInLayoutCoordinates.toFloat(), true) &&
            MathUtils.isValueBetween(y, 0f, heightInLayoutCoordinates.toFloat(), true)
        ) {
            if (fingerCurrentlyOutOfBounds) {
                onTouchDown(x, y)
                return
            }
        } else if (fingerCurrentlyOutOfBounds) {
            return
        } else {
            fingerCurrentlyOutOfBounds = true
        }

        // Clamp coordinates so the eraser circle stays within the bounds of the layout.
        val adjustedX =
            MathUtils.clamp(
                x,
                pathRadius, widthInLayoutCoordinates - pathRadius
            )
        val adjustedY =
            MathUtils.clamp(
                y,
                pathRadius, heightInLayoutCoordinates - pathRadius
            )
        // Distances are measured from the last erase point, not the last event, so small steps add
        // up until one axis moves more than 4 px.
        val dx = Math.abs(adjustedX - lastTouchX)
        val dy = Math.abs(adjustedY - lastTouchY)
        // The first move outside always erases once at the clamped edge, even within the slop.
        if (fingerCurrentlyOutOfBounds || dx > TOUCH_SLOP_PX || dy > TOUCH_SLOP_PX) {
            lastTouchX = adjustedX
            lastTouchY = adjustedY
            eraseAt(
                adjustedX / currentScale,
                adjustedY / currentScale, pathRadius / currentScale
            )
            if (fingerCurrentlyOutOfBounds) {
                // Hides the ring while the finger is outside the layout.
                isTouching = false
            }
        }
    }

    /**
     * Saving after every gesture makes each stroke of the eraser its own undo step.
     */
    private fun finishGesture() {
        isTouching = false
        extractedAnnotationsView.setForceHighQualityDrawing(false)
        saveAnnotations()
    }

    /**
     * Annotations and shapes are read as parallel lists, matched by index; only dirty ink shapes
     * are written back.
     */
    private fun saveAnnotations() {
        if (!extractedAnnotationsView.getAnnotations().isEmpty()) {
            val annotations: List<Annotation> =
                ArrayList(extractedAnnotationsView.getAnnotations())
            val annotationShapes: List<AnnotationShape> = ArrayList(extractedAnnotationsView.getShapes())
            val annotationsToRefresh: MutableList<Annotation> = ArrayList()
            val compoundPropertyEdits: MutableList<AnnotationPropertyEdit<*>> = ArrayList()

            // Update corresponding annotations.
            for (i in annotations.indices) {
                if (annotations[i] is InkAnnotation && annotationShapes[i] is InkAnnotationShape) {
                    val annotation = annotations[i] as InkAnnotation
                    val shape = annotationShapes[i] as InkAnnotationShape

                    // If the shape has been modified, write changes to the annotation.
                    if (shape.isDirty) {
                        val lines: List<List<PointF>> =
                            shape.getLinesInPdfCoordinates(pdfToViewTransformation, currentScale)
                        // An annotation with every line erased is removed from the page, not kept
                        // empty.
                        if (lines.isEmpty()) {
                            // If no lines remain, delete the annotation.
                            if (document != null && document!!.getAnnotationProvider() != null) {
                                document!!.getAnnotationProvider()!!.removeAnnotationFromPage(annotation)
                            }
                        } else {
                            // Saving a property edit for the undo stack.
                            if (annotation.getLines() != lines) {
                                compoundPropertyEdits.add(
                                    AnnotationPropertyEdit(
                                        annotation,
                                        100,
                                        annotation.getLines(),
                                        lines
                                    )
                                )
                            }
                            annotation.setLines(lines)
                        }
                        // The annotation has been modified and needs to be refreshed on the page.
                        annotationsToRefresh.add(annotation)
                    }
                }
            }

            // Add the compound edit to the edit stack.
            if (compoundPropertyEdits.size > 0) {
                handler
                    .getOnEditRecordedListener()
                    .onEditRecorded(
                        CompoundEdit(compoundPropertyEdits)
                    )
            }
            // Annotations whose shapes changed, including removed ones, are redrawn by the page.
            pageLayout?.getAnnotationRenderingCoordinator()
                ?.refreshRenderingForAnnotations(annotationsToRefresh, false, null)
        }
    }

    /**
     * Returns nothing; the shape view is redrawn only when at least one shape reports that it was
     * erased.
     */
    private fun eraseAt(x: Float, y: Float, radius: Float) {
        var shapeHasBeenErased = false

        // Erase at given position on all shapes.
        for (shape in extractedAnnotationsView.getShapes()) {
            if (shape is ErasableShape) {
                // The non-short-circuit or still calls eraseAt on every shape after one has
                // returned true.
                shapeHasBeenErased = shapeHasBeenErased or shape.eraseAt(x, y, radius)
            }
        }

        if (shapeHasBeenErased) {
            extractedAnnotationsView.refreshRendering()
        }
    }

    /**
     * Loads the page's annotations off the UI thread, keeps those that pass shouldBeExtracted, and
     * puts them in the shape view on the main thread.
     */
    private fun extractAnnotations() {
        RxJavaUtils.safelyDispose(extractAnnotationsDisposable)
        extractAnnotationsDisposable =
            if (document != null) {
                document!!.getAnnotationProvider()
                    .getAnnotationsAsync(pageIndex)
                    .flattenAsObservable { annotations: List<Annotation> -> annotations } // Filter out irrelevant annotations.
                    .filter { annotation: Annotation ->
                        shouldBeExtracted(
                            annotation
                        )
                    }
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { annotations: List<Annotation> ->
                        extractedAnnotationsView.setAnnotations(annotations)
                        // Kept invisible until page rendering of these annotations is turned off,
                        // so they are never drawn twice.
                        extractedAnnotationsView.setVisibility(View.INVISIBLE)
                        refreshPageRenderingForAnnotations(annotations)
                    }
            } else {
                null
            }
    }

    /**
     * Turns off page rendering for the given annotations and shows the shape view only once that
     * finishes.
     */
    private fun refreshPageRenderingForAnnotations(annotations: List<Annotation>) {
        if (pageLayout != null && pageLayout!!.getAnnotationRenderingCoordinator() != null) {
            pageLayout!!.getAnnotationRenderingCoordinator()!!
                .disableRenderingForAnnotations(annotations) {
                    extractedAnnotationsView.setVisibility(View.VISIBLE)
                }
        }
    }

    /**
     * Cancels a pending load, then gives page rendering back the annotations and removes the shape
     * view after rendering is turned back on.
     */
    private fun returnExtractedAnnotationsToPage() {
        extractAnnotationsDisposable = RxJavaUtils.safelyDispose(extractAnnotationsDisposable)
        if (extractedAnnotationsView.getAnnotations().isEmpty()) {
            // Nothing was extracted, so just remove the view.
            pageLayout!!.removeView(extractedAnnotationsView)
        } else if (pageLayout != null && pageLayout!!.getAnnotationRenderingCoordinator() != null) {
            pageLayout!!.getAnnotationRenderingCoordinator()!!
                .enableRenderingForAnnotations(
                    extractedAnnotationsView.getAnnotations()
                ) {
                    // Update or re-render the page depending on whether it is still visible.
                    if (pageLayout!!.getLocalVisibleRect(Rect())) {
                        pageLayout!!.updateView()
                        specialModeView!!.removePageModeHandlerViewHolder()
                        pageLayout!!.removeView(extractedAnnotationsView)
                    } else {
                        pageLayout!!.removeView(extractedAnnotationsView)
                        specialModeView!!.removePageModeHandlerViewHolder()
                        pageLayout!!.refreshRendering(true, null)
                    }
                }
        }
    }

    /**
     * Only ink annotations that are not read-only, locked, content-locked, hidden, no-view, or
     * replies can be erased.
     */
    private fun shouldBeExtracted(annotation: Annotation): Boolean {
        val type: AnnotationType? = annotation.getType()
        return (type === AnnotationType.INK
            && !annotation.hasFlag(AnnotationFlags.READONLY) && !annotation.isLocked && !annotation.hasLockedContents()
            && !annotation.hasFlag(AnnotationFlags.HIDDEN) && !annotation.hasFlag(AnnotationFlags.NOVIEW) && !annotation.isReply)
    }

    companion object {
        /** The width of the eraser circle, in DP. */
        const val ERASER_CIRCLE_LINE_WIDTH_DP: Int = 3

        /** Maximum distance in pixels of touch generated events that will be ignored. */
        private const val TOUCH_SLOP_PX = 4.0f

        /** Zoom limit above which we no longer want to draw ink annotations in high quality. */
        private const val HIGH_QUALITY_DRAWING_SCALE_LIMIT = 3.0f
    }
}
