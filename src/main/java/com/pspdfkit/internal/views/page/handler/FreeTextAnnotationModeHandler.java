package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.FreeTextAnnotationExtensions;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;

/**
 * The {@link AnnotationPageModeHandler} for {@link AnnotationTool#FREETEXT} and {@link
 * AnnotationTool#FREETEXT_CALLOUT} modes.
 */
public class FreeTextAnnotationModeHandler
        implements AnnotationPageModeHandler,
                AnnotationManager.OnAnnotationCreationModeSettingsChangeListener,
                AnnotationManager.OnAnnotationDeselectedListener {

    /** The default size of annotation rectangle in dp. */
    private static final int DEFAULT_ANNOTATION_SIZE_DP = 80;

    /** The specific tool for FreeTextAnnotationModeHandler. */
    @NonNull private final AnnotationTool annotationTool;

    /** The variant for {@link #annotationTool}. */
    @NonNull private final AnnotationToolVariant toolVariant;

    /** The parent handler that holds this handler. */
    @NonNull private final AnnotationCreationSpecialModeHandler handler;

    /** Gesture detector used for receiving our touch events. */
    @NonNull private final GestureDetector gestureDetector;

    /** Current context. */
    @NonNull private final Context context;

    /**
     * Reference to the {@link FreeTextAnnotation} that is waiting to be initialized by user by
     * filling in some text.
     */
    @Nullable private FreeTextAnnotation editedAnnotation = null;

    /** The current page layout we are working on. */
    private PageLayout pageLayout;

    /** The current document. */
    @Nullable private PdfDocument document;

    /** Document listener, listening for page changes. */
    @Nullable private SimpleDocumentListener documentListener;

    /** The lastDownEvent that provides the exact position of last on down events. */
    @Nullable private Point lastDownEvent;

    /**
     * Turns a confirmed single tap into a new free text annotation at the tap position.
     */
    private class FreeTextAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent event) {
            // Store the down event position so the following tap can be compared against it.
            lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
            // Returning true claims the gesture, so the detector keeps receiving the rest of it
            // and can later confirm a tap.
            return true;
        }

        /**
         * The slop check compares raw screen coordinates, but placement uses view-local getX/getY.
         */
        @Override
        public boolean onSingleTapConfirmed(@NonNull final MotionEvent event) {
            // Ignore taps without a recorded down event.
            if (lastDownEvent == null) {
                return false;
            }

            // Ignore taps that moved further than the touch slop from the down event.
            if (ViewUtils.slopThresholdHit(
                    context,
                    lastDownEvent.x,
                    lastDownEvent.y,
                    (int) event.getRawX(),
                    (int) event.getRawY())) {
                return false;
            }

            // Finish editing on all active free text handlers before starting a new editor.
            for (AnnotationPageModeHandler handler : FreeTextAnnotationModeHandler.this.handler.getActivePageModeHandlers()) {
                // Only the free text handler that received the tap finishes with view updates. The
                // other free text handlers finish without them.
                if (handler instanceof FreeTextAnnotationModeHandler) {
                    ((FreeTextAnnotationModeHandler) handler)
                            .finishFreeTextEditor(handler == FreeTextAnnotationModeHandler.this);
                }
            }
            // Start creating free text annotation in a tap location.
            startFreeTextEditor(event.getX(), event.getY());
            // The tap is consumed once an editor has been started.
            return true;
        }
    }

    /**
     * Create a new FreeTextAnnotationModeHandler.
     *
     * @param handler Parent handler.
     * @param annotationTool Current AnnotationTool mode.
     * @param toolVariant Variant for the current mode.
     */
    public FreeTextAnnotationModeHandler(
            @NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull AnnotationTool annotationTool,
            @NonNull AnnotationToolVariant toolVariant) {

        this.handler = handler;
        this.toolVariant = toolVariant;
        this.context = handler.getContext();
        this.annotationTool = annotationTool;
        this.gestureDetector =
                new GestureDetector(handler.getContext(), new FreeTextAnnotationGestureListener());
    }

    /**
     * This can run more than once, from change, exit and recycle. The document listener reference
     * is kept after removal.
     */
    private void removeListeners() {
        handler.getAnnotationEventDispatcher()
                .removeOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().removeOnAnnotationDeselectedListener(this);

        if (documentListener != null) {
            handler.getFragment().removeDocumentListener(documentListener);
        }
    }

    /** Initializes the editor for a new annotation at the touched point. */
    private void startFreeTextEditor(final float touchedPointX, final float touchedPointY) {
        // The document is only set in onEnterMode, so taps before entering the mode create
        // nothing.
        if (document == null) {
            // Requesting to invoke the free text editor for a non existent document.
            return;
        }

        final Matrix pdfToView = pageLayout.getPdfToViewTransformation(null);

        // Determine the initial annotation size: the larger of the minimal free text size and
        // the default size converted to PDF coordinates.
        final float minWidthInPdfCoordinates =
                TransformationUtils.convertViewSizeToPdfSize(
                        ViewUtils.dpToPx(pageLayout.getContext(), DEFAULT_ANNOTATION_SIZE_DP)
                                * pageLayout.getState().getZoom(),
                        pdfToView);
        // The size is the larger of the minimal free text size and the default size in PDF units.
        // For example, 80 dp at density 2 is 160 px, and at zoom 1.5 that gives 240 px before
        // conversion to PDF size.
        final float minSizeInPdfCoordinates =
                Math.max(
                        FreeTextAnnotationExtensions.getMinimalFreeTextSize(
                                handler.getThickness(), handler.getTextSize()),
                        minWidthInPdfCoordinates);

        // Let's find the spot that the user has selected for this and generate the appropriate
        // maximum bounding rectangle.
        final PointF positionPoint = new PointF(touchedPointX, touchedPointY);
        // Converts in place, so positionPoint holds PDF coordinates from here on.
        TransformationUtils.convertViewPointToPdfPoint(positionPoint, pdfToView);

        // Adjust bbox for upwards flip, annotation Y goes from bottom so we need to subtract height
        // (Y axis points upwards).
        RectF boundingBox =
                new RectF(
                        positionPoint.x,
                        positionPoint.y,
                        positionPoint.x + minSizeInPdfCoordinates,
                        positionPoint.y - minSizeInPdfCoordinates);

        final Size pageSize = document.getPageSize(pageLayout.getState().getPageIndex());

        // Clamp bbox to the page size if necessary.
        RectF pageRect = new RectF(0, pageSize.height, pageSize.width, 0);
        // pageRect uses the same y-up layout as boundingBox, with top at the page height and
        // bottom at 0. A tap at PDF y = 30 with size 80 gives a bottom of -50, and the clamp
        // brings the box back inside the page.
        DrawingUtils.clampPdfRectToRect(boundingBox, pageRect);

        // Make sure annotation is visible when created on screen.
        pageLayout
                .getParentView()
                .scrollTo(boundingBox, pageLayout.getState().getPageIndex(), 200, false);
        // The annotation starts with empty contents on the layout's page. The user fills in the
        // text afterwards.
        editedAnnotation =
                new FreeTextAnnotation(
                        pageLayout.getState().getPageIndex(), boundingBox, "" /* empty contents */);

        // Apply any default settings the user has specified.
        handler.applyAnnotationDefaults(editedAnnotation);
        // Set initial annotation text color, background color, alpha, and border style.
        editedAnnotation.setColor(handler.getColor());
        // These setters run after applyAnnotationDefaults, so the handler's current color, text
        // size, fill and alpha override those defaults.
        editedAnnotation.setTextSize(handler.getTextSize());
        editedAnnotation.setFillColor(handler.getFillColor());
        editedAnnotation.setAlpha(handler.getAlpha());

        BorderStylePreset borderStylePreset = handler.getBorderStylePreset();
        editedAnnotation.setBorderStyle(borderStylePreset.getBorderStyle());
        editedAnnotation.setBorderEffect(borderStylePreset.getBorderEffect());
        editedAnnotation.setBorderEffectIntensity(borderStylePreset.getBorderEffectIntensity());
        editedAnnotation.setBorderDashArray(borderStylePreset.getDashArray());

        // No border.
        if (!borderStylePreset.hasBorder()) {
            // Without a border the width is fixed at 1, and the handler thickness is only used
            // when the preset draws a border.
            editedAnnotation.setBorderWidth(1.0f);
        } else {
            editedAnnotation.setBorderWidth(handler.getThickness());
        }

        editedAnnotation.setFontName(handler.getFont().getName());

        // Set intent to freetext callout.
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            editedAnnotation.setIntent(FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT);
            // The call-out line end is taken from field a of the handler's line ends.
            editedAnnotation.setLineEnd((LineEndType) handler.getLineEnds().a);
            // The resize runs before the call-out points are computed, so the bounding box read
            // below is the fitted one.
            FreeTextAnnotationExtensions.resizeAnnotationToFitText(
                    editedAnnotation,
                    pageSize,
                    FreeTextAnnotationUtils.ScaleMode.SCALE,
                    FreeTextAnnotationUtils.ScaleMode.SCALE,
                    null);

            // Place the initial call-out point 100 pt left of the box and 50 pt below its center.
            RectF bbox = editedAnnotation.getBoundingBox(boundingBox);
            // Three call-out points are stored. Only the first is computed here. The other two
            // start at (0, 0) before positionCallOutPoints runs. For example, a box with left 300
            // and center y 500 gives (200, 450). A box with left 60 gets x clamped to 0.
            final ArrayList<PointF> callOutPoints = new ArrayList<>();
            callOutPoints.add(
                    new PointF(
                            Math.max(0, bbox.left - 100),
                            Math.max(0, bbox.centerY() - 50)));
            callOutPoints.add(new PointF());
            callOutPoints.add(new PointF());

            editedAnnotation.setCallOutPoints(callOutPoints);
            FreeTextAnnotationExtensions.positionCallOutPoints(editedAnnotation);
        } else {
            // Check configuration the current mode is using.
            final FreeTextAnnotationConfiguration configuration =
                    handler.getFragment()
                            .getAnnotationConfiguration()
                            .get(
                                    annotationTool,
                                    toolVariant,
                                    FreeTextAnnotationConfiguration.class);
            // Newly created annotations start without rotation.
            editedAnnotation.setRotation(0);
            // Fit the annotation to its text depending on the allowed resizing direction.
            if (configuration != null) {
                // Horizontal resizing takes precedence and scales both directions. If neither
                // direction is enabled, or there is no configuration, the clamped default box
                // stays as it is.
                if (configuration.isHorizontalResizingEnabled()) {
                    // Calculate new annotation size.
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(
                            editedAnnotation,
                            pageSize,
                            FreeTextAnnotationUtils.ScaleMode.SCALE,
                            FreeTextAnnotationUtils.ScaleMode.SCALE,
                            null);
                } else if (configuration.isVerticalResizingEnabled()) {
                    // Only vertical resizing keeps the width fixed and lets the height grow with
                    // the text.
                    FreeTextAnnotationExtensions.resizeAnnotationToFitText(
                            editedAnnotation,
                            pageSize,
                            FreeTextAnnotationUtils.ScaleMode.FIXED,
                            FreeTextAnnotationUtils.ScaleMode.SCALE,
                            null);
                }
            }
        }

        // Add the newly generated annotation.
        handler.getFragment().addAnnotationToPage(editedAnnotation, true);
    }

    /** Close the editor and finalize the annotation. */
    public void finishFreeTextEditor(final boolean updateViews) {
        // Calling this again after finishing, or without a session, is a no-op.
        if (editedAnnotation == null) {
            // We already finished this or never started an editing session, no need to do anything.
            return;
        }

        // Clearing the selection finishes editing.
        pageLayout.getPageEditor().clearSelection(false, updateViews);
        // Cleared here as well, so a later call returns early even if no deselect event for this
        // annotation arrives.
        this.editedAnnotation = null;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        return toolVariant;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        if (annotationTool == AnnotationTool.FREETEXT_CALLOUT) {
            return PageModeHandlerType.FREETEXT_CALLOUT_ANNOTATIONS;
        }
        return PageModeHandlerType.FREETEXT_ANNOTATIONS;
    }

    // OnAnnotationCreationModeSettingsChangeListener implementation.

    @Override
    public void onAnnotationCreationModeSettingsChange(
            @NonNull AnnotationCreationController controller) {
        // Settings changes only affect the annotation currently being edited. With no edit session
        // they are ignored.
        if (editedAnnotation != null) {
            editedAnnotation.setColor(controller.getColor());
            editedAnnotation.setTextSize(controller.getTextSize());
            editedAnnotation.setFillColor(controller.getFillColor());
            editedAnnotation.setAlpha(controller.getAlpha());
            // Refreshes the selected annotation views so the new style shows immediately.
            pageLayout.getPageEditor().refreshSelectedAnnotationViews();
        }
    }

    // OnAnnotationDeselectedListener implementation.

    @Override
    public void onAnnotationDeselected(@NonNull Annotation annotation, boolean byUser) {
        // This is a reference comparison. Deselecting any other annotation leaves the edit session
        // alone.
        if (annotation == editedAnnotation) {
            editedAnnotation = null;
        }
    }

    // AnnotationPageModeHandler implementation.

    @Override
    public boolean onChangeMode() {
        // Only unregisters listeners. Any annotation still being edited is left as it is.
        removeListeners();
        return false;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        // pageLayout and document are only assigned here. Tap handling, finishing and settings
        // updates all rely on this having run first.
        pageLayout = specialModeView.getParentView();
        document = pageLayout.getState().getDocument();

        handler.getAnnotationEventDispatcher()
                .addOnAnnotationCreationModeSettingsChangeListener(this);
        handler.getAnnotationEventDispatcher().addOnAnnotationDeselectedListener(this);
        handler.onEnterAnnotationCreationMode(this);

        // Listen for page changes, so that we can automatically finish editing.
        documentListener =
                new SimpleDocumentListener() {
                    @Override
                    public void onPageChanged(
                            @NonNull PdfDocument document, @IntRange(from = 0) int pageIndex) {
                        // Editing finishes only when the current page is another one and this
                        // layout is entirely off screen. getLocalVisibleRect returns false when no
                        // part of the view is visible.
                        if (pageIndex != pageLayout.getState().getPageIndex()
                                // Only finish when this page is no longer visible.
                                && !pageLayout.getLocalVisibleRect(new Rect())) {
                            finishFreeTextEditor(false);
                        }
                    }
                };
        // Unregistered again in removeListeners.
        handler.getFragment().addDocumentListener(documentListener);
    }

    @Override
    public boolean onExitMode() {
        // Reuses onChangeMode to drop the listeners, then tells the parent that creation mode was
        // exited.
        onChangeMode();
        handler.onExitAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        // Same listener cleanup as exit, but the parent is told the mode was recycled instead.
        removeListeners();
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public void onPageViewUpdated(@NonNull Matrix viewMatrix) {}

    @Override
    public void onDraw(Canvas canvas) {}

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {

        // After a cancel, onSingleTapConfirmed finds no down point and ignores the tap. The event
        // itself still goes to the editor and gesture detector below.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Reset the stored down event when the gesture is cancelled.
            lastDownEvent = null;
        }

        // If we currently display the annotation editor, give it first dibs on the touch event.
        // If the editor doesn't want it, give the FreeTextAnnotationModeHandler a chance to
        // process it.
        return editedAnnotation != null && pageLayout.getPageEditor().dispatchTouchEvent(event)
                || gestureDetector.onTouchEvent(event);
    }
}
