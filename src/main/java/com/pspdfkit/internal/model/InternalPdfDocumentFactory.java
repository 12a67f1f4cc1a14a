package com.pspdfkit.internal.model;

import androidx.annotation.NonNull;

import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider;
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl;
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl;
import com.pspdfkit.internal.forms.InternalFormProvider;

/**
 * Supplies the sub-components of an internal document. Each method gets the document the component
 * belongs to and must never return null. DefaultInternalPdfDocumentFactory is the implementation
 * shown.
 */
public interface InternalPdfDocumentFactory {

    /**
     * Creates an annotation provider.
     */
    @NonNull
    AnnotationProviderImpl createAnnotationProvider(@NonNull InternalPdfDocument document);

    /**
     * Creates a bookmark provider.
     */
    @NonNull
    InternalBookmarkProvider createBookmarkProvider(@NonNull InternalPdfDocument document);

    /**
     * Creates a document metadata implementation.
     */
    @NonNull
    DocumentPdfMetadataImpl createDocumentPdfMetadata(@NonNull InternalPdfDocument document);

    /**
     * Creates a document XMP metadata implementation.
     */
    @NonNull
    DocumentXmpMetadataImpl createDocumentXmpMetadata(@NonNull InternalPdfDocument document);

    /**
     * Creates an embedded files provider.
     */
    @NonNull
    EmbeddedFilesProvider createEmbeddedFilesProvider(@NonNull InternalPdfDocument document);

    /**
     * Creates a form provider.
     */
    @NonNull
    InternalFormProvider createFormProvider(@NonNull InternalPdfDocument document);
}
