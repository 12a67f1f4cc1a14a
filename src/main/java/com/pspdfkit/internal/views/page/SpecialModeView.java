/*
 * Hosts the interactive overlay of one PDF page: an Android view that holds one active
 * PageModeHandler plus an optional secondary one, and forwards drawing, touches and page-transform
 * updates to them. The enter methods swap the active handler, after letting the old one change,
 * exit or be reused, and then call onEnterMode with this view. exitSpecialMode and recycle let the
 * handler clean up before it is cleared. updateView pushes the parent PageLayout's PDF-to-view
 * transformation to both handlers and schedules a redraw, so the view must sit directly inside a
 * PageLayout that has state before handlers can lay themselves out.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.instant.internal.views.page.InstantCommentMarkerCreationModeHandler;
import com.pspdfkit.instant.internal.views.page.InstantHighlightCommentCreationModeHandler;
import com.pspdfkit.internal.annotations.shapes.SimpleShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler;
import com.pspdfkit.internal.specialMode.handler.TextSelectionSpecialModeHandler;
import com.pspdfkit.internal.ui.ImmersiveModeManager;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.handler.AnnotationMultiSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.AnnotationPageModeHandler;
import com.pspdfkit.internal.views.page.handler.CameraImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.CircleAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;
import com.pspdfkit.internal.views.page.handler.EraserAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.FreeTextAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.GalleryImageStampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.InkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.LineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MagicInkAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaPolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementAreaSimpleShapeAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementDistanceAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.MeasurementPerimeterAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.NoneAnnotationSelectedModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandler;
import com.pspdfkit.internal.views.page.handler.PageModeHandlerType;
import com.pspdfkit.internal.views.page.handler.PolygonAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.PolylineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.RedactionModeHandler;
import com.pspdfkit.internal.views.page.handler.SignatureAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SoundAnnotationCreationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquareAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.SquigglyAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StampAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.StrikeoutAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.TextSelectionModeHandler;
import com.pspdfkit.internal.views.page.handler.UnderlineAnnotationModeHandler;
import com.pspdfkit.internal.views.page.handler.utils.EraserToolsProvider;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

/**
 * This view is used to create specialized overlays to customize the behaviour of the underlying pdf view.
 * In most cases this will be used to draw annotations and let the user interact with them.
 */
public class SpecialModeView extends View implements Recyclable {

    /**
     * Tag for the debug messages written when a mode is entered, exited or recycled.
     */
    private final String LOG_TAG = "PSPDF.SpecialModeView";

    /**
     * In the shown code it is passed only to the signature handler, which receives it at creation.
     */
    @NonNull
    private final AnnotationHitDetector annotationHitDetector;
    /**
     * Currently active page mode handler.
     */
    @Nullable
    private PageModeHandler currentModeHandler;

    /**
     * Additional page mode handler that is drawn and updated after the current mode handler.
     */
    @Nullable
    private PageModeHandler pageModeHandlerViewHolder;

    /**
     * Looked up from the context and may be null, so touch handling checks it before use.
     */
    @Nullable
    private final ImmersiveModeManager immersiveModeManager;

    /**
     * The hit detector is kept for later signature handlers; the immersive-mode manager is fetched
     * once here from the context.
     */
    public SpecialModeView(@NonNull Context context, @NonNull AnnotationHitDetector annotationHitDetector) {
        super(context);
        immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        this.annotationHitDetector = annotationHitDetector;
    }

    /**
     * Swaps in a handler for the given tool and variant; the switch below maps each tool to its
     * handler class. A text-selection handler is fully exited first. Any other current handler is
     * cast to AnnotationPageModeHandler so its tool and variant can be compared. The new handler
     * always gets onEnterMode and an immediate updateView.
     */
    public void enterAnnotationCreationMode(@NonNull AnnotationTool annotationTool,
                                            @NonNull AnnotationToolVariant annotationToolVariant,
                                            @NonNull AnnotationCreationSpecialModeHandler specialModeHandler) {
        PdfLog.d(LOG_TAG, "Entering annotation creation mode for " + annotationTool + ".");

        if (currentModeHandler != null) {
            // Text selection is left through exitSpecialMode, which also clears currentModeHandler
            // before the new handler is built.
            if (currentModeHandler.getPageModeHandlerType() == PageModeHandlerType.TEXT_SELECTION) {
                exitSpecialMode();
            } else {
                // Both tool and variant must match for the early return; same tool with another
                // variant still builds a fresh handler, and nothing is redrawn on return.
                if (((AnnotationPageModeHandler) currentModeHandler).getAnnotationTool().equals(annotationTool) &&
                        ((AnnotationPageModeHandler) currentModeHandler).getAnnotationToolVariant().equals(annotationToolVariant)) {
                    // We are already in the correct mode.
                    return;
                }

                // The old handler gets onChangeMode, not onExitMode, and its result says whether a
                // redraw is needed. The redraw runs while the old handler is still current, so it
                // receives the transformation one last time.
                boolean updateView = currentModeHandler.onChangeMode();
                if(updateView) {
                    updateView();
                }
            }
        }

        switch (annotationTool) {
            case INK:
                currentModeHandler = new InkAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case MAGIC_INK:
                currentModeHandler = new MagicInkAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            // The eraser handler takes no tool variant; its circle paint and the view of extracted
            // annotations both come from EraserToolsProvider for the given special-mode handler.
            case ERASER:
                //noinspection ConstantConditions
                currentModeHandler = new EraserAnnotationModeHandler(specialModeHandler, EraserToolsProvider.getEraserCirclePaint(specialModeHandler), EraserToolsProvider.getExtractedAnnotationsView(specialModeHandler));
                break;
            case NOTE:
                currentModeHandler = new NoteCreationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case HIGHLIGHT:
                currentModeHandler = new HighlightAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case SQUIGGLY:
                currentModeHandler = new SquigglyAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case UNDERLINE:
                currentModeHandler = new UnderlineAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case STRIKEOUT:
                currentModeHandler = new StrikeoutAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            // Both free-text tools share one handler class, which gets the tool itself so it can
            // tell plain text from a callout.
            case FREETEXT:
            case FREETEXT_CALLOUT:
                currentModeHandler = new FreeTextAnnotationModeHandler(specialModeHandler, annotationTool, annotationToolVariant);
                break;
            case STAMP:
                currentModeHandler = new StampAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case IMAGE:
                currentModeHandler = new GalleryImageStampAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case CAMERA:
                currentModeHandler = new CameraImageStampAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case LINE:
                currentModeHandler = new LineAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case SQUARE:
                currentModeHandler = new SquareAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case CIRCLE:
                currentModeHandler = new CircleAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case POLYGON:
                currentModeHandler = new PolygonAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case POLYLINE:
                currentModeHandler = new PolylineAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            // Only the signature handler is given the hit detector.
            case SIGNATURE:
                currentModeHandler = new SignatureAnnotationModeHandler(specialModeHandler, annotationToolVariant, annotationHitDetector);
                break;
            case REDACTION:
                currentModeHandler = new RedactionModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case SOUND:
                currentModeHandler = new SoundAnnotationCreationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case INSTANT_COMMENT_MARKER:
                currentModeHandler = new InstantCommentMarkerCreationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case INSTANT_HIGHLIGHT_COMMENT:
                currentModeHandler = new InstantHighlightCommentCreationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            // Distance measuring and scale calibration share one handler; the tool is passed so it
            // can tell them apart.
            case MEASUREMENT_DISTANCE:
            case MEASUREMENT_SCALE_CALIBRATION:
                currentModeHandler = new MeasurementDistanceAnnotationModeHandler(specialModeHandler, annotationToolVariant, annotationTool);
                break;
            case MEASUREMENT_PERIMETER:
                currentModeHandler = new MeasurementPerimeterAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            case MEASUREMENT_AREA_POLYGON:
                currentModeHandler = new MeasurementAreaPolygonAnnotationModeHandler(specialModeHandler, annotationToolVariant);
                break;
            // Ellipse and rectangle area measuring share one handler class and differ only in the
            // SimpleShape type passed, CIRCLE here and SQUARE below.
            case MEASUREMENT_AREA_ELLIPSE:
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(specialModeHandler, annotationToolVariant, SimpleShape.Type.CIRCLE);
                break;
            case MEASUREMENT_AREA_RECT:
                currentModeHandler = new MeasurementAreaSimpleShapeAnnotationModeHandler(specialModeHandler, annotationToolVariant, SimpleShape.Type.SQUARE);
                break;
            // Multi-selection and NONE handlers get only the special-mode handler, with no
            // variant.
            case ANNOTATION_MULTI_SELECTION:
                currentModeHandler = new AnnotationMultiSelectionModeHandler(specialModeHandler);
                break;
            case NONE:
                currentModeHandler = new NoneAnnotationSelectedModeHandler(specialModeHandler);
                break;
            default:
                break;
        }
        // The handler is attached to this view before updateView, so its first onPageViewUpdated
        // call comes after it has entered the mode.
        currentModeHandler.onEnterMode(this);

        updateView();
    }

    /**
     * Unlike annotation mode, the old handler always gets onExitMode, its result is ignored, and
     * updateView is not called here. The page index comes from the parent PageLayout's state, so
     * the view must already be attached to a PageLayout with state.
     */
    public void enterContentEditingMode(@NonNull ContentEditingSpecialModeHandler specialModeHandler) {
        if (currentModeHandler != null) {
            currentModeHandler.onExitMode();
        }

        currentModeHandler = new ContentEditingModeHandler(specialModeHandler, getContext(), getParentView().getState().getPageIndex());
        currentModeHandler.onEnterMode(this);
    }

    public void enterTextSelectionMode(@NonNull TextSelection textSelection, @NonNull TextSelectionSpecialModeHandler textSelectionSpecialModeHandler) {
        if (currentModeHandler != null) {
            // An existing text-selection handler is reused: only its selection is replaced, with
            // no exit, enter or redraw.
            if (currentModeHandler instanceof TextSelectionModeHandler) {
                ((TextSelectionModeHandler) currentModeHandler).setTextSelection(textSelection);
                return;
            }

            // Any other handler is exited and its redraw result ignored before the text-selection
            // handler takes over.
            currentModeHandler.onExitMode();
        }

        currentModeHandler = new TextSelectionModeHandler(textSelection, textSelectionSpecialModeHandler);
        currentModeHandler.onEnterMode(this);
    }

    /**
     * Does nothing when no handler is active. The secondary handler in pageModeHandlerViewHolder
     * is left untouched.
     */
    public void exitSpecialMode() {
        if (currentModeHandler != null) {
            PdfLog.d(LOG_TAG, "Exiting special mode.");

            // updateView, when requested, runs before the field is cleared, so the exiting handler
            // still gets a final transformation update.
            boolean updateView = currentModeHandler.onExitMode();
            if(updateView) {
                updateView();
            }
            currentModeHandler = null;
        }
    }

    @Nullable
    public PageModeHandler getCurrentMode() {
        return currentModeHandler;
    }

    /**
     * Casts the direct parent; a parent of another type throws ClassCastException, while a
     * detached view yields null.
     */
    public PageLayout getParentView() {
        return (PageLayout) getParent();
    }

    /**
     * Both conditions must hold: a local handler exists and the PageLayout's own parent view
     * reports special mode.
     */
    public boolean isInSpecialMode() {
        return currentModeHandler != null && getParentView().getParentView().isInSpecialMode();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The active handler draws first and the secondary handler is painted on top of it.
        if (currentModeHandler != null) {
            currentModeHandler.onDraw(canvas);
        }
        if (pageModeHandlerViewHolder != null) {
            pageModeHandlerViewHolder.onDraw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_DOWN restores immersive mode, even when no handler is active and the event
        // ends up unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(immersiveModeManager != null) {
                immersiveModeManager.restoreImmersiveMode(false);
            }
        }
        // Without a handler this returns false, so the touch is not consumed and the view
        // hierarchy can handle it elsewhere.
        return currentModeHandler != null && currentModeHandler.onTouchEvent(event);
    }

    /**
     * Works like exitSpecialMode but calls onRecycleMode so the handler can prepare for reuse of
     * this view; the secondary handler is kept.
     */
    @Override
    public void recycle() {
        if (currentModeHandler != null) {
            PdfLog.d(LOG_TAG, "Exiting special mode.");
            boolean updateView = currentModeHandler.onRecycleMode();
            if(updateView) {
                updateView();
            }
            currentModeHandler = null;
        }
    }

    /**
     * Clearing it only stops drawing and updates on the next pass; no redraw is scheduled here.
     */
    public void removePageModeHandlerViewHolder() {
        this.pageModeHandlerViewHolder = null;
    }

    /**
     * Passing null has the same effect as removePageModeHandlerViewHolder. The new handler gets no
     * transformation until updateView runs.
     */
    public void setPageModeHandlerViewHolder(@Nullable PageModeHandler pageModeHandler) {
        this.pageModeHandlerViewHolder = pageModeHandler;
    }

    public void updateView() {
        // Skipped entirely while the view is detached or the PageLayout has no state, so handlers
        // then get no update and no redraw is posted.
        if (getParentView() != null && getParentView().hasState()) {
            if (currentModeHandler != null) {
                // Both handlers receive the same PDF-to-view transformation, taken fresh from the
                // parent for each call.
                currentModeHandler.onPageViewUpdated(getParentView().getPdfToViewTransformation(null));
            }
            if (pageModeHandlerViewHolder != null) {
                pageModeHandlerViewHolder.onPageViewUpdated(getParentView().getPdfToViewTransformation(null));
            }
            // Schedules onDraw for the next animation frame rather than redrawing immediately, so
            // several updates in one frame cause a single draw.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
