/*
 * Places a sound annotation where the user taps, then starts audio recording for it. onEnterMode
 * must run first, because it captures the page layout, document and page index from the parent
 * view and registers with the shared creation handler, and onTouchEvent relies on those fields. A
 * touch down records its raw screen position. A lift within the touch slop turns the tap into a
 * fixed-size PDF rectangle and hands it to createSoundAnnotation.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class SoundAnnotationCreationModeHandler implements AnnotationPageModeHandler {

    /**
     * Annotation size in PDF units; the tap point becomes the centre of a rectangle this wide and
     * this tall.
     */
    private static final float SOUND_ANNOTATION_PDF_WIDTH = 20;
    private static final float SOUND_ANNOTATION_PDF_HEIGHT = 15;

    @NonNull
    private final AnnotationCreationSpecialModeHandler handler;

    @NonNull
    private final AnnotationToolVariant toolVariant;

    @NonNull
    private final Context context;
    PdfDocument document;
    private PageLayout pageLayout;
    private int pageIndex;

    /**
     * Raw screen position of the last touch down, compared with the lift to tell a tap from a
     * drag; cleared after an annotation is created.
     */
    @Nullable
    private Point lastDownEvent;

    public SoundAnnotationCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant variant) {
        this.handler = handler;
        this.context = handler.getContext();
        this.toolVariant = variant;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView parentView) {
        pageLayout = parentView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onExitMode() {
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only a lift that follows a recorded down and stays within the touch slop counts as a
        // tap; a drag past the slop returns false and creates nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && lastDownEvent != null && !ViewUtils
            .slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) event.getRawX(), (int) event.getRawY())) {

            // The zero-size rect at the tap is converted to PDF space before it is grown, so the
            // size is in PDF units; e.g. a tap mapping to (100, 200) yields left 90, right 110 and
            // a vertical span from 192.5 to 207.5.
            RectF boundingBox = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
            TransformationUtils.convertViewRectToPdfRect(boundingBox, pageLayout.getPdfToViewTransformation(null));
            // Inset by the sound annotation size.
            boundingBox.inset(0 - SOUND_ANNOTATION_PDF_WIDTH / 2, 0 - SOUND_ANNOTATION_PDF_HEIGHT / 2);

            createSoundAnnotation(boundingBox);
            lastDownEvent = null;
            return true;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
            return true;
        }

        return false;
    }

    /**
     * Applies the handler's defaults and adds the annotation through the fragment, whose callback
     * then enters audio recording mode for that same annotation.
     */
    private void createSoundAnnotation(@NonNull RectF boundingRect) {
        final SoundAnnotation soundAnnotation = new SoundAnnotation(pageIndex, boundingRect);
        handler.applyAnnotationDefaults(soundAnnotation);
        handler.getFragment().addAnnotationToPage(soundAnnotation, true,
                    () -> handler.getAudioModeManager().enterAudioRecordingMode(soundAnnotation));
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SOUND;
    }

    @Override
    @NonNull
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix pageViewMatrix) {
        // Nothing to do here.
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SOUND_ANNOTATIONS;
    }

    @Override
    public void onDraw(Canvas canvas) {}
}
