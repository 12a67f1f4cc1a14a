package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Computes and manages scroll positions of the document displayed in paginated, horizontal
 * double-page layout.
 */
public class HorizontalPaginatedDoublePageLayoutManager extends PaginatedDoublePageLayoutManager {

    /** X value of the left margin of each page. */
    private final int[] viewportsX;

    /** Indicates if the document can scroll to the left without changing the current page offset. */
    private boolean canScrollDocumentLeft = false;

    /** Indicates if the document can scroll to the right without changing the current page offset. */
    private boolean canScrollDocumentRight = false;

    /**
     * Constructor.
     * @param dv The document view to manage the layout for.
     * @param screenWidth The width of the screen, in pixels.
     * @param screenHeight The height of the screen, in pixels.
     * @param minZoomScale Smallest scale we can zoom out to.
     * @param maxZoomScale Biggest scale we can zoom in to.
     * @param initialZoomScale Initial zoom scale.
     * @param pageSpacing Spacing between pages, in pixels.
     * @param fitToScreen  If set to true, the entire page should be scaled to the available screen
     *                     dimensions. If set to false, the page should be scaled to fit the
     *                     available width.
     * @param doublePageModeOnFirstPage Whether the first page of the document should be shown
     *                                  paired with the second page.
     * @param usePageGap Whether there should be a small gap between pages rendered in the
     *                   {@link PagePosition#LEFT} and {@link PagePosition#RIGHT} positions.
     * @param pageIndexConverter The index adapter used by the underlying adapter
     */
    public HorizontalPaginatedDoublePageLayoutManager(
            @NonNull final DocumentView dv,
            final int screenWidth,
            final int screenHeight,
            final float minZoomScale,
            final float maxZoomScale,
            final float initialZoomScale,
            final int pageSpacing,
            final boolean fitToScreen,
            final boolean doublePageModeOnFirstPage,
            final boolean usePageGap,
            @NonNull final PageIndexConverter pageIndexConverter) {
        super(dv,
                screenWidth,
                screenHeight,
                minZoomScale,
                maxZoomScale,
                initialZoomScale,
                pageSpacing,
                fitToScreen,
                doublePageModeOnFirstPage,
                usePageGap,
                pageIndexConverter);

        // viewportsX is indexed by adapter index. Both pages of a pair share one X, which is one
        // screen width plus pageSpacing past the previous pair.
        final int pageCount = document.getPageCount();
        viewportsX = new int[pageCount];

        // An empty document leaves viewportsX empty and skips setNewCurrentPage.
        if (pageCount > 0) {
            viewportsX[0] = 0;
            int viewportStartIndex = 1;

            if (pageCount > 1) {
                // The first one or the first two pages are at the same location.
                if (doublePageModeOnFirstPage) {
                    viewportsX[1] = 0;
                    viewportStartIndex = 2;
                }

                // We know the layout is always horizontal, so we can fill viewportsX[] directly.
                for (int viewportIndex = viewportStartIndex; viewportIndex < pageCount; ++viewportIndex) {
                    // Example with the first page alone, screenWidth 1080 and pageSpacing 16: 0,
                    // 1096, 1096, 2192, 2192. Math.max only guards index 1, whose index - 2 would
                    // be -1.
                    viewportsX[viewportIndex] = viewportsX[Math.max(viewportIndex - 2, 0)] + screenWidth + pageSpacing;
                }
            }

            setNewCurrentPage(currentPageIndex);
        }
    }

    @Override
    public int getAdapterIndex(int onDownX, int onDownY) {
        final int width = screenWidth;
        // The extra half of screen width gives us the correct position in the middle
        // until the page is scrolled entirely off the screen.
        onDownX += width / 2;

        // This default survives only when viewportsX is empty. Otherwise the loop always assigns a
        // value, falling back to the last index.
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);

        final int numberOfViewports = viewportsX.length;
        // Example with the viewports above and onDownX 1500: 2040 falls in [1096, 2192) at index
        // 2, and getLeftAdapterIndex maps it to 1. The first entry of a pair spans an empty range
        // and never matches.
        for (int viewportIndex = 0; viewportIndex < numberOfViewports; viewportIndex++) {
            if (viewportIndex == numberOfViewports - 1) {
                // Fallback to the last page in case it looks like a user wants to scroll there
                adapterIndex = viewportIndex;
            } else if (viewportsX[viewportIndex] <= onDownX && onDownX < viewportsX[viewportIndex + 1]) {
                adapterIndex = viewportIndex;
                break;
            }
        }
        return getLeftAdapterIndex(adapterIndex);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // There is no scrollbar while zoomed out. At scale 1 it follows the document scroll,
        // clamped at 0 during overscroll. When zoomed in, it follows the negated page offset.
        if (currentDoublePageZoomScale < 1) {
            return 0;
        } else if (currentDoublePageZoomScale == 1) {
            return Math.max(dv.getScrollX(), 0);
        } else {
            return -currentDoublePageViewportOffsetX;
        }
    }

    @Override
    public int getHorizontalScrollbarRange() {
        if (currentDoublePageZoomScale < 1) {
            return 0;
        } else if (currentDoublePageZoomScale == 1) {
            return screenWidth + getMaxScrollX();
        } else {
            // When zoomed in, the range covers only the current pair's pan span, not the other
            // pages.
            return screenWidth + (getMaxPageOffsetX() - getMinPageOffsetX());
        }
    }

    @Override
    public int getMaxScrollX() {
        // The furthest scroll position is the start of the last viewport.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getPageIndex(int onDownX, int onDownY) {
        return getLeftPageIndex(pageIndexConverter
                .getPageIndexFromAdapterIndex(getAdapterIndex(onDownX, onDownY)));
    }

    @Override
    public int getVerticalScrollbarOffset() {
        if (currentDoublePageZoomScale > 1) {
            return -currentDoublePageViewportOffsetY;
        } else {
            return 0;
        }
    }

    @Override
    public int getVerticalScrollbarRange() {
        int range = screenHeight;

        if (currentDoublePageZoomScale > 1) {
            // Don't consider scrolling to previous and next pages.
            range += getMaxPageOffsetY() - getMinPageOffsetY();
        }

        return range;
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int page) {
        return viewportsX[page];
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int page) {
        return 0;
    }

    @Override
    public boolean onDown() {
        super.onDown();

        // This stops any running page fling so the offsets read below stay fixed for this gesture.
        // Scrolling left is possible once the page's left edge is at or right of the screen edge.
        // Scrolling right is possible once the scaled pair plus the gap ends within the screen,
        // e.g. 1056 + 24 + 0 <= 1080.
        pageScroller.forceFinished(true);

        // Determine the document canScrollDocumentLeft conditions.
        canScrollDocumentLeft = currentDoublePageViewportOffsetX >= 0;
        // Horizontal scrolling right needs to take the gap between the two pages into account,
        // unless the current page is single.
        canScrollDocumentRight = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale) +
                (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx) +
                currentDoublePageViewportOffsetX <= screenWidth;

        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // Flings that end a zoom gesture are ignored and reported as unhandled.
        if (wasZooming) {
            return false;
        }

        // The document snaps to a page pair when the page is settled and either the page is at
        // its edge in the fling direction or the viewport is not settled. In all other cases, the
        // page itself is flung.
        if ((canScrollDocumentLeft && velocityX < 0 || canScrollDocumentRight && velocityX > 0
                || !viewportSettled) && isPageSettled(false)) {
            final int pageCount = document.getPageCount();

            // Copy the last onDown coordinates to be sure they stay unchanged.
            final int currentX = onDownX;
            final int currentY = onDownY;

            // This uses the onDown point, mapped to the left adapter index of its pair.
            final int currentPageAdapterIndex = getAdapterIndex(currentX, currentY);
            // X offset from page viewport
            final int currentViewportX = getViewportX(currentPageAdapterIndex);
            // This is how far the document is scrolled past that viewport, and it shapes the
            // adapted velocity.
            final int scrollOffsetX = documentScroller.getCurrX() - currentViewportX;
            final float flingAdaptedVelocityX = LayoutManager.adaptFlingVelocityForPaginatedScrolling(
                    getDocumentView().getResources().getDisplayMetrics().density, scrollOffsetX, velocityX);
            // With large enough velocityX, navigate two pages backward or forward.
            final int direction = (int) Math.signum(flingAdaptedVelocityX);
            // This moves by one pair, which is two adapter indices, clamped to the document. An
            // adapted velocity of zero keeps the current pair.
            final int destAdapterIndex = MathUtils.clamp(
                    currentPageAdapterIndex + 2 * direction, 0, pageCount - 1);
            // The final x is the offset from the current viewport coordinate x
            // for positioning exactly on the destination page x.
            final int finalX = getViewportX(destAdapterIndex) - dv.getScrollX();
            final int finalY = 0;
            documentScroller.startScroll(
                    dv.getScrollX(), dv.getScrollY(),
                    finalX, finalY, 200);
        } else {
            // Stop any scrolling animation posted by a previous fling.
            pageScroller.forceFinished(true);

            final int width = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale) +
                    (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final boolean departOnY = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale) < screenHeight;
            // No fling is applied on an axis where the zoomed pair fits the screen.
            final boolean horizontalArrestOnX = width < screenWidth;

            if (departOnY) {
                velocityY = 0;
            }

            if (horizontalArrestOnX) {
                velocityX = 0;
            }

            final int currentX = currentDoublePageViewportOffsetX;
            final int currentY = currentDoublePageViewportOffsetY;
            // Page offsets move opposite to the gesture velocity, hence the negation.
            LayoutManager.fling(pageScroller, currentX, currentY, -velocityX, -velocityY);
        }

        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onScroll(int distanceX, int distanceY) {
        // The document scrolls towards the next page pair when the page is settled and either
        // the page is at its edge in the scroll direction or the viewport is not settled.
        // In all other cases, the page itself is scrolled.
        if ((canScrollDocumentLeft && distanceX < 0 || canScrollDocumentRight && distanceX > 0
                || !viewportSettled) && isPageSettled(false)) {
            // A duration of 0 applies the distance at once.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            final int width = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale) +
                    (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final boolean departOnY = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale) < screenHeight;
            final boolean horizontalArrestOnX = width < screenWidth;

            if (departOnY) {
                distanceY = 0;
            }

            if (horizontalArrestOnX) {
                distanceX = 0;
            }

            // Scroll the current page to keep it centered properly.
            final int currentX = currentDoublePageViewportOffsetX;
            final int currentY = currentDoublePageViewportOffsetY;
            // The distances are negated because page offsets move opposite to the scroll distance.
            pageScroller.startScroll(currentX, currentY, -distanceX, -distanceY, 0);
        }

        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }
}
