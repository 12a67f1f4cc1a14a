package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * Combines optional undo and redo icons into one drawable. When both exist, a half-size redo icon
 * overlaps the bottom-right corner of the undo icon.
 */
public class UndoRedoDrawable extends Drawable {

    @Nullable private Drawable undoDrawable;
    @Nullable private Drawable redoDrawable;

    /**
     * Creates a new drawable representing the undo and redo actions.
     * @param context Context.
     * @param drawUndo If `true` the drawable will contain the undo icon.
     * @param drawRedo If `true` the drawable will contain the redo icon.
     * @param undoIconRes The undo icon.
     * @param redoIconRes The redo icon.
     */
    public UndoRedoDrawable(@NonNull Context context, boolean drawUndo, boolean drawRedo,
                            @DrawableRes int undoIconRes, @DrawableRes int redoIconRes) {

        // Each icon stays null when its flag is false or the resource fails to load, so every
        // method below null-checks both.
        if (drawUndo) {
            Drawable undo = AppCompatResources.getDrawable(context, undoIconRes);
            // mutate() keeps the tint, alpha and filter changes made here from leaking into other
            // drawables loaded from the same resource.
            undoDrawable = undo != null ? undo.mutate() : null;
        }

        if (drawRedo) {
            Drawable redo = AppCompatResources.getDrawable(context, redoIconRes);
            redoDrawable = redo != null ? redo.mutate() : null;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Redo is drawn last so it covers undo where the two overlap.
        if (undoDrawable != null) {
            undoDrawable.draw(canvas);
        }
        if (redoDrawable != null) {
            redoDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // The redo icon only adds a quarter of its height when both icons are present.
        if (undoDrawable != null) {
            return undoDrawable.getIntrinsicHeight() + (redoDrawable != null ? redoDrawable.getIntrinsicHeight() / 4 : 0);
        } else if (redoDrawable != null) {
            return redoDrawable.getIntrinsicHeight();
        }

        // With neither icon present, the base class reports no intrinsic size.
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        // The redo icon only adds a quarter of its width when both icons are present.
        if (undoDrawable != null) {
            return undoDrawable.getIntrinsicWidth() + (redoDrawable != null ? redoDrawable.getIntrinsicWidth() / 4 : 0);
        } else if (redoDrawable != null) {
            return redoDrawable.getIntrinsicWidth();
        }

        return super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // With both icons, undo sits at the top-left and redo is anchored at the bottom-right corner.
        if (undoDrawable != null && redoDrawable != null) {
            // Undo keeps its intrinsic size instead of stretching to fill the bounds.
            undoDrawable.setBounds(left, top, left + undoDrawable.getIntrinsicWidth(), top + undoDrawable.getIntrinsicHeight());
            // Redo is squeezed into half its intrinsic size. For example, with two 24px icons the
            // intrinsic size is 30, undo spans 0 to 24 and redo spans 18 to 30.
            redoDrawable.setBounds(right - redoDrawable.getIntrinsicWidth() / 2, bottom - redoDrawable.getIntrinsicHeight() / 2, right, bottom);
        } else if (undoDrawable != null) {
            undoDrawable.setBounds(left, top, right, bottom);
        } else if (redoDrawable != null) {
            redoDrawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (undoDrawable != null) {
            undoDrawable.setColorFilter(colorFilter);
        }
        if (redoDrawable != null) {
            redoDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Icons can be half transparent and need not cover the whole bounds.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Sets the alpha for disabling redo.
     * @param enabled If `true` alpha 255, otherwise alpha 128.
     */
    public void setRedoEnabled(boolean enabled) {
        // Without a redo icon this is a no-op and nothing is invalidated.
        if (redoDrawable != null) {
            redoDrawable.setAlpha(enabled ? 255 : 128);
            invalidateSelf();
        }
    }

    @Override
    public void setTint(int tintColor) {
        if (undoDrawable != null) {
            undoDrawable.setTint(tintColor);
        }

        if (redoDrawable != null) {
            redoDrawable.setTint(tintColor);
        }
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        if (undoDrawable != null) {
            undoDrawable.setTintList(tint);
        }

        if (redoDrawable != null) {
            redoDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        if (undoDrawable != null) {
            undoDrawable.setTintMode(tintMode);
        }

        if (redoDrawable != null) {
            redoDrawable.setTintMode(tintMode);
        }
    }

    /**
     * Sets the alpha for disabling undo.
     * @param enabled If `true` alpha 255, otherwise alpha 128.
     */
    public void setUndoEnabled(boolean enabled) {
        if (undoDrawable != null) {
            undoDrawable.setAlpha(enabled ? 255 : 128);
            invalidateSelf();
        }
    }
}
