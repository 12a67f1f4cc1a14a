package com.pspdfkit.internal.views.forms;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

import io.reactivex.rxjava3.core.Single;

/**
 * A view that edits a single form element of type T. As a FormManager editing-mode listener, it is
 * told when form editing mode changes. getFormElement may return null, while setFormElement
 * requires a non-null element.
 */
public interface FormElementView<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {

    /**
     * Returns this form element view as a {@link View}.
     *
     * @return The view.
     */
    @NonNull
    View asView();

    /**
     * Disables this view and asynchronously applies all changes of this form element back to the document.
     *
     * @return The single emitting a boolean once the changes are applied.
     */
    @NonNull
    Single<Boolean> disableAndApplyChangesAsync();

    /**
     * This is called when the view is attached to its parent view.
     */
    void onAttached();

    /**
     * This is called when the view is detached from its parent view.
     */
    void onDetached();

    /**
     * Returns the form element represented by this view.
     *
     * @return The form element for which this view was created or {@code null} otherwise.
     */
    @Nullable
    T getFormElement();

    /**
     * The internal form element has changed.
     */
    void onFormElementUpdated();

    /**
     * Sets the form element represented by the view.
     *
     * @param formElement  The form element for which this view was created.
     */
    void setFormElement(@NonNull T formElement);
}
