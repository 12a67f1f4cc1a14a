package com.pspdfkit.internal.forms;

import android.util.SparseArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormField;
import com.pspdfkit.internal.jni.NativeFormField;
import com.pspdfkit.internal.jni.NativeFormManager;
import com.pspdfkit.internal.jni.NativeTabOrder;
import com.pspdfkit.internal.model.InternalPdfDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches form fields, form elements and tab order per document source. Every per-source list holds
 * exactly providersCount entries, and sources are addressed by their index.
 */
public final class FormCache {
    @IntRange(from = 1) private final int providersCount;

    // formFieldsCache holds a one to one mapping between a document source index and Map of FormField cache,
    // which itself is a map of the fully qualified field name to FormField instance.
    // formElementsCache holds one to one mapping between a document source index and a map of WidgetAnnotation
    // object number to FormElement.
    @NonNull private final List<Map<String, FormField>> formFieldsCache;
    @NonNull private final List<FormField> formFields;
    @NonNull private final List<SparseArray<FormElement>> formElementsCache;
    @NonNull private final List<FormElement> formElements;
    @NonNull private final List<List<FormElement>> tabOrderCache;

    @NonNull private final InternalFormProvider formProvider;
    @NonNull private final InternalPdfDocument document;

    @NonNull private final NativeFormManager nativeFormManager;

    public FormCache(
            @NonNull InternalFormProvider formProvider,
            @NonNull InternalPdfDocument document,
            @NonNull NativeFormManager nativeFormManager) {
        this.formProvider = formProvider;
        this.document = document;
        this.nativeFormManager = nativeFormManager;

        this.providersCount = document.getDocumentSources().size();
        this.formFieldsCache = new ArrayList<>(providersCount);
        this.formFields = new ArrayList<>();
        this.formElementsCache = new ArrayList<>(providersCount);
        this.formElements = new ArrayList<>();
        this.tabOrderCache = new ArrayList<>(providersCount);

        // Initializing stored maps for consistency.
        for (int documentProviderIndex = 0; documentProviderIndex < providersCount; documentProviderIndex++) {
            formFieldsCache.add(new HashMap<>());
            formElementsCache.add(new SparseArray<FormElement>());
            tabOrderCache.add(Collections.<FormElement>emptyList());
        }

        // The ordering of these calls is important.
        readNativeFormFields();
        createFormElements();
        calculateTabOrder();
    }

    private void calculateTabOrder() {
        for (int documentProviderIndex = 0; documentProviderIndex < providersCount; documentProviderIndex++) {
            onTabOrderChanged(documentProviderIndex);
        }
    }

    private void createFormElements() {
        for (int documentProviderIndex = 0; documentProviderIndex < providersCount; documentProviderIndex++) {
            // This is a copy, so createFormElements can drop widgetless fields from
            // formFieldsCache while this loop runs.
            List<FormField> formFields = getFormFields(documentProviderIndex);
            createFormElements(formFields, documentProviderIndex);
        }
    }

    private @NonNull List<FormField> getFormFields(int documentProviderIndex) {
        final Map<String, FormField> providerFields = formFieldsCache.get(documentProviderIndex);
        if (providerFields != null) {
            return new ArrayList<>(providerFields.values());
        }
        return Collections.emptyList();
    }

    /**
     * Links the last element of the nearest non-empty tab order at or below indexLowerBound to the
     * first element of the nearest non-empty one at or above indexUpperBound. Example: orders
     * [A,B], [], [C] with bounds 1 and 2 give B.next = C and C.previous = B. Out-of-range bounds
     * or no non-empty list on either side leave the links unchanged.
     */
    private void joinTabOrders(int indexLowerBound, int indexUpperBound) {
        if (indexLowerBound < 0 || indexUpperBound >= providersCount) {
            return;
        }
        List<FormElement> formElementsLower = tabOrderCache.get(indexLowerBound);

        // Iterating downwards from the lower index to 0, we try to find a non-empty tab order list.
        for (int j = indexLowerBound; j > 0 && formElementsLower.isEmpty(); --j) {
            formElementsLower = tabOrderCache.get(j - 1);
        }

        if (formElementsLower.isEmpty()) {
            return;
        }

        List<FormElement> formElementsUpper = tabOrderCache.get(indexUpperBound);

        // Iterating upwards from the upper index to providersCount, we try to find a non-empty tab order list.
        for (int j = indexUpperBound + 1; j < providersCount && formElementsUpper.isEmpty(); ++j) {
            formElementsUpper = tabOrderCache.get(j);
        }

        if (formElementsUpper.isEmpty()) {
            return;
        }

        // Join the lists by the indices.
        final FormElement lowerBelementTail = formElementsLower.get(formElementsLower.size() - 1);
        final FormElement upperElementHead = formElementsUpper.get(0);

        // Join all the elements.
        lowerBelementTail.setNextElement(upperElementHead);
        upperElementHead.setPreviousElement(lowerBelementTail);
    }

    private void readNativeFormFields() {
        final ArrayList<ArrayList<NativeFormField>> javaFormFields = nativeFormManager.getFormFields();
        if (javaFormFields != null) {
            // Each outer list index is a document source index and is looked up in
            // formFieldsCache, so it must be below providersCount.
            for (int documentProviderIndex = 0; documentProviderIndex < javaFormFields.size(); documentProviderIndex++) {
                final List<NativeFormField> nativeFormFields = javaFormFields.get(documentProviderIndex);
                final Map<String, FormField> fieldsCache = formFieldsCache.get(documentProviderIndex);
                for (NativeFormField nativeField : nativeFormFields) {
                    final FormField formField = formProvider.createFormField(documentProviderIndex, nativeField);
                    fieldsCache.put(formField.getFullyQualifiedName(), formField);
                    formFields.add(formField);
                }
            }
        }
    }

    public @Nullable FormField getFieldByFullyQualifiedName(
            int documentSource, @NonNull String fullyQualifiedName) {
        // documentSource must be below providersCount, or get throws IndexOutOfBoundsException.
        final Map<String, FormField> partialCache = formFieldsCache.get(documentSource);
        if (partialCache != null) {
            return partialCache.get(fullyQualifiedName);
        }
        return null;
    }

    /**
     * Returns the FormElement associated to the widget annotation, or null if the annotation is not part of any
     * AcroForm.
     *
     * @param annotation The widget annotation to find the associated form element for.
     * @return The associated FormElement, or null if the annotation is not part of AcroForm.
     */
    public @Nullable FormElement getFormElementForAnnotation(@NonNull final WidgetAnnotation annotation) {
        // Object numbers are keyed per document source, so the source is derived from the
        // annotation's page first.
        int positionProviderIndex = document.getProviderIndex(annotation.getPageIndex());
        int objectNumber = annotation.getObjectNumber();
        return getFormElementForAnnotation(positionProviderIndex, objectNumber);
    }

    /* package */ @Nullable FormElement getFormElementForAnnotation(int positionProviderIndex, int objectNumber) {
        final SparseArray<FormElement> partialCache = formElementsCache.get(positionProviderIndex);
        return partialCache.get(objectNumber);
    }

    public @NonNull List<FormField> getFormFields() {
        // Returns the live cache list, not a copy.
        return formFields;
    }

    public @NonNull List<FormElement> getFormElements() {
        return formElements;
    }

    public @NonNull List<FormElement> getTabOrder() {
        // Concatenates the per-source orders in source index order and builds a new list on each
        // call.
        final List<FormElement> tabOrderWholeDoc = new ArrayList<>();
        for (List<FormElement> tabOrderPartial : tabOrderCache) {
            tabOrderWholeDoc.addAll(tabOrderPartial);
        }
        return tabOrderWholeDoc;
    }

    @NonNull
    public FormField onFormFieldAdded(
            final int positionProviderIndex, @NonNull NativeFormField nativeFormField) {
        // An existing field with the same fully qualified name is reused. Elements are still
        // created for it, so any new widgets get elements too.
        FormField formField = formFieldsCache.get(positionProviderIndex).get(nativeFormField.getFQN());
        if (formField == null) {
            formField = formProvider.createFormField(positionProviderIndex, nativeFormField);
            formFieldsCache.get(positionProviderIndex).put(formField.getFullyQualifiedName(), formField);
            formFields.add(formField);
        }
        // If the field has no widgets, this drops it from the caches again, but it is still
        // returned.
        createFormElements(Collections.singletonList(formField), positionProviderIndex);

        return formField;
    }

    public void onFormFieldRemoved(
            final int positionProviderIndex, @NonNull NativeFormField nativeFormField) {
        FormField field = formFieldsCache.get(positionProviderIndex).get(nativeFormField.getFQN());
        if (field != null) {
            formFieldsCache.get(positionProviderIndex).remove(field.getFullyQualifiedName());
            formFields.remove(field);
            final SparseArray<FormElement> partialCache = formElementsCache.get(positionProviderIndex);
            for (int i = partialCache.size() - 1; i >= 0; i--) {
                final FormElement formElement = partialCache.valueAt(i);
                if (formElement.getFormField() == field) {
                    partialCache.removeAt(i);
                    formElements.remove(formElement);
                }
            }
        }
    }

    /* package */ void onTabOrderChanged(final int positionProviderIndex) {
        // The native object numbers.
        final NativeTabOrder nativeTabOrder = nativeFormManager.getTabOrderForProvider(positionProviderIndex);

        // With no widget IDs, the cached tab order for this source stays as it was.
        if (nativeTabOrder.getWidgetIDs() == null || nativeTabOrder.getWidgetIDs().isEmpty()) {
            return;
        }

        final SparseArray<FormElement> partialCache = formElementsCache.get(positionProviderIndex);
        final List<FormElement> formElementsList = new ArrayList<>(nativeTabOrder.getWidgetIDs().size());

        FormElement previousElement = null;

        // Populate that into the tab order, also join forms.
        for (final Integer objectNumber : nativeTabOrder.getWidgetIDs()) {
            final FormElement formElement = partialCache.get(objectNumber);
            if (formElement == null) {
                // The native layer may list widgets that have no mapped form element. We skip those elements.
                continue;
            }
            // The first element gets a null previous element, which cuts any link to the previous
            // source. joinTabOrders below restores it.
            formElement.setPreviousElement(previousElement);
            if (previousElement != null) {
                previousElement.setNextElement(formElement);
            }

            formElementsList.add(formElement);
            previousElement = formElement;
        }

        // Replace list with the new one (already sorted).
        tabOrderCache.set(positionProviderIndex, formElementsList);

        // The previous and next document sources join their tab order with this one.
        joinTabOrders(positionProviderIndex - 1, positionProviderIndex);
        joinTabOrders(positionProviderIndex, positionProviderIndex + 1);
    }

    private void createFormElements(@NonNull List<FormField> formFields, int positionProviderIndex) {
        if (!formFields.isEmpty()) {
            final SparseArray<FormElement> partialCache = formElementsCache.get(positionProviderIndex);

            for (FormField formField : formFields) {
                // All widgets residing in the native part.
                final List<WidgetAnnotation> widgets =
                        document.getAnnotationProvider().getWidgetAnnotations(formField);
                final List<FormElement> newElements = new ArrayList<>(widgets.size());

                for (final WidgetAnnotation widget : widgets) {
                    if (widget == null) {
                        continue;
                    }

                    // Elements are keyed by widget object number. An already cached widget keeps
                    // its element instead of getting a duplicate.
                    FormElement formElement = partialCache.get(widget.getObjectNumber());
                    if (formElement == null) {
                        // Create the element if it isn't cached yet.
                        formElement = formProvider.createFormElement(formField, widget);
                        // The widget object number is needed to identify the element for each page and document.
                        partialCache.put(widget.getObjectNumber(), formElement);
                        formElements.add(formElement);
                    }
                    newElements.add(formElement);
                }

                if (newElements.isEmpty()) {
                    // Fields without widgets are dropped from the caches.
                    this.formFields.remove(formField);
                    formFieldsCache.get(positionProviderIndex).remove(formField.getFullyQualifiedName());
                } else {
                    // Attach the elements to their field.
                    formProvider.attachFormElement(formField, newElements);
                }
            }
        }
    }
}
