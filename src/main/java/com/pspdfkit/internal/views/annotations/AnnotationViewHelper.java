package com.pspdfkit.internal.views.annotations;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Helper class which contains methods to query information from annotation views and annotations.
 */
public class AnnotationViewHelper {

    /**
     * Only these types honour no-zoom. Any other annotation always gets noZoom false and TOP_LEFT
     * placement, even when it carries the NOZOOM flag.
     */
    private static final EnumSet<AnnotationType> ANNOTATION_TYPES_SUPPORTING_NO_ZOOM = EnumSet.of(
            AnnotationType.NOTE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.STAMP,
            AnnotationType.FREETEXT
    );

    /**
     * Returns a color that can be used as the background for a certain BlendMode.
     */
    @ColorInt
    public static int getBackgroundColorForBlendMode(@NonNull BlendMode blendMode) {
        // White under MULTIPLY and black under SCREEN leave the drawn colours unchanged. Every
        // other mode gets a fully transparent background.
        switch (blendMode) {
            case MULTIPLY:
                return 0xFFFFFFFF;
            case SCREEN:
                return 0xFF000000;
            case NORMAL:
            case DARKEN:
            case LIGHTEN:
            case OVERLAY:
            default:
                return 0x00000000;
        }
    }

    @NonNull
    private static RectF getBoundingBox(@NonNull final List<? extends Annotation> annotations) {
        // An empty list yields an all-zero rect rather than null, so the caller still writes it
        // into pageRect.
        if (annotations.isEmpty()) {
            return new RectF();
        }
        final ArrayList<RectF> boundingBoxes = new ArrayList<>(annotations.size());
        for (final Annotation annotation : annotations) {
            boundingBoxes.add(annotation.getBoundingBox());
        }
        return MathUtils.createPdfRectUnion(boundingBoxes);
    }

    /**
     * Swaps MULTIPLY and SCREEN; any other blend mode is returned unchanged.
     */
    public static BlendMode getInvertedBlendMode(BlendMode blendMode) {
        if (blendMode == BlendMode.MULTIPLY) {
            return BlendMode.SCREEN;
        } else if (blendMode == BlendMode.SCREEN) {
            return BlendMode.MULTIPLY;
        }

        return blendMode;
    }

    /**
     * Returns a {@link Paint} instance (resetting the given one if present) with the XferMode for the blend mode.
     */
    @NonNull
    public static Paint getPaintForBlendMode(@Nullable Paint paint, @NonNull BlendMode blendMode) {
        // Resetting a reused paint drops any xfermode or other state left from an earlier blend
        // mode.
        if (paint == null) {
            paint = new Paint();
        } else {
            paint.reset();
        }

        // NORMAL keeps the paint's default xfermode. No explicit mode is set for it.
        if (blendMode != BlendMode.NORMAL) {
            paint.setXfermode(new PorterDuffXfermode(getXferModeForBlendMode(blendMode)));
        }

        return paint;
    }

    /**
     * Get an updated instance of {@link OverlayLayoutParams} for the currently set {@link AnnotationView}.
     *
     * @param annotationView The annotation view to generate the layout params for.
     * @param isNoZoom       Whether the no-zoom layout should be used for annotation types that support it.
     * @return An instance of {@link OverlayLayoutParams} generated with pageRect set to the correct absolute bounds and flags
     * set up according to the specified properties.
     */
    @NonNull
    public static OverlayLayoutParams getUpdatedLayoutParams(@NonNull AnnotationView annotationView, boolean isNoZoom) {
        final OverlayLayoutParams overlayLayoutParams;
        // The view's existing params object is updated in place. Fields this method does not set,
        // such as noZoom for groups, keep their old values.
        if (annotationView.asView().getLayoutParams() instanceof OverlayLayoutParams) {
            overlayLayoutParams = (OverlayLayoutParams) annotationView.asView().getLayoutParams();
        } else {
            overlayLayoutParams = new OverlayLayoutParams();
        }
        RectF boundingBox = null;
        // If we're handling a view group of some kind, we should synthesize its bounding box from the children.
        if (annotationView instanceof AnnotationViewGroup) {
            // Groups take the union of their children's bounding boxes. Their noZoom and
            // layoutPosition are left untouched.
            boundingBox = getBoundingBox(((AnnotationViewGroup) annotationView).getAnnotations());
        } else {
            final Annotation annotation = annotationView.getAnnotation();
            // With no bound annotation, pageRect and both flags are left unchanged.
            if (annotation != null) {
                boundingBox = annotation.getBoundingBox();
                // For example, a STAMP with the NOZOOM flag gets noZoom true and CENTER even when
                // isNoZoom is false. An INK annotation with the same flag gets false and TOP_LEFT.
                final boolean forceNoZoomState = isNoZoomSupported(annotation) && (isNoZoom || annotation.hasFlag(AnnotationFlags.NOZOOM));
                overlayLayoutParams.noZoom = forceNoZoomState;
                overlayLayoutParams.layoutPosition = forceNoZoomState ? OverlayLayoutParams.LayoutPosition.CENTER : OverlayLayoutParams.LayoutPosition.TOP_LEFT;
            }
        }

        // We only set the pageRect if the boundingBox was not null. Otherwise we don't touch whatever we have here.
        if (boundingBox != null) overlayLayoutParams.pageRect.set(boundingBox);
        return overlayLayoutParams;
    }

    @NonNull
    public static PorterDuff.Mode getXferModeForBlendMode(@NonNull BlendMode blendMode) {
        switch (blendMode) {
            case MULTIPLY:
                return PorterDuff.Mode.MULTIPLY;
            case SCREEN:
                return PorterDuff.Mode.SCREEN;
            case LIGHTEN:
                return PorterDuff.Mode.LIGHTEN;
            case DARKEN:
                return PorterDuff.Mode.DARKEN;
            case OVERLAY:
                return PorterDuff.Mode.OVERLAY;
            case NORMAL:
            default:
                return PorterDuff.Mode.SRC;
        }
    }

    private static boolean isNoZoomSupported(@NonNull final Annotation annotation) {
        return ANNOTATION_TYPES_SUPPORTING_NO_ZOOM.contains(annotation.getType());
    }

    /**
     * Updates the associated internal layout params for one {@link AnnotationView}.
     *
     * @param annotationView the view to update, required.
     */
    public static void refreshLayoutParams(@NonNull AnnotationView annotationView) {
        // Passing false lets only the annotation's own NOZOOM flag enable no-zoom.
        annotationView.asView().setLayoutParams(getUpdatedLayoutParams(annotationView, false));
    }

    /**
     * Writes the page rect of one {@link AnnotationView} into the given {@link PageRect}.
     *
     * @param annotationView the view to read the page rect for, required.
     * @param pageRect       the rect receiving the page rect.
     */
    public static void updatePageRect(@NonNull AnnotationView annotationView, @NonNull PageRect pageRect) {
        // This also updates the view's current params in place when they are OverlayLayoutParams.
        // Only the page rect is copied out.
        pageRect.set(getUpdatedLayoutParams(annotationView, false).pageRect);
    }
}
