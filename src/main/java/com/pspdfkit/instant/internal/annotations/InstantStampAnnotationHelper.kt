@file:JvmName("InstantStampAnnotationHelper")

package com.pspdfkit.instant.internal.annotations

import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.instant.internal.annotations.resources.InstantAnnotationBitmapResource
import com.pspdfkit.instant.internal.assets.InstantAssetProvider
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.annotations.resources.AnnotationBitmapResource
import com.pspdfkit.internal.annotations.resources.AnnotationResource
import com.pspdfkit.internal.jni.NativeAnnotation

/** This method should be run before attaching a native annotation to the document.
 * It will take the title and content properties from the annotation and set them to the values
 * of the native annotation.
 */
fun beforeAttachingNativeAnnotation(
    stampAnnotation: StampAnnotation,
    annotationProvider: AnnotationProviderImpl,
    nativeAnnotation: NativeAnnotation
) {
    val annotationTitle = stampAnnotation.title
    // Property 4000 holds the content.
    val annotationContent = stampAnnotation.internal.properties.getString(4000)
    // Abort if both are not set.
    if (annotationTitle == null && annotationContent == null) {
        // Nothing is written when both are null; if only one is set, both keys are still put, the
        // unset one with null.
        return
    }
    val propertyMap = AnnotationPropertyMap()
    // Property 6002 holds the title.
    propertyMap.put(6002, annotationTitle)
    propertyMap.put(4000, annotationContent)
    propertyMap.syncPropertiesToNativeAnnotation(annotationProvider, nativeAnnotation)
}

/**
 * Swap the [AnnotationResource] with an Instant version.
 */
fun injectInstantBitmapResource(
    stampAnnotation: StampAnnotation,
    assetProvider: InstantAssetProvider
) {
    val annotationBitmapResource = stampAnnotation.internal.annotationResource
    // Both conditions must hold, so a stamp without a bitmap throws even if it carries some other
    // resource.
    if (!stampAnnotation.hasBitmap() || annotationBitmapResource == null) {
        throw UnsupportedOperationException(
            "Instant does not support standard stamps, only image stamps are supported."
        )
    }

    // The cast assumes any resource on a bitmap stamp is an AnnotationBitmapResource; any other
    // type fails here with ClassCastException.
    val newAnnotationBitmapResource = InstantAnnotationBitmapResource.fromAnnotationBitmapResource(
        annotationBitmapResource as AnnotationBitmapResource,
        assetProvider
    )
    stampAnnotation.internal.annotationResource = newAnnotationBitmapResource
}

/**
 * Performs any Instant-specific pre-processing.
 *
 * @return True, if the bitmap resource was replaced with an Instant one.
 */
fun onBeforeSyncPropertiesToNativeAnnotation(
    stampAnnotation: StampAnnotation,
    assetProvider: InstantAssetProvider
): Boolean {
    // The !is check keeps this idempotent: once the resource is an Instant one, later calls leave
    // it alone and return false.
    if (stampAnnotation.hasBitmap() &&
        stampAnnotation.internal.annotationResource !is InstantAnnotationBitmapResource
    ) {
        injectInstantBitmapResource(stampAnnotation, assetProvider)
        return true
    }
    return false
}
