/*
 * Builds a grid cell view by inflating an icon, an icon background and a text label into itself.
 * The constructor calls init once to cache the three child views, and each setter below writes to
 * one of them. Disabling the item dims the current icon drawable.
 */
package com.pspdfkit.internal.views.utils.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

public class GridListItem extends FrameLayout {

    @NonNull
    private TextView label;

    @NonNull
    private ImageView icon;

    @NonNull
    private View iconBackground;

    public GridListItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the inflated hierarchy becomes a child of this FrameLayout and
        // the call returns this item, so the lookups below search those new children.
        View view = inflater.inflate(R.layout.pspdf__grid_list_item, this, true);

        label = view.findViewById(R.id.pspdf__label);
        icon = view.findViewById(R.id.pspdf__icon);
        iconBackground = view.findViewById(R.id.pspdf__icon_background);

        // Full width, wrap-content height and weight 1, so items placed in a LinearLayout with
        // equal weights split the spare space evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        setLayoutParams(layoutParams);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // 255 is fully opaque and 128 about half. This does nothing if no icon drawable is set, and
        // it only changes the drawable current at the time of the call.
        final int savedIconAlpha = enabled ? 255 : 128;
        final Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null) {
            iconDrawable.setAlpha(savedIconAlpha);
        }
    }

    public void setIcon(@NonNull Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setIconBackground(@Nullable Drawable iconBackground) {
        this.iconBackground.setBackground(iconBackground);
    }

    /**
     * The same value, in pixels, is applied to all four sides, insetting the drawable inside the
     * icon view.
     */
    public void setIconPadding(int padding) {
        this.icon.setPadding(padding, padding, padding, padding);
    }

    public void setLabel(@NonNull String label) {
        this.label.setText(label);
    }

    public void setLabelTextColor(@ColorInt int color) {
        label.setTextColor(color);
    }
}
