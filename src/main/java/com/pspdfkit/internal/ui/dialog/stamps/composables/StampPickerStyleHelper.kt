/*
 * Reads the stamp picker's colors and accept icon from the theme once, at construction. Attributes
 * are resolved against the pspdf__StampPicker styleable, with the stamp picker style attribute and
 * style resource as defaults. Each attribute has a hard-coded fallback for when it is absent.
 * Every value is copied into a field before the typed array is recycled at the end of init, and
 * afterwards only textColor can be reassigned.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.ViewUtils

internal class StampPickerStyleHelper(context: Context) {

    companion object {
        private val ATTRS = R.styleable.pspdf__StampPicker
        private val DEF_STYLE_ATTR = R.attr.pspdf__stampPickerStyle
        private val DEF_STYLE_RES = R.style.PSPDFKit_StampPicker
    }

    /**
     * Comes from a fixed color resource, not from the styled attributes.
     */
    val primaryColor: Int = ContextCompat.getColor(context, R.color.design_default_color_primary)

    @ColorInt
    val gridBackground: Int

    @ColorInt
    var textColor: Int

    @ColorInt
    val hintColor: Int

    @ColorInt
    val customStampAcceptIconColor: Int

    @ColorInt
    val customStampAcceptIconBackgroundColor: Int

    val customStampAcceptIcon: Drawable?

    init {
        // With a null attribute set, values come only from the theme, the default style attribute
        // and the default style.
        val array = context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES)
        gridBackground = array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__stamp_grid_backgroundColor,
            Color.WHITE
        )
        textColor = array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__textColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
        )
        hintColor = array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__hintColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray)
        )
        customStampAcceptIconColor = array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconColor,
            Color.WHITE
        )
        // Falls back to the theme's colorAccent.
        customStampAcceptIconBackgroundColor = array.getColor(
            R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIconBackgroundColor,
            ThemeUtils.getThemeColor(context, R.attr.colorAccent)
        )
        // The resource id falls back to the done icon when the attribute is missing.
        var customStampAcceptIcon = ViewUtils.getDrawable(
            context, array.getResourceId(
                R.styleable.pspdf__StampPicker_pspdf__acceptCustomStampIcon,
                R.drawable.pspdf__ic_done
            )
        )
        // If the lookup returned null, the default done icon is loaded instead. Otherwise the
        // loaded drawable is tinted. Both branches pass customStampAcceptIconColor, so the accept
        // color is applied whichever icon is used.
        customStampAcceptIcon =
            if (customStampAcceptIcon == null) ViewUtils.getDrawable(
                context,
                R.drawable.pspdf__ic_done,
                customStampAcceptIconColor
            ) else ViewUtils.tintDrawable(
                customStampAcceptIcon, customStampAcceptIconColor
            )
        this.customStampAcceptIcon = customStampAcceptIcon
        // Recycled last, because a TypedArray must not be read after recycle().
        array.recycle()
    }
}
