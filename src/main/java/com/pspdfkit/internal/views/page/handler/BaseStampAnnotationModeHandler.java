/*
 * Handles taps in a stamp-creation mode on one page: touch events go through a gesture coordinator
 * to a tap receiver, which finishes the stamp editors of all active stamp handlers and then asks
 * the subclass to start an editor at the tap position. Entering the mode stores the page layout,
 * document and page index from the parent view and registers with the creation handler, while
 * changing, exiting or recycling the mode removes listeners and reports back to it. Subclasses
 * supply the editor and can wrap slow work in a shared loading dialog.
 */
package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.vendor.google.ProgressDialog;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.internal.views.utils.gestures.Gesture;
import com.pspdfkit.internal.views.utils.gestures.GestureCoordinator;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/** Abstract base class for StampAnnotationModeHandlers to reuse common functionality. */
public abstract class BaseStampAnnotationModeHandler implements AnnotationPageModeHandler {

    protected static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32f;

    /** The annotation creation handler this mode handler belongs to. */
    @NonNull protected final AnnotationCreationSpecialModeHandler handler;
    /** The context, needed to get a resource. */
    @NonNull protected Context context;
    /** This is the PageLayout associated with this ModeHandler. */
    @NonNull protected PageLayout pageLayout;
    /**
     * Routes touch events to the stamp tap receiver that is registered in the constructor.
     */
    @NonNull private final GestureCoordinator gestureCoordinator;
    /** The variant of the StampAnnotation tool. */
    @NonNull private final AnnotationToolVariant toolVariant;
    /** Indeterminate progress dialog shown while loading. */
    @Nullable private ProgressDialog progressDialog;

    /**
     * Assigned only in onEnterMode, like document and pageLayout, so they hold no page data before
     * the mode is entered.
     */
    protected int pageIndex;
    @NonNull protected PdfDocument document;

    /**
     * Sets up tap handling for creating stamps with the StampAnnotation tool.
     */
    protected BaseStampAnnotationModeHandler(
            @NonNull AnnotationCreationSpecialModeHandler annotationCreationSpecialModeHandler,
            @NonNull AnnotationToolVariant toolVariant) {
        // The context is read first because the gesture coordinator built below needs it.
        context = annotationCreationSpecialModeHandler.getContext();
        handler = annotationCreationSpecialModeHandler;

        this.toolVariant = toolVariant;
        gestureCoordinator = new GestureCoordinator(context);
        // Only the tap gesture is given a receiver here.
        gestureCoordinator.setOrderedGestureReceivers(Gesture.Tap, new StampCreationGestureReceiver());
    }

    /**
     * Adds the given stamp annotation to its page through the fragment.
     */
    protected void addStampAnnotationToDocument(@NonNull final StampAnnotation newStampAnnotation) {
        handler.getFragment().addAnnotationToPage(newStampAnnotation, true, null);
    }

    @Override
    @NonNull
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    /** Finishes the stamp editor, if one is open. Does nothing by default. */
    protected void finishStampEditor(boolean animated) {}

    /**
     * Starts the stamp editor at the given position.
     */
    protected abstract void startStampEditor(float x, float y);

    protected void hideProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {}

    @Override
    public boolean onChangeMode() {
        // Listeners are removed before the editor is finished, and the editor closes without
        // animation.
        onRemoveListeners();
        // Finish any open stamp editor when leaving the mode.
        finishStampEditor(false);
        return false;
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
        // Reuses onChangeMode so listeners are removed and the editor is closed before the
        // creation handler learns of the exit.
        onChangeMode();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    protected void onRemoveListeners() {}

    @Override
    public boolean onRecycleMode() {
        // Unlike changing or exiting the mode, recycling does not finish the stamp editor.
        onRemoveListeners();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix pdfToViewTransformation) {}

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return gestureCoordinator.onTouchEvent(event);
    }

    protected void showProgressDialog() {
        // The null check keeps repeated calls to one dialog; hideProgressDialog clears the field
        // so a later call builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(LocalizationUtils.getString(context, R.string.pspdf__loading));
            progressDialog.show();
        }
    }

    protected class StampCreationGestureReceiver extends SimpleGestureReceiver {
        @Nullable private Point lastDownEvent;

        @Override
        public void onCancel(final MotionEvent event) {
            // Clearing the stored down point makes a following tap without a fresh down event
            // return false.
            lastDownEvent = null;
        }

        @Override
        public void onDown(final MotionEvent event) {
            // Raw coordinates are stored so they can be compared with the raw coordinates of the
            // tap in the slop check.
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
        }

        @Override
        public boolean onTap(final MotionEvent event) {
            // Check that the tap happened within slop threshold and not on the selected annotation.
            if (lastDownEvent != null
                    && !ViewUtils.slopThresholdHit(
                    context,
                    lastDownEvent.x,
                    lastDownEvent.y,
                    (int) event.getRawX(),
                    (int) event.getRawY())
                    && !pageLayout.getPageEditor().isTouchOnSelectedAnnotation(event)) {
                // Each active stamp handler finishes its editor first; the animated flag is true
                // only for this handler, so only its own editor closes with animation.
                for (final AnnotationPageModeHandler pageModeHandler :
                        handler.getActivePageModeHandlers()) {
                    if (pageModeHandler instanceof BaseStampAnnotationModeHandler) {
                        ((BaseStampAnnotationModeHandler) pageModeHandler)
                                .finishStampEditor(pageModeHandler == BaseStampAnnotationModeHandler.this);
                    }
                }

                // The editor gets view-relative coordinates, unlike the raw ones used for the slop
                // check.
                startStampEditor(event.getX(), event.getY());
                // Consuming the down point means each down event can start at most one stamp
                // editor.
                lastDownEvent = null;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isInterestedInTap(final MotionEvent event) {
            // Every tap is claimed here, and the filtering happens in onTap, which returns false
            // for rejected taps.
            return true;
        }
    }
}
