/*
 * Reads the settings dialog's theme values from the given context once, at construction, and
 * exposes them as read-only colors, drawables, border widths, animation page URLs and a
 * mode-picker tint. Two styled-attribute arrays are obtained as properties, read by the property
 * initializers that follow them, and recycled in the init block. Kotlin runs property initializers
 * and init blocks in declaration order, so that block must stay below every property that reads
 * those arrays.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils

/**
 * This class contains various multi-purpose theme attributes related to the app color theme.
 */
class SettingsThemeConfiguration(context: Context) {
    val typedArray = context.theme.obtainStyledAttributes(R.styleable.pspdf__SettingsDialog)
    val selectedColor = ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_selected_color)
    val unselectedColor =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_preset_unselected_border_color)
    val unselectedTextColor =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_preset_label_textcolor)
    val horizontalDrawable: Drawable? =
        typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_horizontal)
    val verticalDrawable: Drawable? =
        typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_vertical)
    val selectedBorderWidth =
        typedArray.getDimension(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_selected_border_width, 3f)
    val unselectedBorderWidth =
        typedArray.getDimension(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_unselected_border_width, 1f)
    val background =
        ThemeUtils.getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)
    val dividerColor =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_divider_color, R.color.pspdf__color_white)
    val titleTextColor =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_section_title_textcolor)
    val labelTextColor =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_section_label_textcolor)
    /**
     * getString returns null for an unset attribute, so the bundled light page is used; the
     * horizontal URL below follows the same rule.
     */
    val animationUrlVertical =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_vertical)
            ?: "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/vertical-single-scroll-light.html"
    val animationUrlHorizontal =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_horizontal)
            ?: "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/horizontal-single-scroll-light.html"

    /**
     * With a null attribute set, values come from the style named by the theme attribute, or from
     * the given default style if the theme sets none.
     */
    private val settingsModePickerItemTypedArray = context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__SettingsModePickerItem,
        R.attr.pspdf__settingsModePickerItemStyle,
        R.style.PSPDFKit_SettingsModePickerItem,
    )
    /**
     * If the style defines no tint, the library's own color-state resource is used instead.
     */
    val colorStateList =
        settingsModePickerItemTypedArray.getColorStateList(R.styleable.pspdf__SettingsModePickerItem_pspdf__itemTint) ?: ContextCompat.getColorStateList(
            context,
            R.color.pspdf__settings_mode_picker_item,
        )
    val ignoreTint = settingsModePickerItemTypedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__ignoreTint, false)

    /**
     * Both arrays must not be read after recycling, so any new property that reads them must be
     * declared above this block.
     */
    init {
        typedArray.recycle()
        settingsModePickerItemTypedArray.recycle()
    }
}
