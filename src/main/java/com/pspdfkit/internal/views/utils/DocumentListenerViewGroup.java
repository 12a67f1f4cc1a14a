/*
 * An abstract ViewGroup that gives every DocumentListener callback a no-op default, so a concrete
 * subclass overrides only the events it needs. The click callbacks return false and the save
 * request returns true. The class is abstract and its constructors are protected, so only
 * subclasses create it; those subclasses must also implement ViewGroup's abstract onLayout. No
 * state is kept here.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.g0_2;
import androidx.annotation.l1_2;
import androidx.annotation.o0_2;
import androidx.annotation.q0_2;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/** Intermediate default {@link DocumentListener} implementation for {@link ViewGroup}s. */
public abstract class DocumentListenerViewGroup extends ViewGroup implements DocumentListener {

    /**
     * Constructor for subclasses built in code without XML attributes.
     */
    protected DocumentListenerViewGroup(final Context context) {
        super(context);
    }

    /**
     * Constructor for subclasses inflated from XML; the attributes go unchanged to ViewGroup.
     */
    protected DocumentListenerViewGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes a default style attribute through for ViewGroup to resolve against the theme.
     */
    protected DocumentListenerViewGroup(
            final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates to the four-argument ViewGroup constructor, which exists only from API level 21
     * on.
     */
    protected DocumentListenerViewGroup(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No-op; a subclass that needs the document keeps its own reference.
     */
    @Override
    @l1_2
    public void onDocumentLoaded(@o0_2 final PdfDocument document) {
        // Do Nothing
    }

    /**
     * The load failure is dropped unless a subclass overrides this.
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
        // Returns false whatever page, event or annotation is passed, so no page tap is reported
        // as handled.
        return false;
    }

    /**
     * Page updates are ignored until overridden.
     */
    @Override
    public void onPageUpdated(
            @o0_2 final PdfDocument document,
            @g0_2(from = 0) final int pageIndex) {
        // Do Nothing
    }

    /**
     * Page changes are ignored by default; pageIndex is zero-based.
     */
    @Override
    public void onPageChanged(
            @o0_2 final PdfDocument document,
            @g0_2(from = 0) final int pageIndex) {
        // Do Nothing
    }

    /**
     * The zoom scale factor is ignored here.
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
        // Answers true, unlike the click callbacks, so this default does not object to the
        // requested save.
        return true;
    }

    /**
     * Completed saves are ignored by default.
     */
    @Override
    public void onDocumentSaved(@o0_2 final PdfDocument document) {
        // Do Nothing
    }

    /**
     * Save failures are ignored unless a subclass overrides this.
     */
    @Override
    public void onDocumentSaveFailed(
            @o0_2 final PdfDocument document, @o0_2 final Throwable exception) {
        // Do Nothing
    }

    /**
     * Cancelled saves are ignored; this document parameter carries no nullness annotation.
     */
    @Override
    public void onDocumentSaveCancelled(final PdfDocument document) {
        // Do Nothing
    }
}
