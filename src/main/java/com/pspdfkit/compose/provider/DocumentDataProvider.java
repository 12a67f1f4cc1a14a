package com.pspdfkit.compose.provider;

import android.graphics.Bitmap;

import com.pspdfkit.utils.Size;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides basic data about the document, such as the page count, sizes and document
 * bitmaps.
 */
public interface DocumentDataProvider {

    /**
     * Gets the title of the document.
     */
    @NotNull
    String getTitle();

    /**
     * Gets the UID of the document.
     */
    @NotNull
    String getUid();

    /**
     * Gets the page count for the document.
     */
    int getPageCount();

    /**
     * Gets the size of the given page.
     */
    @Nullable
    Size getPageSize(int page);

    /**
     * Gets a bitmap of the given page and passes it to the callback.
     */
    void getBitmap(int page, @NotNull Function1<? super Bitmap, Unit> callback);
}
