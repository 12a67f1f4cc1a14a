package com.pspdfkit.internal.views.document.manager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class responsible for layouting a document on the screen, managing pages and their relative positions.
 */
public abstract class LayoutManager {

    /** Scroll distance required for page change on fling, adapted for the current display density. **/
    public static final int MIN_SCROLL_DISTANCE_DP = 32;
    /** Minimum fling speed required for a page change. **/
    public static final int MIN_FLING_SPEED_FOR_PAGE_CHANGE = 2000;
    /** Default animation when instant is requested. **/
    protected static final int ANIM_NONE_MS = 0;
    /** Using snap as a verb, duration of snap animation. **/
    protected static final int ANIM_SNAP_MS = 200;
    /** Default delay for scrolling to a new page after a new page has be set. **/
    protected static final int DEFAULT_SCROLL_ON_PAGE_CHANGED_DELAY = 100;
    /** Default delay for zooming when a new page has been set. **/
    protected static final int DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY = 500;
    /** Zoom factor used for double tap zooming. */
    protected static final float DOUBLE_TAP_ZOOM_FACTOR = 2.5f;
    /** Delay for snap actions to ensure they're executed asynchronously. */
    public static final int SNAP_TO_PAGE_DELAY = 50;
    /** Value indicating a page has not been set. */
    public static final int PAGE_NOT_SET = -1;

    /** Screen width in pixels. **/
    protected int screenWidth;

    /** Screen height in pixels. **/
    protected int screenHeight;

    /** Default scale for current document. **/
    protected final float defaultZoomScale;

    /** Minimum scale for current document. **/
    protected final float minZoomScale;

    /** Maximum scale for current document. **/
    protected final float maxZoomScale;

    /** The spacing between the pages. */
    protected final int pageSpacing;

    @NonNull protected final DocumentView dv;
    @NonNull protected final PdfDocument document;
    @NonNull protected final PageIndexConverter pageIndexConverter;
    /**
     * Non-null only between setViewState and the run of its on-scroll runnable.
     */
    @Nullable protected ViewState pendingViewStateForRestore;

    /** Observable which schedules a snap action with a delay based on SNAP_TO_PAGE_DELAY. */
    private final Completable snapToPageDelayCompletable = Completable.timer(
            SNAP_TO_PAGE_DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
    /**
     * Kept as one field so every postSnapToPage subscribes the same Action instead of making a new
     * method reference each time.
     */
    private final Action snapToPageAction = this::snapToPage;

    /** Size of the left inset in pixels. **/
    @IntRange(from = 0)
    protected int insetLeft = 0;

    /** Size of the top inset in pixels. **/
    @IntRange(from = 0)
    protected int insetTop = 0;

    // Visible offset caused by the insets.
    protected int insetOffsetLeft = 0, insetOffsetTop = 0;
    protected boolean isTouching = false;

    /** Disposable representing the scheduled snap to page action. */
    @Nullable private Disposable snapToPageDisposable = null;

    /**
     * These runnables are run and cleared by executeOnScrollRunnables. While any are queued,
     * isIdle returns false.
     */
    private final List<Runnable> onScrollRunnables = new ArrayList<>();

    protected LayoutManager(@NonNull DocumentView documentView, int screenWidth, int screenHeight, float defaultZoomScale,
                            float minimumZoomScale, float maximumZoomScale,
                            int pageSpacing, @NonNull PageIndexConverter pageIndexConverter) {
        dv = documentView;
        // The document is taken from the view once, at construction.
        this.document = dv.getDocument();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.defaultZoomScale = defaultZoomScale;
        minZoomScale = minimumZoomScale;
        maxZoomScale = maximumZoomScale;
        this.pageSpacing = pageSpacing;
        this.pageIndexConverter = pageIndexConverter;
    }

    /**
     * Calculates the a fling velocity that forces a page change for paginated scrolling.
     *
     * @param density the density of the screen.
     * @param scrollX the scroll distance (for the axis) that was determined by scrollTo().
     * @param flingVelocity the current velocity of the fling (for the axis).
     * @return the velocity with which to force a page change.
     */
    public static int adaptFlingVelocityForPaginatedScrolling(float density, int scrollX, int flingVelocity) {
        // Returns 0 unless the fling keeps the drag's direction and the drag was long enough. With
        // density 2.0 the threshold is 32 * 2 = 64 px, so scrollX 50 with velocity 3000 gives 0,
        // and scrollX 80 with velocity 3000 gives 3000.
        final float distanceDirection = Math.signum(scrollX);
        final float velocityDirection = Math.signum(flingVelocity);
        // Math.signum yields -1, 0 or 1, so a scrollX of 0 counts as a direction change against
        // any non-zero velocity. If both are 0, the distance check still yields 0.
        final boolean changeDirection = distanceDirection != velocityDirection;
        final boolean requiredScroll = Math.abs(scrollX) >= (MIN_SCROLL_DISTANCE_DP * density);
        if (changeDirection || !requiredScroll) {
            return 0;
        } else {
            return flingVelocity;
        }
    }

    protected static void fling(Scroller scroller, int scrollX, int scrollY,
                                int velocityX, int velocityY) {
        // The fling bounds are the full int range, so the Scroller itself never clamps the fling.
        // Its final position can lie outside the scrollable content.
        scroller.fling(scrollX, scrollY, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Scrolls by the given delta.
     *
     * @param dx the amount to scroll horizontally.
     * @param dy the amount to scroll vertically.
     * @param duration the duration of the scrolling.
     */
    public abstract void scrollBy(int dx, int dy, int duration);

    /**
     * Scrolls to the given PDF rect.
     *
     * @param rect the PDF rect to scroll to.
     * @param pageIndex the page index of the PDF rect.
     * @param duration the duration for the scrolling.
     * @param forceUpdatePosition should the current view be updated even when the page is already visible.
     */
    public abstract void scrollTo(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration,
                                  boolean forceUpdatePosition);

    /**
     * Executes all the given scrolling runnables.
     */
    public void executeOnScrollRunnables() {
        // Runnables run in registration order. A runnable must not call postOnScroll while this
        // loop runs, because changing the list during the for-each makes the ArrayList iterator
        // throw ConcurrentModificationException.
        for (Runnable runnable : onScrollRunnables) {
            runnable.run();
        }

        // Cleared only after every runnable returned. If one throws, all of them stay queued and
        // run again on the next call.
        onScrollRunnables.clear();
    }

    /**
     * Registers a runnable that will be executed after the next scroll event.
     * And will be cleared afterwards.
     *
     * @param runnable the runnable that should be executed after the next scroll event.
     */
    protected void postOnScroll(@NonNull Runnable runnable) {
        onScrollRunnables.add(runnable);
    }

    /**
     * @return whether scrolling or a fling event is currently in progress.
     */
    public abstract boolean computeScroll();

    /**
     * Sets the currently active page.
     *
     * @param pageIndex the page index to select.
     */
    public abstract void setPage(@IntRange(from = 0) int pageIndex);

    /**
     * Sets the currently active page.
     *
     * @param pageIndex the page index to select.
     * @param animation whether the page change should be animated.
     */
    public abstract void setPage(@IntRange(from = 0) int pageIndex, boolean animation);

    /**
     * Sets the page that will be used for the zooming process to allow for optimization in it.
     *
     * @param pageIndex the index of the page that will be used for zooming.
     */
    protected void setPageForZooming(@IntRange(from = 0) int pageIndex) {
        // Selects the page without animation.
        setPage(pageIndex, false);
    }

    /**
     * Scrolls to fit {@link ViewState#visiblePdfRect} value.
     *
     * @param viewState The view state to scroll to.
     */
    public void setViewState(@NonNull final ViewState viewState) {
        // Set first, so isIdle, isRestoringViewState and getViewState report the restore until the
        // posted runnable finishes it.
        pendingViewStateForRestore = viewState;

        setPageForZooming(viewState.currentPageIndex);

        // Deferred to the next scroll event, after setPageForZooming has selected the page without
        // animation.
        postOnScroll(() -> {

            // Center the restored visible rect at the restored zoom level.

            final PointF visibleRectCenter = DrawingUtils.getRectCenter(viewState.visiblePdfRect);
            // A null matrix makes a fresh Matrix, so nothing else's matrix is reset here.
            final Matrix matrix = getPdfToPageLayoutTransformation(viewState.currentPageIndex, null);
            TransformationUtils.convertPdfPointToViewPoint(visibleRectCenter, matrix);

            // The restored zoom shrinks the screen to the page-layout area it covered. A 1080x1920
            // screen at zoom 2.0 gives a 540x960 rect centered on the restored point.
            final int viewWidth = (int) (screenWidth / viewState.currentZoom);
            final int viewHeight = (int) (screenHeight / viewState.currentZoom);

            // View rect centered on the restored center.
            final float newLeft = visibleRectCenter.x - viewWidth / 2f;
            final float newTop = visibleRectCenter.y - viewHeight / 2f;
            final float newRight = visibleRectCenter.x + viewWidth / 2f;
            final float newBottom = visibleRectCenter.y + viewHeight / 2f;

            zoomToPageRect(snapRectToPage(new RectF(newLeft, newTop, newRight, newBottom)), viewState.currentPageIndex, ANIM_NONE_MS);

            // The identity check means only the latest setViewState clears the pending state and
            // notifies the view. An older queued runnable still zooms, but it neither notifies nor
            // clears a newer request.
            if (pendingViewStateForRestore == viewState) {
                pendingViewStateForRestore = null;
                dv.onViewStateRestored(viewState);
            }
        });
    }

    /**
     * Zooms into the currently visible PDF rect relative to the PDF origin.
     *
     * @param zoomToX the x coordinate of center point of the target.
     * @param zoomToY the y coordinate of center point of the target.
     * @param zoomPageIndex the desired page index to zoom to.
     * @param newZoomScale the desired scale.
     * @param animationDuration the duration for the zooming animation.
     */
    public void zoomTo(int zoomToX, int zoomToY, @IntRange(from = 0) int zoomPageIndex,
                       float newZoomScale, long animationDuration) {
        // Uses a 500 ms delay for the zoom when the page changes.
        zoomTo(zoomToX, zoomToY, zoomPageIndex, newZoomScale, animationDuration, DEFAULT_ZOOM_ON_PAGE_CHANGED_DELAY);
    }

    /**
     * Zooms into the currently visible PDF rect relative to the PDF origin.
     *
     * @param zoomToX the x coordinate of center point of the target.
     * @param zoomToY the y coordinate of center point of the target.
     * @param zoomPageIndex the desired page index to zoom to.
     * @param newZoomScale the desired scale.
     * @param animationDuration the duration for the zooming animation.
     * @param zoomTaskDelay the delay for the zooming of the animation, if the page changes.
     */
    protected abstract void zoomTo(int zoomToX, int zoomToY, @IntRange(from = 0) int zoomPageIndex,
                                   float newZoomScale, long animationDuration, long zoomTaskDelay);

    /**
     * Zooms to a PDF rect that is relative to a given target page.
     *
     * @param pdfRect the PDF rect to zoom to.
     * @param zoomToPageIndex the page index the PDF rect is relative to.
     * @param animationDuration the duration for the animation.
     */
    public abstract void zoomTo(@NonNull RectF pdfRect, @IntRange(from = 0) int zoomToPageIndex,
                                long animationDuration);

    /**
     * Zooms into the PDF view relative to the given anchor point.
     *
     * @param pageAlignedAnchorPointX the x coordinate of the anchor.
     * @param pageAlignedAnchorPointY the y coordinated of the anchor.
     * @param anchorPageIndex the page index that the anchor point is relative to.
     * @param newZoomScale the new scale that is relative to the former.
     * @param animationDuration the duration of the animation.
     */
    public abstract void zoomBy(int pageAlignedAnchorPointX, int pageAlignedAnchorPointY,
                                @IntRange(from = 0) int anchorPageIndex,
                                float newZoomScale, long animationDuration);

    /**
     * Zooms to a rect given in the layout coordinates of a page.
     *
     * @param pageRect the page rect to zoom to.
     * @param pageIndex the page index the rect is relative to.
     * @param animationDuration the duration for the animation.
     */
    protected abstract void zoomToPageRect(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex,
                                           long animationDuration);

    protected abstract void zoomToScreenRect(@NonNull RectF rectToZoom, long animationDuration);

    protected abstract void smartZoom(@NonNull RectF clickedRect, @IntRange(from = 0) int pageIndex, long animationDuration);

    /**
     * Snap page to closest page if needed.
     */
    public abstract void snapToPage();

    /**
     * Snap page to closest page if needed.
     *
     * @param animation should the snapping be animated?
     */
    public abstract void snapToPage(boolean animation);

    /**
     * Returns the index of the page that is currently visible.
     *
     * @return the current page index of the visible page.
     */
    @IntRange(from = 0)
    public abstract int getCurrentPageIndex();

    /**
     * Returns the page index the delta would land on. If already at the very start or end, returns -1.
     *
     * @param delta the page index delta.
     * @return the page index for the delta.
     */
    @IntRange(from = -1)
    public abstract int getSiblingPageIndex(@IntRange(from = -1) int delta);

    public abstract void onScaleEnd(float focusX);
    public abstract boolean onScaleBegin(float focusX, float focusY, float scaleFactor);
    public abstract boolean onDoubleTap(int x, int y);
    public abstract void onUp(boolean handled);
    public abstract boolean onScroll(int x, int y);
    public abstract boolean onScale(float focusX, float focusY, float newSpan);
    /**
     * The velocities come in the order Y, then X.
     */
    public abstract boolean onFling(int velocityY, int velocityX);
    public abstract boolean onDown();

    // Measurement and layout of the containing PageLayout.
    public abstract void measureChild(@NonNull PageLayout child, int widthMeasureSpec, int heightMeasureSpec);
    public abstract void layoutChild(@NonNull PageLayout child);

    public abstract float getZoomScale(@IntRange(from = 0) int pageIndex);

    public abstract int getMaxScrollX();
    public abstract int getMaxScrollY();

    public abstract int getPageX(@IntRange(from = 0) int pageIndex);

    public abstract int getPageY(@IntRange(from = 0) int pageIndex);

    protected abstract int getViewportX(@IntRange(from = 0) int pageIndex);

    protected abstract int getViewportY(@IntRange(from = 0) int pageIndex);

    public abstract int getPageWidth(@IntRange(from = 0) int pageIndex);

    public abstract int getPageHeight(@IntRange(from = 0) int pageIndex);

    public abstract int getPageIndex(int scrollX, int scrollY);

    protected abstract int getAdapterIndex(int unscaledScrollOffset, int unscaledViewportSize);

    public abstract int getHorizontalScrollbarOffset();
    public abstract int getVerticalScrollbarOffset();
    public abstract int getHorizontalScrollbarRange();
    public abstract int getVerticalScrollbarRange();

    public abstract boolean isZooming();

    /**
     * Returns the size of a page, without any scaling applied to it and only used for layouting.
     *
     * @param pageIndex index of page to layout.
     * @return size of the page.
     */
    public abstract Size getUnscaledPageSize(@IntRange(from = 0) int pageIndex);

    /**
     * @return Whether we're currently snapping to a page or not.
     */
    private boolean isSnapToPageActionScheduled() {
        return snapToPageDisposable != null && !snapToPageDisposable.isDisposed();
    }

    /**
     * Returns {@code true} when the scroller is idle and the active page is selected.
     *
     * @return Whether we're idle (not zooming, not scrolling, no pending snap or view state restore).
     */
    public boolean isIdle() {
        // Every condition must hold. A queued on-scroll runnable or a pending restore also counts
        // as busy.
        return !isZooming() && !computeScroll() && !isSnapToPageActionScheduled()
                && onScrollRunnables.isEmpty() && pendingViewStateForRestore == null;
    }

    /**
     * @return Determines if the manager is restoring a view state.
     */
    public boolean isRestoringViewState() {
        return pendingViewStateForRestore != null;
    }

    public boolean isTouching() {
        return isTouching;
    }

    /**
     * Snaps a rectangle to the current position relative to the PDF coordinate system.
     *
     * @param pdfViewRect the view rect to snap.
     * @return the snapped page rect.
     */
    @NonNull
    public abstract RectF snapRectToPage(@NonNull RectF pdfViewRect);

    /**
     * Post snap to page action asynchronously on the main thread.
     */
    protected void postSnapToPage() {
        // Disposing the previous timer keeps at most one snap pending. Calls that arrive within 50
        // ms of each other push the snap back, so it runs once, on the main thread.
        RxJavaUtils.safelyDispose(snapToPageDisposable);
        snapToPageDisposable = snapToPageDelayCompletable.subscribe(snapToPageAction);
    }

    public void onSizeChanged(int w, int h) {
        // The offsets must be computed from the old insets before these are overwritten. An old
        // insetLeft of 0 and a new getLeft() of 48 give insetOffsetLeft 48.
        insetOffsetLeft = dv.getLeft() - insetLeft;
        insetOffsetTop = dv.getTop() - insetTop;
        insetLeft = dv.getLeft();
        insetTop = dv.getTop();

        // Updated before getVisibleScreenRect, which sizes its rect from screenWidth and
        // screenHeight.
        screenWidth = w;
        screenHeight = h;

        RectF visibleRect = getVisibleScreenRect();
        visibleRect.left += insetOffsetLeft;
        visibleRect.top += insetOffsetTop;
        // Right and bottom are recomputed from the shifted left and top, so the rect keeps the new
        // w by h size.
        visibleRect.right = visibleRect.left + screenWidth;
        visibleRect.bottom = visibleRect.top + screenHeight;

        // Update current view, but retain currently visible portion of document
        // after doing so.
        zoomToScreenRect(visibleRect, ANIM_NONE_MS);

        // A size change resets the touch flag, so a gesture from before the resize is no longer
        // reported as touching.
        isTouching = false;

        // The snap is posted through the 50 ms timer, so it runs after this layout change
        // completes.
        postSnapToPage();
    }

    /**
     * @return the visible rect in the current page's coordinate system.
     */
    @NonNull
    public RectF getVisiblePageRect() {
        return getVisiblePageRect(getCurrentPageIndex());
    }

    /**
     * Returns smaller rectangle of the page where frameLayout is visible.
     *
     * @param pageIndex page index to work with
     * @return visible portion of the page.
     */
    @NonNull
    protected RectF getVisiblePageRect(@IntRange(from = 0) int pageIndex) {
        final RectF result = new RectF();

        // Scroll position minus page origin gives the screen's offset inside the page. With
        // scrollX 1200 and page X 1000, left is 200 and right is 200 + screenWidth.
        result.left = dv.getScrollX() - getPageX(pageIndex);
        result.top = dv.getScrollY() - getPageY(pageIndex);
        result.right = result.left + screenWidth;
        result.bottom = result.top + screenHeight;

        return result;
    }

    /**
     * @return the visible rect on the screen.
     */
    @NonNull
    public RectF getVisibleScreenRect() {
        // In this class the screen rect equals the current page's visible rect.
        return getVisiblePageRect();
    }

    /**
     * Returns smaller rectangle of the document where view is visible.
     *
     * @return visible portion of the page. Relative to the coordinate system of the current page.
     */
    @NonNull
    public RectF getVisiblePdfRect() {
        // The rect is in the current page's layout coordinates and is converted in place to PDF
        // coordinates with the Y axis flipped.
        final RectF result = getVisiblePageRect();
        final Matrix matrix = getPdfToPageLayoutTransformation(getCurrentPageIndex(), null);
        TransformationUtils.convertViewRectToPdfRect(result, matrix);
        return result;
    }

    /**
     * Returns matrix that can be used to transform coordinates between the given page's layout
     * and its PDF coordinate system.
     *
     * @param pageIndex page index we need the transformation for
     * @param matrix matrix where to write the result, or null if new matrix should be allocated
     * @return currentPdfTransformation from page reference
     */
    @NonNull
    public Matrix getPdfToPageLayoutTransformation(@IntRange(from = 0) int pageIndex,
                                                   @Nullable Matrix matrix) {
        // A reused matrix is reset first, so earlier transforms on it do not compound with this
        // one.
        if (matrix != null) {
            matrix.reset();
        } else {
            matrix = new Matrix();
        }

        // The scale is layout height over PDF height. A 792-point-high page laid out 1584 px high
        // gives a scale of 2.0.
        final float pageHeight = getPageHeight(pageIndex);
        // Calculate current page scale.
        final float zoomScale = pageHeight / document.getPageSize(pageIndex).height;
        // transform PDF to view port and flip Y
        matrix.setScale(zoomScale, -zoomScale);
        // move document origin to lower left
        matrix.postTranslate(0, pageHeight);

        return matrix;
    }

    /**
     * Returns the screen width.
     *
     * @return screen width.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns the screen height.
     *
     * @return screen height.
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    @NonNull
    public DocumentView getDocumentView() {
        return dv;
    }

    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    public float getMinZoomScale() {
        return minZoomScale;
    }

    /**
     * @return The state of the view encapsulated into a state object.
     */
    @NonNull
    public ViewState getViewState() {
        // During a restore the pending state is returned, so saving mid-restore keeps the
        // requested position rather than a half-restored one.
        return pendingViewStateForRestore != null ? pendingViewStateForRestore :
                new ViewState(getVisiblePdfRect(), getCurrentPageIndex(), getZoomScale(getCurrentPageIndex()));
    }

    /**
     * State of the currently displayed view. Used to restore the view position and center
     * when a view is reloaded or the settings are changed.
     */
    public static class ViewState implements Parcelable {

        @NonNull public final RectF visiblePdfRect;
        public final float currentZoom;
        public final int currentPageIndex;

        public ViewState(@NonNull RectF visiblePdfRect, @IntRange(from = 0) int currentPageIndex,
                         float currentZoom) {
            this.visiblePdfRect = visiblePdfRect;
            this.currentZoom = currentZoom;
            this.currentPageIndex = currentPageIndex;
        }

        @Override
        public String toString() {
            // Only the rect's center is printed, not its full bounds.
            return "ViewState{" + "visibleRectCenter=" + new PointF(visiblePdfRect.centerX(), visiblePdfRect.centerY()) +
                    ", currentZoom=" + currentZoom +
                    ", currentPageIndex=" + currentPageIndex +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is rect, page index, zoom. It must match the reads in the Parcel
            // constructor.
            dest.writeParcelable(this.visiblePdfRect, flags);
            dest.writeInt(this.currentPageIndex);
            dest.writeFloat(this.currentZoom);
        }

        public ViewState(@NonNull Parcel in) {
            // Reads must follow the same order writeToParcel uses.
            this.visiblePdfRect = in.readParcelable(RectF.class.getClassLoader());
            this.currentPageIndex = in.readInt();
            this.currentZoom = in.readFloat();
        }

        /**
         * Android requires this static CREATOR field to rebuild ViewState objects from a Parcel.
         */
        public static final Creator<ViewState> CREATOR = new Creator<ViewState>() {
            @Override
            public ViewState createFromParcel(Parcel source) {
                return new ViewState(source);
            }

            @Override
            public ViewState[] newArray(int size) {
                return new ViewState[size];
            }
        };
    }
}
