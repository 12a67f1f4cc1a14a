package com.pspdfkit.internal.document;

import androidx.compose.runtime.internal.u_2;

/**
 * Default implementation of {@link PageIndexConverter} which assumes that the page index is the same as the adapter index.
 */
@u_2(parameters = 1)
public final class DefaultPageIndexConverter implements PageIndexConverter {
    public static final int $stable = 0;

    @Override
    public int getPageIndexFromAdapterIndex(int adapterIndex) {
        // Identity mapping: adapter index 3 is page index 3, so no pages are hidden or reordered.
        return adapterIndex;
    }

    @Override
    public int getAdapterIndexFromPageIndex(int pageIndex) {
        return pageIndex;
    }
}
