package com.pspdfkit.internal.views.utils;

import androidx.annotation.j_2;
import androidx.annotation.o0_2;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.paginated.HorizontalPaginatedDoublePageLayoutManager;
import com.pspdfkit.internal.views.document.manager.double_page.paginated.VerticalPaginatedDoublePageLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.continuous.HorizontalContinuousLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.continuous.VerticalContinuousLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.paginated.HorizontalPaginatedLayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.paginated.VerticalPaginatedLayoutManager;

/**
 * Holds only static helpers for picking a layout manager and for pairing pages in double-page
 * mode.
 */
public class LayoutManagerUtils {

    /**
     * Utility function for instantiation of a correct {@link LayoutManager} implementation
     * depending on provided scroll direction and scroll mode.
     *
     * @param viewContainer The {@link DocumentView} handled by the {@link LayoutManager}
     * @param layoutWidth Width of this layout in pixels.
     * @param layoutHeight Height of this layout in pixels.
     * @param startZoom The initial zoom amount for this layout.
     * @param minZoom The minimum scale factor allowed.
     * @param maxZoom The maximum scale factor the layout can reach.
     * @param dualModeSpacing Spacing between pages in double page layout mode.
     * @param isDoublePage Should the two pages be displayed side by side (if possible)
     * @param isCoverPageEnabled Should first page be a cover or not
     * @param isLastCoverPageEnabled Should last page be a cover or not
     * @return {@link LayoutManager} for displaying the document.
     */
    @j_2
    @o0_2
    public static LayoutManager getLayoutManager(
            @o0_2 PageScrollDirection pageScrollDirection,
            @o0_2 PageScrollMode pageScrollMode,
            @o0_2 PageFitMode pageFitMode,
            @o0_2 DocumentView viewContainer,
            int layoutWidth,
            int layoutHeight,
            float startZoom,
            float minZoom,
            float maxZoom,
            int dualModeSpacing,
            boolean isDoublePage,
            boolean isCoverPageEnabled,
            boolean isLastCoverPageEnabled,
            PageIndexConverter pageIndexConverter) {

        // Every fit mode other than FIT_TO_SCREEN maps to false. The managers only ever receive
        // this boolean.
        boolean isFitToScreen = pageFitMode == PageFitMode.FIT_TO_SCREEN;
        // Continuous mode ignores isDoublePage and both cover flags. Its managers are single-page
        // only and receive no cover information.
        if (pageScrollMode == PageScrollMode.CONTINUOUS) {
            if (pageScrollDirection == PageScrollDirection.HORIZONTAL) {
                return new HorizontalContinuousLayoutManager(
                        viewContainer, layoutWidth, layoutHeight, startZoom, minZoom, maxZoom,
                        dualModeSpacing, isFitToScreen, pageIndexConverter);
            } else {
                // Any direction other than HORIZONTAL gets the vertical manager, in both scroll
                // modes.
                return new VerticalContinuousLayoutManager(
                        viewContainer, layoutWidth, layoutHeight, startZoom, minZoom, maxZoom,
                        dualModeSpacing, isFitToScreen, pageIndexConverter);
            }
        } else {
            if (pageScrollDirection == PageScrollDirection.HORIZONTAL) {
                if (isDoublePage) {
                    // The cover flag is passed inverted, so enabling the cover page hands false to
                    // this argument. The vertical double-page branch must keep the same inversion.
                    return new HorizontalPaginatedDoublePageLayoutManager(
                            viewContainer,
                            layoutWidth,
                            layoutHeight,
                            startZoom,
                            minZoom,
                            maxZoom,
                            dualModeSpacing,
                            isFitToScreen,
                            !isCoverPageEnabled,
                            isLastCoverPageEnabled,
                            pageIndexConverter);
                } else {
                    return new HorizontalPaginatedLayoutManager(
                            viewContainer, layoutWidth, layoutHeight, startZoom, minZoom, maxZoom,
                            dualModeSpacing, isFitToScreen, pageIndexConverter);
                }
            } else {
                if (isDoublePage) {
                    return new VerticalPaginatedDoublePageLayoutManager(
                            viewContainer,
                            layoutWidth,
                            layoutHeight,
                            startZoom,
                            minZoom,
                            maxZoom,
                            dualModeSpacing,
                            isFitToScreen,
                            !isCoverPageEnabled,
                            isLastCoverPageEnabled,
                            pageIndexConverter);
                } else {
                    return new VerticalPaginatedLayoutManager(
                            viewContainer, layoutWidth, layoutHeight, startZoom, minZoom, maxZoom,
                            dualModeSpacing, isFitToScreen, pageIndexConverter);
                }
            }
        }
    }

    /**
     * Checks if a specific page is the first document in a double page mode. If shift first page is
     * enabled then the pages will not be paired up around the the middle but instead the first page
     * will be treated as a cover page for the rest of the document
     *
     * @param currentPage the index of the page to check
     * @param shiftFirstPage whether or not the pages are laid out with the first page as a cover
     *     page, meaning that are pairing starts after the first page
     * @return returns true if the page is the first page of a pair or if the page is the cover page
     *     of the document. False will be returned if the page is a right side page of a pair and
     *     the first page of the document.
     */
    public static boolean isPageFirstInDoublePageMode(final int currentPage, final boolean shiftFirstPage) {
        // The flag goes into the coverPageEnabled slot with no shift. With true, index 0 and odd
        // indices report first; with false, even indices do.
        return isPageFirstInDoublePageMode(currentPage, shiftFirstPage, false);
    }

    public static boolean isPageSingleInDoublePageMode(final int pageIndex, final boolean isShiftEnabled, final int documentPageCount) {
        boolean isFirstPage = pageIndex == 0;
        boolean isLastPage = pageIndex == documentPageCount - 1;
        // Examples: with the shift on and 5 pages, pairs are 1-2 and 3-4, so only 0 is single.
        // With 6 pages, index 5 is single too (5 % 2 == 1). With the shift off and 5 pages, pairs
        // are 0-1 and 2-3, leaving 4 single. Page 0 of a one-page document is always single.
        return (isFirstPage && isShiftEnabled) || (isFirstPage && documentPageCount == 1) || (isLastPage && pageIndex % 2 == (isShiftEnabled ? 1 : 0));
    }

    /**
     * Checks if a specific page is the first document in a double page mode.
     *
     * @param currentPage the index of the page to check
     * @param shiftFirstPage whether or not the pages are laid out with the first page as a cover
     *     page, meaning that are pairing starts after the first page
     * @param coverPageEnabled Should the first page be a cover page
     * @return returns true if the page is the first page of a pair or if the page is the cover page
     *     of the document. False will be returned if the page is a right side page of a pair and
     *     the first page of the document.
     */
    public static boolean isPageFirstInDoublePageMode(
            final int currentPage,
            final boolean coverPageEnabled,
            final boolean shiftFirstPage) {
        // With the cover enabled, odd indices start a pair; otherwise even ones do. Negative
        // indices give a negative remainder in Java, so they never match here.
        boolean result = currentPage % 2 == (coverPageEnabled ? 1 : 0);
        // Atm the Document page mode code renders page indices [1], [2] as one pair of pages
        // but we would like [0], [1] to be the first [2], [3] as the second and so on
        // To enable that functionality [pageIndex] == 0 is always "first page" of the pair.
        if (currentPage == 0) {
            result = true;
        }
        // The shift flips every result, index 0 included. For example, with the cover on, pages 0,
        // 1, 2, 3 give true, true, false, true; with the shift they give false, false, true,
        // false.
        if (shiftFirstPage) {
            return !result;
        }
        return result;
    }
}
