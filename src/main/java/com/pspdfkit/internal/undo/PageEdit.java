package com.pspdfkit.internal.undo;

import androidx.annotation.IntRange;

/**
 * An edit that belongs to a specific page. Used for undo/redo operations.
 */
public abstract class PageEdit implements Edit {
    @IntRange(from = 0)
    public final int pageIndex;

    protected PageEdit(@IntRange(from = 0) int pageIndex) {
        // Stored without a range check; @IntRange only declares that the index must not be
        // negative.
        this.pageIndex = pageIndex;
    }
}
