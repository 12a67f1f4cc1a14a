/*
 * Resolves the tab bar's colors and pixel sizes once, at construction, from the context's theme.
 * The constructor reads the tab bar styleable through the theme's tab bar style attribute, with a
 * default style behind it. For each value missing there, it uses a color or dimension resource.
 * The typed array is then recycled, so the public values stay fixed afterward.
 */
package com.pspdfkit.internal.ui.tabs

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

internal class PdfTabBarThemeConfiguration(
    private val context: Context) {

    /**
     * These three keys are passed together to obtainStyledAttributes in init.
     */
    companion object {
        @StyleableRes
        private val ATTRIBUTES = R.styleable.pspdf__TabBar
        @AttrRes
        private val ATTRIBUTES_RESOURCE = R.attr.pspdf__tabBarStyle
        @StyleRes
        private val DEFAULT_STYLE_RESOURCE = R.style.PSPDFKit_TabBar
    }

    // Background
    @ColorInt
    val backgroundColor: Int

    // Tab Bar Item
    @ColorInt
    val tabColor: Int

    @ColorInt
    val tabIndicatorColor: Int

    @ColorInt
    val tabTextColor: Int

    @ColorInt
    val tabTextColorSelected: Int

    @ColorInt
    val tabIconColor: Int

    @ColorInt
    val tabIconColorSelected: Int

    // Tab Bar
    @Px
    val tabBarHeight: Int

    @Px
    val tabBarMinimumWidth: Int

    @Px
    val tabBarMaximumWidth: Int

    @Px
    val tabBarTextSize: Int

    @Px
    val tabBarItemMarginWidth: Int

    init {
        // With a null attribute set, values come only from the theme attribute and the default
        // style. The default style is used only when the theme does not set the style attribute.
        val styledAttributes = context.theme.obtainStyledAttributes(
                null, ATTRIBUTES, ATTRIBUTES_RESOURCE, DEFAULT_STYLE_RESOURCE)

        backgroundColor = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__backgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color))

        // Unlike the other colors, the fallback here is fully transparent (alpha 0), so tabs get
        // no fill unless the style sets one.
        tabColor = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabColor, 0x00000000)

        tabIndicatorColor = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabIndicatorColor,
                ContextCompat.getColor(context, R.color.pspdf__color_white_quarter_translucent))

        tabTextColor = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabTextColor,
                ContextCompat.getColor(context, R.color.pspdf__color_gray_light))

        tabTextColorSelected = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabTextColorSelected,
                ContextCompat.getColor(context, R.color.pspdf__color_white))

        tabIconColor = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabIconColor,
                ContextCompat.getColor(context, R.color.pspdf__color_gray_light))

        tabIconColorSelected = styledAttributes.getColor(R.styleable.pspdf__TabBar_pspdf__tabIconColorSelected,
                ContextCompat.getColor(context, R.color.pspdf__color_white))

        // getDimensionPixelSize converts dimensions to whole pixels for the display density, so
        // these fields are already device pixels.
        tabBarHeight = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarHeight,
                context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_height))

        tabBarMinimumWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarMinimumWidth,
                context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_minimum_width))

        tabBarMaximumWidth = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarMaximumWidth,
                context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_maximum_width))

        // Text size is resolved to pixels like the widths, so it is not in scaled-pixel units.
        tabBarTextSize = styledAttributes.getDimensionPixelSize(R.styleable.pspdf__TabBar_pspdf__tabBarTextSize,
                context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_text_size))

        // The item margin is not read from the style; it always comes from the dimension resource,
        // so a theme cannot override it.
        tabBarItemMarginWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__tab_bar_item_margin_width)

        // All reads must happen before this call, since the typed array must not be used after it
        // is recycled.
        styledAttributes.recycle()
    }
}
