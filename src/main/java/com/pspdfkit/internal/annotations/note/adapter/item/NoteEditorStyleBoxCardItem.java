package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model representing the style bar item.
 */
public class NoteEditorStyleBoxCardItem implements NoteEditorStyleBoxCard {

    /**
     * Items representing the selectable colors.
     */
    @ColorInt
    @NonNull
    private final List<Integer> colorItems = new ArrayList<>();

    /**
     * Items representing the selectable icons.
     */
    @NonNull
    private final List<String> iconItems = new ArrayList<>();

    /**
     * Currently selected icon, or null if none of the picker icons is selected.
     */
    @Nullable
    private String selectedIconItem;

    /**
     * Currently displayed color.
     */
    @Nullable
    private Integer displayedColor;

    /**
     * True if the card is displayed in expanded state showing the color and icon pickers.
     * False if absolute minimum info should be rendered.
     */
    private boolean isExpanded = false;

    /**
     * Text to be displayed next to the icon that represents the status.
     */
    @NonNull
    private String styleText = "";

    @Override
    @ColorInt
    @NonNull
    public List<Integer> getPickerColors() {
        // Returns the live backing list, so callers changing it change the picker colors.
        return this.colorItems;
    }

    @Override
    public List<String> getPickerIcons() {
        return this.iconItems;
    }

    @ColorInt
    @Nullable
    @Override
    public Integer getSelectedColor() {
        return this.displayedColor;
    }

    @Nullable
    @Override
    public String getSelectedIconItem() {
        return this.selectedIconItem;
    }

    @NonNull
    @Override
    public String getStyleText() {
        return styleText;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void setExpanded(boolean expand) {
        this.isExpanded = expand;
    }

    @Override
    public void setPickerColors(
        @ColorInt List<Integer> colors
    ) {
        // Copies the colors into the list this card owns, so later changes to the caller's list
        // have no effect. A null list throws.
        colorItems.clear();
        colorItems.addAll(colors);
    }

    @Override
    public void setPickerIcons(List<String> iconItems) {
        this.iconItems.clear();
        this.iconItems.addAll(iconItems);
    }

    @Override
    public void setSelectedColor(
        final
        @ColorInt
        @NonNull Integer color
    ) {
        // Unlike the icon selection, the color is not checked against the picker colors.
        this.displayedColor = color;
    }

    @Override
    public void setSelectedIcon(@Nullable String newIcon) {
        // A null icon leaves the current selection unchanged instead of clearing it.
        if (newIcon == null) {
            return;
        }

        // Only an icon present in the current picker list can be selected, so call setPickerIcons
        // first. An unknown name clears the selection.
        for (String icon : getPickerIcons()) {
            if (icon.equals(newIcon)) {
                selectedIconItem = icon;
                return;
            }
        }

        selectedIconItem = null;
    }

    @Override
    public void setStyleText(@NonNull String contentText) {
        this.styleText = contentText;
    }
}
