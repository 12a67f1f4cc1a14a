/*
 * Decides which annotation types and annotations may be shown in overlay mode by checking
 * membership in a fixed set of supported types and then the license features reported by Modules.
 * Both sanitize methods and the low-memory check all go through supportsAnnotationOverlay for that
 * decision. Types with no rendered annotation view (note, file, free text, sound) form the
 * low-memory subset. Note, file and sound are always kept, whatever the license.
 */
package com.pspdfkit.internal.views.page.helpers;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class OverlayModeUtils {
    /**
     * Annotation types which can be shown in overlay mode.
     */
    public static final EnumSet<AnnotationType> OVERLAY_ANNOTATION_TYPES = EnumSet.noneOf(AnnotationType.class);

    /**
     * Annotation types that are always supported and always added in overlay mode.
     */
    public static final EnumSet<AnnotationType> DEFAULT_OVERLAY_TYPES;

    static {
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.HIGHLIGHT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.STRIKEOUT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.UNDERLINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SQUIGGLY);

        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.FREETEXT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.NOTE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.STAMP);

        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.INK);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.LINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SQUARE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.CIRCLE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.POLYGON);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.POLYLINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.FILE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SOUND);

        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.WIDGET);

        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.REDACT);

        // Every default type is also in the overlay set above, so supportsAnnotationOverlay
        // accepts it before any license check.
        DEFAULT_OVERLAY_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE, AnnotationType.SOUND);
    }

    /**
     * Keeps only the given types that have no rendered view and does not check support, so for
     * example {INK, NOTE, FREETEXT} yields {NOTE, FREETEXT}.
     */
    @NonNull
    public static EnumSet<AnnotationType> getLowMemoryAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> annotationTypesForOverlayMode) {
        final EnumSet<AnnotationType> lowMemoryAnnotationOverlayTypes = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : annotationTypesForOverlayMode) {
            if (!hasRenderedAnnotationView(annotationType)) {
                lowMemoryAnnotationOverlayTypes.add(annotationType);
            }
        }
        return lowMemoryAnnotationOverlayTypes;
    }

    /**
     * Returns false only for note, file, free text and sound; every other type, including ones not
     * allowed in overlay mode, counts as having a rendered view.
     */
    public static boolean hasRenderedAnnotationView(@NonNull AnnotationType type) {
        return !(type == AnnotationType.NOTE ||
                type == AnnotationType.FILE ||
                type == AnnotationType.FREETEXT ||
                type == AnnotationType.SOUND);
    }

    /**
     * Drops unsupported types and then adds the defaults, so the result is never empty: an empty
     * input gives {NOTE, FILE, SOUND}, and {INK, WIDGET} without the forms feature but with
     * editing rights gives {INK, NOTE, FILE, SOUND}.
     */
    @NonNull
    public static EnumSet<AnnotationType> sanitizeAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> annotationTypesForOverlayMode) {
        final EnumSet<AnnotationType> sanitizedTypes = EnumSet.noneOf(AnnotationType.class);
        // Keep only the supported types.
        for (AnnotationType annotationType : annotationTypesForOverlayMode) {
            if (supportsAnnotationOverlay(annotationType)) {
                sanitizedTypes.add(annotationType);
            }
        }
        // Always add the default types.
        sanitizedTypes.addAll(DEFAULT_OVERLAY_TYPES);
        return sanitizedTypes;
    }

    /**
     * Filters by type and keeps the input order; unlike the type variant, it adds nothing.
     */
    @NonNull
    public static List<Annotation> sanitizeAnnotationsForOverlayMode(@NonNull List<Annotation> annotations) {
        final List<Annotation> sanitizedAnnotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (supportsAnnotationOverlay(annotation)) {
                sanitizedAnnotations.add(annotation);
            }
        }
        return sanitizedAnnotations;
    }

    public static boolean supportsAnnotationOverlay(@NonNull Annotation annotation) {
        return supportsAnnotationOverlay(annotation.getType());
    }

    /**
     * True only for supported types without a rendered view, so free text qualifies only when the
     * editing license check passes.
     */
    public static boolean supportsLowMemoryAnnotationOverlay(@NonNull Annotation annotation) {
        return supportsAnnotationOverlay(annotation) && !hasRenderedAnnotationView(annotation.getType());
    }

    /**
     * Checks run in order: types outside the overlay set fail, defaults pass without a license,
     * widgets need the forms feature, and every other type needs annotation or signature editing
     * rights.
     */
    public static boolean supportsAnnotationOverlay(@NonNull AnnotationType annotationTypes) {
        if (!OVERLAY_ANNOTATION_TYPES.contains(annotationTypes)) {
            return false;
        }

        if (DEFAULT_OVERLAY_TYPES.contains(annotationTypes)) {
            return true;
        }

        if (annotationTypes == AnnotationType.WIDGET) {
            return Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS);
        }

        return Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense();
    }
}
