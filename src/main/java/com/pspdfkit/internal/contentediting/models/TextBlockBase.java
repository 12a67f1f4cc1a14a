/*
 * Base for a text block model: subclasses supply the id, update info and state, and this class
 * derives alignment, text, text length and page rectangle from them. It also keeps two transient
 * fields of its own, a deleted flag and the last page size used to compute the rectangle. The
 * stored size lets later recalculations pass null and reuse it.
 */
package com.pspdfkit.internal.contentediting.models;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

import java.util.UUID;

import annotations.NonNull;
import annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class TextBlockBase {
    public static final int $stable = 8;
    @Nullable
    private transient Size pageSize;

    private transient boolean isDeleted;

    @NonNull
    public abstract UUID getId();

    @NonNull
    public abstract UpdateInfoBase getUpdateInfo();

    @NonNull
    public abstract TextBlockStateBase getState();

    /**
     * BEGIN and JUSTIFIED both count as left aligned; every other alignment returns false.
     */
    public final boolean isLeftAligned() {
        return getState().getAlignment() == Alignment.BEGIN || getState().getAlignment() == Alignment.JUSTIFIED;
    }

    public final void calculatePageRectFromInstantJsonCoordinates(@Nullable Size size) {
        // Falls back to the last known page size when none is given.
        Size resolvedSize = size == null ? this.pageSize : size;
        // No size was given and none is stored yet, so nothing is computed.
        if (resolvedSize == null) {
            return;
        }
        // Remembered so a later call with null can recompute against the same page size.
        this.pageSize = resolvedSize;
        getUpdateInfo().calculatePageRectFromInstantJsonCoordinates(resolvedSize, getState());
    }

    @NonNull
    public final PageRect getPageRect() {
        return getUpdateInfo().getPageRect();
    }

    public final boolean isDeleted() {
        return this.isDeleted;
    }

    public final void setDeleted(boolean deleted) {
        this.isDeleted = deleted;
    }

    @NonNull
    public final String getText() {
        return getUpdateInfo().getText();
    }

    public final int getTextLength() {
        return getText().length();
    }
}
