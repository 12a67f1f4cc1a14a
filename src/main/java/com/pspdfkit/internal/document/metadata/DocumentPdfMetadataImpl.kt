/*
 * Exposes a PDF document's Info metadata for reading and, when canEdit is true, for writing. Every
 * write goes through set, which updates the native metadata object, copies the eight standard keys
 * into the inherited standardMetadata map and marks the object dirty, all under the instance lock.
 * The typed getters for the standard keys read only that map, while get and getMetadata query the
 * native object, so the two agree only because set updates both. Dates and keyword lists are
 * converted to and from single string values.
 */
package com.pspdfkit.internal.document.metadata

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeDateUtilities
import com.pspdfkit.internal.model.InternalPdfDocument
import java.util.Date

internal class DocumentPdfMetadataImpl(document: InternalPdfDocument, canEdit: Boolean) : DocumentMetadata(document, canEdit), DocumentPdfMetadata {

    /**
     * The edit check runs before the lock is taken, so a read-only instance throws without
     * touching native or cached state.
     */
    override fun set(key: String, value: PdfValue?) {
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }

        synchronized(this) {
            nativeDocumentMetadata.setInPDF(key, MetadataConverters.pdfValueToNativePdfObject(value), 0)
            // Only standard keys are copied into the cache, and a null value removes the cached
            // entry so its typed getter returns null.
            if (STANDARD_METADATA_KEYS.contains(key)) {
                if (value == null) {
                    standardMetadata.remove(key)
                } else {
                    standardMetadata[key] = value.string
                }
            }

            // Stays true until markMetadataAsSavedToDisk resets it, and hasUnsavedChanges reports
            // this flag.
            dirty = true
        }
    }

    override fun get(key: String): PdfValue? {
        // Reads the native object directly and without the lock, so it can return any key, not
        // only the standard ones.
        return MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))
    }

    override fun getAuthor(): String? {
        return standardMetadata[PDF_METADATA_AUTHOR]
    }

    override fun setAuthor(author: String?) {
        set(PDF_METADATA_AUTHOR, if (author == null) null else PdfValue(author))
    }

    override fun getCreationDate(): Date? {
        // A missing entry returns null before any parsing; otherwise NativeDateUtilities parses
        // the stored text.
        val creationDate = standardMetadata[PDF_METADATA_CREATION_DATE] ?: return null
        return NativeDateUtilities.stringToPdfDate(creationDate)
    }

    override fun setCreationDate(creationDate: Date?) {
        if (creationDate == null) {
            set(PDF_METADATA_CREATION_DATE, null)
            return
        }
        set(PDF_METADATA_CREATION_DATE, PdfValue(NativeDateUtilities.pdfDateToString(creationDate)))
    }

    override fun getCreator(): String? {
        return standardMetadata[PDF_METADATA_CREATOR]
    }

    override fun setCreator(creator: String?) {
        set(PDF_METADATA_CREATOR, if (creator == null) null else PdfValue(creator))
    }

    override fun getKeywords(): List<String>? {
        val keywords = standardMetadata[PDF_METADATA_KEYWORDS] ?: return null
        val subStrings = ArrayList<String>()
        // Splits on commas with any surrounding whitespace and then drops empty pieces, so a
        // stored "a , b,,c" becomes [a, b, c].
        val keywordsSplit = keywords.split("\\s*,\\s*".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
        for (subString in keywordsSplit) {
            if (!TextUtils.isEmpty(subString)) {
                subStrings.add(subString)
            }
        }
        // A stored empty string gives null rather than an empty list.
        if (keywords.isEmpty()) {
            return null
        }
        return subStrings
    }

    override fun setKeywords(keywords: List<String>?) {
        // A null or empty list clears the entry instead of storing an empty string.
        if (keywords == null || keywords.isEmpty()) {
            set(PDF_METADATA_KEYWORDS, null)
            return
        }

        val keywordsBuilder = StringBuilder()
        // Empty items are skipped, and a comma follows each kept item unless it sits at the last
        // index, so [a, "", b] is stored as "a,b".
        for (i in keywords.indices) {
            if (!TextUtils.isEmpty(keywords[i])) {
                keywordsBuilder.append(keywords[i])
                if (i < keywords.size - 1) {
                    keywordsBuilder.append(",")
                }
            }
        }

        set(PDF_METADATA_KEYWORDS, PdfValue(keywordsBuilder.toString()))
    }

    override fun getMetadata(): Map<String, PdfValue?> {
        synchronized(this) {
            val result = HashMap<String, PdfValue?>()
            // Entries whose native value has no PdfValue conversion are left out, so the map can
            // hold fewer entries than the document has top-level keys.
            for (key in nativeDocumentMetadata.getTopLevelKeysFromPDF(0)) {
                val nativePdfObject = nativeDocumentMetadata.getFromPDF(key, 0)

                // Skip values that can't be converted.
                val pdfValue = MetadataConverters.nativePdfObjectToPdfValue(nativePdfObject) ?: continue
                result[key] = pdfValue
            }

            return result
        }
    }

    override fun getModificationDate(): Date? {
        val modificationDate = standardMetadata[PDF_METADATA_MODIFICATION_DATE] ?: return null
        return NativeDateUtilities.stringToPdfDate(modificationDate)
    }

    override fun setModificationDate(modificationDate: Date?) {
        if (modificationDate == null) {
            set(PDF_METADATA_MODIFICATION_DATE, null)
            return
        }
        set(PDF_METADATA_MODIFICATION_DATE, PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)))
    }

    override fun getProducer(): String? {
        return standardMetadata[PDF_METADATA_PRODUCER]
    }

    override fun setProducer(producer: String?) {
        set(PDF_METADATA_PRODUCER, if (producer == null) null else PdfValue(producer))
    }

    override fun getSubject(): String? {
        return standardMetadata[PDF_METADATA_SUBJECT]
    }

    override fun setSubject(subject: String?) {
        set(PDF_METADATA_SUBJECT, if (subject == null) null else PdfValue(subject))
    }

    override fun getTitle(): String? {
        return standardMetadata[PDF_METADATA_TITLE]
    }

    override fun setTitle(title: String?) {
        set(PDF_METADATA_TITLE, if (title == null) null else PdfValue(title))
    }

    companion object {

        private const val PDF_METADATA_AUTHOR = "Author"
        private const val PDF_METADATA_CREATION_DATE = "CreationDate"
        private const val PDF_METADATA_CREATOR = "Creator"
        private const val PDF_METADATA_KEYWORDS = "Keywords"
        private const val PDF_METADATA_MODIFICATION_DATE = "ModDate"
        private const val PDF_METADATA_PRODUCER = "Producer"
        private const val PDF_METADATA_SUBJECT = "Subject"
        private const val PDF_METADATA_TITLE = "Title"

        /**
         * These are the keys that set copies into standardMetadata and that the typed getters read
         * back.
         */
        private val STANDARD_METADATA_KEYS = listOf(
                PDF_METADATA_TITLE,
                PDF_METADATA_AUTHOR,
                PDF_METADATA_SUBJECT,
                PDF_METADATA_KEYWORDS,
                PDF_METADATA_CREATOR,
                PDF_METADATA_PRODUCER,
                PDF_METADATA_CREATION_DATE,
                PDF_METADATA_MODIFICATION_DATE
        )
    }
}
