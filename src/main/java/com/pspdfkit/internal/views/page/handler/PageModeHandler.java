package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.views.page.SpecialModeView;

/**
 * Handles touch events and drawing for a specific page mode.
 */
public interface PageModeHandler {

    @NonNull
    PageModeHandlerType getPageModeHandlerType();

    /**
     * Implementations take their page state from the view here, before touch handling.
     */
    void onEnterMode(@NonNull SpecialModeView specialModeView);

    boolean onChangeMode();

    boolean onExitMode();

    boolean onRecycleMode();

    /**
     * Returning true consumes the event. A handler that needs the UP must also consume the DOWN.
     */
    boolean onTouchEvent(@NonNull MotionEvent event);

    void onDraw(Canvas canvas);

    /**
     * Called when the page view's transformation changes.
     *
     * @param pdfToViewTransformation the transformation.
     */
    void onPageViewUpdated(@NonNull Matrix pdfToViewTransformation);

}
