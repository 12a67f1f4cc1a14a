/*
 * Shows a list of font sizes, marks the selected one with a checkmark and reports taps to a
 * FontSizePickerListener. When an unsupported initial value text is given, a placeholder entry
 * UNSUPPORTED_VALUE sits at index 0. That entry is drawn with the text and disabled, and it stays
 * checked until another size is picked. A tap clears the old checkmark, removes the placeholder
 * once it is unselected, then stores and checks the new size.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * Font size adapter class used for the font size inspector.
 */
internal class FontSizeInspectorAdapter(
    context: Context,
    private val parent: RecyclerView,
    initialFontSizes: MutableList<Int>,
    selectedFontSize: Int?,
    private val unsupportedInitialValue: String?,
    private val listener: FontPickerInspectorView.FontSizePickerListener
) : RecyclerView.Adapter<FontSizeInspectorAdapter.FontSizeInspectorViewHolder>() {

    /**
     * Holds the label and checkmark of one row, inflated from the same item layout the font list
     * uses.
     */
    internal class FontSizeInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val fontSizeText: TextView = root.findViewById(R.id.pspdf__font_view)
        val fontSizeCheckmark: ImageView = root.findViewById(R.id.pspdf__font_checkmark)

        /**
         * A disabled row is drawn italic at half opacity, and itemView.isEnabled is set so
         * isEnabled reads it back.
         */
        fun setEnabled(enabled: Boolean) {
            itemView.isEnabled = enabled
            if (enabled) {
                fontSizeText.setTypeface(null, Typeface.NORMAL)
                fontSizeText.alpha = 1.0f
                fontSizeCheckmark.alpha = 1.0f
            } else {
                fontSizeText.setTypeface(null, Typeface.ITALIC)
                fontSizeText.alpha = 0.5f
                fontSizeCheckmark.alpha = 0.5f
            }
        }

        val isEnabled: Boolean
            get() = itemView.isEnabled
    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Index 0 holds UNSUPPORTED_VALUE only when unsupportedInitialValue was given.
     */
    private val availableFontSizes: MutableList<Int>

    /**
     * Null means no real size is picked yet, and the click handler then treats row 0 as the old
     * selection.
     */
    private var selectedFontSize: Int? = selectedFontSize

    init {
        // Example: sizes [8, 10, 12] with an unsupported text give [-1, 8, 10, 12], so each real
        // size moves down one row.
        availableFontSizes = if (this.unsupportedInitialValue != null) {
            val fontSizes = ArrayList<Int>(initialFontSizes.size + 1)
            fontSizes.add(UNSUPPORTED_VALUE)
            fontSizes.addAll(initialFontSizes)
            fontSizes
        } else {
            initialFontSizes.toMutableList()
        }
    }

    private fun applyEnabledStateToViewHolder(viewHolder: FontSizeInspectorViewHolder, enabled: Boolean) {
        viewHolder.setEnabled(enabled)
    }

    private fun removeItem(position: Int) {
        try {
            // Removing unsupported font sizes when not selected.
            availableFontSizes.removeAt(position)
            notifyItemRemoved(position)
        } catch (error: Exception) {
            // In case the position index we ask to remove is no longer in bounds we simply ignore.
        }
    }

    override fun getItemCount(): Int = availableFontSizes.size

    // The unsupported initial value entry is removed once it is no longer selected.
    protected fun shouldRemoveUnselectedItem(position: Int): Boolean = availableFontSizes[position] == UNSUPPORTED_VALUE

    override fun onBindViewHolder(viewHolder: FontSizeInspectorViewHolder, position: Int) {
        val fontSize = availableFontSizes[position]
        // The placeholder at row 0 is checked whatever selectedFontSize holds, so it looks
        // selected until a tap removes it.
        if (selectedFontSize == fontSize || (position == 0 && fontSize == UNSUPPORTED_VALUE)) {
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        } else {
            viewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
        }
        viewHolder.fontSizeText.text = if (fontSize == UNSUPPORTED_VALUE) unsupportedInitialValue else fontSize.toString()
        // Only the placeholder row is disabled.
        applyEnabledStateToViewHolder(viewHolder, fontSize != UNSUPPORTED_VALUE)
        viewHolder.itemView.setOnClickListener {
            listener.onFontSelected(fontSize)
            val newFontSize = selectedFontSize
            // Row of the old selection: 0 when nothing is selected, and -1 when the selected size
            // is not in the list.
            val position = if (newFontSize == null) 0 else availableFontSizes.indexOf(newFontSize)
            // Update the old selected holder if currently bound.
            val oldSelectedHolder = parent.findViewHolderForAdapterPosition(position) as? FontSizeInspectorViewHolder
            if (oldSelectedHolder != null) {
                // If the old holder is bound we simply adjust the visibility.
                oldSelectedHolder.fontSizeCheckmark.visibility = View.INVISIBLE
                // Continuing the example: with nothing selected, tapping 10 looks at row 0, which
                // holds -1, so that row is removed and the list becomes [8, 10, 12].
                if (shouldRemoveUnselectedItem(position)) {
                    removeItem(position)
                }
            } else if (position >= 0 && shouldRemoveUnselectedItem(position)) {
                // An unbound sentinel row is removed rather than rebound.
                removeItem(position)
            } else {
                // If the holder is not bound we just force an update.
                notifyItemChanged(position)
            }
            // Update the new selected holder.
            selectedFontSize = fontSize
            // The tapped row's holder is bound here, so its checkmark is set directly.
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        }
        viewHolder.itemView.tag = fontSize
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontSizeInspectorViewHolder {
        val v = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontSizeInspectorViewHolder(v)
    }

    companion object {

        /**
         * Marks the placeholder row. A real size equal to this value would be taken for that row
         * by every check here.
         */
        const val UNSUPPORTED_VALUE = -1
    }
}
