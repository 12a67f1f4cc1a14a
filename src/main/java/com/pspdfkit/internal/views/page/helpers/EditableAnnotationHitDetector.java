package com.pspdfkit.internal.views.page.helpers;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.PresentationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Hit detector that takes into account annotation types and an optional filter to decide which annotations are
 * eligible as touch targets.
 */
public class EditableAnnotationHitDetector {

    //region Annotation Filter

    public interface AnnotationFilter {
        /**
         * Return true to keep the annotation as a touch target.
         */
        boolean filter(@NonNull Annotation annotation);
    }

    //endregion

    @NonNull
    private final AnnotationHitDetector hitDetector;

    @NonNull
    private EnumSet<AnnotationType> editableAnnotationTypes = EnumSet.allOf(AnnotationType.class);
    @Nullable
    private AnnotationFilter annotationFilter;

    public EditableAnnotationHitDetector(@NonNull AnnotationHitDetector hitDetector) {
        this.hitDetector = hitDetector;
    }

    private boolean filterAnnotation(@NonNull Annotation annotation, boolean ignoreEditableCheck) {
        // The custom filter runs first, so it also sees annotations that are not rendered.
        // ignoreEditableCheck only drops the final editability test.
        return (annotationFilter == null || annotationFilter.filter(annotation))
                && isRendered(annotation)
                && (ignoreEditableCheck || isEditable(annotation));
    }

    /**
     * Defines filter used on annotations returned from hit detection API.
     * By default, no filtering is applied.
     * Filter should be set to {@code null} to disable filtering.
     */
    public void setAnnotationFilter(@Nullable AnnotationFilter annotationFilter) {
        this.annotationFilter = annotationFilter;
    }

    /**
     * Sets the editable annotation types for this view. This will only affect touch target lookups.
     */
    public void setEditableAnnotationTypes(@NonNull EnumSet<AnnotationType> editableAnnotationTypes) {
        // The given set is kept rather than copied, so later changes by the caller take effect
        // here.
        this.editableAnnotationTypes = editableAnnotationTypes;
    }

    /**
     * Returns a list of all annotations that belong to the group of the specified annotation.
     *
     * @param annotationToReturnGroupOf The annotation whose group to return.
     * @return The members of the group if it has more than one member, null otherwise or if the annotation is null.
     */
    @Nullable
    public List<Annotation> getAllMembersOfGroup(@Nullable Annotation annotationToReturnGroupOf) {
        if (annotationToReturnGroupOf == null) {
            return null;
        }
        return getAllMembersOfGroup(annotationToReturnGroupOf.getGroup());
    }

    /**
     * Returns a list of annotations that are part of the group.
     *
     * @param group The name of the group.
     * @return The members of the group if we have an actual group, null otherwise.
     */
    @Nullable
    public List<Annotation> getAllMembersOfGroup(@Nullable String group) {
        // Membership comes from the underlying detector's rendered, attached annotations;
        // annotationFilter and editability are not applied.
        return hitDetector.getAllMembersOfGroup(group);
    }

    /**
     * @return True if the given annotation type is editable.
     */
    private boolean isEditable(@NonNull AnnotationType annotationType) {
        return editableAnnotationTypes.contains(annotationType);
    }

    /**
     * Returns the touched annotations from an {@link MotionEvent}'s top view coordinates and properly converts it to PDF coordinates.
     *
     * @return If there are annotations under the touch coordinates, return a list of Annotations. Otherwise return an empty list.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(@NonNull MotionEvent event, @NonNull Matrix viewMatrix, boolean ignoreEditableCheck) {
        // Every hit is requested, not only the first, and each one is filtered on its own.
        List<Annotation> touchedAnnotations = hitDetector.getTouchedAnnotations(event, viewMatrix);
        List<Annotation> editableAnnotations = new ArrayList<>(touchedAnnotations.size());
        Iterator<Annotation> iter = touchedAnnotations.iterator();
        while (iter.hasNext()) {
            Annotation ann = iter.next();
            if (filterAnnotation(ann, ignoreEditableCheck)) {
                editableAnnotations.add(ann);
            }
        }
        return editableAnnotations;
    }

    /**
     * Returns the touched annotations from an {@link MotionEvent}'s top view coordinates and properly converts it to PDF coordinates.
     *
     * @return Return the top most touched annotation if there is an annotations under the touch coordinates. Otherwise return null.
     */
    @Nullable
    public Annotation getTouchedAnnotation(@NonNull MotionEvent event, @NonNull Matrix viewMatrix, boolean ignoreEditableCheck) {
        // All hits are fetched, so a rejected top annotation falls through to the next one in
        // order, unlike the underlying single-hit lookup.
        List<Annotation> annotations = hitDetector.getTouchedAnnotations(event, viewMatrix);
        Iterator<Annotation> iter = annotations.iterator();
        while (iter.hasNext()) {
            Annotation a = iter.next();
            if (filterAnnotation(a, ignoreEditableCheck)) return a;
        }
        // If we hit up here, there are not touched editable annotations left.
        return null;
    }


    /**
     * @return True if this annotation should be rendered, false if not.
     */
    public boolean isRendered(@NonNull Annotation annotation) {
        return hitDetector.isRendered(annotation);
    }

    /**
     * Returns the annotations touched by the given {@link RectF}.
     *
     * @return If there are annotations in the rectangle, return a list of Annotations. Otherwise return an empty list.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotations(@NonNull RectF viewRect, @NonNull Matrix viewMatrix, boolean ignoreEditableCheck) {
        // viewRect is passed through unconverted; viewMatrix only sets the touch size.
        List<Annotation> touchedAnnotations = hitDetector.getTouchedAnnotations(viewRect, viewMatrix);
        List<Annotation> annotations = new ArrayList<Annotation>(touchedAnnotations.size());

        for (Annotation ann : touchedAnnotations) {
            if (filterAnnotation(ann, ignoreEditableCheck)) {
                annotations.add(ann);
            }
        }
        return annotations;
    }

    /**
     * Returns the annotations touched by the given {@link RectF} in PDF coordinates.
     *
     * @return If there are annotations in the rectangle, return a list of Annotations. Otherwise return an empty list.
     */
    @NonNull
    public List<Annotation> getTouchedAnnotationsForRectangle(@NonNull RectF pdfRect, boolean ignoreEditableCheck) {
        List<Annotation> touchedAnnotations = hitDetector.getTouchedAnnotationsForRectangle(pdfRect);
        List<Annotation> annotations = new ArrayList<Annotation>(touchedAnnotations.size());

        for (Annotation ann : touchedAnnotations) {
            if (filterAnnotation(ann, ignoreEditableCheck)) {
                annotations.add(ann);
            }
        }
        return annotations;
    }

    /**
     * @return Whether this annotation is editable via a touch UI or not.
     */
    public boolean isEditable(@NonNull Annotation annotation) {
        // All three conditions must hold: an allowed type, the presentation check and isAttached.
        return isEditable(annotation.getType()) && PresentationUtils.isAnnotationEditable(annotation) && annotation.isAttached();
    }
}
