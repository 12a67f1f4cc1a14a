package com.pspdfkit.internal.views.document.manager.double_page;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.document.PageBinding;
import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the vertical/horizontal double page layout managers.
 */
public abstract class DoublePageLayoutManager extends LayoutManager {

    /** Size of the gap that is added between double-paged pages in dp. */
    private static final int PAGE_GAP_SIZE_DP = 8;

    /** Size of the gap that is added between double-paged pages in pixels. */
    protected final int pageGapWidthPx;

    /** Whether the pages should fit the screen or fit the available width. */
    protected final boolean fitToScreen;

    /**
     * true if double page mode should be enabled on the first page of the document, i.e. if the
     * first page should be shown paired with the second page instead of alone.
     */
    protected final boolean doublePageModeOnFirstPage;

    /**
     * The position of a page on the screen.
     */
    public enum PagePosition {LEFT, RIGHT, CENTER_SINGLE}

    /** Sizes of all pages in the document, computed based on the screen size. */
    protected List<Size> pageSizes;

    /**
     * Constructor.
     *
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
    protected DoublePageLayoutManager(@NonNull final DocumentView dv,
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
        super(dv, screenWidth, screenHeight, minZoomScale, maxZoomScale, initialZoomScale, pageSpacing, pageIndexConverter);

        this.fitToScreen = fitToScreen;
        this.doublePageModeOnFirstPage = doublePageModeOnFirstPage;
        // With usePageGap off, the gap is 0, so the two halves of a pair split the full screen
        // width.
        this.pageGapWidthPx = usePageGap ? ViewUtils.dpToPx(dv.getContext(), PAGE_GAP_SIZE_DP) : 0;

        // This must run after the three fields above are set. Page positions read
        // doublePageModeOnFirstPage, and the target sizes read pageGapWidthPx and fitToScreen.
        initPageSizes();
    }

    // Initializes the page sizes based on the device screen size.
    private void initPageSizes() {
        final int pageCount = document.getPageCount();
        // pageSizes is indexed by page index and holds exactly one entry per page, in page order.
        pageSizes = new ArrayList<>(pageCount);

        // Determine the size for every page adjusted to the target area that is available on the screen.
        for (int page = 0; page < pageCount; ++page) {
            // The position, and so the target width, is looked up by adapter index so that
            // right-edge binding is taken into account.
            final int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(page);

            final Size size = document.getPageSize(page);
            final float rawWidth = size.width;
            final float rawHeight = size.height;

            // Single pages can take up the whole screen width.
            int targetWidth;
            if (getAdapterPagePosition(adapterIndex) == PagePosition.CENTER_SINGLE) {
                targetWidth = screenWidth;
            } else {
                // Each half of a pair gets half of the width left after the gap, rounded down. For
                // example, 1080 px with a 24 px gap gives 528.
                targetWidth = (screenWidth - pageGapWidthPx) / 2;
            }

            final float scaleFactor;

            // If we're fitting to the screen, we need have to make sure the width and height of the
            // page both fit the screen; otherwise, we ignore that, and only make sure the width fits.
            if (fitToScreen) {
                // Example: a 600x800 page with targetWidth 528 and screenHeight 1920 gets
                // min(0.88, 2.4) = 0.88, which makes it 528x704.
                scaleFactor = Math.min(targetWidth / rawWidth, screenHeight / rawHeight);
            } else {
                // The height is not bounded here and may exceed screenHeight.
                scaleFactor = targetWidth / rawWidth;
            }

            final float pageWidth = rawWidth * scaleFactor;
            final float pageHeight = rawHeight * scaleFactor;
            pageSizes.add(new Size(pageWidth, pageHeight));
        }

        // If we are fitting pages to the screen, we need to make one last pass so that we can ensure
        // that each page pair fits the screen without overflow.
        if (fitToScreen) {
            final int size = pageSizes.size();
            for (int pageIndex = 0; pageIndex < size; pageIndex++) {
                // Each page pair is handled once, at its page in RIGHT position.
                if (getPagePosition(pageIndex) == PagePosition.RIGHT) {
                    // This is never -1, because page 0 is always either LEFT or CENTER_SINGLE,
                    // never RIGHT.
                    final int pageLeftIndex = pageIndex - 1;
                    final Size leftPageSize = pageSizes.get(pageLeftIndex);
                    final Size rightPageSize = pageSizes.get(pageIndex);

                    // A pair that already fills or overflows the width, or whose heights already
                    // match, is left unchanged.
                    final boolean doesOverflow = leftPageSize.width + rightPageSize.width + pageGapWidthPx >= screenWidth;
                    final boolean pageHeightsEqual = leftPageSize.height == rightPageSize.height;

                    if (doesOverflow || pageHeightsEqual) {
                        // No need for any adjustment.
                        continue;
                    }

                    // Update the width of the shorter page.
                    final int smallerIndex;
                    final int otherIndex;
                    // The shorter of the two pages is the one that gets widened. Equal heights
                    // never reach this point.
                    if (leftPageSize.height > rightPageSize.height) {
                        smallerIndex = pageIndex;
                        otherIndex = pageLeftIndex;
                    } else {
                        smallerIndex = pageLeftIndex;
                        otherIndex = pageIndex;
                    }
                    // Space left in half of the screen next to the other page's width, truncated.
                    int availableWidth = (int) ((screenWidth - pageGapWidthPx) / 2 - pageSizes.get(otherIndex).width);
                    final Size smallerPageSize = pageSizes.get(smallerIndex);
                    final float pageWidthRatio = smallerPageSize.height / smallerPageSize.width;
                    final float width = smallerPageSize.width + availableWidth;
                    // The width grows by availableWidth and the height keeps the page's own aspect
                    // ratio. For example, 300x400 with 128 px free becomes 428x~570.7.
                    pageSizes.set(smallerIndex, new Size(width, pageWidthRatio * width));
                }
            }
        }
    }

    // Determines the position of the adapterIndex page for the current configuration.
    @NonNull
    protected PagePosition getAdapterPagePosition(int adapterIndex) {
        // The page index decides the single-page cases, while the parity of the adapter index
        // decides left or right.
        final int pageIndex = pageIndexConverter.getPageIndexFromAdapterIndex(adapterIndex);

        // For right-edge binding, positions come from the parity of the adapter index and of the
        // page count. With 4 pages and the first page alone, adapter indices 0 and 1 are RIGHT and
        // LEFT, while page 0 and the last page are CENTER_SINGLE.
        if (document.getPageBinding() == PageBinding.RIGHT_EDGE) {
            PagePosition position;
            boolean singlePage = false;
            boolean lastSinglePage = false;
            final int parity = document.getPageCount() % 2;
            if (parity == 0) {
                // pageCount is even.
                if (!doublePageModeOnFirstPage) {
                    position = (adapterIndex % 2 == 1) ? PagePosition.LEFT : PagePosition.RIGHT;
                    singlePage = pageIndex == 0;
                    lastSinglePage = pageIndex == dv.getPageCount() - 1;
                } else {
                    position = (adapterIndex % 2 == 0) ? PagePosition.LEFT : PagePosition.RIGHT;
                }
            } else {
                // pageCount is odd.
                if (!doublePageModeOnFirstPage) {
                    position = (adapterIndex % 2 == 0) ? PagePosition.LEFT : PagePosition.RIGHT;
                    singlePage = pageIndex == 0;
                } else {
                    position = (adapterIndex % 2 == 1) ? PagePosition.LEFT : PagePosition.RIGHT;
                    lastSinglePage = pageIndex == dv.getPageCount() - 1;
                }
            }
            if (singlePage || lastSinglePage) {
                return PagePosition.CENTER_SINGLE;
            }
            return position;
        }

        // Other bindings use positions based on the page index only.
        return getPagePosition(pageIndex);
    }

    // Determines the position of the page for the current configuration.
    @NonNull
    protected PagePosition getPagePosition(final int pageIndex) {
        final boolean isPageEven = pageIndex % 2 == 0;
        final boolean hasLeftPageOnFirst = !doublePageModeOnFirstPage;
        // With the first page alone, page 0 is CENTER_SINGLE, pages 1 and 2 are LEFT and RIGHT,
        // and pages 3 and 4 form the next pair. With doublePageModeOnFirstPage, pages 0 and 1 form
        // the first pair.
        final PagePosition position = (isPageEven != hasLeftPageOnFirst) ? PagePosition.LEFT : PagePosition.RIGHT;
        final boolean singlePage = pageIndex == 0 && !doublePageModeOnFirstPage;
        // A LEFT page on the last index has no partner, so it is centred instead.
        final boolean lastSinglePage = pageIndex == dv.getPageCount() - 1 && position == PagePosition.LEFT;
        if (singlePage || lastSinglePage) {
            return PagePosition.CENTER_SINGLE;
        }
        return position;
    }

    /**
     * Get the page which is displayed next to the given page.
     *
     * @param pageIndex The page to find the sibling for.
     * @return The sibling page of pageIndex.
     * Returns -1 if no page is positioned and displayed next to the given page on the same
     * screen.
     */
    @Override
    @IntRange(from = -1)
    public int getSiblingPageIndex(@IntRange(from = -1) final int pageIndex) {
        if (pageIndex == -1) {
            return -1;
        }

        if (getPagePosition(pageIndex) == PagePosition.LEFT) {
            // This stays in range for valid indices, since a LEFT page on the last index is
            // reported as CENTER_SINGLE.
            return pageIndex + 1;
        } else if (getPagePosition(pageIndex) == PagePosition.RIGHT) {
            // This is never below 0, since page 0 is never RIGHT.
            return pageIndex - 1;
        } else {
            return -1;
        }
    }

    /**
     * Gets the page corresponding to the {@link PagePosition#LEFT} position no matter what the
     * given page's {@link PagePosition} is.
     *
     * @param pageIndex The page to get the neighbouring left page index for.
     * @return The index of the given page's left neighboor.
     */
    protected int getLeftPageIndex(final int pageIndex) {
        final PagePosition position = getPagePosition(pageIndex);

        if (position == PagePosition.RIGHT) {
            return pageIndex - 1;
        }

        // LEFT and CENTER_SINGLE pages are their own left page.
        return pageIndex;
    }

    /**
     * Gets the adapter index corresponding to the {@link PagePosition#LEFT} position no matter what
     * the given adapter's {@link PagePosition} is.
     *
     * @param adapterIndex the adapter index to get the neighbouring left page adapter index for.
     * @return The index of the given adapter index's left neighboor.
     */
    protected int getLeftAdapterIndex(final int adapterIndex) {
        final PagePosition position = getAdapterPagePosition(adapterIndex);

        if (position == PagePosition.RIGHT) {
            return adapterIndex - 1;
        }

        return adapterIndex;
    }

    /**
     * Gets the unscaled height of a double page, taking the taller of the two pages.
     * If page does not have a sibling, the height of that page is used.
     *
     * @param pageIndex Index of the page to get the double height for.
     * @return The height of the double page view.
     */
    protected int getDoublePageHeightUnscaled(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        // Both sizes come from pageSizes, which are already fitted to the screen, so "unscaled"
        // means before the zoom scale is applied.
        final int siblingPageIndex = getSiblingPageIndex(leftPageIndex);

        if (siblingPageIndex == -1) {
            // Fractional heights are truncated.
            return (int) pageSizes.get(leftPageIndex).height;
        } else {
            return (int) Math.max(pageSizes.get(leftPageIndex).height, pageSizes.get(siblingPageIndex).height);
        }
    }

    /**
     * Gets the unscaled width of a double page.
     * If page does not have a sibling, the width of that page is used.
     *
     * @param pageIndex Index of the page to the get the double width for.
     * @return The width of the double page view.
     */
    protected int getDoublePageWidthUnscaled(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        final int siblingPageIndex = getSiblingPageIndex(leftPageIndex);

        if (siblingPageIndex == -1) {
            return (int) pageSizes.get(leftPageIndex).width;
        } else {
            // This is the sum of the two widths without pageGapWidthPx; callers apply the gap
            // themselves.
            return (int) (pageSizes.get(leftPageIndex).width + pageSizes.get(siblingPageIndex).width);
        }
    }

    /**
     * Gets the taller page of the double page that contains the given page.
     *
     * @return The index of the taller page, or the left page if the heights are equal.
     */
    protected int getTallerPageIndex(final int pageIndex) {
        final int leftPageIndex = getLeftPageIndex(pageIndex);
        final int siblingIndex = getSiblingPageIndex(leftPageIndex);

        if (siblingIndex == -1) {
            return leftPageIndex;
        }

        // The comparison is strict, so equal heights pick the left page.
        if (getPageHeight(leftPageIndex) < getPageHeight(siblingIndex)) {
            return siblingIndex;
        }

        return leftPageIndex;
    }

    /**
     * Determines whether the given page is single page.
     * If the page has a sibling, this function will return 'false', otherwise 'true'.
     *
     * @param pageIndex A page to determine whether it is single page or not.
     * @return Returns 'true' if the page is single page (e.g., on the
     * first page of the document), and 'false' otherwise.
     */
    protected boolean isPageSingle(final int pageIndex) {
        // This is true for CENTER_SINGLE pages and for index -1.
        return getSiblingPageIndex(pageIndex) == -1;
    }
}
