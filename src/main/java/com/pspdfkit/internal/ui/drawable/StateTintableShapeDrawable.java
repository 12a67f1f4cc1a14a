package com.pspdfkit.internal.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.Nullable;

/**
 * A normal {@link ShapeDrawable} but with the added feature that it applies a {@link ColorStateList} to the {@link ShapeDrawable} fill.
 * The default {@link ShapeDrawable} behavior is to use a solid tint that is not affected by state changes.
 */
public class StateTintableShapeDrawable extends ShapeDrawable {

    /** Stores a state tint list for this drawable if set. */
    @Nullable
    private final ColorStateList tintStateList;

    /**
     * Creates a new drawable with the specified shape and an optional state tint list.
     */
    public StateTintableShapeDrawable(Shape shape, @Nullable ColorStateList tintStateList) {
        super(shape);
        this.tintStateList = tintStateList;
        // This forces the correct color to be applied immediately.
        updateTintColor();
    }

    /**
     * Updates the paint color of the drawable to apply the state-based tint color correctly.
     */
    private boolean updateTintColor() {
        if (this.tintStateList != null) {
            // A state missing from the list falls back to the current paint color, so the last
            // applied tint stays.
            int color = this.tintStateList.getColorForState(this.getState(), getPaint().getColor());
            getPaint().setColor(color);
            invalidateSelf();
            return true;
        }
        return false;
    }

    // region ShapeDrawable methods

    @Override
    public boolean isStateful() {
        // Reports itself as stateful only when a tint list exists, so state changes are delivered
        // only then.
        return this.tintStateList != null;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Non-short-circuit | makes updateTintColor run even when super reports no change. The
        // result is true whenever a tint list is set.
        return super.onStateChange(state) | updateTintColor();
    }

    // endregion
}
