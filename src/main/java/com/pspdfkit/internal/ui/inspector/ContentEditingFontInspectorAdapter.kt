/*
 * Font list adapter for content editing. It lets internal fonts skip the base enabled check and
 * shows them as a tinted drawable instead of text. Other fonts show their name as text, in italics
 * when disabled. An unselected entry is removed once its font turns out to be disabled.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

internal class ContentEditingFontInspectorAdapter(
    context: Context,
    parent: RecyclerView,
    availableFonts: List<Font>,
    defaultFont: Font,
    listener: FontPickerInspectorView.FontPickerListener
) : FontInspectorAdapter(
    context,
    parent,
    availableFonts,
    defaultFont,
    listener
) {
    override fun isItemEnabled(font: Font): Boolean {
        // Internal fonts can always be selected.
        if (font is InternalFont) {
            return true

        }
        return super.isItemEnabled(font)
    }

    /**
     * Unsupported fonts are labelled with just their name, and the view is not used.
     */
    override fun getUnsupportedFontText(view: View, font: Font): String {
        return font.name
    }

    /**
     * Runs after the base styling, so the visibility, typeface and alpha set here override it. The
     * checkmark copies the text view's alpha so it dims together with the label, even when the
     * label is hidden.
     */
    protected override fun enableViewHolderItem(
        viewHolder: FontInspectorViewHolder,
        enable: Boolean,
        font: Font
    ) {
        super.enableViewHolderItem(viewHolder, enable, font)
        if (font is InternalFont) {
            viewHolder.fontText.visibility = View.GONE
            val fontDrawable = ContextCompat.getDrawable(context, font.fontDrawable)
            // If the drawable can't be loaded, the image view keeps whatever visibility and
            // content it already had.
            if (fontDrawable != null) {
                viewHolder.fontImage.visibility = View.VISIBLE
                // Tinting with the text view's current color gives the image the same color a text
                // entry would have.
                viewHolder.fontImage.setImageDrawable(
                    ViewUtils.tintDrawable(
                        fontDrawable, viewHolder.fontText.currentTextColor
                    )
                )
            }
        } else {
            viewHolder.fontText.visibility = View.VISIBLE
            viewHolder.fontImage.visibility = View.GONE
            if (!enable) {
                viewHolder.fontText.setTypeface(null, Typeface.ITALIC)
            }
        }
        viewHolder.fontCheckmark.alpha = viewHolder.fontText.alpha
    }

    protected override fun shouldRemoveUnselectedItem(unselectedFontPosition: Int): Boolean {
        // Returns true only when a font exists at the position and it is not enabled; a position
        // without a font gives false.
        return getFontAtPosition(unselectedFontPosition)?.takeIf { !isItemEnabled(it) } != null
    }
}
