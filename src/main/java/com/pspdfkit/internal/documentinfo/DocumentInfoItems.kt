/*
 * Builds the three groups the document info screen shows, in a fixed order: content, changes and
 * size. The content group holds title, author, subject, page binding and keywords. The changes
 * group holds creation and modification dates, creator and producer. The size group holds page
 * count and file size. Each missing metadata value becomes an empty string, which shouldHideGroup
 * counts as nothing to show, so a group whose values are all empty can be hidden.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.text.format.Formatter
import androidx.core.os.ConfigurationCompat
import com.pspdfkit.R
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.CoreFileUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Uses the LONG style for the date part and the SHORT style for the time part, both formatted for
 * the given locale.
 */
private fun getDateFormat(loc: Locale): DateFormat {
    return DateFormat.getDateTimeInstance(
        DateFormat.LONG,
        DateFormat.SHORT,
        loc
    )
}

/**
 * Returns an empty string for a null date, or when the configuration has no locale. Otherwise it
 * formats the date with the configuration's first, primary, locale.
 */
private fun getDateString(context: Context, date: Date?): String {
    if (date == null) return ""
    // Index 0 of the configuration's locale list can be null, which the branch below handles.
    val config = ConfigurationCompat.getLocales(context.resources.configuration)[0]
    return if (config != null) {
        getDateFormat(config).format(date) ?: ""
    } else ""
}

/**
 * Provides and fills the document info items depending on the metadata of the document.
 */
internal fun provideItems(context: Context, pdfDocument: InternalPdfDocument): List<DocumentInfoGroup> {
    // Only this group's plain items pass true as the last argument, and the changes and size items
    // pass false. Keywords are joined with ", ", so a list of "a" and "b" becomes "a, b", and a
    // null list becomes an empty string.
    val contentGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        mutableListOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.TITLE,
                context.getString(R.string.pspdf__document_info_title),
                pdfDocument.pdfMetadata.title ?: "",
                true
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.AUTHOR,
                context.getString(R.string.pspdf__document_info_author),
                pdfDocument.pdfMetadata.author ?: "",
                true
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.SUBJECT,
                context.getString(R.string.pspdf__document_info_subject),
                pdfDocument.pdfMetadata.subject ?: "",
                true
            ),
            PageBindingDocumentInfoItem(
                context,
                pdfDocument.pageBinding
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.KEYWORDS,
                context.getString(R.string.pspdf__document_info_keywords),
                (pdfDocument.pdfMetadata.keywords ?: listOf()).joinToString(", "),
                true
            )
        ).toList()
    )

    // Both dates go through getDateString, so a date missing from the metadata shows as an empty
    // value rather than failing.
    val changesGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CHANGES,
        context.getString(R.string.pspdf__document_info_changes),
        R.drawable.pspdf__ic_info,
        mutableListOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATION_DATE,
                context.getString(R.string.pspdf__document_info_creation_date),
                getDateString(context, pdfDocument.pdfMetadata.creationDate),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.MODIFICATION_DATE,
                context.getString(R.string.pspdf__document_info_mod_date),
                getDateString(context,pdfDocument.pdfMetadata.modificationDate),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATOR,
                context.getString(R.string.pspdf__document_info_content_creator),
                pdfDocument.pdfMetadata.creator ?: "",
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.PRODUCER,
                context.getString(R.string.pspdf__document_info_producer),
                pdfDocument.pdfMetadata.producer ?: "",
                false
            )
        ).toList()
    )

    // The page count is shown as a plain integer. The file size is read from the document source
    // and turned into a localized string with size units, and an empty string is used if
    // formatting returns null.
    val sizeGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.SIZE,
        context.getString(R.string.pspdf__size),
        R.drawable.pspdf__ic_size,
        mutableListOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.NUMBER_OF_PAGES,
                context.getString(R.string.pspdf__document_info_number_pf_pages),
                pdfDocument.pageCount.toString(),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.FILE_SIZE,
                context.getString(R.string.pspdf__document_info_file_size),
                Formatter.formatFileSize(context, CoreFileUtils.getFileSize(pdfDocument.documentSource)) ?: "",
                false
            )
        ).toList(),
    )

    // The list order sets the order the groups appear in, and toList returns read-only copies of
    // the mutable lists.
    return mutableListOf(contentGroup, changesGroup, sizeGroup).toList()
}
