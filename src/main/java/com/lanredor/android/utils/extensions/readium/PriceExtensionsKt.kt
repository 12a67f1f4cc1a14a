/*
 * Renders an OPDS Price as display text, using a currency symbol where one is known.
 */
package com.lanredor.android.utils.extensions.readium

import android.content.Context
import com.lanredor.android.utils.OPDSUtilities
import java.util.Locale
import org.readium.r2.shared.opds.Price

val Price.currencySymbol: String?
    get() = when (currency.uppercase(Locale.ROOT)) {
        "CAD" -> "C$"
        "EUR" -> "€"
        "GBP" -> "￡"
        "USD" -> "$"
        else -> null
    }

fun Price.priceText(context: Context): String {
    return if (currency == "EUR") {
        OPDSUtilities.getInstance(context).formatPrice(value)
    } else {
        // Example: 4.99 in CAD gives "C$4.99", while an unlisted code such as JPY gives "4.99
        // JPY".
        currencySymbol?.let { "$it$value" } ?: "$value $currency"
    }
}
