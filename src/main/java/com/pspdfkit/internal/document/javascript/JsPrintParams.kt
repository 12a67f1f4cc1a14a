package com.pspdfkit.internal.document.javascript

import com.pspdfkit.datastructures.Range
import com.pspdfkit.document.printing.PrintOptions

/**
 * Defaults: a range from zero with Int.MAX_VALUE as its second value, the dialog shown and
 * annotations printed.
 */
internal class JsPrintParams(
    val printRange: Range = Range(0, Int.MAX_VALUE),
    val uiEnabled: Boolean = true,
    val printAnnotations: Boolean = true,
) {

    /**
     * Print options built from the params of the print action coming from JavaScript.
     */
    val printOptions: PrintOptions
        get() = PrintOptions(printAnnotations, listOf(printRange))
}
