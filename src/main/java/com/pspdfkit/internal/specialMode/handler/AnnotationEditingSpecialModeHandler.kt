/*
 * Holds the list of annotations selected for editing and turns each change to it into an entered,
 * changed or exited notification sent through the annotation event dispatcher. Selection changes
 * go through selectAnnotationForEditing. deleteAnnotations removes the deletable annotations in
 * one compound edit, then posts to the main thread either a reselection of what remains or an exit
 * from the mode. A property edit recorder is rebuilt for each new non-empty selection and driven
 * by startRecording and stopRecording. Inspector binding and shouldDisplayPicker share a flag that
 * decides when a newly bound inspector triggers a mode-changed notification.
 */
package com.pspdfkit.internal.specialMode.handler

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.specialMode.AnnotationEventDispatcher
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.undo.annotations.AnnotationZIndexEdit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.views.document.AnnotationEditorController
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Special mode handler for annotation editing
 *
 * @param fragment the attached [PdfFragment] using the special mode
 */
@StabilityInferred(parameters = 0)
internal class AnnotationEditingSpecialModeHandler(
    private val annotationEventDispatcher: AnnotationEventDispatcher,
    private val annotationEditorController: AnnotationEditorController,
    private val audioModeManager: AudioModeManager,
    override val fragment: PdfFragment,
    private val documentView: DocumentView,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), AnnotationEditingController {

    /**
     * Replaced by a new recorder whenever a non-empty selection is set, and nulled when the
     * selection is cleared; startRecording and stopRecording do nothing while it is null.
     */
    private var recorder: AnnotationPropertyEditRecorder? = null

    /**
     * The dispatcher serves as the manager itself, so listeners registered here receive the enter,
     * change and exit notifications sent below.
     */
    override val annotationManager: AnnotationManager
        get() = annotationEventDispatcher

    private var inspectorController: AnnotationInspectorController? = null
    /**
     * Only selectAnnotationForEditing clears and refills this list, keeping the order of the list
     * it was given.
     */
    override val currentlySelectedAnnotations = mutableListOf<Annotation>()

    override val configuration: PdfConfiguration = fragment.configuration

    /**
     * Armed when an inspector is replaced or when the picker was queried with none bound; nothing
     * here resets it, so once armed every later bind sends a notification.
     */
    private var notifyBindAnnotationInspectorController = false

    /**
     * Binds the annotation inspector controller. If a controller was already bound before, or the picker visibility
     * was queried without a bound controller, the editing mode listeners are notified of the change.
     */
    override fun bindAnnotationInspectorController(annotationInspectorController: AnnotationInspectorController) {
        // The first bind sends no notification unless shouldDisplayPicker was called earlier
        // without a controller.
        if (this.inspectorController != null) {
            // Signal that we need to notify the controller again because a new annotation inspector has been bound again.
            notifyBindAnnotationInspectorController = true
        }

        this.inspectorController = annotationInspectorController

        if (notifyBindAnnotationInspectorController) {
            annotationEventDispatcher.notifyAnnotationEditingModeChanged(this)
        }
    }

    override fun unbindAnnotationInspectorController() {
        this.inspectorController = null
    }

    /**
     * An annotation may be deleted only if it is not locked and has no instant comments.
     */
    private fun isDeleteEnabled(annotation: Annotation): Boolean {
        return !annotation.internal.hasInstantComments() && !annotation.isLocked
    }

    /**
     * Deletes the given annotations that are allowed to be deleted.
     */
    fun deleteAnnotations(annotations: List<Annotation>) {
        // Without an activity nothing is removed and the selection stays as it is.
        if (annotations.isEmpty() || fragment.activity == null) {
            return
        }

        // Annotations that fail the check are skipped without notice and stay in the selection.
        val deletedAnnotations = mutableListOf<Annotation>()
        annotations.forEach {
            if (isDeleteEnabled(it)) {
                deletedAnnotations.add(it)
            }
        }

        documentView.document?.run {
            with(annotationProvider) {
                // All removals run inside one compound edit, so a single undo restores them
                // together; an analytics event is sent for each removed annotation.
                createCompoundEditForAction {
                    deletedAnnotations.forEach {
                        removeAnnotationFromPage(it)
                        Modules.getAnalytics().event("delete_annotation")
                            .addAnnotationData(it)
                            .send()
                    }
                }
            }
        }

        // The selection update runs later on the main thread. Example: with A, B, C selected and B
        // deleted, A and C are reselected and a changed notification follows; if all three are
        // deleted, the mode is exited.
        CoroutineScope(Dispatchers.Main).launch {
            val remainingAnnotations = currentlySelectedAnnotations.minus(deletedAnnotations)
            if (remainingAnnotations.isEmpty()) {
                exitActiveMode()
            } else {
                selectAnnotationForEditing(remainingAnnotations)
            }
        }
    }

    @VisibleForTesting
    fun selectAnnotationForEditing(annotations: List<Annotation>?) {
        // An empty list is handled the same as null, which clears the selection.
        val someAnnotations = annotations?.takeIf { it.isNotEmpty() }

        // Read before the list is cleared, so the code can pick a changed notification over an
        // entered one.
        val wasAlreadySelectingAnnotations = hasCurrentlySelectedAnnotations()
        if (currentlySelectedAnnotations.isEmpty() && someAnnotations.isNullOrEmpty()) {
            // Nothing was selected and nothing is being selected, so there is no point in continuing further.
            return
        }

        // The same annotations are already selected.
        if (annotations != null && annotations.size == currentlySelectedAnnotations.size && currentlySelectedAnnotations.containsAll(annotations)) {
            // The comparison ignores order: requesting [B, A] while [A, B] is selected returns
            // here, without a new recorder or a notification.
            return
        }

        // Cleared before branching, so a null or empty request leaves the list empty.
        currentlySelectedAnnotations.clear()

        if (someAnnotations != null) {
            // Each new selection gets a fresh recorder for its own annotations, and the previous
            // recorder is dropped.
            recorder = AnnotationPropertyEditRecorder.forAnnotations(someAnnotations, onEditRecordedListener)

            currentlySelectedAnnotations.addAll(someAnnotations)

            if (wasAlreadySelectingAnnotations) {
                annotationEventDispatcher.notifyAnnotationEditingModeChanged(this)
            } else {
                annotationEventDispatcher.notifyAnnotationEditingModeEntered(this)
            }
        } else {
            // Reached only when something was selected and null or an empty list was passed.
            annotationEventDispatcher.notifyAnnotationEditingModeExited(this)
            recorder = null
        }
    }

    override fun showAnnotationEditor(annotation: Annotation) {
        annotationEditorController.showAnnotationEditor(annotation, false)
    }

    /**
     * An empty list counts as deletable and null does not; a non-empty list is deletable only if
     * every annotation passes the private check.
     */
    override fun isDeleteEnabled(annotations: List<Annotation>?): Boolean {
        if (annotations != null) {
            if (annotations.isEmpty()) {
                return true
            }
            return annotations.all { isDeleteEnabled(it) }
        }
        return false
    }

    override fun isCopyEnabled(annotations: List<Annotation>?): Boolean {
        // Both the configuration and the clipboard must allow the copy.
        return configuration.isCopyPasteEnabled && Modules.getAnnotationClipboard().canAnnotationsBeCopied(annotations)
    }

    /** Save the change on the selected annotation from the [DocumentView] */
    override fun saveCurrentlySelectedAnnotations() {
        if (fragment.activity == null) {
            return
        }

        // For each selected annotation in list order, the internal properties are synced to the
        // native annotation first, and then the fragment is notified.
        currentlySelectedAnnotations.forEach { annotation ->
            annotation.apply {
                // Sync the internal annotation properties to the native annotation before saving it
                internal.syncPropertiesToNativeAnnotation()
                // notify about the annotation change to the fragment.
                fragment.notifyAnnotationHasChanged(annotation)
            }
        }
    }

    override fun recordAnnotationZIndexEdit(annotation: Annotation, oldZIndex: Int, newZIndex: Int) {
        // The z-index edit goes straight to the listener rather than through the property
        // recorder, so it is recorded even when no recorder exists.
        onEditRecordedListener.onEditRecorded(
            AnnotationZIndexEdit(
                annotation.pageIndex,
                annotation.objectNumber,
                oldZIndex,
                newZIndex,
            ),
        )
    }

    override fun toggleAnnotationInspector() {
        // Does nothing when no inspector is bound.
        inspectorController?.toggleAnnotationInspector(true)
    }

    override fun shouldDisplayPicker(): Boolean {
        val hasController = inspectorController?.run {
            hasAnnotationInspector()
        }
        // The result is null only when no controller is bound, because hasAnnotationInspector
        // returns a Boolean otherwise.
        if (hasController == null) {
            // No controller has been registered yet, so the next bound controller will trigger a mode change notification.
            notifyBindAnnotationInspectorController = true
            // Since the controller is not bound, by default annotation inspector is not visible in the special mode bar.
            return false
        }
        return hasController
    }

    override fun shouldDisplayRecordAudioButton(): Boolean {
        // Only the first SoundAnnotation in the selection is considered; the other audio methods
        // below follow the same rule.
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        return soundAnnotation != null && audioModeManager.canRecord(soundAnnotation)
    }

    override fun shouldDisplayPlayAudioButton(): Boolean {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        return soundAnnotation != null && audioModeManager.canPlay(soundAnnotation)
    }

    override fun enterAudioPlaybackMode() {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        if (soundAnnotation != null) {
            audioModeManager.enterAudioPlaybackMode(soundAnnotation)
        }
    }

    override fun enterAudioRecordingMode() {
        val soundAnnotation = currentlySelectedAnnotations.filterIsInstance<SoundAnnotation>().firstOrNull()
        if (soundAnnotation != null) {
            audioModeManager.enterAudioRecordingMode(soundAnnotation)
        }
    }

    override fun showEditedAnnotationPositionOnThePage(pageIndex: Int) {
        // Only a page whose editor has a selection is handled, and only its first selected
        // annotation decides whether the selected views are returned temporarily.
        documentView.getChildWithPageIndex(pageIndex)?.takeIf {
            it.pageEditor.hasSelection()
        }?.let { pageLayout ->
            val annotation = pageLayout.pageEditor.selectedAnnotations.firstOrNull()
            if (pageLayout.annotationRenderingCoordinator.isAnnotationOverlayEnabled(annotation)) {
                pageLayout.pageEditor.returnSelectedAnnotationViewsTemporarily()
            }
        }
    }

    /**
     * Records property edits only after a selection has created a recorder.
     */
    override fun startRecording() {
        recorder?.startRecording()
    }

    override fun stopRecording() {
        recorder?.stopRecording()
    }
}
