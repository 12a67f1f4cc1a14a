package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.internal.forms.executeKeystrokeEvent

/**
 * Input filter that uses JavaScript keystroke event, if available, to validate text input of a combo box.
 */
internal class ComboBoxJavaScriptKeystrokeValidationInputFilter(private val formElement: ComboBoxFormElement) : InputFilter {

    /**
     * If the keystroke event gives no text, the replaced slice is returned unchanged, so the
     * existing text stays and the insertion is dropped.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // First get the inserted string, note that the source string can actually include multiple characters
        // since it can be for example a suggestion from an auto-complete widget.
        val insertedString = source.subSequence(start, end).toString()
        // Get the new string representation.
        // We get the new text but instead of reading it from the PDF form element we want to use the Android view, since
        // the modification was triggered from the Android view, not the PDF view.
        val newValue = dest.toString().replaceRange(dstart, dend, insertedString).toString()
        // Execute the keystroke event.
        val resultingText = formElement.executeKeystrokeEvent(newValue).component1() ?: return dest.subSequence(dstart, dend)

        // If the value didn't change then we are ok.
        if (resultingText == newValue) {
            // The script accepted the value as typed, so the edit goes through.
            return null
        }
        // The script changed the value, so it is written to the element and the view's own edit is
        // cancelled by returning the old slice.
        formElement.customText = resultingText
        return dest.subSequence(dstart, dend)
    }
}
