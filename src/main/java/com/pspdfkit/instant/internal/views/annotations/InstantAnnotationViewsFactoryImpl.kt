/*
 * Builds annotation views for the Instant fragment. Stamp annotations that carry a bitmap get
 * pooled InstantAssetAnnotationView instances, and every other annotation goes to the base
 * factory. The three overrides must agree on this split: creation takes views from the pool and
 * registers rendered ones, the compatibility check accepts such stamps only in that view type, and
 * recycling returns that view type to the same pool and unregisters it. A document must be loaded
 * before any view is created.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.content.Context
import androidx.annotation.CallSuper
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

@StabilityInferred(parameters = 0)
internal class InstantAnnotationViewsFactoryImpl(context: Context, fragment: InstantPdfFragment, configuration: PdfConfiguration) :
    AnnotationViewsFactoryImpl(context, fragment, configuration) {
    /**
     * Pool shared by createAnnotationView and recycleAnnotationView, and it only ever holds
     * InstantAssetAnnotationView instances.
     */
    private val imageStampAnnotationViewRecycler: Recycler<InstantAssetAnnotationView> = Recycler<InstantAssetAnnotationView>(3)

    public override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy
    ): AnnotationView<*> {
        // The document is read before the stamp check, so creation throws while no document is
        // loaded, even for annotations the base factory would handle.
        val document: PdfDocument? = pdfFragment.getDocument()
        if (document == null) {
            throw IllegalStateException("Annotation view can be created only while document is loaded!")
        }

        // The cast is only reached after the type check passes, because && short-circuits.
        if (annotation.getType() == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            // Stamp annotation view with a bitmap background.
            val newAnnotationView: InstantAssetAnnotationView =
                imageStampAnnotationViewRecycler.get {
                    // The lambda supplies a new view when the pool hands none out, and that view
                    // is bound to the loaded document.
                    InstantAssetAnnotationView(context, configuration, document)
                }
            // A pooled view may still hold an earlier annotation, so assigning here rebinds it
            // before it is returned.
            newAnnotationView.annotation = annotation

            // Only rendered views are tracked, and recycleAnnotationView removes them again from
            // the same list.
            if (isRenderedAnnotationView(newAnnotationView)) {
                renderedAnnotationViews.add(newAnnotationView)
            }
            return newAnnotationView
        } else {
            return super.createAnnotationView(annotation, annotationRenderStrategy)
        }
    }

    /**
     * A view with no annotation is never compatible and returns false.
     */
    public override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        val annotation: Annotation? = annotationView.annotation
        if (annotation != null) {
            if (annotation.getType() == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
                // A stamp with a bitmap counts as compatible only inside
                // InstantAssetAnnotationView.
                return annotationView is InstantAssetAnnotationView

            }
            return super.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)
        }
        return false
    }

    @CallSuper
    public override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // View types here should match view types from createAnnotationView.
        if (annotationView is InstantAssetAnnotationView) {
            // The view goes back to the pool and leaves the rendered list, which mirrors what
            // createAnnotationView added.
            imageStampAnnotationViewRecycler.recycle(annotationView)
            renderedAnnotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }
}
