package com.pspdfkit.jetpack.compose.interactors;

import wa.l_2;

/**
 * An interface that defines the necessary parameters a document manager
 * class needs to have to be valid for a document view, comprised of three different listeners.
 */
public interface DocumentManager {

    /**
     * Interface that gives the ability to globally hook into all emitted events coming from PSPDFKit.
     */
    @l_2
    DocumentListener getDocumentListener();

    /**
     * Interface that gives user the ability to globally hook into lifecycle events of annotations.
     */
    @l_2
    AnnotationListener getAnnotationListener();

    /**
     * Interface that gives user the ability to globally hook into all actionable points where the user can intercept the
     * default behavior and replace it with their own implementation (i.e. create their own context toolbar for different annotation types).
     */
    @l_2
    UiListener getUiListener();
}
