package com.pspdfkit.internal.document.javascript

/**
 * [JsPlatformDelegate] is the Android representation of the native providers that perform
 * the actual JavaScript commands i.e. print, mail, launch URL, etc. These will need to
 * be implemented for the [PdfPrivateViewer] to be aware of the context it is running in.
 */
internal interface JsPlatformDelegate {
    /**
     * Launches a URL.
     *
     * @param url The URL to launch.
     */
    fun launchUrl(url: String): Boolean {
        // Every default here reports failure, so an implementation only overrides the commands it
        // supports.
        return false
    }

    /**
     * Sends the current document as a mail message.
     *
     * @param jsMailParams A [JsMailParams] object.
     */
    fun mailDocument(jsMailParams: JsMailParams): Boolean {
        // Without an override, the mail is reported as not sent.
        return false
    }

    /**
     * Prints the document regarding the given print params.
     *
     * @param jsPrintParams The print params.
     * @return `true` if the document was sent to an actual printer.
     */
    fun printDocument(jsPrintParams: JsPrintParams): Boolean {
        // False means the document never reached a printer.
        return false
    }

    /**
     * Shows a dialog with a title and a message.
     *
     * @param message Supports HTML formatting such as `<b>`, `<i>` and `<br></br>`.
     * @return Returned data specifying either the button or the checkbox selection.
     */
    fun showAlert(
        title: String,
        message: String
    ): JsAlertResult? {
        // Null means no dialog was shown, so there is no selection.
        return null
    }

    /**
     * Gets the currently opened page number.
     */
    val pageNumber: Int?
        get() = null

    /**
     * Changes the active page number.
     *
     * @param pageNumber The page number to set. Starts with zero.
     */
    fun setPageNumber(pageNumber: Int): Boolean {
        // The default leaves the page unchanged and reports that.
        return false
    }

    /**
     * Imports an icon for a button annotation.
     *
     * @return A [Boolean] whether the icon was successfully imported.
     */
    fun importButtonIcon(
        pageIndex: Int,
        annotationIndex: Int
    ): Boolean {
        // Without an override, no icon is imported.
        return false
    }
}
