/*
 * Reads colors and resource ids from a Context's current theme. Color lookups call
 * resolveAttribute with references followed, while the resource lookup uses obtainStyledAttributes
 * and must recycle the TypedArray afterwards. Two lookups fall back to a supplied resource when
 * the theme does not define the attribute, and getDefaultBackgroundColor builds on the color
 * fallback.
 */
package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.annotation.AnyRes;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.h1_2;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public class ThemeUtils {

    @ColorInt
    public static int getThemeColor(@NonNull final Context context, @AttrRes int styleId) {
        final TypedValue themeColor = new TypedValue();
        // The boolean result is ignored, so the data field is returned whether or not the
        // attribute resolved.
        context.getTheme().resolveAttribute(styleId, themeColor, true);
        return themeColor.data;
    }

    @h1_2
    public static int getThemeResourceId(
            @NonNull final Context context,
            @AttrRes int attrRes,
            @AnyRes int fallbackResId) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {attrRes});
        // getResourceId returns fallbackResId when index 0 is undefined or is not a resource
        // reference.
        int resId = array.getResourceId(0, fallbackResId);
        // Call recycle immediately, since we're not interested in returning the TypedArray.
        array.recycle();
        return resId;
    }

    @ColorInt
    public static int getThemeColor(
            @NonNull final Context context,
            @AttrRes final int styleId,
            @ColorRes final int fallbackColorId) {
        // resolveAttribute returns false if the attribute couldn't be resolved, in which case
        //      the fallback color resource is used.
        final TypedValue fallbackColor = new TypedValue();
        if (context.getTheme().resolveAttribute(styleId, fallbackColor, true)) {
            return fallbackColor.data;
        } else {
            return ContextCompat.getColor(context, fallbackColorId);
        }
    }

    @ColorInt
    public static int getDefaultBackgroundColor(@NonNull final Context context) {
        // Falls back to the white color resource when the theme lacks colorBackground.
        return getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white);
    }
}
