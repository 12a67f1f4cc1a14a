package com.pspdfkit.internal.views.document.manager.double_page.paginated;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

/**
 * Computes and manages scroll positions of the document displayed in paginated, vertical
 * double-page layout.
 */
public class VerticalPaginatedDoublePageLayoutManager extends PaginatedDoublePageLayoutManager {

    /** Y values of all pages in the document. */
    private final int[] viewportsY;

    /** Indicates if the document can scroll up without changing the current page offset. */
    private boolean canScrollDocumentUp = false;

    /** Indicates if the document can scroll down without changing the current page offset. */
    private boolean canScrollDocumentDown = false;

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
    public VerticalPaginatedDoublePageLayoutManager(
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

        final int pageCount = document.getPageCount();
        // viewportsY follows the same pairing as the pages. Each pair sits one screen height plus
        // pageSpacing below the previous pair.
        viewportsY = new int[pageCount];

        // An empty document leaves viewportsY empty and skips setNewCurrentPage.
        if (pageCount > 0) {
            viewportsY[0] = 0;
            int viewportStartIndex = 1;

            if (pageCount > 1) {
                // The first one or the first two pages are at the same location.
                if (doublePageModeOnFirstPage) {
                    viewportsY[1] = 0;
                    viewportStartIndex = 2;
                }

                // We know the layout is always vertical, so we can fill viewportsY[] directly.
                for (int viewportIndex = viewportStartIndex; viewportIndex < pageCount; ++viewportIndex) {
                    // Example with the first two pages paired, screenHeight 1920 and pageSpacing
                    // 16: 0, 0, 1936, 1936, 3872. Math.max only guards index 1.
                    viewportsY[viewportIndex] = viewportsY[Math.max(viewportIndex - 2, 0)] + screenHeight + pageSpacing;
                }
            }

            setNewCurrentPage(currentPageIndex);
        }
    }

    @Override
    public int getAdapterIndex(int onDownX, int onDownY) {
        final int height = screenHeight;
        // The extra half of screen height gives us the correct position in the middle
        // until the page is scrolled entirely off the screen.
        onDownY += height / 2;

        // This default survives only when viewportsY is empty. Otherwise the loop always assigns a
        // value, falling back to the last index.
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(currentPageIndex);

        final int numberOfViewports = viewportsY.length;
        // Paired entries are equal, so the first entry of a pair spans an empty range. Only the
        // second entry matches, and it is then mapped back to the left index of the pair.
        for (int viewportIndex = 0; viewportIndex < numberOfViewports; viewportIndex++) {
            if (viewportIndex == numberOfViewports - 1) {
                // Fallback to the last page in case it looks like a user wants to scroll there
                adapterIndex = viewportIndex;
            } else if (viewportsY[viewportIndex] <= onDownY && onDownY < viewportsY[viewportIndex + 1]) {
                adapterIndex = viewportIndex;
                break;
            }
        }

        return getLeftAdapterIndex(adapterIndex);
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        // The scrollbar follows the negated page offset only when zoomed in; otherwise it stays at
        // 0.
        if (currentDoublePageZoomScale > 1) {
            return -currentDoublePageViewportOffsetX;
        } else {
            return 0;
        }
    }

    @Override
    public int getHorizontalScrollbarRange() {
        int range = screenWidth;

        if (currentDoublePageZoomScale > 1) {
            // Don't consider scrolling to previous and next pages.
            range += getMaxPageOffsetX() - getMinPageOffsetX();
        }

        return range;
    }

    @Override
    public int getMaxScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollY() {
        // The furthest scroll position is the start of the last viewport.
        return getViewportY(document.getPageCount() - 1);
    }

    @Override
    public int getPageIndex(int onDownX, int onDownY) {
        return getLeftPageIndex(pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(onDownX, onDownY)));
    }

    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        // This is the height of the pair containing the current page, to which leftPageIndex
        // below also belongs.
        final int currentDoublePageHeight = getDoublePageHeightUnscaled(currentPageIndex);
        final int leftPageIndex = getLeftPageIndex(currentPageIndex);
        // If the pageHeight of the current page's page index is larger than the screen
        // and we want to get the pageY of a pageIndex, which is currently hidden by the current page,
        // We need to correct it to the pageY which it would have,
        // if we wouldn't have a larger currentPageHeight.
        if (pageIndex < leftPageIndex && leftPageIndex != -1 && currentDoublePageHeight > screenHeight) {
            return super.getPageY(pageIndex) - (currentDoublePageHeight - screenHeight);
        }
        return super.getPageY(pageIndex);
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // There is no scrollbar while zoomed out. At scale 1 it follows the document scroll,
        // clamped at 0 during overscroll. When zoomed in, it follows the negated page offset.
        if (currentDoublePageZoomScale < 1) {
            return 0;
        } else if (currentDoublePageZoomScale == 1) {
            return Math.max(dv.getScrollY(), 0);
        } else {
            return -currentDoublePageViewportOffsetY;
        }
    }

    @Override
    public int getVerticalScrollbarRange() {
        if (currentDoublePageZoomScale < 1) {
            return 0;
        } else if (currentDoublePageZoomScale == 1) {
            return screenHeight + getMaxScrollY();
        } else {
            // When zoomed in, the range covers only the current pair's pan span, not the other
            // pages.
            return screenHeight + (getMaxPageOffsetY() - getMinPageOffsetY());
        }
    }

    @Override
    public int getViewportX(@IntRange(from = 0) int page) {
        return 0;
    }

    @Override
    public int getViewportY(@IntRange(from = 0) int page) {
        return viewportsY[page];
    }

    @Override
    public boolean onDown() {
        super.onDown();

        // This stops any running page fling so the offsets read below stay fixed for this gesture.
        // Scrolling up is possible once the top edge is at or below the screen top. Scrolling down
        // is possible once the scaled pair height plus the offset is at most screenHeight, e.g.
        // 2000 + (-100) <= 1920 is false.
        pageScroller.forceFinished(true);

        // Determine the document canScrollDocumentUp conditions.
        canScrollDocumentUp = currentDoublePageViewportOffsetY >= 0;
        canScrollDocumentDown = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale) +
                currentDoublePageViewportOffsetY <= screenHeight;

        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (wasZooming) {
            // When we were zooming, we ignore all flings.
            return false;
        }

        // The document snaps to a page pair when the page is settled and either the page is at
        // its edge in the fling direction or the viewport is not settled. In all other cases, the
        // page itself is flung.
        if ((canScrollDocumentUp && velocityY < 0 || canScrollDocumentDown && velocityY > 0
                || !viewportSettled) && isPageSettled(false)) {
            // Flings that start mid-pan on a settled viewport fall through to panning the page.
            final int pageCount = document.getPageCount();

            // Copy the last onDown coordinates to be sure they stay unchanged.
            final int prevX = onDownX;
            final int prevY = onDownY;

            // This local shadows the field currentPageIndex in this branch only. It holds a page
            // index and is used directly as the index into viewportsY.
            final int currentPageIndex = getPageIndex(prevX, prevY);
            // Y offset from page viewport
            final int currentViewportY = getViewportY(currentPageIndex);
            final int scrollOffsetY = documentScroller.getCurrY() - currentViewportY;
            final float flingAdaptedVelocityY = LayoutManager.adaptFlingVelocityForPaginatedScrolling(
                getDocumentView().getResources().getDisplayMetrics().density, scrollOffsetY, velocityY);
            // With large enough velocityY, navigate two pages backward or forward.
            final int direction = (int) Math.signum(flingAdaptedVelocityY);
            // This moves by one pair, clamped to the first and last page. An adapted velocity of
            // zero keeps the current pair.
            final int destPageIndex = MathUtils.clamp(
                    currentPageIndex + 2 * direction, 0, pageCount - 1);
            // The final y is the offset from the current viewport coordinate y
            // for positioning exactly on the destination page y.
            final int finalX = 0;
            // startScroll takes a delta, so the absolute target is made relative to the current
            // scroll.
            final int finalY = getViewportY(destPageIndex) - dv.getScrollY();
            documentScroller.startScroll(
                    dv.getScrollX(), dv.getScrollY(),
                    finalX, finalY, 200);
        } else {

            // Stop any scrolling animation posted by a previous fling.
            pageScroller.forceFinished(true);

            final int width = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale) -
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
        if ((canScrollDocumentUp && distanceY < 0 || canScrollDocumentDown && distanceY > 0
                || !viewportSettled) && isPageSettled(false)) {
            // A duration of 0 applies the distance at once.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), distanceX, distanceY, 0);
        } else {
            final int width = (int) (getDoublePageWidthUnscaled(currentPageIndex) * currentDoublePageZoomScale) -
                    (isPageSingle(currentPageIndex) ? 0 : pageGapWidthPx);
            final boolean departOnY = (int) (getDoublePageHeightUnscaled(currentPageIndex) * currentDoublePageZoomScale) < screenHeight;
            // No pan is applied on an axis where the zoomed pair fits the screen.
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
