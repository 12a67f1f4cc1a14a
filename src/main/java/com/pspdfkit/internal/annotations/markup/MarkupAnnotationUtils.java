package com.pspdfkit.internal.annotations.markup;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.RectUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public final class MarkupAnnotationUtils {

    /**
     * Name set on the default annotation that is returned when no overlapping markup annotation exists.
     */
    public static final String BASE_RECT_DEFAULT_NAME = "com.pspdfkit.internal.annotations.markup.default-rect-name";

    /**
     * These are the annotation types getOverlappingMarkupAnnotation accepts.
     */
    private static final EnumSet<AnnotationType> markupTypes =
        EnumSet.of(AnnotationType.REDACT, AnnotationType.HIGHLIGHT, AnnotationType.SQUIGGLY, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE);

    /**
     * The default instance for a markup annotation.
     */
    public static final BaseRectsAnnotation defaultBaseAnnotation = new UnderlineAnnotation(0, Collections.<RectF> emptyList());

    /**
     * Returns an existing markup annotation on the specified page if one exists and returns {@link #defaultBaseAnnotation} if not.
     * <p>
     * To be considered overlapping an annotation must intersect with at least one rectangle contained in rects.
     * <p>
     * Be aware that this does a blocking call to the document so do not call this on the ui thread.
     *
     * @param annotationType the type of the markup annotation.
     * @param rects          A list of {@link RectF} in PDF document coordinates the generated annotation must match with.
     * @return The overlapping annotation or {@link #defaultBaseAnnotation} if none were found.
     */
    public static BaseRectsAnnotation getOverlappingMarkupAnnotation(@NonNull PdfDocument document, @IntRange(from = 0L) int page, @NonNull AnnotationType annotationType,
                                                                     @ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float alpha, @NonNull final List<RectF> rects) {
        // Only the five types in markupTypes are accepted; any other type throws before the
        // document is queried.
        if (!markupTypes.contains(annotationType)) {
            throw new IllegalArgumentException(String.format("The passed annotation type (%s) is not a markup annotation (%s)", annotationType, markupTypes));
        }

        // This name marks the returned default instance, so it can be told apart from a real
        // match.
        defaultBaseAnnotation.setName(BASE_RECT_DEFAULT_NAME);

        return document.getAnnotationProvider()
                       .getAnnotationsAsync(page)
                       .x2(Observable::d3)
                       .r2(annotation -> {
                           // There is no cast exception possible here because we make sure, the annotation types are right.
                           if (annotation.getType() == annotationType) {
                               final BaseRectsAnnotation markupAnnotation = (BaseRectsAnnotation)annotation;
                               // Only annotations with the same color and alpha are considered.
                               if (markupAnnotation.getColor() == color && markupAnnotation.getAlpha() == alpha) {
                                   // Check if there are intersecting rects and stop as soon as we find one.
                                   boolean containsList = false;

                                   RectF boundingBox = markupAnnotation.getBoundingBox();
                                   // Annotation bounds are in PDF coordinates, where top is above
                                   // bottom. Sorting makes left <= right and top <= bottom, which
                                   // RectF.intersects needs. For example, top 700 and bottom 680
                                   // become top 680 and bottom 700.
                                   boundingBox.sort();
                                   RectF tempRect = new RectF();
                                   for (RectF rect : rects) {
                                       // Each input rect is copied into tempRect before sorting,
                                       // so the caller's rects are not reordered.
                                       tempRect.set(rect);
                                       tempRect.sort();
                                       // The comparison is strict, so rects that only share an
                                       // edge do not count as overlapping.
                                       if (RectF.intersects(tempRect, boundingBox)) {
                                           containsList = true;
                                           break;
                                       }
                                   }

                                   if (containsList) {
                                       return true;
                                   }
                               }
                           }
                           // An empty rects list never matches anything, so the default annotation
                           // comes back.
                           return false;
                       })
                       .a0(BaseRectsAnnotation.class)
                       .h(defaultBaseAnnotation);
    }

    /**
     * Appends the newRects to the existing rects of the annotation and removes rects contained in others.
     *
     */
    public static void mergeRectsIntoAnnotation(@NonNull BaseRectsAnnotation annotation, @NonNull List<RectF> newRects) {

        List<RectF> existingRects = annotation.getRects();

        // Protect against missing rects.
        if (existingRects == null) {
            // If the annotation has no rects, it is left unchanged and newRects are dropped.
            return;
        }

        List<RectF> mergedRects = RectUtils.copyList(existingRects);
        mergedRects.addAll(RectUtils.copyList(newRects));

        // Per this method's contract, rects covered by other rects in the combined list are
        // dropped here.
        RectUtils.removeContainedPdfRects(mergedRects);

        // The annotation's rects are replaced with the merged list, not appended to.
        annotation.setRects(mergedRects);
    }
}
