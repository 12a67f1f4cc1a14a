/*
 * Draws a single annotation into a bitmap supplied by the caller and returns that same bitmap
 * wrapped in an RxJava Single. Both public methods first clear the bitmap to transparent, then
 * call the native renderer. renderAnnotation draws the annotation's attached native object after
 * pushing its pending property edits to native. renderAppearanceStream draws an appearance stream
 * that an AppearanceStreamGenerator produces for the annotation. Both convert the public render
 * configuration through the private helper at the end of the class.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.DataProviderShim;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationRenderer;
import com.pspdfkit.internal.jni.NativeAnnotationRenderingConfig;
import com.pspdfkit.internal.jni.NativeFormRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringTraceNames;

import io.reactivex.rxjava3.core.Single;

import java.util.EnumSet;

public class AnnotationRenderer {

    /**
     * Renders the specified annotation on a transparent bitmap using the provided render configuration.
     *
     * @param annotation             The annotation to render
     * @param renderToBitmap         Bitmap to render the annotation in.
     * @param annotationRenderConfig Configuration that defines how to render the annotation.
     * @return The provided renderToBitmap updated with the rendered image
     */
    @NonNull
    public static Single<Bitmap> renderAnnotation(
            @NonNull InternalPdfDocument document,
            @NonNull Annotation annotation,
            @NonNull Bitmap renderToBitmap,
            @NonNull AnnotationRenderConfiguration annotationRenderConfig) {

        // The map step only runs when the Single is subscribed, and it runs on the subscribing
        // thread. The observeOn at the end moves only the delivery of the finished bitmap to the
        // document's metadata scheduler, not the drawing itself.
        return Single.just(renderToBitmap)
                .map(bitmap -> {
                    // Transparent background.
                    bitmap.setHasAlpha(true);
                    // setHasAlpha(true) makes the bitmap keep transparency, and eraseColor(0) sets
                    // every pixel to fully transparent ARGB 0. Without this, old content in a
                    // reused bitmap would show around the annotation.
                    bitmap.eraseColor(0);

                    NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
                    // A missing native annotation means it is not attached to a page. Throwing
                    // inside map makes the Single emit an error instead of throwing at the call
                    // site.
                    if (nativeAnnotation == null) {
                        throw new IllegalStateException("Can't render annotations that aren't attached to a document page!");
                    }

                    // The trace name is built from the annotation type, so timings are grouped per
                    // annotation type.
                    final PerformanceMonitoringDispatcher.TraceDispatcher trace =
                            Modules.getPerformanceMonitoring().trace(PerformanceMonitoringTraceNames.annotationRendering(annotation.getType()));
                    trace.start();

                    // This must happen before drawAnnotation, because the native renderer draws
                    // from the native annotation's properties. Without it, edits made on the Java
                    // side but not yet synced would be missing from the bitmap.
                    annotation.getInternal().syncPropertiesToNativeAnnotation();

                    // The target area starts at 0,0 and spans the bitmap's full width and height,
                    // so the annotation is scaled to fill the whole bitmap.
                    NativeAnnotationRenderer.drawAnnotation(
                            nativeAnnotation,
                            bitmap,
                            0,
                            0,
                            renderToBitmap.getWidth(),
                            renderToBitmap.getHeight(),
                            renderConfigurationToNativeRenderConfiguration(annotationRenderConfig));

                    trace.stop();
                    return bitmap;
                })
                .observeOn(document.getMetadataScheduler(5));
    }

    /**
     * Renders the specified annotation's appearance stream on a transparent bitmap using the provided render configuration.
     *
     * @param appearanceStreamGenerator Generator for the layout of the annotation.
     * @param annotation                The annotation to render
     * @param renderToBitmap            Bitmap to render the annotation into.
     * @param annotationRenderConfig    Configuration that defines how to render the annotation.
     * @return The provided renderToBitmap updated with the rendered image
     */
    @NonNull
    public static Single<Bitmap> renderAppearanceStream(
            @NonNull AppearanceStreamGenerator appearanceStreamGenerator,
            @NonNull Annotation annotation,
            @NonNull Bitmap renderToBitmap,
            @NonNull AnnotationRenderConfiguration annotationRenderConfig) {
        return Single.just(renderToBitmap)
                .map(
                        bitmap -> {
                            // Transparent background.
                            bitmap.setHasAlpha(true);
                            bitmap.eraseColor(0);

                            // When the generator declines this annotation, the caller gets the
                            // bitmap back already cleared, so the result is fully transparent
                            // rather than an error.
                            if (!appearanceStreamGenerator.shouldUseGeneratorForAnnotation(annotation)) {
                                return renderToBitmap;
                            }

                            // An empty EnumSet asks the generator for the stream with no
                            // generation options.
                            final DataProvider dataProvider =
                                    appearanceStreamGenerator.getDataProviderForAnnotation(
                                            annotation, EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class));

                            if (dataProvider == null) {
                                throw new IllegalStateException("Can't generate data provider for AP stream");
                            }

                            // The stream is drawn relative to the annotation's bounding box and
                            // fills the whole bitmap from 0,0. The provider is wrapped in
                            // DataProviderShim before it is handed to the native renderer.
                            NativeAnnotationRenderer.drawRawAPStream(
                                    new DataProviderShim(dataProvider),
                                    0,
                                    annotation.getBoundingBox(),
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    renderConfigurationToNativeRenderConfiguration(annotationRenderConfig));

                            // This Single has no observeOn, so the result is delivered on the
                            // thread that subscribed.
                            return renderToBitmap;
                        });
    }

    /**
     * Copies the four form colours and the sign-here flag into the native form config, then the
     * grayscale, invert and redact-as-redacted flags. The three literal booleans between them are
     * fixed whatever the configuration says.
     */
    @NonNull
    private static NativeAnnotationRenderingConfig renderConfigurationToNativeRenderConfiguration(
            @NonNull AnnotationRenderConfiguration annotationRenderConfig) {
        return new NativeAnnotationRenderingConfig(
                new NativeFormRenderingConfig(
                        annotationRenderConfig.formHighlightColor,
                        annotationRenderConfig.formRequiredFieldBorderColor,
                        annotationRenderConfig.signHereOverlayBackgroundColor,
                        annotationRenderConfig.formItemHighlightColor,
                        annotationRenderConfig.showSignHereOverlay),
                annotationRenderConfig.toGrayscale,
                annotationRenderConfig.invertColors,
                false,
                true,
                false,
                annotationRenderConfig.drawRedactAsRedacted);
    }
}
