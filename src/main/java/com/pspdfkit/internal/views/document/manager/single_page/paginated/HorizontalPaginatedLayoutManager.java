/*
 * Lays out a paginated document as a horizontal row of screen-wide viewports and sends each touch
 * gesture either to the document scroller, which moves between viewports, or to the page scroller,
 * which pans the zoomed current page. The constructor computes the left edge of every viewport
 * once. getAdapterIndex maps a scroll position to a viewport using the screen centre, and getPageX
 * places each page inside its viewport. onDown records whether the current page's edges are on
 * screen, and onScroll and onFling then use those flags to pick a scroller. The scrollbar methods
 * report the whole document or only the current page, depending on currPageScale.
 */
package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

public final class HorizontalPaginatedLayoutManager extends PaginatedLayoutManager {
    /**
     * Left edge of each viewport, indexed by adapter index; neighbouring viewports are screenWidth
     * + pageSpacing apart.
     */
    private final int[] viewportsX;
    /**
     * Set in onDown: true when the page's left edge is already visible, so a rightward drag
     * (negative distX or velX) moves the document instead of the page.
     */
    private boolean canScrollDocumentLeft = false;
    /**
     * Set in onDown: true when the page's right edge is visible, so a leftward drag (positive
     * distance) moves the document.
     */
    private boolean canScrollDocumentRight = false;

    public HorizontalPaginatedLayoutManager(@NonNull DocumentView documentView,
                                            int screenWidth,
                                            int screenHeight,
                                            float minZoomScale,
                                            float maxZoomScale,
                                            float defaultZoomScale,
                                            int pageSpacing,
                                            boolean gapBetweenPages,
                                            @NonNull final PageIndexConverter pageIndexConverter) {
        super(documentView, screenWidth, screenHeight, minZoomScale, maxZoomScale, defaultZoomScale, pageSpacing,
                gapBetweenPages, pageIndexConverter);

        final int pageCount = document.getPageCount();
        viewportsX = new int[pageCount];
        viewportsX[0] = 0;
        for (int i = 1; i < pageCount; i++) {
            // With screenWidth 1080 and pageSpacing 20, the viewports start at 0, 1100, 2200 and
            // so on.
            viewportsX[i] = viewportsX[i - 1] + screenWidth + pageSpacing;
        }
        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getMaxScrollX() {
        // The largest scroll is the last viewport's left edge, so at that scroll the last viewport
        // exactly fills the screen.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int index) {
        return viewportsX[index];
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int index) {
        return 0;
    }

    @Override
    public int getPageX(@IntRange(from = 0) int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        final int currentViewportIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);

        int pageX;

        // If the viewport index is lower (viewport is left of current viewport), then position
        // the page on the far right of the viewport to minimize the gap between the pages.
        final int scaledPageWidth = (int) (pageSizes.get(pageIndex).width * defaultZoomScale);
        // For a page in an earlier viewport: with screenWidth 1000 and a scaled width of 800,
        // pageX is 100 (centred); with a scaled width of 1200, pageX is -200, so the page's right
        // edge meets the viewport's right edge.
        if (adapterIndex < currentViewportIndex && currPageIndex != -1) {
            if (screenWidth > scaledPageWidth) {
                pageX = (screenWidth - scaledPageWidth) / 2;
            } else {
                pageX = screenWidth - scaledPageWidth;
            }
        } else if (pageIndex == currPageIndex) {
            // The current page keeps currPageX, so its pan offset survives the layout.
            pageX = currPageX;
        } else {
            // Later pages are centred, or aligned left when wider than the screen.
            pageX = Math.max((screenWidth - scaledPageWidth) / 2, 0);
        }

        return getViewportX(adapterIndex) + pageX;
    }

    @Override
    public int getPageIndex(int x, int y) {
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(x, y));
    }

    @Override
    public int getAdapterIndex(int x, int y) {
        // We take the screen center as a reference for the current page.
        final int centerX = x + screenWidth / 2;
        // Fallback value; the loop below replaces it whenever at least one viewport exists.
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currPageIndex);

        final int numberViewports = viewportsX.length;
        for (int i = 0; i < numberViewports; i++) {
            // The last viewport takes every centre that no earlier interval matched.
            if (i == numberViewports - 1) {
                adapterIndex = i;
            } else if (viewportsX[i] <= centerX && centerX < viewportsX[i + 1]) {
                adapterIndex = i;
                break;
            }
        }
        return adapterIndex;
    }

    @Override
    public boolean onDown() {
        super.onDown();

        // Stop any ongoing layout animations.
        pageScroller.forceFinished(true);

        canScrollDocumentLeft = currPageX >= 0;
        // Uses the page width scaled by currPageScale to test whether the right edge lies within
        // the screen.
        canScrollDocumentRight = currPageX + (int) (pageSizes.get(currPageIndex).width * currPageScale) <= screenWidth;
        return true;
    }

    @Override
    public boolean onFling(int velX, int velY) {
        if (wasZooming) {
            // We ignore fling gestures after pinch zoom gestures.
            return false;
        }
        // Flings that move the document on a settled page snap to a viewport; everything else flings the page itself.
        if (((canScrollDocumentLeft && velX < 0) || (canScrollDocumentRight && velX > 0) ||
            !viewportSettled) && isPageSettled(false)) {
            // When a fling gesture is detected, we create an animation that scrolls to the next
            // or previous page so that the page never stops in between and leaves only a couple of pixels.
            final int numberViewports = document.getPageCount();
            final int viewportIndex = getAdapterIndex(flingStartX, flingStartY);
            final int defaultViewportX = getViewportX(viewportIndex);
            // Measures how far the gesture has already moved the document away from the viewport's
            // default position.
            final int gestureOffsetX = documentScroller.getCurrX() - defaultViewportX;
            final float density = getDocumentView().getResources().getDisplayMetrics().density;
            // The sign of the adapted velocity moves the target one viewport forward or back, or
            // keeps it when that velocity is zero.
            final int newViewportIndex = viewportIndex + (int) Math.signum(LayoutManager.adaptFlingVelocityForPaginatedScrolling(density, gestureOffsetX, velX));

            // Clamping keeps flings at the first or last viewport from targeting a viewport that
            // doesn't exist.
            final int newViewportX = getViewportX(MathUtils.clamp(newViewportIndex, 0, numberViewports - 1));
            // startScroll expects a distance, not a destination, so the current scroll is
            // subtracted.
            final int scrollDestinationX = newViewportX - dv.getScrollX();
            documentScroller.startScroll(
                    dv.getScrollX(), dv.getScrollY(), scrollDestinationX, 0, 200);
        } else {
            // Stop any ongoing layout animations.
            pageScroller.forceFinished(true);

            final int currentPageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int currentPageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);

            // A page that fits on an axis gets no velocity on that axis, so it cannot drift there.
            velY = currentPageHeight < screenHeight ? 0 : velY;
            velX = currentPageWidth < screenWidth ? 0 : velX;

            // Velocities are negated because the page offset moves opposite to the scroll
            // direction.
            LayoutManager.fling(pageScroller, currPageX, currPageY, -velX, -velY);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onScroll(int distX, int distY) {
        if (((canScrollDocumentLeft && distX < 0) || (canScrollDocumentRight && distX > 0) ||
            !viewportSettled) && isPageSettled(false)) {
            // A duration of 0 applies the drag distance at once.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distX, distY, 0);
        } else {
            final int currentPageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int currentPageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);

            distY = currentPageHeight < screenHeight ? 0 : distY;
            distX = currentPageWidth < screenWidth ? 0 : distX;

            // The distances are negated because scrolling content by distX shifts the page offset
            // by -distX.
            pageScroller.startScroll(currPageX, currPageY, -distX, -distY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // Below scale 1 there is no horizontal scrollbar; at scale 1 it spans the whole document;
        // above 1 it spans only the current page's pan range.
        if (currPageScale < 1) {
            return 0;
        }
        if (currPageScale == 1) {
            return screenWidth + getMaxScrollX();
        }
        return screenWidth +
                getMaxPageOffsetX() - getMinPageOffsetX();
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        if (currPageScale < 1) {
            return 0;
        }
        if (currPageScale == 1) {
            // Negative overscroll at the start is shown as offset 0.
            return Math.max(dv.getScrollX(), 0);
        }
        // currPageX becomes more negative as the page is panned towards its right part, so its
        // negation is the offset.
        return -currPageX;
    }

    @Override
    public int getVerticalScrollbarRange() {
        // The vertical range grows only when zoomed in, because scrolling here is never vertical
        // at the document level.
        return screenHeight + (currPageScale > 1 ? getMaxPageOffsetY() - getMinPageOffsetY() : 0);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        if (currPageScale > 1) {
            return -currPageY;
        }
        return 0;
    }
}
