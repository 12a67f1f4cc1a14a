/*
 * Contract for running a document's JavaScript: the document-level scripts, the action tied to a
 * form element and trigger event, a link annotation's action, or raw script text.
 */
package com.pspdfkit.internal.document.javascript;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.forms.FormElement;

import nullness.NonNull;

public interface DocumentJavaScriptExecutor {
    void executeDocumentLevelScripts();

    boolean executeActionForFormElement(@NonNull FormElement formElement, @NonNull AnnotationTriggerEvent annotationTriggerEvent);

    boolean executeActionForLinkAnnotation(@NonNull LinkAnnotation linkAnnotation);

    boolean executeScript(@NonNull String script);
}
