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

/** The manager that is responsible for layout calculations of the document view with continuous scroll. */
public final class VerticalContinuousLayoutManager extends ContinuousLayoutManager {

    /** The last calculated Y coordinate of the page. */
    private final int[] pagesY;

    /** A point describing a pdf coordinate of a focalPoint before the scale started. */
    private final PointF focusedPdfPoint = new PointF();

    /**
     * Scratch objects for the scale callbacks, overwritten before each read.
     */
    private final PointF tempPoint = new PointF();
    private final Matrix tempMatrix = new Matrix();

    /**
     * Constructor. Document scroller is positioned to show the first pages.
     *
     * @param dv The DocumentView we're holding layout information for.
     */
    public VerticalContinuousLayoutManager(@NonNull final DocumentView dv, final int screenWidth, final int screenHeight,
                                           final float zoomScale, final float minZoomScale, final float maxZoomScale, final int pageSpace,
                                           final boolean enableZoom, @NonNull final PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, zoomScale, minZoomScale, maxZoomScale, pageSpace, enableZoom, pageIndexConverter);

        // Set total width of layout.
        for (Size currentSize : pageSizes) {
            // The widest page sets the layout width before zoom; getPageX centers narrower pages.
            if (currentSize.width > layoutWidth) {
                layoutWidth = currentSize.width;
            }
        }

        layoutWidth *= zoomScale;

        // Position layout horizontally in the center.
        layoutX = (screenWidth - (int) layoutWidth) / 2;

        // pagesY[0] is written unconditionally, so at least one page is required.
        final int pageCount = document.getPageCount();

        // Build an array for the coordinates of the top of each page.
        pagesY = new int[pageCount];
        pagesY[0] = 0;
        // Offsets are indexed by page index directly. Heights 800 and 900 with pageSpace 16 give
        // {0, 816, 1732}.
        for (int pageIndex = 1; pageIndex < pageCount; pageIndex++) {
            pagesY[pageIndex] = pagesY[pageIndex - 1] + (int) pageSizes.get(pageIndex - 1).height + pageSpace;
        }

        // The total height is the last page's bottom edge. origLayout values keep the size at the
        // construction zoom.
        origLayoutHeight = layoutHeight = (pagesY[pageCount - 1] + pageSizes.get(pageCount - 1).height) * zoomScale;
        origLayoutWidth = layoutWidth;
    }

    @Override
    public int getMaxScrollX() {
        // If the layout is wider than the screen there is a maximum on what can be displayed, namely 0, meaning that the left
        // edge of the page is at the left edge of the screen.
        // If the layout is smaller than the screen, the empty space is the maximum.
        return Math.max(0, screenWidth - (int) layoutWidth);
    }

    @Override
    public int getMinScrollX() {
        // If the layout is wider than the screen there is a minimum on what can be displayed.
        return Math.min(0, screenWidth - (int) layoutWidth);
    }

    @Override
    public int getMaxScrollY() {
        // If the layout is taller than the screen there is a maximum on what can be displayed, namely 0, meaning that the first page
        // is at the top of the screen.
        // If the layout is smaller than the screen, we want to align it at the center of the screen, half of the empty space to the
        // top and half to the bottom so that the layout is aligned in the middle when on zoom minimum.
        return (int) (layoutHeight > screenHeight ? 0 : (screenHeight - layoutHeight) / 2f);

    }

    @Override
    public int getMinScrollY() {
        // If the layout is smaller than the screen, we want to align it at the center of the screen, half of the empty space to
        // the top and half to the bottom so that the layout is aligned in the middle when on zoom minimum.
        // If the layout is taller than the screen there is a minimum on what can be displayed.
        return (int) (layoutHeight > screenHeight ? screenHeight - layoutHeight : (screenHeight - layoutHeight) / 2f);

    }

    /**
     * The first page wins while its top is at or below the screen top, and the last page wins once
     * its bottom is on screen. Otherwise the page under the vertical center is searched.
     */
    @Override
    public int getPageIndex(final int x, final int y) {
        final int firstPageIndex = 0;
        final int lastPageIndex = pagesY.length - 1;

        if (getPageY(firstPageIndex) >= 0) {
            // Check if the initial pages is visible at the moment.
            return firstPageIndex;

        } else if (getPageY(lastPageIndex) + getPageHeight(lastPageIndex) <= screenHeight) {
            // Check if the final pages is visible at the moment.
            return lastPageIndex;

        } else {
            // Find the pages that covers the specified point.
            final int centerYPoint = y + screenHeight / 2;

            // Check that pages's index is not before 0. It means that first pages covers whole document view.
            if (centerYPoint < getPageY(firstPageIndex)) {
                return firstPageIndex;
            }

            // We check which pages is visible at the center of the screen.
            // If none of the pages meet the criteria we default to the last pages.

            // Visualize the problem space to understand the logic below:
            //
            //             O0----------+----O1----------+
            //             |           |    |           |
            //             |           |    |pL         |
            //             |           |    |           |
            //             +----scrC---+----01==========+-----scrB--
            //             |           |    |           |
            //             |           |    |           |
            //             |           |    |           |
            //          -----      -----   pR----------O2      ----
            //    scrT--  |   |      |                     |     |
            //          -----      -----    && are areas showing two pageNums
            //        ___==&&&&&&&&&&&&&                            ___
            //             |           | O2,pR
            //-------scrB---+---pR------+                       -----scrT
            //             |           | 01,pL
            // __________ pL &&&&&&&&&&&&==&&&&&&&&&  _________
            //             |           |    |           |
            //  (n-1),pL   |           |    |           |
            // ------------+----O(n-1)-+----+           |
            //             |      n,pLR|    |           |
            //             |           |    |           |
            //             |           |    |           |
            //             +-----scrC--+----O(n-1)------+ ----- scrT
            //             |           |    |           |
            //             |           |    |           |
            //             |           |    |           |
            //             O-----------+    O0----------+
            //

            // We check if centerYPoint is currently on any of the pages
            int pageNum;
            // A page matches when its top is at or above centerYPoint and the next page's top is
            // below it, so the gap after a page belongs to it. Without a match the loop ends at
            // the last index, which is returned.
            for (pageNum = 0; pageNum < pagesY.length - 1; pageNum++) {
                // If the center we calculated is between the top and bottom edge of the current pages, we found the pages we want.
                if (getPageY(pageNum) <= centerYPoint && centerYPoint < getPageY(pageNum + 1)) {
                    break;
                }
            }

            return pageNum;
        }
    }

    @Override
    public int getAdapterIndex(final int targetX, final int targetY) {
        // Here the adapter index equals the page index.
        return getPageIndex(targetX, targetY);
    }

    @Override
    public int getPageY(@IntRange(from = 0) final int pageIndex) {
        // Spacing is not zoomed. With pagesY 1732 at page 2, spacing 16 and zoom 1.5: (1732 - 32)
        // * 1.5 + 32 = 2582, plus layoutY.
        return (int) ((pagesY[pageIndex] - pageIndex * pageSpacing) * zoomScale + pageIndex * pageSpacing) + layoutY;
    }

    @Override
    public int getPageX(@IntRange(from = 0) final int pageIndex) {
        // Narrower pages are centered in the layout width, never left of it. layoutWidth 1000 and
        // a zoomed page of 600 give 200.
        final float zoomedPageWidth = pageSizes.get(pageIndex).width * zoomScale;
        // Center pages horizontally if layout is smaller than the screen size.
        return (int) Math.max((layoutWidth - zoomedPageWidth) / 2f, 0) + layoutX;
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
        // The scroll distance -getPageY moves the page's top edge to y = 0, over 200 ms or at once
        // when not animated.
        layoutScroller.forceFinished(true);
        // We reverse y to get scroll value.
        layoutScroller.startScroll(layoutX, layoutY, 0, -getPageY(pageIndex), animated ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    /**
     * This method gets called a layout manager should change current page while zooming. Prevents infinite loop.
     *
     * @param pageIndex The page to set.
     */
    @Override
    protected void setPageForZooming(final int pageIndex) {
        // Offset that centers the page vertically in the view. Scrolling by its negative puts the
        // page's center at the view's center.
        int centeredScrollY = getPageY(pageIndex) + (getPageHeight(pageIndex) - dv.getHeight()) / 2;
        layoutScroller.forceFinished(true);

        // We reverse y to get scroll value.
        layoutScroller.startScroll(layoutX, layoutY, 0, -centeredScrollY, 0);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public boolean onScaleBegin(final float zoomDelta, final float focusX, final float focusY) {
        // Scale has begun.
        wasZooming = isZooming = true;
        startFocusX = focusX;
        startFocusY = focusY;
        // The focused page stays fixed for the gesture so onScale can keep its PDF point under the
        // fingers.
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
        // At a zoom limit the clamped value equals the current one, and the gesture is consumed
        // without relayout.
        float newZoomScale = MathUtils.clamp(zoomScale * zoomDelta, minZoomScale, maxZoomScale);

        // If the clamped zoom scale did not change
        // there is no need to execute anything since there would be no effect on the screen.
        if (newZoomScale == zoomScale) {
            return true;
        }

        // Calculate how much we need to enlarge/shrink the sum of page sizes.
        final float scaleFactor = newZoomScale / zoomScale;

        zoomScale = newZoomScale;

        // The height consists of height of all pages added and spaces between them; only the pages are scaled.
        final float layoutHeightWithoutSpacing = layoutHeight - (dv.getPageCount() - 1) * (float) pageSpacing;
        layoutWidth = layoutWidth * scaleFactor;
        // Width scales fully; height scales except for the gaps, matching getPageY. Three pages,
        // spacing 16, height 2548, zoom 1 to 2: (2548 - 32) * 2 + 32 = 5064.
        layoutHeight = layoutHeightWithoutSpacing * scaleFactor + (dv.getPageCount() - 1) * (float) pageSpacing;

        // Set scroll so that whatever is in focusedPdfPoint is centered to focusX and focusY.
        // Convert last seen screen coordinates to pdf coordinates.
        tempPoint.set(focusX, focusY);
        dv.getPdfToDocumentViewTransformation(focusedPage, tempMatrix);
        TransformationUtils.convertViewPointToPdfPoint(tempPoint, tempMatrix);

        // Compare the PDF point now under the focus with the one recorded at scale begin.
        // Converted to view pixels, the difference is the scroll that restores the original point.
        // Y is negated because PDF y grows upward.
        float diff = tempPoint.x - focusedPdfPoint.x;

        final int scrollX = (int) TransformationUtils.transformSize(diff, tempMatrix);
        final int scrollY = (int) -TransformationUtils.transformSize(tempPoint.y - focusedPdfPoint.y, tempMatrix);
        layoutScroller.forceFinished(true);
        layoutScroller.startScroll(layoutX, layoutY, scrollX, scrollY, 0);

        // Update document views.
        for (int i = 0, childrenCount = dv.getChildCount(); i < childrenCount; ++i) {
            // Re-measuring and re-laying out each attached page per step keeps the pages in step
            // with the zoom.
            final PageLayout pageLayout = dv.getChildAt(i);

            // Re-measure to apply updated zoomScale.
            measureChild(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            // Re-layout to apply updated page positions.
            layoutChild(pageLayout);

            // Invalidate whole view on next draw.
            ViewCompat.postInvalidateOnAnimation(dv);
        }

        return true;
    }

    @Override
    public boolean onScroll(final int dx, final int dy) {
        layoutScroller.forceFinished(true);

        // Disable scrolling in both directions at the time as it makes user experience worse.
        int startScrollX = -dx;
        // When the layout fits the screen width, a diagonal drag keeps only its vertical part.
        // Equality counts as fitting here but not in onFling.
        if (dx != 0 && dy != 0 && screenWidth >= layoutWidth) {
            startScrollX = 0;
        }

        // Set layout scroller to new values.
        layoutScroller.startScroll(layoutX, layoutY, startScrollX, -dy, 0);
        ViewCompat.postInvalidateOnAnimation(dv);

        return true;
    }

    @Override
    public boolean onFling(final int velocityX, final int velocityY) {
        // Don't fling when last action was a zoom.
        if (wasZooming) {
            // A fling right after zooming is ignored and reported as not consumed.
            return false;
        }

        layoutScroller.forceFinished(true);

        // Disable scrolling in both directions at the time as it makes user experience worse.
        int startVelocityX = velocityX;
        if (screenWidth > layoutWidth && velocityX != 0 && velocityY != 0) {
            startVelocityX = 0;
        }

        // Set layout scroller to new values.
        LayoutManager.fling(layoutScroller, layoutX, layoutY, -startVelocityX, -velocityY);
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
            // The zoom-out pivot comes from two horizontal bands: the one the layout would fill at
            // zoom 1, centered, and the one it fills now.
            final int xZoomOutPivot = Zoomer.calculateZoomOutPivot(
                    (screenWidth - (int) (layoutWidth / zoomScale)) / 2,
                    (screenWidth - (int) (layoutWidth / zoomScale)) / 2 + (int) (layoutWidth / zoomScale),
                    layoutX,
                    (int) layoutWidth + layoutX);

            zoomer.performZoom(xZoomOutPivot, targetY, zoomScale, defaultZoomScale, 200L);
        } else {
            // Use a ratiometric zoom for zooming in.
            final float newZoomScale = zoomScale * 2.5f;

            // Also convert the screen px values to pdf coordinate values.
            final int leftPivot = (int) (layoutX * (newZoomScale / (newZoomScale - 1)));
            final int rightPivot = screenWidth - leftPivot;

            final int xZoomInPivot;
            // Crossed pivots mean the layout stays no wider than the screen after the zoom, so the
            // center is used.
            if (leftPivot >= rightPivot) {
                // If the pivot points are the same or left is past the right pivot, just use the center
                xZoomInPivot = screenWidth / 2;
            } else {
                // If the pivot points are valid, double tap will zoom in to point you double tapped on.
                xZoomInPivot = MathUtils.clamp(targetX, leftPivot, rightPivot);
            }
            zoomer.performZoom(xZoomInPivot, targetY, zoomScale, newZoomScale, 200L);
        }

        return true;
    }

    @Override
    public void snapToPage(final boolean animated) {
        // Check if the width of pages is bigger than viewing width.
        if (layoutWidth > screenWidth) {
            // Do nothing. The user can scroll through the pages.
            return;
        } else {
            // Make it fit the bounds.
            int minScrollX = (screenWidth - (int) layoutWidth) / 2;
            // Only the horizontal position snaps, to (screenWidth - layoutWidth) / 2. Nothing is
            // scheduled when already there, and wider layouts were returned from above.
            if (minScrollX == layoutX) {
                // Don't run animations if not required.
                return;
            }

            layoutScroller.forceFinished(true);
            layoutScroller.startScroll(layoutX, layoutY, minScrollX - layoutX, 0, animated ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
    }

    @Override
    @NonNull
    public RectF snapRectToPage(@NonNull final RectF selection) {
        // Works on a copy. Vertically the rect is pulled up to end at layoutHeight, or down to
        // start at layoutY. Horizontally it is kept within the page width, or centered on it when
        // wider: with page width 600, rect 50..850 shifts by -150 to -100..700.
        RectF targetRect = new RectF(selection);

        // Snap bounding rectangle to the current page.
        float snapX, snapY;

        int pageWidth = getPageWidth(getCurrentPageIndex());

        // Find smallest y translation that is needed to fit the rectangle into the layout.
        if (layoutHeight < targetRect.bottom) {
            // Bottom boundary.
            snapY = layoutHeight - targetRect.bottom;
        } else {
            // Top boundary.
            snapY = -Math.min(targetRect.top - layoutY, 0);
        }

        // Find smallest x translation that is needed to fit the rectangle into the page.
        if (pageWidth < targetRect.width()) {
            // Center the rectangle.
            float scrollX = -(targetRect.left + (int) (targetRect.width() - pageWidth) / 2);
            snapX = scrollX;
        } else {
            // Left and right boundary.
            snapX = -Math.min(targetRect.left, Math.max(targetRect.right - pageWidth, 0));
        }

        // Perform the translation.
        targetRect.offset(snapX, snapY);
        return targetRect;
    }
}
