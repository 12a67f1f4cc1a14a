/*
 * Describes the state of a note editor's style box card: its label, whether it is expanded, the
 * selected color and icon, and the colors and icons its pickers offer.
 */
package com.pspdfkit.internal.annotations.note.mvp.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("unused")
public interface NoteEditorStyleBoxCard {
    @NonNull
    String getStyleText();

    boolean isExpanded();

    /**
     * Null means no color is selected, but the setter rejects null, so this interface can change a
     * selection but cannot clear it.
     */
    @Nullable
    Integer getSelectedColor();

    void setSelectedColor(@NonNull Integer selectedColor);

    @Nullable
    String getSelectedIconItem();

    void setSelectedIcon(@Nullable String iconName);

    @ColorInt
    List<Integer> getPickerColors();

    List<String> getPickerIcons();

    void setExpanded(boolean expanded);

    void setStyleText(@NonNull String text);

    void setPickerColors(@ColorInt List<Integer> colors);

    void setPickerIcons(List<String> icons);
}
