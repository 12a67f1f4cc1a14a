package com.pspdfkit.internal.views.page

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.children
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapes.helpers.isBaseLineAnnotation
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.ConfigurationUtils
import com.pspdfkit.internal.utilities.KeyboardUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.views.annotations.AnnotationSelection
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsReadyDetector
import com.pspdfkit.internal.views.annotations.BaseEditTextView
import com.pspdfkit.internal.views.annotations.EditMode
import com.pspdfkit.internal.views.annotations.EditModeHandle
import com.pspdfkit.internal.views.annotations.FreeTextAnnotationView
import com.pspdfkit.internal.views.annotations.IconAnnotationView
import com.pspdfkit.internal.views.annotations.ScalableFreeTextAnnotationView
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.internal.views.magnifier.MagnifierManager
import com.pspdfkit.internal.views.page.handler.utils.MeasurementSnappingHandler
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import com.pspdfkit.undo.OnUndoHistoryChangeListener
import com.pspdfkit.undo.UndoManager
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.abs

internal class PageEditor(
    private val pageLayout: PageLayout,
    pdfDocument: InternalPdfDocument,
    private val configuration: PdfConfiguration,
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val onEditRecordedListener: OnEditRecordedListener,
    annotationHitDetector: AnnotationHitDetector,
    private val themeConfiguration: AnnotationThemeConfiguration,
) : BaseEditTextView.EditTextViewListener, AnnotationManager.OnAnnotationSelectedListener, Recyclable, OnUndoHistoryChangeListener {

    private var selectionEditMode: EditMode? = null

    var selectionView = AnnotationSelectionLayout(pageLayout, configuration, themeConfiguration)
        private set
    private var hasSelection = false

    fun hasSelection(): Boolean = hasSelection

    val selectionPresenter = AnnotationSelection(selectionView, configuration, themeConfiguration)

    /**
     * A read-only view of the live list, not a copy. It changes as the selection changes.
     */
    val selectedAnnotations: List<Annotation>
        get() = Collections.unmodifiableList(mutableSelectedAnnotations)

    /**
     * Reselect should be true when an annotation is selected that was already previously selected.
     */
    override val isReselecting: Boolean
        get() = reselecting

    /**
     * A fresh list each time, so callers can iterate while views are added to or removed from the
     * layout.
     */
    val selectedAnnotationViews: List<AnnotationView<*>>
        get() = selectionView
            .children // Using sequences to improve performance by avoiding allocations.
            .filterIsInstance<AnnotationView<*>>()
            .toList() // Copied into a list to avoid concurrent modification while iterating.

    private var previousX = 0f
    private var previousY = 0f
    private var clickDownTime: Long = 0
    private val annotationHitDetector: EditableAnnotationHitDetector
    private var measurementsSnapper: MeasurementSnappingHandler? = null
    private var reselecting = false
    private var isTouching = false
    private val pdfToViewMatrix = Matrix()
    private var temporaryAnnotationHideDisposable: Disposable? = null
    private val mutableSelectedAnnotations: ArrayList<Annotation> = ArrayList()
    private var initialPageRendered = false
    private val pageEditorSubscriptions: CompositeDisposable = CompositeDisposable()
    private var isAnnotationMovingOnScroll = false
    val gestureReceiver: GestureReceiver = PageEditorGestureReceiver()
    private val documentView: DocumentView = pageLayout.parentView

    private val isMultiSelectionModeActive: Boolean
        get() = documentView.isAnnotationMultiSelectionActive

    private val isInRectangleSelectionMode: Boolean
        get() = selectionPresenter.isInRectangleSelectionMode()

    init {
        // This must be assigned before setDocument, which writes the editable types into this
        // detector.
        this.annotationHitDetector = EditableAnnotationHitDetector(annotationHitDetector)
        setDocument(pdfDocument)
        registerUndoHistoryListener()
    }

    private inner class PageEditorGestureReceiver : SimpleGestureReceiver() {
        private var downEventOnAnnotation = false
        private var recorder: AnnotationPropertyEditRecorder? = null

        // Handler used for delaying showing the magnifier.
        private val delayHandler = Handler(Looper.getMainLooper())
        private var showMagnifierRunnable: Runnable? = null
        private val showMagnifierDelay: Long = 100

        override fun isInterestedInDoubleTap(ev: MotionEvent): Boolean {
            // A double tap is taken only when exactly one view is selected and the tap is inside
            // the selection.
            return hasSelection && selectionView.isInView(ev) && selectionView.childCount == 1
        }

        override fun onDoubleTap(ev: MotionEvent): Boolean {
            return if (hasSelection && selectionView.isInView(ev) && selectionView.childCount == 1) {
                val firstChildView = selectionView.getSelectedAnnotationView(0)

                // First try entering writing mode, otherwise double-tapping on a note annotation opens the annotation note.
                if (!selectionPresenter.tryEnterWritingMode() && firstChildView is IconAnnotationView) {
                    val iconAnnotation = firstChildView.annotation
                    if (iconAnnotation != null) {
                        annotationEditorController.showAnnotationEditor(iconAnnotation, false)
                    }
                    return true
                }

                false
            } else {
                false
            }
        }

        override fun isInterestedInScroll(downEvent: MotionEvent): Boolean {
            if (isInRectangleSelectionMode) {
                return true
            }
            // A fresh scroll decides its own edit mode. A handle or body of the selection under
            // the down point wins over a rectangle or move.
            selectionEditMode = null
            var mode: EditMode? = null
            if (hasSelection) {
                mode = selectionPresenter.getEditModeFromTouch(downEvent)
            }
            if (mode != null) {
                // Start an edit of the selected annotation.
                selectionEditMode = mode

                // On first drag event, we create a recorder to record the edits until onUp event.
                createRecorder()

                // Start the edit with zero deltas.
                selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(mode, downEvent, 0f, 0f)
                // The parent must not take over this gesture as a page scroll or zoom.
                pageLayout.requestDisallowInterceptTouchEvent(true)
                return true
            }

            // In multi-selection mode scrolls are used for the rectangle selection.
            // Otherwise a scroll that started on an annotation moves it.
            return isMultiSelectionModeActive || downEventOnAnnotation && annotationHitDetector.getTouchedAnnotation(downEvent, pdfToViewMatrix, false) != null
        }

        /**
         * Creates annotation recorder that is responsible for recording changes on annotations until the onUp event. Then it notifies the change
         * by stopping recording.
         */
        private fun createRecorder() {
            if (recorder != null) return
            // One recorder per gesture. It snapshots the selection at the first drag and is
            // stopped in onUp. An existing recorder is kept.
            recorder = AnnotationPropertyEditRecorder.forAnnotations(selectedAnnotations, onEditRecordedListener)
                .apply { startRecording() }
        }

        override fun onDown(downEvent: MotionEvent) {
            isTouching = true

            // Update the pdfToViewMatrix used for hit detection.
            pageLayout.getPdfToViewTransformation(pdfToViewMatrix)

            // Check if we touched an annotation.
            val downEventAnnotation = annotationHitDetector.getTouchedAnnotation(downEvent, pdfToViewMatrix, true)
            downEventOnAnnotation = downEventAnnotation != null
            if (downEventAnnotation != null) {
                if (isBaseLineAnnotation(downEventAnnotation.type)) {
                    selectionPresenter.showAngularHelperLines()
                }
                // The magnifier is considered only when the down event hits an annotation.
                handleMeasurementMagnifierVisibility(downEvent)
            }
        }

        override fun onUp(upEvent: MotionEvent) {
            endTouch()
            stopRecording()
        }

        /**
         * Stops recording of changed annotations, which then notifies listeners about the change through [AnnotationPropertyEditRecorder].
         * Resets recorder to null, so it won't be reused and will be recreated for the next edit (scroll) operation.
         */
        private fun stopRecording() {
            recorder?.stopRecording()
            recorder = null
        }

        override fun onCancel(cancelEvent: MotionEvent) {
            endTouch()
            stopRecording()
        }

        override fun isInterestedInTap(ev: MotionEvent): Boolean {
            // We under normal conditions should not get a tap event if we're not tapping on the annotation.
            // this check is thus mostly for checking the cases when we're swallowing touches etc. during edits
            return hasSelection || downEventOnAnnotation
        }

        override fun onTap(ev: MotionEvent): Boolean {
            val touchedAnnotation = getTouchedAnnotationWithPriority(ev)

            // Tapping on the current selection.
            if (touchedAnnotation != null && !isMultiSelectionModeActive && hasSelection && selectionView.isInView(ev)) {
                // If selection is done and we tap on selection view's child, we should call tryEnterWritingMode method
                // and edit the current selection (if possible).
                selectionEditMode = null
                if (!selectionPresenter.tryEnterWritingMode()) {
                    // Call dedicated tap method for annotations.
                    selectionView.onSelectionTapped()
                }
                return true
            }

            // In multi-selection mode, taps toggle annotations in the selection.
            if (isMultiSelectionModeActive) {
                if (touchedAnnotation != null) {
                    if (mutableSelectedAnnotations.contains(touchedAnnotation)) {
                        // Remove annotation from selection.
                        removeAnnotationFromSelection(touchedAnnotation)
                    } else {
                        // Add annotation to selection.
                        setSelectedAnnotations(mutableSelectedAnnotations + touchedAnnotation)
                    }
                } else {
                    clearSelection(reselecting = true)
                }

                return true
            }

            // Clear the current selection, then handle the tapped annotation if there is one.
            val needsCheckForLink = touchedAnnotation != null && isEditable(touchedAnnotation)
            // The result is whether anything was deselected. It becomes the return value when
            // nothing was hit, so a tap on empty space is consumed only if it cleared a selection.
            val reselecting = clearSelection(true, needsCheckForLink, false)
            if (touchedAnnotation != null) {
                // A note that can't be edited here, or can't be edited under the license, opens in
                // the annotation editor instead of being selected.
                if (touchedAnnotation.type == AnnotationType.NOTE && (!isEditable(touchedAnnotation) || !Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING))) {
                    val pdfPoint = PointF(ev.x, ev.y)
                    TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pageLayout.getPdfToViewTransformation(null))
                    // Notes that can't be edited here are opened in the annotation editor instead.
                    annotationEditorController.showAnnotationEditor(touchedAnnotation, true)
                    return true
                } else if (!isEditable(touchedAnnotation)) {
                    // Taps on non-editable annotations are not handled by the page editor.
                    return false
                } else if (canBeSelected(touchedAnnotation)) {
                    // All tests passed so tapped annotation can be selected.
                    setSelectedAnnotations(touchedAnnotation)
                }
                // The tap is consumed even when the annotation can't be selected.
                return true
            }
            return reselecting
        }

        override fun isInterestedInLongPress(ev: MotionEvent): Boolean {
            return downEventOnAnnotation || isMultiSelectionModeActive && selectionView.isSelectionRectangleHit(ev)
        }

        override fun onLongPress(ev: MotionEvent): Boolean {
            val touchedAnnotation = annotationHitDetector.getTouchedAnnotation(ev, pdfToViewMatrix, false)
            val selectedAnnotationsCount = mutableSelectedAnnotations.size

            if (touchedAnnotation != null) {
                if (isAnnotationSelected(touchedAnnotation)) {
                    // If touched annotation is part of selection we simply show popup toolbar.
                    showPopupToolbarForSelection(ev)
                } else if (canBeSelected(touchedAnnotation) && !selectionPresenter.isWritingModeActive()) {
                    // Select the long-pressed annotation so that it can be dragged right away.
                    if (isAnnotationExtractableToSelectionLayout(touchedAnnotation)) {
                        clearSelection(true, true)
                        setSelectedAnnotations(touchedAnnotation)

                        // Keep the parent from intercepting the drag.
                        pageLayout.requestDisallowInterceptTouchEvent(true)

                        // Immediately establish a drag edit mode, if dragging is enabled in selection presenter and the selection is not locked.
                        if (selectionPresenter.isDraggingEnabled && !selectionPresenter.isSelectionLocked) {
                            // This mode is resumed in finishSelecting and driven by
                            // dispatchTouchEvent. The long-press timeout has already passed, so
                            // moves aren't ignored.
                            selectionEditMode = EditMode.drag()
                        }
                    }
                }
            } else if (isMultiSelectionModeActive && selectionView.isSelectionRectangleHit(ev)) {
                showPopupToolbarForSelection(ev)
            }
            // The press is consumed only when the annotation can be moved into the selection
            // layout.
            return touchedAnnotation != null && isAnnotationExtractableToSelectionLayout(touchedAnnotation)
        }

        override fun onScroll(downEvent: MotionEvent, event: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // If there is no selection edit mode existing but we're in multi-selection mode we
            // have to start a new rectangle selection.
            if (selectionEditMode == null && isMultiSelectionModeActive && !isInRectangleSelectionMode) {
                // The rectangle starts at the down point on the first scroll and grows with every
                // later scroll event.
                startRectangleSelectionMode(downEvent)
            }

            // Continue with an selection already in progress.
            if (isInRectangleSelectionMode) {
                stretchRectangleSelectionTo(event)
                return true
            }

            val mode = selectionEditMode
            if (mode != null) {
                // Mark the annotation as being moved by scrolling.
                isAnnotationMovingOnScroll = true

                // Convert the scroll distances to PDF sizes, inverting X, and edit by delta.
                val deltaX = -TransformationUtils.convertViewSizeToPdfSize(distanceX, pdfToViewMatrix)
                val deltaY = TransformationUtils.convertViewSizeToPdfSize(distanceY, pdfToViewMatrix)
                selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(mode, event, deltaX, deltaY)
                if (downEventOnAnnotation) {
                    val magnifierManager = pageLayout.parentView.magnifierManager
                    // Scrolling never opens the magnifier. It only follows the finger if it is
                    // already showing.
                    if (magnifierManager != null && magnifierManager.isMagnifierVisible) {
                        val positions = getMagnifierShowPosition(event.x, event.y, magnifierManager)
                        magnifierManager.show(positions.first, positions.second)

                        // Show the updated measurement label.
                        val selectedAnnotations = selectedAnnotations
                        if (selectedAnnotations.size == 1) {
                            val selectedAnnotation = selectedAnnotations.first()
                            val measurementInfo = selectedAnnotation.measurementInfo
                            if (measurementInfo != null) {
                                val annotationInfoString = measurementInfo.label
                                if (annotationInfoString != null) {
                                    pageLayout.parentView.showMeasurementPopupText(annotationInfoString)
                                }
                            }
                        }
                    }
                }
                return true
            }

            // No selection and no scroll-on-current-annotation. The user started scrolling somewhere else
            // outside of an annotation.
            return false
        }

        override fun isDisallowInterceptGesture(downEvent: MotionEvent): Boolean {
            // Touches on a handle or body of the selection keep the parent from intercepting.
            return hasSelection && selectionPresenter.getEditModeFromTouch(downEvent) != null
        }

        /**
         * Finishes a touch. Unsets touched handle and updates the edited annotations. Sets [isTouching] to false. Hides measurement helpers for annotation.
         */
        private fun endTouch() {
            isAnnotationMovingOnScroll = false

            finishRectangleSelectionMode()
            // isTouching is cleared before the edited annotations are updated, so refreshes
            // triggered here can update bounding boxes again.
            isTouching = false
            selectionPresenter.hideGuides()
            // A magnifier still waiting for its delay is cancelled, so it won't appear after the
            // finger is lifted.
            showMagnifierRunnable?.let { delayHandler.removeCallbacks(it) }
            val magnifierManager = pageLayout.parentView.magnifierManager
            magnifierManager?.dismiss()
            pageLayout.parentView.hideMeasurementTextPopup()
            selectionPresenter.setTouchedHandle(EditModeHandle())
            selectionPresenter.hideTouchedHandle(false)
            updateEditedAnnotations()
        }

        /**
         * Applies changes from the selection view to the annotations and refreshes their rendering if needed.
         */
        private fun updateEditedAnnotations() {
            // Apply the changes made in the selection to the annotations.
            val annotationWasUpdated: Boolean = (
                selectionView.applyChangesToAnnotations()
                    or selectionView.prepareSelectedAnnotationsForSave()
                )

            // Refresh the rendering of the selected annotations if they changed.
            if (annotationWasUpdated) {
                pageLayout.annotationRenderingCoordinator.refreshRenderingForAnnotations(mutableSelectedAnnotations, false, null)
            }
        }

        /**
         * Handles visibility logic of the magnifier. This will not show the magnifier unless a handle is touched.
         */
        private fun handleMeasurementMagnifierVisibility(event: MotionEvent) {
            val magnifierManager = pageLayout.parentView.magnifierManager
            if (magnifierManager != null) {
                // Check that the handle on the annotation was touched
                val editMode = selectionPresenter.getEditModeFromTouch(event) ?: return

                selectionPresenter.setTouchedHandle(editMode.editModeHandle)

                // See if a magnifier should be shown and what position it should be shown in
                if (editMode.isScaleOrEditHandleSet) {
                    // Check if measurement annotation is selected
                    val selectedAnnotations = selectedAnnotations
                    if (selectedAnnotations.size == 1) {
                        val selectedAnnotation = selectedAnnotations.first()
                        // Circle measurements never show the magnifier.
                        if (selectedAnnotation.isMeasurement && selectedAnnotation.type != AnnotationType.CIRCLE) {
                            val positions = getMagnifierShowPosition(event.x, event.y, magnifierManager)

                            magnifierManager.setZoom(2f)

                            // Use a runnable with delay and store it so we can cancel it if necessary
                            val runnable = Runnable {
                                magnifierManager.show(positions.first, positions.second)
                            }

                            // A delay of 100 ms. A touch that ends earlier cancels it in endTouch,
                            // so short taps never show the magnifier.
                            delayHandler.postDelayed(runnable, showMagnifierDelay)
                            showMagnifierRunnable = runnable

                            // Hide the touched handle circle
                            selectionPresenter.hideTouchedHandle(true)

                            // Show the measurement label.
                            val annotationInfoString = selectedAnnotation.measurementInfo?.label
                            if (annotationInfoString != null) {
                                pageLayout.parentView.showMeasurementPopupText(annotationInfoString)
                            }
                        }
                    }
                }
            }
        }

        private fun getMagnifierShowPosition(x: Float, y: Float, magnifierManager: MagnifierManager): Pair<Float, Float> {
            // Calculate magnifier show position in global coordinates by offsetting event coordinates with the page's offset.
            val pageViewPosition = IntArray(2)
            pageLayout.getLocationInWindow(pageViewPosition)

            // Also take into account the fact MagnifierManager has an offset on that
            val magnifierPosition = IntArray(2)
            magnifierManager.view.getLocationInWindow(magnifierPosition)

            // Converts page coordinates into the magnifier's coordinates. For example, x = 50 on a
            // page at window x = 200 with the magnifier at window x = 20 gives 230.
            val magnifierX = x + pageViewPosition[0] - magnifierPosition[0]
            val magnifierY = y + pageViewPosition[1] - magnifierPosition[1]
            return Pair(magnifierX, magnifierY)
        }

        private fun removeAnnotationFromSelection(annotation: Annotation) {
            // Remove the entire group from selection.
            val unselectTargets = annotationHitDetector.getAllMembersOfGroup(annotation) ?: listOf(annotation)
            setSelectedAnnotations(mutableSelectedAnnotations - unselectTargets)
        }

        /**
         * If no annotation was touched we start the rectangle selection.
         */
        private fun startRectangleSelectionMode(event: MotionEvent) {
            // Ensure that the rectangle selection mode isn't active now.
            if (isInRectangleSelectionMode) {
                return
            }
            val pdfPoint = PointF(event.x, event.y)
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewMatrix)
            selectionPresenter.startRectangleSelectionMode(pdfPoint, themeConfiguration)
            clearSelection(true, true)
        }

        /**
         * Calls necessary method in [AnnotationSelection] to stretch the rectangle while user holds their finger down on screen.
         */
        private fun stretchRectangleSelectionTo(event: MotionEvent) {
            val pdfPoint = PointF(event.x, event.y)
            TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewMatrix)
            selectionPresenter.stretchRectangleSelectionTo(pdfPoint)
        }

        /**
         * If rectangle selection mode is active it will finish it.
         */
        private fun finishRectangleSelectionMode() {
            if (!isInRectangleSelectionMode) {
                return
            }
            selectionPresenter.finishRectangleSelectionMode()
        }

        private fun getSelectionPopToolbarForAnnotations(annotations: List<Annotation>): PopupToolbar? {
            // createNewPopupToolbar may return null. showPopupToolbar then only dismisses the
            // active toolbar.
            return documentView.createNewPopupToolbar()?.apply {
                val menuItems = mutableListOf<PopupToolbarMenuItem>()

                // Add copy item.
                if (documentView.annotationEditingHandler.isCopyEnabled(mutableSelectedAnnotations)) {
                    menuItems += PopupToolbarMenuItem(
                        R.id.pspdf__annotation_editing_toolbar_item_copy,
                        R.string.pspdf__copy,
                    )
                }

                // Add delete item.
                if (documentView.annotationEditingHandler.isDeleteEnabled(mutableSelectedAnnotations)) {
                    menuItems += PopupToolbarMenuItem(
                        R.id.pspdf__annotation_editing_toolbar_item_delete,
                        R.string.pspdf__delete,
                    )
                }

                // Add ungroup item.
                if (canUngroup(annotations)) {
                    menuItems += PopupToolbarMenuItem(
                        R.id.pspdf__annotation_editing_toolbar_item_ungroup,
                        R.string.pspdf__ungroup,
                    )
                }

                // Add group item.
                if (canGroup(annotations)) {
                    menuItems += PopupToolbarMenuItem(
                        R.id.pspdf__annotation_editing_toolbar_item_group,
                        R.string.pspdf__group,
                    )
                }

                // Add edit item if current interaction mode is not ANNOTATION_EDITING interaction mode.
                if (documentView.interactionMode != DocumentView.InteractionMode.ANNOTATION_EDITING &&
                    mutableSelectedAnnotations.isNotEmpty() &&
                    Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)
                ) {
                    menuItems += PopupToolbarMenuItem(
                        R.id.pspdf__annotation_editing_toolbar_item_edit,
                        R.string.pspdf__edit,
                    )
                }

                // Add select objects item.
                if (!documentView.isAnnotationMultiSelectionActive &&
                    Modules.getFeatures()
                        .canUseAnnotationTool(configuration, AnnotationTool.ANNOTATION_MULTI_SELECTION)
                ) {
                    menuItems += PopupToolbarMenuItem(
                        R.id.pspdf__annotation_editing_toolbar_item_select_objects,
                        R.string.pspdf__select_more,
                    )
                }

                // Add the items to the toolbar.
                setMenuItems(menuItems)

                setOnPopupToolbarItemClickedListener { item ->
                    documentView.dismissActivePopupToolbar()
                    when (item.id) {
                        R.id.pspdf__annotation_editing_toolbar_item_copy -> copySelectedAnnotations()
                        R.id.pspdf__annotation_editing_toolbar_item_delete -> deleteSelectedAnnotations()
                        // Editing is entered only when something is selected.
                        R.id.pspdf__annotation_editing_toolbar_item_edit -> mutableSelectedAnnotations.firstOrNull()
                            ?.also { documentView.enterAnnotationEditingMode(mutableSelectedAnnotations) }
                        R.id.pspdf__annotation_editing_toolbar_item_group -> groupSelectedAnnotations()
                        R.id.pspdf__annotation_editing_toolbar_item_ungroup -> ungroupSelectedAnnotations()
                        R.id.pspdf__annotation_editing_toolbar_item_select_objects -> {
                            documentView.enterAnnotationCreationMode(
                                AnnotationTool.ANNOTATION_MULTI_SELECTION,
                            )
                        }
                    }
                    // Every item click is consumed, including ids that aren't handled.
                    true
                }
            }
        }

        private fun showPopupToolbarForSelection(event: MotionEvent) {
            if (configuration.isAnnotationPopupToolbarEnabled) {
                showPopupToolbar(
                    getSelectionPopToolbarForAnnotations(mutableSelectedAnnotations),
                    event,
                )
            }
        }

        private fun showPopupToolbar(toolbar: PopupToolbar?, event: MotionEvent) {
            // Only one popup toolbar is shown at a time.
            documentView.dismissActivePopupToolbar()
            if (toolbar != null) {
                val pdfPoint = PointF(event.x, event.y)
                // The toolbar is placed in PDF coordinates on this page.
                TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewMatrix)
                documentView.showPopupToolbar(
                    toolbar,
                    pageLayout.state.pageIndex,
                    pdfPoint.x,
                    pdfPoint.y,
                )
            }
        }
    }

    override fun onAnnotationSelected(annotation: Annotation, focused: Boolean) {
        try {
            // Nothing to do if the annotation is already selected on this page.
            if (annotation.pageIndex == pageLayout.state.pageIndex && selectedAnnotations.contains(annotation)) {
                return
            }

            // Another annotation was selected, so clear the selection completely
            clearSelection(true, true)
        } catch (e: IllegalStateException) {
            // If the check throws IllegalStateException, the selection is still cleared, with the
            // default arguments.
            clearSelection()
        }
    }

    override fun onPrepareAnnotationSelection(
        controller: AnnotationSelectionController,
        annotation: Annotation,
        focused: Boolean,
    ): Boolean {
        return true
    }

    fun onAnnotationUpdated(annotation: Annotation) {
        try {
            if (mutableSelectedAnnotations.contains(annotation)) {
                // An annotation that stopped being editable is dropped from the selection. If it
                // was the only one, the selection is cleared.
                if (!isEditable(annotation)) {
                    setSelectedAnnotations(mutableSelectedAnnotations - annotation)
                    return
                }

                refreshSelectedAnnotationView(annotation)

                // Need to find if any annotation that is part of the selection changed its locked state.
                var selectionLocked = false
                var selectionLockedContents = false
                // The lock flags are ORed over the whole selection, so one locked annotation locks
                // it all. The loop stops once both flags are true.
                for (selectedAnnotation in mutableSelectedAnnotations) {
                    selectionLocked = selectionLocked or selectedAnnotation.isLocked
                    selectionLockedContents = selectionLockedContents or selectedAnnotation.hasLockedContents()
                    if (selectionLocked && selectionLockedContents) {
                        // Break the loop early if both settings were found to be true.
                        break
                    }
                }

                // Set the selection locked state.
                selectionPresenter.setSelectionLocked(selectionLocked)
                selectionPresenter.setSelectionLockedContents(selectionLockedContents)

                // If content is locked we must make sure that writing mode is exited.
                if (selectionLockedContents) {
                    selectionPresenter.exitWritingMode()
                }

                selectionPresenter.refresh()
            }
        } catch (e: IllegalStateException) {
            clearSelection()
        }
    }

    override fun recycle() {
        unregisterUndoHistoryListener()
        // An immediate clear: views go back to the page without waiting for rendering.
        clearSelection(true, false, true)

        // Reset so that the selection of a recycled page isn't shown before the page is rendered again.
        initialPageRendered = false
        // clear() rather than dispose(), so that new subscriptions can still be added after the
        // page is reused.
        pageEditorSubscriptions.clear()
    }

    /**
     * Refreshes the view for a specific annotation.
     *
     * @param annotation The annotation to refresh.
     */
    fun refreshSelectedAnnotationView(annotation: Annotation) {
        for (view in selectedAnnotationViews) {
            // A view matches by object number, or by identity when the numbers differ.
            if ((
                    view.annotation != null &&
                        view.annotation!!.objectNumber == annotation.objectNumber
                    ) ||
                view.annotation === annotation
            ) {
                refreshSelectedAnnotationView(view)
            }
        }
    }

    /**
     * Refreshes the views for the currently selected annotations.
     */
    fun refreshSelectedAnnotationViews() {
        for (view in selectedAnnotationViews) {
            refreshSelectedAnnotationView(view)
        }
    }

    /**
     * Refreshes a selected annotation view from its annotation. The bounding box is not refreshed while touching.
     *
     * @param view The annotation view to refresh.
     */
    private fun refreshSelectedAnnotationView(view: AnnotationView<*>) {
        val lp = view.asView().layoutParams as OverlayLayoutParams
        val annotation = view.annotation ?: return
        if (lp.pageRect.pageRect == annotation.boundingBox) {
            // The bounds didn't change, so only refresh the view, leaving out touched selections.
            if (!isTouching) {
                view.refreshBoundingBox()
            }
            view.refresh()
            return
        }

        if (!isTouching) {
            // Update the boundingBox.
            view.refreshBoundingBox()
        }

        // Update the selectionView with the current boundingBox.
        selectionPresenter.refresh()

        view.refresh()
    }

    override fun onScrollTo(pageRect: RectF) {
        // Postpone scrolling to the next animation frame.
        pageLayout.postOnAnimation {
            // This is checked when the frame runs, so no scroll happens if the selection was
            // cleared in between.
            if (hasSelection) {
                pageLayout.ensurePDFRectVisible(pageRect, true)
            }
        }
    }

    /**
     * Makes sure that the given annotations are selectable and returns them.
     */
    private fun ensureSelectable(selectedAnnotations: List<Annotation>): List<Annotation> {
        return when (selectedAnnotations.size) {
            0 -> selectedAnnotations
            1 -> selectedAnnotations.filter {
                canBeSelected(it) && isEditable(it)
            }
            else -> selectedAnnotations.filter {
                // Rect based annotations are left out of multi-selections.
                canBeSelected(it) && isEditable(it) &&
                    it !is BaseRectsAnnotation
            }
        }
    }

    private fun canBeSelected(annotation: Annotation): Boolean {
        return Modules.getFeatures().canEditAnnotation(configuration, annotation)
    }

    private fun isEditable(annotation: Annotation): Boolean {
        return annotationHitDetector.isEditable(annotation)
    }

    /**
     * Returns, whether the passed [annotation] is currently rendered.
     */
    private fun isRendered(annotation: Annotation): Boolean {
        return annotationHitDetector.isRendered(annotation)
    }

    /**
     * Returns if the specific annotation is contained in currently selected annotations.
     *
     * @param annotation The annotation for which we want to know if it is selected.
     */
    private fun isAnnotationSelected(annotation: Annotation): Boolean {
        return selectedAnnotations.contains(annotation)
    }

    /**
     * Sets a new set of edit enabled annotation types on the page editor.
     *
     * @param document The document for which to set the new edit enabled annotation types.
     */
    private fun setDocument(document: InternalPdfDocument) {
        // Check the document permissions and if editing is allowed.
        val editableTypes: EnumSet<AnnotationType> = if (
            Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration) &&
            document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS)
        ) {
            val allowedEditableTypes = configuration.getEditableAnnotationTypes()
            // EnumSet.copyOf throws on an empty collection that isn't an EnumSet, so an empty
            // configuration falls back to the default types. The empty set is used only when
            // editing is disabled or the document lacks the permission.
            if (allowedEditableTypes.size > 0) {
                // Use the allowed editable types from the configuration.
                EnumSet.copyOf(configuration.getEditableAnnotationTypes())
            } else {
                // The configuration sets no specific editable annotation types, so we use the default.
                DEFAULT_EDITABLE_ANNOTATION_TYPES
            }
        } else {
            // If editing is disabled in the configuration or the user doesn't have annotation or form
            // editing permission, we report back an empty set.
            EnumSet.noneOf<AnnotationType>(AnnotationType::class.java)
        }
        annotationHitDetector.setEditableAnnotationTypes(editableTypes)
    }

    /**
     * Process touch events and use them while an annotation edit is in progress.
     *
     * @param event A [MotionEvent] to process.
     */
    fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // A move is ignored until the long-press timeout has passed since ACTION_DOWN, so
                // only a drag that began with a long press is applied here (the long press sets a
                // drag edit mode). It is also ignored while onScroll is moving the annotation,
                // because otherwise each finger move would apply the delta twice.
                if (System.currentTimeMillis() - clickDownTime < ViewConfiguration.getLongPressTimeout() || isAnnotationMovingOnScroll) {
                    // While a touch hasn't yet turned into a long press, or while the annotation is moved by scrolling,
                    // we won't manipulate it here.
                    return false
                }
                // If we are editing an annotation, we should handle it.
                val mode = selectionEditMode
                if (mode != null) {
                    documentView.dismissActivePopupToolbar()

                    // Convert the moved distances to PDF sizes, inverting Y, and edit by delta.
                    val deltaX = TransformationUtils.convertViewSizeToPdfSize(event.x - previousX, pdfToViewMatrix)
                    // Here the delta is current minus previous. X keeps its sign and Y is
                    // inverted. onScroll receives distances as previous minus current and inverts
                    // X instead, so both paths give the same result. For example, a finger moving
                    // 10 px right and 10 px down gives a positive deltaX and a negative deltaY in
                    // both.
                    val deltaY = -TransformationUtils.convertViewSizeToPdfSize(event.y - previousY, pdfToViewMatrix)

                    // Update the previous points.
                    previousX = event.x
                    previousY = event.y

                    selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(mode, event, deltaX, deltaY)
                }
            }
            MotionEvent.ACTION_DOWN -> {
                // Dismiss any popup toolbar that may still be shown.
                documentView.dismissActivePopupToolbar()
                previousX = event.x
                previousY = event.y
                clickDownTime = System.currentTimeMillis()
            }
        }
        // In multi-selection mode, touches never reach the selection layout.
        if (isMultiSelectionModeActive) {
            return false
        } else {
            if (hasSelection && selectionView.isInView(event)) {
                // Handle the touch event, if the selection view wants to.
                return selectionView.dispatchTouchEvent(event)
            }
        }
        return false
    }

    /**
     * Updates necessary resources for PageEditor.
     */
    fun updateView() {
        // This fills pdfToViewMatrix in place and returns it. The snapper threshold follows the
        // new zoom.
        val pdfToViewTransform = pageLayout.getPdfToViewTransformation(pdfToViewMatrix)
        selectionView.onPageViewUpdated(pdfToViewTransform, pageLayout.zoomScale)

        // Update measurements snapper.
        measurementsSnapper?.updateSnappingThreshold(pdfToViewMatrix)
    }

    /**
     * Removes all current annotation selections.
     *
     * @param notifyDeselected True to notify all listeners about deselection.
     * @param reselecting True if annotations will select again immediately (like during rotation).
     * @return True if any annotations were deselected.
     */
    @JvmOverloads
    fun clearSelection(notifyDeselected: Boolean = true, reselecting: Boolean = false): Boolean = clearSelection(notifyDeselected, reselecting, false)

    private fun clearSelection(notifyDeselected: Boolean, reselecting: Boolean, immediate: Boolean): Boolean {
        if (!hasSelection) {
            // In this case, we want to immediately clean up the things taken from the page.
            // This happens when the page is recycled.
            if (immediate && selectionView.parent === pageLayout) {
                returnAnnotationViewsToPage(selectionView.unwrapSelectedViews(), true)
                pageLayout.removeView(selectionView)
            }
            return false
        }

        hasSelection = false
        // Exposed through isReselecting while listeners are notified of the deselection.
        this.reselecting = reselecting
        selectionEditMode = null
        // Stops a running reveal so it can't re-extract an annotation after the selection is gone.
        disposeTemporaryAnnotationHideDisposable()

        // Save the array, since the notifyAnnotationDeselected call may change this list.
        val deselectedAnnotations: MutableList<Annotation> = ArrayList(mutableSelectedAnnotations)
        mutableSelectedAnnotations.clear()
        // The current layout is captured here so that the deferred removal below detaches this
        // layout, even if setSelectedAnnotations has replaced the property with a new one by then.
        val selectionView = selectionView
        selectionPresenter.isEditingEnabled = false
        selectionPresenter.exitWritingMode()
        // Undoes a fade left by returnSelectedAnnotationViewsTemporarily.
        selectionView.alpha = 1f // May have been modified due to temp. hide

        selectedAnnotationViews.forEach { annotationView ->
            annotationView.onExitSelectionMode()

            // Check whether the annotation is still attached.
            val annotation = annotationView.annotation
            // Only attached annotations are synced to their native annotation.
            if (annotation != null && annotation.isAttached) {
                // Sync any state that may have changed when the annotation view was selected.
                annotation.internal.syncPropertiesToNativeAnnotation()
            }
        }
        if (notifyDeselected) {
            for (annotation in deselectedAnnotations) {
                annotationEventDispatcher.notifyAnnotationDeselected(annotation, reselecting)
            }
        }
        if (immediate) {
            // In this case, we want to immediately handle all the clean up.
            pageLayout.removeView(selectionView)
            returnAnnotationViewsToPage(selectionView.unwrapSelectedViews(), true)
        } else {
            // The selection layout and its views are removed only after the page renders these
            // annotations again. Until then the annotation stays visible in the layout. The parent
            // stays set meanwhile, which is what setSelectedAnnotations checks.
            pageLayout.annotationRenderingCoordinator.enableRenderingForAnnotations(deselectedAnnotations) {
                pageLayout.removeView(selectionView)

                // Remove the selected annotation views from the selectionView and re-add them to the PageLayout.
                returnAnnotationViewsToPage(selectionView.unwrapSelectedViews(), false)
            }
        }
        return true
    }

    /**
     * Gets a list of annotations that intersect with the given rectangle.
     *
     * @param intersectRect The rectangle to test the intersection to
     * @param returnIfContained If this is set to true, instead of returning just the annotations that intersect with the rectangle,
     * return also the annotations that are contained in the rectangle
     * @return The list of annotations that intersect with or (if returnIfContained is true) are contained in the rectangle.
     */
    fun getTouchedAnnotationsForRectangle(
        intersectRect: RectF,
        returnIfContained: Boolean = false,
    ): List<Annotation> {
        return annotationHitDetector.getTouchedAnnotationsForRectangle(intersectRect, returnIfContained)
    }

    /**
     * Sets the currently selected annotations and notifies selection listener about it without an actively focused annotation.
     *
     * @param annotationsToSelect The new selected annotations.
     */
    fun setSelectedAnnotations(vararg annotationsToSelect: Annotation): Boolean {
        return setSelectedAnnotations(currentlyFocused = false, annotationsToSelect = annotationsToSelect.asList())
    }

    /**
     * Sets the currently selected annotations and notifies selection listener about it without an actively focused annotation.
     *
     * @param annotationsToSelect The new selected annotations.
     */
    fun setSelectedAnnotations(annotationsToSelect: Collection<Annotation>): Boolean {
        return setSelectedAnnotations(currentlyFocused = false, annotationsToSelect = annotationsToSelect)
    }

    /**
     * Sets the currently selected annotations and notifies selection listener about it with the possibility to specify, if the annotation is actively focused.
     *
     * @param currentlyFocused True if the annotation should be put in writing mode, if possible.
     * @param annotationToSelect The new selected annotations.
     */
    fun setSelectedAnnotations(currentlyFocused: Boolean, annotationToSelect: Annotation): Boolean {
        return setSelectedAnnotations(currentlyFocused, listOf(annotationToSelect))
    }

    /**
     * Sets the currently selected annotations and notifies selection listener about it with the possibility to specify, if the annotation is actively focused.
     *
     * @param currentlyFocused True if the annotation should be put in writing mode, if possible.
     * @param annotationsToSelect The new selected annotations.
     */
    fun setSelectedAnnotations(currentlyFocused: Boolean, annotationsToSelect: Collection<Annotation>): Boolean {
        val groupedMap = HashMap<String?, MutableList<Annotation>>()
        for (annotation in annotationsToSelect) {
            val list = groupedMap.getOrPut(annotation.group) { mutableListOf() }
            list.add(annotation)
        }
        for ((key, value) in groupedMap) {
            val groupMembers = annotationHitDetector.getAllMembersOfGroup(key)
            // If only some members of a group were passed, the whole group is selected. For
            // example, tapping one member of a three-member group selects all three. Ungrouped
            // annotations share the null key.
            if (groupMembers != null && groupMembers.size != value.size) {
                value.clear()
                value.addAll(groupMembers)
            }
        }

        // Get a list of only the editable annotations.
        val editableSelectedAnnotations = ensureSelectable(groupedMap.values.flatten())
        if (hasSelection) {
            // If the same annotations are already selected there is nothing to do,
            // otherwise the current selection is cleared first.
            if (hasAnnotationSelection(editableSelectedAnnotations)) {
                return false
            } else {
                clearSelection(true, true)
            }
        }
        hasSelection = true
        val readyDetector = AnnotationViewsReadyDetector()
        val annotationViews: MutableList<AnnotationView<*>> = ArrayList(editableSelectedAnnotations.size)

        // A selection layout that still has a parent can't be reused, so create a new one.
        if (selectionView.parent != null) {
            selectionView = AnnotationSelectionLayout(pageLayout, configuration, ConfigurationUtils.getAnnotationThemeConfiguration())
            selectionPresenter.setNewLayout(selectionView)
        } else {
            selectionPresenter.applyTheme(configuration, themeConfiguration)
        }

        // Add snapping handler to selected annotation presenter.
        selectionPresenter.setMeasurementSnappingHandler(measurementsSnapper)
        val extractedAnnotations = ArrayList<Annotation>(editableSelectedAnnotations.size)
        var anySelectedLocked = false
        var anySelectedContentLocked = false
        var needsSoftKeyboard = false

        // Show annotations in selection view.
        for (a in editableSelectedAnnotations) {
            // Sent for every candidate, including ones rejected just below.
            Modules.getAnalytics().event("select_annotation")
                .addAnnotationData(a)
                .send()

            // Check that the annotation is rendered, is editable and shouldn't be focused instead of being selected.
            if (isRendered(a) &&
                isEditable(a) &&
                annotationEventDispatcher.notifyPrepareAnnotationSelection(
                    selectionPresenter,
                    a,
                    currentlyFocused,
                )
            ) {
                mutableSelectedAnnotations.add(a)
                anySelectedLocked = anySelectedLocked or a.isLocked
                anySelectedContentLocked = anySelectedContentLocked or a.hasLockedContents()

                // Types without an extracted view still count as selected and affect the lock
                // state, but they get no view in the layout.
                if (!isAnnotationExtractableToSelectionLayout(a)) {
                    continue
                }

                // Extract the annotation from the page into a view for the selection view.
                val view = extractAnnotationIntoView(a)
                annotationViews.add(view)
                readyDetector.add(view)
                extractedAnnotations.add(a)
                needsSoftKeyboard = needsSoftKeyboard or view.hasSoftKeyboard(currentlyFocused)
            }
        }
        // An empty request also ends up here, for example setSelectedAnnotations() with no
        // arguments. In that case the old selection was already cleared above, so this clears the
        // selection.
        if (mutableSelectedAnnotations.isEmpty()) {
            // All the annotations were not editable or not rendered, so there is no selection.
            hasSelection = false
            annotationEventDispatcher.notifyAnnotationSelectionFinished(
                emptyList(),
                currentlyFocused,
            )
            return false
        }

        pageLayout.bringToFront()
        // Keep the selection view hidden until the page has been rendered.
        selectionView.visibility = if (initialPageRendered) View.VISIBLE else View.INVISIBLE
        selectionPresenter.isEditingEnabled = false
        selectionPresenter.setSelectionLocked(anySelectedLocked)
        selectionPresenter.setSelectionLockedContents(anySelectedContentLocked)
        selectionPresenter.setSelectedViews(*annotationViews.toTypedArray())
        pageLayout.addView(selectionView)
        // The keyboard is hidden when no selected view needs one.
        if (!needsSoftKeyboard) {
            // Hide keyboard that might have remained from previous selected annotations.
            KeyboardUtils.hideKeyboard(pageLayout)
        }
        // Page rendering of the extracted annotations is disabled only once all their views are
        // ready. finishSelecting runs only after that, so editing stays disabled until then.
        readyDetector.onceAllViewsReady(object : AnnotationViewsReadyDetector.OnAllViewsReadyListener {
            override fun onAllViewsReady() {
                if (initialPageRendered) {
                    for (annotationView in annotationViews) {
                        // Hide the annotation view until the selection is finished, unless it should be shown immediately.
                        val shouldShowImmediately = shouldShowSelectionImmediately(annotationView.annotation)
                        if (!shouldShowImmediately) {
                            // Until finishSelecting runs, the page may still draw the annotation,
                            // so a view on top would show it twice. Only views for which that
                            // looks the same stay visible.
                            annotationView.asView().visibility = View.INVISIBLE
                        }
                    }
                }

                // Stop rendering the extracted annotations on the page while they're shown in the selection.
                pageLayout.annotationRenderingCoordinator.disableRenderingForAnnotations(extractedAnnotations) {
                    pageLayout.annotationRenderingCoordinator.executeAndPreserveRenderingDisabledAnnotations(
                        extractedAnnotations,
                    ) { finishSelecting() }
                }
            }

            private fun finishSelecting() {
                // Reselecting stays true across the whole clear-and-select cycle and ends only
                // here.
                reselecting = false
                for (view in annotationViews) {
                    // Show the annotation view and enter selection mode.
                    view.asView().visibility = View.VISIBLE
                    view.onEnterSelectionMode()
                }

                // Show selection layer.
                if (initialPageRendered) {
                    selectionView.visibility = View.VISIBLE
                }
                selectionPresenter.isEditingEnabled = true

                // Continue the current edit if there is one.
                val editMode = selectionEditMode
                if (editMode != null) {
                    selectionPresenter.editAnnotationWithMotionEventOrMoveDelta(editMode, null, 0f, 0f)
                }

                // Notify about selected annotations.
                for (annotation in mutableSelectedAnnotations) {
                    annotationEventDispatcher.notifyAnnotationSelected(annotation, currentlyFocused)
                }
                // The per-annotation notifications are sent before the summary for the whole
                // selection.
                annotationEventDispatcher.notifyAnnotationSelectionFinished(mutableSelectedAnnotations, currentlyFocused)

                // Everything is ready, so hide the angular helper guides.
                selectionPresenter.hideGuides()

                // If we should directly focus the annotation, try entering writing mode.
                if (currentlyFocused) {
                    selectionPresenter.tryEnterWritingMode()
                }
            }
        })
        return true
    }

    /**
     * Returns true if the extracted annotation view should stay visible right away instead of being hidden until
     * the selection is finished.
     */
    private fun shouldShowSelectionImmediately(annotation: Annotation?): Boolean {
        if (annotation == null) return false

        // Annotations with overlay enabled are shown immediately.
        if (pageLayout.annotationRenderingCoordinator.isAnnotationOverlayEnabled(annotation)) {
            return true
        }

        // Free text is always hidden until selection finishes, unless the overlay is enabled for
        // it.
        if (annotation.type == AnnotationType.FREETEXT) {
            return false
        }

        // Only annotations in NORMAL blend mode are shown immediately, since the selection layer uses the default blend mode.
        if (annotation.blendMode != BlendMode.NORMAL) {
            return false
        }

        // Opaque annotations are shown immediately.
        if (annotation.alpha == 1f) {
            return true
        }

        return when (annotation.type) {
            AnnotationType.INK,
            AnnotationType.LINE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.STAMP,
            AnnotationType.CIRCLE,
            AnnotationType.SQUARE,
            -> false
            else -> true
        }
    }

    /**
     * Checks if the current selection contains exactly the passed [annotations].
     *
     * @param annotations The annotations to compare with the current selection.
     * @return True if the same, false if not.
     */
    private fun hasAnnotationSelection(annotations: List<Annotation>): Boolean {
        // The sizes are compared first. Because of this, duplicates in annotations make the check
        // fail even when every entry is selected.
        if (annotations.size != mutableSelectedAnnotations.size) {
            return false
        }
        for (annotation in annotations) {
            if (!isAnnotationSelected(annotation)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the nearest converted point to magnetize, which will either be the original point or
     * a valid location on the guide.
     *
     * @param viewPoint The point to convert.
     * @return The nearest converted point.
     */
    fun getSnappedPoint(viewPoint: PointF): PointF {
        measurementsSnapper?.run {
            val snappedPoint = snapViewPoint(viewPoint)
            if (snappedPoint != null) {
                return snappedPoint
            }
        }
        return viewPoint
    }

    /**
     * Returns the touched annotation object.
     *
     * @param event The motion event.
     * @return The touched annotation, or if none were touched, null.
     */
    fun getTouchedAnnotationWithPriority(event: MotionEvent): Annotation? {
        val annotations = annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix, true)
        if (annotations.isEmpty()) {
            return null
        }

        // Sort the annotations based on priority and return the highest one.
        Collections.sort(
            annotations,
            object : Comparator<Annotation> {
                override fun compare(first: Annotation, second: Annotation): Int {
                    // Smaller annotations come first, so that annotations lying on top of bigger ones stay reachable.
                    val firstBox = first.boundingBox
                    val secondBox = second.boundingBox
                    // Sorted by area, smallest first, so a small annotation lying on a larger one
                    // still wins. For example, a 10×10 box (area 100) beats a 50×40 box (area
                    // 2000). abs keeps the area positive when a PDF box has a negative height. The
                    // sort is stable, so equal areas keep the hit detector's order.
                    return abs(firstBox.width() * firstBox.height()).compareTo(abs(secondBox.width() * secondBox.height()))
                }
            },
        )
        return annotations[0]
    }

    /**
     * Returns true if the touch event hits one of the selected annotations.
     *
     * @param event The motion event.
     */
    fun isTouchOnSelectedAnnotation(event: MotionEvent): Boolean {
        val selectedAnnotations = selectedAnnotations
        if (selectedAnnotations.isEmpty()) {
            return false
        }
        val touchedAnnotations = annotationHitDetector.getTouchedAnnotations(event, pdfToViewMatrix, true)
        if (touchedAnnotations.isEmpty()) {
            return false
        }
        return selectedAnnotations.any { touchedAnnotations.contains(it) }
    }

    /**
     * Initialises [MeasurementSnappingHandler].
     *
     * @param document The document.
     * @param pageIndex The page index.
     */
    fun initialiseMeasurementSnapper(document: InternalPdfDocument, pageIndex: Int) {
        // Without the measurements license and setting, measurementsSnapper stays null and
        // getSnappedPoint returns the point unchanged.
        if (!Modules.getFeatures().hasMeasurementsLicenseAndIsEnabled(configuration)) {
            // The measurement snapper is only needed when measurement tools are licensed and enabled.
            return
        }
        try {
            measurementsSnapper = MeasurementSnappingHandler(pageLayout.context, pageIndex, document, pdfToViewMatrix)
        } catch (e: IllegalStateException) {
            // A failure is only logged. Snapping then stays off.
            PdfLog.e(LOG_TAG, e, "Failed to initialise MeasurementSnappingHandler.")
        }
    }

    /**
     * This method should be called when the initial page rendering has completed. It makes the selection view visible.
     */
    fun onPageRendered() {
        initialPageRendered = true
        selectionView.visibility = View.VISIBLE
    }

    /**
     * Temporarily return the currently selected annotation views to the page and show them for a while before re-selecting them.
     * Intended to give the user a little bit of feedback that the annotation still exists but is currently unavailable.
     */
    fun returnSelectedAnnotationViewsTemporarily() {
        disposeTemporaryAnnotationHideDisposable()
        if (!hasSelection) {
            return
        }

        val coordinator = pageLayout.annotationRenderingCoordinator
        // Timeline, with a 1000 ms total and a 300 ms fade. At 0 ms the first selected annotation
        // is put back on the page and the layout starts fading to alpha 0. At 700 ms (1000 − 300)
        // it fades back in. At 1000 ms the annotation is extracted again. Any previous run is
        // disposed first, so only one reveal is ever active.
        temporaryAnnotationHideDisposable = Completable.fromAction {
            // Render the first selected annotation on the page again.
            val currentSelection = selectedAnnotations.first()
            val placeholderView = coordinator.createAnnotationView(currentSelection)
            coordinator.enableRenderingForAnnotations(listOf(currentSelection)) {
                coordinator.returnAnnotationViewsToPage(listOf(placeholderView), false)
            }
        }
            // Fade out the selection view.
            .doOnSubscribe {
                // The start alpha is set explicitly so the fade always runs the full 1 → 0 range,
                // even if an earlier animation stopped half way.
                selectionView.alpha = SELECTION_VIEW_VISIBLE_ALPHA
                selectionView.animate()
                    .alpha(SELECTION_VIEW_INVISIBLE_ALPHA)
                    .setDuration(Z_INDEX_REVEAL_ANIMATION_DURATION_MS)
            }
            .delay(Z_INDEX_REVEAL_DURATION_MS - Z_INDEX_REVEAL_ANIMATION_DURATION_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .andThen(
                // Fade the selection view back in.
                Completable.fromAction {
                    selectionView.alpha = SELECTION_VIEW_INVISIBLE_ALPHA
                    selectionView.animate()
                        .alpha(SELECTION_VIEW_VISIBLE_ALPHA)
                        .setDuration(Z_INDEX_REVEAL_ANIMATION_DURATION_MS)
                },
            )
            .delay(Z_INDEX_REVEAL_ANIMATION_DURATION_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                val oldSelection = selectedAnnotations[0]

                // Stop rendering the annotation on the page and move it back into the selection.
                coordinator.disableRenderingForAnnotations(listOf(oldSelection)) {
                    // Prevent an extract/return cycle if the selection has already been cleared.
                    if (hasSelection) {
                        // Extract selection from page again.
                        extractAnnotationIntoView(oldSelection)
                    }
                }
            }.subscribe()
            .also { pageEditorSubscriptions.add(it) }
    }

    private fun disposeTemporaryAnnotationHideDisposable() {
        temporaryAnnotationHideDisposable?.dispose()
        temporaryAnnotationHideDisposable = null
    }

    /**
     * Extracts the annotation from its page into a new annotation view.
     *
     * @param annotation The annotation to extract.
     * @return The new annotation view.
     */
    private fun extractAnnotationIntoView(annotation: Annotation): AnnotationView<*> {
        val annotationView = pageLayout.annotationRenderingCoordinator.extractAnnotationIntoView(annotation)
        asFreeTextAnnotationView(annotationView)?.let {
            // These listeners are removed again in returnAnnotationViewsToPage, so a returned view
            // no longer calls into this editor.
            it.setEditTextViewListener(this@PageEditor)
            it.setOnEditRecordedListener(onEditRecordedListener)
        }

        annotationView.refresh()

        // We might have modified the annotation view since it was first rendered on the page.
        annotationView.refreshBoundingBox()
        return annotationView
    }

    /** Returns the parent [FreeTextAnnotationView] if the [view] is a [ScalableFreeTextAnnotationView], the [view]
     * if it is a [FreeTextAnnotationView], or null otherwise.
     */
    private fun asFreeTextAnnotationView(view: AnnotationView<*>): FreeTextAnnotationView? {
        return when (view) {
            is ScalableFreeTextAnnotationView -> view.asFreeTextAnnotationView()
            is FreeTextAnnotationView -> view
            else -> null
        }
    }

    /**
     * Returns annotation views to the page associated with this PageEditor.
     *
     * @param annotations The annotation views to return to the page.
     * @param immediately Whether the annotation views should be returned immediately.
     */
    private fun returnAnnotationViewsToPage(annotations: List<AnnotationView<*>>, immediately: Boolean) {
        if (annotations.isEmpty()) {
            return
        }
        for (annotation in annotations) {
            (asFreeTextAnnotationView(annotation))?.let {
                it.setEditTextViewListener(null)
                it.setOnEditRecordedListener(null)
            }
        }
        pageLayout.annotationRenderingCoordinator.returnAnnotationViewsToPage(annotations, immediately)
    }

    /**
     * Syncs the selected free text annotations to their native annotations when their text changes.
     *
     * @param text The changed text.
     */
    override fun onTextChange(text: String) {
        for (annotation in selectedAnnotations) {
            if (annotation is FreeTextAnnotation) {
                annotation.internal?.syncPropertiesToNativeAnnotation()
            }
        }
    }

    /**
     * After an undo or redo, group membership may have changed, so the selection is widened to
     * cover every member of each group it touches.
     */
    override fun onUndoHistoryChanged(undoManager: UndoManager) {
        if (mutableSelectedAnnotations.isEmpty()) {
            return
        }

        // If anything in the selection is in a group, make sure all members of that group are selected.
        for (annotation in mutableSelectedAnnotations) {
            if (isPartOfGroup(annotation)) {
                val allOtherAnnotationsFromGroup = HashSet<Annotation>()
                for (groupId in groups(mutableSelectedAnnotations)) {
                    val group = annotationHitDetector.getAllMembersOfGroup(groupId)
                    group?.filterNot { mutableSelectedAnnotations.contains(it) }?.also { allOtherAnnotationsFromGroup.addAll(it) }
                }

                // Add group members that are still outside of the selection to keep the group in sync.
                if (allOtherAnnotationsFromGroup.isNotEmpty()) {
                    setSelectedAnnotations(mutableSelectedAnnotations + allOtherAnnotationsFromGroup)
                }
                // All groups in the selection were handled by the inner loop, so one pass is
                // enough. Leaving the loop also keeps iteration from continuing over the list that
                // setSelectedAnnotations just rebuilt.
                break
            }
        }
    }

    private fun isPartOfGroup(annotation: Annotation) = annotation.group != null

    /**
     * Calls [UndoManager.addOnUndoHistoryChangeListener] on undo manager. This is done so PageEditor can listen to
     * changes in undo manager and react if necessary.
     */
    private fun registerUndoHistoryListener() {
        (onEditRecordedListener as? UndoManager)?.addOnUndoHistoryChangeListener(this)
    }

    /**
     * Once recycled, edit listener shouldn't be accessed again so we unregister the listener from undo manager.
     */
    private fun unregisterUndoHistoryListener() {
        (onEditRecordedListener as? UndoManager)?.removeOnUndoHistoryChangeListener(this)
    }

    private fun groupSelectedAnnotations() {
        val recorder = AnnotationPropertyEditRecorder.forAnnotations(mutableSelectedAnnotations, onEditRecordedListener)
        // All selected annotations get one new id, even those already in other groups. This merges
        // them into one group.
        val groupId = Annotation.makeNewGroupId()
        // Recording spans the whole loop, so the change is reported as one edit.
        recorder.startRecording()

        // Group all annotations.
        for (annotation in mutableSelectedAnnotations) {
            annotation.group = groupId
        }
        recorder.stopRecording()
    }

    private fun ungroupSelectedAnnotations() {
        val recorder = AnnotationPropertyEditRecorder.forAnnotations(mutableSelectedAnnotations, onEditRecordedListener)
        recorder.startRecording()

        // Ungroup all annotations.
        for (annotation in mutableSelectedAnnotations) {
            annotation.group = null
        }
        recorder.stopRecording()
    }

    private fun canGroup(annotations: List<Annotation>): Boolean {
        // Only enable grouping if it's more than a single annotation.
        return if (annotations.size < 2) {
            // For example, [A(g1), B(g1)] can't be grouped, [A(g1), B(g2)] can, and [A(g1),
            // B(ungrouped)] can.
            false
        } else {
            // The selection can be grouped if any annotation is not grouped or if they are grouped in more than one group.
            annotations.any { !isPartOfGroup(it) } || groups(annotations).size > 1
        }
    }

    private fun canUngroup(annotations: List<Annotation>) = annotations.any { isPartOfGroup(it) }

    private fun groups(annotations: List<Annotation>): Set<String> {
        return annotations.mapNotNull { it.group }.toSet()
    }

    private fun copySelectedAnnotations() {
        documentView.copyPasteManager?.copyAnnotations(mutableSelectedAnnotations)
    }

    private fun deleteSelectedAnnotations() {
        // setSelectedAnnotations() with no arguments clears the selection and empties
        // mutableSelectedAnnotations. The copy keeps the list to delete.
        val copiedSelection = mutableSelectedAnnotations.toList()
        setSelectedAnnotations()
        documentView.annotationEditingHandler.deleteAnnotations(copiedSelection)
    }

    companion object {
        private const val LOG_TAG = "PSPDF.PageEditor"

        /**
         * Total duration of the z index reveal.
         */
        private const val Z_INDEX_REVEAL_DURATION_MS: Long = 1000

        /**
         * Animation duration for z index reveal.
         */
        private const val Z_INDEX_REVEAL_ANIMATION_DURATION_MS: Long = 300

        /**
         * Hidden alpha for selection view.
         */
        private const val SELECTION_VIEW_INVISIBLE_ALPHA = 0f

        /**
         * Visible alpha for selection view.
         */
        private const val SELECTION_VIEW_VISIBLE_ALPHA = 1f
        /**
         * If the configuration names types outside ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS, those
         * types are selected but get no view.
         */
        private val DEFAULT_EDITABLE_ANNOTATION_TYPES: EnumSet<AnnotationType> = EnumSet.of(
            AnnotationType.INK,
            AnnotationType.FREETEXT,
            AnnotationType.NOTE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.STAMP,
            AnnotationType.LINE,
            AnnotationType.SQUARE,
            AnnotationType.CIRCLE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.REDACT,
        )

        // Annotations we support entering selection mode with. These are those where there exists an extracted-annotation view.
        private val ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS = EnumSet.of(
            AnnotationType.INK,
            AnnotationType.FREETEXT,
            AnnotationType.NOTE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.STAMP,
            AnnotationType.LINE,
            AnnotationType.SQUARE,
            AnnotationType.CIRCLE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.HIGHLIGHT,
            AnnotationType.SQUIGGLY,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.REDACT,
        )

        /**
         * Returns true if there exists a corresponding AnnotationView for the given Annotation.
         * These are the annotations whose AnnotationViews are brought into the AnnotationSelectionLayout
         * when in selection mode.
         *
         * @param annotation The annotation to query.
         */
        @JvmStatic
        fun isAnnotationExtractableToSelectionLayout(annotation: Annotation): Boolean = ANNOTATION_TYPES_WITH_EXTRACTED_VIEWS.contains(annotation.type)
    }
}
