/*
 * Mirrors indexes for right-to-left paging, so the last page sits at the first adapter position.
 * The same mirror serves both directions because applying it twice gives back the starting index.
 */
package com.pspdfkit.internal.document;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class RtlPageIndexConverter implements PageIndexConverter {
    public static final int $stable = 0;
    private final int pageCount;

    public RtlPageIndexConverter(int pageCount) {
        this.pageCount = pageCount;
    }

    private final int invert(int value) {
        // Reflects across the page range: with pageCount 5, index 0 maps to 4, 4 maps to 0 and the
        // middle page 2 stays at 2. The value is not range-checked.
        return (this.pageCount - 1) - value;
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
