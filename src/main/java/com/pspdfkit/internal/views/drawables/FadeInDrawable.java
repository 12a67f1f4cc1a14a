/*
 * Draws a bitmap that, when created with fading on, ramps its alpha from 0 up to the set alpha
 * over 100 ms while the placeholder is drawn beneath it. Each partial frame calls invalidateSelf
 * to request the next one; once the time is up, the placeholder is dropped and plain
 * BitmapDrawable drawing takes over. While a placeholder is held, setAlpha, setColorFilter and
 * bounds changes are passed on to it.
 */
package com.pspdfkit.internal.views.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A bitmap drawable that fades in on {@link #draw(Canvas)}.
 */
public class FadeInDrawable extends BitmapDrawable {

    private static final int FADE_DURATION_MS = 100;

    @Nullable
    private Drawable placeholder;
    /**
     * Fade clock starts at construction, not at the first draw, so a drawable first drawn more
     * than 100 ms later shows no fade at all.
     */
    private final long startTimeMillis;
    private boolean fading;
    /**
     * Alpha requested by the caller; the fade scales the bitmap up to this value.
     */
    private int alpha = 255;

    public FadeInDrawable(@NonNull final Resources res,
                          @NonNull final Bitmap bitmap,
                          @Nullable final Drawable placeholder,
                          final boolean fading) {
        super(res, bitmap);

        // Only when fading will we need a placeholder.
        if (fading) {
            this.placeholder = placeholder;
        }

        this.fading = fading;
        this.startTimeMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        // Drawing a recycled bitmap throws, so nothing is drawn in that case.
        if (getBitmap() == null || getBitmap().isRecycled()) {
            return;
        }

        if (!fading) {
            super.draw(canvas);
            return;
        }

        // After 50 ms, normalized is 0.5, so with alpha 255 the bitmap is drawn at 127 over the
        // placeholder. Each partial frame asks for the next one until the fade is complete.
        final float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / (float) FADE_DURATION_MS;
        if (normalized >= 1.0f) {
            // Clearing the flag and placeholder makes every later draw take the plain path above.
            fading = false;
            placeholder = null;
            super.draw(canvas);
        } else {
            if (placeholder != null) {
                placeholder.draw(canvas);
            }
            // The lowered alpha applies to this frame only and is restored right after, so the
            // stored alpha is never overwritten.
            super.setAlpha((int) (normalized * alpha));
            super.draw(canvas);
            super.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        if (placeholder != null) {
            placeholder.setBounds(bounds);
        }
        // Placeholder is resized along with the bitmap so both cover the same area.
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(final int alpha) {
        this.alpha = alpha;
        if (placeholder != null) {
            placeholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        if (placeholder != null) {
            placeholder.setColorFilter(colorFilter);
        }
    }
}
