package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.model.InternalPdfDocument

// This file contains utility internal methods to convert public facing PdfDocument API objects into
// internal representations which we can use for internal casting in many places.

internal fun AnnotationProvider.asInternal(): AnnotationProviderImpl {
    return this as AnnotationProviderImpl
}

internal fun PdfDocument.asInternalDocument(): InternalPdfDocument {
    return this as InternalPdfDocument
}
