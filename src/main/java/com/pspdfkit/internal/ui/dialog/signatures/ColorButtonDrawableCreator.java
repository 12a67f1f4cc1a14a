/*
 * Builds circular color-swatch drawables from constants that initConstants reads out of resources
 * into static fields. create throws an AssertionError until initConstants has run. Each swatch is
 * a StateListDrawable: its selected state draws a bordered transparent ring behind the color
 * circle, and its default state draws the same circle over an empty GradientDrawable.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

class ColorButtonDrawableCreator {
    static boolean constantsInitialised = false;

    /**
     * Pixel sizes and a border color shared by every drawable that create returns; they are set
     * only by initConstants.
     */
    private static int innerInset, borderColor, borderWidth;

    @NonNull
    public static Drawable create(@ColorInt final int colorInt) {

        if (!constantsInitialised) {
            throw new AssertionError("ColorButtonDrawableCreator constants have not been initialized");
        }

        Drawable selectedOval = makeCircle(Color.TRANSPARENT, borderColor, borderWidth);
        Drawable colorOval = makeCircle(colorInt, Color.TRANSPARENT, 0);

        Drawable selectedLayerDrawables[] = new Drawable[2];
        selectedLayerDrawables[0] = selectedOval;
        selectedLayerDrawables[1] = colorOval;

        LayerDrawable selectedDrawable = new LayerDrawable(selectedLayerDrawables);
        // Insetting layer 1 leaves a margin of innerInset inside the ring. For example, in a 40 px
        // button with innerInset 4, the color circle spans 32 px.
        selectedDrawable.setLayerInset(1, innerInset, innerInset, innerInset, innerInset);

        Drawable unselectedLayerDrawables[] = new Drawable[2];
        // An empty bottom layer keeps the same inset geometry as the selected state, so the circle
        // keeps its size but shows no border.
        unselectedLayerDrawables[0] = new GradientDrawable();
        unselectedLayerDrawables[1] = colorOval;

        LayerDrawable unselectedDrawable = new LayerDrawable(unselectedLayerDrawables);
        unselectedDrawable.setLayerInset(1, innerInset, innerInset, innerInset, innerInset);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        // StateListDrawable picks the first matching entry, and an empty state set matches
        // anything, so this default must come after the selected state.
        stateListDrawable.addState(new int[] {}, unselectedDrawable);

        return stateListDrawable;
    }

    public static void initConstants(@NonNull final Context context) {
        borderColor = ContextCompat.getColor(context, R.color.pspdf__color_electronic_signature_selected_border);
        // getDimension returns a float that the cast truncates; for example, 3.75 becomes 3.
        borderWidth = (int) context.getResources().getDimension(R.dimen.pspdf__electronic_signature_canvas_controller_picker_circles_border_width);
        innerInset = (int) context.getResources().getDimension(R.dimen.pspdf__electronic_signature_canvas_controller_picker_circles_inner_inset);
        constantsInitialised = true;
    }

    @NonNull
    private static GradientDrawable makeCircle(@ColorInt int colorInt, @ColorInt int strokeColorInt, @ColorInt int strokeWidthPx) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(colorInt);
        drawable.setStroke(strokeWidthPx, strokeColorInt);

        return drawable;
    }
}
