package com.pspdfkit.internal.views.document.manager.single_page.continuous;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.utils.Zoomer;
import com.pspdfkit.utils.Size;

/**
 * Lays out all pages in one horizontal row. pagesX holds each adapter slot's left offset at zoom
 * 1, with spacing included. getPageX turns that offset into a view coordinate by scaling only the
 * page widths and adding layoutX.
 */
public final class HorizontalContinuousLayoutManager extends ContinuousLayoutManager {

    /** The last calculated X coordinate of the page. */
    private final int[] pagesX;

    /** A point describing a pdf coordinate of a focalPoint before the scale started. */
    private final PointF focusedPdfPoint = new PointF();

    /**
     * Scratch objects reused by the scale callbacks so gesture frames do not allocate. Each one is
     * overwritten before it is read.
     */
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    /**
     * Constructor. Document scroller is positioned to show the first page.
     *
     * @param dv The DocumentView we're holding layout information for.
     */
    public HorizontalContinuousLayoutManager(@NonNull final DocumentView dv, final int screenWidth, final int screenHeight,
                                             final float zoomScale, final float minZoomScale, final float maxZoomScale, final int pageSpace,
                                             final boolean enableZoom, @NonNull final PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, zoomScale, minZoomScale, maxZoomScale, pageSpace, enableZoom, pageIndexConverter);

        // Set total height of layout.
        for (Size currentSize : pageSizes) {
            if (currentSize.height * zoomScale > layoutHeight) {
                layoutHeight = currentSize.height * zoomScale;
            }
        }

        layoutWidth *= zoomScale;

        // Position layout vertically in the center.
        layoutY = (screenHeight - (int) layoutHeight) / 2;

        // pagesX[0] is written unconditionally, so the document must have at least one page; an
        // empty document throws here.
        final int pageCount = document.getPageCount();

        // Build an array for the coordinates of the left side of each page.
        pagesX = new int[pageCount];
        pagesX[0] = 0;
        // Offsets follow adapter order. Slot i starts after the widths of the preceding slots'
        // pages plus one pageSpace per gap. Widths 600 and 500 with pageSpace 20 give {0, 620,
        // 1140}.
        for (int pageIndex = 1; pageIndex < pageCount; ++pageIndex) {
            pagesX[pageIndex] = (int) (pagesX[pageIndex - 1] + pageSizes.get(pageIndexConverter.getPageIndexFromAdapterIndex(pageIndex - 1)).width + pageSpace);
        }

        // origLayoutWidth and origLayoutHeight keep the layout size at the construction zoom.
        origLayoutWidth = layoutWidth = (pagesX[pageCount - 1] + pageSizes.get(pageIndexConverter.getPageIndexFromAdapterIndex(pageCount - 1)).width) * zoomScale;
        origLayoutHeight = layoutHeight;

        // Set the scroller to the first pages.
        layoutX = (dv.getWidth() - getPageWidth(0)) / 2 - getPageX(0);
        // Zero distance and zero duration make the scroller report layoutX and layoutY at once, so
        // its position starts in sync with the fields.
        layoutScroller.startScroll(layoutX, layoutY, 0, 0, 0);
    }

    @Override
    public int getPageIndex(final int x, final int y) {
        // Adapter indices are slots in screen order; the converter maps the slot to a document
        // page index.
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(x, y));
    }

    @Override
    public int getMaxScrollX() {
        // If the layout is wider than the screen there is a maximum on what can be displayed, namely 0, meaning that the initial
        // page is at the left edge of the screen.
        // If the layout is smaller than the screen, we want to align it at the center of the screen, half of the empty space to the
        // left and half to the right so that the layout is aligned in the middle when on zoom minimum.
        return (int) (layoutWidth > screenWidth ? 0 : (screenWidth - layoutWidth) / 2f);
    }

    @Override
    public int getMinScrollX() {
        // If the layout is smaller than the screen, we want to align it at the center of the screen, half of the empty space to the
        // left and half to the right so that the layout is aligned in the middle when on zoom minimum.
        // If the layout is wider than the screen there is a minimum on what can be displayed.
        return (int) (layoutWidth > screenWidth ? screenWidth - layoutWidth : (screenWidth - layoutWidth) / 2f);
    }

    @Override
    public int getMaxScrollY() {
        // The initial y should always be max.
        return Math.max(0, screenHeight - (int) layoutHeight);
    }

    @Override
    public int getMinScrollY() {
        // The last y should always be min.
        return Math.min(0, screenHeight - (int) layoutHeight);
    }

    /**
     * Returns the adapter slot, not the page index. Slot 0 wins while the row's left edge is at or
     * right of 0. The last slot wins once the row's right edge is on screen. Otherwise the slot
     * under the horizontal center is searched.
     */
    @Override
    public int getAdapterIndex(final int targetX, final int targetY) {
        final int firstPageAdapterIndex = 0;
        final int firstPageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(firstPageAdapterIndex);

        final int lastPageAdapterIndex = pagesX.length - 1;
        final int lastPageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(lastPageAdapterIndex);

        // Check if the initial pages is visible at the moment.
        if (getPageX(firstPageIndex) >= 0) {
            return firstPageAdapterIndex;

            // Check if the final pages is visible at the moment.
        } else if (getPageX(lastPageIndex) + getPageWidth(lastPageIndex) <= screenWidth) {
            return lastPageAdapterIndex;

        } else {
            // Find the dead center of the visible document.
            final int centerX = targetX + screenWidth / 2;

            // Check that page's index is not before 0. It means that first page covers whole document view.
            if (centerX < getPageX(firstPageIndex)) {
                return firstPageAdapterIndex;
            }

            // Visualize the problem space to understand the logic below:
            //
            // +---+
            // |   |
            // |   |
            // +   +                                       +---+       +---+
            // |   |     L1        L2             L3       |   |-------|   |  L4
            // O---+-----+---+--------------+----+-------O--+---+-------O---+-----
            // |   |     |   |              |    |       |  |   |       |  |
            // |   |     |   |              |    |       |  |   |       |  |
            // |   |     |   |              |    |       |  |   |       |  |
            // +---+     +   +              +    +-------+  |   |       +  |
            //          /  |   \                        |   |---|          |
            //         /   |    \                       +---+   |          +---+
            //        / scr|     \
            //       /  center    \                     |   |   |          |   |
            //      +     |        +                  +   +   +----------+   +
            //     /      |         \                 |   |      (page 2)  |   |
            //    +-------+----------+---+--------+---+---+----------------+---+
            //  page 0    W1                       W2
            //
            // The code below finds both walls page 0 is between (W1 and W2)
            //
            // Then it finds the page whose left corner is between those walls,
            // or whose right corner is between those walls.
            //
            // In this case page 2 is matched because its left corner is between the
            // walls while all of the other pages either have their left and right
            // corners on the same side of the walls (leading to the pages not having
            // any points between the walls, or both walls equaling to the page's walls)

            // Start by going through all the pages.
            final int pagesSize = pagesX.length;
            // A slot matches when its left edge is at or left of centerX and the next slot's left
            // edge is right of it, so the gap after a page counts toward that page. The last slot
            // is never tested and is the fallback.
            int index;

            // Find the page whose horizontal range contains the screen center.
            for (index = 0; index < pagesSize - 1; index++)
                if (getPageX(pageIndexConverter.getPageIndexFromAdapterIndex(index)) <= centerX
                        && centerX < getPageX(pageIndexConverter.getPageIndexFromAdapterIndex(index + 1))) {
                    return index;
                }

            // If we reached the end of the for loop it means that no page has matched.
            // In that case we default to the last page.
            return pagesSize - 1;
        }
    }

    @Override
    public int getPageX(@IntRange(from = 0) final int pageIndex) {
        final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        // Spacing is kept out of the zoom. Subtracting adapterIndex * pageSpacing leaves the pure
        // width sum, which is scaled before the spacing is added back. With pagesX 1140 at slot 2,
        // pageSpacing 20 and zoom 2: (1140 - 40) * 2 + 40 = 2240, plus layoutX.
        return (int) ((pagesX[adapterIndex] - adapterIndex * pageSpacing) * zoomScale + adapterIndex * pageSpacing) + layoutX;
    }

    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        // Pages are centered in the layout's height and never placed above its top. layoutHeight
        // 1000 with a zoomed page of 800 gives an offset of 100; a taller page gives 0.
        final float zoomedPageHeight = pageSizes.get(pageIndex).height * zoomScale;
        // Center pages vertically if layout is smaller than the screen size.
        return (int) Math.max((layoutHeight - zoomedPageHeight) / 2f, 0) + layoutY;
    }

    /**
     * This method gets called when a layout manager should change current page.
     * It can be any button you click, swipe or an automatic transition between pages.
     *
     * @param pageIndex The page to set.
     * @param animated  If the change should be animated.
     */
    @Override
    public void setPage(@IntRange(from = 0) final int pageIndex, final boolean animated) {
        // Stops any running scroll or fling so the new scroll starts from the current layoutX. The
        // distance -getPageX moves the page's left edge to x = 0; a page at 2240 scrolls by -2240.
        layoutScroller.forceFinished(true);

        // We reverse x to get scroll value.
        layoutScroller.startScroll(layoutX, layoutY, -getPageX(pageIndex), 0, animated ? 200 : 0);

        if (!animated) {
            // Without animation, layoutX is taken from the scroller's end point right away, so the
            // next getPageX call already sees the target position.
            layoutX = layoutScroller.getFinalX();
        }

        ViewCompat.postInvalidateOnAnimation(dv);
    }

    /**
     * This method gets called a layout manager should change current page while zooming. Prevents infinite loop.
     *
     * @param pageIndex The page to set.
     */
    @Override
    protected void setPageForZooming(final int pageIndex) {
        // Offset needed to center the page in the view. Page at 300, width 500, view 1080: 300 +
        // (500 - 1080) / 2 = 10. Scrolling by -10 puts its left edge at 290 and its center at 540.
        int centeredScrollX = getPageX(pageIndex) + (getPageWidth(pageIndex) - dv.getWidth()) / 2;

        layoutScroller.forceFinished(true);

        // We reverse x to get scroll value.
        layoutScroller.startScroll(layoutX, layoutY, -centeredScrollX, 0, 0);

        // The duration is 0, so the final position is applied immediately.
        layoutX = layoutScroller.getFinalX();
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public boolean onScaleBegin(final float zoomDelta, final float focusX, final float focusY) {
        // Scale has begun.
        wasZooming = isZooming = true;
        startFocusX = focusX;
        startFocusY = focusY;
        // The page under the focus stays fixed for the whole gesture; onScale keeps this page's
        // PDF point under the fingers.
        focusedPage = getCurrentPageIndex();

        // Store pdf pointer pointed by the focus point.
        focusedPdfPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(focusedPdfPoint, tempMatrix);
        return true;
    }

    @Override
    public boolean onScale(final float zoomDelta, final float focusX, final float focusY) {
        // Scale in progress.
        isZooming = true;
        // Clamping can leave the zoom unchanged at either limit. Returning true then still
        // consumes the gesture, without any relayout.
        float newZoomScale = MathUtils.clamp(zoomScale * zoomDelta, minZoomScale, maxZoomScale);

        // If the clamped zoom scale did not change
        // there is no need to execute anything since there would be no effect on the screen
        if (newZoomScale == zoomScale) {
            return true;
        }

        // Calculate how much we need to enlarge/shrink the sum of page sizes.
        final float scaleDifference = newZoomScale / zoomScale;

        zoomScale = newZoomScale;

        // The width consists of widths of all pages added and spaces between them; only the pages are scaled.
        layoutWidth = (layoutWidth - (dv.getPageCount() - 1) * (float) pageSpacing) * scaleDifference + (dv.getPageCount() - 1) * (float) pageSpacing;
        layoutHeight = layoutHeight * scaleDifference;

        // Set scroll so that whatever is in focusedPdfPoint is centered to focusX and focusY.
        // Convert last seen screen coordinates to pdf coordinates.
        tempPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(tempPoint, tempMatrix);

        // The focus now maps to a different PDF point. Converting the difference back to view
        // pixels gives the scroll that returns the original point under the focus. The Y
        // difference is negated because PDF y grows upward while view y grows downward.
        float diff = tempPoint.x - focusedPdfPoint.x;

        final int scrollX = (int) TransformationUtils.transformSize(diff, tempMatrix);
        final int scrollY = (int) -TransformationUtils.transformSize(tempPoint.y - focusedPdfPoint.y, tempMatrix);
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, scrollX, scrollY, 0);

        // Update page views.
        for (int i = 0, childrenCount = dv.getChildCount(); i < childrenCount; ++i) {
            // Each attached page is re-measured and re-laid out per scale step, so it follows the
            // new zoom without waiting for a full layout pass.
            final PageLayout pageLayout = dv.getChildAt(i);
            
            // Re-measure to apply updated zoomScale.
            measureChild(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);

            // Re-layout to apply updated page positions.
            layoutChild(pageLayout);

            ViewCompat.postInvalidateOnAnimation(pageLayout);
        }

        return true;
    }

    @Override
    public boolean onScroll(final int dx, final int dy) {
        layoutScroller.forceFinished(true);

        // Disable scrolling in both directions at the time as it makes user experience worse.
        int startScrollY = -dy;
        // When the layout fits the screen height, a diagonal drag drops its vertical part;
        // equality counts as fitting here, unlike in onFling. Deltas are negated because the
        // layout moves opposite to the scroll distance.
        if (dx != 0 && dy != 0 && screenHeight >= layoutHeight) {
            startScrollY = 0;
        }

        // Set layout scroller to new values.
        layoutScroller.startScroll(layoutX, layoutY, -dx, startScrollY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        // Don't fling when last action was a zoom.
        if (wasZooming) {
            // Returns false, leaving the fling unconsumed.
            return false;
        }

        layoutScroller.forceFinished(true);

        // Disable scrolling in both directions at the time as it makes user experience worse.
        int startVelocityY = velocityY;
        if (screenHeight > layoutHeight && velocityX != 0 && velocityY != 0) {
            startVelocityY = 0;
        }

        // Set layout scroller to new values.
        LayoutManager.fling(layoutScroller, layoutX, layoutY, -velocityX, -startVelocityY);
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onDoubleTap(final int targetX, final int targetY) {
        // Call super first so buttons receive the event and it's not missing
        if (super.onDoubleTap(targetX, targetY)) {
            return true;
        }

        if (zoomScale != defaultZoomScale) {
            // Zooming out pivots between two vertical bands: the one the layout would fill at zoom
            // 1, centered on screen, and the one it fills now.
            final int yZoomOutPivot = Zoomer
                    .calculateZoomOutPivot((screenHeight - (int) (layoutHeight / zoomScale)) / 2, (screenHeight - (int) (layoutHeight / zoomScale)) / 2
                            + (int) (layoutHeight / zoomScale), layoutY, (int) layoutHeight + layoutY);
            zoomer.performZoom(targetX, yZoomOutPivot, zoomScale, defaultZoomScale, 200L);
        } else {
            // Use a ratiometric zoom for zooming in.
            final float newZoomScale = zoomScale * 2.5f;

            // Also convert the screen px values to pdf coordinate values.
            final int topPivot = (int) (layoutY * (newZoomScale / (newZoomScale - 1)));
            final int bottomPivot = screenHeight - topPivot;

            final int yZoomInPivot;
            // The pivots cross when a centered layout would still be no taller than the screen
            // after the zoom, so the center is used.
            if (topPivot >= bottomPivot) {
                // If the pivot points are the same or top is past the bottom pivot, just use the center
                yZoomInPivot = screenHeight / 2;
            } else {
                // If the pivot points are valid, double tap will zoom in to point you double tapped on.
                yZoomInPivot = MathUtils.clamp(targetY, topPivot, bottomPivot);
            }
            zoomer.performZoom(targetX, yZoomInPivot, zoomScale, newZoomScale, 200L);
        }
        return true;
    }

    /**
     * Animates snapping to page bounds. Cancels any scrolling.
     *
     * @param animated Whether we should animate the snapping or not.
     */
    @Override
    public void snapToPage(final boolean animated) {
        // Check if the height of pages is bigger than viewing height)
        if (layoutHeight > screenHeight) {
            // Do nothing. User can scroll through the pages.
            return;
        } else {
            // Make it fit the bounds.
            int minScrollY = (screenHeight - (int) layoutHeight) / 2;

            // Only the vertical position snaps, to (screenHeight - layoutHeight) / 2; a 1500 px
            // layout on 1920 gets 210. Nothing is scheduled when already there, and taller layouts
            // were left alone above.
            if (minScrollY == layoutY) {
                // Don't run animations if not required.
                return;
            }

            layoutScroller.forceFinished(true);
            layoutScroller.startScroll(layoutX, layoutY, 0, minScrollY - layoutY, animated ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
    }

    /**
     * Works on a copy, leaving selection unchanged. Vertically the rect is kept within the current
     * page's height, or centered on it when taller. With page height 800, rect 100..1100 moves by
     * -200 to -100..900, and rect 700..900 moves up 100 to 600..800. Horizontally it is pulled
     * left to end at layoutWidth, or right so it does not start before layoutX.
     */
    @Override
    @NonNull
    public RectF snapRectToPage(@NonNull final RectF selection) {
        RectF targetRect = new RectF(selection);

        // Snap bounding rectangle to the current page.
        float snapX, snapY;

        // Find smallest y translation that is needed to fit the rectangle into the page.
        float pageHeight = getPageHeight(getCurrentPageIndex());
        if (pageHeight < targetRect.height()) {
            // Center the rectangle.
            float scrollY = -(targetRect.top + (int) (targetRect.height() - pageHeight) / 2);
            snapY = scrollY;
        } else {
            // Top and bottom boundary.
            snapY = -Math.min(targetRect.top, Math.max(targetRect.bottom - pageHeight, 0));
        }

        // Find smallest x translation that is needed to fit the rectangle into the page.
        if (layoutWidth < targetRect.right) {
            // Right boundary.
            snapX = layoutWidth - targetRect.right;
        } else {
            // Left boundary.
            snapX = -Math.min(targetRect.left - layoutX, 0);
        }

        // Perform the translation.
        targetRect.offset(snapX, snapY);
        return targetRect;
    }
}
