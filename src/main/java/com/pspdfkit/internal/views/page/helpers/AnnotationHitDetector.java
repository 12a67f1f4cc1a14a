package com.pspdfkit.internal.views.page.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.w0_2;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.core.NativeConvertersKt;
import com.pspdfkit.internal.jni.NativeAnnotationHitDetectionOptions;
import com.pspdfkit.internal.jni.NativeAnnotationType;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Finds annotations under a touch point or inside a rectangle on one page, caching the last
 * single-point result.
 */
public class AnnotationHitDetector {

    private static final ArrayList<NativeAnnotationType> ALL_ANNOTATION_TYPES = new ArrayList<>();

    @NonNull
    private List<? extends Annotation> touchableAnnotations = Collections.emptyList();
    @NonNull
    private final w0_2<Annotation> touchableAnnotationsSparseArray = new w0_2<>();

    /**
     * The last touch point in PDF coordinates and its full result are read and written only under
     * this object's lock.
     */
    @NonNull
    private final PointF cachedTouchPoint = new PointF();
    @NonNull
    private final List<Annotation> cachedTouchResult = new ArrayList<>();

    @Nullable
    private final InternalPdfDocument document;
    @NonNull
    private final EnumSet<AnnotationType> excludedAnnotationTypes;
    private final int minEditableTouchSize;

    public AnnotationHitDetector(
            @NonNull Context context,
            @Nullable InternalPdfDocument document,
            @Nullable EnumSet<AnnotationType> excludedAnnotationTypes) {
        this(document, context.getResources().getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size), excludedAnnotationTypes);
    }

    public AnnotationHitDetector(
            @Nullable InternalPdfDocument document,
            int minEditableTouchSize,
            @Nullable EnumSet<AnnotationType> excludedAnnotationTypes) {
        this.document = document;
        this.minEditableTouchSize = minEditableTouchSize;
        // Copy the set so if the caller tries to modify it afterwards, we won't freak out.
        this.excludedAnnotationTypes = excludedAnnotationTypes == null
                ? EnumSet.noneOf(AnnotationType.class)
                : EnumSet.copyOf(excludedAnnotationTypes);
    }

    /**
     * Returns a copy of the given list, or a list holding only its first element if not all results are requested.
     */
    @NonNull
    private List<Annotation> createResult(@NonNull List<Annotation> annotations, boolean getAll) {
        // Results are always new lists, so callers never hold the cached list that the next touch
        // rewrites.
        if (getAll) {
            return new ArrayList<>(annotations);
        } else {
            return annotations.size() == 0 ? Collections.emptyList() : Collections.singletonList(annotations.get(0));
        }
    }

    /**
     * Dereferences document, so callers must check touchTargetsAvailable first, which requires it
     * to be non-null.
     */
    @NonNull
    private List<Annotation> getTouchedAnnotationsFromPdfRect(RectF pdfRect, float touchSizePdf) {
        // If the touch targets are empty, skip touch target lookup.
        List<Annotation> usableAnnotations = getUsableAnnotations();
        if (usableAnnotations.isEmpty()) {
            return Collections.emptyList();
        }

        // touchSizePdf comes from minEditableTouchSize for view-based lookups and is 0 for PDF
        // rectangles.
        NativeAnnotationHitDetectionOptions options = new NativeAnnotationHitDetectionOptions(
                ALL_ANNOTATION_TYPES, touchSizePdf, true
        );

        return NativeConvertersKt.nativeAnnotationPagerToAnnotationList(
                document.getPdfObjectsHitDetector().filterAndSortAnnotationsAtPdfRect(
                        NativeConvertersKt.annotationListToNativeAnnotationPager(usableAnnotations),
                        pdfRect,
                        options
                ),
                touchableAnnotationsSparseArray);
    }

    private float getTransformedTouchSize(Matrix matrix) {
        return TransformationUtils.convertViewSizeToPdfSize(minEditableTouchSize, matrix);
    }

    /**
     * Returns the touchable annotations that are rendered and attached.
     */
    private List<Annotation> getUsableAnnotations() {
        List<Annotation> usableAnnotations = new ArrayList<>(touchableAnnotations.size());
        Iterator<? extends Annotation> iterator = touchableAnnotations.iterator();
        while (iterator.hasNext()) {
            Annotation annotation = iterator.next();
            // Excluded, unrendered or detached annotations are never hit candidates.
            if (isRendered(annotation) && annotation.isAttached()) {
                usableAnnotations.add(annotation);
            }
        }
        return usableAnnotations;
    }

    private boolean touchTargetsAvailable() {
        return !touchableAnnotations.isEmpty() && document != null;
    }

    /**
     * @return Null if the annotation is null or not part of a group with several members, otherwise the members of its group.
     */
    @Nullable
    List<Annotation> getAllMembersOfGroup(@Nullable Annotation a) {
        if (a == null) return null;
        return getAllMembersOfGroup(a.getGroup());
    }

    /**
     * @return The touched annotation. If no annotation is touched, returns null.
     */
    @Nullable
    public Annotation getTouchedAnnotation(@NonNull MotionEvent event, @NonNull Matrix matrix) {
        // Only the first of the sorted hits is requested.
        return Utilities.firstOrNull(getTouchedAnnotations(event.getX(), event.getY(), matrix, false));
    }

    /**
     * @return All touched annotations. If no annotation is touched, returns an empty list.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(@NonNull MotionEvent event, @NonNull Matrix matrix) {
        return getTouchedAnnotations(event.getX(), event.getY(), matrix, true);
    }

    /**
     * Returns the annotations touched by the given rectangle.
     *
     * @param pdfRect Rectangle to search within in PDF coordinate space.
     * @return A list of touched annotations.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotationsForRectangle(@NonNull RectF pdfRect) {
        if (!touchTargetsAvailable()) return Collections.emptyList();
        // The rectangle is already in PDF coordinates and gets no touch size.
        return getTouchedAnnotationsFromPdfRect(pdfRect, 0);
    }

    /**
     * @return True if this annotation should be rendered, false if not.
     */
    public boolean isRendered(@NonNull Annotation annotation) {
        return !excludedAnnotationTypes.contains(annotation.getType()) && PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Sets the touchable annotations on the page. Cached touch results are cleared.
     */
    public void setTouchableAnnotations(@NonNull List<? extends Annotation> touchableAnnotations) {
        this.touchableAnnotations = touchableAnnotations;

        for (Annotation annotation : touchableAnnotations) {
            // Only annotations with a native counterpart are registered, keyed by its identifier.
            if (annotation.getInternal().getNativeAnnotation() != null) {
                touchableAnnotationsSparseArray.n(annotation.getInternal().getNativeAnnotation().getIdentifier(), annotation);
            }
        }
        // The cache refers to the previous annotation list, so it is reset.
        synchronized (this) {
            cachedTouchPoint.set(0, 0);
            cachedTouchResult.clear();
        }
    }

    /**
     * @param group The name of the group.
     * @return The members of the group if we have an actual group, null otherwise.
     */
    @Nullable
    List<Annotation> getAllMembersOfGroup(@Nullable String group) {
        if (group == null) return null;
        List<Annotation> annotations = getUsableAnnotations();
        List<Annotation> groupAnnotations = new ArrayList<>(annotations.size());
        for (Annotation ann : annotations) {
            if (group.equals(ann.getGroup())) {
                groupAnnotations.add(ann);
            }
        }
        // Fewer than two members count as no group and yield null.
        boolean hasGroup = groupAnnotations.size() > 1;
        return hasGroup ? groupAnnotations : null;
    }

    /**
     * Performs a touch test with a rectangle. All annotations in this rectangle will be returned.
     *
     * @param rectArgb The rectangle to search within.
     * @param matrix   The current view matrix, used to compute the touch size.
     * @return A list of annotations in this rectangle. This list will be empty, if no annotations were found.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(@NonNull RectF rectArgb, @NonNull Matrix matrix) {
        if (!touchTargetsAvailable()) return Collections.emptyList();
        // rectArgb is used unconverted as the PDF rectangle; the matrix only sets the touch size.
        return getTouchedAnnotationsFromPdfRect(rectArgb, getTransformedTouchSize(matrix));
    }

    /**
     * Performs a touch test. If no annotation is found for this touch test, an empty list is returned. Otherwise,
     * if multiple annotations are found, all are returned.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(float x, float y, @NonNull Matrix matrix, boolean getAll) {
        if (!touchTargetsAvailable()) return Collections.emptyList();

        final PointF touchPoint = new PointF(x, y);
        TransformationUtils.convertViewPointToPdfPoint(touchPoint, matrix);

        // A 1x1 PDF-unit rectangle at the converted point; the touch size is passed to the native
        // lookup separately.
        final RectF hitRect = new RectF(touchPoint.x, touchPoint.y, touchPoint.x + 1f, touchPoint.y + 1f);

        synchronized (this) {
            // A repeated touch at the same PDF point reuses the last result without a native
            // lookup.
            if (cachedTouchPoint.equals(touchPoint)) {
                return createResult(cachedTouchResult, getAll);
            }
        }
        // The native lookup runs outside the lock. If two threads race, the later result
        // overwrites the cache.
        final List<Annotation> result = getTouchedAnnotationsFromPdfRect(hitRect, getTransformedTouchSize(matrix));
        synchronized (this) {
            cachedTouchPoint.set(touchPoint);
            cachedTouchResult.clear();
            cachedTouchResult.addAll(result);
            return createResult(cachedTouchResult, getAll);
        }
    }
}
