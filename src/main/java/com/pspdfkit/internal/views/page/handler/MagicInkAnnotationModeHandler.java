/*
 * Extends ink drawing so that a finished stroke may be replaced by a recognised shape annotation.
 * When an ink annotation is finalized, created or saved, a background detection job runs on its
 * flattened points, and a new touch-down cancels it. Results below the confidence threshold,
 * curves, results with no template and shapes the configuration does not allow to be edited are
 * dropped. Otherwise, on the main thread, the ink's style is copied to the shape and the ink is
 * swapped for the shape on its page. At most one detection is pending at a time, tracked in a
 * single disposable field, since every start cancels the previous job first.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTemplateIdentifier;
import com.pspdfkit.internal.annotations.shapedetector.ShapeTransformer;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MagicInkAnnotationModeHandler extends InkAnnotationModeHandler {

    private final String LOG_TAG = "PSPDF.MagicInkAnnotMHan";

    /**
     * Minimum match confidence for replacement: a result of 74.9 is dropped while exactly 75
     * passes, since only values strictly below it are rejected.
     */
    private final float REPLACEMENT_THRESHOLD = 75.f;

    private static final int SHAPE_DETECTION_DELAY_MS = 300;

    /**
     * Handle of the pending detection, kept so that a later touch-down, finalization or save can
     * cancel it before another one starts.
     */
    @Nullable
    private Disposable lastInkShapeDetectionDisposable;

    public MagicInkAnnotationModeHandler(
        @NonNull final AnnotationCreationSpecialModeHandler handler,
        @NonNull final AnnotationToolVariant variant) {
        super(handler, variant);
    }

    @Override
    @NonNull
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.MAGIC_INK_ANNOTATIONS;
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.MAGIC_INK;
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation newAnnotation) {
        super.onAnnotationCreated(newAnnotation);
        // Detection targets the inherited lastInkAnnotation rather than newAnnotation, and it
        // restarts any pending job.
        performLastInkShapeDetection();
    }

    @Override
    protected void onTouchDown(float x, float y) {
        // Cancel any pending shape detection before a new stroke starts.
        cancelLastInkShapeDetection();
        super.onTouchDown(x, y);
    }

    private void cancelLastInkShapeDetection() {
        // Disposes the pending job through the helper and stores the helper's return value as the
        // new handle.
        lastInkShapeDetectionDisposable = RxJavaUtils.safelyDispose(lastInkShapeDetectionDisposable);
    }

    private void performLastInkShapeDetection() {
        cancelLastInkShapeDetection();
        // With no last ink annotation, no new job is started after the cancel above.
        if (lastInkAnnotation != null) {
            lastInkShapeDetectionDisposable = performShapeDetection(lastInkAnnotation);
        }
    }

    @Override
    protected void onInkAnnotationFinalized(@NonNull InkAnnotation annotation) {
        super.onInkAnnotationFinalized(annotation);
        // Cancelling first keeps only this finalized annotation's job alive, because the field
        // holds a single handle.
        cancelLastInkShapeDetection();
        lastInkShapeDetectionDisposable = performShapeDetection(annotation);
    }

    @Override
    protected void saveAnnotations() {
        super.saveAnnotations();
        performLastInkShapeDetection();
    }

    @Nullable
    private Disposable performShapeDetection(@NonNull final InkAnnotation inkAnnotation) {
        final List<List<PointF>> inkAnnotationLines = inkAnnotation.getLines();
        // An annotation without lines starts no job and yields a null handle.
        if (inkAnnotationLines.isEmpty()) {
            return null;
        }

        // Only the first line is checked, so if it has fewer than two points no detection runs,
        // even when later lines are longer.
        if (inkAnnotationLines.get(0).size() < 2) {
            return null;
        }

        // Asynchronously detect the shape after a short debounce delay.
        return Observable.fromCallable(() -> {
                // Unroll ink annotation to detect shape
                List<PointF> unrolledPoints = new ArrayList<>();
                // Lines are joined in order into one point list, so a multi-stroke drawing is
                // judged as one path; for example, strokes of 10 and 12 points give 22 points.
                for (List<PointF> line : inkAnnotationLines) {
                    unrolledPoints.addAll(line);
                }

                // Call shape detector and check result
                return Modules.getShapeDetector().detectShape(unrolledPoints);
            })
            .debounce(SHAPE_DETECTION_DELAY_MS, TimeUnit.MILLISECONDS)
            .subscribeOn(Modules.getThreading().getIoScheduler(5))
            .flatMapMaybe((result) -> {
                // If shape detection is not confident enough, bail
                if (result.getMatchConfidence() < REPLACEMENT_THRESHOLD) {
                    return Maybe.empty();
                }
                // Skip if result is curve or no template
                if (result.getTemplateIdentifier() == ShapeTemplateIdentifier.CURVE ||
                    result.getTemplateIdentifier() == ShapeTemplateIdentifier.NO_TEMPLATE) {
                    return Maybe.empty();
                }

                // Replace ink annotation with detected shape
                ShapeAnnotation replacementAnnotation = ShapeTransformer.transformInkAnnotation(
                    inkAnnotation,
                    result.getTemplateIdentifier());
                // If the new shape can't be created or edited, bail
                if (replacementAnnotation == null ||
                    !Modules.getFeatures().canEditAnnotation(
                        handler.getConfiguration(), replacementAnnotation)) {
                    return Maybe.empty();
                }

                // Only results that pass all three checks are emitted, and an empty Maybe ends the
                // chain without reaching the subscriber.
                return Maybe.just(replacementAnnotation);
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((replacementAnnotation) -> {
                // This runs on the main thread, and the style is copied before the shape is added,
                // so the shape enters the page already carrying the ink's properties.
                applyPropertiesToAnnotation(inkAnnotation, replacementAnnotation);
                // Update annotation list
                final AnnotationProviderImpl annotationProvider =
                    document.getAnnotationProvider();
                // Removal of the ink, insertion of the shape and the fragment notification all run
                // inside one compound edit action of the provider.
                annotationProvider.createCompoundEditForAction(() -> {
                    annotationProvider.removeAnnotationFromPage(inkAnnotation);
                    annotationProvider.addAnnotationToPage(replacementAnnotation);
                    handler.getFragment().notifyAnnotationHasChanged(replacementAnnotation);
                });
            }, (throwable) -> {
                // Errors from detection, transformation or the page update are logged here instead
                // of being passed on.
                PdfLog.e(LOG_TAG, throwable, "Could not perform magic ink transformation");
            });
    }

    /**
     * Apply the ink annotation properties to the shape annotation
     *
     * @param inkAnnotation The ink annotation that may have different properties
     * @param shapeAnnotation The newly created shape annotation that will be added to the document
     */
    private void applyPropertiesToAnnotation(
        @NonNull InkAnnotation inkAnnotation, @NonNull ShapeAnnotation shapeAnnotation) {
        // Only fill color, alpha, border width and border color are carried over, and every other
        // property stays as the shape already has it.
        shapeAnnotation.setFillColor(inkAnnotation.getFillColor());
        shapeAnnotation.setAlpha(inkAnnotation.getAlpha());
        shapeAnnotation.setBorderWidth(inkAnnotation.getBorderWidth());
        shapeAnnotation.setBorderColor(inkAnnotation.getBorderColor());
    }
}
