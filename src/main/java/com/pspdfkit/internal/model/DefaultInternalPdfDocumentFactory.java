/*
 * Default InternalPdfDocumentFactory: each call builds a new provider or metadata object bound to
 * the given document and keeps nothing between calls. Annotation, embedded-file and metadata
 * objects come straight from constructors; bookmark and form providers come from
 * BookmarkProviderFactory and FormProviderFactory.
 */
package com.pspdfkit.internal.model;

import androidx.annotation.NonNull;

import com.pspdfkit.bookmarks.BookmarkProviderFactory;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.forms.FormProviderFactory;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider;
import com.pspdfkit.internal.document.files.EmbeddedFilesProviderImpl;
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl;
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl;
import com.pspdfkit.internal.forms.InternalFormProvider;

public class DefaultInternalPdfDocumentFactory implements InternalPdfDocumentFactory {
    @NonNull
    @Override
    public AnnotationProviderImpl createAnnotationProvider(@NonNull final InternalPdfDocument document) {
        return new AnnotationProviderImpl(document);
    }

    @NonNull
    @Override
    public InternalBookmarkProvider createBookmarkProvider(@NonNull final InternalPdfDocument document) {
        // Delegates to the public factory, so the provider type it returns is the one that factory
        // chooses.
        return BookmarkProviderFactory.fromInternalDocument(document);
    }

    @NonNull
    @Override
    public DocumentPdfMetadataImpl createDocumentPdfMetadata(@NonNull final InternalPdfDocument document) {
        // Both metadata objects receive true as their second argument; what it controls is defined
        // by their constructors.
        return new DocumentPdfMetadataImpl(document, true);
    }

    @NonNull
    @Override
    public DocumentXmpMetadataImpl createDocumentXmpMetadata(@NonNull final InternalPdfDocument document) {
        return new DocumentXmpMetadataImpl(document, true);
    }

    @NonNull
    @Override
    public EmbeddedFilesProvider createEmbeddedFilesProvider(@NonNull final InternalPdfDocument document) {
        return new EmbeddedFilesProviderImpl(document);
    }

    @NonNull
    @Override
    public InternalFormProvider createFormProvider(@NonNull final InternalPdfDocument document) {
        // As with bookmarks, the form provider comes from the public factory and is not built
        // here.
        return FormProviderFactory.createFromInternalDocument(document);
    }
}
