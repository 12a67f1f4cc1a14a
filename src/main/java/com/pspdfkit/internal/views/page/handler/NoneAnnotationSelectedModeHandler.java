/*
 * Acts as the page mode handler used when no annotation tool is selected. It draws nothing and
 * leaves every touch event unconsumed. Its only work is to forward enter, exit and recycle
 * notifications to the creation handler, passing itself as the mode handler.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class NoneAnnotationSelectedModeHandler implements AnnotationPageModeHandler {

    @NonNull
    private final AnnotationCreationSpecialModeHandler handler;

    public NoneAnnotationSelectedModeHandler(
        @NonNull final AnnotationCreationSpecialModeHandler handler) {
        this.handler = handler;
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.NONE_ANNOTATIONS;
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // Every event is reported as not consumed, whatever its action.
        return false;
    }

    @Override
    public void onEnterMode(@NonNull final SpecialModeView parent) {
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onExitMode() {
        // The handler is notified before false is returned, and no local state needs tearing down,
        // since the only field is the handler reference.
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onPageViewUpdated(@NonNull final Matrix currentDrawingMatrix) {
        // no-op
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // no-op
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        // No tool is selected, so the default variant is reported, because none is supplied at
        // construction.
        return AnnotationToolVariant.defaultVariant();
    }
}
