/*
 * Hosts one PDF page on screen and delegates its drawing, gestures and render bookkeeping to a set
 * of subviews. bind attaches a page State to every subview, installs an accessibility delegate and
 * starts the rendering queue; recycle detaches the State, disposes the queue and resets the render
 * listeners so the view can be reused for another page. Refresh requests go through the queue, and
 * its consumer renders the low-res image and the tiles only while a State is bound and the view is
 * attached. Taps and long presses reach the PageViewListener either as annotation hits or, failing
 * those, as plain page positions converted to PDF coordinates.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.RxQueue;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.page.PageLayout.State;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.subview.AnnotationsSubview;
import com.pspdfkit.internal.views.page.subview.DrawableSubview;
import com.pspdfkit.internal.views.page.subview.LowResSubview;
import com.pspdfkit.internal.views.page.subview.TextBlocksSubview;
import com.pspdfkit.internal.views.page.subview.TileSubview;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PageView extends View implements Recyclable, AnnotationProvider.OnAnnotationUpdatedListener {

    private static final int PAGE_RENDERING_DEBOUNCE_MS = 50;
    /**
     * The consumer in prepareRenderingQueue never reads the posted value, so only the arrival of
     * an event matters.
     */
    private static final Integer EVENT_REFRESH_RENDERING = 1;

    private final PageLayout pageLayout;

    /**
     * Its gesture receiver is placed first in pageViewGestureReceiver, ahead of the page-level tap
     * and long-press managers.
     */
    @NonNull
    AnnotationsSubview annotationsSubview;
    @Nullable
    private TextBlocksSubview textBlocksSubview;

    @NonNull
    private final LowResSubview lowResSubview;
    @NonNull
    private final TileSubview tileSubview;
    private final DrawableSubview drawableSubview;

    /**
     * Built once in the constructor from a fixed list: annotation receiver, then
     * PageViewClickManager, then PageViewLongPressManager.
     */
    @NonNull
    private final SimpleGestureReceiver.OrderedGestureReceiverGroup pageViewGestureReceiver;
    private final String LOG_TAG = "PSPDF.PageView";
    @NonNull
    private final PageViewListener pageViewListener;
    @NonNull
    private final List<OnPageRenderedListener> onPageRenderedListeners = new ArrayList<>();
    /**
     * Set when an annotation tap was reported; the next onTap in PageViewClickManager clears it
     * and returns false.
     */
    private boolean annotationClicked = false;
    /**
     * Set when the listener did not consume an annotation long press; PageViewLongPressManager
     * clears it on its next onLongPress and returns false.
     */
    private boolean annotationLongPressed = false;

    @NonNull
    private final RxQueue<Integer> renderingQueue = new RxQueue<>();
    /**
     * Set by each bind and disposed by recycle.
     */
    @Nullable
    private Disposable renderingQueueDisposable = null;
    /**
     * Null before the first bind and after recycle; the rendering consumer and getPageTextBlock
     * both check it.
     */
    @Nullable
    private State state;

    public PageView(@NonNull PageLayout pageLayout,
                    @NonNull PageViewListener pageViewListener,
                    @NonNull PdfConfiguration configuration,
                    @NonNull ActionResolver actionResolver,
                    @NonNull AnnotationHitDetector hitDetector) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        this.pageViewListener = pageViewListener;
        // PageViewListener extends OnPageRenderedListener, so the main listener also receives
        // render notifications; recycle re-adds it after clearing the list.
        this.addRenderListener(pageViewListener);

        lowResSubview = new LowResSubview(this, configuration);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        tileSubview = new TileSubview(this, dm);

        AnnotationClickListener annotationClickListener = new AnnotationClickListener();
        AnnotationLongPressListener annotationLongPressListener = new AnnotationLongPressListener();

        // Create annotation subview
        annotationsSubview = new AnnotationsSubview(this, actionResolver, annotationClickListener,
                                                    annotationLongPressListener, configuration, hitDetector);

        drawableSubview = new DrawableSubview(this);

        // Arrays.asList gives a fixed-size list in exactly this order.
        final List<GestureReceiver> receivers = Arrays
            .asList(annotationsSubview.getGestureReceiver(), new PageViewClickManager(), new PageViewLongPressManager());
        pageViewGestureReceiver = new SimpleGestureReceiver.OrderedGestureReceiverGroup(receivers);

        setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Focus highlight control exists only from API 26, so older devices skip this call.
            setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * LowRes comes from lowResSubview and Detail from the tile subview, matching hasRenderedLowRes
     * and hasRenderedHighRes.
     */
    public enum RenderType {
        LowRes,
        Detail
    }

    public interface OnPageRenderedListener {
        void onPageRendered(@NonNull PageView pageView, @NonNull RenderType type);
    }

    public interface PageViewListener extends OnPageRenderedListener {
        boolean onPageViewClicked(@NonNull PageView pageView, @Nullable MotionEvent event, @Nullable PointF pagePosition,
                                  @Nullable Annotation clickedAnnotation);

        boolean onPageViewLongPress(@NonNull PageView pageView, @Nullable MotionEvent event, @Nullable PointF pagePosition,
                                    @Nullable Annotation longPressedAnnotation);
    }

    private void considerLowResRendering(int w, int h) {
        // A zero width or height (for example before the first layout pass) renders nothing, as
        // does a low-res image that needs no rendering.
        if (w > 0 && h > 0 && lowResSubview.needsRendering()) {
            lowResSubview.render();
        }
    }

    private void prepareRenderingQueue() {
        // The debounce constant is passed in milliseconds, and the result is kept so recycle can
        // dispose it.
        renderingQueueDisposable = renderingQueue.queue()
            .I1(PAGE_RENDERING_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
            .K4(AndroidSchedulers.mainThread())
            .Q6(event -> {
                // An event arriving after recycle, or while the view is detached from a window,
                // renders nothing.
                if (state != null && isAttachedToWindow()) {
                    lowResSubview.render();
                    tileSubview.render();
                }
            }, throwable -> PdfLog.e(LOG_TAG, throwable, "Exception in rendering queue!"));
    }

    /***
     * Notify any listeners that the page has been rendered using the current mode.
     */
    private void notifyRenderListenersOfRendering(@NonNull RenderType renderMode) {
        // synchronized is reentrant, so a listener may call addRenderListener or
        // removeRenderListener on the same thread without blocking, which is why iteration runs
        // over a copy.
        synchronized (onPageRenderedListeners) {
            // Iterate over a copy so listeners can be added or removed during notification.
            for (OnPageRenderedListener onPageRenderedListener : new ArrayList<>(onPageRenderedListeners)) {
                onPageRenderedListener.onPageRendered(this, renderMode);
            }
        }
    }

    public void addRenderListener(@NonNull OnPageRenderedListener listener) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.add(listener);
        }
    }

    /**
     * Subviews are bound before the accessibility delegate and the rendering queue are set up, and
     * requestLayout then leads to onLayout, which may start the low-res render.
     */
    public void bind(@NonNull State state) {
        this.state = state;

        lowResSubview.bind(state);
        tileSubview.bind(state);
        annotationsSubview.bind(state);
        drawableSubview.bind(state);

        if (textBlocksSubview != null) {
            textBlocksSubview.bind(state);
        }
        // The delegate gets the page layout's parent view, plus this state's document and page
        // index.
        ViewCompat
            .setAccessibilityDelegate(this,
                new PageViewAccessibilityDelegate(getParentView().getParentView(), state.getDocument(), state.getPageIndex()));

        if (textBlocksSubview != null) {
            textBlocksSubview.loadTextBlocks();
        }
        prepareRenderingQueue();
        requestLayout();
    }

    @NonNull
    public GestureReceiver getGestureReceiver() {
        return pageViewGestureReceiver;
    }

    @NonNull
    public PageLayout getParentView() {
        return pageLayout;
    }

    @NonNull
    public Rect getLocalVisibleRect() {
        return pageLayout.getLocalVisibleRect();
    }

    public void getPdfToPageViewTransformation(@NonNull Matrix out) {
        pageLayout.getPdfToViewTransformation(out);
    }

    public Matrix getPdfToPageViewTransformation() {
        return pageLayout.getPdfToViewTransformation(null);
    }

    /**
     * Returns a bounding box around the text prominently displayed at the given view point.
     *
     * @param xView X coordinate in the view space.
     * @param yView Y coordinate in the view space.
     * @return a rectangle around the text.
     */
    @Nullable
    public RectF getPageTextBlock(int xView, int yView) {
        // With no bound state an empty RectF is returned rather than null.
        if (state == null) {
            // Return an empty rect.
            return new RectF();
        }

        final Matrix pdfToPageViewTransformation = getPdfToPageViewTransformation();
        final PointF pdfPoint = new PointF(xView, yView);
        // The view point is turned into PDF page coordinates in place, using the current
        // PDF-to-view matrix.
        TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToPageViewTransformation);

        final int paddingDp = 4;
        final int paddingPx = ViewUtils.dpToPx(getContext(), paddingDp);
        final RectF result = state.getDocument().getPageTextRect(state.getPageIndex(), pdfPoint, paddingPx);
        if (result != null) {
            TransformationUtils.convertPdfRectToViewRect(result, pdfToPageViewTransformation);
            // A negative inset grows each side: if paddingPx is 8, a 100x20 rect becomes 116x36.
            result.inset(-paddingPx, -paddingPx);
        }
        // May be null when the document finds no text rect at that point.
        return result;
    }

    public boolean hasRenderedLowRes() {
        return lowResSubview.hasRendered();
    }

    public boolean hasRenderedHighRes() {
        // Detail counts as rendered only once every tile has rendered.
        return tileSubview.allTilesRendered();
    }

    public boolean isPageVisibleToUser() {
        return pageLayout.isPageVisibleToUser();
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        annotationsSubview.onAnnotationUpdated(annotation);
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex,
                                          @NonNull List<Annotation> oldOrder,
                                          @NonNull List<Annotation> newOrder) {
    }

    public void onAnnotationOverlayReady() {
        lowResSubview.onPageReadyForDisplay();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // If the low-res layer did not draw, the tiles, text blocks, annotations and drawables are
        // not drawn either.
        if (!lowResSubview.draw(canvas)) {
            // Skip the remaining subviews if the low-res subview did not draw.
            return;
        }

        // Layers are painted in order, so the tiles cover the low-res image, and annotations and
        // drawables appear on top of both.
        tileSubview.draw(canvas);

        if (textBlocksSubview != null) {
            textBlocksSubview.draw(canvas);
        }

        annotationsSubview.draw(canvas);
        drawableSubview.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Width and height are read from the view here, because the position arguments are not
        // used.
        considerLowResRendering(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        considerLowResRendering(w, h);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Clicks from keys or accessibility carry no event, position or annotation, so all three
        // are null; the listener's answer is returned.
        return pageViewListener.onPageViewClicked(this, null, null, null);
    }

    /**
     * Subviews call this when a render finishes, and it fans out to every registered listener.
     */
    public void onSubviewRendered(@NonNull RenderType type) {
        notifyRenderListenersOfRendering(type);
    }

    @Override
    public void recycle() {
        state = null;

        // The list is reset to just the main listener, so listeners added while bound do not
        // outlive the page.
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.clear();
            onPageRenderedListeners.add(pageViewListener);
        }

        lowResSubview.recycle();
        tileSubview.recycle();
        annotationsSubview.recycle();
        drawableSubview.recycle();

        if (textBlocksSubview != null) {
            textBlocksSubview.recycle();
        }

        // The disposed field is reassigned with the helper's return value.
        renderingQueueDisposable = RxJavaUtils.safelyDispose(renderingQueueDisposable);
    }

    public void refreshRenderedImage(boolean forceRerender) {
        // View.getLocalVisibleRect reports whether any part of the view is on screen, so an
        // unforced refresh of an off-screen page posts nothing.
        if (forceRerender || getLocalVisibleRect(new Rect())) {
            renderingQueue.post(EVENT_REFRESH_RENDERING);
        }
    }

    public void removeRenderListener(@NonNull OnPageRenderedListener listener) {
        synchronized (onPageRenderedListeners) {
            onPageRenderedListeners.remove(listener);
        }
    }

    public void setDrawableProviders(List<PdfDrawableProvider> drawableProviders) {
        drawableSubview.setDrawableProviders(drawableProviders);
    }

    public void updateView(boolean layoutChanged) {
        // Only the tile subview is told whether the layout changed.
        tileSubview.updateView(layoutChanged);
        annotationsSubview.updateView();
        drawableSubview.updateView();

        if (textBlocksSubview != null) {
            textBlocksSubview.updateView();
        }
    }

    @Override
    @MainThread
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Link the drawable to our view so it will get updates.
        if (drawableSubview.managesDrawable(who)) {
            return true;
        }

        return super.verifyDrawable(who);
    }

    /**
     * State is set by bind and cleared by recycle; subclasses must implement draw and updateView.
     */
    public static abstract class Subview implements Recyclable {
        static protected final int PAGE_NOT_SET = -1;

        @NonNull
        protected final PageView pageView;
        @Nullable
        protected State state;

        protected Subview(@NonNull PageView pageView) {
            this.pageView = pageView;
        }

        public void bind(@NonNull State state) {
            this.state = state;
        }

        @Override
        public void recycle() {
            this.state = null;
        }

        public abstract boolean draw(Canvas canvas);

        public abstract void updateView();
    }

    private class AnnotationClickListener implements AnnotationsSubview.OnAnnotationClickListener {
        @Override
        public boolean onAnnotationClicked(@NonNull AnnotationsSubview annotationsSubview,
                                           @NonNull Annotation annotation,
                                           @NonNull MotionEvent event,
                                           @NonNull PointF annotationPosition,
                                           @NonNull PointF clickPosition) {
            // Marks the tap as handled so the page-level click manager skips it.
            annotationClicked = true;
            return pageViewListener.onPageViewClicked(PageView.this, event, annotationPosition, annotation);
        }
    }

    private class AnnotationLongPressListener implements AnnotationsSubview.OnAnnotationLongPressListener {
        @Override
        public boolean onAnnotationLongPress(@NonNull AnnotationsSubview annotationsSubview,
                                             @NonNull Annotation annotation,
                                             @NonNull MotionEvent event,
                                             @NonNull PointF annotationPosition,
                                             @NonNull PointF longPressPosition) {
            boolean result = pageViewListener.onPageViewLongPress(PageView.this, event, annotationPosition, annotation);
            // The flag is set only when the listener returned false.
            annotationLongPressed = !result;
            return result;
        }
    }

    private class PageViewLongPressManager extends SimpleGestureReceiver {
        @Override
        public boolean onLongPress(@NonNull MotionEvent event) {
            // A long press already seen by the annotation path is swallowed once and the flag is
            // reset.
            if (annotationLongPressed) {
                // We want to reset this, because this happens when annotation is long pressed
                annotationLongPressed = false;
                return false;
            }

            // Ignore events outside of our view.
            if (!ViewUtils.isInView(PageView.this, event)) {
                return false;
            }

            final PointF position = new PointF(event.getX(), event.getY());
            // A long press away from any annotation is reported with its PDF-space position and a
            // null annotation.
            TransformationUtils.convertViewPointToPdfPoint(position, getPdfToPageViewTransformation());

            return pageViewListener.onPageViewLongPress(PageView.this, event, position, null);
        }

        @Override
        public boolean isInterestedInLongPress(@NonNull MotionEvent event) {
            return true;
        }
    }

    private class PageViewClickManager extends SimpleGestureReceiver {
        @Override
        public boolean onTap(@NonNull MotionEvent event) {
            // A tap already reported as an annotation click is swallowed once here.
            if (annotationClicked) {
                // We want to reset this, because this happens when annotation is clicked
                annotationClicked = false;
                return false;
            }

            // Ignore events outside of our view.
            if (!ViewUtils.isInView(PageView.this, event)) {
                return false;
            }

            final PointF position = new PointF(event.getX(), event.getY());
            // The view point is mapped to PDF coordinates before it reaches the listener.
            TransformationUtils.convertViewPointToPdfPoint(position, getPdfToPageViewTransformation());

            return pageViewListener.onPageViewClicked(PageView.this, event, position, null);
        }

        @Override
        public boolean isInterestedInTap(@NonNull MotionEvent event) {
            return true;
        }
    }
}
