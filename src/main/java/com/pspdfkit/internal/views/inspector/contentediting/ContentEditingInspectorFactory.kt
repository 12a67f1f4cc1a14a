/*
 * Builds the inspector views for content editing: a font family picker, a color picker, a font
 * size picker and a line spacing picker. Each public getter reads the current style (a StyleInfo,
 * or a line spacing value) to preselect an entry. It wires the picker's callback to the matching
 * setter on the given ContentEditingFormatter, so a user choice is applied to the edited text.
 * Context, fill color configuration and the system font manager are resolved once at construction
 * and shared by every view this factory creates.
 */
package com.pspdfkit.internal.views.inspector.contentediting

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.ui.fonts.SystemFontManager
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.contentediting.ContentEditingFormatter
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ContentEditingFontNamesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingFontSizesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.special_mode.controller.ContentEditingController

/**
 * Factory for creating views needed by the inspector for content editing mode.
 *
 * @property controller A [ContentEditingController] for which the inspector views are created.
 */
class ContentEditingInspectorFactory(
    val controller: ContentEditingController
) {

    /**
     * requireContext() throws if the fragment is not attached, so the factory must be constructed
     * while the fragment has a context.
     */
    private val context: Context = controller.fragment.requireContext()
    private val configuration: ContentEditingFillColorConfiguration = controller.fragment.contentEditingConfiguration
    private val fontManager: SystemFontManager = Modules.getSystemFontManager()

    /**
     * Create an instance of [FontPickerInspectorView] configured with the specified font family list.
     *
     * @param familyEntries   The [List] of [FaceListEntry] containing the available font families.
     * @param fontPickerListener A [FontPickerInspectorView.FontPickerListener] that handles font name selection.
     *
     * @return A [View] to be embedded into the inspector.
     */
    private fun contentEditingFontPickerView(
        familyEntries: List<FaceListEntry>,
        fontPickerListener: FontPickerInspectorView.FontPickerListener,
        currentStyleInfo: StyleInfo?
    ): View {
        // Each surviving family gets exactly one Font: the first variant whose file path resolves
        // to a system font with a default typeface wins, and the inner loop stops there.
        val filteredFonts = familyEntries.filter { !SystemFontManager.isBlacklistedFont(it.family) }
        val fontList = ArrayList<Font>(filteredFonts.size)
        for (entry in filteredFonts) {
            var font: Font? = null
            for (variant in entry.variants) {
                val systemFont = fontManager.getFontByFileName(variant.fontFilePath)
                systemFont?.defaultTypeface?.let { font = Font(entry.family, it) }
                if (font != null) {
                    break
                }
            }
            // No variant resolved to a system typeface, so the family falls back to an internal
            // font with the same name, and then to Typeface.DEFAULT; fontList therefore holds one
            // entry per filtered family.
            if (font == null) {
                // Try to find internal font.
                font = InternalFont.getByName(entry.family)
                // Otherwise just use default typeface.
                if (font == null) {
                    font = Font(entry.family, Typeface.DEFAULT)
                }
            }
            fontList.add(font!!)
        }
        // A style whose font is not resolved is shown as an extra first entry and preselected,
        // without changing fontList; otherwise the entry whose name equals the style's display
        // name is selected, falling back to the first font.
        var selectedFont: Font
        val fonts: MutableList<Font>
        val tempFont: Font?
        if (currentStyleInfo != null && !currentStyleInfo.isFontResolved) {
            // Add the unresolved font name to the beginning right away.
            tempFont = Font(currentStyleInfo.getFontNameForDisplay(context))
            fonts = ArrayList(fontList)
            fonts.add(0, tempFont)
        } else {
            tempFont = null
            fonts = fontList
        }
        if (tempFont != null) {
            selectedFont = tempFont
        } else {
            selectedFont = if (currentStyleInfo != null) {
                // first() throws NoSuchElementException on an empty list, so at least one family
                // must survive the blacklist filter.
                fontList.firstOrNull { it.name == currentStyleInfo.getFontNameForDisplay(context) } ?: fontList.first()
            } else {
                fontList.first()
            }
        }
        return ContentEditingFontNamesPickerView(context, fonts, selectedFont, fontPickerListener)
    }

    private fun createColorPickerDetailView(
        customColorPickerEnabled: Boolean,
        availableFillColors: List<Int>,
        startingColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        // The configuration flag decides whether the detail view offers a custom color picker or
        // only the configured fill color palette.
        return if (customColorPickerEnabled) {
            CustomColorPickerInspectorDetailView(context, availableFillColors, startingColor)
        } else {
            ColorPickerInspectorDetailView(context, availableFillColors, startingColor, false)
        }
    }

    fun getContentEditingColorPicker(
        currentFormatter: ContentEditingFormatter,
        currentStyleInfo: StyleInfo?
    ): View {
        // The starting color is the current style's color, or the configured default fill color
        // when there is no style or it has no color.
        val colorPickerDetailView = createColorPickerDetailView(
            configuration.customColorPickerEnabled(),
            configuration.availableFillColors,
            currentStyleInfo?.colorInt ?: configuration.defaultFillColor
        )
        colorPickerDetailView.setOnColorPickedListener { _, color ->
            currentFormatter.setFontColor(color)
        }
        return colorPickerDetailView.view
    }

    fun getContentEditingFontPickerView(
        fontFamilyEntries: List<FaceListEntry>,
        currentFormatter: ContentEditingFormatter,
        currentStyleInfo: StyleInfo?
    ): View {
        // Selecting a font applies it by its name only, through setFaceName.
        return contentEditingFontPickerView(fontFamilyEntries, { font: Font -> currentFormatter.setFaceName(font.name) }, currentStyleInfo)
    }

    fun getContentEditingFontSizePickerView(currentFormatter: ContentEditingFormatter, currentStyleInfo: StyleInfo?): View {
        val fontSizes = currentFormatter.availableFontSizes
        // Each available size is truncated to an integer and compared as text, so 12.0 matches a
        // formattedPointSize of "12". A size not in the list, such as "13.5", leaves
        // currentFontSize null and is passed on as the custom size instead.
        val currentFontSize = if (currentStyleInfo != null) fontSizes.firstOrNull { it.toInt().toString() == currentStyleInfo.formattedPointSize } else null

        // If a custom currentFontSize is set, display it.
        val customFontSize = if (currentFontSize == null && currentStyleInfo != null) currentStyleInfo.formattedPointSize else null
        return ContentEditingFontSizesPickerView(context, fontSizes, currentFontSize, customFontSize) { fontSize: Int -> currentFormatter.setFontSize(fontSize) }
    }

    fun getContentEditingLineSpacingPickerView(currentFormatter: ContentEditingFormatter, currentLineSpacing: Float?): View {
        // A current spacing of 1.15 matches a preset and is preselected. A value such as 1.3
        // matches nothing, so defaultLineSpacing is null and 1.3 is shown as the custom value.
        // With no current spacing, both values are null.
        val availableLineSpacings = listOf(1.00f, 1.15f, 1.50f, 2.00f)
        val defaultLineSpacing = currentLineSpacing?.let { lineSpacing ->
            availableLineSpacings.firstOrNull { MathUtils.equal(it, lineSpacing) }
        }
        // If a custom lineSpacing is set, display it.
        val customFontSize = if (defaultLineSpacing != null) null else currentLineSpacing
        return ContentEditingLineSpacingPickerView(context, availableLineSpacings, defaultLineSpacing, customFontSize) { lineSpacing: Float -> currentFormatter.setLineSpacing(lineSpacing) }
    }
}
