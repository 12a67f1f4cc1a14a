package com.pspdfkit.internal.bookmarks;

import android.graphics.Bitmap;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.x_2;

import annotations.NonNull;
import annotations.Nullable;

/**
 * Exposes metadata about the bookmark to help users represent it.
 */
public interface BookmarkMetadata {

    /**
     * Returns the text from the document page.
     */
    @NonNull
    x_2<String> getPageText(@NonNull Bookmark bookmark);

    /**
     * May return null if text wasn't yet fetched from the document.
     */
    @Nullable
    String getCachedPageText(@NonNull Bookmark bookmark);

    /**
     * Renders the page thumbnail at the requested size.
     */
    @NonNull
    x_2<Bitmap> getPageThumbnail(@NonNull Bookmark bookmark, @NonNull Size requestedSize);

    /**
     * Returns the label of the page (for example "X", "II", or "Table of Contents").
     */
    @Nullable
    String getPageLabel(@NonNull Bookmark bookmark);
}
