package com.pspdfkit.internal.views.forms.formatting

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.text.InputType
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.forms.inputFormat

/**
 * Both constants are compared by exact equality with the DEFAULT_INPUT_METHOD setting.
 */
const val SAMSUNG_KEYBOARD = "com.sec.android.inputmethod/.SamsungKeypad"
const val SAMSUNG_HONEYBOARD = "com.samsung.android.honeyboard/.service.HoneyBoardService"

internal fun convertPdfDateFormatToJavaDateFormat(pdfDateFormat: String) =

    // 1.) Java uses lower case 'm' for minutes and upper case 'M' for months, PDF does the opposite so swap
    // 'm' and 'M' characters.
    // 2.) Convert the PDF "tt" am/pm marker to the Java "a" marker.
    pdfDateFormat.map {
        // Each char is swapped first, and "tt" is not touched by the swap. For example,
        // "mm/dd/yyyy hh:MM tt" becomes "MM/dd/yyyy hh:mm a".
        when (it.toChar()) {
            'm' -> 'M'
            'M' -> 'm'
            else -> it
        }
    }.joinToString(separator = "").replace("tt", "a")

/**
 * Gets the best input type for a given text form element.
 */
fun getBestInputType(formElement: TextFormElement, contentResolver: ContentResolver): Int {
    // Figure out input type.
    var inputType = getInputTypeForSpellCheck(formElement.isSpellCheckEnabled)

    if (formElement.isMultiLine) {
        // For multiline elements make sure the input type has the multiline flag.
        inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }

    if (formElement.isPassword) {
        // Disable suggestions for password fields.
        inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    // Figure out the input format now.
    inputType = inputType or getInputTypeForInputFormat(formElement.inputFormat, contentResolver)

    // Spell-check, multiline and password flags are OR'd with the class bits from the input
    // format.
    return inputType
}

private fun getInputTypeForInputFormat(inputFormat: TextInputFormat, contentResolver: ContentResolver): Int {
    // If the current keyboard can't enter commas in a number field, fall back to the text keyboard.
    if (isCommaNotSupported(inputFormat, contentResolver)) {
        // A comma cannot be typed on these keyboards, so text input replaces the number class.
        return InputType.TYPE_CLASS_TEXT
    }

    // The decimal flag lets a decimal separator be typed in number fields.
    return when (inputFormat) {
        // Numeric.
        TextInputFormat.NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        // Otherwise just use the normal text input keyboard.
        else -> InputType.TYPE_CLASS_TEXT
    }
}

/**
 * Samsung’s different keyboards don’t support entering commas in a number field.
 *
 * The Samsung keypad is only affected below Android 8.0, the Samsung Honeyboard on all versions.
 *
 * @param inputFormat Input format of the text form element.
 * @param contentResolver Resolver used to read the default input method.
 * @return True if we expect that user won't be able to enter a comma into an FormEditText
 */
internal fun isCommaNotSupported(inputFormat: TextInputFormat, contentResolver: ContentResolver): Boolean {
    // If the input format is not NUMBER we are not affected.
    if (inputFormat != TextInputFormat.NUMBER) {
        return false
    }
    // This can be null when no default is set. Null never equals either constant, so the result is
    // false.
    val currentInputMethod = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    // If Samsung keyboard is set as a default, we have the problem.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && SAMSUNG_KEYBOARD == currentInputMethod) {
        return true
    }
    // If Samsung honeyboard is set as a default, we have the problem.
    return SAMSUNG_HONEYBOARD == currentInputMethod
}

/**
 * Gets the best input type for a given combo box form element.
 */
internal fun getBestInputType(formElement: ComboBoxFormElement, contentResolver: ContentResolver): Int {
    // Figure out input type.
    val inputType = getInputTypeForSpellCheck(formElement.isSpellCheckEnabled)
    // Combo boxes never get the multiline or password flags.
    return inputType or getInputTypeForInputFormat(formElement.inputFormat, contentResolver)
}

private fun getInputTypeForSpellCheck(isSpellCheckEnabled: Boolean): Int {
    // Exactly one of these flags is always set.
    return if (isSpellCheckEnabled) {
        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
    } else {
        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }
}
