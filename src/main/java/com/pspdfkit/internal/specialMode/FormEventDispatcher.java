/*
 * Declares the notify calls for form element clicks, selection, deselection, updates, validation
 * results and the entering, changing and exiting of form editing mode, on top of the listener
 * registration inherited from FormManager.
 */
package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;
import androidx.annotation.l1_2;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;
import com.pspdfkit.ui.special_mode.manager.FormManager;

/**
 * The event dispatcher for special mode events regarding the editing of forms.
 */
public interface FormEventDispatcher extends FormManager {

    /**
     * This call, notifyFormElementClicked and notifyPrepareFormElementSelection return a boolean,
     * so the caller gets an answer for each element; the other calls return nothing.
     */
    @l1_2
    boolean notifyIsFormElementClickable(@NonNull FormElement formElement);

    @l1_2
    void notifyFormElementSelected(@NonNull FormElement formElement);

    @l1_2
    void notifyFormElementEditingModeEntered(@NonNull FormEditingController controller);

    @l1_2
    void notifyFormElementEditingModeChanged(@NonNull FormEditingController controller);

    @l1_2
    void notifyFormElementEditingModeExited(@NonNull FormEditingController controller);

    @l1_2
    boolean notifyFormElementClicked(@NonNull FormElement formElement);

    @l1_2
    boolean notifyPrepareFormElementSelection(@NonNull FormElement formElement);

    @l1_2
    void notifyFormElementDeselected(@NonNull FormElement formElement, boolean withUserInteraction);

    @l1_2
    void notifyFormElementUpdated(@NonNull FormElement formElement);

    /**
     * A failure can be reported for any form element together with a message, while success and
     * view updates accept only text form elements.
     */
    @l1_2
    void notifyFormElementValidationFailed(@NonNull FormElement formElement, @NonNull String validationMessage);

    @l1_2
    void notifyFormElementValidationSuccess(@NonNull TextFormElement formElement);

    @l1_2
    void notifyFormElementViewUpdated(@NonNull TextFormElement formElement);
}
