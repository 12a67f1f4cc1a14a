package com.pspdfkit.internal.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.utils.recyclerview.GridListItem;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the menu grid.
 */
public class ActionMenuAdapter extends RecyclerView.Adapter<ActionMenuAdapter.ItemViewHolder> {

  /**
   * Listener that handles the menu item clicks.
   */
  public interface ActionMenuAdapterListener {
    /**
     * Called on click on one of the menu items.
     *
     * @param menuItem Clicked action menu item.
     */
    void onItemClick(@NonNull ActionMenuItem menuItem);

    /**
     * Called on long click on one of the menu items.
     *
     * @param menuItem Clicked action menu item.
     */
    boolean onItemLongClick(@NonNull ActionMenuItem menuItem);
  }

  /**
   * List of action menu items that should by displayed to the user.
   */
  @NonNull private final List<ActionMenuItem> items = new ArrayList<>();
  @Nullable private final ActionMenuAdapterListener listener;
  @ColorInt private final int iconBackgroundColor;
  @ColorInt private final int labelTextColor;

  /**
   * Inner, not static, so the holder can read the adapter's colors, listener and items.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    @NonNull private final GridListItem item;

    ItemViewHolder(View view) {
      super(view);
      item = (GridListItem) view;
      item.setLabelTextColor(labelTextColor);
      // A color of 0 means no circle is drawn behind the icon. The standard list always passes 0,
      // so only the fixed list gets the circle.
      if (iconBackgroundColor != 0) {
        item.setIconBackground(ViewUtils.getDrawable(item.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor));
        item.setIconPadding(ViewUtils.dpToPx(item.getContext(), 6));
      }
      view.setOnClickListener((v -> {
        // Forward the click only if the holder is bound to a valid item.
        if (listener != null) {
          // While a holder is unbound this is RecyclerView.NO_POSITION (-1), so the range check
          // below drops the click.
          final int adapterPosition = this.getAdapterPosition();
          if (adapterPosition >= 0 && adapterPosition < items.size()) {
            listener.onItemClick(items.get(adapterPosition));
          }
        }
      }));
      view.setOnLongClickListener((v -> {
        boolean consumed = false;
        if (listener != null) {
          final int adapterPosition = this.getAdapterPosition();
          if (adapterPosition >= 0 && adapterPosition < items.size()) {
            consumed = listener.onItemLongClick(items.get(adapterPosition));
          }
        }
        // Returns false when there is no listener or the position is stale, so the long press is
        // not consumed.
        return consumed;
      }));
    }
  }

  public ActionMenuAdapter(@Nullable ActionMenuAdapterListener listener, @ColorInt int iconBackgroundColor, @ColorInt int labelTextColor) {
    this.listener = listener;
    this.iconBackgroundColor = iconBackgroundColor;
    this.labelTextColor = labelTextColor;
  }

  @NonNull
  public ActionMenuItem getItem(int index) {
    // Throws IndexOutOfBoundsException if the index is outside 0 to getItemCount() - 1.
    return items.get(index);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
    ActionMenuItem item = items.get(i);
    itemViewHolder.item.setLabel(item.getLabel());
    itemViewHolder.item.setIcon(item.getIcon());
    itemViewHolder.item.setEnabled(item.isEnabled());
  }

  /**
   * Changes the data set based on different state of the grid.
   *
   * @param newItems Menu items that should be displayed to the user.
   */
  public void setItems(@NonNull List<ActionMenuItem> newItems) {
    // The old count is read before clear(). For example, 4 old items and 2 new ones notify removal
    // of 0 to 3, then insertion of 0 to 1.
    int currentItemsCount = this.items.size();
    this.items.clear();
    // Copies the references, so later changes to the caller's list do not reach the adapter.
    this.items.addAll(newItems);
    notifyItemRangeRemoved(0, currentItemsCount);
    notifyItemRangeInserted(0, newItems.size());
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new ItemViewHolder(new GridListItem(viewGroup.getContext()));
  }
}
