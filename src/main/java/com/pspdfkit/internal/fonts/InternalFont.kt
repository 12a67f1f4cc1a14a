package com.pspdfkit.internal.fonts

import androidx.annotation.DrawableRes
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

/**
 * Wrapper class for internal fonts.
 */
sealed class InternalFont constructor(
    name: String,
    @DrawableRes val fontDrawable: Int
) : Font(name) {

    object Helvetica : InternalFont("Helvetica", R.drawable.pspdf__ic_font_helvetica)
    object Courier : InternalFont("Courier", R.drawable.pspdf__ic_font_courier)
    object Times : InternalFont("Times", R.drawable.pspdf__ic_font_times)

    /**
     * Returns `true` if the names match (case-insensitive comparison).
     * @param name the `name` of the requested [InternalFont]
     */
    fun matches(name: kotlin.String) = this.name.equals(name, true)

    companion object {
        /**
         * Returns the [InternalFont] object that matches the name.
         * @return the [InternalFont] object with the given name or `null` if no match was found.
         */
        fun getByName(fontName: kotlin.String): InternalFont? {
            // Checked in a fixed order and compared case-insensitively, so "helvetica" or "TIMES"
            // resolve to their fonts. Any other name returns null and never throws.
            if (Helvetica.matches(fontName)) {
                return Helvetica
            }
            if (Courier.matches(fontName)) {
                return Courier
            }
            if (Times.matches(fontName)) {
                return Times
            }
            return null
        }
    }

}
