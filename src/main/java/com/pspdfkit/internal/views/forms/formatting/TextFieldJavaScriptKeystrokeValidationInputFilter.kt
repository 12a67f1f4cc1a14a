package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.forms.executeKeystrokeEvent

/**
 * Input filter that uses JavaScript keystroke event, if available, to validate text input of a text field.
 */
internal class TextFieldJavaScriptKeystrokeValidationInputFilter(private val formElement: TextFormElement) : InputFilter {

    /**
     * Range takes a start and a length, so dend - dstart is the length of the replaced slice.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // First get the inserted string, note that the source string can actually include multiple characters
        // since it can be for example a suggestion from an auto-complete widget.
        val insertedString = source.subSequence(start, end).toString()
        // Execute the keystroke event.
        // In this case we are using a version of the method where we provide the current text and just tell it
        // where it should be replaced.
        val (resultingText) = formElement.executeKeystrokeEvent(dest.toString(), insertedString, Range(dstart, dend - dstart), false)
        // If we didn't get any result then keep what was there previously.
        if (resultingText == null) {
            // Returning the old slice keeps the existing text and drops the insertion.
            return dest.subSequence(dstart, dend)
        }
        // If the value didn't change then we are ok.
        if (resultingText == dest.replaceRange(dstart, dend, insertedString).toString()) {
            // The script accepted the edit unchanged, so null lets it through.
            return null
        }
        // The changed value is written to the element, while the view's edit is cancelled below.
        formElement.text = resultingText
        // If the value changed just keep what was there previously.
        return dest.subSequence(dstart, dend)
    }
}
