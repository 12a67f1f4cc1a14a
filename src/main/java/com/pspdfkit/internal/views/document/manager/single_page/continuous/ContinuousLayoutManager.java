package com.pspdfkit.internal.views.document.manager.single_page.continuous;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.g0_2;
import androidx.annotation.o0_2;
import androidx.core.view.x1_2;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.single_page.SinglePageLayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/** Class for shared functionality between vertical and horizontal layout managers. */
public abstract class ContinuousLayoutManager extends SinglePageLayoutManager {

    /** Current Y or X position of this layout. */
    protected int layoutY, layoutX;

    /** Our scroller, used to control the progress of the scrolling animation. */
    protected Scroller layoutScroller;

    /** The width and height of this layout's view. */
    protected float origLayoutWidth, origLayoutHeight, layoutHeight, layoutWidth;

    /** The current zoom scale. */
    protected float zoomScale = 1f;
    /** Our zoomer, used for zooming operations. */
    protected Zoomer zoomer;
    /** Current page index. */
    protected int currentPage = 0;
    /** Page index where we want to zoom. */
    protected int focusedPage = 0;

    /** True if we're currently animating a zoom change. */
    protected boolean isZooming = false;
    /** True if the zooming has stopped (but touch is still active). */
    protected boolean wasZooming;

    /** Screen coordinates of the focal point of a user pinch-zoom action. */
    protected float startFocusX, startFocusY;

    protected ContinuousLayoutManager(@o0_2 DocumentView dv, int screenWidth, int screenHeight, float startZoomScale, float minZoomScale, float maxZoomScale, int gapPx, boolean fitToScreen, @o0_2 PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, startZoomScale, minZoomScale, maxZoomScale, gapPx, fitToScreen, pageIndexConverter);

        this.zoomer = new Zoomer(dv, this);
        this.layoutScroller = new Scroller(dv.getContext());

        // Replaces the 1f field default, so the first layout already uses the requested start
        // zoom.
        zoomScale = startZoomScale;
        if (currentPage == -1) currentPage = 0;
    }

    /**
     * Only pages that requested layout are measured again. The rest keep their last measured size
     * until onScaleEnd measures everything.
     */
    private void remeasureIfNeeded(@o0_2 PageLayout pdfPage) {
        if (pdfPage.isLayoutRequested()) {
            measureChild(pdfPage, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
    }

    /**
     * Scrolls this layout and its subviews.
     *
     * @return true when the layout changed.
     */
    @Override
    public boolean computeScroll() {
        // Let the document view report zoom changes.
        dv.notifyIfZoomed();

        if (layoutScroller.computeScrollOffset()) {
            // Because of spring scrolling, the scroller can sometimes tell us to scroll past
            // the outer bounds of our content. If we respect the scroller, we get a jitter
            // effect. To fix this, we clamp the position of our layout to allowed scroll bounds.
            // The exception is while we're zooming and either zoomed out below the default zoom
            // scale or no longer touching the screen; then overscroll is allowed for the spring effect.
            if (!isZooming || (zoomScale >= defaultZoomScale && isTouching)) {
                layoutX = MathUtils.clamp(layoutScroller.getCurrX(), getMinScrollX(), getMaxScrollX());
                layoutY = MathUtils.clamp(layoutScroller.getCurrY(), getMinScrollY(), getMaxScrollY());
            } else {
                layoutX = layoutScroller.getCurrX();
                layoutY = layoutScroller.getCurrY();
            }

            // The page at layout point (0, 0) becomes current. It is not reported while zoomed out
            // below default, so a pinch-out cannot switch pages.
            final int newPage = getPageIndex(0, 0);
            if (newPage != currentPage
                    && zoomScale >= defaultZoomScale) {
                dv.notifyIfPageChanged(newPage);
                currentPage = newPage;
            }

            // Every attached page is laid out again because layoutX/layoutY moved, even if only
            // one page is visible.
            for (int i = 0, l = dv.getChildCount(); i < l; ++i) {
                PageLayout child = dv.getChildAt(i);
                remeasureIfNeeded(child);
                layoutChild(child);
            }
            // This is true for every frame of an active scroll animation, so the caller keeps
            // asking for frames until the Scroller finishes.
            return true;
        }

        return false;
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPage;
    }

    public int getCurrentY() {
        return layoutY;
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // Negated because layoutX becomes negative as content scrolls forward.
        return -layoutX;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // With getMinScrollX() = -3000 and a 1080 px screen, the range is 4080.
        return -getMinScrollX() + screenWidth;
    }

    @Override
    public int getPageHeight(@g0_2(from = 0) int pageIndex) {
        // Truncates to whole pixels. For example, 1440 * 1.5 = 2160.
        return (int) (pageSizes.get(pageIndex).height * zoomScale);
    }

    @Override
    public int getPageWidth(@g0_2(from = 0) int pageIndex) {
        return (int) (pageSizes.get(pageIndex).width * zoomScale);
    }

    @Override
    public Size getUnscaledPageSize(@g0_2(from = 0) int regionIndex) {
        return pageSizes.get(regionIndex);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        return -layoutY;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return -getMinScrollY() + screenHeight;
    }

    @o0_2
    @Override
    public RectF getVisibleScreenRect() {
        RectF visibleRect = new RectF();
        // The screen rect in layout coordinates: view scroll minus the layout's own offset, sized
        // to the screen.
        visibleRect.left = dv.getScrollX() - layoutX;
        visibleRect.top = dv.getScrollY() - layoutY;
        visibleRect.right = visibleRect.left + screenWidth;
        visibleRect.bottom = visibleRect.top + screenHeight;
        return visibleRect;
    }

    @Override
    public float getZoomScale(@g0_2(from = 0) int pageIndex) {
        return zoomScale;
    }

    /**
     * @return true if we're currently zooming (animating a zoom).
     */
    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public void layoutChild(@o0_2 PageLayout pdfPage) {
        final int pageIndex = pdfPage.getState().getPageIndex();
        final int childScreenX = (int) (getPageX(pageIndex));
        final int childScreenY = (int) (getPageY(pageIndex));
        final int childWidth = getPageWidth(pageIndex);
        final int childHeight = getPageHeight(pageIndex);

        pdfPage.layout(childScreenX, childScreenY, childScreenX + childWidth, childScreenY + childHeight);
    }

    @Override
    public void measureChild(@o0_2 PageLayout pdfPage, int widthMeasureSpec, int heightMeasureSpec) {
        final int pageIndex = pdfPage.getState().getPageIndex();
        final int childWidth = getPageWidth(pageIndex);
        final int childHeight = getPageHeight(pageIndex);

        pdfPage.measure(
                View.MeasureSpec.makeMeasureSpec(childWidth, widthMeasureSpec),
                View.MeasureSpec.makeMeasureSpec(childHeight, heightMeasureSpec));
    }

    @Override
    public boolean onDoubleTap(int x, int y) {

        // First get the page index at the given tap point.
        int centerX = x - screenWidth / 2;
        // The tap is made relative to the screen centre before the page lookup. On a 1080x1920
        // screen a tap at (540, 960) becomes (0, 0).
        int centerY = y - screenHeight / 2;

        // Get the PdfPageLayout for that page.
        PageLayout child = dv.getChildWithPageIndex(getPageIndex(centerX, centerY));

        // Did we manage to find this page's PdfPageLayout?
        if (child != null) {
            final int pageIndex = child.getState().getPageIndex();

            // Smart zoom starts only from the default zoom. The exact float comparison holds
            // because onScaleEnd snaps near-default scales to exactly defaultZoomScale.
            if (zoomScale == defaultZoomScale) {
                // Calculate the x and y relative to the page the user clicked. To do that, we take the current views
                // scroll position, then subtract the page x/y and then add the initial click x/y to get the
                // relative click coordinates on the specific page.
                final int pageX = x + dv.getScrollX() - getPageX(pageIndex);
                final int pageY = y + dv.getScrollY() - getPageY(pageIndex);

                // zoom to that word
                RectF pageTextBlock = child.getPageTextBlock(pageX, pageY);
                if (pageTextBlock != null) {
                    smartZoom(pageTextBlock, pageIndex, 200L);
                    return true;
                }
            }
            // Returns false when already zoomed or no text block is hit.
            return false;

        } else {
            // The page layout for this page wasn't found.
            return false;
        }
    }

    @Override
    public boolean onDown() {
        // Stops any fling at once so the finger takes over. isTouching also decides whether
        // computeScroll clamps.
        wasZooming = false;
        isTouching = true;
        layoutScroller.forceFinished(true);
        return true;
    }

    @Override
    public void onScaleEnd(float scaleFactor) {
        // Scales within 0.1 of default snap to it, e.g. 0.95 becomes 1.0 when the default is 1.0.
        // The unscaled layout size is restored too.
        if (Math.abs(zoomScale - defaultZoomScale) < 0.1) {
            zoomScale = defaultZoomScale;
            layoutWidth = origLayoutWidth;
            layoutHeight = origLayoutHeight;
        }

        // Reset scale and measure child views
        for (int i = 0, l = dv.getChildCount(); i < l; ++i) {
            final PageLayout child = dv.getChildAt(i);
            measureChild(child, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutChild(child);
            x1_2.s1(child);
        }

        // isZooming stays true here, so computeScroll does not clamp and the zoomed-out content
        // may overscroll.
        if (zoomScale < defaultZoomScale) {
            // The user has zoomed out of the page and needs to return to default zoom.
            // This is done after a slight delay.
            dv.postDelayed(() -> {
                onDoubleTap((int) startFocusX, (int) startFocusY);
            }, 50L);

            isZooming = true;
        } else if (!isTouching) {
            isZooming = false;
        }
    }

    @Override
    public void onUp(boolean wasDragging) {
        // Snapping happens only after a drag, not after a plain tap.
        isTouching = false;
        if (wasDragging) {
            isZooming = false;
            postSnapToPage();
        }
    }

    @Override
    public void scrollBy(int x, int y, int duration) {
        final int startX = layoutX;
        final int startY = layoutY;
        // Each delta is half the screen minus the coordinate. With x = 1000 on a 1080 px screen,
        // deltaX = 540 - 1000 = -460.
        final int deltaX = -x + (screenWidth / 2);
        final int deltaY = -y + (screenHeight / 2);
        layoutScroller.startScroll(startX, startY, deltaX, deltaY, duration);
        x1_2.s1(dv);
    }

    @Override
    public void scrollTo(@o0_2 RectF destination, @g0_2(from = 0) int pageIndex,
            long duration, boolean currentPageSmartMode) {
        // A copy is made so the caller's rect is not shifted by the offsets below.
        RectF destInViewCoordinateSpace = new RectF(destination);
        TransformationUtils.convertPdfRectToViewRect(destInViewCoordinateSpace, getPdfToPageLayoutTransformation(pageIndex, null));

        RectF visibleRect = getVisiblePageRect();

        // Offset between the current page (the one that we're currently scrolled to) and the
        // page we need to scroll to.
        int pageOffsetX = getPageX(pageIndex) - getPageX(currentPage);
        // The destination is converted relative to the requested page. Adding the page origin
        // difference places it relative to the current page, which getVisiblePageRect() describes.
        int pageOffsetY = getPageY(pageIndex) - getPageY(currentPage);

        destInViewCoordinateSpace.left += pageOffsetX;
        destInViewCoordinateSpace.right += pageOffsetX;
        destInViewCoordinateSpace.top += pageOffsetY;
        destInViewCoordinateSpace.bottom += pageOffsetY;

        // Here we're zooming in to a specific rect in the visible screen.
        if (currentPageSmartMode || !visibleRect.contains(destInViewCoordinateSpace)) {
            final float xRatio = visibleRect.width() / destInViewCoordinateSpace.width();
            final float yRatio = visibleRect.height() / destInViewCoordinateSpace.height();

            final float startZoomScale = getZoomScale(pageIndex);
            // Visible size over destination size. A destination twice as wide as the visible rect
            // gives 0.5, halving the scale.
            final float scaledZoomScale = startZoomScale * Math.min(xRatio, yRatio);
            // We take max because the zoom scale won't be smaller than the default zoom scale.
            final float zoomScale = Math.max(getMinZoomScale(), getDefaultZoomScale());
            // min() means the scale never rises above the current one. The result is then kept
            // between max(min, default) and the maximum scale.
            final float newZoomScale = MathUtils.clamp(Math.min(startZoomScale, scaledZoomScale), zoomScale, getMaxZoomScale());

            // Passes the destination centre in its original PDF coordinates. The delay applies
            // only if the page must change first.
            zoomTo((int) destination.centerX(), (int) destination.centerY(), pageIndex, newZoomScale, duration, 100L);
        }
    }

    @Override
    public void setPage(@g0_2(from = 0) int pageIndex) {
        // The flag is true when the target is at most two pages away, e.g. from page 5 to page 7.
        setPage(pageIndex, Math.abs(pageIndex - currentPage) <= 2);
    }

    /**
     * Performs a smart zoom that zooms to that exact block preserving the aspect ratio.
     *
     * @param pageTextBlockBounds bounds of the block that we're zooming into.
     * @param pageIndex page that the text block is part of.
     * @param duration duration of the zoom.
     */
    @Override
    protected void smartZoom(@o0_2 RectF pageTextBlockBounds, @g0_2(from = 0) int pageIndex, long duration) {
        // Scales so the block fills the screen width. For example, zoom 1, block 360 px wide,
        // screen 1080 px gives 3.
        final float zoomScaleToFitBlock = zoomScale * (screenWidth / pageTextBlockBounds.width());

        // Reconstruct the origins of the pages using the scroll views position and previously offset rect.
        final int left = getPageX(pageIndex) - dv.getScrollX();
        final int pivotX = Zoomer.calculateZoomOutPivot((int) pageTextBlockBounds.left + left, (int) pageTextBlockBounds.right + left, 0, screenWidth);
        final int top = getPageY(pageIndex) - dv.getScrollY();
        final int pivotY = Zoomer.calculateZoomOutPivot((int) pageTextBlockBounds.top + top, (int) pageTextBlockBounds.bottom + top, 0, screenHeight);

        zoomer.performZoom(pivotX, pivotY, zoomScale, zoomScaleToFitBlock, duration);
    }

    @Override
    public void snapToPage() {
        snapToPage(true);
    }

    @Override
    public void zoomBy(int xViewCoordinates, int yViewCoordinates, @g0_2(from = 0) int pageIndex, float scaleFactor, long duration) {
        zoomTo(xViewCoordinates, yViewCoordinates, pageIndex, zoomScale * scaleFactor, duration);
    }

    @Override
    public void zoomTo(final int xViewCoordinates, final int yViewCoordinates, @g0_2(from = 0) int pageIndex, final float scale, long duration) {
        zoomTo(xViewCoordinates, yViewCoordinates, pageIndex, scale, duration, 0);
    }

    /**
     * Performs a zoom to the given {@link RectF} in page coordinates. Does nothing if the rect
     * has no width.
     *
     * @param pivotRect coordinates of the {@link RectF}.
     */
    @Override
    protected void zoomToPageRect(@o0_2 RectF pivotRect, @g0_2(from = 0) int pageIndex, long duration) {

        // A zero-width rect would leave performZoom nothing to fit, so it is ignored.
        if (pivotRect.width() == 0) {
            return;
        }

        int left = getPageX(pageIndex);
        int top = getPageY(pageIndex);
        RectF currentScreen = new RectF(0, 0, screenWidth, screenHeight);
        // Shifts the caller's rect in place, from page coordinates into layout coordinates.
        pivotRect.left += left;
        pivotRect.right += left;
        pivotRect.top += top;
        pivotRect.bottom += top;
        zoomer.performZoom(currentScreen, pivotRect, zoomScale, duration);
    }

    @Override
    protected void zoomToScreenRect(@o0_2 RectF pivotRect, long duration) {

        if (pivotRect.width() == 0) {
            return;
        }

        // Screen coordinates become layout coordinates by adding the current layout offset.
        int left = layoutX;
        int top = layoutY;
        RectF currentScreen = new RectF(0, 0, screenWidth, screenHeight);
        pivotRect.left += left;
        pivotRect.right += left;
        pivotRect.top += top;
        pivotRect.bottom += top;
        zoomer.performZoom(currentScreen, pivotRect, zoomScale, duration);
    }

    @Override
    protected void zoomTo(final int xViewCoordinates, final int yViewCoordinates, @g0_2(from = 0) final int pageIndex, final float scale, final long duration, long delay) {
        // Set the page while we're zooming but disable any animations from setPage call.
        if (currentPage != pageIndex) {
            // The page is switched first so that the zoom acts on the target page.
            setPageForZooming(pageIndex);
        } else {
            // The delay is only needed after a page switch. Otherwise the zoom starts immediately.
            delay = 0;
        }

        dv.postDelayed(() -> {
            PointF pivot = new PointF(xViewCoordinates, yViewCoordinates);
            TransformationUtils.convertPdfPointToViewPoint(pivot, getPdfToPageLayoutTransformation(pageIndex, null));

            // This is read when the runnable runs, so it uses the scale current then. With
            // zoomScale 1 and scale 2 on a 1080x1920 screen, the target rect is 540x960 centred on
            // the pivot.
            final float scaleChange = scale / zoomScale;
            final int zoomToWidth = (int) (screenWidth / scaleChange);
            final int zoomToHeight = (int) (screenHeight / scaleChange);
            final RectF pivotRect = new RectF(pivot.x - zoomToWidth / 2.f,
                    pivot.y - zoomToHeight / 2.f,
                    pivot.x + zoomToWidth / 2.f,
                    pivot.y + zoomToHeight / 2.f);

            zoomToPageRect(pivotRect, pageIndex, duration);
        }, delay);
    }

    @Override
    public void zoomTo(@o0_2 RectF pivotRect, @g0_2(from = 0) final int pageIndex, final long duration) {
        // Set the page while we're zooming but disable any animations from setPage call.
        long delay = 0;
        if (currentPage != pageIndex) {
            setPageForZooming(pageIndex);
            // After a page switch, waits 500 ms before zooming into the new page.
            delay = 500;
        }

        dv.postDelayed(() -> {
            RectF thumbRect = new RectF();
            TransformationUtils.convertPdfRectToViewRect(pivotRect, thumbRect, getPdfToPageLayoutTransformation(pageIndex, null));

            zoomToPageRect(thumbRect, pageIndex, duration);
        }, delay);
    }

    /**
     * @return the minimum scroll position on the x axis (how far the content can be scrolled to the right).
     */
    protected abstract int getMinScrollX();

    /**
     * @return the minimum scroll position on the y axis (how far the content can be scrolled to the bottom).
     */
    protected abstract int getMinScrollY();

    /**
     * Always 0 in continuous layouts.
     */
    @Override
    public int getViewportX(@g0_2(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(@g0_2(from = 0) int pageIndex) {
        return 0;
    }
}
