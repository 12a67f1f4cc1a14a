package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import java.text.DecimalFormat

/**
 * Lists line spacings. An unsupported initial value is placed at position 0, shown disabled and
 * checked, and dropped from the list once another value is selected.
 */
@StabilityInferred(parameters = 0)
internal class LineSpacingInspectorAdapter(
    /** Context in which we're being inflated. */
    private val context: Context,
    /** Parent the items are being inflated into. */
    private val parent: RecyclerView, // Required for the onClickListener.
    /** The list of available line spacings. */
    supportedLineSpacings: List<Float>,
    /** Current selected line spacing (if any). */
    private var selectedLineSpacing: Float?,
    /** Unsupported initial line spacing (if any). */
    private val unsupportedInitialValue: Float?,
    /** Callback for line spacing selection events. */
    private val listener: ContentEditingLineSpacingPickerView.LineSpacingPickerListener
) : RecyclerView.Adapter<LineSpacingInspectorAdapter.LineSpacingInspectorViewHolder>() {
    /** ViewHolder which displays line spacing text and a checkmark. It is used as one of the list items. */
    internal class LineSpacingInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /** TextView displaying the line spacing number. */
        val fontSizeText: TextView = root.findViewById(R.id.pspdf__font_view)

        /** ImageView displaying a checkmark effect. */
        val fontSizeCheckmark: ImageView = root.findViewById(R.id.pspdf__font_checkmark)

        /** Whether or not this view holder is currently enabled or disabled, by default items are in enabled mode. */
        var isEnabled: Boolean
            get() = itemView.isEnabled
            set(enabled) {
                // The itemView enabled flag is the stored state that the getter reads back.
                itemView.isEnabled = enabled
                // Set font opacity and italic in disabled mode.
                if (enabled) {
                    // A null typeface keeps the current family and changes only the style.
                    fontSizeText.setTypeface(null, Typeface.NORMAL)
                    fontSizeText.alpha = 1.0f
                    fontSizeCheckmark.alpha = 1.0f
                } else {
                    fontSizeText.setTypeface(null, Typeface.ITALIC)
                    fontSizeText.alpha = 0.5f
                    fontSizeCheckmark.alpha = 0.5f
                }
            }
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * The unsupported initial value must sit at index 0, because the position == 0 check in
     * onBindViewHolder and the null-selection fallback in the click handler both assume it. The
     * list is mutable so that removeItem can drop it.
     */
    private val availableLineSpacings by lazy {
        if (unsupportedInitialValue != null) {
            listOf(unsupportedInitialValue) + supportedLineSpacings
        } else {
            supportedLineSpacings
        }.toMutableList()
    }

    /** We don't want to show more than 2 decimal places, so use this formatter to round numbers. */
    private val formatter = DecimalFormat("#.##")


    /**
     * Applies the enabled state to the view holder (changes the UI slightly and remove any
     * interaction).
     *
     * @param holder ViewHolder that we should set the enabled state on.
     * @param enabled Enabled state which should be applied.
     */
    private fun applyEnabledStateToViewHolder(holder: LineSpacingInspectorViewHolder, enabled: Boolean) {
        holder.isEnabled = enabled
    }

    /**
     * Helper function to clean up the item list. If a member of the list is just there for
     * informational purposes, we want to remove it from the list when it is no longer the selected
     * value.
     *
     * @param index the index to remove
     */
    private fun removeItem(index: Int) {
        // If the index is out of range (indexOf returns -1 when the selection isn't listed),
        // removeAt throws before notifyItemRemoved. The list and the RecyclerView then stay
        // unchanged.
        try {
            availableLineSpacings.removeAt(index)
            // Notify of the removal so animations can take place.
            notifyItemRemoved(index)
        } catch (ignored: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return availableLineSpacings.size
    }

    /**
     * Determines whether the item at [index] is the unsupported initial line spacing, which is only
     * shown while it is selected.
     *
     * @return true if the item is in the list, needs to be removed because it's no longer used and
     *   wasn't in the initial line spacing list (otherwise false)
     */
    protected fun shouldRemoveUnselectedItem(index: Int): Boolean {
        // The match is by value, and a null unsupportedInitialValue never matches a Float entry.
        return availableLineSpacings[index].let { it == unsupportedInitialValue }
    }

    override fun onBindViewHolder(viewHolder: LineSpacingInspectorViewHolder, position: Int) {
        val floatValue = availableLineSpacings[position]

        // Set the selected checkmark appropriately.
        if (floatValue == selectedLineSpacing || (floatValue == unsupportedInitialValue && position == 0)) {
            // Position 0 holding the unsupported value is checked even when selectedLineSpacing
            // differs, because it stays listed only while it is the selection.
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        } else {
            viewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
        }
        // Set the line spacing number text.
        viewHolder.fontSizeText.text = formatter.format(floatValue)
        // Only the unsupported value is drawn disabled. Every other value is reset to enabled,
        // since recycled holders may still carry the disabled look.
        applyEnabledStateToViewHolder(viewHolder, floatValue != unsupportedInitialValue)

        // The listener captures the value rather than the position, so removing row 0 and shifting
        // rows doesn't change what a later click reports. With no selection, the previous index is
        // assumed to be 0, the unsupported initial slot.
        viewHolder.itemView.setOnClickListener {
            // Set the selected item.
            listener.onLineSpacingSelected(floatValue)

            // Instead of just reloading the entire dataset, reload the two elements which
            // have changed (to avoid needless recreation of the other elements).
            // If there was already an element, we also remove it from the list if it wasn't
            // set initially.
            val oldIndex = if (selectedLineSpacing == null) 0 else availableLineSpacings.indexOf(selectedLineSpacing)
            (parent.findViewHolderForAdapterPosition(oldIndex) as? LineSpacingInspectorViewHolder)?.let { oldViewHolder ->
                oldViewHolder.fontSizeCheckmark.visibility = View.INVISIBLE
                // Remove the initial item if it is no longer needed.
                if (shouldRemoveUnselectedItem(oldIndex)) {
                    // The checkmark is hidden before removal, so the row animates out unchecked.
                    removeItem(oldIndex)
                }
            } ?: if (oldIndex >= 0 && shouldRemoveUnselectedItem(oldIndex)) {
                removeItem(oldIndex)
            } else {
                notifyItemChanged(oldIndex)
            } // If we don't have that view holder, remove the item or run the update event for it.

            // Now show the checkmark for the new selection because it's the only view holder that we
            // should have by now (there are no requests for views we don't have when the checkmark
            // is"clicked").
            selectedLineSpacing = floatValue
            // The clicked row is updated directly instead of through notifyItemChanged, which
            // would rebind it.
            viewHolder.fontSizeCheckmark.visibility = View.VISIBLE
        }
        // The tag exposes the row's value on its view.
        viewHolder.itemView.tag = floatValue
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineSpacingInspectorViewHolder {
        return LineSpacingInspectorViewHolder(
            inflater.inflate(
                R.layout.pspdf__view_inspector_font_list_item,
                parent,
                false
            )
        )
    }
}
