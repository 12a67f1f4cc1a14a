/*
 * Hosts the child views that draw annotations over one PDF page, and asks a rendering coordinator
 * to create, look up and recycle those views. Changes that must wait for a new page image are held
 * in two lists: removals in annotationsToRemoveOnRendering, and newly created hidden views in
 * annotationsToShowOnRendering. onPageRendered then applies both lists together, so the overlay
 * and the page bitmap change at the same time. Each layout pass forwards the page's PDF-to-view
 * matrix and zoom scale to every annotation view child. Key and focus handling let Enter on a
 * focused child select its annotation.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.annotations.AnnotationView;
import com.pspdfkit.internal.views.annotations.AnnotationViewGroup;
import com.pspdfkit.internal.views.annotations.AnnotationViewsReadyDetector;
import com.pspdfkit.internal.views.annotations.RenderedMarkupAnnotationView;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationOverlayView extends PdfViewGroup implements Recyclable {
    @NonNull
    private final PageLayout pageLayout;
    @NonNull
    private final AnnotationRenderingCoordinator renderingCoordinator;
    @NonNull
    private final Matrix pdfToViewMatrix = new Matrix();
    /**
     * Removals waiting for the next onPageRendered. While an annotation is listed here,
     * refreshAnnotation keeps refreshing its existing view but will not create a new one.
     */
    @NonNull
    private final List<Annotation> annotationsToRemoveOnRendering = new ArrayList(1);
    /**
     * Annotations whose newly created views were added INVISIBLE. onPageRendered makes them
     * VISIBLE and clears the list.
     */
    @NonNull
    private final List<Annotation> annotationsToShowOnRendering = new ArrayList(1);

    AnnotationOverlayView(@NonNull PageLayout pageLayout, @NonNull AnnotationRenderingCoordinator renderingCoordinator) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.renderingCoordinator = renderingCoordinator;
        // -1 is MATCH_PARENT in both directions, so the overlay covers the whole page; page
        // geometry comes from pageLayout rather than from this view.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Detaches the view from this overlay before handing it to the coordinator for reuse.
     */
    private void removeAndRecycleAnnotationView(@NonNull AnnotationView annotationView) {
        removeView(annotationView.asView());
        this.renderingCoordinator.recycleAnnotationView(annotationView);
    }

    /**
     * A widget bound to a form element is routed to the form editor as a tap. Any other
     * annotation, including a widget without a form element, becomes the page editor's selection.
     */
    private void selectAnnotation(@NonNull Annotation annotation) {
        if (annotation instanceof WidgetAnnotation) {
            FormElement formElement = ((WidgetAnnotation) annotation).getFormElement();
            if (formElement == null) {
                this.pageLayout.getPageEditor().setSelectedAnnotations(annotation);
            } else {
                this.pageLayout.getFormEditor().onTapOnFormElement(formElement);
            }
        } else {
            this.pageLayout.getPageEditor().setSelectedAnnotations(annotation);
        }
    }

    /**
     * The flag is passed straight to refreshAnnotation, where true applies changes at once and
     * false defers them to the next page render.
     */
    public void addAnnotations(@NonNull List<? extends Annotation> list, boolean z) {
        if (list.isEmpty()) {
            return;
        }
        // Cancels pending removals first. Otherwise refreshAnnotation would see the annotation as
        // queued for removal and skip creating its view.
        this.annotationsToRemoveOnRendering.removeAll(list);
        for (Annotation annotation : list) {
            refreshAnnotation(annotation, z);
        }
    }

    @Override
    public void addView(View view) {
        // Rendered markup views are inserted at index 0, so they draw beneath every other
        // annotation view.
        if (view instanceof RenderedMarkupAnnotationView) {
            super.addView(view, 0);
        } else {
            super.addView(view);
        }
    }

    /**
     * Only queues the annotation. Its view is taken down on the next onPageRendered, and until
     * then refreshAnnotation creates no new view for it.
     */
    public void disableRenderingForAnnotation(@NonNull Annotation annotation) {
        this.annotationsToRemoveOnRendering.add(annotation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (super.dispatchKeyEvent(keyEvent)) {
            return true;
        }
        // 66 is KeyEvent.KEYCODE_ENTER; only Enter is handled, and only while this overlay or one
        // of its children holds focus.
        if (keyEvent.getKeyCode() != 66 || !hasFocus()) {
            return false;
        }
        View focusedChild = getFocusedChild();
        if (!(focusedChild instanceof AnnotationView)) {
            return false;
        }
        AnnotationView annotationView = (AnnotationView) focusedChild;
        // Selection happens on ACTION_UP (1). The matching down event is still consumed by
        // returning true.
        if (keyEvent.getAction() == 1 && annotationView.getAnnotation() != null) {
            selectAnnotation(annotationView.getAnnotation());
            return true;
        }
        return true;
    }

    /**
     * Refreshes with false, so a view created here stays hidden until the next page render.
     */
    public void enableRenderingForAnnotation(@NonNull Annotation annotation) {
        this.annotationsToRemoveOnRendering.remove(annotation);
        refreshAnnotation(annotation, false);
    }

    @Nullable
    public AnnotationView extractAnnotationFromOverlay(@NonNull Annotation annotation) {
        AnnotationView findAnnotationView = findAnnotationView(annotation);
        if (findAnnotationView != null) {
            // The view may sit in a parent other than this overlay, so it is removed from whatever
            // parent it has. The caller then holds it and can return it through
            // returnAnnotationViewToOverlay.
            ViewGroup viewGroup = (ViewGroup) findAnnotationView.asView().getParent();
            if (viewGroup != null) {
                viewGroup.removeView(findAnnotationView.asView());
            }
            return findAnnotationView;
        }
        return null;
    }

    @Nullable
    public AnnotationView findAnnotationView(@Nullable Annotation annotation) {
        if (annotation == null) {
            return null;
        }
        // Compares annotations by reference and checks only direct children. For a group child, a
        // match on any of its annotations returns the group view itself.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof AnnotationViewGroup) {
                for (Annotation annotation2 : (List<Annotation>) ((AnnotationViewGroup) childAt).getAnnotations()) {
                    if (annotation == annotation2) {
                        return (AnnotationView) childAt;
                    }
                }
            } else if ((childAt instanceof AnnotationView) && annotation == ((AnnotationView) childAt).getAnnotation()) {
                return (AnnotationView) childAt;
            }
        }
        return null;
    }

    @Override
    public View focusSearch(@NonNull View view, int i) {
        List<View> focusables = getFocusables(2);
        int indexOf = focusables.indexOf(view);
        // Focus passes to the parent in two cases: from the first focusable going FOCUS_BACKWARD
        // (1), and from the last going FOCUS_FORWARD (2), so it can leave the overlay. For
        // example, with three focusables, moving backward from index 0 goes to super. In every
        // other case FocusFinder searches inside this overlay first.
        if ((indexOf != 0 || i != 1) && (indexOf != focusables.size() - 1 || i != 2)) {
            View findNextFocus = FocusFinder.getInstance().findNextFocus(this, view, i);
            if (findNextFocus != null) {
                return findNextFocus;
            }
            return super.focusSearch(view, i);
        }
        return super.focusSearch(view, i);
    }

    @NonNull
    public List<Annotation> getAnnotations() {
        // Groups are flattened into their annotations, so the result can hold more entries than
        // there are children.
        int childCount = getChildCount();
        ArrayList arrayList = new ArrayList(childCount);
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof AnnotationViewGroup) {
                arrayList.addAll(((AnnotationViewGroup) childAt).getAnnotations());
            } else if (childAt instanceof AnnotationView) {
                arrayList.add(((AnnotationView) childAt).getAnnotation());
            }
        }
        return arrayList;
    }

    @Override
    public RectF getPdfRect() {
        return this.pageLayout.getPdfRect();
    }

    @Override
    @NonNull
    public Matrix getPdfToViewTransformation(@Nullable Matrix matrix) {
        return this.pageLayout.getPdfToViewTransformation(matrix);
    }

    @Override
    public float getZoomScale() {
        return this.pageLayout.getZoomScale();
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // Every layout pass pushes the current page transform to the children.
        updateView();
    }

    public void onPageRendered() {
        // Runs the queued removals at once, then reveals the views that were hidden on creation.
        // Both lists are cleared so each entry is applied only once.
        removeAnnotations(this.annotationsToRemoveOnRendering, true);
        this.annotationsToRemoveOnRendering.clear();
        for (Annotation annotation : this.annotationsToShowOnRendering) {
            AnnotationView findAnnotationView = findAnnotationView(annotation);
            if (findAnnotationView != null) {
                findAnnotationView.asView().setVisibility(0);
            }
        }
        this.annotationsToShowOnRendering.clear();
    }

    @NonNull
    public Completable onceChildViewsReadyForDisplay() {
        // With no children, completes immediately without building a detector.
        if (getChildCount() == 0) {
            return Completable.complete();
        }
        // Completable.create runs the lambda on subscription, so children are collected at that
        // moment, not when this method is called.
        return Completable.create(completableEmitter -> completeWhenChildViewsReady(completableEmitter));
    }

    // Completes the emitter once every child annotation view is ready to be displayed.
    private void completeWhenChildViewsReady(CompletableEmitter completableEmitter) throws Throwable {
        AnnotationViewsReadyDetector annotationViewsReadyDetector = new AnnotationViewsReadyDetector();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof AnnotationView) {
                annotationViewsReadyDetector.add((AnnotationView) childAt);
            }
        }
        annotationViewsReadyDetector.onceAllViewsReady(completableEmitter::onComplete);
    }

    @Override
    public void recycle() {
        // Removes children from the front until none remain, handing each annotation view back to
        // the coordinator, then drops both pending lists.
        while (getChildCount() > 0) {
            View childAt = getChildAt(0);
            if (childAt instanceof AnnotationView) {
                removeAndRecycleAnnotationView((AnnotationView) childAt);
            }
        }
        this.annotationsToRemoveOnRendering.clear();
        this.annotationsToShowOnRendering.clear();
    }

    /**
     * Returns true in three cases: a view was added hidden, the coordinator produced no view, or
     * the removal was queued rather than done. It returns false otherwise.
     */
    public boolean refreshAnnotation(@NonNull Annotation annotation, boolean z) {
        boolean isRendered = this.renderingCoordinator.isRendered(annotation);
        boolean contains = this.annotationsToRemoveOnRendering.contains(annotation);
        // An annotation gets or keeps a view only while it is attached and either reported as
        // rendered by the coordinator or queued for removal. Anything else falls through to
        // removal.
        if (annotation.isAttached() && (isRendered || contains)) {
            AnnotationView findAnnotationView = this.renderingCoordinator.findAnnotationView(annotation);
            // A view owned by another parent, for example one taken out with
            // extractAnnotationFromOverlay, is left untouched.
            if (findAnnotationView != null && findAnnotationView.asView().getParent() != this) {
                return false;
            }
            if (findAnnotationView != null) {
                findAnnotationView.refreshBoundingBox();
                findAnnotationView.refresh();
                return false;
            } else if (contains) {
                return false;
            } else {
                AnnotationView createAnnotationView = this.renderingCoordinator.createAnnotationView(annotation);
                if (createAnnotationView == null) {
                    return true;
                }
                addView(createAnnotationView.asView());
                // The page is asked to lay out again so the new child gets measured and
                // positioned, which also triggers updateView.
                this.pageLayout.requestLayout();
                if (z) {
                    createAnnotationView.asView().setVisibility(0);
                    return false;
                }
                // Keep the new view hidden until the page has been rendered.
                createAnnotationView.asView().setVisibility(4);
                this.annotationsToShowOnRendering.add(annotation);
                return true;
            }
        }
        // For example, a detached annotation with z false is queued in
        // annotationsToRemoveOnRendering and true is returned.
        removeAnnotations(Collections.singletonList(annotation), z);
        return !z;
    }

    public void removeAnnotations(@NonNull List<? extends Annotation> list, boolean z) {
        if (z) {
            // Iterates over a snapshot, because onPageRendered passes its own pending list in
            // here.
            for (Annotation annotation : new ArrayList<>(list)) {
                AnnotationView findAnnotationView = findAnnotationView(annotation);
                if (findAnnotationView != null) {
                    removeAndRecycleAnnotationView(findAnnotationView);
                }
            }
            return;
        }
        this.annotationsToRemoveOnRendering.addAll(list);
    }

    public boolean returnAnnotationViewToOverlay(@NonNull AnnotationView annotationView) {
        // Re-adds the view only if no child already shows its annotation, and reports whether it
        // did. Going through addView keeps markup views at the bottom.
        if (findAnnotationView(annotationView.getAnnotation()) == null) {
            addView(annotationView.asView());
            return true;
        }
        return false;
    }

    public void setAnnotations(@NonNull List<Annotation> list, boolean z) {
        // Current annotations missing from the new list are always queued for deferred removal,
        // whatever z is; only the additions follow z.
        List<Annotation> annotations = getAnnotations();
        annotations.removeAll(list);
        removeAnnotations(annotations, false);
        addAnnotations(list, z);
    }

    public void updateView() {
        // pdfToViewMatrix is passed as the target matrix, so the same instance is reused on every
        // update instead of being allocated per layout.
        Matrix pdfToViewTransformation = getPdfToViewTransformation(this.pdfToViewMatrix);
        float zoomScale = getZoomScale();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof AnnotationView) {
                ((AnnotationView) childAt).onPageViewUpdated(pdfToViewTransformation, zoomScale);
            }
        }
    }
}
