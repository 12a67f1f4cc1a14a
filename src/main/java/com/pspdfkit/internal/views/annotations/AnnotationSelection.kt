package com.pspdfkit.internal.views.annotations

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.annotation.FloatRange
import androidx.core.view.children
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.theming.AnnotationSelectionViewThemeConfiguration
import com.pspdfkit.internal.annotations.shapes.helpers.isBaseLineAnnotation
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.model.PdfRect
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.flipVertical
import com.pspdfkit.internal.utilities.toPdfRect
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.internal.views.annotations.AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener
import com.pspdfkit.internal.views.annotations.selection.RotationHelper
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.utils.FreeTextAnnotationUtils
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class AnnotationSelection(
    selectionLayout: AnnotationSelectionLayout,
    private val pdfConfiguration: PdfConfiguration,
    themeConfiguration: AnnotationThemeConfiguration,
) : AnnotationSelectionController, AnnotationSelectionPresenter {

    private var selectionLayout = selectionLayout
    private var showBoundingBox = true
    private var isAnnotationCallout = false
    private var isEditingEnabled = true
    private var isRotationEnabled = true
    private var isResizeEnabled = true
    private var isDraggingEnabled = true
    private var isWritingModeActive = false
    private var isSelectionLocked = false
    private var isSelectionLockedContents = false
    private var isSelectionResizable = false
    private var isSelectionDraggable = false
    private var isResizeGuidesEnabled = false
    private var isKeepAspectRatioEnabled: Boolean? = null
    private val pageRect = RectF()

    /**
     * The maximum bounding box we'll allow this selection to be scaled to. This includes the current page size and
     * any bigger selection bounds we encountered.
     */
    private val maxSelectionBoundingBox = PdfRect()

    /**
     * Reused temporary rect for requesting content bounds.
     */
    private val contentSizeReuse = RectF()

    /**
     * The page rotation used to map scale handles to page coordinates.
     */
    private var pageRotation = 0

    private var maintainAspectRatio = false
    private var minimumSelectionSize = Size(0f, 0f)

    private var rectangleChangedListener: MultiSelectionRectangleChangedListener? = null
    private var draggedRectangleForMultiSelection: RectF? = null

    private var measurementSnappingHandler: MeasurementSnappingHandler? = null
    private var touchedHandle: EditModeHandle = EditModeHandle(null)
    private var hideTouchedHandle = false
    private var supportsResizeGuides = false

    init {
        selectionLayout.setPresenter(this)
        isRotationEnabled = pdfConfiguration.isAnnotationRotationEnabled
        // applyTheme resets editing, dragging, resize and lock flags. Rotation was set just before
        // and is not changed by it.
        applyTheme(pdfConfiguration, themeConfiguration)
    }

    fun isSelectionLocked(): Boolean = isSelectionLocked

    /**
     * Sets the handler used for snapping to measurement annotations.
     *
     * @param measurementSnappingHandler Measurement snapping handler used.
     * @hide
     */
    fun setMeasurementSnappingHandler(measurementSnappingHandler: MeasurementSnappingHandler?) {
        this.measurementSnappingHandler = measurementSnappingHandler
    }

    fun getMeasurementSnappingHandler(): MeasurementSnappingHandler? = measurementSnappingHandler

    fun setNewLayout(selectionLayout: AnnotationSelectionLayout) {
        this.selectionLayout = selectionLayout
        // The new layout needs this presenter. Flags set earlier are kept.
        selectionLayout.setPresenter(this)
    }

    /**
     * @return true, if the resize guides should be shown/enabled, false otherwise
     * @hide
     */
    override fun isResizeGuidesEnabled(): Boolean {
        return isResizeGuidesEnabled
    }

    /**
     * Sets whether resize guides should be shown/enabled.
     *
     * @param isResizeGuidesEnabled true if the resize guides should be shown/enabled, false otherwise
     * @hide
     */
    override fun setResizeGuidesEnabled(isResizeGuidesEnabled: Boolean) {
        if (this.isResizeGuidesEnabled != isResizeGuidesEnabled) {
            this.isResizeGuidesEnabled = isResizeGuidesEnabled
            selectionLayout.invalidate()
        }
    }

    /**
     * Sets the desired AspectRatio. true, if the user is supposed to keep the aspect ratio of selected annotation, false otherwise
     * @param enabled enables or disables the feature
     * @hide
     */
    override fun setKeepAspectRatioEnabled(enabled: Boolean) {
        val isKeepAspectRatioEnabled = isKeepAspectRatioEnabled
        // null means unset. The first call therefore always stores the value and refreshes, even
        // when it is false.
        if (isKeepAspectRatioEnabled == null || isKeepAspectRatioEnabled != enabled) {
            this.isKeepAspectRatioEnabled = enabled
            refreshResizeGuidesFlags()
            selectionLayout.requestLayout()
        }
    }

    /**
     * Returns true if resizing should maintain an aspect ratio of any selected annotation.
     * @hide
     * */
    override fun getMaintainAspectRatio(): Boolean {
        return maintainAspectRatio
    }

    /** Indicates if the keep aspect ratio is enabled. null means behavior is controlled by individual annotations. */
    override fun isKeepAspectRatioEnabled(): Boolean? {
        return isKeepAspectRatioEnabled
    }

    /**
     * Only AnnotationView children bound to an annotation are included.
     */
    private val selectedAnnations: List<Annotation>
        get() = selectionLayout.children.mapNotNull { child ->
            (child as? AnnotationView<*>)?.annotation
        }.toList()

    fun setSelectionLocked(isSelectionLocked: Boolean) {
        if (this.isSelectionLocked != isSelectionLocked) {
            this.isSelectionLocked = isSelectionLocked
            selectionLayout.invalidate()
        }
    }

    fun setSelectionLockedContents(isSelectionLockedContents: Boolean) {
        if (this.isSelectionLockedContents != isSelectionLockedContents) {
            this.isSelectionLockedContents = isSelectionLockedContents
            selectionLayout.invalidate()
        }
    }

    fun setEditingEnabled(isEditingEnabled: Boolean) {
        if (this.isEditingEnabled != isEditingEnabled) {
            this.isEditingEnabled = isEditingEnabled

            // Redraw and trigger layout since the scale handlers can affect the layout.
            selectionLayout.invalidate()
            selectionLayout.requestLayout()
        }
    }

    override fun isEditingEnabled() = isEditingEnabled

    override fun isRotationHandleVisible() =
        isEditingEnabled && isRotationEnabled && selectionLayout.rotationHandler.isRotationSupported &&
            selectionLayout.isHandleEnabled(selectionLayout.scaleHandleDrawables[ScaleHandle.ROTATION])

    override fun hideTouchedHandle(hideTouchedHandle: Boolean) {
        this.hideTouchedHandle = hideTouchedHandle
    }

    override fun setTouchedHandle(editModeHandle: EditModeHandle) {
        touchedHandle = editModeHandle
    }

    override fun showScaleHandle(scaleHandle: ScaleHandle): Boolean {
        // When handles are not hidden, every handle shows. Otherwise only the touched one is
        // hidden.
        if (!hideTouchedHandle) return true
        return touchedHandle.scaleHandle != scaleHandle
    }

    /**
     * Return true if specific edit handle should be visible or not.
     * @param index the index of the handle to check.
     * @return true if the handle should be visible.
     */
    override fun showEditHandle(index: Int): Boolean {
        if (!hideTouchedHandle) return true
        return touchedHandle.editHandle != index
    }

    /**
     * Enables or disables Drawing of handles.
     *
     * @param isWritingModeActive `true` if the handles must not be drawn, `false` otherwise.
     * @hide
     */
    override fun setIsWritingModeActive(isWritingModeActive: Boolean) {
        this.isWritingModeActive = isWritingModeActive
    }

    /**
     * Returns true if the selected annotation is in a state where it can be resized.
     *
     * @return true if resizing is enabled and the selection is resizable.
     * @hide
     */
    override fun isResizeEnabled(): Boolean {
        return isResizeEnabled && isSelectionResizable
    }

    /** Sets both, if the annotation can be resized and if the scale handles should be drawn. */
    override fun setResizeEnabled(isResizeEnabled: Boolean) {
        if (this.isResizeEnabled != isResizeEnabled) {
            this.isResizeEnabled = isResizeEnabled
            selectionLayout.invalidate()
        }
    }

    override fun isRotationEnabled() = isRotationEnabled

    override fun setRotationEnabled(isRotationEnabled: Boolean) {
        if (this.isRotationEnabled != isRotationEnabled) {
            this.isRotationEnabled = isRotationEnabled
            selectionLayout.invalidate()
        }
    }

    override fun isDraggingEnabled(): Boolean {
        return isDraggingEnabled && isSelectionDraggable
    }

    override fun setDraggingEnabled(isDraggingEnabled: Boolean) {
        if (this.isDraggingEnabled != isDraggingEnabled) {
            this.isDraggingEnabled = isDraggingEnabled
            selectionLayout.invalidate()
        }
    }

    override fun getShowBoundingBox() = showBoundingBox

    override fun setShowBoundingBox(showBoundingBox: Boolean) {
        if (this.showBoundingBox != showBoundingBox) {
            this.showBoundingBox = showBoundingBox
            selectionLayout.invalidate()
        }
    }

    override fun getPageRotation() = pageRotation

    override fun setPageRotation(pageRotation: Int) {
        this.pageRotation = pageRotation
    }

    /**
     * @return Graphical configuration of the selection frame and its selection buttons.
     * @hide
     */
    override fun getAnnotationSelectionViewThemeConfiguration() =
        selectionLayout.annotationSelectionViewThemeConfiguration

    /**
     * Sets graphical configuration of the selection frame and its selection buttons.
     *
     * @param configuration Selection view configuration.
     * @hide
     */
    override fun setAnnotationSelectionViewThemeConfiguration(configuration: AnnotationSelectionViewThemeConfiguration) {
        Preconditions.requireArgumentNotNull(configuration, "configuration")
        selectionLayout.setAnnotationSelectionViewThemeConfiguration(configuration)
    }

    /**
     * @hide
     */
    override fun isAnnotationCallout() = isAnnotationCallout

    override fun isInRectangleSelectionMode() = draggedRectangleForMultiSelection != null

    override fun getDraggedRectangleForMultiSelection() = draggedRectangleForMultiSelection

    override fun setMultiSelectionRectangleChangedListener(rectangleChangedListener: MultiSelectionRectangleChangedListener?) {
        this.rectangleChangedListener = rectangleChangedListener
    }

    fun startRectangleSelectionMode(startPoint: PointF, themeConfiguration: AnnotationThemeConfiguration) {
        // A second start while a rectangle exists is ignored, so the original start point is kept.
        if (!isInRectangleSelectionMode()) {
            // The rectangle starts with zero size. Only right and bottom follow later points, so
            // it may be unsorted, with right smaller than left.
            draggedRectangleForMultiSelection = RectF(startPoint.x, startPoint.y, startPoint.x, startPoint.y)
            rectangleChangedListener?.onMultiSelectionRectangleStarted(themeConfiguration)
        }
    }

    fun stretchRectangleSelectionTo(pdfPoint: PointF) {
        val rect = draggedRectangleForMultiSelection
        if (rect != null) {
            rect.right = pdfPoint.x
            rect.bottom = pdfPoint.y
            rectangleChangedListener?.onMultiSelectionRectangleChanged(rect)
        }
    }

    fun finishRectangleSelectionMode() {
        // The listener is told first, while getDraggedRectangleForMultiSelection still returns the
        // rect.
        rectangleChangedListener?.onMultiSelectionRectangleFinished()
        draggedRectangleForMultiSelection = null
    }

    /**
     * Replaces the current selection with the given views.
     *
     * @param selectedViews Views to select. They have to use [OverlayLayoutParams] and be bound to an annotation.
     */
    fun setSelectedViews(vararg selectedViews: AnnotationView<*>) {
        selectionLayout.removeAllViews()
        isWritingModeActive = false
        // The maximum box starts as the zero rect. Since it only grows through min/max, it also
        // spans the origin.
        maxSelectionBoundingBox.set(0f, 0f, 0f, 0f)
        for (selectedView in selectedViews) {
            val view = selectedView.asView()
            val layoutParams = view.layoutParams
            // Both checks throw IllegalArgumentException. Views added before a failing view stay
            // in the layout.
            require(layoutParams is OverlayLayoutParams) { "Selected views have to use PageViewGroup.LayoutParams" }
            requireNotNull(selectedView.annotation) { "Selected views have to be bound to an Annotation." }
            selectionLayout.addView(view, layoutParams)
        }
        if (selectedViews.size == 1) {
            val annotation = requireNotNull(selectedViews[0].annotation) { "annotationView isn't bound to an annotation." }
            // Scale handles of stamps don't support rotation.
            selectionLayout.setScaleHandleDrawablesSupportRotation(annotation.type != AnnotationType.STAMP)
        }
        // The rotation handler receives the same views as the layout, in the same order.
        selectionLayout.rotationHandler.setSelectedViews(selectedViews.filterNotNull().toTypedArray())
        refresh()
    }

    /**
     * In PDF coordinates top lies above bottom. A height is therefore added to bottom to get top,
     * and subtracted from top to get bottom. Example: bottom 100, effectiveHeight 30 gives top
     * 130.
     */
    private fun ensureAtLeastMinimumSize(rect: RectF, minimumSize: Size, touchedHandle: ScaleHandle) {
        // Rotation never resizes, so the minimum size is not enforced for it.
        if (touchedHandle != ScaleHandle.ROTATION) {
            val minimumWidth = abs(minimumSize.width)
            val minimumHeight = abs(minimumSize.height)
            val rectWidth = abs(rect.width())
            val rectHeight = abs(rect.height())

            // Determine the computed bounding box size.
            val effectiveWidth = MathUtils.max(minimumWidth, rectWidth)
            val effectiveHeight = MathUtils.max(minimumHeight, rectHeight)

            // If our bounds aren't changing, bail early.
            if (effectiveHeight == rectHeight && effectiveWidth == rectWidth) {
                return
            }

            // In the rectHeight dimension the bottom line of the rect always
            // stays the same for TOP_* handles and the top line stays the same
            // for BOTTOM_* handles. Vice versa for rectWidth dimension.
            when (touchedHandle) {
                ScaleHandle.TOP_LEFT -> {
                    rect.left = rect.right - effectiveWidth
                    rect.top = rect.bottom + effectiveHeight
                }
                ScaleHandle.TOP_CENTER -> {
                    rect.top = rect.bottom + effectiveHeight
                }
                ScaleHandle.TOP_RIGHT -> {
                    rect.right = rect.left + effectiveWidth
                    rect.top = rect.bottom + effectiveHeight
                }
                ScaleHandle.CENTER_RIGHT -> {
                    rect.right = rect.left + effectiveWidth
                }
                ScaleHandle.BOTTOM_RIGHT -> {
                    rect.right = rect.left + effectiveWidth
                    rect.bottom = rect.top - effectiveHeight
                }
                ScaleHandle.BOTTOM_CENTER -> {
                    rect.bottom = rect.top - effectiveHeight
                }
                ScaleHandle.BOTTOM_LEFT -> {
                    rect.left = rect.right - effectiveWidth
                    rect.bottom = rect.top - effectiveHeight
                }
                ScaleHandle.CENTER_LEFT -> {
                    rect.left = rect.right - effectiveWidth
                }
                else -> { // No-op.
                }
            }
        }
    }

    /**
     * Returns the PDF offset between the touched point and the point of the touched scale handle
     * on the annotation's bounding box.
     *
     * @param event The touch event. If null, no offset is returned.
     * @param editModeHandle The edit mode. If it has no scale handle, no offset is returned.
     * @return The offset, or null if it can't be used.
     */
    private fun getPdfScaleOffsetFromTouch(
        event: MotionEvent?,
        editModeHandle: EditMode,
    ): PointF? {
        if (event == null || editModeHandle.editModeHandle.scaleHandle == null) {
            return null
        }

        // If current selection contains more than one annotation, do not use scale offsets.
        if (selectionLayout.childCount != 1) {
            return null
        }

        // If Resize Guides are enabled we don't want to apply any offset.
        if (supportsResizeGuides) {
            return null
        }

        var pdfPoint = PointF(event.x, event.y)
        TransformationUtils.convertViewPointToPdfPoint(pdfPoint, selectionLayout.pdfToViewTransformation)
        val annotationView = selectionLayout.getSelectedAnnotationView(0)
        val annotation = annotationView?.annotation ?: return null

        // Measurement annotations snap the touch point first, so the offset lands the handle on
        // the snapped point.
        if (annotation.isMeasurement) {
            measurementSnappingHandler?.snapPdfPoint(pdfPoint)?.let { pdfPoint = it }
        }

        val annotationScaleHandlePoint = AnnotationSelectionLayout.getPointOnRectFromScaleHandle(annotation.boundingBox, editModeHandle.editModeHandle.scaleHandle)
        annotationScaleHandlePoint ?: return null
        // The offset is measured from the touched handle's point on the annotation's current
        // bounding box. The handle then follows the finger instead of summing per-event deltas.
        // Example: handle at (200, 100) and touch at (205, 98) give (5, -2).
        return PointF(pdfPoint.x - annotationScaleHandlePoint.x, pdfPoint.y - annotationScaleHandlePoint.y)
    }

    private fun getScalingPivotPoint(scaleHandle: ScaleHandle, rect: RectF): PointF {
        return when (scaleHandle) {
            ScaleHandle.TOP_LEFT -> PointF(rect.right, rect.bottom)
            ScaleHandle.TOP_CENTER -> PointF(rect.centerX(), rect.bottom)
            ScaleHandle.TOP_RIGHT -> PointF(rect.left, rect.bottom)
            ScaleHandle.CENTER_RIGHT -> PointF(rect.left, rect.centerY())
            ScaleHandle.BOTTOM_RIGHT -> PointF(rect.left, rect.top)
            ScaleHandle.BOTTOM_CENTER -> PointF(rect.centerX(), rect.top)
            ScaleHandle.BOTTOM_LEFT -> PointF(rect.right, rect.top)
            ScaleHandle.CENTER_LEFT -> PointF(rect.right, rect.centerY())
            // ROTATION returns before any scaling in offsetSelectionByPdfDelta, so this pivot is
            // not used for scaling.
            ScaleHandle.ROTATION -> PointF(0.0f, 0.0f)
        }
    }

    /**
     * Edits the selection for the given edit mode: moves an edit handle point, rotates the annotation,
     * or moves/scales the selection by the touch offset or the given delta.
     *
     * @param mode        Edit mode information.
     * @param event       Optional motion event.
     * @param deltaXPdf   Delta in PDF X coordinates.
     * @param deltaYPdf   Delta in PDF Y coordinates.
     */
    internal fun editAnnotationWithMotionEventOrMoveDelta(mode: EditMode, event: MotionEvent?, deltaXPdf: Float, deltaYPdf: Float) {
        // A point edit takes precedence over scale handles and rotation.
        if (mode.editModeHandle.editHandle != NO_EDIT_HANDLE) {
            setAnnotationPointFromTouch(event, mode)
            return
        }
        if (mode.editModeHandle.scaleHandle == ScaleHandle.ROTATION) {
            // Rotate the annotation.
            selectionLayout.rotationHandler.rotateAnnotationTo(event)
            return
        }

        // If a touch point is available, use its offset to the touched scale handle instead of the delta.
        val scaleOffset: PointF? = getPdfScaleOffsetFromTouch(event, mode)
        if (scaleOffset != null) {
            offsetSelectionByPdfDelta(scaleOffset.x, scaleOffset.y, mode, event)
        } else {
            offsetSelectionByPdfDelta(deltaXPdf, deltaYPdf, mode, event)
        }
    }

    private fun scaleContentSize(
        scaleHandle: ScaleHandle,
        annotation: Annotation,
        deltaX: Float,
        deltaY: Float,
        @FloatRange(from = 0.0) minimumWidth: Float,
        @FloatRange(from = 0.0) minimumHeight: Float,
        selectionRect: RectF,
        resultRect: RectF,
    ) {
        // Normalize screen coordinates to page rotation.
        val mappedScaleHandle = mapScaleHandleToPageRotation(scaleHandle, pageRotation)

        // Determine the touched corner of the content and the signs for the
        // content size change in each direction.
        val touchedCorner: Int
        var signX: Float
        var signY: Float
        // Each handle maps to the corner it drags and to the sign each axis delta gets. A sign of
        // 0 means a side handle leaves that axis unchanged.
        when (mappedScaleHandle) {
            ScaleHandle.TOP_LEFT -> {
                touchedCorner = 0
                signX = -1f
                signY = -1f
            }
            ScaleHandle.TOP_CENTER -> {
                touchedCorner = 0
                signX = 0f
                signY = -1f
            }
            ScaleHandle.TOP_RIGHT -> {
                touchedCorner = 1
                signX = 1f
                signY = -1f
            }
            ScaleHandle.CENTER_RIGHT -> {
                touchedCorner = 1
                signX = 1f
                signY = 0f
            }
            ScaleHandle.BOTTOM_RIGHT -> {
                touchedCorner = 2
                signX = 1f
                signY = 1f
            }
            ScaleHandle.BOTTOM_CENTER -> {
                touchedCorner = 2
                signX = 0f
                signY = 1f
            }
            ScaleHandle.BOTTOM_LEFT -> {
                touchedCorner = 3
                signX = -1f
                signY = 1f
            }
            ScaleHandle.CENTER_LEFT -> {
                touchedCorner = 3
                signX = -1f
                signY = 0f
            }
            else -> throw IllegalStateException("Touched unhandled handle: $scaleHandle")
        }

        val pageToDisplayPageRotation = annotation.internal.pageRotation
        // For side handles on content with flipped content size, swap the signs
        // for X and Y and flip the sign of X.
        if ((
            scaleHandle == ScaleHandle.TOP_CENTER ||
                scaleHandle == ScaleHandle.CENTER_RIGHT ||
                scaleHandle == ScaleHandle.BOTTOM_CENTER ||
                scaleHandle == ScaleHandle.CENTER_LEFT
            ) &&
            annotation.internal.needsFlippedContentSize()
        ) {
            // For side handles on content that needs a flipped content size, X and Y swap roles,
            // and X also takes the negated sign. Example: TOP_CENTER (0, -1) becomes (-1, 0).
            val tmp = signY
            signY = -signX
            signX = tmp
        }

        // Corners are indexed 0 to 3 around the rect, so the opposite corner is two steps on.
        // Example: touched 1 gives opposite 3, and touched 3 gives opposite 1.
        val oppositeCorner = (touchedCorner + 2) % 4
        val rotationRadians =
            Math.toRadians((annotation.internal.rotation + pageToDisplayPageRotation).toDouble())
        // Rotate the deltas into the content's coordinate system.
        val transformedDeltaX = (deltaX * cos(rotationRadians) - sin(rotationRadians) * deltaY) * signX
        val transformedDeltaY = (deltaX * sin(rotationRadians) + deltaY * cos(rotationRadians)) * signY

        // Compute the new content size on the unrotated content bounding box.
        val contentSize = annotation.internal.getContentSize(contentSizeReuse) ?: return
        // Sorting makes width() and height() non-negative before they are used as sizes.
        contentSize.sort()

        val initialRotatedSize =
            MathUtils.getRotatedSize(
                Size(contentSize.width(), contentSize.height()),
                annotation.internal.rotation + pageToDisplayPageRotation,
            )
        val displayCorners =
            MathUtils.getCornersOfRotatedRect(
                Size(contentSize.width(), contentSize.height()),
                annotation.internal.rotation + pageToDisplayPageRotation,
            )
        val touchedPoint = displayCorners[touchedCorner]
        val originPoint = displayCorners[oppositeCorner]
        val nextCorner = (oppositeCorner + 1) % 4
        val nextPoint = displayCorners[nextCorner]
        val neighborCorner = (oppositeCorner + 3) % 4
        val neighborPoint = displayCorners[neighborCorner]

        // Check on which side of the rotated bounds the fixed corner lies.
        val isOriginOnLeft = MathUtils.equal(originPoint.x, -initialRotatedSize.width / 2f)
        val isOriginOnTop = MathUtils.equal(originPoint.y, initialRotatedSize.height / 2f)
        val isOriginOnRight = MathUtils.equal(originPoint.x, initialRotatedSize.width / 2f)
        val isOriginOnBottom = MathUtils.equal(originPoint.y, -initialRotatedSize.height / 2f)

        // Apply the new size to the content.
        contentSize.set(
            0f,
            0f,
            MathUtils.max(minimumWidth, (contentSize.width() + transformedDeltaX).toFloat()),
            MathUtils.max(minimumHeight, (contentSize.height() - transformedDeltaY).toFloat()),
        )

        // Get the display corners and size for the new content size.
        val newCorners =
            MathUtils.getCornersOfRotatedRect(
                Size(contentSize.width(), contentSize.height()),
                annotation.internal.rotation + pageToDisplayPageRotation,
            )
        val newTouchedPoint = newCorners[touchedCorner]
        val newOriginPoint = newCorners[oppositeCorner]
        val newNextPoint = newCorners[nextCorner]
        val newNeighborPoint = newCorners[neighborCorner]
        val newRotatedSize =
            MathUtils.getRotatedSize(
                Size(contentSize.width(), contentSize.height()),
                annotation.internal.rotation + pageToDisplayPageRotation,
            )
        // The selection rect is in PDF orientation, where top is above bottom, so its height() is
        // negative. abs() makes it comparable with the rotated size.
        val widthDifference = newRotatedSize.width - selectionRect.width()
        val heightDifference = newRotatedSize.height - abs(selectionRect.height())

        // Compute the bounding box delta so the fixed corner stays in place.
        if (isOriginOnLeft) {
            val initialOffset = originPoint.y - nextPoint.y
            val offset = newOriginPoint.y - newNextPoint.y - initialOffset
            resultRect.set(0f, offset, widthDifference, -heightDifference + offset)
        } else if (isOriginOnBottom) {
            val initialOffset = touchedPoint.x - neighborPoint.x
            val offset = newTouchedPoint.x - newNeighborPoint.x - initialOffset
            resultRect.set(offset, 0f, widthDifference + offset, -heightDifference)
        } else if (isOriginOnRight) {
            val initialOffset = touchedPoint.y - neighborPoint.y
            val offset = newTouchedPoint.y - newNeighborPoint.y - initialOffset
            resultRect.set(-widthDifference, -offset, 0f, -heightDifference - offset)
        } else if (isOriginOnTop) {
            val initialOffset = originPoint.x - neighborPoint.x
            val offset = newOriginPoint.x - newNeighborPoint.x - initialOffset
            resultRect.set(-offset, heightDifference, widthDifference - offset, 0f)
        }

        // Only apply the new content size if the selection stays within the page.
        val pageRect = this.pageRect
        // resultRect holds a per-edge delta. Every moved edge must stay inside the page, or the
        // content size is not applied.
        if (resultRect.left >= pageRect.left - selectionRect.left &&
            resultRect.right <= pageRect.right - selectionRect.right &&
            resultRect.top <= pageRect.top - selectionRect.top &&
            resultRect.bottom >= pageRect.bottom - selectionRect.bottom
        ) {
            annotation.setContentSize(contentSize, true)
            return
        }
        // A zero delta leaves the selection bounds unchanged when the new content size was
        // rejected.
        resultRect.set(0f, 0f, 0f, 0f)
    }

    /**
     * Translate a touched scale handle based on the current page's rotation.
     * Corner handles are shifted by the page rotation, side handles are inverted for pages rotated by 180 or 270 degrees.
     * @param touchedHandle The scale handle touched, in view coordinates.
     * @param pageRotation The current page's rotation.
     * @return The translated scale handle touched, in model coordinates.
     */
    private fun mapScaleHandleToPageRotation(
        touchedHandle: ScaleHandle,
        pageRotation: Int,
    ): ScaleHandle {
        var mappedTouchedHandle = touchedHandle
        if (RotationHelper.cornerScaleHandles.contains(touchedHandle)) {
            val rotationCornersOffset = RotationHelper.getPageRotationCornerOffset(pageRotation)
            val index = RotationHelper.cornerScaleHandles.indexOf(touchedHandle)
            if (index >= 0) {
                // Corner handles are rotated through the corner list by the page rotation offset,
                // wrapping around its end.
                val diff = (index + rotationCornersOffset) % RotationHelper.cornerScaleHandles.size
                mappedTouchedHandle = RotationHelper.cornerScaleHandles[diff]
            }
        } else if (RotationHelper.sideScaleHandles.contains(touchedHandle)) {
            // Side handles are only remapped for 180 and 270. For other rotations the touched side
            // handle is returned as is.
            if (pageRotation == 180 || pageRotation == 270) {
                // Invert sides for rotated pages.
                val index = RotationHelper.sideScaleHandles.indexOf(touchedHandle)
                val diff = index + 2
                mappedTouchedHandle = RotationHelper.sideScaleHandles[diff % RotationHelper.sideScaleHandles.size]
            }
        }
        return mappedTouchedHandle
    }

    /**
     * Offsets all selected annotations by the given delta.
     *
     * @param deltaXPdf   Delta in PDF X coordinates.
     * @param deltaYPdf   Delta in PDF Y coordinates.
     * @param editMode     Edit mode information.
     * @param motionEvent Optional motion event.
     */
    private fun offsetSelectionByPdfDelta(deltaXPdf: Float, deltaYPdf: Float, editMode: EditMode, motionEvent: MotionEvent?) {
        // A layout without a parent has been removed, and locked or non-editable selections must
        // not move.
        if (selectionLayout.parent == null || !isEditingEnabled || isSelectionLocked) {
            // Can't edit annotations if we have been removed.
            return
        }
        val scaleHandle = editMode.editModeHandle.scaleHandle
        // A ROTATION handle is handled elsewhere.
        if (scaleHandle === ScaleHandle.ROTATION) {
            // Rotation is handled by the rotation handler.
            return
        }

        val deltaPdf = RectF() // The actual delta used for the transformation.

        // The residue kept by guide snapping is added back in here (see the snappedDelta updates
        // further down).
        val newDeltaXPdf = deltaXPdf + editMode.snappedDeltaX
        val newDeltaYPdf = deltaYPdf + editMode.snappedDeltaY
        val selectionBoundingBox = editMode.selectionBoundingBox

        // Make sure annotations are not moved outside the page or go below a minimum size,
        // or get bigger than the maximum size bounding box.
        val pageRect = requireNotNull(selectionLayout.layoutParams).pageRect.pageRect
        // Two rects are in play from here on. The local pageRect is the current selection bounds
        // in PDF coordinates, taken from the layout params. this.pageRect holds the page bounds.
        // Every clamp below depends on keeping the two apart.
        this.pageRect.set(selectionLayout.pdfViewGroup.pdfRect)

        // The maximum bounds we consider for the following calculations.
        val maxSelectionLeft = MathUtils.min(maxSelectionBoundingBox.left, this.pageRect.left)
        val maxSelectionRight = MathUtils.max(maxSelectionBoundingBox.right, this.pageRect.right)
        val maxSelectionBottom =
            MathUtils.min(
                maxSelectionBoundingBox.bottom,
                this.pageRect.bottom,
            ) // Assumption: PDF Y axis; bottom is smaller.
        val maxSelectionTop =
            MathUtils.max(
                maxSelectionBoundingBox.top,
                this.pageRect.top,
            ) // Assumption: PDF Y axis; top is larger.

        // The minimum size is capped by the selection's current size. A selection that is already
        // smaller than the minimum therefore does not jump to a bigger size when the drag starts.
        val minWidth = MathUtils.min(minimumSelectionSize.width, pageRect.right - pageRect.left)
        val minHeight = MathUtils.min(minimumSelectionSize.height, pageRect.top - pageRect.bottom)

        // Clamp the deltas for each side of the selection.
        val dragDeltaMinX =
            MathUtils.clamp(newDeltaXPdf, maxSelectionLeft - pageRect.left, pageRect.right - minWidth - pageRect.left)
        val dragDeltaMaxX =
            MathUtils.clamp(newDeltaXPdf, pageRect.left + minWidth - pageRect.right, maxSelectionRight - pageRect.right)
        // PDF Y grows upward, so the bottom edge is clamped between maxSelectionBottom and top
        // minus minHeight.
        val dragDeltaMinY =
            MathUtils.clamp(newDeltaYPdf, maxSelectionBottom - pageRect.bottom, pageRect.top - minHeight - pageRect.bottom)
        val dragDeltaMaxY =
            MathUtils.clamp(newDeltaYPdf, pageRect.bottom + minHeight - pageRect.top, maxSelectionTop - pageRect.top)

        // Fix directions if requested.
        if (editMode.lockLeft || editMode.lockRight || editMode.lockTop || editMode.lockBottom) {
            // Resizing: locked sides stay at 0 and the others use their own clamp. This lets one
            // edge move while the opposite edge stays fixed.
            deltaPdf.left = if (editMode.lockLeft) 0f else dragDeltaMinX
            deltaPdf.right = if (editMode.lockRight) 0f else dragDeltaMaxX
            deltaPdf.bottom = if (editMode.lockBottom) 0f else dragDeltaMinY
            deltaPdf.top = if (editMode.lockTop) 0f else dragDeltaMaxY
        } else if (pdfConfiguration.isAnnotationLimitedToPageBounds) { // Only if the user did not lock any handle and limited the annotation to the page bounds, we enforce these bounds.
            // Dragging: both edges must move by the same amount. The clamp of the edge that leads
            // in the direction of travel is chosen and copied to the other edge below, so the size
            // never changes.
            deltaPdf.right = if (newDeltaXPdf >= 0) dragDeltaMaxX else dragDeltaMinX
            deltaPdf.top = if (newDeltaYPdf >= 0) dragDeltaMaxY else dragDeltaMinY

            // Copy the drag deltas so the delta rect is correctly set up for applying the delta to bounding boxes.
            deltaPdf.left = deltaPdf.right
            deltaPdf.bottom = deltaPdf.top
        } else {
            // Copy the new delta values if we don't have a size constraint nor locked sides.
            deltaPdf.right = newDeltaXPdf
            deltaPdf.top = newDeltaYPdf

            // Copy the drag deltas so the delta rect is correctly set up for applying the delta to bounding boxes.
            deltaPdf.left = deltaPdf.right
            deltaPdf.bottom = deltaPdf.top
        }

        if (scaleHandle != null) {
            // If the selected annotation has content scaling, scale content size
            // instead of moving or resizing annotations.
            if (!maintainAspectRatio && shouldScaleContentSize()) {
                val annotationView = selectionLayout.getSelectedAnnotationView(0)
                val annotation = annotationView?.annotation
                // The unclamped delta is passed, and deltaPdf is used as an output.
                // scaleContentSize overwrites it with the bounding box change, or with zero when
                // the new size would leave the page.
                annotation?.let { scaleContentSize(scaleHandle, it, newDeltaXPdf, newDeltaYPdf, minWidth, minHeight, pageRect, deltaPdf) }
            } else if (isResizeGuidesEnabled && supportsResizeGuides) {
                // Snap to resize guide if possible.
                if (!selectionLayout.resizeGuides.snapToGuides(
                        deltaPdf,
                        scaleHandle,
                        pageRect,
                        selectionBoundingBox,
                        this.pageRect,
                        maintainAspectRatio,
                        minWidth,
                        minHeight,
                    )
                ) {
                    hideGuides()
                }

                // This keeps whatever part of the raw delta the guide snap did not apply. It is
                // added back through snappedDeltaX/Y at the start of the next move, so the finger
                // and the edge realign once the snap is left.
                editMode.snappedDeltaX += deltaXPdf - deltaPdf.left - deltaPdf.right
                editMode.snappedDeltaY += deltaYPdf - deltaPdf.top - deltaPdf.bottom
            }
        }

        // Apply the calculated delta to the overall bounds.
        DrawingUtils.offsetRectBy(pageRect, deltaPdf)

        // A single annotation is offset by the delta directly, multiple annotations are transformed with a matrix.
        val annotationsRectTransformation: (annotation: Annotation, rect: RectF) -> Unit
        if (selectionLayout.childCount > 1) {
            val matrix = Matrix()
            if (scaleHandle != null) {
                // Use matrix scaling.
                val scaleX = pageRect.width() / selectionBoundingBox.width()
                val scaleY = pageRect.height() / selectionBoundingBox.height()
                // The pivot is the edge or corner opposite the touched handle, so that side stays
                // in place while the rest scales.
                val scalingPivotPoint = getScalingPivotPoint(scaleHandle, selectionBoundingBox)
                matrix.setScale(scaleX, scaleY, scalingPivotPoint.x, scalingPivotPoint.y)
                annotationsRectTransformation = { annotation, resultRect ->
                    val originalBBox = editMode.getOriginalBoundingBox(annotation)
                    if (originalBBox != null) {
                        // Each annotation is mapped from its bounding box at gesture start, not
                        // its current one, so scaling does not compound across move events.
                        // mapRect yields a sorted rect, and flipVertical() is applied to it
                        // afterwards.
                        matrix.mapRect(resultRect, originalBBox)
                        resultRect.flipVertical()

                        // Make sure that the annotation will not go below its minimum size.
                        val minSize = editMode.getMinSize(annotation)
                        if (minSize != null) {
                            ensureAtLeastMinimumSize(resultRect, minSize, scaleHandle)
                        }
                    }
                }
            } else {
                // For a drag, left equals right and top equals bottom. When the left value is 0,
                // the right value is used instead.
                val translateX = if (deltaPdf.left == 0f) deltaPdf.right else deltaPdf.left
                val translateY =
                    if (deltaPdf.top == 0f) deltaPdf.bottom else deltaPdf.top
                matrix.setTranslate(translateX, translateY)
                annotationsRectTransformation = { _, resultRect ->
                    matrix.mapRect(resultRect)
                    resultRect.flipVertical()
                }
            }
        } else {
            annotationsRectTransformation = { _, resultRect -> DrawingUtils.offsetRectBy(resultRect, deltaPdf) }
        }

        // Apply the delta to the annotations and the present views.
        var hasPendingChanges = false
        for (child in selectionLayout.children) {
            val annotationView = child as? AnnotationView<*> ?: continue
            val annotation = annotationView.annotation ?: continue

            // This writes the new bounds into the view's own rect in place. The annotation is only
            // updated in the branch below.
            annotationsRectTransformation(annotation, annotationView.pageRect.pageRect)

            // Views that accept the change get their bounds written to the annotation right away,
            // the others are applied with a delay.
            if (annotationView.onSelectionChanged(deltaPdf)) {
                val scaler = annotationView.contentScaler
                val updatedScaler =
                    if (scaler != null && scaler.isContentScalingAvailable(annotation, editMode, pdfConfiguration, motionEvent)) {
                        scaler
                    } else {
                        null
                    }
                applyBoundingBoxChanges(annotationView, updatedScaler)
            } else {
                hasPendingChanges = true
            }
        }

        // Queue a layout to re-layout the selection view group with the new bounding box after this.
        selectionLayout.requestLayout()

        if (hasPendingChanges) {
            // This debounces message 1. Any pending one is removed and a new one is posted after
            // 100 ms, so only the last move of a burst writes the delayed changes.
            // applyUnsavedChanges flushes the same message.
            selectionLayout.selectionLayoutHandler.removeMessages(1)
            selectionLayout.selectionLayoutHandler.sendEmptyMessageDelayed(1, 100)
        }

        selectionLayout.rotationHandler.onBoundingBoxChanged()
    }

    /** Applies the current view bounds to the view's annotation. */
    override fun applyBoundingBoxChanges(view: AnnotationView<*>, scaler: AnnotationContentScaler?): Boolean {
        val annotation = view.annotation ?: return false
        val annotationBounds = annotation.boundingBox
        val newBounds = RectF(view.pageRect.pageRect)
        // Equal bounds skip the update, so no transformation or rotation callback fires.
        if (annotationBounds != newBounds) {
            // This receives both the new bounds and the old ones. annotationBounds was read before
            // the assignment below.
            annotation.updateTransformationProperties(newBounds, annotationBounds)
            annotation.boundingBox = newBounds

            // The scaler gets the old and new bounds as PdfRects, after the annotation already
            // holds the new bounds.
            scaler?.scale(annotation, annotationBounds.toPdfRect(), newBounds.toPdfRect())
            selectionLayout.rotationHandler.onBoundingBoxChanged()
            return true
        }
        return false
    }

    fun applyTheme(configuration: PdfConfiguration, themeConfiguration: AnnotationThemeConfiguration) {
        // Apply the theme to our views.
        selectionLayout.applyTheme(themeConfiguration)

        // Sync local flags based on the theme config.
        showBoundingBox = themeConfiguration.selectionBorderWidth >= 1

        // Sync local flags based on the global config.
        isResizeEnabled = configuration.selectedAnnotationResizeEnabled
        isResizeGuidesEnabled = configuration.selectedAnnotationResizeGuidesEnabled
        isEditingEnabled = true
        isDraggingEnabled = true

        // Re-theming clears both locks and the aspect ratio override. Rotation is not touched
        // here.
        isSelectionLocked = false // Reset any locks.
        isSelectionLockedContents = false
        isKeepAspectRatioEnabled = null // Select default behavior.
    }

    override fun applyUnsavedChanges() {
        if (selectionLayout.selectionLayoutHandler.hasMessages(1)) {
            // Apply unsaved changes to the annotations immediately and remove
            // the pending message.
            selectionLayout.applyChangesToAnnotations()
            selectionLayout.selectionLayoutHandler.removeMessages(1)
        }
    }

    fun exitWritingMode() {
        if (isWritingModeActive) {
            // Only a single selected view is told to leave writing mode. The flag is cleared in
            // every case.
            if (selectionLayout.childCount == 1) {
                val annotationView = selectionLayout.getSelectedAnnotationView(0)
                annotationView?.onExitWritingMode()
            }

            isWritingModeActive = false
            selectionLayout.invalidate()
        }
    }

    fun tryEnterWritingMode(): Boolean {
        // If we're only editing one annotation, try to enter writing mode.
        if (selectionLayout.childCount == 1 && isEditingEnabled && !isWritingModeActive && !isSelectionLockedContents) {
            val annotationView = selectionLayout.getSelectedAnnotationView(0)
            if (annotationView != null && annotationView.onEnterWritingMode()) {
                isWritingModeActive = true
                selectionLayout.invalidate()
            }
        }
        return isWritingModeActive
    }

    private fun setAnnotationStyleCallout(isAnnotationStyleCallout: Boolean) {
        if (isAnnotationCallout == isAnnotationStyleCallout) {
            return
        }

        isAnnotationCallout = isAnnotationStyleCallout
        selectionLayout.invalidate()
    }

    /** Update the min size and max size of the selection. */
    override fun updateSelectionBoundingBox() {
        // The selection bounding box from the layout params is in PDF bounds, where
        // our layout group coordinates are in screen coordinates.
        selectionLayout.updateLayoutParams()
        val pageRect = requireNotNull(selectionLayout.layoutParams).pageRect.pageRect
        val pageWidth = pageRect.width()
        val pageHeight = abs(pageRect.height())

        var minimumWidth = 0f
        var minimumHeight = 0f

        val childCount = selectionLayout.childCount
        for (child in selectionLayout.children) {
            if (child !is AnnotationView<*>) continue
            val annotation = child.annotation
            if (annotation != null) {
                val bounds = annotation.boundingBox
                val annSize = annotation.minimumSize
                val width = bounds.width()
                val height = abs(bounds.height())
                // For multiple annotations, scale the minimum size by the annotation's share of the selection.
                val ratioX =
                    if (childCount > 1) width / pageWidth else 1f
                val ratioY =
                    if (childCount > 1) height / pageHeight else 1f
                minimumWidth = MathUtils.max(minimumWidth, MathUtils.min(width, annSize.width / ratioX))
                minimumHeight = MathUtils.max(minimumHeight, MathUtils.min(height, annSize.height / ratioY))
            }
        }
        minimumSelectionSize = Size(minimumWidth, minimumHeight)

        // Also grow the maximum bounding box if necessary, so selections bigger than the page keep their size.
        maxSelectionBoundingBox.left = MathUtils.min(maxSelectionBoundingBox.left, pageRect.left)
        maxSelectionBoundingBox.right = MathUtils.max(maxSelectionBoundingBox.right, pageRect.right)
        maxSelectionBoundingBox.bottom =
            MathUtils.min(maxSelectionBoundingBox.bottom, pageRect.bottom)
        maxSelectionBoundingBox.top = MathUtils.max(maxSelectionBoundingBox.top, pageRect.top)
    }

    /**
     * @return true if writing mode is active and drawing of handles is disabled.
     * @hide
     */
    override fun isWritingModeActive() = isWritingModeActive

    /** Returns true if the selected annotation needs to be resized to scale its content. */
    private fun shouldScaleContentSize(): Boolean {
        if (selectionLayout.childCount != 1) {
            return false
        }

        val annotationView = selectionLayout.getSelectedAnnotationView(0)
        val annotation = annotationView?.annotation
        // Content scaling needs a single free text annotation, editing enabled, and rotation
        // support.
        return annotation is FreeTextAnnotation &&
            isEditingEnabled &&
            selectionLayout.rotationHandler.isRotationSupported
    }

    private fun setAnnotationPointFromTouch(motionEvent: MotionEvent?, editMode: EditMode) {
        if (motionEvent == null) {
            return
        }

        // Annotation Selector doesn't manage annotation points of multi selections.
        if (editMode.editModeHandle.editHandle >= selectionLayout.editHandleCenters.size ||
            selectionLayout.childCount != 1
        ) {
            return
        }

        val scaleHandleIndex: Int = editMode.editModeHandle.editHandle
        val annotationView = selectionLayout.getSelectedAnnotationView(0)
        val annotation = annotationView?.annotation ?: return

        // Changing only a point of a polygon/multiline Annotation.
        val newPoints = mutableListOf<PointF>(*PresentationUtils.getPoints(annotation).map { PointF(it.x, it.y) }.toTypedArray())

        if (scaleHandleIndex >= newPoints.size) {
            return
        }
        selectionLayout.setCurrentEditHandlerIndex(scaleHandleIndex)
        val matrix = selectionLayout.pdfToViewTransformation
        // Get the point from the touch event.
        var touchPoint = PointF(motionEvent.x, motionEvent.y)
        TransformationUtils.convertViewPointToPdfPoint(touchPoint, matrix)

        // Don't drag the point outside the page.
        val pageRect = selectionLayout.pdfViewGroup.pdfRect
        // The point is clamped to the page before snapping. PDF bottom is the smaller Y, so it is
        // the lower bound.
        touchPoint.x = MathUtils.clamp(touchPoint.x, pageRect.left, pageRect.right)
        touchPoint.y =
            MathUtils.clamp(touchPoint.y, pageRect.bottom, pageRect.top) // Assumption: PDF Y axis; bottom is smaller.
        if (isBaseLineAnnotation(annotation.type)) {
            measurementSnappingHandler?.snapPdfPoint(touchPoint)?.let { touchPoint = it }
        }
        // Angular guides work in view coordinates relative to the layout's offset, so the point is
        // converted there and back again.
        TransformationUtils.convertPdfPointToViewPoint(touchPoint, matrix)
        var helperTouchPoint = touchPoint
        // Check for angular lock.
        val guides = selectionLayout.angularGuidesHelper
        helperTouchPoint = guides.getSnappingPointForHelperLinesWithOffset(helperTouchPoint, selectionLayout.left, selectionLayout.top)
        // Set the new calculated PdfPoint on the annotation.
        val opPointF = helperTouchPoint
        TransformationUtils.convertViewPointToPdfPoint(opPointF, matrix)
        newPoints[scaleHandleIndex].set(opPointF)
        // For free text, only callout annotations take the new point. Other free text ignores it.
        if (annotation is FreeTextAnnotation) {
            if (annotation.intent === FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                annotation.callOutPoints = newPoints
                FreeTextAnnotationUtils.placeCallOutPoints(annotation)
            }
        } else {
            PresentationUtils.setPoints(annotation, newPoints, true)
        }
        // Set the calculated view point on the edit handle.
        helperTouchPoint = opPointF
        TransformationUtils.convertPdfPointToViewPoint(helperTouchPoint, matrix)
        selectionLayout.editHandleCenters[scaleHandleIndex].set(helperTouchPoint)
        // Update views.
        selectionLayout.invalidate()

        // Set the new boundingBox to the selection.
        val boundingBox = annotation.boundingBox
        // The view bounds are taken from the annotation after its points changed. The handles and
        // the min/max sizes are then recomputed from them.
        annotationView.pageRect.set(boundingBox)
        annotationView.refresh()

        // Update all handles to match the view.
        this.refresh()
        updateSelectionBoundingBox()
    }

    /**
     * Creates an [EditMode] for the given touch event. This will handle any move, resize,
     * or point annotation editing.
     *
     * @param motionEvent The event coordinates of the user's touch input.
     * @return the EditMode created for the given motion event.
     */
    internal fun getEditModeFromTouch(motionEvent: MotionEvent): EditMode? {
        // Step 1. Are we done already?
        //
        if (!isEditingEnabled || isWritingModeActive) {
            // We cannot move the annotation if editing is disabled or writing mode is active.
            return null
        }

        // Step 2. The coordinates x,y of the touch can identify an edit handle ?
        //
        val centerIndex = selectionLayout.getTouchedEditHandleIndex(motionEvent, canUseEditHandles())
        // Edit handles take precedence over scale handles, and scale handles over dragging.
        if (centerIndex != NO_EDIT_HANDLE) {
            return EditMode.editWithHandle(centerIndex)
        }

        // Step 3. The coordinates x,y of the touch can identify a scale handle ?
        //
        val touchedHandle: ScaleHandle? = selectionLayout.getTouchedScaleHandle(motionEvent, canResizeSelection())
        if (touchedHandle != null) {
            val pageRect = requireNotNull(selectionLayout.layoutParams).pageRect.pageRect
            // The selection rect is copied so later edits to the layout params do not alter the
            // rect the gesture started from.
            return EditMode.scaleWithHandle(touchedHandle, RectF(pageRect), selectedAnnations)
        }

        // Step 4. Has the touch landed over the active area and dragging is enabled ?
        //
        if (selectionLayout.isInView(motionEvent) && canDragSelection()) {
            return EditMode.drag()
        }

        // Nothing was touched to perform an edit action.
        return null
    }

    /** Refreshes the selection flags from the currently selected annotations. */
    override fun refresh() {
        refreshSelectionResizable()
        refreshResizeGuidesFlags()

        val annotationCount = selectionLayout.childCount
        // The bounding box is shown only when something is selected.
        setShowBoundingBox(annotationCount > 0)
        selectionLayout.invalidate()

        if (annotationCount == 1) {
            val annotationView = selectionLayout.getSelectedAnnotationView(0)
            val annotation = annotationView?.annotation
            if (annotation != null) {
                setAnnotationStyleCallout(PresentationUtils.isAnnotationStyleCallout(annotation))
                // Annotations without a selection bounding box are never resizable.
                // isResizeEnabled() still reports false here because it ANDs this flag.
                if (!PresentationUtils.hasSelectionBoundingBox(annotation)) {
                    setShowBoundingBox(false)
                    isSelectionResizable = false
                }
            }
        }
    }

    override fun refreshSelectionResizable() {
        // Both flags start true, so an empty selection counts as resizable and draggable.
        isSelectionResizable = true
        isSelectionDraggable = true
        for (child in selectionLayout.children) {
            val annotationView = child as? AnnotationView<*> ?: continue

            val annotationsToCheck =
                if (annotationView is AnnotationViewGroup) {
                    annotationView.annotations
                } else {
                    listOf(annotationView.annotation)
                }
            for (annotation in annotationsToCheck) {
                // Set resize and drag to false if we find any annotation that's not resizable/draggable.
                isSelectionResizable = isSelectionResizable && isResizable(annotation!!)
                isSelectionDraggable = isSelectionDraggable && isDraggable(annotation)

                // Once both flags are false, neither can become true again, so the scan stops.
                if (!isSelectionResizable && !isSelectionDraggable) {
                    return // No need to check further if we already know we failed the checks.
                }
            }
        }
    }

    override fun refreshResizeGuidesFlags() {
        // An explicit setting overrides the annotations. When it is null, one annotation asking
        // for a kept aspect ratio is enough for the whole selection.
        maintainAspectRatio = isKeepAspectRatioEnabled ?: selectionLayout
            .children
            .any { child ->
                (child as? AnnotationView<*>)?.annotation?.let { PresentationUtils.shouldMaintainAnnotationAspectRatio(it) } ?: false
            }

        supportsResizeGuides = selectionLayout
            .children
            .any { child ->
                (child as? AnnotationView<*>)?.annotation?.let { PresentationUtils.shouldSnapToResizeGuides(it) } ?: false
            }
    }

    /** @return true if the selection can be resized, false otherwise. If false, resize/scale handles should be hidden. */
    override fun canResizeSelection(): Boolean {
        return isEditingEnabled && !isSelectionLocked && !isWritingModeActive && isSelectionResizable && isResizeEnabled
    }

    override fun canUseEditHandles(): Boolean {
        // Point edit handles also need unlocked contents and exactly one selected annotation.
        return isEditingEnabled && !isSelectionLocked && !isSelectionLockedContents && !isWritingModeActive && selectionLayout.childCount == 1
    }

    /** @return true if the selection can be dragged, false otherwise. */
    override fun canDragSelection(): Boolean {
        return isEditingEnabled && !isSelectionLocked && isDraggingEnabled && isSelectionDraggable
    }

    /** Reset guides and also angular lines displayed. */
    fun hideGuides() {
        selectionLayout.resizeGuides.hideGuides()
        selectionLayout.angularGuidesHelper.setGuidedPathVisible(false)
        selectionLayout.angularGuidesHelper.hideGuides()
    }

    fun showAngularHelperLines() {
        selectionLayout.angularGuidesHelper.setGuidedPathVisible(true)
        selectionLayout.angularGuidesHelper.hideGuides()
    }

    /**
     * Check if the annotation can be resized. This checks the annotation and its flags.
     *
     * @param annotation Annotation declaring a resizable state. Must not be null.
     * @return true if the annotation can be resized, false otherwise.
     */
    private fun isResizable(annotation: Annotation) =
        annotation.isResizable && !annotation.hasFlag(AnnotationFlags.NOZOOM)

    /**
     * Check if the annotation can be dragged (moved).
     *
     * @param annotation Annotation declaring the draggable state. Must not be null.
     * @return true if the annotation can be moved, false otherwise.
     */
    private fun isDraggable(annotation: Annotation) =
        PresentationUtils.isAnnotationDraggable(annotation)

    companion object {
        // -1 means that no edit handle was touched.
        const val NO_EDIT_HANDLE: Int = -1
    }
}
