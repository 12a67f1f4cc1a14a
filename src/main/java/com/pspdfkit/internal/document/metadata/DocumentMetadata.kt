package com.pspdfkit.internal.document.metadata

import com.pspdfkit.internal.jni.NativeDocumentMetadata
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * Base class for Document Metadata.
 */
internal abstract class DocumentMetadata(
        document: InternalPdfDocument,
        protected val canEdit: Boolean
) {
    /**
     * Returns whether the metadata have unsaved changes.
     */
    fun hasUnsavedChanges(): Boolean = synchronized(this) {
        // Reads under the instance lock, the same lock subclasses hold while writing dirty.
        dirty
    }

    /**
     * Tells the Metadata implementation that metadata changes have been saved / flushed to disk.
     */
    fun markMetadataAsSavedToDisk() {
        synchronized(this) {
            dirty = false
        }
    }

    /**
     * Property initializers run in order, so the native handle exists before init runs.
     */
    protected val nativeDocumentMetadata: NativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument)
    /**
     * Cache of the standard keys that the typed getters read; set() keeps it in step.
     */
    protected val standardMetadata: MutableMap<String, String>
    protected var dirty = false

    init {
        // Retrieve standard metadata.
        standardMetadata = document.nativeDocument.metadata
    }
}
