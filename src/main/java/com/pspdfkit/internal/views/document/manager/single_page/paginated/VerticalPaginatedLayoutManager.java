package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Paginated layout that gives each page its own viewport, stacked top to bottom. Every viewport is
 * exactly one screen high, with pageSpacing between viewports, and all viewports start at x = 0.
 */
public final class VerticalPaginatedLayoutManager extends PaginatedLayoutManager {

    /**
     * Y coordinates of the viewports of all document pages.
     */
    private final int[] viewportsY;

    // Computed on touch down and used for the rest of the gesture.
    private boolean canScrollDocumentDown = false;
    private boolean canScrollDocumentUp;

    public VerticalPaginatedLayoutManager(@NonNull DocumentView dv, int screenW, int screenH, float minZoomScale, float maxZoomScale,
                                          float currentZoomScale, int pageSpacing, boolean fitWidth, @NonNull PageIndexConverter pageIndexConverter) {
        super(dv, screenW, screenH, minZoomScale, maxZoomScale, currentZoomScale, pageSpacing, fitWidth, pageIndexConverter);

        int count = document.getPageCount();
        viewportsY = new int[count];

        // Index 0 is written unconditionally, so a document with zero pages throws here. At least
        // one page is required.
        viewportsY[0] = 0;
        for (int i = 1; i < count; ++i) {
            // For example, screenH 1000 and pageSpacing 20 give viewport tops 0, 1020, 2040, and
            // so on.
            viewportsY[i] = viewportsY[i - 1] + screenH + pageSpacing;
        }

        setNewCurrentPage(currPageIndex);
    }

    @Override
    public int getPageIndex(final int x, int y) {
        // We try to determine the page which occupies most of the screen area and pick that one as the active one.
        // Top half of the screen + bottom half of the screen == full screen (duh)... that means that if a page
        // is mostly in both of those halves, it covers most of the screen.

        // So with screen size 10x10, screen y offset 0 .. center is (5, 5), screen y offset 10 .. center is (5, 15)
        int centerY = y + (screenHeight / 2);

        int index = currPageIndex;

        // Viewport i owns centerY values from viewportsY[i] up to, but not including, viewportsY[i
        // + 1], so the spacing gap belongs to the page above it. The last page takes every centerY
        // that matched no earlier range. Example: tops 0, 1020, 2040, screenHeight 1000 and y 600
        // give centerY 1100, which is page 1.
        for (int i = 0, s = viewportsY.length; i < s; ++i) {
            if (i == s - 1) {
                index = i;
            } else if (viewportsY[i] <= centerY && centerY < viewportsY[i + 1]) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public int getAdapterIndex(final int x, int y) {
        // There is one viewport per page, so the adapter index and the page index are the same.
        return getPageIndex(x, y);
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int pageIndex) {
        return viewportsY[pageIndex];
    }

    @Override
    public int getPageY(@IntRange(from = 0) int pageIndex) {
        final int pageHeight = (int) (pageSizes.get(pageIndex).height * defaultZoomScale);

        // Draw pages that are before the current page aligned to the bottom edge of the current viewport.
        int pageY;

        // A page taller than the screen is aligned so its bottom meets the viewport's bottom.
        // Example: screenHeight 1000 and pageHeight 1200 give pageY -200, so the page ends at
        // viewportY + 1000.
        if (pageIndex < currPageIndex && currPageIndex != -1) {
            // if the page is larger than screen. In this case the VERTICAL_SPACING that is the difference of (screenHeight - pageY)
            // has to be added to viewportY in order to avoid top gap when scrolling (due to previous page being bigger than screenHeight)
            pageY = screenHeight > pageHeight ? (screenHeight - pageHeight) / 2 : screenHeight - pageHeight;
        } else if (pageIndex == currPageIndex) {
            // if the page is currentPage, it will be drawn based on currentPageY which has been saved on scroll/fling action
            pageY = currPageY;
        } else {
            // Draw pages vertically centered in the viewport, or aligned to its top if taller than the screen.
            pageY = Math.max((screenHeight - pageHeight) / 2, 0);
        }

        pageY += getViewportY(pageIndex);

        return pageY;
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // The horizontal span of the current page is only added when it is zoomed past 1.0.
        return screenWidth + (currPageScale > 1.0f ? getMaxPageOffsetX() - getMinPageOffsetX() : 0);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        return (currPageScale > 1.0f ? -currPageX : 0);
    }

    @Override
    public int getVerticalScrollbarRange() {
        // Below scale 1.0 there is no scrollbar. At 1.0 the bar covers the whole document. Above
        // 1.0 it covers only the current page's pan range.
        if (currPageScale < 1.0f) {
            return 0;
        } else if (currPageScale == 1.0f) {
            return screenHeight + getMaxScrollY();
        } else {
            return screenHeight + getMaxPageOffsetY() - getMinPageOffsetY();
        }
    }

    @Override
    public int getVerticalScrollbarOffset() {
        if (currPageScale < 1.0f) {
            return 0;
        } else if (currPageScale == 1.0f) {
            return Math.max(dv.getScrollY(), 0);
        } else {
            return -currPageY;
        }
    }

    @Override
    public int getMaxScrollY() {
        // Scrolling ends at the top of the last viewport, so the last page fills the final screen.
        return getViewportY(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollX() {
        // Pages are stacked vertically, so the document never scrolls horizontally.
        return 0;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (wasZooming) {
            // A fling that ends a zoom gesture is ignored.
            return false;
        }

        // Scroll the document to another page only when the page is already at its edge in the
        // fling direction, or the viewport is not settled. The page must also be settled. Every
        // other fling pans inside the current page.
        if ((((canScrollDocumentUp && velocityY < 0) || (canScrollDocumentDown && velocityY > 0)) || !viewportSettled)
                && isPageSettled(false)) {
            int viewportCount = document.getPageCount();

            int startIndex = getAdapterIndex(flingStartX, flingStartY);
            int startViewportY = getViewportY(startIndex);
            int previousViewportCompensationY = documentScroller.getCurrY() - startViewportY;
            int velocity = adaptFlingVelocityForPaginatedScrolling(
                    getDocumentView().getResources().getDisplayMetrics().density,
                    previousViewportCompensationY,
                    velocityY
            );
            // A fling moves at most one page and is clamped to the first and last page. For
            // example, a backward fling on page 0 stays on page 0.
            int decelerateIndex = MathUtils.clamp(startIndex + (int) Math.signum(velocity), 0, viewportCount - 1);

            int endViewportY = getViewportY(decelerateIndex);
            // The distance is measured from the current scroll position, so a partly dragged
            // viewport is carried the rest of the way.
            int dy = endViewportY - dv.getScrollY();

            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), 0, dy, 200);
        } else {
            pageScroller.forceFinished(true);
            final int pageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int pageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
            // An axis on which the page fits the screen cannot pan, so its velocity is dropped.
            if (pageHeight < screenHeight) velocityY = 0;
            if (pageWidth < screenWidth) velocityX = 0;
            LayoutManager.fling(pageScroller, currPageX, currPageY,
                    -velocityX, -velocityY); // scroll = inverted fling
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onScroll(int dx, int dy) {
        // The same rule as in onFling decides between document scrolling and page panning. A
        // duration of 0 applies the move at once.
        if (((canScrollDocumentUp && dy < 0) || (canScrollDocumentDown && dy > 0) || !viewportSettled) && isPageSettled(false)) {
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, 0);
        } else {
            final int pageHeight = (int) (pageSizes.get(currPageIndex).height * currPageScale);
            final int pageWidth = (int) (pageSizes.get(currPageIndex).width * currPageScale);
            if (pageHeight < screenHeight) dy = 0;
            if (pageWidth < screenWidth) dx = 0;
            int startX = currPageX;
            int startY = currPageY;
            // The page offset moves opposite to the scroll delta.
            int endX = currPageX - dx;
            int endY = currPageY - dy;
            pageScroller.startScroll(startX, startY, endX - startX, endY - startY, 0);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        // Stop any page fling first so currPageY is stable when it is read below.
        pageScroller.forceFinished(true);
        // A page shorter than the screen satisfies both checks, so it can hand the scroll to the
        // document in either direction.
        canScrollDocumentUp = currPageY >= 0;
        canScrollDocumentDown = (int) (pageSizes.get(currPageIndex).height * currPageScale) + currPageY <= screenHeight;
        return true;
    }

}
