/*
 * Declares the notify calls that report annotation selection and deselection, the end of a
 * selection, and the entering, changing and exiting of the editing and creation modes, on top of
 * the listener registration inherited from AnnotationManager. Each mode event passes the
 * controller for that mode, and each selection event carries a flag telling whether user
 * interaction caused it.
 */
package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;
import androidx.annotation.l1_2;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.List;

/**
 * The event dispatcher for special mode events regarding annotation creation, annotation selection,
 * and annotation editing.
 */
public interface AnnotationEventDispatcher extends AnnotationManager {

    @l1_2
    void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUserInteraction);

    @l1_2
    void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUserInteraction);

    @l1_2
    void notifyAnnotationSelectionFinished(@NonNull List<Annotation> selectedAnnotations,
                                           boolean withUserInteraction);

    /**
     * Unlike the other calls here it returns a boolean, so the caller gets an answer back for the
     * given controller and annotation; what true or false means is left to the implementation.
     */
    @l1_2
    boolean notifyPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation,
                                             boolean fromUserInteraction);

    @l1_2
    void notifyAnnotationEditingModeEntered(@NonNull AnnotationEditingController controller);

    @l1_2
    void notifyAnnotationEditingModeChanged(@NonNull AnnotationEditingController controller);

    @l1_2
    void notifyAnnotationEditingModeExited(@NonNull AnnotationEditingController controller);

    @l1_2
    void notifyAnnotationCreationModeEntered(@NonNull AnnotationCreationController controller);

    @l1_2
    void notifyAnnotationCreationModeChanged(@NonNull AnnotationCreationController controller);

    /**
     * Kept apart from notifyAnnotationCreationModeChanged, so a change of the creation settings is
     * reported separately from a change of the mode itself.
     */
    @l1_2
    void notifyAnnotationCreationModeSettingsChanged(@NonNull AnnotationCreationController controller);

    @l1_2
    void notifyAnnotationCreationModeExited(@NonNull AnnotationCreationController controller);
}
