/*
 * A FrameLayout that answers every DocumentListener callback with a no-op default, so a subclass
 * overrides only the events it needs. The void callbacks do nothing. The click callbacks return
 * false and the save request returns true, so a subclass that doesn't override them gets those
 * fixed answers. The layout keeps no state of its own, and each constructor passes its arguments
 * straight to the matching FrameLayout constructor.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.g0_2;
import androidx.annotation.l1_2;
import androidx.annotation.o0_2;
import androidx.annotation.q0_2;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/**
 * Frame layout that implements {@link DocumentListener} and does not do anything. You only need to
 * override the methods you are interested in.
 */
public class DocumentListenerFrameLayout extends FrameLayout implements DocumentListener {

    /**
     * Constructor for views created in code, with no XML attributes or style.
     */
    public DocumentListenerFrameLayout(final Context context) {
        super(context);
    }

    /**
     * Constructor used during XML inflation; the attribute set goes unchanged to FrameLayout.
     */
    public DocumentListenerFrameLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Lets a subclass or caller supply a default style attribute, which FrameLayout resolves
     * against the theme.
     */
    public DocumentListenerFrameLayout(
            final Context context,
            final AttributeSet attributeSet,
            final int defaultStyleAttr) {
        super(context, attributeSet, defaultStyleAttr);
    }

    /**
     * This four-argument FrameLayout constructor exists only from API level 21 on, so calling it
     * on older platforms fails.
     */
    public DocumentListenerFrameLayout(
            final Context context,
            final AttributeSet attributeSet,
            final int defaultStyleAttr,
            final int defaultStyleAttrResId) {
        super(context, attributeSet, defaultStyleAttr, defaultStyleAttrResId);
    }

    /**
     * No-op by default; a subclass that needs the loaded document overrides this and keeps its own
     * reference.
     */
    @Override
    @l1_2
    public void onDocumentLoaded(@o0_2 final PdfDocument document) {
        // Do Nothing
    }

    /**
     * Load failures are ignored here; the exception is dropped unless a subclass overrides this.
     */
    @Override
    public void onDocumentLoadFailed(@o0_2 final Throwable exception) {
        // Do Nothing
    }

    @Override
    public boolean onDocumentClick() {
        // Returning false reports that this view did not handle the document tap.
        return false;
    }

    @Override
    public boolean onPageClick(
            @o0_2 final PdfDocument document,
            @g0_2(from = 0) final int pageIndex,
            @q0_2 final MotionEvent event,
            @q0_2 final PointF pagePosition,
            @q0_2 final Annotation clickedAnnotation) {
        // Returns false for every page, event and annotation, so no page click is ever reported as
        // handled by default.
        return false;
    }

    /**
     * Page content updates are ignored until a subclass overrides this.
     */
    @Override
    public void onPageUpdated(
            @o0_2 final PdfDocument document,
            @g0_2(from = 0) final int pageIndex) {
        // Do Nothing
    }

    /**
     * Page changes are ignored by default; the index passed in is zero-based.
     */
    @Override
    public void onPageChanged(
            @o0_2 final PdfDocument document,
            @g0_2(from = 0) final int pageIndex) {
        // Do Nothing
    }

    /**
     * The scale factor is ignored here; a subclass overrides this to react to zoom.
     */
    @Override
    public void onDocumentZoomed(
            @o0_2 final PdfDocument document,
            @g0_2(from = 0) final int pageIndex,
            final float scaleFactor) {
        // Do Nothing
    }

    @Override
    public boolean onDocumentSave(
            @o0_2 final PdfDocument document, @o0_2 final DocumentSaveOptions saveOptions) {
        // Unlike the click callbacks, this default answers true, so the layout does not object to
        // the save described by saveOptions.
        return true;
    }

    /**
     * Successful saves are ignored by default.
     */
    @Override
    public void onDocumentSaved(@o0_2 final PdfDocument document) {
        // Do Nothing
    }

    /**
     * Save failures are ignored here unless a subclass overrides this.
     */
    @Override
    public void onDocumentSaveFailed(
            @o0_2 final PdfDocument document, @o0_2 final Throwable exception) {
        // Do Nothing
    }

    /**
     * Cancelled saves are ignored; unlike the other callbacks, the document parameter carries no
     * nullness annotation.
     */
    @Override
    public void onDocumentSaveCancelled(final PdfDocument document) {
        // Do Nothing
    }
}
