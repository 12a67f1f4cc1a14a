package com.pspdfkit.jetpack.compose.interactors;

import androidx.annotation.IntRange;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;

import wa.l_2;

/**
 * Operations a caller runs on the open document: reading its annotation configuration registry,
 * moving to a page by index starting at 0, and adding annotations.
 */
public interface DocumentConnection {

    /**
     * Returns the [AnnotationConfigurationRegistry] instance managed by this document.
     */
    @l_2
    AnnotationConfigurationRegistry getAnnotationConfigurationRegistry();

    /**
     * Sets the page index programmatically.
     *
     * @param pageIndex The page index you want to set.
     */
    void setPageIndex(@IntRange(from = 0) int pageIndex);

    /**
     * Adds the given annotation to the document.
     *
     * @param annotation The annotation to be added.
     * @param setAnnotationCreator If the creator's name should be set automatically.
     */
    void addAnnotationToPage(@l_2 Annotation annotation, boolean setAnnotationCreator);

}
