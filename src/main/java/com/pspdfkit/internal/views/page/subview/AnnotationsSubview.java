/*
 * Loads one page's annotations in the background whenever the subview is bound, or when an
 * annotation on that page is updated. It keeps the full fetched list for hit testing and turns the
 * displayable link annotations into drawables, which draw paints onto the page canvas and
 * updateView positions with the current PDF-to-view matrix. The inner gesture receiver highlights
 * the drawable under a finger between down and up or cancel. It resolves taps and long presses to
 * an annotation and passes it to the click or long-press listener with both view and PDF
 * coordinates. annotationDrawables is guarded by synchronizing on the list itself, and
 * pageToViewMatrix is a shared scratch matrix refilled before each use. bind must run before any
 * load, since loading needs the bound state.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.annotations.drawing.LinkAnnotationDrawable;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AnnotationsSubview extends PageView.Subview implements AnnotationProvider.OnAnnotationUpdatedListener {
    private static final String LOG_TAG = "PSPDF.AnnotSubview";
    @NonNull
    private final GestureReceiver gestureReceiver;
    /**
     * Drawables built by the latest completed load; every read and write synchronizes on this
     * list, because drawing, gestures and load callbacks all touch it.
     */
    @NonNull
    final List<AnnotationDrawable> annotationDrawables;
    @NonNull
    private final OnAnnotationLongPressListener onAnnotationLongPressListener;
    private final AnnotationHitDetector annotationHitDetector;
    @NonNull
    private final OnAnnotationClickListener onAnnotationClickListener;
    /**
     * Copied from the configuration once in the constructor, so isRendered only sees the types
     * excluded at that time.
     */
    @NonNull
    private final ArrayList<AnnotationType> excludedAnnotationTypes;
    private final boolean isVideoPlaybackEnabled;
    private Disposable annotationsDisposable;
    /**
     * The page's annotations as fetched, before any filtering; null until a load delivers them,
     * and reset to null when each reload starts, so getTouchedAnnotation finds nothing in that
     * window.
     */
    @Nullable
    private List<Annotation> annotations;
    @NonNull
    private final ActionResolver actionResolver;
    /**
     * Scratch matrix; each user refills it with getPdfToPageViewTransformation just before reading
     * it, so no value carries over between calls.
     */
    private final Matrix pageToViewMatrix;

    public AnnotationsSubview(@NonNull PageView pageView, @NonNull ActionResolver actionResolver, @NonNull OnAnnotationClickListener onAnnotationClickListener, @NonNull OnAnnotationLongPressListener onAnnotationLongPressListener, @NonNull PdfConfiguration pdfConfig, @NonNull AnnotationHitDetector annotationHitDetector) {
        super(pageView);
        this.annotationDrawables = new ArrayList();
        this.gestureReceiver = new AnnotationSubviewGestureReceiver();
        this.pageToViewMatrix = new Matrix();
        this.actionResolver = actionResolver;
        this.onAnnotationClickListener = onAnnotationClickListener;
        this.onAnnotationLongPressListener = onAnnotationLongPressListener;
        this.isVideoPlaybackEnabled = pdfConfig.isVideoPlaybackEnabled();
        this.excludedAnnotationTypes = new ArrayList<>(pdfConfig.getExcludedAnnotationTypes());
        this.annotationHitDetector = annotationHitDetector;
    }

    /**
     * Both checks must pass: an annotation whose type is in the excluded list is reported as not
     * rendered, whatever PresentationUtils says.
     */
    private boolean isRendered(@NonNull Annotation annotation) {
        return !this.excludedAnnotationTypes.contains(annotation.getType()) && PresentationUtils.isAnnotationRendered(annotation);
    }

    /**
     * Requires a bound state and throws IllegalStateException otherwise.
     */
    private void loadAnnotations() {
        if (this.state == null) {
            throw new IllegalStateException("Trying to load the annotations in AnnotationsSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        this.annotations = null;
        // Disposing the previous subscription keeps an older, slower load from replacing the
        // drawables of this newer one.
        this.annotationsDisposable = RxJavaUtils.safelyDispose(this.annotationsDisposable);
        // The fetched list goes to setAnnotations, then each annotation goes through isRendered
        // and isDisplayableLink. Those that remain become drawables via createDrawable, and the
        // resulting list is delivered on the Android main thread to onDrawablesLoaded, with errors
        // going to logLoadingError.
        this.annotationsDisposable = this.state.getDocument().getAnnotationProvider().getAnnotationsAsync(this.state.getPageIndex())
                .i2(list -> setAnnotations(list))
                .x2(Observable::d3)
                .r2(annotation -> isRendered(annotation))
                .r2(annotation -> isDisplayableLink(annotation))
                .W3(annotation -> createDrawable(annotation))
                .I7()
                .h1(AndroidSchedulers.mainThread())
                .L1(list -> onDrawablesLoaded(list), throwable -> logLoadingError(throwable));
    }

    @Override
    public void bind(@NonNull PageLayout.State state) {
        // The superclass call comes first so that state is set; loadAnnotations would throw if it
        // ran before it.
        super.bind(state);
        loadAnnotations();
    }

    @Override
    public boolean draw(Canvas canvas) {
        synchronized (this.annotationDrawables) {
            if (this.annotationDrawables.isEmpty()) {
                return false;
            }
            for (AnnotationDrawable annotationDrawable : this.annotationDrawables) {
                annotationDrawable.draw(this.pageView.getContext(), canvas);
            }
            return true;
        }
    }

    @NonNull
    public GestureReceiver getGestureReceiver() {
        return this.gestureReceiver;
    }

    // Only link annotations get drawables; links to videos are skipped while video playback is disabled.
    private boolean isDisplayableLink(Annotation annotation) {
        if (annotation.getType() != AnnotationType.LINK) {
            return false;
        }
        if (!this.isVideoPlaybackEnabled) {
            Action action = ((LinkAnnotation) annotation).getAction();
            // A link whose action is not a URI action, or has a null URI, counts as displayable;
            // only URIs that MediaUri recognizes as video are dropped.
            if (!(action instanceof UriAction) || ((UriAction) action).getUri() == null) {
                return true;
            }
            UriAction uriAction = (UriAction) action;
            return !MediaUri.parse(uriAction.getUri()).isVideoUri();
        }
        return true;
    }

    private AnnotationDrawable createDrawable(Annotation annotation) {
        if (annotation.getType() == AnnotationType.LINK) {
            return new LinkAnnotationDrawable((LinkAnnotation) annotation, this.actionResolver);
        }
        return new AnnotationDrawable(annotation);
    }

    /**
     * Replaces the whole list under the lock, then positions the new drawables with updateView
     * before invalidating, so the first draw uses current screen rects.
     */
    private void onDrawablesLoaded(List list) {
        PdfLog.d(LOG_TAG, "Link annotations retrieved.");
        synchronized (this.annotationDrawables) {
            this.annotationDrawables.clear();
            this.annotationDrawables.addAll(list);
        }
        updateView();
        this.pageView.invalidate();
    }

    private void setAnnotations(List list) {
        this.annotations = list;
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        PageLayout.State state = this.state;
        if (state != null && state.getPageIndex() == annotation.getPageIndex()) {
            loadAnnotations();
        }
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
    }

    @Override
    public void recycle() {
        super.recycle();
        this.annotationsDisposable = RxJavaUtils.safelyDispose(this.annotationsDisposable);
        synchronized (this.annotationDrawables) {
            this.annotationDrawables.clear();
        }
    }

    @Override
    public void updateView() {
        // The matrix is refreshed inside the lock, so every drawable is updated against the same
        // transformation.
        synchronized (this.annotationDrawables) {
            this.pageView.getPdfToPageViewTransformation(this.pageToViewMatrix);
            for (AnnotationDrawable annotationDrawable : this.annotationDrawables) {
                annotationDrawable.updateDisplay(this.pageToViewMatrix);
            }
        }
    }

    private static void logLoadingError(Throwable th) {
        PdfLog.e(LOG_TAG, th, "Exception while retrieving link annotations.");
    }

    public interface OnAnnotationClickListener {
        boolean onAnnotationClicked(@NonNull AnnotationsSubview annotationsSubview, @NonNull Annotation annotation, MotionEvent motionEvent, @NonNull PointF pdfPoint, @NonNull PointF viewPoint);
    }

    public interface OnAnnotationLongPressListener {
        boolean onAnnotationLongPress(@NonNull AnnotationsSubview annotationsSubview, @NonNull Annotation annotation, MotionEvent motionEvent, @NonNull PointF pdfPoint, @NonNull PointF viewPoint);
    }

    private class AnnotationSubviewGestureReceiver extends SimpleGestureReceiver {
        /**
         * Sizes in dp of the area a touched drawable must exceed in both height and width before
         * its highlight is delayed.
         */
        private static final int SMALL_AREA_HEIGHT_DP = 64;
        private static final int SMALL_AREA_WIDTH_DP = 128;
        private static final long LARGER_AREA_HIGHLIGHT_DELAY_MS = 100;
        /**
         * Drawable pressed between onDown and onUp or onCancel; null when no press is on a
         * drawable.
         */
        private AnnotationDrawable touchedAnnotationDrawable;

        @Nullable
        private Annotation getTouchedAnnotation(MotionEvent e) {
            if (AnnotationsSubview.this.annotations != null) {
                AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
                return AnnotationsSubview.this.annotationHitDetector.getTouchedAnnotation(e, AnnotationsSubview.this.pageToViewMatrix);
            }
            return null;
        }

        @Nullable
        private AnnotationDrawable getTouchedAnnotationDrawable(MotionEvent e) {
            synchronized (AnnotationsSubview.this.annotationDrawables) {
                Iterator<AnnotationDrawable> it = AnnotationsSubview.this.annotationDrawables.iterator();
                while (it.hasNext()) {
                    AnnotationDrawable next = it.next();
                    RectF screenRect = next.getPagePosition().getScreenRect();
                    if (ViewUtils.ensureTouchableRect(AnnotationsSubview.this.pageView.getContext(), screenRect).contains((int) e.getX(), (int) e.getY())) {
                        return next;
                    }
                }
            }
            return null;
        }

        @Override
        public boolean isInterestedInLongPress(MotionEvent motionEvent) {
            return this.touchedAnnotationDrawable != null;
        }

        @Override
        public boolean isInterestedInTap(MotionEvent e) {
            return getTouchedAnnotation(e) != null;
        }

        @Override
        public void onCancel(MotionEvent motionEvent) {
            AnnotationDrawable annotationDrawable = this.touchedAnnotationDrawable;
            if (annotationDrawable != null) {
                annotationDrawable.onTouchReset();
                this.touchedAnnotationDrawable = null;
                AnnotationsSubview.this.pageView.postInvalidate();
            }
        }

        @Override
        public void onDown(MotionEvent e) {
            // Any previously pressed drawable is reset before a new one is looked up, so two
            // drawables never stay pressed at once.
            AnnotationDrawable annotationDrawable = this.touchedAnnotationDrawable;
            if (annotationDrawable != null) {
                annotationDrawable.onTouchReset();
            }
            this.touchedAnnotationDrawable = getTouchedAnnotationDrawable(e);
            if (this.touchedAnnotationDrawable != null) {
                long delayMs = 0;
                this.touchedAnnotationDrawable.onTouchDown();
                // Refreshes the drawable's page rect with the current transformation, so the size
                // check below uses the screen rect at the current zoom.
                AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
                this.touchedAnnotationDrawable.getPagePosition().updatePageRect(AnnotationsSubview.this.pageToViewMatrix);
                // Large touched areas get their highlight slightly delayed.
                boolean isLargeArea = this.touchedAnnotationDrawable.getPagePosition().getScreenRect().height() > ViewUtils.dpToPx(AnnotationsSubview.this.pageView.getContext(), SMALL_AREA_HEIGHT_DP) && this.touchedAnnotationDrawable.getPagePosition().getScreenRect().width() > ViewUtils.dpToPx(AnnotationsSubview.this.pageView.getContext(), SMALL_AREA_WIDTH_DP);
                PageView pageView = AnnotationsSubview.this.pageView;
                // Example: if dpToPx scales by a density of 2, the limits are 128 px high and 256
                // px wide. A 300×200 px rect then waits 100 ms, while a 300×100 px rect repaints
                // at once.
                if (isLargeArea) {
                    delayMs = LARGER_AREA_HIGHLIGHT_DELAY_MS;
                }
                pageView.postInvalidateDelayed(delayMs);
            }
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            Annotation annotation;
            // A drawable under the finger wins; only when there is none does the hit detector
            // choose the annotation.
            AnnotationDrawable touchedAnnotationDrawable = getTouchedAnnotationDrawable(e);
            if (touchedAnnotationDrawable != null) {
                annotation = touchedAnnotationDrawable.getAnnotation();
            } else {
                annotation = getTouchedAnnotation(e);
            }
            if (annotation != null) {
                PointF viewPoint = new PointF(e.getX(), e.getY());
                // The PDF point starts as a copy of the view point and is converted in place with
                // the freshly filled matrix.
                PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
                AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
                TransformationUtils.convertViewPointToPdfPoint(pdfPoint, AnnotationsSubview.this.pageToViewMatrix);
                // The listener is called only for rendered annotations, and its result is
                // returned; a non-rendered hit gives false without calling it.
                return AnnotationsSubview.this.isRendered(annotation) && AnnotationsSubview.this.onAnnotationLongPressListener.onAnnotationLongPress(AnnotationsSubview.this, annotation, e, pdfPoint, viewPoint);
            }
            return false;
        }

        @Override
        public boolean onTap(MotionEvent e) {
            Annotation touchedAnnotation;
            // Both lookups are kept, because the two results are compared below.
            Annotation detectedAnnotation = getTouchedAnnotation(e);
            AnnotationDrawable touchedAnnotationDrawable = getTouchedAnnotationDrawable(e);
            if (touchedAnnotationDrawable != null) {
                touchedAnnotation = touchedAnnotationDrawable.getAnnotation();
            } else {
                touchedAnnotation = detectedAnnotation;
            }
            if (touchedAnnotation != null) {
                PointF viewPoint = new PointF(e.getX(), e.getY());
                PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
                AnnotationsSubview.this.pageView.getPdfToPageViewTransformation(AnnotationsSubview.this.pageToViewMatrix);
                TransformationUtils.convertViewPointToPdfPoint(pdfPoint, AnnotationsSubview.this.pageToViewMatrix);
                // If the hit detector finds an annotation of another type than the drawable's,
                // that detected annotation is reported instead. The drawable's own onTap is then
                // not called, even if the listener returns false.
                if (detectedAnnotation != null && touchedAnnotation.getType() != detectedAnnotation.getType() && AnnotationsSubview.this.isRendered(detectedAnnotation)) {
                    AnnotationsSubview.this.onAnnotationClickListener.onAnnotationClicked(AnnotationsSubview.this, detectedAnnotation, e, pdfPoint, viewPoint);
                } else if ((!AnnotationsSubview.this.isRendered(touchedAnnotation) || !AnnotationsSubview.this.onAnnotationClickListener.onAnnotationClicked(AnnotationsSubview.this, touchedAnnotation, e, pdfPoint, viewPoint)) && touchedAnnotationDrawable != null) {
                    touchedAnnotationDrawable.onTap();
                }
            }
            // Always returns false, whatever was handled.
            return false;
        }

        @Override
        public void onUp(MotionEvent motionEvent) {
            // Ends the press started in onDown and repaints so the highlight is removed.
            AnnotationDrawable annotationDrawable = this.touchedAnnotationDrawable;
            if (annotationDrawable != null) {
                annotationDrawable.onTouchUp();
                this.touchedAnnotationDrawable = null;
                AnnotationsSubview.this.pageView.postInvalidate();
            }
        }
    }
}
