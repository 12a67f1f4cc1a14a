/*
 * Stateless helpers for the stamp picker. They compute a grid cell width, build a sized
 * StampDrawable with an optional date subtitle, pick a localized date or time string from two
 * flags, and derive a custom stamp item from an existing one. Both methods that take an item
 * return null when it is null.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context

import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils

internal object StampPickerHelper {
    @JvmStatic
    fun calculateBlockWidthDimension(listWidth: Int): Int {
        // Removes a 10-unit margin, splits the rest into five columns and subtracts a 10-unit gap
        // from each. For example, 510 gives 500 / 5 - 10 = 90. Integer division truncates, so
        // widths below 65 give zero or less.
        return (listWidth - 10) / 5 - 10
    }

    @JvmStatic
    fun createStampDrawable(
        context: Context,
        dateText: String?,
        item: StampPickerItem?
    ): StampDrawable? {
        if (item == null) return null
        val stampAnnotation = item.createStampAnnotation(0)
        // The subtitle is replaced by dateText, even when dateText is null, so the drawable shows
        // the given date rather than any subtitle the item produced.
        stampAnnotation.subtitle = dateText
        val stampDrawable = StampDrawable(
            context, stampAnnotation
        )
        val boundingBox = stampAnnotation.boundingBox
        boundingBox.sort()
        stampDrawable.setIntrinsicSize(
            ViewUtils.dpToPx(context, boundingBox.width()).toInt(),
            ViewUtils.dpToPx(context, boundingBox.height()).toInt()
        )
        return stampDrawable
    }

    @JvmStatic
    fun getDate(context: Context, withDate: Boolean, withTime: Boolean): String? {
        // Mapping: date only gives the date, time only gives the time, both give date and time,
        // and neither gives null.
        if (withDate || withTime) {
            return if (withDate && !withTime) {
                LocalizationUtils.getLocalizedDate(context)
            } else if (!withDate) {
                LocalizationUtils.getLocalizedTime(context)
            } else {
                LocalizationUtils.getLocalizedDateTime(context)
            }
        }
        return null
    }

    @JvmStatic
    fun updatePickerItem(
        context: Context,
        color: Int,
        customText: String,
        subtitle: String?,
        item: StampPickerItem?,
    ): StampPickerItem? {
        if (item == null) return null
        // Always rebuilds the item as the CUSTOM type and keeps only the original's default size.
        // The title, subtitle and text color come from the arguments.
        return StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
            .withTitle(customText)
            .withSubtitle(subtitle)
            .withSize(item.defaultPdfWidth, item.defaultPdfHeight)
            .withTextColor(color)
            .build()
    }
}
