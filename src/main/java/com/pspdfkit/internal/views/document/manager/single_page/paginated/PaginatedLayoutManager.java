package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.OverScroller;
import android.widget.Scroller;

import androidx.annotation.g0_2;
import androidx.annotation.o0_2;
import androidx.core.view.x1_2;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.single_page.SinglePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Lays out one page per viewport and tracks pan and zoom only for the current page. Every other
 * page is placed at the default zoom scale, centred in its own viewport. documentScroller moves
 * between viewports, and pageScroller pans inside the current one.
 */
abstract class PaginatedLayoutManager extends SinglePageLayoutManager {

    protected final float NON_ZOOMED_SCALE = 1.0f;

    @o0_2
    protected Scroller pageScroller;
    @o0_2
    protected OverScroller documentScroller;

    /**
     * Offsets of the current page inside its viewport, in screen pixels. Values of 0 or below mean
     * the page's left or top edge is at or past the screen edge.
     */
    protected int currPageX;
    protected int currPageY;

    private final PointF focusedPdfPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    protected int currPageIndex = 0;
    protected float currPageScale;
    protected boolean wasZooming;

    private final Zoomer zoomer;
    protected boolean viewportSettled = true;
    private boolean isZooming;

    protected int flingStartX;
    protected int flingStartY;

    private int previousCurrPageIndex = 0;

    /**
     * currPageX/Y are computed from the page at currPageIndex, which is 0 here, so pageSizes must
     * already hold it when the super constructor returns.
     */
    PaginatedLayoutManager(@o0_2 final DocumentView dv, final int screenWidth, final int screenHeight,
                           final float minZoomScale, final float maxZoomScale, final float defaultZoomScale,
                           final int pageMargin, final boolean fitToScreen,
                           @o0_2 final PageIndexConverter pageIndexConverter) {
        super(dv,
                screenWidth,
                screenHeight,
                minZoomScale,
                maxZoomScale,
                defaultZoomScale,
                pageMargin,
                fitToScreen,
                pageIndexConverter);

        Context context = dv.getContext();
        this.documentScroller = new OverScroller(context);
        this.pageScroller = new Scroller(context);
        this.zoomer = new Zoomer(dv, this);

        this.currPageX = getDefaultPageX();
        this.currPageY = getDefaultPageY();
    }

    // Clamps the given screen rect to the bounds of the page.
    private void clampScreenRectToPage(@o0_2 final RectF screenRect, @g0_2(from = 0) int pageIndex) {
        // If the current pageRect coordinates are still positive, then treat them as zero,
        // i.e. currPageX - 0, since there is no need to allow for zooming over the page's left
        // or top edges.
        int currPageClampedX = Math.min(currPageX, 0);
        int currPageClampedY = Math.min(currPageY, 0);

        // The screenRect and pageRect might not intersect, in which case it's valid to zoom to
        // this screenRect if it was the result of either smart-zoom or a double tap gesture. By
        // clamping it to pageRect, it would produce an empty rect and attempting to zoom to it
        // would produce undefined results. Thus the dimensions of the bounding rect are expanded
        // to at least the dimensions of the screen.
        int maxPageWidth = Math.max(this.getPageWidth(pageIndex), this.screenWidth);
        int maxPageHeight = Math.max(this.getPageHeight(pageIndex), this.screenHeight);
        RectF pageRect = new RectF(currPageClampedX, currPageClampedY, maxPageWidth, maxPageHeight);

        DrawingUtils.clampScreenRectToRect(screenRect, pageRect);
    }

    /**
     * Centres the page at the default scale and never goes below 0. For example, a screen 1080
     * wide with a page 600 wide at scale 1.0 gives (1080 - 600) / 2 = 240. A page wider than the
     * screen gives 0.
     */
    private int getDefaultPageX() {
        return getDefaultPageX(currPageIndex);
    }

    private int getDefaultPageX(int pageIndex) {
        Size pageInfo = pageSizes.get(pageIndex);
        return (int) Math.max((screenWidth - (pageInfo.width * defaultZoomScale)) / 2, 0);
    }

    private int getDefaultPageY() {
        return getDefaultPageY(currPageIndex);
    }

    private int getDefaultPageY(int pageIndex) {
        Size pageInfo = pageSizes.get(pageIndex);
        return (int) Math.max((screenHeight - (pageInfo.height * defaultZoomScale)) / 2, 0);
    }

    private boolean isViewportSettled(@g0_2(from = 0) int pageIndex, boolean snapToPage) {
        return isViewportSettled(pageIndex, snapToPage, true);
    }

    /**
     * Reads the current pageScroller position, so it must follow a computeScrollOffset() call to
     * see the latest value.
     */
    private void readCurrPageXYFromScroller() {
        if (isZooming) {
            // zooming gives freedom to leave margins on all sides around the page
            currPageX = pageScroller.getCurrX();
            currPageY = pageScroller.getCurrY();
        } else {
            // don't let the page shift when settled, also handling the case when
            // the page width becomes smaller than the screen width because of zooming out
            currPageX = MathUtils.clamp(pageScroller.getCurrX(), getMinPageOffsetX(), getMaxPageOffsetX());
            currPageY = MathUtils.clamp(pageScroller.getCurrY(), getMinPageOffsetY(), getMaxPageOffsetY());
        }
    }

    /**
     * pageRect is shifted in place from page-local to screen coordinates, so the caller's rect is
     * modified. Only page rects are clamped to the page; screen rects are passed on unclamped.
     */
    private void zoomToPageRectImpl(@o0_2 final RectF pageRect,
                                    @g0_2(from = 0) int pageIndex,
                                    long duration, boolean allowZoomOut) {
        RectF screenDstRect = new RectF(0, 0, screenWidth, screenHeight);

        pageRect.left += currPageX;
        pageRect.right += currPageX;
        pageRect.top += currPageY;
        pageRect.bottom += currPageY;

        if (allowZoomOut) {
            clampScreenRectToPage(pageRect, pageIndex);
        }

        zoomer.performZoom(screenDstRect, pageRect, currPageScale, duration);
    }

    @Override
    public boolean computeScroll() {
        boolean result = false;
        // Viewport scrolling takes priority. The page pan below is only advanced once the document
        // scroller has finished.
        if (documentScroller.computeScrollOffset()) { // the document is still scrolling
            // Clamped so an overshoot from the OverScroller never scrolls past the document
            // bounds.
            int x = MathUtils.clamp(documentScroller.getCurrX(), 0, getMaxScrollX());
            int y = MathUtils.clamp(documentScroller.getCurrY(), 0, getMaxScrollY());
            dv.scrollTo(x, y);
            int pageIndex = getPageIndex(x, y);
            dv.notifyIfPageChanged(pageIndex);
            result = true;
        } else {
            // determine which page surpassed the half-page mark
            int pageAtCenter = getPageIndex(dv.getScrollX(), dv.getScrollY());

            // when documentScroller is done scrolling and we've reached a new page, trigger a snap and update current page
            viewportSettled = isViewportSettled(pageAtCenter, false);
            // A new page at the centre resets scale and pan through setNewCurrentPage. This frame
            // returns false and does not also advance the page scroller.
            if (viewportSettled && currPageIndex != pageAtCenter) {
                setNewCurrentPage(pageAtCenter);
                dv.notifyIfZoomed();
                x1_2.s1(dv);

                return result;
            } else {
                dv.notifyIfZoomed();
            }

            // pageScroller traverses a single page
            // don't pan page mid-zoom
            if (pageScroller.computeScrollOffset() && viewportSettled) {
                readCurrPageXYFromScroller();

                // make sure the child is visible
                PageLayout child = dv.getChildWithPageIndex(currPageIndex);
                if (child != null) {
                    layoutChild(child);
                }

                result = true;
            }
        }
        return result;
    }

    @Override
    public int getCurrentPageIndex() {
        return currPageIndex;
    }

    /**
     * The allowed pan range for the current page. For a screen 1000 wide and a page 800 wide at
     * scale 1.5 (1200 px), min is -200 and max is 0. For a page 500 px wide, min is 0 and max is
     * 500.
     */
    int getMaxPageOffsetX() {
        Size pageInfo = pageSizes.get(currPageIndex);
        return Math.max(screenWidth - (int) (pageInfo.width * currPageScale), 0);
    }

    int getMaxPageOffsetY() {
        Size pageInfo = pageSizes.get(currPageIndex);
        return Math.max(screenHeight - (int) (pageInfo.height * currPageScale), 0);
    }

    int getMinPageOffsetX() {
        Size pageInfo = pageSizes.get(currPageIndex);
        return Math.min(screenWidth - (int) (pageInfo.width * currPageScale), 0);
    }

    int getMinPageOffsetY() {
        Size pageInfo = pageSizes.get(currPageIndex);
        return Math.min(screenHeight - (int) (pageInfo.height * currPageScale), 0);
    }

    @Override
    public int getPageHeight(@g0_2(from = 0) int pageIndex) {
        // Only the current page uses currPageScale. All other pages are sized at the default
        // scale, which keeps getPageX/Y, measureChild and layoutChild consistent.
        if (pageIndex == currPageIndex) {
            return (int) (pageSizes.get(pageIndex).height * currPageScale);
        }
        return (int) (pageSizes.get(pageIndex).height * defaultZoomScale);
    }

    @Override
    public int getPageWidth(@g0_2(from = 0) int pageIndex) {
        if (pageIndex == currPageIndex) {
            return (int) (pageSizes.get(pageIndex).width * currPageScale);
        }
        return (int) (pageSizes.get(pageIndex).width * defaultZoomScale);
    }

    @Override
    public int getPageX(@g0_2(from = 0) int pageIndex) {
        int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        int pageCoordX = pageIndex == currPageIndex ? currPageX : getDefaultPageX(pageIndex);
        return getViewportX(viewportIndex) + pageCoordX;
    }

    @Override
    public int getPageY(@g0_2(from = 0) int pageIndex) {
        int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        int pageCoordY = pageIndex == currPageIndex ? currPageY : getDefaultPageY(pageIndex);
        return getViewportY(viewportIndex) + pageCoordY;
    }

    @Override
    public Size getUnscaledPageSize(@g0_2(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public float getZoomScale(@g0_2(from = 0) int pageIndex) {
        if (currPageIndex == pageIndex) {
            return currPageScale;
        }
        return defaultZoomScale;
    }

    /**
     * The single argument is passed as the reevaluate flag, with animation always on.
     */
    boolean isPageSettled(boolean animation) {
        return isPageSettled(animation, true);
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public void layoutChild(@o0_2 PageLayout child) {
        int pageIndex = child.getState().getPageIndex();
        int left = getPageX(pageIndex);
        int top = getPageY(pageIndex);
        int right = left + getPageWidth(pageIndex);
        int bottom = top + getPageHeight(pageIndex);

        child.layout(left, top, right, bottom);
    }

    @Override
    public void measureChild(@o0_2 PageLayout child, final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        int pageIndex = child.getState().getPageIndex();

        // These are the pixel measurements.
        int width = getPageWidth(pageIndex);
        int height = getPageHeight(pageIndex);

        // These are requested dimensions that we pass to PageLayout.measure().
        width = View.MeasureSpec.makeMeasureSpec(width, widthMeasureSpec);
        height = View.MeasureSpec.makeMeasureSpec(height, heightMeasureSpec);
        child.measure(width, height);
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        // Double taps are ignored while the viewport is still moving between pages.
        if (!viewportSettled) {
            return false;
        }

        isTouching = false;
        PageLayout currentPageLayout = dv.getChildWithPageIndex(currPageIndex);
        // Smart zoom onto a text block only happens from the default scale. Otherwise a double tap
        // zooms back out.
        if (currentPageLayout != null && currPageScale == defaultZoomScale) {
            int pageLocalX = dv.getScrollX() + x - getPageX(currPageIndex);
            int pageLocalY = dv.getScrollY() + y - getPageY(currPageIndex);

            RectF textBlockRect = currentPageLayout.getPageTextBlock(pageLocalX, pageLocalY);
            if (textBlockRect != null) {
                smartZoom(textBlockRect, currPageIndex, 200);
                return true;
            }
        }

        if (currPageScale != defaultZoomScale) {
            // double tap to zoom out to default zoom scale and move the page back to center
            float pageWidth = pageSizes.get(currPageIndex).width;
            float pageHeight = pageSizes.get(currPageIndex).height;
            int cx = currPageX, cy = currPageY;
            float dx = (screenWidth - pageWidth) / 2;
            float dy = (screenHeight - pageHeight) / 2;

            // calculate the pivotX and pivotY for the zoom
            // this a compromise of pivoting around the tap location and around the center of the view
            int pivotX = Zoomer.calculateZoomOutPivot((int) dx, (int) (dx + pageWidth), cx,
                    (int) (cx + pageWidth * currPageScale));
            int pivotY = Zoomer.calculateZoomOutPivot((int) dy, (int) (dy + pageHeight), cy,
                    (int) (cy + currPageScale * pageHeight));

            // pages taller than the screen pivot around the tap location vertically
            if (pageHeight > screenHeight) {
                pivotY = y;
            }

            zoomer.performZoom(pivotX, pivotY, currPageScale, defaultZoomScale, 200);

        } else {
            // zoom in to 2.5 times the current scale
            float scale = currPageScale * 2.5f;
            // calculate the dimensions necessary to keep the page in view
            float scaledEdgeX = currPageX * (scale / (scale - 1));
            float scaledEdgeY = currPageY * (scale / (scale - 1));
            // the pivotX should be between the scaled and unscaled left edge
            // as well as between the scaled and unscaled right edge
            int pivotX = (int) scaledEdgeX;
            // The tap is clamped into [edge, screenWidth - edge], so no margin opens on either
            // side. With a width of 1080 that is [166, 914]. If the range is empty, the screen
            // centre is used.
            pivotX = pivotX < screenWidth - pivotX ? MathUtils.clamp(x, pivotX, screenWidth - pivotX) : screenWidth / 2;
            int pivotY = (int) scaledEdgeY;
            pivotY = pivotY < screenHeight - pivotY ? MathUtils.clamp(y, pivotY, screenHeight - pivotY) : screenHeight / 2;
            zoomer.performZoom(pivotX, pivotY, currPageScale, scale, 200);
        }

        return true;
    }

    @Override
    public boolean onDown() {
        wasZooming = false;
        isTouching = true;
        documentScroller.forceFinished(true);
        flingStartX = dv.getScrollX();
        flingStartY = dv.getScrollY();

        return true;
    }

    @Override
    public boolean onScale(final float scaleFactor, final float focusX, final float focusY) {
        // Returns early when the clamped scale does not change, so no relayout or pan happens at
        // the zoom limits.
        final float newScale = MathUtils.clamp(scaleFactor * currPageScale, minZoomScale, maxZoomScale);
        if (newScale == currPageScale) {
            return true;
        }

        // scale is reported as relative, we need to convert it to absolute:
        currPageScale = newScale;

        // The focus is mapped back to PDF space at the new scale. Its distance from the PDF point
        // stored in onScaleBegin is the pan that keeps that point under the fingers.
        PointF currentFocusPdfPoint = new PointF(focusX, focusY);
        // calculate the offset caused by the zoom pivot wander around the screen
        dv.getPdfToDocumentViewTransformation(currPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(currentFocusPdfPoint, tempMatrix);
        int offsetX = (int) TransformationUtils.transformSize(currentFocusPdfPoint.x - focusedPdfPoint.x, tempMatrix);
        // Negated because PDF y grows upward while view y grows downward.
        int offsetY = (int) -TransformationUtils.transformSize(currentFocusPdfPoint.y - focusedPdfPoint.y, tempMatrix);

        // ensure page is measured and laid out accordingly
        PageLayout child = dv.getChildWithPageIndex(currPageIndex);
        if (child != null) {
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(child);
            x1_2.s1(dv);
        }

        // pan to follow the focus point
        pageScroller.startScroll(currPageX, currPageY, offsetX, offsetY, 0);
        return true;
    }

    @Override
    public boolean onScaleBegin(final float scaleFactor, final float focusX, final float focusY) {
        wasZooming = true;
        // Pinch zoom only starts when the viewport sits exactly on the current page. The return
        // value tells the gesture detector whether to continue.
        isZooming = isViewportSettled(currPageIndex, false);

        // remember the pdf coordinate of the current scale focal point
        focusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(currPageIndex, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(focusedPdfPoint, tempMatrix);
        return isZooming;
    }

    @Override
    public void onScaleEnd(final float scaleFactor) {
        isZooming = false;
        this.postSnapToPage();
    }

    @Override
    public void onUp(boolean exhausted) {
        if (exhausted) {
            // isZooming is only cleared when no programmatic zoom animation is still running.
            if (zoomer.isFinished()) {
                isZooming = false;
            }

            isTouching = false;
            this.postSnapToPage();
        }
    }

    @Override
    public void scrollBy(int dx, int dy, int duration) {
        dx = -dx + (screenWidth / 2); // invert dx
        dy = -dy + (screenHeight / 2); // top-down coordinate system (as in drawing and matrices)
        pageScroller.startScroll(currPageX, currPageY, dx, dy, duration);
        x1_2.s1(dv);
    }

    @Override
    public void scrollTo(@o0_2 RectF rect,
                         @g0_2(from = 0) int pageIndex,
                         long duration, boolean force) {

        // rect is given in PDF coordinates -> convert to layout coordinates:
        RectF newRect = new RectF(rect);
        Matrix layoutFromPdf = getPdfToPageLayoutTransformation(pageIndex, null);
        TransformationUtils.convertPdfRectToViewRect(newRect, layoutFromPdf);

        RectF visibleRect = getVisiblePageRect();

        int currPageIndex = Math.max(0, getCurrentPageIndex());
        // Nothing happens when the target already lies fully inside the visible part of the
        // current page, unless force is set.
        if (!force && pageIndex == currPageIndex && getVisiblePageRect().contains(newRect)) {
            return;
        }

        float newZoomScale = getZoomScale(pageIndex);
        float scaleX = newZoomScale * (visibleRect.width() / newRect.width());
        float scaleY = newZoomScale * (visibleRect.height() / newRect.height());
        float scale = Math.min(scaleX, scaleY);
        float min = Math.max(getMinZoomScale(), getDefaultZoomScale());
        // The result never exceeds the current scale, so this only zooms out to fit the rect,
        // never above the current scale. For example, at scale 2.0 a rect twice as wide as the
        // visible area gives 1.0, which is then raised to at least max(min zoom, default zoom).
        scale = MathUtils.clamp(Math.min(newZoomScale, scale), min, getMaxZoomScale());
        zoomTo((int) rect.centerX(), (int) rect.centerY(), pageIndex, scale, duration, 100);
    }

    /**
     * Accepts -1 and treats it as 0.
     */
    void setNewCurrentPage(@g0_2(from = -1) int newPageIndex) {
        // ensure page index is not negative
        newPageIndex = Math.max(0, newPageIndex);

        int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(newPageIndex);

        // Must come before the offsets are read and before currPageIndex changes. When the index
        // stays the same, getPageX/Y return the existing pan, so the offset is kept. Otherwise the
        // centred default offset is used.
        this.currPageScale = defaultZoomScale;
        this.currPageX = getPageX(newPageIndex) - getViewportX(viewportIndex);
        this.currPageY = getPageY(newPageIndex) - getViewportY(viewportIndex);
        this.currPageIndex = newPageIndex;

        // reset the scale of the previous active page
        PageLayout prevPage = dv.getChildWithPageIndex(this.previousCurrPageIndex);
        if (prevPage != null) {
            // ensure that the layout is readjusted
            measureChild(prevPage,
                    View.MeasureSpec.EXACTLY,
                    View.MeasureSpec.EXACTLY);
            layoutChild(prevPage);
        }
        // remember the previous page index
        this.previousCurrPageIndex = this.currPageIndex;
    }

    @Override
    public void setPage(@g0_2(from = 0) final int pageIndex) {
        // do not animate if we're jumping more than 2 pages
        boolean animate = Math.abs(pageIndex - currPageIndex) <= 2;
        setPage(pageIndex, animate);
    }

    @Override
    protected void smartZoom(@o0_2 RectF textBlockRect,
                             @g0_2(from = 0) int pageIndex, long duration) {
        int pivotX = Zoomer.calculateZoomOutPivot(
                (int) textBlockRect.left + currPageX,
                (int) textBlockRect.right + currPageX,
                0,
                screenWidth);

        int pivotY = Zoomer.calculateZoomOutPivot(
                (int) textBlockRect.top + currPageY,
                (int) textBlockRect.bottom + currPageY,
                0,
                screenHeight);

        // Fits the text block to the screen width. For example, scale 1.0, a screen 1080 wide and
        // a block 540 wide give 2.0.
        float targetZoomScale = currPageScale * screenWidth / textBlockRect.width();
        zoomer.performZoom(pivotX, pivotY, currPageScale, targetZoomScale, duration);
    }

    // snap the currently active page to the optimal scale/pan
    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @o0_2
    @Override
    public RectF snapRectToPage(@o0_2 RectF rectF) {
        RectF newRect = new RectF(rectF);

        // Move the rect into the page bounds.
        float dy = 0;
        float dx = 0;

        int pageHeight = getPageHeight(getCurrentPageIndex());
        int pageWidth = getPageWidth(getCurrentPageIndex());

        // When the page is shorter than the rect, the rect is moved so the page sits centred in
        // it. Otherwise it is moved only as far as needed to stay within the page.
        if (pageHeight < rectF.height()) {
            // Center vertical position.
            dy = -(newRect.top + (int) (rectF.height() - pageHeight) / 2);
        } else {
            // Align top if we are out of bounds on the top side.
            dy = -Math.min(newRect.top, Math.max(rectF.bottom - pageHeight, 0f));
        }

        if (pageWidth < rectF.width()) {
            // Center horizontal position.
            dx = -(newRect.left + (int) (rectF.width() - pageWidth) / 2);
        } else {
            // Align left if we are out of bounds on the left side.
            dx = -Math.min(newRect.left, Math.max(rectF.right - pageWidth, 0f));
        }

        newRect.top += dy;
        newRect.bottom += dy;
        newRect.left += dx;
        newRect.right += dx;

        return newRect;
    }

    @Override
    public void zoomBy(final int focusX, final int focusY, @g0_2(from = 0) final int pageIndex,
                       float deltaZoomScale, long duration) {
        float toZoomScale = currPageScale * deltaZoomScale;
        zoomTo(focusX, focusY, pageIndex, toZoomScale, duration);
    }

    @Override
    protected void zoomTo(final int focusX, final int focusY,
                          @g0_2(from = 0) final int pageIndex,
                          float toZoomScale,
                          final long duration, long delay) {

        // make sure the pageIndex is the current one
        // the delay is only applied when the page had to be changed
        boolean pageChanged = false;
        if (currPageIndex != pageIndex) {
            setPage(pageIndex, false);
            pageChanged = true;
        }

        // Get the coordinates of the focus and current page scale.
        final boolean finalPageChanged = pageChanged;
        // Runs after the delay, so currPageScale is read after setPage has reset it to the default
        // scale.
        dv.postDelayed(() -> {
            PointF pageFocus = new PointF(focusX, focusY);
            Matrix layoutFromPdf = getPdfToPageLayoutTransformation(pageIndex, null);
            TransformationUtils.convertPdfPointToViewPoint(pageFocus, layoutFromPdf);

            // figure out the dimensions of the view we are about to zoom to
            float scaleDiffRatio = toZoomScale / currPageScale;
            int viewportWidth = (int) (screenWidth / scaleDiffRatio);
            int viewportHeight = (int) (screenHeight / scaleDiffRatio);

            RectF screenDstRect = new RectF(pageFocus.x - viewportWidth / 2,
                    pageFocus.y - viewportHeight / 2,
                    pageFocus.x + viewportWidth / 2,
                    pageFocus.y + viewportHeight / 2);

            zoomToPageRect(screenDstRect, pageIndex, duration);
        }, finalPageChanged ? delay : 0);
    }

    @Override
    protected void zoomToPageRect(@o0_2 final RectF pageRect,
                                  @g0_2(from = 0) int pageIndex, long duration) {
        // Always acts on the current page; the zoomTo methods switch pages before calling this.
        zoomToPageRectImpl(pageRect, currPageIndex, duration, true);
    }

    @Override
    protected void zoomToScreenRect(@o0_2 RectF screenDstRect, long duration) {
        zoomToPageRectImpl(screenDstRect, currPageIndex, duration, false);
    }

    // tells whether the page contents are disposed conveniently for the document-viewing purpose
    private boolean isPageSettled(boolean reevaluate, boolean animation) {
        boolean result;
        // The 0.01 margin keeps float rounding near the default scale from counting as zoomed out.
        boolean unZoom = currPageScale + 0.01f < defaultZoomScale;

        // if page is too narrow, snap to center:
        Size pageInfo = pageSizes.get(currPageIndex);
        int scaledPageWidth = (int) (pageInfo.width * currPageScale);
        int scaledPageHeight = (int) (pageInfo.height * currPageScale);
        int snapToX = scaledPageWidth <= screenWidth
                ? (screenWidth - scaledPageWidth) / 2 : currPageX;
        int snapToY = scaledPageHeight <= screenHeight
                ? (screenHeight - scaledPageHeight) / 2 : currPageY;
        // Differences of up to 1 px are treated as settled, which absorbs the truncation in the
        // centring division.
        boolean panX = Math.abs(snapToX - currPageX) > 1;
        boolean panY = Math.abs(snapToY - currPageY) > 1;

        result = !panX && !panY && !unZoom;

        // When reevaluate is false, this is only a check and no scroll or zoom is started.
        if (!reevaluate && (unZoom || panX || panY)) {
            result = false;
        } else {
            int duration = animation ? 200 : 0;

            // Check to see if we need to scroll back to showing full page after zooming out.
            if (unZoom) {
                RectF currentPageRect = document.getPageSize(currPageIndex).toRect();
                if (!fitToScreen) {
                    RectF visibleArea = getVisiblePdfRect();

                    float centerY = (visibleArea.bottom + visibleArea.top) / 2f;

                    // PDF y grows upward, so top > bottom here. The rect spans the full page width
                    // but only a 2-unit band at the vertical centre of the visible area, which
                    // keeps the vertical position instead of fitting the whole page height.
                    currentPageRect = new RectF(currentPageRect.left, centerY + 1f,
                            currentPageRect.right, centerY - 1f);
                }

                zoomTo(currentPageRect, currPageIndex, duration);
                result = false;

            } else if (panX || panY) {
                pageScroller.startScroll(currPageX, currPageY, snapToX - currPageX, snapToY - currPageY, duration);
                x1_2.s1(dv);
                result = false;
            }
        }

        return result;
    }

    /**
     * The viewport is settled only when the scroll position equals the viewport origin exactly.
     * With snapToPage set, an unsettled viewport also starts scrolling there.
     */
    private boolean isViewportSettled(@g0_2(from = 0) int pageIndex, boolean snapToPage, boolean animation) {
        int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        int dx = getViewportX(viewportIndex) - dv.getScrollX();
        int dy = getViewportY(viewportIndex) - dv.getScrollY();
        if (dx != 0 || dy != 0) {
            if (snapToPage) {
                documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, animation ? 200 : 0);
                x1_2.s1(dv);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setPage(@g0_2(from = 0) int pageIndex, boolean animation) {
        // first set the page in memory
        setNewCurrentPage(pageIndex);

        // from the current pan position, scroll to the page you mean to show
        int viewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);

        if (!isViewportSettled(pageIndex, false)) {
            // The scroll starts from the document scroller's last position, not from the view's
            // scroll position.
            int startX = this.documentScroller.getCurrX();
            int startY = this.documentScroller.getCurrY();

            // The target is clamped to the scroll range, so the last viewports never scroll past
            // the document end.
            int dx = MathUtils.clamp(getViewportX(viewportIndex), 0, getMaxScrollX()) - startX;
            int dy = MathUtils.clamp(getViewportY(viewportIndex), 0, getMaxScrollY()) - startY;
            documentScroller.startScroll(startX, startY, dx, dy, animation ? 200 : 0);
            x1_2.s1(dv);
        } else {
            // if the viewport is settled on the target page, then also the page itself is settled
            // so we call a full snap to page
            isPageSettled(true);
        }
    }

    @Override
    public void snapToPage(boolean animate) {
        // first correct for scroll behind the document (OverScroller)
        boolean modeFinished = computeScroll();
        // then correct the translation within the active page
        boolean pageSettled = isPageSettled(false);
        // Nothing is snapped while a pinch or a touch is still in progress; onUp and onScaleEnd
        // post the snap again afterward.
        if ((!modeFinished || !pageSettled) && !isZooming && !isTouching) {
            int currPageIndexToSnap = getPageIndex(
                    dv.getScrollX(),
                    dv.getScrollY());
            viewportSettled = isViewportSettled(currPageIndexToSnap, true, animate);
            isPageSettled(true, animate);
        }
    }

    @Override
    public void zoomTo(@o0_2 final RectF zoomRect,
                       @g0_2(from = 0) final int pageIndex, final long duration) {

        int delay = 0;
        // make sure the pageIndex is the current one
        if (this.currPageIndex != pageIndex) {
            setPage(pageIndex, false);
            // Gives the page switch time to take effect before the zoom is computed against the
            // new current page.
            delay = 500;
        }

        // Get the coordinates of the zoom rect and current page scale.
        this.dv.postDelayed(() -> {
            RectF dstRect = new RectF();
            Matrix layoutFromPdf = getPdfToPageLayoutTransformation(pageIndex, null);
            TransformationUtils.convertPdfRectToViewRect(zoomRect, dstRect, layoutFromPdf);

            zoomToPageRect(dstRect, pageIndex, duration);
        }, delay);
    }
}
