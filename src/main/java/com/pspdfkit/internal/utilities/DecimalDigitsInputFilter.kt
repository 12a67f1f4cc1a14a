package com.pspdfkit.internal.utilities

import android.text.InputFilter
import android.text.Spanned

/**
 * This input filter only allows decimal number input with a proper decimal point separator.
 * Filter allows only values in range [minimumValue, maximumValue]. To disable range maximal possible values can be passed.
 */
class DecimalDigitsInputFilter(
    private val decimalDigits: Int,
    private val minimumValue: Float = -Float.MAX_VALUE,
    private val maximumValue: Float = Float.MAX_VALUE,
) : InputFilter {

    private fun isInRange(value: Float): Boolean {
        return value <= maximumValue && value >= minimumValue
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        val length = dest.length
        // If the replaced range spans everything in the edittext, do nothing.
        if (dend - dstart == length) return null
        // Find the index of the first separator character.
        val separatorIndex = dest.indexOfFirst { it == '.' || it == ',' }
        // With decimalDigits = 2 and dest "1.2", length - separatorIndex is 2, so a third
        // character is allowed ("1.23"). With "1.23" it is 3, which blocks typing after the
        // separator.
        val valid = when {
            // Check for two separators or too many digits.
            // 1. separatorIndex < 0 ensures we do not block the user from entering a separator if it does not exist.
            // 2. Once we have a decimal separator don't allow a new one.
            // 3. If the caret is after a separator and the trailing digits are already too long (decimalDigits), don't allow.
            separatorIndex < 0 ||
                source != "." && source != "," && !(dend > separatorIndex && length - separatorIndex > decimalDigits) -> {
                true
            }
            // A separator is already present and either another one is entered or there are too many decimals.
            else -> false
        }
        // The edit is applied to a copy of the text and parsed. Text that cannot be parsed, such
        // as a lone "-", is rejected like an out-of-range value.
        val isInRange = if (valid && source != "." && source != ",") {
            try {
                val beginning = dest.subSequence(0, dstart)
                val end = dest.subSequence(dend, dest.length)
                val newText = "$beginning$source$end"
                isInRange(newText.replace(',', '.').toFloat())
            } catch (ex: NumberFormatException) {
                false
            }
        } else {
            valid
        }
        // Returning "" drops the typed input, and null accepts source unchanged.
        return if (!isInRange) {
            ""
        } else {
            null
        }
    }
}
