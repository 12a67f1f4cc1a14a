/*
 * Creates a sticky note annotation where the user taps on a page. onEnterMode must run first,
 * because it captures the page layout, document and page index that touch handling and creation
 * rely on. onTouchEvent records the raw position of each down event. An up event that stays within
 * the touch slop of that down is turned into a small square around the tap, in PDF coordinates,
 * and passed to createNoteAnnotation. That method builds the note from the preferences, adds it on
 * a background scheduler, and on the main thread selects it and opens it for editing.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.rx.SimpleCompletableObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Page mode handler which handles the creation of Sticky Note Annotation
 */
public class NoteCreationModeHandler implements AnnotationPageModeHandler {

    /**
     * Tag used when logging a failed asynchronous add.
     */
    private static final String LOG_TAG = "PSPDF.NoteAnnotMHandler";

    /**
     * Source of the fragment, annotation preferences, defaults and the editor; it is also told
     * when this mode is entered, exited or recycled.
     */
    @NonNull private final AnnotationCreationSpecialModeHandler handler;
    @NonNull private final AnnotationToolVariant toolVariant;
    @NonNull private final Context context;
    /**
     * Assigned in onEnterMode together with pageIndex and document, so these fields are unset
     * until that call.
     */
    @NonNull private PageLayout pageLayout;
    private int pageIndex;
    @NonNull PdfDocument document;
    /**
     * Raw screen coordinates of the latest ACTION_DOWN; null before the first down and after a
     * note has been created.
     */
    @Nullable private Point lastDownEvent;

    public NoteCreationModeHandler(
        @NonNull AnnotationCreationSpecialModeHandler handler,
        @NonNull AnnotationToolVariant toolVariant) {
        this.handler = handler;
        this.toolVariant = toolVariant;
        // Cached for the touch-slop check in onTouchEvent.
        context = handler.getContext();
    }

    /**
     * Create a sticky note annotation with the given rect
     *
     * @param rect the rect of the Sticky Note Annotation
     */
    private void createNoteAnnotation(RectF rect) {
        // pick the icon from the annotation preferences
        String icon =
            handler.getFragment().getAnnotationPreferences()
                .getNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant);
        // The note starts with empty contents; rect is already in PDF coordinates.
        final NoteAnnotation annotation = new NoteAnnotation(pageIndex, rect, "", icon);

        // apply color and other properties if needed
        prepareNewAnnotationBeforeAdding(annotation);

        // add annotation to the page
        document.getAnnotationProvider()
            .addAnnotationToPageAsync(annotation)
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleCompletableObserver() {

                // Runs on the main thread because of observeOn. The note is selected before the
                // fragment enters editing mode for it.
                @Override
                public void onComplete() {
                    pageLayout.getPageEditor().setSelectedAnnotations(annotation);
                    handler.getFragment().notifyAnnotationHasChanged(annotation);
                    handler.getFragment().enterAnnotationEditingMode(annotation);

                    // The editor opens only when the PDF configuration enables it for new notes.
                    if (pageLayout.getPdfConfiguration().showNoteEditorForNewNoteAnnotations()) {
                        handler.showAnnotationEditor(annotation);
                    }

                    // An analytics event is sent only after a successful add.
                    Modules.getAnalytics().event("create_annotation").addAnnotationData(annotation).send();
                }

                @Override
                public void onError(Throwable e) {
                    // A failed add is only logged: nothing is selected and the mode stays as it
                    // was.
                    PdfLog.e(LOG_TAG, e, "Failed to create note annotation.");
                }
            });
    }

    /**
     * Called before the new annotation is added to the view.
     *
     * @param annotation the annotation that will be added.
     */
    @CallSuper
    protected void prepareNewAnnotationBeforeAdding(@NonNull NoteAnnotation annotation) {
        // Defaults are applied first, so the color set next overrides any color they assign.
        handler.applyAnnotationDefaults(annotation);
        // Update the annotation color.
        annotation.setColor(handler.getFragment().getAnnotationPreferences().getColor(
            AnnotationTool.NOTE, toolVariant));
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.NOTE_ANNOTATIONS;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // Captured on entry because onTouchEvent and createNoteAnnotation read these fields.
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();
        pageIndex = pageLayout.getState().getPageIndex();

        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onChangeMode() {
        // Ignore, not needed
        return false;
    }

    @Override
    public boolean onExitMode() {
        // Returns false, as onChangeMode and onRecycleMode also do.
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // A tap counts only if a down was recorded and the finger moved less than the slop
        // threshold. Raw coordinates are compared for this, while the view-relative getX/getY
        // place the note.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            if (lastDownEvent != null && !ViewUtils
                .slopThresholdHit(
                    context,
                    lastDownEvent.x,
                    lastDownEvent.y,
                    (int) motionEvent.getRawX(),
                    (int) motionEvent.getRawY())) {
                // rect is in view coordinates,
                RectF annotRect = new RectF(
                    motionEvent.getX(),
                    motionEvent.getY(),
                    motionEvent.getX(),
                    motionEvent.getY());
                // convert to Pdf.
                TransformationUtils.convertViewRectToPdfRect(annotRect,
                    pageLayout.getPdfToViewTransformation(null));

                // grow the rect by 16 points on each side.
                annotRect.inset(-16f, -16f);

                // Example: a tap maps to a zero-size rect at one PDF point, and inset(-16, -16)
                // grows it 16 points in every direction, giving a 32 by 32 point square centred on
                // the tap.
                createNoteAnnotation(annotRect);

                // Cleared so another up event without a new down cannot create a second note.
                lastDownEvent = null;
                return true;
            }
        }
        // An up event that moved past the slop falls through to here and returns false; the stale
        // down is replaced on the next ACTION_DOWN.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownEvent = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            // The down event is claimed even though nothing is created yet.
            return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Ignore, not needed
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix matrix) {
        // Ignore, not needed
    }
}
