package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.model.PageDrawable;
import com.pspdfkit.utils.PageRect;

/**
 * Class that wraps an annotation to make it drawable.
 */
public class AnnotationDrawable implements PageDrawable {

    /**
     * Annotation wrapped by this instance.
     */
    @NonNull protected final Annotation annotation;

    @NonNull protected final PageRect annotationRect;

    @Nullable private final Paint debugPaint;

    /**
     * Creates a new instance.
     *
     * @param annotation              Annotation to be wrapped by this.
     */
    public AnnotationDrawable(@NonNull Annotation annotation) {
        this.annotation = annotation;
        // The rect is taken from the bounding box once, at construction. updateDisplay only
        // refreshes its screen coordinates from the matrix and does not re-read the annotation.
        this.annotationRect = new PageRect(annotation.getBoundingBox());
        this.debugPaint = null;
    }

    /**
     * Get the annotation associated with this drawable.
     */
    @NonNull
    public Annotation getAnnotation() {
        return annotation;
    }

    public PageRect getPagePosition() {
        return annotationRect;
    }

    @Override
    public void updateDisplay(Matrix pageToView) {
        // This must run whenever the page-to-view matrix changes and before draw, or the screen
        // rect lags behind zoom and scroll.
        annotationRect.updateScreenRect(pageToView);
    }

    @Override
    public void draw(Context ctx, Canvas canvas) {
        // Implement in derived classes.
    }

    /**
     * The base implementation handles nothing and reports false. Subclasses override these touch
     * hooks.
     */
    public boolean onTouchDown() {
        // Implemented in derived.
        return false;
    }

    public boolean onTouchUp() {
        // Implemented in derived.
        return false;
    }

    public boolean onTouchReset() {
        // Implemented in derived.
        return false;
    }

    public boolean onTap() {
        return false;
    }
}
