/*
 * Shows a solid-colour view that covers a given rectangle. The rectangle reaches the overlay's
 * layout through OverlayLayoutParams in LAYOUT sizing mode.
 */
package com.pspdfkit.internal.views.forms;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.ui.overlay.OverlayLayoutParams;

public class FormHighlightView extends View {

    @NonNull RectF highlightRect = new RectF();

    public FormHighlightView(@NonNull final Context context, @ColorInt final int color) {
        super(context);
        setBackgroundColor(color);
    }

    public void setHighlightRect(@NonNull final RectF highlightRect) {
        // An equal rectangle returns early, so setLayoutParams, which requests a new layout, runs
        // only when the area changes.
        if (this.highlightRect.equals(highlightRect)) {
            return;
        }
        this.highlightRect = highlightRect;
        setLayoutParams(new OverlayLayoutParams(this.highlightRect, OverlayLayoutParams.SizingMode.LAYOUT));
    }
}
