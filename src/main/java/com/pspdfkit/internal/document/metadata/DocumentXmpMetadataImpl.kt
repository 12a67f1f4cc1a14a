/*
 * Reads and writes XMP metadata entries, each addressed by a key and an XML namespace, through the
 * inherited native metadata object. set runs only when canEdit is true; it wraps the value in a
 * native record and marks the object dirty under the instance lock, while get converts the native
 * result to a PdfValue without locking.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord
import com.pspdfkit.internal.model.InternalPdfDocument

internal class DocumentXmpMetadataImpl(document: InternalPdfDocument, canEdit: Boolean) : DocumentMetadata(document, canEdit), DocumentXmpMetadata {

    override fun set(key: String, value: String?, namespace: String, namespacePrefix: String) {
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        synchronized(this) {
            nativeDocumentMetadata.setInXMP(key, NativeXMPMetadataRecord(value, null, false), namespace, namespacePrefix, 0)
            dirty = true
        }
    }

    override fun get(key: String, xmlNamespace: String): PdfValue? {
        return MetadataConverters.nativeXmpObjectToPdfValue(nativeDocumentMetadata.getFromXMP(key, xmlNamespace, 0))
    }
}
