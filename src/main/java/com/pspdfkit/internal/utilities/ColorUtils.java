package com.pspdfkit.internal.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ColorUtils {

    /**
     * Contrast ratio that a faded foreground must still reach. The ratio runs from 1 to 21.
     */
    private static final float MIN_CONTRAST = 7.0f;

    /**
     * @return true when all supplied colors are fully opaque (or are 0).
     */
    public static boolean areFullyOpaque(@NonNull List<Integer> argbArray) {
        // An empty list yields true. A null element fails when it is unboxed.
        for (final Integer color : argbArray) {
            if (!isFullyOpaque(color)) {
                return false;
            }
        }
        return true;
    }

    /** Brightens the color by compositing it with partial alpha over white. */
    public static int brightenColor(int argb) {
        // Alpha 100 of 255 over opaque white always gives an opaque result. Black becomes
        // 0xff9b9b9b, since 255 × 155/255 = 155.
        return androidx.core.graphics.ColorUtils.compositeColors(
            androidx.core.graphics.ColorUtils.setAlphaComponent(argb, 100),
            0xffffffff);
    }

    /** Darkens the color by compositing it with partial alpha over black. */
    public static int darkenColor(int argb) {
        // Alpha 128 over black roughly halves each channel. White becomes 0xff808080.
        return androidx.core.graphics.ColorUtils.compositeColors(
            androidx.core.graphics.ColorUtils.setAlphaComponent(argb, 128),
            0xff000000);
    }

    /**
     * This method will simply compare which contrast is higher and return the color that produces that result
     *
     * @param foregroundColor1 The first foreground color
     * @param foregroundColor2 The second foreground color
     * @param backgroundColor The background color
     * @return The foreground color with the best contrast
     */
    private static int getBestContrastingColor(@ColorInt final int foregroundColor1, @ColorInt final int foregroundColor2,
                                               @ColorInt final int backgroundColor) {
        final double contrast1 = androidx.core.graphics.ColorUtils.calculateContrast(foregroundColor1, backgroundColor);
        final double contrast2 = androidx.core.graphics.ColorUtils.calculateContrast(foregroundColor2, backgroundColor);
        // On a tie the second color wins.
        return contrast1 > contrast2 ? foregroundColor1 : foregroundColor2;
    }

    /**
     * Get the best contrast color between a pre-defined set of two colors : Color.BLACK and Color.WHITE.
     *
     * @param backgroundColor The color on which text will be painted.
     * @return A color that has the best contrast against the given color (backgroundColor)
     */
    public static int getBlackOrWhiteForegroundColor(@ColorInt final int backgroundColor) {
        // Add alpha component of this color first, otherwise, we're misinterpreting the alpha as 0 as the color might be fully opaque.
        @ColorInt final int opaqueColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        // Ties go to white, the second argument.
        return getBestContrastingColor(Color.BLACK, Color.WHITE, opaqueColor);
    }

    @ColorInt
    public static int getColorWithAlpha(@ColorInt int base, @IntRange(from = 0, to = 255) int alpha) {
        // Only the RGB of base is kept, and its own alpha is discarded.
        return Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base));
    }

    /**
     * Get the foreground color that will have the best contrast against the background color.
     * It's used as text color when the background color is a highlighted bit of text.
     *
     * @param background The color on which text will be painted.
     * @return A color that has the best contrast against the given color (backgroundColor)
     */
    public static int getForegroundColor(@ColorInt final int background) {
        // Add alpha component of this color first, otherwise, we're misinterpreting the alpha as 0 as the color might be fully opaque.
        @ColorInt final int opaqueBackground = Color.argb(255, Color.red(background), Color.green(background), Color.blue(background));
        final int bestForeground = getBestContrastingColor(Color.BLACK, Color.WHITE, opaqueBackground);
        // Now we need to get foreground that has minimum alpha to achieve minimal contrast.
        // It's better to be a bit faded than to be unreadable.
        final int minimalAlpha = androidx.core.graphics.ColorUtils.calculateMinimumAlpha(bestForeground, opaqueBackground, MIN_CONTRAST);
        // calculateMinimumAlpha returns a negative value when even full opacity misses the ratio.
        // In that case the opaque color is returned.
        if (minimalAlpha >= 0) {
            return androidx.core.graphics.ColorUtils.setAlphaComponent(bestForeground, minimalAlpha);
        }
        return bestForeground;
    }

    /**
     * @return fully opaque color if supplied color is not 0.
     */
    @ColorInt
    public static int getFullyOpaque(final @ColorInt int argb) {
        // 0 is treated as "no color" and stays 0, matching isFullyOpaque.
        if (argb == 0) {
            return argb;
        } else {
            return androidx.core.graphics.ColorUtils.setAlphaComponent(argb, 0xff);
        }
    }

    /** @return true when the supplied color is fully opaque or is 0. */
    public static boolean isFullyOpaque(@ColorInt int argb) {
        // 0 counts as opaque even though its alpha is 0.
        return (Color.alpha(argb) == 0xff || argb == 0);
    }

    public static int lightenColor(final int color, final float factor) {
        // The factor is added in 0..1 space and capped at 1, and alpha is kept. Red 128 with
        // factor 0.25 gives 0.502 + 0.25 = 0.752, so 191.
        float r = Math.min(1, Color.red(color) / 255.0f + factor);
        float g = Math.min(1, Color.green(color) / 255.0f + factor);
        float b = Math.min(1, Color.blue(color) / 255.0f + factor);
        return Color.argb(Color.alpha(color), (int) (255.0f * r), (int) (255.0f * g), (int) (255.0f * b));
    }

    public static void setStatusBarColor(@Nullable Window window, @ColorInt int color) {
        if (window == null) {
            // A null window makes this a no-op.
            return;
        }
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The system bar flag must be added and the translucent flag cleared, or the status bar
        // color is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /** Tints the color by compositing it with partial alpha over white. */
    public static int tintWhiteBackground(int color) {
        // Alpha 170 over white. Black becomes 0xff555555.
        return androidx.core.graphics.ColorUtils.compositeColors(
            androidx.core.graphics.ColorUtils.setAlphaComponent(color, 170),
            0xffffffff);
    }

    /**
     * @param argb color to darken.
     * @param factor factor applied to the first color component.
     * @return the darkened color.
     */
    @ColorInt
    public static int darkenColor(@ColorInt int argb, float factor) {
        if (argb == 0) {
            // 0 is replaced by opaque white before darkening.
            argb = 0xffffffff;
        }
        double[] components = new double[3];
        androidx.core.graphics.ColorUtils.f(Color.red(argb), Color.green(argb), Color.blue(argb), components);
        // Only the first component from f is scaled. The other two reach b unchanged.
        components[0] = components[0] * factor;
        return androidx.core.graphics.ColorUtils.b(components[0], components[1], components[2]);
    }

    /**
     * Finds the foreground/text color that will best contrast with a custom color.
     *
     * @param context Context to  get system colors.
     * @param background Color to be used as the background.
     * @return Foreground/text color with the best contrast to the given color.
     */
    public static int getForegroundColor(@NonNull Context context, @ColorInt int background) {
        // Get the colors used for text.
        Resources.Theme theme = context.getTheme();
        // Theme foreground and inverse colors. Black and white are used when the attributes are
        // unset.
        TypedArray typedArray = theme.obtainStyledAttributes(new int[] {
            android.R.attr.colorForeground,
            android.R.attr.colorForegroundInverse,
        });
        // Black is 0xff000000. White is 0xffffffff.
        @ColorInt int foregroundColor = typedArray.getColor(0, 0xff000000);
        @ColorInt int foregroundColorInverse = typedArray.getColor(1, 0xffffffff);
        // Values are copied out first, because the array must not be read after recycle.
        typedArray.recycle();
        // Pick the option that has a stronger contrast.
        @ColorInt final int opaqueBackground = Color.argb(255, Color.red(background), Color.green(background), Color.blue(background));
        // The background's alpha is dropped before comparing, as in the single-argument overload.
        @ColorInt final int bestForeground = getBestContrastingColor(foregroundColor, foregroundColorInverse, opaqueBackground);
        // Now we need to get foreground that has minimum alpha to achieve minimal contrast.
        // It's better to be a bit faded than to be unreadable.
        final int minimalAlpha = androidx.core.graphics.ColorUtils.calculateMinimumAlpha(bestForeground, opaqueBackground, MIN_CONTRAST);
        // A negative minimum alpha means no fade works, so the opaque color is kept.
        if (minimalAlpha >= 0) {
            return androidx.core.graphics.ColorUtils.setAlphaComponent(bestForeground, minimalAlpha);
        }
        return bestForeground;
    }
}
