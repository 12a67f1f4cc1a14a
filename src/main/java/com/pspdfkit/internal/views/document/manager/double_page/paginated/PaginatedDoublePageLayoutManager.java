/*
 * Lays out a paginated two-page spread view in which only the current spread (the current page
 * plus its sibling) can be zoomed and panned, while all other pages are placed at the default zoom
 * in centered positions. Two scrollers cooperate: documentScroller moves the DocumentView's scroll
 * position from one spread viewport to another, and pageScroller moves the current spread's offset
 * inside its viewport. computeScroll advances both on each frame, switches the current page once a
 * viewport is reached, and lays out the affected children again. Pinch, double-tap and
 * programmatic zooms feed new zoom scales and offsets into this shared state through Zoomer and
 * pageScroller.
 */
package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.DoublePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

abstract class PaginatedDoublePageLayoutManager extends DoublePageLayoutManager {
    protected final float NON_ZOOMED_SCALE = 1.0f;
    /**
     * PDF coordinates of the pinch focus, captured in onScaleBegin; onScale compares the point now
     * under the focus against it to keep that content under the fingers.
     */
    private final PointF scaleFocusPdfPoint = new PointF();
    /**
     * Scratch point and matrix that onScale reuses on every scale event instead of allocating new
     * ones.
     */
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();
    /**
     * Page whose spread is current. It may be either the left or the right page of the spread, and
     * isPageCurrentlyDisplayed treats it and its sibling alike.
     */
    protected int currentPageIndex = 0;
    /**
     * Zoom scale used only by the current spread; other pages use defaultZoomScale, and
     * setNewCurrentPage resets this value to the default when another spread becomes current.
     */
    protected float currentDoublePageZoomScale;
    /**
     * Pixel offset of the current spread inside its viewport: positive values leave a margin,
     * negative values mean the spread is panned past the viewport's left or top edge. Outside a
     * pinch, readCurrPageXYFromScroller keeps them within getMin/MaxPageOffsetX/Y.
     */
    protected int currentDoublePageViewportOffsetX;
    protected int currentDoublePageViewportOffsetY;
    /**
     * Result of the last viewport check in computeScroll or snapToPage; onDoubleTap ignores taps
     * while it is false.
     */
    protected boolean viewportSettled = true;

    /**
     * DocumentView scroll position recorded by onDown.
     */
    protected int onDownX;
    protected int onDownY;

    /**
     * True while a pinch that began on a settled viewport is running, or after onUp while Zoomer
     * is still animating. It turns off offset clamping in readCurrPageXYFromScroller and blocks
     * snapToPage.
     */
    private boolean isZooming = false;
    /**
     * Set when a pinch begins and cleared on the next touch down.
     */
    protected boolean wasZooming;
    /**
     * Set when a pinch or touch ends, so that computeScroll recomputes currentPageIndex from the
     * spread offset once.
     */
    private boolean requestReadingCurrentPage = false;

    @NonNull private final Zoomer zoomer;

    /**
     * Scrolls the DocumentView between spread viewports; computeScroll clamps each step to the
     * scrollable range.
     */
    @NonNull protected OverScroller documentScroller;

    /**
     * Animates currentDoublePageViewportOffsetX/Y. Its values take effect only in computeScroll,
     * and only while the viewport is settled.
     */
    @NonNull protected Scroller pageScroller;

    PaginatedDoublePageLayoutManager(
            @NonNull final DocumentView dv,
            final int screenWidth,
            final int screenHeight,
            final float defaultZoomScale,
            final float minZoomScale,
            final float maxZoomScale,
            final int pageGapWidthPx,
            final boolean isRightToLeft,
            final boolean isCoverPage,
            final boolean isSinglePageFirst,
            @NonNull final PageIndexConverter pageIndexConverter) {
        super(
                dv,
                screenWidth,
                screenHeight,
                defaultZoomScale,
                minZoomScale,
                maxZoomScale,
                pageGapWidthPx,
                isRightToLeft,
                isCoverPage,
                isSinglePageFirst,
                pageIndexConverter);
        this.currentDoublePageZoomScale = this.defaultZoomScale;

        final Context context = dv.getContext();

        documentScroller = new OverScroller(context);
        pageScroller = new Scroller(context);

        zoomer = new Zoomer(dv, this);

        // Page positions are calculated relative to 'currentPageIndex'. Center the initial double page horizontally.
        int initialAdapterIndex = getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex));
        // For a left page, the whole spread width plus the gap is centered. For example, screen
        // width 1000, unscaled spread width 800 at zoom 1 and gap 20 give (1000 - 800 - 20) / 2 =
        // 90. Any other position centers the single page. Both cases clamp at 0 when the content
        // is wider than the screen.
        PagePosition position = getAdapterPagePosition(initialAdapterIndex);
        switch (position) {
            case LEFT:
                currentDoublePageViewportOffsetX =
                        (int) Math.max(((screenWidth - getDoublePageWidthUnscaled(currentPageIndex) * defaultZoomScale - this.pageGapWidthPx) / 2), 0f);
                break;
            case RIGHT:
            default:
                currentDoublePageViewportOffsetX = Math.max((screenWidth - getPageWidth(currentPageIndex)) / 2, 0);
                break;
        }
        // The vertical start combines centering the spread on the screen with centering this page
        // inside the spread height. For example, a spread 1000 px tall, a page 800 px tall and a
        // screen 1200 px tall give 100 + 100 = 200.
        final int initialDoublePageHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * defaultZoomScale);
        final int initialPageYOffset = (initialDoublePageHeight - getPageHeight(currentPageIndex)) / 2;
        currentDoublePageViewportOffsetY = Math.max(0, (screenHeight - initialDoublePageHeight) / 2) + initialPageYOffset;
    }

    /**
     * Builds bounds from the smaller of the current offset and 0 up to the scaled spread size (at
     * least the screen size), then hands the rect and these bounds to
     * DrawingUtils.clampScreenRectToRect, so a zoom target is measured against the spread area
     * rather than the bare screen.
     */
    private void clampScreenRectToPage(@NonNull final RectF screenRect, @IntRange(from = 0) int pageIndex) {
        final int minX = Math.min(currentDoublePageViewportOffsetX, 0);
        final int minY = Math.min(currentDoublePageViewportOffsetY, 0);

        final int scaledDoublePageWidth = (int) Math.max(getDoublePageWidthUnscaled(pageIndex) * currentDoublePageZoomScale, screenWidth);
        final int scaledDoublePageHeight = (int) Math.max(getDoublePageHeightUnscaled(pageIndex) * currentDoublePageZoomScale, screenHeight);
        final RectF screenBounds = new RectF(minX, minY, scaledDoublePageWidth, scaledDoublePageHeight);
        DrawingUtils.clampScreenRectToRect(screenRect, screenBounds);
    }

    /**
     * Picks which page of the current spread counts as current. It is the left page when there is
     * no sibling or the zoom is within 0.01 of the default; otherwise it is whichever page covers
     * the horizontal screen center. Both branches test whether the left page's right edge (offset
     * plus width) lies right of screenWidth / 2. For example, screen 1000, left width 600 and
     * offset -200 give 600 > 700, which is false, so the right page wins.
     */
    private int getCurrentPageBasedOnCurrentScroll() {
        final int leftSidePageIndex = getLeftPageIndex(currentPageIndex);
        final int rightSidePageIndex = getSiblingPageIndex(leftSidePageIndex);
        if (rightSidePageIndex == -1 || currentDoublePageZoomScale <= getDefaultZoomScale() + 0.01f) {
            return leftSidePageIndex;
        }

        if (currentDoublePageViewportOffsetX > 0) {
            if (getPageWidth(leftSidePageIndex) + currentDoublePageViewportOffsetX > screenWidth / 2) {
                return leftSidePageIndex;
            } else {
                return rightSidePageIndex;
            }
        } else {
            if (getPageWidth(leftSidePageIndex) > -currentDoublePageViewportOffsetX + screenWidth / 2) {
                return leftSidePageIndex;
            } else {
                return rightSidePageIndex;
            }
        }
    }

    private boolean isPageCurrentlyDisplayed(@IntRange(from = 0) int pageIndex) {
        // If pageIndex is currentPageIndex or its sibling, it is currently displayed.
        return pageIndex == currentPageIndex || pageIndex == getSiblingPageIndex(currentPageIndex);
    }

    /**
     * Sets values of {@link #currentDoublePageViewportOffsetX} and {@link #currentDoublePageViewportOffsetY} based on current
     * values in {@link #pageScroller}. This code takes into account whether the fling is an actual fling
     * that should respect min/max page offsets or a fling caused by a zoom or pan that navigates to a location in a page.
     */
    private void readCurrPageXYFromScroller() {
        // Outside a pinch the offsets are clamped to the spread's offset range. During a pinch,
        // the focus-preserving shifts from onScale are applied as they are, even past those
        // limits.
        if (!isZooming) {
            currentDoublePageViewportOffsetX = MathUtils.clamp(pageScroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            currentDoublePageViewportOffsetY = MathUtils.clamp(pageScroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
        } else {
            currentDoublePageViewportOffsetX = pageScroller.getCurrX();
            currentDoublePageViewportOffsetY = pageScroller.getCurrY();
        }
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    /**
     * computeScroll first advances any running scroll, and its result is stored as scrollFinished.
     * The snap starts when computeScroll reported no applied step or the spread offset is off
     * target, and it never runs during a pinch or while a finger is down.
     */
    @Override
    public void snapToPage(final boolean animate) {
        final boolean scrollFinished = computeScroll();
        final boolean isPageSettled = isPageSettled(false);

        if ((!scrollFinished || !isPageSettled)
                && !isZooming && !isTouching) {
            // Scrolls the document back to the viewport of the spread that contains the current
            // scroll position, then centers or keeps the spread offset. isZooming is false here,
            // so the second call always animates.
            viewportSettled = isViewportSettled(getLeftAdapterIndex(getAdapterIndex(dv.getScrollX(), dv.getScrollY())), true, animate);
            isPageSettled(!isZooming, animate);
        }
    }

    /**
     * Computes the target offset for each axis. A spread that fits on screen (its width includes
     * the gap unless the page is single) is centered; otherwise the current offset is kept. For
     * example, screen 1000 and spread width 800 plus a 20 px gap give x = 90. Returns true only
     * when no correction is needed; when animate is set, it starts the correction itself.
     */
    private boolean isPageSettled(final boolean animate, final boolean smooth) {
        final int unclampedTargetPageX = currentDoublePageViewportOffsetX;
        final int unclampedTargetPageY = currentDoublePageViewportOffsetY;

        final int extraPageGap = isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx;
        final int currentDoublePageWidth = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale) + extraPageGap;
        final int currentDoublePageHeight = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale);

        final int x = currentDoublePageWidth <= screenWidth ? (screenWidth - currentDoublePageWidth) / 2 : unclampedTargetPageX;
        final int y = currentDoublePageHeight <= screenHeight ? (screenHeight - currentDoublePageHeight) / 2 : unclampedTargetPageY;

        // A zoom more than 0.01 below the default is never settled. onDoubleTap at the screen
        // center then zooms back to the default, because the scale differs from it.
        if (currentDoublePageZoomScale + 0.01f < defaultZoomScale) {
            if (animate) {
                onDoubleTap(screenWidth / 2, screenHeight / 2);
            }
            return false;
        }

        if (unclampedTargetPageX != x || unclampedTargetPageY != y) {
            if (animate) {
                // smooth picks a 200 ms animation; otherwise a zero-length scroll is used, which
                // computeScroll applies on the next frame.
                final int duration = smooth ? 200 : 0;
                pageScroller.startScroll(unclampedTargetPageX, unclampedTargetPageY, x - unclampedTargetPageX, y - unclampedTargetPageY, duration);
                ViewCompat.postInvalidateOnAnimation(dv);
            }
            return false;
        }
        return true;
    }

    boolean isPageSettled(final boolean animate) {
        return isPageSettled(animate, true);
    }

    /**
     * Settled means the DocumentView scroll position equals the viewport origin from
     * getViewportX/Y. Otherwise, when animate is set, documentScroller starts toward that origin,
     * taking 200 ms or 0 ms depending on smooth.
     */
    private boolean isViewportSettled(@IntRange(from = 0) final int viewportIndex, final boolean animate, final boolean smooth) {
        final int deltaX = getViewportX(viewportIndex) - dv.getScrollX();
        final int deltaY = getViewportY(viewportIndex) - dv.getScrollY();

        if (deltaX == 0 && deltaY == 0) {
            return true;
        }

        if (animate) {
            final int duration = smooth ? 200 : 0;
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), deltaX, deltaY, duration);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        return false;
    }

    private boolean isViewportSettled(@IntRange(from = 0) final int viewportIndex, final boolean animate) {
        return isViewportSettled(viewportIndex, animate, true);
    }

    /**
     * Offset range of the current spread along X. When the scaled spread plus gap is wider than
     * the screen, the range is [screen - width, 0]; otherwise it is [0, screen - width]. For
     * example, screen 1000, scaled width 1500 and gap 20 give min -520 and max 0.
     */
    int getMinPageOffsetX() {
        return (int) Math.min(screenWidth - getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale - (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx), 0);
    }

    int getMaxPageOffsetX() {
        return (int) Math.max(screenWidth - getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale - (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx), 0);
    }

    /**
     * Same range along Y, with no gap term.
     */
    int getMinPageOffsetY() {
        return (int) Math.min(screenHeight - getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale, 0);
    }

    int getMaxPageOffsetY() {
        return (int) Math.max(screenHeight - getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale, 0);
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Pages of the current spread use its zoom; all other pages use the default zoom, so their
     * sizes stay fixed while the current spread is zoomed.
     */
    @Override
    public int getPageWidth(@IntRange(from = 0) final int pageIndex) {
        final float zoomScale = isPageCurrentlyDisplayed(pageIndex) ? currentDoublePageZoomScale : defaultZoomScale;
        return (int) (pageSizes.get(pageIndex).width * zoomScale);
    }

    @Override
    public int getPageHeight(@IntRange(from = 0) final int pageIndex) {
        final float zoomScale = isPageCurrentlyDisplayed(pageIndex)
                ? currentDoublePageZoomScale
                : defaultZoomScale;
        return (int) (pageSizes.get(pageIndex).height * zoomScale);
    }

    /**
     * X in document coordinates is the viewport origin plus the page's offset inside it. Left
     * pages of the current spread use the live offset, and other left pages use the centered
     * spread position. Pages in any position other than LEFT or RIGHT are centered on their own
     * width.
     */
    @Override
    public int getPageX(@IntRange(from = 0) final int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final boolean isDisplayed = isPageCurrentlyDisplayed(pageIndex);
        final int pageOffsetX;
        switch (getAdapterPagePosition(adapterIndex)) {
            case LEFT:
                pageOffsetX = isDisplayed
                        ? currentDoublePageViewportOffsetX
                        : (int) Math.max((screenWidth - getDoublePageWidthUnscaled(pageIndex) * defaultZoomScale - pageGapWidthPx) / 2.0f, 0f);
                break;
            case RIGHT: {
                // Right pages are placed after their left sibling, separated by the page gap.
                final int leftAdapterIndex = adapterIndex - 1;
                final int leftPageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(leftAdapterIndex);
                // The left sibling is taken as the adapter index just before this one. Its right
                // edge is measured relative to its own viewport by subtracting getViewportX from
                // its document X.
                final int leftPageRight = getPageX(leftPageIndex) - getViewportX(leftAdapterIndex) + getPageWidth(leftPageIndex);
                pageOffsetX = pageGapWidthPx + leftPageRight;
                break;
            }
            default:
                pageOffsetX = isDisplayed
                        ? currentDoublePageViewportOffsetX
                        : Math.max((screenWidth - getPageWidth(pageIndex)) / 2, 0);
                break;
        }
        return getViewportX(adapterIndex) + pageOffsetX;
    }

    /**
     * Y uses the spread height at the page's zoom and centers the page vertically inside that
     * height. The spread itself is centered on screen unless it is current, in which case the live
     * offset is used. For example, a spread 1000 px tall, a page 800 px tall, not current, on a
     * 1200 px screen gives 100 + 100 = 200, plus the viewport Y.
     */
    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final boolean isDisplayed = isPageCurrentlyDisplayed(pageIndex);
        final int doublePageHeight = (int) (getDoublePageHeightUnscaled(pageIndex)
                * (isDisplayed ? currentDoublePageZoomScale : defaultZoomScale));
        final int pageYOffset = (doublePageHeight - getPageHeight(pageIndex)) / 2;
        final int pageOffsetY = (isDisplayed
                ? currentDoublePageViewportOffsetY
                : Math.max(0, (screenHeight - doublePageHeight) / 2)) + pageYOffset;
        return getViewportY(adapterIndex) + pageOffsetY;
    }

    @Override
    public Size getUnscaledPageSize(@IntRange(from = 0) final int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public float getZoomScale(@IntRange(from = 0) final int pageIndex) {
        final boolean isDisplayed = isPageCurrentlyDisplayed(pageIndex);
        if (isDisplayed) {
            return currentDoublePageZoomScale;
        } else {
            return defaultZoomScale;
        }
    }

    /**
     * The parent spec argument is passed as the mode to makeMeasureSpec. Every call in this class
     * passes MeasureSpec.EXACTLY, so those children are measured to exactly the zoomed page size.
     */
    @Override
    public void measureChild(
            @NonNull final PageLayout child,
            final int parentWidthMeasureSpec,
            final int parentHeightMeasureSpec) {
        final int pageIndex = child.getState().getPageIndex();
        final int measuredWidth = getPageWidth(pageIndex);
        final int measuredHeight = getPageHeight(pageIndex);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, parentWidthMeasureSpec);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight, parentHeightMeasureSpec);
        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Places the child at bounds derived from the current zoom and offsets. onScale, computeScroll
     * and setNewCurrentPage call it after changing those values.
     */
    @Override
    public void layoutChild(@NonNull final PageLayout child) {
        final int pageIndex = child.getState().getPageIndex();
        final int childX = getPageX(pageIndex);
        final int childY = getPageY(pageIndex);
        final int childWidth = getPageWidth(pageIndex);
        final int childHeight = getPageHeight(pageIndex);
        child.layout(childX, childY, childX + childWidth, childY + childHeight);
    }

    /**
     * Starts pageScroller from the current offset by (screenWidth / 2 - x, screenHeight / 2 - y),
     * which moves the content at screen point (x, y) toward the screen center. For example, x =
     * 300 on a 1000 px screen shifts the spread 200 px right. computeScroll applies the steps only
     * while the viewport is settled.
     */
    @Override
    public void scrollBy(final int x, final int y, final int duration) {
        pageScroller.startScroll(
                currentDoublePageViewportOffsetX,
                currentDoublePageViewportOffsetY,
                screenWidth / 2 - x,
                screenHeight / 2 - y,
                duration);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void scrollTo(
            @NonNull final RectF pdfRect,
            @IntRange(from = 0) final int pageIndex,
            final long duration,
            final boolean forceScroll) {
        // Maps the PDF rect into the page layout's coordinates so it can be compared with the
        // visible part of the page.
        final RectF viewRect = new RectF(pdfRect);
        TransformationUtils.convertPdfRectToViewRect(viewRect, getPdfToPageLayoutTransformation(pageIndex, null));
        final RectF visiblePageRect = getVisiblePageRect(pageIndex);
        // Nothing happens when the target already shows on the current spread, unless forceScroll
        // is set.
        if (!forceScroll && isPageCurrentlyDisplayed(pageIndex) && visiblePageRect.contains(viewRect)) {
            return;
        }
        final float widthRatio = visiblePageRect.width() / viewRect.width();
        final float heightRatio = visiblePageRect.height() / viewRect.height();
        // For example, visible width 500, rect width 1000 and zoom 2 give a ratio of 0.5 and a
        // candidate of 1.0, which the clamp raises if the default is higher. A rect that already
        // fits keeps the current zoom, because the min never exceeds it.
        final float zoomScale = getZoomScale(pageIndex);
        // Zoom out just enough for the rect to fit, but never below the default zoom.
        final float newZoomScale = MathUtils.clamp(
                Math.min(zoomScale, Math.min(widthRatio * zoomScale, heightRatio * zoomScale)),
                Math.max(getMinZoomScale(), getDefaultZoomScale()),
                getMaxZoomScale());
        // The PDF center of the rect becomes the zoom point. The 100 ms delay applies only when
        // the page must first become current.
        zoomTo((int) pdfRect.centerX(), (int) pdfRect.centerY(), pageIndex, newZoomScale, duration, 100L);
    }

    @Override
    public void zoomBy(
            final int pdfX,
            final int pdfY,
            @IntRange(from = 0) final int pageIndex,
            final float zoomByScale,
            final long duration) {
        // The relative factor becomes an absolute target: zoom 2 with factor 1.5 asks for zoom 3.
        zoomTo(pdfX, pdfY, pageIndex, currentDoublePageZoomScale * zoomByScale, duration);
    }

    @Override
    public void zoomTo(
            @NonNull final RectF rect,
            @IntRange(from = 0) final int pageIndex,
            final long duration) {
        // A page outside the current spread triggers a non-animated setPage, and the zoom is
        // deferred by 500 ms. On the current spread, the zoom is posted with no delay.
        final long delay;
        final int siblingPageIndex = getSiblingPageIndex(currentPageIndex);
        if (currentPageIndex != pageIndex && pageIndex != siblingPageIndex) {
            setPage(pageIndex, false);
            delay = 500L;
        } else {
            delay = 0L;
        }
        dv.postDelayed(
                () -> {
                    // The conversion runs inside the posted task, so it uses the page layout as it
                    // stands after the page change.
                    final RectF screenRect = new RectF();
                    TransformationUtils.convertPdfRectToViewRect(rect, screenRect, getPdfToPageLayoutTransformation(pageIndex, null));
                    zoomToPageRect(screenRect, pageIndex, duration);
                },
                delay);
    }

    @Override
    protected void zoomTo(
            final int pdfX,
            final int pdfY,
            @IntRange(from = 0) final int pageIndex,
            final float zoomScale,
            final long duration,
            final long delay) {
        // Same deferral pattern as the rect variant, but it uses the caller's delay.
        final boolean isDisplayed = isPageCurrentlyDisplayed(pageIndex);
        final long delayToUse = isDisplayed ? 0 : delay;

        if (!isDisplayed) {
            setPage(pageIndex, false);
        }

        dv.postDelayed(
                () -> {
                    // Builds a rect of the screen size divided by the zoom ratio around the target
                    // point, so the rect's size relative to the screen matches the requested zoom
                    // change. For example, a 1000 x 800 screen going from zoom 1 to 2 gives
                    // deltaScale 2 and a 500 x 400 rect centered on the point.
                    final PointF point = new PointF(pdfX, pdfY);
                    TransformationUtils.convertPdfPointToViewPoint(point, getPdfToPageLayoutTransformation(pageIndex, null));
                    final float deltaScale = zoomScale / currentDoublePageZoomScale;
                    final int screenRectWidth = (int) (screenWidth / deltaScale);
                    final int screenRectHeight = (int) (screenHeight / deltaScale);
                    final RectF screenRectToZoomTo =
                            new RectF(
                                    point.x - screenRectWidth / 2,
                                    point.y - screenRectHeight / 2,
                                    point.x + screenRectWidth / 2,
                                    point.y + screenRectHeight / 2);
                    zoomToPageRect(screenRectToZoomTo, pageIndex, duration);
                },
                delayToUse);
    }

    @Override
    protected void zoomToPageRect(@NonNull final RectF pageLayoutRect, @IntRange(from = 0) final int pageIndex, final long duration) {
        zoomToPageRectImpl(pageLayoutRect, pageIndex, duration, true);
    }

    @Override
    protected void zoomToScreenRect(@NonNull final RectF screenRect, final long duration) {
        zoomToPageRectImpl(screenRect, currentPageIndex, duration, false);
    }

    /**
     * Zooms to a specific rectangle in the viewport. The rect is translated by the page's offset within its viewport
     * and, if clampRectToPage == true, clamped to the page before zooming.
     */
    private void zoomToPageRectImpl(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long duration, final boolean clampRectToPage) {
        final int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final RectF screenRect =
                new RectF(
                        0,
                        0,
                        screenWidth,
                        screenHeight);
        // The rect arrives relative to the page; adding the page's offset inside its viewport
        // makes it relative to the spread viewport. The passed rect is modified in place.
        final int xTranslation = getPageX(pageIndex) - getViewportX(viewportIndex);
        final int yTranslation = getPageY(pageIndex) - getViewportY(viewportIndex);
        rect.left += xTranslation;
        rect.right += xTranslation;
        rect.top += yTranslation;
        rect.bottom += yTranslation;
        if (clampRectToPage) {
            clampScreenRectToPage(rect, pageIndex);
        }
        zoomer.performZoom(
                screenRect,
                rect,
                currentDoublePageZoomScale,
                duration);
    }

    @Override
    public boolean onDown() {
        wasZooming = false;
        // We need to stop scrolling here, otherwise a click to stop a fling would register as a true
        // click as well.
        isTouching = true;

        documentScroller.forceFinished(true);
        onDownX = dv.getScrollX();
        onDownY = dv.getScrollY();
        return true;
    }

    /**
     * A pinch is accepted only when the document scroll sits exactly at the current spread's
     * viewport. The return value reports this, and isZooming follows it. The focus is then stored
     * in PDF coordinates of the current page, as the anchor for onScale.
     */
    @Override
    public boolean onScaleBegin(final float scaleFactor, final float focusX, final float focusY) {
        wasZooming = true;

        final int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);
        isZooming = isViewportSettled(getLeftAdapterIndex(viewportIndex), false);

        scaleFocusPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(currentPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(scaleFocusPdfPoint, tempMatrix);
        return isZooming;
    }

    /**
     * Clamps the new scale to [minZoomScale, maxZoomScale] and does nothing more if the scale
     * stays unchanged. Otherwise it maps the focus back to PDF using the transformation for the
     * new scale. The difference from the anchor, converted to view pixels, is the shift that puts
     * the anchor back under the fingers.
     */
    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        final float newScale = MathUtils.clamp(currentDoublePageZoomScale * scaleFactor, minZoomScale, maxZoomScale);
        if (newScale != currentDoublePageZoomScale) {
            currentDoublePageZoomScale = newScale;

            tempPoint.set(focusX, focusY);
            dv.getPdfToDocumentViewTransformation(currentPageIndex, tempMatrix);
            TransformationUtils.convertViewPointToPdfPoint(tempPoint, tempMatrix);
            final int deltaX = (int) TransformationUtils.transformSize(tempPoint.x - scaleFocusPdfPoint.x, tempMatrix);
            // The Y delta is negated because PDF y grows upward while view y grows downward.
            final int deltaY = (int) -TransformationUtils.transformSize(tempPoint.y - scaleFocusPdfPoint.y, tempMatrix);

            // Lay out both the current page and its sibling page when scaling.
            final PageLayout child = dv.getChildWithPageIndex(currentPageIndex);
            if (child != null) {
                measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutChild(child);
                ViewCompat.postInvalidateOnAnimation(dv);
            }
            final int siblingPageIndex = getSiblingPageIndex(currentPageIndex);
            final PageLayout siblingChild = dv.getChildWithPageIndex(siblingPageIndex);
            if (siblingChild != null) {
                measureChild(siblingChild, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutChild(siblingChild);
                ViewCompat.postInvalidateOnAnimation(dv);
            }
            // A zero-length pageScroller scroll carries the shift. computeScroll applies it
            // without clamping while isZooming is set.
            pageScroller.startScroll(currentDoublePageViewportOffsetX, currentDoublePageViewportOffsetY, deltaX, deltaY, 0);
        }
        return true;
    }

    /**
     * Ends the pinch and asks computeScroll to derive the current page again from the new offset,
     * then schedules a snap through postSnapToPage.
     */
    @Override
    public void onScaleEnd(final float viewX) {
        isZooming = false;
        requestReadingCurrentPage = true;
        postSnapToPage();
    }

    /**
     * Acts only when animate is set. isZooming is taken from whether Zoomer is still running,
     * which keeps snapToPage from snapping during that animation.
     */
    @Override
    public void onUp(final boolean animate) {
        if (animate) {
            isZooming = !zoomer.isFinished();
            isTouching = false;
            requestReadingCurrentPage = true;
            postSnapToPage();
        }
    }

    /**
     * Moves the page-relative rect into spread-viewport pixels, minus the gap for right pages, and
     * gets pivots from calculateZoomOutPivot over the screen range. The zoom is set so the rect
     * width fills the screen width: screen 1000, zoom 1 and a 400 px wide block give 2.5. For
     * right pages, the gap divided by the new zoom is added back to the X pivot.
     */
    @Override
    protected void smartZoom(
            @NonNull RectF pageLayoutBasedRect,
            @IntRange(from = 0) int pageIndex,
            long duration) {
        final int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final boolean isRightPage = getAdapterPagePosition(viewportIndex) == PagePosition.RIGHT;
        final int pageLayoutX = getPageX(pageIndex) - getViewportX(viewportIndex) - (isRightPage ? pageGapWidthPx : 0);
        final int pageLayoutY = getPageY(pageIndex) - getViewportY(viewportIndex);
        final RectF screenRect = new RectF(pageLayoutBasedRect);

        final int pdfXForZoom =
                Zoomer.calculateZoomOutPivot(
                        (int) screenRect.left + pageLayoutX,
                        (int) screenRect.right + pageLayoutX,
                        0,
                        screenWidth);
        final int pdfYForZoom =
                Zoomer.calculateZoomOutPivot(
                        (int) screenRect.top + pageLayoutY,
                        (int) screenRect.bottom + pageLayoutY,
                        0,
                        screenHeight);

        final float newZoomScale = screenWidth * this.currentDoublePageZoomScale / screenRect.width();
        final float pdfXOffset = isRightPage ? pageGapWidthPx / newZoomScale : 0;

        zoomer.performZoom(
                pdfXForZoom + pdfXOffset,
                pdfYForZoom,
                this.currentDoublePageZoomScale,
                newZoomScale,
                duration);
    }

    /**
     * Ignored until the viewport is settled. At the default zoom, a tap first tries to zoom to a
     * text block on the current page, then on its sibling. Otherwise the tap toggles between the
     * default zoom and 2.5 times the current zoom.
     */
    @Override
    public boolean onDoubleTap(int centerX, int centerY) {
        if (!viewportSettled) {
            return false;
        }
        isTouching = false;
        final int siblingPageIndex = getSiblingPageIndex(currentPageIndex);
        if (currentDoublePageZoomScale == defaultZoomScale) {
            if (zoomToTextBlock(currentPageIndex, centerX, centerY)) {
                return true;
            } else if (siblingPageIndex != -1) {
                if (zoomToTextBlock(siblingPageIndex, centerX, centerY)) {
                    return true;
                }
            }
        }
        if (currentDoublePageZoomScale != defaultZoomScale) {
            // Pivots for zooming out compare the unscaled spread centered on screen with its
            // current scaled extent, which starts at the live offset.
            final float doublePageWidth =
                    getDoublePageWidthUnscaled(currentPageIndex) + (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final float doublePageHeight = getDoublePageHeightUnscaled(currentPageIndex);
            final int viewportOffsetX = currentDoublePageViewportOffsetX;
            final int viewportOffsetY = currentDoublePageViewportOffsetY;

            final float offsetXForPivotCalculation = (screenWidth - doublePageWidth) / 2;
            final float offsetYForPivotCalculation = (screenHeight - doublePageHeight) / 2;

            // calculate the point around which to zoom.
            final int zoomPivotX =
                    Zoomer.calculateZoomOutPivot(
                            (int) offsetXForPivotCalculation,
                            (int) (offsetXForPivotCalculation + doublePageWidth),
                            viewportOffsetX,
                            (int) (viewportOffsetX + doublePageWidth * currentDoublePageZoomScale));
            final int zoomPivotY =
                    Zoomer.calculateZoomOutPivot(
                            (int) offsetYForPivotCalculation,
                            (int) (offsetYForPivotCalculation + doublePageHeight),
                            viewportOffsetY,
                            (int) (viewportOffsetY + doublePageHeight * currentDoublePageZoomScale));

            // Use the tapped position as vertical pivot when the double page is taller than the screen.
            final float zoomPivotYForFloatCalculation =
                    doublePageHeight > screenHeight
                            ? (float) centerY
                            : zoomPivotY;

            zoomer.performZoom(
                    zoomPivotX,
                    zoomPivotYForFloatCalculation,
                    currentDoublePageZoomScale,
                    defaultZoomScale,
                    200L);
        } else {
            // The pivot is clamped into [offset * f, screen - offset * f], where f = new / (new -
            // 1). For example, zoom 1 and offset 90 on a 1000 px screen give new 2.5, f ≈ 1.667
            // and bounds of about 150 and 850. If the bounds meet or cross, the screen center is
            // used.
            float newZoomScale = currentDoublePageZoomScale * 2.5f;
            final float scaleFactor = newZoomScale / (newZoomScale - 1);

            final int scaleRatioOffsetX = (int) (currentDoublePageViewportOffsetX * scaleFactor);
            final int newMaxPageOffsetX = screenWidth - scaleRatioOffsetX;
            final int pivotX =
                    scaleRatioOffsetX >= newMaxPageOffsetX
                            ? screenWidth / 2
                            : MathUtils.clamp(centerX, scaleRatioOffsetX, newMaxPageOffsetX);

            final int scaleRatioOffsetY = (int) (currentDoublePageViewportOffsetY * scaleFactor);
            final int newMaxPageOffsetY = screenHeight - scaleRatioOffsetY;
            final int pivotY =
                    scaleRatioOffsetY >= newMaxPageOffsetY
                            ? screenHeight / 2
                            : MathUtils.clamp(centerY, scaleRatioOffsetY, newMaxPageOffsetY);

            final long zoomDuration = 200L;
            zoomer.performZoom(pivotX, pivotY, currentDoublePageZoomScale, newZoomScale, zoomDuration);
        }
        return true;
    }

    /**
     * Converts the tap to page-relative coordinates by adding the document scroll and subtracting
     * the page position. Returns false when the page has no child view or getPageTextBlock returns
     * null; otherwise it smart-zooms to the block over 200 ms.
     */
    private boolean zoomToTextBlock(final int pageIndex, final int screenX, final int screenY) {
        final PageLayout pageToZoom = dv.getChildWithPageIndex(pageIndex);
        if (pageToZoom == null) {
            return false;
        }

        final RectF pdfRect = pageToZoom.getPageTextBlock(screenX + dv.getScrollX() - getPageX(pageIndex), screenY + dv.getScrollY() - getPageY(pageIndex));

        if (pdfRect != null) {
            final float zoomDurationAnim = 200;
            smartZoom(pdfRect, pageIndex, (long) zoomDurationAnim);
            return true;
        }

        return false;
    }

    /**
     * Drives both scrollers once per frame and returns true when an animation step was applied.
     * The document scroll runs first and returns early, so the spread offset changes only after
     * the document has reached a viewport.
     */
    @Override
    public boolean computeScroll() {
        // While touching, update the current page from the scroll position unless a zoom is in progress.
        if (!isZooming || requestReadingCurrentPage) {
            if (isTouching) {
                requestReadingCurrentPage = false;
                currentPageIndex = getCurrentPageBasedOnCurrentScroll();
            }
        }
        if (documentScroller.computeScrollOffset()) {
            // Limit the scroll to the content size.
            final int scrollX = MathUtils.clamp(
                    documentScroller.getCurrX(), 0, getMaxScrollX());
            final int scrollY = MathUtils.clamp(
                    documentScroller.getCurrY(), 0, getMaxScrollY());

            dv.scrollTo(scrollX, scrollY);
            dv.notifyIfPageChanged(getPageIndex(scrollX, scrollY));
            return true;
        }

        // With the document scroller idle, the page at the scroll position is checked. If its
        // viewport is reached and it belongs to another spread, that spread becomes current with
        // its zoom reset, and this frame ends without applying pageScroller.
        final int pageIndexBasedOnScroll = getPageIndex(dv.getScrollX(), dv.getScrollY());
        final int leftAdapterIndexBasedOnScroll =
                getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(pageIndexBasedOnScroll));
        final int siblingPageIndex = getSiblingPageIndex(pageIndexBasedOnScroll);
        final boolean isCurrentPage = currentPageIndex == pageIndexBasedOnScroll;
        final boolean isCurrentSibling =
                currentPageIndex == siblingPageIndex && siblingPageIndex != -1;
        viewportSettled = isViewportSettled(leftAdapterIndexBasedOnScroll, false);
        if (viewportSettled && !isCurrentPage && !isCurrentSibling) {
            setNewCurrentPage(pageIndexBasedOnScroll);
            dv.notifyIfZoomed();
            ViewCompat.postInvalidateOnAnimation(dv);
            return false;
        }
        dv.notifyIfZoomed();

        // Spread offsets are applied only while the viewport is settled. Both pages of the spread
        // are laid out again, since their positions depend on the offset.
        if (pageScroller.computeScrollOffset() && viewportSettled) {
            readCurrPageXYFromScroller();
            final PageLayout currentChild = dv.getChildWithPageIndex(currentPageIndex);
            if (currentChild != null) {
                layoutChild(currentChild);
            }
            final PageLayout siblingChild = dv.getChildWithPageIndex(getSiblingPageIndex(currentPageIndex));
            if (siblingChild != null) {
                layoutChild(siblingChild);
            }
            return true;
        } else {
            // After the animations end, a pending request from a finished gesture updates the
            // current page once, unless a zoom is still running.
            if (!isZooming) {
                if (requestReadingCurrentPage) {
                    requestReadingCurrentPage = false;
                    currentPageIndex = getCurrentPageBasedOnCurrentScroll();
                }
            }
        }
        return false;
    }

    /**
     * When the page lies outside the current spread, the zoom resets to the default, and the new
     * offsets are read from getPageX/getPageY before currentPageIndex changes, so those calls
     * still return the default centered positions. Swapping the order would read the old spread's
     * live offsets instead. Y comes from the page returned by getTallerPageIndex. The previous
     * spread's children are then measured and laid out again at the default zoom.
     */
    void setNewCurrentPage(@IntRange(from = 0) final int pageIndex) {
        final boolean isPageCurrentlyDisplayed = isPageCurrentlyDisplayed(pageIndex);

        if (!isPageCurrentlyDisplayed) {
            currentDoublePageZoomScale = defaultZoomScale;

            final int leftAdapterIndex = getLeftAdapterIndex(pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex));
            final int leftPageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(leftAdapterIndex);
            final int highestPageIndex = getTallerPageIndex(pageIndex);
            currentDoublePageViewportOffsetX = getPageX(leftPageIndex) - getViewportX(leftAdapterIndex);
            currentDoublePageViewportOffsetY = getPageY(highestPageIndex) - getViewportY(pageIndexConverter.getAdapterIndexFromPageIndex(highestPageIndex));
        }

        final int lastCurrentPageIndex = currentPageIndex;
        currentPageIndex = pageIndex;
        if (!isPageCurrentlyDisplayed) {
            PageLayout currentChildLast = dv.getChildWithPageIndex(lastCurrentPageIndex);
            if (currentChildLast != null) {
                measureChild(currentChildLast, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutChild(currentChildLast);
            }
            PageLayout siblingChildLast = dv.getChildWithPageIndex(getSiblingPageIndex(lastCurrentPageIndex));
            if (siblingChildLast != null) {
                measureChild(siblingChildLast, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutChild(siblingChildLast);
            }
        }
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    /**
     * Animates only for jumps of at most four pages: from 10 to 14 is animated, from 10 to 15 is
     * instant.
     */
    @Override
    public void setPage(@IntRange(from = 0) final int pageIndex) {
        setPage(pageIndex, Math.abs(pageIndex - currentPageIndex) <= 4);
    }

    /**
     * Makes the page current first so its spread is reset. It then scrolls the document to the
     * spread's left viewport, clamped to the scroll range and starting from documentScroller's own
     * last position. If the document is already there, the spread offset is settled instead.
     */
    @Override
    public void setPage(@IntRange(from = 0) final int pageIndex, final boolean animated) {
        setNewCurrentPage(pageIndex);

        final int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final int leftAdapterIndex = getLeftAdapterIndex(viewportIndex);
        boolean documentSettled = isViewportSettled(leftAdapterIndex, false);
        if (!documentSettled) {
            final int startX = documentScroller.getCurrX();
            final int startY = documentScroller.getCurrY();
            final int endX = MathUtils.clamp(getViewportX(leftAdapterIndex), 0, getMaxScrollX());
            final int endY = MathUtils.clamp(getViewportY(leftAdapterIndex), 0, getMaxScrollY());
            final int duration = animated ? 200 : 0;
            documentScroller.startScroll(startX, startY, endX - startX, endY - startY, duration);
            ViewCompat.postInvalidateOnAnimation(dv);
        } else {
            isPageSettled(true);
        }
    }

    /**
     * Shifts the rect so it lies inside the scaled spread area [0, width] x [0, height], or
     * centers the spread in it when the spread is smaller. For example, height 2000 and a rect
     * from 1500 to 2300 give a shift of -min(1500, 300), moving it to 1200..2000. Height 800 and a
     * rect from 0 to 1000 give a shift of -(0 + 100), so the rect becomes -100..900.
     */
    @NonNull
    @Override
    public RectF snapRectToPage(@NonNull RectF rect) {
        RectF result = new RectF(rect);
        final int currentPageIndex = getCurrentPageIndex();

        final int height = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale);
        final int width = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale);

        final float deltaY = height < rect.height() ? -(result.top + ((int) (rect.height() - height) / 2)) : -Math.min(result.top, Math.max(rect.bottom - height, 0));
        final float deltaX = width < rect.width() ? -(result.left + ((int) (rect.width() - width) / 2)) : -Math.min(result.left, Math.max(rect.right - width, 0));

        result.top += deltaY;
        result.bottom += deltaY;

        result.left += deltaX;
        result.right += deltaX;

        return result;
    }

    /**
     * Jumps to the saved page without animation. In the task handed to postOnScroll, a non-default
     * zoom is restored instantly, using a rect of the screen size divided by the saved zoom around
     * the saved visible center; a 1000 x 800 screen at zoom 2 gives 500 x 400.
     */
    @Override
    public void setViewState(@NonNull final LayoutManager.ViewState viewState) {
        pendingViewStateForRestore = viewState;

        setPage(viewState.currentPageIndex, false);

        // Restore the zoom once the page has been scrolled to.
        postOnScroll(() -> {
            if (viewState.currentZoom != defaultZoomScale) {
                final PointF screenPoint = DrawingUtils.getRectCenter(viewState.visiblePdfRect);
                TransformationUtils.convertPdfPointToViewPoint(
                        screenPoint,
                        getPdfToPageLayoutTransformation(viewState.currentPageIndex, null));

                final float zoomedWidth = (screenWidth / viewState.currentZoom);
                final float zoomedHeight = screenHeight / viewState.currentZoom;

                // The resulting zoomed region on screen.
                final RectF screenRectToZoomTo = new RectF(
                        screenPoint.x - (int) zoomedWidth / 2,
                        screenPoint.y - (int) zoomedHeight / 2,
                        screenPoint.x + (int) zoomedWidth / 2,
                        screenPoint.y + (int) zoomedHeight / 2);

                zoomToScreenRect(snapRectToPage(screenRectToZoomTo), 0L);
            }

            // The identity check lets only the latest setViewState request clear the pending state
            // and notify the DocumentView.
            if (pendingViewStateForRestore == viewState) {
                pendingViewStateForRestore = null;
                dv.onViewStateRestored(viewState);
            }
        });
    }
}
