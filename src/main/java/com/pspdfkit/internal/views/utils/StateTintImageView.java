/*
 * An ImageView that tints its drawable with a color chosen from a ColorStateList. The list comes
 * from a styleable attribute read once in the constructor. On each drawable state change, such as
 * pressed or selected, the color for the current state is set as the color filter.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.q0_2;
import androidx.appcompat.widget.AppCompatImageView;

import com.pspdfkit.R;

/**
 * A drop-in replacement for ImageView that supports the [pspdf__tint] attribute using state-aware
 * color lists.
 */
public class StateTintImageView extends AppCompatImageView {
    /**
     * Stays null when the attribute is absent; in that case no color filter is ever set.
     */
    @q0_2
    private ColorStateList tintColorStateList;

    /**
     * Passes a default style attribute of 0, meaning no theme style attribute.
     */
    public StateTintImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(TypedArray attributes) {
        // Reads only the tint list; init does not apply it, so the tint first takes effect on the
        // next drawable state change.
        tintColorStateList = attributes.getColorStateList(R.styleable.pspdf__StateTintImageView_pspdf__tint);
        // The TypedArray must not be used after recycle, so the value is read first.
        attributes.recycle();
    }

    private void updateColorFilterFromState() {
        if (tintColorStateList != null) {
            // If no state in the list matches the current drawable state, the list's default color
            // is used.
            setColorFilter(
                    tintColorStateList.getColorForState(
                            getDrawableState(), tintColorStateList.getDefaultColor()));
        }
    }

    @Override
    protected void drawableStateChanged() {
        // The super call updates the drawable state first, so getDrawableState below returns the
        // new state.
        super.drawableStateChanged();

        updateColorFilterFromState();
    }

    public StateTintImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Resolves the attribute from the XML set, then the defStyleAttr style, then the theme.
        TypedArray privateAttributes =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__StateTintImageView, defStyleAttr, 0);
        init(privateAttributes);
    }
}
