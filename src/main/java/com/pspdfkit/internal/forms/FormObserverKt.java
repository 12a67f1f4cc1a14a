package com.pspdfkit.internal.forms;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormField;

import annotations.NotNullValue;

public final class FormObserverKt {
    @NotNullValue private static final String LOG_TAG = "PSPDF.FormObserver";

    /**
     * Returns a {@link FormElement} inside this {@link FormField} associated with the given object number, or {@code null}
     * if no such element exists.
     *
     * @param field a {@link FormField}
     * @param objectNumber The object number of the widget annotation associated with the returned form element.
     * @return The {@link FormElement} matching of {@code objectNumber} or {@code null}.
     */
    static final FormElement getFormElement(FormField field, int objectNumber) {
        // Linear scan that returns the first element whose widget annotation has this object
        // number.
        for (var formElement : field.getFormElements()) {
            if (formElement.getAnnotation().getObjectNumber() == objectNumber) {
                return formElement;
            }
        }
        return null;
    }
}
