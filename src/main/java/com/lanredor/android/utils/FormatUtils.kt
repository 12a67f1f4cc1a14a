/*
 * Stateless text helpers for byte sizes, blank checks, null-skipping joins, timestamps and
 * single-line text, using the default locale wherever numbers or dates are formatted.
 */
package com.lanredor.android.utils

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date

object FormatUtils {
    /**
     * Divides in steps of 1024 and always shows two decimals: 500 gives "500.00B", 1536 gives
     * "1.50KB" and 1048576 gives "1.00MB". No unit above MB is used.
     */
    fun formatFileSize(sizes: Double): String {
        val format = NumberFormat.getInstance()
        format.minimumFractionDigits = 2
        format.maximumFractionDigits = 2
        val kiloBytes = sizes / 1024
        if (kiloBytes < 1) {
            return format.format(sizes) + "B"
        }
        val megaBytes = sizes / (1024 * 1024)
        if (megaBytes < 1) {
            return format.format(kiloBytes) + "KB"
        }
        return format.format(megaBytes) + "MB"
    }

    fun isBlank(str: CharSequence?): Boolean {
        // Null counts as blank. The trim drops every char at or below a space, so a string of only
        // control characters is blank too.
        return str?.toString()?.trim { it <= ' ' }?.isEmpty() ?: true
    }

    /**
     * Returns null only for a null list. Nulls are skipped, so [a, null, b] gives "a, b" and an
     * all-null list gives an empty string.
     */
    fun joinNonNull(items: List<Any?>?): String? {
        if (items == null) {
            return null
        }

        var firstItem = true
        val builder = StringBuilder()
        for (item in items) {
            if (item != null) {
                if (firstItem) {
                    firstItem = false
                } else {
                    builder.append(", ")
                }
                builder.append(item.toString())
            }
        }
        return builder.toString()
    }

    fun formatDateTime(dateTime: Long): String {
        val dateFormat = DateFormat.getInstance()
        return dateFormat.format(Date(dateTime))
    }

    fun replaceLineSeparators(text: String?): String? {
        // Each break char becomes one space, so "\r\n" turns into two spaces. Null passes through
        // as null.
        return text?.replace('\n', ' ')?.replace('\r', ' ')?.replace('\u0085', ' ')
            ?.replace('\u2028', ' ')?.replace('\u2029', ' ')
    }
}
