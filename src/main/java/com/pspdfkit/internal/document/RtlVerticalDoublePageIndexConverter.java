/*
 * Maps indexes for a vertical two-page right-to-left layout by swapping the two pages inside each
 * spread. Pages that stand alone keep their index. One function serves both directions because
 * swapping a pair twice restores it. How pages are paired depends on whether the page count is
 * even and on isFirstPageAlwaysSingle.
 */
package com.pspdfkit.internal.document;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class RtlVerticalDoublePageIndexConverter implements PageIndexConverter {
    public static final int $stable = 0;
    private final boolean isFirstPageAlwaysSingle;
    private final int pageCount;

    public RtlVerticalDoublePageIndexConverter(int pageCount, boolean isFirstPageAlwaysSingle) {
        this.pageCount = pageCount;
        this.isFirstPageAlwaysSingle = isFirstPageAlwaysSingle;
    }

    // Swaps the two pages of each spread; pages shown alone keep their index.
    private final int invert(int value) {
        // When the first page is forced to stand alone, index 0 has no partner and falls through
        // unchanged.
        if (value != 0 || !this.isFirstPageAlwaysSingle) {
            int pageCount = this.pageCount;
            // Parity of the count decides whether the final page ends up without a partner.
            if (pageCount % 2 == 0) {
                if (!this.isFirstPageAlwaysSingle) {
                    // Spreads are (0,1), (2,3) and so on, and every page has a partner: 1 becomes
                    // 0 and 2 becomes 3.
                    return value % 2 == 1 ? value - 1 : value + 1;
                }
                // With 4 pages and a single first page, the layout is 0 alone, then (1,2), then 3
                // alone, so the last index is left unchanged.
                if (value != pageCount - 1) {
                    // Spreads start at odd indexes here: 1 becomes 2 and 2 becomes 1.
                    return value % 2 == 0 ? value - 1 : value + 1;
                }
            } else {
                if (this.isFirstPageAlwaysSingle) {
                    // With 5 pages the layout is 0 alone, then (1,2) and (3,4), so 2 becomes 1 and
                    // 3 becomes 4.
                    return value % 2 == 0 ? value - 1 : value + 1;
                }
                // With 5 pages and no single first page, the spreads are (0,1) and (2,3), and page
                // 4 is left alone.
                if (value != pageCount - 1) {
                    return value % 2 == 1 ? value - 1 : value + 1;
                }
            }
        }
        return value;
    }

    @Override // com.pspdfkit.internal.document.PageIndexConverter
    public int getAdapterIndexFromPageIndex(int pageIndex) {
        return invert(pageIndex);
    }

    @Override // com.pspdfkit.internal.document.PageIndexConverter
    public int getPageIndexFromAdapterIndex(int adapterIndex) {
        return invert(adapterIndex);
    }
}
