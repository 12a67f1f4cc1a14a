package com.pspdfkit.internal.ui.javascript

import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.ui.PdfUiImpl

/**
 * Implementation of [JsPlatformDelegate] for [PdfUiImpl].
 *
 */
internal class PdfActivityJsPlatformDelegate(val pdfUiImpl: PdfUiImpl) : JsPlatformDelegate {

    override fun printDocument(jsPrintParams: JsPrintParams): Boolean {
        if (jsPrintParams.uiEnabled) {
            // Show print dialog so the user can modify requested options.
            pdfUiImpl.showPrintDialog()
        } else {
            // Print document with provided options.
            pdfUiImpl.performPrint(jsPrintParams.printOptions)
        }
        // Both branches report the request as handled, even though the dialog or the print job
        // only starts here and its outcome is not checked.
        return true
    }
}
