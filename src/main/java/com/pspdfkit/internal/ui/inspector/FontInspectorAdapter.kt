package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * Base font adapter class used for the font inspector. Extending classes can override [.isItemEnabled] or [.enableViewHolderItem]
 * to enable and disabled the items in the list.
 */
internal open class FontInspectorAdapter(
    val context: Context,
    private val parent: RecyclerView,
    initialFonts: List<Font>,
    defaultFont: Font,
    private val listener: FontPickerInspectorView.FontPickerListener
) : RecyclerView.Adapter<FontInspectorAdapter.FontInspectorViewHolder>() {

    class FontInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val fontText: TextView = root.findViewById(R.id.pspdf__font_view)
        val fontCheckmark: View = root.findViewById(R.id.pspdf__font_checkmark)
        val fontImage: ImageView = root.findViewById(R.id.pspdf__fontname_image)
    }

    /**
     * Copied so removals never change the caller's list.
     */
    private val availableFonts: MutableList<Font> = initialFonts.toMutableList()
    private var selectedFont = defaultFont
    private val inflater = LayoutInflater.from(context)

    /**
     * Any exception from removal, such as an index that is no longer in bounds, is swallowed and
     * the list stays as it was.
     */
    private fun removeItem(position: Int) {
        try {
            // Removing fonts when not selected.
            availableFonts.removeAt(position)
            notifyItemRemoved(position)
        } catch (error: Exception) {
            // In case the position index we ask to remove is no longer in bounds we simply ignore.
        }
    }

    protected open fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enabled: Boolean, font: Font) {
        if (enabled) {
            viewHolder.fontText.text = font.name
            viewHolder.fontText.alpha = 1.0f
            viewHolder.itemView.isEnabled = true
        } else {
            viewHolder.fontText.text = getUnsupportedFontText(viewHolder.fontText, font)
            viewHolder.fontText.alpha = 0.5f
            viewHolder.itemView.isEnabled = false
        }
    }

    /**
     * If [.isItemEnabled] returns false and the font item is disabled we use
     * this to define text we want to use for the item.
     *
     * @param view The view the text will be inflated into.
     * @param font The font we show the text for.
     * @return The text to use in the view.
     */
    protected open fun getUnsupportedFontText(view: View, font: Font): String = LocalizationUtils.getString(context, R.string.pspdf__font_missing, view, font.name)

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    protected fun getFontAtPosition(position: Int): Font? = availableFonts.getOrNull(position)

    override fun getItemCount(): Int = availableFonts.size

    /**
     * Returns true when the given [Font] should be enable and can be selected.
     * Returns false when the given [Font] should be disabled and cannot be selected.
     *
     * @param font The [Font] to decide if it can be selected or not.
     * @return true when the [Font] is enabled and can be selected.
     */
    protected open fun isItemEnabled(font: Font): Boolean = font.defaultTypeface != null

    override fun onBindViewHolder(viewHolder: FontInspectorViewHolder, position: Int) {
        val font = availableFonts[position]
        // Each name is drawn in its own font. A null typeface falls back to the view's default.
        viewHolder.fontText.typeface = font.defaultTypeface
        val fontItemEnabled = isItemEnabled(font)
        enableViewHolderItem(viewHolder, fontItemEnabled, font)
        val fontCheckmark = viewHolder.fontCheckmark
        // INVISIBLE rather than GONE keeps the checkmark's space, so text stays aligned across
        // rows.
        fontCheckmark.visibility = if (font == selectedFont) View.VISIBLE else View.INVISIBLE
        // Only enabled fonts get a click listener here.
        if (fontItemEnabled) {
            viewHolder.itemView.setOnClickListener {
                // The listener is told first. Local selection state changes only afterwards.
                listener.onFontSelected(font)
                // Update the old selected holder if currently bound.
                val position = availableFonts.indexOf(selectedFont)
                val oldSelectedHolder = parent.findViewHolderForAdapterPosition(position) as? FontInspectorViewHolder
                if (oldSelectedHolder != null) {
                    // If the old holder is bound we simply adjust the visibility.
                    oldSelectedHolder.fontCheckmark.visibility = View.INVISIBLE
                    // Removal is only attempted while the old row is bound. Otherwise the row is
                    // just rebound.
                    if (shouldRemoveUnselectedItem(position)) {
                        removeItem(position)
                    }
                } else {
                    // If the holder is not bound we just force an update.
                    notifyItemChanged(position)
                }
                // Update the new selected holder.
                selectedFont = font
                // This is the checkmark of the holder captured when this row was bound.
                fontCheckmark.visibility = View.VISIBLE
            }
        }
        viewHolder.itemView.tag = font
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontInspectorViewHolder {
        val v = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontInspectorViewHolder(v)
    }

    /**
     * Defines if the passed index that contains an unsupported font item that was not selected this session needs to
     * be removed.
     *
     * @param position the position to test.
     * @return true when the item needs to be removed.
     */
    protected open fun shouldRemoveUnselectedItem(position: Int): Boolean = false
}
