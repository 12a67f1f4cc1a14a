/*
 * Writes comparison PDFs into the app's files directory and returns file Uris for them.
 * generateComparisonDocument opens the old document, overlays one page of the new document onto
 * one of its pages using a matrix and a blend mode, and saves the result. changeStrokeColor
 * reopens a comparison document and recolors the strokes on one page. Both methods build a
 * PdfProcessorTask and hand it to PdfProcessor.processDocument with the output file.
 */
package com.pspdfkit.internal.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.document.processor.PagePdf
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import java.io.File
import java.io.IOException

/**
 * A helper object for `Document Comparison` that provides functions to generate
 * comparison documents, by default with the `DARKEN` blend mode, and to set the color of the strokes on a page.
 */
internal object DocumentComparison {
    @Throws(IOException::class)
    fun generateComparisonDocument(
        context: Context,
        oldDocumentUri: Uri,
        oldPageIndex: Int,
        newDocumentUri: Uri,
        newPageIndex: Int,
        outputFileName: String,
        transformationMatrix: Matrix = Matrix(),
        blendMode: BlendMode = BlendMode.DARKEN
    ): Uri {
        // ".pdf" is appended to the given name, so passing the same outputFileName again targets
        // the same path.
        val outputFile = File(context.filesDir, "$outputFileName.pdf")
        val oldPdfDocument = PdfDocumentLoader.openDocument(context, oldDocumentUri)

        // The new document's page is wrapped with the transformation matrix. The default identity
        // matrix overlays it without moving or scaling it.
        val documentCompPdf = PagePdf(context, newDocumentUri, newPageIndex, transformationMatrix)

        // Merges the wrapped new page onto the old document's page at oldPageIndex, combining the
        // two with blendMode.
        val processorTask = PdfProcessorTask
            .fromDocument(oldPdfDocument)
            .mergePage(documentCompPdf, oldPageIndex, blendMode)

        // Any IOException raised while opening or processing propagates to the caller, as declared
        // by @Throws.
        PdfProcessor.processDocument(processorTask, outputFile)
        return Uri.fromFile(outputFile)
    }

    @Throws(IOException::class)
    fun changeStrokeColor(
        context: Context,
        comparisonDocument: ComparisonDocument,
        outputFileName: String,
    ): Uri {
        val outputFile = File(context.filesDir, "$outputFileName.pdf")
        val documentCompPdf = PdfDocumentLoader.openDocument(context, comparisonDocument.documentSource)
        // The target page and the new stroke color both come from the ComparisonDocument, so the
        // caller sets them there instead of passing them separately.
        val processorTask = PdfProcessorTask
            .fromDocument(documentCompPdf)
            .changeStrokeColorOnPage(comparisonDocument.pageIndex, comparisonDocument.lineColor)

        PdfProcessor.processDocument(processorTask, outputFile)
        return Uri.fromFile(outputFile)
    }
}
